/*
 * Android grid whose cells are arbitrary views, including wrapped IControls, held in a GridAdapter
 * rather than built from data. addView reroutes views into the adapter after converting their
 * layout params, and adding or removing sends no change notice; refresh does that, and it also
 * makes the adapter rebuild its visible-position map. When the height is WRAP_CONTENT, onMeasure
 * sizes the grid to all rows using the first visible item's height. Enabled and visible state
 * follow the same hard-lock and canBeEnabled rules as GalleryView.
 */
package ZallaTia.Controls.Grid;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Controls.ControlExtension;
import ZallaTia.Controls.DisplayMeasure;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.Adapter;

import java.util.UUID;

public class GridView extends android.widget.GridView implements IControl, IControlContainer {
    /**
     * Defaults applied in initialize: three columns, with 160 passed to setColumnWidth as pixels.
     */
    private static final int _defaultColumnCount = 3;
    private static final int _defaultColumnWidth = 160;

    private GridAdapter _adapter;

    /**
     * Copies of what setColumnCount, setHorizontalPadding and setVerticalPadding set; onMeasure
     * reads _columnCount and _verticalSpacing, and _verticalSpacing is 0 until setVerticalPadding
     * runs.
     */
    private int _columnCount;
    private int _horizontalSpacing;
    private int _verticalSpacing;

    private final UUID _guid = UUID.randomUUID();

    private OnVisibleChanged _visibleChanged = null;
    private Unit _minHeight = null;
    private Unit _minWidth = null;
    private Object _value = null;
    private OnEnabledChanged _enabledChanged = null;

    private Boolean _hardEnabled = null;
    private Boolean _hardVisible = null;

    private boolean _canBeEnabled = true;
    private boolean _enabled = true;

    public GridView(Context context) {
        super(context);
        initialize(context);
    }

    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public GridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    @Override
    public void addControl(IControl control, ControlLayoutInfo layoutInfo) {
        View view = (View) control;
        // The adapter stores the view ControlExtension returns, which may be a wrapper instead of
        // the control.
        view = ControlExtension.createExtendedView(getContext(), view);
        addView(view);
    }

    /**
     * The view goes into the adapter list instead of becoming a child directly, and its width and
     * height are copied into AbsListView.LayoutParams; a view without params keeps none.
     */
    @Override
    public void addView(View v) {
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();

        if (layoutParams != null) {
            layoutParams = new AbsListView.LayoutParams(layoutParams.width, layoutParams.height);
            v.setLayoutParams(layoutParams);
        }

        _adapter.addView(v);
    }

    /**
     * Same conversion; the index counts hidden views too, because it indexes the adapter's full
     * list.
     */
    @Override
    public void addView(View v, int index) {
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();

        if (layoutParams != null) {
            layoutParams = new AbsListView.LayoutParams(layoutParams.width, layoutParams.height);
            v.setLayoutParams(layoutParams);
        }

        _adapter.addView(v, index);
    }

    @Override
    public void clear() {
        // No change notice is sent; refresh updates the grid.
        _adapter.clearViews();
    }

    @Override
    public Unit getControlHeight() {
        // Measured pixel height converted by scaleDipLength; it is 0 before the first measure.
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredHeight()));
    }

    @Override
    public IControl getControlParent() {
        ViewParent parent = getParent();

        if (parent instanceof IControl)
            return (IControl) parent;

        return null;
    }

    @Override
    public Unit getControlWidth() {
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredWidth()));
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
    public OnActivityStateChanged getOnActivityStateChanged() {
        // This container reports no activity-state handler.
        return null;
    }

    private void initialize(Context context) {
        // MATCH_PARENT both ways, so onMeasure's WRAP_CONTENT branch runs only after a caller
        // replaces these params.
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);

        setColumnCount(_defaultColumnCount);
        setColumnWidth(_defaultColumnWidth);

        setVerticalScrollBarEnabled(false);

        // The adapter must exist before any addView, which writes straight to it.
        _adapter = new GridAdapter();
        setAdapter(_adapter);
    }

    @Override
    public boolean isVisible() {
        int visibility = this.getVisibility();
        return (visibility == View.VISIBLE);
    }

    public void refresh() {
        // Makes the grid call getCount again, which rebuilds the visible map; needed after adding,
        // removing or hiding cells.
        _adapter.notifyDataSetChanged();
    }

    @Override
    public void removeControl(IControl control) {
        View view = (View) control;
        // The adapter holds what addControl stored: the wrapper made by ControlExtension when
        // there is one, else the control itself.
        while (view.getParent() instanceof View && view.getParent() != this)
            view = (View) view.getParent();
        // A view not in the list leaves it unchanged, and no change notice is sent.
        _adapter.removeView(view);
    }

    public void setColumnCount(int value) {
        // Sets the real column count and the copy onMeasure uses to count rows.
        setNumColumns(value);
        _columnCount = value;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Ignored while hard-locked; while canBeEnabled is false the request is only recorded.
        if (_hardEnabled == null) {
            _enabled = enabled;
            if (_canBeEnabled) {
                enable(enabled);
            }
        }
    }

    public void setHorizontalPadding(int value) {
        // Sets the gap between columns and keeps a copy.
        setHorizontalSpacing(value);
        _horizontalSpacing = value;
    }

    @Override
    public void setMinHeight(Unit minHeight) {
        _minHeight = minHeight;
        // minHeight must not be null; its length becomes pixels through scalePixelLength.
        int scaledMinHeight = DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength());
        this.setMinimumHeight(scaledMinHeight);
    }

    @Override
    public void setMinWidth(Unit minWidth) {
        _minWidth = minWidth;
        // Same conversion as setMinHeight; a null argument throws here.
        int scaledMinWidth = DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength());
        this.setMinimumWidth(scaledMinWidth);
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

    public void setVerticalPadding(int value) {
        // onMeasure adds the copied gap once per row.
        setVerticalSpacing(value);
        _verticalSpacing = value;
    }

    @Override
    public void setVisible(boolean visible) {
        // Ignored while hard-locked; GONE removes the grid from layout, and listener failures go
        // to ExceptionHandler.
        if (_hardVisible == null) {
            try {
                if (visible)
                    this.setVisibility(View.VISIBLE);
                else
                    this.setVisibility(View.GONE);

                if (_visibleChanged != null)
                    _visibleChanged.visibleChanged(visible);
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Applies only to a WRAP_CONTENT height with at least one visible item; otherwise the size
        // from super.onMeasure stands.
        Adapter adapter = getAdapter();
        if (adapter != null) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                int measuredWidth = getMeasuredWidth();

                int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
                // getCount also rebuilds the visible map, so hidden cells are neither counted nor
                // measured.
                int numberOfItems = adapter.getCount();
                if (numberOfItems > 0) {
                    // The stored first visible view is measured with at most the current width and
                    // unlimited height, and its height stands for every row.
                    View firstView = adapter.getView(0, null, this);
                    firstView.measure(widthSpec, MeasureSpec.UNSPECIFIED);
                    int viewHeight = firstView.getMeasuredHeight() + _verticalSpacing;

                    // Ceiling division: 7 items in 3 columns give 2 + 1 = 3 rows, and with a 100
                    // px first cell and a spacing of 8 the height is 3 × 108 plus top and bottom
                    // padding.
                    int rows = numberOfItems / _columnCount + (numberOfItems % _columnCount > 0 ? 1 : 0);

                    setMeasuredDimension(measuredWidth, rows * viewHeight + getPaddingTop() + getPaddingBottom());
                }
            }
        }
    }

    @Override
    public void setHardEnabled(Boolean enabled) {
        // Cleared first so the old lock cannot block setEnabled; null only releases the lock,
        // while a value is applied and then pinned.
        _hardEnabled = null;
        if (enabled != null)
            setEnabled(enabled);
        _hardEnabled = enabled;
    }

    @Override
    public void setHardVisible(Boolean visible) {
        // Same order for visibility: unpin, apply, then pin.
        _hardVisible = null;
        if (visible != null)
            this.setVisible(visible);
        _hardVisible = visible;
    }

    @Override
    public void setCanBeEnabled(boolean value) {
        // The hard lock is not checked; false forces the grid disabled, and true restores the
        // state last requested through setEnabled.
        _canBeEnabled = value;
        if (_canBeEnabled) {
            enable(_enabled);
        }
        else {
            enable(false);
        }
    }

    private void enable(boolean enabled) {
        // super.setEnabled avoids re-entering the override; the listener hears every call, and its
        // failures go to ExceptionHandler.
        super.setEnabled(enabled);
        try {
            if (_enabledChanged != null) {
                _enabledChanged.enabledChanged(enabled);
            }
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }
}
