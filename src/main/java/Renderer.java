/*
 * Base drawable with a kind byte, a fill colour, a short code array and a Graphics target, which
 * drawSprite draws through.
 */
import javax.microedition.lcdui.Graphics;

public class Renderer {
    public byte kind;
    public int color;
    public short[] codes;
    public Graphics graphics;

    public Renderer(int kind) {
        this.kind = (byte) kind;
    }
}
