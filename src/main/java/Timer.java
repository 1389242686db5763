/**
 * Abstract base holding an id, an int parameter array and a kind; subclasses implement start and
 * stop.
 */
public abstract class Timer {
    public int id;
    public int[] params;
    public int kind;

    public abstract void start(int param);

    public abstract void stop();
}
