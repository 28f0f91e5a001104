/*
 * Shows the business bills as a paged list. initTopBar fixes the date range, and loadListData
 * fetches pages of 30 from UserCenterApi.getReconciliations for the saved user id and keeps the
 * totals. processHandlerMsg writes those totals into a bottom bar, which initValues puts in place
 * of the base class's bottom views.
 */
package com.zenvirix.baicaihui.ui.user;

import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albetia.hhbaseutils.FormatUtils;
import com.albetia.hhbaseutils.JsonParseUtils;
import com.albetia.hhbaseutils.ui.HHBaseRefreshListViewActivity;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.adapter.user.UserBusinessBillsAdapter;
import com.zenvirix.baicaihui.api.UserCenterApi;
import com.zenvirix.baicaihui.model.user.BusinessBillsListModel;
import com.zenvirix.baicaihui.model.user.BusinessBillsModel;
import com.zenvirix.baicaihui.utils.SessionPrefs;

import java.util.Calendar;
import java.util.List;

/**
 * 营业账单
 * <p>
 * The bills of the current month (from its first day to today, yyyy-MM-dd), with the totals the
 * server sends for the whole range under the list.
 */
public class UserBusinessBillsListActivity extends HHBaseRefreshListViewActivity<BusinessBillsModel> {
	private String startTime;
	private String endTime;
	/**
	 * Totals of the range, taken from the last loaded page.
	 */
	private String totalNum = "0";
	private String totalPrice = "0.00";
	private TextView totalText;

	@Override
	protected void initTopBar() {
		setPageTitle(R.string.business_bills);
		Calendar calendar = Calendar.getInstance();
		// endTime is taken before the day is moved to 1. On the 17th the range runs from the 1st
		// to the 17th, and on the 1st both ends are the same day.
		endTime = FormatUtils.formatDate(calendar.getTime(), "yyyy-MM-dd");
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		startTime = FormatUtils.formatDate(calendar.getTime(), "yyyy-MM-dd");
	}

	@Override
	public void initValues() {
		super.initValues();
		// Clears whatever the base class put into the bottom container, so only the totals bar
		// shows.
		getBottomContainer().removeAllViews();
		View bottomView = View.inflate(getPageContext(), R.layout.view_personal_bills_bottom, null);
		totalText = findView(bottomView, R.id.tv_total_money);
		getBottomContainer().addView(bottomView);
	}

	@Override
	protected List<BusinessBillsModel> loadListData(int pageIndex) {
		BusinessBillsListModel model = JsonParseUtils.getModel(BusinessBillsListModel.class,
				UserCenterApi.getReconciliations(startTime, endTime, SessionPrefs.getUserId(getPageContext()), pageIndex));
		// A failed parse returns null to the base class without touching the totals, so the bar
		// keeps the figures from the previous page.
		if (model == null) {
			return null;
		}
		totalNum = model.getTotal_goods_num();
		totalPrice = model.getTotal_good_sprice();
		return model.getReconciliations_list();
	}

	@Override
	protected BaseAdapter instanceAdapter(List<BusinessBillsModel> list) {
		return new UserBusinessBillsAdapter(getPageContext(), list);
	}

	@Override
	protected void onItemClicked(int position) {

	}

	@Override
	protected int getPageSize() {
		return 30;
	}

	@Override
	public void processHandlerMsg(Message msg) {
		super.processHandlerMsg(msg);
		// 页面加载后显示合计
		if (1000 == msg.what && null != totalText) {
			// Fills business_bills_total with the two strings as they were received. The null
			// check covers a what-1000 message that arrives before initValues has built the bar.
			totalText.setText(String.format(getString(R.string.business_bills_total), totalNum, totalPrice));
		}
	}
}
