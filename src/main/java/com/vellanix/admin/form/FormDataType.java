/*
 * A Swing admin window that lists data-type records from the "DataTypeBean" server service and
 * lets the user add, edit, remove and search them. The constructor builds the form and runs one
 * query; after that, the table's selection listener copies the chosen row into the detail fields
 * through loadSelectedRow. validateInput and onChangeAction receive an old and a new action number
 * and switch between a browse state (list enabled) and an edit state (detail fields enabled). add,
 * modify, remove and search each send a DDTP request and patch the table from the reply.
 */
package com.vellanix.admin.form;

import com.vellanix.admin.util.AppClient;
import com.vellanix.ddtp.DDTP;
import com.vellanix.swing.ControlButtonListener;
import com.vellanix.swing.JXCombo;
import com.vellanix.swing.JXFrame;
import com.vellanix.swing.JXText;
import com.vellanix.swing.MessageBox;
import com.vellanix.swing.PanelControlButton;
import com.vellanix.swing.VectorTable;
import com.vellanix.util.CollectionUtil;
import com.vellanix.util.Global;
import com.vellanix.util.StringUtil;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FormDataType extends JXFrame implements ControlButtonListener {

	/**
	 * Status options as read once in jbInit; onChangeAction puts a clone of this list back into
	 * the combo on action 0, 6 or 7, because editing actions remove the third entry from the
	 * combo's live list.
	 */
	public Vector mvtStatus;

	public FormDataType() throws Exception {
		jbInit();
		search();
	}
	public void jbInit() throws Exception {
		buildForm();
		mvtStatus = ((JXCombo)formData.getField("Status")).getPopupTable().getData();
		((PanelControlButton) (formData.getLayout("ControlButton"))).setNormalState();
		// Starts in browse mode: detail fields disabled, list enabled and focused, and the current
		// row (if any) loaded.
		onChangeAction(0, 0);

		((VectorTable) formData.getField("DataTypeList")).addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double-click on the list presses Modify. The list is disabled while editing,
				// so double-clicks are ignored then.
				if (e.getClickCount() > 1)
					if (((VectorTable) formData.getField("DataTypeList")).isEnabled())
						((PanelControlButton) formData.getLayout("ControlButton")).btnModify.doClick();
			}
		});

		((VectorTable) formData.getField("DataTypeList")).getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skips intermediate events while a selection is still changing, so the detail
				// fields load once per final selection.
				if (e.getValueIsAdjusting())
					return;
				loadSelectedRow();
			}
		});
	}

	/**
	 * Expected row layout, matching the indexes modify writes: 0 primary key, 1 Code, 2 Name, 3
	 * Description, 4 SQLCommand, 5 Status. With no selection the detail fields are cleared
	 * instead.
	 */
	private void loadSelectedRow() {
		int iSelected = ((VectorTable) formData.getField("DataTypeList")).getSelectedRow();
		if (iSelected < 0) {
			clearDetail();
			return;
		}
		Vector vtRowData = ((VectorTable) formData.getField("DataTypeList")).getRow(iSelected);
		// Rows with status "2" cannot be modified or removed
		String strStatus = (String) vtRowData.elementAt(5);
		// An empty status counts as "0", so only an explicit "2" locks the row; any other value
		// leaves Modify and Remove to checkPermission.
		if (strStatus.equals(""))
			strStatus = "0";
		if (strStatus.equals("2")) {
			((PanelControlButton) formData.getLayout("ControlButton")).btnModify.setEnabled(false);
			((PanelControlButton) formData.getLayout("ControlButton")).btnRemove.setEnabled(false);
		} else {
			((PanelControlButton) formData.getLayout("ControlButton")).checkPermission();
		}
		try {
			formData.loadFieldValue(vtRowData);
		} catch (Exception ex) {
			ex.printStackTrace();
			MessageBox.showMessageDialog(this, ex, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
		}
	}

	private void clearDetail() {
		try {
			formData.clearFieldValueExclude(new String[] {"DataTypeList"});
		} catch (Exception ex) {
			ex.printStackTrace();
			MessageBox.showMessageDialog(this, ex, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
		}
	}
	
	private void clearDetailForEdit() {
		try {
			formData.clearFieldValueExclude(new String[] {"DataTypeList"});
		} catch (Exception ex) {
			ex.printStackTrace();
			MessageBox.showMessageDialog(this, ex, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * From browse (0), actions 9, 2 and 3 are refused unless a row is selected. From 1, 9 or 2,
	 * action 6 runs the form's own field validation. Every other transition is allowed.
	 */
	public boolean validateInput(int iOldAction, int iNewAction) {
		if (iOldAction == 0 && (iNewAction == 9 || iNewAction == 2 || iNewAction == 3)) {
			if (((VectorTable) formData.getControl("DataTypeList")).getSelectedRow() < 0)
				return false;
		} else if (iOldAction == 1 ||
						 iOldAction == 9 ||
						 iOldAction == 2) {
			if (iNewAction == 6)
				return validateInput();
		}
		return true;
	}

	public void onChangeAction(int iOldAction, int iNewAction) {
		if (iNewAction == 0) {
			// The current status is read before the option list is replaced so the same value can
			// be selected again afterwards.
			String strStatus = (String) ((JXCombo) formData.getField("Status")).getSelectedValue();
			((JXCombo)formData.getField("Status")).getPopupTable().setData(CollectionUtil.cloneVector(mvtStatus));
			((JXCombo)formData.getField("Status")).setSelectedValue(strStatus);
			formData.setFieldEnabled(false);
			((VectorTable) formData.getControl("DataTypeList")).setEnabled(true);
			((VectorTable) formData.getControl("DataTypeList")).requestFocus();
			loadSelectedRow();
		} else if (iNewAction == 1 ||
							 iNewAction == 9 ||
							 iNewAction == 2 ||
							 iNewAction == 4) {

			// Hide the third status option while editing
				if (iNewAction != 4) {
				// Index 2 is the third status option. The size check keeps a list that has already
				// been trimmed to two entries from losing another one if editing is entered again
				// without a restore.
				Vector vtComboData = ((JXCombo)formData.getField("Status")).getPopupTable().getData();
				if (vtComboData.size() >= 3) {
					vtComboData.removeElementAt(2);
					((JXCombo)formData.getField("Status")).getPopupTable().setData(vtComboData);
				}
				}
			formData.setFieldEnabled(true);
			((VectorTable) formData.getControl("DataTypeList")).setEnabled(false);
			((JXText) formData.getField("Code")).requestFocus();
		// Action 1 clears the fields; actions 9 and 2 keep the loaded row for editing.
		if (iNewAction == 1) 
			clearDetailForEdit();
		else if (iNewAction == 4) {
			clearDetail();
		}
		} else if (iNewAction == 6 ||
					 iNewAction == 7) {
			((JXCombo)formData.getField("Status")).getPopupTable().setData(CollectionUtil.cloneVector(mvtStatus));
			// After action 6 or 7, an empty table leaves nothing to load, so the fields are
			// cleared instead.
			int iRecordCount = ((VectorTable) formData.getControl("DataTypeList")).getRowCount();
			if (iRecordCount > 0) {
				loadSelectedRow();
			} else {
				clearDetail();
			}
		} 

	}

	/**
	 * A non-empty CheckSQL reply is a dictionary key for an error message. Returning false with
	 * focus on SQLCommand keeps the user editing. On success the row is built from the fields and
	 * appended, and its slot 0 is filled with the returned key.
	 */
	public boolean add() {
		try {
			DDTP request = new DDTP();
			formData.storeFieldValue(request);

			DDTP response = AppClient.sendRequest("DataTypeBean", "insert", request);
			String strCheckSQL = response.getString("CheckSQL");
			if ((strCheckSQL != null) && (!strCheckSQL.equals(""))) {
				MessageBox.showMessageDialog(this, getDictionary().getString(strCheckSQL), Global.APP_NAME , JOptionPane.ERROR_MESSAGE);
				((JXText) formData.getField("SQLCommand")).requestFocus();
				return false;
			} else {
				Vector vtRowData = new Vector();
				formData.storeFieldValue(vtRowData);
				// setElementAt only replaces an existing element, so storeFieldValue must have
				// filled index 0; otherwise this throws and the catch block reports the error.
				vtRowData.setElementAt(response.getString("mstrPrimaryKey"), 0);
				((VectorTable) formData.getField("DataTypeList")).addRow(vtRowData);
				if (((VectorTable) formData.getField("DataTypeList")).getRowCount() > 0) {
					// The new row is appended last, so with 5 rows it is selected at index 4.
					int iSelected = ((VectorTable) formData.getField("DataTypeList")).getRowCount() - 1;
					((VectorTable) formData.getField("DataTypeList")).changeSelectedRow(iSelected);
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
			((JXText) formData.getField("Code")).requestFocus();
			return false;
		}
	}

	/**
	 * Sends the fields as "update", keyed by the selected row's slot 0 (null becomes ""). On
	 * success the server's returned values, not the typed ones, are written into slots 1 to 5.
	 */
	public boolean modify() {
		try {
			int iSelected = ((VectorTable) formData.getField("DataTypeList")).getSelectedRow();
			Vector vtRowData = ((VectorTable) formData.getField("DataTypeList")).getRow(iSelected);
			DDTP request = new DDTP();
			formData.storeFieldValue(request);
			request.setString("mstrPrimaryKey", StringUtil.nvl(vtRowData.elementAt(0), ""));
			DDTP response = AppClient.sendRequest("DataTypeBean", "update", request);
			String strCheckSQL = response.getString("CheckSQL");
			if ((strCheckSQL != null) && (!strCheckSQL.equals(""))) {
				MessageBox.showMessageDialog(this, getDictionary().getString(strCheckSQL), Global.APP_NAME , JOptionPane.ERROR_MESSAGE);
				((JXText) formData.getField("SQLCommand")).requestFocus();
				return false;
			} else {
				vtRowData.setElementAt(response.getString("Code"), 1);
				vtRowData.setElementAt(response.getString("Name"), 2);
				vtRowData.setElementAt(response.getString("Description"), 3);
				vtRowData.setElementAt(response.getString("SQLCommand"), 4);
				vtRowData.setElementAt(response.getString("Status"), 5);
				((VectorTable) formData.getField("DataTypeList")).setRow(iSelected, vtRowData);
				if (((VectorTable) formData.getField("DataTypeList")).getRowCount() > 0) {
					// If the selection is out of range, the first row is selected.
					if (iSelected < 0 || iSelected >= ((VectorTable) formData.getControl("DataTypeList")).getRowCount())
						iSelected = 0;
					((VectorTable) formData.getField("DataTypeList")).changeSelectedRow(iSelected);
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
			((JXText) formData.getField("Code")).requestFocus();
			return false;
		}
	}

	/**
	 * Deletes on the server, then in the table, one row at a time. If a request throws, rows
	 * already deleted stay removed and the rest are left.
	 */
	public boolean remove() {
		try {
			int[] iSelected = ((VectorTable) formData.getField("DataTypeList")).getSelectedRows();
			if (iSelected.length > 0) {
				// Goes from the last selected index down, so each deletion leaves the lower
				// indexes still to be processed unchanged; for example, for {1, 3}, row 3 goes
				// first, then row 1.
				for (int iSelectedIndex = iSelected.length - 1; iSelectedIndex >= 0; iSelectedIndex--) {
					Vector vtRowData = ((VectorTable) formData.getField("DataTypeList")).getRow(iSelected[iSelectedIndex]);
					DDTP request = new DDTP();
					request.setString("mstrPrimaryKey", (String) vtRowData.elementAt(0));
					AppClient.sendRequest("DataTypeBean", "delete", request);
					((VectorTable) formData.getField("DataTypeList")).deleteRow(iSelected[iSelectedIndex]);
				}
				if (((VectorTable) formData.getControl("DataTypeList")).getRowCount() > 0) {
					// Reselects at the first deleted index, clamped to the last row. For example,
					// deleting {3, 4} from 5 rows leaves 3, so index 3 becomes 2.
					if (iSelected[0] < 0 || iSelected[0] >= ((VectorTable) formData.getControl("DataTypeList")).getRowCount())
						iSelected[0] = ((VectorTable) formData.getControl("DataTypeList")).getRowCount() - 1;
					((VectorTable) formData.getField("DataTypeList")).changeSelectedRow(iSelected[0]);
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Uses the current field values as the query filter and replaces all table data. The previous
	 * row index is kept where it still fits; otherwise the selection falls back to 0.
	 */
	public boolean search() {
		try {
			DDTP request = new DDTP();
			formData.storeFieldValue(request);
			DDTP response = AppClient.sendRequest("DataTypeBean", "query", request);
			Vector vtResult = (Vector) response.getReturn();
			int iSelected = ((VectorTable) formData.getField("DataTypeList")).getSelectedRow();
			((VectorTable) formData.getField("DataTypeList")).setData(vtResult);
			if (((VectorTable) formData.getField("DataTypeList")).getRowCount() > 0) {
				if (iSelected < 0 || iSelected >= ((VectorTable) formData.getField("DataTypeList")).getRowCount())
					iSelected = 0;
				((VectorTable) formData.getField("DataTypeList")).changeSelectedRow(iSelected);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	public void onClosing() {
		// The window closes only when the button panel's exit() returns true.
		if (((PanelControlButton) formData.getLayout("ControlButton")).exit())
			exit();
	}

	public String getPermission() {
		// Permission is looked up by a fixed class-name string, so renaming the class does not
		// change which permission applies.
		return AppClient.getPermission("com.vellanix.admin.form.FormDataType");
	}

}
