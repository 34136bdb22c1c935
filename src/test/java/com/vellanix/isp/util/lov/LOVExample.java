package com.vellanix.isp.util.lov;

import com.vellanix.dictionary.DefaultDictionary;

import java.awt.GridLayout;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Vi du: o ma/ten chon tu danh muc tinh thanh, duoi no mot o co danh muc rong. Tham so: VN hoac EN
 */
public class LOVExample {
	/**
	 * Cac dong [ma, ten] cua danh muc
	 */
	static Vector getRows() {
		String[][] astrRow = {{"HN", "Hà Nội"}, {"HP", "Hải Phòng"}, {"HCM", "Hồ Chí Minh"}, {"DN", "Đà Nẵng"}, {"CT", "Cần Thơ"}};
		Vector vtRows = new Vector();
		for (int i = 0; i < astrRow.length; i++)
			vtRows.addElement(new Vector(Arrays.asList(astrRow[i])));
		return vtRows;
	}

	static Vector getColumnName() {
		return new Vector(Arrays.asList(new String[] {"Code", "Name"}));
	}

	public static void main(String[] args) throws Exception {
		if (args.length > 0)
			DefaultDictionary.setCurrentLanguage(args[0]);
		SwingUtilities.invokeAndWait(() -> {
			JFrame frm = new JFrame("LOVExample");
			frm.getContentPane().setLayout(new GridLayout(2, 1, 4, 4));
			frm.getContentPane().add(new PanelCommonLOV(frm, getColumnName(), getRows()));
			frm.getContentPane().add(new PanelCommonLOV(frm, getColumnName(), new Vector()));
			frm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frm.setSize(900, 100);
			frm.setLocationRelativeTo(null);
			frm.setVisible(true);
		});
	}
}
