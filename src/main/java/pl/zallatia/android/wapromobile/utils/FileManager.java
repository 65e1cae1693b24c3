package pl.zallatia.android.wapromobile.utils;

import java.io.File;

/**
 * File name and folder helpers for the files the application writes.
 */
public class FileManager {

	/**
	 * Replaces every character that a file name may not hold with '_', e.g. "FV 1/2024" gives
	 * "FV 1_2024".
	 */
	public static String validateFileName(String fileName) {
		// Covers backslash, slash, colon, *, ?, ", <, >, | and control characters 0x00 to 0x1F.
		return fileName.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1F]", "_");
	}

	/**
	 * Deletes the folder with everything in it; a missing folder is left as it is.
	 */
	public static void deleteDictionary(String path) {
		deleteFile(new File(path));
	}

	private static void deleteFile(File file) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		// A missing path just returns false here; the result is not checked.
		file.delete();
	}
}
