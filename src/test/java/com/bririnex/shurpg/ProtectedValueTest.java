/*
 * Exercises the two protected number types: plus gives a new instance and leaves the original
 * alone, a float keeps two decimals (1.234f reads 1.23f), and a field overwritten by reflection
 * reads back as zero.
 */
package com.bririnex.shurpg;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** A value altered behind its checksum reads as 0; every stat check rests on this. */
public class ProtectedValueTest {
    /**
     * Sets the named field declared on target's own class directly, skipping any setter, so the
     * stored number and its check value no longer agree.
     */
    private static void poke(Object target, String field, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    @Test
    public void protectedIntKeepsItsValueAndReadsZeroWhenAltered() throws Exception {
        ProtectedInt value = new ProtectedInt(40);
        assertEquals(45, value.plus(5).getValue());
        assertEquals(40, value.getValue());
        poke(value, "value", 99999);
        assertEquals(0, value.getValue());
        // After tampering, plus builds on the value read as 0, so 0 + 3 gives 3.
        assertEquals(3, value.plus(3).getValue());
    }

    @Test
    public void protectedFloatRoundsAndReadsZeroWhenAltered() throws Exception {
        ProtectedFloat value = new ProtectedFloat(1.234f);
        assertEquals(1.23f, value.getValue(), 0.0001f);
        poke(value, "value", 500f);
        assertEquals(0f, value.getValue(), 0f);
    }
}
