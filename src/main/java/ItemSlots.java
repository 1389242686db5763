/**
 * Holds one handle, which play treats as the scene of sound clips.
 */
public final class ItemSlots {
    public Handle alpha;
}
