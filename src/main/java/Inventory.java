/**
 * Holds one text buffer, which save and load keep as the stored player name.
 */
public final class Inventory {
    public ByteBuffer item;
}
