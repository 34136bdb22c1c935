/*
 * Seeds groups, users and memberships with direct SQL, using ids in the 71xx range, and then
 * drives UserGroupBean over HTTP. It reads the group tree back through query and getRoot, where
 * each group row carries its member list at index 5. The first test follows one group tree through
 * copy, move, restructure, delete and status changes in order, so each step depends on the state
 * the one before left behind. The second test empties SEC_GROUP_USER and restores it in finally.
 */
package com.vellanix.admin;

import static com.vellanix.admin.UserBeanTest.cell;
import static com.vellanix.admin.TestServer.reason;
import static com.vellanix.admin.UserBeanTest.row;
import static org.junit.jupiter.api.Assertions.*;

import com.vellanix.admin.util.AppClient;
import com.vellanix.ddtp.DDTP;

import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * UserGroupBean over HTTP: the group tree and the member actions of FormMember.
 */
public class UserGroupBeanTest {
	@BeforeEach
	void setUp() throws Exception {
		TestServer.start();
		TestServer.login("ADMIN", "admin");
	}

	private static void group(int iID, Object objParent) throws Exception {
		// A null parent inserts a top-level group.
		TestServer.sql("INSERT INTO SEC_GROUP (GROUP_ID, GROUP_NAME, STATUS, PARENT_GROUP) VALUES (?, ?, 1, ?)", iID, "G" + iID, objParent);
	}

	private static Vector user(int iID, Integer iGroup) throws Exception {
		TestServer.sql("INSERT INTO SEC_USER (USER_ID, USER_NAME, FULL_NAME, STATUS, PASSWORD_EXPIRE_STATUS) VALUES (?, ?, 'F', 1, 1)", iID, "U" + iID);
		if (iGroup != null)
			TestServer.sql("INSERT INTO SEC_GROUP_USER (GROUP_ID, USER_ID) VALUES (?, ?)", iGroup, iID);
		// Returns the row the bean is expected to answer for this user: id, type U, name, full
		// name F, status, and password-expire status.
		return row("" + iID, "U", "U" + iID, "F", "1", "1");
	}

	private static Object call(String strFunction, Object... objKeyValue) throws Exception {
		DDTP request = new DDTP();
		// Arguments alternate key then value. A Vector value is sent with setVector, and any other
		// value is cast to String, so it must be one.
		for (int i = 0; i < objKeyValue.length; i += 2) {
			if (objKeyValue[i + 1] instanceof Vector)
				request.setVector((String) objKeyValue[i], (Vector) objKeyValue[i + 1]);
			else
				request.setString((String) objKeyValue[i], (String) objKeyValue[i + 1]);
		}
		return AppClient.sendRequest("UserGroupBean", strFunction, request).getReturn();
	}

	/** The group row of a query answer, whose element 5 is its member list. */
	private static Vector groupRow(String strParentID, String strGroupID) throws Exception {
		// An empty parent id lists the top-level groups. Returns null when the group isn't a child
		// of that parent, which the assertions below use to check moves and deletes.
		Vector vtGroup = (Vector) call("query", "mstrParentID", strParentID);
		for (int i = 0; i < vtGroup.size(); i++)
			if (((Vector) vtGroup.elementAt(i)).elementAt(0).equals(strGroupID))
				return (Vector) vtGroup.elementAt(i);
		return null;
	}

	private static Vector search(String strGroupID, String strUserName) throws Exception {
		return (Vector) call("onSearch", "mstrGroupID", strGroupID, "mstrUserName", strUserName, "mstrFullName", "",
				"mstrUserStatus", "", "mstrPassStatus", "");
	}

	@Test
	void groupTreeAndMemberActions() throws Exception {
		group(7101, null);
		group(7102, 7101);
		Vector vtUser1 = user(7101, 7101);
		Vector vtUser2 = user(7102, null);

		// The root and each group carry their users at index 5, as FormMember reads them
		Vector vtRoot = (Vector) ((Vector) call("getRoot")).elementAt(0);
		assertEquals("R", vtRoot.elementAt(1));
		// User 7102 belongs to no group, so it is listed under the root.
		assertTrue(((Vector) vtRoot.elementAt(5)).contains(vtUser2));
		assertEquals(row("7101", "G", "G7101", "", "1", row(vtUser1)), groupRow("", "7101"));
		assertEquals(row("7102", "G", "G7102", "", "1", new Vector()), groupRow("7101", "7102"));
		// The lowercase filter u710 still finds U7101, and limiting to group 7101 leaves out 7102.
		// With no group filter, both users come back in id order.
		assertEquals(row(vtUser1), search("7101", "u710"));
		assertEquals(row(vtUser1, vtUser2), search("", "U710"));

		// Copy user 2 into group 7102, then move it to 7101
		call("updateUser", "mvtUser", row(vtUser2), "strAction", "COPY", "mstrParentID", "7102", "mstrParentIDOld", "");
		call("updateUser", "mvtUser", row(vtUser2), "strAction", "MOVE", "mstrParentID", "7101", "mstrParentIDOld", "7102");
		assertEquals(row(vtUser1, vtUser2), groupRow("", "7101").elementAt(5));
		assertEquals(new Vector(), groupRow("7101", "7102").elementAt(5));
		assertEquals("FSS-00005", reason(assertThrows(Exception.class, () -> call("forceChangePassword", "mvtUser", row("1")))));

		// Move 7102 to the top, put it back under 7101, then delete 7101: its child goes to the top
		call("updateStructure", "mstrParentID", "", "vtChildID", row("7102"));
		assertNotNull(groupRow("", "7102"));
		call("updateStructure", "mstrParentID", "7101", "vtChildID", row("7102"));
		call("deleteGroup", "mvtGroup", row("7101"));
		assertNull(groupRow("", "7101"));
		assertNotNull(groupRow("", "7102"));
		// Deleting the group also removes its membership rows.
		assertNull(cell("SELECT USER_ID FROM SEC_GROUP_USER WHERE GROUP_ID=7101"));

		// A user with no status is enabled like any other
		TestServer.sql("UPDATE SEC_USER SET STATUS=NULL WHERE USER_ID=7102");
		call("updateUserStatus", "mvtUser", row("7102"), "strUserStatus", "1");
		assertEquals("1", cell("SELECT STATUS FROM SEC_USER WHERE USER_ID=7102"));
	}

	@Test
	void searchFindsUsersInNoGroupWhenNoGroupHasMembers() throws Exception {
		Vector vtMember = TestServer.query("SELECT GROUP_ID, USER_ID FROM SEC_GROUP_USER");
		// The saved rows are put back in finally, each row's GROUP_ID and USER_ID binding to the
		// two placeholders in that order, so other tests see the same memberships.
		TestServer.sql("DELETE FROM SEC_GROUP_USER");
		try {
			Vector vtUser = user(7111, null);
			assertEquals(row(vtUser), search("", "U7111"));
		} finally {
			for (int i = 0; i < vtMember.size(); i++)
				TestServer.sql("INSERT INTO SEC_GROUP_USER (GROUP_ID, USER_ID) VALUES (?, ?)",
						((Vector) vtMember.elementAt(i)).toArray());
		}
	}
}
