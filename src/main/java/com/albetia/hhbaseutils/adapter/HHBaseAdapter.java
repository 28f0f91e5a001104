/*
 * Backs a BaseAdapter with a caller-supplied list held by reference. The count and the items come
 * straight from that list, and each row's id is its position.
 */
package com.albetia.hhbaseutils.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list; subclasses write only getView.
 */
public abstract class HHBaseAdapter<T> extends BaseAdapter {
	private Context context;
	private List<T> list;

	public HHBaseAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	public Context getContext() {
		return context;
	}

	public List<T> getList() {
		return list;
	}

	@Override
	public int getCount() {
		// A null list counts as 0 rows.
		return null == list ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids change whenever rows shift, since they are just positions.
		return position;
	}
}
