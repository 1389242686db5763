import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class RiskTest {
    static int time;

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", "target/risk.jad", "risk" });
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !(GameUtil.root != null && GameUtil.root.owner instanceof MapScreen))
            Thread.sleep(50);
    }

    static void tick(int ms) {
        synchronized (GameUtil.lock) {
            time += ms;
            GameUtil.tick(time, ms, GameUtil.root.zone);
        }
    }

    @Test
    public void startReachesMainMenu() {
        assertTrue(GameUtil.root.owner instanceof MapScreen);
    }

    @Test
    public void computerGameEndsWithOneWinner() {
        Encoder e = GameUtil.root.state.encoder;
        synchronized (GameUtil.lock) {
            SpriteOps.prepare(e);
            e.offset = 3;
            GameUtil.open(4);
        }
        tick(20);
        tick(20);
        e.buffers[0].active = true;
        int n = 0;
        int last = -1;
        while (e.levelKind != 0 && n++ < 200000) {
            tick(50);
            if (e.levelKind != last) {
                last = e.levelKind;
                System.out.println("kind " + last + " player " + e.activeIndex + " owned " + Engine.ownedBy(e.activeIndex, e) + " tick " + n);
            }
        }
        assertEquals(0, e.levelKind);
    }
}
