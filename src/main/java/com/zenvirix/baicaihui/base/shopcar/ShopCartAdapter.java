/*
 * Binds one row per merchant in the cart. Each row has a check icon drawn from the merchant's
 * isCheckIgnore flag ("1" shows checked), the merchant name, and a nested goods list. Each bind
 * gives the nested list a new ShopCarGoodsAdapter that carries the merchant's position, so goods
 * clicks reach the fragment with both positions. Taps on the check icon or on the name go to the
 * fragment's adapterViewClick with the merchant position, and there the view id decides the
 * action.
 */
package com.zenvirix.baicaihui.base.shopcar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.hhbaseutils.ViewFinder;
import com.albetia.hhbaseutils.adapter.HHBaseAdapter;
import com.albetia.hhbaseutils.view.HHAtMostListView;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.base.shopcar.model.bean.ShopCartMerchantBean;
import com.zenvirix.baicaihui.imp.AdapterViewClickListener;

import java.util.List;

/**
 * 购物车商家列表的适配器
 * 每个商家内嵌其商品列表
 */
public class ShopCartAdapter extends HHBaseAdapter<ShopCartMerchantBean> {

	private ShopsCartFragment fragment;
	private AdapterViewClickListener clickListener;

	/**
	 * 购物车主页面 商家 的adapter
	 * 
	 * @param context
	 * @param list
	 *            购物车内的商家列表信息
	 * @param fragment
	 *            主页面
	 */
	public ShopCartAdapter(Context context, List<ShopCartMerchantBean> list, ShopsCartFragment fragment) {
		super(context, list);
		this.fragment = fragment;
		// One fragment is both the goods click target and the merchant click target, so it must
		// implement AdapterViewClickListener.
		this.clickListener = fragment;
	}

	/**
	 * 获取商家条目，含该商家的商品列表
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.sc_item_shop_cart_merchant, null);
			holder.checkImage = ViewFinder.findView(convertView, R.id.iv_shop_cart_merchant_check);
			holder.merchantNameText = ViewFinder.findView(convertView, R.id.tv_shop_cart_merchant);
			holder.goodsList = ViewFinder.findView(convertView, R.id.lv_shop_cart_merchant_goods_list);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShopCartMerchantBean bean = getList().get(position);
		if ("1".equals(bean.getIsCheckIgnore())) {
			holder.checkImage.setImageResource(R.drawable.sc_check);
		} else {
			holder.checkImage.setImageResource(R.drawable.sc_uncheck);
		}
		holder.merchantNameText.setText(bean.getMerchant_name());
		// 商品列表不为空  展示列表。否则。隐藏之
		if (bean.getGoods_list() != null && bean.getGoods_list().size() > 0) {
			holder.goodsList.setVisibility(View.VISIBLE);
			// 传入当前商家的索引，在商品item上的动作即商家位置和自身位置
			holder.goodsList.setAdapter(new ShopCarGoodsAdapter(getContext(), bean.getGoods_list(), fragment, position));
		} else {
			// A null or empty goods list hides the nested list, but the merchant row still shows.
			holder.goodsList.setVisibility(View.GONE);
		}
		// New listeners on each bind keep a recycled row from reporting the position it was first
		// created for.
		holder.checkImage.setOnClickListener(new MerchantClickListener(position));
		holder.merchantNameText.setOnClickListener(new MerchantClickListener(position));
		return convertView;
	}

	private class ViewHolder {
		/**商家全选 check*/
		ImageView checkImage;
		/** 商家名字 */
		TextView merchantNameText;
		/** 商品列表 */
		HHAtMostListView goodsList;
	}

	private class MerchantClickListener implements View.OnClickListener {
		/**
		 * 购物车内商家的位置
		 */
		int position;

		public MerchantClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (clickListener != null) {
				clickListener.adapterViewClick(position, v);
			}
		}
	}
}
