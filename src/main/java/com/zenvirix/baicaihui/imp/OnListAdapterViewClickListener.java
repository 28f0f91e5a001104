/*
 * Reports a click on a view inside a grouped list's child row.
 */
package com.zenvirix.baicaihui.imp;

import android.view.View;

public interface OnListAdapterViewClickListener {
    void onListAdapterViewClick(int groupPosition, int childPosition, View view);
}
