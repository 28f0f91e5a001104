/*
 * Runs the withdrawal screen. onPageLoad fetches the user's withdrawable balance on a worker
 * thread and posts it back through the handler, where processHandlerMsg shows it. The user picks a
 * payout account through AccountManagerListActivity (request code 10), types an amount that a text
 * watcher clamps to that balance, and taps confirm. Confirming posts a delayed validation message;
 * if the amount and account pass, the inherited password popup opens, and its completion callback
 * submits the withdrawal on another worker thread. Every result returns through processHandlerMsg,
 * which finishes the screen with RESULT_OK on success.
 */
package com.zenvirix.baicaihui.base.account.ui;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albetia.hhbaseutils.InputUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.model.HHLoadState;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.api.JsonUtils;
import com.zenvirix.baicaihui.base.account.AccountApi;
import com.zenvirix.baicaihui.base.account.model.AccountManagerListModel;
import com.zenvirix.baicaihui.utils.NumberUtils;
import com.zenvirix.baicaihui.utils.ResponseUtils;
import com.zenvirix.baicaihui.utils.SessionPrefs;

/***
 * 账户提现页面
 *
 */
public class AccountWithDrawActivity extends PutInPswActivity {
    /**
     * Amount field; its watcher rewrites the text whenever the parsed value exceeds maxMoney.
     */
    private EditText moneyInput;
    private TextView maxMoneyView, chooseAccountView, accountTypeView, accountNumView, pwdView, sureView;
    //最多可提现金额
    private String maxMoney = "";
    /**
     * Id of the account chosen in onActivityResult; while it is empty, validation shows a
     * choose-account toast instead of opening the password window.
     */
    private String accountId = "";

    @Override
    public boolean initOnCreate() {
        setPageTitle(R.string.account_promote);
        return false;
    }

    @Override
    public void onPageLoad() {
        loadUserFees();
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.account_activity_withdraw, null);
        moneyInput = findView(view, R.id.et_with_draw_money);
        maxMoneyView = findView(view, R.id.tv_with_draw_max_money);
        //选择提现账户
        chooseAccountView = findView(view, R.id.tv_with_draw_chose_account);
        accountTypeView = findView(view, R.id.tv_with_draw_account_type);
        accountNumView = findView(view, R.id.tv_with_draw_account_num);
        pwdView = findView(view, R.id.tv_with_draw_pwd);
        //确认提现
        sureView = findView(view, R.id.tv_with_draw_sure);
        return view;
    }

    @Override
    public void initValues() {

    }

    @Override
    public void initListeners() {
        chooseAccountView.setOnClickListener(this);
        pwdView.setOnClickListener(this);
        sureView.setOnClickListener(this);

        /**
         * 监听输入的提现金额是否小于最大可提现金额
         */
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the typed value is larger than the balance, the text is replaced by the
                // balance string and the cursor moved to its end; e.g. with maxMoney "500", typing
                // "600" leaves "500". The replacement fires this watcher again, but the value then
                // equals maxMoney, so it stops there.
                if (NumberUtils.getFloat(s.toString().trim(), 0.0f) > NumberUtils.getFloat(maxMoney, 0.0f)) {
                    moneyInput.setText(maxMoney);
                    moneyInput.setSelection(maxMoney.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // super handles the keypad ids of PutInPswActivity and this switch adds the page's own
        // buttons, so both run for every click.
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            //选择账户
            case R.id.tv_with_draw_chose_account:
                intent = new Intent(getPageContext(), AccountManagerListActivity.class);
                intent.putExtra("is_choose_account", true);
                // Request code 10 must match the case in onActivityResult that reads the chosen
                // account.
                startActivityForResult(intent, 10);
                break;
            case R.id.tv_with_draw_sure:
                // The checks themselves run later in processHandlerMsg under message what 20.
                validateAmount();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves accountId and the labels as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //选择提现账户
                case 10:
                    if (data != null) {

                        // The picker returns its choice as a serializable "model" extra.
                        AccountManagerListModel model = (AccountManagerListModel) data.getSerializableExtra("model");
                        // accountId is stored before the type check, so an unrecognized
                        // account_type still counts as chosen even though the labels below are not
                        // updated.
                        accountId = model.getUser_account_id();
                        int type = -1;
                        // Maps the server type code to a local index: "1" alipay 0, "2" wechat 1,
                        // "3" bank card 2; anything else stays -1 and matches no case below.
                        switch (model.getAccount_type()) {
                            case "1":
                                //支付宝
                                type = 0;
                                break;
                            case "2":
                                //微信
                                type = 1;
                                break;
                            case "3":
                                //银行卡
                                type = 2;
                                break;
                        }
                        switch (type) {
                            case 0:
                                //支付宝
                                accountTypeView.setText(getString(R.string.with_draw_account_type) + getString(R.string.account_alipay));
                                accountNumView.setText(getString(R.string.with_draw_account_num) + model.getUser_account());
                                break;
                            case 1:
                                //微信
                                accountTypeView.setText(getString(R.string.with_draw_account_type) + getString(R.string.account_wechat));
                                accountNumView.setText(getString(R.string.with_draw_account_num) + model.getUser_account());
                                break;
                            case 2:
                                //银行卡
                                accountTypeView.setText(getString(R.string.with_draw_account_type) + getString(R.string.account_bank_card));
                                accountNumView.setText(getString(R.string.with_draw_account_num) + model.getUser_account());
                                break;
                        }


                    }
                    break;
                default:
                    break;

            }
        }

    }


    /**
     * 获取用户最大可提现金额
     */
    private void loadUserFees() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; the result goes back via sendHandlerMessage with what 1
                // and the result code in arg1.
                String userId = SessionPrefs.getUserId(getPageContext());
                String json = AccountApi.getUserFees(userId);
                int code = JsonUtils.parseResultCode(json);
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = code;
                // Code -1 leaves obj null; processHandlerMsg treats -1 as a load failure without
                // reading any text.
                if (code != -1) {
                    msg.obj = ResponseUtils.getResultMessage(json);
                }
                if (code == 100) {
                    // maxMoney is assigned before the message is sent, so showMaxMoney on the
                    // handler side displays the new value.
                    maxMoney = JsonUtils.parseNestedString(json, "result", "user_fees");
                }
                sendHandlerMessage(msg);
            }
        }).start();
    }

    /**
     * 提交提现申请
     *
     * @param password 支付密码
     */
    private void submitWithdraw(final String password) {
        final String userId = SessionPrefs.getUserId(getPageContext());
        // The amount is read before the worker starts, so later edits don't change the request.
        final String amount = moneyInput.getText().toString().trim();
        // The dialog stays up until processHandlerMsg, which dismisses it for every message.
        TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.add_withdraw_ing, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = AccountApi.applyWithdrawal(amount, password, accountId, userId);
                int code = JsonUtils.parseResultCode(json);
                String msg = ResponseUtils.getResultMessage(json);
                // Success posts what 0 with the server message; other codes go through
                // ResponseUtils.sendErrorMessage on the same handler.
                if (code == 100) {
                    Message message = getNewHandlerMessage();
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
     * 验证输入的提现金额
     */
    private void validateAmount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Hides the keyboard, then queues message 20 with a 300 ms delay; the actual
                // amount and account checks run in processHandlerMsg.
                InputUtils.hideSoftInput(getPageContext(), moneyInput);
                Message msg = getNewHandlerMessage();
                msg.what = 20;
                getHandler().sendMessageDelayed(msg, 300);
            }
        }).start();
    }

    private void showMaxMoney() {
        // Label prefix followed by the raw balance string from the server.
        maxMoneyView.setText(getString(R.string.with_draw_max_money) + maxMoney);
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Dismisses the progress dialog for every message type, including ones that never showed
        // it.
        TipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0:
                //提现成功
                Log.i("withdraw", "提现成功 RESULT_OK==" + RESULT_OK);
                TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
                //结果值为-1，不传intent
                setResult(RESULT_OK);
                finish();

                break;
            case 1:
                // Only code 100 marks the page loaded and shows the balance; -1 and every other
                // code mark it failed.
                switch (msg.arg1) {
                    case -1:
                        changeLoadState(HHLoadState.FAILED);
                        break;
                    case 100:
                        changeLoadState(HHLoadState.SUCCESS);
                        showMaxMoney();
                        break;
                    default:
                        changeLoadState(HHLoadState.FAILED);
                        break;
                }
                break;
            //验证输入的提现金额
            case 20:
                String money = moneyInput.getText().toString().trim();
                if (TextUtils.isEmpty(money)) {
                    TipUtils.getInstance().showToast(getPageContext(), getString(R.string.please) + getString(R.string.input_with_draw_money));
                } else {
                    // Both the integer and float readings must be nonzero; e.g. "0" fails here and
                    // shows the not-zero toast.
                    if (NumberUtils.parseInt(money, 0) != 0 && 0 != NumberUtils.getFloat(money, 0.0f)) {
                        // The amount must be a multiple of 100 and at least 100: "300" passes,
                        // while "250" leaves remainder 50 and shows with_draw_hint3.
                        if (NumberUtils.parseInt(money, 0) % 100 == 0 && NumberUtils.parseInt(money, 0) >= 100) {

                            //选择提现方式
                            if (TextUtils.isEmpty(accountId)) {
                                TipUtils.getInstance().showToast(getPageContext(), getString(R.string.with_draw_chose_account_type));
                                //输入密码
                            } else {
                                showPasswordWindow();
                            }

                        } else {
                            TipUtils.getInstance().showToast(getPageContext(), getString(R.string.with_draw_hint3));
                        }

                    } else {
                        TipUtils.getInstance().showToast(getPageContext(), getString(R.string.withdraw_count_not_0));
                    }
                }
                break;
            // Messages with what 100: arg1 -1 shows the network error string, any other code shows
            // the server text from obj.
            case 100:
                switch (msg.arg1) {
                    case -1:
                        TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    default:
                        TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
                        break;
                }
                break;
        }
    }

    @Override
    protected void onPasswordComplete(String password, PopupWindow popupWindow) {
        //关闭窗口
        popupWindow.dismiss();
        // The popup is dismissed first, then the password is sent together with the current amount
        // and accountId.
        submitWithdraw(password);
    }

    @Override
    protected void onFindPasswordClick() {
        //忘记密码
    }
}
