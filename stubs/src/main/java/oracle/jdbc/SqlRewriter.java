// Stand-in for Oracle's JDBC driver over H2, for tests and runs here; the real deployment uses Oracle.
// This part rewrites only the Oracle SQL that H2 in MODE=Oracle cannot run.
package oracle.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Viet lai cau lenh Oracle cho H2: START WITH / CONNECT BY PRIOR / LEVEL / ORDER SIBLINGS BY thanh
 * WITH RECURSIVE, ROWID thanh _ROWID_, SYSDATE - cot ngay thanh so ngay. Phan con lai giu nguyen.
 */
class SqlRewriter {
	// Do dai moi doan cua duong dan sap xep
	private static final int PATH_WIDTH = 10;

	private static final String[] KEYWORD = {"AND", "OR", "NOT", "NULL", "IS", "IN", "LIKE", "BETWEEN",
			"TRUE", "FALSE", "PRIOR", "LEVEL", "SYSDATE", "CASE", "WHEN", "THEN", "ELSE", "END", "ESCAPE"};

	// Tu to va khoang trang (kem chu thich) dung truoc moi tu to
	private Vector mvtText = new Vector();
	private Vector mvtSpace = new Vector();
	private Connection mcn;

	private SqlRewriter(Connection cn, String strSQL) {
		mcn = cn;
		tokenize(strSQL);
	}

	/**
	 * Tra ve cau lenh da viet lai cho H2; cau lenh khong can viet lai duoc tra nguyen
	 */
	static String rewrite(Connection cn, String strSQL) throws SQLException {
		if (strSQL == null)
			return null;
		String strUpper = strSQL.toUpperCase();
		if (strUpper.indexOf("ROWID") < 0 && strUpper.indexOf("CONNECT") < 0 && strUpper.indexOf("SYSDATE") < 0)
			return strSQL;
		SqlRewriter rw = new SqlRewriter(cn, strSQL);
		rw.rewriteRowid();
		rw.rewriteDateMinus();
		rw.rewriteConnectBy();
		return rw.toString();
	}

	public String toString() {
		return join(0, mvtText.size());
	}

	// ---------------------------------------------------------------------------------------------
	// Tach tu to

	private void tokenize(String strSQL) {
		mvtText.clear();
		mvtSpace.clear();
		int n = strSQL.length();
		int i = 0;
		StringBuffer bufSpace = new StringBuffer();
		while (i < n) {
			char c = strSQL.charAt(i);
			int j = i + 1;
			if (Character.isWhitespace(c)) {
				bufSpace.append(c);
				i++;
				continue;
			}
			if (c == '-' && strSQL.startsWith("--", i)) {
				j = strSQL.indexOf('\n', i);
				j = j < 0 ? n : j;
				bufSpace.append(strSQL, i, j);
				i = j;
				continue;
			}
			if (c == '/' && strSQL.startsWith("/*", i)) {
				j = strSQL.indexOf("*/", i + 2);
				j = j < 0 ? n : j + 2;
				bufSpace.append(strSQL, i, j);
				i = j;
				continue;
			}
			if (c == '\'' || c == '"') {
				// Chuoi hoac ten trong ngoac kep; '' la dau nhay trong chuoi
				while (j < n && (strSQL.charAt(j) != c || (j + 1 < n && strSQL.charAt(j + 1) == c))) {
					j += strSQL.charAt(j) == c ? 2 : 1;
				}
				j = Math.min(j + 1, n);
			} else if (Character.isLetter(c) || c == '_') {
				while (j < n && (Character.isLetterOrDigit(strSQL.charAt(j)) || "_$#".indexOf(strSQL.charAt(j)) >= 0))
					j++;
			} else if (Character.isDigit(c) || c == '?') {
				while (j < n && (Character.isDigit(strSQL.charAt(j)) || (c != '?' && strSQL.charAt(j) == '.')))
					j++;
			} else if (j < n && isTwoCharOperator(strSQL.substring(i, j + 1))) {
				j++;
			}
			mvtSpace.addElement(bufSpace.toString());
			mvtText.addElement(strSQL.substring(i, j));
			bufSpace.setLength(0);
			i = j;
		}
		// Khoang trang cuoi cau gan vao mot tu to rong
		mvtSpace.addElement(bufSpace.toString());
		mvtText.addElement("");
	}

	private static boolean isTwoCharOperator(String str) {
		return str.equals(">=") || str.equals("<=") || str.equals("<>") || str.equals("!=") || str.equals("||");
	}

	private String text(int i) {
		return i >= 0 && i < mvtText.size() ? (String) mvtText.elementAt(i) : "";
	}

	private boolean is(int i, String strWord) {
		return text(i).equalsIgnoreCase(strWord);
	}

	private boolean isWord(int i) {
		String str = text(i);
		return str.length() > 0 && (Character.isLetter(str.charAt(0)) || str.charAt(0) == '_');
	}

	private static boolean isKeyword(String str) {
		for (int i = 0; i < KEYWORD.length; i++)
			if (KEYWORD[i].equalsIgnoreCase(str))
				return true;
		return false;
	}

	private String join(int iFrom, int iTo) {
		StringBuffer buf = new StringBuffer();
		for (int i = iFrom; i < iTo; i++)
			buf.append(mvtSpace.elementAt(i)).append(mvtText.elementAt(i));
		return buf.toString();
	}

	/**
	 * Thay cac tu to [iFrom, iTo) bang mot tu to moi
	 */
	private void replace(int iFrom, int iTo, String strText) {
		String strSpace = (String) mvtSpace.elementAt(iFrom);
		for (int i = iTo - 1; i >= iFrom; i--) {
			mvtText.removeElementAt(i);
			mvtSpace.removeElementAt(i);
		}
		mvtText.insertElementAt(strText, iFrom);
		mvtSpace.insertElementAt(strSpace, iFrom);
	}

	/**
	 * Vi tri dau ngoac dong tuong ung voi dau ngoac mo o i
	 */
	private int closing(int i) {
		int iDepth = 0;
		for (int j = i; j < mvtText.size(); j++) {
			if (is(j, "("))
				iDepth++;
			else if (is(j, ")") && --iDepth == 0)
				return j;
		}
		return mvtText.size() - 1;
	}

	/**
	 * Tu to o i la ca mot muc cua danh sach SELECT (khong co bi danh) hay khong; iStart la tu to dau
	 * cua muc
	 */
	private boolean isSelectItem(int iStart, int i) {
		if (!(is(i + 1, ",") || is(i + 1, "FROM")))
			return false;
		int iDepth = 0;
		for (int j = iStart - 1; j >= 0; j--) {
			if (is(j, ")"))
				iDepth++;
			else if (is(j, "(") && --iDepth < 0)
				return false;
			else if (iDepth == 0) {
				if (is(j, "SELECT"))
					return j == iStart - 1 || is(iStart - 1, ",");
				if (is(j, "FROM") || is(j, "WHERE") || is(j, "BY") || is(j, "ON") || is(j, "SET")
						|| is(j, "VALUES") || is(j, "INTO") || is(j, "HAVING"))
					return false;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------------------------------------
	// ROWID

	/**
	 * ROWID thanh _ROWID_; mot muc SELECT chi co ROWID giu nhan cot "ROWID"
	 */
	private void rewriteRowid() {
		for (int i = 0; i < mvtText.size(); i++) {
			if (!is(i, "ROWID"))
				continue;
			int iStart = is(i - 1, ".") ? i - 2 : i;
			String strText = "_ROWID_";
			if (isSelectItem(iStart, i))
				strText += " \"ROWID\"";
			mvtText.setElementAt(strText, i);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// SYSDATE - cot ngay

	/**
	 * SYSDATE - cot kieu ngay (H2 cho ra INTERVAL) thanh so ngay nhu Oracle. SYSDATE - so giu nguyen.
	 */
	private void rewriteDateMinus() throws SQLException {
		for (int i = 0; i + 2 < mvtText.size(); i++) {
			if (!(is(i, "SYSDATE") && is(i + 1, "-") && isWord(i + 2)) || isKeyword(text(i + 2)))
				continue;
			int iEnd = i + 3;
			if (is(iEnd, ".") && isWord(iEnd + 1))
				iEnd += 2;
			if (is(iEnd, "(") || !isDateColumn(text(iEnd - 1)))
				continue;
			replace(i, iEnd, "(EXTRACT(EPOCH FROM (SYSDATE - " + join(i + 2, iEnd).trim() + ")) / 86400)");
		}
	}

	private boolean isDateColumn(String strColumn) throws SQLException {
		PreparedStatement stmt = mcn.prepareStatement("SELECT COUNT(*) FROM INFORMATION_SCHEMA.COLUMNS"
				+ " WHERE TABLE_SCHEMA=CURRENT_SCHEMA AND COLUMN_NAME=? AND DATA_TYPE LIKE 'TIMESTAMP%'");
		try {
			stmt.setString(1, strColumn.toUpperCase());
			ResultSet rs = stmt.executeQuery();
			rs.next();
			return rs.getInt(1) > 0;
		} finally {
			stmt.close();
		}
	}

	// ---------------------------------------------------------------------------------------------
	// START WITH / CONNECT BY

	/**
	 * Viet lai tung truy van phan cap, tu trong ra ngoai. Tham so ? duoc danh so (?1, ?2...) vi thu
	 * tu cac menh de thay doi.
	 */
	private void rewriteConnectBy() throws SQLException {
		if (findConnectBy() < 0)
			return;
		int iParam = 0;
		for (int i = 0; i < mvtText.size(); i++)
			if (is(i, "?"))
				mvtText.setElementAt("?" + (++iParam), i);
		for (int iCTE = 1;; iCTE++) {
			int iConnect = findConnectBy();
			if (iConnect < 0)
				break;
			// Khoi truy van chua CONNECT BY: trong cap ngoac gan nhat hoac ca cau lenh
			int iDepth = 0;
			int iStart = 0;
			for (int j = iConnect - 1; j >= 0; j--) {
				if (is(j, ")"))
					iDepth++;
				else if (is(j, "(") && --iDepth < 0) {
					iStart = j + 1;
					break;
				}
			}
			int iEnd = iStart > 0 ? closing(iStart - 1) : mvtText.size();
			String strBlock = rewriteBlock(iStart, iEnd, "CB_" + iCTE);
			String strSQL = join(0, iStart) + strBlock + join(iEnd, mvtText.size());
			tokenize(strSQL);
		}
	}

	/**
	 * Vi tri CONNECT BY nam sau nhat trong ngoac (khoi trong cung), -1 neu khong co
	 */
	private int findConnectBy() {
		int iFound = -1;
		int iMax = -1;
		int iDepth = 0;
		for (int i = 0; i < mvtText.size(); i++) {
			if (is(i, "("))
				iDepth++;
			else if (is(i, ")"))
				iDepth--;
			else if (is(i, "CONNECT") && is(i + 1, "BY") && iDepth > iMax) {
				iMax = iDepth;
				iFound = i;
			}
		}
		return iFound;
	}

	/**
	 * Viet lai mot khoi SELECT ... FROM bang [bi danh] [WHERE w] START WITH s CONNECT BY c [ORDER
	 * SIBLINGS BY o] [GROUP BY / ORDER BY ...]. Cay duoc duyet bang WITH RECURSIVE; WHERE loc sau
	 * khi duyet; LEVEL bat dau tu 1; thu tu la duyet sau theo duong dan CB_PATH.
	 */
	private String rewriteBlock(int iStart, int iEnd, String strCTE) throws SQLException {
		int iFrom = -1, iWhere = -1, iStartWith = -1, iConnect = -1, iSiblings = -1, iTail = -1;
		int iDepth = 0;
		for (int i = iStart; i < iEnd; i++) {
			if (is(i, "("))
				iDepth++;
			else if (is(i, ")"))
				iDepth--;
			if (iDepth != 0)
				continue;
			if (is(i, "FROM") && iFrom < 0)
				iFrom = i;
			else if (is(i, "WHERE") && iWhere < 0)
				iWhere = i;
			else if (is(i, "START") && is(i + 1, "WITH"))
				iStartWith = i;
			else if (is(i, "CONNECT") && is(i + 1, "BY"))
				iConnect = i;
			else if (is(i, "ORDER") && is(i + 1, "SIBLINGS"))
				iSiblings = i;
			else if (((is(i, "ORDER") || is(i, "GROUP")) && is(i + 1, "BY")) && iTail < 0)
				iTail = i;
			else if (is(i, "UNION") || is(i, "INTERSECT") || is(i, "MINUS"))
				throw unsupported(iStart, iEnd);
		}
		if (!is(iStart, "SELECT") || iFrom < 0 || iStartWith < 0)
			throw unsupported(iStart, iEnd);
		int[] aiClause = {iFrom, iWhere, iStartWith, iConnect, iSiblings, iTail, iEnd};

		// Mot bang, co the kem bi danh
		int iFromEnd = next(aiClause, iFrom);
		if (iFromEnd - iFrom > 3)
			throw unsupported(iStart, iEnd);
		String strTable = text(iFrom + 1);
		String strAlias = iFromEnd - iFrom == 3 ? text(iFrom + 2) : strTable;
		Vector vtColumn = queryColumn(name(iFrom + 1));
		if (vtColumn.size() == 0)
			throw new SQLException("Table not found for hierarchical query: " + strTable);

		// Cac menh de
		String strSelect = clause(iStart + 1, iFrom, "CB_LVL");
		String strWhere = iWhere < 0 ? "" : " WHERE " + clause(iWhere + 1, next(aiClause, iWhere), "CB_LVL");
		String strStartWith = clause(iStartWith + 2, next(aiClause, iStartWith), null);
		String strConnect = connectCondition(iConnect + 2, next(aiClause, iConnect), strAlias);
		String strOrder = iSiblings < 0 ? "" : clause(iSiblings + 3, next(aiClause, iSiblings), null) + ",";
		String strTail;
		if (iTail >= 0)
			strTail = " " + clause(iTail, iEnd, "CB_LVL");
		else if (is(iStart + 1, "DISTINCT"))
			strTail = "";
		else
			strTail = " ORDER BY " + strAlias + ".CB_PATH";

		// Bang nguon kem thu tu anh em CB_RN (theo ORDER SIBLINGS BY, roi theo thu tu dong)
		String strSource = "(SELECT " + strAlias + ".*, ROW_NUMBER() OVER (ORDER BY " + strOrder + " "
				+ strAlias + "._ROWID_) CB_RN FROM " + strTable + " " + strAlias + ") " + strAlias;
		StringBuffer bufColumn = new StringBuffer();
		for (int i = 0; i < vtColumn.size(); i++)
			bufColumn.append("\"").append(vtColumn.elementAt(i)).append("\", ");
		String strSegment = "LPAD(" + strAlias + ".CB_RN, " + PATH_WIDTH + ", '0')";
		return "SELECT " + strSelect + " FROM (WITH RECURSIVE " + strCTE + "(" + bufColumn
				+ "CB_RN, CB_LVL, CB_PATH) AS (SELECT " + strAlias + ".*, 1, CAST(" + strSegment
				+ " AS VARCHAR) FROM " + strSource + " WHERE " + strStartWith + " UNION ALL SELECT " + strAlias
				+ ".*, CB_P.CB_LVL + 1, CB_P.CB_PATH || " + strSegment + " FROM " + strSource + " JOIN " + strCTE
				+ " CB_P ON " + strConnect + ") SELECT * FROM " + strCTE + ") " + strAlias + strWhere + strTail;
	}

	private static int next(int[] aiClause, int iClause) {
		int iNext = Integer.MAX_VALUE;
		for (int i = 0; i < aiClause.length; i++)
			if (aiClause[i] > iClause && aiClause[i] < iNext)
				iNext = aiClause[i];
		return iNext;
	}

	private SQLException unsupported(int iStart, int iEnd) {
		return new SQLException("Hierarchical query form not supported by the H2 stand-in: " + join(iStart, iEnd));
	}

	/**
	 * Ten da chuan hoa: trong ngoac kep giu nguyen, con lai chu hoa
	 */
	private String name(int i) {
		String str = text(i);
		return str.startsWith("\"") ? str.substring(1, str.length() - 1) : str.toUpperCase();
	}

	private Vector queryColumn(String strTable) throws SQLException {
		PreparedStatement stmt = mcn.prepareStatement("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS"
				+ " WHERE TABLE_SCHEMA=CURRENT_SCHEMA AND TABLE_NAME=? ORDER BY ORDINAL_POSITION");
		try {
			stmt.setString(1, strTable);
			ResultSet rs = stmt.executeQuery();
			Vector vtColumn = new Vector();
			while (rs.next())
				vtColumn.addElement(rs.getString(1));
			return vtColumn;
		} finally {
			stmt.close();
		}
	}

	/**
	 * Noi dung [iFrom, iTo); LEVEL doi thanh strLevel (muc SELECT chi co LEVEL giu nhan "LEVEL")
	 */
	private String clause(int iFrom, int iTo, String strLevel) {
		StringBuffer buf = new StringBuffer();
		for (int i = iFrom; i < iTo; i++) {
			String str = text(i);
			if (strLevel != null && is(i, "LEVEL") && !is(i - 1, ".")) {
				str = strLevel;
				if (isSelectItem(i, i))
					str += " \"LEVEL\"";
			}
			buf.append(i == iFrom ? "" : mvtSpace.elementAt(i)).append(str);
		}
		return buf.toString();
	}

	/**
	 * Dieu kien CONNECT BY cho phep noi: PRIOR cot thanh cot cua dong cha CB_P, cot tran cua dong con
	 * duoc gan bi danh bang
	 */
	private String connectCondition(int iFrom, int iTo, String strAlias) {
		StringBuffer buf = new StringBuffer();
		int iDepth = 0;
		for (int i = iFrom; i < iTo; i++) {
			String str = text(i);
			String strSpace = i == iFrom ? "" : (String) mvtSpace.elementAt(i);
			if (is(i, "("))
				iDepth++;
			else if (is(i, ")"))
				iDepth--;
			if (is(i, "PRIOR")) {
				// Bo bi danh truoc ten cot cua dong cha
				if (is(i + 2, "."))
					i += 2;
				str = "CB_P." + text(++i);
			} else if (iDepth == 0 && isWord(i) && !isKeyword(str) && !is(i - 1, ".") && !is(i + 1, ".")
					&& !is(i + 1, "(")) {
				str = strAlias + "." + str;
			}
			buf.append(strSpace).append(str);
		}
		return buf.toString();
	}
}
