/*
 * Calls DataClassBean over HTTP through AppClient.sendRequest, with the same request fields that
 * FormDataClass and PanelClassTree send. A single test inserts a parent class and a child class of
 * type 7401. It checks that fetch returns them nested, that query returns the right flags and
 * users, and that updateStructure detaches the child. It then checks that update replaces the
 * details and clears the user links, and that delete removes both classes. Each step depends on
 * the state the one before it left.
 */
package com.vellanix.admin;

import static com.vellanix.admin.UserBeanTest.cell;
import static com.vellanix.admin.TestServer.reason;
import static com.vellanix.admin.UserBeanTest.row;
import static org.junit.jupiter.api.Assertions.*;

import com.vellanix.admin.util.AppClient;
import com.vellanix.ddtp.DDTP;

import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * DataClassBean over HTTP, as FormDataClass and PanelClassTree call it.
 */
public class DataClassBeanTest {
	@BeforeAll
	static void dataType() throws Exception {
		TestServer.start();
		// Data type 7401 lists its values from SEC_RIGHT, so the class detail rows are right
		// codes. User 7401 can then be linked to a class.
		TestServer.sql("INSERT INTO SEC_DATA_TYPE (DATA_TYPE_ID, CODE, NAME, SQL_COMMAND, STATUS)"
				+ " VALUES (7401, 'T7401', 'Rights', 'SELECT RIGHT_CODE, RIGHT_NAME FROM SEC_RIGHT ORDER BY 1', 1)");
		TestServer.sql("INSERT INTO SEC_USER (USER_ID, USER_NAME, STATUS) VALUES (7401, 'U7401', 1)");
	}

	@BeforeEach
	void setUp() throws Exception {
		// Every test logs in again as ADMIN, so no session carries over between tests.
		TestServer.start();
		TestServer.login("ADMIN", "admin");
	}

	/** FormDataClass.add: the form fields with the parent at 0 and the node kind at 6. */
	private static String insert(String strParentID, String strCode, Vector vtUser) throws Exception {
		DDTP request = new DDTP();
		// The parent id is at position 0 and the code at 2. The name is "N" plus the code, so code
		// C7401 is named NC7401.
		request.setVector("mvtParameter", row(strParentID, "7401", strCode, "N" + strCode, "", "1", "", "1"));
		request.setVector("mvtClassDetail", row(row("S"), row("U")));
		request.setVector("mvtUser", vtUser);
		request.setVector("mvtGroup", new Vector());
		return AppClient.sendRequest("DataClassBean", "insert", request).getString("mstrPrimaryKey");
	}

	/**
	 * Every request carries the key and ClassType 7401, plus one more named field. When that name
	 * is ClassType, the same value is written twice.
	 */
	private static DDTP key(String strKey, String strName, Object strValue) {
		DDTP request = new DDTP();
		request.setString("mstrPrimaryKey", strKey);
		request.setString("ClassType", "7401");
		request.setString(strName, (String) strValue);
		return request;
	}

	@Test
	void classesOfATypeWithValuesAndMembers() throws Exception {
		String strParent = insert("", "C7401", row(row("7401", "1")));
		String strChild = insert(strParent, "C7402", new Vector());
		// Codes are compared without regard to case, so "c7401" is refused as a duplicate with
		// FSS-00011.
		assertEquals("FSS-00011", reason(assertThrows(Exception.class, () -> insert("", "c7401", new Vector()))));

		DDTP response = AppClient.sendRequest("DataClassBean", "fetch", new DDTP());
		assertTrue(response.getVector("mvtType").contains(row("7401", "Rights")));
		// The child appears nested in its parent's last element, and both carry "G" in the place
		// that insert filled with "".
		assertTrue(response.getVector("mvtClass").contains(row("7401", row(row(strParent, "7401", "C7401", "NC7401", "", "1", "G", "1",
				row(row(strChild, "7401", "C7402", "NC7402", "", "1", "G", "1", new Vector())))))));
		assertTrue(response.getVector("mvtMember").size() > 0);
		assertEquals(row(row("D", "Delete", "FALSE"), row("I", "Add", "FALSE"), row("S", "View", "FALSE"), row("U", "Modify", "FALSE")),
				AppClient.sendRequest("DataClassBean", "getClassDetailStructure", key("", "ClassType", "7401")).getReturn());

		response = AppClient.sendRequest("DataClassBean", "query", key(strParent, "ClassType", "7401"));
		// The details S and U given at insert make View and Modify TRUE for this class, while the
		// structure call above, which has no key, has every flag FALSE.
		assertEquals(row(row("D", "Delete", "FALSE"), row("I", "Add", "FALSE"), row("S", "View", "TRUE"), row("U", "Modify", "TRUE")),
				response.getReturn());
		assertEquals(row(row("7401", "1")), response.getVector("mvtUser"));

		DDTP request = key("", "ParentID", "");
		request.setVector("vtChildID", row(strChild));
		// An empty ParentID moves each listed child to the top level, leaving its PARENT_ID empty.
		AppClient.sendRequest("DataClassBean", "updateStructure", request);
		assertEquals("", cell("SELECT NVL(TO_CHAR(PARENT_ID), '') FROM SEC_DATA_CLASS WHERE DATA_CLASS_ID=" + strChild));

		request = key(strParent, "Code", "C7401");
		request.setString("Name", "Renamed");
		request.setString("Status", "0");
		request.setVector("mvtClassDetail", row(row("D")));
		// update sends no mvtUser, and afterwards the class has no user link; its detail rows are
		// replaced by D alone.
		AppClient.sendRequest("DataClassBean", "update", request);
		assertEquals(row("Renamed", "0"), TestServer.query("SELECT NAME, STATUS FROM SEC_DATA_CLASS WHERE DATA_CLASS_ID=" + strParent).elementAt(0));
		assertEquals(row(row("D")), TestServer.query("SELECT \"VALUE\" FROM SEC_DATA_CLASS_DETAIL WHERE DATA_CLASS_ID=" + strParent));
		assertNull(cell("SELECT USER_ID FROM SEC_USER_DATA_CLASS WHERE DATA_CLASS_ID=" + strParent));

		// The child was already detached, so the two deletes are independent; both C740x codes
		// must then be gone.
		AppClient.sendRequest("DataClassBean", "delete", key(strParent, "Code", ""));
		AppClient.sendRequest("DataClassBean", "delete", key(strChild, "Code", ""));
		assertNull(cell("SELECT CODE FROM SEC_DATA_CLASS WHERE CODE LIKE 'C740%'"));
	}

}
