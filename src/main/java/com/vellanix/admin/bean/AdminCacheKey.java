/*
 * Wraps an object as a map key whose equality and hash delegate to it; the wrapped object must be
 * non-null.
 */
package com.vellanix.admin.bean;

final class AdminCacheKey {
   public Object objKey;

   public AdminCacheKey(Object key) {
      objKey = key;
   }

   public int hashCode() {
      return objKey.hashCode();
   }

   public boolean equals(Object obj) {
      return obj instanceof AdminCacheKey && objKey.equals(((AdminCacheKey) obj).objKey);
   }
}
