// the rules of the board game and its computer players
public class Engine extends GameUtil {

    /**
     * The game model, read from the root's state; the key, picture and panel methods fetch it here
     * rather than take it as an argument.
     */
    public static final Encoder encoder() {
        return root.state.encoder;
    }

    public static final Scene currentScene() {
        return root.owner.scene;
    }

    /**
     * The base handle is acquired on the first call only and cached on the encoder, so later calls
     * return the same scene.
     */
    public static final Scene boardScene(Encoder e) {
        if (e.baseHandle == null)
            e.baseHandle = SpriteOps.acquire(4);
        return e.baseHandle.sprite;
    }

    public static final void loadState(GameState game) {
        SpriteOps.stopSounds(root.state.players);
    }

    /**
     * Sprite 2 + i of the board scene is the picture for colour i, as initSlot uses it; anything
     * that is not a Renderer gives null.
     */
    public static final Renderer imageOf(int i) {
        Object image = SpriteOps.get(2 + i, boardScene(encoder()));
        return image instanceof Renderer ? (Renderer) image : null;
    }

    public static final Renderer frameOf(Renderer image) {
        return image;
    }

    public static final void attachNode(int command, Actor button) {
        button.index = (short) command;
    }

    // the game model

    public static final void prepare(Encoder e) {
        // Defaults are written only while playerCount is still 0: four players, level 1, identity
        // colour order and the continent bonus table. Later calls keep whatever these fields hold.
        if (e.playerCount == 0) {
            e.playerCount = 4;
            e.level = 1;
            for (int i = 0; i < 6; i++)
                e.order[i] = i;
            e.bonuses = new int[] { 5, 2, 5, 3, 7, 2 };
        }
        // Every call gives fresh per-player records, 42 unowned empty territories, and returns all
        // 44 cards to the pile (-1); a held card stores its player, a traded card -2.
        for (int i = 0; i < 6; i++)
            e.buffers[i] = new Record();
        for (int t = 0; t < 42; t++) {
            e.owners[t] = -1;
            e.armies[t] = 0;
        }
        for (int c = 0; c < 44; c++)
            e.cards[c] = -1;
        // levelKind 1 is setup, which setAction(0) turns into a game; -1 indices mean nothing
        // focused or selected, and -1 dice are unrolled.
        e.levelKind = 1;
        e.activeIndex = 0;
        e.focusIndex = -1;
        e.primaryIndex = -1;
        e.altIndex = -1;
        e.lastIndex = -1;
        e.stateCode = 0;
        e.stage = 0;
        e.frozen = false;
        e.attackerDice[0] = e.attackerDice[1] = e.attackerDice[2] = -1;
        e.defenderDice[0] = e.defenderDice[1] = -1;
    }

    /**
     * A count of 0 means the player is out; nextTurn skips such players.
     */
    public static final int ownedBy(int player, Encoder e) {
        int n = 0;
        for (int t = 0; t < 42; t++) {
            if (e.owners[t] == player)
                n++;
        }
        return n;
    }

    // territories / 3, at least 3, plus the bonus of each continent held whole
    public static final int reinforcements(int player, Context board, Encoder e) {
        // Integer division, so 11 territories give 3 and 14 give 4; the floor of 3 takes over
        // below 9 territories.
        int n = ownedBy(player, e) / 3;
        if (n < 3)
            n = 3;
        // A continent counts only when every territory in its first count scores entries is the
        // player's; its bonus is looked up by unit, not by c.
        for (int c = 0; c < board.count; c++) {
            BattleState continent = board.handlers[c];
            boolean whole = true;
            for (int k = 0; k < continent.count; k++) {
                if (e.owners[continent.scores[k]] != player)
                    whole = false;
            }
            if (whole)
                n += e.bonuses[continent.unit];
        }
        return n;
    }

    /**
     * Only a's neighbour list is searched.
     */
    public static final boolean borders(int a, int b, Context board) {
        GameContext slot = board.slots[a];
        for (int k = 0; k < slot.neighbourCount; k++) {
            if (slot.neighbours[k] == b)
                return true;
        }
        return false;
    }

    // whether armies can go from a to b through the player's own territories
    public static final boolean connected(int a, int b, Context board, Encoder e) {
        // Breadth-first search from a over neighbours owned by a's owner. seen lets each territory
        // into the queue once, so 42 slots suffice. b is tested only when it belongs to that
        // owner, and connected(a, a) is false because a is marked seen before the search starts.
        int player = e.owners[a];
        boolean[] seen = new boolean[42];
        int[] queue = new int[42];
        int head = 0;
        int tail = 0;
        queue[tail++] = a;
        seen[a] = true;
        while (head < tail) {
            GameContext slot = board.slots[queue[head++]];
            for (int k = 0; k < slot.neighbourCount; k++) {
                int n = slot.neighbours[k];
                if (n < 0 || seen[n] || e.owners[n] != player)
                    continue;
                if (n == b)
                    return true;
                seen[n] = true;
                queue[tail++] = n;
            }
        }
        return false;
    }

    /**
     * Any neighbour with a different owner counts, an unowned one (-1) included; negative
     * neighbour entries are skipped.
     */
    public static final boolean hasEnemyNeighbour(int t, Context board, Encoder e) {
        GameContext slot = board.slots[t];
        for (int k = 0; k < slot.neighbourCount; k++) {
            int n = slot.neighbours[k];
            if (n >= 0 && e.owners[n] != e.owners[t])
                return true;
        }
        return false;
    }

    // sorts the dice of each side and compares them pair by pair; a tie goes to the defender
    public static final void roll(int attackers, int defenders, Encoder e) {
        // Up to 3 attacker and 2 defender dice; slots beyond the count hold -1, which sortDown
        // moves to the end and losses skips.
        for (int i = 0; i < 3; i++)
            e.attackerDice[i] = i < attackers ? randomShort((short) 1, (short) 6) : -1;
        for (int i = 0; i < 2; i++)
            e.defenderDice[i] = i < defenders ? randomShort((short) 1, (short) 6) : -1;
        sortDown(e.attackerDice);
        sortDown(e.defenderDice);
    }

    /**
     * Exchange sort into descending order; e.g. {2, 6, -1}: i = 0 swaps 6 forward to give {6, 2,
     * -1}, and nothing else moves.
     */
    public static final void sortDown(int[] dice) {
        for (int i = 0; i < dice.length; i++) {
            for (int j = i + 1; j < dice.length; j++) {
                if (dice[j] > dice[i]) {
                    int d = dice[i];
                    dice[i] = dice[j];
                    dice[j] = d;
                }
            }
        }
    }

    // the armies the attacker loses in the high 16 bits, the defender's in the low
    public static final int losses(Encoder e) {
        // Only the two highest pairs are compared; a pair with a missing die is skipped. E.g.
        // attacker {6, 3, 2} against defender {5, 3}: 6 > 5 costs the defender one, the 3-3 tie
        // costs the attacker one, so the result is (1 << 16) | 1.
        int attacker = 0;
        int defender = 0;
        for (int i = 0; i < 2; i++) {
            if (e.attackerDice[i] == -1 || e.defenderDice[i] == -1)
                continue;
            if (e.attackerDice[i] > e.defenderDice[i])
                defender++;
            else
                attacker++;
        }
        return (attacker << 16) | defender;
    }

    public static final void attack(Context board, Encoder e) {
        // altIndex is the attacking source and primaryIndex the target; defaultIndex keeps the
        // target.
        int from = e.altIndex;
        int to = e.primaryIndex;
        e.defaultIndex = to;
        // One army must stay behind, so the attacker rolls armies - 1 capped at 3, the defender
        // its armies capped at 2; 5 armies against 1 roll 3 dice against 1.
        int a = e.armies[from] - 1;
        roll(a > 3 ? 3 : a, e.armies[to] > 2 ? 2 : e.armies[to], e);
        int lost = losses(e);
        e.armies[from] -= lost >> 16;
        e.armies[to] -= lost & 0xFFFF;
        // levelKind 24 holds the result until setAction(42) calls resolve; an active player's roll
        // timer is 300, any other 600.
        e.lastIndex = -1;
        e.triggered = true;
        e.levelKind = 24;
        PlayerState ps = e.owner.playerState;
        ps.rollTimer = e.buffers[e.activeIndex].active ? 300 : 600;
        ps.delay = 0;
        refresh(board);
    }

    // after the dice: a conquest, the end of this attack, or another roll
    public static final void resolve(Context board, Encoder e) {
        int from = e.altIndex;
        int to = e.primaryIndex;
        int player = e.activeIndex;
        // A conquest is a target with no armies left: it changes hands with 0 armies, lastIndex 0
        // tells send to ask for a move-in, and value is preset to the most that may move, all but
        // one of the source's armies.
        if (e.armies[to] <= 0) {
            int loser = e.owners[to];
            e.owners[to] = player;
            e.armies[to] = 0;
            e.lastIndex = 0;
            // dirty makes nextTurn deal this player a card.
            e.buffers[player].dirty = true;
            e.buffers[player].value = e.armies[from] - 1;
            e.reportPlayer = player;
            e.subKind = (byte) (e.buffers[player].active ? 1 : 0);
            e.reportTerritory = to;
            if (!e.frozen)
                report(2, e);
            // A player with no territories left is out: paths marks it -1 and its held cards pass
            // to the conqueror. Holding all 42 ends the game with levelKind 0 and open(7),
            // returning without a refresh.
            if (ownedBy(loser, e) == 0) {
                e.paths[loser] = -1;
                for (int c = 0; c < 44; c++) {
                    if (e.cards[c] == loser)
                        e.cards[c] = (short) player;
                }
                if (ownedBy(player, e) == 42) {
                    e.levelKind = 0;
                    open(7);
                    return;
                }
            }
        } else if (e.armies[from] < 2) {
            e.lastIndex = 1;
        } else {
            e.lastIndex = -1;
        }
        // levelKind 23 waits for a key in send.
        e.levelKind = 23;
        refresh(board);
    }

    public static final void moveIn(int amount, Context board, Encoder e) {
        int from = e.altIndex;
        int to = e.primaryIndex;
        // The amount is clamped to at least 1 and at most all but one of the source's armies, e.g.
        // 5 armies and a request of 9 move 4; with a single army the second clamp leaves 0.
        if (amount < 1)
            amount = 1;
        if (amount > e.armies[from] - 1)
            amount = e.armies[from] - 1;
        e.armies[from] -= amount;
        e.armies[to] += amount;
        clearSelection(board, e);
        // Back to choosing attacks (21) with the selection cleared.
        e.levelKind = 21;
        e.stage = 0;
        refresh(board);
    }

    public static final void clearSelection(Context board, Encoder e) {
        // Both board slots are deselected and the indices and dice reset to -1, so no earlier pair
        // survives into the next pick.
        if (board.secondary != null)
            board.secondary.selected = false;
        if (board.primary != null)
            board.primary.selected = false;
        board.secondary = null;
        board.primary = null;
        e.altIndex = -1;
        e.primaryIndex = -1;
        e.lastIndex = -1;
        e.attackerDice[0] = e.attackerDice[1] = e.attackerDice[2] = -1;
        e.defenderDice[0] = e.defenderDice[1] = -1;
        // drive with dice false hides sprites 141 to 145; reset with false hides sprite 168
        // whatever lastIndex holds.
        drive(false, false, false, false, e.owner.playerState);
        reset(false, e.owner.playerState);
    }

    public static final void report(int code, Encoder e) {
        // While frozen, stateCode stays 0. Code 1 restarts the panel chain with style 0 (1500
        // timer, 6 steps); any other code uses style 2 (30000, no steps).
        e.stateCode = (byte) (e.frozen ? 0 : code);
        if (e.owner != null)
            setAction((byte) (code == 1 ? 0 : 2), e.owner.playerState);
    }

    public static final void nextTurn(Context board, Encoder e) {
        // A player who conquered this turn draws one card before play passes on.
        if (e.buffers[e.activeIndex].dirty) {
            e.buffers[e.activeIndex].dirty = false;
            drawCard(e);
        }
        int p = e.activeIndex;
        // Steps round the table and skips players with no territories; e.g. with 4 players and
        // player 2 out, player 1 is followed by 3.
        do {
            p = (p + 1) % e.playerCount;
        } while (ownedBy(p, e) == 0);
        e.activeIndex = (byte) p;
        // The new player's reinforcements are counted now. frozen is set for an active player when
        // the cursor mode is 2, and repeatLimit falls by 4 per mode, e.g. mode 1 gives 4.
        e.counts[p] = reinforcements(p, board, e);
        e.frozen = e.buffers[p].active && root.state.cursor.mode == 2;
        e.repeatLimit = 8 - 4 * root.state.cursor.mode;
        e.stage = 0;
        // levelKind 44 is the start of a turn; setAction(42) from here leads to trading or
        // reinforcing.
        e.levelKind = 44;
        clearSelection(board, e);
        report(1, e);
        if (e.owner != null) {
            setAction((byte) 0, e.owner.playerState);
            e.owner.playerState.holdTimer = 0;
        }
        refresh(board);
    }

    // cards: territory t is of kind t % 3, the two wild cards of any kind
    public static final void drawCard(Encoder e) {
        // Walks the shuffled deck twice and deals the first card still in the pile (-1). At the
        // halfway point traded cards (-2) return to the pile so the second pass can reach them; if
        // none is free after both passes, nothing is dealt.
        for (int k = 0; k < 88; k++) {
            // once the deck is used up, the traded cards make the deck again
            if (k == 44) {
                for (int t = 0; t < 44; t++) {
                    if (e.cards[t] == -2)
                        e.cards[t] = -1;
                }
            }
            int c = e.deck[k % 44];
            if (e.cards[c] == -1) {
                e.cards[c] = e.activeIndex;
                return;
            }
        }
    }

    public static final int[] findSet(int player, Encoder e) {
        // The player's cards are gathered in index order, then every triple a < b < c is tried and
        // the first set found is returned, or null; five cards give 10 triples.
        int[] held = new int[44];
        int n = 0;
        for (int c = 0; c < 44; c++) {
            if (e.cards[c] == player)
                held[n++] = c;
        }
        for (int a = 0; a < n; a++) {
            for (int b = a + 1; b < n; b++) {
                for (int c = b + 1; c < n; c++) {
                    int[] set = { held[a], held[b], held[c] };
                    if (isSet(set))
                        return set;
                }
            }
        }
        return null;
    }

    public static final boolean isSet(int[] cards) {
        int wild = 0;
        int[] kinds = new int[3];
        for (int i = 0; i < 3; i++) {
            // Cards 42 and 43 are wild and any wild makes a set. Otherwise three of one kind, or
            // one of each, which with three plain cards kinds[0] and kinds[1] both being 1
            // implies. Cards 0, 4 and 8 (kinds 0, 1, 2) form a set; 0, 3 and 4 do not.
            if (cards[i] >= 42)
                wild++;
            else
                kinds[cards[i] % 3]++;
        }
        return wild > 0 || kinds[0] == 3 || kinds[1] == 3 || kinds[2] == 3 || kinds[0] == 1 && kinds[1] == 1;
    }

    public static final int cardCount(int player, Encoder e) {
        int n = 0;
        for (int c = 0; c < 44; c++) {
            if (e.cards[c] == player)
                n++;
        }
        return n;
    }

    public static final boolean hasSet(boolean any, Encoder e) {
        return findSet(e.activeIndex, e) != null;
    }

    // the armies of a set: 4, 6, 8, 10, 12, 15, then 5 more each time
    public static final void trade(Encoder e) {
        // set is used without a null check, so a set must exist; callers test hasSet first. total
        // counts the sets traded by everyone so far, e.g. with 7 already traded this one is worth
        // 15 + 5 * 2 = 25.
        int[] set = findSet(e.activeIndex, e);
        int value = e.total < 5 ? 4 + 2 * e.total : 15 + 5 * (e.total - 5);
        e.total++;
        // Traded cards become -2, so drawCard leaves them out until the deck is reused.
        for (int i = 0; i < 3; i++)
            e.cards[set[i]] = -2;
        e.counts[e.activeIndex] += value;
        e.tradeValue = value;
        // selectIndex ends on the later deck position of set[0] or set[1], counting only the one
        // that is a territory card.
        for (int i = 0; i < 44; i++) {
            if (e.deck[i] == set[0] && set[0] < 42 || e.deck[i] == set[1] && set[1] < 42)
                e.owner.playerState.selectIndex = i;
        }
        // Trading clears the forced-trade flag. For a non-active player with a territory among the
        // first two cards, stateCode 14 and panel style 4 are set, and setAction(42) from 13 then
        // skips its own report while 14 stands.
        e.mustTrade[e.activeIndex] = false;
        if (!e.buffers[e.activeIndex].active && (set[0] < 42 || set[1] < 42)) {
            e.stateCode = 14;
            if (e.owner != null)
                setAction((byte) 4, e.owner.playerState);
        }
    }

    /**
     * The phase machine: action 0 during setup (1) starts a game, 42 moves on from the current
     * phase, and 52 ends attacking; any other pairing does nothing.
     */
    public static final void setAction(byte action, Encoder e) {
        Context board = e.owner == null ? null : e.owner.context;
        byte kind = e.levelKind;
        if (action == 0 && kind == 1) {
            // Only player 0's record is not active. The first n players get paths 0 and 50 - 5n
            // armies to place (30 for 4 players); the rest get -1 and nothing.
            int n = e.playerCount;
            for (int i = 0; i < 6; i++) {
                e.colors[i] = e.order[i];
                e.buffers[i].active = i != 0;
                e.buffers[i].dirty = false;
                e.paths[i] = i < n ? 0 : -1;
                e.counts[i] = i < n ? 50 - 5 * n : 0;
                e.mustTrade[i] = false;
            }
            // Inside-out shuffle: card c is put at slot c and then swapped with slot k from
            // randomShort(0, c), giving a random order of all 44 cards.
            for (int c = 0; c < 44; c++) {
                e.deck[c] = c;
                int k = randomShort((short) 0, (short) c);
                e.deck[c] = e.deck[k];
                e.deck[k] = c;
            }
            e.total = 0;
            e.activeIndex = 0;
            e.levelKind = 4;
            // With enabled set, territories are dealt round-robin in deck order, wild cards
            // skipped, each taking one army from its player's count, and play goes straight to
            // placing (6). 42 territories among 4 players give 11, 11, 10 and 10; otherwise
            // claiming (4) comes first.
            if (e.enabled) {
                int p = 0;
                for (int k = 0; k < 44; k++) {
                    int t = e.deck[k];
                    if (t >= 42)
                        continue;
                    e.owners[t] = p;
                    e.armies[t] = 1;
                    e.counts[p]--;
                    p = (p + 1) % n;
                }
                e.levelKind = 6;
            }
            report(1, e);
            if (board != null) {
                clearSelection(board, e);
                refresh(board);
            }
        } else if (action == 42) {
            // From the start of a turn (44), three or more cards lead to the trade panel (13),
            // fewer straight to reinforcing (12); five or more make the trade forced.
            if (kind == 44) {
                e.levelKind = cardCount(e.activeIndex, e) >= 3 ? (byte) 13 : (byte) 12;
                e.mustTrade[e.activeIndex] = cardCount(e.activeIndex, e) >= 5;
                report(1, e);
            } else if (kind == 13) {
                e.levelKind = 12;
                if (e.stateCode != 14)
                    report(1, e);
            } else if (kind == 12) {
                e.levelKind = 21;
                e.stage = 0;
                report(1, e);
            } else if (kind == 24) {
                resolve(board, e);
            } else if (kind == 36 || kind == 37) {
                nextTurn(board, e);
            }
        } else if (action == 52 && kind == 21) {
            clearSelection(board, e);
            e.levelKind = 36;
            report(1, e);
        }
    }

    // a territory is chosen: by the player's fire key or the computer's pick
    public static final void addItem(int t, Context board) {
        Encoder e = encoder();
        int player = e.activeIndex;
        byte kind = e.levelKind;
        // Negative indices and empty slots are ignored.
        if (t < 0 || board.slots[t] == null)
            return;
        int owner = e.owners[t];
        // Claiming (4): only an unowned territory can be taken, paying one army from the player's
        // count. passTurn moves on before the check, and once none is free placing (6) starts.
        if (kind == 4) {
            if (owner != -1)
                return;
            e.owners[t] = player;
            e.armies[t] = 1;
            e.counts[player]--;
            boolean free = false;
            for (int k = 0; k < 42; k++) {
                if (board.slots[k] != null && e.owners[k] == -1)
                    free = true;
            }
            passTurn(t, e);
            if (!free) {
                e.levelKind = 6;
                report(1, e);
            }
        } else if (kind == 6) {
            if (owner != player)
                return;
            e.armies[t]++;
            e.counts[player]--;
            passTurn(-1, e);
            boolean left = false;
            for (int p = 0; p < e.playerCount; p++) {
                if (e.counts[p] > 0)
                    left = true;
            }
            if (!left) {
                e.activeIndex = (byte) (e.playerCount - 1);
                nextTurn(board, e);
            }
        } else if (kind == 12) {
            if (owner != player || e.counts[player] <= 0)
                return;
            e.armies[t]++;
            e.counts[player]--;
            if (e.counts[player] == 0 && !e.buffers[player].active)
                setAction((byte) 42, e);
        } else if (kind == 21) {
            // Attack selection (21): an own territory with 2 or more armies becomes the source,
            // replacing any earlier one. An enemy territory bordering the source becomes the
            // target; picking the same target again attacks, and an active player in a frozen game
            // attacks on the first pick.
            if (owner == player) {
                if (e.armies[t] < 2)
                    return;
                clearSelection(board, e);
                e.altIndex = t;
                board.secondary = board.slots[t];
                board.secondary.selected = true;
            } else if (e.altIndex != -1 && borders(e.altIndex, t, board)) {
                if (e.primaryIndex == t) {
                    attack(board, e);
                    return;
                }
                e.primaryIndex = t;
                board.primary = board.slots[t];
                if (e.buffers[player].active && e.frozen) {
                    attack(board, e);
                    return;
                }
            }
        } else if (kind == 36) {
            if (owner != player)
                return;
            if (e.altIndex == -1 || e.altIndex == t) {
                if (e.armies[t] < 2)
                    return;
                clearSelection(board, e);
                e.altIndex = t;
                board.secondary = board.slots[t];
                board.secondary.selected = true;
            } else if (connected(e.altIndex, t, board, e)) {
                e.primaryIndex = t;
                board.primary = board.slots[t];
                // An active player moves its preset value and ends the turn at once; others start
                // from all but one army in the amount panel (37).
                if (e.buffers[player].active) {
                    int amount = e.buffers[player].value;
                    e.armies[e.altIndex] -= amount;
                    e.armies[t] += amount;
                    nextTurn(board, e);
                } else {
                    e.buffers[player].value = e.armies[e.altIndex] - 1;
                    e.levelKind = 37;
                }
            }
        }
        refresh(board);
    }

    // a claim is told in the ticker
    public static final void passTurn(int t, Encoder e) {
        // t of -1 (placing) skips the report; a claim reports code 2 with the claimed territory.
        if (t != -1) {
            e.reportPlayer = e.activeIndex;
            e.subKind = 0;
            e.reportTerritory = t;
            report(2, e);
        }
        // Takes the next player with armies to place, or simply the next one while claiming (4).
        // If nobody has any left, the loop goes full circle and ends on the current player.
        int p = e.activeIndex;
        for (int k = 0; k < e.playerCount; k++) {
            p = (p + 1) % e.playerCount;
            if (e.counts[p] > 0 || e.levelKind == 4)
                break;
        }
        e.activeIndex = (byte) p;
    }

    public static final void pick(int t, Context board) {
        // The focus follows the chosen territory before it is acted on.
        focus(t, board);
        addItem(t, board);
    }

    // the board's keys
    public static final boolean send(int key, Context board) {
        Encoder e = encoder();
        byte kind = e.levelKind;
        int player = e.activeIndex;
        // After a roll (23) only keys 4, 5, 12, 20 and 27 act. This comes before the active test,
        // so these keys move on for active players too.
        if (kind == 23) {
            if (key != 4 && key != 5 && key != 12 && key != 20 && key != 27)
                return false;
            // A conquest (lastIndex 0) moves the preset value in for an active player or opens the
            // amount panel (25) for others. A spent source (1) or key 27 ends this attack, key 20
            // returns to selection keeping the pair, and 4, 5 or 12 roll again.
            if (e.lastIndex == 0) {
                if (e.buffers[player].active)
                    moveIn(e.buffers[player].value, board, e);
                else
                    e.levelKind = 25;
            } else if (e.lastIndex == 1 || key == 27) {
                clearSelection(board, e);
                e.levelKind = 21;
                e.stage = 0;
            } else if (key == 20) {
                e.levelKind = 21;
            } else {
                attack(board, e);
            }
            refresh(board);
            return true;
        }
        // Other phases take keys only from non-active players, and only in phases 4, 6, 12, 21 and
        // 36.
        if (e.buffers[player].active)
            return false;
        if (kind != 4 && kind != 6 && kind != 12 && kind != 21 && kind != 36)
            return false;
        // 3/11 give dx -1 and 4/13 dx 1; 1/9 give dy -1 and 2/15 dy 1. The diagonals are 8 (-1,
        // -1), 10 (1, -1), 14 (-1, 1) and 16 (1, 1). A direction key is consumed even when no
        // territory lies that way.
        int dx = key == 3 || key == 11 || key == 8 || key == 14 ? -1 : key == 4 || key == 13 || key == 10 || key == 16 ? 1 : 0;
        int dy = key == 1 || key == 9 || key == 8 || key == 10 ? -1 : key == 2 || key == 15 || key == 14 || key == 16 ? 1 : 0;
        if (dx != 0 || dy != 0) {
            int next = nearest(e.focusIndex, dx, dy, board);
            if (next != -1)
                focus(next, board);
            return true;
        }
        // Keys 5, 12 and 20 act on the focused territory, except 20 while fortifying with no
        // source chosen, which ends the turn through setAction(42).
        if (key == 5 || key == 12 || key == 20) {
            if (key == 20 && kind == 36 && board.secondary == null) {
                setAction((byte) 42, e);
                refresh(board);
            } else {
                addItem(e.focusIndex, board);
            }
            return true;
        }
        // Key 27 first drops a chosen source; with none chosen during attack selection it moves on
        // to fortifying.
        if (key == 27) {
            if ((kind == 21 || kind == 36) && board.secondary != null) {
                clearSelection(board, e);
            } else if (kind == 21) {
                setAction((byte) 52, e);
            }
            refresh(board);
            return true;
        }
        return false;
    }

    // the next territory from t in a direction, the nearest by distance along it
    public static final int nearest(int t, int dx, int dy, Context board) {
        // With nothing focused, territory 0 is returned; if it has no slot, focus ignores it.
        if (t < 0)
            return 0;
        GameContext from = board.slots[t];
        int best = -1;
        int bestScore = Integer.MAX_VALUE;
        for (int k = 0; k < 42; k++) {
            GameContext slot = board.slots[k];
            if (slot == null || k == t)
                continue;
            int x = slot.x - from.x;
            int y = slot.y - from.y;
            // along is the signed distance in the key's direction; territories behind or level are
            // skipped. A diagonal adds both axes, e.g. offset (4, -6) going (1, -1) gives 10.
            int along = x * dx + y * dy;
            if (along <= 0)
                continue;
            // On straight moves the sideways offset counts double: 10 ahead and 3 aside scores 16
            // and beats 5 ahead and 8 aside (21). Diagonal moves ignore it, and on a tie the lower
            // index wins.
            int across = dx != 0 && dy != 0 ? 0 : (dx != 0 ? Math.abs(y) : Math.abs(x));
            int score = along + 2 * across;
            if (score < bestScore) {
                bestScore = score;
                best = k;
            }
        }
        return best;
    }

    // the keys of the panels: cards and the armies to move
    public static final boolean send(int key, PlayerState ps) {
        // Keys 17 and 18 go to the root owner as 9 and 7 even while paused; every other key is
        // swallowed during a pause.
        if (key == 17 || key == 18)
            return root.owner.canHandle(key == 17 ? 9 : 7);
        if (root.gamePaused)
            return true;
        Encoder e = encoder();
        Context board = e.owner.context;
        byte kind = e.levelKind;
        int player = e.activeIndex;
        // Trade panel (13): 5 or 20 trade a set if there is one and move on once none is left; 5
        // moves on for an active player, and 27 does when the trade is not forced. These three
        // keys are always consumed here.
        if (kind == 13) {
            if ((key == 5 || key == 20) && hasSet(false, e)) {
                trade(e);
                if (findSet(player, e) == null)
                    setAction((byte) 42, e);
                return true;
            }
            if (key == 5 && e.buffers[player].active || key == 27 && !e.mustTrade[player]) {
                setAction((byte) 42, e);
                return true;
            }
            return key == 27 || key == 5 || key == 20;
        }
        // Amount panels (25 move-in, 37 fortify): 3/11 and 4/13 step value within 1 to all but one
        // of the source's armies.
        if (kind == 25 || kind == 37) {
            Record record = e.buffers[player];
            int max = e.armies[e.altIndex] - 1;
            if (key == 3 || key == 11)
                record.value = record.value > 1 ? record.value - 1 : 1;
            else if (key == 4 || key == 13)
                record.value = record.value < max ? record.value + 1 : max;
            else if (kind == 37 && key == 27) {
                e.levelKind = 36;
                clearSelection(board, e);
            } else if (key == 5 || key == 20 || key == 12 || key == 27) {
                if (kind == 25) {
                    moveIn(record.value, board, e);
                } else {
                    e.armies[e.altIndex] -= record.value;
                    e.armies[e.primaryIndex] += record.value;
                    nextTurn(board, e);
                }
            } else {
                return false;
            }
            refresh(board);
            return true;
        }
        return false;
    }

    // the computer player: 0 claim, 1 place, 2 attack, 3 move in, 4 fortify
    public static final int countItems(Context board, int what, int player, int n, Tables sel) {
        // The choice goes into sel. The result is 1 when something was chosen and 0 when not, or
        // for move-in the number of armies to move.
        Encoder e = encoder();
        int level = e.level;
        sel.source = -1;
        sel.target = -1;
        sel.picked = 0;
        sel.total = 0;
        int best = -1;
        int bestScore = Integer.MIN_VALUE;
        for (int t = 0; t < 42; t++) {
            if (board.slots[t] == null)
                continue;
            int owner = e.owners[t];
            int score = Integer.MIN_VALUE;
            if (what == 0 && owner == -1) {
                // Claiming favours continents the player already holds: each own territory there
                // adds 2, each other owner's subtracts 1, and larger continents cost their size.
                // In a 4-territory continent with 2 own and 1 enemy territory, a free one scores 3
                // - 4 = -1.
                score = continentShare(t, player, board, e) - continentSize(t, board);
            } else if (what == 1 && owner == player) {
                // Placing favours territories facing many enemy armies and lightly held; e.g.
                // threat 9 with 6 armies at level 1 gives 9 - 3 = 6. A territory with no enemy
                // neighbour loses 100.
                score = threat(t, player, board, e) - e.armies[t] / (level + 1);
                if (!hasEnemyNeighbour(t, board, e))
                    score -= 100;
            } else if (what == 2 && owner == player && e.armies[t] > 1) {
                GameContext slot = board.slots[t];
                for (int k = 0; k < slot.neighbourCount; k++) {
                    int neighbour = slot.neighbours[k];
                    if (neighbour < 0 || e.owners[neighbour] == player)
                        continue;
                    // the odds of one roll, attacker's against defender's, from the tables
                    int a = e.armies[t] > 3 ? 2 : e.armies[t] - 2;
                    int d = e.armies[neighbour] > 1 ? 1 : 0;
                    int edge = e.armies[t] - e.armies[neighbour] + (sel.pairs[d][a] - sel.pairsAlt[d][a]) / 20;
                    // An attack needs edge of at least 2 - level. The comparison includes a small
                    // random amount but bestScore keeps edge * 4 without it, and the best is
                    // shared across all territories.
                    if (edge >= 2 - level && edge * 4 + randomShort((short) 0, (short) 2) > bestScore) {
                        bestScore = edge * 4;
                        sel.source = t;
                        sel.target = neighbour;
                    }
                }
                continue;
            } else if (what == 4 && owner == player && e.armies[t] > 1 && !hasEnemyNeighbour(t, board, e)) {
                GameContext slot = board.slots[t];
                for (int k = 0; k < slot.neighbourCount; k++) {
                    int neighbour = slot.neighbours[k];
                    if (neighbour >= 0 && e.owners[neighbour] == player && hasEnemyNeighbour(neighbour, board, e) && e.armies[t] > bestScore) {
                        bestScore = e.armies[t];
                        sel.source = t;
                        sel.target = neighbour;
                        sel.picked = e.armies[t] - 1;
                    }
                }
                continue;
            }
            // Only claiming and placing reach here; a territory left at MIN_VALUE is skipped.
            if (score == Integer.MIN_VALUE)
                continue;
            // Scores are scaled by 4 before a random amount from randomShort(0, 6 - 2 * level) is
            // added, so higher levels leave less to chance and only close scores can change
            // places.
            score = score * 4 + randomShort((short) 0, (short) (6 - 2 * level));
            if (score > bestScore) {
                bestScore = score;
                best = t;
            }
        }
        // Move-in: all n armies if the conquering source no longer borders an enemy, otherwise
        // half rounded up, at least 1; n = 5 with enemies still next door moves 3.
        if (what == 3) {
            sel.source = e.altIndex;
            sel.target = e.primaryIndex;
            sel.picked = hasEnemyNeighbour(e.altIndex, board, e) ? (n + 1) / 2 : n;
            if (sel.picked < 1)
                sel.picked = 1;
            return sel.picked;
        }
        if (what == 2 || what == 4)
            return sel.source == -1 ? 0 : 1;
        if (best == -1)
            return 0;
        sel.target = best;
        // Placing puts all n armies on the one best territory, recorded in holds with total n.
        if (what == 1) {
            for (int t = 0; t < 42; t++)
                sel.holds[t] = 0;
            sel.holds[best] = n;
            sel.total = n;
        }
        return 1;
    }

    /**
     * A territory in no continent is reported as continent 0.
     */
    public static final int continentOf(int t, Context board) {
        for (int c = 0; c < board.count; c++) {
            BattleState continent = board.handlers[c];
            for (int k = 0; k < continent.count; k++) {
                if (continent.scores[k] == t)
                    return c;
            }
        }
        return 0;
    }

    public static final int continentSize(int t, Context board) {
        return board.handlers[continentOf(t, board)].count;
    }

    public static final int continentShare(int t, int player, Context board, Encoder e) {
        BattleState continent = board.handlers[continentOf(t, board)];
        int n = 0;
        for (int k = 0; k < continent.count; k++) {
            int owner = e.owners[continent.scores[k]];
            if (owner == player)
                n += 2;
            else if (owner != -1)
                n--;
        }
        return n;
    }

    /**
     * Sums the armies on every neighbour not owned by player, unowned ones included.
     */
    public static final int threat(int t, int player, Context board, Encoder e) {
        GameContext slot = board.slots[t];
        int n = 0;
        for (int k = 0; k < slot.neighbourCount; k++) {
            int other = slot.neighbours[k];
            if (other >= 0 && e.owners[other] != player)
                n += e.armies[other];
        }
        return n;
    }

    // the board's picture

    public static final GameContext slotAt(int t, Context board) {
        // Out-of-range indices give null, so -1 for no focus is accepted.
        return t < 0 || t >= 42 ? null : board.slots[t];
    }

    public static final int countOf(GameContext slot) {
        return encoder().armies[slot.index];
    }

    public static final Actor owner(Context board) {
        return board.root;
    }

    public static final short baseOf(Actor a) {
        return a.left;
    }

    /**
     * Redraws one territory from the model: the owner's colour sprite, or sprite 8 when unowned,
     * and a label chosen by cursor style.
     */
    public static final void initSlot(GameContext slot) {
        Encoder e = encoder();
        int owner = e.owners[slot.index];
        Scene scene = boardScene(e);
        attach((Renderer) SpriteOps.get(owner == -1 ? 8 : 2 + e.colors[owner], scene), slot.dest);
        int style = root.state.cursor.style;
        // Style 1 shows the name's first four characters (fewer if shorter), style 2 no label, any
        // other style the army count.
        ByteBuffer label = new ByteBuffer(e.armies[slot.index], 2);
        if (style == 1 && slot.name != null)
            label = new ByteBuffer(encode(slot.name.toString().substring(0, slot.name.length < 4 ? slot.name.length : 4)), 2);
        attach(style == 2 ? null : label, slot.player);
        slot.dest.active = true;
        slot.player.active = true;
        // dest.open marks a selected or focused territory; the label turns 0xFFFF00 when selected
        // and 0xFFFFFF otherwise.
        slot.dest.open = slot.selected || slot.index == e.focusIndex;
        slot.player.color = slot.selected ? 0xFFFF00 : 0xFFFFFF;
    }

    /**
     * Redraws every territory, then builds each continent's label as its name, " +" and its bonus,
     * e.g. a bonus of 5 ends in "+5".
     */
    public static final void refresh(Context board) {
        Encoder e = encoder();
        for (int t = 0; t < 42; t++) {
            if (board.slots[t] != null)
                initSlot(board.slots[t]);
        }
        for (int c = 0; c < board.count; c++) {
            BattleState continent = board.handlers[c];
            // The label is built only while lastValues is -1; storing the bonus there keeps later
            // refreshes from rebuilding it.
            if (board.lastValues[c] == -1) {
                ByteBuffer label = new ByteBuffer(continent.sprite, 2);
                appendChars(encode(" +"), label);
                append(new ByteBuffer(e.bonuses[continent.unit], 2), label);
                attach(label, board.pendingActors[continent.unit]);
                board.lastValues[c] = e.bonuses[continent.unit];
            }
        }
        board.redraw = true;
    }

    public static final void finish(Context board) {
        refresh(board);
    }

    /**
     * Indices without a slot are ignored; dirty and a full refresh move the focus mark.
     */
    public static final void focus(int t, Context board) {
        Encoder e = encoder();
        if (slotAt(t, board) == null)
            return;
        e.focusIndex = t;
        board.dirty = true;
        refresh(board);
    }

    // the cursor glides to the focused territory, faster while a key is held
    public static final void advance(int delta, Context board) {
        Encoder e = encoder();
        GameContext slot = slotAt(e.focusIndex, board);
        if (slot == null)
            return;
        // Each axis moves at most 6 * moveStep per call and stops exactly on the target.
        int step = 6 * board.moveStep;
        board.cursorX = (short) glide(board.cursorX, slot.x, step);
        board.cursorY = (short) glide(board.cursorY, slot.y, step);
        // The marker is attached to the board root the first time it is found without a parent.
        Actor marker = (Actor) SpriteOps.get(84, boardScene(e));
        if (marker.parent == null)
            attach(board.root, marker);
        marker.active = true;
        moveTo(board.cursorX, board.cursorY, marker);
    }

    /**
     * Steps toward to without passing it: from 10 toward 40 with step 12 gives 22, 34, then 40.
     */
    public static final int glide(int from, int to, int step) {
        if (from < to)
            return from + step > to ? to : from + step;
        return from - step < to ? to : from - step;
    }

    public static final void focus(boolean on, Context board) {
        ((Actor) SpriteOps.get(84, boardScene(encoder()))).active = on;
    }

    /**
     * Sets the selected flag and redraws only this slot.
     */
    public static final void focus(boolean on, GameContext slot) {
        slot.selected = on;
        initSlot(slot);
    }

    public static final void select(int t, boolean on, boolean focus, Context board) {
        if (focus)
            focus(t, board);
    }

    public static final void select(int t, boolean on, GameContext slot) {
        slot.selected = on;
    }

    // the panel of the game: whose turn, the phase, the armies left and the territory under the cursor

    public static final void loadPanel(PlayerState ps) {
        Scene hud = SpriteOps.sceneOf(encoder());
        ps.root = (Actor) SpriteOps.get(4, hud);
        ps.root.active = true;
    }

    /**
     * Restarts the panel's four cooldown timers and clears the chain.
     */
    public static final void reset(PlayerState ps) {
        ps.cooldownA = 6000;
        ps.cooldownB = 5000;
        ps.cooldownC = 7000;
        ps.cooldownD = 20000;
        ps.chainTimer = 0;
        ps.chainCount = 0;
    }

    public static final void prepare(PlayerState ps) {
        ps.pressCount = 0;
        ps.swing = 0;
        ps.pendingSprite = null;
    }

    public static final void assign(int player, PlayerState ps) {
        attachPlayer(ps.root, ps);
    }

    /**
     * Style 0 restarts the chain with 6 steps on a 1500 timer; any other style clears it and sets
     * 30000. Both drop the pending sprite.
     */
    public static final void setAction(byte style, PlayerState ps) {
        ps.chainTimer = style == 0 ? 1500 : 30000;
        ps.chainCount = style == 0 ? 6 : 0;
        ps.stepTimer = 0;
        ps.pendingSprite = null;
    }

    // a board opened in the middle of a phase shows its banner again, or the dice once more
    public static final void start(PlayerState ps) {
        // A forced panel gets a roll timer of 600, otherwise 0.
        ps.delay = 0;
        ps.rollTimer = ps.forced ? 600 : 0;
        setAction((byte) 0, ps);
    }

    public static final void tickPlayer(PlayerState ps) {
        attachPlayer(ps.root, ps);
    }

    /**
     * Only at the start of a turn (44) with no message pending (stateCode 0) does this move on,
     * through SpriteOps.setAction(42).
     */
    public static final void setBusy(boolean busy, PlayerState ps) {
        Encoder e = encoder();
        if (e.levelKind == 44 && e.stateCode == 0)
            SpriteOps.setAction((byte) 42, e);
    }

    public static final void setLocked(boolean locked) {
        Encoder e = encoder();
        if (e.owner != null)
            e.owner.playerState.locked = locked;
    }

    public static final void setRunning(boolean running, Encoder e) {
        e.frozen = running;
    }

    /**
     * Sprite 168 is shown only when open is true and no attack outcome is pending (lastIndex -1).
     */
    public static final void reset(boolean open, PlayerState ps) {
        Scene hud = SpriteOps.sceneOf(encoder());
        ((Actor) SpriteOps.get(168, hud)).active = open && encoder().lastIndex == -1;
    }

    public static final void drive(boolean count, PlayerState ps) {
        drive(count, false, false, true, ps);
    }

    /**
     * Updates the HUD from the model, then the player line through attachPlayer when the encoder
     * has an owner.
     */
    public static final void drive(boolean count, boolean cursor, boolean amount, boolean dice, PlayerState ps) {
        Encoder e = encoder();
        Scene hud = SpriteOps.sceneOf(e);
        int player = e.activeIndex;
        Actor armies = (Actor) SpriteOps.get(197, hud);
        // The armies-left counter shows when count is true or while claiming or placing.
        armies.active = count || e.levelKind == 4 || e.levelKind == 6;
        attach(new ByteBuffer(e.counts[player], 2), armies);
        // !dice is part of the loop condition, so with dice true sprites 141 to 145 keep their
        // state.
        for (int i = 141; i < 146 && !dice; i++)
            ((Actor) SpriteOps.get(i, hud)).active = false;
        Actor value = (Actor) SpriteOps.get(198, hud);
        // The amount display (198, with 169) shows only in the amount panels 25 and 37.
        value.active = e.levelKind == 25 || e.levelKind == 37;
        ((Actor) SpriteOps.get(169, hud)).active = value.active;
        if (value.active)
            attach(new ByteBuffer(e.buffers[player].value, 2), value);
        if (e.owner != null)
            attachPlayer(e.owner.context.root, ps);
    }

    public static final void attachPlayer(Actor board, PlayerState ps) {
        Encoder e = encoder();
        Scene hud = SpriteOps.sceneOf(e);
        int player = e.activeIndex;
        Actor name = (Actor) SpriteOps.get(5, hud);
        ByteBuffer you = root.state.inventory.item;
        // An active player shows colour name sprite 17 + colour; any other shows the inventory
        // item text if set, else sprite 120.
        attach(e.buffers[player].active ? (ByteBuffer) SpriteOps.get(17 + e.colors[player], hud) : you != null ? you : (ByteBuffer) SpriteOps.get(120, hud), name);
        name.view = (Renderer) SpriteOps.get(2 + e.colors[player], boardScene(e));
        Actor place = (Actor) SpriteOps.get(6, hud);
        // The place line shows the focused territory as its name followed by the armies in
        // brackets, e.g. "(3)", and is hidden when nothing is focused.
        GameContext slot = e.owner == null ? null : slotAt(e.focusIndex, e.owner.context);
        if (slot == null) {
            place.active = false;
            return;
        }
        place.active = true;
        ByteBuffer text = new ByteBuffer(slot.name, 2);
        appendChars(encode(" ("), text);
        append(new ByteBuffer(e.armies[slot.index], 2), text);
        appendChars(encode(")"), text);
        attach(text, place);
    }
}
