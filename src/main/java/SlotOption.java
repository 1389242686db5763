/**
 * Timer whose start, for param below 4, assigns that roster table entry to the inventory and calls
 * hud.start(-99).
 */
public final class SlotOption extends Timer {
    public final void start(int param) {
        Actor owner = GameUtil.game.screen;
        if (param < 4) {
            SpriteOps.setSlot(owner.state.player.table[param], owner.state.inventory);
            owner.state.hud.start(-99);
        }
    }

    public final void stop() {}
}
