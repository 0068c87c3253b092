/*
 * Checks BillCalculateUtils on keypad strings: a sign right after the operator belongs to the
 * second amount, a dangling operator or point is left out of the result, and results past eight
 * integer digits turn into over_the_limit.
 */
package com.android.notes.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bill amount keypad: one + or - between two amounts, an 8-digit limit, and the saved form. */
@RunWith(RobolectricTestRunner.class)
public class BillCalculateUtilsTest {

    @Test
    public void addsAndSubtractsKeepingTheSignOfEachAmount() {
        assertEquals("15.5", BillCalculateUtils.calculateResult("12+3.5"));
        assertEquals("-5", BillCalculateUtils.calculateResult("-3-2"));
        // "3+-2" reads as 3 plus -2, giving 1.
        assertEquals("1", BillCalculateUtils.calculateResult("3+-2"));
        assertEquals("3", BillCalculateUtils.calculateResult("3+."));
        assertEquals("12", BillCalculateUtils.calculateResult("12+"));
        assertTrue(BillCalculateUtils.isPureNumber("-3"));
        assertFalse(BillCalculateUtils.isPureNumber("-3-2"));
    }

    @Test
    public void aResultWithMoreThanEightIntegerDigitsIsOverTheLimit() {
        // 99999999 + 1 = 100000000 has nine integer digits; -12345678.99 below has eight and
        // passes.
        assertEquals("over_the_limit", BillCalculateUtils.calculateResult("99999999+1"));
        assertEquals("-12345678.99", BillCalculateUtils.calculateResult("-12345678-0.99"));
    }

    @Test
    public void theSavedAmountDropsATrailingOperatorAndCompletesADecimalPoint() {
        assertEquals("5.00", BillCalculateUtils.calculateResultToSave("5."));
        assertEquals("12", BillCalculateUtils.calculateResultToSave("12-"));
        assertFalse(BillCalculateUtils.isLastNumberInteger("3+-2.5"));
    }

    @Test
    public void aPointCanFollowAnIntegerSubtractedFromANegativeDecimal() {
        // Only -2.5 holds a point while the last amount 3 does not, so a point may still be typed.
        assertTrue(BillCalculateUtils.isLastNumberInteger("-2.5-3"));
    }
}
