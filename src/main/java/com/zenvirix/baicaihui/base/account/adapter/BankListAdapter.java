/*
 * Shows each bank in the list as a single plain label that is built in code inside the row's
 * LinearLayout, not taken from the layout XML.
 */
package com.zenvirix.baicaihui.base.account.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.adapter.HHBaseAdapter;
import com.albetia.hhbaseutils.DensityUtils;
import com.albetia.hhbaseutils.ViewFinder;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.base.account.model.AccountManagerBankListModel;

import java.util.List;

/**
 * 银行列表
 * 
 */
public class BankListAdapter extends HHBaseAdapter<AccountManagerBankListModel> {

	public BankListAdapter(Context context, List<AccountManagerBankListModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.account_item_add_bank_list, null);
			holder.layout = ViewFinder.findView(convertView, R.id.ll_itv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AccountManagerBankListModel model = getList().get(position);
		// Clearing the container first stops a reused row from piling up labels, so after every
		// bind it holds exactly one TextView.
		holder.layout.removeAllViews();
		
		TextView tv = new TextView(getContext());
		// The 10 dp padding is converted to pixels through DensityUtils so the spacing stays alike
		// across screen densities, and setTextSize(14) is read as sp.
		int paddingValue = DensityUtils.dip2px(getContext(), 10f);
		tv.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
		tv.setText(model.getBank_name());
		tv.setTextSize(14);
		tv.setTextColor(ContextCompat.getColor(getContext(), R.color.black_text));
		holder.layout.addView(tv);
		return convertView;
	}

	private class ViewHolder {
		LinearLayout layout;
	}

}
