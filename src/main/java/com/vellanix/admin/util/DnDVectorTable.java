package com.vellanix.admin.util;

import com.vellanix.swing.TransferableData;
import com.vellanix.swing.VectorTable;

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
import java.util.Vector;

public class DnDVectorTable extends VectorTable implements DragGestureListener, DropTargetListener, DragSourceListener {
	/**
	 * Cho phep copy khi drag hay khong
	 */
	protected boolean mbAllowCopy = false;
	
	/**
	 * Cho phep move khi drag hay khong
	 */
	protected boolean mbAllowMove = false;
	
	/**
	 * Cho phep drag trong chinh doi tuong nay hay khong
	 */
	protected boolean mbAllowLocalDrag = false;

	/**
	 * Cho phep drag ra ngoai va den cai khac hay khong
	 */
	protected boolean mbAllowExternalDrag = true;

	/**
	 * Cho phep drop trong local
	 */
	protected boolean mbAllowLocalDrop = false;

	/**
	 * Cho phep drop tu ngoai vao
	 */
	protected boolean mbAllowExternalDrop = false;

	protected DragGestureRecognizer recognizer;
	protected int miLocation;
	protected Vector vtSource = null;
	int[] iSelect = null;

	public DnDVectorTable(int iRowSize) {
		super(iRowSize);

		// We need a gesture recognizer to initiate the drag	
		recognizer = DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_NONE, this);
		// construct the drop target
		new DropTarget(this, this);
	}

	// Thiet lap cho phep drop
	public void setAllowLocalDrop(boolean bAllowLocalDrop) {
		mbAllowLocalDrop = bAllowLocalDrop;
	}

	public boolean getAllowLocalDrop() {
		return mbAllowLocalDrop;
	}
	
	public void setAllowExternalDrop(boolean bAllowExternalDrop) {
		mbAllowExternalDrop = bAllowExternalDrop;
	}

	public boolean getAllowExternalDrop() {
		return mbAllowExternalDrop;
	}
	
	// Thiet lap cho phep drag
	public void setAllowExternalDrag(boolean bAllowExternalDrag) {
		mbAllowExternalDrag = bAllowExternalDrag;
	}

	public boolean getAllowExternalDrag() {
		return mbAllowExternalDrag;
	}
	
	public void setAllowLocalDrag(boolean bAllowLocalDrag) {
		mbAllowLocalDrag = bAllowLocalDrag;
	}

	public boolean getAllowLocalDrag() {
		return mbAllowLocalDrag;
	}
	
	/**
	 * Selected rows are captured here and cleared in dragDropEnd. A right-button gesture, an empty
	 * selection, or an action not allowed by the move and copy flags starts no drag.
	 */
	public void dragGestureRecognized(DragGestureEvent e) {
		// remember source contents
		iSelect = this.getSelectedRows();

		if((iSelect == null) || (iSelect.length == 0)) {
			// Nothing selected, nothing to drag
		}
		else {
			vtSource = new Vector();

			for(int i=0;i < iSelect.length; i++) {
				vtSource.addElement(this.getRow(iSelect[i]));
			}

			// Chuan bi du lieu de tra ve di theo yeu cau
			TransferableData data = new TransferableData(vtSource);
			
			// The extended modifier mask is needed because BUTTON3_DOWN_MASK is an extended
			// modifier.
			int iModifier = e.getTriggerEvent().getModifiersEx();
			
			//Chuot phai thi khong cho drag
			if((iModifier & InputEvent.BUTTON3_DOWN_MASK) == InputEvent.BUTTON3_DOWN_MASK) {
				return;
			}
			
			int iAction = e.getDragAction();

			if((iAction == DnDConstants.ACTION_MOVE) && getAllowMove()) {
				e.getDragSource().startDrag(e, DragSource.DefaultMoveDrop, data, this);
			}
			else if((iAction == DnDConstants.ACTION_COPY) && getAllowCopy()) {
				e.getDragSource().startDrag(e, DragSource.DefaultCopyDrop, data, this);
			}
		}
	}

	protected boolean isDropAllowed(Vector vt) {
		return true;
	}
	 
	/**
	 * Tao recognizer theo yeu cau tu ngoai vao
	 */
	public void createDragSource() {
		// Both flags give COPY_OR_MOVE, and neither gives NONE.
		if(getAllowMove() && getAllowCopy()) {
			recognizer.setSourceActions(DnDConstants.ACTION_COPY_OR_MOVE);
		}
		else if(getAllowMove()) {
			recognizer.setSourceActions(DnDConstants.ACTION_MOVE);
		}
		else if(getAllowCopy()) {
			recognizer.setSourceActions(DnDConstants.ACTION_COPY);
		}
		else {
			recognizer.setSourceActions(DnDConstants.ACTION_NONE);
		}
	}
	
	/**
	 * Each flag setter rebuilds the recognizer's source actions at once.
	 */
	public void setAllowMove(boolean bAllowMove) {
		this.mbAllowMove = bAllowMove;
		createDragSource();
	}
	
	public boolean getAllowMove() {
		return this.mbAllowMove;
	}
	
	public void setAllowCopy(boolean bAllowCopy) {
		this.mbAllowCopy = bAllowCopy;
		createDragSource();
	}
	
	public boolean getAllowCopy() {
		return this.mbAllowCopy;
	}	
	
	 // Ve lai trang thai cu
	public void dragDropEnd(DragSourceDropEvent dsde) {
		vtSource = null;
		iSelect = null;
	}

	public void dragEnter(DragSourceDragEvent dsde) {
	}

	public void dragOver(DragSourceDragEvent dsde) {
	}

	/**
	 * Keeps the cursor in step when the user switches between move and copy mid-drag.
	 */
	public void dropActionChanged(DragSourceDragEvent dsde) {
		if(dsde.getUserAction() == DnDConstants.ACTION_MOVE) {
			dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);	
		}
		else if(dsde.getUserAction() == DnDConstants.ACTION_COPY) {
			dsde.getDragSourceContext().setCursor(DragSource.DefaultCopyDrop);
		}
	}

	public void dragExit(DragSourceEvent dsde) {
	}
	
	public void drop(DropTargetDropEvent e) {
		// Drops are refused unless local drop is allowed.
		if(!getAllowLocalDrop()) {
			e.rejectDrop();
			return;
		}
		
		// Cai nay hien tai khong lam gi
	}
	
	public void dragEnter(DropTargetDragEvent e) {
	}

	public void dragExit(DropTargetEvent e) {
	}

	public void dragOver(DropTargetDragEvent e) {
	}

	public void dropActionChanged(DropTargetDragEvent e) {
	}
}
