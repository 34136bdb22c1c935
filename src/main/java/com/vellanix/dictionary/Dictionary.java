package com.vellanix.dictionary;

import com.vellanix.util.FileUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Tu dien doc tu file van ban UTF-8, moi dong "khoa.con=gia tri", dong bat dau bang # la chu thich.
 * Cac khoa co dau cham tao thanh cay, thu tu nut con la thu tu xuat hien trong file.
 */
public class Dictionary {
	private DictionaryNode mndRoot = new DictionaryNode("");

	public Dictionary(String strResourcePath) throws Exception {
		URL url = FileUtil.getResource(strResourcePath);
		if (url == null)
			throw new FileNotFoundException(strResourcePath);
		BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
		try {
			String strLine;
			while ((strLine = reader.readLine()) != null) {
				int iPos = strLine.indexOf('=');
				if (strLine.trim().startsWith("#") || iPos < 0)
					continue;
				DictionaryNode nd = mndRoot;
				// -1 giu phan rong cuoi: "Status.=Tat ca" la nut con ma "" (dong trong cua hop chon)
				String[] strPart = strLine.substring(0, iPos).trim().split("\\.", -1);
				for (int i = 0; i < strPart.length; i++) {
					DictionaryNode ndChild = nd.getChild(strPart[i]);
					if (ndChild == null) {
						ndChild = new DictionaryNode(strPart[i]);
						nd.mvtChild.addElement(ndChild);
					}
					nd = ndChild;
				}
				nd.mstrValue = strLine.substring(iPos + 1).trim();
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * Lay gia tri theo khoa, "" neu khong co
	 */
	public String getString(String strKey) {
		return mndRoot.getString(strKey);
	}

	/**
	 * Lay nut theo khoa, null neu khong co
	 */
	public DictionaryNode getNode(String strKey) {
		return mndRoot.getNode(strKey);
	}

	/**
	 * Ten hien thi cua ngon ngu cua tu dien (khoa Language)
	 */
	public String getLanguage() {
		return getString("Language");
	}
}
