/*
 * Fetches data for a client request and data specification, optionally scoped by context entity
 * data.
 */
package ZallaTia.DataSource;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.IData;

public interface IDataManager {
    IData getData(ClientRequestInfo clientRequestInfo, DataSpecification dataSpecification, EntityData contextData) throws Exception;
}
