/*
 * Checks Protocol1's outgoing frames byte by byte: the 13-byte layout with its two XOR checks, the
 * eight-byte and one-byte variants, and which flag bits the clear calls reset while headless stays
 * set.
 */
package com.lanvaria.normalwifi.util.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class Protocol1Test {

    @Test
    public void packagingLaysOutFrameWithBothXorChecks() {
        Protocol1 p = new Protocol1();
        p.setChannel3(0x12);
        p.calibration();
        p.rth();
        p.setData(0x1234);
        // check1 = 80^80^12^80^80 over bytes 1..5, check2 = 34^12^01 over bytes 8..10
        byte[] expected = {0x66, (byte) 0x80, (byte) 0x80, 0x12, (byte) 0x80, (byte) 0x80, 0x12, (byte) 0x99,
                0x34, 0x12, 0x01, 0x27, (byte) 0xA5};
        // Bytes 1, 2 and 4 keep 0x80 because only channel 3 is set, setData's 0x1234 lands low
        // byte first in bytes 8 and 9, and the two checks sit in byte 6 (0x12) and byte 11 (0x27).
        assertArrayEquals(expected, p.packaging());
    }

    @Test
    public void packageOf8IsTheFirstEightBytesOfTheFrame() {
        Protocol1 p = new Protocol1();
        p.setChannel3(0x40);
        p.stop();
        p.setData(0x55);
        assertArrayEquals(Arrays.copyOf(p.packaging(), 8), p.packageOf8());
    }

    @Test
    public void packageOf0IsOneZeroByte() {
        assertArrayEquals(new byte[]{0}, new Protocol1().packageOf0());
    }

    @Test
    public void clearFlagsResetOneShotBitsButKeepHeadless() {
        Protocol1 p = new Protocol1();
        p.setOneKeyFly(true);
        p.noHead(true);
        p.rth();
        // 0x11 is one-key fly (0x01) plus headless (0x10); rth leaves byte 5 alone.
        assertEquals((byte) 0x11, p.packaging()[5]);
        p.clearFlag1();
        p.clearFlag2();
        byte[] f = p.packaging();
        assertEquals(0x10, f[5]);
        assertEquals(0, f[10]);
        p.setFollow(true);
        p.stop(true); // flag1's stop bit, as stop() sets it; flag2 keeps follow
        f = p.packaging();
        // Stop adds 0x04 to the kept 0x10 in flag1, while follow sets 0x20 in flag2.
        assertEquals(0x14, f[5]);
        assertEquals(0x20, f[10]);
        p.stop(false);
        assertEquals(0x10, p.packaging()[5]);
    }
}
