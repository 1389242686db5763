/**
 * Text held in a char array whose first length characters are the content, tagged with a kind
 * byte. Every constructor starts from an empty 16-char array and then fills it through GameUtil
 * with another buffer's text (sharing that buffer's values array), a char array, or an integer's
 * decimal digits. toString copies out only the used part.
 */
public final class ByteBuffer {
    public char[] chars;
    public int length;
    public int[] values;
    public byte kind;

    public ByteBuffer(int kind) {
        this.kind = (byte) kind;
        this.chars = new char[16];
    }

    public ByteBuffer(ByteBuffer src, int kind) {
        this(kind);
        if (src != null) {
            GameUtil.append(src, this);
            this.values = src.values;
        }
    }

    public ByteBuffer(char[] text, int kind) {
        this(kind);
        GameUtil.appendChars(text, this);
    }

    public ByteBuffer(int number, int kind) {
        this(kind);
        GameUtil.appendChars(String.valueOf(number).toCharArray(), this);
    }

    public String toString() {
        return new String(chars, 0, length);
    }
}
