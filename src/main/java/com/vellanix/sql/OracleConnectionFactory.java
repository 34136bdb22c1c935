package com.vellanix.sql;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Vector;

/**
 * Vung ket noi den CSDL Oracle. Dong ket noi (close) la tra ket noi ve vung; vung giu toi da
 * iPoolSize ket noi ranh va khong bao gio bat cho khi het.
 */
public class OracleConnectionFactory {
	private String mstrUrl;
	private String mstrUserName;
	private String mstrPassword;
	private int miPoolSize;
	private Vector mvtFree = new Vector();

	public OracleConnectionFactory(String strUrl, String strUserName, String strPassword, int iPoolSize)
			throws Exception {
		Class.forName("oracle.jdbc.OracleDriver");
		mstrUrl = strUrl;
		mstrUserName = strUserName;
		mstrPassword = strPassword;
		miPoolSize = iPoolSize;
	}

	/**
	 * Lay ket noi ranh hoac mo ket noi moi; ket noi co autoCommit = true
	 */
	public Connection getConnection() throws Exception {
		Connection cn = null;
		synchronized (mvtFree) {
			if (mvtFree.size() > 0) {
				cn = (Connection) mvtFree.remove(mvtFree.size() - 1);
			}
		}
		if (cn == null || !cn.isValid(5))
			cn = DriverManager.getConnection(mstrUrl, mstrUserName, mstrPassword);
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
				new Class[] {Connection.class}, new PooledConnection(cn));
	}

	/**
	 * Tra ket noi ve vung: rollback phan chua commit, dat lai autoCommit
	 */
	private void release(Connection cn) {
		try {
			if (!cn.getAutoCommit()) {
				cn.rollback();
				cn.setAutoCommit(true);
			}
			synchronized (mvtFree) {
				if (mvtFree.size() < miPoolSize) {
					mvtFree.addElement(cn);
					return;
				}
			}
		} catch (Exception ex) {
		}
		Database.closeObject(cn);
	}

	/**
	 * Ket noi cap cho nguoi dung: close lan dau tra ve vung, cac lan sau khong lam gi
	 */
	private class PooledConnection implements InvocationHandler {
		private Connection mcn;

		PooledConnection(Connection cn) {
			mcn = cn;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String strMethod = method.getName();
			if (strMethod.equals("close")) {
				if (mcn != null)
					release(mcn);
				mcn = null;
				return null;
			}
			if (strMethod.equals("isClosed"))
				return Boolean.valueOf(mcn == null);
			if (mcn == null)
				throw new java.sql.SQLException("Connection is closed");
			try {
				return method.invoke(mcn, args);
			} catch (InvocationTargetException ex) {
				throw ex.getCause();
			}
		}
	}
}
