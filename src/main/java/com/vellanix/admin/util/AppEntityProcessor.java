package com.vellanix.admin.util;

import com.vellanix.ddtp.DBEntityServletProcessor;
import com.vellanix.ddtp.DDTP;
import com.vellanix.util.AppException;
import com.vellanix.util.DBTableLogUtil;

/**
 * Lop xu ly chinh cho cac chuc nang bao tri thuc the
 */
abstract public class AppEntityProcessor extends DBEntityServletProcessor {

	/**
	 * Every entity processor gets this authenticator, the database log and a DDTP response.
	 */
	protected AppEntityProcessor() {
		authenticator = new AppAuthenticator();
		log = new DBTableLogUtil();
		response = new DDTP();
	}

	/**
	 * Phuong thuc mo ket noi CSDL
	 * 
	 * @throws Exception
	 */
	public void open() throws Exception {
		// While PasswordExpired is in the session, only changePassword may run. Any other call
		// fails with FSS-10003 before a connection is taken.
		if (server.session.getAttribute("PasswordExpired") != null
				&& !request.getFunctionName().equals("changePassword")) {
			throw new AppException("FSS-10003");
		}
		// The authenticator and the log share the one connection opened here.
		mcnMain = AppServer.getConnection();
		authenticator.setConnection(mcnMain);
		log.setConnection(mcnMain);
		log.setIPAddress(server.httpRequest.getRemoteAddr());
	}
}
