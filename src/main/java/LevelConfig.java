/**
 * Holds a difficulty value that starts at 2.
 */
public final class LevelConfig {
    public int difficulty;

    public LevelConfig() {
        this.difficulty = 2;
    }
}
