/**
 * Notes parsed from an 's' scene line, which Player reads as pitch and duration pairs.
 */
public final class SoundClip {
    public int[] notes;
    public boolean ready;
}
