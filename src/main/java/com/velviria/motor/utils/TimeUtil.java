/*
 * Formats epoch-second timestamps into date strings, some with a Chinese day prefix, and parses
 * "yyyy-MM-dd HH:mm:ss" strings into epoch milliseconds to measure durations. converTime and
 * getPrefix choose a prefix by the timestamp's age, then call the formatters below for the date
 * text. The string-based duration methods go through getTimeMillis, so input that
 * StringUtil.isEmpty accepts or that fails to parse counts as the current time. No state is
 * shared: each call builds its own SimpleDateFormat, using the default time zone and locale.
 */
package com.velviria.motor.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Lint warns about SimpleDateFormat built without an explicit locale; these formatters use the
 * default one.
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtil {

	/**
	 * Compares whole seconds of age: the argument is in seconds since the epoch, as the formatters
	 * below take it.
	 */
	public static String converTime(long timestamp) {
		// Truncated to whole seconds; a timestamp in the future gives a negative gap and falls
		// through to the last branch.
		long currentSeconds = System.currentTimeMillis() / 1000;
		long timeGap = currentSeconds - timestamp;
		String timeStr = null;
		// Bounds are checked from largest down, so the first one exceeded wins: a gap of 200,000 s
		// passes 172,800 but not 259,200, giving the 前天 prefix.
		if (timeGap > 3 * 24 * 60 * 60) {// 大于三天时显示
			timeStr = getDayTime(timestamp) + " " + getMinTime(timestamp);
		} else if (timeGap > 2 * 24 * 60 * 60) {// 大于2天时
			timeStr = "前天 " + getMinTime(timestamp);
		} else if (timeGap > 24 * 60 * 60) {// 大于1天时
			timeStr = "昨天 " + getMinTime(timestamp);
		} else if (timeGap > 60 * 60) {// 大于60分钟时
			timeStr = "今天 " + getMinTime(timestamp);
		} else if (timeGap > 60) {// 大于1分钟
			timeStr = "今天 " + getMinTime(timestamp);
		} else {// 小于1分钟
			timeStr = "今天 " + getMinTime(timestamp);
		}
		return timeStr;
	}

	public static String getChatTime(long timesamp) {
		String result = "";

		result = getMinTime(timesamp);
		return result;
	}
	public static String getPrefix(long timesamp) {
		String result = "";

		// The argument is in seconds, as the formatters take it; the gap is in milliseconds. The
		// largest bound is 3 * 24 * 60 * 60 * 1000 = 259,200,000, which still fits in int arithmetic.
		long gap = System.currentTimeMillis() - timesamp * 1000L;
		// A future timestamp makes the gap negative and lands in the final 今天 branch.
		if (gap > 3 * 24 * 60 * 60 * 1000) {// 大于三天时显示
			result = getDayTime(timesamp) + " " + getMinTime(timesamp);
		}else if (gap > 2 * 24 * 60 * 60 * 1000) {// 大于2天时
			result = "前天 " + getMinTime(timesamp);
		} else if (gap > 24 * 60 * 60 * 1000) {// 大于1天时
			result = "昨天 " + getMinTime(timesamp);
		} else {
			result = "今天 " + getMinTime(timesamp);
		}
		return result;
	}

	public static String getDate(long timesamp) {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd");
		// Seconds become milliseconds for Date; the 1000L keeps the product in long arithmetic.
		String time = format.format(new Date(timesamp * 1000L));
		return time;
	}

	/**
	 * 取得日期：年月日
	 */
	public static String getDayTime(long timesamp) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String time = format.format(new Date(timesamp * 1000L));
		return time;
	}

	/**
	 * 取得日期：年月日 时：分
	 */
	public static String getMinTime(long timesamp) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String time = format.format(new Date(timesamp * 1000L));
		return time;
	}

	/**
	 * 取得日期：年月日 时：分：秒
	 */
	public static String getSecondTime(long timesamp) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = format.format(new Date(timesamp * 1000L));
		return time;
	}

	/**
	 * 字符串日期转换为时间戳
	 */
	public static long getTimeMillis(String time) {
		// Returned unchanged when the input is empty or cannot be parsed.
		long timeStamp = System.currentTimeMillis();// 毫秒

		if (StringUtil.isEmpty(time)) {
			return timeStamp;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// Parsed in the default time zone, giving epoch milliseconds.
			Date d = sdf.parse(time);
			timeStamp = d.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return timeStamp;
	}

	/**
	 * 计算两个时间差
	 */
	public static String getTimeExpend(String startTime, String endTime,
			String unit1, String unit2) {

		long begin = getTimeMillis(startTime);
		long end = getTimeMillis(endTime);
		long between = (end - begin);// 得到两者的毫秒数

		// For 3,900,000 ms (65 minutes): hour = 1, min = (3,900,000 - 3,600,000) / 60,000 = 5,
		// giving "1" + unit1 + "5" + unit2.
		long hour = between / (60 * 60 * 1000);
		long min = (between - hour * 60 * 60 * 1000) / (60 * 1000);

		if (between < 1000 * 60) {// 小于1分钟
			return "<1" + unit2;
		} else if (between < 60 * 60 * 1000) {//小于1小时
			return min + unit2;
		} else if (between < (60 * 60 * 1000 + 60 * 1000)) {
			return hour + unit1;
		} else
			return hour + unit1 + min + unit2;
	}

	/**
	 * 获取两个日期之间的分钟数
	 */
	public static String getMinutesExpend(String startTime, String endTime) {

		long begin = getTimeMillis(startTime);
		long end = getTimeMillis(endTime);
		long between = (end - begin);// 得到两者的毫秒数
		// Integer division truncates toward zero: 119,999 ms gives 1.
		long min = between / 60000;
		return min + "";
	}

	/**
	 * 计算时间--时分秒
	 */
	public static String getStrTimeExpend(long millsExpend) {
		long between = millsExpend;
		long hour = between / (60 * 60 * 1000);
		// For 3,725,000 ms: hour 1, min 2, second 5, formatted as "01:02:05"; hours of 100 or more
		// print all their digits.
		long min = (between % (60 * 60 * 1000)) / (60 * 1000);
		long second = ((between % (60 * 60 * 1000)) % (60 * 1000)) / 1000;
		String hStr = (hour < 10) ? ("0" + hour) : (hour + "");
		String mStr = (min < 10) ? ":0" + min : ":" + min;
		String sStr = (second < 10) ? ":0" + second : ":" + second;

		return hStr + mStr + sStr;
	}

	/**
	 * 获取计时毫秒数
	 */
	public static long getMillsExpend(String curColckTime) {
		long begin = getTimeMillis(curColckTime);
		long end = System.currentTimeMillis();
		long between = (end - begin);// 得到两者的毫秒数
		// A start time in the future yields 0 rather than a negative duration.
		return between < 0 ? 0 : between;
	}

	public static long getMillsExpend(String clockStartTime, String clockEndTime) {
		long begin = getTimeMillis(clockStartTime);
		long end = getTimeMillis(clockEndTime);
		long between = (end - begin);// 得到两者的毫秒数
		return between < 0 ? 0 : between;
	}

	// 判断当前时间是否处于某个时间区间内
	public static boolean isCurrentInTimeScope(String workStartTime, String workEndTime){
		long currentTime = System.currentTimeMillis();
		long workStartM = getTimeMillis(workStartTime);
		long workEndM = getTimeMillis(workEndTime);
		long start = currentTime - workStartM;
		long end = workEndM - currentTime;
		// Both ends are strict, so being exactly at the start or end instant counts as outside.
		return (start > 0 && end > 0);
	}

}
