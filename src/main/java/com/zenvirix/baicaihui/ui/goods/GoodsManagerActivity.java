/*
 * Shows a two-page manager screen, with a goods list on page 0 and a notice list on page 1, in a
 * ViewPager kept in step with a radio group. Whichever side changes, the page title, the
 * select-all label's visibility and the search field's enabled state follow the current page. The
 * search field opens a keyword search screen; the returned keyword is shown in the field and
 * handed to the goods fragment, and the delete button clears it again. A static instance and
 * updateSelectState let other code reach the open screen and set the selection count behind the
 * select-all label.
 */
package com.zenvirix.baicaihui.ui.goods;

import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.albetia.hhbaseutils.ui.HHBaseActivity;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.adapter.CommonPSTAdapter;
import com.zenvirix.baicaihui.base.BaseKeyWordsSearchActivity;
import com.zenvirix.baicaihui.fragment.goods.GoodsManagerListFragment;
import com.zenvirix.baicaihui.fragment.goods.NoticeManagerListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品管理主页
 */
public class GoodsManagerActivity extends HHBaseActivity implements View.OnClickListener {

    private TextView tvSearch;
    public  TextView tvSelectAll;
    private TextView tvDel;

    private RadioGroup radioGroup;

    private ViewPager viewPager;

    /**
     * Kept as a field so that search, clear and select-all reach the goods page directly instead
     * of going through the adapter.
     */
    private GoodsManagerListFragment goodsFragment;

    /**
     * Last count reported through updateSelectState; the select-all click passes it unchanged to
     * the goods fragment's selectAll.
     */
    public int selectCount = 0;


    /**
     * Set in initView to the most recently created activity and cleared when that one is
     * destroyed; getInstance returns null while no such screen exists.
     */
    private static GoodsManagerActivity instance = null;

    public static GoodsManagerActivity getInstance() {
        return instance;
    }

    @Override
    public View initView() {
        instance = this;
        View view = View.inflate(getPageContext(), R.layout.activity_goods_manager, null);
        tvSearch = findView(view, R.id.tv_goods_manager_search);
        tvSelectAll = findView(view, R.id.tv_goods_manager_select_all);
        tvDel = findView(view, R.id.tv_goods_manager_del);

        radioGroup = findView(view, R.id.rg_goods_manager);

        viewPager = findView(view, R.id.vp_goods_manager);

        return view;
    }

    @Override
    public void initValues() {
        setPageTitle(R.string.goods_manager);

        List<Fragment> list = new ArrayList<Fragment>();
        goodsFragment = new GoodsManagerListFragment();
        list.add(goodsFragment);
        list.add(new NoticeManagerListFragment());
        // Tab titles come from the main_top string array, one per fragment in list order; the
        // listeners below rely on index 0 being goods and index 1 being notices.
        CommonPSTAdapter listFragmentAdapter = new CommonPSTAdapter(getSupportFragmentManager(), getPageContext(), list, getResources().getStringArray(R.array.main_top));
        // A limit of 2 covers both pages, so neither fragment is torn down when the user switches
        // pages.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(listFragmentAdapter);
        viewPager.setCurrentItem(0);

    }

    @Override
    public void initListeners() {
        tvSearch.setOnClickListener(this);
        tvSelectAll.setOnClickListener(this);
        tvDel.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The pager and the radio group update each other, but the loop stops: checking
                // the already checked button and selecting the current page both return without
                // firing their listeners again.
                if (0 == position) {
                    radioGroup.check(R.id.rb_goods_manager_goods);
                    tvSelectAll.setVisibility(View.VISIBLE);
                    setPageTitle(R.string.goods_manager);
                    tvSearch.setEnabled(true);
                } else {
                    radioGroup.check(R.id.rb_goods_manager_notice);
                    tvSelectAll.setVisibility(View.INVISIBLE);
                    setPageTitle(R.string.notice_manager);
                    tvSearch.setEnabled(false);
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
                // Applies the same title, select-all and search state as onPageSelected, so the
                // screen looks the same whether the user swipes or taps a tab.
                if (R.id.rb_goods_manager_goods == checkedId) {
                    viewPager.setCurrentItem(0);
                    tvSelectAll.setVisibility(View.VISIBLE);
                    tvSearch.setEnabled(true);
                    setPageTitle(R.string.goods_manager);

                } else {
                    viewPager.setCurrentItem(1);
                    tvSelectAll.setVisibility(View.INVISIBLE);
                    tvSearch.setEnabled(false);
                    setPageTitle(R.string.notice_manager);

                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.tv_goods_manager_search:
                Intent search = new Intent(getPageContext(), BaseKeyWordsSearchActivity.class);
                // Request code 10 must match the case in onActivityResult, which reads the keyword
                // that comes back.
                search.putExtra("type", "2");
                startActivityForResult(search, 10);
                break;
            case R.id.tv_goods_manager_del:
                // Hides the delete button and clears both the field and the fragment's keyword;
                // the field is left empty, not reset to the hint text.
                tvDel.setVisibility(View.GONE);
                tvSearch.setText("");
                goodsFragment.setKeyword("");
                break;
            case R.id.tv_goods_manager_select_all:
                // Passes the count last stored by updateSelectState, so the fragment gets the same
                // count that the label reflects.
                goodsFragment.selectAll(selectCount);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only RESULT_OK, so a cancelled search leaves the current keyword and label
        // unchanged.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 10:
                    String keyWords = data.getStringExtra("key_words");
                    // An empty or null keyword restores the hint and hides delete; the fragment is
                    // given the value in both branches, empty included.
                    if (TextUtils.isEmpty(keyWords)) {
                        tvSearch.setText(R.string.search_goods_hint);
                        tvDel.setVisibility(View.GONE);
                    } else {
                        tvSearch.setText(keyWords);
                        tvDel.setVisibility(View.VISIBLE);
                    }
                    goodsFragment.setKeyword(keyWords);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer screen may have taken the field already; only this screen's own entry goes.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {


    }

    /**
     * A count of zero sets the label to select-all and any other value sets it to
     * cancel-select-all; the count is kept for the next select-all click.
     */
    public void updateSelectState(int selectCount) {
        this.selectCount = selectCount;
        if (this.selectCount == 0) {
            tvSelectAll.setText(R.string.select_all);
        } else {
            tvSelectAll.setText(R.string.cancel_select_all);
        }
    }

}
