/*
 * Read-only query contract that returns IData built from the caller request, a context entity and
 * a data specification.
 */
package ZallaTia.Repository;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.SortManager;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.IData;

public interface IDataRepository extends IBaseRepository {
    IData getData(ClientRequestInfo clientRequestInfo, EntityData contextData, DataSpecification specification) throws Exception;

    /**
     * Overload that additionally takes sort and filter managers to order and narrow the returned
     * data.
     */
    IData getData(ClientRequestInfo clientRequestInfo, EntityData contextData, DataSpecification specification, SortManager sorter, FilterManager filterManager) throws Exception;
}
