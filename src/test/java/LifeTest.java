/*
 * Checks the MIDlet's life cycle and input in the shared emulator: startup through a loading
 * screen to MapScreen, keys pressed, released and held reaching the menu, pause and resume both
 * through the MIDlet and through hide and show notifications, the event queue's limit of eight,
 * and painting the screen into an offscreen image.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class LifeTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    @Test
    public void startLoadsTheSoundBankThenShowsTheMainMenu() {
        // Startup can be seen only once, so these facts come from flags Game.start recorded.
        assertTrue(Game.sawLoading);
        assertTrue(Game.loadedAtMenu);
        assertSame(GameUtil.root, GameUtil.game.screen);
    }

    @Test
    public void keysPressedReleasedAndHeldReachTheScreen() throws Exception {
        // The menu opens with its first row focused.
        MapScreen menu = (MapScreen) Game.open(2, MapScreen.class);
        assertEquals(0, menu.selected.targetIndex);
        Game.press(Game.DOWN);
        assertEquals(1, menu.selected.targetIndex);
        assertEquals(0, GameUtil.root.activeSlot);
        Game.press(Game.UP);
        assertEquals(0, menu.selected.targetIndex);

        // A real hold: at 300 ms the press alone has moved the focus to 1, before any repeat.
        GameUtil.canvas.keyPressed(Game.DOWN);
        Thread.sleep(300);
        assertEquals("no repeat before 500 ms", 1, menu.selected.targetIndex);
        Thread.sleep(500);
        GameUtil.canvas.keyReleased(Game.DOWN);
        Game.settle();
        int moved = menu.selected.targetIndex;
        // Repeats at about 500, 650 and 800 ms would reach 4; the range 2 to 5 allows for timing.
        assertTrue("held key repeats every 150 ms", moved >= 2 && moved <= 5);
        Thread.sleep(400);
        assertEquals("released key stops", moved, menu.selected.targetIndex);
    }

    @Test
    public void pauseThenResumeKeepsTheScreen() throws Exception {
        TimedObject screen = Game.open(2, MapScreen.class);
        // pauseApp is called straight on the MIDlet, and the screen's elapsed must not change for
        // 100 ms.
        GameUtil.midlet.pauseApp();
        Game.settle();
        Thread.sleep(50);
        assertTrue(GameUtil.midlet.paused);
        assertTrue(GameUtil.root.gamePaused);
        int elapsed = screen.elapsed;
        Thread.sleep(100);
        assertEquals("no ticks while paused", elapsed, screen.elapsed);
        GameUtil.midlet.startApp();
        Game.settle();
        Thread.sleep(50);
        assertFalse(GameUtil.midlet.paused);
        assertFalse(GameUtil.root.gamePaused);
        // Resume keeps the same screen object and starts its ticks again.
        assertSame(screen, GameUtil.root.owner);
        Thread.sleep(100);
        assertTrue(screen.elapsed > elapsed);
    }

    @Test
    public void hideAndShowNotifyPauseAndResume() throws Exception {
        Game.open(2, MapScreen.class);
        // hideNotify pauses the game the same way pauseApp does.
        GameUtil.canvas.hideNotify();
        Game.settle();
        Thread.sleep(50);
        assertTrue(GameUtil.root.gamePaused);
        GameUtil.canvas.showNotify();
        Game.settle();
        Thread.sleep(50);
        assertFalse(GameUtil.root.gamePaused);
    }

    @Test
    public void theEventQueueKeepsEightEventsInOrder() {
        risk m = GameUtil.midlet;
        synchronized (GameUtil.lock) {
            // Ten posts while the lock keeps the game thread from taking any: the first eight stay
            // and the last two are dropped.
            for (int i = 0; i < 10; i++)
                GameUtil.postEvent(-i, i % 2, m);
            assertEquals(8, m.queueSize);
            for (int i = 0; i < 8; i++) {
                // Each event is a long with the first argument in the low 32 bits and the second
                // in the high 32.
                assertEquals(-i, (int) (m.eventQueue[i] & 0xFFFFFFFFL));
                assertEquals(i % 2, (int) (m.eventQueue[i] >> 32));
            }
            // Emptying the queue by hand keeps these test events from ever reaching the game.
            m.queueSize = 0;
        }
    }

    @Test
    public void thePaintDrawsTheScreensTree() throws Exception {
        Game.open(5, Installer.class);
        // Draws the Installer screen into a 352 by 416 image through the canvas's own paint.
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(352, 416);
        GameUtil.canvas.paint(image.getGraphics());
        int[] rgb = new int[352 * 416];
        image.getRGB(rgb, 0, 352, 0, 0, 352, 416);
        // Counts the pixels that are not black; more than 500 counts as drawn text.
        int lit = 0;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xFFFFFF) != 0)
                lit++;
        }
        assertTrue("texts drawn", lit > 500);
        // Reopens the menu so later tests do not start on the Installer screen.
        Game.open(2, MapScreen.class);
    }
}
