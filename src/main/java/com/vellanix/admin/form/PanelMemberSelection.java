package com.vellanix.admin.form;

import com.vellanix.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Cay chon thanh vien (nhom, nguoi dung) bang o danh dau. Moi dong: 0 id, 1 ma, 2 ten, 3 loai
 * G/U, 4 trang thai, 5 "TRUE"/"FALSE" (duoc chon), 6 cac dong con (neu la nhom).
 */
public class PanelMemberSelection extends JPanel {
	private JTree mtree = new JTree(new DefaultTreeModel(null));
	private boolean mbEditable = true;

	public PanelMemberSelection() {
		setLayout(new BorderLayout());
		add(new JScrollPane(mtree), BorderLayout.CENTER);
		mtree.setRootVisible(false);
		mtree.setShowsRootHandles(true);
		mtree.setCellRenderer(new CheckRenderer());
		mtree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TreePath path = mtree.getPathForLocation(e.getX(), e.getY());
				if (path != null && mbEditable && mtree.isEnabled() && e.getButton() == MouseEvent.BUTTON1)
					toggle((DefaultMutableTreeNode) path.getLastPathComponent());
			}
		});
	}

	/**
	 * Giong constructor khong tham so; iStyle (kieu bo tri nut cua PanelMemberPermission) khong
	 * dung vi khung nay khong co nut
	 */
	public PanelMemberSelection(int iStyle) {
		this();
	}

	/**
	 * Dao trang thai chon cua mot thanh vien; cac nut cung thanh vien dung chung dong nen doi theo
	 */
	private void toggle(DefaultMutableTreeNode nd) {
		if (!(nd.getUserObject() instanceof Vector))
			return;
		Vector vt = (Vector) nd.getUserObject();
		vt.setElementAt("TRUE".equals(vt.elementAt(5)) ? "FALSE" : "TRUE", 5);
		mtree.repaint();
	}

	/**
	 * Nap cay tu cac dong; mot thanh vien gap nhieu lan (cung loai va id) dung chung mot dong
	 */
	public void setData(Vector vtData) {
		DefaultMutableTreeNode ndRoot = new DefaultMutableTreeNode();
		buildNodes(ndRoot, vtData == null ? new Vector() : vtData, new Properties());
		((DefaultTreeModel) mtree.getModel()).setRoot(ndRoot);
		for (int i = 0; i < mtree.getRowCount(); i++)
			mtree.expandRow(i);
	}

	private void buildNodes(DefaultMutableTreeNode ndParent, Vector vtData, Properties prt) {
		for (int i = 0; i < vtData.size(); i++) {
			Vector vtRow = (Vector) vtData.elementAt(i);
			String strUnique = vtRow.elementAt(3) + "" + vtRow.elementAt(0);
			if (prt.get(strUnique) == null)
				prt.put(strUnique, vtRow);
			else
				vtRow = (Vector) prt.get(strUnique);
			DefaultMutableTreeNode nd = new DefaultMutableTreeNode(vtRow);
			ndParent.add(nd);
			if (vtRow.size() > 6 && vtRow.elementAt(6) instanceof Vector)
				buildNodes(nd, (Vector) vtRow.elementAt(6), prt);
		}
	}

	/**
	 * Cac dong dang duoc chon ("TRUE" o cot 5), moi thanh vien mot lan, theo thu tu tren cay
	 */
	public Vector getData() {
		Vector vtReturn = new Vector();
		DefaultMutableTreeNode ndRoot = (DefaultMutableTreeNode) mtree.getModel().getRoot();
		if (ndRoot == null)
			return vtReturn;
		java.util.Enumeration enm = ndRoot.preorderEnumeration();
		while (enm.hasMoreElements()) {
			Object obj = ((DefaultMutableTreeNode) enm.nextElement()).getUserObject();
			if (obj instanceof Vector && "TRUE".equals(((Vector) obj).elementAt(5)) && !containsRow(vtReturn, obj))
				vtReturn.addElement(obj);
		}
		return vtReturn;
	}

	private static boolean containsRow(Vector vt, Object obj) {
		for (int i = 0; i < vt.size(); i++) {
			if (vt.elementAt(i) == obj)
				return true;
		}
		return false;
	}

	public void setEditable(boolean bEditable) {
		mbEditable = bEditable;
	}

	public JTree getTree() {
		return mtree;
	}

	/**
	 * Ve moi nut thanh o danh dau "ma - ten"
	 */
	class CheckRenderer extends JCheckBox implements TreeCellRenderer {
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean bSelected, boolean bExpanded, boolean bLeaf, int iRow, boolean bFocus) {
			Object obj = ((DefaultMutableTreeNode) value).getUserObject();
			if (obj instanceof Vector) {
				Vector vt = (Vector) obj;
				setText(StringUtil.nvl(vt.elementAt(1), "") + " - " + StringUtil.nvl(vt.elementAt(2), ""));
				setSelected("TRUE".equals(vt.elementAt(5)));
			} else {
				setText(StringUtil.nvl(obj, ""));
				setSelected(false);
			}
			setEnabled(tree.isEnabled() && mbEditable);
			setFont(tree.getFont());
			setBackground(bSelected ? UIManager.getColor("Tree.selectionBackground") : tree.getBackground());
			setForeground(bSelected ? UIManager.getColor("Tree.selectionForeground") : tree.getForeground());
			return this;
		}
	}
}
