package com.vellanix.admin.util;

import com.vellanix.ddtp.Processor;
import com.vellanix.dictionary.Dictionary;
import com.vellanix.dictionary.DictionaryNode;
import com.vellanix.sql.Database;
import com.vellanix.sql.OracleConnectionFactory;
import com.vellanix.util.Global;

import java.sql.Connection;

/**
 * Lop server chinh cho ung dung
 */
public class AppServer {
	private static OracleConnectionFactory connectionFactory = null;
	private static Dictionary config = null;

	static {
		// This runs once at class load, and a failure is only printed. A null config or factory
		// then makes getParam and getConnection throw NullPointerException.
		try {
			Processor.setDefaultBeanClass(DefaultEntityProcessor.class);

			config = new Dictionary("resource/com/vellanix/admin/ServerConfig.txt");
			String strResourcePath = config.getString("ResourceDir");
			// A blank or missing ResourceDir keeps the Global default.
			if (strResourcePath != null && !strResourcePath.equals("")) {
				Global.RESOURCE_DIR = strResourcePath;
			}
			String strNode = config.getString("DefaultDatabase");
			// The pool size falls back to 20 when the setting is missing or non-numeric.
			int iConnectPoolSize = 20;
			try {
				iConnectPoolSize = Integer.parseInt(config.getString("ConnectionPoolSize"));
			} catch (Exception ex) {
			}
			// DefaultDatabase names the node, e.g. Main reads Connection.Main.Url.
			DictionaryNode ndConnection = config.getNode("Connection." + strNode);
			connectionFactory = new OracleConnectionFactory(ndConnection.getString("Url"),
					ndConnection.getString("UserName"), ndConnection.getString("Password"), iConnectPoolSize);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Lay ket noi moi
	 * 
	 * @return Connection
	 * @throws Exception
	 *             Cac loi co the xay ra
	 */
	public static Connection getConnection() throws Exception {
		return connectionFactory.getConnection();
	}

	/**
	 * Kiem tra quyen han su dung
	 * 
	 * @param strUserName
	 *            String
	 * @param strModuleName
	 *            String
	 * @param strRight
	 *            String
	 * @throws Exception
	 *             Cac loi co the xay ra
	 */
	public static void checkPrivilege(String strUserName, String strModuleName, String strRight) throws Exception {
		AppAuthenticator authenticator = new AppAuthenticator();
		Connection cn = null;
		try {
			// This connection belongs to the call and is always closed, even when the check
			// throws.
			cn = AppServer.getConnection();
			authenticator.setConnection(cn);
			authenticator.checkPrivilege(strUserName, strModuleName, strRight);
		} finally {
			Database.closeObject(cn);
		}
	}

	/**
	 * Doc gia tri tham so
	 * 
	 * @param strKey
	 *            String
	 * @return String
	 */
	public static String getParam(String strKey) {
		return config.getString(strKey);
	}
}
