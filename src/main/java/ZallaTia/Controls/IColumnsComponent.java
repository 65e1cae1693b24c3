package ZallaTia.Controls;

import ZallaTia.Data.DataRow;

import java.util.List;

/**
 * Component whose rows can be selected.
 */
public interface IColumnsComponent {
	
	/**
	 * Pobiera kolekcję zaznaczonych wierszy
	 * @return Kolekcja wierszy
	 */
	public List<DataRow> getSelectedItems();
}
