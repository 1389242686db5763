/**
 * List menu whose update binds scene children, picked by indices from the constructor, to child 4,
 * the selected item, and the list and menu values. It then pushes two constructor values into the
 * list and the menu, and marks the selected row with the roster table slot matching the inventory
 * item. Activation events (code -111, type 1) are answered by canHandle on the source's type, and
 * all others go to the superclass.
 */
public final class HudBar extends ListMenuScreen {
    public int scale;
    public int marginX;
    public int spacing;
    public int marginY;
    public int offsetY;
    public int offsetX;

    /**
     * Parameter names do not match the fields: objVec sets marginX, objColor sets offsetX, objSize
     * sets scale, nColors sets spacing, digitVec sets marginY and digitColor sets offsetY.
     */
    public HudBar(int objId, int ownerId, int objVec, int objColor, int objSize, int nColors, int digitVec, int digitColor) {
        super(objId, ownerId);
        this.marginX = objVec;
        this.offsetX = objColor;
        this.scale = objSize;
        this.marginY = digitVec;
        this.spacing = nColors;
        this.offsetY = digitColor;
    }

    public final void update() {
        super.update();
		Scene panel = this.scene;
		GameUtil.attach((ByteBuffer)SpriteOps.getChild(marginX, panel), (Actor)SpriteOps.getChild(4, panel));
		ByteBuffer aLabel = (ByteBuffer)SpriteOps.getChild(offsetX, panel);
		SpriteOps.assign(this.selectedItem, aLabel);
		GameUtil.attach((ByteBuffer)SpriteOps.getChild(spacing, panel), SpriteOps.getValue(list));
		GameUtil.setListValue(scale, list);
		GameUtil.attach((ByteBuffer)SpriteOps.getChild(offsetY, panel), SpriteOps.getValue(menu));
		GameUtil.setListValue(marginY, menu);
		RootState state = GameUtil.game.screen.state;
		int row = GameUtil.offset(selected, 0);
		// The loop runs only when offset gives a row of 0 or more, and it checks all four table
		// slots; when several slots match, the last one written, the highest index, stays on the
		// row.
		for (int i = 0; row >= 0 && i < 4; i++) {
			if (GameUtil.matches(state.player.table[i], state.inventory.item))
				GameUtil.setValue(selected.children[row], i);
		}
    }

    public final boolean handleEvent(Actor source, int code, int type) {
        if (code == -111 && type == 1)
            return canHandle(source.type);
        return super.handleEvent(source, code, type);
    }
}
