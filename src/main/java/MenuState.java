/**
 * A timer whose start unpauses the game screen and then calls GameUtil.open(2); stop does nothing.
 */
public final class MenuState extends Timer {
    public final void start(int param) {
        SpriteOps.setPaused(false, GameUtil.game.screen);
        GameUtil.open(2);
    }

    public final void stop() {
    }
}
