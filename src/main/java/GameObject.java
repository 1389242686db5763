/**
 * A timed object with a phase value; its constructor passes 0 as the third base argument.
 */
public class GameObject extends TimedObject {
    public int phase;

    public GameObject(int id, int group) {
        super(id, group, 0);
    }
}
