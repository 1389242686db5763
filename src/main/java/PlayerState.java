/**
 * Plain record of one player's timers, counters, flags and selection index, along with a pending
 * sprite buffer, a limit, a slide offset and a root node, which setActive(boolean, PlayerState)
 * shows or hides.
 */
public final class PlayerState {
    public int holdTimer;
    public int pressCount;
    public boolean forced;
    public int swing;
    public int panel;
    public int cooldownA;
    public int cooldownB;
    public int cooldownC;
    public int cooldownD;
    public int rollTimer;
    public int delay;
    public boolean triggered;
    public int mode;
    public int timerA;
    public boolean locked;
    public boolean animating;
    public int stage;
    public int chainTimer;
    public int stepTimer;
    public int chainCount;
    public ByteBuffer pendingSprite;
    public short limit;
    public short slideX;
    public int selectIndex;
    public Actor root;
}
