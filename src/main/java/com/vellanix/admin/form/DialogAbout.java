package com.vellanix.admin.form;

import com.vellanix.admin.util.App;
import com.vellanix.swing.JXDialog;
import com.vellanix.util.Global;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class DialogAbout extends JXDialog {
	public DialogAbout(Component parent) throws Exception {
		super(parent, true);
		jbInit();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("About " + Global.APP_NAME);
		// pack must follow jbInit so the window is sized to the components jbInit added; packing
		// earlier would size an empty window.
		pack();
		setResizable(false);
	}

	public void jbInit() throws Exception {
		JLabel lblTitle = new JLabel(Global.APP_NAME);
		lblTitle.setFont(new Font("Times new roman", Font.BOLD, 16));
		lblTitle.setHorizontalAlignment(JLabel.CENTER);
		JPanel pnlTitle = new JPanel(new GridLayout(2, 1, 2, 2));

		// UIManager.getColor returns null when the current look and feel lacks this key, and the
		// content pane then falls back to its parent's background.
		getContentPane().setBackground(
				UIManager
						.getColor("OptionPane.questionDialog.titlePane.shadow"));
		pnlTitle.add(lblTitle);
		JLabel lblCopyRight = new JLabel(App.COPY_RIGHT);

		lblCopyRight.setFont(new Font("Tahoma", Font.PLAIN, 10));
		lblCopyRight.setHorizontalAlignment(JLabel.CENTER);

		// One Font instance is shared by all eight detail labels, so changing it here restyles
		// both columns at once.
		Font fntDetail = new Font("Tahoma", Font.PLAIN, 12);
		JLabel lblGroup = new JLabel("Nhóm phát triển:");
		lblGroup.setFont(fntDetail);
		JLabel lblVersion = new JLabel("Phiên bản:");
		lblVersion.setFont(fntDetail);
		JLabel lblPhone = new JLabel("Phone:");
		lblPhone.setFont(fntDetail);
		JLabel lblEmail = new JLabel("Email:");
		lblEmail.setFont(fntDetail);
		JLabel lblGroupValue = new JLabel(App.VENDOR);
		lblGroupValue.setFont(fntDetail);
		JLabel lblVersionValue = new JLabel(Global.APP_VERSION);
		lblVersionValue.setFont(fntDetail);
		JLabel lblPhoneValue = new JLabel("00.0.0000000 Ext : 000");
		lblPhoneValue.setFont(fntDetail);
		JLabel lblEmailValue = new JLabel("support@vendor.example");
		lblEmailValue.setFont(fntDetail);
		
		// The two logo icons sit side by side in equal cells with a 4-pixel gap, while the third
		// icon is placed on its own above the detail rows.
		JPanel pnlLogo = new JPanel(new GridLayout(1, 2, 4, 4));
		JLabel lblVMSIcon = new JLabel(App
				.getIcon("resource/com/vellanix/admin/image/vms.gif"));
		JLabel lblFPTIcon = new JLabel(App
				.getIcon("resource/com/vellanix/admin/image/fpt.gif"));
		JLabel lblGPRSIcon =new JLabel(App
				.getIcon("resource/com/vellanix/admin/image/gprs_logo.jpg"));
		pnlLogo.add(lblVMSIcon);
		pnlLogo.add(lblFPTIcon);

		JPanel pnlDetail = new JPanel(new GridBagLayout());
		// Row 0 spans both columns (gridwidth 2), so the icon centres over the label and value
		// columns; the later rows put labels in column 0 and values in column 1.
		pnlDetail.add(lblGPRSIcon, new GridBagConstraints(0, 0, 2, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		// The 30-pixel left inset on each column-0 label indents the block, and the 10-pixel top
		// inset here and bottom inset on the email row separate the text rows from the icons.
		pnlDetail.add(lblVersion, new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						10, 30, 2, 2), 0, 0));
		pnlDetail.add(lblVersionValue, new GridBagConstraints(1, 1, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						10, 2, 2, 2), 0, 0));

		pnlDetail.add(lblGroup, new GridBagConstraints(0, 2, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,
						30, 2, 2), 0, 0));
		pnlDetail.add(lblGroupValue, new GridBagConstraints(1, 2, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,
						2, 2, 2), 0, 0));

		pnlDetail.add(lblPhone, new GridBagConstraints(0, 3, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,
						30, 2, 2), 0, 0));
		pnlDetail.add(lblPhoneValue, new GridBagConstraints(1, 3, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,
						2, 2, 2), 0, 0));

		pnlDetail.add(lblEmail, new GridBagConstraints(0, 4, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,
						30, 10, 2), 0, 0));
		pnlDetail.add(lblEmailValue, new GridBagConstraints(1, 4, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,
						2, 10, 2), 0, 0));

		pnlDetail.add(pnlLogo, new GridBagConstraints(0, 5, 2, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
						2, 2, 10, 2), 0, 0));
		pnlTitle.setBackground(UIManager.getColor("CheckBox.focus"));
		pnlDetail.setBackground(UIManager
				.getColor("OptionPane.questionDialog.titlePane.background"));
		pnlLogo.setBackground(UIManager.getColor("OptionPane.questionDialog.titlePane.background"));
		getContentPane().add(pnlDetail, BorderLayout.CENTER);
		getContentPane().add(lblCopyRight, BorderLayout.SOUTH);
	}
}
