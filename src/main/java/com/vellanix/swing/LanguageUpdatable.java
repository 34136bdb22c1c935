package com.vellanix.swing;

/**
 * Doi tuong doi duoc chu hien thi khi doi ngon ngu
 */
public interface LanguageUpdatable {
	public void updateLanguage() throws Exception;
}
