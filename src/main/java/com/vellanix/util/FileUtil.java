package com.vellanix.util;

import java.io.File;
import java.net.URL;

/**
 * Cac ham xu ly file va tai nguyen
 */
public class FileUtil {
	/**
	 * Tim tai nguyen: file Global.RESOURCE_DIR + strPath neu co, neu khong thi tim trong class path.
	 * Tra ve null neu khong tim thay.
	 */
	public static URL getResource(String strPath) {
		try {
			File file = new File(Global.RESOURCE_DIR + strPath);
			if (file.isFile())
				return file.toURI().toURL();
		} catch (Exception ex) {
		}
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		URL url = loader == null ? null : loader.getResource(strPath);
		return url != null ? url : FileUtil.class.getClassLoader().getResource(strPath);
	}
}
