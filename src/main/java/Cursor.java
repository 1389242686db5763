public final class Cursor {
    public ByteBuffer[] items = null;
    public Handle handle;
    public int depth = 0;
    public ByteBuffer stack;

    public int capacity;
    public ByteBuffer[] slots = null;
    public int count;
    public int rows;
    public int cols;
    public int level;

    public Cursor() {
        super();
        this.stack = new ByteBuffer(2);
    }
}
