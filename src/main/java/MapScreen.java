/**
 * Map screen whose update trims the selection list. It removes the entry at offset -17 when the
 * cursor depth is 0, the entry at offset 6 when hasSound is false, and always the entry at offset
 * -14. It then builds a scene from the encoder, gives children 184 and 185 fresh two-byte buffers,
 * and sets encoder phase 0.
 */
public final class MapScreen extends SelectionScreen {
    public MapScreen(int objId, int ownerId) {
        super(objId, ownerId);
    }

    public final void update() {
		this.active = true;
        super.update();
		SpriteOps.setIndex(selected, 0);
		boolean hasSound = GameUtil.game.screen.state.cursor.depth != 0;
		if (!hasSound)
			SpriteOps.removeItem(selected, GameUtil.offset(selected, -17));
		Encoder extra = GameUtil.game.screen.state.encoder;
		if (!GameUtil.hasSound())
			SpriteOps.removeItem(selected, GameUtil.offset(selected, 6));
		SpriteOps.removeItem(selected, GameUtil.offset(selected, -14));
		// hintShown makes hint 2 appear once per encoder, and only while isAvailable holds.
		if (SpriteOps.isAvailable() && !extra.hintShown) {
			SpriteOps.show(2, true, GameUtil.game.screen.state.game);
			extra.hintShown = true;
		}
		Scene panel = SpriteOps.createScene(extra);
		SpriteOps.assign((Actor)SpriteOps.getChild(184, panel), new ByteBuffer(2));
		SpriteOps.assign((Actor)SpriteOps.getChild(185, panel), new ByteBuffer(2));
		extra.phase = 0;
    }

    public final void dispose() {
        super.dispose();
    }
}
