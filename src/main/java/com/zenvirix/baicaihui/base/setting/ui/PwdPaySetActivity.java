/*
 * Sets the payment password after a verification code. The get-code button requests a code for the
 * stored login name. The submit button validates the code, the login password and the new payment
 * password entered twice, then sends them. Both requests run on worker threads and report through
 * the handler: what 0 means the code was sent and starts a countdown on the button, what 1 means
 * the password was set and returns RESULT_OK before finishing, and what 100 carries any failure
 * code in arg1.
 */
package com.zenvirix.baicaihui.base.setting.ui;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.ui.HHBaseActivity;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.api.JsonUtils;
import com.zenvirix.baicaihui.base.setting.SettingApi;
import com.zenvirix.baicaihui.utils.CountDownHelper;
import com.zenvirix.baicaihui.utils.ResponseUtils;
import com.zenvirix.baicaihui.utils.SessionPrefs;

/**
 * 设置支付密码界面
 *
 */
public class PwdPaySetActivity extends HHBaseActivity implements View.OnClickListener {
    private EditText codeEdit, payPwdEdit, payPwdAgainEdit, loginPwdEdit;
    private TextView getCodeText, submitText;

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.setting_activity_pwd_pay_set, null);
        codeEdit = findView(view, R.id.et_set_pay_pwd_code);
        payPwdEdit = findView(view, R.id.et_set_pay_pwd_pay_pwd);
        payPwdAgainEdit = findView(view, R.id.et_set_pay_pwd_pay_pwd_again);
        getCodeText = findView(view, R.id.tv_set_pay_pwd_get_code);
        submitText = findView(view, R.id.tv_set_pay_pwd_submit);
        loginPwdEdit = findView(view, R.id.et_set_login_pwd);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_set_pay_pwd_get_code:
                requestCode();
                break;
            case R.id.tv_set_pay_pwd_submit:

                submitPaySet();

                break;

        }
    }

    /**
     * 提交支付密码
     */
    private void submitPaySet() {
        // Only the first failure is shown, in this order: code present; login password present and
        // at least 6 characters; payment password present and at least 6; confirmation present and
        // at least 6; payment password and confirmation equal. Example: a filled code, login
        // "secret1", pay "123456" and again "123455" end at the mismatch toast.
        if (TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
            TipUtils.getInstance().showToast(getPageContext(), getString(R.string.input_code));
        } else if (TextUtils.isEmpty(loginPwdEdit.getText().toString().trim())) {
            TipUtils.getInstance().showToast(getPageContext(), getString(R.string.input_login_pwd_pay));
        } else if (loginPwdEdit.getText().toString().trim().length() < 6) {
            TipUtils.getInstance().showToast(getPageContext(), getString(R.string.login_again_type_fail));
        } else if (TextUtils.isEmpty(payPwdEdit.getText().toString().trim())) {
            TipUtils.getInstance().showToast(getPageContext(), getString(R.string.input_pay_pwd));
        } else if (payPwdEdit.getText().toString().trim().length() < 6) {
            TipUtils.getInstance().showToast(getPageContext(), getString(R.string.pay_type_fail));
        } else if (TextUtils.isEmpty(payPwdAgainEdit.getText().toString().trim())) {
            TipUtils.getInstance().showToast(getPageContext(), getString(R.string.input_pay_pwd_again));
        } else if (payPwdAgainEdit.getText().toString().trim().length() < 6) {
            TipUtils.getInstance().showToast(getPageContext(), getString(R.string.pay_again_type_fail));
        } else if (!payPwdEdit.getText().toString().trim().equals(payPwdAgainEdit.getText().toString().trim())) {
            TipUtils.getInstance().showToast(getPageContext(), getString(R.string.pwd_same_no));
        } else {
            TipUtils.getInstance().showProgressDialog(getPageContext(), getString(R.string.hh_loading));
            new Thread() {
                public void run() {
                    String userId = SessionPrefs.getUserId(getPageContext());
                    // The field values are read again here and trimmed the same way as during
                    // validation.
                    String json = SettingApi.editPayPassword(userId, codeEdit.getText()
                                    .toString().trim(), payPwdEdit.getText().toString().trim(),
                            loginPwdEdit.getText().toString().trim());
                    int code = JsonUtils.parseResultCode(json);
                    String resultMessage = ResponseUtils.getResultMessage(json);

                    // what 1 tells processHandlerMsg the password was set, keeping it apart from
                    // message 0 of the code request.
                    if (code == 100) {
                        Message msg = getHandler().obtainMessage();
                        msg.what = 1;
                        msg.obj = resultMessage;
                        sendHandlerMessage(msg);
                    } else {
                        ResponseUtils.sendErrorMessage(getHandler(), code, resultMessage);
                    }

                };
            }.start();

        }

    }

    /**
     * 请求获取验证码
     */
    private void requestCode() {
        TipUtils.getInstance().showProgressDialog(getPageContext(), getString(R.string.hh_loading));
        // The code is requested for the login name stored in SessionPrefs under "login_name", not
        // for anything typed on this page.
        final String loginName = SessionPrefs.getValue(getPageContext(), "login_name");
        new Thread() {
            public void run() {
                String json = SettingApi.requestVerifyCode(loginName, "");
                int code = JsonUtils.parseResultCode(json);
                String resultMessage = ResponseUtils.getResultMessage(json);

                if (code == 100) {
                    Message msg = getHandler().obtainMessage();
                    // what 0 marks a successful code request.
                    msg.what = 0;
                    msg.obj = resultMessage;
                    sendHandlerMessage(msg);
                } else {
                    ResponseUtils.sendErrorMessage(getHandler(), code, resultMessage);
                }

            };
        }.start();

    }

    @Override
    public void initValues() {
        setPageTitle(R.string.edit_pay_pwd);
    }

    @Override
    public void initListeners() {
        getCodeText.setOnClickListener(this);
        submitText.setOnClickListener(this);
    }

    @Override
    public void processHandlerMsg(Message msg) {
        TipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0:
                // After the server's message is shown, the button is enabled and then passed with
                // 120 to CountDownHelper.
                getCodeText.setEnabled(true);
                TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
                CountDownHelper.getInstance().startCountDown(getCodeText,
                        120, getPageContext());

                break;
            case 1:
                TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
                // RESULT_OK lets an activity that started this page for a result know the payment
                // password is now set.
                setResult(RESULT_OK);
                finish();
                break;
            case 100:
                switch (msg.arg1) {
                    // Code -1 gets the app's own network error text; any other failure shows the
                    // server's message.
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


}
