/*
 * Checks that, once the server config held in AppServer's static config field has an Authen.Url, a
 * login by any user other than ADMIN is decided by a bind against an in-memory LDAP directory,
 * while ADMIN is still checked against its table password. The test starts the shared embedded
 * server and seeds a user whose table password cannot match. It then builds and starts the
 * directory and swaps the config by reflection. The old config goes back in a finally block, so
 * later tests see the table check again.
 */
package com.vellanix.admin;

import static org.junit.jupiter.api.Assertions.*;

import com.vellanix.admin.util.AppServer;
import com.vellanix.dictionary.Dictionary;
import com.vellanix.util.AppException;
import com.vellanix.util.StringUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * With Authen.Url set, users other than ADMIN are checked by an LDAP bind (UnboundID's in-memory
 * directory on a loopback port); ADMIN stays local.
 */
public class LdapLoginTest {
	@Test
	void nonAdminUsersAreCheckedAgainstTheDirectory() throws Exception {
		TestServer.start();
		// The directory stores the MD5 digest of ldappass, while the table row gets 'not-this', so
		// a login with ldappass cannot pass the table check.
		String strHash = StringUtil.encrypt("ldappass", "MD5");
		TestServer.sql("INSERT INTO SEC_USER (USER_ID, USER_NAME, PASSWORD, STATUS, PASSWORD_EXPIRE_STATUS,"
				+ " LAST_CHANGE_PASSWORD, LOGIN_FAILURE_COUNT) VALUES (6001, 'LDAPUSER', 'not-this', 1, 1, SYSDATE, 0)");

		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// Port 0 lets the listener pick a free port, which getListenPort reads back once listening
		// has started.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", java.net.InetAddress.getLoopbackAddress(), 0, null));
		InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
		// Entries are added parent first, since a directory entry needs its parent to exist.
		ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
		ldap.add("dn: uid=LDAPUSER,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: LDAPUSER",
				"cn: Ldap User", "sn: User", "userPassword: " + strHash);
		ldap.startListening();

		Field field = AppServer.class.getDeclaredField("config");
		field.setAccessible(true);
		Object objOld = field.get(null);
		File file = File.createTempFile("ServerConfig", ".txt");
		Files.write(file.toPath(), ("Authen.Url=ldap://127.0.0.1:" + ldap.getListenPort()
				+ "/ou=people,dc=example,dc=com\n").getBytes("UTF-8"));
		try {
			field.set(null, new Dictionary(file.getAbsolutePath()));
			assertNotNull(TestServer.login("LDAPUSER", "ldappass").getVector("vtPermission"));
			AppException ex = assertThrows(AppException.class, () -> TestServer.login("LDAPUSER", "wrong"));
			assertEquals("FSS-00006", ex.getReason());
			assertNotNull(TestServer.login("ADMIN", "admin").getVector("vtPermission"));
		} finally {
			field.set(null, objOld);
			ldap.shutDown(true);
			file.delete();
		}
		// With Authen.Url empty again the table's password counts.
		assertThrows(AppException.class, () -> TestServer.login("LDAPUSER", "ldappass"));
	}
}
