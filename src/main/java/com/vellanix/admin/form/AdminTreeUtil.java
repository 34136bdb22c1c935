/*
 * Converts between a nested Vector form of tree rows and Swing DefaultMutableTreeNode trees, where
 * each row is a Vector whose element at a chosen child index holds a Vector of child rows.
 * buildTree turns rows into nodes, and getData writes each node's children back into its row.
 * setNodeValue and setAllValue overwrite one column, removeTree removes nodes through the
 * DefaultTreeModel so the JTree is notified, and addVectorTree inserts a row under a parent ID in
 * the Vector form. Nodes hold the row Vectors themselves as user objects, so edits made through
 * nodes change those same rows.
 */
package com.vellanix.admin.form;

import com.vellanix.swing.JXPanel;
import com.vellanix.util.CollectionUtil;

import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public abstract class AdminTreeUtil extends JXPanel {

    /**
     * Returns the children's rows of nd in order, and in each row long enough it replaces the
     * child-index element with a recursively rebuilt list, which is empty for a leaf. A null node
     * gives null.
     */
    public static Vector getData(DefaultMutableTreeNode nd, int iIndexChild) {
        Vector vtReturn = new Vector();
        if (nd != null) {
            for (int iIndex = 0; iIndex < nd.getChildCount(); iIndex++) {
                DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode) nd
                        .getChildAt(iIndex);
                Vector vt = (Vector) ndChild.getUserObject();
                vtReturn.addElement(vt);
                // Vector.setElementAt throws for an index at or past the size, so rows without a
                // child slot keep their shape and their children are not written back.
                if (vt.size() > iIndexChild) {
                    vt.setElementAt(getData((DefaultMutableTreeNode) nd
                            .getChildAt(iIndex), iIndexChild), iIndexChild);
                }
            }
            return vtReturn;
        }
        return null;
    }

    /**
     * Copies every element whose position is not listed in iIndex; listed positions that are
     * duplicated or out of range change nothing. Example: four elements with iIndex {1, 3} keep
     * elements 0 and 2.
     */
    public static Vector detachVector(Vector vtValue, int iIndex[]) {
        Vector vtReturn = new Vector();
        for (int i = 0; i < vtValue.size(); i++) {
            boolean bKeep = true;
            for (int j = 0; j < iIndex.length; j++) {
                if (i == iIndex[j]) {
                    bKeep = false;

                }
            }
            if (bKeep) {
                vtReturn.addElement(vtValue.elementAt(i));
            }
        }

        return vtReturn;
    }

    /**
     * Appends one node per row after ndParent's existing children, recursing only when the
     * child-index element is a Vector; any other value there gives a leaf. The inserts go straight
     * to the nodes, so no model events are fired here.
     */
    public static void buildTree(DefaultMutableTreeNode ndParent, Vector vtTree, int iIndexChild) {
        DefaultMutableTreeNode nd = null;
        for (int i = 0; i < vtTree.size(); i++) {
            Vector vtMemberRow = (Vector) vtTree.elementAt(i);
            nd = new DefaultMutableTreeNode(vtMemberRow);
            ndParent.insert(nd, ndParent.getChildCount());
            if (vtMemberRow.size() > iIndexChild
                    && vtMemberRow.elementAt(iIndexChild) instanceof Vector) {
                buildTree(nd,
                        (Vector) vtMemberRow.elementAt(iIndexChild), iIndexChild);
            }
        }
    }

    /**
     * Returns false when either Vector is null, otherwise the negation of CollectionUtil.isSimilar
     * on the two.
     */
    public boolean isChanged(Vector vtData, Vector vtBackup) {
        if (vtData != null && vtBackup != null) {
          return !com.vellanix.util.CollectionUtil.isSimilar(vtData, vtBackup) ;
        }
        return false;
    }

    //! tho collapse all de cui' ban render bang Index
    public static void collapseAll(JTree tree) {
        // Goes from the last row to the first: collapsing a row removes only the rows below it, so
        // the indices still to be visited stay valid.
        int iCount = tree.getRowCount();
        for (int i = iCount; i > 0; i--) {
            TreePath treePath = tree.getPathForRow(i - 1);
            tree.collapsePath(treePath);
        }
    }

    public static void expandAll(JTree tree) {
        int iCount = tree.getRowCount();
        for (int i = 0; i < iCount; i++) {
            TreePath treePath = tree.getPathForRow(i);
            tree.expandPath(treePath);
            // Expanding row i adds rows beneath it, so the count is re-read and the new rows are
            // visited in the same pass, opening every level.
            iCount = tree.getRowCount();
        }

    }
   
    
    /**
     * Starts from the model root, which must be a DefaultMutableTreeNode; the root's own row is
     * left unchanged.
     */
    public void setAllValue(JTree tree,
            Object obj, int iIndexValue) {
        DefaultMutableTreeNode nd = (DefaultMutableTreeNode) tree.
                getModel().getRoot();
        setAllValue(nd, obj, iIndexValue);
    }

    /**
     * Writes obj into column iIndexValue of nd's row and returns that row; a null node gives null
     * and a null row is returned unchanged.
     */
    public static Vector setNodeValue(DefaultMutableTreeNode nd,
            Object obj, int iIndexValue) {
        if (nd != null) {
            Vector vt = (Vector) nd.getUserObject();
            if (vt != null) {
                vt.setElementAt(obj, iIndexValue);
            }
            return vt;
        }
        return null;
    }

    /**
     * Searches depth-first, node before children, for the first row whose iKeyIndex element equals
     * objKey, which must not be null, and writes obj there. It stops at the first match, and a
     * node with a null row is not searched below.
     */
    public static boolean setNodeValue(DefaultMutableTreeNode nd,
            Object objKey, int iKeyIndex, Object obj, int iIndexValue) {
        if (nd != null) {
            Vector vt = (Vector) nd.getUserObject();
            if (vt != null && objKey.equals(vt.elementAt(iKeyIndex))) {
                vt.setElementAt(obj, iIndexValue);
                return true;
            } else if (vt != null) {
                for (int iIndex = 0; iIndex < nd.getChildCount(); iIndex++) {
                    DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode) nd
                            .getChildAt(iIndex);
                    if (setNodeValue(ndChild, objKey, iKeyIndex, obj,
                            iIndexValue)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // nd is Parent on all child
    public static void setAllValue(DefaultMutableTreeNode nd,
            Object obj, int iIndexValue) {
        // Changes only nd's descendants; a child with a null row is skipped but its own children
        // are still visited.
        for (int iIndex = 0; iIndex < nd.getChildCount(); iIndex++) {
            DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode) nd
                    .getChildAt(iIndex);
            if (ndChild != null) {
                Vector vt = (Vector) ndChild.getUserObject();
                if (vt != null) {
                    vt.setElementAt(obj, iIndexValue);
                }
                setAllValue(ndChild, obj, iIndexValue);
            }
        }
    }

    /**
     * Without recursion, moves ndRoot's children to the end of its parent's child list and then
     * removes ndRoot; a node with no parent is left alone. With recursion, acts only when there is
     * a selection, removing every descendant before ndRoot.
     */
    public static void removeTree(JTree tree,
            DefaultMutableTreeNode ndRoot, boolean bRecursive) {

        TreePath path = tree.getSelectionPath();
        if (!bRecursive) {
            DefaultMutableTreeNode ndParent = (DefaultMutableTreeNode) ndRoot.
                    getParent();
            if (ndParent != null) {
                if (path != null)
                    path = path.getParentPath();
                // insertNodeInto() detaches the child from ndRoot and tells the tree, so always
                // take the first one
                while (ndRoot.getChildCount() > 0) {
                    DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode) ndRoot.
                            getChildAt(0);
                    ( (DefaultTreeModel) tree.getModel()).insertNodeInto(ndChild,
                            ndParent, ndParent.getChildCount());
                }
                // The selection becomes the parent of the path selected on entry before ndRoot is
                // removed.
                tree.setSelectionPath(path);
                ( (DefaultTreeModel) tree.getModel()).removeNodeFromParent(
                        ndRoot);
            }
        } else {
            if (path != null) {
                path = path.getParentPath();
                // children are detached while removing, so walk from the end
                for (int i = ndRoot.getChildCount() - 1; i >= 0; i--) {
                    DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode) ndRoot.
                            getChildAt(i);
                    removeTree(tree, ndChild, bRecursive);
                }
                tree.setSelectionPath(path);
                ( (DefaultTreeModel) tree.getModel()).removeNodeFromParent(
                        ndRoot);
            }
        }

    }

    /**
     * Finds the first row, depth-first, whose iParentIndex element equals strParentID and appends
     * vtNode to its child list, creating the list when the row is too short. Returns true once
     * added.
     */
    public static boolean addVectorTree(String strParentID, Vector vtNode,
            Vector vtTree, int iParentIndex, int iChildrentIndex) {
        for (int i = 0; i < vtTree.size(); i++) {
            Vector vtRow = (Vector) vtTree.elementAt(i);
            if (strParentID.equals(vtRow.elementAt(iParentIndex))) {
                Vector vt = new Vector();
                if (vtRow.size() > iChildrentIndex) {
                    vt = (Vector) vtRow.elementAt(iChildrentIndex);
                    vt.addElement(vtNode);
                } else {
                    vt = new Vector();
                    vt.addElement(vtNode);
                    // Padding with nulls puts the new list exactly at the child index: a
                    // three-element row with index 5 gets nulls at 3 and 4, then the list at 5.
                    vtRow.setSize(iChildrentIndex);     // the child list goes at its own index
                    vtRow.addElement(vt);
                }
                return true;
            }
            // Only rows that have a child slot are searched below.
            if (vtRow.size() > iChildrentIndex) {
                if (addVectorTree(strParentID, vtNode,
                        (Vector) vtRow.elementAt(iChildrentIndex),
                        iParentIndex, iChildrentIndex)) {
                    return true;
                }
            }
        }
        return false;
    }
}
