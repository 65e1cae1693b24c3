/*
 * Data repository that runs a query built by QueryFactory from its identity and the filter,
 * executes it on the configured local database and returns the table as IData with the
 * specification attached. It differs from CommonDbRepository in where the query comes from;
 * execution and wrapping follow the same steps.
 */
package pl.zallatia.android.wapromobile.repository;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Repository.IDataRepository;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.repository.query.QueryFactory;

public class ListRepository implements IDataRepository {

	private RepositoryIdentity _identity;
	 
    /**
     * The identity is fixed for the instance's lifetime and decides which query QueryFactory
     * builds.
     */
    public ListRepository(RepositoryIdentity repositoryIdentity) {
        _identity = repositoryIdentity;
    }
    
	@Override
	public RepositoryIdentity getIdentity() {
		return _identity;
	}
    
	@Override
	public IData getData(ClientRequestInfo clientRequestInfo, EntityData filter, DataSpecification dataSpecification) throws Exception {
		return getData(clientRequestInfo, filter, dataSpecification, null, null);
	}
	
	@Override
	public IData getData(ClientRequestInfo clientRequestInfo, EntityData filter, DataSpecification dataSpecification, SortManager sortManager, FilterManager filterManager) throws Exception {
		// The query is built from the identity and filter.
		DbExecuteSingleQuery query = QueryFactory.getQuery(_identity, filter);
		
		// A missing query raises the same translated "query creation failed" LibraryException as
		// CommonDbRepository.
		if (query == null) {
	    	throw new LibraryException(Dictionary.getInstance().translate("35010af1-ac92-4915-bb51-67f0b0fbefe7", "Nie powiodło się tworzenie zapytania.", ContextType.Error));
	    }
		
		DataBaseManager dataBaseManager = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext());
		// The query is executed on the database named by Configuration.getDatabaseName(), through
		// the DataBaseManager singleton bound to the application context.
		DataTable dataTable = dataBaseManager.getDbManager(Configuration.getDatabaseName()).getDbConnector().executeDataTable(query);
		
		Data data = new Data(dataTable);
        data.setSpecification(dataSpecification);
    
        return data;
	}
}
