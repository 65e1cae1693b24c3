/*
 * Marker interface with no members, typing the argument passed to ILoadRepository.load.
 */
package ZallaTia.Repository;

public interface ILoadRepositoryParameter {
}
