/*
 * Stores the logged-in user's session data as strings in the private SharedPreferences file
 * "AdPlatform" and reads it back. Model objects are written by reflection, one entry per declared
 * field under the field's name, but read back by fixed keys, so the key strings in the getters and
 * in clearUser have to match the model field names. Logging out does not delete entries; it
 * overwrites them with defaults such as user id "0". Every write uses commit, which writes
 * synchronously on the calling thread.
 */
package com.zenvirix.baicaihui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.base.setting.SettingApi;
import com.zenvirix.baicaihui.model.LoginModel;
import com.zenvirix.baicaihui.model.user.UserCenterModel;

import java.lang.reflect.Field;

/**
 * 用户操作类
 * 
 */
public class SessionPrefs {
	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("AdPlatform",
				Context.MODE_PRIVATE);
	}

	private static SharedPreferences.Editor getEditor(Context context) {
		return getPrefs(context).edit();
	}

	/**
	 * A session counts as logged in only if user_id is non-empty and not "0"; clearUser writes
	 * "0", and a key never written reads as "".
	 */
	public static boolean isLoggedIn(Context context) {
		String userId = getPrefs(context).getString("user_id", "");
		return !TextUtils.isEmpty(userId) && !"0".equals(userId);
	}

	public static String getUserId(Context context) {
		// Defaults to "0" when absent, the same value isLoggedIn treats as logged out.
		return getPrefs(context).getString("user_id", "0");
	}

	public static String getAddressJson(Context context) {
		// The key spelling here must match the one clearUser resets, or a logout would leave the
		// old address in place.
		return getPrefs(context).getString("adress_json", "");
	}

	public static String getUserRole(Context context) {
		return getPrefs(context).getString("user_role", "0");
	}

	public static String getLoginName(Context context) {
		return getPrefs(context).getString("login_name", "");
	}

	// 只保存基本信息用于用户中心的显示
	public static void saveUserCenter(Context context, UserCenterModel model) {
		if (model != null) {
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("AdPlatform",
							Context.MODE_PRIVATE);
			// getDeclaredFields covers only fields declared on the model's own class, not
			// inherited ones; each non-null value is stored through toString, so numbers are kept
			// in their string form.
			Field[] fields = model.getClass().getDeclaredFields();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			try {
				for (int i = 0; i < fields.length; i++) {
					Field field = fields[i];
					// 打开私有访问
					field.setAccessible(true);
					// Unlike saveLoginModel, empty strings are still stored here, so a blank field
					// overwrites an earlier value; a null field leaves the old entry in place.
					if (field.get(model) != null) {// 过滤空值
						editor.putString(field.getName(), field.get(model)
								.toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// If reflection throws, the loop stops, but this still commits the fields that
				// were put before the failure.
				editor.commit();
			}
		}
	}

	// 获取用户固定类
	public static UserCenterModel getUserCenterModel(Context context) {
		// Defaults are "0" for ids and counters and "" for name and image, so a key never written
		// reads like a cleared one, except nick_name, which clearUser sets to the no_login string.
		UserCenterModel model = new UserCenterModel();
		SharedPreferences sharedPreferences = context
				.getSharedPreferences("AdPlatform",
						Context.MODE_PRIVATE);
		model.setUser_id(sharedPreferences.getString("user_id", "0"));// 用户id
		model.setNick_name(sharedPreferences.getString("nick_name", ""));// 昵称
		model.setHead_img(sharedPreferences.getString("head_img", ""));
		model.setSystem_num(sharedPreferences
				.getString("system_num", "0"));
		model.setCancelled(sharedPreferences.getString("cancelled", "0"));
		model.setComplete(sharedPreferences.getString("complete", "0"));
		model.setTake_delivery(sharedPreferences.getString(
				"take_delivery", "0"));
		model.setWait_delivery(sharedPreferences.getString(
				"wait_delivery", "0"));
		model.setNo_pay(sharedPreferences.getString("no_pay", "0"));
		model.setUser_id(sharedPreferences.getString("user_id", "0"));
		model.setUser_role(sharedPreferences.getString("user_role", "0"));
		model.setMonth_purchase_fee(sharedPreferences.getString(
				"month_purchase_fee", "0"));
		model.setDay_purchase_fee(sharedPreferences.getString(
				"day_purchase_fee", "0"));
		model.setDay_pay_amount(sharedPreferences.getString(
				"day_pay_amount", "0"));
		model.setPurchasing_no(sharedPreferences.getString(
				"purchasing_no", "0"));
		model.setHead_img(sharedPreferences.getString("head_img", ""));
		return model;
	}

	public static String getValue(Context context, String key) {
		return getPrefs(context).getString(key, "");
	}

	public static void putValue(Context context, String key, String value) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putString(key, value);
		editor.commit();
	}

	// 保存用户信息
	public static void saveLoginModel(Context context, LoginModel model) {
		if (model != null) {
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("AdPlatform",
							Context.MODE_PRIVATE);
			Field[] fields = model.getClass().getDeclaredFields();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			try {
				for (int i = 0; i < fields.length; i++) {
					Field field = fields[i];
					// 打开私有访问
					field.setAccessible(true);
					// Skips null fields and fields whose string form is empty, so a partial login
					// response does not blank out a value already stored.
					if (field.get(model) != null
							&& !TextUtils.isEmpty(field.get(model).toString())) {// 过滤空值
						editor.putString(field.getName(), field.get(model)
								.toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				editor.commit();
			}
		}
	}

	// 清除登录信息
	public static void clearUser(Context context) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences("AdPlatform",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Resets values instead of removing keys; user_id "0" is what makes isLoggedIn return
		// false. clientid and login_name are not touched.
		editor.putString("user_id", "0");
		editor.putString("head_img", "");
		editor.putString("nick_name", context.getString(R.string.no_login));
		editor.putString("system_num", "0");
		editor.putString("cancelled", "0");
		editor.putString("complete", "0");
		editor.putString("take_delivery", "0");
		editor.putString("wait_delivery", "0");
		editor.putString("no_pay", "0");
		editor.putString("user_role", "0");
		editor.putString("month_purchase_fee", "0");
		editor.putString("day_purchase_fee", "0");
		editor.putString("day_pay_amount", "0");
		editor.putString("purchasing_no", "0");
		editor.putString("adress_json", "");
		editor.commit();
	}
	public static String getClientId(final Context context) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences("AdPlatform",
						Context.MODE_PRIVATE);
		String clientid = sharedPreferences.getString("clientid","");
		if (TextUtils.isEmpty(clientid)) {
			return "";
		}
		return clientid;
	}
	
	public static void uploadClientId(final Context context, final String clientid) {
		// An empty client id sends nothing. The user id is read before the thread starts, so the
		// server gets the session as it was at call time; the client id is not saved locally here.
		if(!TextUtils.isEmpty(clientid)){
			final String userId = SessionPrefs.getUserId(context);
			new Thread() {
				public void run() {
					SettingApi.updateDeviceState(userId, clientid);
				};
			}.start();
		}
	}
}
