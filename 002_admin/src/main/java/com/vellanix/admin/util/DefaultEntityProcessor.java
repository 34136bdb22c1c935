package com.vellanix.admin.util;

import com.vellanix.util.StringUtil;

/**
 * Lop xu ly mac dinh cho chuc nang bao tri thuc the
 */
public class DefaultEntityProcessor extends AppEntityProcessor {
	private String passedKey;

	/**
	 * Constructor
	 * 
	 * @param strPassedKey
	 *            String
	 * @throws Exception
	 */
	public DefaultEntityProcessor(String strPassedKey) throws Exception {
		// The key is stored exactly as passed, including null.
		setPassedKey(strPassedKey);
	}

	/**
	 * Phuong thuc lay khoa doi tuong
	 * 
	 * @return String
	 */
	public String getKey() {
		// Dots become slashes, e.g. a.b.c gives a/b/c.
		return StringUtil.replaceAll(getPassedKey(), ".", "/");
	}

	/**
	 * Phuong thuc lay khoa doi tuong truyen vao
	 * 
	 * @return String
	 */
	public String getPassedKey() {
		return this.passedKey;
	}

	/**
	 * Phuong thuc dat gia tri cho khoa doi tuong truyen vao
	 * 
	 * @param passedKey
	 *            String
	 */
	public void setPassedKey(String passedKey) {
		this.passedKey = passedKey;
	}
}
