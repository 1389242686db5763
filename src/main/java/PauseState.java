/**
 * A timer whose start toggles the game screen's pause flag, so pausing through it also stops
 * sounds; stop does nothing.
 */
public final class PauseState extends Timer {
    public final void start(int param) {
        Actor root = GameUtil.game.screen;
        SpriteOps.setPaused(!root.gamePaused, root);
    }

    public final void stop() {
    }
}
