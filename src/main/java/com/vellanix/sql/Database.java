package com.vellanix.sql;

import com.vellanix.util.StringUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

/**
 * Cac ham truy van CSDL
 */
public class Database {
	/**
	 * Thuc hien cau lenh SELECT, tra ve Vector cac dong, moi o la chuoi (NULL thanh "")
	 */
	public static Vector executeQuery(Connection cn, String strSQL) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = cn.createStatement();
			rs = stmt.executeQuery(strSQL);
			return convertToVector(rs);
		} finally {
			closeObject(rs);
			closeObject(stmt);
		}
	}

	/**
	 * Chuyen ResultSet thanh Vector cac dong, NULL thanh ""; khong dong rs
	 */
	public static Vector convertToVector(ResultSet rs) throws Exception {
		Vector vtReturn = new Vector();
		int iColumnCount = rs.getMetaData().getColumnCount();
		while (rs.next()) {
			Vector vtRow = new Vector(iColumnCount);
			for (int i = 1; i <= iColumnCount; i++)
				vtRow.addElement(StringUtil.nvl(rs.getString(i), ""));
			vtReturn.addElement(vtRow);
		}
		return vtReturn;
	}

	/**
	 * Lay gia tri tiep theo cua sequence
	 */
	public static String getSequenceValue(Connection cn, String strSequence) throws Exception {
		Vector vt = executeQuery(cn, "SELECT " + strSequence + ".NEXTVAL FROM DUAL");
		return (String) ((Vector) vt.elementAt(0)).elementAt(0);
	}

	/**
	 * Dong Connection, Statement hoac ResultSet; bo qua null va moi loi
	 */
	public static void closeObject(Object obj) {
		try {
			if (obj instanceof ResultSet)
				((ResultSet) obj).close();
			else if (obj instanceof Statement)
				((Statement) obj).close();
			else if (obj instanceof Connection)
				((Connection) obj).close();
		} catch (Exception ex) {
		}
	}
}
