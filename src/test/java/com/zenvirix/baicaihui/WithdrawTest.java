package com.zenvirix.baicaihui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.albetia.hhbaseutils.JsonParseUtils;
import com.zenvirix.baicaihui.api.JsonUtils;
import com.zenvirix.baicaihui.base.account.AccountApi;
import com.zenvirix.baicaihui.base.account.model.UserInComeListModel;
import com.zenvirix.baicaihui.base.account.ui.AccountManagerListActivity;
import com.zenvirix.baicaihui.base.account.ui.AccountWithDrawActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J42 withdraw (no caller in the tree: started directly), J43 withdrawal accounts, J44 balance changes, J45 recharge. */
@Config(qualifiers = "h1600dp")
public class WithdrawTest extends AppTestCase {

    @Test
    public void withdrawToTheChosenAccount() throws Exception {
        AccountWithDrawActivity withdraw = openWithdraw();
        View root = withdraw.getWindow().getDecorView();
        assertEquals(app.getString(R.string.with_draw_max_money) + "1250.00", text(root, R.id.tv_with_draw_max_money));
        chooseAccount(withdraw, "6222020000000000001");
        assertEquals(app.getString(R.string.with_draw_account_type) + app.getString(R.string.account_bank_card), text(root, R.id.tv_with_draw_account_type));
        assertEquals(app.getString(R.string.with_draw_account_num) + "6222020000000000001", text(root, R.id.tv_with_draw_account_num));
        ((TextView) root.findViewById(R.id.et_with_draw_money)).setText("300");
        enterPayPassword(withdraw, "654321");
        waitUntil(withdraw::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(withdraw).getResultCode());
        assertEquals("提现申请已提交", toast());
        assertEquals("950.00", server.user("2").getString("user_fees"));
        JSONObject apply = server.lastRow("withdrawals");
        assertEquals("300.00|951", apply.getString("withdrawals_amount") + "|" + apply.getString("account_id"));
    }

    @Test
    public void amountMustBeWholeHundredsWithinTheBalance() throws Exception {
        AccountWithDrawActivity withdraw = openWithdraw();
        TextView amount = withdraw.findViewById(R.id.et_with_draw_money);
        amount.setText("5000");
        assertEquals("1250.00", amount.getText().toString());
        String[] amounts = {"", "0", "150", "50", "300"};
        String[] hints = {app.getString(R.string.please) + app.getString(R.string.input_with_draw_money), app.getString(R.string.withdraw_count_not_0),
                app.getString(R.string.with_draw_hint3), app.getString(R.string.with_draw_hint3), app.getString(R.string.with_draw_chose_account_type)};
        for (int i = 0; i < amounts.length; i++) {
            amount.setText(amounts[i]);
            ShadowToast.reset();
            click(withdraw.findViewById(R.id.tv_with_draw_sure));
            waitUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return toast() != null;
            });
            assertEquals(hints[i], toast());
        }
        assertEquals(null, shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void serverChecksThePayPasswordAndTheBalance() throws Exception {
        AccountWithDrawActivity withdraw = openWithdraw();
        chooseAccount(withdraw, "6222020000000000001");
        ((TextView) withdraw.findViewById(R.id.et_with_draw_money)).setText("300");
        enterPayPassword(withdraw, "123456");
        waitUntil(() -> "支付密码错误".equals(toast()));
        server.user("2").put("user_fees", "200.00");
        enterPayPassword(withdraw, "654321");
        waitUntil(() -> "可提现金额不足".equals(toast()));
        assertFalse(withdraw.isFinishing());
        assertEquals("200.00", server.user("2").getString("user_fees"));
        assertEquals(0, server.table("withdrawals").length());
    }

    @Test
    public void accountsAreSetDefaultAndDeletedOnTheServer() throws Exception {
        server.table("accounts").put(new JSONObject().put("user_account_id", "953").put("user_id", "2").put("account_type", "1")
                .put("user_account", "wang@example.com").put("card_master", "王老板").put("bank_name", "").put("is_default", "0"));
        loginAs("2");
        AccountManagerListActivity list = start(AccountManagerListActivity.class, new Intent(app, AccountManagerListActivity.class).putExtra("is_choose_account", true));
        View root = list.getWindow().getDecorView();
        waitUntil(() -> withText(root, "wang@example.com") != null);
        clickInRow(root, "wang@example.com", R.id.tv_item_account_edit_default);
        waitUntil(() -> "设置成功".equals(toast()));
        assertEquals("1", server.row("accounts", "user_account_id", "953").getString("is_default"));
        assertEquals("0", server.row("accounts", "user_account_id", "951").getString("is_default"));
        assertEquals(app.getString(R.string.set_account_default), rowText(root, "6222020000000000001", R.id.tv_item_account_edit_default));
        assertEquals(app.getString(R.string.account_default), rowText(root, "wang@example.com", R.id.tv_item_account_edit_default));
        clickInRow(root, "6222020000000000001", R.id.tv_item_account_edit_del);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.account_sure_delete), shadowOf(dialog).getMessage().toString());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        waitUntil(() -> withText(root, "6222020000000000001") == null);
        assertEquals(null, server.row("accounts", "user_account_id", "951"));
        clickInRow(root, "wang@example.com", R.id.tv_item_account_edit_del);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        waitUntil(() -> withText(root, app.getString(R.string.hh_no_data)) != null);
        assertEquals(0, server.rows("accounts", "user_id", "2").size());
    }

    @Test
    public void balanceChangesAndRechargeComeFromTheServer() throws Exception {
        // no screen shows these: their AccountApi calls are checked against the server
        List<UserInComeListModel> income = JsonParseUtils.getModelList(UserInComeListModel.class, AccountApi.getAccountChangeFees("2", "1", 1));
        assertEquals(1, income.size());
        assertEquals("订单收入|+148.00", income.get(0).getLog_title() + "|+" + income.get(0).getAccount_change_fees());
        assertEquals(101, JsonUtils.parseResultCode(AccountApi.getAccountChangeFees("2", "2", 1)));
        assertEquals(100, JsonUtils.parseResultCode(AccountApi.applyWithdrawal("200", "654321", "951", "2")));
        List<UserInComeListModel> paid = JsonParseUtils.getModelList(UserInComeListModel.class, AccountApi.getAccountChangeFees("2", "2", 1));
        assertEquals("200.00|1050.00|0", paid.get(0).getAccount_change_fees() + "|" + paid.get(0).getAccount_balance() + "|" + paid.get(0).getIs_income());
        assertEquals(2, JsonParseUtils.getModelList(UserInComeListModel.class, AccountApi.getAccountChangeFees("2", "0", 1)).size());
        String recharge = AccountApi.addRecharge("2", "50", "1");
        assertEquals(100, JsonUtils.parseResultCode(recharge));
        JSONObject order = server.lastRow("recharges");
        assertEquals("50.00|1|0", order.getString("recharge_amount") + "|" + order.getString("pay_type") + "|" + order.getString("is_paid"));
        assertEquals(order.getString("recharge_sn"), JsonUtils.parseNestedString(recharge, "result", "order_sn"));
        assertEquals(103, JsonUtils.parseResultCode(AccountApi.addRecharge("2", "0", "1")));
    }

    private void clickInRow(View root, String text, int id) {
        View v = withText(root, text);
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        click(v.findViewById(id));
    }

    private static String rowText(View root, String text, int id) {
        View v = withText(root, text);
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private AccountWithDrawActivity openWithdraw() throws Exception {
        loginAs("2");
        AccountWithDrawActivity withdraw = start(AccountWithDrawActivity.class);
        waitUntil(() -> withdraw.findViewById(R.id.tv_with_draw_max_money) != null);
        return withdraw;
    }

    /** Opens the account list from the withdraw screen and taps the row of that account. */
    private void chooseAccount(AccountWithDrawActivity withdraw, String account) throws Exception {
        click(withdraw.findViewById(R.id.tv_with_draw_chose_account));
        Intent choose = nextStarted(withdraw);
        assertTrue(choose.getBooleanExtra("is_choose_account", false));
        AccountManagerListActivity list = start(AccountManagerListActivity.class, choose);
        waitUntil(() -> withText(list.getWindow().getDecorView(), account) != null);
        View row = withText(list.getWindow().getDecorView(), account);
        while (row.getParent() != list.getPageListView()) {
            row = (View) row.getParent();
        }
        list.getPageListView().performItemClick(row, list.getPageListView().getPositionForView(row), 0);
        assertTrue(list.isFinishing());
        shadowOf(withdraw).receiveResult(choose, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
    }

    /** Taps "sure" (checked after 300 ms) and types the password on the keypad that pops up. */
    private void enterPayPassword(AccountWithDrawActivity withdraw, String password) throws Exception {
        ShadowToast.reset();
        click(withdraw.findViewById(R.id.tv_with_draw_sure));
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing();
        });
        View pad = shadowOf(app).getLatestPopupWindow().getContentView();
        for (char digit : password.toCharArray()) {
            click(withText(pad, String.valueOf(digit)));
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
