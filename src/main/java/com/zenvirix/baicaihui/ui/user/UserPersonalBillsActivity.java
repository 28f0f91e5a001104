/*
 * Lists the user's personal bills as a paged, refreshable list of order models, 30 per page. Each
 * page is fetched through loadListData and shown by an adapter that reports view taps back here,
 * where a tap opens the order detail. initValues replaces the bottom container with a bar showing
 * the summed sum_price of orderList.
 */
package com.zenvirix.baicaihui.ui.user;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albetia.hhbaseutils.LogUtils;
import com.albetia.hhbaseutils.JsonParseUtils;
import com.albetia.hhbaseutils.ui.HHBaseRefreshListViewActivity;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.adapter.user.UserPersonalBillsAdapter;
import com.zenvirix.baicaihui.api.UserCenterApi;
import com.zenvirix.baicaihui.imp.AdapterViewClickListener;
import com.zenvirix.baicaihui.model.user.UserOrderListModel;
import com.zenvirix.baicaihui.ui.shops.OrderDetailActivity;
import com.zenvirix.baicaihui.utils.NumberUtils;
import com.zenvirix.baicaihui.utils.SessionPrefs;

import java.util.List;

/**
 * 个人账单
 */
public class UserPersonalBillsActivity extends HHBaseRefreshListViewActivity<UserOrderListModel> implements
		AdapterViewClickListener {
	/**
	 * Running sum of sum_price values; it starts at 0 and is only ever added to.
	 */
	private double totalMoney = 0.00;
	private List<UserOrderListModel> orderList;
	@Override
	protected void initTopBar() {
		setPageTitle(R.string.personal_bills);
	}

	@Override
	public void initValues() {
		super.initValues();
		// The container is cleared first so only one total bar is shown.
		getBottomContainer().removeAllViews();
		View bottomView = View.inflate(getPageContext(), R.layout.view_personal_bills_bottom, null);
		TextView totalMoneyText = findView(bottomView, R.id.tv_total_money);
		getBottomContainer().addView(bottomView);
		// Sums whatever orderList holds when initValues runs, and unparseable prices count as 0.
		// For example, "12.5", "abc" and "3" give 15.5, shown as "15.50".
		for (int i = 0; i < orderList.size(); i++) {
			LogUtils.log("Dev","======"+i);
			totalMoney = totalMoney + NumberUtils.parseDouble(orderList.get(i).getSum_price(), 0.00);
			LogUtils.log("Dev","totalMoney===="+totalMoney);
		}
		totalMoneyText.setText(String.format(getString(R.string.format_money),NumberUtils.formatDecimal(totalMoney, 2)));
	}

	@Override
	protected List<UserOrderListModel> loadListData(int pageIndex) {
		// orderList is replaced by each page result; adapterViewClick reads the order ids from
		// the list of every loaded page, which the adapter shows.
		orderList = JsonParseUtils.getModelList(UserOrderListModel.class, UserCenterApi.getPersonalBillList(SessionPrefs.getUserId(getPageContext()),
				pageIndex+""));
		return orderList;
	}

	@Override
	protected BaseAdapter instanceAdapter(List<UserOrderListModel> list) {
		return new UserPersonalBillsAdapter(getPageContext(), list, this);
	}

	@Override
	protected void onItemClicked(int position) {

	}

	@Override
	public void adapterViewClick(int position, View view) {
		LogUtils.log("Dev","getOrder_id=="+getPageDataList().get(position).getOrder_id());
		Intent intent = new Intent(getPageContext(), OrderDetailActivity.class);
		intent.putExtra("orderId", getPageDataList().get(position).getOrder_id());
		startActivity(intent);

	}

	@Override
	protected int getPageSize() {
		// Each page request asks for 30 bills.
		return 30;
	}
}
