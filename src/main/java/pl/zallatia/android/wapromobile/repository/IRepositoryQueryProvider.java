/*
 * Contract for looking up a RepositoryQuery by repository id, with a separate initialize step.
 */
package pl.zallatia.android.wapromobile.repository;

import pl.zallatia.android.wapromobile.repository.query.RepositoryQuery;

public interface IRepositoryQueryProvider {
    void initialize() throws Exception;
    RepositoryQuery getQueryInfo(int repositoryId) throws Exception;
}
