/*
 * initView reads the image list from the intent and builds the pager; initValues attaches an
 * adapter that makes one ImageView per picture and keeps the n/m title in step with the selected
 * page. Tapping a picture calls onImageClick with its index, and the adapter removes pages the
 * ViewPager drops.
 */
package com.albetia.hhbaseutils.ui;

import android.graphics.Color;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.albetia.hhbaseutils.imp.HHSmallBigImageImp;
import com.albetia.hhbaseutils.model.HHFabActionModel;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Full-screen image viewer: a ViewPager with one ImageView per picture, titled "n/m". The pictures
 * come in the intent extra "flag_image_list" (a Serializable ArrayList of HHSmallBigImageImp);
 * "flag_image_position" (int, 0-based) is the first one shown.
 */
public abstract class HHImageBrowerActivity extends HHBaseActivity {
	private ViewPager viewPager;
	private List<? extends HHSmallBigImageImp> imageList;

	/**
	 * Called when the picture at index is tapped.
	 */
	public abstract void onImageClick(int index);

	protected abstract List<HHFabActionModel> getFabActionModels();

	@SuppressWarnings("unchecked")
	@Override
	public View initView() {
		// A missing extra leaves the list null, which the adapter and the title treat as zero
		// pictures.
		imageList = (List<? extends HHSmallBigImageImp>) getIntent().getSerializableExtra("flag_image_list");
		viewPager = new ViewPager(getPageContext());
		viewPager.setBackgroundColor(Color.BLACK);
		// Position 2 of five pictures shows 3/5; with a null list it shows 3/0.
		setImageTitle(getIntent().getIntExtra("flag_image_position", 0));
		return viewPager;
	}

	@Override
	public void initValues() {
		viewPager.setAdapter(new ImagePagerAdapter());
		// Runs after setAdapter so the page exists; ViewPager clamps a position outside the list
		// into range.
		viewPager.setCurrentItem(getIntent().getIntExtra("flag_image_position", 0));
		// A page listener set by the subclass replaces this one.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setImageTitle(position);
			}
		});
	}

	@Override
	public void processHandlerMsg(Message msg) {

	}

	private void setImageTitle(int position) {
		setPageTitle((position + 1) + "/" + (null == imageList ? 0 : imageList.size()));
	}

	public List<? extends HHSmallBigImageImp> getImageList() {
		return imageList;
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return null == imageList ? 0 : imageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so identity is enough
			// here.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getPageContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Only reached when getCount is above zero, so imageList is not null here.
			HHSmallBigImageImp image = imageList.get(position);
			// The big picture, or the default one when there is no big one.
			String url = TextUtils.isEmpty(image.getBigImage()) ? image.getDefaultImage() : image.getBigImage();
			Glide.with(HHImageBrowerActivity.this).load(url).into(imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is fixed per page, so each view reports the index it was created
					// for.
					onImageClick(position);
				}
			});
			container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The key is the view, so removing it from the container frees that page.
			container.removeView((View) object);
		}
	}
}
