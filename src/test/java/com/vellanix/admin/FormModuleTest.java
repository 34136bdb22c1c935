/*
 * Tests the modules and rights window end to end. Before each test, TestServer inserts a fresh
 * group with two child modules and one right. The form is then opened and driven through its tree,
 * menu items and control buttons on the event dispatch thread, and the resulting SEC_MODULE and
 * SEC_MODULE_RIGHT rows are read back. select, enter, row and rights are the shared helpers that
 * find nodes, fill the detail panel and query results. The frame is disposed after every test.
 */
package com.vellanix.admin;

import static org.junit.jupiter.api.Assertions.*;

import com.vellanix.admin.form.PermissionUpdatable;
import com.vellanix.admin.util.AppClient;
import com.vellanix.ddtp.DDTP;
import com.vellanix.swing.DnDTree;
import com.vellanix.swing.FormData;
import com.vellanix.swing.JXFrame;
import com.vellanix.swing.PanelControlButton;
import com.vellanix.swing.VectorTable;

import java.applet.Applet;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The modules and rights window, driven through its widgets against the embedded server. Each test
 * gets its own group "Test<n>" holding modules "Test<n>A" (right S) and "Test<n>B".
 */
public class FormModuleTest {
	/**
	 * Static so it keeps counting across the new instance JUnit makes per test; the step of 10
	 * gives each test its own ids, e.g. the first test uses 9000 to 9002 and the next 9010 to
	 * 9012.
	 */
	private static int miNext = 9000;
	/**
	 * The group's own id; module A is miGroupID + 1 and module B is miGroupID + 2.
	 */
	private int miGroupID;
	private String mstrName;
	private JXFrame form;
	private FormData fd;
	private DnDTree tree;
	private PanelControlButton pcb;

	/** The applet the form asks to refresh its menu after a change. */
	static class MainApplet extends Applet implements PermissionUpdatable {
		public void updateMenuState() {
		}
	}

	@BeforeEach
	void open() throws Exception {
		// The admin session is in place before the form opens, so the form loads with admin
		// permissions.
		UiTest.loginAdmin();
		AppClient.setMainApplet(new MainApplet());
		miGroupID = miNext;
		miNext += 10;
		mstrName = "Test" + miGroupID;
		// One parameterised insert serves the group and both modules; its parameters are id,
		// parent, name, type and order, while description, status and menu flag are fixed.
		String strSQL = "INSERT INTO SEC_MODULE (MODULE_ID, PARENT_ID, MODULE_NAME, MODULE_TYPE, DESCRIPTION, STATUS, INCLUDE_MENU, ORD) VALUES (?, ?, ?, ?, '', 1, 1, ?)";
		// The group has a null parent, so it sits at the top level; A and B below get ORD 0 and 1,
		// which the Up/Down test swaps.
		TestServer.sql(strSQL, miGroupID, null, mstrName, "G", 90);
		TestServer.sql(strSQL, miGroupID + 1, miGroupID, mstrName + "A", "M", 0);
		TestServer.sql(strSQL, miGroupID + 2, miGroupID, mstrName + "B", "M", 1);
		// Only A gets right S, which the browse test expects checked while every other right row
		// is unchecked.
		TestServer.sql("INSERT INTO SEC_MODULE_RIGHT (MODULE_ID, RIGHT_CODE, DESCRIPTION, ACCESS_TYPE) VALUES (?, 'S', 'View A', 0)", miGroupID + 1);
		// Opened after the inserts so the tree it loads already holds the test's group and
		// modules.
		form = (JXFrame) UiTest.open("com.vellanix.admin.form.FormModule");
		fd = UiTest.formData(form);
		tree = (DnDTree) fd.getControl("ModuleList");
		pcb = (PanelControlButton) fd.getLayout("ControlButton");
	}

	@AfterEach
	void close() throws Exception {
		UiTest.onEdt(() -> {
			form.dispose();
			return null;
		});
	}

	/** Selects the node named strName; returns its row. */
	private Vector select(String strName) throws Exception {
		// Walks the tree depth first and matches element 2 of each node's row Vector, the module
		// name; the first match is selected and its row returned, and no match throws an
		// AssertionError out of onEdt.
		return UiTest.onEdt(() -> {
			Enumeration enm = tree.getRoot().depthFirstEnumeration();
			while (enm.hasMoreElements()) {
				DefaultMutableTreeNode nd = (DefaultMutableTreeNode) enm.nextElement();
				if (nd.getUserObject() instanceof Vector && strName.equals(((Vector) nd.getUserObject()).elementAt(2))) {
					// Selecting the path makes the form load that node into its fields and rights
					// table, which the tests read afterwards.
					tree.setSelectionPath(new TreePath(nd.getPath()));
					return (Vector) nd.getUserObject();
				}
			}
			throw new AssertionError("no node " + strName);
		});
	}

	private void run(Runnable action) throws Exception {
		UiTest.onEdt(() -> {
			action.run();
			return null;
		});
	}

	/** Enters the fields and checks the rights whose codes are in strRights. */
	private void enter(String strName, String strStatus, String strMenuType, String strRights) throws Exception {
		run(() -> {
			try {
				fd.setFieldValue("ModuleName", strName);
				fd.setFieldValue("Description", strName + " text");
				fd.setFieldValue("Status", strStatus);
				fd.setFieldValue("MenuType", strMenuType);
			} catch (Exception ex) {
				// setFieldValue throws checked exceptions, which a Runnable cannot pass on, so
				// they are rethrown unchecked.
				throw new RuntimeException(ex);
			}
			VectorTable tbl = (VectorTable) fd.getControl("tbRightList");
			// Column 0 holds the right code and column 3 the check text; a row is checked when its
			// code occurs in strRights, so "SU" checks S and U and "" unchecks all.
			for (int i = 0; i < tbl.getRowCount(); i++)
				tbl.getRow(i).setElementAt(strRights.indexOf((String) tbl.getRow(i).elementAt(0)) >= 0 ? "TRUE" : "FALSE", 3);
		});
	}

	private Vector row(String strWhere) throws Exception {
		// Returned columns are 0 id, 1 parent, 2 type, 3 description, 4 status, 5 menu flag and 6
		// order, compared as strings; null means no row matched.
		Vector vt = TestServer.query("SELECT MODULE_ID, PARENT_ID, MODULE_TYPE, DESCRIPTION, STATUS, INCLUDE_MENU, ORD FROM SEC_MODULE WHERE " + strWhere);
		return vt.size() == 0 ? null : (Vector) vt.elementAt(0);
	}

	private String rights(Object objModuleID) throws Exception {
		String str = "";
		for (Object obj : TestServer.query("SELECT RIGHT_CODE FROM SEC_MODULE_RIGHT WHERE MODULE_ID=" + objModuleID + " ORDER BY RIGHT_CODE"))
			str += ((Vector) obj).elementAt(0);
		return str;
	}

	@Test
	void browseShowsModuleAndItsRights() throws Exception {
		select(mstrName + "A");
		VectorTable tbl = (VectorTable) fd.getControl("tbRightList");
		// The rights table shows for a module and is hidden for a group, as checked after
		// selecting the group.
		assertTrue(tbl.isVisible());
		assertEquals(mstrName + "A", fd.getFieldString("ModuleName"));
		for (int i = 0; i < tbl.getRowCount(); i++) {
			Vector vtRow = tbl.getRow(i);
			assertEquals(vtRow.elementAt(0).equals("S") ? "TRUE" : "FALSE", vtRow.elementAt(3), vtRow.toString());
		}
		assertEquals("View A", tbl.getRow(indexOf(tbl, "S")).elementAt(2));
		select(mstrName);
		assertFalse(tbl.isVisible());
	}

	/**
	 * Returns -1 when the code is absent.
	 */
	private static int indexOf(VectorTable tbl, String strCode) {
		for (int i = 0; i < tbl.getRowCount(); i++)
			if (tbl.getRow(i).elementAt(0).equals(strCode))
				return i;
		return -1;
	}

	@Test
	void addGroupModuleAndSeparatorRefusingAnEmptyName() throws Exception {
		select(mstrName + "A");
		run(() -> ((JMenuItem) fd.getControl("ModuleGroup")).doClick());
		// Saving with an empty name raises a dialog; answer picks option 0 and returns its text,
		// which must name the ModuleName field.
		String strMessage = UiTest.answer(() -> pcb.btnSave.doClick(), 0);
		assertTrue(strMessage.contains(form.getDictionary().getString("ModuleName")), strMessage);
		enter(mstrName + "G", "1", "1", "");
		run(() -> pcb.btnSave.doClick());
		Vector vtGroup = row("MODULE_NAME='" + mstrName + "G'");
		assertEquals("G", vtGroup.elementAt(2));
		// A was selected, so the new group goes beside it under the test's group.
		assertEquals(String.valueOf(miGroupID), vtGroup.elementAt(1));

		select(mstrName + "G");
		run(() -> ((JMenuItem) fd.getControl("Module")).doClick());
		enter(mstrName + "M", "1", "1", "SU");
		run(() -> pcb.btnSave.doClick());
		Vector vtModule = row("MODULE_NAME='" + mstrName + "M'");
		assertEquals(vtGroup.elementAt(0), vtModule.elementAt(1));
		assertEquals("SU", rights(vtModule.elementAt(0)));

		select(mstrName + "M");
		run(() -> ((JMenuItem) fd.getControl("ModuleSeparator")).doClick());
		// The separator follows the selected M inside group G, so it takes ORD 1 and type S.
		assertEquals("S", row("PARENT_ID=" + vtGroup.elementAt(0) + " AND ORD=1").elementAt(2));

		// With nothing selected a separator goes to the top level, and so does one beside it
		run(() -> {
			tree.clearSelection();
			((JMenuItem) fd.getControl("ModuleSeparator")).doClick();
			// Selecting the last top-level node and adding again places the second separator
			// beside it at the top level.
			tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) tree.getRoot().getLastChild()).getPath()));
			((JMenuItem) fd.getControl("ModuleSeparator")).doClick();
		});
		String strTopSeparators = "FROM SEC_MODULE WHERE PARENT_ID IS NULL AND MODULE_TYPE='S'";
		assertEquals(2, TestServer.query("SELECT 1 " + strTopSeparators).size());
		// Top-level separators are outside the test's group, so they are deleted here; the count
		// of 2 relies on none being left over.
		TestServer.sql("DELETE " + strTopSeparators);
	}

	@Test
	void modifyModuleButNotASystemOne() throws Exception {
		// A grant of right S to user 1, so the test can see that it disappears when S is
		// unchecked.
		TestServer.sql("INSERT INTO SEC_USER_MODULE (USER_ID, MODULE_ID, RIGHT_CODE, ACCESS_TYPE) VALUES (1, ?, 'S', 1)", miGroupID + 1);
		select(mstrName + "A");
		run(() -> pcb.btnModify.doClick());
		enter(mstrName + "X", "0", "0", "ID");
		run(() -> pcb.btnSave.doClick());
		Vector vtModule = row("MODULE_NAME='" + mstrName + "X'");
		assertEquals(String.valueOf(miGroupID + 1), vtModule.elementAt(0));
		assertEquals(mstrName + "X text", vtModule.elementAt(3));
		assertEquals("0", vtModule.elementAt(4));
		assertEquals("0", vtModule.elementAt(5));
		assertEquals("DI", rights(miGroupID + 1));
		// the grant of the dropped right S goes with it
		assertEquals(0, TestServer.query("SELECT 1 FROM SEC_USER_MODULE WHERE MODULE_ID=" + (miGroupID + 1)).size());

		// A status 2 module stays locked, also after starting an add and cancelling it
		select("com.vellanix.admin.form.FormModule");
		assertFalse(pcb.btnModify.isEnabled());
		assertFalse(pcb.btnRemove.isEnabled());
		run(() -> ((JMenuItem) fd.getControl("Module")).doClick());
		run(() -> pcb.btnCancel.doClick());
		assertEquals("2", fd.getFieldString("Status"));
		assertFalse(pcb.btnModify.isEnabled());
		assertFalse(pcb.btnRemove.isEnabled());
	}

	@Test
	void moveUpAndDownThenDelete() throws Exception {
		select(mstrName + "B");
		run(() -> ((JButton) fd.getControl("Up")).doClick());
		// Up swaps the ORD values of B and A: B goes from 1 to 0 and A from 0 to 1.
		assertEquals("0", row("MODULE_ID=" + (miGroupID + 2)).elementAt(6));
		assertEquals("1", row("MODULE_ID=" + (miGroupID + 1)).elementAt(6));
		run(() -> ((JButton) fd.getControl("Down")).doClick());
		assertEquals("1", row("MODULE_ID=" + (miGroupID + 2)).elementAt(6));

		select(mstrName + "A");
		// Option 0 confirms the removal; the empty onEdt call waits for queued event work before
		// the database is read.
		UiTest.answer(() -> pcb.btnRemove.doClick(), 0);
		UiTest.onEdt(() -> null);
		assertNull(row("MODULE_ID=" + (miGroupID + 1)));
		// The module's rights are deleted with it.
		assertEquals("", rights(miGroupID + 1));

		// Without the update right, Up and Down stay off after an add is cancelled
		Vector vtPermission = TestServer.login("ADMIN", "admin").getVector("vtPermission");
		// Drops every permission entry whose element 1 is "U", then installs the rest on the
		// client.
		vtPermission.removeIf(obj -> ((Vector) obj).elementAt(1).equals("U"));
		AppClient.setPermissionInfo(vtPermission);
		run(() -> ((JMenuItem) fd.getControl("Module")).doClick());
		run(() -> pcb.btnCancel.doClick());
		assertFalse(((JButton) fd.getControl("Up")).isEnabled());
		assertFalse(((JButton) fd.getControl("Down")).isEnabled());
	}

	@Test
	void menuShowsTheChangesAfterLoggingInAgain() throws Exception {
		select(mstrName + "A");
		run(() -> pcb.btnModify.doClick());
		enter(mstrName + "Renamed", "1", "1", "S");
		run(() -> pcb.btnSave.doClick());
		select(mstrName + "B");
		run(() -> pcb.btnModify.doClick());
		enter(mstrName + "B", "1", "0", "S");
		run(() -> pcb.btnSave.doClick());

		// A new session and login, so the menu is built from the saved rows.
		TestServer.newSession();
		TestServer.login("ADMIN", "admin");
		String strMenu = AppClient.sendRequest("PermissionBean", "queryMenuData", new DDTP()).getReturn().toString();
		assertTrue(strMenu.contains(mstrName + "Renamed"), strMenu);
		// B was saved with MenuType 0, so it is left out of the menu, while the renamed A appears.
		assertFalse(strMenu.contains(mstrName + "B"), strMenu);
	}
}
