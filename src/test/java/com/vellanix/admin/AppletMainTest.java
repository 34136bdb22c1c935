/*
 * Drives the administration applet as a user would, against TestServer. It covers login, password
 * change, language and look-and-feel switching, logging of menu windows, a list form's add,
 * modify, search and remove, and logging in again after the session ends. Each test writes the
 * config file, builds and starts the applet through start, and then waits for windows by polling
 * Window.getWindows. UI work runs on the event thread through UiTest.onEdt. Modal dialogs are
 * opened with invokeLater or UiTest.answer, so the test thread stays free to find and fill them.
 * close resets shared Swing state after every test.
 */
package com.vellanix.admin;

import static com.vellanix.admin.UiTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.vellanix.admin.form.AppletMain;
import com.vellanix.admin.form.DialogAbout;
import com.vellanix.admin.form.DialogChangePassword;
import com.vellanix.admin.form.DialogLogin;
import com.vellanix.admin.util.App;
import com.vellanix.admin.util.AppClient;
import com.vellanix.admin.util.DefaultSimpleListForm;
import com.vellanix.dictionary.DefaultDictionary;
import com.vellanix.dictionary.ErrorDictionary;
import com.vellanix.swing.FormData;
import com.vellanix.swing.PanelControlButton;
import com.vellanix.swing.Skin;
import com.vellanix.swing.VectorTable;
import com.vellanix.swing.WindowManager;
import com.vellanix.util.Cache;
import com.vellanix.util.Global;
import com.vellanix.util.StringUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The applet's jobs as a user does them, against the embedded server. */
public class AppletMainTest {
	private static final String ABOUT = "com.vellanix.admin.form.DialogAbout";
	private AppletMain applet;

	@BeforeAll
	static void setUpConfig() throws Exception {
		TestServer.start();
		// A temporary config file keeps tests from reading or overwriting the real one in the
		// user's home.
		Global.FILE_CONFIG = File.createTempFile("config", ".txt").getPath();
		TestServer.sql("CREATE TABLE IF NOT EXISTS TEST_SIMPLE_LIST (ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(50))");
		TestServer.sql("CREATE SEQUENCE IF NOT EXISTS TEST_SIMPLE_LIST_SEQ");
	}

	@AfterEach
	void close() throws Exception {
		// Windows, look and feel, Vietnamese typing and the dictionary are all static state, so
		// they are reset to keep one test's choices from leaking into the next.
		onEdt(() -> {
			WindowManager.closeAll();
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
			Skin.VIETNAMESE_KEY.setEnabled(false);
			applet.changeDictionary("VN");
			return null;
		});
	}

	/** Writes the config file, starts the applet as the host does; returns its login dialog. */
	private DialogLogin start(String... astrConfig) throws Exception {
		Properties prt = new Properties();
		// Arguments come in key/value pairs; an odd count throws ArrayIndexOutOfBoundsException on
		// the last key.
		for (int i = 0; i < astrConfig.length; i += 2)
			prt.setProperty(astrConfig[i], astrConfig[i + 1]);
		Global.storeProperties(prt, Global.FILE_CONFIG);
		applet = onEdt(AppletMain::new);
		run(applet::init);
		// A fresh server session is made and its transmitter is told to report expiry to this
		// applet, so the earlier login does not carry over.
		TestServer.newSession();
		AppClient.transmitter.setExpireListener(applet);
		// start is queued rather than run and awaited, so the test thread can go on to poll for
		// the login dialog while start runs on the event thread.
		SwingUtilities.invokeLater(applet::start);
		return waitFor(DialogLogin.class);
	}

	private static <T extends Window> T waitFor(Class<T> cls) throws Exception {
		// 200 polls 50 ms apart give a window about ten seconds to appear before the test fails.
		for (int i = 0; i < 200; i++) {
			for (Window wnd : Window.getWindows())
				if (cls.isInstance(wnd) && wnd.isShowing())
					return (T) wnd;
			Thread.sleep(50);
		}
		throw new AssertionError(cls.getName() + " was not shown");
	}

	private static void fill(Object objForm, String... astrValue) throws Exception {
		FormData fd = formData(objForm);
		onEdt(() -> {
			for (int i = 0; i < astrValue.length; i += 2)
				fd.setFieldValue(astrValue[i], astrValue[i + 1]);
			return null;
		});
	}

	private static Runnable click(Object objForm, String strName) throws Exception {
		// The click is returned as a Runnable instead of being performed, so each caller chooses
		// how to run it: through UiTest.answer when a message is expected, through invokeLater
		// when a modal dialog opens, or directly on the event thread.
		return ((AbstractButton) formData(objForm).getControl(strName))::doClick;
	}

	private static void run(Runnable task) throws Exception {
		onEdt(() -> {
			task.run();
			return null;
		});
	}

	/** Clicks OK and waits until the dialog has closed and its caller has gone on. */
	private static void okAndWait(Window dlg) throws Exception {
		// OK is queued because it may block in a modal dialog or a login round trip.
		SwingUtilities.invokeLater(click(dlg, "OK"));
		for (int i = 0; i < 200 && dlg.isDisplayable(); i++)
			Thread.sleep(50);
		// Once the dialog is gone, an empty event-thread task flushes whatever the caller queued
		// after it.
		onEdt(() -> null);
	}

	private void login(String strUser) throws Exception {
		DialogLogin dlg = start();
		// Users made by addUser have the password "secret"; ADMIN uses "admin".
		fill(dlg, "UserName", strUser, "Password", strUser.equals("ADMIN") ? "admin" : "secret");
		okAndWait(dlg);
	}

	private JMenuItem menu(String... astrPath) throws Exception {
		Component cmp = formData(applet).getControl("MainMenu");
		for (String strName : astrPath)
			cmp = applet.findMenu((javax.swing.JComponent) cmp, strName);
		return (JMenuItem) cmp;
	}

	private String config(String strKey) throws Exception {
		// The file is read again on every call, so assertions see what the applet last saved, not
		// a cached copy.
		return Global.loadProperties(Global.FILE_CONFIG).getProperty(strKey);
	}

	private static void addUser(int iUserID, String strUser, int iExpireStatus) throws Exception {
		// The stored password is the lowercase MD5 hex of "secret", as StringUtil.encrypt produces
		// it. The expire status is taken from the caller: 0 makes the next login ask for a new
		// password, and 1 does not.
		TestServer.sql("INSERT INTO SEC_USER (USER_ID, USER_NAME, PASSWORD, STATUS, PASSWORD_EXPIRE_STATUS, LAST_CHANGE_PASSWORD,"
				+ " LOGIN_FAILURE_COUNT) VALUES (?, ?, ?, 1, ?, SYSDATE, 0)", iUserID, strUser, StringUtil.encrypt("secret", "MD5"), iExpireStatus);
	}

	@Test
	void startRefusesBadLoginThenLoadsTheMenu() throws Exception {
		DialogLogin dlg = start("UserName", "ADMIN");
		// A UserName saved in the config file pre-fills the login dialog.
		assertEquals("ADMIN", formData(dlg).getFieldString("UserName"));
		fill(dlg, "UserName", "");
		// An empty user name is refused with FSS-00002 and the field's label, and a wrong password
		// with FSS-00006. UiTest.answer returns the raised message text for comparison.
		assertEquals(ErrorDictionary.getString("FSS-00002", dlg.getDictionary().getString("UserName")), answer(click(dlg, "OK"), 0));
		fill(dlg, "UserName", "ADMIN", "Password", "wrong");
		assertEquals(ErrorDictionary.getString("FSS-00006"), answer(click(dlg, "OK"), 0));
		fill(dlg, "Password", "admin");
		okAndWait(dlg);
		assertTrue(((JLabel) formData(applet).getControl("Status")).getText().endsWith(": ADMIN"));
		assertTrue(menu("System", "com.vellanix.admin.form.FormMember").isEnabled());
		assertEquals("ADMIN", config("UserName"));
		// With no window of its own left on the server menu, System still shows Logout and Exit
		TestServer.sql("UPDATE SEC_MODULE SET STATUS=0 WHERE PARENT_ID=1");
		Cache.clearCache();
		try {
			// While logged in, the Login button logs out after a confirmation, which is answered
			// with option 0, and then shows the login dialog again.
			answer(click(applet, "Login"), 0);
			DialogLogin dlgAgain = waitFor(DialogLogin.class);
			fill(dlgAgain, "Password", "admin");
			okAndWait(dlgAgain);
			assertTrue(menu("System").isVisible());
		} finally {
			// Status 2 is restored in finally, so a failed assertion does not leave the System
			// modules off for later tests.
			TestServer.sql("UPDATE SEC_MODULE SET STATUS=2 WHERE PARENT_ID=1");
			Cache.clearCache();
		}
	}

	@Test
	void cancelledChangeOfExpiredPasswordAbortsLogin() throws Exception {
		addUser(8501, "EXPIRED1", 0);
		DialogLogin dlg = start();
		fill(dlg, "UserName", "EXPIRED1", "Password", "secret");
		// Expire status 0 leads to a confirmation followed by the change-password dialog.
		// Cancelling it leaves the user logged out with the login dialog still showing.
		assertEquals(dlg.getDictionary().getString("ConfirmPasswordExpired"), answer(click(dlg, "OK"), 0));
		DialogChangePassword dlgChange = waitFor(DialogChangePassword.class);
		assertEquals(ErrorDictionary.getString("FSS-10003"), answer(click(dlgChange, "Cancel"), 0));
		assertFalse(AppClient.getLoginStatus());
		assertTrue(dlg.isShowing());
	}

	@Test
	void changePasswordChecksConfirmationAndPolicy() throws Exception {
		addUser(8502, "CHANGER1", 1);
		login("CHANGER1");
		SwingUtilities.invokeLater(click(applet, "ChangePassword"));
		DialogChangePassword dlg = waitFor(DialogChangePassword.class);
		// The policy is added only after the dialog opens, so the length rule is read at OK time;
		// a 5-character "short" fails the 8-character minimum with FSS-10013.
		TestServer.sql("INSERT INTO SEC_SYSTEM_POLICY (POLICY_TYPE, POLICY_VALUE) VALUES ('MINIMUM_PASSWORD_LENGTH', '8')");
		try {
			fill(dlg, "OldPassword", "secret", "NewPassword", "short", "ConfirmPassword", "short");
			assertEquals(ErrorDictionary.getString("FSS-10013", "8"), answer(click(dlg, "OK"), 0));
			// The new password now passes the length rule, and the mismatched confirmation is
			// reported with FSS-00007.
			fill(dlg, "NewPassword", "longsecret", "ConfirmPassword", "other");
			assertEquals(ErrorDictionary.getString("FSS-00007"), answer(click(dlg, "OK"), 0));
			fill(dlg, "ConfirmPassword", "longsecret");
			assertEquals(dlg.getDictionary().getString("SuccessMessage"), answer(click(dlg, "OK"), 0));
		} finally {
			TestServer.sql("DELETE FROM SEC_SYSTEM_POLICY WHERE POLICY_TYPE='MINIMUM_PASSWORD_LENGTH'");
		}
	}

	@Test
	void languageFromLoginAndUiMenuIsKeptAndRetexts() throws Exception {
		// The language saved in the config decides the login dialog's text. The language picked in
		// the dialog is saved on a successful login, replacing the earlier one.
		DialogLogin dlg = start("Language", "EN");
		assertEquals("Login", dlg.getTitle());
		fill(dlg, "UserName", "ADMIN", "Password", "admin", "Language", "VN");
		okAndWait(dlg);
		assertEquals("VN", config("Language"));
		JFrame wnd = (JFrame) open("test.SimpleList");
		assertEquals("Danh sách", wnd.getTitle());
		JMenu mnuUI = (JMenu) formData(applet).getControl("UI");
		// The last item of the UI menu is the English choice; it is unselected because VN was
		// chosen at login.
		JMenuItem mnuEN = mnuUI.getItem(mnuUI.getItemCount() - 1);
		assertFalse(mnuEN.isSelected());
		// Choosing English saves it and re-texts the window that is already open, the menu titles
		// and the Login button, which reads Logout while logged in.
		run(mnuEN::doClick);
		assertEquals("EN", config("Language"));
		assertEquals("Simple list", wnd.getTitle());
		assertEquals("System", menu("System").getText());
		assertEquals("Logout", ((JMenuItem) formData(applet).getControl("Login")).getText());
		assertEquals("Users and groups", menu("System", "com.vellanix.admin.form.FormMember").getText());
	}

	@Test
	void lookAndFeelIsKeptAndKeyboardSwitches() throws Exception {
		login("ADMIN");
		Window wnd = open("com.vellanix.admin.form.FormMember");
		// The UI menu items line up with UIManager.getInstalledLookAndFeels(), so item 2 installs
		// the third installed look and feel and saves its index, "2", as LAF.
		JMenuItem mnuMotif = ((JMenu) formData(applet).getControl("UI")).getItem(2);
		// After the click is queued, the empty onEdt task waits until it has run.
		SwingUtilities.invokeLater(mnuMotif::doClick);
		onEdt(() -> null);
		String strMotif = UIManager.getInstalledLookAndFeels()[2].getClassName();
		assertEquals(strMotif, UIManager.getLookAndFeel().getClass().getName());
		assertTrue(mnuMotif.isSelected());
		assertEquals("2", config("LAF"));
		JTextComponent txt = (JTextComponent) formData(wnd).getControl("txtFullName");
		// A window opened before the switch has its components re-styled with the new look and
		// feel as well.
		assertTrue(txt.getUI().getClass().getName().startsWith("com.sun.java.swing.plaf.motif."));
		open("com.vellanix.admin.form.FormIP");
		// SwitchLanguage toggles Vietnamese typing, and its caption shows " V " while it is on.
		// With it on, the keys "Vieetj" compose "Việt"; with it off they are typed as they are.
		run(click(applet, "SwitchLanguage"));
		assertEquals(" V ", ((AbstractButton) formData(applet).getControl("SwitchLanguage")).getText());
		assertEquals("Việt", type(txt, "Vieetj"));
		run(click(applet, "SwitchLanguage"));
		assertEquals("Vieetj", type(txt, "Vieetj"));
	}

	private static String type(JTextComponent txt, String strKeys) throws Exception {
		return onEdt(() -> {
			txt.setText("");
			for (char c : strKeys.toCharArray())
				txt.dispatchEvent(new KeyEvent(txt, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
			return txt.getText();
		});
	}

	@Test
	void menuWindowIsLoggedAndAboutShowsNameVersionVendor() throws Exception {
		login("ADMIN");
		String strSQL = "SELECT COUNT(*) FROM SEC_ACCESS_LOG WHERE USER_ID=1 AND MODULE_ID=41";
		// The count is read before opening, then compared after, so rows left by earlier tests do
		// not matter.
		int iCount = Integer.parseInt((String) ((Vector) TestServer.query(strSQL).elementAt(0)).elementAt(0));
		SwingUtilities.invokeLater(menu("Help", ABOUT)::doClick);
		DialogAbout dlg = waitFor(DialogAbout.class);
		String str = onEdt(() -> dlg.getTitle() + texts(dlg.getContentPane()));
		assertTrue(str.contains(Global.APP_NAME) && str.contains(Global.APP_VERSION) && str.contains(App.VENDOR), str);
		// Opening About through the menu adds exactly one access-log row for user 1 and module 41.
		assertEquals(String.valueOf(iCount + 1), ((Vector) TestServer.query(strSQL).elementAt(0)).elementAt(0));
	}

	@Test
	void nonClassListFormKeepsItsRowsAndLogoutClosesIt() throws Exception {
		// Module test.SimpleList under Data, every right given to ADMIN
		TestServer.sql("INSERT INTO SEC_MODULE (MODULE_ID, PARENT_ID, MODULE_NAME, MODULE_TYPE, STATUS, INCLUDE_MENU, ORD)"
				+ " VALUES (8600, 3, 'test.SimpleList', 'M', 1, 1, 9)");
		TestServer.sql("INSERT INTO SEC_MODULE_RIGHT (MODULE_ID, RIGHT_CODE, ACCESS_TYPE) SELECT 8600, RIGHT_CODE, 0 FROM SEC_RIGHT");
		TestServer.sql("INSERT INTO SEC_USER_MODULE (USER_ID, MODULE_ID, RIGHT_CODE, ACCESS_TYPE) SELECT 1, 8600, RIGHT_CODE, 1 FROM SEC_RIGHT");
		try {
			login("ADMIN");
			run(menu("Data", "test.SimpleList")::doClick);
			DefaultSimpleListForm wnd = waitFor(DefaultSimpleListForm.class);
			PanelControlButton pcb = (PanelControlButton) formData(wnd).getLayout("ControlButton");
			// Two rows are added and saved one after the other, so the list holds North and South.
			for (String strName : new String[] {"North", "South"}) {
				run(pcb.btnAdd::doClick);
				fill(wnd, "NAME", strName);
				run(pcb.btnSave::doClick);
			}
			// Modify applies to the selected row and renames it East. The later search for "orth"
			// then leaves one row, North, which is removed.
			run(pcb.btnModify::doClick);
			fill(wnd, "NAME", "East");
			run(pcb.btnSave::doClick);
			run(pcb.btnSearch::doClick);
			fill(wnd, "NAME", "orth");
			run(pcb.btnSave::doClick);
			// The search matches "orth" inside "North" only, giving one visible row.
			assertEquals(1, ((VectorTable) formData(wnd).getField("List")).getRowCount());
			run(pcb.btnRemove::doClick);
			run(wnd::dispose);
			run(menu("Data", "test.SimpleList")::doClick);
			DefaultSimpleListForm wndAgain = waitFor(DefaultSimpleListForm.class);
			VectorTable tblAgain = (VectorTable) formData(wndAgain).getField("List");
			// Reopening reads the table again, so the single East row proves the removal and
			// rename were stored, not just shown.
			assertEquals(1, tblAgain.getRowCount());
			assertEquals("East", tblAgain.getRow(0).elementAt(1));
			// Each save and remove writes one module-log row; ordered by LOG_ID they read insert,
			// insert, update, delete.
			assertEquals("[[I], [I], [U], [D]]", TestServer.query("SELECT ACTION_TYPE FROM SEC_MODULE_LOG WHERE MODULE_ID=8600 ORDER BY LOG_ID").toString());
			// Logging out asks Confirm.Exit; after it is answered, the list window is closed along
			// with the session.
			assertEquals(DefaultDictionary.getString("Confirm.Exit"), answer(click(applet, "Login"), 0));
			waitFor(DialogLogin.class);
			assertFalse(wndAgain.isDisplayable());
		} finally {
			TestServer.sql("DELETE FROM SEC_USER_MODULE WHERE MODULE_ID=8600");
			TestServer.sql("DELETE FROM SEC_MODULE_RIGHT WHERE MODULE_ID=8600");
			TestServer.sql("DELETE FROM SEC_MODULE WHERE MODULE_ID=8600");
		}
	}

	@Test
	void endedSessionLogsInAgainAndCompletes() throws Exception {
		login("ADMIN");
		// A new server session makes the old one end. The expire listener is set again so that the
		// next request's expiry reaches the applet.
		TestServer.newSession();
		AppClient.transmitter.setExpireListener(applet);
		// The About request meets the ended session and raises the login dialog. After logging in
		// again, the same action goes on and About appears.
		SwingUtilities.invokeLater(menu("Help", ABOUT)::doClick);
		DialogLogin dlg = waitFor(DialogLogin.class);
		fill(dlg, "Password", "admin");
		okAndWait(dlg);
		waitFor(DialogAbout.class);
	}

	private static String texts(Container cnt) {
		String str = "";
		for (Component cmp : cnt.getComponents())
			str += cmp instanceof JLabel ? "|" + ((JLabel) cmp).getText() : cmp instanceof Container ? texts((Container) cmp) : "";
		return str;
	}
}
