/*
 * Wraps Glide requests that load a URL into an ImageView, with one drawable used both as
 * placeholder and as error image, optionally after a centre crop and one of two custom bitmap
 * transformations. showGalleryImage copies any HHSmallBigImageImp list into GalleryImage objects
 * so the list fits into an Intent, then starts the image browser. Both transformations draw the
 * source through a BitmapShader onto a bitmap taken from Glide's pool, and their getId strings
 * name them in Glide's cache keys.
 */
package com.zenvirix.baicaihui.utils.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

import com.albetia.hhbaseutils.imp.HHSmallBigImageImp;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.zenvirix.baicaihui.base.ImageBrowerActivity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Loads network images into views with Glide, and opens the full-screen image browser.
 */
public class ImageLoader {
	private static ImageLoader instance;

	public static ImageLoader getInstance() {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader();
				}
			}
		}
		return instance;
	}

	/**
	 * placeholder shows while the image loads and stays when the url is empty or fails. The
	 * image is scaled as the view's scale type says.
	 */
	public void loadImage(Context context, int placeholder, String url, ImageView imageView) {
		// Glide.with(context) ties the request to the lifecycle of that context's page, so the
		// load stops when the page goes away; using the same drawable for error keeps the view
		// from turning blank on a failed load.
		Glide.with(context).load(url).placeholder(placeholder).error(placeholder)
				.into(imageView);
	}

	/**
	 * As loadImage, cropped to a circle (head images).
	 */
	public void loadCircleImage(Context context, int placeholder, String url, ImageView imageView) {
		// The transformations apply in the order given: CenterCrop first sizes the bitmap to the
		// view, then the circle is cut from the cropped result.
		Glide.with(context).load(url).placeholder(placeholder).error(placeholder)
				.transform(new CenterCrop(context), new CircleTransformation(context))
				.into(imageView);
	}

	/**
	 * As loadImage, with rounded corners.
	 */
	public void loadRoundImage(Context context, int placeholder, String url, ImageView imageView) {
		// Same order as the circle, so the corner radius is measured on the already cropped
		// bitmap.
		Glide.with(context).load(url).placeholder(placeholder).error(placeholder)
				.transform(new CenterCrop(context), new RoundTransformation(context))
				.into(imageView);
	}

	/**
	 * Frees the images Glide holds in memory. Call it on the main thread.
	 */
	public void clearMemoryCache(Context context) {
		Glide.get(context).clearMemory();
	}

	/**
	 * Opens ImageBrowerActivity on the image at position. The images go along as a Serializable
	 * ArrayList of HHSmallBigImageImp under "flag_image_list" (copies, since the gallery models
	 * are not Serializable), with their count under "flag_image_length" and the position under
	 * "flag_image_position".
	 */
	public void showGalleryImage(Context context, ArrayList<? extends HHSmallBigImageImp> list,
			int position) {
		// The copies keep the list's order, so position still points at the same picture.
		ArrayList<HHSmallBigImageImp> images = new ArrayList<>();
		for (HHSmallBigImageImp image : list) {
			images.add(new GalleryImage(image));
		}
		Intent intent = new Intent(context, ImageBrowerActivity.class);
		intent.putExtra("flag_image_list", images);
		intent.putExtra("flag_image_length", images.size());
		intent.putExtra("flag_image_position", position);
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * A Serializable copy of one image's four addresses.
	 */
	private static class GalleryImage implements HHSmallBigImageImp, Serializable {
		private String defaultImage;
		private String thumbImage;
		private String bigImage;
		private String sourceImage;

		/**
		 * Reads the four getters once, so later changes to the source object do not reach the
		 * copy.
		 */
		GalleryImage(HHSmallBigImageImp image) {
			defaultImage = image.getDefaultImage();
			thumbImage = image.getThumbImage();
			bigImage = image.getBigImage();
			sourceImage = image.getSourceImage();
		}

		@Override
		public String getDefaultImage() {
			return defaultImage;
		}

		@Override
		public String getThumbImage() {
			return thumbImage;
		}

		@Override
		public String getBigImage() {
			return bigImage;
		}

		@Override
		public String getSourceImage() {
			return sourceImage;
		}
	}

	/**
	 * Crops the bitmap to the largest centred circle.
	 */
	private static class CircleTransformation extends BitmapTransformation {

		CircleTransformation(Context context) {
			super(context);
		}

		@Override
		protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
			// The shorter side sets the diameter, e.g. a 300×200 bitmap gives a 200×200 result
			// with radius 100, after 50 px are cut off each side of the width.
			int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
			Bitmap square = TransformationUtils.centerCrop(null, toTransform, size, size);
			// Reuses a pooled bitmap of that size when one is free; get may return null, which the
			// next lines cover.
			Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
			if (result == null) {
				result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			}
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// The circle lies inside the square, so the shader paints every drawn pixel from the
			// square itself and CLAMP never has to extend an edge.
			paint.setShader(new BitmapShader(square, BitmapShader.TileMode.CLAMP,
					BitmapShader.TileMode.CLAMP));
			float radius = size / 2f;
			// Only the circle is drawn; the corners outside it keep whatever the result bitmap
			// held.
			new Canvas(result).drawCircle(radius, radius, radius, paint);
			return result;
		}

		@Override
		public String getId() {
			// Glide puts this id in the cache key of transformed images, so it must differ between
			// transformations and change whenever the drawing changes.
			return "com.zenvirix.baicaihui.utils.image.CircleTransformation";
		}
	}

	/**
	 * Rounds the corners of the bitmap with a radius of a tenth of its shorter side.
	 */
	private static class RoundTransformation extends BitmapTransformation {

		RoundTransformation(Context context) {
			super(context);
		}

		@Override
		protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
			int width = toTransform.getWidth();
			int height = toTransform.getHeight();
			Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
			if (result == null) {
				result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP,
					BitmapShader.TileMode.CLAMP));
			// E.g. a 400×300 bitmap gets corners of radius 30 px.
			float radius = Math.min(width, height) / 10f;
			// Covers the whole bitmap, so the output keeps the input's size.
			new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
			return result;
		}

		@Override
		public String getId() {
			return "com.zenvirix.baicaihui.utils.image.RoundTransformation";
		}
	}
}
