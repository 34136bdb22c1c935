package com.vellanix.swing;

/**
 * O nhap tu tao; FormData doc va ghi gia tri qua giao dien nay
 */
public interface ControlableValue {
	public void setValue(Object value);

	public Object getValue();
}
