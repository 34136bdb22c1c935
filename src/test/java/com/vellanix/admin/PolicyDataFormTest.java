/*
 * Drives the system policy, parameter, data type and data class windows as a user would, pressing
 * controls and filling fields on the event thread, and checks the stored rows with direct SQL
 * through cell and policy. open sets mwnd and mfd, which every helper then reads, so it must run
 * before them. buttons gives the window's control-button panel, whose Add, Modify, Search, Save,
 * Cancel and Remove buttons switch the form's mode. Tests that seed rows with 77xx and 78xx ids
 * remove them again, some in finally blocks, since the embedded database is shared between tests.
 */
package com.vellanix.admin;

import static org.junit.jupiter.api.Assertions.*;

import com.vellanix.admin.form.PanelClassTree;
import com.vellanix.admin.form.PanelMemberPermission;
import com.vellanix.admin.util.AppClient;
import com.vellanix.ddtp.DDTP;
import com.vellanix.dictionary.DefaultDictionary;
import com.vellanix.dictionary.ErrorDictionary;
import com.vellanix.swing.FormData;
import com.vellanix.swing.JXCombo;
import com.vellanix.swing.JXFrame;
import com.vellanix.swing.PanelControlButton;
import com.vellanix.swing.VectorTable;

import java.awt.Window;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The system policy, parameter, data type and data class windows, opened as the menu opens them.
 */
public class PolicyDataFormTest {
	private Window mwnd;
	private FormData mfd;

	@BeforeEach
	void setUp() throws Exception {
		UiTest.loginAdmin();
	}

	private void open(String strName) throws Exception {
		mwnd = UiTest.open("com.vellanix.admin.form." + strName);
		mfd = UiTest.formData(mwnd);
	}

	/** Presses a button or check box; for UiTest.answer, which runs it on the event thread. */
	private Runnable press(String strName) {
		return () -> ((AbstractButton) mfd.getControl(strName)).doClick();
	}

	/**
	 * Used where no dialog is expected; press is handed to UiTest.answer when one is.
	 */
	private void click(String strName) throws Exception {
		UiTest.onEdt(() -> { press(strName).run(); return null; });
	}

	private void text(String strName, String strText) throws Exception {
		UiTest.onEdt(() -> { ((JTextField) mfd.getControl(strName)).setText(strText); return null; });
	}

	private PanelControlButton buttons() {
		return (PanelControlButton) mfd.getLayout("ControlButton");
	}

	/** Sets fields (name, value pairs) on the event thread, then presses btn when given. */
	private void fill(AbstractButton btn, String... astr) throws Exception {
		// Arguments come as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException
		// on the last name.
		UiTest.onEdt(() -> {
			for (int i = 0; i < astr.length; i += 2)
				mfd.setFieldValue(astr[i], astr[i + 1]);
			if (btn != null)
				btn.doClick();
			return null;
		});
	}

	private static String cell(String strSQL) throws Exception {
		Vector vt = TestServer.query(strSQL);
		// Returns the first column of the first row, or null when the query finds nothing, which
		// the tests use to check that a row is gone.
		return vt.size() == 0 ? null : (String) ((Vector) vt.elementAt(0)).elementAt(0);
	}

	private static String policy(String strType) throws Exception {
		// The type is put into the SQL text as given.
		return cell("SELECT POLICY_VALUE FROM SEC_SYSTEM_POLICY WHERE POLICY_TYPE='" + strType + "'");
	}

	@Test
	void systemPolicyRefusesANonNumberSavesOnOkAndApplyNotOnCancel() throws Exception {
		try {
			open("FormSystemPolicy");
			// Ticking the check box enables its text field; 'x' is then refused with FSS-00004
			// formatted with the field's label, the window stays open and the stored value stays
			// 0.
			click("MaxLoginFailure");
			text("txtMaxLoginFailure", "x");
			String strLabel = ((JXFrame) mwnd).getDictionary().getString("MaxLoginFailure");
			assertEquals(ErrorDictionary.getString("FSS-00004", strLabel), UiTest.answer(press("OK"), 0));
			assertTrue(mwnd.isShowing());
			assertEquals("0", policy("MAX_LOGIN_FAILURE"));

			text("txtMaxLoginFailure", "3");
			click("ExpireDuration");
			text("txtExpireDuration", "30");
			// OK saves both values and closes the window.
			click("OK");
			assertFalse(mwnd.isShowing());
			assertEquals(Arrays.asList("3", "30"), Arrays.asList(policy("MAX_LOGIN_FAILURE"), policy("PASSWORD_EXPIRE_DURATION")));

			open("FormSystemPolicy");
			click("StrongPassword");
			click("MinimumLength");
			text("txtMinimumLength", "6");
			// Apply saves but keeps the window open, so the same form is edited next.
			click("Apply");
			assertEquals(Arrays.asList("1", "6"), Arrays.asList(policy("REQUIRE_STRONG_PASSWORD"), policy("MINIMUM_PASSWORD_LENGTH")));

			text("txtMaxLoginFailure", "5");
			// Answering 1 to the Cancel prompt closes the window without saving, so
			// MAX_LOGIN_FAILURE stays 3.
			UiTest.answer(press("Cancel"), 1);
			assertFalse(UiTest.onEdt(mwnd::isShowing));
			assertEquals("3", policy("MAX_LOGIN_FAILURE"));

			// no session limit stored: ticking the box lets one be typed; unticked it is stored as 0 and shows off
			TestServer.sql("UPDATE SEC_SYSTEM_POLICY SET POLICY_VALUE=NULL WHERE POLICY_TYPE='MAX_OPEN_SESSION_USER'");
			open("FormSystemPolicy");
			click("AccessSynchronous");
			assertTrue(mfd.getControl("txtAccessSynchronous").isEnabled());
			click("AccessSynchronous");
			click("OK");
			assertEquals("0", policy("MAX_OPEN_SESSION_USER"));
			open("FormSystemPolicy");
			assertFalse(((AbstractButton) mfd.getControl("AccessSynchronous")).isSelected());
			// an edit of the session settings alone is asked about on Cancel
			UiTest.onEdt(() -> { ((JXCombo) mfd.getControl("ChangeInfoUser")).setSelectedValue("1"); return null; });
			// Answering 1 again discards the edit, leaving CHANGE_INFO_CURRENT_USER at 0.
			assertEquals(DefaultDictionary.getString("Confirm.SaveOnExit"), UiTest.answer(press("Cancel"), 1));
			assertEquals("0", policy("CHANGE_INFO_CURRENT_USER"));
		} finally {
			// Puts the touched policies back whether or not an assertion failed.
			TestServer.sql("UPDATE SEC_SYSTEM_POLICY SET POLICY_VALUE='0' WHERE POLICY_TYPE IN ('MAX_LOGIN_FAILURE','PASSWORD_EXPIRE_DURATION','MAX_OPEN_SESSION_USER','CHANGE_INFO_CURRENT_USER')");
			TestServer.sql("DELETE FROM SEC_SYSTEM_POLICY WHERE POLICY_TYPE IN ('REQUIRE_STRONG_PASSWORD','MINIMUM_PASSWORD_LENGTH')");
		}
	}

	@Test
	void parametersAreAddedSearchedModifiedCopiedAndDeleted() throws Exception {
		open("FormParameter");
		PanelControlButton pcb = buttons();
		VectorTable tbl = (VectorTable) mfd.getField("ParameterList");
		String strValue = "SELECT PAR_VALUE FROM AP_PARAM WHERE PAR_NAME=";
		// a deleted change stamp is written again by the next change
		TestServer.sql("DELETE FROM AP_PARAM WHERE PAR_NAME='CONFIGURATION_LAST_CHANGED'");
		UiTest.onEdt(() -> { pcb.btnAdd.doClick(); return null; });
		// Saving the new row also writes CONFIGURATION_LAST_CHANGED again, with PAR_TYPE SYSTEM.
		fill(pcb.btnSave, "ParameterName", "P7500", "ParameterType", "T7500", "Value", "v1", "Description", "d");
		assertEquals("v1", cell(strValue + "'P7500'"));
		assertEquals("SYSTEM", cell("SELECT PAR_TYPE FROM AP_PARAM WHERE PAR_NAME='CONFIGURATION_LAST_CHANGED'"));

		UiTest.onEdt(() -> { pcb.btnSearch.doClick(); return null; });
		// In search mode Save runs the search with the typed criteria, and only P7500 has the type
		// T7500.
		fill(pcb.btnSave, "ParameterType", "T7500");
		assertEquals(1, tbl.getRowCount());

		UiTest.onEdt(() -> { pcb.btnModify.doClick(); return null; });
		fill(pcb.btnSave, "Value", "v2");
		assertEquals("v2", cell(strValue + "'P7500'"));

		UiTest.onEdt(() -> { pcb.btnAddCopy.doClick(); return null; });
		// Add copy starts from the selected row, so P7501 gets P7500's value, v2.
		fill(pcb.btnSave, "ParameterName", "P7501");
		assertEquals("v2", cell(strValue + "'P7501'"));

		// Both T7500 rows are selected and removed in one step.
		UiTest.onEdt(() -> { tbl.selectAll(); pcb.btnRemove.doClick(); return null; });
		assertEquals(0, tbl.getRowCount());
		assertNull(cell("SELECT PAR_NAME FROM AP_PARAM WHERE PAR_TYPE='T7500'"));
		UiTest.onEdt(() -> { mwnd.dispose(); return null; });
	}

	@Test
	void dataTypesAreAddedCheckedModifiedAndDeleted() throws Exception {
		open("FormDataType");
		PanelControlButton pcb = buttons();
		JXCombo cboStatus = (JXCombo) mfd.getField("Status");
		String strName = "SELECT NAME FROM SEC_DATA_TYPE WHERE CODE='T7600'";
		UiTest.onEdt(() -> { pcb.btnAdd.doClick(); return null; });
		// The system status (index 2) cannot be chosen while editing
		assertEquals(Arrays.asList("0", "1"), cboStatus.getValueList());
		fill(pcb.btnSave, "Code", "T7600", "Name", "Rights", "SQLCommand", "SELECT RIGHT_CODE, RIGHT_NAME FROM SEC_RIGHT", "Status", "1");
		assertEquals("Rights", cell(strName));
		// After the save the combo offers the system status 2 again.
		assertEquals(Arrays.asList("0", "1", "2"), cboStatus.getValueList());
		VectorTable tbl = (VectorTable) mfd.getField("DataTypeList");
		// The new row is left selected, with its code in column 1.
		assertEquals("T7600", tbl.getRow(tbl.getSelectedRow()).elementAt(1));

		UiTest.onEdt(() -> { pcb.btnAdd.doClick(); return null; });
		fill(null, "Code", "T7601", "Name", "Bad", "SQLCommand", "SELECT X FROM NOWHERE", "Status", "1");
		// The SQL command is checked on save: the unknown table gets the InvalidSQL message, the
		// form stays in edit mode and nothing is written.
		assertEquals(((JXFrame) mwnd).getDictionary().getString("InvalidSQL"), UiTest.answer(pcb.btnSave::doClick, 0));
		assertTrue(pcb.btnSave.isShowing());
		assertNull(cell("SELECT NAME FROM SEC_DATA_TYPE WHERE CODE='T7601'"));
		// Cancel drops the unsaved row, and Modify then edits the still-selected T7600 row, as the
		// name check below shows.
		UiTest.onEdt(() -> { pcb.btnCancel.doClick(); pcb.btnModify.doClick(); return null; });
		fill(pcb.btnSave, "Name", "Rights 2");
		assertEquals("Rights 2", cell(strName));

		UiTest.onEdt(() -> { pcb.btnRemove.doClick(); mwnd.dispose(); return null; });
		assertNull(cell(strName));
	}

	@Test
	void deletingSeveralDataTypesDeletesTheSelectedOnes() throws Exception {
		// Three types, X1 to X3, with ids 7801 to 7803; only X1 and X2 are selected for removal.
		for (int i = 1; i <= 3; i++)
			TestServer.sql("INSERT INTO SEC_DATA_TYPE VALUES (?, ?, ?, NULL, 'SELECT RIGHT_CODE FROM SEC_RIGHT', 1)", 7800 + i, "X" + i, "X" + i);
		open("FormDataType");
		VectorTable tbl = (VectorTable) mfd.getField("DataTypeList");
		UiTest.onEdt(() -> {
			tbl.clearSelection();
			for (int i = 0; i < tbl.getRowCount(); i++)
				if (tbl.getRow(i).elementAt(1).equals("X1") || tbl.getRow(i).elementAt(1).equals("X2"))
					tbl.addRowSelectionInterval(i, i);
			buttons().btnRemove.doClick();
			mwnd.dispose();
			return null;
		});
		// Only X3 is left, and it is removed here.
		assertEquals("[[X3]]", TestServer.query("SELECT CODE FROM SEC_DATA_TYPE WHERE DATA_TYPE_ID BETWEEN 7801 AND 7803").toString());
		TestServer.sql("DELETE FROM SEC_DATA_TYPE WHERE DATA_TYPE_ID=7803");
	}

	@Test
	void deletingADataTypeDeletesItsClassesWithTheirValuesAndAccess() throws Exception {
		// A type with a top class and a child class; the child has a detail value and user access,
		// and the top class has group access.
		TestServer.sql("INSERT INTO SEC_DATA_TYPE VALUES (7810, 'Y7810', 'Y7810', NULL, 'SELECT RIGHT_CODE FROM SEC_RIGHT', 1)");
		TestServer.sql("INSERT INTO SEC_DATA_CLASS VALUES (7810, NULL, 7810, 'A7810', 'Top', NULL, 1, 0)");
		TestServer.sql("INSERT INTO SEC_DATA_CLASS VALUES (7811, 7810, 7810, 'B7811', 'Child', NULL, 1, 0)");
		TestServer.sql("INSERT INTO SEC_DATA_CLASS_DETAIL VALUES (7811, 'S')");
		TestServer.sql("INSERT INTO SEC_USER_DATA_CLASS VALUES (7811, 1, 1)");
		TestServer.sql("INSERT INTO SEC_GROUP_DATA_CLASS VALUES (7810, 1, 1)");
		DDTP request = new DDTP();
		request.setString("mstrPrimaryKey", "7810");
		AppClient.sendRequest("DataTypeBean", "delete", request);
		String strLog = "SELECT COUNT(*) FROM SEC_TABLE_LOG WHERE LOG_ID=(SELECT MAX(LOG_ID) FROM SEC_MODULE_LOG) AND TABLE_NAME=";
		for (String strTable : new String[] {"SEC_DATA_CLASS", "SEC_DATA_CLASS_DETAIL", "SEC_USER_DATA_CLASS", "SEC_GROUP_DATA_CLASS"}) {
			assertNull(cell("SELECT 1 FROM " + strTable + " WHERE DATA_CLASS_ID IN (7810, 7811)"), strTable);
			// Each deleted row is logged under the latest module log entry: two SEC_DATA_CLASS
			// rows for the two classes, and one row for each other table.
			assertEquals(strTable.equals("SEC_DATA_CLASS") ? "2" : "1", cell(strLog + "'" + strTable + "'"), strTable);
		}
	}

	@Test
	void dataClassesAreBuiltTickedSharedAndKeptAcrossTypes() throws Exception {
		// Type A7700 has no class and comes first; B7701 has one
		TestServer.sql("INSERT INTO SEC_DATA_TYPE VALUES (7700, 'T7700', 'A7700', NULL, 'SELECT RIGHT_CODE, RIGHT_NAME FROM SEC_RIGHT', 1)");
		TestServer.sql("INSERT INTO SEC_DATA_TYPE VALUES (7701, 'T7701', 'B7701', NULL, 'SELECT RIGHT_CODE FROM SEC_RIGHT', 1)");
		TestServer.sql("INSERT INTO SEC_DATA_CLASS VALUES (7701, NULL, 7701, 'C7701', 'Other', NULL, 1, 0)");
		try {
			open("FormDataClass");
			PanelControlButton pcb = buttons();
			PanelClassTree pnl = (PanelClassTree) mfd.getControl("ClassList");
			JXCombo cboType = (JXCombo) mfd.getField("ClassType");
			VectorTable tbl = (VectorTable) mfd.getField("tbClassDetail");
			// Showing type 7700 gives an empty tree, so the class added next is a top-level one.
			UiTest.onEdt(() -> { cboType.setSelectedValue("7700"); return null; });
			assertEquals(0, pnl.getRoot().getChildCount());

			UiTest.onEdt(() -> { pcb.btnAdd.doClick(); return null; });
			fill(null, "Code", "C7700", "Name", "Top", "Status", "1", "AccessType", "0");
			UiTest.onEdt(() -> {
				// Ticks only the detail row whose value is S, in column 2.
				for (int i = 0; i < tbl.getRowCount(); i++)
					tbl.getModel().setValueAt(tbl.getRow(i).elementAt(0).equals("S") ? "TRUE" : "FALSE", i, 2);
				JTree tree = ((PanelMemberPermission) mfd.getControl("MemberList")).getTree();
				DefaultMutableTreeNode ndRoot = (DefaultMutableTreeNode) tree.getModel().getRoot();
				// Gives the ADMIN member node the access value 1, which is saved as ACCESS_TYPE 1
				// in SEC_USER_DATA_CLASS.
				for (int i = 0; i < ndRoot.getChildCount(); i++) {
					DefaultMutableTreeNode nd = (DefaultMutableTreeNode) ndRoot.getChildAt(i);
					if (((Vector) nd.getUserObject()).elementAt(1).equals("ADMIN"))
						tree.getModel().valueForPathChanged(new TreePath(nd.getPath()), "1");
				}
				pcb.btnSave.doClick();
				return null;
			});
			String strKey = cell("SELECT DATA_CLASS_ID FROM SEC_DATA_CLASS WHERE CODE='C7700'");
			assertEquals("S", cell("SELECT \"VALUE\" FROM SEC_DATA_CLASS_DETAIL WHERE DATA_CLASS_ID=" + strKey));
			assertEquals("1", cell("SELECT ACCESS_TYPE FROM SEC_USER_DATA_CLASS WHERE USER_ID=1 AND DATA_CLASS_ID=" + strKey));

			// The ticks stay after the root is shown, and a child added under the new class stays
			// after another type is shown
			TreePath path = new TreePath(((DefaultMutableTreeNode) pnl.getRoot().getChildAt(0)).getPath());
			// Selecting the class, its parent and then the class again reloads the detail, and the
			// S row must still read TRUE.
			UiTest.onEdt(() -> { pnl.setSelectionPath(path); pnl.setSelectionPath(path.getParentPath()); pnl.setSelectionPath(path); return null; });
			assertTrue(tbl.getData().contains(Arrays.asList("S", "View", "TRUE")));
			UiTest.onEdt(() -> { pcb.btnAdd.doClick(); return null; });
			fill(pcb.btnSave, "Code", "C7702", "Name", "Child", "Status", "1", "AccessType", "0");
			// Switching to 7701 and back rebuilds the 7700 tree, and the child C7702 must still be
			// under the first class.
			UiTest.onEdt(() -> { cboType.setSelectedValue("7701"); cboType.setSelectedValue("7700"); return null; });
			assertEquals(1, pnl.getRoot().getChildAt(0).getChildCount());

			UiTest.onEdt(() -> { pnl.setSelectionPath(new TreePath(((DefaultMutableTreeNode) pnl.getRoot().getChildAt(0)).getPath())); return null; });
			// Answering 0 confirms the removal of the top class, after which C7700 is gone.
			UiTest.answer(pcb.btnRemove::doClick, 0);
			UiTest.onEdt(() -> { mwnd.dispose(); return null; });
			assertNull(cell("SELECT CODE FROM SEC_DATA_CLASS WHERE CODE='C7700'"));
		} finally {
			// Removes the seeded class and any child left behind, then both types.
			TestServer.sql("DELETE FROM SEC_DATA_CLASS WHERE CODE IN ('C7701', 'C7702')");
			TestServer.sql("DELETE FROM SEC_DATA_TYPE WHERE DATA_TYPE_ID IN (7700, 7701)");
		}
	}
}
