/*
 * Produces 22-character identifiers from random version-4 UUIDs. It Base64-encodes the UUID's 16
 * bytes with a URL-safe alphabet and drops the two '=' padding characters. The instance path turns
 * the UUID into a big-endian byte array and runs the general encoder. The static getUUID22 path
 * encodes directly from the two 64-bit halves without building that array.
 */
package cn.rongcloud.rtc.utils;

import java.util.UUID;

/**
 * Generate a 22 character UUID.
 * A 22 character UUID is generated from a 128 bit UUID and expressed in a condensed format using the Base64 alphabet of A-Z, a-z, 0-9, -, _, plus a 64th equals sign = as padding.
 * A 22 character UUID meets the regex [a-zA-Z0-9_-]{22}
 * <p>
 * Usage:
 * UUID22 generator = new UUID22();
 * String UUID22 = generator.getUUID();
 * <p>
 * UUID22.getUUID() as a 22 character random UUID (Version 4)
 */
public class UUID22 {
    /**
     * Indices 0 to 63 are the Base64 digits, and index 64 is '=', used only for padding.
     */
    private static char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_=".toCharArray();

    /**
     * Each group of 3 bytes is packed into 24 bits and emitted as four 6-bit digits, filled from
     * the last slot backwards. A missing second or third byte turns the matching slot into '='.
     * For 16 bytes the buffer holds (16+2)/3*4 = 24 chars, and the last group has one byte, which
     * ends the output with two '='.
     */
    private char[] encode(byte[] bb) {
        char[] buf = new char[(bb.length + 2) / 3 * 4];

        int i = 0;
        int index = 0;

        while (i < bb.length) {
            boolean trip = false;
            boolean quad = false;

            int val = (0xFF & (int) bb[i]);
            val <<= 8;

            if ((i + 1) < bb.length) {
                val |= (0xFF & (int) bb[i + 1]);
                trip = true;
            }

            // The shift happens even when the byte is absent, so the first byte always sits in
            // bits 16 to 23.
            val <<= 8;

            if ((i + 2) < bb.length) {
                val |= (0xFF & (int) bb[i + 2]);
                quad = true;
            }

            buf[index + 3] = alphabet[(quad ? (val & 0x3F) : 64)];
            val >>= 6;
            buf[index + 2] = alphabet[(trip ? (val & 0x3F) : 64)];
            val >>= 6;
            buf[index + 1] = alphabet[val & 0x3F];
            val >>= 6;
            buf[index + 0] = alphabet[val & 0x3F];

            i += 3;
            index += 4;
        }

        return buf;
    }

    private byte[] toBytes() {

        UUID u = UUID.randomUUID();
        long msb = u.getMostSignificantBits();
        long lsb = u.getLeastSignificantBits();

        // The most significant half fills bytes 0 to 7 and the least significant half fills bytes
        // 8 to 15, highest byte first in each.
        byte[] buffer = new byte[16];

        for (int i = 0; i < 8; i++) {
            buffer[i] = (byte) ((msb >>> (8 * (7 - i))) & 0xFF);
            buffer[i + 8] = (byte) ((lsb >>> (8 * (7 - i))) & 0xFF);
        }

        return buffer;
    }

    public String getUUID() {
        char[] res = encode(toBytes());

        System.out.println(new String(res));

        // Drops the two trailing padding characters of the 24-character encoding.
        return new String(res, 0, res.length - 2);
    }

    public static void main(String[] args) {
        System.out.println(getUUID22());
    }
    public static String getUUID22() {
        return getUUID22(UUID.randomUUID());
    }
    /**
     * Walks the byte positions 0, 3, …, 15 in 3-byte groups across msb (bytes 0 to 7) and lsb
     * (bytes 8 to 15). bt1 and bt2 count the bytes still left in each half. The groups at 0 and 3
     * come from msb, and 9 and 12 from lsb. Group 6 straddles: msb's last two bytes are shifted
     * left by 8 and lsb's top byte is or'ed in.
     */
    public static String getUUID22(UUID uuid) {
        long msb = uuid.getMostSignificantBits();
        long lsb = uuid.getLeastSignificantBits();

        char[] out = new char[24];

        int idx = 0;
        int bt1 = 8;
        int bt2 = 8;
        for( int position = 0; position < 16  ; position += 3) {
            // offsetm is the right shift that brings this group to the low bits of msb. A negative
            // value means the group reaches into lsb, and adding 64 turns it into the shift for
            // lsb.
            int offsetm = 64 - (position + 3) * 8; // msb offset
            int mask, tmp = 0;
            if (bt1 > 3) {
                mask = 0xFFFFFF;
            }
            else {
                if (bt1 >= 0) {
                    mask = (1 << (8 * bt1)) - 1;
                    bt2 -= 3 - bt1;
                }
                else {
                    int bit2 = bt2 > 3 ? 3: bt2;
                    mask = (1 << bit2*8) - 1;
                    bt2 -= 3;
                }
            }
            if(bt1 > 0) {
                bt1 -= 3;
                tmp = (int)((offsetm < 0 ? msb : (msb >>> offsetm) & mask));
                if (bt1 < 0) {
                    tmp <<= Math.abs(offsetm);
                    mask = (1 << (8 * Math.abs(bt1)) ) - 1;
                }
            }
            if (offsetm < 0) {
                offsetm += 64;    // lsb offset
                tmp |= (int)(mask & (offsetm < 0 ? lsb : lsb >>> offsetm));
            }
            // Position 15 holds only the last lsb byte. Shifting it by 4 gives 12 bits for two
            // digits, as Base64 does for one trailing byte, and the last two slots become '='.
            if(position == 15) {
                out[idx+3] = alphabet[64];
                out[idx+2] = alphabet[64];
                tmp <<= 4;
            }
            else {
                out[idx+3] = alphabet[tmp & 0x3F];
                tmp >>= 6;
                out[idx+2] = alphabet[tmp & 0x3F];
                tmp >>= 6;
            }
            out[idx+1] = alphabet[tmp & 0x3F];
            tmp >>= 6;
            out[idx] = alphabet[tmp & 0x3F];
            idx+=4;
        }
        // Keeps the 22 data characters and drops the two padding slots.
        return new String(out, 0, 22);
    }
}
