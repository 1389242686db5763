/**
 * A selection screen listing entries. update builds one QuadBuffer per row from scene values 11+n,
 * 15+n and 23+n and each row's buffer. It keeps only the entries GameUtil.find returns for the
 * cursor's slots, in slot order, rewrites the row texts and removes surplus rows from the end; for
 * example, 5 rows with 3 kept removes indices 4 and 3. canHandle copies the selected entry's
 * bottom into the cursor stack for key -77 or either action type. handleEvent, on event -127 with
 * value 1, fills detail actors 7 and 9, re-adds up to two action actors (codes -22, -23 or -18)
 * and shows or hides the panel.
 */
public final class Level extends SelectionScreen {
    public QuadBuffer[] entries = null;
    public int entryCount;

    public Level(int kind, int side) {
        super(kind, side);
    }

    public final void update() {
        int n = 0;
        super.update();
        Scene van = this.scene;
        int cnt = (Integer) SpriteOps.get(10, van);
        this.entries = new QuadBuffer[cnt];
        this.entryCount = cnt;
        ByteBuffer buf3 = new ByteBuffer(2);
        while (n < cnt) {
            ByteBuffer pb2 = (ByteBuffer) SpriteOps.get(n + 11, van);
            ByteBuffer pb3 = (ByteBuffer) SpriteOps.get(n + 15, van);
            ByteBuffer pb4 = (ByteBuffer) SpriteOps.get(n + 23, van);
            Actor actor = SpriteOps.childAt(n, this.selected);
            this.entries[n] = new QuadBuffer(pb2, pb4, buf3, ((Actor) GameUtil.dispatch(0, actor)).buffer, pb3);
            ++n;
        }
        Cursor cur = GameUtil.game.root.state.cursor;
        QuadBuffer[] items = new QuadBuffer[this.entryCount];
        int matched = 0;
        int k = 0;
        while (k < cur.count) {
            QuadBuffer po = GameUtil.find(this.entries, this.entryCount, cur.slots[k], this);
            if (po != null) {
                items[matched++] = po;
            }
            ++k;
        }
        int j = 0;
        while (j < this.entryCount) {
            QuadBuffer found = GameUtil.find(items, this.entryCount, this.entries[j].bottom, this);
            if (found == null) {
                this.entries[j] = null;
            }
            ++j;
        }
        this.entries = items;
        this.entryCount = matched;

        ByteBuffer itemBuf;
        Actor pa = this.selected;
        QuadBuffer[] pref = this.entries;
        int ec = this.entryCount;
        int depth = pa.depth;
        int max = ec > depth ? ec : depth;
        int removed = 0;
        int im = 0;
        while (im < max) {
            if (im < ec) {
                itemBuf = new ByteBuffer(pref[im].top, 2);
                Actor row = SpriteOps.childAt(im, pa);
                GameUtil.apply(itemBuf, (Actor) GameUtil.dispatch(0, row));
            } else {
                SpriteOps.remove(pa, depth - removed - 1);
                ++removed;
            }
            ++im;
        }
        pa.depth = ec;
        SpriteOps.select((Actor) SpriteOps.get(4, this.scene), 0);
        GameUtil.link(pa, this.manager);
    }

    public final boolean canHandle(int key) {
        boolean v = false;
        Scene sce = this.scene;
        Actor cursor = (Actor) SpriteOps.get(5, sce);
        Actor menu = (Actor) SpriteOps.get(6, sce);

        if (key != 0 && (key == -77 || key == cursor.type
                || key == menu.type)) {
            QuadBuffer po = this.entries[this.selected.targetIndex];
            Cursor cur = GameUtil.game.root.state.cursor;
            SpriteOps.copy(po.bottom, cur.stack);
            Actor actor = (Actor) SpriteOps.get(4, this.scene);
            if (actor.depth > 0) {
                Actor ac = SpriteOps.childAt(actor.targetIndex, actor);
                v = super.canHandle(ac.type);
            }
        } else {
            v = super.canHandle(key);
        }
        return v;
    }

    public final void dispose() {
        if (this.entries != null) {
            int j = 0;
            while (j < this.entryCount) {
                this.entries[j] = null;
                ++j;
            }
        }
        this.entries = null;
        this.entryCount = 0;
        super.dispose();
    }

    public final boolean handleEvent(Actor act, int ev, int val) {
        boolean bv = super.handleEvent(act, ev, val);
        if (ev != -127 || val != 1) {
            return bv;
        }
        int itemIndex = this.selected.targetIndex;
        if (itemIndex == -1 || act != SpriteOps.childAt(itemIndex, this.selected)) {
            return bv;
        }

        QuadBuffer po = this.entries[itemIndex];
        Scene van = this.scene;

        ByteBuffer pb = new ByteBuffer(po.right, 2);
        Actor actor = (Actor) SpriteOps.get(7, van);
        GameUtil.apply(pb, actor);

        pb = new ByteBuffer(po.left, 2);
        actor = (Actor) SpriteOps.get(9, van);
        GameUtil.apply(pb, actor);

        Actor cursor_a = (Actor) SpriteOps.get(4, van);
        Actor cursor = (Actor) SpriteOps.get(5, van);
        Actor menu = (Actor) SpriteOps.get(6, van);
        Cursor cur = GameUtil.game.root.state.cursor;
        if (cursor.active) {
            SpriteOps.remove(cursor_a, 0);
        }
        if (menu.active) {
            SpriteOps.remove(cursor_a, 0);
        }
        pb = po.bottom;
        int firstCode = 0;
        if (cur.depth != 0
                && SpriteOps.hasRoom(cur)
                && SpriteOps.matches(pb, cur)) {
            GameUtil.flush();
            firstCode = -22;
        }
        cursor.type = (byte) firstCode;
        actor = (Actor) SpriteOps.get(27 + itemIndex, van);
        int inserted = 0;
        if (firstCode != 0) {
            inserted = 1;
            GameUtil.insert(cursor_a, cursor, 0);
            actor.target = cursor;
        }

        pb = po.bottom;
        int secondCode = 0;
        if (cur.depth != 0) {
            if (SpriteOps.hasRoom(cur) && GameUtil.accepts(pb, cur)) {
                GameUtil.flush();
                secondCode = -23;
            } else if (cur.depth == 2) {
                secondCode = 0;
            } else {
                secondCode = -18;
            }
        }
        menu.type = (byte) secondCode;
        if (secondCode != 0) {
            GameUtil.insert(cursor_a, menu, inserted);
            if (inserted == 0) {
                actor.target = menu;
            }
        }
        if (cursor_a.depth <= 0) {
            if (this.overlay.content != null) {
                SpriteOps.show(false, this.overlay.content);
            }
            SpriteOps.setVisible(false, this.panel);
        } else {
            SpriteOps.setFlag(0, false, cursor_a);
            Actor actor2 = SpriteOps.childAt(0, cursor_a);
            GameUtil.highlight(true, false, actor2);
            if (cursor_a.depth > 1) {
                actor2 = SpriteOps.childAt(1, cursor_a);
                GameUtil.highlight(false, false, actor2);
            }
            SpriteOps.update(cursor_a);
            actor2 = SpriteOps.childAt(0, cursor_a);
            GameUtil.focus(actor2, this.overlay);
            if (this.overlay.content != null) {
                SpriteOps.show(true, this.overlay.content);
            }
            SpriteOps.setVisible(true, this.panel);
        }

        return bv;
    }
}
