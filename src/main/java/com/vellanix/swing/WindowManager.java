package com.vellanix.swing;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Tao, hien va quan ly cac cua so dang mo cua ung dung
 */
public class WindowManager {
	private static Vector mvtWindow = new Vector();
	private static Class mclsDefaultWindow = null;

	/**
	 * Lop cua so dung khi ten cua so khong phai ten mot lop cua so; lop nay can constructor (String)
	 */
	public static void setDefaultWindowClass(Class cls) {
		mclsDefaultWindow = cls;
	}

	/**
	 * Tao cua so theo ten lop day du (constructor khong tham so, hoac (Component) voi null). Ten
	 * khong phai lop cua so thi tao lop mac dinh voi ten do. Cua so chua duoc hien.
	 */
	public static Window createWindow(String strName) throws Exception {
		Class cls = null;
		try {
			cls = Class.forName(strName);
		} catch (ClassNotFoundException e) {
		}
		try {
			Window wnd;
			if (cls != null && Window.class.isAssignableFrom(cls)) {
				try {
					wnd = (Window) cls.getConstructor().newInstance();
				} catch (NoSuchMethodException e) {
					wnd = (Window) cls.getConstructor(Component.class).newInstance((Object) null);
				}
			} else {
				wnd = (Window) mclsDefaultWindow.getConstructor(String.class).newInstance(strName);
			}
			register(wnd);
			return wnd;
		} catch (InvocationTargetException e) {
			// Loi trong constructor cua form duoc nem ra nguyen ven
			if (e.getCause() instanceof Exception)
				throw (Exception) e.getCause();
			throw e;
		}
	}

	/**
	 * Hien cua so o giua man hinh (pack neu chua co kich thuoc); voi hop thoai modal thi chi tra
	 * ve khi hop thoai da dong
	 */
	public static void centeredWindow(Window wnd) {
		if (wnd.getWidth() == 0 && wnd.getHeight() == 0)
			wnd.pack();
		wnd.setLocationRelativeTo(null);
		register(wnd);
		wnd.setVisible(true);
	}

	private static void register(final Window wnd) {
		if (mvtWindow.contains(wnd))
			return;
		mvtWindow.addElement(wnd);
		wnd.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				mvtWindow.removeElement(wnd);
			}
		});
	}

	/**
	 * Dong moi cua so dang mo, khong hoi lai (dung khi dang xuat)
	 */
	public static void closeAll() {
		Vector vt = (Vector) mvtWindow.clone();
		for (int i = 0; i < vt.size(); i++)
			((Window) vt.elementAt(i)).dispose();
		mvtWindow.removeAllElements();
	}

	/**
	 * Ap giao dien (look and feel) hien tai cho moi cua so dang mo
	 */
	public static void updateLookAndFeel() {
		for (int i = 0; i < mvtWindow.size(); i++)
			SwingUtilities.updateComponentTreeUI((Window) mvtWindow.elementAt(i));
	}

	/**
	 * Doi chu hien thi cua moi cua so dang mo theo ngon ngu hien tai
	 */
	public static void updateLanguage() throws Exception {
		Vector vt = (Vector) mvtWindow.clone();
		for (int i = 0; i < vt.size(); i++) {
			if (vt.elementAt(i) instanceof LanguageUpdatable)
				((LanguageUpdatable) vt.elementAt(i)).updateLanguage();
		}
	}
}
