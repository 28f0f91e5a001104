/*
 * Drives the settings screen and the screens it opens under Robolectric, checking both what each
 * page shows and what the test server stores, which is reached through the inherited server field.
 * Most tests begin with settings(), which logs in user "1" and starts SettingMainActivity. They
 * then call follow(), which clicks a row, checks which activity the started intent names and
 * builds that activity from the same intent. Password tests compare stored values with hash2, and
 * feedback tests feed pictures in through pick(). The popup test builds ShowPopupWindow directly
 * over a list of the in-file Item class. Server answers are awaited with waitUntil, while toasts
 * from local input checks are read straight after the click.
 */
package com.zenvirix.baicaihui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvirix.baicaihui.base.navigation.ShowPopupWindow;
import com.zenvirix.baicaihui.base.navigation.ShowPopupWindowImp;
import com.zenvirix.baicaihui.base.setting.ui.AboutUsActivity;
import com.zenvirix.baicaihui.base.setting.ui.FeedbackActivity;
import com.zenvirix.baicaihui.base.setting.ui.PwdLoginEditActivity;
import com.zenvirix.baicaihui.base.setting.ui.PwdPaySetActivity;
import com.zenvirix.baicaihui.base.setting.ui.SettingMainActivity;
import com.zenvirix.baicaihui.constant.StoragePaths;
import com.zenvirix.baicaihui.ui.WebViewHelperActivity;
import com.zenvirix.baicaihui.utils.SessionPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J46 settings (SettingMainActivity has no caller in the tree: started directly), J34 about,
 * J47 login password, J48 pay password, J49 feedback, J51 the popup list.
 */
public class SettingsTest extends AppTestCase {

    private SettingMainActivity settings() throws Exception {
        // Logging in first makes the page start in its logged-in form; the logout test relies on
        // this when it later shows the logout row hidden.
        loginAs("1");
        return start(SettingMainActivity.class);
    }

    /** Clicks the view and builds the screen it starts, with the caller's intent. */
    private <T extends Activity> T follow(Activity from, int id, Class<T> expected) {
        click(from.findViewById(id));
        // The intent is taken from the page that was clicked, and its class is checked before
        // building, so a row that opens the wrong screen fails here rather than inside start.
        Intent next = nextStarted(from);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Building from next rather than a fresh intent keeps any extras the caller put on it.
        return start(expected, next);
    }

    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private void confirm() {
        // Always acts on the most recently shown AlertDialog, then runs idle so the button's
        // effects are in place before the next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** What the server stores for a password: Base64(MD5) applied twice. */
    private static String hash2(String value) throws Exception {
        // Each round takes the MD5 digest (16 bytes) of the UTF-8 bytes and Base64-encodes it to
        // 24 characters; the second round digests that 24-character string, so the result is again
        // 24 characters.
        for (int i = 0; i < 2; i++) {
            value = java.util.Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8)));
        }
        return value;
    }

    private static void wipe(File dir) {
        // listFiles gives null for a missing path or a plain file, which is treated as an empty
        // listing; it is called twice, once for the check and once for the loop.
        for (File child : dir.listFiles() == null ? new File[0] : dir.listFiles()) {
            // Empties each child before deleting it, since a directory can only be deleted once it
            // is empty; dir itself is never deleted.
            wipe(child);
            child.delete();
        }
    }

    @Test
    public void settingsShowAndClearTheCacheJoinTheirRowsAndLogOut() throws Exception {
        // Clearing the storage root first means the size shown below counts only the single file
        // written here.
        wipe(new File(StoragePaths.rootDir));
        File cached = new File(StoragePaths.rootDir + "saveImage/a.jpg");
        cached.getParentFile().mkdirs();
        // 2048 bytes must read as "2.00KB", which is 2048 / 1024 shown with two decimals.
        Files.write(cached.toPath(), new byte[2048]);
        SettingMainActivity page = settings();
        assertEquals("2.00KB", text(page, R.id.tv_setting_clear));
        // After clearing, the label must read "0B" and a success toast must appear.
        click(page.findViewById(R.id.ll_user_setting_clear));
        assertEquals("0B", text(page, R.id.tv_setting_clear));
        assertEquals(app.getString(R.string.clear_cache_success), toast());
        assertFalse(cached.exists());
        // The file has to be gone, but the saveImage directory must still exist after the clear.
        assertTrue(cached.getParentFile().isDirectory());

        // rows and screens are parallel arrays: clicking rows[i] must start screens[i]. Only the
        // started intents are checked, and none of the four screens is built.
        int[] rows = {R.id.tv_setting_pay_pwd, R.id.tv_setting_pwd, R.id.tv_feedback, R.id.tv_setting_about_we};
        Class<?>[] screens = {PwdPaySetActivity.class, PwdLoginEditActivity.class, FeedbackActivity.class, AboutUsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(page.findViewById(rows[i]));
            assertEquals(screens[i].getName(), nextStarted(page).getComponent().getClassName());
        }

        click(page.findViewById(R.id.tv_login_off));
        // Logging out goes through a confirmation dialog, and the session is only cleared after
        // its positive button is pressed.
        confirm();
        assertFalse(SessionPrefs.isLoggedIn(app));
        Intent main = nextStarted(page);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Only the two task flags are masked out and compared, so extra flags on the intent do not
        // fail the check, but both of these must be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                main.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(page.isFinishing());
        // A fresh settings page built after logout hides the logout row.
        assertEquals(View.GONE, start(SettingMainActivity.class).findViewById(R.id.tv_login_off).getVisibility());
    }

    @Test
    public void aboutShowsServiceInfoAndVersionAndOpensHelpShareRateAndUpdate() throws Exception {
        AboutUsActivity about = follow(settings(), R.id.tv_setting_about_we, AboutUsActivity.class);
        // The customer number arrives from the server later, so the poll also allows for the view
        // not existing yet.
        waitUntil(() -> about.findViewById(R.id.tv_about_customer_num) != null
                && "400-800-1234".equals(text(about, R.id.tv_about_customer_num)));
        assertEquals("工作时间：09:00-18:00", text(about, R.id.tv_about_customer_time));
        assertEquals("1.0", text(about, R.id.tv_version_num));

        click(about.findViewById(R.id.llayout_about_customer_call_phone));
        Intent dial = nextStarted(about);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());

        click(about.findViewById(R.id.tv_about_help));
        Intent help = nextStarted(about);
        assertEquals(WebViewHelperActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(app.getString(R.string.help_user), help.getStringExtra("title"));
        assertEquals("1", help.getStringExtra("helper_id"));

        click(about.findViewById(R.id.tv_about_share));
        // The share dialog opens after a wait; item 2 must start a chooser whose EXTRA_INTENT
        // carries the app name and the server's share url, joined by a newline.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        Intent shared = nextStarted(about).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("白菜汇\n" + server.baseUrl() + "share", shared.getStringExtra(Intent.EXTRA_TEXT));

        click(about.findViewById(R.id.tv_about_score));
        // Rating opens the market details link for the app's own package id.
        assertEquals("market://details?id=com.zenvirix.baicaihui", nextStarted(about).getDataString());

        click(about.findViewById(R.id.tv_about_version_update));
        // With the server's default config, the update check must end in the version_is_latest
        // toast; the next test raises the server version to get the dialog instead.
        waitUntil(() -> app.getString(R.string.version_is_latest).equals(toast()));
    }

    @Test
    public void aboutWithoutMarketToastsAndOffersANewerVersion() throws Exception {
        loginAs("1");
        // Setting version_name to "2.0", above the "1.0" the about page shows, makes the update
        // check open a dialog whose message is version_new_found, a newline and update_desc.
        server.state().getJSONObject("config").put("version_name", "2.0").put("update_desc", "修复问题");
        AboutUsActivity about = start(AboutUsActivity.class);
        waitUntil(() -> about.findViewById(R.id.tv_about_score) != null);
        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // market link fails and the page must show the no_app_store toast.
        shadowOf(app).checkActivities(true);
        click(about.findViewById(R.id.tv_about_score));
        assertEquals(app.getString(R.string.no_app_store), toast());
        click(about.findViewById(R.id.tv_about_version_update));
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.version_new_found) + "\n修复问题",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void loginPasswordChangesWhenTheServerAcceptsTheOldOne() throws Exception {
        PwdLoginEditActivity page = follow(settings(), R.id.tv_setting_pwd, PwdLoginEditActivity.class);
        assertTrue(withText(page.getWindow().getDecorView(), app.getString(R.string.edit_login_pwd)) != null);
        // "123456" is the login password the server starts with for user 1, since the refusal test
        // finds hash2("123456") still stored.
        type(page, R.id.et_set_login_pwd_old, "123456");
        type(page, R.id.et_set_login_pwd_new, "abcdef1");
        type(page, R.id.et_set_login_pwd_new_again, "abcdef1");
        click(page.findViewById(R.id.tv_set_login_pwd_submit));
        waitUntil(page::isFinishing);
        assertEquals("登录密码修改成功", toast());
        // The server must hold the double hash of the new password and not the typed text.
        assertEquals(hash2("abcdef1"), server.user("1").getString("login_pwd"));
    }

    @Test
    public void loginPasswordRefusals() throws Exception {
        PwdLoginEditActivity page = follow(settings(), R.id.tv_setting_pwd, PwdLoginEditActivity.class);
        // A five-character old password is refused with old_pwd_fail, read at once and with no
        // wait on the server.
        type(page, R.id.et_set_login_pwd_old, "12345");
        click(page.findViewById(R.id.tv_set_login_pwd_submit));
        assertEquals(app.getString(R.string.old_pwd_fail), toast());
        type(page, R.id.et_set_login_pwd_old, "654321");
        type(page, R.id.et_set_login_pwd_new, "abcdef1");
        // Two new passwords that differ are refused with pwd_same_no before the old password is
        // ever checked by the server.
        type(page, R.id.et_set_login_pwd_new_again, "abcdef2");
        click(page.findViewById(R.id.tv_set_login_pwd_submit));
        assertEquals(app.getString(R.string.pwd_same_no), toast());
        type(page, R.id.et_set_login_pwd_new_again, "abcdef1");
        click(page.findViewById(R.id.tv_set_login_pwd_submit));
        // Once the local checks pass, the server rejects the wrong old password "654321"; the page
        // stays open and the stored hash is still that of "123456".
        waitUntil(() -> "原密码错误".equals(toast()));
        assertFalse(page.isFinishing());
        assertEquals(hash2("123456"), server.user("1").getString("login_pwd"));
    }

    @Test
    public void payPasswordIsSetWithTheSmsCode() throws Exception {
        PwdPaySetActivity page = follow(settings(), R.id.tv_setting_pay_pwd, PwdPaySetActivity.class);
        TextView getCode = page.findViewById(R.id.tv_set_pay_pwd_get_code);
        click(getCode);
        // After the request the button disables itself and counts down from "120s".
        waitUntil(() -> !getCode.isEnabled());
        assertEquals("120s", getCode.getText().toString());
        // The code typed is the one the server last recorded for user 1's phone, 13800000001.
        type(page, R.id.et_set_pay_pwd_code, server.lastCode("13800000001"));
        type(page, R.id.et_set_login_pwd, "123456");
        type(page, R.id.et_set_pay_pwd_pay_pwd, "112233");
        type(page, R.id.et_set_pay_pwd_pay_pwd_again, "112233");
        click(page.findViewById(R.id.tv_set_pay_pwd_submit));
        waitUntil(page::isFinishing);
        // A successful submit finishes the page with RESULT_OK and stores the double hash of the
        // new pay password.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("支付密码设置成功", toast());
        assertEquals(hash2("112233"), server.user("1").getString("pay_pwd"));
    }

    @Test
    public void payPasswordRefusals() throws Exception {
        PwdPaySetActivity page = follow(settings(), R.id.tv_setting_pay_pwd, PwdPaySetActivity.class);
        type(page, R.id.et_set_login_pwd, "123456");
        type(page, R.id.et_set_pay_pwd_pay_pwd, "112233");
        type(page, R.id.et_set_pay_pwd_pay_pwd_again, "112233");
        click(page.findViewById(R.id.tv_set_pay_pwd_submit));
        // Each submit fails at one check in turn: missing code, then a five-digit login password,
        // then the server's login password check, then the server's code check on "000000". Each
        // step fixes only the cause before it.
        assertEquals(app.getString(R.string.input_code), toast());
        type(page, R.id.et_set_pay_pwd_code, "000000");
        type(page, R.id.et_set_login_pwd, "12345");
        click(page.findViewById(R.id.tv_set_pay_pwd_submit));
        assertEquals(app.getString(R.string.login_again_type_fail), toast());
        type(page, R.id.et_set_login_pwd, "123457");
        click(page.findViewById(R.id.tv_set_pay_pwd_submit));
        waitUntil(() -> "登录密码错误".equals(toast()));
        type(page, R.id.et_set_login_pwd, "123456");
        click(page.findViewById(R.id.tv_set_pay_pwd_submit));
        waitUntil(() -> "验证码错误或已过期".equals(toast()));
        assertFalse(page.isFinishing());
        // After all four refusals the pay password is still the hash of "654321", the server's
        // starting value.
        assertEquals(hash2("654321"), server.user("1").getString("pay_pwd"));
    }

    /** Picks pictures from the gallery through the page's own add tile. */
    private void pick(FeedbackActivity page, byte[]... pictures) throws Exception {
        GridView grid = page.findViewById(R.id.gv_add_avtivities);
        // The add tile is the grid's last cell, so its index is count - 1.
        int last = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, 0);
        idle();
        // Item 1 of the source dialog must start a gallery request for a result, which is taken
        // next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
        ClipData clip = null;
        // Each picture gets its own cache file named with System.nanoTime, so files from earlier
        // calls are not overwritten.
        for (int i = 0; i < pictures.length; i++) {
            File file = new File(app.getCacheDir(), "pick" + System.nanoTime() + ".jpg");
            Files.write(file.toPath(), pictures[i]);
            ClipData.Item item = new ClipData.Item(Uri.fromFile(file));
            // The first item creates the ClipData with an image/jpeg type and later items are
            // appended; with no pictures, clip stays null and the result carries no clip data.
            if (clip == null) {
                clip = new ClipData("pictures", new String[]{"image/jpeg"}, item);
            } else {
                clip.addItem(item);
            }
        }
        Intent data = new Intent();
        data.setClipData(clip);
        // The result is delivered against the captured request, as the framework would do after a
        // multi-picture pick.
        shadowOf(page).receiveResult(request, Activity.RESULT_OK, data);
        idle();
    }

    @Test
    public void feedbackIsStoredWithPhoneAndPictures() throws Exception {
        FeedbackActivity page = follow(settings(), R.id.tv_feedback, FeedbackActivity.class);
        pick(page, new byte[]{1, 2, 3}, new byte[]{4, 5});
        // Two pictures plus the add tile make a count of 3.
        assertEquals(3, ((GridView) page.findViewById(R.id.gv_add_avtivities)).getAdapter().getCount());
        type(page, R.id.et_feed_back_content, "配送太慢");
        type(page, R.id.et_feed_back_phone, "13900000009");
        click(page.findViewById(R.id.tv_submit_info));
        waitUntil(page::isFinishing);
        assertEquals("感谢您的反馈", toast());
        JSONObject feedback = server.lastRow("feedbacks");
        assertEquals("1", feedback.getString("user_id"));
        assertEquals("配送太慢", feedback.getString("feed_back_content"));
        assertEquals("13900000009", feedback.getString("tel_phone"));
        assertEquals(2, feedback.getJSONArray("images").length());
        // Images reach the server in pick order, so index 1 holds the second picture's bytes {4,
        // 5}.
        assertArrayEquals(new byte[]{4, 5}, server.file(feedback.getJSONArray("images").getString(1)));
    }

    @Test
    public void feedbackNeedsTextAValidPhoneAndKeepsAtMostSixPictures() throws Exception {
        FeedbackActivity page = follow(settings(), R.id.tv_feedback, FeedbackActivity.class);
        // Counting rows first lets the test show that the two refused submits stored nothing.
        int before = server.table("feedbacks").length();
        click(page.findViewById(R.id.tv_submit_info));
        assertEquals(app.getString(R.string.detailed_description_question), toast());
        type(page, R.id.et_feed_back_content, "问题");
        // A five-digit phone is refused with phone_format_error.
        type(page, R.id.et_feed_back_phone, "12345");
        click(page.findViewById(R.id.tv_submit_info));
        assertEquals(app.getString(R.string.phone_format_error), toast());
        assertEquals(before, server.table("feedbacks").length());

        // Seven pictures are offered over two picks, but the grid stops at six cells. It keeps
        // pictures 1 to 6, has no add tile and shows a delete button in cell 5.
        pick(page, new byte[]{1}, new byte[]{2}, new byte[]{3}, new byte[]{4});
        pick(page, new byte[]{5}, new byte[]{6}, new byte[]{7});
        GridView grid = page.findViewById(R.id.gv_add_avtivities);
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, grid.getAdapter().getView(5, null, grid).findViewById(R.id.iv_avtivity_delete_photo).getVisibility());
        // Deleting picture 1 leaves five pictures and brings the add tile back as cell 5, which
        // has no delete button, so the count stays 6.
        click(grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_avtivity_delete_photo));
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals(View.GONE, grid.getAdapter().getView(5, null, grid).findViewById(R.id.iv_avtivity_delete_photo).getVisibility());
        // An empty phone is accepted and stored as an empty string.
        type(page, R.id.et_feed_back_phone, "");
        click(page.findViewById(R.id.tv_submit_info));
        waitUntil(page::isFinishing);
        JSONObject feedback = server.lastRow("feedbacks");
        assertEquals("", feedback.getString("tel_phone"));
        // Trace: the pictures kept are 1 to 6, and deleting 1 leaves 2 to 6, so image 0 holds {2}
        // and image 4 holds {6}.
        assertEquals(5, feedback.getJSONArray("images").length());
        assertArrayEquals(new byte[]{2}, server.file(feedback.getJSONArray("images").getString(0)));
        assertArrayEquals(new byte[]{6}, server.file(feedback.getJSONArray("images").getString(4)));
    }

    /**
     * A minimal ShowPopupWindowImp row: only name is given, and getId always returns null.
     */
    private static class Item implements ShowPopupWindowImp {
        private final String name;

        Item(String name) {
            this.name = name;
        }

        public String getId() {
            return null;
        }

        public String getName() {
            return name;
        }
    }

    @Test
    public void popupWindowShowsItsListAndReportsTheTappedRow() throws Exception {
        // SettingMainActivity serves only as a host window whose decor view anchors the popup.
        Activity host = start(SettingMainActivity.class);
        List<Item> items = Arrays.asList(new Item("拍照"), new Item("相册"));
        List<Integer> tapped = new ArrayList<Integer>();
        // Passing tapped::add as the listener records each reported position in tapped.
        ShowPopupWindow popup = new ShowPopupWindow(host, items, tapped::add);
        popup.showAtLocation(host.getWindow().getDecorView(), android.view.Gravity.BOTTOM, 0, 0);
        idle();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("相册", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_pop_win)).getText().toString());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        idle();
        // Tapping row 1 must report exactly position 1 once and close the popup.
        assertEquals(Arrays.asList(1), tapped);
        assertFalse(popup.isShowing());
    }
}
