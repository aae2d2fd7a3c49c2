/*
 * Builds GPS frames by hand and feeds them to ProtocolOfGPSD, checking the take-off command it
 * sends, the trim order in the rocker packet, and how flight-state, sensor and unlock replies land
 * in its GpsInfo, FlightInfo and return value.
 */
package com.lanvaria.normalwifi.util.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lanvaria.normalwifi.bean.FlightInfo;
import com.lanvaria.normalwifi.bean.GpsInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolOfGPSDTest {

    /** Frame: A5, length, id, command length, payload, checksum (not checked on receive), 5A. */
    private static byte[] frame(int id, byte[] payload) {
        // Six framing bytes go around the payload, and the checksum byte at f.length - 2 is left
        // zero.
        byte[] f = new byte[payload.length + 6];
        f[0] = (byte) 0xA5;
        f[1] = (byte) f.length;
        f[2] = (byte) id;
        // This is two more than the payload, matching the 26 that the sent 30-byte take-off frame
        // carries for its 24-byte payload.
        f[3] = (byte) (payload.length + 2);
        System.arraycopy(payload, 0, f, 4, payload.length);
        f[f.length - 1] = 0x5A;
        return f;
    }

    @Test
    public void takeOffCommandFrame() {
        ProtocolOfGPSD p = new ProtocolOfGPSD();
        p.setGpsTakeOff();
        byte[] e = new byte[30];
        e[0] = (byte) 0xA5; e[1] = 30; e[2] = 0x22; e[3] = 26;
        e[5] = 1; e[6] = 1; // prefix: index 0, 1, cmd 1, 0
        e[8] = 2; // NavType take-off
        e[14] = (byte) 150; // Altitude1, little-endian
        // Sent frames do carry a checksum, the XOR of bytes 2 through 27; only these bytes are
        // non-zero, so it comes to 0xAC.
        e[28] = (byte) (0x22 ^ 26 ^ 1 ^ 1 ^ 2 ^ 150);
        e[29] = 0x5A;
        assertArrayEquals(e, p.getCData());
    }

    @Test
    public void rockerDataHoldsTrimsInBytes4To7() {
        byte[] r = new ProtocolOfGPSD().packageRockerData((byte) 1, (byte) 2, (byte) 3, (byte) 4);
        // The first two trims come out swapped, so arguments 1 and 2 land as 2 and 1.
        assertArrayEquals(new byte[]{2, 1, 3, 4}, new byte[]{r[4], r[5], r[6], r[7]});
    }

    @Test
    public void flyStateFrameFillsGpsInfoAndFlightInfo() {
        ByteBuffer b = ByteBuffer.allocate(34).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) -5).put((byte) 7).put((byte) 200).put((byte) 123) // pitch, roll, speed, voltage
                .put((byte) 0).put((byte) -3).put((byte) 0).put((byte) 0x5A) // gas, vspeed, vdop, state0
                .putShort((short) 0x4013).putShort((short) -250).putShort((short) 0).putShort((short) -90)
                .putShort((short) 40000).putShort((short) 0).putShort((short) 0).put((byte) 0).put((byte) 0)
                .putInt(225000000).putInt(-337000000).putShort((short) 0x0201);
        ProtocolOfGPSD p = new ProtocolOfGPSD();
        p.setPlaneData(frame(0x1D, b.array()));

        GpsInfo g = p.mgpsInfo;
        assertEquals(-5, g.pitchGps);
        assertEquals(7, g.rollGps);
        assertEquals(200, g.speedGpsH);
        // The voltage byte 123 is read in tenths, giving 12.3.
        assertEquals(12.3, g.planeBatVal, 1e-9);
        assertEquals(-3, g.speedGpsV);
        // State0 0x5A splits into its high nibble, 5 satellites, and its low nibble, 0x0A.
        assertEquals(5, g.planeGpsNum);
        assertEquals(0x0A, g.planeSign);
        assertEquals(3, g.planeFlyMode);
        // The single short 0x4013 yields fly mode 3, motor unlock 1 and nav state 2.
        assertEquals(1, g.IsMotoUnlock);
        assertEquals(2, g.navState);
        // Height -250 is also read in tenths, giving -25.0.
        assertEquals(-25.0, g.heightGps, 1e-9);
        assertEquals(-90, g.yawGps);
        // 40000 does not fit a signed short, so the distance must be read unsigned to come back as
        // 40000 rather than -25536.
        assertEquals(40000, g.distanceGps);
        // The two ints are scaled by 1e-7 and come longitude first: 225000000 gives 22.5.
        assertEquals(22.5, g.longitudePlane, 1e-9);
        assertEquals(-33.7, g.latitudePlane, 1e-9);
        assertEquals(1, g.GyroFailed);
        assertEquals(1, g.IsLowVtg2);
        FlightInfo fi = p.flightInfo;
        // The same frame also fills FlightInfo's position and satellite count.
        assertEquals(-33.7, fi.getfLatitude(), 1e-9);
        assertEquals(22.5, fi.getfLongitude(), 1e-9);
        assertEquals(5, fi.getfMaxSatellites());
    }

    @Test
    public void sensorFrameFillsFlightInfo() {
        int[] v = new int[18];
        ByteBuffer b = ByteBuffer.allocate(36).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 18; i++) {
            // Alternating signs with magnitudes from 300 to 5400 show that each of the 18 shorts
            // keeps both its sign and its place.
            v[i] = (i % 2 == 0 ? -1 : 1) * (i + 1) * 300;
            b.putShort((short) v[i]);
        }
        ProtocolOfGPSD p = new ProtocolOfGPSD();
        p.setPlaneData(frame(0x09, b.array()));
        FlightInfo f = p.flightInfo;
        assertArrayEquals(v, new int[]{f.tuoluoyiX, f.tuoluoyiY, f.tuoluoyiZ, f.shuipingyiX, f.shuipingyiY,
                f.shuipingyiZ, f.luopanX, f.luopanY, f.luopanZ, f.barometer, f.temperature, f.roll, f.pitch,
                f.yaw, f.height, f.speedV, f.guangliuX, f.guangliuY});
    }

    @Test
    public void lastUnlockFrameInBufferGivesResult() {
        byte[] a = frame(0x28, new byte[]{1});
        byte[] c = frame(0x28, new byte[]{2});
        byte[] buf = new byte[a.length + c.length];
        System.arraycopy(a, 0, buf, 0, a.length);
        System.arraycopy(c, 0, buf, a.length, c.length);
        // Two unlock frames sit back to back and the later one's payload is returned, so
        // setPlaneData walks the whole buffer rather than stopping at the first frame.
        assertEquals(2, new ProtocolOfGPSD().setPlaneData(buf));
    }
}
