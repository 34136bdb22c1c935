package com.vellanix.swing;

import com.vellanix.dictionary.Dictionary;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Cua so cua ung dung, dung giao dien tu file dinh nghia (buildForm). Dong cua so thi goi
 * onClosing(); mac dinh la dong luon.
 */
public class JXFrame extends JFrame implements LanguageUpdatable {
	protected FormData formData = new FormData(this);

	public JXFrame() {
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				onClosing();
			}
		});
	}

	/**
	 * Tao giao dien tu resource/<getKey()>.txt
	 */
	public void buildForm() throws Exception {
		formData.build();
	}

	public Dictionary getDictionary() {
		return formData.getDictionary();
	}

	/**
	 * Khoa cua form: ten lop voi dau cham doi thanh "/"
	 */
	public String getKey() {
		return getClass().getName().replace('.', '/');
	}

	/**
	 * Kiem tra cac o bat buoc va o ngay, bao loi neu sai
	 */
	public boolean validateInput() {
		return formData.validateInput();
	}

	public void updateLanguage() throws Exception {
		formData.updateLanguage();
	}

	public void onClosing() {
		exit();
	}

	/**
	 * Dong cua so (khong hoi lai)
	 */
	public void exit() {
		dispose();
	}
}
