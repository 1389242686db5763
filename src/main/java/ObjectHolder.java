/**
 * Pairs a one-byte kind with an actor and a resource; scene loading uses kind 1 for font tiles.
 */
public final class ObjectHolder {
    public byte kind;
    public Actor actor;
    public Object resource;

    public ObjectHolder(int kind) {
        this.kind = (byte) kind;
    }
}
