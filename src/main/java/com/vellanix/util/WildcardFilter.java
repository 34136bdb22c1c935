package com.vellanix.util;

import java.util.regex.Pattern;

/**
 * So khop chuoi voi mau co ky tu dai dien: * la mot day ky tu bat ky, ? la mot ky tu
 */
public class WildcardFilter {
	public static boolean match(String strPattern, String strText) {
		if (strPattern == null || strText == null)
			return false;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < strPattern.length(); i++) {
			char c = strPattern.charAt(i);
			if (c == '*')
				buf.append(".*");
			else if (c == '?')
				buf.append('.');
			else
				buf.append(Pattern.quote(String.valueOf(c)));
		}
		return Pattern.matches(buf.toString(), strText);
	}
}
