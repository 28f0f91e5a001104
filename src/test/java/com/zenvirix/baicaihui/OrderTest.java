/*
 * Drives the order screens under Robolectric against the test server and checks which orders each
 * state tab lists, which row buttons each state shows, and that pressing them changes the order on
 * the server. Helpers find a loaded tab by its "mark" argument, map an order id to its laid-out
 * row, and read a view's text only when it is shown, so a hidden button compares as "". Every
 * confirmation goes through the newest AlertDialog: its message is checked before its positive
 * button is pressed. The refund list and order detail tests follow the same pattern: click,
 * confirm, wait for the reload, then read the server row.
 */
package com.zenvirix.baicaihui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zenvirix.baicaihui.fragment.goods.ShopsOrderListFragment;
import com.zenvirix.baicaihui.model.shops.ShopsOrderListModel;
import com.zenvirix.baicaihui.ui.PayActivity;
import com.zenvirix.baicaihui.ui.shops.OrderDetailActivity;
import com.zenvirix.baicaihui.ui.shops.ShopsOrderListActivity;
import com.zenvirix.baicaihui.ui.user.UserChatListActivity;
import com.zenvirix.baicaihui.ui.user.UserRefundOrderListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18-J22: orders by state, their buttons, refunds and the order detail. */
@Config(qualifiers = "h1600dp")
public class OrderTest extends AppTestCase {
    /** The two buttons of an order row. */
    private static final int ONE = R.id.tv_shops_order_list_operate_1, TWO = R.id.tv_shops_order_list_operate_2;

    /**
     * Resolves a string resource through the app context, so assertions compare against the
     * resource text instead of repeating it.
     */
    private String s(int id) {
        return app.getString(id);
    }

    /** The loaded tab of that mark. */
    private ShopsOrderListFragment tab(ShopsOrderListActivity activity, int mark) throws Exception {
        // Picks the tab by its "mark" argument rather than by pager index, so tabs that are not
        // selected can be used. The mark is compared as a string, so mark 3 matches "3".
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ShopsOrderListFragment && ("" + mark).equals(fragment.getArguments().getString("mark"))) {
                ShopsOrderListFragment tab = (ShopsOrderListFragment) fragment;
                // Rows are looked up by order id right after this returns, so it first waits for a
                // non-empty page of data. A tab whose server data is empty never meets this
                // condition.
                waitUntil(() -> tab.getPageDataList() != null && tab.getPageDataList().size() > 0);
                return tab;
            }
        }
        // Reached when no attached fragment carries that mark.
        throw new AssertionError("no tab " + mark);
    }

    /**
     * Joins order ids with commas in list order, so "601,610" checks both membership and order. An
     * empty list gives "".
     */
    private static String ids(List<ShopsOrderListModel> orders) {
        StringBuilder ids = new StringBuilder();
        for (ShopsOrderListModel order : orders) {
            ids.append(ids.length() == 0 ? "" : ",").append(order.getOrder_id());
        }
        return ids.toString();
    }

    /** A view of the list row of that order. */
    private static TextView inRow(ListView list, List<ShopsOrderListModel> orders, String orderId, int id) {
        // A data index maps to a child index by adding the header views and subtracting the first
        // visible position. With one header and first visible 0, the third order (i = 2) is child
        // 3. getChildAt gives null for a row that is not laid out, so this relies on the screen
        // height set in @Config.
        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i).getOrder_id().equals(orderId)) {
                return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition()).findViewById(id);
            }
        }
        // The order id is not in the tab's data list.
        throw new AssertionError("no row " + orderId);
    }

    private static TextView button(ShopsOrderListFragment tab, String orderId, int id) {
        return inRow(tab.getPageListView(), tab.getPageDataList(), orderId, id);
    }

    /**
     * isShown also checks the ancestors' visibility. A hidden button therefore reads as "", which
     * is how the tests assert that a button is absent.
     */
    private static String shown(TextView view) {
        return view.isShown() ? view.getText().toString() : "";
    }

    /**
     * Must follow the click that opened the dialog; otherwise it checks and presses an older
     * dialog. A message mismatch fails before anything is confirmed.
     */
    private void confirm(int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(s(message), shadowOf(dialog).getMessage().toString());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void userCentreEntriesOpenTheMatchingTabOfOrders() throws Exception {
        loginAs("1");
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("position", 3));
        // The entries are "all" followed by five states. Entry i must open the order list at
        // position i - 1, so "all" expects -1, which also matches a missing extra because
        // getIntExtra falls back to -1.
        int[] entries = {R.id.tv_user_center_check_all, R.id.tv_wait_pay, R.id.tv_wait_send, R.id.tv_have_send, R.id.tv_have_receiver, R.id.tv_have_cancel};
        for (int i = 0; i < entries.length; i++) {
            click(main.findViewById(entries[i]));
            Intent intent = nextStarted(main);
            assertEquals(ShopsOrderListActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(i - 1, intent.getIntExtra("position", -1));
        }
        ShopsOrderListActivity orders = start(ShopsOrderListActivity.class,
                new Intent(app, ShopsOrderListActivity.class).putExtra("position", 2));
        // Position 2 selects the third pager page.
        assertEquals(2, ((ViewPager) orders.findViewById(R.id.vp_viewpager)).getCurrentItem());
        String[] titles = app.getResources().getStringArray(R.array.my_order);
        // Marks are 1-based, one per title in R.array.my_order. Each tab must list exactly the one
        // order "60" + mark, e.g. mark 3 lists only "603".
        for (int mark = 1; mark <= titles.length; mark++) {
            assertEquals("60" + mark, ids(tab(orders, mark).getPageDataList()));
        }
        // The total line joins the item count, the sum and the freight.
        assertEquals("共4件商品 合计：￥186.00（运费￥10.00）", shown(button(tab(orders, 3), "603", R.id.tv_shops_order_list_total)));
    }

    @Test
    public void listButtonsFollowTheStateAndChangeTheOrderOnTheServer() throws Exception {
        loginAs("1");
        ShopsOrderListActivity orders = start(ShopsOrderListActivity.class);
        ShopsOrderListFragment unpaid = tab(orders, 1);
        // An unpaid row shows a countdown to automatic cancellation.
        assertTrue(shown(button(unpaid, "601", R.id.tv_shops_order_list_order_time)).contains("秒后订单将自动取消"));
        // 25 minutes were left; ten minutes on, rows bound again (a scroll, a refresh) count on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        unpaid.getPageListView().invalidateViews();
        idle();
        // 25 minutes were left; after ten minutes the rebound row shows 15 minutes, or 14 once
        // seconds are counted down, hence the pattern 1[45].
        assertTrue(shown(button(unpaid, "601", R.id.tv_shops_order_list_order_time)).matches("1[45] 分 .*"));
        assertEquals(s(R.string.pay_at_once), shown(button(unpaid, "601", ONE)));
        // The first button pays: it starts a screen that carries the order id.
        click(button(unpaid, "601", ONE));
        assertEquals("601", nextStarted(orders).getStringExtra("orderId"));
        // The second button cancels after confirmation. The row leaves the unpaid tab, the server
        // state becomes "5" and a toast reports the cancel.
        click(button(unpaid, "601", TWO));
        confirm(R.string.is_cancel_order);
        waitUntil(() -> unpaid.getPageDataList().isEmpty());
        // State and toast are joined so that a failure shows both.
        assertEquals("5 订单已取消", server.order("601").getString("order_state") + " " + toast());

        // Order 602, in tab 2, has no first button.
        assertEquals("", shown(button(tab(orders, 2), "602", ONE)));
        ShopsOrderListFragment sent = tab(orders, 3);
        TextView receive = button(sent, "603", ONE);
        assertEquals(s(R.string.confirm_receive), shown(receive));
        // The server state is changed without reloading the list, so the first receive is refused
        // with the state-error toast. Back at "3", the retry succeeds, the order becomes "4" and
        // it leaves the sent tab.
        server.order("603").put("order_state", "2");
        click(receive);
        confirm(R.string.is_receive_goods);
        waitUntil(() -> "当前订单状态不能进行此操作".equals(toast()));
        server.order("603").put("order_state", "3");
        click(receive);
        confirm(R.string.is_receive_goods);
        waitUntil(() -> sent.getPageDataList().isEmpty());
        assertEquals("4", server.order("603").getString("order_state"));

        ShopsOrderListFragment received = tab(orders, 4);
        // In the received tab the first button deletes. After the reload the tab holds only 603,
        // which has just been received, and 604 has is_del "1".
        click(button(received, "604", ONE));
        confirm(R.string.is_delete_order);
        waitUntil(() -> "603".equals(ids(received.getPageDataList())));
        assertEquals("1", server.order("604").getString("is_del"));
    }

    @Test
    public void cancelConfirmedAfterAReloadAimsAtTheOrderItWasAskedFor() throws Exception {
        // Epoch seconds from the JDK clock, the same clock the server uses for add_at.
        long now = java.time.Instant.now().getEpochSecond();
        // Clones 601 as 610, added 29 minutes ago, leaving 1 minute of the 30 to pay. The text
        // round trip makes late a separate JSONObject from 601's row.
        JSONObject late = new JSONObject(server.order("601").toString()).put("order_id", "610").put("add_at", now - 29 * 60);
        server.table("orders").put(late);
        loginAs("1");
        ShopsOrderListActivity orders = start(ShopsOrderListActivity.class);
        ShopsOrderListFragment unpaid = tab(orders, 1);
        assertEquals("601,610", ids(unpaid.getPageDataList()));
        // Opens the cancel dialog for 610 and leaves it open.
        click(button(unpaid, "610", TWO));
        // its time to pay runs out while the dialog is open: the list reloads without it
        late.put("add_at", now - 31 * 60);
        // 61 seconds is just past the minute that was left, so the countdown ends and the list
        // reloads without 610.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitUntil(() -> "601".equals(ids(unpaid.getPageDataList())));
        // 601 now sits where 610 was. The confirmed cancel must still target 610, which the server
        // refuses because of its state.
        confirm(R.string.is_cancel_order);
        waitUntil(() -> "当前订单状态不能进行此操作".equals(toast()));
        // 601 remains unpaid, proving that the cancel was not sent for it.
        assertEquals("1", server.order("601").getString("order_state"));
    }

    @Test
    public void refundListShowsStateButtonsAppliesAndConsults() throws Exception {
        loginAs("1");
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("position", 3));
        click(main.findViewById(R.id.tv_user_center_refund));
        // Built through an ActivityController so that pause/resume can force a reload later.
        ActivityController<UserRefundOrderListActivity> controller = Robolectric.buildActivity(UserRefundOrderListActivity.class, nextStarted(main)).setup();
        UserRefundOrderListActivity refunds = controller.get();
        waitUntil(() -> refunds.getPageDataList().size() == 6);
        ListView list = refunds.getPageListView();
        List<ShopsOrderListModel> rows = refunds.getPageDataList();
        String apply = s(R.string.apply_refund), delete = s(R.string.delete);
        // Expected second button per order: apply for 602 and 603, none for 606 and 607, delete
        // for 608 and 609. The order id serves as the assertion message.
        String[][] buttons = {{"602", apply}, {"603", apply}, {"606", ""}, {"607", ""}, {"608", delete}, {"609", delete}};
        for (String[] row : buttons) {
            assertEquals(row[0], row[1], shown(inRow(list, rows, row[0], TWO)));
            // The first button reads "advisory" on every row.
            assertEquals(row[0], s(R.string.advisory), shown(inRow(list, rows, row[0], ONE)));
        }
        assertEquals(s(R.string.can_apply_refund), shown(inRow(list, rows, "602", R.id.tv_shops_order_list_order_state)));
        // The advisory button opens the chat list with the order_id extra.
        click(inRow(list, rows, "607", ONE));
        Intent chat = nextStarted(refunds);
        assertEquals(UserChatListActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("607", chat.getStringExtra("order_id"));

        // A reload is detected by the list receiving a new adapter, so the old one is kept for
        // comparison.
        Object adapter = list.getAdapter();
        click(inRow(list, rows, "602", TWO));
        confirm(R.string.is_apply_refund);
        waitUntil(() -> list.getAdapter() != adapter);
        assertEquals("6 退款申请已提交", server.order("602").getString("order_state") + " " + toast());
        // After applying, 602 moves to state "6" and loses its apply button.
        assertEquals("", shown(inRow(list, rows, "602", TWO)));

        click(inRow(list, rows, "608", TWO));
        confirm(R.string.is_delete_order);
        // rows is the list captured earlier, so this wait expects it to be refilled in place,
        // going from 6 to 5 entries.
        waitUntil(() -> rows.size() == 5);
        assertEquals("1", server.order("608").getString("is_del"));

        // the merchant's sale is over: end_time 0, the refund is refused without asking
        server.row("notices", "notice_id", "401").put("end_at", server.row("notices", "notice_id", "401").getLong("start_at"));
        // pause/resume triggers a reload, again detected by an adapter change.
        Object before = list.getAdapter();
        controller.pause().resume();
        waitUntil(() -> list.getAdapter() != before);
        assertEquals(s(R.string.apply_refund_time_out), shown(inRow(list, rows, "603", R.id.tv_shops_order_list_order_state)));
        // The newest dialog is captured so that the check after the click proves no new dialog
        // opened and only a toast was shown.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        click(inRow(list, rows, "603", TWO));
        assertEquals(s(R.string.apply_refund_time_out), toast());
        assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());
        // 603 stays at state "3"; no refund request reached the server.
        assertEquals("3", server.order("603").getString("order_state"));
    }

    /**
     * Opens the detail for that order and waits until the view for the order number exists, i.e.
     * the loaded layout is in place.
     */
    private OrderDetailActivity detail(String orderId) throws Exception {
        OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent(app, OrderDetailActivity.class).putExtra("orderId", orderId));
        waitUntil(() -> detail.findViewById(R.id.tv_order_detail_sn) != null);
        return detail;
    }

    /** The shown texts of those views, joined by spaces. */
    private static String texts(Activity activity, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            texts.append(texts.length() == 0 ? "" : " ").append(shown(activity.findViewById(id)));
        }
        return texts.toString();
    }

    @Test
    public void detailShowsTheOrderCopiesItsNumberAndPays() throws Exception {
        loginAs("1");
        OrderDetailActivity detail = detail("601");
        // Title, number, state, consignee, phone, address, goods price, freight and total; the
        // total is 78.00 + 10.00 = 88.00.
        assertEquals("订单详情 2024060100601 待付款 张三 13800000001 广东省  广州市  天河区  体育西路1号 +￥78.00 +￥10.00 ￥88.00",
                texts(detail, R.id.hh_tv_top_title, R.id.tv_order_detail_sn, R.id.tv_order_detail_state, R.id.tv_order_detail_name,
                        R.id.tv_order_detail_phone, R.id.tv_order_detail_address, R.id.tv_order_detail_goods_price,
                        R.id.tv_order_detail_freight, R.id.tv_order_detail_total_price));
        // Order 601 is still inside its payment window, so the countdown shows twenty-some
        // minutes.
        assertTrue(texts(detail, R.id.tv_order_detail_time).matches("请在2\\d分\\d+秒内完成付款，超时订单将自动取消"));

        // Copying puts the order number on the clipboard and shows a success toast.
        click(detail.findViewById(R.id.tv_order_detail_copy));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("2024060100601", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(s(R.string.order_copy_success), toast());

        ((EditText) detail.findViewById(R.id.et_order_detail_message)).setText("放门口");
        // The confirm button opens payment with the total, the freight and the typed memo as
        // extras.
        click(detail.findViewById(R.id.tv_order_detail_sure));
        Intent payIntent = nextStarted(detail);
        assertEquals("88.00 10.00 放门口", payIntent.getStringExtra("account") + " "
                + payIntent.getStringExtra("logistics_fee") + " " + payIntent.getStringExtra("memo"));
        PayActivity pay = start(PayActivity.class, payIntent);
        // A package with this name is installed so the pay screen finds the payment app. The next
        // PayTask result status is set before paying.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(app.getPackageManager()).installPackage(alipay);
        PayTask.setNextResultStatus("9000");
        click(pay.findViewById(R.id.tv_pay_sure));
        waitUntil(pay::isFinishing);
        // Paying has stored the memo on the server order.
        assertEquals("放门口", server.order("601").getString("order_memo"));
        // the payment provider's confirmation
        assertEquals(1, server.markPaid("2024060100601"));
        // Returns the pay screen's result code to the detail with null data. The detail then shows
        // "wait send" and hides its confirm button, hence the trailing space.
        shadowOf(detail).receiveResult(payIntent, shadowOf(pay).getResultCode(), null);
        idle();
        assertEquals(s(R.string.wait_send) + " ", texts(detail, R.id.tv_order_detail_state, R.id.tv_order_detail_sure));
        assertEquals("放门口", texts(detail, R.id.tv_order_detail_message));
        // A fresh detail shows the same state and memo, so both come from the server.
        assertEquals("待配送 放门口", texts(detail("601"), R.id.tv_order_detail_state, R.id.tv_order_detail_message));
    }

    @Test
    public void unpaidDetailCancelsWhenTheCountdownEnds() throws Exception {
        loginAs("1");
        // Order 602 shows its memo and no confirm button.
        assertEquals("尽快发货 ", texts(detail("602"), R.id.tv_order_detail_message, R.id.tv_order_detail_sure));
        // 5 seconds left of its 30 minutes to pay (the JDK's clock: the server's)
        server.order("601").put("add_at", java.time.Instant.now().getEpochSecond() - 30 * 60 + 5);
        // add_at is 30 minutes minus 5 seconds ago, so 5 seconds remain. The state must turn
        // "cancelled" without any click.
        OrderDetailActivity detail = detail("601");
        assertEquals(s(R.string.pay_at_once), texts(detail, R.id.tv_order_detail_sure));
        waitUntil(() -> s(R.string.have_cancel).equals(texts(detail, R.id.tv_order_detail_state)));
        assertEquals("", texts(detail, R.id.tv_order_detail_sure));
        // A fresh detail reads the cancelled state back from the server.
        assertEquals("已取消", texts(detail("601"), R.id.tv_order_detail_state));
    }
}
