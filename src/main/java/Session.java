/**
 * Holds maxLevel 255, with minLevel starting equal to it, a SoundBank and one ObjectHolder(3)
 * panel. The constructor registers this object as GameUtil.game.session.
 */
public final class Session {
    public short minLevel;
    public ObjectHolder[] panels = null;
    public boolean enabled;
    public short maxLevel;
    public SoundBank settings;

    public Session() {
        this.maxLevel = 255;
        this.settings = new SoundBank();
        this.minLevel = this.maxLevel;
        GameUtil.game.session = this;
        this.panels = new ObjectHolder[] { new ObjectHolder(3) };
    }
}
