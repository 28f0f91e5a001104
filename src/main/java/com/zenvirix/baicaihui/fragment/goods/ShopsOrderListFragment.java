/*
 * Shows one page-by-page list of the signed-in user's orders, filtered by the "mark" argument, and
 * lets each order be opened, paid, cancelled, refunded, confirmed as received or deleted. The base
 * list fragment drives paging through loadListData, getPageSize and instanceAdapter, and the
 * adapter reports taps back through adapterViewClick and finished pay countdowns through
 * onPayTimeCountDownCompleted. Every order change runs its network call on a new thread, then
 * posts a message that processHandlerMsg handles on the UI thread by dismissing the progress
 * dialog, showing a toast and reloading. The countdown manager is created with each adapter and
 * cancelled in onPause, and the list is reloaded on every resume.
 */
package com.zenvirix.baicaihui.fragment.goods;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albetia.hhbaseutils.frag.HHBaseRefreshListViewFragement;
import com.albetia.hhbaseutils.imp.HHDialogListener;
import com.albetia.hhbaseutils.model.HHLoadState;
import com.albetia.hhbaseutils.JsonParseUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.adapter.shops.ShopsOrderListAdapter;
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
import com.zenvirix.baicaihui.utils.countdown.ViewCountDownManager;

import java.util.List;

/**
 * The same instance serves as both callbacks handed to the adapter: countdown completion and
 * child-view clicks.
 */
public class ShopsOrderListFragment extends HHBaseRefreshListViewFragement<ShopsOrderListModel>
		implements ShopsOrderListAdapter.OnPayTimeCountDownCompleted, AdapterViewClickListener {

	// 执行每个子条目的倒计时
	private ViewCountDownManager countDownTask;
	/**
	 * Set only in instanceAdapter; it stays null until the first page has been bound, which is why
	 * onPause checks it.
	 */
	private ShopsOrderListAdapter adapter;

	/**
	 * 重写初始化空页面方法，该方法专门用于布局少于屏幕是，重新初始化空页面
	 */
	@Override
	protected void initTopBar() {
		// Clears the base class's top layout so this list has no top bar of its own.
		getTopLayout().removeAllViews();
		getLoadViewManager().setOnClickListener(HHLoadState.NODATA,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//修改视图
						changeLoadState(HHLoadState.LOADING);
					}
				}, false);
	}

	@Override
	protected List<ShopsOrderListModel> loadListData(int nowPage) {
		// Each page request is keyed by user id, mark and page number.
		String userId = SessionPrefs.getUserId(getPageContext());
		// Requires the fragment to be created with arguments; getArguments() returning null would
		// throw here.
		String mark = getArguments().getString("mark");
		String orderListJson = OrderApi.getOrderList(userId, mark, nowPage);
		return JsonParseUtils.getModelList(ShopsOrderListModel.class, orderListJson);
	}

	@Override
	protected void onItemClicked(int itemPosition) {
		Intent intent = new Intent(getPageContext(), OrderDetailActivity.class);
		// Opens the order's detail page keyed by its order id.
		intent.putExtra("orderId", getPageDataList().get(itemPosition).getOrder_id());
		startActivity(intent);
	}

	@Override
	protected BaseAdapter instanceAdapter(List<ShopsOrderListModel> list) {
		// A new countdown manager is created each time an adapter is built, so the fragment's
		// field always refers to the one the current adapter uses.
		adapter = new ShopsOrderListAdapter(getPageContext(), list, this, this);
		//初始化倒计时
		initCountDownTask();
		return adapter;
	}

	@Override
	protected int getPageSize() {
		// Size passed to the base class; the request itself sends only the page number.
		return 30;
	}


	
	/**
	 * 初始化倒计时
	 */
	private void initCountDownTask() {
		// 倒计时任务
		countDownTask = ViewCountDownManager.create();
		adapter.setCountDownTask(countDownTask);
	}
	/**
	 * 停止倒计时
	 */
	private void stopCountDownTask() {
		// Detaches the manager from the adapter before cancelling all its countdowns; the field
		// keeps the old manager until instanceAdapter runs again.
		adapter.setCountDownTask(null);
		countDownTask.cancelAll();
	}

	@Override
	public void onResume() {
		// refreshData() runs on every resume, including the first one after creation.
		super.onResume();
		//界面恢复时 重新刷新 转变状态
		refreshData();
	}

	@Override
	public void onPause() {
		super.onPause();
		//页面由用户可见变为 不可见时  停止倒计时任务
		if(adapter!=null){
			//判断倒计时是否开始过  如果开启了 就停止
			if(countDownTask!=null){
				stopCountDownTask();
			}	
		}
	}
	
	/**
	 * 更改订单状态
	 * @param orderId the order whose button opened the dialog, read when it was tapped: a reload
	 *                while the dialog is open may move other orders to its row
	 * @param stateStr
	 */
	private void changeOrderStatus(final String orderId,final String stateStr){
		// The user id is read on the UI thread, before the worker thread starts.
		final String userId = SessionPrefs.getUserId(getPageContext());
		
		// processHandlerMsg dismisses the dialog before handling any message, so both the success path
		// and the error path reach it.
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Called with "2" to cancel, "1" to confirm receipt and "3" to delete, as chosen
				// in adapterViewClick.
				String result = OrderApi.editOrderState(userId, orderId, stateStr);
				String msg = ResponseUtils.getResultMessage(result);
				int code = JsonUtils.parseResultCode(result);
				// A result code of 100 means success; it is unrelated to the message what value
				// 100 that processHandlerMsg treats as an error.
				if (100 == code) {
					Message message = getHandler().obtainMessage();
					// what 0 selects the status-changed branch in processHandlerMsg, and obj
					// carries the server's message for the toast.
					message.what = 0;
					message.obj = msg;
					sendHandlerMessage(message);
				} else {
					ResponseUtils.sendErrorMessage(getHandler(), code, msg);
				}
			}
		}).start();
	}
	
	/**
	 * 申请退款
	 * @param orderId
	 */
	private void applyRefund(final String orderId){
		// Same flow as changeOrderStatus, but success is posted with what 10.
		final String userId = SessionPrefs.getUserId(getPageContext());
		
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String result = OrderApi.applyRefund(userId, orderId);
				String msg = ResponseUtils.getResultMessage(result);
				int code = JsonUtils.parseResultCode(result);
				if (100 == code) {
					Message message = getHandler().obtainMessage();
					message.what = 10;
					message.obj = msg;
					sendHandlerMessage(message);
				} else {
					ResponseUtils.sendErrorMessage(getHandler(), code, msg);
				}
			}
		}).start();
	}

	@Override
	public void processHandlerMsg(Message msg) {
		// Runs before the switch, so messages that show no dialog also dismiss it.
		TipUtils.getInstance().dismissProgressDialog();
		super.processHandlerMsg(msg);
		switch (msg.what) {
		// Both success branches show the server's text and then reload, so the row shows its new
		// state.
		case 0://更改订单状态成功
			TipUtils.getInstance().showToast(getPageContext(), (String)msg.obj);
			//刷新数据
			refreshData();
			break;
		case 10://申请退款成功
			TipUtils.getInstance().showToast(getPageContext(), (String)msg.obj);
			//刷新数据
			refreshData();
			break;
		case 100://错误标识
			switch (msg.arg1) {
			// arg1 -1 gets the generic network-error text; any other code shows the text carried
			// in obj.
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

	@Override
	public void adapterViewClick(int position, View view) {
		switch (view.getId()) {
		case R.id.tv_shops_order_list_merchant://商店名称
			// An end time that is missing, unparsable or not positive becomes 0 or less, so the
			// tap does nothing; for example "abc" parses to the default 0.
			long endTime = NumberUtils.parseLong(getPageDataList().get(position).getEnd_time(),0);
			if(endTime>0){
				Intent merchantIntent = new Intent(getPageContext(),ShopsMerchantActivity.class);
				merchantIntent.putExtra("merchant_id", getPageDataList().get(position).getMerchant_id());
				merchantIntent.putExtra("merchant_name", getPageDataList().get(position).getStore_name());
				startActivity(merchantIntent);
			}
			break;
		// Both buttons are matched by their visible text, not by id, so whichever button shows a
		// given label runs that action.
		case R.id.tv_shops_order_list_operate_1://操作//待付款   取消 / 付款
		case R.id.tv_shops_order_list_operate_2:
			TextView operateTv = (TextView)view;
			String operateStr = operateTv.getText().toString().trim();
			// The order id is read at tap time and captured by the dialog callbacks below.
			final String orderId = getPageDataList().get(position).getOrder_id();
			if(getString(R.string.pay_at_once).equals(operateStr)){//立即付款
				// Paying happens on the order detail page; this branch just opens it.
				Intent intent = new Intent(getPageContext(), OrderDetailActivity.class);
				intent.putExtra("orderId", getPageDataList().get(position).getOrder_id());
				startActivity(intent);
			}
			if(getString(R.string.cancel_order).equals(operateStr)){//取消订单
				DialogUtils.showOptionDialog(getPageContext(), getString(R.string.is_cancel_order), new HHDialogListener() {

					@Override
					public void onClick(Dialog dialog, View v) {
						// The confirm button starts the request and then closes the dialog; the
						// second listener only closes it.
						changeOrderStatus(orderId,"2");
						dialog.dismiss();
					}
				}, new HHDialogListener() {

					@Override
					public void onClick(Dialog dialog, View v) {
						dialog.dismiss();
					}
				}, true);
			}
			if(getString(R.string.apply_refund).equals(operateStr)){//申请退款
				DialogUtils.showOptionDialog(getPageContext(), getString(R.string.is_apply_refund), new HHDialogListener() {

					@Override
					public void onClick(Dialog dialog, View v) {
						applyRefund(orderId);
						dialog.dismiss();
					}
				}, new HHDialogListener() {

					@Override
					public void onClick(Dialog dialog, View v) {
						dialog.dismiss();
					}
				}, true);
			}
			if(getString(R.string.confirm_receive).equals(operateStr)){//确认收货
				DialogUtils.showOptionDialog(getPageContext(), getString(R.string.is_receive_goods), new HHDialogListener() {

					@Override
					public void onClick(Dialog dialog, View v) {
						changeOrderStatus(orderId,"1");
						dialog.dismiss();
					}
				}, new HHDialogListener() {

					@Override
					public void onClick(Dialog dialog, View v) {
						dialog.dismiss();
					}
				}, true);
			}
			if(getString(R.string.delete).equals(operateStr)){//删除订单
				DialogUtils.showOptionDialog(getPageContext(), getString(R.string.is_delete_order), new HHDialogListener() {

					@Override
					public void onClick(Dialog dialog, View v) {
						changeOrderStatus(orderId,"3");
						dialog.dismiss();
					}
				}, new HHDialogListener() {

					@Override
					public void onClick(Dialog dialog, View v) {
						dialog.dismiss();
					}
				}, true);
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK result with request code 20 reloads the list; other codes are ignored.
		if(Activity.RESULT_OK == resultCode){
			switch (requestCode) {
			case 20:
				refreshData();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onPayTimeCountDownCompleted() {
		//各子条目支付时间倒计时完成后调用的方法
		//数据已经变化 不用删除某条记录  直接重新获取数据
		refreshData();
	}
}
