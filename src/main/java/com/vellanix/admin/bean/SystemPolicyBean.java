/*
 * Reads and saves system policies, stored as POLICY_TYPE/POLICY_VALUE rows in SEC_SYSTEM_POLICY.
 * loadParameter fills parallel name and value vectors, onUpdate writes them, and onQuery reads the
 * table through CommonBean.queryCachedData. Insert and delete do nothing.
 */
package com.vellanix.admin.bean;

import com.vellanix.admin.util.AppAuthenticator;
import com.vellanix.admin.util.AppEntityProcessor;
import com.vellanix.util.StringEscapeUtil;
import com.vellanix.util.StringUtil;

import java.sql.PreparedStatement;
import java.util.Vector;

/**
 * Policy bean
 */
public class SystemPolicyBean extends AppEntityProcessor {
    /**
     * Parallel to mvtValue: the name at an index pairs with the value at the same index.
     */
    public Vector mvtName;
    public Vector mvtValue;

    public void onInsert() throws Exception {
    }

    public Vector onQuery() throws Exception {
        return CommonBean.queryCachedData(this.mcnMain,"SystemPolicyBean.onQuery","SELECT * FROM SEC_SYSTEM_POLICY");
    }

    /**
     * Upserts each pair by trying an UPDATE first and inserting the policy when no row changed.
     * Only as many pairs as the shorter vector holds are written, so 3 names and 2 values write 2
     * policies. The configuration notice is sent once, after all pairs.
     */
    public void onUpdate() throws Exception {
        int iCount = this.mvtName.size();
        if (iCount>this.mvtValue.size()) iCount = this.mvtValue.size();
        for(int iIndex=0;iIndex<iCount;iIndex++) {
            String strName = StringUtil.nvl(this.mvtName.elementAt(iIndex),"");
            String strValue = StringUtil.nvl(this.mvtValue.elementAt(iIndex),"");
            Vector vtChangeID = log.logBeforeUpdate(mstrLogID,"SEC_SYSTEM_POLICY","POLICY_TYPE='"+StringEscapeUtil.escapeSql(strName)+"'");
            String strSQL = "UPDATE SEC_SYSTEM_POLICY SET POLICY_VALUE=? WHERE POLICY_TYPE=?";
            PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
            stmt.setString(1,strValue);
            stmt.setString(2,strName);
            // Declared outside the try so that its count can be read after the finally block
            // closes the statement.
            int iReturn;
            try {
                iReturn = stmt.executeUpdate();
            } finally {
                stmt.close();
            }
            log.logAfterUpdate(vtChangeID);
            // Inserts the policy when no existing row was updated
            if (iReturn<=0) {
                strSQL = "INSERT INTO SEC_SYSTEM_POLICY(POLICY_TYPE,POLICY_VALUE) VALUES(?,?)";
                stmt = mcnMain.prepareStatement(strSQL);
                stmt.setString(1,strName);
                stmt.setString(2,strValue);
                try {
                    stmt.executeUpdate();
                } finally {
                    stmt.close();
                }
                log.logAfterInsert(mstrLogID,"SEC_SYSTEM_POLICY","POLICY_TYPE='"+StringEscapeUtil.escapeSql(strName)+"'");
            }
        }
        AppAuthenticator.notifyConfigurationChanged(this.mcnMain);
    }

    public void onDelete() throws Exception {
    }

    /**
     * Missing vectors become empty ones, so onUpdate writes nothing but still sends the notice.
     */
    public void loadParameter()  {
        super.loadParameter();
        this.mvtName = request.getVector("mvtName");
        if (this.mvtName==null) this.mvtName = new Vector();
        this.mvtValue = request.getVector("mvtValue");
        if (this.mvtValue==null) this.mvtValue = new Vector();
    }

    public void storeParameter() {
        super.storeParameter();
        this.response.setVector("mvtName",this.mvtName);
        this.response.setVector("mvtValue",this.mvtValue);
    }

    public String getModuleName() { return "com.vellanix.admin.form.FormSystemPolicy"; }
}
