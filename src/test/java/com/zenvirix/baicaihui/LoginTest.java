/*
 * Exercises every login route against the base case's test server: SMS code, password, WeChat, QQ,
 * and the phone binding that follows a QQ login for an account with no phone. Each test types into
 * fields by id and taps, then polls with waitUntil for a toast, a finished activity or a started
 * intent. It then checks the session in SessionPrefs and the rows on the server. No page is
 * chained automatically: a started intent is read with nextStarted and launched by hand with
 * start, and results are fed back with receiveResult.
 */
package com.zenvirix.baicaihui;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvirix.baicaihui.base.thirdlogin.model.OtherLoginModel;
import com.zenvirix.baicaihui.model.LoginModel;
import com.zenvirix.baicaihui.ui.user.LoginActivity;
import com.zenvirix.baicaihui.ui.user.PwdLoginActivity;
import com.zenvirix.baicaihui.ui.user.UserBindPhoneActivity;
import com.zenvirix.baicaihui.utils.SessionPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24 SMS login, J25 password login, J26 WeChat and J27 QQ login, J28 binding a phone after a third-party login. */
public class LoginTest extends AppTestCase {

    private String str(int id) {
        return app.getString(id);
    }

    private void tap(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void smsCodeLogsInAndTheUserCentreShowsThatUser() throws Exception {
        // The main screen is built through a controller rather than start, so the test can later
        // pause and resume this same activity and see the user centre reload.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("position", 3)).setup();
        MainActivity main = mainController.get();
        idle();
        TextView nick = main.findViewById(R.id.tv_user_center_nick);
        // While logged out this row is hidden; after a login as a role "1" user, a different row,
        // the business bills entry, is shown.
        assertFalse(main.findViewById(R.id.tv_user_center_purchasing_no).isShown());
        // logged out, every entry of the user centre leads to the login page
        tap(main, R.id.tv_wait_pay);
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        tap(main, R.id.img_user_center_head);
        // The intent from the head tap is kept and used to launch the login page, so the login
        // runs with whatever extras the user centre sent.
        Intent toLogin = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = start(LoginActivity.class, toLogin);
        type(login, R.id.et_login_phone, "13800000002");
        TextView getCode = login.findViewById(R.id.tv_login_get_ver_code);
        click(getCode);
        // The button shows 120s and turns disabled once the code request is handled, so polling
        // for that text orders the next step after the server has issued a code.
        waitUntil(() -> getCode.getText().toString().equals("120s"));
        assertFalse(getCode.isEnabled());
        // The server keeps the last code sent to each phone, which gives the test a valid code
        // without any SMS.
        type(login, R.id.et_login_ver_code, server.lastCode("13800000002"));
        tap(login, R.id.tv_login);
        waitUntil(login::isFinishing);
        assertEquals("登录成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("2", SessionPrefs.getUserId(app));
        assertEquals("1", SessionPrefs.getUserRole(app));
        assertEquals("13800000002", SessionPrefs.getLoginName(app));
        // A successful login uses up the code, so the server holds none for that phone afterwards.
        assertNull(server.lastCode("13800000002"));

        // Pausing and resuming makes the user centre read the session again; the nickname arrives
        // asynchronously, hence the poll.
        mainController.pause().resume();
        waitUntil(() -> "王老板".equals(nick.getText().toString()));
        assertTrue(main.findViewById(R.id.tv_user_center_business_bills).isShown());
    }

    @Test
    public void smsLoginRefusesShortPhoneEmptyCodeAndWrongCode() throws Exception {
        SessionPrefs.putValue(app, "login_name", "13800000001");
        LoginActivity login = start(LoginActivity.class);
        EditText phone = login.findViewById(R.id.et_login_phone);
        EditText code = login.findViewById(R.id.et_login_ver_code);
        TextView getCode = login.findViewById(R.id.tv_login_get_ver_code);
        // A stored login name pre-fills the phone field when the login page opens.
        assertEquals("13800000001", phone.getText().toString());
        phone.setText("");
        click(getCode);
        assertEquals(str(R.string.input_phone_num), toast());
        // Ten digits are not empty but fail the phone check, so the page refuses locally and the
        // server never records a code.
        phone.setText("1380000000");
        click(getCode);
        assertEquals(str(R.string.input_true_phone), toast());
        assertNull(server.lastCode("1380000000"));
        phone.setText("13800000001");
        tap(login, R.id.tv_login);
        // The empty code is refused locally; the wrong code that follows does reach the server,
        // and the server's error text comes back as the toast.
        assertEquals(str(R.string.input_verification_code), toast());
        code.setText("000000");
        tap(login, R.id.tv_login);
        waitUntil(() -> "验证码错误或已过期".equals(toast()));
        assertFalse(login.isFinishing());
        assertFalse(SessionPrefs.isLoggedIn(app));
    }

    @Test
    public void passwordLoginOpensFromLoginRefusesAWrongPasswordAndLogsInTheSeedUser() throws Exception {
        // The page is opened with is_jump_main set, and the password page launched from it starts
        // the main screen once its login succeeds.
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("is_jump_main", true));
        tap(login, R.id.tv_login_pwd);
        Intent next = nextStarted(login);
        assertEquals(PwdLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        PwdLoginActivity pwdLogin = start(PwdLoginActivity.class, next);
        type(pwdLogin, R.id.et_pwd_login_phone, "13800000001");
        tap(pwdLogin, R.id.tv_pwd_login);
        // The phone is filled but the password is empty, so the page only shows the password
        // prompt.
        assertEquals(str(R.string.input_login_pwd_pay), toast());
        type(pwdLogin, R.id.et_pwd_login_pwd, "654321");
        tap(pwdLogin, R.id.tv_pwd_login);
        waitUntil(() -> "手机号或密码错误".equals(toast()));
        assertFalse(SessionPrefs.isLoggedIn(app));
        type(pwdLogin, R.id.et_pwd_login_pwd, "123456");
        tap(pwdLogin, R.id.tv_pwd_login);
        waitUntil(pwdLogin::isFinishing);
        assertEquals("1", SessionPrefs.getUserId(app));
        assertEquals("13800000001", SessionPrefs.getLoginName(app));
        assertEquals(MainActivity.class.getName(), nextStarted(pwdLogin).getComponent().getClassName());
    }

    @Test
    public void weChatIconAnswersNotInstalled() {
        LoginActivity login = start(LoginActivity.class);
        // The WeChat icon only shows the install prompt: nothing is started and no session is
        // saved.
        tap(login, R.id.img_login_wx);
        assertEquals(str(R.string.install_wechat_please), toast());
        assertNull(nextStarted(login));
        assertFalse(login.isFinishing());
        assertFalse(SessionPrefs.isLoggedIn(app));
    }

    /** The QQ icon: the stand-in answers cancelled; then what QQLoginManager hands over once QQ has granted. */
    private LoginActivity qqGranted(String openId) {
        LoginActivity login = start(LoginActivity.class);
        tap(login, R.id.img_login_qq);
        assertEquals(str(R.string.cancel), toast());
        assertFalse(SessionPrefs.isLoggedIn(app));
        // The model is built by hand and passed to onLoginSuccess, the same entry the QQ grant
        // reaches. The rest of the flow therefore runs against the test server.
        OtherLoginModel qq = new OtherLoginModel();
        qq.setOpenId(openId);
        qq.setNickName("QQ新人");
        qq.setAvatar(server.baseUrl() + "img/red.png");
        login.onLoginSuccess(qq);
        return login;
    }

    @Test
    public void thirdPartyUserWithoutAPhoneBindsOneThenLogsInDirectly() throws Exception {
        LoginActivity login = qqGranted("qq-open-1");
        ShadowActivity.IntentForResult[] bind = new ShadowActivity.IntentForResult[1];
        // The third-party login answers asynchronously, so the test polls until the bind page has
        // been started for a result with request code 2.
        waitUntil(() -> (bind[0] = shadowOf(login).getNextStartedActivityForResult()) != null);
        assertEquals(2, bind[0].requestCode);
        // An is_bind value of 0 and the serialized LoginModel carry the new account's user id to
        // the bind page; the server has already created that account under the QQ open id.
        assertEquals(0, bind[0].intent.getIntExtra("is_bind", -1));
        String userId = ((LoginModel) bind[0].intent.getSerializableExtra("model")).getUser_id();
        assertEquals("qq-open-1", server.user(userId).getString("thirdparty_code"));
        assertFalse(SessionPrefs.isLoggedIn(app));

        UserBindPhoneActivity page = start(UserBindPhoneActivity.class, bind[0].intent);
        type(page, R.id.et_bind_phone_phone, "13900000009");
        tap(page, R.id.tv_bind_phone_get_code);
        waitUntil(() -> server.lastCode("13900000009") != null);
        type(page, R.id.et_bind_phone_code, server.lastCode("13900000009"));
        tap(page, R.id.tv_bind_phone_submit);
        waitUntil(page::isFinishing);
        assertEquals("13900000009", server.user(userId).getString("login_name"));
        assertEquals(userId, SessionPrefs.getUserId(app));
        assertEquals("13900000009", SessionPrefs.getLoginName(app));
        // The bind page's result code is returned to the login page under the same intent, which
        // makes the login page finish with RESULT_OK.
        shadowOf(login).receiveResult(bind[0].intent, shadowOf(page).getResultCode(), null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // With the session cleared and the same open id granted again, the server finds the
        // account now has a phone. The login then finishes directly and no bind page is started.
        SessionPrefs.clearUser(app);
        LoginActivity again = qqGranted("qq-open-1");
        waitUntil(again::isFinishing);
        assertNull(shadowOf(again).getNextStartedActivityForResult());
        assertEquals(userId, SessionPrefs.getUserId(app));
    }
}
