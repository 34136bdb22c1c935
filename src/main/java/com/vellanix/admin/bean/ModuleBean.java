package com.vellanix.admin.bean;

import com.vellanix.admin.util.AppAuthenticator;
import com.vellanix.admin.util.AppEntityProcessor;
import com.vellanix.sql.Database;
import com.vellanix.util.StringEscapeUtil;
import com.vellanix.util.StringUtil;

import java.sql.PreparedStatement;
import java.util.Vector;

/**
 * Bao tri cay chuc nang (SEC_MODULE): nhom 'G', chuc nang 'M' voi cac quyen (SEC_MODULE_RIGHT) va
 * vach ngan 'S'. Cay nay cung la menu cua chuong trinh.
 */
public class ModuleBean extends AppEntityProcessor {
   public String mstrParentID = "";
   public String mstrModuleType = "";
   public String mstrModuleName = "";
   public String mstrDescription = "";
   public String mstrStatus = "";
   public String mstrMenuType = "";
   public Vector mvtRight;
   public Vector mvtChildID;

   public static final String strPrimaryKeyName = "MODULE_ID";

   /**
    * Rows for the rights table: [RIGHT_CODE, RIGHT_NAME, long description (the name at first),
    * "FALSE"].
    */
   public Vector queryRight() throws Exception {
      try {
         open();
         return Database.executeQuery(mcnMain, "SELECT RIGHT_CODE, RIGHT_NAME, RIGHT_NAME, 'FALSE' FROM SEC_RIGHT ORDER BY RIGHT_CODE");
      }
      finally {
         close();
      }
   }

   /**
    * The whole tree, siblings by ORD: [MODULE_ID, MODULE_TYPE, MODULE_NAME, DESCRIPTION, STATUS,
    * INCLUDE_MENU], then the children of a 'G' or the rights [RIGHT_CODE, RIGHT_NAME, DESCRIPTION]
    * of an 'M' at index 6.
    */
   public Vector onQuery() throws Exception {
      String strSQL = "SELECT module_id, module_type, module_name, description, status, include_menu, LEVEL " +
                      "FROM sec_module " +
                      "START WITH parent_id IS NULL " +
                      "CONNECT BY PRIOR module_id = parent_id " +
                      "ORDER SIBLINGS BY ord";
      Vector vtModule = Database.executeQuery(mcnMain, strSQL);
      Vector vtTree = CommonBean.organizeTree(vtModule, 1, 6, "G", 1);

      // Cac dong trong cay la cac dong cua vtModule, nen quyen duoc them tai cho
      strSQL = "SELECT smr.right_code, sr.right_name, smr.description FROM sec_module_right smr, sec_right sr " +
               "WHERE sr.right_code = smr.right_code AND smr.module_id = ? ORDER BY smr.right_code";
      for (int iIndex = 0; iIndex < vtModule.size(); iIndex++) {
         Vector vtRow = (Vector) vtModule.elementAt(iIndex);
         if ("M".equals(vtRow.elementAt(1)))
            vtRow.addElement(CommonBean.queryData(mcnMain, strSQL, (String) vtRow.elementAt(0)));
      }
      return vtTree;
   }

   /**
    * Adds the module as the last child of ParentID ("" = top level). A module name must be unique,
    * because the menu, the log and the rights find a window by it. A separator gets STATUS 1 and
    * INCLUDE_MENU 1, so it shows in the menu; the client reads them back.
    */
   public void onInsert() throws Exception {
      if (mstrModuleType.equals("M"))
         CommonBean.checkUniqueField(mcnMain, "SEC_MODULE", "MODULE_NAME", mstrModuleName, "ModuleBean.insert");
      if (mstrModuleType.equals("S")) {
         mstrStatus = "1";
         mstrMenuType = "1";
      }

      // Thu tu tiep theo trong nhom cha ('' la NULL)
      Vector vtOrder = CommonBean.queryData(mcnMain, "SELECT NVL(MAX(ORD), -1) + 1 FROM SEC_MODULE WHERE NVL(PARENT_ID, -1) = NVL(?, -1)", mstrParentID);
      String strOrder = (String) ((Vector) vtOrder.elementAt(0)).elementAt(0);

      mstrPrimaryKey = Database.getSequenceValue(mcnMain, "SEC_MODULE_SEQ");
      String strSQL = "INSERT INTO SEC_MODULE(MODULE_ID, PARENT_ID, MODULE_NAME, MODULE_TYPE, DESCRIPTION, STATUS, INCLUDE_MENU, ORD)" +
                      " VALUES(?,?,?,?,?,?,?,?)";
      Vector vtPara = new Vector();
      vtPara.addElement(mstrParentID);
      vtPara.addElement(mstrModuleName);
      vtPara.addElement(mstrModuleType);
      vtPara.addElement(mstrDescription);
      vtPara.addElement(mstrStatus);
      vtPara.addElement(mstrMenuType);
      vtPara.addElement(strOrder);
      CommonBean.insertData(mcnMain, strSQL, "SEC_MODULE", strPrimaryKeyName, mstrPrimaryKey, vtPara, log, mstrLogID);

      // Only a module has rights, rows [RIGHT_CODE, long description]; nobody holds them by default
      if (mstrModuleType.equals("M")) {
         strSQL = "INSERT INTO SEC_MODULE_RIGHT(MODULE_ID, RIGHT_CODE, DESCRIPTION, ACCESS_TYPE) VALUES(?,?,?,0)";
         CommonBean.insertDataDetail(mcnMain, strSQL, "SEC_MODULE_RIGHT", strPrimaryKeyName, mstrPrimaryKey, mvtRight, log, mstrLogID);
      }

      AppAuthenticator.notifyAuthenticationChanged(mcnMain);
   }

   /**
    * Changes the name, description, status and menu type; parent and order change only through
    * updateStructure. A module's rights are replaced, and the grants of rights it no longer has are
    * dropped.
    */
   public void onUpdate() throws Exception {
      CommonBean.checkSystemStatus(mcnMain, "SEC_MODULE", strPrimaryKeyName, mstrPrimaryKey, "ModuleBean.update");
      if (mstrModuleType.equals("M"))
         CommonBean.checkUniqueField(mcnMain, "SEC_MODULE", strPrimaryKeyName, mstrPrimaryKey, "MODULE_NAME", mstrModuleName, "ModuleBean.update");

      String strSQL = "UPDATE SEC_MODULE SET MODULE_NAME=?, DESCRIPTION=?, STATUS=?, INCLUDE_MENU=? WHERE MODULE_ID=?";
      Vector vtPara = new Vector();
      vtPara.addElement(mstrModuleName);
      vtPara.addElement(mstrDescription);
      vtPara.addElement(mstrStatus);
      vtPara.addElement(mstrMenuType);
      CommonBean.updateData(mcnMain, strSQL, vtPara, "SEC_MODULE", strPrimaryKeyName, mstrPrimaryKey, log, mstrLogID);

      if (mstrModuleType.equals("M")) {
         CommonBean.updateDataDetail(mcnMain, "DELETE SEC_MODULE_RIGHT WHERE MODULE_ID=?",
                                     "INSERT INTO SEC_MODULE_RIGHT(MODULE_ID, RIGHT_CODE, DESCRIPTION, ACCESS_TYPE) VALUES(?,?,?,0)",
                                     "SEC_MODULE_RIGHT", strPrimaryKeyName, mstrPrimaryKey, mvtRight, log, mstrLogID);
         deleteLostRight("SEC_USER_MODULE");
         deleteLostRight("SEC_GROUP_MODULE");
      }

      AppAuthenticator.notifyAuthenticationChanged(mcnMain);
   }

   /**
    * Deletes the module with its rights and their grants. Its children move to the top level (the
    * client then sends the new top-level order through updateStructure).
    */
   public void onDelete() throws Exception {
      CommonBean.checkSystemStatus(mcnMain, "SEC_MODULE", strPrimaryKeyName, mstrPrimaryKey, "ModuleBean.delete");

      CommonBean.deleteData(mcnMain, "DELETE SEC_USER_MODULE WHERE MODULE_ID=?", "SEC_USER_MODULE", strPrimaryKeyName, mstrPrimaryKey, log, mstrLogID);
      CommonBean.deleteData(mcnMain, "DELETE SEC_GROUP_MODULE WHERE MODULE_ID=?", "SEC_GROUP_MODULE", strPrimaryKeyName, mstrPrimaryKey, log, mstrLogID);
      CommonBean.deleteData(mcnMain, "DELETE SEC_MODULE_RIGHT WHERE MODULE_ID=?", "SEC_MODULE_RIGHT", strPrimaryKeyName, mstrPrimaryKey, log, mstrLogID);
      CommonBean.updateData(mcnMain, "UPDATE SEC_MODULE SET PARENT_ID=NULL WHERE PARENT_ID=?", new Vector(), "SEC_MODULE", "PARENT_ID", mstrPrimaryKey, log, mstrLogID);
      CommonBean.deleteData(mcnMain, "DELETE SEC_MODULE WHERE MODULE_ID=?", "SEC_MODULE", strPrimaryKeyName, mstrPrimaryKey, log, mstrLogID);

      AppAuthenticator.notifyAuthenticationChanged(mcnMain);
   }

   /**
    * Puts the modules of vtChildID under ParentID ("" = top level) in that order (ORD 0, 1, ...),
    * after a drag and drop, a move up or down, or a delete. One transaction with its own log.
    */
   public void updateStructure() throws Exception {
      try {
         open(false);
         mstrLogID = log.logHeader(getModuleName(), server.sessionUserName, "U");

         String strSQL = "UPDATE SEC_MODULE SET PARENT_ID=?, ORD=? WHERE MODULE_ID=?";
         for (int iIndex = 0; iIndex < mvtChildID.size(); iIndex++) {
            Vector vtPara = new Vector();
            vtPara.addElement(mstrParentID);
            vtPara.addElement(String.valueOf(iIndex));
            CommonBean.updateData(mcnMain, strSQL, vtPara, "SEC_MODULE", strPrimaryKeyName,
                                  StringUtil.nvl(mvtChildID.elementAt(iIndex), ""), log, mstrLogID);
         }

         AppAuthenticator.notifyAuthenticationChanged(mcnMain);
         mcnMain.commit();
      }
      catch (Exception ex) {
         if (mcnMain != null)
            mcnMain.rollback();
         throw ex;
      }
      finally {
         close();
      }
   }

   /**
    * Deletes (and logs) the grants in strTable of this module's rights that SEC_MODULE_RIGHT no
    * longer has.
    */
   private void deleteLostRight(String strTable) throws Exception {
      String strModuleID = "'" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'";
      log.logBeforeDelete(mstrLogID, strTable, "MODULE_ID=" + strModuleID + " AND RIGHT_CODE NOT IN" +
                          " (SELECT RIGHT_CODE FROM SEC_MODULE_RIGHT WHERE MODULE_ID=" + strModuleID + ")");

      PreparedStatement stmt = null;
      try {
         stmt = mcnMain.prepareStatement("DELETE " + strTable + " WHERE MODULE_ID=? AND RIGHT_CODE NOT IN" +
                                         " (SELECT RIGHT_CODE FROM SEC_MODULE_RIGHT WHERE MODULE_ID=?)");
         stmt.setString(1, mstrPrimaryKey);
         stmt.setString(2, mstrPrimaryKey);
         stmt.executeUpdate();
      }
      finally {
         Database.closeObject(stmt);
      }
   }

   // Override from AppEntityProcessor.
   public void loadParameter() {
      super.loadParameter();

      mstrParentID = StringUtil.nvl(request.getString("ParentID"), "");
      mstrModuleType = StringUtil.nvl(request.getString("ModuleType"), "");
      mstrModuleName = StringUtil.nvl(request.getString("ModuleName"), "");
      mstrDescription = StringUtil.nvl(request.getString("Description"), "");
      mstrStatus = StringUtil.nvl(request.getString("Status"), "");
      mstrMenuType = StringUtil.nvl(request.getString("MenuType"), "");
      mvtRight = request.getVector("mvtRight");

      if (mvtRight == null) mvtRight = new Vector();

      mvtChildID = request.getVector("vtChildID");

      if (mvtChildID == null) mvtChildID = new Vector();
   }

   public void storeParameter() {
      super.storeParameter();
      // Mot vach ngan moi doc lai ModuleName, Description, Status, MenuType
      response.setString("ModuleName", mstrModuleName);
      response.setString("Description", mstrDescription);
      response.setString("Status", mstrStatus);
      response.setString("MenuType", mstrMenuType);
   }

   // @override
   public String getModuleName() {
      return "com.vellanix.admin.form.FormModule";
   }
}
