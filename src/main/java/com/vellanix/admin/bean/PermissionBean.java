/*
 * Handles an admin web session's security: login, password change, and the permission and menu
 * data sent to the client. login runs its checks in order (password, open sessions per user,
 * password expiry, client IP, access time) and then loads module rights. Any early return or
 * exception leaves bLoggedIn false, so the finally block takes the user off the session. IP and
 * module rights come from SQL that first copies the user's group ancestry into sec_group_temp on
 * mcnMain and then keeps, for each address or right, the grant from the closest level. Per-user
 * results are held in one PermissionCache entry, and the menu tree under one shared key.
 */
package com.vellanix.admin.bean;

import com.vellanix.admin.util.AppAuthenticator;
import com.vellanix.admin.util.AppProcessor;
import com.vellanix.sql.Database;
import com.vellanix.util.AppException;
import com.vellanix.util.Cache;
import com.vellanix.util.CachedObject;
import com.vellanix.util.DBTableAuthenticator;
import com.vellanix.util.NumberUtil;
import com.vellanix.util.StringUtil;
import com.vellanix.util.WildcardFilter;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 * The fields request, response, server, authenticator and mcnMain are not declared here and come
 * from AppProcessor.
 */
public class PermissionBean extends AppProcessor
{
    /**
     * RealPassword goes through validatePassword before the old and new passwords reach the
     * authenticator for the session user, so an invalid value stops the change.
     */
    public void changePassword() throws Exception
    {
        try
        {
            open(true);

            String strOldPassword = request.getString("OldPassword");
            String strNewPassword = request.getString("NewPassword");
            String strRealPassword = request.getString("RealPassword");
            authenticator.validatePassword(strRealPassword);
            authenticator.changePassword(server.sessionUserName,
                                       strOldPassword, strNewPassword);
            // After a successful change the session no longer carries the expired flag that login
            // may have set.
            server.session.removeAttribute("PasswordExpired");
        }
        finally
        {
            // Runs even when validation or the change throws, so the connection opened above is
            // always closed.
            close();
        }
    }

    public void login() throws Exception
    {
        // Set only when every check has passed; a refused login takes the user off the session.
        boolean bLoggedIn = false;
        try
        {
            // A new login drops the expired flag of an earlier login in this session.
            server.session.removeAttribute("PasswordExpired");
            open();

            
            // The previous identity is removed before verification, so a failed verification
            // cannot leave an earlier user attached to this session.
            server.session.removeAttribute("sessionUserID");
            server.session.removeAttribute("sessionUserName");
            
            String strUserName = request.getString("strUserName");
            String strPassword = request.getString("strPassword");
            // A missing user name becomes the empty string, so verification and the stored session
            // name never receive null.
            if (strUserName == null)
                strUserName = "";
                
            // The user ID returned here becomes the session identity; if verification throws, no
            // later check runs and the finally block clears the session attributes.
            server.sessionUserID = authenticator.verifyPassword(strUserName, strPassword);
            server.sessionUserName = strUserName;

            // truong hop ko dc mo 2 session/1 user
            server.session.setAttribute("sessionUserID", server.sessionUserID);
            // Both attributes are set before checkSessionUser, which counts sessions by their
            // sessionUserName attribute, so this session counts toward the limit.
            server.session.setAttribute("sessionUserName", server.sessionUserName);
            // Force mode needs DestroyIfExceed equal to TRUE in any case; a missing value becomes
            // the empty string and means false.
            boolean bDestroy = StringUtil.nvl(request.getString("DestroyIfExceed"), "").equalsIgnoreCase("TRUE");
            if(!checkSessionUser(mcnMain, bDestroy, server.session))
            {
                // bLoggedIn is still false here, so the finally block removes the user from this
                // session; the client can retry with DestroyIfExceed set to TRUE.
                response.setString("MaxSessionExceeded", "");
                return;
            }
            //Check pass
            if (authenticator.isPasswordExpired(server.sessionUserID))
            {
                // An expired password does not stop the login; the flag goes to the client and
                // stays on the session until changePassword or the next login removes it.
                response.setString("PasswordExpired", "");
                server.session.setAttribute("PasswordExpired", "");
            }

            //Check IP
            checkIP(InetAddress.getByName(server.httpRequest.getRemoteAddr()), server.sessionUserID);
            //Check thoi gian
            if (!authenticator.checkAccessTime(server.sessionUserID))
                throw new AppException("FSS-00013");

            // The user named system gets an empty permission vector; other users get their module
            // rights, which requires authenticator to be a DBTableAuthenticator for the cast.
            if (server.sessionUserName.equals("system"))
                response.setVector("vtPermission", new Vector());
            else
                response.setVector("vtPermission",
                               queryPermissionData((DBTableAuthenticator) authenticator, server.sessionUserID));
            // Reached only after every check passed without an exception or early return.
            bLoggedIn = true;
        }
        finally
        {
            if (!bLoggedIn)
            {
                server.session.removeAttribute("sessionUserID");
                server.session.removeAttribute("sessionUserName");
            }
            close();
        }
    }

    /**
     * Opens its own connection and asks the authenticator for the session user's rights, unlike
     * the two-argument overload, which uses mcnMain as the caller opened it and reads through the
     * per-user cache.
     */
    public Vector queryPermissionData() throws Exception
    {
        try
        {
            open();
            return authenticator.queryPermissionData(server.sessionUserID);
        }
        finally
        {
            close();
        }
    }

    /**
     * Enforces the MAX_OPEN_SESSION_USER policy; a missing, non-numeric or zero value means no
     * limit. Example: limit 2 and three matching sessions including this one gives count 3;
     * without force the result is false, with force one other session is invalidated and count
     * drops to 2.
     */
    public boolean checkSessionUser(Connection cn, boolean bDestroyIfExceed, HttpSession currentSession) throws Exception
    {
        AppAuthenticator appAuth = new AppAuthenticator();
        appAuth.setConnection(cn);

        String strLimitUser = AppAuthenticator.getPolicy(cn,"MAX_OPEN_SESSION_USER");
        if(strLimitUser != null && NumberUtil.isNumber(strLimitUser))
        {
            int iLimitUser = Integer.parseInt(AppAuthenticator.getPolicy(cn,"MAX_OPEN_SESSION_USER"));
            if(iLimitUser == 0)
                return true;
            Vector vtSession = SessionListener.mvtActiveSession;
            Vector vtSessionTemp = new Vector();
            int count = 0;
            // Only sessions whose sessionUserName equals the session user's name are counted;
            // sessions without the attribute are ignored.
            for(int i=0; i<vtSession.size(); i++)
            {
                HttpSession httpSess = (HttpSession)vtSession.elementAt(i);

                if ( (httpSess.getAttribute("sessionUserName") != null)&&
                    (httpSess.getAttribute("sessionUserName").equals(server.sessionUserName)))
                {
                    vtSessionTemp.addElement(httpSess);
                    count++;
                }
            }

            if(count > iLimitUser) // neu vuot qua cho phep
            {
                if(!bDestroyIfExceed) // neu ko force; cho nguoi dung chon
                    return false;
                else // force
                {
                    // tu dong destroy mot so session
                    int j = 0;
                    // j advances only past the current session; after removeElementAt the next
                    // session moves into index j, so j must stay where it is.
                    while(count > iLimitUser)
                    {
                        if( vtSessionTemp.elementAt(j) == currentSession) // neu la session hien tai
                        {
                            j++;
                            continue;
                        }

                        ( (HttpSession) vtSessionTemp.elementAt(j)).invalidate();
                        vtSessionTemp.removeElementAt(j);
                        count--;
                    }
                }
            }
            return true;
        }
        else
            return true;
    }

    /**
     * Builds the menu tree once and shares it for all users under one fixed cache key until the
     * entry expires.
     */
    public Vector queryMenuData() throws Exception
    {
        AdminCacheKey key = new AdminCacheKey("PermissionBean.queryMenuData");

        // When the cache asks for a check, the configuration check runs on its own open and close
        // before the lookup below.
        if (Cache.shouldCheckCacheNow())
        {
            try
            {
                open();
                AppAuthenticator.checkConfigurationChange(mcnMain);
            }
            finally
            {
                close();
            }
        }

        CachedObject cache = Cache.getCache(key);

        if (cache == null)
        {
            try
            {
                open();

                // Selects active modules with include_menu 1 or 3, walked from the roots with
                // their LEVEL, leaving out every module below a group (type G) whose status is 0
                // or null; ORDER SIBLINGS BY keeps ord order among children of one parent.
                String strSQL = "SELECT module_id, module_name, module_type, LEVEL "
                                + "FROM sec_module "
                                +
                                " WHERE NVL (status, 0) > 0 AND include_menu IN (1, 3) "
                                + " AND module_id NOT IN "
                                +
                                "(SELECT module_id "
                                + "FROM sec_module "
                                +
                                "START WITH parent_id IN (SELECT module_id "
                                +
                                "FROM sec_module "
                                +
                                "WHERE NVL (status, 0) = 0 "
                                +
                                "AND module_type = 'G') "
                                + "CONNECT BY PRIOR module_id = parent_id) "
                                + "START WITH parent_id IS NULL "
                                + "CONNECT BY PRIOR module_id = parent_id "

                                // Oracle specific
                                + " ORDER SIBLINGS BY ord";

                // The rows come back in tree-walk order, and CommonBean.organizeTree turns this
                // flat list into the menu tree.
                Vector vtMenuTree  = CommonBean.organizeTree(Database.executeQuery(mcnMain, strSQL), 1, 3, "G", 2);

                // The entry expires CACHE_DURATION milliseconds after it is built.
                cache = new CachedObject(vtMenuTree, System.currentTimeMillis() +
                                         Cache.CACHE_DURATION);
                Cache.putCache(key, cache);
            }
            finally
            {
                close();
            }
        }

        return (Vector) cache.mobjData;
    }

    /**
     * Rows from getIPData hold an address pattern and a grant flag. The first pattern matching the
     * client address decides: flag 1 returns normally, anything else stops the scan. No match, a
     * deny or an empty address all raise FSS-00022.
     */
    public void checkIP(InetAddress ipaddress, String strUserID) throws Exception
    {
        String strHostAddress = ipaddress.getHostAddress();

        if ((strHostAddress == null) || (strHostAddress.length() == 0))
            throw new AppException("FSS-00022", "DBTableAuthenticator.checkIP",
                                   strHostAddress);

        Vector vtIP = getIPData((DBTableAuthenticator) authenticator, strUserID);

        // The first matching IP pattern decides
        for (int iIndex = 0; iIndex < vtIP.size(); iIndex++)
        {
            Vector vtRow = (Vector) vtIP.elementAt(iIndex);

            if (WildcardFilter.match((String) vtRow.elementAt(0), strHostAddress))
            {
                if ("1".equals(vtRow.elementAt(1)))
                    return;
                else
                    break;
            }
        }

        throw new AppException("FSS-00022", "DBTableAuthenticator.checkIP",
                               strHostAddress);

    }

    /**
     * With caching on, IP rows live in the user's PermissionCache entry. A missing entry is
     * created with empty vectors and registered before filling, so later module lookups for the
     * same user reuse it. With caching off, every call queries.
     */
    public Vector getIPData(DBTableAuthenticator dbTableAuthenticator,
                            String strUserID) throws Exception
    {
        if (dbTableAuthenticator.usingCache())
        {
            PermissionCacheKey key = new PermissionCacheKey(strUserID);

            if (Cache.shouldCheckCacheNow())
            {
                dbTableAuthenticator.checkConfigurationChange();
            }

            PermissionCache cache = (PermissionCache) Cache.getCache(key);

            if (cache == null)
            {
                cache = new PermissionCache();
                cache.mstrUserID = strUserID;
                cache.mlExpireTime = System.currentTimeMillis() +
                                     Cache.CACHE_DURATION;

                Cache.putCache(key, cache);
            }

            // Filled on first use; the IP and module lists of one entry are loaded independently.
            if (cache.mvtIPData == null)
            {
                cache.mvtIPData = queryIPData(strUserID);
            }
            return cache.mvtIPData;
        }
        return queryIPData(strUserID);
    }

    /**
     * Each grant row gets a level: 0 for the user, the group depth for groups, 1000 for defaults.
     * MIN of 2 times level plus grant_type picks the closest level, and MOD 2 recovers its grant.
     * Example with grant_type 0 or 1: a user row granting 0 scores 0, and a direct-group row
     * granting 1 scores 3, so MIN is 0 and the address is dropped.
     */
    public Vector queryIPData(String strUserID) throws Exception
    {
        // Groups of the user are stored in a temp table for the main query

        String strSQLInsert = "INSERT INTO sec_group_temp "
                              + "            (GROUP_ID, child_level "
                              + "            ) "
                              + "     VALUES (?, ? "
                              + "            ) ";

        // Walks upward from the user's direct groups through parent_group; direct groups get LEVEL
        // 1 and each ancestor one more, and only active groups are kept.
        String strSQLTemp = "SELECT     sg.GROUP_ID, LEVEL child_level "
                            + "      FROM sec_group sg "
                            + "     WHERE NVL (status, 0) > 0 "
                            + "START WITH sg.GROUP_ID IN (SELECT sgu.GROUP_ID "
                            + "                             FROM sec_group_user sgu "
                            + "                            WHERE sgu.user_id = ?) "
                            + "CONNECT BY PRIOR sg.parent_group = sg.GROUP_ID";

        // Single quotes are doubled because the user ID is written into the main query as a string
        // literal.
        String strUserIDLiteral = (strUserID == null) ? null : strUserID.replace("'", "''");

        // Just for checking Ip. User with Permission > 0 is allowed

        String strSQL = "SELECT   SID.ip_address, "
                        +
                        "         MOD (MIN (2 * child_level + sir.grant_type), 2) grant_type "
                        + "    FROM sec_ip si, "
                        + "         sec_ip_detail SID, "
                        + "         (SELECT siu.ip_id, siu.grant_type, 0 child_level "
                        + "            FROM sec_ip_user siu "
                        + "           WHERE siu.user_id = '" + strUserIDLiteral + "' "
                        + "          UNION ALL "
                        + "          SELECT si.ip_id, si.grant_type, 1000 child_level "
                        + "            FROM sec_ip si "
                        + "           WHERE si.grant_type > 0 "
                        + "          UNION ALL "
                        + "          SELECT DISTINCT sig.ip_id, sig.grant_type, sg.child_level "
                        + "                     FROM sec_ip_group sig, sec_group_temp sg "
                        + "                    WHERE sig.GROUP_ID = sg.GROUP_ID) sir "
                        + "   WHERE si.ip_id = SID.ip_id "
                        + "     AND SID.ip_id = sir.ip_id "
                        + "     AND NVL (si.status, 0) > 0 "
                        + "GROUP BY SID.ip_address "
                        + "  HAVING MOD (MIN (2 * child_level + sir.grant_type), 2) > 0";

        PreparedStatement stmtTemp = null;
        ResultSet rsTemp = null;
        PreparedStatement stmtInsert = null;
        Vector vvctData = new Vector();

        try
        {
            // Autocommit is off, so the temp-table inserts and the main query run in one
            // transaction, which the finally block commits.
            mcnMain.setAutoCommit(false);
            stmtTemp = mcnMain.prepareStatement(strSQLTemp);
            stmtTemp.setString(1, strUserID);
            stmtInsert = mcnMain.prepareStatement(strSQLInsert);
            rsTemp = stmtTemp.executeQuery();

            while (rsTemp.next())
            {
                // GROUP_ID and CHILD_LEVEL are read as strings and bound as strings into the temp
                // table.
                stmtInsert.setString(1, rsTemp.getString("GROUP_ID"));
                stmtInsert.setString(2, rsTemp.getString("CHILD_LEVEL"));
                stmtInsert.executeUpdate();
            }

            // The main query joins sec_group_temp, so it must run after the insert loop, in the
            // same transaction.
            vvctData = Database.executeQuery(mcnMain, strSQL);
        }
        finally
        {
            Database.closeObject(rsTemp);
            Database.closeObject(stmtTemp);
            Database.closeObject(stmtInsert);
            // Commit and autocommit restore also run when a statement failed, so the connection
            // returns to autocommit either way.
            mcnMain.commit();
            mcnMain.setAutoCommit(true);
        }

        return vvctData;
    }

    /**
     * Same cache pattern as getIPData, but it fills the module list of the shared per-user entry.
     */
    public Vector getModuleData(DBTableAuthenticator dbTableAuthenticator,
                                String strUserID) throws Exception
    {
        if (dbTableAuthenticator.usingCache())
        {
            PermissionCacheKey key = new PermissionCacheKey(strUserID);

            if (Cache.shouldCheckCacheNow())
            {
                dbTableAuthenticator.checkConfigurationChange();
            }

            PermissionCache cache = (PermissionCache) Cache.getCache(key);

            if (cache == null)
            {
                cache = new PermissionCache();
                cache.mstrUserID = strUserID;
                cache.mlExpireTime = System.currentTimeMillis() +
                                     Cache.CACHE_DURATION;

                Cache.putCache(key, cache);
            }

            if (cache.mvtModuleData == null)
            {
                cache.mvtModuleData = queryModuleData(strUserID);
            }
            return cache.mvtModuleData;
        }
        return queryModuleData(strUserID);
    }

    /**
     * Resolves each module name and right code with the same closest-level rule as queryIPData;
     * group rows come from sec_group_module, and defaults come from sec_module_right rows with
     * access_type above 0.
     */
    public Vector queryModuleData(String strUserID) throws Exception
    {
        // Groups of the user are stored in a temp table for the main query

        String strSQLInsert = "INSERT INTO sec_group_temp "
                              + "            (GROUP_ID, child_level "
                              + "            ) "
                              + "     VALUES (?, ? "
                              + "            ) ";

        String strSQLTemp = "SELECT     sg.GROUP_ID, LEVEL child_level "
                            + "      FROM sec_group sg "
                            + "     WHERE NVL (status, 0) > 0 "
                            + "START WITH sg.GROUP_ID IN (SELECT sgu.GROUP_ID "
                            + "                             FROM sec_group_user sgu "
                            + "                            WHERE sgu.user_id = ?) "
                            + "CONNECT BY PRIOR sg.parent_group = sg.GROUP_ID";

        String strUserIDLiteral = (strUserID == null) ? null : strUserID.replace("'", "''");

        // Module rights of the user; the closest level (user, group, default) decides
        String strSQL =
                "SELECT   sm.module_name, smr.right_code, "
                +
                "         MOD (MIN (2 * child_level + access_type), 2) access_type "
                + "    FROM sec_module sm, "
                + "         (SELECT SUM.module_id, SUM.right_code, SUM.access_type, "
                + "                 0 child_level "
                + "            FROM sec_user_module SUM, sec_module_right smr "
                + "           WHERE SUM.module_id = smr.module_id "
                + "             AND SUM.right_code = smr.right_code "
                + "             AND SUM.user_id = '" + strUserIDLiteral + "' "
                + "          UNION ALL "
                + "          SELECT smr.module_id, smr.right_code, smr.access_type, "
                + "                 1000 child_level "
                + "            FROM sec_module_right smr "
                + "           WHERE smr.access_type > 0 "
                + "          UNION ALL "
                +
                "          SELECT DISTINCT sgm.module_id, sgm.right_code, sgm.access_type, "
                + "                          sg.child_level "
                + "                     FROM sec_group_module sgm, "
                + "                          sec_module_right smr, "
                + "                          sec_group_temp sg "
                + "                    WHERE sgm.GROUP_ID = sg.GROUP_ID "
                + "                      AND sgm.module_id = smr.module_id) smr "
                + "   WHERE sm.module_id = smr.module_id AND NVL (sm.status, 0) > 0 "
                + "GROUP BY sm.module_name, smr.right_code "
                + "  HAVING MOD (MIN (2 * child_level + access_type), 2) > 0 ";

        PreparedStatement stmtTemp = null;
        ResultSet rsTemp = null;
        PreparedStatement stmtInsert = null;
        Vector vvctData = new Vector();

        try
        {
            mcnMain.setAutoCommit(false);
            stmtTemp = mcnMain.prepareStatement(strSQLTemp);
            stmtTemp.setString(1, strUserID);
            stmtInsert = mcnMain.prepareStatement(strSQLInsert);
            rsTemp = stmtTemp.executeQuery();

            while (rsTemp.next())
            {
                stmtInsert.setString(1, rsTemp.getString("GROUP_ID"));
                stmtInsert.setString(2, rsTemp.getString("CHILD_LEVEL"));
                stmtInsert.executeUpdate();
            }

            vvctData = Database.executeQuery(mcnMain, strSQL);
        }
        finally
        {
            Database.closeObject(rsTemp);
            Database.closeObject(stmtTemp);
            Database.closeObject(stmtInsert);
            mcnMain.commit();
            mcnMain.setAutoCommit(true);
            // Unlike queryIPData, this finally block also closes mcnMain after restoring
            // autocommit.
            Database.closeObject(mcnMain);
        }

        return vvctData;
    }

    /**
     * login's vtPermission is therefore rows of module name, right code and access type for the
     * given user, read through the per-user cache.
     */
    public Vector queryPermissionData(DBTableAuthenticator dbTableAuthenticator,
                                      String strUserID) throws Exception
    {
        return getModuleData(dbTableAuthenticator, strUserID);
    }

    /**
     * Per-user cache entry; its vectors stay null until the matching lookup fills them, and its
     * expiry is set when getIPData or getModuleData creates it.
     */
    class PermissionCache extends CachedObject
    {
        public String mstrUserID;
        public Vector mvtIPData;
        public Vector mvtModuleData;
        public Vector mvtScheduleData;

        public PermissionCache()
        {
            super();
        }
    }

    /**
     * Wraps a user ID so equals and hashCode follow the wrapped value; equals also requires
     * another PermissionCacheKey, so it never matches a key of a different type in the shared
     * Cache.
     */
    final class PermissionCacheKey
    {
        public Object objKey;

        public PermissionCacheKey(Object key)
        {
            super();
            objKey = key;
        }

        public int hashCode()
        {
            return objKey.hashCode();
        }

        public boolean equals(Object obj)
        {
            return (obj instanceof PermissionCacheKey) &&
                    ((objKey.equals(((PermissionCacheKey) obj).objKey)));
        }

    }

}
