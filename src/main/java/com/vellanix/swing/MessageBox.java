package com.vellanix.swing;

import com.vellanix.dictionary.ErrorDictionary;
import com.vellanix.util.AppException;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Hop thong bao; loi AppException duoc dich qua ErrorDictionary
 */
public class MessageBox {
	public static void showMessageDialog(Component parent, Object objMessage, String strTitle, int iMessageType) {
		JOptionPane.showMessageDialog(parent, getText(objMessage), strTitle, iMessageType);
	}

	public static void showMessageDialog(Component parent, Object objMessage, String strTitle) {
		showMessageDialog(parent, objMessage, strTitle, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Dong hop bang nut dong cua so duoc coi la chon No (hoac Cancel neu co nut Cancel)
	 */
	public static int showConfirmDialog(Component parent, Object objMessage, String strTitle, int iOptionType) {
		int iResult = JOptionPane.showConfirmDialog(parent, getText(objMessage), strTitle, iOptionType, JOptionPane.QUESTION_MESSAGE);
		if (iResult == JOptionPane.CLOSED_OPTION && iOptionType == JOptionPane.YES_NO_OPTION)
			return JOptionPane.NO_OPTION;
		if (iResult == JOptionPane.CLOSED_OPTION && iOptionType == JOptionPane.YES_NO_CANCEL_OPTION)
			return JOptionPane.CANCEL_OPTION;
		return iResult;
	}

	/**
	 * Chu hien thi cua thong bao: AppException lay theo ma loi, loi khac lay getMessage()
	 */
	private static String getText(Object objMessage) {
		if (objMessage instanceof AppException) {
			AppException e = (AppException) objMessage;
			String strText = ErrorDictionary.getString(e.getReason(), e.getParameters());
			return strText.equals(e.getReason()) ? e.getMessage() : strText;
		}
		if (objMessage instanceof Throwable) {
			Throwable e = (Throwable) objMessage;
			return e.getMessage() != null ? e.getMessage() : e.toString();
		}
		return String.valueOf(objMessage);
	}
}
