/* Stand-in for the rensaza framework's StringUtil: the text helpers the console calls. */
package cn.rensaza.common.component.util;

public class StringUtil {
	/** The text without trailing white space */
	public static String rtrim(String s) {
		if (s == null) return null;
		int end = s.length();
		while (end > 0 && Character.isWhitespace(s.charAt(end - 1))) end--;
		return s.substring(0, end);
	}
}
