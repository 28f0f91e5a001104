/*
 * Feeds a grid of gallery images, each cell sized to a quarter of the usable screen width and
 * given a delete badge. A last item whose big image is "add" is drawn as an add button instead.
 * Delete taps go to the hosting context, which must implement AdapterViewClickListener, along with
 * the item's position. The adapter never changes the list itself, so any removal happens outside
 * it.
 */
package com.zenvirix.baicaihui.base.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.albetia.hhbaseutils.DensityUtils;
import com.albetia.hhbaseutils.StatusBarUtils;
import com.albetia.hhbaseutils.ViewFinder;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.imp.AdapterViewClickListener;
import com.zenvirix.baicaihui.utils.image.ImageLoader;

import java.util.List;

/**
 * 带删除按钮的图片列表适配器，最后一项可为添加按钮
 */
public class CommonGalleryImgAdapter extends BaseAdapter {
	private Context context;
	private List<? extends CommonGalleryImageImp> list;
	private AdapterViewClickListener listener;

	public CommonGalleryImgAdapter(Context context, List<? extends CommonGalleryImageImp> list) {
		super();
		this.context = context;
		this.list = list;
		// The context doubles as the click target, so a context that does not implement
		// AdapterViewClickListener fails here with a ClassCastException.
		this.listener = (AdapterViewClickListener) context;
	}

	@Override
	public int getCount() {
		return null != list ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the list element.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			// 给每个子视图绑定ViewHolder
			convertView = View.inflate(context, R.layout.common_gallery_item_add, null);
			holder.imageView = ViewFinder.findView(convertView, R.id.iv_avtivity_add_photo);
			holder.delImageView = ViewFinder.findView(convertView, R.id.iv_avtivity_delete_photo);
			// 将ViewHolder绑定给子视图
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The cell side is the screen width less 20dp, less another 50dp, split in four. For
		// example, at density 1 on a 360px screen: 360-20=340, then (340-50)/4=72 after integer
		// division.
		int screenW = StatusBarUtils.getScreenWidth(context) - DensityUtils.dip2px(context, 20.0F);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((screenW - DensityUtils.dip2px(context, 50.0F)) / 4, (screenW - DensityUtils.dip2px(context, 50.0F)) / 4);
		// This margin is in raw pixels, not dp.
		layoutParams.topMargin = 10;
		holder.imageView.setLayoutParams(layoutParams);
		// Only the final slot can be the add button, and only when its big image string equals
		// "add". There the delete badge is removed from layout.
		if (position == list.size() - 1 && "add".equals(list.get(list.size() - 1).getBig_img())) {
			holder.imageView.setImageResource(R.drawable.goods_add_default_img);
			holder.delImageView.setVisibility(View.GONE);
		} else {
			holder.delImageView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().loadImage(context, R.drawable.default_img, list.get(position).getBig_img(),
					holder.imageView);
			holder.delImageView.setImageResource(R.drawable.delete_blue);
		}
		// The listener is re-created on every bind because recycled views change position.
		holder.delImageView.setOnClickListener(new MyClickListenr(position));
		return convertView;

	}

	private class MyClickListenr implements View.OnClickListener {
		int position;

		public MyClickListenr(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Only taps on the delete badge are forwarded; any other view id is ignored.
			switch (v.getId()) {
			case R.id.iv_avtivity_delete_photo:
				listener.adapterViewClick(position, v);
				break;
			}
		}

	}

	private class ViewHolder {
		ImageView imageView;
		ImageView delImageView;
	}

}
