/*
 * Lists in-progress shops, each row showing the merchant's head image and the merchant name. The
 * image is loaded in round form, with a round placeholder. Rows are recycled, and their two child
 * views are cached in a ViewHolder on the tag. No click handling is set up here.
 */
package com.zenvirix.baicaihui.adapter.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.hhbaseutils.adapter.HHBaseAdapter;
import com.albetia.hhbaseutils.ViewFinder;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.model.main.MainInProgressShopListModel;
import com.zenvirix.baicaihui.utils.image.ImageLoader;

import java.util.List;

public class MainDrawerListAdpter extends HHBaseAdapter<MainInProgressShopListModel> {

	public MainDrawerListAdpter(Context context,
			List<MainInProgressShopListModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and looks up views only for a new row; a recycled row already carries its
		// holder on the tag.
		if (convertView == null) {
			convertView = View.inflate(getContext(),
					R.layout.item_main_drawer, null);
			holder = new ViewHolder();
			holder.imageView = ViewFinder.findView(convertView,
					R.id.img_item_main_drawer_head);
			holder.textView = ViewFinder
					.findView(convertView, R.id.tv_item_main_drawer_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MainInProgressShopListModel model=getList().get(position);
		// 头像加载
		ImageLoader.getInstance().loadRoundImage(getContext(),
				R.drawable.default_img_round,
				model.getHead_img(), holder.imageView);

		holder.textView.setText(model.getMerchant_name());

		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
		TextView textView;
	}
}
