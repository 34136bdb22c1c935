/*
 * Shows access-log records in a Swing frame. The user picks a date range, user, module and
 * optional access time; search sends these to AccessLogViewerBean.query and fills AccessList, and
 * selecting a row loads that row's detail into AccessDetail through queryDetail. Detail and delete
 * requests reuse the dates stored by the last search, not the current field values. The bLoading
 * flag, set while search runs, stops the list's selection listener from loading detail while
 * search picks the first row and loads its detail itself. Delete is enabled only when rows exist
 * and the permission string contains D.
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

public class FormAccessLogViewer extends JXFrame{
    /**
     * Permission letters fetched for this form; only the presence of D is checked, to enable
     * Delete. It stays empty while jbInit runs, since the constructor loads it afterwards.
     */
    private String strPermission = "";
    /**
     * True only while search runs, so selection events that search causes do not start a second
     * detail load.
     */
    private boolean bLoading = false;
    // Dates of the last search: the listed rows, their detail and their delete cover this range
    private String mstrFromDate = "";
    private String mstrToDate = "";
        
    /**
     * The form is built and its lookups filled before the permission is fetched; an empty lookup
     * in fillControlValue throws out of the constructor, so the frame is not created.
     */
    public FormAccessLogViewer() throws Exception{
      jbInit();
      strPermission = AppClient.getPermission("com.vellanix.admin.form.FormAccessLogViewer");
    }  

    public void jbInit() throws Exception {
      buildForm();
      fillControlValue();
      // Search is the default button, so Enter in a field runs a search; the Search listener sets
      // it again after each search.
      getRootPane().setDefaultButton((JButton)formData.getControl("Search"));
      
      ((JButton)formData.getControl("Search")).addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
              search();
              getRootPane().setDefaultButton((JButton)formData.getControl("Search"));
            }
      });
      
      ((VectorTable)formData.getField("AccessList")).getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
              // Ignores intermediate events while a selection is still changing, and every event
              // raised during search, because search loads the detail itself.
              if (e.getValueIsAdjusting())
                return;
              if (bLoading)
                return; 

              // A cleared selection empties the detail table instead of leaving the previous row's
              // detail on screen.
              if (((VectorTable)formData.getField("AccessList")).getSelectedRow()>=0) {
                fillAccessDetail();
              }else{
                ((VectorTable)formData.getField("AccessDetail")).setData(new Vector());
              }
            }
      });
      
      ((JButton)formData.getControl("Delete")).addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
              deleteAccess(e);
            }
      });
      
      ((JButton)formData.getControl("Exit")).addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
              exit();
            }
      });       
    }
        
  /**
   * Defaults both dates to today in dd/MM/yyyy and fills the user and module combos from
   * CommonBean lookups. An empty lookup result throws AppException carrying the dictionary label
   * of the missing list, which aborts construction of the form.
   */
  public void fillControlValue() throws Exception{
    Date dtNow = new Date();
    ((JXDatePlus)formData.getField("FromDate")).setText(StringUtil.format(dtNow, "dd/MM/yyyy"));
    ((JXDatePlus)formData.getField("ToDate")).setText(StringUtil.format(dtNow, "dd/MM/yyyy"));

    DDTP mtPacket = new DDTP();
    DDTP mtReturn = AppClient.sendRequest("CommonBean", "queryUser", mtPacket);
    Vector vtResult = (Vector) mtReturn.getReturn();
    if(vtResult.size() == 0)
      throw new AppException("FSS-00012",
             "FormAccesslogViewer.fillControlValue",
              getDictionary().getString("User"));
    ((JXCombo)formData.getField("cboUser")).fillValue(vtResult, 1, 0, true);
    
    mtPacket = new DDTP();
    mtReturn = AppClient.sendRequest("CommonBean", "queryModule", mtPacket);
    vtResult = (Vector) mtReturn.getReturn();
    if(vtResult.size() == 0)
      throw new AppException("FSS-00012",
             "FormAccesslogViewer.fillControlValue",
              getDictionary().getString("Module"));
    ((JXCombo)formData.getField("cboModule")).fillValue(vtResult, 1, 0, true);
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
    String strAccessTime = "";
    // Index 0 counts as no filter and sends an empty string; any other entry sends its displayed
    // text rather than a mapped value.
    if(((JXCombo)formData.getField("cboAccessTime")).getSelectedIndex()>0)
      strAccessTime = (String)((JXCombo)formData.getField("cboAccessTime")).getSelectedItem();
    ((VectorTable)formData.getControl("AccessList")).setData(new Vector());
    // The dates are stored before the request, so even if it fails, later detail and delete calls
    // use this search's range.
    mstrFromDate = strFromDate;
    mstrToDate = strToDate;
    bLoading = true;
    try{
      DDTP mtPacket = new DDTP();
      mtPacket.setString("strFromDate",strFromDate);
      mtPacket.setString("strToDate",strToDate);
      mtPacket.setString("strUser",strUser);
      mtPacket.setString("strModule",strModule);
      mtPacket.setString("strAccessTime",strAccessTime);

      DDTP mtReturn = AppClient.sendRequest("AccessLogViewerBean", "query", mtPacket);
      Vector vtData = (Vector) mtReturn.getReturn();
      ((VectorTable)formData.getField("AccessList")).setData(vtData);
      // With results, the first row is selected and its detail loaded directly, because the
      // listener ignores events while bLoading is true.
      if(((VectorTable)formData.getField("AccessList")).getRowCount()>0){
        ((VectorTable)formData.getField("AccessList")).changeSelectedRow(0);
        if(strPermission.indexOf("D") >= 0){
          ((JButton)formData.getControl("Delete")).setEnabled(true);
        }
        fillAccessDetail();
      }else{
        ((JButton)formData.getControl("Delete")).setEnabled(false);
        ((VectorTable)formData.getField("AccessDetail")).setData(new Vector());
      }
    }catch(Exception e){
      e.printStackTrace();
      MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
    }
    // bLoading is cleared after the catch, so a failed query cannot leave selection events
    // suppressed.
    bLoading = false;    
  }
  
  /**
   * Shows detail for the selected AccessList row, fetching it at most once per row and keeping it
   * inside the row vector.
   */
  public void fillAccessDetail(){
    if (((VectorTable)formData.getField("AccessList")).getRowCount() == 0)
      return;
    
    int intSelectedRow = ((VectorTable)formData.getField("AccessList")).getSelectedRow();
    Vector vtHeaderRowInfo = ((VectorTable)formData.getField("AccessList")).getRow(intSelectedRow);
    // Header rows hold elements 0..3 (AccessLogViewerBean.query). A size above 4 means element 4 is
    // detail already fetched for this row, so no request is sent. The cache lasts until the next
    // search replaces the rows.
    if(vtHeaderRowInfo.size()>4){
      Vector vtTableData = (Vector)vtHeaderRowInfo.elementAt(4);
      ((VectorTable)formData.getField("AccessDetail")).setData(vtTableData);
    }else{
      try {
        ((VectorTable)formData.getField("AccessDetail")).setData(new Vector());
        // The detail query uses the dates of the last search, not what the date fields hold now.
        String strFromDate = mstrFromDate;
        String strToDate = mstrToDate;
        
        // Element 0 of the header row is the user and element 2 the module; together with the
        // stored dates they select the detail rows.
        String strUser = vtHeaderRowInfo.elementAt(0).toString();
        String strModule = vtHeaderRowInfo.elementAt(2).toString();
        
        DDTP mtPacket = new DDTP();
        mtPacket.setString("strFromDate", strFromDate);
        mtPacket.setString("strToDate", strToDate);
        mtPacket.setString("strUser", strUser);
        mtPacket.setString("strModule", strModule);
        
        DDTP mtReturn = AppClient.sendRequest("AccessLogViewerBean", "queryDetail", mtPacket);
        Vector vtData = (Vector) mtReturn.getReturn();
        // Appending the result to the row vector fills the cache checked above; a failed request
        // appends nothing, so the next selection of this row asks again.
        vtHeaderRowInfo.addElement(vtData);
        ((VectorTable)formData.getField("AccessDetail")).setData(vtData);
      } catch (Exception e) {
        e.printStackTrace();
        MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
      }
    }
  }
    
  /**
   * Does nothing without a selection or when the user answers No; afterwards Delete stays enabled
   * only if rows remain and the D permission is held.
   */
  private void deleteAccess(ActionEvent e){
    if (((VectorTable)formData.getField("AccessList")).getSelectedRowCount() == 0)
      return;
    
    if (MessageBox.showConfirmDialog(this, getDictionary().getString("ConfirmDelete"), Global.APP_NAME,  JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
      return;

    deleteSelected();
    if (((VectorTable)formData.getField("AccessList")).getRowCount() > 0){
      if (strPermission.indexOf("D")>=0)
        ((JButton)formData.getControl("Delete")).setEnabled(true);
    }else{
      ((JButton)formData.getControl("Delete")).setEnabled(false);
    }
  }
  
  private void deleteSelected(){
    Vector vtSelected = new Vector();
    Vector vtDelete = new Vector();
    String strFromDate = mstrFromDate;
    String strToDate = mstrToDate;
    
    // Row vectors are collected before any removal because removing by position would shift the
    // indexes of later selected rows; deleteRow takes the row vector itself. For selected rows 1
    // and 3, vtSelected becomes [[user1, module1], [user3, module3]].
    int[] iSelected = ((VectorTable)formData.getField("AccessList")).getSelectedRows();
    for (int i = 0; i < iSelected.length; i++) {
      Vector vtHeaderRow = ((VectorTable)formData.getField("AccessList")).getRow(iSelected[i]);
      vtDelete.addElement(vtHeaderRow);

      String strUser = vtHeaderRow.elementAt(0).toString();
      String strModuleID = vtHeaderRow.elementAt(2).toString();
      
      Vector vtRow = new Vector();
      vtRow.addElement(strUser);
      vtRow.addElement(strModuleID);

      vtSelected.addElement(vtRow);
    }  
    
    try {
      DDTP mtPacket = new DDTP();
      // The request carries the last search's date range plus every user/module pair, so one call
      // covers all selected rows.
      mtPacket.setString("strFromDate", strFromDate);
      mtPacket.setString("strToDate", strToDate);
      mtPacket.setVector("vtSelected", vtSelected);

      AppClient.sendRequest("AccessLogViewerBean", "delete", mtPacket);

      // Rows leave the table only after the delete request returns; on an exception the table is
      // left as it was and the error is shown.
      for (int iIndex = 0; iIndex < vtDelete.size(); iIndex++) {
        ((VectorTable)formData.getField("AccessList")).deleteRow((Vector) vtDelete.elementAt(iIndex));
      }

      // The first remaining row is then selected and focused; an empty list also empties the
      // detail table.
      if(((VectorTable)formData.getField("AccessList")).getRowCount() > 0){
        ((VectorTable)formData.getField("AccessList")).changeSelectedRow(0);
        ((VectorTable)formData.getField("AccessList")).requestFocus();
      }else
        ((VectorTable)formData.getField("AccessDetail")).setData(new Vector());
    } catch (Exception e) {
      e.printStackTrace();
      MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
    }
  }  
}
