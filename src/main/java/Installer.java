/**
 * A list screen that, on update, builds its selected item's text. The text is scene string 5, then
 * a version string built from three numbers joined by dots, then scene string 6. That version is
 * compared with the MIDlet-Version attribute from the application descriptor; if GameUtil.matches
 * fails, "-Error" is appended to the shown version before it goes into the text.
 */
public final class Installer extends ListMenuScreen {

    public Installer(int x, int y) {
        super(x, y);
    }

    public final void update() {
        super.update();
        ByteBuffer text = new ByteBuffer(2);
        GameUtil.append((ByteBuffer) SpriteOps.get(5, this.scene), text);

        ByteBuffer dot = new ByteBuffer(GameUtil.encode("."), 2);
        ByteBuffer version = new ByteBuffer((byte) 1, 2);
        GameUtil.append(dot, version);
        GameUtil.append(new ByteBuffer((byte) 11, 2), version);
        GameUtil.append(dot, version);
        GameUtil.append(new ByteBuffer((short) 25, 2), version);
        ByteBuffer shown = new ByteBuffer(version, 2);

        ByteBuffer declared = new ByteBuffer(GameUtil.readAttr(
                GameUtil.encode("MIDlet-Version")),
                2);

        if (!GameUtil.matches(shown, declared)) {
            GameUtil.appendChars(GameUtil.encode("-Error"), shown);
        }

        GameUtil.append(shown, text);
        GameUtil.append((ByteBuffer) SpriteOps.get(6, this.scene), text);
        SpriteOps.setContent(this.selectedItem, text);
    }
}
