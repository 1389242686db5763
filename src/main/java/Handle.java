/**
 * A cache entry tying a scene id to its scene; acquire counts references in refs and release takes
 * them back.
 */
public final class Handle {
    public int id;
    public Scene sprite;
    public int refs;
}
