/*
 * Modal dialog for adding, copying or modifying one user account. The constructors build the form,
 * load the record into it through the UserBean fetch request, and then take a snapshot of the
 * loaded values so that closing can detect edits. On OK the input is validated and the controls
 * are read into the public fields. The password is encrypted when the session names an algorithm,
 * and everything is sent to UserBean insert (actions 0 and 1) or update (action 2). A record whose
 * status is "2" is shown with its inputs disabled and OK off, except when copying; after the
 * dialog exits the caller reads miReturnValue and mvtReturnValue.
 */
package com.vellanix.admin.form;

import com.vellanix.admin.util.App;
import com.vellanix.admin.util.AppClient;
import com.vellanix.ddtp.DDTP;
import com.vellanix.dictionary.DefaultDictionary;
import com.vellanix.swing.JXCombo;
import com.vellanix.swing.JXDialog;
import com.vellanix.swing.JXPassword;
import com.vellanix.swing.JXText;
import com.vellanix.swing.JXTextArea;
import com.vellanix.swing.LimitedDocument;
import com.vellanix.swing.MessageBox;
import com.vellanix.swing.Skin;
import com.vellanix.swing.VectorTable;
import com.vellanix.swing.VectorTableColumn;
import com.vellanix.util.AppException;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//==================
// DialogUserEntry
//==================
public class DialogUserEntry extends JXDialog
{
   //=========
   // Backup
   //========
   private Vector mvtBackupSchedule = new Vector();
   /**
    * These backup vectors hold what backup() stored from the Member panel, Module panel and
    * Schedule table; isChanged compares the live controls against them.
    */
   private Vector mvtBackupMember = new Vector();
   private Vector mvtBackupModule = new Vector();
   private Vector mvtBackupSpare = new Vector();
   /**
    * Set to true only on the Yes branch of the save-on-exit prompt in onClosing, whether or not
    * the save that follows succeeds.
    */
   public  boolean mbCancelClicked = false;
   /**
    * Key passed by the caller; on insert search sends it as the group ID instead, and after a
    * successful insert it holds the key the server returned.
    */
   private String mstrPrimaryKey = "";
   /**
    * Status as loaded by search, defaulted to "0" when the server sends none; "2" makes the form
    * read-only and blocks the Schedule header toggle.
    */
   private String mstrStatusValue = "";
   private String mstrPwdExpireValue = "";
   /**
    * These strings have two roles: backup() fills them from the controls as the baseline isChanged
    * compares against, and getDataControls overwrites them with the values onOK sends.
    */
   public String mstrUserName = "";
   public String mstrFullName = "";
   public String mstrPhone    = "";
   public String mstrMobile   = "";
   public String mstrFax      = "";
   public String mstrEmail    = "";
   public String mstrAddress  = "";
   /**
    * After getDataControls this holds the encrypted password when an algorithm is configured,
    * otherwise the text as typed.
    */
   public String mstrPassword = "";
   /**
    * the password before encryption
    */
   public String mstrRealPassword = "";
   public String mstrStatus   = "";
   public String mstrPwdExpire = "";
   public String mstrPriority   = "";
   //========
   // FOR DB
   //========
   public Vector mvtSchedule;
   /**
    * Data of the Member panel, sent as mvtGroup and returned as the fifth element of
    * mvtReturnValue.
    */
   public Vector mvtGroup;

   public String strInvalidEmail = "";
   //=====================================
   // Return Values and other parameters
   //=====================================
   public int miReturnValue;
   // 0 = insert, 1 = copy, 2 = update
   public int miAction = 2;
   /**
    * Filled only after a successful save, in this order: primary key, user name, full name,
    * status, group vector, password expiry.
    */
   public Vector mvtReturnValue;
   public Component mParent = null;

   //---------------------------------------------------------------------------
   // createPanelMemberSelection : creates the component for member selection
   //---------------------------------------------------------------------------
   public PanelMemberSelection createPanelMemberSelection() throws Exception
   {
      return new PanelMemberSelection(1);
   }

   public PanelModuleRight createPanelModuleRight() throws Exception
   {
      // Sends an empty request to CommonBean queryRight and builds the module rights panel from
      // the returned Vector; a failed request propagates as an exception.
      DDTP objDDTP = new DDTP();
      DDTP objDDTPReturn = AppClient.sendRequest("CommonBean", "queryRight", objDDTP);
      return new PanelModuleRight((Vector)objDDTPReturn.getReturn());
   }

   //===============
   // Constructors
   //===============
   public DialogUserEntry(Component parent, String pstrPrimaryKey) throws Exception
   {
      // The order matters: jbInit builds the controls that search fills, and backup must run after
      // search so the snapshot holds the loaded record and not an empty form.
      super(parent, true) ;
      mParent = parent;
      mstrPrimaryKey = pstrPrimaryKey;
      jbInit() ;
      search() ;
      backup();
      setResizable(false);
   }

   /**
    * Same sequence as the other constructor but with an explicit action (0 insert, 1 copy, 2
    * update); this one leaves the dialog resizable.
    */
   public DialogUserEntry(Component parent, String pstrPrimaryKey, int pnAction) throws Exception
   {
      super(parent, true) ;
      mParent = parent;
      mstrPrimaryKey = pstrPrimaryKey;
      // miAction must be set before jbInit, which picks the title from it, and before search,
      // which uses it to choose between user key and group ID.
      miAction = pnAction;
      jbInit() ;
      search() ;
      backup();
   }

   public void jbInit() throws Exception
   {
      buildForm();
      // OK becomes the root pane's default button, so Enter runs onOK through the listener added
      // below.
      getRootPane().setDefaultButton((JButton) formData.getControl("OK") );
      ((JXText)formData.getField("UserName")).requestFocus();
      // The title follows miAction; any value other than 0 or 1 gets the modify title.
      if(miAction == 0)
         setTitle(getDictionary().getString("AddTitle")) ;
      else if(miAction == 1)
         setTitle(getDictionary().getString("CopyTitle")) ;
      else
         setTitle(getDictionary().getString("ModifyTitle")) ;

      ((JXTextArea)formData.getField("Address")).setDocument(new LimitedDocument(100));

      // Allows only characters from '0' to 'z'
      ((JXText)formData.getField("UserName")).removeKeyListener(Skin.LANGUAGE_KEY_LISTENER);
      ((JXText)formData.getField("UserName")).addAllowanceBoundary('0','z');

      // Disable some text fields
      ((JXText)formData.getControl("LastChangePass")).setEnabled(false);
      ((JXText)formData.getControl("LastChangePass")).setFocusable(false);
      ((JXText)formData.getControl("LastBlockDate")).setEnabled(false);
      ((JXText)formData.getControl("LastBlockDate")).setFocusable(false);
      ((JXText)formData.getControl("LoginFailureCounts")).setEnabled(false);
      ((JXText)formData.getControl("LoginFailureCounts")).setFocusable(false);

      // Event handler: clicking the header of column 2 toggles all its values
      ((VectorTable)formData.getField(("Schedule"))).getTableHeader().addMouseListener(
        new MouseAdapter(){
          public void mouseClicked(MouseEvent evt)
          {
            // getColumnIndexAtX gives the view column under the click; going through that column
            // to its model index keeps the check on data column 2 even if view columns were moved.
            int iColumnIndex = ((VectorTable)formData.getField(("Schedule"))).getColumnModel().getColumnIndexAtX(evt.getX());
            VectorTableColumn col = ((VectorTable)formData.getField(("Schedule"))).getColumn(iColumnIndex) ;
            int iModelIndex = col.getModelIndex();
            if(iModelIndex == 2)
            {
               // A user with status "2" cannot be toggled, matching the read-only form that
               // search() sets up. An empty table has nothing to toggle.
               if (!mstrStatusValue.equals("2") && ((VectorTable)formData.getField(("Schedule"))).getRowCount() > 0)
               {
                 String strValue = "FALSE";
                 // Row 0 decides the direction: if its value equals "FALSE" ignoring case, every
                 // row becomes "TRUE"; otherwise, for example "TRUE", every row becomes "FALSE".
                 if (((String)((VectorTable)formData.getField(("Schedule"))).getRow(0).elementAt(iModelIndex)).equalsIgnoreCase(strValue))
                   strValue = "TRUE";
                 ((VectorTable)formData.getField(("Schedule"))).setAllValueEx(iModelIndex, strValue);
                 evt.consume();
               }
            }
          }
        }
      );

      ((JButton)formData.getControl("OK")).addActionListener(
         new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               onOK();
            }
         }
      );

      ((JButton)formData.getControl("Cancel")).addActionListener(
         new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               // Cancel goes through onClosing, which asks about unsaved changes before exiting.
               onClosing();
            }
         }
      );

      ((JTabbedPane)formData.getLayout("Content")).addChangeListener(
         new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
               onChangeTab();
            }
         }

      );
   }

   /**
    * Moves focus to the first field of the selected tab: UserName on tab 0, Phone on tab 1; any
    * other tab leaves focus where it is.
    */
   public void onChangeTab() {
      int iSelected = ((JTabbedPane)formData.getLayout("Content")).getSelectedIndex();
      if (iSelected == 0)
         ((JXText)formData.getField("UserName")).requestFocus();
      if (iSelected == 1)
         ((JXText)formData.getField("Phone")).requestFocus();
   }

   //-----------------------------
   // getDataControls
   //  - fetch values from controls
   //-----------------------------
   public boolean getDataControls()
   {
      // Created anew on each call, so it holds only the rows checked at this moment.
      mvtSchedule = new Vector();
      Vector vtData = ((VectorTable)formData.getField("Schedule")).getData();
      for(int iIndex = 0; iIndex < ((VectorTable)formData.getField("Schedule")).getRowCount(); iIndex ++)
      {
         Vector vecRow = (Vector) vtData.elementAt(iIndex);
         // Column 2 is compared after upper-casing, so "true" and "True" also count; column 0
         // supplies the ID that is sent.
         if("TRUE".equals(vecRow.elementAt(2).toString().toUpperCase()))
            mvtSchedule.addElement(vecRow.elementAt(0).toString());
      }
      // If encryption throws, the error is shown here and false is returned, so onOK sends
      // nothing.
      try
      {
         mstrPassword = new String(((JXPassword) formData.getField("Password")).getPassword());
         // The plain text is kept before encryption and sent as RealPassword alongside the
         // possibly encrypted value.
         mstrRealPassword = mstrPassword;
         String strAlgorithm = StringUtil.nvl(AppClient.getSessionValue("Encrypt.Algorithm"), "") ;
         // Encryption is skipped when the field is empty, when it still shows the fifteen-asterisk
         // value, or when the session value Encrypt.Algorithm is missing or empty; in those cases
         // the text goes out unchanged.
         if(!mstrPassword.equals("") && ! mstrPassword.equals("***************") && ! strAlgorithm.equals(""))
         {
            mstrPassword = StringUtil.encrypt(mstrPassword, strAlgorithm);
         }
      }
      catch(Exception e)
      {
         e.printStackTrace();
         MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE) ;
         ((JXText) formData.getField("UserName")).requestFocus();
         return false;
      }

      // The other controls are read only after the password step succeeds, so a failure there
      // leaves these fields as they were.
      mstrUserName = StringUtil.nvl(((JXText)formData.getField("UserName")).getText(), "");
      mstrFullName = StringUtil.nvl(((JXText)formData.getField("FullName")).getText(), "");
      mstrPriority   = StringUtil.nvl(((JXText)formData.getField("Priority")).getText(), "");
      mstrStatus   = StringUtil.nvl((String)((JXCombo)formData.getField("Status")).getSelectedValue(), "");
      mstrPwdExpire= StringUtil.nvl((String)((JXCombo)formData.getField("PwdExpire")).getSelectedValue(), "");
      mstrPhone    = StringUtil.nvl(((JXText)formData.getField("Phone")).getText(), "");
      mstrMobile   = StringUtil.nvl(((JXText)formData.getField("Mobile")).getText(), "");
      mstrFax      = StringUtil.nvl(((JXText)formData.getField("Fax")).getText(), "");
      mstrEmail    = StringUtil.nvl(((JXText)formData.getField("Email")).getText(), "");
      mstrAddress  = StringUtil.nvl(((JXTextArea)formData.getField("Address")).getText(), "");
      mvtGroup     = ((PanelMemberSelection)formData.getControl("Member")).getData();
      return true;
   }

   public void onOK()
   {
      // validateInput runs before any control is read; when it fails the dialog stays open and
      // nothing is sent.
      if (!validateInput())
         return;
      try
      {
         if (!getDataControls())
            return;
         DDTP objDDTPSend = new DDTP();
         DDTP objDDTPReturn;
         objDDTPSend.setString("RealPassword", mstrRealPassword);
         objDDTPSend.setString("mstrUserName", mstrUserName);
         objDDTPSend.setString("mstrFullName", mstrFullName);
         objDDTPSend.setString("mstrPassword", mstrPassword);
         objDDTPSend.setString("mstrStatus", mstrStatus);
         objDDTPSend.setString("mstrPwdExpire", mstrPwdExpire);
         objDDTPSend.setString("mstrPriority", mstrPriority);
         objDDTPSend.setString("mstrPhone", mstrPhone);
         objDDTPSend.setString("mstrMobile", mstrMobile);
         objDDTPSend.setString("mstrFax", mstrFax);
         objDDTPSend.setString("mstrEmail", mstrEmail);
         objDDTPSend.setString("mstrAddress", mstrAddress);
         objDDTPSend.setVector("mvtGroup", mvtGroup);
         objDDTPSend.setVector("mvtSchedule", mvtSchedule);
         objDDTPSend.setVector("mvtModule", ((PanelModuleRight)formData.getControl("Module")).getData());
         // Insert and copy both use the insert request and take the new key from the reply; only
         // update sends the existing key.
         if (miAction != 2)
         {
            objDDTPReturn = AppClient.sendRequest("UserBean", "insert", objDDTPSend);
            mstrPrimaryKey = StringUtil.nvl(objDDTPReturn.getString("mstrPrimaryKey"), "") ;
         }
         else
         {
            objDDTPSend.setString("mstrPrimaryKey", mstrPrimaryKey);
            objDDTPReturn = AppClient.sendRequest("UserBean", "update", objDDTPSend);
         }
         // OK_OPTION means saved. onClosing sets CANCEL_OPTION when the dialog closes without saving.
         miReturnValue = JOptionPane.OK_OPTION;
         mvtReturnValue = new Vector();
         mvtReturnValue.addElement(mstrPrimaryKey);
         mvtReturnValue.addElement(mstrUserName);
         mvtReturnValue.addElement(mstrFullName);
         mvtReturnValue.addElement(mstrStatus);
         mvtReturnValue.addElement(mvtGroup);
         mvtReturnValue.addElement(mstrPwdExpire);
         // exit() is reached only when the request returned without exception; any exception goes
         // to the catch and keeps the dialog open.
         this.exit();
      }
      catch(Exception e)
      {
         e.printStackTrace();
         MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE) ;
         ((JTabbedPane)formData.getLayout("Content")).setSelectedIndex(0) ;
         // An AppException with context validatePassword moves focus to Password; any other error
         // focuses UserName, both on the first tab selected just above.
         if(e instanceof AppException && ((AppException) e).getContext().equals("validatePassword"))
            ((JXPassword) formData.getField("Password")).requestFocus();
         else
         ((JXText) formData.getField("UserName")).requestFocus();
      }
   }

   public void onClosing()
   {
      // With OK disabled (a read-only user, a failed fetch) there is nothing to save, so nothing
      // is asked.
      if(((JButton)formData.getControl("OK")).isEnabled() && isChanged())
      {
         // Yes saves through onOK, which exits on success; No falls through and exits with
         // CANCEL_OPTION; Cancel returns and keeps the dialog open.
         int iResult = MessageBox.showConfirmDialog(this, DefaultDictionary.getString("Confirm.SaveOnExit"), Global.APP_NAME, JOptionPane.YES_NO_CANCEL_OPTION);
         if(iResult == JOptionPane.YES_OPTION)
         {
            onOK();
            // Set on the Yes branch even when onOK failed and the dialog stayed open.
            mbCancelClicked = true;
            return;
         }
         if(iResult == JOptionPane.CANCEL_OPTION)
            return;
      }
      // Reached when nothing changed, when OK is disabled, or when the user answered No.
      miReturnValue = JOptionPane.CANCEL_OPTION;
      exit();
   }

   //-------------------------------------------------------------------------
   // fetches user profile from the server and displays it on the controls.
   //-------------------------------------------------------------------------
   public boolean search()
   {
      try
      {
         DDTP objDDTPSend = new DDTP();
         DDTP objDDTPReturn;
         // For insert (action 0) the key from the constructor goes out as mstrGroupID and
         // mstrPrimaryKey is null; for copy and update it goes out as the user key.
         String strKey = miAction != 0 ? mstrPrimaryKey : null;
         String strGroupID = miAction == 0 ? mstrPrimaryKey : null;
         objDDTPSend.setString("mstrPrimaryKey", strKey);
         objDDTPSend.setString("mstrGroupID", strGroupID);
         objDDTPReturn = AppClient.sendRequest("UserBean", "fetch", objDDTPSend);
         ((PanelMemberSelection)formData.getControl("Member")).setData(objDDTPReturn.getVector("mvtMember"));
         ((PanelModuleRight)formData.getControl("Module")).setData(objDDTPReturn.getVector("mvtModuleRight"));
         // Fields are filled whenever a key was passed, which covers copy, update and also insert
         // with a group ID; with no key the fields stay blank and the status and expiry defaults
         // below apply.
         if (mstrPrimaryKey != null && !mstrPrimaryKey.equals(""))
         {
            ((JXText)formData.getField("UserName")).setText(StringUtil.nvl(objDDTPReturn.getString("mstrUserName"), ""));
            ((JXPassword)formData.getField("Password")).setText(StringUtil.nvl(objDDTPReturn.getString("mstrPassword"), ""));
            ((JXPassword)formData.getField("ConfirmPass")).setText(StringUtil.nvl(objDDTPReturn.getString("mstrPassword"), ""));
            // mstrStatus and mstrPwdExpire get the raw server values here; backup() later replaces
            // them with what the combos show.
            mstrStatusValue = StringUtil.nvl(objDDTPReturn.getString("mstrStatus"), "");
            mstrStatus   = mstrStatusValue;
            mstrPwdExpireValue   = StringUtil.nvl(objDDTPReturn.getString("mstrPwdExpire"), "");
            mstrPwdExpire   = mstrPwdExpireValue;
            ((JXText)formData.getField("Priority")).setText(StringUtil.nvl(objDDTPReturn.getString("mstrPriority"), ""));
            ((JXText)formData.getControl("LastChangePass")).setText(StringUtil.nvl(objDDTPReturn.getString("mstrLastChangePass"), ""));
            ((JXText)formData.getControl("LastBlockDate")).setText(StringUtil.nvl(objDDTPReturn.getString("mstrLastBlockDate"), ""));
            ((JXText)formData.getControl("LoginFailureCounts")).setText(StringUtil.nvl(objDDTPReturn.getString("mstrLoginFailureCounts"), ""));
            ((JXText)formData.getField("FullName")).setText(StringUtil.nvl(objDDTPReturn.getString("mstrFullName"), ""));
            ((JXText)formData.getField("Phone")).setText(StringUtil.nvl(objDDTPReturn.getString("mstrPhone"), ""));
            ((JXText)formData.getField("Mobile")).setText(StringUtil.nvl(objDDTPReturn.getString("mstrMobile"), ""));
            ((JXText)formData.getField("Fax")).setText(StringUtil.nvl(objDDTPReturn.getString("mstrFax"), ""));
            ((JXText)formData.getField("Email")).setText(StringUtil.nvl(objDDTPReturn.getString("mstrEmail"), ""));
            ((JXTextArea)formData.getField("Address")).setText(StringUtil.nvl(objDDTPReturn.getString("mstrAddress"), ""));
         }
         ((VectorTable)formData.getField("Schedule")).setData(objDDTPReturn.getVector("mvtSchedule"));
         // Selects the first cell only when rows exist, since an empty table has no row 0.
         if (((VectorTable)formData.getField("Schedule")).getRowCount() > 0)
            ((VectorTable)formData.getField("Schedule")).changeSelection(0, 0, false, false);
         // An empty status, including the no-key case, is treated as "0" before the combo is set.
         if (mstrStatusValue.equals(""))
            mstrStatusValue = "0";
         ((JXCombo)formData.getField("Status")).setSelectedValue(mstrStatusValue);
         if (mstrPwdExpireValue.equals(""))
            mstrPwdExpireValue = "0";
         ((JXCombo)formData.getField("PwdExpire")).setSelectedValue(mstrPwdExpireValue);
         // Status "2" locks every input and disables OK, except when copying, which keeps the form
         // editable for the insert that a copy sends.
         if (mstrStatusValue.equals("2") && miAction != 1)
         {
            ((PanelModuleRight)formData.getControl("Module")).setEditable(false);
            ((PanelMemberSelection)formData.getControl("Member")).setEditable(false);
            ((JXText)formData.getField("FullName")).setEnabled(false);
            ((JXText)formData.getField("Phone")).setEnabled(false);
            ((JXText)formData.getField("Mobile")).setEnabled(false);
            ((JXText)formData.getField("Fax")).setEnabled(false);
            ((JXText)formData.getField("Email")).setEnabled(false);
            ((JXTextArea)formData.getField("Address")).setEnabled(false);
            ((JXText)formData.getField("UserName")).setEnabled(false);
            ((JXPassword)formData.getField("Password")).setEnabled(false);
            ((JXPassword)formData.getField("ConfirmPass")).setEnabled(false);
            ((JXCombo)formData.getField("Status")).setEnabled(false);
            ((JXCombo)formData.getField("PwdExpire")).setEnabled(false);
            ((JXText)formData.getField("Priority")).setEnabled(false);
            ((VectorTable)formData.getField("Schedule")).setEnabled(false);
            ((JXCombo)formData.getField("Status")).removeAllItems();
            // The Status combo is emptied and refilled from the dictionary node Status with the
            // arguments 1 and 0, so the status is selected again after this block.
            Vector vtStatus = App.getComboData(getDictionary().getNode("Status"));
            ((JXCombo)formData.getField("Status")).fillValue(vtStatus, 1, 0);
            ((JButton)formData.getControl("OK")).setEnabled(false);
         }
         ((JXCombo)formData.getField("Status")).setSelectedValue(mstrStatusValue);
         // PwdExpire was already defaulted above; it is selected again here together with Status.
         if (mstrPwdExpireValue.equals(""))
            mstrPwdExpireValue = "0";
         ((JXCombo)formData.getField("PwdExpire")).setSelectedValue(mstrPwdExpireValue);

         return true;
      }
      catch(Exception e)
      {
         e.printStackTrace();
         MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE) ;
         // The constructors ignore this result. When modifying, OK is disabled so the blank
         // fields cannot overwrite the user, by OK or on closing.
         if (miAction == 2)
            ((JButton)formData.getControl("OK")).setEnabled(false);
         return(false) ;
      }
   }

   //------------------------------------------------------------
   // check if form has changed
   //------------------------------------------------------------
   @Override
   public boolean isChanged()
   {
            // Any difference counts: the inherited check, a text or combo value that differs from
            // the strings backup() recorded, or a table or panel vector that
            // CollectionUtil.isSimilar rejects against its stored copy. Control text passes
            // through nvl, so null reads as an empty string, matching how the baseline was stored.
            return super.isChanged()
                    || ! mstrUserName.equals(StringUtil.nvl(((JXText)formData.getField("UserName")).getText(), ""))
                    || ! mstrFullName.equals(StringUtil.nvl(((JXText)formData.getField("FullName")).getText(), ""))
                    || ! mstrPriority.equals(StringUtil.nvl(((JXText)formData.getField("Priority")).getText(), ""))
                    || ! mstrStatus.equals(StringUtil.nvl((String)((JXCombo)formData.getField("Status")).getSelectedValue(), ""))
                    || ! mstrPwdExpire.equals(StringUtil.nvl((String)((JXCombo)formData.getField("PwdExpire")).getSelectedValue(), ""))
                    || ! mstrPhone.equals(StringUtil.nvl(((JXText)formData.getField("Phone")).getText(), ""))
                    || ! mstrMobile.equals(StringUtil.nvl(((JXText)formData.getField("Mobile")).getText(), ""))
                    || ! mstrFax.equals(StringUtil.nvl(((JXText)formData.getField("Fax")).getText(), ""))
                    || ! mstrEmail.equals(StringUtil.nvl(((JXText)formData.getField("Email")).getText(), ""))
                    || ! mstrAddress.equals(StringUtil.nvl(((JXTextArea)formData.getField("Address")).getText(), ""))
                    || ! CollectionUtil.isSimilar(mvtBackupSchedule, ((VectorTable)formData.getField("Schedule")).getData())
                    || ! CollectionUtil.isSimilar(mvtBackupMember, ((PanelMemberSelection)formData.getControl("Member")).getData())
                    || ! CollectionUtil.isSimilar(mvtBackupModule, ((PanelModuleRight)formData.getControl("Module")).getData())
                    ;
   }

   //------------------------------------------------------------
   // do this after search so that
   // when form closes, we can detect if it has changed or not
   //------------------------------------------------------------
   @Override
   public void backup()
   {
            // The constructors call this after search. Scalars are read back from the controls, so
            // the baseline is what the form shows, for example status "0" when the server sent
            // none.
            super.backup();
            mstrUserName = StringUtil.nvl(((JXText)formData.getField("UserName")).getText(), "");
            mstrFullName = StringUtil.nvl(((JXText)formData.getField("FullName")).getText(), "");
            mstrPriority = StringUtil.nvl(((JXText)formData.getField("Priority")).getText(), "");
            mstrStatus = StringUtil.nvl((String)((JXCombo)formData.getField("Status")).getSelectedValue(), "");
            mstrPwdExpire = StringUtil.nvl((String)((JXCombo)formData.getField("PwdExpire")).getSelectedValue(), "");
            mstrPhone = StringUtil.nvl(((JXText)formData.getField("Phone")).getText(), "");
            mstrMobile = StringUtil.nvl(((JXText)formData.getField("Mobile")).getText(), "");
            mstrFax = StringUtil.nvl(((JXText)formData.getField("Fax")).getText(), "");
            mstrEmail = StringUtil.nvl(((JXText)formData.getField("Email")).getText(), "");
            mstrAddress = StringUtil.nvl(((JXTextArea)formData.getField("Address")).getText(), "");
            // The three vectors go through CollectionUtil.cloneVector before being stored as the
            // baseline that isChanged compares against.
            mvtBackupSchedule = CollectionUtil.cloneVector(((VectorTable)formData.getField("Schedule")).getData());
            mvtBackupMember = CollectionUtil.cloneVector(((PanelMemberSelection)formData.getControl("Member")).getData());
            mvtBackupModule = CollectionUtil.cloneVector(((PanelModuleRight)formData.getControl("Module")).getData());
   }
}
