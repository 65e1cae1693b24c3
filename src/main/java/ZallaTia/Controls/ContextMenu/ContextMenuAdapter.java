package ZallaTia.Controls.ContextMenu;

import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter dla kontrolki wyświetlającej zawartość menu
 */
public class ContextMenuAdapter extends BaseAdapter {

	/**
	 * Domyślny styl czcionki elementu listy
	 */
	private static final Typeface DefaultTextStyle = Typeface.DEFAULT;

	/**
	 * Domyślny rozmiar czcionki
	 */
	private static final float DefaultTextSize = 14.7f;

	/**
	 * Domyślny kolor tekstu
	 */
	private static final int DefaultTextColor = Color.BLACK;

	/**
	 * Marginesy wewnętrzne wiersza listy
	 */
	private static final int LEFT_RIGHT_PADDING = DisplayMeasure.getInstance().scalePixelLength(10);
	/**
	 * Both paddings are 10 scaled through DisplayMeasure, so rows keep the same spacing across
	 * screen densities.
	 */
	private static final int TOP_BOTTOM_PADDING = DisplayMeasure.getInstance().scalePixelLength(10);

	/**
	 * Kontekst aplikacji
	 */
	private Context _context;

	/**
	 * Lista menu kontekstowego
	 */
	private List<ContextMenuItem> _originalItems = new ArrayList<>();

	/**
	 * Lista widocznych pozycji menu
	 */
	private List<ContextMenuItem> _displayedItems = new ArrayList<>();

	private View.OnClickListener _clickListener;

	/**
	 * Inicjalizuje obiekt adaptera
	 * @param context Kontekst aplikacji
	 * @param clickListener Listener z obsługą kliknięcia
	 */
	public ContextMenuAdapter(Context context, View.OnClickListener clickListener) {
		super();
		_context = context;
		_clickListener = clickListener;
	}

	/**
	 * Dodaje element do listy
	 * @param contextMenuItem Element listy
	 */
	public void addItem(ContextMenuItem contextMenuItem) {
		if (contextMenuItem != null) {
			// The adapter keeps its own copy of the items; the display list is rebuilt on each
			// change, but the caller still has to call notifyDataSetChanged.
			_originalItems.add(contextMenuItem);
			updateDisplayItems();
		}
	}

	/**
	 * Czyści listę
	 */
	public void clear() {
		// Both lists are emptied together so getCount and getItem stay consistent with the
		// original list.
		_originalItems.clear();
		_displayedItems.clear();
	}

	@Override
	public int getCount() {
		return _displayedItems.size();
	}

	@Override
	public Object getItem(int position) {
		return _displayedItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position among visible items, so it changes when items above are
		// hidden or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled; fillItemWithData must reset every attribute because a reused label
		// still carries the previous item's text, colour and icon.
		if (convertView == null) {
			convertView = createItem();
		}
		fillItemWithData(convertView, position);
		return convertView;
	}

	/**
	 * Usuwa element z listy
	 * @param contextMenuItem Element listy
	 */
	public void removeItem(ContextMenuItem contextMenuItem) {
		if (contextMenuItem != null) {
			_originalItems.remove(contextMenuItem);
			updateDisplayItems();
		}
	}

	/**
	 * Ustawia elementy listy
	 * @param items kolekcja elementów listy
	 */
	public void setItems(List<ContextMenuItem> items) {
		if (items != null) {
			_originalItems.clear();
			// The given list is copied, so later changes to the caller's list are not seen here; a
			// null argument leaves the current items untouched.
			_originalItems.addAll(items);
			updateDisplayItems();
		}
	}

	/**
	 * Odświeża listę widocznych pozycji menu
	 */
	public void updateDisplayItems() {
		// Only visible items are shown; positions used by getView and getItem index this filtered
		// list, not the original one.
		_displayedItems.clear();

		for (ContextMenuItem item : _originalItems) {
			if (item.isVisible()) {
				_displayedItems.add(item);
			}
		}
	}

	/**
	 * Tworzenie pojedynczego wiersza opcji menu
	 *
	 * @return Kontrolka pojedynczego wiersza menu
	 */
	private View createItem() {

		// kontrolka pojedynczego wiersza
		Label label = new Label(_context);
		label.setClickable(true);
		// The click listener sits on the label itself, not on ListView item clicks, so clicks are
		// reported with the row view whose tag holds the item.
		label.setOnClickListener(_clickListener);
		label.setBackgroundResource(R.drawable.list_selector_background);
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setPadding(ContextMenuAdapter.LEFT_RIGHT_PADDING, ContextMenuAdapter.TOP_BOTTOM_PADDING, ContextMenuAdapter.LEFT_RIGHT_PADDING, ContextMenuAdapter.TOP_BOTTOM_PADDING);
		label.setLayoutParams(new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
		label.setTextSize(ContextMenuAdapter.DefaultTextSize);
		label.setTextColor(ContextMenuAdapter.DefaultTextColor);

		// tag definiujący zawartość wiersza
		ViewHolder holder = new ViewHolder();
		holder.label = label;

		label.setTag(holder);

		return label;
	}

	/**
	 * Wypełnia wiersz listy danymi
	 *
	 * @param itemView Kontrolka wiersza listy
	 * @param position Pozycja na liscie
	 */
	private void fillItemWithData(View itemView, int position) {
		// holder zawierający elementy wiersza listy
		ViewHolder holder = (ViewHolder)itemView.getTag();

		// opcja menu reprezentująca wiersz
		ContextMenuItem contextMenuItem = _displayedItems.get(position);

		holder.item = contextMenuItem;
		Label label = holder.label;
		// A disabled item renders its label disabled, which also stops the label from reacting to
		// clicks.
		label.setEnabled(contextMenuItem.isEnabled());
		label.setText(contextMenuItem.getText());

		setupTextAttributes(label, contextMenuItem);

		// ustawienie grafiki
		label.setCompoundDrawablesWithIntrinsicBounds(contextMenuItem.getImage(), null, null, null);
	}

	/**
	 * Ustawia atrybuty tekstu
	 * @param label Kontrolka wiersza
	 * @param item Element listy
	 */
	private void setupTextAttributes(Label label, ContextMenuItem item) {
		// ustawienia kolorów
		label.setTextColor(item.getTextColor() == null ? ContextMenuAdapter.DefaultTextColor : item.getTextColor());

		// ustawienie rozmiaru czcionki
		label.setTextSize(item.getTextSize() == null ? ContextMenuAdapter.DefaultTextSize : item.getTextSize());

		// ustawienie stylu czcionki
		label.setTypeface(item.getTextStyle() == null ? ContextMenuAdapter.DefaultTextStyle : item.getTextStyle());

	}

	/**
	 * Przechowuje w sobie dane związane z kontrolkami wiersza menu
	 */
	static class ViewHolder {

		/**
		 * Pozycja menu.
		 */
		ContextMenuItem item;

		/**
		 * Kontrolka tekstowa pojedynczej pozycji menu.
		 */
		Label label;

	}

}
