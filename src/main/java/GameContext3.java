public final class GameContext3 {
    public Timer[] options;
    public Layout layout;
    public Camera camera;
    public Board board;
    public ScreenManager sound;
    public Counter counter;
    public Stats stats;
    public CountdownState hud;
    public Cursor settings;
    public Roster player;
    public Inventory inventory;
    public Message message;
    public Score score;
    public PlayerPair players;
    public LevelConfig level;
    public MapData map;
    public Tracker tracker;
    public Encoder bonus;
}
