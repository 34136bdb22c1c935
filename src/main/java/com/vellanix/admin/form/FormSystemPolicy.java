/*
 * Edits the system-wide password and session policy in a Swing frame. loadPolicy fetches
 * name/value rows through the SystemPolicyBean "query" request into a two-column table. From those
 * rows it sets the checkboxes, text fields, the change-info combo and the saved copies. Checkbox
 * listeners flip boolean flags that must stay in step with the boxes, and they enable or clear the
 * matching text fields. Apply and OK call modify, which validates the form, sends the settings
 * through the "update" request and refreshes the saved copies. isChanged compares the form with
 * those copies so that onClosing can offer to save.
 */
package com.vellanix.admin.form;

import com.vellanix.admin.util.AppClient;
import com.vellanix.ddtp.DDTP;
import com.vellanix.dictionary.DefaultDictionary;
import com.vellanix.dictionary.ErrorDictionary;
import com.vellanix.swing.JXCombo;
import com.vellanix.swing.JXFrame;
import com.vellanix.swing.JXText;
import com.vellanix.swing.MessageBox;
import com.vellanix.swing.VectorTable;
import com.vellanix.util.Global;
import com.vellanix.util.NumberUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

public class FormSystemPolicy extends JXFrame {
	/**
	 * Current values of the three number policies and the strong-password setting, as strings.
	 * Each is "" while its policy is off, and modify refreshes them from the form before comparing
	 * them with the saved copies.
	 */
	private String maxLoginFailure = "";
	private String expireDuration = "";
	private String minimumLength = "";
	private String strongPassword = "";
	/**
	 * Values as last loaded or saved. modify sends a number or strong-password policy only when
	 * its new value differs from these, and isChanged compares the fields with them.
	 */
	private String savedMaxLoginFailure = "";
	private String savedExpireDuration = "";
	private String savedMinimumLength = "";
	private String savedStrongPassword = "";
	/**
	 * Session limit as last loaded or saved: the text field's content when the limit is on,
	 * otherwise "0". The default matches what modify sends for an unticked box.
	 */
	private String savedAccessSynchronous = "0";
	/**
	 * Holds the query result, with the policy name in column 0 and its value in column 1.
	 */
	private VectorTable policyTable = new VectorTable(2);
	/**
	 * These flags mirror the checkboxes. The listeners flip them on each click instead of reading
	 * the box, so they depend on loadPolicy setting each box and flag to the same state.
	 */
	private boolean accessSynchronous = false;
	private boolean minimumLengthEnabled = false;
	private boolean strongPasswordEnabled = false;
	private boolean maxLoginFailureEnabled = false;
	private boolean expireDurationEnabled = false;
	/**
	 * Enabled states as last loaded or saved, compared by isChanged. Strong password has no such
	 * flag because its saved string already shows whether it is on.
	 */
	private boolean savedMinimumLengthEnabled = false;
	private boolean savedMaxLoginFailureEnabled = false;
	private boolean savedExpireDurationEnabled = false;
	/**
	 * Change-info setting as last loaded or saved. isChanged compares the combo's current value
	 * with it, so it serves as the saved copy.
	 */
	private String changeInfoUser = "";

	public FormSystemPolicy() throws Exception {
		init();
	}

	private void init() throws Exception {
		// The controls must exist before loadPolicy fills them. The listeners are registered only
		// after loading, so the values set while loading cannot run them or enable Apply.
		buildForm();
		loadPolicy();

		((JCheckBox) formData.getControl("AccessSynchronous"))
				.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The flag is flipped rather than read from the box, and the text field
						// then follows the new state.
						accessSynchronous = !accessSynchronous;
						((JXText) formData.getControl("txtAccessSynchronous"))
								.setEnabled(accessSynchronous);
						((JButton)formData.getControl("Apply")).setEnabled(true);
					}
				});
		((JXCombo)formData.getControl("ChangeInfoUser")).addItemListener(new ItemListener(){
			// Any item event, whether a selection or a deselection, enables Apply.
			public void itemStateChanged(ItemEvent e) {
				((JButton) formData.getControl("Apply")).setEnabled(true);
			}
		});
		((JCheckBox) formData.getControl("MinimumLength"))
				.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						chkMinimumLength_actionPerformed(e);
						((JButton)formData.getControl("Apply")).setEnabled(true);
					}
				});
		((JCheckBox) formData.getControl("StrongPassword"))
				.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						chkStrongPassword_actionPerformed(e);
						((JButton)formData.getControl("Apply")).setEnabled(true);
					}
				});
		((JCheckBox) formData.getControl("MaxLoginFailure"))
				.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						chkMaxLoginFailure_actionPerformed(e);
						((JButton)formData.getControl("Apply")).setEnabled(true);
					}
				});

		((JCheckBox) formData.getControl("ExpireDuration"))
				.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						chkExpireDuration_actionPerformed(e);
						((JButton)formData.getControl("Apply")).setEnabled(true);
					}
				});

		((JButton) formData.getControl("Apply"))
				.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						btnApply_actionPerformed(e);
						((JButton)formData.getControl("Apply")).setEnabled(false);
					}
				});

		((JButton) formData.getControl("Cancel"))
				.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						btnCancel_actionPerformed(e);
					}
				});
		((JButton) formData.getControl("OK"))
				.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						btnOK_actionPerformed(e);
					}
				});
	}

	/**
	 * Any failure ends the loop and shows the exception: the request, the cast of its return, or a
	 * value that Integer.parseInt rejects. The controls keep whatever earlier rows set.
	 */
	private void loadPolicy() {
		try {
			DDTP request = new DDTP();
			DDTP response = AppClient.sendRequest("SystemPolicyBean", "query",
					request);
			Vector vtResult = (Vector) response.getReturn();
			policyTable.setData(vtResult);
			Vector vtRow = new Vector();
			// Every check below runs for every row, whatever its name. No branch here sets an
			// enabled flag back to false, so the reset branches act only until that policy's own
			// row has turned its flag on.
			for (int i = 0; i < policyTable.getRowCount(); i++) {
				vtRow = policyTable.getRow(i);
				// "0" is what an unticked box saves: no limit
				if ((vtRow.elementAt(0).toString()).equals("MAX_OPEN_SESSION_USER")
						&& !"".equals(vtRow.elementAt(1).toString())
						&& !"0".equals(vtRow.elementAt(1).toString())) {
					accessSynchronous = true;
					((JXText) formData.getControl("txtAccessSynchronous"))
							.setText(vtRow.elementAt(1).toString());
				}
				((JCheckBox) formData.getControl("AccessSynchronous"))
						.setSelected(accessSynchronous);
				((JXText) formData.getControl("txtAccessSynchronous"))
						.setEnabled(accessSynchronous);
				
				if((vtRow.elementAt(0).toString()).equals("CHANGE_INFO_CURRENT_USER")){
					// The raw value is compared, not its string form. An empty value becomes "0",
					// which is then used for both the stored copy and the combo selection.
					changeInfoUser = "".equals(vtRow.elementAt(1))? "0" : vtRow.elementAt(1).toString();
					((JXCombo)formData.getControl("ChangeInfoUser")).setSelectedValue(changeInfoUser);
				}

				// Any non-empty value counts as on. Turning strong password on also makes the
				// minimum-length box usable.
				if ((vtRow.elementAt(0).toString()).equals("REQUIRE_STRONG_PASSWORD")
						&& !"".equals(vtRow.elementAt(1).toString())) {
					((JCheckBox) formData.getControl("StrongPassword"))
							.setSelected(true);
					strongPassword = "1";
					strongPasswordEnabled = true;
					((JCheckBox) formData.getControl("MinimumLength"))
							.setEnabled(true);
				}
				if (!strongPasswordEnabled) {
					((JCheckBox) formData.getControl("StrongPassword"))
							.setSelected(false);
					strongPassword = "";
				}
				// The short-circuit && lets Integer.parseInt run only after the name and non-empty
				// checks pass. A minimum length of 0 counts as on, while the two limits below need
				// a value above 0.
				if ((vtRow.elementAt(0).toString()).equals("MINIMUM_PASSWORD_LENGTH")
						&& !"".equals(vtRow.elementAt(1))
						&& Integer.parseInt(vtRow.elementAt(1).toString()) >= 0) {
					((JCheckBox) formData.getControl("MinimumLength"))
							.setSelected(true);
					((JXText) formData.getControl("txtMinimumLength"))
							.setText(vtRow.elementAt(1).toString());
					minimumLength = vtRow.elementAt(1).toString().trim();
					minimumLengthEnabled = true;
					((JXText) formData.getControl("txtMinimumLength"))
							.setEnabled(true);
				}
				if (!minimumLengthEnabled) {
					((JCheckBox) formData.getControl("MinimumLength"))
							.setSelected(false);
					((JXText) formData.getControl("txtMinimumLength"))
							.setText("");
					((JXText) formData.getControl("txtMinimumLength"))
							.setEnabled(false);
					minimumLength = "";
					// With neither strong password nor minimum length on, the minimum-length box
					// cannot be ticked, because that policy hangs on strong password.
					if(!strongPasswordEnabled){
						((JCheckBox) formData.getControl("MinimumLength")).setEnabled(false);
					}					
				}
				if ((vtRow.elementAt(0).toString()).equals("MAX_LOGIN_FAILURE")
						&& !"".equals(vtRow.elementAt(1))
						&& Integer.parseInt(vtRow.elementAt(1).toString()) > 0) {
					((JCheckBox) formData.getControl("MaxLoginFailure"))
							.setSelected(true);
					((JXText) formData.getControl("txtMaxLoginFailure"))
							.setText(vtRow.elementAt(1).toString());

					maxLoginFailure = vtRow.elementAt(1).toString().trim();
					maxLoginFailureEnabled = true;
					((JXText) formData.getControl("txtMaxLoginFailure"))
							.setEnabled(true);
				}
				if (!maxLoginFailureEnabled) {
					((JCheckBox) formData.getControl("MaxLoginFailure"))
							.setSelected(false);
					((JXText) formData.getControl("txtMaxLoginFailure"))
							.setText("");
					maxLoginFailure = "";
					((JXText) formData.getControl("txtMaxLoginFailure"))
							.setEnabled(false);
				}
				if ((vtRow.elementAt(0).toString()).equals("PASSWORD_EXPIRE_DURATION")
						&& !"".equals(vtRow.elementAt(1))
						&& Integer.parseInt(vtRow.elementAt(1).toString()) > 0) {
					((JCheckBox) formData.getControl("ExpireDuration"))
							.setSelected(true);
					((JXText) formData.getControl("txtExpireDuration"))
							.setText(vtRow.elementAt(1).toString());

					expireDuration = vtRow.elementAt(1).toString();
					expireDurationEnabled = true;
					((JXText) formData.getControl("txtExpireDuration"))
							.setEnabled(true);
				}
				if (!expireDurationEnabled) {
					((JCheckBox) formData.getControl("ExpireDuration"))
							.setSelected(false);
					((JXText) formData.getControl("txtExpireDuration"))
							.setText("");
					expireDuration = "";
					((JXText) formData.getControl("txtExpireDuration"))
							.setEnabled(false);
				}
				// A minimum length forces the strong-password flag and box on. The strongPassword
				// string is left as its own row set it.
				if (minimumLengthEnabled) {
					((JCheckBox) formData.getControl("StrongPassword"))
							.setSelected(true);
					strongPasswordEnabled = true;
				}
				
				// remember the loaded state so isChanged() can detect edits
				savedAccessSynchronous = accessSynchronous ? ((JXText) formData.getControl("txtAccessSynchronous")).getText() : "0";
				savedStrongPassword = strongPassword;
				savedMinimumLength = minimumLength;
				savedExpireDuration = expireDuration;
				savedMaxLoginFailure = maxLoginFailure;
				savedMinimumLengthEnabled = minimumLengthEnabled;
				savedMaxLoginFailureEnabled = maxLoginFailureEnabled;
				savedExpireDurationEnabled = expireDurationEnabled;				
			}
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Checks only the enabled number fields. An empty field gives FSS-00002, a non-number or out-of-range one
	 * gives FSS-00004, and focus moves to that field. Minimum length may be 0; the other two must
	 * be 1 or more.
	 */
	@Override
	public boolean validateInput() {
		if (minimumLengthEnabled) {
			String strMinimumLength = ((JXText) formData
					.getControl("txtMinimumLength")).getText().trim();
			if (strMinimumLength.equals("")) {
				MessageBox.showMessageDialog(
						this,
						ErrorDictionary.getString("FSS-00002", getDictionary()
								.getString("MinimumLength")), Global.APP_NAME,
						JOptionPane.ERROR_MESSAGE);
				((JXText) formData.getControl("txtMinimumLength")).requestFocus();
				return false;
			} else if (!NumberUtil.isNumber(strMinimumLength) || Integer.parseInt(strMinimumLength) < 0) {
				MessageBox.showMessageDialog(
						this,
						ErrorDictionary.getString("FSS-00004", getDictionary()
								.getString("MinimumLength")), Global.APP_NAME,
						JOptionPane.ERROR_MESSAGE);
				((JXText) formData.getControl("txtMinimumLength")).requestFocus();
				return false;
			}

		}
		// Each failed check returns at once, so at most one message appears per call and only the
		// first bad field gets focus.
		if (maxLoginFailureEnabled) {
			String strMaxLoginFailure = ((JXText) formData
					.getControl("txtMaxLoginFailure")).getText().trim();
			if (strMaxLoginFailure.equals("")) {
				MessageBox.showMessageDialog(
						this,
						ErrorDictionary.getString("FSS-00002", getDictionary()
								.getString("MaxLoginFailure")), Global.APP_NAME,
						JOptionPane.ERROR_MESSAGE);
				((JXText) formData.getControl("txtMaxLoginFailure")).requestFocus();

				return false;
			} else if (!NumberUtil.isNumber(strMaxLoginFailure) || Integer.parseInt(strMaxLoginFailure) <= 0) {
				MessageBox.showMessageDialog(
						this,
						ErrorDictionary.getString("FSS-00004", getDictionary()
								.getString("MaxLoginFailure")), Global.APP_NAME,
						JOptionPane.ERROR_MESSAGE);
				((JXText) formData.getControl("txtMaxLoginFailure")).requestFocus();
				return false;
			}
		}
		if (expireDurationEnabled) {
			String strExpireDuration = ((JXText) formData
					.getControl("txtExpireDuration")).getText().trim();
			if (strExpireDuration.equals("")) {
				MessageBox.showMessageDialog(
						this,
						ErrorDictionary.getString("FSS-00002", getDictionary()
								.getString("ExpireDuration")), Global.APP_NAME,
						JOptionPane.ERROR_MESSAGE);
				((JXText) formData.getControl("txtExpireDuration")).requestFocus();
				return false;
			} else if (!NumberUtil.isNumber(strExpireDuration) || Integer.parseInt(strExpireDuration) <= 0) {
				MessageBox.showMessageDialog(
						this,
						ErrorDictionary.getString("FSS-00004", getDictionary()
								.getString("ExpireDuration")), Global.APP_NAME,
						JOptionPane.ERROR_MESSAGE);
				((JXText) formData.getControl("txtExpireDuration")).requestFocus();
				return false;
			}
		}
		return true;
	}

	public boolean modify() {
		// When a check fails, nothing is sent and the saved copies stay as they were.
		if (!this.validateInput()) {
			return false;
		}
		// Parallel vectors: the name at each index goes with the value at the same index. The
		// first two pairs are always the session limit and the change-info setting, and the
		// success path reads those two back by position.
		Vector vtName = new Vector();
		Vector vtValue = new Vector();
		vtName.addElement("MAX_OPEN_SESSION_USER");
		if (accessSynchronous) {
			vtValue.addElement(((JXText) formData
					.getControl("txtAccessSynchronous")).getText());
		} else {
			vtValue.addElement("0");
		}
		vtName.addElement("CHANGE_INFO_CURRENT_USER");
		vtValue.addElement(((JXCombo)formData.getControl("ChangeInfoUser")).getSelectedValue());
		// The string is rebuilt from the flag before comparing, so it always matches the current
		// box state.
		if (strongPasswordEnabled)
			strongPassword = "1";
		else
			strongPassword = "";
		// Sent only when it changes. For example, a saved "1" with the box now unticked gives "",
		// so REQUIRE_STRONG_PASSWORD goes out with an empty value.
		if (!savedStrongPassword.equals(strongPassword)) {
			vtName.addElement("REQUIRE_STRONG_PASSWORD");
			vtValue.addElement(strongPassword);
		}
		if (minimumLengthEnabled) {
			// The text is trimmed, matching how isChanged reads the field.
			minimumLength = ((JXText) formData
					.getControl("txtMinimumLength")).getText().toString().trim();
		} else {
			minimumLength = "";
		}
		if (!savedMinimumLength.equals(minimumLength)) {
			vtName.addElement("MINIMUM_PASSWORD_LENGTH");
			vtValue.addElement(minimumLength);
		}
		// A disabled policy counts as "", so turning it off is sent as an empty value. For
		// example, saved failures "5" with the box unticked sends MAX_LOGIN_FAILURE with "".
		if (maxLoginFailureEnabled) {
			maxLoginFailure = ((JXText) formData
					.getControl("txtMaxLoginFailure")).getText().toString().trim();
		} else {
			maxLoginFailure = "";
		}
		if (!savedMaxLoginFailure.equals(maxLoginFailure)) {
			vtName.addElement("MAX_LOGIN_FAILURE");
			vtValue.addElement(maxLoginFailure);
		}

		if (expireDurationEnabled) {
			expireDuration = ((JXText) formData
					.getControl("txtExpireDuration")).getText().toString().trim();
		} else {
			expireDuration = "";
		}
		if (!savedExpireDuration.equals(expireDuration)) {
			vtName.addElement("PASSWORD_EXPIRE_DURATION");
			vtValue.addElement(expireDuration);
		}
		try {
			DDTP request = new DDTP();
			request.setVector("mvtName", vtName);
			request.setVector("mvtValue", vtValue);
			// The response is not read; success means the call returned without an exception. On
			// an exception the saved copies keep their old values, so isChanged still reports the
			// edits.
			AppClient.sendRequest("SystemPolicyBean", "update", request);
			savedAccessSynchronous = (String) vtValue.elementAt(0);
			// changeInfoUser doubles as the saved copy of the combo, so it is updated here along
			// with the other saved values.
			changeInfoUser = (String) vtValue.elementAt(1);
			savedStrongPassword = strongPassword;
			savedMinimumLength = minimumLength;
			savedExpireDuration = expireDuration;
			savedMaxLoginFailure = maxLoginFailure;
			savedMinimumLengthEnabled = minimumLengthEnabled;
			savedMaxLoginFailureEnabled = maxLoginFailureEnabled;
			savedExpireDurationEnabled = expireDurationEnabled;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
			return false;

		}
	}

	public void onClosing()  {
		// An unchanged form closes at once without asking.
		if (isChanged()) {
			int iResult = MessageBox.showConfirmDialog(
					JOptionPane.getFrameForComponent(this), DefaultDictionary
							.getString("Confirm.SaveOnExit"), Global.APP_NAME,
					JOptionPane.YES_NO_CANCEL_OPTION);
			// Yes: save and close, No: close without saving, Cancel: stay open
			if (iResult == JOptionPane.YES_OPTION) {
				// If the save fails, the form stays open, because neither branch below matches Yes.
				if (modify())
					dispose();
			}
			if (iResult == JOptionPane.CANCEL_OPTION)
				return;
			else if (iResult == JOptionPane.NO_OPTION)
				dispose();
		} else
			dispose();

	}

	public String getPermission() {
		// The class name is written as a literal, so it has to be updated if the class is renamed
		// or moved.
		return AppClient.getPermission("com.vellanix.admin.form.FormSystemPolicy");
	}
	

	/**
	 * Ticking makes the minimum-length box usable and, if that policy is still on, restores the
	 * stored minimum length. Unticking clears and disables minimum length and turns its flag off,
	 * because that policy depends on strong password.
	 */
	void chkStrongPassword_actionPerformed(ActionEvent e) {
		strongPasswordEnabled = !strongPasswordEnabled;
		if (strongPasswordEnabled) {
			((JCheckBox) formData.getControl("MinimumLength")).setEnabled(true);
			if (minimumLengthEnabled) {
				((JCheckBox) formData.getControl("MinimumLength"))
						.setSelected(true);
				// A stored negative value is not shown; the field is cleared instead.
				if (!minimumLength.equals("")
						&& Integer.parseInt(minimumLength) < 0)
					((JXText) formData.getControl("txtMinimumLength")).setText("");
				else
					((JXText) formData.getControl("txtMinimumLength"))
							.setText(minimumLength);
				((JXText) formData.getControl("txtMinimumLength")).setEnabled(true);
				((JXText) formData.getControl("txtMinimumLength")).requestFocus();
			} else {
				((JCheckBox) formData.getControl("MinimumLength"))
						.setSelected(false);
				((JXText) formData.getControl("txtMinimumLength")).setText("");
				((JXText) formData.getControl("txtMinimumLength")).setEnabled(false);
			}
		} else {
			((JCheckBox) formData.getControl("MinimumLength")).setEnabled(false);
			((JCheckBox) formData.getControl("StrongPassword")).setSelected(false);
			((JCheckBox) formData.getControl("MinimumLength")).setSelected(false);
			((JXText) formData.getControl("txtMinimumLength")).setText("");
			((JXText) formData.getControl("txtMinimumLength")).setEnabled(false);
			minimumLengthEnabled = false;
		}
	}

	/**
	 * Re-ticking writes back maxLoginFailure, the value as last loaded or saved, not the text that
	 * was cleared on untick. For example, loaded "5", untick, then tick again shows "5".
	 */
	void chkMaxLoginFailure_actionPerformed(ActionEvent e) {
		maxLoginFailureEnabled = !maxLoginFailureEnabled;
		if (maxLoginFailureEnabled) {
			((JXText) formData.getControl("txtMaxLoginFailure")).setEnabled(true);
			((JXText) formData.getControl("txtMaxLoginFailure"))
					.setText(maxLoginFailure);
			((JXText) formData.getControl("txtMaxLoginFailure")).requestFocus();
		} else {
			((JXText) formData.getControl("txtMaxLoginFailure")).setText("");
			((JXText) formData.getControl("txtMaxLoginFailure")).setEnabled(false);
			((JCheckBox) formData.getControl("MaxLoginFailure"))
					.setSelected(false);
		}
	}

	void chkMinimumLength_actionPerformed(ActionEvent e) {
		minimumLengthEnabled = !minimumLengthEnabled;
		if (minimumLengthEnabled) {
			((JXText) formData.getControl("txtMinimumLength")).setEnabled(true);
			// A stored value of 0 or below is not written back. The field stays as the untick left
			// it, empty, and only gets focus. Any other stored value, including "", is written
			// into the field without moving focus.
			if (!minimumLength.equals("")
					&& Integer.parseInt(minimumLength) <= 0)
				((JXText) formData.getControl("txtMinimumLength")).requestFocus();
			else
				((JXText) formData.getControl("txtMinimumLength"))
						.setText(minimumLength);
		} else {
			((JXText) formData.getControl("txtMinimumLength")).setText("");
			((JXText) formData.getControl("txtMinimumLength")).setEnabled(false);
			((JCheckBox) formData.getControl("MinimumLength"))
					.setSelected(false);
		}
	}

	/**
	 * Follows the same pattern as max login failures: re-ticking restores the last loaded or saved
	 * duration and focuses the field.
	 */
	void chkExpireDuration_actionPerformed(ActionEvent e) {
		expireDurationEnabled = !expireDurationEnabled;
		if (expireDurationEnabled) {
			((JXText) formData.getControl("txtExpireDuration")).setEnabled(true);
			((JXText) formData.getControl("txtExpireDuration"))
					.setText(expireDuration);
			((JXText) formData.getControl("txtExpireDuration")).requestFocus();
		} else {
			((JXText) formData.getControl("txtExpireDuration")).setText("");
			((JXText) formData.getControl("txtExpireDuration")).setEnabled(false);
			((JCheckBox) formData.getControl("ExpireDuration"))
					.setSelected(false);
		}
	}

	/**
	 * True when the session limit, the change-info setting, any number field, the strong-password
	 * setting or an enabled state differs from the saved copy. Disabled fields are blank, which
	 * matches the blank saved value of a policy that is off.
	 */
	public boolean isChanged() {
		String strMinimumLength = ((JXText) formData
				.getControl("txtMinimumLength")).getText().toString().trim();
		String strMaxLoginFailure = ((JXText) formData
				.getControl("txtMaxLoginFailure")).getText().toString().trim();
		String strExpireDuration = ((JXText) formData
				.getControl("txtExpireDuration")).getText().toString().trim();
		String strStrongPassword = "";

		boolean bMinimumLengthtemp;
		// Minimum length's enabled state is read from its checkbox, while the other two come from
		// their flags.
		if (((JCheckBox) formData.getControl("MinimumLength")).isSelected()) {
			bMinimumLengthtemp = true;
		} else {
			bMinimumLengthtemp = false;
		}
        
        if (strongPasswordEnabled)
        	strStrongPassword = "1";
        else
        	strStrongPassword = "";

		// Derived as in modify and loadPolicy, so a form that is opened and left alone compares
		// equal.
		String strAccessSynchronous = accessSynchronous ? ((JXText) formData
				.getControl("txtAccessSynchronous")).getText() : "0";

		// A null combo selection makes equals return false, which counts as a change. For example,
		// saved failures "5" with the box unticked leaves the field "" and the flag false, so two
		// comparisons fail and the result is true.
		if (strAccessSynchronous.equals(savedAccessSynchronous)
				&& changeInfoUser.equals(((JXCombo) formData.getControl("ChangeInfoUser")).getSelectedValue())
				&& strExpireDuration.equals(savedExpireDuration)
				&& strMaxLoginFailure.equals(savedMaxLoginFailure)
				&& strMinimumLength.equals(savedMinimumLength)
				&& (strStrongPassword.equals(savedStrongPassword))
				&& (savedMinimumLengthEnabled == bMinimumLengthtemp)
				&& (savedMaxLoginFailureEnabled == maxLoginFailureEnabled)
				&& (savedExpireDurationEnabled == expireDurationEnabled)) {
			return false;
		}
		return true;
	}

	/**
	 * Cancel goes through onClosing, so unsaved edits bring up the save prompt.
	 */
	void btnCancel_actionPerformed(ActionEvent e) {
		onClosing();
	}

	/**
	 * The save result is ignored here, so the form stays open either way.
	 */
	void btnApply_actionPerformed(ActionEvent e) {
		modify();
	}

	void btnOK_actionPerformed(ActionEvent e) {
		// Closes only after a successful save. On failure the form stays open, after validateInput
		// or modify has shown its message.
		if (modify())
			dispose();
	}

}
