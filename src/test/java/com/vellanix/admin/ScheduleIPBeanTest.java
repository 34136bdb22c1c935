package com.vellanix.admin;

import static com.vellanix.admin.UserBeanTest.cell;
import static com.vellanix.admin.TestServer.reason;
import static com.vellanix.admin.UserBeanTest.row;
import static org.junit.jupiter.api.Assertions.*;

import com.vellanix.admin.util.AppClient;
import com.vellanix.ddtp.DDTP;
import com.vellanix.util.StringUtil;

import java.util.Calendar;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * ScheduleBean and IPBean over HTTP, as FormSchedule and FormIP call them, and what they do to a
 * user's login.
 */
public class ScheduleIPBeanTest {
	@BeforeEach
	void setUp() throws Exception {
		TestServer.start();
		TestServer.login("ADMIN", "admin");
	}

	private static void user(int iID) throws Exception {
		TestServer.sql("INSERT INTO SEC_USER (USER_ID, USER_NAME, PASSWORD, STATUS, PASSWORD_EXPIRE_STATUS, LAST_CHANGE_PASSWORD)"
				+ " VALUES (?, ?, ?, 1, 1, SYSDATE)", iID, "U" + iID, StringUtil.encrypt("pw", "MD5"));
	}

	/** Logs the user in from a new session (null when it succeeds, else the error), then ADMIN back. */
	private static String login(int iID) throws Exception {
		TestServer.newSession();
		String strReason = null;
		try {
			TestServer.login("U" + iID, "pw");
		} catch (Exception ex) {
			strReason = reason(ex);
		}
		TestServer.newSession();
		TestServer.login("ADMIN", "admin");
		return strReason;
	}

	/** The row of a member tree whose id and type match, searched depth first. */
	private static Vector member(Vector vtTree, String strID, String strType) {
		for (int i = 0; i < vtTree.size(); i++) {
			Vector vtRow = (Vector) vtTree.elementAt(i);
			if (vtRow.elementAt(0).equals(strID) && vtRow.elementAt(3).equals(strType))
				return vtRow;
			Vector vtFound = vtRow.size() > 6 ? member((Vector) vtRow.elementAt(6), strID, strType) : null;
			if (vtFound != null)
				return vtFound;
		}
		return null;
	}

	@Test
	void schedulesDecideWhenAUserMayLogIn() throws Exception {
		user(7201);
		String strToday = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
		String strOtherDay = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 + 1);
		DDTP request = new DDTP();
		request.setString("mstrScheduleName", "S7201");
		request.setString("mstrStatus", "1");
		request.setVector("mvtAccessTime", row(row(strOtherDay, "08:00:00", "17:00:00")));
		request.setVector("mvtMember", row(row("7201", "U")));
		String strID = AppClient.sendRequest("ScheduleBean", "insert", request).getString("mstrPrimaryKey");
		assertEquals("FSS-00013", login(7201));

		// FormSchedule.search: fetch for the member tree, then query with the same request
		DDTP search = new DDTP();
		search.setString("mstrScheduleName", "S7201");
		search.setString("mstrStatus", "");
		search.setVector("mvtMember", row(row("7201", "U")));
		assertEquals("", member(AppClient.sendRequest("ScheduleBean", "fetch", search).getVector("mvtMember"), "7201", "U").elementAt(5));
		assertEquals(row(row(strID, "S7201", "1", row(row(strOtherDay, "08:00:00", "17:00:00")), row("7201"), new Vector())),
				AppClient.sendRequest("ScheduleBean", "query", search).getReturn());
		search.setString("mstrPrimaryKey", strID);
		assertEquals("TRUE", member(AppClient.sendRequest("ScheduleBean", "fetch", search).getVector("mvtMember"), "7201", "U").elementAt(5));

		request.setString("mstrPrimaryKey", strID);
		request.setVector("mvtAccessTime", row(row(strOtherDay, "08:00:00", "17:00:00"), row(strToday, "0:00:00", "23:59:59")));
		AppClient.sendRequest("ScheduleBean", "update", request);
		assertNull(login(7201));

		request.setVector("mvtAccessTime", row(row(strOtherDay, "08:00:00", "17:00:00")));
		AppClient.sendRequest("ScheduleBean", "update", request);
		AppClient.sendRequest("ScheduleBean", "delete", request);
		assertNull(cell("SELECT SCHEDULE_ID FROM SEC_USER_SCHEDULE WHERE SCHEDULE_ID=" + strID));
		assertNull(login(7201));
	}

	@Test
	void ipRulesDecideWhereAUserMayLogInFrom() throws Exception {
		user(7202);
		Vector vtTree = (Vector) AppClient.sendRequest("IPBean", "queryMemberStructure", new DDTP()).getReturn();
		assertNotNull(member(vtTree, "7202", "U"));

		DDTP request = new DDTP();
		request.setString("mstrName", "IP7202");
		request.setString("mstrDescription", "Deny");
		request.setString("mstrGrantType", "0");
		request.setString("mstrStatus", "1");
		request.setString("mstrOrder", "5");
		request.setVector("mvtMember", row(row("7202", "U", "0")));
		request.setVector("mvtIP", row(row("*")));
		String strID = AppClient.sendRequest("IPBean", "insert", request).getString("mstrPrimaryKey");
		assertEquals("FSS-00022", login(7202));
		assertEquals("FSS-00011", reason(assertThrows(Exception.class, () -> AppClient.sendRequest("IPBean", "insert", request))));

		Vector vtRule = (Vector) AppClient.sendRequest("IPBean", "query", new DDTP()).getReturn();
		assertTrue(vtRule.contains(row(strID, "5", "IP7202", "Deny", "0", "1", row(row("*")), row(row("7202", "0")), new Vector())));

		request.setString("mstrPrimaryKey", strID);
		request.setVector("mvtMember", row(row("7202", "U", "1")));
		AppClient.sendRequest("IPBean", "update", request);
		assertNull(login(7202));

		DDTP order = new DDTP();
		order.setVector("mvtChange", row(row(strID, "6")));
		AppClient.sendRequest("IPBean", "updateOrder", order);
		assertEquals("6", cell("SELECT ORD FROM SEC_IP WHERE IP_ID=" + strID));
		assertEquals("U", cell("SELECT ACTION_TYPE FROM SEC_MODULE_LOG WHERE LOG_ID=(SELECT MAX(LOG_ID) FROM SEC_MODULE_LOG)"));

		AppClient.sendRequest("IPBean", "delete", request);
		assertNull(cell("SELECT IP_ID FROM SEC_IP_USER WHERE IP_ID=" + strID));
		TestServer.sql("INSERT INTO SEC_IP (IP_ID, NAME, STATUS) VALUES (7203, 'IP7203', 2)");
		request.setString("mstrPrimaryKey", "7203");
		assertEquals("FSS-00005", reason(assertThrows(Exception.class, () -> AppClient.sendRequest("IPBean", "delete", request))));
	}
}
