/*
 * Binds each saved payout account to a row showing an icon for its account type, the holder name,
 * the account number and a default marker, and passes taps on the default and delete labels back
 * to the hosting context. The context given to the constructor must implement
 * AdapterViewClickListener. ItemClickListener carries the row position to adapterViewClick, so the
 * host decides what each tap does. Rows are reused through the ViewHolder kept in each view's tag,
 * so the per-row state is set again on every bind.
 */
package com.zenvirix.baicaihui.base.account.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.adapter.HHBaseAdapter;
import com.albetia.hhbaseutils.ViewFinder;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.base.account.model.AccountManagerListModel;
import com.zenvirix.baicaihui.imp.AdapterViewClickListener;

import java.util.List;

/**
 * 账户管理列表
 * 
 */
@SuppressWarnings("deprecation")
public class AccountManagerListAdapter extends HHBaseAdapter<AccountManagerListModel> {

	private AdapterViewClickListener listener;
	private boolean hideBottom = false;

	public AccountManagerListAdapter(Context context,
			List<AccountManagerListModel> list,boolean isHideBottom) {
		super(context, list);
		// The cast throws ClassCastException if the context does not implement
		// AdapterViewClickListener, so this adapter can only be built from such a host.
		this.listener = (AdapterViewClickListener) context;
		this.hideBottom = isHideBottom;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(),
					R.layout.account_item_edit, null);
			holder.head = ViewFinder.findView(convertView,
					R.id.img_item_account_edit_head);
			holder.name = ViewFinder.findView(convertView,
					R.id.tv_item_account_edit_name);
			holder.num = ViewFinder.findView(convertView,
					R.id.tv_item_account_edit_num);
			holder.defaultText = ViewFinder.findView(convertView,
					R.id.tv_item_account_edit_default);
			holder.delText = ViewFinder.findView(convertView,
					R.id.tv_item_account_edit_del);
			holder.bottomLayout = ViewFinder.findView(convertView, R.id.rl_item_account_manager_bottom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AccountManagerListModel model = getList().get(position);
		// 账户类型 1：支付宝，2：微信、3：银行
		switch (model.getAccount_type()) {
		case "1":
			holder.head.setImageResource(R.drawable.account_alipay);
			break;
		case "2":
			holder.head.setImageResource(R.drawable.account_wechat);
			break;
		case "3":
			holder.head.setImageResource(R.drawable.account_bank);
			break;
		}
		holder.name.setText(model.getCard_master());
		holder.num.setText(model.getUser_account());
		// 是否默认 1：是
		if ("1".equals(model.getIs_default())) {
			// Both branches set the icon, the colour and the text, so a reused row that last
			// showed the default account does not keep its checked look.
			holder.defaultText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.base_check_yes, 0, 0, 0);
			holder.defaultText.setTextColor(getContext().getResources().getColor(R.color.main_base_color));
			holder.defaultText.setText(R.string.account_default);
		}else {
			holder.defaultText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.base_check_no, 0, 0, 0);
			holder.defaultText.setTextColor(getContext().getResources().getColor(R.color.gray_text));
			holder.defaultText.setText(R.string.set_account_default);
		}
		// A new listener is made on each bind, so a reused view reports the position it now shows
		// and not the one it was first built for.
		holder.defaultText.setOnClickListener(new ItemClickListener(position));
		holder.delText.setOnClickListener(new ItemClickListener(position));
		// This only ever hides the bottom bar. hideBottom is set once in the constructor, so no
		// row in the same list needs it shown again.
		if (hideBottom) {
			holder.bottomLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds the position captured at bind time and passes it with the tapped view, so the host can
	 * tell a default tap from a delete tap by the view.
	 */
	private class ItemClickListener implements View.OnClickListener {
		private int position = 0;

		public ItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.adapterViewClick(position, v);
			}
		}
	}

	private class ViewHolder {
		public TextView name, num, defaultText, delText;
		public ImageView head;
		public RelativeLayout bottomLayout;
	}

}
