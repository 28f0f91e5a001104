/*
 * Provides a six-digit numeric password keypad in a full-screen popup for activities that extend
 * it. showPasswordWindow resets the entered digits and shows the popup; the shared onClick routes
 * keypad taps to appendDigit and deleteDigit, which keep password and pswCount in step and fill or
 * clear one dot image per digit. When the sixth digit lands, the subclass's onPasswordComplete
 * receives the password and the popup, and the find-password tap goes to onFindPasswordClick.
 * Subclasses that override onClick must call super so keypad taps still arrive.
 */
package com.zenvirix.baicaihui.base.account.ui;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albetia.hhbaseutils.DensityUtils;
import com.albetia.hhbaseutils.StatusBarUtils;
import com.albetia.hhbaseutils.ui.HHBaseDataActivity;
import com.zenvirix.baicaihui.R;

public abstract class PutInPswActivity extends HHBaseDataActivity implements View.OnClickListener {

    /**
     * Six dot slots; slot n shows the round drawable while at least n digits are entered.
     */
    private ImageView pswImage1, pswImage2, pswImage3, pswImage4, pswImage5, pswImage6;

    /**
     * Number of digits entered, 0 to 6, kept equal to password.length() by every method that
     * changes either.
     */
    private int pswCount = 0;
    private String password = "";

    /**
     * Created on first showing and reused; each showing replaces its content view.
     */
    private PopupWindow popupWindow;


    /**
     * 密码窗口显示
     */
    protected void showPasswordWindow() {
        // State is reset on each showing, so digits from a previous attempt are dropped.
        password = "";
        pswCount = 0;
        //popupwindow布局
        View view = View.inflate(getPageContext(), R.layout.pwd_window_putin, null);
        if (popupWindow == null) {
            //popupwindow对象
            popupWindow = new PopupWindow(view);
        }
        //取消
        TextView cancelView = findView(view, R.id.tv_putin_cancel);
        TextView pswView1 = findView(view, R.id.tv_psw_1);
        TextView pswView2 = findView(view, R.id.tv_psw_2);
        TextView pswView3 = findView(view, R.id.tv_psw_3);
        TextView pswView4 = findView(view, R.id.tv_psw_4);
        TextView pswView5 = findView(view, R.id.tv_psw_5);
        TextView pswView6 = findView(view, R.id.tv_psw_6);
        TextView pswView7 = findView(view, R.id.tv_psw_7);
        TextView pswView8 = findView(view, R.id.tv_psw_8);
        TextView pswView9 = findView(view, R.id.tv_psw_9);
        TextView pswView0 = findView(view, R.id.tv_psw_0);

        TextView pswFindView = findView(view, R.id.tv_psw_find);
        pswImage1 = findView(view, R.id.img_psw1);
        pswImage2 = findView(view, R.id.img_psw2);
        pswImage3 = findView(view, R.id.img_psw3);
        pswImage4 = findView(view, R.id.img_psw4);
        pswImage5 = findView(view, R.id.img_psw5);
        pswImage6 = findView(view, R.id.img_psw6);

        //密码布局
        int width = StatusBarUtils.getScreenWidth(getPageContext()) - DensityUtils.dip2px(getPageContext(), 87f);
        int w = width / 6;

        // One params object is shared by all six slots, giving each a w by w square.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
        pswImage1.setLayoutParams(params);
        pswImage2.setLayoutParams(params);
        pswImage3.setLayoutParams(params);
        pswImage4.setLayoutParams(params);
        pswImage5.setLayoutParams(params);
        pswImage6.setLayoutParams(params);


        ImageView deleteView = findView(view, R.id.img_psw_del);
        //关闭popupWindow窗口事件
        cancelView.setOnClickListener(this);

        cancelView.setOnClickListener(this);
        pswView1.setOnClickListener(this);
        pswView2.setOnClickListener(this);
        pswView3.setOnClickListener(this);
        pswView4.setOnClickListener(this);
        pswView5.setOnClickListener(this);
        pswView6.setOnClickListener(this);
        pswView7.setOnClickListener(this);
        pswView8.setOnClickListener(this);
        pswView9.setOnClickListener(this);
        pswView0.setOnClickListener(this);

        deleteView.setOnClickListener(this);
        pswFindView.setOnClickListener(this);

        pswImage1 = findView(view, R.id.img_psw1);
        //设置popupwindow视图
        popupWindow.setContentView(view);
        // Focusable so the popup takes input focus away from the activity underneath.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //防止拉起软键盘时遮挡布局
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //设置动画，进出场动画
        popupWindow.setAnimationStyle(R.style.hh_window_share_anim);
        //设置窗口出现的位置
        popupWindow.showAsDropDown(getBaseTopLayout(), 0, 0);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here avoids leaving a showing window attached to a destroyed activity.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_putin_cancel:
                // Cancel only closes the popup; the entered digits stay until the next
                // showPasswordWindow resets them.
                popupWindow.dismiss();
                break;
            case R.id.tv_psw_find:
                //忘记密码
                onFindPasswordClick();
                break;
            case R.id.tv_psw_1:
                appendDigit("1");
                break;
            case R.id.tv_psw_2:
                appendDigit("2");
                break;
            case R.id.tv_psw_3:
                appendDigit("3");
                break;
            case R.id.tv_psw_4:
                appendDigit("4");
                break;
            case R.id.tv_psw_5:
                appendDigit("5");
                break;
            case R.id.tv_psw_6:
                appendDigit("6");
                break;
            case R.id.tv_psw_7:
                appendDigit("7");
                break;
            case R.id.tv_psw_8:
                appendDigit("8");
                break;
            case R.id.tv_psw_9:
                appendDigit("9");
                break;
            case R.id.tv_psw_0:
                appendDigit("0");
                break;
            case R.id.img_psw_del:
                //删除
                deleteDigit();
                break;
            default:
                break;
        }


    }

    //密码删除模块
    private void deleteDigit() {
        // Clears the slot of the last entered digit, i.e. slot pswCount; at 0 nothing matches and
        // nothing changes.
        switch (pswCount) {
            case 1:
                pswImage1.setImageResource(0);
                break;
            case 2:
                pswImage2.setImageResource(0);
                break;
            case 3:
                pswImage3.setImageResource(0);
                break;
            case 4:
                pswImage4.setImageResource(0);
                break;
            case 5:
                pswImage5.setImageResource(0);
                break;
            case 6:
                pswImage6.setImageResource(0);
                break;
        }
        // Trims one character and decrements, keeping the count equal to the password length; e.g.
        // "123" with count 3 becomes "12" with count 2.
        if (pswCount > 0) {
            password = password.substring(0, password.length() - 1);
            pswCount--;
        }
    }

    private void appendDigit(String psw) {
        // Input is capped at six digits. A press at 6 adds nothing and completes nothing again.
        if (pswCount < 6) {
            password += psw;
            pswCount++;
        } else {
            return;
        }
        // Fills the slot for the new count; reaching 6 also hands the password to the subclass,
        // which therefore always sees exactly six digits.
        switch (pswCount) {
            case 1:
                pswImage1.setImageResource(R.drawable.account_pwd_round);
                break;
            case 2:
                pswImage2.setImageResource(R.drawable.account_pwd_round);
                break;
            case 3:
                pswImage3.setImageResource(R.drawable.account_pwd_round);
                break;
            case 4:
                pswImage4.setImageResource(R.drawable.account_pwd_round);
                break;
            case 5:
                pswImage5.setImageResource(R.drawable.account_pwd_round);
                break;
            case 6:
                pswImage6.setImageResource(R.drawable.account_pwd_round);
                // The password and count are not cleared here; the subclass receives the popup and
                // decides whether to dismiss it.
                onPasswordComplete(password, popupWindow);
                break;
            default:
                break;
        }
    }

    //密码输完后的操作
    protected abstract void onPasswordComplete(String psw, PopupWindow popupWindow);

    //点击忘记密码
    protected abstract void onFindPasswordClick();
}
