package com.vellanix.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
 * Phong chu giao dien va bo go tieng Viet (kieu Telex) dung chung
 */
public class Skin {
	public static Font FONT_TEXTBOX = new Font("Dialog", Font.PLAIN, 12);

	/**
	 * Bo go tieng Viet; bat tat bang setEnabled
	 */
	public static VietnameseKey VIETNAMESE_KEY = new VietnameseKey();

	/**
	 * JXText tu gan bo nghe nay; o chi nhan chu ASCII thi go bo no
	 */
	public static KeyListener LANGUAGE_KEY_LISTENER = VIETNAMESE_KEY;

	public static LanguageChangeListener LANGUAGE_CHANGE_LISTENER = null;

	/**
	 * Cai giao dien mac dinh cua Java; loi bi bo qua
	 */
	public static void safeInstallDefaultLaf() {
		try {
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dat phong chu cho c va moi thanh phan con, ke ca cac muc cua menu
	 */
	public static void applySkin(Component c) {
		if (c == null)
			return;
		c.setFont(FONT_TEXTBOX);
		if (c instanceof JTable && ((JTable) c).getTableHeader() != null)
			((JTable) c).getTableHeader().setFont(FONT_TEXTBOX);
		Component[] acmp = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (int i = 0; i < acmp.length; i++)
			applySkin(acmp[i]);
	}

	/**
	 * Go tieng Viet kieu Telex: aa, ee, oo, aw, ow, uw, dd cho chu co dau phu; s, f, r, x, j cho
	 * dau sac, huyen, hoi, nga, nang va z de bo dau. Go lai cung phim dau thi bo dau va giu chu.
	 */
	public static class VietnameseKey extends KeyAdapter {
		// Moi nguyen am co 6 dang: khong dau, sac, huyen, hoi, nga, nang
		private static final String VOWEL = "aáàảãạăắằẳẵặâấầẩẫậeéèẻẽẹêếềểễệiíìỉĩịoóòỏõọôốồổỗộơớờởỡợuúùủũụưứừửữựyýỳỷỹỵ"
				+ "AÁÀẢÃẠĂẮẰẲẴẶÂẤẦẨẪẬEÉÈẺẼẸÊẾỀỂỄỆIÍÌỈĨỊOÓÒỎÕỌÔỐỒỔỖỘƠỚỜỞỠỢUÚÙỦŨỤƯỨỪỬỮỰYÝỲỶỸỴ";
		private static final String TONE_KEY = "zsfrxj";
		private static final String HAT = "ăâêôơư";

		private boolean mbEnabled = false;

		public boolean isEnabled() {
			return mbEnabled;
		}

		public void setEnabled(boolean bEnabled) {
			mbEnabled = bEnabled;
		}

		public void keyTyped(KeyEvent e) {
			if (!mbEnabled || !(e.getSource() instanceof JTextComponent) || e.isControlDown() || e.isAltDown())
				return;
			JTextComponent txt = (JTextComponent) e.getSource();
			if (!txt.isEditable() || txt.getSelectionStart() != txt.getSelectionEnd())
				return;
			try {
				int iCaret = txt.getCaretPosition();
				String strText = txt.getText(0, iCaret);
				int iStart = iCaret;
				while (iStart > 0 && Character.isLetter(strText.charAt(iStart - 1)))
					iStart--;
				String strWord = strText.substring(iStart);
				String strNew = convert(strWord, e.getKeyChar());
				if (strNew != null) {
					txt.getDocument().remove(iStart, strWord.length());
					txt.getDocument().insertString(iStart, strNew, null);
					e.consume();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Tu moi sau khi go phim c sau tu strWord, hoac null neu phim c chi la mot chu binh thuong
		 */
		private String convert(String strWord, char c) {
			if (strWord.length() == 0)
				return null;
			char cLower = Character.toLowerCase(c);
			int iTone = TONE_KEY.indexOf(cLower);
			if (iTone >= 0)
				return setTone(strWord, iTone, c);
			int iLast = strWord.length() - 1;
			char cLast = strWord.charAt(iLast);
			int iPos = VOWEL.indexOf(cLast);
			// Dau hien tai cua chu cuoi duoc giu lai khi them dau phu
			String strBase = iPos < 0 ? String.valueOf(Character.toLowerCase(cLast)) : String.valueOf(Character.toLowerCase(VOWEL.charAt(iPos - iPos % 6)));
			int iOldTone = iPos < 0 ? 0 : iPos % 6;
			String strTo = null;
			if (cLower == 'w')
				strTo = strBase.equals("a") ? "ă" : strBase.equals("o") ? "ơ" : strBase.equals("u") ? "ư" : null;
			else if (cLower == 'a' || cLower == 'e' || cLower == 'o')
				strTo = strBase.equals(String.valueOf(cLower)) ? (cLower == 'a' ? "â" : cLower == 'e' ? "ê" : "ô") : null;
			else if (cLower == 'd' && strBase.equals("d"))
				strTo = "đ";
			if (strTo == null)
				return null;
			char cTo = strTo.charAt(0);
			int iTo = VOWEL.indexOf(cTo);
			if (iTo >= 0)
				cTo = VOWEL.charAt(iTo + iOldTone);
			if (Character.isUpperCase(cLast))
				cTo = Character.toUpperCase(cTo);
			return strWord.substring(0, iLast) + cTo;
		}

		/**
		 * Dat dau iTone (0 = bo dau) len nguyen am chinh cua tu
		 */
		private String setTone(String strWord, int iTone, char c) {
			String strLower = strWord.toLowerCase();
			int iFirst = -1, iLast = -1, iHat = -1;
			for (int i = 0; i < strWord.length(); i++) {
				int iPos = VOWEL.indexOf(strWord.charAt(i));
				if (iPos < 0) {
					if (iFirst >= 0)
						break;
					continue;
				}
				// u sau q va i sau g (truoc nguyen am khac) la phu am
				if (i > 0 && iFirst < 0 && i + 1 < strWord.length() && VOWEL.indexOf(strWord.charAt(i + 1)) >= 0
						&& ((strLower.charAt(i - 1) == 'q' && strLower.charAt(i) == 'u') || (strLower.charAt(i - 1) == 'g' && strLower.charAt(i) == 'i')))
					continue;
				if (iFirst < 0)
					iFirst = i;
				iLast = i;
				if (HAT.indexOf(Character.toLowerCase(VOWEL.charAt(iPos - iPos % 6))) >= 0)
					iHat = i;
			}
			if (iFirst < 0)
				return null;
			int iTarget = iHat >= 0 ? iHat : (iLast + 1 < strWord.length() || iFirst == iLast) ? iLast : iLast - 1;
			int iPos = VOWEL.indexOf(strWord.charAt(iTarget));
			// Go lai cung dau thi bo dau va giu phim vua go
			if (iTone != 0 && iPos % 6 == iTone)
				return strWord.substring(0, iTarget) + VOWEL.charAt(iPos - iPos % 6) + strWord.substring(iTarget + 1) + c;
			if (iTone == 0 && iPos % 6 == 0)
				return null;
			return strWord.substring(0, iTarget) + VOWEL.charAt(iPos - iPos % 6 + iTone) + strWord.substring(iTarget + 1);
		}
	}
}
