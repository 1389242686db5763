/**
 * Declares no fields or methods, so it holds no state and does nothing.
 */
public final class Tracker {
}
