import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas {
    public GraphicsRenderer renderer;
    public short viewport;

    public short cursorX;
    public int pausedTime;
    public short lastKey;
    public boolean ready;
    public short cursorY;

    public GameCanvas() {
        super();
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

    public final void sizeChanged(int n, int n2) {
    }

    public final void keyPressed(int n) {
        GameUtil.keyEvent(n, 0, GameUtil.view);
    }

    public final void keyRepeated(int n) {
        GameUtil.keyEvent(n, 0, GameUtil.view);
    }

    public final void keyReleased(int n) {
        GameUtil.keyEvent(n, 1, GameUtil.view);
    }

    public final void paint(Graphics graphics) {
        Object object = GameUtil.lock;
        synchronized (object) {
            if (!this.ready) {
                short[] arrs = GameUtil.surface.codes;
                this.cursorX = arrs[0];
                this.cursorY = arrs[1];
                this.lastKey = arrs[2];
                this.viewport = arrs[3];
                this.ready = true;
            }
            GameUtil.setClip(this.cursorX, this.cursorY, this.lastKey, this.viewport, (Renderer)this.renderer);
            this.renderer.graphics = graphics;
            SpriteOps.draw(GameUtil.surface, GameUtil.game.root);
            GameUtil.game.root.hidden = false;
        }
        GameUtil.redraw = false;
        if (GameUtil.view.repaintAll) {
            GameUtil.redraw = true;
            GameUtil.game.root.hidden = true;
            GameUtil.view.repaintAll = false;
        }
    }
}
