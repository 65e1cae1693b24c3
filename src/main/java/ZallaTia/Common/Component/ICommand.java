/*
 * A read-only view of a command: its ids, its type and result type, the container it opens, an
 * entity operation, a permission scope and an ordinal.
 */
package ZallaTia.Common.Component;

import java.math.BigInteger;

public interface ICommand {

    int getComponentActionCommandId();

    BigInteger getCommandId();

    boolean isOpenedContainerReadOnly();

    int getCommandTypeId();

    int getContainerBaseViewId();

    Integer getContainerId();

    Integer getContainerOpenTypeId();

    Integer getEntityOperationTypeId();

    String getEntityOperationMapping();

    Integer getEntityId();

    Integer getPermissionScopeId();

    int getOrdinal();

    int getCommandResultTypeId();

}
