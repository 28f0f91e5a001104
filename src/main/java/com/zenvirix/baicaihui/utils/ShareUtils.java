/*
 * Turns each file into a content URI, puts all of them into one ACTION_SEND_MULTIPLE intent, and
 * starts it through a chooser.
 */
package com.zenvirix.baicaihui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * Hands image files to the system share sheet.
 */
public class ShareUtils {

	/**
	 * Files are shared as content URIs of the app's FileProvider, with read permission granted to
	 * the receiving app.
	 */
	public static void shareImages(Context context, ArrayList<File> files) {
		ArrayList<Uri> uris = new ArrayList<>();
		for (File file : files) {
			// The authority must match the provider registered in the app and the file must lie in
			// one of its configured paths, or getUriForFile throws IllegalArgumentException.
			uris.add(FileProvider.getUriForFile(context,
					"com.zenvirix.baicaihui.fileprovider", file));
		}
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("image/*");
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Intent chooser = Intent.createChooser(intent, null);
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
