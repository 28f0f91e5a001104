/*
 * Holds one static helper comparing two objects, counting two nulls as equal.
 */
package com.zenvirix.baicaihui.utils.countdown;

public class EqualsUtil {

	/**
	 * 空安全的equals比较
	 */
	public static boolean equalsNullSafe(Object v1, Object v2) {
		return v1 == null ? v2 == null : v1.equals(v2);
	}
}
