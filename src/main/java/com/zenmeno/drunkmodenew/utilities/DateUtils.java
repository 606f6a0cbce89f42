/*
 * Date helpers built on SimpleDateFormat, Calendar and Joda-Time: birthday text conversion, the
 * time-zone id, age in years and elapsed-time labels. A birthday moves from "MM/DD/YYYY" text to
 * displayed "MMM dd, yyyy" text (formatBirthday) and from that text to a Date (parseDate). Both
 * use the default locale, so month names follow the device language. Every method catches its own
 * exceptions and passes them to logError, which drops them, so a failure shows only as null, -1 or
 * a fallback string.
 */
package com.zenmeno.drunkmodenew.utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.Years;

public class DateUtils {
	private static final String TAG = DateUtils.class.getSimpleName();

	/**
	 * format receives only the instant, so the output follows simpleDateFormat's own time zone.
	 */
	public static String formatMillis(long millis, SimpleDateFormat simpleDateFormat) {
		Calendar calendarAgo = Calendar.getInstance();
		calendarAgo.setTimeZone(TimeZone.getDefault());
		calendarAgo.setTimeInMillis(millis);
		return simpleDateFormat.format(calendarAgo.getTime());
	}

	/**
	 * Expects fixed positions "MM?DD?YYYY", so "07/04/1990" gives "Jul 04, 1990" in the default
	 * locale. The time of day is taken from now. Returns null when parsing fails.
	 */
	public static String formatBirthday(String birthdayStr) {
		Calendar cal = Calendar.getInstance();

		SimpleDateFormat formatter = null;

		try {
			int month = Integer.parseInt(birthdayStr.substring(0, 2)) - 1; // calendar always 1 off from human readable
			int day = Integer.parseInt(birthdayStr.substring(3, 5));
			// substring(6, 10) throws for text shorter than ten characters. The catch then leaves
			// formatter null, so the method returns null.
			int year = Integer.parseInt(birthdayStr.substring(6, 10));
			cal.set(year, month, day);

			formatter = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
			cal.setTimeZone(TimeZone.getDefault());

		} catch (Exception e) {
			logError("exception ocurred = " + e.getMessage());
		}

		String finalBirthday = null;
		try {
			if (formatter != null) {
				// The Calendar only carries the instant here. The zone set on cal does not reach
				// the output.
				finalBirthday = formatMillis(cal.getTime().getTime(), formatter);
			}
		} catch (Exception e) {
			logError("exception ocurred getBirthdayFromString = " + birthdayStr + " " + e.getMessage());
		}

		return finalBirthday;
	}

	/**
	 * Same as parseDate, with null on any failure.
	 */
	public static Date parseDateSafe(String dateStr) {
		Date date = null;
		try {
			date = parseDate(dateStr);
		} catch (Exception e) {
			// fail silently
		}
		return date;
	}

	/**
	 * Parses the format that formatBirthday produces, in the default locale. Returns null when the
	 * text does not match.
	 */
	public static Date parseDate(String dateStr) {
		SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());

		Date date = null;
		try {
			// SimpleDateFormat.parse throws ParseException on a mismatch and NullPointerException
			// on null. Both are caught here and leave date null.
			date = formatter.parse(dateStr);
		} catch (Exception e) {
			logError("there was an exception " + e.getMessage());
		}
		return date;
	}

	/**
	 * Prefers Joda's default zone id and falls back to the JDK default.
	 */
	public static String getTimeZoneId() {
		String timeZoneIdToReturn = null;
		try {
			timeZoneIdToReturn = DateTimeZone.getDefault().getID();
		} catch (Exception e) {
			logError("there was an exception");
		}

		// Reached when Joda threw or returned no id.
		if (timeZoneIdToReturn == null) {
			timeZoneIdToReturn = TimeZone.getDefault().getID();
		}
		return timeZoneIdToReturn;
	}

	/**
	 * Whole completed years up to today, or -1 when the calculation fails.
	 */
	public static int getAge(Date birthDate) {

		Years yearsAge = null;
		try {
			// yearsBetween counts only completed years. A birthday whose month and day fall
			// tomorrow, N years back, gives N-1.
			yearsAge = Years.yearsBetween(new LocalDate(birthDate), new LocalDate());
		} catch (Exception e) {
			logError("there was an exception getYearsAge" + e.getMessage());
		}

		int returnFactor = -1;

		try {
			if (yearsAge != null) {
				returnFactor = yearsAge.getYears();
			}
		} catch (Exception e) {
			logError("there was an exception getYearsAge 2" + e.getMessage());
		}
		return returnFactor;
	}

	/**
	 * time is a duration in milliseconds, not a point in time. For example, 3900000 ms is 65
	 * minutes and gives "01 hr 05 mins".
	 */
	public static String timeAgo(long time) {

		// Any time below one minute, including a negative one, returns "a minute ago".
		if (time == 0) {
			return "now";
		}

		if (time < 60000) { // one minute
			return "a minute ago";
		}

		StringBuilder s = null;

		try {
			s = new StringBuilder();

			// Minutes left after whole hours, so 125 minutes gives 5.
			long minutes = TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time));
			long hours = TimeUnit.MILLISECONDS.toHours(time);

			if (hours == 0) {
				s.append("");
			} else if (hours < 10) {
				// With 0 hours nothing is written, so 1800000 ms (30 minutes) gives "30 mins".
				s.append(String.valueOf("0" + hours));
			} else {
				s.append(String.valueOf(hours));
			}

			// The singular " hr " is used only for exactly one hour.
			s.append(hours < 1 ? "" : hours > 1 ? " hrs " : " hr ");

			if (minutes == 0) {
				s.append("");
			} else if (minutes < 10) {
				s.append(String.valueOf("0" + minutes));
			} else {
				s.append(String.valueOf(minutes));
			}

			// minutes is 0 for a whole number of hours, so 7200000 ms gives "02 hrs " and the trim
			// below removes the trailing space.
			s.append(minutes < 1 ? "" : minutes == 1 ? " min" : " mins");
		} catch (Exception e) {
			logError("there was an exception combination formatter " + e.getMessage());
		}

		if (s == null) {
			return "at " + new Date(time).toString();
		} else {
			return s.toString().trim();
		}
	}

	/**
	 * Discards messages, so errors in this class are silent.
	 */
	private static void logError(String message) {
	}
}
