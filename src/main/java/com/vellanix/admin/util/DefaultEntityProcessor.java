package com.vellanix.admin.util;

import com.vellanix.admin.bean.CommonBean;
import com.vellanix.dictionary.Dictionary;
import com.vellanix.sql.Database;
import com.vellanix.util.StringUtil;

import java.util.Vector;

/**
 * Lop xu ly mac dinh cho chuc nang bao tri thuc the
 */
public class DefaultEntityProcessor extends AppEntityProcessor {
	private String passedKey;
	// The table (Table=), its columns in row order with the primary key first (Columns=) and the
	// sequence of new keys (Sequence=, may be empty), read from resource/<getKey()>.txt, the form's file
	private String mstrTable;
	private String[] mastrColumn;
	private String mstrSequence;

	/**
	 * Constructor
	 * 
	 * @param strPassedKey
	 *            String
	 * @throws Exception
	 */
	public DefaultEntityProcessor(String strPassedKey) throws Exception {
		// The key is stored exactly as passed, including null.
		setPassedKey(strPassedKey);
		Dictionary dic = new Dictionary("resource/" + getKey() + ".txt");
		mstrTable = dic.getString("Table");
		mastrColumn = dic.getString("Columns").split("\\s*,\\s*");
		mstrSequence = dic.getString("Sequence");
	}

	/**
	 * Rows of the table, narrowed by the filled fields (a field is named after its column)
	 */
	public Vector onQuery() throws Exception {
		String[] astrValue = new String[mastrColumn.length];
		for (int iIndex = 0; iIndex < mastrColumn.length; iIndex++)
			astrValue[iIndex] = StringUtil.nvl(request.getString(mastrColumn[iIndex]), "");
		Vector vtPara = new Vector();
		String strSQL = "SELECT " + String.join(", ", mastrColumn) + " FROM " + mstrTable + " WHERE 1=1"
				+ CommonBean.getLikeCondition(mastrColumn, astrValue, vtPara) + " ORDER BY " + mastrColumn[0];
		return CommonBean.queryData(mcnMain, strSQL, vtPara);
	}

	/**
	 * The new key comes from the sequence, or without one from the field of the first column
	 */
	public void onInsert() throws Exception {
		if (mstrSequence.equals(""))
			mstrPrimaryKey = request.getString(mastrColumn[0]);
		else
			mstrPrimaryKey = Database.getSequenceValue(mcnMain, mstrSequence);
		String strSQL = "INSERT INTO " + mstrTable + "(" + String.join(", ", mastrColumn) + ") VALUES(?"
				+ ", ?".repeat(mastrColumn.length - 1) + ")";
		CommonBean.insertData(mcnMain, strSQL, mstrTable, mastrColumn[0], mstrPrimaryKey, getValues(), log, mstrLogID);
	}

	public void onUpdate() throws Exception {
		String strSQL = "UPDATE " + mstrTable + " SET ";
		for (int iIndex = 1; iIndex < mastrColumn.length; iIndex++)
			strSQL += (iIndex > 1 ? ", " : "") + mastrColumn[iIndex] + "=?";
		strSQL += " WHERE " + mastrColumn[0] + "=?";
		CommonBean.updateData(mcnMain, strSQL, getValues(), mstrTable, mastrColumn[0], mstrPrimaryKey, log, mstrLogID);
	}

	public void onDelete() throws Exception {
		CommonBean.deleteData(mcnMain, "DELETE FROM " + mstrTable + " WHERE " + mastrColumn[0] + "=?", mstrTable,
				mastrColumn[0], mstrPrimaryKey, log, mstrLogID);
	}

	/**
	 * Values of the columns after the primary key, from the fields of the same names
	 */
	private Vector getValues() {
		Vector vtValue = new Vector();
		for (int iIndex = 1; iIndex < mastrColumn.length; iIndex++)
			vtValue.addElement(request.getString(mastrColumn[iIndex]));
		return vtValue;
	}

	/**
	 * The action log names the module, which is the passed key
	 */
	public String getModuleName() {
		return getPassedKey();
	}

	/**
	 * Phuong thuc lay khoa doi tuong
	 * 
	 * @return String
	 */
	public String getKey() {
		// Dots become slashes, e.g. a.b.c gives a/b/c.
		return StringUtil.replaceAll(getPassedKey(), ".", "/");
	}

	/**
	 * Phuong thuc lay khoa doi tuong truyen vao
	 * 
	 * @return String
	 */
	public String getPassedKey() {
		return this.passedKey;
	}

	/**
	 * Phuong thuc dat gia tri cho khoa doi tuong truyen vao
	 * 
	 * @param passedKey
	 *            String
	 */
	public void setPassedKey(String passedKey) {
		this.passedKey = passedKey;
	}
}
