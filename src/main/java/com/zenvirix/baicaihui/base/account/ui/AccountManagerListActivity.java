/*
 * Shows the user's withdrawal accounts in a refreshable, paged list, 30 rows per page, filled
 * through loadListData. Row buttons reach adapterViewClick. Delete (after a confirm dialog) and
 * set-default each run one request on a new thread and post the outcome to the handler.
 * processHandlerMsg then changes the rows in memory instead of reloading: what 2 removes a row, 3
 * moves the default flag and 100 shows an error toast.
 */
package com.zenvirix.baicaihui.base.account.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;

import com.albetia.hhbaseutils.JsonParseUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.imp.HHDialogListener;
import com.albetia.hhbaseutils.model.HHLoadState;
import com.albetia.hhbaseutils.ui.HHBaseRefreshListViewActivity;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.api.JsonUtils;
import com.zenvirix.baicaihui.base.account.AccountApi;
import com.zenvirix.baicaihui.base.account.adapter.AccountManagerListAdapter;
import com.zenvirix.baicaihui.base.account.model.AccountManagerListModel;
import com.zenvirix.baicaihui.imp.AdapterViewClickListener;
import com.zenvirix.baicaihui.utils.DialogUtils;
import com.zenvirix.baicaihui.utils.ResponseUtils;
import com.zenvirix.baicaihui.utils.SessionPrefs;

import java.util.List;

/**
 * 提现账户列表
 * <p>
 * Every row can be set as default or deleted. With "is_choose_account" true a row tap returns the
 * account under "model".
 */
public class AccountManagerListActivity extends HHBaseRefreshListViewActivity<AccountManagerListModel>
		implements AdapterViewClickListener {
	private AccountManagerListAdapter adapter;

	@Override
	protected void initTopBar() {
		setPageTitle(R.string.account_manager);
	}

	@Override
	protected List<AccountManagerListModel> loadListData(int pageIndex) {
		// The page index goes to the request unchanged, and the returned JSON is parsed into
		// account models.
		String str = AccountApi.getAccountList(SessionPrefs.getUserId(getPageContext()), pageIndex);
		return JsonParseUtils.getModelList(AccountManagerListModel.class, str);
	}

	@Override
	protected BaseAdapter instanceAdapter(List<AccountManagerListModel> list) {
		// 页面本身实现 AdapterViewClickListener，设为默认、删除始终显示
		adapter = new AccountManagerListAdapter(this, list, false);
		// Kept in a field so processHandlerMsg can refresh the rows after changing them in place.
		return adapter;
	}

	@Override
	protected int getPageSize() {
		return 30;
	}

	@Override
	protected void onItemClicked(int position) {
		// 选择账户模式下返回所选账户
		if (getIntent().getBooleanExtra("is_choose_account", false)) {
			Intent intent = new Intent();
			// Allowed because the model is Serializable; the position indexes the page data list
			// directly.
			intent.putExtra("model", getPageDataList().get(position));
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void adapterViewClick(int position, View view) {
		switch (view.getId()) {
			case R.id.tv_item_account_edit_default:
				// 设为默认
				setDefaultAccount(position);
				break;
			case R.id.tv_item_account_edit_del:
				// Deleting asks first; setting a default does not.
				confirmDelete(position);
				break;
		}
	}

	/**
	 * 确认删除账户
	 */
	private void confirmDelete(final int position) {
		DialogUtils.showOptionDialog(getPageContext(), getPageContext().getString(R.string.account_sure_delete),
				new HHDialogListener() {
					@Override
					public void onClick(Dialog dialog, View v) {
						dialog.dismiss();
						deleteAccount(position);
					}
				}, new HHDialogListener() {

					@Override
					public void onClick(Dialog dialog, View v) {
						dialog.dismiss();
					}
				}, true);
	}

	/**
	 * 删除账户的网络请求
	 */
	private void deleteAccount(final int position) {
		// Both ids are read on the UI thread before the worker starts, so the thread works with
		// fixed values.
		final String userId = SessionPrefs.getUserId(getPageContext());
		final String accountId = getPageDataList().get(position).getUser_account_id();
		// Closed in processHandlerMsg for every message, success or error.
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String str = AccountApi.deleteAccount(userId, accountId);
				int code = JsonUtils.parseResultCode(str);
				String msg = ResponseUtils.getResultMessage(str);
				// 100 is the success code. arg2 carries the row position so the handler knows
				// which row changed.
				if (100 == code) {
					Message message = getNewHandlerMessage();
					message.what = 2;
					message.arg2 = position;
					message.obj = msg;
					sendHandlerMessage(message);
				} else {
					// Every other code takes the error path, which processHandlerMsg handles under
					// case 100.
					ResponseUtils.sendErrorMessage(getHandler(), code, msg);
				}
			}
		}).start();
	}

	/**
	 * 设为默认账户
	 */
	private void setDefaultAccount(final int position) {
		final String accountId = getPageDataList().get(position).getUser_account_id();
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Only the account id is sent here, no user id.
				String str = AccountApi.setDefaultAccount(accountId);
				int code = JsonUtils.parseResultCode(str);
				String msg = ResponseUtils.getResultMessage(str);
				if (100 == code) {
					Message message = getNewHandlerMessage();
					message.what = 3;
					message.arg2 = position;
					message.obj = msg;
					sendHandlerMessage(message);
				} else {
					ResponseUtils.sendErrorMessage(getHandler(), code, msg);
				}
			}
		}).start();
	}

	@Override
	public void processHandlerMsg(Message msg) {
		super.processHandlerMsg(msg);
		// Runs for every message, so the progress dialog closes however a request ends.
		TipUtils.getInstance().dismissProgressDialog();
		switch (msg.what) {
			case 2:
				// 删除账户
				TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
				// arg2 is an int, so this calls List.remove(int) and drops the row at that index
				// rather than searching for an equal object.
				getPageDataList().remove(msg.arg2);
				adapter.notifyDataSetChanged();
				// Deleting the last row switches the page to its no-data state instead of leaving
				// an empty list.
				if (getPageDataList().size() == 0) {
					changeLoadState(HHLoadState.NODATA);
				}
				break;
			case 3:
				// 设为默认账户
				TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
				// Only the chosen row becomes "1": with three rows and arg2 = 1 the flags end as
				// "0", "1", "0", which matches the server without a reload.
				for (int i = 0; i < getPageDataList().size(); i++) {
					getPageDataList().get(i).setIs_default(i == msg.arg2 ? "1" : "0");
				}
				adapter.notifyDataSetChanged();
				break;
			case 100:
				switch (msg.arg1) {
					// -1 shows the fixed network-error text; any other code shows the server's
					// message from obj.
					case -1:
						TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
						break;
					default:
						TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
						break;
				}
				break;
		}
	}
}
