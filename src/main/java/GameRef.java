/**
 * Holds a single Actor reference as a public field, with no behaviour.
 */
public final class GameRef {
    public Actor game;
}
