package com.vellanix.util;

/**
 * Cac ham xu ly so
 */
public class NumberUtil {
	/**
	 * Kiem tra chuoi co phai so nguyen hop le (Integer.parseInt doc duoc)
	 */
	public static boolean isNumber(String strValue) {
		try {
			Integer.parseInt(strValue);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
}
