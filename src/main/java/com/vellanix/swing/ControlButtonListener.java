package com.vellanix.swing;

/**
 * Form dung thanh nut PanelControlButton. Ma hanh dong: 0 xem, 1 them, 9 them ban sao, 2 sua,
 * 3 xoa, 4 tim kiem, 6 ghi, 7 huy.
 */
public interface ControlButtonListener {
	/**
	 * Cho phep hay khong chuyen tu hanh dong iOldAction sang iNewAction
	 */
	public boolean validateInput(int iOldAction, int iNewAction);

	/**
	 * Dat trang thai cac o nhap khi hanh dong da doi
	 */
	public void onChangeAction(int iOldAction, int iNewAction);

	public boolean add();

	public boolean modify();

	public boolean remove();

	public boolean search();

	/**
	 * Cac chu quyen cua form: S xem, I them, U sua, D xoa
	 */
	public String getPermission();
}
