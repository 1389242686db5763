/**
 * A parsed scene: its id, entries in file order, a loaded flag and a step value.
 */
public final class Scene {
    public int id;
    public Object[] entries;
    public boolean loaded;
    public int step;

    public Scene(int id) {
        this.id = id;
    }
}
