package com.zenvirix.baicaihui.ui.shops;

import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.albetia.hhbaseutils.model.HHLoadState;
import com.albetia.hhbaseutils.ui.HHShareActivity;
import com.albetia.hhbaseutils.view.refreshlist.HHRefreshListView;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.ViewFinder;
import com.zenvirix.baicaihui.R;

import java.util.ArrayList;
import java.util.List;

/*----------上下拉刷新ListView的使用步骤-----------*/
/*
 * 1、请求数据接口返回的数据对应的model 2、创建一个BaseAdapter 3、实现抽象方法
 */
public abstract class BaseRefreshListViewActivity<T> extends HHShareActivity
		implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		HHRefreshListView.OnRefreshListener {
	// 上下拉刷新的listView
	private HHRefreshListView refreshListView;
	// 因为一个ListView只有一个Adapter，所以Adapter写成成员变量
	private BaseAdapter adapter;
	// 全局的数据集合
	private List<T> dataList;
	// 上下拉楼层相关的参数
	private int currentPage = 1;
	/**
	 * Result of the latest page request, taken from message 1000 on the main thread; null means
	 * the request gave no list.
	 */
	private List<T> pageData;
	/**
	 * Number of the latest page request. A reply of an earlier one (overtaken by a refresh) is
	 * dropped; while the latest runs, the list end loads nothing more.
	 */
	private int requestCount = 0;
	private boolean loading = false;
	private int lastVisiblePosition = 0;
	/**
	 * Size of the latest page, or 0 when page 1 was null; a failed later page keeps the count of
	 * the page before it. A full page (equal to getPageSize()) is the only signal that another
	 * page may exist.
	 */
	private int loadedCount = 0;
	// 是否有加载更多
	private boolean loadMoreEnabled = true;
	// 是否有刷新
	private boolean refreshEnabled = true;
	// 尾部布局
	private View footerView;

	@Override
	public boolean initOnCreate() {
		// 无数据界面的点击事件
		getLoadViewManager().setOnClickListener(HHLoadState.NODATA, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 重新显示加载界面
				changeLoadState(HHLoadState.LOADING);
			}
		}, false);
		initTopBar();
		return false;
	}

	@Override
	public void onPageLoad() {
		// 加载数据
		loadData();
	}

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(), R.layout.activity_refresh_listview, null);
		refreshListView = ViewFinder.findView(view, R.id.lv_refresh_list);
		return view;
	}

	@Override
	public void initValues() {
		// 是否可以加载更多
		loadMoreEnabled = getIntent().getBooleanExtra("load_more", true);
		// 是否可以刷新
		refreshEnabled = getIntent().getBooleanExtra("refresh", true);
	}

	@Override
	public void initListeners() {
		// 条目的点击事件
		refreshListView.setOnItemClickListener(this);
		if (refreshEnabled) {
			// 刷新的监听
			refreshListView.setOnRefreshListener(this);
		}
		// 滑动的监听
		refreshListView.setOnScrollListener(this);
	}

	@Override
	public void processHandlerMsg(Message msg) {
		switch (msg.what) {
		case 1000:
			if (msg.arg1 != requestCount) {
				break;
			}
			loading = false;
			pageData = (List<T>) msg.obj;
			// 本次请求到的条数
			if (pageData != null || currentPage == 1) {
				loadedCount = pageData == null ? 0 : pageData.size();
			}
			if (refreshListView != null) {
				refreshListView.onRefreshComplete();
			}
			// 当请求到最后一页时，将尾部布局删除
			if (footerView != null && refreshListView.getFooterViewsCount() > 0
					&& getPageSize() != loadedCount) {
				refreshListView.removeFooterView(footerView);
			}
			if (pageData == null) {
				if (currentPage == 1) {
					changeLoadState(HHLoadState.NODATA);
				} else {
					// The rows loaded so far stay; the next idle at the list end asks for the page again.
					TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
					currentPage--;
				}
			} else if (pageData.size() == 0) {
				// 第一页没数据，显示空界面
				if (currentPage == 1) {
					changeLoadState(HHLoadState.NODATA);
				} else {
					// 当集合的长度为0的时候，代表没有更多数据
					TipUtils.getInstance().showToast(getPageContext(), R.string.hh_no_data);
				}

			} else {
				// 请求数据成功
				changeLoadState(HHLoadState.SUCCESS);
				// Page 1 comes from the first load or a pull refresh, so it replaces the list and
				// builds a new adapter.
				if (currentPage == 1) {
					if (dataList == null) {
						dataList = new ArrayList<T>();
					} else {
						dataList.clear();
					}
					dataList.addAll(pageData);
					adapter = instanceAdapter(dataList);
					// 首次加载时添加底部布局，判断是否能添加底部布局，1、能上拉加载更多，2、请求的数据达到分页的大小
					if (loadMoreEnabled && loadedCount == getPageSize()
							&& refreshListView.getFooterViewsCount() == 0) {
						if (footerView == null) {
							footerView = View.inflate(getPageContext(), R.layout.hh_include_footer, null);
						}
						refreshListView.addFooterView(footerView);
					}
					refreshListView.setAdapter(adapter);
				} else {
					// Later pages append to the same list that the adapter already holds.
					dataList.addAll(pageData);
					adapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
	}

	// 请求网络数据
	private void loadData() {
		final int page = currentPage, request = ++requestCount;
		loading = true;
		// 在子线程请求数据
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 请求数据
				List<T> list = loadListData(page);
				// 通知界面刷新，修改加载完成标识: the page comes with the message
				Message msg = getNewHandlerMessage();
				msg.what = 1000;
				msg.arg1 = request;
				msg.obj = list;
				sendHandlerMessage(msg);
			}
		}).start();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑动到当前listView的最后一个条目可见，并且当前listView处于空闲状态
		if (loadMoreEnabled && !loading && loadedCount == getPageSize()
				&& lastVisiblePosition == adapter.getCount() && scrollState == SCROLL_STATE_IDLE) {
			// 加载下一页数据
			currentPage++;
			loadData();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		refreshListView.setFirstVisibleItem(firstVisibleItem);
		// 当前可见的最后一个条目的下标=firstVisibleItem+可见的条目个数-1；当初加了header，最后一个条目的下标=firstVisibleItem+可见的条目个数
		lastVisiblePosition = firstVisibleItem + visibleItemCount
				- refreshListView.getFooterViewsCount() - refreshListView.getHeaderViewsCount();
	}

	/**
	 * 刷新接口的回调
	 */
	@Override
	public void onRefresh() {
		refreshData();
	}

	public void refreshData() {
		// 刷新首页
		currentPage = 1;
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 条目点击事件，需要考虑头布局
		if (position < refreshListView.getHeaderViewsCount()) {
			refreshListView.onRefreshComplete();
		} else if (position <= refreshListView.getHeaderViewsCount() + dataList.size() - 1) {
			onItemClicked(position - refreshListView.getHeaderViewsCount());
		}
	}

	/**
	 * 获取数据集合
	 * 
	 * @return 数据集合
	 */
	protected List<T> getDataList() {
		return dataList;
	}

	/**
	 * 创建每个页面的adapter
	 */
	protected abstract BaseAdapter instanceAdapter(List<T> dataList);

	/**
	 * 根据页码请求每一页的网络数据
	 */
	protected abstract List<T> loadListData(int nextPage);

	/**
	 * ListView的条目点击事件
	 */
	protected abstract void onItemClicked(int position);

	/**
	 * 创建页面时调用
	 */
	protected abstract void initTopBar();

	/**
	 * 设置每页数据的条数
	 */
	protected abstract int getPageSize();
}
