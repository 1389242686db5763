/*
 * Holds the scene handle cache keyed by Integer id, which acquire fills and release empties.
 */
import java.util.Hashtable;

public final class ResourceManager {
    public Hashtable handles = new Hashtable();
}
