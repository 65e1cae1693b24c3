/*
 * A dashboard tile that shows a date as a large day number next to the month with year and the
 * weekday, or a placeholder word when no date is set. The tile is enabled only while a date is
 * shown. As an IControl, it reports measured pixel sizes in dips, converts minimum sizes back to
 * pixels, and notifies listeners on enabled and visible changes unless a hard lock is set. A
 * one-minute Handler timer re-renders the labels while the hosting activity is resumed;
 * registering for those callbacks needs the context to be an IActivity. setCurrentDate only stores
 * the date, and it appears on the next refresh.
 */
package pl.zallatia.android.wapromobile.control;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IActivity;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.ViewStateFactory;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;

public class CurrentDay extends LinearLayout implements IControl
{
	/**
	 * Per-instance id returned by getObjectId.
	 */
	private final UUID _guid = UUID.randomUUID();
	private OnVisibleChanged _visibleChanged = null;
	private Unit _minHeight = null;
	private Unit _minWidth = null;
	private Object _value = null;
	private OnEnabledChanged _enabledChanged = null;
	private static final int Padding = 15;
	private Date _currentDate = null;
	private Label _dayLabel = null;
	private Label _dayNameLabel = null;
	private Label _monthNameLabel = null;
	private static final String NoOpenDayReportText = "Brak";
	/**
	 * Not final because one application variant replaces both day colours in initializeLabels.
	 */
	private int DayTextColor = Color.rgb(168, 26, 30);
	private int DayNameTextColor = Color.rgb(168, 26, 30);
	private final int MonthNameTextColor = Color.rgb(126, 126, 126);
	private final float DayLabelSize = 27.7f;
	private final float DayNameSize = 10.7f;
	private final float MonthNameSize = 9.7f;
	private Float _weight = null;
	/**
	 * 1000 * 60 = 60,000 ms.
	 */
	private static final long TimerIntervalMs = 1000 * 60; // co minutę

	private final Handler _timerHandler = new Handler();
	/**
	 * Refreshes and then reschedules itself, so once started it repeats every minute until
	 * handleOnPause removes it.
	 */
	private final Runnable _timer = new Runnable() {
		@Override
		public void run()
		{
			refresh();
			_timerHandler.postDelayed(this, TimerIntervalMs);
		}
	};

	/**
	 * Only resume and pause are used; they start and stop the timer.
	 */
	private final OnActivityStateChanged _activityStateChanged = new OnActivityStateChanged() {

		@Override
		public void onStop()
		{
		}

		@Override
		public void onStart()
		{
		}

		@Override
		public void onResume()
		{
			handleOnResume();
		}

		@Override
		public void onPause()
		{
			handleOnPause();
		}
	};

	public CurrentDay(Context context)
	{
		super(context);
		initialize(context);
	}

	@Override
	public UUID getObjectId()
	{
		return _guid;
	}

	@Override
	public Unit getControlHeight()
	{
		// Measured pixels are converted to dips, so before the first measure pass this reports 0.
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(this.getMeasuredHeight()));
	}

	@Override
	public IControl getControlParent()
	{
		ViewParent viewParent = this.getParent();
		// Null when the parent view is not an IControl.
		return viewParent instanceof IControl ? (IControl)viewParent : null;
	}

	@Override
	public Unit getControlWidth()
	{
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(this.getMeasuredWidth()));
	}

	@Override
	public Unit getMinHeightAsUnit()
	{
		return _minHeight;
	}

	@Override
	public Unit getMinWidthAsUnit()
	{
		return _minWidth;
	}

	@Override
	public Object getValue()
	{
		return _value;
	}

	/**
	 * removeCallbacks drops every pending post of the runnable, so the timer stops while the
	 * activity is paused.
	 */
	protected void handleOnPause()
	{
		_timerHandler.removeCallbacks(_timer);
	}

	protected void handleOnResume()
	{
		// Refreshes immediately and schedules the next tick, instead of waiting a minute after
		// resume.
		_timer.run();
	}

	/**
	 * The labels must exist before refresh writes them. At construction the date is null, so the
	 * tile starts with the placeholder and disabled. setLayoutParams here runs setupLayoutParams,
	 * which does nothing until a weight is set.
	 */
	private void initialize(Context context)
	{
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER_VERTICAL);
		setOrientation(LinearLayout.HORIZONTAL);
		initializeLabels(context);
		refresh();
		initializeBackground(context);
		initializeTimeTimer();
	}

	private void initializeBackground(Context context)
	{
		Resources res = getResources();
		// The normal and pressed drawables are combined into one state background, so the tile
		// shows a pressed look.
		setBackgroundDrawable(ViewStateFactory.createStates(res.getDrawable(R.drawable.dashboard_portlet_l), res
				.getDrawable(R.drawable.dashboard_portlet_l_pressed)));
	}

	private void initializeLabels(Context context)
	{
		// Layout: the day number sits on the left, then a vertical container with month-year above
		// the weekday.
		_dayLabel = new Label(context);
		_dayNameLabel = new Label(context);
		_monthNameLabel = new Label(context);
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);

		_dayLabel.setTextSize(DayLabelSize);
		if (Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab)
		{
			DayTextColor = ColorManager.ColorPrimaryDark;
			DayNameTextColor = ColorManager.ColorPrimaryDark;
		}
		_dayLabel.setTextColor(DayTextColor);
		_dayLabel.setPadding(Padding, 0, Padding, 0);
		_dayLabel.setTypeface(Typeface.NORMAL);

		_dayNameLabel.setTextSize(DayNameSize);
		_dayNameLabel.setTextColor(DayNameTextColor);
		_dayNameLabel.setTypeface(Typeface.BOLD);

		_monthNameLabel.setTextSize(MonthNameSize);
		_monthNameLabel.setTextColor(MonthNameTextColor);

		container.addView(_monthNameLabel);
		container.addView(_dayNameLabel);

		addView(_dayLabel);
		addView(container);
	}

	/**
	 * Casts the context to IActivity, so the control must be created with an activity that
	 * implements it; otherwise the cast throws.
	 */
	private void initializeTimeTimer()
	{
		((IActivity)getContext()).setOnActivityStateChanged(_activityStateChanged);
	}

	@Override
	public boolean isVisible()
	{
		return getVisibility() == VISIBLE;
	}

	/**
	 * Uses new formatters with the default locale on each call. "d" gives the day without a
	 * leading zero (5, not 05), "EEEE" gives the full weekday name, and "MMMM yyyy" gives the full
	 * month name with the year.
	 */
	public void refresh()
	{
		if (_currentDate != null)
		{
			_dayLabel.setText(new SimpleDateFormat("d").format(_currentDate));
			_dayNameLabel.setText(new SimpleDateFormat("EEEE").format(_currentDate));
			_monthNameLabel.setText(new SimpleDateFormat("MMMM yyyy").format(_currentDate));
			setEnabled(true);
		}
		else
		{
			_dayLabel.setText(NoOpenDayReportText);
			_dayNameLabel.setText(null);
			_monthNameLabel.setText(null);
			setEnabled(false);
		}
	}

	/**
	 * The value is ignored.
	 */
	@Override
	public void setCanBeEnabled(boolean value)
	{
	}

	/**
	 * While a hard lock is set, the call is dropped entirely, listener included. Exceptions thrown
	 * by the listener go to ExceptionHandler instead of propagating.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		if (_hardEnabled == null)
		{
			super.setEnabled(enabled);
			try
			{
				if (_enabledChanged != null)
					_enabledChanged.enabledChanged(enabled);
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	}

	/**
	 * Every change of layout params re-applies the weight.
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params)
	{
		super.setLayoutParams(params);
		setupLayoutParams();
	}

	@Override
	public void setMinHeight(Unit height)
	{
		// The unit's length is treated as dips and scaled to pixels for the view minimum.
		_minHeight = height;
		setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength()));
	}

	@Override
	public void setMinWidth(Unit width)
	{
		_minWidth = width;
		setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength()));
	}

	@Override
	public void setOnEnabledChanged(OnEnabledChanged enabledChanged)
	{
		_enabledChanged = enabledChanged;
	}

	@Override
	public void setOnVisibleChanged(OnVisibleChanged visibleChanged)
	{
		_visibleChanged = visibleChanged;
	}

	/**
	 * Rebuilds the params as LinearLayout params carrying the weight, copying width, height and
	 * any margins. It calls super.setLayoutParams because this class's override would call back
	 * into this method.
	 */
	private void setupLayoutParams()
	{
		ViewGroup.LayoutParams source = getLayoutParams();

		if (_weight != null && source != null)
		{
			LinearLayout.LayoutParams finalParams = new LinearLayout.LayoutParams(source.width, source.height,
					_weight);

			if (source instanceof MarginLayoutParams)
			{
				MarginLayoutParams marginParams = ((MarginLayoutParams)source);
				finalParams.setMargins(marginParams.leftMargin, marginParams.topMargin, marginParams.rightMargin,
						marginParams.bottomMargin);
			}

			super.setLayoutParams(finalParams);
		}
	}

	@Override
	public void setValue(Object value)
	{
		_value = value;
	}

	@Override
	public void setVisible(boolean visible)
	{
		// Hidden means GONE, so the tile also gives up its space; the listener is notified after
		// the change.
		if (_hardVisible == null)
		{
			try
			{
				if (visible)
					setVisibility(VISIBLE);
				else
					setVisibility(GONE);
				if (_visibleChanged != null)
					_visibleChanged.visibleChanged(visible);
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	}

	/**
	 * Takes effect immediately if layout params are already set, otherwise when they are set
	 * later.
	 */
	public void setWeight(float value)
	{
		_weight = value;
		setupLayoutParams();
	}

	/**
	 * Non-null values freeze the enabled or visible state and make setEnabled and setVisible
	 * ignore calls.
	 */
	private Boolean _hardEnabled = null;
	private Boolean _hardVisible = null;
	
	@Override
	public void setHardEnabled(Boolean enabled) {
		// The lock is cleared and the value applied before it is stored, because a stored value
		// makes setEnabled ignore this very call. Null only releases the lock.
		_hardEnabled = null;
		if (enabled != null)
			setEnabled(enabled);
		_hardEnabled = enabled;
	}

	@Override
	public void setHardVisible(Boolean visible) {
		// Same unlock, apply, then store order as setHardEnabled, for visibility.
		_hardVisible = null;
		if (visible != null)
			setVisible(visible);
		_hardVisible = visible;
	}

	public Date getCurrentDate()
	{
		return _currentDate;
	}

	/**
	 * Only stores the date; call refresh, or wait for the next timer tick, to show it.
	 */
	public void setCurrentDate(Date currentDate)
	{
		this._currentDate = currentDate;
	}

}
