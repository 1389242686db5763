public final class Menu extends StatusScreen {
    public Menu(int kind, int side, int selected, int traffic, int hold) {
        super(kind, side, selected, traffic, hold);
    }

    public final boolean canHandle(int n) {
        boolean bl = super.canHandle(n);
        if (n == -80 || n == -81) {
            bl = super.canHandle(-103);
        }
        return bl;
    }

    public final void update() {
        super.update();
        Scene sceneNode = this.scene;
        int n = 15;
        ByteBuffer chain = (ByteBuffer) SpriteOps.get(n, sceneNode);
        GameUtil.setValue(chain, SpriteOps.lookup(this.index));
        GameUtil.post(-92, this.index);
    }
}
