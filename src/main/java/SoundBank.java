public final class SoundBank {
    public Handle bank;
}
