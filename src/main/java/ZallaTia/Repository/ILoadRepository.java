/*
 * Loads a result of type T from caller-defined parameters.
 */
package ZallaTia.Repository;

public interface ILoadRepository<T> {
    T load(ILoadRepositoryParameter parameter) throws Exception;
}
