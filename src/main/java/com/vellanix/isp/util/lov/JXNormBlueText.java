/*
 * Text box with blue plain 12-point text, blue also when disabled, with setNextFocusOnEnter turned
 * on.
 */
package com.vellanix.isp.util.lov;

import com.vellanix.swing.JXText;

import java.awt.Color;
import java.awt.Font;

/**
 * Normal text box
 */
public class JXNormBlueText extends JXText {
	public JXNormBlueText() {
		super();
		setForeground(Color.BLUE);
		setDisabledTextColor(Color.BLUE);
		setFont(new Font("",Font.PLAIN,12));
		setNextFocusOnEnter(true);
	}
}
