/*
 * Lays out images in a vertical LinearLayout of horizontal rows, starting a new row every third
 * item and giving every cell one square size computed from the width passed in. Each cell loads
 * the item's thumbnail through ImageLoader and, on tap, opens the browser with the whole list and
 * its index.
 */
package com.zenvirix.baicaihui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.albetia.hhbaseutils.DensityUtils;
import com.albetia.hhbaseutils.imp.HHSmallBigImageImp;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.utils.image.ImageLoader;

import java.util.ArrayList;

/**
 * The pictures of a notice or dynamic: square thumbnails, three to a row. A tap opens the
 * full-screen browser on that picture.
 */
public class CommentGalleryLayout extends LinearLayout {
	private static final int COLUMNS = 3;

	public CommentGalleryLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public CommentGalleryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Rebuilds the cells for list. widthPx is the width the three columns and the gaps between
	 * them share.
	 */
	public void setGalleryList(final ArrayList<? extends HHSmallBigImageImp> list, int widthPx) {
		// Clears the old cells, so calling again with another list does not add to the previous
		// one.
		removeAllViews();
		int gap = DensityUtils.dip2px(getContext(), 5);
		// Two 5 dp gaps come out before the split, e.g. 330 px with a 15 px gap gives (330 - 30) /
		// 3 = 100 px cells; integer division may leave a few pixels unused.
		int cellSize = (widthPx - gap * (COLUMNS - 1)) / COLUMNS;
		LinearLayout row = null;
		for (int i = 0; i < list.size(); i++) {
			// Every index divisible by three starts a row, and index 0 does, so row is set before
			// the first cell is added.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(getContext());
				row.setOrientation(HORIZONTAL);
				LayoutParams rowParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				// Only rows after the first get a top gap, and only cells after the first in a row
				// a left gap, so there is no outer margin.
				if (i > 0) {
					rowParams.topMargin = gap;
				}
				addView(row, rowParams);
			}
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LayoutParams cellParams = new LayoutParams(cellSize, cellSize);
			if (i % COLUMNS > 0) {
				cellParams.leftMargin = gap;
			}
			row.addView(imageView, cellParams);
			ImageLoader.getInstance().loadImage(getContext(), R.drawable.default_img,
					list.get(i).getThumbImage(), imageView);
			// Copied into a final for the listener, since the loop variable changes.
			final int position = i;
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageLoader.getInstance().showGalleryImage(getContext(), list, position);
				}
			});
		}
	}
}
