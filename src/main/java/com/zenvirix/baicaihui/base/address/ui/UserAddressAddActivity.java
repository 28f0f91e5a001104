/*
 * Edits a delivery address in one of two modes chosen in initOnCreate. Edit mode keeps the
 * incoming id and fetches that address in onPageLoad; add mode clears the id and starts empty. The
 * area comes back from UserAddressChooseAreaActivity and setArea keeps it in six fields.
 * saveAddress checks the form, then a worker thread calls addAddress or editAddress and posts to
 * the handler: what 0 is the load result, 1 a saved address and 100 an error.
 */
package com.zenvirix.baicaihui.base.address.ui;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.albetia.hhbaseutils.JsonParseUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.model.HHLoadState;
import com.albetia.hhbaseutils.ui.HHBaseDataActivity;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.api.JsonUtils;
import com.zenvirix.baicaihui.base.address.AddressRequests;
import com.zenvirix.baicaihui.base.address.model.UserAddressListModel;
import com.zenvirix.baicaihui.utils.ResponseUtils;
import com.zenvirix.baicaihui.utils.SessionPrefs;

import java.io.Serializable;

/**
 * 添加、编辑收货地址
 * <p>
 * "isEdit" true with a non-empty "id" loads that address and saves through editAddress; otherwise
 * the form starts empty and saves through addAddress. With "from_shop_cart" true the saved address
 * goes back under "model".
 */
public class UserAddressAddActivity extends HHBaseDataActivity implements View.OnClickListener {
	private EditText consigneeEdit;
	private EditText phoneEdit;
	private TextView areaText;
	private EditText detailEdit;
	private CheckBox defaultCheck;
	private TextView saveText;

	/**
	 * Empty means add mode; saveAddress reads it to pick the request.
	 */
	private String addressId = "";
	/**
	 * Set by the detail load and replaced by the server's saved address after a successful save;
	 * null in add mode until then.
	 */
	private UserAddressListModel addressModel;
	// 区域的选择结果
	private String provinceId = "";
	/**
	 * Like every area field, it starts as "" and stays non-null through setArea, so neither the
	 * area text nor the save request gets null.
	 */
	private String provinceName = "";
	private String cityId = "";
	private String cityName = "";
	private String districtId = "";
	private String districtName = "";

	@Override
	public boolean initOnCreate() {
		// Null when no "id" extra was sent; TextUtils.isEmpty treats null and "" alike.
		addressId = getIntent().getStringExtra("id");
		if (getIntent().getBooleanExtra("isEdit", false) && !TextUtils.isEmpty(addressId)) {
			setPageTitle(R.string.ua_edit_address);
			return false;
		}
		// Cleared so an "id" sent without isEdit true cannot turn the save into an edit: with
		// isEdit false and id "12", saveAddress would otherwise call editAddress for 12.
		addressId = "";
		setPageTitle(R.string.add_new_adress);
		return true;
	}

	@Override
	public void onPageLoad() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String str = AddressRequests.getAddressInfo(addressId);
				int code = JsonUtils.parseResultCode(str);
				// Parsed whatever the code; the handler then maps 100 to success, -1 to failed and
				// anything else to no data.
				addressModel = JsonParseUtils.getModel(UserAddressListModel.class, str);
				Message msg = getNewHandlerMessage();
				msg.what = 0;
				msg.arg1 = code;
				sendHandlerMessage(msg);
			}
		}).start();
	}

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(), R.layout.activity_user_address_add, null);
		consigneeEdit = findView(view, R.id.et_address_add_consignee);
		phoneEdit = findView(view, R.id.et_address_add_phone);
		areaText = findView(view, R.id.tv_address_add_area);
		detailEdit = findView(view, R.id.et_address_add_detail);
		defaultCheck = findView(view, R.id.cb_address_add_default);
		saveText = findView(view, R.id.tv_address_add_save);
		return view;
	}

	@Override
	public void initValues() {
		// 编辑时显示原地址
		if (addressModel != null) {
			consigneeEdit.setText(addressModel.getConsignee());
			phoneEdit.setText(addressModel.getTelphone());
			detailEdit.setText(addressModel.getAddress_detail());
			defaultCheck.setChecked("1".equals(addressModel.getIs_default()));
			// Goes through setArea so the loaded ids are kept for the save, not just shown.
			setArea(addressModel.getProvince_id(), addressModel.getProvince_name(), addressModel.getCity_id(),
					addressModel.getCity_name(), addressModel.getDistrict_id(), addressModel.getDistrict_name());
		}
	}

	@Override
	public void initListeners() {
		areaText.setOnClickListener(this);
		saveText.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_address_add_area:
				// 从省级开始选择地区
				Intent intent = new Intent(getPageContext(), UserAddressChooseAreaActivity.class);
				// layerId is sent as an int and pid as a String, so the chooser must read each
				// with the matching getter. pid "0" asks for the province layer. Request code 10
				// is the one onActivityResult checks.
				intent.putExtra("layerId", 1);
				intent.putExtra("pid", "0");
				startActivityForResult(intent, 10);
				break;
			case R.id.tv_address_add_save:
				saveAddress();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, another request code or a missing intent leaves the current area
		// untouched.
		if (resultCode == RESULT_OK && requestCode == 10 && data != null) {
			setArea(data.getStringExtra("provinceId"), data.getStringExtra("provinceName"),
					data.getStringExtra("cityId"), data.getStringExtra("cityName"),
					data.getStringExtra("districtId"), data.getStringExtra("districtName"));
		}
	}

	/**
	 * 记录并显示所选的省市区
	 */
	private void setArea(String provinceId, String provinceName, String cityId, String cityName,
			String districtId, String districtName) {
		this.provinceId = provinceId == null ? "" : provinceId;
		this.provinceName = provinceName == null ? "" : provinceName;
		this.cityId = cityId == null ? "" : cityId;
		this.cityName = cityName == null ? "" : cityName;
		this.districtId = districtId == null ? "" : districtId;
		this.districtName = districtName == null ? "" : districtName;
		// Nulls become "" first, so a missing city shows "A" + "" + "C" rather than "AnullC".
		areaText.setText(this.provinceName + this.cityName + this.districtName);
	}

	/**
	 * 保存地址
	 */
	private void saveAddress() {
		final String consignee = consigneeEdit.getText().toString().trim();
		final String phone = phoneEdit.getText().toString().trim();
		final String detail = detailEdit.getText().toString().trim();
		final String isDefault = defaultCheck.isChecked() ? "1" : "0";
		// The checks run in this order and stop at the first failure, each with its own toast.
		if (TextUtils.isEmpty(consignee)) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.ua_input_consignee);
			return;
		}
		if (TextUtils.isEmpty(phone)) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.input_phone_num);
			return;
		}
		// Only a minimum length is checked: a 10-character entry is refused, and 11 or more
		// characters pass.
		if (phone.length() < 11) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.input_true_phone);
			return;
		}
		// Only the district is checked, standing for the whole area; province and city ids are not
		// tested separately.
		if (TextUtils.isEmpty(districtId)) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.ua_choose_area_hint);
			return;
		}
		if (TextUtils.isEmpty(detail)) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.ua_input_detail);
			return;
		}
		// The form values are read on the UI thread; the worker uses these final copies and the
		// area fields as they are when it runs.
		final String userId = SessionPrefs.getUserId(getPageContext());
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String str;
				// An empty id means add; otherwise the loaded address is edited.
				if (TextUtils.isEmpty(addressId)) {
					str = AddressRequests.addAddress(userId, consignee, phone, provinceId, cityId,
							districtId, detail, isDefault);
				} else {
					str = AddressRequests.editAddress(addressId, userId, consignee, phone, provinceId,
							cityId, districtId, detail, isDefault);
				}
				int code = JsonUtils.parseResultCode(str);
				String msg = ResponseUtils.getResultMessage(str);
				if (100 == code) {
					// 服务器返回保存后的地址
					addressModel = JsonParseUtils.getModel(UserAddressListModel.class, str);
					ResponseUtils.sendResultMessage(getHandler(), 1, code, msg);
				} else {
					ResponseUtils.sendErrorMessage(getHandler(), code, msg);
				}
			}
		}).start();
	}

	@Override
	public void processHandlerMsg(Message msg) {
		// Runs for every message, so the progress dialog closes after both a save and an error.
		TipUtils.getInstance().dismissProgressDialog();
		switch (msg.what) {
			case 0:
				// 地址详情
				switch (msg.arg1) {
					case 100:
						changeLoadState(HHLoadState.SUCCESS);
						break;
					case -1:
						changeLoadState(HHLoadState.FAILED);
						break;
					default:
						changeLoadState(HHLoadState.NODATA);
						break;
				}
				break;
			case 1:
				// 保存成功
				TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
				Intent intent = new Intent();
				// Only the shop cart caller gets the saved address back, and the cast picks
				// putExtra's Serializable overload. Other callers get RESULT_OK with an empty
				// intent.
				if (getIntent().getBooleanExtra("from_shop_cart", false)) {
					intent.putExtra("model", (Serializable) addressModel);
				}
				setResult(RESULT_OK, intent);
				finish();
				break;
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
		}
	}
}
