/*
 * Gives the key column names for a repository's list rows, chosen by the repository type resolved
 * from the identity's id. An id that does not resolve is logged and rejected with a translated
 * LibraryException.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Logger;
import ZallaTia.Common.Repository.RepositoryIdentity;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.repository.RepositoryType;

public class RepositoryInfoFactory
{
    public List<String> getPrimaryKeys(RepositoryIdentity repositoryIdentity)
        throws LibraryException
    {
        RepositoryType repoType;
        List<String> primaryKeys;

        primaryKeys = new ArrayList<String>();

        repoType = RepositoryType.getType(repositoryIdentity.getId());
        // Checked before the switch, because switching on a null enum would throw
        // NullPointerException instead of the translated LibraryException.
        if (repoType == null)
        {
            Logger.logMessage(Logger.LogType.Error, "Brakujący identyfikator repozytorium " + repositoryIdentity.getId());
            throw new LibraryException(Dictionary.getInstance().translate("32415959-e11b-4461-b69b-c41733974393", "Brak definicji repozytorium", ContextType.Error));
        }

        // Each listed type yields one key. Every other type, such as TaxList or CurrencyList,
        // yields an empty list rather than an error. The three document lists and
        // OrderProducerList all use DocumentId.
        switch (repoType)
        {
            case FinancialDocumentList:
                primaryKeys.add("FinDocId");
                break;
            case TradeDocumentList:
            case OrderDocumentList:
            case WarehouseDocumentList:
                primaryKeys.add("DocumentId");
                break;
            case BillsList:
                primaryKeys.add("BillId");
                break;
            case OrderProducerList:
                primaryKeys.add("DocumentId");
                break;
            case CustomerList:
                primaryKeys.add("CustomerId");
                break;

        }

        return primaryKeys;
    }
}
