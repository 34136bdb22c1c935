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
 * Lop xac thuc Doi tuong
 */
public class AppAuthenticator extends DBTableAuthenticator {
	/**
	 * Last configuration-change stamp this JVM has seen. Any stored stamp that differs from it
	 * clears the whole cache.
	 */
	private static String lastConfigurationChange = "";

	static {
		try {
			// The setting is in seconds and is stored in milliseconds, e.g. 300 becomes 300000. A
			// missing or non-numeric value leaves the Cache default unchanged.
			com.vellanix.util.Cache.CACHE_DURATION = 1000 * Long.parseLong(AppServer.getParam("CacheDuration"));
		} catch (Exception ex) {
		}
		try {
			com.vellanix.util.Cache.CHECK_INTERVAL = 1000 * Long.parseLong(AppServer.getParam("CheckInterval"));
		} catch (Exception ex) {
		}
	}

	/**
	 * Phuong thuc lay thong tin thoi diem thay doi xac thuc cuoi cung
	 * 
	 * @param cn
	 *            Connection
	 * @return String
	 * @throws Exception
	 */
	public static String getLastAuthenticationChange(Connection cn) throws Exception {
		return getLastConfigurationChange(cn);
	}

	/**
	 * Phuong thuc thong bao co thay doi cho he thong xac thuc
	 * 
	 * @param cn
	 *            Connection
	 * @throws Exception
	 */
	public static void notifyAuthenticationChanged(Connection cn) throws Exception {
		notifyConfigurationChanged(cn);
	}

	/**
	 * Phuong thuc thong bao co thay doi cho he thong thong so
	 * 
	 * @param cn
	 *            Connection
	 * @throws Exception
	 */
	public static void notifyConfigurationChanged(Connection cn) throws Exception {
		Statement stmt = null;
		try {
			stmt = cn.createStatement();
			// The UPDATE runs first, and the INSERT runs only when no stamp row exists yet. The
			// YYYYMMDDHH24MISS format keeps string order the same as time order.
			if (stmt
					.executeUpdate("UPDATE AP_PARAM SET PAR_VALUE=TO_CHAR(SYSDATE,'YYYYMMDDHH24MISS') WHERE PAR_NAME='CONFIGURATION_LAST_CHANGED' AND PAR_TYPE='SYSTEM'") <= 0) {
				stmt.executeUpdate("INSERT INTO AP_PARAM(PAR_VALUE,DESCRIPTION,PAR_NAME,PAR_TYPE) VALUES (TO_CHAR(SYSDATE,'YYYYMMDDHH24MISS'),'Thoi diem thay doi thong so he thong cuoi cung','CONFIGURATION_LAST_CHANGED','SYSTEM')");
			}
		} finally {
			Database.closeObject(stmt);
		}
		// Re-reading the stamp just written clears this JVM's cache now instead of at the next
		// check interval.
		checkConfigurationChange(cn);
	}

	/**
	 * Phuong thuc xac thuc mat khau
	 * 
	 * @param strUserName
	 *            String
	 * @param strPassword
	 *            String
	 * @return String
	 * @throws Exception
	 */
	@Override
	public String verifyPassword(String strUserName, String strPassword) throws Exception {
		// Every user except ADMIN, in any letter case, is verified against the host from
		// Authen.Url.
		if (!strUserName.toUpperCase().equals("ADMIN"))
			setAuthenticateHost(AppServer.getParam("Authen.Url"));
		try {
			return super.verifyPassword(strUserName, strPassword);
		} catch (AppException ex) {
			// Only reason FSS-00006 leads to the blocking step. Any other AppException passes
			// through untouched.
			if (ex.getReason().equals("FSS-00006")) {
				Statement stmt = null;
				try {
					stmt = mcn.createStatement();
					int iMaxFailureCount = 0;
					// A missing or unreadable MAX_LOGIN_FAILURE policy leaves the limit at 0,
					// which turns blocking off.
					try {
						ResultSet rs = stmt
								.executeQuery("SELECT POLICY_VALUE FROM SEC_SYSTEM_POLICY WHERE POLICY_TYPE='MAX_LOGIN_FAILURE'");
						if (rs.next()) {
							iMaxFailureCount = rs.getInt(1);
						}
						rs.close();
					} catch (Exception ex1) {
					}
					if (iMaxFailureCount > 0) {
						// Only an account with STATUS 1 whose failure count has reached the limit
						// is blocked. The user name is matched ignoring case.
						stmt.executeUpdate("UPDATE SEC_USER SET STATUS=0,LAST_BLOCK_DATE=SYSDATE WHERE STATUS=1 AND LOGIN_FAILURE_COUNT>="
								+ iMaxFailureCount
								+ " AND UPPER(USER_NAME)=UPPER('"
								+ escapeLiteral(strUserName)
								+ "')");
					}
				} finally {
					Database.closeObject(stmt);
				}
			}
			// The original exception is always rethrown, whether or not the account was blocked.
			throw ex;
		}
	}

	/**
	 * Phuong thuc doc thong tin chinh sach trong he thong
	 * 
	 * @param strPolicy
	 *            String
	 * @return String
	 * @throws Exception
	 */
	public String getPolicy(String strPolicy) throws Exception {
		return getPolicy(mcn, strPolicy);
	}

	/**
	 * Phuong thuc doc thong tin chinh sach trong he thong
	 * 
	 * @param cn
	 *            Connection
	 * @param strPolicy
	 *            String
	 * @return String
	 * @throws Exception
	 */
	public static String getPolicy(Connection cn, String strPolicy) throws Exception {
		PolicyCacheKey key = new PolicyCacheKey(strPolicy);
		// The stamp is checked only once Cache says the check interval has passed, so a policy
		// change can show up that much later.
		if (Cache.shouldCheckCacheNow()) {
			checkConfigurationChange(cn);
		}
		CachedObject cache = Cache.getCache(key);
		// A missing policy row is cached as "" until CACHE_DURATION expires, so this method never
		// returns null.
		if (cache == null) {
			Vector vt = Database.executeQuery(cn,
					"SELECT POLICY_VALUE FROM SEC_SYSTEM_POLICY WHERE UPPER(POLICY_TYPE)=UPPER('" + escapeLiteral(strPolicy) + "')");
			String strReturn = "";
			if (vt.size() > 0) {
				strReturn = (String) ((Vector) vt.elementAt(0)).elementAt(0);
			}
			cache = new CachedObject(strReturn, System.currentTimeMillis() + Cache.CACHE_DURATION);
			Cache.putCache(key, cache);
		}
		return (String) cache.mobjData;
	}

	/**
	 * Nhan doi dau nhay don de dua gia tri vao chuoi SQL an toan
	 * 
	 * @param strValue
	 *            String
	 * @return String
	 */
	private static String escapeLiteral(String strValue) {
		// Null stays null. Single quotes are doubled, e.g. ab'c becomes ab''c.
		return strValue == null ? null : strValue.replace("'", "''");
	}

	/**
	 * Phuong thuc lay thong tin thoi diem thay doi thong so he thong cuoi cung
	 * 
	 * @param cn
	 *            Connection
	 * @return String
	 * @throws Exception
	 */
	public static String getLastConfigurationChange(Connection cn) throws Exception {
		String strSQL = "SELECT PAR_VALUE FROM AP_PARAM WHERE PAR_TYPE='SYSTEM' AND PAR_NAME='CONFIGURATION_LAST_CHANGED'";
		Vector vt = Database.executeQuery(cn, strSQL);
		// A missing row or a null value both give "".
		if (vt.size() > 0)
			return StringUtil.nvl(((Vector) vt.elementAt(0)).elementAt(0), "");
		return "";
	}

	/**
	 * Phuong thuc kiem tra thay doi thong so he thong
	 * 
	 * @param cn
	 *            Connection
	 * @return boolean
	 * @throws Exception
	 */
	synchronized public static boolean checkConfigurationChange(Connection cn) throws Exception {
		// The method is synchronized, so when threads see the same new stamp only the first one
		// clears the cache.
		String strLastConfigurationChange = getLastConfigurationChange(cn);
		// Any difference triggers the clear, not only a later stamp.
		if (strLastConfigurationChange.compareTo(lastConfigurationChange) != 0) {
			lastConfigurationChange = strLastConfigurationChange;
			Cache.clearCache();
			System.out.println("Cache was cleared for update configuration change at " + (new Date()));
			return true;
		}
		return false;
	}

	/**
	 * Phuong thuc kiem tra thay doi thong so he thong
	 * 
	 * @return boolean
	 * @throws Exception
	 */
	@Override
	public boolean checkConfigurationChange() throws Exception {
		return checkConfigurationChange(mcn);
	}

	/**
	 * Phuong thuc thay doi mat khau
	 * 
	 * @param strUserName
	 *            String
	 * @param strOldPassword
	 *            String
	 * @param strNewPassword
	 *            String
	 * @throws Exception
	 */
	@Override
	public void changePassword(String strUserName, String strOldPassword, String strNewPassword) throws Exception {
		// Under the strong policy, the only extra rule is that the new password must differ from
		// the old one.
		if (getPolicy("REQUIRE_STRONG_PASSWORD").equals("1")) {
			if (strOldPassword.equals(strNewPassword)) {
				throw new AppException("FSS-10014", "validatePassword");
			}
		}
		super.changePassword(strUserName, strOldPassword, strNewPassword);
	}

	/**
	 * Phuong thuc kiem tra moi truong mat khau
	 * 
	 * @param strRealPassword
	 *            String
	 * @throws Exception
	 */
	public void validatePassword(String strRealPassword) throws Exception {
		if (getPolicy("REQUIRE_STRONG_PASSWORD").equals("1")) {
			// An empty password is rejected only under the strong policy. The length check below
			// always applies.
			if (strRealPassword.equals("")) {
				throw new AppException("FSS-10012", "validatePassword");
			}
		}
		int iMinPasswordLength = 0;
		try {
			// A missing or non-numeric minimum means 0, so there is no limit. With "8", a
			// 7-character password throws FSS-10013 carrying "8".
			iMinPasswordLength = Integer.parseInt(getPolicy("MINIMUM_PASSWORD_LENGTH"));
		} catch (Exception ex) {
		}
		if (strRealPassword.length() < iMinPasswordLength)
			throw new AppException("FSS-10013", "validatePassword", String.valueOf(iMinPasswordLength));
	}

	/**
	 * Phuong thuc kiem tra mat khau da het han hay chua
	 * 
	 * @param strUserID
	 *            String
	 * @return boolean
	 * @throws Exception
	 */
	public boolean isPasswordExpired(String strUserID) throws Exception {
		// A missing, non-numeric or non-positive duration turns off the age test.
		int iExpireDuration = 0;
		try {
			iExpireDuration = Integer.parseInt(getPolicy("PASSWORD_EXPIRE_DURATION"));
		} catch (Exception ex) {
		}
		PreparedStatement stmt = null;
		try {
			// A row comes back only when the status is 0, the password was never changed, or its
			// age in days reaches the duration (e.g. 100 days against 90).
			String strSQL = "SELECT NVL(PASSWORD_EXPIRE_STATUS,0) FROM SEC_USER WHERE USER_ID=?"
					+ " AND (NVL(PASSWORD_EXPIRE_STATUS,0)=0 OR LAST_CHANGE_PASSWORD IS NULL";
			if (iExpireDuration > 0)
				strSQL += " OR SYSDATE-LAST_CHANGE_PASSWORD>=" + iExpireDuration + ")";
			else
				strSQL += ")";
			stmt = mcn.prepareStatement(strSQL);
			stmt.setString(1, strUserID);
			ResultSet rs = stmt.executeQuery();
			String strStatus = "";
			// When no row matches, the password is not expired and the status stays "".
			if (rs.next()) {
				strStatus = rs.getString(1);
			}
			rs.close();
			boolean bReturn = false;
			// Status 1 here means the row matched on age or a null change date. Setting it to 0
			// makes later calls match on status alone.
			if (strStatus.equals("1")) {
				// The query statement is closed before the variable is reused, and the finally
				// block closes the update statement.
				Database.closeObject(stmt);
				stmt = null;
				stmt = mcn.prepareStatement("UPDATE SEC_USER SET PASSWORD_EXPIRE_STATUS=0 WHERE USER_ID=?");
				stmt.setString(1, strUserID);
				stmt.executeUpdate();
				bReturn = true;
			} else if (strStatus.equals("0")) {
				bReturn = true;
			}
			return bReturn;
		} finally {
			Database.closeObject(stmt);
		}
	}
}
