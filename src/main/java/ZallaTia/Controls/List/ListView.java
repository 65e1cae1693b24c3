/*
 * A platform list view extended with data binding, hard enabled and visible overrides, and an
 * adapter built from a data source. setDataSource wraps the source's item table in a
 * ListViewAdapter using the column and value mappings, so set those mappings first. refresh
 * reloads the source and then fires the refresh callback. Item clicks remember the last clicked
 * position and fire the selection callback only when it changes. Enabled state passes through
 * three layers (hard override, the canBeEnabled gate, the requested value), and every change
 * reaches the platform through enable, which also notifies the listener.
 */
package ZallaTia.Controls.List;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.Validation.IBindingSupport;
import ZallaTia.Common.Validation.PropertyChangeHandler;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnRefresh;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.IListViewControl;
import ZallaTia.DataSource.IDataSource;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class ListView extends android.widget.ListView implements IBindingSupport, IListViewControl, IListView
{

    /**
     * Bound to this control. onPropertyChange forwards each change through it.
     */
    private final PropertyChangeHandler _propertyChangeHandler = new PropertyChangeHandler(this);

    private final List<Binding> _bindings = new ArrayList<Binding>();
    /**
     * Random identity returned by getObjectId. It stays fixed for the life of the object.
     */
    private final UUID _guid = UUID.randomUUID();

    private IControl.OnVisibleChanged _visibleChanged = null;

    public void setOnVisibleChanged(IControl.OnVisibleChanged visibleChanged)
    {
        _visibleChanged = visibleChanged;
    }

    private Unit _minHeight = null;
    private Unit _minWidth = null;

    /**
     * Plain holder behind getValue and setValue. Nothing in this class ties it to the clicked row.
     */
    private Object _value = null;

    private OnRefresh _refresh = null;

    private OnSelectedChanged _selectedChanged = null;

    private IControl.OnEnabledChanged _enabledChanged = null;

    public void setOnEnabledChanged(IControl.OnEnabledChanged enabledChanged)
    {
        _enabledChanged = enabledChanged;
    }

    /**
     * Registered as the item click listener in initialize.
     */
    private final AdapterView.OnItemClickListener _itemClick = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            try
            {
                if (_selectedChanged != null)
                {
                    // Repeated clicks on one row fire the callback only once. For example, clicks
                    // on rows 2, 2, 5 fire it for 2 and 5.
                    if (position != _lastSelectedPosition)
                    {
                        _selectedChanged.selectedChanged();
                    }
                }
                // Recorded even when no callback is set, so a callback registered later compares
                // against the real last click.
                _lastSelectedPosition = position;
            }
            catch (Exception ex)
            {
                // Exceptions from the callback go to the handler instead of escaping into the
                // platform's click dispatch.
                ExceptionHandler.handleException(ex);
            }
        }
    };

    /**
     * -1 means nothing has been clicked yet, so the first click on any row (row 0 included) counts
     * as a change.
     */
    private int _lastSelectedPosition = -1;

    /**
     * Hard overrides. Null means unlocked. A non-null value pins the state and makes setEnabled or
     * setVisible ignore later calls.
     */
    private Boolean _hardEnabled = null;

    private Boolean _hardVisible = null;

    public void setHardEnabled(Boolean isEnabled)
    {
        // The lock is lifted first because setEnabled does nothing while a hard value is set.
        // Without this, changing from hard true to hard false would never reach the view.
        _hardEnabled = null;
        if (isEnabled != null)
            setEnabled(isEnabled);
        // Stored after the change so that later calls are ignored. Passing null only unlocks and
        // leaves the current state as it is.
        _hardEnabled = isEnabled;
    }

    public void setHardVisible(Boolean isVisible)
    {
        _hardVisible = null;
        if (isVisible != null)
            setVisible(isVisible);
        _hardVisible = isVisible;
    }

    /**
     * _canBeEnabled gates the view. _enabled remembers the last requested value so that opening
     * the gate again can restore it.
     */
    private boolean _canBeEnabled = true;

    private boolean _enabled = true;

    /**
     * The only path to super.setEnabled, so the enabled listener sees every real change, including
     * those made by the gate.
     */
    private void enable(boolean enabled)
    {
        super.setEnabled(enabled);
        try
        {
            if (_enabledChanged != null)
            {
                _enabledChanged.enabledChanged(enabled);
            }
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }
    }

    public void setCanBeEnabled(boolean canBeEnabled)
    {
        _canBeEnabled = canBeEnabled;
        // Restores the remembered request. For example: setEnabled(true), then
        // setCanBeEnabled(false) disables the view, and setCanBeEnabled(true) enables it again.
        if (canBeEnabled == true)
        {
            enable(_enabled);
        }
        else
        {
            enable(false);
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // While a hard value is set, the request is dropped entirely and not remembered for later.
        if (_hardEnabled == null)
        {
            _enabled = enabled;
            if (_canBeEnabled)
            {
                enable(enabled);
            }

        }
    }

    private ListAdapter _adapter;
    private String _columnMapping;
    private String _valueMapping;
    private IDataSource _dataSource;

    /**
     * The same gray is also given as the cache colour hint, which the platform uses when drawing
     * the list over a solid background.
     */
    private static final int BackgroundColor = Color.rgb(242, 243, 244);

    private void initialize()
    {
        // Single choice mode means isItemChecked, which ListViewAdapter uses for highlighting,
        // reports at most one row.
        setChoiceMode(CHOICE_MODE_SINGLE);

        setOnItemClickListener(_itemClick);

        setBackgroundColor(BackgroundColor);
        setCacheColorHint(BackgroundColor);
    }

    public ListView(Context context)
    {
        super(context);
        initialize();
    }

    public ListView(Context context, boolean dummy)
    {
        super(context);
        initialize();
    }

    public ListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    public ListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize();
    }

    @Override
    public ListAdapter getCustomAdapter()
    {
        return _adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter)
    {
        // Kept in a field so that getCustomAdapter returns the adapter exactly as it was passed
        // in.
        _adapter = adapter;
        super.setAdapter(adapter);
    }

    /**
     * Gives the entity to the data source as its context and reloads it, so _dataSource must
     * already be set; the refresh callback runs afterwards.
     */
    public void refresh(EntityData entity) throws LibraryException, Exception
    {
        _dataSource.setContextData(entity);
        _dataSource.load();

        if (_refresh != null)
        {
            _refresh.refresh();
        }
    }

    /**
     * Fixes the list height to the row count times the given height. For example, 5 rows of 48
     * give 240. Dividers are not counted. An adapter and existing layout params are both required,
     * and the current width is kept.
     */
    public void setItemHeight(int height)
    {

        int listHeight = getCustomAdapter().getCount() * height;

        ViewGroup.LayoutParams layoutParams = getLayoutParams();

        AbsListView.LayoutParams p = new AbsListView.LayoutParams(layoutParams.width, listHeight);

        setLayoutParams(p);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);

        // The params are applied before this check, so a wrap-content height (-2) is already set
        // when the exception is thrown.
        if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT)
        {
            throw new ArithmeticException("Lista z wysokością -2");
        }
    }

    @Override
    public List<Binding> getBindings()
    {
        return _bindings;
    }

    @Override
    public void setDataSource(IDataSource dataSource)
    {
        _dataSource = dataSource;
        // The mappings are read only here. Changing the column or value mapping afterwards does
        // not affect this adapter until setDataSource is called again.
        _adapter = new ListViewAdapter(getContext(), _dataSource.getItems().getData(), _columnMapping, _valueMapping);
        setAdapter(_adapter);
    }

    public IDataSource getDataSource()
    {
        return _dataSource;
    }

    @Override
    public void addBinding(Binding binding)
    {
        _bindings.add(binding);
    }

    @Override
    public void clearBindings()
    {
        // Each binding is released before the list is emptied.
        for (Binding binding : _bindings)
        {
            binding.clearBinding();
        }

        _bindings.clear();
    }

    @Override
    public void onPropertyChange(String name, Object value)
    {
        if (_propertyChangeHandler != null)
        {
            _propertyChangeHandler.firePropertyChange(name, value);
        }
    }

    @Override
    public PropertyChangeHandler getPropertyHandler()
    {
        return _propertyChangeHandler;
    }

    @Override
    public boolean isVisible()
    {
        return getVisibility() == VISIBLE;
    }

    @Override
    public Unit getControlHeight()
    {
        // Uses the measured size, so the result is zero before the first measure pass. The same
        // holds for the width.
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredHeight()));
    }

    @Override
    public Unit getControlWidth()
    {
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredWidth()));
    }

    @Override
    public UUID getObjectId()
    {
        return _guid;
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
    public void setMinHeight(Unit height)
    {
        _minHeight = height;
        // The unit is stored for getMinHeightAsUnit and converted to pixels through
        // scalePixelLength. A null unit fails at getLength.
        int minTextHeight = DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength());
        setMinimumHeight(minTextHeight);
    }

    @Override
    public void setMinWidth(Unit width)
    {
        _minWidth = width;
        int minTextWidth = DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength());
        setMinimumWidth(minTextWidth);
    }

    @Override
    public IControl getControlParent()
    {
        // Only a parent that is itself an IControl is returned. Under a plain platform layout the
        // result is null.
        ViewParent parent = getParent();
        if (parent instanceof IControl)
        {
            return (IControl) parent;
        }
        return null;
    }

    public String getValueMapping()
    {
        return _valueMapping;
    }

    public String getColumnMapping()
    {
        return _columnMapping;
    }

    public void setColumnMapping(String mapping)
    {
        _columnMapping = mapping;
    }

    public void setValueMapping(String mapping)
    {
        _valueMapping = mapping;
    }

    @Override
    public Object getValue()
    {
        return _value;
    }

    @Override
    public void setValue(Object value)
    {
        _value = value;
    }

    public void setOnRefresh(OnRefresh refresh)
    {
        _refresh = refresh;
    }

    public void setOnSelectedChanged(OnSelectedChanged selectedChanged)
    {
        _selectedChanged = selectedChanged;
    }

    @Override
    public void setVisible(boolean visible)
    {
        // While a hard value is set the call is ignored. False maps to GONE, which removes the
        // view from layout rather than just hiding it.
        if (_hardVisible == null)
        {
            try
            {
                if (visible == true)
                {
                    setVisibility(VISIBLE);
                }
                else
                {
                    setVisibility(GONE);
                }

                if (_visibleChanged != null)
                {
                    _visibleChanged.visibleChanged(visible);
                }
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }

        }
    }

    @Override
    public View getEmptyView()
    {
        return super.getEmptyView();
    }

    /**
     * Adds one item's measured height plus a divider to the running total and returns the new
     * total; an UNSPECIFIED height spec lets the item take its natural height.
     */
    protected int getItemHeight(Adapter adapter, int widthSpec, int height, int dividerHeight, int i)
    {
        // A null convertView makes the adapter build a fresh view on every call, so measuring
        // never disturbs rows already on screen.
        View item = adapter.getView(i, null, this);
        item.measure(widthSpec, MeasureSpec.UNSPECIFIED);
        height += item.getMeasuredHeight() + dividerHeight;
        return height;
    }

    @Override
    public void clear()
    {

    }

    @Override
    public Iterator<IColumnInfo> getColumnIterator()
    {
        // Returns null, so callers must handle the absence of a column iterator.
        return null;
    }

    public String getPropertyName(int position)
    {
        return null;
    }

    @Override
    public void refreshColumns()
    {

    }

    @Override
    public void setCustomText(String text)
    {

    }

    @Override
    public void setTitle(String title)
    {

    }

    @Override
    public void updateAvailableFilters()
    {

    }
}
