package com.vellanix.swing;

import javax.swing.JTextArea;

/**
 * O nhap nhieu dong, go duoc tieng Viet nhu JXText
 */
public class JXTextArea extends JTextArea {
	public JXTextArea() {
		setLineWrap(true);
		setWrapStyleWord(true);
		addKeyListener(Skin.LANGUAGE_KEY_LISTENER);
	}
}
