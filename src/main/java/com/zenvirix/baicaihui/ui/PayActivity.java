/*
 * Runs a payment popup for one order. It shows the amount and logistics fee from the intent and
 * lets the user pick Alipay ("2", the default) or WeChat ("3"); on confirm it checks that the
 * chosen app is installed before requesting payment. requestPay calls AccountApi.hybridPayCashier
 * on a worker thread and posts the reply to handler. handlePayMessage then runs on the main thread
 * and starts AlipayHelper or WxPayHelper. AlipayHelper gets the same handler, and its result
 * string is checked in the 10000 case, while WeChat outcomes arrive as local broadcasts caught by
 * PayStateReceiver. Success ends with RESULT_OK.
 */
package com.zenvirix.baicaihui.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.albetia.hhbaseutils.model.HHWeakHandler;
import com.albetia.hhbaseutils.JsonParseUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.ViewFinder;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.api.JsonUtils;
import com.zenvirix.baicaihui.base.account.AccountApi;
import com.zenvirix.baicaihui.base.account.pay.AlipayHelper;
import com.zenvirix.baicaihui.base.account.pay.WxPayHelper;
import com.zenvirix.baicaihui.base.account.model.WxRechargeModel;
import com.zenvirix.baicaihui.utils.AppInstallUtils;
import com.zenvirix.baicaihui.utils.ResponseUtils;

/**
 * <p>
 * 描述：支付类
 * </p>
 */
public class PayActivity extends Activity implements View.OnClickListener {
    private LinearLayout bgLayout;
    private ImageView closeView;
    private TextView amountView;
    private TextView logisticsFeeView;
    private RadioGroup payTypeGroup;
    private TextView sureView;

    private Context context;

    /**
     * Only the radio listener writes this. It is read by the worker thread and again by
     * handlePayMessage, which uses whatever value is current when the reply arrives.
     */
    private String payType = "2";
    private WxRechargeModel wxRechargeModel;

    private PayStateReceiver payStateReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Every message, whether from the worker thread, ResponseUtils or AlipayHelper, ends up in
     * handlePayMessage on the main thread.
     */
    private HHWeakHandler<Activity> handler = new HHWeakHandler<Activity>(this) {
        @Override
        public void processHandlerMessage(Message msg) {
            handlePayMessage(msg);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature only works before setContentView, so it stays ahead of initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set before initView, which inflates with context; assigning it later would inflate with
        // null.
        context = this;
        setContentView(initView());
        initData();
        initListeners();
    }

    public void initListeners() {
        bgLayout.setOnClickListener(this);
        closeView.setOnClickListener(this);
        sureView.setOnClickListener(this);
        payTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the Alipay button counts as WeChat.
                if (checkedId == R.id.rb_pay_alipay) {
                    // 支付宝
                    payType = "2";
                } else {
                    // 微信
                    payType = "3";
                }
            }
        });

    }

    public View initView() {
        View view = View.inflate(context, R.layout.popup_pay, null);
        bgLayout = ViewFinder.findView(view, R.id.ll_pay_bg);
        closeView = ViewFinder.findView(view, R.id.iv_pay_close);
        amountView = ViewFinder.findView(view, R.id.tv_pay_amount);
        logisticsFeeView = ViewFinder.findView(view, R.id.tv_pay_logistics_fee);
        payTypeGroup = ViewFinder.findView(view, R.id.rg_pay_type);
        sureView = ViewFinder.findView(view, R.id.tv_pay_sure);
        return view;
    }

    public void initData() {
        payStateReceiver = new PayStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenvirix.baicaihuimeet_pay_state_success");
        filter.addAction("com.zenvirix.baicaihuimeet_pay_state_cancel");
        filter.addAction("com.zenvirix.baicaihuimeet_pay_state_failed");
        broadcastManager = LocalBroadcastManager.getInstance(context);
        // The receiver is registered here and unregistered in onDestroy. These three action
        // strings must match the ones PayStateReceiver compares.
        broadcastManager.registerReceiver(payStateReceiver, filter);

        AppInstallUtils.isAlipayInstalled(this);

        amountView.setText(String.format(getString(R.string.format_money), getIntent().getStringExtra("account")));
        logisticsFeeView.setText(String.format(getString(R.string.pay_logistics_fee), getIntent().getStringExtra("logistics_fee")));
    }

    /**
     * 请求支付
     */
    private void requestPay() {
        final String orderSn = getIntent().getStringExtra("order_sn");
        String memo = getIntent().getStringExtra("memo");
        // A missing or empty memo is sent as "", never as null.
        final String memoValue =  TextUtils.isEmpty(memo) ?"":memo;
        // The dialog is dismissed at the top of handlePayMessage, which every reply from the
        // worker reaches, success or error.
        TipUtils.getInstance().showProgressDialog(context, R.string.watting, false);

        new Thread() {
            @Override
            public void run() {
                String amount = "";
                // The amount is passed empty, so only orderSn, payType and the memo describe the
                // payment.
                String json = AccountApi.hybridPayCashier(amount, payType, orderSn, memoValue);
                int code = JsonUtils.parseResultCode(json);
                String hint = ResponseUtils.getResultMessage(json);
                // 100 is the success code; any other code is posted to the handler as an error
                // through ResponseUtils.
                if (code == 100) {
                    Bundle bundle = new Bundle();
                    bundle.putString("hint", hint);

                    if ("2".equals(payType)) {
                        // The Alipay order string is read from result.alipay_result and passed
                        // along in the bundle.
                        String alipyInfo = JsonUtils.parseNestedString(json, "result", "alipay_result");
                        bundle.putString("alipyInfo", alipyInfo);
                    } else if ("3".equals(payType)) {
                        // The WeChat model is parsed from the whole reply and kept in the field,
                        // not the bundle. The 0 case reads it from there and treats null as a
                        // failure.
                        wxRechargeModel = JsonParseUtils.getModel(WxRechargeModel.class, json);
                    }

                    Message msg = handler.obtainMessage();
                    // what 0 means a successful cashier request for either pay type.
                    msg.what = 0;
                    msg.obj = bundle;
                    handler.sendMessage(msg);
                } else {
                    ResponseUtils.sendErrorMessage(handler, code, hint);
                }
            }
        }.start();
    }

    private void finishWithResult() {
        // RESULT_OK tells the caller the payment succeeded. Closing, a background tap or back
        // finish without it, which leaves Android's default RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_pay_bg:
            case R.id.iv_pay_close:
                finish();
                break;
            case R.id.tv_pay_sure:
                // 检测是否安装微信或支付宝
                if ("3".equals(payType)) {
                    // The install check runs before any request, so nothing reaches the server
                    // when the chosen app is missing.
                    if (!AppInstallUtils.isWechatInstalled(context)) {
                        TipUtils.getInstance().showToast(context, R.string.hh_wechat_uninstalled);
                        return;
                    }
                } else {
                    if (!AppInstallUtils.isAlipayInstalled(context)) {
                        TipUtils.getInstance().showToast(context, R.string.hh_alipay_uninstalled);
                        return;
                    }
                }

                requestPay();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation applies to every finish, including finishWithResult.
        overridePendingTransition(0, R.anim.hh_window_share_out);
    }

    /**
     * 处理支付相关消息
     *
     * @param msg 支付请求或支付结果消息
     */
    private void handlePayMessage(Message msg) {
        TipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0:
                Bundle bundle = (Bundle) msg.obj;
                if ("2".equals(payType)) {
                    AlipayHelper.pay(this, handler, bundle.getString("alipyInfo"));
                } else if ("3".equals(payType)) {
                    if (wxRechargeModel != null) {
                        WxPayHelper.getInstance(context).pay(context, wxRechargeModel);
                    } else {
                        TipUtils.getInstance().showToast(context, R.string.wx_pay_fa);
                    }
                } else {
                    TipUtils.getInstance().showToast(context, bundle.getString("hint"));
                    finishWithResult();
                }
                break;
            case 100:
                switch (msg.arg1) {
                    // For -1 the network toast is followed at once by a second toast showing
                    // msg.obj.
                    case -1:
                        TipUtils.getInstance().showToast(context, R.string.hh_net_error);
                        break;
                    default:
                        break;
                }

                TipUtils.getInstance().showToast(context, (String) msg.obj);
                break;

            case 10000:
                String result = (String) msg.obj;
                // Only a success string closes the popup; otherwise it stays open so another
                // attempt can be made.
                if (AlipayHelper.isPaySuccess(result)) {
                    finishWithResult();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver and broadcastManager are both set in initData; this check skips
        // unregistering if initData never ran.
        if (payStateReceiver != null) {
            broadcastManager.unregisterReceiver(payStateReceiver);
        }
    }

    /**
     * Maps the three broadcast actions: success finishes with RESULT_OK, cancel shows a cancel
     * toast, and any other action shows a failure toast. The popup stays open in the last two
     * cases.
     */
    private class PayStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            TipUtils.getInstance().dismissProgressDialog();
            if ("com.zenvirix.baicaihuimeet_pay_state_success".equals(intent.getAction())) {
                finishWithResult();
            } else if ("com.zenvirix.baicaihuimeet_pay_state_cancel".equals(intent.getAction())) {
                TipUtils.getInstance().showToast(context, R.string.wx_pay_cancel);
            } else {
                TipUtils.getInstance().showToast(context, R.string.wx_pay_fa);
            }
        }

    }

}
