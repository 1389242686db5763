/**
 * Mutable record for many counters and tables. It uses six-element int and boolean arrays,
 * 42-element owners and armies, a 44-element deck and cards, a 6x9 matrix, and three- and
 * two-element dice arrays. The constructor fills the six-element arrays per index: freqs[i]=i,
 * offsetTable[i]=i-1 (giving -1 through 4), scores and sizeTable 0, links -1 and buffers null.
 * Several indices start at -1 and position starts at 25. SpriteOps.prepare(this) runs before
 * selection is assigned, so selection is still null during prepare.
 */
public final class Encoder {
    public int budget = 100;
    public byte levelKind = 0;
    public int[] bonuses = new int[6];
    public int level = 0;
    public int hover = -1;
    public boolean hintShown;
    public int mode;
    public boolean frozen;
    public byte phase = 0;
    public byte activeIndex;
    public int[] owners = new int[42];
    public int[] armies = new int[42];
    public int focusIndex = -1;
    public int primaryIndex = -1;
    public int[] counts = new int[6];
    public int[] colors = new int[6];
    public int[] order = new int[6];
    public boolean ready;
    public int[] attackerDice = new int[3];
    public int[] defenderDice = new int[2];
    public boolean[] slotFlags = new boolean[6];
    public boolean[] toggles = new boolean[2];
    public byte stage = 4;
    public byte[] pair = new byte[2];
    public boolean[] seenFlags = new boolean[2];
    public boolean[] usedFlags = new boolean[2];
    public boolean triggered;
    public int mask;
    public boolean enabled;
    public boolean[] marks = new boolean[2];
    public int[] deck = new int[44];
    public short code = 0;
    public int focus = -1;
    public Handle altHandle;
    public byte stateCode;
    public boolean[] states = new boolean[2];
    public short[] cards = new short[44];
    public int lastIndex = -1;
    public Handle spareHandle;
    public int stepCount;
    public int repeatLimit;

    public Handle lastHandle;
    public int[][] matrix = new int[6][9];
    public int playerCount;
    public int[] paths = new int[6];
    public Tables selection;
    public int position = 25;
    public int defaultIndex = -1;
    public Handle prevHandle;
    public Handle baseHandle;
    public int total;
    public int tradeValue;
    public boolean[] mustTrade = new boolean[6];
    public Handle nextHandle;
    public int start;
    public int end;
    public int amount;
    public int reportTerritory = -1;
    public int limit;
    public int volume;
    public int runLen;
    public int[] freqs = new int[6];
    public int[] offsetTable = new int[6];
    public int[] scores = new int[6];
    public int[] sizeTable = new int[6];
    public int[] links = new int[6];
    public byte subKind = -1;

    public int reserve;
    public boolean doneFlag;
    public boolean flushed;
    public int altIndex = -1;
    public int extra;
    public Record[] buffers = new Record[6];
    public int variant;

    public Actor owner;
    public Handle handle;
    public int reportPlayer = -1;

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
        this.selection = new Tables();
    }
}
