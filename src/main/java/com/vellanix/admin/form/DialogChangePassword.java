/*
 * Modal dialog that changes the current user's password through the server. jbInit builds the
 * form, prefills the three password fields from the config file when it can be loaded, and wires
 * OK to onOK and Cancel to dispose. onOK checks the confirmation against the new password,
 * encrypts the non-empty passwords with the session's algorithm and sends the change request. It
 * sets miReturnValue to OK only after that request succeeds.
 */
package com.vellanix.admin.form;

import com.vellanix.admin.util.AppClient;
import com.vellanix.ddtp.DDTP;
import com.vellanix.dictionary.ErrorDictionary;
import com.vellanix.swing.JXDialog;
import com.vellanix.swing.MessageBox;
import com.vellanix.util.AppException;
import com.vellanix.util.Global;
import com.vellanix.util.StringUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class DialogChangePassword extends JXDialog {
	/**
	 * Stays CANCEL_OPTION unless onOK completes, so a caller reading it after the modal dialog
	 * closes can tell a saved change from a cancelled or closed dialog.
	 */
	public int miReturnValue = JOptionPane.CANCEL_OPTION;

	public DialogChangePassword(Component parent) throws Exception {
		super(parent, true);
		jbInit();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	public void jbInit() throws Exception {
		buildForm();

		getRootPane().setDefaultButton(
				(JButton) formData.getControl("OK"));

		// get info from config file for saving function
		Hashtable prt = null;
		// A missing or unreadable config file is not an error: the empty table leaves all three
		// fields blank through nvl.
		try {
			prt = Global.loadHashtable(Global.FILE_CONFIG);
		} catch (Exception e) {
			prt = new Hashtable();
		}

		formData.setFieldValue("OldPassword", StringUtil.nvl(prt
				.get("OldPassword"), ""));
		formData.setFieldValue("NewPassword", StringUtil.nvl(prt
				.get("NewPassword"), ""));
		formData.setFieldValue("ConfirmPassword", StringUtil.nvl(prt
				.get("ConfirmPassword"), ""));

		// register event handle
		((JButton) formData.getControl("OK"))
				.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						onOK();
					}
				});
		((JButton) formData.getControl("Cancel"))
				.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						dispose();
					}
				});
	}

	void onOK() {
		try {
			if (!validateInput())
				return;
			String strOldPassword = formData.getFieldString("OldPassword");
			String strConfirmPassword = formData
					.getFieldString("ConfirmPassword");
			String strNewPassword = formData.getFieldString("NewPassword");
			// Keeps the new password as typed, before the encryption step below may replace
			// strNewPassword with its encrypted form.
			String strRealPassword = strNewPassword;

			if (!strConfirmPassword.equals(strNewPassword)) {
				MessageBox.showMessageDialog(this, ErrorDictionary
						.getString("FSS-00007"), Global.APP_NAME,
						JOptionPane.ERROR_MESSAGE);
				formData.getField("ConfirmPassword").requestFocus();
				return;
			}

			String strAlgorithm = StringUtil.nvl(AppClient
					.getSessionValue("Encrypt.Algorithm"), "");

			// Encryption runs only when both the password and the session algorithm are non-empty;
			// with no algorithm in the session, for example, both passwords are sent exactly as
			// entered.
			if (!strOldPassword.equals("") && !strAlgorithm.equals(""))
				strOldPassword = StringUtil.encrypt(strOldPassword,
						strAlgorithm);

			if (!strNewPassword.equals("") && !strAlgorithm.equals(""))
				strNewPassword = StringUtil.encrypt(strNewPassword,
						strAlgorithm);

			DDTP request = new DDTP();
			request.setString("OldPassword", strOldPassword);
			request.setString("NewPassword", strNewPassword);
			request.setString("RealPassword", strRealPassword);
			AppClient.sendRequest("PermissionBean", "changePassword", request);
			MessageBox.showMessageDialog(this, getDictionary().getString(
					"SuccessMessage"), Global.APP_NAME,
					JOptionPane.INFORMATION_MESSAGE);
			miReturnValue = JOptionPane.OK_OPTION;
			dispose();
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.showMessageDialog(this, e, Global.APP_NAME,
					JOptionPane.ERROR_MESSAGE);
			// An AppException whose context is validatePassword concerns the new password, so
			// focus moves there; any other failure returns focus to the old-password field.
			if (e instanceof AppException
					&& ((AppException) e).getContext().equals(
							"validatePassword"))
				formData.getField("NewPassword").requestFocus();
			else
				formData.getField("OldPassword").requestFocus();
		}
	}
}
