/**
 * Plain data record holding two actors, a name, a short position, an index, a six-slot neighbour
 * list with its count, and two flags.
 */
public final class GameContext {
    public Context owner;
    public Actor dest;
    public Actor player;
    public ByteBuffer name;
    public short x;
    public short y;
    public int index;
    public int[] neighbours = new int[6];
    public int neighbourCount;
    public boolean selected;
    public boolean flagB;
}
