/*
 * Runs a list-and-detail editing form where a table named "List" holds one row per record and the
 * indexed detail fields show the selected row. The control-button panel calls validateInput and
 * onChangeAction when the action changes, then add, modify, remove or search. Each of these copies
 * field values into a DDTP request, sends it, and mirrors the server's answer in the table rows.
 * Column 0 of each row is the primary key, and it always comes from the server or from the table,
 * never from the fields.
 */
package com.vellanix.swing;

import com.vellanix.ddtp.DDTP;
import com.vellanix.ddtp.Transmitter;
import com.vellanix.util.Global;

import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Form danh sach chung: bang "List" (o nhap khong co chi so dong), cac o nhap chi tiet co chi so
 * dong (@n, cot 0 la khoa chinh) va thanh nut "ControlButton". Them, sua, xoa, tim gui qua
 * transmitter toi lop xu ly co ten la getKey() voi "/" doi thanh ".".
 */
public abstract class AbstractSimpleListForm extends JXFrame implements ControlButtonListener {
	/**
	 * jbInit ends with search(), which sends through this transmitter, so set it before jbInit.
	 */
	protected Transmitter transmitter;

	public void setTransmitter(Transmitter tms) {
		transmitter = tms;
	}

	/**
	 * Tao giao dien, dua ve trang thai xem va nap danh sach
	 */
	public void jbInit() throws Exception {
		buildForm();
		((PanelControlButton) formData.getLayout("ControlButton")).setNormalState();
		// Action 0 puts the form in view state: fields disabled, list enabled, and the current row
		// loaded.
		onChangeAction(0, 0);
		getList().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skipping adjusting events means loadRow runs once per finished selection change,
				// not once per mouse drag step.
				if (!e.getValueIsAdjusting())
					loadRow();
			}
		});
		search();
	}

	private VectorTable getList() {
		return (VectorTable) formData.getField("List");
	}

	private DDTP send(String strFunction, DDTP request) throws Exception {
		return transmitter.sendRequest(getKey().replace('/', '.'), strFunction, request);
	}

	private void loadRow() {
		try {
			// With no selection (-1), every field except List is cleared.
			if (getList().getSelectedRow() >= 0)
				formData.loadFieldValue(getList().getRow(getList().getSelectedRow()));
			else
				formData.clearFieldValueExclude(new String[] {"List"});
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
		}
	}

	public boolean validateInput(int iOldAction, int iNewAction) {
		// Copy (9), modify (2) and delete (3) need a selected row; saving (6) after add, copy or
		// modify runs the mandatory and date checks.
		if (iNewAction == 9 || iNewAction == 2 || iNewAction == 3)
			return getList().getSelectedRow() >= 0;
		if ((iOldAction == 1 || iOldAction == 9 || iOldAction == 2) && iNewAction == 6)
			return validateInput();
		return true;
	}

	public void onChangeAction(int iOldAction, int iNewAction) {
		if (iNewAction == 0 || iNewAction == 6 || iNewAction == 7) {
			formData.setFieldEnabled(false);
			getList().setEnabled(true);
			loadRow();
		} else if (iNewAction == 1 || iNewAction == 9 || iNewAction == 2 || iNewAction == 4) {
			formData.setFieldEnabled(true);
			getList().setEnabled(false);
			if (iNewAction == 1 || iNewAction == 4)
				clearRow();
		}
	}

	private void clearRow() {
		try {
			formData.clearFieldValueExclude(new String[] {"List"});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean add() {
		try {
			DDTP request = new DDTP();
			formData.storeFieldValue(request);
			DDTP response = send("insert", request);
			Vector vtRow = new Vector();
			formData.storeFieldValue(vtRow);
			// If no field has a row index, vtRow is still empty, so one slot is added for the key
			// at index 0.
			if (vtRow.size() == 0)
				vtRow.addElement("");
			vtRow.setElementAt(response.getString("mstrPrimaryKey"), 0);
			getList().addRow(vtRow);
			getList().changeSelectedRow(getList().getRowCount() - 1);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	public boolean modify() {
		try {
			int iSelected = getList().getSelectedRow();
			Vector vtRow = getList().getRow(iSelected);
			DDTP request = new DDTP();
			formData.storeFieldValue(request);
			// The key is taken from the selected row's column 0, not from any field.
			request.setString("mstrPrimaryKey", (String) vtRow.elementAt(0));
			send("update", request);
			// This overwrites the stored row vector in place; setRow then refreshes that table
			// row.
			formData.storeFieldValue(vtRow);
			getList().setRow(iSelected, vtRow);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	public boolean remove() {
		try {
			int[] iSelected = getList().getSelectedRows();
			// Deleting from the highest selected index down keeps the lower indexes valid; with
			// rows {1,3} selected, row 3 goes first. If one delete fails, the rows already removed
			// stay removed.
			for (int i = iSelected.length - 1; i >= 0; i--) {
				DDTP request = new DDTP();
				request.setString("mstrPrimaryKey", (String) getList().getRow(iSelected[i]).elementAt(0));
				send("delete", request);
				getList().deleteRow(iSelected[i]);
			}
			if (getList().getRowCount() > 0 && iSelected.length > 0)
				getList().changeSelectedRow(Math.min(iSelected[0], getList().getRowCount() - 1));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	public boolean search() {
		try {
			DDTP request = new DDTP();
			formData.storeFieldValue(request);
			DDTP response = send("query", request);
			// The current field values act as the query filter; the response's return value is
			// used directly as the table's rows.
			getList().setData((Vector) response.getReturn());
			getList().changeSelectedRow(0);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	public void onClosing() {
		// The panel's exit() decides whether closing goes ahead.
		if (((PanelControlButton) formData.getLayout("ControlButton")).exit())
			exit();
	}

	public abstract String getPermission();
}
