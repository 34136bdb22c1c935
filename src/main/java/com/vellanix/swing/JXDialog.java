package com.vellanix.swing;

import com.vellanix.dictionary.Dictionary;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Hop thoai dung giao dien tu file dinh nghia (buildForm). Dong hop thoai thi goi onClosing();
 * afterOpen() chay khi hop thoai vua hien.
 */
public class JXDialog extends JDialog implements LanguageUpdatable {
	protected FormData formData = new FormData(this);

	/**
	 * parent la thanh phan bat ky; cua so chua no lam cua so cha cua hop thoai
	 */
	public JXDialog(Component parent, boolean bModal) {
		super(getWindow(parent), bModal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				afterOpen();
			}

			public void windowClosing(WindowEvent e) {
				onClosing();
			}
		});
	}

	private static Window getWindow(Component parent) {
		return parent == null || parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
	}

	public void buildForm() throws Exception {
		formData.build();
	}

	public Dictionary getDictionary() {
		return formData.getDictionary();
	}

	public String getKey() {
		return getClass().getName().replace('.', '/');
	}

	public boolean validateInput() {
		return formData.validateInput();
	}

	/**
	 * Chay ngay sau khi hop thoai hien len
	 */
	public void afterOpen() {
	}

	/**
	 * Co o nhap nao khac gia tri luc backup() khong
	 */
	public boolean isChanged() {
		return formData.isChanged();
	}

	public void backup() {
		formData.backup();
	}

	public void updateLanguage() throws Exception {
		formData.updateLanguage();
	}

	public void onClosing() {
		exit();
	}

	public void exit() {
		dispose();
	}
}
