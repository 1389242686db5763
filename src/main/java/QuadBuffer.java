public final class QuadBuffer {
    public ByteBuffer bottom;
    public ByteBuffer right;
    public ByteBuffer spare;
    public ByteBuffer top;
    public ByteBuffer left;

    public QuadBuffer(ByteBuffer bottom, ByteBuffer right, ByteBuffer spare, ByteBuffer top, ByteBuffer left) {
        this.bottom = bottom;
        this.right = right;
        this.spare = spare;
        this.top = top;
        this.left = left;
    }
}
