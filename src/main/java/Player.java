/*
 * play starts a thread only when none is alive; otherwise it just swaps in the clip, loop flag and
 * volume, and the running loop reads them on its next note. The thread ends once clip is null.
 */
import javax.microedition.media.Manager;

// plays a clip of tones (note, milliseconds, note, milliseconds, ...) on its own thread
public final class Player implements Runnable {
    public SoundClip clip;
    public boolean loop;
    public int volume;
    public Thread thread;

    public final void play(SoundClip clip, boolean loop, int level) {
        this.clip = clip;
        this.loop = loop;
        // The sound level times 33, so level 3 gives volume 99.
        this.volume = level * 33;
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public final void run() {
        SoundClip playing;
        while ((playing = clip) != null) {
            int[] notes = playing.notes;
            // Leaves the clip as soon as clip is replaced or cleared; a trailing odd value is
            // ignored.
            for (int i = 0; i + 1 < notes.length && clip == playing; i += 2) {
                try {
                    // A negative pitch is a rest: no tone plays but the pause still runs, and tone
                    // errors are swallowed so timing holds.
                    if (notes[i] >= 0)
                        Manager.playTone(notes[i], notes[i + 1], volume);
                } catch (Throwable e) {
                }
                try {
                    Thread.sleep(notes[i + 1]);
                } catch (InterruptedException e) {
                }
            }
            // Only an unreplaced one-shot clears clip; a looping clip starts over.
            if (!loop && clip == playing)
                clip = null;
        }
    }
}
