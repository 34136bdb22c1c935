package com.vellanix.swing;

import com.vellanix.ddtp.DDTP;
import com.vellanix.dictionary.DefaultDictionary;
import com.vellanix.dictionary.Dictionary;
import com.vellanix.dictionary.DictionaryNode;
import com.vellanix.dictionary.ErrorDictionary;
import com.vellanix.util.CollectionUtil;
import com.vellanix.util.Global;
import com.vellanix.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.RootPaneContainer;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

/**
 * Cac o nhap (field), dieu khien (control) va khung chua (layout) co ten cua mot form, tao tu
 * file dinh nghia resource/<getKey()>.txt; chu hien thi lay tu resource/<getKey()>_<ngon ngu>.txt
 */
public class FormData {
	private static Hashtable mhtDictionary = new Hashtable();

	private Container mcntOwner;
	private Dictionary mdicDefinition = null;
	private Hashtable mhtItem = new Hashtable();
	private Vector mvtItem = new Vector();
	private Hashtable mhtBackup = null;

	/**
	 * Mot thanh phan co ten cua form
	 */
	static class Item {
		String mstrName;
		JComponent mcmp;
		/** Thanh phan duoc dat vao khung chua (khung cuon neu co) */
		Component mcmpPlaced;
		char mcRole;
		int miIndex = -1;
		boolean mbMandatory = false;
		String mstrLabelKey = null;
		JLabel mlblLabel = null;
		String mstrBorderKey = null;
		String mstrRowsNode = null;
		Vector mvtColumnKey = null;
	}

	public FormData(Container cntOwner) {
		mcntOwner = cntOwner;
	}

	private String getKey() {
		if (mcntOwner instanceof JXFrame)
			return ((JXFrame) mcntOwner).getKey();
		if (mcntOwner instanceof JXDialog)
			return ((JXDialog) mcntOwner).getKey();
		if (mcntOwner instanceof JXPanel)
			return ((JXPanel) mcntOwner).getKey();
		return ((JXApplet) mcntOwner).getKey();
	}

	private static Dictionary loadDictionary(String strPath) {
		Dictionary dic = (Dictionary) mhtDictionary.get(strPath);
		if (dic == null) {
			try {
				dic = new Dictionary(strPath);
				mhtDictionary.put(strPath, dic);
			} catch (Exception e) {
				return null;
			}
		}
		return dic;
	}

	/**
	 * Chu hien thi cua form theo ngon ngu hien tai; khong co file thi dung tu dien chung
	 */
	public Dictionary getDictionary() {
		String strLanguage = DefaultDictionary.getCurrentLanguage();
		Dictionary dic = loadDictionary("resource/" + getKey() + "_" + strLanguage + ".txt");
		return dic != null ? dic : DefaultDictionary.getDictionary(strLanguage);
	}

	/**
	 * File dinh nghia; cac khoa cap dau khac "Form" la cau hinh cua form
	 */
	public Dictionary getDefinition() {
		return mdicDefinition;
	}

	/*****************************************
	 * Tao form tu file dinh nghia
	 *****************************************/

	public void build() throws Exception {
		mdicDefinition = new Dictionary("resource/" + getKey() + ".txt");
		DictionaryNode ndForm = mdicDefinition.getNode("Form");
		if (ndForm == null)
			throw new Exception("No Form entry in resource/" + getKey() + ".txt");
		Hashtable htOption = new Hashtable();
		parseSpec(ndForm.mstrValue, new Vector(), htOption);
		applyOptions(mcntOwner, htOption);
		for (int i = 0; i < ndForm.mvtChild.size(); i++)
			buildItem((DictionaryNode) ndForm.mvtChild.elementAt(i), getContent());
		Skin.applySkin(mcntOwner);
		updateLanguage();
	}

	/**
	 * Tach gia tri cua mot dong: cac tu thuong vao vtWord, cac tu "ten=gia tri" vao htOption
	 */
	private void parseSpec(String strSpec, Vector vtWord, Hashtable htOption) {
		String[] astr = strSpec.trim().split("\\s+");
		for (int i = 0; i < astr.length; i++) {
			int iPos = astr[i].indexOf('=');
			if (iPos > 0)
				htOption.put(astr[i].substring(0, iPos), astr[i].substring(iPos + 1));
			else if (astr[i].length() > 0)
				vtWord.addElement(astr[i]);
		}
	}

	private void buildItem(DictionaryNode nd, Container cntParent) throws Exception {
		Vector vtWord = new Vector();
		Hashtable htOption = new Hashtable();
		parseSpec(nd.mstrValue, vtWord, htOption);
		Item item = new Item();
		item.mstrName = nd.mstrName;
		item.mcRole = nd.mvtChild.size() > 0 ? 'L' : 'C';
		String strWhat = vtWord.size() > 0 ? (String) vtWord.elementAt(0) : "JPanel";
		String strPlace = "";
		for (int i = 1; i < vtWord.size(); i++) {
			String str = (String) vtWord.elementAt(i);
			if (str.equals("field") || str.equals("control") || str.equals("layout"))
				item.mcRole = Character.toUpperCase(str.charAt(0));
			else if (str.startsWith("@"))
				item.miIndex = Integer.parseInt(str.substring(1));
			else if (str.equals("*"))
				item.mbMandatory = true;
			else if (str.equals("label"))
				item.mstrLabelKey = item.mstrName;
			else if (str.equals("border"))
				item.mstrBorderKey = item.mstrName;
			else
				strPlace = str;
		}
		if (htOption.get("label") != null)
			item.mstrLabelKey = (String) htOption.remove("label");
		if (htOption.get("border") != null)
			item.mstrBorderKey = (String) htOption.remove("border");
		item.mstrRowsNode = (String) htOption.remove("rows");
		String strColumns = (String) htOption.remove("cols");

		item.mcmp = createComponent(strWhat);
		item.mcmp.setName(item.mstrName);
		mhtItem.put(item.mstrName, item);
		mvtItem.addElement(item);
		if (strColumns != null)
			addColumns(item, strColumns);
		if (item.mstrBorderKey != null)
			item.mcmp.setBorder(BorderFactory.createTitledBorder(""));
		applyOptions(item.mcmp, htOption);

		for (int i = 0; i < nd.mvtChild.size(); i++) {
			DictionaryNode ndChild = (DictionaryNode) nd.mvtChild.elementAt(i);
			buildItem(ndChild, item.mcmp instanceof JXPopupButton ? ((JXPopupButton) item.mcmp).popupMenu : item.mcmp);
		}
		placeItem(item, cntParent, strPlace);
	}

	/**
	 * Tao thanh phan: "ten()" goi phuong thuc tao cua form, con lai la ten lop
	 */
	private JComponent createComponent(String strWhat) throws Exception {
		try {
			if (strWhat.endsWith("()")) {
				Method method = mcntOwner.getClass().getMethod(strWhat.substring(0, strWhat.length() - 2));
				return (JComponent) method.invoke(mcntOwner);
			}
			Class cls = findClass(strWhat);
			if (cls == PanelControlButton.class)
				return new PanelControlButton((ControlButtonListener) mcntOwner);
			if (VectorTable.class.isAssignableFrom(cls))
				return (JComponent) cls.getConstructor(int.class).newInstance(Integer.valueOf(0));
			return (JComponent) cls.getConstructor().newInstance();
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception) e.getCause();
			throw e;
		}
	}

	/**
	 * Ten lop khong co dau cham duoc tim trong com.vellanix.swing, javax.swing va goi cua form
	 */
	private Class findClass(String strName) throws ClassNotFoundException {
		if (strName.indexOf('.') >= 0)
			return Class.forName(strName);
		String[] astrPackage = {"com.vellanix.swing.", "javax.swing.", mcntOwner.getClass().getPackage().getName() + "."};
		for (int i = 0; i < astrPackage.length; i++) {
			try {
				return Class.forName(astrPackage[i] + strName);
			} catch (ClassNotFoundException e) {
			}
		}
		throw new ClassNotFoundException(strName);
	}

	/**
	 * Cot cua bang: "khoa:chi so[:do rong[:co]]" cach nhau boi dau phay; co gom e (sua duoc) va c
	 * (o danh dau TRUE/FALSE)
	 */
	private void addColumns(Item item, String strColumns) {
		VectorTable tbl = (VectorTable) item.mcmp;
		item.mvtColumnKey = new Vector();
		String[] astrColumn = strColumns.split(",");
		for (int i = 0; i < astrColumn.length; i++) {
			String[] astr = astrColumn[i].split(":");
			String strFlag = astr.length > 3 ? astr[3] : "";
			tbl.addColumn("", Integer.parseInt(astr[1]), strFlag.indexOf('e') >= 0);
			VectorTableColumn col = tbl.getColumn(i);
			if (astr.length > 2 && astr[2].length() > 0)
				col.setPreferredWidth(Integer.parseInt(astr[2]));
			if (strFlag.indexOf('c') >= 0)
				tbl.setCheckColumn(col);
			item.mvtColumnKey.addElement(astr[0]);
		}
	}

	/**
	 * Cac tuy chon con lai: size=rong,cao; ten=gia tri goi setTen(gia tri) kieu boolean, int hoac
	 * String
	 */
	private void applyOptions(Object obj, Hashtable htOption) throws Exception {
		java.util.Enumeration enm = htOption.keys();
		while (enm.hasMoreElements()) {
			String strKey = (String) enm.nextElement();
			String strValue = (String) htOption.get(strKey);
			if (strKey.equals("size")) {
				String[] astr = strValue.split(",");
				Dimension dim = new Dimension(Integer.parseInt(astr[0]), Integer.parseInt(astr[1]));
				if (obj instanceof java.awt.Window)
					((java.awt.Window) obj).setSize(dim);
				else
					((JComponent) obj).setPreferredSize(dim);
				continue;
			}
			String strMethod = "set" + Character.toUpperCase(strKey.charAt(0)) + strKey.substring(1);
			if (strValue.equals("true") || strValue.equals("false"))
				obj.getClass().getMethod(strMethod, boolean.class).invoke(obj, Boolean.valueOf(strValue));
			else if (strValue.matches("-?\\d+"))
				obj.getClass().getMethod(strMethod, int.class).invoke(obj, Integer.valueOf(strValue));
			else
				obj.getClass().getMethod(strMethod, String.class).invoke(obj, strValue);
		}
	}

	/**
	 * Dat thanh phan vao khung chua theo loai khung va vi tri: N/S/E/W/C (BorderLayout),
	 * "hang,cot[,so cot[,so hang]]" (luoi), bo trong (xep hang ngang), "-" (khong dat)
	 */
	private void placeItem(Item item, Container cntParent, String strPlace) {
		JComponent cmp = item.mcmp;
		Component cmpPlaced = cmp;
		if (cmp instanceof VectorTable)
			cmpPlaced = new JTableContainer((VectorTable) cmp, "", true);
		else if (cmp instanceof JTree || cmp instanceof JList || cmp instanceof javax.swing.JTextArea)
			cmpPlaced = new JScrollPane(cmp);
		item.mcmpPlaced = cmpPlaced;
		if (strPlace.equals("-"))
			return;
		if (cmp instanceof JMenuBar && cntParent == getContent()) {
			((RootPaneContainer) mcntOwner).getRootPane().setJMenuBar((JMenuBar) cmp);
		} else if (cntParent instanceof JMenu || cntParent instanceof JPopupMenu || cntParent instanceof JMenuBar) {
			cntParent.add(cmp);
		} else if (cntParent instanceof JTabbedPane) {
			((JTabbedPane) cntParent).addTab("", cmpPlaced);
		} else if (cntParent instanceof JSplitPane) {
			// Thanh phan con thu nhat sang trai (tren), thu hai sang phai (duoi)
			boolean bLeftTaken = false;
			for (int i = 0; i < mvtItem.size(); i++)
				bLeftTaken = bLeftTaken || ((Item) mvtItem.elementAt(i)).mcmpPlaced == ((JSplitPane) cntParent).getLeftComponent();
			if (bLeftTaken)
				((JSplitPane) cntParent).setRightComponent(cmpPlaced);
			else
				((JSplitPane) cntParent).setLeftComponent(cmpPlaced);
		} else if (strPlace.matches("[NSEWC]")) {
			if (!(cntParent.getLayout() instanceof BorderLayout))
				cntParent.setLayout(new BorderLayout());
			cntParent.add(cmpPlaced, new String[] {BorderLayout.NORTH, BorderLayout.SOUTH, BorderLayout.EAST, BorderLayout.WEST, BorderLayout.CENTER}["NSEWC".indexOf(strPlace)]);
		} else if (strPlace.matches("\\d+(,\\d+)+")) {
			if (!(cntParent.getLayout() instanceof GridBagLayout))
				cntParent.setLayout(new GridBagLayout());
			String[] astr = strPlace.split(",");
			int iRow = Integer.parseInt(astr[0]);
			int iColumn = Integer.parseInt(astr[1]);
			if (item.mstrLabelKey != null) {
				item.mlblLabel = new JLabel();
				item.mlblLabel.setLabelFor(cmp);
				cntParent.add(item.mlblLabel, new GridBagConstraints(iColumn++, iRow, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
			}
			// Bang, cay, khung chua gian ca hai chieu; o nhap gian theo chieu ngang
			boolean bBig = cmpPlaced instanceof JScrollPane || cmp instanceof JTabbedPane || cmp instanceof JSplitPane || (cmp instanceof JPanel && !(cmp instanceof PanelControlButton));
			boolean bWide = cmp instanceof JTextComponent || cmp instanceof JComboBox;
			cntParent.add(cmpPlaced, new GridBagConstraints(iColumn, iRow, astr.length > 2 ? Integer.parseInt(astr[2]) : 1, astr.length > 3 ? Integer.parseInt(astr[3]) : 1,
					bBig || bWide ? 1 : 0, bBig ? 1 : 0, GridBagConstraints.WEST, bBig ? GridBagConstraints.BOTH : bWide ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE,
					new Insets(2, 2, 2, 2), 0, 0));
		} else {
			if (!(cntParent.getLayout() instanceof FlowLayout))
				cntParent.setLayout(new FlowLayout(FlowLayout.CENTER));
			cntParent.add(cmpPlaced);
		}
	}

	private Container getContent() {
		return mcntOwner instanceof RootPaneContainer ? ((RootPaneContainer) mcntOwner).getContentPane() : mcntOwner;
	}

	/*****************************************
	 * Chu hien thi
	 *****************************************/

	/**
	 * Dat lai moi chu hien thi (tieu de, nhan, nut, menu, the, cot bang, dong cua hop chon) theo
	 * ngon ngu hien tai
	 */
	public void updateLanguage() throws Exception {
		Dictionary dic = getDictionary();
		String strTitle = dic.getString("Title");
		if (!strTitle.equals("") && mcntOwner instanceof Frame)
			((Frame) mcntOwner).setTitle(strTitle);
		if (!strTitle.equals("") && mcntOwner instanceof Dialog)
			((Dialog) mcntOwner).setTitle(strTitle);
		for (int i = 0; i < mvtItem.size(); i++) {
			Item item = (Item) mvtItem.elementAt(i);
			JComponent cmp = item.mcmp;
			if (cmp instanceof LanguageUpdatable)
				((LanguageUpdatable) cmp).updateLanguage();
			else if (cmp instanceof AbstractButton || cmp instanceof JLabel) {
				String strMnemonic = dic.getString(item.mstrName + ".Mnemonic");
				if (cmp instanceof AbstractButton) {
					((AbstractButton) cmp).setText(dic.getString(item.mstrName));
					if (strMnemonic.length() > 0)
						((AbstractButton) cmp).setMnemonic(strMnemonic.charAt(0));
				} else {
					((JLabel) cmp).setText(dic.getString(item.mstrName));
				}
			}
			if (item.mlblLabel != null)
				item.mlblLabel.setText(dic.getString(item.mstrLabelKey));
			if (item.mstrBorderKey != null && cmp.getBorder() instanceof TitledBorder) {
				((TitledBorder) cmp.getBorder()).setTitle(dic.getString(item.mstrBorderKey));
				cmp.repaint();
			}
			if (item.mstrRowsNode != null && cmp instanceof JXCombo) {
				JXCombo cbo = (JXCombo) cmp;
				Object objValue = cbo.getSelectedValue();
				cbo.fillValue(getRows(dic.getNode(item.mstrRowsNode)), 1, 0);
				if (objValue != null)
					cbo.setSelectedValue(objValue);
			} else if (item.mstrRowsNode != null) {
				setTableRows((VectorTable) cmp, getRows(dic.getNode(item.mstrRowsNode)));
			}
			if (item.mvtColumnKey != null) {
				for (int iColumn = 0; iColumn < item.mvtColumnKey.size(); iColumn++)
					((VectorTable) cmp).setColumnNameEx(dic.getString((String) item.mvtColumnKey.elementAt(iColumn)), iColumn);
			}
			Container cntParent = item.mcmpPlaced.getParent();
			if (cntParent instanceof JTabbedPane)
				((JTabbedPane) cntParent).setTitleAt(((JTabbedPane) cntParent).indexOfComponent(item.mcmpPlaced), dic.getString(item.mstrName));
		}
	}

	/**
	 * Bang chua co dong thi lay cac dong moi; da co thi chi doi chu (cot 1) cua dong cung ma, de
	 * giu cac cot form da them vao dong
	 */
	private void setTableRows(VectorTable tbl, Vector vtRows) {
		if (tbl.getRowCount() == 0) {
			tbl.setData(vtRows);
			return;
		}
		for (int i = 0; i < vtRows.size(); i++) {
			Vector vtRow = (Vector) vtRows.elementAt(i);
			for (int j = 0; j < tbl.getRowCount(); j++) {
				if (vtRow.elementAt(0).equals(tbl.getRow(j).elementAt(0)))
					tbl.getRow(j).setElementAt(vtRow.elementAt(1), 1);
			}
		}
		tbl.repaint();
	}

	/**
	 * Cac dong [ma, chu] tu cac nut con cua mot nut tu dien
	 */
	private Vector getRows(DictionaryNode nd) {
		Vector vtRows = new Vector();
		for (int i = 0; nd != null && i < nd.mvtChild.size(); i++) {
			DictionaryNode ndChild = (DictionaryNode) nd.mvtChild.elementAt(i);
			Vector vtRow = new Vector();
			vtRow.addElement(ndChild.mstrName);
			vtRow.addElement(ndChild.mstrValue);
			vtRows.addElement(vtRow);
		}
		return vtRows;
	}

	/*****************************************
	 * Truy cap thanh phan
	 *****************************************/

	/**
	 * Thanh phan co ten bat ky (ke ca field, layout), null neu khong co
	 */
	public JComponent getControl(String strName) {
		Item item = (Item) mhtItem.get(strName);
		return item == null ? null : item.mcmp;
	}

	public JComponent getField(String strName) {
		Item item = (Item) mhtItem.get(strName);
		return item == null || item.mcRole != 'F' ? null : item.mcmp;
	}

	public JComponent getLayout(String strName) {
		Item item = (Item) mhtItem.get(strName);
		return item == null || item.mcRole != 'L' ? null : item.mcmp;
	}

	private Item getFieldItem(String strName) throws Exception {
		Item item = (Item) mhtItem.get(strName);
		if (item == null || item.mcRole != 'F')
			throw new Exception("No field " + strName + " in resource/" + getKey() + ".txt");
		return item;
	}

	/**
	 * Gia tri cua o nhap: gia tri dong chon cua hop chon, du lieu cua bang, chu cua o van ban
	 */
	private Object getValue(JComponent cmp) {
		if (cmp instanceof JXCombo)
			return ((JXCombo) cmp).getSelectedValue();
		if (cmp instanceof JPasswordField)
			return new String(((JPasswordField) cmp).getPassword());
		if (cmp instanceof JTextComponent)
			return ((JTextComponent) cmp).getText();
		if (cmp instanceof VectorTable)
			return ((VectorTable) cmp).getData();
		if (cmp instanceof ControlableValue)
			return ((ControlableValue) cmp).getValue();
		return null;
	}

	/**
	 * Dat gia tri cho o nhap; hop chon khong co gia tri do thi giu dong dang chon
	 */
	private void setValue(JComponent cmp, Object objValue) {
		if (cmp instanceof JXCombo)
			((JXCombo) cmp).setSelectedValue(objValue);
		else if (cmp instanceof JTextComponent)
			((JTextComponent) cmp).setText(StringUtil.nvl(objValue, ""));
		else if (cmp instanceof VectorTable)
			((VectorTable) cmp).setData(objValue instanceof Vector ? (Vector) objValue : new Vector());
		else if (cmp instanceof ControlableValue)
			((ControlableValue) cmp).setValue(objValue);
	}

	public String getFieldString(String strName) throws Exception {
		return StringUtil.nvl(getValue(getFieldItem(strName).mcmp), "");
	}

	public void setFieldValue(String strName, Object objValue) throws Exception {
		setValue(getFieldItem(strName).mcmp, objValue);
	}

	/**
	 * Ghi moi o nhap (tru bang) vao request theo ten o nhap
	 */
	public void storeFieldValue(DDTP request) throws Exception {
		for (int i = 0; i < mvtItem.size(); i++) {
			Item item = (Item) mvtItem.elementAt(i);
			if (item.mcRole == 'F' && !(item.mcmp instanceof VectorTable))
				request.setString(item.mstrName, StringUtil.nvl(getValue(item.mcmp), ""));
		}
	}

	/**
	 * Ghi moi o nhap co chi so dong (@n) vao vtRow; vtRow duoc them "" cho du chi so lon nhat
	 */
	public void storeFieldValue(Vector vtRow) throws Exception {
		for (int i = 0; i < mvtItem.size(); i++) {
			Item item = (Item) mvtItem.elementAt(i);
			if (item.mcRole != 'F' || item.miIndex < 0)
				continue;
			while (vtRow.size() <= item.miIndex)
				vtRow.addElement("");
			vtRow.setElementAt(StringUtil.nvl(getValue(item.mcmp), ""), item.miIndex);
		}
	}

	public void loadFieldValue(Vector vtRow) throws Exception {
		loadFieldValue(vtRow, null);
	}

	/**
	 * Nap cac o nhap co chi so dong tu vtRow; astrName khac null thi chi nap cac o do
	 */
	public void loadFieldValue(Vector vtRow, String[] astrName) throws Exception {
		for (int i = 0; i < mvtItem.size(); i++) {
			Item item = (Item) mvtItem.elementAt(i);
			if (item.mcRole == 'F' && item.miIndex >= 0 && (astrName == null || contains(astrName, item.mstrName)))
				setValue(item.mcmp, item.miIndex < vtRow.size() ? vtRow.elementAt(item.miIndex) : null);
		}
	}

	private static boolean contains(String[] astr, String str) {
		for (int i = 0; astr != null && i < astr.length; i++) {
			if (astr[i].equals(str))
				return true;
		}
		return false;
	}

	/**
	 * Xoa o nhap: hop chon bo chon (hoac chon dong trong neu co), bang khong con dong nao
	 */
	private void clear(JComponent cmp) {
		if (cmp instanceof JXCombo)
			((JXCombo) cmp).setSelectedIndex(-1);
		setValue(cmp, null);
	}

	public void clearFieldValue(String[] astrName) throws Exception {
		for (int i = 0; i < astrName.length; i++)
			clear(getFieldItem(astrName[i]).mcmp);
	}

	public void clearFieldValueExclude(String[] astrName) throws Exception {
		for (int i = 0; i < mvtItem.size(); i++) {
			Item item = (Item) mvtItem.elementAt(i);
			if (item.mcRole == 'F' && !contains(astrName, item.mstrName))
				clear(item.mcmp);
		}
	}

	public void setFieldEnabled(boolean bEnabled) {
		for (int i = 0; i < mvtItem.size(); i++) {
			Item item = (Item) mvtItem.elementAt(i);
			if (item.mcRole == 'F')
				item.mcmp.setEnabled(bEnabled);
		}
	}

	/**
	 * Kiem tra o bat buoc (*) va o ngay; bao loi va dua con tro vao o sai dau tien
	 */
	public boolean validateInput() {
		Dictionary dic = getDictionary();
		for (int i = 0; i < mvtItem.size(); i++) {
			Item item = (Item) mvtItem.elementAt(i);
			if (item.mcRole != 'F')
				continue;
			String strValue = StringUtil.nvl(getValue(item.mcmp), "").trim();
			String strLabel = dic.getString(item.mstrLabelKey != null ? item.mstrLabelKey : item.mstrName);
			String strError = null;
			if (item.mbMandatory && strValue.equals(""))
				strError = ErrorDictionary.getString("FSS-00002", strLabel);
			else if (item.mcmp instanceof JXDatePlus && !strValue.equals("") && !isDate(strValue))
				strError = ErrorDictionary.getString("FSS-00004", strLabel);
			if (strError != null) {
				MessageBox.showMessageDialog(mcntOwner, strError, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
				// O sai nam trong the an thi chuyen sang the do
				for (Component cmp = item.mcmpPlaced; cmp != null && cmp.getParent() != null; cmp = cmp.getParent()) {
					if (cmp.getParent() instanceof JTabbedPane)
						((JTabbedPane) cmp.getParent()).setSelectedComponent(cmp);
				}
				item.mcmp.requestFocus();
				return false;
			}
		}
		return true;
	}

	private static boolean isDate(String str) {
		try {
			SimpleDateFormat fmt = new SimpleDateFormat(JXDatePlus.FORMAT);
			fmt.setLenient(false);
			fmt.parse(str);
			return str.length() == JXDatePlus.FORMAT.length();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Ghi nho gia tri moi o nhap de isChanged so sanh
	 */
	public void backup() {
		mhtBackup = new Hashtable();
		for (int i = 0; i < mvtItem.size(); i++) {
			Item item = (Item) mvtItem.elementAt(i);
			Object obj = getValue(item.mcmp);
			if (item.mcRole == 'F')
				mhtBackup.put(item.mstrName, obj instanceof Vector ? CollectionUtil.cloneVector((Vector) obj) : StringUtil.nvl(obj, ""));
		}
	}

	/**
	 * Co o nhap nao khac gia tri da ghi nho khong; chua ghi nho thi la khong
	 */
	public boolean isChanged() {
		if (mhtBackup == null)
			return false;
		for (int i = 0; i < mvtItem.size(); i++) {
			Item item = (Item) mvtItem.elementAt(i);
			Object objBackup = mhtBackup.get(item.mstrName);
			if (objBackup == null)
				continue;
			Object obj = getValue(item.mcmp);
			if (obj instanceof Vector ? !CollectionUtil.isSimilar((Vector) objBackup, (Vector) obj) : !objBackup.equals(StringUtil.nvl(obj, "")))
				return true;
		}
		return false;
	}
}
