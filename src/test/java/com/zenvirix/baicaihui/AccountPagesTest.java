/*
 * Tests for the system message list, the personal bills page and the business bills page, each
 * reached by logging in as a seeded user and tapping an entry on the user-centre tab of
 * MainActivity. The pages are refresh lists whose data loads on worker threads, so every check
 * first waits for the list's adapter, then reads rows built fresh from that adapter. The tests
 * compare rows, footers, toasts and started intents with rows of the server's tables. Some tests
 * change those tables before the page opens or while it is showing.
 */
package com.zenvirix.baicaihui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.albetia.hhbaseutils.ui.HHBaseRefreshListViewActivity;
import com.zenvirix.baicaihui.ui.SystemNewsListActivity;
import com.zenvirix.baicaihui.ui.WebViewHelperActivity;
import com.zenvirix.baicaihui.ui.shops.OrderDetailActivity;
import com.zenvirix.baicaihui.ui.user.UserBusinessBillsListActivity;
import com.zenvirix.baicaihui.ui.user.UserPersonalBillsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J35 system messages, J36 personal bills, J37 business bills: reached from the user centre. */
public class AccountPagesTest extends AppTestCase {

    /** Logs in, opens the user centre tab and follows its entry to the page it starts. */
    private <T extends Activity> T fromUserCentre(String userId, int entry, Class<T> page) throws Exception {
        // loginAs first waits for the earlier screens' loads, so none of them can write the
        // previous user's session over this one.
        loginAs(userId);
        // Position 3 makes MainActivity open on its user-centre tab. Starting an activity under
        // Robolectric only records the intent, so the page is then built by hand from that
        // recorded intent.
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("position", 3));
        click(main.findViewById(entry));
        Intent next = nextStarted(main);
        // Checks the target class before building the page, so a wrong entry fails here with a
        // clear message instead of failing later inside start.
        assertEquals(page.getName(), next.getComponent().getClassName());
        return start(page, next);
    }

    /** The view of data row i (header rows skipped). */
    private static View row(HHBaseRefreshListViewActivity<?> page, int i) {
        ListView list = page.getPageListView();
        // Adapter positions count header rows first, so with one header, data row 0 is at position
        // 1. A null convertView makes the adapter inflate a new view each call, so the view always
        // shows the current data, such as a read mark that has just changed.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void confirm() {
        // idle runs the work that the positive button posted, such as starting a request, before
        // the test goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static boolean loaded(HHBaseRefreshListViewActivity<?> page) {
        // The list and its adapter only exist once the first load has been bound, so callers poll
        // this before reading any row.
        return page.getPageListView() != null && page.getPageListView().getAdapter() != null;
    }

    @Test
    public void tappedMessageIsMarkedReadOnTheServerAndOpensItsPage() throws Exception {
        SystemNewsListActivity page = fromUserCentre("1", R.id.llayout_user_center_system_msg, SystemNewsListActivity.class);
        waitUntil(() -> loaded(page));
        // Seed user 1 has two messages: the first is unread and shows the marker, the second is
        // read and hides it.
        assertEquals(2, page.getPageDataList().size());
        assertEquals("订单已发货", text(row(page, 0), R.id.tv_item_system_news_title));
        assertEquals(View.VISIBLE, row(page, 0).findViewById(R.id.tv_item_system_news_is_read).getVisibility());
        assertEquals(View.GONE, row(page, 1).findViewById(R.id.tv_item_system_news_is_read).getVisibility());
        assertTrue(withText(page.getWindow().getDecorView(), app.getString(R.string.clear_all)) != null);

        ListView list = page.getPageListView();
        // The click position adds the header count so that it names the same row that row(page, 0)
        // built.
        list.performItemClick(row(page, 0), list.getHeaderViewsCount(), 0);
        Intent[] opened = new Intent[1];
        // The page only opens after the server has marked the message read on a worker thread, so
        // the test polls. The one-element array lets the lambda hand back the intent it found.
        waitUntil(() -> (opened[0] = nextStarted(page)) != null);
        assertEquals(WebViewHelperActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(server.baseUrl() + "news/801", opened[0].getStringExtra("url"));
        assertEquals(app.getString(R.string.system_news), opened[0].getStringExtra("title"));
        // The server row is now read, and a newly built row 0 hides its marker, so the page also
        // changed its own copy of the data.
        assertEquals("1", server.row("messages", "info_id", "801").getString("is_read"));
        assertEquals(View.GONE, row(page, 0).findViewById(R.id.tv_item_system_news_is_read).getVisibility());
    }

    @Test
    public void messageGoneFromTheServerIsRefusedAndNotOpened() throws Exception {
        SystemNewsListActivity page = fromUserCentre("1", R.id.llayout_user_center_system_msg, SystemNewsListActivity.class);
        waitUntil(() -> loaded(page));
        // Deletes message 801 from the server while the page still lists it at row 0; the returned
        // id confirms which row was removed.
        assertEquals("801", ((JSONObject) server.table("messages").remove(0)).getString("info_id"));
        ListView list = page.getPageListView();
        list.performItemClick(row(page, 0), list.getHeaderViewsCount(), 0);
        waitUntil(() -> "消息不存在".equals(toast()));
        // A refused read opens no page and leaves the local row unread.
        assertEquals(null, nextStarted(page));
        assertEquals(View.VISIBLE, row(page, 0).findViewById(R.id.tv_item_system_news_is_read).getVisibility());
    }

    @Test
    public void longPressDeletesAfterConfirmAndClearAllEmptiesTheList() throws Exception {
        SystemNewsListActivity page = fromUserCentre("1", R.id.llayout_user_center_system_msg, SystemNewsListActivity.class);
        waitUntil(() -> loaded(page));
        ListView list = page.getPageListView();
        // A long press at position 0 is not consumed: the listener returns false and no delete
        // dialog appears.
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
        list.getOnItemLongClickListener().onItemLongClick(list, row(page, 1), list.getHeaderViewsCount() + 1, 0);
        idle();
        // Cancelling the first dialog must leave both of user 1's messages on the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, server.rows("messages", "user_id", "1").size());

        list.getOnItemLongClickListener().onItemLongClick(list, row(page, 1), list.getHeaderViewsCount() + 1, 0);
        idle();
        confirm();
        waitUntil(() -> page.getPageDataList().size() == 1);
        assertEquals("删除成功", toast());
        assertEquals(null, server.row("messages", "info_id", "802"));
        // The deleted row leaves the page's list as well, and 801 is the only row left.
        assertEquals("801", page.getPageDataList().get(0).getInfo_id());

        TextView clearAll = withText(page.getWindow().getDecorView(), app.getString(R.string.clear_all));
        // The click listener is set on the parent of the clear-all text, so the click goes to the
        // parent.
        click((View) clearAll.getParent());
        confirm();
        waitUntil(() -> "消息已清空".equals(toast()));
        assertEquals(0, server.rows("messages", "user_id", "1").size());
        // Clear-all removes only user 1's messages; one message row of another user stays in the
        // table.
        assertEquals(1, server.table("messages").length());
        // With an empty list, the clear-all action is hidden and the no-data text is shown.
        assertEquals(null, withText(page.getWindow().getDecorView(), app.getString(R.string.clear_all)));
        assertNotNull(withText(page.getWindow().getDecorView(), app.getString(R.string.hh_no_data)));
    }

    @Test
    public void personalBillsListPaidOrdersWithTheirTotal() throws Exception {
        UserPersonalBillsActivity page = fromUserCentre("1", R.id.tv_user_center_personal_bills, UserPersonalBillsActivity.class);
        waitUntil(() -> loaded(page));
        // User 1 has seven paid orders. The footer's ￥679.00 is the total of all seven, while row
        // 0, order 602, shows its own ￥79.00.
        assertEquals(7, page.getPageDataList().size());
        View first = row(page, 0);
        assertEquals("订单号：2024060100602", text(first, R.id.tv_personal_order_sn));
        assertEquals("￥79.00", text(first, R.id.tv_personal_total_price));
        assertEquals("￥679.00", text(page.getWindow().getDecorView(), R.id.tv_total_money));

        click(first.findViewById(R.id.tv_personal_order_sn));
        Intent detail = nextStarted(page);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The order number text opens the order detail page and passes the order's id, not its
        // order number.
        assertEquals("602", detail.getStringExtra("orderId"));
    }

    @Test
    public void billOfTheFirstPageStillOpensOnceTheNextPageIsLoaded() throws Exception {
        for (int i = 0; i < 24; i++) {
            // Each copy of order 602 keeps every field except its id (700 to 709, then 7010 to
            // 7023) and its payment time. That gives 24 more paid bills for user 1, 31 in all,
            // which the list only reaches after loading another page.
            server.table("orders").put(new JSONObject(server.order("602").toString()).put("order_id", "70" + i).put("payment_at", 1000 + i));
        }
        UserPersonalBillsActivity page = fromUserCentre("1", R.id.tv_user_center_personal_bills, UserPersonalBillsActivity.class);
        waitUntil(() -> loaded(page));
        ListView list = page.getPageListView();
        // Jumping to the last row does not report a scroll state by itself. Sending touch-scroll
        // and then idle through AbsListView's private reportScrollStateChange makes the list's
        // scroll listener see a scroll that ended at the bottom, and that starts the next page
        // load.
        list.setSelection(list.getCount() - 1);
        idle();
        for (int state : new int[]{AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL, AbsListView.OnScrollListener.SCROLL_STATE_IDLE}) {
            ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "reportScrollStateChange", ClassParameter.from(int.class, state));
        }
        waitUntil(() -> page.getPageDataList().size() == 31);
        // After the next page has been appended, row 0 must still open its own order, 602.
        click(row(page, 0).findViewById(R.id.tv_personal_order_sn));
        assertEquals("602", nextStarted(page).getStringExtra("orderId"));
    }

    @Test
    public void businessBillsAreForMerchantsAndCoverThisMonth() throws Exception {
        loginAs("1");
        MainActivity buyer = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("position", 3));
        // The seeded buyer does not see the business bills entry on the user-centre tab.
        assertEquals(View.GONE, buyer.findViewById(R.id.tv_user_center_business_bills).getVisibility());

        // The server stores times in epoch seconds. Paid orders of merchant 2 are moved to now,
        // except 603, which goes back 40 × 86400 = 3,456,000 seconds. That is always before the
        // current month, so only two bills remain in this month.
        long now = System.currentTimeMillis() / 1000;
        for (JSONObject order : server.rows("orders", "merchant_id", "2")) {
            if (order.optLong("payment_at") > 0) {
                order.put("payment_at", "603".equals(order.getString("order_id")) ? now - 40 * 86400 : now);
            }
        }
        UserBusinessBillsListActivity page = fromUserCentre("2", R.id.tv_user_center_business_bills, UserBusinessBillsListActivity.class);
        waitUntil(() -> loaded(page));
        assertEquals(2, page.getPageDataList().size());
        View first = row(page, 0);
        // The row's date is today's date in the default time zone, in yyyy-MM-dd format.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(first, R.id.tv_business_bills_time));
        assertEquals("款号：T1001", text(first, R.id.tv_business_bills_style));
        assertEquals("数量：1", text(first, R.id.tv_business_bills_num));
        assertEquals("￥39.00", text(first, R.id.tv_business_bills_total_price));
        assertEquals("￥5.00", text(first, R.id.tv_business_bills_price));
        // The footer adds up the quantities and totals of the listed bills: 6 items for ￥384.00.
        assertEquals("共6件 合计：￥384.00", text(page.getWindow().getDecorView(), R.id.tv_total_money));
    }

    @Test
    public void emptyBillsShowNoData() throws Exception {
        UserPersonalBillsActivity personal = fromUserCentre("3", R.id.tv_user_center_personal_bills, UserPersonalBillsActivity.class);
        waitUntil(() -> withText(personal.getWindow().getDecorView(), app.getString(R.string.hh_no_data)) != null);
        // When there are no bills, the total view is not in the layout at all.
        assertEquals(null, personal.findViewById(R.id.tv_total_money));
        // User 3's session is still in place, so the business page opened directly has no bills
        // either.
        UserBusinessBillsListActivity business = start(UserBusinessBillsListActivity.class);
        waitUntil(() -> withText(business.getWindow().getDecorView(), app.getString(R.string.hh_no_data)) != null);
    }
}
