/*
 * Tests the schedules and IP rules windows as a user drives them. Once per class, members are
 * seeded: group 8151 and users 8101 to 8103, each with password "pw". Each test opens one form,
 * fills it on the event dispatch thread through helpers that set fields, apply time presets and
 * pick members in a tree, and saves with the control buttons. It then checks the SEC_SCHEDULE and
 * SEC_IP tables. Login checks run in a new session and record the refusal code; ADMIN always logs
 * back in so the open window keeps working.
 */
package com.vellanix.admin;

import static com.vellanix.admin.UserBeanTest.cell;
import static com.vellanix.admin.UserBeanTest.row;
import static org.junit.jupiter.api.Assertions.*;

import com.vellanix.admin.form.PanelMemberPermission;
import com.vellanix.admin.form.PanelMemberSelection;
import com.vellanix.admin.util.AppClient;
import com.vellanix.ddtp.DDTP;
import com.vellanix.dictionary.ErrorDictionary;
import com.vellanix.swing.FormData;
import com.vellanix.swing.JXCombo;
import com.vellanix.swing.JXText;
import com.vellanix.swing.PanelControlButton;
import com.vellanix.swing.VectorTable;
import com.vellanix.util.StringUtil;

import java.awt.Window;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The schedules and IP rules windows as the menu opens them; members are named like "U8101".
 */
public class FormScheduleIPTest {
	private Window mwnd;
	private FormData mfd;

	@BeforeAll
	static void members() throws Exception {
		// The server and seeded rows are shared by every test in the class.
		TestServer.start();
		TestServer.sql("INSERT INTO SEC_GROUP (GROUP_ID, GROUP_NAME, STATUS) VALUES (8151, 'G8151', 1)");
		// Each user's password is StringUtil.encrypt of "pw" with "MD5", matching the password the
		// login helper sends.
		for (int i = 8101; i <= 8103; i++)
			TestServer.sql("INSERT INTO SEC_USER (USER_ID, USER_NAME, PASSWORD, STATUS, PASSWORD_EXPIRE_STATUS, LAST_CHANGE_PASSWORD)"
					+ " VALUES (?, ?, ?, 1, 1, SYSDATE)", i, "U" + i, StringUtil.encrypt("pw", "MD5"));
	}

	private void open(String strForm) throws Exception {
		UiTest.loginAdmin();
		mwnd = UiTest.open("com.vellanix.admin.form." + strForm);
		mfd = UiTest.formData(mwnd);
	}

	@AfterEach
	void close() throws Exception {
		run(() -> mwnd.dispose());
	}

	private static void run(Runnable action) throws Exception {
		UiTest.onEdt(() -> {
			action.run();
			return null;
		});
	}

	private PanelControlButton buttons() {
		return (PanelControlButton) mfd.getLayout("ControlButton");
	}

	private VectorTable table(String strName) {
		return (VectorTable) mfd.getControl(strName);
	}

	/**
	 * Searches preorder for a node whose key, row element 3 followed by element 0, equals
	 * strMember, e.g. "U" and "8101" give "U8101". It returns null when none matches, and callers
	 * then fail on getUserObject.
	 */
	private static DefaultMutableTreeNode node(JTree tree, String strMember) {
		Enumeration enm = ((DefaultMutableTreeNode) tree.getModel().getRoot()).preorderEnumeration();
		while (enm.hasMoreElements()) {
			DefaultMutableTreeNode nd = (DefaultMutableTreeNode) enm.nextElement();
			Vector vt = nd.getUserObject() instanceof Vector ? (Vector) nd.getUserObject() : null;
			if (vt != null && strMember.equals("" + vt.elementAt(3) + vt.elementAt(0)))
				return nd;
		}
		return null;
	}

	/** Null when the user logs in (new session), else the reason; then ADMIN logs in again. */
	private static String login(String strUser) throws Exception {
		// The member logs in on a fresh session; whatever the outcome, ADMIN logs in again below
		// for the window's later requests.
		TestServer.newSession();
		String strReason = null;
		try {
			TestServer.login(strUser, "pw");
		} catch (Exception ex) {
			strReason = TestServer.reason(ex);
			// a refused login leaves no user in the session: its next call is refused as not logged in
			assertTrue(assertThrows(Exception.class, () -> AppClient.sendRequest("PermissionBean", "queryMenuData", new DDTP()))
					.getMessage().startsWith("SESSION_EXPIRED"));
		}
		UiTest.loginAdmin();
		return strReason;
	}

	/** Name, status active, a preset on Week rows iFrom..iTo (0 Monday ... 6 Sunday), members. */
	private void fill(String strName, int iFrom, int iTo, String strPreset, String... astrMember) {
		((JXText) mfd.getField("ScheduleName")).setText(strName);
		((JXCombo) mfd.getField("Status")).setSelectedValue("1");
		// The preset button applies its times to the Week rows selected here.
		table("Week").setRowSelectionInterval(iFrom, iTo);
		((JButton) mfd.getControl(strPreset)).doClick();
		for (int i = 0; i < astrMember.length; i++)
			((Vector) node(((PanelMemberSelection) mfd.getControl("Member")).getTree(), astrMember[i]).getUserObject()).setElementAt("TRUE", 5);
	}

	private void search(String strName, String strStatus) throws Exception {
		run(() -> {
			// Search switches the form into query mode; Save then runs the query with the entered
			// name and status, where an empty status matches either status.
			buttons().btnSearch.doClick();
			((JXText) mfd.getField("ScheduleName")).setText(strName);
			((JXCombo) mfd.getField("Status")).setSelectedValue(strStatus);
			buttons().btnSave.doClick();
		});
	}

	private static String schedule(String strName) throws Exception {
		return cell("SELECT SCHEDULE_ID FROM SEC_SCHEDULE WHERE SCHEDULE_NAME='" + strName + "'");
	}

	@Test
	void addsWorkingHoursOnChosenDaysForAUserAndAGroup() throws Exception {
		open("FormSchedule");
		search("none", "");
		run(() -> {
			buttons().btnAdd.doClick();
			fill("S8101", 0, 4, "WorkingTime", "U8101", "G8151");
			buttons().btnSave.doClick();
		});
		String strID = schedule("S8101");
		// Monday to Friday, Week rows 0 to 4, are expected as DAY_ID '2' to '6' with the
		// WorkingTime hours 08:00:00 to 17:30:00.
		assertEquals("5", cell("SELECT COUNT(*) FROM SEC_SCHEDULE_DETAIL WHERE SCHEDULE_ID=" + strID
				+ " AND DAY_ID BETWEEN '2' AND '6' AND START_TIME='08:00:00' AND END_TIME='17:30:00'"));
		assertEquals("8101", cell("SELECT USER_ID FROM SEC_USER_SCHEDULE WHERE SCHEDULE_ID=" + strID));
		assertEquals("8151", cell("SELECT GROUP_ID FROM SEC_GROUP_SCHEDULE WHERE SCHEDULE_ID=" + strID));
		// a day chosen by keyboard (no adjusting event) shows its own times
		run(() -> table("Week").changeSelectedRow(5));
		assertEquals(0, table("Time").getRowCount());
		// after Apply All, an edit of the shown day's times is saved
		run(() -> {
			buttons().btnModify.doClick();
			((JButton) mfd.getControl("ApplyAll")).doClick();
			table("Time").setValueAt("12:00:00", 0, 1);
			buttons().btnSave.doClick();
		});
		// Expects seven detail rows whose smallest END_TIME is the edited 12:00:00.
		assertEquals("7 12:00:00", cell("SELECT COUNT(*) || ' ' || MIN(END_TIME) FROM SEC_SCHEDULE_DETAIL WHERE SCHEDULE_ID=" + strID));
	}

	@Test
	void refusesAnIntervalThatEndsBeforeItStarts() throws Exception {
		open("FormSchedule");
		run(() -> {
			buttons().btnAdd.doClick();
			fill("S8102", 0, 0, "WorkingTime");
			// Column 1 is the end time, so 07:00:00 ends before the preset's 08:00:00 start.
			table("Time").getRow(0).setElementAt("07:00:00", 1);
		});
		String strEnd = mfd.getDictionary().getString("EndTime");
		assertEquals(ErrorDictionary.getString("FSS-00003", strEnd, mfd.getDictionary().getString("StartTime")),
				UiTest.answer(() -> buttons().btnSave.doClick(), 0));
		assertNotEquals("", strEnd);
		run(() -> buttons().btnCancel.doClick());
		// After Cancel the refused schedule was never written.
		assertNull(schedule("S8102"));
	}

	@Test
	void modifiesCopiesSearchesAndDeletesSchedules() throws Exception {
		open("FormSchedule");
		run(() -> {
			buttons().btnAdd.doClick();
			fill("M8103", 0, 0, "FreeTime");
			buttons().btnSave.doClick();
			buttons().btnModify.doClick();
			fill("M8103", 1, 1, "24", "U8101");
			buttons().btnSave.doClick();
			buttons().btnAddCopy.doClick();
			((JXText) mfd.getField("ScheduleName")).setText("M8104");
			buttons().btnSave.doClick();
		});
		// The copy is expected to carry four detail rows and member U8101 from the modified M8103.
		assertEquals("4", cell("SELECT COUNT(*) FROM SEC_SCHEDULE_DETAIL WHERE SCHEDULE_ID=" + schedule("M8104")));
		assertEquals("8101", cell("SELECT USER_ID FROM SEC_USER_SCHEDULE WHERE SCHEDULE_ID=" + schedule("M8104")));
		// Both schedules are active, so a search for status 0 finds neither.
		search("M81", "0");
		assertEquals(0, table("ScheduleList").getRowCount());
		search("M81", "");
		assertEquals(2, table("ScheduleList").getRowCount());
		// Both rows are selected, so one confirmed Remove deletes both; the empty run flushes the
		// event queue before the check.
		run(() -> table("ScheduleList").setRowSelectionInterval(0, 1));
		UiTest.answer(() -> buttons().btnRemove.doClick(), 0);
		run(() -> {});
		assertNull(cell("SELECT SCHEDULE_ID FROM SEC_SCHEDULE WHERE SCHEDULE_NAME LIKE 'M81%'"));
	}

	@Test
	void aUserLogsInOnlyInsideHisSchedule() throws Exception {
		open("FormSchedule");
		// Maps Calendar's Sunday=1..Saturday=7 to Week rows Monday 0..Sunday 6, e.g. Monday (2)
		// gives 7 % 7 = 0 and Sunday (1) gives 6.
		int iToday = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
		run(() -> {
			buttons().btnAdd.doClick();
			// Only tomorrow is scheduled, so a login today is refused with FSS-00013.
			fill("S8105", (iToday + 1) % 7, (iToday + 1) % 7, "WorkingTime", "U8102");
			buttons().btnSave.doClick();
		});
		assertEquals("FSS-00013", login("U8102"));
		run(() -> {
			buttons().btnModify.doClick();
			// Adding today with the 24 preset makes the same login succeed.
			fill("S8105", iToday, iToday, "24");
			buttons().btnSave.doClick();
		});
		assertNull(login("U8102"));
	}

	/** Add: name, status active, patterns strIP and "*", then each "member=access". */
	private void addRule(String strName, String strIP, String... astrAccess) {
		buttons().btnAdd.doClick();
		((JXText) mfd.getField("Name")).setText(strName);
		((JXCombo) mfd.getField("Status")).setSelectedValue("1");
		((VectorTable) mfd.getField("IPList")).setData(row(row(strIP), row("*")));
		JTree tree = ((PanelMemberPermission) mfd.getControl("Member")).getTree();
		for (int i = 0; i < astrAccess.length; i++) {
			// the tree's editor, as a user picks the access
			tree.startEditingAtPath(new TreePath(node(tree, astrAccess[i].split("=")[0]).getPath()));
			((JXCombo) tree.getCellEditor()).setSelectedValue(astrAccess[i].substring(astrAccess[i].indexOf('=') + 1));
		}
	}

	private static String rule(String strName) throws Exception {
		return cell("SELECT IP_ID FROM SEC_IP WHERE NAME='" + strName + "'");
	}

	@Test
	void anIPRuleDeniesAUserWhoThenCannotLogIn() throws Exception {
		open("FormIP");
		run(() -> {
			addRule("R8201", "10.1.*", "U8103=0", "G8151=1");
			buttons().btnSave.doClick();
		});
		assertEquals("0", cell("SELECT GRANT_TYPE FROM SEC_IP_USER WHERE USER_ID=8103 AND IP_ID=" + rule("R8201")));
		assertEquals("1", cell("SELECT GRANT_TYPE FROM SEC_IP_GROUP WHERE GROUP_ID=8151 AND IP_ID=" + rule("R8201")));
		assertEquals("2", cell("SELECT COUNT(*) FROM SEC_IP_DETAIL WHERE IP_ID=" + rule("R8201")));
		// The rule's deny for U8103 makes that user's login fail with FSS-00022.
		assertEquals("FSS-00022", login("U8103"));
	}

	@Test
	void modifiesCopiesAndDeletesIPRules() throws Exception {
		open("FormIP");
		run(() -> {
			addRule("R8202", "10.2.*", "U1=1");
			buttons().btnSave.doClick();
		});
		// ADMIN is on the rule: FSS-10002 from the window's texts, with the context merged
		UiTest.answer(() -> buttons().btnRemove.doClick(), 0);
		assertTrue(UiTest.answer(() -> {}, 0).endsWith("(IPBean.delete)."));
		FormData fdMember = UiTest.formData(mfd.getControl("Member"));
		run(() -> {
			buttons().btnModify.doClick();
			((JButton) fdMember.getControl("CleanAll")).doClick();
			((JXText) mfd.getField("Description")).setText("D8202");
			buttons().btnSave.doClick();
			buttons().btnAddCopy.doClick();
			((JXText) mfd.getField("Name")).setText("R8203");
			buttons().btnSave.doClick();
		});
		// The copy keeps the modified description and both patterns.
		assertEquals("D8202", cell("SELECT DESCRIPTION FROM SEC_IP WHERE NAME='R8203'"));
		assertEquals("2", cell("SELECT COUNT(*) FROM SEC_IP_DETAIL WHERE IP_ID=" + rule("R8203")));
		assertNull(cell("SELECT USER_ID FROM SEC_IP_USER WHERE IP_ID=" + rule("R8202")));
		// Selects the row before last, which the test expects to be R8202 with its copy R8203
		// after it.
		run(() -> table("IPGroupList").changeSelectedRow(table("IPGroupList").getRowCount() - 2));
		UiTest.answer(() -> buttons().btnRemove.doClick(), 0);
		run(() -> {});
		assertNull(rule("R8202"));
	}

	@Test
	void reordersIPRulesWithTopUpDownAndEnd() throws Exception {
		open("FormIP");
		run(() -> {
			addRule("R8204", "10.4.*");
			buttons().btnSave.doClick();
		});
		int iLast = table("IPGroupList").getRowCount() - 1;
		String[] astrButton = {"Top", "Down", "End", "Up"};
		// Expected row of R8204 after each button: Top 0, Down 1, End last, Up last - 1; the table
		// position and the stored ORD must both match it.
		int[] aiRow = {0, 1, iLast, iLast - 1};
		for (int i = 0; i < astrButton.length; i++) {
			String strButton = astrButton[i];
			run(() -> ((JButton) mfd.getControl(strButton)).doClick());
			assertEquals(rule("R8204"), table("IPGroupList").getRow(aiRow[i]).elementAt(0));
			assertEquals("" + aiRow[i], cell("SELECT ORD FROM SEC_IP WHERE IP_ID=" + rule("R8204")));
		}
		// The newest module log entry must record the reorder as ACTION_TYPE "U".
		assertEquals("U", cell("SELECT ACTION_TYPE FROM SEC_MODULE_LOG WHERE LOG_ID=(SELECT MAX(LOG_ID) FROM SEC_MODULE_LOG)"));
	}
}
