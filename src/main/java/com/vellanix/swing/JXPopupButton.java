package com.vellanix.swing;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * Nut bam hien menu popupMenu ngay duoi nut, sau khi cac ActionListener da chay
 */
public class JXPopupButton extends JButton {
	public JPopupMenu popupMenu = new JPopupMenu();

	public void setPopupMenu(JPopupMenu pm) {
		popupMenu = pm;
	}

	protected void fireActionPerformed(ActionEvent e) {
		super.fireActionPerformed(e);
		if (popupMenu != null)
			popupMenu.show(this, 0, getHeight());
	}
}
