/*
 * Lists the user's refund orders as a paged, refreshable list, fetched with state filter "6" and
 * refetched on every resume. Tapping a row opens the order detail. The adapter's two operate
 * buttons share one handler, which picks the action by comparing the button's visible label with
 * localized strings. Refund and delete first ask for confirmation, then call the API on a worker
 * thread and post message 10 or 0. processHandlerMsg shows the server message and reloads the
 * list, or reports the error.
 */
package com.zenvirix.baicaihui.ui.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albetia.hhbaseutils.imp.HHDialogListener;
import com.albetia.hhbaseutils.model.HHLoadState;
import com.albetia.hhbaseutils.JsonParseUtils;
import com.albetia.hhbaseutils.ui.HHBaseRefreshListViewActivity;
import com.albetia.hhbaseutils.TipUtils;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.adapter.shops.ShopsOrderRefundListAdapter;
import com.zenvirix.baicaihui.api.JsonUtils;
import com.zenvirix.baicaihui.api.OrderApi;
import com.zenvirix.baicaihui.imp.AdapterViewClickListener;
import com.zenvirix.baicaihui.model.shops.ShopsOrderListModel;
import com.zenvirix.baicaihui.ui.shops.OrderDetailActivity;
import com.zenvirix.baicaihui.ui.shops.ShopsMerchantActivity;
import com.zenvirix.baicaihui.utils.DialogUtils;
import com.zenvirix.baicaihui.utils.NumberUtils;
import com.zenvirix.baicaihui.utils.ResponseUtils;
import com.zenvirix.baicaihui.utils.SessionPrefs;

import java.util.List;

/**
 * 退款
 */
public class UserRefundOrderListActivity extends HHBaseRefreshListViewActivity<ShopsOrderListModel> implements
		AdapterViewClickListener {

	@Override
	protected void initTopBar() {
		setPageTitle(R.string.refund);
		getLoadViewManager().setOnClickListener(HHLoadState.NODATA, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the no-data view only switches the page back to the loading state.
				changeLoadState(HHLoadState.LOADING);
			}
		}, false);
	}

	@Override
	protected List<ShopsOrderListModel> loadListData(int pageIndex) {
		return JsonParseUtils.getModelList(ShopsOrderListModel.class, OrderApi.getOrderList(SessionPrefs.getUserId(getPageContext()),
				"6", pageIndex));
	}

	@Override
	protected BaseAdapter instanceAdapter(List<ShopsOrderListModel> list) {
		return new ShopsOrderRefundListAdapter(getPageContext(), list, this);
	}

	@Override
	protected void onItemClicked(int position) {
		Intent intent = new Intent(getPageContext(), OrderDetailActivity.class);
		intent.putExtra("orderId", getPageDataList().get(position).getOrder_id());
		startActivity(intent);
	}

	@Override
	protected int getPageSize() {
		return 30;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, including the first, so orders changed in the detail or chat
		// pages show their current state.
		refreshData();
	}

	/**
	 * 操作订单状态
	 */
	private void operateOrder(final int position, final String orderState) {
		// The user id and order id are read on the main thread before the worker starts; the
		// position must still point at the same row as when the dialog was confirmed.
		final String userId = SessionPrefs.getUserId(getPageContext());
		final String orderId = getPageDataList().get(position).getOrder_id();
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String json = OrderApi.editOrderState(userId, orderId, orderState);
				String msg = ResponseUtils.getResultMessage(json);
				int code = JsonUtils.parseResultCode(json);
				// Code 100 posts message 0 with the server text; other codes go through
				// sendErrorMessage with the same text.
				if (100 == code) {
					Message m = getHandler().obtainMessage();
					m.what = 0;
					m.obj = msg;
					sendHandlerMessage(m);
				} else {
					ResponseUtils.sendErrorMessage(getHandler(), code, msg);
				}
			}
		}).start();
	}

	/** 申请退款 */
	private void applyRefund(final int position) {
		final String userId = SessionPrefs.getUserId(getPageContext());
		final String orderId = getPageDataList().get(position).getOrder_id();
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String json = OrderApi.applyRefund(userId, orderId);
				String msg = ResponseUtils.getResultMessage(json);
				int code = JsonUtils.parseResultCode(json);
				if (100 == code) {
					Message m = getHandler().obtainMessage();
					// Message 10 separates refund success from order-state success (message 0),
					// even though both show a toast and refresh.
					m.what = 10;
					m.obj = msg;
					sendHandlerMessage(m);
				} else {
					ResponseUtils.sendErrorMessage(getHandler(), code, msg);
				}
			}
		}).start();
	}

	@Override
	public void adapterViewClick(final int position, View view) {
		switch (view.getId()) {
		case R.id.tv_shops_order_list_merchant:
			// The merchant page opens only when end_time parses to a number above 0; a 0 or
			// unparseable value ignores the tap silently.
			if (NumberUtils.parseInt(getPageDataList().get(position).getEnd_time(), 0) > 0) {
				Intent intent = new Intent(getPageContext(), ShopsMerchantActivity.class);
				intent.putExtra("merchant_id", getPageDataList().get(position).getMerchant_id());
				intent.putExtra("merchant_name",getPageDataList().get(position).getStore_name());
				startActivity(intent);
			}
			break;
		case R.id.tv_shops_order_list_operate_2:
		case R.id.tv_shops_order_list_operate_1:
			// The action is chosen by the label text, so changing any of the compared strings
			// changes which action a button performs.
			String state = ((TextView) view).getText().toString().trim();
			if (getString(R.string.pay_at_once).equals(state)) {
				Intent intent = new Intent(getPageContext(), OrderDetailActivity.class);
				intent.putExtra("orderId", getPageDataList().get(position).getOrder_id());
				startActivity(intent);
			}
			if (getString(R.string.apply_refund).equals(state)) {
				// A refund is offered only while end_time is above 0; otherwise a time-out toast
				// is shown.
				if (NumberUtils.parseInt(getPageDataList().get(position).getEnd_time(), 0) > 0) {
					DialogUtils.showOptionDialog(getPageContext(), getString(R.string.is_apply_refund),
							new HHDialogListener() {

								@Override
								public void onClick(Dialog dialog, View v) {
									applyRefund(position);
									dialog.dismiss();
								}
							}, new HHDialogListener() {

								@Override
								public void onClick(Dialog dialog, View v) {
									dialog.dismiss();
								}
							}, true);
				} else {
					TipUtils.getInstance().showToast(getPageContext(), R.string.apply_refund_time_out);
				}
			}
			if (getString(R.string.delete).equals(state)) {
				DialogUtils.showOptionDialog(getPageContext(), getString(R.string.is_delete_order),
						new HHDialogListener() {

							@Override
							public void onClick(Dialog dialog, View v) {
								// The delete confirmation sends order state "3".
								operateOrder(position, "3");
								dialog.dismiss();
							}
						}, new HHDialogListener() {

							@Override
							public void onClick(Dialog dialog, View v) {
								dialog.dismiss();
							}
						}, true);
			}
			if (getString(R.string.advisory).equals(state)) { // 咨询 进入聊天界面
				Intent intent = new Intent(getPageContext(), UserChatListActivity.class);
				intent.putExtra("order_id", getPageDataList().get(position).getOrder_id());
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void processHandlerMsg(Message msg) {
		TipUtils.getInstance().dismissProgressDialog();
		// super runs after the dialog is dismissed and before the local cases, so base-class list
		// messages are still handled.
		super.processHandlerMsg(msg);
		switch (msg.what) {
		case 0:
			// 删除订单成功
			TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
			refreshData();
			break;
		case 10:
			// 申请退款成功
			TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
			refreshData();
			break;
		case 100:
			// 请求失败
			switch (msg.arg1) {
			// Code -1 shows the fixed network-error string; every other failure code toasts the
			// server message from obj.
			case -1:
				TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
				break;
			default:
				TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
				break;
			}
			break;

		default:
			break;
		}
	}
}
