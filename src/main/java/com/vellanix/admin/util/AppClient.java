package com.vellanix.admin.util;

import com.vellanix.ddtp.DDTP;
import com.vellanix.ddtp.ExpireListener;
import com.vellanix.ddtp.ServletTransmitter;
import com.vellanix.swing.WindowManager;
import com.vellanix.util.CollectionUtil;
import com.vellanix.util.Global;
import com.vellanix.util.StringUtil;

import java.applet.Applet;
import java.util.Properties;
import java.util.Vector;

/**
 * Class don gian de luu tru cac bien chung cua Application
 */
public class AppClient {
	// Declared before the static block below, which fills it.
	private static Properties sessionValues = new Properties();
	
	static {
		// WindowManager falls back to DefaultSimpleListForm as its window class.
		WindowManager.setDefaultWindowClass(DefaultSimpleListForm.class);
		
		try {
			Properties prt = Global.loadProperties("resource/com/vellanix/admin/ClientConfig.txt"); //$NON-NLS-1$
			
			String strResourcePath = prt.getProperty("ResourceDir"); //$NON-NLS-1$
			
			if(strResourcePath != null && !strResourcePath.equals("")) //$NON-NLS-1$
				Global.RESOURCE_DIR = strResourcePath;
			
			// Keys are copied in order. Properties rejects a null value, so a missing key throws
			// and skips the remaining keys, and an unreadable file leaves every default.
			setSessionValue("Server.Host", prt.getProperty("Server.Host")); //$NON-NLS-1$ //$NON-NLS-2$
			setSessionValue("Server.Class", prt.getProperty("Server.Class")); //$NON-NLS-1$ //$NON-NLS-2$
			setSessionValue("Encrypt.Algorithm", prt.getProperty("Encrypt.Algorithm")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch(Exception ex) {			
		}
	}
	
	/**
	 * Kiem tra Vector 2 chieu (vtTable), vi tri cac cot tinh can duoc kiem tra tinh duy nhat trong iIndex 
	 */
	public static boolean checkVectorUnique(Vector vtTable, int[] iIndex) {
		// Fewer than two rows cannot hold a duplicate.
		if(vtTable.size() < 2)
			return true; 
		
		// Sorting a copy keeps the caller's row order. After sorting by the key columns, equal
		// keys sit side by side, so comparing neighbours is enough. For example, keys A, B, A sort
		// to A, A, B and give false.
		Vector vtTemp = CollectionUtil.cloneVector(vtTable);
		
		CollectionUtil.sort2DVector(vtTemp, iIndex);
		
		Vector vtOldRow = (Vector)vtTemp.elementAt(0);
		
		for(int i=1; i < vtTemp.size(); i++) {
			Vector vtNewRow = (Vector)vtTemp.elementAt(i);
			boolean bEquals = true;
			
			for(int j=0; j < iIndex.length && bEquals; j++) {
				if(!vtNewRow.elementAt(iIndex[j]).equals(vtOldRow.elementAt(iIndex[j]))) 
					bEquals = false;
			}
			
			if(bEquals)
				return false;
			
			vtOldRow = vtNewRow;
		}
		
		return true;
	}

	/**
	 * Applet parameters take precedence over values from ClientConfig.txt. Each call builds a new
	 * transmitter, and sendRequest, getSessionKey and setSessionKey use it without a null check,
	 * so this must run first.
	 */
	public static void reset(Applet app) {
		setMainApplet(app);
		
		try {
			String strResourcePath = getSessionValue("ResourceDir");
			
			if(strResourcePath != null && !strResourcePath.equals("")) //$NON-NLS-1$
				Global.RESOURCE_DIR = strResourcePath;
			
			setSessionValue("Server.Host", StringUtil.nvl(app.getParameter("Server.Host"), getSessionValue("Server.Host")));
			setSessionValue("Server.Class", StringUtil.nvl(app.getParameter("Server.Class"), getSessionValue("Server.Class")));
			setSessionValue("Encrypt.Algorithm", StringUtil.nvl(app.getParameter("Encrypt.Algorithm"), getSessionValue("Encrypt.Algorithm")));
		}
		catch(Exception ex) {
			
		}
		
		transmitter = new ServletTransmitter();
		transmitter.setPackage("com.vellanix.admin.bean.");
		transmitter.setServletHost(getSessionValue("Server.Host"));
		transmitter.setServerClass(getSessionValue("Server.Class"));	
		
		if(app instanceof ExpireListener)
			transmitter.setExpireListener((ExpireListener)app);
	}
	
	/****************************************
	 * Cac thong so cua phien lam viec      *
	 ****************************************/

	public static String getSessionValue(String strParam) {
		return sessionValues.getProperty(strParam, ""); //$NON-NLS-1$
	}
	
	public static void setSessionValue(String strParam, String strValue) {
		sessionValues.setProperty(strParam, strValue);
	}
	
	/*****************************************
	 * Cac thong tin ve quyen
	 *****************************************/
	
	private static Vector permissionInfo = new Vector();

	public static String getPermission(String strModuleName) {
		if(permissionInfo == null || permissionInfo.size() == 0)
			return ""; //$NON-NLS-1$
		
		// The filter relies on the rows having been sorted by module name in setPermissionInfo.
		// Column 1 of all matching rows is concatenated, so [M, "A"] and [M, "D"] give "AD".
		Vector vtValue = CollectionUtil.filterSorted2DVector(permissionInfo, new Object[]{strModuleName}, new int[]{0});
		String strReturn = ""; //$NON-NLS-1$
		
		for(int i=0; i < vtValue.size(); i++)
			strReturn += (String)((Vector)vtValue.elementAt(i)).elementAt(1);
		
		return strReturn;
	}
	
	public static void clearPermissionInfo() {
		permissionInfo = new Vector();
	}
	
	/**
	 * Sorts the given Vector in place and keeps that same Vector.
	 */
	public static void setPermissionInfo(Vector vtValue) throws Exception {
		CollectionUtil.sort2DVector(vtValue, new int[] {0, 1});
		permissionInfo = vtValue;
	}
	
	/****************************************
	 * Cac bien lien quan den phien dang nhap
	 ****************************************/
	
	/* Trang thai dang nhap cua user */
	private static boolean loginStatus = false;
	
	/* Bien luu thong tin session hien tai */
	public static String mstrCurrentUser = ""; //$NON-NLS-1$
	
	/* Ten bien luu thong tin user trong session */
	public static String mstrSessionUser = "sessionUserName"; //$NON-NLS-1$

	public static boolean getLoginStatus() {
		return loginStatus;
	}
	
	public static void setLoginStatus(boolean bLoginStatus) {
		loginStatus = bLoginStatus;
	}
	
	/************************************
	 * Cac bien lien quan toi servlet
	 ************************************/
	public static ServletTransmitter transmitter;
	
	/** Goi toi transmitter va gui mot request lam yeu cau tro ve ket qua value */
	public static DDTP sendRequest(String strClass, String strFunctionName, DDTP request) throws Exception {
		return transmitter.sendRequest(strClass, strFunctionName, request);
	}
	
	public static String getSessionKey() {
		return transmitter.getSessionKey();
	}
	
	/************************************
	 * Cac bien lien quan toi giao dien
	 ************************************/
	private static Applet mainApplet = null;

	public static void setMainApplet(Applet app) {
		mainApplet = app;
	}
	
	public static Applet getMainApplet() {
		return mainApplet;
	}
	
	/**
	 * Lay ra gia tri cua 1 tham so trong ung dung
	 * @param strName ten cua tham so
	 */
	public static String getPolicy(String strName) {
		try {
			DDTP request = new DDTP();
			DDTP response = sendRequest("CommonBean", "getPolicy", request);
			Vector vtPolicy = (Vector)response.getReturn();
			
			Vector vtValue = new Vector();	
			vtValue.addElement(strName);				    	
			int iIndex = CollectionUtil.binarySearch2DVector(vtPolicy,vtValue, new int[] {0});			
			
			if (iIndex<0) return "";
			vtValue = (Vector)vtPolicy.elementAt(iIndex);
			return vtValue.elementAt(1).toString();
			
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return "";
	}
	
	public static void setSessionKey(String strSessionKey)
	{
		transmitter.setSessionKey( strSessionKey );
	}
}
