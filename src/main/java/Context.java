/**
 * Holds one screen's working state. The constructor allocates six BattleState handlers, 42
 * GameContext slots, six pending actors and six lastValues, and the field initializer adds six
 * slotActors before the constructor body runs. lastItem, lastIndex, last and top start at -1 and
 * moveStep at 1. Every other field keeps Java defaults, so code must tolerate null focus, root,
 * panel, primary and secondary until they are assigned.
 */
public final class Context {
    public int mode;
    public Actor focus;
    public int count;
    public GameContext[] slots;
    public int index;
    public int depth;
    public int moveStep;
    public short top;
    public Actor[] pendingActors;
    public int limit;
    public short lastIndex;
    public boolean dirty;
    public short sel;

    public int frame;
    public int timeout;
    public short lastItem;
    public Actor root;
    public Actor panel;
    public int tick;
    public short scoreA;
    public short scoreB;
    public short maxScore;
    public boolean paused;
    public short last;
    public BattleState[] handlers;

    public short cursorY;
    public short cursorX;
    public int pressCount;
    public short layer;
    public boolean done;
    public int[] lastValues;

    public GameContext primary;
    public boolean busy;
    public boolean visible;
    public Actor[] slotActors = new Actor[6];

    public boolean locked;
    public GameContext secondary;
    public short rank;
    public Actor pending;
    public short endY;
    public short gapY;
    public short halfHeight;
    public short offsetBase;
    public short offsetBase2;
    public short span;
    public short startX;
    public short startY;
    public int slotCount;
    public boolean redraw;
    public boolean dirtyFlag;

    public Context() {
        super();
        this.handlers = new BattleState[6];
        this.slots = new GameContext[42];
        this.pendingActors = new Actor[6];
        this.lastValues = new int[6];
        this.lastItem = -1;
        this.lastIndex = -1;
        this.last = -1;
        this.top = -1;
        this.moveStep = 1;
    }
}
