/**
 * Holds one content actor for a selection screen's overlay.
 */
public final class Overlay {
    public Actor content;
}
