package ZallaTia.Controls.Drawable;

import ZallaTia.Common.CustomColor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/// <summary>
/// Drawable used as a divider
/// </summary>
public class DividerDrawable extends Drawable {

    private boolean _showSecondLine = true;

    private final DividerStyle _style;

    private int _firstLineHeight;
    private int _secondLineHeight;
    private int _gravity;

    private Paint _topLinePaint;
    private Paint _bottomLinePaint;
    private final boolean _dividerIsLine;

    /**
     * Initializes a new instance of DividerDrawable class with Standard style.
     */
    public DividerDrawable() {
        this(null, DividerStyle.Standard, Gravity.NO_GRAVITY);
    }

    /**
     * Initializes a new instance of DividerDrawable class with specific style.
     *
     * @param context in which object was created. If null, Standard style is used
     * @param style DividerStyle which will be set for Drawable object.
     */
    public DividerDrawable(final Context context, DividerStyle style) {
        this(context, style, Gravity.NO_GRAVITY);
    }

    /**
     * Initializes a new instance of DividerDrawable class with specific style.
     *
     * @param context in which object was created. If null, Standard style is used
     * @param style DividerStyle which will be set for Drawable object.
     * @param gravity where divider drawable will be placed
     */
    public DividerDrawable(Context context, DividerStyle style, int gravity) {
        // Without a context every style falls back to Standard, so the style argument is ignored.
        if (context == null)
            style = DividerStyle.Standard;

        _style = style;
        _gravity = gravity;

        int firstLineColor = Color.rgb(183,188,198);
        int secondLineColor = Color.rgb(255,255,255);

        // Every case assigns _dividerIsLine, which is final, and both heights. Heights count
        // one-pixel lines, not scaled lengths.
        switch (style) {
            case TurquoiseBlue: {
                _dividerIsLine = false;
                _firstLineHeight = 1;
                _secondLineHeight = 2;

                firstLineColor = CustomColor.FilterBottomBarTopDividerFirstLine;
                secondLineColor = CustomColor.FilterBottomBarTopDividerSecondLine;
            }
            break;
            case WhiteWizardProgress: {
                _dividerIsLine = false;
                _firstLineHeight = 1;
                _secondLineHeight = 2;

                firstLineColor = CustomColor.WizardSelectedStepFirstLine;
                secondLineColor = CustomColor.WizardSelectedStepSecondLine;
            }
            break;
            case ErrorBottomBar: {
                _dividerIsLine = false;
                _firstLineHeight = 1;
                _secondLineHeight = 2;

                firstLineColor = CustomColor.ErrorBottomBarTopDividerFirstLine;
                secondLineColor = CustomColor.ErrorBottomBarTopDividerSecondLine;
            }
            break;
            case ActionBarBackground: {
                _dividerIsLine = false;
                _firstLineHeight = 1;
                _secondLineHeight = 2;

                firstLineColor = CustomColor.ActionBarBackgroundNormal;
                secondLineColor = CustomColor.ActionBarBackgroundNormal;
            }
            break;
            case ErrorList: {
                _dividerIsLine = false;
                _firstLineHeight = 1;
                _secondLineHeight = 1;

                firstLineColor = CustomColor.ErrorListDividerFirstLine;
                secondLineColor = CustomColor.ErrorListDividerSecondLine;
            }
            break;
            case WarningBottomBar: {
                _dividerIsLine = false;
                _firstLineHeight = 3;
                // Height 0 means the second-line loops draw nothing, so the unset second colour,
                // white, is never painted.
                _secondLineHeight = 0;

                firstLineColor = CustomColor.WarningBottomBarTopDividerLine;
            }
            break;
            case YellowWizardActiveStepIndicator: {
                _dividerIsLine = false;
                _firstLineHeight = 1;
                _secondLineHeight = 2;

                firstLineColor = 0xffa47a00;
                secondLineColor = 0xffa47a00;
            }
            break;
            case YellowWizardInactiveStepIndicator: {
                _dividerIsLine = false;
                _firstLineHeight = 1;
                _secondLineHeight = 2;

                firstLineColor = 0xffe8c54e;
                secondLineColor = 0xffe8c54e;
            }
            break;
            case DarkReplicationSeparatorLine: {
                _dividerIsLine = false;
                _firstLineHeight = 1;
                _secondLineHeight = 2;

                firstLineColor = CustomColor.DarkReplicationSeparatorTopLineColor;
                secondLineColor = CustomColor.DarkReplicationSeparatorBottomLineColor;
            }
            break;
            case LightGreyAboutProgramSeparatorLine: {
                _dividerIsLine = false;
                _firstLineHeight = 1;
                _secondLineHeight = 2;

                firstLineColor = CustomColor.LightGreyAboutProgramSeparatorLine;
                secondLineColor = CustomColor.LightGreyAboutProgramSeparatorBottomLine;
            }
            break;
            // An unknown style falls through into Standard, which is a single line at each edge of
            // the bounds.
            default:
            case Standard: {
                _dividerIsLine = true;
                _firstLineHeight = 1;
                _secondLineHeight = 1;
            }
            break;
        }

        _topLinePaint = new Paint();
        if (!_dividerIsLine) {
            // Stroke width 0 is a hairline: one device pixel whatever the canvas scale, so each
            // loop step paints exactly one row.
            _topLinePaint.setStrokeWidth(0);
        }
        _topLinePaint.setColor(firstLineColor);

        _bottomLinePaint = new Paint();
        if (!_dividerIsLine) {
            _bottomLinePaint.setStrokeWidth(0);
        }
        _bottomLinePaint.setColor(secondLineColor);
    }

    /**
     * Draws the DividerDrawable.
     *
     * @param canvas to be drawn.
     */
    @Override
    public void draw(Canvas canvas){
        Rect bounds = getBounds();
        // In Standard mode the heights are not used. One line goes on the top row and, if enabled,
        // one on the bottom row.
        if (this._dividerIsLine) {
            canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.top, _topLinePaint);
            if (this._showSecondLine)
                canvas.drawLine(bounds.left, bounds.bottom - 1, bounds.right, bounds.bottom - 1, _bottomLinePaint);
        } else {
            int firstDrawedLines = 0;
            int secondDrawedLines = 0;
            switch (_gravity) {
                case Gravity.BOTTOM:
                    if (this._showSecondLine) {
                        // Example with bottom 50, first 1 and second 2: second-colour rows go at
                        // 48 and 49, and the first-colour row at 47. With the second line hidden,
                        // the first row goes at 49.
                        for (int i = _secondLineHeight; i > 0; i--) {
                            int secondLineY = bounds.bottom - i;
                            canvas.drawLine(bounds.left, secondLineY, bounds.right, secondLineY, _bottomLinePaint);
                            secondDrawedLines++;
                        }
                    }
                    for (int i = _firstLineHeight ; i > 0 ; i--){
                        int firstLineY = bounds.bottom - i - secondDrawedLines;
                        canvas.drawLine(bounds.left, firstLineY, bounds.right, firstLineY, _topLinePaint);
                    }
                    break;
                case Gravity.TOP:
                    // TOP stacks downward: first-colour rows start at bounds.top, and
                    // second-colour rows follow directly below them.
                    for (int i = 0 ; i < _firstLineHeight ; i++){
                        canvas.drawLine(bounds.left, bounds.top + i, bounds.right, bounds.top + i, _topLinePaint);
                        firstDrawedLines++;
                    }
                    if (this._showSecondLine){
                        for (int i = 0; i < _secondLineHeight; i++) {
                            int secondLineY = bounds.top + firstDrawedLines + i;
                            canvas.drawLine(bounds.left, secondLineY, bounds.right, secondLineY, _bottomLinePaint);
                        }
                    }
                    break;

                default:
                    // Any other gravity splits the lines: first-colour rows at the top edge and
                    // second-colour rows at the bottom edge.
                    for (int i = 0 ; i < _firstLineHeight ; i++){
                        canvas.drawLine(bounds.left, bounds.top + i, bounds.right, bounds.top + i, _topLinePaint);
                    }
                    if (this._showSecondLine){
                        for (int i = _secondLineHeight; i > 0; i--) {
                            int secondLineY = bounds.bottom - i;
                            canvas.drawLine(bounds.left, secondLineY, bounds.right, secondLineY, _bottomLinePaint);
                        }
                    }
            }
        }
    }

    /**
     * Get height of Drawable.
     *
     * @return Height of Drawable.
     */
    public int getHeight() {
        // Used as intrinsic and minimum height. It counts only rows the current settings would
        // draw, not the space between split lines.
        if (this._showSecondLine == true)
            return _firstLineHeight + _secondLineHeight;
        return _firstLineHeight;
    }

    /// <summary>
    /// Get Drawable opacity.
    /// </summary>
    /// <returns>PixelFormat.OPAQUE</returns>
    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public int getIntrinsicHeight() {
        return getHeight();
    }

    @Override
    public int getMinimumHeight() {
        return getHeight();
    }

    /**
     * Set bottom line color of DividerDrawable
     *
     * @param color of bottom Line
     */
    public void setBottomLineColor(int color) {
        _bottomLinePaint.setColor(color);
    }

    /**
     * Set height of first line.
     *
     * @param firstlineHeight which first line will have.
     */
    public void setFirstLineHeight(int firstlineHeight) {
        // The new height applies from the next draw. Layout sees it through getIntrinsicHeight,
        // but no invalidation is triggered here.
        _firstLineHeight = firstlineHeight;
    }

    /**
     * Set style gravity of DividerDrawable
     *
     * @param gravity of divider style
     */
    public void setGravity(int gravity) {
        _gravity = gravity;
    }

    /**
     * Sets a custom color filter.
     *
     * @param cf to set.
     */
    public void setColorFilter(ColorFilter cf) {}

    /**
     * Set an alpha value for DividerDrawable.
     *
     * @param alpha value to set.
     */
    public void setAlpha(int alpha) {}

    /**
     * Set Second line height.
     *
     * @param secondLineHeight which second line is going to have.
     */
    public void setSecondLineHeight(int secondLineHeight) {
        _secondLineHeight = secondLineHeight;
    }

    /**
     * Set top line color.
     *
     * @param color of top line.
     */
    public void setTopLineColor(int color) {
        _topLinePaint.setColor(color);
    }

    /**
     * If true, show top and bottom line if Style allow that.
     *
     * @param value indicates there bottom line will be drawed.
     */
    public void showSecondLine(boolean value) {
        // Hides or shows the second band and changes getHeight accordingly.
        _showSecondLine = value;
    }
}
