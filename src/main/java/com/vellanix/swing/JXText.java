package com.vellanix.swing;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JTextField;

/**
 * O nhap mot dong: go duoc tieng Viet, gioi han ky tu duoc go, Enter sang o sau, ghi nho gia tri
 */
public class JXText extends JTextField implements TrackChangeListener {
	private boolean mbNextFocusOnEnter = false;
	/**
	 * Cac cap [tu, den] cua ky tu duoc go; rong la cho go moi ky tu
	 */
	private Vector mvtBoundary = new Vector();
	private String mstrBackup = null;

	public JXText() {
		addKeyListener(Skin.LANGUAGE_KEY_LISTENER);
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (mbNextFocusOnEnter && e.getKeyCode() == KeyEvent.VK_ENTER) {
					transferFocus();
					e.consume();
				}
			}

			public void keyTyped(KeyEvent e) {
				if (!isAllowed(e.getKeyChar()))
					e.consume();
			}
		});
	}

	public void setNextFocusOnEnter(boolean bNextFocusOnEnter) {
		mbNextFocusOnEnter = bNextFocusOnEnter;
	}

	/**
	 * Chi cho go cac ky tu trong khoang tu cFrom den cTo (cong them cac khoang da co)
	 */
	public void addAllowanceBoundary(char cFrom, char cTo) {
		mvtBoundary.addElement(new char[] {cFrom, cTo});
	}

	private boolean isAllowed(char c) {
		if (mvtBoundary.size() == 0 || Character.isISOControl(c) || c == KeyEvent.CHAR_UNDEFINED)
			return true;
		for (int i = 0; i < mvtBoundary.size(); i++) {
			char[] ac = (char[]) mvtBoundary.elementAt(i);
			if (c >= ac[0] && c <= ac[1])
				return true;
		}
		return false;
	}

	public void backup() {
		mstrBackup = getText();
	}

	public void restore() {
		if (mstrBackup != null)
			setText(mstrBackup);
	}

	public boolean isChanged() {
		return mstrBackup != null && !mstrBackup.equals(getText());
	}

	public void clearBackup() {
		mstrBackup = null;
	}
}
