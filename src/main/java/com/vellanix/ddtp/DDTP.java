package com.vellanix.ddtp;

import com.vellanix.util.AppException;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Goi du lieu trao doi giua client va server: cac gia tri chuoi va Vector theo khoa, lop va ham
 * duoc goi, gia tri tra ve, loi cua server va dau hieu het phien lam viec
 */
public class DDTP implements Serializable {
	private Hashtable mhtString = new Hashtable();
	private Hashtable mhtVector = new Hashtable();
	private Object mobjReturn;
	private String mstrClassName;
	private String mstrFunctionName;
	private AppException mexError;
	private boolean mbExpired = false;

	/**
	 * Lay gia tri chuoi, null neu khong co
	 */
	public String getString(String strKey) {
		return (String) mhtString.get(strKey);
	}

	/**
	 * Dat gia tri chuoi; gia tri null xoa khoa
	 */
	public void setString(String strKey, String strValue) {
		if (strValue == null)
			mhtString.remove(strKey);
		else
			mhtString.put(strKey, strValue);
	}

	public Vector getVector(String strKey) {
		return (Vector) mhtVector.get(strKey);
	}

	public void setVector(String strKey, Vector vtValue) {
		if (vtValue == null)
			mhtVector.remove(strKey);
		else
			mhtVector.put(strKey, vtValue);
	}

	public Object getReturn() {
		return mobjReturn;
	}

	public void setReturn(Object objReturn) {
		mobjReturn = objReturn;
	}

	public String getClassName() {
		return mstrClassName;
	}

	public void setClassName(String strClassName) {
		mstrClassName = strClassName;
	}

	public String getFunctionName() {
		return mstrFunctionName;
	}

	public void setFunctionName(String strFunctionName) {
		mstrFunctionName = strFunctionName;
	}

	public AppException getError() {
		return mexError;
	}

	public void setError(AppException exError) {
		mexError = exError;
	}

	public boolean isExpired() {
		return mbExpired;
	}

	public void setExpired(boolean bExpired) {
		mbExpired = bExpired;
	}
}
