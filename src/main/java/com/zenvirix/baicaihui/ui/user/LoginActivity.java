/*
 * A phone-number and SMS-code login screen that can also sign in through LoginManager's
 * third-party providers, switch to password login, or open the terms page. Each server call runs
 * on its own thread and posts to the handler: what 0 after a code login, what 1 after a
 * third-party login, and the error path otherwise. On success it saves the LoginModel in
 * SessionPrefs, returns RESULT_OK, opens MainActivity when the "is_jump_main" extra is true, and
 * finishes. After a third-party login with no login name, it opens the bind-phone screen with
 * request code 2 instead, and a RESULT_OK from that screen finishes this one with RESULT_OK.
 */
package com.zenvirix.baicaihui.ui.user;

import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.hhbaseutils.JsonParseUtils;
import com.albetia.hhbaseutils.LogUtils;
import com.albetia.hhbaseutils.StatusBarUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.ui.HHBaseActivity;
import com.zenvirix.baicaihui.MainActivity;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.api.AccountApi;
import com.zenvirix.baicaihui.api.JsonUtils;
import com.zenvirix.baicaihui.base.thirdlogin.LoginManager;
import com.zenvirix.baicaihui.base.thirdlogin.callback.OtherLoginCallback;
import com.zenvirix.baicaihui.base.thirdlogin.model.OtherLoginModel;
import com.zenvirix.baicaihui.model.LoginModel;
import com.zenvirix.baicaihui.ui.WebViewHelperActivity;
import com.zenvirix.baicaihui.utils.ResponseUtils;
import com.zenvirix.baicaihui.utils.SessionPrefs;
import com.zenvirix.baicaihui.utils.SmsCodeSender;

/**
 * 登录页面
 */

public class LoginActivity extends HHBaseActivity implements View.OnClickListener, OtherLoginCallback {

    private ImageView closeView;
    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private TextView getVerCodeView;
    private TextView pwdLoginView;
    private TextView loginView;
    private ImageView qqLoginView;
    private ImageView wxLoginView;
    private TextView agreementView;
    private TextView statusBarView;


    /**
     * Worker threads write this after a code-100 response, and processHandlerMsg reads it on the
     * handler.
     */
    private LoginModel loginModel;
    /**
     * "0" means no third-party button was pressed; "1" is set by the QQ button and "2" by the
     * WX_CHAT button. The value is sent to the server and checked in onDestroy.
     */
    private String thirdLoginType = "0";

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_login, null);
        closeView = findView(view, R.id.img_login_close);
        phoneEdit = findView(view, R.id.et_login_phone);
        verifyCodeEdit = findView(view, R.id.et_login_ver_code);
        getVerCodeView = findView(view, R.id.tv_login_get_ver_code);
        pwdLoginView = findView(view, R.id.tv_login_pwd);
        loginView = findView(view, R.id.tv_login);
        qqLoginView = findView(view, R.id.img_login_qq);
        wxLoginView = findView(view, R.id.img_login_wx);
        agreementView = findView(view, R.id.tv_login_agreement);
        statusBarView = findView(view, R.id.tv_login_show);
        return view;
    }

    @Override
    public void initValues() {
        // The base top bar is emptied. On API 21 and above, a spacer view the height of the status
        // bar is shown in its place.
        getBaseTopLayout().removeAllViews();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBarView.setHeight(StatusBarUtils.getStatusBarHeight(getPageContext()));
            statusBarView.setVisibility(View.VISIBLE);
            com.albetia.hhbaseutils.ui.StatusBarUtils.initStatusBar(this);
        }
        // The field is filled with the saved login name unless that name is empty or "0", and the
        // cursor is placed at the end.
        if (!TextUtils.isEmpty(SessionPrefs.getLoginName(getPageContext())) && !"0".equals(SessionPrefs.getLoginName(getPageContext()))){
            phoneEdit.setText(SessionPrefs.getLoginName(getPageContext()));
            phoneEdit.setSelection(phoneEdit.getText().toString().trim().length());
        }
    }

    @Override
    public void initListeners() {
        closeView.setOnClickListener(this);
        getVerCodeView.setOnClickListener(this);
        loginView.setOnClickListener(this);
        qqLoginView.setOnClickListener(this);
        wxLoginView.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        pwdLoginView.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed to LoginManager before the bind-phone check below.
        LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);

        // Request code 2 is the bind-phone screen started in processHandlerMsg case 1.
        if (resultCode == RESULT_OK && requestCode == 2) {
            //绑定手机页面返回成功
            setResult(RESULT_OK);
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_login_close:
                finish();
                break;
            case R.id.tv_login_get_ver_code:
                // A code of type "5" is requested for the trimmed phone number, and the helper
                // receives the button view as well.
                SmsCodeSender.requestVerifyCodeWithButton(getPageContext(),phoneEdit.getText().toString().trim(),"5",getVerCodeView);
                break;
            case R.id.tv_login_pwd:
                Intent intent = new Intent(getPageContext(), PwdLoginActivity.class);
                // The "is_jump_main" flag is carried over to the password screen, and this screen
                // closes.
                intent.putExtra("is_jump_main",getIntent().getBooleanExtra("is_jump_main",false));
                startActivity(intent);
                finish();
                break;
            case R.id.tv_login:
                submitLogin();
                break;
            case R.id.img_login_wx://微信登录
                // The type is set before login starts so that thirdPartyLogin later sends the
                // matching value.
                thirdLoginType = "2";
                LoginManager.getInstance().login(this, LoginManager.LoginType.WX_CHAT,this);
                break;

            case R.id.img_login_qq://qq登录
                thirdLoginType = "1";
                LoginManager.getInstance().login(this,LoginManager.LoginType.QQ,this);
                break;

            case R.id.tv_login_agreement:
                Intent agreementIntent = new Intent(getPageContext(),WebViewHelperActivity.class);
                agreementIntent.putExtra("title",getString(R.string.terms_of_use_title));
                // The terms page opens with helper_id "1" and the terms-of-use title.
                agreementIntent.putExtra("helper_id","1");
                startActivity(agreementIntent);
                break;

        }
    }

    /**
     * 第三方登录
     */
    private void thirdPartyLogin( final OtherLoginModel model){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends the provider's avatar, nickname and openId together with the client ID and
                // thirdLoginType. Code 100 parses the model and posts what 1.
                String result = AccountApi.thirdPartyLogin(model.getAvatar(), model.getNickName(), model.getOpenId(), SessionPrefs.getClientId(getPageContext()), thirdLoginType);
                int code = JsonUtils.parseResultCode(result);
                String msg = ResponseUtils.getResultMessage(result);
                if (100 == code){
                    //成功
                    loginModel = JsonParseUtils.getModel(LoginModel.class, result);
                    ResponseUtils.sendResultMessage(getHandler(), 1 ,code, msg);
                }else{
                    //失败
                    ResponseUtils.sendErrorMessage(getHandler(), code, msg);
                }
            }
        }).start();
    }

    /**
     * 登录
     */
    private void submitLogin() {
        //获取输入的值
        final String phone = phoneEdit.getText().toString().trim();
        final String verCode = verifyCodeEdit.getText().toString().trim();
        // Validation runs in order and stops at the first failure: empty phone, a phone shorter
        // than 11 characters (10 digits fails, 11 or more passes), then an empty code.
        if (TextUtils.isEmpty(phone)) {
            TipUtils.getInstance().showToast(getPageContext(), R.string.input_phone_num);
            return;
        }
        if (phone.length() < 11) {
            TipUtils.getInstance().showToast(getPageContext(), R.string.input_true_phone);
            return;
        }
        if (TextUtils.isEmpty(verCode)) {
            TipUtils.getInstance().showToast(getPageContext(), R.string.input_verification_code);
            return;
        }
        // processHandlerMsg dismisses this dialog whatever the outcome.
        TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.watting);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The login call uses type "2" with an empty third argument. A successful response
                // is parsed into loginModel before what 0 is posted.
                String result = AccountApi.login("2", phone, "", verCode, SessionPrefs.getClientId(getPageContext()));
                int code = JsonUtils.parseResultCode(result);
                String msg = ResponseUtils.getResultMessage(result);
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
                // The login name stored with the model is read from the phone field at the moment
                // the message is handled.
                loginModel.setLogin_name(phoneEdit.getText().toString().trim());
                SessionPrefs.saveLoginModel(getPageContext(),loginModel);
                setResult(RESULT_OK);
                LogUtils.log("","is_jump_main="+getIntent().getBooleanExtra("is_jump_main",false));
                if (getIntent().getBooleanExtra("is_jump_main",false)){
                    startActivity(new Intent(getPageContext(),MainActivity.class));
                }
                finish();
                break;
            case 1://三方登录后回调
                TipUtils.getInstance().showToast(getPageContext(),msg.obj.toString());
                // An empty or "0" login name sends the user to bind a phone, passing the model and
                // is_bind 0. This screen stays open until that screen returns.
                if (TextUtils.isEmpty(loginModel.getLogin_name()) || "0".equals(loginModel.getLogin_name())){
                    //跳转绑定手机也页面
                    Intent bindPhoneIntent= new Intent(getPageContext(),UserBindPhoneActivity.class);
                    bindPhoneIntent.putExtra("model",loginModel);
                    bindPhoneIntent.putExtra("is_bind",0);
                    startActivityForResult(bindPhoneIntent,2);
                }else{
                    // The result is set before finishing so the caller sees RESULT_OK.
                    setResult(RESULT_OK);
                    //保存登录信息
                    SessionPrefs.saveLoginModel(getPageContext(), loginModel);
                    if (getIntent().getBooleanExtra("is_jump_main",false)){
                        startActivity(new Intent(getPageContext(),MainActivity.class));
                    }
                    finish();
                }
                break;
            case 100:
                // An arg1 of -1 shows the network error toast; any other code shows the message
                // text in obj.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Logout from LoginManager happens only when a third-party button was pressed on this
        // screen.
        if (!"0".equals(thirdLoginType)){
            LoginManager.getInstance().logout();
        }
    }

    @Override
    public void onLoginSuccess(OtherLoginModel model) {
        //进行下一步登录
        thirdPartyLogin(model);
    }

    @Override
    public void onLoginFail(String result) {
        TipUtils.getInstance().dismissProgressDialog();
        TipUtils.getInstance().showToast(getPageContext(),R.string.hh_net_error);
    }

    @Override
    public void onLoginCancel() {
        // Cancelling shows the cancel text as a toast after dismissing any dialog.
        TipUtils.getInstance().dismissProgressDialog();
        TipUtils.getInstance().showToast(getPageContext(),R.string.cancel);
    }
}
