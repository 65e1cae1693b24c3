/*
 * Supplies one clickable square ImageView per binary file item for the grid, showing the item's
 * thumbnail. Items without a value also get a sticker merged into the bottom-right corner.
 * Clicking a cell reads the item from the view's tag and passes it to the callback given at
 * construction. The sticker bitmap is static: the first instance constructed decodes it, and every
 * later instance shares it.
 */
package ZallaTia.Controls.BinaryFile.Views.Grid;

import ZallaTia.Common.Bitmap.BitmapMerge;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Files.BinaryFileType;
import ZallaTia.Controls.BinaryFile.BinaryFileItem;
import ZallaTia.Controls.BinaryFile.Listeners.OnSelectedBinaryFile;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class GridViewAdapter extends BaseAdapter 
{
	private final static int BinaryFilePadding = DisplayMeasure.getInstance().scalePixelLength(25);
	
	private static Bitmap 				  NoFile = null;
	
	private List<BinaryFileItem> _dataSource = new ArrayList<BinaryFileItem>();
	private Context 				   	  _context;
	private OnSelectedBinaryFile   _onReviewClicked;
	
	/**
	 * Cell side in pixels for new views. GridView.onMeasure overwrites it with the computed cell
	 * size, so the scaled 70 only holds until the first measure.
	 */
	private int _imageSize = DisplayMeasure.getInstance().scalePixelLength(70);
	
	private View.OnClickListener _onClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View view) 
		{
			try
			{
				BinaryFileItem file = (BinaryFileItem) view.getTag();
				if (null != _onReviewClicked)
				{
					_onReviewClicked.selectedFile(file);
				}
			}
			catch (Exception exception)
			{
				ExceptionHandler.handleException(exception);
			}
		}
	};
	
	public GridViewAdapter(Context context, List<BinaryFileItem> data, OnSelectedBinaryFile onReviewClicked) throws Exception
	{
		this._context = context;
		// The caller's list is kept by reference, not copied, so later changes to it are what
		// getCount and getView read.
		this._dataSource = data;
		this._onReviewClicked = onReviewClicked;
		
		if (null == NoFile)
		{
			Resources resources = context.getResources();
			NoFile = BitmapFactory.decodeResource(resources, R.drawable.sticker);
		}
	}

	public int getCount() 
	{
		return _dataSource.size();
	}

	public Object getItem(int position) 
	{
		return _dataSource.get(position);
	}

	public long getItemId(int position) 
	{
		return position;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		// -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, which keeps the grid from recycling these
		// views, so cells are normally built fresh with the current _imageSize.
		return -1;
	}

	// Reuses the recycled ImageView or creates a new one for the item
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ImageView imageView;
		if (null == convertView) 
		{
			imageView = new ImageView(_context);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Layout params are set only here, so a size change from setImageSize affects only
			// views created afterwards.
			imageView.setLayoutParams(new AbsListView.LayoutParams(_imageSize, _imageSize));
			imageView.setClickable(true);
			imageView.setOnClickListener(_onClickListener);
		} 
		else 
		{
			imageView = (ImageView) convertView;
		}

		setImageData(position, imageView);
		return imageView;
	}
	
	private void setImageData(int position, ImageView image)
	{
		BinaryFileItem file = _dataSource.get(position);
		
		Bitmap bitmap;
		if (file.hasValue())
		{
			bitmap = file.getThumbnail();
		}
		else
		{
			bitmap = BitmapMerge.merge(file.getThumbnail(), NoFile, BitmapMerge.Align.BottomRight);
		}
		
		image.setImageBitmap(bitmap);
		// The click listener reads the item back from this tag.
		image.setTag(file);
		
		if (file.getBinaryFileType() == BinaryFileType.File)
		{
			image.setPadding(
				BinaryFilePadding, 
				BinaryFilePadding, 
				BinaryFilePadding, 
				BinaryFilePadding);
		}
		else
		{
			// Non-File items show edge to edge; the explicit zero clears any inset a reused view
			// kept from a File item.
			image.setPadding(0, 0, 0, 0);
		}
	}

	public void setImageSize(int value)
	{
		this._imageSize = value;
	}
}
