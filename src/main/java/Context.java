public final class Context {
    public int mode;
    public Actor focus;
    public int count;
    public GameContext[] slots;
    public int index;
    public int depth;
    public int scale;
    public short top;
    public Actor[] pending;
    public int limit;
    public short lastIndex;
    public boolean dirty;
    public short sel;

    public int frame;
    public int timeout;
    public short lastItem;
    public Actor first;
    public Actor second;
    public int tick;
    public short scoreA;
    public short scoreB;
    public short maxScore;
    public boolean paused;
    public short last;
    public BattleState[] handlers;

    public short spawnX;
    public short spawnY;
    public int hold;
    public short layer;
    public boolean done;
    public int[] weights;

    public GameContext screen;
    public boolean busy;
    public boolean visible;
    public Actor[] extras = new Actor[6];

    public boolean locked;
    public GameContext anchor;
    public short rank;

    public Context() {
        super();
        this.handlers = new BattleState[6];
        this.slots = new GameContext[42];
        this.pending = new Actor[6];
        this.weights = new int[6];
        this.lastItem = -1;
        this.lastIndex = -1;
        this.last = -1;
        this.top = -1;
        this.scale = 1;
    }
}
