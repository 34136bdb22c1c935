/*
 * Administers security users and groups stored in SEC_USER, SEC_GROUP and SEC_GROUP_USER.
 * loadParameter fills the parent ID and the selected user and group vectors from the request, and
 * the action methods then read and change those tables through the inherited connection mcnMain.
 * Most actions call open(), switch off auto-commit for multi-statement work, roll back on any
 * exception, and end in a finally block that closes statements and calls close(). Rows with status
 * 2 are protected: resetting or deleting them raises FSS-00005, and status changes skip them.
 * Every method that writes finishes by passing the connection to
 * AppAuthenticator.notifyAuthenticationChanged, while onQuery and getRoot build tree rows whose
 * sixth element is a vector of user rows.
 */
package com.vellanix.admin.bean;

import com.vellanix.admin.util.AppAuthenticator;
import com.vellanix.admin.util.AppEntityProcessor;
import com.vellanix.sql.Database;
import com.vellanix.util.AppException;
import com.vellanix.util.StringUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

public class UserGroupBean extends AppEntityProcessor
{
	/**
	 * Parent group ID taken from the request, or "" when absent, and echoed back by
	 * storeParameter. onQuery, removeUser and updateStructure use it as the parent. The SQL uses
	 * Oracle features (SYSDATE, NVL), and Oracle binds "" as NULL, so the empty default selects
	 * the root level.
	 */
	public String mstrParentID;
	/**
	 * Selected users. forceChangePassword and updateUserStatus cast each element to an ID string,
	 * while removeUser, deleteUser and updateUser cast each element to a row vector whose element
	 * 0 is the user ID.
	 */
	public Vector mvtUser;
	/**
	 * Selected group IDs as strings, read by updateGroupStatus and deleteGroup.
	 */
	public Vector mvtGroup;
	public String mstrGroupID;
	
	public UserGroupBean()
	{
	}
	
	public void onInsert()throws Exception
	{
		//do nothing
	}

	public void onUpdate()throws Exception
	{
		//do nothing
	}
	
    /**
     * Sets PASSWORD_EXPIRE_STATUS to 0 for each ID in mvtUser, checking one user at a time that
     * its status is not 2. A status-2 user ends the loop with FSS-00005, and the catch rolls back
     * the updates already made for earlier users. An ID with no SEC_USER row passes the check, and
     * its update matches no rows.
     */
    public void forceChangePassword() throws Exception
    {
    	String strSQL = null;
    	PreparedStatement psmt = null;
    	ResultSet rs = null;
    	
    	try
    	{
	    	open();
	    	// Auto-commit is off so that the rollback in the catch can undo updates from earlier
	    	// loop passes.
	    	mcnMain.setAutoCommit(false);
	    	for(int iIndex=0;iIndex<mvtUser.size();iIndex++){
	    		String strUserID = (String)mvtUser.elementAt(iIndex);
	    		
	    		//users with status 2 can not be changed
				strSQL = "SELECT STATUS FROM SEC_USER WHERE USER_ID=?";
				psmt = mcnMain.prepareStatement(strSQL);
				psmt.setString(1,strUserID);
				rs = psmt.executeQuery();
				if(rs.next()){
					String strStatus = rs.getString(1);
					if(strStatus!=null&&strStatus.equals("2")){
						throw new AppException("FSS-00005","UserGroupBean.forceChangePassword");
					}
				}
				// psmt is reassigned for the update below, so the query's objects are closed here;
				// the finally only closes whatever psmt and rs hold last.
				rs.close();
				psmt.close();
				
		    	strSQL = "UPDATE SEC_USER SET PASSWORD_EXPIRE_STATUS = 0 WHERE USER_ID = ?";
		    	psmt = mcnMain.prepareStatement(strSQL);
		    	psmt.setString(1,strUserID);
		    	psmt.executeUpdate();
	    		psmt.close();
	
				// The notification runs once per user inside the loop, not once after it.
				AppAuthenticator.notifyAuthenticationChanged(mcnMain);
	    	}
    	}
    	catch(Exception e)
    	{
    		mcnMain.rollback();
    		throw e;
    	}
    	finally
    	{
    		Database.closeObject(rs);
    		Database.closeObject(psmt);
    		//if any error occurs the exception will be throw again
    		mcnMain.setAutoCommit(true);
    		close();
    	}
    }  
    
    /**
     * Sets each user in mvtUser to the status in request field strUserStatus. "1" reopens the user
     * and zeroes LOGIN_FAILURE_COUNT, and "0" blocks it and stamps LAST_BLOCK_DATE. For example,
     * current "0" with requested "1" runs stmtOpen. Users already at the requested status, users
     * at status 2, and any other requested value leave the row unchanged.
     */
    public void updateUserStatus() throws Exception
    {
	PreparedStatement stmtStatus = null;
	PreparedStatement stmtOpen = null;
	PreparedStatement stmtBlock = null;
	String strSQL = null;
	AppException exc = null;
	
	try
	{
		open();
		mcnMain.setAutoCommit(false);
		
		// Each statement is prepared once before the loop and reused for every user with a new
		// parameter.
		strSQL = "SELECT STATUS FROM SEC_USER WHERE USER_ID=?";stmtStatus = mcnMain.prepareStatement(strSQL);
		strSQL = "UPDATE SEC_USER SET STATUS=1,LOGIN_FAILURE_COUNT=0 WHERE USER_ID=?";stmtOpen = mcnMain.prepareStatement(strSQL);
		strSQL = "UPDATE SEC_USER SET STATUS=0,LAST_BLOCK_DATE=SYSDATE WHERE USER_ID=?";stmtBlock = mcnMain.prepareStatement(strSQL);
		// A missing field becomes "", which matches neither "1" nor "0", so no user is updated.
		String strUserStatus = StringUtil.nvl(request.getString("strUserStatus"),"");
		
		for(int iIndex=0;iIndex<mvtUser.size();iIndex++)
		{
			//get requested user id
			String strUserID = StringUtil.nvl((String)mvtUser.elementAt(iIndex),"");
			
			//get current status
			String strCurrentStatus = "0";
			stmtStatus.setString(1, strUserID);
			ResultSet rs = stmtStatus.executeQuery();
			// Every ID in mvtUser is expected to have a SEC_USER row, because the row is read
			// without checking next(). A null status counts as 0, as the search shows it.
			rs.next();
			strCurrentStatus = StringUtil.nvl(rs.getString(1),"0");
			rs.close();
			
			// A status-2 user is skipped and the loop moves on, so one protected user does not
			// stop the batch.
			if(strCurrentStatus.equals("2"))
			{
				if(exc==null)
					exc = new AppException("FSS-00005","UserGroupBean.updateUserStatus");
			}
			else if(!strCurrentStatus.equals(strUserStatus))
			{
				if(strUserStatus.equals("1"))
				{
					stmtOpen.setString(1,strUserID);
					stmtOpen.executeUpdate();
				}
				else if(strUserStatus.equals("0"))
				{
					stmtBlock.setString(1,strUserID);
					stmtBlock.executeUpdate();
				}
			}
		}
	
		AppAuthenticator.notifyAuthenticationChanged(mcnMain);
		// The commit comes only after every user has been handled and the change notified, so any
		// exception rolls back the whole batch.
		mcnMain.commit();
		mcnMain.setAutoCommit(true);
	}
	catch(Exception e)
	{
		mcnMain.rollback();
		mcnMain.setAutoCommit(true);
		throw e;
	}
	finally
	{
		Database.closeObject(stmtStatus);
		Database.closeObject(stmtOpen);
		Database.closeObject(stmtBlock);
		close();
	}
    }
	
    /**
     * Follows the same flow as updateUserStatus, but for group IDs in mvtGroup and request field
     * strGroupStatus. Opening and blocking a group change only STATUS.
     */
    public void updateGroupStatus() throws Exception
    {
	PreparedStatement stmtStatus = null;
	PreparedStatement stmtOpen = null;
	PreparedStatement stmtBlock = null;
	String strSQL = null;
	AppException exc = null;
	try
	{
		open();
		mcnMain.setAutoCommit(false);
		
		strSQL = "SELECT STATUS FROM SEC_GROUP WHERE GROUP_ID=?";stmtStatus = mcnMain.prepareStatement(strSQL);
		strSQL = "UPDATE SEC_GROUP SET STATUS=1 WHERE GROUP_ID=?";stmtOpen = mcnMain.prepareStatement(strSQL);
		strSQL = "UPDATE SEC_GROUP SET STATUS=0 WHERE GROUP_ID=?";stmtBlock = mcnMain.prepareStatement(strSQL);
		String strGroupStatus = StringUtil.nvl(request.getString("strGroupStatus"),"");
		
		for(int iIndex=0;iIndex<mvtGroup.size();iIndex++)
		{
			//get current status
			String strGroupID = StringUtil.nvl((String)mvtGroup.elementAt(iIndex),"");
			String strCurrentStatus = "0";
			stmtStatus.setString(1, strGroupID);
			ResultSet rs = stmtStatus.executeQuery();
			// As with users, each group ID is expected to have a SEC_GROUP row, since next() is
			// not checked.
			rs.next();
			strCurrentStatus = StringUtil.nvl(rs.getString(1),"0");
			rs.close();
			
			if(strCurrentStatus.equals("2"))
			{
				if(exc==null)
					exc = new AppException("FSS-00005","UserGroupBean.updateUserStatus");
			}
			else if(!strCurrentStatus.equals(strGroupStatus))
			{
	    		if(strGroupStatus.equals("1")){
				stmtOpen.setString(1,strGroupID);
	    			stmtOpen.executeUpdate();
	   	 	}else if(strGroupStatus.equals("0")){
				stmtBlock.setString(1,strGroupID);
	    			stmtBlock.executeUpdate();
	   	 	}
			}
		}
	
		AppAuthenticator.notifyAuthenticationChanged(mcnMain);
		mcnMain.commit();
		mcnMain.setAutoCommit(true);
	}
	catch(Exception e)
	{
		mcnMain.rollback();
		mcnMain.setAutoCommit(true);
		throw e;
	}
	finally
	{
		Database.closeObject(stmtStatus);
		Database.closeObject(stmtOpen);
		Database.closeObject(stmtBlock);
		close();
	}
    }
	
	public void onDelete()throws Exception
	{
		//do nothing
	}

	/**
	 * Uses mcnMain without calling open() or close(), so the connection must already be open;
	 * getRoot and the caller's flow supply that.
	 */
	public Vector onQuery() throws Exception
	{
		// The same parent ID is bound to both placeholders. A null ID selects root groups, and any
		// other ID selects that group's direct children. Rows are id, 'G', name, description,
		// status, users.
		String strSQL = 
			"   SELECT GROUP_ID,'G', GROUP_NAME, DESCRIPTION, STATUS " +
			"    FROM SEC_GROUP " +
			"   WHERE ((? IS NULL) AND PARENT_GROUP IS NULL) OR PARENT_GROUP=? " +
			"ORDER BY GROUP_NAME, DESCRIPTION";
		PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
		stmt.setString(1, mstrParentID);
		stmt.setString(2, mstrParentID);
		ResultSet rs = stmt.executeQuery();
		Vector vtGroup = Database.convertToVector(rs);
		rs.close();
		stmt.close();
		// FormMember reads the group's users at index 5
		for(int iIndex=0;iIndex<vtGroup.size();iIndex++)
			((Vector)vtGroup.elementAt(iIndex)).addElement(queryUser((String)((Vector)vtGroup.elementAt(iIndex)).elementAt(0)));
		return vtGroup;
	}

	/**
	 * Users of the group as onSearch returns them; an empty group ID gives every user.
	 */
	private Vector queryUser(String strGroupID) throws Exception
	{
		// NVL turns a null STATUS or PASSWORD_EXPIRE_STATUS into '0', so callers always compare
		// strings.
		String strSQL = 
			"   SELECT SU.USER_ID,'U',SU.USER_NAME,SU.FULL_NAME," +
			"          NVL(SU.STATUS,'0') STATUS,NVL(SU.PASSWORD_EXPIRE_STATUS,'0') PASSWORD_EXPIRE_STATUS" +
			"     FROM SEC_USER SU" +
			"    WHERE (? IS NULL) OR SU.USER_ID IN (SELECT SGU.USER_ID FROM SEC_GROUP_USER SGU WHERE SGU.GROUP_ID = ?)" +
			" ORDER BY SU.USER_NAME,SU.FULL_NAME ";
		PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
		stmt.setString(1, strGroupID);
		stmt.setString(2, strGroupID);
		ResultSet rs = stmt.executeQuery();
		Vector vtUser = Database.convertToVector(rs);
		rs.close();
		stmt.close();
		return vtUser;
	}
	
    /**
     * Searches users by optional group, user-name fragment, full-name fragment, status and
     * password-expire status. Each non-empty request field appends one AND clause with one
     * placeholder, and empty fields add nothing, so all-empty input returns every user.
     */
    public Vector onSearch() throws Exception
    {
		PreparedStatement stmt = null;
		Vector vtUser = null;
		// Values are upper-cased to match the UPPER() columns, which makes name matching
		// case-insensitive; digit status values are unchanged.
		String strGroupID = request.getString("mstrGroupID").toUpperCase();
		String strUserName = request.getString("mstrUserName").toUpperCase();
		String strFullName = request.getString("mstrFullName").toUpperCase();
		String strUserStatus = request.getString("mstrUserStatus").toUpperCase();
		String strPassStatus = request.getString("mstrPassStatus").toUpperCase();
		
		int i = 0;
		try
		{
			open();
			mcnMain.setAutoCommit(false);

			String strSQL = 
                "   SELECT distinct SU.USER_ID,'U',SU.USER_NAME,SU.FULL_NAME," +
				"          NVL(SU.STATUS,'0') STATUS,NVL(SU.PASSWORD_EXPIRE_STATUS,'0') PASSWORD_EXPIRE_STATUS" +
				"     FROM SEC_USER SU" +
				"    WHERE 1=1 ";
               if (!strGroupID.equals("")) {
			      strSQL += " AND SU.USER_ID IN (SELECT SGU.USER_ID FROM SEC_GROUP_USER SGU WHERE SGU.GROUP_ID = ?) ";}
			   if (!strUserName.equals("")) {
				  // The '%' concatenation gives a contains match: "AD" matches both "ADMIN" and
				  // "SYSADMIN".
				  strSQL += " AND UPPER(SU.USER_NAME) like '%' ||  ?  || '%' ";}
			   if (!strFullName.equals("")) {
				  strSQL += " AND UPPER(SU.FULL_NAME) like '%' ||   ?  || '%' ";}
     		   if (!strUserStatus.equals("")) {
				  // IN( ? ) holds a single bound value, so the filter compares against one status
				  // string such as "1".
				  strSQL += " AND SU.STATUS in( ? ) " ;}
			   if (!strPassStatus.equals("")) {
				 strSQL += " AND SU.PASSWORD_EXPIRE_STATUS in( ? ) " ;}
            strSQL += " ORDER BY SU.USER_NAME,SU.FULL_NAME " ;
			// i numbers the placeholders in the order their clauses were appended. With an empty
			// group, name "ad" and status "1", the SQL has two placeholders: "AD" binds to 1 and
			// "1" binds to 2.
			stmt = mcnMain.prepareStatement(strSQL);
			 if (!strGroupID.equals("")) {
				i++; stmt.setString(i, strGroupID); }
                 if (!strUserName.equals("")) {
     				i++; stmt.setString(i, strUserName); }
     			if (!strFullName.equals("")) {
      				i++; stmt.setString(i, strFullName); }
      			if (!strUserStatus.equals("")) {
      				i++; stmt.setString(i, strUserStatus); }
      			if (!strPassStatus.equals("")) {
				i++; stmt.setString(i, strPassStatus); }
      			ResultSet rs = stmt.executeQuery();
			vtUser = Database.convertToVector(rs);
			stmt.close();
        }
        finally
        {
			Database.closeObject(stmt);
            close();
        }
        return vtUser;
    } 	

	/**
	 * Removes each selected user's membership in group mstrParentID; the SEC_USER rows and other
	 * memberships stay.
	 */
	public void removeUser() throws Exception
	{
		try
		{
			open();
			mcnMain.setAutoCommit(false);
			for(int iIndex=0;iIndex<mvtUser.size();iIndex++)
			{
				Vector vtUserRow = (Vector)mvtUser.elementAt(iIndex);
				String strSQL = "DELETE SEC_GROUP_USER WHERE GROUP_ID = ? AND USER_ID=?";
				PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
				stmt.setString(1, mstrParentID);
				stmt.setString(2, (String)vtUserRow.elementAt(0));
				stmt.executeUpdate();
				stmt.close();
			}
			
			AppAuthenticator.notifyAuthenticationChanged(mcnMain);
		}
		catch(Exception e)
		{
			mcnMain.rollback();
			throw e;
		}
		finally
		{
			mcnMain.setAutoCommit(true);
			close();
		}
	}

	/**
	 * Deletes each selected user, first its STAFFS record and then its SEC_USER row. A status-2
	 * user ends the loop with FSS-00005, and the catch rolls back earlier deletions.
	 */
	public void deleteUser() throws Exception
	{
    	String strSQL = null;
    	PreparedStatement psmt = null;
    	PreparedStatement psmtStaffs = null;
    	ResultSet rs = null;
    	
		try
		{
			open();
			mcnMain.setAutoCommit(false);
			for(int iIndex=0;iIndex<mvtUser.size();iIndex++)
			{
				Vector vtUserRow = (Vector)mvtUser.elementAt(iIndex);
				
				//users with status 2 can not be deleted
				strSQL = "SELECT STATUS FROM SEC_USER WHERE USER_ID=?";
				psmt = mcnMain.prepareStatement(strSQL);
				psmt.setString(1,(String)vtUserRow.elementAt(0));
				rs = psmt.executeQuery();
				if(rs.next()){
					String strStatus = rs.getString(1);
					if(strStatus!=null&&strStatus.equals("2"))
						throw new AppException("FSS-00005","UserGroupBean.deleteUser");
				}
				rs.close();
				psmt.close();
				
				//delete user in STAFFS
				strSQL = "DELETE FROM STAFFS WHERE UPPER(CODE) =  UPPER((SELECT USER_NAME FROM SEC_USER WHERE USER_ID = ?))";
				psmtStaffs = mcnMain.prepareStatement(strSQL);
				psmtStaffs.setString(1, (String)vtUserRow.elementAt(0));
				psmtStaffs.executeUpdate();
				psmtStaffs.close();

				//delete user information
				strSQL = "DELETE SEC_USER WHERE USER_ID=?";
				psmt = mcnMain.prepareStatement(strSQL);
				psmt.setString(1, (String)vtUserRow.elementAt(0));
				psmt.executeUpdate();
				psmt.close();
			}
			
			AppAuthenticator.notifyAuthenticationChanged(mcnMain);
		}
		catch(Exception e)
		{
			mcnMain.rollback();
			throw e;
		}
		finally
		{
			Database.closeObject(rs);
			Database.closeObject(psmt);
			mcnMain.setAutoCommit(true);
			close();
		}
	}
	
	/**
	 * For each group, it rejects status 2, lifts the group's direct children to the top level,
	 * drops its memberships, and deletes it. Grandchildren keep their own parent, and a status-2
	 * group rolls back all groups already processed.
	 */
	public void deleteGroup() throws Exception
	{
		String strSQL = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			open();
			mcnMain.setAutoCommit(false);
			for(int iIndex=0;iIndex<mvtGroup.size();iIndex++)
			{
				//groups with status 2 can not be deleted
				strSQL = "SELECT STATUS FROM SEC_GROUP WHERE GROUP_ID=?";
				stmt = mcnMain.prepareStatement(strSQL);
				stmt.setString(1, (String)mvtGroup.elementAt(iIndex));
				rs = stmt.executeQuery();
				if(rs.next())
				{
					String strStatus = rs.getString(1);
					if(strStatus!=null&&strStatus.equals("2"))
						throw new AppException("FSS-00005","UserGroupBean.deleteGroup");
				}
				rs.close();
				stmt.close();
				
				//child groups move to the top level, as the client moves them
				strSQL = "UPDATE SEC_GROUP SET PARENT_GROUP = NULL WHERE PARENT_GROUP = ?";
				stmt = mcnMain.prepareStatement(strSQL);
				stmt.setString(1, (String)mvtGroup.elementAt(iIndex));
				stmt.executeUpdate();
				stmt.close();
				//drop the group's members, or the member tree would also show them at the top level
				strSQL = "DELETE FROM SEC_GROUP_USER WHERE GROUP_ID = ?";
				stmt = mcnMain.prepareStatement(strSQL);
				stmt.setString(1, (String)mvtGroup.elementAt(iIndex));
				stmt.executeUpdate();
				stmt.close();
				
				//delete group
				strSQL = "DELETE SEC_GROUP WHERE GROUP_ID = ?";
				stmt = mcnMain.prepareStatement(strSQL);
				stmt.setString(1, (String)mvtGroup.elementAt(iIndex));
				stmt.executeUpdate();
				stmt.close();
			}
			
			AppAuthenticator.notifyAuthenticationChanged(mcnMain);
		}
		catch(Exception e)
		{
			mcnMain.rollback();
			throw e;
		}
		finally
		{
			mcnMain.setAutoCommit(true);
			Database.closeObject(stmt);
			close();
		}
	}

	/**
	 * Sets PARENT_GROUP to mstrParentID for each group ID in request vector vtChildID, reusing one
	 * statement. Unlike the other writing methods, it leaves auto-commit as open() set it and has
	 * no rollback path.
	 */
	public void updateStructure() throws Exception
	{
		PreparedStatement stmt = null;
		
		try
		{
			open();
			Vector vtChildID = request.getVector("vtChildID");
			// Update structure
			String strSQL = "UPDATE SEC_GROUP SET PARENT_GROUP =? WHERE GROUP_ID =?";
			stmt = mcnMain.prepareStatement(strSQL);
			for (int iIndex=0; iIndex< vtChildID.size(); iIndex++)
			{
				// An empty mstrParentID binds as NULL in Oracle, which makes the listed groups
				// top-level.
				stmt.setString(1, mstrParentID);
				stmt.setString(2, StringUtil.nvl(vtChildID.elementAt(iIndex), ""));
				stmt.executeUpdate();
			}
			stmt.close();
			
			AppAuthenticator.notifyAuthenticationChanged(mcnMain);
		}
		finally
		{
			Database.closeObject(stmt);
			close();
		}
	}
	
	/**
	 * The parent IDs are read straight from the request, not from the mstrParentID field. strAction
	 * must be non-null.
	 */
	public void updateUser() throws Exception
	{
		PreparedStatement stmtDelUser = null;
		PreparedStatement stmtCopyUser = null;
		Vector vtUserRow = null;
		try
		{
			open();
			mcnMain.setAutoCommit(false);
			String strAction = request.getString("strAction");
			String strParentID = request.getString("mstrParentID");
			String strParentIDOld = request.getString("mstrParentIDOld");
			
			String strSQL = "DELETE SEC_GROUP_USER WHERE GROUP_ID = ? AND USER_ID = ?";
			stmtDelUser = mcnMain.prepareStatement(strSQL);
			strSQL = "INSERT INTO SEC_GROUP_USER(GROUP_ID,USER_ID) VALUES(?,?)";
			stmtCopyUser = mcnMain.prepareStatement(strSQL);
			// COPY adds each selected user to strParentID and keeps any existing memberships.
			if (strAction.equals("COPY"))
			{
				for (int i=0; i< mvtUser.size(); i++)
				{	
					vtUserRow = (Vector)mvtUser.elementAt(i);
					stmtCopyUser.setString(1, strParentID);
					stmtCopyUser.setString(2, (String)vtUserRow.elementAt(0));
					stmtCopyUser.executeUpdate();
				}
			}
			else if (strAction.equals("MOVE") || !strParentIDOld.equals(""))
			{
				for (int i=0; i< mvtUser.size(); i++)
				{
					vtUserRow = (Vector)mvtUser.elementAt(i);
					stmtCopyUser.setString(1, strParentID);
					stmtCopyUser.setString(2, (String)vtUserRow.elementAt(0));
					stmtCopyUser.executeUpdate();
				}
				for (int i=0; i< mvtUser.size(); i++)
				{
					vtUserRow = (Vector)mvtUser.elementAt(i);
					stmtDelUser.setString(1, strParentIDOld);
					stmtDelUser.setString(2, (String)vtUserRow.elementAt(0));
					stmtDelUser.executeUpdate();
				}
			}
			
			AppAuthenticator.notifyAuthenticationChanged(mcnMain);
		}
		catch(Exception e)
		{
			mcnMain.rollback();
			throw e;
		}
		finally
		{
			mcnMain.setAutoCommit(true);
			Database.closeObject(stmtCopyUser);
			Database.closeObject(stmtDelUser);			
			close();
		}
	}
	
	@Override
	public void loadParameter()
	{
		super.loadParameter();
		// nvl keeps mstrParentID non-null, so storeParameter and the SQL binds always get a
		// string.
		mstrParentID = StringUtil.nvl(request.getString("mstrParentID"), "");
		mvtUser = request.getVector("mvtUser");
		mvtGroup = request.getVector("mvtGroup");
	}

	/**
	 * Returns a single synthetic root row with the same six-column shape as onQuery. 'R' marks it
	 * apart from 'G' groups and 'U' users.
	 */
	public Vector getRoot()throws Exception
	{
		Statement stmt = null;
		
		try
		{
			open();
			
			Vector vtReturn = new Vector();
			Vector vtReturnRow = new Vector();
			// The root has an empty ID and status; only its type "R" and label identify it.
			vtReturnRow.addElement("");
			vtReturnRow.addElement("R");
			vtReturnRow.addElement("All users");
			vtReturnRow.addElement("All users");
			vtReturnRow.addElement("");
			// The "All users" root holds every user at index 5
			vtReturnRow.addElement(queryUser(""));
			vtReturn.addElement(vtReturnRow);
            return vtReturn;
        }
        finally
        {
			Database.closeObject(stmt);
			close();
        }
	}
	
	@Override
	public void storeParameter()
	{
		// mstrParentID is sent back so the client keeps the parent it was working under.
		super.storeParameter();
		response.setString("mstrParentID", mstrParentID);
	}

	/**
	 * Names the form class that displays this bean's results.
	 */
	public String getModuleName() {
		return "com.vellanix.admin.form.FormMember";
	}
}
