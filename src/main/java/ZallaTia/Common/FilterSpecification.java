/*
 * Holds a filter rule: the element description to filter on, the comparison operation and the
 * value to compare against. The constructor passes each part through its own private setter, and
 * each setter throws a LibraryException on null, with text from the Dictionary translation lookup.
 * No public setters exist, so a constructed instance keeps all three parts non-null and unchanged.
 * Callers read the parts through the final getters.
 */
package ZallaTia.Common;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;

/**
 * Specyfikacja filtrowania
 */
public class FilterSpecification {
    private ElementDescription _elementDescription;
    private FilterOperation _filterOperation;
    private FilterValue _filterValue;

    /**
     * The checks run in argument order, so when several arguments are null the exception reports
     * the first: element description, then operation, then value.
     */
    public FilterSpecification(ElementDescription elementMapping, FilterOperation filterOperation, FilterValue filterValue) throws LibraryException {
        setElementDescription(elementMapping);
        setFilterOperation(filterOperation);
        setFilterValue(filterValue);
    }

    /**
     * Zwraca opis elementu
     * 
     * @return {@link ElementDescription}
     */
    public final ElementDescription getElementDescription() {
        return _elementDescription;
    }

    /**
     * Zwraca operację filtrowania
     * 
     * @return {@link FilterOperation}
     */
    public final FilterOperation getFilterOperation() {
        return _filterOperation;
    }

    /**
     * Zwraca wartość filtrowania
     * 
     * @return {@link FilterValue}
     */
    public final FilterValue getFilterValue() {
        return _filterValue;
    }

    private final void setElementDescription(ElementDescription elementDescription) throws LibraryException {
        if (elementDescription == null) {
            // Uses the same translation key and fallback text as the null check in the
            // ElementDescription constructor.
            throw new LibraryException(Dictionary.getInstance().translate("1aa25a14-4d7f-46fc-b456-2e98b03fc29b", "Opis elementu nie może być nullem.", ContextType.Error));
        }
        _elementDescription = elementDescription;
    }

    private final void setFilterOperation(FilterOperation filterOperation) throws LibraryException {
        if (filterOperation == null) {
            throw new LibraryException(Dictionary.getInstance().translate("28caf9e7-7be6-4953-a8f1-7b451d3f532a", "Wartość elementu nie może być nullem.", ContextType.Error));
        }
        _filterOperation = filterOperation;
    }

    private final void setFilterValue(FilterValue filterValue) throws LibraryException {
        if (filterValue == null) {
            throw new LibraryException(Dictionary.getInstance().translate("f715beec-439c-47a7-bb85-c8ea41126c43", "Operacja filtrowania nie może być nullem.", ContextType.Error));
        }
        _filterValue = filterValue;
    }
}
