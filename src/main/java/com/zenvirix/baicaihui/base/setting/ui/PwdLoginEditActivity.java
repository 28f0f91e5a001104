/*
 * Changes the login password. submitChange checks the three fields in order; on the first problem
 * it shows a toast and stops, otherwise it sends the user id with the old and new passwords on a
 * worker thread. The result comes back through the handler. Message 0 shows the server's text and
 * closes the page, and the error path shows a network error for code -1 or the server's text
 * otherwise.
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
import com.zenvirix.baicaihui.utils.ResponseUtils;
import com.zenvirix.baicaihui.utils.SessionPrefs;

/**
 * 修改登录密码
 *
 */
public class PwdLoginEditActivity extends HHBaseActivity implements View.OnClickListener {
    private EditText oldPwdEdit, newPwdEdit, confirmPwdEdit;
    private TextView submitText;

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.setting_pwd_activity_login_edit, null);
        oldPwdEdit = findView(view, R.id.et_set_login_pwd_old);
        newPwdEdit = findView(view, R.id.et_set_login_pwd_new);
        confirmPwdEdit = findView(view, R.id.et_set_login_pwd_new_again);
        submitText = findView(view, R.id.tv_set_login_pwd_submit);
        return view;
    }

    @Override
    public void initValues() {
        setPageTitle(R.string.edit_login_pwd);

    }

    @Override
    public void initListeners() {
        submitText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_set_login_pwd_submit:
                submitChange();
                break;
        }

    }

    private void submitChange() {

        final String oldPwd = oldPwdEdit.getText().toString().trim();
        final String newPwd = newPwdEdit.getText().toString().trim();
        String confirmPwd = confirmPwdEdit.getText().toString().trim();

        // Only the first failing check is reported, so order matters: old password present and at
        // least 6 characters, then the new one, then the confirmation, then new and confirmation
        // equal. Example: old "abc123", new "pass12", confirm "pass13" pass every length check and
        // stop at the mismatch toast.
        if (TextUtils.isEmpty(oldPwd)) {
            TipUtils.getInstance().showToast(getPageContext(), R.string.input_old_login_pwd);
        } else if (oldPwd.length() < 6) {
            TipUtils.getInstance().showToast(getPageContext(), getString(R.string.old_pwd_fail));
        } else if (TextUtils.isEmpty(newPwd)) {
            TipUtils.getInstance().showToast(getPageContext(), R.string.input_new_login_pwd);
        } else if (newPwd.length() < 6) {
            TipUtils.getInstance().showToast(getPageContext(), getString(R.string.new_pwd_fail));
        } else if (TextUtils.isEmpty(confirmPwd)) {
            TipUtils.getInstance().showToast(getPageContext(), R.string.input_new_again_login_pwd);
        } else if (confirmPwd.length() < 6) {
            TipUtils.getInstance().showToast(getPageContext(), getString(R.string.new_again_pwd_fail));
        } else if (!newPwd.equals(confirmPwd)) {
            TipUtils.getInstance().showToast(getPageContext(), getString(R.string.pwd_same_no));
        } else {
            TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.hh_loading);
            new Thread() {
                public void run() {
                    String userId = SessionPrefs.getUserId(getPageContext());
                    String json = SettingApi.editLoginPassword(userId, oldPwd, newPwd);
                    int code = JsonUtils.parseResultCode(json);
                    // The result message is read for both outcomes, so success and error toasts
                    // both show the server's own text.
                    String resultMessage = ResponseUtils.getResultMessage(json);

                    if (code == 100) {
                        // obtainMessage takes a Message from the handler's pool; what 0 marks
                        // success for processHandlerMsg.
                        Message msg = getHandler().obtainMessage();
                        msg.what = 0;
                        msg.obj = resultMessage;
                        sendHandlerMessage(msg);
                    } else {
                        // Failure codes, -1 included, are passed on with the server message, and
                        // processHandlerMsg reads the code back from arg1.
                        ResponseUtils.sendErrorMessage(getHandler(), code, resultMessage);
                    }

                };
            }.start();

        }

    }

    @Override
    public void processHandlerMsg(Message msg) {
        // The progress dialog shown by submitChange is closed for every result.
        TipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0:
                TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
                finish();
                break;
            case 100:
                switch (msg.arg1) {
                    case -1:
                        TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    default:
                        TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
                        break;
                }
        }
    }

}
