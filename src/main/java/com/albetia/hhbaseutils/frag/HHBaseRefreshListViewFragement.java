/*
 * Wires a paged list into the data-fragment lifecycle by forwarding each step to one
 * HHRefreshListPager. The first state is LOADING because initOnCreate returns false. onPageLoad
 * and refreshData both ask the pager for page 1, initView returns the pager's list view, and
 * handler messages go to the pager. The pager reaches the subclass's data, adapter, page size,
 * clicks and load state through the anonymous Page below.
 */
package com.albetia.hhbaseutils.frag;

import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;

import com.albetia.hhbaseutils.model.HHLoadState;
import com.albetia.hhbaseutils.view.HHRefreshListPager;
import com.albetia.hhbaseutils.view.refreshlist.HHRefreshListView;

import java.util.List;

/**
 * A paged pull-to-refresh list fragment, the same as HHBaseRefreshListViewActivity;
 * HHRefreshListPager does the paging. Message 1000 is reserved; subclasses call
 * super.processHandlerMsg.
 */
public abstract class HHBaseRefreshListViewFragement<T> extends HHBaseDataFragment {
	/**
	 * HHFragment's field initializers run before this one, so getHandler() is already non-null
	 * here even though no view exists yet.
	 */
	private final HHRefreshListPager<T> pager = new HHRefreshListPager<T>(getHandler(), new HHRefreshListPager.Page<T>() {
		@Override
		public List<T> loadListData(int pageIndex) {
			return HHBaseRefreshListViewFragement.this.loadListData(pageIndex);
		}

		@Override
		public BaseAdapter instanceAdapter(List<T> list) {
			return HHBaseRefreshListViewFragement.this.instanceAdapter(list);
		}

		@Override
		public int getPageSize() {
			return HHBaseRefreshListViewFragement.this.getPageSize();
		}

		@Override
		public void onItemClicked(int position) {
			HHBaseRefreshListViewFragement.this.onItemClicked(position);
		}

		@Override
		public void changeLoadState(HHLoadState state) {
			// Load-state changes from the pager go through HHBaseDataFragment, which needs
			// onCreateView to have run.
			HHBaseRefreshListViewFragement.this.changeLoadState(state);
		}
	});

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
		initTopBar();
		return false;
	}

	@Override
	public void onPageLoad() {
		pager.loadPage(1);
	}

	@Override
	public View initView() {
		// A new frame gets a new list view and footer.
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
		// Every message is passed on; a subclass override that skips super cuts the pager off from
		// its messages.
		pager.handleMessage(msg);
	}

	public List<T> getPageDataList() {
		return pager.getDataList();
	}

	/**
	 * Loads page 1 again.
	 */
	public void refreshData() {
		pager.loadPage(1);
	}

	public HHRefreshListView getPageListView() {
		return pager.getListView();
	}
}
