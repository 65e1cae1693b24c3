/*
 * Implements an editable text field that shows its validation result through its background and
 * coordinates enabling, visibility and required-ness with a shared ControlExtension. Bindings are
 * added through addBinding, and a field takes part in validation only while at least one binding
 * has a validated object. When such a field loses focus, getValidationInfo collects results from
 * the required check, the bindings and the user callback. It pushes them to the extension and
 * refreshes drawable state, so onCreateDrawableState can merge state_valid or state_invalid for
 * the StateListDrawable background to pick. Non-null hard values lock setEnabled, setVisible and
 * setRequired, and enable() saves and restores the input type around disabling.
 */
package ZallaTia.Controls.TextBox;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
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
import ZallaTia.Common.Validation.ValidationState;
import ZallaTia.Common.Validation.ValidationType;
import ZallaTia.Controls.ControlExtension;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnValueChanged;
import ZallaTia.Controls.ITextView;
import ZallaTia.Controls.Keyboard.Keyboard;
import ZallaTia.Controls.R;
import ZallaTia.Controls.Settings.TextColorSettings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Klasa bazowa dla kontrolek będących polami edycyjnymi, implementująca mechanizm walidacji
 *
 */
public abstract class BaseTextBox extends AppCompatEditText implements IBindingSupport, IValidationInfoSupport, IControlExtensionSupport,
                                                           ITextView, ICustomKeyboardSupport
{
    /**
     * Passed to TextView.setTextSize(float), which interprets the value in scaled pixels (sp).
     */
    private static final float DefaultTextSize = 14.7f;
    /**
     * Computed once at class load through the DisplayMeasure singleton, then used by showShadow as
     * both the horizontal and the vertical shadow offset.
     */
    private static final float ShadowD = DisplayMeasure.getInstance().scalePixelLength(0.67f);
    /**
     * Black with alpha 0xc0, i.e. 192 of 255, about 75% opaque.
     */
    private static final int ShadowColor = Color.argb(0xc0, 0x00, 0x00, 0x00);

    /**
     * Each array holds one custom state, which is why onCreateDrawableState reserves exactly one
     * extra slot before merging it.
     */
    private static final int[] StateInvalid = { R.attr.state_invalid };
    private static final int[] StateValid = { R.attr.state_valid };
    /**
     * Resolved once at class load and used as the property name of the required-field validation
     * built in getControlValidationInfo.
     */
    private static final String ControlValidationName =
        Dictionary.getInstance().translate("e1b0dc94-c719-4526-8e3f-59681e1a0169", "Wartość", ContextType.UserMessage);
    /**
     * Message attached when a hard-required field is empty.
     */
    private static final String ControlRequirementErrorMessage =
        Dictionary.getInstance().translate("6969f9d2-c848-4876-b56d-9486dd8aaf14", "Pole jest wymagane.", ContextType.UserMessage);

    /**
     * Looked up in initialize; used only to hide the system soft keyboard when a custom keyboard
     * takes focus.
     */
    protected InputMethodManager _inputMethodManager;
    protected Keyboard _keyboard;
    /**
     * Input type to restore when the field is re-enabled; captured in initialize and again
     * whenever enable() moves from enabled to disabled.
     */
    protected int _lastInputType;
    protected OnControlValidation _onControlValidation;
    protected OnTextChanged _onTextChanged;
    /**
     * Owned by this control; onPropertyChange forwards every property change to it.
     */
    private final PropertyChangeHandler _propertyChangeHandler = new PropertyChangeHandler(this);
    /**
     * Colour shown while the field is editable; updateTextColor chooses between this and the
     * disabled colour.
     */
    private int _textColor;
    private IControl.OnEnabledChanged _enabledChanged;

    /**
     * Lista powiązań dla kontrolki
     */
    protected final List<Binding> _bindings = new ArrayList<Binding>();

    /**
     * Zero or negative means setMaxLength installs no length filter.
     */
    private int _maxLength = 0;
    /**
     * Six state drawables loaded lazily by initMiniDrawables; see that method for the meaning of
     * each index.
     */
    private Drawable[] _miniDrawable;
    private Unit _minHeight;
    private Unit _minWidth;
    /**
     * Arbitrary object kept alongside the text; setting it never changes the displayed text.
     */
    private Object _value = null;
    protected OnValueChanged _valueChanged = null;

    private Drawable[] _normalDrawable;

    /**
     * Customowe rozszerzenie dla kontrolki
     */
    protected final ControlExtension _controlExtension;
    /**
     * Tri-state override: null defers to the extension's validation state, true or false forces
     * valid or invalid in onCreateDrawableState.
     */
    private Boolean _isValid = null;
    private IControl.OnVisibleChanged _visibleChanged;
    /**
     * updateStyle acts only on Mini, so other values leave the background unchanged.
     */
    private Style _style = Style.Mini;
    /**
     * Random per instance, so each control has a distinct id for getObjectId.
     */
    private final UUID _guid = UUID.randomUUID();
    /**
     * When true, the normal text colour is kept even while the field is disabled.
     */
    private boolean _alwaysSetTextColor = false;
    /**
     * A non-null hard value locks the matching setter: setEnabled, setVisible or setRequired then
     * ignores calls until setHard* clears it.
     */
    private Boolean _hardEnabled = null;
    private Boolean _hardVisible = null;
    private Boolean _hardRequired = null;
    /**
     * When false, setEnabled still records the requested state in the extension but leaves the
     * widget disabled.
     */
    private boolean _canBeEnabled = true;

    /**
     * Konstruktor
     *
     * @param context - kontekst Android
     */
    public BaseTextBox(Context context)
    {
        super(context);
        // The extension must exist before initialize runs, because initialize calls setDialogMode
        // on it.
        _controlExtension = new ControlExtension(context, this);
        initialize();
    }

    /**
     * Konstruktor
     *
     * @param context - kontekst Android
     * @param attrs - parametry przekazane z pliku definicji widoku
     */
    public BaseTextBox(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        _controlExtension = new ControlExtension(context, this);
        initialize();
    }

    /**
     * Konstruktor
     *
     * @param context - kontekst Android
     * @param attrs - parametry przekazane z pliku definicji widoku
     * @param defStyle - styl stosowany dla etykiety
     */
    public BaseTextBox(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        _controlExtension = new ControlExtension(context, this);
        initialize();
    }

    @Override
    public void addBinding(Binding binding)
    {
        // No duplicate check; every added binding with a validated object counts toward
        // supportValidation.
        _bindings.add(binding);
    }

    @Override
    public void clearBindings()
    {
        // Each binding is released before the list is emptied; afterwards supportValidation
        // returns false until new bindings arrive.
        for (Binding binding : _bindings)
        {
            binding.clearBinding();
        }
        _bindings.clear();
    }

    /**
     * Metoda wywoływana w momencie zmiany focusu
     * @param hasFocus - informacyjnie, czy pole zyskuje focus
     * @throws Exception - wyjątki udostępniane na poziomie klas dziedziczących
     */
    protected void focusChanged(boolean hasFocus) throws Exception
    {
        // With a custom keyboard, gaining focus points that keyboard at this field and hides any
        // system keyboard so only one is shown.
        if(_keyboard != null && hasFocus)
        {
            _keyboard.setCurrentView(this);
            //hide android keyboard if it is present
            _inputMethodManager.hideSoftInputFromWindow(this.getWindowToken(), 0);
        }

        // Error display only applies when at least one binding has a validated object.
        if (supportValidation())
        {
            if(!hasFocus)
            {
                // The returned list is discarded; the call matters for its side effect of updating
                // the extension and the background. Losing focus then hides the error, and gaining
                // focus shows it.
                getValidationInfo();
                _controlExtension.hideError();
            }
            else
            {
                _controlExtension.showError();
            }

        }
    }

    @Override
    public List<Binding> getBindings()
    {
        return _bindings;
    }

    @Override
    public ControlExtension getControlExtension()
    {
        return _controlExtension;
    }

    @Override
    public Unit getControlHeight()
    {
        // Converts the measured pixel height to dip, so the value is zero before the first measure
        // pass.
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredHeight()));
    }

    @Override
    public IControl getControlParent()
    {
        ViewParent parent = getParent();
        // A parent counts only if it implements IControl; any other parent yields null.
        return parent instanceof IControl ? (IControl) parent : null;
    }

    @Override
    public Unit getControlWidth()
    {
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredWidth()));
    }

    @Override
    public String getLabelText()
    {
        return _controlExtension.getLabelText();
    }

    public int getMaxLength()
    {
        return _maxLength;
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

    private Drawable getMiniDrawable()
    {
        // StateListDrawable uses the first entry whose states all match, so the valid and invalid
        // entries must come before the plain enabled-and-unfocused one. Example: enabled,
        // unfocused and state_invalid skips the first entry (no state_valid) and matches the
        // second, index 2. A focused enabled field fails the first three entries because they
        // require not focused, so it gets index 3 whatever its validation result.
        StateListDrawable drawable = new StateListDrawable();

        int ok = R.attr.state_valid;
        int error = R.attr.state_invalid;

        drawable.addState(new int[] { android.R.attr.state_enabled, -android.R.attr.state_focused, ok }, _miniDrawable[4]);
        drawable.addState(new int[] { android.R.attr.state_enabled, -android.R.attr.state_focused, error }, _miniDrawable[2]);
        drawable.addState(new int[] { android.R.attr.state_enabled, -android.R.attr.state_focused },
                          _miniDrawable[0] /* normal ene */);
        drawable.addState(new int[] { -android.R.attr.state_enabled, -android.R.attr.state_focused },
                          _miniDrawable[1] /* normal dis */);
        drawable.addState(new int[] { -android.R.attr.state_enabled, android.R.attr.state_focused },
                          _miniDrawable[5] /* focused dis */);
        drawable.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused },
                          _miniDrawable[3] /* focused ene */);
        drawable.addState(new int[] { android.R.attr.state_enabled }, _miniDrawable[0] /* normal ene */);

        return drawable;
    }

    /**
     * Same state order and index meaning as getMiniDrawable, read from _normalDrawable.
     */
    private Drawable getNormalDrawable()
    {
        StateListDrawable drawable = new StateListDrawable();

        int ok = R.attr.state_valid;
        int error = R.attr.state_invalid;

        drawable.addState(new int[] { android.R.attr.state_enabled, -android.R.attr.state_focused, ok },
                          _normalDrawable[4]);
        drawable.addState(new int[] { android.R.attr.state_enabled, -android.R.attr.state_focused, error },
                          _normalDrawable[2]);
        drawable.addState(new int[] { android.R.attr.state_enabled, -android.R.attr.state_focused },
                          _normalDrawable[0] /* normal ene */);
        drawable.addState(new int[] { -android.R.attr.state_enabled, -android.R.attr.state_focused },
                          _normalDrawable[1] /* normal dis */);
        drawable.addState(new int[] { -android.R.attr.state_enabled, android.R.attr.state_focused },
                          _normalDrawable[5] /* focused dis */);
        drawable.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused },
                          _normalDrawable[3] /* focused ene */);
        drawable.addState(new int[] { android.R.attr.state_enabled }, _normalDrawable[0] /* normal ene */);

        return drawable;
    }

    @Override
    public String getNotificationInfo()
    {
        return _controlExtension.getNotificationInfo();
    }

    @Override
    public UUID getObjectId()
    {
        return this._guid;
    }

    /**
     * Metoda pobierająca wskazanie na obsługę zdarzenia odpalanego w momencie zmiany wartości przez użytkownika
     * @return - wskazanie na obsługę zdarzenia
     */
    public OnTextChanged getOnTextChanged()
    {
        return _onTextChanged;
    }

    @Override
    public PropertyChangeHandler getPropertyHandler()
    {
        return _propertyChangeHandler;
    }

    /**
     * Metoda zwraca wartość wpisaną w polu edycyjnym. W przypadku braku tekstu zwraca null.
     * @return - wartość tekstowa
     */
    public String getTextValue()
    {
        String text = this.getText().toString();

        // Empty text becomes null, so the required check and the control-validation callback treat
        // an empty field as having no value.
        return text.equals("") ? null : text;
    }

    @Override
    public List<PropertyValidation> getValidationInfo() throws Exception
    {
        // The result stays empty and the extension untouched while validation is disabled.
        List<PropertyValidation> collection = new ArrayList<PropertyValidation>();
        if (_controlExtension.isValidationEnabled())
        {
            boolean refresh = false;
            // A hard required flag replaces the binding validations: only the empty-text check
            // runs, and the bindings are not consulted.
            if (_hardRequired != null && _hardRequired)
            {
                PropertyValidation validation = this.getControlValidationInfo();
                if (validation != null)
                {
                    collection.add(validation);
                }
                refresh = true;
            }
            else if(_bindings != null && _bindings.size() > 0)
            {
                refresh = true;
                for (Binding binding : _bindings)
                {
                    if (binding.getValidatedObject() != null)
                    {
                        PropertyValidation validation = binding.getValidation();
                        if (validation != null)
                        {
                            collection.add(validation);
                        }
                    }
                }
            }

            // The user callback's result is appended whichever branch ran above.
            PropertyValidation controlValidation = getControlPropertyValidation();

            if (controlValidation != null)
            {
                refresh = true;
                collection.add(controlValidation);
            }

            // If no source produced anything, the extension keeps its previous collection and the
            // background is not refreshed.
            if(refresh)
            {
                this._controlExtension.setValidationInfoCollection(collection);
                // Re-runs onCreateDrawableState so the background picks the entry for the new
                // validation state.
                this.refreshDrawableState();
            }
        }
        return collection;
    }

    /**
     * Metoda pobierająca informacje o walidacji dla danego pola edycyjnego
     * @return - informacja o wpisanej wartości
     * @throws Exception - wyjątki opublikowane na poziomie klas dziedzicznych
     */
    protected PropertyValidation getControlPropertyValidation() throws Exception
    {
        String value = getTextValue();
        // The callback runs only for non-empty text, under the property name "TextValue";
        // otherwise this returns null and adds nothing.
        return _onControlValidation != null &&  value != null
                ? _onControlValidation.validateControlProperty(this, "TextValue",
                        value) : null;
    }

    private PropertyValidation getControlValidationInfo()
    {
        PropertyValidation validation = new PropertyValidation();
        validation.setPropertyName(ControlValidationName);

        List<ValidationInfo> validationInfoCollection = validation.getValidationInfoCollection();

        // The only rule checked is emptiness, using getTextValue's mapping of "" to null.
        if(this.getTextValue() == null)
        {
            ValidationInfo v = new ValidationInfo();
            v.setValidationType(ValidationType.Error);
            v.setMessage(ControlRequirementErrorMessage);
            validationInfoCollection.add(v);
        }

        // When the text is present, a default-constructed entry is added so the returned
        // validation never has an empty info list.
        if (validation.getValidationInfoCollection().size() == 0)
        {
            validationInfoCollection.add(new ValidationInfo());
        }

        return validation;
    }

    @Override
    public IControl getValidationView()
    {
        return _controlExtension.getValidationView();
    }

    @Override
    public Object getValue()
    {
        return _value;
    }

    private void initialize()
    {
        // Captured before any change so updateTextColor has a base colour even if setTextColor is
        // never called.
        _textColor = this.getCurrentTextColor();

        // Taken before setKeyboard can switch the type to TYPE_NULL, so enable() can later restore
        // the original type.
        _lastInputType = getInputType();

        // Goes through the overridden setTypeface(int), which takes the font from FontManager.
        setTypeface(Typeface.BOLD);
        super.setTextSize(DefaultTextSize);
        this.setGravity(Gravity.CENTER_VERTICAL);
        _controlExtension.setDialogMode(true);
        // Fields start single-line; setTextLines with another count changes this.
        setTextLines(1);

        // Relies on _style already being Mini from its field initializer, so the state-list
        // background is in place from construction.
        updateStyle();

        _inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Vertical padding is the scaled length of 10 and horizontal padding half of it; e.g. a
        // scaled 20 px gives 10 left and right, 20 top and bottom.
        int v = DisplayMeasure.getInstance().scalePixelLength(10);
        this.setPadding(v/2, v, v/2, v);
    }

    private void initMiniDrawables()
    {
        // Loaded only once. Indexes: 0 normal enabled, 1 normal disabled, 2 error, 3 focused, 4
        // ok, 5 focused disabled. Indexes 1 and 5 load the same resource as separate objects.
        if (_miniDrawable == null)
        {
            _miniDrawable = new Drawable[6];

            Resources res = getContext().getResources();

            _miniDrawable[0] = res.getDrawable( R.drawable.textbox_style_normal ); // normal
            _miniDrawable[1] = res.getDrawable( R.drawable.textbox_style_disabled ); // normal_dis
            _miniDrawable[2] = res.getDrawable( R.drawable.textbox_style_error ); // error
            _miniDrawable[3] = res.getDrawable( R.drawable.textbox_style_focused ); // focused
            _miniDrawable[4] = res.getDrawable( R.drawable.textbox_style_ok ); // ok
            _miniDrawable[5] = res.getDrawable( R.drawable.textbox_style_disabled ); //disabled
        }
    }

    @Override
    public boolean isDialogMode()
    {
        return _controlExtension.isDialogMode();
    }

    @Override
    public boolean isHideValidation()
    {
        return _controlExtension.isHideValidation();
    }

    @Override
    public boolean isRequired()
    {
        return _controlExtension.isRequired();
    }

    @Override
    public boolean isVisible()
    {
        // Only VISIBLE counts; INVISIBLE and GONE both report false.
        return this.getVisibility() == View.VISIBLE;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace)
    {
        int[] drawableState;

        // Fields that take no part in validation never get the custom states, so their background
        // stays on the neutral entries.
        if (this.supportValidation())
        {
            ValidationState state = ValidationState.NotValidated;

            // An explicit setIsValid value takes priority over the state kept by the extension.
            if(_isValid != null)
            {
                state = _isValid ? ValidationState.Valid : ValidationState.Invalid;
            }
            else if(this._controlExtension != null)
            {
               state =  _controlExtension.getValidationState();
            }

            switch (state)
            {
            case Invalid:
                // One extra slot is reserved so merging the single custom state fits the array.
                drawableState = super.onCreateDrawableState(extraSpace + 1);
                mergeDrawableStates(drawableState, BaseTextBox.StateInvalid);
                break;
            case Valid:
                drawableState = super.onCreateDrawableState(extraSpace + 1);
                mergeDrawableStates(drawableState, BaseTextBox.StateValid);
                break;
            // NotValidated adds no custom state, so the background falls back to the plain enabled
            // or disabled entries.
            default:
                drawableState = super.onCreateDrawableState(extraSpace);
            }
        }
        else
        {
            drawableState = super.onCreateDrawableState(extraSpace);
        }
        return drawableState;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // Hides any error shown for this field once it leaves the window.
        if (this.supportValidation())
        {
            _controlExtension.hideError();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.TextView#onFocusChanged(boolean, int,
     * android.graphics.Rect)
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {
        try
        {
            // Failures in focusChanged are routed to ExceptionHandler so super.onFocusChanged
            // still runs.
            this.focusChanged(focused);
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }

        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public void onPropertyChange(String propertyName, Object val) throws Exception
    {
        if (_propertyChangeHandler != null)
        {
            _propertyChangeHandler.firePropertyChange(propertyName, val);
        }
    }

    /*
     * (non Javadoc)
     *
     * @see android.view.View#onWindowFocusChanged(boolean)
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        if (this.supportValidation())
        {
            // Only hides the error; regaining window focus does not show it again here, which
            // happens on the next focus gain of the field.
            if (!hasWindowFocus)
            {
                _controlExtension.hideError();
            }
        }

        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    public void setDialogMode(boolean dialogMode)
    {
        _controlExtension.setDialogMode(dialogMode);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#setEnabled(boolean)
     */
    @Override
    public void setEnabled(final boolean enabled)
    {
        // Ignored entirely while a hard value is set.
        if (_hardEnabled == null)
        {
            // Recorded even when _canBeEnabled is false, so a later setCanBeEnabled(true) restores
            // this requested state.
            _controlExtension.setEnabled(enabled);

            if(_canBeEnabled)
            {
                enable(enabled);
            }
        }
    }

    @Override
    public void setHideValidation(boolean hideValidation)
    {
        _controlExtension.setHideValidation(hideValidation);
    }

    /**
     * Metoda ustalająca wartość sugerującą poprawność wpisanych danych
     *
     * @param isValid
     *            - przyjmowana wartość sugerująca poprawność wpisanych danych
     */
    public void setIsValid(Boolean isValid)
    {
        // Passing null hands the background back to the extension's validation state.
        this._isValid = isValid;
        this.refreshDrawableState();
    }

    /**
     * Metoda ustalająca instancję klawiatury wyświetlanej po kliknięciu na pole tekstowe
     * @param keyboard - instancja klawiatury
     */
    @Override
    public void setKeyboard(Keyboard keyboard)
    {
        this._keyboard = keyboard;
        // TYPE_NULL stops the system keyboard from opening for this field; passing null leaves the
        // current input type as it is.
        if(keyboard != null)
        {
            this.setInputType(InputType.TYPE_NULL);
        }
    }

    @Override
    public void setLabelText(String labelText)
    {
        _controlExtension.setLabelText(labelText);
    }

    public void setMaxLength(int maxLength)
    {
        this._maxLength = maxLength;

        // A positive length replaces every existing filter with a single LengthFilter, e.g. 10
        // caps input at 10 characters; zero or less leaves the filters as they were.
        if (this._maxLength > 0)
        {
            InputFilter[] filterArray = new InputFilter[1];

            filterArray[0] = new InputFilter.LengthFilter(this._maxLength);

            this.setFilters(filterArray);
        }
    }

    @Override
    public void setMinHeight(Unit minHeight)
    {
        this._minHeight = minHeight;
        // The Unit's length is scaled to pixels before it becomes the view's minimum height.
        setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength()));
    }

    @Override
    public void setMinWidth(Unit minWidth)
    {
        this._minWidth = minWidth;
        // Same scaling as setMinHeight, applied to the minimum width.
        setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength()));
    }

    @Override
    public void setNotificationInfo(String notificationInfo)
    {
        _controlExtension.setNotificationInfo(notificationInfo);
    }

    @Override
    public void setOnEnabledChanged(IControl.OnEnabledChanged onEnabledChanged)
    {
        this._enabledChanged = onEnabledChanged;
    }

    /**
     * Metoda ustawia wskazanie na metodę obsługującą zdarzenie zmiany wartości przez użytkownika.
     * @param onTextChanged - wskazanie na metodę obsługującą zdarzenie
     */
    public void setOnTextChanged(OnTextChanged onTextChanged)
    {
        this._onTextChanged = onTextChanged;
    }

    public void setOnValueChanged(OnValueChanged onValueChanged)
    {
        this._valueChanged = onValueChanged;
    }

    @Override
    public void setOnVisibleChanged(IControl.OnVisibleChanged onVisibilityChanged)
    {
        this._visibleChanged = onVisibilityChanged;
    }

    @Override
    public void setRequired(boolean required)
    {
        // Ignored while a hard required value is set.
        if(_hardRequired == null)
        {
            _controlExtension.setRequired(required);
        }
    }

    /**
     * Metoda przekreślająca wpisaną wartość
     * @param strike - informacja, czy tekst ma być przekreślony
     */
    @Override
    public void setStrikeThroughtText(boolean strike)
    {
        // Toggles only the strike-through bit; every other paint flag is kept.
        int flags = this.getPaintFlags();

        if (strike)
        {
            flags |= Paint.STRIKE_THRU_TEXT_FLAG;
        }
        else
        {
            flags &= (~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        this.setPaintFlags(flags);
    }

    /**
     * Metoda ustalająca styl pola edycyjnego
     * @param style - styl pola (obsługiwana wartość Mini)
     */
    public void setStyle(Style style)
    {
        this._style = style;
        this.updateStyle();
    }

    /**
     * Metoda ustalająca domyślny kolor tekstu wpisanego w pole
     * @param textColor - definicja koloru
     */
    @Override
    public void setTextColor(int textColor)
    {
        // Stored and then applied through updateTextColor, so a disabled field keeps showing the
        // disabled colour.
        this._textColor = textColor;
        this.updateTextColor();
    }

    /**
     * Metoda ustalająca liczbę obsługiwanych linii
     * @param lines - liczba linii
     */
    public void setTextLines(int lines)
    {
        // One line switches to single-line mode. Any other count leaves single-line mode and fixes
        // both the line count and the maximum, e.g. 3 gives a field exactly three lines tall.
        boolean single = lines == 1;

        this.setSingleLine(single);

        if (!single)
        {
            super.setLines(lines);
            super.setMaxLines(lines);
        }
    }

    /**
     * Metoda ustalająca wartość wpisaną w pole edycyjne
     * @param textValue - przekazywana wartość
     * @throws Exception - wyjątki opublikowane na poziomie klas dziedziczących
     */
    @Override
    public void setTextValue(String textValue) throws Exception
    {
        // Unlike the CharSequence overload, this one does not notify the property-change handler.
        this.setText(textValue);
    }

    @Override
    public void setTypeface(int style)
    {
        // The style is resolved to a font by FontManager instead of being applied to the current
        // typeface.
        super.setTypeface(FontManager.getInstance().getFont(style));
    }

    @Override
    public void setTypeface(Typeface tf)
    {
        super.setTypeface(tf);
    }

    @Override
    public void setTypeface(Typeface tf, int style)
    {
        // The passed typeface is ignored; only the style picks the font from FontManager.
        super.setTypeface(FontManager.getInstance().getFont(style));
    }

    @Override
    public void setValidationView(IControl view)
    {
        _controlExtension.setValidationView(view);
    }

    @Override
    public void setValue(Object value)
    {
        _value = value;
    }

    @Override
    public void setVisible(boolean visible)
    {
        // Ignored while a hard visible value is set. Hiding uses GONE, so the field also gives up
        // its layout space.
        if(_hardVisible == null)
        {
            try
            {
                if (visible)
                {
                    this.setVisibility(VISIBLE);
                }
                else
                {
                    this.setVisibility(GONE);
                }

                if (_controlExtension != null)
                {
                    _controlExtension.setVisible(visible);
                }


                // Runs after the visibility and extension updates, so the listener sees the new
                // state.
                if(this._visibleChanged != null)
                {
                    _visibleChanged.visibleChanged(visible);
                }
            }
            catch (Exception e)
            {
                ExceptionHandler.handleException(e);
            }
        }
    }

    /**
     * Metoda doclejająca cień wokół pola
     * @param show - informacja o wyświetlaniu cienia
     */
    @Override
    public void showShadow(boolean show)
    {
        if (show)
        {
            // Radius 1 with ShadowD as both the horizontal and the vertical offset; the else
            // branch clears the shadow with zero radius.
            this.setShadowLayer(1.0f, ShadowD, ShadowD, BaseTextBox.ShadowColor);
        }
        else
        {
            this.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        }
    }

    private boolean supportValidation()
    {
        // True only when at least one binding has a validated object; bindings without one do not
        // count.
        int bindingsValidation = 0;

        if (_bindings != null)
        {
            for (Binding binding : _bindings)
            {
                if (binding.getValidatedObject() != null)
                {
                    bindingsValidation++;
                }
            }
        }

        return bindingsValidation > 0;
    }

    private void updateStyle()
    {
        // Only Mini has a case, and it sets the state-list background built from the mini
        // drawables.
        switch (_style)
        {
        case Mini:
        {
            initMiniDrawables();
            super.setBackgroundDrawable(getMiniDrawable());
            break;
        }
        }
    }

    private void updateTextColor()
    {
        // The disabled colour is used unless the field is enabled or the always-set flag is on.
        boolean isEditable = this.isEnabled() || _alwaysSetTextColor;
        super.setTextColor( !isEditable ? TextColorSettings.DisabledTextColor : _textColor);
    }

    @Override
    public void onError()
    {
        // Taking focus runs focusChanged, which shows the error when validation is supported.
        this.requestFocus();
    }

    @Override
    public void setHardEnabled(Boolean value)
    {
        // The lock is cleared first so setEnabled takes the value, then re-applied; passing null
        // just releases the lock without changing the enabled state.
        _hardEnabled = null;
        if (value != null)
            setEnabled(value);
        _hardEnabled = value;
    }

    @Override
    public void setHardVisible(Boolean value)
    {
        // Same release-apply-lock order as setHardEnabled, applied to visibility.
        _hardVisible = null;
        if (value != null)
            setVisible(value);
        _hardVisible = value;
    }

    @Override
    public void setHardRequired(Boolean value)
    {
        setRequired(value);
        _hardRequired = value;
    }

    public void enableAlwaysSetTextColor(boolean alwaysSetTextColor)
    {
        // Takes effect the next time updateTextColor runs, i.e. on the next enable or colour
        // change.
        this._alwaysSetTextColor = alwaysSetTextColor;
    }

    /**
     * Metoda ustalająca delegat pozwalający wykonać walidację kontrolki przez użytkownika biblioteki
     * @param onControlValidation - referencja do metody walidującej
     */
    @Override
    public void setOnControlValidation(OnControlValidation onControlValidation)
    {
        _onControlValidation = onControlValidation;
    }

    /**
     * Metoda włączająca lub wyłączająca walidację
     * @param enableValidation - informacja o tym, czy pole może być walidowane
     */
    @Override
    public void setEnableValidation(boolean enableValidation)
    {
        // While validation is disabled, getValidationInfo returns an empty list and leaves the
        // extension and the background unchanged.
        _controlExtension.setValidationEnabled(enableValidation);
    }

    /**
     * Metoda ustalająca wartość wpisaną w pole edycyjne
     * @param text - przekazywana wartość
     * @throws Exception - wyjątki opublikowane na poziomie klas dziedziczących
     */
    @Override
    public void setTextValue(CharSequence text) throws LibraryException, Exception
    {
        super.setText(text);
        // Fires "TextValue" through the property handler so its listeners see text set through
        // this overload.
        onPropertyChange("TextValue", text);
    }

    /**
     * Metoda ustalająca możliwość aktywacji pola edycyjnego
     * @param canBeEnabled - informacja, czy pole może być aktywne
     */
    @Override
    public void setCanBeEnabled(boolean canBeEnabled)
    {
        this._canBeEnabled = canBeEnabled;

        // Re-enabling restores the state last recorded by setEnabled, while disabling forces the
        // widget off without changing that record.
        if(_canBeEnabled)
        {
            enable(_controlExtension.getEnabled());
        }
        else
        {
            enable(false);
        }
    }

    private void enable(boolean enabled)
    {
        // The previous enabled state is read before super.setEnabled changes it.
        boolean isEnabled = this.isEnabled();

        super.setEnabled(enabled);

        try
        {
            if(enabled)
            {
                // Restores the saved type; if a custom keyboard was set before disabling, this is
                // TYPE_NULL again.
                this.setInputType(_lastInputType);
            }
            else
            {
                // The type is saved only on an enabled-to-disabled change, so disabling twice
                // cannot overwrite the saved type with TYPE_NULL.
                if(isEnabled) //if it was disabled - do not change last input type
                {
                    _lastInputType = this.getInputType();
                }

                // setRawInputType changes the input type without replacing the key listener.
                this.setRawInputType(InputType.TYPE_NULL);
            }

            updateTextColor();


            // The listener is told after the colour update, so it sees the final state.
            if (_enabledChanged != null)
            {
                _enabledChanged.enabledChanged(enabled);
            }
        }
        catch(Exception e)
        {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Empty override, so auto-link masks passed here are never applied.
     */
    @Override
    public void setAutoLink(int maskLink)
    {

    }
}
