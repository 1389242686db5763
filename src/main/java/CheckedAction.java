/**
 * Timed object that counts as active only when the superclass says so and GameUtil.isReady accepts
 * the current game session; init and update just delegate.
 */
public final class CheckedAction extends TimedObject {
    public CheckedAction(int objId, int x, int y) {
        super(objId, x, y);
    }

    public final void init() {
        super.init();
    }

    public final boolean isActive() {
        return super.isActive() && GameUtil.isReady(GameUtil.game.screen.state.game.session);
    }

    public final void update() {
        super.update();
    }
}
