/*
 * Exercises PermissionBean through AppClient requests and TestServer.login against the embedded
 * server. It covers login with failure counting, password expiry and the password change rules,
 * the open-session limit, and the menu and rights returned to ADMIN. Each test gets a new user row
 * with the password secret, sets policies through policy, and resetPolicies puts every policy
 * value back to '0' afterwards so the tests stay independent. TestServer.newSession is called
 * wherever a second login must not reuse the current session.
 */
package com.vellanix.admin;

import static com.vellanix.admin.TestServer.reason;
import static org.junit.jupiter.api.Assertions.*;

import com.vellanix.admin.util.AppClient;
import com.vellanix.ddtp.DDTP;
import com.vellanix.util.StringUtil;

import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * PermissionBean over HTTP: login and its checks, password change, menu and rights, session expiry.
 */
public class PermissionBeanTest {
	/**
	 * Static so that it keeps counting across JUnit's per-test instances; users are never deleted,
	 * so each test needs an unused USER_ID and name, starting at 5000.
	 */
	private static int miNextUser = 5000;
	private int miUserID;
	private String mstrUser;

	@BeforeEach
	void setUp() throws Exception {
		TestServer.start();
		miUserID = miNextUser++;
		mstrUser = "USER" + miUserID;
		TestServer.sql("INSERT INTO SEC_USER (USER_ID, USER_NAME, PASSWORD, STATUS, PASSWORD_EXPIRE_STATUS,"
				+ " LAST_CHANGE_PASSWORD, LOGIN_FAILURE_COUNT) VALUES (?, ?, ?, 1, 1, SYSDATE, 0)", miUserID, mstrUser,
				StringUtil.encrypt("secret", "MD5"));
	}

	@AfterEach
	void resetPolicies() throws Exception {
		TestServer.sql("UPDATE SEC_SYSTEM_POLICY SET POLICY_VALUE='0'");
		TestServer.sql("DELETE FROM SEC_SYSTEM_POLICY WHERE POLICY_TYPE IN ('REQUIRE_STRONG_PASSWORD','MINIMUM_PASSWORD_LENGTH')");
	}

	/**
	 * Deletes before inserting, so setting a type that already has a row leaves just one row.
	 */
	private static void policy(String strType, String strValue) throws Exception {
		TestServer.sql("DELETE FROM SEC_SYSTEM_POLICY WHERE POLICY_TYPE=?", strType);
		TestServer.sql("INSERT INTO SEC_SYSTEM_POLICY (POLICY_TYPE, POLICY_VALUE) VALUES (?, ?)", strType, strValue);
	}

	private void assertLoginFails(String strReason, String strPassword) {
		assertEquals(strReason, reason(assertThrows(Exception.class, () -> TestServer.login(mstrUser, strPassword))));
	}

	@Test
	void adminLogsInWithSeededPasswordAndGetsRights() throws Exception {
		// Each permission row is [form class, right letter, flag]; setPermissionInfo hands the
		// rows to the client, which then answers the rights held for a form as one string.
		DDTP response = TestServer.login("ADMIN", "admin");
		Vector vtPermission = response.getVector("vtPermission");
		assertTrue(vtPermission.contains(new Vector(java.util.Arrays.asList(
				"com.vellanix.admin.form.FormMember", "S", "1"))), vtPermission.toString());
		AppClient.setPermissionInfo(vtPermission);
		assertEquals("DISU", AppClient.getPermission("com.vellanix.admin.form.FormMember"));
	}

	@Test
	void wrongPasswordCountsFailuresAndBlocksAtTheLimit() throws Exception {
		// With a limit of 2, the first failure raises LOGIN_FAILURE_COUNT to 1 and the second sets
		// STATUS to 0; after that even the right password is refused, with another reason.
		policy("MAX_LOGIN_FAILURE", "2");
		assertLoginFails("FSS-00006", "wrong");
		assertEquals("1", ((Vector) TestServer.query("SELECT LOGIN_FAILURE_COUNT, STATUS FROM SEC_USER WHERE USER_ID=" + miUserID).elementAt(0)).elementAt(0));
		assertLoginFails("FSS-00006", "wrong");
		assertEquals("0", ((Vector) TestServer.query("SELECT STATUS FROM SEC_USER WHERE USER_ID=" + miUserID).elementAt(0)).elementAt(0));
		Exception ex = assertThrows(Exception.class, () -> TestServer.login(mstrUser, "secret"));
		assertNotEquals("FSS-00006", reason(ex));
	}

	@Test
	void expiredPasswordMustBeChangedFirst() throws Exception {
		// The last change was 100 days ago against a 90-day limit, and 100 > 90, so login succeeds
		// but flags PasswordExpired; other calls are refused until the password is changed.
		TestServer.sql("UPDATE SEC_USER SET LAST_CHANGE_PASSWORD=SYSDATE-100 WHERE USER_ID=?", miUserID);
		policy("PASSWORD_EXPIRE_DURATION", "90");
		assertNotNull(TestServer.login(mstrUser, "secret").getString("PasswordExpired"));
		Exception ex = assertThrows(Exception.class, () -> AppClient.sendRequest("PermissionBean", "queryPermissionData", new DDTP()));
		assertEquals("FSS-10003", reason(ex));

		changePassword("secret", "newsecret");
		assertNotNull(AppClient.sendRequest("PermissionBean", "queryPermissionData", new DDTP()).getReturn());
		TestServer.newSession();
		assertNull(TestServer.login(mstrUser, "newsecret").getString("PasswordExpired"));
	}

	@Test
	void sessionLimitAsksAndCanEndTheOlderSession() throws Exception {
		// With one open session allowed, a second login first gets MaxSessionExceeded; sending
		// DestroyIfExceed=TRUE logs in and ends the older session.
		policy("MAX_OPEN_SESSION_USER", "1");
		TestServer.login(mstrUser, "secret");
		// Kept so that a request can be sent under the first session after it has been ended.
		String strFirstSession = AppClient.getSessionKey();

		TestServer.newSession();
		DDTP request = new DDTP();
		request.setString("strUserName", mstrUser);
		request.setString("strPassword", StringUtil.encrypt("secret", "MD5"));
		assertNotNull(AppClient.sendRequest("PermissionBean", "login", request).getString("MaxSessionExceeded"));
		// The refused session holds no user: its next call is refused as not logged in.
		assertTrue(assertThrows(Exception.class, () -> AppClient.sendRequest("PermissionBean", "queryMenuData", new DDTP()))
				.getMessage().startsWith("SESSION_EXPIRED"));
		request.setString("DestroyIfExceed", "TRUE");
		assertNotNull(AppClient.sendRequest("PermissionBean", "login", request).getVector("vtPermission"));

		// The older session was ended: its next call comes back as the expired-session signal.
		AppClient.setSessionKey(strFirstSession);
		Exception ex = assertThrows(Exception.class, () -> AppClient.sendRequest("PermissionBean", "queryMenuData", new DDTP()));
		assertTrue(ex.getMessage().startsWith("SESSION_EXPIRED"));
	}

	/**
	 * The old and new passwords go as MD5 digests, the form PASSWORD is stored in; RealPassword
	 * carries the new one as plain text.
	 */
	private void changePassword(String strOld, String strNew) throws Exception {
		DDTP request = new DDTP();
		request.setString("OldPassword", StringUtil.encrypt(strOld, "MD5"));
		request.setString("NewPassword", StringUtil.encrypt(strNew, "MD5"));
		request.setString("RealPassword", strNew);
		AppClient.sendRequest("PermissionBean", "changePassword", request);
	}

	@Test
	void changePasswordFollowsThePolicies() throws Exception {
		TestServer.login(mstrUser, "secret");
		// A wrong old password is refused with the same reason as a wrong login password.
		assertEquals("FSS-00006", reason(assertThrows(Exception.class, () -> changePassword("bad", "other"))));

		policy("REQUIRE_STRONG_PASSWORD", "1");
		assertEquals("FSS-10012", reason(assertThrows(Exception.class, () -> changePassword("secret", ""))));
		// Sets the stored password directly, so the next call can send the same value as both old
		// and new, which must be refused.
		TestServer.sql("UPDATE SEC_USER SET PASSWORD=? WHERE USER_ID=?", StringUtil.encrypt("longsecret", "MD5"), miUserID);
		assertEquals("FSS-10014", reason(assertThrows(Exception.class, () -> changePassword("longsecret", "longsecret"))));

		changePassword("longsecret", "longersecret");
		TestServer.newSession();
		assertNotNull(TestServer.login(mstrUser, "longersecret").getVector("vtPermission"));
	}

	@Test
	void menuIsTheSeededTreeInOrder() throws Exception {
		TestServer.login("ADMIN", "admin");
		Vector vtMenu = (Vector) AppClient.sendRequest("PermissionBean", "queryMenuData", new DDTP()).getReturn();
		// Each menu node is a Vector with its label at index 1 and its children at index 3; a
		// child has its form class at index 1.
		Vector vtSystem = (Vector) vtMenu.elementAt(0);
		assertEquals("System", vtSystem.elementAt(1));
		Vector vtChildren = (Vector) vtSystem.elementAt(3);
		assertEquals("com.vellanix.admin.form.FormMember", ((Vector) vtChildren.elementAt(0)).elementAt(1));
		assertEquals("com.vellanix.admin.form.FormModule", ((Vector) vtChildren.elementAt(1)).elementAt(1));

		Vector vtRights = (Vector) AppClient.sendRequest("PermissionBean", "queryPermissionData", new DDTP()).getReturn();
		assertTrue(vtRights.contains(new Vector(java.util.Arrays.asList("com.vellanix.admin.form.FormModule", "D", "1"))));
	}
}
