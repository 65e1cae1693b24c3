/*
 * Process-wide holder of the repository query provider and the query hook provider. One instance
 * is created lazily and filled by initialize. Until initialize runs, both getters return null.
 */
package pl.zallatia.android.wapromobile.repository.query;

import pl.zallatia.android.wapromobile.repository.IRepositoryQueryProvider;
import pl.zallatia.android.wapromobile.utils.IQueryHookProvider;

public class RepositoryQueryInfo
{
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance, so
     * concurrent first calls still create only one.
     */
    private volatile static RepositoryQueryInfo _instance;

    private IRepositoryQueryProvider _repositoryQueryProvider;

    private IQueryHookProvider _queryHookProvider;
    
    private RepositoryQueryInfo() { }

    public static RepositoryQueryInfo getInstance()
    {
        if (_instance == null)
        {
            synchronized (RepositoryQueryInfo.class)
            {
                if (_instance == null)
                {
                    _instance = new RepositoryQueryInfo();
                }
            }
        }
        return _instance;
    }

    public IQueryHookProvider getQueryHookProvider()
    {
        return _queryHookProvider;
    }

    public IRepositoryQueryProvider getRepositoryQueryProvider()
    {
        return _repositoryQueryProvider;
    }

    /**
     * Calling it again replaces both providers.
     */
    public void initialize(
        IRepositoryQueryProvider repositoryQueryProvider,
        IQueryHookProvider queryHookProvider)
    {
        _repositoryQueryProvider = repositoryQueryProvider;
        _queryHookProvider = queryHookProvider;
    }
}
