/*
 * Resolves the data repository for a request from the repository id carried in ClientRequestInfo,
 * using a new RepositoryFactory on each call, and returns that repository's getData result for the
 * filter and specification.
 */
package pl.zallatia.android.wapromobile.repository;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.IData;
import ZallaTia.DataSource.IDataManager;
import ZallaTia.Repository.IDataRepository;

public class DataManager implements IDataManager {
	@Override
	public IData getData(ClientRequestInfo clientRequestInfo, DataSpecification dataSpecification, EntityData filter) throws Exception {
		RepositoryIdentity repositoryIdentity = new RepositoryIdentity(clientRequestInfo.getRepositoryId());		
		RepositoryFactory repositoryFactory = new RepositoryFactory();
		IDataRepository dataRepository = repositoryFactory.getDataRepository(repositoryIdentity);
		return dataRepository.getData(clientRequestInfo, filter, dataSpecification);
	}
	
}
