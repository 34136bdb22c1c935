/*
 * Maintains an ordered list of IP groups on a Swing form, each held as one table row laid out as
 * key, order, name, description, grant type, status, IP list, user members and group members. All
 * server work goes through AppClient requests to "IPBean", for query, insert, update, delete,
 * updateOrder and queryMemberStructure. Selecting a row copies it into the editor fields, the IP
 * table and the member tree. The control-button panel passes numeric action codes through
 * validateInput and onChangeAction before add, modify or remove runs. The Top, Up, Down and End
 * buttons swap rows, renumber the order column and send the whole list back.
 */
package com.vellanix.admin.form;

import com.vellanix.admin.util.App;
import com.vellanix.admin.util.AppClient;
import com.vellanix.ddtp.DDTP;
import com.vellanix.swing.ControlButtonListener;
import com.vellanix.swing.JXCombo;
import com.vellanix.swing.JXFrame;
import com.vellanix.swing.JXText;
import com.vellanix.swing.LanguageUpdatable;
import com.vellanix.swing.MessageBox;
import com.vellanix.swing.PanelControlButton;
import com.vellanix.swing.VectorTable;
import com.vellanix.util.AppException;
import com.vellanix.util.CollectionUtil;
import com.vellanix.util.Global;
import com.vellanix.util.StringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class FormIP extends JXFrame implements ControlButtonListener, LanguageUpdatable
{
	/**
	 * Row most recently built by add or modify, in the same nine-column layout that
	 * loadSelectedRow reads; each call replaces it.
	 */
	private Vector vtRow;
	/**
	 * Key from the last insert response in add, or from the selected row in modify; remove uses a
	 * local array of the same name instead.
	 */
	private String strPrimaryKey;
	/**
	 * Original status popup rows, captured once in init. Edit codes remove the third entry from
	 * the live combo data, so codes 0, 6 and 7 restore a clone of this vector.
	 */
	private Vector vtStatusData;

	public PanelMemberPermission createPanelMemberPermission() throws Exception{
		return new PanelMemberPermission();
	}

	/**
	 * Listeners are wired in init before search fills the list, so the selection that search sets
	 * goes through the selection listener and fills the editors.
	 */
	public FormIP() throws Exception
	{
		init();
		search();
	}

	private void init() throws Exception
	{
		// process the layout
		// ------------------
	  buildForm();
		// onChangeAction with code 0 clones vtStatusData back into the combo, so this capture must
		// come before the call on the next lines.
		vtStatusData = ((JXCombo)formData.getField("Status")).getPopupTable().getData();
		((PanelControlButton)formData.getLayout("ControlButton")).setNormalState();
		onChangeAction(0, 0);

	  // rule field
	  // ----------
		((JXCombo)formData.getField("GrantType")).setSelectedIndex(1);
	  ((JButton)formData.getControl("Up")).setIcon(App.getIcon("resource/com/vellanix/admin/image/Up.gif"));
	  ((JButton)formData.getControl("Down")).setIcon(App.getIcon("resource/com/vellanix/admin/image/Down.gif"));
	  ((JButton)formData.getControl("Top")).setIcon(App.getIcon("resource/com/vellanix/admin/image/Top.gif"));
	  ((JButton)formData.getControl("End")).setIcon(App.getIcon("resource/com/vellanix/admin/image/End.gif"));
	  ((VectorTable)formData.getControl("IPGroupList")).getColumnEx(2).setResizable(false);
	  ((VectorTable)formData.getControl("IPGroupList")).setHeaderSort(false);
	  ((VectorTable)formData.getField("IPList")).setHeaderSort(false);
	  ((VectorTable)formData.getField("IPList")).setAutoscrolls(false);
	  ((VectorTable)formData.getField("IPList")).setAllowFilter(false);
	  ((VectorTable)formData.getField("IPList")).setAllowDelete(true);
	  ((VectorTable)formData.getField("IPList")).setAllowInsert(true);
	  ((VectorTable)formData.getControl("IPGroupList")).addMouseListener(
			new MouseAdapter(){
				// Double-clicking runs the modify button only while the list is enabled; edit
				// codes disable the list, so a double click cannot start a second edit.
				public void mouseClicked(MouseEvent e){
					if(e.getClickCount() > 1 && ((VectorTable)formData.getControl("IPGroupList")).isEnabled())
						((PanelControlButton)formData.getLayout("ControlButton")).btnModify.doClick();
				}
			}
	  );
	  ((VectorTable)formData.getControl("IPGroupList")).getSelectionModel().addListSelectionListener(
			new ListSelectionListener(){
				// Adjusting events are skipped so the row loads once per settled selection; code 2
				// gives the row's own vectors to the editors, not clones.
				public void valueChanged(ListSelectionEvent e) {
					if (e.getValueIsAdjusting()) {
						return;
					}
					if(((VectorTable)formData.getControl("IPGroupList")).getSelectedRow() >= 0)
						loadSelectedRow(2);
				}
			}
	  );
	  ((JButton)formData.getControl("Top")).addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					top();
				}
			}
	  );
	  ((JButton)formData.getControl("Up")).addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					up();
				}
			}
	  );
	  ((JButton)formData.getControl("Down")).addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					down();
				}
			}
	  );
	  ((JButton)formData.getControl("End")).addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					end();
				}
			}
	  );
		// load member tree hierarchy into Member panel
		// --------------------------------------------
		loadMemberStructure();
		// Runs after the member tree is loaded so checkMember has a root; while nothing is
		// selected yet, it returns without touching the editors.
		loadSelectedRow(2);
	  ((JButton)formData.getControl("Top")).setMinimumSize(null);
	  ((JButton)formData.getControl("End")).setMinimumSize(null);
	  ((JButton)formData.getControl("Up")).setMinimumSize(null);
	  ((JButton)formData.getControl("Down")).setMinimumSize(null);
	}

  /**
   * Swaps the selected row with row 0; it does not shift the others. Rows A,B,C,D with C selected
   * become C,B,A,D.
   */
  public void top() {
    int iselected = ((VectorTable)formData.getControl("IPGroupList")).getSelectedRow();
    if(iselected <= 0)
      return;
    positionInterchange(iselected, 0);
	}

	/**
	 * Does nothing when no row is selected (-1) or the first row is already selected.
	 */
	public void up(){
    int iselected = ((VectorTable)formData.getControl("IPGroupList")).getSelectedRow();
    if(iselected <= 0)
      return;
    positionInterchange(iselected, iselected - 1);
	}

	/**
	 * Does nothing when no row is selected or the last row is selected; otherwise swaps with the
	 * next row.
	 */
	public void down(){
    int iselected = ((VectorTable)formData.getControl("IPGroupList")).getSelectedRow();
    if(iselected < 0 || iselected == ((VectorTable)formData.getControl("IPGroupList")).getRowCount() - 1)
      return;
    positionInterchange(iselected, iselected + 1);
	}

	/**
	 * Swaps the selected row with the last one, so A,B,C,D with B selected becomes A,D,C,B.
	 */
	public void end(){
    int iselected = ((VectorTable)formData.getControl("IPGroupList")).getSelectedRow();
    if(iselected < 0 || iselected == ((VectorTable)formData.getControl("IPGroupList")).getRowCount() - 1)
      return;
    positionInterchange(iselected, ((VectorTable)formData.getControl("IPGroupList")).getRowCount() - 1);
	}

  /**
   * Swaps the two rows, moves the selection to iIndex2 so it follows the moved row, then renumbers
   * and sends the new order.
   */
  public void positionInterchange(int iIndex1, int iIndex2){
    Vector vtSelected = ((VectorTable)formData.getControl("IPGroupList")).getRow(iIndex1);
    ((VectorTable)formData.getControl("IPGroupList")).setRow(iIndex1, ((VectorTable)formData.getControl("IPGroupList")).getRow(iIndex2));
    ((VectorTable)formData.getControl("IPGroupList")).setRow(iIndex2, vtSelected);
    ((VectorTable)formData.getControl("IPGroupList")).changeSelectedRow(iIndex2);
    updateOrder();
  }

	/**
	 * Sends the full table as "mvtChange" after renumbering. If the request fails, the error is
	 * shown and the form is disposed, even though the local order has already changed.
	 */
	public void updateOrder(){
		//refresh table data :: ordering
		refreshTable();
    Vector vtChange = ((VectorTable)formData.getControl("IPGroupList")).getData();
		try{
			DDTP request = new DDTP();
			request.setVector("mvtChange", vtChange);
			AppClient.sendRequest("IPBean", "updateOrder", request);
		}catch(Exception e){
			e.printStackTrace();
			MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
			this.dispose();
		}
	}

	/**
	 * Writes each row's index as a string into column 1. After C,B,A,D comes from a swap, the
	 * order column reads "0","1","2","3" from the top again.
	 */
	public void refreshTable(){
    Vector vtData = ((VectorTable)formData.getControl("IPGroupList")).getData();
    for(int iIndex = 0; iIndex < vtData.size(); iIndex++)
      ((VectorTable)formData.getControl("IPGroupList")).getRow(iIndex).setElementAt(iIndex + "", 1);
    ((VectorTable)formData.getControl("IPGroupList")).repaint();
	}

  /**
   * Returning false refuses the move from iOldAction to iNewAction. From code 0 to 9, 2 or 3, an
   * empty list is refused.
   */
  public boolean validateInput(int iOldAction, int iNewAction){
    if(iOldAction == 0 && (iNewAction == 9 || iNewAction == 2 || iNewAction == 3))
      if(((VectorTable)formData.getControl("IPGroupList")).getRowCount() == 0)
        return false;
    if((iOldAction == 1 || iOldAction == 9 || iOldAction == 2) && iNewAction == 6)
      if(!validateInput())
        return false;
		// From codes 1, 9 or 2 to 6, at least one IP row is needed whose first column is not the
		// empty string. A null first cell counts, because "".equals(null) is false.
		if((iOldAction == 1 || iOldAction == 9 || iOldAction == 2) && iNewAction == 6){
			Vector vtIP = ((VectorTable)formData.getField("IPList")).getData();
			int iCount = 0;
			for (int i=0;i<vtIP.size();i++){
				if (!"".equals(((Vector)vtIP.elementAt(i)).elementAt(0)))
					iCount++;
			}
			if (iCount == 0){
		    MessageBox.showMessageDialog(this, getDictionary().getString("ErrorIPList"), Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
		    ((VectorTable)formData.getField("IPList")).requestFocus();
				return false;
			}
		}
    return true;
  }

	/**
	 * Code 0 locks the editors and enables ordering. Codes 1, 9, 2 and 4 unlock the editors and
	 * disable ordering and the list. Codes 6 and 7 restore the status list and reload or clear the
	 * editors.
	 */
	public void onChangeAction(int iOldAction, int iNewAction){
		if(iNewAction == 0){
			// The chosen status is read before the popup data is replaced, then selected again so
			// the shown value survives the reset.
			String strStatus = (String)((JXCombo)formData.getField("Status")).getSelectedValue();
			((JXCombo)formData.getField("Status")).getPopupTable().setData(CollectionUtil.cloneVector(vtStatusData));
			((JXCombo)formData.getField("Status")).setSelectedValue(strStatus);
			((JXText)formData.getField("Name")).setEnabled(false);
			((JXText)formData.getField("Description")).setEnabled(false);
			((JXCombo)formData.getField("GrantType")).setEnabled(false);
			((JXCombo)formData.getField("Status")).setEnabled(false);
			((PanelMemberPermission)formData.getControl("Member")).setEditable(false);
			((VectorTable)formData.getField("IPList")).setEnabled(false);
			((JButton)formData.getControl("Top")).setEnabled(true);
			((JButton)formData.getControl("End")).setEnabled(true);
			((JButton)formData.getControl("Up")).setEnabled(true);
			((JButton)formData.getControl("Down")).setEnabled(true);
      ((VectorTable)formData.getControl("IPGroupList")).setEnabled(true);
		}else if(iNewAction == 1 || iNewAction == 9 ||
		   iNewAction == 2 || iNewAction == 4){
			// The third status entry is removed from the live popup data, not a copy. The size
			// check leaves shorter lists alone, and vtStatusData puts the entry back later.
			Vector vtComboData = ((JXCombo)formData.getField("Status")).getPopupTable().getData();
			if(vtComboData.size() >= 3){
				vtComboData.removeElementAt(2);
				((JXCombo)formData.getField("Status")).getPopupTable().setData(vtComboData);
			}
			((JXText)formData.getField("Name")).setEnabled(true);
			((JXText)formData.getField("Description")).setEnabled(true);
			((JXCombo)formData.getField("GrantType")).setEnabled(true);
			((JXCombo)formData.getField("Status")).setEnabled(true);
			((PanelMemberPermission)formData.getControl("Member")).setEditable(true);
			((VectorTable)formData.getField("IPList")).setEnabled(true);
			((JButton)formData.getControl("Top")).setEnabled(false);
			((JButton)formData.getControl("End")).setEnabled(false);
			((JButton)formData.getControl("Up")).setEnabled(false);
			((JButton)formData.getControl("Down")).setEnabled(false);
			// Code 1 starts from blank editors; the other codes prefill from the selected row, and
			// only code 9 gets cloned vectors.
			if(iNewAction == 1)
        clearInput();
			else
        loadSelectedRow(iNewAction);
      ((JXText)formData.getField("Name")).requestFocus();
      ((VectorTable)formData.getControl("IPGroupList")).setEnabled(false);
		}else if(iNewAction == 6 || iNewAction == 7){
			((JXCombo)formData.getField("Status")).getPopupTable().setData(CollectionUtil.cloneVector(vtStatusData));
      // An empty list has no row to load, so the editors are blanked.
      int rowCount = ((VectorTable)formData.getControl("IPGroupList")).getRowCount();
      if(rowCount > 0)
  			loadSelectedRow(iNewAction);
      else
        clearInput();
		}
	}

	/**
	 * Inserts a new group at the end: the order sent is the current row count, so with 3 rows it
	 * is "3" and the row lands at index 3. The local row is built from the editor values plus the
	 * returned key, then updateOrder renumbers and persists, and the last row is selected.
	 */
	public boolean add(){
		try{
			Vector vtData = ((PanelMemberPermission)formData.getControl("Member")).getData();
			// getMemberByType later reads columns 0, 1 and 2 of these member rows.
			Vector vtMember = PanelMemberPermission.getMemberList(vtData);
      Vector vtIP = ((VectorTable)formData.getField("IPList")).getData();
			DDTP request = new DDTP();
			int iOrder = ((VectorTable)formData.getControl("IPGroupList")).getRowCount();
      request.setString("mstrName", ((JXText)formData.getField("Name")).getText());
      request.setString("mstrDescription", ((JXText)formData.getField("Description")).getText());
      request.setString("mstrGrantType", StringUtil.nvl(((JXCombo)formData.getField("GrantType")).getSelectedValue(), ""));
			request.setString("mstrStatus", StringUtil.nvl(((JXCombo)formData.getField("Status")).getSelectedValue(), ""));
			request.setString("mstrOrder", String.valueOf(iOrder));
			request.setVector("mvtMember", vtMember);
			request.setVector("mvtIP", vtIP);
			DDTP response = AppClient.sendRequest("IPBean", "insert", request);
			Vector vtMemberUser = this.getMemberByType(vtMember, "U");
			Vector vtMemberGroup = this.getMemberByType(vtMember, "G");
			// A missing key in the response becomes "", which is then stored as column 0 of the
			// new row.
			strPrimaryKey = StringUtil.nvl(response.getString("mstrPrimaryKey"), "");
			vtRow = new Vector();
			vtRow.addElement(strPrimaryKey);
			vtRow.addElement(String.valueOf(iOrder));
      vtRow.addElement(((JXText)formData.getField("Name")).getText());
      vtRow.addElement(((JXText)formData.getField("Description")).getText());
      vtRow.addElement(StringUtil.nvl(((JXCombo)formData.getField("GrantType")).getSelectedValue(), ""));
      vtRow.addElement(StringUtil.nvl(((JXCombo)formData.getField("Status")).getSelectedValue(), ""));
      vtRow.addElement(vtIP);
      vtRow.addElement(vtMemberUser);
      vtRow.addElement(vtMemberGroup);
      ((VectorTable)formData.getControl("IPGroupList")).addRow(vtRow);
      // The whole table is sent again here, so the insert is followed by a second request carrying
      // every row's order.
      updateOrder();
      if(((VectorTable)formData.getControl("IPGroupList")).getRowCount() > 0){
        int iSelected = ((VectorTable)formData.getControl("IPGroupList")).getRowCount() - 1;
        ((VectorTable)formData.getControl("IPGroupList")).setRowSelectionInterval(iSelected, iSelected);
      }
			return true;
		}catch(Exception e){
			e.printStackTrace();
			MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
			((JXText)formData.getField("Name")).requestFocus();
			// On failure nothing is added locally; the error is shown and focus goes back to Name.
			return false;
		}
	}

	/**
	 * Updates the selected row in place. Its key and order are kept from the existing row, and the
	 * order is not sent or renumbered. Returns false with no request when nothing is selected.
	 */
	public boolean modify(){
		int iSelected = ((VectorTable)formData.getControl("IPGroupList")).getSelectedRow();
		if(iSelected < 0)
			return false;
		Vector vtSelectedRow = ((VectorTable)formData.getControl("IPGroupList")).getRow(iSelected);
		strPrimaryKey = (String)vtSelectedRow.elementAt(0);
		String strOrder = (String)vtSelectedRow.elementAt(1);
		try{
			Vector vtData = ((PanelMemberPermission)formData.getControl("Member")).getData();
			Vector vtMember = PanelMemberPermission.getMemberList(vtData);
      Vector vtIP = ((VectorTable)formData.getField("IPList")).getData();
			DDTP request = new DDTP();
			request.setString("mstrPrimaryKey", strPrimaryKey);
      request.setString("mstrName", ((JXText)formData.getField("Name")).getText());
      request.setString("mstrDescription", ((JXText)formData.getField("Description")).getText());
      request.setString("mstrGrantType", StringUtil.nvl(((JXCombo)formData.getField("GrantType")).getSelectedValue(), ""));
			request.setString("mstrStatus", StringUtil.nvl(((JXCombo)formData.getField("Status")).getSelectedValue(), ""));
			request.setVector("mvtMember", vtMember);
			request.setVector("mvtIP", vtIP);
			AppClient.sendRequest("IPBean", "update", request);
			Vector vtMemberUser = this.getMemberByType(vtMember, "U");
			Vector vtMemberGroup = this.getMemberByType(vtMember, "G");
			vtRow = new Vector();
			vtRow.addElement(strPrimaryKey);
			vtRow.addElement(strOrder);
      vtRow.addElement(((JXText)formData.getField("Name")).getText());
      vtRow.addElement(((JXText)formData.getField("Description")).getText());
      vtRow.addElement(StringUtil.nvl(((JXCombo)formData.getField("GrantType")).getSelectedValue(), ""));
      vtRow.addElement(StringUtil.nvl(((JXCombo)formData.getField("Status")).getSelectedValue(), ""));
      vtRow.addElement(vtIP);
      vtRow.addElement(vtMemberUser);
      vtRow.addElement(vtMemberGroup);
      ((VectorTable)formData.getControl("IPGroupList")).setRow(iSelected, vtRow);
			return true;
		}catch(Exception e){
			e.printStackTrace();
			MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
			((JXText)formData.getField("Name")).requestFocus();
			return false;
		}
	}

	/**
	 * Keeps member rows whose column 1 equals strMemberType and reduces each to its columns 0 and
	 * 2. For example ["7","U","x"] gives ["7","x"] for "U" and is dropped for "G".
	 */
	private Vector getMemberByType(Vector vtMember, String strMemberType){
		Vector vt = new Vector();
		for(int iIndex = 0; iIndex < vtMember.size(); iIndex++){
			Vector vtMemberRow = (Vector)vtMember.elementAt(iIndex);
			if(vtMemberRow.elementAt(1).equals(strMemberType)){
				Vector vtItem = new Vector();
				vtItem.addElement(vtMemberRow.elementAt(0));
				vtItem.addElement(vtMemberRow.elementAt(2));
				vt.addElement(vtItem);
			}
		}
		return vt;
	}

	/**
	 * Deletes every selected group. Only an explicit No answer cancels.
	 */
	public boolean remove(){
		try{
			int iSelected[] = ((VectorTable)formData.getControl("IPGroupList")).getSelectedRows();
			if(iSelected.length > 0){
				int iResult = MessageBox.showConfirmDialog(this, getDictionary().getString("ConfirmDelete"), Global.APP_NAME, JOptionPane.YES_NO_OPTION);
				if(iResult == JOptionPane.NO_OPTION)
					return false;
				// Keys are collected before any delete, because removing rows later shifts the
				// selected indices.
				String[] strPrimaryKey = new String[iSelected.length];
				for(int iSelectedIndex = 0; iSelectedIndex < iSelected.length; iSelectedIndex++){
					Vector vtRowData = ((VectorTable)formData.getControl("IPGroupList")).getRow(iSelected[iSelectedIndex]);
					strPrimaryKey[iSelectedIndex] = (String)vtRowData.elementAt(0);
				}
				// One delete request per key. A failure stops the loop and skips the local removal
				// below, so earlier deletes stay on the server while every row remains in the
				// table.
				for(int iSelectedIndex = 0; iSelectedIndex < iSelected.length; iSelectedIndex++){
					DDTP request = new DDTP();
					request.setString("mstrPrimaryKey", strPrimaryKey[iSelectedIndex]);
					AppClient.sendRequest("IPBean", "delete", request);
				}
				// Rows are matched by key, and iIndex is decremented after each deletion so the
				// row that slides into that index is checked too.
				for(int iIndex = 0; iIndex < ((VectorTable)formData.getControl("IPGroupList")).getRowCount(); iIndex++){
					Vector vtRowData = ((VectorTable)formData.getControl("IPGroupList")).getRow(iIndex);
					for(int iSelectedIndex = 0; iSelectedIndex < iSelected.length; iSelectedIndex++){
						if(strPrimaryKey[iSelectedIndex].equals(vtRowData.elementAt(0))){
							((VectorTable)formData.getControl("IPGroupList")).deleteRow(iIndex--);
						}
					}
				}
				if(((VectorTable)formData.getControl("IPGroupList")).getRowCount() > 0){
					// Selection goes to the first selected index, clamped to the new last row.
					// With 5 rows and rows 3 and 4 deleted, 3 rows remain and row 2 is selected.
					if(iSelected[0] < 0 || iSelected[0] >= ((VectorTable)formData.getControl("IPGroupList")).getRowCount())
						iSelected[0] = ((VectorTable)formData.getControl("IPGroupList")).getRowCount() - 1;
					((VectorTable)formData.getControl("IPGroupList")).changeSelectedRow(iSelected[0]);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			// The message text is looked up by the exception's reason key and merged with its
			// context; any other exception is shown as it is.
			if(e instanceof AppException)
				MessageBox.showMessageDialog(this, App.MergeString(getDictionary().getString(((AppException)e).getReason()), ((AppException)e).getContext()), Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
			else
				MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Renumbers the order column locally only; no updateOrder request is sent after a delete.
		refreshTable();
		return true;
	}

	/**
	 * Replaces the table with the server's rows and keeps the previous selection index if it is
	 * still in range. A selection of 5 with 3 rows returned moves to row 0.
	 */
	public boolean search(){
		try{
			DDTP request = new DDTP();
			DDTP response = AppClient.sendRequest("IPBean", "query", request);
			Vector vtResult = (Vector)response.getReturn();
			int iSelected = ((VectorTable)formData.getControl("IPGroupList")).getSelectedRow();
			((VectorTable)formData.getControl("IPGroupList")).setData(vtResult);
			if(((VectorTable)formData.getControl("IPGroupList")).getRowCount() > 0){ 
				if(iSelected < 0 || iSelected >= ((VectorTable)formData.getControl("IPGroupList")).getRowCount())
					iSelected = 0;
				((VectorTable)formData.getControl("IPGroupList")).changeSelectedRow(iSelected);
			}
			return true;
		}catch(Exception e){
			e.printStackTrace();
			MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Fills the member tree; a failure is shown but the form keeps running without it.
	 */
	private void loadMemberStructure(){
		try{
			DDTP response = AppClient.sendRequest("IPBean", "queryMemberStructure", new DDTP());
			((PanelMemberPermission)formData.getControl("Member")).setData((Vector)response.getReturn());
		}catch(Exception e){
			e.printStackTrace();
			MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Copies columns 2 to 5 into the fields and columns 6 to 8 into the IP table and member tree.
	 * Returns false after showing any error.
	 */
	private boolean loadSelectedRow(int iAcion){
		try{
			int iSelectedIndex = ((VectorTable)formData.getControl("IPGroupList")).getSelectedRow();
			if(iSelectedIndex >= 0){
				Vector vtRowData = ((VectorTable)formData.getControl("IPGroupList")).getRow(iSelectedIndex);
        ((JXText)formData.getField("Name")).setText((String)vtRowData.elementAt(2));
        ((JXText)formData.getField("Description")).setText((String)vtRowData.elementAt(3));
        ((JXCombo)formData.getField("GrantType")).setSelectedValue(vtRowData.elementAt(4).toString());
				// An empty status is read as "0" only for the button check; the combo below still
				// gets the raw column 5 value.
				String strStatus = (String)vtRowData.elementAt(5);
				if(strStatus.equals(""))
					strStatus = "0";
				// Status "2" disables modify and remove. Any other status lets checkPermission
				// decide the buttons again.
				if(strStatus.equals("2")){
					((PanelControlButton)formData.getLayout("ControlButton")).btnModify.setEnabled(false);
					((PanelControlButton)formData.getLayout("ControlButton")).btnRemove.setEnabled(false);
				} else
					((PanelControlButton)formData.getLayout("ControlButton")).checkPermission();
			  ((JXCombo)formData.getField("Status")).setSelectedValue(vtRowData.elementAt(5).toString());
        Vector vtIP = (Vector)vtRowData.elementAt(6);
        Vector vtUser = (Vector)vtRowData.elementAt(7);
        Vector vtGroup = (Vector)vtRowData.elementAt(8);
        // The member marks are skipped when the tree model has no root.
        Object obj = ((PanelMemberPermission)formData.getControl("Member")).getTree().getModel().getRoot();
        // copy works on clones so the source row stays untouched
        if(iAcion != 9){
          ((VectorTable)formData.getField("IPList")).setData(vtIP);
				  if(obj != null){
					  PanelMemberPermission.checkMember((DefaultMutableTreeNode) obj, vtUser, vtGroup);
					  ((PanelMemberPermission)formData.getControl("Member")).repaint();
				  }
			  }else{
          ((VectorTable)formData.getField("IPList")).setData(CollectionUtil.cloneVector(vtIP));
  				if(obj != null){
  					PanelMemberPermission.checkMember((DefaultMutableTreeNode) obj, CollectionUtil.cloneVector(vtUser), CollectionUtil.cloneVector(vtGroup));
  					((PanelMemberPermission)formData.getControl("Member")).repaint();
  				}
			  }
			}
			// Also returns true when no row is selected, leaving the editors as they were.
			return true;
		}catch(Exception e){
			e.printStackTrace();
			MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Blanks the text fields, sets both combos to "0", empties the IP table and unchecks every
	 * member in the tree.
	 */
	private void clearInput()
	{
    ((JXText)formData.getField("Name")).setText("");
		((JXText)formData.getField("Description")).setText("");
    ((JXCombo)formData.getField("GrantType")).setSelectedValue("0");
		((JXCombo)formData.getField("Status")).setSelectedValue("0");
		((VectorTable)formData.getField("IPList")).setData(new Vector());
		Object obj = ((PanelMemberPermission)formData.getControl("Member")).getTree().getModel().getRoot();
		if(obj != null){
			PanelMemberPermission.checkMember((DefaultMutableTreeNode)obj, new Vector(), new Vector());
			((PanelMemberPermission)formData.getControl("Member")).repaint();
		}
	}

	/**
	 * Permission is looked up by this class's fully qualified name, so the string must follow the
	 * class if it is renamed or moved.
	 */
	public String getPermission(){
		return AppClient.getPermission("com.vellanix.admin.form.FormIP");
	}
}
