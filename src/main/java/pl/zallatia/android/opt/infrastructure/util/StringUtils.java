package pl.zallatia.android.opt.infrastructure.util;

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

}
