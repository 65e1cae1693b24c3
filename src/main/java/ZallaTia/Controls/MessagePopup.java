/*
 * A popup window showing a Label that can close itself a set time after it is shown. Both show
 * methods post one delayed dismiss on a handler, replacing any earlier one, so showing again
 * restarts the timer. The timer only runs when a positive auto-close time has been set before
 * showing.
 */
package ZallaTia.Controls;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.os.Handler;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Okienko z komunikatem, opcjonalnie zamykane automatycznie po zadanym czasie
 *
 */
public class MessagePopup extends PopupWindow {
	/**
	 * Created without a Looper argument, so it posts to the constructing thread's looper; the
	 * popup must be built on a thread that has one.
	 */
	private final Handler _handler = new Handler();
	private final Runnable _runnable = new Runnable() {

		@Override
		public void run() {
			try {
				MessagePopup.this.dismiss();
			}
			catch (Exception ex)
			{
				// Drops any pending close if dismissing fails.
				_handler.removeCallbacks(_runnable);
				ExceptionHandler.handleException(ex);
			}

		}
	};
	protected Label _textView;
	private long _autoCloseTime;

	public MessagePopup(Label contentView) {
		super(contentView);
		initialize(contentView);
	}

	public MessagePopup(Label contentView, int width, int height) {
		super(contentView, width, height);
		initialize(contentView);
	}
	private void initialize(Label label) {
		setClippingEnabled(false);
		_textView = label;
	}

	/**
	 * Zwraca label okienka
	 *
	 * @return label z trescia komunikatu
	 */
	public Label getTextView() {
		return _textView;
	}

	public void setAutoClose(long time) {
		// Applies from the next show; a pending close is cancelled, and a time of zero or less
		// turns auto-closing off.
		_autoCloseTime = time;
		_handler.removeCallbacks(_runnable);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);

		setupCloseRunnable();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);

		setupCloseRunnable();
	}

	private void setupCloseRunnable() {
		// Removing first keeps at most one pending close, counted from the latest show.
		if (_autoCloseTime > 0) {
			_handler.removeCallbacks(_runnable);
			_handler.postDelayed(_runnable, _autoCloseTime);
		}
	}
}
