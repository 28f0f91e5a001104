/*
 * Drives the keyword search screen and the goods results screen. The search screen is opened with
 * the caller's request extras; its "type" keys the history in SearchHistoryManager, so keywords
 * saved under "1" never appear under "2". A confirmed keyword loses all its spaces, " 牛 仔 "
 * becoming "牛仔", is saved, and goes back via setResult as key_words; the caller then starts
 * ShopsSearchGoodsActivity with it. The results tests check merchant rows, goods, countdowns,
 * specification chips and add-to-cart against the test server.
 */
package com.zenvirix.baicaihui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.albetia.hhbaseutils.topbar.FragmentImmersiveTopView;
import com.albetia.hhbaseutils.frag.HHBaseFragment;
import com.google.android.flexbox.FlexboxLayout;
import com.zenvirix.baicaihui.base.BaseKeyWordsSearchActivity;
import com.zenvirix.baicaihui.db.SearchHistoryManager;
import com.zenvirix.baicaihui.ui.shops.ShopsMerchantActivity;
import com.zenvirix.baicaihui.ui.shops.ShopsSearchGoodsActivity;
import com.zenvirix.baicaihui.ui.user.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 search with history, J9 search results, J11 on the results. */
@Config(qualifiers = "h2000dp")
public class SearchTest extends AppTestCase {

    /**
     * The history persists and is reached through getInstance, so both types used here are cleared
     * before each test.
     */
    @Before
    public void clearHistory() {
        SearchHistoryManager.getInstance(app).clearSearchHistory("1");
        SearchHistoryManager.getInstance(app).clearSearchHistory("2");
    }

    @Test
    public void homeSearchSavesKeywordShowsItAsChipAndOpensResults() throws Exception {
        MainActivity main = start(MainActivity.class);
        // The home fragment is found by its tab tag; its top bar's "more" view opens search with
        // type "1".
        HHBaseFragment home = (HHBaseFragment) main.getSupportFragmentManager().findFragmentByTag("hh_tab_0");
        click(((FragmentImmersiveTopView) home.getTopView()).getMoreView());
        Intent request = nextStarted(main);
        assertEquals("1", request.getStringExtra("type"));
        BaseKeyWordsSearchActivity search = openSearch(request);
        TextView sure = search.findViewById(R.id.tv_search_cancel);
        ((EditText) search.findViewById(R.id.et_key_word)).setText(" 牛 仔 ");
        // With text typed, the right-hand button reads "sure"; with nothing usable typed it reads
        // "cancel", as in the empty-keyword test.
        assertEquals(app.getString(R.string.sure), sure.getText().toString());
        click(sure);
        assertTrue(search.isFinishing());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // Every space is removed, not only the outer ones.
        assertEquals("牛仔", result.getStringExtra("key_words"));
        assertEquals(Collections.singletonList("牛仔"), SearchHistoryManager.getInstance(app).getSearchHistory("1"));

        // Hands the result back to the main screen, which then starts the results screen.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        idle();
        Intent results = nextStarted(main);
        assertEquals(ShopsSearchGoodsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("牛仔", results.getStringExtra("key_words"));

        // next time the keyword is a chip; a tap on it searches it again
        search = openSearch(request);
        // The saved keyword is now shown as a single chip.
        FlexboxLayout chips = search.findViewById(R.id.flex_key);
        assertEquals(1, chips.getChildCount());
        click(chips.getChildAt(0));
        assertTrue(search.isFinishing());
        assertEquals("牛仔", shadowOf(search).getResultIntent().getStringExtra("key_words"));
    }

    @Test
    public void dynamicsTabSearchIconOpensSearchAndItsResults() {
        MainActivity main = start(MainActivity.class);
        // The tab group is reached as the parent of the tab labelled 购物车; child 1 is the second
        // tab.
        RadioGroup tabs = (RadioGroup) withText(main.getWindow().getDecorView(), "购物车").getParent();
        click(tabs.getChildAt(1));
        HHBaseFragment dynamics = (HHBaseFragment) main.getSupportFragmentManager().findFragmentByTag("hh_tab_1");
        click(((FragmentImmersiveTopView) dynamics.getTopView()).getMoreView());
        Intent request = nextStarted(main);
        assertEquals(BaseKeyWordsSearchActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("1", request.getStringExtra("type"));
        // The result is delivered directly; the search screen itself is not run.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("key_words", "卫衣"));
        idle();
        Intent results = nextStarted(main);
        assertEquals(ShopsSearchGoodsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("卫衣", results.getStringExtra("key_words"));
    }

    @Test
    public void chipDeleteAndCleanNeedConfirmAndKeepOtherTypes() throws Exception {
        // Two keywords are seeded under type "1" and one under "2". Only the first two become
        // chips, the first saved first.
        SearchHistoryManager history = SearchHistoryManager.getInstance(app);
        history.saveSearchKeyword("牛仔", "1");
        history.saveSearchKeyword("T恤", "1");
        history.saveSearchKeyword("衬衫", "2");
        BaseKeyWordsSearchActivity search = openSearch(new Intent().putExtra("type", "1"));
        FlexboxLayout chips = search.findViewById(R.id.flex_key);
        assertEquals(2, chips.getChildCount());

        // A long press asks for confirmation. Negative keeps both keywords; positive then removes
        // chip 0 ("牛仔"), leaving "T恤" while the screen stays open.
        chips.getChildAt(0).performLongClick();
        assertEquals(app.getString(R.string.bkws_sure_del_hint), dialogMessage());
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, history.getSearchHistory("1").size());
        chips.getChildAt(0).performLongClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> chips.getChildCount() == 1);
        assertEquals("T恤", ((TextView) chips.getChildAt(0)).getText().toString());
        assertFalse(search.isFinishing());
        assertEquals(Collections.singletonList("T恤"), history.getSearchHistory("1"));

        // Clearing also asks first. It hides the chips and the clean button and empties type "1"
        // only, so "衬衫" under "2" survives.
        click(search.findViewById(R.id.tv_base_key_clean));
        assertEquals(app.getString(R.string.bkws_clean_history_hint), dialogMessage());
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> chips.getVisibility() == View.GONE);
        assertFalse(search.findViewById(R.id.tv_base_key_clean).isShown());
        assertTrue(history.getSearchHistory("1").isEmpty());
        assertEquals(Collections.singletonList("衬衫"), history.getSearchHistory("2"));
    }

    @Test
    public void emptyKeywordIsRefusedAndCancelReturnsNothing() throws Exception {
        BaseKeyWordsSearchActivity search = openSearch(new Intent().putExtra("type", "1"));
        EditText input = search.findViewById(R.id.et_key_word);
        input.setText("   ");
        // Whitespace submitted with Enter is refused with a hint toast, and the screen stays open.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
        assertEquals(app.getString(R.string.bkws_hint_key), toast());
        assertFalse(search.isFinishing());
        TextView cancel = search.findViewById(R.id.tv_search_cancel);
        assertEquals(app.getString(R.string.cancel), cancel.getText().toString());
        // Cancel finishes with RESULT_CANCELED and saves nothing.
        click(cancel);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
        assertTrue(SearchHistoryManager.getInstance(app).getSearchHistory("1").isEmpty());
    }

    @Test
    public void resultsListMerchantsWithGoodsAndMerchantNameOpensShop() throws Exception {
        ShopsSearchGoodsActivity page = results("BC001");
        assertEquals("BC001", ((TextView) page.findViewById(R.id.hh_tv_top_title)).getText().toString());
        View decor = page.getWindow().getDecorView();
        TextView shop = withText(decor, "白菜服饰");
        assertNotNull(withText(decor, "青禾童装"));
        // The goods list is looked up inside the merchant row that holds the shop name.
        ViewGroup goods = ((View) shop.getParent()).findViewById(R.id.ll_search_goods_list);
        assertEquals(2, goods.getChildCount());
        View jeans = goods.getChildAt(1);
        assertEquals("修身牛仔长裤", text(jeans, R.id.tv_merchant_goods_list_goods_name));
        assertEquals("69.00", text(jeans, R.id.tv_merchant_goods_list_buy_price));
        TextView market = jeans.findViewById(R.id.tv_merchant_goods_list_goods_price);
        assertTrue(market.getText().toString().contains("159.00"));
        // The market price is drawn struck through.
        assertTrue((market.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertTrue(jeans.findViewById(R.id.rv_merchant_goods_list_gallery).isShown());
        assertTrue(jeans.findViewById(R.id.ll_merchant_goods_list_time).isShown());
        assertTrue(text(jeans, R.id.tv_merchant_goods_list_time).matches(".*\\d.*"));
        // ten minutes on, rows bound again (a scroll, a refresh) count on to the same end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        ((ListView) page.findViewById(R.id.lv_refresh_list)).invalidateViews();
        idle();
        // Ten minutes in, the rebound row must read between 1天23:49:00 and 1天23:50:00, so the
        // countdown keeps counting to a fixed end instead of restarting.
        String left = text(goods.getChildAt(1), R.id.tv_merchant_goods_list_time).replace(" ", "");
        assertTrue(left, left.matches("1天23:(49:\\d\\d|50:00)"));
        ViewGroup specs = jeans.findViewById(R.id.ll_merchant_goods_list_specification);
        // Specification chips appear in order.
        assertEquals(Arrays.asList("蓝色28", "蓝色30"), Arrays.asList(text(specs.getChildAt(0)), text(specs.getChildAt(1))));
        // 青禾童装's sale has not begun: no countdown
        View hoodie = withText(decor, "儿童连帽卫衣");
        // The hoodie's row is two levels up from its name view.
        assertFalse(((View) hoodie.getParent().getParent()).findViewById(R.id.ll_merchant_goods_list_time).isShown());

        // Tapping the merchant name opens the shop with its id and name.
        click(shop);
        Intent next = nextStarted(page);
        assertEquals(ShopsMerchantActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("merchant_id"));
        assertEquals("白菜服饰", next.getStringExtra("merchant_name"));
    }

    @Test
    public void longKeywordTitleIsCutAndNoMatchShowsNoData() throws Exception {
        ShopsSearchGoodsActivity page = start(ShopsSearchGoodsActivity.class,
                new Intent(app, ShopsSearchGoodsActivity.class).putExtra("key_words", "一二三四五六七八九十甲乙丙丁戊己"));
        // The 16-character keyword is cut to its first 14 characters followed by "...".
        assertEquals("一二三四五六七八九十甲乙丙丁...", ((TextView) page.findViewById(R.id.hh_tv_top_title)).getText().toString());
        waitUntil(() -> withText(page.getWindow().getDecorView(), app.getString(R.string.hh_no_data)) != null);
        // No merchant row is created when nothing matches.
        assertNull(page.findViewById(R.id.tv_search_goods_list_merchant_name));
    }

    @Test
    public void addToCartFromResultsNeedsLoginStockAndAChip() throws Exception {
        ShopsSearchGoodsActivity page = results("纯棉");
        View decor = page.getWindow().getDecorView();
        View buy = page.findViewById(R.id.tv_merchant_goods_list_buy);
        // While logged out, buying opens the login screen.
        click(buy);
        assertEquals(LoginActivity.class.getName(), nextStarted(page).getComponent().getClassName());

        loginAs("1");
        click(buy);
        assertEquals(app.getString(R.string.please_choose_specification), toast());
        // A chip without stock gives a toast and stays unselected, so buying still asks for a
        // specification and cart row 301 stays at 2.
        click(withText(decor, "黑色L"));
        assertEquals(app.getString(R.string.stock_not_enough), toast());
        click(buy);
        assertEquals(app.getString(R.string.please_choose_specification), toast());
        assertEquals("2", server.row("cart", "shop_cart_id", "301").getString("buy_num"));

        TextView white = withText(decor, "白色M");
        click(white);
        // A selected chip's text turns white. Buying then adds one to the existing cart row,
        // taking it from 2 to 3.
        assertEquals(ContextCompat.getColor(app, R.color.white), white.getCurrentTextColor());
        click(buy);
        waitUntil(() -> "已加入购物车".equals(toast()));
        assertEquals("3", server.row("cart", "shop_cart_id", "301").getString("buy_num"));
    }

    private ShopsSearchGoodsActivity results(String keyWords) throws Exception {
        ShopsSearchGoodsActivity page = start(ShopsSearchGoodsActivity.class,
                new Intent(app, ShopsSearchGoodsActivity.class).putExtra("key_words", keyWords));
        // Waits until at least one merchant row is present.
        waitUntil(() -> page.findViewById(R.id.tv_search_goods_list_merchant_name) != null);
        return page;
    }

    /** The search screen as its callers start it, once its history has been read. */
    private BaseKeyWordsSearchActivity openSearch(Intent request) throws Exception {
        // Keeps the caller's extras but retargets the intent at the search screen.
        BaseKeyWordsSearchActivity search = start(BaseKeyWordsSearchActivity.class,
                new Intent(request).setClass(app, BaseKeyWordsSearchActivity.class));
        // A listener on the clean button is taken as the sign that the history has been read.
        waitUntil(() -> search.findViewById(R.id.tv_base_key_clean).hasOnClickListeners());
        return search;
    }

    private String dialogMessage() {
        // Runs pending work first, so the newest dialog is already shown when its message is read.
        idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void dialogButton(int which) {
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which));
    }

    private static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
