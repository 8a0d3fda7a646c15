/*
 * Turns times into display text: today's and tomorrow's date, millisecond timestamps in three
 * patterns, and a remaining duration as a countdown. Each date pattern gets its own
 * SimpleDateFormat with Locale.CHINA and the device's default time zone.
 */
package com.ixteren.front.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具
 */
public class DateTimeUtil {

	private static String format(String pattern, Date date) {
		// SimpleDateFormat is not thread-safe, so building a new one per call avoids sharing one
		// across threads.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 今天 yyyy-MM-dd
	 */
	public static String getDateTimeOfNow() {
		return format("yyyy-MM-dd", new Date());
	}

	/**
	 * 明天 yyyy-MM-dd
	 */
	public static String getDateTimeOfTomorrow() {
		Calendar calendar = Calendar.getInstance();
		// Calendar carries over the ends of months and years, so the last day of a month yields
		// the first day of the next.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return format("yyyy-MM-dd", calendar.getTime());
	}

	/**
	 * 倒计时：剩余毫秒 → HH:mm:ss
	 */
	public static String converTime(long ms) {
		long second = ms / 1000;
		// Hours are not wrapped at 24: 3725000 ms gives 01:02:05, and 90000000 ms gives 25:00:00.
		// Leftover milliseconds are dropped.
		return String.format(Locale.CHINA, "%02d:%02d:%02d", second / 3600,
				second % 3600 / 60, second % 60);
	}

	/**
	 * 毫秒 → yyyy-MM-dd HH:mm
	 */
	public static String convert(long ms) {
		return format("yyyy-MM-dd HH:mm", new Date(ms));
	}

	/**
	 * 毫秒 → 日期 yyyy-MM-dd
	 */
	public static String convert2(long ms) {
		return format("yyyy-MM-dd", new Date(ms));
	}

	/**
	 * 毫秒 → 时间 HH:mm:ss
	 */
	public static String convert3(long ms) {
		return format("HH:mm:ss", new Date(ms));
	}

	/**
	 * 毫秒 → 日期 yyyy-MM-dd
	 */
	public static String getDateTime(long ms) {
		return convert2(ms);
	}
}
