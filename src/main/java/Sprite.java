/**
 * Draws frames from a sheet renderer. frames holds eight shorts per frame, so getFrameCount is
 * length>>3. Shorts 0-3 go to the draw call as source values, 4-5 are offsets from the pivot, and
 * 6-7 are the values getSpriteX and getSpriteY return. Flipping replaces the x offset with
 * [6]-[4]-[2]: with [6]=20, [4]=3, [2]=10 and pivot 0, x becomes 7 instead of 3. Mirroring does
 * the same for y with 7, 5 and 3. A highlight or shadow draw goes through GameUtil.drawTransformed
 * with pivot-relative offsets; otherwise SpriteOps.drawSprite gets absolute positions.
 */
public final class Sprite extends Renderer {
    public Renderer sheet;
    public short[] frames;

    public Sprite() {
        super(1);
    }

    public final short getSpriteX(int n) {
        return frames[(n << 3) + 6];
    }

    public final short getSpriteY(int n) {
        return frames[(n << 3) + 7];
    }

    public final int getFrameCount() {
        return this.frames.length >> 3;
    }

    public final void drawSprite(int index, Renderer ctx, short pivotX, short pivotY, short flags, short isShadow, boolean flip, boolean mirror, boolean highlight, boolean shadow) {
        int base = index << 3;
        short[] data = this.frames;
        short rawX = data[base + 6];
        int drawX = pivotX + data[base + 4];
        if (flip) {
            drawX = pivotX + data[base + 6] - data[base + 4] - data[base + 2];
        }
        short rawY = data[base + 7];
        int drawY = pivotY + data[base + 5];

        if (mirror) {
            drawY = pivotY + data[base + 7] - data[base + 5] - data[base + 3];
        }
        if (highlight || shadow) {
            GameUtil.drawTransformed(sheet, rawX, rawY, (short)(drawX - pivotX), (short)(drawY - pivotY), data[base], data[base + 1], data[base + 2], data[base + 3], pivotX, pivotY, flags, isShadow, ctx);
        } else {
            SpriteOps.drawSprite(this.sheet, (short)drawX, (short)drawY, data[base], data[base + 1], data[base + 2], data[base + 3], flip, mirror, ctx);
        }
    }
}
