/*
 * Builds a horizontal bar made of an inner layout with four view-mode image buttons (list, day,
 * week, month), followed by an add button. Clicking a mode button passes its ViewMode to the
 * OnViewModeChanged listener, and clicking the add button calls createEvent on the OnNewEvent
 * listener; while a listener is unset its clicks do nothing. setSelectedView resets all four mode
 * buttons to their normal icons and then gives the chosen one its tinted active icon. Exceptions
 * thrown by listeners go to ExceptionHandler instead of reaching the click dispatcher.
 */
package ZallaTia.Controls.Calendar.Views.DisplayViews;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Calendar.Listeners.OnNewEvent;
import ZallaTia.Controls.Calendar.Listeners.OnViewModeChanged;
import ZallaTia.Controls.Calendar.Views.ViewMode;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class Footer extends LinearLayout
{
    /**
     * Computed once, when the class is initialized, by passing 65 through scalePixelLength; all
     * four mode buttons share this width.
     */
    private static final int ButtonWidth = 
        DisplayMeasure.getInstance().scalePixelLength(65);
    private ImageButton _add;
    private Drawable _dayViewActiveDrawable;
    private Drawable _dayViewNormalDrawable;
    private ImageButton _dayView;
    private Drawable _listViewActiveDrawable;
    private Drawable _listViewNormalDrawable;
    private ImageButton _listView;
    private Drawable _monthViewActiveDrawable;
    private Drawable _monthViewNormalDrawable;
    private ImageButton _monthView;
    private OnNewEvent _onNewEvent;
    private OnViewModeChanged _onViewModeChanged;
    private LinearLayout _optionLayout;
    private Drawable _selectedBackground;
    private ImageView _separator;
    private Drawable _weekViewActiveDrawable;
    private Drawable _weekViewNormalDrawable;
    private ImageButton _weekView;
    
    
    public Footer(Context context)
    {
        super(context);
        initialize(context);
    }

    public Footer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    /**
     * Removes the background and restores the normal icon on each mode button. This is also the
     * only place apart from setSelectedView that sets their icons, so the buttons show no image
     * until setSelectedView is first called.
     */
    private void clearAllBackground()
    {
        _listView.setBackground(null);
        _listView.setImageDrawable(_listViewNormalDrawable);
        
        _dayView.setBackground(null);
        _dayView.setImageDrawable(_dayViewNormalDrawable);
        
        _weekView.setBackground(null);
        _weekView.setImageDrawable(_weekViewNormalDrawable);
        
        _monthView.setBackground(null);
        _monthView.setImageDrawable(_monthViewNormalDrawable);
    }

    /**
     * The mode buttons must exist before initializeOptionLayout adds them to the inner layout. The
     * drawables are loaded last but still inside the constructor, so they are ready before any
     * outside call to setSelectedView.
     */
    private void initialize(Context context)
    {
        final LayoutParams linearLayoutParams = 
            new LayoutParams(LayoutParams.MATCH_PARENT,
                             LayoutParams.WRAP_CONTENT);
        // Sets default parameters of full width and wrapped height; a parent that adds this view
        // with its own parameters replaces them.
        setLayoutParams(linearLayoutParams);
        
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setBackgroundColor(Color.rgb(244, 244, 244));
        this.setGravity(Gravity.CENTER_VERTICAL);
    
        initializeListView(context);
        initializeDayView(context);
        initializeWeekView(context);
        initializeMonthView(context);
        initializeOptionLayout(context);
        initializeSeparator(context);
        initializeAddButton(context);
        
        initializeDrawables();
        
        // The option layout has weight 1 and fills the width left over, so the add button, at its
        // wrapped width, sits at the right end.
        addView(_optionLayout);
        addView(_add);
    }
    
    private void initializeDrawables()
    {
        Resources res = getResources();
        
        _listViewNormalDrawable = res.getDrawable(R.drawable.ico_list_normal);
        // Each active icon is loaded separately and mutated so that its tint does not carry over
        // to the normal drawable, which comes from the same resource and would otherwise share
        // state.
        _listViewActiveDrawable = res.getDrawable(R.drawable.ico_list_normal).mutate();
        _listViewActiveDrawable = ColorManager.setTint(
            _listViewActiveDrawable, res.getColor(R.color.colorPrimary));
        
        _dayViewNormalDrawable = res.getDrawable(R.drawable.ico_calendar_day);
        _dayViewActiveDrawable = res.getDrawable(R.drawable.ico_calendar_day).mutate();
        _dayViewActiveDrawable = ColorManager.setTint(
            _dayViewActiveDrawable, res.getColor(R.color.colorPrimary));
        
        _weekViewNormalDrawable = res.getDrawable(R.drawable.ico_calendar_week);
        _weekViewActiveDrawable = res.getDrawable(R.drawable.ico_calendar_week).mutate();
        _weekViewActiveDrawable = ColorManager.setTint(
            _weekViewActiveDrawable, res.getColor(R.color.colorPrimary));
        
        _monthViewNormalDrawable = res.getDrawable(R.drawable.ico_calendar_month);
        _monthViewActiveDrawable = res.getDrawable(R.drawable.ico_calendar_month).mutate();
        _monthViewActiveDrawable = ColorManager.setTint(
            _monthViewActiveDrawable, res.getColor(R.color.colorPrimary));
    }
    
    private void initializeAddButton(Context context)
    {
        _add = new ImageButton(context);
        _add.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT));
        // The background is cleared and then replaced by the state list below; the add button gets
        // its look from that background and is never given an image.
        _add.setBackground(null);
        _add.setOnClickListener(_addClicked);
        
        Drawable background = getAddButtonDrawable();
        _add.setBackground(background);
    }
    
    /**
     * StateListDrawable picks the first entry that matches, so pressed-and-enabled has to come
     * before enabled-only. A pressed button shows colorPrimary, an unpressed enabled button shows
     * colorPrimaryDark, and a disabled button matches neither entry.
     */
    private Drawable getAddButtonDrawable()
    {
        Resources res = getResources();
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[] {android.R.attr.state_enabled, android.R.attr.state_pressed}, 
            ColorManager.setTint(res.getDrawable(R.drawable.ico_add_box), res.getColor(R.color.colorPrimary)));
        d.addState(new int[] {android.R.attr.state_enabled},
            ColorManager.setTint(res.getDrawable(R.drawable.ico_add_box), res.getColor(R.color.colorPrimaryDark)));
        return d;
    }

    private void initializeDayView(Context context)
    {
        _dayView = new ImageButton(context);
        _dayView.setLayoutParams(new LayoutParams(ButtonWidth,
            LayoutParams.WRAP_CONTENT));
        _dayView.setOnClickListener(_dayViewClicked);
    }

    private void initializeListView(Context context)
    {
        _listView = new ImageButton(context);
        _listView.setLayoutParams(new LayoutParams(ButtonWidth,
            LayoutParams.WRAP_CONTENT));
        _listView.setOnClickListener(_listViewClicked);
    }

    private void initializeMonthView(Context context)
    {
        _monthView = new ImageButton(context);
        _monthView.setLayoutParams(new LayoutParams(ButtonWidth,
            LayoutParams.WRAP_CONTENT));
        _monthView.setOnClickListener(_monthViewClicked);
    }

    private void initializeOptionLayout(Context context)
    {
        _optionLayout = new LinearLayout(context);
        // Weight 1 in the horizontal parent makes this layout take all the width that the add
        // button does not use.
        _optionLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
        _optionLayout.addView(_listView);
        _optionLayout.addView(_dayView);
        _optionLayout.addView(_weekView);
        _optionLayout.addView(_monthView);
    }

    private void initializeSeparator(Context context)
    {
        _separator = new ImageView(context);
        _separator.setImageResource(R.drawable.separator);
    }

    private void initializeWeekView(Context context)
    {
        _weekView = new ImageButton(context);
        _weekView.setLayoutParams(new LayoutParams(ButtonWidth,
            LayoutParams.WRAP_CONTENT));
        _weekView.setOnClickListener(_weekViewClicked);
    }
    
    /**
     * Field initializers run after the superclass constructor returns and before initialize is
     * called, so these listener objects already exist when the buttons receive them.
     */
    private OnClickListener _listViewClicked = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                if (_onViewModeChanged != null)
                {
                    _onViewModeChanged.viewModeChanged(ViewMode.ListView);
                }
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }
        }
    };

    /**
     * Replaces any earlier listener; passing null makes mode-button clicks do nothing.
     */
    public void setOnViewModeChanged(OnViewModeChanged onViewModeChanged)
    {
        _onViewModeChanged = onViewModeChanged;
    }

    /**
     * Clears every button first, so only one stays highlighted. For example, DayView resets all
     * four buttons to normal and then sets the day button's active icon. A mode without a case
     * leaves all four buttons in their normal state.
     */
    public void setSelectedView(ViewMode viewMode)
    {
        clearAllBackground();

        switch (viewMode)
        {
            case DayView:
                _dayView.setBackground(_selectedBackground);
                _dayView.setImageDrawable(_dayViewActiveDrawable);
                break;
                
            case ListView:
                _listView.setBackground(_selectedBackground);
                _listView.setImageDrawable(_listViewActiveDrawable);
                break;
                
            case MonthView:
                _monthView.setBackground(_selectedBackground);
                _monthView.setImageDrawable(_monthViewActiveDrawable);
                break;
                
            case WeekView:
                _weekView.setBackground(_selectedBackground);
                _weekView.setImageDrawable(_weekViewActiveDrawable);
                break;

            default:
                break;
        }
    }
    
    /**
     * Reports DayView; the button does not change its own highlight, which waits for
     * setSelectedView.
     */
    private OnClickListener _dayViewClicked = new OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            try
            {
                if (_onViewModeChanged != null)
                {
                    _onViewModeChanged.viewModeChanged(ViewMode.DayView);
                }
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }            
        }
    };
    
    /**
     * Reports WeekView through the same listener as the other mode buttons.
     */
    private OnClickListener _weekViewClicked = new OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            try
            {
                if (_onViewModeChanged != null)
                {
                    _onViewModeChanged.viewModeChanged(ViewMode.WeekView);
                }
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }
        }
    };
    
    /**
     * Reports MonthView through the same listener as the other mode buttons.
     */
    private OnClickListener _monthViewClicked = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                if (_onViewModeChanged != null)
                {
                    _onViewModeChanged.viewModeChanged(ViewMode.MonthView);
                }
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }
        }
    };

    /**
     * Asks the OnNewEvent listener to create an event; any exception goes to ExceptionHandler.
     */
    private OnClickListener _addClicked = new OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            try
            {
                if (_onNewEvent != null)
                {
                    _onNewEvent.createEvent();
                }
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }
        }
    };

    /**
     * Replaces any earlier listener; passing null makes the add button do nothing.
     */
    public void setOnNewEvent(OnNewEvent onNewEvent)
    {
        _onNewEvent = onNewEvent;
    }
}
