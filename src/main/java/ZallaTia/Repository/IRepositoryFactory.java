/*
 * Resolves repositories for a repository identity at each level of the hierarchy, or an entity
 * repository for a given entity. Only getRepository declares no checked exception.
 */
package ZallaTia.Repository;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Repository.RepositoryIdentity;

public interface IRepositoryFactory {
    IBaseRepository getBaseRepository(RepositoryIdentity repositoryIdentity) throws Exception;

    IDataRepository getDataRepository(RepositoryIdentity repositoryIdentity) throws Exception;

    IEntityRepository<EntityElement> getEntityRepository(Entity entity) throws Exception;

    IRepository<EntityElement> getRepository(RepositoryIdentity repositoryIdentity);
}
