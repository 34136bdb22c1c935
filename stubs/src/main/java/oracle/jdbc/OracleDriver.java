// Stand-in for Oracle's JDBC driver over H2, for tests and runs here; the real deployment uses Oracle.
// URL: jdbc:oracle-h2:<H2 URL rest>[;SCRIPTS=res1,res2], e.g. jdbc:oracle-h2:mem:admin.
package oracle.jdbc;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Driver JDBC gia lap Oracle: mo CSDL H2 o MODE=Oracle, chay cac script khoi tao khi CSDL rong va
 * viet lai cau lenh (SqlRewriter) truoc khi chuyen cho H2.
 */
public class OracleDriver implements Driver {
	private static final String URL_PREFIX = "jdbc:oracle-h2:";
	private static final Driver mh2 = new org.h2.Driver();
	// URL H2 da khoi tao -> cac lenh tao bang tam (LOCAL TEMPORARY) chay tren moi ket noi
	private static final Hashtable mhtInitialized = new Hashtable();

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
	}

	public boolean acceptsURL(String strUrl) {
		return strUrl != null && strUrl.startsWith(URL_PREFIX);
	}

	public Connection connect(String strUrl, Properties info) throws SQLException {
		if (!acceptsURL(strUrl))
			return null;
		// Tach tuy chon SCRIPTS, them cac tuy chon H2
		String strScripts = "";
		StringBuffer bufUrl = new StringBuffer("jdbc:h2:");
		String[] astrPart = strUrl.substring(URL_PREFIX.length()).split(";");
		for (int i = 0; i < astrPart.length; i++) {
			if (astrPart[i].toUpperCase().startsWith("SCRIPTS="))
				strScripts = astrPart[i].substring("SCRIPTS=".length());
			else
				bufUrl.append(i == 0 ? "" : ";").append(astrPart[i]);
		}
		String strUpper = bufUrl.toString().toUpperCase();
		if (strUpper.indexOf(";MODE=") < 0)
			bufUrl.append(";MODE=Oracle");
		// Oracle xep NULL sau cung khi tang dan
		if (strUpper.indexOf(";DEFAULT_NULL_ORDERING=") < 0)
			bufUrl.append(";DEFAULT_NULL_ORDERING=HIGH");
		// VALUE la ten cot trong Oracle nhung la tu khoa cua H2
		if (strUpper.indexOf(";NON_KEYWORDS=") < 0)
			bufUrl.append(";NON_KEYWORDS=VALUE");
		// CSDL trong bo nho ton tai qua cac ket noi
		if (strUpper.startsWith("JDBC:H2:MEM:") && strUpper.indexOf(";DB_CLOSE_DELAY=") < 0)
			bufUrl.append(";DB_CLOSE_DELAY=-1");
		String strH2Url = bufUrl.toString();

		Connection cn = mh2.connect(strH2Url, info);
		try {
			Vector vtTempTable = initialize(cn, strH2Url, strScripts);
			Statement stmt = cn.createStatement();
			try {
				for (int i = 0; i < vtTempTable.size(); i++)
					stmt.execute((String) vtTempTable.elementAt(i));
			} finally {
				stmt.close();
			}
		} catch (SQLException ex) {
			cn.close();
			throw ex;
		}
		return (Connection) wrap(cn, cn, null, Connection.class);
	}

	/**
	 * Lan dau voi moi URL: doc cac script; neu CSDL chua co bang nao thi chay chung. Bang tam toan cuc
	 * cua H2 dung chung du lieu giua cac ket noi, khong xoa dong khi commit va mat khi dong CSDL, nen
	 * moi CREATE GLOBAL TEMPORARY TABLE duoc giu lai de tao bang LOCAL TEMPORARY tren tung ket noi
	 * (rieng moi phien, ON COMMIT DELETE ROWS nhu Oracle).
	 */
	private static synchronized Vector initialize(Connection cn, String strH2Url, String strScripts)
			throws SQLException {
		Vector vtTempTable = (Vector) mhtInitialized.get(strH2Url);
		if (vtTempTable != null)
			return vtTempTable;
		vtTempTable = new Vector();
		Vector vtStatement = new Vector();
		String[] astrScript = strScripts.split(",");
		for (int i = 0; i < astrScript.length; i++) {
			if (astrScript[i].trim().length() > 0)
				readScript(astrScript[i].trim(), vtStatement);
		}
		Statement stmt = cn.createStatement();
		try {
			ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES"
					+ " WHERE TABLE_SCHEMA=CURRENT_SCHEMA AND TABLE_TYPE='BASE TABLE'");
			rs.next();
			boolean bEmpty = rs.getInt(1) == 0;
			rs.close();
			for (int i = 0; i < vtStatement.size(); i++) {
				String strSQL = (String) vtStatement.elementAt(i);
				String[] astrWord = strSQL.trim().split("\\s+", 4);
				if (astrWord.length == 4 && astrWord[0].equalsIgnoreCase("CREATE")
						&& astrWord[1].equalsIgnoreCase("GLOBAL") && astrWord[2].equalsIgnoreCase("TEMPORARY")) {
					vtTempTable.addElement("CREATE LOCAL TEMPORARY " + astrWord[3]);
				} else if (bEmpty) {
					try {
						stmt.execute(SqlRewriter.rewrite(cn, strSQL));
					} catch (SQLException ex) {
						throw new SQLException("Script statement failed: " + strSQL + "\n" + ex.getMessage(),
								ex.getSQLState(), ex.getErrorCode(), ex);
					}
				}
			}
		} finally {
			stmt.close();
		}
		mhtInitialized.put(strH2Url, vtTempTable);
		return vtTempTable;
	}

	/**
	 * Doc script tren class path: cac lenh ket thuc bang ; o cuoi dong, bo dong chu thich --
	 */
	private static void readScript(String strResource, Vector vtStatement) throws SQLException {
		InputStream in = OracleDriver.class.getClassLoader().getResourceAsStream(
				strResource.startsWith("/") ? strResource.substring(1) : strResource);
		if (in == null)
			throw new SQLException("Script not found on the class path: " + strResource);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			StringBuffer buf = new StringBuffer();
			String strLine;
			while ((strLine = reader.readLine()) != null) {
				String strTrim = strLine.trim();
				if (strTrim.length() == 0 || strTrim.startsWith("--"))
					continue;
				if (strTrim.endsWith(";")) {
					buf.append(strTrim, 0, strTrim.length() - 1);
					vtStatement.addElement(buf.toString());
					buf.setLength(0);
				} else {
					buf.append(strLine).append('\n');
				}
			}
			if (buf.toString().trim().length() > 0)
				vtStatement.addElement(buf.toString());
			reader.close();
		} catch (java.io.IOException ex) {
			throw new SQLException("Cannot read script " + strResource, ex);
		}
	}

	/**
	 * Boc Connection/Statement: moi cau lenh SQL truyen vao duoc viet lai truoc khi den H2
	 */
	private static Object wrap(Object obj, Connection cnRaw, Connection cnProxy, Class cls) {
		return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class[] {cls},
				new Handler(obj, cnRaw, cnProxy));
	}

	private static class Handler implements InvocationHandler {
		private Object mobjTarget;
		private Connection mcnRaw;
		// Ket noi da boc (null khi chinh doi tuong nay la ket noi)
		private Connection mcnProxy;

		Handler(Object obj, Connection cnRaw, Connection cnProxy) {
			mobjTarget = obj;
			mcnRaw = cnRaw;
			mcnProxy = cnProxy;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String strMethod = method.getName();
			Connection cnProxy = mcnProxy == null ? (Connection) proxy : mcnProxy;
			if (args != null && args.length > 0 && args[0] instanceof String
					&& (strMethod.startsWith("prepare") || strMethod.startsWith("execute") || strMethod.equals("addBatch")))
				args[0] = SqlRewriter.rewrite(mcnRaw, (String) args[0]);
			if (strMethod.equals("getConnection") && mcnProxy != null)
				return mcnProxy;
			if (strMethod.equals("equals"))
				return Boolean.valueOf(proxy == args[0]);
			Object objReturn;
			try {
				objReturn = method.invoke(mobjTarget, args);
			} catch (InvocationTargetException ex) {
				throw ex.getCause();
			}
			if (objReturn instanceof CallableStatement)
				return wrap(objReturn, mcnRaw, cnProxy, CallableStatement.class);
			if (objReturn instanceof PreparedStatement)
				return wrap(objReturn, mcnRaw, cnProxy, PreparedStatement.class);
			if (objReturn instanceof Statement)
				return wrap(objReturn, mcnRaw, cnProxy, Statement.class);
			return objReturn;
		}
	}

	public DriverPropertyInfo[] getPropertyInfo(String strUrl, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
