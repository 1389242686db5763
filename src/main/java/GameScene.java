/**
 * Runs one screen made of a player panel (PlayerState) and a board (Context) holding 6 handler
 * units and up to 42 slots, all driven by the shared encoder reached through Engine.holder.actor.
 * init builds both parts from tables in the board scene. createSprite makes the root Actor,
 * registers it as encoder.owner and may start the player; it reads the playerState and context
 * that init fills, so init has to run first. Each frame onTick advances timers, runs the banner
 * and ticker state machine keyed by encoder.stateCode, plays automated board moves and sets the
 * two soft-key labels. The key handlers offer input to the player state first and then to the
 * board, and dispose detaches everything and clears the fields again.
 */
public final class GameScene extends GameObject {

    /**
     * Acquired as the last step of init and released in dispose; onTick reads its scene for the
     * soft-key label texts on every tick, so it must be set before the first tick.
     */
    public Handle handle;
    /**
     * Board built by init and cleared by dispose; most methods skip board work while it is null.
     */
    public Context context;
    /**
     * Player panel state built by init; createSprite also hands it to the root sprite, and
     * encoder.owner.playerState reaches this same object once createSprite has run.
     */
    public PlayerState playerState;

    public final void hide() {
        // The base class hides the object first; this sprite is then hidden separately.
        super.hide();
        SpriteOps.hide(this.sprite);
    }

    /**
     * Returns true once a handler consumes the key. Engine.send reports whether the target used
     * the key, and the first target that uses it ends the search.
     */
    public final boolean keyPressed(int key) {
        if (this.playerState != null && Engine.send(key, this.playerState)) {
            return true;
        }
        if (this.context != null) {
            // While the player's hold timer is running, board presses are ignored so they cannot
            // cut the hold short. This reads playerState without a null check, so it relies on
            // playerState being set whenever context is, which init guarantees.
            boolean holding = this.playerState.holdTimer > 0;
            if (!holding && Engine.send(key, this.context)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Releases are never forwarded through Engine.send; they only end repeat counting and, for
     * some board keys, set the step size of the next move.
     */
    public final boolean keyReleased(int key) {
        if (this.playerState != null) {
            PlayerState state = this.playerState;
            boolean handled = false;
            // Only levelKind 13 consumes a release at this stage, and only for key 27; every other
            // kind and key falls through to the board.
            switch (((Actor) Engine.holder.actor).state.encoder.levelKind) {
            case 13: {
                if (key == 27) {
                    handled = true;
                }
                break;
            }
            default: {
                break;
            }
            }
            // The repeat count is cleared on every release, consumed or not, so the next hold
            // starts counting from zero.
            state.pressCount = 0;
            if (handled) {
                return true;
            }
        }
        if (this.context != null) {
            Context board = this.context;
            boolean handled = false;
            Encoder encoder = ((Actor) Engine.holder.actor).state.encoder;
            byte kind = encoder.levelKind;
            boolean result;
            // While the active player's record is flagged active the board takes no releases.
            if (encoder.buffers[encoder.activeIndex].active) {
                result = false;
            } else {
                switch (kind) {
                case 4:
                case 6:
                case 12:
                case 21:
                case 36:
                case 42: {
                    // Direction-style keys 1 to 4, 7 to 11 and 13 to 17 choose the step size from
                    // how many repeats came before. For example, a key held for three repeat
                    // events has pressCount 3, so its release sets moveStep 5; a plain tap leaves
                    // pressCount at 0 and sets moveStep 1.
                    if (key >= 7 && key <= 11 || key >= 13 && key <= 17 || key >= 1 && key <= 4) {
                        board.redraw = true;
                        if (board.pressCount > 1) {
                            board.moveStep = 5;
                        } else {
                            board.moveStep = 1;
                        }
                        board.pressCount = 0;
                        handled = true;
                        break;
                    }
                    // For kind 12, keys 20, 5 and 12 only clear the count and are not consumed, so
                    // a later repeat of them starts counting again.
                    if (kind == 12 && (key == 20 || key == 5 || key == 12)) {
                        board.pressCount = 0;
                    }
                    break;
                }
                default: {
                    break;
                }
                }
                result = handled;
            }
            if (result) {
                return true;
            }
        }
        return false;
    }

    /**
     * Repeat events are counted per target, and a key is forwarded only from its second repeat
     * onward. This turns a long hold into a stream of moves while a short hold does nothing here.
     */
    public final boolean keyRepeated(int key) {
        if (this.playerState != null) {
            PlayerState state = this.playerState;
            byte kind = ((Actor) Engine.holder.actor).state.encoder.levelKind;
            boolean handled;
            // Only kinds 37 and 25 repeat on the player panel, and only for keys 4, 3, 11 and 13;
            // any other key resets the count. Example: the first repeat raises pressCount to 1 and
            // is ignored, the second raises it to 2 and is sent.
            if (kind == 37 || kind == 25) {
                if (key != 4 && key != 3 && key != 11 && key != 13) {
                    state.pressCount = 0;
                    handled = false;
                } else {
                    state.pressCount++;
                    if (state.pressCount > 1) {
                        Engine.send(key, state);
                        handled = true;
                    } else {
                        handled = false;
                    }
                }
            } else {
                handled = false;
            }
            if (handled) {
                return true;
            }
        }
        if (this.context != null) {
            Context board = this.context;
            boolean handled;
            // Board repeats are taken only while no secondary slot is chosen.
            if (board.secondary == null) {
                Encoder encoder = ((Actor) Engine.holder.actor).state.encoder;
                byte kind = encoder.levelKind;
                if (encoder.buffers[encoder.activeIndex].active) {
                    handled = false;
                } else {
                    switch (kind) {
                    case 4:
                    case 6:
                    case 12:
                    case 21:
                    case 36: {
                        // The repeatable board keys are 1 to 4, 8 to 11 and 13 to 16. Any other
                        // key resets the count, except that kind 12 also counts keys 20, 5 and 12
                        // and forwards them from the second repeat on.
                        if (key != 8 && key != 9 && key != 1 && key != 10 && key != 11 && key != 3 && key != 13 && key != 4
                                && key != 14 && key != 15 && key != 2 && key != 16) {
                            if (kind == 12 && (key == 20 || key == 5 || key == 12)) {
                                board.pressCount++;
                                if (board.pressCount > 1) {
                                    handled = Engine.send(key, board);
                                    break;
                                }
                                handled = false;
                                break;
                            }
                            board.pressCount = 0;
                            handled = false;
                            break;
                        }
                        // From the second repeat a direction key moves in steps of 5 and is sent
                        // to the board, which decides whether it is consumed.
                        board.pressCount++;
                        if (board.pressCount > 1) {
                            board.moveStep = 5;
                            handled = Engine.send(key, board);
                            break;
                        }
                        handled = false;
                        break;
                    }
                    default: {
                        handled = false;
                        break;
                    }
                    }
                }
            } else {
                handled = false;
            }
            if (handled) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tears down in reverse of init: it releases the session resource, detaches the player sprites
     * init hid, empties the board's handlers and slots, then detaches the root sprite and releases
     * the label handle. The fields end up null, so the key handlers and the board and player parts
     * of onTick skip their work afterwards.
     */
    public final void dispose() {
        super.dispose();

        GameState game = ((Actor) Engine.holder.actor).state.game;
        SpriteOps.get(0, Engine.currentScene());
        Engine.loadState(game);

        ItemSlots session = game.session;
        // session.alpha is shared through the game session; it is released and nulled here so that
        // a later init acquires it again.
        if (session.alpha != null) {
            SpriteOps.release(session.alpha);
            session.alpha = null;
        }

        if (this.playerState != null) {
            Encoder encoder = ((Actor) Engine.holder.actor).state.encoder;
            Scene scene = SpriteOps.sceneOf(encoder);
            // These are the same sprite indexes init hides (136 to 138, 139 to 140, 217 to 218,
            // 224 and 221), detached from the holder actor's parent.
            for (int i = 0; i < 3; i++) {
                Engine.detach((Actor) SpriteOps.get(136 + i, scene), Engine.holder.actor.parent);
            }
            for (int i = 0; i < 2; i++) {
                Engine.detach((Actor) SpriteOps.get(139 + i, scene), Engine.holder.actor.parent);
            }
            SpriteOps.setActive(false, (Actor) SpriteOps.get(4, SpriteOps.sceneFor(encoder)));
            for (int i = 0; i < 2; i++) {
                Engine.detach((Actor) SpriteOps.get(217 + i, scene), Engine.holder.actor.parent);
            }
            Engine.detach((Actor) SpriteOps.get(224, scene), Engine.holder.actor.parent);
            Engine.detach((Actor) SpriteOps.get(221, scene), Engine.holder.actor.parent);
            // Cleared before the board is torn down, so nothing later in this method can reach the
            // player panel.
            this.playerState = null;
        }

        if (this.context != null) {
            Context board = this.context;
            Engine.detach((Actor) SpriteOps.get(85, Engine.boardScene(((Actor) Engine.holder.actor).state.encoder)), Engine.holder.actor.parent);

            // board.count is the number of handlers init created (6); only those entries are
            // cleared.
            for (int i = 0; i < board.count; i++) {
                board.handlers[i].sprite = null;
                board.handlers[i] = null;
                board.handlers[i] = null;
            }
            // All 42 slot positions are visited; positions init left null because their slot-table
            // entry was -1 are skipped.
            for (int i = 0; i < 42; i++) {
                if (board.slots[i] != null) {
                    GameContext slot = board.slots[i];
                    // Engine.attach is called with null on each of the two actors init made for a
                    // slot, before the references are dropped.
                    if (slot.dest != null) {
                        Engine.attach((Actor) null, slot.dest);
                        slot.dest = null;
                        slot.dest = null;
                    }
                    if (slot.player != null) {
                        Engine.attach((Actor) null, slot.player);
                        slot.player = null;
                        slot.dest = null;
                    }
                    board.slots[i] = null;
                    board.slots[i] = null;
                }
            }
            board.root = null;
            this.context = null;
        }

        // The root sprite is detached and encoder.owner, which createSprite set to it, is cleared
        // so the encoder no longer reaches this screen.
        Engine.detach(this.sprite, Engine.holder.actor.parent);
        ((Actor) Engine.holder.actor).state.encoder.owner = null;

        if (this.handle != null) {
            SpriteOps.release(this.handle);
            this.handle = null;
        }

        SpriteOps.hideActor((Actor) Engine.holder.actor);
        System.gc();
    }

    /**
     * Reports active only when the base object is active and the shared session resource acquired
     * in init is present and loaded, so the screen waits for that resource.
     */
    public final boolean isActive() {
        if (super.isActive()) {
            ItemSlots session = ((Actor) Engine.holder.actor).state.game.session;
            if (session.alpha != null && SpriteOps.isLoaded(session.alpha)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Id and group go to GameObject unchanged; the scene then fixes phase at 4.
     */
    public GameScene(int id, int group) {
        super(id, group);
        this.phase = 4;
    }

    /**
     * Builds the player panel, then the board: the handlers from the unit and mode tables, the
     * slots from the slot table, the neighbour lists from the count and flag tables, and finally
     * the focus and selection from the encoder's indexes. The last step acquires the label handle
     * onTick depends on.
     */
    public final void init() {
        super.init();

        ItemSlots session = ((Actor) Engine.holder.actor).state.game.session;
        // Acquired only when absent, so a repeated init reuses the session resource instead of
        // acquiring it twice.
        if (session.alpha == null) {
            session.alpha = SpriteOps.acquire(262152);
        }

        this.playerState = new PlayerState();
        PlayerState state = this.playerState;

        Encoder encoder = ((Actor) Engine.holder.actor).state.encoder;
        Scene scene = SpriteOps.sceneOf(encoder);
        SpriteOps.get(9, scene);
        // These sprites start hidden; onTick shows and places them as results come in, and dispose
        // detaches them.
        for (int i = 0; i < 3; i++) {
            SpriteOps.hide((Actor) SpriteOps.get(136 + i, scene));
        }
        for (int i = 0; i < 2; i++) {
            SpriteOps.hide((Actor) SpriteOps.get(139 + i, scene));
        }
        for (int i = 0; i < 2; i++) {
            SpriteOps.hide((Actor) SpriteOps.get(217 + i, scene));
        }
        SpriteOps.hide((Actor) SpriteOps.get(224, scene));
        SpriteOps.hide((Actor) SpriteOps.get(221, scene));

        SpriteOps.loadPanel(state);

        // Each renderer is attached to two actors, so the pair shares one renderer. For i = 0,
        // renderer 155 goes to actors 151 and 147; for i = 3, renderer 158 goes to actors 154 and
        // 150.
        for (int i = 0; i < 4; i++) {
            Actor first = (Actor) SpriteOps.get(151 + i, scene);
            Actor second = (Actor) SpriteOps.get(147 + i, scene);
            Renderer renderer = (Renderer) SpriteOps.get(155 + i, scene);
            Engine.attach(renderer, first);
            Engine.attach(renderer, second);
        }

        Engine.reset(state);

        SpriteOps.setActive(false, (Actor) SpriteOps.get(197, scene));
        SpriteOps.setActive(false, (Actor) SpriteOps.get(198, scene));

        // A zero holdTimer keeps board key presses open, and a zero panel makes onTick place
        // queueA at index -10 until panel is raised.
        state.holdTimer = 0;
        state.panel = 0;

        Engine.prepare(state);
        SpriteOps.assign(encoder.activeIndex, state);

        SpriteOps.setActive(true, state);

        byte kind = encoder.levelKind;
        // When the active record is flagged active, except for kinds 4 and 6, stateCode 3 is set;
        // onTick then shows the name banner for that code.
        if (encoder.buffers[encoder.activeIndex].active && kind != 6 && kind != 4) {
            Engine.setAction((byte) 0, state);
            encoder.stateCode = 3;
        }

        this.context = new Context();
        Context board = this.context;
        int[] layout = new int[42];

        Encoder boardEncoder = ((Actor) Engine.holder.actor).state.encoder;
        Scene boardScene = Engine.boardScene(boardEncoder);

        // The board's root actor carries the panel, the handler actors and the pending actor.
        board.root = (Actor) SpriteOps.get(0, boardScene);

        board.panel = (Actor) SpriteOps.get(14, boardScene);
        Engine.attach(board.root, board.panel);

        // mode picks the row of the mode table, the list of slots that get flagB and whether
        // offsetBase2 is set; it is fixed at 2 here.
        board.mode = 2;

        // The slot table has one entry per slot position, where -1 means no slot there.
        ByteBuffer slotTable = (ByteBuffer) SpriteOps.get(9, boardScene);
        board.count = 6;
        ByteBuffer unitTable = (ByteBuffer) SpriteOps.get(10, boardScene);
        // The unit table is stored flat, row after row, so entry k of unit j is unitTable.values[j
        // * 13 + k]; for example unit 2, entry 0 comes from values[26].
        int[][] units = new int[6][13];
        int unitIndex = 0;
        for (int j = 0; j < 6; j++) {
            for (int k = 0; k < 13; k++) {
                units[j][k] = unitTable.values[unitIndex];
                unitIndex++;
            }
        }
        ByteBuffer modeTable = (ByteBuffer) SpriteOps.get(11, boardScene);
        // The mode table is 3 rows of 6 in the same flat layout; row board.mode gives the unit
        // index for each of the 6 handlers.
        int[][] modes = new int[3][6];
        int modeIndex = 0;
        for (int j = 0; j < 3; j++) {
            for (int k = 0; k < 6; k++) {
                modes[j][k] = modeTable.values[modeIndex];
                modeIndex++;
            }
        }

        for (int j = 0; j < 6; j++) {
            board.slotActors[j] = null;
        }

        // Each handler gets the unit listed for it in the current mode row, that unit's name text
        // and its list of score entries. onTick later reads those entries as slot indexes when it
        // checks ownership.
        for (int j = 0; j < board.count; j++) {
            board.handlers[j] = new BattleState();
            board.handlers[j].owner = board;

            // Example: with mode 2 the handler at j = 4 takes unit modes[2][4], which is
            // unitTable.values[2 * 6 + 4], that is values[16].
            int unit = modes[board.mode][j];
            BattleState handler = board.handlers[j];
            int[] scores = units[unit];
            // The handle is acquired only to read the unit's name text at 10 + unit, and it is
            // released once the text is taken.
            Handle unitHandle = SpriteOps.acquire(-2146107364);
            handler.sprite = (ByteBuffer) SpriteOps.get(10 + unit, unitHandle.sprite);
            handler.turn = j;
            handler.unit = unit;
            // the score list of a unit ends with -1
            for (int k = 0; scores[k] != -1; k++) {
                handler.scores[handler.count++] = scores[k];
            }
            if (unitHandle != null) {
                SpriteOps.release(unitHandle);
            }

            // Each handler's actor (78 + unit) is attached to the root, placed at that unit's
            // position entry (72 + unit) and starts inactive.
            board.slotActors[j] = (Actor) SpriteOps.get(78 + unit, boardScene);

            short[] position = (short[]) SpriteOps.get(72 + unit, boardScene);

            Engine.attach(board.root, board.slotActors[j]);
            SpriteOps.setActive(false, board.slotActors[j]);
            SpriteOps.setPos(position[0], position[1], board.slotActors[j]);
        }

        // The pending actor is parked at 0,0; its measured bounds later give span and gapY.
        board.pending = (Actor) SpriteOps.get(170, boardScene);
        Engine.attach(board.root, board.pending);
        SpriteOps.setPos((short) 0, (short) 0, board.pending);

        for (int j = 0; j < 42; j++) {
            layout[j] = slotTable.values[j];

            // A -1 entry leaves the slot null; later loops and dispose skip null slots, and
            // slotCount counts only the present ones.
            if (slotTable.values[j] == -1) {
                board.slots[j] = null;
                continue;
            }

            board.slotCount++;

            board.slots[j] = new GameContext();
            board.slots[j].owner = board;

            short[] position = (short[]) SpriteOps.get(30 + j, boardScene);

            GameContext slot = board.slots[j];
            short x = position[0];
            short y = position[1];
            int slotIndex = j;
            // This temporary handle supplies the slot's name text at 16 + j and is released at the
            // end of the iteration.
            Handle slotHandle = SpriteOps.acquire(-2146107364);
            slot.name = (ByteBuffer) SpriteOps.get(16 + j, slotHandle.sprite);
            slot.index = j;
            slot.x = x;
            slot.y = y;

            Encoder slotEncoder = ((Actor) Engine.holder.actor).state.encoder;
            Scene slotScene = Engine.boardScene(slotEncoder);
            // owners holds the owning player for each slot, or -1 for none. An unowned slot uses
            // renderer 8, an owned one uses 2 plus that player's color; an owner whose colors
            // entry is 1 gets renderer 3.
            int widthIndex = slotEncoder.owners[slot.index];
            Actor layer = (Actor) SpriteOps.get(1, slotScene);
            Renderer renderer;
            if (widthIndex == -1) {
                renderer = (Renderer) SpriteOps.get(8, slotScene);
            } else {
                renderer = (Renderer) SpriteOps.get(2 + slotEncoder.colors[widthIndex], slotScene);
            }

            // The slot's marker actor is drawn with the owner renderer, moved to the slot position
            // and added to layer 1 of the board scene.
            slot.dest = new Actor(4);
            Engine.attach(renderer, slot.dest);
            Engine.moveTo(x, y, slot.dest);
            Engine.attach(layer, slot.dest);

            int paused = slotEncoder.armies[slotIndex];
            // A slot with zero armies keeps both its marker and its label inactive.
            if (paused == 0) {
                SpriteOps.setActive(false, slot.dest);
            }

            slot.player = new Actor(15);

            Handle labelHandle = SpriteOps.acquire(-2146500583);
            ObjectHolder holder = (ObjectHolder) SpriteOps.get(7, labelHandle.sprite);

            Actor dest = slot.dest;
            short[] rect = SpriteOps.rectOf(dest.left, dest.top, dest.width, dest.height);
            short[] bounds = new short[]{rect[0], rect[1], rect[2], rect[3]};

            // center the label vertically on the slot
            bounds[1] = (short) ((slot.dest.height - ((TileData) holder.resource).data[1]) / 2 + bounds[1]);
            bounds[3] = (short) ((TileData) holder.resource).data[1];

            SpriteOps.setRect(bounds[0], bounds[1], bounds[2], bounds[3], slot.player);

            Actor label = slot.player;
            {
                // The holder actor is marked dirty only when the mode really changes, which avoids
                // a needless refresh.
                if (label.mode != 1) {
                    label.mode = 1;
                    Engine.holder.actor.dirty = true;
                }
            }
            Engine.attach(layer, slot.player);
            SpriteOps.attach(holder, slot.player);

            Engine.initSlot(slot);

            if (paused == 0) {
                SpriteOps.setActive(false, slot.player);
            }

            // Both temporary handles are released once the name text and the label resource have
            // been taken.
            if (slotHandle != null) SpriteOps.release(slotHandle);
            if (labelHandle != null) SpriteOps.release(labelHandle);

            // The pending actor's extents are recomputed on each slot pass. Later, span becomes
            // endY - offsetBase, which is the pending width, and gapY becomes startY - startX,
            // which is the pending height.
            board.offsetBase = Engine.baseOf(board.pending);
            board.endY = (short) (board.offsetBase + board.pending.width);
            board.startX = SpriteOps.measure(board.pending);
            board.startY = (short) (board.startX + board.pending.height);
        }

        ByteBuffer countTable = (ByteBuffer) SpriteOps.get(12, boardScene);
        ByteBuffer flagTable = (ByteBuffer) SpriteOps.get(13, boardScene);
        int offset = 0;
        // The flag table holds the neighbour lists of all slots back to back, with countTable[j]
        // entries for slot j. The offset also advances past absent slots, so every slot reads its
        // own range; with counts 3, 0, 2 slot 0 reads entries 0 to 2 and slot 2 reads entries 3
        // and 4.
        for (int j = 0; j < 42; j++) {
            int amount = countTable.values[j];
            if (board.slots[j] == null) {
                offset += amount;
            } else {
                for (int k = offset; k < offset + amount; k++) {
                    GameContext slot = board.slots[j];
                    int flag = flagTable.values[k];
                    int[] flags = slot.neighbours;
                    int flagIndex = slot.neighbourCount++;
                    // A neighbour that names an absent slot is stored as -1, so the lists only
                    // ever refer to slots that exist.
                    flags[flagIndex] = (Engine.slotAt(flag, slot.owner) == null) ? -1 : flag;
                    // flagB goes to a fixed set of slot positions that depends on mode; with mode
                    // 2 these are 1, 4, 5, 13, 14, 19, 21, 24, 31, 35 and 37. It is set inside the
                    // neighbour loop, so a slot whose count is 0 never gets it.
                    if ((board.mode == 0 && (j == 5 || j == 37)) || ((board.mode == 1 && (j == 21 || j == 31 || j == 35)) || (board.mode == 2 && (j == 1 || j == 4 || j == 5 || j == 13 || j == 14 || j == 19 || j == 21 || j == 24 || j == 31 || j == 35 || j == 37)))) {
                        board.slots[j].flagB = true;
                    }
                }
                offset += amount;
            }
        }

        Actor pendingLayer = (Actor) SpriteOps.get(1, boardScene);

        for (int j = 0; j < 6; j++) {
            board.pendingActors[j] = (Actor) SpriteOps.get(16 + j, boardScene);
            Engine.attach(pendingLayer, board.pendingActors[j]);
            // -1 marks each pending actor as not yet showing a value.
            board.lastValues[j] = -1;
        }

        board.span = (short) (board.endY - board.offsetBase);
        board.gapY = (short) (board.startY - board.startX);

        // Example: a root 240 wide gives halfRoot 120 and halfHeight 60, a quarter of the root
        // width. With mode 2 and a span of 30, offsetBase2 becomes 150.
        short halfRoot = (short) (board.root.width / 2);
        board.halfHeight = (short) (halfRoot / 2);

        board.offsetBase2 = 0;
        if (board.mode == 2) {
            board.offsetBase2 = (short) (halfRoot + board.span);
        }

        byte boardKind = boardEncoder.levelKind;
        {
            // The board cursor starts at the centre of actor 9 of the player scene.
            Actor anchor = (Actor) SpriteOps.get(9, SpriteOps.sceneOf(boardEncoder));
            short centerY = (short) (anchor.top + anchor.height / 2);
            board.cursorX = (short) (anchor.left + anchor.width / 2);
            board.cursorY = centerY;
        }

        board.dirty = true;

        int focus = boardEncoder.focusIndex;
        // A negative focus means no slot is focused; in mode 2 slot 26 is focused first, and the
        // negative index is then passed on to select.
        if (focus < 0) {
            if (board.mode == 2) {
                Engine.focus(26, board);
            }
            SpriteOps.select(boardEncoder.focusIndex, false, false, board);
        } else {
            int primary = boardEncoder.primaryIndex;
            int alt = boardEncoder.altIndex;
            int chosen = boardEncoder.defaultIndex;

            if (primary != -1) {
                board.primary = board.slots[primary];
            }
            if (alt != -1) {
                board.secondary = board.slots[alt];
            }

            // Except for kind 36, which keeps defaultIndex, the slot to focus is the primary slot,
            // then the alternate one, then the current focus. Example: primary -1 and alt 7 focus
            // slot 7.
            if (boardKind != 36) {
                if (primary != -1) {
                    chosen = primary;
                } else if (alt != -1) {
                    chosen = alt;
                } else {
                    chosen = focus;
                }
            }

            // The alternate slot is marked selected when no primary slot exists or the active
            // record is flagged active. Kinds 36 and 34 take a separate path that selects on the
            // slot itself and then on the board.
            if (alt != -1 && (primary == -1 || boardEncoder.buffers[boardEncoder.activeIndex].active)) {
                if (boardKind != 36 && boardKind != 34) {
                    board.secondary.selected = true;
                    SpriteOps.focus(true, board.secondary);
                    if (primary != -1 && boardEncoder.buffers[boardEncoder.activeIndex].active) {
                        SpriteOps.select(board.secondary.index, true, false, board);
                    } else {
                        SpriteOps.select(board.secondary.index, true, true, board);
                    }
                } else {
                    board.secondary.selected = true;
                    GameContext secondary = board.secondary;
                    SpriteOps.select(secondary.index, true, secondary);
                    SpriteOps.select(board.secondary.index, false, true, board);
                }
            } else {
                SpriteOps.select(boardEncoder.focusIndex, false, false, board);
            }

            Engine.focus(chosen, board);
            SpriteOps.focus(true, board);
            Engine.finish(board);
        }

        board.redraw = true;

        {
            // The marker is parked at the cursor but stays hidden until something shows it.
            Actor marker = (Actor) SpriteOps.get(84, boardScene);
            Engine.moveTo(board.cursorX, board.cursorY, marker);
            SpriteOps.setActive(false, marker);
        }

        // Kinds 23 and 24 end with the board unfocused.
        if (boardKind == 23 || boardKind == 24) {
            SpriteOps.focus(false, board);
        }

        // Acquired last; onTick reads handle.sprite on every tick, so ticks need init to have
        // finished.
        this.handle = SpriteOps.acquire(-2146369510);
    }

    public final void link() {
        super.link();
    }

    /**
     * Creates the root sprite and links it to this screen through encoder.owner, then decides from
     * levelKind whether the player starts at once.
     */
    public final void createSprite() {
        this.sprite = new Actor(0);

        Encoder encoder = ((Actor) Engine.holder.actor).state.encoder;
        // Setting encoder.owner lets onTick and the banner code reach this playerState and context
        // through the encoder; dispose clears it again.
        encoder.owner = (Actor) this.sprite;
        ((Actor) this.sprite).playerState = this.playerState;
        ((Actor) this.sprite).context = this.context;

        Actor owner = (Actor) this.sprite;
        PlayerState state = owner.playerState;
        Engine.attachPlayer(Engine.owner(owner.context), state);

        Engine.prepare(((Actor) this.sprite).playerState);

        // The player gets one tick at creation when a slot is focused and Engine.countOf reports a
        // positive value for it.
        if (encoder.focusIndex > -1 && Engine.countOf(this.context.slots[((Actor) Engine.holder.actor).state.encoder.focusIndex]) > 0) {
            Engine.tickPlayer(this.playerState);
        }

        encoder.ready = false;

        // Each listed kind starts the player, and kind 24 also sets forced before starting. Kinds
        // 0, 1, 4, 6, 12, 21, 32, 36 and 42 to 45 leave the player unstarted.
        switch (encoder.levelKind) {
        case 2:
        case 3:
        case 5:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        case 22:
        case 23:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
        case 31:
        case 33:
        case 34:
        case 35:
        case 37:
        case 38:
        case 39:
        case 40:
        case 41:
        case 46:
        case 47:
        case 48:
        case 49:
        case 50:
        case 51:
        case 52:
        case 53:
        case 54: {
            Engine.start(this.playerState);
            return;
        }
        case 24: {
            this.playerState.forced = true;
            Engine.start(this.playerState);
            break;
        }
        default: {
            break;
        }
        }
    }

    /**
     * Runs once per frame with delta as the time since the last frame, in the same units as the
     * cooldowns and timers. The order is: board step and swing effect, player timers and the
     * per-kind driver, the banner and ticker state machine, automated board moves while the active
     * record is flagged active, and last the soft-key labels.
     */
    public final void onTick(int time, int delta) {
        boolean enabled = true;
        int queueBIndex = SpriteOps.indexOf(this.queueB);
        int queueAIndex = SpriteOps.indexOf(this.queueA);
        ByteBuffer labelB = null;
        ByteBuffer labelA = null;

        if (this.context != null) {
            Context board = this.context;
            Encoder encoder = ((Actor) Engine.holder.actor).state.encoder;
            SpriteOps.advance(delta, board);
            byte kind = encoder.levelKind;
            Scene scene = SpriteOps.sceneOf(encoder);
            // swing is read through encoder.owner, which createSprite pointed at this screen's
            // root sprite.
            int swing = encoder.owner.playerState.swing;
            switch (kind) {
            case 21: {
                // A positive swing of at most 3 shows value 2 and adds 3, a swing above 3 is
                // negated, and a negative swing restores the three actors and ends at 0. Example:
                // 1 becomes 4, then -4, then 0, so the effect lasts three ticks.
                if (swing != 0) {
                    Actor first = (Actor) SpriteOps.get(235, scene);
                    if (swing < 0) {
                        Actor second = (Actor) SpriteOps.get(236, scene);
                        Actor third = (Actor) SpriteOps.get(237, scene);
                        SpriteOps.setValue(0, first);
                        SpriteOps.setValue(0, second);
                        SpriteOps.setValue(0, third);
                        encoder.owner.playerState.swing = 0;
                        break;
                    }
                    if (swing > 3) {
                        encoder.owner.playerState.swing = -swing;
                        break;
                    }
                    SpriteOps.setValue(2, first);
                    encoder.owner.playerState.swing = swing + 3;
                }
                break;
            }
            case 23: {
                if (swing != 0) {
                    Actor third = (Actor) SpriteOps.get(237, scene);
                    if (swing < 0) {
                        Actor second = (Actor) SpriteOps.get(236, scene);
                        SpriteOps.setValue(0, (Actor) SpriteOps.get(235, scene));
                        SpriteOps.setValue(0, second);
                        SpriteOps.setValue(0, third);
                        encoder.owner.playerState.swing = 0;
                        break;
                    }
                    if (swing > 3) {
                        encoder.owner.playerState.swing = -swing;
                        break;
                    }
                    SpriteOps.setValue(2, third);
                    encoder.owner.playerState.swing = swing + 3;
                }
                break;
            }
            case 24: {
                // For kind 24 a positive swing is negated at once, so the effect lasts two ticks,
                // and it is paused while encoder.triggered is set.
                if (swing != 0 && !encoder.triggered) {
                    Actor second = (Actor) SpriteOps.get(236, scene);
                    if (swing < 0) {
                        Actor first = (Actor) SpriteOps.get(235, scene);
                        Actor third = (Actor) SpriteOps.get(237, scene);
                        SpriteOps.setValue(0, first);
                        SpriteOps.setValue(0, second);
                        SpriteOps.setValue(0, third);
                        encoder.owner.playerState.swing = 0;
                        break;
                    }
                    encoder.owner.playerState.swing = -swing;
                }
                break;
            }
            default: {
                break;
            }
            }
        }

        if (this.playerState != null) {
            PlayerState state = this.playerState;
            Encoder encoder = ((Actor) Engine.holder.actor).state.encoder;
            byte kind = encoder.levelKind;
            Record record = encoder.buffers[encoder.activeIndex];
            Scene scene = SpriteOps.sceneOf(encoder);

            if (state.panel > 0) {
                state.panel -= delta;
            }

            // For kind 4, cooldownA counts down; when it runs out, stateCode 4 starts the handler
            // report. The stateCode check stops a restart until that report ends, sets stateCode
            // back to 0 and resets cooldownA to 6000.
            if (kind == 4 && encoder.stateCode != 4) {
                if (state.cooldownA > 0) {
                    state.cooldownA -= delta;
                } else {
                    encoder.stateCode = 4;
                    Engine.setAction((byte) 2, state);
                }
            }

            // Same cycle for kind 12 with cooldownB and stateCode 16, reset to 5000 when the
            // message ends.
            if (kind == 12 && encoder.stateCode != 16) {
                if (state.cooldownB > 0) {
                    state.cooldownB -= delta;
                } else {
                    encoder.stateCode = 16;
                    Engine.setAction((byte) 5, state);
                }
            }

            // For kinds 21 and 36 with an inactive record, the first of the two cooldowns to run
            // out fires and resets both. Example: C runs out while D still holds 13000, so C goes
            // back to 7000 and D back to 20000.
            if ((kind == 21 || kind == 36) && encoder.stateCode != 6 && !record.active) {
                boolean expired = false;
                if (state.cooldownC > 0) {
                    state.cooldownC -= delta;
                } else {
                    expired = true;
                }
                if (state.cooldownD > 0) {
                    state.cooldownD -= delta;
                } else {
                    expired = true;
                }
                if (expired) {
                    state.cooldownC = 7000;
                    state.cooldownD = 20000;

                    if (kind == 36) {
                        encoder.stateCode = 7;
                        Engine.setAction((byte) 1, state);
                    } else {
                        encoder.stateCode = 6;
                        Engine.setAction((byte) 0, state);
                    }
                }
            }

            Actor[] markers = Engine.newArray(2);
            for (int i = 0; i < 2; i++) {
                markers[i] = (Actor) SpriteOps.get(215 + i, scene);
                // Marker i shows only when both dice values at i are set, the kind is not 25 or
                // 21, and for i = 1 only while state.triggered is clear.
                if (encoder.attackerDice[i] != -1 && encoder.defenderDice[i] != -1 && kind != 25 && kind != 21 && (i != 1 || !state.triggered)) {
                    SpriteOps.setActive(true, markers[i]);
                } else {
                    SpriteOps.setActive(false, markers[i]);
                }
            }

            int markerX = 0;
            int markerY = 0;
            Actor flash = (Actor) SpriteOps.get(220, scene);
            Actor flashTarget = (Actor) SpriteOps.get(221, scene);
            Actor[] goals = Engine.newArray(3);
            Actor[] goalShadows = Engine.newArray(3);
            for (int i = 0; i < 3; i++) {
                goals[i] = (Actor) SpriteOps.get(141 + i, scene);
                goalShadows[i] = (Actor) SpriteOps.get(131 + i, scene);
            }
            Actor[] results = Engine.newArray(2);
            Actor[] resultShadows = Engine.newArray(2);
            for (int i = 0; i < 2; i++) {
                results[i] = (Actor) SpriteOps.get(144 + i, scene);
                resultShadows[i] = (Actor) SpriteOps.get(134 + i, scene);
            }

            Actor area = (Actor) SpriteOps.get(222, scene);
            Actor spark = (Actor) SpriteOps.get(223, scene);

            // The spark is placed at least 20 past the area's absolute bounds, plus a random
            // offset. Example: bounds (-30, 50) give a base of 50 and 70 before the random part is
            // added.
            short[] size = Engine.toShorts(SpriteOps.boundsOf(Engine.frameOf(Engine.imageOf(area.imageIndex)), area));

            short sizeX = size[0];
            short absX = sizeX;
            if (sizeX < 0) {
                absX = (short) -sizeX;
            }
            short offsetX = (short) (absX + 20);
            short sizeY = size[1];
            short absY = sizeY;
            if (sizeY < 0) {
                absY = (short) -sizeY;
            }
            // random spark position inside the area
            short sparkX = (short) (offsetX + Engine.randomShort((short) 0, (short) 41));
            short sparkY = (short) ((short) (absY + 20) + Engine.randomShort((short) 0, (short) 40));

            Actor indicator = (Actor) SpriteOps.get(9, scene);
            int layer = 0;
            // The indicator uses layer 2 only in mode 1 while the record is inactive; any other
            // non-zero mode is reset to 0. setValue is called only on a change.
            if (state.mode == 1 && !record.active) {
                layer = 2;
            } else if (state.mode != 0) {
                state.mode = 0;
            }
            if (indicator.layer != layer) {
                SpriteOps.setValue(layer, indicator);
            }

            switch (kind) {
            case 0: {
                break;
            }

            case 1: {
                SpriteOps.setAction((byte) 0, encoder);
                break;
            }

            case 2:
            case 3:
            case 5:
            case 7:
            case 8:
            case 9:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 22:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 33:
            case 34:
            case 35:
            case 37:
            case 38:
            case 39:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52: {
                // For kinds 25 and 37 a positive swing flips sign and the next tick restores
                // actors 168 and 169, using grey 120,120,120 for kind-8 actors and 0 for kind-9
                // ones, so the effect lasts one tick.
                if (state.swing != 0 && (kind == 25 || kind == 37)) {
                    if (state.swing < 0) {
                        Actor first = (Actor) SpriteOps.get(168, scene);
                        Actor second = (Actor) SpriteOps.get(169, scene);
                        if (first instanceof Actor && SpriteOps.isKind(first.kind, (byte) 8)) {
                            SpriteOps.setValue(Engine.color(120, 120, 120), first);
                            SpriteOps.setValue(Engine.color(120, 120, 120), second);
                        } else if (first instanceof Actor && SpriteOps.isKind(first.kind, (byte) 9)) {
                            SpriteOps.setValue(0, first);
                            SpriteOps.setValue(0, second);
                        }
                        state.swing = 0;
                    } else {
                        state.swing *= -1;
                    }
                }
                // The second driver flag is set only while the record is inactive.
                if (!record.active) {
                    Engine.drive(false, true, false, false, state);
                    break;
                }
                Engine.drive(false, false, false, false, state);
                break;
            }

            case 10:
            case 30:
            case 40:
            case 41:
            case 53:
            case 54: {
                Engine.drive(false, true, false, false, state);
                // While timerA is at least 1650 and the flash is inactive, the flash target is
                // reset and the flash restarted; kinds 10 and 41 keep it hidden. Example: with
                // timerA 2000 and delta 100 the reset happens on the first four ticks, unless the
                // flash is already active.
                if (state.timerA > 0) {
                    if (state.timerA >= 1650 && !flash.active) {
                        flashTarget.active = false;
                        flashTarget.timer = 0;
                        Engine.place(0, 0, flashTarget);
                        SpriteOps.hide(flashTarget);
                        SpriteOps.setValue(0, flash);
                        if (kind != 10 && kind != 41) {
                            SpriteOps.setActive(true, flash);
                        }
                    }
                    state.timerA -= delta;
                    break;
                }
                // Once timerA has run out, kinds 10 and 41 hide the flash, and every kind
                // reactivates the flash target and sets the flash value to 16.
                if (kind == 10 || kind == 41) {
                    SpriteOps.setActive(false, flash);
                }
                flashTarget.timer = 0;
                flashTarget.active = true;
                SpriteOps.setValue(16, flash);
                break;
            }

            case 12: {
                SpriteOps.reset(false, state);
                Engine.drive(true, state);
                if (!record.active) {
                    Engine.setBusy(true, state);
                }
                break;
            }

            case 21: {
                Engine.drive(true, false, false, true, state);
                break;
            }

            case 23: {
                // The reset flag is true only while the panel is unlocked and the record inactive.
                if (!state.locked && !record.active) {
                    SpriteOps.reset(true, state);
                } else {
                    SpriteOps.reset(false, state);
                }
                Engine.drive(false, state);
                SpriteOps.setLocked(false);
                Engine.setBusy(true, state);

                // A triggered encoder starts a 700 hold for an inactive record and moves marker 0
                // to the centre of the primary slot. Example: left 40 and width 30 give x = 55.
                // state.triggered then tells the end of onTick to send key 20 to the board once
                // the hold is over.
                if (encoder.triggered) {
                    if (!encoder.buffers[encoder.activeIndex].active) {
                        state.holdTimer = 700;
                        GameContext slot = Engine.slotAt(encoder.primaryIndex, encoder.owner.context);
                        short left = slot.dest.left;
                        short centerX = (short) ((short) (slot.dest.width / 2) + left);
                        GameContext sameSlot = Engine.slotAt(encoder.primaryIndex, encoder.owner.context);
                        short top = sameSlot.dest.top;
                        short centerY = (short) ((short) (sameSlot.dest.height / 2) + top);
                        SpriteOps.setActive(true, markers[0]);
                        Engine.moveTo(centerX, centerY, markers[0]);
                        SpriteOps.setValue(0, markers[0]);
                        SpriteOps.setActive(false, markers[1]);
                        SpriteOps.setValue(0, markers[1]);
                    }
                    encoder.triggered = false;
                    state.triggered = true;
                }

                // Expiry is checked before the decrement, so the hold ends on the tick after
                // holdTimer reaches zero or below. Each pair then hides its result or goal actor
                // depending on which die is lower, and key 20 goes to the board while the record
                // is inactive and lastIndex is set.
                if (state.holdTimer <= 0) {
                    for (int i = 0; i < 2; i++) {
                        SpriteOps.setActive(false, markers[i]);
                    }

                    for (int i = 0; i < 2; i++) {
                        if (encoder.defenderDice[i] < encoder.attackerDice[i]) {
                            SpriteOps.setActive(false, results[i]);
                        } else {
                            SpriteOps.setActive(false, goals[i]);
                        }
                    }

                    state.holdTimer = 0;
                    if (!encoder.buffers[encoder.activeIndex].active && encoder.lastIndex != -1) {
                        Engine.send(20, encoder.owner.context);
                    }
                }

                if (state.holdTimer > 0) {
                    state.holdTimer -= delta;
                }

                if (markers[0].active && markers[1].active) {
                    Engine.drive(false, state);
                }
                break;
            }

            case 24: {
                // Kind 24 works as a two-phase timer: delay 0 means not started, a positive delay
                // counts the reveal and a delay at or below 0 after counting runs the scoring.
                if (state.rollTimer > 0) {
                    state.rollTimer -= delta;
                }

                if (state.delay > 0) {
                    state.delay -= delta;
                    // keep an exact zero from looking like "not started"
                    if (state.delay == 0) {
                        state.delay -= 10;
                    }
                }

                for (int i = 0; i < 2; i++) {
                    SpriteOps.setActive(false, markers[i]);
                }

                // The reveal hides the old goal and result actors and shows each set die as frame
                // die - 1; a -1 die keeps its actor hidden. Up to three values are shown from the
                // first dice array and two from defenderDice.
                if (state.rollTimer <= 0 && state.delay == 0) {
                    state.delay = 1000;
                    for (int i = 0; i < 3; i++) {
                        Actor goal = (Actor) SpriteOps.get(136 + i, scene);
                        goal.active = false;
                        goal.timer = 0;
                        Engine.place(0, 0, goal);
                        SpriteOps.hide(goal);
                        SpriteOps.setActive(false, goalShadows[i]);
                    }
                    for (int i = 0; i < 2; i++) {
                        Actor result = (Actor) SpriteOps.get(139 + i, scene);
                        result.active = false;
                        result.timer = 0;
                        Engine.place(0, 0, result);
                        SpriteOps.hide(result);
                        SpriteOps.setActive(false, resultShadows[i]);
                    }
                    for (int i = 0; i < 3; i++) {
                        int requirement = encoder.attackerDice[i];
                        if (requirement != -1) {
                            SpriteOps.setValue(requirement - 1, goals[i]);
                            SpriteOps.setActive(true, goals[i]);
                        } else {
                            SpriteOps.setActive(false, goals[i]);
                        }
                    }
                    for (int i = 0; i < 2; i++) {
                        int progress = encoder.defenderDice[i];
                        if (progress != -1) {
                            SpriteOps.setValue(progress - 1, results[i]);
                            SpriteOps.setActive(true, results[i]);
                        } else {
                            SpriteOps.setActive(false, results[i]);
                        }
                    }
                }

                if (state.rollTimer <= 0 && state.delay <= 0) {
                    state.delay = 0;
                    state.holdTimer = 700;

                    int met = 0;
                    int missed = 0;

                    // Each pair counts as missed when progress is below requirement, but only if
                    // progress is set, and as met otherwise, but only if requirement is set.
                    // Example: progress 3 against 4 is missed and 5 against 2 is met, which gives
                    // stateCode 9.
                    for (int i = 0; i < 2; i++) {
                        int progress = encoder.defenderDice[i];
                        int requirement = encoder.attackerDice[i];

                        if (progress < requirement) {
                            if (i == 0) {
                                markerX = 194;
                                markerY = 144;
                            } else if (i == 1) {
                                markerX = 214;
                                markerY = 186;
                            }
                            Engine.moveTo((short) markerX, (short) markerY, markers[i]);

                            if (progress != -1) {
                                missed++;
                            }
                        } else {
                            if (i == 0) {
                                markerX = 160;
                                markerY = 170;
                            } else if (i == 1) {
                                markerX = 186;
                                markerY = 204;
                            }
                            Engine.moveTo((short) markerX, (short) markerY, markers[i]);

                            if (requirement != -1) {
                                met++;
                            }
                        }

                        SpriteOps.setActive(true, markers[i]);
                        SpriteOps.setValue(0, markers[i]);
                    }

                    // The codes name the outcome: 9 is one met and one missed, 10 both met, 11
                    // both missed, 12 a single met pair, 13 a single missed pair. The banner code
                    // below shows the matching message, and the codes are set only for an inactive
                    // record.
                    if (!encoder.buffers[encoder.activeIndex].active) {
                        if (met == 1 && missed == 1) {
                            Engine.setAction((byte) 0, encoder.owner.playerState);
                            encoder.stateCode = 9;
                        } else if (met == 2) {
                            Engine.setAction((byte) 0, encoder.owner.playerState);
                            encoder.stateCode = 10;
                        } else if (missed == 2) {
                            Engine.setAction((byte) 0, encoder.owner.playerState);
                            encoder.stateCode = 11;
                        } else if (met == 1) {
                            Engine.setAction((byte) 0, encoder.owner.playerState);
                            encoder.stateCode = 12;
                        } else if (missed == 1) {
                            Engine.setAction((byte) 0, encoder.owner.playerState);
                            encoder.stateCode = 13;
                        }
                    }

                    // One of three sounds is chosen at random for the result.
                    short roll = Engine.randomShort((short) 0, (short) 2);
                    if (roll == 0) {
                        SpriteOps.play(6, false, ((Actor) Engine.holder.actor).state.game);
                    } else if (roll == 1) {
                        SpriteOps.play(7, false, ((Actor) Engine.holder.actor).state.game);
                    } else {
                        SpriteOps.play(8, false, ((Actor) Engine.holder.actor).state.game);
                    }

                    SpriteOps.setAction((byte) 42, encoder);
                }
                break;
            }

            case 31: {
                Engine.drive(false, true, false, false, state);
                // While animating, the spark shows during each 700 hold; on expiry it is moved to
                // a new random spot and the stage advances. At stage 2 the expiry hides the spark
                // instead of moving it.
                if (state.animating) {
                    if (state.holdTimer > 0) {
                        state.holdTimer -= delta;
                        SpriteOps.setActive(true, spark);
                    }
                    if (state.holdTimer <= 0 && state.stage == 2) {
                        SpriteOps.setActive(false, spark);
                        SpriteOps.setValue(0, spark);
                        state.stage++;
                        break;
                    }
                    if (state.holdTimer <= 0) {
                        state.stage++;
                        state.holdTimer = 700;
                        SpriteOps.setValue(0, spark);
                        Engine.moveTo(sparkX, sparkY, spark);
                    }
                }
                break;
            }

            case 44:
            case 45: {
                SpriteOps.reset(false, state);
                Engine.setBusy(true, state);
                break;
            }

            default: {
                // Any other kind is reset and driven only while no swing effect is running.
                if (state.swing == 0) {
                    SpriteOps.reset(false, state);
                    Engine.drive(true, state);
                }
                break;
            }
            }

            // For kind 12 with an inactive record any hold is dropped at once, so key presses are
            // never blocked by it.
            if (!record.active && kind == 12 && state.holdTimer > 0) {
                state.holdTimer = 0;
            }

            Encoder current = ((Actor) Engine.holder.actor).state.encoder;
            // The banner and ticker state machine is skipped while the encoder is frozen. Each
            // stateCode branch shows its message for as long as chainTimer lasts, then sets
            // stateCode to 0, and most branches attach the player again.
            if (!current.frozen) {
                byte currentKind = current.levelKind;
                Scene currentScene = SpriteOps.sceneOf(current);
                Actor banner = (Actor) SpriteOps.get(196, currentScene);
                Actor ticker = (Actor) SpriteOps.get(195, currentScene);
                byte code = current.stateCode;
                if (code == 1) {
                    ByteBuffer message = null;
                    // Kind 44 builds its message from the active player's name: entry 5 + index
                    // from the name handle when variant is 2, entry 99 otherwise, or the color
                    // name at 17 + color for an active record. The prefix is added only for an
                    // active record, and the suffix always.
                    if (currentKind == 4) {
                        message = (ByteBuffer) SpriteOps.get(25, currentScene);
                    } else if (currentKind == 6) {
                        message = (ByteBuffer) SpriteOps.get(28, currentScene);
                    } else if (currentKind == 12) {
                        message = (ByteBuffer) SpriteOps.get(39, currentScene);
                    } else if (currentKind == 21) {
                        message = (ByteBuffer) SpriteOps.get(44, currentScene);
                    } else if (currentKind == 36) {
                        message = (ByteBuffer) SpriteOps.get(63, currentScene);
                    } else if (currentKind == 44) {
                        byte activeIndex = current.activeIndex;
                        Record activeRecord = current.buffers[activeIndex];
                        ByteBuffer name;
                        if (!activeRecord.active) {
                            if (current.variant == 2) {
                                Handle nameHandle = SpriteOps.acquire(-2146369510);
                                name = (ByteBuffer) SpriteOps.get(5 + activeIndex, nameHandle.sprite);
                                SpriteOps.release(nameHandle);
                            } else {
                                name = (ByteBuffer) SpriteOps.get(99, currentScene);
                            }
                        } else {
                            name = (ByteBuffer) SpriteOps.get(17 + current.colors[activeIndex], currentScene);
                        }
                        ByteBuffer prefix = (ByteBuffer) SpriteOps.get(103, currentScene);
                        ByteBuffer suffix = (ByteBuffer) SpriteOps.get(109, currentScene);
                        ByteBuffer combined = new ByteBuffer(name, 2);
                        message = combined;
                        if (activeRecord.active) {
                            Engine.append(prefix, combined);
                        }
                        Engine.append(suffix, combined);
                    }
                    if (message != null) {
                        Engine.attach(message, banner);
                        SpriteOps.setActive(true, banner);
                    }
                    // Blinking: chainTimer bounds the whole display and stepTimer spaces the
                    // toggles 100 apart while chainCount toggles remain. Example: chainCount 4
                    // gives four toggles, after which the banner stays visible.
                    if (state.chainTimer > 0) {
                        state.chainTimer -= delta;
                        // blink the banner until the blink count runs out
                        if (state.stepTimer > 0) {
                            state.stepTimer -= delta;
                        } else if (state.chainCount > 0) {
                            if (banner.active) {
                                SpriteOps.setActive(false, banner);
                            } else {
                                SpriteOps.setActive(true, banner);
                            }
                            state.stepTimer = 100;
                            state.chainCount--;
                        } else {
                            SpriteOps.setActive(true, banner);
                        }
                    } else {
                        state.chainTimer = 0;
                        state.chainCount = 0;
                        current.stateCode = 0;
                        SpriteOps.setActive(false, ticker);
                        SpriteOps.setActive(true, banner);
                        // Kind 44 ends without attaching the player again.
                        if (currentKind != 44) {
                            Actor owner = current.owner;
                            PlayerState ownerState = owner.playerState;
                            Engine.attachPlayer(Engine.owner(owner.context), ownerState);
                        }
                    }
                } else if (code == 2) {
                    SpriteOps.setActive(true, banner);
                    if (state.chainTimer > 0) {
                        state.chainTimer -= delta;
                        int actionIndex = current.reportPlayer;
                        Record actionRecord = current.buffers[actionIndex];
                        byte subKind = current.subKind;
                        // Message is name + verb + the name of the reported slot. With subKind 0,
                        // verb 100 is used for an inactive record whose variant is not 2, and 101
                        // otherwise; any other subKind uses 102.
                        ByteBuffer target = current.owner.context.slots[current.reportTerritory].name;
                        int color = current.colors[actionIndex];
                        ByteBuffer name;
                        if (!actionRecord.active) {
                            if (current.variant == 2) {
                                Handle nameHandle = SpriteOps.acquire(-2146369510);
                                name = (ByteBuffer) SpriteOps.get(5 + actionIndex, nameHandle.sprite);
                                SpriteOps.release(nameHandle);
                            } else {
                                name = (ByteBuffer) SpriteOps.get(99, currentScene);
                            }
                        } else {
                            name = (ByteBuffer) SpriteOps.get(17 + color, currentScene);
                        }
                        ByteBuffer verb;
                        if (subKind == 0) {
                            if (!actionRecord.active && current.variant != 2) {
                                verb = (ByteBuffer) SpriteOps.get(100, currentScene);
                            } else {
                                verb = (ByteBuffer) SpriteOps.get(101, currentScene);
                            }
                        } else {
                            verb = (ByteBuffer) SpriteOps.get(102, currentScene);
                        }
                        // The text is built once and kept in pendingSprite, so later ticks only
                        // scroll it. limit is the negative text width, which lets the text leave
                        // fully on the left.
                        if (state.pendingSprite == null) {
                            state.pendingSprite = new ByteBuffer(name, 2);
                            Engine.append(verb, state.pendingSprite);
                            Engine.append(target, state.pendingSprite);
                            state.limit = (short) -SpriteOps.widthOf(state.pendingSprite, ticker.font);
                            Engine.attach(state.pendingSprite, ticker);
                            SpriteOps.setActive(true, ticker);
                            state.slideX = 352;
                            SpriteOps.setPos(state.slideX, (short) 0, ticker);
                        }
                        // scroll the ticker to the left until the text has passed
                        if (state.slideX > state.limit) {
                            if (current.buffers[current.activeIndex].active) {
                                state.slideX -= 6;
                            } else {
                                state.slideX -= 6;
                            }
                            SpriteOps.setPos(state.slideX, (short) 0, ticker);
                        } else {
                            state.chainTimer = 0;
                        }
                        SpriteOps.setActive(false, banner);
                    } else {
                        state.pendingSprite = null;
                        state.chainTimer = 0;
                        current.stateCode = 0;
                        SpriteOps.setActive(false, ticker);
                        SpriteOps.setActive(true, banner);
                        Actor owner = current.owner;
                        PlayerState ownerState = owner.playerState;
                        Engine.attachPlayer(Engine.owner(owner.context), ownerState);
                    }
                } else if (code == 3) {
                    SpriteOps.setActive(true, banner);
                    int[] paths = current.paths;
                    byte activeIndex = current.activeIndex;
                    int path = paths[activeIndex];
                    int color = current.colors[activeIndex];
                    ByteBuffer name = null;
                    ByteBuffer prefix = (ByteBuffer) SpriteOps.get(103, currentScene);
                    ByteBuffer widthName = (ByteBuffer) SpriteOps.get(17 + color, currentScene);
                    // A negative path uses the player's own name; a path of 0 or more with variant
                    // not 2 shows only the color name. For variant 2 the prefix and entry 98
                    // follow the name, and the color name comes last.
                    if (path < 0) {
                        if (current.variant == 2) {
                            Handle nameHandle = SpriteOps.acquire(-2146369510);
                            Scene nameScene = nameHandle.sprite;
                            name = (ByteBuffer) SpriteOps.get(5 + current.activeIndex, nameScene);
                            SpriteOps.release(nameHandle);
                        } else {
                            name = (ByteBuffer) SpriteOps.get(121, currentScene);
                        }
                    }
                    if (state.pendingSprite == null) {
                        if (path >= 0 && current.variant != 2) {
                            state.pendingSprite = new ByteBuffer(widthName, 2);
                        } else {
                            state.pendingSprite = new ByteBuffer(name, 2);
                            if (current.variant == 2) {
                                Engine.append(prefix, state.pendingSprite);
                                Engine.append((ByteBuffer) SpriteOps.get(98, currentScene), state.pendingSprite);
                            }
                            Engine.append(widthName, state.pendingSprite);
                        }
                        Engine.attach(state.pendingSprite, banner);
                        SpriteOps.setActive(true, banner);
                    }
                    if (state.chainTimer > 0) {
                        state.chainTimer -= delta;
                        if (state.stepTimer > 0) {
                            state.stepTimer -= delta;
                        } else if (state.chainCount > 0) {
                            if (banner.active) {
                                SpriteOps.setActive(false, banner);
                            } else {
                                SpriteOps.setActive(true, banner);
                            }
                            state.stepTimer = 100;
                            state.chainCount--;
                        } else {
                            SpriteOps.setActive(true, banner);
                        }
                    } else {
                        state.pendingSprite = null;
                        state.chainTimer = 0;
                        state.chainCount = 0;
                        current.stateCode = 0;
                        SpriteOps.setActive(false, ticker);
                        SpriteOps.setActive(true, banner);
                        // Once the banner ends, a path of 0 or more shows text 108; otherwise
                        // stateCode 1 is set, so the code 1 banner follows.
                        if (path >= 0) {
                            Engine.attach((ByteBuffer) SpriteOps.get(108, currentScene), banner);
                        } else {
                            Engine.setAction((byte) 0, state);
                            current.stateCode = 1;
                        }
                    }
                } else if (code == 4) {
                    SpriteOps.setActive(true, banner);
                    if (state.chainTimer > 0) {
                        state.chainTimer -= delta;
                        Context ownerBoard = current.owner.context;
                        int handlerCount = ownerBoard.count;

                        int incomplete = 0;
                        int[] incompleteIndexes = new int[6];
                        // A handler counts as incomplete when any slot in its score list has no
                        // owner. The list of incomplete handlers is rebuilt on each tick, but the
                        // message uses it only when it is first built.
                        for (int i = 0; i < handlerCount; i++) {
                            BattleState handler = ownerBoard.handlers[i];
                            Encoder check = ((Actor) Engine.holder.actor).state.encoder;
                            boolean complete = true;
                            for (int k = 0; k < handler.count; k++) {
                                if (check.owners[handler.scores[k]] == -1) {
                                    complete = false;
                                    break;
                                }
                            }
                            if (!complete) {
                                incompleteIndexes[incomplete] = i;
                                incomplete++;
                            }
                        }

                        ByteBuffer head = (ByteBuffer) SpriteOps.get(104, currentScene);
                        // The plural body 106 is chosen only for more than one handler. Example:
                        // handlers 0 and 3 incomplete give head, 2, body 106, name 0, separator,
                        // name 3, with no separator after the last name.
                        ByteBuffer body = (incomplete > 1) ? (ByteBuffer) SpriteOps.get(106, currentScene) : (ByteBuffer) SpriteOps.get(105, currentScene);
                        ByteBuffer separator = (ByteBuffer) SpriteOps.get(107, currentScene);
                        if (state.pendingSprite == null) {
                            state.pendingSprite = new ByteBuffer(head, 2);
                            Engine.append(new ByteBuffer(incomplete, 2), state.pendingSprite);
                            Engine.append(body, state.pendingSprite);
                            for (int i = 0; i < incomplete; i++) {
                                Engine.append(ownerBoard.handlers[incompleteIndexes[i]].sprite, state.pendingSprite);
                                if (i != incomplete - 1) {
                                    Engine.append(separator, state.pendingSprite);
                                }
                            }
                            state.limit = (short) -SpriteOps.widthOf(state.pendingSprite, ticker.font);
                            Engine.attach(state.pendingSprite, ticker);
                            SpriteOps.setActive(true, ticker);
                            state.slideX = 352;
                            SpriteOps.setPos(state.slideX, (short) 0, ticker);
                        }
                        if (state.slideX > state.limit) {
                            if (current.buffers[current.activeIndex].active) {
                                state.slideX -= 6;
                            } else {
                                state.slideX -= 6;
                            }
                            SpriteOps.setPos(state.slideX, (short) 0, ticker);
                        } else {
                            state.chainTimer = 0;
                        }
                        SpriteOps.setActive(false, banner);
                    } else {
                        // cooldownA is reset to 6000 here, which restarts the kind 4 countdown
                        // above.
                        state.cooldownA = 6000;
                        state.pendingSprite = null;
                        state.chainTimer = 0;
                        current.stateCode = 0;
                        SpriteOps.setActive(false, ticker);
                        SpriteOps.setActive(true, banner);
                        Actor owner = current.owner;
                        PlayerState ownerState = owner.playerState;
                        Engine.attachPlayer(Engine.owner(owner.context), ownerState);
                    }
                } else if (code == 16) {
                    SpriteOps.setActive(true, banner);
                    if (state.chainTimer > 0) {
                        state.chainTimer -= delta;
                        if (state.pendingSprite == null) {
                            state.pendingSprite = (ByteBuffer) SpriteOps.get(122, currentScene);
                            state.limit = (short) -SpriteOps.widthOf(state.pendingSprite, ticker.font);
                            Engine.attach(state.pendingSprite, ticker);
                            SpriteOps.setActive(true, ticker);
                            state.slideX = 352;
                            SpriteOps.setPos(state.slideX, (short) 0, ticker);
                        }
                        if (state.slideX > state.limit) {
                            if (current.buffers[current.activeIndex].active) {
                                state.slideX -= 6;
                            } else {
                                state.slideX -= 6;
                            }
                            SpriteOps.setPos(state.slideX, (short) 0, ticker);
                        } else {
                            state.chainTimer = 0;
                        }
                        SpriteOps.setActive(false, banner);
                    } else {
                        state.cooldownB = 5000;
                        state.pendingSprite = null;
                        state.chainTimer = 0;
                        current.stateCode = 0;
                        SpriteOps.setActive(false, ticker);
                        SpriteOps.setActive(true, banner);
                        Actor owner = current.owner;
                        PlayerState ownerState = owner.playerState;
                        Engine.attachPlayer(Engine.owner(owner.context), ownerState);
                    }
                } else if (code == 6) {
                    ByteBuffer message;
                    // Kind 21 shows text 123 and every other kind text 124, both as blinking
                    // banners.
                    if (currentKind == 21) {
                        message = (ByteBuffer) SpriteOps.get(123, currentScene);
                    } else {
                        message = (ByteBuffer) SpriteOps.get(124, currentScene);
                    }
                    if (message != null) {
                        Engine.attach(message, banner);
                        SpriteOps.setActive(true, banner);
                    }
                    if (state.chainTimer > 0) {
                        state.chainTimer -= delta;
                        if (state.stepTimer > 0) {
                            state.stepTimer -= delta;
                        } else if (state.chainCount > 0) {
                            if (banner.active) {
                                SpriteOps.setActive(false, banner);
                            } else {
                                SpriteOps.setActive(true, banner);
                            }
                            state.stepTimer = 100;
                            state.chainCount--;
                        } else {
                            SpriteOps.setActive(true, banner);
                        }
                    } else {
                        state.chainTimer = 0;
                        state.chainCount = 0;
                        current.stateCode = 0;
                        SpriteOps.setActive(false, ticker);
                        SpriteOps.setActive(true, banner);
                        Actor owner = current.owner;
                        PlayerState ownerState = owner.playerState;
                        Engine.attachPlayer(Engine.owner(owner.context), ownerState);
                    }
                } else if (code == 7) {
                    SpriteOps.setActive(true, banner);
                    if (state.chainTimer > 0) {
                        state.chainTimer -= delta;
                        if (state.pendingSprite == null) {
                            state.pendingSprite = (ByteBuffer) SpriteOps.get(124, currentScene);
                            state.limit = (short) -SpriteOps.widthOf(state.pendingSprite, ticker.font);
                            Engine.attach(state.pendingSprite, ticker);
                            SpriteOps.setActive(true, ticker);
                            state.slideX = 352;
                            SpriteOps.setPos(state.slideX, (short) 0, ticker);
                        }
                        if (state.slideX > state.limit) {
                            if (current.buffers[current.activeIndex].active) {
                                state.slideX -= 6;
                            } else {
                                state.slideX -= 6;
                            }
                            SpriteOps.setPos(state.slideX, (short) 0, ticker);
                        } else {
                            state.chainTimer = 0;
                        }
                        SpriteOps.setActive(false, banner);
                    } else {
                        state.pendingSprite = null;
                        state.chainTimer = 0;
                        state.chainCount = 0;
                        current.stateCode = 0;
                        SpriteOps.setActive(false, ticker);
                        SpriteOps.setActive(true, banner);
                        Actor owner = current.owner;
                        PlayerState ownerState = owner.playerState;
                        Engine.attachPlayer(Engine.owner(owner.context), ownerState);
                    }
                } else if (code == 9 || code == 10 || code == 11 || code == 12 || code == 13) {
                    ByteBuffer message = null;
                    if (code == 9) {
                        message = (ByteBuffer) SpriteOps.get(110, currentScene);
                    } else if (code == 10) {
                        message = (ByteBuffer) SpriteOps.get(111, currentScene);
                    } else if (code == 11) {
                        // The color name comes from the owner of the primary slot, or of
                        // defaultIndex when there is no primary slot.
                        int slotIndex = current.primaryIndex;
                        if (slotIndex == -1) {
                            slotIndex = current.defaultIndex;
                        }
                        ByteBuffer combined = new ByteBuffer((ByteBuffer) SpriteOps.get(17 + current.colors[current.owners[slotIndex]], currentScene), 2);
                        message = combined;
                        Engine.append((ByteBuffer) SpriteOps.get(112, currentScene), combined);
                    } else if (code == 12) {
                        message = (ByteBuffer) SpriteOps.get(113, currentScene);
                    } else if (code == 13) {
                        int slotIndex = current.primaryIndex;
                        if (slotIndex == -1) {
                            slotIndex = current.defaultIndex;
                        }
                        ByteBuffer combined = new ByteBuffer((ByteBuffer) SpriteOps.get(17 + current.colors[current.owners[slotIndex]], currentScene), 2);
                        message = combined;
                        Engine.append((ByteBuffer) SpriteOps.get(114, currentScene), combined);
                    }
                    if (message != null) {
                        Engine.attach(message, banner);
                        SpriteOps.setActive(true, banner);
                    }
                    if (state.chainTimer > 0) {
                        state.chainTimer -= delta;
                        if (state.stepTimer > 0) {
                            state.stepTimer -= delta;
                        } else if (state.chainCount > 0) {
                            if (banner.active) {
                                SpriteOps.setActive(false, banner);
                            } else {
                                SpriteOps.setActive(true, banner);
                            }
                            state.stepTimer = 100;
                            state.chainCount--;
                        } else {
                            SpriteOps.setActive(true, banner);
                        }
                    } else {
                        state.chainTimer = 0;
                        state.chainCount = 0;
                        current.stateCode = 0;
                        SpriteOps.setActive(false, ticker);
                        SpriteOps.setActive(true, banner);
                        Actor owner = current.owner;
                        PlayerState ownerState = owner.playerState;
                        Engine.attachPlayer(Engine.owner(owner.context), ownerState);
                    }
                } else if (code == 14) {
                    SpriteOps.setActive(true, banner);
                    if (state.chainTimer > 0) {
                        state.chainTimer -= delta;
                        ByteBuffer head = (ByteBuffer) SpriteOps.get(115, currentScene);
                        // The slot named is the one at deck[selectIndex].
                        ByteBuffer target = Engine.slotAt(current.deck[state.selectIndex], current.owner.context).name;
                        if (state.pendingSprite == null) {
                            state.pendingSprite = new ByteBuffer(head, 2);
                            Engine.append(target, state.pendingSprite);
                            state.limit = (short) -SpriteOps.widthOf(state.pendingSprite, ticker.font);
                            Engine.attach(state.pendingSprite, ticker);
                            SpriteOps.setActive(true, ticker);
                            state.slideX = 352;
                            SpriteOps.setPos(state.slideX, (short) 0, ticker);
                        }
                        if (state.slideX > state.limit) {
                            if (current.buffers[current.activeIndex].active) {
                                state.slideX -= 6;
                            } else {
                                state.slideX -= 6;
                            }
                            SpriteOps.setPos(state.slideX, (short) 0, ticker);
                        } else {
                            state.chainTimer = 0;
                        }
                        SpriteOps.setActive(false, banner);
                    } else {
                        state.cooldownA = 6000;
                        state.pendingSprite = null;
                        state.chainTimer = 0;
                        SpriteOps.setActive(false, ticker);
                        SpriteOps.setActive(true, banner);
                        Actor owner = current.owner;
                        PlayerState ownerState = owner.playerState;
                        Engine.attachPlayer(Engine.owner(owner.context), ownerState);
                        // With variant not 2 the report chains into stateCode 15 and action 4;
                        // variant 2 ends with stateCode 0 and attaches the player again.
                        if (current.variant != 2) {
                            current.stateCode = 15;
                            Engine.setAction((byte) 4, state);
                        } else {
                            current.stateCode = 0;
                            Actor sameOwner = current.owner;
                            PlayerState sameOwnerState = sameOwner.playerState;
                            Engine.attachPlayer(Engine.owner(sameOwner.context), sameOwnerState);
                        }
                    }
                } else if (code == 15) {
                    SpriteOps.setActive(true, banner);
                    if (state.chainTimer > 0) {
                        state.chainTimer -= delta;
                        ByteBuffer head = (ByteBuffer) SpriteOps.get(116, currentScene);
                        ByteBuffer tail = (ByteBuffer) SpriteOps.get(117, currentScene);
                        int amount = current.tradeValue;
                        if (state.pendingSprite == null) {
                            state.pendingSprite = new ByteBuffer(head, 2);
                            Engine.append(new ByteBuffer(amount, 2), state.pendingSprite);
                            Engine.append(tail, state.pendingSprite);
                            state.limit = (short) -SpriteOps.widthOf(state.pendingSprite, ticker.font);
                            Engine.attach(state.pendingSprite, ticker);
                            SpriteOps.setActive(true, ticker);
                            state.slideX = 352;
                            SpriteOps.setPos(state.slideX, (short) 0, ticker);
                        }
                        if (state.slideX > state.limit) {
                            if (current.buffers[current.activeIndex].active) {
                                state.slideX -= 6;
                            } else {
                                state.slideX -= 6;
                            }
                            SpriteOps.setPos(state.slideX, (short) 0, ticker);
                        } else {
                            state.chainTimer = 0;
                        }
                        SpriteOps.setActive(false, banner);
                    } else {
                        state.cooldownA = 6000;
                        state.pendingSprite = null;
                        state.chainTimer = 0;
                        current.stateCode = 0;
                        SpriteOps.setActive(false, ticker);
                        SpriteOps.setActive(true, banner);
                        Actor owner = current.owner;
                        PlayerState ownerState = owner.playerState;
                        Engine.attachPlayer(Engine.owner(owner.context), ownerState);
                    }
                }
            }
        }

        Encoder encoder = ((Actor) Engine.holder.actor).state.encoder;
        byte kind = encoder.levelKind;
        Context board = this.context;
        // Automated board moves run only while the active player's record is flagged active.
        // countItems fills encoder.selection and returns a positive value when it finds something
        // to do.
        if (board != null && encoder.buffers[encoder.activeIndex].active) {
            if (encoder.levelKind == 4) {
                if (SpriteOps.countItems(board, 0, encoder.activeIndex, 1, encoder.selection) > 0) {
                    Engine.pick(encoder.selection.target, board);
                }
            } else if (encoder.levelKind == 6) {
                if (SpriteOps.countItems(board, 1, encoder.activeIndex, 1, encoder.selection) > 0) {
                    Engine.pick(encoder.selection.target, board);
                }
            } else if (encoder.levelKind == 12) {
                if (encoder.counts[encoder.activeIndex] <= 0) {
                    SpriteOps.setAction((byte) 42, encoder);
                } else if (SpriteOps.countItems(board, 1, encoder.activeIndex, encoder.counts[encoder.activeIndex], encoder.selection) > 0) {
                    // The selection is drained one slot per round: the first slot with a positive
                    // hold becomes the target and its items are added one at a time. Example:
                    // holds[3] = 2 and holds[9] = 1 add two items to slot 3, then one to slot 9,
                    // then stop once total reaches 0.
                    while (true) {
                        Tables selection = encoder.selection;
                        boolean found;
                        // take the next held slot out of the selection
                        if (selection.total != 0) {
                            selection.picked = 0;
                            for (int slot = 0; slot < 42; slot++) {
                                if (selection.holds[slot] <= 0) continue;
                                selection.target = slot;
                                selection.picked = selection.holds[slot];
                                selection.holds[slot] = 0;
                                selection.total -= selection.picked;
                                break;
                            }
                            // found is false also when total is non-zero but no hold is positive,
                            // which ends the loop.
                            found = selection.picked > 0;
                        } else {
                            found = false;
                        }
                        if (!found) break;
                        int target = encoder.selection.target;
                        int amount = encoder.selection.picked;
                        while (amount-- > 0) {
                            SpriteOps.addItem(target, board);
                        }
                    }
                }
            } else if (encoder.levelKind == 21) {
                // Kind 21 plays a move over several ticks through encoder.stage: 0 find a move and
                // focus its source, 1 wait for the cursor, 2 pick the source, 3 pause, 4 move to
                // the target, 5 pause and pick it, 6 decide what comes next. A source of -1 sends
                // the sequence back to stage 0.
                int source = encoder.selection.source;
                if (source == -1) {
                    encoder.stage = 0;
                }
                int target = encoder.selection.target;
                short cursorX = board.cursorX;
                short cursorY = board.cursorY;
                // A frozen encoder skips the cursor animation and adds both items directly.
                if (encoder.frozen && encoder.stage == 0) {
                    if (SpriteOps.countItems(board, 2, encoder.activeIndex, 0, encoder.selection) > 0) {
                        int from = encoder.selection.source;
                        int to = encoder.selection.target;
                        SpriteOps.addItem(from, board);
                        SpriteOps.addItem(to, board);
                    } else {
                        // When no move is found, the sequence resets, action 52 is set, the board
                        // is hidden and the encoder stops running.
                        encoder.stage = 0;
                        SpriteOps.setAction((byte) 52, encoder);
                        Encoder latest = ((Actor) Engine.holder.actor).state.encoder;
                        board.visible = false;
                        Engine.setRunning(false, latest);
                    }
                } else if (encoder.stage == 0) {
                    if (SpriteOps.countItems(board, 2, encoder.activeIndex, 0, encoder.selection) > 0) {
                        Engine.focus(encoder.selection.source, board);
                        Actor owner = encoder.owner;
                        PlayerState ownerState = owner.playerState;
                        Engine.attachPlayer(Engine.owner(owner.context), ownerState);
                        board.dirty = true;
                        board.redraw = true;
                        encoder.stage++;
                    } else {
                        encoder.stage = 0;
                        SpriteOps.setAction((byte) 52, encoder);
                        Encoder latest = ((Actor) Engine.holder.actor).state.encoder;
                        board.visible = false;
                        Engine.setRunning(false, latest);
                    }
                } else if (encoder.stage == 1) {
                    if (encoder.focusIndex != source) {
                        Engine.focus(source, board);
                    }
                    Actor owner = encoder.owner;
                    PlayerState ownerState = owner.playerState;
                    Engine.attachPlayer(Engine.owner(owner.context), ownerState);
                    board.dirty = true;
                    board.redraw = true;
                    // The stage advances only once the cursor stands exactly on the slot's
                    // coordinates; until then focus and redraw are requested on every tick.
                    if (cursorX == Engine.slotAt(source, board).x && cursorY == Engine.slotAt(source, board).y) {
                        board.dirty = false;
                        board.redraw = false;
                        encoder.stage++;
                    }
                } else if (encoder.stage == 2) {
                    Engine.pick(source, board);
                    encoder.stage++;
                } else if (encoder.stage == 3) {
                    // The pause lasts repeatLimit + 1 ticks. Example: repeatLimit 2 counts
                    // stepCount 0, 1 and 2, and moves on when it reaches 3; a frozen encoder skips
                    // the pause.
                    if (encoder.stepCount <= encoder.repeatLimit && !encoder.frozen) {
                        encoder.stepCount++;
                    } else {
                        encoder.stepCount = 0;
                        Engine.focus(target, board);
                        Actor owner = encoder.owner;
                        PlayerState ownerState = owner.playerState;
                        Engine.attachPlayer(Engine.owner(owner.context), ownerState);
                        board.dirty = true;
                        board.redraw = true;
                        encoder.stage++;
                    }
                } else if (encoder.stage == 4) {
                    Engine.focus(target, board);
                    Actor owner = encoder.owner;
                    PlayerState ownerState = owner.playerState;
                    Engine.attachPlayer(Engine.owner(owner.context), ownerState);
                    board.dirty = true;
                    board.redraw = true;
                    if (cursorX == Engine.slotAt(target, board).x && cursorY == Engine.slotAt(target, board).y) {
                        board.dirty = false;
                        board.redraw = false;
                        encoder.stage++;
                    }
                } else if (encoder.stage == 5) {
                    if (encoder.stepCount <= encoder.repeatLimit && !encoder.frozen) {
                        encoder.stepCount++;
                    } else {
                        encoder.stepCount = 0;
                        Engine.pick(target, board);
                        encoder.stage++;
                    }
                } else if (encoder.stage == 6) {
                    // With no alternate slot the next move starts at stage 0, or at stage 1 when a
                    // source is set. With no primary slot it returns to the pause at stage 3;
                    // otherwise the target is picked again on each tick while the stage stays at
                    // 6.
                    if (encoder.altIndex == -1) {
                        if (source == -1) {
                            encoder.stage = 0;
                        } else {
                            encoder.stage = 1;
                        }
                    } else if (encoder.primaryIndex == -1) {
                        encoder.stage = 3;
                    } else {
                        board.redraw = false;
                        Engine.pick(target, board);
                    }
                }
            } else if (encoder.levelKind == 23) {
                if (encoder.lastIndex == 0) {
                    // For kind 23 the limit passed is the source slot's armies minus one, and the
                    // amount picked is stored as the record's value.
                    SpriteOps.countItems(board, 3, encoder.activeIndex, encoder.armies[encoder.selection.source] - 1, encoder.selection);
                    encoder.buffers[encoder.activeIndex].value = encoder.selection.picked;
                }
            } else if (encoder.levelKind == 36) {
                // Kind 36 stores the amount picked and adds an item to both the source and the
                // target; when nothing is found, action 42 is set.
                if (SpriteOps.countItems(board, 4, encoder.activeIndex, 0, encoder.selection) > 0) {
                    int from = encoder.selection.source;
                    int to = encoder.selection.target;
                    encoder.buffers[encoder.activeIndex].value = encoder.selection.picked;
                    SpriteOps.addItem(from, board);
                    SpriteOps.addItem(to, board);
                } else {
                    SpriteOps.setAction((byte) 42, encoder);
                }
            }
        }

        Record record = encoder.buffers[encoder.activeIndex];
        // While the record is active, several kinds map to a fixed encoder action on every tick.
        // Kind 13 sends key 5 to the player panel, and kind 23 sends key 4 or key 20 to the board
        // depending on lastIndex.
        if (record.active) {
            switch (kind) {
                case 5: {
                    SpriteOps.setAction((byte) 3, encoder);
                    break;
                }
                case 7: {
                    SpriteOps.setAction((byte) 4, encoder);
                    break;
                }
                case 9: {
                    SpriteOps.setAction((byte) 6, encoder);
                    break;
                }
                case 11: {
                    SpriteOps.setAction((byte) 8, encoder);
                    break;
                }
                case 13: {
                    Engine.send(5, this.playerState);
                    break;
                }
                case 15: {
                    SpriteOps.setAction((byte) 11, encoder);
                    break;
                }
                case 16: {
                    SpriteOps.setAction((byte) 12, encoder);
                    break;
                }
                case 17: {
                    SpriteOps.setAction((byte) 13, encoder);
                    break;
                }
                case 18: {
                    SpriteOps.setAction((byte) 14, encoder);
                    break;
                }
                case 19: {
                    SpriteOps.setAction((byte) 15, encoder);
                    break;
                }
                case 20: {
                    SpriteOps.setAction((byte) 16, encoder);
                    break;
                }
                case 23: {
                    if (encoder.lastIndex == -1) {
                        this.context.dirtyFlag = true;
                        Engine.send(4, this.context);
                    } else if (encoder.lastIndex == 0) {
                        this.context.dirtyFlag = true;
                        Engine.send(20, this.context);
                    } else if (encoder.lastIndex == 1) {
                        this.context.dirtyFlag = true;
                        Engine.send(20, this.context);
                    }
                    break;
                }
                case 33:
                case 34:
                case 35: {
                    SpriteOps.setAction((byte) 24, encoder);
                    break;
                }
                case 38: {
                    SpriteOps.setAction((byte) 27, encoder);
                    break;
                }
                case 39: {
                    SpriteOps.setAction((byte) 28, encoder);
                    break;
                }
                default: {
                    break;
                }
            }
        } else if (this.context != null) {
            boolean holding = this.playerState.holdTimer > 0;
            // With an inactive record, key 20 is sent to the board once after a triggered hold
            // ends, except for kind 12; clearing triggered keeps it from repeating.
            if (!holding && this.playerState.triggered) {
                this.playerState.triggered = false;
                if (kind != 12) {
                    Engine.send(20, this.context);
                }
            }
        }

        Scene handleScene = this.handle.sprite;
        ByteBuffer backText = (ByteBuffer) SpriteOps.get(123, handleScene);
        ByteBuffer selectText = (ByteBuffer) SpriteOps.get(2, handleScene);
        ByteBuffer confirmText = (ByteBuffer) SpriteOps.get(124, handleScene);
        ByteBuffer placeText = (ByteBuffer) SpriteOps.get(125, handleScene);
        ByteBuffer useText = (ByteBuffer) SpriteOps.get(126, handleScene);
        ByteBuffer passText = (ByteBuffer) SpriteOps.get(127, handleScene);
        ByteBuffer skipText = (ByteBuffer) SpriteOps.get(128, handleScene);
        ByteBuffer nextText = (ByteBuffer) SpriteOps.get(129, handleScene);
        // Kinds 30, 31, 40 and 41 preset select on queueB and back on queueA.
        if (kind == 30 || kind == 40 || kind == 41 || kind == 31) {
            labelB = selectText;
            labelA = backText;
        }
        // With an active record both soft keys are enabled and the rest of the label logic is
        // skipped. queueB shows select for kinds 10, 30, 40 and 41 and next otherwise, and queueA
        // keeps its old text unless a preset exists.
        if (record.active) {
            ByteBuffer text;
            if (kind != 10 && kind != 30 && kind != 40 && kind != 41) {
                text = nextText;
            } else {
                text = selectText;
            }
            if (text != null) {
                Engine.attach(text, SpriteOps.labelOf(this.queueB));
            }
            if (labelA != null) {
                Engine.attach(labelA, SpriteOps.labelOf(this.queueA));
            }
            Engine.attachNode(queueBIndex, this.queueB);
            Engine.attachNode(queueAIndex, this.queueA);
            SpriteOps.setEnabled(true, this.queueB);
            SpriteOps.setEnabled(true, this.queueA);
            return;
        }

        // When the panel counter has run out, queueA is placed at index -10 instead of its current
        // index.
        if (this.playerState.panel <= 0) {
            queueAIndex = -10;
        }

        // A running hold disables queueB, except for kind 31.
        if (this.playerState.holdTimer > 0 && kind != 31) {
            enabled = false;
        }

        // Kind 43, or kind 36 without a secondary slot, shows confirm and back. Kind 21 without a
        // secondary slot, or kind 23 with lastIndex set, shows back and place, and kind 23 without
        // lastIndex shows pass and back.
        if (kind != 43 && (kind != 36 || this.context.secondary != null)) {
            if (kind == 21 && this.context.secondary == null || kind == 23 && encoder.lastIndex != -1) {
                labelA = backText;
                labelB = placeText;
            } else if (kind == 23 && encoder.lastIndex == -1) {
                labelB = passText;
                labelA = backText;
            } else if (kind != 24 && (this.playerState.holdTimer <= 0 || kind == 31)) {
                // Kind 13 moves queueA to index 25 and shows skip only when trading is not
                // required. queueB shows use only when SpriteOps.hasSet reports true; otherwise it
                // is disabled.
                if (kind == 13) {
                    if (encoder.mustTrade[encoder.activeIndex]) {
                        queueAIndex = 25;
                    } else {
                        labelA = skipText;
                        queueAIndex = 25;
                    }
                    if (SpriteOps.hasSet(false, encoder)) {
                        labelB = useText;
                    } else {
                        enabled = false;
                    }
                } else {
                    labelB = selectText;
                    labelA = backText;
                }
            } else {
                enabled = false;
            }
        } else {
            labelB = confirmText;
            labelA = backText;
        }
        if (labelB != null) {
            Engine.attach(labelB, SpriteOps.labelOf(this.queueB));
        }
        if (labelA != null) {
            Engine.attach(labelA, SpriteOps.labelOf(this.queueA));
        }
        Engine.attachNode(queueBIndex, this.queueB);
        Engine.attachNode(queueAIndex, this.queueA);
        SpriteOps.setEnabled(enabled, this.queueB);
        // queueA stays enabled in every case; only queueB can be disabled.
        SpriteOps.setEnabled(true, this.queueA);
    }
}
