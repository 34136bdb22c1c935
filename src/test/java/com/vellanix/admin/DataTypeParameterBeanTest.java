package com.vellanix.admin;

import static com.vellanix.admin.TestServer.reason;
import static org.junit.jupiter.api.Assertions.*;

import com.vellanix.admin.util.AppClient;
import com.vellanix.ddtp.DDTP;

import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * DataTypeBean (FormDataType) and ParameterBean (FormParameter) over HTTP, as ADMIN.
 */
public class DataTypeParameterBeanTest {
	private static final String USERS = "SELECT USER_ID, USER_NAME FROM SEC_USER";

	@BeforeEach
	void setUp() throws Exception {
		TestServer.start();
		TestServer.login("ADMIN", "admin");
	}

	/** A DataTypeBean call with the form fields, as storeFieldValue sends them; no SQL: a search by code. */
	private static DDTP type(String strFunction, String strKey, String strCode, String strSQL) throws Exception {
		DDTP request = new DDTP();
		request.setString("mstrPrimaryKey", strKey);
		request.setString("Code", strCode);
		request.setString("Name", strSQL.equals("") ? "" : strCode + " name");
		request.setString("Description", "");
		request.setString("SQLCommand", strSQL);
		request.setString("Status", strSQL.equals("") ? "" : "1");
		return AppClient.sendRequest("DataTypeBean", strFunction, request);
	}

	private static DDTP param(String strFunction, String strKey, String strName, String strType, String strValue) throws Exception {
		DDTP request = new DDTP();
		request.setString("mstrPrimaryKey", strKey);
		request.setString("mstrName", strName);
		request.setString("mstrType", strType);
		request.setString("mstrValue", strValue);
		request.setString("mstrDescription", "");
		return AppClient.sendRequest("ParameterBean", strFunction, request);
	}

	@Test
	void dataTypeIsMaintainedAndItsSqlChecked() throws Exception {
		DDTP response = type("insert", null, "DT7000", USERS);
		assertEquals("", response.getString("CheckSQL"));
		String strKey = response.getString("mstrPrimaryKey");
		assertEquals(Arrays.asList(Arrays.asList(strKey, "DT7000", "DT7000 name", "", USERS, "1")),
				type("query", null, "DT7000", "").getReturn());

		// FormDataClass lists the type and its values through CommonBean
		DDTP request = new DDTP();
		request.setString("ClassType", strKey);
		assertTrue(((Vector) AppClient.sendRequest("DataClassBean", "getClassDetailStructure", request).getReturn())
				.contains(Arrays.asList("1", "ADMIN", "FALSE")));

		assertEquals("InvalidSQL", type("insert", null, "DT7001", "SELECT NAME FROM NOWHERE").getString("CheckSQL"));
		assertEquals(0, ((Vector) type("query", null, "DT7001", "").getReturn()).size());
		assertEquals("InvalidSQL", type("update", strKey, "DT7000", "DELETE FROM SEC_USER").getString("CheckSQL"));

		response = type("update", strKey, "DT7000B", USERS + " ORDER BY 2");
		assertEquals(Arrays.asList("", "DT7000B", USERS + " ORDER BY 2"), Arrays.asList(response.getString("CheckSQL"),
				response.getString("Code"), response.getString("SQLCommand")));
		assertEquals(USERS + " ORDER BY 2", ((Vector) ((Vector) type("query", null, "DT7000B", "").getReturn()).elementAt(0)).elementAt(4));

		type("delete", strKey, "", "");
		assertEquals(0, ((Vector) type("query", null, "DT7000", "").getReturn()).size());
	}

	@Test
	void parameterIsMaintained() throws Exception {
		DDTP response = param("insert", null, "P7000", "TEST7000", "a");
		String strKey = response.getString("mstrPrimaryKey");
		assertEquals(Arrays.asList("P7000", "TEST7000", "a"), Arrays.asList(response.getString("mstrName"),
				response.getString("mstrType"), response.getString("mstrValue")));
		param("insert", null, "P7001", "TEST7000", "b");
		assertEquals(Arrays.asList(Arrays.asList("P7000", "TEST7000", "a", "", strKey)), param("query", null, "", "TEST7000", "a").getReturn());

		response = param("update", strKey, "P7000", "TEST7000", "c");
		assertEquals(Arrays.asList("c", strKey), Arrays.asList(response.getString("mstrValue"), response.getString("mstrPrimaryKey")));
		assertEquals("c", ((Vector) ((Vector) param("query", null, "P7000", "", "").getReturn()).elementAt(0)).elementAt(2));
		// The audit trail names the row by its key
		assertEquals("2", ((Vector) TestServer.query("SELECT COUNT(*) FROM SEC_TABLE_LOG WHERE TABLE_NAME='AP_PARAM' AND ROW_ID='"
				+ strKey + "'").elementAt(0)).elementAt(0));

		param("delete", strKey, "", "", "");
		assertEquals(1, ((Vector) param("query", null, "", "TEST7000", "").getReturn()).size());

		// A deleted change stamp is written again, under its name, by the next change
		Vector vtStamp = (Vector) ((Vector) param("query", null, "CONFIGURATION_LAST_CHANGED", "SYSTEM", "").getReturn()).elementAt(0);
		param("delete", (String) vtStamp.elementAt(4), "", "", "");
		assertEquals(1, ((Vector) param("query", null, "CONFIGURATION_LAST_CHANGED", "SYSTEM", "").getReturn()).size());
	}

	@Test
	void duplicatesAndSystemTypesAreRefused() throws Exception {
		param("insert", null, "P7002", "TEST7002", "");
		assertEquals("FSS-00011", reason(assertThrows(Exception.class, () -> param("insert", null, "p7002", "test7002", ""))));
		String strKey = param("insert", null, "P7003", "TEST7002", "").getString("mstrPrimaryKey");
		assertEquals("FSS-00011", reason(assertThrows(Exception.class, () -> param("update", strKey, "P7002", "TEST7002", ""))));

		type("insert", null, "DT7002", USERS);
		assertEquals("FSS-00011", reason(assertThrows(Exception.class, () -> type("insert", null, "dt7002", USERS))));
		TestServer.sql("INSERT INTO SEC_DATA_TYPE (DATA_TYPE_ID, CODE, STATUS) VALUES (7003, 'DT7003', 2)");
		assertEquals("FSS-00005", reason(assertThrows(Exception.class, () -> type("update", "7003", "DT7003", USERS))));
		assertEquals("FSS-00005", reason(assertThrows(Exception.class, () -> type("delete", "7003", "", ""))));
	}
}
