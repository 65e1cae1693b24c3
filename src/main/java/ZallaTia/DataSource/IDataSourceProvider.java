/*
 * Supplies loaded data. DataSource.load calls pullData with its request info, data specification,
 * repository identity and context data.
 */
package ZallaTia.DataSource;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.IData;

public interface IDataSourceProvider {
    IData pullData(ClientRequestInfo clientRequestInfo, DataSpecification dataSpecification, RepositoryIdentity repositoryId, EntityData contextData) throws Exception;
}
