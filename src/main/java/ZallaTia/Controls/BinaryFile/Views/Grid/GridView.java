/*
 * Shows binary file items as a grid of square thumbnails whose column count adapts to the space it
 * gets. Each constructor stores the click callback and applies the background and full-size
 * layout. That way the callback is in place before setDataSource builds the GridViewAdapter that
 * receives it. After every measure pass, onMeasure derives the cell size from the measured bounds,
 * pushes it into the adapter and sets the column count.
 */
package ZallaTia.Controls.BinaryFile.Views.Grid;

import ZallaTia.Controls.BinaryFile.BinaryFileItem;
import ZallaTia.Controls.BinaryFile.Listeners.OnSelectedBinaryFile;
import ZallaTia.Controls.BinaryFile.Views.IDisplayView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;

import java.util.List;

public class GridView extends android.widget.GridView implements IDisplayView
{
	/**
	 * Cells along the shorter side: the cell size is the smaller measured dimension divided by
	 * this.
	 */
	private static final int NumColumns = 3;
	
	private static final int BackgroundColor = Color.rgb(242, 243, 244); // TODO: _DefaultStyle.
	
	private GridViewAdapter        _adapter;
	private OnSelectedBinaryFile  _onReviewClicked;

	public GridView(Context context, OnSelectedBinaryFile onReviewClicked)
	{
		super(context);
		initialize(context, onReviewClicked);
	}

	public GridView(Context context, AttributeSet attrs, OnSelectedBinaryFile onReviewClicked)
	{
		super(context, attrs);
		initialize(context, onReviewClicked);
	}

	public GridView(Context context, AttributeSet attrs, int defStyle, OnSelectedBinaryFile onReviewClicked)
	{
		super(context, attrs, defStyle);
		initialize(context, onReviewClicked);
	}

	private void initialize(Context context, OnSelectedBinaryFile onReviewClicked)
	{
		this._onReviewClicked = onReviewClicked;
		
		this.setBackgroundColor(BackgroundColor);
		// Matching the cache color hint to the background keeps the area behind items the same
		// color while scrolling.
		this.setCacheColorHint(BackgroundColor);
		this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		this.setGravity(Gravity.CENTER);
	}
	
	@Override
	public void setDataSource(List<BinaryFileItem> data) throws Exception
	{
		Context context = this.getContext();
		_adapter = new GridViewAdapter(context, data, _onReviewClicked);
		this.setAdapter(_adapter);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		if (null != _adapter)
		{
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			
			// Possible pixel adjustment needed according to bitmap padding.
			int imageSize = Math.min(width, height) / NumColumns;
			
			// A zero size would make the column count divide by zero.
			if (imageSize > 0)
			{
				_adapter.setImageSize(imageSize);
				// Example: width 900 and height 1500 give a cell of 300 and 3 columns; rotated to
				// 1500 by 900, the cell stays 300 and the grid shows 5 columns.
				this.setNumColumns(width / imageSize);
			}
		}
	}
}
