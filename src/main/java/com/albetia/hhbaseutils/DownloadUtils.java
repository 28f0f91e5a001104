/*
 * Streams an HTTP GET response straight into a file on the calling thread. The status is checked
 * before the file is touched, the body is copied in 8 KB chunks, and the outer finally always
 * disconnects the connection.
 */
package com.albetia.hhbaseutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件，阻塞当前线程，要在子线程调用
 */
public class DownloadUtils {
	/**
	 * Milliseconds: 10 s to connect and 30 s of silence allowed between reads.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * GETs url into savePath, creating its folder when missing. Returns false when the server does
	 * not answer 200 or anything fails; a partly written file is then deleted.
	 */
	public static boolean downloadFile(String url, String savePath) {
		HttpURLConnection connection = null;
		File file = new File(savePath);
		// Set only once the output file is open, so a failed connect or a non-200 answer never
		// deletes a file already at savePath.
		boolean writing = false;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod("GET");
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				// The result is not checked; a folder that could not be made shows up as
				// FileOutputStream throwing, and the catch then returns false.
				parent.mkdirs();
			}
			InputStream input = connection.getInputStream();
			OutputStream output = new FileOutputStream(file);
			writing = true;
			try {
				byte[] buffer = new byte[8192];
				int length;
				while ((length = input.read(buffer)) != -1) {
					output.write(buffer, 0, length);
				}
			} finally {
				output.close();
				input.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			if (writing) {
				file.delete();
			}
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
