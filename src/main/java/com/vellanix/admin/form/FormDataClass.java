/*
 * An administration window edits data classes, which are kept as one tree per class type, together
 * with a detail table whose third column ticks detail rows and a member tree of users and groups
 * granted to each class. One "fetch" call loads members, types and the class trees. The tree is
 * rebuilt whenever the type combo changes, after the tree on screen is saved back into mvtClass.
 * Selecting a class fills the fields and fetches its detail and members from the server once, then
 * caches them by class key in vtClassCache. Add, modify and remove call "DataClassBean" and then
 * patch the tree, mvtClass and the cache in place, while onChangeAction and setState switch the
 * form between browsing and editing.
 */
package com.vellanix.admin.form;

import com.vellanix.admin.util.AppClient;
import com.vellanix.ddtp.DDTP;
import com.vellanix.swing.ControlButtonListener;
import com.vellanix.swing.DnDTree;
import com.vellanix.swing.JXCombo;
import com.vellanix.swing.JXFrame;
import com.vellanix.swing.JXText;
import com.vellanix.swing.MessageBox;
import com.vellanix.swing.PanelControlButton;
import com.vellanix.swing.Skin;
import com.vellanix.swing.VectorTable;
import com.vellanix.util.CollectionUtil;
import com.vellanix.util.Global;
import com.vellanix.util.StringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

@SuppressWarnings("all")
public class FormDataClass extends JXFrame
    implements ControlButtonListener
{
  /**
   * Rows of [type key, tree data], kept sorted by type key. fillClassTree reads them, and
   * updateClass and add write the shown tree back.
   */
  public Vector mvtClass = null;
  /**
   * Type rows from the "fetch" reply; the same vector is handed to the ClassType combo's popup
   * table.
   */
  private Vector mvtType = null;

  /**
   * Rows of [class key, detail table, users, groups], found by binary search on slot 0.
   * loadSelectedClass, add and modify fill it, and no method in this class removes entries.
   */
  private Vector vtClassCache = new Vector();

  public PanelClassTree createClassPanel() throws Exception {
    return new PanelClassTree(this, 8, 5, 6, 3, 2, 5);
  }

  public PanelMemberPermission createPanelMember() throws Exception {
    return new PanelMemberPermission();
  }

  /**
   * All setup runs through jbInit, including the server "fetch" call in loadInitialData.
   */
  public FormDataClass() throws Exception {
    jbInit();
  }

  /**
   * Order matters here. The form and buttons exist before onChangeAction(0, 0) sets browse state,
   * and the tree and table are configured before data arrives. A toggle click count of 0 keeps
   * double-clicks from expanding nodes, so a double-click can open Modify instead. Nodes can be
   * moved by dragging only when the permission string holds 'U', and never copied. Listeners are
   * attached only after loadInitialData, so the row selected during the first fillClassTree does
   * not yet fire loadSelectedClass.
   */
  public void jbInit() throws Exception {
    buildForm();
    ((PanelControlButton)this.formData.getLayout("ControlButton")).setNormalState();
    // Runs before any class data is fetched: setState(false) locks the editor, and with no
    // selection loadSelectedClass only resets the selection.
    onChangeAction(0, 0);

    ((PanelClassTree)this.formData.getControl("ClassList")).getTree().setToggleClickCount(0);
    ((PanelClassTree)this.formData.getControl("ClassList")).setEditable(false);
    ((PanelClassTree)this.formData.getControl("ClassList")).getTree().setShowsRootHandles(true);
    ((DnDTree)((PanelClassTree)this.formData.getControl("ClassList")).getTree()).setAllowCopy(false);
    ((DnDTree)((PanelClassTree)this.formData.getControl("ClassList")).getTree()).setAllowMove(getPermission().indexOf('U') >= 0);
    ((DefaultTreeModel)((DnDTree)((PanelClassTree)this.formData.getControl("ClassList")).getTree()).getModel()).setAsksAllowsChildren(true);

    ((VectorTable)this.formData.getField("tbClassDetail")).setHeaderSort(false);
    ((VectorTable)this.formData.getField("tbClassDetail")).setAutoscrolls(false);
    ((VectorTable)this.formData.getField("tbClassDetail")).setAllowFilter(false);
    ((VectorTable)this.formData.getField("tbClassDetail")).setAllowDelete(true);
    Skin.applySkin(this);
    // Fetches members, types and trees, then shows the selected type's tree; a failure is shown in
    // a dialog.
    loadInitialData();

    ((PanelClassTree)this.formData.getControl("ClassList")).getTree().getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
       public void valueChanged(TreeSelectionEvent e) {
         // Every selection change, including one made by code, reloads the editor for the new
         // selection.
         FormDataClass.this.loadSelectedClass();
       }
     });

    ((PanelClassTree)this.formData.getControl("ClassList")).getTree().addMouseListener(new MouseAdapter() {
       public void mousePressed(MouseEvent e) {
         // A double-click on an enabled tree that has a selection acts like pressing Modify.
         // setState disables the tree while editing, so this cannot start a second edit.
         if ((e.getClickCount() > 1) && ((PanelClassTree)FormDataClass.this.formData.getControl("ClassList")).getTree().isEnabled()) {
           TreePath path = ((PanelClassTree)FormDataClass.this.formData.getControl("ClassList")).getTree().getSelectionPath();
           if (path != null)
             ((PanelControlButton)FormDataClass.this.formData.getLayout("ControlButton")).btnModify.doClick();
         }
       }
    });

    ((JXCombo)this.formData.getField("ClassType")).addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent e) {
         FormDataClass.this.fillClassTree();
       }
    });

    ((VectorTable)this.formData.getField("tbClassDetail")).getTableHeader().addMouseListener(new MouseAdapter() {
       public void mouseClicked(MouseEvent evt) {
         if (((VectorTable)FormDataClass.this.formData.getField("tbClassDetail")).isEnabled())
         {
           // Maps the clicked view column to its model index, so the toggle still targets model
           // column 2 if columns are reordered.
           int iColumnIndex = ((VectorTable)FormDataClass.this.formData.getField("tbClassDetail")).getColumnModel().getColumnIndexAtX(evt.getX());
           int iModelIndex = ((VectorTable)FormDataClass.this.formData.getField("tbClassDetail")).getColumn(iColumnIndex).getModelIndex();

           switch (iModelIndex) {
            case 2:
             String strValue = "FALSE";
             // Row 0 decides the direction. If it reads FALSE in any case, every row becomes TRUE;
             // otherwise every row becomes FALSE. For example, rows FALSE, TRUE both become TRUE,
             // and rows TRUE, FALSE both become FALSE.
             if (((String)((VectorTable)FormDataClass.this.formData.getField("tbClassDetail")).getRow(0).elementAt(iModelIndex)).equalsIgnoreCase(strValue))
             {
               strValue = "TRUE";
             }

             ((VectorTable)FormDataClass.this.formData.getField("tbClassDetail")).setAllValueEx(iModelIndex, strValue);
             evt.consume();
           }
         }
       }
     });
  }

  /**
   * Builds a [key, detail, users, groups] entry. A negative iIndex is read as a search miss
   * encoding -(insertion point)-1: the entry goes in at that point, or is appended when the point
   * lies past the end. A non-negative iIndex overwrites that slot. For example, -3 inserts at 2,
   * and -100 on an empty cache gives 99, past the end, so the entry is appended.
   */
  private void putClassCache(Vector vtCache, String strKey, Vector vtClassDetail, Vector vtUser, Vector vtGroup, int iIndex) throws Exception
  {
    Vector vtDataClassDetailCache = new Vector();
    vtDataClassDetailCache.addElement(strKey);
    vtDataClassDetailCache.addElement(vtClassDetail);
    vtDataClassDetailCache.addElement(vtUser);
    vtDataClassDetailCache.addElement(vtGroup);
    if (iIndex < 0) {
      int i = -iIndex - 1;
      if (i < vtCache.size())
        vtCache.insertElementAt(vtDataClassDetailCache, i);
      else
        vtCache.addElement(vtDataClassDetailCache);
    }
    else {
      vtCache.setElementAt(vtDataClassDetailCache, iIndex);
    }
  }

  /**
   * Shows the selected class. The fields come from the node's row, and detail and members come
   * from the cache or, on a miss, from a "query" call whose reply is then cached. Selecting the
   * root clears the editor instead, and errors go to a dialog.
   */
  private void loadSelectedClass() {
    try {
      TreePath path = ((PanelClassTree)this.formData.getControl("ClassList")).getSelectionPath();
      if (path != null) {
        DefaultMutableTreeNode nd = (DefaultMutableTreeNode)path.getLastPathComponent();

        if (nd != ((PanelClassTree)this.formData.getControl("ClassList")).getRoot()) {
          Vector vtRow = (Vector)nd.getUserObject();
          this.formData.loadFieldValue(vtRow, new String[] { "Code", "Name", "Description", "Status", "AccessType" });

          String strPrimaryKey = (String)vtRow.elementAt(0);

          Vector vtClassDetail = null;
          Vector vtUser = null;
          Vector vtGroup = null;

          // -100 marks "not cached" when the cache is empty, which skips the search; putClassCache
          // then appends, since 99 lies past the end.
          int iIndex = -100;
          if (this.vtClassCache.size() > 0) {
            iIndex = CollectionUtil.binarySearch2DVector(this.vtClassCache, new Object[] { strPrimaryKey }, new int[] { 0 });
          }
          if (iIndex < 0) {
            DDTP request = new DDTP();
            request.setString("mstrPrimaryKey", strPrimaryKey);
            request.setString("ClassType", (String)((JXCombo)this.formData.getField("ClassType")).getSelectedValue());

            DDTP response = AppClient.sendRequest("DataClassBean", "query", request);
            vtClassDetail = (Vector)response.getReturn();
            vtUser = response.getVector("mvtUser");
            vtGroup = response.getVector("mvtGroup");

            // iIndex is still the miss result, so the entry lands at its sorted place and later
            // binary searches find it.
            putClassCache(this.vtClassCache, strPrimaryKey, vtClassDetail, vtUser, vtGroup, iIndex);
          }
          else {
            Vector vtDataClassDetailCache = (Vector)this.vtClassCache.elementAt(iIndex);
            vtClassDetail = (Vector)vtDataClassDetailCache.elementAt(1);
            vtUser = (Vector)vtDataClassDetailCache.elementAt(2);
            vtGroup = (Vector)vtDataClassDetailCache.elementAt(3);
          }
          // The table gets a copy, so ticks and clears on screen do not change the cache.
          ((VectorTable)this.formData.getField("tbClassDetail")).setData(CollectionUtil.cloneVector(vtClassDetail));
          Object obj = ((PanelMemberPermission)this.formData.getControl("MemberList")).getTree().getModel().getRoot();
          if (obj != null) {
            // Marks this class's users and groups in the member tree.
            PanelMemberPermission.checkMember((DefaultMutableTreeNode)obj, vtUser, vtGroup);
            ((PanelMemberPermission)this.formData.getControl("MemberList")).repaint();
          }
          // A class with status "2" cannot be copied, modified or removed; any other status turns
          // the three buttons back on.
          if (((JXCombo)this.formData.getField("Status")).getSelectedValue().equals("2"))
            setControlButtonsEnabled(false);
          else
            setControlButtonsEnabled(true);
        }
        else
        {
          clearClassFields();
        }
      }
      ((PanelClassTree)this.formData.getControl("ClassList")).setSelectionPath(path);
    } catch (Exception e) {
      e.printStackTrace();
      MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
    }
  }

  private void setControlButtonsEnabled(boolean enabled) {
    ((PanelControlButton)this.formData.getLayout("ControlButton")).btnAddCopy.setEnabled(enabled);
    ((PanelControlButton)this.formData.getLayout("ControlButton")).btnModify.setEnabled(enabled);
    ((PanelControlButton)this.formData.getLayout("ControlButton")).btnRemove.setEnabled(enabled);
  }

  /**
   * Resets the editor to "no class": buttons off, five fields cleared, every detail row unticked,
   * and every member unticked by checking against empty lists. Errors are only printed.
   */
  private void clearClassFields() {
    setControlButtonsEnabled(false);
    try {
      this.formData.clearFieldValue(new String[] { "Code", "Name", "Description", "Status", "AccessType" });
      ((VectorTable)this.formData.getField("tbClassDetail")).setAllValueEx(2, "FALSE");
      Object obj = ((PanelMemberPermission)this.formData.getControl("MemberList")).getTree().getModel().getRoot();
      if (obj != null) {
        PanelMemberPermission.checkMember((DefaultMutableTreeNode)obj, new Vector(), new Vector());
        ((PanelMemberPermission)this.formData.getControl("MemberList")).repaint();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Returns one [detail key] row for each table row whose column 2 reads "true" in any case.
   * Boolean.valueOf treats any other text, or null, as false. For example, rows [A, ., TRUE] and
   * [B, ., no] give [[A]].
   */
  private Vector collectClassDetail() {
    Vector vtReturn = new Vector();

    Vector vtData = ((VectorTable)this.formData.getControl("tbClassDetail")).getData();
    for (int iIndex = 0; iIndex < vtData.size(); iIndex++) {
      Vector vtRowData = (Vector)vtData.elementAt(iIndex);
      if (Boolean.valueOf((String)vtRowData.elementAt(2)).booleanValue()) {
        Vector vtRow = new Vector();
        vtRow.addElement((String)vtRowData.elementAt(0));
        vtReturn.addElement(vtRow);
      }
    }
    return vtReturn;
  }

  private void loadInitialData() {
    try {
      DDTP response = AppClient.sendRequest("DataClassBean", "fetch", new DDTP());
      ((PanelMemberPermission)this.formData.getControl("MemberList")).setData(response.getVector("mvtMember"));
      this.mvtType = response.getVector("mvtType");
      ((JXCombo)this.formData.getField("ClassType")).getPopupTable().setData(this.mvtType);
      this.mvtClass = response.getVector("mvtClass");
      // fillClassTree relies on the types already being in the combo: it reads the combo's
      // selection, and updateClass looks up the root label in that list.
      fillClassTree();  } catch (Exception e) {
      e.printStackTrace();
      MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
    }
  }

  public void fillClassTree()
  {
    // Each mvtClass row is [type key, tree data]; types with no class have no row. With no
    // selection, nothing is rebuilt.
    int iIndex = ((JXCombo)this.formData.getField("ClassType")).getSelectedIndex();
    if (iIndex < 0) {
      return;
    }
    // Saves the tree still on screen, which belongs to the previous type, into mvtClass before it
    // is replaced.
    updateClass();
    String strRoot = (String)((JXCombo)this.formData.getField("ClassType")).getSelectedDisplay();
    // The row is looked up by the type key, which also keeps mvtClass sorted for updateClass.
    iIndex = (this.mvtClass == null) ? -1 : CollectionUtil.binarySearch2DVector(this.mvtClass, new Object[] { ((JXCombo)this.formData.getField("ClassType")).getSelectedValue() }, new int[] { 0 });
    if (iIndex >= 0) {
      Vector vtTree = (Vector)((Vector)this.mvtClass.elementAt(iIndex)).elementAt(1);
      ((PanelClassTree)this.formData.getControl("ClassList")).setData(strRoot, vtTree);
    }
    else {
      ((PanelClassTree)this.formData.getControl("ClassList")).setData(strRoot, new Vector());
    }
    AdminTreeUtil.expandAll(((PanelClassTree)this.formData.getControl("ClassList")).getTree());
    // Clears the old class's values before the new tree's first row is selected.
    clearClassFields();
    ((PanelClassTree)this.formData.getControl("ClassList")).repaint();
    if (((PanelClassTree)this.formData.getControl("ClassList")).getTree().getRowCount() > 0) {
      ((PanelClassTree)this.formData.getControl("ClassList")).getTree().setSelectionRow(0);
    }
    try {
      DDTP request = new DDTP();
      request.setString("ClassType", (String)((JXCombo)this.formData.getField("ClassType")).getSelectedValue());

      // On a failure the message is shown and the detail table is emptied, so it never keeps the
      // old type's structure under the new tree.
      DDTP response = AppClient.sendRequest("DataClassBean", "getClassDetailStructure", request);
      ((VectorTable)this.formData.getControl("tbClassDetail")).setData((Vector)response.getReturn());
    }
    catch (Exception ex) {
      ex.printStackTrace();
      ((VectorTable)this.formData.getControl("tbClassDetail")).setData(new Vector());
      MessageBox.showMessageDialog(this, ex, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Writes the shown tree back into mvtClass under its type. The root's user object is the type's
   * display text, so the type row is found in the combo's list by column 1, and that row is used
   * to search mvtClass on column 0. A found row gets slot 1 replaced, and a missing one gets a new
   * [key, tree] row. With no root, nothing is saved.
   */
  public void updateClass()
  {
    DefaultMutableTreeNode nd = ((PanelClassTree)this.formData.getControl("ClassList")).getRoot();
    if (nd != null) {
      String strRoot = (String)nd.getUserObject();
      Vector vtType = ((JXCombo)this.formData.getField("ClassType")).getPopupTable().getData();
      // Precondition: the root label must be in the type list, since the search result is used
      // directly as an index.
      Vector vtKey = (Vector)vtType.elementAt(CollectionUtil.binarySearch2DVector(vtType, new Object[] { strRoot }, new int[] { 1 }));

      int iIndex = CollectionUtil.binarySearchSorted2DVector(this.mvtClass, vtKey, new int[] { 0 });
      if (iIndex >= 0) {
        Vector vtRow = (Vector)this.mvtClass.elementAt(iIndex);
        vtRow.setElementAt(((PanelClassTree)this.formData.getControl("ClassList")).getData(), 1);
      }
      else {
        // A type that had no class gets its row at its sorted place.
        Vector vtRow = new Vector();
        vtRow.addElement(vtKey.elementAt(0));
        vtRow.addElement(((PanelClassTree)this.formData.getControl("ClassList")).getData());
        // For example, a miss returned as -3 puts the row at index 2.
        this.mvtClass.insertElementAt(vtRow, -iIndex - 1);
      }
    }
  }

  /**
   * Inserts a new class under the selected node if its kind is "G", under the parent of a selected
   * node of any other kind, or under the root when nothing or only the root is selected; the root
   * case sends parent key "". The server returns the new key, and the new node is appended as the
   * parent's last child.
   */
  public boolean add()
  {
    try
    {
      String strParentID = "";
      DefaultMutableTreeNode nd = null;
      TreePath path = ((PanelClassTree)this.formData.getControl("ClassList")).getSelectionPath();
      if ((path != null) && (path.getPathCount() != 1)) {
        nd = (DefaultMutableTreeNode)path.getLastPathComponent();
        Vector vtRow = (Vector)nd.getUserObject();
        // Slot 6 of a row holds its kind. Only "G" rows take children here, so any other kind
        // passes its parent instead.
        if (!vtRow.elementAt(6).equals("G")) {
          nd = (DefaultMutableTreeNode)nd.getParent();

          vtRow = (Vector)nd.getUserObject();
        }

        strParentID = (String)vtRow.elementAt(0);
      } else {
        nd = ((PanelClassTree)this.formData.getControl("ClassList")).getRoot();
      }

      DDTP request = new DDTP();
      Vector vtParameter = new Vector();
      this.formData.storeFieldValue(vtParameter);
      // The row is built from the form fields. Slot 0 is overwritten with the parent key for the
      // "insert" call, then replaced again below by the new key.
      vtParameter.setElementAt(strParentID, 0);
      Vector vtData = ((PanelMemberPermission)this.formData.getControl("MemberList")).getData();
      Vector vtGroup = PanelMemberPermission.getMemberList(vtData, "G", 3);
      Vector vtUser = PanelMemberPermission.getMemberList(vtData, "U", 3);

      Vector vtClassDetail = collectClassDetail();
      request.setVector("mvtParameter", vtParameter);
      request.setVector("mvtClassDetail", vtClassDetail);
      request.setVector("mvtGroup", vtGroup);
      request.setVector("mvtUser", vtUser);

      DDTP response = AppClient.sendRequest("DataClassBean", "insert", request);
      String strPrimaryKey = response.getString("mstrPrimaryKey");

      // The offset -size-100 always decodes to a point past the end, so the entry is appended:
      // with 3 entries, -103 gives 102, which is not below 3. The cached table is a full copy,
      // ticks included.
      putClassCache(this.vtClassCache, strPrimaryKey, CollectionUtil.cloneVector(((VectorTable)this.formData.getField("tbClassDetail")).getData()), vtUser, vtGroup, -this.vtClassCache.size() - 100);

      vtParameter.setElementAt("G", 6);
      vtParameter.setElementAt(strPrimaryKey, 0);
      // Slot 8 holds the children, so getData keeps the classes later added under this one.
      vtParameter.addElement(new Vector());
      DefaultMutableTreeNode ndChild = new DefaultMutableTreeNode(vtParameter);
      ((DefaultTreeModel)((PanelClassTree)this.formData.getControl("ClassList")).getTree().getModel()).insertNodeInto(ndChild, nd, nd.getChildCount());
      // Only an existing mvtClass row for this type is refreshed here; removing slot 1 and
      // appending the tree puts it back in slot 1. A type with no row yet gets one from
      // updateClass when the type changes.
      int iIndex = CollectionUtil.binarySearch2DVector(this.mvtClass, new Object[] { ((JXCombo)this.formData.getField("ClassType")).getSelectedValue() }, new int[] { 0 });
      if ((iIndex >= 0) && (iIndex < this.mvtClass.size())) {
        Vector vtTree = ((PanelClassTree)this.formData.getControl("ClassList")).getData();
        Vector vtRow = (Vector)this.mvtClass.elementAt(iIndex);
        vtRow.removeElementAt(1);
        vtRow.addElement(vtTree);
      }
      return true; } catch (Exception e) {
      e.printStackTrace();
      // On failure the error is shown, focus returns to Code, and false is returned.
      MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
      ((JXText)this.formData.getField("Code")).requestFocus();
    }return false;
  }

  /**
   * Sends the selected class's key, members, ticked detail rows and form fields to "update", then
   * refreshes the cache entry and the node's row. With no selection it returns false before any
   * call.
   */
  public boolean modify()
  {
    try
    {
      String strClassID = "";
      DefaultMutableTreeNode nd = null;
      TreePath path = ((PanelClassTree)this.formData.getControl("ClassList")).getSelectionPath();
      Vector vtRow = null;
      if (path == null) {
        return false;
      }
      nd = (DefaultMutableTreeNode)path.getLastPathComponent();
      vtRow = (Vector)nd.getUserObject();
      // A null key is sent as "".
      strClassID = StringUtil.nvl(vtRow.elementAt(0), "");

      Vector vtData = ((PanelMemberPermission)this.formData.getControl("MemberList")).getData();
      Vector vtGroup = PanelMemberPermission.getMemberList(vtData, "G", 3);
      Vector vtUser = PanelMemberPermission.getMemberList(vtData, "U", 3);

      Vector vtClassDetail = collectClassDetail();

      DDTP request = new DDTP();
      request.setString("mstrPrimaryKey", strClassID);
      request.setVector("mvtGroup", vtGroup);
      request.setVector("mvtUser", vtUser);
      request.setVector("mvtClassDetail", vtClassDetail);

      // The field values go into the same request as the key and lists.
      this.formData.storeFieldValue(request);

      DDTP response = AppClient.sendRequest("DataClassBean", "update", request);

      // A miss is inserted at its sorted place by putClassCache; a hit is overwritten.
      int iIndex = CollectionUtil.binarySearchSorted2DVector(this.vtClassCache, new Object[] { strClassID }, new int[] { 0 });

      // Caches a copy of the full table, not just the checked rows. loadSelectedClass passes a
      // copy of the cached detail back to setData.
      putClassCache(this.vtClassCache, strClassID, CollectionUtil.cloneVector(((VectorTable)this.formData.getField("tbClassDetail")).getData()), vtUser, vtGroup, iIndex);

      Vector vtClassInfo = new Vector();
      this.formData.storeFieldValue(vtClassInfo);
      vtClassInfo.setElementAt(response.getString("mstrPrimaryKey"), 0);
      // The node row is rebuilt from the form fields, with the key the server returned, kind
      // "G" and slot 8 for its children.
      vtClassInfo.setElementAt("G", 6);
      vtClassInfo.addElement(new Vector());
      nd.setUserObject(vtClassInfo);
      return true; } catch (Exception e) {
      e.printStackTrace();
      MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
      ((JXText)this.formData.getField("Code")).requestFocus();
    }return false;
  }

  /**
   * Deletes each selected class with its own "delete" call, after a single confirmation. Children
   * of a deleted node that are not themselves selected move to the root; selected children stay
   * and are deleted in their own turn. Returns true when nothing is selected or every delete
   * finishes, and false when the user answers No or a call fails, the latter with a dialog.
   */
  public boolean remove()
  {
    try
    {
      TreePath[] paths = ((PanelClassTree)this.formData.getControl("ClassList")).getSelectionPaths();

      DefaultMutableTreeNode ndRoot = ((PanelClassTree)this.formData.getControl("ClassList")).getRoot();
      JTree tree = ((PanelClassTree)this.formData.getControl("ClassList")).getTree();

      if (paths.length <= 0) return true;
      int iResult = MessageBox.showConfirmDialog(this, getDictionary().getString("ConfirmDelete"), Global.APP_NAME, JOptionPane.YES_NO_OPTION);

      // Any dialog result other than No goes ahead with deletion.
      if (iResult != JOptionPane.NO_OPTION)
      {
        for (int iIndex = 0; iIndex < paths.length; iIndex++) {
          DefaultMutableTreeNode nd = (DefaultMutableTreeNode)paths[iIndex].getLastPathComponent();
          Vector vtRow = (Vector)nd.getUserObject();

          DDTP request = new DDTP();
          request.setString("mstrPrimaryKey", StringUtil.nvl(vtRow.elementAt(0), ""));

          // The server delete comes before the tree changes for this node, so a failing call
          // leaves this node and later ones in place while earlier ones are already gone.
          AppClient.sendRequest("DataClassBean", "delete", request);

          for (int iChildIndex = 0; iChildIndex < nd.getChildCount(); iChildIndex++) {
            DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode)nd.getChildAt(iChildIndex);

            TreePath path = new TreePath(((DefaultTreeModel)((PanelClassTree)this.formData.getControl("ClassList")).getTree().getModel()).getPathToRoot(ndChild));
            // An unselected child is promoted to the root at ndRoot.getChildCount() - 1, before
            // the root's last child: with 4 root children it goes to index 3.
            if (!tree.isPathSelected(path)) {
              ((DefaultTreeModel)tree.getModel()).insertNodeInto(ndChild, ndRoot, ndRoot.getChildCount() - 1);

              // insertNodeInto takes the child out of nd, so the next child shifts down to this
              // index; stepping back keeps it from being skipped.
              iChildIndex--;
            }

          }

          // The selection moves to the parent first, so it never points at the removed node.
          tree.setSelectionPath(paths[iIndex].getParentPath());
          ((DefaultTreeModel)tree.getModel()).removeNodeFromParent(nd);
        }

        Vector vtChildID = new Vector();
        for (int iIndex = 0; iIndex < ndRoot.getChildCount(); iIndex++) {
          DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode)ndRoot.getChildAt(iIndex);
          vtChildID.addElement(StringUtil.nvl(((Vector)ndChild.getUserObject()).elementAt(0), ""));
        }

        return true;
      } } catch (Exception e) {
      e.printStackTrace();
      MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
    }return false;
  }

  /**
   * Always returns true without doing anything.
   */
  public boolean search()
  {
    return true;
  }

  /**
   * Returns false to refuse a change from iOldAction to iNewAction. Leaving action 1, 9 or 2 for 6
   * also requires the inherited no-argument validateInput to pass.
   */
  public boolean validateInput(int iOldAction, int iNewAction) {
    // Actions 9, 2 and 3 need at least one selected class. Only 3 accepts several. No selected
    // path may be the root.
    if ((iNewAction == 9) || (iNewAction == 2) || (iNewAction == 3)) {
      if ((((PanelClassTree)this.formData.getControl("ClassList")).getTree().getRowCount() == 0) || (((PanelClassTree)this.formData.getControl("ClassList")).getTree().getSelectionCount() <= 0))
      {
        return false;
      }if ((((iNewAction != 3) && (((PanelClassTree)this.formData.getControl("ClassList")).getTree().getSelectionCount() > 1)) || (((PanelClassTree)this.formData.getControl("ClassList")).getTree().isPathSelected(new TreePath(((PanelClassTree)this.formData.getControl("ClassList")).getRoot())))))
      {
        return false;
      }
    }if (((iOldAction == 1) || (iOldAction == 9) || (iOldAction == 2)) && 
      (iNewAction == 6) && (!validateInput()))
    {
      return false;
    }
    return true;
  }

  /**
   * Applies the new action's screen state. Action 0 locks the editor, reloads the selected class
   * and focuses the tree. Actions 1, 9 and 2 unlock it with focus on Code, and 1 also clears the
   * fields first. Actions 6 and 7 only reload the selected class, and other actions change nothing
   * here.
   */
  public void onChangeAction(int iOldAction, int iNewAction) {
    if (iNewAction == 0) {
      setState(false);
      loadSelectedClass();
      ((PanelClassTree)this.formData.getControl("ClassList")).requestFocus();
    } else if ((iNewAction == 1) || (iNewAction == 9) || (iNewAction == 2)) {
      setState(true);
      if (iNewAction == 1) clearClassFields();
      ((JXText)this.formData.getField("Code")).requestFocus();
    }
    else if ((iNewAction == 6) || (iNewAction == 7))
      loadSelectedClass();
  } 
  /**
   * Switches between editing (true) and browsing (false). Status "2" is offered only while
   * browsing: editing removes it from the Status list, and browsing adds it back with its
   * dictionary label, so it can be shown but never picked during an edit. The type combo and class
   * tree work the other way round and are off while editing, so the shown class cannot change
   * mid-edit.
   */
  public void setState(boolean enabled) { int iIndex = ((JXCombo)this.formData.getField("Status")).getValueList().indexOf("2");
    // The index check stops the row from being removed or added twice; entering edit mode twice
    // finds no "2" the second time.
    if ((iIndex >= 0) && (enabled))
      ((JXCombo)this.formData.getField("Status")).getPopupTable().deleteRow(iIndex);
    else if ((iIndex < 0) && (!enabled)) {
      Vector vtRow = new Vector();
      vtRow.addElement("2");
      vtRow.addElement(getDictionary().getString("Status.2"));
      ((JXCombo)this.formData.getField("Status")).getPopupTable().addRow(vtRow);
    }
    ((JXText)this.formData.getField("Code")).setEnabled(enabled);
    ((JXText)this.formData.getField("Name")).setEnabled(enabled);
    ((JXText)this.formData.getField("Description")).setEnabled(enabled);
    ((JXCombo)this.formData.getField("AccessType")).setEnabled(enabled);

    ((VectorTable)this.formData.getControl("tbClassDetail")).setEnabled(enabled);
    ((PanelMemberPermission)this.formData.getControl("MemberList")).setEditable(enabled);
    ((JXCombo)this.formData.getField("Status")).setEnabled(enabled);
    ((JXCombo)this.formData.getField("ClassType")).setEnabled(!enabled);
    ((PanelClassTree)this.formData.getControl("ClassList")).setEnabled(!enabled);
  }

  /**
   * Closes only when the control button panel's exit() returns true.
   */
  public void onClosing() {
    if (((PanelControlButton)this.formData.getLayout("ControlButton")).exit())
      exit();
  }

  /**
   * Permission string looked up by this form's class name; jbInit allows moving tree nodes only
   * when it holds 'U'.
   */
  public String getPermission()
  {
    return AppClient.getPermission("com.vellanix.admin.form.FormDataClass");
  }
}
