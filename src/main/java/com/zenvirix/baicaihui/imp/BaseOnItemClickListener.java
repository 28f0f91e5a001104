/*
 * Callback for a tap on the list item at a position.
 */
package com.zenvirix.baicaihui.imp;

public interface BaseOnItemClickListener {
    void onItemClicked(int position);
}
