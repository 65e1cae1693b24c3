/*
 * Adds typed find and modify to data queries, declaring LibraryException instead of Exception.
 */
package ZallaTia.Repository;

import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;

public interface IRepository<T> extends IDataRepository {
    T find(EntityIdentity identity) throws LibraryException;

    T modify(T entity) throws LibraryException;
}
