/*
 * Modal login dialog that pre-fills user name, password and language from the config file and, on
 * OK, saves the user name and language back, switches the dictionary if the language changed, and
 * sends the credentials to the login service. Server flags for an exceeded session limit or an
 * expired password lead to a Yes/No prompt, then a forced retry or a password change. On success
 * the session user, permissions and login status are set before the dialog closes.
 */
package com.vellanix.admin.form;

import com.vellanix.admin.util.AppClient;
import com.vellanix.ddtp.DDTP;
import com.vellanix.dictionary.DefaultDictionary;
import com.vellanix.swing.JXDialog;
import com.vellanix.swing.JXPassword;
import com.vellanix.swing.JXText;
import com.vellanix.swing.MessageBox;
import com.vellanix.swing.Skin;
import com.vellanix.swing.WindowManager;
import com.vellanix.util.AppException;
import com.vellanix.util.Global;
import com.vellanix.util.StringUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class DialogLogin extends JXDialog {
	public int miReturn = 2;

	public DialogLogin(Component parent) throws Exception {
		super(parent, true);
		initialize();
	}

	@Override
	public void afterOpen() {
		// A remembered user name sends focus straight to the password field; otherwise the user
		// name is asked for first.
		if (((JXText) formData.getField("UserName")).getText().length() > 0)
			((JXPassword) formData.getField("Password")).requestFocusInWindow();
		else
			((JXText) formData.getField("UserName")).requestFocusInWindow();
	}
	
	private void initialize() throws Exception {
		buildForm();
		// Makes Enter in any field run onOK.
		getRootPane().setDefaultButton((JButton) formData.getControl("OK"));

		// Load user info
		Hashtable prt = null;
		try {
			// A missing or unreadable config file falls back to an empty table, so each field
			// below is filled with "" by nvl.
			prt = Global.loadHashtable(Global.FILE_CONFIG);
		} catch (Exception e) {
			prt = new Hashtable();
		}

		formData.setFieldValue("UserName", StringUtil.nvl(prt.get("UserName"),
				""));
		formData.setFieldValue("Password",
				StringUtil.nvl(prt.get("Password"), ""));
		formData.setFieldValue("Language",
				StringUtil.nvl(prt.get("Language"), ""));
		((JXText) formData.getField("UserName"))
				.removeKeyListener(Skin.LANGUAGE_KEY_LISTENER);

		((JButton) formData.getControl("OK"))
				.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						onOK();
					}
				});

		((JButton) formData.getControl("Cancel"))
				.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						dispose();
					}
				});

	}

	public void onOK() {
		try {
			if (!validateInput())
				return;
			String strUserName = formData.getFieldString("UserName");
			String strPassword = formData.getFieldString("Password");
			String strLanguage = formData.getFieldString("Language");

			Properties prt = null;
			try {
				// Only UserName and Language are set here; any other keys already in the file are
				// written back unchanged.
				prt = Global.loadProperties(Global.FILE_CONFIG);
			} catch (Exception e) {
				prt = new Properties();
			}
			prt.setProperty("UserName", strUserName);
			prt.setProperty("Language", strLanguage);
			// A failed save is swallowed so that it cannot stop the login attempt.
			try {
				Global.storeProperties(prt, Global.FILE_CONFIG);
			} catch (Exception e) {
			}

			// The dictionary is swapped only when a listener is registered and the chosen language
			// differs from the current one.
			if (Skin.LANGUAGE_CHANGE_LISTENER != null
					&& !DefaultDictionary.getCurrentLanguage().equals(
							strLanguage)) {
				Skin.LANGUAGE_CHANGE_LISTENER.changeDictionary(strLanguage);
			}

			DDTP request = new DDTP();
			DDTP response = null;

			String strAlgorithm = StringUtil.nvl(AppClient.getSessionValue("Encrypt.Algorithm"),"");
			// Encryption needs both a non-empty password and a configured algorithm; otherwise the
			// password is sent as typed.
			if (!strPassword.equals("") && !strAlgorithm.equals(""))
				strPassword = StringUtil.encrypt(strPassword, strAlgorithm);

			request.setString("strUserName", strUserName);
			request.setString("strPassword", strPassword);
			response = AppClient.sendRequest("PermissionBean", "login", request);

			if (response.getString("MaxSessionExceeded") != null) {
				// Answering Yes resends the same request with DestroyIfExceed set; No returns and
				// leaves the dialog open.
				if (MessageBox.showConfirmDialog(this, getDictionary()
								.getString("ConfirmLogin"), Global.APP_NAME,
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					request.setString("DestroyIfExceed", "TRUE");
					response = AppClient.sendRequest("PermissionBean", "login",
							request);
				} else {
					return;
				}
			}
			if (response.getString("PasswordExpired") != null) {
				if (MessageBox.showConfirmDialog(this, getDictionary()
								.getString("ConfirmPasswordExpired"),
						Global.APP_NAME, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					DialogChangePassword frm = new DialogChangePassword(this);
					WindowManager.centeredWindow(frm);
					// Any result other than OK aborts the login through the catch block below,
					// which shows the error.
					if (frm.miReturnValue != JOptionPane.OK_OPTION)
						throw new AppException("FSS-10003");
				} else {
					return;
				}
			}
			Vector vtPermission = response.getVector("vtPermission");

			// Session state is written only after every prompt has been passed.
			AppClient.setSessionValue("SessionUser", strUserName);
			AppClient.setPermissionInfo(vtPermission);
			AppClient.setLoginStatus(true);
			dispose();

		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.showMessageDialog(this, e, Global.APP_NAME,
					JOptionPane.ERROR_MESSAGE);
			// Errors whose message starts with FSS-00006 put focus on the password; all other
			// errors put it on the user name.
			if (e.getMessage() != null && e.getMessage().startsWith("FSS-00006"))
				formData.getField("Password").requestFocusInWindow();
			else
				formData.getField("UserName").requestFocusInWindow();
		}
	}
}
