/*
 * Shows hierarchical rows, each a Vector, in a drag-and-drop tree and saves the new structure to
 * the server after a drag. Column positions (description, name, node type, value, children) are
 * plain ints set through the long constructor or the setters. The row text and the renderer's icon
 * choice read these positions each time a cell is painted. setData wraps the rows under a root
 * node that holds a string. After a drop, dragDropEnd sends the destination parent's ID (row
 * element 0) and its children's IDs in their current order to DataClassBean.updateStructure.
 */
package com.vellanix.admin.form;

import com.vellanix.admin.util.AppClient;
import com.vellanix.ddtp.DDTP;
import com.vellanix.swing.DnDTree;
import com.vellanix.swing.JXPanel;
import com.vellanix.swing.MessageBox;
import com.vellanix.util.Global;
import com.vellanix.util.StringUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class PanelClassTree extends JXPanel
{
    /**
     * Owner component for the drop confirmation dialog.
     */
    public Component mcParent;

    private Vector vtData;

    //########### buildNodes parameter
    private int descriptionIndex, nameIndex, nodeTypeIndex, valueIndex, childIndex, statusIndex;

    public DnDTree createClassTree()
    {
        return new DnDTree()
        {
            // A row node shows as "description - name", e.g. "Sales - SAL"; the string root and
            // any other node fall back to the default text.
            public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                if(value instanceof DefaultMutableTreeNode)
                {
                    Object objUserObject = ((DefaultMutableTreeNode)value).getUserObject();
                    if(objUserObject instanceof Vector)
                    {
                        Vector vt = (Vector)objUserObject;
                        return vt.elementAt(descriptionIndex)+" - "+vt.elementAt(nameIndex);
                    }
                }
                return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
            }

            // Expands the hovered destination so its children show while dragging; every
            // destination is accepted.
            public boolean isDropAllowed(TreePath pthDestination[])
            {
                // expand destination
                if(this.pathDestination != null)
                    this.expandPath(pathDestination);

                return true;
            }

            // Dropping onto the path already selected is ignored. The user must confirm, and any
            // answer but Yes cancels the drop.
            public void drop(DropTargetDropEvent dtde)
            {
                if(pathDestination != null)
                {
                    if(pathDestination.equals(this.getSelectionPath()))
                        return;
                }

                // The prompt text comes from the panel dictionary key "ConfirmDrop".
                if(MessageBox.showConfirmDialog(PanelClassTree.this.mcParent, PanelClassTree.this.getDictionary().getString("ConfirmDrop"), Global.APP_NAME, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                    return;

                super.drop(dtde);
            }

            public void dragDropEnd(DragSourceDropEvent dsde)
            {
                // Base handling runs first; the child order read below is whatever the tree holds
                // after it.
                super.dragDropEnd(dsde);

                try
                {
                    Vector vtChildID = new Vector();
                    String strParentID = "";
                    DefaultMutableTreeNode ndParent = null;

                    // With no destination the root is the parent, and the parent ID stays empty.
                    if(pathDestination == null)
                        ndParent = ((DnDTree)PanelClassTree.this.formData.getControl("ClassTree")).getRoot();
                    else
                    {
                        ndParent = (DefaultMutableTreeNode)pathDestination.getLastPathComponent();
                        // A path of one element is the root itself; its user object is a string,
                        // not a row, so the ID stays empty.
                        if(pathDestination.getPathCount() > 1)
                            strParentID = StringUtil.nvl(((Vector)ndParent.getUserObject()).elementAt(0), "");
                    }
                    // Collects every child's ID in display order, with nvl taking an empty
                    // default. Example: parent "10" with children "11", "12" sends ParentID "10"
                    // and vtChildID ["11", "12"].
                    for(int iIndex=0; iIndex < ndParent.getChildCount(); iIndex++)
                    {
                        DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode)ndParent.getChildAt(iIndex);
                        vtChildID.addElement(StringUtil.nvl(((Vector)ndChild.getUserObject()).elementAt(0), ""));
                    }

                    DDTP request = new DDTP();
                    request.setString("ParentID", strParentID);
                    request.setVector("vtChildID", vtChildID);

                    AppClient.sendRequest("DataClassBean", "updateStructure", request);
                }
                catch(Exception e)
                {
                    // A failure is printed and shown in an error dialog; the tree is not rolled
                    // back.
                    e.printStackTrace();
                    MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
                }
            }
        };
    }

    /**
     * Builds the form and installs the renderer; all column positions stay 0 until set.
     */
    public PanelClassTree(Component cParent) throws Exception
    {
        this.mcParent = cParent;
        jbInit();
    }

    public PanelClassTree(Component cParent,
                         int iChildIndex, int iStatusIndex,
                         int iNodeTypeIndex,
                         int iNameIndex, int iDesIndex, int iValueIndex) throws Exception
    {
        // jbInit runs here, before the positions below are assigned; this is harmless because they
        // are read only when cells are painted.
        this(cParent);
        this.childIndex = iChildIndex;
        this.statusIndex = iStatusIndex;
        this.nodeTypeIndex = iNodeTypeIndex;
        this.nameIndex = iNameIndex;
        this.descriptionIndex = iDesIndex;
        this.valueIndex = iValueIndex;
    }

    public void setChildIndex(int iChildIndex)
    {
        childIndex = iChildIndex;
    }
    public void setStatusIndex(int iStatusIndex)
    {
        statusIndex = iStatusIndex;
    }
    public void setNodeTypeIndex(int iNodeTypeIndex)
    {
        nodeTypeIndex = iNodeTypeIndex;
    }
    public void setNameIndex(int iNameIndex)
    {
        nameIndex = iNameIndex;
    }
    public void setDescriptionIndex(int iDesIndex)
    {
        descriptionIndex = iDesIndex;
    }
    public void setValueIndex(int iValueIndex)
    {
        valueIndex = iValueIndex;
    }

    public int getChildIndex()
    {
        return childIndex;
    }
    public int getStatusIndex()
    {
        return statusIndex;
    }
    public int getNodeTypeIndex()
    {
        return nodeTypeIndex;
    }
    public int getNameIndex()
    {
        return nameIndex;
    }
    public int getDescriptionIndex()
    {
        return descriptionIndex;
    }
    public int getValueIndex()
    {
        return valueIndex;
    }

    public void jbInit() throws Exception
    {
        // buildForm runs before the ClassTree control is looked up at the end of this method.
        buildForm();

         TreeCellRenderer renderer = new DefaultTreeCellRenderer()
         {
            public Dimension getPreferredSize()
            {
                // Fixed row height of 19 pixels; the width stays the default.
                return new Dimension(super.getPreferredSize().width, 19);
            }

            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus)
            {
                super.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);

	            DefaultMutableTreeNode nd = (DefaultMutableTreeNode) value;

                // This default covers the string root and rows whose node type is neither "G" nor
                // "M".
                Icon icon = ImageModule.iconGroupAllow;

                if(nd.getUserObject() instanceof Vector)
                {
                    Vector vt = (Vector)nd.getUserObject();

                    // "0" selects the deny icon, "1" the allow icon, and anything else (including
                    // null) the neutral icon; the member branch below maps the same way.
                    if("G".equals(vt.elementAt(nodeTypeIndex)))
                    {
                        // icon
                        if("0".equals(vt.elementAt(valueIndex)))
                        {
                            icon = ImageModule.iconGroupDeny;
                        }
                        else if ("1".equals(vt.elementAt(valueIndex)))
                        {
                            icon = ImageModule.iconGroupAllow;
                        }
                        else
                        {
                            icon = ImageModule.iconGroup;
                        }
                    }
                    else if("M".equals(vt.elementAt(nodeTypeIndex)))
                    {
                        if("0".equals(vt.elementAt(valueIndex)))
                        {
                            icon = ImageModule.iconMemberDeny;
                        }
                        else if ("1".equals(vt.elementAt(valueIndex)))
                        {
                            icon = ImageModule.iconMemberAllow;
                        }
                        else
                        {
                            icon = ImageModule.iconMember;
                        }
                    }

                    setIcon(icon);
                    setDisabledIcon(icon);
                }
                else
                {
                    setIcon(icon);
                    setDisabledIcon(icon);
                }

                // Colours come from the look-and-feel keys for the selected or unselected state.
                if(isSelected)
                {
                    setBackground(UIManager.getColor("Tree.selectionBackground"));
                    setForeground(UIManager.getColor("Tree.selectionForeground"));
                }
                else
                {
                    setBackground(UIManager.getColor("Tree.background"));
                    setForeground(UIManager.getColor("Tree.foreground"));
                }
                // The tree's own font is applied to every cell.
                setFont(tree.getFont());

                return this;

            } // end of  public Component getTreeCellRendererComponent
        }; // end of renderer
        ((DnDTree)formData.getControl("ClassTree")).setCellRenderer(renderer);
    }

    /**
     * Replaces the whole tree with a new root; null or empty data leaves the root with no children
     * because buildNodes returns early.
     */
    public void setData(String strRoot, Vector vtData) // vtData vector<vector>
    {
        DefaultMutableTreeNode ndRoot = new DefaultMutableTreeNode(strRoot);
        buildNodes(ndRoot, vtData);
        ((DnDTree)formData.getControl("ClassTree")).setRoot(ndRoot);
    }

    private void buildNodes(DefaultMutableTreeNode ndParent, Vector vtChild)
    {
        if(vtChild  == null || vtChild.size() <= 0)
            return ;

        AdminTreeUtil.buildTree(ndParent, vtChild, childIndex);
    }

    /**
     * Wraps a row in a node. When the row's node-type element equals strNodeTypeValue, the node
     * accepts children. If the row is long enough to have a child element, that element is
     * expanded recursively through buildClassTree. Example: with type index 2 and value "G", a row
     * whose element 2 is "G" becomes a branch, and an "M" row becomes a leaf that refuses
     * children. The node-type element must be non-null, since equals is called on it.
     */
    public static DefaultMutableTreeNode createTreeNode(Vector vtRow, int iChildIndex, int iNodeTypeIndex, String strNodeTypeValue)
    {
        DefaultMutableTreeNode ndChild = new DefaultMutableTreeNode(vtRow);

        if(vtRow.elementAt(iNodeTypeIndex).equals(strNodeTypeValue))
        {
            ndChild.setAllowsChildren(true);
            if(vtRow.size() > iChildIndex)
            {
                buildClassTree(ndChild, (Vector)vtRow.elementAt(iChildIndex), iChildIndex, iNodeTypeIndex, strNodeTypeValue); // Recursive
            }
        }
        else
            ndChild.setAllowsChildren(false);

        return ndChild;
    }

    /**
     * Appends one node per row in list order and recurses with createTreeNode; vtChild and each of
     * its elements must be a non-null Vector.
     */
    public static void buildClassTree(DefaultMutableTreeNode ndParent, Vector vtChild, int iChildIndex, int iNodeTypeIndex, String strNodeTypeValue)
    {
        for(int iIndex = 0; iIndex < vtChild.size(); iIndex++)
        {
            Vector vtRow = (Vector) vtChild.elementAt(iIndex);
            ndParent.add(createTreeNode(vtRow, iChildIndex, iNodeTypeIndex, strNodeTypeValue));
        }
    }

    public Vector getData() // vtData vector<vector>
    {
        Vector vtReturn = AdminTreeUtil.getData(((DnDTree)formData.getControl("ClassTree")).getRoot(), childIndex);
        // Callers get an empty Vector instead of null.
        return vtReturn == null?new Vector():vtReturn;
    }

    public JTree getTree()
    {
        return (DnDTree)formData.getControl("ClassTree");
    }

    public void setEditable(boolean b)
    {
        ((DnDTree)formData.getControl("ClassTree")).setEditable(b);
    }

    public void setEnabled(boolean b)
    {
        // Swing does not pass setEnabled down to children, so the tree is enabled or disabled here
        // as well.
        super.setEnabled(b);
        ((DnDTree)formData.getControl("ClassTree")).setEnabled(b);
    }

    public DefaultMutableTreeNode getRoot()
    {
        return ((DnDTree)formData.getControl("ClassTree")).getRoot();
    }

    public boolean isEditable()
    {
        return ((DnDTree)formData.getControl("ClassTree")).isEditable();
    }

    public TreePath[] getSelectionPaths()
    {
        return ((DnDTree)formData.getControl("ClassTree")).getSelectionPaths();
    }

    public TreePath getSelectionPath()
    {
        return ((DnDTree)formData.getControl("ClassTree")).getSelectionPath();
    }

    public void setSelectionPaths(TreePath path[])
    {
        ((DnDTree)formData.getControl("ClassTree")).setSelectionPaths(path);
    }

    public void setSelectionPath(TreePath path)
    {
        ((DnDTree)formData.getControl("ClassTree")).setSelectionPath(path);
    }
    /**
     * Focus is passed on to the tree, so keyboard input goes to it rather than the panel.
     */
    public void requestFocus() {
    	super.requestFocus();
    	((DnDTree)formData.getControl("ClassTree")).requestFocus();
	}
}
