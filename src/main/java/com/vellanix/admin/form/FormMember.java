/*
 * Manages users and groups through a group tree and a user table, kept in step with a server
 * through AppClient requests. Each tree node holds a Vector row: slot 0 is the id, slot 1 the
 * type, slots 2 and 3 the display text, slot 4 the status and slot 5 the list of member user rows.
 * The tree loads child groups when a node is expanded, and selecting a group fills the table from
 * the cached member lists. Edits, drags and status changes go to the server first and are then
 * copied into the cached rows. Shared fields such as mstrGroupType record whether the tree or the
 * table is the target.
 */
package com.vellanix.admin.form;

import com.vellanix.admin.util.App;
import com.vellanix.admin.util.AppClient;
import com.vellanix.admin.util.DnDVectorTable;
import com.vellanix.ddtp.DDTP;
import com.vellanix.swing.ControlButtonListener;
import com.vellanix.swing.DnDTree;
import com.vellanix.swing.JXCheckBox;
import com.vellanix.swing.JXCombo;
import com.vellanix.swing.JXFrame;
import com.vellanix.swing.JXPopupButton;
import com.vellanix.swing.JXText;
import com.vellanix.swing.LanguageUpdatable;
import com.vellanix.swing.MessageBox;
import com.vellanix.swing.PanelControlButton;
import com.vellanix.swing.Skin;
import com.vellanix.swing.TransferableData;
import com.vellanix.swing.WindowManager;
import com.vellanix.util.Global;
import com.vellanix.util.StringUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * The add, modify and remove methods branch on mstrGroupType, which the tree and table listeners
 * set before a button is pressed.
 */
public class FormMember extends JXFrame implements ControlButtonListener, LanguageUpdatable {
	/**
	 * Policy value read once at construction. With "1", Modify and Remove are turned off for any
	 * user row other than the logged-in user's. With "2", they are turned off for the logged-in
	 * user's own row. Other values add no restriction.
	 */
	public String mstrAllowModify = AppClient.getPolicy("CHANGE_INFO_CURRENT_USER");
	/**
	 * Status codes stored in slot 4 of user and group rows. The system status "2" is tested as a
	 * literal, and the enable and disable actions never overwrite it.
	 */
	public final String mstrDisableStatus = "0";
	public final String mstrEnableStatus = "1";
        /**
         * Not a stored status. The popup updaters pass it when a selection mixes enabled and
         * disabled items, so both the Enable and the Disable menu items are offered.
         */
        public final String mstrShowAllStatus = "3";
	/**
	 * Target of the next button action: "U" after table events, "G" after tree clicks, or the
	 * selected node's own slot 1 (such as "R") after a tree selection.
	 */
	public String mstrGroupType;
	/**
	 * Id of the selected tree node. It is passed to the group dialogs, and it becomes
	 * mstrParentIDOld when users are dropped on another group.
	 */
	public String mstrGroupID;
	/**
	 * Raised while a drag passes over the tree so that the tree selection listener ignores
	 * selection changes. Both dragDropEnd handlers clear it in a finally block.
	 */
	public boolean bFlagDrop = false;
	/**
	 * Tree row of the last real selection. The drop handler restores it so the source group is
	 * selected again while the drop is decided.
	 */
	public int miSelectRow = -1;
	/**
	 * Destination group id, written by the tree's drop handler before the drop is accepted and
	 * read by the table's dragDropEnd. It is not reset after a drag, so it keeps the id of the
	 * last drop.
	 */
	public String mstrParentID;
	/**
	 * Group the dragged users came from, copied from mstrGroupID at drop time. A MOVE removes the
	 * users from this group's cached member list.
	 */
	public String mstrParentIDOld;
	/**
	 * True while the loaded group is a system group, so that user selections do not re-enable
	 * Modify and Remove. See bUserFirstSel for when it is cleared.
	 */
	public boolean bGroupSystem = false;
	/**
	 * Marks the first table selection event after fillUserValue; that event keeps bGroupSystem.
	 * Example: loading a system group sets both flags true. The first row selection only turns
	 * this flag false, and the second selection turns bGroupSystem false.
	 */
	public boolean bUserFirstSel = true;
	/**
	 * Id of the selected tree node as used by onSearch and removeUser. It stays "" until a tree
	 * selection sets it, and an empty id skips the local removal in removeUser.
	 */
	public String strGroupID = "";
	/**
	 * Text shown in txtGroupUser, built as slot 2, " - ", slot 3 of the selected node.
	 */
	public String strGroupName = "";
	public String strGroupType = "";

	/**
	 * Builds the users table with drag-and-drop hooks. Its dragDropEnd sends the dropped rows to
	 * the server once the tree has accepted the drop, and its popup menu holds the user actions.
	 */
	public DnDVectorTable createTableModule() {
		return new DnDVectorTable(7) {
			public void dragDropEnd(DragSourceDropEvent dsde) {
                                // mstrParentID is set only by a drop on the group tree. While it
                                // is null there is no target group, so nothing is sent or changed;
                                // the drag still ends and the tree selection listener is unmuted.
                                if (mstrParentID == null) {
                                        super.dragDropEnd(dsde);
                                        bFlagDrop = false;
                                        return;
                                }

				// The dragged rows are read from vtSource before the superclass finishes the drag,
				// and the updates below work on this reference.
				Vector vtUser = vtSource;
				super.dragDropEnd(dsde);

				try {
					// A rejected drop, or a drop with no action, reaches only the finally block,
					// so nothing is sent and the tree stays as it is.
					if (dsde.getDropSuccess() && dsde.getDropAction() != DnDConstants.ACTION_NONE) {
						if (vtUser == null) {
							return;
						}

						// Maps the drop action to the text sent to the server; a link or any other
						// action is sent as NONE.
						String strAction = "NONE";
						if (dsde.getDropAction() == DnDConstants.ACTION_COPY) {
							strAction = "COPY";
						} else if (dsde.getDropAction() == DnDConstants.ACTION_MOVE) {
							strAction = "MOVE";
						}

						// System users cannot be moved or copied
						for (int i = 0 ; i < vtUser.size() ; i++ ){
							// Removing at i and then decrementing keeps the scan on the row that
							// slid into place. Example: with slot 4 values "1", "2", "1", the
							// second row is dropped at i = 1 and a message is shown. i goes back
							// to 0, and the loop then checks the former third row at index 1.
							Vector vtUserRow = (Vector)vtUser.get(i);
							if (((String)vtUserRow.get(4)).equals("2")){
								MessageBox.showMessageDialog(this.getParent(),getDictionary().getString("CannotChangeSysProperty"),Global.APP_NAME,JOptionPane.ERROR_MESSAGE);
								vtUser.remove(i--);
							}
						}
						
						// The request carries the remaining rows, the action text and both group
						// ids. The cached tree changes only after sendRequest returns, so a failed
						// request goes to the catch and leaves the tree untouched.
						DDTP request = new DDTP();
						  request.setVector("mvtUser", vtUser);
						  request.setString("strAction", strAction);
						  request.setString("mstrParentID", mstrParentID);
						  request.setString("mstrParentIDOld", mstrParentIDOld);

						  AppClient.sendRequest("UserGroupBean","updateUser",request);

						// The destination's cached member list gains each row whose id in slot 0
						// is not already in it.
						DefaultMutableTreeNode ndDestination = getNode(mstrParentID);

						if (ndDestination != null && !mstrParentID.equals("")) {
							for (int i = 0; i < vtUser.size(); i++) {
								addUserToNode(ndDestination, (Vector) (vtUser.elementAt(i)));
							}
						}

						// For a MOVE the rows also leave the source group's cached list, while a
						// COPY keeps them in both. An empty old id skips this step.
						if (strAction.equals("MOVE") && !mstrParentIDOld.equals("")) {
							DefaultMutableTreeNode ndSource = getNode(mstrParentIDOld);
							if (ndSource != null) {
								for (int i = 0; i < vtUser.size(); i++) {
									removeUserFromNode(ndSource, (Vector) (vtUser.elementAt(i)));
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
				} finally {
					bFlagDrop = false;
				}
			}

			// Appends the five user actions after the menu the superclass prepares; their
			// listeners are registered in jbInit.
			public void preparePopupMenu() {
				super.preparePopupMenu();
				this.getPopupMenu().add((JMenuItem) formData.getControl("DisableUser"));
				this.getPopupMenu().add((JMenuItem) formData.getControl("EnableUser"));
				this.getPopupMenu().add((JMenuItem) formData.getControl("ForceChangePassword"));
				this.getPopupMenu().add((JMenuItem) formData.getControl("DeleteUser"));
				this.getPopupMenu().add((JMenuItem) formData.getControl("RemoveUser"));
			}
		};
	}

	/**
	 * Builds the button panel. The overrides swap the plain Add button for the AddPopup menu
	 * button and route continuous adding and copying to the user or group dialogs.
	 */
	public PanelControlButton createControlButton() {
		return new PanelControlButton(this) {
			// Each reset to the normal state takes btnAdd out and puts AddPopup first, so the user
			// must choose between AddUser and AddGroup.
			public void setNormalState() {
				super.setNormalState();
				super.remove(btnAdd);
				super.add((JXPopupButton) formData.getControl("AddPopup"), 0);
			}

			// In continuous-add mode, the matching AddGroup or AddUser item is clicked again. That
			// sets mstrGroupType and opens a fresh dialog through btnAdd.
			public void completeAdd() {
				if (isContinuousAdding()) {
					if (mstrGroupType.equals("G")) {
						((JMenuItem) formData.getControl("AddGroup")).doClick();
					} else if (mstrGroupType.equals("U")) {
						((JMenuItem) formData.getControl("AddUser")).doClick();
					}
				}
			}

			// Copies the selected user or group by opening the entry dialogs with mode 1, where
			// add uses 0 and modify uses 2. Here the dialog owner is the button panel, because
			// this refers to the anonymous PanelControlButton.
			public void addCopy() {
                
				try {
					if (mstrGroupType.equals("U")) {
						// The copy source is the first selected table row; its id in slot 0 is
						// passed to the dialog.
						int iSelect = ((DnDVectorTable) formData.getField("Users")).getSelectedRow();
						Vector vtData = ((DnDVectorTable) formData.getField("Users")).getRow(iSelect);

						String strPrimaryKey = (String) vtData.elementAt(0);
						DialogUserEntry frm = new DialogUserEntry(this, strPrimaryKey, 1);

						WindowManager.centeredWindow(frm);

						if (fillUser(frm)) {
							return;
						}
					} else if (mstrGroupType.equals("G")) {
						TreePath path = ((DnDTree) formData.getControl("Groups")).getSelectionPath();
						if (path == null) {
							return;
						}

						DefaultMutableTreeNode nd = (DefaultMutableTreeNode) path.getLastPathComponent();                       
						Vector vt = (Vector) nd.getUserObject();
						// The all-users group, recognised by the literal in slot 3, cannot be
						// copied.
						if ("All users".equals(vt.elementAt(3))) return;

						DialogGroupEntry frm = new DialogGroupEntry(this, mstrGroupID, 1);

						WindowManager.centeredWindow(frm);

						// fillGroup inserts the new group under its chosen parent when the dialog
						// ended with OK. The empty branch and the return both lead to the same
						// finally.
						if (fillGroup(frm)) {
						   
						} else {
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					MessageBox.showMessageDialog(this.getParent(), e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
				} finally {
					((PanelControlButton) formData.getLayout("ControlButton")).setNormalState();
				}
			}
		};
	}

	/**
	 * Builds the group tree with custom labels, drop handling for users dragged from the table,
	 * reordering of groups, and loading of child groups on expansion.
	 */
	public DnDTree createTreeModule() {
		return new DnDTree() {
			// Label rule: a "G" row shows slot 2 and slot 3 joined by " - ", or slot 2 alone when
			// slot 3 is blank, and an "R" row shows slot 2. Example: "SALES" in slot 2 and "Sales
			// team" in slot 3 give "SALES - Sales team". Other nodes use the default text.
			public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
				if (value instanceof DefaultMutableTreeNode) {
					Object objUserObject = ((DefaultMutableTreeNode) value).getUserObject();
					if (objUserObject instanceof Vector) {
						Vector vt = (Vector) objUserObject;
						String strType = (String) vt.elementAt(1);

						if (strType.equals("G")) {
							if ((vt.elementAt(3).toString()).trim().length() > 0) {
								return vt.elementAt(2) + " - " + vt.elementAt(3);
							} else {
								return vt.elementAt(2).toString();
							}
						} else if (strType.equals("R")) {
							return (String) vt.elementAt(2);
						}
					}
				}

				return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
			}

			// Raises bFlagDrop on every drag movement, so selection changes during the drag do not
			// reload the table.
			public void dragOver(DropTargetDragEvent e) {
				bFlagDrop = true;
				super.dragOver(e);
			}

			// Handles users dropped from the table; anything that is not a Vector falls back to
			// the superclass drop, which covers dragged groups. Each refusal below rejects the
			// drop, so the table's dragDropEnd sees no success and sends nothing.
			public void drop(DropTargetDropEvent e) {
				try {
					Transferable tr = e.getTransferable();

					if (!tr.isDataFlavorSupported(TransferableData.TRANSFERABLE_DATA_FLAVOR)) {
						e.rejectDrop();
						return;
					}

					Object obj = tr.getTransferData(TransferableData.TRANSFERABLE_DATA_FLAVOR);
					if (obj == null) {
						e.rejectDrop();
						return;
					}

					if (obj instanceof java.util.Vector) {
						DefaultMutableTreeNode ndParent = null;
						Point pt = e.getLocation();
						// The destination is the group under the cursor. When the cursor is on no
						// row, it is the tree root, with row 0's path standing for it.
						pathDestination = this.getPathForLocation(pt.x, pt.y);

						if (pathDestination == null) {
							mndDestination = this.getRoot();
							pathDestination = this.getPathForRow(0);
						} else {
							mndDestination = (DefaultMutableTreeNode) (pathDestination.getLastPathComponent());
						}

						// The insert position defaults to the end of the destination's children. A
						// node that forbids children hands the destination role to its parent, and
						// the position becomes that node's own index.
						miLocation = mndDestination.getChildCount();

						if (!mndDestination.getAllowsChildren()) {
							miLocation = mndDestination.getParent().getIndex(mndDestination);
							mndDestination = (DefaultMutableTreeNode) (mndDestination.getParent());
							pathDestination = pathDestination.getParentPath();
						}

						ndParent = (DefaultMutableTreeNode) (pathDestination.getLastPathComponent());

						// A missing id in slot 0 becomes "", which the check below rejects.
						mstrParentID = StringUtil.nvl((((Vector) (ndParent.getUserObject())).elementAt(0)), "");

						mstrParentIDOld = mstrGroupID;

						// Restore the previously selected row
						this.setSelectionRow(miSelectRow);

						if (mstrParentID.equals("")) {
							e.rejectDrop();
							return;
						}

						// Dropping onto the group the rows came from is refused.
						if (mstrParentIDOld.equals(mstrParentID)) {
							e.rejectDrop();
							return;
						}

						// The whole drop is refused when any dragged user is already a direct
						// member of the destination.
						if (!isDropAllowed((Vector) obj)) {
							e.rejectDrop();
							MessageBox.showMessageDialog(this, getDictionary().getString("UsersExit"), Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
							return;
						}

						String strConfirm = "";

						// The confirmation and acceptance happen only when the destination is not
						// the selected path, which the restore above has set back to the source
						// group. The text depends on COPY or MOVE; any other action shows an empty
						// text.
						if (pathDestination != null && !pathDestination.equals(this.getSelectionPath())) {
							if (e.getDropAction() == DnDConstants.ACTION_COPY) {
								strConfirm = getDictionary().getString("ConfirmCopy");
							}

							if (e.getDropAction() == DnDConstants.ACTION_MOVE) {
								strConfirm = getDictionary().getString("ConfirmMove");
							}

							int iReturn = MessageBox.showConfirmDialog(this, strConfirm, Global.APP_NAME, JOptionPane.YES_NO_OPTION);

							if (iReturn != JOptionPane.YES_OPTION) {
								e.rejectDrop();
								return;
							}

							// The table's dragDropEnd checks for this accepted, successful drop
							// before it sends anything.
							e.acceptDrop(e.getDropAction());
							e.dropComplete(true);
						}
					} else {
						super.drop(e);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					e.rejectDrop();
				}
			}

			// Checks only the destination's direct members in slot 5, and an empty or null list
			// accepts any drop. Example: the destination holds user ids 4 and 9 and the drag
			// carries 2 and 9, so the loop hits 9 and returns false.
			public boolean isDropAllowed(java.util.Vector vtUser) {
				DefaultMutableTreeNode ndDestination = (DefaultMutableTreeNode) (pathDestination.getLastPathComponent());
				Vector vtData = (Vector) (ndDestination.getUserObject());
				Vector vtDesUser = (Vector) (vtData.elementAt(5));

				if ((vtDesUser == null) || (vtDesUser.size() == 0)) {
					return true;
				}

				for (int iIndexUser = 0; iIndexUser < vtUser.size(); iIndexUser++) {
					Vector vtUserRow = (Vector) vtUser.elementAt(iIndexUser);

					if (checkUserExit(vtDesUser, vtUserRow)) {
						return false;
					}
				}

				return true;
			}

			// Check for dragging groups. It asks for confirmation first, then refuses when any
			// dragged path is the tree root. Finally it expands the destination, which loads its
			// children through the expandPath override.
			public boolean isDropAllowed(javax.swing.tree.TreePath[] paths) {

				if (JOptionPane.YES_OPTION != MessageBox.showConfirmDialog(this, getDictionary().getString("ConfirmDrop"), Global.APP_NAME, JOptionPane.YES_NO_OPTION)) {
					return false;
				}

				if ((pathSource != null) && (pathSource.length > 0)) {
					for (int iIndex = 0; iIndex < pathSource.length; iIndex++) {
						TreePath path = pathSource[iIndex];

						DefaultMutableTreeNode nd = (DefaultMutableTreeNode) (path.getLastPathComponent());

						if (nd.equals(this.getRoot())) {
							return false;
						}
					}
				}

				if (pathDestination != null) {
					this.expandPath(pathDestination);
				}

				return true;
			}

			// After a group drag, sends the destination's full child order as a list of ids, so
			// the server gets both the new parent and the positions. With no destination, the
			// root's children are sent with an empty parent id.
			public void dragDropEnd(DragSourceDropEvent dsde) {
				super.dragDropEnd(dsde);

				try { 
					Vector vtChildID = new Vector();

					String strParentID = "";
					DefaultMutableTreeNode ndParent = null;

					if (pathDestination == null) {
						ndParent = ((DnDTree) formData.getControl("Groups")).getRoot();
					} else {
						ndParent = (DefaultMutableTreeNode) (pathDestination.getLastPathComponent());
						strParentID = StringUtil.nvl((((Vector) ndParent.getUserObject()).elementAt(0)), "");
					}

					// Ids are listed in the current child order, and a child without an id is sent
					// as "".
					for (int iIndex = 0; iIndex < ndParent.getChildCount(); iIndex++) {
						DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode) ndParent.getChildAt(iIndex);
						vtChildID.addElement(StringUtil.nvl((((Vector) ndChild.getUserObject()).elementAt(0)), ""));
					}

					DDTP request = new DDTP();

					  request.setString("mstrParentID", strParentID);
					  request.setVector("vtChildID", vtChildID);
					 
					  AppClient.sendRequest("UserGroupBean","updateStructure",request);
				} catch (Exception e) {
					e.printStackTrace();
					MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
				} finally {
				   
					bFlagDrop = false;
				}

		    }

			// Loads children on first expansion: a row with fewer than seven slots has not fetched
			// its children yet. The query result is appended as the seventh slot, which marks the
			// node as loaded, and the child nodes are rebuilt from it. Example: a six-slot group
			// row queries once and then has seven slots, so later expansions skip the query.
			public void expandPath(TreePath path) {
                                try {
                                    DefaultMutableTreeNode nd = (DefaultMutableTreeNode)path.getLastPathComponent();
                                    Vector vt = (Vector)nd.getUserObject();
                                    Vector vtChild = new Vector();

                                    // Children are loaded from the server the first time a group is expanded
                                    if (vt != null && vt.size() < 7){
                                        // Only "G" and "R" rows are queried; other rows expand
                                        // with the children they already have.
                                        String strGroupType = (String)vt.elementAt(1);
                                        
                                        if (strGroupType.equals("G") || strGroupType.equals("R")){
                                            DDTP request = new DDTP();
                                              request.setString("mstrParentID", StringUtil.nvl(vt.elementAt(0), ""));
                                            DDTP response = AppClient.sendRequest("UserGroupBean","query",request);
                                            vtChild = (Vector)response.getReturn();
                                            vt.addElement(vtChild);

                                            // Existing child nodes are dropped before rebuilding,
                                            // so the server result is not appended after stale
                                            // nodes.
                                            nd.removeAllChildren();
                                            buildGroupTree(nd, vtChild);
                                        }
                                    }
                                    super.expandPath(path);
                                }
                                catch (Exception ex) {
                                    ex.printStackTrace();
                                    MessageBox.showMessageDialog(this, ex, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
                                }
                        }
		};
            
	}

	/**
	 * jbInit must run first. search needs the controls that buildForm creates, and its row
	 * selection fires the tree selection listener registered in jbInit.
	 */
	public FormMember() throws Exception {
            jbInit();
            search();
	}

	/**
	 * Builds the form, sets up the tree and table, fills the combos, sets icons and the renderer,
	 * and registers the listeners the other methods rely on. A toggle click count of 0 stops
	 * clicks from expanding nodes, which leaves double-click to mousePressed. Groups are never
	 * copied by dragging and can be moved only with the 'U' permission letter.
	 */
	void jbInit() throws Exception {
            buildForm();
            ((PanelControlButton) formData.getLayout("ControlButton")).setNormalState();
            // onChangeAction is empty in this class, so this call changes nothing here.
            onChangeAction(0, 0);

            ((DnDTree) formData.getControl("Groups")).setEditable(false);
            ((DnDTree) formData.getControl("Groups")).setRootVisible(true);
            ((DnDTree) formData.getControl("Groups")).setShowsRootHandles(true);
            ((DnDTree) formData.getControl("Groups")).setToggleClickCount(0);
            ((DnDTree) formData.getControl("Groups")).setAllowCopy(false);
            ((DnDTree) formData.getControl("Groups")).setAllowMove(getPermission().indexOf('U') >= 0);

            ((DnDVectorTable) formData.getField("Users")).setAllowExternalDrop(true);
            ((DnDVectorTable) formData.getField("Users")).setAllowCopy(true);
            ((DnDVectorTable) formData.getField("Users")).setAllowMove(true);

			// The status and password-status combos are filled from dictionary nodes.
			Vector vtComboData = App.getComboData(getDictionary().getNode("Status"));
			((JXCombo)formData.getControl("UserStatus")).fillValue(vtComboData, 1, 0, ((JXCombo)formData.getControl("UserStatus")).getSelectedIndex());

			vtComboData = App.getComboData(getDictionary().getNode("PasswordExpireStatus"));
			((JXCombo)formData.getControl("ExpireStatus")).fillValue(vtComboData, 1, 0, ((JXCombo)formData.getControl("ExpireStatus")).getSelectedIndex());

			((JButton) formData.getControl("btnSearch")).setEnabled(true);

			((JXText)formData.getField("txtUserName")).setEnabled(true);
			((JXText)formData.getField("txtFullName")).setEnabled(true);
			((JXText)formData.getField("txtGroupUser")).setEnabled(false);
			
			((JXCheckBox) formData.getControl("ShowUserChild")).setSelected(true);
			
			// Icon loading failures are ignored, so a missing image leaves the menu items without
			// icons instead of stopping jbInit.
			try {
			  ((JMenuItem) formData.getControl("ForceChangePassword")).setIcon(App.getIcon("resource/com/vellanix/admin/image/ForcePassword.gif"));
			  ((JMenuItem) formData.getControl("DisableUser")).setIcon(App.getIcon("resource/com/vellanix/admin/image/DisabledUser.gif"));
			  ((JMenuItem) formData.getControl("DisableGroup")).setIcon(App.getIcon("resource/com/vellanix/admin/image/DisabledGroup.gif"));
			  ((JMenuItem) formData.getControl("EnableUser")).setIcon(App.getIcon("resource/com/vellanix/admin/image/User.gif"));
			  ((JMenuItem) formData.getControl("EnableGroup")).setIcon(App.getIcon("resource/com/vellanix/admin/image/Group.gif"));
			  ((JMenuItem) formData.getControl("RemoveUser")).setIcon(App.getIcon("resource/com/vellanix/admin/image/RemoveUser.gif"));
			  ((JMenuItem) formData.getControl("DeleteUser")).setIcon(App.getIcon("resource/com/vellanix/admin/image/DeleteUser.gif"));
			  ((JMenuItem) formData.getControl("DeleteGroup")).setIcon(App.getIcon("resource/com/vellanix/admin/image/DeleteGroup.gif"));
			} catch (Exception e){}
			
			// Renderer with a fixed row height of 19 that picks the group icon from slot 4: "0"
			// disabled, "2" system, anything else normal. With asksAllowsChildren turned off after
			// it, the model treats a group with no child nodes as a leaf, which includes groups
			// not yet loaded.
			TreeCellRenderer renderer = new DefaultTreeCellRenderer() {
				public Dimension getPreferredSize() {
					return new Dimension(super.getPreferredSize().width, 19);
				}

				public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
					super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
					DefaultMutableTreeNode nd = (DefaultMutableTreeNode) value;

					if (nd.getUserObject() instanceof Vector) {
						Vector vt = (Vector) nd.getUserObject();

						if (vt.elementAt(1).equals("G") || vt.elementAt(1).equals("R")) {
							Icon icon;

							if (vt.elementAt(4).equals("0")) {
								icon = App.getIcon("resource/com/vellanix/admin/image/DisabledGroup.gif");
							} else if (vt.elementAt(4).equals("2")) {
								icon = App.getIcon("resource/com/vellanix/admin/image/SystemGroup.gif");
							} else {
								icon = App.getIcon("resource/com/vellanix/admin/image/Group.gif");
							}

							setIcon(icon);
							setDisabledIcon(icon);
						}
					}

					return this;
				}
			};

			((DnDTree) formData.getControl("Groups")).setCellRenderer(renderer);
			((DefaultTreeModel)((DnDTree) formData.getControl("Groups")).getModel()).setAsksAllowsChildren(false);

			((PanelControlButton) formData.getLayout("ControlButton")).add((JXPopupButton) formData.getControl("AddPopup"), 0);
			((JXPopupButton) formData.getControl("AddPopup")).setEnabled(getPermission().indexOf('I') >= 0);

			// The AddPopup menu and PopupGroup get their own skin calls besides the frame, and
			// PopupGroup's UI is refreshed first.
			Skin.applySkin(((JXPopupButton)formData.getControl("AddPopup")).popupMenu);
			Skin.applySkin(this);
			SwingUtilities.updateComponentTreeUI((JPopupMenu) formData.getControl("PopupGroup"));
			Skin.applySkin((JPopupMenu) formData.getControl("PopupGroup"));

			((JButton) formData.getControl("btnSearch")).addActionListener(new java.awt.event.ActionListener() {
				// Searches the server with the filter fields for the current strGroupID.
				public void actionPerformed(ActionEvent e) {
					onSearch();
				}
			});

			((JMenuItem) formData.getControl("AddUser")).addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Setting the type before clicking btnAdd makes add open the user dialog;
					// AddGroup below does the same with "G".
					mstrGroupType = "U";
					((PanelControlButton) formData.getLayout("ControlButton")).btnAdd.doClick();
				}
			});

			((JMenuItem) formData.getControl("AddGroup")).addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					mstrGroupType = "G";
					((PanelControlButton) formData.getLayout("ControlButton")).btnAdd.doClick();
				}
			});

			((DnDTree) formData.getControl("Groups")).addMouseListener(new java.awt.event.MouseAdapter() {
				// Right-click shows the group popup. A click on an unselected row first makes it
				// the only selection, while a click inside a multiple selection keeps it. A left
				// click on the selected group re-enables Modify and Remove unless it is a system
				// group.
				public void mouseClicked(MouseEvent e) {

                                    // Any click on the tree switches the target to groups, even a
                                    // click on empty space.
                                    mstrGroupType = "G";

                                    if (e.getButton() == MouseEvent.BUTTON3) {
                                            TreePath path = ((DnDTree) formData.getControl("Groups")).getPathForLocation(e.getX(), e.getY());
                                            if (path == null) {
                                                    return;
                                            }

                                            TreePath[] pathSelected = ((DnDTree) formData.getControl("Groups")).getSelectionPaths();
                                            if (pathSelected == null) {
                                                    return;
                                            }

                                            boolean bSelect = false;

                                            for (int iIndex = 0; iIndex < pathSelected.length; iIndex++) {
                                                    if (path.equals(pathSelected[iIndex])) {
                                                            bSelect = true;
                                                    }
                                            }

                                            if (!bSelect) {
                                                    ((DnDTree) formData.getControl("Groups")).setSelectionPath(path);
                                            }

                                            updatePopupGroupStatus();
                                            ((JPopupMenu) formData.getControl("PopupGroup")).show((Component) e.getSource(), e.getX(), e.getY());
                                    } else if (e.getButton() == MouseEvent.BUTTON1) {

                                          TreePath path = ((DnDTree) formData.getControl("Groups")).getPathForLocation(e.getX(), e.getY());

											if (path == null) return;

											if (path == ((DnDTree) formData.getControl("Groups")).getSelectionPath()) {

												DefaultMutableTreeNode nd = (DefaultMutableTreeNode) path.getLastPathComponent();
												Vector vtData = (Vector) nd.getUserObject();

												if ("2".equals(vtData.elementAt(4))) {

													((PanelControlButton) formData.getLayout("ControlButton")).btnModify.setEnabled(false);
													((PanelControlButton) formData.getLayout("ControlButton")).btnRemove.setEnabled(false);
												} else {

													((PanelControlButton) formData.getLayout("ControlButton")).btnModify.setEnabled(true);
													((PanelControlButton) formData.getLayout("ControlButton")).btnRemove.setEnabled(true);
												}
											}
									}
								}

				// A double press on the selected group opens Modify. Nodes from createTreeNode
				// allow children, so groups pass the check.
				public void mousePressed(MouseEvent e) {
					if (e.getClickCount() > 1 && ((DnDTree)formData.getControl("Groups")).isEnabled()) {
						TreePath path = ((DnDTree) formData.getControl("Groups")).getPathForLocation(e.getX(), e.getY());
						if (path == null) {
							return;
						}

						if (path == ((DnDTree) formData.getControl("Groups")).getSelectionPath()) {
							DefaultMutableTreeNode nd = (DefaultMutableTreeNode) path.getLastPathComponent();
							if (nd.getAllowsChildren()) {
								((PanelControlButton) formData.getLayout("ControlButton")).btnModify.doClick();
							}
						}
					}
				}
			});

			((DnDTree) formData.getControl("Groups")).getSelectionModel().addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
				// Ignored while a drag is over the tree. Otherwise it records the selected node's
				// id, row and type, shows its label, and reloads the table from the node's cached
				// member lists.
				public void valueChanged(TreeSelectionEvent e) {
					mstrGroupType = "G";

					if (((DnDTree) formData.getControl("Groups")).getSelectionCount() > 0 && !bFlagDrop) {
                            TreePath path = ((DnDTree) formData.getControl("Groups")).getSelectionPath();

                            if (path == null) return;

                            DefaultMutableTreeNode nd = ((DefaultMutableTreeNode) (path.getLastPathComponent()));

                            if (nd.getUserObject() instanceof Vector) {
                                    mstrGroupID = (String) ((Vector) (nd.getUserObject())).elementAt(0);
                                    miSelectRow = ((DnDTree) formData.getControl("Groups")).getRowForPath(path);

                                    // The type comes from the node itself. Selecting an "R" node
                                    // therefore sets "R", which makes fillUserValue clear the
                                    // table and onSearch require a filter.
                                    mstrGroupType = (String) ((Vector) (nd.getUserObject())).elementAt(1);
                                    strGroupName = (String) ((Vector) (nd.getUserObject())).elementAt(1);
                                    strGroupID = (String) ((Vector) (nd.getUserObject())).elementAt(0);
                                    strGroupName = (String) ((Vector) (nd.getUserObject())).elementAt(2) + " - " + ((Vector) (nd.getUserObject())).elementAt(3);
                                    ((JXText) formData.getField("txtGroupUser")).setText(strGroupName);
                            }

                            updatePopupGroupStatus();
                            // Selecting a group shows the group's users
                            fillUserValue();
					}
				}
			});

			((DnDVectorTable) formData.getField("Users")).getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				// Any row selection turns the target to users and recomputes the popup items and
				// buttons for the whole selection.
				public void valueChanged(ListSelectionEvent e) {
					mstrGroupType = "U";
					updatePopupUserStatus();
					if (!bUserFirstSel) {
						bGroupSystem = false;
					}

					bUserFirstSel = false;
				}
			});

			((DnDVectorTable) formData.getField("Users")).addMouseListener(new java.awt.event.MouseAdapter() {
				// A double-click opens Modify for the selected user. The policy checks may disable
				// Modify first, and doClick on a disabled button fires no action, so the dialog
				// then stays closed.
				public void mouseClicked(MouseEvent e) {

                    mstrGroupType = "U";

					if (e.getClickCount() > 1) {

							int iSelected = ((DnDVectorTable) formData.getField("Users")).getSelectedRow();

							if (iSelected >= 0) {
								Vector vtUser = ((DnDVectorTable) formData.getField("Users")).getRow(iSelected);

                                if (mstrAllowModify.equals("1")){
                                    if (!isLoggedInUser(vtUser.elementAt(2).toString())){
                                        ((PanelControlButton) formData.getLayout("ControlButton")).btnModify.setEnabled(false);
                                        ((PanelControlButton) formData.getLayout("ControlButton")).btnRemove.setEnabled(false);
                                    }
                                }

                                if (mstrAllowModify.equals("2")){
                                   if (isLoggedInUser(vtUser.elementAt(2).toString())){
                                       ((PanelControlButton) formData.getLayout("ControlButton")).btnModify.setEnabled(false);
                                       ((PanelControlButton) formData.getLayout("ControlButton")).btnRemove.setEnabled(false);
                                    }
                                }
							}

							((PanelControlButton) formData.getLayout("ControlButton")).btnModify.doClick();
                        }
                    }
            });

            ((JXCheckBox) formData.getControl("ShowUserChild")).addActionListener(new java.awt.event.ActionListener() {
                // Toggling whether subgroup members are listed reloads the table from the cached
                // tree.
                public void actionPerformed(ActionEvent e) {
                    fillUserValue();
                }
            });

            ((JMenuItem) formData.getControl("ForceChangePassword")).addActionListener(new java.awt.event.ActionListener() {
                // Forces a password change for the selected users by id. After a successful
                // request, the cached rows get "0" in slot 5 unless that slot holds "2".
                public void actionPerformed(ActionEvent e) { 
                    int[] iSelected = ((DnDVectorTable) formData.getField("Users")).getSelectedRows();
                    Vector vtUser = new Vector();
                      
                    for (int iIndex = 0; iIndex < iSelected.length; iIndex++) {
                       Vector vtUserRow = ((DnDVectorTable) formData.getField("Users")).getRow(iSelected[iIndex]);
                       vtUser.addElement(vtUserRow.elementAt(0));
                    }
                        
                    boolean bReturn = forceChangePassword(vtUser);
                        
                    if (bReturn) {
                       for (int iIndex = 0; iIndex < iSelected.length; iIndex++) {
                          Vector vtUserRow = ((DnDVectorTable) formData.getField("Users")).getRow(iSelected[iIndex]);

                          if (!vtUserRow.elementAt(5).equals("2")){
                              vtUserRow.setElementAt("0", 5);
                              ((DnDVectorTable) formData.getField("Users")).setRow(iSelected[iIndex], vtUserRow);
                          }
                       }
                    }
                }
            });

            ((JMenuItem) formData.getControl("DisableUser")).addActionListener(new java.awt.event.ActionListener() {
                // Disables the selected users on the server, then sets their rows to "0" in slot 4
                // unless they hold the system "2". Only Enable is then left offered in the popup.
                public void actionPerformed(ActionEvent e) {
                    int[] iSelected = ((DnDVectorTable) formData.getField("Users")).getSelectedRows();
                    Vector vtUser = new Vector();

                    for (int iIndex = 0; iIndex < iSelected.length; iIndex++) {
                       Vector vtUserRow = ((DnDVectorTable) formData.getField("Users")).getRow(iSelected[iIndex]);
                       vtUser.addElement(vtUserRow.elementAt(0));
                    }
                      
                    boolean bReturn = disableUser(vtUser);
                      
                    if (bReturn) {
                       for (int iIndex = 0; iIndex < iSelected.length; iIndex++) {
                          Vector vtUserRow = ((DnDVectorTable) formData.getField("Users")).getRow(iSelected[iIndex]);

						  if (!vtUserRow.elementAt(4).equals("2")){
							vtUserRow.setElementAt("0", 4);
						  }
                          // The status is also copied into the member lists of all loaded groups,
                          // matched by id.
                          updateStatus(vtUserRow, "0");
                          ((DnDVectorTable) formData.getField("Users")).setRow(iSelected[iIndex], vtUserRow);
                       }

                       changePopupUser("0");
                    }
                }
            });

            ((JMenuItem) formData.getControl("EnableUser")).addActionListener(new java.awt.event.ActionListener() {

                // Same steps as DisableUser, with status "1".
                public void actionPerformed(ActionEvent e) {
                    int[] iSelected = ((DnDVectorTable) formData.getField("Users")).getSelectedRows();
                    Vector vtUser = new Vector();

                    for (int iIndex = 0; iIndex < iSelected.length; iIndex++) {
                        Vector vtUserRow = ((DnDVectorTable) formData.getField("Users")).getRow(iSelected[iIndex]);
                        vtUser.addElement(vtUserRow.elementAt(0));
                    }

                    boolean bReturn = enableUser(vtUser);

                    if (bReturn) {
                        for (int iIndex = 0; iIndex < iSelected.length; iIndex++) {
                            Vector vtUserRow = ((DnDVectorTable) formData.getField("Users")).getRow(iSelected[iIndex]);

							if (!vtUserRow.elementAt(4).equals("2")){
								vtUserRow.setElementAt("1", 4);
							}
                            updateStatus(vtUserRow, "1");
                            ((DnDVectorTable) formData.getField("Users")).setRow(iSelected[iIndex], vtUserRow);
                        }

                        changePopupUser("1");
                    }
                }
            });

            ((JMenuItem) formData.getControl("RemoveUser")).addActionListener(new java.awt.event.ActionListener() {
                // Takes the selected users out of the selected group only; deleteUser removes them
                // everywhere.
                public void actionPerformed(ActionEvent e) {
                    removeUser();
                }
            });

            ((JMenuItem) formData.getControl("DeleteUser")).addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    deleteUser();
                }
            });

		  ((JMenuItem) formData.getControl("DeleteGroup")).addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    deleteGroup();
                }
            });


            ((JMenuItem) formData.getControl("DisableGroup")).addActionListener(new java.awt.event.ActionListener() {

				// Disables the selected groups. Each node's slot 4 becomes "0" unless it is "2",
				// and nodeChanged redraws its icon.
				public void actionPerformed(ActionEvent e) {

						Vector vtGroup = new Vector();
						TreePath[] paths = ((DnDTree) formData.getControl("Groups")).getSelectionPaths();
						
						// No group selected
						if (paths == null || paths.length == 0){
							return;
						}
						for (int iIndex=0; iIndex < paths.length; iIndex++) {
							DefaultMutableTreeNode nd = (DefaultMutableTreeNode)paths[iIndex].getLastPathComponent();
							Vector vtObject = (Vector)nd.getUserObject();
							vtGroup.addElement(vtObject.elementAt(0));
						}    
						
						// Disable the selected groups on the server
						boolean bReturn = disableGroup(vtGroup);
						
						if (bReturn) {
							for (int iIndex=0; iIndex < paths.length; iIndex++) {
								DefaultMutableTreeNode nd = (DefaultMutableTreeNode)paths[iIndex].getLastPathComponent();
								Vector vtObject = (Vector)nd.getUserObject();
								
								if (!vtObject.elementAt(4).equals("2")){
									vtObject.setElementAt("0", 4);
								}
								((DefaultTreeModel)((DnDTree) formData.getControl("Groups")).getModel()).nodeChanged(nd);
							}    
							changePopupGroup("0");
						}
				}
			});

			((JMenuItem) formData.getControl("EnableGroup")).addActionListener(new java.awt.event.ActionListener() {
					// Same steps as DisableGroup, with status "1".
					public void actionPerformed(ActionEvent e) {

						Vector vtGroup = new Vector();
					    TreePath[] paths = ((DnDTree) formData.getControl("Groups")).getSelectionPaths();
					    
					    // No group selected
					    if (paths == null || paths.length == 0){
							return;
						}

                            for (int iIndex = 0; iIndex < paths.length; iIndex++) {
                                DefaultMutableTreeNode nd = (DefaultMutableTreeNode) paths[iIndex].getLastPathComponent();
                                Vector vtObject = (Vector) nd.getUserObject();
                                vtGroup.addElement(vtObject.elementAt(0));
                            }   
                            boolean bReturn = enableGroup(vtGroup);

                            if (bReturn) {
                                for (int iIndex = 0; iIndex < paths.length; iIndex++) {
                                    DefaultMutableTreeNode nd = (DefaultMutableTreeNode) paths[iIndex].getLastPathComponent();
                                    Vector vtObject = (Vector) nd.getUserObject();

										if (!vtObject.elementAt(4).equals("2"))
										{
											vtObject.setElementAt("1", 4);
										}

                                    ((DefaultTreeModel) ((DnDTree) formData.getControl("Groups")).getModel()).nodeChanged(nd);
                                }

                                changePopupGroup("1");
                            }
					}
			});
		}

		/**
		 * Folds the statuses of the selected groups into one code for changePopupGroup: the first
		 * group's status, or "3" as soon as a later non-system group differs. Example: "1", "2",
		 * "0" keeps "1" until the third group, then gives "3". A lone system group gives "2",
		 * which disables all the group items. The callers check that the selection is not empty.
		 */
		public void updatePopupGroupStatus() {
			String strPopupGroupStatus = "";
			      
			TreePath[] paths = ((DnDTree)formData.getControl("Groups")).getSelectionPaths();

			for (int iIndex = 0; iIndex < paths.length; iIndex++) {
				DefaultMutableTreeNode nd = (DefaultMutableTreeNode)paths[iIndex].getLastPathComponent();
				Vector vtGroup = (Vector)nd.getUserObject();

					if (strPopupGroupStatus == "") {
						strPopupGroupStatus = (String) (vtGroup.elementAt(4));
					}
					if (!strPopupGroupStatus.equals(vtGroup.elementAt(4)) && !vtGroup.elementAt(4).equals("2")){
						strPopupGroupStatus = mstrShowAllStatus;
						break;
					}
					
			}
			changePopupGroup(strPopupGroupStatus);
		}

		/**
		 * Delete is enabled first and turned off again only for a status other than "0", "1" or
		 * "3", such as the system "2".
		 */
		public void changePopupGroup(String strGroupStatus) {
		
			((JMenuItem) formData.getControl("DeleteGroup")).setEnabled(true);

			if (strGroupStatus.equals(mstrDisableStatus)) {
				((JMenuItem) formData.getControl("EnableGroup")).setEnabled(true);
				((JMenuItem) formData.getControl("DisableGroup")).setEnabled(false);
			} else if (strGroupStatus.equals(mstrEnableStatus)) {
				((JMenuItem) formData.getControl("EnableGroup")).setEnabled(false);
				((JMenuItem) formData.getControl("DisableGroup")).setEnabled(true);
			} else if (strGroupStatus.equals(mstrShowAllStatus)) {
				((JMenuItem) formData.getControl("EnableGroup")).setEnabled(true);
				((JMenuItem) formData.getControl("DisableGroup")).setEnabled(true);
			} else{
			    ((JMenuItem) formData.getControl("EnableGroup")).setEnabled(false);
			    ((JMenuItem) formData.getControl("DisableGroup")).setEnabled(false);
			    ((JMenuItem) formData.getControl("DeleteGroup")).setEnabled(false);
			}
		}

		// Updates the user popup and buttons for a multiple selection of users
		public void updatePopupUserStatus() {
			// Works like updatePopupGroupStatus for the user menu, and also sets Modify and Remove
			// row by row. The loop stops at the first status mismatch, the first row the modify
			// policy excludes, or the first system row, and the buttons keep what that row set.
			int[] iSelected = ((DnDVectorTable) formData.getField("Users")).getSelectedRows();
			 
			// No user selected
			if (iSelected == null || iSelected.length <= 0){
				return;
			}
			else{
				String strPopupUserStatus = "";

				// Example with policy "0" in a non-system group: rows with status "1" then "0".
				// The first row enables the buttons, and the second row's mismatch sets "3" and
				// stops the loop, so both Enable and Disable are offered.
				for (int iIndex = 0; iIndex < iSelected.length; iIndex++){
					Vector vtUser = ((DnDVectorTable) formData.getField("Users")).getRow(iSelected[iIndex]);
					if (strPopupUserStatus == ""){
						strPopupUserStatus = (String) (vtUser.elementAt(4));
					} 
					else if (!strPopupUserStatus.equals(vtUser.elementAt(4)) && !vtUser.elementAt(4).equals("2")){
						strPopupUserStatus = mstrShowAllStatus;
						break;
					}
                    
					if (mstrAllowModify.equals("1")){
						if (!isLoggedInUser(vtUser.elementAt(2).toString())){
							((PanelControlButton) formData.getLayout("ControlButton")).btnModify.setEnabled(false);
							((PanelControlButton) formData.getLayout("ControlButton")).btnRemove.setEnabled(false);

							break;
						}
					}
					if (mstrAllowModify.equals("2")){
						if (isLoggedInUser(vtUser.elementAt(2).toString())){
							((PanelControlButton) formData.getLayout("ControlButton")).btnModify.setEnabled(false);
							((PanelControlButton) formData.getLayout("ControlButton")).btnRemove.setEnabled(false);
								
							break;
						}
					}
					// A system user row disables the buttons and ends the scan.
					if ("2".equals(vtUser.elementAt(4))){
						((PanelControlButton) formData.getLayout("ControlButton")).btnModify.setEnabled(false);
						((PanelControlButton) formData.getLayout("ControlButton")).btnRemove.setEnabled(false);

						break;
					}
					// Rows that pass re-enable the buttons, except while bGroupSystem holds after
					// a system group was loaded.
					if (!bGroupSystem){
						((PanelControlButton) formData.getLayout("ControlButton")).btnModify.setEnabled(true);
						((PanelControlButton) formData.getLayout("ControlButton")).btnRemove.setEnabled(true);
					}
				}
				changePopupUser(strPopupUserStatus);
			}
		}

		/**
		 * Same mapping as changePopupGroup, without a delete item: "0" offers Enable, "1" offers
		 * Disable, "3" offers both, and anything else offers neither.
		 */
		public void changePopupUser(String strUserStatus) {
			if (strUserStatus.equals(mstrDisableStatus)) {
				((JMenuItem) formData.getControl("EnableUser")).setEnabled(true);
				((JMenuItem) formData.getControl("DisableUser")).setEnabled(false);
			} else if (strUserStatus.equals(mstrEnableStatus)) {
				((JMenuItem) formData.getControl("EnableUser")).setEnabled(false);
				((JMenuItem) formData.getControl("DisableUser")).setEnabled(true);
			} else if (strUserStatus.equals(mstrShowAllStatus)) {
				((JMenuItem) formData.getControl("EnableUser")).setEnabled(true);
				((JMenuItem) formData.getControl("DisableUser")).setEnabled(true);
			} else{
			((JMenuItem) formData.getControl("EnableUser")).setEnabled(false);
			((JMenuItem) formData.getControl("DisableUser")).setEnabled(false);
			}
		}

		/**
		 * Starts the status update at the tree root.
		 */
		public void updateStatus(Vector vtUser, String strStatus)
		{ 
		    updateStatus(vtUser, ((DnDTree) formData.getControl("Groups")).getRoot(), strStatus);
		}

		/**
		 * Walks the loaded subtree depth first. In each node's member list, the row with the
		 * user's id gets the new status in slot 4 unless it is a system row. Groups whose children
		 * were never loaded are not reached.
		 */
		public void updateStatus(Vector vtUser, DefaultMutableTreeNode nd, String strStatus)
		{   
		    Vector vtObject = (Vector) nd.getUserObject();

		    Vector vtAllUser = (Vector) (vtObject.elementAt(5));

		    if (checkUserExit(vtAllUser, vtUser)){
		      for (int iIndex = 0; iIndex < vtAllUser.size(); iIndex++){
						Vector vtAllUserRow = (Vector) vtAllUser.elementAt(iIndex);

						if (vtAllUserRow.elementAt(0).equals(vtUser.elementAt(0))){
						  if (!vtAllUserRow.elementAt(4).equals("2"))
						  {
							vtAllUserRow.setElementAt(strStatus, 4);
						  }
						}
		      }
		    }
		    
		     for (int iIndexChild = 0; iIndexChild < nd.getChildCount(); iIndexChild++) {
				 updateStatus(vtUser, (DefaultMutableTreeNode) (nd.getChildAt(iIndexChild)), strStatus);  // recurse into child groups
		     }
		}

		/**
		 * Each request helper here returns true when the server call completes and false after
		 * showing the error. Callers change the cached rows only on true.
		 */
		public boolean forceChangePassword(java.util.Vector vtUser) {
            try {
					DDTP request = new DDTP();

					 request.setVector("mvtUser", vtUser);
					 AppClient.sendRequest("UserGroupBean","forceChangePassword",request);
                return true;
          } catch (Exception e) {
					  e.printStackTrace();
                MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
                return false;
          }
       }

       /**
        * Sends the user ids to updateUserStatus with status "0".
        */
       public boolean disableUser(java.util.Vector vtUser) {
            try {
					DDTP request = new DDTP();

					request.setVector("mvtUser", vtUser);
				   request.setString("strUserStatus", mstrDisableStatus);
                AppClient.sendRequest("UserGroupBean","updateUserStatus",request);
                return true;
            } catch (Exception e) {
						  e.printStackTrace();
                MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

		/**
		 * Sends the group ids to updateGroupStatus with status "0".
		 */
		public boolean disableGroup(java.util.Vector vtGroup) {
            try {
					DDTP request = new DDTP();
					
					request.setVector("mvtGroup", vtGroup);
				   	request.setString("strGroupStatus", mstrDisableStatus);
                				
                AppClient.sendRequest("UserGroupBean","updateGroupStatus",request);
                return true;
            } catch (Exception e) {
						  e.printStackTrace();
                MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        /**
         * Same request as disableUser, with status "1".
         */
        public boolean enableUser(java.util.Vector vtUser) {
            try{
					DDTP request = new DDTP();
                    request.setVector("mvtUser", vtUser);
				   	request.setString("strUserStatus", mstrEnableStatus);
                AppClient.sendRequest("UserGroupBean","updateUserStatus",request);
                return true;
            } catch (Exception e) {
						  e.printStackTrace();
                MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
                return false;
            }
       }

	/**
	 * Same request as disableGroup, with status "1".
	 */
	public boolean enableGroup(java.util.Vector vtGroup) {
		try{
			DDTP request = new DDTP();
			request.setVector("mvtGroup", vtGroup);
			request.setString("strGroupStatus", mstrEnableStatus);
			AppClient.sendRequest("UserGroupBean","updateGroupStatus",request);
			return true;
        } catch (Exception e) {
			e.printStackTrace();
       		MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
           	return false;
       }
	}
	
	/**
	 * No input check is made here; every action change is accepted.
	 */
	public boolean validateInput(int iOldAction, int iNewAction) {
            return true;
	}

	public void onChangeAction(int iOldAction, int iNewAction) {
	}

	/**
	 * An empty id means the displayed root, which is also where a group whose dialog returns an
	 * empty parent id goes. Any other id is searched for through the whole tree.
	 */
	public DefaultMutableTreeNode getNode(String strGroupID) {
            if (strGroupID.equals("")) {
                return ((DnDTree) formData.getControl("Groups")).getRoot();
            }

            return getNode(strGroupID, ((DnDTree) formData.getControl("Groups")).getRoot());
    }

	/**
	 * Depth-first search on slot 0 that returns the first match, or null when no loaded node has
	 * the id. A hit below a child runs that subtree's search a second time to return the node.
	 */
	public DefaultMutableTreeNode getNode(String strGroupID, DefaultMutableTreeNode nd) {
           
            Vector vtData = (Vector) nd.getUserObject();

            if (strGroupID.equals(vtData.elementAt(0))) {
                return nd;
            }

            for (int i = 0; i < nd.getChildCount(); i++) {
                DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode) nd.getChildAt(i);
                Vector vtChildData = (Vector) ndChild.getUserObject();

                if (strGroupID.equals(vtChildData.elementAt(0))) {
                    return ndChild;
                }

                if (getNode(strGroupID, ndChild) != null) {
                    return getNode(strGroupID, ndChild);
                }
            }

            return null;
    }

	/**
	 * Collects the members of nd and all its loaded descendants into vtAllUser, one row per id,
	 * and returns the same vector. Example: a group with users 1 and 2 and a subgroup with users 2
	 * and 3 yields 1, 2, 3.
	 */
	public Vector getAllUser(java.util.Vector vtAllUser, DefaultMutableTreeNode nd) {
            Vector vtData = (Vector) nd.getUserObject();
            Vector vtUser = (Vector) vtData.elementAt(5);

            addUser(vtAllUser, vtUser);

            for (int i = 0; i < nd.getChildCount(); i++) {
                DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode) nd.getChildAt(i);
                getAllUser(vtAllUser, ndChild);
            }

            return vtAllUser;
	}

	/**
	 * Appends the rows whose id is not yet present. An empty target takes every row of vtUser as
	 * it comes, with no id check among them.
	 */
	public void addUser(java.util.Vector vtAllUser, java.util.Vector vtUser) {
            if (vtAllUser == null || vtAllUser.size() == 0) {
                for (int iIndexUser = 0; iIndexUser < vtUser.size(); iIndexUser++) {
                    Vector vtUserRow = (Vector) vtUser.elementAt(iIndexUser);
                    vtAllUser.addElement(vtUserRow);
                }

                return;
            }

            for (int iIndexUser = 0; iIndexUser < vtUser.size(); iIndexUser++) {
                Vector vtUserRow = (Vector) vtUser.elementAt(iIndexUser);

                if (!checkUserExit(vtAllUser, vtUserRow)) {
                    vtAllUser.addElement(vtUserRow);
                }
            }
    }

	/**
	 * True when any row of the list has the same id in slot 0 as vtUserRow.
	 */
	public boolean checkUserExit(java.util.Vector vtAllUser, java.util.Vector vtUserRow) {
            for (int iIndexAllUser = 0; iIndexAllUser < vtAllUser.size(); iIndexAllUser++) {
                Vector vtAllUserRow = (Vector) vtAllUser.elementAt(iIndexAllUser);

                if (vtUserRow.elementAt(0).equals(vtAllUserRow.elementAt(0))) {
                    return true;
                }
            }

            return false;
    }

	/**
	 * Opens the user or group entry dialog in mode 0, passing the selected group id, or "" with no
	 * tree selection. Returns true only when the fill method reports OK without a cancel; any
	 * other type, such as "R", returns false. The button panel is reset in every case.
	 */
	public boolean add() {
            try {
                TreePath path = ((DnDTree) formData.getControl("Groups")).getSelectionPath();
                String strPrimaryKey = (path == null ? "" : mstrGroupID);                

                if (mstrGroupType.equals("U")) {

                    DialogUserEntry frm = new DialogUserEntry(this, strPrimaryKey, 0);
                    WindowManager.centeredWindow(frm);

                    if (fillUser(frm)) {
                        return true;
                    }
                } else if (mstrGroupType.equals("G")) {

                    DialogGroupEntry frm = new DialogGroupEntry(this, strPrimaryKey, 0);
                    WindowManager.centeredWindow(frm);

                    if (fillGroup(frm)) {
                      return true;
                    } else {
                        return false;
                    }
                }
          } catch (Exception e) {
				  e.printStackTrace();
                MessageBox.showMessageDialog(this.getParent(), e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
                return false;
          } finally {
                ((PanelControlButton) formData.getLayout("ControlButton")).setNormalState();
          }

             return false;
       }

       /**
        * Turns a user dialog result into a six-slot user row. Result slots 0 to 3 become row slots
        * 0, 2, 3 and 4, slot 1 gets "U", result slot 5 stays slot 5, and result slot 4 is the
        * user's group list. The row is added to the root and to each listed group, the table
        * reloads, and the matching row is selected.
        */
       public boolean fillUser(DialogUserEntry frm) {    
            if (frm.miReturnValue == JOptionPane.OK_OPTION){
                Vector vtReturn = frm.mvtReturnValue;
                Vector vtGroup = (Vector) vtReturn.elementAt(4);

                Vector vtUser = new Vector();
                vtUser.addElement(vtReturn.elementAt(0));
                vtUser.addElement("U");
                vtUser.addElement(vtReturn.elementAt(1));
                vtUser.addElement(vtReturn.elementAt(2));
                vtUser.addElement(vtReturn.elementAt(3));
                vtUser.addElement(vtReturn.elementAt(5));

                // Put the new user into its groups on the tree, then reload the table
                addUserToGroup(vtGroup, vtUser);
                fillUserValue();

                // Rows are compared with Vector.equals, element by element. When several rows
                // match, the last one stays selected.
                for (int iIndex = 0; iIndex < ((DnDVectorTable) formData.getField("Users")).getData().size(); iIndex++) {
                    if (((DnDVectorTable) formData.getField("Users")).getRow(iIndex).equals(vtUser)) {
                        ((DnDVectorTable) formData.getField("Users")).changeSelectedRow(iIndex);
                    }
                }

                // A dialog that returned OK with its cancel flag set has still updated the tree
                // above, but this returns false.
                if (!frm.mbCancelClicked){
                    return true;
                }
            }

            return false;
    }

    /**
     * Turns a group dialog result into a six-slot group row: result slot 3 is the parent id and
     * result slot 4 the members. With six slots, the new node queries the server for its children
     * the first time it is expanded.
     */
    public boolean fillGroup(DialogGroupEntry frm) {        
            if (frm.miReturnValue == JOptionPane.OK_OPTION){
                Vector vtReturn = frm.mvtReturnValue;
                String strParentID = (String) vtReturn.elementAt(3);
                Vector vtUser = (Vector) vtReturn.elementAt(4);

                String strStatus = StringUtil.nvl(vtReturn.elementAt(5), "");

                // Member rows get "U" in slot 1 so that they match the user rows built by
                // fillUser.
                for (int iIndex = 0; iIndex < vtUser.size(); iIndex++) {
				    Vector vtUserRow = (Vector) vtUser.elementAt(iIndex);
				    vtUserRow.setElementAt("U", 1);
                }

                Vector vtGroup = new Vector();
                vtGroup.addElement(vtReturn.elementAt(0));
                vtGroup.addElement("G");
                vtGroup.addElement(vtReturn.elementAt(1));
				vtGroup.addElement(vtReturn.elementAt(2));
				vtGroup.addElement(strStatus);
                vtGroup.addElement(vtUser);

                // An empty parent id gives the root. The node is appended through the model, so
                // the tree view is notified, and selecting row 0 afterwards reloads the table.
                DefaultMutableTreeNode ndParent = getNode(strParentID);
                DefaultMutableTreeNode nd = createTreeNode(vtGroup);
                ((DefaultTreeModel) ((DnDTree) formData.getControl("Groups")).getModel()).insertNodeInto(nd, ndParent, ndParent.getChildCount());
                
                if (((DnDTree) formData.getControl("Groups")).getRowCount() > 0) {          
                    ((DnDTree) formData.getControl("Groups")).setSelectionRow(0);
                }

                if (!frm.mbCancelClicked){
                    return true;
                }
            }

            return false;
    }

       /**
        * Edits the selected user or group in a mode 2 dialog. A user row is rebuilt as in fillUser
        * and replaced in the cached lists, and a group row replaces the node's user object and
        * moves the node if its parent changed. Returns true for any outcome except an exception,
        * and resets the button panel.
        */
       public boolean modify() {
            try {
                if (mstrGroupType.equals("U")) {
                    int iSelect = ((DnDVectorTable) formData.getField("Users")).getSelectedRow();
                    Vector vtData = ((DnDVectorTable) formData.getField("Users")).getRow(iSelect);

                    Vector vtUser = new Vector();
                    String strPrimaryKey = (String) vtData.elementAt(0);
                    DialogUserEntry frm = new DialogUserEntry(this, strPrimaryKey, 2);
                    WindowManager.centeredWindow(frm);

                    if (frm.miReturnValue == JOptionPane.OK_OPTION) {
						try{
							Vector vtReturn = frm.mvtReturnValue;
							Vector vtGroup = (Vector) vtReturn.elementAt(4);

							vtUser.addElement(vtReturn.elementAt(0));
							vtUser.addElement("U");
							vtUser.addElement(vtReturn.elementAt(1));
							vtUser.addElement(vtReturn.elementAt(2));
							vtUser.addElement(vtReturn.elementAt(3));
							vtUser.addElement(vtReturn.elementAt(5));

							// Removing the user from every node, root included, before adding it
							// to the new group list drops the memberships the dialog took away.
							removeUserFromAllNode(vtUser, true);
							addUserToGroup(vtGroup, vtUser);
							// The table can hold the selected group's own member list, just changed
							// above, so it is reloaded from the tree as add does
							fillUserValue();

							for (int iIndex = 0; iIndex < ((DnDVectorTable) formData.getField("Users")).getData().size(); iIndex++) {
								if (((DnDVectorTable) formData.getField("Users")).getRow(iIndex).equals(vtUser)) {
									((DnDVectorTable) formData.getField("Users")).changeSelectedRow(iIndex);
								}
							}
 
							// Changes to users can change the logged-in user's own permissions, so
							// permissions are reloaded and the main menu updated. A failure here
							// is only printed, and a row the reload above has not replaced is
							// still updated.
							DDTP request = new DDTP();
							DDTP response = AppClient.sendRequest("PermissionBean","queryPermissionData",request);                                
                            AppClient.setPermissionInfo((Vector)response.getReturn());

                            ((PermissionUpdatable)AppClient.getMainApplet()).updateMenuState();
						}
						catch (Exception ex){
						  ex.printStackTrace();
						}
                        if (iSelect < ((DnDVectorTable) formData.getField("Users")).getRowCount() && ((DnDVectorTable) formData.getField("Users")).getRow(iSelect) == vtData)
                            ((DnDVectorTable) formData.getField("Users")).setRow(iSelect, vtUser);                        
                    }
                }

                if (mstrGroupType.equals("G")) {
					DefaultMutableTreeNode nd = null;

                    TreePath path = ((DnDTree) formData.getControl("Groups")).getSelectionPath();                  
					if (path == null){                
						return false;
					}

					nd = (DefaultMutableTreeNode) path.getLastPathComponent();
					Vector vt = (Vector)nd.getUserObject();
					// The all-users group cannot be edited.
					if ("All users".equals(vt.elementAt(3))) return false;

					DialogGroupEntry frm = new DialogGroupEntry(this, mstrGroupID, 2);

					WindowManager.centeredWindow(frm);
					                                       
					if (frm.miReturnValue == JOptionPane.OK_OPTION) {
						Vector vtReturn = frm.mvtReturnValue;
						String strParentID = (String) vtReturn.elementAt(3);
						Vector vtUser = (Vector) vtReturn.elementAt(4);

						String strStatus = StringUtil.nvl(vtReturn.elementAt(5), "");


						// Member rows get "U" in slot 1, as in fillGroup.
						for (int iIndex = 0; iIndex < vtUser.size(); iIndex++) {
                           Vector vtUserRow = (Vector) vtUser.elementAt(iIndex);
                           vtUserRow.setElementAt("U", 1);
                        }

						Vector vtGroup = new Vector();
						vtGroup.addElement(vtReturn.elementAt(0));
						vtGroup.addElement("G");
						vtGroup.addElement(vtReturn.elementAt(1));
						vtGroup.addElement(vtReturn.elementAt(2));
						vtGroup.addElement(strStatus);
						vtGroup.addElement(vtUser);


						DefaultMutableTreeNode ndParent = getNode(strParentID);

						// The new row has six slots, so a later expansion of this node queries the
						// server again and rebuilds its children.
						nd.setUserObject(vtGroup);

						// Move the group under its new parent
						if (!ndParent.equals(nd.getParent()) && nd.getParent() != null) {
							((DefaultTreeModel) ((DnDTree) formData.getControl("Groups")).getModel()).removeNodeFromParent(nd);
							((DefaultTreeModel) ((DnDTree) formData.getControl("Groups")).getModel()).insertNodeInto(nd, ndParent, ndParent.getChildCount());
                             
							// After a move, row 0 is selected, which reloads the table for the
							// root.
							if (((DnDTree) formData.getControl("Groups")).getRowCount() > 0){
								((DnDTree) formData.getControl("Groups")).setSelectionRow(0);
							}
						} else {
							((DefaultTreeModel) ((DnDTree) formData.getControl("Groups")).getModel()).nodeChanged(nd);
						}

						// Permissions are reloaded here without a local catch, so a failure goes
						// to the outer catch and makes modify return false.
						DDTP request = new DDTP();
						DDTP response = AppClient.sendRequest("PermissionBean","queryPermissionData",request);                                
						AppClient.setPermissionInfo((Vector)response.getReturn());
                        ((PermissionUpdatable)AppClient.getMainApplet()).updateMenuState();             // To reload menu
	                                                            
					}
				return true;
 			}

			   return true;
		} catch (Exception e) {
			e.printStackTrace();
            MessageBox.showMessageDialog(this.getParent(), e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
			return false;
		} finally {
			((PanelControlButton) formData.getLayout("ControlButton")).setNormalState();
        }
    }

	/**
	 * Takes the selected users out of the group in strGroupID, first on the server and then in
	 * that group's cached list. It then reloads the table through onSearch. System users get one
	 * message each and are left out. An empty table returns false before any dialog.
	 */
	public boolean removeUser() {
            try {
                if (((DnDVectorTable) formData.getField("Users")).getData().size() == 0) {
                    return false;
                }

                // Cancelling the confirmation returns false before anything is sent.
                int iReturn = MessageBox.showConfirmDialog(this.getParent(), getDictionary().getString("ConfirmDeleteFromGroup"), Global.APP_NAME, JOptionPane.YES_NO_OPTION);

                if (iReturn != JOptionPane.YES_OPTION) {
                    return false;
                }

                int[] iSelected = ((DnDVectorTable) formData.getField("Users")).getSelectedRows();
                Vector vtUser = new Vector();

                for (int iIndex = 0; iIndex < iSelected.length; iIndex++) {
                    Vector vtUserRow = ((DnDVectorTable) formData.getField("Users")).getRow(iSelected[iIndex]);

                    if (((String)vtUserRow.elementAt(4)).equals("2")){
						MessageBox.showMessageDialog(this.getParent(),getDictionary().getString("ConfirmDeleteSystem"),Global.APP_NAME,JOptionPane.ERROR_MESSAGE);
                    }
                    else vtUser.addElement(vtUserRow);
                }    
                        
					DDTP request = new DDTP();
                    request.setVector("mvtUser",vtUser);
                    request.setString("mstrParentID",strGroupID);
                    AppClient.sendRequest("UserGroupBean","removeUser",request);
                    // Take them out of the group on the tree, so selecting it again does not show them
                    for (int iIndex = 0; iIndex < vtUser.size() && !strGroupID.equals(""); iIndex++)
                        removeUserFromNode(getNode(strGroupID), (Vector) vtUser.elementAt(iIndex));

                    // Membership changes can change permissions, so they are reloaded and the main
                    // menu is refreshed.
                    request = new DDTP();
                    DDTP response = AppClient.sendRequest("PermissionBean","queryPermissionData",request);
                    AppClient.setPermissionInfo((Vector)response.getReturn());
                    ((PermissionUpdatable)AppClient.getMainApplet()).updateMenuState();	
					// The table is then reloaded from the server with the current filters and
					// strGroupID.
					onSearch();
            } catch (Exception e) {
                e.printStackTrace();
                MessageBox.showMessageDialog(this.getParent(), e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
                return false;
            } finally {
                ((PanelControlButton) formData.getLayout("ControlButton")).setNormalState();
            }
           return true;
       }

		/**
		 * Deletes the selected users entirely: the server call, then removal from every cached
		 * member list including the root, then a table reload and a permission refresh. Rows are
		 * collected before the confirmation, and a cancel returns false.
		 */
		public boolean deleteUser() {
            try {
                int[] iSelected = ((DnDVectorTable) formData.getField("Users")).getSelectedRows();
                Vector vtUser = new Vector();

                for (int iIndex = 0; iIndex < iSelected.length; iIndex++) {
                    Vector vtUserRow = ((DnDVectorTable) formData.getField("Users")).getRow(iSelected[iIndex]);
                    vtUser.addElement(vtUserRow);
                } 
                          
				int iReturn = MessageBox.showConfirmDialog(this.getParent(), getDictionary().getString("ConfirmDeleteUser"), Global.APP_NAME, JOptionPane.YES_NO_OPTION);

				if (iReturn != JOptionPane.YES_OPTION) {
				     return false;
                }             
                       
				DDTP request = new DDTP();
                request.setVector("mvtUser", vtUser);
				AppClient.sendRequest("UserGroupBean","deleteUser",request);
                                        
                        for (int iIndex = 0; iIndex < vtUser.size(); iIndex++) {
                            Vector vtUserRow = (Vector) vtUser.elementAt(iIndex);
                            removeUserFromAllNode(vtUserRow, true);
                        }
								fillUserValue();

								request = new DDTP();
								DDTP response = AppClient.sendRequest("PermissionBean","queryPermissionData",request);
								AppClient.setPermissionInfo((Vector)response.getReturn());
								((PermissionUpdatable)AppClient.getMainApplet()).updateMenuState();
							

            } catch (Exception e) {
                e.printStackTrace();
                MessageBox.showMessageDialog(this.getParent(), e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
                return false;
            } finally {
                ((PanelControlButton) formData.getLayout("ControlButton")).setNormalState();
            }
           return true;
       }

      /**
       * Deletes the selected groups from the group popup. The checks run before the confirmation
       * and stop the whole operation at the first root or system group, so nothing is sent in that
       * case. After the server call, search rebuilds the whole tree.
       */
      public boolean deleteGroup() {                                                   
            try {
                Vector vtGroup = new Vector();
                TreePath[] paths = ((DnDTree) formData.getControl("Groups")).getSelectionPaths();

				if (paths == null || paths.length == 0){
					return false;
				}
		
                for (int iIndex=0; iIndex < paths.length; iIndex++) {
                	DefaultMutableTreeNode nd = (DefaultMutableTreeNode)paths[iIndex].getLastPathComponent();	
					Vector vtObject = (Vector)nd.getUserObject();

					vtGroup.addElement(vtObject.elementAt(0));

					if (nd == ((DnDTree) formData.getControl("Groups")).getRoot()){               
						MessageBox.showMessageDialog(this.getParent(),getDictionary().getString("NotAllowDelete"),Global.APP_NAME);
						return false;
					}
					if (((String)vtObject.elementAt(4)).equals("2")){                 
						MessageBox.showMessageDialog(this.getParent(),getDictionary().getString("ConfirmDeleteSystem"),Global.APP_NAME,JOptionPane.ERROR_MESSAGE);
						return false;
					}	
				}

				DDTP request = new DDTP();
	
				int iReturn = MessageBox.showConfirmDialog(this.getParent(), getDictionary().getString("ConfirmDeleteGroup"), Global.APP_NAME, JOptionPane.YES_NO_OPTION);
				
				if (iReturn != JOptionPane.YES_OPTION) {
					return false;
				}

				request.setVector("mvtGroup", vtGroup);
				AppClient.sendRequest("UserGroupBean","deleteGroup",request);

				for (int iIndex=0; iIndex < paths.length; iIndex++) {
					DefaultMutableTreeNode nd = (DefaultMutableTreeNode)paths[iIndex].getLastPathComponent();

					// Child nodes get the root as their parent and the node is taken out of the
					// tree. search below then replaces the whole tree with the server's data.
					if (nd.getChildCount() > 0) {
						for (int iIndexChild=0; iIndexChild < nd.getChildCount(); iIndexChild++) {
							DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode)nd.getChildAt(iIndexChild);
							ndChild.setParent(((DnDTree) formData.getControl("Groups")).getRoot());   
						}                                
						((DefaultTreeModel) ((DnDTree) formData.getControl("Groups")).getModel()).nodeChanged(((DnDTree) formData.getControl("Groups")).getRoot());
					} 
					((DefaultTreeModel)((DnDTree) formData.getControl("Groups")).getModel()).removeNodeFromParent(nd);
				}
				search();

				DDTP requestPermission = new DDTP();
				DDTP responsePermission = AppClient.sendRequest("PermissionBean","queryPermissionData",requestPermission);
				AppClient.setPermissionInfo((Vector)responsePermission.getReturn());
				((PermissionUpdatable)AppClient.getMainApplet()).updateMenuState();
			} catch (Exception e) {
				e.printStackTrace();
				MessageBox.showMessageDialog(this.getParent(), e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
				return false;
			} finally {
				((PanelControlButton) formData.getLayout("ControlButton")).setNormalState();
		    }
		    return true;
	}

	/**
	 * Handler for the panel's Remove button, branching on mstrGroupType. With no tree selection
	 * the path is null, and the resulting exception is shown by the catch.
	 */
	public boolean remove() {                                                              
           try {
                DefaultMutableTreeNode nd = null;
               
				TreePath path = ((DnDTree) formData.getControl("Groups")).getSelectionPath();
                nd = (DefaultMutableTreeNode) path.getLastPathComponent();
                Vector vtGroupSelect = (Vector) nd.getUserObject();
                String strSelectedGroupID = (String) (vtGroupSelect.elementAt(0));

                DDTP request = new DDTP();

				if (mstrGroupType.equals("U")) {

					// When the root is selected, Remove deletes the selected users everywhere
					// instead of taking them out of one group.
					if (nd == ((DnDTree) formData.getControl("Groups")).getRoot())
					{
						int iReturn = MessageBox.showConfirmDialog(this.getParent(), getDictionary().getString("ConfirmDeleteUser"), Global.APP_NAME, JOptionPane.YES_NO_OPTION);
						
						if (iReturn != JOptionPane.YES_OPTION) {
							return false;
						}
						
						int[] iSelected = ((DnDVectorTable) formData.getField("Users")).getSelectedRows();
						
						// Delete from the last selected row so that earlier row indexes stay valid
						for (int index = iSelected.length - 1; index >= 0; index--) {
						
							// Rows are handled from the last selected one back. The loop stops at
							// the first logged-in or system user it meets, and rows after that one
							// in the table are already deleted. Example: rows 2, 5 and 7 are
							// selected and row 5 is a system user; row 7 is deleted, row 5 stops
							// the loop, and row 2 stays.
							Vector vtData = ((DnDVectorTable) formData.getField("Users")).getRow(iSelected[index]);
							String strPrimaryKey = (String) vtData.elementAt(0);
							
							if (isLoggedInUser((String) vtData.elementAt(2))) {
								MessageBox.showMessageDialog(this, getDictionary().getString("ErrorDeleteUserExit") + " " + AppClient.getSessionValue("SessionUser"), Global.APP_NAME, JOptionPane.WARNING_MESSAGE);
								return false;
							}
							if (((String)vtData.elementAt(4)).equals("2")){
								MessageBox.showMessageDialog(this.getParent(),getDictionary().getString("ConfirmDeleteSystem"),Global.APP_NAME,JOptionPane.ERROR_MESSAGE);
								return false;
							}
							
							// The same request object is reused, and each pass overwrites
							// mstrPrimaryKey.
							request.setString("mstrPrimaryKey", strPrimaryKey);
							AppClient.sendRequest("UserBean","delete",request);
							((DnDVectorTable) formData.getField("Users")).deleteRow(iSelected[index]);
							removeUserFromAllNode(vtData, true);
						}
					
						DDTP requestPermission = new DDTP();
						DDTP responsePermission = AppClient.sendRequest("PermissionBean","queryPermissionData",requestPermission);
						AppClient.setPermissionInfo((Vector)responsePermission.getReturn());
						((PermissionUpdatable)AppClient.getMainApplet()).updateMenuState();
						
						return false;
					}              
                    // Outside the root, Remove only takes the users out of the selected group.
                    return removeUser();
                }

                // Group removal: the root is refused, then the user confirms, and then system
                // groups and groups whose direct members include the logged-in user are refused.
                if (mstrGroupType.equals("G")) {                
					if (nd == ((DnDTree) formData.getControl("Groups")).getRoot())
                    {
						MessageBox.showMessageDialog(this.getParent(),getDictionary().getString("NotAllowDelete"),Global.APP_NAME);
						return false;
                    }
					else{
						int iReturn = MessageBox.showConfirmDialog(this.getParent(), getDictionary().getString("ConfirmDeleteGroup"), Global.APP_NAME, JOptionPane.YES_NO_OPTION);

						if (iReturn != JOptionPane.YES_OPTION) {
							return false;
						}    
                    }
                    
					if (((String)vtGroupSelect.elementAt(4)).equals("2")){
						MessageBox.showMessageDialog(this.getParent(),getDictionary().getString("ConfirmDeleteSystem"),Global.APP_NAME,JOptionPane.ERROR_MESSAGE);
						return false;
					}

                    // Only slot 5 of this group is checked, which holds its direct members;
                    // subgroup members are not looked at.
                    if (isGroupIncludeCurrentUser((Vector) (vtGroupSelect.elementAt(5)))){
						MessageBox.showMessageDialog(this.getParent(), getDictionary().getString("GroupIncludeUsersExit"), Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
                        return false;
                    }

					request.setString("mstrPrimaryKey", strSelectedGroupID);
                    
					AppClient.sendRequest("GroupBean","delete",request);
                    
					// As in deleteGroup, search replaces these local changes when it rebuilds the
					// tree.
					if (nd.getChildCount() > 0) {
						for (int iIndex=0; iIndex < nd.getChildCount(); iIndex++) {
						  DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode)nd.getChildAt(iIndex);
						  ndChild.setParent(((DnDTree) formData.getControl("Groups")).getRoot());   
						}                                
                        ((DefaultTreeModel) ((DnDTree) formData.getControl("Groups")).getModel()).nodeChanged(((DnDTree) formData.getControl("Groups")).getRoot());
                    } 
                    ((DefaultTreeModel)((DnDTree) formData.getControl("Groups")).getModel()).removeNodeFromParent(nd);

                    search();

				    DDTP requestPermission = new DDTP();    
					DDTP responsePermission = AppClient.sendRequest("PermissionBean","queryPermissionData",requestPermission);
                    AppClient.setPermissionInfo((Vector)responsePermission.getReturn());
					((PermissionUpdatable)AppClient.getMainApplet()).updateMenuState();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                MessageBox.showMessageDialog(this.getParent(), e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
                return false;
            } finally {
                ((PanelControlButton) formData.getLayout("ControlButton")).setNormalState();
            }

            // Reached when mstrGroupType is neither "U" nor "G".
            return true;
    }

    /**
     * True when any row's slot 2 matches the session user name.
     */
    public boolean isGroupIncludeCurrentUser(java.util.Vector vtUser) {
            for (int i = 0; i < vtUser.size(); i++) {
                Vector vtRow = (Vector) vtUser.elementAt(i);
                if (isLoggedInUser(vtRow.elementAt(2).toString())) {
                    return true;
                }
            }

            return false;
    }

	/**
	 * Appends one node per row without notifying the tree model. The callers build under a root
	 * not yet shown, or expand the node right after.
	 */
	public void buildGroupTree(DefaultMutableTreeNode ndParent, Vector vtChild) {
            for (int iIndex = 0; iIndex < vtChild.size(); iIndex++) {
                Vector vtRow = (Vector) vtChild.elementAt(iIndex);
                ndParent.add(createTreeNode(vtRow));
            }
    }

	/**
	 * Every group node allows children, so a drop lands inside it and a double press can open
	 * Modify.
	 */
	public DefaultMutableTreeNode createTreeNode(Vector vtRow) {
            DefaultMutableTreeNode ndChild = new DefaultMutableTreeNode(vtRow);
            ndChild.setAllowsChildren(true);
            return ndChild;
	}
                 
    public void expandAll(DnDTree tree) {
		// The row count grows while rows are expanded, so it is re-read on each step
		int iCount = tree.getRowCount();
		// Example: a root with three children starts with one row. Expanding row 0 raises the
		// count to four, and the loop goes on to rows 1 to 3. Since tree.expandPath is the loading
		// override, this fetches every level from the server.
		for (int i = 0; i < iCount; iCount = tree.getRowCount(), i++){
  	    TreePath treePath = tree.getPathForRow(i) ;
  	    tree.expandPath(treePath);
		}
	}

	/**
	 * The row is added to the root's list first, then to each group in vtGroup that is loaded in
	 * the tree. Groups not in the tree are skipped.
	 */
	public void addUserToGroup(java.util.Vector vtGroup, java.util.Vector vtUserRow) 
	{  
		// Add to the "All users" root group
		addUserToNode(((DnDTree) formData.getControl("Groups")).getRoot(), vtUserRow);

		for (int iIndex = 0; iIndex < vtGroup.size(); iIndex++) {
			Vector vtGroupRow = (Vector) vtGroup.elementAt(iIndex);
			String strGroupID = (String) vtGroupRow.elementAt(0);
			DefaultMutableTreeNode nd = getNode(strGroupID);
			if (nd != null){
				addUserToNode(nd, vtUserRow);
			}
        }
	}

	/**
	 * Every caller in this class passes true, so the root's list is checked as well.
	 */
	public void removeUserFromAllNode(java.util.Vector vtUserRow, boolean bRoot) 
	{
        removeUserFromAllNode(((DnDTree) formData.getControl("Groups")).getRoot(), vtUserRow, bRoot);  	
    }

	public void removeUserFromAllNode(DefaultMutableTreeNode nd, java.util.Vector vtUserRow, boolean bRoot) 
	{
		// With bRoot false, a node without a parent keeps its row; its descendants are visited
		// either way.
		if (!nd.isRoot() || bRoot) {
			removeUserFromNode(nd, vtUserRow);
        }

		for (int iIndex = 0; iIndex < nd.getChildCount(); iIndex++) {
            DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode)nd.getChildAt(iIndex);
            removeUserFromAllNode(ndChild, vtUserRow, bRoot);
        }
        }

	/**
	 * Removes the first row with the same id in slot 0, and returns nd unchanged when none
	 * matches.
	 */
	public DefaultMutableTreeNode removeUserFromNode(DefaultMutableTreeNode nd, java.util.Vector vtUserRow) 
	{
		Vector vtData = (Vector) nd.getUserObject();
		Vector vtAllUser = (Vector) (vtData.elementAt(5));


	  for (int iIndex = 0; iIndex < vtAllUser.size(); iIndex++) 
	  {
		Vector vtAllUserRow = (Vector)vtAllUser.elementAt(iIndex);        
		if (vtAllUserRow.elementAt(0).equals(vtUserRow.elementAt(0))) 
		{
			vtAllUser.removeElementAt(iIndex);
			return nd;
		}
	}
	return nd;
 }

	/**
	 * Adds the row unless one with the same id is present, so a repeated add has no effect.
	 */
	public DefaultMutableTreeNode addUserToNode(DefaultMutableTreeNode nd, java.util.Vector vtUserRow)
	{
            Vector vtData = (Vector) nd.getUserObject();
            Vector vtAllUser = (Vector) (vtData.elementAt(5));

            if (!checkUserExit(vtAllUser,vtUserRow)){
                vtAllUser.addElement(vtUserRow);
            }

		return nd;

    }

	/**
	 * Rebuilds the tree from the server. The root rows go under a temporary holder node so that
	 * expandAll can load every level. The first root row then becomes the tree root, and selecting
	 * row 0 runs the selection listener, which fills the table. Returns false after showing the
	 * error if any step fails.
	 */
	public boolean search() {    
		try {

		  DDTP request = new DDTP();
		  DDTP response = AppClient.sendRequest("UserGroupBean","getRoot",request);

		  Vector vtRoot = (Vector) response.getReturn();

		  DefaultMutableTreeNode ndRoot = new DefaultMutableTreeNode();

		  Vector vt = (Vector) vtRoot.elementAt(0);
		  // The first root row's slot 2 is replaced with the localized AllUser text.
		  vt.setElementAt(getDictionary().getString("AllUser"), 2);                    
		  buildGroupTree(ndRoot, vtRoot);

		  ((DnDTree) formData.getControl("Groups")).setRoot(ndRoot);

		  expandAll((DnDTree) formData.getControl("Groups"));

		  ((DnDTree) formData.getControl("Groups")).setRoot((DefaultMutableTreeNode) (ndRoot.getChildAt(0)));

		  if (((DnDTree) formData.getControl("Groups")).getRowCount() > 0) {
			  ((DnDTree) formData.getControl("Groups")).setSelectionRow(0);
		  }

		  TreePath path = ((DnDTree) formData.getControl("Groups")).getSelectionPath();
		  if (path != null)
		  {
			  DefaultMutableTreeNode nd = ((DefaultMutableTreeNode) (path.getLastPathComponent()));
			  Object objUserObject = nd.getUserObject();

			  if (objUserObject instanceof Vector) 
			  {
				  vt = (Vector) objUserObject;
				  // The same label is written again when the selected node's slot 3 is the literal
				  // "All users".
				  if (vt.elementAt(3).equals("All users")) 
				  { 
					  vt.setElementAt(getDictionary().getString("AllUser"), 2);   
				  }
			  }
		  }		
      return true;
    } 
		catch (Exception e) {
      e.printStackTrace();
      MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
      return false;
    }
  }

  /**
   * Searches users on the server by user name, full name, status and password status within
   * strGroupID, and shows the result in the table. With an "R" selection and every filter empty, a
   * notice is shown instead and the table is left as it is.
   */
  public void onSearch() {
    String strUserName = ((JXText) formData.getField("txtUserName")).getText().trim();
    String strFullName = ((JXText) formData.getField("txtFullName")).getText().trim();
    String strUserStatus = StringUtil.nvl(((JXCombo) formData.getField("UserStatus")).getSelectedValue(), "");
    String strPassStatus = StringUtil.nvl(((JXCombo) formData.getField("ExpireStatus")).getSelectedValue(), "");

    try {
      if (strUserName.equals("") && strFullName.equals("") &&
            strUserStatus.equals("") && strPassStatus.equals("") && mstrGroupType.equals("R")) {

          MessageBox.showConfirmDialog(this, getDictionary().getString("NotAllowSearch"), Global.APP_NAME, JOptionPane.DEFAULT_OPTION);
          ((JXText) formData.getField("txtUserName")).requestFocus();
          return;
       }

       ((DnDVectorTable) formData.getField("Users")).removeAll();

	  DDTP request = new DDTP();
	  request.setString("mstrGroupID", strGroupID);
      request.setString("mstrUserName", strUserName);
      request.setString("mstrFullName", strFullName);
      request.setString("mstrUserStatus", strUserStatus);
      request.setString("mstrPassStatus", strPassStatus);
      DDTP response = AppClient.sendRequest("UserGroupBean","onSearch",request);

      Vector vtUser = (Vector) response.getReturn();
      ((DnDVectorTable) formData.getField("Users")).setData(vtUser);
    } catch (Exception e) {
			e.printStackTrace();
			MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Fills the table from the cached tree without a server call, sorted on column 0. The rows are
   * the selected group's own members or, with ShowUserChild checked, the members of the group and
   * all its loaded subgroups. It also resets Modify and Remove for the group. An "R" type clears
   * the table, and with no selection nothing changes.
   */
  public void fillUserValue() {
    TreePath path = ((DnDTree) formData.getControl("Groups")).getSelectionPath();
    if (mstrGroupType.equals("R")) {
        ((DnDVectorTable) formData.getField("Users")).removeAll();
        return;
    }

    String strGroupType = mstrGroupType;

    if (path != null) {
      DefaultMutableTreeNode nd = ((DefaultMutableTreeNode) (path.getLastPathComponent()));
      Vector vtData = (Vector) nd.getUserObject();

      bGroupSystem = false;
      bUserFirstSel = true;

      ((PanelControlButton) formData.getLayout("ControlButton")).checkPermission();
			// After checkPermission, a system group turns off Modify and Remove and sets
			// bGroupSystem so that user selections keep them off.
			if ("2".equals(vtData.elementAt(4))) {
				((PanelControlButton) formData.getLayout("ControlButton")).btnModify.setEnabled(false);
				((PanelControlButton) formData.getLayout("ControlButton")).btnRemove.setEnabled(false);
				bGroupSystem = true;        // checked when users are selected
			}
			// With policy "2", a group whose direct members include the logged-in user also turns
			// them off.
			if ((isGroupIncludeCurrentUser((Vector) vtData.elementAt(5))) &&
				mstrAllowModify.equals("2")) {
				((PanelControlButton) formData.getLayout("ControlButton")).btnModify.setEnabled(false);
				((PanelControlButton) formData.getLayout("ControlButton")).btnRemove.setEnabled(false);
			}

      Vector vtAllUser = new Vector();

      // With ShowUserChild off, the table gets the node's own member list vector.
      if (!((JXCheckBox) formData.getControl("ShowUserChild")).isSelected()) {
        vtAllUser = (Vector) vtData.elementAt(5);
      } else {
				vtAllUser = getAllUser(new Vector(), nd);
      }

      ((DnDVectorTable) formData.getField("Users")).removeAll();
      ((DnDVectorTable) formData.getField("Users")).setData(vtAllUser);
      ((DnDVectorTable) formData.getField("Users")).sort(0,true);

      // The saved type is restored in case table events during the reload set it to "U".
      mstrGroupType= strGroupType;
      // Only a selection past row 0 is moved back to row 0.
      if (((DnDVectorTable) formData.getField("Users")).getSelectedRow() > 0) {
        ((DnDVectorTable) formData.getField("Users")).changeSelectedRow(0);
      }
    }
  }

    /**
     * Compares against the SessionUser session value; callers pass the user name from slot 2 of a
     * user row.
     */
    public boolean isLoggedInUser(String strUserName) {
        return strUserName.equals(AppClient.getSessionValue("SessionUser"));
    }

	/**
	 * Closing the window acts as pressing the panel's Exit button.
	 */
	public void onClosing() {
        ((PanelControlButton) formData.getLayout("ControlButton")).btnExit.doClick();
    }

	/**
	 * Permission letters for this form: 'I' enables AddPopup, and 'U' allows dragging groups.
	 */
	public String getPermission() {
        return AppClient.getPermission("com.vellanix.admin.form.FormMember");
    }
}
