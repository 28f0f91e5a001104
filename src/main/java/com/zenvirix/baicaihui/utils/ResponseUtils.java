/*
 * Reads the msg field of a response through JsonUtils, and packs a code and a text into a Message
 * for a Handler; sendErrorMessage is sendResultMessage with what fixed at 100.
 */
package com.zenvirix.baicaihui.utils;

import android.os.Handler;
import android.os.Message;

import com.zenvirix.baicaihui.api.JsonUtils;

/**
 * Reads the message of a server response and hands results to a page Handler.
 */
public class ResponseUtils {

	/**
	 * The plain "msg" of a {code, msg, result} response, or "" when it is missing or the JSON is
	 * empty or invalid.
	 */
	public static String getResultMessage(String json) {
		return JsonUtils.parseOptString(json, "msg");
	}

	/**
	 * Sends what 100 with the result code in arg1 and the message in obj. Handlers treat an arg1
	 * of -1 as a network error.
	 */
	public static void sendErrorMessage(Handler handler, int code, String msg) {
		sendResultMessage(handler, 100, code, msg);
	}

	public static void sendResultMessage(Handler handler, int what, int arg1, String obj) {
		// obtainMessage takes a Message from the shared pool with its target already set to this
		// handler, so sendMessage delivers it there.
		Message message = handler.obtainMessage();
		message.what = what;
		message.arg1 = arg1;
		message.obj = obj;
		handler.sendMessage(message);
	}
}
