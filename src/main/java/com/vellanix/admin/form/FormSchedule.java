/*
 * Edits named weekly access-time schedules in a Swing form. The form shows a schedule list, a Week
 * table whose rows each carry a list of start/end time ranges, a Time table showing the selected
 * day's ranges, a status combo, and a member tree of users and groups. Changes go to the server's
 * ScheduleBean service (fetch, query, insert, update, delete) through AppClient, and the results
 * are written straight into the local list rows instead of re-querying. validateInput(old, new)
 * decides whether a move between action codes may go ahead, and onChangeAction then switches which
 * controls are editable. Selecting a list row runs fillDetailValue, which spreads the row's flat
 * [day, start, end] entries over the Week rows and ticks matching members; buildAccessTime and
 * getMemberList build the reverse shape for requests.
 */
package com.vellanix.admin.form;

import com.vellanix.admin.util.AppClient;
import com.vellanix.ddtp.DDTP;
import com.vellanix.dictionary.ErrorDictionary;
import com.vellanix.swing.ControlButtonListener;
import com.vellanix.swing.JXCombo;
import com.vellanix.swing.JXFrame;
import com.vellanix.swing.JXText;
import com.vellanix.swing.JXTextArea;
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
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class FormSchedule
    extends JXFrame
    implements ControlButtonListener {
  /**
   * Captured once in initialize, before the first onChangeAction call. Every later restore hands
   * the combo a clone, so this vector is never given to the combo and stays the full list after
   * the combo's list is trimmed for editing.
   */
  private Vector vtStatusAll; // full status list of the combo

  public PanelMemberSelection createPanelMemberSelection() throws Exception {
    return new PanelMemberSelection();
  }

  /**
   * Builds and wires the form, then runs search so the schedule list is filled as soon as the form
   * opens.
   */
  public FormSchedule() throws Exception {
    initialize();
    search();
  }

  private void initialize() throws Exception {
    buildForm();
    // This must come before onChangeAction(0, 0), because that call rebuilds the combo from
    // vtStatusAll.
    vtStatusAll = ( (JXCombo) formData.getField("Status")).getPopupTable().getData();
    ( (PanelControlButton) formData.getLayout("ControlButton")).setNormalState();
    onChangeAction(0, 0);

    ( (VectorTable) formData.getField("Time")).setAllowFilter(false);
    ( (VectorTable) formData.getField("Time")).setHeaderSort(false);
    ( (VectorTable) formData.getField("Week")).setAllowFilter(false);
    ( (VectorTable) formData.getField("Week")).setHeaderSort(false);
    ( (VectorTable) formData.getField("Time")).setAllowDelete(true);
    ( (VectorTable) formData.getField("Time")).setAllowInsert(true);

    ( (VectorTable) formData.getField("Week")).getSelectionModel().addListSelectionListener(new
        ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Waiting for the final selection event reloads the Time table once per change rather than
        // once for every intermediate event.
        if (!e.getValueIsAdjusting()) {
          fillAccessTime();
        }
      }
    });
    ( (JButton) formData.getControl("24")).addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        on24();
      }
    });
    ( (JButton) formData.getControl("WorkingTime")).addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onWorkingTime();
      }
    });
    ( (JButton) formData.getControl("FreeTime")).addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onFreeTime();
      }
    });
    ( (JButton) formData.getControl("Clear")).addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onClear();
      }
    });
    ( (JButton) formData.getControl("ApplyAll")).addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onApplyAll();
      }
    });

    ( (VectorTable) formData.getField("ScheduleList")).addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // A double click acts like pressing Modify, but only while the list is enabled;
        // onChangeAction disables the list during editing, so this works only while browsing.
        if (e.getClickCount() > 1) {
          if ( ( (VectorTable) formData.getField("ScheduleList")).isEnabled()) {
            ( (PanelControlButton) formData.getLayout("ControlButton")).btnModify.doClick();
          }
        }
      }
    });
    ( (VectorTable) formData.getField("ScheduleList")).getSelectionModel().addListSelectionListener(new
        ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Element 2 of a list row is the status. A row with status "2" cannot be modified or
        // removed. This check runs on every selection event, including adjusting ones.
        int iSelectedIndex = ( (VectorTable) formData.getField("ScheduleList")).getSelectedRow();
        if (iSelectedIndex >= 0) {
          Vector vtRowData = ( (VectorTable) formData.getField("ScheduleList")).getRow(
              iSelectedIndex);
          if ( ( (String) vtRowData.elementAt(2)).equals("2")) {
            ( (PanelControlButton) formData.getLayout("ControlButton")).btnModify.setEnabled(false);
            ( (PanelControlButton) formData.getLayout("ControlButton")).btnRemove.setEnabled(false);
          }
          else {
            ( (PanelControlButton) formData.getLayout("ControlButton")).btnModify.setEnabled(true);
            ( (PanelControlButton) formData.getLayout("ControlButton")).btnRemove.setEnabled(true);
          }
        }

        // The detail panel is refilled only once, on the final event of a selection change.
        if (e.getValueIsAdjusting()) {
          return;
        }
        fillDetailValue();
      }
    });
  }

  /**
   * Action codes, as used in this form: 0 is browsing, 1, 9 and 2 open an edit, 6 saves and 7
   * cancels. Returning false keeps the form in its current state.
   */
  public boolean validateInput(int iOldAction, int iNewAction) {
    // if error, focus on the control

    if ( (iOldAction == 0 && (iNewAction == 9 || iNewAction == 2 || iNewAction == 3)) &&
        ( (VectorTable) formData.getField("ScheduleList")).getRowCount() == 0) {

      // Moving from browsing to action 9, 2 or 3 with an empty schedule list is refused without a
      // message, since no row is selected.
      return false;
    }
    if ( (iOldAction == 1 || iOldAction == 9 || iOldAction == 2)
        && iNewAction == 6) {
      // The no-argument validateInput runs first; the time checks below only run if it passes.
      if (!validateInput()) {
        return false;
      }
    }
    if ( (iOldAction == 1 || iOldAction == 9 || iOldAction == 2)
        && iNewAction == 6) {
      try {
        Vector vtINDetailList = ( (VectorTable) formData.getField("Time")).getData();
        // Only the rows now loaded in the Time table are checked, which is the selected Week day's
        // list. Each row is [start, end] as "hh:mm:ss" text.
        for (int i = 0; i < vtINDetailList.size(); i++) {
          Vector vtINDetailRow = (Vector) vtINDetailList.elementAt(i);
          String strStartTime = vtINDetailRow.elementAt(0).toString();
          String strEndTime = vtINDetailRow.elementAt(1).toString();

          // The first bad cell stops the loop: an error is shown, the cell is opened for editing,
          // and the save is refused.
          if (!isValidTime(strStartTime)) {
            MessageBox.showMessageDialog(this,
                ErrorDictionary.getString("FSS-00004", strStartTime),
                Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
            ( (VectorTable) formData.getField("Time")).editCellAtEx(i, 0);
            return false;
          }

          if (!isValidTime(strEndTime)) {
            MessageBox.showMessageDialog(this,
                ErrorDictionary.getString("FSS-00004", strEndTime),
                Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
            ( (VectorTable) formData.getField("Time")).editCellAtEx(i, 1);
            return false;
          }

          // End must be strictly later than start. For example, 08:00:00 to 08:00:00 is refused,
          // and so is 17:30:00 to 08:00:00. The editor is opened on the start cell.
          if (!isLaterTime(strEndTime, strStartTime)) {
            MessageBox.showMessageDialog(this,
                ErrorDictionary.getString("FSS-00003", getDictionary().getString("EndTime"),
                                          getDictionary().getString("StartTime")),
                Global.APP_NAME, JOptionPane.ERROR_MESSAGE);

            ( (VectorTable) formData.getField("Time")).editCellAtEx(i, 0);
            return false;
          }
        }
      }
      catch (Exception ex) {
        // isValidTime and isLaterTime throw on text with fewer than three ':' parts or with
        // non-numeric parts. Those exceptions end up here and are shown as a raw error.
        ex.printStackTrace();
        MessageBox.showMessageDialog(this, ex, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
        ( (JXText) formData.getField("ScheduleName")).requestFocus();
        return false;
      }

    }
    return true;
  }
  /**
   * Accepts "h:m:s" text in which the hour is 0 to 24 and the minutes and seconds are 0 to 60. An
   * empty string is rejected before any parsing.
   */
  private boolean isValidTime(String strTime) {

    if ("".equals(strTime)) {
      return false;
    }
    // "08:05:00" splits into {"08","05","00"}. Integer.parseInt accepts the leading zeros. Fewer
    // than three parts makes the index reads below throw.
    String[] astrTime = strTime.split(":");
    if (Integer.parseInt(astrTime[0]) < 0 || Integer.parseInt(astrTime[0]) > 24) {
      return false;
    }
    if (Integer.parseInt(astrTime[1]) < 0 || Integer.parseInt(astrTime[1]) > 60) {
      return false;
    }
    if (Integer.parseInt(astrTime[2]) < 0 || Integer.parseInt(astrTime[2]) > 60) {
      return false;
    }
    return true;
  }

  /**
   * Compares hours, then minutes, then seconds, moving to the next field only on a tie. Example:
   * 12:30:00 against 12:15:59 is decided by the minutes (30 > 15), so it returns true. Fully equal
   * times return false.
   */
  private boolean isLaterTime(String strTime1, String strTime2) {
    String[] astrTime1 = strTime1.split(":");
    String[] astrTime2 = strTime2.split(":");
    if (Integer.parseInt(astrTime1[0]) > Integer.parseInt(astrTime2[0])) {
      return true;
    }
    else if (Integer.parseInt(astrTime1[0]) == Integer.parseInt(astrTime2[0])) {
      if (Integer.parseInt(astrTime1[1]) > Integer.parseInt(astrTime2[1])) {
        return true;
      }
      else if (Integer.parseInt(astrTime1[1]) == Integer.parseInt(astrTime2[1])) {
        return Integer.parseInt(astrTime1[2]) > Integer.parseInt(astrTime2[2]);
      }
    }
    return false;
  }

  /**
   * Sets control state for the action being entered. For 0 (browse), the edit controls are locked
   * and the list is unlocked. For 1, 9, 2 and 4, the edit controls are unlocked and the list is
   * locked. For 6 and 7, the combo's full status list is restored and the details are reloaded.
   * Other codes change nothing here.
   */
  public void onChangeAction(int iOldAction, int iNewAction) {

    // control setState
    if (iNewAction == 0) {

      // restore the full status list, keeping the selected value
      String strStatus = (String) ( (JXCombo) formData.getField("Status")).getSelectedValue();
      ( (JXCombo) formData.getField("Status")).getPopupTable().setData(CollectionUtil.
          cloneVector(vtStatusAll));
      ( (JXCombo) formData.getField("Status")).setSelectedValue(strStatus);

      ( (JXText) formData.getField("ScheduleName")).setEnabled(false);
      ( (JXCombo) formData.getField("Status")).setEnabled(false);
      ( (PanelMemberSelection) formData.getControl("Member")).setEditable(false);
      ( (VectorTable) formData.getField("Time")).setEnabled(false);
      ( (JButton) formData.getControl("24")).setEnabled(false);
      ( (JButton) formData.getControl("ApplyAll")).setEnabled(false);
      ( (JButton) formData.getControl("Clear")).setEnabled(false);
      ( (JButton) formData.getControl("FreeTime")).setEnabled(false);
      ( (JButton) formData.getControl("WorkingTime")).setEnabled(false);
      ( (VectorTable) formData.getField("ScheduleList")).setEnabled(true);

      // When no row is selected, the detail fields are left as they are.
      if ( ( (VectorTable) formData.getField("ScheduleList")).getSelectedRow() >= 0) {
        fillDetailValue();

      }
    }
    // add, add copy, modify, search
    else if (iNewAction == 1 || iNewAction == 9 || iNewAction == 2
             || iNewAction == 4) {
      // For action 4 the full status list is kept, so every status remains a choice.
      if (iNewAction != 4) { // not for search
        // drop the first and the fourth status from the editable list
        Vector vtComboData = ( (JXCombo) formData.getField("Status")).getPopupTable().getData();
        // The combo is trimmed only when it has four or more entries. A shorter list is left
        // whole.
        if (vtComboData.size() >= 4) {
          // Index 3 is removed before index 0 so the first removal does not shift the second. With
          // [a,b,c,d,e], dropping index 3 then 0 leaves [b,c,e]. Dropping 0 first would then
          // remove e instead of d.
          vtComboData.removeElementAt(3);
          vtComboData.removeElementAt(0);
          ( (JXCombo) formData.getField("Status")).getPopupTable().setData(vtComboData);
        }
      }
      ( (PanelMemberSelection) formData.getControl("Member")).setEditable(true);
      ( (JXText) formData.getField("ScheduleName")).setEnabled(true);
      ( (JXCombo) formData.getField("Status")).setEnabled(true);
      ( (PanelMemberSelection) formData.getControl("Member")).setEditable(true);
      ( (VectorTable) formData.getField("Time")).setEnabled(true);
      ( (JButton) formData.getControl("24")).setEnabled(true);
      ( (JButton) formData.getControl("ApplyAll")).setEnabled(true);
      ( (JButton) formData.getControl("Clear")).setEnabled(true);
      ( (JButton) formData.getControl("FreeTime")).setEnabled(true);
      ( (JButton) formData.getControl("WorkingTime")).setEnabled(true);

      // Actions 1 and 4 start from empty details. Actions 9 and 2 start from the selected row's
      // values, so a copy or a modify begins with that row's data.
      if ( (iNewAction == 1) || (iNewAction == 4)) {
        clearDetail();
      }
      else {
        fillDetailValue();
      }

      ( (JXText) formData.getField("ScheduleName")).requestFocus();
      ( (VectorTable) formData.getField("ScheduleList")).setEnabled(false);
    }
    // save
    else if (iNewAction == 6) {
      ( (JXCombo) formData.getField("Status")).getPopupTable().setData(CollectionUtil.
          cloneVector(vtStatusAll));

      int rowCount = ( (VectorTable) formData.getField("ScheduleList")).getRowCount();
      if (rowCount > 0) {
        // After saving from action 1 or 9, the new row is the last one, because add appends it.
        // The selection moves there before the details are reloaded.
        if (iOldAction == 1 || iOldAction == 9) {
          ( (VectorTable) formData.getField("ScheduleList")).changeSelectedRow(rowCount - 1);
        }
        fillDetailValue();
      }
      else {
        clearDetail();
      }
    }
    // cancel
    else if (iNewAction == 7) {
      ( (JXCombo) formData.getField("Status")).getPopupTable().setData(CollectionUtil.
          cloneVector(vtStatusAll));

      // After a cancel, unsaved edits are dropped by reloading the selected row. An empty list
      // clears the details instead.
      if ( ( (VectorTable) formData.getField("ScheduleList")).getRowCount() > 0) {
        fillDetailValue();
      }
      else {
        clearDetail();
      }
    }

  }

  /**
   * Sends an insert request with the name, status, flattened access times and de-duplicated
   * members. The new list row is then built locally from the same values plus the key the server
   * returns, and that row is selected. Any failure shows the error, focuses the name field and
   * returns false.
   */
  public boolean add() {
    try {
      Vector vtMember = getMemberList();
      // Both vectors are built before the request, so the same objects are sent to the server and
      // stored in the local list row.
      Vector mvtAccessTime = buildAccessTime();

      DDTP request = new DDTP();
      request.setString("mstrScheduleName", ( (JXText) formData.getField("ScheduleName")).getText());
      request.setString("mstrStatus",
                        StringUtil.nvl( ( (JXCombo) formData.getField("Status")).
                                       getSelectedValue(), ""));
      request.setVector("mvtAccessTime", mvtAccessTime);
      request.setVector("mvtMember", vtMember);

      DDTP response = AppClient.sendRequest("ScheduleBean", "insert", request);
      // A missing key becomes "", so the local row's key is never null.
      String strPrimaryKey = StringUtil.nvl(response.getString("mstrPrimaryKey"), "");

      Vector vtMemberUser = new Vector();
      Vector vtMemberGroup = new Vector();

      // Members are [id, type] rows. Type "U" goes to the user list and every other type goes to
      // the group list. These lists match elements 4 and 5, which fillDetailValue passes to
      // checkMember.
      for (int iIndex = 0; iIndex < vtMember.size(); iIndex++) {
        Vector vtRow = (Vector) vtMember.elementAt(iIndex);
        if (vtRow.elementAt(1).equals("U")) {
          vtMemberUser.addElement( (String) vtRow.elementAt(0));
        }
        else {
          vtMemberGroup.addElement( (String) vtRow.elementAt(0));
        }
      }

      // The row layout is [key, name, status, access times, user ids, group ids]. fillDetailValue
      // reads these same positions, so any change here must change there too.
      Vector vtReturnValue = new Vector();
      vtReturnValue.addElement(strPrimaryKey);
      vtReturnValue.addElement( ( (JXText) formData.getField("ScheduleName")).getText());
      vtReturnValue.addElement(StringUtil.nvl( ( (JXCombo) formData.getField("Status")).
                                              getSelectedValue(), ""));
      vtReturnValue.addElement(mvtAccessTime);
      vtReturnValue.addElement(vtMemberUser);
      vtReturnValue.addElement(vtMemberGroup);

      ( (VectorTable) formData.getField("ScheduleList")).addRow(vtReturnValue);

      // select inserted row

      if ( ( (VectorTable) formData.getControl("ScheduleList")).getRowCount() > 0) {
        // The inserted row was appended, so the last index selects it.
        int iSelected = ( (VectorTable) formData.getControl("ScheduleList")).getRowCount() - 1;
        ( (VectorTable) formData.getControl("ScheduleList")).
            setRowSelectionInterval(iSelected, iSelected);
      }

      return true;
    }catch (Exception e) {
      e.printStackTrace();
      MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
      ( (JXText) formData.getField("ScheduleName")).requestFocus();
      return false;
    }
  }

  /**
   * Updates the selected schedule under its existing key, then replaces that list row in place
   * with locally built values laid out as in add.
   */
  public boolean modify() {
    int iSelected = ( (VectorTable) formData.getField("ScheduleList")).getSelectedRow();
    // With no selection, it returns false without a message.
    if (iSelected < 0) {
      return false;
    }

    Vector vtSelected = ( (VectorTable) formData.getField("ScheduleList")).getRow(iSelected);
    String strPrimaryKey = (String) vtSelected.elementAt(0);

    try {
      Vector vtMember = getMemberList();
      Vector mvtAccessTime = buildAccessTime();

      DDTP request = new DDTP();
      request.setString("mstrPrimaryKey", strPrimaryKey);
      request.setString("mstrScheduleName", ( (JXText) formData.getField("ScheduleName")).getText());
      request.setString("mstrStatus",
                        StringUtil.nvl( ( (JXCombo) formData.getField("Status")).
                                       getSelectedValue(), ""));
      request.setVector("mvtAccessTime", mvtAccessTime);
      request.setVector("mvtMember", vtMember);

      // The reply is ignored. Success is taken to mean the call returned without throwing.
      AppClient.sendRequest("ScheduleBean", "update", request);

      Vector vtMemberUser = new Vector();
      Vector vtMemberGroup = new Vector();

      for (int iIndex = 0; iIndex < vtMember.size(); iIndex++) {
        Vector vtRow = (Vector) vtMember.elementAt(iIndex);
        if (vtRow.elementAt(1).equals("U")) {
          vtMemberUser.addElement( (String) vtRow.elementAt(0));
        }
        else {
          vtMemberGroup.addElement( (String) vtRow.elementAt(0));
        }
      }

      Vector vtReturnValue = new Vector();
      vtReturnValue.addElement(strPrimaryKey);
      vtReturnValue.addElement( ( (JXText) formData.getField("ScheduleName")).getText());
      vtReturnValue.addElement(StringUtil.nvl( ( (JXCombo) formData.getField("Status")).
                                              getSelectedValue(), ""));
      vtReturnValue.addElement(mvtAccessTime);
      vtReturnValue.addElement(vtMemberUser);
      vtReturnValue.addElement(vtMemberGroup);

      ( (VectorTable) formData.getField("ScheduleList")).setRow(iSelected, vtReturnValue);

      return true;
    }
    catch (Exception e) {
      e.printStackTrace();
      MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
      ( (JXText) formData.getField("ScheduleName")).requestFocus();

      return false;
    }
  }

  /**
   * Deletes every selected schedule after one confirmation. With nothing selected it returns true
   * without asking. Answering No returns false.
   */
  public boolean remove() {
    try {
      int[] iSelected = ( (VectorTable) formData.getField("ScheduleList")).getSelectedRows();
      if (iSelected.length <= 0) {
        return true;
      }

      // Keys are gathered before anything is deleted, because row indexes shift once rows are
      // removed.
      String[] strPrimaryKey = new String[iSelected.length];
      for (int iSelectedIndex = 0; iSelectedIndex < iSelected.length; iSelectedIndex++) {
        Vector vtRowData = ( (VectorTable) formData.getField("ScheduleList")).getRow(iSelected[
            iSelectedIndex]);
        strPrimaryKey[iSelectedIndex] = (String) vtRowData.elementAt(0);

      }
      // The confirmation is shown on the parent of the frame, while the error messages in this
      // method are shown on the frame itself.
      int iReturn = MessageBox.showConfirmDialog(this.getParent(),
                                                 getDictionary().getString("ConfirmDelete"),
                                                 Global.APP_NAME, JOptionPane.YES_NO_OPTION);
      if (iReturn == JOptionPane.YES_OPTION) {

        // One delete request is sent per key. If a later request fails, the earlier deletions stay
        // done, both on the server and in the list, and the catch reports the error.
        for (int iSelectedIndex = 0; iSelectedIndex < iSelected.length; iSelectedIndex++) {
          DDTP request = new DDTP();
          request.setString("mstrPrimaryKey", strPrimaryKey[iSelectedIndex]);
          AppClient.sendRequest("ScheduleBean", "delete", request);

          // The list is searched by key rather than by the saved index, because earlier deletions
          // in this loop have shifted the rows.
          for (int iIndex = 0;
               iIndex < ( (VectorTable) formData.getField("ScheduleList")).getRowCount();
               iIndex++) {
            if ( ( (VectorTable) formData.getField("ScheduleList")).getRow(iIndex).elementAt(0).
                equals(strPrimaryKey[iSelectedIndex])) {
              ( (VectorTable) formData.getField("ScheduleList")).deleteRow(iIndex);
            }
          }
        }

        // selecting row
        if ( ( (VectorTable) formData.getField("ScheduleList")).getRowCount() > 0 &&
            (iSelected[0] < 0 ||
             iSelected[0] >= ( (VectorTable) formData.getField("ScheduleList")).getRowCount())) {
          // If the first selected index is now past the end, the last row is selected instead.
          // Example: with 3 rows and row 2 selected, one deletion leaves 2 rows; since 2 >= 2, row
          // 1 is selected.
          iSelected[0] = ( (VectorTable) formData.getField("ScheduleList")).getRowCount() - 1;
        }
        ( (VectorTable) formData.getField("ScheduleList")).changeSelectedRow(iSelected[0]);

        return true;
      }
      else {
        return false;
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      // Only an AppException has a reason for the form's texts; any other error is shown as it is
      MessageBox.showMessageDialog(this,
                                   e instanceof AppException ?
                                   (Object) getDictionary().getString( ( (AppException) e).getReason()) : e,
                                   Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
      return false;
    }
  }

  /**
   * Reads the member panel rows and returns [id, type] pairs taken from elements 0 and 3. Repeated
   * pairs are dropped, keeping the first occurrence.
   */
  public Vector getMemberList() throws Exception {
    Vector vtMember = new Vector();
    Vector vt = ( (PanelMemberSelection) formData.getControl("Member")).getData();
    String strUnique;
    Properties prtUnique = new Properties();
    for (int iIndex = 0; iIndex < vt.size(); iIndex++) {
      Vector vtRow = (Vector) vt.elementAt(iIndex);
      // The id and the type joined together form the key, and a Properties object serves as the
      // set of keys seen. Example: two rows ("u1", ..., "U") share the key "u1U", so only the
      // first is kept.
      strUnique = (String) vtRow.elementAt(0) + (String) vtRow.elementAt(3);

      if (prtUnique.get(strUnique) == null) {
        prtUnique.put(strUnique, "");
        Vector vtMemberRow = new Vector();
        vtMemberRow.addElement(vtRow.elementAt(0));
        vtMemberRow.addElement(vtRow.elementAt(3));
        vtMember.addElement(vtMemberRow);
      }
    }
    return vtMember;
  }

  /**
   * Uses the current name, status and members as the filter. "fetch" reloads the member panel,
   * then "query" with the same request replaces the list. The previously selected index is kept if
   * it still fits, and row 0 is selected otherwise.
   */
  public boolean search() {
    try {
      DDTP request = new DDTP();
      Vector vtMember = getMemberList();

      request.setString("mstrScheduleName", ( (JXText) formData.getField("ScheduleName")).getText());
      request.setString("mstrStatus",
                        StringUtil.nvl( ( (JXCombo) formData.getField("Status")).
                                       getSelectedValue(), ""));
      request.setVector("mvtMember", vtMember);

      // The member list is read before "fetch" replaces the panel's data, so the filter uses what
      // was shown before this call.
      DDTP response = AppClient.sendRequest("ScheduleBean", "fetch", request);
      ( (PanelMemberSelection) formData.getControl("Member")).setData(response.getVector(
          "mvtMember"));

      // The same request object is sent again, so "query" gets the same filter as "fetch".
      response = AppClient.sendRequest("ScheduleBean", "query", request);

      Vector vtData = (Vector) response.
          getReturn();

      int iSelected = ( (VectorTable) formData.getField("ScheduleList")).getSelectedRow();
      ( (VectorTable) formData.getField("ScheduleList")).setData(vtData);

      // selecting row
      if ( ( (VectorTable) formData.getField("ScheduleList")).getRowCount() > 0) {
        // Example: row 7 was selected and the new list has 5 rows, so row 0 is selected. An empty
        // list leaves nothing selected.
        if (iSelected < 0 ||
            iSelected >= ( (VectorTable) formData.getField("ScheduleList")).getRowCount()) {
          iSelected = 0;
        }
        ( (VectorTable) formData.getField("ScheduleList")).changeSelectedRow(iSelected);
      }

      return true;

    }
    catch (Exception e) {
      e.printStackTrace();
      MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
      return false;
    }
  }

  /**
   * Loads the selected list row into the detail controls. Each Week day's ranges are rebuilt from
   * the row's [day, start, end] entries, the name and status are set, Monday-like row 0 of Week is
   * shown, and the member tree ticks are updated. Errors are only printed.
   */
  public void fillDetailValue() {
    if ( ( (VectorTable) formData.getField("ScheduleList")).getSelectedRow() < 0) {
      clearDetail();
      return;
    }

    try {
      int iSelectedIndex = ( (VectorTable) formData.getField("ScheduleList")).getSelectedRow();
      if (iSelectedIndex >= 0) {
        Vector vtRowData = ( (VectorTable) formData.getField("ScheduleList")).getRow(iSelectedIndex);

        for (int iDayIndex = 0; iDayIndex < ( (VectorTable) formData.getField("Week")).getRowCount();
             iDayIndex++) {
          Vector vtDay = ( (VectorTable) formData.getField("Week")).getRow(iDayIndex);
          // Each day row is cut back to its first two elements, then given a fresh empty range
          // list at element 2. This way ranges from the previous schedule never carry over.
          while (vtDay.size() > 2) {

            vtDay.removeElementAt(2);
          }

          vtDay.addElement(new Vector());
        }

        Vector vtAccessTime = (Vector) vtRowData.elementAt(3);

        // Each [day, start, end] entry goes to the first Week row whose element 0 equals the
        // entry's day. An entry whose day matches no row is dropped.
        for (int iIndex = 0; iIndex < vtAccessTime.size(); iIndex++) {
          Vector vtRow = (Vector) vtAccessTime.elementAt(iIndex);
          for (int iDayIndex = 0;
               iDayIndex < ( (VectorTable) formData.getField("Week")).getRowCount(); iDayIndex++) {
            Vector vtDay = ( (VectorTable) formData.getField("Week")).getRow(iDayIndex);

            // The day is matched with equals, so the day id in the entry and in the Week row must
            // be objects of the same type.
            if (vtDay.elementAt(0).equals(vtRow.elementAt(0))) {
              Vector vtTime = new Vector();
              vtTime.addElement(vtRow.elementAt(1));
              vtTime.addElement(vtRow.elementAt(2));

              ( (Vector) vtDay.elementAt(2)).addElement(vtTime);
              break;
            }
          }
        }

        // an empty status is shown as "0"
        String strStatus = (String) vtRowData.elementAt(2);
        if (strStatus.equals("")) {
          strStatus = "0";
        }
        // Status "2" keeps Modify and Remove disabled. Any other status lets checkPermission
        // decide the button state again.
        if (strStatus.equals("2")) {
          ( (PanelControlButton) formData.getLayout("ControlButton")).btnModify.setEnabled(false);
          ( (PanelControlButton) formData.getLayout("ControlButton")).btnRemove.setEnabled(false);
        }
        else {
          ( (PanelControlButton) formData.getLayout("ControlButton")).checkPermission();
        }

        ( (JXText) formData.getField("ScheduleName")).setText( (String) vtRowData.elementAt(1));
        ( (JXCombo) formData.getField("Status")).setSelectedValue(strStatus);
        ( (VectorTable) formData.getField("Week")).changeSelectedRow(0);
        // Week row 0 is selected first so the Time table shows that day's ranges.
        this.fillAccessTime();

        Object obj = ( (PanelMemberSelection) formData.getControl("Member")).getTree().getModel().
            getRoot();
        if (obj != null) {
          // Elements 4 and 5 are the user and group id lists placed in the row by add and modify.
          checkMember( (DefaultMutableTreeNode) obj, (Vector) vtRowData.elementAt(4),
                      (Vector) vtRowData.elementAt(5));
          ( (PanelMemberSelection) formData.getControl("Member")).repaint();
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Resets the details: empty name, the first status, no ranges on any day, row 0 of Week shown,
   * and every member in the tree unticked.
   */
  private void clearDetail() {
    ( (JXText) formData.getField("ScheduleName")).setText("");
    ( (JXCombo) formData.getField("Status")).setSelectedIndex(0);

    ( (VectorTable) formData.getField("Time")).setData(new Vector());
    for (int iDayIndex = 0; iDayIndex < ( (VectorTable) formData.getField("Week")).getRowCount();
         iDayIndex++) {

      Vector vtDay = ( (VectorTable) formData.getField("Week")).getRow(iDayIndex);
      // This removes only one element at index 2 before a new empty list is appended.
      if (vtDay.size() > 2) {
        vtDay.removeElementAt(2);
      }
      vtDay.addElement(new Vector());
      ( (VectorTable) formData.getField("Week")).setRow(iDayIndex, vtDay);
    }
    ( (VectorTable) formData.getField("Week")).changeSelectedRow(0);
    this.fillAccessTime();
    Object obj = ( (PanelMemberSelection) formData.getControl("Member")).getTree().getModel().
        getRoot();
    if (obj != null) {
      // Passing empty id lists makes checkMember set "FALSE" on every node under the root.
      checkMember( (DefaultMutableTreeNode) obj, new Vector(), new Vector());
      ( (PanelMemberSelection) formData.getControl("Member")).repaint();
    }
  }

  /**
   * Walks the tree depth first, starting with the children of the given node, so the node itself
   * is not changed. Element 5 of each child's user object is set to "TRUE" when its id (element 0)
   * appears in the list that matches its type (element 3: "G" or "U"), and to "FALSE" otherwise.
   */
  public void checkMember(DefaultMutableTreeNode nd, Vector vtUser, Vector vtGroup) {
    for (int iIndex = 0; iIndex < nd.getChildCount(); iIndex++) {
      DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode) nd.getChildAt(iIndex);
      if (ndChild != null) {
        Vector vt = (Vector) ndChild.getUserObject();
        if (vt != null) {
          // An id counts only if it is in the list for its own type, so a group id found in the
          // user list stays unticked.
          if ("G".equals(vt.elementAt(3)) && vtGroup.indexOf(vt.elementAt(0)) >= 0) {
            vt.setElementAt("TRUE", 5);
          }
          else if ("U".equals(vt.elementAt(3)) && vtUser.indexOf(vt.elementAt(0)) >= 0) {
            vt.setElementAt("TRUE", 5);
          }
          else {
            vt.setElementAt("FALSE", 5);
          }
        }
        // The walk recurses even when a child has no user object, so nodes below it are still
        // updated.
        checkMember(ndChild, vtUser, vtGroup);
      }
    }
  }

  /**
   * Shows the given day, loads its ranges into Time, then moves the selection to the given range
   * row and column and gives Time the keyboard focus.
   */
  public void focusAccessTime(int iDayIndex, int iTimeIndex, int iTimeColumnIndex) {
    ( (VectorTable) formData.getField("Week")).changeSelectedRow(iDayIndex);
    this.fillAccessTime();
    ( (VectorTable) formData.getField("Time")).changeSelection(iTimeIndex, iTimeColumnIndex,
        false, false);
    ( (VectorTable) formData.getField("Time")).requestFocus();

  }

  /**
   * Loads the Week table's selected day's range list (element 2) into the Time table. A day with
   * no range list is given an empty one first.
   */
  public void fillAccessTime() {
    // An open cell edit is ended first so the typed value is stored before Time is switched to
    // another day.
    if ( ( (VectorTable) formData.getField("Time")).isEditing()) {
      ( (VectorTable) formData.getField("Time")).getCellEditor().stopCellEditing();
    }
    int iselIndex = ( (VectorTable) formData.getField("Week")).getSelectedRow();
    Vector vtRow = ( (VectorTable) formData.getField("Week")).getRow(iselIndex);
    if (vtRow.size() <= 2) {
      vtRow.addElement(new Vector());
    }
    ( (VectorTable) formData.getField("Time")).setData( (Vector) vtRow.elementAt(2));

  }

  /**
   * Flattens the Week table into rows of [day id, start, end], one row per range. Example: a day
   * with two ranges gives two rows, and a day with none gives no rows.
   */
  private Vector buildAccessTime() {
    Vector vtAccessTime = new Vector();
    Vector vtWeekData = ( (VectorTable) formData.getField("Week")).getData();
    for (int iIndex = 0; iIndex < vtWeekData.size(); iIndex++) {
      Vector vtRow = (Vector) vtWeekData.elementAt(iIndex);
      Object DayID = vtRow.elementAt(0);

      // Every Week row must already hold its range list at element 2. fillDetailValue, clearDetail
      // and fillAccessTime are the methods that add it.
      for (int iTimeIndex = 0; iTimeIndex < ( (Vector) vtRow.elementAt(2)).size(); iTimeIndex++) {
        Vector AccessTimeRow = new Vector();

        AccessTimeRow.addElement(DayID);

        Vector timeRow = (Vector) ( (Vector) vtRow.elementAt(2)).elementAt(iTimeIndex);

        AccessTimeRow.addElement(timeRow.elementAt(0));
        AccessTimeRow.addElement(timeRow.elementAt(1));

        vtAccessTime.addElement(AccessTimeRow);
      }
    }

    return vtAccessTime;
  }

  /**
   * Replaces the ranges of each selected day with the single range 00:00:00 to 23:59:59, then
   * reloads Time.
   */
  public void on24() {
    int[] iSelected = ( (VectorTable) formData.getField("Week")).getSelectedRows();
    for (int iIndex = 0; iIndex < iSelected.length; iIndex++) {
      Vector vtRow = ( (VectorTable) formData.getField("Week")).getRow(iSelected[iIndex]);
      Vector vtTime = (Vector) vtRow.elementAt(2);
      // The day's existing range list is cleared and refilled rather than replaced, so a Time
      // table already showing it sees the same list object.
      vtTime.clear();
      vtRow = new Vector();
      vtRow.addElement("00:00:00");
      vtRow.addElement("23:59:59");
      vtTime.addElement(vtRow);

    }
    this.fillAccessTime();
  }

  /**
   * Replaces the ranges of each selected day with 08:00:00 to 17:30:00.
   */
  public void onWorkingTime() {
    int[] iSelected = ( (VectorTable) formData.getField("Week")).getSelectedRows();
    for (int iIndex = 0; iIndex < iSelected.length; iIndex++) {
      Vector vtRow = ( (VectorTable) formData.getField("Week")).getRow(iSelected[iIndex]);
      Vector vtTime = (Vector) vtRow.elementAt(2);
      vtTime.clear();

      vtRow = new Vector();
      vtRow.addElement("08:00:00");
      vtRow.addElement("17:30:00");
      vtTime.addElement(vtRow);

    }
    this.fillAccessTime();
  }

  /**
   * Replaces the ranges of each selected day with three ranges: 00:00:00 to 07:00:00, 12:00:00 to
   * 13:30:00, and 17:30:00 to 23:59:59. These cover the whole day except 07:00 to 12:00 and 13:30
   * to 17:30.
   */
  public void onFreeTime() {
    int[] iSelected = ( (VectorTable) formData.getField("Week")).getSelectedRows();
    for (int iIndex = 0; iIndex < iSelected.length; iIndex++) {
      Vector vtRow = ( (VectorTable) formData.getField("Week")).getRow(iSelected[iIndex]);
      Vector vtTime = (Vector) vtRow.elementAt(2);
      vtTime.clear();

      vtRow = new Vector();
      vtRow.addElement("00:00:00");
      vtRow.addElement("07:00:00");
      vtTime.addElement(vtRow);

      vtRow = new Vector();
      vtRow.addElement("12:00:00");
      vtRow.addElement("13:30:00");
      vtTime.addElement(vtRow);

      vtRow = new Vector();
      vtRow.addElement("17:30:00");
      vtRow.addElement("23:59:59");
      vtTime.addElement(vtRow);

    }
    this.fillAccessTime();
  }

  /**
   * Empties the range list of each selected day. Days that are not selected keep their ranges.
   */
  public void onClear() {
    int[] iSelected = ( (VectorTable) formData.getField("Week")).getSelectedRows();
    for (int iIndex = 0; iIndex < iSelected.length; iIndex++) {
      Vector vtRow = ( (VectorTable) formData.getField("Week")).getRow(iSelected[iIndex]);
      Vector vtTime = (Vector) vtRow.elementAt(2);
      vtTime.clear();

    }
    this.fillAccessTime();
  }

  /**
   * Copies the Time table's current ranges to every Week day, including the day being shown.
   */
  public void onApplyAll() {
    for (int iIndex = 0; iIndex < ( (VectorTable) formData.getField("Week")).getRowCount();
         iIndex++) {
      Vector vtRow = ( (VectorTable) formData.getField("Week")).getRow(iIndex);
      // Each day gets its own clone, so editing one day later does not change the others.
      if (vtRow.size() <= 2) {
        vtRow.addElement(CollectionUtil.cloneVector( ( (VectorTable) formData.getField("Time")).
                                                    getData()));
      }
      else {
        vtRow.setElementAt(CollectionUtil.cloneVector( ( (VectorTable) formData.getField("Time")).
                                                      getData()), 2);
      }
    }
    // Time must show the shown day's new vector, or later edits go to the replaced one
    this.fillAccessTime();
  }

  /**
   * The form closes only when the control-button panel's exit() returns true.
   */
  public void onClosing() {
    if ( ( (PanelControlButton) formData.getLayout("ControlButton")).exit()) {
      exit();
    }
  }
  public String getPermission() {
    // The permission key is the class's full name written as text, so it must be updated by hand
    // if the class moves or is renamed.
    return AppClient.getPermission("com.vellanix.admin.form.FormSchedule");
  }
}
