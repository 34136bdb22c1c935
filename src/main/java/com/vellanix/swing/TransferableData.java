/*
 * Wraps one object for drag and drop or clipboard use within the same JVM; getTransferData returns
 * the exact reference passed to the constructor, so sender and receiver share the object.
 */
package com.vellanix.swing;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Du lieu keo tha trong cung chuong trinh: doi tuong duoc chuyen nguyen, khong sao chep
 */
public class TransferableData implements Transferable {
	public static final DataFlavor TRANSFERABLE_DATA_FLAVOR = createFlavor();

	private Object mobjData;

	public TransferableData(Object objData) {
		mobjData = objData;
	}

	private static DataFlavor createFlavor() {
		try {
			// The JVM-local MIME type passes the object by reference rather than serializing it.
			return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=java.lang.Object");
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] {TRANSFERABLE_DATA_FLAVOR};
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return TRANSFERABLE_DATA_FLAVOR.equals(flavor);
	}

	/**
	 * Any other flavor, including null, throws UnsupportedFlavorException.
	 */
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		return mobjData;
	}
}
