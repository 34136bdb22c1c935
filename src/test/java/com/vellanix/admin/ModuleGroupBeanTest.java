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
 * ModuleBean (FormModule) and GroupBean (DialogGroupEntry, FormMember) over HTTP, as ADMIN.
 */
public class ModuleGroupBeanTest {
	@BeforeEach
	void setUp() throws Exception {
		TestServer.start();
		TestServer.login("ADMIN", "admin");
	}

	private static DDTP send(String strBean, String strFunction, Object... objKeyValue) throws Exception {
		DDTP request = new DDTP();
		for (int i = 0; i < objKeyValue.length; i += 2)
			if (objKeyValue[i + 1] instanceof Vector)
				request.setVector((String) objKeyValue[i], (Vector) objKeyValue[i + 1]);
			else
				request.setString((String) objKeyValue[i], (String) objKeyValue[i + 1]);
		return AppClient.sendRequest(strBean, strFunction, request);
	}

	private static Vector rows(String... astrRow) {
		Vector vt = new Vector();
		for (String strRow : astrRow)
			vt.addElement(new Vector(Arrays.asList(strRow.split(","))));
		return vt;
	}

	private static Object cell(String strSQL) throws Exception {
		return ((Vector) TestServer.query(strSQL).elementAt(0)).elementAt(0);
	}

	/** The row with strKey in column iColumn, in a tree with children at iChild. */
	private static Vector find(Vector vtTree, int iColumn, String strKey, int iChild) {
		for (Object obj : vtTree) {
			Vector vtRow = (Vector) obj;
			if (strKey.equals(vtRow.elementAt(iColumn)))
				return vtRow;
			Vector vtFound = vtRow.size() > iChild && vtRow.elementAt(iChild) instanceof Vector
					? find((Vector) vtRow.elementAt(iChild), iColumn, strKey, iChild) : null;
			if (vtFound != null)
				return vtFound;
		}
		return null;
	}

	private static String addModule(String strParent, String strType, String strName, Vector vtRight) throws Exception {
		return send("ModuleBean", "insert", "ParentID", strParent, "ModuleType", strType, "mvtRight", vtRight,
				"ModuleName", strName, "Description", strName, "Status", "1", "MenuType", "1").getString("mstrPrimaryKey");
	}

	/** Names of the children of the top-level menu group. */
	private static Vector menu(String strGroup) throws Exception {
		Vector vtMenu = (Vector) send("PermissionBean", "queryMenuData").getReturn();
		Vector vtNames = new Vector();
		for (Object obj : (Vector) find(vtMenu, 1, strGroup, 3).elementAt(3))
			vtNames.addElement(((Vector) obj).elementAt(1));
		return vtNames;
	}

	@Test
	void moduleTreeIsMaintainedAndTheMenuFollows() throws Exception {
		Vector vtRight = (Vector) send("ModuleBean", "queryRight").getReturn();
		assertEquals(Arrays.asList("D", "Delete", "Delete", "FALSE"), vtRight.elementAt(0));

		String strGroup = addModule("", "G", "Menu7000", new Vector());
		String strModule = addModule(strGroup, "M", "test.Form7000", rows("S,View", "I,Add", "U,Modify", "D,Remove"));
		DDTP sep = send("ModuleBean", "insert", "ParentID", strGroup, "ModuleType", "S");
		String strSep = sep.getString("mstrPrimaryKey");
		assertEquals(Arrays.asList("1", "1"), Arrays.asList(sep.getString("Status"), sep.getString("MenuType")));
		String strOther = addModule(strGroup, "M", "test.Form7001", rows("S,View"));

		Vector vtGroup = find((Vector) send("ModuleBean", "query").getReturn(), 0, strGroup, 6);
		assertEquals(Arrays.asList(strGroup, "G", "Menu7000", "Menu7000", "1", "1"), vtGroup.subList(0, 6));
		Vector vtModule = (Vector) ((Vector) vtGroup.elementAt(6)).elementAt(0);
		assertEquals(Arrays.asList("D", "Delete", "Remove"), ((Vector) vtModule.elementAt(6)).elementAt(0));
		assertEquals(Arrays.asList("test.Form7000", "", "test.Form7001"), menu("Menu7000"));

		// Rename, keep only S: the grant of D goes
		TestServer.sql("INSERT INTO SEC_USER_MODULE (USER_ID, MODULE_ID, RIGHT_CODE, ACCESS_TYPE) VALUES (1, ?, 'D', 1)", strModule);
		send("ModuleBean", "update", "mstrPrimaryKey", strModule, "ModuleType", "M", "mvtRight", rows("S,View"),
				"ModuleName", "test.Form7000B", "Description", "", "Status", "1", "MenuType", "1");
		assertEquals("0", cell("SELECT COUNT(*) FROM SEC_USER_MODULE WHERE MODULE_ID=" + strModule));

		// The client moves test.Form7001 up, then sends the new order of the group
		send("ModuleBean", "updateStructure", "ParentID", strGroup, "vtChildID", new Vector(Arrays.asList(strModule, strOther, strSep)));
		assertEquals(Arrays.asList("test.Form7000B", "test.Form7001", ""), menu("Menu7000"));

		send("ModuleBean", "delete", "mstrPrimaryKey", strModule);
		assertEquals(Arrays.asList("test.Form7001", ""), menu("Menu7000"));
		send("ModuleBean", "delete", "mstrPrimaryKey", strGroup);
		assertEquals("", cell("SELECT PARENT_ID FROM SEC_MODULE WHERE MODULE_ID=" + strOther));
		send("ModuleBean", "delete", "mstrPrimaryKey", strOther);
		send("ModuleBean", "delete", "mstrPrimaryKey", strSep);
	}

	@Test
	void groupIsAddedReadChangedAndDeleted() throws Exception {
		TestServer.sql("INSERT INTO SEC_USER (USER_ID, USER_NAME, FULL_NAME, STATUS) VALUES (7000, 'USER7000', 'User 7000', 1)");
		String strParent = send("GroupBean", "insert", "mstrGroupName", "GRP7000P", "mstrStatus", "1").getString("mstrPrimaryKey");
		String strGroup = send("GroupBean", "insert", "mstrGroupName", "GRP7000", "mstrParentGroup", strParent, "mstrStatus", "1", "mvtUser", new Vector(Arrays.asList("7000")),
				"mvtModule", rows("12,S,1")).getString("mstrPrimaryKey");

		assertEquals("FSS-00011", reason(assertThrows(Exception.class, () -> send("GroupBean", "insert", "mstrGroupName", "grp7000"))));

		DDTP group = send("GroupBean", "fetch", "mstrPrimaryKey", strGroup);
		assertEquals(Arrays.asList("GRP7000", "1", strParent), Arrays.asList(group.getString("mstrGroupName"),
				group.getString("mstrStatus"), group.getString("mstrParentGroup")));
		assertEquals(Arrays.asList("7000", "TRUE", "USER7000", "User 7000", "1", "0"), find(group.getVector("mvtUser"), 0, "7000", 9));
		assertEquals(1, group.getVector("mvtUserfull").size());
		assertNull(find(group.getVector("mvtParentGroup"), 0, strGroup, 9));
		assertEquals(Arrays.asList("S", "R", "View", "1"), find((Vector) find(group.getVector("mvtModuleRight"), 0, "12", 6).elementAt(6), 0, "S", 9));

		send("GroupBean", "update", "mstrPrimaryKey", strGroup, "mstrGroupName", "GRP7000B", "mstrParentGroup", strParent,
				"mstrStatus", "0", "mvtUser", new Vector(), "mvtModule", rows("12,U,0"));
		group = send("GroupBean", "fetch", "mstrPrimaryKey", strGroup);
		assertEquals("GRP7000B", group.getString("mstrGroupName"));
		assertEquals("FALSE", find(group.getVector("mvtUser"), 0, "7000", 9).elementAt(1));
		Vector vtRights = (Vector) find(group.getVector("mvtModuleRight"), 0, "12", 6).elementAt(6);
		assertEquals(Arrays.asList("", "0"), Arrays.asList(find(vtRights, 0, "S", 9).elementAt(3), find(vtRights, 0, "U", 9).elementAt(3)));

		// The parent's delete moves the group to the top
		send("GroupBean", "delete", "mstrPrimaryKey", strParent);
		assertEquals("", cell("SELECT PARENT_GROUP FROM SEC_GROUP WHERE GROUP_ID=" + strGroup));
		send("GroupBean", "delete", "mstrPrimaryKey", strGroup);
		assertEquals("0", cell("SELECT (SELECT COUNT(*) FROM SEC_GROUP WHERE GROUP_ID=" + strGroup
				+ ") + (SELECT COUNT(*) FROM SEC_GROUP_MODULE WHERE GROUP_ID=" + strGroup + ") FROM DUAL"));
	}

	@Test
	void duplicatesAndSystemRowsAreRefused() throws Exception {
		TestServer.sql("INSERT INTO SEC_GROUP (GROUP_ID, GROUP_NAME, STATUS) VALUES (7002, 'GRP7002', 2)");
		assertEquals("FSS-00005", reason(assertThrows(Exception.class, () -> send("GroupBean", "update", "mstrPrimaryKey", "7002", "mstrGroupName", "X7002"))));
		assertEquals("FSS-00005", reason(assertThrows(Exception.class, () -> send("GroupBean", "delete", "mstrPrimaryKey", "7002"))));

		// The seeded FormModule row is a system module whose name is taken
		assertEquals("FSS-00005", reason(assertThrows(Exception.class, () -> send("ModuleBean", "update", "mstrPrimaryKey", "12", "ModuleType", "M"))));
		assertEquals("FSS-00005", reason(assertThrows(Exception.class, () -> send("ModuleBean", "delete", "mstrPrimaryKey", "12"))));
		assertEquals("FSS-00011", reason(assertThrows(Exception.class,
				() -> addModule("", "M", "com.vellanix.admin.form.FormModule", new Vector()))));
	}
}
