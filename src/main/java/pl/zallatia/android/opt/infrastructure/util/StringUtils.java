package pl.zallatia.android.opt.infrastructure.util;

import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * Case-insensitive substring test; scanning starts at the last possible offset, and an empty
	 * search string matches any non-null string.
	 */
	public static final boolean containsIgnoreCase(String string,
			String searchstring) {
		boolean found = false;

		if (string != null && searchstring != null) {
			final int length = searchstring.length();

			for (int i = string.length() - length; i >= 0; i--) {
				if (string.regionMatches(true, i, searchstring, 0, length)) {
					found = true;
					break;
				}
			}
		}
		return found;
	}

	/**
	 * Case-insensitive match of the whole string against a pattern where '*' stands for any run of
	 * characters and '?' for one character, so "a*1" matches "A-01"; a null string never matches.
	 */
	public static final boolean matchesPatternIgnoreCase(String string,
			String pattern) {
		if (string == null || pattern == null)
			return false;

		StringBuilder regex = new StringBuilder();
		for (String part : pattern.split("(?=[*?])|(?<=[*?])")) {
			if (part.equals("*"))
				regex.append(".*");
			else if (part.equals("?"))
				regex.append(".");
			else if (part.length() > 0)
				regex.append(Pattern.quote(part));
		}
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL)
				.matcher(string).matches();
	}
}
