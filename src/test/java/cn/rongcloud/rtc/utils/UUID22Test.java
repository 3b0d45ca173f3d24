/*
 * Checks UUID22.getUUID22: a fixed UUID must map to one fixed 22-character string, and two UUIDs
 * differing only in their last hex digit must give different 22-character strings.
 */
package cn.rongcloud.rtc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.UUID;
import org.junit.Test;

public class UUID22Test {

    @Test
    public void knownUuidGivesItsUrlSafeBase64Characters() {
        assertEquals("-B1Prn3sEdCnZQCgyR5r9g",
                UUID22.getUUID22(UUID.fromString("f81d4fae-7dec-11d0-a765-00a0c91e6bf6")));
    }

    @Test
    public void distinctUuidsGiveDistinctIds() {
        String a = UUID22.getUUID22(UUID.fromString("123e4567-e89b-12d3-a456-426614174000"));
        String b = UUID22.getUUID22(UUID.fromString("123e4567-e89b-12d3-a456-426614174001"));
        assertEquals(22, a.length());
        assertNotEquals(a, b);
    }
}
