/*
 * HHBaseDataActivity begins in LOADING, or in SUCCESS when initOnCreate returns true.
 */
package com.albetia.hhbaseutils.model;

/**
 * 数据页面的加载状态
 */
public enum HHLoadState {
	LOADING, SUCCESS, FAILED, NODATA
}
