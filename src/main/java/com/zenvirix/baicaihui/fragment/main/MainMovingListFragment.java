/*
 * Builds the home "moving" screen, with a top bar whose back and more views act as the menu and
 * search buttons. The body is a ViewPager holding one MainMovingChildListFragment. A side drawer
 * lists merchants, fetched on a worker thread once at start and again each time the drawer opens.
 * The result is posted as message 0 with the result code in arg1 and the parsed list in obj. The
 * drawer adapter and shopList are replaced only when that code is 100. The search button starts a
 * keyword search for result with request code 10, and a returned keyword opens the goods search.
 */
package com.zenvirix.baicaihui.fragment.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
 * 首页-动态
 * <p/>
 */
public class MainMovingListFragment extends HHBaseFragment implements
        View.OnClickListener {

    private DrawerLayout drawerLayout;
    private TextView menuText;
    private TextView searchText;
    private LinearLayout drawerPanel;
    private ListView drawerListView;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    /**
     * Holds the list behind the current drawer adapter, so drawer row positions index into it.
     */
    private List<MainInProgressShopListModel> shopList;

    @Override
    public View initView() {
        // initValues and initListeners use the views found here, so they rely on this method
        // running first.
        View view = View.inflate(getPageContext(), R.layout.fragment_main_moving, null);
        drawerLayout = findView(view, R.id.dl_moving);
        drawerPanel = findView(view, R.id.ll_moving_drawer);
        drawerListView = findView(view, R.id.lv_moving_drawer);

        viewPager = findView(view, R.id.vp_moving);
        return view;
    }

    /**
     * assign unit values here.
     */
    @Override
    public void initValues() {
        // Only starts the fetch; the drawer adapter is set later, when message 0 reaches
        // processHandlerMsg.
        loadShops();
        FragmentImmersiveTopView topView = (FragmentImmersiveTopView) getTopView();
        // The top bar's back view is reused as the menu button, with the menu icon on its left.
        menuText = topView.getBackView();
        topView.getBackView().setVisibility(View.VISIBLE);
        menuText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.main_menu,0,0,0);
        // The top bar's more view becomes the search button, with the search icon on its right.
        searchText = topView.getMoreView();
        searchText.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.search_white,0);
        setPageTitle(R.string.app_name);
        menuText.setPadding(20, 0, 20, 0);
        topView.getBackView().setOnClickListener(this);
        topView.getMoreView().setOnClickListener(this);
        // init adapter
        fragments = new ArrayList<Fragment>();
        MainMovingChildListFragment movingChildListFragment = new MainMovingChildListFragment();
        fragments.add(movingChildListFragment);
        CommonPSTAdapter adapter = new CommonPSTAdapter(getChildFragmentManager(), getPageContext(), fragments,
                getResources().getStringArray(R.array.main_moving));
        // The limit equals the page count, currently one, so every page stays loaded.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void initListeners() {
        menuText.setOnClickListener(this);
        searchText.setOnClickListener(this);
        drawerListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getPageContext(), ShopsMerchantActivity.class);
                // The row position is used directly on shopList, the same list the current drawer
                // adapter was built from.
                intent.putExtra("merchant_id",shopList.get(position).getUser_id());
                intent.putExtra("merchant_name", shopList.get(position).getMerchant_name());
                startActivity(intent);
            }
        });
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Every opening of the drawer refetches the merchant list, so the drawer can show
                // changes since the last fetch.
                loadShops();
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search does nothing.
        if (Activity.RESULT_OK == resultCode) {
            switch(requestCode){
                // 10 is the request code that onClick uses to start the keyword search.
                case 10 :
                    if(null != data){
                        // The keyword comes back under "key_words" and is passed on under the same
                        // key.
                        String key = data.getStringExtra("key_words");
                        Intent intent = new Intent(getPageContext(), ShopsSearchGoodsActivity.class);
                        intent.putExtra("key_words",key);
                        startActivity(intent);
                    }
                    break;
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the top bar id and tv_top_menu toggle the drawer: it closes if open and opens
            // otherwise.
            case R.id.hh_tv_top_back:
            case R.id.tv_top_menu:
                if(drawerLayout.isDrawerOpen(drawerPanel)){
                    drawerLayout.closeDrawer(drawerPanel);
                }else{
                    drawerLayout.openDrawer(drawerPanel);
                }
                break;
            case R.id.hh_tv_top_more:
            case R.id.tv_top_search:
                Intent intent = new Intent(getPageContext(), BaseKeyWordsSearchActivity.class);
                // The search screen gets type "1" and is started for result with code 10, which
                // onActivityResult handles.
                intent.putExtra("type", "1");
                startActivityForResult(intent, 10);
                break;

            default:
                break;
        }
    }

    private void loadShops() {
        new Thread() {
            public void run() {
                super.run();
                // Asks for page 1 with Integer.MAX_VALUE as the second argument.
                String json = ListApi.getMerchantList(1, Integer.MAX_VALUE);
                int responseCode = JsonUtils.parseResultCode(json);
                // The list goes with the message; the handler keeps it in shopList only when it
                // builds the drawer adapter from it.
                List<MainInProgressShopListModel> shops = JsonParseUtils.getModelList(MainInProgressShopListModel.class, json);
                // The message has what 0, the result code in arg1, an unused arg2 of 0 and the
                // parsed list in obj.
                sendHandlerMessage(getHandler().obtainMessage(0, responseCode, 0, shops));
            }

            ;
        }.start();
    }
    @Override
    public void processHandlerMsg(Message msg) {
        switch (msg.what) {
            case 0:
                // With any code other than 100, the previous shopList and drawer adapter stay as
                // they were.
                if (100 == msg.arg1) {
                    shopList = (List<MainInProgressShopListModel>) msg.obj;
                    MainDrawerListAdpter adapter = new MainDrawerListAdpter(getPageContext(),shopList);
                    drawerListView.setAdapter(adapter);
                }
                break;
        }
    }


}
