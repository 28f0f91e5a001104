/*
 * Shows the signed-in user's saved addresses and lets them add, edit, delete or mark one as
 * default. In choose mode a tapped address is handed back to the caller. Add and edit open another
 * screen for a result and reload the list on success. Delete and set-default run their request on
 * a worker thread and report through handler messages: a deletion is applied to the local list,
 * while setting a default reloads everything.
 */
package com.zenvirix.baicaihui.base.address.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.imp.HHDialogListener;
import com.albetia.hhbaseutils.model.HHLoadState;
import com.albetia.hhbaseutils.JsonParseUtils;
import com.albetia.hhbaseutils.ui.HHBaseRefreshListViewActivity;
import com.albetia.hhbaseutils.TipUtils;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.api.JsonUtils;
import com.zenvirix.baicaihui.base.address.AddressRequests;
import com.zenvirix.baicaihui.base.address.adapter.AddressListAdapter;
import com.zenvirix.baicaihui.base.address.model.UserAddressListModel;
import com.zenvirix.baicaihui.imp.AdapterViewClickListener;
import com.zenvirix.baicaihui.utils.DialogUtils;
import com.zenvirix.baicaihui.utils.ResponseUtils;
import com.zenvirix.baicaihui.utils.SessionPrefs;

import java.util.List;

/**
 * 地址管理页面
 */
public class UserAddressListActivity extends HHBaseRefreshListViewActivity<UserAddressListModel>
		implements View.OnClickListener, AdapterViewClickListener {
	/**
	 * Kept so that a deletion can notify the same adapter instance that the base class shows.
	 */
	private AddressListAdapter adapter;

	@Override
	protected void initTopBar() {
		setPageTitle(R.string.ua_manager);
		// 添加新地址
		TextView tv_addAddress = new TextView(this);
		tv_addAddress.setBackgroundResource(R.drawable.tv_sure_bg);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels, so the button's spacing changes with screen density.
		params.setMargins(20, 20, 20, 20);
		tv_addAddress.setLayoutParams(params);
		tv_addAddress.setGravity(Gravity.CENTER);
		tv_addAddress.setText(R.string.add_new_adress);
		tv_addAddress.setTextColor(getResources().getColor(R.color.white_text));
		getBottomContainer().setBackgroundResource(R.color.background);
		getBottomContainer().addView(tv_addAddress);
		tv_addAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getPageContext(), UserAddressAddActivity.class);
				// Request code 0 marks an add; onActivityResult refreshes the list for both 0 and
				// 1.
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	public void initValues() {
		super.initValues();
		getPageListView().setBackgroundColor(ContextCompat.getColor(getPageContext(), R.color.background));
	}

	@Override
	protected List<UserAddressListModel> loadListData(int pageIndex) {
		// pageIndex is ignored: every call fetches the whole address list for the session user id.
		String str = AddressRequests.getAddressList(SessionPrefs.getUserId(getPageContext()));
		return JsonParseUtils.getModelList(UserAddressListModel.class, str);
	}

	@Override
	protected BaseAdapter instanceAdapter(List<UserAddressListModel> list) {
		adapter = new AddressListAdapter(getPageContext(), list,
				getIntent().getBooleanExtra("isChooseAddress", false));
		return adapter;
	}

	@Override
	protected int getPageSize() {
		return 30;
	}

	/**
	 * 确认删除地址
	 */
	private void confirmDelete(final int position) {
		DialogUtils.showOptionDialog(getPageContext(), getPageContext().getString(R.string.ua_sure_delete),
				new HHDialogListener() {
					@Override
					public void onClick(Dialog dialog, View v) {
						dialog.dismiss();
						deleteAddress(position);
					}
				}, new HHDialogListener() {

					@Override
					public void onClick(Dialog dialog, View v) {
						dialog.dismiss();
					}
				}, true);
	}

	/**
	 * 删除地址的网络请求
	 */
	private void deleteAddress(final int position) {
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.ua_deleting, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The address id is read from the list inside the worker thread, so the list must
				// not change between the tap and this read.
				String addressId = getPageDataList()
						.get(position).getAddress_id();
				String str = AddressRequests.deleteAddress(addressId);
				int code = JsonUtils.parseResultCode(str);
				String msg = ResponseUtils.getResultMessage(str);
				// Code 100 is success, and the position goes in arg2 so the handler can remove
				// that row. Any other code is passed on as an error with the server's message.
				if (100 == code) {
					Message message = getNewHandlerMessage();
					message.what = 2;
					message.arg2 = position;
					message.obj = msg;
					sendHandlerMessage(message);
				} else {
					ResponseUtils.sendErrorMessage(getHandler(), code, msg);
				}
			}
		}).start();
	}

	/**
	 * 设置默认 地址
	 */
	private void setDefaultAddress(final int position) {
		// Unlike in deleteAddress, both ids are read on the calling thread before the worker
		// starts and are captured as finals.
		final String userid = SessionPrefs.getUserId(getPageContext());
		final String addressId = getPageDataList()
				.get(position).getAddress_id();
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.ua_setting, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String str = AddressRequests.setDefaultAddress(userid, addressId);
				int code = JsonUtils.parseResultCode(str);
				String msg = ResponseUtils.getResultMessage(str);
				if (100 == code) {
					Message msgInfo = getNewHandlerMessage();
					// A successful set-default is reported under what 3, which triggers a full
					// reload so the default marker moves to the new row.
					msgInfo.what = 3;
					msgInfo.arg2 = position;
					msgInfo.obj = msg;
					sendHandlerMessage(msgInfo);
				} else {
					ResponseUtils.sendErrorMessage(getHandler(), code, msg);
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled add or edit leaves the list untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 0:
				case 1:
					// 如果添加或编辑地址成功，则刷新数据
					refreshData();
					break;

			}
		}
	}

	@Override
	protected void onItemClicked(int position) {
		// 选择地址模式下返回所选地址
		if (getIntent().getBooleanExtra("isChooseAddress", false)) {
			Intent intent = new Intent();
			// The whole model object is returned under "model". This has effect only when the
			// screen was opened with isChooseAddress set to true.
			intent.putExtra("model", getPageDataList().get(position));
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void adapterViewClick(int position, View view) {
		switch (view.getId()) {
			case R.id.tv_iuam_default:
				// 设置默认
				setDefaultAddress(position);
				break;
			case R.id.tv_address_edit:
				Intent intent = new Intent(getPageContext(), UserAddressAddActivity.class);
				intent.putExtra("isEdit", true);
				intent.putExtra("id", getPageDataList().get(position).getAddress_id());
				// Request code 1 marks an edit, and the address id tells the add screen which
				// record to load.
				startActivityForResult(intent, 1);
				break;
			case R.id.tv_address_del:
				confirmDelete(position);
				break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Does the same as the bottom add button, using request code 0.
			case R.id.hh_ll_top_more:
				Intent intent = new Intent(getPageContext(), UserAddressAddActivity.class);
				startActivityForResult(intent, 0);
				break;

		}
	}

	@Override
	public void processHandlerMsg(Message msg) {
		super.processHandlerMsg(msg);
		// The progress dialog is dismissed for every message, whether the request succeeded or
		// failed.
		TipUtils.getInstance().dismissProgressDialog();
		switch (msg.what) {
			case 2:
				// 删除地址
				TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
				// Removes by the position captured when the delete started, which relies on the
				// list not having been reloaded in between. When the last row goes, the page
				// switches to the no-data state.
				getPageDataList().remove(msg.arg2);
				adapter.notifyDataSetChanged();
				if (getPageDataList().size() == 0) {
					changeLoadState(HHLoadState.NODATA);
				}
				break;
			case 3:
				// 设置默认地址
				TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
				refreshData();
				break;
			case 100:
				// Under what 100, an arg1 of -1 shows the generic network error; any other value
				// shows the server's message carried in obj.
				switch (msg.arg1) {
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
