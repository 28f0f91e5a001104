/*
 * The page adapts its hooks to an HHRefreshListPager: loading, list creation, listeners and
 * handler messages all go through the pager, while the pager calls back for data, adapter, page
 * size, clicks and load state changes. initOnCreate adds the bottom area and returns false, so the
 * page starts in LOADING and onPageLoad asks the pager for page 1.
 */
package com.albetia.hhbaseutils.ui;

import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.albetia.hhbaseutils.model.HHLoadState;
import com.albetia.hhbaseutils.view.HHRefreshListPager;
import com.albetia.hhbaseutils.view.refreshlist.HHRefreshListView;

import java.util.List;

/**
 * A paged pull-to-refresh list page; HHRefreshListPager does the paging. Page 1 loads on a worker
 * thread through loadListData(int), and message 1000 brings each page back. Message 1000 is
 * reserved; subclasses call super.processHandlerMsg.
 */
public abstract class HHBaseRefreshListViewActivity<T> extends HHBaseDataActivity {
	/**
	 * getHandler already returns a handler here, because HHActivity's field initializers run
	 * before this subclass's.
	 */
	private final HHRefreshListPager<T> pager = new HHRefreshListPager<T>(getHandler(), new HHRefreshListPager.Page<T>() {
		@Override
		public List<T> loadListData(int pageIndex) {
			return HHBaseRefreshListViewActivity.this.loadListData(pageIndex);
		}

		@Override
		public BaseAdapter instanceAdapter(List<T> list) {
			return HHBaseRefreshListViewActivity.this.instanceAdapter(list);
		}

		@Override
		public int getPageSize() {
			return HHBaseRefreshListViewActivity.this.getPageSize();
		}

		@Override
		public void onItemClicked(int position) {
			HHBaseRefreshListViewActivity.this.onItemClicked(position);
		}

		@Override
		public void changeLoadState(HHLoadState state) {
			HHBaseRefreshListViewActivity.this.changeLoadState(state);
		}
	});
	private LinearLayout bottomContainer;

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
		// Called after the bottom area exists, so initTopBar may already fill it.
		initTopBar();
		return false;
	}

	@Override
	public void onPageLoad() {
		pager.loadPage(1);
	}

	@Override
	public View initView() {
		// Called by the load manager on the first SUCCESS, so the list view does not exist while
		// the page is still loading.
		return pager.createListView(getPageContext());
	}

	@Override
	public void initValues() {

	}

	@Override
	public void initListeners() {
		pager.initListeners();
	}

	@Override
	public void processHandlerMsg(Message msg) {
		// Every message goes to the pager, whatever its what value; a subclass that overrides this
		// without calling super stops page results from arriving.
		pager.handleMessage(msg);
	}

	/**
	 * Returns the pager's list, which the item click positions index into.
	 */
	public List<T> getPageDataList() {
		return pager.getDataList();
	}

	/**
	 * Loads page 1 again.
	 */
	public void refreshData() {
		pager.loadPage(1);
	}

	/**
	 * The area under the list. It shows in every load state.
	 */
	public LinearLayout getBottomContainer() {
		return bottomContainer;
	}

	public HHRefreshListView getPageListView() {
		return pager.getListView();
	}
}
