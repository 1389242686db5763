/**
 * Plain data for one cell: a holder, a terrain id defaulting to 255, an owner, and visible,
 * selected and dirty flags.
 */
public final class CellState {
    public ObjectHolder cell;
    public short terrainId = 255;
    public SoundClip owner;
    public boolean visible;
    public boolean selected;
    public boolean dirty;
}
