/**
 * Setup screen that shows four encoder settings in scene children 4 to 7 and writes a child's
 * value back to the encoder when an option is activated. The four settings are the first order
 * entry, the player count above three, the level and the enabled flag. On update it hides panel 2
 * of the right panel, selects row 0, and sets encoder mode 2 and phase 1.
 */
public final class ItemScreen extends SelectionScreen {
    public ItemScreen(int objId, int ownerId) {
        super(objId, ownerId);
    }

    public final boolean hasItem(int param) {
        return super.hasItem(param);
    }

    public final void update() {
		this.active = true;
        super.update();
		Encoder extra = GameUtil.game.screen.state.encoder;
		GameUtil.setVisible(false, GameUtil.getPanel(2, GameUtil.game.screen.state.screens.rightPanel));
		SpriteOps.getChild(3, this.scene);
		Actor slot0 = (Actor)SpriteOps.getChild(4, this.scene);
		Actor slot1 = (Actor)SpriteOps.getChild(5, this.scene);
		Actor slot2 = (Actor)SpriteOps.getChild(6, this.scene);
		Actor slot3 = (Actor)SpriteOps.getChild(7, this.scene);
		// Child 5 shows the player count minus 3, clamped at 0; for example 5 players shows 2, and
		// handleEvent adds the 3 back.
		int players = extra.playerCount - 3;
		if (players < 0)
			players = 0;
		GameUtil.setValue(slot0, extra.order[0]);
		GameUtil.setValue(slot1, players);
		GameUtil.setValue(slot2, extra.level);
		GameUtil.setValue(slot3, extra.enabled ? 1 : 0);
		extra.mode = 2;
		SpriteOps.setIndex(this.selected, 0);
		GameUtil.setListValue(-29, this.list);
		extra.phase = 1;
    }

    public final boolean handleEvent(Actor source, int keyCode, int eventType) {
        boolean res = super.handleEvent(source, keyCode, eventType);
        // Key -127 from a source whose kind has flag 10 returns the superclass result without
        // further handling.
        if (keyCode == -127 && source instanceof Actor) {
            if (SpriteOps.hasFlag(source.kind, (byte)10))
                return res;
        }
        if (keyCode == -111 && eventType == 1) {
            Actor selectedAction = source;
            int selectedOption = SpriteOps.getOption(selectedAction.cooldown, selectedAction).id;
            // An option id of -1 leaves the encoder untouched.
            if (selectedOption == -1)
                return res;
            Encoder extra = GameUtil.game.screen.state.encoder;
            int selected = this.selected.cooldown;
            // The selected row's cooldown picks which encoder setting child 4, 5, 6 or 7 writes.
            if (selected == 0) {
                int sameIdx = ((Actor)SpriteOps.getChild(4, this.scene)).cooldown;
                // shuffle the six values, then put the chosen one first
                int[] temp = { 0, 1, 2, 3, 4, 5 };
                // Each pass swaps position i with a random index from randomRange(0, 5).
                for (int i = 0; i < 6; i++) {
                    short j = GameUtil.randomRange((short)0, (short)5);
                    if (i != j) {
                        int tmp = temp[i];
                        temp[i] = temp[j];
                        temp[j] = tmp;
                    }
                }
                // The chosen value goes to order[0] and the other five fill order[1] onward in
                // shuffled order; for example, temp {3,0,5,1,4,2} with choice 5 gives
                // {5,3,0,1,4,2}.
                int newIdx = 1;
                for (int i = 0; i < 6; i++) {
                    if (temp[i] == sameIdx) {
                        extra.order[0] = temp[i];
                    } else {
                        extra.order[newIdx] = temp[i];
                        newIdx++;
                    }
                }
            } else if (selected == 1) {
                // Adding 3 reverses the offset shown by update.
                extra.playerCount = (byte)(((Actor)SpriteOps.getChild(5, this.scene)).cooldown + 3);
            } else if (selected == 2) {
                extra.level = ((Actor)SpriteOps.getChild(6, this.scene)).cooldown;
            } else if (selected == 3) {
                int on = ((Actor)SpriteOps.getChild(7, this.scene)).cooldown;
                if (on == 0)
                    extra.enabled = false;
                else
                    extra.enabled = true;
            }
            // Every activation that reaches here reports handled, even when the row matches none
            // of 0 to 3.
            res = true;
        }
        return res;
    }
}
