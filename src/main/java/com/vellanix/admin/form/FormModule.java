/*
 * Edits a tree of modules, groups and separators kept on the server through ModuleBean, together
 * with the rights attached to each module. The constructor loads the full list of rights into
 * tbRightList and then search() builds the tree. Selecting a node fills the form and marks that
 * module's rights in the table. The control panel calls validateInput and onChangeAction as its
 * action changes, and add, modify and remove to commit edits. Every reorder, whether by drag and
 * drop, the Up/Down buttons or a delete, resends the full child ID order of the affected parent
 * through updateStructure.
 */
package com.vellanix.admin.form;

import com.vellanix.admin.util.App;
import com.vellanix.admin.util.AppClient;
import com.vellanix.ddtp.DDTP;
import com.vellanix.swing.ControlButtonListener;
import com.vellanix.swing.DnDTree;
import com.vellanix.swing.JXCombo;
import com.vellanix.swing.JXFrame;
import com.vellanix.swing.JXPopupButton;
import com.vellanix.swing.JXText;
import com.vellanix.swing.MessageBox;
import com.vellanix.swing.PanelControlButton;
import com.vellanix.swing.Skin;
import com.vellanix.swing.VectorTable;
import com.vellanix.util.Global;
import com.vellanix.util.StringUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Each tree node's user object is a Vector row: element 0 is the ID, 1 the type ("M", "G" or "S"),
 * 4 the status and 6 the child rows of a group or the right rows of a module; addSeparator fills
 * 2, 3 and 5 from ModuleName, Description and MenuType.
 */
public class FormModule extends JXFrame implements ControlButtonListener {

	/**
	 * Type sent as ModuleType by add(); it is set by the Add popup menu items and, for action 9,
	 * copied from selectedType.
	 */
	private String	addType = "M";		// addType = M = Module, G = Group
	/**
	 * Type of the node last shown by showSelectedModule; modify() sends it, and onChangeAction
	 * copies it into addType for action 9.
	 */
	private String	selectedType = "M";

/* Overrides ===============================================================================================================================*/
	public PanelControlButton createControlButton() {
		// The control panel is customised so that a popup button, which offers the module, group
		// and separator choices, stands where the plain Add button would be.
		return new PanelControlButton(this) {
			// Each time the panel returns to its normal state, btnAdd is swapped out again and the
			// AddPopup button goes back in at position 0, so the panel only ever shows the popup.
			public void setNormalState() {
				super.setNormalState();
				super.remove(btnAdd);
				super.add((JXPopupButton)formData.getControl("AddPopup"), 0);
			}	/* setNormalState */

			//H Event Handling H==========================================================================================================
			public void completeAdd() {
				// During continuous adding the menu item for the last type is clicked again, which
				// sets addType and presses btnAdd once more; separators are inserted at once and
				// never pass through here.
				if (isContinuousAdding()) {
					if (addType.equals("M"))
						((JMenuItem)formData.getControl("Module")).doClick();
					else
						if (addType.equals("G"))
							((JMenuItem)formData.getControl("ModuleGroup")).doClick();
				}	/* if isContinuousAdding */
			}  /* completeAdd */
		};	/* super */
	}	/* createControlButton */

	/**
	 * Builds the module tree: custom text for rows, a Yes/No confirmation before a drop, and a
	 * server update of child order after a drag ends.
	 */
	public DnDTree createTreeModule() {
		return new DnDTree() {

			//M DnDTree overrides =============================================================
			/**
			 * Modify the way following nodes are displayed
			 * 1. Separator nodes are displayed as "================="
			 */
			public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row,boolean hasFocus) {
				// Only nodes whose user object is a row Vector get custom text; the root holds a
				// dictionary string and falls through to the default text.
				if (value instanceof DefaultMutableTreeNode) {
					Object objUserObject = ((DefaultMutableTreeNode)value).getUserObject();
					if (objUserObject instanceof Vector) {
						Vector vt = (Vector) objUserObject;
						// Separators show a fixed line of '=' characters in place of any name, so
						// they read as dividers in the menu tree.
						if (vt.elementAt(1).equals("S")) return "=================";
						return vt.elementAt(5) + " - " + vt.elementAt(2);
					}	/* if */
				}	/* if */
				// Other rows are shown as element 5, then " - ", then element 2; for a separator
				// row built by addSeparator these would be MenuType and ModuleName.
				return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
			}	/* convertValueToText */

			//M DnD Stuff ===========================================================================
			public boolean isDropAllowed(TreePath[] paths) {
				// Every drag position is accepted; hovering over a node expands it, so the user
				// can drop into a collapsed group.
				if (pathDestination != null) this.expandPath(pathDestination);
				return true;
			}	/* isDropAllowed */

			//DnD  Stuff ============================================================================
			public void drop(DropTargetDropEvent dtde) {
				// Dropping onto the node that is already selected changes nothing, so no
				// confirmation is asked. Any answer other than Yes cancels the drop.
				if (pathDestination != null && pathDestination.equals(this.getSelectionPath())) return;		// No change
				// The confirmation runs before super.drop, so declining leaves the tree untouched
				// and dragDropEnd then only resends the current order.
				if (MessageBox.showConfirmDialog(FormModule.this, FormModule.this.getDictionary().getString("ConfirmDrop"), Global.APP_NAME, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
				super.drop(dtde);
			}	/* drop */

			/**
			 * Re-determine the tree structure
			 */
			public void dragDropEnd(DragSourceDropEvent dsde) {
				// The tree is changed by the superclass first; the child order sent below is read
				// from the updated tree.
				super.dragDropEnd(dsde);
				try {
					Vector vtChildID = new Vector();
					String strParentID = "";
					DefaultMutableTreeNode ndParent = null;

					// With no destination path the drop went to the root, whose children are sent
					// with an empty ParentID.
					if (pathDestination == null) {
						ndParent = ((DnDTree)formData.getControl("ModuleList")).getRoot();
					}	/* if */
					else {
						ndParent = (DefaultMutableTreeNode) pathDestination.getLastPathComponent();
						// A one-element path is the root, which has no row, so ParentID stays
						// empty; deeper paths take the ID in element 0 of the destination node's
						// row.
						if (pathDestination.getPathCount() > 1) {
							strParentID = StringUtil.nvl(((Vector)ndParent.getUserObject()).elementAt(0), "");
						} 	/* if */
					}	/* else */

					// Every child of the parent is listed in its current order, not only the
					// dropped nodes. For example, children A, B, C give vtChildID [A, B, C], and a
					// null ID is sent as "".
					for (int iIndex = 0; iIndex < ndParent.getChildCount(); iIndex++) {
						DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode) ndParent.getChildAt(iIndex);
						vtChildID.addElement( StringUtil.nvl(((Vector)ndChild.getUserObject()).elementAt(0), "") );
					}	/* for */

					DDTP ddtpRequest = new DDTP();
					ddtpRequest.setString("ParentID", strParentID);
					ddtpRequest.setVector("vtChildID", vtChildID);
					// The server gets the complete order for this one parent; the old parent of a
					// moved node is not sent here.
					AppClient.sendRequest("ModuleBean", "updateStructure", ddtpRequest);

				}	/* try */
				catch (Exception exc) {
					// On any failure the error is shown and the whole form is closed, because the
					// tree may no longer match the stored structure.
					exc.printStackTrace();
					MessageBox.showMessageDialog(this, exc, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
					FormModule.this.dispose();
				}	/* catch */
			}	/* dragDropEnd */


		};	/* DnDTree */
	}	/* createTreeModule */

	/* Constructors ========================================================================================================================*/
	public FormModule() throws Exception {
		// jbInit must run first, since it builds the form controls that the calls below look up by
		// name.
		jbInit();
		DDTP ddtpRequest = new DDTP();
		// The full list of rights is loaded before search(), because showSelectedModule marks a
		// module's rights by matching them against the rows already in tbRightList.
		DDTP ddtpReturn = AppClient.sendRequest("ModuleBean", "queryRight", ddtpRequest);
		((VectorTable)formData.getField("tbRightList")).setData((Vector)ddtpReturn.getReturn());
		// search() builds the tree and shows the first node, so the form opens with a selection.
		search();
	}	/* constructor */

	void jbInit() throws Exception {

		//H buildForm ========================================================================================================================
		buildForm();

		((PanelControlButton)formData.getLayout("ControlButton")).setNormalState();
		// Puts the form in its read-only browse state, action 0, before the listeners are
		// attached.
		onChangeAction(0, 0);

		//M Post-UI creation =================================================================================================================

		((JButton)formData.getControl("Up")).setIcon(App.getIcon("resource/com/vellanix/admin/image/Up.gif"));
		((JButton)formData.getControl("Down")).setIcon(App.getIcon("resource/com/vellanix/admin/image/Down.gif"));
		((JButton)formData.getControl("Up")).setEnabled(getPermission().indexOf('U') >= 0);
		((JButton)formData.getControl("Down")).setEnabled(getPermission().indexOf('U') >= 0);

		//N DnDTree ==========================================================================================================================

		((DnDTree)formData.getControl("ModuleList")).setToggleClickCount(0);				// Double click not expand/collapse
		((DnDTree)formData.getControl("ModuleList")).setEditable(false);					// Double click not edit
		((DnDTree)formData.getControl("ModuleList")).setShowsRootHandles(true);
		((DnDTree)formData.getControl("ModuleList")).setAllowCopy(false);


		// The renderer gives every row a fixed height of 19 pixels and picks an icon from the row
		// type and the status in element 4.
		TreeCellRenderer renderer = new DefaultTreeCellRenderer() {
			public Dimension getPreferredSize() {
				// Only the height is fixed; the width still follows the label text.
				return new Dimension(super.getPreferredSize().width, 19);
			}	/* getPreferredSize */
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				DefaultMutableTreeNode nd = (DefaultMutableTreeNode)value;
				// The root and any row whose type is neither "G" nor "M" keep this default group
				// icon. For groups and modules, status "0" gives the Deny icon, "1" the Allow icon
				// and any other value the plain one.
				Icon icon = ImageModule.iconGroupAllow;
				if (nd.getUserObject() instanceof Vector) {
					Vector vt = (Vector)nd.getUserObject();
					if ("G".equals(vt.elementAt(1))) {
						if ("0".equals(vt.elementAt(4)))
							icon = ImageModule.iconGroupDeny;
						else
							if ("1".equals(vt.elementAt(4)))
								icon = ImageModule.iconGroupAllow;
							else
								icon = ImageModule.iconGroup;
					}	/* if */
					else
						if ("M".equals(vt.elementAt(1))) {		// Module property
							if ("0".equals(vt.elementAt(4)))
								icon = ImageModule.iconMemberDeny;
							else
								if ("1".equals(vt.elementAt(4)))
									icon = ImageModule.iconMemberAllow;
								else
									icon = ImageModule.iconMember;
						}	/* else */

					// Separators get no icon at all; the disabled icon is set along with the
					// normal one so that icons stay visible while the tree is disabled during
					// editing.
					if ("S".equals(vt.elementAt(1))) {		// Separator property
						setIcon(null);
					}	/* if */
					else {
						setIcon(icon);
						setDisabledIcon(icon);
					}	/* else */
				}	/* if */
				else {
					setIcon(icon);
					setDisabledIcon(icon);
				}	/* else */
				return this;
			}	/* getTreeCellRendererComponent */
		};	/* DefaultTreeCellRenderer */
		((DnDTree)formData.getControl("ModuleList")).setCellRenderer(renderer);
		((DnDTree)formData.getControl("ModuleList")).setRootVisible(false);
		((DnDTree)formData.getControl("ModuleList")).setAllowMove(getPermission().indexOf('U') >= 0);
		((DefaultTreeModel)((DnDTree)formData.getControl("ModuleList")).getModel()).setAsksAllowsChildren(true);

		//M Popup menu =======================================================================================================================

		((PanelControlButton)formData.getLayout("ControlButton")).add((JXPopupButton)formData.getControl("AddPopup"), 0);
		((JXPopupButton)formData.getControl("AddPopup")).setEnabled(getPermission().indexOf('I') >= 0);
		// The popup menu is not part of the frame's component tree, so the skin is applied to it
		// separately.
		Skin.applySkin(((JXPopupButton)formData.getControl("AddPopup")).popupMenu);
		Skin.applySkin(this);

		//M Event Handling ===================================================================================================================

		((JButton)formData.getControl("Up")).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Moves the selected node one place up within its parent; move(1) below moves it
				// down.
				move(-1);
			}	/* actionPerformed */
		});	/* ActionListener */

		((JButton)formData.getControl("Down")).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				move(1);
			}	/* actionPerformed */
		});	/* ActionListener */

		((JMenuItem)formData.getControl("Module")).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Adding a module shows the rights table, since only modules carry rights.
				addType = "M";
				((VectorTable)formData.getControl("tbRightList")).setVisible(true);
				((PanelControlButton)formData.getLayout("ControlButton")).btnAdd.doClick();
			}	/* actionPerformed */
		});	/* ActionListener */

		((JMenuItem)formData.getControl("ModuleGroup")).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Groups carry no rights, so the rights table is hidden before the Add action
				// starts.
				addType = "G";
				((VectorTable)formData.getControl("tbRightList")).setVisible(false);
				((PanelControlButton)formData.getLayout("ControlButton")).btnAdd.doClick();
			}	/* actionPerformed */
		});	/* ActionListener */

		((JMenuItem)formData.getControl("ModuleSeparator")).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addSeparator();
			}	/* actionPerformed */
		});	/* ActionListener */

		((DnDTree)formData.getControl("ModuleList")).addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// A double press on a selected node starts Modify and puts the cursor in the name
				// field; the selection path check skips presses made with nothing selected.
				if (e.getClickCount() > 1) {
					TreePath path = ((DnDTree)formData.getControl("ModuleList")).getSelectionPath();
					if (path != null) {
						((PanelControlButton)formData.getLayout("ControlButton")).btnModify.doClick();
						((JXText)formData.getField("ModuleName")).requestFocus();
					}	/* if */
				}	/* if */
			}	/* mousePressed */
		});	/* MouseAdapter */

		((VectorTable)formData.getControl("tbRightList")).getTableHeader()
			.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt)  {
				// Clicking the header of the check column toggles all rows
				if ( ((VectorTable)formData.getControl("tbRightList")).isEnabled() ) {
					// The view column under the mouse is mapped to its model index, so the check
					// still works if the user has reordered columns.
					int iColumnIndex = ((VectorTable)formData.getControl("tbRightList")).getColumnModel().getColumnIndexAtX(evt.getX());
					int iModelIndex = ((VectorTable)formData.getControl("tbRightList")).getColumn( iColumnIndex).getModelIndex();
					// Model column 3 holds the "TRUE"/"FALSE" check strings. The new value is the
					// opposite of row 0: if row 0 is "FALSE" every row becomes "TRUE", otherwise
					// every row becomes "FALSE".
					if ( iModelIndex == 3 ) {
						String strValue = "FALSE";
						if ( ((String)((VectorTable)formData.getControl("tbRightList")).getRow( 0).elementAt( iModelIndex)).equalsIgnoreCase("FALSE") )
							strValue = "TRUE";
						((VectorTable)formData.getControl("tbRightList")).setAllValueEx( iModelIndex, strValue);
						// The click is consumed so the header does not go on to treat it as a
						// normal header click.
						evt.consume();
					}	/* if */
				}	/* if */
			}	/* mouseClicked */
		});	/* MouseAdapter */

		((DnDTree)formData.getControl("ModuleList")).getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				showSelectedModule();
			}	/* valueChanged */
		});	/* TreeSelectionListener */

	}	/* jbInit */

	/* Methods =============================================================================================================================*/
	private void showSelectedModule() {
		// Called when the tree selection changes and from search and onChangeAction, so it resets
		// both the fields and the control buttons.
		TreePath path = ((DnDTree)formData.getControl("ModuleList")).getSelectionPath();
		if (path != null) {
			DefaultMutableTreeNode nd = (DefaultMutableTreeNode) path.getLastPathComponent();

			// The root holds a string rather than a row Vector, so it must be handled apart from
			// the cast below.
			if (nd != ((DnDTree)formData.getControl( "ModuleList")).getRoot()) {
				Vector vtRow = (Vector) nd.getUserObject();
				try {
					formData.loadFieldValue(vtRow);
				}	/* try */
				catch (Exception e) {
					e.printStackTrace();
				}	/* catch */
				// Type and rights are read from the row itself; element 6 of a module row is its
				// list of right rows.
				selectedType = (String) vtRow.elementAt(1);
				if (selectedType.equals("M")) {
					((VectorTable)formData.getControl("tbRightList")).setVisible(true);
					setRightValues((Vector)vtRow.elementAt(6));
					// Select the first right row
					if (((VectorTable)formData.getControl("tbRightList")).getRowCount() > 0)
						((VectorTable)formData.getControl("tbRightList")).changeSelectedRow(0);
				}	/* if */
				else
					((VectorTable)formData.getControl("tbRightList")).setVisible(false);
				((PanelControlButton)formData.getLayout("ControlButton")).checkPermission();
				// checkPermission first restores the buttons from the user's permissions; these
				// rules can then only disable buttons, never enable them.
				if ( vtRow.elementAt(4).equals("2") ) {			// Status 2 cannot be modified or removed
					((PanelControlButton)formData.getLayout("ControlButton")).btnModify.setEnabled(false);
					((PanelControlButton)formData.getLayout("ControlButton")).btnRemove.setEnabled(false);
				}	/* if */
				else
					if ( selectedType.equals("S") ) {			// Separator cannot be modified
						((PanelControlButton)formData.getLayout("ControlButton")).btnModify.setEnabled(false);
					}
				((DefaultTreeModel)((DnDTree)formData.getControl("ModuleList")).getModel()).nodeChanged(nd);
			}	/* if */
			else {		// Root selected
				((VectorTable)formData.getControl("tbRightList")).setVisible(false);
				((PanelControlButton)formData.getLayout("ControlButton")).btnAddCopy.setEnabled(false);
				((PanelControlButton)formData.getLayout("ControlButton")).btnModify.setEnabled(false);
				((PanelControlButton)formData.getLayout("ControlButton")).btnRemove.setEnabled(false);
				// The root and the no-selection case both clear the form; with no row, only Add
				// stays open to the user.
				clearFields();
			}	/* if */
		}	/* if */
		else {		// None selected
			((PanelControlButton)formData.getLayout("ControlButton")).btnAddCopy.setEnabled(false);
			((PanelControlButton)formData.getLayout("ControlButton")).btnModify.setEnabled(false);
			((PanelControlButton)formData.getLayout("ControlButton")).btnRemove.setEnabled(false);
			clearFields();
		}	/* else */
	}	/* showSelectedModule */

	private void clearFields() {
		try {
			// Clearing tbRightList would drop the loaded rights list, so it is excluded and only
			// its check column is reset.
			formData.clearFieldValueExclude(new String[]{"tbRightList"});
		}	/* try */
		catch (Exception e) {
			e.printStackTrace();
		}	/* catch */
		clearRightValues();
	}	/* clearFields */

	/**
	 * Unchecks every right by setting column 3 to "FALSE" in all rows, keeping the rows
	 * themselves.
	 */
	private void clearRightValues() {
		((VectorTable)formData.getControl("tbRightList")).setAllValueEx(3, "FALSE");
	}	/* clearRightValues */

	/**
	 * For each table row, column 3 becomes "TRUE" when some right row has the same ID in element
	 * 0, and "FALSE" otherwise. A matching right row also supplies column 2: its element 2 if it
	 * has three or more elements, else its element 1. For example, a right row [R1, Read] sets
	 * column 2 to "Read". The search is linear for each table row.
	 */
	private void setRightValues(Vector vtRight) {
		for (int iIndex = 0; iIndex < ((VectorTable)formData.getControl("tbRightList")).getRowCount(); iIndex++) {
			Vector vtRow = ((VectorTable)formData.getControl("tbRightList")).getRow(iIndex);
			// Resetting first means rights from the previously shown module never carry over.
			vtRow.setElementAt("FALSE", 3);
			for (int iRightIndex = 0; iRightIndex < vtRight.size(); iRightIndex++) {
				Vector vtRightRow = (Vector)vtRight.elementAt(iRightIndex);
				if (vtRightRow.elementAt(0).equals(vtRow.elementAt(0))) {
					vtRow.setElementAt("TRUE", 3);
					// Use the third column when the right row has one
					Object obj = (vtRightRow.size() > 2)?vtRightRow.elementAt(2):vtRightRow.elementAt(1);
					vtRow.setElementAt(obj, 2);
					break;
				}	/* if */
			}	/* for */
		}	/* for */
		((VectorTable)formData.getControl("tbRightList")).repaint();
	}	/* setRightValues */

	//M Dragging Stuff ===================================================================================================================
	public void move(int iDifference) {
		// Moves the selected node within its own parent only; it never changes the parent.
		try {
			TreePath path = ((DnDTree)formData.getControl("ModuleList")).getSelectionPath();
			if (path != null) {
				DefaultMutableTreeNode nd = (DefaultMutableTreeNode) path.getLastPathComponent();
				if (nd != ((DnDTree)formData.getControl("ModuleList")).getRoot()) {
					DefaultMutableTreeNode ndParent = (DefaultMutableTreeNode) nd.getParent();
					// The target index is worked out before the node is removed. For children [A,
					// B, C], moving A down gives index 1: removing A leaves [B, C], and inserting
					// at 1 gives [B, A, C].
					int iIndex = ndParent.getIndex(nd);
					iIndex += iDifference;
					// Out of range targets, such as moving the first child up (0 - 1 = -1), do
					// nothing and send nothing.
					if (iIndex >= 0 && iIndex < ndParent.getChildCount()) {
						((DefaultTreeModel)((DnDTree)formData.getControl("ModuleList")).getModel()).removeNodeFromParent(nd);
						((DefaultTreeModel)((DnDTree)formData.getControl("ModuleList")).getModel()).insertNodeInto(nd, ndParent, iIndex);
						((DnDTree)formData.getControl("ModuleList")).addSelectionPath( path.getParentPath().pathByAddingChild(nd));
						//H Update structure ================================================================================================================
						DDTP ddtpRequest = new DDTP();
						// Top-level nodes have the root as parent, and the root has no row, so
						// their ParentID is sent as empty.
						String strParentID = "";
						// The root's user object is a string, so it must be ruled out before the
						// cast to Vector.
						if (ndParent != ((DnDTree)formData.getControl("ModuleList")).getRoot() && ndParent.getUserObject() != null) {
							strParentID = StringUtil.nvl(((Vector)ndParent.getUserObject()).elementAt(0), "");
						}	/* if */
						ddtpRequest.setString("ParentID", strParentID);
						Vector vtChildID = new Vector();
						for (int iChildIndex = 0; iChildIndex < ndParent.getChildCount(); iChildIndex++) {
							// All sibling IDs are sent in their new order, with null IDs sent as
							// "".
							vtChildID.addElement(StringUtil.nvl(((Vector)((DefaultMutableTreeNode)ndParent.getChildAt(iChildIndex)).getUserObject()).elementAt(0), ""));
						}	/* for */
						ddtpRequest.setVector("vtChildID", vtChildID);
						// Any server error reaches the catch below, which closes the form just as
						// dragDropEnd does.
						AppClient.sendRequest("ModuleBean", "updateStructure", ddtpRequest);
					}	/* if */
				}	/* if */
			}	/* if */
		}	/* try */
		catch (Exception exc) {
			exc.printStackTrace();
			MessageBox.showMessageDialog(this, exc, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
			dispose();
		}	/* catch */
	}	/* move */

	/* ControlButtonListener Interface =====================================================================================================*/
	public boolean validateInput(int iOldAction, int iNewAction) {
		// Actions 9, 2 and 3 need a non-empty tree with at least one selected node. Action 3 alone
		// may have several selected nodes. None of them may act on the root, judged by the first
		// selected path.
		if ( iNewAction == 9 || iNewAction == 2 || iNewAction == 3 ) {
			if (((DnDTree)formData.getControl("ModuleList")).getRowCount() == 0 || ((DnDTree)formData.getControl("ModuleList")).getSelectionCount() <= 0) {
				return false;
			}	/* if */
			if ( (iNewAction != 3 && ((DnDTree)formData.getControl("ModuleList")).getSelectionCount() > 1) ||
				   ((DnDTree)formData.getControl("ModuleList")).getSelectionPath().getLastPathComponent() == ((DnDTree)formData.getControl("ModuleList")).getRoot() ) {
				return false;
			}
		}	/* if */
		// Only the change from action 1, 9 or 2 to action 6 runs the field checks of the
		// no-argument validateInput; every other change that gets this far is allowed.
		if ( (iOldAction == 1 || iOldAction == 9 || iOldAction == 2) &&
				 iNewAction == 6 ) {
			return validateInput();
		}	/* if */
		return true;
	}	/* validateInput */

	/**
	 * Called by the control panel on each action change. It switches the form between browsing,
	 * with a live tree and locked fields, and editing, with open fields and a locked tree.
	 */
	public void onChangeAction(int iOldAction, int iNewAction) {
		// In browse state the fields are locked, Up/Down follow the 'U' permission, and the tree
		// is enabled again.
		if (iNewAction == 0) {
			((JXText)formData.getField("ModuleName")).setEnabled(false);
			((JXText)formData.getField("Description")).setEnabled(false);
			((JXCombo)formData.getField("Status")).setEnabled(false);
			((JXCombo)formData.getField("MenuType")).setEnabled(false);
			((VectorTable)formData.getControl("tbRightList")).setEnabled(false);
			((JButton)formData.getControl("Up")).setEnabled(getPermission().indexOf('U') >= 0);
			((JButton)formData.getControl("Down")).setEnabled(getPermission().indexOf('U') >= 0);
			((DnDTree)formData.getControl("ModuleList")).setEnabled(true);
			// Status "2" is removed from the Status choices while editing, so it is put back here
			// when missing; without it, rows whose status is "2" could not show their status.
			int iIndex = ((JXCombo)formData.getField("Status")).getValueList().indexOf("2");
			if (iIndex < 0) {
				Vector vtRow = new Vector();
				vtRow.addElement("2");
				vtRow.addElement(getDictionary().getString("Status.2"));
				((JXCombo)formData.getField("Status")).getPopupTable().addRow(vtRow);
			}	/* if */
			showSelectedModule();		// Save/Cancel (6, 7) showed the node before "2" was back in the list
			((DnDTree)formData.getControl("ModuleList")).requestFocus();
		}	/* if */
		else
			if (iNewAction == 9 || iNewAction == 1 || iNewAction == 2) {
				// Action 9 takes its type from the selected node, and the selected node's field
				// values stay in the form.
				if (iNewAction == 9) {
					addType = selectedType;		// Copy the type of the selected node
					if (addType.equals("M")) {								// Module only has right
						((VectorTable)formData.getControl("tbRightList")).setVisible(true);
					}	/* if */
				}	/* if */
				else
					if (iNewAction == 1) {
						clearFields();
					}	/* if */
				// A null selected status is treated as "" so that equals() below is safe.
				String strStatus = StringUtil.nvl( ((JXCombo)formData.getField("Status")).getSelectedValue(), "");
				// This branch is reached only for action 2: a node with status "2" keeps its
				// fields locked and Save disabled.
				if (iNewAction != 1 && iNewAction != 9 && strStatus.equals("2")) {
					((PanelControlButton)formData.getLayout("ControlButton")).btnSave.setEnabled(false);
				}	/* if */
				else {
					// The "2" choice is deleted from the Status list so that no edited node can be
					// given that status.
					int iIndex = ((JXCombo)formData.getField("Status")).getValueList().indexOf("2");
					if (iIndex >= 0) {																			// Found
						((JXCombo)formData.getField("Status")).getPopupTable().deleteRow(iIndex);
					}	/* if */
					((VectorTable)formData.getControl("tbRightList")).setEnabled(true);
					((JXText)formData.getField("ModuleName")).setEnabled(true);
					((JXText)formData.getField("Description")).setEnabled(true);
					((JXCombo)formData.getField("Status")).setEnabled(true);
					((JXCombo)formData.getField("MenuType")).setEnabled(true);
					((JXText)formData.getField("ModuleName")).requestFocus();
					((PanelControlButton)formData.getLayout("ControlButton")).btnSave.setEnabled(true);
					((JButton)formData.getControl("Up")).setEnabled(false);
					((JButton)formData.getControl("Down")).setEnabled(false);
					((DnDTree)formData.getControl("ModuleList")).setEnabled(false);
				}	/* else */
			}	/* else */
			else
				if (iNewAction == 6 || iNewAction == 7) {
					// For actions 6 and 7 the selected node is shown again, to reload its stored
					// values and button states.
					showSelectedModule();
				}	/* if */
	}	/* onChangeAction */

	/**
	 * Inserts a separator right away, with no form input. Its parent is the selected group, or the
	 * parent of a selected non-group, or the root when nothing or the root is selected.
	 */
	public void addSeparator() {
		String strParentID = "";
		DefaultMutableTreeNode nd = null;

		TreePath path = ((DnDTree)formData.getControl("ModuleList")).getSelectionPath();
		// A path with a parent path is not the root; the root, with no row of its own, is handled
		// by the else branch.
		if (path != null && path.getParentPath() != null) {
			nd = (DefaultMutableTreeNode) path.getLastPathComponent();
			Vector vtRow = (Vector)nd.getUserObject();
			// A separator placed on a non-group goes under that node's parent; the root has no row.
			if (!vtRow.elementAt(1).equals("G")) {
				// Going up one level can reach the root, whose user object is not a row, hence the
				// level test on the next line.
				nd = (DefaultMutableTreeNode) nd.getParent();
				// Level 0 is the root, so vtRow becomes null and ParentID stays empty.
				vtRow = (nd.getLevel() != 0) ? (Vector)nd.getUserObject() : null;
			}	/* if */
			if (vtRow != null)
				strParentID = StringUtil.nvl(vtRow.elementAt(0), "");
		}	/* if */
		else
			nd = ((DnDTree)formData.getControl("ModuleList")).getRoot();
		try {
			// Only ParentID and type "S" are sent; the server fills in the rest, which is read
			// back from the reply.
			DDTP ddtpRequest = new DDTP();
			ddtpRequest.setString("ParentID", strParentID);
			ddtpRequest.setString("ModuleType", "S");
			DDTP ddtpReturn = AppClient.sendRequest("ModuleBean", "insert", ddtpRequest);
			// The node row is built with six elements from the reply; with no element 6,
			// createNode makes the separator a leaf.
			Vector vtModuleInfo = new Vector();
			vtModuleInfo.addElement(ddtpReturn.getString("mstrPrimaryKey"));
			vtModuleInfo.addElement("S");
			vtModuleInfo.addElement(StringUtil.nvl(ddtpReturn.getString("ModuleName"), ""));
			vtModuleInfo.addElement(StringUtil.nvl(ddtpReturn.getString("Description"), ""));
			vtModuleInfo.addElement(StringUtil.nvl(ddtpReturn.getString("Status"), ""));
			vtModuleInfo.addElement(StringUtil.nvl(ddtpReturn.getString("MenuType"), ""));
			((DefaultTreeModel)((DnDTree)formData.getControl("ModuleList")).getModel()).insertNodeInto(createNode(vtModuleInfo), nd, nd.getChildCount());
		}	/* try */
		catch (Exception exc) {
			exc.printStackTrace();
			MessageBox.showMessageDialog(this, exc, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
		}	/* catch */
	}	/* addSeparator */

	/**
	 * Inserts a module or group of type addType from the form values, under the same parent choice
	 * as addSeparator, and appends it as the last child of that parent. Returns false after
	 * showing the error if anything fails.
	 */
	public boolean add() {
		try {
			String strParentID = "";
			DefaultMutableTreeNode nd = null;

			TreePath path = ((DnDTree)formData.getControl("ModuleList")).getSelectionPath();
			// A path count of 1 is the root, so new nodes then go straight under the root with an
			// empty ParentID.
			if (path != null && (path.getPathCount() != 1)) {
				nd = (DefaultMutableTreeNode) path.getLastPathComponent();
				Vector vtRow = (Vector)nd.getUserObject();
				// A non-group can hold no children, so the new node goes under its parent; if that
				// parent is the root, vtRow keeps the selected row.
				if (!vtRow.elementAt(1).equals("G")) {
					nd = (DefaultMutableTreeNode) nd.getParent();
					if (nd.getLevel() != 0)
						vtRow = (Vector)nd.getUserObject();
				}	/* if */
				if (vtRow != null)
					strParentID = (vtRow.elementAt(1).equals("G")) ? StringUtil.nvl(vtRow.elementAt(0), "") : "";
			}	/* if */
			else
				nd = ((DnDTree)formData.getControl("ModuleList")).getRoot();

			//H Store data ==============================================================================================
			Vector vtRight = new Vector();
			// Only rows whose column 3 reads "true", ignoring case, are sent as rights, each as
			// [ID, column 2 text].
			Vector vtData = ((VectorTable)formData.getControl("tbRightList")).getData();

			for (int iIndex = 0; iIndex < vtData.size(); iIndex++) {
				Vector vtRowData = (Vector)vtData.elementAt(iIndex);
				// Boolean.valueOf turns null or any text other than "true" into false, so
				// unchecked or empty cells are skipped.
				if (Boolean.valueOf((String)vtRowData.elementAt(3)).booleanValue()) {
					Vector vtRow = new Vector();
					vtRow.addElement((String)vtRowData.elementAt(0));
					vtRow.addElement((String)vtRowData.elementAt(2)); // Long Description
					vtRight.addElement(vtRow);
				}	/* if */
			}	/* for */
			DDTP ddtpRequest = new DDTP();
			ddtpRequest.setString("ParentID", strParentID);
			ddtpRequest.setString("ModuleType", addType);
			ddtpRequest.setVector("mvtRight", vtRight);

			// The form's field values are stored into the same request, next to ParentID,
			// ModuleType and mvtRight.
			formData.storeFieldValue(ddtpRequest);
			DDTP ddtpReturn = AppClient.sendRequest("ModuleBean", "insert", ddtpRequest);

			//T create new node
			Vector vtModuleInfo = new Vector();
			// The node row is rebuilt from the form fields; setElementAt below needs at least two
			// elements to be stored here.
			formData.storeFieldValue(vtModuleInfo);

			// The form fields do not hold the new ID or type, so the key from the reply and
			// addType overwrite elements 0 and 1.
			vtModuleInfo.setElementAt(ddtpReturn.getString("mstrPrimaryKey"), 0);
			vtModuleInfo.setElementAt(addType, 1);

			// Only module rows carry rights; they are appended after the field values, and
			// showSelectedModule reads them from element 6.
			if (addType.equals("M"))
				vtModuleInfo.addElement(vtRight);

			((DefaultTreeModel) ((DnDTree) formData.getControl("ModuleList")).getModel()).insertNodeInto(createNode(vtModuleInfo),
				nd, nd.getChildCount());

			return true;
		}	/* try */
		catch (Exception exc) {
			exc.printStackTrace();
			MessageBox.showMessageDialog(this, exc, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
			((JXText)formData.getField("ModuleName")).requestFocus();
			return false;
		}	/* catch */
	}	/* add */

	/**
	 * Saves the form values to the selected node on the server, replaces that node's row, and
	 * reloads the user's permissions.
	 */
	public boolean modify() {
		try {
			String strModuleID = "";
			DefaultMutableTreeNode nd = null;

			TreePath path = ((DnDTree)formData.getControl("ModuleList")).getSelectionPath();
			// With no selection there is nothing to update, so the method returns false before any
			// request is made.
			if (path == null) return false;
			nd = (DefaultMutableTreeNode) path.getLastPathComponent();
			Vector vtRow = (Vector)nd.getUserObject();
			// A null ID is sent as "", and the type sent is selectedType, the type of the node
			// shown in the form.
			strModuleID = StringUtil.nvl(vtRow.elementAt(0), "");

			//H Store data ======================================================================
			Vector vtRight = new Vector();
			Vector vtData = ((VectorTable)formData.getControl("tbRightList")).getData();

			for (int iIndex = 0; iIndex < vtData.size(); iIndex++) {
				Vector vtRowData = (Vector)vtData.elementAt(iIndex);
				if (Boolean.valueOf((String)vtRowData.elementAt(3)).booleanValue()) {
					Vector vtRightRow = new Vector();
					vtRightRow.addElement((String)vtRowData.elementAt(0));
					vtRightRow.addElement((String)vtRowData.elementAt(2)); // Long Description
					vtRight.addElement(vtRightRow);
				}	/* if */
			}	/* for */

			DDTP ddtpRequest = new DDTP();
			ddtpRequest.setString("mstrPrimaryKey", strModuleID);
			// The rights list is sent as a whole with the request, built the same way as in add().
			ddtpRequest.setString("ModuleType", selectedType);
			ddtpRequest.setVector("mvtRight", vtRight);

			formData.storeFieldValue(ddtpRequest);
			DDTP ddtpReturn = AppClient.sendRequest("ModuleBean", "update", ddtpRequest);

			//T reload data in node
			Vector vtModuleInfo = new Vector();
			formData.storeFieldValue(vtModuleInfo);

			vtModuleInfo.setElementAt( ddtpReturn.getString("mstrPrimaryKey"), 0);
			vtModuleInfo.setElementAt(selectedType, 1);

			if (selectedType.equals("M"))
				vtModuleInfo.addElement(vtRight);
			// The row is replaced, not edited in place, so later displays read the values just
			// saved.
			nd.setUserObject(vtModuleInfo);

			//H Refresh permission data ============================================================================
			ddtpRequest = new DDTP();
			// The user's permissions are fetched again and the main window's menus refreshed,
			// since the saved change can affect which menus the user may use.
			ddtpReturn = AppClient.sendRequest("PermissionBean", "queryPermissionData", ddtpRequest);
			AppClient.setPermissionInfo((Vector)ddtpReturn.getReturn());
			((PermissionUpdatable)AppClient.getMainApplet()).updateMenuState();
			return true;
		}	/* try */
		catch (Exception exc) {
			exc.printStackTrace();
			MessageBox.showMessageDialog(this, exc, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
			((JXText)formData.getField("ModuleName")).requestFocus();
			return false;
		}	/* catch */
	}	/* modify */

	/**
	 * Deletes every selected node on the server. Children that are not selected themselves are
	 * kept by moving them under the root before their parent is removed.
	 */
	public boolean remove() {
		try {
			TreePath[] paths = ((DnDTree)formData.getControl("ModuleList")).getSelectionPaths();
			// An empty selection counts as success, with nothing to delete.
			if ( paths.length <= 0 ) return true;

			int iResult = MessageBox.showConfirmDialog(this, getDictionary().getString("ConfirmDelete"), Global.APP_NAME, JOptionPane.YES_NO_OPTION);
			// Only No cancels; any other result goes on with the delete.
			if (iResult == JOptionPane.NO_OPTION) return false;

			// Each node is deleted on the server before the tree changes, so a failure stops the
			// loop with the earlier deletes already done.
			for ( int iIndex = 0; iIndex < paths.length; iIndex++ ) {
				TreePath path = paths[iIndex];
				DefaultMutableTreeNode nd = (DefaultMutableTreeNode) path.getLastPathComponent();
				Vector vtRow = (Vector)nd.getUserObject();

				DDTP ddtpRequest = new DDTP();
				ddtpRequest.setString("mstrPrimaryKey", StringUtil.nvl(vtRow.elementAt(0), ""));
				AppClient.sendRequest("ModuleBean", "delete", ddtpRequest );

				//H Move unselected children to the root ========================================================================================================
				for (int iChildIndex = 0; iChildIndex < nd.getChildCount(); iChildIndex++) {
					// A child that is also selected stays with its parent here, since it is
					// handled by its own turn in the loop.
					DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode) nd.getChildAt(iChildIndex);
					// The full path from the root is built so that it can be compared with the
					// tree's selected paths.
					TreePath pathChild = new TreePath(((DefaultTreeModel) ((DnDTree)formData.getControl("ModuleList")).getModel()).getPathToRoot(ndChild));
					if (! ((DnDTree)formData.getControl("ModuleList")).isPathSelected(pathChild)) {
						((DefaultTreeModel) ((DnDTree)formData.getControl("ModuleList")).getModel()).insertNodeInto(ndChild,
							((DnDTree)formData.getControl("ModuleList")).getRoot(),
							((DnDTree)formData.getControl("ModuleList")).getRoot().getChildCount() - 1);
						// insertNodeInto takes the child out of nd first, so the next child moves
						// down to the same index.
						iChildIndex--; 				// Removing child, so decrement index
					}		/* If */
				}		/* for */

				((DnDTree)formData.getControl("ModuleList")).setSelectionPath(paths[iIndex].getParentPath());		// Select the parent before removing the node

				((DefaultTreeModel) ((DnDTree)formData.getControl("ModuleList")).getModel()).removeNodeFromParent(nd);
			}	/* for */

			// Update structure of the root children in ModuleBean
			Vector vtChildID = new Vector();
			// Moved children now belong to the root, so the root's complete child order is sent
			// with an empty ParentID.
			for (int iIndex = 0; iIndex < ((DnDTree)formData.getControl("ModuleList")).getRoot().getChildCount(); iIndex++) {
				DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode) ((DnDTree)formData.getControl("ModuleList")).getRoot().getChildAt(iIndex);
				vtChildID.addElement( StringUtil.nvl(((Vector)ndChild.getUserObject()).elementAt(0), "") );
			}	/* for */

			// This request covers only the root's children; the orders within other parents are
			// not resent here.
			DDTP ddtpRequest = new DDTP();
			// An empty ParentID stands for the root, matching the convention used by move and
			// dragDropEnd.
			ddtpRequest.setString("ParentID", "");
			ddtpRequest.setVector("vtChildID", vtChildID);
			AppClient.sendRequest("ModuleBean", "updateStructure", ddtpRequest);

			//H Refresh permission data ====================================================================================
			ddtpRequest = new DDTP();
			// As in modify, the permissions are reloaded and the main window's menus updated after
			// the delete.
			DDTP ddtpReturn = AppClient.sendRequest("PermissionBean", "queryPermissionData", ddtpRequest);
			AppClient.setPermissionInfo((Vector)ddtpReturn.getReturn());
			((PermissionUpdatable)AppClient.getMainApplet()).updateMenuState();
			return true;
		}	/* try */
		catch (Exception exc) {
			exc.printStackTrace();
			MessageBox.showMessageDialog(this, exc, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
			return false;
		}	/* catch */
	}	/* remove */

	/**
	 * Builds a child node for each row in vtChild in list order; createNode recurses into groups,
	 * so this fills a whole subtree.
	 */
	private void addChildNodes(DefaultMutableTreeNode ndParent, Vector vtChild) {
		for (int iIndex = 0; iIndex < vtChild.size(); iIndex++) {
			Vector vtRow = (Vector)vtChild.elementAt(iIndex);
			ndParent.add(createNode(vtRow));
		}	/* for */
	}	/* addChildNodes */

	/**
	 * Group rows ("G") may have children, which are built from element 6 when the row has seven or
	 * more elements. Every other row is a leaf. With setAsksAllowsChildren(true), an empty group
	 * still shows as a folder.
	 */
	private DefaultMutableTreeNode createNode(Vector vtRow) {
		DefaultMutableTreeNode ndChild = new DefaultMutableTreeNode(vtRow);
		// Only type "G" is checked, so modules and separators can never receive dropped or
		// inserted children.
		if (vtRow.elementAt(1).equals("G")) {
			ndChild.setAllowsChildren(true);
			// Rows with fewer than seven elements, such as a newly added group, start with no
			// children.
			if (vtRow.size() >= 7)
				addChildNodes(ndChild, (Vector)vtRow.elementAt(6));
		}	/* if */
		else {
			// Marking modules and separators as leaves also stops them from taking children in the
			// tree model.
			ndChild.setAllowsChildren(false);
		}	/* else */
		return ndChild;
	}	/* createNode */

	//L Implementation of ControlButtonListener interface ===============================================================================================================
	public boolean search() {
		// On failure vtModuleData stays empty, so the tree is still rebuilt with only the root and
		// the method returns false.
		Vector vtModuleData = new Vector();
		boolean bReturn = true;
		try {
			DDTP ddtpRequest = new DDTP();
			DDTP ddtpReturn = AppClient.sendRequest("ModuleBean", "query", ddtpRequest);
			vtModuleData = (Vector)ddtpReturn.getReturn();
		}	/* try */
		catch (Exception exc) {
			exc.printStackTrace();
			MessageBox.showMessageDialog(this, exc, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
			bReturn = false;
		}	/* catch */
		// A new root is built each time, so the whole tree is replaced rather than merged with the
		// old one.
		DefaultMutableTreeNode ndRoot = new DefaultMutableTreeNode();

		// The root holds a display string instead of a row, which is why other methods check for
		// the root before casting its user object.
		ndRoot.setUserObject(getDictionary().getString("AllModules"));
		addChildNodes(ndRoot, vtModuleData);
		((DnDTree)formData.getControl("ModuleList")).setRoot(ndRoot);
		// The root is hidden, so row 0 is the first top-level node; on an empty tree nothing is
		// selected.
		if (((DnDTree)formData.getControl("ModuleList")).getRowCount() > 0)
			((DnDTree)formData.getControl("ModuleList")).setSelectionRow(0);
		// Called directly as well, because the selection listener does not fire when the selection
		// does not change or stays empty.
		showSelectedModule();
		return bReturn;
	}	/* search */

	/**
	 * Closing the window goes through the Exit button, so it follows the same path as an exit from
	 * the control panel.
	 */
	public void onClosing() {
		((PanelControlButton)formData.getLayout("ControlButton")).btnExit.doClick();
	}	/* onClosing */

	/**
	 * Returns this form's permission string from AppClient; the code checks it for 'U' to allow
	 * reordering and 'I' to allow adding.
	 */
	public String getPermission() {
		return AppClient.getPermission("com.vellanix.admin.form.FormModule");
	}	/* getPermission */

}	/* FormModule */
