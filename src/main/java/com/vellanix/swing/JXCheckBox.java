package com.vellanix.swing;

import javax.swing.JCheckBox;

/**
 * O chon cua form
 */
public class JXCheckBox extends JCheckBox {
}
