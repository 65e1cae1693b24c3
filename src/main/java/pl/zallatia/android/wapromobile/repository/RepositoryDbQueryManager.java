/*
 * Turns a repository id into an executable parameterised query. It looks up the query definition
 * in the RepositoryQueryInfo provider and, for dynamic definitions, fills the #columns# and
 * #joins# placeholders from a query hook. It then binds the parameters built from the definition
 * and the filter. Any failure is thrown as an exception, so a returned result always carries a
 * query and is marked valid.
 */
package pl.zallatia.android.wapromobile.repository;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

import pl.zallatia.android.wapromobile.repository.query.QueryParametersCreator;
import pl.zallatia.android.wapromobile.repository.query.RepositoryQuery;
import pl.zallatia.android.wapromobile.repository.query.RepositoryQueryInfo;
import pl.zallatia.android.wapromobile.utils.QueryHook;

public class RepositoryDbQueryManager {
    public static PreparedDbQueryParameters prepareQueryParameters(RepositoryIdentity repositoryIdentity, ClientRequestInfo clientRequestInfo, EntityData filter, DataSpecification dataSpecification, SortManager sortManager, FilterManager filterManager) throws Exception {
        // Both checks fail fast with translated LibraryExceptions: one when no identity is given,
        // one when no query is defined for the id.
        if (repositoryIdentity == null) {
            throw new LibraryException(Dictionary.getInstance().translate("3c736391-0e49-41b5-961a-1c304716a318", "Tożsamość repozytorium jest wymagana.", ContextType.Error));
        }
        RepositoryQuery queryInfo = RepositoryQueryInfo.getInstance().getRepositoryQueryProvider().getQueryInfo(repositoryIdentity.getId());
        if (queryInfo == null) {
            throw new LibraryException(Dictionary.getInstance().translate("168b957c-80b7-4345-aefd-8030cfc2759b", "Nie odnaleziono zapytania dla podanego repozytorium.", ContextType.Error));
        }
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        String queryText = queryInfo.getQuery();
        // Non-dynamic templates are used unchanged. Dynamic ones need both placeholders resolved
        // before execution, because the literal tokens are not valid SQL.
        if (queryInfo.isDynamic()) {
            // The column layout definition id from the request context selects the hook that
            // supplies extra columns and joins for that layout.
            Integer templateId = clientRequestInfo.getRequestContext().getComponentColumnLayoutDefinitionId();
            if (templateId != null) {
                QueryHook queryHook = RepositoryQueryInfo.getInstance().getQueryHookProvider().getQueryHook(templateId);
                queryText = queryText.replace("#columns#", queryHook.getColumns()).replace("#joins#", queryHook.getJoinClause());
            } else {
                // With no layout id, both tokens are removed, so "select a #columns# from t
                // #joins#" becomes "select a  from t ".
                queryText = queryText.replace("#columns#", "").replace("#joins#", "");
            }
        }
        dbExecuteSingleQuery.setQueryTemplate(queryText);
        // Parameter values come from the filter, matched to the query definition by
        // QueryParametersCreator.
        dbExecuteSingleQuery.addParameterListWithValue(QueryParametersCreator.createParameterList(queryInfo, filter));
        PreparedDbQueryParameters result = new PreparedDbQueryParameters();
        result.setQuery(dbExecuteSingleQuery);
        result.setIsValid(true);
        // The paged flag is copied from the definition for callers to read.
        result.setIsPaged(queryInfo.isPaged());
        return result;
    }
}
