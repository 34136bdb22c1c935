package com.vellanix.util;

/**
 * Loi nghiep vu: ma loi (reason), noi phat sinh (context) va tham so cua thong bao
 */
public class AppException extends Exception {
	private String mstrReason;
	private String mstrContext;
	private String[] mstrParameters;

	public AppException(String strReason) {
		this(strReason, "");
	}

	public AppException(String strReason, String strContext) {
		super(strReason);
		mstrReason = strReason;
		mstrContext = StringUtil.nvl(strContext, "");
		mstrParameters = new String[0];
	}

	public AppException(String strReason, String strContext, String strParameter) {
		this(strReason, strContext);
		mstrParameters = new String[] {strParameter};
	}

	public String getReason() {
		return mstrReason;
	}

	public String getContext() {
		return mstrContext;
	}

	public String[] getParameters() {
		return mstrParameters;
	}
}
