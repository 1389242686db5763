/**
 * Holds an Actor reference and a Handle as public fields, with no behaviour.
 */
public final class GameHolder {
    public Actor game;
    public Handle panel;
}
