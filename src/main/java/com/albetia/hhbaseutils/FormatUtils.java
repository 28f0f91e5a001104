/*
 * Formats and parses dates with a fresh SimpleDateFormat in the default locale on each call, so no
 * formatter is shared between threads. Also checks strings for http(s) prefixes and for 11-digit
 * numbers starting with 1.
 */
package com.albetia.hhbaseutils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期和字符串格式
 */
public class FormatUtils {

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/**
	 * Now, cut to the precision of pattern: "yyyy-MM-dd HH:mm" drops the seconds.
	 */
	public static Date getCurrentDate(String pattern) {
		// With a pattern that has no seconds, 10:42:37 formats as 10:42, so the parsed Date has 0
		// seconds and 0 ms. Fields missing from the pattern, such as the day in "HH:mm", take the
		// formatter's defaults instead of today's.
		return parseDate(formatDate(new Date(), pattern), pattern);
	}

	/**
	 * null when text does not match pattern.
	 */
	public static Date parseDate(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 是否网络图片（http 或 https 地址）
	 */
	public static boolean isNetworkImage(String path) {
		return path != null && (path.startsWith("http://") || path.startsWith("https://"));
	}

	/**
	 * 是否大陆手机号：1 开头的 11 位数字
	 */
	public static boolean isPhoneNumber(String text) {
		// matches needs the whole string to fit: "12345678901" is true, while a leading "+" or a
		// twelfth digit gives false.
		return text != null && text.matches("1\\d{10}");
	}
}
