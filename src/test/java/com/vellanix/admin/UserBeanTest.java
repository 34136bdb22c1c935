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
		return vt.size() == 0 ? null : (String) ((Vector) vt.elementAt(0)).elementAt(0);
	}

	/** The request DialogUserEntry.onOK sends. */
	private static DDTP user(String strName, String strPassword) throws Exception {
		DDTP request = new DDTP();
		request.setString("RealPassword", strPassword);
		request.setString("mstrUserName", strName);
		request.setString("mstrFullName", "Full " + strName);
		request.setString("mstrPassword", strPassword.startsWith("*") ? strPassword : StringUtil.encrypt(strPassword, "MD5"));
		request.setString("mstrStatus", "1");
		request.setString("mstrPwdExpire", "1");
		for (String strKey : new String[] {"mstrPriority", "mstrPhone", "mstrMobile", "mstrFax", "mstrEmail", "mstrAddress"})
			request.setString(strKey, "");
		request.setVector("mvtGroup", row(row("7001", "G", "G7001", "", "1", "TRUE")));
		request.setVector("mvtSchedule", row("7001"));
		request.setVector("mvtModule", row(row("11", "S", "1"), row("11", "U", "0")));
		return request;
	}

	/** The R row of one module and right in a module/right tree. */
	static Vector findRight(Vector vtTree, String strModuleID, String strRight) {
		for (int i = 0; i < vtTree.size(); i++) {
			Vector vtRow = (Vector) vtTree.elementAt(i);
			if (vtRow.size() > 6 && vtRow.elementAt(6) instanceof Vector) {
				Vector vtChild = (Vector) vtRow.elementAt(6);
				if (vtRow.elementAt(0).equals(strModuleID))
					for (int j = 0; j < vtChild.size(); j++)
						if (((Vector) vtChild.elementAt(j)).elementAt(0).equals(strRight))
							return (Vector) vtChild.elementAt(j);
				Vector vtFound = findRight(vtChild, strModuleID, strRight);
				if (vtFound != null)
					return vtFound;
			}
		}
		return null;
	}

	@Test
	void createReadChangeAndDeleteAUser() throws Exception {
		TestServer.sql("INSERT INTO SEC_GROUP (GROUP_ID, GROUP_NAME, STATUS) VALUES (7001, 'G7001', 1)");
		TestServer.sql("INSERT INTO SEC_SCHEDULE (SCHEDULE_ID, SCHEDULE_NAME, STATUS) VALUES (7001, 'S7001', 1)");
		// The add dialog fetches with no key and the selected group
		DDTP request = new DDTP();
		request.setString("mstrGroupID", "7001");
		DDTP response = AppClient.sendRequest("UserBean", "fetch", request);
		assertTrue(response.getVector("mvtSchedule").contains(row("7001", "S7001", "FALSE")));
		assertTrue(response.getVector("mvtMember").contains(row("7001", "G7001", "", "G", "1", "TRUE", new Vector())));
		assertEquals(row("S", "R", "View", ""), findRight(response.getVector("mvtModuleRight"), "11", "S"));

		String strID = AppClient.sendRequest("UserBean", "insert", user("U7001", "first")).getString("mstrPrimaryKey");

		request = new DDTP();
		request.setString("mstrPrimaryKey", strID);
		response = AppClient.sendRequest("UserBean", "fetch", request);
		assertEquals("U7001", response.getString("mstrUserName"));
		assertEquals("***************", response.getString("mstrPassword"));
		assertTrue(response.getVector("mvtSchedule").contains(row("7001", "S7001", "TRUE")));
		assertTrue(response.getVector("mvtMember").contains(row("7001", "G7001", "", "G", "1", "TRUE", new Vector())));
		assertEquals(row("S", "R", "View", "1", "1"), findRight(response.getVector("mvtModuleRight"), "11", "S"));
		assertEquals(row("U", "R", "Modify", "0"), findRight(response.getVector("mvtModuleRight"), "11", "U"));

		// Saving with the mask keeps the password; the groups are replaced
		request = user("U7001", "***************");
		request.setString("mstrPrimaryKey", strID);
		request.setString("mstrFullName", "Changed");
		request.setVector("mvtGroup", new Vector());
		AppClient.sendRequest("UserBean", "update", request);
		assertEquals("Changed", cell("SELECT FULL_NAME FROM SEC_USER WHERE USER_ID=" + strID));
		assertEquals(StringUtil.encrypt("first", "MD5"), cell("SELECT PASSWORD FROM SEC_USER WHERE USER_ID=" + strID));
		assertNull(cell("SELECT GROUP_ID FROM SEC_GROUP_USER WHERE USER_ID=" + strID));

		request = new DDTP();
		request.setString("mstrPrimaryKey", strID);
		AppClient.sendRequest("UserBean", "delete", request);
		assertNull(cell("SELECT USER_ID FROM SEC_USER WHERE USER_ID=" + strID));
		assertNull(cell("SELECT USER_ID FROM SEC_USER_MODULE WHERE USER_ID=" + strID));
	}

	@Test
	void duplicateNameAndSystemUserAreRefused() throws Exception {
		assertEquals("FSS-00011", reason(assertThrows(Exception.class,
				() -> AppClient.sendRequest("UserBean", "insert", user("admin", "x")))));
		DDTP request = user("ADMIN", "***************");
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
		assertTrue(vtPOS.contains(row("P7001", "Shop", "", "7001", "3")), vtPOS.toString());
	}
}
