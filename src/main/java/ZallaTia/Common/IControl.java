package ZallaTia.Common;

import ZallaTia.Common.Layout.Unit;

/**
 * Kontrolka
 */
public interface IControl extends IObjectIdentity {
	/**
	 * Wartość kontrolki
	 * 
	 * @return Wartość
	 */
	Object getValue() throws Exception;

	/**
	 * Ustawia wartość kontrolki
	 * 
	 * @param value
	 *            Wartość
	 */
	void setValue(Object value);

	/**
	 * Czy kontrolka jest aktywna
	 * 
	 * @return True jeśli aktywna, false jeśli nie
	 */
	boolean isEnabled();

	/**
	 * Aktywuj kontrolkę
	 * 
	 * @param value
	 *            True jeśli aktywować, false jeśli nie
	 */
	void setEnabled(boolean value);

	/**
	 * Ustawia wpływ innych kontrolek na widoczność i aktywność kontrolki
	 * 
	 * @param value
	 *            Wartość określająca widoczność i aktywność kontrolki
	 */
	void setCanBeEnabled(boolean value);

	/**
	 * Czy kontrolka jest widoczna
	 * 
	 * @return True jeśli widoczna, false jeśli nie
	 */
	boolean isVisible();

	/**
	 * Ustaw widoczność kontrolki
	 * 
	 * @param value
	 *            True jeśli widoczna, false jeśli nie
	 */
	void setVisible(boolean value);

	/**
	 * Zwraca kontrolkę nadrzędną
	 * 
	 * @return {@link IControl}
	 */
	IControl getControlParent();

	/**
	 * Zwraca wysokość kontrolki
	 * 
	 * @return Wysokość
	 */
	Unit getControlHeight();

	/**
	 * Zwraca szerokość kontrolki
	 * 
	 * @return Szerokość
	 */
	Unit getControlWidth();

	/**
	 * Ustawia minimalną wysokość kontrolki
	 * 
	 * @param value
	 *            Wysokość
	 */
	void setMinHeight(Unit value);

	/**
	 * Ustawia minimalną szerokość kontrolki
	 * 
	 * @param value
	 *            Szerokość
	 */
	void setMinWidth(Unit value);

	Unit getMinWidthAsUnit();

	Unit getMinHeightAsUnit();

	/**
	 * Boxed argument, so null is a possible value next to true and false.
	 */
	void setHardEnabled(Boolean value);

	void setHardVisible(Boolean value);
	
	void setOnVisibleChanged(OnVisibleChanged onVisibleChanged);
	
	void setOnEnabledChanged(OnEnabledChanged onEnabledChanged);
	
	void setBackgroundColor(int value);

	/**
	 * Callback for changes in the visibility of the hosting window.
	 */
	public interface OnWindowVisibilityChanged {
		void windowVisibilityChanged(boolean visible) throws Exception;
	}

	public interface OnEnabledChanged {
		void enabledChanged(boolean enabled) throws Exception;
	}
	
	public interface OnVisibleChanged {
		void visibleChanged(boolean visible) throws Exception;
	}	
}
