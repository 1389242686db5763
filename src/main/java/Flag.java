/**
 * Holds a single boolean, false by default.
 */
public final class Flag {
    public boolean set;
}
