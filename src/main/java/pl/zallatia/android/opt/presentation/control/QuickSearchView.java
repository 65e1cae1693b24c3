/*
 * Quick-search bar with a single-line text box, a cancel button and two one-pixel lines, placed in
 * a panel inflated from a layout. The search icon always sits on the left, and an erase icon
 * appears on the right only while text is present. Each text edit that changes the length records
 * the previous and current text, and canSearch decides whether to pass getSearchText to the
 * OnSearchListener. Taps on either icon and the cancel button also call the listener directly.
 * Visibility changes reach the text box and button and show or hide the soft keyboard, and
 * setBackgroundStyle recolors the bar and its lines.
 */
package pl.zallatia.android.opt.presentation.control;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.MultiRowList.SlidingDrawerStyle;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.TextBox.TextBox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;

public class QuickSearchView extends LinearLayout {

    private static final String EMPTY_TEXT = "";
    private static final String ANULUJ_TEXT = "Anuluj";
    /**
     * Left and right inner padding of the text box, scaled from 10 by DisplayMeasure.
     */
    private static final int HorizontalPadding = DisplayMeasure.getInstance().scalePixelLength(10);

    private static final int BlueBackgroundColor = Color.rgb(11, 42, 85);
    private static final int YellowBackgroundColor = Color.rgb(255, 235, 178);
    private static final int BlueTopLineColor = Color.rgb(4, 17, 34);
    private static final int BlueBottomLineColor = Color.rgb(36, 64, 102);
    private static final int YellowTopLineColor = Color.rgb(181, 136, 4);
    private static final int YellowBottomLineColor = Color.rgb(255, 255, 255);

    private final Panel _panelLayout;
    private final LinearLayout topHorizontalLine;
    private final LinearLayout bottomHorizontalLine;

    /**
     * The constructor switches this to Yellow. Because that differs from the Blue default,
     * setBackgroundStyle does not return early and the colors are applied.
     */
    private SlidingDrawerStyle currentStyle = SlidingDrawerStyle.Blue;

    private TextBox textView;
    private Button cancelButton;

    protected InputMethodManager inputMethodManager;

    /**
     * Always at least 1 after construction, so empty text never counts as searchable.
     */
    private int minCharsToSearch = 1;

    /**
     * The last and previous snapshots of the text, updated only by length-changing edits while a
     * search listener is set.
     */
    private int currentTextLength = 0;
    private int lastTextLength = 0;
    private String currentText = EMPTY_TEXT;
    private String lastText = EMPTY_TEXT;

    private View.OnFocusChangeListener mOnFocusChangeListener;
    private View.OnClickListener onLayoutClickListener;

    private OnSearchListener onSearchListener;
    private View.OnClickListener cancelButtonOnClickListener;

    {
        // It does nothing, but setting it makes the layout clickable, so taps on its empty area
        // are consumed here.
        onLayoutClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        };
    }

    public QuickSearchView(Context context) {
        super(context);

        try {
            // If reading the parameter throws, the limit falls back to 1, and any value below 1 is
            // raised to 1.
            minCharsToSearch = ParameterManager.getInteger(ParameterType.AutoFilterByTextMinLength);
        } catch (Exception e) {
            minCharsToSearch = 1;
        }
        if (minCharsToSearch < 1) {
            minCharsToSearch = 1;
        }

        // The layout must be inflated into this view before findViewById can find the panel and
        // line views.
        inflate(context, R.layout.search_view, this);
        setOnClickListener(onLayoutClickListener);
        setBackgroundColor(ColorManager.BackgroundGrayColor);

        _panelLayout = (Panel) findViewById(R.id.searchPanel);

        topHorizontalLine = (LinearLayout) findViewById(R.id.topHorizontalLine);
        bottomHorizontalLine = (LinearLayout) findViewById(R.id.bottomHorizontalLine);
        topHorizontalLine.setBackgroundColor(ColorManager.BackgroundGrayColor);
        // Both lines get a fixed height of 1 pixel and the full width. Their colors come later
        // from setBackgroundStyle.
        topHorizontalLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        bottomHorizontalLine.setBackgroundColor(ColorManager.BackgroundGrayColor);
        bottomHorizontalLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

        textView = new TextBox(context);
        textView.setSingleLine();
        textView.setStyle(ZallaTia.Controls.TextBox.Style.Mini);
        textView.setPadding(QuickSearchView.HorizontalPadding, 5, HorizontalPadding, 5);
        textView.setTypeface(Typeface.BOLD);
        textView.setTextSize(15.0f);
        textView.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Keeps the erase icon in step with the content: shown for non-empty text and
                // removed when the box is emptied.
                setRightDrawableVisiblity(((s.length() > 0) ? View.VISIBLE : View.GONE));
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (onSearchListener != null) {

                    // Replacements of equal length, where before equals count, leave the snapshots
                    // unchanged and trigger no search.
                    if (before != count) {
                        lastText = currentText;
                        lastTextLength = currentTextLength;
                        currentText = textView.getText().toString();
                        currentTextLength = currentText != null ? currentText.length() : 0;

                        Log.d("SEARCH", "LAST_TEXT: [" + lastText + "] CURRENT_TEXT: [" + currentText + "]");

                        // Example with the limit at 3: "ab" to "abc" searches "abc", "abc" to
                        // "abcd" searches "abcd", "abc" to "ab" searches "" (below the limit), and
                        // "a" to "ab" does nothing.
                        if (canSearch()) {
                            onSearchListener.onSearch(getSearchText());
                            Log.d("ON_SEARCH_LISTENER", "[" + getSearchText() + "]");
                        }
                    }
                }
            }
        });

        textView.setOnTouchListener(new View.OnTouchListener() {

            // Extra scaled margin around each icon so that slightly missed taps still count.
            private int fuzz = DisplayMeasure.getInstance().scalePixelLength(20);

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
                    // erase icon and index 0 the search icon.
                    Drawable rightDrawable = ((EditText) v).getCompoundDrawables()[2];
                    if (rightDrawable != null) {
                        final int x = (int) event.getX();
                        final int y = (int) event.getY();

                        final Rect bounds = rightDrawable.getBounds();

                        if (x >= (v.getRight() - bounds.width() - fuzz) && x <= (v.getRight() - v.getPaddingRight() + fuzz)
                                && y >= (v.getPaddingTop() - fuzz) && y <= ((v.getHeight() - v.getPaddingBottom()) + fuzz)) {
                            // Clearing the text also runs onTextChanged. Searching with empty text
                            // here makes sure the listener hears it.
                            textView.setText(EMPTY_TEXT);
                            onSearchListener.onSearch(EMPTY_TEXT);
                        }
                    }

                    Drawable leftDrawable = ((EditText) v).getCompoundDrawables()[0];
                    if (leftDrawable != null) {
                        final int x = (int) event.getX();
                        final int y = (int) event.getY();

                        final Rect bounds = leftDrawable.getBounds();

                        if (x <= (bounds.width() + fuzz)
                                && y >= (v.getPaddingTop() - fuzz) && y <= ((v.getHeight() - v.getPaddingBottom()) + fuzz)) {
                            // A tap on the search icon repeats the search with the last recorded
                            // text, even if that text is below the limit.
                            onSearchListener.onSearch(currentText);
                        }
                    }

                }

                // This runs for every touch action, not only ACTION_DOWN, and always reports
                // gained focus.
                if (mOnFocusChangeListener != null) {
                    mOnFocusChangeListener.onFocusChange(v, true);
                }

                // Returning false lets the EditText still handle the touch for focus and cursor
                // placement.
                return false;
            }
        });

        // Fixed scaled height of 44. Weight 1 makes the box take the width left beside the cancel
        // button.
        _panelLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayMeasure.getInstance().scalePixelLength(44), 1.0f));

        cancelButton = new Button(context);
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                clear();

                if (cancelButtonOnClickListener != null) {
                    // The listener gets the empty search only when a cancel listener is
                    // registered.
                    onSearchListener.onSearch(EMPTY_TEXT);
                    cancelButtonOnClickListener.onClick(view);
                }
            }
        });
        cancelButton.setText(ANULUJ_TEXT);
        _panelLayout.addView(cancelButton);

        // This must come before updateViewsVisibility, because showKeyboard uses the manager.
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hides only the text box and button and closes the keyboard. The layout's own visibility
        // is left as it is.
        updateViewsVisibility(View.GONE);
        setRightDrawableVisiblity(View.GONE);
        this.setBackgroundStyle(SlidingDrawerStyle.Yellow);
    }

    public void setOnSearchListener(OnSearchListener listener) {
        onSearchListener = listener;
    }

    public int getTextLength() {
        // Returns the length from the last recorded change, not from the live text box (see
        // getText).
        return currentTextLength;
    }

    // Searches when the text reaches the minimum length, changes above it, or drops below it.
    private boolean canSearch() {
        if (((lastTextLength < minCharsToSearch) && (currentTextLength >= minCharsToSearch))
                || ((lastTextLength >= minCharsToSearch) && (currentTextLength >= minCharsToSearch)
                && (lastText.compareTo(currentText) != 0))
                || ((lastTextLength >= minCharsToSearch) && (currentTextLength < minCharsToSearch))) {
            return true;
        }

        return false;
    }

    private String getSearchText() {
        // With the limit at 3, "ab" gives "" and "abc" gives "abc".
        if (currentTextLength >= minCharsToSearch) {
            return currentText;
        } else {
            return EMPTY_TEXT;
        }
    }

    public void clear() {
        // The emptied text also goes through onTextChanged, so a search with "" follows if the
        // previous length met the limit.
        textView.setText(EMPTY_TEXT);
        this.setVisibility(View.GONE);
    }

    public void searchAgain() {
        // Emptying and then restoring the text fires two length changes. For example, "abc" leads
        // to a search with "" and then one with "abc". Empty text fires nothing.
        String text = textView.getText().toString();
        textView.setText(EMPTY_TEXT);
        textView.setText(text);
    }

    public void setEditTextOnFocusChangeListener(View.OnFocusChangeListener listener) {
        mOnFocusChangeListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        // The children and keyboard are updated before the layout's own visibility changes.
        updateViewsVisibility(visibility);
        super.setVisibility(visibility);
    }

    public void setCancelButtonOnClickListener(View.OnClickListener onClickListener) {
        cancelButtonOnClickListener = onClickListener;
    }

    public String getText() {
        return textView.getText().toString();
    }

    protected void updateViewsVisibility(int visibility) {
        textView.setVisibility(visibility);
        cancelButton.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            // Focus goes to the text box before the keyboard is requested, so typing goes to it.
            textView.requestFocus();
            showKeyboard(true);
        } else {
            showKeyboard(false);
        }
    }

    public void showKeyboard(boolean show) {
        if (show) {
            // This toggles, so calling it while the keyboard is already shown may hide it.
            this.inputMethodManager.toggleSoftInputFromWindow(this.textView.getWindowToken(), 0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } else {
            // Hides the keyboard whatever its current state.
            this.inputMethodManager.hideSoftInputFromWindow(this.textView.getWindowToken(), 0);
        }
    }

    protected void setRightDrawableVisiblity(int visibility) {
        if (visibility == View.VISIBLE) {
            // Puts the search icon left and the erase icon right. The onTouch hit tests rely on
            // those positions.
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_search, 0, R.drawable.ico_erase, 0);
            textView.setCompoundDrawablePadding(1);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_search, 0, 0, 0);
            textView.setCompoundDrawablePadding(1);
        }
    }

    public void setBackgroundStyle(SlidingDrawerStyle aStyle) {
        // A null or unchanged style is ignored, so repeated calls do not redo the coloring.
        if (aStyle == null) {
            return;
        }
        if (this.currentStyle.equals(aStyle)) {
            return;
        }
        this.currentStyle = aStyle;

        switch (aStyle) {
            case Blue:
                this.setBackgroundColor(BlueBackgroundColor);
                topHorizontalLine.setBackgroundColor(BlueTopLineColor);
                bottomHorizontalLine.setBackgroundColor(BlueBottomLineColor);
                break;
            case Yellow:
                this.setBackgroundColor(YellowBackgroundColor);
                topHorizontalLine.setBackgroundColor(YellowTopLineColor);
                bottomHorizontalLine.setBackgroundColor(YellowBottomLineColor);
                break;
        }

    }
}
