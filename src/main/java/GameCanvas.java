/*
 * A Nokia FullCanvas that forwards visibility and key events to GameUtil and paints the root
 * actor. Presses and repeats both send phase 0, while releases send phase 1. paint runs under
 * GameUtil.lock: it caches the clip rectangle on the first call, hands the Graphics to the
 * renderer, draws the root and clears its hidden flag. After the lock is released, a pending
 * repaintAll request turns into a redraw flag and sets root.hidden again.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas {
    public GraphicsRenderer renderer;
    public short clipHeight;

    public short clipX;
    public int lastTime;
    public short clipWidth;
    public boolean ready;
    public short clipY;

    public GameCanvas() {
        super();
        // The renderer is the same object as GameUtil.surface, cast to GraphicsRenderer, so the
        // surface must already exist and be of that type when the canvas is built.
        this.renderer = (GraphicsRenderer)GameUtil.surface;
    }

    public final void hideNotify() {
        GameUtil.suspend(GameUtil.view);
        GameUtil.view.hidden = true;
    }

    public final void showNotify() {
        GameUtil.view.reset();
        GameUtil.game.root.hidden = true;
    }

    public final void sizeChanged(int width, int height) {
    }

    public final void keyPressed(int keyCode) {
        GameUtil.keyEvent(keyCode, 0, GameUtil.view);
    }

    public final void keyRepeated(int keyCode) {
        GameUtil.keyEvent(keyCode, 0, GameUtil.view);
    }

    public final void keyReleased(int keyCode) {
        GameUtil.keyEvent(keyCode, 1, GameUtil.view);
    }

    public final void paint(Graphics graphics) {
        synchronized (GameUtil.lock) {
            // The clip is read from surface.codes only once, as x, y, width and height. Later
            // changes to those codes are not picked up.
            if (!this.ready) {
                short[] clip = GameUtil.surface.codes;
                this.clipX = clip[0];
                this.clipY = clip[1];
                this.clipWidth = clip[2];
                this.clipHeight = clip[3];
                this.ready = true;
            }
            GameUtil.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight, this.renderer);
            // The Graphics must be set before SpriteOps.draw, because the surface being drawn is
            // this same renderer object.
            this.renderer.graphics = graphics;
            SpriteOps.draw(GameUtil.surface, GameUtil.game.root);
            GameUtil.game.root.hidden = false;
        }
        // These flags are updated outside the lock. A repaintAll request clears itself and leaves
        // redraw true with the root hidden again.
        GameUtil.redraw = false;
        if (GameUtil.view.repaintAll) {
            GameUtil.redraw = true;
            GameUtil.game.root.hidden = true;
            GameUtil.view.repaintAll = false;
        }
    }
}
