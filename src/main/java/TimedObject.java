/**
 * Keeps an id, a parent id, a duration in time and a count in elapsed; isActive is true once
 * elapsed reaches time. init takes a handle from SpriteOps and keeps its scene, and link uses that
 * scene and the sprite made by createSprite: the sprite is attached under scene node 0 and
 * inserted at 0 in the root's parent, and nodes 2 and 3 of the encoder's scene become queueA and
 * queueB. The input hooks refuse by default, with a repeat counted as a press. dispose detaches
 * the sprite and releases the handle, then clears it so a second call skips the release.
 */
public class TimedObject {
    public int id;
    public int parentId;
    public int time;
    public int elapsed;
    public Handle handle;
    public Scene scene;
    public Actor sprite;
    public Actor queueA;
    public Actor queueB;
    public boolean active;
    public boolean rightPanel;

    public TimedObject(int id, int owner, int time) {
        this.id = id;
        this.parentId = owner;
        this.time = time;
    }

    public void init() {
        this.handle = SpriteOps.acquire(this.id);
        this.scene = this.handle.sprite;
    }

    public boolean isActive() {
        return this.elapsed >= this.time;
    }

    public void createSprite() {
        this.sprite = new Actor(0);
    }

    public void link() {
        Actor stage = GameUtil.root.parent;
        GameUtil.attach(this.sprite, (Actor) SpriteOps.get(0, this.scene));
        GameUtil.insert(stage, this.sprite, 0);
        Scene hud = SpriteOps.sceneOf(GameUtil.root.state.encoder);
        this.queueA = (Actor) SpriteOps.get(2, hud);
        this.queueB = (Actor) SpriteOps.get(3, hud);
        SpriteOps.attachNode(-103, this.queueA);
        SpriteOps.attachNode(-127, this.queueB);
        GameUtil.attach((ByteBuffer) SpriteOps.get(7, hud), this.queueA);
        GameUtil.attach((ByteBuffer) SpriteOps.get(8, hud), this.queueB);
        SpriteOps.setEnabled(true, this.queueB);
    }

    public void update() {
    }

    public void onTick(int time, int delta) {
    }

    public boolean keyPressed(int key) {
        return false;
    }

    public boolean keyReleased(int key) {
        return false;
    }

    public boolean keyRepeated(int key) {
        return keyPressed(key);
    }

    public boolean handleEvent(Actor source, int code, int type) {
        return false;
    }

    public boolean canHandle(int command) {
        return GameUtil.command(command, this);
    }

    public boolean hasItem(int command) {
        return false;
    }

    public void hide() {
        if (this.sprite != null)
            this.sprite.active = false;
    }

    public void dispose() {
        if (this.sprite != null)
            GameUtil.detach(this.sprite, GameUtil.root.parent);
        if (this.handle != null)
            SpriteOps.release(this.handle);
        this.handle = null;
    }
}
