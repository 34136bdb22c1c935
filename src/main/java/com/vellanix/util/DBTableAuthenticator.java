package com.vellanix.util;

import com.vellanix.sql.Database;

import java.net.URI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.Rdn;

/**
 * Xac thuc nguoi dung theo bang SEC_USER, hoac qua LDAP khi co may chu xac thuc
 */
public class DBTableAuthenticator {
	protected Connection mcn;
	/** URL may chu xac thuc (Authen.Url); rong thi kiem tra mat khau trong SEC_USER */
	private String mstrAuthenticateHost = "";

	public void setConnection(Connection cn) {
		mcn = cn;
	}

	/**
	 * Dat may chu xac thuc, vd ldap://127.0.0.1:389/ou=people,dc=example,dc=com
	 */
	public void setAuthenticateHost(String strUrl) {
		mstrAuthenticateHost = StringUtil.nvl(strUrl, "").trim();
	}

	/**
	 * Kiem tra ten va mat khau, tra ve USER_ID. Sai thi tang LOGIN_FAILURE_COUNT va bao FSS-00006;
	 * tai khoan bi khoa (STATUS 0) bao FSS-00013
	 */
	public String verifyPassword(String strUserName, String strPassword) throws Exception {
		Vector vtUser = query("SELECT USER_ID,PASSWORD,NVL(STATUS,0) FROM SEC_USER WHERE UPPER(USER_NAME)=UPPER(?)",
				strUserName);
		if (vtUser.size() == 0)
			throw new AppException("FSS-00006", "DBTableAuthenticator.verifyPassword");
		Vector vtRow = (Vector) vtUser.elementAt(0);
		String strUserID = (String) vtRow.elementAt(0);
		boolean bValid;
		if (mstrAuthenticateHost.equals(""))
			bValid = strPassword != null && strPassword.equals(vtRow.elementAt(1));
		else
			bValid = bindLdap(strUserName, strPassword);
		if (!bValid) {
			execute("UPDATE SEC_USER SET LOGIN_FAILURE_COUNT=NVL(LOGIN_FAILURE_COUNT,0)+1 WHERE USER_ID=?", strUserID);
			throw new AppException("FSS-00006", "DBTableAuthenticator.verifyPassword");
		}
		// Chi bao tai khoan bi khoa khi mat khau dung
		if (vtRow.elementAt(2).equals("0"))
			throw new AppException("FSS-00013", "DBTableAuthenticator.verifyPassword");
		execute("UPDATE SEC_USER SET LOGIN_FAILURE_COUNT=0 WHERE USER_ID=?", strUserID);
		return strUserID;
	}

	/**
	 * Bind don gian toi may chu LDAP voi DN "uid=ten dang nhap," + DN goc trong duong dan URL. Chi
	 * loi xac thuc moi la sai mat khau; loi ket noi duoc nem nguyen
	 */
	private boolean bindLdap(String strUserName, String strPassword) throws Exception {
		// Mat khau rong la bind vo danh, luon thanh cong nen khong chap nhan
		if (strPassword == null || strPassword.equals(""))
			return false;
		String strBaseDN = StringUtil.nvl(new URI(mstrAuthenticateHost).getPath(), "");
		if (strBaseDN.startsWith("/"))
			strBaseDN = strBaseDN.substring(1);
		String strDN = "uid=" + Rdn.escapeValue(strUserName) + (strBaseDN.equals("") ? "" : "," + strBaseDN);
		Hashtable htEnv = new Hashtable();
		htEnv.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		htEnv.put(Context.PROVIDER_URL, mstrAuthenticateHost);
		htEnv.put(Context.SECURITY_AUTHENTICATION, "simple");
		htEnv.put(Context.SECURITY_PRINCIPAL, strDN);
		htEnv.put(Context.SECURITY_CREDENTIALS, strPassword);
		try {
			new InitialDirContext(htEnv).close();
			return true;
		} catch (AuthenticationException ex) {
			return false;
		}
	}

	/**
	 * Doi mat khau; mat khau cu sai bao FSS-00006
	 */
	public void changePassword(String strUserName, String strOldPassword, String strNewPassword) throws Exception {
		if (execute("UPDATE SEC_USER SET PASSWORD=?,LAST_CHANGE_PASSWORD=SYSDATE,PASSWORD_EXPIRE_STATUS=1"
				+ " WHERE UPPER(USER_NAME)=UPPER(?) AND PASSWORD=?", strNewPassword, strUserName, strOldPassword) <= 0)
			throw new AppException("FSS-00006", "DBTableAuthenticator.changePassword");
	}

	public boolean checkConfigurationChange() throws Exception {
		return false;
	}

	/**
	 * Bao loi neu nguoi dung khong co quyen strRight tren chuc nang strModuleName
	 */
	public void checkPrivilege(String strUserName, String strModuleName, String strRight) throws Exception {
		Vector vtUser = query("SELECT USER_ID FROM SEC_USER WHERE UPPER(USER_NAME)=UPPER(?)", strUserName);
		if (vtUser.size() > 0) {
			Vector vtRight = queryPermissionData((String) ((Vector) vtUser.elementAt(0)).elementAt(0));
			for (int i = 0; i < vtRight.size(); i++) {
				Vector vtRow = (Vector) vtRight.elementAt(i);
				if (vtRow.elementAt(0).equals(strModuleName) && vtRow.elementAt(1).equals(strRight))
					return;
			}
		}
		throw new AppException("FSS-00013", "DBTableAuthenticator.checkPrivilege");
	}

	public boolean usingCache() {
		return Cache.CACHE_DURATION > 0;
	}

	/**
	 * Kiem tra thoi gian truy cap theo lich cua nguoi dung va cua cac nhom (ke ca nhom cha). Khong
	 * co lich hoat dong nao thi cho phep; co thi bay gio phai nam trong mot khoang cua hom nay.
	 * DAY_ID la Calendar.DAY_OF_WEEK: 1 Chu nhat, 2 Thu hai ... 7 Thu bay
	 */
	public boolean checkAccessTime(String strUserID) throws Exception {
		Vector vtParam = new Vector();
		vtParam.addElement(strUserID);
		String strSQL = "SELECT d.DAY_ID,d.START_TIME,d.END_TIME FROM SEC_SCHEDULE s"
				+ " LEFT JOIN SEC_SCHEDULE_DETAIL d ON d.SCHEDULE_ID=s.SCHEDULE_ID WHERE NVL(s.STATUS,0)>0"
				+ " AND (s.SCHEDULE_ID IN (SELECT SCHEDULE_ID FROM SEC_USER_SCHEDULE WHERE USER_ID=?)";
		Vector vtGroup = queryGroup(strUserID);
		if (vtGroup.size() > 0) {
			strSQL += " OR s.SCHEDULE_ID IN (SELECT SCHEDULE_ID FROM SEC_GROUP_SCHEDULE WHERE GROUP_ID IN (";
			for (int i = 0; i < vtGroup.size(); i++) {
				strSQL += (i == 0 ? "?" : ",?");
				vtParam.addElement(((Vector) vtGroup.elementAt(i)).elementAt(0));
			}
			strSQL += "))";
		}
		Vector vtTime = query(strSQL + ")", (String[]) vtParam.toArray(new String[0]));
		if (vtTime.size() == 0)
			return true;
		Calendar cal = Calendar.getInstance();
		String strDay = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
		int iNow = cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
		for (int i = 0; i < vtTime.size(); i++) {
			Vector vtRow = (Vector) vtTime.elementAt(i);
			if (strDay.equals(StringUtil.nvl(vtRow.elementAt(0), "").trim())
					&& toSecond((String) vtRow.elementAt(1)) <= iNow && iNow <= toSecond((String) vtRow.elementAt(2)))
				return true;
		}
		return false;
	}

	/**
	 * Doi "H:M:S" ra so giay; so sanh theo so nen "8:00:00" bang "08:00:00"
	 */
	private static int toSecond(String strTime) {
		String[] astrTime = strTime.trim().split(":");
		return Integer.parseInt(astrTime[0]) * 3600 + Integer.parseInt(astrTime[1]) * 60 + Integer.parseInt(astrTime[2]);
	}

	/**
	 * Quyen cua nguoi dung, moi dong [MODULE_NAME, RIGHT_CODE, "1"]. Muc gan nhat quyet dinh:
	 * nguoi dung (0), nhom theo do sau (1, 2...), mac dinh trong SEC_MODULE_RIGHT (1000); cung muc
	 * thi cam (0) thang cho phep (1)
	 */
	public Vector queryPermissionData(String strUserID) throws Exception {
		Hashtable htValue = new Hashtable();
		Vector vtKey = new Vector();
		addRight(htValue, vtKey, query("SELECT sm.MODULE_NAME,smr.RIGHT_CODE,smr.ACCESS_TYPE FROM SEC_MODULE sm,SEC_MODULE_RIGHT smr"
				+ " WHERE sm.MODULE_ID=smr.MODULE_ID AND NVL(sm.STATUS,0)>0 AND smr.ACCESS_TYPE>0"), 1000);
		addRight(htValue, vtKey, query("SELECT sm.MODULE_NAME,su.RIGHT_CODE,su.ACCESS_TYPE"
				+ " FROM SEC_MODULE sm,SEC_USER_MODULE su,SEC_MODULE_RIGHT smr WHERE sm.MODULE_ID=su.MODULE_ID"
				+ " AND NVL(sm.STATUS,0)>0 AND smr.MODULE_ID=su.MODULE_ID AND smr.RIGHT_CODE=su.RIGHT_CODE AND su.USER_ID=?",
				strUserID), 0);
		Vector vtGroup = queryGroup(strUserID);
		for (int i = 0; i < vtGroup.size(); i++) {
			Vector vtRow = (Vector) vtGroup.elementAt(i);
			// Nhom chi can chuc nang co khai bao quyen, nhu PermissionBean.queryModuleData
			addRight(htValue, vtKey, query("SELECT sm.MODULE_NAME,sgm.RIGHT_CODE,sgm.ACCESS_TYPE FROM SEC_MODULE sm,SEC_GROUP_MODULE sgm"
					+ " WHERE sm.MODULE_ID=sgm.MODULE_ID AND NVL(sm.STATUS,0)>0 AND sgm.GROUP_ID=?"
					+ " AND EXISTS (SELECT 1 FROM SEC_MODULE_RIGHT smr WHERE smr.MODULE_ID=sgm.MODULE_ID)",
					(String) vtRow.elementAt(0)), Integer.parseInt((String) vtRow.elementAt(1)));
		}
		Vector vtReturn = new Vector();
		for (int i = 0; i < vtKey.size(); i++) {
			Vector vtRow = (Vector) vtKey.elementAt(i);
			if (((Integer) htValue.get(vtRow)).intValue() % 2 > 0) {
				Vector vtData = new Vector(vtRow);
				vtData.addElement("1");
				vtReturn.addElement(vtData);
			}
		}
		return vtReturn;
	}

	/**
	 * Ghi nho gia tri nho nhat 2*muc+ACCESS_TYPE cho moi cap [MODULE_NAME, RIGHT_CODE]
	 */
	private static void addRight(Hashtable htValue, Vector vtKey, Vector vtData, int iLevel) {
		for (int i = 0; i < vtData.size(); i++) {
			Vector vtRow = (Vector) vtData.elementAt(i);
			if (vtRow.elementAt(2).equals(""))
				continue;
			int iValue = 2 * iLevel + Integer.parseInt((String) vtRow.elementAt(2));
			vtRow.setSize(2);
			Integer objValue = (Integer) htValue.get(vtRow);
			if (objValue == null)
				vtKey.addElement(vtRow);
			if (objValue == null || iValue < objValue.intValue())
				htValue.put(vtRow, Integer.valueOf(iValue));
		}
	}

	/**
	 * Cac nhom dang hoat dong cua nguoi dung va nhom cha, moi dong [GROUP_ID, muc]
	 */
	private Vector queryGroup(String strUserID) throws Exception {
		return query("SELECT sg.GROUP_ID, LEVEL child_level FROM sec_group sg WHERE NVL (status, 0) > 0"
				+ " START WITH sg.GROUP_ID IN (SELECT sgu.GROUP_ID FROM sec_group_user sgu WHERE sgu.user_id = ?)"
				+ " CONNECT BY PRIOR sg.parent_group = sg.GROUP_ID", strUserID);
	}

	public void validatePassword(String strRealPassword) throws Exception {
	}

	public boolean isPasswordExpired(String strUserID) throws Exception {
		return false;
	}

	private Vector query(String strSQL, String... astrParam) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(mcn, strSQL, astrParam);
			rs = stmt.executeQuery();
			return Database.convertToVector(rs);
		} finally {
			Database.closeObject(rs);
			Database.closeObject(stmt);
		}
	}

	private int execute(String strSQL, String... astrParam) throws Exception {
		return execute(mcn, strSQL, astrParam);
	}

	/**
	 * Thuc hien cau lenh cap nhat voi cac tham so chuoi (DBTableLogUtil cung dung)
	 */
	static int execute(Connection cn, String strSQL, String... astrParam) throws Exception {
		PreparedStatement stmt = null;
		try {
			stmt = prepare(cn, strSQL, astrParam);
			return stmt.executeUpdate();
		} finally {
			Database.closeObject(stmt);
		}
	}

	static PreparedStatement prepare(Connection cn, String strSQL, String[] astrParam) throws Exception {
		PreparedStatement stmt = cn.prepareStatement(strSQL);
		for (int i = 0; i < astrParam.length; i++)
			stmt.setString(i + 1, astrParam[i]);
		return stmt;
	}
}
