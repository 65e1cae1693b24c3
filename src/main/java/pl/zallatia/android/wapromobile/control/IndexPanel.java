/*
 * Draws a vertical strip of index letters (# then A to Z) beside a list and scrolls that list when
 * the strip is touched or dragged. onTouch maps the finger's y coordinate to a letter through
 * detectClickedIndex, stores it in _lastIndex, asks the bound list's adapter for the first
 * matching row and requests a redraw. onDraw then paints every letter on evenly spaced rows and
 * highlights the stored letter with a circle that grows while the finger is down. The constructor
 * used decides whether a MultiRowList or a plain ListView is scrolled; the other reference stays
 * null.
 */
package pl.zallatia.android.wapromobile.control;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.List.IListView;
import ZallaTia.Controls.MultiRowList.Adapter.DataTableAdapter;
import ZallaTia.Controls.MultiRowList.MultiRowList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;

import pl.zallatia.android.opt.presentation.adapter.IIndexSearch;
import pl.zallatia.android.wapromobile.R;

public class IndexPanel extends LinearLayout implements View.OnTouchListener {
    public static final int IndexPanelWidth = DisplayMeasure.getInstance().scalePixelLength(28);
    private Paint _fontPaint;
    private Paint _circlePaint;
    private float _defaultTextSize;
    private boolean isPressed = false;
    private Rect rect = new Rect();
    /**
     * initPaintObjects always replaces both defaults with scaled values chosen by screen height
     * before anything is drawn.
     */
    private int radius = 12;
    private int pressedRadius = 24;
    private int xoffset = DisplayMeasure.getInstance().scalePixelLength(8);
    private int yoffset = DisplayMeasure.getInstance().scalePixelLength(8);
    private float _startPoint = DisplayMeasure.getInstance().scalePixelLength(20);
    /**
     * Letter last picked by touch, null until the first touch; it is drawn highlighted and stops
     * repeated scrolling to the same letter.
     */
    private String _lastIndex = null;

    /**
     * Only the MultiRowList constructor sets this, comparing names by the device locale; the
     * ListView path leaves it null and never reads it.
     */
    private Collator _collator;
    private ArrayList<String> _indexList;
    private int _defaultFontColor = 0x66222222;

    private MultiRowList _rowList;
    private ListView _listView;

    public IndexPanel(Context context, MultiRowList rowList) {
        super(context);
        this._rowList = rowList;
        this._collator = Collator.getInstance(Locale.getDefault());
        init();
    }

    public IndexPanel(Context context, ListView listView) {
        super(context);
        this._listView = listView;
        this._collator = null;
        init();
    }

    private void init(){
        initIndexList();
        initPaintObjects();
        this.setOnTouchListener(this);
    }

    /**
     * Spacing, drawing and hit testing all follow _indexList.size(), so an override with other
     * letters keeps them aligned.
     */
    protected void initIndexList(){
        this._indexList = new ArrayList<>();
        String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        for(int i=0; i<27; i++) {
            _indexList.add(String.valueOf(alphabet.charAt(i)));
        }
    }

    /**
     * Runs at construction and on every size change. Paints are created only once, but text size
     * and both radii are recomputed each time: displays under 1000 pixels high get the small list
     * text size and radii of 8 and 16 scaled, taller ones get the title size and 12 and 24.
     */
    private void initPaintObjects() {
        if(this._fontPaint == null) {
            this._fontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this._fontPaint.setTextAlign(Paint.Align.CENTER);
            this._fontPaint.setColor(_defaultFontColor);
        }
        WindowManager wm = (WindowManager)  getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if(display.getHeight() < 1000) {
            this._defaultTextSize = getResources().getDimension(R.dimen.listSmallItemTextSize);
            radius =DisplayMeasure.getInstance().scalePixelLength(8);
            pressedRadius =DisplayMeasure.getInstance().scalePixelLength(16);
        }
        else {
            this._defaultTextSize = getResources().getDimension(R.dimen.listTitleItemTextSize);
            radius =DisplayMeasure.getInstance().scalePixelLength(12);
            pressedRadius =DisplayMeasure.getInstance().scalePixelLength(24);
        }
        if(this._circlePaint == null) {
            this._circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this._circlePaint.setColor(ColorManager.ColorPrimary);
        }
    }

    @Override
    protected void onSizeChanged(int width,int height,int oldWidth,int oldHeight){
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        initPaintObjects();
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.getClipBounds(rect);
        float spaceValue = readSpaceValue();
        float xPos = canvas.getWidth() / 2f;
        float yPos = _startPoint;
        for (String s : _indexList) {
            // This overwrites rect with the current letter's text bounds; its left edge shifts the
            // unpressed highlight circle.
            _fontPaint.getTextBounds(s, 0, s.length(), rect);
            // Reset color and TextSize
            _fontPaint.setColor(_defaultFontColor);
            _fontPaint.setTextSize(_defaultTextSize);

            // If the letter is the selected one, draw white Text
            if (s.equals(_lastIndex)) {
                _fontPaint.setColor(Color.WHITE);
                // While pressed, the circle uses pressedRadius and is moved left and up by the
                // scaled offsets, and the letter is drawn at scaled size 22 with the same left
                // shift.
                if (isPressed) {
                    //Draw Circle
                    canvas.drawCircle(xPos - this.xoffset, yPos - this.yoffset, pressedRadius, _circlePaint);
                    //Make Text bigger
                    _fontPaint.setTextSize(DisplayMeasure.getInstance().scalePixelLength(22));
                    // Draw current Alphabet
                    canvas.drawText(s, xPos - this.xoffset, yPos, _fontPaint);
                } else {
                    //Draw Circle
                    canvas.drawCircle(xPos + rect.left / 2f, yPos - radius / 2f, radius, _circlePaint);
                    // Draw current Alphabet
                    canvas.drawText(s, xPos, yPos, _fontPaint);
                }
            }
            //Draw Default state
            else {
                // Draw current Alphabet
                canvas.drawText(s, xPos, yPos, _fontPaint);
            }
            // Rows advance by the same step detectClickedIndex uses, so drawn letters and touch
            // rows line up.
            yPos += spaceValue;
        }
    }

    /**
     * Height below _startPoint divided by the letter count, plus 0.1; with height 560 and
     * _startPoint 20 that is 540 / 27 + 0.1 = 20.1.
     */
    private float readSpaceValue() {
        return (this.getHeight() - _startPoint) / _indexList.size() + 0.1f;
    }

    /**
     * Walks row edges down from _startPoint in readSpaceValue steps. Outside the view it returns
     * null, above _startPoint it gives the first letter, and past the last row it clamps to the
     * last. With the 20.1 step, y = 65 passes edges 40.1 and 60.2 and stops at 80.3 after three
     * steps, giving index 3, "C". ACTION_SCROLL moves one row further.
     */
    private String detectClickedIndex(float yPos, int action) {
        if (yPos < 0 || yPos > this.getHeight())
            return null;

        float upperEdge = _startPoint;
        int position = 0;
        if (yPos < upperEdge) {
            return _indexList.get(0);
        }
        float spaceValue = readSpaceValue();

        while (upperEdge < yPos) {
            upperEdge += spaceValue;
            position++;
        }
        if(action == MotionEvent.ACTION_SCROLL)
            position++;
        if (position < _indexList.size())
            return _indexList.get(position);
        else
            return _indexList.get(_indexList.size()-1);
    }

    /**
     * Add Event for ActionUp and Down for Detect Drag Up and Down
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Any failure, including the adapter casts in scrollToItemName, goes to ExceptionHandler
        // and the touch still counts as consumed.
        try {
            // ACTION UP When Finger Raised from Phone
            if (event.getAction() == MotionEvent.ACTION_UP) {
                isPressed = false;
                this.invalidate();
            }
            // ACTION DOWN to Save from where to draw the Circle
            else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // No redraw here; it happens below only when the touched letter differs from
                // _lastIndex.
                isPressed = true;
            }

            // Else Detect Action
            String currentIndex = detectClickedIndex(event.getY(), event.getAction());
            // Null means the finger is outside the panel's height, so nothing scrolls. Every other
            // action, moves included, reaches this check, so dragging scrolls letter by letter.
            if (currentIndex != null) {
                if (currentIndex.equals(_lastIndex)) // To detect same key is pressed, so do not redraw

                    return true;
                _lastIndex = currentIndex;
                scrollToItemName(currentIndex);
                invalidate();
            }
        }
        catch (Exception ex){
            ExceptionHandler.handleException(ex);
        }
        // Always returns true, so the event is reported as consumed.
        return true;
    }

    /**
     * Selects the first row the adapter finds for the letter; a null position leaves the list
     * where it is. The MultiRowList path searches the current sort field and direction with the
     * locale collator, the ListView path a field named "Name". Both cast the adapter, so an
     * adapter of another type throws.
     */
    private void scrollToItemName(String itemName) throws Exception {
        if(this._rowList != null) {
            IListView listView = this._rowList.getListView();
            DataTableAdapter adpter = (DataTableAdapter) listView.getCustomAdapter();
            Integer pos = adpter.findDisplayItemPositionByName(this._rowList.getSortParameters().getSortFieldMapping(), itemName, this._rowList.getSortParameters().getSortDirection(), this._collator);

            if(pos != null) {
                listView.setSelection(pos);
            }
        }
        else if(this._listView != null){
            IIndexSearch adapter = (IIndexSearch) this._listView.getAdapter();
            Integer pos = adapter.findDisplayItemPositionByName("Name",itemName);
            if(pos != null) {
                _listView.setSelection(pos);
            }
        }
    }
}
