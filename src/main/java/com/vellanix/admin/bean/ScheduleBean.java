/*
 * Maintains schedules: a header row in SEC_SCHEDULE, its day-and-time rows in SEC_SCHEDULE_DETAIL,
 * and its user and group assignments in SEC_USER_SCHEDULE and SEC_GROUP_SCHEDULE. loadParameter
 * fills the name, status, access-time rows and member rows from the request. The insert, update
 * and delete handlers then write all four tables on the shared connection mcnMain, log each change
 * through log under mstrLogID, and end by calling AppAuthenticator.notifyAuthenticationChanged.
 * onQuery builds a filter from the same fields and returns matching headers, each extended with
 * its details, users and groups, while queryMemberStructure supplies the member list used when a
 * schedule is fetched.
 */
package com.vellanix.admin.bean;

import com.vellanix.admin.util.AppAuthenticator;
import com.vellanix.admin.util.AppEntityProcessor;
import com.vellanix.sql.Database;
import com.vellanix.util.AppException;
import com.vellanix.util.Cache;
import com.vellanix.util.CachedObject;
import com.vellanix.util.StringEscapeUtil;
import com.vellanix.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * Schedule Bean
 */
public class ScheduleBean extends AppEntityProcessor {
  private String scheduleName = "";
  private String status = "";
  /**
   * Each element is a Vector holding a day id, a start time and an end time, read by position 0, 1
   * and 2.
   */
  private Vector accessTimes;
  /**
   * Each element is a Vector holding an id at position 0 and a type at position 1; "U" marks a
   * user and any other value marks a group.
   */
  private Vector members;

  /**
   * The name check runs before the sequence call, so a rejected duplicate takes no key; the header
   * row is inserted before the detail and member rows that carry its id.
   */
  public void onInsert() throws Exception {
    //REJECTS A SCHEDULE NAME THAT ALREADY EXISTS (CASE INSENSITIVE)
    String strSQL = "SELECT 1 FROM SEC_SCHEDULE "
      + "WHERE ROWNUM<=1 AND UPPER(SCHEDULE_NAME)=UPPER(?)";
    PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
    stmt.setString(1,this.scheduleName);
    ResultSet rs = stmt.executeQuery();
    if (rs.next()) {
      rs.close();
      stmt.close();
      throw new AppException("FSS-00011","ScheduleBean.insert");
    }
    rs.close();
    stmt.close();

    //OBTAIN NEW PRIMARY KEY
    mstrPrimaryKey = Database.getSequenceValue(mcnMain,"SEC_SCHEDULE_SEQ");

    //INSERTS NEW SCHEDULE
    strSQL = "INSERT INTO SEC_SCHEDULE(SCHEDULE_ID,SCHEDULE_NAME,STATUS) "
      + "VALUES(?,?,?)";
    stmt = mcnMain.prepareStatement(strSQL);
    stmt.setString(1,this.mstrPrimaryKey);
    stmt.setString(2,this.scheduleName);
    stmt.setString(3,this.status);
    stmt.executeUpdate();
    stmt.close();
    log.logAfterInsert(mstrLogID,"SEC_SCHEDULE","SCHEDULE_ID="+this.mstrPrimaryKey);

    //INSERTS SCHEDULE DETAIL
    strSQL = "INSERT INTO SEC_SCHEDULE_DETAIL(SCHEDULE_ID,DAY_ID,START_TIME,"
      + "END_TIME) VALUES(?,?,?,?)";
    stmt = mcnMain.prepareStatement(strSQL);
    // Parameter 1 is bound once because JDBC keeps a bound value across executions until it is
    // changed or cleared, so each pass rebinds only the day and times. Null parts become empty
    // strings, and an empty accessTimes list inserts no detail rows.
    stmt.setString(1,this.mstrPrimaryKey);
    for(int iIndex=0;iIndex<this.accessTimes.size();iIndex++) {
      Vector vtRow = (Vector)this.accessTimes.elementAt(iIndex);
      stmt.setString(2,StringUtil.nvl(vtRow.elementAt(0),""));
      stmt.setString(3,StringUtil.nvl(vtRow.elementAt(1),""));
      stmt.setString(4,StringUtil.nvl(vtRow.elementAt(2),""));
      stmt.executeUpdate();
    }
    stmt.close();
    log.logAfterInsert(mstrLogID,"SEC_SCHEDULE_DETAIL","SCHEDULE_ID="+this.mstrPrimaryKey);

    //REGISTERS USER/GROUP SCHEDULE
    String strSQLUser = "INSERT INTO SEC_USER_SCHEDULE(SCHEDULE_ID,USER_ID) "
      + "VALUES(?,?)";
    String strSQLGroup = "INSERT INTO SEC_GROUP_SCHEDULE(SCHEDULE_ID,GROUP_ID) "
      + "VALUES(?,?)";
    PreparedStatement stmtUser = mcnMain.prepareStatement(strSQLUser);
    PreparedStatement stmtGroup = mcnMain.prepareStatement(strSQLGroup);
    stmtUser.setString(1,this.mstrPrimaryKey);
    stmtGroup.setString(1,this.mstrPrimaryKey);
    // Each member row goes to the user or group table according to its type flag, which must be
    // non-null at position 1. Example: ["42","U"] inserts USER_ID 42, while ["7","G"] inserts
    // GROUP_ID 7.
    for(int iIndex=0;iIndex<this.members.size();iIndex++) {
      Vector vtRow = (Vector)this.members.elementAt(iIndex);
      if (vtRow.elementAt(1).equals("U")) {
        stmtUser.setString(2,(String)vtRow.elementAt(0));
        stmtUser.executeUpdate();
      } else {
        stmtGroup.setString(2,(String)vtRow.elementAt(0));
        stmtGroup.executeUpdate();
      }
    }
    stmtUser.close();
    stmtGroup.close();
    // Both member tables are logged even when the loop inserted nothing into one of them.
    log.logAfterInsert(mstrLogID,"SEC_USER_SCHEDULE","SCHEDULE_ID="+this.mstrPrimaryKey);
    log.logAfterInsert(mstrLogID,"SEC_GROUP_SCHEDULE","SCHEDULE_ID="+this.mstrPrimaryKey);
    // Called last, after every table has been written.
    AppAuthenticator.notifyAuthenticationChanged(mcnMain);
  }

  /**
   * Replaces the details and member lists wholesale: the existing child rows are deleted and the
   * current accessTimes and members are inserted again. The request must therefore carry the full
   * lists, not just the changes.
   */
  public void onUpdate() throws Exception {
    //REFUSES SCHEDULES WITH STATUS 2 AND DUPLICATE SCHEDULE NAMES
    String strSQL = "SELECT STATUS FROM SEC_SCHEDULE WHERE SCHEDULE_ID=?";
    PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
    stmt.setString(1,this.mstrPrimaryKey);
    ResultSet rs = stmt.executeQuery();
    // A missing header row passes this check; only a stored status of "2" is refused.
    if (rs.next()) {
      String strStatus = rs.getString(1);
      if (strStatus!=null && strStatus.equals("2")) {
        rs.close();
        stmt.close();
        throw new AppException("FSS-00005","ScheduleBean.update");
      }
    }
    rs.close();
    stmt.close();
    // The SCHEDULE_ID<>? term lets a schedule keep its own name, even with a change of letter
    // case, while still rejecting a name that another schedule holds.
    strSQL = "SELECT 1 FROM SEC_SCHEDULE "
      + "WHERE ROWNUM<=1 AND UPPER(SCHEDULE_NAME)=UPPER(?) AND SCHEDULE_ID<>?";
    stmt = mcnMain.prepareStatement(strSQL);
    stmt.setString(1,this.scheduleName);
    stmt.setString(2,this.mstrPrimaryKey);
    rs = stmt.executeQuery();
    if (rs.next()) {
      rs.close();
      stmt.close();
      throw new AppException("FSS-00011","ScheduleBean.update");
    }
    rs.close();
    stmt.close();

    //UPDATE SCHEDULE
    Vector vtChangeID = this.log.logBeforeUpdate(mstrLogID,"SEC_SCHEDULE",
      "SCHEDULE_ID="+this.mstrPrimaryKey);
    strSQL = "UPDATE SEC_SCHEDULE SET SCHEDULE_NAME=?,STATUS=? "
      + "WHERE SCHEDULE_ID=? ";
    stmt = mcnMain.prepareStatement(strSQL);
    stmt.setString(1,this.scheduleName);
    stmt.setString(2,this.status);
    stmt.setString(3,this.mstrPrimaryKey);
    stmt.executeUpdate();
    stmt.close();
    this.log.logAfterUpdate(vtChangeID);

    //UPDATE SCHEDULE DETAIL
    this.log.logBeforeDelete(mstrLogID,"SEC_SCHEDULE_DETAIL",
      "SCHEDULE_ID="+this.mstrPrimaryKey);
    strSQL = "DELETE SEC_SCHEDULE_DETAIL WHERE SCHEDULE_ID=?";
    stmt = mcnMain.prepareStatement(strSQL);
    stmt.setString(1,this.mstrPrimaryKey);
    stmt.executeUpdate();
    stmt.close();
    strSQL = "INSERT INTO SEC_SCHEDULE_DETAIL(SCHEDULE_ID,DAY_ID,START_TIME,"
      + "END_TIME) VALUES(?,?,?,?)";
    stmt = mcnMain.prepareStatement(strSQL);
    stmt.setString(1,this.mstrPrimaryKey);
    for(int iIndex=0;iIndex<this.accessTimes.size();iIndex++) {
      Vector vtRow = (Vector)this.accessTimes.elementAt(iIndex);
      stmt.setString(2,StringUtil.nvl(vtRow.elementAt(0),""));
      stmt.setString(3,StringUtil.nvl(vtRow.elementAt(1),""));
      stmt.setString(4,StringUtil.nvl(vtRow.elementAt(2),""));
      stmt.executeUpdate();
    }
    stmt.close();
    this.log.logAfterInsert(mstrLogID,"SEC_SCHEDULE_DETAIL",
      "SCHEDULE_ID="+this.mstrPrimaryKey);

    //UPDATE USER/GROUP SCHEDULE
    this.log.logBeforeDelete(mstrLogID,"SEC_USER_SCHEDULE",
      "SCHEDULE_ID="+this.mstrPrimaryKey);
    strSQL = "DELETE SEC_USER_SCHEDULE WHERE SCHEDULE_ID=?";
    stmt = mcnMain.prepareStatement(strSQL);
    stmt.setString(1,this.mstrPrimaryKey);
    stmt.executeUpdate();
    stmt.close();
    this.log.logBeforeDelete(mstrLogID,"SEC_GROUP_SCHEDULE",
      "SCHEDULE_ID="+this.mstrPrimaryKey);
    strSQL = "DELETE SEC_GROUP_SCHEDULE WHERE SCHEDULE_ID=?";
    stmt = mcnMain.prepareStatement(strSQL);
    stmt.setString(1,this.mstrPrimaryKey);
    stmt.executeUpdate();
    stmt.close();
    String strSQLUser = "INSERT INTO SEC_USER_SCHEDULE(SCHEDULE_ID,USER_ID) "
      + "VALUES(?,?)";
    String strSQLGroup = "INSERT INTO SEC_GROUP_SCHEDULE(SCHEDULE_ID,GROUP_ID) "
      + "VALUES(?,?)";
    PreparedStatement stmtUser = mcnMain.prepareStatement(strSQLUser);
    PreparedStatement stmtGroup = mcnMain.prepareStatement(strSQLGroup);
    stmtUser.setString(1,this.mstrPrimaryKey);
    stmtGroup.setString(1,this.mstrPrimaryKey);
    // Uses the same user/group split as onInsert, with the primary key bound once for each
    // statement.
    for(int iIndex=0;iIndex<this.members.size();iIndex++) {
      Vector vtRow = (Vector)this.members.elementAt(iIndex);
      if (vtRow.elementAt(1).equals("U")) {
        stmtUser.setString(2,(String)vtRow.elementAt(0));
        stmtUser.executeUpdate();
      } else {
        stmtGroup.setString(2,(String)vtRow.elementAt(0));
        stmtGroup.executeUpdate();
      }
    }
    stmtUser.close();
    stmtGroup.close();
    this.log.logAfterInsert(mstrLogID,"SEC_USER_SCHEDULE",
      "SCHEDULE_ID="+this.mstrPrimaryKey);
    this.log.logAfterInsert(mstrLogID,"SEC_GROUP_SCHEDULE",
      "SCHEDULE_ID="+this.mstrPrimaryKey);
    AppAuthenticator.notifyAuthenticationChanged(mcnMain);
  }

  /**
   * Runs two guards, then removes the detail, user and group rows before the header, so no child
   * row is left with a SCHEDULE_ID whose header is gone.
   */
  public void onDelete() throws Exception {
    //REFUSES SCHEDULES WITH STATUS 2
    String strSQL = "SELECT STATUS FROM SEC_SCHEDULE WHERE SCHEDULE_ID=?";
    PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
    stmt.setString(1,this.mstrPrimaryKey);
    ResultSet rs = stmt.executeQuery();
    if(rs.next()){
      String strStatus = rs.getString(1);
      if (strStatus!=null && strStatus.equals("2")){
        rs.close();
        stmt.close();
        throw new AppException("FSS-00005","ScheduleBean.delete");
      }
    }
    rs.close();
    stmt.close();

    //REFUSES TO DELETE A SCHEDULE ASSIGNED TO THE CURRENT SESSION USER
    strSQL = "SELECT 1 FROM SEC_USER_SCHEDULE WHERE SCHEDULE_ID=? AND USER_ID=?";
    stmt = mcnMain.prepareStatement(strSQL);
    stmt.setString(1,this.mstrPrimaryKey);
    stmt.setString(2,this.server.sessionUserID);
    rs = stmt.executeQuery();
    if(rs.next()){
      rs.close();
      stmt.close();
      throw new AppException("FSS-10002","ScheduleBean.delete");
    }
    rs.close();
    stmt.close();

    //DELETE SCHEDULE DETAIL
    this.log.logBeforeDelete(mstrLogID,"SEC_SCHEDULE_DETAIL",
      "SCHEDULE_ID="+this.mstrPrimaryKey);
    strSQL = "DELETE SEC_SCHEDULE_DETAIL WHERE SCHEDULE_ID=?";
    stmt = mcnMain.prepareStatement(strSQL);
    stmt.setString(1,this.mstrPrimaryKey);
    stmt.executeUpdate();
    stmt.close();

    //DELETE USER/GROUP SCHEDULE
    this.log.logBeforeDelete(mstrLogID,"SEC_USER_SCHEDULE",
      "SCHEDULE_ID="+this.mstrPrimaryKey);
    strSQL = "DELETE SEC_USER_SCHEDULE WHERE SCHEDULE_ID=?";
    stmt = mcnMain.prepareStatement(strSQL);
    stmt.setString(1,this.mstrPrimaryKey);
    stmt.executeUpdate();
    stmt.close();
    this.log.logBeforeDelete(mstrLogID,"SEC_GROUP_SCHEDULE",
      "SCHEDULE_ID="+this.mstrPrimaryKey);
    strSQL = "DELETE SEC_GROUP_SCHEDULE WHERE SCHEDULE_ID=?";
    stmt = mcnMain.prepareStatement(strSQL);
    stmt.setString(1,this.mstrPrimaryKey);
    stmt.executeUpdate();
    stmt.close();

    //DELETE SCHEDULE
    this.log.logBeforeDelete(mstrLogID,"SEC_SCHEDULE",
      "SCHEDULE_ID="+this.mstrPrimaryKey);
    strSQL = "DELETE SEC_SCHEDULE WHERE SCHEDULE_ID=?";
    stmt = mcnMain.prepareStatement(strSQL);
    stmt.setString(1,this.mstrPrimaryKey);
    stmt.executeUpdate();
    stmt.close();
    AppAuthenticator.notifyAuthenticationChanged(mcnMain);
  }

  /**
   * Returns one Vector per matching schedule, ordered by name. Each holds SCHEDULE_ID,
   * SCHEDULE_NAME and STATUS, followed by three appended Vectors at positions 3, 4 and 5: the
   * access-time rows, the user ids and the group ids.
   */
  public Vector onQuery() throws Exception {
    //SCHEDULE HEADER
    String strCondition = "";
    // Each non-empty filter adds a clause ending in AND, and its value is escaped because it is
    // spliced into the SQL text. The name is matched as a substring: "ops" matches "Night ops".
    if(!this.scheduleName.equals(""))
      strCondition+=" SCHEDULE_NAME LIKE '%"+StringEscapeUtil.escapeSql(this.scheduleName)+"%' AND";
    if(!this.status.equals(""))
      strCondition+=" STATUS='"+StringEscapeUtil.escapeSql(this.status)+"' AND ";
    // Every access-time row adds its own EXISTS, so a schedule must match them all. It needs a
    // detail row on that day whose start is before the given start and whose end is after the
    // given end, compared as strings.
    for(int iIndex=0;iIndex<this.accessTimes.size();iIndex++) {
      Vector vtRow = (Vector)this.accessTimes.elementAt(iIndex);
      strCondition += " EXISTS (SELECT * FROM SEC_SCHEDULE_DETAIL "
        + "WHERE SEC_SCHEDULE_DETAIL.SCHEDULE_ID=SEC_SCHEDULE.SCHEDULE_ID AND "
        + "(SEC_SCHEDULE_DETAIL.DAY_ID='"
        + StringEscapeUtil.escapeSql(StringUtil.nvl(vtRow.elementAt(0),""))+"' AND"
        + " SEC_SCHEDULE_DETAIL.START_TIME<'"
        + StringEscapeUtil.escapeSql(StringUtil.nvl(vtRow.elementAt(1),""))+"' AND"
        + " SEC_SCHEDULE_DETAIL.END_TIME>'"
        + StringEscapeUtil.escapeSql(StringUtil.nvl(vtRow.elementAt(2),""))+"')) AND";
    }
    String strConditionUser = "";
    String strConditionGroup = "";
    // Member rows add EXISTS clauses against the user or group table according to their type. All
    // of them collect in strConditionUser and are ANDed with the other clauses.
    for(int iIndex=0;iIndex<this.members.size();iIndex++) {
      Vector vtRow = (Vector)this.members.elementAt(iIndex);
      if (vtRow.elementAt(1).equals("U"))
        strConditionUser += " EXISTS (SELECT * FROM SEC_USER_SCHEDULE "
          + "WHERE SEC_USER_SCHEDULE.SCHEDULE_ID=SEC_SCHEDULE.SCHEDULE_ID "
          + "AND SEC_USER_SCHEDULE.USER_ID='"
          + StringEscapeUtil.escapeSql(StringUtil.nvl(vtRow.elementAt(0),""))+"') AND";
      else strConditionUser += " EXISTS (SELECT * FROM SEC_GROUP_SCHEDULE "
          + "WHERE SEC_GROUP_SCHEDULE.SCHEDULE_ID=SEC_SCHEDULE.SCHEDULE_ID "
          + "AND SEC_GROUP_SCHEDULE.GROUP_ID='"
          + StringEscapeUtil.escapeSql(StringUtil.nvl(vtRow.elementAt(0),""))+"') AND";
    }
    strCondition+= strConditionUser + strConditionGroup;
    //STRIPS THE TRAILING "AND"
    if (!strCondition.equals(""))
      strCondition =
        " WHERE "+strCondition.substring(0,strCondition.length()-4);
    String strSQL = "SELECT SCHEDULE_ID,SCHEDULE_NAME,STATUS "
      + "FROM SEC_SCHEDULE "+strCondition+"ORDER BY SCHEDULE_NAME";
    Vector vtReturn = Database.executeQuery(this.mcnMain,strSQL);

    //SCHEDULE DETAIL
    strSQL = "SELECT DAY_ID,START_TIME,END_TIME "
      + "FROM SEC_SCHEDULE_DETAIL WHERE SCHEDULE_ID=?";
    PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
    // One prepared statement is reused for each schedule, and element 0 of each row, the
    // SCHEDULE_ID, is cast to String. A schedule with no details still gets an empty Vector, which
    // keeps the positions stable.
    for(int iIndex=0;iIndex<vtReturn.size();iIndex++) {
      Vector vtRowData = (Vector)vtReturn.elementAt(iIndex);
      stmt.setString(1,(String)vtRowData.elementAt(0));
      ResultSet rs = stmt.executeQuery();
      Vector vtAccessTime = new Vector();
      while (rs.next()) {
        Vector vtRow = new Vector();
        vtRow.addElement(rs.getString(1));
        vtRow.addElement(rs.getString(2));
        vtRow.addElement(rs.getString(3));
        vtAccessTime.addElement(vtRow);
      }
      vtRowData.addElement(vtAccessTime);
      rs.close();
    }
    stmt.close();

    //USER STRUCTURE
    strSQL = "SELECT USER_ID FROM SEC_USER_SCHEDULE "
      + "WHERE SCHEDULE_ID=?";
    stmt = mcnMain.prepareStatement(strSQL);
    // Runs after the detail loop, so the user list lands at position 4.
    for(int iIndex=0;iIndex<vtReturn.size();iIndex++) {
      Vector vtRowData = (Vector)vtReturn.elementAt(iIndex);
      stmt.setString(1,(String)vtRowData.elementAt(0));
      ResultSet rs = stmt.executeQuery();
      Vector vtUser = new Vector();
      while (rs.next()) vtUser.addElement(rs.getString(1));
      vtRowData.addElement(vtUser);
      rs.close();
    }
    stmt.close();

    //GROUP STRUCTURE
    strSQL = "SELECT GROUP_ID FROM SEC_GROUP_SCHEDULE "
      + "WHERE SCHEDULE_ID=?";
    stmt = mcnMain.prepareStatement(strSQL);
    // Runs last, so the group list lands at position 5.
    for(int iIndex=0;iIndex<vtReturn.size();iIndex++) {
      Vector vtRowData = (Vector)vtReturn.elementAt(iIndex);
      stmt.setString(1,(String)vtRowData.elementAt(0));
      ResultSet rs = stmt.executeQuery();
      Vector vtGroup = new Vector();
      while (rs.next()) vtGroup.addElement(rs.getString(1));
      vtRowData.addElement(vtGroup);
      rs.close();
    }
    stmt.close();
    return vtReturn;
  }

  //LOADS THE MEMBER STRUCTURE WHEN FETCHING
  public void onFetch() throws Exception {
    // Replaces any members read from the request with the selection list built for mstrPrimaryKey.
    this.members = queryMemberStructure(mcnMain);
  }

  //QUERY MEMBER STRUCTURE
  public Vector queryMemberStructure(Connection cn) throws Exception {
    // A null or empty key skips both the cache and the per-schedule check expression.
    if (mstrPrimaryKey==null || mstrPrimaryKey.equals(""))
      return CommonBean.queryMemberSelectionStructure(cn,"UNCHECK","NULL");
    else {
      AdminCacheKey key = new AdminCacheKey(
        "ScheduleBean.queryMemberStructure_"+mstrPrimaryKey);
      // When Cache.shouldCheckCacheNow allows it, AppAuthenticator.checkConfigurationChange runs
      // before the cache lookup.
      if (Cache.shouldCheckCacheNow())
        AppAuthenticator.checkConfigurationChange(mcnMain);
      CachedObject cache = Cache.getCache(key);
      if (cache==null) {
        // On a miss, builds an SQL expression that yields 'TRUE' or 'FALSE' for each member.
        // DECODE picks the group check when TYPE is 'G' and the user check otherwise, and each
        // check tests for a link row with this SCHEDULE_ID. The key is escaped because it is
        // spliced into the text.
        String strCheckUser = " NVL((SELECT 'TRUE' FROM SEC_USER_SCHEDULE SUS "
          + "WHERE ROWNUM <= 1 AND SUS.USER_ID = MEMBER.USER_ID AND "
          + "SUS.SCHEDULE_ID='"+StringEscapeUtil.escapeSql(mstrPrimaryKey)+"'),'FALSE')";
        String strCheckGroup = " NVL((SELECT 'TRUE' FROM SEC_GROUP_SCHEDULE SGS "
          + "WHERE ROWNUM <= 1 AND SGS.GROUP_ID = MEMBER.GROUP_ID AND "
          + "SGS.SCHEDULE_ID = '"+StringEscapeUtil.escapeSql(mstrPrimaryKey)+"'),'FALSE')";
        return CommonBean.queryMemberSelectionStructure(cn,
          "SCHEDULE_"+mstrPrimaryKey,
          "DECODE (TYPE, 'G', "+strCheckGroup+", "+strCheckUser+")");
      } else return (Vector)cache.mobjData;
    }
  }

  /**
   * Missing name and status become empty strings and missing vectors become empty ones, so the
   * handlers can call equals and size without null checks.
   */
  public void loadParameter() {
    super.loadParameter();
    this.scheduleName = StringUtil.nvl(request.getString("mstrScheduleName"),"");
    this.status = StringUtil.nvl(request.getString("mstrStatus"),"");
    this.accessTimes = request.getVector("mvtAccessTime");
    this.members = request.getVector("mvtMember");
    if (this.accessTimes==null) this.accessTimes = new Vector();
    if (this.members==null) this.members = new Vector();
  }

  /**
   * Writes back under the same keys that loadParameter reads, so a round trip keeps the form
   * state.
   */
  public void storeParameter() {
    super.storeParameter();
    response.setString("mstrScheduleName",this.scheduleName);
    response.setString("mstrStatus",this.status);
    response.setVector("mvtAccessTime",this.accessTimes);
    response.setVector("mvtMember",this.members);
  }

  public String getModuleName() {
    return "com.vellanix.admin.form.FormSchedule";
  }
}
