package com.vellanix.admin.util;

import com.vellanix.swing.AbstractSimpleListForm;

/**
 * Form List bo sung viec lay ra quyen cua form
 */
public class AppSimpleListForm extends AbstractSimpleListForm {
	public AppSimpleListForm() {
	}
	
	/**
	 * Permissions are looked up by the form's full class name.
	 */
	public String getPermission() {
		return AppClient.getPermission(getClass().getName());
	}
}
