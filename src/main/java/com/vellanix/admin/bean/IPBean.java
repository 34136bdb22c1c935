/*
 * Maintains IP access rules stored in SEC_IP, together with their address rows in SEC_IP_DETAIL
 * and their user and group grants in SEC_IP_USER and SEC_IP_GROUP. loadParameter fills the string
 * fields and the row vectors from the request. The on-methods then read those fields through the
 * connection mcnMain and the key mstrPrimaryKey, which come from the base class. Insert, update,
 * delete and updateOrder each write audit entries through log around their changes and end by
 * calling AppAuthenticator.notifyAuthenticationChanged. onQuery returns each matching rule with
 * its addresses, users and groups appended to the row.
 */
package com.vellanix.admin.bean;

import com.vellanix.admin.util.AppAuthenticator;
import com.vellanix.admin.util.AppEntityProcessor;
import com.vellanix.sql.Database;
import com.vellanix.util.AppException;
import com.vellanix.util.StringEscapeUtil;
import com.vellanix.util.StringUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

public class IPBean extends AppEntityProcessor{
    public String mstrName;
    public String mstrDescription;
    public String mstrGrantType;
    public String mstrStatus;
    public String mstrOrder;
    /**
     * Rows of [IP_ID, new order] read by updateOrder; unlike the two vectors below it is public,
     * so it can be set directly as well as from the request.
     */
    public Vector mvtChange = null;
    /**
     * Rows of [member id, kind, grant type]; kind "U" sends the row to SEC_IP_USER and any other
     * kind to SEC_IP_GROUP, and rows whose grant type is empty are not stored.
     */
    private Vector mvtMember = null;
    /**
     * Rows whose first element is one address; each row becomes one SEC_IP_DETAIL record.
     */
    private Vector mvtIP = null;
    
    /**
     * Empty strings rather than null, so the equals("") tests in onQuery work on a bean whose
     * parameters were never loaded.
     */
    public IPBean(){
        mstrName = "";
        mstrDescription = "";
        mstrGrantType = "";
        mstrStatus = "";
        mstrOrder = "";
    }
    public void onInsert() throws Exception{
        // Name uniqueness is checked case-insensitively, so "Office" is rejected when "OFFICE"
        // exists; ROWNUM <= 1 stops the scan at the first match.
        String strSQL = "SELECT 1 FROM SEC_IP WHERE ROWNUM <=1 AND UPPER(NAME)=UPPER(?)"; 
        PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
        stmt.setString(1,mstrName);
        ResultSet rs  = stmt.executeQuery();
        if(rs.next()){
            rs.close();
            stmt.close();
            throw new AppException("FSS-00011","IPBean.insert");}
        rs.close();
        stmt.close();
        
        // The new key comes from the SEC_IP_SEQ sequence and is kept in mstrPrimaryKey, so the
        // child inserts below and the audit calls all use the same id.
        mstrPrimaryKey = Database.getSequenceValue(mcnMain,"SEC_IP_SEQ");
        strSQL = "INSERT INTO SEC_IP(IP_ID,NAME,DESCRIPTION,GRANT_TYPE,STATUS,ORD) VALUES(?,?,?,?,?,?)";
        stmt = mcnMain.prepareStatement(strSQL);
        stmt.setString(1, mstrPrimaryKey);
        stmt.setString(2, mstrName);
        stmt.setString(3,mstrDescription);
        stmt.setString(4,mstrGrantType);
        stmt.setString(5,mstrStatus);        
        stmt.setString(6,mstrOrder);
        stmt.executeUpdate();
        stmt.close();
        
        // The audit calls take the row condition as a text fragment rather than a bound value,
        // which is why the key is passed through escapeSql here.
        log.logAfterInsert(mstrLogID,"SEC_IP","IP_ID='"+StringEscapeUtil.escapeSql(mstrPrimaryKey)+"'");
        strSQL = "INSERT INTO SEC_IP_DETAIL(IP_ID,IP_ADDRESS) VALUES(?,?)";
        // One prepared statement serves every address: the key is bound once and only parameter 2
        // changes per row.
        stmt = mcnMain.prepareStatement(strSQL);
        stmt.setString(1, mstrPrimaryKey);
        String strAddress;
        Vector vtIP_Row;
        for(int iIndex=0;iIndex<mvtIP.size();iIndex++){
            vtIP_Row = (Vector)mvtIP.elementAt(iIndex);
            strAddress = vtIP_Row.elementAt(0).toString();
            stmt.setString(2,StringUtil.nvl(strAddress,""));
            stmt.executeUpdate();
        }
        stmt.close();
        log.logAfterInsert(mstrLogID,"SEC_IP_DETAIL","IP_ID='"+StringEscapeUtil.escapeSql(mstrPrimaryKey)+"'");
        String strSQLUser = "INSERT INTO SEC_IP_USER(IP_ID,USER_ID,GRANT_TYPE) VALUES(?,?,?)";
        String strSQLGroup = "INSERT INTO SEC_IP_GROUP(IP_ID,GROUP_ID,GRANT_TYPE) VALUES(?,?,?)";
        PreparedStatement stmtUser = mcnMain.prepareStatement(strSQLUser);
        PreparedStatement stmtGroup =mcnMain.prepareStatement(strSQLGroup);
        // Parameter 1 is bound once on both statements and JDBC keeps it across executions, so
        // each loop pass only resets the member id and grant type.
        stmtUser.setString(1,mstrPrimaryKey);
        stmtGroup.setString(1,mstrPrimaryKey);
        Vector vtRow;
        for(int iIndex =0;iIndex<mvtMember.size();iIndex++){
            vtRow = (Vector)mvtMember.elementAt(iIndex);
            // Example: row ["u01","U","A"] inserts (key,"u01","A") into SEC_IP_USER, row
            // ["g7","G","D"] goes to SEC_IP_GROUP, and ["u02","U",""] is skipped.
            if(vtRow.elementAt(1).equals("U")){
                if(!"".equals((String)vtRow.elementAt(2))){
                    stmtUser.setString(2, (String)vtRow.elementAt(0));
                    stmtUser.setString(3, (String)vtRow.elementAt(2));
                    stmtUser.executeUpdate();
                }
            }else{
                if(!"".equals((String)vtRow.elementAt(2))){
                    stmtGroup.setString(2,(String)vtRow.elementAt(0));
                    stmtGroup.setString(3,(String)vtRow.elementAt(2));
                    stmtGroup.executeUpdate();
                }
            }
        }    
        stmtUser.close();
        stmtGroup.close();
        log.logAfterInsert(mstrLogID,"SEC_IP_USER","IP_ID='"+StringEscapeUtil.escapeSql(mstrPrimaryKey)+"'");
        log.logAfterInsert(mstrLogID,"SEC_IP_GROUP","IP_ID='"+StringEscapeUtil.escapeSql(mstrPrimaryKey)+"'");
        // Called last, after all four tables hold the new rule.
        AppAuthenticator.notifyAuthenticationChanged(mcnMain);
    }
    public void onUpdate() throws Exception{
        // The IP_ID<>? clause lets a rule keep its own name while still rejecting a name that
        // another rule already uses, in any letter case.
        String strSQL = "SELECT 1 FROM SEC_IP WHERE ROWNUM<=1 AND UPPER(NAME)=UPPER(?) AND IP_ID<>?";
        PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
        stmt.setString(1,mstrName);
        stmt.setString(2,mstrPrimaryKey);
        ResultSet rs = stmt.executeQuery();
        if(rs.next()){
            rs.close();
            stmt.close();
            throw new AppException("FSS-00011", "IPBean.update");
        }
        rs.close();
        stmt.close();
                
        // The before-image is taken first and the returned change ids are handed to
        // logAfterUpdate, so the audit pairs old and new values of the same row. ORD is not part
        // of this update; order changes only through updateOrder.
        Vector vtChangeID = log.logBeforeUpdate(mstrLogID,"SEC_IP","IP_ID='"+StringEscapeUtil.escapeSql(mstrPrimaryKey)+"'");
        strSQL = "UPDATE SEC_IP SET NAME=?,DESCRIPTION=?,GRANT_TYPE=?,STATUS=? WHERE IP_ID=?";
        stmt = mcnMain.prepareStatement(strSQL);
        stmt.setString(1,mstrName);
        stmt.setString(2,mstrDescription);
        stmt.setString(3,mstrGrantType);
        stmt.setString(4,mstrStatus);
        stmt.setString(5,mstrPrimaryKey);
        stmt.executeUpdate();
        stmt.close();
        log.logAfterUpdate(vtChangeID);
        
        // Addresses are replaced rather than merged: every existing detail row is logged and
        // deleted, then the rows from mvtIP are inserted, so an empty mvtIP leaves the rule with
        // no addresses.
        log.logBeforeDelete(mstrLogID,"SEC_IP_DETAIL","IP_ID='"+StringEscapeUtil.escapeSql(mstrPrimaryKey)+"'");
        strSQL = "DELETE SEC_IP_DETAIL WHERE IP_ID='"+StringEscapeUtil.escapeSql(mstrPrimaryKey)+"'";        
        stmt = mcnMain.prepareStatement(strSQL);
        stmt.executeUpdate();
        stmt.close();
        
        strSQL = "INSERT INTO SEC_IP_DETAIL(IP_ID,IP_ADDRESS) VALUES(?,?)";
        stmt = mcnMain.prepareStatement(strSQL);
        stmt.setString(1, mstrPrimaryKey);
        String strAddress;
        Vector vtIP_Row;
        for(int iIndex=0;iIndex<mvtIP.size();iIndex++){
            vtIP_Row = (Vector)mvtIP.elementAt(iIndex);
            strAddress = vtIP_Row.elementAt(0).toString();
            stmt.setString(2,StringUtil.nvl(strAddress,""));
            stmt.executeUpdate();
        }
        stmt.close();
        log.logAfterInsert(mstrLogID,"SEC_IP_DETAIL","IP_ID='"+StringEscapeUtil.escapeSql(mstrPrimaryKey)+"'");
        
        // Both membership tables are logged before either delete runs, then cleared and refilled
        // from mvtMember by the same rules as onInsert.
        log.logBeforeDelete(mstrLogID,"SEC_IP_USER","IP_ID='"+StringEscapeUtil.escapeSql(mstrPrimaryKey)+"'");
        log.logBeforeDelete(mstrLogID,"SEC_IP_GROUP","IP_ID='"+StringEscapeUtil.escapeSql(mstrPrimaryKey)+"'");
        
        strSQL = "DELETE SEC_IP_USER WHERE IP_ID=?";
        stmt = mcnMain.prepareStatement(strSQL);
        stmt.setString(1,mstrPrimaryKey); 
        stmt.executeUpdate();
        stmt.close();
        
        strSQL = "DELETE SEC_IP_GROUP WHERE IP_ID=?";
        stmt = mcnMain.prepareStatement(strSQL);
        stmt.setString(1,mstrPrimaryKey); 
        stmt.executeUpdate();
        stmt.close();
        
        String strSQLUser = "INSERT INTO SEC_IP_USER(IP_ID,USER_ID,GRANT_TYPE) VALUES(?,?,?)";
        String strSQLGroup = "INSERT INTO SEC_IP_GROUP(IP_ID,GROUP_ID,GRANT_TYPE) VALUES(?,?,?)";
        PreparedStatement stmtUser = mcnMain.prepareStatement(strSQLUser);
        PreparedStatement stmtGroup =mcnMain.prepareStatement(strSQLGroup);
        stmtUser.setString(1,mstrPrimaryKey);
        stmtGroup.setString(1,mstrPrimaryKey);
        Vector vtRow;
        for(int iIndex =0;iIndex<mvtMember.size();iIndex++){
            vtRow = (Vector)mvtMember.elementAt(iIndex);
            if(vtRow.elementAt(1).equals("U")){
                if(!"".equals((String)vtRow.elementAt(2))){
                    stmtUser.setString(2, (String)vtRow.elementAt(0));
                    stmtUser.setString(3, (String)vtRow.elementAt(2));
                    stmtUser.executeUpdate();
                }
            }else{
                if(!"".equals((String)vtRow.elementAt(2))){
                    stmtGroup.setString(2,(String)vtRow.elementAt(0));
                    stmtGroup.setString(3,(String)vtRow.elementAt(2));
                    stmtGroup.executeUpdate();
                }
            }
        }    
        stmtUser.close();
        stmtGroup.close();
        log.logAfterInsert(mstrLogID,"SEC_IP_USER","IP_ID='"+StringEscapeUtil.escapeSql(mstrPrimaryKey)+"'");
        log.logAfterInsert(mstrLogID,"SEC_IP_GROUP","IP_ID='"+StringEscapeUtil.escapeSql(mstrPrimaryKey)+"'");
        AppAuthenticator.notifyAuthenticationChanged(mcnMain);
    }    
    public void onDelete()throws Exception{
        // A rule that is not found passes this check; only a status equal to "2" blocks deletion.
        String strSQL = "SELECT STATUS FROM SEC_IP WHERE IP_ID=?";
        PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
        stmt.setString(1, mstrPrimaryKey);
        ResultSet rs = stmt.executeQuery();
        String strStatus;
        if(rs.next()){
            strStatus = rs.getString(1);
            if(strStatus!=null&&strStatus.equals("2")){
                rs.close();
                stmt.close();
                throw new AppException("FSS-00005", "IP.delete");
            }
        }
        rs.close();
        stmt.close();
        
        // Deletion is refused when the session user is itself listed in SEC_IP_USER for this rule.
        strSQL = "SELECT 1 FROM SEC_IP_USER WHERE IP_ID=? AND USER_ID=?";
        stmt = mcnMain.prepareStatement(strSQL);
        stmt.setString(1, mstrPrimaryKey);
        stmt.setString(2, server.sessionUserID);
        rs = stmt.executeQuery();
        if(rs.next()){
            rs.close();
            stmt.close();
            throw new AppException("FSS-10002","IPBean.delete");
        }
        rs.close();
        stmt.close();
        
        // Rows in the detail, user and group tables are logged and deleted before the SEC_IP row
        // itself, so no rows are left carrying the removed id.
        log.logBeforeDelete(mstrLogID,"SEC_IP_DETAIL","IP_ID='"+StringEscapeUtil.escapeSql(mstrPrimaryKey)+"'");
        strSQL = "DELETE SEC_IP_DETAIL WHERE IP_ID='"+StringEscapeUtil.escapeSql(mstrPrimaryKey)+"'";
        stmt = mcnMain.prepareStatement(strSQL);
        stmt.executeUpdate();
        stmt.close();  
        
        log.logBeforeDelete(mstrLogID,"SEC_IP_USER","IP_ID='"+StringEscapeUtil.escapeSql(mstrPrimaryKey)+"'");
        log.logBeforeDelete(mstrLogID,"SEC_IP_GROUP","IP_ID='"+StringEscapeUtil.escapeSql(mstrPrimaryKey)+"'");
        
        strSQL = "DELETE SEC_IP_USER WHERE IP_ID=?";
        stmt = mcnMain.prepareStatement(strSQL);
        stmt.setString(1,mstrPrimaryKey); 
        stmt.executeUpdate();
        stmt.close();
        
        strSQL = "DELETE SEC_IP_GROUP WHERE IP_ID=?";
        stmt = mcnMain.prepareStatement(strSQL);
        stmt.setString(1,mstrPrimaryKey); 
        stmt.executeUpdate();
        stmt.close();
        
        log.logBeforeDelete(mstrLogID,"SEC_IP","IP_ID='"+StringEscapeUtil.escapeSql(mstrPrimaryKey)+"'");
        strSQL = "DELETE SEC_IP WHERE IP_ID='"+StringEscapeUtil.escapeSql(mstrPrimaryKey)+"'";        
        stmt = mcnMain.prepareStatement(strSQL);
        stmt.executeUpdate();
        stmt.close();
        AppAuthenticator.notifyAuthenticationChanged(mcnMain);
    }
    public Vector onQuery() throws Exception{
        // Each filled search field adds one clause ending in AND; name and description match
        // anywhere in the text, while grant type and status must match exactly.
        String strCondition = "";
        if(!mstrName.equals("")){
            strCondition += " NAME LIKE '%"+StringEscapeUtil.escapeSql(mstrName)+"%' AND";}
        if(!mstrDescription.equals("")){
            strCondition += " DESCRIPTION LIKE '%"+StringEscapeUtil.escapeSql(mstrDescription)+"%' AND";}
        if(!mstrGrantType.equals("")){
            strCondition += " GRANT_TYPE='"+StringEscapeUtil.escapeSql(mstrGrantType)+"' AND ";}
        if(!mstrStatus.equals("")){
            strCondition += " STATUS='"+StringEscapeUtil.escapeSql(mstrStatus)+"' AND ";}
        if(!strCondition.equals("")){
            // Cutting the last four characters drops the trailing AND. Example: " NAME LIKE
            // '%lab%' AND STATUS='1' AND " loses "AND " and becomes " NAME LIKE '%lab%' AND
            // STATUS='1' ", while a lone " NAME LIKE '%lab%' AND" loses " AND".
            strCondition = " WHERE "+strCondition.substring(0,strCondition.length()-4);}
        String strSQL = "SELECT IP_ID,ORD,NAME,DESCRIPTION,GRANT_TYPE,STATUS FROM SEC_IP "+strCondition+" ORDER BY ORD";         
        // Each row holds IP_ID, ORD, NAME, DESCRIPTION, GRANT_TYPE and STATUS at indexes 0 to 5,
        // ordered by ORD.
        Vector vtReturn = Database.executeQuery(mcnMain,strSQL);
        strSQL = "SELECT IP_ADDRESS FROM SEC_IP_DETAIL WHERE IP_ID=?";
        PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
        Vector vtRowData;
        // The three loops below append to every row in turn, so a row ends with its address rows
        // at index 6, its user rows at 7 and its group rows at 8; changing the loop order changes
        // these indexes for every caller.
        for(int iIndex=0;iIndex<vtReturn.size();iIndex++){
            vtRowData = (Vector)vtReturn.elementAt(iIndex);
            stmt.setString(1,(String)vtRowData.elementAt(0));
            ResultSet rs = stmt.executeQuery();
            Vector vtIP = Database.convertToVector(rs);
            rs.close();
            vtRowData.addElement(vtIP);
        }          
        stmt.close();      
        
        // Each lookup statement is prepared once and re-executed per rule with only the IP_ID
        // changed.
        strSQL = "SELECT USER_ID,GRANT_TYPE FROM SEC_IP_USER WHERE IP_ID=?";
        stmt = mcnMain.prepareStatement(strSQL);
        ResultSet rs;
        for(int iIndex=0;iIndex<vtReturn.size();iIndex++){
            vtRowData = (Vector)vtReturn.elementAt(iIndex);
            stmt.setString(1,(String)vtRowData.elementAt(0));
            rs = stmt.executeQuery();
            Vector vtUser = Database.convertToVector(rs);
            vtRowData.addElement(vtUser);            
            rs.close();
        }   
        stmt.close();
        
        strSQL = "SELECT GROUP_ID,GRANT_TYPE FROM SEC_IP_GROUP WHERE IP_ID=?";
        stmt = mcnMain.prepareStatement(strSQL);
        for(int iIndex=0;iIndex<vtReturn.size();iIndex++){
            vtRowData = (Vector)vtReturn.elementAt(iIndex);
            stmt.setString(1,(String)vtRowData.elementAt(0));
            rs = stmt.executeQuery();
            Vector vtGroup = Database.convertToVector(rs);
            vtRowData.addElement(vtGroup);            
            rs.close();
        }
        stmt.close();
        return vtReturn;
    }
    /**
     * Used as the module name in the audit header written by updateOrder.
     */
    public String getModuleName(){
        return "com.vellanix.admin.form.FormIP";
    }
    /**
     * Handles its own connection: it opens and closes it here and commits every order change in
     * mvtChange together.
     */
    public void updateOrder() throws Exception{
        PreparedStatement stmt = null;
        try{
            // open(false) is paired with the explicit commit and setAutoCommit(true) below, so all
            // new ORD values are saved together; if any update throws, commit is never reached.
            open(false);
            if(log!=null){
                mstrLogID = log.logHeader(getModuleName(),server.sessionUserName,"U");}
            String strSQL = "UPDATE SEC_IP SET ORD=? WHERE IP_ID=?";
            stmt = mcnMain.prepareStatement(strSQL);
            Vector vtChangeRow;
            Vector vtChangeID;
            // Example: rows [["12","1"],["15","2"]] set ORD 1 on IP 12 and ORD 2 on IP 15, each
            // wrapped in its own before and after audit entries.
            for(int index=0;index<mvtChange.size();index++){
                vtChangeRow = (Vector)mvtChange.elementAt(index);
                vtChangeID = log.logBeforeUpdate(mstrLogID,"SEC_IP","IP_ID='"+StringEscapeUtil.escapeSql(vtChangeRow.elementAt(0).toString())+"'");
                stmt.setString(1,vtChangeRow.elementAt(1).toString());
                stmt.setString(2,vtChangeRow.elementAt(0).toString());
                stmt.executeUpdate();
                log.logAfterUpdate(vtChangeID);
            }
            mcnMain.commit();
            mcnMain.setAutoCommit(true);
            AppAuthenticator.notifyAuthenticationChanged(mcnMain);
        }finally{
            // Runs on success and on failure, so the statement and connection are released either
            // way.
            Database.closeObject(stmt);
            close();}
    }
    /**
     * Opens its own connection for the lookup and closes it in finally, so the caller needs no
     * open connection.
     */
    public Vector queryMemberStructure() throws Exception{
       try{
            open();
            return CommonBean.queryMemberSelectionStructure(mcnMain,"UNCHECK","NULL");
        }finally{
            close();}
    }
    @Override
    public void loadParameter(){
        super.loadParameter();
        // Missing request values become empty strings, which keeps the equals("") tests in onQuery
        // from failing on null.
        mstrName = StringUtil.nvl(request.getString("mstrName"),"");
        mstrDescription = StringUtil.nvl(request.getString("mstrDescription"),"");
        mstrGrantType = StringUtil.nvl(request.getString("mstrGrantType"),"");
        mstrStatus = StringUtil.nvl(request.getString("mstrStatus"),"");
        mstrOrder = StringUtil.nvl(request.getString("mstrOrder"),"");
        mvtChange = request.getVector("mvtChange");
        mvtMember = request.getVector("mvtMember");
        mvtIP = request.getVector("mvtIP");
        // mvtChange, mvtMember and mvtIP default to empty vectors when the request lacks them, so
        // the loops over them run zero times.
        if(mvtChange == null)mvtChange = new Vector();
        if(mvtMember == null)mvtMember = new Vector();
        if(mvtIP == null)mvtIP = new Vector();
    }
    @Override
    public void storeParameter(){
        // Writes back under the same names loadParameter reads, so the form gets the fields and
        // vectors in the shape it sent them.
        super.storeParameter();
        response.setString("mstrName",mstrName);
        response.setString("mstrDescription",mstrDescription);
        response.setString("mstrGrantType",mstrGrantType);
        response.setString("mstrStatus",mstrStatus);
        response.setString("mstrOrder",mstrOrder);
        response.setVector("mvtChange",mvtChange);
        response.setVector("mvtMember",mvtMember);
        response.setVector("mvtIP",mvtIP);
    }
}
