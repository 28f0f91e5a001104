/*
 * Tests for the cart tab of MainActivity: merchant and goods rows, check marks and totals,
 * quantity changes, deletes, choosing and editing the delivery address, settling to an order and
 * the pay screen. The activity controller is kept in a field so tests can pause and resume the
 * activity to reload the cart, or destroy or recreate it. Rows are found by child index in the
 * cart list, and check marks by the drawable resource each image was created from. The tall screen
 * qualifier is there because a ListView only has child views for rows it has laid out.
 */
package com.zenvirix.baicaihui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvirix.baicaihui.base.address.ui.UserAddressAddActivity;
import com.zenvirix.baicaihui.base.address.ui.UserAddressListActivity;
import com.zenvirix.baicaihui.ui.PayActivity;
import com.zenvirix.baicaihui.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14-J17: the cart, its delivery address, settling and paying. */
@Config(qualifiers = "h1600dp")
public class CartTest extends AppTestCase {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** Logs in as the buyer and opens tab 2 from the start screen, waiting for the cart (loaded twice). */
    private View openCart() throws Exception {
        loginAs("1");
        // No position extra is given, so the app opens on its start screen and the cart tab is
        // reached by tapping its label.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        View root = main.getWindow().getDecorView();
        click(withText(root, "购物车"));
        waitUntil(() -> withText(root, "CG100001") != null);
        // Seeing the first order number only proves that the first load has finished. Waiting for
        // the workers also covers the second load, so later checks do not race a rebind.
        waitForWorkers();
        return root;
    }

    /** Leaves and comes back to the page, which reloads the cart. */
    private void reload() throws Exception {
        ListView list = main.findViewById(R.id.lv_sc_shop_car);
        Object adapter = list.getAdapter();
        controller.pause().resume();
        // Pausing and resuming starts a reload. A different adapter object shows that the new data
        // has been bound; the check compares identity.
        waitUntil(() -> list.getAdapter() != adapter);
    }

    private static String t(View view) {
        return ((TextView) view).getText().toString();
    }

    private String text(int id) {
        return t(main.findViewById(id));
    }

    private String s(int id) {
        return app.getString(id);
    }

    private JSONObject cart(String id) {
        return server.row("cart", "shop_cart_id", id);
    }

    /** A view of the merchant row at that position (of its first goods row for goods views). */
    private <V extends View> V inRow(int merchant, int id) {
        // A child index matches a list position only while the list is scrolled to the top. For
        // goods views, findViewById returns the first match in the merchant's nested goods list.
        return ((ListView) main.findViewById(R.id.lv_sc_shop_car)).getChildAt(merchant).findViewById(id);
    }

    private String totals() {
        return text(R.id.tv_sc_go_settle) + " " + text(R.id.tv_sc_num_and_money);
    }

    /** The check drawables of merchant 0, goods 0 of merchant 0 and "all". */
    private String checks() {
        // Index 0 of the compound drawables is the left one, where the "all" check mark is drawn.
        int all = shadowOf(((TextView) main.findViewById(R.id.tv_sc_check_all)).getCompoundDrawables()[0]).getCreatedFromResId();
        return drawn(inRow(0, R.id.iv_shop_cart_merchant_check)) + drawn(inRow(0, R.id.img_isc_check_state))
                + (all == R.drawable.sc_check ? "1" : "0");
    }

    private static String drawn(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.sc_check ? "1" : "0";
    }

    private void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Makes sure the latest dialog is the delete question before answering it.
        assertEquals(s(R.string.sc_is_delete_goods), shadowOf(dialog).getMessage().toString());
        click(dialog.getButton(button));
    }

    @Test
    public void cartListsMerchantsAndChecksRecomputeTotals() throws Exception {
        openCart();
        assertEquals("青禾童装 粉色110", t(inRow(1, R.id.tv_shop_cart_merchant)) + " " + t(inRow(1, R.id.tv_isc_spec)));
        assertEquals("张三", text(R.id.tv_sc_shop_car_consignee));
        assertEquals("去结算(0) 合计：￥0.00", totals());
        click(inRow(0, R.id.img_isc_check_state));
        // Goods 301 has a quantity of 2 at ￥39.00, which gives ￥78.00. It is merchant 0's only
        // goods row, so checking it also checks the merchant, but not "all".
        assertEquals("去结算(2) 合计：￥78.00 110", totals() + " " + checks());
        click(inRow(1, R.id.iv_shop_cart_merchant_check));
        // Checking merchant 1 adds its one item at ￥45.00: 3 items for ￥123.00, and now every row
        // is checked, so "all" is checked too.
        assertEquals("去结算(3) 合计：￥123.00 111", totals() + " " + checks());
        click(main.findViewById(R.id.tv_sc_check_all));
        // Tapping "all" while everything is checked clears every check.
        assertEquals("去结算(0) 合计：￥0.00 000", totals() + " " + checks());
        click(main.findViewById(R.id.tv_sc_check_all));
        click(inRow(0, R.id.img_isc_check_state));
        // "All" is checked again, then goods 0 is unchecked. Only merchant 1's item is left, 1
        // item for ￥45.00, and neither merchant 0 nor "all" shows as checked.
        assertEquals("去结算(1) 合计：￥45.00 000", totals() + " " + checks());
    }

    @Test
    public void plusAndMinusChangeTheQuantityOnTheServerNotBelowOne() throws Exception {
        openCart();
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(inRow(1, R.id.img_isc_num_reduce));
        // Minus at quantity 1 is ignored on the device: no dialog opens and the quantity stays at
        // 1.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals("1", t(inRow(1, R.id.tv_isc_buy_num)));
        click(inRow(0, R.id.img_isc_check_state));
        click(inRow(0, R.id.img_isc_num_add));
        waitUntil(() -> "3".equals(t(inRow(0, R.id.tv_isc_buy_num))));
        // Plus raises goods 301 from 2 to 3, both on the server and in the totals: 3 × 39.00 =
        // 117.00.
        assertEquals("3 去结算(3) 合计：￥117.00", cart("301").getString("buy_num") + " " + totals());
        click(inRow(0, R.id.img_isc_num_reduce));
        waitUntil(() -> "去结算(2) 合计：￥78.00".equals(totals()));
        assertEquals("2", cart("301").getString("buy_num"));
        // the server refuses more than the stock: the quantity stays
        server.goods("11").getJSONArray("specification_list").getJSONObject(0).put("stock", "2");
        click(inRow(0, R.id.img_isc_num_add));
        waitUntil(() -> "库存不足".equals(toast()));
        assertEquals("2 2", t(inRow(0, R.id.tv_isc_buy_num)) + " " + cart("301").getString("buy_num"));
    }

    @Test
    public void deleteAsksThenRemovesTheRowOnTheServer() throws Exception {
        // Adds spec 103 of goods 12 for user 1. It shows up as the second goods row under merchant
        // 0.
        server.table("cart").put(new JSONObject().put("shop_cart_id", "303").put("user_id", "1")
                .put("goods_id", "12").put("specification_id", "103").put("buy_num", "1"));
        View root = openCart();
        // This checks merchant 1's only goods row, so one item stays checked after the deletes
        // below.
        click(inRow(1, R.id.img_isc_check_state));
        ListView goods = inRow(0, R.id.lv_shop_cart_merchant_goods_list);
        click(goods.getChildAt(1).findViewById(R.id.tv_isc_delete));
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertNotNull(cart("303"));
        click(goods.getChildAt(1).findViewById(R.id.tv_isc_delete));
        answer(AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> cart("303") == null && "删除成功".equals(toast()));
        // the first merchant's goods stay unchecked, so neither it nor "all" shows checked
        assertEquals("去结算(1) 000", text(R.id.tv_sc_go_settle) + " " + checks());
        click(inRow(0, R.id.tv_isc_delete));
        answer(AlertDialog.BUTTON_POSITIVE);
        // Deleting merchant 0's last goods row also removes its merchant row, so merchant 1 moves
        // up to index 0.
        waitUntil(() -> withText(root, "白菜服饰") == null);
        assertNull(cart("301"));
        click(inRow(0, R.id.tv_isc_delete));
        answer(AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> withText(root, s(R.string.hh_no_data)) != null);
        // Deleting the last row shows the no-data text and leaves user 1 with no cart rows on the
        // server.
        assertEquals(0, server.rows("cart", "user_id", "1").size());
    }

    @Test
    public void deleteAnsweredAfterTheCartWasClosedStillRemovesTheRow() throws Exception {
        openCart();
        // The confirm and the destroy happen inside one block that holds the server's monitor.
        // waitForWorkers afterwards lets the delete run to its end, and the row must still be
        // removed.
        synchronized (server) { // the answer comes after the user has left the screen
            click(inRow(0, R.id.tv_isc_delete));
            answer(AlertDialog.BUTTON_POSITIVE);
            controller.pause().stop().destroy();
        }
        waitForWorkers();
        assertNull(cart("301"));
    }

    @Test
    public void chosenAndEditedAddressComeBackAndAreSettledTo() throws Exception {
        openCart();
        click(main.findViewById(R.id.ll_sc_shop_car_choose_address));
        Intent choose = nextStarted(main);
        // The address list opens in choose mode; picking a row sets RESULT_OK and a result intent
        // that is then passed to main.
        assertTrue(choose.getBooleanExtra("isChooseAddress", false));
        UserAddressListActivity list = start(UserAddressListActivity.class, choose);
        waitUntil(() -> withText(list.getWindow().getDecorView(), "李四") != null);
        ListView rows = list.getPageListView();
        View row = withText(list.getWindow().getDecorView(), "李四");
        int position = rows.getPositionForView(row);
        rows.performItemClick(row, position, rows.getItemIdAtPosition(position));
        assertEquals(RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(main).receiveResult(choose, RESULT_OK, shadowOf(list).getResultIntent());
        idle();
        assertEquals("李四 收货地址：浙江省杭州市西湖区文三路2号", text(R.id.tv_sc_shop_car_consignee) + " " + text(R.id.tv_sc_shop_car_address));

        click(main.findViewById(R.id.tv_sc_shop_car_edit_address));
        Intent edit = nextStarted(main);
        // The edit intent names the chosen address, 702, and tells the form it was opened from the
        // cart.
        assertEquals("702 true", edit.getStringExtra("id") + " " + edit.getBooleanExtra("from_shop_cart", false));
        UserAddressAddActivity form = start(UserAddressAddActivity.class, edit);
        waitUntil(() -> form.findViewById(R.id.et_address_add_consignee) != null);
        EditText consignee = form.findViewById(R.id.et_address_add_consignee);
        assertEquals("李四", consignee.getText().toString());
        consignee.setText("李小四");
        click(form.findViewById(R.id.tv_address_add_save));
        // The form finishes itself after its save, and the server row already holds the new name.
        waitUntil(form::isFinishing);
        assertEquals("李小四", server.row("addresses", "address_id", "702").getString("consignee"));
        shadowOf(main).receiveResult(edit, RESULT_OK, shadowOf(form).getResultIntent());
        idle();
        assertEquals("李小四", text(R.id.tv_sc_shop_car_consignee));
        // the cart keeps the picked address when it reloads, and settles to it
        reload();
        // Only merchant 1 is checked before settling, and the new order carries the edited
        // consignee.
        click(inRow(1, R.id.iv_shop_cart_merchant_check));
        click(main.findViewById(R.id.tv_sc_go_settle));
        waitUntil(() -> nextStarted(main) != null);
        assertEquals("李小四", server.lastRow("orders").getString("consignee"));
    }

    @Test
    public void addressChosenWhileTheScreenWasRecreatedIsShown() throws Exception {
        openCart();
        click(main.findViewById(R.id.ll_sc_shop_car_choose_address));
        // peek leaves the intent in the queue, so nextStarted below still gets it. The request
        // code is needed to send the result to the recreated activity.
        int request = shadowOf(main).peekNextStartedActivityForResult().requestCode;
        UserAddressListActivity list = start(UserAddressListActivity.class, nextStarted(main));
        waitUntil(() -> withText(list.getWindow().getDecorView(), "李四") != null);
        ListView rows = list.getPageListView();
        View row = withText(list.getWindow().getDecorView(), "李四");
        rows.performItemClick(row, rows.getPositionForView(row), 0);
        synchronized (server) { // the result comes back before the recreated cart has loaded
            // recreate returns a new activity, and main is reassigned so the helpers use it.
            main = controller.recreate().get();
            shadowOf(main).callOnActivityResult(request, RESULT_OK, shadowOf(list).getResultIntent());
            idle();
        }
        // The cart tab's fragment is looked up by its tag on the new activity, and the test waits
        // until its view has been built.
        View cart = main.getSupportFragmentManager().findFragmentByTag("hh_tab_2").getView();
        waitUntil(() -> cart.findViewById(R.id.tv_sc_shop_car_consignee) != null);
        assertEquals("李四", t(cart.findViewById(R.id.tv_sc_shop_car_consignee)));
    }

    @Test
    public void settleNeedsAnAddressAndCheckedGoodsThenMakesTheOrderAndOpensPay() throws Exception {
        for (JSONObject address : server.rows("addresses", "user_id", "1")) {
            // With all of user 1's addresses moved to user 9, the cart has no address and shows
            // its choose prompt.
            address.put("user_id", "9");
        }
        View root = openCart();
        assertTrue(main.findViewById(R.id.tv_sc_shop_car_choose_address).isShown());
        click(main.findViewById(R.id.tv_sc_check_all));
        click(main.findViewById(R.id.tv_sc_go_settle));
        // Settling without an address stops with a toast before any order is made.
        assertEquals(s(R.string.please_choose_address), toast());
        server.row("addresses", "address_id", "701").put("user_id", "1");
        reload();
        click(main.findViewById(R.id.tv_sc_go_settle));
        // After the reload every check has been cleared, so settling now stops at the goods check.
        // The orders table still holds its 9 seed rows.
        assertEquals(s(R.string.sc_please_choose_goods), toast());
        assertNull(nextStarted(main));
        assertEquals(9, server.table("orders").length());

        // Only merchant 0 is settled: goods 301 with a quantity of 2.
        click(inRow(0, R.id.iv_shop_cart_merchant_check));
        click(main.findViewById(R.id.tv_sc_go_settle));
        Intent[] pay = new Intent[1];
        waitUntil(() -> (pay[0] = nextStarted(main)) != null);
        JSONObject order = server.lastRow("orders");
        assertEquals("1 2 张三", order.getString("order_state") + " " + order.getString("merchant_id") + " " + order.getString("consignee"));
        assertEquals("2", order.getJSONArray("goods_list").getJSONObject(0).getString("goods_num"));
        // Settling removes only the settled cart row; the unchecked 302 stays.
        assertNull(cart("301"));
        assertNotNull(cart("302"));
        assertEquals(PayActivity.class.getName(), pay[0].getComponent().getClassName());
        // The pay screen gets the new order's batch number and 2 × 39.00 + 10.00 freight = 88.00,
        // with the freight also passed on its own.
        assertEquals(order.getString("batch_order_sn") + " 88.00 10.00", pay[0].getStringExtra("order_sn") + " "
                + pay[0].getStringExtra("account") + " " + pay[0].getStringExtra("logistics_fee"));
        assertNull(withText(root, "白菜服饰"));
        assertEquals("去结算(0) 合计：￥0.00", totals());
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Registering the package with the shadow package manager makes the pay screen's install
        // check pass.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void payNeedsTheAppsAndThroughTheStandInsStaysUnpaid() throws Exception {
        PayActivity pay = start(PayActivity.class, new Intent(app, PayActivity.class).putExtra("order_sn", "2024060100601")
                .putExtra("account", "88.00").putExtra("logistics_fee", "10.00").putExtra("memo", ""));
        assertEquals("￥88.00（含运费￥10.00）", t(pay.findViewById(R.id.tv_pay_amount)) + t(pay.findViewById(R.id.tv_pay_logistics_fee)));
        assertTrue(((RadioButton) pay.findViewById(R.id.rb_pay_alipay)).isChecked());
        click(pay.findViewById(R.id.tv_pay_sure));
        // Without the Alipay package installed, paying stops at a toast and no payment row is
        // written.
        assertEquals(s(R.string.hh_alipay_uninstalled), toast());
        assertEquals(0, server.table("payments").length());
        install("com.eg.android.AlipayGphone");
        click(pay.findViewById(R.id.tv_pay_sure));
        // The check waits both for the payment row and for the progress dialog to close, so the
        // screen is settled before its state is checked.
        waitUntil(() -> server.table("payments").length() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("2 88.00", server.lastRow("payments").getString("pay_type") + " " + server.lastRow("payments").getString("amount"));
        assertFalse(pay.isFinishing());
        // The payment row alone does not mark the order paid, and the pay screen stays open.
        assertEquals("1", server.order("601").getString("order_state"));

        click(pay.findViewById(R.id.rb_pay_wechat));
        click(pay.findViewById(R.id.tv_pay_sure));
        assertEquals(s(R.string.hh_wechat_uninstalled), toast());
        install("com.tencent.mm");
        click(pay.findViewById(R.id.tv_pay_sure));
        waitUntil(() -> s(R.string.wx_pay_not_support).equals(toast()));
        // The WeChat attempt writes its own payment row, with pay type 3.
        assertEquals("3", server.lastRow("payments").getString("pay_type"));
        // This response is what WXPayEntryActivity receives when it starts. Its error code leads
        // to the cancel toast, and the pay screen still stays open.
        WXAPIFactory.setNextResponse(new BaseResp() {
            { errCode = -2; }
            @Override
            public int getType() {
                return 5;
            }
        });
        start(WXPayEntryActivity.class);
        assertEquals(s(R.string.wx_pay_cancel), toast());
        assertFalse(pay.isFinishing());
    }
}
