public final class Installer extends ListMenuScreen {

    public Installer(int x, int y) {
        super(x, y);
    }

    public final void update() {
        super.update();
        ByteBuffer pb = new ByteBuffer(2);
        GameUtil.append((ByteBuffer) SpriteOps.get(5, this.scene), pb);

        ByteBuffer dot = new ByteBuffer(GameUtil.encode("."), 2);
        ByteBuffer version = new ByteBuffer((byte) 1, 2);
        GameUtil.append(dot, version);
        GameUtil.append(new ByteBuffer((byte) 11, 2), version);
        GameUtil.append(dot, version);
        GameUtil.append(new ByteBuffer((short) 25, 2), version);
        ByteBuffer va2 = new ByteBuffer(version, 2);

        ByteBuffer buf3 = new ByteBuffer(GameUtil.readAttr(
                GameUtil.encode("MIDlet-Version")),
                2);

        if (!GameUtil.matches(va2, buf3)) {
            GameUtil.appendChars(GameUtil.encode("-Error"), va2);
        }

        GameUtil.append(va2, pb);
        GameUtil.append((ByteBuffer) SpriteOps.get(6, this.scene), pb);
        SpriteOps.setContent(this.selectedItem, pb);
    }
}
