/*
 * Android button widget that adds the framework's binding, validation and enable/visibility rules
 * on top of AppCompatButton. Label, notification, required and validation state mostly live in a
 * ControlExtension, which each constructor creates before initialize applies default sizing, style
 * and bold font. Enabled and visible changes pass through flags: a "hard" value, once set, blocks
 * later ordinary changes, and _canBeEnabled can force the view disabled while the requested state
 * is still recorded in the extension. Validation rules come either from a hard-required rule or
 * from the attached bindings, and are then stored in the extension.
 */
package ZallaTia.Controls.Buttons;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.FontManager;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlExtension;
import ZallaTia.Common.IControlExtensionSupport;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnControlValidation;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.Validation.IBindingSupport;
import ZallaTia.Common.Validation.IValidationInfoSupport;
import ZallaTia.Common.Validation.PropertyChangeHandler;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Controls.ControlExtension;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.IButton;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Button extends AppCompatButton implements IBindingSupport, IButton, IValidationInfoSupport,
        IControlExtensionSupport {

    /**
     * Passed to the inherited int setMinHeight, so it is in raw pixels, not dip; IconPaddigHeight
     * is likewise used as pixels for the icon gap.
     */
    private final static int ButtonHeight = 50;
    private final static int IconPaddigHeight = 15;
    /**
     * Used through setTextSize(float), whose default unit is scaled pixels (sp).
     */
    private final static float DefaultButtonSize = 16f;
    private static final ButtonStyle DefaultButtonStyle = ButtonStyle.Silver;
    /**
     * Both messages are translated once, when the class loads, through the Dictionary singleton,
     * so a later language change does not update them.
     */
    protected static final String ControlValidationName = Dictionary.getInstance().translate(
            "e1b0dc94-c719-4526-8e3f-59681e1a0169",
            "Wartość",
            ContextType.UserMessage
    );
    protected final static String ControlRequirementErrorMessage = Dictionary.getInstance().translate(
            "6969f9d2-c848-4876-b56d-9486dd8aaf14",
            "Pole jest wymagane.",
            ContextType.UserMessage
    );
    /**
     * Random per instance and never reassigned, so it identifies this control for its whole life.
     */
    private final UUID _guid = UUID.randomUUID();
    private IControl.OnVisibleChanged _visibleChanged = null;
    private Unit _minHeight = null;
    private Unit _minWidth = null;
    private Object _value = null;
    private IControl.OnEnabledChanged _enabledChanged = null;
    private final PropertyChangeHandler _propertyChangeHandler = new PropertyChangeHandler(this);
    private final List<Binding> _bindings = new ArrayList<Binding>();
    private ButtonStyle _buttonStyle = null;
    /**
     * When false, the view is kept disabled no matter what setEnabled asks; the requested state is
     * still stored in the extension so it can be restored later.
     */
    private boolean _canBeEnabled = true;
    private Integer _weight = null;
    /**
     * Null means no override; once a hard value is set, the matching ordinary setter no longer
     * changes the view (or, for required, the extension).
     */
    private Boolean _hardEnabled = null;
    private Boolean _hardVisible = null;
    protected Boolean _hardRequired = null;
    private final ControlExtension _controlExtension;

    public Button(final Context context)
    {
        super(context);
        // The extension is created before initialize so that any code reached from initialize can
        // already use it.
        _controlExtension = new ControlExtension(context, this);

        initialize();
    }

    public Button(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        _controlExtension = new ControlExtension(context, this);

        initialize();
    }

    public Button(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        _controlExtension = new ControlExtension(context, this);

        initialize();
    }

    /**
     * Dodaje powiązanie do listy powiązań kontrolki.
     * @param binding Powiązanie.
     */
    public void addBinding(Binding binding) {
        _bindings.add(binding);
    }

    /**
     * Czyści zbindowania
     */
    public void clearBindings()
    {
        // Each binding is told to clear itself before the list is emptied; emptying first would
        // lose the references needed for that.
        for(Binding b : _bindings)
            b.clearBinding();

        _bindings.clear();
    }

    /**
     * Pobiera listę zbindowań kontrolki
     * @return Zbindowania.
     */
    public List<Binding> getBindings()
    {
        // Returns the live list, so changes made by the caller affect this control directly.
        return _bindings;
    }

    public ButtonStyle getButtonStyle()
    {
        return _buttonStyle;
    }

    public Unit getControlHeight()
    {
        // Based on the measured height, so it is zero until a layout pass has measured the view;
        // the pixel value is converted to dip.
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(this.getMeasuredHeight()));
    }

    public IControl getControlParent()
    {
        ViewParent p = this.getParent();
        // Returns null both when the parent is not an IControl and when there is no parent yet.
        if (p instanceof IControl)
            return (IControl)p;
        else
            return null;
    }

    public Unit getControlWidth()
    {
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(this.getMeasuredWidth()));
    }

    public Unit getMinHeightAsUnit() {
        return _minHeight;
    }

    public Unit getMinWidthAsUnit() {
        return _minWidth;
    }

    public UUID getObjectId()
    {
        return _guid;
    }

    public PropertyChangeHandler getPropertyHandler()
    {
        return _propertyChangeHandler;
    }

    /**
     * Pobiera tekst wyświetlany na przycisku.
     * @return Tekst wyświetlany na przycisku.
     */
    public String getTextValue() {
        // Converts the CharSequence to a String.
        return super.getText().toString();
    }

    public Object getValue() {
        return _value;
    }

    private void initialize()
    {
        // Applies the default pixel sizes, then the default style, then a bold typeface; the
        // two-argument setTypeface override picks the bold font from FontManager.
        this.setCompoundDrawablePadding(IconPaddigHeight);
        this.setMinHeight(ButtonHeight);

        setButtonStyle(DefaultButtonStyle);

        this.setTextSize(DefaultButtonSize);
        this.setTypeface(this.getTypeface(), Typeface.BOLD);

        this.setGravity(Gravity.CENTER);
    }

    public boolean isVisible()
    {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return this.getVisibility() == View.VISIBLE;
    }

    public void onPropertyChange(String propertyName, Object value)
    {
        // Notifies listeners registered on the handler, for example for the "TextValue" name fired
        // by setTextValue.
        if (_propertyChangeHandler != null)
            _propertyChangeHandler.firePropertyChange(propertyName, value);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    public void setEnabled(final boolean enabled)
    {
        // The extension always records the requested state, so setCanBeEnabled(true) can restore
        // it later. Example: with _canBeEnabled false, setEnabled(true) leaves the view disabled
        // but stores true; setCanBeEnabled(true) then enables it.
        _controlExtension.setEnabled(enabled);
        if(_canBeEnabled && _hardEnabled==null)
            enable(enabled);
    }

    public void setEnabled(Integer value) {
        boolean isEnabled = _controlExtension.getEnabled();
        // Any positive number means enabled; null, zero and negative numbers mean disabled. Unlike
        // the boolean overload, this value is not written to the extension.
        if(value != null && value.intValue() > 0) isEnabled = true;
        else isEnabled = false;

        if(_canBeEnabled && _hardEnabled==null)
            enable(isEnabled);
    }

    public boolean getEnabled(){
        return _controlExtension.getEnabled();
    }

    private void enable(final boolean enabled)
    {
        // Listener exceptions are passed to ExceptionHandler, so a failing listener cannot stop
        // the enable change.
        super.setEnabled(enabled);
        try
        {
            if (_enabledChanged != null)
                _enabledChanged.enabledChanged(enabled);
        }
        catch(Exception exc)
        {
            ExceptionHandler.handleException(exc);
        }
    }

    public void setCanBeEnabled(boolean canBeEnabled)
    {
        _canBeEnabled = canBeEnabled;
        // true restores the state last recorded in the extension; false disables the view without
        // touching that record.
        if (canBeEnabled)
            enable(_controlExtension.getEnabled());
        else
            enable(false);
    }

    public void setMinHeight(Unit height) {
        _minHeight = height;
        // The Unit's length is converted to pixels; a null unit fails when its length is read.
        this.setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength()));
    }

    public void setMinWidth(Unit width) {
        _minWidth = width;
        this.setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength()));
    }

    public void setOnEnabledChanged(IControl.OnEnabledChanged enabledChanged)
    {
        _enabledChanged = enabledChanged;
    }

    public void setOnVisibleChanged(IControl.OnVisibleChanged visibleChanged)
    {
        _visibleChanged = visibleChanged;
    }

    public void setButtonStyle(ButtonStyle value)
    {
        // The first call always applies the style, because _buttonStyle starts as null.
        if(_buttonStyle == null || !_buttonStyle.equals(value))
        {
            _buttonStyle = value;
            updateButtonStyle();
        }
    }

    private void updateButtonStyle()
    {
        _buttonStyle = ButtonStyle.WAPRO;
        ButtonStyleFactory.setupButtonForStyle(this);
    }

    /**
     * Ustawia tekst wyświetlany na przycisku.
     * @param value Tekst wyświetlany na przycisku.
     */
    public void setTextValue(String value) {
        // After the text is set, a "TextValue" change is fired so that bound properties can follow
        // the displayed text.
        super.setText(value);
        onPropertyChange("TextValue", value);
    }

    public void setValue(Object value)
    {
        _value = value;
    }

    public void setVisible(boolean visible)
    {
        if (_hardVisible == null) {
            try
            {
                // GONE is used instead of INVISIBLE, so a hidden button takes no layout space; the
                // listener is called even when the visibility did not change.
                if (visible)
                    this.setVisibility(View.VISIBLE);
                else
                    this.setVisibility(View.GONE);
                if (_visibleChanged != null)
                    _visibleChanged.visibleChanged(visible);
            }
            catch(Exception exc)
            {
                ExceptionHandler.handleException(exc);
            }
        }
    }
    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // The passed Typeface is ignored; only the style number is used to pick the font from
        // FontManager.
        tf = FontManager.getInstance().getFont(style);
        super.setTypeface(tf);
    }

    public void setTypeface(int typefaceId) {
        Typeface tf = FontManager.getInstance().getFont(typefaceId);
        super.setTypeface(tf);
    }

    public void setWeight(int weightValue) {
        _weight = weightValue;
        setupLayoutParams();
    }

    private void setupLayoutParams() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // The weight is applied only when layout params already exist; before the view has params
        // it is stored but has no effect until setWeight is called again. Only width and height
        // are copied into the new LinearLayout params.
        if(_weight != null && layoutParams != null) {
            LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(layoutParams.width,
                    layoutParams.height, _weight.intValue());

            super.setLayoutParams(newLayoutParams);
        }
    }
    /**
     * Works only while validation is enabled. A hard-required value of true gives one
     * control-level rule, and bindings are then ignored; otherwise each binding that has a
     * validated object adds its rule. The extension's collection is replaced only when one of
     * these branches ran, so with no bindings and no hard requirement it keeps its previous
     * content. The returned list may be empty.
     */
    public List<PropertyValidation> getValidationInfo() throws Exception{
        List<PropertyValidation> validations = new ArrayList<PropertyValidation>();

        boolean assignValidation = false;
        if (_controlExtension.isValidationEnabled()) {
            if (_hardRequired != null && _hardRequired) {
                assignValidation = true;
                PropertyValidation controlValidation = getControlValidationInfo();
                if (controlValidation != null) {
                    validations.add(controlValidation);
                }
            } else if (_bindings != null && _bindings.size() > 0) {
                assignValidation = true;
                for (Binding b : _bindings) {
                    if (b.getValidatedObject() != null) {
                        PropertyValidation validation = b.getValidation();
                        if (validation != null) {
                            validations.add(validation);
                        }
                    }
                }
            }

            if (assignValidation) {
                _controlExtension.setValidationInfoCollection(validations);
            }
        }
        return validations;

    }

    public void onError() {
        // Fires the click listener as if the user had tapped the button.
        performClick();
    }

    @Override
    public IControlExtension getControlExtension() {
        return _controlExtension;
    }

    @Override
    public String getLabelText() {
        return _controlExtension.getLabelText();
    }

    @Override
    public String getNotificationInfo() {
        return _controlExtension.getNotificationInfo();
    }

    @Override
    public IControl getValidationView() {
        return _controlExtension.getValidationView();
    }

    public boolean isDialogMode() {
        return _controlExtension.isDialogMode();
    }
    public boolean isHideValidation() {
        return _controlExtension.isHideValidation();
    }

    public boolean isRequired() {
        return _controlExtension.isRequired();
    }

    @Override
    public void setDialogMode(boolean value) {
        _controlExtension.setDialogMode(value);
    }

    @Override
    public void setHideValidation(boolean value) {
        _controlExtension.setHideValidation(value);
    }

    @Override
    public void setLabelText(String text) {
        _controlExtension.setLabelText(text);
    }

    @Override
    public void setNotificationInfo(String message) {
        _controlExtension.setNotificationInfo(message);
    }


    @Override
    public void setRequired(boolean value) {
        // Ignored once a hard required value has been set.
        if (_hardRequired == null)
            _controlExtension.setRequired(value);
    }

    public void setEnableValidation(boolean isValidationEnabled) {
        _controlExtension.setValidationEnabled(isValidationEnabled);
    }

    @Override
    public void setOnControlValidation(OnControlValidation value)
    {
    }

    @Override
    public void setValidationView(IControl view) {
        _controlExtension.setValidationView(view);
    }


    public void setHardEnabled(Boolean value) {
        // The value is applied before the flag is set, because setEnabled changes the view only
        // while _hardEnabled is still null. A second call therefore updates only the extension and
        // the flag. A null value fails when it is unboxed.
        this.setEnabled(value.booleanValue());
        _hardEnabled = value;
    }

    public void setHardVisible(Boolean value) {
        // Applied before the flag for the same reason; a null value fails when it is unboxed for
        // setVisible.
        this.setVisible(value);
        _hardVisible = value;
    }

    public void setHardRequired(Boolean value) {
        // Forwarded before the flag, since setRequired is ignored once _hardRequired is set.
        this.setRequired(value.booleanValue());
        _hardRequired = value;
    }
    private PropertyValidation getControlValidationInfo() {
        // Builds a rule named with the translated value label, holding one default ValidationInfo.
        PropertyValidation controlValidation = new PropertyValidation();
        controlValidation.setPropertyName(ControlValidationName);
        ValidationInfo vi = new ValidationInfo();
        controlValidation.getValidationInfoCollection().add(vi);
        return controlValidation;
    }

}
