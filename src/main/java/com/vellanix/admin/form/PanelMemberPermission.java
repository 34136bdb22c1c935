/*
 * Shows groups and users as a tree of Vector rows and lets the user set each member's access value
 * (allow "1", deny "0" or unset "") with a combo box editor inside the tree. setData turns nested
 * rows into nodes and shares one row Vector among all nodes with the same type and id, so an edit
 * to one node shows on every copy; the model then fires change events along each path that holds
 * that row. getData flattens the tree back into rows that have an access value, and the static
 * helpers either apply saved values to a tree or reduce rows to id and access lists. Every
 * constructor runs initialize, which wires the expand, collapse and bulk allow, deny and clear
 * buttons, before any data is set.
 */
package com.vellanix.admin.form;

import com.vellanix.swing.JXCombo;
import com.vellanix.swing.JXPanel;
import com.vellanix.util.StringUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Panel member permission.
 */
public class PanelMemberPermission extends JXPanel {
    /**
     * Button layout choices accepted by the constructors and stored in buttonStyle.
     */
    public static final int STYLE_ONE_ROW = 0x01;
    public static final int STYLE_TWO_ROW = 0x02;

    /**
     * Method createMemberSelectionTree.
     * @return MemberSelectionTree
     */
    public MemberSelectionTree createMemberSelectionTree() {
        // The new tree starts with a null root and uses this panel's shared accessTypeControl as
        // its cell editor.
        return new MemberSelectionTree();
    }
    /**
     * Button layout style
     */
    private int buttonStyle = STYLE_TWO_ROW;

    /**
     * One editor instance serves every tree made by this panel, so its selectedNode and renderer
     * state belong to the most recent edit.
     */
    private MemberTreeEditor accessTypeControl = new MemberTreeEditor();
    /**
     * JTree whose rows are DefaultMutableTreeNodes carrying member row Vectors, drawn by
     * MemberRenderer and edited by the shared combo editor.
     */
    class MemberSelectionTree extends JTree {
        public MemberSelectionTree() {
            // With a null root the tree shows nothing until setRoot supplies the nodes built by
            // setData.
            this(null);
        }

        public MemberSelectionTree(DefaultMutableTreeNode root) {
            super(new MemberTreeModel(root));
            setCellRenderer(new MemberRenderer());
            // Installs the combo editor, so a row in edit mode shows a combo preselected with that
            // row's access value.
            setCellEditor(getAccessTypeControl());
            // The action is removed from the UI action map, so any key bound to
            // toggleSelectionPreserveAnchor no longer toggles selection in this tree.
            SwingUtilities
                .getUIActionMap(this)
                .remove("toggleSelectionPreserveAnchor");
        }

        /**
         * Gives the text JTree uses for a row, for example in its default search and accessibility
         * paths, so it matches what the renderer draws.
         */
        public String convertValueToText(
            Object value,
            boolean selected,
            boolean expanded,
            boolean leaf,
            int row,
            boolean hasFocus) {
            if (value instanceof DefaultMutableTreeNode) {
                Object objUserObject = ((DefaultMutableTreeNode) value).getUserObject();
                if (objUserObject != null && objUserObject instanceof Vector) {
                    Vector vt = ((Vector) objUserObject);
                    // Code and name joined by " - ", each passed through StringUtil.nvl with an
                    // empty fallback; code "ADM" and name "Admins" give "ADM - Admins". The row
                    // must hold at least three elements.
                    return StringUtil.nvl(vt.elementAt(1), "")
                        + " - "
                        + StringUtil.nvl(vt.elementAt(2), "");
                }
            }
            return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
        }

        /**
         * DefaultTreeModel.setRoot fires a structure change, so the tree rebuilds all rows for the
         * new data.
         */
        public void setRoot(DefaultMutableTreeNode nd) {
            ((DefaultTreeModel) getModel()).setRoot(nd);
        }

        /**
         * The cast assumes the root is a DefaultMutableTreeNode, which setData always provides.
         */
        public DefaultMutableTreeNode getRoot() {
            return (DefaultMutableTreeNode) ((DefaultTreeModel) getModel()).getRoot();
        }
    }

    /**
     * Model that writes an accepted edit into the row Vector and then refreshes every node sharing
     * that row.
     */
    class MemberTreeModel extends DefaultTreeModel {
        public MemberTreeModel(TreeNode root) {
            super(root);
        }

        /**
         * JTree calls this when the editor stops editing, passing getCellEditorValue, which is the
         * combo's selected access value.
         */
        public void valueForPathChanged(TreePath path, Object newValue) {

            DefaultMutableTreeNode nd = (DefaultMutableTreeNode) path.getLastPathComponent();

            if (nd != null) {
                Object objUserObject = nd.getUserObject();
                if (objUserObject != null && objUserObject instanceof Vector) {
                    Vector vt = ((Vector) objUserObject);
                    // Index 5 holds the access value. The Vector may be shared by several nodes,
                    // so they all change at once.
                    vt.setElementAt(newValue, 5);
                    // The search starts at the root so that every node holding this same Vector,
                    // wherever it sits, gets a change event.
                    onChange((DefaultMutableTreeNode) getRoot(), vt);
                }
            }
        }

        /**
         * Depth-first search for nodes whose user object is the same instance as obj; returns true
         * when this subtree has at least one. Example: user 7 under groups A and B shares one
         * Vector, so both user nodes fire, then A, B and the root fire as ancestors.
         */
        public boolean onChange(DefaultMutableTreeNode nd, Object obj) {
            boolean bReturn = false;
            for (int iIndex = 0; iIndex < nd.getChildCount(); iIndex++) {
                DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode) nd.getChildAt(iIndex);
                if (ndChild != null) {
                    // Identity, not equals, is compared, because buildMemberNodes gives duplicate
                    // members the same Vector instance.
                    if (ndChild.getUserObject() == obj) {
                        fireTreeNodesChanged(this, getPathToRoot(ndChild), null, null);
                        bReturn = true;
                    }
                    // Recursion continues below a matching node, since a repeated group's own
                    // subtree may hold the row again.
                    if (onChange(ndChild, obj)) {
                        bReturn = true;
                    }

                }
            }

            if (bReturn) {
                // The parent is refreshed whenever a descendant matched, so every ancestor on the
                // path gets an event and can re-measure its rows.
                fireTreeNodesChanged(this, getPathToRoot(nd), null, null);
            }
            return bReturn;
        }
    }
    /**
     * Label renderer used both for tree rows and, as the combo's list renderer, for the editor's
     * closed face and drop-down entries.
     */
    class MemberRenderer extends JLabel implements TreeCellRenderer, ListCellRenderer {
        private Vector displayValue;

        /**
         * Constructer for panel member renderer
         */
        public MemberRenderer() {
            // Opaque, so the selection and background colors it sets are actually painted.
            setOpaque(true);
        }

        /*
         * @see java.awt.Component#getPreferredSize()
         */
        public Dimension getPreferredSize() {
            // Width gets 10 pixels of padding and height is fixed at 19, matching the editor's
            // preferred size, so a row keeps its size between view and edit mode.
            return new Dimension(super.getPreferredSize().width + 10, 19);
        }

        /**
         * Sets the displayValue.
         * @param displayValue The displayValue to set
         */
        public void setDisplayValue(Vector displayValue) {
            // Set by the editor before it is shown, so the closed combo can draw the member row
            // being edited.
            this.displayValue = displayValue;
        }

        /**
         * Picks the icon from type (index 3), status (index 4) and access (index 5). For example,
         * type "U", status "0" and access "1" give iconDisabledUserAllow. When type or status
         * matches none of the listed values, setIcon is not called and the label keeps whatever
         * icon it last had.
         */
        public void setIconForStatus(Vector vt) {
            // Constant-first equals means a null element compares false instead of throwing.
            if ("G".equals(vt.elementAt(3))) {
                if ("1".equals(vt.elementAt(4))) {
                    // group
                    if ("0".equals(vt.elementAt(5))) {
                        // deny
                        setIcon(ImageMember.iconGroupDeny); // 0 = deny
                    } else if ("1".equals(vt.elementAt(5))) {
                        // grant
                        setIcon(ImageMember.iconGroupAllow); // 1 = grant
                    } else {
                        // not define permission
                        setIcon(ImageMember.iconGroup); // '' = not define permission
                    }
                } else if ("0".equals(vt.elementAt(4))) {
                    // group
                    if ("0".equals(vt.elementAt(5))) {
                        // deny
                        setIcon(ImageMember.iconDisabledGroupDeny); // 0 = deny
                    } else if ("1".equals(vt.elementAt(5))) {
                        // grant
                        setIcon(ImageMember.iconDisabledGroupAllow); // 1 = grant
                    } else {
                        // not define permission
                        setIcon(ImageMember.iconDisabledGroup); // '' = not define permission
                    }
                } else if ("2".equals(vt.elementAt(4))) {
                    // group
                    if ("0".equals(vt.elementAt(5))) {
                        // deny
                        setIcon(ImageMember.iconSystemGroupDeny); // 0 = deny
                    } else if ("1".equals(vt.elementAt(5))) {
                        // grant
                        setIcon(ImageMember.iconSystemGroupAllow); // 1 = grant
                    } else {
                        // not define permission
                        setIcon(ImageMember.iconSystemGroup); // '' = not define permission
                    }
                }
            } else if ("U".equals(vt.elementAt(3))) {
                // The user branch mirrors the group branch with the user icons.
                if ("1".equals(vt.elementAt(4))) {
                    // user
                    if ("0".equals(vt.elementAt(5))) {
                        // deny
                        setIcon(ImageMember.iconUserDeny); // 0 = deny
                    } else if ("1".equals(vt.elementAt(5))) {
                        // grant
                        setIcon(ImageMember.iconUserAllow); // 1 = grant
                    } else {
                        // not define permission
                        setIcon(ImageMember.iconUser); // '' = not define permission
                    }
                } else if ("0".equals(vt.elementAt(4))) {
                    // user
                    if ("0".equals(vt.elementAt(5))) {
                        // deny
                        setIcon(ImageMember.iconDisabledUserDeny); // 0 = deny
                    } else if ("1".equals(vt.elementAt(5))) {
                        // grant
                        setIcon(ImageMember.iconDisabledUserAllow); // 1 = grant
                    } else {
                        // not define permission
                        setIcon(ImageMember.iconDisabledUser); // '' = not define permission
                    }
                } else if ("2".equals(vt.elementAt(4))) {
                    // user
                    if ("0".equals(vt.elementAt(5))) {
                        // deny
                        setIcon(ImageMember.iconSystemUserDeny); // 0 = deny
                    } else if ("1".equals(vt.elementAt(5))) {
                        // grant
                        setIcon(ImageMember.iconSystemUserAllow); // 1 = grant
                    } else {
                        // not define permission
                        setIcon(ImageMember.iconSystemUser); // '' = not define permission
                    }
                }
            }
        }

        /**
         * Returns this single label, reconfigured for each row, as Swing renderers usually do.
         */
        public Component getTreeCellRendererComponent(
            JTree tree,
            Object value,
            boolean isSelected,
            boolean expanded,
            boolean leaf,
            int row,
            boolean hasFocus) {
            // Only Vector user objects update the icon and text; any other value leaves what the
            // previous row set.
            if (value instanceof DefaultMutableTreeNode) {
                Object objUserObject = ((DefaultMutableTreeNode) value).getUserObject();
                if (objUserObject != null && objUserObject instanceof Vector) {
                    Vector vtCurrent = ((Vector) objUserObject);
                    setIconForStatus(vtCurrent);
                    setText(
                        StringUtil.nvl(vtCurrent.elementAt(1), "")
                            + " - "
                            + StringUtil.nvl(vtCurrent.elementAt(2), ""));
                }
            }
            // Colors come from the look-and-feel Tree keys, so selection looks like a standard
            // tree.
            if (isSelected) {
                setBackground(UIManager.getColor("Tree.selectionBackground"));
                setForeground(UIManager.getColor("Tree.selectionForeground"));
            } else {
                setBackground(UIManager.getColor("Tree.background"));
                setForeground(UIManager.getColor("Tree.foreground"));
            }
            // The tree's font is copied so the label measures text the same way the tree does.
            setFont(tree.getFont());
            return this;
        }

        public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {
            // The closed editor (index -1) draws the row passed to setDisplayValue; each entry of
            // the open list draws its own text (not set, allow, deny). With no row set, the label
            // is empty.
            setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            if (index >= 0) {
                setIcon(null);
                setText(StringUtil.nvl(value, ""));
            } else if (displayValue != null) {
                // displayValue is the row set by getTreeCellEditorComponent, so the closed combo
                // looks like the tree row it replaces.
                setIconForStatus(displayValue);
                setText(
                    StringUtil.nvl(displayValue.elementAt(1), "")
                        + " - "
                        + StringUtil.nvl(displayValue.elementAt(2), ""));
            } else {
                setText("");
            }
            return this;
        }
    }
    /**
     * Combo box that serves as the tree's cell editor; choosing an item ends the edit at once and
     * commits the chosen access value.
     */
    class MemberTreeEditor extends JXCombo implements TreeCellEditor, ActionListener {
        /**
         * Created lazily on the first notification and reused afterwards, since its only content
         * is this editor as source.
         */
        private ChangeEvent changeEvent;
        /**
         * Node given to the last getTreeCellEditorComponent call; null before the first edit.
         */
        private DefaultMutableTreeNode selectedNode;

        /**
         * Constructer for panel member tree editor
         */

        public MemberTreeEditor() {
            // The editor listens to itself, so each action event from a selection ends editing
            // without a separate confirm step.
            addActionListener(this);
            // A renderer of its own, separate from the tree's, so setDisplayValue here does not
            // affect how other tree rows are drawn.
            setRenderer(new MemberRenderer());
            // If the combo's first child is a JButton, it gets a one-pixel gray line border.
            if (getComponent(0) instanceof JButton)
                ((JButton) getComponent(0)).setBorder(BorderFactory.createLineBorder(Color.gray, 1));
        }

        /*
         * @see java.awt.Component#getPreferredSize()
         */
        public Dimension getPreferredSize() {
            // Width is measured by rendering the node being edited with the tree renderer, so the
            // editor is as wide as that row's text and icon plus 10 pixels.
            MemberSelectionTree tree =
                (MemberSelectionTree) formData.getControl("MemberSelectionTree");
            Component cmp =
                ((MemberRenderer) renderer).getTreeCellRendererComponent(
                    tree,
                    selectedNode,
                    true,
                    false,
                    false,
                    0,
                    true);
            // The height of 19 matches MemberRenderer.getPreferredSize.
            return new Dimension(cmp.getPreferredSize().width + 10, 19);
        }

        public void actionPerformed(ActionEvent e) {
            // Every action event ends the edit, including one fired when the selection is set
            // programmatically while the editor is prepared.
            stopCellEditing();
        }

        public Object getCellEditorValue() {
            // This value is what the tree passes on to MemberTreeModel.valueForPathChanged, which
            // stores it at index 5.
            return getSelectedValue();
        }

        public Component getTreeCellEditorComponent(
            JTree tree,
            Object value,
            boolean isSelected,
            boolean expanded,
            boolean leaf,
            int row) {
            // Values that are not DefaultMutableTreeNodes leave the previous node and selection in
            // place.
            if (value instanceof DefaultMutableTreeNode) {
                selectedNode = (DefaultMutableTreeNode) value;
                Object objUserObject = selectedNode.getUserObject();
                if (objUserObject != null && objUserObject instanceof Vector) {
                    Vector vtCurrent = ((Vector) objUserObject);
                    // The combo opens on the current access value, so closing it without a new
                    // choice writes back the same value.
                    setSelectedValue(vtCurrent.elementAt(5));
                    ((MemberRenderer) renderer).setDisplayValue(vtCurrent);
                } else {
                    // A node without a Vector row starts on the empty, unset value.
                    setSelectedValue("");
                }
            }
            return this;
        }

        public boolean isCellEditable(EventObject e) {
            // Editing is refused while Ctrl, Shift or Alt is held, so those mouse clicks and keys
            // stay free for multi-selection and navigation.
            if (e instanceof MouseEvent
                && (((MouseEvent) e).isControlDown()
                    || ((MouseEvent) e).isShiftDown()
                    || ((MouseEvent) e).isAltDown())) {
                return false;
            } else if (
                e instanceof KeyEvent
                    && (((KeyEvent) e).isControlDown()
                        || ((KeyEvent) e).isShiftDown()
                        || ((KeyEvent) e).isAltDown())) {
                return false;
            }
            // Any other event, null included, starts editing.
            return true;
        }

        public boolean shouldSelectCell(EventObject anEvent) {
            return true;
        }

        public boolean stopCellEditing() {
            // Listeners are told editing stopped; the tree's listener then reads
            // getCellEditorValue and commits it.
            fireEditingStopped();
            return true;
        }

        public void cancelCellEditing() {
            fireEditingCanceled();
        }

        public void addCellEditorListener(CellEditorListener l) {
            // Listeners go into the inherited listenerList keyed by CellEditorListener.class,
            // apart from the combo's other listener types.
            listenerList.add(CellEditorListener.class, l);
        }

        public void removeCellEditorListener(CellEditorListener l) {
            listenerList.remove(CellEditorListener.class, l);
        }

        public CellEditorListener[] getCellEditorListeners() {
            return listenerList
                .getListeners(CellEditorListener.class);
        }

        /**
         * The list alternates class and listener, so the loop moves two slots at a time and reads
         * each listener at i + 1.
         */
        protected void fireEditingStopped() {
            // Guaranteed to return a non-null array
            Object[] listeners = listenerList.getListenerList();
            // Process the listeners last to first, notifying
            // those that are interested in this event
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == CellEditorListener.class) {
                    // Lazily create the event:
                    if (changeEvent == null) {
                        changeEvent = new ChangeEvent(this);
                    }
                    ((CellEditorListener) listeners[i + 1]).editingStopped(changeEvent);
                }
            }
        }

        /**
         * On cancel the tree discards the combo's value, so index 5 of the row is left unchanged.
         */
        protected void fireEditingCanceled() {
            // Guaranteed to return a non-null array
            Object[] listeners = listenerList.getListenerList();
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == CellEditorListener.class) {
                    if (changeEvent == null) {
                        changeEvent = new ChangeEvent(this);
                    }
                    ((CellEditorListener) listeners[i + 1]).editingCanceled(changeEvent);
                }
            }
        }
    }

    /**
     * Constructer for PanelMemberPermission.
     * @param iButtonStyle int
     */
    public PanelMemberPermission(int iButtonStyle) throws Exception {
        // The style is stored before initialize runs, so it is in place while the form is built.
        buttonStyle = iButtonStyle;
        initialize();
    }

    /**
     * @throws Exception
     */
    public PanelMemberPermission() throws Exception {
        // The default layout is the two-row button style.
        this(STYLE_TWO_ROW);
    }
    /**
     * Constructer for PanelMemberPermission.
     * @throws Exception
     */
    public PanelMemberPermission(Vector vtMember) throws Exception {
        // Same as the two-argument form with STYLE_TWO_ROW.
        this(vtMember, STYLE_TWO_ROW);
    }

    /**
     * Constructer for PanelMemberPermission.
     * @throws Exception
     */
    public PanelMemberPermission(Vector vtMember, int iButtonStyle) throws Exception {
        // The form must exist before setData, because setData fetches the tree control from
        // formData.
        this(iButtonStyle);
        setData(vtMember);
    }

    /**
     * Returns the accessTypeControl.
     * @return MemberTreeEditor
     */
    public MemberTreeEditor getAccessTypeControl() {
        // The same instance that every MemberSelectionTree from this panel installs as its cell
        // editor.
        return accessTypeControl;
    }

    /**
     * Method setData.
     * @param vtData
     */
    public void setData(Vector vtData) {
        /*
        Hierarchy for Vector data transfer (Member File Format)
        	Vector
        		Vector (index 0) = id
        		Vector (index 1) = code
        		Vector (index 2) = name
        		Vector (index 3) = type			("G" = Group / "U" = User)
        		Vector (index 4) = status		("1" = enable / "0" = disable / "2" = system)
        		Vector (index 5) = access_id	("1" = allow / "0" = deny / "" = not defined)
        		Vector (index 6) = member_list	(if group)
        */
        DefaultMutableTreeNode ndRoot = new DefaultMutableTreeNode();
        // Identity map keyed by type plus id, shared across the whole build, so a member listed
        // under two groups gets one shared Vector; user 7 gives key "U7" both times.
        Properties prt = new Properties();
        // The root itself holds no row and stays hidden because initialize calls
        // setRootVisible(false).
        buildMemberNodes(ndRoot, vtData, prt);
        ((MemberSelectionTree) formData.getControl("MemberSelectionTree")).setRoot(ndRoot);
    }

    /**
     * Method initialize.
     * @throws Exception
     */
    private void initialize() throws Exception {
        // The later lookups through formData use the controls by the names "MemberSelectionTree",
        // "Expand", "Collapse", "AllowAll", "DenyAll" and "CleanAll", so buildForm runs first.
        buildForm();
        ((MemberSelectionTree) formData.getControl("MemberSelectionTree")).setEditable(true);
        ((MemberSelectionTree) formData.getControl("MemberSelectionTree")).setRootVisible(false);
        ((MemberSelectionTree) formData.getControl("MemberSelectionTree"))
            .setShowsRootHandles(true);
        ((JButton) formData.getControl("Expand")).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                expandAll(
                    (MemberSelectionTree) formData.getControl("MemberSelectionTree"));
            }
        });
        ((JButton) formData.getControl("Collapse")).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                collapseAll(
                    (MemberSelectionTree) formData.getControl("MemberSelectionTree"));
            }
        });
        ((JButton) formData.getControl("AllowAll")).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // setAllValue edits the rows directly and fires no model events, so repaint is
                // what redraws the icons.
                setAllValue(
                    ((MemberSelectionTree) formData.getControl("MemberSelectionTree")).getRoot(),
                    "1");
                ((MemberSelectionTree) formData.getControl("MemberSelectionTree")).repaint();
            }
        });
        ((JButton) formData.getControl("DenyAll")).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setAllValue(
                    ((MemberSelectionTree) formData.getControl("MemberSelectionTree")).getRoot(),
                    "0");
                ((MemberSelectionTree) formData.getControl("MemberSelectionTree")).repaint();
            }
        });
        ((JButton) formData.getControl("CleanAll")).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Clearing to "" makes every row drop out of getData, which keeps only rows with a
                // non-empty access value.
                setAllValue(
                    ((MemberSelectionTree) formData.getControl("MemberSelectionTree")).getRoot(),
                    "");
                ((MemberSelectionTree) formData.getControl("MemberSelectionTree")).repaint();
            }
        });
    }

    /**
     * Appends one child node per row, in input order, and recurses into a group's member list at
     * index 6. A repeated member reuses the first Vector seen under its key, and a repeated
     * group's list is walked again, so its members appear under each copy.
     */
    private void buildMemberNodes(
        DefaultMutableTreeNode ndParent,
        Vector vtMember,
        Properties prt) {
        DefaultMutableTreeNode nd = null;
        Vector vtMemberRow;
        String strUnique;
        Object obj;

        for (int i = 0; i < vtMember.size(); i++) {
            vtMemberRow = (Vector) vtMember.elementAt(i);
            // Index 3 (type) and index 0 (id) must be Strings for these casts.
            strUnique = (String) vtMemberRow.elementAt(3) + (String) vtMemberRow.elementAt(0);
            obj = prt.get(strUnique);
            if (obj == null) {
                obj = vtMemberRow;
                prt.put(strUnique, obj);
            } else {
                vtMemberRow = (Vector) obj;
            }

            nd = new DefaultMutableTreeNode(vtMemberRow);
            ndParent.insert(nd, ndParent.getChildCount());

            // Only groups whose row has a seventh element are expanded, and that element must be a
            // Vector of member rows.
            if (((String) vtMemberRow.elementAt(3)).equals("G") && vtMemberRow.size() > 6) {
                buildMemberNodes(nd, (Vector) vtMemberRow.elementAt(6), prt);
            }
        }
    }

    /**
     * Wraps the recursive result so callers always get a Vector, empty when there is no root.
     */
    public Vector getData() {
        Vector vtReturn = new Vector();

        Vector vt = getData(((MemberSelectionTree) formData.getControl("MemberSelectionTree"))
                 .getRoot());
        if (vt != null)
            vtReturn.addAll(vt);

        return vtReturn;
    }

    public JTree getTree() {
        // Exposes the tree itself, so callers can attach listeners or read its selection.
        return ((MemberSelectionTree) formData.getControl("MemberSelectionTree"));
    }

    /**
     * Method getData.
     * @param nd
     * @return Vector
     */
    public Vector getData(DefaultMutableTreeNode nd) {
        /*
        Hierarchy for Vector data transfer (Member File Format)
        	Vector
        		Vector (index 0) = id
        		Vector (index 1) = code
        		Vector (index 2) = name
        		Vector (index 3) = type			("G" = Group / "U" = User)
        		Vector (index 4) = status		("1" = enable / "0" = disable / "2" = system)
        		Vector (index 5) = access_id
        		Vector (index 6) = member_list	(if group)
        */
        Vector vtReturn = new Vector();
        Vector vt;
        DefaultMutableTreeNode ndChild;
        // A null node returns null; otherwise rows come out depth first, each node before its
        // descendants. A shared row appears once per node holding it, so user 7 allowed under
        // groups A and B is returned twice.
        if (nd != null) {
            for (int iIndex = 0; iIndex < nd.getChildCount(); iIndex++) {
                ndChild = (DefaultMutableTreeNode) nd.getChildAt(iIndex);
                // Each user object must be a Vector row or null.
                vt = (Vector) ndChild.getUserObject();
                if (vt != null) {
                    // Only rows whose access value is set are kept, but the recursion below still
                    // runs, so members of a group with no value of its own are still collected.
                    if (vt.elementAt(5) != null
                        && !"".equals(vt.elementAt(5).toString()))
                        vtReturn.addElement(vt);
                    vtReturn.addAll(getData((DefaultMutableTreeNode) nd.getChildAt(iIndex)));
                }

            }
            return vtReturn;
        }
        return null;
    }

    /**
     * Method collapseAll.
     * @param tree
     */
    public void collapseAll(JTree tree) {
        // Rows are collapsed from the last upward; collapsing a row only removes rows below it,
        // which have already been visited, so the indexes still to be used stay valid.
        int iCount = tree.getRowCount();
        for (int i = iCount; i > 0; --i) {
            TreePath treePath = tree.getPathForRow(i - 1);
            tree.collapsePath(treePath);
        }
    }

    /**
     * Method expandAll.
     * @param tree
     */
    public void expandAll(JTree tree) {
        int iCount = tree.getRowCount();
        TreePath treePath;
        // Row count grows while expanding, so it is re-read after each step
        for (int i = 0; i < iCount; iCount = tree.getRowCount(), i++) {
            treePath = tree.getPathForRow(i);
            tree.expandPath(treePath);
        }
    }

    /**
     * Method setAllValue.
     * @param nd
     * @param obj
     */
    public void setAllValue(DefaultMutableTreeNode nd, Object obj) {
        /*
        Hierarchy for Vector data transfer (Member File Format)
        	Vector
        		Vector (index 0) = id
        		Vector (index 1) = code
        		Vector (index 2) = name
        		Vector (index 3) = type			("G" = Group / "U" = User)
        		Vector (index 4) = status		("1" = enable / "0" = disable / "2" = system)
        		Vector (index 5) = access_id
        		Vector (index 6) = member_list	(if group)
        */

        Vector vt;
        DefaultMutableTreeNode ndChild;

        // Writes the value into index 5 of every descendant row but not into nd's own row. Shared
        // rows are simply written more than once, and no model events are fired.
        for (int iIndex = 0; iIndex < nd.getChildCount(); iIndex++) {
            ndChild = (DefaultMutableTreeNode) nd.getChildAt(iIndex);
            if (ndChild != null) {
                vt = (Vector) ndChild.getUserObject();

                if (vt != null) {
                    vt.setElementAt(obj, 5);
                }

                setAllValue(ndChild, obj);
            }
        }
    }

    /**
     * Method checkMember.
     * @param nd
     * @param vtUser
     * @param vtGroup
     */
    public static void checkMember(DefaultMutableTreeNode nd, Vector vtUser, Vector vtGroup) {
        // Loads saved access values into the tree, with group rows looked up in vtGroup and user
        // rows in vtUser. Rows of any other type keep their value, and the recursion still reaches
        // their children.
        Vector vt;
        DefaultMutableTreeNode ndChild;

        for (int iIndex = 0; iIndex < nd.getChildCount(); iIndex++) {
            ndChild = (DefaultMutableTreeNode) nd.getChildAt(iIndex);
            if (ndChild != null) {
                vt = (Vector) ndChild.getUserObject();

                if (vt != null) {
                    if ("G".equals(vt.elementAt(3))) {
                        applyMemberValue(vt, vtGroup);
                    } else if ("U".equals(vt.elementAt(3))) {
                        applyMemberValue(vt, vtUser);
                    }
                }

                checkMember(ndChild, vtUser, vtGroup);
            }
        }
    }

    /**
     * Method applyMemberValue.
     * @param vtMemberObj
     * @param vtObj
     */
    private static void applyMemberValue(Vector vtMemberObj, Vector vtObj) {
        // vtObj holds [id, access] pairs such as getMemberList(vtData, type, index) returns. Ids
        // are matched by toString and the first match wins: with vtUser {{"7","1"}}, member id 7
        // gets "1". A null or empty list, or no match, clears the value to "".
        if (vtObj == null || vtObj.size() == 0) {
            vtMemberObj.setElementAt("", 5);
        } else {
            Vector vtObjRow;
            for (int i = 0; i < vtObj.size(); i++) {
                vtObjRow = ((Vector) vtObj.elementAt(i));
                if (vtObjRow.elementAt(0).toString().equals(vtMemberObj.elementAt(0).toString())) {
                    vtMemberObj.setElementAt(vtObjRow.elementAt(1), 5);
                    return;
                }
            }
            vtMemberObj.setElementAt("", 5);
        }
    }

    /**
     * Reduces rows to [id, type, access] triples, keeping the first row for each id plus type key
     * in input order. Rows with an empty access value are kept.
     */
    public static Vector getMemberList(Vector vtData) throws Exception {
        Vector vtMember = new Vector();
        Properties prtUnique = new Properties();
        String strUnique;
        Vector vtRow, vtMemberRow;
        for (int iIndex = 0; iIndex < vtData.size(); iIndex++) {
            vtRow = ((Vector) vtData.elementAt(iIndex));
            // The key is id followed by type, so rows for user 7 share key "7U" and only the first
            // of them is kept.
            strUnique = (String) vtRow.elementAt(0) + (String) vtRow.elementAt(3);
            if (prtUnique.get(strUnique) == null) {
                prtUnique.put(strUnique, "");

                vtMemberRow = new Vector();
                vtMemberRow.addElement(vtRow.elementAt(0)); // id
                vtMemberRow.addElement(vtRow.elementAt(3)); // type
                vtMemberRow.addElement(vtRow.elementAt(5)); // access_id

                vtMember.addElement(vtMemberRow);
            }
        }
        return vtMember;
    }

    /**
     * Method getMemberList.
     * @param vtData
     * @param strMemberType
     * @param iTypeIndex
     * @return Vector
     * @throws Exception
     */
    public static Vector getMemberList(Vector vtData, String strMemberType, int iTypeIndex)
        throws Exception {
        // A null or empty member type falls back to the triple form above.
        if (strMemberType == null || strMemberType.equals("")) {
            return getMemberList(vtData);
        }

        Vector vtMember = new Vector();
        Properties prtUnique = new Properties();
        String strUnique;
        Vector vtRow, vtMemberRow;
        for (int iIndex = 0; iIndex < vtData.size(); iIndex++) {
            vtRow = ((Vector) vtData.elementAt(iIndex));
            // Keeps rows whose element at iTypeIndex equals strMemberType and whose access value
            // is not empty, and emits [id, access] pairs. Two rows for user 7 with access "1"
            // yield a single {"7","1"}, the input applyMemberValue expects.
            if (strMemberType.equals(vtRow.elementAt(iTypeIndex))
                && !vtRow.elementAt(5).equals("")) {
                strUnique = (String) vtRow.elementAt(0) + (String) vtRow.elementAt(3);
                if (prtUnique.get(strUnique) == null) {
                    prtUnique.put(strUnique, "");

                    vtMemberRow = new Vector();
                    vtMemberRow.addElement(vtRow.elementAt(0)); // id
                    vtMemberRow.addElement(vtRow.elementAt(5)); // access_id

                    vtMember.addElement(vtMemberRow);
                }
            }
        }
        return vtMember;
    }

    /**
     * Method setEditable.
     * @param b
     */
    public void setEditable(boolean b) {
        ((MemberSelectionTree) formData.getControl("MemberSelectionTree")).setEditable(b);
        ((JButton) formData.getControl("AllowAll")).setEnabled(b);
        ((JButton) formData.getControl("CleanAll")).setEnabled(b);
        ((JButton) formData.getControl("DenyAll")).setEnabled(b);
    }
}
