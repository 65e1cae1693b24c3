/*
 * Typed entity contract: look one up by identity, or save changes and get the result.
 */
package ZallaTia.Repository;

import ZallaTia.Common.Entity.EntityIdentity;

public interface IEntityRepository<TEntity> extends IBaseRepository {
    TEntity find(EntityIdentity identity) throws Exception;

    TEntity modify(TEntity entity) throws Exception;
}
