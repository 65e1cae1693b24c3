/*
 * Adapts an IDataSource to list rows and shows for each row the text of the column named by
 * displayMapping. Single mode builds TextView rows. Multiple mode builds a Panel holding a Label
 * at index 0 and a non-clickable CheckBox at index 1. Any other mode produces a blank View that is
 * left unbound. Each bind installs a row click listener that calls the registered
 * OnItemClickListener with a null parent and the row's item id; in multiple mode it toggles the
 * check box first and passes it as the view. Binding errors are sent to ExceptionHandler and the
 * row is shown as an empty View.
 */
package ZallaTia.Controls.ChoiceList;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.R;
import ZallaTia.Data.DataRow;
import ZallaTia.DataSource.IDataSource;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChoiceListDataSourceAdapter extends BaseAdapter
{
	/**
	 * These indexes must match the order of addView calls in createMultiView.
	 */
	private static final int   MultiRowCheckBoxIndex = 1;
	private static final int   MultiRowTextIndex     = 0;
	private static final int   VerticalPadding       = 16;
	private static final int   HorizontalPadding     = 15;
	private static final float ListTextSize          = 14.0f;
	private static final int   ListTextColor         = Color.rgb(0, 0, 0);
	/**
	 * Scaled once, when the class loads.
	 */
	private static final int   RowHeight             = DisplayMeasure.getInstance().scalePixelLength(60);
	
	private final Context              _context;
	private final IDataSource          _dataSource;
	private final String               _displayMapping;
	private       int                  _choiceMode;
	private       AdapterView.OnItemClickListener _onItemClickListener;
	
	/**
	 * List adapter based on a data source.
	 * @param context the parent activity.
	 * @param dataSource the data source.
	 * @param displayMapping the column name which is used as source data for list rows.
	 * @param choiceMode the choice mode.
	 */
	public ChoiceListDataSourceAdapter(Context context, IDataSource dataSource, String displayMapping, int choiceMode)
	{
		_context        = context;
		_dataSource     = dataSource;
		_displayMapping = displayMapping;
		_choiceMode     = choiceMode;
	}
	
	@Override
	public int getCount()
	{
		return _dataSource.getCount();
	}

	@Override
	public Object getItem(int position)
	{
		return _dataSource.getRow(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The cast assumes getRow returns DataRow instances.
		DataRow row = (DataRow)getItem(position);
		return row.getItemId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = null;
		 
		try
		{
			// A recycled view is reused as is, so its type must match the current mode for the
			// casts in fillViewWithData.
			view = convertView;
			if (view == null)
			{
				view = createView(); 
				if (view == null)
				{
					view = new View(_context);
				}
			}
			
			fillViewWithData(view, position);
		}
		catch(Exception e)
		{
			// A failing row becomes a blank View, so one bad row does not break the rest of the
			// list.
			ExceptionHandler.handleException(e);
			view = new View(_context);
		}
		
		return view;
	}
	
	/**
	 * The casts match the view types built by createView for the same mode. The two modes without
	 * a factory are left unbound.
	 */
	private void fillViewWithData(View view, int position)throws LibraryException
	{
		DataRow row = (DataRow)getItem(position);
		
		switch(_choiceMode)
		{
			case AbsListView.CHOICE_MODE_NONE:
				break;
				
			case AbsListView.CHOICE_MODE_MULTIPLE:
				fillMultiView((Panel)view, row, position);
				break;
				
			case AbsListView.CHOICE_MODE_MULTIPLE_MODAL:
				break;
				
			case AbsListView.CHOICE_MODE_SINGLE:
				fillSingleView((TextView)view, row, position);
				break;
		}
	}
	
	private void fillMultiView(Panel row, DataRow dataRow, int position)throws LibraryException
	{
		TextView label    = (TextView)row.getChildAt(MultiRowTextIndex);
		CheckBox checkBox = (CheckBox)row.getChildAt(MultiRowCheckBoxIndex);
		
		label.setText(dataRow.getValueAsString(_displayMapping));
		// The checked state is read from the data source on each bind, so recycled rows show the
		// current selection.
		checkBox.setIsChecked(_dataSource.isSelected(dataRow));
		row.setClickable(true);
		// The listener is replaced on every bind so that the captured position and row belong to
		// the row now shown.
		row.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View view)
			{
				// Only the check box changes here; selection in the data source is left to the
				// registered listener.
				boolean isPreviouslyChecked = checkBox.getIsChecked();
				checkBox.setIsChecked(!isPreviouslyChecked);
				
				if (_onItemClickListener != null)
				{
					// The parent argument is null, so listeners must not rely on it.
					_onItemClickListener.onItemClick(null, checkBox, position, dataRow.getItemId()); 
				}
			}
		});
	}
	
	private void fillSingleView(TextView view, DataRow dataRow, int position)throws LibraryException
	{
		view.setText(dataRow.getValueAsString(_displayMapping));
		view.setClickable(true);
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (_onItemClickListener != null)
				{
					_onItemClickListener.onItemClick(null, view, position, dataRow.getItemId());
				}
			}
		});
	}
	
	private View createView()
	{
		View view = null;
		
		switch(_choiceMode)
		{
			case AbsListView.CHOICE_MODE_NONE:
				break;
				
			case AbsListView.CHOICE_MODE_MULTIPLE:
				view = createMultiView();
				break;
				
			case AbsListView.CHOICE_MODE_MULTIPLE_MODAL:
				break;
				
			case AbsListView.CHOICE_MODE_SINGLE:
				view = createSingleView();
				break;
		}
		
		return view;
	}
	
	private View createMultiView()
	{
		Panel panel = new Panel(_context);
		panel.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, RowHeight));
		panel.setGravity(Gravity.CENTER_VERTICAL);
		panel.setBackgroundResource(R.drawable.list_selector_background);

		Label label = new Label(_context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		label.setLayoutParams(params);
		label.setTypeface(Typeface.NORMAL);
		label.setTextSize(ListTextSize);
		label.setTextColor(ListTextColor);
		
		CheckBox checkBox = new CheckBox(_context);
		checkBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Not clickable so that taps reach the panel's click listener.
		checkBox.setClickable(false);
		
		panel.addView(label);
		panel.addView(checkBox);
		
		// Padding values are raw pixels, unlike RowHeight, which is scaled.
		panel.setPadding(HorizontalPadding, VerticalPadding, HorizontalPadding, VerticalPadding);
		
		return panel;
	}
	
	private View createSingleView()
	{
		TextView textView = new TextView(_context);
		// The third argument is the AbsListView view type.
		textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, RowHeight, 1));
		textView.setTextSize(ListTextSize);
		textView.setTextColor(ListTextColor);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setPadding(HorizontalPadding, VerticalPadding, HorizontalPadding, VerticalPadding);
		
		return textView;
	}
	
	/**
	 * Sets the listener called when a row is clicked.
	 * @param listener the listener used during handling data clicked event.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		_onItemClickListener = listener;
	}
}
