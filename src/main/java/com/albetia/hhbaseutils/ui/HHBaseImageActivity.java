/*
 * pickImages stores the limit and shows the choice; the camera path writes into a new cache file
 * through a FileProvider Uri, and the gallery path returns content Uris that are copied into cache
 * files. onActivityResult turns either result into a list of absolute paths and calls
 * onImagesSelected only when that list is not empty.
 */
package com.albetia.hhbaseutils.ui;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.albetia.hhbaseutils.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * A data page that picks photos. pickImages(max) offers the camera or the gallery; the pictures
 * end up as files in the app's external cache dir and come back through onImagesSelected.
 */
public abstract class HHBaseImageActivity extends HHBaseDataActivity {
	/**
	 * Request codes of the camera and the gallery. 1002 is left to pages that crop.
	 */
	private static final int REQUEST_CAMERA = 1000;
	private static final int REQUEST_GALLERY = 1001;

	/**
	 * Set by each pickImages call and read when the gallery result arrives; the camera path always
	 * yields at most one picture.
	 */
	private int maxCount = 1;
	/**
	 * The file the camera writes to.
	 */
	private File cameraFile;

	/**
	 * Shows the camera / gallery choice. At most maxCount paths come back.
	 */
	public void pickImages(int maxCount) {
		this.maxCount = maxCount;
		String[] items = new String[] { getString(R.string.hh_base_take_photo), getString(R.string.hh_base_pick_photo) };
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (0 == which) {
					takePhoto();
				} else {
					pickFromGallery();
				}
			}
		}).show();
	}

	private void takePhoto() {
		cameraFile = new File(getImageDir(), "hh_camera_" + System.currentTimeMillis() + ".jpg");
		// The camera app gets the file through the app's FileProvider (authority
		// <package>.fileprovider).
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// The grants let the camera app write the picture through the content Uri.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	private void pickFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// Multiple selection is offered only when more than one picture is allowed; the copy loop
		// still caps the count.
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
		startActivityForResult(intent, REQUEST_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK != resultCode) {
			return;
		}
		ArrayList<String> paths = new ArrayList<String>();
		switch (requestCode) {
		case REQUEST_CAMERA:
			// File.length is 0 for a missing file, so a camera that wrote nothing yields no path.
			if (null != cameraFile && cameraFile.length() > 0) {
				paths.add(cameraFile.getAbsolutePath());
			}
			break;
		case REQUEST_GALLERY:
			if (null == data) {
				break;
			}
			ArrayList<Uri> uris = new ArrayList<Uri>();
			// Several picks come back as ClipData, a single pick as the data Uri.
			ClipData clipData = data.getClipData();
			if (null != clipData) {
				for (int i = 0; i < clipData.getItemCount(); i++) {
					uris.add(clipData.getItemAt(i).getUri());
				}
			} else if (null != data.getData()) {
				uris.add(data.getData());
			}
			// Each picked picture is copied to a file of our own; at most maxCount are kept.
			for (int i = 0; i < uris.size() && paths.size() < maxCount; i++) {
				// The index keeps names apart within one millisecond, e.g. hh_image_<time>_0.jpg
				// and hh_image_<time>_1.jpg.
				File file = new File(getImageDir(), "hh_image_" + System.currentTimeMillis() + "_" + i + ".jpg");
				// A failed copy does not use up the limit: with maxCount 2 and three Uris where
				// the first fails, the second and third are kept.
				if (copyToFile(uris.get(i), file)) {
					paths.add(file.getAbsolutePath());
				}
			}
			break;
		default:
			// Other request codes, such as a crop result, never reach onImagesSelected.
			return;
		}
		if (paths.size() > 0) {
			onImagesSelected(paths);
		}
	}

	private File getImageDir() {
		File dir = getExternalCacheDir();
		// getExternalCacheDir returns null when shared storage is unavailable, so the internal
		// cache is used instead.
		return null == dir ? getCacheDir() : dir;
	}

	/**
	 * Copies in 8 KB chunks and returns true only after the whole stream is written; a null stream
	 * or any IOException, including a missing source, returns false.
	 */
	private boolean copyToFile(Uri uri, File file) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			if (null == in) {
				return false;
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (null != in) {
					in.close();
				}
				if (null != out) {
					out.close();
				}
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}

	/**
	 * The picked pictures as local file paths.
	 */
	protected void onImagesSelected(ArrayList<String> paths) {

	}
}
