/*
 * Binds each goods item to a recycled row showing its thumbnail, its name, a price shortened to
 * fit, its on- or off-shelf state with a grey overlay when off, a selection mark and one small tag
 * per specification. Child views are looked up once per inflated row and kept in a ViewHolder on
 * the row's tag. Edit, delete and select taps go to the AdapterViewClickListener given by
 * setListener, along with the row position and the tapped view.
 */
package com.zenvirix.baicaihui.adapter.goods;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.adapter.HHBaseAdapter;
import com.albetia.hhbaseutils.ViewFinder;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.imp.AdapterViewClickListener;
import com.zenvirix.baicaihui.model.goods.GoodsManagerListModel;
import com.zenvirix.baicaihui.utils.image.ImageLoader;

import java.util.List;

public class GoodsManagerListAdapter extends HHBaseAdapter<GoodsManagerListModel> {
	/**
	 * Receives every edit, delete and select tap. It must be set through setListener before the
	 * first such tap, since MyClickListener calls it without a null check.
	 */
	private AdapterViewClickListener listener;

	public GoodsManagerListAdapter(Context context,
			List<GoodsManagerListModel> list) {
		super(context, list);
	}

	public void setListener(AdapterViewClickListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means a new row, so it is inflated and its child views are looked up
		// once and stored on the tag; recycled rows skip the lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(),
					R.layout.item_goods_manager, null);
			holder.imageView = ViewFinder.findView(convertView,
					R.id.img_item_goods_manager);
			holder.nameTextView = ViewFinder.findView(convertView,
					R.id.tv_item_goods_manager_name);
			holder.stateTextView = ViewFinder.findView(convertView,
					R.id.tv_item_goods_manager_state);
			holder.moneyTextView = ViewFinder.findView(convertView,
					R.id.tv_item_goods_manager_money);
			holder.editTextView = ViewFinder.findView(convertView,
					R.id.tv_item_goods_manager_edit);
			holder.delTextView = ViewFinder.findView(convertView,
					R.id.tv_item_goods_manager_del);
			holder.bgImageView = ViewFinder.findView(convertView,
					R.id.img_item_goods_manager_bg);
			holder.selectImageView = ViewFinder.findView(convertView,
					R.id.img_item_goods_manager_select);
			holder.typeLinearLayout = ViewFinder.findView(convertView,
					R.id.ll_item_goods_manager_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GoodsManagerListModel model = getList().get(position);
		// 图片加载
		ImageLoader.getInstance().loadImage(getContext(), R.drawable.default_img,
				model.getThumb_img(), holder.imageView);
		holder.nameTextView.setText(model.getGoods_name());
		// Prices longer than five characters keep their first four and gain an ellipsis, so
		// "12345.6" shows as the currency text followed by "1234...". Prices of five characters or
		// fewer are shown whole.
		if (model.getGoods_price().length() > 5) {
			holder.moneyTextView.setText(getContext().getString(R.string.rmb)
					+ model.getGoods_price().substring(0, 5 - 1) + "...");
		} else {
			holder.moneyTextView.setText(getContext().getString(R.string.rmb)
					+ model.getGoods_price());
		}

		// Only the text "1" counts as on shelf. Any other value, null included, shows the
		// off-shelf text and the grey overlay.
		if ("1".equals(model.getIs_shelves())) {
			holder.stateTextView.setText(getContext()
					.getString(R.string.is_shelf));
			holder.bgImageView.setVisibility(View.GONE);
		} else {
			holder.stateTextView.setText(getContext().getString(
					R.string.out_shelf));
			holder.bgImageView.setVisibility(View.VISIBLE);
		}
		if (1 == model.getIsSelect()) {
			holder.selectImageView.setImageResource(R.drawable.all_selected);
		} else {
			holder.selectImageView.setImageResource(R.drawable.all_select);
		}
		// Clears the tags left from the item this view showed before; without it, a recycled row
		// would keep its old tags and add new ones after them.
		holder.typeLinearLayout.removeAllViews();
		for (int i = 0; i < model.getSpecification_list().size(); i++) {
			TextView textView = new TextView(getContext());
			textView.setBackgroundResource(R.drawable.shape_bg_gray_round_3);
			textView.setTextColor(ContextCompat.getColor(getContext(),
					R.color.goods_gray_text));
			// Text size 10 is in sp, while the padding and the left margin below are raw pixels,
			// so the tag spacing does not scale with screen density.
			textView.setTextSize(10);
			textView.setPadding(10, 4, 10, 4);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 6;
			textView.setLayoutParams(params);
			// Names of four or more characters keep only their first two plus an ellipsis, so
			// "ABCD" becomes "AB...". Names of three or fewer are shown whole.
			if (model.getSpecification_list().get(i)
					.getSpecification_name().length() > 3) {
				textView.setText(model.getSpecification_list().get(i)
						.getSpecification_name().substring(0, 2) + "...");
			} else {
				textView.setText(model.getSpecification_list().get(i)
						.getSpecification_name());
			}
			holder.typeLinearLayout.addView(textView);
		}
		// New listeners are made on every bind, so each one carries this row's current position
		// rather than the position the recycled view held before.
		holder.editTextView.setOnClickListener(new MyClickListener(position));
		holder.delTextView.setOnClickListener(new MyClickListener(position));
		holder.selectImageView.setOnClickListener(new MyClickListener(position));
		return convertView;
	}

	private class ViewHolder {
		/** 商品图片 */
		ImageView imageView;
		/** 商品名字 */
		TextView nameTextView;
		/** 类别 */
		TextView typeTextView;
		/** 价格 */
		TextView moneyTextView;
		/** 编辑 */
		TextView editTextView;
		/** 删除 */
		TextView delTextView;
		/** 状态 */
		TextView stateTextView;
		/** 灰背景 */
		ImageView bgImageView;
		/** 图 */
		ImageView selectImageView;
		CheckBox checkBox;
		/** 类型规格 */
		LinearLayout typeLinearLayout;
	}

	/**
	 * Forwards a tap with the position captured at bind time and the tapped view, so one listener
	 * can serve all three buttons.
	 */
	private class MyClickListener implements View.OnClickListener {
		int posi;

		public MyClickListener(int posi) {
			this.posi = posi;
		}

		@Override
		public void onClick(View v) {
			listener.adapterViewClick(posi, v);
		}
	}
}
