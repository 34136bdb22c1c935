package com.vellanix.admin;

import static com.vellanix.admin.UserBeanTest.cell;
import static com.vellanix.admin.TestServer.reason;
import static com.vellanix.admin.UserBeanTest.row;
import static org.junit.jupiter.api.Assertions.*;

import com.vellanix.admin.util.AppClient;
import com.vellanix.ddtp.DDTP;
import com.vellanix.util.StringUtil;

import java.util.Date;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * SystemPolicyBean, CommonBean.getPolicy and the two log viewers over HTTP.
 */
public class PolicyLogBeanTest {
	private static final String TODAY = StringUtil.format(new Date(), "dd/MM/yyyy");

	@BeforeEach
	void setUp() throws Exception {
		TestServer.start();
		TestServer.login("ADMIN", "admin");
	}

	private static void user(int iID) throws Exception {
		TestServer.sql("INSERT INTO SEC_USER (USER_ID, USER_NAME, FULL_NAME, PASSWORD, STATUS, PASSWORD_EXPIRE_STATUS,"
				+ " LAST_CHANGE_PASSWORD) VALUES (?, ?, 'F', ?, 1, 1, SYSDATE)", iID, "U" + iID, StringUtil.encrypt("pw", "MD5"));
	}

	private static void policy(String strMinimumLength, String strMaxFailure) throws Exception {
		DDTP request = new DDTP();
		request.setVector("mvtName", row("MINIMUM_PASSWORD_LENGTH", "MAX_LOGIN_FAILURE"));
		request.setVector("mvtValue", row(strMinimumLength, strMaxFailure));
		AppClient.sendRequest("SystemPolicyBean", "update", request);
	}

	private static DDTP dates(String strUser, String strModule) {
		DDTP request = new DDTP();
		request.setString("strFromDate", TODAY);
		request.setString("strToDate", TODAY);
		request.setString("strUser", strUser);
		request.setString("strModule", strModule);
		return request;
	}

	@Test
	void policiesRuleLoginAndPasswordChange() throws Exception {
		user(7301);
		policy("6", "1");
		try {
			assertTrue(((Vector) AppClient.sendRequest("SystemPolicyBean", "query", new DDTP()).getReturn())
					.contains(row("MINIMUM_PASSWORD_LENGTH", "6")));
			Vector vtPolicy = (Vector) AppClient.sendRequest("CommonBean", "getPolicy", new DDTP()).getReturn();
			assertTrue(vtPolicy.contains(row("MAX_LOGIN_FAILURE", "1")));
			assertEquals("CHANGE_INFO_CURRENT_USER", ((Vector) vtPolicy.elementAt(0)).elementAt(0));

			TestServer.newSession();
			TestServer.login("U7301", "pw");
			DDTP request = new DDTP();
			request.setString("OldPassword", StringUtil.encrypt("pw", "MD5"));
			request.setString("NewPassword", StringUtil.encrypt("short", "MD5"));
			request.setString("RealPassword", "short");
			assertEquals("FSS-10013", reason(assertThrows(Exception.class, () -> AppClient.sendRequest("PermissionBean", "changePassword", request))));

			// One failure blocks the user at a limit of 1
			TestServer.newSession();
			assertEquals("FSS-00006", reason(assertThrows(Exception.class, () -> TestServer.login("U7301", "bad"))));
			assertEquals("FSS-00013", reason(assertThrows(Exception.class, () -> TestServer.login("U7301", "pw"))));
		} finally {
			TestServer.newSession();
			TestServer.login("ADMIN", "admin");
			policy("", "0");
		}
	}

	@Test
	void accessLogCountsShowsAndDeletesModuleOpenings() throws Exception {
		user(7302);
		TestServer.newSession();
		TestServer.login("U7302", "pw");
		DDTP request = new DDTP();
		request.setString("strModule", "com.vellanix.admin.form.FormSchedule");
		AppClient.sendRequest("AccessLogViewerBean", "logModuleAccess", request);
		AppClient.sendRequest("AccessLogViewerBean", "logModuleAccess", request);
		TestServer.newSession();
		TestServer.login("ADMIN", "admin");

		assertTrue(((Vector) AppClient.sendRequest("CommonBean", "queryUser", new DDTP()).getReturn()).contains(row("7302", "U7302")));
		assertTrue(((Vector) AppClient.sendRequest("CommonBean", "queryModule", new DDTP()).getReturn())
				.contains(row("13", "com.vellanix.admin.form.FormSchedule")));
		request = dates("7302", "");
		request.setString("strAccessTime", ">= 2");
		assertEquals(row(row("7302", "F", "13", "2")), AppClient.sendRequest("AccessLogViewerBean", "query", request).getReturn());
		Vector vtDetail = (Vector) AppClient.sendRequest("AccessLogViewerBean", "queryDetail", dates("7302", "13")).getReturn();
		assertEquals(2, vtDetail.size());
		assertEquals("127.0.0.1", ((Vector) vtDetail.elementAt(0)).elementAt(1));
		assertTrue(((String) ((Vector) vtDetail.elementAt(0)).elementAt(0)).startsWith(TODAY));

		request.setVector("vtSelected", row(row("7302", "13")));
		AppClient.sendRequest("AccessLogViewerBean", "delete", request);
		request.setString("strAccessTime", "");
		assertEquals(new Vector(), AppClient.sendRequest("AccessLogViewerBean", "query", request).getReturn());
		DDTP empty = dates("", "");
		empty.setString("strFromDate", "");
		empty.setString("strToDate", "");
		empty.setString("strAccessTime", "");
		assertEquals("FSS-00001", reason(assertThrows(Exception.class, () -> AppClient.sendRequest("AccessLogViewerBean", "query", empty))));
	}

	@Test
	void actionLogShowsAPolicyChangeDownToItsColumnsAndDeletesIt() throws Exception {
		policy("7", "0");
		policy("", "0");
		String strLogID = cell("SELECT MAX(LOG_ID) FROM SEC_MODULE_LOG");

		assertTrue(((Vector) AppClient.sendRequest("CommonBean", "queryRight", new DDTP()).getReturn()).contains(row("U", "Modify")));
		DDTP request = dates("1", "15");
		request.setString("strRight", "U");
		Vector vtLog = (Vector) AppClient.sendRequest("ActionLogViewerBean", "query", request).getReturn();
		Vector vtRow = null;
		for (int i = 0; i < vtLog.size(); i++)
			if (((Vector) vtLog.elementAt(i)).elementAt(6).equals(strLogID))
				vtRow = (Vector) vtLog.elementAt(i);
		assertEquals(row("1", "Administrator", "127.0.0.1", "15", "U", strLogID), new Vector(vtRow.subList(1, 7)));
		assertTrue(((String) vtRow.elementAt(0)).startsWith(TODAY));

		request.setString("mstrLogID", strLogID);
		Vector vtTable = (Vector) AppClient.sendRequest("ActionLogViewerBean", "queryTableChange", request).getReturn();
		assertEquals(2, vtTable.size());
		Vector vtChange = (Vector) vtTable.elementAt(0);
		assertEquals(row("SEC_SYSTEM_POLICY", "U"), row(vtChange.elementAt(0), vtChange.elementAt(2)));
		request.setString("strChangeID", (String) vtChange.elementAt(3));
		assertEquals(row(row("POLICY_VALUE", "7", "")), AppClient.sendRequest("ActionLogViewerBean", "queryColumnChange", request).getReturn());

		request.setVector("vtSelected", row(strLogID));
		AppClient.sendRequest("ActionLogViewerBean", "delete", request);
		assertNull(cell("SELECT LOG_ID FROM SEC_MODULE_LOG WHERE LOG_ID=" + strLogID));
		assertNull(cell("SELECT CHANGE_ID FROM SEC_TABLE_LOG WHERE LOG_ID=" + strLogID));
		assertNull(cell("SELECT CHANGE_ID FROM SEC_COLUMN_LOG WHERE CHANGE_ID=" + vtChange.elementAt(3)));
	}
}
