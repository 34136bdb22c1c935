package com.vellanix.swing;

import com.vellanix.dictionary.DefaultDictionary;
import com.vellanix.util.Global;
import com.vellanix.util.StringUtil;

import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Thanh nut them/sua/xoa/tim/ghi/huy/thoat cua form, dieu khien qua ControlButtonListener.
 * Bam nut them, sua hoac tim thi chuyen sang trang thai nhap (chi con Ghi va Huy); Ghi goi add,
 * modify hoac search cua form. Che do lam ngay (setDirectAction) goi add, modify ngay khi bam.
 */
public class PanelControlButton extends JPanel implements ActionListener, LanguageUpdatable {
	public JButton btnAdd = new JButton();
	public JButton btnAddCopy = new JButton();
	public JButton btnModify = new JButton();
	public JButton btnRemove = new JButton();
	public JButton btnSearch = new JButton();
	public JButton btnSave = new JButton();
	public JButton btnCancel = new JButton();
	public JButton btnExit = new JButton();
	protected JCheckBox chkContinuousAdding = new JCheckBox();

	protected ControlButtonListener listener;
	/**
	 * Hanh dong hien tai: 0 xem, 1 them, 9 them ban sao, 2 sua, 4 tim kiem
	 */
	protected int miAction = 0;
	private boolean mbDirectAction = false;

	public PanelControlButton(ControlButtonListener lsn) {
		listener = lsn;
		setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
		JButton[] abtn = {btnAdd, btnAddCopy, btnModify, btnRemove, btnSearch, btnSave, btnCancel, btnExit};
		for (int i = 0; i < abtn.length; i++)
			abtn[i].addActionListener(this);
		updateLanguage();
		// Form goi setNormalState sau buildForm; o day chi xep cac nut thuong
		addNormalButtons();
	}

	/**
	 * true: bam Them/Sua goi add()/modify() cua form ngay (form tu mo hop thoai nhap lieu)
	 */
	public void setDirectAction(boolean bDirectAction) {
		mbDirectAction = bDirectAction;
	}

	public void updateLanguage() {
		btnAdd.setText(DefaultDictionary.getString("ControlButton.Add"));
		btnAddCopy.setText(DefaultDictionary.getString("ControlButton.AddCopy"));
		btnModify.setText(DefaultDictionary.getString("ControlButton.Modify"));
		btnRemove.setText(DefaultDictionary.getString("ControlButton.Remove"));
		btnSearch.setText(DefaultDictionary.getString("ControlButton.Search"));
		btnSave.setText(DefaultDictionary.getString("ControlButton.Save"));
		btnCancel.setText(DefaultDictionary.getString("ControlButton.Cancel"));
		btnExit.setText(DefaultDictionary.getString("ControlButton.Exit"));
		chkContinuousAdding.setText(DefaultDictionary.getString("ControlButton.ContinuousAdding"));
	}

	/**
	 * Trang thai xem: hien cac nut thuong, bat tat theo quyen
	 */
	public void setNormalState() {
		miAction = 0;
		addNormalButtons();
		checkPermission();
	}

	private void addNormalButtons() {
		removeAll();
		add(btnAdd);
		add(btnAddCopy);
		add(btnModify);
		add(btnRemove);
		add(btnSearch);
		add(chkContinuousAdding);
		add(btnExit);
		revalidate();
		repaint();
	}

	private void setEditState() {
		removeAll();
		add(btnSave);
		add(btnCancel);
		btnSave.setEnabled(true);
		btnCancel.setEnabled(true);
		revalidate();
		repaint();
	}

	/**
	 * I: them va them ban sao, U: sua, D: xoa, S: tim kiem
	 */
	public void checkPermission() {
		String strPermission = StringUtil.nvl(listener.getPermission(), "");
		btnAdd.setEnabled(strPermission.indexOf('I') >= 0);
		btnAddCopy.setEnabled(strPermission.indexOf('I') >= 0);
		btnModify.setEnabled(strPermission.indexOf('U') >= 0);
		btnRemove.setEnabled(strPermission.indexOf('D') >= 0);
		btnSearch.setEnabled(strPermission.indexOf('S') >= 0);
	}

	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();
		if (obj == btnAdd)
			changeAction(1);
		else if (obj == btnAddCopy)
			addCopy();
		else if (obj == btnModify)
			changeAction(2);
		else if (obj == btnSearch)
			changeAction(4);
		else if (obj == btnRemove) {
			if (listener.validateInput(miAction, 3))
				listener.remove();
		} else if (obj == btnSave)
			save();
		else if (obj == btnCancel)
			cancel();
		else if (obj == btnExit && exit())
			close();
	}

	/**
	 * Xu ly nut them ban sao
	 */
	public void addCopy() {
		changeAction(9);
	}

	private void changeAction(int iNewAction) {
		if (!listener.validateInput(miAction, iNewAction))
			return;
		if (mbDirectAction && iNewAction != 4) {
			boolean bDone = iNewAction == 2 ? listener.modify() : listener.add();
			if (bDone && iNewAction == 1)
				completeAdd();
			return;
		}
		listener.onChangeAction(miAction, iNewAction);
		miAction = iNewAction;
		setEditState();
	}

	/**
	 * Ghi: goi add, modify hoac search theo hanh dong dang lam roi tro ve trang thai xem
	 */
	private void save() {
		int iOldAction = miAction;
		if (!listener.validateInput(iOldAction, 6))
			return;
		boolean bDone = true;
		if (iOldAction == 1 || iOldAction == 9)
			bDone = listener.add();
		else if (iOldAction == 2)
			bDone = listener.modify();
		else if (iOldAction == 4)
			bDone = listener.search();
		if (!bDone)
			return;
		// Nut ve trang thai thuong truoc, de form khoa nut sua/xoa cua dong trang thai 2 sau do
		setNormalState();
		listener.onChangeAction(iOldAction, 6);
		listener.onChangeAction(6, 0);
		if (iOldAction == 1)
			completeAdd();
	}

	private void cancel() {
		int iOldAction = miAction;
		setNormalState();
		listener.onChangeAction(iOldAction, 7);
		listener.onChangeAction(7, 0);
	}

	/**
	 * Chay sau khi them thanh cong: neu chon them lien tuc thi bat dau them dong tiep
	 */
	public void completeAdd() {
		if (isContinuousAdding())
			btnAdd.doClick();
	}

	public boolean isContinuousAdding() {
		return chkContinuousAdding.isSelected();
	}

	/**
	 * Co dong duoc form khong: dang nhap do thi hoi ghi (Yes), bo (No) hay o lai (Cancel)
	 */
	public boolean exit() {
		if (miAction == 0)
			return true;
		int iResult = MessageBox.showConfirmDialog(this, DefaultDictionary.getString("Confirm.SaveOnExit"), Global.APP_NAME, JOptionPane.YES_NO_CANCEL_OPTION);
		if (iResult == JOptionPane.YES_OPTION)
			save();
		else if (iResult == JOptionPane.NO_OPTION)
			cancel();
		return miAction == 0;
	}

	private void close() {
		Window wnd = SwingUtilities.getWindowAncestor(this);
		if (wnd instanceof JXFrame)
			((JXFrame) wnd).exit();
		else if (wnd instanceof JXDialog)
			((JXDialog) wnd).exit();
		else if (wnd != null)
			wnd.dispose();
	}
}
