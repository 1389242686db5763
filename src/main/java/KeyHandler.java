/**
 * Records the code in last before calling GameUtil.notify with this handler, so notify can read
 * the code back.
 */
public class KeyHandler {
    public ScreenManager handler;
    public PlayerPair context;
    public int last;

    public void start(int code) {
        last = code;
        GameUtil.notify(code, this);
    }
}
