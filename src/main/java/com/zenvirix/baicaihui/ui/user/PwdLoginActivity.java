/*
 * Logs the user in with a phone number and password. initValues prefills the phone field from the
 * saved login name. The login button checks the inputs and calls AccountApi.login on a worker
 * thread, and the outcome comes back through getHandler() to processHandlerMsg. There the
 * loginModel stored by the worker is completed with the typed phone and saved, and the page closes
 * with RESULT_OK.
 */
package com.zenvirix.baicaihui.ui.user;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albetia.hhbaseutils.JsonParseUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.ui.HHBaseActivity;
import com.zenvirix.baicaihui.MainActivity;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.api.AccountApi;
import com.zenvirix.baicaihui.api.JsonUtils;
import com.zenvirix.baicaihui.model.LoginModel;
import com.zenvirix.baicaihui.utils.ResponseUtils;
import com.zenvirix.baicaihui.utils.SessionPrefs;

/**
 * 密码登录页面
 */

public class PwdLoginActivity extends HHBaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText pwdEdit;
    private TextView loginView;

    /**
     * Written by the worker thread only when the code is 100, and read in case 0 of
     * processHandlerMsg. That is also the only path that sends what 0.
     */
    private LoginModel loginModel;

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_pwd_login, null);
        phoneEdit = (EditText) findView(view, R.id.et_pwd_login_phone);
        pwdEdit = (EditText) findView(view, R.id.et_pwd_login_pwd);
        loginView = (TextView) findView(view, R.id.tv_pwd_login);
        return view;
    }

    @Override
    public void initValues() {
        setPageTitle(R.string.pwd_login);
        // Skips both an empty saved name and the text "0", so in either case the phone field is
        // left blank.
        if (!TextUtils.isEmpty(SessionPrefs.getLoginName(getPageContext())) && !"0".equals(SessionPrefs.getLoginName(getPageContext()))){
            phoneEdit.setText(SessionPrefs.getLoginName(getPageContext()));
            phoneEdit.setSelection(phoneEdit.getText().toString().trim().length());
        }
    }

    @Override
    public void initListeners() {
        loginView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pwd_login:
                submitLogin();
                break;
        }
    }

    /**
     * 登录；密码由 AccountApi.login 加密后发送
     */
    private void submitLogin() {
        final String phone = phoneEdit.getText().toString().trim();
        final String pwd = pwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            TipUtils.getInstance().showToast(getPageContext(), R.string.input_phone_num);
            return;
        }
        // This is only a lower bound on length. Ten characters are refused, while twelve or more,
        // or non-digit text, go on to the server.
        if (phone.length() < 11) {
            TipUtils.getInstance().showToast(getPageContext(), R.string.input_true_phone);
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            TipUtils.getInstance().showToast(getPageContext(), R.string.input_login_pwd_pay);
            return;
        }
        TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.loginning);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread so that the request does not hold up the page. phone and
                // pwd are final so the Runnable can use them, and the "1" and the empty string are
                // passed as they stand.
                String result = AccountApi.login("1", phone, pwd, "", SessionPrefs.getClientId(getPageContext()));
                int code = JsonUtils.parseResultCode(result);
                String msg = ResponseUtils.getResultMessage(result);
                // On code 100 the body is parsed into loginModel before the what-0 message is
                // sent, so the model is in place when case 0 reads it. Any other code goes to
                // sendErrorMessage. The what-100 branch then shows the network-error text for arg1
                // -1 and the server's message for anything else.
                if (100 == code) {
                    loginModel = JsonParseUtils.getModel(LoginModel.class, result);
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
                TipUtils.getInstance().showToast(getPageContext(),msg.obj.toString());
                // The typed phone replaces whatever login_name the server sent. It is read from
                // the field again here because the message carries only the server's text.
                loginModel.setLogin_name(phoneEdit.getText().toString().trim());
                SessionPrefs.saveLoginModel(getPageContext(),loginModel);
                setResult(RESULT_OK);
                // With the is_jump_main extra set, MainActivity is opened as well before this page
                // closes.
                if (getIntent().getBooleanExtra("is_jump_main",false)){
                    startActivity(new Intent(getPageContext(),MainActivity.class));
                }
                finish();
                break;
            case 100:
                switch (msg.arg1) {
                    case -1:
                        TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    default:
                        TipUtils.getInstance().showToast(getPageContext(),msg.obj.toString());
                        break;
                }
                break;
            default:
                break;
        }
    }
}
