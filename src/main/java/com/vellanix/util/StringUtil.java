package com.vellanix.util;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Cac ham xu ly chuoi
 */
public class StringUtil {
	/**
	 * Tra ve strDefault neu gia tri la null
	 */
	public static String nvl(Object objValue, String strDefault) {
		return objValue == null ? strDefault : objValue.toString();
	}

	/**
	 * Thay tat ca chuoi strFind bang strReplace (khong dung bieu thuc chinh quy)
	 */
	public static String replaceAll(String strSource, String strFind, String strReplace) {
		return strSource == null ? null : strSource.replace(strFind, strReplace);
	}

	/**
	 * Ma hoa mot chieu bang MessageDigest, ket qua la chuoi hex chu thuong
	 */
	public static String encrypt(String strText, String strAlgorithm) throws Exception {
		byte[] btDigest = MessageDigest.getInstance(strAlgorithm).digest(strText.getBytes("UTF-8"));
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < btDigest.length; i++)
			buf.append(Integer.toHexString((btDigest[i] & 0xFF) | 0x100).substring(1));
		return buf.toString();
	}

	public static String format(Date dt, String strPattern) {
		return new SimpleDateFormat(strPattern).format(dt);
	}
}
