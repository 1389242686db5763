/**
 * A continent for Engine: the territory indices in its first count scores, unit indexing the bonus
 * table, sprite its name label.
 */
public final class BattleState {
    public Context owner;
    public ByteBuffer sprite;
    public int turn;
    public int unit;
    public int[] scores = new int[12];
    public int count;
}
