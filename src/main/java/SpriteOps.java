/*
 * Static toolkit for scenes, the node tree, saved settings, keys, sound and drawing. load parses a
 * text resource into indexed entries, and acquire and release cache each scene per id with
 * reference counts. Nodes from those entries form a tree that draw walks from root.parent. The
 * root state's cursor holds the sound level, recent names and other settings; finish restores them
 * from the record store and save writes them back. play sends looped clips to the first player of
 * the pair and one-shots to the second, and pausing or a sound level of 0 stops both.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class SpriteOps extends Engine {

    // scenes

    public static final Object get(int i, Scene scene) {
        // Gives null for a null scene, an index out of range, or a gap left by an @ jump, so
        // callers must allow null.
        return scene == null || i < 0 || i >= scene.entries.length ? null : scene.entries[i];
    }

    public static final Object getChild(int i, Scene scene) {
        return get(i, scene);
    }

    /**
     * Returns the cached handle, loading the scene on first use; each call adds one reference that
     * release must take back.
     */
    public static final Handle acquire(int id) {
        Hashtable cache = root.state.resources.handles;
        Integer key = new Integer(id);
        Handle h = (Handle) cache.get(key);
        if (h == null) {
            h = new Handle();
            h.id = id;
            h.sprite = load(id);
            cache.put(key, h);
            // Every other id is marked loaded at once; this id's scene is queued on game.items
            // with loaded still false, so isLoaded reports false for it until that flag is set.
            if (id == 262152)
                game.items.addElement(h.sprite);
            else
                h.sprite.loaded = true;
        }
        h.refs++;
        return h;
    }

    /**
     * At zero references or below the handle leaves the cache, so the next acquire reloads the
     * scene from its resource; a null handle is ignored.
     */
    public static final void release(Handle h) {
        if (h != null && --h.refs <= 0)
            root.state.resources.handles.remove(new Integer(h.id));
    }

    /**
     * Tears everything down at once: stops both players, empties the whole cache whatever the
     * reference counts, and clears game.items.
     */
    public static final void release(Actor root) {
        if (root == null || root.state == null)
            return;
        stopSounds(root.state.players);
        root.state.resources.handles.clear();
        game.items.removeAllElements();
    }

    // one entry a line: t text, n numbers, i integer, p point, r colour, f font, s sound, a node; @N jumps to entry N
    public static final Scene load(int id) {
        Scene scene = new Scene(id);
        Vector lines = new Vector();
        try {
            // A missing resource yields a null stream, so it ends, like any read or decode
            // failure, in the RuntimeException below.
            InputStream in = risk.class.getResourceAsStream("/res/" + id + ".txt");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1)
                out.write(c);
            in.close();
            String text = new String(out.toByteArray(), "UTF-8");
            int start = 0;
            while (start < text.length()) {
                // Splits on newlines and drops a trailing carriage return, so files with CRLF line
                // ends parse the same.
                int end = text.indexOf('\n', start);
                if (end < 0)
                    end = text.length();
                String line = text.substring(start, end);
                lines.addElement(line.endsWith("\r") ? line.substring(0, line.length() - 1) : line);
                start = end + 1;
            }
        } catch (Exception e) {
            throw new RuntimeException("scene " + id + " missing");
        }
        Vector entries = new Vector();
        // Both arrays are indexed by entry position, not line; the 512 extra slots leave room for
        // positions pushed past the line count by @ jumps.
        int[] parents = new int[lines.size() + 512];
        int[] texts = new int[parents.length];
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            // Blank lines and lines starting with # make no entry, so they don't shift entry
            // indices.
            if (line.length() == 0 || line.charAt(0) == '#')
                continue;
            if (line.charAt(0) == '@') {
                // setSize pads with nulls, or cuts back, so the next entry lands at index N; @20
                // after 12 entries leaves entries 12 to 19 null.
                entries.setSize(Integer.parseInt(line.substring(1)));
                continue;
            }
            // split drops repeated spaces, so w[0] is the type letter and the fields start at
            // w[1].
            String[] w = split(line);
            Object entry = null;
            char type = line.charAt(0);
            if (type == 't') {
                // Text is the whole rest of the line after 't ', spaces kept; a bare 't' gives an
                // empty buffer.
                entry = new ByteBuffer(GameUtil.encode(line.length() > 2 ? line.substring(2) : ""), 2);
            } else if (type == 'n' || type == 's') {
                // Every field after the letter is a decimal int; 'n' keeps them as a buffer's
                // values, 's' as a clip's notes.
                int[] v = new int[w.length - 1];
                for (int k = 1; k < w.length; k++)
                    v[k - 1] = Integer.parseInt(w[k]);
                if (type == 'n') {
                    ByteBuffer table = new ByteBuffer(2);
                    table.values = v;
                    entry = table;
                } else {
                    SoundClip clip = new SoundClip();
                    clip.notes = v;
                    entry = clip;
                }
            } else if (type == 'i') {
                entry = new Integer(Integer.parseInt(w[1]));
            } else if (type == 'p') {
                entry = new short[] { Short.parseShort(w[1]), Short.parseShort(w[2]) };
            } else if (type == 'r') {
                Renderer r = new Renderer(0);
                // The colour is hex; an optional width and height in fields 2 and 3 become a
                // rectangle at 0,0 in codes, the same layout GraphicsRenderer builds.
                r.color = Integer.parseInt(w[1], 16);
                if (w.length > 3)
                    r.codes = new short[] { 0, 0, Short.parseShort(w[2]), Short.parseShort(w[3]) };
                entry = r;
            } else if (type == 'f') {
                ObjectHolder holder = new ObjectHolder(1);
                TileData tile = new TileData();
                tile.font = fontOf(Integer.parseInt(w[1]));
                // data caches the font's digit width and its line height.
                tile.data = new short[] { (short) tile.font.charWidth('0'), (short) tile.font.getHeight() };
                holder.resource = tile;
                entry = holder;
            } else if (type == 'd') {
                // The size is decimal; the face and pip colours are hex.
                entry = dice(Integer.parseInt(w[1]), Integer.parseInt(w[2], 16), Integer.parseInt(w[3], 16));
            } else if (type == 'a') {
                Actor a = new Actor(Integer.parseInt(w[1]));
                // Stores the parent index plus one so that 0 means no parent; a parent field of -1
                // makes a top-level node.
                parents[entries.size()] = Integer.parseInt(w[2]) + 1;
                a.left = Short.parseShort(w[3]);
                a.top = Short.parseShort(w[4]);
                a.width = Short.parseShort(w[5]);
                a.height = Short.parseShort(w[6]);
                // Field 7 is @N to link entry N as the view once all entries exist, '-' for no
                // view, or a hex fill colour.
                if (w[7].charAt(0) == '@') {
                    texts[entries.size()] = -Integer.parseInt(w[7].substring(1));
                } else if (!w[7].equals("-")) {
                    a.view = new Renderer(0);
                    a.view.color = Integer.parseInt(w[7], 16);
                }
                // A '-' gives white text.
                a.color = w[8].equals("-") ? 0xFFFFFF : Integer.parseInt(w[8], 16);
                a.type = (byte) Integer.parseInt(w[9]);
                // Style packs three values: below 100 means shown, then the units pick the font
                // and the tens the mode; 112 gives hidden, fontOf(2) and mode 1, which drawText
                // centres.
                int style = Integer.parseInt(w[10]);
                a.active = style < 100;
                style %= 100;
                a.font = fontOf(style % 10);
                a.mode = (byte) (style / 10);
                // Finds the eleventh space, the one after field 10. It counts single characters,
                // so the fields before the tail need exactly one space between them, though split
                // tolerates more.
                int at = line.indexOf(' ');
                for (int k = 0; k < 10; k++)
                    at = line.indexOf(' ', at + 1);
                // A tail of =N shares the text of entry N, linked after parsing; any other tail
                // becomes the node's own text.
                if (at > 0 && line.charAt(at + 1) == '=')
                    texts[entries.size()] = Integer.parseInt(line.substring(at + 2));
                else if (at > 0)
                    a.buffer = new ByteBuffer(GameUtil.encode(line.substring(at + 1)), 2);
                a.id = a.depth;
                entry = a;
            }
            // An unknown type letter still adds a null entry, keeping later indices in step with
            // the file.
            entries.addElement(entry);
        }
        scene.entries = new Object[entries.size()];
        entries.copyInto(scene.entries);
        // Links run only once every entry exists, so a node may refer to text, views or parents
        // defined later in the file.
        for (int i = 0; i < scene.entries.length; i++) {
            // In texts, 0 means no link, a positive value is a text entry, and a negative value is
            // a renderer entry from the @ form.
            if (texts[i] > 0)
                ((Actor) scene.entries[i]).buffer = (ByteBuffer) scene.entries[texts[i]];
            if (texts[i] < 0)
                ((Actor) scene.entries[i]).view = (Renderer) scene.entries[-texts[i]];
            if (parents[i] > 0) {
                Actor parent = (Actor) scene.entries[parents[i] - 1];
                Actor child = (Actor) scene.entries[i];
                // active is saved and restored around attach so the visibility parsed from the
                // style survives whatever attach does; the child's id takes the parent's child
                // count from before the attach.
                boolean shown = child.active;
                child.id = parent.depth;
                attach(parent, child);
                child.active = shown;
            }
        }
        return scene;
    }

    // six dice faces of the given size side by side, drawn as a sheet for a frame sprite
    public static final Sprite dice(int size, int color, int pips) {
        IconButton sheet = new IconButton();
        sheet.icon = Image.createImage(size * 6, size);
        Graphics g = sheet.icon.getGraphics();
        // Bit s of a face's mask puts a pip in cell s of a 3 by 3 grid, at column s % 3 and row s
        // / 3.
        int[] spots = { 16, 257, 273, 325, 341, 455 };
        Sprite sprite = new Sprite();
        sprite.sheet = sheet;
        sprite.frames = new short[48];
        // A quarter of the size serves as corner radius, pip diameter and grid spacing; for size
        // 40, d is 10 and pip centres fall at 10, 20 and 30 inside the face.
        int d = size / 4;
        for (int f = 0; f < 6; f++) {
            g.setColor(color);
            g.fillRoundRect(f * size, 0, size, size, d, d);
            g.setColor(pips);
            for (int s = 0; s < 9; s++) {
                if ((spots[f] >> s & 1) != 0)
                    g.fillArc(f * size + d * (1 + s % 3) - d / 2, d * (1 + s / 3) - d / 2, d, d, 0, 360);
            }
            // Each face takes 8 shorts: its source rectangle on the sheet, then 0, 0, size, size;
            // six faces fill all 48.
            short[] frame = { (short) (f * size), 0, (short) size, (short) size, 0, 0, (short) size, (short) size };
            System.arraycopy(frame, 0, sprite.frames, f * 8, 8);
        }
        return sprite;
    }

    /**
     * Splits on spaces and drops empty words, so "a  b" gives two words, and leading or trailing
     * spaces add none.
     */
    public static final String[] split(String line) {
        Vector words = new Vector();
        int start = 0;
        while (start < line.length()) {
            int end = line.indexOf(' ', start);
            if (end < 0)
                end = line.length();
            if (end > start)
                words.addElement(line.substring(start, end));
            start = end + 1;
        }
        String[] w = new String[words.size()];
        words.copyInto(w);
        return w;
    }

    /**
     * Size 2 is large bold, size 1 medium plain, and any other value small plain, so 0 is the
     * default that drawText and widthOf use.
     */
    public static final Font fontOf(int size) {
        if (size == 2)
            return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size == 1 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL);
    }

    /**
     * False for a null handle; otherwise the scene's loaded flag as set by acquire.
     */
    public static final boolean isLoaded(Handle h) {
        return h != null && h.sprite.loaded;
    }

    /**
     * Acquires scene 10 once per encoder and keeps the handle, so repeated calls add no
     * references; sceneFor and createScene return the same scene.
     */
    public static final Scene sceneOf(Encoder e) {
        if (e.handle == null)
            e.handle = acquire(10);
        return e.handle.sprite;
    }

    public static final Scene sceneFor(Encoder e) {
        return sceneOf(e);
    }

    public static final Scene createScene(Encoder e) {
        return sceneOf(e);
    }

    // nodes

    public static final void setActive(boolean on, Actor a) {
        if (a != null)
            a.active = on;
    }

    public static final void setActive(boolean on, PlayerState ps) {
        ps.root.active = on;
    }

    /**
     * The holder's resource must be the TileData built for an 'f' entry; the label takes its font.
     */
    public static final void attach(ObjectHolder font, Actor label) {
        label.font = ((TileData) font.resource).font;
    }

    public static final void hide(Actor a) {
        setActive(false, a);
    }

    public static final void show(boolean on, Actor a) {
        setActive(on, a);
    }

    public static final void hideActor(Actor root) {
        root.hidden = true;
    }

    public static final void setPos(short x, short y, Actor a) {
        a.left = x;
        a.top = y;
    }

    public static final void setRect(short x, short y, short w, short h, Actor a) {
        setPos(x, y, a);
        a.width = w;
        a.height = h;
    }

    public static final short[] rectOf(short x, short y, short w, short h) {
        return new short[] { x, y, w, h };
    }

    public static final short measure(Actor a) {
        return a.top;
    }

    public static final int[] boundsOf(Renderer frame, Actor a) {
        return new int[] { a.width, a.height };
    }

    public static final void setValue(int v, Actor a) {
        a.layer = v;
    }

    public static final Actor getValue(Actor a) {
        return a;
    }

    public static final Actor getOption(int i, Actor a) {
        return a.children[i];
    }

    public static final Actor labelOf(Actor button) {
        return button;
    }

    public static final int indexOf(Actor button) {
        return button.index;
    }

    /**
     * A disabled node is marked paused, which drawText shows as grey text.
     */
    public static final void setEnabled(boolean on, Actor button) {
        button.paused = !on;
    }

    public static final boolean isKind(byte kind, byte k) {
        return kind == k;
    }

    public static final boolean hasFlag(byte kind, byte k) {
        return isKind(kind, k);
    }

    public static final void setFlag(int i, boolean on, Actor a) {
        a.locked = on;
    }

    public static final void update(Actor a) {
        a.dirty = true;
        root.hidden = true;
    }

    public static final void assign(Actor a, ByteBuffer text) {
        attach(text, a);
    }

    public static final void setContent(Actor a, ByteBuffer text) {
        attach(text, a);
    }

    public static final Actor childAt(int i, Actor a) {
        return a.children[i];
    }

    /**
     * Shifts the later children left, clears the freed last slot, and detaches and hides the
     * child. If the selection now lies past the end it moves to the last child: with 3 children
     * and 2 selected, removing index 1 selects 1. An emptied list keeps its old targetIndex.
     */
    public static final void remove(Actor parent, int i) {
        Actor child = parent.children[i];
        System.arraycopy(parent.children, i + 1, parent.children, i, parent.depth - i - 1);
        parent.depth--;
        parent.children[parent.depth] = null;
        child.parent = null;
        child.active = false;
        if (parent.targetIndex >= parent.depth && parent.depth > 0)
            select(parent, parent.depth - 1);
    }

    /**
     * A negative index, such as a not-found result, removes nothing.
     */
    public static final void removeItem(Actor list, int i) {
        if (i >= 0)
            remove(list, i);
    }

    /**
     * Sets targetIndex, which drawNode highlights in kind 3 lists, and cooldown, which drawNode
     * shows as the option of a kind 10 node, then highlights only child i.
     */
    public static final void select(Actor list, int i) {
        list.targetIndex = i;
        list.cooldown = i;
        for (int k = 0; k < list.depth; k++)
            highlight(k == i, false, list.children[k]);
    }

    public static final void setIndex(Actor list, int i) {
        select(list, i);
    }

    public static final void copy(ByteBuffer src, ByteBuffer dst) {
        GameUtil.setValue(dst, src);
    }

    // the cursor keeps the names of the player's recent games, newest first

    public static final boolean hasRoom(Cursor c) {
        // True while fewer names are stored than the slots array holds.
        return c.count < c.slots.length;
    }

    /**
     * Compares only the newest name, in slot 0; false when no names are stored.
     */
    public static final boolean matches(ByteBuffer entry, Cursor c) {
        return c.count > 0 && GameUtil.matches(c.slots[0], entry);
    }

    /**
     * An active buffer gets HUD entry 17 plus its colour, so colour 2 gives entry 19; an inactive
     * one gets entry 120.
     */
    public static final ByteBuffer lookup(int index) {
        Encoder e = root.state.encoder;
        Scene hud = sceneOf(e);
        return (ByteBuffer) get(e.buffers[index].active ? 17 + e.colors[index] : 120, hud);
    }

    public static final void setSlot(ByteBuffer entry, Inventory inventory) {
        inventory.item = entry;
    }

    // rules

    public static final void addRule(int id, int[] params, int n, int kind, Timer rule) {
        rule.id = id;
        rule.params = params;
        rule.kind = kind;
    }

    /**
     * Timers are indexed by rule id, so a later rule with the same id replaces the earlier one.
     */
    public static final void register(Timer rule, Timer[] timers) {
        timers[rule.id] = rule;
    }

    /**
     * Builds the root state before the first screen opens. The slots and inventory must exist
     * before load, which fills the names and may set the saved player name; the defaults set here,
     * sound level 2 and position 2, last only when no record exists.
     */
    public static final void finish(Actor root) {
        RootState gs = root.state;
        GameUtil.view = gs.view;
        gs.player = new Roster();
        gs.inventory = new Inventory();
        gs.cursor.slots = new ByteBuffer[4];
        gs.cursor.limit = 3;
        gs.cursor.depth = 2;
        gs.cursor.position = 2;
        load(gs.cursor);
        // The HUD comes through the encoder's cached handle: entries 186 to 189 fill the roster,
        // and entry 4 is the right panel, which starts hidden.
        Scene hud = sceneOf(gs.encoder);
        for (int i = 0; i < 4; i++)
            gs.player.table[i] = (ByteBuffer) get(186 + i, hud);
        gs.screens.rightPanel = (Actor) get(4, hud);
        gs.screens.rightPanel.active = false;
        // With no saved names, four new buffers fill the slots and the count becomes 4.
        if (gs.cursor.count == 0) {
            for (int i = 0; i < 4; i++)
                gs.cursor.slots[i] = new ByteBuffer(i + 1, 2);
            gs.cursor.count = 4;
        }
        new Session();
        // HUD entry 0 goes under root.parent, where draw starts; then the screens become the
        // root's zone and screen 1 opens.
        attach(root.parent, (Actor) get(0, hud));
        root.zone = gs.screens;
        open(1);
    }

    /**
     * level is the sound level kept in cursor.depth; 0 silences both players at once, and the
     * setting is saved straight away.
     */
    public static final void applySettings(int level, Cursor c) {
        c.depth = level;
        if (level == 0)
            stopSounds(root.state.players);
        save(c);
    }

    public static final int getCurrent() {
        return root.state.cursor.position;
    }

    /**
     * Record layout: sound level, mode, style, position and name count as ints, then each name and
     * the player name as UTF strings, where an empty string means no name. load reads the same
     * order, so the two must change together.
     */
    public static final void save(Cursor c) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(c.depth);
            out.writeInt(c.mode);
            out.writeInt(c.style);
            out.writeInt(c.position);
            out.writeInt(c.count);
            for (int i = 0; i < c.count; i++)
                out.writeUTF(c.slots[i].toString());
            ByteBuffer name = root.state.inventory.item;
            out.writeUTF(name == null ? "" : name.toString());
            byte[] data = bytes.toByteArray();
            // The store holds one record: the first save adds record 1 and later saves overwrite
            // it; any failure is swallowed, so nothing is stored then.
            RecordStore rs = RecordStore.openRecordStore("risk", true);
            if (rs.getNumRecords() == 0)
                rs.addRecord(data, 0, data.length);
            else
                rs.setRecord(1, data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Leaves the cursor's defaults as they are when the store is empty; a read error, including a
     * name count above slots.length, is swallowed, keeping the fields already read.
     */
    public static final void load(Cursor c) {
        try {
            RecordStore rs = RecordStore.openRecordStore("risk", true);
            if (rs.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                c.depth = in.readInt();
                c.mode = in.readInt();
                c.style = in.readInt();
                c.position = in.readInt();
                c.count = in.readInt();
                for (int i = 0; i < c.count; i++)
                    c.slots[i] = new ByteBuffer(GameUtil.encode(in.readUTF()), 2);
                String name = in.readUTF();
                if (name.length() > 0)
                    root.state.inventory.item = new ByteBuffer(GameUtil.encode(name), 2);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    // keys: the phone's key codes to the game's keys

    public static final int gameKeyOf(int keyCode, GameCanvas canvas) {
        // Digit keys map by offset from KEY_NUM0, which is 48, so 0 gives 7 and 9 gives 16; the
        // listed negative codes, star and pound map to fixed game keys, and any other code gives
        // 0.
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
            return keyCode - 41;
        switch (keyCode) {
            case -1:
                return 1;
            case -2:
                return 2;
            case -3:
                return 3;
            case -4:
                return 4;
            case -5:
                return 5;
            case -6:
                return 20;
            case -7:
                return 27;
            case Canvas.KEY_STAR:
                return 17;
            case Canvas.KEY_POUND:
                return 18;
        }
        return 0;
    }

    /**
     * Only event -119 is passed on, as keyRepeated, and only while the game isn't paused and a
     * target exists.
     */
    public static final void dispatch(TimedObject target, int event, int key, TimedObject source) {
        if (target != null && event == -119 && !root.gamePaused)
            target.keyRepeated(key);
    }

    /**
     * Pausing stops both players; unpausing does not resume their clips.
     */
    public static final void setPaused(boolean paused, Actor root) {
        root.gamePaused = paused;
        if (paused)
            stopSounds(root.state.players);
    }

    // sound: the first player of the pair plays music, the second the effects

    public static final boolean isAvailable() {
        // Sound needs device support and a sound level above 0.
        return GameUtil.hasSound() && root.state.cursor.depth > 0;
    }

    public static final void show(int n, boolean loop, GameState game) {
        play(n, loop, game);
    }

    /**
     * Does nothing when sound is off, the game is paused, or the sound scene isn't loaded. Looped
     * clips go to the first player and one-shots to the second, each created on first need, so new
     * music replaces old music and effects don't cut it.
     */
    public static final void play(int n, boolean loop, GameState game) {
        if (!isAvailable() || root.gamePaused || !isLoaded(game.session.alpha))
            return;
        SoundClip clip = (SoundClip) get(n, game.session.alpha.sprite);
        PlayerPair pair = root.state.players;
        Player player = loop ? pair.first : pair.second;
        if (player == null) {
            player = new Player();
            if (loop)
                pair.first = player;
            else
                pair.second = player;
        }
        // The sound level sets the volume; pair.count goes up once for each request that gets this
        // far.
        player.play(clip, loop, root.state.cursor.depth);
        pair.count++;
    }

    /**
     * Clearing a player's clip makes its thread stop after the current note.
     */
    public static final void stopSounds(PlayerPair pair) {
        if (pair.first != null)
            pair.first.clip = null;
        if (pair.second != null)
            pair.second.clip = null;
    }

    // drawing

    public static final void draw(Renderer surface, Actor root) {
        // Clears a 352 by 416 area to black, then draws the tree from root.parent at 0,0.
        Graphics g = surface.graphics;
        g.setColor(0);
        g.fillRect(0, 0, 352, 416);
        drawNode(g, root.parent, 0, 0);
    }

    /**
     * An inactive node hides its whole subtree; each node's left and top are added to its parent's
     * screen position.
     */
    public static final void drawNode(Graphics g, Actor a, int x, int y) {
        if (a == null || !a.active)
            return;
        x += a.left;
        y += a.top;
        // The selected child of a kind 3 list gets a blue bar, 2 pixels wider on each side, drawn
        // under its content.
        if (a.parent != null && a.parent.kind == 3 && a.parent.children[a.parent.targetIndex] == a) {
            g.setColor(0x3060C0);
            g.fillRect(x - 2, y, a.width + 4, a.height);
        }
        Renderer view = a.view;
        // Kind 8 is a plain box filled with its layer value as the colour.
        if (a.kind == 8) {
            g.setColor(a.layer);
            g.fillRect(x, y, a.width, a.height);
        } else if (view instanceof Sprite) {
            ((Sprite) view).drawSprite(a.layer, surface, (short) x, (short) y, (short) (a.open ? 1 : 0), (short) 1, false, false, a.open, true);
        } else if (view instanceof IconButton) {
            g.drawImage(((IconButton) view).getImage(), x, y, Graphics.TOP | Graphics.LEFT);
        } else if (a.kind == 4 && view == null) {
            g.setColor(0xFFFF00);
            g.drawRect(x, y, a.width - 1, a.height - 1);
            g.drawRect(x + 1, y + 1, a.width - 3, a.height - 3);
        } else if (view != null) {
            g.setColor(view.color);
            g.fillRect(x, y, a.width, a.height);
            // Kinds 4 and 9 get a one-pixel border, white when open and black otherwise.
            if (a.kind == 4 || a.kind == 9) {
                g.setColor(a.open ? 0xFFFFFF : 0);
                g.drawRect(x, y, a.width - 1, a.height - 1);
            }
        }
        // Kind 9 shows its layer plus one, so layer 0 reads 1; a negative layer or a sprite view
        // shows no number.
        if (a.kind == 9 && a.layer >= 0 && !(view instanceof Sprite)) {
            drawText(g, String.valueOf(a.layer + 1), a, x, y);
        } else if (a.kind == 10 && a.depth > 0) {
            if (a.buffer != null)
                drawText(g, a.buffer.toString(), a, x, y);
            Actor option = a.children[a.cooldown];
            String text = "< " + (option.buffer == null ? "" : option.buffer.toString()) + " >";
            g.setColor(a.color);
            g.setFont(a.font);
            g.drawString(text, x + a.width, y, Graphics.TOP | Graphics.RIGHT);
            return;
        } else if (a.buffer != null) {
            drawText(g, a.buffer.toString(), a, x, y);
        }
        // A kind 3 list stacks its children: each child's top becomes the total height of the
        // active children before it, so heights 20, 30 (hidden) and 20 give tops 0, 20 and 20.
        int line = 0;
        for (int i = 0; i < a.depth; i++) {
            Actor child = a.children[i];
            if (a.kind == 3) {
                child.top = (short) line;
                if (child.active)
                    line += child.height;
            }
            drawNode(g, child, x, y);
        }
    }

    // wraps the text into the node's width; mode 1 centres each line
    public static final void drawText(Graphics g, String text, Actor a, int x, int y) {
        // A node without a font uses the small default, a paused node draws grey, and a width of 0
        // wraps at 352.
        Font font = a.font == null ? fontOf(0) : a.font;
        g.setFont(font);
        g.setColor(a.paused ? 0x808080 : a.color);
        int width = a.width > 0 ? a.width : 352;
        int lines = 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '|')
                lines++;
        }
        int top = a.mode == 1 ? y + (a.height - lines * font.getHeight()) / 2 : y;
        int start = 0;
        while (start < text.length()) {
            int end = start;
            int last = -1;
            while (end < text.length() && text.charAt(end) != '|') {
                if (text.charAt(end) == ' ')
                    last = end;
                // Once the text from start through end is too wide, the line breaks at the last
                // space after start; a word with no such space runs past the edge rather than
                // breaking.
                if (font.substringWidth(text, start, end - start + 1) > width && last > start) {
                    end = last;
                    break;
                }
                end++;
            }
            String part = text.substring(start, end);
            if (a.mode == 1)
                g.drawString(part, x + width / 2, top, Graphics.TOP | Graphics.HCENTER);
            else
                g.drawString(part, x, top, Graphics.TOP | Graphics.LEFT);
            top += font.getHeight();
            // Skips the space or '|' that ended the line.
            start = end + 1;
        }
    }

    /**
     * A null font measures with the small default, as drawText does.
     */
    public static final int widthOf(ByteBuffer text, Font font) {
        return (font == null ? fontOf(0) : font).stringWidth(text.toString());
    }

    public static final void drawSprite(Renderer sheet, short x, short y, short sx, short sy, short w, short h, boolean flip, boolean mirror, Renderer ctx) {
        Image image = ((IconButton) sheet).getImage();
        // Maps the flags to MIDP Sprite transforms: flip alone gives 2 (TRANS_MIRROR), mirror
        // alone 1 (TRANS_MIRROR_ROT180, a vertical flip), and both 3 (TRANS_ROT180).
        int transform = flip ? (mirror ? 3 : 2) : (mirror ? 1 : 0);
        ctx.graphics.drawRegion(image, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
