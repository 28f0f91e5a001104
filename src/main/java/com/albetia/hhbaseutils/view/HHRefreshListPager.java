/*
 * Drives a paged pull-to-refresh list. loadPage runs the page's loadListData on a new thread and
 * posts the result as message 1000 to the page's handler; handleMessage then passes it to
 * onPageLoaded on the handler's thread. onPageLoaded keeps one shared dataList, chooses between
 * FAILED, NODATA, SUCCESS and a toast, and adds or removes the footer that marks more pages.
 * createListView must run before initListeners and before any result arrives.
 */
package com.albetia.hhbaseutils.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.albetia.hhbaseutils.R;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.model.HHLoadState;
import com.albetia.hhbaseutils.view.refreshlist.HHRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The paging of a pull-to-refresh list page (HHBaseRefreshListViewActivity,
 * HHBaseRefreshListViewFragement). A page loads on a worker thread through loadListData(int), and
 * message 1000 on the page's handler brings it back: null shows FAILED, an empty page 1 shows
 * NODATA, other pages fill the adapter. The next page loads when the list is scrolled to its end
 * and the last page was full (size == getPageSize()).
 */
public class HHRefreshListPager<T> {
	/**
	 * What the pager calls on its page: the page's hooks (see HHBaseRefreshListViewActivity) and
	 * its changeLoadState.
	 */
	public interface Page<T> {
		List<T> loadListData(int pageIndex);

		BaseAdapter instanceAdapter(List<T> list);

		int getPageSize();

		void onItemClicked(int position);

		void changeLoadState(HHLoadState state);
	}

	private Handler handler;
	private Page<T> page;
	private HHRefreshListView refreshListView;
	private BaseAdapter adapter;
	private View footerView;
	/**
	 * The list the adapter shows. Page 1 replaces its content, later pages are appended.
	 */
	private List<T> dataList = new ArrayList<T>();
	/**
	 * The last page that was loaded, and its size (0 when it was null).
	 */
	private int pageIndex = 1;
	private int loadedCount = 0;
	/**
	 * Set by the scroll listener before a load-more starts and cleared when any page above 1 comes
	 * back, so a second idle scroll at the end cannot start the same page twice.
	 */
	private boolean loadingMore = false;
	/**
	 * Data rows up to the last visible row, as computed in onScroll.
	 */
	private int lastVisiblePosition = 0;

	/**
	 * handler is the page's: message 1000 goes through the page's processHandlerMsg.
	 */
	public HHRefreshListPager(Handler handler, Page<T> page) {
		this.handler = handler;
		this.page = page;
	}

	/**
	 * A new list view and footer; a fragment makes them for each new frame.
	 */
	public HHRefreshListView createListView(Context context) {
		refreshListView = new HHRefreshListView(context, null);
		// The same footer instance is added and removed as pages come back full or short.
		footerView = View.inflate(context, R.layout.hh_include_footer, null);
		return refreshListView;
	}

	public void initListeners() {
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int headerCount = refreshListView.getHeaderViewsCount();
				if (position < headerCount) {
					// A tap on a header row, such as the refresh header, hides the header again
					// through onRefreshComplete.
					refreshListView.onRefreshComplete();
				} else if (position - headerCount < dataList.size()) {
					page.onItemClicked(position - headerCount);
				}
			}
		});
		refreshListView.setOnRefreshListener(new HHRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull always reloads from page 1, which replaces the list.
				loadPage(1);
			}
		});
		refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The last data row is visible, the list is idle and the last page was full.
				if (SCROLL_STATE_IDLE == scrollState && !loadingMore && loadedCount == page.getPageSize()
						&& null != adapter && lastVisiblePosition >= adapter.getCount()) {
					// Trace with page size 10, one header and one footer: after page 1 returns 10
					// rows, firstVisibleItem 5 with 8 visible gives 5 + 8 − 1 − 1 = 11 ≥ adapter
					// count 10, so page 2 loads. If it returns 4, loadedCount 4 no longer equals
					// 10 and the footer is removed, so no further page loads.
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

	/**
	 * Takes message 1000 (arg1 the page, obj its list); other messages are left to the page.
	 */
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		if (1000 == msg.what) {
			// arg1 carries the page index and obj the list, as set in loadPage.
			onPageLoaded(msg.arg1, (List<T>) msg.obj);
		}
	}

	private void onPageLoaded(int index, List<T> list) {
		if (index > 1) {
			// Only pages above 1 are started by the scroll listener, which set the flag.
			loadingMore = false;
		}
		if (null != refreshListView) {
			refreshListView.onRefreshComplete();
		}
		if (null == list) {
			// A failed first page replaces the screen with the failed view; a failed later page
			// keeps the rows already shown.
			if (1 == index) {
				page.changeLoadState(HHLoadState.FAILED);
			} else {
				TipUtils.getInstance().showToast(refreshListView.getContext(), R.string.hh_net_error);
			}
			return;
		}
		// Recorded only for non-null results, so a failed page 2 leaves pageIndex at 1 and the
		// next idle scroll asks for page 2 again.
		pageIndex = index;
		loadedCount = list.size();
		// A page shorter than a full one is the last: the footer goes.
		if (null != refreshListView && refreshListView.getFooterViewsCount() > 0 && loadedCount != page.getPageSize()) {
			refreshListView.removeFooterView(footerView);
		}
		if (0 == list.size()) {
			if (1 == index) {
				// An empty refresh clears the old rows before NODATA is shown.
				dataList.clear();
				if (null != adapter) {
					adapter.notifyDataSetChanged();
				}
				page.changeLoadState(HHLoadState.NODATA);
			} else {
				// loadedCount is now 0, so no further page loads after this toast.
				TipUtils.getInstance().showToast(refreshListView.getContext(), R.string.hh_no_data);
			}
			return;
		}
		if (1 == index) {
			// dataList is the instance handed to the adapter, so it is cleared and refilled, never
			// replaced.
			dataList.clear();
		}
		dataList.addAll(list);
		// The first SUCCESS builds the list view, so it must come before the adapter is set.
		page.changeLoadState(HHLoadState.SUCCESS);
		if (1 == index) {
			// Each page-1 load builds a new adapter over the same list.
			adapter = page.instanceAdapter(dataList);
			if (loadedCount == page.getPageSize() && 0 == refreshListView.getFooterViewsCount()) {
				// Added before setAdapter, which older ListView versions require for footer views.
				refreshListView.addFooterView(footerView);
			}
			refreshListView.setAdapter(adapter);
		} else {
			// Later pages were appended to the adapter's own list, so a change notice is enough.
			adapter.notifyDataSetChanged();
		}
	}

	public void loadPage(final int index) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; no view is touched here.
				List<T> list = page.loadListData(index);
				// The handler delivers the result on its own thread, where onPageLoaded updates
				// the views.
				handler.obtainMessage(1000, index, 0, list).sendToTarget();
			}
		}).start();
	}

	public List<T> getDataList() {
		return dataList;
	}

	public HHRefreshListView getListView() {
		return refreshListView;
	}
}
