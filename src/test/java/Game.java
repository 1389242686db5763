
// runs the MIDlet once in MicroEmulator's headless runner, with its classes on the test class path
public class Game {
    /**
     * started lets the emulator launch only once per run; sawLoading and loadedAtMenu record what
     * the first startup showed.
     */
    static boolean started;
    static boolean sawLoading;
    static boolean loadedAtMenu;
    /**
     * The clock passed to GameUtil.tick, advanced only by tick and step.
     */
    static int time;

    /**
     * synchronized with the started flag lets every test class call start while only the first
     * call launches the emulator.
     */
    static synchronized void start() throws Exception {
        if (started)
            return;
        started = true;
        // Headless AWT so the emulator runs without a display.
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", "target/risk.jad", "risk" });
        // Polls every 5 ms, up to 1000 times, until MapScreen owns the root, noting whether a
        // CheckedAction screen showed on the way.
        for (int i = 0; i < 1000 && !(GameUtil.root != null && GameUtil.root.owner instanceof MapScreen); i++) {
            sawLoading |= GameUtil.root != null && GameUtil.root.owner instanceof CheckedAction;
            Thread.sleep(5);
        }
        waitFor(MapScreen.class);
        // Checks the session's alpha at the moment the menu first shows.
        loadedAtMenu = SpriteOps.isLoaded(GameUtil.root.state.game.session.alpha);
        synchronized (GameUtil.lock) {
            SpriteOps.applySettings(0, GameUtil.root.state.cursor);
        }
    }

    static void waitFor(Class screen) throws InterruptedException {
        // Waits up to 10 s, polling every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !(GameUtil.root != null && screen.isInstance(GameUtil.root.owner)))
            Thread.sleep(20);
        // The final check throws with the screen actually present, so the failure names it.
        if (!screen.isInstance(GameUtil.root.owner))
            throw new AssertionError("no " + screen.getName() + " but " + GameUtil.root.owner);
    }

    static TimedObject open(int id, Class screen) throws InterruptedException {
        // The current owner is kept so the loop can wait for it to change; otherwise reopening the
        // screen already shown would pass waitFor on the old one.
        TimedObject old = GameUtil.root.owner;
        synchronized (GameUtil.lock) {
            GameUtil.open(id);
        }
        for (int i = 0; i < 500 && GameUtil.root.owner == old; i++)
            Thread.sleep(10);
        waitFor(screen);
        settle();
        return GameUtil.root.owner;
    }

    // waits until the game thread has taken every queued event
    static void settle() throws InterruptedException {
        // A queueSize of 0 only means the events were taken; the empty lock block then waits until
        // the game thread has finished handling the last one.
        for (int i = 0; i < 200 && GameUtil.midlet.queueSize > 0; i++)
            Thread.sleep(10);
        synchronized (GameUtil.lock) {
        }
    }

    static void press(int keyCode) throws InterruptedException {
        // Settles after both the press and the release, so a test sees the screen after the whole
        // key stroke.
        GameUtil.canvas.keyPressed(keyCode);
        settle();
        GameUtil.canvas.keyReleased(keyCode);
        settle();
    }

    static void tick(int ms) {
        synchronized (GameUtil.lock) {
            // Adds ms to the clock and ticks with the owner's time left as it is.
            time += ms;
            GameUtil.tick(time, ms, GameUtil.root.zone);
        }
    }

    // one frame of the game while the game thread's own ticks are held off
    static void step(int ms) {
        synchronized (GameUtil.lock) {
            // time 0 makes the owner's isActive true for this one tick; MAX_VALUE afterwards keeps
            // it false until the next step.
            GameUtil.root.owner.time = 0;
            time += ms;
            GameUtil.tick(time, ms, GameUtil.root.zone);
            GameUtil.root.owner.time = Integer.MAX_VALUE;
        }
    }

    // a dealt game of three players, held still
    static Context newGame(boolean computers) throws InterruptedException {
        Encoder e = GameUtil.root.state.encoder;
        synchronized (GameUtil.lock) {
            // Three players, and the order filled with 0 to 5 seats them in turn; screen 4 opens
            // the board.
            SpriteOps.prepare(e);
            e.playerCount = 3;
            e.enabled = true;
            GameUtil.root.state.cursor.mode = 1;
            for (int i = 0; i < 6; i++)
                e.order[i] = i;
            GameUtil.open(4);
        }
        waitFor(GameScene.class);
        // levelKind stays 1 while the game is dealt; waits up to 5 s for the deal to end.
        for (int i = 0; i < 500 && e.levelKind == 1; i++)
            Thread.sleep(10);
        synchronized (GameUtil.lock) {
            // Holds the screen still and resets stateCode, so a test's stateCode checks start from
            // 0.
            GameUtil.root.owner.time = Integer.MAX_VALUE;
            e.buffers[0].active = computers;
            e.stateCode = 0;
        }
        return ((GameScene) GameUtil.root.owner).context;
    }

    /**
     * Sets only owner and armies; counts, paths and cards are left as they are.
     */
    static void own(int player, int armies, int[] territories) {
        Encoder e = GameUtil.root.state.encoder;
        for (int i = 0; i < territories.length; i++) {
            e.owners[territories[i]] = player;
            e.armies[territories[i]] = armies;
        }
    }

    /**
     * Both ends are included, so own(1, 1, 0, 41) covers all 42 territories.
     */
    static void own(int player, int armies, int from, int to) {
        for (int t = from; t <= to; t++)
            own(player, armies, new int[] { t });
    }

    // a new game from the main menu by the keys, once it is dealt
    static void newGameByKeys() throws InterruptedException {
        Encoder e = GameUtil.root.state.encoder;
        // FIRE opens ItemScreen, four DOWNs reach the entry that starts a game, and FIRE starts
        // it.
        press(FIRE);
        waitFor(ItemScreen.class);
        for (int i = 0; i < 4; i++)
            press(DOWN);
        press(FIRE);
        waitFor(GameScene.class);
        for (int i = 0; i < 500 && e.levelKind == 1; i++)
            Thread.sleep(10);
        // Fails if the deal is still running after the 5 s wait.
        if (e.levelKind == 1)
            throw new AssertionError("not dealt");
    }

    // MicroEmulator gives a shifted key (* or #) back released as its digit, and takes its next press for a repeat
    static void pressShifted(int code, int released, boolean again) throws InterruptedException {
        // The release is sent as the digit code, released, and not as the pressed one.
        if (again)
            GameUtil.canvas.keyRepeated(code);
        else
            GameUtil.canvas.keyPressed(code);
        settle();
        GameUtil.canvas.keyReleased(released);
        settle();
    }

    /**
     * Canvas game key codes; each is negative, unlike a character key.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

}
