/**
 * Holds a single int count that starts at zero.
 */
public final class Counter {
    public int count = 0;
}
