/*
 * Shows a list of regions by name only and reuses recycled rows through a holder kept in the
 * view's tag. Region ids and child counts stay in the model for whoever handles the taps.
 */
package com.zenvirix.baicaihui.base.address.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albetia.hhbaseutils.ViewFinder;
import com.albetia.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.base.address.model.UserAddressAreaModel;

import java.util.List;

/**
 * 省市区列表
 */
public class AreaAdapter extends HHBaseAdapter<UserAddressAreaModel> {

	public AreaAdapter(Context context, List<UserAddressAreaModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.item_address_area, null);
			holder.nameText = ViewFinder.findView(convertView, R.id.tv_area_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Written on every bind, since a recycled row still holds the previous region's name.
		holder.nameText.setText(getList().get(position).getRegion_name());
		return convertView;
	}

	private class ViewHolder {
		TextView nameText;
	}
}
