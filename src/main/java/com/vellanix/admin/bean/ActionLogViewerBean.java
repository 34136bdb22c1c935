/*
 * Browses and purges the module action log. onQuery lists SEC_MODULE_LOG headers that match the
 * request filters, newest first. queryTableChange lists the table changes recorded under one log
 * ID, and queryColumnChange lists the old and new column values of one change. onDelete removes
 * the selected headers together with their table and column changes. The two drill-down queries
 * open and close their own connection; onQuery and onDelete use mcnMain without opening it.
 */
package com.vellanix.admin.bean;

import com.vellanix.admin.util.AppEntityProcessor;
import com.vellanix.sql.Database;
import com.vellanix.util.AppException;
import com.vellanix.util.Global;
import com.vellanix.util.StringEscapeUtil;

import java.sql.PreparedStatement;
import java.util.Vector;

public class ActionLogViewerBean extends AppEntityProcessor {
   public ActionLogViewerBean() {
   }

   public Vector queryTableChange() throws Exception {
      try{
        open(true);
        // The log ID is kept in the mstrLogID field rather than a local before it is quoted into
        // the SQL.
        mstrLogID = request.getString("mstrLogID");
        // CHANGE_ID links each table change to its SEC_COLUMN_LOG rows, which queryColumnChange
        // reads by strChangeID.
        String strSQL = "SELECT TABLE_NAME,ROW_ID,ACTION_TYPE,CHANGE_ID " +
                        "FROM SEC_TABLE_LOG WHERE LOG_ID = '" + StringEscapeUtil.escapeSql(mstrLogID) + "'";

        return Database.executeQuery(mcnMain, strSQL);
     }
     finally{
        close();
     }

   }

   public Vector queryColumnChange() throws Exception{
     try{
        open(true);
        String strChangeID = request.getString("strChangeID");
        String strSQL = "SELECT COLUMN_NAME,OLD_VALUE,NEW_VALUE FROM SEC_COLUMN_LOG WHERE CHANGE_ID = '" + StringEscapeUtil.escapeSql(strChangeID) + "'";

        return Database.executeQuery(mcnMain, strSQL);
     }
     finally{
        close();
     }
   }

   public void onInsert() {
   }

//   Override from AppEntityProcessor.
   public void onUpdate() {   }

   public Vector onQuery() throws Exception {
    // Each filter adds a fragment ending in " AND "; with none set, FSS-00001 is thrown.
    String strCondition         = "";
    String strFromDate      = this.request.getString ("strFromDate");
    String strToDate     = this.request.getString ("strToDate");
    String strUser    = this.request.getString ("strUser");
    String strRight  = this.request.getString ("strRight");
    String strModule  = this.request.getString ("strModule");

    if (!strFromDate.equals(""))     strCondition += "LOG_DATE>=TO_DATE('"+StringEscapeUtil.escapeSql(strFromDate)+"','"+StringEscapeUtil.escapeSql(Global.FORMAT_DB_DATE)+"') AND ";
    // A strict less-than against TO_DATE(...)+1 includes the whole To day.
    if (!strToDate.equals(""))    strCondition += "LOG_DATE<TO_DATE('"+StringEscapeUtil.escapeSql(strToDate)+"','"+StringEscapeUtil.escapeSql(Global.FORMAT_DB_DATE)+"')+1 AND ";
    if (!strUser.equals("")) strCondition += "USER_ID='" + StringEscapeUtil.escapeSql(strUser) + "' AND ";
    if (!strRight.equals("")) strCondition += "ACTION_TYPE='" + StringEscapeUtil.escapeSql(strRight) + "' AND ";
    if (!strModule.equals("")) strCondition += "MODULE_ID='" + StringEscapeUtil.escapeSql(strModule) + "' AND ";
    if (strCondition.equals("")) throw new AppException("FSS-00001", "ActionLogViewerBean.query");

    // Cuts the trailing five characters " AND ", e.g. "USER_ID='u' AND " becomes "USER_ID='u'".
    strCondition = strCondition.substring(0, strCondition.length() - 5);
    // Columns are the formatted log date, user ID, full name from a correlated subquery (NULL when
    // SEC_USER has no match), IP address, module, action type and log ID.
    String strSQL  = "SELECT TO_CHAR(LOG_DATE,'" + StringEscapeUtil.escapeSql(Global.FORMAT_DB_DATE_TIME) + "')," +
                "USER_ID,(SELECT FULL_NAME FROM SEC_USER" +
                " WHERE SEC_USER.USER_ID=SEC_MODULE_LOG.USER_ID),"+
                "IP_ADDRESS,MODULE_ID,ACTION_TYPE,LOG_ID" +
                " FROM SEC_MODULE_LOG WHERE "+strCondition+" Order by log_date Desc";

    return Database.executeQuery(mcnMain, strSQL);

   }

   public void onDelete() throws Exception {
      PreparedStatement stmtColumnChange = null;
      PreparedStatement stmtTableChange  = null;
      PreparedStatement stmtLogHeader    = null;

      try {
          // The three statements run in dependent order for each log ID: column changes are found
          // through SEC_TABLE_LOG, so they are deleted before the table rows, and the header goes
          // last.
          String strSQL = "DELETE FROM SEC_COLUMN_LOG WHERE CHANGE_ID IN (SELECT CHANGE_ID FROM SEC_TABLE_LOG WHERE LOG_ID = ?)";
          stmtColumnChange = mcnMain.prepareStatement(strSQL);

          strSQL = "DELETE FROM SEC_TABLE_LOG WHERE LOG_ID = ?";
          stmtTableChange = mcnMain.prepareStatement(strSQL);

          strSQL = "DELETE FROM SEC_MODULE_LOG WHERE LOG_ID = ?";
          stmtLogHeader = mcnMain.prepareStatement(strSQL);

          Vector vtSelected = request.getVector("vtSelected");

          for (int i = 0; i < vtSelected.size(); i++) {
            // vtSelected holds plain log IDs, one per element, not row vectors.
            String strLogID = vtSelected.elementAt(i).toString();

            stmtColumnChange.setString(1, strLogID);
            stmtColumnChange.executeUpdate();

            stmtTableChange.setString(1, strLogID);
            stmtTableChange.executeUpdate();

            stmtLogHeader.setString(1, strLogID);
            stmtLogHeader.executeUpdate();
          }
      }
      finally {
          Database.closeObject(stmtColumnChange);
          Database.closeObject(stmtTableChange);
          Database.closeObject(stmtLogHeader);
      }
   }

   // Override from AppEntityProcessor.
   public String getModuleName() {return "com.vellanix.admin.form.FormActionLogViewer";}
}
