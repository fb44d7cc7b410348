/*
 * Static helpers that parse and format date strings with SimpleDateFormat, measure the gap between
 * two parsed times, and classify a period as not begun, running or ended. The methods that parse
 * or format build their own SimpleDateFormat or Calendar on each call, so no formatter state is
 * shared between calls or threads. getColumnProgress builds on getColumnStatus and getTimeLength,
 * and both of those parse with the same second-precision pattern. Failures mostly come back as an
 * empty string, null or 0 rather than as an exception.
 */
package com.ralrebex.szxb.util;

import com.ralrebex.szxb.debug.Console;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	private static final String TAG = "DateUtil";

	public final static String PATTERN_YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
	public final static String PATTERN_HH_MM = "HH:mm";
	public final static String PATTERN_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

	public final static int TYPE_TIME_SECOND = 0;
	public final static int TYPE_TIME_MINUTE = 1;
	public final static int TYPE_TIME_HOUR = 2;
	public final static int TYPE_TIME_DAY = 3;

	public final static String PATTERN_YYYY_MM_DD = "yyyy-MM-dd";

	/**
	 * Returns an empty string for a null date; otherwise formats in the default time zone and
	 * locale.
	 */
	public static String format(Date date, String pattern) {
		if (date == null) {
			Console.d(TAG, "format date is null");
			return "";
		}
		DateFormat format = new SimpleDateFormat(pattern);
		return format.format(date);
	}

	/**
	 * Reparses inputDate from rawPattern into toPattern; for example, yyyy-MM-dd HH:mm:ss to HH:mm
	 * turns a value ending in 08:30:00 into 08:30. A null input gives an empty string, while
	 * unparsable input leaves the result null.
	 */
	public static String format(String rawPattern, String toPattern,
			String inputDate) {
		if (inputDate == null) {
			Console.d(TAG, "format input is null");
			return "";
		}
		String fromat = null;
		DateFormat rawFormat = new SimpleDateFormat(rawPattern);
		DateFormat toFormat = new SimpleDateFormat(toPattern);
		try {
			Date date = rawFormat.parse(inputDate);
			fromat = toFormat.format(date);
		} catch (ParseException e) {
		}
		return fromat;
	}

	/**
	 * A null input and unparsable text both yield null.
	 */
	public static Date parse(String input, String pattern) {
		Date date = null;
		if (input == null) {
			return date;
		}
		DateFormat format = new SimpleDateFormat(pattern);
		try {
			date = format.parse(input);
		} catch (ParseException e) {
		}
		return date;
	}

	/**
	 * Returns begin - end in the unit given by returnType, or 0 if parsing fails.
	 */
	public static long getTimeLength(String begin, String end, String pattern,
			int returnType) {
		long ret = 0;
		DateFormat df = new SimpleDateFormat(pattern);
		try {
			// Any exception, including one from a null begin or end, is swallowed and leaves ret
			// at 0.
			Date d1 = df.parse(begin);
			Date d2 = df.parse(end);
			// d1 - d2
			long diff = d1.getTime() - d2.getTime();
			// Integer division truncates toward zero, so a begin 90 seconds before end gives -1 in
			// minutes, not -2. An unknown returnType leaves 0.
			switch (returnType) {
			case TYPE_TIME_SECOND:
				ret = diff / 1000;
				break;
			case TYPE_TIME_MINUTE:
				ret = diff / 60 / 1000;
				break;
			case TYPE_TIME_HOUR:
				ret = diff / 60 / 60 / 1000;
				break;
			case TYPE_TIME_DAY:
				ret = diff / 24 / 60 / 60 / 1000;
				break;

			default:
				break;
			}

		} catch (Exception e) {
		}

		return ret;
	}

	/**
	 * 
	 * @param sBegin
	 * @param sEnd
	 * @param sNow
	 * @return 0 not begun, 1 begun, 2 ended
	 */
	public static int getColumnStatus(String sBegin, String sEnd, String sNow) {
		Date begin = parse(sBegin, PATTERN_YYYY_MM_DD_HH_MM_SS);
		Date end = parse(sEnd, PATTERN_YYYY_MM_DD_HH_MM_SS);
		Date now = parse(sNow, PATTERN_YYYY_MM_DD_HH_MM_SS);
		// A null or unparsable begin, end or now counts as not begun. Exactly begin or exactly end
		// counts as begun.
		if (now == null || begin == null || end == null || now.before(begin)) {
			return 0;
		}
		if (now.after(end)) {
			return 2;
		} else {
			return 1;
		}
	}

	/**
	 * Gives 0 before the start and 100 after the end; while the period is running, it is the
	 * elapsed seconds as a percentage of the total seconds.
	 */
	public static int getColumnProgress(String begin, String end, String now) {
		int progress = 0;
		int statusColumn = getColumnStatus(begin, end, now);
		if (statusColumn == 0) {
			progress = 0;
		} else if (2 == statusColumn) {
			progress = 100;
		} else {
			long total = getTimeLength(begin, end,
					DateUtil.PATTERN_YYYY_MM_DD_HH_MM_SS,
					DateUtil.TYPE_TIME_SECOND);
			long play = getTimeLength(begin, now,
					DateUtil.PATTERN_YYYY_MM_DD_HH_MM_SS,
					DateUtil.TYPE_TIME_SECOND);
			// Both lengths are begin minus a later time, so both are negative and the ratio is
			// positive: begin 10:00:00, end 10:10:00 and now 10:05:00 give total -600, play -300
			// and 50. A zero-length period yields 100 instead of dividing by zero.
			progress = total == 0 ? 100 : (int) (100 * play / total);
		}
		return progress;
	}

	public static String getWeek(int value) {
		String week = null;
		// Maps 1 to Sunday through 7 to Saturday in Chinese, matching Calendar.DAY_OF_WEEK
		// numbering; 7 % 7 is 0, hence the Saturday case. A negative value leaves a negative
		// remainder that matches no case, so the method returns null.
		switch (value % 7) {
		case 1:
			week = "星期日";
			break;
		case 2:
			week = "星期一";
			break;
		case 3:
			week = "星期二";
			break;
		case 4:
			week = "星期三";
			break;
		case 5:
			week = "星期四";
			break;
		case 6:
			week = "星期五";
			break;
		case 0:
			week = "星期六";
			break;
		}
		return week;
	}

	public static int getHour(Date date) {
		if (date == null) {
			return 0;
		}
		DateFormat format = new SimpleDateFormat();
		// Formatting sets the formatter's calendar to date, so the hour is read in the default
		// time zone.
		format.format(date);
		int hour = format.getCalendar().get(Calendar.HOUR_OF_DAY);
		return hour;
	}

	public static int getMinInHour(Date date) {
		if (date == null) {
			return 0;
		}
		DateFormat format = new SimpleDateFormat();
		// As in getHour, formatting loads date into the calendar before the minute is read.
		format.format(date);
		int min = format.getCalendar().get(Calendar.MINUTE);
		return min;
	}

	/**
	 * Formats the date lying the given number of days before date.
	 * 
	 * @param date
	 * @return
	 */
	public static String getDate(Date date, int before, String pattern) {
		if (date == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// Calendar is lenient by default, so a day below 1 rolls back into the previous month: day
		// 3 with before 5 becomes day -2, the third-to-last day of the previous month.
		c.set(Calendar.DAY_OF_MONTH, day - before);
		return new SimpleDateFormat(pattern).format(c.getTime());
	}
}
