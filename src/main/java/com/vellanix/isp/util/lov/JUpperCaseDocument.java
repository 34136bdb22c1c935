package com.vellanix.isp.util.lov;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Van ban tu doi moi chu nhap vao thanh chu hoa
 */
public class JUpperCaseDocument extends PlainDocument {
	public void insertString(int iOffset, String str, AttributeSet attr) throws BadLocationException {
		super.insertString(iOffset, str == null ? null : str.toUpperCase(), attr);
	}
}
