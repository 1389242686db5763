/**
 * Status screen that first passes keys -80 and -81 to the parent, then replaces that result with
 * the result for -103. update stores the lookup for its index in scene value 15 and posts event
 * -92 with the index.
 */
public final class Menu extends StatusScreen {
    public Menu(int kind, int side, int selected, int traffic, int hold) {
        super(kind, side, selected, traffic, hold);
    }

    public final boolean canHandle(int n) {
        boolean handled = super.canHandle(n);
        if (n == -80 || n == -81) {
            handled = super.canHandle(-103);
        }
        return handled;
    }

    public final void update() {
        super.update();
        ByteBuffer chain = (ByteBuffer) SpriteOps.get(15, this.scene);
        GameUtil.setValue(chain, SpriteOps.lookup(this.index));
        GameUtil.post(-92, this.index);
    }
}
