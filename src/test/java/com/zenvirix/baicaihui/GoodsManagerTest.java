/*
 * Drives the merchant's goods and notice screens end to end under Robolectric against the test
 * server, checking both what the screens show and the rows the server keeps. openManager logs in
 * as user 2 and reaches the manager through the user-centre tab, and every screen test starts from
 * it. Child screens are started by hand from the intent the manager fired, and their results go
 * back through receiveResult so the manager reloads. Helpers read views by id and join server
 * fields with bars so that several values compare in one assertion. They also drive the picture
 * picker and the time wheels the way a user would.
 */
package com.zenvirix.baicaihui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenvirix.baicaihui.base.BaseKeyWordsSearchActivity;
import com.zenvirix.baicaihui.db.SearchHistoryManager;
import com.zenvirix.baicaihui.ui.goods.GoodsAddActivity;
import com.zenvirix.baicaihui.ui.goods.GoodsManagerActivity;
import com.zenvirix.baicaihui.ui.goods.NoticeAddActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J38-J41: the merchant's goods and notice management, reached from the user centre. */
@Config(qualifiers = "h1600dp")
public class GoodsManagerTest extends AppTestCase {
    /**
     * Texts the tests use to find rows on screen: user 2's notice and the names of three of their
     * goods.
     */
    private static final String NOTICE = "白菜服饰夏季清仓，全场一手价，限时两天！", SHIRT = "纯棉短袖T恤", JEANS = "修身牛仔长裤", KNIT = "针织开衫";
    /**
     * SELECT is a goods row's tick box; SHELF is the bottom bar button whose label follows the
     * selection; SURE is the goods form's submit button.
     */
    private static final int SELECT = R.id.img_item_goods_manager_select, SHELF = R.id.tv_goods_manager_shelf, SURE = R.id.tv_goods_add_sure;

    @Test
    public void searchShelveAndDeleteGoods() throws Exception {
        GoodsManagerActivity manager = openManager();
        View root = decor(manager);
        // The search button opens the shared keyword screen with type "2", which also keys its
        // search history.
        click(manager.findViewById(R.id.tv_goods_manager_search));
        Intent search = nextStarted(manager);
        assertEquals("2", search.getStringExtra("type"));
        BaseKeyWordsSearchActivity words = start(BaseKeyWordsSearchActivity.class, search);
        // Cancel with text typed still returns the keyword and records it in history type "2".
        type(decor(words), R.id.et_key_word, "牛仔");
        click(words.findViewById(R.id.tv_search_cancel));
        assertTrue(SearchHistoryManager.getInstance(app).getSearchHistory("2").contains("牛仔"));
        // The keyword screen was started by hand, so its result is handed to the manager by hand;
        // after that only the jeans remain listed.
        shadowOf(manager).receiveResult(search, Activity.RESULT_OK, shadowOf(words).getResultIntent());
        waitUntil(() -> withText(root, SHIRT) == null && withText(root, JEANS) != null);
        assertEquals("牛仔", text(root, R.id.tv_goods_manager_search));
        // Clearing the search reloads the full list.
        click(manager.findViewById(R.id.tv_goods_manager_del));
        waitUntil(() -> withText(root, SHIRT) != null);
        // With nothing ticked, shelving is refused with a toast.
        tap(manager.findViewById(SHELF), R.string.please_choose_goods);
        // 针织开衫 is off the shelf, the others on it; unticking one row keeps the other's state
        click(inRow(root, JEANS, SELECT));
        click(inRow(root, SHIRT, SELECT));
        click(inRow(root, SHIRT, SELECT));
        // The knit is off the shelf while the jeans are on it, so ticking the knit is refused and
        // the selection stays the jeans alone.
        tap(inRow(root, KNIT, SELECT), R.string.please_choose_same_type_shop);
        // On-shelf rows are ticked, so the button offers unshelf.
        assertEquals(s(R.string.unshelf), text(root, SHELF));
        click(manager.findViewById(SHELF));
        waitUntil(() -> "已下架".equals(((TextView) inRow(root, JEANS, R.id.tv_item_goods_manager_state)).getText().toString()));
        // shelves gives is_shelves of goods 12, 11 and 13 (jeans, shirt, knit, as the delete and
        // edit tests bear out), each after a bar, so only the jeans went from 1 to 0.
        assertEquals("下架成功|0|1|0", toast() + shelves("12", "11", "13"));
        // "select all" picks the rows off the shelf
        click(manager.findViewById(R.id.tv_goods_manager_select_all));
        // Select all flips its own label to cancel, and because the ticked rows are off the shelf,
        // the bar button now reads shelve.
        assertEquals(s(R.string.cancel_select_all) + s(R.string.shelf), text(root, R.id.tv_goods_manager_select_all) + text(root, SHELF));
        click(manager.findViewById(SHELF));
        waitUntil(() -> withText(root, "已下架") == null);
        // Both off-shelf goods went back on; the shirt stayed on.
        assertEquals("上架成功|1|1|1", toast() + shelves("12", "11", "13"));
        // Deleting a row asks for confirmation first; once confirmed, the server no longer has
        // goods 13.
        click(inRow(root, KNIT, R.id.tv_item_goods_manager_del));
        confirm();
        waitUntil(() -> withText(root, KNIT) == null);
        assertNull(server.goods("13"));
        // left with "select all" in force, a reopened screen's "select all" selects again
        assertEquals(s(R.string.cancel_select_all), text(root, R.id.tv_goods_manager_select_all));
        // A second manager screen, opened from scratch through the user centre.
        GoodsManagerActivity again = openManager();
        click(again.findViewById(R.id.tv_goods_manager_select_all));
        assertEquals(s(R.string.cancel_select_all), text(decor(again), R.id.tv_goods_manager_select_all));
    }

    @Test
    public void notOperableGoodsAndNoticeRefuseEdits() throws Exception {
        // User 2 loses operation rights, so every editing action must answer with the no_edit
        // toast.
        server.user("2").put("is_operation", "0");
        GoodsManagerActivity manager = openManager();
        View root = decor(manager);
        tap(inRow(root, KNIT, R.id.tv_item_goods_manager_edit), R.string.no_edit);
        // The notice tab still switches, so its check is that the notice shows. It comes before
        // the notice delete button, which exists only once the notice page has loaded.
        for (int id : new int[]{SHELF, R.id.tv_goods_manager_select_all, R.id.rb_goods_manager_notice, R.id.tv_item_notice_manager_del}) {
            // Clearing toasts makes each wait see this click's toast, not one left from the click
            // before.
            ShadowToast.reset();
            click(manager.findViewById(id));
            waitUntil(() -> id == R.id.rb_goods_manager_notice ? withText(root, NOTICE) != null : s(R.string.no_edit).equals(toast()));
        }
        // No edit screen was started and no confirmation dialog appeared.
        assertNull(nextStarted(manager));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void goodsPageFailsWhenTheServerCannotBeReached() throws Exception {
        loginAs("2");
        // Keeps the port so the server can come back where the app expects it; for example, a base
        // URL ending in ":8080/" leaves "8080".
        int port = Integer.parseInt(server.baseUrl().replaceAll(".*:(\\d+)/", "$1"));
        server.stop();
        try {
            // Started directly, not through openManager, which would wait for goods that can't
            // load.
            GoodsManagerActivity manager = start(GoodsManagerActivity.class);
            waitUntil(() -> withText(manager.getSupportFragmentManager().getFragments().get(0).getView(), s(R.string.hh_net_error)) != null);
        } finally {
            // The restart runs on its own thread and join waits for it, so the server is up again
            // when the test returns. A failed start is thrown as IllegalStateException inside that
            // thread.
            Thread restart = new Thread(() -> {
                try {
                    server.start(port);
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
            });
            restart.setDaemon(true);
            restart.start();
            restart.join();
        }
    }

    @Test
    public void goodsArePublishedOnceTheFormIsComplete() throws Exception {
        GoodsManagerActivity manager = openManager();
        click(manager.findViewById(R.id.tv_goods_manager_add_goods));
        Intent addIntent = nextStarted(manager);
        GoodsAddActivity add = start(GoodsAddActivity.class, addIntent);
        View form = decor(add);
        // Waits for the form's layout and for the goods number the screen fills in itself; that
        // number ends up as goods_no.
        waitUntil(() -> form.findViewById(SURE) != null && !text(form, R.id.tv_goods_add_goods_sn).isEmpty());
        // The freight comes prefilled from the server.
        assertEquals("10.00元", text(form, R.id.tv_goods_add_freight));
        GridView grid = form.findViewById(R.id.gv_goods_add);
        // With no rights granted yet, tapping the first cell shows the request for camera and
        // storage rights instead of the picker.
        grid.performItemClick(null, 0, 0);
        assertEquals(s(R.string.app_name) + s(R.string.authorize_hint_camera_write), text(decor(ShadowDialog.getLatestDialog()), android.R.id.message));
        // fields, hints and values line up by index. Each submit must report the first empty
        // field, so the loop taps submit, checks that field's hint, then fills the field. A 0
        // marks the pictures, which have no text field.
        int[] fields = {R.id.et_goods_add_goods_num, R.id.et_goods_add_goods_name, R.id.et_goods_add_goods_desc, 0,
                R.id.et_goods_add_price, R.id.et_goods_add_down_price, R.id.et_goods_add_other_buy_price};
        int[] hints = {R.string.input_goods_num, R.string.input_goods_name, R.string.input_goods_desc, R.string.please_upload_photo,
                R.string.input_price, R.string.input_down_order_price, R.string.input_other_buy_price};
        String[] values = {"K-01", "亚麻衬衫", "透气", "", "1234567.89", "80", "5"};
        for (int i = 0; i < fields.length; i++) {
            tap(form.findViewById(SURE), hints[i]);
            if (fields[i] == 0) {
                // at most 9 pictures: the add cell goes when the gallery is full
                pickPictures(add, R.id.gv_goods_add, 12);
                // Twelve pictures are offered but the grid keeps 9, and the ninth cell is a
                // picture with its delete icon rather than the add cell.
                assertEquals(9, grid.getAdapter().getCount());
                assertTrue(grid.getChildAt(8).findViewById(R.id.iv_avtivity_delete_photo).isShown());
                continue;
            }
            // i > 3 covers the three price fields.
            if (i > 3) {
                // prices take at most 7 digits and 2 decimals
                type(form, fields[i], "12.345");
                type(form, fields[i], "12345678");
                // Text beyond the limit is rejected whole by the field's filter, so after both
                // attempts the field is empty.
                assertEquals("", text(form, fields[i]));
            }
            type(form, fields[i], values[i]);
        }
        // With all text and pictures in, the form now wants spec rows with a name and a stock.
        tap(form.findViewById(SURE), R.string.input_type_and_num);
        // The form starts with one spec row, and the last row can't be deleted.
        tap(form.findViewById(R.id.tv_goods_add_del_type), R.string.min_type_hint);
        click(form.findViewById(R.id.tv_goods_add_add_type));
        ViewGroup specs = form.findViewById(R.id.ll_goods_add_type);
        // Row 0 is the starting spec row and row 1 the one just added.
        for (int i = 0; i < 2; i++) {
            type(specs.getChildAt(i), R.id.et_goods_add_type, i == 0 ? "白色" : "蓝色");
            type(specs.getChildAt(i), R.id.et_goods_add_num, i == 0 ? "10" : "5");
        }
        click(form.findViewById(SURE));
        waitUntil(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        JSONObject goods = server.lastRow("goods");
        // The screen's goods number and the typed style number are stored apart; prices come back
        // with two decimals, so "80" is stored as "80.00".
        assertEquals(text(form, R.id.tv_goods_add_goods_sn) + "|K-01|亚麻衬衫|透气|1234567.89|80.00|5.00",
                vals(goods, "goods_no", "style_no", "goods_name", "goods_detail", "goods_price", "buy_price", "purchase_fee"));
        assertEquals("白色,10|蓝色,5", specs(goods));
        JSONArray gallery = goods.getJSONArray("gallery_list");
        // All nine pictures reached the server, and the last one's file there is not empty.
        assertTrue(gallery.length() == 9 && server.file(gallery.getJSONObject(8).getString("big_img")).length > 0);
        // Hands the form's result to the manager, which reloads and shows the new goods.
        shadowOf(manager).receiveResult(addIntent, Activity.RESULT_OK, null);
        waitUntil(() -> withText(decor(manager), "亚麻衬衫") != null);
    }

    @Test
    public void editedGoodsDropTheRemovedPictureAndSpec() throws Exception {
        GoodsManagerActivity manager = openManager();
        click(inRow(decor(manager), SHIRT, R.id.tv_item_goods_manager_edit));
        Intent editIntent = nextStarted(manager);
        GoodsAddActivity edit = start(GoodsAddActivity.class, editIntent);
        View form = decor(edit);
        // Waits until the form is filled from goods 11, the shirt.
        waitUntil(() -> form.findViewById(SURE) != null && SHIRT.equals(text(form, R.id.et_goods_add_goods_name)));
        // Back on an edit form asks first, and the negative button keeps the form open.
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(s(R.string.sure_to_exit_edit), dialogMessage());
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(edit.isFinishing());
        ViewGroup specs = form.findViewById(R.id.ll_goods_add_type);
        GridView grid = form.findViewById(R.id.gv_goods_add);
        // Removes the first picture and the first spec row; the second row then sits at index 0
        // and gets stock 7.
        click(grid.getChildAt(0).findViewById(R.id.iv_avtivity_delete_photo));
        click(specs.getChildAt(0).findViewById(R.id.tv_goods_add_del_type));
        type(specs.getChildAt(0), R.id.et_goods_add_num, "7");
        click(form.findViewById(R.id.tv_goods_add_add_type));
        type(specs.getChildAt(1), R.id.et_goods_add_type, "红色S");
        type(specs.getChildAt(1), R.id.et_goods_add_num, "3");
        type(form, R.id.et_goods_add_price, "79.9");
        pickPictures(edit, R.id.gv_goods_add, 1);
        click(form.findViewById(SURE));
        waitUntil(edit::isFinishing);
        // Goods 11 after the edit: price 79.90, the kept spec still has id 102 and the new one
        // follows it, and the gallery holds picture 202 plus the new one.
        JSONObject goods = server.goods("11");
        assertEquals("79.90|黑色L,7|红色S,3", goods.getString("goods_price") + "|" + specs(goods));
        assertEquals("102", goods.getJSONArray("specification_list").getJSONObject(0).getString("specification_id"));
        JSONArray gallery = goods.getJSONArray("gallery_list");
        assertEquals("202|2", gallery.getJSONObject(0).getString("gallery_id") + "|" + gallery.length());
        shadowOf(manager).receiveResult(editIntent, Activity.RESULT_OK, null);
        waitUntil(() -> withText(decor(manager), "￥79.90") != null);
    }

    @Test
    public void noticeIsEditedDeletedAndPublishedAnewWithinItsTimeRules() throws Exception {
        GoodsManagerActivity manager = openManager();
        View root = decor(manager);
        // The notice tab moves the pager to page 1 and disables goods search.
        click(manager.findViewById(R.id.rb_goods_manager_notice));
        assertEquals(1, ((ViewPager) manager.findViewById(R.id.vp_goods_manager)).getCurrentItem());
        assertFalse(manager.findViewById(R.id.tv_goods_manager_search).isEnabled());
        // While a notice exists, the add-notice entry is hidden.
        waitUntil(() -> withText(root, NOTICE) != null && withText(root, s(R.string.add_notice)) == null);
        click(manager.findViewById(R.id.tv_item_notice_manager_edit));
        Intent editIntent = nextStarted(manager);
        NoticeAddActivity edit = start(NoticeAddActivity.class, editIntent);
        View editForm = decor(edit);
        waitUntil(() -> editForm.findViewById(R.id.tv_notice_add_sure) != null && NOTICE.equals(text(editForm, R.id.et_notice_add_content)));
        // old is the server's row for notice 401, and it is read again after the edit, so the
        // server must update that row in place.
        JSONObject old = server.row("notices", "notice_id", "401");
        // The start time shows the row's start_at seconds as yyyy-MM-dd HH:mm in local time.
        assertEquals(String.format("%tF %<tR", old.getLong("start_at") * 1000), text(editForm, R.id.tv_notice_add_start_time));
        // Swaps the first picture for a newly picked one.
        click(((GridView) editForm.findViewById(R.id.gv_notice_add)).getChildAt(0).findViewById(R.id.iv_avtivity_delete_photo));
        pickPictures(edit, R.id.gv_notice_add, 1);
        type(editForm, R.id.et_notice_add_content, "清仓延长一天");
        click(editForm.findViewById(R.id.tv_notice_add_sure));
        waitUntil(edit::isFinishing);
        JSONArray gallery = old.getJSONArray("gallery_list");
        // Picture 502 survived the edit, and the new picture was appended with its file uploaded.
        assertEquals("502|2", gallery.getJSONObject(0).getString("notice_gallery_id") + "|" + gallery.length());
        assertTrue(server.file(gallery.getJSONObject(1).getString("big_img")).length > 0);
        shadowOf(manager).receiveResult(editIntent, Activity.RESULT_OK, null);
        waitUntil(() -> withText(root, "清仓延长一天") != null);
        click(manager.findViewById(R.id.tv_item_notice_manager_del));
        assertEquals(s(R.string.sure_del_notice), dialogMessage());
        confirm();
        // With no notice left, the list shows no data and the add entry comes back.
        waitUntil(() -> withText(root, s(R.string.add_notice)) != null && withText(root, s(R.string.hh_no_data)) != null);
        assertNull(server.row("notices", "notice_id", "401"));
        click(withText(root, s(R.string.add_notice)));
        Intent addIntent = nextStarted(manager);
        NoticeAddActivity add = start(NoticeAddActivity.class, addIntent);
        View form = decor(add), sure = form.findViewById(R.id.tv_notice_add_sure);
        // The add form checks, in order, content, pictures, start time and end time.
        tap(sure, R.string.input_notice);
        type(form, R.id.et_notice_add_content, "新品上架");
        tap(sure, R.string.please_upload_notice_photo);
        pickPictures(add, R.id.gv_notice_add, 2);
        tap(sure, R.string.choose_start_time);
        // The end wheel won't open before a start time is set.
        tap(form.findViewById(R.id.tv_notice_add_end_time), R.string.first_choose_start_time);
        // A start in the past is refused, and the field stays empty.
        pickTime(add, R.id.tv_notice_add_start_time, minutesFromNow(-5));
        assertEquals(s(R.string.start_time_after_now_time) + "|", toast() + "|" + text(form, R.id.tv_notice_add_start_time));
        // start is an hour ahead; end begins as a copy of it and is moved below.
        Calendar start = minutesFromNow(60), end = (Calendar) start.clone();
        pickTime(add, R.id.tv_notice_add_start_time, start);
        tap(sure, R.string.choose_end_time);
        pickTime(add, R.id.tv_notice_add_end_time, minutesFromNow(-5));
        assertEquals(s(R.string.end_time_after_now_time), toast());
        // This end is start plus 3 days and 1 minute, one minute over the allowed span, so it is
        // refused and the field stays empty.
        end.add(Calendar.DAY_OF_YEAR, 3);
        end.add(Calendar.MINUTE, 1);
        pickTime(add, R.id.tv_notice_add_end_time, end);
        assertEquals(s(R.string.notice_time_max_3day) + "|", toast() + "|" + text(form, R.id.tv_notice_add_end_time));
        // Now plus 30 minutes is before a start that is an hour ahead.
        pickTime(add, R.id.tv_notice_add_end_time, minutesFromNow(30));
        assertEquals(s(R.string.end_time_after_start_time) + "|", toast() + "|" + text(form, R.id.tv_notice_add_end_time));
        // The end becomes start plus 2 days and 1 minute, which is accepted.
        end.add(Calendar.DAY_OF_YEAR, -1);
        pickTime(add, R.id.tv_notice_add_end_time, end);
        // a later start drops the end that no longer fits it
        pickTime(add, R.id.tv_notice_add_start_time, minutesFromNow(3 * 24 * 60));
        tap(sure, R.string.choose_end_time);
        // Restores the valid pair before submitting.
        pickTime(add, R.id.tv_notice_add_start_time, start);
        pickTime(add, R.id.tv_notice_add_end_time, end);
        click(sure);
        waitUntil(add::isFinishing);
        JSONObject notice = server.lastRow("notices");
        // The server keeps start and end as whole seconds, which match the pickers' minute-aligned
        // values exactly.
        assertEquals("新品上架|2|" + start.getTimeInMillis() / 1000 + "|" + end.getTimeInMillis() / 1000,
                notice.getString("notice_detail") + "|" + notice.getJSONArray("gallery_list").length() + "|" + vals(notice, "start_at", "end_at"));
        shadowOf(manager).receiveResult(addIntent, Activity.RESULT_OK, null);
        waitUntil(() -> withText(root, "新品上架") != null && withText(root, s(R.string.add_notice)) == null);
    }

    /**
     * Logs in as user 2, opens the main screen on tab position 3 where the business manager entry
     * is, and returns once the shirt shows.
     */
    private GoodsManagerActivity openManager() throws Exception {
        loginAs("2");
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("position", 3));
        click(main.findViewById(R.id.tv_user_center_business_manager));
        GoodsManagerActivity manager = start(GoodsManagerActivity.class, nextStarted(main));
        waitUntil(() -> withText(decor(manager), SHIRT) != null);
        return manager;
    }

    private String s(int id) {
        return app.getString(id);
    }

    /**
     * Root view of an Activity or a Dialog; any other object fails the cast.
     */
    private static View decor(Object page) {
        return page instanceof Activity ? ((Activity) page).getWindow().getDecorView() : ((android.app.Dialog) page).getWindow().getDecorView();
    }

    /** The view with that id in the row that shows the text. */
    private static View inRow(View root, String text, int id) {
        // Climbs from the text's view through its parents to the first one holding the id, so the
        // id must exist above the text within its row.
        View v = withText(root, text);
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(id);
    }

    /**
     * setText still runs the field's input filters and text watchers, as typing would.
     */
    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String shelves(String... ids) throws Exception {
        // Each value gets a bar in front, so the result appends directly to a toast; ids 12, 11
        // and 13 give something like "|0|1|0".
        String joined = "";
        for (String id : ids) {
            joined += "|" + server.goods(id).getString("is_shelves");
        }
        return joined;
    }

    private static String vals(JSONObject o, String... keys) {
        // optString turns a missing key into an empty string.
        return String.join("|", java.util.Arrays.stream(keys).map(o::optString).toArray(String[]::new));
    }

    private static String specs(JSONObject goods) throws Exception {
        // Each spec becomes "name,stock", and the specs are joined by bars, for example
        // "白色,10|蓝色,5".
        JSONArray list = goods.getJSONArray("specification_list");
        String[] joined = new String[list.length()];
        for (int i = 0; i < list.length(); i++) {
            joined[i] = vals(list.getJSONObject(i), "specification_name", "stock").replace('|', ',');
        }
        return String.join("|", joined);
    }

    /** Clicks and expects the toast. */
    private void tap(View view, int hint) {
        click(view);
        assertEquals(s(hint), toast());
    }

    private String dialogMessage() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    private void confirm() {
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Taps the grid's add cell, chooses the gallery and returns count pictures as the gallery app would. */
    private void pickPictures(Activity page, int gridId, int count) throws Exception {
        // Grants both rights first, so the add cell opens the source dialog rather than the rights
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        GridView grid = page.findViewById(gridId);
        // The add cell is the grid's last cell.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        // Item 1 of the source dialog opens the gallery, which must arrive as an
        // ACTION_GET_CONTENT request.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent pick = nextStarted(page);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        byte[] png = Files.readAllBytes(Paths.get(getClass().getResource("/standin/img/red.png").toURI()));
        Intent data = new Intent();
        for (int i = 0; i < count; i++) {
            // Each picture gets its own content URI, 100, 101 and so on, and the shadow resolver
            // serves the png bytes for it.
            Uri uri = Uri.parse("content://media/external/images/media/" + (100 + i));
            shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png));
            // The first URI creates the clip and the rest are added to it, so the screen receives
            // a single multi-pick.
            if (i == 0) {
                data.setClipData(ClipData.newRawUri("", uri));
            } else {
                data.getClipData().addItem(new ClipData.Item(uri));
            }
        }
        // Delivers the pick as the result of the very intent the page started, then lets the main
        // looper run the handling.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, data);
        idle();
    }

    private static Calendar minutesFromNow(int minutes) {
        // Seconds and milliseconds are zeroed because the wheels only set minutes; this lets
        // stored seconds equal getTimeInMillis() / 1000.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        time.add(Calendar.MINUTE, minutes);
        return time;
    }

    /** Opens the time picker of that field, turns its wheels to the time and confirms. */
    private void pickTime(Activity page, int field, Calendar time) {
        click(page.findViewById(field));
        ViewGroup content = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        // The popup's second child holds the date and time wheels; DatePicker months are
        // zero-based, like Calendar.MONTH.
        ViewGroup wheels = (ViewGroup) content.getChildAt(1);
        ((DatePicker) wheels.getChildAt(0)).updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) wheels.getChildAt(1)).setHour(time.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) wheels.getChildAt(1)).setMinute(time.get(Calendar.MINUTE));
        // Child 1 of the popup's first child is the confirm button.
        click(((ViewGroup) content.getChildAt(0)).getChildAt(1));
    }
}
