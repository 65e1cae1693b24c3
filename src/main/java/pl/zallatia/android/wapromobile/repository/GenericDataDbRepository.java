/*
 * Generic database-backed data repository that gets its rows from CommonDbRepository, using its
 * own identity to pick the query. The no-argument constructor sets no identity, so one must be
 * supplied through setIdentity before data is requested.
 */
package pl.zallatia.android.wapromobile.repository;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.IData;
import ZallaTia.Repository.DbDataRepository;

public class GenericDataDbRepository extends DbDataRepository {
	public GenericDataDbRepository() {		
	}
	
	public GenericDataDbRepository(RepositoryIdentity identity) {
		this.setIdentity(identity);
	}
	
    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData filter, DataSpecification dataSpecification)throws Exception {
    	// Passes null sort and filter managers, as the CommonDbRepository overload does.
    	return getData(clientRequestInfo, filter, dataSpecification, null, null);
    }
    
    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData filter, DataSpecification dataSpecification, SortManager sortManager, FilterManager filterManager) throws Exception {
    	return CommonDbRepository.getData(getIdentity(), clientRequestInfo, filter, dataSpecification, sortManager, filterManager);
    }
}
