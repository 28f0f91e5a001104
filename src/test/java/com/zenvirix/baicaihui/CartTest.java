package com.zenvirix.baicaihui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J14-J17: the cart, its delivery address, settling and paying. */
@Config(qualifiers = "h1600dp")
public class CartTest extends AppTestCase {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** Logs in as the buyer and opens tab 2 from the start screen, waiting for the cart. */
    private View openCart() throws Exception {
        loginAs("1");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
        RadioGroup tabs = (RadioGroup) ((RadioButton) withText(main.getWindow().getDecorView(), "购物车")).getParent();
        click(tabs.getChildAt(2));
        View root = main.getWindow().getDecorView();
        waitUntil(() -> withText(root, "CG100001") != null);
        return root;
    }

    /** Leaves and comes back to the page, which reloads the cart. */
    private void reload() throws Exception {
        ListView list = main.findViewById(R.id.lv_sc_shop_car);
        Object adapter = list.getAdapter();
        controller.pause().resume();
        waitUntil(() -> list.getAdapter() != adapter);
    }

    private TextView view(int id) {
        return main.findViewById(id);
    }

    /** A view of the merchant row at that position (its only goods row for goods views). */
    private <V extends View> V inRow(int merchant, int id) {
        return ((ListView) main.findViewById(R.id.lv_sc_shop_car)).getChildAt(merchant).findViewById(id);
    }

    private String text(int id) {
        return view(id).getText().toString();
    }

    private String totals() {
        return text(R.id.tv_sc_go_settle) + " " + text(R.id.tv_sc_num_and_money);
    }

    private static int drawn(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private AlertDialog dialog(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void cartListsMerchantsAndChecksRecomputeTotals() throws Exception {
        View root = openCart();
        assertEquals("白菜服饰", ((TextView) inRow(0, R.id.tv_shop_cart_merchant)).getText().toString());
        assertEquals("青禾童装", ((TextView) inRow(1, R.id.tv_shop_cart_merchant)).getText().toString());
        assertNotNull(withText(root, "纯棉短袖T恤"));
        assertEquals("张三", text(R.id.tv_sc_shop_car_consignee));
        assertEquals("去结算(0) 合计：￥0.00", totals());
        click(inRow(0, R.id.img_isc_check_state));
        assertEquals("去结算(2) 合计：￥78.00", totals());
        assertEquals(R.drawable.sc_check, drawn(inRow(0, R.id.iv_shop_cart_merchant_check)));
        click(inRow(1, R.id.iv_shop_cart_merchant_check));
        assertEquals("去结算(3) 合计：￥123.00", totals());
        assertEquals(R.drawable.sc_check, drawn(inRow(1, R.id.img_isc_check_state)));
        assertEquals(R.drawable.sc_check, shadowOf(view(R.id.tv_sc_check_all).getCompoundDrawables()[0]).getCreatedFromResId());
        click(view(R.id.tv_sc_check_all));
        assertEquals("去结算(0) 合计：￥0.00", totals());
        assertEquals(R.drawable.sc_uncheck, drawn(inRow(0, R.id.img_isc_check_state)));
        click(view(R.id.tv_sc_check_all));
        assertEquals("去结算(3) 合计：￥123.00", totals());
        click(inRow(0, R.id.img_isc_check_state));
        assertEquals("去结算(1) 合计：￥45.00", totals());
        assertEquals(R.drawable.sc_uncheck, drawn(inRow(0, R.id.iv_shop_cart_merchant_check)));
    }

    @Test
    public void plusAndMinusChangeTheQuantityOnTheServerNotBelowOne() throws Exception {
        openCart();
        click(inRow(0, R.id.img_isc_check_state));
        click(inRow(0, R.id.img_isc_num_add));
        waitUntil(() -> "3".equals(((TextView) inRow(0, R.id.tv_isc_buy_num)).getText().toString()));
        assertEquals("3", server.row("cart", "shop_cart_id", "301").getString("buy_num"));
        assertEquals("去结算(3) 合计：￥117.00", totals());
        click(inRow(0, R.id.img_isc_num_reduce));
        waitUntil(() -> "2".equals(server.row("cart", "shop_cart_id", "301").getString("buy_num")));
        click(inRow(0, R.id.img_isc_num_reduce));
        waitUntil(() -> "1".equals(((TextView) inRow(0, R.id.tv_isc_buy_num)).getText().toString()));
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(inRow(0, R.id.img_isc_num_reduce));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals("1", server.row("cart", "shop_cart_id", "301").getString("buy_num"));
        assertEquals("去结算(1) 合计：￥39.00", totals());
        // the server refuses more than the stock: the quantity stays
        server.goods("11").getJSONArray("specification_list").getJSONObject(0).put("stock", "1");
        click(inRow(0, R.id.img_isc_num_add));
        waitUntil(() -> "库存不足".equals(toast()));
        assertEquals("1", ((TextView) inRow(0, R.id.tv_isc_buy_num)).getText().toString());
        assertEquals("1", server.row("cart", "shop_cart_id", "301").getString("buy_num"));
    }

    @Test
    public void deleteAsksThenRemovesTheRowOnTheServer() throws Exception {
        View root = openCart();
        click(inRow(0, R.id.tv_isc_delete));
        click(dialog(app.getString(R.string.sc_is_delete_goods)).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertNotNull(server.row("cart", "shop_cart_id", "301"));
        click(inRow(0, R.id.tv_isc_delete));
        click(dialog(app.getString(R.string.sc_is_delete_goods)).getButton(DialogInterface.BUTTON_POSITIVE));
        waitUntil(() -> withText(root, "白菜服饰") == null);
        assertNull(server.row("cart", "shop_cart_id", "301"));
        assertEquals("删除成功", toast());
        assertEquals("青禾童装", ((TextView) inRow(0, R.id.tv_shop_cart_merchant)).getText().toString());
        click(inRow(0, R.id.tv_isc_delete));
        click(dialog(app.getString(R.string.sc_is_delete_goods)).getButton(DialogInterface.BUTTON_POSITIVE));
        waitUntil(() -> withText(root, app.getString(R.string.hh_no_data)) != null);
        assertEquals(0, server.rows("cart", "user_id", "1").size());
    }

    @Test
    public void afterADeleteCheckAllReflectsEveryMerchant() throws Exception {
        server.table("cart").put(new JSONObject().put("shop_cart_id", "303").put("user_id", "1")
                .put("goods_id", "12").put("specification_id", "103").put("buy_num", "1"));
        openCart();
        click(inRow(1, R.id.img_isc_check_state));
        ListView goods = inRow(0, R.id.lv_shop_cart_merchant_goods_list);
        click(goods.getChildAt(1).findViewById(R.id.tv_isc_delete));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        waitUntil(() -> server.row("cart", "shop_cart_id", "303") == null && "删除成功".equals(toast()));
        // the first merchant's goods stay unchecked, so neither it nor "all" shows checked
        assertEquals(R.drawable.sc_uncheck, drawn(inRow(0, R.id.iv_shop_cart_merchant_check)));
        assertEquals(R.drawable.sc_uncheck, shadowOf(view(R.id.tv_sc_check_all).getCompoundDrawables()[0]).getCreatedFromResId());
        click(view(R.id.tv_sc_check_all));
        assertEquals("去结算(3) 合计：￥123.00", totals());
    }

    @Test
    public void chooseAndEditAddressComeBackToTheCart() throws Exception {
        openCart();
        click(main.findViewById(R.id.ll_sc_shop_car_choose_address));
        Intent choose = nextStarted(main);
        assertEquals(UserAddressListActivity.class.getName(), choose.getComponent().getClassName());
        assertTrue(choose.getBooleanExtra("isChooseAddress", false));
        UserAddressListActivity list = start(UserAddressListActivity.class, choose);
        waitUntil(() -> withText(list.getWindow().getDecorView(), "李四") != null);
        ListView rows = list.getPageListView();
        View row = withText(list.getWindow().getDecorView(), "李四");
        int position = rows.getPositionForView(row);
        rows.performItemClick(row, position, rows.getItemIdAtPosition(position));
        idle();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(main).receiveResult(choose, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        idle();
        assertEquals("李四", text(R.id.tv_sc_shop_car_consignee));
        assertEquals("收货地址：浙江省杭州市西湖区文三路2号", text(R.id.tv_sc_shop_car_address));

        click(view(R.id.tv_sc_shop_car_edit_address));
        Intent edit = nextStarted(main);
        assertEquals(UserAddressAddActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("702", edit.getStringExtra("id"));
        UserAddressAddActivity form = start(UserAddressAddActivity.class, edit);
        waitUntil(() -> form.findViewById(R.id.et_address_add_consignee) != null);
        EditText consignee = form.findViewById(R.id.et_address_add_consignee);
        assertEquals("李四", consignee.getText().toString());
        consignee.setText("李小四");
        click(form.findViewById(R.id.tv_address_add_save));
        waitUntil(form::isFinishing);
        assertEquals("李小四", server.row("addresses", "address_id", "702").getString("consignee"));
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        idle();
        assertEquals("李小四", text(R.id.tv_sc_shop_car_consignee));
        // the cart keeps the picked address when it reloads
        reload();
        click(inRow(1, R.id.iv_shop_cart_merchant_check));
        click(view(R.id.tv_sc_go_settle));
        waitUntil(() -> nextStarted(main) != null);
        assertEquals("李小四", server.lastRow("orders").getString("consignee"));
    }

    @Test
    public void settleNeedsAnAddressAndCheckedGoods() throws Exception {
        for (JSONObject address : server.rows("addresses", "user_id", "1")) {
            address.put("user_id", "9");
        }
        openCart();
        assertTrue(view(R.id.tv_sc_shop_car_choose_address).isShown());
        click(view(R.id.tv_sc_check_all));
        click(view(R.id.tv_sc_go_settle));
        assertEquals(app.getString(R.string.please_choose_address), toast());
        server.row("addresses", "address_id", "701").put("user_id", "1");
        reload();
        assertEquals("张三", text(R.id.tv_sc_shop_car_consignee));
        click(view(R.id.tv_sc_go_settle));
        assertEquals(app.getString(R.string.sc_please_choose_goods), toast());
        assertNull(nextStarted(main));
        assertEquals(9, server.table("orders").length());
    }

    @Test
    public void settleMakesTheOrderDropsTheRowsAndOpensPay() throws Exception {
        View root = openCart();
        click(inRow(0, R.id.iv_shop_cart_merchant_check));
        click(view(R.id.tv_sc_go_settle));
        Intent[] pay = new Intent[1];
        waitUntil(() -> (pay[0] = nextStarted(main)) != null);
        JSONObject order = server.lastRow("orders");
        assertEquals("1", order.getString("order_state"));
        assertEquals("2", order.getString("merchant_id"));
        assertEquals("张三", order.getString("consignee"));
        assertEquals("2", order.getJSONArray("goods_list").getJSONObject(0).getString("goods_num"));
        assertNull(server.row("cart", "shop_cart_id", "301"));
        assertNotNull(server.row("cart", "shop_cart_id", "302"));
        assertEquals(PayActivity.class.getName(), pay[0].getComponent().getClassName());
        assertEquals(order.getString("batch_order_sn"), pay[0].getStringExtra("order_sn"));
        assertEquals("88.00", pay[0].getStringExtra("account"));
        assertEquals("10.00", pay[0].getStringExtra("logistics_fee"));
        assertNull(withText(root, "白菜服饰"));
        assertEquals("青禾童装", ((TextView) inRow(0, R.id.tv_shop_cart_merchant)).getText().toString());
        assertEquals("去结算(0) 合计：￥0.00", totals());
    }

    private PayActivity pay(String sn) {
        Intent intent = new Intent(app, PayActivity.class).putExtra("order_sn", sn).putExtra("account", "88.00")
                .putExtra("logistics_fee", "10.00").putExtra("memo", "");
        return start(PayActivity.class, intent);
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void alipayNeedsTheAppAnswersUnpaidAndPaysOnlyWhenTheTestSaysSo() throws Exception {
        PayActivity pay = pay("2024060100601");
        assertEquals("￥88.00", ((TextView) pay.findViewById(R.id.tv_pay_amount)).getText().toString());
        assertEquals("（含运费￥10.00）", ((TextView) pay.findViewById(R.id.tv_pay_logistics_fee)).getText().toString());
        assertTrue(((RadioButton) pay.findViewById(R.id.rb_pay_alipay)).isChecked());
        click(pay.findViewById(R.id.tv_pay_sure));
        assertEquals(app.getString(R.string.hh_alipay_uninstalled), toast());
        assertEquals(0, server.table("payments").length());

        install("com.eg.android.AlipayGphone");
        click(pay.findViewById(R.id.tv_pay_sure));
        waitUntil(() -> server.table("payments").length() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        JSONObject payment = server.lastRow("payments");
        assertEquals("2", payment.getString("pay_type"));
        assertEquals("88.00", payment.getString("amount"));
        assertFalse(pay.isFinishing());
        assertEquals("1", server.order("601").getString("order_state"));

        PayTask.setNextResultStatus("9000");
        click(pay.findViewById(R.id.tv_pay_sure));
        waitUntil(pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }

    @Test
    public void wechatNeedsTheAppAndItsAnswerComesBackByBroadcast() throws Exception {
        PayActivity pay = pay("2024060100601");
        click(pay.findViewById(R.id.rb_pay_wechat));
        click(pay.findViewById(R.id.tv_pay_sure));
        assertEquals(app.getString(R.string.hh_wechat_uninstalled), toast());
        install("com.tencent.mm");
        click(pay.findViewById(R.id.tv_pay_sure));
        waitUntil(() -> app.getString(R.string.wx_pay_not_support).equals(toast()));
        assertEquals("3", server.lastRow("payments").getString("pay_type"));
        WXAPIFactory.setNextResponse(new BaseResp() {
            { errCode = -2; }
            @Override
            public int getType() {
                return 5;
            }
        });
        start(WXPayEntryActivity.class);
        assertEquals(app.getString(R.string.wx_pay_cancel), toast());
        assertFalse(pay.isFinishing());
    }
}
