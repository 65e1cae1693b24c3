/*
 * A RelativeLayout control that shows progress in one of two modes fixed at construction. In
 * Normal mode a track image sits under a progress image that wraps a ClipDrawable. The percentage
 * worked out from the progress sets how much of that drawable shows, and an optional centred label
 * prints it. setDrawables can swap the progress image by ranges. In Circle mode an inflated layout
 * holding a platform ProgressBar and a text view is wrapped in a Panel, and one of three drawables
 * is picked by threshold. Enabled and visible states follow the IControl scheme: soft setters are
 * ignored while a hard value is locked, and setCanBeEnabled can force the control off while
 * remembering the requested state.
 */
package ZallaTia.Controls;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.UUID;

public class ProgressBar extends RelativeLayout implements IControl {

	private final UUID _guid = UUID.randomUUID();
	private OnVisibleChanged _visibleChanged = null;
	private Unit _minHeight = null;
	private Unit _minWidth = null;
	private Object _value = null;
	private OnEnabledChanged _enabledChanged = null;

	private static final int PercentValueTextColor = Color.rgb(28, 37, 56);

	/**
	 * Progress drawables. Each _drawables[i] is used while the progress does
	 * not exceed _drawablesRange[i]; the last one covers the rest.
	 */
	private Drawable[] _drawables;
	/**
	 * Upper bounds compared with the raw progress, not the percentage. They are used only when not
	 * null and the same length as _drawables.
	 */
	private Integer[] _drawablesRange;

	// default value for max progress
	private int _max = 100;
	/**
	 * Raw progress, kept within 0.._max in Normal mode.
	 */
	private int _progress = 0;
	/**
	 * Floored percentage 0..100, read by the label and by the clip level.
	 */
	private int _percentProgress = 0;

	private android.widget.ImageView _progressImageView;
	private ClipDrawable _progressDrawable;
	private android.widget.ImageView _trackImageView;
	private TextView _txtProgress;

	private android.widget.ProgressBar _progressBar;
	/**
	 * Filled only in Circle mode, indexed by low, middle and high progress band.
	 */
	private Drawable[] stateDrawable = new Drawable[3];

	/**
	 * Null means unlocked, so setEnabled is applied; any other value makes setEnabled a no-op.
	 */
	private Boolean _hardEnabled = null;
	private Boolean _hardVisible = null;

	private boolean _canBeEnabled = true;
	/**
	 * The requested state, kept so it can be restored when setCanBeEnabled allows enabling again.
	 */
	private boolean _enabled = true;

	private Label _percentLabel;
	private boolean _showPercentValue;

	private ProgressBarType _progressBarType = ProgressBarType.Normal;

	public enum ProgressBarType {
		Normal, Circle;
	}

	public ProgressBar(Context context) {
		super(context);
		initialize(context);
	}

	public ProgressBar(final Context context, final ProgressBarType progressBarType) {
		super(context);
		// Must be stored before initialize, which branches on it; the other constructors always
		// build Normal.
		_progressBarType = progressBarType;
		initialize(context);
	}

	public ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	private void initialize(Context context) {
		_trackImageView = new android.widget.ImageView(context);
		_trackImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		_progressImageView = new android.widget.ImageView(context);
		_progressImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		_percentLabel = new Label(context);
		final RelativeLayout.LayoutParams percentLabelParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		percentLabelParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		_percentLabel.setLayoutParams(percentLabelParams);
		_percentLabel.setGravity(Gravity.CENTER);
		_percentLabel.setTextColor(PercentValueTextColor);
		_percentLabel.setTypeface(Typeface.BOLD);
		_percentLabel.setShadowColor(Color.WHITE);
		_percentLabel.setShadowRadius(2.0f);
		_percentLabel.setShadowXOffset(1.0f);
		_percentLabel.setShadowYOffset(1.0f);
		_percentLabel.showShadow(true);

		this.setGravity(Gravity.CENTER);
		// The image views and label are still created but never added in this branch. _progressBar
		// and _txtProgress are set only here, so they are null in Normal mode.
		if (_progressBarType == ProgressBarType.Circle) {
			RelativeLayout circleLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.circleprogressbar,
					null);
			Panel panel = new Panel(context);
			panel.addView(circleLayout);
			// A square of 70 units, converted by DisplayMeasure.
			int size = DisplayMeasure.getInstance().scalePixelLength(70);
			addView(panel, new LinearLayout.LayoutParams(size, size));

			_txtProgress = (TextView) circleLayout.findViewById(R.id.txtProgress);
			_progressBar = (android.widget.ProgressBar) circleLayout.findViewById(R.id.progressBar);
			stateDrawable = new Drawable[3];
			stateDrawable[0] = getResources().getDrawable(R.drawable.circleprogressbar_background_red);
			stateDrawable[1] = getResources().getDrawable(R.drawable.circleprogressbar_background_yellow);
			stateDrawable[2] = getResources().getDrawable(R.drawable.circleprogressbar_background_green);

		} else {
			// Views are attached first, then given their default track and progress drawables.
			setupViews();
			setupDefaultGraphics(context);
		}
	}

	/**
	 * Circle mode only. The text shows the raw value with " %", and the caller has already raised
	 * negatives to 0.
	 */
	private void updateStatus(int progress) {
		_progressBar.setProgress(progress);
		_txtProgress.setText(progress + " %");
	};

	@Override
	public Unit getControlHeight() {
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(this.getMeasuredHeight()));
	}

	@Override
	public IControl getControlParent() {
		ViewParent parent = getParent();
		if (parent instanceof IControl) {
			return (IControl) parent;
		} else {
			return null;
		}
	}

	@Override
	public Unit getControlWidth() {
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(this.getMeasuredWidth()));
	}

	@Override
	public Unit getMinHeightAsUnit() {
		return _minHeight;
	}

	@Override
	public Unit getMinWidthAsUnit() {
		return _minWidth;
	}

	@Override
	public UUID getObjectId() {
		return _guid;
	}

	@Override
	public Object getValue() {
		return _value;
	}

	@Override
	public boolean isVisible() {
		return this.getVisibility() == VISIBLE;
	}

	public void setDrawables(Drawable[] drawables, Integer[] ranges) {
		_drawables = drawables;
		_drawablesRange = ranges;
	}

	public Drawable[] getDrawables() {
		return _drawables;
	}

	public Integer[] getRanges() {
		return _drawablesRange;
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (_hardEnabled == null) {
			_enabled = enabled;
			if (_canBeEnabled) {
				enable(enabled);
			}
		}
	}

	/**
	 * Set the current progress to the specified value.
	 *
	 * @param progress
	 *            the new progress, between 0 and {@link #getMax()}
	 *
	 */
	public void setProgress(int progress) {
		if (_progressBarType == ProgressBarType.Circle) {
			// Thresholds use the raw value: 20 picks index 0, 50 picks 1, 67 picks 2, and 33 stays
			// at 0.
			if (progress > 66)
				this._progressBar.setProgressDrawable(stateDrawable[2]);
			else if (progress > 33)
				this._progressBar.setProgressDrawable(stateDrawable[1]);
			else
				this._progressBar.setProgressDrawable(stateDrawable[0]);
			updateStatus(progress < 0 ? 0 : progress);
		} else {
			// With _max 100, 150 becomes 100 and -5 becomes 0.
			if (progress > _max) {
				progress = _max;
			} else if (progress < 0) {
				progress = 0;
			}
			_progress = progress;
			// The percentage must be computed first because updateProgressDrawable reads it. The
			// level is set last because setupProgressGraphic may replace _progressDrawable with a
			// new wrapper.
			updatePercentValue();
			setupProgressGraphic();
			updateProgressDrawable();
		}
	}

	private void updateProgressDrawable() {
		// ClipDrawable levels run 0..10000, so 42% gives 4200 and shows 42% of the width.
		int level = _percentProgress * 100;

		if (_progressDrawable != null) {
			_progressDrawable.setLevel(level);
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public void setBackgroundDrawable(Drawable background) {
		// A background set from the super constructor arrives before initialize, while this field
		// is still null, so it goes to the layout itself. Later backgrounds go to the track image.
		if (_trackImageView == null) {
			super.setBackgroundDrawable(background);
			return;
		}
		_trackImageView.setBackground(background);
	}

	@SuppressWarnings("deprecation")
	public void setProgressDrawable(Drawable drawable) {
		// Level controls the visible width from the start edge. A new wrapper starts at level 0,
		// which is why setProgress sets the level after any swap.
		_progressDrawable = new ClipDrawable(drawable, Gravity.START, ClipDrawable.HORIZONTAL);
		_progressImageView.setBackground(_progressDrawable);
	}

	private void setupProgressGraphic() {
		if (_drawables != null) {
			if (_drawablesRange != null && _drawablesRange.length == _drawables.length) {
				int i = 0;
				// Picks the first i with progress <= ranges[i], stopping at the last index. With
				// ranges {30,70,100}, 50 gives index 1 and 90 gives index 2. A null entry keeps
				// the current drawable.
				int size = _drawablesRange.length - 1;
				for (; i < size; i++) {
					if (_progress <= _drawablesRange[i]) {
						break;
					}
				}
				final Drawable drawable = _drawables[i];
				if (drawable != null) {
					setProgressDrawable(drawable);
				}
			}
		}
	}

	@Override
	public void setMinHeight(Unit minHeight) {
		_minHeight = minHeight;
		// _minHeight is dereferenced, so null is not accepted.
		setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength()));

	}

	@Override
	public void setMinWidth(Unit minWidth) {
		_minWidth = minWidth;
		setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength()));
	}

	@Override
	public void setOnEnabledChanged(OnEnabledChanged enabledChanged) {
		_enabledChanged = enabledChanged;
	}

	@Override
	public void setOnVisibleChanged(OnVisibleChanged visibleChanged) {
		_visibleChanged = visibleChanged;

	}

	@Override
	public void setValue(Object value) {
		_value = value;

	}

	public String getPropertyName(int index) {
		return null;
	}

	@SuppressWarnings("deprecation")
	private void setupDefaultGraphics(Context context) {
		Resources r = context.getResources();
		Drawable progressDrawable = r.getDrawable(R.drawable.targ_prog_full_yellow_bg);
		Drawable bgDrawable = r.getDrawable(R.drawable.targ_prog_full_bg);
		// Set the background drawable
		_trackImageView.setBackground(bgDrawable);
		// Set the progress drawable
		setProgressDrawable(progressDrawable);
	}

	@Override
	public void setVisible(boolean visible) {
		// Ignored while a hard value is locked. GONE means the hidden control takes no space.
		// Listener exceptions go to ExceptionHandler.
		if (_hardVisible == null) {
			try {
				if (visible) {
					this.setVisibility(VISIBLE);
				} else {
					this.setVisibility(GONE);
				}
				if (_visibleChanged != null) {
					_visibleChanged.visibleChanged(visible);
				}
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	}

	public void setMax(int max) {
		// Zero or negative values are ignored, so the division in updatePercentValue never divides
		// by zero. The percentage and drawables are recomputed only by setProgress.
		if (max > 0) {
			_max = max;
			if (_progress > max) {
				_progress = max;
			}
		}
	}

	public int getMax() {
		return _max;
	}

	@Override
	public void setHardEnabled(Boolean enable) {
		// _hardEnabled is cleared before the call, so it passes the null guard; afterwards
		// soft changes are ignored. Passing null only clears the lock.
		_hardEnabled = null;
		if (enable != null)
			this.setEnabled(enable);
		_hardEnabled = enable;
	}

	@Override
	public void setHardVisible(Boolean visible) {
		// Same unlock, apply, relock pattern as setHardEnabled.
		_hardVisible = null;
		if (visible != null)
			this.setVisible(visible);
		_hardVisible = visible;
	}

	@Override
	public void setCanBeEnabled(boolean canBeEnabled) {
		_canBeEnabled = canBeEnabled;
		// Restores the remembered request when allowed, otherwise forces the control off without
		// changing _enabled.
		if (_canBeEnabled) {
			enable(_enabled);
		} else {
			enable(false);
		}
	}

	private void enable(boolean enable) {
		// Calls super to bypass this class's setEnabled and its hard-lock guard. The listener
		// receives the effective state.
		super.setEnabled(enable);

		try {
			if (_enabledChanged != null) {
				_enabledChanged.enabledChanged(enable);
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	private void setupViews() {
		// Rebuilds from empty so repeated calls keep the order: track, progress image above it,
		// label on top.
		this.removeAllViews();
		this.addView(_trackImageView);
		this.addView(_progressImageView);
		if (_showPercentValue) {
			this.addView(_percentLabel);
		}
	}

	public void setShowPercentValue(boolean showPercentValue) {
		_showPercentValue = showPercentValue;
		// Circle mode never attaches the label, though its text is still updated below.
		if (_progressBarType == ProgressBarType.Normal) {
			setupViews();
		}
		updatePercentLabel();
	}

	private void updatePercentValue() {
		// Double math avoids integer division. For example, 37 of 120 gives 30.83, which floors to
		// 30.
		_percentProgress = (int) Math.floor(100.0 * ((double) (_progress) / (double) (_max)));
		updatePercentLabel();
	}

	private void updatePercentLabel() {
		if (_showPercentValue) {
			StringBuilder sb = new StringBuilder();
			// The label shows the percentage, not the raw progress.
			sb.append(_percentProgress).append(" %");
			_percentLabel.setText(sb);
		}
	}
}
