package com.vellanix.swing;

import com.vellanix.dictionary.Dictionary;

import javax.swing.JApplet;

/**
 * Applet dung giao dien tu file dinh nghia (buildForm); cac khoa cap dau khac "Form" cua file la
 * cau hinh (getConfig)
 */
public class JXApplet extends JApplet implements LanguageUpdatable {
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

	/**
	 * Cau hinh trong file dinh nghia; chi co sau buildForm
	 */
	public Dictionary getConfig() {
		return formData.getDefinition();
	}

	/**
	 * Chay duoc ca truoc buildForm (khi chua co thanh phan nao)
	 */
	public void updateLanguage() throws Exception {
		formData.updateLanguage();
	}
}
