/*
 * Runs the shopping cart screen's logic between a data model and a view that is held only weakly.
 * loadShopCart stores the parsed cart in the model. The other methods read the merchant and goods
 * lists back from the model, change their "1"/"0" check flags or counts, and tell the view to
 * refresh and show new totals. Server calls such as delete, edit count and submit order go through
 * the model with callbacks that update local data and the view when the response arrives.
 * attachView must be called before these methods, because most of them return early, and some fail
 * outright, while no view is attached.
 */
package com.zenvirix.baicaihui.base.shopcar.presenter;

import android.text.TextUtils;

import com.albetia.hhbaseutils.JsonParseUtils;
import com.albetia.hhbaseutils.model.HHLoadState;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.api.JsonUtils;
import com.zenvirix.baicaihui.base.address.model.UserAddressListModel;
import com.zenvirix.baicaihui.base.shopcar.ShopsCartFragment;
import com.zenvirix.baicaihui.base.shopcar.common.BasePresenter;
import com.zenvirix.baicaihui.base.shopcar.common.ResponseCallback;
import com.zenvirix.baicaihui.base.shopcar.model.IShopCarModel;
import com.zenvirix.baicaihui.base.shopcar.model.bean.ShopCarMerchantGoodsBean;
import com.zenvirix.baicaihui.base.shopcar.model.bean.ShopCartAddressBean;
import com.zenvirix.baicaihui.base.shopcar.model.bean.ShopCartBean;
import com.zenvirix.baicaihui.base.shopcar.model.bean.ShopCartMerchantBean;
import com.zenvirix.baicaihui.base.shopcar.model.impl.ShopCarModelImpl;
import com.zenvirix.baicaihui.base.shopcar.view.ShopCartView;
import com.zenvirix.baicaihui.utils.NumberUtils;
import com.zenvirix.baicaihui.utils.ResponseUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

/**
 * Presenter类，实现业务逻辑
 */
public class ShopCartPresenter extends BasePresenter<ShopsCartFragment> {

  private IShopCarModel shopCarModel;
  /**
   * Most methods and callbacks test this reference and its target for null before using the view,
   * so a destroyed screen is not kept alive by pending requests.
   */
  private WeakReference<ShopCartView> viewRef;

  public ShopCartPresenter() {
    shopCarModel = new ShopCarModelImpl();
  }

  public void attachView(ShopCartView view) {
    viewRef = new WeakReference<>(view);
  }

  /**
   * Once this runs, later callbacks find a null reference and return before touching the view.
   */
  public void detachView() {

    if (viewRef != null) {
      viewRef.clear();
      viewRef = null;
    }
  }

  /**
   * 获取购物车数据
   * 
   * @param userId 用户id
   */
  public void loadShopCart(String userId) {
    shopCarModel.getShopCarJson(userId, new ResponseCallback<ShopsCartFragment>() {

      @Override
      public void onSuccess(String responseString) {
        if (viewRef == null || viewRef.get() == null)
          return;
        // The parsed bean is stored in the model before any view call, so getMerchantList and the
        // other readers see the new data when showShopCart draws it.
        ShopCartBean shopCartBean = JsonParseUtils.getModel(ShopCartBean.class, responseString);
        // 保存Bean对象
        shopCarModel.setShopCartBean(shopCartBean);
        // 加载成功
        viewRef.get().setLoadState(HHLoadState.SUCCESS);

        viewRef.get().showShopCart(shopCartBean);
        // 填充收货地址信息
        if (shopCartBean.getUser_address() != null && shopCartBean.getUser_address().size() > 0) {
          // Only the first entry of the user's address list is shown. A null or empty list passes
          // null to the view.
          viewRef.get().showAddress(shopCartBean.getUser_address().get(0));
        } else {
          viewRef.get().showAddress(null);
        }
      }

      @Override
      public void onFailure(String responseString) {
        if (viewRef == null || viewRef.get() == null)
          return;
        // The result code picks the load state: -1 and 100001 give FAILED, 100 gives SUCCESS, and
        // every other code gives NODATA.
        int rescode = JsonUtils.parseResultCode(responseString);
        switch (rescode) {
          case -1:
          case 100001:
            viewRef.get().setLoadState(HHLoadState.FAILED);
            break;
          case 100:
            viewRef.get().setLoadState(HHLoadState.SUCCESS);
            break;
          default:
            viewRef.get().setLoadState(HHLoadState.NODATA);
            break;
        }

      }
    });
  }
  
  public List<ShopCartMerchantBean> getMerchantList() {
    return shopCarModel.getShopCarMerchantList();
  }

  public List<ShopCarMerchantGoodsBean> getGoodsList(int groupPosition) {
    return shopCarModel.getShopCarMerchantGoodsList(groupPosition);
  }


  /**
   * 把商家的id和名称交给界面
   * 
   * @param groupPosition 商家的下标
   */
  public void openMerchant(int groupPosition) {
    // groupPosition indexes the same merchant list the cart view was drawn from.
    ShopCartMerchantBean bean = getMerchantList().get(groupPosition);
    viewRef.get().showMerchantInfo(bean.getUser_id(), bean.getMerchant_name());
  }

  public void openAddressList() {
    viewRef.get().showAddressList();
  }

  /**
   * 把当前收货地址的id交给界面，没有地址时为空字符串
   */
  public void showCurrentAddress() {
    ShopCartAddressBean shopCartAddressBean = shopCarModel.getShopCartAddress();
    String address_id = "";
    if (shopCartAddressBean != null) {
      address_id = shopCartAddressBean.getUser_address_id();
    }
    viewRef.get().showAddressEdit(address_id);
  }

  /**
   * 设置当前页面的收货地址
   */
  public void setAddress(UserAddressListModel addressModel) {

    // The chosen address is copied field by field into a cart address bean and stored in the
    // model. The view is then given the model's address, so it shows what showCurrentAddress will
    // later report.
    ShopCartAddressBean bean = new ShopCartAddressBean();
    bean.setUser_address_id(addressModel.getAddress_id());
    bean.setConsignee(addressModel.getConsignee());
    bean.setTelphone(addressModel.getTelphone());
    bean.setProvince_name(addressModel.getProvince_name());
    bean.setCity_name(addressModel.getCity_name());
    bean.setDistrict_name(addressModel.getDistrict_name());
    bean.setAddress_detail(addressModel.getAddress_detail());
    bean.setIs_default(addressModel.getIs_default());
    shopCarModel.setShopCartAddressBean(bean);
    viewRef.get().showAddress(shopCarModel.getShopCartAddress());
  }

  /**
   * 商家的全局选/反选
   * 
   * @param groupPosition 商家的下标
   */
  public void toggleMerchantCheck(int groupPosition) {
    if (viewRef == null || viewRef.get() == null)
      return;

    // The merchant flag flips: "1" becomes "0", and any other value, null included, becomes "1".
    String newCheck =
        ("1".equals(getMerchantList().get(groupPosition).getIsCheckIgnore())) ? "0" : "1";

    getMerchantList().get(groupPosition).setIsCheckIgnore(newCheck);
    // 若点击后变为选中状态，则所有商品全变为选中状态
    if ("1".equals(newCheck)) {
      // 将商家的商品选中状态全置为选中状态
      for (ShopCarMerchantGoodsBean carMerchantGoodsBean : getMerchantList().get(groupPosition)
          .getGoods_list()) {
        carMerchantGoodsBean.setIsCheckIgnore("1");
      }
      // 做一次判断，看是否全选
      for (ShopCartMerchantBean merchantBean : getMerchantList()) {
        if ("1".equals(merchantBean.getIsCheckIgnore())) {
          // 视为全选状态
          viewRef.get().showCheckAllState(0);
        } else {
          // 视为非全选
          viewRef.get().showCheckAllState(1);
          break;
        }
      }
    } else {
      // Unchecking a merchant clears all of its goods, and the select-all state is always 1
      // afterwards.
      for (ShopCarMerchantGoodsBean carMerchantGoodsBean : getMerchantList().get(groupPosition)
          .getGoods_list()) {
        carMerchantGoodsBean.setIsCheckIgnore("0");
      }
      // 视为非全选
      viewRef.get().showCheckAllState(1);
    }
    viewRef.get().refreshCart();
    // 更新数据
    viewRef.get().showSelectedTotal(getTotalInfo());
  }

  /**
   * 商品的全局选/反选
   * 
   * @param groupPosition 商家下标
   * @param childPosition 商品下标
   */
  public void toggleGoodsCheck(int groupPosition, int childPosition) {
    if (viewRef == null || viewRef.get() == null)
      return;
    ShopCarMerchantGoodsBean goodsBean =
        getMerchantList().get(groupPosition).getGoods_list().get(childPosition);

    String newCheck = "1".equals(goodsBean.getIsCheckIgnore()) ? "0" : "1";
    // 得到当前商品的状态后，重新设置商品的状态
    getMerchantList().get(groupPosition).getGoods_list().get(childPosition)
        .setIsCheckIgnore(newCheck);
    // 判断是不是全为选中状态
    if ("1".equals(newCheck)) {
      // 重新设置之后, 若设置为选中, 则判断该商家的商品是不是全为选中
      boolean isCheckAll = false;
      // After a goods item is checked, its merchant is rescanned. The merchant flag ends as "1"
      // only if every goods item is "1", and the scan stops at the first unchecked item with the
      // merchant set to "0".
      for (ShopCarMerchantGoodsBean carMerchantGoodsBean : getGoodsList(groupPosition)) {
        if ("1".equals(carMerchantGoodsBean.getIsCheckIgnore())) {
          isCheckAll = true;
          getMerchantList().get(groupPosition).setIsCheckIgnore("1");
        } else {
          isCheckAll = false;
          getMerchantList().get(groupPosition).setIsCheckIgnore("0");
          break;
        }
      }
      // 如果该商家的商品全为选中状态，则判断整个商家是不是全为选中状态
      if (isCheckAll) {
        for (ShopCartMerchantBean merchantBean : getMerchantList()) {
          if ("1".equals(merchantBean.getIsCheckIgnore())) {
            viewRef.get().showCheckAllState(0);
          } else {
            viewRef.get().showCheckAllState(1);
            break;
          }

        }
      } else {// 视为非全选商家数据
        viewRef.get().showCheckAllState(1);
      }

    } else {// 如果设置为非选中
      // Unchecking any goods item always unchecks its merchant and clears select-all.
      getMerchantList().get(groupPosition).setIsCheckIgnore("0");
      viewRef.get().showCheckAllState(1);
    }

    viewRef.get().refreshCart();
    // 更新数据
    viewRef.get().showSelectedTotal(getTotalInfo());
  }

  /**
   * 得到选中的商品的总数量和总价钱
   * 
   * @return 数组的第一个值是选中的总数量，第二个值是选中的总价值
   */
  public String[] getTotalInfo() {
    int totalNum = 0;// 选中的商品数量
    double totalPrice = 0;

    for (ShopCartMerchantBean info : getMerchantList()) {
      for (ShopCarMerchantGoodsBean carInfo : info.getGoods_list()) {
        // 未选中
        if (!"1".equals(carInfo.getIsCheckIgnore()))
          continue;
        // Only goods flagged "1" count. An unparseable buy_num counts as 1 and an unparseable
        // price as 0.00. For example, checked rows ("2", "3.50") and ("x", "10") give 2 + 1 = 3
        // items and 7.0 + 10.0 = 17.0, which is then passed to NumberUtils.formatDecimal with 2.
        int buyNum = NumberUtils.parseInt(carInfo.getBuy_num(), 1);
        totalNum += buyNum;
        totalPrice +=
            (buyNum * NumberUtils.parseDouble(carInfo.getBuy_price(), 0.00));
      }
    }
    return new String[] {"" + totalNum, NumberUtils.formatDecimal(totalPrice, 2)};
  }

  /**
   * 设置为全选和反选
   * 
   * @param flag 0：全选 1：全不选
   */
  public void setAllChecked(int flag) {
    if (viewRef == null || viewRef.get() == null)
      return;
    // flag 0 checks everything and any other value clears everything. The same value is then
    // passed to showCheckAllState, so 0 means all selected.
    String check = (flag == 0) ? "1" : "0";
    for (ShopCartMerchantBean shopCarBean : getMerchantList()) {
      shopCarBean.setIsCheckIgnore(check);

      List<ShopCarMerchantGoodsBean> goodsList = shopCarBean.getGoods_list();
      for (ShopCarMerchantGoodsBean goodBean : goodsList) {
        goodBean.setIsCheckIgnore(check);
      }
    }
    // The list is refreshed with the new flags before select-all and totals are updated, and the
    // totals are recomputed from those same flags.
    viewRef.get().refreshCart();
    // 将全局选择设置为对立的状态
    viewRef.get().showCheckAllState(flag);
    // 更新数据
    viewRef.get().showSelectedTotal(getTotalInfo());
  }

  /** 删除购物车里面的物品 **/
  public void deleteGoods(final int groupPosition, final int childPosition) {
    if (viewRef == null || viewRef.get() == null)
      return;
    ShopCarMerchantGoodsBean carMerchantGoodsBean =
        getGoodsList(groupPosition).get(childPosition);
    // The callback removes the row by the same captured indices. This relies on the row still
    // being at that position when the response arrives.
    String shopCartId = carMerchantGoodsBean.getShop_cart_id();
    viewRef.get().showProgress(R.string.sc_deleteing);
    shopCarModel.deleteShopCarGoods(shopCartId, new ResponseCallback<ShopsCartFragment>() {

      @Override
      public void onSuccess(String responseString) {
        // The row is removed, and then every merchant left with a null or empty goods list is
        // dropped. The loop runs backwards so that a removal does not shift merchants still to be
        // visited.
        getGoodsList(groupPosition).remove(childPosition);
        // 如果出现商品的数据为空的情况，也要移除
        for (int i = getMerchantList().size() - 1; i >= 0; i--) {
          if (getMerchantList().get(i).getGoods_list() == null
              || getMerchantList().get(i).getGoods_list().size() == 0) {
            getMerchantList().remove(i);
          }
        }

        // 删除之后，需要重新判断，其中有没有选中的产品
        boolean isNoCheckAll = false;
        // Select-all is recomputed by stopping at the first unchecked goods item. isNoCheckAll
        // stays false only when every remaining item is checked, or when nothing remains, and in
        // that case every merchant is marked "1".
        for (ShopCartMerchantBean merchantBean : getMerchantList()) {
          for (ShopCarMerchantGoodsBean goodsBean : merchantBean.getGoods_list()) {
            if ("1".equals(goodsBean.getIsCheckIgnore())) {
              if (viewRef != null && viewRef.get() != null)
                viewRef.get().showCheckAllState(0);
              isNoCheckAll = false;
            } else {
              if (viewRef != null && viewRef.get() != null)
                viewRef.get().showCheckAllState(1);
              isNoCheckAll = true;
              break;
            }
          }
          if (isNoCheckAll)
            break;
        }
        // 如果商品都被选中了，那么需要将父类的商家状态也要全选
        if (!isNoCheckAll) {
          for (ShopCartMerchantBean merchantBean : getMerchantList()) {
            merchantBean.setIsCheckIgnore("1");
          }
        }
        // The cart lists above are changed even if the view is gone; only the UI calls below are
        // skipped.
        String resultMessage = ResponseUtils.getResultMessage(responseString);
        if (viewRef == null || viewRef.get() == null)
          return;
        viewRef.get().dismissProgress();
        viewRef.get().showResultMessage(resultMessage);
        viewRef.get().refreshCart();
        viewRef.get().showSelectedTotal(getTotalInfo());
        // An empty cart after deletion switches the screen to NODATA.
        if (getMerchantList().size() == 0) {
          viewRef.get().setLoadState(HHLoadState.NODATA);
        }
      }

      @Override
      public void onFailure(String responseString) {
        String resultMessage = ResponseUtils.getResultMessage(responseString);
        if (viewRef == null || viewRef.get() == null)
          return;
        viewRef.get().dismissProgress();
        viewRef.get().showResultMessage(resultMessage);
      }
    });

  }

  /** 删除选中的物品 */
  public void deleteChecked() {
    if (viewRef == null || viewRef.get() == null)
      return;
    // 遍历商家的数据删除商品
    for (ShopCartMerchantBean merchantBean : getMerchantList()) {
      // Iterator.remove is used so that items can be removed during the walk without a
      // ConcurrentModificationException. This method sends no request through the model; it only
      // edits the lists in memory.
      Iterator<ShopCarMerchantGoodsBean> childIt = merchantBean.getGoods_list().iterator();
      while (childIt.hasNext()) {
        ShopCarMerchantGoodsBean goodsBean = childIt.next();
        if ("1".equals(goodsBean.getIsCheckIgnore())) {
          // 删除子商品的数据
          childIt.remove();
        }
      }
    }
    // 删除父商家数据
    Iterator<ShopCartMerchantBean> groupIt = getMerchantList().iterator();
    while (groupIt.hasNext()) {

      ShopCartMerchantBean merchantBean = groupIt.next();
      // 当商品数据为空的时候移除父item
      if (merchantBean.getGoods_list() == null || merchantBean.getGoods_list().size() == 0) {
        groupIt.remove();
      }
    }
    viewRef.get().refreshCart();
    // 将全局选择设置为非全选状态
    viewRef.get().showCheckAllState(1);
    // 将选中数量置0
    viewRef.get().showSelectedTotal(new String[] {"0", "0.00"});
    if (getMerchantList().size() == 0) {
      viewRef.get().setLoadState(HHLoadState.NODATA);
    }
  }

  /** 增加商品数量 */
  public void increaseNum(final int groupPosition, final int childPosition) {
    final String buyNum =
        getMerchantList().get(groupPosition).getGoods_list().get(childPosition).getBuy_num();
    // 用户点击"+"后购买数量
    int mBuyNum = NumberUtils.parseInt(buyNum, 1) + 1;
    editGoodsNum(groupPosition, childPosition, "" + mBuyNum);
  }

  /** 减少商品数量 */
  public void decreaseNum(final int groupPosition, final int childPosition) {
    String buyNum =
        getMerchantList().get(groupPosition).getGoods_list().get(childPosition).getBuy_num();
    // 用户点击"-"后购买数量
    int mBuyNum = NumberUtils.parseInt(buyNum, 1);
    // A count of 1 or less, or an unparseable one, sends no request, so the count never drops
    // below 1 through this path. For example, "3" is sent as "2".
    if (mBuyNum > 1) {
      mBuyNum--;
      editGoodsNum(groupPosition, childPosition, "" + mBuyNum);
    }
  }

  /** 修改商品数量 */
  public void editGoodsNum(final int groupPosition, final int childPosition, final String mBuyNum) {
    if (viewRef == null || viewRef.get() == null)
      return;
    viewRef.get().showProgress(R.string.sc_editting);
    // The new count is only sent here. The local buy_num changes in onSuccess, so on failure the
    // row keeps its old count.
    String shopCartId =
        getMerchantList().get(groupPosition).getGoods_list().get(childPosition).getShop_cart_id();
    shopCarModel.editShopCarInfo(shopCartId, mBuyNum,
        new ResponseCallback<ShopsCartFragment>() {

          @Override
          public void onSuccess(String responseString) {
            if (viewRef == null || viewRef.get() == null)
              return;
            // 设置购物数量
            getMerchantList().get(groupPosition).getGoods_list().get(childPosition).setBuy_num(mBuyNum);
            viewRef.get().dismissProgress();
            viewRef.get().refreshCart();
            viewRef.get().showSelectedTotal(getTotalInfo());

          }

          @Override
          public void onFailure(String responseString) {
            if (viewRef == null || viewRef.get() == null)
              return;
            viewRef.get().dismissProgress();
            String resultMessage = ResponseUtils.getResultMessage(responseString);
            viewRef.get().showResultMessage(resultMessage);
          }
        });
  }

  /**
   * 将购物车里面选中的产品id拼接成为要尚未付款的形式
   * 
   * @param userId 用户id
   * @param addressId 收货地址id
   */
  public void submitOrder(String userId, String addressId) {
    if (viewRef == null || viewRef.get() == null)
      return;
    // For each merchant with checked goods, a group "user_id|cartId,cartId" is built, and the
    // groups are joined with "&". For example, merchant user_id 7 with cart ids 11 and 12 checked,
    // a merchant with nothing checked, and merchant 9 with cart id 20 give "7|11,12&9|20".
    StringBuilder shopCartId = new StringBuilder();
    for (ShopCartMerchantBean merchantBean : getMerchantList()) {
      StringBuilder sbMerchantId = new StringBuilder();
      for (ShopCarMerchantGoodsBean goodsBean : merchantBean.getGoods_list()) {
        if ("1".equals(goodsBean.getIsCheckIgnore())) {
          // 如果是第一个数据，则不需要","
          if (TextUtils.isEmpty(sbMerchantId)) {
            sbMerchantId.append(merchantBean.getUser_id());
            sbMerchantId.append("|");
            sbMerchantId.append(goodsBean.getShop_cart_id());
          } else {
            sbMerchantId.append(",");
            sbMerchantId.append(goodsBean.getShop_cart_id());
          }
        }
      }
      // 如果添加进来的购物车数据为空，则不拼接进来
      if (TextUtils.isEmpty(shopCartId)) {
        shopCartId.append(sbMerchantId);
      } else if (!TextUtils.isEmpty(sbMerchantId)) {
        shopCartId.append("&");
        shopCartId.append(sbMerchantId);
      }

    }
    String mShopCartIDs = shopCartId.toString();
    // With no checked goods the string is empty, and only a toast is shown; no order request is
    // sent.
    if (!TextUtils.isEmpty(mShopCartIDs)) {
      viewRef.get().showProgress(R.string.watting);
      shopCarModel.addOrderByShopCart(userId, addressId, mShopCartIDs,
          new ResponseCallback<ShopsCartFragment>() {

            @Override
            public void onSuccess(String responseString) {
              if (viewRef == null || viewRef.get() == null)
                return;
              String resultMessage = ResponseUtils.getResultMessage(responseString);
              String batchOrderSN = JsonUtils.parseNestedString(responseString, "result",
                  "batch_order_sn");
              String orderAmount = JsonUtils.parseNestedString(responseString,
                  "result", "order_amount");
              String logisticsFee = JsonUtils.parseNestedString(responseString,
                  "result", "logistics_fee");

              viewRef.get().dismissProgress();
              viewRef.get().showResultMessage(resultMessage);
              // The shown total is order_amount plus logistics_fee, with a missing or unparseable
              // value counting as 0.0. For example, "100" and "8" pass 108.0 and 8.0 to
              // formatDecimal.
              double mOrderAmount = NumberUtils.parseDouble(orderAmount, 0.0);
              double mLogisticsFee = NumberUtils.parseDouble(logisticsFee, 0.0);
              viewRef.get().showOrderInfo(batchOrderSN,
                  NumberUtils.formatDecimal(mOrderAmount + mLogisticsFee, 2),
                  NumberUtils.formatDecimal(mLogisticsFee, 2));
            }

            @Override
            public void onFailure(String responseString) {
              if (viewRef == null || viewRef.get() == null)
                return;
              viewRef.get().dismissProgress();
              String resultMessage = ResponseUtils.getResultMessage(responseString);
              viewRef.get().showResultMessage(resultMessage);
            }
          });
    } else {
      viewRef.get().showToast(R.string.sc_please_choose_goods);
    }
  }
}
