/*
 * Shared application settings and property-file helpers. The static fields are read and reassigned
 * by other code; FILE_CONFIG is fixed once, at class load, from the user's home folder.
 * loadProperties finds its file through FileUtil.getResource, so RESOURCE_DIR is searched before
 * the class path. The Hashtable methods route through the Properties methods, so both pairs use
 * the same UTF-8 format.
 */
package com.vellanix.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Cac bien va ham dung chung cua ung dung
 */
public class Global {
	public static String RESOURCE_DIR = "";
	/**
	 * Evaluated at class initialisation; if user.home cannot be read, the path becomes
	 * "/config.txt".
	 */
	public static String FILE_CONFIG = getUserHome() + "/config.txt";
	public static String APP_NAME = "";
	public static String APP_VERSION = "2.0";
	public static String FORMAT_DB_DATE = "DD/MM/YYYY";
	public static String FORMAT_DB_DATE_TIME = "DD/MM/YYYY HH24:MI:SS";

	private static String getUserHome() {
		try {
			// A security manager may refuse the property read, and an empty home then stands in
			// for it.
			return System.getProperty("user.home", "");
		} catch (SecurityException ex) {
			return "";
		}
	}

	/**
	 * Doc file thuoc tinh (UTF-8) tu tai nguyen hoac file; loi neu khong co file
	 */
	public static Properties loadProperties(String strPath) throws Exception {
		URL url = FileUtil.getResource(strPath);
		if (url == null)
			throw new FileNotFoundException(strPath);
		Properties prt = new Properties();
		// Reading through a UTF-8 Reader rather than an InputStream keeps non-Latin-1 values
		// intact.
		Reader reader = new InputStreamReader(url.openStream(), "UTF-8");
		try {
			prt.load(reader);
		} finally {
			reader.close();
		}
		return prt;
	}

	public static void storeProperties(Properties prt, String strPath) throws Exception {
		// Opening the stream truncates any existing file before the properties are written.
		Writer writer = new OutputStreamWriter(new FileOutputStream(strPath), "UTF-8");
		try {
			prt.store(writer, null);
		} finally {
			writer.close();
		}
	}

	public static Hashtable loadHashtable(String strPath) throws Exception {
		// Properties extends Hashtable, so the loaded Properties is returned as it is.
		return loadProperties(strPath);
	}

	public static void storeHashtable(Hashtable ht, String strPath) throws Exception {
		Properties prt = new Properties();
		// Properties.store throws ClassCastException if any key or value copied here is not a
		// String.
		prt.putAll(ht);
		storeProperties(prt, strPath);
	}
}
