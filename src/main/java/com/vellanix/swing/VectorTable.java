package com.vellanix.swing;

import com.vellanix.dictionary.DefaultDictionary;
import com.vellanix.util.CollectionUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Bang hien thi mot Vector cac dong Vector. Du lieu giu theo tham chieu: sua tren bang la sua
 * vao Vector cua nguoi goi. Chi so dong tren bang luon bang chi so trong Vector du lieu.
 */
public class VectorTable extends JTable {
	private Vector mvtData = new Vector();
	/**
	 * So cot cua mot dong, dung de them dong moi
	 */
	private int miRowSize;
	private int miColumnCount = 0;
	private boolean mbHeaderSort = true;
	private boolean mbAllowFilter = true;
	private boolean mbAllowInsert = false;
	private boolean mbAllowDelete = false;
	private int miSortColumn = -1;
	private boolean mbSortAscending = true;
	private JPopupMenu mpmPopup = new JPopupMenu();
	private VectorModel mModel = new VectorModel();

	public VectorTable(int iRowSize) {
		miRowSize = iRowSize;
		setAutoCreateColumnsFromModel(false);
		setModel(mModel);
		getTableHeader().setReorderingAllowed(false);
		getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(final MouseEvent e) {
				// Chay sau cac bo nghe khac de chung tat duoc viec sap xep cho lan bam nay
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (mbHeaderSort && !e.isConsumed() && isEnabled() && columnAtPoint(e.getPoint()) >= 0) {
							int iColumn = convertColumnIndexToModel(columnAtPoint(e.getPoint()));
							sort(iColumn, iColumn == miSortColumn ? !mbSortAscending : true);
						}
					}
				});
			}
		});
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}
		});
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (!isEnabled() || isEditing())
					return;
				if (e.getKeyCode() == KeyEvent.VK_INSERT && mbAllowInsert) {
					insertNewRow();
					e.consume();
				} else if (e.getKeyCode() == KeyEvent.VK_DELETE && mbAllowDelete) {
					deleteSelectedRows();
					e.consume();
				}
			}
		});
	}

	private void showPopup(MouseEvent e) {
		if (!e.isPopupTrigger() || !isEnabled())
			return;
		int iRow = rowAtPoint(e.getPoint());
		if (iRow >= 0 && !isRowSelected(iRow))
			changeSelectedRow(iRow);
		preparePopupMenu();
		if (mpmPopup.getComponentCount() > 0)
			mpmPopup.show(this, e.getX(), e.getY());
	}

	/**
	 * Dung lai menu chuot phai truoc moi lan hien; lop con goi super roi them muc cua minh
	 */
	public void preparePopupMenu() {
		mpmPopup.removeAll();
		if (mbAllowInsert)
			mpmPopup.add(createMenuItem("VectorTable.Insert", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertNewRow();
				}
			}));
		if (mbAllowDelete)
			mpmPopup.add(createMenuItem("VectorTable.Delete", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					deleteSelectedRows();
				}
			}));
		if (mbAllowFilter)
			mpmPopup.add(createMenuItem("VectorTable.Filter", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					selectMatchingRows();
				}
			}));
		Skin.applySkin(mpmPopup);
	}

	private JMenuItem createMenuItem(String strKey, ActionListener lsn) {
		JMenuItem mnu = new JMenuItem(DefaultDictionary.getString(strKey));
		mnu.addActionListener(lsn);
		return mnu;
	}

	public JPopupMenu getPopupMenu() {
		return mpmPopup;
	}

	/**
	 * Them dong trong sau dong dang chon (hoac cuoi bang) va bat dau sua o dau tien sua duoc
	 */
	private void insertNewRow() {
		int iRow = getSelectedRow() < 0 ? getRowCount() : getSelectedRow() + 1;
		insertRow(iRow);
		for (int i = 0; i < getColumnCount(); i++) {
			if (isCellEditable(iRow, i)) {
				editCellAtEx(iRow, i);
				return;
			}
		}
		changeSelectedRow(iRow);
	}

	private void deleteSelectedRows() {
		int[] iSelected = getSelectedRows();
		for (int i = iSelected.length - 1; i >= 0; i--)
			deleteRow(iSelected[i]);
		if (getRowCount() > 0 && iSelected.length > 0)
			changeSelectedRow(Math.min(iSelected[0], getRowCount() - 1));
	}

	/**
	 * Chon cac dong co o chua chuoi nguoi dung nhap
	 */
	private void selectMatchingRows() {
		String str = JOptionPane.showInputDialog(this, DefaultDictionary.getString("VectorTable.Filter"));
		if (str == null)
			return;
		clearSelection();
		for (int iRow = 0; iRow < getRowCount(); iRow++) {
			for (int iColumn = 0; iColumn < getColumnCount(); iColumn++) {
				Object obj = getValueAt(iRow, iColumn);
				if (obj != null && obj.toString().toUpperCase().indexOf(str.toUpperCase()) >= 0) {
					addRowSelectionInterval(iRow, iRow);
					break;
				}
			}
		}
		if (getSelectedRow() >= 0)
			scrollRectToVisible(getCellRect(getSelectedRow(), 0, true));
	}

	public Vector getData() {
		return mvtData;
	}

	/**
	 * Giu chinh Vector vData (khong sao chep)
	 */
	public void setData(Vector vData) {
		if (isEditing())
			getCellEditor().cancelCellEditing();
		mvtData = vData == null ? new Vector() : vData;
		mModel.fireTableDataChanged();
	}

	public Vector getRow(int iRow) {
		return (Vector) mvtData.elementAt(iRow);
	}

	public void setRow(int iRow, Vector vtRow) {
		mvtData.setElementAt(vtRow, iRow);
		mModel.fireTableRowsUpdated(iRow, iRow);
	}

	public void addRow(Vector vtRow) {
		mvtData.addElement(vtRow);
		mModel.fireTableRowsInserted(mvtData.size() - 1, mvtData.size() - 1);
	}

	/**
	 * Chen mot dong moi gom cac chuoi rong tai vi tri iRow
	 */
	public void insertRow(int iRow) {
		Vector vtRow = new Vector();
		for (int i = 0; i < Math.max(miRowSize, miColumnCount); i++)
			vtRow.addElement("");
		mvtData.insertElementAt(vtRow, iRow);
		mModel.fireTableRowsInserted(iRow, iRow);
	}

	public void deleteRow(int iRow) {
		if (isEditing())
			getCellEditor().cancelCellEditing();
		mvtData.removeElementAt(iRow);
		mModel.fireTableRowsDeleted(iRow, iRow);
	}

	/**
	 * Xoa dong la chinh doi tuong vtRow (so sanh tham chieu)
	 */
	public void deleteRow(Vector vtRow) {
		for (int i = 0; i < mvtData.size(); i++) {
			if (mvtData.elementAt(i) == vtRow) {
				deleteRow(i);
				return;
			}
		}
	}

	/**
	 * Xoa het cac dong cua bang
	 */
	public void removeAll() {
		super.removeAll();
		if (mModel != null)
			setData(new Vector());
	}

	/**
	 * Chon dong iRow va cuon toi dong do
	 */
	public void changeSelectedRow(int iRow) {
		if (iRow < 0 || iRow >= getRowCount())
			return;
		setRowSelectionInterval(iRow, iRow);
		scrollRectToVisible(getCellRect(iRow, 0, true));
	}

	/**
	 * Dat gia tri objValue vao cot iColumn cua moi dong
	 */
	public void setAllValueEx(int iColumn, Object objValue) {
		if (isEditing())
			getCellEditor().stopCellEditing();
		for (int i = 0; i < mvtData.size(); i++)
			mModel.setValueAt(objValue, i, iColumn);
		if (mvtData.size() > 0)
			mModel.fireTableRowsUpdated(0, mvtData.size() - 1);
	}

	public VectorTableColumn getColumn(int iViewIndex) {
		return (VectorTableColumn) getColumnModel().getColumn(iViewIndex);
	}

	/**
	 * Lay cot theo chi so trong dong du lieu, null neu khong co
	 */
	public VectorTableColumn getColumnEx(int iModelIndex) {
		for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
			if (getColumn(i).getModelIndex() == iModelIndex)
				return getColumn(i);
		}
		return null;
	}

	public void addColumn(String strHeader, int iModelIndex, boolean bEditable) {
		addColumn(new VectorTableColumn(iModelIndex, strHeader, bEditable));
		miColumnCount = Math.max(miColumnCount, iModelIndex + 1);
	}

	/**
	 * Cot hien gia tri "TRUE"/"FALSE" thanh o danh dau
	 */
	void setCheckColumn(VectorTableColumn col) {
		CheckCell cell = new CheckCell();
		col.setCellRenderer(cell);
		col.setCellEditor(cell);
	}

	public void setColumnNameEx(String strHeader, int iColumn) {
		getColumnModel().getColumn(iColumn).setHeaderValue(strHeader);
		if (getTableHeader() != null)
			getTableHeader().repaint();
	}

	public void setHeaderSort(boolean bHeaderSort) {
		mbHeaderSort = bHeaderSort;
	}

	public void setAllowFilter(boolean bAllowFilter) {
		mbAllowFilter = bAllowFilter;
	}

	public void setAllowInsert(boolean bAllowInsert) {
		mbAllowInsert = bAllowInsert;
	}

	public void setAllowDelete(boolean bAllowDelete) {
		mbAllowDelete = bAllowDelete;
	}

	/**
	 * Sap xep chinh Vector du lieu theo cot iColumn
	 */
	public void sort(int iColumn, boolean bAscending) {
		if (isEditing())
			getCellEditor().stopCellEditing();
		for (int i = 0; i < mvtData.size(); i++) {
			while (getRow(i).size() <= iColumn)
				getRow(i).addElement(null);
		}
		CollectionUtil.sort2DVector(mvtData, new int[] {iColumn});
		if (!bAscending)
			Collections.reverse(mvtData);
		miSortColumn = iColumn;
		mbSortAscending = bAscending;
		mModel.fireTableDataChanged();
	}

	/**
	 * Chon o (iRow, iColumn), bat dau sua va dua con tro vao o sua
	 */
	public void editCellAtEx(int iRow, int iColumn) {
		changeSelection(iRow, iColumn, false, false);
		if (editCellAt(iRow, iColumn) && getEditorComponent() != null)
			getEditorComponent().requestFocus();
	}

	public boolean isCellEditable(int iRow, int iColumn) {
		return getColumn(iColumn).mbEditable;
	}

	/**
	 * Mo hinh bang doc ghi truc tiep vao Vector du lieu
	 */
	class VectorModel extends AbstractTableModel {
		public int getRowCount() {
			return mvtData.size();
		}

		public int getColumnCount() {
			return miColumnCount;
		}

		public Object getValueAt(int iRow, int iColumn) {
			Vector vtRow = getRow(iRow);
			return vtRow != null && iColumn < vtRow.size() ? vtRow.elementAt(iColumn) : null;
		}

		public void setValueAt(Object objValue, int iRow, int iColumn) {
			Vector vtRow = getRow(iRow);
			if (vtRow == null)
				return;
			while (vtRow.size() <= iColumn)
				vtRow.addElement("");
			vtRow.setElementAt(objValue, iColumn);
			fireTableCellUpdated(iRow, iColumn);
		}
	}

	/**
	 * O danh dau cho cot chua chuoi "TRUE"/"FALSE"
	 */
	static class CheckCell extends DefaultCellEditor implements TableCellRenderer {
		private JCheckBox chkRender = new JCheckBox();

		CheckCell() {
			super(new JCheckBox());
			((JCheckBox) getComponent()).setHorizontalAlignment(JCheckBox.CENTER);
			chkRender.setHorizontalAlignment(JCheckBox.CENTER);
		}

		public Component getTableCellEditorComponent(JTable table, Object objValue, boolean bSelected, int iRow, int iColumn) {
			return super.getTableCellEditorComponent(table, Boolean.valueOf(String.valueOf(objValue)), bSelected, iRow, iColumn);
		}

		public Object getCellEditorValue() {
			return ((JCheckBox) getComponent()).isSelected() ? "TRUE" : "FALSE";
		}

		public Component getTableCellRendererComponent(JTable table, Object objValue, boolean bSelected, boolean bFocus, int iRow, int iColumn) {
			chkRender.setSelected("TRUE".equalsIgnoreCase(String.valueOf(objValue)));
			chkRender.setBackground(bSelected ? table.getSelectionBackground() : table.getBackground());
			chkRender.setEnabled(table.isEnabled());
			return chkRender;
		}
	}
}
