/**
 * Timer whose start applies one cursor setting, chosen by its id from 10 to 14, using param, then
 * always calls hud.start(-100); an unknown id or an out-of-range param still reaches that call.
 */
public final class SettingsOption extends Timer {
    public final void start(int param) {
        int cmd = id;
        Actor owner = GameUtil.game.screen;
        Cursor s = owner.state.cursor;
        if (cmd == 10) {
            // Depth accepts 0 to 3, and applySettings runs only when the value actually changes.
            if (param == 0 || param == 1 || param == 2 || param == 3) {
                if (s.depth != param)
					SpriteOps.applySettings(param, s);
			}
		} else if (cmd == 11) {
            if (param == 0 || param == 1 || param == 2)
				s.mode = param;
        } else if (cmd == 12) {
            if (param == 0 || param == 1 || param == 2)
				s.style = param;
        } else if (cmd == 13) {
            // Position is clamped into 0..limit; for example, with limit 5, param 9 stores 5 and
            // param -2 stores 0.
            if (param < 0) {
				s.position = 0;
			} else if (param > s.limit) {
				s.position = s.limit;
			} else {
				s.position = param;
			}
			SpriteOps.applySettings(GameUtil.normalize(SpriteOps.getCurrent()), s);
        } else if (cmd == 14) {
            // moves the first slot to the last used position
            int n = s.position - 1;
            // With position 4, n is 3 and the original slots[0] ends at slots[3]; a position of 0
            // or 1 leaves the slots unchanged.
            for (int i = 0; i < n; i++) {
                ByteBuffer tmp = s.slots[i];
                s.slots[i] = s.slots[i + 1];
                s.slots[i + 1] = tmp;
            }
        }
        owner.state.hud.start(-100);
    }

    public final void stop() {}
}
