package com.vellanix.swing;

import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.InputEvent;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Cay keo tha duoc cac nut trong chinh no (di chuyen hoac sao chep). Mo hinh la DefaultTreeModel.
 */
public class DnDTree extends JTree implements DragGestureListener, DragSourceListener, DropTargetListener {
	/**
	 * Duong dan cua nut dich (nut duoi con tro khi keo, nut cha nhan cac nut sau khi tha)
	 */
	protected TreePath pathDestination = null;
	protected DefaultMutableTreeNode mndDestination = null;
	/**
	 * Vi tri chen trong mndDestination
	 */
	protected int miLocation = 0;
	/**
	 * Cac nut dang keo tu cay nay, null neu khong keo
	 */
	protected TreePath[] pathSource = null;

	private boolean mbAllowCopy = false;
	private boolean mbAllowMove = false;
	private DragGestureRecognizer mRecognizer;

	public DnDTree() {
		super(new DefaultTreeModel(null));
		mRecognizer = DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_NONE, this);
		new DropTarget(this, this);
	}

	public DefaultMutableTreeNode getRoot() {
		return (DefaultMutableTreeNode) getModel().getRoot();
	}

	public void setRoot(DefaultMutableTreeNode nd) {
		((DefaultTreeModel) getModel()).setRoot(nd);
	}

	public void setAllowCopy(boolean bAllowCopy) {
		mbAllowCopy = bAllowCopy;
		setSourceActions();
	}

	public void setAllowMove(boolean bAllowMove) {
		mbAllowMove = bAllowMove;
		setSourceActions();
	}

	private void setSourceActions() {
		mRecognizer.setSourceActions((mbAllowCopy ? DnDConstants.ACTION_COPY : 0) | (mbAllowMove ? DnDConstants.ACTION_MOVE : 0));
	}

	/**
	 * Lop con kiem tra viec tha cac nut paths; goi mot lan moi lan tha
	 */
	public boolean isDropAllowed(TreePath[] paths) {
		return true;
	}

	/*****************************************
	 * Nguon keo
	 *****************************************/

	public void dragGestureRecognized(DragGestureEvent e) {
		TreePath[] paths = getSelectionPaths();
		if (paths == null || paths.length == 0 || !isEnabled())
			return;
		// Chuot phai khong keo
		if ((e.getTriggerEvent().getModifiersEx() & InputEvent.BUTTON3_DOWN_MASK) != 0)
			return;
		pathSource = paths;
		if (e.getDragAction() == DnDConstants.ACTION_MOVE && mbAllowMove)
			e.getDragSource().startDrag(e, DragSource.DefaultMoveDrop, new TransferableData(paths), this);
		else if (e.getDragAction() == DnDConstants.ACTION_COPY && mbAllowCopy)
			e.getDragSource().startDrag(e, DragSource.DefaultCopyDrop, new TransferableData(paths), this);
		else
			pathSource = null;
	}

	public void dragDropEnd(DragSourceDropEvent dsde) {
		pathSource = null;
	}

	public void dragEnter(DragSourceDragEvent dsde) {
	}

	public void dragOver(DragSourceDragEvent dsde) {
	}

	public void dropActionChanged(DragSourceDragEvent dsde) {
	}

	public void dragExit(DragSourceEvent dse) {
	}

	/*****************************************
	 * Dich tha
	 *****************************************/

	public void dragEnter(DropTargetDragEvent e) {
	}

	/**
	 * Nho nut duoi con tro; khi keo tu noi khac vao thi chon nut do de thay dich
	 */
	public void dragOver(DropTargetDragEvent e) {
		pathDestination = getPathForLocation(e.getLocation().x, e.getLocation().y);
		if (pathSource == null && pathDestination != null)
			setSelectionPath(pathDestination);
	}

	public void dragExit(DropTargetEvent e) {
	}

	public void dropActionChanged(DropTargetDragEvent e) {
	}

	/**
	 * Tha cac nut cua chinh cay nay: nut dich khong nhan con thi tha vao nut cha cua no tai vi tri
	 * cua nut dich
	 */
	public void drop(DropTargetDropEvent e) {
		if (pathSource == null || getRoot() == null) {
			e.rejectDrop();
			return;
		}
		Point pt = e.getLocation();
		pathDestination = getPathForLocation(pt.x, pt.y);
		if (pathDestination == null)
			pathDestination = new TreePath(getRoot());
		mndDestination = (DefaultMutableTreeNode) pathDestination.getLastPathComponent();
		miLocation = mndDestination.getChildCount();
		if (!mndDestination.getAllowsChildren() && mndDestination.getParent() != null) {
			miLocation = mndDestination.getParent().getIndex(mndDestination);
			mndDestination = (DefaultMutableTreeNode) mndDestination.getParent();
			pathDestination = pathDestination.getParentPath();
		}
		// Khong tha mot nut vao chinh no hay vao nut con cua no
		for (int i = 0; i < pathSource.length; i++) {
			DefaultMutableTreeNode nd = (DefaultMutableTreeNode) pathSource[i].getLastPathComponent();
			if (nd.getParent() == null || nd.isNodeDescendant(mndDestination)) {
				e.rejectDrop();
				return;
			}
		}
		if (!isDropAllowed(pathSource)) {
			e.rejectDrop();
			return;
		}
		int iAction = e.getDropAction();
		e.acceptDrop(iAction);
		DefaultTreeModel model = (DefaultTreeModel) getModel();
		TreePath[] pathNew = new TreePath[pathSource.length];
		for (int i = 0; i < pathSource.length; i++) {
			DefaultMutableTreeNode nd = (DefaultMutableTreeNode) pathSource[i].getLastPathComponent();
			if (iAction == DnDConstants.ACTION_MOVE) {
				if (nd.getParent() == mndDestination && mndDestination.getIndex(nd) < miLocation)
					miLocation--;
				model.removeNodeFromParent(nd);
			} else {
				nd = new DefaultMutableTreeNode(nd.getUserObject(), nd.getAllowsChildren());
			}
			model.insertNodeInto(nd, mndDestination, miLocation++);
			pathNew[i] = pathDestination.pathByAddingChild(nd);
		}
		e.dropComplete(true);
		expandPath(pathDestination);
		setSelectionPaths(pathNew);
	}
}
