/*
 * Builds a numeric on-screen keypad with two rows: digit keys 1 to 9 then 0, and a row holding the
 * locale's decimal separator and a backspace key between two equal-width panels. Each key click
 * goes through one shared listener to sendKeyboardEvent, which sends a key-down event to the view
 * set by setCurrentView. In AlwaysVisible style the keys are a child of this layout; in Sliding
 * style they sit in a PopupWindow that setCurrentView shows or hides. Enabled and visible state
 * follow the IControl rules: hard locks block the ordinary setters, and setCanBeEnabled can force
 * the control disabled while remembering the requested state.
 */
package ZallaTia.Controls.Keyboard;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.R;

import android.app.Service;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.UUID;

public class Keyboard extends LinearLayout implements IControl, IControlContainer {

    /**
     * Position id accepted by addControl; it routes an inner control into _leftPanel.
     */
    private static final int LeftPanel = 1;

    /**
     * These pixel sizes are computed once, when the class loads, from DisplayMeasure and are
     * shared by every instance.
     */
    private static final int RowPadding = DisplayMeasure.getInstance().scalePixelLength(4);
    private static final int KeyboardSidePadding = DisplayMeasure.getInstance().scalePixelLength(5);
    private static final int KeyboardTopBottomPadding = DisplayMeasure.getInstance().scalePixelLength(4);
    private static final int KeyboardHeightConst = DisplayMeasure.getInstance().scalePixelLength(70);
    private static final int KeyboardBackgroundColor = Color.rgb(18, 29, 48);
    private static final int KeyPaddingLeft = DisplayMeasure.getInstance().scalePixelLength(3);
    private static final int KeyPaddingRight = DisplayMeasure.getInstance().scalePixelLength(3);

    /**
     * The separator and its matching keycode are static: the first Keyboard constructed sets them
     * from the default locale, and every later one reuses them.
     */
    private static String _decimalSeparator;
    private static int _decimalKeycode;

    private final UUID _guid = UUID.randomUUID();
    private final Context _context;

    private LinearLayout _keyboard;
    private LinearLayout _leftPanel;
    private PopupWindow _keyboardDialog;
    /**
     * Target of key events; while it is null, key clicks are dropped and, in Sliding style, the
     * popup is hidden.
     */
    private View _currentView;

    private IControl.OnVisibleChanged _visibleChanged = null;

    private KeyboardStyle _style;

    private Unit _minHeight = null;
    private Unit _minWidth = null;

    private Object _value = null;

    private IControl.OnEnabledChanged _enabledChanged = null;

    /**
     * All keys share this one listener, so every click ends in sendKeyboardEvent with that key's
     * code.
     */
    private final OnKeyClickListener _keyClickListener = new OnKeyClickListener() {
        @Override
        public void keyClicked(int pKeycode) {
            sendKeyboardEvent(pKeycode);
        }
    };

    /**
     * Non-null values are locks set by setHardEnabled and setHardVisible; while a lock is set,
     * setEnabled or setVisible does nothing.
     */
    private Boolean _hardEnabled = null;
    private Boolean _hardVisible = null;

    /**
     * _enabled keeps the last requested state even while _canBeEnabled is false, so
     * setCanBeEnabled(true) can restore it.
     */
    private boolean _canBeEnabled = true;
    private boolean _enabled = true;

    public Keyboard(Context context) {
        super(context);
        _context = context;
        initialize();
    }

    private LinearLayout buildNumericRow() {
        LinearLayout row = new LinearLayout(_context);
        row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        row.setGravity(Gravity.CENTER);

        Key key;

        // Android digit keycodes are consecutive, so KEYCODE_0 + i gives the digit's code, e.g. i
        // = 3 yields KEYCODE_3; the 0 key is added after the loop so it comes last in the row.
        for (Integer i = 1; i < 10; i++) {
            int keycode = KeyEvent.KEYCODE_0 + i;
            key = new Key(_context, keycode, Key.KeyView.Text, Key.KeyType.Numeric);
            key.setText(i.toString());
            key.setOnKeyClickListener(_keyClickListener);
            row.addView(key);
        }

        key = new Key(_context, KeyEvent.KEYCODE_0, Key.KeyView.Text, Key.KeyType.Numeric);
        key.setText("0");
        key.setOnKeyClickListener(_keyClickListener);
        row.addView(key);

        return row;
    }

    private LinearLayout buildFunctionRow() {
        LinearLayout row = new LinearLayout(_context);
        row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        row.setGravity(Gravity.CENTER);
        row.setPadding(0, RowPadding, 0, 0);

        // The keycode follows the separator chosen in initialize: KEYCODE_COMMA for "," and
        // KEYCODE_PERIOD for anything else.
        Key dotKey = new Key(_context, _decimalKeycode, Key.KeyView.Text, Key.KeyType.Function);
        dotKey.setText(_decimalSeparator);
        dotKey.setOnKeyClickListener(_keyClickListener);

        Key delKey = new Key(_context, KeyEvent.KEYCODE_DEL, Key.KeyView.Image, Key.KeyType.Function);
        delKey.setImage(_context.getResources().getDrawable(R.drawable.ico_backspace));
        delKey.setOnKeyClickListener(_keyClickListener);

        // The left and right panels both have weight 1, so they split the leftover width equally
        // and keep the dot and delete keys centred; only the left one is kept in a field, as the
        // slot filled by addControl.
        _leftPanel = new LinearLayout(_context);
        _leftPanel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
        _leftPanel.setPadding(KeyPaddingLeft, 0, KeyPaddingRight, 0);
        _leftPanel.setGravity(Gravity.CENTER);

        LinearLayout rightPanel = new LinearLayout(_context);
        rightPanel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));

        LinearLayout middlePanel = new LinearLayout(_context);
        middlePanel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        middlePanel.addView(dotKey);
        middlePanel.addView(delKey);

        row.addView(_leftPanel);
        row.addView(middlePanel);
        row.addView(rightPanel);

        return row;
    }

    private LinearLayout createKeyboard() {
        Context context = getContext();
        LinearLayout keyboard = new LinearLayout(context);
        keyboard.setOrientation(VERTICAL);
        keyboard.setGravity(Gravity.CENTER_HORIZONTAL);
        keyboard.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        keyboard.setPadding(KeyboardSidePadding, KeyboardTopBottomPadding, KeyboardSidePadding, 0);
        keyboard.setBackgroundColor(KeyboardBackgroundColor);

        LinearLayout numericRow = buildNumericRow();
        LinearLayout function = buildFunctionRow();

        keyboard.addView(numericRow);
        keyboard.addView(function);

        return keyboard;
    }

    /**
     * The measured height is zero until a layout pass has run; the pixel value goes through
     * scaleDipLength before being wrapped in a Unit.
     */
    public Unit getControlHeight() {
        int height = getMeasuredHeight();
        height = DisplayMeasure.getInstance().scaleDipLength(height);
        return new Unit(height);
    }

    /**
     * Returns null when there is no parent or when the parent is a plain view rather than an
     * IControl.
     */
    public IControl getControlParent() {
        ViewParent parent = this.getParent();
        if (parent instanceof IControl)
            return (IControl) parent;
        return null;
    }

    public Unit getControlWidth() {
        int width = getMeasuredWidth();
        width = DisplayMeasure.getInstance().scaleDipLength(width);
        return new Unit(width);
    }

    public KeyboardStyle getKeyboardStyle() {
        return _style;
    }

    public Unit getMinHeightAsUnit() {
        return _minHeight;
    }

    public Unit getMinWidthAsUnit() {
        return _minWidth;
    }

    public UUID getObjectId() {
        return _guid;
    }

    public Object getValue() {
        return _value;
    }

    /**
     * Acts only in Sliding style, where setKeyboardStyle has created the popup; in AlwaysVisible
     * style the first test short-circuits, so the dialog field is not read.
     */
    public void hideKeyboardDialog() {
        if (_style.equals(KeyboardStyle.Sliding) && _keyboardDialog.isShowing())
            _keyboardDialog.dismiss();
    }

    private void initialize() {
        // Runs only for the first instance in the process, since the static field stays set
        // afterwards.
        if (_decimalSeparator == null) {
            Locale locale = Locale.getDefault();
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
            _decimalSeparator = String.valueOf(symbols.getDecimalSeparator());

            if (_decimalSeparator.equals(","))
                _decimalKeycode = KeyEvent.KEYCODE_COMMA;
            else
                _decimalKeycode = KeyEvent.KEYCODE_PERIOD;
        }

        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER_HORIZONTAL);

        // The key layout is built once and moved between this view and the popup by
        // setKeyboardStyle, which is why initialize ends by calling it with AlwaysVisible.
        _keyboard = createKeyboard();

        setKeyboardStyle(KeyboardStyle.AlwaysVisible);
    }

    // Consumes every touch so it does not reach the views below the keyboard
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }

    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Returns false until a Sliding style has created the popup.
     */
    public boolean isKeyboardDialogShowing() {
        return _keyboardDialog == null ? false : _keyboardDialog.isShowing();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // After rotation, resizes the open popup to the new display width. Its height is the
        // keys' last measured height.
        if (_keyboardDialog != null && _keyboardDialog.isShowing()) {
            WindowManager wm = (WindowManager) _context.getSystemService(Service.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int height = _keyboard.getMeasuredHeight();
            _keyboardDialog.update(display.getWidth(), height);
        }
        super.onConfigurationChanged(newConfig);
    }

    private void sendKeyboardEvent(int pKeycode) {
        // Clicks are dropped when there is no target or the target is disabled; each click
        // dispatches only an ACTION_DOWN event.
        if (_currentView == null || !_currentView.isEnabled())
            return;

        final KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, pKeycode);
        _currentView.dispatchKeyEvent(downEvent);
    }

    public void setCurrentView(View pView) {
        _currentView = pView;

        // Only Sliding style reacts here: a null view hides the popup, and any other view shows it
        // placed against that view. In AlwaysVisible style only the target changes.
        if (_style.equals(KeyboardStyle.Sliding))
            if (pView == null)
                hideKeyboardDialog();
            else
                showKeyboardDialog();
    }

    public void setEnabled(boolean pEnable) {
        if (_hardEnabled == null) {
            _enabled = pEnable;

            if (_canBeEnabled)
                enable(pEnable);
        }
    }

    public void setKeyboardStyle(KeyboardStyle pStyle) {
        // The key layout is detached first because a view can have only one parent; Android
        // rejects adding a view that already has one, and the popup needs it free. Each Sliding
        // call wraps the same key layout in a new PopupWindow, and the style is recorded last.
        removeView(_keyboard);
        switch (pStyle) {
            case Sliding:
                _keyboard.setBackgroundColor(KeyboardBackgroundColor);
                _keyboardDialog = new PopupWindow(_keyboard);
                break;
            default:
                addView(_keyboard);
                break;
        }
        _style = pStyle;
    }

    public void setMinHeight(Unit pMinHeight) {
        _minHeight = pMinHeight;
        // Keeps the Unit for the getter and applies its length, converted from dip to pixels, as
        // the minimum height.
        setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength()));
    }

    public void setMinWidth(Unit pMinWidth) {
        // Like setMinHeight: keeps the Unit for the getter and applies its length scaled by
        // scalePixelLength.
        _minWidth = pMinWidth;
        setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength()));
    }

    public void setOnEnabledChanged(IControl.OnEnabledChanged pOnEnabledChanged) {
        _enabledChanged = pOnEnabledChanged;
    }

    public void setOnVisibleChanged(IControl.OnVisibleChanged pOnVisibleChanged) {
        _visibleChanged = pOnVisibleChanged;
    }

    public void setValue(Object pValue) {
        this._value = pValue;
    }

    public void setVisible(boolean pVisible) {
        // Hiding uses GONE, so the keyboard takes no space. The listener receives the requested
        // value, and any exception from it or from the visibility change goes to ExceptionHandler.
        if (_hardVisible == null) {
            try {
                if (pVisible)
                    setVisibility(VISIBLE);
                else
                    setVisibility(GONE);

                if (_visibleChanged != null)
                    _visibleChanged.visibleChanged(pVisible);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    }

    /**
     * A fixed height of 70 passed through scalePixelLength at class load; it does not depend on
     * the measured key layout.
     */
    public int getKeyboardHeightConst() {
        return KeyboardHeightConst;
    }

    private void showKeyboardDialog() {
        // Precondition: _currentView is non-null; setCurrentView calls this only after assigning a
        // non-null view.
        if (_style.equals(KeyboardStyle.Sliding)) {
            int[] coordinates = new int[2];
            int y = 0;
            _currentView.getLocationOnScreen(coordinates);

            WindowManager wm = (WindowManager) _context.getSystemService(Service.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            int screenHeight = display.getHeight();
            int viewHeight = _currentView.getHeight();

            // Combines the view's screen top, the display height and the view height; e.g. top
            // 800, display 1920 and view height 100 give y = 800 - 1920 - 100 = -1220, which
            // becomes the popup's y offset with Gravity.BOTTOM.
            y = coordinates[1] - screenHeight - viewHeight;

            _keyboardDialog.showAtLocation(_currentView,
                    Gravity.BOTTOM, 0, y);

            // The keys sit in the popup, not in this view, so their own height is measured.
            _keyboard.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            int height = _keyboard.getMeasuredHeight();
            // Stretches the popup to the full display width and the keys' measured height.
            _keyboardDialog.update(display.getWidth(), height);
        }
    }

    @Override
    public void clear() {
    }

    @Override
    public void addControl(IControl pControl, ControlLayoutInfo pLayout) throws LibraryException {
        // A null position id is ignored silently; any id other than LeftPanel makes
        // addInnerControl throw.
        Integer pos = pLayout.getLayoutPositionId();
        if (pos != null)
            addInnerControl(pos, pControl);
    }

    private void addInnerControl(int pIndex, IControl pControl) throws LibraryException {
        switch (pIndex) {
            case LeftPanel:
                // The control is cast to View, so an IControl that is not a View fails here with a
                // ClassCastException.
                _leftPanel.addView((View) pControl);
                break;
            default:
                // The message is looked up through Dictionary by key with a default text, in the
                // Error context.
                throw new LibraryException(Dictionary.getInstance().translate("9b7ff32c-fd1d-48b2-8135-ea61b6b980e2",
                        "Nieznany indeks kontrolki wewnętrznej.", ContextType.Error));
        }
    }

    @Override
    public OnActivityStateChanged getOnActivityStateChanged() {
        // Returns null, so no activity state callback is offered.
        return null;
    }

    @Override
    public void removeControl(IControl pControl) {

    }

    @Override
    public void setHardEnabled(Boolean pIsEnabled) {
        // The lock is cleared before setEnabled runs, so an existing lock does not block this value;
        // null only releases the lock.
        _hardEnabled = null;
        if (pIsEnabled != null)
            setEnabled(pIsEnabled);
        _hardEnabled = pIsEnabled;
    }

    @Override
    public void setHardVisible(Boolean pIsVisible) {
        // Same order as setHardEnabled: clear the lock, apply a non-null value through setVisible,
        // then store the new lock.
        _hardVisible = null;
        if (pIsVisible != null)
            setVisible(pIsVisible);
        _hardVisible = pIsVisible;
    }

    @Override
    public void setCanBeEnabled(boolean pCanBeEnabled) {
        // Turning it off forces the view disabled without touching _enabled; turning it back on
        // reapplies the remembered _enabled.
        _canBeEnabled = pCanBeEnabled;
        if (pCanBeEnabled)
            enable(_enabled);
        else
            enable(false);
    }

    private void enable(boolean pEnable) {
        // Applies the state to the view itself, then notifies the listener; exceptions from the
        // listener go to ExceptionHandler instead of propagating.
        super.setEnabled(pEnable);
        try {
            if (_enabledChanged != null)
                _enabledChanged.enabledChanged(pEnable);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }
}
