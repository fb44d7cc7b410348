/*
 * Helpers that turn yyyy-MM-dd HH:mm:ss strings into relative Chinese phrases such as hours ago or
 * days later, cut them down to shorter forms, and report the current time. setTimeType and
 * getRemainingTime share one bucketing scheme in which a year counts as 360 days and a month as
 * 30. strToDateLong is the common parser for the shortening methods. Each call builds its own
 * SimpleDateFormat, and the current time comes from the system clock in the default time zone.
 */
package com.ralrebex.szxb.util;

import android.widget.TextView;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Dates {

	/**
	 * Shows how long ago the given time was, optionally followed by str.
	 * 
	 * @param tv
	 * @param time
	 */
	public static void setTimeType(TextView tv, String time, String str) {

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date info = null;
		try {
			info = df.parse(time);
		} catch (ParseException e1) {
			// An unparsable time returns without touching the view.
			return;
		}
		String formatTime;
		long now = System.currentTimeMillis();
		// The absolute value makes a future time produce the same ago phrase as a past one.
		long l = Math.abs((now - info.getTime()) / 1000);
		// Buckets are tested largest first and only the first match is shown; 400 days gives 1
		// year, since the year bucket is 360 days.
		if (l / (60 * 60 * 24 * 30 * 12) >= 1) {
			formatTime = l / (60 * 60 * 24 * 30 * 12) + "年前";
		} else if (l / (60 * 60 * 24 * 30) >= 1) {
			formatTime = l / (60 * 60 * 24 * 30) + "月前";
		} else if (l / (60 * 60 * 24) >= 1) {
			formatTime = l / (60 * 60 * 24) + "天前";
		} else if (l % (60 * 60 * 24) / (60 * 60) >= 1) {
			formatTime = l % (60 * 60 * 24) / (60 * 60) + "小时前";
		} else if (l % (60 * 60) / 60 >= 1) {
			formatTime = l % (60 * 60) / 60 + "分钟前";
		} else {
			formatTime = l + "秒前";
		}
		if (str != null && !"".equals(str)) {
			formatTime += " " + str;
		}
		tv.setText(formatTime);
		// The same phrase is stored as the view's tag as well as its text.
		tv.setTag(formatTime);
	}

	public static String getRemainingTime(String comparedTime, String currentTime) {
		final String Date_FORMAT_STR = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(Date_FORMAT_STR);

		String s = null;
		Date d = null;
		long now = 0;

		try {
			d = sdf.parse(comparedTime);
			// A null currentTime falls back to the system clock.
			if (currentTime != null) {
				now = sdf.parse(currentTime).getTime();
			} else {
				now = System.currentTimeMillis();
			}
		} catch (ParseException e) {

			return s;
		}
		// A compared time already past returns null, like a parse failure; exactly now passes and
		// gives 0 seconds later.
		if (now > d.getTime()) {
			return s;
		}

		// Only the largest bucket is reported: 90061 seconds is one day, one hour and one minute,
		// and yields 1天后.
		long l = (d.getTime() - now) / 1000;
		if (l / (60 * 60 * 24 * 30 * 12) >= 1) {
			s = l / (60 * 60 * 24 * 30 * 12) + "年后";
		} else if (l / (60 * 60 * 24 * 30) >= 1) {
			s = l / (60 * 60 * 24 * 30) + "月后";
		} else if (l / (60 * 60 * 24) >= 1) {
			s = l / (60 * 60 * 24) + "天后";
		} else if (l % (60 * 60 * 24) / (60 * 60) >= 1) {
			s = l % (60 * 60 * 24) / (60 * 60) + "小时后";
		} else if (l % (60 * 60) / 60 >= 1) {
			s = l % (60 * 60) / 60 + "分钟后";
		} else {
			s = l + "秒后";
		}

		return s;
	}

	public static Date strToDateLong(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ParsePosition pos = new ParsePosition(0);
		// The ParsePosition overload returns null instead of throwing when the text does not
		// parse, and it stops after the pattern, ignoring any trailing text.
		Date strtodate = formatter.parse(strDate, pos);
		return strtodate;
	}

	/**
	 * @param currentTime
	 *            时间，格式 yyyy-MM-dd HH:mm:ss
	 * @return 格式 yyyy-MM-dd，出错时返回空字符串
	 */
	public static String getStringDateShort(String currentTime) {
		String dateString = "";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			// A null from strToDateLong makes format throw, and the catch turns that into the
			// empty string.
			dateString = formatter.format(strToDateLong(currentTime));
		} catch (Exception e) {
		}
		return dateString;
	}

	/**
	 * yyyy-MM-dd HH:mm:ss -> MM-dd
	 * 
	 * @param currentTime
	 * @return
	 */

	public static String getStringDateShortTime(String currentTime) {
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
		// Unlike getStringDateShort, nothing here catches the exception thrown when strToDateLong
		// returns null.
		String dateString = formatter.format(strToDateLong(currentTime));
		return dateString;
	}

	/**
	 * 获取现在时间
	 * 
	 * @return 格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getStringCurrentDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	/**
	 * yyyy-MM-dd HH:mm:ss -> HH:mm
	 * 
	 * @return
	 */

	public static String getTimeShort(String currentTime) {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		// As in getStringDateShortTime, an unparsable input throws to the caller.
		String dateString = formatter.format(strToDateLong(currentTime));
		return dateString;
	}

	/**
	 * 返回今天的日期，格式 yyyy-MM-dd
	 * 
	 * @return
	 */

	public static String getStringDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	/**
	 * 返回字符串的两个日期相差多少天
	 * 
	 * @param sj1
	 * @param sj2
	 * @return
	 */
	public static String getTwoDay(String sj1, String sj2) {
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		long day = 0;
		try {
			Date date = myFormatter.parse(sj1);
			Date mydate = myFormatter.parse(sj2);
			// Only the date part is parsed, so the result is whole days from sj2 to sj1, negative
			// when sj1 is earlier.
			day = (date.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000);
		} catch (Exception e) {
			return "";
		}
		return day + "";
	}

	public static String getTimeNow() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		String result = df.format(new Date());// new Date()为获取当前系统时间
		return result;
	}

	public static String[] getDate() {
		String result = getTimeNow();
		// The pattern from getTimeNow always contains a space, which splits the result into the
		// date and the time.
		int index = result.indexOf(" ");
		if (-1 == index) {
			return null;
		} else {
			String sub1 = result.substring(0, index);
			String sub2 = result.substring(index + 1, result.length());
			String[] ss = new String[2];
			ss[0] = sub1;
			ss[1] = sub2;
			return ss;
		}
	}

	public static int getHour(int second) {

		// Counts whole hours, truncated: 7199 seconds gives 1.
		return second / 3600;

	}

}
