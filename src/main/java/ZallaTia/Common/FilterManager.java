package ZallaTia.Common;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;

import java.util.ArrayList;
import java.util.List;

/**
 * Zarządca specyfikacji filtrowania
 */
public class FilterManager {
    /**
     * getFilterSpecificationList returns this same list, so changes made through it affect the
     * manager.
     */
    private final List<FilterSpecification> _list;

    /**
     * Tworzy {@link FilterManager}
     */
    public FilterManager() {
        _list = new ArrayList<FilterSpecification>();
    }

    /**
     * Dodaje element
     * 
     * @param element
     *            Specyfikacja filtrowania
     * @throws LibraryException
     */
    public void add(FilterSpecification element) throws LibraryException {
        if (element == null) {
            throw new LibraryException(Dictionary.getInstance().translate("924d5371-b33d-43b8-bd50-9e84a9a4ee8f", "Element do dodania nie może być nullem.", ContextType.Error));
        }
        _list.add(element);
    }

    /**
     * Dodaje listę
     * 
     * @param list
     *            Lista specyfikacji filtrowania
     * @throws LibraryException
     */
    public void addAll(List<FilterSpecification> list) throws LibraryException {
        if (list == null) {
            throw new LibraryException(Dictionary.getInstance().translate("a2154c15-908f-4703-838c-4a6374f0ee50", "Lista nie może być nullem.", ContextType.Error));
        }
        // Elements of the given list are not checked, so null entries can enter through this path
        // even though add rejects them.
        _list.addAll(list);
    }

    /**
     * Usuwa wszystkie elementy
     */
    public void clear() {
        _list.clear();
    }

    /**
     * Pobiera element o podanym indeksie
     * 
     * @param index
     *            Indeks elementu
     * @return Element o podanym indeksie
     * @throws LibraryException
     */
    public FilterSpecification getElement(int index) throws LibraryException {
        if (index > 0 && index < _list.size() == false) {
            throw new LibraryException(Dictionary.getInstance().translate("9be63444-10eb-4d3a-861d-605ac631e8e7", "Podano pozycje z poza zakresu listy.", ContextType.Error));
        }
        return _list.get(index);
    }

    public List<FilterSpecification> getFilterSpecificationList() {
        return _list;
    }

    /**
     * Usuwa element
     * 
     * @param element
     *            Element do usunięcia
     * @throws LibraryException
     */
    public void remove(FilterSpecification element) throws LibraryException {
        if (element == null) {
            throw new LibraryException(Dictionary.getInstance().translate("cd7e8048-5f5e-431f-9687-c45e53ee3e27", "Element do usunięcia nie może być nullem.", ContextType.Error));
        }
        // List.remove drops only the first element equal to the argument. If none matches, nothing
        // happens.
        _list.remove(element);
    }

    /**
     * Zwraca liczbę elementów
     * 
     * @return Liczba elementów
     */
    public int size() {
        return _list.size();
    }
}
