/*
 * Shows action-log records in three linked tables. Search sends the date range and the user,
 * module and right filters to ActionLogViewerBean.query to fill ActionList. Selecting an action
 * loads its changed tables into ChangedTableList, and selecting a changed table loads its changed
 * columns into ChangedColumnList. Each level is fetched once per row and cached by appending the
 * result to the parent row vector. While search runs, bLoading mutes both selection listeners so
 * search can drive the chain itself; Delete removes the selected actions by log ID and is enabled
 * only when rows exist and the permission string contains D.
 */
package com.vellanix.admin.form;

import com.vellanix.admin.util.AppClient;
import com.vellanix.ddtp.DDTP;
import com.vellanix.swing.JXCombo;
import com.vellanix.swing.JXDatePlus;
import com.vellanix.swing.JXFrame;
import com.vellanix.swing.MessageBox;
import com.vellanix.swing.VectorTable;
import com.vellanix.util.AppException;
import com.vellanix.util.Global;
import com.vellanix.util.StringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FormActionLogViewer extends JXFrame{
  /**
   * Permission letters for this form, loaded after jbInit; only D is checked, to enable Delete.
   */
  private String strPermission = "";
  /**
   * True while search runs; both selection listeners return early so search can load the lower
   * tables in order itself.
   */
  private boolean bLoading = false;
        
  public FormActionLogViewer() throws Exception{
    jbInit();
    strPermission = AppClient.getPermission("com.vellanix.admin.form.FormActionLogViewer");
  }  

  public void jbInit() throws Exception {
    buildForm();
    fillControlValue();
    getRootPane().setDefaultButton((JButton)formData.getControl("Search"));
      
    ((JButton)formData.getControl("Search")).addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
              search();
              getRootPane().setDefaultButton((JButton)formData.getControl("Search"));
            }
      });
      
    ((VectorTable)formData.getField("ActionList")).getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting())
          return;
            
        if (bLoading)
          return; 

        // A new action selection reloads the changed-table list; with no selection both lower
        // tables are emptied so another action's changes are not shown.
        if (((VectorTable)formData.getField("ActionList")).getSelectedRow() >= 0) {
          fillTableChange();
        }else{
          ((VectorTable)formData.getField("ChangedTableList")).setData(new Vector());
          ((VectorTable)formData.getField("ChangedColumnList")).setData(new Vector());
        }
      }
    });

    ((VectorTable)formData.getField("ChangedTableList")).getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting())
          return;
        
        if (bLoading)
          return; 
    
        // Outside a search this listener is the only path that loads column changes for a newly
        // selected changed table; fillTableChange does not call fillColumnChange.
        if(((VectorTable)formData.getField("ChangedTableList")).getSelectedRow()>=0) {
          fillColumnChange();
        }else{
          ((VectorTable)formData.getField("ChangedColumnList")).setData(new Vector());
        }
      }
    });

    
    ((JButton)formData.getControl("Delete")).addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
              deleteSelected();
            }
      });
      
    ((JButton)formData.getControl("Exit")).addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
              exit();
            }
      });  
    }

  /**
   * Defaults both dates to today and fills the user, module and action combos from three
   * CommonBean lookups in turn; the first empty result throws AppException with the dictionary
   * label of that list and aborts construction.
   */
  public void fillControlValue() throws Exception{
    Date dtNow = new Date();
    ((JXDatePlus)formData.getField("FromDate")).setText(StringUtil.format(dtNow, "dd/MM/yyyy"));
    ((JXDatePlus)formData.getField("ToDate")).setText(StringUtil.format(dtNow, "dd/MM/yyyy"));

    DDTP mtPacket = new DDTP();
    DDTP mtReturn = AppClient.sendRequest("CommonBean", "queryUser", mtPacket);
    Vector vtResult = (Vector) mtReturn.getReturn();
    if(vtResult.size() == 0)
      throw new AppException("FSS-00012", "FormAccesslogViewer.fillControlValue", getDictionary().getString("User"));
    ((JXCombo)formData.getField("cboUser")).fillValue(vtResult, 1, 0, true);
    
    mtPacket = new DDTP();
    mtReturn = AppClient.sendRequest("CommonBean", "queryModule", mtPacket);
    vtResult = (Vector) mtReturn.getReturn();
    if(vtResult.size() == 0)
      throw new AppException("FSS-00012", "FormAccesslogViewer.fillControlValue", getDictionary().getString("Module"));
    ((JXCombo)formData.getField("cboModule")).fillValue(vtResult, 1, 0, true);
    
    mtPacket = new DDTP();
    mtReturn = AppClient.sendRequest("CommonBean", "queryRight", mtPacket);
    vtResult = (Vector) mtReturn.getReturn();
    if(vtResult.size() == 0)
      throw new AppException("FSS-00012", "FormAccesslogViewer.fillControlValue", getDictionary().getString("Right"));
    ((JXCombo)formData.getField("cboAction")).fillValue(vtResult, 1, 0, true);
    }
  
  public void search(){
    if(!validateInput()){
      ((JXDatePlus)formData.getField("FromDate")).requestFocusInWindow();
      return;
    }
    
    String strFromDate = ((JXDatePlus)formData.getField("FromDate")).getText();
    String strToDate = ((JXDatePlus)formData.getField("ToDate")).getText();
    String strUser = (String)((JXCombo)formData.getField("cboUser")).getSelectedValue();
    String strModule = (String)((JXCombo)formData.getField("cboModule")).getSelectedValue();
    // The action filter is filled from the right lookup and sent under the key strRight.
    String strRight = (String)((JXCombo)formData.getField("cboAction")).getSelectedValue();
    
    bLoading = true;
    try{
      DDTP mtPacket = new DDTP();
      mtPacket.setString("strFromDate",strFromDate);
      mtPacket.setString("strToDate",strToDate);
      mtPacket.setString("strUser",strUser);
      mtPacket.setString("strRight",strRight);
      mtPacket.setString("strModule",strModule);

      DDTP mtReturn = AppClient.sendRequest("ActionLogViewerBean", "query", mtPacket);
      Vector vtData = (Vector) mtReturn.getReturn();
      ((VectorTable)formData.getField("ActionList")).setData(vtData);
      // On results, Delete is enabled for D permission, the first action is selected, and
      // fillTableChange then fillColumnChange run in that order: the first selects row 0 of
      // ChangedTableList, which the second reads.
      if(((VectorTable)formData.getField("ActionList")).getRowCount()>0){
        if(strPermission.indexOf("D")>=0)
          ((JButton)formData.getControl("Delete")).setEnabled(true);
        ((VectorTable)formData.getField("ActionList")).changeSelectedRow(0);
        fillTableChange();
        fillColumnChange();
      }else{
        ((JButton)formData.getControl("Delete")).setEnabled(false);
        ((VectorTable)formData.getField("ChangedTableList")).setData(new Vector());
        ((VectorTable)formData.getField("ChangedColumnList")).setData(new Vector());
      }
    }catch(Exception e){
      // bLoading is cleared in the catch and again after it, so no path leaves the listeners
      // muted.
      bLoading = false;
      MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
      e.printStackTrace();
    }
    bLoading = false;    
  }
  
  /**
   * Loads the changed tables of the selected action, sending at most one request per action row.
   */
  public void fillTableChange(){
    if (((VectorTable)formData.getField("ActionList")).getRowCount()==0)
      return;
    
    int iSelected = ((VectorTable)formData.getField("ActionList")).getSelectedRow();
    if (iSelected<0)
      return;

    Vector vtHeaderRowInfo = ((VectorTable)formData.getField("ActionList")).getRow(iSelected);
    // The log ID sits at element 6 of an action row; a size above 7 means element 7, appended
    // below, already holds the table-change list.
    if(vtHeaderRowInfo.size()>7){
      Vector vtTableData = (Vector)vtHeaderRowInfo.elementAt(7);
      ((VectorTable)formData.getField("ChangedTableList")).setData(vtTableData);
    }else{
      try{
        // A failed load must not leave the previous action's table changes on screen.
        ((VectorTable)formData.getField("ChangedTableList")).setData(new Vector());
        String strLogID = vtHeaderRowInfo.elementAt(6).toString();
        
        DDTP mtPacket = new DDTP();
        // The log ID goes out under the key mstrLogID; this key must match what queryTableChange
        // reads.
        mtPacket.setString("mstrLogID", strLogID);
        DDTP mtReturn = AppClient.sendRequest("ActionLogViewerBean", "queryTableChange", mtPacket);

        Vector vtTableData = (Vector)mtReturn.getReturn();
        // Appending caches the list in the action row; on failure nothing is appended, the table
        // stays empty and the next selection retries.
        vtHeaderRowInfo.addElement(vtTableData);
        ((VectorTable)formData.getField("ChangedTableList")).setData(vtTableData);
      }catch(Exception e){
        MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
      }
    }
    // Selecting the first changed table prepares fillColumnChange; with no changed tables the
    // column list is emptied here, because fillColumnChange returns early on an empty table and
    // would leave the old columns showing.
    if (((VectorTable)formData.getField("ChangedTableList")).getRowCount()>0){
      ((VectorTable)formData.getField("ChangedTableList")).changeSelectedRow(0);
    }else{
      ((VectorTable)formData.getField("ChangedColumnList")).setData(new Vector());
    }
  }
  
  /**
   * Loads column changes for the selected changed-table row from the change ID at element 3,
   * caching the result as element 4 of that row the same way.
   */
  public void fillColumnChange(){
    if (((VectorTable)formData.getField("ChangedTableList")).getRowCount() == 0)
      return;
    
    Vector vtTableChangeRowInfo = ((VectorTable)formData.getField("ChangedTableList")).
    getRow(((VectorTable)formData.getField("ChangedTableList")).getSelectedRow());
    if(vtTableChangeRowInfo.size()>4){
      Vector vtTableData = (Vector)vtTableChangeRowInfo.elementAt(4);
      ((VectorTable)formData.getField("ChangedColumnList")).setData(vtTableData);
    }else{
      try{
        String strChangeID = vtTableChangeRowInfo.elementAt(3).toString();
        DDTP mtPacket = new DDTP();
        mtPacket.setString("strChangeID", strChangeID);
        
        DDTP mtReturn = AppClient.sendRequest("ActionLogViewerBean", "queryColumnChange", mtPacket);
        Vector vtTableData = (Vector)mtReturn.getReturn();
        vtTableChangeRowInfo.addElement(vtTableData);
        ((VectorTable)formData.getField("ChangedColumnList")).setData(vtTableData);
      }catch(Exception e){
        MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
      }
    }
  }
  
  /**
   * After confirmation, collects the log ID from element 6 of each selected row and deletes them
   * all in one request; unlike the access-log delete, no date range is sent.
   */
  private void deleteSelected(){
    if (((VectorTable)formData.getField("ActionList")).getSelectedRowCount() == 0)
      return;
    if (MessageBox.showConfirmDialog(this, getDictionary().getString("ConfirmDelete"), Global.APP_NAME,  JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
      return;

    Vector vtSelected = new Vector();
    Vector vtDelete = new Vector();
        
    // Row vectors are kept so deleteRow can remove each one by reference after the request;
    // removing by index inside the loop would shift later indexes.
    int[] iSelected = ((VectorTable)formData.getField("ActionList")).getSelectedRows();
    for (int i = 0; i < iSelected.length; i++) {
      Vector vtHeaderRow = ((VectorTable)formData.getField("ActionList")).getRow(iSelected[i]);
      vtDelete.addElement(vtHeaderRow);

      String strLogID = vtHeaderRow.elementAt(6).toString();

      vtSelected.addElement(strLogID);
    }  
    
    try {
      DDTP mtPacket = new DDTP();
      mtPacket.setVector("vtSelected", vtSelected);

      AppClient.sendRequest("ActionLogViewerBean", "delete", mtPacket);

      // Rows are removed only once the request returns without exception; otherwise the error is
      // shown and the list is unchanged.
      for (int iIndex = 0; iIndex < vtDelete.size(); iIndex++) {
        ((VectorTable)formData.getField("ActionList")).deleteRow((Vector) vtDelete.elementAt(iIndex));
      }

      if(((VectorTable)formData.getField("ActionList")).getRowCount() > 0){
        ((VectorTable)formData.getField("ActionList")).changeSelectedRow(0);
        ((VectorTable)formData.getField("ActionList")).requestFocus();
      }else{
        ((VectorTable)formData.getField("ChangedTableList")).setData(new Vector());
        ((VectorTable)formData.getField("ChangedColumnList")).setData(new Vector());
      }
    }catch(Exception e){
      MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
    }
    
    // The Delete state is recomputed from the rows still listed, whether or not the delete
    // succeeded.
    if (((VectorTable)formData.getField("ActionList")).getRowCount() > 0){
      if (strPermission.indexOf("D")>=0)
        ((JButton)formData.getControl("Delete")).setEnabled(true);
    }else{
      ((JButton)formData.getControl("Delete")).setEnabled(false);
    }
  }
  
}
