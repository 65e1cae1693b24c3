/*
 * Shows a list of (id, label) items as a horizontal row of SegmentedButtons inside a RadioGroup.
 * Each button's view id is its item id, so checking a button selects that value. setExtraItems
 * adds items and rearrangeItems filters them; both rebuild all buttons through createItems, which
 * then restores the stored selection or, with select-first on, checks the first item. One
 * check-change listener stores the new id, fires a "SelectedValue" property change for bindings,
 * and calls each registered OnSelectedChanged. Hard values can pin the enabled and visible state,
 * and setCanBeEnabled can force the control off while it remembers the last requested state.
 */
package ZallaTia.Controls.RadioButtons;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IMargin;
import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.Validation.IBindingSupport;
import ZallaTia.Common.Validation.PropertyChangeHandler;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnSelectedChanged;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SegmentedControl extends RadioGroup implements IBindingSupport, IMargin
{
	private static final int BackgroundColor =  Color.rgb(18, 29, 49) ;
	/**
	 * Computed once, when the class loads, by passing 36 through DisplayMeasure.scalePixelLength;
	 * every button gets this fixed height.
	 */
	private static final int ButtonHeight = DisplayMeasure.getInstance().scalePixelLength(36) ;

	private final Context _context;
	private final PropertyChangeHandler _propertyChangeHandler = new PropertyChangeHandler(this);
	private final List<Binding> _bindings = new ArrayList<Binding>();
	private final UUID _guid = UUID.randomUUID();

	private Unit _minHeight = null;
	private Unit _minWidth = null;

	private OffsetValue _margin;

	private IControl.OnEnabledChanged _enabledChanged = null;
	private IControl.OnVisibleChanged _visibleChanged = null;

	private List<OnSelectedChanged> _onSelectedChangedCollection = null;

	/**
	 * Id of the last check reported to listeners, so a repeated check of the same id is not
	 * reported again; -1 means nothing is recorded.
	 */
	private int _lastSelectedId = -1;

	private boolean _selectFirst;

	/**
	 * Current selection as an item id, or null. It can be set before any items exist; createItems
	 * applies it once the buttons are built.
	 */
	private Integer _selectedValue = null;

	private final OnCheckedChangeListener _checkedChange = new OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			try
			{
				// clearCheck reports -1, which this test filters out. Clearing therefore never
				// fires a property change or selection callbacks, and _selectedValue keeps its old
				// value.
				if(checkedId > -1 && _lastSelectedId != checkedId)
				{
					_lastSelectedId = checkedId;

					_selectedValue = getCheckedRadioButtonId();

					onPropertyChange("SelectedValue", _selectedValue);

					if(_onSelectedChangedCollection != null)
					{
						for(OnSelectedChanged selectedChanged : _onSelectedChangedCollection)
						{
							selectedChanged.selectedChanged();
						}
					}
				}
			}
            catch(Exception ex)
            {
                // An exception from a property handler or a callback goes to ExceptionHandler
                // instead of reaching RadioGroup, and any callbacks after the failing one are
                // skipped.
                ExceptionHandler.handleException(ex);
            }
		}
	};
	
	/**
	 * Items currently shown, in display order. _originalItems is a snapshot taken by the first
	 * rearrangeItems call and is the source for every later filter.
	 */
	private final List<Pair<Integer, String>> _items = new ArrayList<Pair<Integer, String>>();
	private List<Pair<Integer, String>> _originalItems = null;
	
	/**
	 * When non-null, these pin the state: setEnabled and setVisible return without doing anything.
	 */
	private Boolean _hardEnabled = null;
	private Boolean _hardVisible = null;
	/**
	 * Outer gate on enabling; _enabled keeps the last setEnabled request so it can be restored
	 * when the gate opens again.
	 */
	private boolean _canBeEnabled = true;

	private boolean _enabled = true;
	
	public SegmentedControl(Context context)
	{
		super(context);
		this._context = context;
		initialize();
	}

	private void initialize()
	{
		setGravity(Gravity.CENTER); 
		setOrientation(HORIZONTAL);
		setPadding(5, 5, 5, 5);
		setBackgroundColor(BackgroundColor);
		setOnCheckedChangeListener(_checkedChange);
	}
	
    private void createItems()
    {
    	clearCheck();
    	
        removeAllViews();

        int max = _items.size();
        
		// Width FILL_PARENT with weight 1 on every button, so the row's width is split equally
		// among the segments; all buttons share this one params object.
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, ButtonHeight, 1);

        for(int i = 0; i < max; ++i)
        {
            int buttonType = 0;

            // Example: three items give Left, Middle, Right; two give Left, Right; a single item
            // gets SingleOneButton.
            if (max > 1)
            {
                if (i == 0)
                {
                    buttonType = SegmentedButton.LeftButton;
                }
                else
                {
                    buttonType = (i == max - 1)
                                       ? SegmentedButton.RightButton
                                       : SegmentedButton.MiddleButton;
                }
            }
            else
            {
                buttonType = SegmentedButton.SingleOneButton;
            }
            SegmentedButton button = new SegmentedButton(_context, buttonType);
            button.setTextValue(_items.get(i).second) ;
            button.setId(_items.get(i).first);
            addView(button, i, params);            
        }

        // Restores the stored selection. If the id equals _lastSelectedId, the listener does not
        // report it again.
        if(_selectedValue != null)
        {
        	this.check(_selectedValue);
        }
        
        if(_items.size() > 0)
        {
        	// Runs after the restore, so on every rebuild select-first overrides any stored
        	// selection.
        	if(_selectFirst)
        	{
        		setSelectedValue(_items.get(0).first);
        	}
        }
    }
    

	@Override public UUID getObjectId() { return this._guid ; }

	@Override public Unit getControlHeight()
	{
		// getMeasuredHeight is 0 until the view has been measured, so before the first layout pass
		// this reports 0.
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(this.getMeasuredHeight()));
	}
	@Override public IControl getControlParent()
	{
		return (this.getParent() instanceof IControl) ? (IControl) this.getParent() : null;
	}

	@Override
	public Unit getControlWidth()
	{
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(this.getMeasuredWidth()));
	}

	@Override public Unit getMinHeightAsUnit() { return _minHeight ; }

	@Override public Unit getMinWidthAsUnit() { return _minWidth ; }
	
	@Override public Object getValue() { return _selectedValue ; }

	@Override public boolean isVisible() { return this.getVisibility() == VISIBLE ; }

	@Override 
	public void setMinHeight(Unit unit)
	{
		_minHeight = unit ;
		// unit must not be null, because its length is read at once.
		this.setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength())) ;
	}

	@Override 
	public void setMinWidth(Unit unit)
	{
		_minWidth = unit ;
		this.setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength())) ;
	}

    @Override
    public void setOnEnabledChanged(IControl.OnEnabledChanged value) {
        _enabledChanged = value;
    }

    @Override
    public void setOnVisibleChanged(IControl.OnVisibleChanged value) {
        _visibleChanged = value;
    }

	@Override public void setValue(Object value)
	{
		// Only Integer values are taken; anything else is ignored. The value is stored without
		// calling check, so the shown selection changes only at the next setSelectedValue or
		// rebuild.
		if(value instanceof Integer)
		{
			_selectedValue = (Integer)value;
		}
	}

    @Override
    public void setEnabled(boolean enabled) {
        // While a hard value is set, the request is dropped and is not even recorded in _enabled.
        if (_hardEnabled == null)
        {
            _enabled = enabled;
            if (_canBeEnabled) {
                enable(enabled);
            }
        }
    }

	@Override public void setVisible(boolean visible) {
        if (_hardVisible == null) {
            try {

                // Hiding uses GONE, so the control takes no space in the layout.
                if (visible)
                    this.setVisibility(VISIBLE);
                else
                    this.setVisibility(GONE);

                if (_visibleChanged != null)
                    _visibleChanged.visibleChanged(visible);

            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    }

	@Override public PropertyChangeHandler getPropertyHandler() { return _propertyChangeHandler ; }

	@Override public void onPropertyChange(String propertyName, Object value)
	{
		if(_propertyChangeHandler != null)
		{
			_propertyChangeHandler.firePropertyChange(propertyName, value) ;
		}
	}

	@Override public void addBinding(Binding binding) { _bindings.add(binding) ; }

	@Override public void clearBindings()
	{
		for(Binding binding : _bindings)
			binding.clearBinding();
		_bindings.clear();
	}
	@Override public List<Binding> getBindings() { return _bindings ; } 
	
	public void addOnSelectedChanged(int index, OnSelectedChanged value)
	{
		if(value != null)
		{
			if(_onSelectedChangedCollection == null)
			{
				_onSelectedChangedCollection = new ArrayList<OnSelectedChanged>();
			}
			// index follows List.add: it must lie between 0 and the current number of listeners,
			// or IndexOutOfBoundsException is thrown.
			_onSelectedChangedCollection.add(index, value);
		}
	}
	
	public void addOnSelectedChanged(OnSelectedChanged value)
	{
		if(value != null)
		{
			if(_onSelectedChangedCollection == null)
			{
				_onSelectedChangedCollection = new ArrayList<OnSelectedChanged>();
			}
			_onSelectedChangedCollection.add(value);
		}
	}

	/**
	 * Example: "1,Day;2,Week" becomes (1,"Day") and (2,"Week"), added after any existing items,
	 * and then the buttons are rebuilt. A null string only rebuilds.
	 */
	public void setExtraItems(String itemsString)
	{
		if(itemsString != null)
		{
			String [] items = itemsString.split(";");

			for(int i = 0; i < items.length; ++i)
			{
				String[] tmp = null;

				tmp = items[i].split(",");
				// Entries whose id field is #null# are skipped. Every other entry needs an integer
				// before its first comma and a label after it, or parsing throws; any text after a
				// second comma is dropped.
				if(!tmp[0].equals("#null#"))
				{
					Integer id = Integer.parseInt(tmp[0]);

					_items.add(new Pair<Integer, String>(id, tmp[1]));
				}
			}

		}

		createItems();

	}


	public void setSelectedValue(Integer selectedValue)
	{
		// Stored even when there are no items, so a later createItems can apply it. Checking a
		// button runs the listener and its property change.
		_selectedValue = selectedValue;

		if(_items.size() > 0)
		{
			if(selectedValue != null)
			{
				check(selectedValue);
			}
			else
			{
				clearCheck();
			}
		}
	}
	public Integer getSelectedValue()
	{
		return _selectedValue;
	}

	public void rearrangeItems(List<Integer> idEnabledItems)
	{
		// The snapshot is taken only once, so items that setExtraItems adds after the first
		// rearrange are not part of later filters.
		if(_originalItems == null)
			_originalItems = new ArrayList<Pair<Integer, String>>(_items);
		
		_items.clear();

		// idEnabledItems must not be null. A selection that will no longer be shown is dropped,
		// and _lastSelectedId is reset so that checking that id again later gets reported.
		if(_selectedValue != null && !idEnabledItems.contains(_selectedValue))
		{
			_selectedValue = null;
			_lastSelectedId = -1;
		}

		// Items keep their original order; ids in idEnabledItems with no matching item are
		// ignored.
		for(Pair<Integer, String> item : _originalItems)
		{
			if(idEnabledItems.contains(item.first))
			{
				_items.add(item);
			}
		}

		createItems();		
	}

	/**
	 * Applied before the value is locked in. Because _hardEnabled is cleared first, setEnabled
	 * takes effect. A null argument only clears the lock.
	 */
	@Override public void setHardEnabled(Boolean value)
	{
		_hardEnabled = null;
		if(value != null)
			setEnabled(value);
		_hardEnabled = value;
	}
	/**
	 * The value is applied before _hardVisible is stored, because setVisible ignores calls while a
	 * hard value is set.
	 */
	@Override public void setHardVisible(Boolean value)
	{
		_hardVisible = null;
		if(value != null)
			setVisible(value);
		_hardVisible = value;
	}

	public boolean isSelectFirst()
	{
		return _selectFirst;
	}
	public void setSelectFirst(boolean selectFirst)
	{
		// Besides applying now, the flag is applied again on every later rebuild in createItems.
		_selectFirst = selectFirst;

		if(_items.size() > 0)
		{
			if(_selectFirst)
			{
				setSelectedValue(_items.get(0).first);
			}
		}
	}

	@Override
	public void setCanBeEnabled(boolean value)
	{
		// Example: setEnabled(true) then setCanBeEnabled(false) disables the group;
		// setCanBeEnabled(true) re-enables it from _enabled. This path does not check
		// _hardEnabled.
		_canBeEnabled = value; 
		if(_canBeEnabled)
		{
			enable(_enabled);
		}
		else
		{
			enable(false);
		}
	}

    private void enable(boolean enable)
    {
        // Calls RadioGroup's setEnabled directly, which skips the override above, and then
        // notifies the enabled listener.
        super.setEnabled(enable);

        try
        {
            if(_enabledChanged != null)
                _enabledChanged.enabledChanged(enable);

        }
        catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }
    }


	@Override public void setLayoutParams(ViewGroup.LayoutParams layoutParams)
	{
		// The margin is applied only in this override, so setMargin takes effect at the next
		// setLayoutParams call, and only when the params are MarginLayoutParams.
		if(_margin != null)
		{
            if(layoutParams instanceof ViewGroup.MarginLayoutParams)
             ((MarginLayoutParams) layoutParams).setMargins(_margin.getLeft(), _margin.getTop(), _margin.getRight(), _margin.getBottom());
		}
		super.setLayoutParams(layoutParams);
	}

	@Override
	public void setMargin(OffsetValue margin)
	{
		_margin = margin ;
	}
}
