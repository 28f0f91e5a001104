/*
 * Down-samples an image file to fit a size and re-encodes it as JPEG in two decoding passes. The
 * first pass reads only the dimensions, and a power-of-two sample size is chosen from them. The
 * second pass decodes the reduced bitmap, which is then compressed to the target file. The
 * singleton holds no state.
 */
package com.albetia.hhbaseutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片压缩（单例）。缓存目录在 getInstance 时创建。
 */
public class HHImageUtils {
	private static HHImageUtils instance;

	private HHImageUtils() {
	}

	/**
	 * The one instance. cacheDir is the folder the compressed copies go to; it is created when
	 * missing.
	 */
	public static synchronized HHImageUtils getInstance(String cacheDir) {
		if (instance == null) {
			instance = new HHImageUtils();
		}
		// Runs on every call, not only the first, and cacheDir is not stored, so each caller's
		// folder gets created.
		FileUtils.createDirectory(cacheDir);
		return instance;
	}

	/**
	 * Decodes srcPath scaled down by a power of two until it fits maxW x maxH, and writes it to
	 * dstPath as a JPEG of the given quality (0-100). Returns false when the source cannot be
	 * decoded or the file cannot be written.
	 */
	public boolean compressImage(String srcPath, int maxW, int maxH, String dstPath, int quality) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		// The bounds pass loads no pixels; a file it cannot decode leaves the sizes at -1 or 0.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return false;
		}
		int sampleSize = 1;
		// Example: 4000 x 3000 into 1080 x 1920 tries 1 (4000 > 1080), then 2 (2000 > 1080), then
		// 4 (1000 x 750 fits), so sampleSize is 4.
		while (options.outWidth / sampleSize > maxW || options.outHeight / sampleSize > maxH) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return false;
		}
		OutputStream output = null;
		try {
			output = new FileOutputStream(dstPath);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The bitmap is freed whether compressing succeeded, failed or threw.
			bitmap.recycle();
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
