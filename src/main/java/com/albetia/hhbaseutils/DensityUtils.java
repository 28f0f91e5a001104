/*
 * Converts dp to pixels by the screen density and rounds to the nearest pixel: 10 dp at density
 * 1.5 gives 15 + 0.5, which truncates to 15.
 */
package com.albetia.hhbaseutils;

import android.content.Context;

/**
 * 尺寸转换
 */
public class DensityUtils {

	/**
	 * dp 转为 px（四舍五入）
	 */
	public static int dip2px(Context context, float dpValue) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * density + 0.5f);
	}
}
