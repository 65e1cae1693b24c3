/*
 * Implements a text view that shows the current choice of a drop-down picker and hands selection,
 * bindings, filters and validation data to a ComboBoxManager created in each constructor. Settings
 * such as required, label, dialog mode and validation flags are read and written through the
 * control extension that the manager provides, which the view caches once the manager exists.
 * Selection changes reach the screen through updateSelectedItems, which copies the manager's
 * selection into the shown text and fires property changes for bindings. Enabled and visible state
 * can be pinned with hard locks. The background is a state list that picks its drawable from the
 * enabled, focused, pressed and validation states the view reports.
 */
package ZallaTia.Controls.ComboBox;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FontManager;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.IControlExtension;
import ZallaTia.Common.IControlExtensionSupport;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Common.OnControlValidation;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.Validation.IBindingSupport;
import ZallaTia.Common.Validation.IValidationInfoSupport;
import ZallaTia.Common.Validation.PropertyChangeHandler;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationState;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnAfterDataSourceLoaded;
import ZallaTia.Controls.Events.OnApplyFilter;
import ZallaTia.Controls.Events.OnRefresh;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.IColumnsComponent;
import ZallaTia.Controls.R;
import ZallaTia.Controls.Settings.TextColorSettings;
import ZallaTia.Data.DataRow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Besides being a text view, the control acts as a container that accepts only a filter panel as
 * an inner control, and as a columns component that holds per-column visibility.
 */
public class ComboBox extends AppCompatTextView implements IBindingSupport, IValidationInfoSupport, IControlExtensionSupport, IColumnsComponent,
        IControlContainer, IComboBox {
    /**
     * Layout position id that addInnerControl accepts; it routes the control to the manager's
     * business filter, and every other id is rejected.
     */
    private static final int FilterPanel = 1;

    //region Pola statyczne
    private static final int[] StateInvalid = new int[]{R.attr.state_invalid};
    private static final int[] StateValid = new int[]{R.attr.state_valid};
    //endregion

    //region Pola prywatne
    private final List<OnSelectedChanged> _onSelectedChangedCollection = new ArrayList<>();
    private OnAfterDataSourceLoaded _afterDataSourceLoaded = null;
    private OnApplyFilter _applyFilter;
    private View.OnClickListener _onCancelClikListener = null;
    private OnControlValidation _onControlValidation;
    private final PropertyChangeHandler _propertyChangeHandler = new PropertyChangeHandler(this);
    private final UUID _objectId = UUID.randomUUID();
    /**
     * Color used while the view is enabled; updateTextColor swaps in the disabled color without
     * overwriting this value.
     */
    private int _textColor;
    /**
     * Plain value for setValue and getValue, kept apart from the selection that the manager holds.
     */
    private Object _value;
    private boolean _defaultSortEnabled = false;
    /**
     * Maps a column name to a two-element array: index 0 is row visibility, and index 1 is column
     * visibility or null when none was given.
     */
    private final HashMap<String, Boolean[]> _multirowListContentVisibilityInfo = new HashMap<>();
    private OnRefresh _onRefresh;
    private IControl.OnEnabledChanged _enabledChanged;
    private IControl.OnVisibleChanged _visibleChanged;
    /**
     * When false, the view stays disabled whatever setEnabled asks for, but the requested state is
     * still kept in the control extension.
     */
    private boolean _canBeEnabled = true;
    private final ComboBoxManager _manager;
    private final IControlExtension _controlExtension;
    /**
     * When non-null, setEnabled is ignored so the enabled state stays pinned; only setHardEnabled
     * changes it.
     */
    private @Nullable
    Boolean _hardEnabled;
    /**
     * When non-null, setVisible is ignored so visibility stays pinned; only setHardVisible changes
     * it.
     */
    private @Nullable
    Boolean _hardVisible;
    @Deprecated
    private Unit _minHeight;
    @Deprecated
    private Unit _minWidth;
    //endregion

    //region Konstruktory
    public ComboBox(Context context) throws LibraryException {
        super(context);
        // The manager must exist before the next line, because getControlExtension reads it;
        // initialize runs last because it uses both fields, which are still null while super runs.
        _manager = new ComboBoxManager(this);
        _controlExtension = this.getControlExtension();
        initialize(context);
    }

    public ComboBox(Context context, AttributeSet attrs) throws LibraryException {
        super(context, attrs);
        _manager = new ComboBoxManager(this);
        _controlExtension = this.getControlExtension();
        initialize(context);
    }

    public ComboBox(Context context, AttributeSet attrs, int defStyleAttr) throws LibraryException {
        super(context, attrs, defStyleAttr);
        _manager = new ComboBoxManager(this);
        _controlExtension = this.getControlExtension();
        initialize(context);
    }
    //endregion

    //region Metody prywatne
    private Drawable createBackgroundDrawable(Drawable[] drawables) {
        // StateListDrawable draws the first entry whose states all match, so order sets precedence
        // and validation states win over focus states. For an enabled, focused, valid view, the
        // entry with state_enabled and state_valid matches first and index 6 is drawn; enabled,
        // pressed and invalid gives index 5. The array must hold at least ten entries.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed, R.attr.state_valid}, drawables[7]);
        background.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed, R.attr.state_invalid}, drawables[5]);
        background.addState(new int[]{android.R.attr.state_enabled, R.attr.state_valid}, drawables[6]);
        background.addState(new int[]{android.R.attr.state_enabled, R.attr.state_invalid}, drawables[4]);
        background.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused, -android.R.attr.state_pressed}, drawables[8]);
        background.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused, android.R.attr.state_pressed}, drawables[9]);
        background.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, drawables[1]);
        background.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_focused}, drawables[0]);
        background.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_focused}, drawables[2]);
        background.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_focused}, drawables[3]);
        // Fallback entries for state sets not matched above; the null entry matches any state, so
        // it must stay last.
        background.addState(new int[]{android.R.attr.state_pressed}, drawables[1]);
        background.addState(new int[]{android.R.attr.state_enabled}, drawables[0]);
        background.addState(new int[]{android.R.attr.state_focused}, drawables[3]);
        background.addState(null, drawables[2]);
        return background;
    }

    /**
     * * Ustawia dostępność kontrolki.
     *
     * @param value Wartość określająca czy kontrolka ma być dostępna.
     */
    private void enable(boolean value) {
        // Calls the superclass directly, bypassing both the hard lock and the extension, so
        // callers can force the real view state.
        super.setEnabled(value);
        // Recolors the text, because the color chosen depends on isEnabled after the change.
        updateTextColor();
        if (_enabledChanged != null) {
            // A listener failure goes to the exception handler and does not undo the change, which
            // is already applied.
            try {
                _enabledChanged.enabledChanged(value);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    }

    /**
     * Inicjalizuje kontrolkę.
     */
    private void initialize(Context context) throws LibraryException {
        setGravity(Gravity.CENTER_VERTICAL);
        // Stored in _textColor, so black is the enabled color that comes back after a disable.
        setTextColor(Color.BLACK);
        // Typeface.BOLD is an int, so this resolves to the int overload that fetches the font from
        // FontManager.
        setTypeface(Typeface.BOLD);
        // A LibraryException thrown here propagates out of every constructor.
        setBackgroundStyle(ComboBoxStyle.ComboBox);
        setWillNotDraw(false);
        // Dialog mode starts on; the flag is stored in the control extension.
        setDialogMode(true);

        // Vertical padding is the scaled ten-pixel length and horizontal padding is half of it. If
        // scaling yields 20, padding is 10 left and right and 20 top and bottom; integer division
        // drops an odd remainder.
        int padding = DisplayMeasure.getInstance().scalePixelLength(10);
        int halfPadding = padding / 2;
        setPadding(halfPadding, padding, halfPadding, padding);
    }

    /**
     * Ładuje zdefiniowaną w zasobach grafikę dla widoku.
     */
    private Drawable loadButtonStyle(Resources resources) {
        // Slots follow createBackgroundDrawable's order: every pressed slot (1, 5, 7 and 9) uses
        // the same pressed drawable, and both disabled slots (2 and 3) share one.
        Drawable[] drawables = new Drawable[10];
        drawables[0] = resources.getDrawable(R.drawable.button_style_primary);
        drawables[1] = resources.getDrawable(R.drawable.button_style_pressed);
        drawables[2] = resources.getDrawable(R.drawable.button_style_disabled);
        drawables[3] = resources.getDrawable(R.drawable.button_style_disabled);
        drawables[4] = resources.getDrawable(R.drawable.button_style_primary_error);
        drawables[5] = resources.getDrawable(R.drawable.button_style_pressed);
        drawables[6] = resources.getDrawable(R.drawable.button_style_primary_ok);
        drawables[7] = resources.getDrawable(R.drawable.button_style_pressed);
        drawables[8] = resources.getDrawable(R.drawable.button_style_primary_focused);
        drawables[9] = resources.getDrawable(R.drawable.button_style_pressed);

        return createBackgroundDrawable(drawables);
    }

    /**
     * Ładuje zdefiniowaną w zasobach grafikę dla widoku.
     */
    private Drawable loadComboStyle(Resources resources) {
        Drawable[] drawables = new Drawable[10];
        drawables[0] = resources.getDrawable(R.drawable.combobox_style_normal);
        drawables[1] = resources.getDrawable(R.drawable.combobox_style_normal);
        drawables[2] = resources.getDrawable(R.drawable.combobox_style_disabled);
        drawables[3] = resources.getDrawable(R.drawable.combobox_style_disabled_focused);
        drawables[4] = resources.getDrawable(R.drawable.combobox_style_error);
        drawables[5] = resources.getDrawable(R.drawable.combobox_style_error);
        drawables[6] = resources.getDrawable(R.drawable.combobox_style_ok);
        drawables[7] = resources.getDrawable(R.drawable.combobox_style_ok);
        drawables[8] = resources.getDrawable(R.drawable.combobox_style_focused);
        drawables[9] = resources.getDrawable(R.drawable.combobox_style_focused);


        return createBackgroundDrawable(drawables);
    }

    /**
     * Metoda sprawdza czy walidacja komponentu jest aktywna.
     *
     * @return true = aktywna.
     */
    private boolean supportValidation() {
        // The manager decides this; onCreateDrawableState adds validation states only when it
        // returns true.
        return _manager.isSupportValidation();
    }
    //endregion

    //region Wymagane przez interfejsy
    @SuppressWarnings({"override", "RedundantSuppression"})
    @Override
    public PropertyChangeHandler getPropertyHandler() {
        return _propertyChangeHandler;
    }

    @Override
    public List<PropertyValidation> getValidationInfo() throws Exception {
        // With validation turned off in the extension, an empty list is returned and the manager
        // is not asked.
        return _controlExtension.isValidationEnabled()? _manager.getValidationInfo() : new ArrayList<PropertyValidation>();
    }

    @Override
    public IControl getValidationView() {
        return _controlExtension.getValidationView();
    }

    @Override
    public void setValidationView(IControl value) {
        _controlExtension.setValidationView(value);
    }

    @Override
    public UUID getObjectId() {
        return _objectId;
    }

    @Override
    public void onPropertyChange(String propName, Object newvalue) {
        // The handler is final and created with the object, so the check matters only for a call
        // made before construction ends; the name and new value go to the handler unchanged.
        if (_propertyChangeHandler != null) {
            _propertyChangeHandler.firePropertyChange(propName, newvalue);
        }
    }

    @Override
    public void addBinding(Binding binding) {
        _manager.addBinding(binding);
    }

    @Override
    public List<Binding> getBindings() {
        return _manager.getBindingCollection();
    }

    @Override
    public void clear() {
    }

    @Override
    public void clearBindings() {
        _manager.clearBindingCollection();
    }

    @Override
    public void addControl(IControl control, ControlLayoutInfo info) throws LibraryException {
        // Only a control with a layout position id is placed: a null id is ignored silently, id 1
        // goes to the filter panel, and any other id makes addInnerControl throw.
        Integer column = info.getLayoutPositionId();
        if (column != null) {
            addInnerControl(column, control);
        }
    }

    @Override
    public void removeControl(IControl control) {
        //Nie można usunąć elementów
    }

    @Override
    public IControl getControlParent() {
        // Returns null when the parent is not an IControl, which includes a view with no parent.
        ViewParent viewParent = getParent();
        return viewParent instanceof IControl ? (IControl) viewParent : null;
    }

    public void addInnerControl(int controlPosition, IControl control) throws LibraryException {
        switch (controlPosition) {
            case FilterPanel:
                _manager.addBusinessFilter(control);
                break;
            default:
                // Jeśli tutaj skończymy, mamy błąd i wyrzucamy wyjątek
                String message = Dictionary.getInstance().translate("9b7ff32c-fd1d-48b2-8135-ea61b6b980e2",
                        "Nieznany indeks kontrolki wewnętrznej.", ContextType.Error);
                throw new LibraryException(message);
        }
    }

    public void clearSelectedChangedCollection() {
        // Drops every selection listener added through addOnSelectedChanged.
        _onSelectedChangedCollection.clear();
    }

    @Override
    public void invokeCancelClick() {
        if (_onCancelClikListener != null) {
            // The listener receives a null view, so it must not depend on its argument.
            _onCancelClikListener.onClick(null);
        }
    }

    @Override
    public void invokeRefresh() throws Exception {
        if (_onRefresh != null) {
            _onRefresh.refresh();
        }
    }

    @Override
    public PropertyValidation invokeControlValidation(String propName, Object oldValue) throws Exception {
        // Stays null when no validation callback is set, meaning there is no control-level result.
        PropertyValidation validation = null;

        if (_onControlValidation != null) {
            validation = _onControlValidation.validateControlProperty(this, propName, oldValue);
        }

        return validation;
    }

    @Override
    public void setEnableValidation(boolean newValue) {
        if (_manager != null) {
            // Goes through the manager's extension, which is the same object cached in
            // _controlExtension.
            _manager.getControlExtension().setValidationEnabled(newValue);
        }
    }

    @Override
    public boolean isDefaultSortEnabled() {
        return _defaultSortEnabled;
    }

    @Override
    public void setDefaultSortEnabled(boolean value) {
        _defaultSortEnabled = value;
    }

    @Override
    public boolean isRequired() {
        return _controlExtension.isRequired();
    }

    /**
     * Ustawia czy kontrolka ma być oznaczona jako wymagana.
     *
     * @param newValue Wartość true/false.
     */
    @Override
    public void setRequired(boolean newValue) {
        _controlExtension.setRequired(newValue);
    }

    @Override
    public String getNotificationInfo() {
        return _controlExtension.getNotificationInfo();
    }

    @Override
    public void setNotificationInfo(String value) {
        _controlExtension.setNotificationInfo(value);
    }

    @Override
    @Deprecated
    public Unit getMinWidthAsUnit() {
        return _minWidth;
    }

    @Override
    @Deprecated
    public void setMinWidth(Unit width) {
        _minWidth = width;
    }

    @Override
    @Deprecated
    public Unit getMinHeightAsUnit() {
        return _minHeight;
    }

    @Override
    @Deprecated
    public void setMinHeight(Unit height) {
        _minHeight = height;
    }
    //endregion

    @Override
    public void addOnSelectedChanged(OnSelectedChanged value) {
        if (value != null) _onSelectedChangedCollection.add(value);
    }

    @Override
    public void invokeAfterDataSourceLoaded() throws Exception {
        // Does nothing when no callback is set; exceptions from the callback reach the caller.
        if (_afterDataSourceLoaded != null) {
            _afterDataSourceLoaded.afterDataSourceLoaded();
        }
    }

    @Override
    public void invokeApplyFilter() throws Exception {
        // Does nothing when no callback is set; exceptions from the filter callback reach the
        // caller.
        if (_applyFilter != null) {
            _applyFilter.applyFilter();
        }
    }

    @Override
    public void invokeSelectedChangedCollection() throws Exception {
        if (_onSelectedChangedCollection != null) {
            // Listeners run in insertion order; an exception from one stops the rest and
            // propagates.
            for (OnSelectedChanged selectedChanged : _onSelectedChangedCollection) {
                selectedChanged.selectedChanged();
            }
        }
    }

    @Override
    public void setOnAfterDataSourceLoaded(OnAfterDataSourceLoaded afterDataSourceLoaded) {
        _afterDataSourceLoaded = afterDataSourceLoaded;
    }

    @Override
    public void setOnApplyFilter(OnApplyFilter applyFilter) {
        _applyFilter = applyFilter;
    }

    public void setOnCancelClikListener(View.OnClickListener onCancelClikListener) {
        _onCancelClikListener = onCancelClikListener;
    }

    @Override
    public void setOnControlValidation(OnControlValidation value) {
        _onControlValidation = value;
    }


    @Override
    public IControlExtension getControlExtension() {
        return _manager.getControlExtension();
    }

    @Override
    public ComboBoxManager getManager() {
        return _manager;
    }

    @Override
    public String getLabelText() {
        return this._controlExtension.getLabelText();
    }

    @Override
    public void setLabelText(String value) throws Exception {
        _controlExtension.setLabelText(value);
    }

    @Override
    public Unit getControlWidth() {
        // Measured width is zero before the first measure pass; scaleDipLength converts the pixel
        // count into the Unit scale.
        int sw = this.getMeasuredWidth();
        int realWidth = DisplayMeasure.getInstance().scaleDipLength(sw);
        return new Unit(realWidth);
    }

    @Override
    public Unit getControlHeight() {
        int sh = this.getMeasuredHeight();
        // Same conversion as getControlWidth, applied to the measured height.
        int realHeight = DisplayMeasure.getInstance().scaleDipLength(sh);
        return new Unit(realHeight);
    }

    @Override
    public boolean isDialogMode() {
        return _controlExtension.isDialogMode();
    }

    @Override
    public void setDialogMode(boolean value) {
        this._controlExtension.setDialogMode(value);
    }

    @Override
    public void setValue(Object value) {
        this._value = value;
    }

    @Override
    public Object getValue() {
        return _value;
    }

    @Override
    public OnActivityStateChanged getOnActivityStateChanged() {
        return null;
    }

    public PropertyChangeHandler getPropertyChangeHandler() {
        return _propertyChangeHandler;
    }

    public String getContextText() {
        return _manager.getContextText();
    }

    public void setContextText(String newValue) throws LibraryException {
        _manager.setContextText(newValue);
    }

    @Override
    public boolean isVisible() {
        // Only VISIBLE counts, so both INVISIBLE and GONE report false.
        return getVisibility() == View.VISIBLE;
    }

    public Object getSelectedObject() throws LibraryException {
        return _manager.getSelectedObject();
    }

    public List<Object> getSelectedObjectList() throws LibraryException {
        return _manager.getSelectedObjectList();
    }

    public void setSelectedObject(Integer newValue) throws Exception {
        // Same effect as setSelectedValue: both pass the integer to the manager's
        // setSelectedValue.
        _manager.setSelectedValue(newValue);
    }

    public void setSelectedValue(Integer newValue) throws Exception {
        _manager.setSelectedValue(newValue);
    }

    @Override
    public Object getSelectedValue() throws LibraryException {
        // Returns the selected object from the manager, not the value stored by setValue.
        return getSelectedObject();
    }

    public String getSelectedValueString() throws LibraryException {
        Object selectedValue = getSelectedObject();
        // For a selected Integer 42 this returns "42"; with no selection it returns null, not an
        // empty string.
        if (selectedValue != null) {
            return String.valueOf(selectedValue);
        } else {
            return null;
        }
    }

    public void setSelectedValueString(String value) throws NumberFormatException, Exception {
        try {
            // A null or non-numeric string makes Integer.valueOf throw NumberFormatException
            // before any selection call; that and any failure inside setSelectedObject are logged
            // and swallowed, not thrown.
            setSelectedObject(Integer.valueOf(value));
        } catch (Exception ex) {
            ExceptionHandler.logException(ex);
        }
    }

    public void setSelectedObjectList(ArrayList<Object> list) throws Exception {
        _manager.setSelectedObjectList(list);
    }

    public String getSelectedText() {
        // Returns the shown text, which updateSelectedItems keeps equal to the manager's selected
        // text.
        return getText().toString();
    }

    public void setSelectedText(String newValue) {
        // Changes only the shown text; nothing here updates the manager or fires a property
        // change.
        setText(newValue);
    }

    @Override
    public void setEnabled(boolean value) {
        // Ignored entirely while a hard lock is set. Otherwise the request is stored in the
        // extension even when _canBeEnabled is false: setEnabled(true) then leaves the view
        // disabled, and a later setCanBeEnabled(true) enables it from the stored value.
        if (_hardEnabled == null) {
            _controlExtension.setEnabled(value);
            if (_canBeEnabled)
                enable(value);
        }
    }

    @Override
    public void setCanBeEnabled(boolean canBeEnabled) {
        _canBeEnabled = canBeEnabled;
        // Re-applies the state the extension last stored, or forces the view disabled; the hard
        // lock is bypassed because enable calls the superclass directly.
        if (canBeEnabled)
            enable(_controlExtension.getEnabled());
        else
            enable(false);
    }

    @Override
    public void setVisible(boolean visible) {
        if (_hardVisible == null) {
            // A hidden view uses GONE, so it takes no layout space.
            if (visible) {
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.GONE);
            }
            // The extension is updated after the view and before the listener; listener exceptions
            // are handled, not thrown.
            if (_manager != null && _controlExtension != null) {
                _manager.getControlExtension().setVisible(visible);
            }
            if (_visibleChanged != null) {
                try {
                    _visibleChanged.visibleChanged(visible);
                } catch (Exception ex) {
                    ExceptionHandler.handleException(ex);
                }
            }
        }
    }

    @Override
    public void setHardVisible(@Nullable Boolean hardVisible) {
        // The lock is cleared and setVisible runs before _hardVisible is stored, because once it
        // is non-null setVisible does nothing; passing null only releases the lock.
        _hardVisible = null;
        if (hardVisible != null)
            setVisible(hardVisible);
        _hardVisible = hardVisible;
    }

    @Override
    public void setHardEnabled(@Nullable Boolean hardEnabled) {
        // Same order as setHardVisible: clear, apply, then lock; a null argument only clears the
        // lock.
        _hardEnabled = null;
        if (hardEnabled != null)
            setEnabled(hardEnabled);
        _hardEnabled = hardEnabled;
    }

    @Override
    public void setHardRequired(@Nullable Boolean hardRequired) {
        _manager.setHardRequired(hardRequired);
    }

    @Override
    public HashMap<String, Boolean[]> getMultirowListContentVisibilityInfo() {
        // Returns the map itself, so changes a caller makes affect this control.
        return _multirowListContentVisibilityInfo;
    }

    @Override
    public void setMultirowListColumnVisibility(String columnName, boolean visible) {
        if (_manager != null) {
            // Row visibility goes to index 0 and column visibility is left null; a later call for
            // the same column name replaces the earlier array.
            Boolean[] innerVisibility = new Boolean[2];
            innerVisibility[0] = visible;
            innerVisibility[1] = null;

            _multirowListContentVisibilityInfo.put(columnName, innerVisibility);
        }
    }

    @Override
    public void setMultirowListColumnVisibility(String columnName, boolean visibleRow, Boolean visibleColumn) {
        // Same as the two-argument form, but with an explicit column visibility, which may itself
        // be null.
        if (_manager != null) {
            Boolean[] innerVisibility = new Boolean[2];
            innerVisibility[0] = visibleRow;
            innerVisibility[1] = visibleColumn;

            _multirowListContentVisibilityInfo.put(columnName, innerVisibility);
        }
    }

    @Override
    public void onError() throws Exception {
        // Calls performClick, so any attached click listener reacts to the error.
        performClick();
    }

    @Override
    public boolean isHideValidation() {
        return _controlExtension.isHideValidation();
    }

    @Override
    public void setHideValidation(boolean newValue) {
        _controlExtension.setHideValidation(newValue);
    }

    @Override
    public void setOnVisibleChanged(IControl.OnVisibleChanged visibleChanged) {
        _visibleChanged = visibleChanged;
    }

    @Override
    public void setBackgroundStyle(ComboBoxStyle comboStyle) throws LibraryException {
        Drawable backgroundDrawable;
        Resources resources = getContext().getResources();
        switch (comboStyle) {
            case ComboBox:
                // The combo style is built by ComboStyleFactory and leaves the text color as it
                // is.
                backgroundDrawable = ComboStyleFactory.createComboStyle(getContext());
                break;
            case Button:
                backgroundDrawable = loadButtonStyle(resources);
                // White is stored as the enabled color, so enabling after a disable restores
                // white, not black.
                setTextColor(Color.WHITE);
                break;
            default:
                // Any other style throws, with a translated user message and a detail that names
                // the style.
                String message = Dictionary.getInstance().translate("86f77126-e123-46b0-abaa-8cebeed89a7b",
                        "Błąd w konfiguracji kontrolki.", ContextType.UserMessage);
                throw new LibraryException(message, "Niepoprawny typ tła comboboxa: " + comboStyle.toString());
        }
        // The state list set here reacts to the drawable states that onCreateDrawableState
        // reports.
        setBackgroundDrawable(backgroundDrawable);
    }

    @Override
    public void click() throws Exception {
        _manager.handleOpenCombo();
    }

    @Override
    public void setOnEnabledChanged(IControl.OnEnabledChanged enabledChanged) {
        _enabledChanged = enabledChanged;
    }

    @Override
    public void setOnRefresh(OnRefresh onRefresh) {
        _onRefresh = onRefresh;
    }

    @Override
    public void setEnableClear(boolean newValue) {
        _manager.setEnableClear(newValue);
    }


    public void setTypeface(int typeface) {
        // The int is a style key passed to FontManager, and the font it returns replaces the
        // current typeface.
        Typeface font = FontManager.getInstance().getFont(typeface);
        super.setTypeface(font);
    }

    @Override
    public void setTextColor(int textColor) {
        // The superclass colors the text first; the value is kept so updateTextColor can restore
        // it after a disable.
        super.setTextColor(textColor);
        _textColor = textColor;
    }

    void updateTextColor() {
        // Uses super.setTextColor so the disabled color never replaces the stored enabled color.
        super.setTextColor(isEnabled() ? _textColor : TextColorSettings.DisabledTextColor);
    }

    @Override
    public List<DataRow> getSelectedItems() {
        return _manager.getSelectedItems();
    }

    @Override
    public void updateSelectedItems() throws LibraryException {
        // Reads value, text and context text from the manager, shows the text, then fires five
        // property changes for bindings. SelectedValue and SelectedObject carry the same value,
        // and SelectedValueString asks the manager again.
        Object value = _manager.getSelectedObject();
        String text = _manager.getSelectedText();
        String contextText = _manager.getContextText();
        setText(text);
        onPropertyChange("SelectedValue", value);
        onPropertyChange("SelectedText", text);
        onPropertyChange("ContextText", contextText);
        onPropertyChange("SelectedObject", value);
        onPropertyChange("SelectedValueString", getSelectedValueString());
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState;
        // _manager is still null if the superclass constructor calls this, so the plain state set
        // is used in that case.
        if (_manager != null) {
            if (supportValidation()) {
                ValidationState state = _controlExtension.getValidationState();
                //noinspection SwitchIntDef
                switch (state) {
                    case Invalid:
                        // One extra slot is reserved so mergeDrawableStates can write the
                        // validation state into the free space at the end of the array.
                        drawableState = mergeDrawableStates(super.onCreateDrawableState(extraSpace + 1), StateInvalid);
                        break;
                    case Valid:
                        drawableState = mergeDrawableStates(super.onCreateDrawableState(extraSpace + 1), StateValid);
                        break;
                    default:
                        // Other validation states add nothing, so the background falls back to its
                        // enabled and focus entries.
                        drawableState = super.onCreateDrawableState(extraSpace);
                        break;
                }
            } else {
                drawableState = super.onCreateDrawableState(extraSpace);
            }
        } else {
            drawableState = super.onCreateDrawableState(extraSpace);
        }
        return drawableState;
    }
}
