/*
 * Actor is a general record whose constructor initializes a different subset of its many public
 * fields for each kind code. Kind 2 builds the shared root state. It binds through GameUtil,
 * stamps the start time, creates RootState with its sub-objects, wires the hud dispatcher to the
 * screens and players, and registers nine timer rules into a 15-slot array before calling
 * SpriteOps.finish. Kinds 1 and 14 go through GameUtil.attach and kind 11 through GameUtil.bind.
 * The remaining kinds only set flags such as active and turn, or allocate small counter and table
 * arrays.
 */
import javax.microedition.lcdui.Font;
import java.util.Vector;

public final class Actor {
    public short index;
    public Actor[] children;
    public Renderer view;
    public ByteBuffer buffer;
    public short[] codes;
    public Actor source;
    public byte type;
    public ObjectHolder holder;
    public short width;
    public Context context;
    public byte mode;
    public byte kind;
    public Actor head;
    public RootState state;
    public Component component;
    public short height;
    public Actor tail;
    public int[] counters;
    public Actor parent;
    public short left;
    public int targetIndex;
    public boolean ready;
    public boolean dirty;
    public PlayerState player;
    public short radius;
    public short size;
    public short[] table;
    public boolean open;
    public byte turn;
    public int depth;
    public Actor right;
    public Actor prev;
    public boolean hidden;
    public Actor next;
    public int cost;
    public short weight;
    public Actor other;
    public Renderer skin;
    public int score;
    public boolean locked;
    public Vector items;
    public boolean paused;
    public Actor linked;
    public short order;
    public Actor target;
    public boolean active;
    public short top;
    public int id;
    public int activeSlot;
    public int cooldown;
    public byte[] slotMap;
    public TimedObject owner;
    public ScreenManager zone;
    public boolean gamePaused;
    public boolean needsRepaint;
    public PlayerState playerState;
    public Font font;
    public int imageIndex;
    public int layer;
    public int timer;
    public int color;

    /**
     * The kind is stored as a byte before the switch, so codes above 127 wrap to negative values.
     * Each case returns at once, so any field a case does not touch keeps its Java default of
     * null, 0 or false. Kind 16 leaves every field except kind at that default.
     */
    public Actor(int kind) {
        int now;
        RootState gs;
        KeyHandler keys;
        SlotOption slotRule;
        Sink sinkRule;
        MenuState menuRule;
        PauseState pauseRule;
        SettingsOption optA;
        SettingsOption optB;
        SettingsOption optC;
        SettingsOption optD;
        SettingsOption optE;
        this.kind = (byte) kind;
        switch (kind) {
            case 0:
                this.active = true;
                this.turn = -1;
                return;
            case 1:
                GameUtil.attach(this);
                return;
            case 2:
                GameUtil.bind(this);
                // Casting currentTimeMillis to int keeps only its low 32 bits, so the stored start
                // time can be negative. Code comparing it with later timestamps must cast those
                // the same way.
                now = (int) System.currentTimeMillis();
                GameUtil.game.time = now;
                this.state = new RootState();
                gs = this.state;
                gs.shortTable = new ShortTable();
                gs.game = new GameState();
                gs.ticker = new Ticker();
                gs.view = new ViewState();
                gs.resources = new ResourceManager();
                gs.itemCell = new ItemCell();
                gs.layout = new LayoutHolder();
                gs.auxCounter = new Counter2();
                gs.encoder = new Encoder();
                gs.levelConfig = new LevelConfig();
                new Placeholder();
                gs.counter = new Counter();
                gs.screens = new ScreenManager();
                // The screen manager and the player pair must exist before the next lines store
                // them in the dispatcher as handler and context, so these constructions must stay
                // above the wiring.
                gs.players = new PlayerPair();
                gs.hud = new Dispatcher();
                keys = gs.hud;
                keys.handler = gs.screens;
                keys.context = gs.players;
                // The rule indices registered below are 0 and 7 through 14, nine rules in all. The
                // highest index, 14, fits the 15 slots. A new rule index of 15 or more would need
                // this array enlarged.
                gs.timers = new Timer[15];
                gs.countdown = new CountdownState();
                // Every rule follows the same pattern: a four-int parameter array whose first two
                // values are 15 and 14, passed to SpriteOps.addRule with the rule index, the
                // length 4 and a small code, then SpriteOps.register to add the rule object to
                // gs.timers. addRule runs before register for each rule.
                int[] params1 = new int[4];
                params1[0] = 15;
                params1[1] = 14;
                params1[2] = 15;
                params1[3] = 16;
                slotRule = new SlotOption();
                SpriteOps.addRule(0, params1, 4, 2, slotRule);
                SpriteOps.register(slotRule, gs.timers);

                int[] params2 = new int[4];
                params2[0] = 15;
                params2[1] = 14;
                params2[2] = 16;
                params2[3] = 7;
                sinkRule = new Sink();
                SpriteOps.addRule(8, params2, 4, 3, sinkRule);
                SpriteOps.register(sinkRule, gs.timers);

                int[] params3 = new int[4];
                params3[0] = 15;
                params3[1] = 14;
                params3[2] = 16;
                params3[3] = 8;
                menuRule = new MenuState();
                SpriteOps.addRule(7, params3, 4, 0, menuRule);
                SpriteOps.register(menuRule, gs.timers);

                int[] params4 = new int[4];
                params4[0] = 15;
                params4[1] = 14;
                params4[2] = 16;
                params4[3] = 16;
                pauseRule = new PauseState();
                SpriteOps.addRule(9, params4, 4, 0, pauseRule);
                SpriteOps.register(pauseRule, gs.timers);

                int[] params5 = new int[4];
                params5[0] = 15;
                params5[1] = 14;
                params5[2] = 15;
                params5[3] = 11;
                optA = new SettingsOption();
                SpriteOps.addRule(10, params5, 4, 1, optA);
                SpriteOps.register(optA, gs.timers);

                int[] params6 = new int[4];
                params6[0] = 15;
                params6[1] = 14;
                params6[2] = 15;
                params6[3] = 12;
                optB = new SettingsOption();
                SpriteOps.addRule(11, params6, 4, 1, optB);
                SpriteOps.register(optB, gs.timers);

                int[] params7 = new int[4];
                params7[0] = 15;
                params7[1] = 14;
                params7[2] = 15;
                params7[3] = 13;
                optC = new SettingsOption();
                SpriteOps.addRule(12, params7, 4, 1, optC);
                SpriteOps.register(optC, gs.timers);

                int[] params8 = new int[4];
                params8[0] = 15;
                params8[1] = 14;
                params8[2] = 15;
                params8[3] = 14;
                optD = new SettingsOption();
                SpriteOps.addRule(13, params8, 4, 1, optD);
                SpriteOps.register(optD, gs.timers);

                int[] params9 = new int[4];
                params9[0] = 15;
                params9[1] = 14;
                params9[2] = 16;
                params9[3] = 9;
                optE = new SettingsOption();
                SpriteOps.addRule(14, params9, 4, 0, optE);
                SpriteOps.register(optE, gs.timers);

                // The animation task and cursor are created after all rule registration.
                // SpriteOps.finish runs last, once every RootState field it might read has been
                // set.
                gs.animation = new AnimationTask();
                gs.cursor = new Cursor();
                SpriteOps.finish(this);
                return;
            case 3:
                this.active = true;
                this.turn = -1;
                return;
            case 4:
            case 6:
                this.active = true;
                return;
            case 5:
                this.counters = new int[12];
                return;
            case 7:
                this.active = true;
                this.turn = -1;
                this.dirty = true;
                return;
            case 8:
                this.active = true;
                this.table = new short[3];
                return;
            case 9:
                this.active = true;
                this.counters = new int[1];
                return;
            case 10:
                this.active = true;
                this.turn = -1;
                this.mode = -1;
                return;
            case 11:
                GameUtil.bind(this);
                return;
            case 12:
                this.counters = new int[12];
                return;
            case 13:
                // dirty is assigned true and then false, so kind 13 ends with dirty false. Unlike
                // the other kinds, it also starts paused, with targetIndex and cost set to -1.
                this.active = true;
                this.turn = -1;
                this.dirty = true;
                this.targetIndex = -1;
                this.cost = -1;
                this.paused = true;
                this.dirty = false;
                return;
            case 14:
                GameUtil.attach(this);
                // The table is forced to null after attach, so anything attach may have stored in
                // it does not survive for kind 14.
                this.table = null;
                return;
            case 15:
                // Kind 15 is the only case that sets turn to 0 rather than -1. It also gets its
                // own ByteBuffer and a weight of 1.
                this.active = true;
                this.turn = 0;
                this.buffer = new ByteBuffer(2);
                this.weight = 1;
                return;
            case 16:
                return;
            case 17:
            case 18:
                this.active = true;
                this.turn = -1;
                return;
            // Unlisted kind codes are set up the same way as kinds 0, 3, 17 and 18.
            default:
                this.active = true;
                this.turn = -1;
                return;
        }
    }
}
