/*
 * Provides an on-screen numeric keypad that turns taps into key events sent to whichever view was
 * last passed to setCurrentView. initialize builds four rows in this order: a function row (more,
 * +1, -1, up, down, close), digits 1–5 plus delete, digits 6–9 and 0 plus the locale's decimal
 * separator, and a row of filter, sort, search and erase icons. Every active key shares one
 * OnKeyClickListener, which forwards the key's code to sendKeyboardEvent. The receiving view
 * decides what each code means, including the letter codes D, F, S and E carried by icon keys.
 */
package pl.zallatia.android.opt.presentation.control;

import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Keyboard.Key;
import ZallaTia.Controls.Keyboard.OnKeyClickListener;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.utils.BinaryService;

public class Keyboard extends LinearLayout {
    // -------------------------------------------------
    // Private fields
    // -------------------------------------------------
    private static final int TOP_PADDING = DisplayMeasure.getInstance().scalePixelLength(4);
    private static final int SIDE_PADDING = DisplayMeasure.getInstance().scalePixelLength(5);
    private static final int ROW_PADDING = DisplayMeasure.getInstance().scalePixelLength(4);

    /**
     * Target of every generated key event; null until setCurrentView is called, and while it is
     * null all key presses are dropped.
     */
    private View mCurrentView = null;
    private Context mContext = null;
    /**
     * Decimal separator text and its matching key code, resolved from the default locale in
     * initialize.
     */
    private String mDecimalSeparator;
    private int mDecimalKeycode;

    /**
     * Shared by all keys, so each tap ends in sendKeyboardEvent with that key's own code.
     */
    private final OnKeyClickListener mKeyClickListener = new OnKeyClickListener() {
        @Override
        public void keyClicked(int keyCode) {
            sendKeyboardEvent(keyCode);
        }
    };
    /**
     * Setting a click listener makes the layout itself clickable, so taps on the gaps between keys
     * are consumed here and do nothing.
     */
    private OnClickListener mLayoutOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    // -------------------------------------------------
    // Public methods
    // -------------------------------------------------
    public Keyboard(Context context) {
        this(context, null);
    }
    public Keyboard(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;
        this.initialize();
    }
    public void setCurrentView(View ctrl) {
        this.mCurrentView = ctrl;
    }
    // -------------------------------------------------
    // Private methods
    // -------------------------------------------------
    private void initialize() {
        // For a locale whose separator is ',' the decimal key sends KEYCODE_COMMA; for '.' or any
        // other separator it sends KEYCODE_PERIOD while still showing that separator as its label.
        if (this.mDecimalSeparator == null) {
            Locale loc = Locale.getDefault();
            DecimalFormatSymbols decimalSymbols = new DecimalFormatSymbols(loc);
            this.mDecimalSeparator = String.valueOf(decimalSymbols.getDecimalSeparator());
            if(this.mDecimalSeparator.equals(",")) {
                this.mDecimalKeycode = KeyEvent.KEYCODE_COMMA;
            }
            else {
                this.mDecimalKeycode = KeyEvent.KEYCODE_PERIOD;
            }
        }
        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        this.addView(buildSpecialRow());
        // Digits 1 to 5, followed by the delete key at the end of the row.
        LinearLayout numericRow = this.buildNumericRow(1, 5);
        numericRow.addView(this.deleteKey());
        this.addView(numericRow);

        // The range 6..10 yields keys 6, 7, 8, 9 and 0, because buildNumericRow maps 10 to 0.
        numericRow = this.buildNumericRow(6, 10);
        numericRow.addView(this.periodKey());
        this.addView(numericRow);
        this.addView(buildFunctionRow());
        this.setOnClickListener(mLayoutOnClickListener);
    }

    private LinearLayout buildNumericRow(int start, int end) {
        LinearLayout row = new LinearLayout(this.mContext);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        row.setLayoutParams(layoutParams);
        for(Integer i = start; i <= end; i++) {
            // Wraps 10 to 0 so a row can end with the zero key; KEYCODE_0 + k relies on the digit
            // key codes being consecutive, so k = 7 gives KEYCODE_7.
            int k = i % 10;
            Key key = new Key(this.mContext, KeyEvent.KEYCODE_0 + k, Key.KeyView.Text, Key.KeyType.Numeric);
            key.setText(String.valueOf(k));
            key.setOnKeyClickListener(this.mKeyClickListener);
            row.addView(key);
        }
        return row;
    }
    private Key emptyKey() {
        Key key = new Key(this.mContext, this.mDecimalKeycode, Key.KeyView.Text,
                Key.KeyType.Function, Key.KeyBackgroundStyle.Seconary);
        return key;
    }
    private Key downKey() {
        // Sends KEYCODE_PAGE_DOWN; upKey mirrors it with KEYCODE_PAGE_UP and the step-up icon.
        Key key = new Key(this.mContext, KeyEvent.KEYCODE_PAGE_DOWN, Key.KeyView.Image, Key.KeyType.Function,
                Key.KeyBackgroundStyle.Seconary);
        Resources r = this.mContext.getResources();
        // mutate gives this key its own drawable state, so the white tint does not alter the
        // shared resource drawable used elsewhere.
        Drawable keyDrawable = r.getDrawable(R.drawable.ico_step_down).mutate();
        keyDrawable = BinaryService.getInstance().setTint(keyDrawable, Color.WHITE);
        key.setImage(keyDrawable);
        key.setOnKeyClickListener(this.mKeyClickListener);
        return key;
    }
    private Key upKey() {
        Key key = new Key(this.mContext, KeyEvent.KEYCODE_PAGE_UP, Key.KeyView.Image, Key.KeyType.Function,
                Key.KeyBackgroundStyle.Seconary);
        Resources r = this.mContext.getResources();
        Drawable keyDrawable = r.getDrawable(R.drawable.ico_step_up).mutate();
        keyDrawable = BinaryService.getInstance().setTint(keyDrawable, Color.WHITE);
        key.setImage(keyDrawable);
        key.setOnKeyClickListener(this.mKeyClickListener);
        return key;
    }
    private Key periodKey() {
        Key key = new Key(this.mContext, this.mDecimalKeycode, Key.KeyView.Text,
                Key.KeyType.Function, Key.KeyBackgroundStyle.Seconary);
        // The label shows the locale's separator, while the code sent is the comma or period code
        // chosen in initialize.
        key.setText(this.mDecimalSeparator);
        key.setOnKeyClickListener(mKeyClickListener);
        return key;
    }
    private Key deleteKey() {
        // Sends KEYCODE_DEL, Android's backspace code, to the target view.
        Key key = new Key(this.mContext, KeyEvent.KEYCODE_DEL, Key.KeyView.Image, Key.KeyType.Function,
                Key.KeyBackgroundStyle.Seconary);
        Resources r = this.mContext.getResources();
        Drawable keyDrawable = r.getDrawable(R.drawable.ico_backspace).mutate();
        keyDrawable = BinaryService.getInstance().setTint(keyDrawable, Color.WHITE);
        key.setImage(keyDrawable);
        key.setOnKeyClickListener(this.mKeyClickListener);
        return key;
    }
    private LinearLayout buildFunctionRow() {
        LinearLayout row = new LinearLayout(this.mContext);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        row.setLayoutParams(layoutParams);
        Resources r = this.mContext.getResources();
        // Keys in this row use the default background, unlike the secondary style of the other
        // function keys; they send F, S, SEARCH and E in left-to-right order.
        Key key = new Key(this.mContext, KeyEvent.KEYCODE_F, Key.KeyView.Image, Key.KeyType.Function);
        Drawable keyDrawable = r.getDrawable(R.drawable.ico_filter).mutate();
        keyDrawable = BinaryService.getInstance().setTint(keyDrawable, Color.WHITE);
        key.setImage(keyDrawable);
        key.setOnKeyClickListener(this.mKeyClickListener);
        row.addView(key);
        key = new Key(this.mContext, KeyEvent.KEYCODE_S, Key.KeyView.Image, Key.KeyType.Function);
        keyDrawable = r.getDrawable(R.drawable.ico_sort).mutate();
        keyDrawable = BinaryService.getInstance().setTint(keyDrawable, Color.WHITE);
        key.setImage(keyDrawable);
        key.setOnKeyClickListener(this.mKeyClickListener);
        row.addView(key);
        key = new Key(this.mContext, KeyEvent.KEYCODE_SEARCH, Key.KeyView.Image, Key.KeyType.Function);
        keyDrawable = r.getDrawable(R.drawable.ico_search).mutate();
        keyDrawable = BinaryService.getInstance().setTint(keyDrawable, Color.WHITE);
        key.setImage(keyDrawable);
        key.setOnKeyClickListener(this.mKeyClickListener);
        row.addView(key);
        key = new Key(this.mContext, KeyEvent.KEYCODE_E, Key.KeyView.Image, Key.KeyType.Function);
        keyDrawable = r.getDrawable(R.drawable.ico_erase).mutate();
        keyDrawable = BinaryService.getInstance().setTint(keyDrawable, Color.WHITE);
        key.setImage(keyDrawable);
        key.setOnKeyClickListener(this.mKeyClickListener);
        row.addView(key);
        return row;
    }
    private LinearLayout buildSpecialRow() {
        LinearLayout row = new LinearLayout(this.mContext);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        row.setLayoutParams(layoutParams);
        Resources r = this.mContext.getResources();

        // Keys here send D, NUMPAD_ADD, NUMPAD_SUBTRACT, PAGE_UP, PAGE_DOWN and MEDIA_CLOSE in
        // left-to-right order, all with the secondary background.
        Key key = new Key(this.mContext, KeyEvent.KEYCODE_D, Key.KeyView.Image,
                Key.KeyType.Function, Key.KeyBackgroundStyle.Seconary);
        Drawable keyDrawable = r.getDrawable(R.drawable.ico_more_horizontal).mutate();
        keyDrawable = BinaryService.getInstance().setTint(keyDrawable, Color.WHITE);
        key.setImage(keyDrawable);
        key.setOnKeyClickListener(this.mKeyClickListener);
        row.addView(key);

        key = new Key(this.mContext, KeyEvent.KEYCODE_NUMPAD_ADD, Key.KeyView.Text, Key.KeyType.Function,
                Key.KeyBackgroundStyle.Seconary);
        // The "+1" label pairs with KEYCODE_NUMPAD_ADD; the target view decides what that code
        // does to its value.
        key.setText("+1");
        key.setOnKeyClickListener(this.mKeyClickListener);
        row.addView(key);

        key = new Key(this.mContext, KeyEvent.KEYCODE_NUMPAD_SUBTRACT, Key.KeyView.Text, Key.KeyType.Function,
                Key.KeyBackgroundStyle.Seconary);
        key.setText("-1");
        key.setOnKeyClickListener(this.mKeyClickListener);
        row.addView(key);

        row.addView(upKey());
        row.addView(downKey());

        key = new Key(this.mContext, KeyEvent.KEYCODE_MEDIA_CLOSE, Key.KeyView.Image, Key.KeyType.Function,
                Key.KeyBackgroundStyle.Seconary);
        keyDrawable = r.getDrawable(R.drawable.ico_cancel).mutate();
        keyDrawable = BinaryService.getInstance().setTint(keyDrawable, Color.WHITE);
        key.setImage(keyDrawable);
        key.setOnKeyClickListener(this.mKeyClickListener);
        row.addView(key);
        return row;
    }
    private void sendKeyboardEvent(int keyCode) {
        // A missing or disabled target gets no event, so the keypad has no effect on a disabled
        // field.
        if (this.mCurrentView != null && this.mCurrentView.isEnabled()) {
            // Only an ACTION_DOWN event is dispatched, with no matching ACTION_UP, so the target
            // must act on key down.
            KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            this.mCurrentView.dispatchKeyEvent(keyEvent);
        }
    }
}
