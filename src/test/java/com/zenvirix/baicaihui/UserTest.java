/*
 * Tests the user centre tab, account settings, help pages, push dialog and address screens against
 * the test server, reading server rows after each action. settings() logs in user "1" and waits
 * for the server's nickname to appear, and addresses() builds on it to open the address list.
 * returnTo passes a finished screen's result code and intent back to the page that started it,
 * which the tests must do themselves. row() searches only the list children that are laid out, and
 * glideModel reads the model of the request Glide stores in a view's tag.
 */
package com.zenvirix.baicaihui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvirix.baicaihui.base.address.ui.UserAddressAddActivity;
import com.zenvirix.baicaihui.base.address.ui.UserAddressChooseAreaActivity;
import com.zenvirix.baicaihui.base.address.ui.UserAddressListActivity;
import com.zenvirix.baicaihui.ui.DiaLogActivity;
import com.zenvirix.baicaihui.ui.WebViewHelperActivity;
import com.zenvirix.baicaihui.ui.user.LoginActivity;
import com.zenvirix.baicaihui.ui.user.UserBindPhoneActivity;
import com.zenvirix.baicaihui.ui.user.UserEditNickActivity;
import com.zenvirix.baicaihui.ui.user.UserInfoSettingActivity;
import com.zenvirix.baicaihui.utils.SessionPrefs;
import com.zenvirix.baicaihui.utils.getui.PushModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23 user centre, J28 bind phone, J29 help pages, J30 avatar, J31 nick, J32 addresses, J33 logout, J50 push dialog. */
public class UserTest extends AppTestCase {

    private String str(int id) {
        return app.getString(id);
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returns null when the view is absent, so polls can run before the layout exists.
        return view == null ? null : view.getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void tap(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Hands what done finished with back to the page that started it for a result. */
    private static void returnTo(Activity caller, IntentForResult started, Activity done) {
        // Delivers done's result code and result intent against the intent caller started for a
        // result, as onActivityResult would get them.
        shadowOf(caller).receiveResult(started.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    @Test
    public void userCentreShowsSavedValuesThenTheServersFigures() throws Exception {
        loginAs("1");
        SessionPrefs.putValue(app, "nick_name", "旧昵称");
        SessionPrefs.putValue(app, "purchasing_no", "CG0");
        MainActivity main;
        // the server answers nothing while the test holds it: the tab shows the saved session
        synchronized (server) {
            for (JSONObject order : server.rows("orders", "user_id", "1")) {
                // Only order 602 gets a payment time of now and every other order of user 1 gets
                // 0, so today's and this month's purchase, both expected as ￥79.00, depend only on
                // 602.
                order.put("payment_at", "602".equals(order.getString("order_id")) ? System.currentTimeMillis() / 1000 : 0);
            }
            // Moving orders 606 and 607 to state 2 and 608 to state 4 sets up the badge counts
            // checked below.
            server.order("606").put("order_state", "2");
            server.order("607").put("order_state", "2");
            server.order("608").put("order_state", "4");
            main = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("position", 3));
            // These checks run while the lock is held, so the tab can only show the nickname and
            // purchasing number saved in SessionPrefs.
            assertEquals("旧昵称", text(main, R.id.tv_user_center_nick));
            assertEquals("采购号：CG0", text(main, R.id.tv_user_center_purchasing_no));
        }
        // Once the lock is released, the server's values replace the saved ones.
        waitUntil(() -> "小白菜".equals(text(main, R.id.tv_user_center_nick)));
        assertEquals("采购号：CG100001", text(main, R.id.tv_user_center_purchasing_no));
        assertEquals(server.baseUrl() + "img/green.png", glideModel(main.findViewById(R.id.img_user_center_head)));
        assertEquals("￥0.00", text(main, R.id.tv_user_center_today_sales));
        assertEquals("￥79.00", text(main, R.id.tv_user_center_today_purchase));
        assertEquals("￥79.00", text(main, R.id.tv_user_center_month_purchase));
        int[] badges = {R.id.tv_user_center_no_pay_count, R.id.tv_user_center_no_send_count, R.id.tv_user_center_have_send_count,
                R.id.tv_user_center_have_receiver_count, R.id.tv_user_center_have_cancel_count, R.id.tv_user_center_msg_count};
        // counts is parallel to badges; each badge must be shown and hold its count.
        String[] counts = {"1", "3", "1", "2", "1", "1"};
        for (int i = 0; i < badges.length; i++) {
            assertTrue(main.findViewById(badges[i]).isShown());
            assertEquals(counts[i], text(main, badges[i]));
        }
        // The two business rows stay hidden for this user.
        assertFalse(main.findViewById(R.id.tv_user_center_business_bills).isShown());
        assertFalse(main.findViewById(R.id.tv_user_center_business_manager).isShown());
        tap(main, R.id.img_user_center_head);
        assertEquals(UserInfoSettingActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void helpPageAsksTheServerForItsLinkOrLoadsTheGivenUrl() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        tap(login, R.id.tv_login_agreement);
        WebViewHelperActivity help = start(WebViewHelperActivity.class, nextStarted(login));
        waitUntil(() -> help.findViewById(R.id.wv_helper) != null);
        assertNotNull(withText(help.getWindow().getDecorView(), str(R.string.terms_of_use_title)));
        // The agreement link starts the help page with no url, and the page ends up loading the
        // link the server gives for item 1.
        assertEquals(server.baseUrl() + "help/1", shadowOf((WebView) help.findViewById(R.id.wv_helper)).getLastLoadedUrl());

        String url = server.baseUrl() + "news/801";
        WebViewHelperActivity page = start(WebViewHelperActivity.class, new Intent(app, WebViewHelperActivity.class).putExtra("url", url));
        // A url extra is loaded as given, with no wait on the server.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wv_helper)).getLastLoadedUrl());

        // For helper id 9 the page ends on the hh_net_error view and never adds the web view.
        WebViewHelperActivity missing = start(WebViewHelperActivity.class, new Intent(app, WebViewHelperActivity.class).putExtra("helper_id", "9"));
        waitUntil(() -> withText(missing.getWindow().getDecorView(), str(R.string.hh_net_error)) != null);
        assertNull(missing.findViewById(R.id.wv_helper));
    }

    @Test
    public void logoutIsConfirmedToldToTheServerAndRestartsMainLoggedOut() throws Exception {
        // A stored client id must reach the server as user 1's device_token once the logout goes
        // through.
        SessionPrefs.putValue(app, "clientid", "push-client-1");
        UserInfoSettingActivity settings = settings();
        tap(settings, R.id.tv_userinfo_login_out);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.quit_login_out), shadowOf(dialog).getMessage().toString());
        // The negative button cancels, and the user stays logged in.
        click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(SessionPrefs.isLoggedIn(app));
        tap(settings, R.id.tv_userinfo_login_out);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(SessionPrefs.isLoggedIn(app));
        // Logout resets the saved nickname to the no_login text.
        assertEquals(str(R.string.no_login), SessionPrefs.getValue(app, "nick_name"));
        Intent main = nextStarted(settings);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Unlike the settings test, the flags here must equal exactly these two.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertTrue(settings.isFinishing());
        // The server update is waited for, since it lands after the page has finished.
        waitUntil(() -> "push-client-1".equals(server.user("1").getString("device_token")));
    }

    @Test
    public void pushDialogClosesOnEitherButtonAndForcedLogoutLeadsToLogin() throws Exception {
        loginAs("1");
        PushModel push = new PushModel();
        push.setTitle("下线通知");
        push.setContent("您的账号已在其他设备登录");
        // Type "1" shows title and message and closes on either button, and the user stays logged
        // in.
        push.setType("1");
        DiaLogActivity other = start(DiaLogActivity.class, new Intent(app, DiaLogActivity.class).putExtra("model", push));
        assertEquals("下线通知", text(other, R.id.tv_dialog_title));
        assertEquals("您的账号已在其他设备登录", text(other, R.id.tv_dialog_msg));
        assertTrue(SessionPrefs.isLoggedIn(app));
        tap(other, R.id.tv_dialog_cancel);
        assertTrue(other.isFinishing());
        DiaLogActivity confirmed = start(DiaLogActivity.class, new Intent(app, DiaLogActivity.class).putExtra("model", push));
        tap(confirmed, R.id.tv_dialog_sure);
        assertTrue(confirmed.isFinishing());

        // Type "-1" logs out as soon as the dialog starts and hides cancel; sure then opens
        // LoginActivity with is_jump_main set and a cleared task.
        push.setType("-1");
        DiaLogActivity forced = start(DiaLogActivity.class, new Intent(app, DiaLogActivity.class).putExtra("model", push));
        assertFalse(SessionPrefs.isLoggedIn(app));
        assertEquals(View.GONE, forced.findViewById(R.id.tv_dialog_cancel).getVisibility());
        tap(forced, R.id.tv_dialog_sure);
        Intent login = nextStarted(forced);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("is_jump_main", false));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
    }

    @Test
    public void settingsShowTheFailureWhenTheUserInfoCannotBeLoaded() throws Exception {
        loginAs("1");
        // The port is kept so the server can restart at the same address the app calls; the
        // finally block restarts it even if the wait fails.
        int port = Uri.parse(server.baseUrl()).getPort();
        server.stop();
        UserInfoSettingActivity settings = start(UserInfoSettingActivity.class);
        try {
            waitUntil(() -> withText(settings.getWindow().getDecorView(), str(R.string.hh_net_error)) != null);
        } finally {
            server.start(port);
        }
        // Clicking the parent of the error text retries the load, and with the server back the
        // nickname appears.
        click((View) withText(settings.getWindow().getDecorView(), str(R.string.hh_net_error)).getParent());
        waitUntil(() -> "小白菜".equals(text(settings, R.id.tv_userinfo_nick)));
    }

    private UserInfoSettingActivity settings() throws Exception {
        loginAs("1");
        UserInfoSettingActivity settings = start(UserInfoSettingActivity.class);
        // Waiting for the server's nickname makes sure the page has loaded before callers act on
        // it.
        waitUntil(() -> "小白菜".equals(text(settings, R.id.tv_userinfo_nick)));
        return settings;
    }

    /** The url of the image that Glide loads into the view. */
    private static Object glideModel(View view) throws Exception {
        Object request = view.getTag();
        // getDeclaredField throws NoSuchFieldException if the tag holds an object with no field
        // named model; a null tag fails on getClass.
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    @Test
    public void avatarPickedFromTheGalleryIsUploadedAndShown() throws Exception {
        UserInfoSettingActivity settings = settings();
        View head = settings.findViewById(R.id.img_userinfo_head);
        assertEquals(server.baseUrl() + "img/green.png", glideModel(head));
        click(head);
        // Item 1 of the avatar dialog must start an ACTION_GET_CONTENT request for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        byte[] picture = "picked picture".getBytes("UTF-8");
        File file = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(picture);
        }
        // The picked file is returned as the result's data uri.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitUntil(() -> "头像修改成功".equals(toast()));
        String url = server.user("1").getString("head_img");
        // The uploaded bytes must match the picked file, and the head view must then load the
        // server's new url.
        assertArrayEquals(picture, server.file(url));
        assertEquals(url, glideModel(head));
    }

    @Test
    public void nickIsChangedOnTheServerAndHandedBack() throws Exception {
        UserInfoSettingActivity settings = settings();
        tap(settings, R.id.tv_userinfo_nick);
        IntentForResult toEdit = shadowOf(settings).getNextStartedActivityForResult();
        UserEditNickActivity edit = start(UserEditNickActivity.class, toEdit.intent);
        assertEquals("小白菜", text(edit, R.id.et_edit_nick));
        // A nickname of only spaces is refused with edit_nick_hint.
        type(edit, R.id.et_edit_nick, "  ");
        tap(edit, R.id.tv_edit_nick_submit);
        assertEquals(str(R.string.edit_nick_hint), toast());
        // Surrounding spaces are trimmed, so the server stores "大白菜".
        type(edit, R.id.et_edit_nick, " 大白菜 ");
        tap(edit, R.id.tv_edit_nick_submit);
        waitUntil(edit::isFinishing);
        assertEquals("大白菜", server.user("1").getString("nick_name"));
        // The settings page only shows the new nickname after the edit page's result is handed
        // back.
        returnTo(settings, toEdit, edit);
        assertEquals("大白菜", text(settings, R.id.tv_userinfo_nick));
    }

    @Test
    public void accountSettingsBindAnotherPhoneWithAVerifyCode() throws Exception {
        UserInfoSettingActivity settings = settings();
        assertEquals("13800000001", text(settings, R.id.tv_userinfo_phone));
        tap(settings, R.id.tv_userinfo_phone);
        Intent intent = nextStarted(settings);
        assertEquals(1, intent.getIntExtra("is_bind", 0));
        UserBindPhoneActivity bind = start(UserBindPhoneActivity.class, intent);
        // 13800000002 is refused by the server because it is bound to another account, so the test
        // switches to a free number.
        type(bind, R.id.et_bind_phone_phone, "13800000002");
        type(bind, R.id.et_bind_phone_code, "123456");
        tap(bind, R.id.tv_bind_phone_submit);
        waitUntil(() -> "该手机号已绑定其他账号".equals(toast()));
        type(bind, R.id.et_bind_phone_phone, "13900000009");
        tap(bind, R.id.tv_bind_phone_get_code);
        // The test waits until the server has recorded a code for the new number before typing it.
        waitUntil(() -> server.lastCode("13900000009") != null);
        type(bind, R.id.et_bind_phone_code, server.lastCode("13900000009"));
        tap(bind, R.id.tv_bind_phone_submit);
        waitUntil(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("13900000009", server.user("1").getString("login_name"));
        // Binding changes both the server's login_name and the login name saved in SessionPrefs.
        assertEquals("13900000009", SessionPrefs.getLoginName(app));
    }

    @Test
    public void accountSettingsAskForCameraAndStorageAndCloseWhenRefused() throws Exception {
        UserInfoSettingActivity settings = settings();
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        // The page asks for permissions on start with request code 3, with CAMERA first.
        assertEquals(3, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Grant results {0, -1, 0} deny only the second permission, which must bring up the
        // permission hint dialog.
        settings.onRequestPermissionsResult(3, request.requestedPermissions, new int[]{0, -1, 0});
        idle();
        // This dialog is a support-library AlertDialog, so it is fetched through ShadowDialog and
        // not ShadowAlertDialog.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.app_name) + str(R.string.permission_hint),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(settings.isFinishing());
    }

    private UserAddressListActivity addresses() throws Exception {
        UserInfoSettingActivity settings = settings();
        tap(settings, R.id.tv_userinfo_adress_manager);
        UserAddressListActivity list = start(UserAddressListActivity.class, nextStarted(settings));
        // The wait for "李四" makes sure the list rows are laid out before callers search them.
        waitUntil(() -> row(list.getPageListView(), "李四") != null);
        return list;
    }

    /** The shown row of a list that holds that text, or null. */
    private static View row(ListView list, String text) {
        // The null check lets polls run before the list exists; children not laid out are never
        // searched.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private void pick(ListView list, String text) throws Exception {
        waitUntil(() -> row(list, text) != null);
        View row = row(list, text);
        // getPositionForView maps the shown row back to its adapter position for the click.
        list.performItemClick(row, list.getPositionForView(row), 0);
        idle();
    }

    @Test
    public void addressesAreListedSetDefaultAndDeletedAfterConfirming() throws Exception {
        ListView rows = addresses().getPageListView();
        assertNotNull(withText(row(rows, "张三"), "收货地址：广东省广州市天河区体育西路1号"));
        assertNotNull(withText(row(rows, "李四"), str(R.string.ua_set_default)));
        // Making address 702 the default must clear the default flag on 701.
        click(row(rows, "李四").findViewById(R.id.tv_iuam_default));
        waitUntil(() -> withText(row(rows, "李四"), str(R.string.ua_default_address)) != null);
        assertEquals("1", server.row("addresses", "address_id", "702").getString("is_default"));
        assertEquals("0", server.row("addresses", "address_id", "701").getString("is_default"));

        click(row(rows, "张三").findViewById(R.id.tv_address_del));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.ua_sure_delete), shadowOf(dialog).getMessage().toString());
        // Cancelling the delete dialog leaves 701 on the server.
        click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertNotNull(server.row("addresses", "address_id", "701"));
        click(row(rows, "张三").findViewById(R.id.tv_address_del));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // After the delete is confirmed, the row and the server record are gone and a success
        // toast appears.
        waitUntil(() -> row(rows, "张三") == null);
        assertNull(server.row("addresses", "address_id", "701"));
        assertEquals("删除成功", toast());
    }

    @Test
    public void addressIsAddedWithAnAreaFromTheServerAndEdited() throws Exception {
        UserAddressListActivity list = addresses();
        click(withText(list.getWindow().getDecorView(), str(R.string.add_new_adress)));
        IntentForResult toAdd = shadowOf(list).getNextStartedActivityForResult();
        UserAddressAddActivity add = start(UserAddressAddActivity.class, toAdd.intent);
        type(add, R.id.et_address_add_consignee, "王五");
        type(add, R.id.et_address_add_phone, "13700000007");
        type(add, R.id.et_address_add_detail, "中山路3号");
        tap(add, R.id.tv_address_add_save);
        // Saving without an area is refused with ua_choose_area_hint.
        assertEquals(str(R.string.ua_choose_area_hint), toast());

        tap(add, R.id.tv_address_add_area);
        IntentForResult toArea = shadowOf(add).getNextStartedActivityForResult();
        UserAddressChooseAreaActivity area = start(UserAddressChooseAreaActivity.class, toArea.intent);
        waitUntil(() -> area.findViewById(R.id.lv_uaca) != null);
        ListView areas = area.findViewById(R.id.lv_uaca);
        // Picking a province loads its cities and picking a city loads its districts; each back
        // step returns one level up.
        pick(areas, "浙江省");
        pick(areas, "杭州市");
        waitUntil(() -> row(areas, "西湖区") != null);
        tap(area, R.id.hh_tv_top_back);
        assertNotNull(row(areas, "宁波市"));
        tap(area, R.id.hh_tv_top_back);
        assertNotNull(row(areas, "浙江省"));
        pick(areas, "广东省");
        pick(areas, "深圳市");
        pick(areas, "南山区");
        // Picking a district finishes the area page with a result.
        assertTrue(area.isFinishing());
        returnTo(add, toArea, area);
        // The area text is province, city and district joined together.
        assertEquals("广东省深圳市南山区", text(add, R.id.tv_address_add_area));
        tap(add, R.id.tv_address_add_save);
        waitUntil(add::isFinishing);
        JSONObject added = server.row("addresses", "consignee", "王五");
        // The stored district_id is the one the server gave for the district picked.
        assertEquals("440305", added.getString("district_id"));
        returnTo(list, toAdd, add);
        // Once the add page's result is handed back, the list reloads to three addresses.
        waitUntil(() -> list.getPageDataList().size() == 3);

        click(row(list.getPageListView(), "李四").findViewById(R.id.tv_address_edit));
        IntentForResult toEdit = shadowOf(list).getNextStartedActivityForResult();
        UserAddressAddActivity edit = start(UserAddressAddActivity.class, toEdit.intent);
        // The edit page fills its fields from the server's record for 702, which arrives later.
        waitUntil(() -> "文三路2号".equals(text(edit, R.id.et_address_add_detail)));
        assertEquals("浙江省杭州市西湖区", text(edit, R.id.tv_address_add_area));
        type(edit, R.id.et_address_add_detail, "文三路88号");
        tap(edit, R.id.tv_address_add_save);
        waitUntil(edit::isFinishing);
        assertEquals("文三路88号", server.row("addresses", "address_id", "702").getString("address_detail"));
        returnTo(list, toEdit, edit);
        // The list row shows the edited detail after the edit result is handed back.
        waitUntil(() -> withText(row(list.getPageListView(), "李四"), "收货地址：浙江省杭州市西湖区文三路88号") != null);
    }
}
