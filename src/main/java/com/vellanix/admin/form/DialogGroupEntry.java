/*
 * Modal dialog for adding, copying or modifying a user group, with its name, description, parent,
 * status, member users and module rights. Construction runs initForm, then loadData fetches the
 * group from GroupBean, then backup records the loaded values so that isChanged can compare
 * against them. onOK gathers the fields through collectValues, sends an insert or update, and
 * stores the result in miReturnValue and mvtReturnValue; onClosing offers to save unsaved changes
 * first. A loaded status of "2" locks the fields, and a status of "2" at save time skips the
 * server call.
 */
package com.vellanix.admin.form;

import com.vellanix.admin.util.App;
import com.vellanix.admin.util.AppClient;
import com.vellanix.ddtp.DDTP;
import com.vellanix.dictionary.DefaultDictionary;
import com.vellanix.swing.JXCombo;
import com.vellanix.swing.JXDialog;
import com.vellanix.swing.JXText;
import com.vellanix.swing.MessageBox;
import com.vellanix.swing.VectorTable;
import com.vellanix.swing.VectorTableColumn;
import com.vellanix.util.CollectionUtil;
import com.vellanix.util.Global;
import com.vellanix.util.StringUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

public class DialogGroupEntry extends JXDialog {
	public boolean mbCancelClicked = false;
	
	/**
	 * Asks CommonBean.queryRight for the rights list and passes the returned Vector straight to a
	 * new PanelModuleRight.
	 */
	public PanelModuleRight createPanelModuleRight() throws Exception{		
		DDTP request = new DDTP();
		DDTP response = AppClient
				.sendRequest("CommonBean", "queryRight", request);

		return new PanelModuleRight((Vector)response.getReturn());
	}

	/**
	 * 0 adds a group, 1 copies one, and any other value modifies; only 2 sends an update on save,
	 * so a copy is saved with insert like a new group.
	 */
	private int miAction = 0; 
	private String strPrimaryKey = "";

	/**
	 * Snapshots taken by backup of the module-right and member-table data, which isChanged
	 * compares against the live data.
	 */
	private Vector mvtModuleBackup = new Vector(); 
	private Vector mvtUserBackup = new Vector();

	private Vector mvtUser;
	private Vector mvtUserFull;
	/**
	 * These four strings hold the baseline set by backup, and collectValues later overwrites them
	 * with the values being saved.
	 */
	private String mstrGroupName = "";
	private String mstrDescription = "";
	private String mstrParentGroup = "";
	private String mstrStatus = "";
	public Vector mvtReturn;
	/**
	 * Status as fetched, or "0" when the server sends none; it decides whether the dialog is
	 * locked and whether the header toggle works.
	 */
	private String mstrStatusLoaded = "";

	public int miReturnValue;
	/**
	 * Filled on a successful save with the primary key, group name, description, parent group,
	 * checked member rows and status, in that order.
	 */
	public Vector mvtReturnValue;

	public DialogGroupEntry(Component parent, String strPrimaryKey) throws Exception {
		super(parent, true); 
		this.strPrimaryKey = StringUtil.nvl(strPrimaryKey, "");
		initForm();
		loadData();
		backup();
	}

	/**
	 * Unlike the two-argument constructor, this keeps strPrimaryKey as passed, without replacing
	 * null with an empty string.
	 */
	public DialogGroupEntry(Component parent, String strPrimaryKey, int iAction)
			throws Exception {
		super(parent, true);
		this.strPrimaryKey = strPrimaryKey;
		miAction = iAction;
		initForm();
		loadData();
		backup();
	}

	private void initForm() throws Exception {
		buildForm();
		((JXText) formData.getField("GroupName")).requestFocus();
		if (miAction == 0)
			setTitle(getDictionary().getString("AddTitle"));
		else if (miAction == 1)
			setTitle(getDictionary().getString("CopyTitle"));
		else
			setTitle(getDictionary().getString("ModifyTitle"));

		// clicking the check column header toggles all rows
		((VectorTable) formData.getField("MemberOf")).getTableHeader()
				.addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent evt) {

						((VectorTable) formData.getField("MemberOf"))
								.setHeaderSort(false);

						// ko sort neu ko co du lieu
						if (((VectorTable) formData.getField("MemberOf"))
								.getRowCount() <= 0)
							return;

						int iColumnIndex = ((VectorTable) formData
								.getField("MemberOf")).getColumnModel()
								.getColumnIndexAtX(evt.getX());
						VectorTableColumn col = ((VectorTable) formData
								.getField("MemberOf")).getColumn(iColumnIndex);
						int iModelIndex = col.getModelIndex();

						// if click on the check column

						if (iModelIndex == 1 && !mstrStatusLoaded.equals("2")) {
							String strValue = "FALSE";
							if (((String) ((VectorTable) formData
									.getField("MemberOf")).getRow(0)
									.elementAt(iModelIndex))
									.equalsIgnoreCase(strValue)) {
								strValue = "TRUE";
							}
							((VectorTable) formData.getField("MemberOf"))
									.setAllValueEx(iModelIndex, strValue);
							// consume event so we won't generate another event
							evt.consume();
						}
					}
				});

		getRootPane().setDefaultButton((JButton) formData.getControl("OK"));
		((JButton) formData.getControl("OK"))
				.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						onOK();
					}
				});
		((JButton) formData.getControl("Cancel"))
				.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						onClosing();
					}
				});
	}

	/**
	 * Reads the member table and form fields into the fields that onOK sends. A row counts as a
	 * member when column 1 equals TRUE, ignoring case; its column 0 goes into mvtUser and the
	 * whole row into mvtUserFull. The returned parent value can be null, unlike mstrParentGroup,
	 * which nvl turns into an empty string.
	 */
	private String collectValues() {
		Vector vtData = ((VectorTable) formData.getField("MemberOf")).getData();
		mvtUser = new Vector();
		// maintain data to add to group_user table
		mvtUserFull = new Vector();
		for (int i = 0; i < vtData.size(); i++) {
			Vector vtDataRow = (Vector) vtData.elementAt(i);
			if (((String) vtDataRow.elementAt(1)).equalsIgnoreCase("TRUE")) {
				mvtUser.addElement(vtDataRow.elementAt(0));
				mvtUserFull.addElement(vtDataRow);
			}
		}
		mstrDescription = ((JXText) formData.getField("Description"))
				.getText();
		mstrGroupName = ((JXText) formData.getField("GroupName")).getText();
		mstrStatus = StringUtil.nvl(
				(String) ((JXCombo) formData.getField("Status"))
				.getSelectedValue(), "");
		mstrParentGroup = StringUtil.nvl((String) ((JXCombo) formData
				.getField("ParentGroup")).getSelectedValue(), "");
		return (String) ((JXCombo) formData.getField("ParentGroup"))
		.getSelectedValue();

	}

	private void onOK() {
		// On failed validation the dialog stays open and switches to the first tab of the Content
		// pane.
		if (!validateInput()) {
			((JTabbedPane) formData.getLayout("Content"))
					.setSelectedIndex(0);
			return;
		}
		collectValues();
		try {
			//if filtered status != delete
			if (!mstrStatus.equals("2")) {
				DDTP request = new DDTP();
				request.setString("mstrDescription", mstrDescription);
				request.setString("mstrGroupName", mstrGroupName);
				request.setString("mstrParentGroup", mstrParentGroup);
				request.setString("mstrStatus", mstrStatus);
				request.setVector("mvtUser", mvtUser);
				request.setVector("mvtUserfull", mvtUserFull);
				request.setVector("mvtModule", ((PanelModuleRight) formData
						.getControl("Module")).getData());

				// miAction 2 updates the group under strPrimaryKey; adding and copying use insert
				// and take the new key from the response, with nvl turning a missing key into an
				// empty string.
				if (miAction != 2) {
					DDTP response = AppClient.sendRequest("GroupBean", "insert",
							request);
					strPrimaryKey = StringUtil.nvl(response
							.getString("mstrPrimaryKey"), "");
				} else {
					request.setString("mstrPrimaryKey", strPrimaryKey);
					AppClient.sendRequest("GroupBean", "update", request);
				}
			}
			// Reached also when the status is 2 and nothing was sent, so the caller still receives
			// OK and the collected values.
			miReturnValue = JOptionPane.OK_OPTION;
			mvtReturnValue = new Vector();
			mvtReturnValue.addElement(strPrimaryKey);
			mvtReturnValue.addElement(mstrGroupName);
			mvtReturnValue.addElement(mstrDescription);
			mvtReturnValue.addElement(mstrParentGroup);
			mvtReturnValue.addElement(mvtUserFull);
			mvtReturnValue.addElement(mstrStatus);
			exit();
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.showMessageDialog(this, e, Global.APP_NAME,
					JOptionPane.ERROR_MESSAGE);

			// A server error whose message contains FSS-00011 moves focus to the group name field;
			// any error leaves the dialog open.
			if (StringUtil.nvl(e.getMessage(), "").indexOf("FSS-00011") >= 0) {
				((JXText) formData.getField("GroupName")).requestFocus();
			}
		}
	}

	/**
	 * When there are changes, YES saves through onOK and returns, so the dialog closes only if
	 * onOK succeeds, and CANCEL keeps the dialog open; NO, or no changes at all, closes with
	 * CANCEL_OPTION.
	 */
	public void onClosing() {
		if (isChanged()) {
			int iResult = MessageBox.showConfirmDialog(this, DefaultDictionary
					.getString("Confirm.SaveOnExit"), Global.APP_NAME,
					JOptionPane.YES_NO_CANCEL_OPTION);
			if (iResult == JOptionPane.YES_OPTION) {
				onOK();
				mbCancelClicked = true;
				return;
			} else if (iResult == JOptionPane.CANCEL_OPTION)
				return;
		}
		miReturnValue = JOptionPane.CANCEL_OPTION;
		exit();
	}

	private void loadData() {
		try {

			DDTP request = new DDTP();
			// Adding sends a null key instead of strPrimaryKey, while copy and modify fetch by the
			// given key.
			String strKey = miAction != 0 ? strPrimaryKey : null;
			request.setString("mstrPrimaryKey", strKey);
			DDTP response = AppClient.sendRequest("GroupBean", "fetch", request);

			Vector vtModuleRight = response.getVector("mvtModuleRight");
			((PanelModuleRight) formData.getControl("Module"))
					.setData(vtModuleRight);

			Vector vtParentGroup = response.getVector("mvtParentGroup");
			((JXCombo) formData.getField("ParentGroup")).removeAllItems();
			((JXCombo) formData.getField("ParentGroup")).fillValue(
					vtParentGroup, 1, 0);

			mstrDescription = response.getString("mstrDescription");
			mstrGroupName = response.getString("mstrGroupName");
			((JXText) formData.getField("GroupName")).setText(mstrGroupName);
			((JXText) formData.getField("Description"))
					.setText(mstrDescription);

			((JXCombo) formData.getField("ParentGroup")).getPopupTable()
					.insertRow(0);
			((JXCombo) formData.getField("ParentGroup")).getPopupTable()
					.setRow(0, new Vector());

			mstrStatusLoaded = StringUtil.nvl(response.getString("mstrStatus"),
					"");
			if (mstrStatusLoaded.equals(""))
				mstrStatusLoaded = "0";
			((JXCombo) formData.getField("Status"))
			.setSelectedValue(mstrStatusLoaded);

			// display name of original parent group
			String strParent = (miAction != 0) ? StringUtil.nvl(response
					.getString("mstrParentGroup"), "") : StringUtil.nvl(
							strPrimaryKey, "");

			((JXCombo) formData.getField("ParentGroup"))
					.setSelectedValue(strParent);

			mvtUser = response.getVector("mvtUser");
			mvtUserFull = response.getVector("mvtUserfull");

			((VectorTable) formData.getField("MemberOf")).setData(mvtUser);

			// A group loaded with status 2 is read-only when modifying, but a copy of it stays
			// editable.
			if (mstrStatusLoaded.equals("2") && miAction != 1) {
				((JXText) formData.getField("GroupName")).setEnabled(false);
				((JXText) formData.getField("Description")).setEnabled(false);
				((JXCombo) formData.getField("Status")).setEnabled(false);
				((VectorTable) formData.getField("MemberOf")).setEnabled(false);

				((JXCombo) formData.getField("ParentGroup")).setEnabled(false);
				// disable module group when group are disabled
				((PanelModuleRight) formData.getControl("Module"))
						.setEditable(false);

				//if modify group only for 2 (deleted) ,remove filter
				((JXCombo) formData.getField("Status"))
						.removeAllItems();
				Vector vtStatus = App.getComboData(getDictionary().getNode(
						"Status"));
				((JXCombo) formData.getField("Status")).fillValue(vtStatus, 1,
						0);
				// select the loaded status again, now that the list holds it
				((JXCombo) formData.getField("Status"))
				.setSelectedValue(mstrStatusLoaded);
				((PanelModuleRight) formData.getControl("Module"))
						.setEditable(false);
			}

		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.showMessageDialog(this, e, Global.APP_NAME,
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * True when the base form reports a change or any value differs from the baseline set by
	 * backup. The four strings are compared with the current fields, treating null combo values as
	 * empty. The member and module data are compared with CollectionUtil.isSimilar against the
	 * saved snapshots.
	 */
	public boolean isChanged() {
		return super.isChanged()
				|| !mstrDescription.equals(((JXText) formData
						.getField("Description")).getText())
						|| !mstrGroupName.equals(((JXText) formData
								.getField("GroupName")).getText())
								|| !mstrStatus
								.equals(StringUtil.nvl(
										(String) ((JXCombo) formData
												.getField("Status"))
												.getSelectedValue(), ""))
												|| !mstrParentGroup
												.equals(StringUtil
														.nvl(
																(String) ((JXCombo) formData
																		.getField("ParentGroup"))
																		.getSelectedValue(),
																		""))
																		|| !CollectionUtil
																		.isSimilar(
																				mvtUserBackup,
																				((VectorTable) formData
																						.getField("MemberOf"))
																						.getData())
																						|| !CollectionUtil
																						.isSimilar(
																								mvtModuleBackup,
																								((PanelModuleRight) formData
																										.getControl("Module"))
																										.getData());
	}

	/**
	 * Runs after loadData in both constructors, so the baseline is the group as loaded, before any
	 * edit.
	 */
	public void backup() {
		super.backup();
		mstrDescription = ((JXText) formData.getField("Description"))
				.getText();
		mstrGroupName = ((JXText) formData.getField("GroupName")).getText();
		mstrStatus = StringUtil.nvl((String) ((JXCombo) formData
				.getField("Status")).getSelectedValue(), "");
		mstrParentGroup = StringUtil.nvl((String) ((JXCombo) formData
				.getField("ParentGroup")).getSelectedValue(), "");
		mvtUserBackup = CollectionUtil
				.cloneVector(((VectorTable) formData
						.getField("MemberOf")).getData());
		mvtModuleBackup = CollectionUtil
				.cloneVector(((PanelModuleRight) formData.getControl("Module"))
						.getData());
	}
}
