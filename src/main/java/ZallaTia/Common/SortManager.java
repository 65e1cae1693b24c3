package ZallaTia.Common;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;

import java.util.ArrayList;
import java.util.List;

/**
 * Kontener na listę obiektów, które opisują sortowanie.
 */
public class SortManager {

	/**
	 * The list keeps insertion order, and that order is the order in which the sort keys apply.
	 */
	private final List<SortSpecification> _list;

	/**
	 * Konstruktor
	 */
	public SortManager() {
		_list = new ArrayList<>();
	}

	/**
	 * Dodaje opis do listy sortowania
     * @param item Obiekt sortowania
	 * @throws LibraryException Jeśli przekazano null.
	 */
	public void add(SortSpecification item) throws LibraryException {
		// Null is rejected so that every stored element is non-null.
		if (item == null)
			throw new LibraryException(Dictionary
                    .getInstance()
                    .translate("924d5371-b33d-43b8-bd50-9e84a9a4ee8f",
                            "Element do dodania nie może być nullem.",
                            ContextType.Error));
		_list.add(item);
	}

	/**
	 * Dodaje listę opisów do listy sortowania
     * @param items Lista obiektów sortowania
	 * @throws LibraryException Przekazano null.
	 */
    public void addAll(List<SortSpecification> items) throws LibraryException {
		if (items == null)
			throw new LibraryException(Dictionary
                    .getInstance()
                    .translate("a2154c15-908f-4703-838c-4a6374f0ee50",
                            "Lista nie może być nullem.",
                            ContextType.Error));
		// Only the list itself is checked for null. Null elements inside it are added as they are.
		_list.addAll(items);
	}

	/** Czyści listę z aktualnie przechowywanych elementów */
	public void clear() {
		_list.clear();
	}

	/**
	 * Pobiera element sortowania z danego indeksu listy.
     * @param index Indeks
	 * @return Element opisu jako sortowanie.
	 */
	public SortSpecification get(int index) throws LibraryException {
		// An index out of range throws IndexOutOfBoundsException, not LibraryException.
		return _list.get(index);
	}

	/** Zwraca specyfikacje sortowania */
	public List<SortSpecification> getSortSpecificationList() {
		// The live list is returned, so changes made by the caller affect this manager and bypass
		// the null checks.
		return _list;
	}

	/**
	 * Usuwa obiekt sortowania z kontenera.
     *
	 * @param sortObject Objekt sortowania do usunięcia
	 * @throws LibraryException Jeśli przekazano obiekt null.
	 */
	public void remove(SortSpecification sortObject) throws LibraryException {
		if (sortObject == null)
			throw new LibraryException(Dictionary
                    .getInstance()
                    .translate("cd7e8048-5f5e-431f-9687-c45e53ee3e27",
                            "Element do usunięcia nie może być nullem.",
                            ContextType.Error));
		// Removes the first equal element only, and does nothing if the element is absent.
		_list.remove(sortObject);
	}

	/** Zwraca liczbę opisów jako sortowanie. */
	public int size() {
		return _list.size();
	}
}
