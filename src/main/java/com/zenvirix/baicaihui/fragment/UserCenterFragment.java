/*
 * Shows the user's profile, money totals and per-status order counts, and sends taps to the
 * matching screens. initView binds the views, initValues sizes the header and sets role-dependent
 * buttons, and initListeners routes the clickable views to onClick. loadUserCenterInfo fetches the
 * profile on a background thread, saves it through SessionPrefs and posts a handler message.
 * processHandlerMsg then calls showUserCenterInfo, which reads the saved model back and fills the
 * views. While signed out, no fetch is made and every tap opens the login screen.
 */
package com.zenvirix.baicaihui.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.frag.HHBaseFragment;
import com.albetia.hhbaseutils.LogUtils;
import com.albetia.hhbaseutils.JsonParseUtils;
import com.albetia.hhbaseutils.StatusBarUtils;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.api.JsonUtils;
import com.zenvirix.baicaihui.api.UserCenterApi;
import com.zenvirix.baicaihui.model.user.UserCenterModel;
import com.zenvirix.baicaihui.ui.SystemNewsListActivity;
import com.zenvirix.baicaihui.ui.goods.GoodsManagerActivity;
import com.zenvirix.baicaihui.ui.shops.ShopsOrderListActivity;
import com.zenvirix.baicaihui.ui.user.LoginActivity;
import com.zenvirix.baicaihui.ui.user.UserBusinessBillsListActivity;
import com.zenvirix.baicaihui.ui.user.UserInfoSettingActivity;
import com.zenvirix.baicaihui.ui.user.UserPersonalBillsActivity;
import com.zenvirix.baicaihui.ui.user.UserRefundOrderListActivity;
import com.zenvirix.baicaihui.utils.ResponseUtils;
import com.zenvirix.baicaihui.utils.NumberUtils;
import com.zenvirix.baicaihui.utils.SessionPrefs;
import com.zenvirix.baicaihui.utils.image.ImageLoader;

/**
 * 用户中心
 */
public class UserCenterFragment extends HHBaseFragment implements View.OnClickListener {

    /**
     * The copy read back from SessionPrefs in showUserCenterInfo; the loader thread saves its
     * parsed model there and leaves this field alone.
     */
    private UserCenterModel userInfo;

    /* 头像 */
    private ImageView headImage;

    /* 用户昵称 */
    private TextView nickName;

    /* 采购帐号 */
    private TextView purchasingNo;

    /* 设置 */
    private ImageView settingButton;

    /* 今日销售 */
    private TextView todaySales;

    /* 今日采购 */
    private TextView todayPurchase;

    /* 本月采购 */
    private TextView monthPurchase;

    /* 查看全部订单 */
    private TextView checkAllOrders;

    /* 待付款 */
    private TextView waitPay;

    /* 待付款数量 */
    private TextView noPayCount;

    /* 待配送 */
    private TextView waitSend;

    /* 待配送数量 */
    private TextView noSendCount;

    /* 已配送 */
    private TextView haveSend;

    /* 已配送数量 */
    private TextView haveSendCount;

    /* 已收货 */
    private TextView haveReceiver;

    /* 已收货数量 */
    private TextView haveReceiverCount;

    /* 已取消 */
    private TextView haveCancel;

    /* 已取消数量 */
    private TextView haveCancelCount;

    /* 退款退货 */
    private TextView refundButton;

    /* 我的帐单 */
    private TextView personalBillsButton;

    /* 营业帐单 */
    private TextView businessBillsButton;

    /* 商品管理 */
    private TextView businessManagerButton;

    //状态栏占位
    private TextView headerBackground;

    /* 系统消息 */
    private LinearLayout systemMsgLayout;

    /* 系统消息数量 */
    private TextView systemMsgCount;

    /**
     * Inflates fragment_user_center without a parent and stores every view that initValues,
     * initListeners and showUserCenterInfo later use.
     */
    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.fragment_user_center, null);
        headImage = findView(view, R.id.img_user_center_head);
        nickName = findView(view, R.id.tv_user_center_nick);
        purchasingNo = findView(view, R.id.tv_user_center_purchasing_no);
        settingButton = findView(view, R.id.tv_user_center_setting);
        todaySales = findView(view, R.id.tv_user_center_today_sales);
        todayPurchase = findView(view, R.id.tv_user_center_today_purchase);
        monthPurchase = findView(view, R.id.tv_user_center_month_purchase);
        checkAllOrders = findView(view, R.id.tv_user_center_check_all);
        headerBackground = findView(view, R.id.tv_usercenter_show);
        waitPay = findView(view, R.id.tv_wait_pay);
        noPayCount = findView(view, R.id.tv_user_center_no_pay_count);
        waitSend = findView(view, R.id.tv_wait_send);
        noSendCount = findView(view, R.id.tv_user_center_no_send_count);
        haveSend = findView(view, R.id.tv_have_send);
        haveSendCount = findView(view, R.id.tv_user_center_have_send_count);
        haveReceiver = findView(view, R.id.tv_have_receiver);
        haveReceiverCount = findView(view, R.id.tv_user_center_have_receiver_count);
        haveCancel = findView(view, R.id.tv_have_cancel);
        haveCancelCount = findView(view, R.id.tv_user_center_have_cancel_count);
        refundButton = findView(view, R.id.tv_user_center_refund);
        personalBillsButton = findView(view, R.id.tv_user_center_personal_bills);
        businessBillsButton = findView(view, R.id.tv_user_center_business_bills);
        businessManagerButton = findView(view, R.id.tv_user_center_business_manager);
        systemMsgLayout = findView(view, R.id.llayout_user_center_system_msg);
        systemMsgCount = findView(view, R.id.tv_user_center_msg_count);

        return view;
    }

    @Override
    public void initValues() {
        // Below Lollipop the placeholder is not resized and keeps the visibility set in the
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0及以上设备，用状态栏高度填充头部
            headerBackground.setHeight(StatusBarUtils.getStatusBarHeight(getPageContext()));
            headerBackground.setVisibility(View.VISIBLE);
        }

        // The fetch started here finishes later through processHandlerMsg, so the
        // showUserCenterInfo call further down first shows whatever model SessionPrefs already
        // holds.
        loadUserCenterInfo();

        // Uses the role stored in the session; showUserCenterInfo applies the same rule again
        // using the role from the loaded model.
        if ("0".equals(SessionPrefs.getUserRole(getPageContext()))) {
            //如果是普通用户则隐藏商户的布局
            businessBillsButton.setVisibility(View.GONE);
            businessManagerButton.setVisibility(View.GONE);
        } else {
            businessBillsButton.setVisibility(View.VISIBLE);
            businessManagerButton.setVisibility(View.VISIBLE);
        }
        // The purchasing number is visible only while signed in; loadUserCenterInfo also hides it
        // when signed out.
        if (SessionPrefs.isLoggedIn(getPageContext())) {
            purchasingNo.setVisibility(View.VISIBLE);
        } else {
            purchasingNo.setVisibility(View.GONE);
        }
        // Empties the base fragment's top layout, so nothing is shown above this screen's own
        // header.
        getTopLayout().removeAllViews();
        // A signed-in user sees the model saved by an earlier fetch until the new fetch returns.
        if (SessionPrefs.isLoggedIn(getPageContext())) {
            showUserCenterInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so the counts and totals update after the user returns from
        // another screen.
        loadUserCenterInfo();
    }

    @Override
    public void initListeners() {
        // Only the labels and layouts that lead somewhere are wired; the count badges and money
        // fields get no listener.
        headImage.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        checkAllOrders.setOnClickListener(this);
        waitPay.setOnClickListener(this);
        waitSend.setOnClickListener(this);
        haveSend.setOnClickListener(this);
        haveReceiver.setOnClickListener(this);
        haveCancel.setOnClickListener(this);
        refundButton.setOnClickListener(this);
        personalBillsButton.setOnClickListener(this);
        businessBillsButton.setOnClickListener(this);
        businessManagerButton.setOnClickListener(this);
        systemMsgLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any tap while signed out goes to LoginActivity instead of the tapped target.
        if (SessionPrefs.isLoggedIn(getPageContext())) {
            switch (v.getId()) {
                // 头像/设置
                case R.id.img_user_center_head:
                // The head image and the settings button share this case and open the same
                // settings screen.
                case R.id.tv_user_center_setting:
                    startActivity(new Intent(getPageContext(), UserInfoSettingActivity.class));
                    break;
                // 全部订单
                case R.id.tv_user_center_check_all:
                    if (SessionPrefs.isLoggedIn(getPageContext())) {
                        startActivity(new Intent(getPageContext(), ShopsOrderListActivity.class));
                    } else {
                        startActivity(new Intent(getPageContext(), LoginActivity.class));
                    }
                    break;
                // 待付款
                case R.id.tv_wait_pay:
                    if (SessionPrefs.isLoggedIn(getPageContext())) {
                        Intent intent = new Intent(getPageContext(), ShopsOrderListActivity.class);
                        // Each status button opens the same order list with its own position
                        // extra: 0 for waiting payment, then 1, 2 and 3, up to 4 for cancelled.
                        // The all-orders button passes no extra.
                        intent.putExtra("position", 0);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(getPageContext(), LoginActivity.class));
                    }
                    break;
                // 待配送
                case R.id.tv_wait_send:
                    if (SessionPrefs.isLoggedIn(getPageContext())) {
                        Intent intent = new Intent(getPageContext(), ShopsOrderListActivity.class);
                        intent.putExtra("position", 1);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(getPageContext(), LoginActivity.class));
                    }
                    break;
                // 已配送
                case R.id.tv_have_send:
                    if (SessionPrefs.isLoggedIn(getPageContext())) {
                        Intent intent = new Intent(getPageContext(), ShopsOrderListActivity.class);
                        intent.putExtra("position", 2);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(getPageContext(), LoginActivity.class));
                    }
                    break;
                // 已收货
                case R.id.tv_have_receiver:
                    if (SessionPrefs.isLoggedIn(getPageContext())) {
                        Intent intent = new Intent(getPageContext(), ShopsOrderListActivity.class);
                        intent.putExtra("position", 3);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(getPageContext(), LoginActivity.class));
                    }
                    break;
                // 已取消
                case R.id.tv_have_cancel:
                    if (SessionPrefs.isLoggedIn(getPageContext())) {
                        Intent intent = new Intent(getPageContext(), ShopsOrderListActivity.class);
                        intent.putExtra("position", 4);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(getPageContext(), LoginActivity.class));
                    }
                    break;
                // 退款退货
                case R.id.tv_user_center_refund:
                    // Refunds, personal bills, business bills, goods management and system
                    // messages open their screens without any extras.
                    startActivity(new Intent(getPageContext(), UserRefundOrderListActivity.class));
                    break;
                // 个人帐单
                case R.id.tv_user_center_personal_bills:
                    startActivity(new Intent(getPageContext(), UserPersonalBillsActivity.class));
                    break;
                // 营业帐单
                case R.id.tv_user_center_business_bills:
                    startActivity(new Intent(getPageContext(), UserBusinessBillsListActivity.class));
                    break;
                // 商品管理
                case R.id.tv_user_center_business_manager:
                    startActivity(new Intent(getPageContext(), GoodsManagerActivity.class));
                    break;
                // 系统公告
                case R.id.llayout_user_center_system_msg:
                    startActivity(new Intent(getPageContext(), SystemNewsListActivity.class));
                    break;
            }
        } else {
            startActivity(new Intent(getPageContext(), LoginActivity.class));
        }
    }

    /**
     * 获取用户信息
     */
    private void loadUserCenterInfo() {
        // When signed out, no request is made and only the purchasing number is hidden.
        if (!SessionPrefs.isLoggedIn(getPageContext())) {
            purchasingNo.setVisibility(View.GONE);
        } else {
            // The request runs on a plain Thread so it does not block the UI thread; views are
            // updated only after the handler message arrives.
            new Thread() {
                @Override
                public void run() {
                    String result = UserCenterApi.getUserInfo(SessionPrefs.getUserId(getPageContext()));
                    int resultCode = JsonUtils.parseResultCode(result);
                    // Only result code 100 saves data and posts the redraw message; any other code
                    // sends nothing, so the screen keeps showing what it last showed.
                    if (100 == resultCode) {
                        // Kept in a local: the main thread replaces the field in showUserCenterInfo.
                        UserCenterModel model = JsonParseUtils.getModel(UserCenterModel.class, result);
                        // A null parse skips the save but still posts the message, so the redraw
                        // uses the model saved earlier.
                        if (model != null) {
                            SessionPrefs.saveUserCenter(getPageContext(), model);
                        }
                        // The 0 here pairs with case 0 in processHandlerMsg, so the two must be
                        // changed together.
                        ResponseUtils.sendResultMessage(getHandler(), 0, resultCode, "");
                    }
                }
            }.start();
        }
    }

    /**
     * 显示用户信息
     */
    private void showUserCenterInfo() {
        // Always re-reads the stored model instead of taking it from the loader thread. If nothing
        // has been saved yet, the model is null and every view stays as it was.
        userInfo = SessionPrefs.getUserCenterModel(getPageContext());
        if (userInfo != null) {
            if ("0".equals(userInfo.getUser_role())) {
                //如果是普通用户则隐藏商户的布局
                businessBillsButton.setVisibility(View.GONE);
                businessManagerButton.setVisibility(View.GONE);
            } else {
                businessBillsButton.setVisibility(View.VISIBLE);
                businessManagerButton.setVisibility(View.VISIBLE);
            }
            // A stored model exists at this point, so the purchasing number is shown even if it
            // was hidden earlier.
            purchasingNo.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadCircleImage(getPageContext(), R.drawable.default_head_circle, userInfo.getHead_img(), headImage);
            nickName.setText(userInfo.getNick_name());
            // purchasing_no and format_money are format patterns filled with the model's values
            // exactly as the getters return them.
            purchasingNo.setText(String.format(getString(R.string.purchasing_no), userInfo.getPurchasing_no()));
            todaySales.setText(String.format(getString(R.string.format_money), userInfo.getDay_pay_amount()));
            todayPurchase.setText(String.format(getString(R.string.format_money), userInfo.getDay_purchase_fee()));
            monthPurchase.setText(String.format(getString(R.string.format_money), userInfo.getMonth_purchase_fee()));
            LogUtils.log("UserCenter", "no_pay==" + userInfo.getNo_pay());
            // Each badge appears only when its count parses to a positive int, with 0 as the parse
            // default; for example, "3" shows a badge reading 3, while "0" hides it.
            if (NumberUtils.parseInt(userInfo.getNo_pay(), 0) > 0) {
                noPayCount.setVisibility(View.VISIBLE);
                // The badge shows the raw string from the model, not the parsed number.
                noPayCount.setText(userInfo.getNo_pay());
            } else {
                noPayCount.setVisibility(View.GONE);
            }
            if (NumberUtils.parseInt(userInfo.getWait_delivery(), 0) > 0) {
                noSendCount.setVisibility(View.VISIBLE);
                noSendCount.setText(userInfo.getWait_delivery());
            } else {
                noSendCount.setVisibility(View.GONE);
            }
            if (NumberUtils.parseInt(userInfo.getTake_delivery(), 0) > 0) {
                haveSendCount.setVisibility(View.VISIBLE);
                haveSendCount.setText(userInfo.getTake_delivery());
            } else {
                haveSendCount.setVisibility(View.GONE);
            }
            if (NumberUtils.parseInt(userInfo.getComplete(), 0) > 0) {
                haveReceiverCount.setVisibility(View.VISIBLE);
                haveReceiverCount.setText(userInfo.getComplete());
            } else {
                haveReceiverCount.setVisibility(View.GONE);
            }
            if (NumberUtils.parseInt(userInfo.getCancelled(), 0) > 0) {
                haveCancelCount.setVisibility(View.VISIBLE);
                haveCancelCount.setText(userInfo.getCancelled());
            } else {
                haveCancelCount.setVisibility(View.GONE);
            }
            // The system-message badge follows the same positive-count rule as the order badges.
            if (NumberUtils.parseInt(userInfo.getSystem_num(), 0) > 0) {
                systemMsgCount.setVisibility(View.VISIBLE);
                systemMsgCount.setText(userInfo.getSystem_num());
            } else {
                systemMsgCount.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Only what 0 is handled; any other message is ignored.
        switch (msg.what) {
            case 0:
                // Because the redraw goes through the handler, the loader thread never touches
                // views directly.
                showUserCenterInfo();
                break;
            default:
                break;
        }
    }
}
