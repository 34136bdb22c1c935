package com.vellanix.admin.bean;

import com.vellanix.admin.util.AppAuthenticator;
import com.vellanix.admin.util.AppEntityProcessor;
import com.vellanix.sql.Database;
import com.vellanix.util.StringUtil;

import java.sql.PreparedStatement;
import java.util.Vector;

/**
 * Bao tri nhom nguoi dung (SEC_GROUP) cung nhom cha, cac thanh vien (SEC_GROUP_USER) va quyen
 * chuc nang cua nhom (SEC_GROUP_MODULE), cho hop thoai nhom cua FormMember.
 */
public class GroupBean extends AppEntityProcessor {
   public String mstrGroupName = "";
   public String mstrDescription = "";
   public String mstrParentGroup = "";
   public String mstrStatus = "";
   public Vector mvtUser;
   public Vector mvtUserFull;
   public Vector mvtModule;
   public Vector mvtModuleRight;
   public Vector mvtParentGroup;

   public static final String strPrimaryKeyName = "GROUP_ID";

   /**
    * Inserts the group, its members (mvtUser holds USER_ID strings) and its module rights (mvtModule
    * rows [MODULE_ID, RIGHT_CODE, ACCESS_TYPE]). The name must be unique (FSS-00011).
    */
   public void onInsert() throws Exception {
      CommonBean.checkUniqueField(mcnMain, "SEC_GROUP", "GROUP_NAME", mstrGroupName, "GroupBean.insert");

      mstrPrimaryKey = Database.getSequenceValue(mcnMain, "SEC_GROUP_SEQ");
      String strSQL = "INSERT INTO SEC_GROUP(GROUP_ID, GROUP_NAME, DESCRIPTION, STATUS, PARENT_GROUP) VALUES(?,?,?,?,?)";
      CommonBean.insertData(mcnMain, strSQL, "SEC_GROUP", strPrimaryKeyName, mstrPrimaryKey, getGroupParameter(), log, mstrLogID);

      CommonBean.insertDataDetail(mcnMain, "INSERT INTO SEC_GROUP_USER(GROUP_ID, USER_ID) VALUES(?,?)",
                                  "SEC_GROUP_USER", strPrimaryKeyName, mstrPrimaryKey, getUserRows(), log, mstrLogID);
      CommonBean.insertDataDetail(mcnMain, "INSERT INTO SEC_GROUP_MODULE(GROUP_ID, MODULE_ID, RIGHT_CODE, ACCESS_TYPE) VALUES(?,?,?,?)",
                                  "SEC_GROUP_MODULE", strPrimaryKeyName, mstrPrimaryKey, mvtModule, log, mstrLogID);

      AppAuthenticator.notifyAuthenticationChanged(mcnMain);
   }

   /**
    * Rewrites the group row and replaces its members and module rights. A system group (STATUS 2)
    * cannot be changed (FSS-00005).
    */
   public void onUpdate() throws Exception {
      CommonBean.checkSystemStatus(mcnMain, "SEC_GROUP", strPrimaryKeyName, mstrPrimaryKey, "GroupBean.update");
      CommonBean.checkUniqueField(mcnMain, "SEC_GROUP", strPrimaryKeyName, mstrPrimaryKey, "GROUP_NAME", mstrGroupName, "GroupBean.update");

      String strSQL = "UPDATE SEC_GROUP SET GROUP_NAME=?, DESCRIPTION=?, STATUS=?, PARENT_GROUP=? WHERE GROUP_ID=?";
      CommonBean.updateData(mcnMain, strSQL, getGroupParameter(), "SEC_GROUP", strPrimaryKeyName, mstrPrimaryKey, log, mstrLogID);

      CommonBean.updateDataDetail(mcnMain, "DELETE SEC_GROUP_USER WHERE GROUP_ID=?", "INSERT INTO SEC_GROUP_USER(GROUP_ID, USER_ID) VALUES(?,?)",
                                  "SEC_GROUP_USER", strPrimaryKeyName, mstrPrimaryKey, getUserRows(), log, mstrLogID);
      CommonBean.updateDataDetail(mcnMain, "DELETE SEC_GROUP_MODULE WHERE GROUP_ID=?",
                                  "INSERT INTO SEC_GROUP_MODULE(GROUP_ID, MODULE_ID, RIGHT_CODE, ACCESS_TYPE) VALUES(?,?,?,?)",
                                  "SEC_GROUP_MODULE", strPrimaryKeyName, mstrPrimaryKey, mvtModule, log, mstrLogID);

      AppAuthenticator.notifyAuthenticationChanged(mcnMain);
   }

   /**
    * Deletes the group with every row that names it. Its child groups move to the top level, as the
    * client shows them. A system group cannot be deleted (FSS-00005).
    */
   public void onDelete() throws Exception {
      CommonBean.checkSystemStatus(mcnMain, "SEC_GROUP", strPrimaryKeyName, mstrPrimaryKey, "GroupBean.delete");

      CommonBean.deleteData(mcnMain, "DELETE SEC_GROUP_USER WHERE GROUP_ID=?", "SEC_GROUP_USER", strPrimaryKeyName, mstrPrimaryKey, log, mstrLogID);
      CommonBean.deleteData(mcnMain, "DELETE SEC_GROUP_MODULE WHERE GROUP_ID=?", "SEC_GROUP_MODULE", strPrimaryKeyName, mstrPrimaryKey, log, mstrLogID);
      CommonBean.deleteData(mcnMain, "DELETE SEC_GROUP_SCHEDULE WHERE GROUP_ID=?", "SEC_GROUP_SCHEDULE", strPrimaryKeyName, mstrPrimaryKey, log, mstrLogID);
      CommonBean.deleteData(mcnMain, "DELETE SEC_IP_GROUP WHERE GROUP_ID=?", "SEC_IP_GROUP", strPrimaryKeyName, mstrPrimaryKey, log, mstrLogID);
      CommonBean.deleteData(mcnMain, "DELETE SEC_GROUP_DATA_CLASS WHERE GROUP_ID=?", "SEC_GROUP_DATA_CLASS", strPrimaryKeyName, mstrPrimaryKey, log, mstrLogID);
      CommonBean.updateData(mcnMain, "UPDATE SEC_GROUP SET PARENT_GROUP=NULL WHERE PARENT_GROUP=?", new Vector(), "SEC_GROUP", "PARENT_GROUP", mstrPrimaryKey, log, mstrLogID);
      CommonBean.deleteData(mcnMain, "DELETE SEC_GROUP WHERE GROUP_ID=?", "SEC_GROUP", strPrimaryKeyName, mstrPrimaryKey, log, mstrLogID);

      AppAuthenticator.notifyAuthenticationChanged(mcnMain);
   }

   /**
    * Reads the group (when a key is given) for the dialog: its fields; the parent choices
    * [GROUP_ID, GROUP_NAME] without the group and its descendants; every user as [USER_ID,
    * "TRUE"/"FALSE" (member), USER_NAME, FULL_NAME, STATUS, PASSWORD_EXPIRE_STATUS], the members
    * alone in mvtUserFull; and the module/right tree with the group's access in each right row.
    */
   public void onFetch() throws Exception {
      if (mstrPrimaryKey != null && !mstrPrimaryKey.equals("")) {
         String strSQL = "SELECT GROUP_NAME, DESCRIPTION, STATUS, PARENT_GROUP FROM SEC_GROUP WHERE GROUP_ID=?";
         Vector vtGroup = CommonBean.queryData(mcnMain, strSQL, mstrPrimaryKey);
         if (vtGroup.size() > 0) {
            Vector vtRow = (Vector) vtGroup.elementAt(0);
            mstrGroupName = (String) vtRow.elementAt(0);
            mstrDescription = (String) vtRow.elementAt(1);
            mstrStatus = (String) vtRow.elementAt(2);
            mstrParentGroup = (String) vtRow.elementAt(3);
         }
      }

      String strSQL = "SELECT GROUP_ID, GROUP_NAME FROM SEC_GROUP " +
                      "WHERE GROUP_ID NOT IN (SELECT GROUP_ID FROM SEC_GROUP " +
                      "START WITH GROUP_ID = ? CONNECT BY PRIOR GROUP_ID = PARENT_GROUP) " +
                      "ORDER BY GROUP_NAME";
      mvtParentGroup = CommonBean.queryData(mcnMain, strSQL, mstrPrimaryKey);

      strSQL = "SELECT SU.USER_ID, DECODE((SELECT COUNT(*) FROM SEC_GROUP_USER SGU WHERE SGU.USER_ID = SU.USER_ID AND SGU.GROUP_ID = ?), 0, 'FALSE', 'TRUE'), " +
               "SU.USER_NAME, SU.FULL_NAME, NVL(SU.STATUS, 0), NVL(SU.PASSWORD_EXPIRE_STATUS, 0) " +
               "FROM SEC_USER SU ORDER BY SU.USER_NAME";
      mvtUser = CommonBean.queryData(mcnMain, strSQL, mstrPrimaryKey);
      mvtUserFull = new Vector();
      for (int iIndex = 0; iIndex < mvtUser.size(); iIndex++) {
         Vector vtRow = (Vector) mvtUser.elementAt(iIndex);
         if ("TRUE".equals(vtRow.elementAt(1)))
            mvtUserFull.addElement(vtRow);
      }

      if (mstrPrimaryKey != null && !mstrPrimaryKey.equals("")) {
         // MODULE_ID phai la tham so 1 (queryTreeModuleRight gan no), GROUP_ID la tham so 2
         strSQL = "SELECT SR.RIGHT_CODE, 'R', SR.RIGHT_NAME, SGM.ACCESS_TYPE " +
                  "FROM SEC_MODULE_RIGHT SMR JOIN SEC_RIGHT SR ON SMR.MODULE_ID = ? AND SR.RIGHT_CODE = SMR.RIGHT_CODE " +
                  "LEFT JOIN SEC_GROUP_MODULE SGM ON SGM.MODULE_ID = SMR.MODULE_ID AND SGM.RIGHT_CODE = SMR.RIGHT_CODE AND SGM.GROUP_ID = ? " +
                  "ORDER BY SR.RIGHT_CODE";
         PreparedStatement stmtRight = null;
         try {
            stmtRight = mcnMain.prepareStatement(strSQL);
            stmtRight.setString(2, mstrPrimaryKey);
            mvtModuleRight = CommonBean.queryTreeModuleRight(mcnMain, stmtRight);
         }
         finally {
            Database.closeObject(stmtRight);
         }
      }
      else {
         mvtModuleRight = CommonBean.queryModuleRightStructure(mcnMain);
      }
   }

   /**
    * Parameters of the group row: name, description, status, parent ("" = top level).
    */
   private Vector getGroupParameter() {
      Vector vtPara = new Vector();
      vtPara.addElement(mstrGroupName);
      vtPara.addElement(mstrDescription);
      vtPara.addElement(mstrStatus);
      vtPara.addElement(mstrParentGroup);
      return vtPara;
   }

   /**
    * mvtUser as rows [USER_ID] for insertDataDetail.
    */
   private Vector getUserRows() {
      Vector vtReturn = new Vector();
      for (int iIndex = 0; iIndex < mvtUser.size(); iIndex++) {
         Vector vtRow = new Vector();
         vtRow.addElement(mvtUser.elementAt(iIndex));
         vtReturn.addElement(vtRow);
      }
      return vtReturn;
   }

   // Override from AppEntityProcessor.
   public void loadParameter() {
      super.loadParameter();

      mstrGroupName = StringUtil.nvl(request.getString("mstrGroupName"), "");
      mstrDescription = StringUtil.nvl(request.getString("mstrDescription"), "");
      mstrParentGroup = StringUtil.nvl(request.getString("mstrParentGroup"), "");
      mstrStatus = StringUtil.nvl(request.getString("mstrStatus"), "");
      mvtUser = request.getVector("mvtUser");

      if (mvtUser == null) mvtUser = new Vector();

      mvtModule = request.getVector("mvtModule");

      if (mvtModule == null) mvtModule = new Vector();
   }

   public void storeParameter() {
      super.storeParameter();
      response.setString("mstrGroupName", mstrGroupName);
      response.setString("mstrDescription", mstrDescription);
      response.setString("mstrParentGroup", mstrParentGroup);
      response.setString("mstrStatus", mstrStatus);
      response.setVector("mvtUser", mvtUser);
      // Client dung chu f thuong
      response.setVector("mvtUserfull", mvtUserFull);
      response.setVector("mvtModuleRight", mvtModuleRight);
      response.setVector("mvtParentGroup", mvtParentGroup);
   }

   // @override
   public String getModuleName() {
      return "com.vellanix.admin.form.FormMember";
   }
}
