/*
 * Lists the user's system messages in pages of 30 loaded by loadListData, and lets the user open,
 * delete or clear them. A tap marks the message read on the server and then opens its info_url in
 * WebViewHelperActivity. A long press deletes one message and the top-bar button clears them all,
 * each after a confirm dialog. Each server call runs on its own thread and posts back through
 * getHandler: what 3 for read, 1 for delete, 2 for clear-all, plus error reports from
 * ResponseUtils. processHandlerMsg handles all of these and also shows clear-all only while the
 * list is non-empty.
 */
package com.zenvirix.baicaihui.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albetia.hhbaseutils.topbar.ActivityTopView;
import com.albetia.hhbaseutils.imp.HHDialogListener;
import com.albetia.hhbaseutils.model.HHLoadState;
import com.albetia.hhbaseutils.JsonParseUtils;
import com.albetia.hhbaseutils.ui.HHBaseRefreshListViewActivity;
import com.albetia.hhbaseutils.TipUtils;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.adapter.SystemNewsListAdapter;
import com.zenvirix.baicaihui.api.JsonUtils;
import com.zenvirix.baicaihui.api.UserCenterApi;
import com.zenvirix.baicaihui.model.SystemNewsModel;
import com.zenvirix.baicaihui.utils.DialogUtils;
import com.zenvirix.baicaihui.utils.ResponseUtils;
import com.zenvirix.baicaihui.utils.SessionPrefs;

import java.util.List;

/**
 * <p>
 * 描述：系统消息列表类
 * </p>
 */
public class SystemNewsListActivity extends HHBaseRefreshListViewActivity<SystemNewsModel> implements View.OnClickListener, AdapterView.OnItemLongClickListener {
	private TextView clearAllView;

	private SystemNewsListAdapter newsAdapter;

	@Override
	protected void initTopBar() {
		setPageTitle(R.string.system_news);
		ActivityTopView topView = (ActivityTopView) getTopManager().getTopView();
		clearAllView = topView.getMoreView();
		clearAllView.setText(R.string.clear_all);
		// Stays hidden until processHandlerMsg finds a non-empty list.
		clearAllView.setVisibility(View.GONE);

		clearAllView.setTextColor(ContextCompat.getColor(getPageContext(), R.color.white_text));
		// The listener is on the container, so onClick matches the container's id hh_ll_top_more
		// rather than the text view's.
		topView.getMoreContainer().setOnClickListener(this);
	}

	@Override
	protected List<SystemNewsModel> loadListData(int pageIndex) {
		String json = UserCenterApi.getSystemMessages(SessionPrefs.getUserId(getPageContext()), pageIndex);
		return JsonParseUtils.getModelList(SystemNewsModel.class, json);
	}

	@Override
	protected BaseAdapter instanceAdapter(List<SystemNewsModel> list) {
		newsAdapter = new SystemNewsListAdapter(getPageContext(), list);
		return newsAdapter;
	}

	@Override
	protected int getPageSize() {
		return 30;
	}

	@Override
	protected void onItemClicked(int position) {
		// position indexes getPageDataList directly and is passed on so that the 3 case can find
		// the same item.
		String infoId = getPageDataList().get(position).getInfo_id();
		fetchNewsDetail(infoId, position);
	}

	private void fetchNewsDetail(final String infoId, final int position) {
		TipUtils.getInstance().showProgressDialog(getPageContext(),R.string.watting);
		new Thread() {
			@Override
			public void run() {
				String userId = SessionPrefs.getUserId(getPageContext());
				String json = UserCenterApi.markSystemMessageRead(userId, infoId);
				int code = JsonUtils.parseResultCode(json);
				String hint = ResponseUtils.getResultMessage(json);
				if (100 == code) {
					// The 3 case reads the position back from msg.arg1 as the list index, so this
					// call must carry it there.
					ResponseUtils.sendResultMessage(getHandler(), 3, position, hint);
				} else {
					ResponseUtils.sendErrorMessage(getHandler(), code, hint);
				}
			}
		}.start();
	}

	@Override
	public void initListeners() {
		super.initListeners();
		getPageListView().setOnItemLongClickListener(this);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean result;
		// Maps a list-view position to a data index by subtracting the header count. With 1 header
		// and 5 items, positions 1 to 5 pass and become indexes 0 to 4, while position 0 (the
		// header) or a footer falls to the else branch.
		if (position >= getPageListView().getHeaderViewsCount() && position <= getPageDataList().size() - 1 + getPageListView().getHeaderViewsCount()) {
			confirmDelete(position - getPageListView().getHeaderViewsCount(), getString(R.string.usml_sure_delete));
			result = true;
		} else {
			// Outside the data rows nothing is deleted: the refresh state is reset and returning
			// false leaves the long press unconsumed.
			getPageListView().onRefreshComplete();
			result = false;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.hh_ll_top_more:
				if (getPageDataList() != null && getPageDataList().size() > 0) {
					// -1 tells confirmDelete that this is a clear-all, not a single row.
					confirmDelete(-1, getString(R.string.usml_sure_clear_all));
				}
				break;
		}
	}

	private void confirmDelete(final int position, String hint) {
		DialogUtils.showOptionDialog(getPageContext(), hint, new HHDialogListener() {

			@Override
			public void onClick(Dialog dialog, View view) {
				dialog.dismiss();

				// -1 is reserved for clear-all because real indexes start at 0.
				if (-1 == position) {
					clearAllNews();
				} else {
					deleteNews(position);
				}
			}
		}, new HHDialogListener() {

			@Override
			public void onClick(Dialog dialog, View view) {
				dialog.dismiss();
			}
		}, true);
	}

	private void deleteNews(final int position) {
		// The id is read on the main thread before the worker starts, so the request targets the
		// row that was long-pressed.
		final String infoId = getPageDataList().get(position).getInfo_id();
		final String userId = SessionPrefs.getUserId(getPageContext());
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.usml_deleting, false);
		new Thread() {
			@Override
			public void run() {
				String json = UserCenterApi.deleteSystemMessage(infoId, userId);
				int code = JsonUtils.parseResultCode(json);
				String hint = ResponseUtils.getResultMessage(json);
				if (code == 100) {
					Message msg = getHandler().obtainMessage();
					msg.what = 1;
					msg.arg1 = code;
					// arg2 carries the data index for the 1 case; arg1 holds the success code.
					msg.arg2 = position;
					msg.obj = hint;
					sendHandlerMessage(msg);
				} else {
					ResponseUtils.sendErrorMessage(getHandler(), code, hint);
				}
			}
		}.start();
	}

	private void clearAllNews() {
		final String userId = SessionPrefs.getUserId(getPageContext());
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.usml_deleting, false);
		new Thread() {
			@Override
			public void run() {
				String json = UserCenterApi.clearSystemMessages(userId);
				int code = JsonUtils.parseResultCode(json);
				String hint = ResponseUtils.getResultMessage(json);
				if (code == 100) {
					Message msg = getHandler().obtainMessage();
					msg.what = 2;
					msg.arg1 = code;
					msg.obj = hint;
					sendHandlerMessage(msg);
				} else {
					ResponseUtils.sendErrorMessage(getHandler(), code, hint);
				}
			}
		}.start();
	}

	@Override
	public void processHandlerMsg(Message msg) {
		// The base class handles the message first. Then the progress dialog is dismissed and
		// clear-all visibility is refreshed for every message this handler delivers.
		super.processHandlerMsg(msg);
		TipUtils.getInstance().dismissProgressDialog();
		if (getPageDataList() != null && getPageDataList().size() > 0) {
			clearAllView.setVisibility(View.VISIBLE);
		} else {
			clearAllView.setVisibility(View.GONE);
		}
		switch (msg.what) {
			case 100:
				switch (msg.arg1) {
					case -1:
						TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
						break;
					default:
						TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
						break;
				}
				break;

			case 1:
				TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
				// List.remove(int) removes by index, so arg2 must be the data index computed in
				// onItemLongClick.
				getPageDataList().remove(msg.arg2);
				newsAdapter.notifyDataSetChanged();
				if (getPageDataList().size() == 0) {
					// Deleting the last row switches to the no-data state and hides clear-all.
					changeLoadState(HHLoadState.NODATA);
					clearAllView.setVisibility(View.GONE);
				}
				break;

			case 2:
				TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
				clearAllView.setVisibility(View.GONE);
				changeLoadState(HHLoadState.NODATA);
				break;
            case 3:
                // arg1 is the tapped position. The item is marked read locally so the adapter
                // redraws it before the web page opens.
                getPageDataList().get(msg.arg1).setIs_read("1");
                newsAdapter.notifyDataSetChanged();
                Intent intent=new Intent(getPageContext(), WebViewHelperActivity.class);
                intent.putExtra("title", getString(R.string.system_news));
                intent.putExtra("url",  getPageDataList().get(msg.arg1).getInfo_url());
                startActivity(intent);
                break;

            default:
				break;
		}
	}
}
