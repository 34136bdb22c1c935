/*
 * Drives the access log and action log viewer windows through their combos, date fields and
 * buttons on the event thread, and checks what they show against direct queries on the embedded
 * database. Each test logs in as admin, clears the access rows of modules 31 and 32, and adds
 * accesses through AccessLogViewerBean as the menu does. It then opens a window with open, which
 * sets mwnd and mfd for every helper, and searches, selects rows and deletes. The assertions rely
 * on FormDataType being logged as module 31 and FormDataClass as module 32.
 */
package com.vellanix.admin;

import static org.junit.jupiter.api.Assertions.*;

import com.vellanix.admin.util.AppClient;
import com.vellanix.ddtp.DDTP;
import com.vellanix.swing.FormData;
import com.vellanix.swing.JXCombo;
import com.vellanix.swing.JXDatePlus;
import com.vellanix.swing.JXFrame;
import com.vellanix.swing.VectorTable;
import com.vellanix.util.StringUtil;

import java.util.HashSet;
import java.util.Vector;

import javax.swing.JButton;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The access log and action log viewers, opened as the menu opens them, on the embedded server.
 */
public class LogViewerTest {
	private JXFrame mwnd;
	private FormData mfd;

	@BeforeEach
	void setUp() throws Exception {
		UiTest.loginAdmin();
		// Clears both modules' rows so that the counts below start from zero.
		TestServer.sql("DELETE FROM SEC_ACCESS_LOG WHERE MODULE_ID IN (31, 32)");
	}

	/** Logs accesses to a module as AppletMain's menu does before it opens the window. */
	private static void access(String strModule, int iTimes) throws Exception {
		// Each pass sends one logModuleAccess request, so iTimes is the number of rows added.
		for (int i = 0; i < iTimes; i++) {
			DDTP request = new DDTP();
			request.setString("strModule", "com.vellanix.admin.form." + strModule);
			AppClient.sendRequest("AccessLogViewerBean", "logModuleAccess", request);
		}
	}

	private void open(String strForm) throws Exception {
		mwnd = (JXFrame) UiTest.open("com.vellanix.admin.form." + strForm);
		mfd = UiTest.formData(mwnd);
	}

	private VectorTable table(String strName) {
		return (VectorTable) mfd.getField(strName);
	}

	private Runnable click(String strButton) {
		return () -> ((JButton) mfd.getControl(strButton)).doClick();
	}

	/** Chooses combo rows by value (cboAccessTime by its text) and presses Search. */
	private void search(String strUser, String strModule, String strOther) throws Exception {
		// cboAction exists only in the action log window, so strOther is an action type there and
		// the text of an access-time item in the access log window.
		UiTest.onEdt(() -> {
			((JXCombo) mfd.getField("cboUser")).setSelectedValue(strUser);
			((JXCombo) mfd.getField("cboModule")).setSelectedValue(strModule);
			if (mfd.getField("cboAction") != null)
				((JXCombo) mfd.getField("cboAction")).setSelectedValue(strOther);
			else
				((JXCombo) mfd.getField("cboAccessTime")).setSelectedItem(strOther);
			click("Search").run();
			return null;
		});
	}

	/** Sets the from date, and the to date when given, without searching. */
	private void dates(String strFrom, String strTo) throws Exception {
		UiTest.onEdt(() -> {
			((JXDatePlus) (Object) mfd.getField("FromDate")).setText(strFrom);
			if (strTo != null)
				((JXDatePlus) (Object) mfd.getField("ToDate")).setText(strTo);
			return null;
		});
	}

	/**
	 * Collects one column's values row by row, for the contains and indexOf checks.
	 */
	private Vector column(String strTable, int iColumn) {
		Vector vt = new Vector();
		for (int i = 0; i < table(strTable).getRowCount(); i++)
			vt.addElement(table(strTable).getRow(i).elementAt(iColumn));
		return vt;
	}

	@Test
	void accessLogSearchesShowsDetailDeletesAndRefusesBadDates() throws Exception {
		access("FormDataType", 3);
		access("FormDataClass", 1);
		TestServer.sql("INSERT INTO SEC_ACCESS_LOG (USER_ID, MODULE_ID, ACCESS_DATE) VALUES (1, 31, SYSDATE - 3)");
		open("FormAccessLogViewer");
		String strAll = (String) ((JXCombo) mfd.getField("cboAccessTime")).getItemAt(0);

		// Module 31 is counted with 3 accesses and module 32 with one, so only module 31 passes
		// the >= 2 filter.
		search("1", "", ">= 2");
		assertTrue(column("AccessList", 2).contains("31") && !column("AccessList", 2).contains("32"));
		search("", "31", strAll);
		assertEquals(1, table("AccessList").getRowCount());
		// Four module 31 rows exist but the list counts 3, and after the delete one row remains,
		// so the delete takes only the rows that the search counted.
		assertEquals("[1, Administrator, 31, 3]", table("AccessList").getRow(0).subList(0, 4).toString());
		assertEquals(3, table("AccessDetail").getRowCount());
		Vector vtDetail = table("AccessDetail").getRow(0);
		assertTrue(((String) vtDetail.elementAt(0)).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d") && vtDetail.elementAt(1) != null);

		// dates changed after the search do not widen the delete
		dates("01/01/2000", null);
		// Answering 0 confirms the delete, and the prompt text is the dictionary's ConfirmDelete
		// entry.
		assertEquals(mwnd.getDictionary().getString("ConfirmDelete"), UiTest.answer(click("Delete"), 0));
		assertEquals(0, UiTest.onEdt(() -> table("AccessList").getRowCount()));
		assertEquals("[[1]]", TestServer.query("SELECT COUNT(*) FROM SEC_ACCESS_LOG WHERE MODULE_ID=31").toString());
		assertFalse(mfd.getControl("Delete").isEnabled());

		// Accesses on two days: the detail shows the later day first
		for (String strDate : new String[] {"02/01/2024", "01/02/2024"})
			TestServer.sql("INSERT INTO SEC_ACCESS_LOG (USER_ID, MODULE_ID, ACCESS_DATE) VALUES (1, 32, TO_DATE(?, 'DD/MM/YYYY'))", strDate);
		dates("01/01/2024", "29/02/2024");
		search("1", "32", strAll);
		// With DD/MM/YYYY, 02/01/2024 is 2 January and 01/02/2024 is 1 February, so the first
		// detail row is the February access.
		assertEquals("01/02/2024 00:00:00", table("AccessDetail").getRow(0).elementAt(0));
		// with no filter at all the detail lists every access
		DDTP request = new DDTP();
		for (String strKey : new String[] {"strFromDate", "strToDate", "strUser", "strModule"})
			request.setString(strKey, "");
		// Calls queryDetail directly; the two module 32 rows alone make at least two.
		assertTrue(((Vector) AppClient.sendRequest("AccessLogViewerBean", "queryDetail", request).getReturn()).size() >= 2);

		// An empty date and the impossible 31 February are both refused with a message that begins
		// with the FromDate label.
		for (String strDate : new String[] {"", "31/02/2024"}) {
			dates(strDate, null);
			assertTrue(UiTest.answer(click("Search"), 0).startsWith(mwnd.getDictionary().getString("FromDate")));
		}
		UiTest.onEdt(() -> { mwnd.dispose(); return null; });
	}

	@Test
	void accessDetailIsFetchedOnceAndAgreesWithTheCount() throws Exception {
		access("FormDataType", 2);
		open("FormAccessLogViewer");
		search("", "31", (String) ((JXCombo) mfd.getField("cboAccessTime")).getItemAt(0));
		access("FormDataType", 1);
		// A new access after the search must not show up in the selected row's detail
		int iRows = UiTest.onEdt(() -> {
			table("AccessList").clearSelection();
			table("AccessList").changeSelectedRow(0);
			return table("AccessDetail").getRowCount();
		});
		assertEquals(2, iRows);
		// dates changed after a search: each row's detail is still that search's
		access("FormDataClass", 1);
		search("1", "", (String) ((JXCombo) mfd.getField("cboAccessTime")).getItemAt(0));
		// A date range that would match nothing if queried again; the details must still be 3 for
		// module 31 (2 + 1 accesses) and 1 for module 32.
		dates("01/01/2000", "01/01/2000");
		for (String strModule : new String[] {"31", "32"}) {
			assertEquals(strModule.equals("31") ? 3 : 1, (int) UiTest.onEdt(() -> {
				table("AccessList").changeSelectedRow(column("AccessList", 2).indexOf(strModule));
				return table("AccessDetail").getRowCount();
			}));
		}
		UiTest.onEdt(() -> { mwnd.dispose(); return null; });
	}

	@Test
	void actionLogShowsChangedColumnsOfAUserChangeAndDeletes() throws Exception {
		// Creates and then updates a user through UserBean, so that an update action with a
		// FULL_NAME change is logged.
		DDTP request = new DDTP();
		request.setString("mstrUserName", "LOGVIEWER");
		request.setString("mstrFullName", "Old Name");
		request.setString("mstrPassword", StringUtil.encrypt("abc123", "MD5"));
		request.setString("RealPassword", "abc123");
		request.setString("mstrStatus", "1");
		request.setString("mstrPwdExpire", "1");
		request.setString("mstrPrimaryKey", AppClient.sendRequest("UserBean", "insert", request).getString("mstrPrimaryKey"));
		request.setString("mstrFullName", "New Name");
		request.setString("mstrPassword", "***************");
		AppClient.sendRequest("UserBean", "update", request);
		// The newest update log entry; its LOG_ID is then looked up in column 6 of ActionList.
		String strLogID = (String) ((Vector) TestServer.query("SELECT MAX(LOG_ID) FROM SEC_MODULE_LOG WHERE ACTION_TYPE='U'").elementAt(0)).elementAt(0);

		open("FormActionLogViewer");
		search("1", "11", "U");
		// Column 5 holds the action type, so every listed row must be an update.
		assertEquals("[U]", new HashSet(column("ActionList", 5)).toString());
		int iRow = column("ActionList", 6).indexOf(strLogID);
		UiTest.onEdt(() -> {
			table("ActionList").changeSelectedRow(iRow);
			return null;
		});
		// Selecting the row lists the changed tables, with the table name in column 0 and the
		// action type in column 2.
		assertEquals("SEC_USER U", table("ChangedTableList").getRow(0).elementAt(0) + " " + table("ChangedTableList").getRow(0).elementAt(2));
		assertTrue(table("ChangedColumnList").getData().toString().contains("[FULL_NAME, Old Name, New Name]"));

		UiTest.answer(click("Delete"), 0);
		assertFalse(UiTest.onEdt(() -> column("ActionList", 6).contains(strLogID)));
		// Deleting the entry also removes its SEC_TABLE_LOG rows.
		assertEquals("[[0]]", TestServer.query("SELECT COUNT(*) FROM SEC_TABLE_LOG WHERE LOG_ID=" + strLogID).toString());
		UiTest.onEdt(() -> { mwnd.dispose(); return null; });
	}
}
