package com.zenvirix.baicaihui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvirix.baicaihui.base.BaseKeyWordsSearchActivity;
import com.zenvirix.baicaihui.db.SearchHistoryManager;
import com.zenvirix.baicaihui.ui.goods.GoodsManagerActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J38-J41: the merchant's goods and notice management. */
@Config(qualifiers = "h1600dp")
public class GoodsManagerTest extends AppTestCase {

    @Test
    public void searchShelveAndDeleteGoodsFromTheUserCentre() throws Exception {
        GoodsManagerActivity manager = openManager("2");
        View root = manager.getWindow().getDecorView();
        assertEquals(3, rows(root));
        // search: the keyword screen (type "2") returns the word, the list is filtered by the server
        click(manager.findViewById(R.id.tv_goods_manager_search));
        Intent searchIntent = nextStarted(manager);
        assertEquals("2", searchIntent.getStringExtra("type"));
        BaseKeyWordsSearchActivity search = start(BaseKeyWordsSearchActivity.class, searchIntent);
        ((TextView) search.findViewById(R.id.et_key_word)).setText("牛仔");
        click(search.findViewById(R.id.tv_search_cancel));
        assertTrue(search.isFinishing());
        assertTrue(SearchHistoryManager.getInstance(app).getSearchHistory("2").contains("牛仔"));
        shadowOf(manager).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitUntil(() -> rows(root) == 1);
        assertTrue(withText(root, "修身牛仔长裤").isShown());
        assertEquals("牛仔", ((TextView) manager.findViewById(R.id.tv_goods_manager_search)).getText().toString());
        click(manager.findViewById(R.id.tv_goods_manager_del));
        waitUntil(() -> rows(root) == 3);
        // two rows on the shelf are taken off together
        clickInRow(root, "纯棉短袖T恤", R.id.img_item_goods_manager_select);
        clickInRow(root, "修身牛仔长裤", R.id.img_item_goods_manager_select);
        TextView shelf = manager.findViewById(R.id.tv_goods_manager_shelf);
        assertEquals(app.getString(R.string.unshelf), shelf.getText().toString());
        click(shelf);
        waitUntil(() -> "下架成功".equals(toast()));
        assertEquals("0", server.goods("11").getString("is_shelves"));
        assertEquals("0", server.goods("12").getString("is_shelves"));
        // delete after confirming
        clickInRow(root, "针织开衫", R.id.tv_item_goods_manager_del);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        waitUntil(() -> rows(root) == 2);
        assertNull(server.goods("13"));
        assertNull(withText(root, "针织开衫"));
    }

    @Test
    public void selectionKeepsOneShelfState() throws Exception {
        GoodsManagerActivity manager = openManager("2");
        View root = manager.getWindow().getDecorView();
        TextView shelf = manager.findViewById(R.id.tv_goods_manager_shelf);
        click(shelf);
        assertEquals(app.getString(R.string.please_choose_goods), toast());
        // rows: 针织开衫 (off), 修身牛仔长裤 (on), 纯棉短袖T恤 (on)
        clickInRow(root, "修身牛仔长裤", R.id.img_item_goods_manager_select);
        clickInRow(root, "纯棉短袖T恤", R.id.img_item_goods_manager_select);
        clickInRow(root, "纯棉短袖T恤", R.id.img_item_goods_manager_select);
        clickInRow(root, "针织开衫", R.id.img_item_goods_manager_select);
        assertEquals(app.getString(R.string.please_choose_same_type_shop), toast());
        click(shelf);
        waitUntil(() -> "下架成功".equals(toast()));
        assertEquals("0", server.goods("12").getString("is_shelves"));
        assertEquals("1", server.goods("11").getString("is_shelves"));
        assertEquals("0", server.goods("13").getString("is_shelves"));
        // select all takes the rows off the shelf, a second tap clears them
        waitUntil(() -> withText(root, "已上架") != null && withText(root, "已下架") != null);
        click(manager.findViewById(R.id.tv_goods_manager_select_all));
        assertEquals(app.getString(R.string.cancel_select_all), ((TextView) manager.findViewById(R.id.tv_goods_manager_select_all)).getText().toString());
        assertEquals(app.getString(R.string.shelf), shelf.getText().toString());
        click(shelf);
        waitUntil(() -> "上架成功".equals(toast()));
        assertEquals("1", server.goods("12").getString("is_shelves"));
        assertEquals("1", server.goods("13").getString("is_shelves"));
    }

    @Test
    public void notOperableGoodsRefuseEveryEdit() throws Exception {
        server.user("2").put("is_operation", "0");
        GoodsManagerActivity manager = openManager("2");
        View root = manager.getWindow().getDecorView();
        for (int id : new int[]{R.id.img_item_goods_manager_select, R.id.tv_item_goods_manager_edit, R.id.tv_item_goods_manager_del}) {
            ShadowToast.reset();
            clickInRow(root, "针织开衫", id);
            assertEquals(app.getString(R.string.no_edit), toast());
        }
        for (int id : new int[]{R.id.tv_goods_manager_shelf, R.id.tv_goods_manager_add_goods, R.id.tv_goods_manager_select_all}) {
            ShadowToast.reset();
            click(manager.findViewById(id));
            assertEquals(app.getString(R.string.no_edit), toast());
        }
        assertNull(nextStarted(manager));
        assertNull(ShadowDialog.getLatestDialog());
    }

    private GoodsManagerActivity openManager(String userId) throws Exception {
        loginAs(userId);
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

    /** Clicks the view with that id in the row that shows the text. */
    private void clickInRow(View root, String text, int id) {
        View v = withText(root, text);
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        click(v.findViewById(id));
    }
}
