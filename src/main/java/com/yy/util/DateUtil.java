package com.yy.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	public static final int DATETIME = 1;
	public static final int DATE = 2;
	public static final int TIME = 4;

	private static String pattern(int type) {
		switch (type) {
		case DATE:
			return "yyyy-MM-dd";
		case TIME:
			return "HH:mm:ss";
		default:
			return "yyyy-MM-dd HH:mm:ss";
		}
	}

	/**
	 * 把秒数格式化为时长，如 1 时 2 分 3 秒
	 * 
	 * @param time 秒
	 * @return 时长
	 */
	public static String format(int time) {
		int minute = time % 3600 / 60;
		int second = time % 60;
		int hour = time / 3600;
		String timeStr = "";
		if (hour > 0) {
			timeStr += hour + " 时 ";
		}
		if (minute > 0) {
			timeStr += minute + " 分 ";
		}
		timeStr += second + " 秒 ";
		return timeStr;
	}

	/**
	 * 格式化时间
	 * 
	 * @param date 时间
	 * @param type 1 日期时间，2 日期，4 时间
	 * @return 格式化后的字符串
	 */
	public static String format(Date date, int type) {
		return date == null ? null : new SimpleDateFormat(pattern(type)).format(date);
	}

	/**
	 * 当前时间
	 * 
	 * @param type 1 日期时间，2 日期，4 时间
	 */
	public static String get(int type) {
		return format(new Date(), type);
	}

	/**
	 * 依次按日期时间、日期、时间解析，都不能解析时返回 null
	 */
	public static Date parse(String str) {
		Date date = parseDatetime(str);
		if (date == null) {
			date = parseDate(str);
		}
		return date != null ? date : parseTime(str);
	}

	public static Date parseDatetime(String str) {
		return parse(str, DATETIME);
	}

	public static Date parseDate(String str) {
		return parse(str, DATE);
	}

	public static Date parseTime(String str) {
		return parse(str, TIME);
	}

	private static Date parse(String str, int type) {
		if (StringUtil.isEmpty(str)) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern(type));
		format.setLenient(false);
		try {
			return format.parse(str.trim());
		} catch (ParseException e) {
			return null;
		}
	}
}
