package com.lanvaria.normalwifi.util;

/**
 * Byte and bit helpers for the drone frames. Bit arrays run from the top bit down: index 0 is
 * bit 7 and index 7 is bit 0, each entry 0 or 1.
 */
public class BufChangeHex {

    public static String toHex(byte[] buf) {
        if (buf == null) return "";
        StringBuilder sb = new StringBuilder(buf.length * 3);
        for (byte b : buf) {
            sb.append(String.format("%02X ", b & 0xFF));
        }
        return sb.toString().trim();
    }

    public static byte[] getBooleanArray(byte b) {
        byte[] array = new byte[8];
        for (int i = 0; i < 8; i++) {
            array[i] = (byte) ((b >> (7 - i)) & 0x01);
        }
        return array;
    }

    public static byte getByteFromBit(byte d7, byte d6, byte d5, byte d4, byte d3, byte d2, byte d1, byte d0) {
        return (byte) ((d7 & 1) << 7 | (d6 & 1) << 6 | (d5 & 1) << 5 | (d4 & 1) << 4
                | (d3 & 1) << 3 | (d2 & 1) << 2 | (d1 & 1) << 1 | (d0 & 1));
    }

    public static String check1Or0(byte b) {
        return b == 0 ? "0" : "1";
    }

    /**
     * "00001010" gives 0x0A.
     */
    public static byte bitsToByte(String bits) {
        return (byte) Integer.parseInt(bits, 2);
    }

    /**
     * 8 characters of 0/1, top bit first.
     */
    public static String byteToBit(byte b) {
        StringBuilder sb = new StringBuilder(8);
        for (byte bit : getBooleanArray(b)) {
            sb.append(bit);
        }
        return sb.toString();
    }

    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    /**
     * A signed 16-bit value sent low byte first, like the little-endian structs.
     */
    public static int convertTwoSignInt(byte low, byte high) {
        return (short) (((high & 0xFF) << 8) | (low & 0xFF));
    }
}
