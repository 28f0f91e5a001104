/*
 * Shows one order's detail, and while the order is in state "1" runs a per-second payment
 * countdown and offers a pay button. loadOrderDetail fetches and parses the order on a worker
 * thread into orderDetail, then posts message 0 with the response code in arg1. processHandlerMsg
 * fills the views through showOrderDetail on code 100, which starts the Timer for a state "1"
 * order. Each timer tick posts 20 to redraw the remaining time or 30 to mark the order canceled,
 * and remainingSeconds is shared between the timer thread and the main thread. An OK result from
 * PayActivity under request code 10 stops the timer and marks the order state "2".
 */
package com.zenvirix.baicaihui.ui.shops;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.model.HHLoadState;
import com.albetia.hhbaseutils.JsonParseUtils;
import com.albetia.hhbaseutils.ui.HHBaseDataActivity;
import com.albetia.hhbaseutils.ui.StatusBarUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.api.JsonUtils;
import com.zenvirix.baicaihui.api.OrderApi;
import com.zenvirix.baicaihui.model.shops.OrderAddressModel;
import com.zenvirix.baicaihui.model.shops.OrderDetailModel;
import com.zenvirix.baicaihui.model.shops.OrderInfoModel;
import com.zenvirix.baicaihui.ui.PayActivity;
import com.zenvirix.baicaihui.utils.NumberUtils;
import com.zenvirix.baicaihui.utils.ResponseUtils;

import java.util.Timer;
import java.util.TimerTask;

public class OrderDetailActivity extends HHBaseDataActivity implements View.OnClickListener {

	private LinearLayout bottomLayout;
	private Timer countDownTimer;
	/**
	 * Seconds left before the unpaid order is canceled. The timer thread decrements it and the
	 * main thread reads it for display; it stays 0 unless the order is in state "1".
	 */
	private int remainingSeconds;
	private final int timeoutSeconds = 30;
	private TextView sureText;
	private TextView snText;
	private EditText memoEdit;
	private TextView memoText;
	private TextView copyText;
	private TextView timeText;
	private TextView stateText;
	private TextView downTimeText;
	private TextView nameText;
	private TextView phoneText;
	private TextView addressText;
	private TextView goodsPriceText;
	private TextView freightText;
	private TextView totalPriceText;
	/**
	 * Written on the loading thread and read by the view, click and result handlers. Those
	 * handlers run after message 0 with code 100, so the model is set by then.
	 */
	private OrderDetailModel orderDetail;

	@Override
	public boolean initOnCreate() {
		setPageTitle(R.string.order_detail);
		getLoadViewManager().setOnClickListener(HHLoadState.NODATA, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//重新显示加载界面
				changeLoadState(HHLoadState.LOADING);
			}
		}, false);
		return false;
	}

	@Override
	public void onPageLoad() {
		loadOrderDetail();
	}

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(), R.layout.activity_order_detail, null);
		bottomLayout = findView(view, R.id.ll_order_detail_top);
		timeText = findView(view, R.id.tv_order_detail_time);
		snText = findView(view, R.id.tv_order_detail_sn);
		copyText = findView(view, R.id.tv_order_detail_copy);
		stateText = findView(view, R.id.tv_order_detail_state);
		downTimeText = findView(view, R.id.tv_order_detail_down_time);
		nameText = findView(view, R.id.tv_order_detail_name);
		phoneText = findView(view, R.id.tv_order_detail_phone);
		addressText = findView(view, R.id.tv_order_detail_address);
		goodsPriceText = findView(view, R.id.tv_order_detail_goods_price);
		freightText = findView(view, R.id.tv_order_detail_freight);
		memoEdit = findView(view, R.id.et_order_detail_message);
		memoText = findView(view, R.id.tv_order_detail_message);
		
		totalPriceText = findView(view, R.id.tv_order_detail_total_price);
		sureText = findView(view, R.id.tv_order_detail_sure);
		return view;
	}

	@Override
	public void initValues() {
		// Dereferences orderDetail, so the parsed model must already be stored when this runs.
		// State "1" shows the editable memo and the pay button, and any other state shows the
		// read-only memo.
		if("1".equals(orderDetail.getOrder_info().getOrder_state())){
			memoEdit.setVisibility(View.VISIBLE);
			memoText.setVisibility(View.GONE);
			sureText.setVisibility(View.VISIBLE);
		}else{
			memoEdit.setVisibility(View.GONE);
			memoText.setVisibility(View.VISIBLE);
			sureText.setVisibility(View.GONE);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			StatusBarUtils.initStatusBar(this);
		}
	}

	@Override
	public void initListeners() {
		copyText.setOnClickListener(this);
		sureText.setOnClickListener(this);
	}

	/**
	 * 加载订单详情
	 */
	private void loadOrderDetail() {
		new Thread(){
			@Override
			public void run() {
				super.run();
				String orderDetailResult = OrderApi.getOrderDetail(getIntent().getStringExtra("orderId"));
				orderDetail = JsonParseUtils.getModel(OrderDetailModel.class, orderDetailResult);
				int responseCode = JsonUtils.parseResultCode(orderDetailResult);
				ResponseUtils.sendResultMessage(getHandler(), 0, responseCode, ResponseUtils.getResultMessage(orderDetailResult));
			}
		}.start();
	}
	private void showOrderDetail() {
		OrderInfoModel orderInfo = orderDetail.getOrder_info();
		OrderAddressModel addressInfo = orderDetail.getAddress_info();
		if("1".equals(orderInfo.getOrder_state())){
			bottomLayout.setVisibility(View.VISIBLE);
			//倒计时的秒数
			remainingSeconds = NumberUtils.parseInt(orderInfo.getEnd_time(), 0);
			startCountDown();
		}else{
			bottomLayout.setVisibility(View.GONE);
		}
		//倒计时
		timeText.setText(String.format(getString(R.string.order_detail_time), formatTime(remainingSeconds)));
		snText.setText(orderInfo.getOrder_sn());
		stateText.setText(orderInfo.getOrder_state_name());
		downTimeText.setText(orderInfo.getAdd_time());
		// A consignee of 9 or more characters is cut to its first 7 plus "...". A 10-character
		// name becomes 7 characters and "...", while an 8-character name is shown whole.
		if (addressInfo.getConsignee().length()>8) {
			nameText.setText(addressInfo.getConsignee().substring(0, 7)+"...");
		}else {
			nameText.setText(addressInfo.getConsignee());
		}
		phoneText.setText(addressInfo.getTelphone());
		addressText.setText(addressInfo.getProvince_name()+"  "+addressInfo.getCity_name()+"  "+addressInfo.getDistrict_name()+"  "+addressInfo.getAddress_detail());
		freightText.setText("+"+getString(R.string.rmb)+orderInfo.getLogistics_fee());
		memoEdit.setText(orderInfo.getOrder_memo());
		if (!TextUtils.isEmpty(orderInfo.getOrder_memo())) {
			memoEdit.requestFocus();
			memoEdit.setSelection(orderInfo.getOrder_memo().length());//将光标追踪到内容的最后
		}
		memoText.setText(orderInfo.getOrder_memo());
		goodsPriceText.setText("+"+getString(R.string.rmb)+orderInfo.getOrder_amount());
		totalPriceText.setText(getString(R.string.rmb)+NumberUtils.formatDecimal(NumberUtils.parseDouble(orderInfo.getLogistics_fee(), 0.0)+NumberUtils.parseDouble(orderInfo.getOrder_amount(), 0.0),2));
	}

	/**
	 * 开始倒计时的方法
	 */
	public void startCountDown() {
		countDownTimer = new Timer();
		// A delay of 0 makes the first tick run at once, and it already decrements. Starting from
		// 3, ticks post 20 at 2, 1 and 0, and the fourth tick posts 30 and cancels the timer.
		countDownTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				Message msg = getHandler().obtainMessage();
				// Cancelling from inside run stops any further ticks, so message 30 is posted once
				// per timer.
				if (remainingSeconds == 0) {
					// 倒计时结束
					countDownTimer.cancel();
					msg.what = 30;
				} else {
					remainingSeconds--;
					msg.what = 20;
				}
				sendHandlerMessage(msg);
			}
		}, 0, 1000);
	}
	public String formatTime(long time) {
		long countDownTotalTime = time;
		String formatTime = "";
		// Whole days are dropped. hs is the hour within the day, ms the minute within the hour and
		// ss the second. For example, 3725 gives 1, 2 and 5, while 90000 gives 1, 0 and 0.
		long hs = countDownTotalTime % (60 * 60 * 24) / 3600;
		long ms = countDownTotalTime % (60 * 60) / 60;
		long ss = countDownTotalTime % 60;
		// The largest nonzero unit decides how many parts are shown. 3605 prints hours, 0 minutes
		// and seconds, and 0 yields "".
		if (hs > 0) {
			formatTime = hs + getString(R.string.time_hours) + ms + getString(R.string.minutes) + ss + getString(R.string.second);
		} else if (ms > 0) {
			formatTime = ms + getString(R.string.minutes) + ss + getString(R.string.second);
		} else if (ss > 0) {
			formatTime = ss + getString(R.string.second);
		}
		return formatTime;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the ticks so that no messages reach the handler after the page is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10 comes from the pay button.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 10:
				//删除倒计时
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				//隐藏底部布局
				bottomLayout.setVisibility(View.GONE);
				memoEdit.setVisibility(View.GONE);
				memoText.setText(memoEdit.getText().toString().trim());
				memoText.setVisibility(View.VISIBLE);
				sureText.setVisibility(View.GONE);
				//重新设置订单状态
				orderDetail.getOrder_info().setOrder_state("2");
				//改变界面上显示的状态
				stateText.setText(getString(R.string.wait_send));
				break;

			default:
				break;
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_order_detail_copy:
			// 复制订单号到剪切板
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			if (clipboard != null) {
				// 将文本内容放到系统剪贴板里。
				clipboard.setPrimaryClip(ClipData.newPlainText(null, orderDetail.getOrder_info().getOrder_sn()));
				// The success toast appears only when the clipboard reports a clip after the order
				// number was set.
				if (clipboard.hasPrimaryClip()) {
					// 获取剪贴板的剪贴数据集
					ClipData clipData = clipboard.getPrimaryClip();
					// 从数据集中获取（粘贴）第一条文本数据
					clipData.getItemAt(0).getText();
					TipUtils.getInstance().showToast(getPageContext(), R.string.order_copy_success);
				}
			}
			break;
		case R.id.tv_order_detail_sure:
			Intent intent = new Intent(getPageContext(),PayActivity.class);
			intent.putExtra("order_sn", orderDetail.getOrder_info().getOrder_sn());
			intent.putExtra("account", NumberUtils.formatDecimal(NumberUtils.parseDouble(orderDetail.getOrder_info().getLogistics_fee(), 0.0)+NumberUtils.parseDouble(orderDetail.getOrder_info().getOrder_amount(), 0.0),2));
			intent.putExtra("logistics_fee", orderDetail.getOrder_info().getLogistics_fee());
			intent.putExtra("memo", memoEdit.getText().toString().trim());
			// Request code 10 is the value that onActivityResult checks to apply the paid state.
			startActivityForResult(intent, 10);
			overridePendingTransition(R.anim.hh_window_share_in, 0);
			break;

		default:
			break;
		}

	}

	@Override
	public void processHandlerMsg(Message msg) {
		// Messages come from two sources: 0 from loadOrderDetail, and 20 or 30 from the countdown
		// timer.
		switch (msg.what) {
		// 倒计时
		case 20:
			// 倒计时进行中显示
			timeText.setText(String.format(getString(R.string.order_detail_time), formatTime(remainingSeconds)));
			break;
		// 倒计时完成,订单取消
		case 30:
			// 重新设置订单状态 取消
			orderDetail.getOrder_info().setOrder_state("5");
			// State "5" is stored and the pay controls are hidden, so the canceled order can no
			// longer be paid from this page.
			bottomLayout.setVisibility(View.GONE);
			memoEdit.setVisibility(View.GONE);
			memoText.setVisibility(View.VISIBLE);
			sureText.setVisibility(View.GONE);
			stateText.setText(getString(R.string.have_cancel));
			break;
		case 0:
			// arg1 holds the parsed response code. 100 shows the order, -1 and 100001 show the
			// failed state, and any other code shows the no-data state.
			switch (msg.arg1) {
			case 100:
				changeLoadState(HHLoadState.SUCCESS);
				showOrderDetail();
				break;
			// 请求失败
			case -1:
			case 100001:
				changeLoadState(HHLoadState.FAILED);
				break;
			default:
				// 无数据
				changeLoadState(HHLoadState.NODATA);
				break;
			}
			break;
		default:
			break;
		}
	}

}
