/*
 * Binds each notice to a recycled row showing its thumbnail and detail text, with edit and delete
 * buttons. Child views are looked up once per inflated row and kept in a ViewHolder on the tag.
 * Taps on either button reach the listener set by setListener, along with the row position and the
 * tapped view.
 */
package com.zenvirix.baicaihui.adapter.goods;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.hhbaseutils.adapter.HHBaseAdapter;
import com.albetia.hhbaseutils.ViewFinder;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.imp.AdapterViewClickListener;
import com.zenvirix.baicaihui.model.goods.NoticeManagerListModel;
import com.zenvirix.baicaihui.utils.image.ImageLoader;

import java.util.List;

public class NoticeManagerListAdapter extends HHBaseAdapter<NoticeManagerListModel> {
	/**
	 * Must be set before either button is tapped, since MyClickListener calls it without a null
	 * check.
	 */
	private AdapterViewClickListener listener;

	public NoticeManagerListAdapter(Context context,
			List<NoticeManagerListModel> list) {
		super(context, list);
	}

	public void setListener(AdapterViewClickListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only new rows are inflated and searched for their views; a recycled row reads its holder
		// back from the tag.
		if (convertView == null) {
			convertView = View.inflate(getContext(),
					R.layout.fragment_notice_manager, null);
			holder = new ViewHolder();
			holder.imageView = ViewFinder.findView(convertView,
					R.id.img_item_notice_manager);
			holder.contentTextView = ViewFinder.findView(convertView,
					R.id.tv_item_notice_manager_name);
			holder.delTextView = ViewFinder.findView(convertView,
					R.id.tv_item_notice_manager_del);
			holder.editTextView = ViewFinder.findView(convertView,
					R.id.tv_item_notice_manager_edit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NoticeManagerListModel model = getList().get(position);
		// 图片加载
		ImageLoader.getInstance().loadImage(getContext(), R.drawable.default_img,
				model.getThumb_img(), holder.imageView);
		holder.contentTextView.setText(model.getNotice_detail());
		// Listeners are rebuilt on each bind so that a recycled row reports its current position,
		// not the one it held before.
		holder.editTextView.setOnClickListener(new MyClickListener(position));
		holder.delTextView.setOnClickListener(new MyClickListener(position));
		return convertView;
	}

	private class ViewHolder {
		/** 照片 */
		ImageView imageView;
		/** 名称 */
		TextView contentTextView;
		/** 删除 */
		TextView delTextView;
		/** 编辑 */
		TextView editTextView;

	}

	/**
	 * Carries the position from the bind that created it, together with the view that was tapped.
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
