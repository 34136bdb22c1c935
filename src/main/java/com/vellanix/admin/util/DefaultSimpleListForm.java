/*
 * A list form keyed by a dotted string passed at construction, which serves as its permission
 * lookup name and, with dots turned to slashes, as its key.
 */
package com.vellanix.admin.util;

import com.vellanix.util.StringUtil;

public class DefaultSimpleListForm extends AppSimpleListForm {
	private String passedKey;
	
	public DefaultSimpleListForm(String strPassedKey) throws Exception {
		super();
		setPassedKey(strPassedKey);
		setTransmitter(AppClient.transmitter);
		// Key and transmitter are set before jbInit runs.
		this.jbInit();
	}
	
	public String getKey() {
		return StringUtil.replaceAll(getPassedKey(), ".", "/"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getPassedKey() {
		return passedKey;
	}

	public void setPassedKey(String strPassedKey) {
		this.passedKey = strPassedKey;
	}

	@Override
	public String getPermission() {
		return AppClient.getPermission(getPassedKey());
	}
}
