public final class Encoder {
    public int budget = 100;
    public byte typeByte = 0;
    public int[] bonuses = new int[6];
    public byte level = 0;
    public int hover = -1;
    public boolean active;
    public byte phase = 0;
    public int[] codes = new int[42];
    public int[] table = new int[42];
    public int currentIdx = -1;
    public int marker = -1;
    public int[] slotValues = new int[6];
    public int[] ranks = new int[6];
    public int[] weights = new int[6];
    public boolean started;
    public int[] counts = new int[3];
    public int[] bounds = new int[2];
    public boolean[] slotFlags = new boolean[6];
    public boolean[] toggles = new boolean[2];
    public byte stage = 4;
    public byte[] pair = new byte[2];
    public boolean[] seenFlags = new boolean[2];
    public boolean[] usedFlags = new boolean[2];
    public boolean finished;
    public int mask;
    public boolean enabled;
    public boolean[] marks = new boolean[2];
    public boolean[] choices = new boolean[2];
    public short code = 0;
    public int focus = -1;
    public Handle altHandle;
    public byte modeByte;
    public boolean[] states = new boolean[2];
    public short[] symbols = new short[44];
    public int lastIndex = -1;
    public Handle spareHandle;
    public int number;
    public int counter;

    public Handle lastHandle;
    public int[][] matrix = new int[6][9];
    public int offset;
    public int[] extras = new int[6];
    public Tables tables;
    public int position = 25;
    public int chosen = -1;
    public Handle prevHandle;
    public Handle baseHandle;
    public int total;
    public boolean[] marked = new boolean[6];
    public Handle nextHandle;
    public int start;
    public int end;
    public int amount;
    public int selected = -1;
    public int limit;
    public int volume;
    public int runLen;
    public int[] freqs = new int[6];
    public int[] offsetTable = new int[6];
    public int[] scores = new int[6];
    public int[] sizeTable = new int[6];
    public int[] links = new int[6];
    public byte side = -1;

    public int reserve;
    public boolean doneFlag;
    public boolean flushed;
    public int anchor = -1;
    public int extra;
    public Record[] buffers = new Record[6];
    public int round;

    public Actor owner;
    public Handle handle;
    public int previous = -1;

    public Encoder() {
        super();
        for (int slot = 0; slot < 6; ++slot) {
            this.buffers[slot] = null;
            this.freqs[slot] = slot;
            this.offsetTable[slot] = slot - 1;
            this.scores[slot] = 0;
            this.sizeTable[slot] = 0;
            this.links[slot] = -1;
        }
        SpriteOps.prepare(this);
        this.tables = new Tables();
    }
}
