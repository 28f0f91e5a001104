/*
 * Binds a phone number to an account. The user first asks SmsCodeSender for a code. submitBind
 * then checks the inputs and calls AccountApi.bindPhone on a worker thread, and the outcome
 * returns through getHandler() to processHandlerMsg. Whether loginModel is null decides both which
 * user id is sent and how the new phone is stored afterwards.
 */
package com.zenvirix.baicaihui.ui.user;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.ui.HHBaseActivity;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.api.AccountApi;
import com.zenvirix.baicaihui.api.JsonUtils;
import com.zenvirix.baicaihui.model.LoginModel;
import com.zenvirix.baicaihui.utils.ResponseUtils;
import com.zenvirix.baicaihui.utils.SessionPrefs;
import com.zenvirix.baicaihui.utils.SmsCodeSender;

/**
 * 绑定手机页面
 * <p>
 * "is_bind" 0: after a third-party login, the "model" extra is the LoginModel not yet saved; the
 * bound phone is put into it and it is saved as the session. "is_bind" 1: from the account
 * settings, the saved login_name is replaced.
 */

public class UserBindPhoneActivity extends HHBaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private TextView getVerCodeView;
    private TextView submitView;

    /**
     * Set only when is_bind is 0, which is also the default when the extra is missing. It is null
     * otherwise, and also null when no "model" extra was passed; in that case the page behaves as
     * in the account-settings case.
     */
    private LoginModel loginModel;

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_user_bind_phone, null);
        phoneEdit = (EditText) findView(view, R.id.et_bind_phone_phone);
        verifyCodeEdit = (EditText) findView(view, R.id.et_bind_phone_code);
        getVerCodeView = (TextView) findView(view, R.id.tv_bind_phone_get_code);
        submitView = (TextView) findView(view, R.id.tv_bind_phone_submit);
        return view;
    }

    @Override
    public void initValues() {
        setPageTitle(R.string.bind_phone);
        if (0 == getIntent().getIntExtra("is_bind", 0)) {
            loginModel = (LoginModel) getIntent().getSerializableExtra("model");
        }
    }

    @Override
    public void initListeners() {
        getVerCodeView.setOnClickListener(this);
        submitView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bind_phone_get_code:
                // Hands the trimmed phone and the button to SmsCodeSender without checking the
                // number here first; the empty string is passed as it stands.
                SmsCodeSender.requestVerifyCodeWithButton(getPageContext(), phoneEdit.getText().toString().trim(), "", getVerCodeView);
                break;
            case R.id.tv_bind_phone_submit:
                submitBind();
                break;
        }
    }

    /**
     * 绑定手机
     */
    private void submitBind() {
        final String phone = phoneEdit.getText().toString().trim();
        final String verCode = verifyCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            TipUtils.getInstance().showToast(getPageContext(), R.string.input_phone_num);
            return;
        }
        // Only a lower bound on length, as in PwdLoginActivity, so longer or non-digit input still
        // goes to the server.
        if (phone.length() < 11) {
            TipUtils.getInstance().showToast(getPageContext(), R.string.input_true_phone);
            return;
        }
        if (TextUtils.isEmpty(verCode)) {
            TipUtils.getInstance().showToast(getPageContext(), R.string.input_verification_code);
            return;
        }
        // 三方登录时用户还未保存，使用传入的用户id
        final String userId = loginModel != null ? loginModel.getUser_id() : SessionPrefs.getUserId(getPageContext());
        // userId is fixed before the thread starts, so the request uses the id that applied when
        // the button was pressed.
        TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.watting);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = AccountApi.bindPhone(userId, verCode, phone);
                int code = JsonUtils.parseResultCode(result);
                String msg = ResponseUtils.getResultMessage(result);
                // Success sends what 0 with the server's message. On any other code, the what-100
                // branch shows the network-error text for arg1 -1 and the server's message
                // otherwise.
                if (100 == code) {
                    ResponseUtils.sendResultMessage(getHandler(), 0, code, msg);
                } else {
                    ResponseUtils.sendErrorMessage(getHandler(), code, msg);
                }
            }
        }).start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        TipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0:
                TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
                // The phone is read from the field again here, since the message carries only the
                // server's text.
                String phone = phoneEdit.getText().toString().trim();
                if (loginModel != null) {
                    //保存登录信息
                    loginModel.setLogin_name(phone);
                    SessionPrefs.saveLoginModel(getPageContext(), loginModel);
                } else {
                    // Only the model branch saves the whole model. This branch changes the single
                    // login_name preference and leaves the rest of the saved session untouched.
                    SessionPrefs.putValue(getPageContext(), "login_name", phone);
                }
                // On failure the page stays open, so the user can correct the phone number or the
                // code and submit again.
                setResult(RESULT_OK);
                finish();
                break;
            case 100:
                switch (msg.arg1) {
                    case -1:
                        TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    default:
                        TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
                        break;
                }
                break;
            default:
                break;
        }
    }
}
