/**
 * Shared game state reached through GameUtil.game.screen.state by screens, options and the game
 * loop; it holds public references only.
 */
public final class RootState {
    public Timer[] timers;
    public LayoutHolder layout;
    public GameState game;
    public Board board;
    public ScreenManager screens;
    public Counter counter;
    public Stats stats;
    /**
     * hud receives start(-100) from SettingsOption and start(-99) from SlotOption after they
     * change state.
     */
    public CountdownState hud;
    public Cursor cursor;
    public Roster player;
    public Inventory inventory;
    public Message message;
    public Score score;
    public PlayerPair players;
    public LevelConfig levelConfig;
    public MapData map;
    public Tracker tracker;
    public Encoder encoder;
    public ShortTable shortTable;
    public Ticker ticker;
    public ViewState view;
    public ResourceManager resources;
    public ItemCell itemCell;
    public Counter2 auxCounter;
    public CountdownState countdown;
    public AnimationTask animation;
}
