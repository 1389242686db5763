public final class GameContext {
    public Context owner;
    public Actor dest;
    public Actor player;
    public ByteBuffer target;
    public short posX;
    public short y;
    public int posY;
    public int[] flags = new int[6];
    public int flagCount;
    public boolean flagA;
    public boolean flagB;
}
