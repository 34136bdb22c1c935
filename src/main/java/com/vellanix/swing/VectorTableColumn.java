package com.vellanix.swing;

import javax.swing.table.TableColumn;

/**
 * Cot cua VectorTable; mbEditable cho biet o cua cot co sua duoc khong
 */
public class VectorTableColumn extends TableColumn {
	boolean mbEditable;

	public VectorTableColumn(int iModelIndex, String strHeader, boolean bEditable) {
		super(iModelIndex);
		setHeaderValue(strHeader);
		mbEditable = bEditable;
	}
}
