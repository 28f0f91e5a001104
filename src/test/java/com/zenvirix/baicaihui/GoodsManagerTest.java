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
    private static final String NOTICE = "白菜服饰夏季清仓，全场一手价，限时两天！";

    @Test
    public void searchShelveAndDeleteGoods() throws Exception {
        GoodsManagerActivity manager = openManager();
        View root = manager.getWindow().getDecorView();
        assertEquals(3, rows(root));
        click(manager.findViewById(R.id.tv_goods_manager_search));
        Intent searchIntent = nextStarted(manager);
        assertEquals("2", searchIntent.getStringExtra("type"));
        BaseKeyWordsSearchActivity search = start(BaseKeyWordsSearchActivity.class, searchIntent);
        type(search.getWindow().getDecorView(), R.id.et_key_word, "牛仔");
        click(search.findViewById(R.id.tv_search_cancel));
        assertTrue(SearchHistoryManager.getInstance(app).getSearchHistory("2").contains("牛仔"));
        shadowOf(manager).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitUntil(() -> rows(root) == 1 && withText(root, "修身牛仔长裤") != null);
        assertEquals("牛仔", text(root, R.id.tv_goods_manager_search));
        click(manager.findViewById(R.id.tv_goods_manager_del));
        waitUntil(() -> rows(root) == 3);
        click(inRow(root, "纯棉短袖T恤", R.id.img_item_goods_manager_select));
        click(inRow(root, "修身牛仔长裤", R.id.img_item_goods_manager_select));
        assertEquals(app.getString(R.string.unshelf), text(root, R.id.tv_goods_manager_shelf));
        click(manager.findViewById(R.id.tv_goods_manager_shelf));
        waitUntil(() -> "下架成功".equals(toast()) && withText(root, "已上架") == null);
        assertEquals("0|0", server.goods("11").getString("is_shelves") + "|" + server.goods("12").getString("is_shelves"));
        click(inRow(root, "针织开衫", R.id.tv_item_goods_manager_del));
        confirm();
        waitUntil(() -> rows(root) == 2 && withText(root, "针织开衫") == null);
        assertNull(server.goods("13"));
    }

    @Test
    public void selectionKeepsOneShelfState() throws Exception {
        GoodsManagerActivity manager = openManager();
        View root = manager.getWindow().getDecorView();
        View shelf = manager.findViewById(R.id.tv_goods_manager_shelf);
        click(shelf);
        assertEquals(app.getString(R.string.please_choose_goods), toast());
        // rows: 针织开衫 (off), 修身牛仔长裤 (on), 纯棉短袖T恤 (on); unticking one keeps the other's state
        click(inRow(root, "修身牛仔长裤", R.id.img_item_goods_manager_select));
        click(inRow(root, "纯棉短袖T恤", R.id.img_item_goods_manager_select));
        click(inRow(root, "纯棉短袖T恤", R.id.img_item_goods_manager_select));
        click(inRow(root, "针织开衫", R.id.img_item_goods_manager_select));
        assertEquals(app.getString(R.string.please_choose_same_type_shop), toast());
        click(shelf);
        waitUntil(() -> "下架成功".equals(toast()) && withText(root, "已下架") != null);
        assertEquals("0|1|0", server.goods("12").getString("is_shelves") + "|" + server.goods("11").getString("is_shelves")
                + "|" + server.goods("13").getString("is_shelves"));
        // "select all" picks the rows off the shelf
        click(manager.findViewById(R.id.tv_goods_manager_select_all));
        assertEquals(app.getString(R.string.cancel_select_all), text(root, R.id.tv_goods_manager_select_all));
        assertEquals(app.getString(R.string.shelf), text(root, R.id.tv_goods_manager_shelf));
        click(shelf);
        waitUntil(() -> "上架成功".equals(toast()));
        assertEquals("1|1", server.goods("12").getString("is_shelves") + "|" + server.goods("13").getString("is_shelves"));
    }

    @Test
    public void notOperableGoodsAndNoticeRefuseEveryEdit() throws Exception {
        server.user("2").put("is_operation", "0");
        GoodsManagerActivity manager = openManager();
        View root = manager.getWindow().getDecorView();
        int[] rowIds = {R.id.img_item_goods_manager_select, R.id.tv_item_goods_manager_edit, R.id.tv_item_goods_manager_del};
        int[] ids = {R.id.tv_goods_manager_shelf, R.id.tv_goods_manager_add_goods, R.id.tv_goods_manager_select_all,
                R.id.rb_goods_manager_notice, R.id.tv_item_notice_manager_edit, R.id.tv_item_notice_manager_del};
        for (int id : rowIds) {
            ShadowToast.reset();
            click(inRow(root, "针织开衫", id));
            assertEquals(app.getString(R.string.no_edit), toast());
        }
        for (int id : ids) {
            if (id == R.id.rb_goods_manager_notice) {
                click(manager.findViewById(id));
                waitUntil(() -> withText(root, NOTICE) != null);
                continue;
            }
            ShadowToast.reset();
            click(manager.findViewById(id));
            assertEquals(app.getString(R.string.no_edit), toast());
        }
        assertNull(nextStarted(manager));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void publishedGoodsAreStoredWithPicturesAndListed() throws Exception {
        GoodsManagerActivity manager = openManager();
        click(manager.findViewById(R.id.tv_goods_manager_add_goods));
        Intent addIntent = nextStarted(manager);
        GoodsAddActivity add = start(GoodsAddActivity.class, addIntent);
        View form = add.getWindow().getDecorView();
        waitUntil(() -> form.findViewById(R.id.tv_goods_add_goods_sn) != null && !text(form, R.id.tv_goods_add_goods_sn).isEmpty());
        assertEquals("10.00元", text(form, R.id.tv_goods_add_freight));
        int[] ids = {R.id.et_goods_add_goods_num, R.id.et_goods_add_goods_name, R.id.et_goods_add_goods_desc,
                R.id.et_goods_add_price, R.id.et_goods_add_down_price, R.id.et_goods_add_other_buy_price};
        String[] values = {"K-01", "亚麻衬衫", "透气", "99.5", "80", "5"};
        for (int i = 0; i < ids.length; i++) {
            type(form, ids[i], values[i]);
        }
        click(form.findViewById(R.id.tv_goods_add_add_type));
        ViewGroup specs = form.findViewById(R.id.ll_goods_add_type);
        for (int i = 0; i < 2; i++) {
            type(specs.getChildAt(i), R.id.et_goods_add_type, i == 0 ? "白色" : "蓝色");
            type(specs.getChildAt(i), R.id.et_goods_add_num, i == 0 ? "10" : "5");
        }
        pickPictures(add, R.id.gv_goods_add, 2);
        click(form.findViewById(R.id.tv_goods_add_sure));
        waitUntil(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        JSONObject goods = server.lastRow("goods");
        assertEquals(text(form, R.id.tv_goods_add_goods_sn) + "|K-01|亚麻衬衫|透气|99.50|80.00|5.00",
                vals(goods, "goods_no", "style_no", "goods_name", "goods_detail", "goods_price", "buy_price", "purchase_fee"));
        assertEquals("白色,10|蓝色,5", specs(goods));
        JSONArray gallery = goods.getJSONArray("gallery_list");
        assertEquals(2, gallery.length());
        assertTrue(server.file(gallery.getJSONObject(1).getString("big_img")).length > 0);
        shadowOf(manager).receiveResult(addIntent, Activity.RESULT_OK, null);
        waitUntil(() -> withText(manager.getWindow().getDecorView(), "亚麻衬衫") != null);
    }

    @Test
    public void editedGoodsDropTheRemovedPictureAndSpec() throws Exception {
        GoodsManagerActivity manager = openManager();
        click(inRow(manager.getWindow().getDecorView(), "纯棉短袖T恤", R.id.tv_item_goods_manager_edit));
        Intent editIntent = nextStarted(manager);
        GoodsAddActivity edit = start(GoodsAddActivity.class, editIntent);
        View form = edit.getWindow().getDecorView();
        waitUntil(() -> form.findViewById(R.id.et_goods_add_goods_name) != null && "纯棉短袖T恤".equals(text(form, R.id.et_goods_add_goods_name)));
        ViewGroup specs = form.findViewById(R.id.ll_goods_add_type);
        assertEquals("黑色L", text(specs.getChildAt(1), R.id.et_goods_add_type));
        GridView grid = form.findViewById(R.id.gv_goods_add);
        assertEquals(3, grid.getAdapter().getCount());
        click(grid.getChildAt(0).findViewById(R.id.iv_avtivity_delete_photo));
        click(specs.getChildAt(0).findViewById(R.id.tv_goods_add_del_type));
        type(specs.getChildAt(0), R.id.et_goods_add_num, "7");
        click(form.findViewById(R.id.tv_goods_add_add_type));
        type(specs.getChildAt(1), R.id.et_goods_add_type, "红色S");
        type(specs.getChildAt(1), R.id.et_goods_add_num, "3");
        type(form, R.id.et_goods_add_price, "79.9");
        pickPictures(edit, R.id.gv_goods_add, 1);
        click(form.findViewById(R.id.tv_goods_add_sure));
        waitUntil(edit::isFinishing);
        JSONObject goods = server.goods("11");
        assertEquals("79.90", goods.getString("goods_price"));
        assertEquals("黑色L,7|红色S,3", specs(goods));
        assertEquals("102", goods.getJSONArray("specification_list").getJSONObject(0).getString("specification_id"));
        assertEquals(2, goods.getJSONArray("gallery_list").length());
        assertEquals("202", goods.getJSONArray("gallery_list").getJSONObject(0).getString("gallery_id"));
        shadowOf(manager).receiveResult(editIntent, Activity.RESULT_OK, null);
        waitUntil(() -> withText(manager.getWindow().getDecorView(), "￥79.90") != null);
    }

    @Test
    public void goodsFormRefusesIncompleteInput() throws Exception {
        loginAs("2");
        GoodsAddActivity add = start(GoodsAddActivity.class);
        View form = add.getWindow().getDecorView();
        waitUntil(() -> form.findViewById(R.id.gv_goods_add) != null);
        GridView grid = form.findViewById(R.id.gv_goods_add);
        grid.performItemClick(null, 0, 0);
        assertEquals(app.getString(R.string.app_name) + app.getString(R.string.authorize_hint_camera_write),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        int[] fields = {R.id.et_goods_add_goods_num, R.id.et_goods_add_goods_name, R.id.et_goods_add_goods_desc, 0,
                R.id.et_goods_add_price, R.id.et_goods_add_down_price, R.id.et_goods_add_other_buy_price};
        int[] hints = {R.string.input_goods_num, R.string.input_goods_name, R.string.input_goods_desc, R.string.please_upload_photo,
                R.string.input_price, R.string.input_down_order_price, R.string.input_other_buy_price};
        for (int i = 0; i < fields.length; i++) {
            click(form.findViewById(R.id.tv_goods_add_sure));
            assertEquals(app.getString(hints[i]), toast());
            if (fields[i] == 0) {
                // at most 9 pictures: the add cell goes when the gallery is full
                pickPictures(add, R.id.gv_goods_add, 12);
                assertEquals(9, grid.getAdapter().getCount());
                assertTrue(grid.getChildAt(8).findViewById(R.id.iv_avtivity_delete_photo).isShown());
                continue;
            }
            if (i > 3) {
                // prices take at most 7 digits and 2 decimals
                type(form, fields[i], "12.345");
                type(form, fields[i], "12345678");
                assertEquals("", text(form, fields[i]));
            }
            type(form, fields[i], "1234567.89");
        }
        click(form.findViewById(R.id.tv_goods_add_sure));
        assertEquals(app.getString(R.string.input_type_and_num), toast());
        click(form.findViewById(R.id.tv_goods_add_del_type));
        assertEquals(app.getString(R.string.min_type_hint), toast());
        add.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(app.getString(R.string.sure_to_exit_edit), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        confirm();
        assertTrue(add.isFinishing());
        assertEquals(4, server.table("goods").length());
    }

    @Test
    public void noticeIsEditedAndDeletedFromItsPage() throws Exception {
        GoodsManagerActivity manager = openManager();
        View root = manager.getWindow().getDecorView();
        click(manager.findViewById(R.id.rb_goods_manager_notice));
        assertEquals(1, ((ViewPager) manager.findViewById(R.id.vp_goods_manager)).getCurrentItem());
        assertFalse(manager.findViewById(R.id.tv_goods_manager_search).isEnabled());
        waitUntil(() -> withText(root, NOTICE) != null);
        assertNull(withText(root, app.getString(R.string.add_notice)));
        click(manager.findViewById(R.id.tv_item_notice_manager_edit));
        Intent editIntent = nextStarted(manager);
        NoticeAddActivity edit = start(NoticeAddActivity.class, editIntent);
        View form = edit.getWindow().getDecorView();
        waitUntil(() -> form.findViewById(R.id.et_notice_add_content) != null && NOTICE.equals(text(form, R.id.et_notice_add_content)));
        JSONObject notice = server.row("notices", "notice_id", "401");
        String start = text(form, R.id.tv_notice_add_start_time);
        click(((GridView) form.findViewById(R.id.gv_notice_add)).getChildAt(0).findViewById(R.id.iv_avtivity_delete_photo));
        pickPictures(edit, R.id.gv_notice_add, 1);
        type(form, R.id.et_notice_add_content, "清仓延长一天");
        click(form.findViewById(R.id.tv_notice_add_sure));
        waitUntil(edit::isFinishing);
        assertEquals(start, String.format("%tF %<tR", notice.getLong("start_at") * 1000));
        JSONArray gallery = notice.getJSONArray("gallery_list");
        assertEquals("502|2", gallery.getJSONObject(0).getString("notice_gallery_id") + "|" + gallery.length());
        assertTrue(server.file(gallery.getJSONObject(1).getString("big_img")).length > 0);
        shadowOf(manager).receiveResult(editIntent, Activity.RESULT_OK, null);
        waitUntil(() -> withText(root, "清仓延长一天") != null);
        click(manager.findViewById(R.id.tv_item_notice_manager_del));
        assertEquals(app.getString(R.string.sure_del_notice), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        confirm();
        waitUntil(() -> withText(root, app.getString(R.string.add_notice)) != null);
        assertNull(server.row("notices", "notice_id", "401"));
        assertTrue(withText(root, app.getString(R.string.hh_no_data)).isShown());
    }

    @Test
    public void publishedNoticeIsStoredAndShown() throws Exception {
        server.table("notices").remove(0);
        GoodsManagerActivity manager = openManager();
        View root = manager.getWindow().getDecorView();
        click(manager.findViewById(R.id.rb_goods_manager_notice));
        waitUntil(() -> withText(root, app.getString(R.string.add_notice)) != null);
        click(withText(root, app.getString(R.string.add_notice)));
        Intent addIntent = nextStarted(manager);
        NoticeAddActivity add = start(NoticeAddActivity.class, addIntent);
        type(add.getWindow().getDecorView(), R.id.et_notice_add_content, "新品上架");
        pickPictures(add, R.id.gv_notice_add, 2);
        Calendar start = minutesFromNow(60);
        pickTime(add, R.id.tv_notice_add_start_time, start);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_YEAR, 2);
        pickTime(add, R.id.tv_notice_add_end_time, end);
        click(add.findViewById(R.id.tv_notice_add_sure));
        waitUntil(add::isFinishing);
        JSONObject notice = server.lastRow("notices");
        assertEquals("新品上架|2|" + start.getTimeInMillis() / 1000 + "|" + end.getTimeInMillis() / 1000,
                notice.getString("notice_detail") + "|" + notice.getJSONArray("gallery_list").length() + "|" + vals(notice, "start_at", "end_at"));
        shadowOf(manager).receiveResult(addIntent, Activity.RESULT_OK, null);
        waitUntil(() -> withText(root, "新品上架") != null);
        assertNull(withText(root, app.getString(R.string.add_notice)));
    }

    @Test
    public void noticeFormChecksItsTimes() throws Exception {
        loginAs("3");
        server.table("notices").remove(1);
        NoticeAddActivity add = start(NoticeAddActivity.class);
        View form = add.getWindow().getDecorView();
        View sure = form.findViewById(R.id.tv_notice_add_sure);
        click(sure);
        assertEquals(app.getString(R.string.input_notice), toast());
        type(form, R.id.et_notice_add_content, "上新");
        click(sure);
        assertEquals(app.getString(R.string.please_upload_notice_photo), toast());
        pickPictures(add, R.id.gv_notice_add, 1);
        click(sure);
        assertEquals(app.getString(R.string.choose_start_time), toast());
        click(form.findViewById(R.id.tv_notice_add_end_time));
        assertEquals(app.getString(R.string.first_choose_start_time), toast());
        pickTime(add, R.id.tv_notice_add_start_time, minutesFromNow(-5));
        assertEquals(app.getString(R.string.start_time_after_now_time), toast());
        assertEquals("", text(form, R.id.tv_notice_add_start_time));
        Calendar start = minutesFromNow(24 * 60);
        pickTime(add, R.id.tv_notice_add_start_time, start);
        click(sure);
        assertEquals(app.getString(R.string.choose_end_time), toast());
        pickTime(add, R.id.tv_notice_add_end_time, minutesFromNow(-5));
        assertEquals(app.getString(R.string.end_time_after_now_time), toast());
        start.add(Calendar.DAY_OF_YEAR, 3);
        start.add(Calendar.MINUTE, 1);
        pickTime(add, R.id.tv_notice_add_end_time, start);
        assertEquals(app.getString(R.string.notice_time_max_3day), toast());
        assertEquals("", text(form, R.id.tv_notice_add_end_time));
        // an end before the start passes the form; the server refuses it
        pickTime(add, R.id.tv_notice_add_end_time, minutesFromNow(60));
        click(sure);
        waitUntil(() -> "结束时间须晚于开始时间".equals(toast()));
        assertFalse(add.isFinishing());
        assertEquals(0, server.rows("notices", "user_id", "3").size());
    }

    private GoodsManagerActivity openManager() throws Exception {
        loginAs("2");
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("position", 3));
        click(main.findViewById(R.id.tv_user_center_business_manager));
        GoodsManagerActivity manager = start(GoodsManagerActivity.class, nextStarted(main));
        waitUntil(() -> rows(manager.getWindow().getDecorView()) > 0);
        return manager;
    }

    /** Number of goods rows shown. */
    private static int rows(View v) {
        int count = v.getId() == R.id.tv_item_goods_manager_edit && v.isShown() ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            count += rows(((ViewGroup) v).getChildAt(i));
        }
        return count;
    }

    /** The view with that id in the row that shows the text. */
    private static View inRow(View root, String text, int id) {
        View v = withText(root, text);
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(id);
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String vals(JSONObject o, String... keys) {
        StringBuilder joined = new StringBuilder();
        for (String key : keys) {
            joined.append(joined.length() == 0 ? "" : "|").append(o.optString(key));
        }
        return joined.toString();
    }

    private static String specs(JSONObject goods) throws Exception {
        JSONArray list = goods.getJSONArray("specification_list");
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            joined.append(i == 0 ? "" : "|").append(vals(list.getJSONObject(i), "specification_name", "stock").replace('|', ','));
        }
        return joined.toString();
    }

    private void confirm() {
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Taps the grid's add cell, chooses the gallery and returns count pictures as the gallery app would. */
    private void pickPictures(Activity page, int gridId, int count) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        GridView grid = page.findViewById(gridId);
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent pick = nextStarted(page);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        byte[] png = Files.readAllBytes(Paths.get(getClass().getResource("/standin/img/red.png").toURI()));
        Intent data = new Intent();
        for (int i = 0; i < count; i++) {
            Uri uri = Uri.parse("content://media/external/images/media/" + (100 + i));
            shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png));
            if (i == 0) {
                data.setClipData(ClipData.newRawUri("", uri));
            } else {
                data.getClipData().addItem(new ClipData.Item(uri));
            }
        }
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, data);
        idle();
    }

    private static Calendar minutesFromNow(int minutes) {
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
        ViewGroup wheels = (ViewGroup) content.getChildAt(1);
        ((DatePicker) wheels.getChildAt(0)).updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) wheels.getChildAt(1)).setHour(time.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) wheels.getChildAt(1)).setMinute(time.get(Calendar.MINUTE));
        click(((ViewGroup) content.getChildAt(0)).getChildAt(1));
    }
}
