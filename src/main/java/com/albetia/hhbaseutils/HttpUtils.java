/*
 * Sends blocking HTTP requests over HttpURLConnection. request and requestWithFiles build the
 * whole body in memory, as a URL-encoded form or as multipart, and hand it to send; get sends no
 * body. send opens the connection, writes the body with a fixed length and reads the answer
 * through readResponse. Every path turns an IOException into null, and so does any status other
 * than 200.
 */
package com.albetia.hhbaseutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP 请求，阻塞当前线程，要在子线程调用。成功时返回响应体，失败（非 200 或异常）返回 null。
 */
public class HttpUtils {
	/**
	 * Milliseconds: 10 s to connect and 30 s between reads, shared by every request.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;
	private static final String CHARSET = "UTF-8";
	private static final String LINE_END = "\r\n";

	/**
	 * POSTs params as an application/x-www-form-urlencoded body (UTF-8). A null value is sent
	 * empty.
	 */
	public static String request(String url, Map<String, String> params) {
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// A '&' goes before every pair but the first, so {a="x y", b=null} gives
					// "a=x+y&b=" (URLEncoder writes a space as '+'). Pair order follows the map's
					// iteration order.
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
							.append(URLEncoder.encode(valueOf(entry.getValue()), CHARSET));
				}
			}
			return send(url, "POST", "application/x-www-form-urlencoded; charset=" + CHARSET,
					body.toString().getBytes(CHARSET));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * POSTs a multipart/form-data body: a text part per param and a file part per entry of files
	 * (part name -> local path). A file that cannot be read fails the whole request.
	 */
	public static String requestWithFiles(String url, Map<String, String> params,
			Map<String, String> files) {
		// The boundary is the fixed prefix plus the current time in milliseconds. The same string,
		// after "--", opens every part, and with "--" added at the end it closes the body.
		String boundary = "----HHBoundary" + System.currentTimeMillis();
		try {
			// Everything, file contents included, is held in memory so that send can declare the
			// exact length up front.
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					body.write(("--" + boundary + LINE_END
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\""
							+ LINE_END + "Content-Type: text/plain; charset=" + CHARSET + LINE_END
							+ LINE_END + valueOf(entry.getValue()) + LINE_END).getBytes(CHARSET));
				}
			}
			if (files != null) {
				for (Map.Entry<String, String> entry : files.entrySet()) {
					File file = new File(entry.getValue());
					body.write(("--" + boundary + LINE_END
							+ "Content-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"; filename=\"" + file.getName() + "\"" + LINE_END
							+ "Content-Type: application/octet-stream" + LINE_END + LINE_END)
									.getBytes(CHARSET));
					// A missing or unreadable file throws here; the catch returns null and nothing
					// is sent.
					InputStream input = new FileInputStream(file);
					try {
						copy(input, body);
					} finally {
						input.close();
					}
					// The CRLF ends the file content before the next boundary line.
					body.write(LINE_END.getBytes(CHARSET));
				}
			}
			body.write(("--" + boundary + "--" + LINE_END).getBytes(CHARSET));
			return send(url, "POST", "multipart/form-data; boundary=" + boundary, body.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 普通的 GET 请求
	 */
	public static String get(String url) {
		return send(url, "GET", null, null);
	}

	/**
	 * A null body sends none (GET); otherwise it goes out with its contentType.
	 */
	private static String send(String url, String method, String contentType, byte[] body) {
		HttpURLConnection connection = null;
		try {
			connection = openConnection(url, method);
			// setDoOutput must come before getOutputStream. The fixed length sets Content-Length
			// and lets the connection stream the bytes without buffering them again.
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream output = connection.getOutputStream();
				output.write(body);
				output.close();
			}
			// For GET nothing has been sent yet; getResponseCode inside readResponse triggers the
			// request.
			return readResponse(connection);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static HttpURLConnection openConnection(String url, String method) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		connection.setRequestMethod(method);
		// The response cache is not used, so every call reaches the server.
		connection.setUseCaches(false);
		return connection;
	}

	/**
	 * The body as UTF-8 text for a 200 answer, otherwise null.
	 */
	private static String readResponse(HttpURLConnection connection) throws IOException {
		// Only 200 counts; a 201 or 204 also gives null, the same as a failure.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		InputStream input = connection.getInputStream();
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			copy(input, output);
			return output.toString(CHARSET);
		} finally {
			input.close();
		}
	}

	/**
	 * Without this, URLEncoder.encode would throw on null and string concatenation would insert
	 * the text "null".
	 */
	private static String valueOf(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Copies in 8 KB chunks until end of stream. Neither stream is closed; that is left to the
	 * callers.
	 */
	private static void copy(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[8192];
		int length;
		while ((length = input.read(buffer)) != -1) {
			output.write(buffer, 0, length);
		}
	}
}
