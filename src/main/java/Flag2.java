public final class Flag2 {
    public boolean context;
    public boolean released;

    public final void reset() {
        if (context) {
            context = false;
            GameUtil.postEvent(-1, 4, GameUtil.midlet);
        }
        released = true;
    }
}
