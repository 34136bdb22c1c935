package com.vellanix.admin.util;

import com.vellanix.sql.Database;
import com.vellanix.util.AppException;
import com.vellanix.util.Cache;
import com.vellanix.util.CachedObject;
import com.vellanix.util.DBTableAuthenticator;
import com.vellanix.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Vector;

/**
 * Custom DBTableAuthenticator bo sung cac chinh sach bao mat cua he thong
 */
public class AppAuthenticator extends DBTableAuthenticator {
	static {
		// The parameters are in seconds and Cache keeps milliseconds, so 30 becomes 30000. A
		// missing or non-numeric value leaves Cache's own setting in place.
		try {
			// Thong so tinh bang giay
			Cache.CACHE_DURATION = Long.parseLong(AppServer.getParam("CacheDuration")) * 1000l;
		}
		catch(Exception ex) {
		}
		
		try {
			// Thong so tinh bang giay
			Cache.CHECK_INTERVAL = Long.parseLong(AppServer.getParam("CheckInterval")) * 1000l;
		}
		catch(Exception ex) {
		}
	}

	/*
	 * Lay ra thoi diem thay doi du lieu Authentication cuoi cung.
	 */
	public static String getLastAuthenticationChange(Connection cn) throws Exception {
		return getLastConfigurationChange(cn);
	}
	
	/*
	 * Update lai thoi diem thay doi cuoi cung dong thoi xoa bo nho dem.
	 */
	public static void notifyAuthenticationChanged(Connection cn) throws Exception {
		notifyConfigurationChanged(cn);
	}

	/*
	 * Update lai thoi diem thay doi cuoi cung dong thoi xoa bo nho dem.
	 */
	public static void notifyConfigurationChanged(Connection cn) throws Exception {
		Statement stmt = null;
		
		try {
			stmt = cn.createStatement();
		
			// On a fresh database the update finds no row, so the row is inserted once.
			if(stmt.executeUpdate("UPDATE AP_PARAM SET PAR_VALUE=TO_CHAR(SYSDATE,'YYYYMMDDHH24MISS') WHERE PAR_NAME='CONFIGURATION_LAST_CHANGED' AND PAR_TYPE='SYSTEM'") <= 0) //$NON-NLS-1$ //$NON-NLS-2$
				stmt.executeUpdate("INSERT INTO AP_PARAM(PAR_VALUE,PAR_NAME,DESCRIPTION,PAR_TYPE) VALUES (TO_CHAR(SYSDATE,'YYYYMMDDHH24MISS'),'Thoi diem thay doi thong so he thong cuoi cung','CONFIGURATION_LAST_CHANGED','SYSTEM')"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		finally {
			Database.closeObject(stmt);
		}
		
		// Clears this process's cache now rather than at the next check interval.
		checkConfigurationChange(cn);
	}
	
	@Override
	public String verifyPassword(String strUserName, String strPassword) throws Exception {
		// Every user except ADMIN, in any letter case, is checked against the host in Authen.Url.
		if(!strUserName.toUpperCase().equals("ADMIN")) //$NON-NLS-1$
			setAuthenticateHost(AppServer.getParam("Authen.Url"));	 //$NON-NLS-1$
		
		try {
			return super.verifyPassword(strUserName, strPassword);
		}
		catch(AppException ex) {
			// Only this reason counts as a failed login. An active account (STATUS=1) is blocked
			// once its failure count reaches MAX_LOGIN_FAILURE, and the original exception is
			// rethrown either way.
			if(ex.getReason().equals("FSS-00006")) { //$NON-NLS-1$
				Statement stmt = null;
				
				try {
					stmt = mcn.createStatement();
					int iMaxFailureCount = 0;
					
					try {
						ResultSet rs = stmt.executeQuery("SELECT POLICY_VALUE FROM SEC_SYSTEM_POLICY WHERE POLICY_TYPE='MAX_LOGIN_FAILURE'"); //$NON-NLS-1$
						
						if(rs.next())
							iMaxFailureCount = rs.getInt(1);
						
						rs.close();
					}
					catch(Exception e) {						
					}
					
					// If the policy row is missing, unreadable or 0, the limit stays 0 and no
					// account is blocked.
					if(iMaxFailureCount > 0) {
						PreparedStatement pstmt = mcn.prepareStatement("UPDATE SEC_USER SET STATUS=0,LAST_BLOCK_DATE=SYSDATE WHERE STATUS=1 AND LOGIN_FAILURE_COUNT>=? AND UPPER(USER_NAME)=UPPER(?)"); //$NON-NLS-1$
						
						try {
							pstmt.setInt(1, iMaxFailureCount);
							pstmt.setString(2, strUserName);
							pstmt.executeUpdate();
						}
						finally {
							Database.closeObject(pstmt);
						}
					}
				}
				finally {
					Database.closeObject(stmt);
				}
			}
			
			throw ex;
		}
	}
	
	public String getPolicy(String strPolicy) throws Exception {
		return getPolicy(mcn, strPolicy);
	}
	
	/**
	 * Values are cached per name until CACHE_DURATION passes or the configuration timestamp
	 * changes. A name with no row is cached as "".
	 */
	public static String getPolicy(Connection cn, String strPolicy) throws Exception {
		PolicyCacheKey key = new PolicyCacheKey(strPolicy);
		
		// Kiem tra xem da den thoi diem can kiem tra Cache nhieuf lan chua		
		if(Cache.shouldCheckCacheNow()) checkConfigurationChange(cn);

		CachedObject cache = Cache.getCache(key);
		
		if(cache == null) {
			// Escape dau nhay don trong ten policy
			String strPolicyValue = (strPolicy == null) ? null : strPolicy.replace("'", "''");
			// Matching ignores case, and single quotes were doubled above so the name stays inside
			// the literal.
			Vector vt = Database.executeQuery(cn, "SELECT POLICY_VALUE FROM SEC_SYSTEM_POLICY WHERE UPPER(POLICY_TYPE)=UPPER('" + strPolicyValue + "')");
			String strReturn = "";
			
			if(vt.size() > 0)
				strReturn = (String) ((Vector)vt.elementAt(0)).elementAt(0);
			
			cache = new CachedObject(strReturn, System.currentTimeMillis() + Cache.CACHE_DURATION);
			Cache.putCache(key, cache);
		}
		
		return (String)cache.mobjData;
	}

	/*
	 * Lay ra thoi diem thay doi he thong cuoi cung.
	 */
	public static String getLastConfigurationChange(Connection cn) throws Exception {
		String strSQL = "SELECT PAR_VALUE FROM AP_PARAM WHERE PAR_TYPE='SYSTEM' AND PAR_NAME='CONFIGURATION_LAST_CHANGED'"; //$NON-NLS-1$
		
		Vector vt = Database.executeQuery(cn, strSQL);
		
		if(vt.size() > 0) {
			return StringUtil.nvl(((Vector)vt.elementAt(0)).elementAt(0), ""); //$NON-NLS-1$
		}
		
		return ""; //$NON-NLS-1$
	}
	
	private static String cachedConfigurationChange = ""; //$NON-NLS-1$
	
	/**
	 * Synchronized so the stored timestamp and the cache clear change together. Any difference
	 * clears the whole cache, including the first call after start-up. If no row exists, the value
	 * stays "" and nothing is cleared.
	 */
	public static synchronized boolean checkConfigurationChange(Connection cn) throws Exception {
		String strLastConfigurationChange = getLastConfigurationChange(cn);
		
		if(strLastConfigurationChange.compareTo(cachedConfigurationChange) != 0) {
			// Cap nhat lai lan thay doi thong so he thong cuoi cung
			cachedConfigurationChange = strLastConfigurationChange;
			// Cap nhat lai bo nho dem
			Cache.clearCache();
			System.out.println("Cache was cleared for update configuration change at " + new Date()); //$NON-NLS-1$
			return true;
		}
		
		return false;
	}

	public boolean checkConfigurationChange() throws Exception {
		return checkConfigurationChange(mcn);
	}
	
	@Override
	public void changePassword(String strUserName, String strOldPassword,String strNewPassword) throws Exception {
		if(getPolicy("REQUIRE_STRONG_PASSWORD").equals("1")) { //$NON-NLS-1$ //$NON-NLS-2$
			if(strOldPassword.equals(strNewPassword)) {
				throw(new AppException("FSS-10014","validatePassword"));
			}
		}
		
		super.changePassword(strUserName, strOldPassword,strNewPassword);
	}
	
	public void validatePassword(String strRealPassword) throws Exception{
		// The empty check applies only under the strong-password policy, but the length check
		// below always applies.
		if(getPolicy("REQUIRE_STRONG_PASSWORD").equals("1")) { //$NON-NLS-1$ //$NON-NLS-2$
			if(strRealPassword.equals("")) {
				throw(new AppException("FSS-10012","validatePassword"));
			}
		}
		
		// Stays 0 when the policy is missing or not a number, which turns the length check off.
		int iMinPasswordLength = 0;																			
		
		try {
			iMinPasswordLength = Integer.parseInt(getPolicy("MINIMUM_PASSWORD_LENGTH")); //$NON-NLS-1$
		}
		catch(Exception e) {
			
		}
		
		if(strRealPassword.length() < iMinPasswordLength)	{
			throw(new AppException("FSS-10013","validatePassword", String.valueOf(iMinPasswordLength)));
		}
	}
	
	public boolean isPasswordExpired(String strUserID) throws Exception{
		int iExpireDuration = 0;		
		
		try {
			iExpireDuration = Integer.parseInt(getPolicy("PASSWORD_EXPIRE_DURATION")); //$NON-NLS-1$
		}
		catch(Exception e) {
			
		}
		
		PreparedStatement stmt = null;
		PreparedStatement pstmtUpdate = null;
		
		try {
			// A row comes back only when the status is 0, the password was never changed, or, with
			// a positive duration, it is that many days old. For example, 90 adds "OR
			// SYSDATE-LAST_CHANGE_PASSWORD>=90".
			String strSQL = "SELECT NVL(PASSWORD_EXPIRE_STATUS,0) FROM SEC_USER WHERE USER_ID=? AND (NVL(PASSWORD_EXPIRE_STATUS,0)=0 OR LAST_CHANGE_PASSWORD IS NULL"; //$NON-NLS-1$
			
			if(iExpireDuration > 0)
				strSQL += " OR SYSDATE-LAST_CHANGE_PASSWORD>=" + iExpireDuration + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			else
				strSQL += ")"; //$NON-NLS-1$
			
			stmt = mcn.prepareStatement(strSQL);
			stmt.setString(1, strUserID);
			
			ResultSet rs = stmt.executeQuery();			
			String strStatus = ""; //$NON-NLS-1$
			
			if(rs.next())
				strStatus = rs.getString(1);
			
			rs.close();
			boolean bReturn = false;
			
			// Status 1 is reset to 0 and both statuses report expired. No row means not expired.
			if(strStatus.equals("1")) { //$NON-NLS-1$
				pstmtUpdate = mcn.prepareStatement("UPDATE SEC_USER SET PASSWORD_EXPIRE_STATUS=0 WHERE USER_ID=?"); //$NON-NLS-1$
				pstmtUpdate.setString(1, strUserID);
				pstmtUpdate.executeUpdate();
				bReturn = true;
			}
			else if(strStatus.equals("0")) { //$NON-NLS-1$
				bReturn = true;
			}
			
			return bReturn;
		}
		finally {
			Database.closeObject(pstmtUpdate);
			Database.closeObject(stmt);
		}		
	}
}
