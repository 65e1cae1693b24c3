/*
 * Runs a repository query against the app's configured local database and wraps the resulting
 * table as IData. The query is prepared by RepositoryDbQueryManager from the repository identity,
 * request info and filter. It is then executed through the DataBaseManager singleton for
 * Configuration.getDatabaseName(), and the data specification is attached to the result. The
 * shorter overload passes null sort and filter managers.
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

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;

class CommonDbRepository {
	public static IData getData(RepositoryIdentity identity, ClientRequestInfo clientRequestInfo, EntityData filter, DataSpecification dataSpecification, SortManager sortManager, FilterManager filterManager) throws  Exception{
		
		PreparedDbQueryParameters queryParameters = RepositoryDbQueryManager.prepareQueryParameters(identity, clientRequestInfo, filter, dataSpecification, sortManager, filterManager);
		
		// A null here is turned into a LibraryException with a translated "query creation failed"
		// message.
		if (queryParameters == null) {
	    	throw new LibraryException(Dictionary.getInstance().translate("35010af1-ac92-4915-bb51-67f0b0fbefe7", "Nie powiodło się tworzenie zapytania.", ContextType.Error));
	    }

		DataBaseManager dataBaseManager = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext());
		DataTable dataTable = dataBaseManager.getDbManager(Configuration.getDatabaseName()).getDbConnector().executeDataTable(queryParameters.getQuery());
		
		Data data = new Data(dataTable);
        // The specification travels with the data so that consumers of the IData can read it
        // alongside the rows.
        data.setSpecification(dataSpecification);
    
        return data;
	}
	
	public static IData getData(RepositoryIdentity identity, ClientRequestInfo clientRequestInfo, EntityData filter, DataSpecification dataSpecification) throws  Exception{
		return getData(identity, clientRequestInfo, filter, dataSpecification, null, null);
	}
}
