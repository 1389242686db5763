/**
 * Four text buffers, which finish fills from HUD entries 186 to 189.
 */
public final class Roster {
    public ByteBuffer[] table = new ByteBuffer[4];
}
