/*
 * Tests a merchant's shop page and the customer chat it opens, running each activity against the
 * base case's test server. The tests edit the server's tables directly to set up goods, stock,
 * sale end times and chat history. The helpers wait until a page's list has an adapter, then read
 * goods names and chat texts from the adapter rather than from drawn rows. The tall screen
 * qualifier lays out more rows at once, so views looked up by text or id in the window can be
 * found. Paging and reloads are driven by calling the scroll and refresh callbacks directly.
 */
package com.zenvirix.baicaihui;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvirix.baicaihui.base.BaseKeyWordsSearchActivity;
import com.zenvirix.baicaihui.base.shopcar.ShopsCartFragment;
import com.zenvirix.baicaihui.model.shops.ShopsMerchantGoodsModel;
import com.zenvirix.baicaihui.model.user.ChatListModel;
import com.zenvirix.baicaihui.ui.shops.ShopsMerchantActivity;
import com.zenvirix.baicaihui.ui.shops.ShopsSearchGoodsActivity;
import com.zenvirix.baicaihui.ui.user.LoginActivity;
import com.zenvirix.baicaihui.ui.user.UserChatListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10 a merchant's goods, J11 add to the cart there, J13 customer chat. */
@Config(qualifiers = "h2000dp")
public class MerchantTest extends AppTestCase {

    @Test
    public void merchantPageListsOnShelfGoodsAndItsTopBarIcons() throws Exception {
        // start() here is the local intent builder; merchant launches it and waits for the list
        // adapter.
        ShopsMerchantActivity shop = merchant(start());
        assertEquals("白菜服饰", ((TextView) shop.findViewById(R.id.hh_tv_top_title)).getText().toString());
        assertEquals(Arrays.asList("修身牛仔长裤", "纯棉短袖T恤"), goodsNames(shop));

        click(shop.findViewById(R.id.tv_merchant_shop_cart));
        assertEquals(LoginActivity.class.getName(), nextStarted(shop).getComponent().getClassName());
        loginAs("1");
        click(shop.findViewById(R.id.tv_merchant_shop_cart));
        Intent cart = nextStarted(shop);
        // The cart link goes to the main screen with position 2, whose tab fragment is the
        // shopping cart.
        assertEquals(2, cart.getIntExtra("position", -1));
        MainActivity main = start(MainActivity.class, cart);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("hh_tab_2") instanceof ShopsCartFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("hh_tab_2").isVisible());

        click(shop.findViewById(R.id.tv_merchant_search));
        Intent search = nextStarted(shop);
        assertEquals(BaseKeyWordsSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("1", search.getStringExtra("type"));
        // The keyword page is started for a result; returning RESULT_OK with key_words makes the
        // shop page open the results page with that keyword.
        shadowOf(shop).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("key_words", "长裤"));
        idle();
        Intent results = nextStarted(shop);
        assertEquals(ShopsSearchGoodsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("长裤", results.getStringExtra("key_words"));
    }

    @Test
    public void pagesByThirtyAndReloadsOnResume() throws Exception {
        // The added goods give the merchant 65 on the shelf, which pages of 30 split as 30, 30 and
        // 5.
        addGoods();
        ActivityController<ShopsMerchantActivity> controller = Robolectric.buildActivity(ShopsMerchantActivity.class, start()).setup();
        ShopsMerchantActivity shop = merchant(controller.get());
        ListView list = shop.findViewById(R.id.lv_refresh_list);
        assertEquals(30, goodsNames(shop).size());
        // The footer stays while more pages may follow, and is removed after the short last page.
        assertEquals(1, list.getFooterViewsCount());

        list.setSelection(list.getCount() - 1);
        idle();
        // page 2 fails: the rows stay, and the list end asks for it again
        int port = Uri.parse(server.baseUrl()).getPort();
        server.stop();
        try {
            shop.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            waitUntil(() -> app.getString(R.string.hh_net_error).equals(toast()));
        } finally {
            server.start(port);
        }
        addGoods();
        assertTrue(list.isShown());
        // the list end goes idle twice while page 2 loads: it is fetched once
        shop.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shop.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> goodsNames(shop).size() >= 60);
        // All background requests are left to end here, so a second fetch of page 2 would show as
        // more than 60 rows.
        waitForWorkers();
        assertEquals(60, goodsNames(shop).size());
        list.setSelection(list.getCount() - 1);
        idle();
        shop.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The third page brings only the remaining five rows; being short, it ends paging and
        // takes the footer away.
        waitUntil(() -> goodsNames(shop).size() == 65);
        assertEquals(0, list.getFooterViewsCount());
        // Rows come newest first by add_at, so 款0, which has the smallest add_at, is the last row.
        assertEquals("款0", goodsNames(shop).get(64));

        // With goods 12 off the shelf, the resume reloads from page 1. Only 30 rows show, now led
        // by the other seed goods.
        server.goods("12").put("is_shelves", "0");
        controller.pause().resume();
        waitUntil(() -> goodsNames(shop).size() == 30);
        assertEquals("纯棉短袖T恤", goodsNames(shop).get(0));
    }

    @Test
    public void listReloadsWhenTheSaleCountdownEnds() throws Exception {
        // A sale end 300 seconds ahead on notice 401 makes the page show its countdown bar.
        server.row("notices", "notice_id", "401").put("end_at", System.currentTimeMillis() / 1000 + 300);
        ShopsMerchantActivity shop = merchant(start());
        assertTrue(shop.findViewById(R.id.ll_merchant_goods_list_time).isShown());
        server.goods("12").put("is_shelves", "0");
        idle();
        // Still two rows: changing the server alone does not reload the list.
        assertEquals(2, goodsNames(shop).size());
        // Advancing the main looper clock by 200 seconds runs the countdown ticks without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        // rows bound again (a scroll, a refresh) count on to the same end
        ((ListView) shop.findViewById(R.id.lv_refresh_list)).invalidateViews();
        idle();
        String left = ((TextView) shop.findViewById(R.id.tv_merchant_goods_list_time)).getText().toString();
        // About 100 of the 300 seconds remain, so once spaces are stripped a rebound row must read
        // 00:01:3x or 00:01:4x, rather than start again from the full time.
        assertTrue(left, left.replace(" ", "").matches("00:01:[34]\\d"));
        // The extra 101 seconds pass the sale end; the page then reloads, and only the goods still
        // on the shelf remain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(101));
        waitUntil(() -> goodsNames(shop).size() == 1);
        assertEquals("纯棉短袖T恤", goodsNames(shop).get(0));
    }

    @Test
    public void buyNeedsLoginAChipWithStockAndAddsTheRow() throws Exception {
        ShopsMerchantActivity shop = merchant(start());
        View decor = shop.getWindow().getDecorView();
        // row climbs from the chip to its goods row, so this buy button belongs to the same goods
        // as the chip.
        View buy = row(withText(decor, "黑色L")).findViewById(R.id.tv_merchant_goods_list_buy);
        click(buy);
        assertEquals(LoginActivity.class.getName(), nextStarted(shop).getComponent().getClassName());
        loginAs("1");
        click(withText(decor, "黑色L"));
        // A chip with no stock is refused with a toast and stays unchosen, so buy then asks for a
        // specification.
        assertEquals(app.getString(R.string.stock_not_enough), toast());
        click(buy);
        assertEquals(app.getString(R.string.please_choose_specification), toast());

        View jeans = row(withText(decor, "蓝色30"));
        click(withText(decor, "蓝色30"));
        click(jeans.findViewById(R.id.tv_merchant_goods_list_buy));
        waitUntil(() -> "已加入购物车".equals(toast()));
        // The newest cart row on the server holds the user, goods, specification 104 and quantity
        // 1 that were sent.
        JSONObject added = server.lastRow("cart");
        assertEquals("1", added.getString("user_id"));
        assertEquals("12", added.getString("goods_id"));
        assertEquals("104", added.getString("specification_id"));
        assertEquals("1", added.getString("buy_num"));

        // with no chip in stock the buy button does nothing
        for (int i = 0; i < 2; i++) {
            // Both specifications of goods 12 get zero stock; after the refresh, the row is bound
            // again with no click listener on its buy button.
            server.goods("12").getJSONArray("specification_list").getJSONObject(i).put("stock", "0");
        }
        shop.onRefresh();
        waitUntil(() -> !row(withText(decor, "蓝色30")).findViewById(R.id.tv_merchant_goods_list_buy).hasOnClickListeners());
    }

    @Test
    public void consultOpensChatThatSendsAndShowsText() throws Exception {
        ShopsMerchantActivity shop = merchant(start());
        View consult = shop.findViewById(R.id.tv_merchant_goods_list_advisory);
        click(consult);
        assertEquals(LoginActivity.class.getName(), nextStarted(shop).getComponent().getClassName());
        loginAs("1");
        click(consult);
        UserChatListActivity chat = chat(nextStarted(shop));
        assertEquals(app.getString(R.string.custom), ((TextView) chat.findViewById(R.id.hh_tv_top_title)).getText().toString());
        String greeting = app.getString(R.string.pl_message);
        // The stored history comes first, and the list ends with the pl_message text.
        assertEquals(Arrays.asList("请问什么时候发货？", "您好，活动结束后48小时内发货。", greeting), messages(chat));

        EditText input = chat.findViewById(R.id.et_chat_content);
        // The surrounding spaces are trimmed before sending, so the shown row and the stored
        // content have none, and the input is then cleared.
        input.setText("  尺码偏大吗？ ");
        click(chat.findViewById(R.id.img_chat_send));
        waitUntil(() -> messages(chat).size() == 4);
        assertEquals("尺码偏大吗？", messages(chat).get(3));
        assertEquals("", input.getText().toString());
        JSONObject stored = server.lastRow("consultations");
        assertEquals("1", stored.getString("user_id"));
        assertEquals("1", stored.getString("consultation_type"));
        assertEquals("尺码偏大吗？", stored.getString("consultation_content"));
    }

    @Test
    public void chatRefusesEmptyTextAndCopiesOnLongPress() throws Exception {
        loginAs("1");
        // A bare intent works because chat only checks the component when one is set.
        UserChatListActivity chat = chat(new Intent());
        int before = server.table("consultations").length();
        ((EditText) chat.findViewById(R.id.et_chat_content)).setText("   ");
        click(chat.findViewById(R.id.img_chat_send));
        // Text made only of spaces counts as empty: a toast is shown, no row is stored, and the
        // list keeps its three entries.
        assertEquals(app.getString(R.string.hint_send), toast());
        assertEquals(before, server.table("consultations").length());
        assertEquals(3, messages(chat).size());

        ListView list = chat.findViewById(R.id.lv_chat_list);
        // Child 1 is the second message, and a long press copies its text to the clipboard.
        list.getChildAt(1).performLongClick();
        idle();
        assertEquals(app.getString(R.string.message_copy_success), toast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("您好，活动结束后48小时内发货。", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void pullDownLoadsOlderMessagesWhilePagesAreFull() throws Exception {
        // The 70 older messages have add_at values rising from 1000, which puts them before the
        // two seed messages of user 1: 72 stored in all.
        for (int i = 0; i < 70; i++) {
            server.table("consultations").put(new JSONObject().put("consultation_id", "80" + i).put("user_id", "1")
                    .put("consultation_type", "1").put("consultation_content", "旧" + i).put("add_at", 1000 + i));
        }
        loginAs("1");
        UserChatListActivity chat = chat(new Intent());
        // A page holds 30 messages: 旧42 to 旧69 and the two seed messages, plus the pl_message
        // entry at the end, make 31.
        assertEquals(31, messages(chat).size());
        assertEquals("旧42", messages(chat).get(0));
        assertEquals(app.getString(R.string.pl_message), messages(chat).get(30));

        chat.onRefresh();
        // The pull puts the previous 30, 旧12 to 旧41, in front of the list.
        waitUntil(() -> messages(chat).size() == 61);
        assertEquals("旧12", messages(chat).get(0));
        // a full older page: the next pull loads the one before it
        chat.onRefresh();
        // Only 旧0 to 旧11 are left, so this page holds 12 rows and the list reaches 73.
        waitUntil(() -> messages(chat).size() == 73);
        assertEquals("旧0", messages(chat).get(0));
        assertEquals("旧12", messages(chat).get(12));
        // the older page was not full: the pull stops at once, with no request
        SwipeRefreshLayout pull = chat.findViewById(R.id.srl_chat);
        // The indicator is set by hand so that its clearing by onRefresh alone can be observed.
        pull.setRefreshing(true);
        chat.onRefresh();
        assertFalse(pull.isRefreshing());
        idle();
        assertEquals(73, messages(chat).size());
        // a message sent now goes under all of them
        ((EditText) chat.findViewById(R.id.et_chat_content)).setText("还有货吗");
        click(chat.findViewById(R.id.img_chat_send));
        waitUntil(() -> messages(chat).size() == 74);
        assertEquals("旧0|还有货吗", messages(chat).get(0) + "|" + messages(chat).get(73));
    }

    /** 63 more goods of the merchant on the shelf, older than the seed's: 65 in all. */
    private void addGoods() throws Exception {
        // Each copy is parsed from goods 11's JSON text, giving a separate object; changing the
        // copy leaves the seed row as it was.
        for (int i = 0; i < 63; i++) {
            JSONObject goods = new JSONObject(server.goods("11").toString());
            goods.put("goods_id", "90" + i).put("goods_name", "款" + i).put("add_at", 1000 + i);
            server.table("goods").put(goods);
        }
    }

    /** The extras a search result's merchant name passes. */
    private Intent start() {
        return new Intent(app, ShopsMerchantActivity.class).putExtra("merchant_id", "2").putExtra("merchant_name", "白菜服饰");
    }

    private ShopsMerchantActivity merchant(Intent intent) throws Exception {
        return merchant(start(ShopsMerchantActivity.class, intent));
    }

    private ShopsMerchantActivity merchant(ShopsMerchantActivity shop) throws Exception {
        // Waiting for the adapter keeps goodsNames from reading a list that has not been filled
        // yet.
        waitUntil(() -> shop.findViewById(R.id.lv_refresh_list) != null
                && ((ListView) shop.findViewById(R.id.lv_refresh_list)).getAdapter() != null);
        return shop;
    }

    private static List<String> goodsNames(ShopsMerchantActivity shop) {
        ListView list = shop.findViewById(R.id.lv_refresh_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items of other types in the adapter are skipped, so only goods are counted.
            if (list.getAdapter().getItem(i) instanceof ShopsMerchantGoodsModel) {
                names.add(((ShopsMerchantGoodsModel) list.getAdapter().getItem(i)).getGoods_name());
            }
        }
        return names;
    }

    /** The goods row holding that view. */
    private static View row(View view) {
        // findViewById searches the view and all its children, so the first ancestor that holds a
        // buy button is the goods row.
        while (view.findViewById(R.id.tv_merchant_goods_list_buy) == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    private UserChatListActivity chat(Intent intent) throws Exception {
        if (intent.getComponent() != null) {
            assertEquals(UserChatListActivity.class.getName(), intent.getComponent().getClassName());
        }
        // A copy of the intent is pointed at the chat page, so the caller's intent is left
        // unchanged.
        UserChatListActivity chat = start(UserChatListActivity.class, new Intent(intent).setClass(app, UserChatListActivity.class));
        waitUntil(() -> chat.findViewById(R.id.lv_chat_list) != null
                && ((ListView) chat.findViewById(R.id.lv_chat_list)).getAdapter() != null);
        return chat;
    }

    private static List<String> messages(UserChatListActivity chat) {
        ListView list = chat.findViewById(R.id.lv_chat_list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every item, including the pl_message entry, is read as a ChatListModel.
            texts.add(((ChatListModel) list.getAdapter().getItem(i)).getConsultation_content());
        }
        return texts;
    }
}
