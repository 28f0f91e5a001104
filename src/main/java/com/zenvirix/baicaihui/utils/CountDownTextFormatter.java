/*
 * Splits a count of seconds into days, hours, minutes and seconds and builds one SpannableString
 * from them. appendBlock writes each number with a space on each side and records its start and
 * end offsets while appending. After the whole string is built, format lays a background and a
 * foreground colour span over every recorded range; later appends change nothing before a range,
 * so the offsets stay valid.
 */
package com.zenvirix.baicaihui.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import com.zenvirix.baicaihui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Text of a sale countdown: the hours, minutes and seconds each stand on a coloured block, with
 * the days in front when there is at least one, e.g. "2天 03 : 04 : 05".
 */
public class CountDownTextFormatter {
	private static CountDownTextFormatter instance;

	public static CountDownTextFormatter getInstance() {
		if (instance == null) {
			synchronized (CountDownTextFormatter.class) {
				if (instance == null) {
					instance = new CountDownTextFormatter();
				}
			}
		}
		return instance;
	}

	/**
	 * secondsLeft below 0 counts as 0. bgColorRes colours the blocks behind the numbers and
	 * textColorRes the numbers on them.
	 */
	public SpannableString format(Context context, long secondsLeft, int bgColorRes, int textColorRes) {
		// Clamps a negative count so an expired sale shows 00 : 00 : 00.
		long seconds = Math.max(secondsLeft, 0);
		// Traced for 183845 s: 2 days take 172800, leaving 11045; that gives 3 hours (10800), then
		// 245 s, i.e. 4 minutes and 5 seconds.
		long day = seconds / (24 * 60 * 60);
		long hour = seconds % (24 * 60 * 60) / (60 * 60);
		long minute = seconds % (60 * 60) / 60;
		long second = seconds % 60;

		StringBuilder builder = new StringBuilder();
		List<int[]> blocks = new ArrayList<>();
		// Below one day the day block and its unit are left out entirely; days are not padded to
		// two digits.
		if (day > 0) {
			appendBlock(builder, blocks, String.valueOf(day));
			builder.append(context.getString(R.string.time_day)).append(" ");
		}
		// Hours always get two digits, so 0 hours shows as 00.
		appendBlock(builder, blocks, twoDigits(hour));
		builder.append(" : ");
		appendBlock(builder, blocks, twoDigits(minute));
		builder.append(" : ");
		appendBlock(builder, blocks, twoDigits(second));

		SpannableString text = new SpannableString(builder.toString());
		int bgColor = ContextCompat.getColor(context, bgColorRes);
		int textColor = ContextCompat.getColor(context, textColorRes);
		for (int[] block : blocks) {
			text.setSpan(new BackgroundColorSpan(bgColor), block[0], block[1],
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setSpan(new ForegroundColorSpan(textColor), block[0], block[1],
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return text;
	}

	private void appendBlock(StringBuilder builder, List<int[]> blocks, String number) {
		int start = builder.length();
		// The spaces sit inside the block, so the coloured background reaches one space past each
		// side of the digits.
		builder.append(" ").append(number).append(" ");
		blocks.add(new int[]{start, builder.length()});
	}

	private String twoDigits(long value) {
		// Only pads, never cuts; the values here are below 60.
		return value < 10 ? "0" + value : String.valueOf(value);
	}
}
