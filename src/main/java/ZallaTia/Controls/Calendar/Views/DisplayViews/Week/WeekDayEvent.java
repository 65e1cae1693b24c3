/*
 * Draws one event block in the week view: a rounded rectangle filled with a gradient built from
 * the block's height and the event's priority, then an icon centred in it when one fits. The start
 * and end dates come from the base event item until they are set here; after that the set values
 * are returned.
 */
package ZallaTia.Controls.Calendar.Views.DisplayViews.Week;

import ZallaTia.Common.Service.Binary.IBinaryService;
import ZallaTia.Controls.Calendar.Items.EventItem;
import ZallaTia.Controls.Calendar.Paints.CalendarPaints;
import ZallaTia.Data.DataRow;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Date;

class WeekDayEvent extends EventItem
{
	/**
	 * Holds the last icon fetched by drawIcon; it is reassigned on every draw.
	 */
	private Bitmap _image;	
	/**
	 * A null here means getStartDate falls back to the base item's value; setBeginDate fills it.
	 */
	private Date _startDate		= null;
	private Date _endDate		= null;
	
	public WeekDayEvent(Resources resources, DataRow row, IBinaryService binaryService, CalendarPaints paints)
	{
		super(resources, row, binaryService, paints);
	}

	@Override
	public void draw(Canvas canvas)
	{
		drawBackground(canvas);
		drawIcon(canvas);
	}
	
	private void drawIcon(Canvas canvas)
	{
		// The block size comes from the coordinates held by the base item, and the halves are used
		// to centre the icon.
		float width 	= getEndX() - getBeginX();
		float height 	= getEndY() - getBeginY();
		float halfWidth = width / 2;
		float halfHeight = height / 2;
		
		_image = getEventSmallIcon();
		if (_image != null)
		{
			int imageWidth 	= _image.getWidth();
			int imageHeight = _image.getHeight();
			
			int smallImageWidth 	= 0;
			int smallImageHeight 	= 0;
			
			Bitmap smallImage = getEventUltraSmallIcon();
			if (smallImage != null)
			{
				smallImageWidth 	= smallImage.getWidth();
				smallImageHeight 	= smallImage.getHeight();
			}
			
			// The regular icon is used, centred at the top, only when it is narrower than the
			// block; its height is not checked. Otherwise the tiny icon is centred both ways if it
			// is shorter than the block. For example, a 30 px wide block with a 32 px icon falls
			// back to the tiny icon, and if neither fits nothing is drawn.
			if (imageWidth < width)
				canvas.drawBitmap(_image, getBeginX() + halfWidth - imageWidth / 2.0F, getBeginY(), null);
			else if (smallImage != null && smallImageHeight < height)
				canvas.drawBitmap(smallImage, getBeginX() + halfWidth - smallImageWidth / 2.0F, getBeginY() + halfHeight - smallImageHeight / 2.0F, null);
		}
	}

	private void drawBackground(Canvas canvas)
	{
		Paint paint = _calendarPaints.getEventBackgroundPaint();
		
		int priority = getPriority();
		// The gradient spans only this block's top to bottom, so every block shows its full colour
		// range whatever its height.
		paint.setShader(createLinearGradient(getBeginY(), getEndY(), priority));
		
		canvas.drawRoundRect(new RectF(getBeginX(), getBeginY(), getEndX(), getEndY()), BackgroundRound, BackgroundRound, paint);
	}
	
	@Override
	public Date getEndDate() 
	{
		if (_endDate == null)
			return super.getEndDate();
		
		return _endDate;
	}
	
	@Override
	public Date getStartDate() 
	{
		if (_startDate == null)
			return super.getStartDate();
		
		return _startDate;
	}
	
	public void setEndDate(Date date)
	{
		_endDate = date;
	}
	
	public void setBeginDate(Date date)
	{
		_startDate = date;
	}
}
