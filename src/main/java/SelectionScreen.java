/**
 * A base screen that, on update, binds scene entries 2, 1 and 3 as its selected, list and panel
 * nodes, takes the root's screen manager, and routes keys to GameUtil.moveSelection.
 */
public class SelectionScreen extends TimedObject {
    public Actor selected;
    public Actor list;
    public Actor panel;
    public Overlay overlay = new Overlay();
    public ScreenManager manager;

    public SelectionScreen(int id, int owner) {
        super(id, owner, 0);
    }

    public void update() {
        this.selected = (Actor) SpriteOps.get(2, this.scene);
        this.list = (Actor) SpriteOps.get(1, this.scene);
        this.panel = (Actor) SpriteOps.get(3, this.scene);
        this.manager = GameUtil.root.state.screens;
    }

    /**
     * True when GameUtil.offset gives zero or more for the command within the selected node.
     */
    public boolean hasItem(int command) {
        return GameUtil.offset(this.selected, command) >= 0;
    }

    /**
     * Only event -111 of type 1 from a source with a nonzero type is passed to canHandle with that
     * type; everything else is refused.
     */
    public boolean handleEvent(Actor source, int code, int type) {
        if (code == -111 && type == 1 && source.type != 0)
            return canHandle(source.type);
        return false;
    }

    public boolean keyPressed(int key) {
        return GameUtil.moveSelection(key, this);
    }
}
