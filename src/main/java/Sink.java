/**
 * Timer whose start forwards n to the root hud, while stop does nothing.
 */
public final class Sink extends Timer {
    public final void stop() {
    }

    public final void start(int n) {
        Actor root = GameUtil.game.root;
        root.state.hud.start(n);
    }
}
