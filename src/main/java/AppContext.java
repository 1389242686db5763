/*
 * Shared fields: the midlet, a time value, root and screen actors, an item vector and the session.
 */
import java.util.Vector;

public final class AppContext {
    public risk midlet;
    public int time;
    public Actor root;
    public Actor screen;
    public Vector items = new Vector();
    public Session session;
}
