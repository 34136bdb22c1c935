/*
 * Keeps a user account in SEC_USER and its link tables for groups, schedules and module rights in
 * step with a form, and ties the user to a STAFFS row with a point of sale. loadParameter copies
 * request values into the public fields. onInsert, onUpdate and onDelete write those fields
 * through the inherited connection mcnMain, record each change with log under mstrLogID, and
 * finish by calling AppAuthenticator.notifyAuthenticationChanged. onFetch reads the row back and
 * builds the schedule, module-right and group-tree vectors, and storeParameter copies everything
 * to the response. The fifteen-asterisk mask stands in for the password on the way out and means
 * "leave unchanged" on the way back in.
 */
package com.vellanix.admin.bean;

import com.vellanix.admin.util.AppAuthenticator;
import com.vellanix.admin.util.AppEntityProcessor;
import com.vellanix.sql.Database;
import com.vellanix.util.AppException;
import com.vellanix.util.Cache;
import com.vellanix.util.CachedObject;
import com.vellanix.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

public class UserBean extends AppEntityProcessor{
  public String mstrUserName       = "";
  public String mstrFullName       = "";
  /**
   * Holds the value written to the PASSWORD column; after onFetch it holds only the mask, never
   * the stored password.
   */
  public String mstrPassword       = "";
  public String mstrPriority       = "";
  public String mstrStatus         = "";
  public String mstrPwdExpire      = "";
  public String mstrPhone          = "";
  public String mstrMobile         = "";
  public String mstrFax            = "";
  public String mstrEmail          = "";
  public String mstrAddress        = "";
  public String mstrLastChangePass = "";
  public String mstrLastBlockDate  = "";
  public String mstrLoginFailureCounts = "";
  
  /**
   * On write, each element is a schedule ID String; after onFetch it holds whatever
   * queryScheduleSelectionList returns.
   */
  public Vector mvtSchedule;
  /**
   * Rows whose element 0 is a group ID String; only that element is read.
   */
  public Vector mvtGroup;
  /**
   * Rows of three Strings: module ID, right code and access type, in the order the SEC_USER_MODULE
   * insert binds them.
   */
  public Vector mvtModule;
  public Vector mvtModuleRight;
  /**
   * Group tree from queryGroupTree: each row has the group ID at 0, a "TRUE"/"FALSE" check flag at
   * 5 and, optionally, a child row Vector at 6.
   */
  public Vector mvtMember;
  
  /**
   * Used as the key column name in the status check, the log entries and the final SEC_USER
   * delete.
   */
  public final static String strPrimaryKeyName = "USER_ID";
  
  public Vector mvtUserPOS;
  /**
   * Point-of-sale ID for the user's staff row; an empty value makes updateUserPOS delete an
   * existing staff row instead of updating it.
   */
  public String mstrUserPOSId;
  
  /**
   * Checks run first, so nothing is written if the status or user-name uniqueness check throws.
   * After the SEC_USER row is in, groups, schedules and, when present, module rights are added
   * under the new key. mvtGroup and mvtSchedule must be non-null; loadParameter guarantees this.
   */
  public void onInsert() throws Exception {
    //kiem tra he thong su dung lock cap user ?
    CommonBean.checkSystemStatus(mcnMain,"SEC_USER",strPrimaryKeyName,mstrPrimaryKey,"UserBean.insert");
    CommonBean.checkUniqueField(mcnMain,"SEC_USER","USER_NAME",mstrUserName,"UserBean.insert");
    
    // The plain password typed on the form comes from the separate RealPassword parameter and is
    // what gets validated; mstrPassword is what gets stored.
    String strRealPassword = request.getString("RealPassword");
    authenticator.validatePassword(strRealPassword);
    
    //insert into sec_user
    mstrPrimaryKey = Database.getSequenceValue(mcnMain,"SEC_USER_SEQ");
    // The sequence value has just replaced mstrPrimaryKey, so every link row and log entry below
    // uses the new user ID.
    String strSQL = "INSERT INTO SEC_USER(USER_ID,USER_NAME,FULL_NAME,PASSWORD,STATUS,PRIORITY,PHONE,MOBILE,FAX,EMAIL,ADDRESS,PASSWORD_EXPIRE_STATUS) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
    PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
    stmt.setString(1,mstrPrimaryKey);
    stmt.setString(2,mstrUserName);
    stmt.setString(3,mstrFullName);
    stmt.setString(4,mstrPassword);
    stmt.setString(5,mstrStatus); 
    stmt.setString(6,mstrPriority);
    stmt.setString(7,mstrPhone);
    stmt.setString(8,mstrMobile);
    stmt.setString(9,mstrFax);
    stmt.setString(10,mstrEmail);
    stmt.setString(11,mstrAddress);
    stmt.setString(12,mstrPwdExpire);
    stmt.executeUpdate();
    stmt.close();
    
    //insert into sys_log
    log.logAfterInsert(mstrLogID,"SEC_USER",strPrimaryKeyName + "=" + mstrPrimaryKey);

    // delete column log after update table
    strSQL = "DELETE FROM SEC_COLUMN_LOG WHERE COLUMN_NAME='PASSWORD'";
    // Removes every SEC_COLUMN_LOG row for the PASSWORD column, for all users and not only this
    // one, and runs after the log call above.
    stmt = mcnMain.prepareStatement(strSQL);
    stmt.executeUpdate();
    stmt.close();
    
    //insert into sec_group_user
    strSQL = "INSERT INTO SEC_GROUP_USER(USER_ID,GROUP_ID) VALUES(?,?)";
    // One statement serves all rows: parameter 1 stays fixed and only the group ID is rebound per
    // row. An empty mvtGroup inserts nothing.
    stmt = mcnMain.prepareStatement(strSQL);
    stmt.setString(1,mstrPrimaryKey);
    for(int iIndex = 0;iIndex < mvtGroup.size();iIndex++){
      Vector vtGroupRow = (Vector)mvtGroup.elementAt(iIndex);
      stmt.setString(2,(String)vtGroupRow.elementAt(0));
      stmt.executeUpdate();
    }
    stmt.close();

    //log block
    log.logAfterInsert(mstrLogID,"SEC_GROUP_USER","USER_ID=" + mstrPrimaryKey);
    
    //insert into SEC_USER_SCHEDULE
    strSQL = "INSERT INTO SEC_USER_SCHEDULE(USER_ID,SCHEDULE_ID) VALUES(?,?)";
    stmt = mcnMain.prepareStatement(strSQL);
    stmt.setString(1,mstrPrimaryKey);
    for(int iIndex = 0;iIndex < mvtSchedule.size();iIndex++){
      // Schedule elements are cast straight to String, unlike the group and module rows, which are
      // Vectors.
      stmt.setString(2,(String)mvtSchedule.elementAt(iIndex));
      stmt.executeUpdate();
    }
    stmt.close();
    //log block
    log.logAfterInsert(mstrLogID,"SEC_USER_SCHEDULE","USER_ID=" + mstrPrimaryKey);
    
    // loadParameter replaces a missing vector with an empty one, so after it this block runs and
    // simply inserts no rows.
    if(mvtModule != null){
      //insert into sec_user_module
      strSQL = "INSERT INTO SEC_USER_MODULE(USER_ID,MODULE_ID,RIGHT_CODE,ACCESS_TYPE) VALUES(?,?,?,?)";
      stmt = mcnMain.prepareStatement(strSQL);
      stmt.setString(1,mstrPrimaryKey);
      for(int iIndex = 0;iIndex < mvtModule.size();iIndex++){
        Vector vtRow = (Vector)mvtModule.elementAt(iIndex);
        stmt.setString(2,(String)vtRow.elementAt(0));
        stmt.setString(3,(String)vtRow.elementAt(1));
        stmt.setString(4,(String)vtRow.elementAt(2));
        stmt.executeUpdate();
      }
      stmt.close();

      //log block
      log.logAfterInsert(mstrLogID,"SEC_USER_MODULE","USER_ID=" + mstrPrimaryKey);
    }

    //update cache authentication data
    AppAuthenticator.notifyAuthenticationChanged(mcnMain);
  }

  /**
   * checkSystemStatus returns the stored status, which is kept so a status change can be detected.
   * Link tables are not edited row by row: each is cleared for the user and filled again from the
   * submitted vectors.
   */
  public void onUpdate() throws Exception {
    //lay status cu
    String strCurrentStatus = CommonBean.checkSystemStatus(mcnMain,"SEC_USER","USER_ID",mstrPrimaryKey,"UserBean.update");
    //check unique user name
    CommonBean.checkUniqueField(mcnMain,"SEC_USER","USER_ID",mstrPrimaryKey,"USER_NAME",mstrUserName,"UserBean.update");
    //validate password;
    if(!mstrPassword.equals("***************")){
      String strRealPassword = request.getString("RealPassword");
      authenticator.validatePassword(strRealPassword);
    }
    //log block
    Vector vtChangeID = log.logBeforeUpdate(mstrLogID,"SEC_USER","USER_ID=" + mstrPrimaryKey);
    // reset login count va cap nhat last_block_date
    String strUpdateBlockStatus = "";
    // Only a real change of status adds a clause. For example, stored "0" and new "1" appends
    // LOGIN_FAILURE_COUNT=0, and a change to "0" stamps LAST_BLOCK_DATE with SYSDATE. Any other
    // new value, or an unchanged status, adds nothing, and the appended text is always one of
    // these two constants.
    if(!strCurrentStatus.equals(mstrStatus)){
      if(mstrStatus.equals("1")){
        strUpdateBlockStatus = ",LOGIN_FAILURE_COUNT=0";
      }
      if(mstrStatus.equals("0")){
        strUpdateBlockStatus = ",LAST_BLOCK_DATE=SYSDATE";
      }
    }
    
    //update SEC_USER
    String strSQL = "UPDATE SEC_USER SET USER_NAME=?,FULL_NAME=?,PASSWORD=DECODE(?,'***************',PASSWORD,?),STATUS=?,PRIORITY=?,PHONE=?,MOBILE=?,FAX=?,EMAIL=?,ADDRESS=?, PASSWORD_EXPIRE_STATUS=?" + strUpdateBlockStatus + " WHERE USER_ID=?";
    PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
    
    stmt.setString(1,mstrUserName);
    stmt.setString(2,mstrFullName);
    // Bound twice for DECODE: when parameter 3 equals the mask, the column keeps its current
    // PASSWORD; otherwise parameter 4 becomes the new value.
    stmt.setString(3,mstrPassword);
    stmt.setString(4,mstrPassword);   
    stmt.setString(5,mstrStatus);
    stmt.setString(6,mstrPriority);
    stmt.setString(7,mstrPhone);
    stmt.setString(8,mstrMobile);
    stmt.setString(9,mstrFax);
    stmt.setString(10,mstrEmail);
    stmt.setString(11,mstrAddress);
    stmt.setString(12,mstrPwdExpire);
    stmt.setString(13,mstrPrimaryKey);
    stmt.executeUpdate();
    stmt.close();       
    //log block
    log.logAfterUpdate(vtChangeID);
    
    // delete column log after update table
    strSQL = "DELETE FROM SEC_COLUMN_LOG WHERE COLUMN_NAME='PASSWORD'";
    stmt = mcnMain.prepareStatement(strSQL);
    stmt.executeUpdate();
    stmt.close();
    



    //log block
    log.logBeforeDelete(mstrLogID,"SEC_GROUP_USER","USER_ID=" + mstrPrimaryKey);

    //delete and insert into sec_group_user
    strSQL = "DELETE SEC_GROUP_USER WHERE USER_ID=?";
    stmt = mcnMain.prepareStatement(strSQL);
    stmt.setString(1,mstrPrimaryKey);
    stmt.executeUpdate();
    stmt.close();
    strSQL = "INSERT INTO SEC_GROUP_USER(USER_ID,GROUP_ID) VALUES(?,?)";
    stmt = mcnMain.prepareStatement(strSQL);
    stmt.setString(1,mstrPrimaryKey);
    for(int iIndex = 0;iIndex < mvtGroup.size();iIndex++){
      Vector vtGroupRow = (Vector)mvtGroup.elementAt(iIndex);
      stmt.setString(2,(String)vtGroupRow.elementAt(0));
      stmt.executeUpdate();
    }
    stmt.close();
    //log block
    log.logAfterInsert(mstrLogID,"SEC_GROUP_USER","USER_ID=" + mstrPrimaryKey);

    //log block
    log.logBeforeDelete(mstrLogID,"SEC_USER_SCHEDULE","USER_ID=" + mstrPrimaryKey);

    //delete and insert into sec_user_schedule
    strSQL = "DELETE SEC_USER_SCHEDULE WHERE USER_ID=?";
    stmt = mcnMain.prepareStatement(strSQL);
    stmt.setString(1,mstrPrimaryKey);
    stmt.executeUpdate();
    stmt.close();
    strSQL = "INSERT INTO SEC_USER_SCHEDULE(USER_ID,SCHEDULE_ID) VALUES(?,?)";
    stmt = mcnMain.prepareStatement(strSQL);
    stmt.setString(1,mstrPrimaryKey);
    for(int iIndex = 0;iIndex < mvtSchedule.size();iIndex++){
      stmt.setString(2,(String)mvtSchedule.elementAt(iIndex));
      stmt.executeUpdate();
    }
    stmt.close();
    //log block
    log.logAfterInsert(mstrLogID,"SEC_USER_SCHEDULE","USER_ID=" + mstrPrimaryKey);

    // After loadParameter this vector is never null. A request without mvtModule therefore clears
    // all of the user's module rights and inserts none.
    if(mvtModule != null){
      //log block
      log.logBeforeDelete(mstrLogID,"SEC_USER_MODULE","USER_ID=" + mstrPrimaryKey);
      
      //update sec_user_module
      strSQL = "DELETE SEC_USER_MODULE WHERE USER_ID=?";
      stmt = mcnMain.prepareStatement(strSQL);
      stmt.setString(1,mstrPrimaryKey);
      stmt.executeUpdate();
      stmt.close();
      strSQL = "INSERT INTO SEC_USER_MODULE(USER_ID,MODULE_ID,RIGHT_CODE,ACCESS_TYPE) VALUES(?,?,?,?)";
      stmt = mcnMain.prepareStatement(strSQL);
      stmt.setString(1,mstrPrimaryKey);
      for(int iIndex = 0;iIndex < mvtModule.size();iIndex++){
        Vector vtRow = (Vector)mvtModule.elementAt(iIndex);
        stmt.setString(2,(String)vtRow.elementAt(0));
        stmt.setString(3,(String)vtRow.elementAt(1));
        stmt.setString(4,(String)vtRow.elementAt(2));
        stmt.executeUpdate();  
      }
      stmt.close();
      //log block
      log.logAfterInsert(mstrLogID,"SEC_USER_MODULE","USER_ID=" + mstrPrimaryKey);   
    }

    //update cache authentication data
    AppAuthenticator.notifyAuthenticationChanged(mcnMain);
  }

  /**
   * Refuses, with FSS-10002, to delete the user whose ID matches the session user. Otherwise it
   * removes the user's rows from the five link tables before the SEC_USER row itself, each through
   * CommonBean.deleteData with the log and mstrLogID, and then refreshes the authentication data.
   */
  public void onDelete() throws Exception {
    CommonBean.checkSystemStatus(mcnMain,"SEC_USER",strPrimaryKeyName,mstrPrimaryKey,"UserBean.delete");
    //kiem tra xem co xoa chinh user dang dang nhap ?
    if(mstrPrimaryKey.equals(server.sessionUserID)){
      throw new AppException("FSS-10002","UserBean.delete");
    }else{
      String strSQL = "DELETE FROM sec_user_module WHERE USER_ID=?";
      CommonBean.deleteData(mcnMain,strSQL,"sec_user_module","USER_ID",mstrPrimaryKey,log,mstrLogID);
      strSQL = "DELETE FROM sec_user_schedule WHERE USER_ID=?";
      CommonBean.deleteData(mcnMain,strSQL,"sec_user_schedule","USER_ID",mstrPrimaryKey,log,mstrLogID);
      strSQL = "DELETE FROM sec_ip_user WHERE USER_ID=?";
      CommonBean.deleteData(mcnMain,strSQL,"sec_ip_user","USER_ID",mstrPrimaryKey,log,mstrLogID);
      strSQL = "DELETE FROM sec_group_user WHERE USER_ID=?";
      CommonBean.deleteData(mcnMain,strSQL,"sec_group_user","USER_ID",mstrPrimaryKey,log,mstrLogID);
      strSQL = "DELETE FROM sec_user_data_class WHERE USER_ID=?";
      CommonBean.deleteData(mcnMain,strSQL,"sec_user_data_class","USER_ID",mstrPrimaryKey,log,mstrLogID);
      strSQL = "DELETE FROM SEC_USER WHERE USER_ID=?";
      CommonBean.deleteData(mcnMain,strSQL,"SEC_USER",strPrimaryKeyName,mstrPrimaryKey,log,mstrLogID);
      //xoa column_log
      strSQL = "DELETE FROM SEC_COLUMN_LOG WHERE COLUMN_NAME='PASSWORD'";
      PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
      stmt.executeUpdate();
      stmt.close();
      //update cache authentication data
      AppAuthenticator.notifyAuthenticationChanged(mcnMain);
    }
  }
  
  /**
   * With a key, it loads the user row and marks the user's schedules, module rights and groups.
   * With an empty key it builds the same lists for a blank form: schedules unchecked, the plain
   * module-right structure, and groups marked only from mstrGroupID.
   */
  public void onFetch() throws Exception {
    if(mstrPrimaryKey != null && !mstrPrimaryKey.equals("")){
      // The password is selected as the mask literal, so the real value is never read. NVL gives
      // status and password-expire a default of 1 and the failure count a default of '0'. Dates
      // come back as DD/MM/YYYY HH24:MI:SS strings.
      String strSQL = "SELECT USER_NAME,FULL_NAME,'***************' PASSWORD,NVL(STATUS,1), PRIORITY, PHONE, MOBILE, FAX, EMAIL, ADDRESS, " +
                      "TO_CHAR(LAST_CHANGE_PASSWORD,'DD/MM/YYYY HH24:MI:SS'), TO_CHAR(LAST_BLOCK_DATE,'DD/MM/YYYY HH24:MI:SS'), " +
                      "NVL(LOGIN_FAILURE_COUNT,'0'), " +
                      " NVL(PASSWORD_EXPIRE_STATUS,1) " +
                      "  FROM SEC_USER " +
                      " WHERE 1=1 " +
                      " AND USER_ID=?";

      PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
      stmt.setString(1,mstrPrimaryKey);
      ResultSet rs = stmt.executeQuery();
      // When no row matches, the result set and statement are closed before FSS-10020 is thrown,
      // because the close calls below would be skipped.
      if(!rs.next()){
        rs.close();
        stmt.close();
        throw new AppException("FSS-10020");  
      }
      mstrUserName = StringUtil.nvl(rs.getString(1),"");
      mstrFullName = StringUtil.nvl(rs.getString(2),"");
      mstrPassword = StringUtil.nvl(rs.getString(3),"");    
      mstrStatus = StringUtil.nvl(rs.getString(4),"");
      mstrPriority  = StringUtil.nvl(rs.getString(5),"");
      mstrPhone  = StringUtil.nvl(rs.getString(6),"");
      mstrMobile  = StringUtil.nvl(rs.getString(7),"");
      mstrFax  = StringUtil.nvl(rs.getString(8),"");
      mstrEmail  = StringUtil.nvl(rs.getString(9),"");
      mstrAddress  = StringUtil.nvl(rs.getString(10),"");   
      mstrLastChangePass = StringUtil.nvl(rs.getString(11),"");
      mstrLastBlockDate = StringUtil.nvl(rs.getString(12),"");
      mstrLoginFailureCounts = StringUtil.nvl(rs.getString(13),"");
      mstrPwdExpire = StringUtil.nvl(rs.getString(14),"");
      rs.close();
      stmt.close();
      //query user schedule

      String strScheduleSelection = "DECODE((SELECT COUNT(*) FROM SEC_USER_SCHEDULE WHERE SEC_USER_SCHEDULE.SCHEDULE_ID=SEC_SCHEDULE.SCHEDULE_ID AND SEC_USER_SCHEDULE.USER_ID=" + toSqlLiteral(mstrPrimaryKey) + "),0,'FALSE','TRUE')";
      // The selection expression evaluates to 'TRUE' for each schedule linked to this user and
      // 'FALSE' for the rest.
      mvtSchedule = CommonBean.queryScheduleSelectionList(mcnMain,"USER_"+mstrPrimaryKey,strScheduleSelection);
    }else{
      //query user schedule
      mvtSchedule = CommonBean.queryScheduleSelectionList(mcnMain,"UNCHECK","NULL");
    }

    if(mstrPrimaryKey != null && !"".equals(mstrPrimaryKey)){
      Vector vtModulePermission = CommonBean.queryUserModulePermission(mcnMain,mstrPrimaryKey);
      mvtModuleRight = queryModuleData(vtModulePermission);
    }else{
      mvtModuleRight = CommonBean.queryModuleRightStructure(mcnMain);
    }
    mvtMember = queryGroupTree(mcnMain);
  }

  /**
   * Returns a module-right tree cached under a key that includes mstrPrimaryKey. On a miss it
   * builds the tree, applies vtModulePermission and caches it until now plus Cache.CACHE_DURATION.
   * On a hit the cached tree is returned as is, and the vtModulePermission passed in is not
   * applied again.
   */
  public Vector queryModuleData(Vector vtModulePermission) throws Exception{
    AdminCacheKey key = new AdminCacheKey("UserBean.queryModuleData_" + mstrPrimaryKey);
    // Only when the cache says it is time, configuration changes are checked before the lookup.
    if(Cache.shouldCheckCacheNow()){
      AppAuthenticator.checkConfigurationChange(mcnMain);
    }
    CachedObject cache = Cache.getCache(key);

    if(cache == null){
      PreparedStatement stmtRight = null;
      try{      
        // The subquery yields the user's ACCESS_TYPE for each right of the module, or null when
        // the user has none. The only placeholder, MODULE_ID, is not bound here; stmtRight is
        // handed to queryTreeModuleRight.
        String strSQL = "SELECT SEC_RIGHT.RIGHT_CODE,'R',SEC_RIGHT.RIGHT_NAME," +
         " (SELECT A.ACCESS_TYPE FROM SEC_USER_MODULE A WHERE A.MODULE_ID=SEC_MODULE_RIGHT.MODULE_ID AND A.RIGHT_CODE=SEC_RIGHT.RIGHT_CODE AND USER_ID=" + toSqlLiteral(mstrPrimaryKey) + ")"+
         " FROM SEC_MODULE_RIGHT,SEC_RIGHT"+
         " WHERE SEC_RIGHT.RIGHT_CODE=SEC_MODULE_RIGHT.RIGHT_CODE" +
         " AND SEC_MODULE_RIGHT.MODULE_ID=?";
        stmtRight = mcnMain.prepareStatement(strSQL);

        Vector vtTree = CommonBean.queryTreeModuleRight(mcnMain,stmtRight);
        
        CommonBean.setPermissionModules(vtTree,vtModulePermission);
        
        cache = new CachedObject(vtTree, System.currentTimeMillis() + Cache.CACHE_DURATION);
      }finally{
        // The statement is closed even if building the tree fails. putCache runs only after a
        // successful build, so a failure caches nothing.
        Database.closeObject(stmtRight);
      }
      Cache.putCache(key, cache);
    }
    return (Vector)cache.mobjData;
  }
  
  @Override
  public void loadParameter(){
    super.loadParameter();
    mstrUserName = StringUtil.nvl(request.getString("mstrUserName"),"");
    mstrFullName = StringUtil.nvl(request.getString("mstrFullName"),"");
    mstrPassword = StringUtil.nvl(request.getString("mstrPassword"),"");
    mstrStatus = StringUtil.nvl(request.getString("mstrStatus"),"");
    mstrPwdExpire = StringUtil.nvl(request.getString("mstrPwdExpire"),"");
    mstrPriority = StringUtil.nvl(request.getString("mstrPriority"),"");
    mstrPhone = StringUtil.nvl(request.getString("mstrPhone"),"");
    mstrMobile = StringUtil.nvl(request.getString("mstrMobile"),"");
    mstrFax = StringUtil.nvl(request.getString("mstrFax"),"");
    mstrEmail = StringUtil.nvl(request.getString("mstrEmail"),"");
    mstrAddress = StringUtil.nvl(request.getString("mstrAddress"),"");

    mvtModule = request.getVector("mvtModule");
    if(mvtModule == null){
      mvtModule = new Vector();
    }
    mvtSchedule = request.getVector("mvtSchedule");
    if(mvtSchedule == null){
      mvtSchedule = new Vector();
    }
    mvtGroup = request.getVector("mvtGroup");  
    if(mvtGroup == null){
      mvtGroup = new Vector();
    }

    if(mvtMember == null)
      mvtMember = new Vector();
    
    //load pos user
    mstrUserPOSId = StringUtil.nvl(request.getString("mstrUserPOSId"),"");
  }
  
  @Override
  public void storeParameter(){
    super.storeParameter();
    response.setString("mstrUserName",mstrUserName);
    response.setString("mstrFullName",mstrFullName);
    response.setString("mstrPassword",mstrPassword);
    response.setString("mstrStatus",mstrStatus);
    response.setString("mstrPwdExpire",mstrPwdExpire);
    response.setString("mstrPriority",mstrPriority);
    response.setString("mstrPhone",mstrPhone);
    response.setString("mstrMobile",mstrMobile);
    response.setString("mstrFax",mstrFax);
    response.setString("mstrEmail",mstrEmail);
    response.setString("mstrAddress",mstrAddress);
    response.setString("mstrLastChangePass",mstrLastChangePass);
    response.setString("mstrLastBlockDate",mstrLastBlockDate);
    response.setString("mstrLoginFailureCounts",mstrLoginFailureCounts);

    response.setVector("mvtSchedule",mvtSchedule);
    response.setVector("mvtGroup",mvtGroup);
    response.setVector("mvtModule",mvtModule);
    response.setVector("mvtMember",mvtMember);
    response.setVector("mvtModuleRight",mvtModuleRight);
    response.setVector("mvtUserPOS",mvtUserPOS);
  }

  /**
   * Starts from the full group structure with every entry marked 'FALSE', then sets the flag on
   * each group the user belongs to. For a new user it marks only the group named by the
   * mstrGroupID request parameter, if one was given.
   */
  public Vector queryGroupTree(Connection cn)throws Exception{
    //queryGroupCheck
    Vector vtGroupStructure = CommonBean.queryGroupSelectionStructure(cn,"UNCHECK","'FALSE'");
    //danh dau tat ca cac check tex trong vtMember
    if(mstrPrimaryKey != null && !mstrPrimaryKey.equals("")){
      //kiem tra tat ca cac group ma user id thuoc ve
      String strSQL = "SELECT GROUP_ID FROM SEC_GROUP_USER SGS WHERE SGS.USER_ID=" + toSqlLiteral(mstrPrimaryKey);
      Vector vtGroupID = Database.executeQuery(cn,strSQL);
      for(int i = 0; i< vtGroupID.size();i++){
        String strGroupID = (String)((Vector)vtGroupID.elementAt(i)).elementAt(0);
        checkGroupStructure(vtGroupStructure,strGroupID);
      }
    }else{
      String strGroupID = StringUtil.nvl(request.getString("mstrGroupID"),"");
      if(strGroupID != null && !strGroupID.equals("")){
        checkGroupStructure(vtGroupStructure,strGroupID);
      }
    }
    return vtGroupStructure;
  }

  /**
   * Wraps the value in quotes and doubles any quote inside it; for example O'Neil becomes
   * 'O''Neil'. The value must be non-null, and every caller here passes the key only after
   * checking it is non-empty.
   */
  private static String toSqlLiteral(String strValue){
    return "'" + strValue.replace("'", "''") + "'";
  }

  /**
   * Searches depth first through the element-6 child vectors and sets element 5 of the matching
   * row to "TRUE". A match ends the scan of its own level only; a match inside a child does not
   * stop the loop in the parent.
   */
  public void checkGroupStructure(Vector vtGroup,String strGroupID){
    for(int i = 0;i < vtGroup.size();i++){
      Vector vtRow = (Vector)vtGroup.elementAt(i);
      if(vtRow.elementAt(0).equals(strGroupID)){
        vtRow.setElementAt("TRUE",5);
        return;
      }else if(vtRow.size() > 6 && vtRow.elementAt(6) instanceof Vector){
        checkGroupStructure((Vector)vtRow.elementAt(6),strGroupID);
      }
    }
  }

  public String getModuleName(){
    return "com.vellanix.admin.form.FormMember";
  }

  /**
   * Unlike the other methods, this one calls open() and close() around its query, rather than
   * using mcnMain as it already is.
   */
  public Vector getAllPOS() throws Exception {
    String strQuery = "Select Code, Name, Parent_Id, POS_Id, Rob_Id " +
                      "  from Point_of_sales";
    open();
    Statement stmt = mcnMain.createStatement();
    Vector vtAllPOS = Database.convertToVector(stmt.executeQuery(strQuery));
    stmt.close();
    close();

     return vtAllPOS;
  }

  public Vector getUserPOS() throws Exception {
    // Staff code and user name are compared case-insensitively, and each match gives one row of
    // point-of-sale code, name, parent ID and POS ID.
    String strQuery = "Select p.code, p.name, p.parent_id, s.pos_id " +
                      "  from staffs s, point_of_sales p " +
                      "where s.pos_id = p.pos_id " +
                      "and upper(s.code) = upper(?)";
    PreparedStatement pstmt = mcnMain.prepareStatement(strQuery);
    pstmt.setString(1, mstrUserName);
    ResultSet rs = pstmt.executeQuery();
    Vector vtUserPOS = Database.convertToVector(rs);
    pstmt.close();

    return vtUserPOS;
  }

  /**
   * Returns STAFF_ID of the STAFFS row whose code is the user name of mstrPrimaryKey, or "" when
   * there is none.
   */
  public String getStaffId() throws Exception {
    String strStaffId = "";
    String strQuery = " Select Staff_Id from Staffs Where upper(Code) = " +
                      "       (Select upper(User_name) from Sec_User Where user_id = ?)";
    PreparedStatement stmt = mcnMain.prepareStatement(strQuery);
    stmt.setString(1, mstrPrimaryKey);
    ResultSet rs = stmt.executeQuery();
    // If several staff codes match when upper-cased, only the first row returned is used.
    if (rs.next()) {
       strStaffId = rs.getString(1);
    }
    rs.close();
    stmt.close();
    return strStaffId;
  }

  /**
   * Chooses among update, delete and insert of the user's STAFFS row. The match is made by
   * getStaffId through the user name stored in SEC_USER for mstrPrimaryKey, not through
   * mstrUserName.
   */
  public void updateUserPOS() throws Exception {
    String strSQL = "SELECT 1 FROM STAFFS WHERE upper(CODE) = upper(?)";
    PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
    stmt.setString(1, mstrUserName);
    stmt.executeQuery();
    stmt.close();

    String strStaffId = getStaffId();
    // staff da ton tai
    if (strStaffId.length() > 0) {
       // An existing staff row is either moved to the given point of sale and reactivated with
       // status 1, or deleted when no POS ID was sent.
       if (mstrUserPOSId.length() > 0) {
         //update
         Vector vtChangeID = log.logBeforeUpdate(mstrLogID,"STAFFS", "Staff_Id=" + strStaffId);

         strSQL = "  UPDATE STAFFS " +
                  "   SET POS_ID=?, " +
                  "       CODE = UPPER(?), " +
                  "       NAME = ?, " +
                  "       STATUS = 1 " +
                  " WHERE Staff_Id = ?";
         stmt = mcnMain.prepareStatement(strSQL);
         stmt.setString(1,mstrUserPOSId);
         stmt.setString(2,mstrUserName);
         stmt.setString(3,mstrFullName);
         stmt.setString(4,strStaffId);
         stmt.executeUpdate();
         stmt.close();

         //log block
         log.logAfterUpdate(vtChangeID);
       }
       else {
          //khong co pos: xoa staff
          //log block
          log.logBeforeDelete(mstrLogID,"STAFFS","Staff_Id = " + strStaffId);

          strSQL = "DELETE FROM STAFFS WHERE Staff_Id = ? ";
          stmt = mcnMain.prepareStatement(strSQL);
          stmt.setString(1, strStaffId);
          stmt.executeUpdate();
          stmt.close();
       }

    }
    else {
       // insert
       if (mstrUserPOSId.length() > 0) {
         // The code is stored upper-cased, which matches the upper() comparisons used in
         // getStaffId and getUserPOS.
         strSQL = "INSERT INTO STAFFS (POS_ID, STAFF_ID, CODE, NAME, STATUS)VALUES(?,?,upper(?),?,?)";
         String strStaffIdSeq = Database.getSequenceValue(mcnMain,"SEQ_STAFFS");
         stmt = mcnMain.prepareStatement(strSQL);
         stmt.setString(1,mstrUserPOSId);
         stmt.setString(2,strStaffIdSeq);
         stmt.setString(3,mstrUserName);
         stmt.setString(4,mstrFullName);
         stmt.setString(5,"1");
         stmt.executeUpdate();
         stmt.close();

         log.logAfterInsert(mstrLogID,"STAFFS","STAFF_ID = " + strStaffIdSeq);
       }
       else {
          //log block
          log.logBeforeDelete(mstrLogID,"STAFFS","Staff_Id='" + strStaffId + "'");
          strSQL = "DELETE FROM STAFFS WHERE Staff_id=?";
          stmt = mcnMain.prepareStatement(strSQL);
          stmt.setString(1,strStaffId);
          stmt.executeUpdate();
          stmt.close();
       }
    }
  }


  /**
  * Insert staff if missing for user.
  */
  private void insertStaffIfMissing() throws Exception {
    // Compares CODE exactly, unlike getStaffId and getUserPOS, which compare upper-cased values.
    String strSQL = "SELECT 1 FROM STAFFS WHERE CODE = ?";
    PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
    stmt.setString(1,mstrUserName);
    ResultSet rs = stmt.executeQuery();
    // A staff row is inserted only when the lookup found no row. Its POS ID is whatever
    // mstrUserPOSId holds, and that may be "".
    if(!rs.next()) {
      strSQL = "INSERT INTO STAFFS (POS_ID, STAFF_ID, CODE, NAME, STATUS)VALUES(?,?,upper(?),?,?)";
      String strStaffId = Database.getSequenceValue(mcnMain,"SEQ_STAFFS");
      stmt = mcnMain.prepareStatement(strSQL);
      stmt.setString(1,mstrUserPOSId);
      stmt.setString(2,strStaffId);
      stmt.setString(3,mstrUserName);
      stmt.setString(4,mstrFullName);
      stmt.setString(5,"1");
      stmt.executeUpdate();
      stmt.close();
      log.logAfterInsert(mstrLogID,"STAFFS","STAFF_ID = " + strStaffId);
    }
  }
}
