/*
 * Binds each dynamic post to a row of the item_main layout showing the author's head image and
 * nick, the add time, expandable content text and an optional image gallery. Only those views and
 * the share button are looked up; the layout's other views are left as inflated. Rows are recycled
 * through a ViewHolder on the tag. Share taps go to the listener from setListener, with the row
 * position.
 */
package com.zenvirix.baicaihui.adapter.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.hhbaseutils.adapter.HHBaseAdapter;
import com.albetia.hhbaseutils.DensityUtils;
import com.albetia.hhbaseutils.StatusBarUtils;
import com.albetia.hhbaseutils.ViewFinder;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.imp.AdapterViewClickListener;
import com.zenvirix.baicaihui.model.main.MainMovingListModel;
import com.zenvirix.baicaihui.utils.image.ImageLoader;
import com.zenvirix.baicaihui.view.CommentGalleryLayout;
import com.zenvirix.baicaihui.view.ExpandableTextView;

import java.util.List;

public class MainMovingListAdapter extends HHBaseAdapter<MainMovingListModel> {

	public MainMovingListAdapter(Context context, List<MainMovingListModel> list) {
		super(context, list);
	}

	/**
	 * Must be set before the first share tap, since MyClickListener calls it without a null check.
	 */
	private AdapterViewClickListener listener;

	public void setListener(AdapterViewClickListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_main, null);
			holder = new ViewHolder();
			holder.imageView = ViewFinder.findView(convertView,
					R.id.img_item_main);
			holder.nickTextView = ViewFinder.findView(convertView,
					R.id.tv_item_main_nick);
			holder.shareTextView = ViewFinder.findView(convertView,
					R.id.tv_item_main_share);
			holder.addTimeTextView = ViewFinder.findView(
					convertView, R.id.tv_item_main_add_time);
			holder.contentTextView = ViewFinder.findView(
					convertView, R.id.tv_item_main_content);
			holder.allTextView = ViewFinder.findView(convertView,
					R.id.tv_item_main_all_text);
			holder.galleryLinearLayout = ViewFinder.findView(
					convertView, R.id.ll_item_main_comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MainMovingListModel model = getList().get(position);
		// 头像加载
		ImageLoader.getInstance().loadImage(getContext(),
				R.drawable.default_head,
				model.getHead_img(), holder.imageView);

		holder.nickTextView.setText(model.getNick_name());
		holder.addTimeTextView.setText(getContext().getString(
				R.string.add_time)
				+ " " + model.getAdd_time());
		// The content is handed to the expandable text before the check below. That check sets it
		// again when it is non-empty and hides both views when it is null or empty.
		holder.contentTextView.setInitText(model.getDynamic_content());

		if (model.getDynamic_gallery_list() != null
				&& model.getDynamic_gallery_list().size() > 0) {
			// The gallery width is the screen width less dip2px of 130, and it is given with the
			// list to setGalleryList.
			holder.galleryLinearLayout.setVisibility(View.VISIBLE);
			// 获取屏幕的宽度
			int galleryWidth = StatusBarUtils.getScreenWidth(getContext())
					- DensityUtils.dip2px(getContext(), 130);
			holder.galleryLinearLayout.setGalleryList(
					model.getDynamic_gallery_list(), galleryWidth);
		} else {
			holder.galleryLinearLayout.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(model.getDynamic_content())) {
			holder.contentTextView.setVisibility(View.GONE);
			holder.allTextView.setVisibility(View.GONE);
		} else {
			holder.contentTextView.setInitText(model.getDynamic_content());
			holder.contentTextView.setVisibility(View.VISIBLE);
			holder.allTextView.setVisibility(View.VISIBLE);
		}
		// Rebuilt on each bind so that a recycled row reports its current position.
		holder.shareTextView.setOnClickListener(new MyClickListener(position));
		// Toggles the text only. The label flips through the expand listener below, which is reset
		// on each bind so it acts on this row's holder. onHide removes the button until a later
		// bind with content shows it again.
		holder.allTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				holder.contentTextView.toggle();
			}
		});

		holder.contentTextView
				.setExpandListener(new ExpandableTextView.ExpandListener() {

					@Override
					public void onExpand(ExpandableTextView view) {
						holder.allTextView.setText(R.string.back_text);
					}

					@Override
					public void onShrink(ExpandableTextView view) {
						holder.allTextView.setText(R.string.all_text);
					}

					@Override
					public void onHide(ExpandableTextView view) {
						holder.allTextView.setVisibility(View.GONE);
					}
				});
		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
		TextView nickTextView;
		TextView shareTextView;
		TextView addTimeTextView;
		ExpandableTextView contentTextView;
		TextView allTextView;
		CommentGalleryLayout galleryLinearLayout;
	}

	/**
	 * Carries the position from the bind that created it.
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
