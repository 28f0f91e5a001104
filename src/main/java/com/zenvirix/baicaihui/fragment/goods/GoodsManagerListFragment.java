/*
 * Shows the user's paged goods list, with a bottom bar for shelving, unshelving and adding goods,
 * and with select, edit and delete actions on each row. loadListData fetches each page by keyword
 * and user id and keeps the parsed model and its result code. The model's is_operation flag gates
 * every edit path. Row selection lives in each item's isSelect and in the shared selectState,
 * which keeps a batch from mixing shelved and unshelved goods. Shelf and delete requests run on
 * plain threads and report back through the handler to processHandlerMsg, which shows a toast and
 * refreshes the list.
 */
package com.zenvirix.baicaihui.fragment.goods;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.hhbaseutils.JsonParseUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.frag.HHBaseRefreshListViewFragement;
import com.albetia.hhbaseutils.imp.HHDialogListener;
import com.albetia.hhbaseutils.model.HHLoadState;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.adapter.goods.GoodsManagerListAdapter;
import com.zenvirix.baicaihui.api.GoodsApi;
import com.zenvirix.baicaihui.api.JsonUtils;
import com.zenvirix.baicaihui.imp.AdapterViewClickListener;
import com.zenvirix.baicaihui.model.goods.GoodsListModel;
import com.zenvirix.baicaihui.model.goods.GoodsManagerListModel;
import com.zenvirix.baicaihui.ui.goods.GoodsAddActivity;
import com.zenvirix.baicaihui.ui.goods.GoodsManagerActivity;
import com.zenvirix.baicaihui.utils.DialogUtils;
import com.zenvirix.baicaihui.utils.ResponseUtils;
import com.zenvirix.baicaihui.utils.SessionPrefs;

import java.util.List;

/**
 * 宝贝管理列表
 * 
 */
public class GoodsManagerListFragment extends HHBaseRefreshListViewFragement<GoodsManagerListModel>
		implements View.OnClickListener, AdapterViewClickListener{
	
	private TextView shelfButton, // 上下架
			addGoodsButton; // 添加宝贝
	private GoodsManagerListAdapter adapter;
	/**
	 * Latest page response from loadListData. When it is null or its is_operation is "0", onClick,
	 * adapterViewClick and selectAll only show the no_edit toast.
	 */
	private GoodsListModel goodsListModel;
	// 选中状态：0未选中，1选中已上架宝贝，2选中未上架宝贝
	private int resultCode, selectState = 0;
	/**
	 * Search keyword sent with every page request. It starts empty and is replaced through
	 * setKeyword.
	 */
	private String keyword = "";

	@Override
	protected void initTopBar() {
		getTopLayout().removeAllViews();
		// Clicking the no-data view sets the load state back to LOADING.
		getLoadViewManager().setOnClickListener(HHLoadState.NODATA, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeLoadState(HHLoadState.LOADING);
			}
		}, false);
		initBottomBar();
		this.getBaseContainerLayout().setBackgroundResource(R.color.background);
	}

	@Override
	protected List<GoodsManagerListModel> loadListData(int pageIndex) {
		// The user id comes from SessionPrefs, and pageIndex comes from the paging base class with
		// pages of getPageSize rows.
		String goodsjson = GoodsApi.getGoodsList(keyword, SessionPrefs.getUserId(getPageContext()), pageIndex);
		resultCode = JsonUtils.parseResultCode(goodsjson);
		goodsListModel = JsonParseUtils.getModel(GoodsListModel.class, goodsjson);
		// A response that does not parse yields a null list rather than an empty one.
		return goodsListModel == null ? null : goodsListModel.getGoods_list();
	}
	
	@Override
	protected BaseAdapter instanceAdapter(List<GoodsManagerListModel> goodslist) {
		// The fragment registers itself as the adapter listener, so row clicks arrive in
		// adapterViewClick and selection changes are redrawn through this adapter.
		adapter = new GoodsManagerListAdapter(getPageContext(), goodslist);
		adapter.setListener(this);
		return adapter;
	}
	
	@Override
	public void initValues() {
		super.initValues();
		getPageListView().setDivider(ContextCompat.getDrawable(getPageContext(), R.color.transparent));
	}


	@Override
	public void onClick(View v) {
		// The permission check runs before the button id is looked at, so the add button is
		// blocked too when editing is not allowed.
		if(goodsListModel==null||"0".equals(goodsListModel.getIs_operation())){
			TipUtils.getInstance().showToast(getPageContext(), R.string.no_edit);
		}else{
		switch (v.getId()) {
		/**
		 * 点击上下架
		 */
		case R.id.tv_goods_manager_shelf:
			if (getPageDataList()!= null && getPageDataList().size() > 0) {
				// Selected ids are joined with "|", for example rows 12, 15 and 20 selected give
				// "12|15|20".
				String goodsIds = "";
				for (int i = 0; i < getPageDataList().size(); i++) {
					if (1 == getPageDataList().get(i).getIsSelect()) {
						if(TextUtils.isEmpty(goodsIds)){
							goodsIds+=getPageDataList().get(i).getGoods_id();
							}else{
								goodsIds += "|" + getPageDataList().get(i).getGoods_id();
							}
						}
					}
				if(TextUtils.isEmpty(goodsIds)){
					TipUtils.getInstance().showToast(getPageContext(), R.string.please_choose_goods);
					return;
				}
				// The flag sent is the opposite of the selected rows' state, and the last selected
				// row decides it. A row with is_shelves "1" sends "0" (take off the shelf), and
				// any other value sends "1".
				String is_shelves = "0";
				for (int i = 0; i < getPageDataList().size(); i++) {
					if (1 == getPageDataList().get(i).getIsSelect()) {
						if("1".equals(getPageDataList().get(i).getIs_shelves())) {
							is_shelves = "0";
						}else{
							is_shelves = "1";
						}
					}
				}
		
				updateShelves(goodsIds, is_shelves);
			} else {
				TipUtils.getInstance().showToast(getPageContext(), R.string.now_no_goods);
			}
			break;
		/**
		 * 点击添加宝贝
		 */
		case R.id.tv_goods_manager_add_goods:
			Intent addGoodsIntent = new Intent(getPageContext(), GoodsAddActivity.class);
			// Request code 10 is shared by add and edit, and onActivityResult refreshes the list
			// on RESULT_OK.
			startActivityForResult(addGoodsIntent, 10);
			break;
		}
		}
	}

	/**
	 * 页面改变调用
	 */
	@Override
	protected void onItemClicked(int position) {
	
	}
	/**
	 * 选中，删除，修改
	 */
	@Override
	public void adapterViewClick(int position, View view) {
		if(goodsListModel==null||"0".equals(goodsListModel.getIs_operation())){
			TipUtils.getInstance().showToast(getPageContext(), R.string.no_edit);
		}else{
		switch (view.getId()) {
		/**
		 * 点击选中
		 */
		case R.id.img_item_goods_manager_select:
			// The view passed in is the row's select icon itself, so it is cast and updated
			// directly.
			ImageView selectPic = (ImageView) view;
			// Deselecting: selectState is rescanned over the list; the first row still selected
			// keeps the selection type, and none left gives 0.
			if (1 == getPageDataList().get(position).getIsSelect()) {
				getPageDataList().get(position).setIsSelect(0);
				selectPic.setImageResource(R.drawable.all_select);
				for (int i = 0; i < getPageDataList().size(); i++) {
					if (getPageDataList().get(i).getIsSelect() == 0) {
						selectState = 0;
					}else{
						if ("1".equals(getPageDataList().get(position).getIs_shelves())) {
							selectState = 1;
						} else {
							selectState = 2;
							}
						break;
					}
				}
			} else {
				// The first selection fixes the batch type and the shelf button label: a shelved
				// row gives state 1 and "unshelf", anything else gives state 2 and "shelf".
				if (selectState == 0) {
					getPageDataList().get(position).setIsSelect(1);
					if ("1".equals(getPageDataList().get(position).getIs_shelves())) {
						selectState = 1;
						shelfButton.setText(R.string.unshelf);
					} else {
						shelfButton.setText(R.string.shelf);
						selectState = 2;
					}
				} else if (1 == selectState) {
					if ("0".equals(getPageDataList().get(position).getIs_shelves())) {
						TipUtils.getInstance().showToast(getPageContext(), R.string.please_choose_same_type_shop);
						return;
					} else {
						getPageDataList().get(position).setIsSelect(1);
					}
				} else {
					if ("1".equals(getPageDataList().get(position).getIs_shelves())) {
						TipUtils.getInstance().showToast(getPageContext(), R.string.please_choose_same_type_shop);
						return;
					} else {
						getPageDataList().get(position).setIsSelect(1);
					}
				}
			}
			// Redraws every row so the icons follow the isSelect values changed above.
			adapter.notifyDataSetChanged();
			break;
		/**
		 * 点击删除,添加友好提示
		 */
		case R.id.tv_item_goods_manager_del:
			// Deleting goes through a confirmation dialog, and deleteGoods only runs when the user
			// confirms.
			confirmDelete(position);
			break;
		/**
		 * 点击编辑
		 */
		case R.id.tv_item_goods_manager_edit:
			Intent intent = new Intent(getPageContext(), GoodsAddActivity.class);
			intent.putExtra("isEdit", true);
			// The edit screen gets the row's goods id and the isEdit flag, so it opens the
			// existing item rather than a blank form.
			intent.putExtra("goodsId", getPageDataList().get(position).getGoods_id());
			startActivityForResult(intent, 10);
			break;
		}
		}
	}
	
	/**
	 * 返回刷新数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10:
			if (Activity.RESULT_OK == resultCode) {
				refreshData();
			}
			break;
		}
	}

	/**
	 * 添加布局到LinearLayout布局
	 */
	private void initBottomBar() {
		// The bottom bar is inflated without a parent and then added to the base class's bottom
		// container.
		View bottomView = View.inflate(getPageContext(), R.layout.include_goods_manager_bottom, null);
		shelfButton = findView(bottomView, R.id.tv_goods_manager_shelf);
		addGoodsButton = findView(bottomView, R.id.tv_goods_manager_add_goods);
		shelfButton.setOnClickListener(this);
		addGoodsButton.setOnClickListener(this);
		// The bar goes into the base bottom container; initTopBar clears the top container.
		getBottomContainer().addView(bottomView);
	}

	/**
	 * 上下架提交操作
	 * 
	 * @param goodsIds
	 * @param is_shelves
	 */
	private void updateShelves(final String goodsIds, final String is_shelves) {
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
		new Thread() {
			public void run() {
				super.run();
				// Runs off the UI thread. On result code 100 it posts message 0 carrying the
				// server message, and on anything else it goes through sendErrorMessage.
				String resultStr = GoodsApi.setGoodsShelves(goodsIds, SessionPrefs.getUserId(getPageContext()), is_shelves);
				int responseCode = JsonUtils.parseResultCode(resultStr);
				String msg = ResponseUtils.getResultMessage(resultStr);
				if (100 == responseCode) {
					ResponseUtils.sendResultMessage(getHandler(), 0, responseCode,
							msg);
				} else {
					ResponseUtils.sendErrorMessage(getHandler(), responseCode, msg);
				}
			}
		}.start();
	}

	/**
	 * 全选，反选
	 */
	public void selectAll(int is_all){
		if(goodsListModel==null||"0".equals(goodsListModel.getIs_operation())){
			TipUtils.getInstance().showToast(getPageContext(), R.string.no_edit);
		}else{
		if (getPageDataList() != null && getPageDataList().size() > 0) {
			for (int i = 0; i < getPageDataList().size(); i++) {
				// Passing is_all 0 selects every row of the current batch type. With state 1 that
				// means shelved rows. Otherwise it means rows whose is_shelves is not "1", and the
				// state becomes 2. Any other is_all value clears every row and sets the state to
				// 0.
				if (0 == is_all) {
					if (1 == selectState) {
						selectState = 1;
						if ("0".equals(getPageDataList().get(i).getIs_shelves())) {
							getPageDataList().get(i).setIsSelect(0);
						} else {
							getPageDataList().get(i).setIsSelect(1);
						}
					} else {
						if ("1".equals(getPageDataList().get(i).getIs_shelves())) {
							getPageDataList().get(i).setIsSelect(0);
						}else{
						getPageDataList().get(i).setIsSelect(1);
						}
						selectState = 2;
					}
				} else {
					selectState = 0;
					getPageDataList().get(i).setIsSelect(0);
				}
			}
			// 全选后没有选中任何宝贝时，改为选中全部已上架宝贝
			if (0 == is_all) {
				// isEmpty turns true as soon as any row is selected, so the block below runs only
				// when the pass above selected nothing.
				boolean isEmpty = false;
				for (int i = 0; i < getPageDataList().size(); i++) {
					if (1 == getPageDataList().get(i).getIsSelect()) {
						isEmpty = true;
					}
				}
				// Example: selectState 0 and every row shelved. The first pass deselects them all
				// with state 2, then this fallback selects them all, the state becomes 1 and the
				// button reads "unshelf".
				if (!isEmpty) {
					for (int i = 0; i < getPageDataList().size(); i++) {
						if ("1".equals(getPageDataList().get(i).getIs_shelves())) {
							getPageDataList().get(i).setIsSelect(1);
						}
					}
					selectState = 1;
				}
			}
			adapter.notifyDataSetChanged();
			if (1 != selectState) {
				shelfButton.setText(R.string.shelf);
			}else{
				shelfButton.setText(R.string.unshelf);
			}
			// Tells the host GoodsManagerActivity whether the list is now fully selected, 1 after
			// selecting and 0 after clearing. The cast needs that activity as host.
			if (0== is_all) {
				((GoodsManagerActivity) getActivity()).updateSelectState(1);
			} else {
				((GoodsManagerActivity) getActivity()).updateSelectState(0);
			}
		} else {
			TipUtils.getInstance().showToast(getPageContext(), getString(R.string.now_no_goods));
		}
	  }
	}

	/**
	 * 搜索操作
	 * 
	 * @param keyword
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
		// A new keyword reloads the list through the base class's refresh.
		refreshData();
	}

	/**
	 * 删除宝贝确认
	 */
	private void confirmDelete(final int position) {
		DialogUtils.showOptionDialog(getPageContext(), getString(R.string.sure_del_goods), new HHDialogListener() {
			@Override
			public void onClick(Dialog dialog, View contentView) {
				deleteGoods(position);
				dialog.dismiss();
			}
		}, new HHDialogListener() {
			@Override
			public void onClick(Dialog dialog, View contentView) {
				dialog.dismiss();
			}
		}, true);
	}

	/**
	 * 删除网络请求
	 */
	private void deleteGoods(final int position) {
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
		new Thread() {
			public void run() {
				super.run();
				// position is the row index captured when the dialog was confirmed. It is read on
				// the worker thread and sent back in arg1 on success.
				String json = GoodsApi.deleteGoods(getPageDataList().get(position).getGoods_id(),
						SessionPrefs.getUserId(getPageContext()));
				int responseCode = JsonUtils.parseResultCode(json);
				String msg = ResponseUtils.getResultMessage(json);
				if (100 == responseCode) {
					ResponseUtils.sendResultMessage(getHandler(), 1, position, msg);
				} else {
					ResponseUtils.sendErrorMessage(getHandler(), responseCode, msg);
				}
			}
		}.start();
	}

	@Override
	public void processHandlerMsg(Message msg) {
		super.processHandlerMsg(msg);
		// Every handler message closes the progress dialog, whichever request opened it.
		TipUtils.getInstance().dismissProgressDialog();
		switch (msg.what) {
		case 0:
			// After a successful shelf change the selection state is reset, and the list is
			// reloaded.
			selectState = 0;
			TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
			refreshData();
			break;
		case 1:
			TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
			if (getPageDataList() != null && getPageDataList().size() > 0) {
				// Removes the deleted row at the index carried in arg1, then reloads from the
				// server.
				getPageDataList().remove(msg.arg1);
			}
			refreshData();
			break;
		case 100:
			// arg1 -1 shows the generic network error toast, and any other code shows the server's
			// message.
			if (-1 == msg.arg1) {
				TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
			} else {
				TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
			}
			break;
		case 1000:
			// Checks the resultCode stored by loadListData: 101 means no data; -1 or 100001
			// means the load failed.
			if (101 == resultCode) {
				changeLoadState(HHLoadState.NODATA);
			} else if (-1 == resultCode || 100001 == resultCode) {
				changeLoadState(HHLoadState.FAILED);
			}
			break;
		}
	}

	@Override
	protected int getPageSize() {
		// Each page request asks for 30 goods.
		return 30;
	}


}
