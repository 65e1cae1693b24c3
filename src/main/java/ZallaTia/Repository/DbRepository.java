/*
 * Base for typed repositories, keeping the identity that is injected through setIdentity and null
 * before that.
 */
package ZallaTia.Repository;

import ZallaTia.Common.Repository.RepositoryIdentity;

public abstract class DbRepository<T> implements IRepository<T> {
    private RepositoryIdentity _identity;

    @Override
    public RepositoryIdentity getIdentity() {
        return _identity;
    }

    public void setIdentity(RepositoryIdentity identity) {
        _identity = identity;
    }
}
