/*
 * Builds list rows for binary file items, each a fixed-size thumbnail, a name that fills the
 * remaining width, and an action button on the right. Clicking the row sends the item to the
 * review callback; clicking the action button sends it to the selection callback. Both find the
 * item through a shared ViewHolder tag that fillViewsWithData updates on each bind, so reused rows
 * report the item currently shown. Items without a value get a static sticker bitmap merged into
 * the thumbnail's bottom-right corner.
 */
package ZallaTia.Controls.BinaryFile.Views.List;

import ZallaTia.Common.Bitmap.BitmapMerge;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Files.BinaryFileType;
import ZallaTia.Controls.BinaryFile.BinaryFileItem;
import ZallaTia.Controls.BinaryFile.Listeners.OnSelectedBinaryFile;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.HorizontalSpacer;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ListViewAdapter extends BaseAdapter
{
	private final static int SmallPadding  = DisplayMeasure.getInstance().scalePixelLength(3);
	private final static int Padding  = DisplayMeasure.getInstance().scalePixelLength(10);
	private final static int ImageSize = DisplayMeasure.getInstance().scalePixelLength(70);	// TODO: _DefaultStyle
	private final static int BinaryFilePadding  = DisplayMeasure.getInstance().scalePixelLength(10);
	
	private final static int NameTextColor = Color.rgb(0, 0, 0); // TODO: _DefaultStyle
	
	/**
	 * Shared by all instances and decoded from resources by the first constructor call.
	 */
	private static Bitmap NoFile = null;
	
	private List<BinaryFileItem>  _dataSource = new ArrayList<BinaryFileItem>();
	private Context                _context;
	private OnSelectedBinaryFile _onSelectedBinaryFile;
	private OnSelectedBinaryFile _onReviewClicked;
	
	/**
	 * Fires for the action button, whose tag is the same ViewHolder as its row's, so it reports
	 * whatever item the row was last bound to.
	 */
	private View.OnClickListener _itemActionButtonClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			try
			{
				ViewHolder tag = (ViewHolder) view.getTag();
				BinaryFileItem file = tag.file;
				if (null != _onSelectedBinaryFile)
				{
					_onSelectedBinaryFile.selectedFile(file);
				}
			}
			catch (Exception exception)
			{
				ExceptionHandler.handleException(exception);
			}
		}
	};
	
	private View.OnClickListener _onItemClicked = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				ViewHolder tag = (ViewHolder) v.getTag();
				BinaryFileItem file = tag.file;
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
	
	/**
	 * One instance per created row, tagged on both the row and its action button; thumbnail and
	 * name are set once in createRow, while file changes on each bind.
	 */
	static class ViewHolder
	{
		BinaryFileItem file;
		ImageView      thumbnail;
		Label          name;	
	}
	
	public ListViewAdapter(Context context, List<BinaryFileItem> data, OnSelectedBinaryFile onSelectedBinaryFile, OnSelectedBinaryFile onReviewClicked) throws Exception
	{
		this._context = context;
		// The items are copied, so later changes to the caller's list are not seen here, and a
		// null list throws NullPointerException.
		this._dataSource.addAll(data);
		this._onSelectedBinaryFile = onSelectedBinaryFile;
		this._onReviewClicked = onReviewClicked;
		
		if (null == NoFile)
		{
			Resources resources = context.getResources();
			NoFile = BitmapFactory.decodeResource(resources, R.drawable.sticker);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LinearLayout resultView;
		
		try
		{
			// A view is reused only if it carries a ViewHolder tag; the empty fallback layout
			// returned after an error has none, so it is replaced rather than cast.
			if (convertView == null || !(convertView.getTag() instanceof ViewHolder))
			{
				resultView = createRow();
			}
			else
			{
				resultView = (LinearLayout) convertView;
			}
			
			ViewHolder views = (ViewHolder) resultView.getTag();
			fillViewsWithData(position, views);
		}
		catch (LibraryException e)
		{
			ExceptionHandler.handleException(e);
			// A bare layout keeps the list supplied with a view when binding fails, instead of
			// letting the exception escape into the list's layout pass.
			resultView = new LinearLayout(_context);
		}
		
		return resultView;
	}
	
	private LinearLayout createRow()
	{
		ViewHolder views = new ViewHolder();
		
		LinearLayout row = new LinearLayout(_context);
		row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		row.setClickable(true);
		row.setOnClickListener(_onItemClicked);
		// The holder is tagged before its fields are filled; since the tag is the same object, the
		// assignments below are still seen through it.
		row.setTag(views);
		
		ImageView thumbnail = new ImageView(_context);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ImageSize, ImageSize);
		thumbnail.setLayoutParams(imageParams);
		
		Label name = new Label(_context);
		// Width MATCH_PARENT with weight 1 lets the name take whatever width the fixed thumbnail
		// and the wrap-content action button leave.
		LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		name.setLayoutParams(nameParams);
		name.setPadding(Padding, SmallPadding, SmallPadding, Padding);
		name.setGravity(Gravity.CENTER_VERTICAL);
		name.setTextColor(NameTextColor);
		
		LinearLayout actionButton = createActionButton(views);
		
		row.addView(thumbnail);
		row.addView(name);
		row.addView(actionButton);
		
		views.thumbnail = thumbnail;
		views.name = name;
		row.setTag(views);
		
		return row;
	}
	
	private LinearLayout createActionButton(ViewHolder views)
	{
		LinearLayout actionButton = new LinearLayout(_context);
		actionButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		actionButton.setGravity(Gravity.CENTER);
		actionButton.setPadding(Padding, 0, Padding, 0);
		actionButton.setClickable(true);
		actionButton.setOnClickListener(_itemActionButtonClick);
		actionButton.setTag(views);
		
		HorizontalSpacer spacer = new HorizontalSpacer(_context);
		
		Resources resources = _context.getResources();
		
		ImageView imageView = new ImageView(_context);
		imageView.setPadding(Padding, 0, 0, 0);
		imageView.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.ico_more_horizontal));

		actionButton.addView(spacer);
		actionButton.addView(imageView);
		
		return actionButton;
	}
	
	private void fillViewsWithData(int position, ViewHolder views) throws LibraryException
	{
		ImageView imageView = views.thumbnail;
		Label name = views.name;
		
		BinaryFileItem file = (BinaryFileItem)getItem(position);
		String fileName = file.getName();
		Bitmap image;
		if (file.hasValue())
		{
			image = file.getThumbnail();
		}
		else
		{
			image = BitmapMerge.merge(file.getThumbnail(), NoFile, BitmapMerge.Align.BottomRight);
		}
		
		imageView.setImageBitmap(image);
		name.setText(fileName);
		
		// Every type but Photo gets an inset; the zero branch matters because a recycled row may
		// still carry the inset from a non-Photo item.
		if (file.getBinaryFileType() != BinaryFileType.Photo)
		{
			imageView.setPadding(
				BinaryFilePadding, 
				BinaryFilePadding, 
				BinaryFilePadding, 
				BinaryFilePadding);
		}
		else //Photo
		{
			imageView.setPadding(0, 0, 0, 0);
		}
		
		// Both click listeners read the item from here, so this ties clicks to the item now
		// displayed.
		views.file = file;
	}
	
	@Override
	public int getCount()
	{
		return _dataSource.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return _dataSource.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	public void refreshAdapter()
	{
		// Redraws from the copied list, so it reflects changes to the items themselves but not
		// additions or removals made to the caller's original list.
		this.notifyDataSetChanged();
	}
}
