package ZallaTia.Controls;

import ZallaTia.Common.IColumnInfo;
import ZallaTia.DataSource.IDataSource;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;

import java.util.Iterator;

/**
 * List control fed by a data source, with columns, title, and empty list text.
 */
public interface IListViewControl {
	public void setDataSource(IDataSource dataSource) throws Exception;
	public Iterator<IColumnInfo> getColumnIterator();
	/**
	 * Rebuilds the columns from the current data source.
	 */
	public void refreshColumns() throws Exception;
	public void setTitle(String title);
	/**
	 * Ustawia własny tekst, który pojawi się na liście w przypadku braku
	 * danych. (może ustawić go tez datasource)
	 * @param message
	 *            Nowy komunikat
	 */
	public void setCustomText(String message);
	// Content
	public void setAdapter(ListAdapter adapter);

	public void setBackgroundColor(int color);

	public void setCacheColorHint(int cacheColorHint);

	// LayoutParams
	public void setLayoutParams(ViewGroup.LayoutParams layoutParams);

	public void setClickable(boolean clickable);

	/**
	 * Ustawia separator kontrolki
	 * @param divider
	 *            Obiekt Drawable, który ma być separatorem kontrolki
	 */
	public void setDivider(Drawable divider);

	/**
	 * Ustawia wysokość separatora kontrolki
	 * @param value
	 *            Wysokość
	 */
	public void setDividerHeight(int value);

	/**
	 * Zwraca dostosowany adapter
	 * @return Adapter kontrolki
	 */
	@Deprecated
	public Adapter getCustomAdapter();

	/**
	 * Czyści kontrolkę
	 */
	public void clear();

	/**
	 * Aktualizuje informację o filtrze.
	 */
	public void updateAvailableFilters();
}
