/*
 * Pins the edge cases of CommonUtil's string checks and bit-field merge: what counts as null,
 * null-safe equality, digit-only numbers and position-wise OR of bit fields of unequal length.
 */
package com.quasavex.achievement.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommonUtilTest {

    @Test
    public void isNullTakesEmptyBlankAndJsonNull() {
        assertTrue(CommonUtil.isNull(null));
        assertTrue(CommonUtil.isNull(""));
        assertTrue(CommonUtil.isNull("  "));
        assertTrue(CommonUtil.isNull("null"));
        assertFalse(CommonUtil.isNull("http://next"));
    }

    @Test
    public void isEqualsIsNullSafe() {
        assertTrue(CommonUtil.isEquals(null, null));
        assertTrue(CommonUtil.isEquals("a", "a"));
        assertFalse(CommonUtil.isEquals("a", null));
        assertFalse(CommonUtil.isEquals(null, "a"));
    }

    @Test
    public void isNumberTakesDigitsOnly() {
        assertTrue(CommonUtil.isNumber("0101"));
        assertFalse(CommonUtil.isNumber("12a"));
        assertFalse(CommonUtil.isNumber(""));
        assertFalse(CommonUtil.isNumber(null));
        // A sign is not a digit, so negative numbers fail the check even though they are numbers.
        assertFalse(CommonUtil.isNumber("-1"));
    }

    @Test
    public void mergeBitOrsByPositionAndKeepsTheLongerLength() {
        assertEquals("1011", CommonUtil.mergeBit("1000", "0011"));
        // Positions 0 and 1 OR "10" with "01" to "11"; positions 2 to 4 exist only in "01001" and
        // are copied as "001", giving "11001".
        assertEquals("11001", CommonUtil.mergeBit("10", "01001"));
        // An empty side does not pad anything: the other bit field is returned unchanged.
        assertEquals("0110", CommonUtil.mergeBit("", "0110"));
        assertEquals("0110", CommonUtil.mergeBit("0110", null));
    }
}
