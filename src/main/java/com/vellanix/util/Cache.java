package com.vellanix.util;

import java.util.Hashtable;

/**
 * Bo nho dem dung chung cua server
 */
public class Cache {
	/** Thoi gian luu mot doi tuong (ms) */
	public static long CACHE_DURATION = 300000;
	/** Khoang thoi gian giua hai lan kiem tra thay doi cau hinh (ms) */
	public static long CHECK_INTERVAL = 60000;

	private static Hashtable mhtCache = new Hashtable();
	private static long mlLastCheck = System.currentTimeMillis();

	/**
	 * Lay doi tuong theo khoa; null neu khong co hoac da het han
	 */
	public static CachedObject getCache(Object objKey) {
		CachedObject obj = (CachedObject) mhtCache.get(objKey);
		if (obj != null && System.currentTimeMillis() > obj.mlExpireTime) {
			mhtCache.remove(objKey);
			return null;
		}
		return obj;
	}

	public static void putCache(Object objKey, CachedObject obj) {
		mhtCache.put(objKey, obj);
	}

	public static void clearCache() {
		mhtCache.clear();
	}

	/**
	 * Tra ve true mot lan moi khi da qua CHECK_INTERVAL ke tu lan tra ve true truoc
	 */
	public static synchronized boolean shouldCheckCacheNow() {
		long lNow = System.currentTimeMillis();
		if (lNow - mlLastCheck >= CHECK_INTERVAL) {
			mlLastCheck = lNow;
			return true;
		}
		return false;
	}
}
