/*
 * Drives one running game through its screens by simulated key presses and direct calls, then
 * checks the shared state they change: the cursor settings in `GameUtil.root.state.cursor` and the
 * game setup in `state.encoder`. Every test reads or writes that single shared state, and tests do
 * not reset it. So most tests finish by reopening or waiting for the `MapScreen`, leaving the next
 * test on that screen. Writes that must not interleave with the game's own updates are made while
 * holding `GameUtil.lock`.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;

public class ScreenTest {
    /**
     * Runs once before any test, so all tests share the one game that `Game.start` launches.
     */
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    static Cursor cursor() {
        return GameUtil.root.state.cursor;
    }

    @Test
    public void theMainMenuDropsItemsBySound() throws Exception {
        // With depth 0, neither the -17 nor the -14 entry is listed, and entry 6 appears only when
        // `GameUtil.hasSound()` is true; raising depth to 2 adds the -17 entry.
        cursor().depth = 0;
        MapScreen menu = (MapScreen) Game.open(2, MapScreen.class);
        assertEquals(-1, GameUtil.offset(menu.selected, -17));
        assertEquals(-1, GameUtil.offset(menu.selected, -14));
        assertEquals(GameUtil.hasSound(), GameUtil.offset(menu.selected, 6) >= 0);
        assertEquals(0, menu.selected.targetIndex);
        cursor().depth = 2;
        menu = (MapScreen) Game.open(2, MapScreen.class);
        assertTrue(GameUtil.offset(menu.selected, -17) >= 0);
        assertEquals(-1, GameUtil.offset(menu.selected, -14));
        assertEquals(0, GameUtil.root.state.encoder.phase);
    }

    @Test
    public void muteFromTheMainMenu() throws Exception {
        // Depth 2 guarantees a -17 entry, so the loop below ends; without it the DOWN presses
        // would never stop.
        cursor().depth = 2;
        MapScreen menu = (MapScreen) Game.open(2, MapScreen.class);
        while (menu.selected.children[menu.selected.targetIndex].type != -17)
            Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        // Firing the -17 entry drops depth back to 0, which also removes that entry from the menu.
        assertEquals(0, cursor().depth);
        assertEquals(-1, GameUtil.offset(menu.selected, -17));
    }

    @Test
    public void theNewGameKeepsTheChoicesAndStartsTheBoard() throws Exception {
        // Fixed starting values make each press land on a known result: two RIGHTs take `order[0]`
        // from 0 to 2, LEFT takes `playerCount` from 4 to 3, RIGHT takes `level` from 1 to 2, and
        // RIGHT switches `enabled` on.
        Encoder e = GameUtil.root.state.encoder;
        e.order[0] = 0;
        e.playerCount = 4;
        e.level = 1;
        e.enabled = false;
        Game.open(2, MapScreen.class);
        Game.press(Game.FIRE);
        Game.waitFor(ItemScreen.class);
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT);
        assertEquals(2, e.order[0]);
        Game.press(Game.DOWN);
        Game.press(Game.LEFT);
        assertEquals(3, e.playerCount);
        Game.press(Game.DOWN);
        Game.press(Game.RIGHT);
        assertEquals(2, e.level);
        Game.press(Game.DOWN);
        Game.press(Game.RIGHT);
        assertTrue(e.enabled);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitFor(GameScene.class);
        // Gives the game thread time to set up the board before its state is read.
        Thread.sleep(200);
        assertEquals(6, e.levelKind);
        // Each of the three players must own 14, and only buffers 1 and 2 are active.
        for (int p = 0; p < 3; p++)
            assertEquals(14, Engine.ownedBy(p, e));
        assertEquals(2, e.colors[0]);
        assertFalse(e.buffers[0].active);
        assertTrue(e.buffers[1].active && e.buffers[2].active);
        Game.open(2, MapScreen.class);
    }

    @Test
    public void theShuffleKeepsTheChosenColourFirstAndEachColourOnce() throws Exception {
        ItemScreen setup = (ItemScreen) Game.open(3, ItemScreen.class);
        Encoder e = GameUtil.root.state.encoder;
        Actor colour = (Actor) SpriteOps.get(4, setup.scene);
        // Thirty rounds cycle the chosen value through 0 to 5 five times.
        for (int n = 0; n < 30; n++) {
            // The lock keeps the game thread from acting between setting the value, selecting
            // entry 0 and handling the -111 event.
            synchronized (GameUtil.lock) {
                colour.cooldown = n % 6;
                SpriteOps.select(setup.selected, 0);
                setup.handleEvent(colour, -111, 1);
            }
            assertEquals(n % 6, e.order[0]);
            // The `seen` flags fail the test on any repeat, so the six entries of `order` must be
            // a permutation of 0 to 5.
            boolean[] seen = new boolean[6];
            for (int i = 0; i < 6; i++) {
                assertFalse(seen[e.order[i]]);
                seen[e.order[i]] = true;
            }
        }
        Game.open(2, MapScreen.class);
    }

    @Test
    public void theAboutTextCarriesTheVersion() throws Exception {
        Installer about = (Installer) Game.open(5, Installer.class);
        String text = about.selectedItem.buffer.toString();
        // The message argument prints the whole text if the version is not found after index 0.
        assertTrue(text, text.indexOf("1.11.25") > 0);
        assertEquals(-1, text.indexOf("-Error"));
        final MicroEmulator real = MIDletBridge.getMicroEmulator();
        // Wraps the real emulator and forwards every call except `getAppProperty`, which reports
        // "MIDlet-Version" as "1.0". That differs from the expected version, so the reopened
        // screen shows "1.11.25-Error".
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() { return real.getRecordStoreManager(); }
            public Launcher getLauncher() { return real.getLauncher(); }
            public String getAppProperty(String key) { return "MIDlet-Version".equals(key) ? "1.0" : real.getAppProperty(key); }
            public java.io.InputStream getResourceAsStream(String name) { return real.getResourceAsStream(name); }
            public void notifyDestroyed(MIDletContext c) { real.notifyDestroyed(c); }
            public void destroyMIDletContext(MIDletContext c) { real.destroyMIDletContext(c); }
            public int checkPermission(String p) { return real.checkPermission(p); }
            public boolean platformRequest(String url) { return real.platformRequest(url); }
        });
        try {
            about = (Installer) Game.open(5, Installer.class);
            assertTrue(about.selectedItem.buffer.toString().indexOf("1.11.25-Error") > 0);
        } finally {
            MIDletBridge.setMicroEmulator(real);
        }
        Game.open(2, MapScreen.class);
    }

    @Test
    public void theSettingsRulesApplyAndTellTheHud() throws Exception {
        Timer[] rules = GameUtil.root.state.timers;
        KeyHandler hud = GameUtil.root.state.hud;
        Cursor c = cursor();
        synchronized (GameUtil.lock) {
            // A first `start(3)` sets depth to 3, and a following `start(7)` leaves it at 3.
            rules[10].start(3);
            assertEquals(3, c.depth);
            rules[10].start(7);
            assertEquals(3, c.depth);
            rules[11].start(2);
            assertEquals(2, c.mode);
            rules[12].start(1);
            assertEquals(1, c.style);
            assertEquals(-100, hud.last);
            // Position is kept within 0 and `c.limit`: -4 gives 0 with depth 0, and 9 gives the
            // limit with depth 3.
            rules[13].start(-4);
            assertEquals(0, c.position);
            assertEquals(0, c.depth);
            rules[13].start(9);
            assertEquals(c.limit, c.position);
            assertEquals(3, c.depth);
            rules[13].start(2);
            ByteBuffer first = c.slots[0];
            // After `start(0)`, the buffer that was in slot 0 is found in slot 1.
            rules[14].start(0);
            assertSame(first, c.slots[1]);
            rules[0].start(1);
            assertSame(GameUtil.root.state.player.table[1], GameUtil.root.state.inventory.item);
            // Rules 12 and 0 report -100 and -99 to the HUD, while rule 8 passes its argument
            // (-55) straight through.
            assertEquals(-99, hud.last);
            rules[8].start(-55);
            assertEquals(-55, hud.last);
        }
        // A fresh `Cursor` filled by `SpriteOps.load` must see the values the rules last left
        // (depth 2, mode 2, style 1, position 2), so the rules store what they set. `slots` is
        // given four entries before loading.
        Cursor kept = new Cursor();
        kept.slots = new ByteBuffer[4];
        SpriteOps.load(kept);
        assertEquals(2, kept.depth);
        assertEquals(2, kept.mode);
        assertEquals(1, kept.style);
        assertEquals(2, kept.position);
        assertEquals(c.slots[1].toString(), kept.slots[1].toString());
    }

    @Test
    public void theOptionsScreenChangesASettingByKeys() throws Exception {
        // Starting from mode 0 makes one RIGHT press give mode 1.
        cursor().mode = 0;
        HudBar options = (HudBar) Game.open(9, HudBar.class);
        assertEquals("Speed", options.list.buffer.toString());
        assertEquals("Labels", options.menu.buffer.toString());
        Game.press(Game.RIGHT);
        assertEquals(1, cursor().mode);
        HudBar sound = (HudBar) Game.open(6, HudBar.class);
        // The sound screen shows the current depth and position through its two controls'
        // `cooldown` values.
        assertEquals(cursor().depth, sound.list.cooldown);
        assertEquals(cursor().position, sound.menu.cooldown);
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor(MapScreen.class);
    }

    @Test
    public void starPausesAndResumesTheBoardAndHashLeavesEveryGame() throws Exception {
        Encoder e = GameUtil.root.state.encoder;
        Game.open(2, MapScreen.class);
        Game.newGameByKeys();
        // The third argument varies between calls; the star press pauses the board.
        Game.pressShifted('*', '8', false);
        assertTrue(GameUtil.root.gamePaused);
        int focus = e.focusIndex;
        // While paused, RIGHT must leave `focusIndex` unchanged.
        Game.press(Game.RIGHT);
        assertEquals("keys wait while paused", focus, e.focusIndex);
        Game.pressShifted('*', '8', true);
        assertFalse(GameUtil.root.gamePaused);
        Game.pressShifted('*', '8', true);
        assertTrue(GameUtil.root.gamePaused);
        // Leaving with '#' three times must each time return to the `MapScreen` unpaused, and a
        // new game is started after each exit.
        for (int n = 0; n < 3; n++) {
            Game.pressShifted('#', '3', n > 0);
            Game.waitFor(MapScreen.class);
            assertFalse(GameUtil.root.gamePaused);
            Game.newGameByKeys();
        }
        Game.pressShifted('#', '3', true);
        Game.waitFor(MapScreen.class);
    }

    @Test
    public void theStatusScreenNamesThePlayerAndGoesBack() throws Exception {
        Encoder e = GameUtil.root.state.encoder;
        // With player 0 active and given colour 3, the status screen names "Yellow" and reports
        // -92 to the HUD.
        e.buffers[0].active = true;
        e.colors[0] = 3;
        e.activeIndex = 0;
        Menu status = (Menu) Game.open(7, Menu.class);
        assertEquals("Yellow", ((ByteBuffer) SpriteOps.get(15, status.scene)).toString());
        assertEquals(-92, GameUtil.root.state.hud.last);
        Game.press(Game.SOFT_LEFT);
        Game.waitFor(MapScreen.class);
    }

    @Test
    public void helpKeepsTheCursorsTopicsAndOffersTheCommands() throws Exception {
        Cursor c = cursor();
        // The lock keeps the game thread from reading the cursor while two topics, "3" then "1",
        // are written into it.
        synchronized (GameUtil.lock) {
            c.count = 2;
            c.slots[0] = new ByteBuffer(GameUtil.encode("3"), 2);
            c.slots[1] = new ByteBuffer(GameUtil.encode("1"), 2);
            c.depth = 1;
        }
        Level help = (Level) Game.open(8, Level.class);
        assertEquals(2, help.entryCount);
        assertEquals(2, help.selected.depth);
        assertEquals("Attack", ((Actor) help.selected.children[0].children[0]).buffer.toString());
        Game.press(Game.FIRE);
        Actor box = (Actor) SpriteOps.get(4, help.scene);
        assertEquals(2, box.depth);
        assertEquals(-22, box.children[0].type);
        assertEquals(-18, box.children[1].type);
        assertEquals("Attack", ((Actor) SpriteOps.get(7, help.scene)).buffer.toString());
        // Firing the first topic copies its text "3" into `c.stack`.
        assertEquals("3", c.stack.toString());
        synchronized (GameUtil.lock) {
            // A third topic is added before the second is chosen. After DOWN and FIRE, topic "1"
            // moves into slot 0 and the box shrinks to one command.
            c.depth = 2;
            c.count = 3;
            c.slots[2] = new ByteBuffer(GameUtil.encode("2"), 2);
        }
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals(1, box.depth);
        assertEquals(-23, box.children[0].type);
        assertEquals("the topic is brought to the top", "1", c.slots[0].toString());
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor(MapScreen.class);
    }
}
