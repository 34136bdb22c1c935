package com.vellanix.swing;

/**
 * Doi tuong doi tu dien cua ca ung dung sang ngon ngu strLanguage
 */
public interface LanguageChangeListener {
	public void changeDictionary(String strLanguage);
}
