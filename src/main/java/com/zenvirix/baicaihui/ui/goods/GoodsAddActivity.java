/*
 * Lets a user publish a new product or edit an existing one, chosen by the "isEdit" extra.
 * onPageLoad starts a worker thread that fetches either a fresh goods number and freight value or
 * the full product model. The result code comes back through processHandlerMsg, which sets the
 * load state and fills the form. galleryList holds the chosen images plus a trailing "add" entry
 * while fewer than nine images are present, and the category rows in typeContainer carry delete
 * buttons tagged with their index. On confirm the form is checked, serialized and posted on a
 * worker thread, and a success reply closes the page with RESULT_OK.
 */
package com.zenvirix.baicaihui.ui.goods;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.topbar.ActivityTopView;
import com.albetia.hhbaseutils.imp.HHDialogListener;
import com.albetia.hhbaseutils.FormatUtils;
import com.albetia.hhbaseutils.model.HHLoadState;
import com.albetia.hhbaseutils.JsonParseUtils;
import com.albetia.hhbaseutils.ui.HHBaseImageActivity;
import com.albetia.hhbaseutils.ui.StatusBarUtils;
import com.albetia.hhbaseutils.view.HHAtMostGridView;
import com.albetia.hhbaseutils.TipUtils;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.api.GoodsApi;
import com.zenvirix.baicaihui.api.JsonUtils;
import com.zenvirix.baicaihui.base.gallery.CommonGalleryImgAdapter;
import com.zenvirix.baicaihui.imp.AdapterViewClickListener;
import com.zenvirix.baicaihui.model.goods.GoodsAddGalleryModel;
import com.zenvirix.baicaihui.model.goods.GoodsInfoModel;
import com.zenvirix.baicaihui.model.goods.GoodsSpecificationModel;
import com.zenvirix.baicaihui.utils.AppInstallUtils;
import com.zenvirix.baicaihui.utils.DialogUtils;
import com.zenvirix.baicaihui.utils.ResponseUtils;
import com.zenvirix.baicaihui.utils.SessionPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布商品和编辑商品
 */
public class GoodsAddActivity extends HHBaseImageActivity implements View.OnClickListener, AdapterViewClickListener {
	/** 商品货号 */
	private TextView goodsSnText;
	/** 运费 */
	private TextView freightText;
	/** 确认 */
	private TextView sureButton;
	private TextView addTypeButton;

	/** 款号 */
	private EditText goodsNumInput;
	/** 商品名称 */
	private EditText goodsNameInput;
	/** 商品价格 */
	private EditText priceInput;
	/** 下单价格 */
	private EditText downPriceInput;
	/** 其他外购价格 */
	private EditText otherBuyPriceInput;
	/** 商品描述 */
	private EditText goodsDescInput;
	/** 分类容器 */
	private LinearLayout typeContainer;

	/** gallery */
	private HHAtMostGridView galleryGrid;

	/** 分类名称 */
	private EditText typeNameInput;
	/** 分类数量 */
	private EditText typeNumInput;
	private TextView delTypeButton;

	/**
	 * Written by loadGoodsNo on its worker thread before its message is posted, then shown by
	 * fillNewGoodsDefaults.
	 */
	private String goodsNo, freightValue;
	/**
	 * gallery list
	 */
	private List<GoodsAddGalleryModel> galleryList;
	private CommonGalleryImgAdapter galleryAdapter;
	/** 判断是否为编辑 */
	private boolean isEdit;
	/** 商品信息，数据源头 */
	private GoodsInfoModel goodsInfo;

	/**
	 * Message what codes: the two load codes carry the server result code in arg1, and
	 * SUBMIT_GOODS_DATA carries the server's message text in obj.
	 */
	private final int GET_GOODS_NO = 0;
	private final int GET_GOODS_INFO = 1;
	private final int SUBMIT_GOODS_DATA = 2;

	/** 删除图片 */
	private String deletedGalleryIds = "";
	/** 删除分类 */
	private String deletedSpecIds = "";

	@Override
	public boolean initOnCreate() {
		setPageTitle(R.string.publish_goods);
		isEdit = getIntent().getBooleanExtra("isEdit", false);
		((ActivityTopView) getTopManager().getTopView()).getBackView().setOnClickListener(this);
		// Returns false in both modes; the back arrow wired above is handled in onClick, which
		// leads to confirmExit just as the back key does in onKeyDown.
		return false;
	}

	@Override
	public void onPageLoad() {
		// Edit mode needs the stored product model, while new mode only needs a generated goods
		// number and the freight value.
		if (isEdit) {
			loadGoodsInfo();
		} else {
			loadGoodsNo();
		}
	}

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(), R.layout.activity_goods_add, null);
		goodsSnText = findView(view, R.id.tv_goods_add_goods_sn);
		freightText = findView(view, R.id.tv_goods_add_freight);
		sureButton = findView(view, R.id.tv_goods_add_sure);
		addTypeButton = findView(view, R.id.tv_goods_add_add_type);

		goodsNumInput = findView(view, R.id.et_goods_add_goods_num);
		goodsNameInput = findView(view, R.id.et_goods_add_goods_name);
		priceInput = findView(view, R.id.et_goods_add_price);
		downPriceInput = findView(view, R.id.et_goods_add_down_price);
		otherBuyPriceInput = findView(view, R.id.et_goods_add_other_buy_price);
		goodsDescInput = findView(view, R.id.et_goods_add_goods_desc);

		typeContainer = findView(view, R.id.ll_goods_add_type);
		galleryGrid = findView(view, R.id.gv_goods_add);

		return view;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void initValues() {
		// New mode starts with one blank category row whose delete button is tagged 0, and a
		// gallery holding only the "add" entry.
		if (!isEdit) {
			View addTypeView = View.inflate(getPageContext(), R.layout.include_goods_add, null);
			typeNameInput = findView(addTypeView, R.id.et_goods_add_type);
			typeNumInput = findView(addTypeView, R.id.et_goods_add_num);
			delTypeButton = findView(addTypeView, R.id.tv_goods_add_del_type);
			delTypeButton.setOnClickListener(this);
			delTypeButton.setTag(0);
			typeContainer.addView(addTypeView);

			galleryList = new ArrayList<>();
			GoodsAddGalleryModel addModel = new GoodsAddGalleryModel();
			addModel.setBig_img("add");
			galleryList.add(addModel);

			galleryAdapter = new CommonGalleryImgAdapter(getPageContext(), galleryList);
			galleryGrid.setAdapter(galleryAdapter);
		} else {
			galleryList = goodsInfo.getGallery_list();
			// Edit mode reuses the model's gallery list; the "add" entry is appended only below
			// nine images, so a gallery of 9 shows no add tile.
			if (galleryList.size() < 9) {
				GoodsAddGalleryModel addModel = new GoodsAddGalleryModel();
				addModel.setBig_img("add");
				galleryList.add(addModel);
			}
			galleryAdapter = new CommonGalleryImgAdapter(getPageContext(), galleryList);
			galleryGrid.setAdapter(galleryAdapter);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			StatusBarUtils.initStatusBar(this);
		}
	}

	@Override
	public void initListeners() {
		addTypeButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);

		galleryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (parent.getId()) {
				case R.id.gv_goods_add:
					// Only a tap on the last item opens the picker, and only when that item is the
					// "add" entry rather than an image.
					if (position == galleryList.size() - 1 && "add".equals(galleryList.get(galleryList.size() - 1).getBig_img())) {
						if (hasPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})) {
							// The pick limit is 9 minus the images already present: with 3 images
							// plus the add entry, size is 4 and 9 - 4 + 1 = 6.
							pickImages(9 - galleryList.size() + 1);
						}else {
							showPermissionDialog();
						}
					}
					break;
				}
			}
		});

		AppInstallUtils.setDecimalInputFilter(priceInput, 2, 7);
		AppInstallUtils.setDecimalInputFilter(downPriceInput, 2, 7);
		AppInstallUtils.setDecimalInputFilter(otherBuyPriceInput, 2, 7);
	}

	/**
	 * 判断是否已获取全部权限
	 */
	private boolean hasPermissions(String[] perms) {
		// Stops at the first permission not granted; an empty array yields true.
		for (String perm : perms) {
			if (ContextCompat.checkSelfPermission(this, perm) !=
					PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	AlertDialog permissionDialog = null;

	private void showPermissionDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setMessage(getString(R.string.app_name) + getString(R.string.authorize_hint_camera_write));
		alertDialog.setPositiveButton(getString(R.string.hand_authorize), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens this app's details page in system settings as a new task kept out of
				// history and recents, so the user can grant camera and storage access by hand.
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setData(Uri.parse("package:" + getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(intent);
			}
		});
		// The dialog can only be closed through its buttons; the negative button does nothing
		// beyond the dialog's own dismiss.
		alertDialog.setCancelable(false);
		alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// The dialog is created once and reused, and is shown only when not already on screen, so
		// repeated taps never stack a second copy.
		if (permissionDialog == null) {
			permissionDialog = alertDialog.create();
		}
		if (permissionDialog != null && !permissionDialog.isShowing()) {
			permissionDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hh_tv_top_back:
			confirmExit();
			break;
		case R.id.tv_goods_add_add_type:
			addTypeRow();
			break;
		case R.id.tv_goods_add_del_type:
			// With fewer than two rows the delete is refused, so at least one category row always
			// remains.
			if (typeContainer.getChildCount() < 2) {
				TipUtils.getInstance().showToast(getPageContext(), R.string.min_type_hint);
			} else {
				// The tag holds the row's current index in typeContainer, kept in step by
				// addTypeRow and removeTypeRow.
				removeTypeRow((Integer) v.getTag());
			}
			break;
		case R.id.tv_goods_add_sure:
			if (isEdit) {
				submitEditGoods();
			} else {
				submitNewGoods();
			}
			break;
		}
	}

	@Override
	public void adapterViewClick(int position, View view) {
		// In edit mode an item with a non-empty gallery id has its getId() value appended to the
		// '|'-joined deletedGalleryIds sent with the edit, e.g. "12" and then "12|15".
		if (isEdit) {
			if (!TextUtils.isEmpty(galleryList.get(position).getGallery_id())) {
				if (TextUtils.isEmpty(deletedGalleryIds)) {
					deletedGalleryIds += galleryList.get(position).getId();
				} else {
					deletedGalleryIds += "|" + galleryList.get(position).getId();
				}
			}
			galleryList.remove(position);
			// Deleting from a gallery of 9 images, which has no "add" entry, leaves 8, so the
			// entry is put back at the end before the grid refreshes.
			if (!"add".equals(galleryList.get(galleryList.size() - 1).getBig_img())) {
				GoodsAddGalleryModel addModel = new GoodsAddGalleryModel();
				addModel.setBig_img("add");
				galleryList.add(addModel);
			}
			galleryAdapter.notifyDataSetChanged();
		} else {
			// New mode ignores taps on the "add" entry itself.
			if (!"add".equals(galleryList.get(position).getBig_img())) {
				removeGalleryItem(position);
			}
		}
	}

	private void removeGalleryItem(int position) {
		galleryList.remove(position);
		// Same rule as edit mode: the "add" entry is re-added whenever the last item is a real
		// image, then the grid is refreshed.
		if (!"add".equals(galleryList.get(galleryList.size() - 1).getBig_img())) {
			GoodsAddGalleryModel addModel = new GoodsAddGalleryModel();
			addModel.setBig_img("add");
			galleryList.add(addModel);
		}
		galleryAdapter.notifyDataSetChanged();
	}

	/**
	 * 添加一行分类布局
	 */
	private void addTypeRow() {
		View addView = View.inflate(getPageContext(), R.layout.include_goods_add, null);
		typeContainer.addView(addView);
		// Every row's delete button is re-tagged with its index and given the listener, which
		// covers the row just added; tags must match child indexes because removeTypeRow uses the
		// tag as the index to remove.
		for (int i = 0; i < typeContainer.getChildCount(); i++) {
			TextView delTypeButton = findView(typeContainer.getChildAt(i), R.id.tv_goods_add_del_type);
			delTypeButton.setOnClickListener(this);
			delTypeButton.setTag(i);
		}
	}

	/**
	 * 删除一行分类布局
	 */
	private void removeTypeRow(int row) {
		typeContainer.removeViewAt(row);
		// Later rows shift down after the removal, so tags are rewritten: removing row 1 of rows
		// 0, 1, 2 turns the old row 2 into row 1.
		for (int i = 0; i < typeContainer.getChildCount(); i++) {
			TextView delTypeButton = findView(typeContainer.getChildAt(i), R.id.tv_goods_add_del_type);
			delTypeButton.setOnClickListener(this);
			delTypeButton.setTag(i);
		}
		// In edit mode the first rows mirror specification_list in order and added rows come
		// after, so only an index inside that list names a stored specification. Its id joins
		// deletedSpecIds and the entry is dropped to keep list and rows aligned; with 2 stored
		// specs and 3 rows, removing row 2 touches neither.
		if (isEdit && row < goodsInfo.getSpecification_list().size()) {
			if (TextUtils.isEmpty(deletedSpecIds)) {
				deletedSpecIds += goodsInfo.getSpecification_list().get(row).getSpecification_id();
			} else {
				deletedSpecIds += "|" + goodsInfo.getSpecification_list().get(row).getSpecification_id();
			}
			goodsInfo.getSpecification_list().remove(row);
		}
	}

	/**
	 * 提交发布商品
	 */
	private void submitNewGoods() {
		// Fields are checked in screen order; the first empty one shows its hint and nothing is
		// sent.
		final String goodsNum = goodsNumInput.getText().toString().trim();
		if (TextUtils.isEmpty(goodsNum)) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.input_goods_num);
			return;
		}

		final String goodsName = goodsNameInput.getText().toString().trim();
		if (TextUtils.isEmpty(goodsName)) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.input_goods_name);
			return;
		}

		final String goodsDesc = goodsDescInput.getText().toString().trim();
		if (TextUtils.isEmpty(goodsDesc)) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.input_goods_desc);
			return;
		}

		// A size of 1 or less means the list holds at most the "add" entry, so no image has been
		// chosen.
		if (galleryList.size() <= 1) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.please_upload_photo);
			return;
		}

		final String price = priceInput.getText().toString().trim();
		if (TextUtils.isEmpty(price)) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.input_price);
			return;
		}

		final String downPrice = downPriceInput.getText().toString().trim();
		if (TextUtils.isEmpty(downPrice)) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.input_down_order_price);
			return;
		}

		final String otherBuyPrice = otherBuyPriceInput.getText().toString().trim();
		if (TextUtils.isEmpty(otherBuyPrice)) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.input_other_buy_price);
			return;
		}

		String typeTemp = "";
		// Category rows become "name,count" pairs joined by '|', e.g. rows (Red, 5) and (Blue, 3)
		// give "Red,5|Blue,3"; a row missing either value stops the submit.
		for (int i = 0; i < typeContainer.getChildCount(); i++) {
			View typeView = typeContainer.getChildAt(i);
			EditText typeNameInput = findView(typeView, R.id.et_goods_add_type);
			EditText typeNumInput = findView(typeView, R.id.et_goods_add_num);
			String typeName = typeNameInput.getText().toString().trim();
			String typeNum = typeNumInput.getText().toString().trim();
			if (TextUtils.isEmpty(typeName) || TextUtils.isEmpty(typeNum)) {
				TipUtils.getInstance().showToast(getPageContext(), R.string.input_type_and_num);
				return;
			}
			if (i == 0) {
				typeTemp += typeName + "," + typeNum;
			} else {
				typeTemp += "|" + typeName + "," + typeNum;
			}
		}
		final String typeParams = typeTemp;

		// The progress dialog stays up until processHandlerMsg dismisses it, which it does first
		// for every message.
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String userId = SessionPrefs.getUserId(getPageContext());
				String result = GoodsApi.addGoods(goodsSnText.getText().toString().trim(), goodsNum, goodsName,
						goodsDesc, price, downPrice, otherBuyPrice, typeParams, userId, galleryList);
				int resultCode = JsonUtils.parseResultCode(result);
				String msg = ResponseUtils.getResultMessage(result);
				// Only code 100 is sent as SUBMIT_GOODS_DATA, which closes the page; any other
				// code goes to the error path with the server's message.
				if (100 == resultCode) {
					ResponseUtils.sendResultMessage(getHandler(), SUBMIT_GOODS_DATA, resultCode, msg);
				} else {
					ResponseUtils.sendErrorMessage(getHandler(), resultCode, msg);
				}
			}
		}).start();
	}

	private void submitEditGoods() {
		// The checks match submitNewGoods; only the category and gallery payloads differ.
		final String goodsNum = goodsNumInput.getText().toString().trim();
		if (TextUtils.isEmpty(goodsNum)) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.input_goods_num);
			return;
		}

		final String goodsName = goodsNameInput.getText().toString().trim();
		if (TextUtils.isEmpty(goodsName)) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.input_goods_name);
			return;
		}

		final String goodsDesc = goodsDescInput.getText().toString().trim();
		if (TextUtils.isEmpty(goodsDesc)) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.input_goods_desc);
			return;
		}

		if (galleryList.size() <= 1) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.please_upload_photo);
			return;
		}

		final String price = priceInput.getText().toString().trim();
		if (TextUtils.isEmpty(price)) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.input_price);
			return;
		}

		final String downPrice = downPriceInput.getText().toString().trim();
		if (TextUtils.isEmpty(downPrice)) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.input_down_order_price);
			return;
		}

		final String otherBuyPrice = otherBuyPriceInput.getText().toString().trim();
		if (TextUtils.isEmpty(otherBuyPrice)) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.input_other_buy_price);
			return;
		}

		String typeTemp = "";
		for (int i = 0; i < typeContainer.getChildCount(); i++) {
			View typeView = typeContainer.getChildAt(i);
			EditText typeNameInput = findView(typeView, R.id.et_goods_add_type);
			EditText typeNumInput = findView(typeView, R.id.et_goods_add_num);
			String typeName = typeNameInput.getText().toString().trim();
			String typeNum = typeNumInput.getText().toString().trim();
			if (TextUtils.isEmpty(typeName) || TextUtils.isEmpty(typeNum)) {
				TipUtils.getInstance().showToast(getPageContext(), R.string.input_type_and_num);
				return;
			}
			// Each row is prefixed with the stored specification id at the same index, or "0" for
			// rows past the stored list, e.g. "31,Red,5|0,Blue,3".
			String specId = "0";
			if (goodsInfo.getSpecification_list() != null && i < goodsInfo.getSpecification_list().size()) {
				specId = goodsInfo.getSpecification_list().get(i).getSpecification_id();
			}
			if (i == 0) {
				typeTemp += specId + "," + typeName + "," + typeNum;
			} else {
				typeTemp += "|" + specId + "," + typeName + "," + typeNum;
			}
		}
		final String typeParams = typeTemp;

		// Images that FormatUtils.isNetworkImage accepts are left out of the upload; removed ones
		// are reported through deletedGalleryIds instead.
		List<GoodsAddGalleryModel> newGalleryList = new ArrayList<>();
		for (int i = 0; i < galleryList.size(); i++) {
			if (!FormatUtils.isNetworkImage(galleryList.get(i).getBig_img())) {
				newGalleryList.add(galleryList.get(i));
			}
		}

		// The product id comes from the same "goodsId" extra that loadGoodsInfo used.
		final String goodsId = getIntent().getStringExtra("goodsId");

		final List<GoodsAddGalleryModel> finalImages = newGalleryList;
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String userId = SessionPrefs.getUserId(getPageContext());
				String result = GoodsApi.editGoods(goodsId, goodsNum, goodsName, goodsDesc, price, downPrice,
						otherBuyPrice, typeParams, userId, deletedGalleryIds, deletedSpecIds, finalImages);
				int resultCode = JsonUtils.parseResultCode(result);
				String msg = ResponseUtils.getResultMessage(result);
				if (100 == resultCode) {
					ResponseUtils.sendResultMessage(getHandler(), SUBMIT_GOODS_DATA, resultCode, msg);
				} else {
					ResponseUtils.sendErrorMessage(getHandler(), resultCode, msg);
				}
			}
		}).start();
	}

	/**
	 * 获取货号和运费
	 */
	private void loadGoodsNo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = GoodsApi.getAddGoodsInfo();
				int resultCode = JsonUtils.parseResultCode(result);
				// arg1 carries the raw result code; the two values are stored before the message
				// is posted, so fillNewGoodsDefaults reads them after they are set, and on other
				// codes they stay unset.
				Message msg = new Message();
				msg.what = GET_GOODS_NO;
				msg.arg1 = resultCode;
				if (resultCode == 100) {
					goodsNo = JsonUtils.parseNestedString(result, "result", "goods_no");
					freightValue = JsonUtils.parseNestedString(result, "result", "set_value");
				}
				sendHandlerMessage(msg);
			}
		}).start();
	}

	/**
	 * 获取商品详情（用于编辑商品）
	 */
	private void loadGoodsInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String goodsId = getIntent().getStringExtra("goodsId");
				String uid = SessionPrefs.getUserId(getPageContext());
				String result = GoodsApi.getGoodsInfo(goodsId, uid);
				int resultCode = JsonUtils.parseResultCode(result);
				// The model is parsed whatever the code; the handler only fills the form on 100.
				goodsInfo = JsonParseUtils.getModel(GoodsInfoModel.class, result);
				Message msg = new Message();
				msg.what = GET_GOODS_INFO;
				msg.arg1 = resultCode;
				sendHandlerMessage(msg);
			}
		}).start();
	}

	/**
	 * 填充数据（用于发布商品）
	 */
	private void fillNewGoodsDefaults() {
		goodsSnText.setText(goodsNo);
		// The freight value is shown with the currency suffix string appended.
		freightText.setText(freightValue + getString(R.string.yuan));
	}

	/**
	 * 填充数据（用于编辑商品）
	 */
	private void fillGoodsInfo() {
		goodsSnText.setText(goodsInfo.getGoods_no());
		
		goodsNumInput.setText(goodsInfo.getStyle_no());
		goodsNameInput.setText(goodsInfo.getGoods_name());
		goodsDescInput.setText(goodsInfo.getGoods_detail());
		priceInput.setText(goodsInfo.getGoods_price());
		downPriceInput.setText(goodsInfo.getBuy_price());
		otherBuyPriceInput.setText(goodsInfo.getPurchase_fee());

		// One row per stored specification, tagged with its index so tags, container children and
		// specification_list stay aligned; edit mode adds no blank row in initValues, so these are
		// the only rows at first.
		for (int i = 0; i < goodsInfo.getSpecification_list().size(); i++) {
			View editTypeView = View.inflate(getPageContext(), R.layout.include_goods_add, null);
			TextView delTypeButton = findView(editTypeView, R.id.tv_goods_add_del_type);
			EditText typeNameInput = findView(editTypeView, R.id.et_goods_add_type);
			EditText typeNumInput = findView(editTypeView, R.id.et_goods_add_num);
			typeNameInput.setText(goodsInfo.getSpecification_list().get(i).getSpecification_name());
			typeNumInput.setText(goodsInfo.getSpecification_list().get(i).getStock());
			delTypeButton.setOnClickListener(this);
			delTypeButton.setTag(i);
			typeContainer.addView(editTypeView);
		}
	}

	@Override
	public void processHandlerMsg(Message msg) {
		// Dismissed for every message, including load results that never opened a dialog.
		TipUtils.getInstance().dismissProgressDialog();
		switch (msg.what) {
		case GET_GOODS_NO:
			// -1 shows the failed state, 100 shows and fills the form, and any other code shows
			// the no-data state.
			switch (msg.arg1) {
			case -1:
				changeLoadState(HHLoadState.FAILED);
				break;
			case 100:
				changeLoadState(HHLoadState.SUCCESS);
				fillNewGoodsDefaults();
				break;

			default:
				changeLoadState(HHLoadState.NODATA);
				break;
			}
			break;
		case GET_GOODS_INFO:
			switch (msg.arg1) {
			case -1:
				changeLoadState(HHLoadState.FAILED);
				break;
			case 100:
				changeLoadState(HHLoadState.SUCCESS);
				fillGoodsInfo();
				break;

			default:
				changeLoadState(HHLoadState.NODATA);
				break;
			}
			break;
		case SUBMIT_GOODS_DATA:
			TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
			// RESULT_OK tells the caller the product was saved before the page closes.
			setResult(RESULT_OK);
			finish();
			break;
		// A what value of 100 is handled as an error report: arg1 of -1 shows the network error
		// text, and any other code shows the message held in obj.
		case 100:
			if (-1 == msg.arg1) {
				TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
			} else {
				TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 将选中的图片加入图库列表
	 */
	@Override protected void onImagesSelected(ArrayList<String> paths) {
		// Each path is inserted just before the trailing "add" entry, with the same local path
		// used as thumbnail and full image.
		for (int i = 0; i < paths.size(); i++) {
			String path = paths.get(i);
			GoodsAddGalleryModel model = new GoodsAddGalleryModel();
			model.setThumb_img(path);
			model.setBig_img(path);
			galleryList.add(galleryList.size() - 1, model);
		}
		// Ten items means 9 images plus the "add" entry, so the entry is dropped: 3 images and the
		// entry (4) plus 6 picks give 10, leaving 9 images.
		if (galleryList.size() == 10) {
			galleryList.remove(galleryList.size() - 1);
		}
		// Setting the adapter again redraws the grid with the changed list.
		galleryGrid.setAdapter(galleryAdapter);
	}

	private void confirmExit() {
		// Confirm dismisses the dialog and finishes the page; cancel only dismisses the dialog.
		DialogUtils.showOptionDialog(getPageContext(), getString(R.string.sure_to_exit_edit), new HHDialogListener() {
					@Override
					public void onClick(Dialog dialog, View contentView) {
						dialog.dismiss();
						GoodsAddActivity.this.finish();
					}
				}, new HHDialogListener() {
					@Override
					public void onClick(Dialog dialog, View contentView) {
						dialog.dismiss();
					}
				}, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed to confirmExit, so the page never closes without
		// asking; other keys keep the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
