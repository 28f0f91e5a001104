/*
 * Shows the shopping cart as the view of ShopCartPresenter, which is attached in initOnCreate and
 * detached in onDestroy. The presenter calls back the show methods here with the cart, the
 * address, the totals and the check-all state. Merchant-row clicks arrive through adapterViewClick
 * and goods-row clicks through onItemChildClick, and both pass their positions to the presenter.
 * An address picked or edited elsewhere, under request codes 10 and 20, is stored in
 * selectedAddress and handed to the presenter. Settling needs that address id; showOrderInfo then
 * opens the pay page.
 */
package com.zenvirix.baicaihui.base.shopcar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.frag.HHBaseDataFragment;
import com.albetia.hhbaseutils.imp.HHDialogListener;
import com.albetia.hhbaseutils.model.HHLoadState;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.base.address.model.UserAddressListModel;
import com.zenvirix.baicaihui.base.address.ui.UserAddressAddActivity;
import com.zenvirix.baicaihui.base.address.ui.UserAddressListActivity;
import com.zenvirix.baicaihui.base.shopcar.model.bean.ShopCartAddressBean;
import com.zenvirix.baicaihui.base.shopcar.model.bean.ShopCartBean;
import com.zenvirix.baicaihui.base.shopcar.presenter.ShopCartPresenter;
import com.zenvirix.baicaihui.base.shopcar.view.ShopCartView;
import com.zenvirix.baicaihui.imp.AdapterViewClickListener;
import com.zenvirix.baicaihui.ui.PayActivity;
import com.zenvirix.baicaihui.ui.shops.ShopsMerchantActivity;
import com.zenvirix.baicaihui.utils.DialogUtils;
import com.zenvirix.baicaihui.utils.SessionPrefs;

/**
 * 购物车界面
 * 
 */
public class ShopsCartFragment extends HHBaseDataFragment implements View.OnClickListener, ShopCarGoodsAdapter.OnGoodsClickListener, ShopCartView, AdapterViewClickListener {
	/** 采购单号 */
	private TextView purchasingNoText;
	/** 选择地址 */
	private TextView chooseAddressText;
	/** 地址布局 */
	private LinearLayout addressLayout, chooseAddressLayout;
	/** 收货人 */
	private TextView consigneeText;
	/** 联系方式 */
	private TextView telephoneText;
	/** 默认地址 */
	private TextView defaultAddressText;
	/** 地址 */
	private TextView addressText;
	/** 编辑地址 */
	private TextView editAddressText;
	/** 商家列表 */
	private ListView cartListView;
	/** 数量 总价格 */
	private TextView numAndMoneyText;
	/** 全选 */
	private TextView checkAllText;
	/** 去结算 */
	private TextView goSettleText;

	/**
	 * Rebuilt on every cart load and null until the first showShopCart, which is why refreshCart
	 * checks it.
	 */
	private ShopCartAdapter shopCartAdapter;
	private ShopCartPresenter presenter;
	/**
	 * The address used for settling and editing. It is set from a picked address or copied from
	 * the address the server sends, and it is kept across reloads.
	 */
	private UserAddressListModel selectedAddress;

	@Override
	public boolean initOnCreate() {
		setPageTitle(R.string.sc_shop_car);
		// Tapping the no-data view puts the page back into the loading state.
		getLoadViewManager().setOnClickListener(HHLoadState.NODATA, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeLoadState(HHLoadState.LOADING);
			}
		}, false);
		presenter = new ShopCartPresenter();
		presenter.attachView(this);
		return false;
	}

	@Override
	public void onPageLoad() {
		// The cart is loaded for the user id held in SessionPrefs, and onResume issues the same
		// load.
		presenter.loadShopCart(SessionPrefs.getUserId(getPageContext()));
	}

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(), R.layout.sc_fragment_shop_cart, null);
		purchasingNoText = findView(view, R.id.tv_sc_shop_car_purchasing_no);
		chooseAddressText = findView(view, R.id.tv_sc_shop_car_choose_address);
		addressLayout = findView(view, R.id.ll_sc_shop_car_address);
		chooseAddressLayout = findView(view, R.id.ll_sc_shop_car_choose_address);
		consigneeText = findView(view, R.id.tv_sc_shop_car_consignee);
		telephoneText = findView(view, R.id.tv_sc_shop_car_telephone);
		defaultAddressText = findView(view, R.id.tv_sc_shop_car_address_default);
		addressText = findView(view, R.id.tv_sc_shop_car_address);
		editAddressText = findView(view, R.id.tv_sc_shop_car_edit_address);
		cartListView = findView(view, R.id.lv_sc_shop_car);
		numAndMoneyText = findView(view, R.id.tv_sc_num_and_money);
		checkAllText = findView(view, R.id.tv_sc_check_all);
		goSettleText = findView(view, R.id.tv_sc_go_settle);
		return view;
	}

	@Override
	public void initValues() {
		// 0：选中的商品数量 1：选中的商品总价
		showSelectedTotal(new String[] { "0", "0.00" });
		// Tag 1 means not all checked. onClick casts this tag to int, so it must be set before the
		// check-all button can be tapped.
		checkAllText.setTag(1);
	}

	@Override
	public void initListeners() {
		chooseAddressText.setOnClickListener(this);
		editAddressText.setOnClickListener(this);
		chooseAddressLayout.setOnClickListener(this);
		checkAllText.setOnClickListener(this);
		goSettleText.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up cart changes made on other pages. Totals are reset to
		// 0 items and 0.00, and check-all to unchecked.
		presenter.loadShopCart(SessionPrefs.getUserId(getPageContext()));
		// The null check skips the reset while the views are not built yet.
		if(checkAllText != null){
			// 0：选中的商品数量 1：选中的商品总价
			showSelectedTotal(new String[] { "0", "0.00" });
			checkAllText.setTag(1);
			checkAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sc_uncheck, 0, 0, 0);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		presenter.detachView();
	}

	@Override
	public void showResultMessage(String message) {
		TipUtils.getInstance().showToast(getPageContext(), message);
	}

	@Override
	public void showToast(int stringId) {
		TipUtils.getInstance().showToast(getPageContext(), stringId);
	}

	@Override
	public void showProgress(int stringId) {
		TipUtils.getInstance().showProgressDialog(getPageContext(), stringId);
	}

	@Override
	public void dismissProgress() {
		TipUtils.getInstance().dismissProgressDialog();
	}

	@Override
	public void setLoadState(HHLoadState loadState) {
		changeLoadState(loadState);
	}

	@Override
	public void showShopCart(ShopCartBean bean) {
		purchasingNoText.setText(bean.getPurchasing_no());
		// Each load hands the merchant list to a new adapter, with this fragment as the click
		// target for both merchant and goods rows.
		shopCartAdapter = new ShopCartAdapter(getPageContext(), bean.getMerchant_list(), this);
		cartListView.setAdapter(shopCartAdapter);
	}

	@Override
	public void showAddress(ShopCartAddressBean addressBean) {
		// An address the user picked, set in onActivityResult, wins over the one the server sends.
		// The server address is used only when none was picked. It is then copied into
		// selectedAddress so settling can use its id.
		// Before the first load has built the views, a picked address waits in selectedAddress.
		if (addressLayout == null) {
			return;
		}
		if (selectedAddress != null && !TextUtils.isEmpty(selectedAddress.getAddress_id())) {
			addressLayout.setVisibility(View.VISIBLE);
			chooseAddressText.setVisibility(View.GONE);
			String consignee = selectedAddress.getConsignee();
			// 收件人过长，取前9个字 加...
			if (consignee.length() > 9) {
				consignee = consignee.substring(0, 9) + "...";
			}
			consigneeText.setText(consignee);
			telephoneText.setText(selectedAddress.getTelphone());
			if ("1".equals(selectedAddress.getIs_default())) {
				defaultAddressText.setVisibility(View.VISIBLE);
			} else {
				defaultAddressText.setVisibility(View.GONE);
			}
			addressText.setText(String.format(getString(R.string.sc_user_address), selectedAddress.getProvince_name(),
					selectedAddress.getCity_name(), selectedAddress.getDistrict_name(), selectedAddress.getAddress_detail()));
		} else if(addressBean != null && !TextUtils.isEmpty(addressBean.getConsignee())){
			selectedAddress = new UserAddressListModel(addressBean.getIs_default(), addressBean.getTelphone(), 
					addressBean.getProvince_name(), addressBean.getDistrict_name(), 
					addressBean.getConsignee(), addressBean.getCity_name(), addressBean.getUser_address_id(), 
					addressBean.getAddress_detail());
			addressLayout.setVisibility(View.VISIBLE);
			chooseAddressText.setVisibility(View.GONE);
			String consignee = selectedAddress.getConsignee();
			// 收件人过长，取前9个字 加...
			if (consignee.length() > 9) {
				consignee = consignee.substring(0, 9) + "...";
			}
			consigneeText.setText(consignee);
			telephoneText.setText(addressBean.getTelphone());
			if ("1".equals(addressBean.getIs_default())) {
				defaultAddressText.setVisibility(View.VISIBLE);
			} else {
				defaultAddressText.setVisibility(View.GONE);
			}
			addressText.setText(String.format(getString(R.string.sc_user_address), addressBean.getProvince_name(),
					addressBean.getCity_name(), selectedAddress.getDistrict_name(), addressBean.getAddress_detail()));
		}else {
			addressLayout.setVisibility(View.GONE);
			chooseAddressText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void refreshCart() {
		if (shopCartAdapter != null) {
			// Only redraws the current adapter, and does nothing before the first load.
			shopCartAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void showSelectedTotal(String[] totalInfo) {
		// totalInfo 0：选中的商品数量 1：选中的商品总价
		String numAndMoney = String.format(getString(R.string.sc_format_num_and_money), totalInfo[1]);
		numAndMoneyText.setText(Html.fromHtml(numAndMoney));
		// 去结算后面的数量
		goSettleText.setText(String.format(getString(R.string.sc_go_settle_with_goods_count), totalInfo[0]));
	}

	@Override
	public void showCheckAllState(int flag) {
		checkAllText.setTag(flag);
		// 0：显示选中图标 1：显示未选中图标
		if (flag == 0) {
			checkAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sc_check, 0, 0, 0);
		} else if (flag == 1) {
			checkAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sc_uncheck, 0, 0, 0);
		}
		
	}

	@Override
	public void showOrderInfo(String orderSN, String amount, String logisticsFee) {
		// The presenter drops the checked goods before the pay page opens. The logistics fee is
		// passed as logistics_fee, and the memo extra is always empty.
		presenter.deleteChecked();
		Intent payIntent = new Intent(getPageContext(), PayActivity.class);
		payIntent.putExtra("order_sn", orderSN);
		payIntent.putExtra("account", amount);
		payIntent.putExtra("logistics_fee", logisticsFee);
		payIntent.putExtra("memo", "");
		startActivity(payIntent);
		// The pay page enters with hh_window_share_in, and 0 gives this page no exit animation.
		getActivity().overridePendingTransition(R.anim.hh_window_share_in, 0);
	}

	@Override
	public void showMerchantInfo(String merchantID, String merchantName) {
		Intent merchantIntent = new Intent(getPageContext(), ShopsMerchantActivity.class);
		merchantIntent.putExtra("merchant_id", merchantID);
		merchantIntent.putExtra("merchant_name", merchantName);
		startActivity(merchantIntent);
	}

	@Override
	public void showAddressList() {
		Intent intent = new Intent(getPageContext(), UserAddressListActivity.class);
		// 标志从购物车到地址列表
		intent.putExtra("isChooseAddress", true);
		// onActivityResult matches request code 10 to take back the chosen address.
		startActivityForResult(intent, 10);
	}
	
	@Override
	public void showAddressEdit(String addressId) {
		Intent addAddressIntent = new Intent(getPageContext(), UserAddressAddActivity.class);
		addAddressIntent.putExtra("isEdit", true);
		// The id sent is the one in selectedAddress, so selectedAddress must be set before this
		// runs.
		addAddressIntent.putExtra("id", selectedAddress.getAddress_id());
		addAddressIntent.putExtra("from_shop_cart", true);
		// Request code 20 returns the edited address by the same path as code 10.
		startActivityForResult(addAddressIntent, 20);
	}

	@Override
	public void adapterViewClick(int position, View v) {
		// The view id tells the two merchant-row taps apart, and position is the merchant's index
		// in the list.
		switch (v.getId()) {
		case R.id.iv_shop_cart_merchant_check:
			presenter.toggleMerchantCheck(position);
			break;
		case R.id.tv_shop_cart_merchant:
			presenter.openMerchant(position);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemChildClick(final int groupPosition, final int childPosition, View v) {
		// groupPosition is the merchant index and childPosition the goods index inside it, as the
		// nested adapter received them.
		switch (v.getId()) {
		case R.id.img_isc_check_state:
			presenter.toggleGoodsCheck(groupPosition, childPosition);
			break;
		case R.id.tv_isc_delete:
			// Deleting goes through a confirmation dialog. Only the confirm button calls
			// deleteGoods, using the positions captured as final.
			DialogUtils.showOptionDialog(getPageContext(), getString(R.string.sc_is_delete_goods), new HHDialogListener() {
				
				@Override
				public void onClick(Dialog dialog, View view) {
					dialog.dismiss();
					presenter.deleteGoods(groupPosition, childPosition);
				}
			}, new HHDialogListener() {
				
				@Override
				public void onClick(Dialog dialog, View view) {
					dialog.dismiss();
				}
			}, true);
			break;
		case R.id.img_isc_num_reduce:
			presenter.decreaseNum(groupPosition, childPosition);
			break;
		case R.id.img_isc_num_add:
			presenter.increaseNum(groupPosition, childPosition);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with data changes the address, so a cancel keeps the current one.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 10:// 如果是选择新地址
			case 20:// 编辑地址
				if (data != null) {
					// 选中之后 将地址放回购物车。去刷新界面
					selectedAddress = (UserAddressListModel) data.getSerializableExtra("model");
					presenter.setAddress(selectedAddress);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sc_shop_car_choose_address:
		case R.id.ll_sc_shop_car_choose_address:
			// 选择地址的
			presenter.openAddressList();
			break;
		case R.id.tv_sc_shop_car_edit_address:// 编辑地址
			presenter.showCurrentAddress();
			break;
		case R.id.tv_sc_check_all:// 全选
			// Tag 1 (not all checked) asks the presenter to check all with 0. Any other tag
			// unchecks all with 1, the same flags showCheckAllState draws.
			if ((int) checkAllText.getTag() == 1) {
				presenter.setAllChecked(0);
			} else {
				presenter.setAllChecked(1);
			}
			break;
		case R.id.tv_sc_go_settle:
			String userID = SessionPrefs.getUserId(getPageContext());
			// Without an address id the order is not submitted, and a prompt asks the user to
			// choose an address.
			if (selectedAddress != null && !TextUtils.isEmpty(selectedAddress.getAddress_id())) {
				presenter.submitOrder(userID, selectedAddress.getAddress_id());
			} else {
				TipUtils.getInstance().showToast(getPageContext(), R.string.please_choose_address);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void processHandlerMsg(Message msg) {
		// Any handler message closes the progress dialog.
		TipUtils.getInstance().dismissProgressDialog();
	}

}
