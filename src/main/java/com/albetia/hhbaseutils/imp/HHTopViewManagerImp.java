package com.albetia.hhbaseutils.imp;

import android.view.View;

/**
 * 顶部标题栏的实现
 */
public interface HHTopViewManagerImp {
	/** 创建（只创建一次）并返回标题栏的视图 */
	View getTopView();

	/** 把 TopViewConfig.defaults 应用到标题栏 */
	void setDefaultTopInfo();
}
