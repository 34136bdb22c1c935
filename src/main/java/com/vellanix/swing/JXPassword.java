package com.vellanix.swing;

import javax.swing.JPasswordField;

/**
 * O nhap mat khau cua form
 */
public class JXPassword extends JPasswordField {
}
