package com.vellanix.swing;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Van ban co do dai toi da; phan nhap lam vuot qua bi bo
 */
public class LimitedDocument extends PlainDocument {
	private int miMaxLength;

	public LimitedDocument(int iMaxLength) {
		miMaxLength = iMaxLength;
	}

	public void insertString(int iOffset, String str, AttributeSet attr) throws BadLocationException {
		if (str == null || getLength() + str.length() > miMaxLength)
			return;
		super.insertString(iOffset, str, attr);
	}
}
