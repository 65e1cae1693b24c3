package ZallaTia.Controls.ComboBox;

/**
 * Interfejs zdarzenia po wybraniu elementu na liście.
 */
public interface OnListItemSelected {

	/**
	 * Podnosi zdarzenie po wybraniu elementu.
	 */
	void itemSelected();
}
