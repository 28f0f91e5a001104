/*
 * Groups the bar's layout modes with one app-wide style object that every top bar reads.
 */
package com.albetia.hhbaseutils.topbar;

import android.graphics.Color;

/**
 * 标题栏的类型和默认样式。defaults 在标题栏创建时（setDefaultTopInfo）读取。
 */
public class TopViewConfig {

	public enum TopMode {
		/** 普通标题栏 */
		DEFAULT,
		/** 沉浸式，带状态栏占位 */
		IMMERSIVE
	}

	public enum TitleMode {
		/** 标题靠左，在返回键右边 */
		LEFT,
		/** 标题居中 */
		CENTER
	}

	/**
	 * Static and mutable, so a change applies to every bar built afterwards; bars that have
	 * already run setDefaultTopInfo keep the values they read.
	 */
	public static Defaults defaults = new Defaults();

	/**
	 * 默认样式。For the int drawables and colours 0 means unset, except titleTextColor, which is
	 * always applied.
	 */
	public static class Defaults {
		/** 标题栏背景 */
		public int backDrawable = 0;
		/** 返回键左边的图标 */
		public int backLeftDrawable = 0;
		/** 标题字号（sp），0 或更小用布局的字号 */
		public float titleSize = 0;
		public int titleTextColor = Color.WHITE;
		public TitleMode titleMode = TitleMode.CENTER;
		/** 底部分割线颜色 */
		public int topLineColor = 0;
		/** 底部分割线高度（dp），0 用布局的高度 */
		public int topLineHeight = 0;
	}
}
