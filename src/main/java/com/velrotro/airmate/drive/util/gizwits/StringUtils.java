/*
 * Holds a network-error prompt, a log constant and a null-or-empty check.
 */
package com.velrotro.airmate.drive.util.gizwits;

/**
 * 提示管理类
 *
 */
public final class StringUtils {
	
	public static final String NET_ERROR = "网络较差，请检查网络连接";
	
	public static final int LOG = 5;
	
	
	/**
	 * Returns true for null or "" only; a string of spaces counts as non-empty.
	 */
	public static boolean isNull(Object string) {
		if(string == null || "".equals(string)) {
			return true;
		} else {
			return false;
		}
	}
	
}
