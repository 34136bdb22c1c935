package com.vellanix.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Cac ham xu ly Vector 2 chieu (Vector cua cac dong Vector)
 */
public class CollectionUtil {
	/**
	 * Sao chep sau: cac Vector long nhau cung duoc sao chep
	 */
	public static Vector cloneVector(Vector vt) {
		if (vt == null)
			return null;
		Vector vtReturn = new Vector(vt.size());
		for (int i = 0; i < vt.size(); i++) {
			Object obj = vt.elementAt(i);
			vtReturn.addElement(obj instanceof Vector ? cloneVector((Vector) obj) : obj);
		}
		return vtReturn;
	}

	/**
	 * So sanh hai o: null dung truoc, chuoi so sanh theo compareTo
	 */
	private static int compareValue(Object obj1, Object obj2) {
		if (obj1 == null)
			return obj2 == null ? 0 : -1;
		if (obj2 == null)
			return 1;
		return obj1.toString().compareTo(obj2.toString());
	}

	/**
	 * So sanh dong vtRow voi khoa theo cac cot iCols (khoa thu i ung voi cot iCols[i])
	 */
	private static int compareKey(Vector vtRow, Object[] objKey, int[] iCols) {
		for (int i = 0; i < iCols.length; i++) {
			int iResult = compareValue(vtRow.elementAt(iCols[i]), objKey[i]);
			if (iResult != 0)
				return iResult;
		}
		return 0;
	}

	/**
	 * Sap xep tai cho theo cac cot iCols
	 */
	public static void sort2DVector(Vector vt, final int[] iCols) {
		Collections.sort(vt, new Comparator() {
			public int compare(Object obj1, Object obj2) {
				Vector vtRow2 = (Vector) obj2;
				Object[] objKey = new Object[iCols.length];
				for (int i = 0; i < iCols.length; i++)
					objKey[i] = vtRow2.elementAt(iCols[i]);
				return compareKey((Vector) obj1, objKey, iCols);
			}
		});
	}

	/**
	 * Sap xep tai cho roi tim kiem nhi phan. Tra ve vi tri, hoac -(vi tri chen)-1 neu khong thay.
	 */
	public static int binarySearch2DVector(Vector vt, Vector vtKey, int[] iCols) {
		return binarySearch2DVector(vt, vtKey.toArray(), iCols);
	}

	public static int binarySearch2DVector(Vector vt, Object[] objKey, int[] iCols) {
		sort2DVector(vt, iCols);
		return binarySearchSorted2DVector(vt, objKey, iCols);
	}

	/**
	 * Tim kiem nhi phan tren Vector da sap xep theo cac cot iCols
	 */
	public static int binarySearchSorted2DVector(Vector vt, Vector vtKey, int[] iCols) {
		return binarySearchSorted2DVector(vt, vtKey.toArray(), iCols);
	}

	public static int binarySearchSorted2DVector(Vector vt, Object[] objKey, int[] iCols) {
		int iLow = 0;
		int iHigh = vt.size() - 1;
		while (iLow <= iHigh) {
			int iMiddle = (iLow + iHigh) >>> 1;
			int iResult = compareKey((Vector) vt.elementAt(iMiddle), objKey, iCols);
			if (iResult < 0)
				iLow = iMiddle + 1;
			else if (iResult > 0)
				iHigh = iMiddle - 1;
			else
				return iMiddle;
		}
		return -(iLow + 1);
	}

	/**
	 * Lay cac dong bang khoa tren cac cot iCols tu Vector da sap xep
	 */
	public static Vector filterSorted2DVector(Vector vt, Object[] objKey, int[] iCols) {
		Vector vtReturn = new Vector();
		int iIndex = binarySearchSorted2DVector(vt, objKey, iCols);
		if (iIndex < 0)
			return vtReturn;
		while (iIndex > 0 && compareKey((Vector) vt.elementAt(iIndex - 1), objKey, iCols) == 0)
			iIndex--;
		for (; iIndex < vt.size() && compareKey((Vector) vt.elementAt(iIndex), objKey, iCols) == 0; iIndex++)
			vtReturn.addElement(vt.elementAt(iIndex));
		return vtReturn;
	}

	/**
	 * So sanh sau hai Vector; null va "" duoc coi la nhu nhau
	 */
	public static boolean isSimilar(Vector vt1, Vector vt2) {
		if (vt1 == null || vt2 == null)
			return vt1 == vt2;
		if (vt1.size() != vt2.size())
			return false;
		for (int i = 0; i < vt1.size(); i++) {
			Object obj1 = vt1.elementAt(i);
			Object obj2 = vt2.elementAt(i);
			if (obj1 instanceof Vector && obj2 instanceof Vector) {
				if (!isSimilar((Vector) obj1, (Vector) obj2))
					return false;
			} else if (!StringUtil.nvl(obj1, "").equals(StringUtil.nvl(obj2, "")))
				return false;
		}
		return true;
	}
}
