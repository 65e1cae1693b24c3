/*
 * Fills the image columns of calendar list rows from the binary provider and adds a status badge
 * to the big icon column. For each image cell, the row's id selects a bitmap; three ids are
 * fetched as drawables and converted. For the CalendarBigIconId column, the Completed value picks
 * a green check or a red rejected badge, merged into the bottom-right corner. The two badge
 * bitmaps are decoded once and kept in static fields shared by all adapter instances.
 */
package ZallaTia.Controls.Calendar.Views.DisplayViews.List;

import ZallaTia.Common.Bitmap.BitmapMerge;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.MultiRowList.Adapter.AdapterParameters;
import ZallaTia.Controls.MultiRowList.Adapter.DataTableAdapter;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.R;
import ZallaTia.Data.DataRow;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;

public class CalendarAdapter extends DataTableAdapter
{

	/**
	 * Column read as the status: 1 means done, 2 means rejected, and any other value, including
	 * the fallback 0, leaves the icon unchanged.
	 */
	private static final String StatusMapping = "Completed";
	private static final int StatusDone = 1;
	private static final int StatusRejected = 2;

	/**
	 * Static, so the badges are decoded once and reused by every adapter; initializeIcons fills
	 * each only while it is still null.
	 */
	private static Bitmap IconDone;
	private static Bitmap IconRejected;

	public static final String HeaderColumnMapping = "Header";
	public static final String IconColumnMapping = "CalendarBigIconId";

	public CalendarAdapter(AdapterParameters parameters) throws Exception
	{
		super(parameters);

		initializeIcons();
	}

	private void initializeIcons()
	{
		Resources resources = _parameters.context.getResources();

		if (IconDone == null)
		{
			IconDone = BitmapFactory.decodeResource(resources, R.drawable.check_green);
		}

		if (IconRejected == null)
		{
			IconRejected = BitmapFactory.decodeResource(resources, R.drawable.rejected_red);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected boolean fillImageColumnData(DataRow row, View view, IColumnInfo columnInfo, String mappingName) throws Exception
	{
		boolean result = false;

		// The cell view must be a Panel whose first child is the ImageView, or the casts throw.
		Panel wrapperPanel = (Panel)view;
		ImageView image = (ImageView)wrapperPanel.getChildAt(0);

		// A null id clears the image and returns false, so the cell counts as not filled.
		Integer id = row.getValueAsInt(mappingName);

		if (id != null)
		{
			result = true;
			// These three ids are loaded as Drawables and converted to bitmaps; every other id is
			// fetched directly as a bitmap.
			Bitmap bitmap;
			// specjalne id - obraz pobierany jako Drawable
			if (id == 1277 || id == 1278 || id == 1280)
			{
				Drawable customDrawable = _parameters.binaryDataProvider.getDrawable(id);
				bitmap = _parameters.binaryDataProvider.drawableToBitmap(customDrawable);
			}
			else
			{
				bitmap = _parameters.binaryDataProvider.getBitmap(id);
			}

			// CalendarBigIconId
			if (mappingName.equals(IconColumnMapping))
			{
				// Only the big icon column gets the status badge; other image columns show the
				// plain bitmap.
				bitmap = getImageByStatus(bitmap, row);
			}

			image.setImageBitmap(bitmap);
			// CENTER_INSIDE shrinks the bitmap to fit the cell without cropping and never enlarges
			// it.
			image.setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
		}
		else
		{
			image.setImageBitmap(null);
		}

		return result;
	}

	private Bitmap getImageByStatus(Bitmap bitmap, DataRow row)
	{
		Bitmap resultBitmap = bitmap;
		int completedId = getStatusId(row);

		switch (completedId)
		{
		case StatusDone:
			resultBitmap = getIconDone(bitmap);
			break;
		case StatusRejected:
			resultBitmap = getIconRejected(bitmap);
			break;
		default:
			break;
		}

		return resultBitmap;
	}

	private Bitmap getIconRejected(Bitmap bitmap)
	{
		// The rejected badge is merged onto the bottom-right of the base icon, and the merged
		// bitmap is what the cell shows.
		Bitmap result = BitmapMerge.merge(bitmap, IconRejected, BitmapMerge.Align.BottomRight);

		return result;
	}

	private Bitmap getIconDone(Bitmap bitmap)
	{
		Bitmap result = BitmapMerge.merge(bitmap, IconDone, BitmapMerge.Align.BottomRight);

		return result;
	}

	private int getStatusId(DataRow row)
	{
		// The default 0 means no badge. A missing column, or a null value that fails unboxing,
		// throws; the error is logged and the row keeps its plain icon.
		int completed = 0;
		try
		{
			completed = row.getValueAsInt(StatusMapping);
		}
		catch (Exception e)
		{
			ExceptionHandler.logException(e, "Brak statusu dla zdarzenia kalendarza.");
		}

		return completed;
	}
}
