/**
 * Tracks the current timed screen, a next value, and the right panel, which finish hides.
 */
public final class ScreenManager {
    public TimedObject current;
    public int next;
    public Actor rightPanel;
}
