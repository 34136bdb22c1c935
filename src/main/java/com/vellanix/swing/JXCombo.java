package com.vellanix.swing;

import com.vellanix.util.StringUtil;

import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Hop chon co cac muc la cac dong cua bang getPopupTable(). Moi dong co mot cot gia tri va mot
 * cot hien thi; getSelectedItem() tra ve chuoi hien thi.
 */
public class JXCombo extends JComboBox {
	private VectorTable mtblPopup = new VectorTable(2);
	private int miDisplayColumn = 1;
	private int miValueColumn = 0;
	private ComboModel mModel = new ComboModel();

	public JXCombo() {
		setModel(mModel);
		mtblPopup.getModel().addTableModelListener(mModel);
	}

	public VectorTable getPopupTable() {
		return mtblPopup;
	}

	private Object getCell(int iRow, int iColumn) {
		Vector vtRow = mtblPopup.getRow(iRow);
		return vtRow != null && iColumn < vtRow.size() ? vtRow.elementAt(iColumn) : null;
	}

	/**
	 * Gia tri cua dong dang chon, null neu chua chon
	 */
	public Object getSelectedValue() {
		int iIndex = getSelectedIndex();
		return iIndex < 0 ? null : getCell(iIndex, miValueColumn);
	}

	/**
	 * Chon dong dau tien co gia tri bang objValue (null va "" la nhu nhau); khong co thi giu nguyen
	 */
	public void setSelectedValue(Object objValue) {
		int iIndex = getValueList().indexOf(StringUtil.nvl(objValue, ""));
		if (iIndex >= 0)
			setSelectedIndex(iIndex);
	}

	public Object getSelectedDisplay() {
		return getSelectedItem();
	}

	/**
	 * Cot gia tri cua moi dong (null doi thanh "")
	 */
	public Vector getValueList() {
		Vector vt = new Vector();
		for (int i = 0; i < mtblPopup.getRowCount(); i++)
			vt.addElement(StringUtil.nvl(getCell(i, miValueColumn), ""));
		return vt;
	}

	public void fillValue(Vector vtRows, int iDisplayColumn, int iValueColumn) {
		miDisplayColumn = iDisplayColumn;
		miValueColumn = iValueColumn;
		mtblPopup.setData(vtRows);
	}

	/**
	 * bBlankFirst = true them mot dong trong o dau (dung cho "tat ca")
	 */
	public void fillValue(Vector vtRows, int iDisplayColumn, int iValueColumn, boolean bBlankFirst) {
		Vector vt = new Vector(vtRows);
		if (bBlankFirst) {
			Vector vtBlank = new Vector();
			for (int i = 0; i <= Math.max(iDisplayColumn, iValueColumn); i++)
				vtBlank.addElement("");
			vt.insertElementAt(vtBlank, 0);
		}
		fillValue(vt, iDisplayColumn, iValueColumn);
	}

	/**
	 * Nap lai cac dong va chon dong iSelectIndex (-1 la khong chon)
	 */
	public void fillValue(Vector vtRows, int iDisplayColumn, int iValueColumn, int iSelectIndex) {
		fillValue(vtRows, iDisplayColumn, iValueColumn);
		setSelectedIndex(iSelectIndex < getItemCount() ? iSelectIndex : -1);
	}

	/**
	 * Xoa moi dong (mo hinh cua hop chon khong cho xoa tung muc)
	 */
	public void removeAllItems() {
		mtblPopup.setData(new Vector());
	}

	public int getSelectedIndex() {
		return mModel == null ? super.getSelectedIndex() : mModel.miSelected;
	}

	public void setSelectedIndex(int iIndex) {
		if (mModel == null || iIndex < -1 || iIndex >= mModel.getSize()) {
			super.setSelectedIndex(iIndex);
			return;
		}
		mModel.select(iIndex);
	}

	/**
	 * Mo hinh cua hop chon, doc tu du lieu cua bang popup va nho dong dang chon theo tham chieu
	 */
	class ComboModel extends AbstractListModel implements ComboBoxModel, TableModelListener {
		int miSelected = -1;
		Object mobjSelectedRow = null;

		public int getSize() {
			return mtblPopup.getRowCount();
		}

		public Object getElementAt(int iIndex) {
			return StringUtil.nvl(getCell(iIndex, miDisplayColumn), "");
		}

		public Object getSelectedItem() {
			return miSelected < 0 ? null : getElementAt(miSelected);
		}

		public void setSelectedItem(Object obj) {
			for (int i = 0; i < getSize(); i++) {
				if (getElementAt(i).equals(obj)) {
					select(i);
					return;
				}
			}
		}

		void select(int iIndex) {
			miSelected = iIndex;
			mobjSelectedRow = iIndex < 0 ? null : mtblPopup.getRow(iIndex);
			fireContentsChanged(this, -1, -1);
		}

		/**
		 * Du lieu bang doi: giu dong dang chon neu con, neu khong thi chon dong dau
		 */
		public void tableChanged(TableModelEvent e) {
			int iIndex = -1;
			for (int i = 0; i < getSize() && iIndex < 0 && mobjSelectedRow != null; i++) {
				if (mtblPopup.getRow(i) == mobjSelectedRow)
					iIndex = i;
			}
			if (iIndex < 0 && getSize() > 0)
				iIndex = 0;
			miSelected = iIndex;
			mobjSelectedRow = iIndex < 0 ? null : mtblPopup.getRow(iIndex);
			fireContentsChanged(this, 0, getSize());
		}
	}
}
