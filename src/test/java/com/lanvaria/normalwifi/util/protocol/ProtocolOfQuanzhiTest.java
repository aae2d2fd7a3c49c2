/*
 * Checks ProtocolOfQuanzhi's 20-byte frame layout and its XOR, and that the clear calls zero both
 * command bytes.
 */
package com.lanvaria.normalwifi.util.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProtocolOfQuanzhiTest {

    @Test
    public void packagingLaysOutFrameWithXorOverBytes2To17() {
        ProtocolOfQuanzhi p = new ProtocolOfQuanzhi();
        p.setChannel1((byte) 0x11);
        p.setChannel2((byte) 0x22);
        p.setChannel3((byte) 0x33);
        p.setChannel4((byte) 0x44);
        p.calibration();
        p.noHead(true);
        p.setData(0x1234);
        // 11^22^33^44^04^01^34^12 = 67
        byte[] expected = new byte[20];
        // The frame holds channels in bytes 2 to 5, calibration's 0x04 and headless's 0x01 in
        // bytes 6 and 7, data low byte first, zeros through byte 17, then the XOR and 0x99.
        System.arraycopy(new byte[]{0x66, 20, 0x11, 0x22, 0x33, 0x44, 0x04, 0x01, 0x34, 0x12}, 0, expected, 0, 10);
        expected[18] = 0x67;
        expected[19] = (byte) 0x99;
        // A second packaging call must give the same frame as the first.
        p.packaging();
        assertArrayEquals(expected, p.packaging());
    }

    @Test
    public void clearFlagsResetCommandBits() {
        ProtocolOfQuanzhi p = new ProtocolOfQuanzhi();
        p.setOneKeyFly(true);
        p.stop();
        p.noHead(true);
        byte[] f = p.packaging();
        assertEquals(0x03, f[6]);
        assertEquals(0x01, f[7]);
        p.clearFlag1();
        p.clearFlag2();
        f = p.packaging();
        // Unlike Protocol1, headless is cleared here too.
        assertEquals(0, f[6]);
        assertEquals(0, f[7]);
    }
}
