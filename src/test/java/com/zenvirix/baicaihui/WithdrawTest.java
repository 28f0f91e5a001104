/*
 * Robolectric tests that drive the withdraw screen and the account list as user "2" against the
 * in-test server, then check both the text on screen and the server's rows. openWithdraw signs in
 * and starts the withdraw screen, and openAccounts starts the list from the intent that screen
 * fired. chooseAccount hands the list's result back by hand, and enterPayPassword taps "sure" and
 * types on the popup keypad. waitDelayed moves the main looper on 100 ms per check so that delayed
 * steps get to run. The seeded data gives user 2 a balance of 1250.00 and the bank card CARD as
 * account 951.
 */
package com.zenvirix.baicaihui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.albetia.hhbaseutils.JsonParseUtils;
import com.zenvirix.baicaihui.api.JsonUtils;
import com.zenvirix.baicaihui.base.account.AccountApi;
import com.zenvirix.baicaihui.base.account.model.UserInComeListModel;
import com.zenvirix.baicaihui.base.account.ui.AccountManagerListActivity;
import com.zenvirix.baicaihui.base.account.ui.AccountWithDrawActivity;
import com.zenvirix.baicaihui.utils.ResponseUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J42 withdraw (nothing in the tree starts it: started directly), J43 its accounts, J44 balance changes, J45 recharge. */
public class WithdrawTest extends AppTestCase {
    /**
     * User 2's bank-card account, stored as row 951: withdrawing to it records account_id 951, and
     * deleting it with 953 leaves user 2 no accounts.
     */
    private static final String CARD = "6222020000000000001";

    @Test
    public void withdrawToTheChosenAccountAfterThePayPassword() throws Exception {
        AccountWithDrawActivity withdraw = openWithdraw();
        // The max-money label shows the whole balance, 1250.00, after its label text.
        assertEquals(s(R.string.with_draw_max_money) + "1250.00", text(withdraw, R.id.tv_with_draw_max_money));
        chooseAccount(withdraw);
        assertEquals(s(R.string.with_draw_account_type) + s(R.string.account_bank_card) + s(R.string.with_draw_account_num) + CARD,
                text(withdraw, R.id.tv_with_draw_account_type) + text(withdraw, R.id.tv_with_draw_account_num));
        ((TextView) withdraw.findViewById(R.id.et_with_draw_money)).setText("300");
        // A wrong password is refused by the server, which sends its error as a toast, and the
        // balance stays 1250.00.
        enterPayPassword(withdraw, "123456");
        waitUntil(() -> "支付密码错误".equals(toast()));
        assertEquals("1250.00", server.user("2").getString("user_fees"));
        // With the right password the screen finishes with RESULT_OK, and 1250.00 − 300 leaves
        // 950.00 on the server.
        enterPayPassword(withdraw, "654321");
        waitUntil(withdraw::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(withdraw).getResultCode());
        assertEquals("950.00", server.user("2").getString("user_fees"));
        JSONObject apply = server.lastRow("withdrawals");
        // The request stores the amount with two decimals and the account picked in chooseAccount,
        // 951.
        assertEquals("300.00|951", apply.getString("withdrawals_amount") + "|" + apply.getString("account_id"));
    }

    @Test
    public void amountMustBeWholeHundredsWithinTheBalance() throws Exception {
        AccountWithDrawActivity withdraw = openWithdraw();
        TextView amount = withdraw.findViewById(R.id.et_with_draw_money);
        // Typing more than the balance is rewritten to the balance itself: 5000 becomes 1250.00.
        amount.setText("5000");
        assertEquals("1250.00", amount.getText().toString());
        // Each amount is paired with the toast it must raise: empty asks for an amount, "0" is
        // refused, "150" gets with_draw_hint3, and "300" passes the amount checks but stops
        // because no account is chosen yet.
        String[] amounts = {"", "0", "150", "300"};
        String[] hints = {s(R.string.please) + s(R.string.input_with_draw_money), s(R.string.withdraw_count_not_0),
                s(R.string.with_draw_hint3), s(R.string.with_draw_chose_account_type)};
        for (int i = 0; i < amounts.length; i++) {
            amount.setText(amounts[i]);
            // Clears the last toast so that the previous round's message cannot satisfy the wait
            // below.
            ShadowToast.reset();
            click(withdraw.findViewById(R.id.tv_with_draw_sure));
            // The tap is checked after a delay, so the looper must be moved on until the toast
            // appears.
            waitDelayed(() -> toast() != null);
            assertEquals(hints[i], toast());
        }
        // Every attempt was refused, so the pay-password keypad never opened.
        assertNull(shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void accountsAreSetDefaultAndDeletedOnTheServer() throws Exception {
        // Adds a second account, 953, for user 2 that is not the default, so that the default can
        // move to it.
        server.table("accounts").put(new JSONObject().put("user_account_id", "953").put("user_id", "2").put("account_type", "1")
                .put("user_account", "wang@example.com").put("card_master", "王老板").put("is_default", "0"));
        AccountManagerListActivity list = openAccounts(openWithdraw());
        View root = list.getWindow().getDecorView();
        click(inRow(root, "wang@example.com", R.id.tv_item_account_edit_default));
        waitUntil(() -> "设置成功".equals(toast()));
        // Making 953 the default clears the flag on 951, leaving one default per user.
        assertEquals("1|0", server.row("accounts", "user_account_id", "953").getString("is_default") + "|"
                + server.row("accounts", "user_account_id", "951").getString("is_default"));
        assertEquals(s(R.string.account_default), ((TextView) inRow(root, "wang@example.com", R.id.tv_item_account_edit_default)).getText().toString());
        // Each delete asks for confirmation first; the row is gone only after the positive button
        // and the server's reply.
        for (String account : new String[]{CARD, "wang@example.com"}) {
            click(inRow(root, account, R.id.tv_item_account_edit_del));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(s(R.string.account_sure_delete), shadowOf(dialog).getMessage().toString());
            click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
            waitUntil(() -> withText(root, account) == null);
        }
        // With both accounts deleted, the server keeps none for user 2 and the list shows its
        // empty view.
        assertEquals(0, server.rows("accounts", "user_id", "2").size());
        assertEquals(s(R.string.hh_no_data), withText(root, s(R.string.hh_no_data)).getText().toString());
    }

    @Test
    public void balanceChangesAndRechargeComeFromTheServer() throws Exception {
        // no screen shows them: their AccountApi calls are checked against the server
        List<UserInComeListModel> logs = JsonParseUtils.getModelList(UserInComeListModel.class, AccountApi.getAccountChangeFees("2", "1", 1));
        // Type "1" lists user 2's one seeded entry, an income of 148.00.
        assertEquals("1|订单收入|148.00", logs.size() + "|" + logs.get(0).getLog_title() + "|" + logs.get(0).getAccount_change_fees());
        // Type "2" gives result code 101 before any withdrawal has been made.
        assertEquals(101, JsonUtils.parseResultCode(AccountApi.getAccountChangeFees("2", "2", 1)));
        // 2000 is more than the 1250.00 balance, so the server refuses it with a message.
        assertEquals("可提现金额不足", ResponseUtils.getResultMessage(AccountApi.applyWithdrawal("2000", "654321", "951", "2")));
        assertEquals(100, JsonUtils.parseResultCode(AccountApi.applyWithdrawal("200", "654321", "951", "2")));
        logs = JsonParseUtils.getModelList(UserInComeListModel.class, AccountApi.getAccountChangeFees("2", "2", 1));
        // The accepted 200 now heads the type "2" list: 1250.00 − 200 leaves 1050.00, and
        // is_income is 0.
        assertEquals("200.00|1050.00|0", logs.get(0).getAccount_change_fees() + "|" + logs.get(0).getAccount_balance() + "|" + logs.get(0).getIs_income());
        String recharge = AccountApi.addRecharge("2", "50", "1");
        JSONObject order = server.lastRow("recharges");
        // The order number returned by addRecharge is the recharge_sn of the row it created, and
        // that row is stored unpaid.
        assertEquals(order.getString("recharge_sn"), JsonUtils.parseNestedString(recharge, "result", "order_sn"));
        assertEquals("50.00|1|0", order.getString("recharge_amount") + "|" + order.getString("pay_type") + "|" + order.getString("is_paid"));
    }

    private AccountWithDrawActivity openWithdraw() throws Exception {
        // Signs in before the start so that the screen loads user 2's balance.
        loginAs("2");
        AccountWithDrawActivity withdraw = start(AccountWithDrawActivity.class);
        // The label view is looked up until it exists, so callers can read it straight away.
        waitUntil(() -> withdraw.findViewById(R.id.tv_with_draw_max_money) != null);
        return withdraw;
    }

    private AccountManagerListActivity openAccounts(AccountWithDrawActivity withdraw) throws Exception {
        click(withdraw.findViewById(R.id.tv_with_draw_chose_account));
        // Robolectric records started activities but does not launch them, so the list is started
        // here from the intent the withdraw screen fired.
        AccountManagerListActivity list = start(AccountManagerListActivity.class, nextStarted(withdraw));
        // Waits for the server's accounts to fill the list, judged by CARD's row showing.
        waitUntil(() -> withText(list.getWindow().getDecorView(), CARD) != null);
        return list;
    }

    /** Taps the card's row in the account list opened from the withdraw screen and hands the choice back. */
    private void chooseAccount(AccountWithDrawActivity withdraw) throws Exception {
        AccountManagerListActivity list = openAccounts(withdraw);
        ListView rows = list.getPageListView();
        View row = withText(rows, CARD);
        // Climbs from the text view to the ListView's direct child, because performItemClick needs
        // the row view itself to find its position.
        while (row.getParent() != rows) {
            row = (View) row.getParent();
        }
        rows.performItemClick(row, rows.getPositionForView(row), 0);
        // Robolectric does not return the list's result on its own, so it is given to the withdraw
        // screen against the intent that screen started for a result.
        shadowOf(withdraw).receiveResult(shadowOf(withdraw).peekNextStartedActivityForResult().intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // Runs the main looper so that the withdraw screen's handling of the result is finished
        // before the caller reads its labels.
        idle();
    }

    /** Taps "sure" (checked 300 ms later) and types the password on the keypad that pops up. */
    private void enterPayPassword(AccountWithDrawActivity withdraw, String password) throws Exception {
        click(withdraw.findViewById(R.id.tv_with_draw_sure));
        // Because of the 300 ms check, the popup is waited for with the looper moving on, not
        // right after the tap.
        waitDelayed(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        for (char digit : password.toCharArray()) {
            // Each keypad key is found by its digit label in the popup's content view.
            click(withText(shadowOf(app).getLatestPopupWindow().getContentView(), String.valueOf(digit)));
        }
    }

    /**
     * Each check first moves the main looper on 100 ms, so a step posted 300 ms later runs by the
     * third round.
     */
    private void waitDelayed(Callable<Boolean> condition) throws Exception {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /**
     * Climbs from the view showing text to the first ancestor that holds id, which picks that
     * row's button; the text must sit inside a row that holds such a view.
     */
    private static View inRow(View root, String text, int id) {
        View v = withText(root, text);
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(id);
    }

    private String s(int id) {
        return app.getString(id);
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
