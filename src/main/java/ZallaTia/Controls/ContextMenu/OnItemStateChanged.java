package ZallaTia.Controls.ContextMenu;

/**
 * Klasa obsługi zmiany stanu pozycji menu kontekstowego.
 */
public interface OnItemStateChanged {

	/**
	 * Obsługa zdarzenia zmiany stanu pozycji menu kontekstowego.
	 */
	void stateChanged();
}
