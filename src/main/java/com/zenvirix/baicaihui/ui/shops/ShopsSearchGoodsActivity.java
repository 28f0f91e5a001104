/*
 * Shows the goods that merchants offer for the keyword in the "key_words" extra, as a refreshable
 * list loaded 30 items per page through the base class's loadListData and instanceAdapter hooks.
 * The adapter reports several kinds of user action back here: specification choice, the forward,
 * consult and buy buttons on each goods item, merchant-name clicks and countdown completion.
 * Adding to the cart and downloading share images run on plain threads, and their results come
 * back as handler messages (what 0, 1, 10 or 100) that processHandlerMsg turns into a share, a
 * toast or an error toast. A countdown manager is created with each adapter, detached and
 * cancelled on pause, and a finished countdown reloads the list.
 */
package com.zenvirix.baicaihui.ui.shops;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albetia.hhbaseutils.DownloadUtils;
import com.albetia.hhbaseutils.FileUtils;
import com.albetia.hhbaseutils.JsonParseUtils;
import com.albetia.hhbaseutils.LogUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.adapter.shops.CopyShopsSearchGoodsAdapter;
import com.zenvirix.baicaihui.api.JsonUtils;
import com.zenvirix.baicaihui.api.OrderApi;
import com.zenvirix.baicaihui.base.shopcar.ShopCartApi;
import com.zenvirix.baicaihui.constant.StoragePaths;
import com.zenvirix.baicaihui.imp.AdapterViewClickListener;
import com.zenvirix.baicaihui.imp.OnListAdapterViewClickListener;
import com.zenvirix.baicaihui.model.shops.ShopsMerchantGoodsGalleryModel;
import com.zenvirix.baicaihui.model.shops.ShopsMerchantGoodsSpecificationModel;
import com.zenvirix.baicaihui.model.shops.ShopsMerchantModel;
import com.zenvirix.baicaihui.model.shops.ShopsSearchResultModel;
import com.zenvirix.baicaihui.ui.user.LoginActivity;
import com.zenvirix.baicaihui.ui.user.UserChatListActivity;
import com.zenvirix.baicaihui.utils.NumberUtils;
import com.zenvirix.baicaihui.utils.ResponseUtils;
import com.zenvirix.baicaihui.utils.SessionPrefs;
import com.zenvirix.baicaihui.utils.ShareUtils;
import com.zenvirix.baicaihui.utils.countdown.ViewCountDownManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShopsSearchGoodsActivity extends BaseRefreshListViewActivity<ShopsMerchantModel>
		implements CopyShopsSearchGoodsAdapter.OnMerchantTimeCountDownCompleted,
		CopyShopsSearchGoodsAdapter.OnListSpecificationClickListener,
		OnListAdapterViewClickListener, AdapterViewClickListener {

	/**
	 * Stays null until the base class calls instanceAdapter, and onPause and onResume check for
	 * that.
	 */
	private CopyShopsSearchGoodsAdapter goodsAdapter;

	/**
	 * The download thread replaces this list on every download, and processHandlerMsg case 0 hands
	 * it to the share helper.
	 */
	private ArrayList<File> shareImageFiles;

	/**
	 * The adapter uses this manager to drive its timers; it is created in initCountDownTask and
	 * cancelled in releaseCountDownTask.
	 */
	private ViewCountDownManager countDownTask;

	@Override
	public void initValues() {
		super.initValues();
	}

	/**
	 * Runs once for each adapter instanceAdapter builds, so every new adapter gets a fresh
	 * manager.
	 */
	private void initCountDownTask() {
		countDownTask = ViewCountDownManager.create();
		goodsAdapter.setCountDownTask(countDownTask);
	}

	/**
	 * The adapter's reference is cleared before cancelAll, so the adapter does not keep a manager
	 * whose countdowns are all cancelled.
	 */
	private void releaseCountDownTask() {
		goodsAdapter.setCountDownTask(null);
		countDownTask.cancelAll();
	}

	@Override
	protected void initTopBar() {
		String keyword = getIntent().getStringExtra("key_words");
		String text = keyword;
		// A keyword longer than 15 characters is cut down to its first 14 plus "...". For example,
		// a 20-character keyword becomes a 17-character title.
		if (keyword.length() > 15) {
			text = keyword.substring(0, 14) + "...";
		}
		setPageTitle(text);
	}

	@Override
	protected int getPageSize() {
		return 30;
	}

	@Override
	protected List<ShopsMerchantModel> loadListData(int pageIndex) {
		String keyword = getIntent().getStringExtra("key_words");
		// The same extra is read again for each page. The method returns null when JSON parsing
		// yields no model.
		ShopsSearchResultModel model = JsonParseUtils.getModel(ShopsSearchResultModel.class,
				OrderApi.searchGoods(keyword, pageIndex));
		List<ShopsMerchantModel> list = null;
		if (model != null) {
			list = model.getMerchant_list();
		}
		return list;
	}

	@Override
	protected BaseAdapter instanceAdapter(List<ShopsMerchantModel> dataList) {
		goodsAdapter = new CopyShopsSearchGoodsAdapter(getPageContext(), dataList, this);
		// The countdown manager is set up only after goodsAdapter is assigned, because
		// initCountDownTask hands it to that adapter.
		initCountDownTask();
		return goodsAdapter;
	}

	/**
	 * Row clicks do nothing here; actions arrive through the adapter's view-click callbacks
	 * instead.
	 */
	@Override
	protected void onItemClicked(int position) {
	}

	protected void onItemViewClick(int position, int viewId) {
	}

	protected void onSearchTagsLoaded(ArrayList<String> searchList) {
	}

	@Override
	public void onPause() {
		super.onPause();
		// Both fields are checked because a pause can come before instanceAdapter has run.
		if (goodsAdapter != null && countDownTask != null) {
			releaseCountDownTask();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list reloads on every resume once an adapter exists, but not on a resume that comes
		// before it is created.
		if (goodsAdapter != null) {
			refreshData();
		}
	}

	/**
	 * 添加进购物车
	 */
	private void addToCart(final int position, int index) {
		// If the loop finds several selected specifications, the last one wins, since it
		// overwrites specificationId each time. If none is selected, the user gets a toast and
		// nothing is sent.
		String specificationId = "";
		List<ShopsMerchantGoodsSpecificationModel> specList =
				getDataList().get(position).getGoods_list().get(index).getSpecification_list();
		for (ShopsMerchantGoodsSpecificationModel specModel : specList) {
			if (specModel.isSelect()) {
				specificationId = specModel.getSpecification_id();
			}
		}
		if (TextUtils.isEmpty(specificationId)) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.please_choose_specification);
			return;
		}
		final String userId = SessionPrefs.getUserId(getPageContext());
		final String goodsId = getDataList().get(position).getGoods_list().get(index)
				.getGoods_id();
		// The IDs are copied into final locals so the worker thread can use them without reading
		// the list again.
		final String specId = specificationId;
		// processHandlerMsg dismisses this dialog whatever message arrives.
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = ShopCartApi.addToShopCart(userId, goodsId, specId, "");
				int code = JsonUtils.parseResultCode(result);
				String msg = ResponseUtils.getResultMessage(result);
				// Only result code 100 counts as success. The server's message then travels in obj
				// with what 10 and is shown as a toast.
				if (100 == code) {
					// 添加到购物车成功
					Message handlerMsg = getNewHandlerMessage();
					handlerMsg.what = 10;
					handlerMsg.obj = msg;
					sendHandlerMessage(handlerMsg);
				} else {
					// 添加到购物车失败
					ResponseUtils.sendErrorMessage(getHandler(), code, msg);
				}
			}
		}).start();
	}

	/** 下载图片 */
	private void downloadShareImages(int parentPos, int pos) {
		final List<ShopsMerchantGoodsGalleryModel> galleryList =
				getDataList().get(parentPos).getGoods_list().get(pos).getGallery_list();
		// An empty or null gallery returns before any dialog or thread starts.
		if (galleryList == null || galleryList.size() == 0) {
			return;
		}
		LogUtils.log("", "downList.size==" + galleryList.size());
		if (!FileUtils.isFileExist(StoragePaths.rootDir)) {
			FileUtils.createDirectory(StoragePaths.rootDir);
		}
		if (!FileUtils.isFileExist(StoragePaths.imageDir)) {
			FileUtils.createDirectory(StoragePaths.imageDir);
		}
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.downloading, false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				shareImageFiles = new ArrayList<File>();
				boolean isSuccess = false;
				for (int i = 0; i < galleryList.size(); i++) {
					// Files are named by index (share_0.png, share_1.png and so on), so each
					// download overwrites the previous ones.
					String filePath = StoragePaths.imageDir + "share_" + i + ".png";
					// 下载网络图片到本地
					isSuccess = DownloadUtils.downloadFile(galleryList.get(i).getBig_img(), filePath);
					if (isSuccess) {
						shareImageFiles.add(new File(filePath));
					} else {
						// The loop stops at the first failure. For example, if the second of three
						// images fails, the list holds only share_0 and message 1 is sent; message
						// 0 is sent only when every image succeeds.
						break;
					}
				}
				if (isSuccess) {
					sendEmptyHandlerMessage(0);
				} else {
					sendEmptyHandlerMessage(1);
				}
			}
		}).start();
	}

	@Override
	public void onMerchantTimeCountDownCompleted() {
		// When any merchant countdown ends, the whole list is reloaded.
		refreshData();
	}

	@Override
	public void onListSpecificationClick(ArrayList<TextView> tvList, int parentPos, int pos, int infoPos) {
		ArrayList<ShopsMerchantGoodsSpecificationModel> specList =
				getDataList().get(parentPos).getGoods_list().get(pos).getSpecification_list();
		// Stock is parsed as an int, and unparseable text counts as 0. Choosing an item with no
		// stock only shows a toast and leaves the current selection alone.
		if (NumberUtils.parseInt(specList.get(infoPos).getStock(), 0) <= 0) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.stock_not_enough);
			return;
		}
		// After this loop, exactly one specification (infoPos) is marked selected.
		for (int i = 0; i < specList.size(); i++) {
			if (i == infoPos) {
				specList.get(i).setSelect(true);
			} else {
				specList.get(i).setSelect(false);
			}
		}
		// Each TextView is restyled from specList at the same index, so the two lists must match
		// in order and length. An in-stock option gets the selected style if chosen and gray text
		// otherwise; an out-of-stock option gets dim text.
		for (int i = 0; i < tvList.size(); i++) {
			TextView view = tvList.get(i);
			if (NumberUtils.parseInt(specList.get(i).getStock(), 0) > 0) {
				if (i == infoPos) {
					view.setBackgroundResource(R.drawable.shape_tv_goods_specification_selected);
					view.setTextColor(ContextCompat.getColor(getPageContext(), R.color.white));
				} else {
					view.setBackgroundResource(R.drawable.shape_tv_goods_specification);
					view.setTextColor(
							ContextCompat.getColor(getPageContext(), R.color.goods_gray_text));
				}
			} else {
				view.setBackgroundResource(R.drawable.shape_tv_goods_specification);
				view.setTextColor(ContextCompat.getColor(getPageContext(), R.color.goods_gray_dim));
			}
		}
	}

	@Override
	public void onListAdapterViewClick(int parentPos, int pos, View v) {
		switch (v.getId()) {
		// The goods detail text goes to the clipboard, then the gallery images are downloaded for
		// sharing.
		case R.id.tv_merchant_goods_list_forward:
			// 转发
			ClipboardManager cm = (ClipboardManager) getActivity()
					.getSystemService(Activity.CLIPBOARD_SERVICE);
			String text = getDataList().get(parentPos).getGoods_list().get(pos).getGoods_detail();
			cm.setPrimaryClip(ClipData.newPlainText(null, text));// 存入剪贴板
			if (cm.hasPrimaryClip()) {
				ClipData clipData = cm.getPrimaryClip();
				ClipData.Item item = clipData.getItemAt(0);
				item.getText();// 从剪贴板中取内容
			}
			downloadShareImages(parentPos, pos);
			break;
		case R.id.tv_merchant_goods_list_advisory:
			// 咨询
			if (SessionPrefs.isLoggedIn(getPageContext())) {
				startActivity(new Intent(getPageContext(), UserChatListActivity.class));
			} else {
				startActivity(new Intent(getPageContext(), LoginActivity.class));
			}
			break;
		case R.id.tv_merchant_goods_list_buy:
			// 购买
			if (SessionPrefs.isLoggedIn(getPageContext())) {
				addToCart(parentPos, pos);
			} else {
				startActivity(new Intent(getPageContext(), LoginActivity.class));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void adapterViewClick(int position, View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.tv_search_goods_list_merchant_name:
			intent = new Intent(getPageContext(), ShopsMerchantActivity.class);
			// The merchant's user_id is passed as "merchant_id".
			intent.putExtra("merchant_id", getDataList().get(position).getUser_id());
			intent.putExtra("merchant_name", getDataList().get(position).getMerchant_name());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void processHandlerMsg(Message msg) {
		// The dialog is dismissed before the base class and the cases below run, so it closes for
		// every message.
		TipUtils.getInstance().dismissProgressDialog();
		super.processHandlerMsg(msg);
		switch (msg.what) {
		case 0:
			// 分享图片
			ShareUtils.shareImages(getPageContext(), shareImageFiles);
			break;
		case 1:
			TipUtils.getInstance().showToast(getPageContext(), R.string.original_share_failed);
			break;
		case 10:
			TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
			break;
		case 100:
			// An arg1 of -1 shows the generic network error toast; any other code shows the
			// message text in obj.
			switch (msg.arg1) {
			case -1:
				TipUtils.getInstance().showToast(getPageContext(), R.string.net_error);
				break;
			default:
				TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
				break;
			}
			break;
		default:
			break;
		}
	}
}
