/*
 * Checks the date helpers: turning Facebook's MM/DD/YYYY birthday into text that DateParser reads
 * back, the age in whole years, and the short "time ago" labels built from milliseconds.
 */
package com.zenmeno.drunkmodenew.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.parse.ParseTestReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    /**
     * JUnit runs this after every test.
     */
    @After
    public void resetParse() {
        ParseTestReset.reset();
    }

    @Test
    public void birthdayTextConvertsBothWays() {
        // Facebook's "MM/DD/YYYY" becomes the app's birthday text, which the profile's DateParser reads back.
        Date date = DateParser.parse(DateUtils.formatBirthday("07/04/1990"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        assertEquals(1990, calendar.get(Calendar.YEAR));
        assertEquals(Calendar.JULY, calendar.get(Calendar.MONTH));
        assertEquals(4, calendar.get(Calendar.DAY_OF_MONTH));
        // The parsed birthday falls at local midnight, hour 0.
        assertEquals(0, calendar.get(Calendar.HOUR_OF_DAY));

        // Text without a month and day gives null. DateParser also gives null for empty text,
        // null, and ISO-style dates.
        assertNull(DateUtils.formatBirthday("1990"));
        assertNull(DateParser.parse(""));
        assertNull(DateParser.parse("1990-07-04"));
        assertNull(DateParser.parse(null));
    }

    @Test
    public void ageCountsCompletedYears() {
        Calendar birthday = Calendar.getInstance();
        // A birthday exactly 21 years ago gives 21. One day later means the 21st birthday is
        // tomorrow, so the age drops to 20.
        birthday.add(Calendar.YEAR, -21);
        assertEquals(21, DateUtils.getAge(birthday.getTime()));
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(20, DateUtils.getAge(birthday.getTime()));
    }

    @Test
    public void timeAgoLabels() {
        assertEquals("now", DateUtils.timeAgo(0));
        // 59999 ms is 1 ms short of a minute yet reads "a minute ago". Hours and minutes are
        // zero-padded to two digits with singular or plural units ("01 hr", "02 hrs", "01 min"),
        // and whole hours drop the minutes.
        assertEquals("a minute ago", DateUtils.timeAgo(59999));
        assertEquals("10 mins", DateUtils.timeAgo(10 * 60000));
        assertEquals("01 hr 05 mins", DateUtils.timeAgo(65 * 60000));
        assertEquals("02 hrs 01 min", DateUtils.timeAgo(121 * 60000));
        assertEquals("12 hrs", DateUtils.timeAgo(12 * 3600000));
    }
}
