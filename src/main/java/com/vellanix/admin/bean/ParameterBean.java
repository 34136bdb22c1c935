package com.vellanix.admin.bean;

import com.vellanix.admin.util.AppAuthenticator;
import com.vellanix.admin.util.AppEntityProcessor;
import com.vellanix.sql.Database;
import com.vellanix.util.AppException;
import com.vellanix.util.StringEscapeUtil;
import com.vellanix.util.StringUtil;

import java.sql.PreparedStatement;
import java.util.Vector;

/**
 * Bao tri thong so he thong (AP_PARAM). Bang khong co cot khoa, nen khoa cua mot dong la ROWID cua
 * no; mot cap (PAR_TYPE, PAR_NAME) chi co mot dong.
 */
public class ParameterBean extends AppEntityProcessor {
   public String mstrName = "";
   public String mstrType = "";
   public String mstrValue = "";
   public String mstrDescription = "";

   /**
    * Rows [PAR_NAME, PAR_TYPE, PAR_VALUE, DESCRIPTION, ROWID] whose fields contain the filled
    * filters, by type and name.
    */
   public Vector onQuery() throws Exception {
      Vector vtPara = new Vector();
      String strSQL = "SELECT PAR_NAME, PAR_TYPE, PAR_VALUE, DESCRIPTION, ROWID FROM AP_PARAM WHERE 1=1"
            + CommonBean.getLikeCondition(new String[] {"PAR_NAME", "PAR_TYPE", "PAR_VALUE", "DESCRIPTION"},
                                          new String[] {mstrName, mstrType, mstrValue, mstrDescription}, vtPara)
            + " ORDER BY PAR_TYPE, PAR_NAME";
      return CommonBean.queryData(mcnMain, strSQL, vtPara);
   }

   /**
    * Inserts the parameter if its type and name are new (FSS-00011); its ROWID is returned as the
    * key.
    */
   public void onInsert() throws Exception {
      checkUnique("ParameterBean.insert");

      PreparedStatement stmt = null;
      try {
         stmt = mcnMain.prepareStatement("INSERT INTO AP_PARAM(PAR_NAME, PAR_TYPE, PAR_VALUE, DESCRIPTION) VALUES(?,?,?,?)");
         stmt.setString(1, mstrName);
         stmt.setString(2, mstrType);
         stmt.setString(3, mstrValue);
         stmt.setString(4, mstrDescription);
         stmt.executeUpdate();
      }
      finally {
         Database.closeObject(stmt);
      }

      Vector vtKey = queryParameter("SELECT ROWID FROM AP_PARAM WHERE NVL(PAR_NAME, ' ') = NVL(?, ' ') AND NVL(PAR_TYPE, ' ') = NVL(?, ' ')", null);
      mstrPrimaryKey = (String) ((Vector) vtKey.elementAt(0)).elementAt(0);
      log.logAfterInsert(mstrLogID, "AP_PARAM", "ROWID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");

      AppAuthenticator.notifyConfigurationChanged(mcnMain);
   }

   public void onUpdate() throws Exception {
      checkUnique("ParameterBean.update");

      String strSQL = "UPDATE AP_PARAM SET PAR_NAME=?, PAR_TYPE=?, PAR_VALUE=?, DESCRIPTION=? WHERE ROWID=?";
      Vector vtPara = new Vector();
      vtPara.addElement(mstrName);
      vtPara.addElement(mstrType);
      vtPara.addElement(mstrValue);
      vtPara.addElement(mstrDescription);
      CommonBean.updateData(mcnMain, strSQL, vtPara, "AP_PARAM", "ROWID", mstrPrimaryKey, log, mstrLogID);

      AppAuthenticator.notifyConfigurationChanged(mcnMain);
   }

   public void onDelete() throws Exception {
      CommonBean.deleteData(mcnMain, "DELETE AP_PARAM WHERE ROWID=?", "AP_PARAM", "ROWID", mstrPrimaryKey, log, mstrLogID);

      AppAuthenticator.notifyConfigurationChanged(mcnMain);
   }

   /**
    * Throws FSS-00011 when another row has the same type and name, ignoring case.
    */
   private void checkUnique(String strContext) throws Exception {
      Vector vtData = queryParameter("SELECT 1 FROM AP_PARAM WHERE NVL(UPPER(PAR_NAME), ' ') = NVL(UPPER(?), ' ')" +
                                     " AND NVL(UPPER(PAR_TYPE), ' ') = NVL(UPPER(?), ' ')" +
                                     (mstrPrimaryKey == null ? "" : " AND ROWID <> ?"), mstrPrimaryKey);
      if (vtData.size() > 0)
         throw new AppException("FSS-00011", strContext);
   }

   /**
    * Runs strSQL with the name and type as parameters 1 and 2, and strKey as parameter 3 when it is
    * not null.
    */
   private Vector queryParameter(String strSQL, String strKey) throws Exception {
      Vector vtPara = new Vector();
      vtPara.addElement(mstrName);
      vtPara.addElement(mstrType);
      if (strKey != null)
         vtPara.addElement(strKey);
      return CommonBean.queryData(mcnMain, strSQL, vtPara);
   }

   // Override from AppEntityProcessor.
   public void loadParameter() {
      super.loadParameter();

      mstrName = StringUtil.nvl(request.getString("mstrName"), "");
      mstrType = StringUtil.nvl(request.getString("mstrType"), "");
      mstrValue = StringUtil.nvl(request.getString("mstrValue"), "");
      mstrDescription = StringUtil.nvl(request.getString("mstrDescription"), "");
   }

   public void storeParameter() {
      super.storeParameter();
      response.setString("mstrName", mstrName);
      response.setString("mstrType", mstrType);
      response.setString("mstrValue", mstrValue);
      response.setString("mstrDescription", mstrDescription);
   }

   // @override
   public String getModuleName() {
      return "com.vellanix.admin.form.FormParameter";
   }
}
