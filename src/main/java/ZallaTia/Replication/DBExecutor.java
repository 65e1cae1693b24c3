package ZallaTia.Replication;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs database writes off the UI thread, one at a time and in the order they were queued.
 */
public class DBExecutor {
	/**
	 * One thread, so writes never overlap and run in the order they were submitted.
	 */
	private static final Executor _databaseWriteExecutor = Executors.newSingleThreadExecutor();

	public static Executor getDatabaseWriteExecutor() {
		return _databaseWriteExecutor;
	}
}
