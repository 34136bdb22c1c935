package com.vellanix.admin.util;

/**
 * Lop khoa luu tam chinh sach
 */
final class PolicyCacheKey {
	/**
	 * Wrapping keeps policy entries distinct from other cache keys that hold the same string.
	 */
	public Object objKey;

	/**
	 * Constructor
	 * 
	 * @param key
	 *            Object
	 */
	public PolicyCacheKey(Object key) {
		objKey = key;
	}

	/**
	 * Phuong thuc lay ma bam
	 * 
	 * @return int
	 */
	@Override
	public int hashCode() {
		// objKey must not be null. Matching is case-sensitive, although the SQL lookup ignores
		// case.
		return objKey.hashCode();
	}

	/**
	 * Kiem tra
	 * 
	 * @param obj
	 *            Object
	 * @return boolean
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof PolicyCacheKey && objKey.equals(((PolicyCacheKey) obj).objKey);
	}
}
