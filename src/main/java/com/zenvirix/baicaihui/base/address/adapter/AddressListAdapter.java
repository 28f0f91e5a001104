/*
 * Binds delivery addresses to rows and reuses recycled row views through a holder stored in the
 * view's tag. Each bind writes the consignee, the phone, the full address built from four parts
 * and the default marker. It then attaches fresh click listeners that pass the row position and
 * the tapped view to the hosting context.
 */
package com.zenvirix.baicaihui.base.address.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.ViewFinder;
import com.albetia.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.base.address.model.UserAddressListModel;
import com.zenvirix.baicaihui.imp.AdapterViewClickListener;

import java.util.List;

/**
 * 收货地址列表
 */
public class AddressListAdapter extends HHBaseAdapter<UserAddressListModel> {

	private AdapterViewClickListener listener;
	private boolean isChooseAddress;

	/**
	 * The context must implement AdapterViewClickListener: the "default", "edit" and "delete"
	 * taps of a row go to it with the row position. When isChooseAddress is true the row is only
	 * picked, so those three are hidden.
	 */
	public AddressListAdapter(Context context, List<UserAddressListModel> list,
			boolean isChooseAddress) {
		super(context, list);
		// The cast throws ClassCastException here, at construction, if the context does not
		// implement AdapterViewClickListener.
		this.listener = (AdapterViewClickListener) context;
		this.isChooseAddress = isChooseAddress;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only when a row is first inflated; recycled rows get the holder back
		// from the tag. Every field below must therefore be set on each bind, or the previous
		// row's values would show.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.item_user_address_manager, null);
			holder.consigneeText = ViewFinder.findView(convertView, R.id.tv_iuam_consignee);
			holder.telphoneText = ViewFinder.findView(convertView, R.id.tv_iuam_telphone);
			holder.addressText = ViewFinder.findView(convertView, R.id.tv_iuam_address);
			holder.bottomLayout = ViewFinder.findView(convertView, R.id.ll_iuam_bottom);
			holder.defaultText = ViewFinder.findView(convertView, R.id.tv_iuam_default);
			holder.editText = ViewFinder.findView(convertView, R.id.tv_address_edit);
			holder.delText = ViewFinder.findView(convertView, R.id.tv_address_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserAddressListModel model = getList().get(position);
		holder.consigneeText.setText(model.getConsignee());
		holder.telphoneText.setText(model.getTelphone());
		// sc_user_address takes four arguments in this order: province, city, district, detail.
		holder.addressText.setText(getContext().getString(R.string.sc_user_address,
				model.getProvince_name(), model.getCity_name(), model.getDistrict_name(),
				model.getAddress_detail()));
		// 是否默认 1：是
		if ("1".equals(model.getIs_default())) {
			// The drawable sits on the left of the text; the three zeros clear the other sides.
			holder.defaultText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.base_check_yes, 0, 0, 0);
			holder.defaultText.setTextColor(ContextCompat.getColor(getContext(), R.color.main_base_color));
			holder.defaultText.setText(R.string.ua_default_address);
		} else {
			holder.defaultText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.base_check_no, 0, 0, 0);
			holder.defaultText.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_text));
			holder.defaultText.setText(R.string.ua_set_default);
		}
		// Hiding the whole bar removes all three buttons at once, so no action tap reaches the
		// listener in choose mode.
		holder.bottomLayout.setVisibility(isChooseAddress ? View.GONE : View.VISIBLE);
		// New listeners on each bind, so a recycled row reports its current position.
		holder.defaultText.setOnClickListener(new ItemClickListener(position));
		holder.editText.setOnClickListener(new ItemClickListener(position));
		holder.delText.setOnClickListener(new ItemClickListener(position));
		return convertView;
	}

	private class ItemClickListener implements View.OnClickListener {
		private int position;

		public ItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The tapped view is passed on so the listener can tell the three buttons apart.
			listener.adapterViewClick(position, v);
		}
	}

	private class ViewHolder {
		TextView consigneeText, telphoneText, addressText;
		TextView defaultText, editText, delText;
		LinearLayout bottomLayout;
	}
}
