package com.vellanix.dictionary;

import java.util.Vector;

/**
 * Mot nut cua tu dien: ten, gia tri va cac nut con theo thu tu trong file
 */
public class DictionaryNode {
	public String mstrName;
	public String mstrValue;
	public Vector mvtChild;

	public DictionaryNode(String strName) {
		mstrName = strName;
		mstrValue = "";
		mvtChild = new Vector();
	}

	/**
	 * Tim nut con theo ten, null neu khong co
	 */
	DictionaryNode getChild(String strName) {
		for (int i = 0; i < mvtChild.size(); i++) {
			DictionaryNode nd = (DictionaryNode) mvtChild.elementAt(i);
			if (nd.mstrName.equals(strName))
				return nd;
		}
		return null;
	}

	/**
	 * Tim nut theo khoa co dau cham, null neu khong co
	 */
	DictionaryNode getNode(String strKey) {
		DictionaryNode nd = this;
		String[] strPart = strKey.split("\\.");
		for (int i = 0; i < strPart.length && nd != null; i++)
			nd = nd.getChild(strPart[i]);
		return nd;
	}

	/**
	 * Lay gia tri cua nut con, "" neu khong co
	 */
	public String getString(String strKey) {
		DictionaryNode nd = getNode(strKey);
		return nd == null ? "" : nd.mstrValue;
	}
}
