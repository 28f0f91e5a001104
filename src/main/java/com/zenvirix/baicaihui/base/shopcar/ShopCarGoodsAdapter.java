/*
 * Shows one merchant's goods as list rows, each with a check icon, an image, name, spec, stock,
 * price, a buy count and delete, add and reduce controls. Each row's views are cached in a
 * ViewHolder that is stored as the row's tag. Clicks on the check, delete, add and reduce controls
 * all go to the listener given in the constructor. The listener receives the merchant index passed
 * at construction, the row position and the clicked view, so one listener can serve every
 * merchant's adapter and tell the controls apart by view.
 */
package com.zenvirix.baicaihui.base.shopcar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.hhbaseutils.ViewFinder;
import com.albetia.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.base.shopcar.model.bean.ShopCarMerchantGoodsBean;
import com.zenvirix.baicaihui.utils.image.ImageLoader;

import java.util.List;

public class ShopCarGoodsAdapter extends HHBaseAdapter<ShopCarMerchantGoodsBean> {

	private OnGoodsClickListener clickListener;
	/**
	 * Index of the merchant this adapter's list belongs to. It is fixed at construction and sent
	 * unchanged with every click, so the receiver can find the goods as merchant index plus row
	 * index.
	 */
	private int groupPosition;

	public ShopCarGoodsAdapter(Context context,
			List<ShopCarMerchantGoodsBean> list, OnGoodsClickListener listener,
			int groupPosition) {
		super(context, list);
		clickListener = listener;
		this.groupPosition = groupPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row, so the layout is inflated once and
		// its child views are cached in a holder stored as the tag. Recycled rows read the holder
		// back instead of searching their views again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(),
					R.layout.sc_item_shop_cart_merchant_goods, null);
			holder.checkImage = ViewFinder.findView(convertView,
					R.id.img_isc_check_state);
			holder.goodsImage = ViewFinder.findView(convertView,
					R.id.img_isc_goods);
			holder.nameView = ViewFinder.findView(convertView,
					R.id.tv_isc_name);
			holder.deleteView = ViewFinder.findView(convertView,
					R.id.tv_isc_delete);
			holder.specView = ViewFinder.findView(convertView,
					R.id.tv_isc_spec);
			holder.stockView = ViewFinder.findView(convertView,
					R.id.tv_isc_stock);
			holder.priceView = ViewFinder.findView(convertView,
					R.id.tv_isc_price);
			holder.buyNumView = ViewFinder.findView(convertView,
					R.id.tv_isc_buy_num);
			holder.addView = ViewFinder.findView(convertView,
					R.id.img_isc_num_add);
			holder.reduceView = ViewFinder.findView(convertView,
					R.id.img_isc_num_reduce);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ShopCarMerchantGoodsBean goodsBean = getList().get(position);
		// Only the exact string "1" shows the checked icon; null, "0" and any other value show the
		// unchecked one.
		if ("1".equals(goodsBean.getIsCheckIgnore())) {
			holder.checkImage.setImageResource(R.drawable.sc_check);
		} else {
			holder.checkImage.setImageResource(R.drawable.sc_uncheck);
		}
		ImageLoader.getInstance().loadImage(getContext(),
				R.drawable.default_img, goodsBean.getGoods_img(),
				holder.goodsImage);
		holder.nameView.setText(goodsBean.getGoods_name());
		holder.specView.setText(goodsBean.getSpecification_name());
		holder.stockView.setText(String.format(
				getContext().getString(R.string.sc_format_stock),
				goodsBean.getStock()));
		holder.buyNumView.setText(goodsBean.getBuy_num());
		String priceText = String.format(
				getContext().getString(R.string.sc_format_price),
				goodsBean.getBuy_price());
		holder.priceView.setText(priceText);

		// New listeners are attached on every bind, so a recycled row reports its current position
		// and not the one it was first built for.
		holder.checkImage.setOnClickListener(new CheckClickListener(position));
		holder.deleteView.setOnClickListener(new CheckClickListener(position));
		holder.reduceView.setOnClickListener(new CheckClickListener(position));
		holder.addView.setOnClickListener(new CheckClickListener(position));

		return convertView;
	}

	private class ViewHolder {
		ImageView checkImage, goodsImage, addView, reduceView;
		TextView nameView, deleteView, specView, stockView, priceView,
				buyNumView;
	}

	private class CheckClickListener implements View.OnClickListener {

		int position;

		public CheckClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// With no listener supplied, clicks are dropped.
			if (clickListener != null) {
				clickListener.onItemChildClick(groupPosition, position, v);
			}
		}
	}

	public interface OnGoodsClickListener {
		void onItemChildClick(int groupPosition, int position, View v);
	}
}
