/*
 * Drives the users-and-groups window and its user and group entry dialogs against TestServer, with
 * ids in the 86xx range. Each test logs in as ADMIN and seeds groups and users through open, which
 * also opens the window. Groups are then selected on the tree and users in the table, and dialogs
 * are raised with invokeLater through dialog so the test thread can fill them. Results are checked
 * in the database through cell and in the table through names. Swing work runs on the event thread
 * through UiTest.onEdt, and an empty run afterwards waits until the events a click queued have
 * been handled.
 */
package com.vellanix.admin;

import static com.vellanix.admin.UserBeanTest.cell;
import static com.vellanix.admin.UserBeanTest.row;
import static org.junit.jupiter.api.Assertions.*;

import com.vellanix.admin.form.DialogGroupEntry;
import com.vellanix.admin.form.DialogUserEntry;
import com.vellanix.admin.form.FormMember;
import com.vellanix.admin.form.PanelMemberSelection;
import com.vellanix.admin.form.PanelModuleRight;
import com.vellanix.admin.util.AppClient;
import com.vellanix.dictionary.ErrorDictionary;
import com.vellanix.swing.FormData;
import com.vellanix.swing.JXCombo;
import com.vellanix.swing.JXDialog;
import com.vellanix.swing.PanelControlButton;
import com.vellanix.swing.VectorTable;
import com.vellanix.util.StringUtil;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The users and groups window and its entry dialogs against the embedded server; ids 86xx.
 */
public class FormMemberTest {
	private FormMember form;
	private FormData fd;
	private PanelControlButton pcb;

	@BeforeEach
	void login() throws Exception {
		// The main applet is replaced by FormModuleTest.MainApplet, which the window is opened
		// against.
		UiTest.loginAdmin();
		AppClient.setMainApplet(new FormModuleTest.MainApplet());
	}

	@AfterEach
	void close() throws Exception {
		// The window is disposed after every test; form is set by open, which each test calls.
		run(() -> form.dispose());
	}

	/** Groups by id, then users "U<id>" (password "secret") with their group and status. */
	private void open(int[] aiGroup, int... aiUser) throws Exception {
		// aiGroup holds pairs of group id and parent id, where 0 means no parent. aiUser holds
		// triples of user id, group id and status, and the status is also stored as
		// PASSWORD_EXPIRE_STATUS, so a user with status 0 also has expire status 0.
		for (int i = 0; i < aiGroup.length; i += 2)
			TestServer.sql("INSERT INTO SEC_GROUP (GROUP_ID, GROUP_NAME, STATUS, PARENT_GROUP) VALUES (?, ?, 1, ?)", aiGroup[i], "G" + aiGroup[i], aiGroup[i + 1] == 0 ? null : aiGroup[i + 1]);
		for (int i = 0; i < aiUser.length; i += 3) {
			TestServer.sql("INSERT INTO SEC_USER (USER_ID, USER_NAME, FULL_NAME, PASSWORD, STATUS, PASSWORD_EXPIRE_STATUS) VALUES (?, ?, 'F', ?, ?, ?)",
					aiUser[i], "U" + aiUser[i], StringUtil.encrypt("secret", "MD5"), aiUser[i + 2], aiUser[i + 2]);
			TestServer.sql("INSERT INTO SEC_GROUP_USER (GROUP_ID, USER_ID) VALUES (?, ?)", aiUser[i + 1], aiUser[i]);
		}
		form = (FormMember) UiTest.open("com.vellanix.admin.form.FormMember");
		fd = UiTest.formData(form);
		pcb = (PanelControlButton) fd.getLayout("ControlButton");
	}

	private static void run(Runnable action) throws Exception {
		UiTest.onEdt(() -> {
			action.run();
			return null;
		});
	}

	private static void click(FormData fdForm, String strName) {
		((AbstractButton) fdForm.getControl(strName)).doClick();
	}

	private TreePath path(String strGroupID) {
		Vector vt = new Vector();
		// Nodes are put at the front while walking up through the parents. The loop stops once the
		// root node form.getNode("") is first, so the path runs from the root to the group.
		for (TreeNode nd = form.getNode(strGroupID); vt.size() == 0 || vt.elementAt(0) != form.getNode(""); nd = nd.getParent())
			vt.insertElementAt(nd, 0);
		return new TreePath(vt.toArray());
	}

	private void select(String strGroupID) throws Exception {
		run(() -> ((JTree) fd.getControl("Groups")).setSelectionPath(path(strGroupID)));
	}

	private void selectRow(int iRow) throws Exception {
		run(() -> ((VectorTable) fd.getField("Users")).changeSelectedRow(iRow));
	}

	private Vector names() throws Exception {
		Vector vt = new Vector();
		// Column 2 of each table row is read as the user name.
		for (Object obj : UiTest.onEdt(() -> ((VectorTable) fd.getField("Users")).getData()))
			vt.addElement(((Vector) obj).elementAt(2));
		return vt;
	}

	/** Starts an action that opens an entry dialog and returns the dialog. */
	private static JXDialog dialog(Runnable action) throws Exception {
		SwingUtilities.invokeLater(action);
		// The sleep sits in the loop's update clause, so it runs only after a pass that found no
		// showing dialog. 200 passes give about ten seconds.
		for (int i = 0; i < 200; i++, Thread.sleep(50))
			for (Window wnd : Window.getWindows())
				if (wnd instanceof JXDialog && wnd.isShowing())
					return (JXDialog) wnd;
		throw new AssertionError("no dialog");
	}

	private static void set(FormData fdForm, String strField, String strText) throws Exception {
		run(() -> ((JTextComponent) fdForm.getField(strField)).setText(strText));
	}

	/** Clicks OK and waits until the form has taken the dialog's result. */
	private static void ok(FormData fdDialog) throws Exception {
		run(() -> click(fdDialog, "OK"));
		// The empty task runs only after the events queued by OK, so the form has taken the
		// dialog's result when ok returns.
		run(() -> {});
	}

	private void confirm(String strItem) throws Exception {
		UiTest.answer(() -> click(fd, strItem), 0);
		run(() -> {});
	}

	/** Sets the rights below the first module group, ticks row strID of a table. */
	private static void enter(FormData fdDialog, String strAccess, String strTable, String strID, int iColumn) throws Exception {
		PanelModuleRight pnl = (PanelModuleRight) fdDialog.getControl("Module");
		JTree tree = (JTree) UiTest.formData(pnl).getControl("ModuleSelectionTree");
		run(() -> {
			// The first tree row is selected before setValueTree, so the access value is applied
			// under that module group.
			tree.setSelectionRow(0);
			pnl.setValueTree(strAccess, "A");
			// The tick is written straight into the table's data vector: the row whose column 0
			// equals strID gets "TRUE" in column iColumn.
			for (Object obj : ((VectorTable) fdDialog.getField(strTable)).getData())
				if (((Vector) obj).elementAt(0).equals(strID))
					((Vector) obj).setElementAt("TRUE", iColumn);
		});
	}

	@Test
	void groupListsItsUsersAndSubGroupUsers() throws Exception {
		// Group 8602 lies under 8601, and each user is in its own group, so 8601 lists both users.
		// ShowUserChild then drops the sub-group's users, leaving the direct member only.
		open(new int[] {8601, 0, 8602, 8601}, 8601, 8601, 1, 8602, 8602, 1);
		select("8601");
		assertEquals(row("U8601", "U8602"), names());
		run(() -> click(fd, "ShowUserChild"));
		assertEquals(row("U8601"), names());
	}

	@Test
	void searchByNameStatusAndPasswordStatus() throws Exception {
		open(new int[] {8605, 0}, 8605, 8605, 1, 8606, 8605, 0);
		set(fd, "txtUserName", "u860");
		run(() -> {
			((JXCombo) fd.getField("UserStatus")).setSelectedValue("0");
			((JXCombo) fd.getField("ExpireStatus")).setSelectedValue("0");
			click(fd, "btnSearch");
		});
		// Status 0 and expire status 0 leave only U8606, the user seeded with status 0.
		assertEquals(row("U8606"), names());
	}

	@Test
	void addUserIntoSelectedGroupRefusingEmptyAndTakenNames() throws Exception {
		// The schedule gives the dialog's Schedule table a row, 8611, to tick.
		TestServer.sql("INSERT INTO SEC_SCHEDULE (SCHEDULE_ID, SCHEDULE_NAME, STATUS) VALUES (8611, 'S8611', 1)");
		open(new int[] {8611, 0}, 8611, 8611, 1);
		select("8611");
		JXDialog dlg = dialog(() -> click(fd, "AddUser"));
		FormData fdDlg = UiTest.formData(dlg);
		// The group selected in the window comes checked
		assertEquals("8611", ((Vector) ((PanelMemberSelection) fdDlg.getControl("Member")).getData().elementAt(0)).elementAt(0));
		// OK is refused twice: with no name it raises FSS-00002, and with the existing name U8611
		// it raises FSS-00011. Only then is a valid name entered.
		assertEquals(ErrorDictionary.getString("FSS-00002", dlg.getDictionary().getString("UserName")), UiTest.answer(() -> click(fdDlg, "OK"), 0));
		set(fdDlg, "UserName", "U8611");
		assertEquals(ErrorDictionary.getString("FSS-00011"), UiTest.answer(() -> click(fdDlg, "OK"), 0));
		set(fdDlg, "UserName", "N8611");
		set(fdDlg, "Phone", "0901");
		enter(fdDlg, "1", "Schedule", "8611", 2);
		ok(fdDlg);
		String strID = cell("SELECT USER_ID FROM SEC_USER WHERE USER_NAME='N8611' AND PHONE='0901'");
		assertEquals("8611", cell("SELECT GROUP_ID FROM SEC_GROUP_USER WHERE USER_ID=" + strID));
		assertEquals("8611", cell("SELECT SCHEDULE_ID FROM SEC_USER_SCHEDULE WHERE USER_ID=" + strID));
		assertNotEquals("0", cell("SELECT COUNT(*) FROM SEC_USER_MODULE WHERE ACCESS_TYPE=1 AND USER_ID=" + strID));
		// The new user joins the selected group and shows beside U8611.
		assertEquals(row("N8611", "U8611"), names());
	}

	@Test
	void modifyAndCopyUserButNotSystemUser() throws Exception {
		open(new int[] {8621, 0}, 8621, 8621, 1, 8622, 8621, 1, 8623, 8621, 1);
		// ShowUserChild is clicked first, which switches the listing of sub-group users off, so
		// only the group's own users are listed.
		run(() -> click(fd, "ShowUserChild"));
		select("8621");
		selectRow(1);
		FormData fdDlg = UiTest.formData(dialog(() -> pcb.btnModify.doClick()));
		set(fdDlg, "FullName", "Changed");
		ok(fdDlg);
		// Row 1 is U8622, the second of the three users.
		assertEquals("Changed", cell("SELECT FULL_NAME FROM SEC_USER WHERE USER_ID=8622"));
		// the dialog's password mask keeps the password
		assertEquals(StringUtil.encrypt("secret", "MD5"), cell("SELECT PASSWORD FROM SEC_USER WHERE USER_ID=8622"));
		// the group on the tree keeps all its users, the modified one once
		select("");
		select("8621");
		// Reselecting the group reloads its users: all three remain, with the modified one listed
		// once.
		assertEquals(row("U8621", "U8622", "U8623"), names());
		// a password that cannot be encrypted is not sent
		selectRow(0);
		FormData fdPlain = UiTest.formData(dialog(() -> pcb.btnModify.doClick()));
		set(fdPlain, "Password", "plain");
		set(fdPlain, "ConfirmPass", "plain");
		// With the session algorithm set to NONE, the typed password is not sent, so the stored
		// hash stays that of "secret". The algorithm is restored in finally so the following steps
		// hash normally.
		AppClient.setSessionValue("Encrypt.Algorithm", "NONE");
		try {
			UiTest.answer(() -> click(fdPlain, "OK"), 0);
			run(() -> {});
		} finally {
			AppClient.setSessionValue("Encrypt.Algorithm", "MD5");
		}
		assertEquals(StringUtil.encrypt("secret", "MD5"), cell("SELECT PASSWORD FROM SEC_USER WHERE USER_ID=8621"));
		// The dialog is still open after the refused OK; Cancel asks for confirmation, which is
		// answered with option 1.
		UiTest.answer(() -> click(fdPlain, "Cancel"), 1);
		selectRow(0);
		FormData fdCopy = UiTest.formData(dialog(() -> pcb.btnAddCopy.doClick()));
		set(fdCopy, "UserName", "C8621");
		ok(fdCopy);
		// A copy keeps the source user's group, 8621.
		assertEquals("8621", cell("SELECT GROUP_ID FROM SEC_GROUP_USER G, SEC_USER U WHERE G.USER_ID=U.USER_ID AND USER_NAME='C8621'"));
		// ADMIN has status 2: its dialog cannot be confirmed
		assertFalse(UiTest.onEdt(() -> {
			DialogUserEntry dlg = new DialogUserEntry(form, "1", 2);
			dlg.dispose();
			return UiTest.formData(dlg).getControl("OK").isEnabled();
		}));
		// and a right-click on its rights opens no popup
		assertFalse(UiTest.onEdt(() -> {
			DialogUserEntry dlg = new DialogUserEntry(form, "1", 2);
			// The dialog is made non-modal so that setVisible returns, letting the same
			// event-thread task click on it and close it.
			dlg.setModal(false);
			dlg.setVisible(true);
			((JTabbedPane) UiTest.formData(dlg).getControl("Content")).setSelectedComponent(UiTest.formData(dlg).getControl("Module"));
			FormData fdModule = UiTest.formData(UiTest.formData(dlg).getControl("Module"));
			JTree tree = (JTree) fdModule.getControl("ModuleSelectionTree");
			Rectangle rc = tree.getRowBounds(0);
			// A right-click is sent inside the first row's bounds; the popup must stay hidden.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, rc.x + 5, rc.y + 5, 1, false, MouseEvent.BUTTON3));
			boolean bShown = ((JPopupMenu) fdModule.getControl("ModulePopup")).isVisible();
			((JPopupMenu) fdModule.getControl("ModulePopup")).setVisible(false);
			dlg.dispose();
			return bShown;
		}));
	}

	@Test
	void addCopyModifyAndDeleteGroup() throws Exception {
		open(new int[] {8631, 0}, 8631, 8631, 1);
		select("8631");
		FormData fdDlg = UiTest.formData(dialog(() -> click(fd, "AddGroup")));
		// The group selected in the window is proposed as the new group's parent.
		assertEquals("8631", ((JXCombo) fdDlg.getField("ParentGroup")).getSelectedValue());
		set(fdDlg, "GroupName", "A8631");
		// Access "0" is set below the first module group, and row 8631 is ticked in MemberOf
		// column 1.
		enter(fdDlg, "0", "MemberOf", "8631", 1);
		ok(fdDlg);
		String strID = cell("SELECT GROUP_ID FROM SEC_GROUP WHERE GROUP_NAME='A8631' AND PARENT_GROUP=8631");
		// The ticked MemberOf row becomes a SEC_GROUP_USER row for the new group, and the modules
		// carry access type 0.
		assertEquals("8631", cell("SELECT USER_ID FROM SEC_GROUP_USER WHERE GROUP_ID=" + strID));
		assertNotEquals("0", cell("SELECT COUNT(*) FROM SEC_GROUP_MODULE WHERE ACCESS_TYPE=0 AND GROUP_ID=" + strID));
		select(strID);
		FormData fdCopy = UiTest.formData(dialog(() -> pcb.btnAddCopy.doClick()));
		set(fdCopy, "GroupName", "C8631");
		ok(fdCopy);
		// The copy keeps the same membership row, 8631.
		assertEquals("8631", cell("SELECT USER_ID FROM SEC_GROUP_USER G, SEC_GROUP P WHERE G.GROUP_ID=P.GROUP_ID AND GROUP_NAME='C8631'"));
		select(strID);
		FormData fdModify = UiTest.formData(dialog(() -> pcb.btnModify.doClick()));
		set(fdModify, "Description", "D8631");
		ok(fdModify);
		assertEquals("D8631", cell("SELECT DESCRIPTION FROM SEC_GROUP WHERE GROUP_ID=" + strID));
		// a system group's dialog keeps its status, so its OK sends no change
		TestServer.sql("INSERT INTO SEC_GROUP (GROUP_ID, GROUP_NAME, STATUS) VALUES (8632, 'G8632', 2)");
		assertEquals("2", UiTest.onEdt(() -> {
			DialogGroupEntry dlg = new DialogGroupEntry(form, "8632", 2);
			dlg.dispose();
			return ((JXCombo) UiTest.formData(dlg).getField("Status")).getSelectedValue();
		}));
		select(strID);
		// DeleteGroup asks for confirmation, which is answered with option 0, and the group row is
		// then gone.
		confirm("DeleteGroup");
		assertNull(cell("SELECT GROUP_ID FROM SEC_GROUP WHERE GROUP_ID=" + strID));
	}

	@Test
	void removeUserFromGroupThenDeleteUser() throws Exception {
		open(new int[] {8641, 0}, 8641, 8641, 1, 8642, 8641, 1);
		select("8641");
		selectRow(0);
		// RemoveUser deletes only the group link; the user row stays, and DeleteUser below removes
		// U8642 itself.
		confirm("RemoveUser");
		assertNull(cell("SELECT USER_ID FROM SEC_GROUP_USER WHERE USER_ID=8641"));
		// Selecting the root and then the group again reloads the user list from the server.
		select("");
		select("8641");
		assertEquals(row("U8642"), names());
		selectRow(0);
		confirm("DeleteUser");
		assertNull(cell("SELECT USER_ID FROM SEC_USER WHERE USER_ID=8642"));
		assertEquals(row(), names());
	}

	@Test
	void disableEnableAndForcePasswordChange() throws Exception {
		open(new int[] {8651, 0, 8652, 0}, 8651, 8651, 1);
		JTree tree = (JTree) fd.getControl("Groups");
		// A right-click inside a two-group selection keeps both selected
		run(() -> {
			tree.makeVisible(path("8651"));
			tree.setSelectionPaths(new TreePath[] {path("8651"), path("8652")});
			Rectangle rc = tree.getPathBounds(path("8651"));
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, rc.x + 5, rc.y + 5, 1, false, MouseEvent.BUTTON3));
			((JPopupMenu) fd.getControl("PopupGroup")).setVisible(false);
			click(fd, "DisableGroup");
		});
		assertEquals("0", cell("SELECT MAX(STATUS) FROM SEC_GROUP WHERE GROUP_ID IN (8651, 8652)"));
		select("8651");
		selectRow(0);
		run(() -> click(fd, "DisableUser"));
		assertEquals("0", cell("SELECT STATUS FROM SEC_USER WHERE USER_ID=8651"));
		run(() -> {
			click(fd, "EnableUser");
			click(fd, "ForceChangePassword");
		});
		// STATUS 1 joined with PASSWORD_EXPIRE_STATUS 0 gives "10": the user is enabled again and
		// must change the password.
		assertEquals("10", cell("SELECT STATUS || PASSWORD_EXPIRE_STATUS FROM SEC_USER WHERE USER_ID=8651"));
		TestServer.newSession();
		// A new session is needed to log in as U8651. The login reply then carries
		// PasswordExpired.
		assertNotNull(TestServer.login("U8651", "secret").getString("PasswordExpired"));
	}
}
