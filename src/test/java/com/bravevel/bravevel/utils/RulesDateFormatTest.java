/*
 * Pins two formatting helpers that need no Android runtime. long2String renders epoch milliseconds
 * in GMT+8 and uses the app's own month names in place of a numeric month. frontCompWithZore
 * left-pads a number with zeros.
 */
package com.bravevel.bravevel.utils;

import static org.junit.Assert.assertEquals;

import java.time.Instant;

import org.junit.Test;

/** The date and number formats the lists show: DateUtils.long2String and FormatUtils.frontCompWithZore. */
public class RulesDateFormatTest {

    /**
     * Parsing an ISO UTC instant to epoch milliseconds lets each case read as a UTC time, whatever
     * the JVM's own zone is.
     */
    private static String day(String utc) {
        return DateUtils.long2String(Instant.parse(utc).toEpochMilli(), "yyyy-MM-dd");
    }

    @Test
    public void long2StringPrintsTheGmt8DateWithTheAppsMonthNames() {
        assertEquals("2026-Jan-15", day("2026-01-15T12:00:00Z"));
        assertEquals("2026-Feb-28", day("2026-02-28T12:00:00Z"));
        assertEquals("2026-June-01", day("2026-06-01T12:00:00Z"));
        assertEquals("2026-July-04", day("2026-07-04T12:00:00Z"));
        assertEquals("2026-Sept-30", day("2026-09-30T12:00:00Z"));
        assertEquals("2026-Dec-31", day("2026-12-31T15:59:59Z"));
        // 16:00 UTC is midnight in GMT+8: the next day, month and year
        assertEquals("2027-Jan-01", day("2026-12-31T16:00:00Z"));
        assertEquals("2026-Mar-01", day("2026-02-28T16:00:00Z"));
    }

    @Test
    public void frontCompWithZorePadsToTheLengthAndNeverCuts() {
        assertEquals("01", FormatUtils.frontCompWithZore(1, 2));
        assertEquals("10", FormatUtils.frontCompWithZore(10, 2));
        // A number longer than the target length comes back whole, not cut to its last digits.
        assertEquals("123", FormatUtils.frontCompWithZore(123, 2));
        assertEquals("0007", FormatUtils.frontCompWithZore(7, 4));
        assertEquals("00", FormatUtils.frontCompWithZore(0, 2));
    }
}
