/**
 * A kind 3 renderer whose codes describe a rectangle at 0,0 sized by size[0] and size[1], with
 * size[2] kept as depth.
 */
public final class GraphicsRenderer extends Renderer {
    public int depth;

    public GraphicsRenderer(int[] size) {
        super(3);
        this.codes = new short[] { 0, 0, (short) size[0], (short) size[1] };
        this.depth = size[2];
    }
}
