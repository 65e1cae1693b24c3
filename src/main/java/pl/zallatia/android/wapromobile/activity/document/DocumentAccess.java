package pl.zallatia.android.wapromobile.activity.document;

import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;

/***
 * Klasa (static) ułatwia dostęp do definicji uprawnień na potrzeby modułu Dokumenty.
 */
public class DocumentAccess
{
    /***
     * Sprawdza, czy istnieją uprawnienia na dodawanie dokumentów danego typu
     * @param docType Typ dokumentu
     * @param errorMsg Komunikat błędu, który wystąpił w mechanizmie uprawnień
     * @return true - można dodać dokument, false - nie można dodać dokumentu
     * @throws Exception
     */
    public static boolean canCreateNewDocument(int docType, StringBuffer errorMsg) throws Exception {
        // Checks only the add range for the given type; the result and any message come from the
        // repository, with errors written into errorMsg.
        AccessDefinitionRepository accessRepository = new AccessDefinitionRepository(null);
        DocumentType type = DocumentType.getType(docType);
        return accessRepository.CheckAccessDefinition(type, AccessRange.KDodawanie, null, errorMsg);
    }
}
