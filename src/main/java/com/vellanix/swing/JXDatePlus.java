package com.vellanix.swing;

/**
 * O nhap ngay dang dd/MM/yyyy; FormData kiem tra dinh dang khi validateInput
 */
public class JXDatePlus extends JXText {
	public static final String FORMAT = "dd/MM/yyyy";

	public JXDatePlus() {
		addAllowanceBoundary('0', '9');
		addAllowanceBoundary('/', '/');
		setColumns(10);
	}
}
