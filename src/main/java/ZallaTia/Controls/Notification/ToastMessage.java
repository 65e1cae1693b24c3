/*
 * Shows a long-duration toast near the bottom of the screen whose view is an icon beside a bold
 * title and an optional message. Each showNotification call stores its arguments in instance
 * fields, and createPanel and its helpers read those fields to build the view. The Toast is
 * created from the application context stored by the static initialize, which must run first,
 * while the view itself uses the context passed in.
 */
package ZallaTia.Controls.Notification;

import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ToastMessage {
	private static Context _applicationContext;

	/**
	 * Read only when _iconId is null, to pick the icon from the type.
	 */
	private NotificationType _type;
	private CharSequence _message;
	private CharSequence _title;
	private Integer _iconId;
	/**
	 * Null means the default toast drawable is used.
	 */
	private Integer _backgroundDrawableId;

	private static final float TextSize = 10.65f;
	private static final int TextColor = Color.rgb(71, 65, 65);
	private static final int TextPanelPadding = 10;
	private static final int TitleTextColor = Color.rgb(0, 0, 0);

	public static void initialize(Context applicationContext) {
		_applicationContext = applicationContext;
	}

	/**
	 * Delegates with a vertical offset of 0 from the bottom edge.
	 */
	public void showNotification(Context context, CharSequence title, CharSequence message, NotificationType type, Integer icon) {
        showNotification(context, title, message, type, icon, 0);
    }

	/**
	 * Type, title and message are stored on the instance before createPanel reads them, so one
	 * instance should not be shared across threads. The icon is stored too, and the background
	 * returns to the default toast drawable.
	 */
	public void showNotification(Context context, CharSequence title, CharSequence message, NotificationType type, Integer icon, int yOffset) {
		_type = type;
		_iconId = icon;
		_backgroundDrawableId = null;
		_title = title;
		_message = message;

		Panel panel = createPanel(context);

		Toast toast = new Toast(_applicationContext);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(panel);
		// With bottom gravity, a positive yOffset raises the toast that many pixels above the
		// bottom edge.
		toast.setGravity(Gravity.BOTTOM, 0, yOffset);

		toast.show();
	}

	/**
	 * Unlike the other overloads, this one leaves _type as an earlier call set it, so a null icon
	 * falls back to that earlier type's icon. A non-null backgroundDrawableId replaces the default
	 * background.
	 */
	public void showNotification(Context context, CharSequence title, CharSequence message, Integer icon, Integer backgroundDrawableId) {
		_iconId = icon;
		_title = title;
		_message = message;
		_backgroundDrawableId = backgroundDrawableId;

		Panel panel = createPanel(context);

		Toast toast = new Toast(_applicationContext);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(panel);
		toast.setGravity(Gravity.BOTTOM, 0, 0);

		toast.show();
	}

	private Panel createPanel(Context applicationContext) {
		Panel panel = new Panel(applicationContext);
		panel.setOrientation(LinearLayout.HORIZONTAL);
		panel.setBackgroundResource(_backgroundDrawableId != null ? _backgroundDrawableId : R.drawable.toast);
		panel.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		panel.setGravity(Gravity.CENTER_VERTICAL);

		ImageView image = createImage(applicationContext);
		panel.addView(image);
		Panel text = createText(applicationContext);
		panel.addView(text);

		return panel;
	}

	private Panel createText(Context applicationContext) {
		Panel text = new Panel(applicationContext);
		text.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		text.setPadding(TextPanelPadding, 0, 0, 0);
		text.setOrientation(LinearLayout.VERTICAL);

		text.addView(createTitle(applicationContext));
		// The title label is always added, but the message label only when a message was given, so
		// a null message yields a title-only toast.
		if (_message != null) {
			text.addView(createMessage(applicationContext));
		}

		return text;
	}

	private Label createTitle(Context applicationContext) {
		Label label = new Label(applicationContext);
		label.setText(_title);
		label.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		label.setTextColor(TitleTextColor);
		label.setTextSize(TextSize);
		label.setTypeface(Typeface.BOLD);
		return label;
	}

	private Label createMessage(Context applicationContext) {
		Label label = new Label(applicationContext);
		label.setText(_message);
		label.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		label.setPadding(0, TextPanelPadding, 0, 0);
		label.setTextColor(TextColor);
		label.setTextSize(TextSize);

		return label;
	}

	private ImageView createImage(Context applicationContext) {
		ImageView image = new ImageView(applicationContext);
		// An explicit icon wins; otherwise the icon comes from _type, and getNotificationIcon
		// returns 0 for a type without a case.
		image.setImageResource(_iconId != null ? _iconId : NotificationType.getNotificationIcon(_type));
		image.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		return image;
	}
}
