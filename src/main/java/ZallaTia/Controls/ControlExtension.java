/*
 * Adds a label, a required marker and a validation error display to a library control. The
 * constructors store the validated control and build an ErrorPopup whose text view gets the inline
 * error background. createExtendedView either wraps a two-state CheckBox in a padded LinearLayout,
 * with the label as the CheckBox's own text, or, in dialog mode, builds a RelativeLayout holding a
 * Label and the control. setValidationInfo joins the non-Ok messages into one text and sets the
 * validation state. showError then puts a warning icon in the control's right compound drawable
 * and shows the popup below the control while it has focus.
 */
package ZallaTia.Controls;

import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlExtension;
import ZallaTia.Common.IControlExtensionSupport;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.SpannableTextUtils;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationState;
import ZallaTia.Common.Validation.ValidationType;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.RadioButtons.TriStateButton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Rozszerzenie funkcjonalności wybranych komponentów biblioteki sterowników.
 */
public class ControlExtension implements IControlExtension {
    /**
     * View ids used inside the dialog layout: the control gets ControlId and the label gets
     * LabelId, so the control's RIGHT_OF or BELOW rule can point at the label.
     */
    private static final int ControlId = 3;
    private static final float DefaultLabelSize = 12f;
    private static final int LabelId = 1;

    /**
     * These paddings are converted from dip to pixels once, when the class loads, using
     * DisplayMeasure's current density. DisplayMeasure.initialize must already have run, or
     * density 0 makes every scaled value 0. Example: with density 2, 7 gives (int)(14 + 0.5) = 14
     * px.
     */
    private static final int Padding = DisplayMeasure.getInstance().scalePixelLength(7);
    private static final int TopLabelPadding = DisplayMeasure.getInstance().scalePixelLength(10);
    private static final int LeftCheckPadding = DisplayMeasure.getInstance().scalePixelLength(3);
    private static final int LeftLabelPadding = 0;
    private static final int BottomLabelPadding = DisplayMeasure.getInstance().scalePixelLength(3);
    private static final int DefaultLabelColor = Color.rgb(0x66, 0x66, 0x66);
    private static final int ErrorIconPadding = DisplayMeasure.getInstance().scalePixelLength(8);
    private static final int ErrorIconRightPadding = DisplayMeasure.getInstance().scalePixelLength(14);

    /**
     * Passed to TextView.setTextSize, which reads it as sp.
     */
    private static final float TextSize = 10.65f;

    /**
     * Created in initialize, which both constructors call, so it is never null after construction.
     */
    private ErrorPopup _popup;
    private final Drawable _errorIconDrawable;
    /**
     * Joined error text. Null means no error: the icon is cleared, and showError and showMessage
     * do not show the popup.
     */
    private CharSequence _message;
    private IControl _validatedControl;
    /**
     * Can be true only while the extension is enabled, because setRequired and setEnabled force it
     * to false otherwise. buildLabelText adds the red marker only when it is set.
     */
    private boolean _isRequired;
    /**
     * Marker appended after the label text when the control is required; the longer constructor
     * replaces it with its argument.
     */
    private String _notificationInfo = "*";
    /**
     * Set by createLabelControl through setLabel; until then updateLabelText has nothing to
     * rewrite.
     */
    private TextView _label;
    private String _labelText;
    private Boolean _hideValidation = false;
    private boolean _enabled = true;
    private boolean _visible = true;
    /**
     * Wrapper registered by createMainLayout. setEnabled and setVisible pass their state to it
     * only when it is set and is not the validated control itself.
     */
    private View _mainLayout;
    private List<ValidationInfo> _validationInfo = new ArrayList<ValidationInfo>();
    private boolean _dialogMode;
    /**
     * Starts as NotValidated. It becomes Valid or Invalid when setValidationInfo gets a non-null
     * list, or takes any non-null value given to setValidationState.
     */
    private ValidationState _validationState = ValidationState.NotValidated;
    private boolean _validationEnabled = true;
    private boolean _disableControlExtensionPadding = false;

    /**
     * Konstruktor tworzy kontrolę rozszerzającą z przekazanej kontrolki.
     *
     * @param context Aktualny kontekst.
     * @param validationView Kontrolka, której dotyczą informacje walidacyjne.
     */
    public ControlExtension(Context context, IControl validationView) {
        // Loads the warning icon shown beside an invalid control, then initialize builds the error
        // popup; the label text stays null and the marker stays "*".
        _errorIconDrawable = context.getResources().getDrawable(
                R.drawable.ico_warning_box);

        _validatedControl = validationView;

        initialize(context);
    }

    /**
     * The validation list is stored as given, without computing _message or the validation state;
     * only setValidationInfo does that.
     */
    public ControlExtension(Context context, IControl validationView,
                            String labelText, String notificationInfo, List<ValidationInfo> validationInfo,
                            boolean dialogMode) {
        // Odczytaj labelText.
        _labelText = labelText;
        // Odczytaj notyfikacje.
        _notificationInfo = notificationInfo;
        // Odczytaj info walidacyjne.
        _validationInfo = validationInfo;
        // Okresl tryb dialogu
        _dialogMode = dialogMode;

        _validatedControl = validationView;

        _errorIconDrawable = context.getResources().getDrawable(
                R.drawable.ico_warning_box);

        initialize(context);
    }

    /**
     * Passes -1; createMainLayout turns any value other than HORIZONTAL or VERTICAL into VERTICAL.
     */
    public static View createExtendedView(Context context, View control) {
        return createExtendedView(context, control, -1);
    }

    /**
     * A control that does not support extensions is returned unchanged. A two-state CheckBox is
     * wrapped in a LinearLayout, and any other supporting control is wrapped by createMainLayout
     * only in dialog mode. Otherwise the control itself comes back.
     */
    public static View createExtendedView(Context context, View control,
                                          int orientation) {
        View view = control;

        if (control instanceof IControlExtensionSupport) {
            IControlExtensionSupport c = (IControlExtensionSupport) control;

            IControlExtension extension = c.getControlExtension();

            // A three-state CheckBox falls through to the dialog-mode branch like any other
            // control.
            if ((control instanceof CheckBox)
                    && (!((CheckBox) control).isThreeState())) {
                ((CheckBox) control).setText(extension.getLabelText());

                LinearLayout mainLayout = new LinearLayout(context);
                // The wrapper reuses the control's layout params object, so it takes the place and
                // size the control was given.
                mainLayout.setLayoutParams(control.getLayoutParams());
                mainLayout.setOrientation(orientation);
                // This left padding is in raw pixels, not scaled by DisplayMeasure.
                mainLayout.setPadding(15, 0, 0, 0);
                mainLayout.addView(control);
                view = mainLayout;
            } else {
                if (extension.isDialogMode()) {
                    RelativeLayout dialogLayout = createMainLayout(context, c, orientation);
                    view = dialogLayout;
                    view.setFocusable(true);
                    view.setFocusableInTouchMode(true);
                }
            }
        }

        return view;
    }

    /**
     * Places the label at the left and the control either to its right (horizontal) or below it
     * (vertical). It copies the extension's enabled and visible flags onto the new layout and
     * registers it with setMainLayout, so later setEnabled and setVisible calls reach it. The
     * control must be a View whose layout params are already set, and must also implement
     * IControl.
     */
    private static RelativeLayout createMainLayout(Context context,
                                                   IControlExtensionSupport control, int orientation) {
        IControlExtension extension = control.getControlExtension();
        RelativeLayout mainLayout = new RelativeLayout(context);

        // Example: the -1 from the two-argument createExtendedView becomes VERTICAL here, so the
        // label sits on top.
        if (orientation != LinearLayout.HORIZONTAL
                && orientation != LinearLayout.VERTICAL) {
            orientation = LinearLayout.VERTICAL;
        }

        mainLayout.setGravity(Gravity.CENTER);
        // LeftLabelPadding is 0, so the wrapper gets horizontal padding only.
        mainLayout.setPadding(Padding, LeftLabelPadding, Padding, LeftLabelPadding);

        TextView labelLayout = createLabelControl(context, extension,
                orientation);

        RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        labelLayoutParams
                .addRule(orientation == LinearLayout.HORIZONTAL ? RelativeLayout.CENTER_VERTICAL
                        : RelativeLayout.ALIGN_PARENT_TOP);

        labelLayout.setLayoutParams(labelLayoutParams);
        mainLayout.addView(labelLayout);

        View controlAsView = (View) control;
        // The id is set on the caller's own view, replacing any id it had.
        controlAsView.setId(ControlId);

        IControl controlAsIControl = (IControl)control;
        ViewGroup.LayoutParams layoutParams = controlAsView.getLayoutParams();
        // A minimum width from IControl replaces the layout width outright, scaled from dip to
        // pixels. Example: with density 2, a minimum width of 100 gives 200 px.
        int width = layoutParams.width;
        Unit unitMinWidth = controlAsIControl.getMinWidthAsUnit();
        if(unitMinWidth != null)
            width = DisplayMeasure.getInstance().scalePixelLength(unitMinWidth.getLength());

        RelativeLayout.LayoutParams controlLayoutParams = new RelativeLayout.LayoutParams(
                width,
                layoutParams.height
        );

        // A TriStateButton gets a small left margin, left gravity and a full-width wrapper. Any
        // other control's wrapper copies the control's own width and height.
        if(control instanceof TriStateButton){
            controlLayoutParams.setMargins(
                    LeftCheckPadding, LeftLabelPadding, LeftLabelPadding,
                    LeftLabelPadding);
            mainLayout.setGravity(Gravity.LEFT);
            mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        } else {
            mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    layoutParams.width, layoutParams.height));
        }


        // Both rules refer to LabelId, which createLabelControl gave the label already added
        // above.
        if (orientation == LinearLayout.HORIZONTAL) {
            controlLayoutParams.addRule(
                    RelativeLayout.RIGHT_OF,
                    LabelId
            );
        } else {
            controlLayoutParams.addRule(
                    RelativeLayout.BELOW,
                    LabelId
            );
        }

        controlLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT);
        controlLayoutParams.alignWithParent = false;

        controlAsView.setLayoutParams(controlLayoutParams);
        mainLayout.addView(controlAsView);

        boolean enabled;
        int visibility;

        // The wrapper's state comes from the extension's flags, not from the view.
        enabled = extension.isEnabled();

        if (!extension.isVisible()) {
            visibility = RelativeLayout.GONE;
        } else {
            visibility = RelativeLayout.VISIBLE;
        }

        mainLayout.setEnabled(enabled);
        mainLayout.setVisibility(visibility);

        // Without this registration, setEnabled and setVisible would change only the flags.
        extension.setMainLayout(mainLayout);

        return mainLayout;
    }

    /**
     * Tworzy i zwraca kontrolkę etykiety.
     *
     * @param context Aktualny kontekst.
     * @return Instancja etykiety.
     */
    private static TextView createLabelControl(Context context,
                                               IControlExtension extension, int orientation) {

        // Taken from buildLabelText, so it already carries the formatting and, if required, the
        // superscript marker.
        CharSequence value = extension.buildLabelText();

        Label labelControl = new Label(context);

        labelControl.setGravity(Gravity.CENTER_VERTICAL);
        labelControl.setEllipsize(TextUtils.TruncateAt.END);


        labelControl.setText(value);
        // A label above its control gets top and bottom
        // insets; one beside its control gets only a right inset.
        if (!extension.getDisableControlExtensionPadding())
            labelControl.setPadding(LeftLabelPadding,
                    orientation == LinearLayout.VERTICAL ? TopLabelPadding : LeftLabelPadding, Padding,
                    orientation == LinearLayout.VERTICAL ? BottomLabelPadding : LeftLabelPadding);
        // The control's positioning rule refers to LabelId. Registering the label through setLabel
        // lets later setLabelText or setRequired calls rewrite it.
        labelControl.setId(LabelId);

        extension.setLabel(labelControl);

        return labelControl;
    }

    /**
     * Builds a separate red TextView showing only the marker, with the same orientation-dependent
     * padding as the label, even when the extension disables padding. The view is not registered
     * with the extension, so setNotificationInfo does not update it.
     */
    public static TextView createReqLabelControl(Context context, IControlExtension extension, int orientation) {

        TextView labelControl = new TextView(context);
        labelControl.setGravity(Gravity.CENTER_VERTICAL);
        labelControl.setTextColor(Color.RED);
        labelControl.setText(extension.getNotificationInfo());
        labelControl.setPadding(LeftLabelPadding,
                orientation == LinearLayout.VERTICAL ? TopLabelPadding : LeftLabelPadding, Padding,
                orientation == LinearLayout.VERTICAL ? BottomLabelPadding : LeftLabelPadding);
        return labelControl;
    }

    /**
     * The popup starts at 200 by 100, but setErrorPopupSize resizes it before each showing. Being
     * non-focusable, it does not take focus from the validated control, which showError checks.
     */
    private void initialize(Context context) {
        Label popupText = new Label(context);
        popupText.setBackgroundResource(R.drawable.popup_inline_error);

        popupText.setTextColor(Color.BLACK);
        popupText.setTextSize(TextSize);

        _popup = new ErrorPopup(popupText, 200, 100);
        _popup.setFocusable(false);
        _popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    }

    @Override
    public String getLabelText() {
        return _labelText;
    }

    @Override
    public String getNotificationInfo() {
        return _notificationInfo;
    }

    /**
     * Returns the stored list itself, which may be null.
     */
    public List<ValidationInfo> getValidationInfo() {
        return _validationInfo;
    }

    @Override
    public IControl getValidationView() {
        return _validatedControl;
    }

    @Override
    public void hideError() {
        // Dismisses only the popup. The icon stays while a message is stored and goes only when
        // _message is null.
        if (_validatedControl != null) {
            setErrorIcon(_message != null);

            hideMessage();
        }
    }

    private void hideMessage() {
        if (_popup != null && _popup.isShowing()) {
            _popup.dismiss();
        }
    }

    @Override
    public boolean isDialogMode() {
        return _dialogMode;
    }

    @Override
    public boolean isHideValidation() {
        return _hideValidation;
    }

    @Override
    public boolean isRequired() {
        return _isRequired;
    }

    @Override
    public void setMainLayout(View mainLayout) {
        _mainLayout = mainLayout;
    }

    @Override
    public void setDialogMode(boolean dialogMode) {
        _dialogMode = dialogMode;
    }

    /**
     * Ignored while there is no validated control. Otherwise it stores the message and shows the
     * icon for any non-null text, even an empty one.
     */
    private void setError(String message) {
        if (_validatedControl != null) {
            _message = message;
            setErrorIcon(message != null);
        }
    }

    @Override
    public void setHideValidation(boolean value) {
        _hideValidation = value;
    }

    @Override
    public void setLabelText(String value) {
        _labelText = value;
        updateLabelText();
    }

    @Override
    public void setNotificationInfo(String notificationInfo) {
        _notificationInfo = notificationInfo;
    }

    @Override
    public void setRequired(boolean value) {
        // A disabled extension cannot be required. The value is dropped and the flag cleared, so
        // re-enabling does not bring it back unless setRequired(true) is called again.
        if (!_enabled) {
            _isRequired = false;
        } else {
            _isRequired = value;
        }
        // Rebuilds the caption so the marker appears or disappears at once.
        updateLabelText();
    }

    @Override
    public void setValidationInfo(List<ValidationInfo> value) {
        // Example: a list holding one Ok entry and two other entries with messages A and B gives
        // the text "A\nB" and state Invalid. A list of only Ok entries, or an empty list, clears
        // the error and gives Valid. A null list is stored but leaves the message and state as
        // they were.
        _validationInfo = value;
        if (value != null) {
            boolean isOk = true, first = true;
            StringBuilder message = new StringBuilder();

            for (ValidationInfo info : _validationInfo) {
                if (!info.getValidationType().equals(ValidationType.Ok)) {
                    // Keeps a newline from leading the text.
                    if (!first) {
                        message.append("\n");
                    }

                    message.append(info.getMessage());
                    isOk = false;
                    first = false;
                }
            }

            String messageOut = message.toString();
            if (!isOk) {
                setError(messageOut);
                _validationState = ValidationState.Invalid;
            } else {
                setError(null);
                _validationState = ValidationState.Valid;
            }
        }
    }

    @Override
    public ValidationState getValidationState() {
        return _validationState;
    }

    @Override
    public void setValidationInfoCollection(List<PropertyValidation> value) {
        // Flattens the ValidationInfo lists of all non-null PropertyValidation entries, in order,
        // and passes them to setValidationInfo. A null argument changes nothing; an empty one
        // gives an empty list and so state Valid.
        if (value != null) {
            Iterator<PropertyValidation> iterator = value.iterator();

            List<ValidationInfo> result = new ArrayList<ValidationInfo>();
            PropertyValidation temp;
            while (iterator.hasNext()) {
                temp = iterator.next();

                if (temp != null) {
                    result.addAll(temp.getValidationInfoCollection());
                }
            }
            setValidationInfo(result);
        }
    }

    @Override
    public void setValidationView(IControl value) {
        _validatedControl = value;
    }

    @Override
    public void showError() {
        // Needs both a control and a stored message, and the control must be a TextView because of
        // the cast below. The icon is set either way; the popup is shown only while the control
        // has focus.
        if (_validatedControl != null && _message != null) {
            setErrorIcon(true);

            if (((TextView) _validatedControl).hasFocus()) {
                showMessage();
            } else {
                hideMessage();
            }
        }
    }

    private void showMessage() {
        if (_message != null) {
            // The popup is resized to the text before showAsDropDown places it. fixDirection then
            // picks the background for whether the window ended up above the anchor.
            setErrorPopupSize(_message);

            _popup.showAsDropDown((View) _validatedControl, getMessageX(),
                    getMessageY());
            _popup.fixDirection(_popup.isAboveAnchor());
        } else {
            hideMessage();
        }
    }

    /**
     * Right-aligns the popup with the control's content edge, moves it left by half of any right
     * compound drawable, then right by ErrorIconRightPadding. Example with density 2: width 300,
     * popup 120, right padding 10, icon 40 gives 300 - 120 - 10 - 20 + 28 = 178. Controls that are
     * not TextViews get 0.
     */
    private int getMessageX() {
        int x = 0;

        if (_validatedControl instanceof TextView) {
            Drawable rightIcon;
            TextView textView = ((TextView) _validatedControl);
            Drawable[] drawables = textView.getCompoundDrawables();
            x = textView.getWidth() - _popup.getWidth() - textView.getPaddingRight();
            // Index 2 of getCompoundDrawables is the right drawable.
            rightIcon = drawables[2];

            if (rightIcon != null) {
                x -= rightIcon.getIntrinsicWidth() / 2;
            }
            x += ErrorIconRightPadding;
        }

        return x;
    }

    /**
     * The vertical offset is always 0, so the popup drops directly beneath the control.
     */
    private int getMessageY() {
        int y = 0;

        return y;
    }

    /**
     * Wraps the text with a StaticLayout at the control's width minus the popup's horizontal
     * padding. The popup then gets the widest line plus that padding, and the layout height plus
     * the vertical padding. If the control is narrower than the padding, 200 px is used as the
     * wrap width.
     */
    private void setErrorPopupSize(CharSequence text) {
        Label textControl = _popup.getTextView();
        textControl.setText(text);

        int extraSpace = textControl.getPaddingLeft()
                + textControl.getPaddingRight();
        int extraSpaceVertical = textControl.getPaddingTop()
                + textControl.getPaddingBottom();

        TextPaint paint = textControl.getPaint();
        int availWidth = ((View) _validatedControl).getWidth() - extraSpace;

        if (availWidth < 0) {
            availWidth = 200;
        }

        StaticLayout staticLayout = new StaticLayout(text, paint, availWidth,
                Layout.Alignment.ALIGN_NORMAL, 1, 0, true);

        float maxWidth = 0f;

        // Example: lines of 80.2 and 150.6 px with 20 px of padding give a width of ceil(150.6) +
        // 20 = 171.
        for (int i = 0; i < staticLayout.getLineCount(); i++) {
            maxWidth = Math.max(maxWidth, staticLayout.getLineWidth(i));
        }

        _popup.setWidth((int) Math.ceil(maxWidth) + extraSpace);
        _popup.setHeight(staticLayout.getHeight() + extraSpaceVertical);
    }

    private void setErrorIcon(boolean showIcon) {
        // Only TextViews other than ComboBox get the icon. The other three compound drawables are
        // passed back unchanged, so only the right one changes; the gap before the icon exists
        // only while it is shown.
        if (_validatedControl instanceof TextView && !(_validatedControl instanceof ComboBox)) {
            TextView textControl = (TextView) _validatedControl;

            Drawable[] drawables = textControl.getCompoundDrawables();

            textControl.setCompoundDrawablesWithIntrinsicBounds(drawables[0],
                    drawables[1], showIcon ? _errorIconDrawable : null,
                    drawables[3]);

            textControl.setCompoundDrawablePadding(showIcon ? ErrorIconPadding
                    : 0);
        }
    }

    @Override
    public void setEnabled(boolean value) {
        _enabled = value;
        // Skips the case where the validated control itself was registered as the main layout.
        boolean hasMainLayout = _mainLayout != null
                && _validatedControl != _mainLayout;
        if (hasMainLayout) {
            _mainLayout.setEnabled(_enabled);
        }

        // setRequired clears the flag while disabled, so after any disable this calls
        // setRequired(false). Either branch also refreshes the caption.
        if (_enabled && _isRequired) {
            setRequired(true);
        } else {
            setRequired(false);
        }
    }

    @Override
    public void setVisible(boolean value) {
        _visible = value;
        boolean hasMainLayout = _mainLayout != null
                && _validatedControl != _mainLayout;

        // GONE removes the wrapper from layout; without a wrapper, only the flag changes.
        if (hasMainLayout) {
            _mainLayout
                    .setVisibility(_visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean isEnabled() {
        return _enabled;
    }

    @Override
    public boolean isVisible() {
        return _visible;
    }

    public void setValidationState(ValidationState validationState) {
        // A null value is ignored, keeping the previous state.
        if (validationState != null)
            this._validationState = validationState;
    }

    @Override
    public boolean isValidationEnabled() {
        return _validationEnabled;
    }

    @Override
    public void setValidationEnabled(boolean validationEnabled) {
        _validationEnabled = validationEnabled;
    }

    private void updateLabelText() {
        // Does nothing until a label has been registered.
        if (_label != null) {
            CharSequence foramtedCaption = buildLabelText();

            _label.setText(foramtedCaption);
        }
    }

    @Override
    public CharSequence buildLabelText() {

        // The label text comes out gray at the default size. When required, it is followed by a
        // space and the marker in red superscript. If createFormatedText returns null for the
        // label, only the marker part remains, or an empty text when not required.
        SpannableStringBuilder formatedCaption = new SpannableStringBuilder();

        SpannableString formatedLabel = SpannableTextUtils.createFormatedText(_labelText,
                Integer.valueOf(DefaultLabelColor), Float.valueOf(DefaultLabelSize), null);
        if (formatedLabel != null) {
            formatedCaption.append(formatedLabel);
        }

        if (_isRequired) {
            SpannableString formatedNotification = SpannableTextUtils.createFormatedText(_notificationInfo, Color.RED,
                    Float.valueOf(DefaultLabelSize), null);
            SpannableTextUtils.setupSuperscript(formatedNotification);
            formatedCaption.append(' ');
            formatedCaption.append(formatedNotification);
        }

        return formatedCaption;
    }

    @Override
    public void setLabel(TextView textView) {
        _label = textView;
    }

    @Override
    public void setDisableControlExtensionPadding(
            boolean disableControlExtensionPadding) {
        _disableControlExtensionPadding = disableControlExtensionPadding;
    }

    @Override
    public boolean getDisableControlExtensionPadding() {
        return _disableControlExtensionPadding;
    }

    @Override
    public boolean getEnabled() {
        // Same value as isEnabled.
        return _enabled;
    }
}
