/*
 * Shows a tree of group, member and right rows and lets the user set each right's access value to
 * allow ("1"), deny ("0") or cleared (""), then reports the set values and whether they differ
 * from what was loaded. Every node's user object is a Vector row: element 0 is the code, element 1
 * the type ("G", "M" or "R"), element 2 the shown text, element 3 the access value, element 4 an
 * optional status, and element 6 the child rows. The action rows given to the constructor build
 * one submenu per action, each holding three value items, plus three items that apply to every
 * action. setData loads the tree and takes a snapshot; right-clicking or the GrandType button
 * enables only the submenus whose action codes occur under the selected nodes. Choosing an item
 * writes the value into the matching right rows, and getData and isChanged read the rows back.
 */
package com.vellanix.admin.form;

import com.vellanix.swing.JXPanel;
import com.vellanix.swing.JXPopupButton;
import com.vellanix.swing.Skin;
import com.vellanix.util.CollectionUtil;
import com.vellanix.util.StringUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class PanelModuleRight extends JXPanel {
	/**
	 * Holds the result of getData taken at the end of setData; isChanged compares the current tree
	 * against it, so it stays null until setData runs.
	 */
	private Vector savedData;
	
	public ModuleSelectionTree createModuleSelectionTree() {
		return new ModuleSelectionTree();
	}

	/**
	 * Menu item names, indexed like menuItems: slots 0-2 are the items for all actions, then three
	 * slots per action in the order of actions.
	 */
	private String[] itemNames;
	/**
	 * Action codes, taken from element 0 of each action row passed to the constructor.
	 */
	private String[] actions;
	private final String[] accessSuffixes = {"_","1","0"}; // access value suffixes: "_" clears, "1" allows, "0" denies
	/**
	 * One submenu per action, indexed like actions; each submenu's name is its action code, which
	 * findMenu matches.
	 */
	private JMenu[] menus;
	private JMenuItem[] menuItems;
	/**
	 * The action rows given to the constructor; rebuildMenus reads element 1 of each row as the
	 * fallback submenu text.
	 */
	private Vector actionVector;

	/**
	 * The tree shown in the panel; it is backed by a MemberTreeModel, and row nodes show element 2
	 * of their Vector as their text.
	 */
	class ModuleSelectionTree extends JTree {
		public ModuleSelectionTree() {
			this(null);
		}
		
		public ModuleSelectionTree(DefaultMutableTreeNode root) {
			super(new MemberTreeModel(root));
			// Removes the toggleSelectionPreserveAnchor entry from the action map that the UI
			// supplies, so its key binding finds no action.
			SwingUtilities.getUIActionMap(this).remove(
					"toggleSelectionPreserveAnchor");
		}
		
		/**
		 * Any node whose user object is a Vector shows element 2, or "" when that element is null;
		 * all other nodes fall back to the JTree text.
		 */
		public String convertValueToText(Object value, boolean selected,
				boolean expanded, boolean leaf, int row, boolean hasFocus) {
			if (value instanceof DefaultMutableTreeNode) {
				Object objUserObject = ((DefaultMutableTreeNode) value)
						.getUserObject();
				if (objUserObject != null) {
					if (objUserObject instanceof Vector) {
						Vector vt = (Vector) objUserObject;
						return StringUtil.nvl(vt.elementAt(2), "");
					}
				}
			}
			return super.convertValueToText(value, selected, expanded, leaf,
					row, hasFocus);
		}
		
		public void setRoot(DefaultMutableTreeNode nd) {
			((DefaultTreeModel)getModel()).setRoot(nd);	
		}
		
		public DefaultMutableTreeNode getRoot() {
			// The cast requires the root to be a DefaultMutableTreeNode, which setData always
			// supplies.
			return (DefaultMutableTreeNode)((DefaultTreeModel)getModel()).getRoot();
		}
	}
	
	/**
	 * A tree model that stores an edited value in the node's access column.
	 */
	class MemberTreeModel extends DefaultTreeModel {
		public MemberTreeModel(TreeNode root) {
			super(root);
		}
		
		/**
		 * Stores an edited value in element 3 of the row, so the row needs at least four elements,
		 * then fires a change event for the node's path. Nodes without a Vector user object are
		 * left unchanged.
		 */
		public void valueForPathChanged(TreePath path, Object newValue) {
			DefaultMutableTreeNode nd = (DefaultMutableTreeNode) path.getLastPathComponent();
			if (nd != null) {
				Object objUserObject = nd.getUserObject();
				if (objUserObject != null) {
					if (objUserObject instanceof Vector) {
						Vector vt = (Vector) objUserObject;
						vt.setElementAt(newValue,3);
						fireTreeNodesChanged(this, getPathToRoot(nd), null, null);
					}
				}
			}
		}
	}
	
	/*
	 * Constructors
	 */
	public PanelModuleRight() throws Exception {
		// buildForm inside initForm creates the controls in formData, and every other method reads
		// controls from there, so this must run first.
		initForm();
	}
	
	/**
	 * Each action row needs element 0 as the action code and element 1 as a fallback label.
	 */
	public PanelModuleRight(Vector vtAction) throws Exception {
		this();
		Vector vt = new Vector();
		for (int i = 0; i < vtAction.size();i++) {
			vt.addElement(((Vector)vtAction.elementAt(i)).elementAt(0));
		}
		// Must be set before addMenuListeners, because rebuildMenus reads it while building the
		// submenus.
		actionVector = vtAction;
		addMenuListeners(vt);
		((JXPopupButton)formData.getControl ("GrandType")).setPopupMenu((JPopupMenu)formData.getControl ("ModulePopup"));
		SwingUtilities.updateComponentTreeUI((JPopupMenu)formData.getControl ("ModulePopup"));
		Skin.applySkin((JPopupMenu)formData.getControl ("ModulePopup"));
	}
	
	/**
	 * Builds a fresh tree from the rows, replaces the root and takes the snapshot, so isChanged
	 * returns false until the user edits something.
	 */
	public void setData(Vector vtData) {
		DefaultMutableTreeNode ndRoot = new DefaultMutableTreeNode();
		buildTree(ndRoot, vtData);
		((ModuleSelectionTree)formData.getControl ("ModuleSelectionTree")).setRoot(ndRoot);
		savedData = getData();
	}
	
	/**
	 * Builds every menu item and gives each one a listener that turns the chosen item into a call
	 * to setValueTree.
	 */
	private void addMenuListeners(Vector vt) {
		buildNames(vt);  // These methods rebuild menu items.
		int length = menuItems.length;
		for (int menuIndex = 0; menuIndex < length; menuIndex++) {
			JMenuItem mni = menuItems[menuIndex];
			mni.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// the event text ends with the source item name: <action>Module<suffix>
					String strObj = e.toString();
					// Keeps the last eight characters, the length of "_Module_". If the text ends
					// in "AModule1", the action is "A" and the value is "1", while a trailing "_"
					// becomes "", which clears the value.
					strObj = strObj.substring(strObj.length() - "_Module_".length());
					String strValue = strObj.substring(strObj.length() - 1, strObj.length());
					if ("_".equals(strValue)) {
						strValue = "";
					}
					String strAction = strObj.substring(0, 1);
					setValueTree(strValue, strAction);
				}
			});
		}
	}

	private void buildNames(Vector vtMenu) {
		// There are three slots for the items that apply to all actions and three per action. With
		// two actions this gives 9 slots: 0-2 hold AModule_, AModule1 and AModule0, 3-5 hold the
		// first action's items and 6-8 the second's.
		String[] astrName = new String[(vtMenu.size() + 1) * accessSuffixes.length];  // reserve space for action choices
		String[] astrAction = new String[vtMenu.size()];
		int iCount = 0;
		for (int i = 0; i < accessSuffixes.length; i++) {
			astrName[iCount] = "AModule"+accessSuffixes[i];
			iCount++;
		}
		for (int i = 0; i < vtMenu.size(); i++) {
			astrAction[i] = vtMenu.elementAt(i).toString();
			for (int j = 0; j < accessSuffixes.length; j++) {
				astrName[iCount] = astrAction[i] + "Module" + accessSuffixes[j];
				iCount++;
			}
		}
		this.itemNames = astrName;
		this.actions = astrAction;
		// Depends on itemNames and actions being set just before this call.
		rebuildMenus();
	}

	
	/**
	 * This procedure is called to construct the popup menu items
	 * inclusively public actions.
	 *
	 */
	private void rebuildMenus() {
	
		// Each call replaces both arrays, so items or submenus from an earlier build are no longer
		// referenced here.
		this.menuItems = new JMenuItem[itemNames.length];
		this.menus = new JMenu[actions.length];

		((JPopupMenu)formData.getControl("ModulePopup")).removeAll();

		// The three items for all actions go first in the popup, and the submenus follow in action
		// order.
		addMenuItems((JPopupMenu)formData.getControl("ModulePopup"));

		Vector vt = this.actionVector;
		for (int i = 0; i < actions.length; i++) {
			menus[i] = new JMenu();
			String strText = getDictionary().getString(actions[i]);
			if (strText == null || strText.equals("")) {
				// Falls back to element 1 of the matching action row when the dictionary has no
				// text for the code, which relies on actionVector and actions being in the same
				// order.
				strText = ((Vector)actionVector.elementAt(i)).elementAt(1).toString();
			}
			menus[i].setText(strText);
			menus[i].setName(actions[i]);
			// The start slot for action i is i*3+3; the second action (i=1) uses slots 6 to 8 of
			// itemNames and menuItems.
			addMenuItems(menus[i], i * accessSuffixes.length + accessSuffixes.length);
			((JPopupMenu)formData.getControl("ModulePopup")).add(menus[i]);
		}
	}


	/**
	 * Adds the items that apply to all actions to the popup menu.
	 *
	 * @param pm popup menu receiving the items.
	 */
	private void addMenuItems(JPopupMenu pm) {
		// Fills slots 0-2. The label comes from the dictionary by the full item name, and the icon
		// is picked by the suffix index.
		for (int i = 0; i < accessSuffixes.length; i++) {
			menuItems[i] =  new JMenuItem();
			menuItems[i].setText(getDictionary().getString(itemNames[i]));
			menuItems[i].setIcon(ImageModule.aiconAccessValue[i]); // icon for the access value
			menuItems[i].setName(itemNames[i]);
			pm.add(menuItems[i]);
		}
	}

	private void addMenuItems(JMenu pm, int index) {
		// Returns without adding anything when the start slot lies beyond the name array.
		if (index >= itemNames.length) return;  // no space for items
		for (int i = 0; i < accessSuffixes.length; i++) {
			menuItems[i+index] =  new JMenuItem();
			// Every submenu uses the same three labels, looked up as "Module" plus the suffix,
			// while the item names keep the action code so the listener can tell the items apart.
			menuItems[i+index].setText(getDictionary().getString("Module"+accessSuffixes[i]));		
			menuItems[i+index].setIcon(ImageModule.aiconAccessValue[i]); // icon for the access value
			menuItems[i+index].setName(itemNames[i+index]);
			pm.add(menuItems[i+index]);
		}
	}	

	private void initForm() throws Exception {
		buildForm();
		TreeCellRenderer renderer = new DefaultTreeCellRenderer() {
			public Dimension getPreferredSize() {
				// Pads the width by 10 pixels and fixes every row at 19 pixels high.
				return new Dimension(super.getPreferredSize().width + 10, 19);
			}

			// Group and member rows pick their icon by status (element 4); right rows pick it by
			// access value (element 3), with the second icon used when the row has a fifth
			// element. Elements 1 and 3 must be non-null Strings.
			public void setIconForStatus(Vector vt) {
				String strModuleType = (String) vt.elementAt(1);
				String strAccessType = (String) vt.elementAt(3);
				String strStatus = (vt.size() < 5) ? "" : (String) vt.elementAt(4);
				if (strModuleType.equals("G")) {
					if (strStatus.equals("0")) {
						setIcon(ImageModule.iconGroupDeny);
					} else if (strStatus.equals("1")) {
						setIcon(ImageModule.iconGroupAllow);
					} else {
						setIcon(ImageModule.iconGroup);
					}
				} else if (strModuleType.equals("M")) {
					if (strStatus.equals("0")) {
						setIcon(ImageModule.iconMemberDeny);
					} else if (strStatus.equals("1")) {
						setIcon(ImageModule.iconMemberAllow);
					} else {
						setIcon(ImageModule.iconMember);
					}
				} else if (strAccessType.equals("0")) {
					if (vt.size() < 5) {
						setIcon(ImageModule.iconAccessDenyStop);
					} else {
						setIcon(ImageModule.iconAccessDenyRun);
					}
				} else if (strAccessType.equals("1")) {
					if (vt.size() < 5) {
						setIcon(ImageModule.iconAccessAllowStop);
					} else {
						setIcon(ImageModule.iconAccessAllowRun);
					}
				} else {
					if (vt.size() < 5) {
						setIcon(ImageModule.iconAccessStop);
					} else {
						setIcon(ImageModule.iconAccess);
					}
				}
			}

			public Component getTreeCellRendererComponent(JTree tree,
					Object value, boolean isSelected, boolean expanded,
					boolean leaf, int row, boolean hasFocus) {
				// The super call sets the text and colours first; the row icon is set afterwards
				// so it replaces the default leaf or folder icon.
				super.getTreeCellRendererComponent(tree, value, isSelected,
						expanded, leaf, row, hasFocus);
				if (value instanceof DefaultMutableTreeNode) {
					Object objUserObject = ((DefaultMutableTreeNode) value)
							.getUserObject();
					if (objUserObject != null) {
						if (objUserObject instanceof Vector) {
							Vector vtCurrent = (Vector) objUserObject;
							setIconForStatus(vtCurrent);
						}
					}
				}
				return this;
			}
		};
		((ModuleSelectionTree)formData.getControl ("ModuleSelectionTree")).setCellRenderer(renderer);
		((ModuleSelectionTree)formData.getControl ("ModuleSelectionTree")).setEditable(false);
		((ModuleSelectionTree)formData.getControl ("ModuleSelectionTree")).setRootVisible(false);
		((ModuleSelectionTree)formData.getControl ("ModuleSelectionTree")).setShowsRootHandles(true);
		SwingUtilities.updateComponentTreeUI((JPopupMenu)formData.getControl ("ModulePopup"));
		Skin.applySkin((JPopupMenu)formData.getControl ("ModulePopup"));

		((ModuleSelectionTree)formData.getControl ("ModuleSelectionTree")).addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// setEditable(false) turns GrandType off, and with it this popup of the same menu
				if (e.getButton() == MouseEvent.BUTTON3 && ((JXPopupButton)formData.getControl ("GrandType")).isEnabled()) {
					showContextMenu((Component) e.getSource(), e.getX(), e.getY());
				}
			}
		});
		((JButton)formData.getControl ("Expand")).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				expandAll((ModuleSelectionTree)formData.getControl ("ModuleSelectionTree"));
			}
		});
		((JButton)formData.getControl ("Collapse")).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				collapseAll((ModuleSelectionTree)formData.getControl ("ModuleSelectionTree"));
			}
		});
		((JButton)formData.getControl ("AllowAllModule")).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Action "A" matches every right row, so this sets all rights under the root to
				// allow.
				setAccessForChildren(((ModuleSelectionTree)formData.getControl ("ModuleSelectionTree")).getRoot(), "1", "A");
				((ModuleSelectionTree)formData.getControl ("ModuleSelectionTree")).repaint();
			}
		});
		((JButton)formData.getControl ("DenyAllModule")).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setAccessForChildren(((ModuleSelectionTree)formData.getControl ("ModuleSelectionTree")).getRoot(), "0", "A");
				((ModuleSelectionTree)formData.getControl ("ModuleSelectionTree")).repaint();
			}
		});
		((JButton)formData.getControl ("CleanAllModule")).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// An empty value clears the access of every right row.
				setAccessForChildren(((ModuleSelectionTree)formData.getControl ("ModuleSelectionTree")).getRoot(), "", "A");
				((ModuleSelectionTree)formData.getControl ("ModuleSelectionTree")).repaint();
			}
		});
		((JXPopupButton)formData.getControl ("GrandType")).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Updates the enabled state of the submenus before the popup attached to GrandType
				// is shown.
				applySelectedMenus();
			}
		});
	}
	
	/**
	 * Of the selected nodes, keeps the collected code list with the most entries rather than their
	 * union, and stops scanning once the kept list has exactly five entries. It then enables only
	 * the submenus named in that list and does nothing when nothing is selected.
	 */
	private void applySelectedMenus() {
		TreePath[] paths = ((ModuleSelectionTree)formData.getControl ("ModuleSelectionTree")).getSelectionPaths();
	    if (paths != null) {
	    	DefaultMutableTreeNode nd = (DefaultMutableTreeNode)paths[0].getLastPathComponent();
	    	Vector vtMenu = collectMenus(nd);
	    	for (int i = 1; i < paths.length; i++) {
	    		nd = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
	    		Vector vtMenuTemp = collectMenus(nd);
	    		if (vtMenu.size() < vtMenuTemp.size()) {
	    			vtMenu = vtMenuTemp;
	    		}
	    		else if (vtMenu.size() == 5) {
	    			break;
	    		}
	    	}

	    	for (int i = 0; i < menus.length; i++) {
	    		menus[i].setEnabled(false);
	    	}
	    	for (int i = 0; i < vtMenu.size(); i++) {
	    		JMenu mn = findMenu(vtMenu.elementAt(i).toString());
	    		if (mn != null) {
	    			mn.setEnabled(true);
	    		}
	    	}
	    }
	    return;
	}
	
	/**
	 * A right-click on a row that is already selected uses the whole selection; a click on any
	 * other row selects only that row. A click that hits no row shows nothing.
	 */
	private void showContextMenu(Component cp, int x, int y) {
		boolean isSelectNode = false;
		TreePath[] paths = ((ModuleSelectionTree)formData.getControl ("ModuleSelectionTree")).getSelectionPaths();
	    TreePath path = ((ModuleSelectionTree)formData.getControl ("ModuleSelectionTree")).getPathForLocation(x, y);
	    if (path == null) return;
	    if (paths != null) {
	    	for (int i = 0; i < paths.length; i++) {
	    		if (path.equals(paths[i])) {
	    			isSelectNode = true;
	    		}
	    	}
	    	
	    }
	    if (isSelectNode) {
	    	// paths cannot be null here, because isSelectNode is only set while scanning a
	    	// non-null paths array.
	    	DefaultMutableTreeNode nd = (DefaultMutableTreeNode)paths[0].getLastPathComponent();
	    	Vector vtMenu = collectMenus(nd);
	    	for (int i = 1; i < paths.length; i++) {
	    		nd = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
	    		Vector vtMenuTemp = collectMenus(nd);
	    		if (vtMenu.size() < vtMenuTemp.size()) {
	    			vtMenu = vtMenuTemp;
	    		}
	    		else if (vtMenu.size() == 5) {
	    			break;
	    		}
	    	}
	    	showPopupMenu(vtMenu, cp, x, y);
	    	return;
	    } else {
	    	DefaultMutableTreeNode nd = (DefaultMutableTreeNode)path.getLastPathComponent();
	    	Vector vtMenu = collectMenus(nd);
	    	((ModuleSelectionTree)formData.getControl ("ModuleSelectionTree")).setSelectionPath(path);
	    	showPopupMenu(vtMenu, cp, x, y);
	    }
	}
	
	/**
	 * Disables every submenu, enables those whose names appear in vtMenu and shows the popup at
	 * the click point.
	 */
	private void showPopupMenu(Vector vtMenu, Component cp, int x, int y) {
    	for (int i = 0; i < menus.length; i++) {
    		menus[i].setEnabled(false);
    	}
    	for (int i = 0; i < vtMenu.size(); i++) {
    		JMenu mn = findMenu(vtMenu.elementAt(i).toString());
    		if (mn != null) {
    			mn.setEnabled(true);
    		}
    	}
	    ((JPopupMenu) formData.getControl ("ModulePopup")).show(cp, x, y);
	}
	
	/**
	 * Returns the submenu whose name equals the action code, or null when no submenu has that
	 * name.
	 */
	private JMenu findMenu(String strName) {
		for (int i = 0; i < menus.length; i++) {
			if (menus[i].getName().equals(strName)) {
				return menus[i];
			}
		}
		return null;
	}

	/**
	 * Returns, in order of first appearance, the distinct codes of the right rows below nd, not
	 * counting nd itself. A child's subtree is added before the child's own code, and a child with
	 * a null user object is skipped together with its subtree. For children holding rights X and
	 * then X, Y, the result is [X, Y].
	 */
	private Vector collectMenus(DefaultMutableTreeNode nd) {
		Vector vtReturn = new Vector();
		for(int iIndex = 0; iIndex < nd.getChildCount();iIndex++) {
			
			DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode)nd.getChildAt(iIndex);
			Vector vt = (Vector)ndChild.getUserObject();
			if (vt != null) {
				Vector vtChildMenu = collectMenus((DefaultMutableTreeNode)nd.getChildAt(iIndex));
				vtChildMenu.removeAll(vtReturn);	// codes already found under an earlier child
				vtReturn.addAll(vtChildMenu);
				// Only right rows contribute codes; group and member rows are walked through but
				// add nothing themselves.
				if (vt.elementAt(1).equals("R")) {
					boolean isAdd = true;
					for (int i = 0; i < vtReturn.size(); i++) {
						if (vt.elementAt(0).toString().equals(vtReturn.elementAt(i))) {
							isAdd = false;
						}
					}
					if (isAdd) {
						vtReturn.addElement(vt.elementAt(0));
					}
				}
			}
		}
		return vtReturn;
	}
	
	/**
	 * Appends one node per row in the given order. Only "G" and "M" rows with more than six
	 * elements recurse into element 6, so right rows are always leaves.
	 */
	private void buildTree(DefaultMutableTreeNode ndParent, Vector vtMember) {
		DefaultMutableTreeNode nd = null;
		for (int i = 0; i < vtMember.size(); i++) {
			Vector vtMemberRow = (Vector) vtMember.elementAt(i);
			nd = new DefaultMutableTreeNode(vtMemberRow);
			ndParent.insert(nd, ndParent.getChildCount());
			String strType = (String) vtMemberRow.elementAt(1);
			if (strType.equals("G") || strType.equals("M")) {
				if (vtMemberRow.size() > 6) {
					buildTree(nd, (Vector) vtMemberRow.elementAt(6));
				}
			}
		}
	}
	
	public Vector getData() {
		return getData(((ModuleSelectionTree)formData.getControl ("ModuleSelectionTree")).getRoot());
	}
	
	/**
	 * Walks the tree depth-first and emits one [parent code, right code, access value] row for
	 * each right whose value is not empty. The parent code comes from nd's user object, so each
	 * right must sit under a group or member row rather than directly under the root, whose user
	 * object is null.
	 */
	public Vector getData(DefaultMutableTreeNode nd) {
		Vector vtReturn = new Vector();
		for(int iIndex = 0; iIndex < nd.getChildCount();iIndex++) {
			Vector vtModule = (Vector)nd.getUserObject();
			DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode)nd.getChildAt(iIndex);
			Vector vt = (Vector)ndChild.getUserObject();
			if (vt != null) {
				String strAccessType = vt.elementAt(3).toString();
				if (!strAccessType.equals("") && vt.elementAt(1).equals("R")) {
					Vector vtRow = new Vector();
					vtRow.addElement(vtModule.elementAt(0));
					vtRow.addElement(vt.elementAt(0));
					vtRow.addElement(strAccessType);
					vtReturn.addElement(vtRow);
				}
				// Recursion follows every row child, so rights nested under groups at any depth
				// are collected.
				vtReturn.addAll(getData((DefaultMutableTreeNode)nd.getChildAt(iIndex)));
			}
		}
		return vtReturn;
	}

	
	/**
	 * Collapses from the last row upward, so the rows still to be visited keep their indexes.
	 */
	public void collapseAll(JTree tree) {
	    int iCount = tree.getRowCount();
	    for (int i = iCount; i > 0; i--) {
	      TreePath treePath = tree.getPathForRow(i-1);
	      tree.collapsePath(treePath);
	    }
	}
	
	/**
	 * Reads the row count again after each expansion, so newly shown children are visited in turn
	 * and the whole tree ends up expanded.
	 */
	public void expandAll(JTree tree) {
	    int iCount = tree.getRowCount();
	    for (int i = 0; i < iCount; i++) {
	      TreePath treePath = tree.getPathForRow(i);
	      tree.expandPath(treePath);
	      iCount = tree.getRowCount();
	    }
	}
	
	/**
	 * A selected right row changes only when the action is "A" or equals its own code. A selected
	 * group, member or root node passes the value on to every matching right below it. Nothing
	 * happens when no row is selected.
	 */
	public void setValueTree(Object obj, String strAction) {
		TreePath[] paths = ((ModuleSelectionTree)formData.getControl ("ModuleSelectionTree")).getSelectionPaths();
		if (paths == null || paths.length <=0) {
			return;
		}
		
		for (int iIndex = 0; iIndex < paths.length; iIndex++) {
			DefaultMutableTreeNode nd = (DefaultMutableTreeNode)paths[iIndex].getLastPathComponent();
			Vector vt = (Vector)nd.getUserObject();
			if (vt == null || !"R".equals(vt.elementAt(1))) {
				setAccessForChildren(nd, obj, strAction);
			}
			else {
				if ("A".equals(strAction)) {
					vt.setElementAt(obj,3);
				}
				else if (strAction.equals(vt.elementAt(0))) {
					vt.setElementAt(obj,3);
				}
			}
		}
		
		((ModuleSelectionTree)formData.getControl ("ModuleSelectionTree")).repaint();
	}
	
	/**
	 * Recurses into every child, right rows included, so the value reaches matching rights at any
	 * depth.
	 */
	private void setAccessForChildren(DefaultMutableTreeNode nd, Object obj, String strAction) {
		for (int iIndex = 0; iIndex < nd.getChildCount();iIndex++) {
			DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode)nd.getChildAt(iIndex);
			if (ndChild != null) {
				Vector vtRow = (Vector)ndChild.getUserObject();
				// Only right rows receive the value; group and member rows are left as they are.
				if (vtRow != null && "R".equals(vtRow.elementAt(1))) {
					if ("A".equals(strAction)) {
						vtRow.setElementAt(obj,3);
					}
					else if (strAction.equals(vtRow.elementAt(0))) {
						vtRow.setElementAt(obj,3);
					}
				}
				setAccessForChildren(ndChild, obj, strAction);
			}
		}
	}
	
	/**
	 * Returns false while either side is null, for example before setData has taken a snapshot;
	 * otherwise it reports whatever CollectionUtil.isSimilar finds between the two lists.
	 */
	public boolean isChanged() {
		Vector vtData = getData();
		if (vtData != null && savedData != null) {
			return !CollectionUtil.isSimilar(vtData, savedData);
		}
		else {
			return false;
		}
	}
	

	/**
	 * Switches the tree's editable flag together with the buttons, and disabling GrandType also
	 * stops the right-click popup in the mouse listener.
	 */
	public void setEditable(boolean b) {
		((ModuleSelectionTree)formData.getControl ("ModuleSelectionTree")).setEditable(b);
		((JButton)formData.getControl ("AllowAllModule")).setEnabled(b);
		((JButton)formData.getControl ("DenyAllModule")).setEnabled(b);
		((JButton)formData.getControl ("CleanAllModule")).setEnabled(b);
		((JButton)formData.getControl ("DenyAll")).setEnabled(b);
		((JButton)formData.getControl ("AllowAll")).setEnabled(b);
		((JButton)formData.getControl ("CleanAll")).setEnabled(b);
		((JXPopupButton)formData.getControl ("GrandType")).setEnabled(b);
	}
}
