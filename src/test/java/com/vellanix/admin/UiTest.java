package com.vellanix.admin;

import com.vellanix.admin.util.AppClient;
import com.vellanix.ddtp.DDTP;
import com.vellanix.swing.FormData;
import com.vellanix.swing.WindowManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * UI test support (under Xvfb): logs in as ADMIN as DialogLogin does, opens windows as the menu
 * does, finds widgets through formData and answers the message boxes the forms show.
 */
public class UiTest {
	/** Logs in as ADMIN against the embedded server and keeps the rights, as DialogLogin does. */
	public static void loginAdmin() throws Exception {
		TestServer.start();
		DDTP response = TestServer.login("ADMIN", "admin");
		AppClient.setPermissionInfo(response.getVector("vtPermission"));
		AppClient.setLoginStatus(true);
	}

	/** Creates and shows a window by class name on the event thread, as AppletMain's menu does. */
	public static Window open(String strClassName) throws Exception {
		return onEdt(() -> {
			Window wnd = WindowManager.createWindow(strClassName);
			wnd.setVisible(true);
			return wnd;
		});
	}

	/** Runs code on the event thread and returns its result; its exception is rethrown. */
	public static <T> T onEdt(Callable<T> task) throws Exception {
		Object[] objResult = new Object[2];
		SwingUtilities.invokeAndWait(() -> {
			try {
				objResult[0] = task.call();
			} catch (Throwable ex) {
				objResult[1] = ex;
			}
		});
		if (objResult[1] instanceof Exception)
			throw (Exception) objResult[1];
		if (objResult[1] != null)
			throw new RuntimeException((Throwable) objResult[1]);
		return (T) objResult[0];
	}

	/** The formData of a JXFrame, JXDialog, JXPanel or JXApplet. */
	public static FormData formData(Object objForm) throws Exception {
		for (Class cls = objForm.getClass(); cls != null; cls = cls.getSuperclass()) {
			try {
				Field field = cls.getDeclaredField("formData");
				field.setAccessible(true);
				return (FormData) field.get(objForm);
			} catch (NoSuchFieldException ex) {
			}
		}
		throw new NoSuchFieldException("formData");
	}

	/**
	 * Starts an action that shows a message or confirm box, waits for the box, answers it with the
	 * button at iButton (0 = OK/Yes, 1 = No, 2 = Cancel) and returns its message text.
	 */
	public static String answer(Runnable action, int iButton) throws Exception {
		SwingUtilities.invokeLater(action);
		long lEnd = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < lEnd) {
			for (Window wnd : Window.getWindows()) {
				if (wnd instanceof JDialog && wnd.isShowing()) {
					JOptionPane pane = findOptionPane((JDialog) wnd);
					if (pane != null) {
						String strMessage = String.valueOf(pane.getMessage());
						Object[] objOption = pane.getOptions();
						SwingUtilities.invokeAndWait(() -> {
							pane.setValue(objOption != null ? objOption[iButton] : Integer.valueOf(iButton));
							wnd.dispose();
						});
						return strMessage;
					}
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no message box was shown");
	}

	private static JOptionPane findOptionPane(Container cnt) {
		for (Component cmp : cnt.getComponents()) {
			if (cmp instanceof JOptionPane)
				return (JOptionPane) cmp;
			if (cmp instanceof Container) {
				JOptionPane pane = findOptionPane((Container) cmp);
				if (pane != null)
					return pane;
			}
		}
		return null;
	}
}
