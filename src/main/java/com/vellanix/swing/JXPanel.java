package com.vellanix.swing;

import com.vellanix.dictionary.Dictionary;

import javax.swing.JPanel;

/**
 * Khung chua co file dinh nghia rieng (buildForm), dung ben trong cua so hoac hop thoai
 */
public class JXPanel extends JPanel implements LanguageUpdatable {
	protected FormData formData = new FormData(this);

	public void buildForm() throws Exception {
		formData.build();
	}

	public Dictionary getDictionary() {
		return formData.getDictionary();
	}

	public String getKey() {
		return getClass().getName().replace('.', '/');
	}

	public void updateLanguage() throws Exception {
		formData.updateLanguage();
	}
}
