package pl.zallatia.android.wapromobile.utils;

import ZallaTia.Controls.Notification.NotificationType;
import ZallaTia.Controls.Notification.ToastMessage;

import pl.zallatia.android.wapromobile.Application;

/**
 * Shows notices to the user as the library's custom toast.
 */
public class NotificationManager {

	/**
	 * The title is shown in bold with the message below it; a null message shows the title only.
	 * A null icon takes the type's icon. ToastMessage always shows its toast for the long duration,
	 * so the given duration does not shorten it.
	 */
	public static void notifyUserByToast(CharSequence title, CharSequence message, NotificationType type, Integer icon, int duration) {
		// The toast uses the application context from Application, so a caller needs no activity
		// of its own.
		new ToastMessage().showNotification(Application.getInstance().getApplication(), title, message, type, icon);
	}
}
