/*
 * Lets a list adapter report a click on a view inside a row, with its position.
 */
package com.zenvirix.baicaihui.imp;

import android.view.View;

/**
 * 该接口主要用于listview 子条目中的View 点击事件,将事件位置和View传递出去
 * <p/>
 */
public interface AdapterViewClickListener {
    public void adapterViewClick(int position, View view);
}
