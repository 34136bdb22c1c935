/*
 * Declares an empty frame subclass with no members of its own.
 */
package com.vellanix.admin.form;

import com.vellanix.swing.JXFrame;

public class FormUserList extends JXFrame {	

}
