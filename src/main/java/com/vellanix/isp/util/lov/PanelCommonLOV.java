package com.vellanix.isp.util.lov;

import com.vellanix.swing.ControlableValue;
import com.vellanix.swing.JXText;
import com.vellanix.swing.MessageBox;
import com.vellanix.swing.Skin;
import com.vellanix.swing.TrackChangeListener;
import com.vellanix.util.AppException;
import com.vellanix.util.Global;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Pairs a code field with a disabled name field, resolving the code against the rows of a
 * DialogLOV. Each row holds the code in column 0 and the name in column 1.
 */
public class PanelCommonLOV extends JPanel implements KeyListener,ControlableValue,TrackChangeListener{
  
  public JXNormBlueText txtCode = new JXNormBlueText();
  JXNormRedText txtName=new JXNormRedText();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  private DialogLOV dialogLOV;
  boolean mblnEnfDisplay=true;
  private transient Vector lovActionListeners;  
  private Vector currentData = null;
  private Vector backupData = null;
  boolean mblnShowLov=false;
  private JFrame parentFrame;
  /**
   * This constructor leaves dialogLOV null. The other constructors set it after this one builds
   * the components.
   */
  public PanelCommonLOV(JFrame pFrame) {
        parentFrame=pFrame;
    try {
      //This method encapsulate all components.
      initComponents();
    }
    catch (Exception e) {
      //Print error described in this exception to console.
      e.printStackTrace();
      // show message dialog to user
      MessageBox.showMessageDialog(parentFrame, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
    }
  }
/**
 * This is constructor of this class.
 * @param parentFrame: is the parent frame of this panel
 * @param vtColName: is the name of column in the lov table
 * @param pstrQuery: is the query used to load the lov data
 */
  public PanelCommonLOV(JFrame parentFrame,Vector vtColName,String pstrQuery){
    this(parentFrame);
    dialogLOV = new DialogLOV(parentFrame, vtColName, pstrQuery);        
  }

  public PanelCommonLOV(JFrame parentFrame,Vector vtColName,Vector vtLovData){
    this(parentFrame);
    dialogLOV = new DialogLOV(parentFrame, vtColName,vtLovData);
  }
  /**
   * This method is used to create components and set their properties
   * @throws Exception
   */
  private void initComponents() throws Exception {
    this.setLayout(gridBagLayout1);
    txtCode.setMinimumSize(new Dimension(550, 20));
    txtCode.setPreferredSize(new Dimension(550, 20));
    txtCode.setText("");
    txtName.setEnabled(false);        
    add(txtCode, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    add(txtName, new GridBagConstraints(1, 0, 1, 1, 2.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));        
    txtCode.addFocusListener(new java.awt.event.FocusAdapter() {

      public void focusGained(FocusEvent e) {
        try{
          // Temporary focus changes are skipped, so switching windows or opening the lookup dialog
          // does not run the lookup again.
          if(e.isTemporary()) return;
          txtCode_focusGained(e);
        }
        catch(Exception ex){
          ex.printStackTrace();
          // show message dialog to user
          MessageBox.showMessageDialog(parentFrame, ex, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
        }
      }

      public void focusLost(FocusEvent e) {
        try{
          if(e.isTemporary()) return;
          txtCode_focusLost(e);
        }
        catch(Exception ex){
          ex.printStackTrace();
          // show message dialog to user
          MessageBox.showMessageDialog(parentFrame, ex, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    txtCode.addKeyListener(this);        
    Skin.applySkin(this);
    txtCode.setDocument(new JUpperCaseDocument());
  }

  /**
   * Set query for this LOV
   * @param pstrQuery
   */
  public void setQuery(String pstrQuery) throws AppException{
    dialogLOV.setQuery(pstrQuery);
  }

  /**
   * This method is used to get code
   * @return a String
   */
  public String getCode(){
    return txtCode.getText();
  }

  public JXText getTxtCode(){
    return txtCode;
  }

  public Dialog getDialogLOV(){
    return dialogLOV;
 }
  /**
   * This method is used to set value into the textfield
   * @param pstrCode:- code show on the textfield
   */
  public void setCode(String pstrCode){
    try{
        // Runs the same gained/lost steps as a user edit, so listeners get a FOCUS_GAINED then
        // FOCUS_LOST pair for every programmatic set.
        txtCode_focusGained(null); 
        txtCode.setText(pstrCode);
        Vector vtData = getLOVData();
        if(vtData!=null){          
          for(int i=0;i<vtData.size();i++){
              Vector row = (Vector)vtData.elementAt(i);
              // This is an exact match on column 0, and the first matching row wins. For example,
              // "A1" matches only a row whose first element equals "A1".
              if(row.elementAt(0).equals(pstrCode)){
                txtName.setText(row.elementAt(1).toString());                
                currentData = row;
                break;
              }
          }
        }
        txtCode_focusLost(null);
    }
    catch(AppException ex){
      ex.printStackTrace();
      // show message dialog to user
      MessageBox.showMessageDialog(parentFrame, ex, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * This method is used to get name
   * @return a String
   */
  public String getName(){
    // Overrides Component.getName, so it returns the displayed name text rather than the component
    // name.
    return txtName.getText();
  }

  /**
   * Return the currently selected LOV row
   * @return Vector
   */
  public Vector getData(){
    return currentData;
  }
  public Vector getLOVData(){
    // Built with the one-argument constructor there is no dialog, so no rows
    if(dialogLOV==null) return null;
    return dialogLOV.getLOVData();
  }
  public void setLOVData(Vector pvtLOVData){
    dialogLOV.setLOVData(pvtLOVData);
  }

/**
   * This method is used to handle focusGained event
   * @param e focusGained event
   */
  void txtCode_focusGained(FocusEvent e)throws AppException {
    // Clears the selected row, so getData returns null while the code is being edited until a
    // lookup succeeds.
    currentData = null;
    txtCode.setSelectionStart(0); //Select text from start point of textfield
    txtCode.setSelectionEnd(txtCode.getText().length());  //Select text to end point of textfield.
    if(txtCode.getText().trim().equals("")){
        txtName.setText("");
    }
    fireLOVAction(new LOVActionEvent(this,LOVActionEvent.ACTION_FOCUS_GAINED));
  }

  /**
   * This method is used to handle focusLost event
   * @param e focusLost event
   */
  public void txtCode_focusLost(FocusEvent e) throws AppException{
      // Display is not enforced while resolving on focus loss. The flag goes back to true before
      // listeners are told.
      mblnEnfDisplay=false;
      searchLOV();
      mblnEnfDisplay=true;
      fireLOVAction(new LOVActionEvent(this,LOVActionEvent.ACTION_FOCUS_LOST));
  }
  
  /********************ACTION EVENT SECTION******************************/////////
  /**
   * Method used to fire the event to listener
   * @param actionEvent
   */
  protected void fireLOVAction(LOVActionEvent actionEvent) throws AppException {
    // Add and remove replace the Vector instead of changing it, so this loop never sees the list
    // change underneath it.
    if (lovActionListeners != null) {
        Vector listers = lovActionListeners;
        int count = listers.size();
        for (int i = 0; i < count; i++) {
            ((LOVActionListener)listers.elementAt(i)).LOVAction(actionEvent);
        }
    }
  }

  /**
   * Method used to remove a action listener to this class
   * @param l
   */
  public synchronized void removeLOVActionListener(LOVActionListener l) {
    if (lovActionListeners != null &&lovActionListeners.contains(l)) {
    // Copy-on-write keeps any Vector already being fired unchanged.
    Vector v = (Vector) lovActionListeners.clone();
    v.removeElement(l);
    lovActionListeners = v;
    }
  }

  /**
   * Method used to add a action listener to this class
   * @param l
   */
  public synchronized void addLOVActionListener(LOVActionListener l) {
      // A listener is added at most once. A duplicate leaves the list as it was.
      Vector v = lovActionListeners == null ? new Vector(2) :
          (Vector) lovActionListeners.clone();
      if (!v.contains(l)) {
          v.addElement(l);
          lovActionListeners = v;
      }
  }

  /**
   * To show or hide name
   */
  public void setNameVisible(boolean pblnVisible){
    txtName.setVisible(pblnVisible);
  }
  public void setFilter(String pstrFilter){
    dialogLOV.setFilter(pstrFilter);
  }
  public void requestFocus(){
    txtCode.requestFocus();
  }

  public void keyPressed(KeyEvent e) {
    // Ctrl+L or F9 forces the list to open even for an empty code. The previous setting is
    // restored afterwards.
    if( ( e.isControlDown() && e.getKeyCode()==KeyEvent.VK_L )
    ||(e.getKeyCode()==KeyEvent.VK_F9) ) {
        boolean vblnShowLov=mblnShowLov;
        mblnShowLov=true;
        searchLOV();
        mblnShowLov=vblnShowLov;
    }
  }

  public void keyReleased(KeyEvent ke) {
  }

  public void keyTyped(KeyEvent e) {
    // An edited code makes the old name wrong, so it must not filter the list
    if(!e.isControlDown()) txtName.setText("");
  }

  private void searchLOV(){
        // Without a dialog there is nothing to look the code up in
        if(dialogLOV==null) return;
        // A non-empty code with no rows to check it against is rejected and cleared. The message
        // names the first column.
        if( !txtCode.getText().equals("") && (dialogLOV.getLOVData()==null || dialogLOV.getLOVData().size()<=0)){
            // show message dialog to user
            MessageBox.showMessageDialog(parentFrame, "Bảng danh mục không có dữ liệu cho cột:" + (String)dialogLOV.getLOVColumnName().elementAt(0) , Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
            txtCode.setText("");
            return;
        }
        // The dialog opens only when forced or when there is a code to look up. A null result
        // means nothing was chosen.
        if(mblnShowLov || !txtCode.getText().equals("")){
         currentData = dialogLOV.showLOV(txtCode.getText(),txtName.getText(),mblnEnfDisplay);
         if(currentData!=null){
           txtCode.setText((String)currentData.elementAt(0));
           txtName.setText((String)currentData.elementAt(1));
           // Puts the caret at the start so a long name shows its beginning.
           txtName.setCaretPosition(0);
         }
        }
        // Keeps focus in the code field while the typed code matches no row.
        if(currentData==null && !txtCode.getText().equals("")){
            txtCode.requestFocus();
        }
        if(txtCode.getText().equals("")){ //Enter empty text
          txtName.setText("");
        }
  }

  /**
   * Set whether this panel shows the Lov even when the code is empty
   */
  public void setShowLov(boolean pblnShowLov){

    this.mblnShowLov=pblnShowLov;
  }

  public void setColumeName(Vector vtColumeName) throws AppException{
    dialogLOV.languageColumn(vtColumeName);
    dialogLOV.updateLanguage();
  }
  /*******BEGIN IMPLEMENT CONTROLABLEVALUE*/
  public void setValue(Object value) {
    // A null value clears the field.
    if(value==null)
      setCode("");
    else{
       setCode(value.toString());
    }
  }
  // Backup current data for getBackupData method
  public Vector getBackupData(){
     return backupData;
  }
  public Object getValue() {
    return getCode();
  }
  public Object getDisplayValue() {
    return null;
  }
  public void backup() {
     backupData = getData();
      txtCode.backup();
  }

  public void restore() {
      // setCode looks the row up again, so currentData is assigned afterwards to keep the
      // backed-up row.
      txtCode.restore();
      setCode(txtCode.getText());
      currentData = backupData;
  }
  public boolean isChanged() {
    return txtCode.isChanged();
  }
  public void clearBackup() {
      txtCode.clearBackup();
      backupData=null;
  }
  public Object getDisplayValue(Object value) {
    return null;
  }

  public synchronized void addValidationListener(ValidationListener lsn) {
    // A listener added before a dialog exists is dropped.
    if(dialogLOV!=null)  dialogLOV.addValidationListener(lsn);
    
  }
  public synchronized void removeValidationListener(ValidationListener lsn) {
    if (lsn!=null){
        dialogLOV.removeValidationListener(lsn);
    }
  }
  /*******END IMPLEMENT CONTROLABLEVALUE*/

}
