import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameUtil {
    public static risk midlet;
    public static risk app;
    public static AppContext game;
    public static Actor root;
    public static Renderer surface;
    public static GameCanvas canvas;
    public static ViewState view;
    public static Object lock = new Object();
    public static boolean redraw;
    public static ObjectHolder holder = new ObjectHolder(0);
    public static Random random = new Random();

    /**
     * Every actor gets room for four children. An actor of kind 2 also becomes the root in game,
     * root and holder, and gets a fresh parent that draw starts from.
     */
    public static final void bind(Actor a) {
        a.children = new Actor[4];
        if (a.kind == 2) {
            game.root = a;
            game.screen = a;
            root = a;
            holder.actor = a;
            a.parent = new Actor(0);
            a.parent.children = new Actor[4];
            a.slotMap = new byte[28];
            // Game keys 9, 15, 11 and 13 (number keys 2, 8, 4 and 6 under gameKeyOf) map to 1..4,
            // the codes gameKeyOf gives key codes -1..-4.
            a.slotMap[9] = 1;
            a.slotMap[15] = 2;
            a.slotMap[11] = 3;
            a.slotMap[13] = 4;
        }
    }

    public static final void attach(Actor a) {
        a.buffer = new ByteBuffer(2);
    }

    /**
     * A null actor is ignored. Otherwise the text is shared, not copied, and the node is marked
     * dirty.
     */
    public static final void attach(ByteBuffer text, Actor a) {
        if (a != null) {
            a.buffer = text;
            a.dirty = true;
        }
    }

    public static final void attach(Renderer view, Actor a) {
        a.view = view;
        // Size is taken from the view's codes[2] and codes[3] only while the actor has no width
        // yet. For example, codes {0, 0, 40, 20} gives 40 by 20.
        if (a.width == 0 && view != null && view.codes != null) {
            a.width = view.codes[2];
            a.height = view.codes[3];
        }
    }

    /**
     * Detaches from any old parent first, then appends at the end. A null parent only detaches.
     */
    public static final void attach(Actor parent, Actor child) {
        if (child.parent != null)
            detach(child, child.parent);
        if (parent != null)
            insert(parent, child, parent.depth);
    }

    /**
     * at must be within 0..parent.depth. The child is always left active, so callers that need it
     * hidden must reset the flag afterwards.
     */
    public static final void insert(Actor parent, Actor child, int at) {
        if (child.parent != null)
            detach(child, child.parent);
        if (parent.children == null)
            parent.children = new Actor[4];
        // Doubles the array when full, so a depth of 4 grows to 8 slots.
        if (parent.depth == parent.children.length) {
            Actor[] grown = new Actor[parent.depth * 2];
            System.arraycopy(parent.children, 0, grown, 0, parent.depth);
            parent.children = grown;
        }
        // Shifts entries at..depth-1 one place right to open slot at.
        System.arraycopy(parent.children, at, parent.children, at + 1, parent.depth - at);
        parent.children[at] = child;
        parent.depth++;
        child.parent = parent;
        child.active = true;
    }

    /**
     * Removes only the first match. A child not under this parent leaves both unchanged.
     */
    public static final void detach(Actor child, Actor parent) {
        if (child == null || parent == null)
            return;
        for (int i = 0; i < parent.depth; i++) {
            if (parent.children[i] == child) {
                SpriteOps.remove(parent, i);
                return;
            }
        }
    }

    public static final Object dispatch(int i, Actor a) {
        return a.children[i];
    }

    /**
     * Gives null for a null actor or an index at or past depth, unlike dispatch, which does no
     * check.
     */
    public static final Actor getPanel(int i, Actor a) {
        return a == null || i >= a.depth ? null : a.children[i];
    }

    public static final void setVisible(boolean on, Actor a) {
        if (a != null)
            a.active = on;
    }

    public static final void highlight(boolean on, boolean pressed, Actor a) {
        a.open = on;
        a.locked = pressed;
    }

    public static final void focus(Actor a, Overlay overlay) {
        overlay.content = a;
    }

    /**
     * Centres the actor on x, y with integer halves. At x 100, width 31 gives left 85.
     */
    public static final void moveTo(short x, short y, Actor a) {
        a.left = (short) (x - a.width / 2);
        a.top = (short) (y - a.height / 2);
    }

    public static final void place(int x, int y, Actor a) {
        a.left = (short) x;
        a.top = (short) y;
    }

    public static final Actor[] newArray(int n) {
        return new Actor[n];
    }

    public static final short[] toShorts(int[] v) {
        return new short[] { (short) v[0], (short) v[1] };
    }

    /**
     * Each part must be 0..255, or it spills into its neighbour. color(255, 128, 0) is 0xFF8000.
     */
    public static final int color(int r, int g, int b) {
        return (r << 16) | (g << 8) | b;
    }

    public static final short randomShort(short low, short high) {
        // The unsigned shift keeps the value non-negative, so the result covers low..high
        // inclusive. For example, 2..5 gives one of 2, 3, 4 or 5.
        return (short) (low + (random.nextInt() >>> 1) % (high - low + 1));
    }

    public static final short randomRange(short low, short high) {
        return randomShort(low, high);
    }

    // text

    public static final char[] encode(String s) {
        return s.toCharArray();
    }

    /**
     * Null text is ignored. On overflow the array grows to twice the needed size: length 5 plus 4
     * more chars gives 18.
     */
    public static final void appendChars(char[] text, ByteBuffer dst) {
        if (text == null)
            return;
        if (dst.length + text.length > dst.chars.length) {
            char[] grown = new char[(dst.length + text.length) * 2];
            System.arraycopy(dst.chars, 0, grown, 0, dst.length);
            dst.chars = grown;
        }
        System.arraycopy(text, 0, dst.chars, dst.length, text.length);
        dst.length += text.length;
    }

    public static final void append(ByteBuffer src, ByteBuffer dst) {
        if (src != null)
            appendChars(src.toString().toCharArray(), dst);
    }

    /**
     * Compares the text only. Two nulls are not a match.
     */
    public static final boolean matches(ByteBuffer a, ByteBuffer b) {
        return a != null && b != null && a.toString().equals(b.toString());
    }

    public static final void apply(ByteBuffer text, Actor a) {
        attach(new ByteBuffer(text, 2), a);
    }

    /**
     * Empties dst before appending, so a null src leaves dst empty.
     */
    public static final void setValue(ByteBuffer dst, ByteBuffer src) {
        dst.length = 0;
        append(src, dst);
    }

    /**
     * Gives null when the application descriptor has no such attribute.
     */
    public static final char[] readAttr(char[] name) {
        String v = midlet.getAppProperty(new String(name));
        return v == null ? null : v.toCharArray();
    }

    // lists and options

    public static final int offset(Actor list, int command) {
        for (int i = 0; i < list.depth; i++) {
            if (list.children[i].type == command)
                return i;
        }
        return -1;
    }

    /**
     * Out-of-range values are ignored. cooldown is the option index that drawNode shows.
     */
    public static final void setValue(Actor option, int value) {
        if (value >= 0 && value < option.depth)
            option.cooldown = value;
    }

    public static final void setListValue(int value, Actor list) {
        // score is stored even when the value is outside the list.
        list.score = value;
        if (value >= 0 && value < list.depth)
            setValue(list, value);
    }

    public static final void link(Actor list, ScreenManager manager) {
        if (list.depth > 0)
            SpriteOps.select(list, 0);
    }

    /**
     * Null entries are skipped, and only bottom is compared with the key. count must not exceed
     * entries.length.
     */
    public static final QuadBuffer find(QuadBuffer[] entries, int count, ByteBuffer key, Level level) {
        for (int i = 0; i < count; i++) {
            if (entries[i] != null && matches(entries[i].bottom, key))
                return entries[i];
        }
        return null;
    }

    /**
     * Slot 0, the newest, never counts as accepted. A name found only there gives false.
     */
    public static final boolean accepts(ByteBuffer entry, Cursor cursor) {
        for (int i = 0; i < cursor.count; i++) {
            if (matches(cursor.slots[i], entry))
                return i != 0;
        }
        return false;
    }

    public static final void flush() {
        SpriteOps.save(root.state.cursor);
    }

    // moves the focus of a screen's list and its options by the game's keys
    public static final boolean moveSelection(int key, SelectionScreen screen) {
        Actor list = screen.selected;
        // Keys 20 and 27 (soft keys -6 and -7) act as OK and back, even on an empty list.
        if (key == 20)
            return screen.canHandle(-80);
        if (key == 27)
            return screen.canHandle(-81);
        if (list == null || list.depth == 0)
            return false;
        Actor item = list.children[list.targetIndex];
        if (key == 1 || key == 9 || key == 2 || key == 15) {
            // Adding depth-1 modulo depth steps back without going negative. With 5 items, index 0
            // goes to 4.
            int step = key == 1 || key == 9 ? list.depth - 1 : 1;
            SpriteOps.select(list, (list.targetIndex + step) % list.depth);
            return true;
        }
        // Kind 10 is an option row. Its value cycles the same way, then -111 lets the screen
        // react.
        if (item.kind == 10 && (key == 3 || key == 11 || key == 4 || key == 13)) {
            int step = key == 3 || key == 11 ? item.depth - 1 : 1;
            item.cooldown = (item.cooldown + step) % item.depth;
            screen.handleEvent(item, -111, 1);
            return true;
        }
        // Key 5 (key code -5) and key 12 (number key 5) also act as OK.
        if (key == 5 || key == 12)
            return screen.canHandle(-80);
        return false;
    }

    public static final boolean command(int command, TimedObject screen) {
        if (command == -80 && screen instanceof SelectionScreen) {
            Actor list = ((SelectionScreen) screen).selected;
            if (list == null || list.depth == 0)
                return false;
            Actor item = list.children[list.targetIndex];
            // The item hears -127 first. Type 0 means the item carries no command.
            screen.handleEvent(item, -127, 1);
            return item.type != 0 && screen.canHandle(item.type);
        }
        // Queues the parent screen. Gives false when there is none, so the caller can handle back
        // itself.
        if (command == -81 || command == -103) {
            if (screen.parentId > 0)
                open(screen.parentId);
            return screen.parentId > 0;
        }
        if (command == -1) {
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
            return true;
        }
        // A rule registered for 0..14 takes priority over opening a screen with that number. It
        // starts with the selected option value, or 0.
        if (command >= 0 && command < 15 && root.state.timers[command] != null) {
            Timer rule = root.state.timers[command];
            Actor list = screen instanceof SelectionScreen ? ((SelectionScreen) screen).selected : null;
            int value = list != null && list.depth > 0 ? list.children[list.targetIndex].cooldown : 0;
            rule.start(value);
            return true;
        }
        if (command == -23) {
            // Moves a slot whose name matches the stack to the front, keeps the rest in order,
            // then saves. Slot 0 is never checked.
            Cursor c = root.state.cursor;
            for (int i = c.count - 1; i > 0; i--) {
                if (matches(c.slots[i], c.stack)) {
                    ByteBuffer top = c.slots[i];
                    System.arraycopy(c.slots, 0, c.slots, 1, i);
                    c.slots[0] = top;
                }
            }
            SpriteOps.save(c);
        }
        // -23 ends here after saving. -18 and -22 are accepted with no action.
        if (command == -18 || command == -22 || command == -23)
            return true;
        if (command == -17) {
            // Level 0 turns sound off and saves the setting.
            SpriteOps.applySettings(0, root.state.cursor);
            refresh(screen);
            return true;
        }
        // && binds first: 1..14 or 100 and above. The screen is the command modulo 100, so 104
        // prepares the encoder and opens screen 4.
        if (command > 0 && command < 15 || command >= 100) {
            if (command == 104)
                SpriteOps.prepare(root.state.encoder);
            open(command % 100);
            return true;
        }
        return false;
    }

    public static final void notify(int code, KeyHandler sender) {
        // -100 and -99 save the settings before the screen sees them. Only negative codes reach
        // the screen.
        if (code == -100 || code == -99)
            SpriteOps.save(root.state.cursor);
        TimedObject screen = root.owner;
        if (screen != null && code < 0)
            screen.handleEvent(root, code, 0);
    }

    public static final void post(int code, int value) {
        root.state.hud.start(code);
    }

    // screens

    public static final TimedObject newScreen(int id) {
        // Only these ids give a screen. Others give null, which tick does not check, so open must
        // only get ids listed here.
        switch (id) {
            case 1:
                return new CheckedAction(1, 2, 1500);
            case 2:
                return new MapScreen(2, 0);
            case 3:
                return new ItemScreen(3, 2);
            case 4:
                return new GameScene(4, 2);
            case 5:
                return new Installer(5, 2);
            case 6:
                return new HudBar(6, 2, 6, 7, root.state.cursor.depth, 8, root.state.cursor.position, 9);
            case 9:
                return new HudBar(9, 2, 6, 7, root.state.cursor.mode, 8, root.state.cursor.style, 9);
            case 7:
                return new Menu(7, 2, root.state.encoder.activeIndex, 0, 0);
            case 8:
                return new Level(8, 2);
        }
        return null;
    }

    /**
     * Only records the request, which is applied on the next tick. A later call in the same frame
     * wins.
     */
    public static final void open(int id) {
        root.state.screens.next = id;
    }

    public static final TimedObject getScreen() {
        return root.owner;
    }

    public static final void refresh(TimedObject screen) {
        screen.update();
        root.hidden = true;
    }

    public static final void tick(int time, int dt, ScreenManager manager) {
        // The old screen is hidden and disposed before the new one is built.
        if (manager.next != 0) {
            TimedObject old = manager.current;
            if (old != null) {
                old.hide();
                old.dispose();
            }
            TimedObject screen = newScreen(manager.next);
            // Cleared before init, so an open from init or onTick is kept for the next tick.
            manager.next = 0;
            manager.current = screen;
            root.owner = screen;
            // Order: init, createSprite, link, update.
            screen.init();
            screen.createSprite();
            screen.link();
            screen.update();
            root.hidden = true;
        }
        TimedObject screen = manager.current;
        if (screen != null) {
            // Elapsed time grows even while the screen is inactive or the game is paused.
            screen.elapsed += dt;
            if (screen.isActive() && !root.gamePaused) {
                screen.onTick(time, dt);
                // A screen whose time turns positive returns to its parent, unless another screen
                // was already requested.
                if (screen.time > 0 && manager.next == 0)
                    open(screen.parentId);
            }
        }
        root.needsRepaint = true;
    }

    // the event queue of the MIDlet: type in the high 32 bits, key in the low 32 bits
    public static final void postEvent(int key, int type, risk m) {
        synchronized (m.eventQueue) {
            // A full queue drops the event, but the input time is still updated.
            if (m.queueSize < m.eventQueue.length)
                m.eventQueue[m.queueSize++] = ((long) type << 32) | (key & 0xFFFFFFFFL);
        }
        m.lastInputTime = (int) System.currentTimeMillis();
    }

    public static final void keyEvent(int key, int type, ViewState view) {
        postEvent(key, type, midlet);
    }

    public static final void handleKey(int key, boolean released, Actor root) {
        TimedObject screen = root.owner;
        // A press records the key and sets cooldown to the largest int. A release clears the key.
        // Key 0 is never passed to the screen.
        if (!released) {
            root.activeSlot = key;
            root.cooldown = Integer.MAX_VALUE;
            if (screen != null && key != 0)
                screen.keyPressed(key);
        } else {
            root.activeSlot = 0;
            if (screen != null && key != 0)
                screen.keyReleased(key);
        }
    }

    public static final void pauseGame(risk m) {
        // -1 means no pause is recorded yet, so only the first call stamps the time.
        if (m.pauseStart == -1)
            m.pauseStart = (int) System.currentTimeMillis();
        m.pausePending = true;
        postEvent(-1, 2, m);
    }

    public static final void suspend(ViewState view) {
        postEvent(-1, 2, midlet);
    }

    // sound

    public static final boolean hasSound() {
        try {
            // Any Throwable, including a missing class, means no sound.
            return Class.forName("javax.microedition.media.control.ToneControl") != null;
        } catch (Throwable e) {
            return false;
        }
    }

    public static final boolean isReady(ItemSlots session) {
        // Bank 262152 is acquired once. acquire leaves it unloaded until advanceScene has prepared
        // every clip.
        if (session.alpha == null)
            session.alpha = SpriteOps.acquire(262152);
        return SpriteOps.isLoaded(session.alpha);
    }

    public static final void startScene(Scene scene) {
        // Entry 0 is always skipped. A scene already under way keeps its step.
        if (scene.step == 0)
            scene.step = 1;
    }

    // the sound bank gets ready one clip a frame
    public static final boolean advanceScene(Scene scene) {
        Object[] e = scene.entries;
        // Entries that are not clips are skipped. Returns false while clips remain.
        while (scene.step < e.length && !(e[scene.step] instanceof SoundClip))
            scene.step++;
        if (scene.step < e.length) {
            ((SoundClip) e[scene.step]).ready = true;
            scene.step++;
            return false;
        }
        scene.loaded = true;
        return true;
    }

    public static final int normalize(int v) {
        // Clamps to 0..3.
        return v < 0 ? 0 : v > 3 ? 3 : v;
    }

    // drawing

    public static final void setClip(int x, int y, int w, int h, Renderer r) {
        // codes is replaced with a new array each call. The graphics are clipped only when
        // present.
        r.codes = new short[] { (short) x, (short) y, (short) w, (short) h };
        if (r.graphics != null)
            r.graphics.setClip(x, y, w, h);
    }

    /**
     * sheet must be an IconButton. The image goes at pivot plus dx, dy.
     */
    public static final void drawTransformed(Renderer sheet, short rawX, short rawY, short dx, short dy, short sx, short sy, short w, short h, short pivotX, short pivotY, short flags, short isShadow, Renderer ctx) {
        Graphics g = ctx.graphics;
        Image image = ((IconButton) sheet).icon;
        // The shadow is filled 2 pixels down and right before the image, so the image covers its
        // near edge.
        if (isShadow != 0) {
            g.setColor(0);
            g.fillRect(pivotX + dx + 2, pivotY + dy + 2, w, h);
        }
        g.drawRegion(image, sx, sy, w, h, 0, pivotX + dx, pivotY + dy, Graphics.TOP | Graphics.LEFT);
        if (flags != 0) {
            g.setColor(0xFFFFFF);
            // Widths w-1 and h-1 keep the outline inside the w by h region.
            g.drawRect(pivotX + dx, pivotY + dy, w - 1, h - 1);
        }
    }
}
