package pl.zallatia.android.wapromobile.utils;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.SQLite3.SQLite3;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import pl.zallatia.android.wapromobile.Configuration;

/**
 * Saves the database file to the device storage and restores it from there.
 */
public class DatabaseDumper {

	/**
	 * Copies the database to the application folder on the device storage and returns the
	 * message for the user.
	 */
	public static String dumpDatabase(Context context) {
		File database = context.getDatabasePath(Configuration.getDatabaseName());
		// The copy sits in the application root folder, chosen by SDK level, under the database
		// file name.
		File dump = getDumpFile();
		try {
			copyFile(database, dump);
			return Dictionary.getInstance().translate("", "Baza danych skopiowana do " + dump.getAbsolutePath(), ContextType.UserMessage);
		} catch (IOException ex) {
			return Dictionary.getInstance().translate("", "Nie można skopiować bazy danych: " + ex.getMessage(), ContextType.UserMessage);
		}
	}

	/**
	 * Puts the saved copy in place of the database: the open connection is closed, the file is
	 * replaced and the database is opened again. Without a saved copy nothing changes.
	 */
	public static void revertDatabase(Context context) throws IOException {
		File dump = getDumpFile();
		if (!dump.exists()) {
			return;
		}
		File database = context.getDatabasePath(Configuration.getDatabaseName());
		SQLite3 sqlite = SQLite3.getInstance();
		// Closed first so the connection does not work on the file while it is overwritten.
		if (sqlite.isOpen()) {
			sqlite.close();
		}
		try {
			copyFile(dump, database);
		} finally {
			// Reopened even when the copy fails, so the database is open again; the IOException
			// still reaches the caller.
			sqlite.open(database.getAbsolutePath());
		}
	}

	private static File getDumpFile() {
		return new File(Configuration.getApplicationRootDirectory(Build.VERSION.SDK_INT), Configuration.getDatabaseName());
	}

	private static void copyFile(File source, File destination) throws IOException {
		FileInputStream inStream = new FileInputStream(source);
		// Opening the destination this way truncates any file already there.
		FileOutputStream outStream = new FileOutputStream(destination);
		try {
			FileChannel inChannel = inStream.getChannel();
			// Copies the source's full size, read once, to the start of the destination.
			outStream.getChannel().transferFrom(inChannel, 0, inChannel.size());
		} finally {
			inStream.close();
			outStream.close();
		}
	}
}
