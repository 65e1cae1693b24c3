package ZallaTia.Common;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;

/**
 * Specyfikacja sortowania
 */
public class SortSpecification {

	private ElementDescription _elementDescription;
	private SortDirection _sortDirection;

	/**
	 * Konstruktor
     * @param elementDescription Opis elementu
     * @param sortDirection Kierunek sortowania
	 * @throws LibraryException Jeśli przekazano wartosc null.
	 */
	public SortSpecification(ElementDescription elementDescription,
			SortDirection sortDirection) throws LibraryException {
		// Both setters reject null, so after construction both fields are always non-null. The
		// setters are private, so the instance does not change afterwards.
		this.setElementDescription(elementDescription);
		this.setSortDirection(sortDirection);
	}

	/**
	 * Zwraca dane do przeszukiwania danych.
	 * @return Typ ElementDescription
	 */
	public final ElementDescription getElementDescription() {
		return _elementDescription;
	}

	/**
	 * Kierunek sortowania.
	 * @return Typ SortDirection
	 */
	public final SortDirection getSortDirection() {
		return _sortDirection;
	}

	/**
	 * Dane do przeszukiwania danych.
	 * @param value Typ elementDescription
	 * @throws LibraryException Jeśli przekazano wartosc null.
	 */
	private final void setElementDescription(ElementDescription value)
			throws LibraryException {

		if (value == null)
			throw new LibraryException(Dictionary
                    .getInstance()
                    .translate("1aa25a14-4d7f-46fc-b456-2e98b03fc29b",
                            "Opis elementu nie może być nullem.",
                            ContextType.Error));

		this._elementDescription = value;
	}

	/**
	 * Ustawia kierunek sortowania.
     * @param value Typ SortDirection
	 * @throws LibraryException Jeśli przekazano wartosc null.
	 */
	private final void setSortDirection(SortDirection value)
			throws LibraryException {
		if (value == null)
			throw new LibraryException(Dictionary
                    .getInstance()
                    .translate("8b65454e-92ba-4e23-afd4-639f43de1316",
                            "Kierunek sortowania nie może być nullem.",
                            ContextType.Error));
		this._sortDirection = value;
	}
}
