/*
 * Lists notification kinds and maps each to its toast icon drawable; Warning is the only kind.
 */
package ZallaTia.Controls.Notification;

import ZallaTia.Controls.R;

public enum NotificationType {
	Warning;

	public static int getNotificationIcon(NotificationType type) {
		int icon = 0;

		switch (type) {
		case Warning:
			icon = R.drawable.toast_warning_ico;
			break;
		}

		return icon;
	}
}
