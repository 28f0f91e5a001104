/*
 * Walks the user down an area hierarchy one layer at a time and returns the picked province, city
 * and district ids and names as the activity result. Each layer's list is fetched on a worker
 * thread for the current parentId and layerId and stored in a per-layer cache. The fetch posts its
 * result code back to processHandlerMsg, which copies that cache into the shared regions list that
 * the adapter displays. Tapping a row either finishes with the result or moves one layer deeper,
 * and the back button steps up a layer from the cache without refetching.
 */
package com.zenvirix.baicaihui.base.address.ui;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.albetia.hhbaseutils.topbar.ActivityTopView;
import com.albetia.hhbaseutils.imp.HHTopViewManagerImp;
import com.albetia.hhbaseutils.model.HHLoadState;
import com.albetia.hhbaseutils.JsonParseUtils;
import com.albetia.hhbaseutils.ui.HHBaseDataActivity;
import com.albetia.hhbaseutils.TipUtils;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.api.JsonUtils;
import com.zenvirix.baicaihui.base.address.AddressRequests;
import com.zenvirix.baicaihui.base.address.adapter.AreaAdapter;
import com.zenvirix.baicaihui.base.address.model.UserAddressAreaModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市区三级联动界面
 */
public class UserAddressChooseAreaActivity extends HHBaseDataActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * The adapter holds this exact list, so it is always refilled in place with clear and addAll
	 * and never reassigned; otherwise the adapter would keep showing a stale list.
	 */
	private List<UserAddressAreaModel> regions;			// 三级联动市县列表
	/**
	 * Per-layer caches, filled by the worker thread for layer values 0, 1, 2 and 3 in that order,
	 * so the back button can restore an earlier layer without a network call.
	 */
	private List<UserAddressAreaModel> provinces;			// 省级列表
	private List<UserAddressAreaModel> cities;			// 三级联动市县列表
	private List<UserAddressAreaModel> districts;		// 三级联动市县列表
	private List<UserAddressAreaModel> towns;			// 三级联动市县列表
	private ListView listView;
	private AreaAdapter adapter;
	/**
	 * Read by the worker thread to choose which cache receives the parsed list, and by the click
	 * and back handlers to choose which result fields or cache apply.
	 */
	private int layerId = 0;			// 省市区所在层 0-无 1-省 2-市 3-区县
	/**
	 * Sent with layerId as the query. It starts as the intent's "pid", or "0" when that extra is
	 * empty, and afterwards holds the region_id of the last tapped row.
	 */
	private String parentId = "";		// 父id
	// 区域的选择结果
	private String provinceId = "";	// 省级id
	private String provinceName = "";	// 省级名称
	private String cityId = "";		// 市级id
	private String cityName = "";		// 市级名称
	private String districtId = "";	// 区县id
	private String districtName = "";	// 区县名称
	/**
	 * Set by loadAreas and cleared only in processHandlerMsg, so a second load request made while
	 * a fetch is in flight is silently dropped.
	 */
	private boolean loading = false;

	@Override
	public boolean initOnCreate() {
		setPageTitle(R.string.ua_choose_area);
		// 获取layerId
		layerId = getIntent().getIntExtra("layerId", 0);
		// 获取parentId
		parentId = TextUtils.isEmpty(getIntent().getStringExtra("pid")) ? "0"
				: getIntent().getStringExtra("pid");
		return false;
	}

	@Override
	public void onPageLoad() {
		loadAreas();
	}

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(), R.layout.address_activity_user_choose_area, null);
		listView = findView(view, R.id.lv_uaca);
		return view;
	}

	@Override
	public void initValues() {
		// Only regions is created here; the caches stay null until their layer is fetched.
		regions = new ArrayList<>();

		// 为返回按钮设置点击监听
		HHTopViewManagerImp viewManagerImp = getTopManager().getTopView();
		if (viewManagerImp instanceof ActivityTopView) {
			((ActivityTopView) viewManagerImp).getBackView().setOnClickListener(this);
		}

	}

	@Override
	public void initListeners() {
		listView.setOnItemClickListener(this);
	}

	/**
	 * 网络获取当前级别的区域列表
	 */
	private synchronized void loadAreas() {
			if (!loading) {
				loading = true;
				new Thread(new Runnable() {

					@Override
					public void run() {
						String str = AddressRequests.getRegionList(parentId, layerId + "");
						int code = JsonUtils.parseResultCode(str);
						// The parsed list goes into the cache for the current layer, but nothing
						// is shown yet because views must be touched from the handler side.
						switch (layerId) {
							case 0:
								provinces = JsonParseUtils.getModelList(
										UserAddressAreaModel.class, str);
								break;
							case 1:
								cities = JsonParseUtils.getModelList(UserAddressAreaModel.class,
										str);
								break;
							case 2:
								districts = JsonParseUtils.getModelList(
										UserAddressAreaModel.class, str);
								break;
							case 3:
								towns = JsonParseUtils.getModelList(UserAddressAreaModel.class,
										str);
								break;
						}
						// The result code travels in arg1 under what 0. processHandlerMsg treats
						// 100 as success, -1 as failure and any other value as no data.
						Message msg = getNewHandlerMessage();
						msg.what = 0;
						msg.arg1 = code;
						sendHandlerMessage(msg);
					}
				}).start();
		}
	}

	/**
	 * 选择事件监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 获取结果
		switch (layerId) {
			case 1:
				provinceId = regions.get(position).getRegion_id();
				provinceName = regions.get(position).getRegion_name();
				break;
			case 2:
				cityId = regions.get(position).getRegion_id();
				cityName = regions.get(position).getRegion_name();
				break;
			case 3:
				districtId = regions.get(position).getRegion_id();
				districtName = regions.get(position).getRegion_name();
				Intent intent = new Intent();
				intent.putExtra("provinceId", provinceId);
				intent.putExtra("provinceName", provinceName);
				intent.putExtra("cityId", cityId);
				intent.putExtra("cityName", cityName);
				intent.putExtra("districtId", districtId);
				intent.putExtra("districtName", districtName);
				setResult(RESULT_OK, intent);
				finish();
				break;
		}
		// 跳转下一级别或者返回省市区结果
		if ("0".equals(regions.get(position).getChild_count())) {
			Intent intent = new Intent();
			intent.putExtra("provinceId", provinceId);
			intent.putExtra("provinceName", provinceName);
			intent.putExtra("cityId", cityId);
			intent.putExtra("cityName", cityName);
			intent.putExtra("districtId", districtId);
			intent.putExtra("districtName", districtName);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			layerId++;
			parentId = regions.get(position).getRegion_id();
			// Shows the loading state before the background fetch starts, and processHandlerMsg
			// replaces it when the result arrives.
			changeLoadState(HHLoadState.LOADING);
			loadAreas();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
            case R.id.hh_tv_top_back:
                // 如果当前级别和访问界面时的级别相等，则结束页面，否则返回上一级
                if (layerId == getIntent().getIntExtra("layerId", 0)) {
                    finish();
                } else {
                    // Forces the success state because a pending load may have left the page
                    // showing loading. The list is then refilled from the cache of the layer one
                    // step up.
                    changeLoadState(HHLoadState.SUCCESS);
                    regions.clear();
                    layerId--;
                    switch (layerId) {
                        case 0:
                            regions.addAll(provinces);
                            break;
                        case 1:
                            regions.addAll(cities);
                            break;
                        case 2:
                            regions.addAll(districts);
                            break;
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
		}
	}

    @Override
    public void processHandlerMsg(Message msg) {
        TipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0:
                loading = false;
                switch (msg.arg1) {
                    // On success the cache for the current layer is copied into regions. The
                    // adapter is created on the first success and only notified after that,
                    // because it already wraps regions.
                    case 100:
                        changeLoadState(HHLoadState.SUCCESS);
                        regions.clear();
                        switch (layerId) {
                            case 0:
                                regions.addAll(provinces);
                                break;
                            case 1:
                                regions.addAll(cities);
                                break;
                            case 2:
                                regions.addAll(districts);
                                break;
                            case 3:
                                regions.addAll(towns);
                                break;
                        }
                        if (adapter == null) {
                            adapter = new AreaAdapter(getPageContext(), regions);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case -1:
                        changeLoadState(HHLoadState.FAILED);
                        break;
                    default:
                        changeLoadState(HHLoadState.NODATA);
                        break;
                }
                break;
        }
    }

}
