/**
 * Holds hidden and repaint flags; reset unhides, posting one event only when hidden was set, then
 * always asks for a full repaint.
 */
public final class ViewState {
    public boolean hidden;
    public boolean repaintAll;

    public final void reset() {
        if (hidden) {
            hidden = false;
            GameUtil.postEvent(-1, 4, GameUtil.midlet);
        }
        repaintAll = true;
    }
}
