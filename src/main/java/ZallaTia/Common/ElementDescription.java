package ZallaTia.Common;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;

/**
 * Opis elementu na podstawie którego ma być wykonane zmapowanie
 */
public class ElementDescription {
    /**
     * Immutable after construction, and the mapping is never null.
     */
    private final String _mapping;

    /**
     * Tworzy instancję {@link ElementDescription}
     * 
     * @param mapping
     *            Wyrażenie, na podstawie którego ma być wykonane mapowanie
     * @throws LibraryException
     */
    public ElementDescription(String mapping) throws LibraryException {
        // Only null is rejected, so an empty mapping is accepted.
        if (mapping == null) {
            throw new LibraryException(Dictionary.getInstance().translate("1aa25a14-4d7f-46fc-b456-2e98b03fc29b", "Opis elementu nie może być nullem.", ContextType.Error));
        }
        _mapping = mapping;
    }

    public final String getMapping() {
        return _mapping;
    }
}
