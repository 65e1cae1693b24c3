/*
 * Declares one method that builds EntityData from an IDataSource; implementations may throw.
 */
package ZallaTia.Controls.MultiRowList;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.DataSource.IDataSource;

public interface IImageCollectionProvider
{
    EntityData createPrimaryKeyEntityData(IDataSource dataSource) throws Exception;
}
