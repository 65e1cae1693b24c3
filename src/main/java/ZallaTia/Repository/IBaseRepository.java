/*
 * Root of the repository interfaces, exposing the identity each repository serves.
 */
package ZallaTia.Repository;

import ZallaTia.Common.Repository.RepositoryIdentity;

public interface IBaseRepository {
    RepositoryIdentity getIdentity();
}
