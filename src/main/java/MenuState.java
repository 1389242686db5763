public final class MenuState extends Timer {
    public final void start(int param) {
        GameUtil.open(2);
    }

    public final void stop() {
    }
}
