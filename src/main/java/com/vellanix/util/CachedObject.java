package com.vellanix.util;

/**
 * Doi tuong luu trong bo nho dem, het han tai thoi diem mlExpireTime (ms)
 */
public class CachedObject {
	public Object mobjData;
	public long mlExpireTime;

	public CachedObject() {
	}

	public CachedObject(Object objData, long lExpireTime) {
		mobjData = objData;
		mlExpireTime = lExpireTime;
	}
}
