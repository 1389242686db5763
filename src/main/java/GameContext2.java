import java.util.Vector;

public final class GameContext2 {
    public risk overlay;
    public int time;
    public Actor root;
    public Actor screen;
    public Vector items = new Vector();
    public Session session;
}
