/**
 * Groups five buffers named by side; the constructor sets them all at once, and each one stays
 * public.
 */
public final class QuadBuffer {
    public ByteBuffer bottom;
    public ByteBuffer top;
    public ByteBuffer spare;
    public ByteBuffer right;
    public ByteBuffer left;

    public QuadBuffer(ByteBuffer bottom, ByteBuffer top, ByteBuffer spare, ByteBuffer right, ByteBuffer left) {
        this.bottom = bottom;
        this.top = top;
        this.spare = spare;
        this.right = right;
        this.left = left;
    }
}
