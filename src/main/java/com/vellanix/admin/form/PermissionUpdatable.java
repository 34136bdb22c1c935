/*
 * Declares one method that implementers use to refresh the state of their menus.
 */
package com.vellanix.admin.form;

public interface PermissionUpdatable {
	public void updateMenuState();
}
