/*
 * Extends the AppCompat check box with the framework's binding, validation and lock contract, and
 * hands label, notification, dialog-mode and stored enabled/required state to a ControlExtension
 * built in each constructor. State changes go out through the PropertyChangeHandler as named
 * property events: the internal listener fires "Checked", setChecked and refresh fire "IsChecked",
 * and text changes fire "TextValue". Validation runs when focus leaves the control:
 * getValidationInfo gathers a required check, binding validations and an optional
 * OnControlValidation result, then passes them to the extension. Enabled, visible and required
 * each have a hard lock that, while non-null, makes the plain setter do nothing, and enabling is
 * further gated by setCanBeEnabled. A three-state mode tracks whether any value has been chosen
 * yet, and setHasNotState clears that.
 */
package ZallaTia.Controls;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.FontManager;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlExtensionSupport;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnControlValidation;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.Validation.IBindingSupport;
import ZallaTia.Common.Validation.IValidationInfoSupport;
import ZallaTia.Common.Validation.PropertyChangeHandler;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationType;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CheckBox extends AppCompatCheckBox implements IBindingSupport, IValidationInfoSupport, IControlExtensionSupport {

    /**
     * Static, so it is translated once when the class loads; it becomes the property name of the
     * requirement validation built by getControlValidationInfo.
     */
    private final static String ControlValidationName = Dictionary.getInstance().translate("e1b0dc94-c719-4526-8e3f-59681e1a0169", "Wartość", ContextType.UserMessage); //Wartość
    /**
     * Message of the Error entry added when a hard-required box is left unchecked.
     */
    private final static String ControlRequirementErrorMessage = Dictionary.getInstance().translate("6969f9d2-c848-4876-b56d-9486dd8aaf14", "Pole jest wymagane.", ContextType.UserMessage); //Pole jest wymagane

    private OnBooleanValueChanged _onBooleanValueChanged;
    private OnControlValidation _onControlValidation;
    /**
     * Read by setupDrawables during initialize; field initializers run before the constructor
     * body, so construction picks the drawables for this default.
     */
    private CheckBoxStyle _style = CheckBoxStyle.Light;

    /**
     * Every property event fired by onPropertyChange goes through this handler, which is created
     * with this control as its source.
     */
    private final PropertyChangeHandler _propertyChangeHandler = new PropertyChangeHandler(this);
    private final List<Binding> _bindings = new ArrayList<Binding>();
    /**
     * Random per instance and fixed for its lifetime; returned by getObjectId.
     */
    private final UUID _guid = UUID.randomUUID();

    /**
     * Registered in initialize. CompoundButton calls it only when the checked state actually
     * changes, and it reports that change as "Checked", separate from the "IsChecked" event that
     * setChecked fires.
     */
    private final CompoundButton.OnCheckedChangeListener _changeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // In three-state mode the first change records that a value now exists, so hasState
            // returns true until setHasNotState clears it again.
            if (_isThreeState) {
                //Set state has set - _hasState property should be set
                if (!_hasState)
                    _hasState = true;
            }

            onPropertyChange("Checked", isChecked); //$NON-NLS-1$
       }
    };

    private OnIndeterminateChange _indeterminateChange = null;

    private boolean _isThreeState = false;
    /**
     * Only read when _isThreeState is true; a two-state box always reports a state.
     */
    private boolean _hasState = false;
    private IControl.OnVisibleChanged _visibleChanged = null;
    private Unit _minHeight = null;
    private Unit _minWidth = null;
    /**
     * Arbitrary payload for getValue and setValue, independent of the checked state.
     */
    private Object _value = null;
    private IControl.OnEnabledChanged _enabledChanged = null;

    /**
     * Hard locks: null means unlocked, and any non-null value makes the matching setter ignore
     * calls until the setHard method is given null.
     */
    private Boolean _hardEnabled = null;
    private Boolean _hardVisible = null;
    private Boolean _hardRequired = null;

    /**
     * When false the view stays disabled, while setEnabled still records the requested state in
     * the extension.
     */
    private boolean _canBeEnabled = true;

    private final ControlExtension _controlExtension;

    /**
     * Each constructor builds the extension before initialize, because initialize calls
     * setDialogMode, which delegates to it.
     */
    public CheckBox(Context context) {
        super(context);
        _controlExtension = new ControlExtension(context, this);
        initialize();
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        _controlExtension = new ControlExtension(context, this);
        initialize();
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _controlExtension = new ControlExtension(context, this);
        initialize();
    }

    public void setOnBooleanValueChanged(OnBooleanValueChanged onBooleanValueChanged) {
        _onBooleanValueChanged = onBooleanValueChanged;
    }

    public OnBooleanValueChanged getOnBooleanValueChanged() {
        return _onBooleanValueChanged;
    }

    @Override
    public void addBinding(Binding binding) {
        // Bindings keep insertion order and duplicates are allowed; getValidationInfo consults
        // them only when no true hard required lock is set.
        _bindings.add(binding);
    }

    @Override
    public void clearBindings() {
        // Each binding gets clearBinding before the list is emptied.
        for(Binding binding : _bindings) {
            binding.clearBinding();
        }

        _bindings.clear();
    }

    @Override
    public List<Binding> getBindings() {
        return _bindings;
    }

    @Override
    public ControlExtension getControlExtension() {
        return _controlExtension;
    }

    @Override
    public Unit getControlHeight() {
        // Based on the measured size, which is zero before the first measure pass; scaleDipLength
        // converts that pixel value into the Unit length.
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredHeight()));
    }

    @Override
    public IControl getControlParent() {
        final ViewParent vp = getParent();

        // Returns null when the parent is a plain view rather than a framework control, or when
        // there is no parent.
        if( vp instanceof IControl ) {
            return (IControl)vp;
        }
        return null;
    }

    @Override
    public Unit getControlWidth() {
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredWidth()));
    }

    public Boolean getIsChecked() {
        return super.isChecked();
    }

    @Override
    public String getLabelText() {
        return _controlExtension.getLabelText();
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
    public String getNotificationInfo() {
        return _controlExtension.getNotificationInfo();
    }

    @Override
    public UUID getObjectId() {
        return _guid;
    }

    @Override
    public PropertyChangeHandler getPropertyHandler() {
        return _propertyChangeHandler;
    }

    /**
     * A true hard required lock yields only the checked requirement and skips bindings; otherwise
     * every binding with a validated object adds its validation; then the OnControlValidation
     * callback may add one more entry. The extension is updated only if some source ran, so with
     * no lock, no bindings and no callback result an empty list is returned and the extension
     * keeps its previous collection.
     */
    @Override
    public List<PropertyValidation> getValidationInfo() throws Exception {
        List<PropertyValidation> validation = new ArrayList<PropertyValidation>();
        boolean validated = false;

        // A lock holding false is treated like no lock and falls through to the bindings.
        if( _hardRequired != null && _hardRequired ) {
            final PropertyValidation control = getControlValidationInfo();
            if( control != null )
                validation.add(control);
            validated = true;
        } else if( _bindings != null && _bindings.size() > 0 ) {
            for( Binding binding : _bindings ) {
                // Bindings without a validated object add nothing, yet the branch still counts as
                // validated.
                if( binding.getValidatedObject() != null ) {
                    final PropertyValidation propertyInfo = binding.getValidation();
                    if( propertyInfo != null ) {
                        validation.add(propertyInfo);
                    }
                }
            }
            validated = true;
        }
        final PropertyValidation controlInfo = getControlPropertyValidation();
        if( controlInfo != null ) {
            validation.add(controlInfo);
            validated = true;
        }

        if( validated ) {
            _controlExtension.setValidationInfoCollection(validation);
        }
        return validation;
    }

    /**
     * Asks the OnControlValidation callback to judge the current checked state under the property
     * name "IsChecked"; returns null when no callback is set.
     */
    protected PropertyValidation getControlPropertyValidation() throws Exception {
        PropertyValidation result = null;
        final Boolean value = getIsChecked();

        if( _onControlValidation != null && value != null ) {
            result = _onControlValidation.validateControlProperty(this, "IsChecked", value); //$NON-NLS-1$
        }
        return result;
    }

    /**
     * Unchecked gives an Error entry with the required message; if no error was added, a default
     * ValidationInfo is added instead, so the checked case still carries an entry.
     */
    private PropertyValidation getControlValidationInfo()
    {
        final PropertyValidation result = new PropertyValidation();

        result.setPropertyName(ControlValidationName);
        final List<ValidationInfo> info = result.getValidationInfoCollection();

        if( !isChecked() ) {
            final ValidationInfo requirement = new ValidationInfo();
            requirement.setValidationType(ValidationType.Error);
            requirement.setMessage(ControlRequirementErrorMessage);
            info.add(requirement);
        }

        if( result.getValidationInfoCollection().size() == 0 ) {
            info.add(new ValidationInfo());
        }

        return result;
    }

    @Override
    public Object getValue() {
        return _value;
    }

    /**
     * Two-state boxes always count as having a state; three-state boxes only after a checked
     * change since construction or the last setHasNotState.
     */
    public boolean hasState() {
        return ((!_isThreeState) ? true : _hasState);
    }

    private void initialize() {
        setupDrawables();

        // A length of 14 is scaled for the display and halved sideways by integer division: if
        // scaling gives 28, padding is 14 left and right and 28 top and bottom; 21 would give 10
        // sideways.
        final int padding = DisplayMeasure.getInstance().scalePixelLength(14);

        setPadding(padding / 2, padding, padding / 2, padding);
        setDialogMode(true);
        setTextColor(Color.BLACK);

        setOnCheckedChangeListener(_changeListener);
    }

    /**
     * Five on-state and five off-state images, covering normal, focus, pressed, disabled and
     * disabled-focus, are combined by ViewStateFactory into one button drawable.
     */
    private void setupDarkDrawables() {
           Resources resources = getContext().getResources();

           final Drawable checkOnNormalDrawable = resources.getDrawable(R.drawable.ico_check_dark_on_normal);
           final Drawable checkOnNormalFocusDrawable = resources.getDrawable(R.drawable.ico_check_dark_on_normal_focus);
           final Drawable checkOnPressedDrawable = resources.getDrawable(R.drawable.ico_check_dark_on_pressed);
           final Drawable checkOnDisableDrawable = resources.getDrawable(R.drawable.ico_check_dark_on_disable);
           final Drawable checkOnDisableFocusDrawable = resources.getDrawable(R.drawable.ico_check_dark_on_disable_focus);

           final Drawable checkOffNormalDrawable = resources.getDrawable(R.drawable.ico_check_dark_off_normal);
           final Drawable checkOffPressedDrawable = resources.getDrawable(R.drawable.ico_check_dark_off_pressed);
           final Drawable checkOffNormalFocusDrawable = resources.getDrawable(R.drawable.ico_check_dark_off_normal_focus);
           final Drawable checkOffDisableDrawable = resources.getDrawable(R.drawable.ico_check_dark_off_disable);
           final Drawable checkOffDisableFocusDrawable = resources.getDrawable(R.drawable.ico_check_dark_off_disable_focus);

           setButtonDrawable(ViewStateFactory.createCheckBoxStates(checkOnNormalDrawable, checkOnNormalFocusDrawable, checkOnPressedDrawable, checkOnDisableDrawable, checkOnDisableFocusDrawable,
                   checkOffNormalDrawable, checkOffPressedDrawable, checkOffNormalFocusDrawable, checkOffDisableDrawable, checkOffDisableFocusDrawable));
    }

        private void setupDrawables() {
           // Dark shares its branch with the default case.
           switch( _style ) {
               case Old:
                   setupOldStyleDrawables();
                   break;
               case Light:
                   setupLightDrawables();
                   break;
               case Dark:
               default:
                   setupDarkDrawables();
                   break;
           }
    }

        private void setupLightDrawables() {
           Resources resources = getContext().getResources();

           final Drawable checkOnNormalDrawable = resources.getDrawable(R.drawable.checkbox_style_normal_on);
           final Drawable checkOnNormalFocusDrawable = resources.getDrawable(R.drawable.checkbox_style_normal_focus_on);
           final Drawable checkOnPressedDrawable = resources.getDrawable(R.drawable.checkbox_style_pressed_on);
           final Drawable checkOnDisableDrawable = resources.getDrawable(R.drawable.checkbox_style_disable_on);

           final Drawable checkOffNormalDrawable = resources.getDrawable(R.drawable.checkbox_style_normal_off);
           final Drawable checkOffPressedDrawable = resources.getDrawable(R.drawable.checkbox_style_pressed_off);
           final Drawable checkOffNormalFocusDrawable = resources.getDrawable(R.drawable.checkbox_style_normal_focus_off);
           final Drawable checkOffDisableDrawable = resources.getDrawable(R.drawable.checkbox_style_disable_off);

           // The light set has no disabled-focus images, so null is passed in those two places.
           setButtonDrawable(ViewStateFactory.createCheckBoxStates(checkOnNormalDrawable, checkOnNormalFocusDrawable, checkOnPressedDrawable, checkOnDisableDrawable, null,
                   checkOffNormalDrawable, checkOffNormalFocusDrawable, checkOffPressedDrawable, checkOffDisableDrawable, null));
        }

    private void setupOldStyleDrawables() {
       Resources resources = getContext().getResources();

       final Drawable checkOnNormalDrawable = resources.getDrawable(R.drawable.btn_on_normal);
       final Drawable checkOnSelectedDrawable = resources.getDrawable(R.drawable.btn_on_selected);
       final Drawable checkOnPressedDrawable = resources.getDrawable(R.drawable.btn_on_pressed);
       final Drawable checkOnDisableDrawable = resources.getDrawable(R.drawable.btn_on_disable);
       final Drawable checkOnDisableSelectedDrawable = resources.getDrawable(R.drawable.btn_on_disable_selected);

       final Drawable checkOffNormalDrawable = resources.getDrawable(R.drawable.btn_off_normal);
       final Drawable checkOffPressedDrawable = resources.getDrawable(R.drawable.btn_off_pressed);
       final Drawable checkOffSelectedDrawable = resources.getDrawable(R.drawable.btn_off_selected);
       final Drawable checkOffDisableDrawable = resources.getDrawable(R.drawable.btn_off_disable);
       final Drawable checkOffDisableSelectedDrawable = resources.getDrawable(R.drawable.btn_off_disable_selected);

       // This set uses selected images where the other sets use focus images.
       setButtonDrawable(ViewStateFactory.createCheckBoxStates(checkOnNormalDrawable, checkOnPressedDrawable, checkOnSelectedDrawable, checkOnDisableDrawable, checkOnDisableSelectedDrawable,
               checkOffNormalDrawable, checkOffPressedDrawable, checkOffSelectedDrawable, checkOffDisableDrawable, checkOffDisableSelectedDrawable));
    }

    @Override
    public boolean isDialogMode() {
        return _controlExtension.isDialogMode();
    }

    @Override
    public boolean isRequired() {
        return _controlExtension.isRequired();
    }

    public boolean isThreeState() {
        return this._isThreeState;
    }

    @Override
    public boolean isVisible() {
        // Only VISIBLE counts; INVISIBLE and GONE both report false.
        return getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // On focus loss the entries of every PropertyValidation are flattened into one
        // ValidationInfo list for the extension; exceptions go to ExceptionHandler, so focus
        // handling itself does not throw.
        if( !focused ) {
            try {
                final List<PropertyValidation> info = getValidationInfo();
                final List<ValidationInfo> validationInfo = new ArrayList<ValidationInfo>();
                for(PropertyValidation validation : info) {
                    validationInfo.addAll(validation.getValidationInfoCollection());
                }
                _controlExtension.setValidationInfo(validationInfo);
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    }

    @Override
    public void onPropertyChange(String propertyName, Object value) {
        // Overridden callbacks such as onTextChanged can run while the superclass constructor is
        // still executing, before this final field is assigned; the check keeps those calls from
        // failing.
        if( _propertyChangeHandler != null ) {
            _propertyChangeHandler.firePropertyChange(propertyName, value);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Each text change is reported as "TextValue" with the new text.
        onPropertyChange("TextValue", text); //$NON-NLS-1$
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        // Fired on every call, even when the value is unchanged; the listener's "Checked" event
        // comes before it, and only on a real change.
        onPropertyChange("IsChecked", checked); //$NON-NLS-1$
    }

    @Override
    public void setDialogMode(boolean enabled) {
         _controlExtension.setDialogMode(enabled);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Ignored while a hard enabled lock is set. Otherwise the request is always recorded in
        // the extension but reaches the view only if _canBeEnabled: setEnabled(true) with
        // canBeEnabled false leaves the view disabled until setCanBeEnabled(true) restores the
        // stored true.
        if( _hardEnabled == null ) {
            _controlExtension.setEnabled(enabled);
            if( _canBeEnabled ) {
                enable(enabled);
            }
        }
    }

    /**
     * Returns a three-state box to having no value and notifies the indeterminate listener, whose
     * exception reaches the caller; the checked flag itself stays as it is.
     */
    public void setHasNotState() throws Exception {
        this._hasState = false;

        if( this._indeterminateChange != null ) {
            this._indeterminateChange.indeterminateChange();
        }
    }

    public void setIsChecked(Boolean value) {
        // Unboxes the value, so it must not be null.
        setChecked(value);
    }

    public void setIsThreeState(boolean value) {
        // Only changes how _hasState is tracked and reported; the current flag is kept.
        _isThreeState = value;
    }

    @Override
    public void setLabelText(String labelText) {
        _controlExtension.setLabelText(labelText);
    }

    @Override
    public void setMinHeight(Unit unit) {
        _minHeight = unit;
        // The unit must not be null; its length is scaled to pixels and applied as the view's
        // minimum height.
        setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength()));
    }

    @Override
    public void setMinWidth(Unit unit) {
        _minWidth = unit;
        setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength()));
    }

    @Override
    public void setNotificationInfo(String info) {
        _controlExtension.setNotificationInfo(info);
    }

    @Override
    public void setOnEnabledChanged(IControl.OnEnabledChanged event) {
        _enabledChanged = event;
    }

    public void setOnIndeterminateChange(OnIndeterminateChange value) {
        _indeterminateChange = value;
    }

    @Override
    public void setOnVisibleChanged(IControl.OnVisibleChanged event) {
        _visibleChanged = event;
    }

    @Override
    public void setRequired(boolean value) {
        // Ignored while a hard required lock is set, so the locked value wins over later calls.
        if( _hardRequired == null ) {
            _controlExtension.setRequired(value);
        }
    }

    public void setTextValue(String value) {
        super.setText(value);
        onPropertyChange("TextValue", value); //$NON-NLS-1$
    }

    @Override
    public void setValidationView(IControl control) {
        _controlExtension.setValidationView(control);
    }

    @Override
    public void setValue(Object value) {
        _value = value;
    }

    @Override
    public void setVisible(boolean visible) {
        // Ignored while a hard visible lock is set. Hidden means GONE, so the box also gives up
        // its layout space; the visible listener then gets the requested value, and failures go to
        // ExceptionHandler.
        if( _hardVisible == null ) {
            try {
                if (visible) {
                    setVisibility(View.VISIBLE);
                } else {
                    setVisibility(View.GONE);
                }
                if( _visibleChanged != null ) {
                    _visibleChanged.visibleChanged(visible);
                }
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    }

    @Override
    public void setTypeface(Typeface typeface) {
        super.setTypeface(typeface);
    }

    @Override
    public void setTypeface(Typeface typeface, int style) {
        // The typeface argument is not used; the font comes from FontManager for the given style.
        super.setTypeface(FontManager.getInstance().getFont(style));
    }

    public void setTypeface(int style) {
        super.setTypeface(FontManager.getInstance().getFont(style));
    }

    @Override
    public boolean isHideValidation() {
        return _controlExtension.isHideValidation();
    }

    @Override
    public void setHideValidation(boolean hideValidation) {
        _controlExtension.setHideValidation(hideValidation);
    }

    public Boolean getChecked() {
        return super.isChecked();
    }

    @Override
    public void onError() {
        // Taking focus means the next focus loss reruns validation in onFocusChanged.
        requestFocus();
    }

    /**
     * The lock is cleared and the normal setter applied before the flag is stored, because a set
     * lock makes setEnabled ignore the call. Passing null only clears the lock.
     */
    @Override
    public void setHardEnabled(Boolean enabled) {
        _hardEnabled = null;
        if( enabled != null )
            setEnabled(enabled);
        _hardEnabled = enabled;
    }

    @Override
    public void setHardVisible(Boolean visible) {
        // Same order as setHardEnabled: clear the lock, apply through setVisible, then store the
        // lock.
        _hardVisible = null;
        if( visible != null )
            setVisible(visible);
        _hardVisible = visible;
    }

    @Override
    public void setHardRequired(Boolean required) {
        // Same pattern; a true lock also makes getValidationInfo check only that the box is
        // checked.
        _hardRequired = null;
        if( required != null )
            setRequired(required);
        _hardRequired = required;
    }

    @Override
    public void setOnControlValidation(OnControlValidation onControlValidation) {
        _onControlValidation = onControlValidation;
    }

    @Override
    public void setEnableValidation(boolean enable) {
        _controlExtension.setValidationEnabled(enable);
    }

    @Override
    public void setCanBeEnabled(boolean canBeEnabled) {
        // Allowing again restores the state last recorded by setEnabled in the extension;
        // disallowing forces the view off regardless.
        _canBeEnabled = canBeEnabled;
        if( canBeEnabled ) {
            enable(_controlExtension.getEnabled());
        } else {
            enable(false);
        }
    }

    /**
     * Applies the state through the superclass, bypassing this class's lock checks, then notifies
     * the enabled listener; listener failures go to ExceptionHandler.
     */
    private void enable(boolean enabled) {
        super.setEnabled(enabled);
        try {
            if (_enabledChanged != null) {
                _enabledChanged.enabledChanged(enabled);
            }
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Only stores the style; setupDrawables reads it when it runs.
     */
    public void setStyle(CheckBoxStyle style) {
        _style = style;
    }

    /**
     * Forces two transitions so listeners see a change even when the box already holds the value:
     * refresh(true) sets false then true, firing "IsChecked" false then true, and each real flip
     * also fires "Checked".
     */
    public void refresh(boolean checked) {
        super.setChecked(!checked);
        onPropertyChange("IsChecked", !checked); //$NON-NLS-1$
        super.setChecked(checked);
        onPropertyChange("IsChecked", checked); //$NON-NLS-1$
    }

    @Override
    public IControl getValidationView() {
        return this;
    }

    /**
     * Callback for setHasNotState; it may throw, and the exception reaches setHasNotState's
     * caller.
     */
    public interface OnIndeterminateChange {
        public void indeterminateChange() throws Exception;
    }
}
