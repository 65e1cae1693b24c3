/*
 * Shows binary file items as a vertical list and hands them to a ListViewAdapter. It carries two
 * callbacks: one for a row's action button and one for a click on the row itself. Each constructor
 * stores both before setDataSource can pass them on.
 */
package ZallaTia.Controls.BinaryFile.Views.List;

import ZallaTia.Controls.BinaryFile.BinaryFileItem;
import ZallaTia.Controls.BinaryFile.Listeners.OnSelectedBinaryFile;
import ZallaTia.Controls.BinaryFile.Views.IDisplayView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.AbsListView;

import java.util.List;

public class ListView extends android.widget.ListView implements IDisplayView
{
	/**
	 * Also set as the cache color hint so the area behind rows keeps this color while scrolling.
	 */
	private static final int BackgroundColor = Color.rgb(242, 243, 244); // TODO: _DefaultStyle.
	
	private OnSelectedBinaryFile        _onSelectedBinaryFile;
	/**
	 * Called with the item when a row is clicked, as opposed to _onSelectedBinaryFile, which the
	 * action button uses.
	 */
	private OnSelectedBinaryFile        _onReviewClicked; 
	private ListViewAdapter       _adapter;
	
	public ListView(Context context, OnSelectedBinaryFile onSelectedBinaryFile, OnSelectedBinaryFile onReviewClicked)
	{
		super(context);
		initialize(context, onSelectedBinaryFile, onReviewClicked);
	}

	public ListView(Context context, AttributeSet attrs, OnSelectedBinaryFile onSelectedBinaryFile, OnSelectedBinaryFile onReviewClicked)
	{
		super(context, attrs);
		initialize(context, onSelectedBinaryFile, onReviewClicked);
	}

	public ListView(Context context, AttributeSet attrs, int defStyle, OnSelectedBinaryFile onSelectedBinaryFile, OnSelectedBinaryFile onReviewClicked)
	{
		super(context, attrs, defStyle);
		initialize(context, onSelectedBinaryFile, onReviewClicked);
	}
	
	private void initialize(Context context, OnSelectedBinaryFile onSelectedBinaryFile, OnSelectedBinaryFile onReviewClicked)
	{
		this._onSelectedBinaryFile = onSelectedBinaryFile;
		this._onReviewClicked = onReviewClicked;
		
		this.setBackgroundColor(BackgroundColor);
		this.setCacheColorHint(BackgroundColor);
		this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public void setDataSource(List<BinaryFileItem> data) throws Exception
	{
		Context context = this.getContext();
		// Each call replaces the adapter with one built from the given list, using the callbacks
		// stored at construction.
		_adapter = new ListViewAdapter(context, data, _onSelectedBinaryFile, _onReviewClicked);
		this.setAdapter(_adapter);
	}	
}
