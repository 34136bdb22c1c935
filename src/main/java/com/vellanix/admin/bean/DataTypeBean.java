package com.vellanix.admin.bean;

import com.vellanix.admin.util.AppAuthenticator;
import com.vellanix.admin.util.AppEntityProcessor;
import com.vellanix.sql.Database;
import com.vellanix.util.StringUtil;

import java.util.Vector;

/**
 * Bao tri kieu du lieu (SEC_DATA_TYPE). SQL_COMMAND la cau SELECT tra ve [gia tri, nhan], cac lop
 * du lieu cua kieu chon trong cac gia tri do.
 */
public class DataTypeBean extends AppEntityProcessor {
   public String mstrCode = "";
   public String mstrName = "";
   public String mstrDescription = "";
   public String mstrSQLCommand = "";
   public String mstrStatus = "";
   public String mstrCheckSQL = "";

   public static final String strPrimaryKeyName = "DATA_TYPE_ID";

   // Khoa tu dien cua FormDataType cho loi cau lenh SQL
   public static final String INVALID_SQL = "InvalidSQL";

   /**
    * Rows [DATA_TYPE_ID, CODE, NAME, DESCRIPTION, SQL_COMMAND, STATUS] matching the form fields
    * that are filled (text fields by part, status exactly), by code.
    */
   public Vector onQuery() throws Exception {
      Vector vtPara = new Vector();
      String strSQL = "SELECT DATA_TYPE_ID, CODE, NAME, DESCRIPTION, SQL_COMMAND, STATUS FROM SEC_DATA_TYPE WHERE 1=1"
            + CommonBean.getLikeCondition(new String[] {"CODE", "NAME", "DESCRIPTION", "SQL_COMMAND"},
                                          new String[] {mstrCode, mstrName, mstrDescription, mstrSQLCommand}, vtPara);
      if (!mstrStatus.equals("")) {
         strSQL += " AND STATUS = ?";
         vtPara.addElement(mstrStatus);
      }
      strSQL += " ORDER BY CODE";
      return CommonBean.queryData(mcnMain, strSQL, vtPara);
   }

   /**
    * Inserts the type if its code is unique (FSS-00011) and its SQL runs. When the SQL fails nothing
    * is written and CheckSQL names the error for the client.
    */
   public void onInsert() throws Exception {
      CommonBean.checkUniqueField(mcnMain, "SEC_DATA_TYPE", "CODE", mstrCode, "DataTypeBean.insert");
      if (!checkSQL())
         return;

      mstrPrimaryKey = Database.getSequenceValue(mcnMain, "SEC_DATA_TYPE_SEQ");
      String strSQL = "INSERT INTO SEC_DATA_TYPE(DATA_TYPE_ID, CODE, NAME, DESCRIPTION, SQL_COMMAND, STATUS) VALUES(?,?,?,?,?,?)";
      CommonBean.insertData(mcnMain, strSQL, "SEC_DATA_TYPE", strPrimaryKeyName, mstrPrimaryKey, getParameter(), log, mstrLogID);

      AppAuthenticator.notifyAuthenticationChanged(mcnMain);
   }

   /**
    * Same checks as insert; a system type (STATUS 2) cannot be changed (FSS-00005).
    */
   public void onUpdate() throws Exception {
      CommonBean.checkSystemStatus(mcnMain, "SEC_DATA_TYPE", strPrimaryKeyName, mstrPrimaryKey, "DataTypeBean.update");
      CommonBean.checkUniqueField(mcnMain, "SEC_DATA_TYPE", strPrimaryKeyName, mstrPrimaryKey, "CODE", mstrCode, "DataTypeBean.update");
      if (!checkSQL())
         return;

      String strSQL = "UPDATE SEC_DATA_TYPE SET CODE=?, NAME=?, DESCRIPTION=?, SQL_COMMAND=?, STATUS=? WHERE DATA_TYPE_ID=?";
      CommonBean.updateData(mcnMain, strSQL, getParameter(), "SEC_DATA_TYPE", strPrimaryKeyName, mstrPrimaryKey, log, mstrLogID);

      AppAuthenticator.notifyAuthenticationChanged(mcnMain);
   }

   /**
    * A system type (STATUS 2) cannot be deleted (FSS-00005). Its classes go with it, each deleted
    * by DataClassBean.deleteDataClass with its values and access rows.
    */
   public void onDelete() throws Exception {
      CommonBean.checkSystemStatus(mcnMain, "SEC_DATA_TYPE", strPrimaryKeyName, mstrPrimaryKey, "DataTypeBean.delete");
      Vector vtClass = CommonBean.queryData(mcnMain, "SELECT DATA_CLASS_ID FROM SEC_DATA_CLASS WHERE DATA_TYPE_ID=?", mstrPrimaryKey);
      for (int iIndex = 0; iIndex < vtClass.size(); iIndex++)
         DataClassBean.deleteDataClass(mcnMain, (String) ((Vector) vtClass.elementAt(iIndex)).elementAt(0), "DataTypeBean.delete", log, mstrLogID);
      CommonBean.deleteData(mcnMain, "DELETE SEC_DATA_TYPE WHERE DATA_TYPE_ID=?", "SEC_DATA_TYPE", strPrimaryKeyName, mstrPrimaryKey, log, mstrLogID);

      AppAuthenticator.notifyAuthenticationChanged(mcnMain);
   }

   /**
    * Runs SQL_COMMAND as a query that returns no row. If it fails, CheckSQL gets the error key and
    * the transaction (the log header) is undone, so nothing is written.
    */
   private boolean checkSQL() throws Exception {
      try {
         Database.executeQuery(mcnMain, "SELECT 1 FROM (" + mstrSQLCommand + ") WHERE 1=0");
         mstrCheckSQL = "";
         return true;
      }
      catch (Exception ex) {
         mcnMain.rollback();
         mstrCheckSQL = INVALID_SQL;
         return false;
      }
   }

   /**
    * Parameters of the type row after its key: code, name, description, SQL command, status.
    */
   private Vector getParameter() {
      Vector vtPara = new Vector();
      vtPara.addElement(mstrCode);
      vtPara.addElement(mstrName);
      vtPara.addElement(mstrDescription);
      vtPara.addElement(mstrSQLCommand);
      vtPara.addElement(mstrStatus);
      return vtPara;
   }

   // Override from AppEntityProcessor.
   public void loadParameter() {
      // Form field names are the request keys
      super.loadParameter();

      mstrCode = StringUtil.nvl(request.getString("Code"), "");
      mstrName = StringUtil.nvl(request.getString("Name"), "");
      mstrDescription = StringUtil.nvl(request.getString("Description"), "");
      mstrSQLCommand = StringUtil.nvl(request.getString("SQLCommand"), "");
      mstrStatus = StringUtil.nvl(request.getString("Status"), "");
   }

   public void storeParameter() {
      super.storeParameter();
      response.setString("Code", mstrCode);
      response.setString("Name", mstrName);
      response.setString("Description", mstrDescription);
      response.setString("SQLCommand", mstrSQLCommand);
      response.setString("Status", mstrStatus);
      response.setString("CheckSQL", mstrCheckSQL);
   }

   // @override
   public String getModuleName() {
      return "com.vellanix.admin.form.FormDataType";
   }
}
