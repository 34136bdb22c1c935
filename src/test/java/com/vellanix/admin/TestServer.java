package com.vellanix.admin;

import com.vellanix.admin.util.AppClient;
import com.vellanix.admin.util.AppServer;
import com.vellanix.ddtp.DDTP;
import com.vellanix.sql.Database;
import com.vellanix.util.AppException;
import com.vellanix.util.StringUtil;

import java.applet.Applet;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Vector;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Runs the web application (web.xml, servlet, beans) in an embedded Jetty on a free loopback port
 * once per test JVM, and points AppClient at it as the applet would.
 */
public class TestServer {
	private static String mstrHost;

	public static synchronized void start() throws Exception {
		if (mstrHost == null) {
			Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
			WebAppContext ctx = new WebAppContext();
			ctx.setResourceBase("src/main/webapp");
			ctx.setContextPath("/");
			ctx.setParentLoaderPriority(true);
			server.setHandler(ctx);
			server.start();
			mstrHost = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		}
		newSession();
	}

	/** A fresh transmitter, as AppClient.reset makes it for the applet: a new HTTP session. */
	public static void newSession() {
		AppClient.reset(new Applet() {
			public String getParameter(String strName) {
				return strName.equals("Server.Host") ? mstrHost : null;
			}
		});
	}

	public static DDTP login(String strUserName, String strPassword) throws Exception {
		DDTP request = new DDTP();
		request.setString("strUserName", strUserName);
		request.setString("strPassword", StringUtil.encrypt(strPassword, "MD5"));
		return AppClient.sendRequest("PermissionBean", "login", request);
	}

	/** The error code of a failed request (the message of an exception that has none). */
	public static String reason(Exception ex) {
		return ex instanceof AppException ? ((AppException) ex).getReason() : ex.getMessage();
	}

	/** Runs SQL with ? parameters on the server's database. */
	public static void sql(String strSQL, Object... objParams) throws Exception {
		Connection cn = AppServer.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = cn.prepareStatement(strSQL);
			for (int i = 0; i < objParams.length; i++)
				stmt.setObject(i + 1, objParams[i]);
			stmt.executeUpdate();
		} finally {
			Database.closeObject(stmt);
			Database.closeObject(cn);
		}
	}

	public static Vector query(String strSQL) throws Exception {
		Connection cn = AppServer.getConnection();
		try {
			return Database.executeQuery(cn, strSQL);
		} finally {
			Database.closeObject(cn);
		}
	}
}
