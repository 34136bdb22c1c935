/*
 * Holds shared application constants (fully qualified form class names, an image resource path,
 * vendor and version strings) and static helpers that keep no state: turning a dictionary node's
 * children into name/value rows for combo boxes, loading an icon through FileUtil's resource
 * lookup, and inserting a string at a '%' marker.
 */
package com.vellanix.admin.util;

import com.vellanix.dictionary.DefaultDictionary;
import com.vellanix.dictionary.DictionaryNode;
import com.vellanix.util.FileUtil;

import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Class don gian de luu tru cac bien chung cua Application
 */
public class App {	
	public static final String SYSTEM_LOGIN = "com.vellanix.admin.form.FormLogin";	
	public static final String SYSTEM_CHANGE_PASSWORD = "com.vellanix.admin.form.FormChangePassword";		
	public static final String SYSTEM_MODULE = "com.vellanix.admin.form.FormModule";		
	public static final String SYSTEM_MEMBER = "com.vellanix.admin.form.FormMember";		
	public static final String SYSTEM_SCHEDULE = "com.vellanix.admin.form.FormSchedule";		
	public static final String SYSTEM_IP = "com.vellanix.admin.form.FormIP";		
	public static final String SYSTEM_POLICY = "com.vellanix.admin.form.FormSystemPolicy";		
	public static final String SYSTEM_ACCESS_LOG_VIEWER = "com.vellanix.admin.form.FormAccessLogViewer";		
	public static final String SYSTEM_ACTION_LOG_VIEWER = "com.vellanix.admin.form.FormActionLogViewer";		
	public static final String SYSTEM_PARAMETER = "com.vellanix.admin.form.FormParameter";		
	public static final String SYSTEM_DATA_TYPE = "com.vellanix.admin.form.FormDataType";		
	public static final String SYSTEM_DATA_CLASS = "com.vellanix.admin.form.FormDataClass";		

	public static final String IMAGE_PATH = "resource/com/vellanix/admin/image/";	
	
	public static String COPY_RIGHT = "(C) 2008 Acme Software. All Rights Reserved.";	//$NON-NLS-1$
	public static String VENDOR = "Acme Software"; //$NON-NLS-1$
	public static String APP_VERSION = "2.0"; //$NON-NLS-1$


	/**
	 * Yields one two-element row [name, value] per child, in child order; a null node or a null
	 * child list gives an empty Vector.
	 */
	public static Vector getComboData(DictionaryNode nd) { 
		if(nd == null || nd.mvtChild == null)
			return new Vector();
		else {
			DictionaryNode dcItem = null;
			Vector vtComboData = new Vector();
			Vector vt = nd.mvtChild;
			for(int iIndex=0; iIndex < vt.size(); iIndex++) {
				dcItem = (DictionaryNode)vt.elementAt(iIndex);
				Vector vtComboRow = new Vector();
				vtComboRow.addElement(dcItem.mstrName);
				vtComboRow.addElement(dcItem.mstrValue);
				vtComboData.addElement(vtComboRow);
			}
			return vtComboData;
		}
	}
	
	public static ImageIcon getIcon(String strIconPath) {
		return new ImageIcon(FileUtil.getResource(strIconPath));
	}

	/**
	 * Only the first '%' receives str2 and any later '%' is dropped, e.g. ("Saved % rows", "5")
	 * gives "Saved 5 rows"; with no '%' present, str2 is appended to the end.
	 */
	public static String MergeString(String str1,String str2){
		String strReturn = "";
		String[] astrPart = str1.split("%");
		// Splitting a string made only of '%' characters yields no parts, so str1 comes back
		// unchanged.
		if(astrPart.length < 1)
			return str1;
		else
			strReturn += astrPart[0] + str2;
		for(int i = 1;i < astrPart.length;i++){
			strReturn += astrPart[i];
		}
		return strReturn;
	}
}
