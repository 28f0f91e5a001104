package com.zenvirix.baicaihui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18-J22: orders by state, their buttons, refunds and the order detail. */
@Config(qualifiers = "h1600dp")
public class OrderTest extends AppTestCase {

    private ShopsOrderListFragment tab(ShopsOrderListActivity activity, int mark) throws Exception {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ShopsOrderListFragment && ("" + mark).equals(fragment.getArguments().getString("mark"))) {
                ShopsOrderListFragment tab = (ShopsOrderListFragment) fragment;
                waitUntil(() -> tab.getPageDataList() != null && tab.getPageDataList().size() > 0);
                return tab;
            }
        }
        throw new AssertionError("no tab " + mark);
    }

    private static String ids(List<ShopsOrderListModel> orders) {
        StringBuilder ids = new StringBuilder();
        for (ShopsOrderListModel order : orders) {
            ids.append(ids.length() == 0 ? "" : ",").append(order.getOrder_id());
        }
        return ids.toString();
    }

    /** The view of the list row of that order. */
    private static TextView button(ListView list, List<ShopsOrderListModel> orders, String orderId, int id) {
        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i).getOrder_id().equals(orderId)) {
                return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition()).findViewById(id);
            }
        }
        throw new AssertionError("no row " + orderId);
    }

    private static String shown(TextView view) {
        return view.isShown() ? view.getText().toString() : "";
    }

    private void confirm(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void userCentreEntriesOpenTheMatchingTabOfOrders() throws Exception {
        loginAs("1");
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("position", 3));
        int[] entries = {R.id.tv_wait_pay, R.id.tv_wait_send, R.id.tv_have_send, R.id.tv_have_receiver, R.id.tv_have_cancel};
        for (int i = 0; i < entries.length; i++) {
            click(main.findViewById(entries[i]));
            Intent intent = nextStarted(main);
            assertEquals(ShopsOrderListActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(i, intent.getIntExtra("position", -1));
        }
        click(main.findViewById(R.id.tv_user_center_check_all));
        assertEquals(-1, nextStarted(main).getIntExtra("position", -1));

        ShopsOrderListActivity orders = start(ShopsOrderListActivity.class,
                new Intent(app, ShopsOrderListActivity.class).putExtra("position", 2));
        assertEquals(2, ((ViewPager) orders.findViewById(R.id.vp_viewpager)).getCurrentItem());
        assertEquals(app.getString(R.string.my_order), ((TextView) orders.findViewById(R.id.hh_tv_top_title)).getText().toString());
        String[] titles = app.getResources().getStringArray(R.array.my_order);
        assertEquals(5, titles.length);
        for (int mark = 1; mark <= 5; mark++) {
            assertEquals("60" + mark, ids(tab(orders, mark).getPageDataList()));
        }
        assertTrue(withText(orders.getWindow().getDecorView(), titles[2]).isShown());
    }

    @Test
    public void listButtonsFollowTheStateAndChangeTheOrderOnTheServer() throws Exception {
        loginAs("1");
        ShopsOrderListActivity orders = start(ShopsOrderListActivity.class);
        ShopsOrderListFragment unpaid = tab(orders, 1);
        ListView list = unpaid.getPageListView();
        List<ShopsOrderListModel> rows = unpaid.getPageDataList();
        assertEquals(app.getString(R.string.pay_at_once), shown(button(list, rows, "601", R.id.tv_shops_order_list_operate_1)));
        assertTrue(shown(button(list, rows, "601", R.id.tv_shops_order_list_order_time)).contains("分"));
        click(button(list, rows, "601", R.id.tv_shops_order_list_operate_1));
        Intent detail = nextStarted(orders);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("601", detail.getStringExtra("orderId"));
        click(button(list, rows, "601", R.id.tv_shops_order_list_operate_2));
        confirm(app.getString(R.string.is_cancel_order));
        waitUntil(() -> unpaid.getPageDataList().isEmpty());
        assertEquals("5", server.order("601").getString("order_state"));
        assertEquals("订单已取消", toast());

        ShopsOrderListFragment paid = tab(orders, 2);
        assertEquals("", shown(button(paid.getPageListView(), paid.getPageDataList(), "602", R.id.tv_shops_order_list_operate_1)));
        ShopsOrderListFragment sent = tab(orders, 3);
        TextView receive = button(sent.getPageListView(), sent.getPageDataList(), "603", R.id.tv_shops_order_list_operate_1);
        assertEquals(app.getString(R.string.confirm_receive), shown(receive));
        server.order("603").put("order_state", "2");
        click(receive);
        confirm(app.getString(R.string.is_receive_goods));
        waitUntil(() -> "当前订单状态不能进行此操作".equals(toast()));
        server.order("603").put("order_state", "3");
        click(receive);
        confirm(app.getString(R.string.is_receive_goods));
        waitUntil(() -> sent.getPageDataList().isEmpty());
        assertEquals("4", server.order("603").getString("order_state"));

        ShopsOrderListFragment received = tab(orders, 4);
        click(button(received.getPageListView(), received.getPageDataList(), "604", R.id.tv_shops_order_list_operate_1));
        confirm(app.getString(R.string.is_delete_order));
        waitUntil(() -> "603".equals(ids(received.getPageDataList())));
        assertEquals("1", server.order("604").getString("is_del"));
    }

    @Test
    public void refundListShowsStateButtonsAppliesAndConsults() throws Exception {
        loginAs("1");
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("position", 3));
        click(main.findViewById(R.id.tv_user_center_refund));
        ActivityController<UserRefundOrderListActivity> controller = Robolectric.buildActivity(UserRefundOrderListActivity.class, nextStarted(main)).setup();
        UserRefundOrderListActivity refunds = controller.get();
        waitUntil(() -> refunds.getPageDataList() != null && refunds.getPageDataList().size() == 6);
        ListView list = refunds.getPageListView();
        List<ShopsOrderListModel> rows = refunds.getPageDataList();
        String apply = app.getString(R.string.apply_refund), consult = app.getString(R.string.advisory);
        String[][] expected = {{"602", apply, consult}, {"603", apply, consult}, {"606", "", consult},
                {"607", "", consult}, {"608", app.getString(R.string.delete), consult}, {"609", app.getString(R.string.delete), consult}};
        for (String[] row : expected) {
            assertEquals(row[0], row[1], shown(button(list, rows, row[0], R.id.tv_shops_order_list_operate_2)));
            assertEquals(row[0], row[2], shown(button(list, rows, row[0], R.id.tv_shops_order_list_operate_1)));
        }
        assertEquals(app.getString(R.string.can_apply_refund), shown(button(list, rows, "602", R.id.tv_shops_order_list_order_state)));
        click(button(list, rows, "607", R.id.tv_shops_order_list_operate_1));
        Intent chat = nextStarted(refunds);
        assertEquals(UserChatListActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("607", chat.getStringExtra("order_id"));

        click(button(list, rows, "602", R.id.tv_shops_order_list_operate_2));
        confirm(app.getString(R.string.is_apply_refund));
        waitUntil(() -> "6".equals(server.order("602").getString("order_state")) && "退款申请已提交".equals(toast()));
        Object adapter = list.getAdapter();
        waitUntil(() -> list.getAdapter() != adapter);
        assertEquals("", shown(button(list, refunds.getPageDataList(), "602", R.id.tv_shops_order_list_operate_2)));

        click(button(list, refunds.getPageDataList(), "608", R.id.tv_shops_order_list_operate_2));
        confirm(app.getString(R.string.is_delete_order));
        waitUntil(() -> refunds.getPageDataList().size() == 5);
        assertEquals("1", server.order("608").getString("is_del"));

        // the merchant's sale is over: end_time 0, the refund is refused without asking
        server.row("notices", "notice_id", "401").put("end_at", server.row("notices", "notice_id", "401").getLong("start_at"));
        Object before = list.getAdapter();
        controller.pause().resume();
        waitUntil(() -> list.getAdapter() != before);
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        click(button(list, refunds.getPageDataList(), "603", R.id.tv_shops_order_list_operate_2));
        assertEquals(app.getString(R.string.apply_refund_time_out), toast());
        assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("3", server.order("603").getString("order_state"));
    }

    private OrderDetailActivity detail(String orderId) throws Exception {
        OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent(app, OrderDetailActivity.class).putExtra("orderId", orderId));
        waitUntil(() -> detail.findViewById(R.id.tv_order_detail_sn) != null);
        return detail;
    }

    private static String text(Activity activity, int id) {
        return shown((TextView) activity.findViewById(id));
    }

    @Test
    public void detailShowsTheOrderCopiesItsNumberAndPays() throws Exception {
        loginAs("1");
        OrderDetailActivity detail = detail("601");
        assertEquals(app.getString(R.string.order_detail), text(detail, R.id.hh_tv_top_title));
        assertEquals("2024060100601 待付款 张三 13800000001", text(detail, R.id.tv_order_detail_sn) + " "
                + text(detail, R.id.tv_order_detail_state) + " " + text(detail, R.id.tv_order_detail_name) + " " + text(detail, R.id.tv_order_detail_phone));
        assertEquals("广东省  广州市  天河区  体育西路1号", text(detail, R.id.tv_order_detail_address));
        assertEquals("+￥78.00 +￥10.00 ￥88.00", text(detail, R.id.tv_order_detail_goods_price) + " "
                + text(detail, R.id.tv_order_detail_freight) + " " + text(detail, R.id.tv_order_detail_total_price));
        assertTrue(text(detail, R.id.tv_order_detail_time).matches("请在2\\d分\\d+秒内完成付款，超时订单将自动取消"));

        click(detail.findViewById(R.id.tv_order_detail_copy));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("2024060100601", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.order_copy_success), toast());

        ((EditText) detail.findViewById(R.id.et_order_detail_message)).setText("放门口");
        click(detail.findViewById(R.id.tv_order_detail_sure));
        Intent payIntent = nextStarted(detail);
        assertEquals("88.00 10.00 放门口", payIntent.getStringExtra("account") + " "
                + payIntent.getStringExtra("logistics_fee") + " " + payIntent.getStringExtra("memo"));
        PayActivity pay = start(PayActivity.class, payIntent);
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(app.getPackageManager()).installPackage(alipay);
        PayTask.setNextResultStatus("9000");
        click(pay.findViewById(R.id.tv_pay_sure));
        waitUntil(pay::isFinishing);
        assertEquals("放门口", server.order("601").getString("order_memo"));
        assertEquals(1, server.markPaid("2024060100601"));
        shadowOf(detail).receiveResult(payIntent, shadowOf(pay).getResultCode(), null);
        idle();
        assertEquals(app.getString(R.string.wait_send), text(detail, R.id.tv_order_detail_state));
        assertEquals("", text(detail, R.id.tv_order_detail_sure));
        OrderDetailActivity again = detail("601");
        assertEquals("待配送 放门口", text(again, R.id.tv_order_detail_state) + " " + text(again, R.id.tv_order_detail_message));
    }

    @Test
    public void unpaidDetailCancelsWhenTheCountdownEnds() throws Exception {
        loginAs("1");
        OrderDetailActivity paid = detail("602");
        assertEquals("尽快发货", text(paid, R.id.tv_order_detail_message));
        assertFalse(paid.findViewById(R.id.et_order_detail_message).isShown());
        assertFalse(paid.findViewById(R.id.tv_order_detail_sure).isShown());
        // 5 seconds left of its 30 minutes to pay (the JDK's clock: the server's)
        server.order("601").put("add_at", java.time.Instant.now().getEpochSecond() - 30 * 60 + 5);
        OrderDetailActivity detail = detail("601");
        assertTrue(detail.findViewById(R.id.tv_order_detail_sure).isShown());
        waitUntil(() -> app.getString(R.string.have_cancel).equals(text(detail, R.id.tv_order_detail_state)));
        assertFalse(detail.findViewById(R.id.tv_order_detail_sure).isShown());
        assertEquals("已取消", text(detail("601"), R.id.tv_order_detail_state));
    }
}
