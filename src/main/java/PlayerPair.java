/**
 * Holds two Player references and an integer count, with no behaviour.
 */
public final class PlayerPair {
    public int count;
    public Player second;
    public Player first;
}
