/*
 * Satisfies IDataSourceProvider by handing each pull to a new DataManager. DataManager works out
 * the repository from the request info, so the repositoryIdentity argument is not passed on.
 */
package pl.zallatia.android.wapromobile.repository;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.IData;
import ZallaTia.DataSource.IDataSourceProvider;

public class DataSourceProvider implements IDataSourceProvider {
	@Override
	public IData pullData(ClientRequestInfo clientRequestInfo, DataSpecification dataSpecification, RepositoryIdentity repositoryIdentity, EntityData filter) throws Exception {
		DataManager dataManager = new DataManager();		
		return dataManager.getData(clientRequestInfo, dataSpecification, filter);
	}
}
