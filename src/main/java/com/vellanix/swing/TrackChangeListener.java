package com.vellanix.swing;

/**
 * O nhap tu ghi nho gia tri de biet da bi sua hay chua
 */
public interface TrackChangeListener {
	public void backup();

	public void restore();

	public boolean isChanged();

	public void clearBackup();
}
