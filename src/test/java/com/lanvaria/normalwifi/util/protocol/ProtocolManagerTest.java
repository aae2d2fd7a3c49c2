/*
 * Calls ProtocolManager's take-off and speed methods, then reads its private protocol fields
 * through reflection to check the frame each one would send.
 */
package com.lanvaria.normalwifi.util.protocol;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolManagerTest {

    @Test
    public void takeOffReachesEachProtocolsFrame() throws Exception {
        ProtocolManager m = new ProtocolManager();
        m.setOneKeyFly();
        // one-key fly is flag1's lowest bit in the stick frames
        assertEquals(1, this.<Protocol1>of(m, "protocol1").packaging()[5]);
        assertEquals(1, this.<Protocol1>of(m, "protocolGps_H").packaging()[5]);
        // The Quanzhi frame carries flag1 one byte later, at index 6.
        assertEquals(1, this.<ProtocolOfQuanzhi>of(m, "protocolHuiYuan").packaging()[6]);
        // the GPS ones send a nav command (0x22) of type take-off (2)
        for (String gps : new String[]{"protocolGps", "protocolGps_D", "protocolGps_F"}) {
            byte[] f = this.<ProtocolOfGPSD>of(m, gps).getCData();
            assertEquals(gps, 0x22, f[2]);
            assertEquals(gps, 2, f[8]);
        }
    }

    @Test
    public void speedScalesSticks() {
        ProtocolManager m = new ProtocolManager();
        m.setSpeed(9);
        m.setChannel1((byte) 200);
        assertEquals((byte) 200, m.getChannel1());
        m.setSpeed(3);
        m.setChannel1((byte) 200);
        // Speed 3 of 9 keeps a third of the stick's distance from 128, 24 of 72, while speed 9
        // keeps all of it.
        assertEquals((byte) 152, m.getChannel1()); // 128 + 72 * 3 / 9
    }

    @SuppressWarnings("unchecked")
    private <T> T of(ProtocolManager m, String name) throws Exception {
        // Fields are found by name, so renaming one in ProtocolManager makes these checks throw
        // NoSuchFieldException.
        java.lang.reflect.Field f = ProtocolManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(m);
    }
}
