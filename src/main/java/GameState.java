/**
 * Holds one ItemSlots, whose alpha handle play reads as the sound scene.
 */
public final class GameState {
    public ItemSlots session = new ItemSlots();
}
