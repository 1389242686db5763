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
        int n = 1;
        ObjectHolder[] store = new ObjectHolder[n];
        int n3 = 0;
        while (n3 < n) {
            store[n3] = new ObjectHolder(3);
            ++n3;
        }
        this.panels = store;
    }
}
