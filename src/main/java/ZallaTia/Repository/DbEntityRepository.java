/*
 * Base for entity repositories. It keeps the repository identity and the database connector, which
 * are both injected by setter and stay null until set.
 */
package ZallaTia.Repository;

import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.SqlClient.IDbConnector;

public abstract class DbEntityRepository<TEntity> implements IEntityRepository<TEntity> {
    private RepositoryIdentity _identity;
    private IDbConnector _dbConnector;

    public IDbConnector getDbConnector() {
        return _dbConnector;
    }

    @Override
    public RepositoryIdentity getIdentity() {
        return _identity;
    }

    public void setDbConnector(IDbConnector dbConnector) {
        _dbConnector = dbConnector;
    }

    public void setIdentity(RepositoryIdentity identity) {
        _identity = identity;
    }
}
