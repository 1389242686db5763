/**
 * Cursor state with a ByteBuffer(2) stack created at construction. The items and slots arrays
 * start null and depth starts at 0. Level reads count and slots and copies into stack.
 */
public final class Cursor {
    public ByteBuffer[] items = null;
    public Handle handle;
    public int depth = 0;
    public ByteBuffer stack;

    public int limit;
    public ByteBuffer[] slots = null;
    public int count;
    public int mode;
    public int style;
    public int position;

    public Cursor() {
        super();
        this.stack = new ByteBuffer(2);
    }
}
