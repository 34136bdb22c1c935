package com.vellanix.swing;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/**
 * Khung cuon chua mot VectorTable, co tieu de neu strTitle khac rong
 */
public class JTableContainer extends JScrollPane {
	/**
	 * bHeader = false thi bang khong co dong tieu de cot
	 */
	public JTableContainer(VectorTable table, String strTitle, boolean bHeader) {
		super(table);
		if (strTitle != null && !strTitle.equals(""))
			setBorder(BorderFactory.createTitledBorder(strTitle));
		if (!bHeader)
			table.setTableHeader(null);
	}
}
