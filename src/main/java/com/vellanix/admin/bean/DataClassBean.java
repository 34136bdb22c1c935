/*
 * Maintains data classes in sec_data_class together with their values, user access and group
 * access rows, logging each change through CommonBean and notifying AppAuthenticator afterwards.
 * loadParameter copies request fields into the m-prefixed fields, the insert, update, delete and
 * query handlers read them, and storeParameter writes them back to the response. onFetch gathers
 * member, type and per-type class lists, and updateStructure moves a list of classes under
 * mstrParentID. deleteDataClass is static, so it can run with any connection and log.
 */
package com.vellanix.admin.bean;

import com.vellanix.admin.util.AppAuthenticator;
import com.vellanix.admin.util.AppEntityProcessor;
import com.vellanix.sql.Database;
import com.vellanix.util.CollectionUtil;
import com.vellanix.util.DBTableLogUtil;
import com.vellanix.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Vector;

public class DataClassBean extends AppEntityProcessor {
   public String mstrParentID = "";
   public String mstrDataTypeID = "";
   public String mstrCode = "";
   public String mstrName = "";
   public String mstrDescription = "";
   public String mstrStatus = "";
   public String mstrAccessType = "";
   /**
    * Positional insert values from the request; onInsert reads element 2 as the code and removes
    * element 6 before binding.
    */
   public Vector mvtParameter;
   public Vector mvtType;
   /**
    * Rows of user ID and access type, in the form onQuery reads and onInsert and onUpdate write.
    */
   public Vector mvtUser;
   public Vector mvtGroup;
   /**
    * Built by onFetch: one row of type ID and class structure for each data type that has classes.
    */
   public Vector mvtClass;
   public Vector mvtClassDetail;
   public Vector mvtMember;

   /**
    * Key column name passed to every CommonBean call, for the parent table and the detail tables
    * alike.
    */
   public static final String strPrimaryKeyName = "data_class_id";

   public DataClassBean() {
   }

   // Override from AppEntityProcessor.
   public void onInsert() throws Exception {
      Connection cn = mcnMain;

      // Code must be unique.
      mstrCode = (String) mvtParameter.elementAt(2);
      // mstrCode has just been replaced with element 2 of mvtParameter, so uniqueness is checked
      // on that value, not on the Code request field.
      CommonBean.checkUniqueField(cn, "sec_data_class", "code", mstrCode, "DataClassBean.insert");

      // Insert data class record.
      String strSQL = "INSERT INTO sec_data_class(data_class_id, parent_id, data_type_id, code, name, description, status,access_type)" +
                      " VALUES(?,?,?,?,?,?,?,?)";
      // The new key comes from SEC_DATA_CLASS_SEQ and is kept in mstrPrimaryKey, so the detail
      // inserts below attach to it.
      mstrPrimaryKey = Database.getSequenceValue(cn, "SEC_DATA_CLASS_SEQ");
      // Drops element 6 before the list is bound; mvtParameter must hold at least seven elements,
      // or Vector.remove throws ArrayIndexOutOfBoundsException.
      mvtParameter.remove(6);

      CommonBean.insertData(cn, strSQL, "sec_data_class", strPrimaryKeyName, mstrPrimaryKey, mvtParameter, log, mstrLogID);

      // Insert class detail.
      strSQL = "INSERT INTO sec_data_class_detail(data_class_id, value) VALUES(?,?)";
      // Value, user and group rows are inserted only after the parent row, all under the same key
      // and log ID.
      CommonBean.insertDataDetail(cn, strSQL, "sec_data_class_detail", strPrimaryKeyName, mstrPrimaryKey, mvtClassDetail, log, mstrLogID);

      // Insert user data access
      strSQL = "INSERT INTO sec_user_data_class(data_class_id, user_id, access_type) " +
               "VALUES(?,?,?)";
      CommonBean.insertDataDetail(cn, strSQL, "sec_user_data_class", strPrimaryKeyName, mstrPrimaryKey, mvtUser, log, mstrLogID);

      // Insert group data access
      strSQL = "INSERT INTO sec_group_data_class(data_class_id, group_id, access_type) " +
               "VALUES(?,?,?)";
      CommonBean.insertDataDetail(cn, strSQL, "sec_group_data_class", strPrimaryKeyName, mstrPrimaryKey, mvtGroup, log, mstrLogID);

      // Notify authenticator
      AppAuthenticator.notifyAuthenticationChanged(mcnMain);
   }

   // Override from AppEntityProcessor.
   public void onUpdate() throws Exception {
      Connection cn = mcnMain;

      // System entity cannot be modified.
      CommonBean.checkSystemStatus(cn, "sec_data_class", strPrimaryKeyName, mstrPrimaryKey, "DataClassBean.update");

      // Code must be unique.
      CommonBean.checkUniqueField(cn, "sec_data_class", strPrimaryKeyName, mstrPrimaryKey, "code", mstrCode, "DataClassBean.update");

      // Update data class record.
      // Data type and parent ID cannot be modified.
      String strSQL = "UPDATE sec_data_class SET code=?, name=?, description=?, status=?, access_type=? WHERE data_class_id=?";
      // Values follow the SET order; the key for the WHERE clause is passed separately as
      // mstrPrimaryKey.
      Vector vtPara = new Vector();
      vtPara.addElement(mstrCode);
      vtPara.addElement(mstrName);
      vtPara.addElement(mstrDescription);
      vtPara.addElement(mstrStatus);
      vtPara.addElement(mstrAccessType);
      CommonBean.updateData(cn, strSQL, vtPara, "sec_data_class", strPrimaryKeyName, mstrPrimaryKey, log, mstrLogID);

      // Update class detail.
      String strSQLDelete = "DELETE sec_data_class_detail WHERE data_class_id=?";
      String strSQLInsert = "INSERT INTO sec_data_class_detail(data_class_id, value) VALUES(?,?)";
      // Each detail table gets a delete and an insert statement for the same key along with its
      // new rows; user and group access below repeat the pattern.
      CommonBean.updateDataDetail(cn, strSQLDelete, strSQLInsert, "sec_data_class_detail", strPrimaryKeyName, mstrPrimaryKey, mvtClassDetail, log, mstrLogID);

      // Update user access of data category
      strSQLDelete = "DELETE sec_user_data_class WHERE data_class_id=?";
      strSQLInsert = "INSERT INTO sec_user_data_class(data_class_id, user_id, access_type) " +
                     "VALUES(?,?,?)";
      CommonBean.updateDataDetail(cn, strSQLDelete, strSQLInsert, "sec_user_data_class", strPrimaryKeyName, mstrPrimaryKey, mvtUser, log, mstrLogID);

      // Update group access of data category
      strSQLDelete = "DELETE sec_group_data_class WHERE data_class_id=?";
      strSQLInsert = "INSERT INTO sec_group_data_class(data_class_id, group_id, access_type) " +
                     "VALUES(?,?,?)";
      CommonBean.updateDataDetail(cn, strSQLDelete, strSQLInsert, "sec_group_data_class", strPrimaryKeyName, mstrPrimaryKey, mvtGroup, log, mstrLogID);

      // Notify authenticator
      AppAuthenticator.notifyAuthenticationChanged(cn);
   }

   // Override from AppEntityProcessor.
   public void onDelete() throws Exception {
      Connection cn = mcnMain;

      // Runs the static deleteDataClass with this bean's connection, log and log ID.
      deleteDataClass(cn, mstrPrimaryKey, "DataClassBean.delete", log, mstrLogID);

      // Notify authenticator
      AppAuthenticator.notifyAuthenticationChanged(cn);
   }

   /**
    * Deletes a data class with its values and its user and group access, logged; a system class
    * cannot be deleted (FSS-00005). DataTypeBean deletes a type's classes through it as well.
    */
   public static void deleteDataClass(Connection cn, String strClassID, String strContext, DBTableLogUtil log, String strLogID) throws Exception {
      // System entity cannot be deleted.
      CommonBean.checkSystemStatus(cn, "sec_data_class", strPrimaryKeyName, strClassID, strContext);

      // Remove data class detail.
      String strSQL = "DELETE sec_data_class_detail WHERE data_class_id=?";
      // Child rows are deleted first and the sec_data_class row last, so no value or access row is
      // left referring to a deleted class.
      CommonBean.deleteData(cn, strSQL, "sec_data_class_detail", strPrimaryKeyName, strClassID, log, strLogID);

      // Remove user access
      strSQL = "DELETE sec_user_data_class WHERE data_class_id=?";
      CommonBean.deleteData(cn, strSQL, "sec_user_data_class", strPrimaryKeyName, strClassID, log, strLogID);

      // Remove group access
      strSQL = "DELETE sec_group_data_class WHERE data_class_id=?";
      CommonBean.deleteData(cn, strSQL, "sec_group_data_class", strPrimaryKeyName, strClassID, log, strLogID);

      // Remove data class
      strSQL = "DELETE sec_data_class WHERE data_class_id=?";
      CommonBean.deleteData(cn, strSQL, "sec_data_class", strPrimaryKeyName, strClassID, log, strLogID);
   }

   // Override from AppEntityProcessor.
   public Vector onQuery() throws Exception {
      Connection cn = mcnMain;

      String strSQL = "SELECT user_id,access_type FROM sec_user_data_class WHERE data_class_id=?";
      // User and group access are loaded into fields for storeParameter, while the return value is
      // the value checklist built below.
      mvtUser = CommonBean.queryData(cn, strSQL, mstrPrimaryKey);

      strSQL = "SELECT group_id,access_type FROM sec_group_data_class WHERE data_class_id=?";
      mvtGroup = CommonBean.queryData(cn, strSQL, mstrPrimaryKey);

      strSQL = "SELECT DISTINCT value FROM SEC_DATA_CLASS_DETAIL WHERE SEC_DATA_CLASS_DETAIL.data_class_id=?";
      Vector vtValue = CommonBean.queryData(cn, strSQL, mstrPrimaryKey);
      Vector vtTemp = CollectionUtil.cloneVector(CommonBean.getClassDetailStructure(cn, mstrDataTypeID));
      // Sorted on column 0 because binarySearch2DVector below searches on that column.
      CollectionUtil.sort2DVector(vtTemp, new int[]{0});

      for (int i = 0; i < vtValue.size(); i++) {
         Vector vtRow = (Vector) vtValue.elementAt(i);
         // Each stored value is looked up by column 0; a negative index means the structure has no
         // such value, and it is skipped.
         int iIndex = CollectionUtil.binarySearch2DVector(vtTemp, vtRow, new int[]{0});

         // A match sets column 2 of that structure row to "TRUE"; e.g. a stored value found at
         // index 3 marks row 3.
         if (iIndex >= 0) {
            ((Vector) vtTemp.elementAt(iIndex)).setElementAt("TRUE", 2);
         }
      }

      return vtTemp;
   }

   public void onFetch() throws Exception {
      Connection cn = mcnMain;

      // Fills the form lists: members, data types, then the class structure for each type.
      mvtMember = CommonBean.queryMemberSelectionStructure(cn, "UNCHECK", "NULL");
      mvtType = CommonBean.queryDataType(cn);
      mvtClass = new Vector();

      for (int i = 0; i < mvtType.size(); i++) {
         // Column 0 of each type row is its ID.
         String strTypeID = (String) ((Vector) mvtType.elementAt(i)).elementAt(0);
         Vector vt = CommonBean.queryDataClassStructure(cn, strTypeID);

         // Types with a null or empty class structure get no row, so positions in mvtClass need
         // not match those in mvtType.
         if ((vt != null) && (vt.size() > 0)) {
            Vector vtRow = new Vector();
            vtRow.addElement(strTypeID);
            vtRow.addElement(vt);
            mvtClass.addElement(vtRow);
         }
      }
   }

   public Vector getClassDetailStructure() throws Exception {
      try {
         // Opens its own connection for this read and releases it in the finally block.
         open();
         return CommonBean.getClassDetailStructure(mcnMain, mstrDataTypeID);
      }
      finally {
         close();
      }
   }

   public Vector queryMemberStructure() throws Exception {
      try {
         // Opens its own connection for this read and releases it in the finally block, like
         // getClassDetailStructure.
         open();
         return CommonBean.queryMemberSelectionStructure(mcnMain, "UNCHECK", "NULL");
      }
      finally {
         close();
      }
   }

   // Custom method.
   public void updateStructure() throws Exception {
      PreparedStatement stmt = null;

      try {
         open();
         // Writes a log header with action "U" before any change and keeps its ID in mstrLogID.
         mstrLogID = log.logHeader(getModuleName(), server.sessionUserName, "U");

         Vector vtChildID = request.getVector("vtChildID");
         String strSQL = "UPDATE sec_data_class SET parent_id=? WHERE data_class_id=?";
         stmt = mcnMain.prepareStatement(strSQL);
         // The new parent is bound once; only the child ID changes per execution, and a null entry
         // binds an empty string.
         stmt.setString(1, mstrParentID);

         for (int iIndex=0; iIndex<vtChildID.size(); iIndex++) {
            stmt.setString(2, StringUtil.nvl(vtChildID.elementAt(iIndex), ""));
            stmt.executeUpdate();
         }

         // Notify authenticator
         AppAuthenticator.notifyAuthenticationChanged(mcnMain);
      }
      finally {
         Database.closeObject(stmt);
         close();
      }
   }

   // Override from AppEntityProcessor.
   public void loadParameter() {
      // Base parameters first, then each field; missing strings become "" and missing vectors
      // become empty Vectors.
      super.loadParameter();

      mstrParentID = StringUtil.nvl(request.getString("ParentID"), "");
      mstrDataTypeID = StringUtil.nvl(request.getString("ClassType"), "");
      mstrCode = StringUtil.nvl(request.getString("Code"), "");
      mstrName = StringUtil.nvl(request.getString("Name"), "");
      mstrDescription = StringUtil.nvl(request.getString("Description"), "");
      mstrStatus = StringUtil.nvl(request.getString("Status"), "");
      mstrAccessType = StringUtil.nvl(request.getString("AccessType"), "");
      mvtUser = request.getVector("mvtUser");

      if (mvtUser == null) mvtUser = new Vector();

      mvtGroup = request.getVector("mvtGroup");

      if (mvtGroup == null) mvtGroup = new Vector();

      mvtClassDetail = request.getVector("mvtClassDetail");

      if (mvtClassDetail == null) mvtClassDetail = new Vector();

      mvtParameter = request.getVector("mvtParameter");

      if (mvtParameter == null) mvtParameter = new Vector();
   }

   public void storeParameter() {
      // Writes the fields back under the names loadParameter reads, plus mvtType, mvtMember and
      // mvtClass, which only onFetch assigns and which stay null unless it ran on this bean.
      super.storeParameter();
      response.setString("ParentID", mstrParentID);
      response.setString("ClassType", mstrDataTypeID);
      response.setString("Code", mstrCode);
      response.setString("Name", mstrName);
      response.setString("Description", mstrDescription);
      response.setString("Status", mstrStatus);
      response.setString("AccessType", mstrAccessType);
      response.setVector("mvtType", mvtType);
      response.setVector("mvtMember", mvtMember);
      response.setVector("mvtClassDetail", mvtClassDetail);
      response.setVector("mvtParameter", mvtParameter);
      response.setVector("mvtClass", mvtClass);
      response.setVector("mvtUser", mvtUser);
      response.setVector("mvtGroup", mvtGroup);
   }

   // @override
   public String getModuleName() {
      // updateStructure also uses this name as the module name in its log header.
      return "com.vellanix.admin.form.FormDataClass";
   }
}
