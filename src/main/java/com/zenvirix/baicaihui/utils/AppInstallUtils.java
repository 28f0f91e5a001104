/*
 * Checks through the PackageManager whether a package is installed, with two fixed package names
 * wrapped as shortcuts around one private lookup. It also builds an InputFilter that keeps an
 * EditText's whole text a decimal number of bounded size, and appends that filter after the
 * field's existing ones.
 */
package com.zenvirix.baicaihui.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Whether the payment apps are installed, and a money input filter.
 */
public class AppInstallUtils {

	public static boolean isAlipayInstalled(Context context) {
		return isInstalled(context, "com.eg.android.AlipayGphone");
	}

	public static boolean isWechatInstalled(Context context) {
		return isInstalled(context, "com.tencent.mm");
	}

	/**
	 * Asks for the package's info with no flags only to test presence: the lookup throws
	 * NameNotFoundException when the package is absent, which becomes false.
	 */
	private static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Lets the field take only a number with at most intDigits digits before the point and at
	 * most decimals after it, e.g. (2, 7) allows "1234567.89" but not "12345678" or "1.234". An
	 * edit that would break this is dropped. Filters set before are kept.
	 */
	public static void setDecimalInputFilter(EditText editText, int decimals, int intDigits) {
		// Both parts allow zero digits, so "", "." and ".5" all match; with decimals 2 and
		// intDigits 7 this builds \d{0,7}(\.\d{0,2})?.
		final Pattern pattern = Pattern.compile("\\d{0," + intDigits + "}(\\.\\d{0," + decimals + "})?");
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
					int dstart, int dend) {
				// Builds the text the edit would produce: what precedes the replaced range, then
				// the inserted chars, then what follows. Testing this whole result catches a paste
				// in the middle that alone looks valid.
				String result = dest.subSequence(0, dstart).toString()
						+ source.subSequence(start, end)
						+ dest.subSequence(dend, dest.length());
				// Returning null keeps the edit as typed; returning "" replaces the typed or
				// pasted text with nothing.
				return pattern.matcher(result).matches() ? null : "";
			}
		};
		// Copies into an array one slot longer so earlier filters, such as a length limit, keep
		// working; this filter comes after them.
		InputFilter[] oldFilters = editText.getFilters();
		InputFilter[] filters = new InputFilter[oldFilters.length + 1];
		System.arraycopy(oldFilters, 0, filters, 0, oldFilters.length);
		filters[oldFilters.length] = filter;
		editText.setFilters(filters);
	}
}
