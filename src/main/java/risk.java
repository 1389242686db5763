/*
 * MIDlet that creates the app context and runs one game thread. startApp goes through resumeGame,
 * which starts the thread once and afterwards posts a type 4 event whenever a pause is pending or
 * active. About every 10 ms the loop drains packed events under GameUtil.lock, advances key-repeat
 * and game time, repaints when flagged, and runs queued scenes in order. playTime and pauseStart
 * together keep a game clock that excludes paused spans.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class risk extends MIDlet implements Runnable
{
	public boolean inputBlocked;
	public volatile boolean busy;
	public volatile boolean pausePending;
	public volatile boolean paused;
	public boolean loaded;
	public boolean rightPanel;
	public String missionText;
	public boolean actionDone;
	public boolean needsRepaint;
	/**
	 * Holds up to eight packed events, with queueSize counting the filled prefix.
	 */
	public long[] eventQueue;
	public int queueSize;
	public int pendingKey;
	public int playTime;
	public int pauseStart;
	public boolean pauseHandled;
	public int lastInputTime;
	public boolean canStart;

	public volatile boolean stopped;

	public final void resumeGame()
	{
		// Shifting playTime forward by the paused span keeps that span out of game time; a pause
		// from 10000 to 13000 moves playTime 3000 later.
		if (pauseStart != -1) {
			playTime += (int)System.currentTimeMillis() - pauseStart;
			pauseStart = -1;
		}
		// run clears canStart, so only the first call creates the thread and the AppContext.
		if (gameThread != null || !canStart) {
			if (pausePending || paused)
				GameUtil.postEvent(-1, 4, this);
		} else {
			gameThread = new Thread(this);
			GameUtil.game = new AppContext();
			GameUtil.game.midlet = this;
			GameUtil.surface = new GraphicsRenderer(new int[] { 352, 416, 24 });
			GameUtil.root = new Actor(2);
			gameThread.start();
		}
	}

	public final void pauseApp()
	{
		GameUtil.pauseGame(this);
	}

	public final void destroyApp(boolean force)
	{
		// The stopped flag makes release run once and ends the run loop.
		if (!stopped) {
			stopped = true;
			SpriteOps.release(GameUtil.root);
		}
	}

	public final void startApp()
	{
		resumeGame();
	}

	public risk()
	{
		eventQueue = new long[8];
		missionText = "";
		pendingKey = -1;
		playTime = (int)System.currentTimeMillis();
		pauseStart = -1;
		canStart = true;
		GameUtil.midlet = this;
		GameUtil.app = this;
	}

	public Thread gameThread;

	public void run()
	{
		// The canvas is created and shown on the game thread before the loop begins.
		GameUtil.canvas = new GameCanvas();
		GameUtil.redraw = false;
		Display.getDisplay(this).setCurrent(GameUtil.canvas);
		canStart = false;
		while (true) {
			if (stopped)
				break;
			try {
				Thread.sleep(10L);
			} catch (Exception ignored) {
			}
			int eventKey = 0;
			int eventType = 0;
			Object lock = GameUtil.lock;
			synchronized (lock) {
				while (queueSize > 0) {
					// inputBlocked stops draining for this pass, and is cleared after the loop,
					// leaving the remaining events for the next pass.
					if (inputBlocked)
						break;
					synchronized (eventQueue) {
						// each queued event holds its type in the high 32 bits and its key in the low 32 bits
						long event = eventQueue[0];
						eventKey = (int)(event & 0xFFFFFFFFL);
						eventType = (int)(event >> 32);
						// The remaining events shift down one slot, and seven moves cover the
						// eight-entry array.
						if (queueSize > 1) {
							for (int i = 0; i < 7; i++)
								eventQueue[i] = eventQueue[i + 1];
						}
						queueSize--;
					}
					switch (eventType) {
						// Type 0 calls handleKey with false unless the mapped key equals
						// root.activeSlot, while type 1 always calls it with true.
						case 0:
							int index = SpriteOps.gameKeyOf(eventKey, GameUtil.canvas);
							if (GameUtil.root.activeSlot != index)
								GameUtil.handleKey(index, false, GameUtil.root);
							continue;
						case 1:
							GameUtil.handleKey(SpriteOps.gameKeyOf(eventKey, GameUtil.canvas), true, GameUtil.root);
							continue;
						// Type 4 stamps lastInputTime, unpauses the screen if needed and restores
						// rightPanel from loaded, and only then clears paused.
						case 4:
							lastInputTime = (int)System.currentTimeMillis();
							busy = false;
							if (paused) {
								GameUtil.game.screen.needsRepaint = true;
								Actor actor = GameUtil.game.screen;
								if (actor.gamePaused) {
									GameUtil.game.screen.needsRepaint = true;
									SpriteOps.setPaused(false, actor);
								}
								GameUtil.getScreen().rightPanel = loaded;
								if (loaded)
									GameUtil.refresh(GameUtil.getScreen());
								try {
									Thread.sleep(1L);
								} catch (InterruptedException ignored) {
								}
								paused = false;
								actionDone = true;
							}
							continue;
						// Type 2 clears pausePending, sets paused and pauses the screen if it is
						// not already paused.
						case 2:
							pausePending = false;
							paused = true;
							Actor screen = GameUtil.game.screen;
							if (!screen.gamePaused) {
								GameUtil.game.screen.needsRepaint = true;
								SpriteOps.setPaused(true, screen);
							}
							pauseHandled = true;
							continue;
					}
				}
				inputBlocked = false;
			}
			// A set needsRepaint flag reruns resumeGame once the canvas is shown.
			if (needsRepaint && GameUtil.canvas.isShown()) {
				needsRepaint = false;
				resumeGame();
			}
			if (paused)
				continue;
			int elapsed = (int)System.currentTimeMillis();
			synchronized (lock) {
				GameCanvas canvas = GameUtil.canvas;
				// Game time is now minus playTime, frozen at pauseStart while a pause is recorded,
				// and dt is the change since the previous tick.
				int delta = pauseStart == -1 ? (int)System.currentTimeMillis() - playTime : pauseStart - playTime;
				int dt = delta - canvas.lastTime;
				Actor screen = GameUtil.game.screen;
				int activeSlot = screen.activeSlot;
				int cooldown = screen.cooldown;
				if (activeSlot != 0) {
					// Integer.MAX_VALUE becomes -350, so the first dispatch needs over 500 ms of
					// accumulated dt and each later one over 150 ms.
					if (cooldown == Integer.MAX_VALUE) {
						cooldown = -350;
					} else {
						if ((cooldown += dt) > 150) {
							cooldown = 0;
							int key = activeSlot;
							// A nonzero slotMap entry replaces the slot as the dispatched key.
							byte value = screen.slotMap[activeSlot];
							if (value != 0)
								key = screen.slotMap[activeSlot];
							SpriteOps.dispatch(screen.owner, -119, key, screen.owner);
						}
					}
				}
				screen.cooldown = cooldown;
				GameUtil.tick(delta, dt, screen.zone);
				canvas.lastTime = delta;
				GameUtil.redraw = true;
			}
			if (stopped)
				break;
			// For 2000 ms after the last type 4 event, every pass forces a redraw.
			if (elapsed - lastInputTime < 2000) {
				GameUtil.redraw = true;
				GameUtil.game.screen.needsRepaint = true;
			}
			if (GameUtil.redraw && GameUtil.game.screen.needsRepaint) {
				GameUtil.canvas.repaint();
				try {
					GameUtil.canvas.serviceRepaints();
				} catch (Exception ignored) {
				}
			}
			synchronized (lock) {
				Vector queue = GameUtil.game.items;
				// Scenes run in queue order, and one whose advanceScene returns false stays at the
				// head, holding back the rest until a later pass.
				while (!queue.isEmpty()) {
					Scene scene = (Scene)queue.elementAt(0);
					GameUtil.startScene(scene);
					if (!GameUtil.advanceScene(scene))
						break;
					queue.removeElement(scene);
				}
			}
		}
	}
}
