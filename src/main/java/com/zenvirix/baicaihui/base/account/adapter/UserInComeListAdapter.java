/*
 * Fills each row of the account history list with a record's title, time, remaining balance,
 * description and signed change amount. A header view appears above the first row only. Row views
 * are reused through the ViewHolder stored in the view tag.
 */
package com.zenvirix.baicaihui.base.account.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albetia.hhbaseutils.adapter.HHBaseAdapter;
import com.albetia.hhbaseutils.ViewFinder;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.base.account.model.UserInComeListModel;

import java.util.List;

/**
 * 用户账单记录
 * 
 */
public class UserInComeListAdapter extends HHBaseAdapter<UserInComeListModel> {

	public UserInComeListAdapter(Context context, List<UserInComeListModel> list) {
		super(context, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			convertView = View.inflate(getContext(), R.layout.account_item_detail, null);
			holder = new ViewHolder();
			holder.title = ViewFinder.findView(convertView,
					R.id.tv_item_account_detail_title);
			holder.time = ViewFinder.findView(convertView,
					R.id.tv_item_account_detail_time);
			holder.balance = ViewFinder.findView(convertView,
					R.id.tv_item_account_detail_free_money);
			holder.desc = ViewFinder.findView(convertView,
					R.id.tv_item_account_detail_detail);
			holder.num = ViewFinder.findView(convertView,
					R.id.tv_item_account_detail_num);
			holder.top = ViewFinder.findView(convertView,
					R.id.tv_item_account_detail_top);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		UserInComeListModel userInComeListModel = getList().get(position);
		// The top view shows on the first row only; a recycled row hides it again.
		if (position == 0) {
			holder.top.setVisibility(View.VISIBLE);
		} else {
			holder.top.setVisibility(View.GONE);
		}
		holder.title.setText(userInComeListModel.getLog_title());
		holder.time.setText(userInComeListModel.getAdd_time());
		// The balance label is the free_money string, then the yuan sign, then the raw balance
		// text, so a balance of "35.50" shows as that label followed by ￥35.50.
		holder.balance.setText(getContext().getString(R.string.free_money) + "￥"
				+ userInComeListModel.getAccount_balance());
		holder.desc.setText(userInComeListModel.getLog_desc());
		// 是否收入 0：支出 1：收入
		if ("0".equals(userInComeListModel.getIs_income())) {
			// Only an is_income of exactly "0" prints the amount as it is. Any other value, null
			// included, gets a leading plus, so "12.00" with is_income "1" shows as +12.00.
			holder.num.setText(userInComeListModel.getAccount_change_fees());
		} else {
			holder.num.setText("+" + userInComeListModel.getAccount_change_fees());
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView title, time, balance, desc, num, top;
	}

}
