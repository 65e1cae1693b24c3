/*
 * Answers whether the dbo_ResourceAssignment row for a given app card and source id is marked
 * read-only, by reading its ReadOnly column as a scalar. find and modify do nothing and return
 * null.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class ResourceAssignmentRepository extends BaseDbEntityRepository<EntityElement>
{

    private static final String SelectQuery = "SELECT ReadOnly FROM dbo_ResourceAssignment WHERE AppCardId=@AppCardId AND SourceId=@SourceId";

    private IDbConnector _connector = null;

    public ResourceAssignmentRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception
    {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Returns true only when the scalar is an Integer equal to 1. For example, ReadOnly 1 gives
     * true and 0 gives false. No matching row (a null scalar) or a LibraryException, which is
     * passed to ExceptionHandler, also gives false.
     */
    public boolean IsReadOnly(AppCardIdentifier appCardIdentifier, int sourceId)
    {
		List<DbParameterSingleValue> lstParameters =  new ArrayList<DbParameterSingleValue>();
		// The card identifier is bound as the integer from getValue, filling the @AppCardId
		// placeholder of SelectQuery.
		lstParameters.add(createParameter("@AppCardId", DbType.Integer, Integer.valueOf(appCardIdentifier.getValue())));
		lstParameters.add(createParameter("@SourceId", DbType.Integer, Integer.valueOf(sourceId)));

		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(SelectQuery);
		// Parameters are attached with addParameterListWithValue, matching the
		// DbParameterSingleValue list built above.
		query.addParameterListWithValue(lstParameters);
		try
		{
			Integer readOnly = (Integer) _connector.executeScalar(query);
			return readOnly != null && readOnly.intValue() == 1;
		} catch (LibraryException e)
		{
			ExceptionHandler.handleException(e);
		}
		return false;
    }

    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception
    {
    	return null;
    }

	@Override
	public EntityElement modify(EntityElement entityElement) throws Exception
	{
		return null;
	}
}
