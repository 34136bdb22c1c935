/*
 * Same as the blue box but red: red plain 12-point text, also when disabled.
 */
package com.vellanix.isp.util.lov;

import com.vellanix.swing.JXText;

import java.awt.Color;
import java.awt.Font;

public class JXNormRedText extends JXText {
	public JXNormRedText() {
		super();
		setForeground(Color.RED);
		setDisabledTextColor(Color.RED);
		setFont(new Font("",Font.PLAIN,12));
		setNextFocusOnEnter(true);
	}
}
