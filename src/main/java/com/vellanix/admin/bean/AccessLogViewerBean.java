/*
 * Records and reports which modules users opened, using the SEC_ACCESS_LOG table. logModuleAccess
 * inserts one row for the session user and resolves the module name to its ID inside the same
 * statement. onQuery counts accesses per user and module and can apply a HAVING filter built from
 * a comparison the user typed. queryDetail lists single accesses, and onDelete removes the rows of
 * selected user and module pairs within a date range. The query and delete methods read the same
 * date fields from the request, and each To date covers the whole of that day.
 */
package com.vellanix.admin.bean;

import com.vellanix.admin.util.AppEntityProcessor;
import com.vellanix.sql.Database;
import com.vellanix.util.AppException;
import com.vellanix.util.Global;
import com.vellanix.util.StringEscapeUtil;

import java.sql.PreparedStatement;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccessLogViewerBean extends AppEntityProcessor {
   /**
    * Accepts one comparison operator followed by a non-negative integer or decimal, with optional
    * blanks around them, e.g. " >= 10 " or "<2.5".
    */
   private static final Pattern ACCESS_TIME_PATTERN =
      Pattern.compile("^\\s*(<=|>=|<>|!=|=|<|>)\\s*(\\d+(?:\\.\\d+)?)\\s*$");

   public AccessLogViewerBean() {
   }

   /**
    * Turns the typed access-count filter into an operator and number for HAVING COUNT(*), so only
    * text the pattern accepts reaches the SQL; " >= 10 " becomes ">= 10", while "10" or ">= abc"
    * raises FSS-00001.
    */
   private static String buildAccessTimeCondition(String strAccessTime) throws Exception {
      Matcher matcher = ACCESS_TIME_PATTERN.matcher(strAccessTime);
      if (!matcher.matches()) throw new AppException("FSS-00001", "AccessLogViewerBean.query");
      return matcher.group(1) + " " + matcher.group(2);
   }

   // Override from AppEntityProcessor.
   public void onInsert() {
   }

   // Override from AppEntityProcessor.
   public void onUpdate() {
   }

   public void logModuleAccess() throws Exception {
      PreparedStatement stmt = null;

      try {
         open(false);

         String strModule = request.getString("strModule");
         // The module ID comes from a scalar subquery on SEC_MODULE by name, and ACCESS_DATE is
         // the database clock, so the caller supplies only the module name.
         String strSQL = "INSERT INTO SEC_ACCESS_LOG(USER_ID, MODULE_ID, ACCESS_DATE, IP_ADDRESS) " +
                         "VALUES(?,(SELECT MODULE_ID FROM SEC_MODULE WHERE MODULE_NAME = ?),SYSDATE, ?)";

         stmt = mcnMain.prepareStatement(strSQL);
         stmt.setString(1, server.sessionUserID);
         stmt.setString(2, strModule);
         // The client address comes from the HTTP request itself, not from a request parameter.
         stmt.setString(3, server.httpRequest.getRemoteAddr());
         stmt.executeUpdate();
         // Commits the insert explicitly, then turns auto-commit back on for the connection before
         // close() runs.
         mcnMain.commit();
         mcnMain.setAutoCommit(true);
      }
      catch (Exception e) {
         // A parent-key-not-found error from Oracle is reported as FSS-10011 with the session
         // user's name; any other failure is rethrown unchanged.
         if (e.getMessage().startsWith("ORA-02291")) { // Foreign key constraint violation (e.g. wrong module name)
            throw new AppException("FSS-10011", "", server.sessionUserName);
         }
         else
            throw e;
      }
      finally {
         // The statement is closed before close() on every path, including the rethrows.
         Database.closeObject(stmt);
         close();
      }
   }

   // Override from AppEntityProcessor.
   public Vector onQuery() throws Exception {
      // Each filter appends a fragment that starts with " AND "; strHaving stays separate because
      // it follows GROUP BY.
      String strCondition = "";
      String strHaving = "";
      String strFromDate = request.getString("strFromDate");
      String strToDate = request.getString("strToDate");
      String strUser = request.getString("strUser");
      String strModule = request.getString("strModule");
      String strAccessTime = request.getString("strAccessTime");

      if (!strFromDate.equals("")) strCondition += " AND SAL.ACCESS_DATE>=TO_DATE('" + StringEscapeUtil.escapeSql(strFromDate) + "','" + StringEscapeUtil.escapeSql(Global.FORMAT_DB_DATE) + "')";
      // A strict less-than against TO_DATE(...) + 1 takes in the whole To day: for a To date D,
      // rows up to just before midnight at the end of D match.
      if (!strToDate.equals("")) strCondition += " AND SAL.ACCESS_DATE<TO_DATE('" + StringEscapeUtil.escapeSql(strToDate) + "','" + StringEscapeUtil.escapeSql(Global.FORMAT_DB_DATE) + "') + 1";
      if (!strUser.equals("")) strCondition += " AND SAL.USER_ID = '" + StringEscapeUtil.escapeSql(strUser) + "'";
      if (!strModule.equals("")) strCondition += " AND SAL.MODULE_ID = '" + StringEscapeUtil.escapeSql(strModule) + "'";
      // The access-time filter goes into strHaving only, so a request with nothing but
      // strAccessTime still fails the check below with FSS-00001.
      if (!strAccessTime.equals("")) strHaving = " HAVING COUNT(*) " + buildAccessTimeCondition(strAccessTime);
      if (strCondition.equals("")) throw new AppException("FSS-00001", "AccessLogViewerBean.query");

      // Drops the leading five characters " AND ", e.g. " AND SAL.USER_ID = 'x'" becomes
      // "SAL.USER_ID = 'x'", which then follows the join condition's AND.
      strCondition = strCondition.substring(5, strCondition.length());
      // Returns one row per user and module: user ID, full name, module ID and access count; the
      // join to SEC_USER leaves out log rows whose user has no SEC_USER record.
      String strSQL = "SELECT SAL.USER_ID,SU.FULL_NAME,SAL.MODULE_ID,COUNT(*) " +
                      "FROM SEC_ACCESS_LOG SAL,SEC_USER SU " +
                      "WHERE SU.USER_ID=SAL.USER_ID AND " + strCondition + " " +
                      "GROUP BY SAL.USER_ID,SU.FULL_NAME,SAL.MODULE_ID" + strHaving;

      return Database.executeQuery(mcnMain, strSQL);
   }

   /**
    * Lists individual accesses, newest first. Columns are unqualified because only SEC_ACCESS_LOG
    * is read, but ORDER BY names the table, as there a bare ACCESS_DATE is the text column.
    */
   public Vector queryDetail() throws Exception {
      try {
         open(true);
         String strCondition = "";
         String strFromDate = request.getString("strFromDate");
         String strToDate = request.getString("strToDate");
         String strUser = request.getString("strUser");
         String strModule = request.getString("strModule");

         // Same filters as onQuery, without aliases and without the access-time filter; unlike
         // onQuery, no filter at all is allowed and returns every row.
         if (!strFromDate.equals("")) strCondition += " AND ACCESS_DATE>=TO_DATE('" + StringEscapeUtil.escapeSql(strFromDate) + "','" + StringEscapeUtil.escapeSql(Global.FORMAT_DB_DATE) + "')";
         if (!strToDate.equals("")) strCondition += " AND ACCESS_DATE<TO_DATE('" + StringEscapeUtil.escapeSql(strToDate) + "','" + StringEscapeUtil.escapeSql(Global.FORMAT_DB_DATE) + "') + 1";
         if (!strUser.equals("")) strCondition += " AND USER_ID = '" + StringEscapeUtil.escapeSql(strUser) + "'";
         if (!strModule.equals("")) strCondition += " AND MODULE_ID = '" + StringEscapeUtil.escapeSql(strModule) + "'";
         // Puts WHERE in place of the leading " AND " of the first fragment; no filter, no WHERE.
         if (!strCondition.equals("")) strCondition = " WHERE " + strCondition.substring(5, strCondition.length());

         // Each row holds only the access time, formatted as day/month/year with 24-hour time, and
         // the IP address.
         String strSQL = "SELECT TO_CHAR(ACCESS_DATE,'DD/MM/YYYY HH24:MI:SS') ACCESS_DATE,IP_ADDRESS FROM SEC_ACCESS_LOG" + strCondition + " ORDER BY SEC_ACCESS_LOG.ACCESS_DATE DESC ";
         return Database.executeQuery(mcnMain, strSQL);
      }
      finally {
         close();
      }
   }

   // Override from AppEntityProcessor.
   public void onDelete() throws Exception {
      // Prepare SQL delete statement.
      String strCondition = "";
      // Only the date range comes from request fields; user and module come from each selected row
      // and are bound on each execution.
      String strFromDate = request.getString("strFromDate");
      String strToDate = request.getString("strToDate");
      Vector vtSelected = request.getVector("vtSelected");

      if (!strFromDate.equals("")) strCondition += " AND ACCESS_DATE>=TO_DATE('" + StringEscapeUtil.escapeSql(strFromDate) + "','" + StringEscapeUtil.escapeSql(Global.FORMAT_DB_DATE) + "')";
      if (!strToDate.equals("")) strCondition += " AND ACCESS_DATE<TO_DATE('" + StringEscapeUtil.escapeSql(strToDate) + "','" + StringEscapeUtil.escapeSql(Global.FORMAT_DB_DATE) + "') + 1";

      // The date fragments keep their leading " AND " because they follow the fixed USER_ID and
      // MODULE_ID tests; with no dates, every row of the pair is deleted.
      String strSQL = "DELETE FROM SEC_ACCESS_LOG WHERE ROWID IN (SELECT ROWID FROM SEC_ACCESS_LOG WHERE USER_ID=? AND MODULE_ID=? " + strCondition + ")";
      PreparedStatement stmt = null;

      try {
         stmt = mcnMain.prepareStatement(strSQL);

         // Process the selected records.
         for (int i = 0; i < vtSelected.size(); i++) {
            // Each selected entry is itself a Vector whose element 0 is the user ID and element 1
            // the module ID.
            Vector vtRow = (Vector) vtSelected.elementAt(i);
            String strUserID = vtRow.elementAt(0).toString();
            String strModuleID = vtRow.elementAt(1).toString();

            stmt.setString(1, strUserID);
            stmt.setString(2, strModuleID);
            stmt.executeUpdate();
         }
      }
      finally {
         // Only the statement is closed here; this method neither opens nor closes the connection.
         Database.closeObject(stmt);
      }
   }

   // Override from AppEntityProcessor.
   public String getModuleName() {return "com.vellanix.admin.form.FormAccessLogViewer";}
}
