/*
 * Hosts the home screen: two MainChildFragment tabs in a ViewPager kept in step with a RadioGroup,
 * a side drawer that lists in-progress merchants, and a search button. The merchant list loads on
 * a worker thread during initValues and again each time the drawer opens, and processHandlerMsg
 * installs a new drawer adapter only when the result code is 100. Search opens the keyword
 * activity for a result and forwards the returned keywords to the goods search page. initView must
 * run first because it fills the view fields, and initListeners relies on the top-bar buttons that
 * initValues sets.
 */
package com.zenvirix.baicaihui.fragment.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.albetia.hhbaseutils.topbar.FragmentImmersiveTopView;
import com.albetia.hhbaseutils.frag.HHBaseFragment;
import com.albetia.hhbaseutils.JsonParseUtils;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.adapter.CommonPSTAdapter;
import com.zenvirix.baicaihui.adapter.main.MainDrawerListAdpter;
import com.zenvirix.baicaihui.api.JsonUtils;
import com.zenvirix.baicaihui.api.ListApi;
import com.zenvirix.baicaihui.base.BaseKeyWordsSearchActivity;
import com.zenvirix.baicaihui.model.main.MainInProgressShopListModel;
import com.zenvirix.baicaihui.ui.shops.ShopsMerchantActivity;
import com.zenvirix.baicaihui.ui.shops.ShopsSearchGoodsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 *
 */
public class MainFragment extends HHBaseFragment implements View.OnClickListener {

    private DrawerLayout drawerLayout;
    private LinearLayout drawerPanel;
    private ListView shopListView;
    private RadioGroup radioGroup;
    private ViewPager viewPager;

    /**
     * Replaced only by a successful load, so drawer item positions always index the list the
     * current drawer adapter was built from.
     */
    private List<MainInProgressShopListModel> inProgressShops;
    private TextView menuButton;
    private TextView searchButton;
    private List<Fragment> fragments;

    @Override
    public View initView() {
        // Inflates the layout and looks up the views that initValues and initListeners use.
        View view = View.inflate(getPageContext(), R.layout.activity_main, null);
        drawerLayout = findView(view, R.id.dl_main);
        drawerPanel = findView(view, R.id.ll_main_drawer);
        shopListView = findView(view, R.id.lv_main);
        radioGroup = findView(view, R.id.rg_main);
        viewPager = findView(view, R.id.vp_main);
        return view;
    }

    @Override
    public void initValues() {
        // Starts the drawer load before the top bar is set up; the result arrives later through
        // the handler.
        loadInProgressShops();
        //获取顶部布局
        FragmentImmersiveTopView topView = (FragmentImmersiveTopView) getTopView();

        //顶部
        menuButton = topView.getBackView();
        topView.getBackView().setVisibility(View.VISIBLE);
        menuButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.main_menu, 0, 0, 0);

        searchButton = topView.getMoreView();
        searchButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_white, 0, 0, 0);
        setPageTitle(R.string.app_name);
        // Padding is in pixels: 20 on the left and right of the menu button.
        menuButton.setPadding(20, 0, 20, 0);

        topView.getBackView().setOnClickListener(this);
        topView.getMoreView().setOnClickListener(this);

        fragments = new ArrayList<>();
        // Builds exactly two tabs with marks "1" and "2", which MainChildFragment uses to choose
        // its list and tap behaviour.
        for (int i = 1; i <= 2; i++) {
            MainChildFragment childFragment = new MainChildFragment();
            Bundle data = new Bundle();
            data.putString("mark", "" + i);
            childFragment.setArguments(data);
            fragments.add(childFragment);
        }
        CommonPSTAdapter pstAdapter = new CommonPSTAdapter(getChildFragmentManager(), getPageContext(), fragments, getResources().getStringArray(R.array.main_top));
        // Keeps pages up to two positions away alive, so with two tabs neither child fragment is
        // destroyed on swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pstAdapter);
        viewPager.setCurrentItem(0);
    }


    @Override
    public void initListeners() {
        menuButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        //设置抽屉开关监听
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Reloads the merchant list each time the drawer finishes opening.
                loadInProgressShops();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 0 maps to the now-hot button; any other page maps to tomorrow-hot, matching
                // the reverse mapping below.
                if (position == 0) {
                    radioGroup.check(R.id.rb_main_now_hot);
                } else {
                    radioGroup.check(R.id.rb_main_tomorrow_hot);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (R.id.rb_main_now_hot == checkedId) {
                    viewPager.setCurrentItem(0);
                } else {
                    viewPager.setCurrentItem(1);
                }
            }
        });

        shopListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getPageContext(), ShopsMerchantActivity.class);
                // The position indexes inProgressShops, which is set together with the adapter
                // being shown.
                intent.putExtra("merchant_id", inProgressShops.get(position).getUser_id());
                intent.putExtra("merchant_name", inProgressShops.get(position).getMerchant_name());

                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each case lists two ids so that both the top bar's back/more views and views with
            // the menu/search ids work.
            case R.id.hh_tv_top_back:
            case R.id.tv_top_menu:
                // 点击了左侧的menu菜单
                if (drawerLayout.isDrawerOpen(drawerPanel)) {
                    drawerLayout.closeDrawer(drawerPanel);
                } else {
                    drawerLayout.openDrawer(drawerPanel);
                }
                break;
            case R.id.hh_tv_top_more:
            case R.id.tv_top_search:
                Intent intent = new Intent(getPageContext(), BaseKeyWordsSearchActivity.class);
                intent.putExtra("type", "1");
                // Request code 10 is matched in onActivityResult to read the chosen keywords.
                startActivityForResult(intent, 10);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 10:// 搜索
                    // A result without data is ignored, so nothing opens.
                    if (null != data) {
                        String keyWords = data.getStringExtra("key_words");
                        Intent intent = new Intent(getPageContext(),
                                ShopsSearchGoodsActivity.class);
                        intent.putExtra("key_words", keyWords);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    /**
     * 获得正在进行中的商家列表
     */
    private void loadInProgressShops() {

        new Thread() {
            public void run() {
                super.run();

                // The JSON is fetched and parsed on this thread, so the UI thread only swaps in
                // the finished list.
                String inProgressShopsJson = ListApi.getMerchantList(1, Integer.MAX_VALUE);

                int resultCode = JsonUtils.parseResultCode(inProgressShopsJson);

                // The list goes with the message; processHandlerMsg keeps it in inProgressShops
                // only when it rebuilds the drawer adapter from it (code 100).
                List<MainInProgressShopListModel> shops = JsonParseUtils.getModelList(MainInProgressShopListModel.class, inProgressShopsJson);

                // arg1 carries the result code and obj the parsed list; when several loads
                // overlap, each successful one replaces the list in the order they arrive.
                sendHandlerMessage(getHandler().obtainMessage(0, resultCode, 0, shops));
            }
        }.start();

    }


    @Override
    public void processHandlerMsg(Message msg) {
        switch (msg.what) {
            case 0:
                // A result other than 100 leaves the previous list and adapter in place.
                if (100 == msg.arg1) {
                    inProgressShops = (List<MainInProgressShopListModel>) msg.obj;
                    MainDrawerListAdpter adapter = new MainDrawerListAdpter(getPageContext(), inProgressShops);
                    shopListView.setAdapter(adapter);
                }
                break;
            default:
                break;
        }
    }

}
