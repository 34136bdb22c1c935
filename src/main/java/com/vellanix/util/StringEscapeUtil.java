package com.vellanix.util;

/**
 * Cac ham escape chuoi
 */
public class StringEscapeUtil {
	/**
	 * Nhan doi dau nhay don de dat gia tri trong chuoi SQL
	 */
	public static String escapeSql(String strValue) {
		return StringUtil.replaceAll(strValue, "'", "''");
	}
}
