package com.zenvirix.baicaihui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.albetia.hhbaseutils.DensityUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.frag.HHFragment;
import com.albetia.hhbaseutils.ui.HHBaseMainActivity;
import com.zenvirix.baicaihui.base.shopcar.ShopsCartFragment;
import com.zenvirix.baicaihui.fragment.UserCenterFragment;
import com.zenvirix.baicaihui.fragment.main.MainFragment;
import com.zenvirix.baicaihui.fragment.main.MainMovingListFragment;
import com.zenvirix.baicaihui.ui.user.LoginActivity;
import com.zenvirix.baicaihui.utils.NumberUtils;
import com.zenvirix.baicaihui.utils.SessionPrefs;
import com.zenvirix.baicaihui.utils.version.VersionChecker;

/**
 * 
 * 主页面
 *
 */
public class MainActivity extends HHBaseMainActivity {
    private long lastBackTime;
    private static MainActivity instance;

    private TextView badgeTextView;



    @Override
    public View initView() {
        // Static reference to the latest activity whose initView() ran; getInstance() returns null
        // before that.
        instance = this;
        return super.initView();
    }

    public static MainActivity getInstance(){
        return instance;
    }

    @Override
    protected int[] getTabIcons() {
        // Four tab icons; their order must match getTabTitles() and positions 0 to 3 in
        // createFragment().
        return new int[]{R.drawable.selector_rb_main1,R.drawable.selector_rb_main2,R.drawable.selector_rb_main3,R.drawable.selector_rb_main4};
    }

    @Override
    protected String[] getTabTitles() {
        return getResources().getStringArray(R.array.main_type);
    }

    @Override
    protected RadioButton createTabButton() {
        RadioButton rb = new RadioButton(this);
        // Removes the radio circle, so only the tab icon and text show.
        rb.setButtonDrawable(null);
        rb.setBackgroundColor(ContextCompat.getColor(getPageContext(),R.color.white));
        int padding = DensityUtils.dip2px(this,5);
        rb.setPadding(0,padding,0,padding);
        rb.setTextColor(ContextCompat.getColorStateList(getPageContext(),R.color.selector_main_text));
        rb.setTextSize(12);
        return rb;
    }

    @Override
    public void initValues() {
        super.initValues();

        // Clears the top tab layout first, so the badge is its only child.
        getTopTabLayout().removeAllViews();
        //      消息个数动态加载
        badgeTextView = new TextView(getPageContext());
        badgeTextView.setBackgroundResource(R.drawable.shape_red_round_90);
        badgeTextView.setTextColor(ContextCompat.getColor(getPageContext(),R.color.white_text));
        badgeTextView.setGravity(Gravity.CENTER);
        badgeTextView.setTextSize(10);
        badgeTextView.setText("1");
        addTopView(badgeTextView,0,20);
        // The badge is added but starts hidden.
        badgeTextView.setVisibility(View.GONE);
        //获取版本更新检测
        VersionChecker.getInstance().checkVersion(getPageContext(),false);
    }
    @Override
    public void initListeners() {
        super.initListeners();
        // A "position" extra picks the starting tab; without it the first tab (0) opens.
        setCurrentTab(getIntent().getIntExtra("position", 0));
    }

    @Override
    protected Fragment createFragment(int position) {
        HHFragment fragment;
        switch (position) {
            case 0:
                fragment = new MainFragment();
                break;
            case 1:
                fragment = new MainMovingListFragment();
                break;
            case 2:
                fragment = new ShopsCartFragment();
                break;
            case 3:
                fragment = new UserCenterFragment();
                break;

            // Any position outside 0 to 3 falls back to the home fragment.
            default:
                fragment = new MainFragment();
                break;
        }
        return fragment;
    }
    @Override
    protected Drawable getTabBackground() {
        return null;
    }

    @Override
    protected boolean canSwitchTab(int position) {
        // Tab 2 needs a login: without one, the login page opens and the tab switch is refused.
        if(2 == position){
            if (!SessionPrefs.isLoggedIn(getPageContext())) {
                startActivity(new Intent(getPageContext(), LoginActivity.class));
                return false;
            }
        }
        return super.canSwitchTab(position);
    }

    public void setUnreadCount(String count){
        // An empty or non-numeric count parses as 0.
        if(NumberUtils.parseInt(count,0)>0){
            badgeTextView.setText(count);
            badgeTextView.setVisibility(View.VISIBLE);
        }else{
            badgeTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press counts, so holding the key does not fire
        // repeats.
        if (keyCode == KeyEvent.KEYCODE_BACK&&event.getAction() == KeyEvent.ACTION_DOWN&&event.getRepeatCount() == 0) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 确认退出应用
     */
    private void confirmExit() {
        long time = System.currentTimeMillis();
        // Two presses within 3000 ms exit. Example: a press at t=0 shows the toast, and a press at
        // t=2500 finishes. A press at t=3500 would show the toast again and restart the window.
        if(time-lastBackTime>3000){
            TipUtils.getInstance().showToast(getPageContext(), R.string.exit_soft);
            lastBackTime = time;
        }else{
            finish();
        }
    }


}
