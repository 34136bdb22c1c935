package com.vellanix.isp.util.lov;

import static com.vellanix.admin.UiTest.answer;
import static com.vellanix.admin.UiTest.onEdt;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * PanelCommonLOV trong mot khung that (Xvfb): o thu hai co danh muc rong va la noi chuyen con tro sang
 */
public class PanelCommonLOVTest {
	/** Mot khung cho moi test: khong co trinh quan ly cua so thi khung moi co the khong nhan duoc con tro */
	private static JFrame frm;
	private PanelCommonLOV lov, lovEmpty;

	@BeforeEach
	void open() throws Exception {
		onEdt(() -> {
			if (frm == null) {
				frm = new JFrame();
				frm.getContentPane().setLayout(new GridLayout(2, 1));
				frm.setSize(900, 100);
			}
			frm.getContentPane().removeAll();
			lov = new PanelCommonLOV(frm, LOVExample.getColumnName(), LOVExample.getRows());
			lovEmpty = new PanelCommonLOV(frm, LOVExample.getColumnName(), new Vector());
			frm.getContentPane().add(lov);
			frm.getContentPane().add(lovEmpty);
			frm.validate();
			frm.setVisible(true);
			return null;
		});
		focus(lov.txtCode);
	}

	@AfterAll
	static void close() throws Exception {
		onEdt(() -> {
			frm.dispose();
			return null;
		});
	}

	@Test
	void typedCodeIsLookedUpWhenLeaving() throws Exception {
		type(lov.txtCode, "hn");
		leaveTo(lovEmpty.txtCode);
		waitFor(() -> lov.getName().equals("Hà Nội"));
		// Go ma khac de len ma cu: ten cu khong duoc dung de loc
		focus(lov.txtCode);
		type(lov.txtCode, "hp");
		leaveTo(lovEmpty.txtCode);
		waitFor(() -> lov.getName().equals("Hải Phòng") && lov.getData() != null);
		focus(lov.txtCode);
		type(lov.txtCode, "zz");
		leaveTo(lovEmpty.txtCode);
		click(waitDialog().btnCancel);
		waitFor(() -> lov.txtCode.isFocusOwner());
		assertEquals("ZZ", lov.getCode());
		assertNull(lov.getData());
	}

	@Test
	void listOpensByKeyFiltersPicksAndCancels() throws Exception {
		// Bo kiem tra them qua o thuoc ve hop thoai
		ValidationListener lsn = e -> true;
		lov.addValidationListener(lsn);
		assertArrayEquals(new ValidationListener[] {lsn}, ((DialogLOV) lov.getDialogLOV()).getValidationListeners());
		DialogLOV dlg = openList(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK);
		assertEquals(5, dlg.mtblLOVData.getRowCount());
		search(dlg, "h", "");
		assertEquals(3, dlg.mtblLOVData.getRowCount());
		search(dlg, "h", "minh");
		assertEquals(1, dlg.mtblLOVData.getRowCount());
		click(dlg.btnOK);
		waitFor(() -> lov.getCode().equals("HCM") && lov.getName().equals("Hồ Chí Minh"));
		// Khong co dong nao de chon: OK bao loi bang chu cua danh muc
		openList(KeyEvent.VK_F9, 0);
		search(dlg, "ZZ", "");
		assertEquals(dlg.getDictionary().getString("Label"), answer(() -> dlg.btnOK.doClick(), 0));
		search(dlg, "", "");
		select(dlg, 3);
		onEdt(() -> {
			dlg.mtblLOVData.dispatchEvent(new MouseEvent(dlg.mtblLOVData, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 40, 2, false, MouseEvent.BUTTON1));
			return null;
		});
		waitFor(() -> lov.getName().equals("Đà Nẵng"));
		// Dong hop thoai bang nut dong cua so cung nhu Cancel, khong tra lai dong chon lan truoc
		type(lov.txtCode, "h");
		openList(KeyEvent.VK_F9, 0);
		select(dlg, 0);
		onEdt(() -> {
			dlg.dispatchEvent(new WindowEvent(dlg, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		waitFor(() -> !dlg.isShowing());
		assertEquals("H", lov.getCode());
		assertEquals("", lov.getName());
		// Enter tren bang chon dung dong dang chon
		openList(KeyEvent.VK_F9, 0);
		search(dlg, "", "");
		select(dlg, 1);
		onEdt(() -> {
			dlg.mtblLOVData.dispatchEvent(new KeyEvent(dlg.mtblLOVData, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
			return null;
		});
		waitFor(() -> lov.getCode().equals("HP"));
		openList(KeyEvent.VK_F9, 0);
		search(dlg, "", "");
		select(dlg, 0);
		click(dlg.btnCancel);
		waitFor(() -> !dlg.isShowing());
		assertEquals("HP Hải Phòng", lov.getCode() + " " + lov.getName());
	}

	@Test
	void codeWithoutRowsIsRefused() throws Exception {
		focus(lovEmpty.txtCode);
		type(lovEmpty.txtCode, "ab");
		assertTrue(answer(() -> lov.txtCode.requestFocus(), 0).endsWith("Code"));
		waitFor(() -> lovEmpty.getCode().equals(""));
	}

	/** Go de len chu dang co, tung phim nhu ban phim */
	private static void type(Component c, String str) throws Exception {
		onEdt(() -> {
			((JTextComponent) c).selectAll();
			for (char ch : str.toCharArray())
				c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch));
			return null;
		});
	}

	/** Dat chu loc ma, ten cua danh muc roi nha phim nhu khi go */
	private static void search(DialogLOV dlg, String strCode, String strName) throws Exception {
		onEdt(() -> {
			dlg.txtSearch.setText(strCode);
			dlg.txtSearchName.setText(strName);
			dlg.txtSearch.dispatchEvent(new KeyEvent(dlg.txtSearch, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
			return null;
		});
	}

	private static void select(DialogLOV dlg, int iRow) throws Exception {
		onEdt(() -> {
			dlg.mtblLOVData.setRowSelectionInterval(iRow, iRow);
			return null;
		});
	}

	private static void click(JButton btn) throws Exception {
		onEdt(() -> {
			btn.doClick();
			return null;
		});
	}

	/** Nhan phim tren o ma; hop thoai modal nen chay sau */
	private DialogLOV openList(int iKey, int iModifier) throws Exception {
		SwingUtilities.invokeLater(() -> lov.txtCode.dispatchEvent(new KeyEvent(lov.txtCode, KeyEvent.KEY_PRESSED, 0, iModifier, iKey, KeyEvent.CHAR_UNDEFINED)));
		return waitDialog();
	}

	private DialogLOV waitDialog() throws Exception {
		DialogLOV dlg = (DialogLOV) lov.getDialogLOV();
		// Nhu nguoi dung: cho hop thoai hien va nhan con tro roi moi bam
		waitFor(() -> dlg.isShowing() && dlg.isFocused());
		return dlg;
	}

	private static void focus(Component c) throws Exception {
		waitFor(() -> {
			if (!c.isFocusOwner())
				c.requestFocus();
			return c.isFocusOwner();
		});
	}

	/** Roi o dang co con tro sang o c (nhu Tab); khong cho, vi co the mo hop thoai */
	private static void leaveTo(Component c) throws Exception {
		onEdt(() -> {
			c.requestFocus();
			return null;
		});
	}

	private static void waitFor(Callable<Boolean> cond) throws Exception {
		long lEnd = System.currentTimeMillis() + 10000;
		while (!onEdt(cond)) {
			if (System.currentTimeMillis() > lEnd)
				throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}
}
