package com.vellanix.util;

import com.vellanix.sql.Database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Vector;

/**
 * Ghi nhat ky thao tac: SEC_MODULE_LOG (mot dong moi thao tac), SEC_TABLE_LOG (mot dong moi ban ghi
 * bi thay doi) va SEC_COLUMN_LOG (gia tri cu/moi cua tung cot)
 */
public class DBTableLogUtil {
	private Connection mcn;
	private String mstrIPAddress;

	public void setConnection(Connection cn) {
		mcn = cn;
	}

	public void setIPAddress(String strIPAddress) {
		mstrIPAddress = strIPAddress;
	}

	/**
	 * Ghi dong dau cua mot thao tac, tra ve LOG_ID
	 */
	public String logHeader(String strModuleName, String strUserName, String strActionType) throws Exception {
		String strLogID = Database.getSequenceValue(mcn, "SEC_MODULE_LOG_SEQ");
		execute("INSERT INTO SEC_MODULE_LOG(LOG_ID,LOG_DATE,USER_ID,IP_ADDRESS,MODULE_ID,ACTION_TYPE) VALUES(?,SYSDATE,"
				+ "(SELECT USER_ID FROM SEC_USER WHERE UPPER(USER_NAME)=UPPER(?)),?,"
				+ "(SELECT MODULE_ID FROM SEC_MODULE WHERE MODULE_NAME=?),?)",
				strLogID, strUserName, mstrIPAddress, strModuleName, strActionType);
		return strLogID;
	}

	/**
	 * Ghi gia tri moi cua cac ban ghi vua them
	 */
	public void logAfterInsert(String strLogID, String strTable, String strCondition) throws Exception {
		logRow(strLogID, strTable, strCondition, "I");
	}

	/**
	 * Ghi gia tri cu cua cac ban ghi sap sua; tra ve cac dong [CHANGE_ID, bang, ROWID] cho
	 * logAfterUpdate
	 */
	public Vector logBeforeUpdate(String strLogID, String strTable, String strCondition) throws Exception {
		return logRow(strLogID, strTable, strCondition, "U");
	}

	/**
	 * Doc lai cac ban ghi da sua, ghi gia tri moi va bo cac cot khong doi
	 */
	public void logAfterUpdate(Vector vtChange) throws Exception {
		for (int i = 0; i < vtChange.size(); i++) {
			Vector vtRow = (Vector) vtChange.elementAt(i);
			String strChangeID = (String) vtRow.elementAt(0);
			Vector vtColumn = new Vector();
			Vector vtData = queryRow("SELECT t.* FROM " + vtRow.elementAt(1) + " t WHERE ROWID=?", vtColumn,
					(String) vtRow.elementAt(2));
			Vector vtValue = vtData.size() > 0 ? (Vector) vtData.elementAt(0) : new Vector();
			vtValue.setSize(vtColumn.size());
			for (int j = 0; j < vtColumn.size(); j++)
				execute("UPDATE SEC_COLUMN_LOG SET NEW_VALUE=? WHERE CHANGE_ID=? AND COLUMN_NAME=?",
						(String) vtValue.elementAt(j), strChangeID, (String) vtColumn.elementAt(j));
			execute("DELETE FROM SEC_COLUMN_LOG WHERE CHANGE_ID=?"
					+ " AND (OLD_VALUE=NEW_VALUE OR (OLD_VALUE IS NULL AND NEW_VALUE IS NULL))", strChangeID);
		}
	}

	/**
	 * Ghi gia tri cu cua cac ban ghi sap xoa
	 */
	public void logBeforeDelete(String strLogID, String strTable, String strCondition) throws Exception {
		logRow(strLogID, strTable, strCondition, "D");
	}

	/**
	 * Ghi mot dong SEC_TABLE_LOG va cac dong SEC_COLUMN_LOG cho moi ban ghi thoa strCondition. Them
	 * ghi NEW_VALUE, xoa ghi OLD_VALUE, bo qua cot rong (NULL); sua ghi OLD_VALUE cho moi cot
	 */
	private Vector logRow(String strLogID, String strTable, String strCondition, String strAction) throws Exception {
		Vector vtReturn = new Vector();
		Vector vtColumn = new Vector();
		Vector vtData = queryRow("SELECT ROWID, t.* FROM " + strTable + " t WHERE " + strCondition, vtColumn);
		String strSQLColumn = strAction.equals("I") ? "INSERT INTO SEC_COLUMN_LOG(CHANGE_ID,COLUMN_NAME,NEW_VALUE) VALUES(?,?,?)"
				: "INSERT INTO SEC_COLUMN_LOG(CHANGE_ID,COLUMN_NAME,OLD_VALUE) VALUES(?,?,?)";
		for (int i = 0; i < vtData.size(); i++) {
			Vector vtRow = (Vector) vtData.elementAt(i);
			String strChangeID = Database.getSequenceValue(mcn, "SEC_CHANGE_LOG_SEQ");
			execute("INSERT INTO SEC_TABLE_LOG(CHANGE_ID,LOG_ID,TABLE_NAME,ROW_ID,ACTION_TYPE) VALUES(?,?,?,?,?)",
					strChangeID, strLogID, strTable.toUpperCase(), (String) vtRow.elementAt(0), strAction);
			// Cot 0 la ROWID
			for (int j = 1; j < vtColumn.size(); j++) {
				if (!vtRow.elementAt(j).equals("") || strAction.equals("U"))
					execute(strSQLColumn, strChangeID, (String) vtColumn.elementAt(j), (String) vtRow.elementAt(j));
			}
			Vector vtChange = new Vector();
			vtChange.addElement(strChangeID);
			vtChange.addElement(strTable);
			vtChange.addElement(vtRow.elementAt(0));
			vtReturn.addElement(vtChange);
		}
		return vtReturn;
	}

	/**
	 * Doc cac dong cua cau lenh; ten cot (chu hoa) dua vao vtColumn
	 */
	private Vector queryRow(String strSQL, Vector vtColumn, String... astrParam) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = DBTableAuthenticator.prepare(mcn, strSQL, astrParam);
			rs = stmt.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++)
				vtColumn.addElement(md.getColumnName(i).toUpperCase());
			return Database.convertToVector(rs);
		} finally {
			Database.closeObject(rs);
			Database.closeObject(stmt);
		}
	}

	private int execute(String strSQL, String... astrParam) throws Exception {
		return DBTableAuthenticator.execute(mcn, strSQL, astrParam);
	}
}
