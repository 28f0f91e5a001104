/*
 * Shows the user's single notice with edit and delete buttons, and offers an add button in a
 * bottom bar while no notice is shown. onPageLoad and successful add or edit results call
 * loadNotice, which fetches on a thread and stores the parsed notice. It then posts message 0 with
 * the result code, and processHandlerMsg turns that into a load state and, on success, shows the
 * notice and hides the bar. A confirmed delete posts message 1, which brings the add bar back and
 * switches to the no-data state.
 */
package com.zenvirix.baicaihui.fragment.goods;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.hhbaseutils.JsonParseUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.ViewFinder;
import com.albetia.hhbaseutils.frag.HHBaseDataFragment;
import com.albetia.hhbaseutils.imp.HHDialogListener;
import com.albetia.hhbaseutils.model.HHLoadState;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.api.GoodsApi;
import com.zenvirix.baicaihui.api.JsonUtils;
import com.zenvirix.baicaihui.model.goods.NoticeManagerListModel;
import com.zenvirix.baicaihui.ui.goods.NoticeAddActivity;
import com.zenvirix.baicaihui.utils.DialogUtils;
import com.zenvirix.baicaihui.utils.ResponseUtils;
import com.zenvirix.baicaihui.utils.SessionPrefs;
import com.zenvirix.baicaihui.utils.image.ImageLoader;

/**
 * 公告管理列表
 * 
 */
public class NoticeManagerListFragment extends HHBaseDataFragment implements View.OnClickListener {
	private TextView hiddenButton, addNoticeButton;// 隐藏,添加公告
	/**
	 * The parsed notice, written by the loadNotice thread and read on the UI side by the click and
	 * display code. It is null until a load parses.
	 */
	private NoticeManagerListModel notice;
	ImageView noticeImage; // 所选图片
	TextView noticeDetail; // 公告内容
	TextView deleteButton, editButton; // 删除，编辑

	/**
	 * 初始化新建页面
	 */
	@Override
	public boolean initOnCreate() {
		// Builds the bottom bar first, then clears the top layout and sets the no-data view to go
		// back to LOADING when clicked.
		initBottomBar();
		getTopLayout().removeAllViews();
		getLoadViewManager().setOnClickListener(HHLoadState.NODATA, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeLoadState(HHLoadState.LOADING);
			}
		}, false);
		return false;
	}

	/**
	 * 页面赋值
	 */
	@Override
	public void onPageLoad() {
		loadNotice();
	}

	/**
	 * 布局加载
	 */
	@Override
	public View initView() {
		View noticeView = View.inflate(getPageContext(), R.layout.fragment_notice_manager, null);
		noticeImage = ViewFinder.findView(noticeView, R.id.img_item_notice_manager);
		noticeDetail = ViewFinder.findView(noticeView, R.id.tv_item_notice_manager_name);
		deleteButton = ViewFinder.findView(noticeView, R.id.tv_item_notice_manager_del);
		editButton = ViewFinder.findView(noticeView, R.id.tv_item_notice_manager_edit);
		return noticeView;
	}

	/**
	 * 值
	 */
	@Override
	public void initValues() {

	}

	/**
	 * 点击事件
	 */
	@Override
	public void initListeners() {
		editButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_item_notice_manager_del:
			// Delete and edit check is_operation "1" on the loaded notice, while adding has no
			// such check.
			if("1".equals(notice.getIs_operation())){
				confirmDeleteNotice(notice.getNotice_id());
			}else{
				TipUtils.getInstance().showToast(getPageContext(), R.string.no_edit);
			}
			break;
		case R.id.tv_item_notice_manager_edit:
			if("1".equals(notice.getIs_operation())){
				Intent intent = new Intent(getPageContext(), NoticeAddActivity.class);
				intent.putExtra("noticeId", notice.getNotice_id());
				intent.putExtra("isEdit", true);
				// Request code 10 is shared by edit and add, and onActivityResult reloads on
				// RESULT_OK.
				startActivityForResult(intent, 10);
			}else{
				TipUtils.getInstance().showToast(getPageContext(), R.string.no_edit);
			}
			break;
		// The add button keeps the goods list's id because the bottom bar reuses the goods manager
		// layout.
		case R.id.tv_goods_manager_add_goods:
			Intent addNoticeIntent = new Intent(getPageContext(), NoticeAddActivity.class);
			startActivityForResult(addNoticeIntent, 10);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10:
			if (Activity.RESULT_OK == resultCode) {
				loadNotice();
				// Hides the add bar at once, before the reload finishes.
				getBottomContainer().setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * 添加布局控件
	 */
	private void initBottomBar() {
		View bottomView = View.inflate(getPageContext(), R.layout.include_goods_manager_bottom, null);
		hiddenButton = findView(bottomView, R.id.tv_goods_manager_shelf);
		addNoticeButton = findView(bottomView, R.id.tv_goods_manager_add_goods);
		// The shared layout's shelf button has no use here and is hidden.
		hiddenButton.setVisibility(View.GONE);
		addNoticeButton.setText(R.string.add_notice);
		addNoticeButton.setOnClickListener(this);
		getBottomContainer().addView(bottomView);
	}

	/**
	 * 加载网络
	 */
	private void loadNotice() {
		new Thread() {
			public void run() {
				super.run();
				String resultStr = GoodsApi.getNoticeInfo(SessionPrefs.getUserId(getPageContext()));
				int responseCode = JsonUtils.parseResultCode(resultStr);
				// A response that does not parse leaves notice null, and the handler treats code
				// 100 with a null notice as a failed load.
				notice = JsonParseUtils.getModel(NoticeManagerListModel.class, resultStr);
				Message msg = getHandler().obtainMessage();
				msg.what = 0;
				// arg1 carries the raw result code: 100 means success, -1 means failure, and any
				// other value means no data.
				msg.arg1 = responseCode;
				sendHandlerMessage(msg);
			}
		}.start();
	}

	/**
	 * 删除公告确认
	 * 
	 */
	private void confirmDeleteNotice(final String noticeId) {
		DialogUtils.showOptionDialog(getPageContext(), getString(R.string.sure_del_notice), new HHDialogListener() {
			@Override
			public void onClick(Dialog dialog, View contentView) {
				deleteNotice(noticeId); // 删除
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
	 * 删除公告
	 */
	private void deleteNotice(final String noticeId) {
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
		new Thread() {
			public void run() {
				super.run();
				String resultStr = GoodsApi.deleteNotice(noticeId, SessionPrefs.getUserId(getPageContext()));
				int responseCode = JsonUtils.parseResultCode(resultStr);
				String msg = ResponseUtils.getResultMessage(resultStr);
				if (100 == responseCode)
					ResponseUtils.sendResultMessage(getHandler(), 1, responseCode, msg);
				else
					ResponseUtils.sendErrorMessage(getHandler(), responseCode, msg);

			}
		}.start();
	}

	/**
	 * 内容显示
	 */
	private void showNotice() {
		if (notice != null) {
			// Hiding the bar keeps the add button away while a notice is on screen.
			getBottomContainer().setVisibility(View.GONE);
		}
		// default_img is passed to the loader along with the notice's thumbnail URL and the target
		// image view.
		ImageLoader.getInstance().loadImage(getContext(), R.drawable.default_img, notice.getThumb_img(), noticeImage);
		noticeDetail.setText(notice.getNotice_detail());
	}

	/**
	 * 处理内容
	 */
	@Override
	public void processHandlerMsg(Message msg) {
		TipUtils.getInstance().dismissProgressDialog();
		switch (msg.what) {
		case 0:
			switch (msg.arg1) {
			case 100:
				// 显示成功; a success whose notice did not parse counts as a failed load
				if (notice == null) {
					changeLoadState(HHLoadState.FAILED);
					break;
				}
				changeLoadState(HHLoadState.SUCCESS);
				showNotice();
				break;
			case -1:
				changeLoadState(HHLoadState.FAILED);
				break;
			default:
				changeLoadState(HHLoadState.NODATA);
			}
			break;
		case 1:
			TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
			getBottomContainer().setVisibility(View.VISIBLE);
			// After a delete the page switches to the no-data state without reloading, and the add
			// bar is shown again.
			changeLoadState(HHLoadState.NODATA);
			break;
		case 100:
			// Error replies: arg1 -1 shows the generic network error, and any other code shows the
			// server's message.
			if (-1 == msg.arg1) {
				TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
			} else {
				TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
			}
			break;
		}
	}
}
