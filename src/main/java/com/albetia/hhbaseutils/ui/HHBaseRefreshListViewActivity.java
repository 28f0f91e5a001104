package com.albetia.hhbaseutils.ui;

import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.albetia.hhbaseutils.R;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.model.HHLoadState;
import com.albetia.hhbaseutils.view.refreshlist.HHRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged pull-to-refresh list page. Page 1 loads on a worker thread through loadListData(int),
 * and message 1000 brings the page back: null shows FAILED, an empty page 1 shows NODATA, other
 * pages fill the adapter. The next page loads when the list is scrolled to its end and the last
 * page was full (size == getPageSize()). Message 1000 is reserved; subclasses call
 * super.processHandlerMsg.
 */
public abstract class HHBaseRefreshListViewActivity<T> extends HHBaseDataActivity {
	private HHRefreshListView refreshListView;
	private BaseAdapter adapter;
	private View footerView;
	private LinearLayout bottomContainer;
	/**
	 * The list the adapter shows. Page 1 replaces its content, later pages are appended.
	 */
	private List<T> dataList = new ArrayList<T>();
	/**
	 * The last page that was loaded, and its size (0 when it was null).
	 */
	private int pageIndex = 1;
	private int loadedCount = 0;
	private boolean loadingMore = false;
	private int lastVisiblePosition = 0;

	/**
	 * Title and top-bar setup; called once from initOnCreate.
	 */
	protected abstract void initTopBar();

	/**
	 * Loads one page (from 1). Runs on a worker thread; null means the request failed.
	 */
	protected abstract List<T> loadListData(int pageIndex);

	protected abstract BaseAdapter instanceAdapter(List<T> list);

	protected abstract int getPageSize();

	/**
	 * position is the index into getPageDataList(); header rows are already taken off.
	 */
	protected abstract void onItemClicked(int position);

	@Override
	public boolean initOnCreate() {
		// The area under the list stays outside the content container, so it shows in every load
		// state.
		bottomContainer = new LinearLayout(getPageContext());
		bottomContainer.setOrientation(LinearLayout.VERTICAL);
		((LinearLayout) getRootLayout()).addView(bottomContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		initTopBar();
		return false;
	}

	@Override
	public void onPageLoad() {
		loadPage(1);
	}

	@Override
	public View initView() {
		refreshListView = new HHRefreshListView(getPageContext(), null);
		footerView = View.inflate(getPageContext(), R.layout.hh_include_footer, null);
		return refreshListView;
	}

	@Override
	public void initValues() {

	}

	@Override
	public void initListeners() {
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int headerCount = refreshListView.getHeaderViewsCount();
				if (position < headerCount) {
					refreshListView.onRefreshComplete();
				} else if (position - headerCount < dataList.size()) {
					onItemClicked(position - headerCount);
				}
			}
		});
		refreshListView.setOnRefreshListener(new HHRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadPage(1);
			}
		});
		refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The last data row is visible, the list is idle and the last page was full.
				if (SCROLL_STATE_IDLE == scrollState && !loadingMore && loadedCount == getPageSize()
						&& null != adapter && lastVisiblePosition >= adapter.getCount()) {
					loadingMore = true;
					loadPage(pageIndex + 1);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				refreshListView.setFirstVisibleItem(firstVisibleItem);
				// The number of data rows up to the last visible one.
				lastVisiblePosition = firstVisibleItem + visibleItemCount
						- refreshListView.getFooterViewsCount() - refreshListView.getHeaderViewsCount();
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void processHandlerMsg(Message msg) {
		switch (msg.what) {
		case 1000:
			onPageLoaded(msg.arg1, (List<T>) msg.obj);
			break;
		default:
			break;
		}
	}

	private void onPageLoaded(int page, List<T> list) {
		if (page > 1) {
			loadingMore = false;
		}
		if (null != refreshListView) {
			refreshListView.onRefreshComplete();
		}
		if (null == list) {
			if (1 == page) {
				changeLoadState(HHLoadState.FAILED);
			} else {
				TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
			}
			return;
		}
		pageIndex = page;
		loadedCount = list.size();
		// A page shorter than a full one is the last: the footer goes.
		if (null != refreshListView && refreshListView.getFooterViewsCount() > 0 && loadedCount != getPageSize()) {
			refreshListView.removeFooterView(footerView);
		}
		if (0 == list.size()) {
			if (1 == page) {
				dataList.clear();
				if (null != adapter) {
					adapter.notifyDataSetChanged();
				}
				changeLoadState(HHLoadState.NODATA);
			} else {
				TipUtils.getInstance().showToast(getPageContext(), R.string.hh_no_data);
			}
			return;
		}
		if (1 == page) {
			dataList.clear();
		}
		dataList.addAll(list);
		// The first SUCCESS builds the list view, so it must come before the adapter is set.
		changeLoadState(HHLoadState.SUCCESS);
		if (1 == page) {
			adapter = instanceAdapter(dataList);
			if (loadedCount == getPageSize() && 0 == refreshListView.getFooterViewsCount()) {
				refreshListView.addFooterView(footerView);
			}
			refreshListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void loadPage(final int page) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<T> list = loadListData(page);
				Message msg = getNewHandlerMessage();
				msg.what = 1000;
				msg.arg1 = page;
				msg.obj = list;
				sendHandlerMessage(msg);
			}
		}).start();
	}

	public List<T> getPageDataList() {
		return dataList;
	}

	/**
	 * Loads page 1 again.
	 */
	public void refreshData() {
		loadPage(1);
	}

	/**
	 * The area under the list. It shows in every load state.
	 */
	public LinearLayout getBottomContainer() {
		return bottomContainer;
	}

	public HHRefreshListView getPageListView() {
		return refreshListView;
	}
}
