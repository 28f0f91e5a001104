package com.zenvirix.baicaihui.imp;

import com.zenvirix.baicaihui.adapter.FilterTextViewAdapter;

public interface OnItemChooseCilckListener {
	/**
	 * adapter is passed along with the clicked position and type values.
	 */
	void onItemChooseClick(int position, String typeId, String type, FilterTextViewAdapter adapter);
}
