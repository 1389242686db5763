/*
 * Holds a public array of short values paired with a font, and has no behaviour.
 */
import javax.microedition.lcdui.Font;

public final class TileData {
    public short[] data;
    public Font font;
}
