/**
 * A selection screen whose update runs the base bindings first and then binds scene entries 3 and
 * 10 as selectedItem and menu, so entry 3 serves as both panel and selectedItem.
 */
public class ListMenuScreen extends SelectionScreen {
    public Actor selectedItem;
    public Actor menu;

    public ListMenuScreen(int id, int owner) {
        super(id, owner);
    }

    public void update() {
        super.update();
        this.selectedItem = (Actor) SpriteOps.get(3, this.scene);
        this.menu = (Actor) SpriteOps.get(10, this.scene);
    }
}
