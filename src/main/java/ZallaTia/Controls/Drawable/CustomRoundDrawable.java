package ZallaTia.Controls.Drawable;

import ZallaTia.Controls.DisplayMeasure;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;

/**
 * This class display drawable with background, border and round corners which can be set individual (default all corners).
 */
public class CustomRoundDrawable extends ColorDrawable {

    /**
     * Side length in pixels of the square that holds the indicator triangle. It is scaled once per
     * process, when the class loads.
     */
    private static final int INDICATOR_SIZE = DisplayMeasure.getInstance().scalePixelLength(11);
    private static int _defaultTextColor = Color.WHITE;

    private boolean _leftBottomRadius = true;
    private boolean _leftTopRadius = true;

    private boolean _rightBottomRadius = true;

    private boolean _rightTopRadius = true;

    /**
     * Corner radius in pixels, scaled for the display. The constructor replaces it only when a
     * roundValue is given.
     */
    private float _roundValue = DisplayMeasure.getInstance().scalePixelLength(5);
    /**
     * When false, drawRoundRect ignores the per-corner flags and rounds all four corners.
     */
    private boolean _usePathToDraw = true;

    private final Integer _indicatorColor;
    private Paint _borderPaint;

    private Paint _backgroundPaint;
    private Paint _indicatorPaint;

    private String _text;
    private Paint _textPaint;

    private Float _leftMargin;
    private Float _rightMargin;
    private Float _topMargin;
    private Float _bottomMargin;
    private boolean _onlyHorizontalLine;

    /**
     * Initializes a new instance of CustomRoundDrawable class.
     *
     * @param borderColor is used to custom border color
     * @param borderWidth is used to custom border width, must be > 0
     * @param backgroundColor is used to custom background color
     * @param roundValue is used to set round value, by default is 5
     * @param indicatorColor if not null is used to draw indicator on the right side in the center of the bottom side.
     * @param leftMargin left inset of the drawn rectangle [can be null]
     * @param rightMargin right inset of the drawn rectangle [can be null]
     * @param topMargin top inset of the drawn rectangle [can be null]
     * @param bottomMargin bottom inset of the drawn rectangle [can be null]
     */
    public CustomRoundDrawable(final Integer borderColor, final Integer borderWidth, final Integer backgroundColor, final Integer roundValue, final Integer indicatorColor, final Float leftMargin, final Float rightMargin, final Float topMargin, final Float bottomMargin) {
        // ColorDrawable gets the same colour as _backgroundPaint. A null background becomes
        // transparent in both.
        super(backgroundColor != null ? backgroundColor : Color.TRANSPARENT);

        _indicatorColor = indicatorColor;

        // A border paint exists only with a colour and a positive width. draw() checks for null to
        // skip the border, so a zero or null width means no border.
        if (borderColor != null && borderWidth != null && borderWidth > 0) {
            _borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            _borderPaint.setColor(borderColor);
            _borderPaint.setStrokeWidth(DisplayMeasure.getInstance().scalePixelLength((float) borderWidth));
            _borderPaint.setStyle(Paint.Style.STROKE);
        }

        _backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        if (backgroundColor != null) {
            _backgroundPaint.setColor(backgroundColor);
        } else {
            _backgroundPaint.setColor(Color.TRANSPARENT);
        }
        _backgroundPaint.setStyle(Paint.Style.FILL);

        if (indicatorColor != null) {
            _indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            _indicatorPaint.setColor(indicatorColor);
            _indicatorPaint.setStyle(Paint.Style.FILL);
        }

        // A null roundValue keeps the default of 5 scaled pixels. Zero gives square corners.
        if (roundValue != null)
            _roundValue = DisplayMeasure.getInstance().scalePixelLength((float) roundValue);

        _leftMargin = leftMargin;
        _rightMargin = rightMargin;
        _topMargin = topMargin;
        _bottomMargin = bottomMargin;
    }

    public CustomRoundDrawable(final Integer borderColor, final Integer borderWidth, final Integer backgroundColor, final Integer roundValue){
        // Goes through the horizontal/vertical margin overload with both margins null, so no inset
        // and no indicator.
        this(borderColor, borderWidth, backgroundColor, roundValue, null, null);
    }

    /**
     * Uses horizontalMargin for left and right and verticalMargin for top and bottom. There is no
     * indicator.
     */
    public CustomRoundDrawable(final Integer borderColor, final Integer borderWidth, final Integer backgroundColor, final Integer roundValue, final Float horizontalMargin, final Float verticalMargin){
        this(borderColor, borderWidth, backgroundColor, roundValue, null,
                horizontalMargin, horizontalMargin, verticalMargin, verticalMargin);
    }

    public CustomRoundDrawable(final Integer borderColor, final Integer borderWidth, final Integer backgroundColor, final Integer roundValue,
                               final Float leftMargin, final Float rightMargin, final Float topMargin, final Float bottomMargin){
        this(borderColor, borderWidth, backgroundColor, roundValue, null,
                leftMargin, rightMargin, topMargin, bottomMargin);
    }

    @Override
    public void draw(final Canvas canvas) {
        // Copies the bounds so that the margin insets do not change the drawable's own bounds. A
        // null margin leaves its side unchanged.
        final RectF rect = new RectF(getBounds());
        if(_leftMargin!=null)
            rect.left += _leftMargin;
        if(_rightMargin!=null)
            rect.right -= _rightMargin;
        if(_topMargin!=null)
            rect.top +=_topMargin;
        if(_bottomMargin!=null)
            rect.bottom -= _bottomMargin;

        // The background is filled first so that the border, indicator and text are drawn over it.
        drawRoundRect(canvas, rect, _backgroundPaint, _roundValue, _roundValue, _leftTopRadius, _rightTopRadius, _leftBottomRadius, _rightBottomRadius);

        if (_borderPaint != null) { //Draw border line
            if(!_onlyHorizontalLine)
                drawRoundRect(canvas, rect, _borderPaint, _roundValue, _roundValue, _leftTopRadius,_rightTopRadius, _leftBottomRadius, _rightBottomRadius);
            else {
                // These lines use rect width and height but start at canvas origin 0 rather than
                // at rect.left and rect.top.
                canvas.drawLine(0, 0, rect.width(), 0, _borderPaint);
                canvas.drawLine(0, rect.height(), rect.width(), rect.height(), _borderPaint);
            }
        }

        if (_indicatorColor != null) {
            //Draw indicator
            final int indicatorWidth = INDICATOR_SIZE;
            final int indicatorHeight = INDICATOR_SIZE;
            // Integer division: with INDICATOR_SIZE 11 this is 5.
            final int halfIndicatorSize = indicatorWidth / 2;
            final int heightTriangle = indicatorHeight;
            // Example: rect 100x40 and size 11 give x = 95 and y = 40 - 11 - 5 = 24. The triangle
            // is then (95,24), (95,35), (84,35). It is measured from the rect size, not from
            // rect.left or rect.top.
            final int x = (int) (rect.width() - halfIndicatorSize);
            final int y = (int) (rect.height() - heightTriangle - halfIndicatorSize);

            drawIndicator(x, y, indicatorWidth, indicatorHeight, canvas);
        }

        if (_text != null) {
            drawCenterText(canvas);
        }
    }

    /**
     * Get text which set to drawable
     *
     * @return text
     */
    public String getText() {
        return _text;
    }

    /**
     * Set only bottom corners to be rounded
     */
    public void setOnlyBottomRoundedCorner() {
        _leftTopRadius = false;
        _rightTopRadius = false;
    }

    /**
     * After use this method only horizontal
     * line will be drawn for set border
     */
    public void setOnlyHorizontalLine() {
        _onlyHorizontalLine = true;
    }

    /**
     * Set only left corners to be rounded
     */
    public void setOnlyLefRoundedCorner() {
        _rightTopRadius = false;
        _rightBottomRadius = false;
    }

    /**
     * Set only right corners to be rounded
     */
    public void setOnlyRightRoundedCorner() {
        _leftTopRadius = false;
        _leftBottomRadius = false;
    }

    /**
     * Set top corners to be rounded
     */
    public void setOnlyTopRoundedCorner() {
        _leftBottomRadius = false;
        _rightBottomRadius = false;
    }

    /**
     * Set text to be display in center of rectangle
     *
     * @param text to display
     * @param color is text color [can be null]
     * @param size  of text [if size is not define must be 0]
     */
    public void setText(final String text, final Integer color, final int size) {
        // The text is replaced on every call, but colour and size are applied only when the paint
        // is first created. Later calls keep the first colour and size.
        _text = text;

        if (_textPaint == null) {
            _textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            _textPaint.setStyle(Paint.Style.FILL);
            _textPaint.setTextAlign(Paint.Align.LEFT);
            _textPaint.setColor((color != null ? color : _defaultTextColor));
            // With size 0 or less the paint keeps its default text size.
            if (size > 0)
                _textPaint.setTextSize(size);
        }
    }

    /**
     * Reports TRANSLUCENT, since the background may be transparent and the corners may be rounded.
     */
    @Override
    public int getOpacity() { return PixelFormat.TRANSLUCENT; }

    /**
     * Set flag which decides that drawable will be
     * drawed using rect or path
     *
     * @param usePathToDraw indicates which method will be use
     */
    public void setUsePathToDraw(final boolean usePathToDraw) {
        _usePathToDraw = usePathToDraw;
    }

    /**
     * Centres the text inside the canvas clip bounds, not inside the margin-inset rect.
     */
    private void drawCenterText(final Canvas canvas) {
        final Rect bounds = new Rect();
        canvas.getClipBounds(bounds);
        final int cHeight = bounds.height();
        final int cWidth = bounds.width();
        // Reuses bounds: the clip size is saved first, then bounds is overwritten with the text's
        // bounds.
        _textPaint.getTextBounds(_text, 0, _text.length(), bounds);
        // Subtracting bounds.left and bounds.bottom shifts by the glyph offset from the drawing
        // origin and the baseline, so the ink itself is centred.
        final float x = cWidth / 2f - bounds.width() / 2f - bounds.left;
        final float y = cHeight / 2f + bounds.height() / 2f - bounds.bottom;
        canvas.drawText(_text, x, y, _textPaint);
    }

    /**
     * Right-angled triangle with its right angle at bottom-right: (x,y) top, (x,y+height) below
     * it, and the third point width to the left.
     */
    private void drawIndicator(final int x, final int y, final int width, final int height, final Canvas canvas) {
        final Point p1 = new Point(x, y);
        final Point p2 = new Point(x, y + height);
        final Point p3 = new Point(x - width, y + height);
        final Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p3.x, p3.y);
        path.close();
        canvas.drawPath(path, _indicatorPaint);
    }


    private void drawRoundRect(final Canvas canvas, final RectF rect, final Paint paint, final float x, final float y, final boolean leftTop, final boolean rightTop, final boolean leftBottom,final boolean rightBottom) {
        if (_usePathToDraw) {
            // Path.addRoundRect expects x/y radius pairs in order top-left, top-right,
            // bottom-right, bottom-left. A flag set to false puts 0,0 there, so that corner is
            // square.
            final float[] rad = new float[8];
            rad[0] = leftTop ? x : 0;
            rad[1] = leftTop ? y : 0;
            rad[2] = rightTop ? x : 0;
            rad[3] = rightTop ? y : 0;
            rad[4] = rightBottom ? x : 0;
            rad[5] = rightBottom ? y : 0;
            rad[6] = leftBottom ? x : 0;
            rad[7] = leftBottom ? y : 0;

            final Path rectanglePath = new Path();
            rectanglePath.addRoundRect(rect, rad, Path.Direction.CCW);
            canvas.drawPath(rectanglePath, paint);
        } else {
            // Uses _roundValue on all four corners and ignores the x, y and corner arguments.
            canvas.drawRoundRect(rect, _roundValue, _roundValue, paint);
        }
    }
}
