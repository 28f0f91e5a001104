package com.zenvirix.baicaihui.base.shopcar.common;

import com.albetia.hhbaseutils.frag.HHFragment;

/**
 * 基本的presenter类
 */
public abstract class BasePresenter<T extends HHFragment> {
	
}
