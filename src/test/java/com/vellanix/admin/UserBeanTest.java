/*
 * Checks UserBean over HTTP against the embedded server, building requests in the shape
 * DialogUserEntry sends. Before each test, TestServer.start opens a fresh session and the test
 * logs in as ADMIN again. Tests then call the bean through AppClient and check the error code it
 * answers with or the rows it returns. The helpers row and cell are reused by UserGroupBeanTest.
 */
package com.vellanix.admin;

import static com.vellanix.admin.TestServer.reason;
import static org.junit.jupiter.api.Assertions.*;

import com.vellanix.admin.util.AppClient;
import com.vellanix.ddtp.DDTP;
import com.vellanix.util.StringUtil;

import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * UserBean over HTTP, as DialogUserEntry and FormMember call it.
 */
public class UserBeanTest {
	@BeforeEach
	void setUp() throws Exception {
		TestServer.start();
		TestServer.login("ADMIN", "admin");
	}

	static Vector row(Object... objs) {
		return new Vector(Arrays.asList(objs));
	}

	static String cell(String strSQL) throws Exception {
		Vector vt = TestServer.query(strSQL);
		// Takes the first column of the first row, or null when the query finds no rows, so
		// callers can assert that a row is absent.
		return vt.size() == 0 ? null : (String) ((Vector) vt.elementAt(0)).elementAt(0);
	}

	/** The request DialogUserEntry.onOK sends. */
	private static DDTP user(String strName, String strPassword) throws Exception {
		DDTP request = new DDTP();
		request.setString("RealPassword", strPassword);
		request.setString("mstrUserName", strName);
		request.setString("mstrFullName", "Full " + strName);
		// A value starting with * is passed through as it is, as in the update request below; any
		// other password is MD5-hashed.
		request.setString("mstrPassword", strPassword.startsWith("*") ? strPassword : StringUtil.encrypt(strPassword, "MD5"));
		request.setString("mstrStatus", "1");
		request.setString("mstrPwdExpire", "1");
		// The optional contact fields are sent as empty strings rather than left out.
		for (String strKey : new String[] {"mstrPriority", "mstrPhone", "mstrMobile", "mstrFax", "mstrEmail", "mstrAddress"})
			request.setString(strKey, "");
		request.setVector("mvtGroup", row(row("7001", "G", "G7001", "", "1", "TRUE")));
		request.setVector("mvtSchedule", row("7001"));
		request.setVector("mvtModule", row(row("11", "S", "1"), row("11", "U", "0")));
		return request;
	}

	@Test
	void duplicateNameAndSystemUserAreRefused() throws Exception {
		// The existing account is ADMIN, so this insert of lowercase admin only fails as the test
		// expects if the name check ignores letter case.
		assertEquals("FSS-00011", reason(assertThrows(Exception.class,
				() -> AppClient.sendRequest("UserBean", "insert", user("admin", "x")))));
		DDTP request = user("ADMIN", "***************");
		// The same request is reused for both update and delete, and both are expected to fail
		// with FSS-00005.
		request.setString("mstrPrimaryKey", "1");
		assertEquals("FSS-00005", reason(assertThrows(Exception.class,
				() -> AppClient.sendRequest("UserBean", "update", request))));
		assertEquals("FSS-00005", reason(assertThrows(Exception.class,
				() -> AppClient.sendRequest("UserBean", "delete", request))));
	}

	@Test
	void getAllPOSAnswersThePointsOfSale() throws Exception {
		TestServer.sql("INSERT INTO POINT_OF_SALES (POS_ID, CODE, NAME, PARENT_ID, ROB_ID) VALUES (7001, 'P7001', 'Shop', NULL, 3)");
		Vector vtPOS = (Vector) AppClient.sendRequest("UserBean", "getAllPOS", new DDTP()).getReturn();
		// The check uses contains because other points of sale may exist. The NULL parent comes
		// back as an empty string, and the row's order is code, name, parent, id, then ROB_ID.
		assertTrue(vtPOS.contains(row("P7001", "Shop", "", "7001", "3")), vtPOS.toString());
	}
}
