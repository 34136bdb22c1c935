package com.vellanix.ddtp;

import java.util.Vector;

/**
 * Lop xu ly bao tri thuc the. Cac ham insert, update, delete, query, fetch goi onInsert, onUpdate,
 * onDelete, onQuery, onFetch tren ket noi da mo; insert, update, delete ghi nhat ky va commit (loi
 * thi rollback). Ham khac duoc goi truc tiep. Truoc moi ham doc tham so (loadParameter), sau do ghi
 * ket qua (storeParameter).
 */
public abstract class DBEntityServletProcessor extends DBServletProcessor {
	protected String mstrPrimaryKey;
	protected String mstrLogID;

	public void loadParameter() {
		mstrPrimaryKey = request.getString("mstrPrimaryKey");
	}

	public void storeParameter() {
		response.setString("mstrPrimaryKey", mstrPrimaryKey);
	}

	public String getModuleName() {
		return getClass().getName();
	}

	public void onInsert() throws Exception {
	}

	public void onUpdate() throws Exception {
	}

	public void onDelete() throws Exception {
	}

	public Vector onQuery() throws Exception {
		return new Vector();
	}

	public void onFetch() throws Exception {
	}

	protected void execute(String strFunction) throws Exception {
		loadParameter();
		if (strFunction.equals("insert"))
			executeUpdate("I");
		else if (strFunction.equals("update"))
			executeUpdate("U");
		else if (strFunction.equals("delete"))
			executeUpdate("D");
		else if (strFunction.equals("query") || strFunction.equals("fetch")) {
			try {
				open();
				if (strFunction.equals("query"))
					response.setReturn(onQuery());
				else
					onFetch();
			} finally {
				close();
			}
		} else
			super.execute(strFunction);
		storeParameter();
	}

	/**
	 * Thuc hien them, sua, xoa trong mot giao dich co ghi nhat ky
	 */
	private void executeUpdate(String strAction) throws Exception {
		try {
			open(false);
			if (log != null)
				mstrLogID = log.logHeader(getModuleName(), server.sessionUserName, strAction);
			if (strAction.equals("I"))
				onInsert();
			else if (strAction.equals("U"))
				onUpdate();
			else
				onDelete();
			mcnMain.commit();
		} catch (Exception ex) {
			if (mcnMain != null)
				mcnMain.rollback();
			throw ex;
		} finally {
			close();
		}
	}
}
