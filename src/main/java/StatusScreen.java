/**
 * A SelectionScreen that stores an index and a traffic value, and sets the inherited time to hold.
 */
public class StatusScreen extends SelectionScreen {
    public int index;
    public int traffic;

    public StatusScreen(int id, int owner, int index, int traffic, int hold) {
        super(id, owner);
        this.index = index;
        this.traffic = traffic;
        this.time = hold;
    }
}
