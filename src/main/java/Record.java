/**
 * Record holding an active flag, timestamp and value, with dirty starting true.
 */
public final class Record {
    public boolean active;
    public int timestamp;
    public boolean dirty = true;
    public int value;
}
