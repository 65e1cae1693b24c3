/*
 * Holds a notification manager and an application title set through initialize, plus a static
 * counter for notification ids.
 */
package ZallaTia.Controls.Notification;

import android.app.NotificationManager;

public class NotificationMessage {

	private static NotificationManager NotificationManager;
	private static String ApplicationTitle;
	private static int _lastMaxId = 0;

	public static void initialize(NotificationManager notificationManager, String applicationTitle) {
		NotificationManager = notificationManager;
		ApplicationTitle = applicationTitle;
	}

	/**
	 * Returns a given id unchanged; a null id takes the next counter value, so two null calls give
	 * 1 and then 2.
	 */
	private int getNextId(Integer id) {
		Integer nextId = id;

		if (id == null) {
			nextId = ++_lastMaxId;
		}

		return nextId;
	}
}
