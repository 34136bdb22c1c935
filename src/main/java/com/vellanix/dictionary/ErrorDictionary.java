package com.vellanix.dictionary;

import java.util.Hashtable;

/**
 * Tu dien thong bao loi theo ma loi, theo ngon ngu hien tai
 */
public class ErrorDictionary {
	private static Hashtable mhtDictionary = new Hashtable();
	private static String mstrCurrentLanguage = "VN";

	public static void setCurrentLanguage(String strLanguage) {
		mstrCurrentLanguage = strLanguage;
	}

	/**
	 * Lay thong bao cua ma loi, moi dau % lan luot thay bang mot tham so. Ma loi khong co trong tu
	 * dien thi tra ve chinh ma loi.
	 */
	public static String getString(String strCode, String... strParams) {
		Dictionary dic = DefaultDictionary.loadDictionary(mhtDictionary,
				DefaultDictionary.DICTIONARY_PATH + "Error_" + mstrCurrentLanguage + ".txt");
		String strText = dic == null ? "" : dic.getString(strCode);
		if (strText.equals(""))
			return strCode;
		StringBuffer buf = new StringBuffer();
		int iParam = 0;
		for (int i = 0; i < strText.length(); i++) {
			char c = strText.charAt(i);
			if (c == '%' && strParams != null && iParam < strParams.length)
				buf.append(strParams[iParam++]);
			else
				buf.append(c);
		}
		return buf.toString();
	}
}
