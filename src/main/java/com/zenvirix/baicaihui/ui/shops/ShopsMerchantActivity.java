/*
 * Shows one merchant's goods as a paged, refreshable list and handles the actions on each row:
 * picking a specification, adding it to the cart, contacting the merchant, and copying the goods
 * text before downloading its gallery images to share. Pages come from OrderApi through
 * loadListData, and the parsed ShopsMerchantModel is kept for the page title. Network work runs on
 * plain threads that report back through the activity's handler, so processHandlerMsg closes the
 * progress dialog and shows the outcome for every message code used here. A ViewCountDownManager
 * drives the adapter's countdowns; it is detached and cancelled in onPause, and a finished
 * countdown reloads the list.
 */
package com.zenvirix.baicaihui.ui.shops;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.DensityUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.DownloadUtils;
import com.albetia.hhbaseutils.FileUtils;
import com.albetia.hhbaseutils.JsonParseUtils;
import com.albetia.hhbaseutils.topbar.ActivityTopView;
import com.zenvirix.baicaihui.MainActivity;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.adapter.shops.ShopsMerchantGoodsListAdapter;
import com.zenvirix.baicaihui.api.JsonUtils;
import com.zenvirix.baicaihui.api.OrderApi;
import com.zenvirix.baicaihui.base.BaseKeyWordsSearchActivity;
import com.zenvirix.baicaihui.base.shopcar.ShopCartApi;
import com.zenvirix.baicaihui.constant.StoragePaths;
import com.zenvirix.baicaihui.imp.AdapterViewClickListener;
import com.zenvirix.baicaihui.model.shops.ShopsMerchantGoodsGalleryModel;
import com.zenvirix.baicaihui.model.shops.ShopsMerchantGoodsModel;
import com.zenvirix.baicaihui.model.shops.ShopsMerchantGoodsSpecificationModel;
import com.zenvirix.baicaihui.model.shops.ShopsMerchantModel;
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

/**
 * 商家商品列表界面
 */
public class ShopsMerchantActivity extends BaseRefreshListViewActivity<ShopsMerchantGoodsModel>
		implements View.OnClickListener, ShopsMerchantGoodsListAdapter.OnMerchantTimeCountDownCompleted,
		ShopsMerchantGoodsListAdapter.OnSpecificationClickListener, AdapterViewClickListener {
	/**
	 * Replaced by each loadListData call with the model parsed from the latest page, so it
	 * reflects the most recently loaded page only.
	 */
	private ShopsMerchantModel merchantModel;
	/**
	 * Stays null until the first instanceAdapter call, which onResume and onPause use to skip work
	 * before the list exists.
	 */
	private ShopsMerchantGoodsListAdapter goodsAdapter;
	private ViewCountDownManager countDownTask;
	/**
	 * Filled on the download thread and read in processHandlerMsg case 0, so it only holds a
	 * complete set when message 0 is sent.
	 */
	private ArrayList<File> shareImages;

	@Override
	protected void initTopBar() {
		// The title from the intent extra is shown until initValues replaces it with the merchant
		// name from the loaded data.
		setPageTitle(getIntent().getStringExtra("merchant_name"));
		ActivityTopView topView = (ActivityTopView) getTopManager().getTopView();
		// Clears the default right-hand top-bar views so only the cart and search icons below are
		// shown.
		topView.getMoreContainer().removeAllViews();
		TextView tvShopCart = new TextView(getPageContext());
		TextView tvSearch = new TextView(getPageContext());
		tvShopCart.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.shop_cart, 0);
		tvSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search_white, 0);
		int padding = DensityUtils.dip2px(getPageContext(), 10);
		tvShopCart.setPadding(padding, padding, padding, padding);
		tvSearch.setPadding(padding, padding, padding, padding);
		tvSearch.setOnClickListener(this);
		tvShopCart.setOnClickListener(this);
		// These ids are what onClick switches on to tell the two icons apart.
		tvShopCart.setId(R.id.tv_merchant_shop_cart);
		tvSearch.setId(R.id.tv_merchant_search);
		topView.getMoreContainer().setOrientation(LinearLayout.HORIZONTAL);
		topView.getMoreContainer().addView(tvShopCart);
		topView.getMoreContainer().addView(tvSearch);
	}

	@Override
	protected List<ShopsMerchantGoodsModel> loadListData(int pagerIndex) {
		String result = OrderApi.getGoodsList(getIntent().getStringExtra("merchant_id"), pagerIndex);
		// If parsing gives no model, null is returned instead of a goods list.
		merchantModel = JsonParseUtils.getModel(ShopsMerchantModel.class, result);
		if (merchantModel != null) {
			return merchantModel.getGoods_list();
		}
		return null;
	}

	@Override
	protected BaseAdapter instanceAdapter(List<ShopsMerchantGoodsModel> dataList) {
		// This activity is passed as the countdown-completed, specification-click and row-click
		// listener.
		goodsAdapter = new ShopsMerchantGoodsListAdapter(getPageContext(), dataList, 1, this, this, this);
		// Each new adapter gets a freshly created countdown manager.
		initCountDownTask();
		return goodsAdapter;
	}

	@Override
	public void initValues() {
		super.initValues();
		setPageTitle(merchantModel.getMerchant_name());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skips the refresh on the first resume, before any adapter has been built.
		if (goodsAdapter != null) {
			refreshData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (goodsAdapter != null && countDownTask != null) {
			stopCountDownTask();
		}
	}

	private void initCountDownTask() {
		countDownTask = ViewCountDownManager.create();
		goodsAdapter.setCountDownTask(countDownTask);
	}

	private void stopCountDownTask() {
		// Detaches the manager from the adapter before cancelling its countdowns.
		goodsAdapter.setCountDownTask(null);
		countDownTask.cancelAll();
	}

	/**
	 * 将选中规格的商品加入购物车
	 *
	 * @param position 商品位置
	 */
	private void buyGoods(final int position) {
		// 规格ID
		String specID = "";
		ArrayList<ShopsMerchantGoodsSpecificationModel> modelList = getDataList().get(position)
				.getSpecification_list();
		// Keeps the id of the last selected specification. onSpecificationClick selects at most
		// one, so this is that one, or stays empty if none is selected.
		for (ShopsMerchantGoodsSpecificationModel model : modelList) {
			specID = model.isSelect() ? model.getSpecification_id() : specID;
		}
		if (TextUtils.isEmpty(specID)) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.please_choose_specification);
		} else {
			// 用户ID
			final String userId = SessionPrefs.getUserId(getPageContext());
			// 商品ID
			final String goodsId = getDataList().get(position).getGoods_id();
			// 规格ID
			final String spec_id = specID;
			// The dialog is closed in processHandlerMsg whichever message the thread sends.
			TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
			new Thread(new Runnable() {

				@Override
				public void run() {
					String result = ShopCartApi.addToShopCart(userId, goodsId, spec_id, "");
					int code = JsonUtils.parseResultCode(result);
					String msg = ResponseUtils.getResultMessage(result);
					// Code 100 counts as success; the server message goes out as what 10 and is
					// shown as a toast. Any other code goes to the shared error path.
					if (100 == code) {
						Message handlerMsg = getNewHandlerMessage();
						handlerMsg.what = 10;
						handlerMsg.obj = msg;
						sendHandlerMessage(handlerMsg);
					} else {
						ResponseUtils.sendErrorMessage(getHandler(), code, msg);
					}
				}
			}).start();
		}
	}

	/**
	 * 下载多张并且分享
	 */
	private void downloadAndShareImages(final int position) {
		final List<ShopsMerchantGoodsGalleryModel> modelList = getDataList().get(position).getGallery_list();
		// With no gallery images nothing happens: no dialog and no handler message.
		if (modelList != null && modelList.size() != 0) {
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
					shareImages = new ArrayList<File>();
					boolean success = false;
					for (int i = 0; i < modelList.size(); i++) {
						// Files are named by index, e.g. share_0.png and share_1.png for two
						// images, so each share overwrites the previous one's files.
						String path = StoragePaths.imageDir + "share_" + i + ".png";
						String url = modelList.get(i).getBig_img();
						success = DownloadUtils.downloadFile(url, path);
						if (success) {
							shareImages.add(new File(path));
						} else {
							// Stops at the first failed download, leaving success false so message
							// 1 is sent.
							break;
						}
					}
					if (success) {
						sendEmptyHandlerMessage(0);
					} else {
						sendEmptyHandlerMessage(1);
					}
				}
			}).start();
		}
	}

	@Override
	public void onSpecificationClick(ArrayList<TextView> tvList, int rootPosition, int position) {
		ArrayList<ShopsMerchantGoodsSpecificationModel> modelList = getDataList()
				.get(rootPosition).getSpecification_list();
		// 单规格与多规格点击事件
		if (NumberUtils.parseInt(modelList.get(position).getStock(), 0) <= 0) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.stock_not_enough);
		} else {
			// 只选中当前点击的规格
			for (int i = 0; i < modelList.size(); i++) {
				if (i == position) {
					modelList.get(i).setSelect(true);
				} else {
					modelList.get(i).setSelect(false);
				}
			}
			// The text views and the specifications are matched by index, so both lists must be in
			// the same order.
			for (int i = 0; i < tvList.size(); i++) {
				TextView tvSpecification = tvList.get(i);
				// 判断库存
				if (NumberUtils.parseInt(modelList.get(i).getStock(), 0) > 0) {
					if (i == position) {// 选中该选项
						tvSpecification.setBackgroundResource(R.drawable.shape_tv_goods_specification_selected);
						tvSpecification.setTextColor(ContextCompat.getColor(getPageContext(), R.color.white));
					} else {
						tvSpecification.setBackgroundResource(R.drawable.shape_tv_goods_specification);
						tvSpecification.setTextColor(ContextCompat.getColor(getPageContext(), R.color.goods_gray_text));
					}
				} else {
					tvSpecification.setBackgroundResource(R.drawable.shape_tv_goods_specification);
					tvSpecification.setTextColor(ContextCompat.getColor(getPageContext(), R.color.goods_gray_dim));
				}
			}
		}
	}

	@Override
	public void adapterViewClick(int position, View view) {
		switch (view.getId()) {
			case R.id.tv_merchant_goods_list_advisory:// 咨询商家
				// 判断用户是否登录
				if (SessionPrefs.isLoggedIn(getPageContext())) {
					startActivity(new Intent(getPageContext(), UserChatListActivity.class));
				} else {
					startActivity(new Intent(getPageContext(), LoginActivity.class));
				}
				break;
			case R.id.tv_merchant_goods_list_buy:// 商家商品立即购买
				// 判断是否登录
				if (SessionPrefs.isLoggedIn(getPageContext())) {
					buyGoods(position);
				} else {
					startActivity(new Intent(getPageContext(), LoginActivity.class));
				}
				break;
			case R.id.tv_merchant_goods_list_forward:// 复制商品信息并下载图片分享
				ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				// The goods detail text goes to the clipboard before the images are downloaded, so
				// both are ready when the share opens.
				ClipData clipData = ClipData.newPlainText(null,
						getDataList().get(position).getGoods_detail());
				// 将ClipData内容放到系统剪贴板里。
				cm.setPrimaryClip(clipData);
				if (cm.hasPrimaryClip()) {
					CharSequence text = cm.getPrimaryClip().getItemAt(0).getText();
				}
				downloadAndShareImages(position);
				break;
		}
	}

	@Override
	public void onMerchantTimeCountDownCompleted() {
		// Reloads the list once a countdown in the adapter reaches its end.
		refreshData();
	}

	@Override
	protected int getPageSize() {
		// Each page requested through loadListData holds up to 30 goods.
		return 30;
	}

	@Override
	protected void onItemClicked(int position) {

	}

	protected void onPageChanged(int pagerIndex, int dataCount) {

	}

	@Override
	protected void onImagesSelected(ArrayList<String> photosList) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
				// Request code 20 matches the search launch in onClick; the returned keywords are
				// passed on to the goods search screen.
				case 20:
					if (data != null) {
						String content = data.getStringExtra("key_words");
						Intent intent = new Intent(getPageContext(), ShopsSearchGoodsActivity.class);
						intent.putExtra("key_words", content);
						startActivity(intent);
					}
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_merchant_shop_cart:
				// 判断用户是否登录
				if (SessionPrefs.isLoggedIn(getPageContext())) {
					Intent intent = new Intent(getPageContext(), MainActivity.class);
					// Opens the main screen with a "position" extra of 2.
					intent.putExtra("position", 2);
					startActivity(intent);
				} else {
					startActivity(new Intent(getPageContext(), LoginActivity.class));
				}
				break;
			case R.id.tv_merchant_search:
				// 搜索文字
				Intent intent = new Intent(getPageContext(), BaseKeyWordsSearchActivity.class);
				intent.putExtra("type", "1");
				// The result comes back to onActivityResult under request code 20.
				startActivityForResult(intent, 20);
				break;
		}
	}

	@Override
	public void processHandlerMsg(Message msg) {
		// Every message closes the dialog first, since each message here ends a background task
		// that opened one.
		TipUtils.getInstance().dismissProgressDialog();
		super.processHandlerMsg(msg);
		switch (msg.what) {
			case 10:
				TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
				break;
			case 0:
				ShareUtils.shareImages(getPageContext(), shareImages);
				break;
			case 1:
				TipUtils.getInstance().showToast(getPageContext(), R.string.original_share_failed);
				break;
			case 100:
				switch (msg.arg1) {
					// An arg1 of -1 shows the generic network error, and any other value shows the
					// text carried in obj.
					case -1:
						TipUtils.getInstance().showToast(getPageContext(), R.string.net_error);
						break;
					default:
						TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
						break;
				}
				break;
		}
	}

}
