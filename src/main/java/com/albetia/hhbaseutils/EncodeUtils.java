/*
 * Adapts the Base64 coders to strings for the server protocol. decode runs Base64 text through
 * Base64StreamDecoder and reads the bytes as UTF-8. hash digests the UTF-8 bytes with MD5 and
 * encodes the digest with Base64TextEncoder.
 */
package com.albetia.hhbaseutils;

import android.text.TextUtils;

import com.albetia.hhbaseutils.encoding.Base64StreamDecoder;
import com.albetia.hhbaseutils.encoding.Base64TextEncoder;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 服务器协议的编码：字符串值的 Base64 解码，密码的摘要
 */
public class EncodeUtils {

	/**
	 * Base64 text (line breaks ignored) decoded to UTF-8 text. null, "" and text that is not
	 * Base64 give "".
	 */
	public static String decode(String text) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}
		try {
			// A character outside the alphabet makes the decoder throw IOException, which the
			// catch below turns into "".
			byte[] bytes = new Base64StreamDecoder().encodeString(text);
			return new String(bytes, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Base64 of the MD5 digest of the UTF-8 bytes: 24 characters ending in "==". The app sends
	 * hash(hash(password)).
	 */
	public static String hash(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			return new Base64TextEncoder().encodeToString(bytes);
		} catch (NoSuchAlgorithmException e) {
			// Both failures are rethrown unchecked: every Java platform must supply MD5 and UTF-8,
			// so callers are given no checked exception to handle.
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
