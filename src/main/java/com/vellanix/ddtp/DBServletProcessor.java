package com.vellanix.ddtp;

import com.vellanix.sql.Database;

import java.sql.Connection;

/**
 * Lop xu ly co ket noi CSDL mcnMain
 */
public abstract class DBServletProcessor extends Processor {
	protected Connection mcnMain;

	/**
	 * Mo ket noi mcnMain
	 */
	public abstract void open() throws Exception;

	public void open(boolean bAutoCommit) throws Exception {
		open();
		mcnMain.setAutoCommit(bAutoCommit);
	}

	/**
	 * Tra ket noi; goi nhieu lan khong loi
	 */
	public void close() {
		Database.closeObject(mcnMain);
	}
}
