/*
 * Supplies list rows for a set of document kinds, each row an icon followed by black text. addItem
 * only appends an item, so refreshAdapter must be called afterwards to notify the list. getView
 * reuses a recycled row when one is given and otherwise builds a row in createRowLayout, which
 * stores a ViewHolder in the row's tag for fillItem to read.
 */
package pl.zallatia.android.wapromobile.activity.document;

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

/*
 	Widok menu dla rodzaju dokumentów
 */
public class DocumentTypeListAdapter extends BaseAdapter {
	/**
	 * Data for one row, shown exactly as the caller sets it.
	 */
	public static class Item {
		public Drawable icon;
		public String text;
	}

	/**
	 * Keeps a row's child views so that fillItem can reach them without searching the layout.
	 */
	public static class ViewHolder {
		ImageView imageView;
		Label label;
	}

	private List<Item> _items = new ArrayList<Item>();
	private Context _context;

	private static final float TextSize = 20;
	private static final int IconPadding = 15;
	private static final int RowPadding = 20;

	public DocumentTypeListAdapter(Context context) {
		_context = context;
	}

	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public Object getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes if items are inserted before it.
		return position;
	}

	public void addItem(Item item) {
		_items.add(item);
	}

	public void refreshAdapter() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast relies on every recycled row coming from createRowLayout, because fillItem
		// expects a ViewHolder in the row's tag.
		LinearLayout layout = (LinearLayout) convertView;
		if (layout == null) {
			layout = createRowLayout();
		}
		fillItem(layout, position);
		return layout;
	}

	private void fillItem(LinearLayout layout, int position) {
		Item item = _items.get(position);
		ViewHolder holder = (ViewHolder) layout.getTag();
		holder.imageView.setImageDrawable(item.icon);
		holder.label.setText(item.text);
	}

	private LinearLayout createRowLayout() {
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
		ViewHolder holder = new ViewHolder();
		holder.imageView = imageView;
		holder.label = label;
		layout.setTag(holder);
		return layout;
	}
}
