package com.fenvavio.utils.general;

/**
 * Conversions between file name wildcards and regular expressions.
 */
public class RegexUtils {
	private static final String REGEX_META = "\\^$.|+()[]{}"; //$NON-NLS-1$

	/**
	 * Turns a glob into a regular expression: '*' becomes ".*", '?' becomes "." and every other
	 * regex metacharacter (including '$' and '\') is escaped with a backslash, so the result is
	 * also safe as a String.replaceAll replacement.
	 */
	public static String replaceWildcards(String glob) {
		StringBuilder sb = new StringBuilder(glob.length() + 8);
		for (char c : glob.toCharArray()) {
			if (c == '*')
				sb.append(".*"); //$NON-NLS-1$
			else if (c == '?')
				sb.append('.');
			else {
				if (REGEX_META.indexOf(c) >= 0)
					sb.append('\\');
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
