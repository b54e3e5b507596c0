/*
 * Checks DateUtils day lists, UTC day bounds, minute shifts and the rejection of malformed dates.
 */
package com.elvilia.logview;

import com.elvilia.logview.exception.ParamersException;
import com.elvilia.logview.utils.DateUtils;

import java.util.Date;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class DateUtilsTest {

    @Test
    public void daysAcrossMonthEnd() {
        assertEquals("2018-06-29,2018-06-30,2018-07-01", DateUtils.getDatesFromDay("2018-06-29", "2018-07-01"));
        assertEquals("2018-06-29", DateUtils.getDatesFromDay("2018-06-29", null));
        assertNull(DateUtils.getDatesFromDay(null, "2018-07-01"));
    }

    @Test
    public void boundsAreUtc() {
        // 1530403200000 ms is 2018-07-01T00:00:00Z, so the begin bound does not depend on the JVM
        // time zone.
        assertEquals(new Date(1530403200000L), DateUtils.parseBeginTime("2018-07-01", null));
        // Adding 86399999 ms puts the end bound at 23:59:59.999 on the same day.
        assertEquals(new Date(1530403200000L + 86399999L), DateUtils.parseEndTime("2018-07-01", null));
        assertEquals("2018-06-30T23:59:30.000", DateUtils.getSpanString("2018-07-01T00:00:30.000Z", "MINUTE", -1));
    }

    /**
     * The test passes only if both isFormatDate checks hold and the unparsable time then makes
     * parseBeginTime throw.
     */
    @Test(expected = ParamersException.class)
    public void badDates() {
        assertFalse(DateUtils.isFormatDate("2018-02-30"));
        assertFalse(DateUtils.isFormatDate(null));
        DateUtils.parseBeginTime("2018-07-01", "6 o'clock");
    }
}
