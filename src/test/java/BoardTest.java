/*
 * Drives the board through the shared headless emulator. Each test deals a fresh three-player
 * game, writes owners, armies and the phase code in levelKind straight into the encoder under
 * GameUtil.lock, then presses keys or steps frames and checks encoder fields and HUD nodes. Frames
 * move only through Game.step, because newGame holds the screen's own timer off, so every wait is
 * a loop of 20 ms steps capped by a count. The After hook unpauses and reopens screen 2 so each
 * test starts from MapScreen.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class BoardTest {
    // territories of the board scene
    static final int ALASKA = 0, NORTHWEST = 1, GREENLAND = 2, ONTARIO = 4, BRAZIL = 11, ICELAND = 13, NORTH_AFRICA = 20, EAST_AFRICA = 22,
            SOUTH_AFRICA = 24, MADAGASCAR = 25, KAMCHATKA = 29, CHINA = 34, SIAM = 37, INDONESIA = 38;

    /**
     * Read when JUnit builds each test instance, after the BeforeClass start has set
     * GameUtil.root, so it is the live encoder every test edits and checks.
     */
    Encoder e = GameUtil.root.state.encoder;

    @BeforeClass
    public static void start() throws Exception {
        // Game.start returns at once after its first call, so all test classes share one running
        // emulator.
        Game.start();
    }

    // the panels over the board: 2 right soft key, 3 left soft key, 5 the player's name, 141.. the dice, 168 the roll-again box, 196 the banner
    static Actor hud(int i) {
        // The scene is looked up again on each call, so the node comes from whatever encoder scene
        // is current at that moment.
        return (Actor) SpriteOps.get(i, SpriteOps.sceneOf(GameUtil.root.state.encoder));
    }

    @After
    public void leave() throws Exception {
        // A test that paused the game would otherwise leave the pause in place for the next test.
        GameUtil.root.gamePaused = false;
        // Game.open waits until MapScreen owns the root, so the next test starts from the same
        // screen.
        Game.open(2, MapScreen.class);
    }

    @Test
    public void aHumanAttackIsSettledByTheDiceAndAConquestTakesTheTerritory() throws Exception {
        // With false, player 0 waits for keys while players 1 and 2 play on their own, as the
        // computer-turn test shows; true makes every seat a computer.
        Context board = Game.newGame(false);
        synchronized (GameUtil.lock) {
            // Alaska holds 30 of player 0's armies, Kamchatka a single army of player 1, and
            // Northwest 30 of player 1.
            Game.own(0, 30, new int[] { ALASKA });
            Game.own(1, 1, new int[] { KAMCHATKA });
            Game.own(1, 30, new int[] { NORTHWEST });
            // Phase 21 is the attack phase, the one in which the right soft key reads Back.
            e.activeIndex = 0;
            e.levelKind = 21;
            // Clearing the selection and focusing Alaska makes the FIRE below choose Alaska as the
            // attacker.
            Engine.clearSelection(board, e);
            Engine.focus(ALASKA, board);
        }
        Game.press(Game.FIRE);
        synchronized (GameUtil.lock) {
            // The focus is set directly under the lock rather than by arrow keys, so the target
            // does not depend on cursor moves.
            Engine.focus(NORTHWEST, board);
        }
        // The first FIRE makes Northwest the target and the second throws the dice, which runs
        // through phases 24 and 23.
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        // Each wait is capped at 400 steps so a phase that never ends fails the assertions instead
        // of hanging the run.
        for (int i = 0; i < 400 && e.levelKind == 24; i++)
            Game.step(20);
        for (int i = 0; i < 400 && e.levelKind == 23; i++)
            Game.step(20);
        // Thirty against thirty, one roll costs at most two armies, so both sides still stand and
        // the roll-again box shows.
        assertTrue(hud(168).active);
        // The right soft key leaves the box: back to phase 21 with no attacker chosen (altIndex
        // -1) and the box hidden.
        Game.press(Game.SOFT_RIGHT);
        assertEquals(21, e.levelKind);
        assertEquals(-1, e.altIndex);
        assertFalse(hud(168).active);
        synchronized (GameUtil.lock) {
            Engine.focus(ALASKA, board);
        }
        // FIRE on one of the player's own territories records it in altIndex as the attacker, and
        // FIRE on an enemy one below records the target in primaryIndex.
        Game.press(Game.FIRE);
        assertEquals(ALASKA, e.altIndex);
        synchronized (GameUtil.lock) {
            Engine.focus(KAMCHATKA, board);
        }
        Game.press(Game.FIRE);
        assertEquals(KAMCHATKA, e.primaryIndex);
        // Rolls until player 0 owns Kamchatka, at most 20 times; with one defending army every
        // roll costs exactly one army, on one side or the other.
        for (int n = 0; n < 20 && e.owners[KAMCHATKA] != 0; n++) {
            int before = e.armies[ALASKA];
            Game.press(Game.FIRE);
            assertEquals(24, e.levelKind);
            // The expression gives 3 only when slot 2 holds a die; with 30 armies Alaska must
            // throw three, and a -1 there would mean two dice.
            assertEquals(3, e.attackerDice[2] == -1 ? 2 : 3);
            // One defending army gives one defender die, so slot 1 stays -1.
            assertEquals(-1, e.defenderDice[1]);
            // Highest dice compared, a tie going to the defender: a win leaves Kamchatka at 0 with
            // Alaska unchanged, a loss keeps Kamchatka at 1 and costs Alaska one.
            boolean attackerWins = e.attackerDice[0] > e.defenderDice[0];
            assertEquals(attackerWins ? 0 : 1, e.armies[KAMCHATKA]);
            assertEquals(attackerWins ? before : before - 1, e.armies[ALASKA]);
            for (int i = 0; i < 400 && e.levelKind == 24; i++)
                Game.step(20);
            for (int i = 0; i < 400 && e.levelKind == 23; i++)
                Game.step(20);
        }
        // Phase 25 follows the conquest, with Kamchatka now player 0's but still holding 0 armies.
        assertEquals(25, e.levelKind);
        assertEquals(0, e.owners[KAMCHATKA]);
        int armies = e.armies[ALASKA];
        // LEFT then FIRE settles the move: with 29 armies in Alaska, 27 land in Kamchatka and 2
        // stay behind, and play returns to phase 21.
        Game.press(Game.LEFT);
        Game.press(Game.FIRE);
        assertEquals(21, e.levelKind);
        assertEquals(armies - 2, e.armies[KAMCHATKA]);
        assertEquals(2, e.armies[ALASKA]);
    }

    @Test
    public void eachRollShowsItsOwnDiceAndItsBannerOutlastsBack() throws Exception {
        // No territory is set up here; rollTenAgainstTen sets the armies it needs before each
        // roll.
        Context board = Game.newGame(false);
        synchronized (GameUtil.lock) {
            e.activeIndex = 0;
            e.levelKind = 21;
        }
        // The first roll is only waited out, so the selection left by it is in place for the
        // one-die roll that follows.
        rollTenAgainstTen(board);
        // Steps until levelKind is back to 21, so the next selection starts from the attack phase.
        for (int i = 0; i < 400 && e.levelKind != 21; i++)
            Game.step(20);
        synchronized (GameUtil.lock) {
            // Two armies each: an attacker with two armies throws one die, and a defender with two
            // throws two, the case the assertion names.
            Game.own(0, 2, new int[] { ALASKA });
            Game.own(1, 2, new int[] { NORTHWEST });
            Engine.focus(NORTHWEST, board);
        }
        Game.press(Game.FIRE);
        // The dice nodes are checked only once playerState.delay has gone above zero.
        for (int i = 0; i < 400 && e.owner.playerState.delay <= 0; i++)
            Game.step(20);
        // From these checks, nodes 141 to 143 are the attacker's three dice and nodes 144 and 145
        // the defender's two.
        assertTrue(hud(141).active && hud(144).active && hud(145).active);
        assertFalse("one die against two", hud(142).active || hud(143).active);
        // Back while the banner of a roll that the defender lost still shows
        int n = 0;
        // Each attempt waits only while levelKind is 24, so stateCode is read right after the roll
        // settles and before its banner is gone.
        do {
            for (int i = 0; i < 400 && e.levelKind != 21; i++)
                Game.step(20);
            rollTenAgainstTen(board);
            for (int i = 0; i < 400 && e.levelKind == 24; i++)
                Game.step(20);
        } while (e.stateCode != 11 && ++n < 100);
        // Fails here if none of the 100 rolls ended with stateCode 11.
        assertEquals(11, e.stateCode);
        for (int i = 0; i < 400 && e.levelKind != 21; i++)
            Game.step(20);
        // Back clears the target, primaryIndex -1, yet one frame later node 196 still shows the
        // text of that roll.
        Game.press(Game.SOFT_RIGHT);
        assertEquals(-1, e.primaryIndex);
        Game.step(20);
        assertEquals("Blue loses two armies", hud(196).buffer.toString());
    }

    // Alaska attacks Northwest, ten armies each: chosen, target, roll
    private void rollTenAgainstTen(Context board) {
        // addItem is called directly, not by keys, so the three selections need no key events or
        // settle and all run in one hold of the lock.
        synchronized (GameUtil.lock) {
            Game.own(0, 10, new int[] { ALASKA });
            Game.own(1, 10, new int[] { NORTHWEST });
            Engine.addItem(ALASKA, board);
            Engine.addItem(NORTHWEST, board);
            Engine.addItem(NORTHWEST, board);
        }
    }

    @Test
    public void aHeldKeyKeepsTheCursorMovingOverTheBoard() throws Exception {
        Context board = Game.newGame(false);
        int first;
        synchronized (GameUtil.lock) {
            e.activeIndex = 0;
            Engine.focus(ALASKA, board);
            // The neighbour in direction (1, 0) from Alaska; the held cursor must end beyond it,
            // which one move could not do.
            first = Engine.nearest(ALASKA, 1, 0, board);
        }
        // Real key events rather than press: holding RIGHT for a second gives the canvas time to
        // repeat it.
        GameUtil.canvas.keyPressed(Game.RIGHT);
        Thread.sleep(1000);
        GameUtil.canvas.keyReleased(Game.RIGHT);
        // settle waits until the release has been handled before the focus is read.
        Game.settle();
        int held = e.focusIndex;
        assertTrue(held != ALASKA && held != first);
        Thread.sleep(400);
        assertEquals("released key stops", held, e.focusIndex);
        // After the hold moveStep is 5, and the single tap below must bring it back to 1.
        assertEquals(5, board.moveStep);
        Game.press(Game.RIGHT);
        assertEquals("a tap after a hold glides at the normal pace", 1, board.moveStep);
    }

    @Test
    public void aComputerTurnReinforcesAttacksAndFortifies() throws Exception {
        Context board = Game.newGame(false);
        synchronized (GameUtil.lock) {
            // Player 1 first takes all territories 0 to 41 with one army; the next lines hand some
            // to players 2 and 0.
            Game.own(1, 1, 0, 41);
            // Territories 38 to 41 go to player 2, leaving player 1 with 37 of the 42.
            Game.own(2, 60, INDONESIA, 41);
            Game.own(0, 1, new int[] { MADAGASCAR });
            // The computer is expected to take Madagascar from Africa and to fortify Siam from
            // China, moving 8 of China's 9 armies.
            Game.own(1, 10, new int[] { EAST_AFRICA, SOUTH_AFRICA });
            Game.own(1, 9, new int[] { CHINA });
            Game.own(1, 3, new int[] { SIAM });
            e.activeIndex = 0;
            // nextTurn passes play from player 0 to player 1 and fills counts[1] with its
            // reinforcements at once.
            Engine.nextTurn(board, e);
        }
        assertEquals(1, e.activeIndex);
        int reinforcements = e.counts[1];
        // 37 territories give 37 / 3 = 12, plus the bonuses of four whole groups, 5, 2, 5 and 7,
        // so 31 in all.
        assertEquals(37 / 3 + 5 + 2 + 5 + 7, reinforcements);
        boolean[] seen = new boolean[64];
        // Steps up to 40000 frames while player 1 plays, marking each levelKind seen along the
        // way.
        for (int i = 0; i < 40000 && e.activeIndex == 1; i++) {
            Game.step(20);
            seen[e.levelKind] = true;
        }
        // The turn passed through 12, where armies are placed, 21, 24 and 36.
        assertTrue(seen[12] && seen[21] && seen[24] && seen[36]);
        assertEquals(0, e.counts[1]);
        assertEquals(1, e.owners[MADAGASCAR]);
        // paths[p] set to -1 marks player p as out, here player 0, who lost Madagascar, its one
        // territory.
        assertEquals(-1, e.paths[0]);
        assertEquals(1, e.armies[CHINA]);
        // Every reinforcement went to Siam and 8 came from China: 3 + 31 + 8 = 42.
        assertEquals(3 + reinforcements + 8, e.armies[SIAM]);
        assertEquals("the player who is out is passed over", 2, e.activeIndex);
    }

    @Test
    public void aGameOfComputersEndsWithOneWinner() throws Exception {
        // true makes player 0 a computer as well, so no key is needed for the game to run to its
        // end.
        Context board = Game.newGame(true);
        // Up to 200000 steps of 50 ms until levelKind reaches 0, which this test takes as the end
        // of the game.
        for (int i = 0; i < 200000 && e.levelKind != 0; i++)
            Game.step(50);
        assertEquals(0, e.levelKind);
        // The winner owns all 42 territories.
        assertEquals(42, Engine.ownedBy(e.activeIndex, e));
        Game.step(50);
        assertTrue(GameUtil.root.owner instanceof Menu);
        // The Menu shown next carries in node 15 the same text that SpriteOps.lookup gives for the
        // winning player.
        assertEquals(SpriteOps.lookup(e.activeIndex).toString(), ((ByteBuffer) SpriteOps.get(15, GameUtil.root.owner.scene)).toString());
    }

    @Test
    public void reinforcementsCountTerritoriesAndWholeContinents() throws Exception {
        Context board = Game.newGame(false);
        synchronized (GameUtil.lock) {
            Game.own(1, 1, 0, 41);
            // Eight territories 0 to 7 give 8 / 3 = 2, yet the result is 3, so three is the least
            // a player gets.
            Game.own(0, 1, 0, 7);
            assertEquals(3, Engine.reinforcements(0, board, e));
            // Adding 38 to 41 makes 12 territories, 12 / 3 = 4, plus 2 for holding that whole
            // group.
            Game.own(0, 1, INDONESIA, 41);
            assertEquals(12 / 3 + 2, Engine.reinforcements(0, board, e));
            // Territory 8 completes the group 0 to 8: 13 / 3 = 4, plus 2 and 5, so 11.
            Game.own(0, 1, 8, 8);
            assertEquals(13 / 3 + 2 + 5, Engine.reinforcements(0, board, e));
        }
    }

    @Test
    public void theDiceCompareHighestFirstAndATieGoesToTheDefender() {
        int[][] attack = { { 6, 3, -1 }, { 2, -1, -1 }, { 6, 6, 6 }, { 5, 4, 1 } };
        int[][] defend = { { 5, 3 }, { 2, -1 }, { 1, 1 }, { 6, -1 } };
        // Each result packs the attacker's losses in the high 16 bits and the defender's in the
        // low ones; -1 marks an unused die. Example: 6, 3 against 5, 3 wins the first pair and
        // ties the second, so each side loses one, 0x10001.
        int[] lost = { 0x10001, 0x10000, 2, 0x10000 };
        for (int i = 0; i < attack.length; i++) {
            e.attackerDice = attack[i];
            e.defenderDice = defend[i];
            assertEquals(lost[i], Engine.losses(e));
        }
        // Fresh arrays, so roll writes into its own slots and not into the last rows above.
        e.attackerDice = new int[3];
        e.defenderDice = new int[2];
        for (int n = 0; n < 50; n++) {
            // Two attacker dice against one: the thrown dice come back sorted highest first, each
            // from 1 to 6, and unused slots hold -1.
            Engine.roll(2, 1, e);
            assertTrue(e.attackerDice[0] >= e.attackerDice[1] && e.attackerDice[1] >= 1 && e.attackerDice[1] <= 6);
            assertEquals(-1, e.attackerDice[2]);
            assertEquals(-1, e.defenderDice[1]);
        }
    }

    @Test
    public void bordersAreTheBoardGamesAndGoBothWays() throws Exception {
        Context board = Game.newGame(false);
        // Alaska meets Kamchatka, Brazil meets North Africa and Greenland meets Iceland, but
        // Alaska and Greenland do not touch.
        assertTrue(Engine.borders(ALASKA, KAMCHATKA, board));
        assertTrue(Engine.borders(BRAZIL, NORTH_AFRICA, board));
        assertTrue(Engine.borders(GREENLAND, ICELAND, board));
        assertFalse(Engine.borders(ALASKA, GREENLAND, board));
        // Counts ordered pairs, so each of the 83 links is counted from both ends, 166.
        int links = 0;
        for (int a = 0; a < 42; a++) {
            for (int b = 0; b < 42; b++) {
                assertEquals(Engine.borders(a, b, board), Engine.borders(b, a, board));
                if (Engine.borders(a, b, board))
                    links++;
            }
        }
        assertEquals(2 * 83, links);
    }

    @Test
    public void armiesMoveOnlyThroughTheirOwnTerritories() throws Exception {
        Context board = Game.newGame(false);
        synchronized (GameUtil.lock) {
            Game.own(1, 1, 0, 41);
            // Player 0 holds territories 0, 1, 3 and Ontario, a chain of its own from Alaska to
            // Ontario.
            Game.own(0, 5, new int[] { ALASKA, 1, 3, ONTARIO });
            assertTrue(Engine.connected(ALASKA, ONTARIO, board, e));
            // Handing 1 and 3 back to player 1 cuts the chain, though Alaska and Ontario are both
            // still player 0's.
            Game.own(1, 1, new int[] { 1, 3 });
            assertFalse(Engine.connected(ALASKA, ONTARIO, board, e));
            e.activeIndex = 0;
            // In fortify phase 36 choosing Alaska then the unconnected Ontario is refused: the
            // phase stays 36 and no target is set.
            e.levelKind = 36;
            Engine.clearSelection(board, e);
            Engine.addItem(ALASKA, board);
            Engine.addItem(ONTARIO, board);
            assertEquals(36, e.levelKind);
            assertEquals(-1, e.primaryIndex);
        }
    }

    @Test
    public void aPlayerWithNoTerritoryIsOutAndHandsOnItsCards() throws Exception {
        Context board = Game.newGame(false);
        synchronized (GameUtil.lock) {
            Game.own(1, 1, 0, 41);
            // Player 2 holds only Kamchatka, so losing it takes player 2 out.
            Game.own(2, 1, new int[] { KAMCHATKA });
            Game.own(0, 5, new int[] { ALASKA });
            // Card 5 belongs to player 2, to see whether it passes to the conqueror.
            e.cards[5] = 2;
            e.activeIndex = 0;
            // Stands in for the end of a roll that emptied Kamchatka: Alaska attacking, Kamchatka
            // the target with 0 armies, phase 24.
            e.altIndex = ALASKA;
            e.primaryIndex = KAMCHATKA;
            e.armies[KAMCHATKA] = 0;
            e.levelKind = 24;
            // Action 42 on the encoder settles that conquest, as the three checks below show.
            SpriteOps.setAction((byte) 42, e);
            assertEquals(0, e.owners[KAMCHATKA]);
            assertEquals(-1, e.paths[2]);
            assertEquals(0, e.cards[5]);
            // paths[2] is put back to 0, yet nextTurn from player 1 still skips player 2, who owns
            // nothing, and wraps to player 0.
            e.paths[2] = 0;
            e.activeIndex = 1;
            Engine.nextTurn(board, e);
            assertEquals(0, e.activeIndex);
        }
    }

    @Test
    public void theRightSoftKeyReadsBackInTheAttackPhase() throws Exception {
        Game.newGame(false);
        synchronized (GameUtil.lock) {
            e.activeIndex = 0;
            e.levelKind = 21;
        }
        // Five frames let the HUD update its soft keys for the attack phase.
        for (int i = 0; i < 5; i++)
            Game.step(20);
        assertTrue(hud(2).active);
        assertEquals("Back", hud(2).buffer.toString());
        // In the attack phase Back moves on to fortify phase 36.
        Game.press(Game.SOFT_RIGHT);
        assertEquals(36, e.levelKind);
    }

    @Test
    public void theCardStepAfterAComputersAttackOffersTheSet() throws Exception {
        Context board = Game.newGame(false);
        synchronized (GameUtil.lock) {
            // Player 0 holds every territory with 50 armies except Indonesia with 1, and player 1
            // holds Siam and China with 30 each.
            Game.own(0, 50, 0, 41);
            Game.own(0, 1, new int[] { INDONESIA });
            Game.own(1, 30, new int[] { SIAM, CHINA });
            // Cards 0, 3 and 6 go to player 0, a set as the trade test shows.
            e.cards[0] = e.cards[3] = e.cards[6] = 0;
            e.activeIndex = 0;
            Engine.nextTurn(board, e);
        }
        boolean fought = false;
        // Steps until play is back with player 0 in phase 13, noting whether any roll (phase 24)
        // happened on the way.
        for (int i = 0; i < 40000 && !(e.activeIndex == 0 && e.levelKind == 13); i++) {
            Game.step(20);
            fought |= e.levelKind == 24;
        }
        for (int i = 0; i < 5; i++)
            Game.step(20);
        assertTrue(fought);
        assertEquals(13, e.levelKind);
        // The left soft key reads Use and is not paused, so the set can be traded from here.
        assertEquals("Use", hud(3).buffer.toString());
        assertFalse(hud(3).paused);
        // Trading moves play on to phase 12, where armies are placed.
        Game.press(Game.SOFT_LEFT);
        assertEquals(12, e.levelKind);
    }

    @Test
    public void backInTheFortifyBoxMovesNothing() throws Exception {
        Context board = Game.newGame(false);
        synchronized (GameUtil.lock) {
            Game.own(1, 1, 0, 41);
            // Player 0 holds Alaska and Northwest, five armies each, with everything else player
            // 1's.
            Game.own(0, 5, new int[] { ALASKA, 1 });
            e.activeIndex = 0;
            e.levelKind = 36;
            Engine.clearSelection(board, e);
            Engine.focus(ALASKA, board);
        }
        // FIRE on Alaska and then on Northwest opens the fortify box, phase 37.
        Game.press(Game.FIRE);
        synchronized (GameUtil.lock) {
            Engine.focus(1, board);
        }
        Game.press(Game.FIRE);
        assertEquals(37, e.levelKind);
        // Back closes the box with nothing moved: phase 36, same player, both territories still at
        // 5 and no chosen territory.
        Game.press(Game.SOFT_RIGHT);
        assertEquals(36, e.levelKind);
        assertEquals(0, e.activeIndex);
        assertEquals(5, e.armies[ALASKA]);
        assertEquals(5, e.armies[1]);
        assertEquals(-1, e.altIndex);
    }

    @Test
    public void aNameChosenInOptionsNamesThePlayerOnTheBoard() throws Exception {
        MapScreen menu = (MapScreen) Game.open(2, MapScreen.class);
        // Moves down until the focused row's type is 109, the entry whose FIRE opens the HudBar
        // options.
        while (menu.selected.children[menu.selected.targetIndex].type != 109)
            Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitFor(HudBar.class);
        HudBar options = (HudBar) GameUtil.root.owner;
        // Two DOWNs reach row 2 and RIGHT changes its value, the same row read again after
        // reopening.
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.RIGHT);
        Actor row = options.selected.children[options.selected.targetIndex];
        // row.cooldown indexes the child that holds the row's current choice.
        String name = row.children[row.cooldown].buffer.toString();
        // Clears inventory.item and loads the cursor settings again, so the value read after
        // reopening comes from that load.
        synchronized (GameUtil.lock) {
            GameUtil.root.state.inventory.item = null;
            SpriteOps.load(GameUtil.root.state.cursor);
        }
        options = (HudBar) Game.open(9, HudBar.class);
        row = options.selected.children[2];
        assertEquals(name, row.children[row.cooldown].buffer.toString());
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor(MapScreen.class);
        // A new game started by keys shows the chosen name in node 5, the player's name panel.
        Game.newGameByKeys();
        Thread.sleep(100);
        assertEquals(name, hud(5).buffer.toString());
    }

    @Test
    public void aGameAfterAFinishedOneShowsNoDiceOrBannerOfIt() throws Exception {
        Context board = Game.newGame(false);
        synchronized (GameUtil.lock) {
            // Cursor mode 2 for this finished game and 0 for the next one; newGame itself set it
            // to 1.
            GameUtil.root.state.cursor.mode = 2;
            // Player 1 holds every territory but Alaska with 30 armies, so player 0 soon loses and
            // the game ends on a Menu.
            Game.own(1, 30, 0, 41);
            Game.own(0, 1, new int[] { ALASKA });
            e.activeIndex = 0;
            Engine.nextTurn(board, e);
            // Fills banner node 196 from node 63 of the encoder's scene, so the finished game
            // leaves banner text behind.
            GameUtil.attach((ByteBuffer) SpriteOps.get(63, SpriteOps.sceneOf(e)), hud(196));
        }
        for (int i = 0; i < 40000 && !(GameUtil.root.owner instanceof Menu); i++)
            Game.step(20);
        // The dice of the finished game still show when its Menu is up.
        assertTrue(hud(141).active);
        Game.press(Game.SOFT_LEFT);
        Game.waitFor(MapScreen.class);
        assertEquals("Select", hud(3).buffer.toString());
        // Mode 0 is set outside the lock, after the menu is back.
        GameUtil.root.state.cursor.mode = 0;
        Game.newGameByKeys();
        Thread.sleep(100);
        // The new game shows none of the dice nodes 141 to 145, and its banner is one of its own
        // first steps.
        for (int i = 141; i < 146; i++)
            assertFalse(hud(i).active);
        String banner = hud(196).buffer.toString();
        assertTrue(banner, banner.equals("Claim a territory") || banner.equals("Place an army"));
    }

    @Test
    public void cardsTradeASetForArmies() throws Exception {
        Context board = Game.newGame(false);
        synchronized (GameUtil.lock) {
            e.cards[0] = e.cards[3] = e.cards[7] = 0;
            e.activeIndex = 0;
            // 0, 3 and 7 are not a set while 0, 3 and 6 are.
            assertFalse("0, 3 and 7 are not a set", Engine.hasSet(false, e));
            e.cards[6] = 0;
            assertTrue("0, 3 and 6 are one kind", Engine.hasSet(false, e));
            // Phase 13 with 3 armies to place: the trade adds 4, giving 7, and moves to phase 12.
            e.levelKind = 13;
            e.counts[0] = 3;
        }
        Game.press(Game.SOFT_LEFT);
        assertEquals(7, e.counts[0]);
        assertEquals(12, e.levelKind);
        // A traded card is marked -2.
        assertEquals(-2, e.cards[0]);
        assertEquals("the trade is told", 14, e.stateCode);
        int held = Engine.cardCount(0, e);
        synchronized (GameUtil.lock) {
            // Every card still at -1 goes to player 1, so a card player 0 gains at nextTurn can
            // only come from the traded ones.
            for (int c = 0; c < 44; c++) {
                if (e.cards[c] == -1)
                    e.cards[c] = 1;
            }
            e.buffers[0].dirty = true;
            Engine.nextTurn(board, e);
        }
        // The gain is exactly one card.
        assertEquals("the traded cards make the deck again", held + 1, Engine.cardCount(0, e));
    }
}
