package com.vellanix.dictionary;

import java.util.Hashtable;

/**
 * Tu dien dung chung cua giao dien theo ngon ngu hien tai
 */
public class DefaultDictionary {
	public static final String DICTIONARY_PATH = "resource/com/vellanix/dictionary/";
	private static final String[] SUPPORTED_LANGUAGE = {"VN", "EN"};
	private static Hashtable mhtDictionary = new Hashtable();
	private static String mstrCurrentLanguage = "VN";

	public static void setCurrentLanguage(String strLanguage) {
		mstrCurrentLanguage = strLanguage;
	}

	public static String getCurrentLanguage() {
		return mstrCurrentLanguage;
	}

	public static String[] getSupportedLanguage() {
		return SUPPORTED_LANGUAGE;
	}

	/**
	 * Lay tu dien cua mot ngon ngu, doc tu file o lan goi dau
	 */
	public static Dictionary getDictionary(String strLanguage) {
		return loadDictionary(mhtDictionary, DICTIONARY_PATH + "Default_" + strLanguage + ".txt");
	}

	public static String getString(String strKey) {
		Dictionary dic = getDictionary(mstrCurrentLanguage);
		return dic == null ? "" : dic.getString(strKey);
	}

	/**
	 * Doc tu dien qua bang dem; file khong doc duoc thi tra ve null
	 */
	static synchronized Dictionary loadDictionary(Hashtable ht, String strPath) {
		Dictionary dic = (Dictionary) ht.get(strPath);
		if (dic == null) {
			try {
				dic = new Dictionary(strPath);
				ht.put(strPath, dic);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return dic;
	}
}
