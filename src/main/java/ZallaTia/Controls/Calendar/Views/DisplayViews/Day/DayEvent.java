/*
 * Draws one timed event as a rounded gradient box coloured by priority, split into a fixed-width
 * icon column and a text column. draw paints the background first, then the icon column with its
 * divider and optional second header, then the party name, the wrapped header and the wrapped
 * address to the right of the column. All bounds come from the inherited begin and end
 * coordinates, so the item is drawn wherever the day layout last placed it.
 */
package ZallaTia.Controls.Calendar.Views.DisplayViews.Day;

import ZallaTia.Common.Service.Binary.IBinaryService;
import ZallaTia.Controls.Calendar.Drawer.TextDrawer;
import ZallaTia.Controls.Calendar.Items.EventItem;
import ZallaTia.Controls.Calendar.Paints.CalendarPaints;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Data.DataRow;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class DayEvent extends EventItem {

    private final static float LineBorder = 2f;
    /**
     * Width of the icon column. The text column starts after it plus the border and the left
     * padding.
     */
    private final static float IconAndTextWidth = DisplayMeasure.getInstance().scalePixelLength(45f);
    private final static float TextPadding = DisplayMeasure.getInstance().scalePixelLength(5.0f);
    private final static float LeftTextPadding = DisplayMeasure.getInstance().scalePixelLength(8.0f);



    private Bitmap _image;

    //region Constructor
    public DayEvent(Resources resources, DataRow eventRow, IBinaryService binary, CalendarPaints calendarPaints) {
        super(resources, eventRow, binary, calendarPaints);
    }
    //endregion

    @Override
    public void draw(Canvas canvas)
    {
        drawBackground(canvas);
        drawIconAndText(canvas);
        drawHeaderAndDescription(canvas);
    }

    private void drawBackground(Canvas canvas)
    {
        Paint backgroundPaint = _calendarPaints.getEventBackgroundPaint();

        int priority = getPriority();
        // The event background paint gets a new gradient shader on every draw, spanning this
        // item's top to bottom and chosen by its priority.
        backgroundPaint.setShader(createLinearGradient(getBeginY(), getEndY(), priority));

        canvas.drawRoundRect(new RectF(getBeginX(), getBeginY(), getEndX(), getEndY()), BackgroundRound, BackgroundRound, backgroundPaint);
    }

    private void drawHeaderAndDescription(Canvas canvas)
    {
        Paint headerPaint = _calendarPaints.getHeaderTextPaint();
        float headerTextSize = headerPaint.getTextSize();

        Paint descriptionPaint = _calendarPaints.getDescriptionTextPaint();
        float descriptionTextSize = descriptionPaint.getTextSize();

        Paint detailsPaint = _calendarPaints.getDetailsTextPaint();

        float beginX = getBeginX() + BackgroundBorder + IconAndTextWidth + LeftTextPadding;
        // The first baseline is one header text size below the top border.
        float beginY = getBeginY() + BackgroundBorder + headerTextSize;
        float endX   = getEndX();
        float endY   = getEndY() - BackgroundBorder;

        //PartyName
        TextDrawer.drawText(canvas, getPartyName(), beginX, endX, beginY, headerPaint, false);
        beginY += TextPadding + descriptionTextSize;

        //Header
        beginY = TextDrawer.drawTextWrapped(canvas, getHeader(), beginX, endX, beginY, endY, descriptionPaint, false);
        beginY += TextPadding;

        //Place
        TextDrawer.drawTextWrapped(canvas, getAddress(), beginX, endX, beginY, endY, detailsPaint, false);

        headerPaint.setStrikeThruText(false);
    }

    private void drawIconAndText(Canvas canvas) {
        // Without a big icon, nothing is drawn in the icon column, neither divider nor second
        // header.
        _image = getEventBigIcon();
        if (_image != null)
        {
            int IconHeight = _image.getHeight();
            float halfIconWidth = _image.getWidth()/2f;
            float halfIconHeight = IconHeight/2f;

            float x1 = getBeginX();
            float y1 = getBeginY() + LineBorder;

            float x2 = getBeginX() + IconAndTextWidth;
            float y2 = getEndY() - LineBorder;

            // An item no wider than the icon column gets neither divider nor icon.
            if (getEndX() - getBeginX() <= (x2 - x1)) return;

            canvas.drawLine(x2, y1, x2, y2, _calendarPaints.getWhiteLinePaint());

            float eventHeight = getEndY() - getBeginY();
            float xHalfImageText = IconAndTextWidth/2;
            float yHalfImageText = eventHeight/2;

            Paint secondHeaderPaint = _calendarPaints.getSecondHeaderPaint();
            String secondHeader = getSecondHeader();
            float secondHeaderHeight = secondHeaderPaint.getTextSize();
            // Short items, with a height under the column width, show only the icon, centred in
            // the column. Taller items put the icon just above the middle and the second header
            // 1.3 text sizes below the middle.
            if (eventHeight < IconAndTextWidth)
            {
                x1 = getBeginX () + xHalfImageText - halfIconWidth;
                y1 = getBeginY () + yHalfImageText - halfIconHeight;
                canvas.drawBitmap(_image, x1, y1, null);
            }else
            {
                x1 = getBeginX() + xHalfImageText - halfIconWidth;
                y1 = getBeginY() + yHalfImageText - IconHeight;
                canvas.drawBitmap(_image, x1, y1, null);

                y1 = getBeginY() + yHalfImageText;
                y1 += secondHeaderHeight * 1.3f;

                x1 = getBeginX();
                x2 = x1 + IconAndTextWidth;
                TextDrawer.drawText(canvas, secondHeader, x1, x2, y1, secondHeaderPaint, true);

            }

        }

    }

}
