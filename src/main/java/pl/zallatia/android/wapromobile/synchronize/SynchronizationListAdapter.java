/*
 * BaseAdapter for a list whose rows each show an icon next to a black text label. Callers add Item
 * objects with addItem and then call refreshAdapter so the ListView redraws. getView reuses
 * recycled row layouts through a ViewHolder stored in the layout's tag, and fillItem rebinds the
 * icon and text for each position.
 */
package pl.zallatia.android.wapromobile.synchronize;

import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SynchronizationListAdapter extends BaseAdapter 
{

	private static final int IconPadding = 15;
	private static final int RowPadding = 20;
	private static final float TextSize = 20f;
	private List<Item> _items = new ArrayList<Item>();
	private Context _context;
	
	public SynchronizationListAdapter(Context c)
	{
		super();
		_context = c;
	}
	
	@Override
	public int getCount() 
	{
		return _items.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// The position doubles as the id, so ids shift when items are added before existing ones.
		return position;
	}
	
	/**
	 * This does not notify the list view; call refreshAdapter after adding.
	 */
	public void addItem(Item item)
	{
		_items.add(item);
	}
	
	public void refreshAdapter()
	{
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{		
		// The cast and the tag lookup in fillItem rely on every row having been built by
		// createRowLayout. Rows from elsewhere would fail the cast or lack a ViewHolder.
		LinearLayout newView = (LinearLayout)convertView;
		if (newView == null)
		{			
			newView = createRowLayout();			
		}
		
		fillItem(newView, position);
		
		return newView;
	}

	private void fillItem(LinearLayout view, int position)
	{
		Item item = _items.get(position);
		ViewHolder vh = (ViewHolder)view.getTag();
		vh.imageView.setImageDrawable(item.icon);
		vh.label.setText(item.text);
	}
	
	private LinearLayout createRowLayout()
	{
		LinearLayout layout = new LinearLayout(_context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(0, RowPadding, 0, RowPadding);
		ImageView imageView = new ImageView(_context);
		imageView.setPadding(IconPadding, 0, IconPadding, 0);
		Label label = new Label(_context);
		label.setTextColor(Color.BLACK);
		label.setTextSize(TextSize);
		layout.addView(imageView);
		layout.addView(label);
		ViewHolder vh = new ViewHolder();
		vh.imageView = imageView;
		vh.label = label;
		layout.setTag(vh);
		
		return layout;
	}
	
	public static class Item
	{
		public Drawable icon;
		public String text;
	}
	
	public static class ViewHolder
	{
		ImageView imageView;
		Label label;
	}
}
