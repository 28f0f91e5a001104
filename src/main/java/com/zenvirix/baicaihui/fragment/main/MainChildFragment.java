/*
 * Shows one tab of the home list, chosen by the "mark" argument, and loads its notices page by
 * page through the base list fragment. In tab "1", taps on an item open that poster's merchant
 * page; other tabs show a wait message. Sharing copies the notice text to the clipboard, then
 * downloads its gallery images on a worker thread and shares the saved files once all of them
 * succeed. A local broadcast receiver registered in initTopBar reloads the list when a matching
 * broadcast arrives and is unregistered in onDestroy. The countdown manager is tied to each new
 * adapter and cancelled on pause.
 */
package com.zenvirix.baicaihui.fragment.main;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.BaseAdapter;

import com.albetia.hhbaseutils.frag.HHBaseRefreshListViewFragement;
import com.albetia.hhbaseutils.DownloadUtils;
import com.albetia.hhbaseutils.FileUtils;
import com.albetia.hhbaseutils.model.HHLoadState;
import com.albetia.hhbaseutils.JsonParseUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.zenvirix.baicaihui.MainActivity;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.adapter.main.MainListAdapter;
import com.zenvirix.baicaihui.api.ListApi;
import com.zenvirix.baicaihui.constant.StoragePaths;
import com.zenvirix.baicaihui.imp.AdapterViewClickListener;
import com.zenvirix.baicaihui.model.main.MainGalleryModel;
import com.zenvirix.baicaihui.model.main.MainModel;
import com.zenvirix.baicaihui.ui.shops.ShopsMerchantActivity;
import com.zenvirix.baicaihui.utils.ShareUtils;
import com.zenvirix.baicaihui.utils.countdown.ViewCountDownManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 该类主要完成对首页列表ListView的初始化和set操作，
 */
public class MainChildFragment extends HHBaseRefreshListViewFragement<MainModel> implements AdapterViewClickListener{

	//执行每个子条目的倒计时
	private ViewCountDownManager countDownTask;
	//标识当前导航栏的位置
	private String fragmentMark;
	/**
	 * Null until instanceAdapter runs; onPause checks it before stopping countdowns.
	 */
	private MainListAdapter adapter;
	/**
	 * Both fields are set in registerDownloadReceiver and read again in
	 * unregisterDownloadReceiver.
	 */
	private DownloadFinishReceiver downloadReceiver;
	private LocalBroadcastManager localBroadcastManager;
	
	/**
	 * Filled on the download thread and read on the UI thread in processHandlerMsg; each share
	 * attempt replaces it with a new list.
	 */
	private ArrayList<File> shareImages;

	@Override
	protected void initTopBar() {
		//注册广播接收者
		registerDownloadReceiver();
		getTopLayout().removeAllViews();
		getLoadViewManager().setOnClickListener(HHLoadState.NODATA, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeLoadState(HHLoadState.LOADING);
			}
		}, false);
		
		// loadListData and instanceAdapter read this mark, and it is set only here.
		fragmentMark = getArguments().getString("mark");
	}

	@Override
	protected List<MainModel> loadListData(int nowPage) {
		String noticeListJson = ListApi.getNoticeList(fragmentMark, nowPage);
		
		return JsonParseUtils.getModelList(MainModel.class,noticeListJson);
	}

	@Override
	protected BaseAdapter instanceAdapter(List<MainModel> list) {
		adapter = new MainListAdapter(getPageContext(), list);
		// Tab "1" uses adapter mode 1; any other mark, including null, uses mode 2.
		if ("1".equals(fragmentMark)) {
			adapter.setControler(this,1);
		}else {
			adapter.setControler(this,2);
		}
		//初始化倒计时
		initCountDownTask();
		return adapter;
	}
	
	/**
	 * initValues clears this flag, so onResume calls refreshData() only after initValues has run once.
	 */
	private boolean firstLoad = true;
	
	@Override
	public void initValues() {
		super.initValues();
		//初始化完成后，onResume 时刷新数据
		firstLoad  = false;
	}
	
	@Override
	protected void onItemClicked(int itemPosition) {
	}
	
	
	@Override
	public void adapterViewClick(int position, View view) {
		switch (view.getId()) {
		case R.id.img_item_main:
		case R.id.tv_item_main_snatch://"马上抢"
			if ("1".equals(fragmentMark)) {
				// 进入抢购页面
				Intent merchantIntent = new Intent(getPageContext(), ShopsMerchantActivity.class);
				// The notice's user id and nickname serve as the merchant id and name for the
				// merchant page.
				merchantIntent.putExtra("merchant_id", getPageDataList().get(position).getUser_id());
				merchantIntent.putExtra("merchant_name", getPageDataList().get(position).getNick_name());
				startActivity(merchantIntent);
			}else {
				TipUtils.getInstance().showToast(getPageContext(), R.string.wait_a_moment);
			}
			break;
		case R.id.tv_item_main_share://转发

			// 将剪贴内容插入剪贴板
			ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			// The clip label is null; only the notice detail text is copied.
			ClipData clip = ClipData.newPlainText(null, getPageDataList().get(position).getNotice_detail());
			clipboard.setPrimaryClip(clip);
			if (clipboard.hasPrimaryClip()) {
				ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
				// 获取内容
				item.getText();
			}

			// When the notice has no gallery images, only the text is copied and nothing is
			// shared.
			downloadShareImages(position);
			
			break;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		//页面由用户可见变为 不可见时  停止倒计时任务
		if(adapter!=null){
			//判断倒计时是否开始过  如果开启了 就停止
			if(countDownTask!=null){
				stopCountDownTask();
			}	
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// 初始化之后，恢复可见时重新加载数据
		if (!firstLoad) {
			refreshData();
		}
	}
	
	
	/**
	 * 初始化倒计时
	 */
	private void initCountDownTask() {
		// 倒计时任务
		countDownTask = ViewCountDownManager.create();
		adapter.setCountDownTask(countDownTask);
	}
	/**
	 * 停止倒计时
	 */
	private void stopCountDownTask() {
		adapter.setCountDownTask(null);
		countDownTask.cancelAll();
	}
	
	/**
	 * Runs a worker thread that saves each gallery image in order and posts 0 when all succeed or
	 * 1 at the first failure.
	 */
	private void downloadShareImages(final int position){
		final List<MainGalleryModel> galleryList = getPageDataList().get(position).getNotice_gallery_list();
		if (null == galleryList || 0 == galleryList.size()) {
			return;
		}
		// The root directory is checked and created before the image directory.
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
				shareImages = new ArrayList<>();
				boolean success = false;
				for (int i = 0; i < galleryList.size(); i++) {
					// Files are named by index, share_0.png, share_1.png and so on, so each share
					// overwrites the previous one's files.
					String imagePath = StoragePaths.imageDir + "share_" + i + ".png";
					success = DownloadUtils.downloadFile(galleryList.get(i).getBig_img(), imagePath);
					// Stops at the first failed download; for example, with three images and the
					// second failing, the list holds one file and message 1 leads to the failure
					// toast.
					if (!success) {
						break;
					}
					shareImages.add(new File(imagePath));
				}
				if (success) {
					sendEmptyHandlerMessage(0);
				} else {
					sendEmptyHandlerMessage(1);
				}
			}
		}).start();
	}

	@Override
	protected int getPageSize() {
		return 30;
	}
	
	@Override
	public void processHandlerMsg(Message msg) {
		// Dismissed for every message, including 1000, before the base class handles it.
		TipUtils.getInstance().dismissProgressDialog();
		super.processHandlerMsg(msg);
		switch (msg.what) {
		case 0:
			ShareUtils.shareImages(getPageContext(), shareImages);
			break;
		case 1:
			TipUtils.getInstance().showToast(getPageContext(), R.string.original_share_failed);
			break;
		case 1000:
			// Only tab "1" with a non-empty list sets the unread count, as the item count in text;
			// for example 12 loaded items gives "12".
			if ("1".equals(fragmentMark) && null != getPageDataList() && 0 < getPageDataList().size()) {
				MainActivity.getInstance().setUnreadCount(""+getPageDataList().size());
			}
			break;
		}
	}
	
	private void registerDownloadReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zenvirix.baicaihuirefresh_main_down_finish");
		downloadReceiver = new DownloadFinishReceiver();
		localBroadcastManager = LocalBroadcastManager.getInstance(getPageContext());
		// Registered with LocalBroadcastManager, so only broadcasts sent through the same manager
		// in this app reach it.
		localBroadcastManager.registerReceiver(downloadReceiver, filter);
	}
	private void unregisterDownloadReceiver() {
		// Guards the case where initTopBar() never ran and no receiver was registered.
		if (null != downloadReceiver) {
			localBroadcastManager.unregisterReceiver(downloadReceiver);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterDownloadReceiver();
	}
	private class DownloadFinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any non-null intent that matches the filter reloads the list.
			if (null != intent) {
				MainChildFragment.this.refreshData();
			}
		}
	}

}
