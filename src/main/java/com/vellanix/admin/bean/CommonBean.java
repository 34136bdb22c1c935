package com.vellanix.admin.bean;

import com.vellanix.admin.util.AppAuthenticator;
import com.vellanix.admin.util.AppProcessor;
import com.vellanix.sql.Database;
import com.vellanix.util.AppException;
import com.vellanix.util.Cache;
import com.vellanix.util.CachedObject;
import com.vellanix.util.CollectionUtil;
import com.vellanix.util.DBTableLogUtil;
import com.vellanix.util.StringEscapeUtil;
import com.vellanix.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Cac ham dung chung cho cac bean. The public no-argument methods are called by the client, each
 * opening and closing its own connection. The static helpers work on the connection they are given
 * and never open, commit or close it.
 */
public class CommonBean extends AppProcessor
{
    /**
     * Rows [POLICY_TYPE, POLICY_VALUE] sorted by policy name, because the client binary-searches
     * column 0. A NULL value is returned as "".
     */
    public Vector getPolicy() throws Exception
    {
        try
        {
            open();

            Vector vtPolicy = Database.executeQuery(mcnMain,
                    "SELECT POLICY_TYPE, POLICY_VALUE FROM SEC_SYSTEM_POLICY ORDER BY POLICY_TYPE");
            // The client calls toString() on the value
            for (int iIndex = 0; iIndex < vtPolicy.size(); iIndex++)
            {
                Vector vtRow = (Vector) vtPolicy.elementAt(iIndex);
                vtRow.setElementAt(StringUtil.nvl(vtRow.elementAt(1), ""), 1);
            }
            return vtPolicy;
        }
        finally
        {
            close();
        }
    }

    /**
     * Rows [USER_ID, USER_NAME] for the user combos (value column 0, text column 1).
     */
    public Vector queryUser() throws Exception
    {
        try
        {
            open();
            return Database.executeQuery(mcnMain,
                    "SELECT USER_ID, USER_NAME FROM SEC_USER ORDER BY USER_NAME");
        }
        finally
        {
            close();
        }
    }

    /**
     * Rows [MODULE_ID, MODULE_NAME] of the windows ('M' modules), the ids the logs store.
     */
    public Vector queryModule() throws Exception
    {
        try
        {
            open();
            return Database.executeQuery(mcnMain,
                    "SELECT MODULE_ID, MODULE_NAME FROM SEC_MODULE WHERE MODULE_TYPE = 'M' ORDER BY MODULE_NAME");
        }
        finally
        {
            close();
        }
    }

    /**
     * Rows [RIGHT_CODE, RIGHT_NAME]. The codes are one letter (PanelModuleRight decodes them by
     * position).
     */
    public Vector queryRight() throws Exception
    {
        try
        {
            open();
            return Database.executeQuery(mcnMain,
                    "SELECT RIGHT_CODE, RIGHT_NAME FROM SEC_RIGHT ORDER BY RIGHT_CODE");
        }
        finally
        {
            close();
        }
    }

    /**
     * Returns the STATUS of the row, or "" when there is no such row (an insert passes an empty
     * key). Throws FSS-00005 for a system row (STATUS 2).
     */
    public static String checkSystemStatus(Connection cn, String strTable, String strPrimaryKeyName,
                                           String strPrimaryKey, String strContext) throws Exception
    {
        Vector vtData = queryData(cn, "SELECT STATUS FROM " + strTable + " WHERE "
                                  + strPrimaryKeyName + " = ?", strPrimaryKey);
        if (vtData.size() == 0)
            return "";

        String strStatus = StringUtil.nvl(((Vector) vtData.elementAt(0)).elementAt(0), "");
        if (strStatus.equals("2"))
            throw new AppException("FSS-00005", strContext);
        return strStatus;
    }

    /**
     * Throws FSS-00011 when a row of the table already has this value in the field, ignoring case.
     */
    public static void checkUniqueField(Connection cn, String strTable, String strField,
                                        String strValue, String strContext) throws Exception
    {
        checkUniqueField(cn, strTable, null, null, strField, strValue, strContext);
    }

    /**
     * Same check, leaving out the row whose key is strPrimaryKey (the row being updated).
     */
    public static void checkUniqueField(Connection cn, String strTable, String strPrimaryKeyName,
                                        String strPrimaryKey, String strField, String strValue,
                                        String strContext) throws Exception
    {
        String strSQL = "SELECT 1 FROM " + strTable + " WHERE UPPER(" + strField + ") = UPPER(?)";
        Vector vtParameter = new Vector();
        vtParameter.addElement(strValue);
        if (strPrimaryKeyName != null)
        {
            strSQL += " AND " + strPrimaryKeyName + " <> ?";
            vtParameter.addElement(strPrimaryKey);
        }
        if (queryData(cn, strSQL, vtParameter).size() > 0)
            throw new AppException("FSS-00011", strContext);
    }

    /**
     * Runs the INSERT with the key as parameter 1 and vtParameter as parameters 2.., then logs the
     * new row.
     */
    public static void insertData(Connection cn, String strSQL, String strTable,
                                  String strPrimaryKeyName, String strPrimaryKey, Vector vtParameter,
                                  DBTableLogUtil log, String strLogID) throws Exception
    {
        PreparedStatement stmt = null;
        try
        {
            stmt = cn.prepareStatement(strSQL);
            stmt.setString(1, strPrimaryKey);
            for (int iIndex = 0; iIndex < vtParameter.size(); iIndex++)
                stmt.setString(iIndex + 2, (String) vtParameter.elementAt(iIndex));
            stmt.executeUpdate();
        }
        finally
        {
            Database.closeObject(stmt);
        }

        if (log != null)
            log.logAfterInsert(strLogID, strTable, getLogCondition(strPrimaryKeyName, strPrimaryKey));
    }

    /**
     * Runs the INSERT once per row of vtDetail: the key as parameter 1, the row's elements as
     * parameters 2.. Then logs every row of the table that has this key.
     */
    public static void insertDataDetail(Connection cn, String strSQL, String strTable,
                                        String strPrimaryKeyName, String strPrimaryKey,
                                        Vector vtDetail, DBTableLogUtil log, String strLogID)
        throws Exception
    {
        PreparedStatement stmt = null;
        try
        {
            stmt = cn.prepareStatement(strSQL);
            stmt.setString(1, strPrimaryKey);
            for (int iIndex = 0; iIndex < vtDetail.size(); iIndex++)
            {
                Vector vtRow = (Vector) vtDetail.elementAt(iIndex);
                for (int iColumn = 0; iColumn < vtRow.size(); iColumn++)
                    stmt.setString(iColumn + 2, (String) vtRow.elementAt(iColumn));
                stmt.executeUpdate();
            }
        }
        finally
        {
            Database.closeObject(stmt);
        }

        if (log != null)
            log.logAfterInsert(strLogID, strTable, getLogCondition(strPrimaryKeyName, strPrimaryKey));
    }

    /**
     * Runs the UPDATE with vtParameter as parameters 1..n and the key as the last one, logging the
     * row before and after.
     */
    public static void updateData(Connection cn, String strSQL, Vector vtParameter, String strTable,
                                  String strPrimaryKeyName, String strPrimaryKey,
                                  DBTableLogUtil log, String strLogID) throws Exception
    {
        Vector vtChangeID = null;
        if (log != null)
            vtChangeID = log.logBeforeUpdate(strLogID, strTable,
                                             getLogCondition(strPrimaryKeyName, strPrimaryKey));

        PreparedStatement stmt = null;
        try
        {
            stmt = cn.prepareStatement(strSQL);
            for (int iIndex = 0; iIndex < vtParameter.size(); iIndex++)
                stmt.setString(iIndex + 1, (String) vtParameter.elementAt(iIndex));
            stmt.setString(vtParameter.size() + 1, strPrimaryKey);
            stmt.executeUpdate();
        }
        finally
        {
            Database.closeObject(stmt);
        }

        if (log != null)
            log.logAfterUpdate(vtChangeID);
    }

    /**
     * Replaces the detail rows of a key: logs and deletes the old rows (strSQLDelete takes the key
     * as its only parameter), then inserts vtDetail as insertDataDetail does.
     */
    public static void updateDataDetail(Connection cn, String strSQLDelete, String strSQLInsert,
                                        String strTable, String strPrimaryKeyName,
                                        String strPrimaryKey, Vector vtDetail, DBTableLogUtil log,
                                        String strLogID) throws Exception
    {
        deleteData(cn, strSQLDelete, strTable, strPrimaryKeyName, strPrimaryKey, log, strLogID);
        insertDataDetail(cn, strSQLInsert, strTable, strPrimaryKeyName, strPrimaryKey, vtDetail,
                         log, strLogID);
    }

    /**
     * Logs the rows of the key, then runs the DELETE with the key as its only parameter.
     */
    public static void deleteData(Connection cn, String strSQL, String strTable,
                                  String strPrimaryKeyName, String strPrimaryKey,
                                  DBTableLogUtil log, String strLogID) throws Exception
    {
        if (log != null)
            log.logBeforeDelete(strLogID, strTable, getLogCondition(strPrimaryKeyName, strPrimaryKey));

        PreparedStatement stmt = null;
        try
        {
            stmt = cn.prepareStatement(strSQL);
            stmt.setString(1, strPrimaryKey);
            stmt.executeUpdate();
        }
        finally
        {
            Database.closeObject(stmt);
        }
    }

    /**
     * " AND column LIKE '%' || ? || '%'" for each filled value of astrValue, the value going into
     * vtParameter: the search that a form's filled fields ask for.
     */
    public static String getLikeCondition(String[] astrColumn, String[] astrValue, Vector vtParameter)
    {
        String strCondition = "";
        for (int iIndex = 0; iIndex < astrColumn.length; iIndex++)
        {
            if (!astrValue[iIndex].equals(""))
            {
                strCondition += " AND " + astrColumn[iIndex] + " LIKE '%' || ? || '%'";
                vtParameter.addElement(astrValue[iIndex]);
            }
        }
        return strCondition;
    }

    /**
     * Runs a query that takes one parameter and returns its rows.
     */
    public static Vector queryData(Connection cn, String strSQL, String strParameter) throws Exception
    {
        Vector vtParameter = new Vector();
        vtParameter.addElement(strParameter);
        return queryData(cn, strSQL, vtParameter);
    }

    /**
     * Runs a query with vtParameter as parameters 1..n and returns its rows.
     */
    public static Vector queryData(Connection cn, String strSQL, Vector vtParameter) throws Exception
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = cn.prepareStatement(strSQL);
            for (int iIndex = 0; iIndex < vtParameter.size(); iIndex++)
                stmt.setString(iIndex + 1, (String) vtParameter.elementAt(iIndex));
            rs = stmt.executeQuery();
            return Database.convertToVector(rs);
        }
        finally
        {
            Database.closeObject(rs);
            Database.closeObject(stmt);
        }
    }

    /**
     * Rows of strSQL, kept in the cache under strKey until CACHE_DURATION passes or the
     * configuration changes.
     */
    public static Vector queryCachedData(Connection cn, String strKey, String strSQL) throws Exception
    {
        AdminCacheKey key = new AdminCacheKey(strKey);

        if (Cache.shouldCheckCacheNow())
        {
            AppAuthenticator.checkConfigurationChange(cn);
        }

        CachedObject cache = Cache.getCache(key);

        if (cache == null)
        {
            cache = new CachedObject(Database.executeQuery(cn, strSQL),
                                     System.currentTimeMillis() + Cache.CACHE_DURATION);
            Cache.putCache(key, cache);
        }

        return (Vector) cache.mobjData;
    }

    /**
     * Turns a flat tree query (depth first, LEVEL in column iLevelIndex, top rows at iRootLevel)
     * into nested rows. A row whose column iTypeIndex equals strParentType gets the Vector of its
     * child rows in place of its LEVEL; any other row loses its LEVEL column. A row whose parent is
     * not in the list, or is not of strParentType, is left out with its subtree. The rows are
     * changed in place.
     */
    public static Vector organizeTree(Vector vtData, int iRootLevel, int iLevelIndex,
                                      String strParentType, int iTypeIndex)
    {
        Vector vtTree = new Vector();
        // vtPath[i] is the child list for rows at level iRootLevel+i (null: the parent takes none)
        Vector vtPath = new Vector();
        vtPath.addElement(vtTree);

        for (int iIndex = 0; iIndex < vtData.size(); iIndex++)
        {
            Vector vtRow = (Vector) vtData.elementAt(iIndex);
            int iLevel = Integer.parseInt(StringUtil.nvl(vtRow.elementAt(iLevelIndex), "0").trim())
                         - iRootLevel;

            if (iLevel < 0 || iLevel >= vtPath.size() || vtPath.elementAt(iLevel) == null)
                continue;

            vtPath.setSize(iLevel + 1);
            ((Vector) vtPath.elementAt(iLevel)).addElement(vtRow);

            if (strParentType.equals(vtRow.elementAt(iTypeIndex)))
            {
                Vector vtChild = new Vector();
                vtRow.setElementAt(vtChild, iLevelIndex);
                vtPath.addElement(vtChild);
            }
            else
            {
                vtRow.removeElementAt(iLevelIndex);
                vtPath.addElement(null);
            }
        }

        return vtTree;
    }

    /**
     * Cached member tree of groups and users (Member File Format): [id, code, name, "G"/"U",
     * status, strCheckExpr, members (groups only)]. strCheckExpr is an SQL expression over the
     * alias MEMBER (columns TYPE, USER_ID, GROUP_ID), e.g. "NULL".
     */
    public static Vector queryMemberSelectionStructure(Connection cn, String strCacheKey,
                                                       String strCheckExpr) throws Exception
    {
        return queryMemberTree(cn, strCacheKey, strCheckExpr, true);
    }

    /**
     * Group tree in the member format without users. The caller may mark the rows, so it gets its
     * own copy of the cached tree.
     */
    public static Vector queryGroupSelectionStructure(Connection cn, String strCacheKey,
                                                      String strCheckExpr) throws Exception
    {
        return CollectionUtil.cloneVector(queryMemberTree(cn, strCacheKey, strCheckExpr, false));
    }

    /**
     * Groups (with their users when bUser) nested by PARENT_GROUP, ordered by name, groups before
     * users. A group whose parent no longer exists and a user in no group are put at the top.
     */
    private static Vector queryMemberTree(Connection cn, String strCacheKey, String strCheckExpr,
                                          boolean bUser) throws Exception
    {
        AdminCacheKey key = new AdminCacheKey("CommonBean.queryMemberTree_" + (bUser ? "U_" : "G_")
                                              + strCacheKey);

        if (Cache.shouldCheckCacheNow())
        {
            AppAuthenticator.checkConfigurationChange(cn);
        }

        CachedObject cache = Cache.getCache(key);

        if (cache == null)
        {
            String strSQL = "SELECT MEMBER.ID, MEMBER.CODE, MEMBER.NAME, MEMBER.TYPE, MEMBER.STATUS, "
                            + strCheckExpr + ", MEMBER.PARENT_ID "
                            + "  FROM (SELECT 'G' TYPE, GROUP_ID ID, GROUP_NAME CODE, DESCRIPTION NAME, "
                            + "               NVL (STATUS, 0) STATUS, NULL USER_ID, GROUP_ID, "
                            + "               PARENT_GROUP PARENT_ID "
                            + "          FROM sec_group ";
            if (bUser)
                strSQL += "        UNION ALL "
                          + "        SELECT 'U' TYPE, su.USER_ID ID, su.user_name CODE, su.full_name NAME, "
                          + "               NVL (su.status, 0) STATUS, su.USER_ID, NULL GROUP_ID, "
                          + "               sgu.GROUP_ID PARENT_ID "
                          + "          FROM sec_user su LEFT JOIN sec_group_user sgu "
                          + "               ON sgu.user_id = su.user_id ";
            strSQL += ") MEMBER "
                      + "ORDER BY MEMBER.TYPE, MEMBER.CODE";

            Vector vtData = Database.executeQuery(cn, strSQL);
            Vector vtTree = new Vector();

            // Danh sach con cua tung nhom, theo GROUP_ID
            Hashtable htChild = new Hashtable();
            for (int iIndex = 0; iIndex < vtData.size(); iIndex++)
            {
                Vector vtRow = (Vector) vtData.elementAt(iIndex);
                if ("G".equals(vtRow.elementAt(3)))
                    htChild.put(vtRow.elementAt(0), new Vector());
            }

            for (int iIndex = 0; iIndex < vtData.size(); iIndex++)
            {
                Vector vtRow = (Vector) vtData.elementAt(iIndex);
                Object objParentID = vtRow.elementAt(6);

                // Column 6 becomes the member list of a group and is dropped for a user
                if ("G".equals(vtRow.elementAt(3)))
                    vtRow.setElementAt(htChild.get(vtRow.elementAt(0)), 6);
                else
                    vtRow.removeElementAt(6);

                Vector vtParent = (objParentID == null) ? null : (Vector) htChild.get(objParentID);
                if (vtParent == null)
                    vtParent = vtTree;
                vtParent.addElement(vtRow);
            }

            cache = new CachedObject(vtTree, System.currentTimeMillis() + Cache.CACHE_DURATION);
            Cache.putCache(key, cache);
        }

        return (Vector) cache.mobjData;
    }

    /**
     * Cached rows [SCHEDULE_ID, SCHEDULE_NAME, flag] where the flag is strCheckExpr over
     * SEC_SCHEDULE, 'FALSE' when it is NULL.
     */
    public static Vector queryScheduleSelectionList(Connection cn, String strCacheKey,
                                                    String strCheckExpr) throws Exception
    {
        return queryCachedData(cn, "CommonBean.queryScheduleSelectionList_" + strCacheKey,
                               "SELECT SCHEDULE_ID, SCHEDULE_NAME, NVL (" + strCheckExpr + ", 'FALSE') "
                               + "FROM SEC_SCHEDULE ORDER BY SCHEDULE_NAME");
    }

    /**
     * Effective rights of the user, rows [MODULE_NAME, RIGHT_CODE, ACCESS_TYPE] of the granted
     * rights (the same rows the user gets at login).
     */
    public static Vector queryUserModulePermission(Connection cn, String strUserID) throws Exception
    {
        AppAuthenticator appAuth = new AppAuthenticator();
        appAuth.setConnection(cn);
        return appAuth.queryPermissionData(strUserID);
    }

    /**
     * Module/right tree with no access set: see queryTreeModuleRight.
     */
    public static Vector queryModuleRightStructure(Connection cn) throws Exception
    {
        PreparedStatement stmtRight = null;
        try
        {
            stmtRight = cn.prepareStatement("SELECT SEC_RIGHT.RIGHT_CODE, 'R', SEC_RIGHT.RIGHT_NAME, NULL "
                                            + "FROM SEC_MODULE_RIGHT, SEC_RIGHT "
                                            + "WHERE SEC_RIGHT.RIGHT_CODE = SEC_MODULE_RIGHT.RIGHT_CODE "
                                            + "AND SEC_MODULE_RIGHT.MODULE_ID = ? "
                                            + "ORDER BY SEC_RIGHT.RIGHT_CODE");
            return queryTreeModuleRight(cn, stmtRight);
        }
        finally
        {
            Database.closeObject(stmtRight);
        }
    }

    /**
     * Tree of 'G' and 'M' modules, siblings by ORD: [MODULE_ID, MODULE_TYPE, MODULE_NAME, "",
     * STATUS, INCLUDE_MENU, children]. The children of an 'M' row are its rights, the rows
     * stmtRight returns for the MODULE_ID (its only parameter): [RIGHT_CODE, "R", RIGHT_NAME,
     * access], a NULL access read as "".
     */
    public static Vector queryTreeModuleRight(Connection cn, PreparedStatement stmtRight)
        throws Exception
    {
        String strSQL = "SELECT module_id, module_type, module_name, status, include_menu, LEVEL "
                        + "FROM sec_module "
                        + "WHERE module_type IN ('G', 'M') "
                        + "START WITH parent_id IS NULL "
                        + "CONNECT BY PRIOR module_id = parent_id "
                        + "ORDER SIBLINGS BY ord";

        Vector vtModule = Database.executeQuery(cn, strSQL);
        // Cot 3 la quyen (rong), cot 4 la trang thai; LEVEL chuyen sang cot 6
        for (int iIndex = 0; iIndex < vtModule.size(); iIndex++)
        {
            Vector vtRow = (Vector) vtModule.elementAt(iIndex);
            vtRow.insertElementAt("", 3);
            vtRow.setElementAt(StringUtil.nvl(vtRow.elementAt(4), "0"), 4);
        }

        Vector vtTree = organizeTree(vtModule, 1, 6, "G", 1);

        // The rows are the same objects as in the tree, so the rights are added in place
        for (int iIndex = 0; iIndex < vtModule.size(); iIndex++)
        {
            Vector vtRow = (Vector) vtModule.elementAt(iIndex);
            if (!"M".equals(vtRow.elementAt(1)))
                continue;

            Vector vtRight = null;
            ResultSet rs = null;
            try
            {
                stmtRight.setString(1, (String) vtRow.elementAt(0));
                rs = stmtRight.executeQuery();
                vtRight = Database.convertToVector(rs);
            }
            finally
            {
                Database.closeObject(rs);
            }

            for (int iRight = 0; iRight < vtRight.size(); iRight++)
            {
                Vector vtRightRow = (Vector) vtRight.elementAt(iRight);
                vtRightRow.setElementAt(StringUtil.nvl(vtRightRow.elementAt(3), ""), 3);
            }
            vtRow.addElement(vtRight);
        }

        return vtTree;
    }

    /**
     * Marks the rights the user really holds: an 'R' row whose module name and right code are in
     * vtPermission ([MODULE_NAME, RIGHT_CODE, ACCESS_TYPE]) gets the access as a 5th element, which
     * the client shows as a running icon.
     */
    public static void setPermissionModules(Vector vtTree, Vector vtPermission)
    {
        for (int iIndex = 0; iIndex < vtTree.size(); iIndex++)
        {
            Vector vtRow = (Vector) vtTree.elementAt(iIndex);
            if (vtRow.size() <= 6 || !(vtRow.elementAt(6) instanceof Vector))
                continue;

            Vector vtChild = (Vector) vtRow.elementAt(6);
            if ("G".equals(vtRow.elementAt(1)))
            {
                setPermissionModules(vtChild, vtPermission);
            }
            else if ("M".equals(vtRow.elementAt(1)))
            {
                for (int iRight = 0; iRight < vtChild.size(); iRight++)
                {
                    Vector vtRight = (Vector) vtChild.elementAt(iRight);
                    for (int iPermission = 0; iPermission < vtPermission.size(); iPermission++)
                    {
                        Vector vtGrant = (Vector) vtPermission.elementAt(iPermission);
                        if (vtRow.elementAt(2).equals(vtGrant.elementAt(0))
                                && vtRight.elementAt(0).equals(vtGrant.elementAt(1)))
                        {
                            if (vtRight.size() < 5)
                                vtRight.addElement(vtGrant.elementAt(2));
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Rows [DATA_TYPE_ID, NAME] for the class type combo, by name.
     */
    public static Vector queryDataType(Connection cn) throws Exception
    {
        return Database.executeQuery(cn, "SELECT DATA_TYPE_ID, NAME FROM SEC_DATA_TYPE ORDER BY NAME");
    }

    /**
     * Class tree of one data type, siblings by code: [DATA_CLASS_ID, DATA_TYPE_ID, CODE, NAME,
     * DESCRIPTION, STATUS, "G", ACCESS_TYPE, children]. A class whose parent was deleted is shown
     * at the top, as the client places it.
     */
    public static Vector queryDataClassStructure(Connection cn, String strDataTypeID) throws Exception
    {
        String strSQL = "SELECT data_class_id, data_type_id, code, name, description, status, 'G', "
                        + "access_type, LEVEL "
                        + "FROM sec_data_class "
                        + "START WITH data_type_id = ? "
                        + "AND (parent_id IS NULL "
                        + "OR parent_id NOT IN (SELECT data_class_id FROM sec_data_class)) "
                        + "CONNECT BY PRIOR data_class_id = parent_id "
                        + "ORDER SIBLINGS BY code";

        return organizeTree(queryData(cn, strSQL, strDataTypeID), 1, 8, "G", 6);
    }

    /**
     * Runs the SQL_COMMAND of the data type and returns [value, label, "FALSE"] per row (column 1
     * of the command, or its value when it has one column). No type gives an empty Vector.
     */
    public static Vector getClassDetailStructure(Connection cn, String strDataTypeID) throws Exception
    {
        Vector vtReturn = new Vector();
        Vector vtType = queryData(cn, "SELECT SQL_COMMAND FROM SEC_DATA_TYPE WHERE DATA_TYPE_ID = ?",
                                  strDataTypeID);
        if (vtType.size() == 0)
            return vtReturn;

        String strCommand = StringUtil.nvl(((Vector) vtType.elementAt(0)).elementAt(0), "");
        if (strCommand.equals(""))
            return vtReturn;

        Vector vtData = Database.executeQuery(cn, strCommand);
        for (int iIndex = 0; iIndex < vtData.size(); iIndex++)
        {
            Vector vtRow = (Vector) vtData.elementAt(iIndex);
            Vector vtDetail = new Vector();
            vtDetail.addElement(vtRow.elementAt(0));
            vtDetail.addElement(vtRow.size() > 1 ? vtRow.elementAt(1) : vtRow.elementAt(0));
            vtDetail.addElement("FALSE");
            vtReturn.addElement(vtDetail);
        }
        return vtReturn;
    }

    /**
     * Log condition for one key, e.g. USER_ID='5'.
     */
    private static String getLogCondition(String strPrimaryKeyName, String strPrimaryKey)
    {
        return strPrimaryKeyName + "='" + StringEscapeUtil.escapeSql(strPrimaryKey) + "'";
    }
}
