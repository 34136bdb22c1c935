package com.vellanix.admin.util;

import com.vellanix.ddtp.DBServletProcessor;
import com.vellanix.ddtp.DDTP;
import com.vellanix.util.AppException;
import com.vellanix.util.DBTableLogUtil;

/**
 * Lop chinh xu ly cac chuc nang Bao tri he thong
 */
public class AppProcessor extends DBServletProcessor {

	/**
	 * Every processor gets this authenticator, the database log and a DDTP response.
	 */
	public AppProcessor() {
		authenticator = new AppAuthenticator();
		log = new DBTableLogUtil();
		response = new DDTP();
	}

	/**
	 * Phuong thuc mo ket noi den CSDL
	 * 
	 * @throws Exception
	 */
	public void open() throws Exception {
		// While PasswordExpired is in the session, only changePassword may run. Anything else
		// fails with FSS-10003 before a connection is opened.
		if (server.session.getAttribute("PasswordExpired") != null
				&& !request.getFunctionName().equals("changePassword")) {
			throw new AppException("FSS-10003");
		}
		// The authenticator and the log share this single connection.
		mcnMain = AppServer.getConnection();
		authenticator.setConnection(mcnMain);
		log.setConnection(mcnMain);
		log.setIPAddress(server.httpRequest.getRemoteAddr());
	}
}
