/*
 * Reads dbo_Warehouse rows into Warehouse entities through a connector taken once from the
 * app-wide DataBaseManager in the constructor. find applies the filter built from an
 * EntityIdentity and returns the first match. getEntityList returns all rows in reader order, and
 * getEntityCollection returns them keyed by warehouse id. Each of these maps rows with
 * createEntity and closes its reader afterwards.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.dictionary.Warehouse;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class WarehouseRepository
        extends BaseDbEntityRepository<EntityElement> {

    /**
     * Shared by all queries; assigned only in the constructor.
     */
    private IDbConnector _connector = null;

    /**
     * Base text without WHERE; find extends it through bindParameters, while the list methods run
     * it unchanged.
     */
    private static final String SelectQuery = "select WarehouseId, Name, Symbol from dbo_Warehouse";

    public WarehouseRepository(RepositoryIdentity repositoryIdentity)
            throws LibraryException, Exception {
        super(repositoryIdentity);

        _connector = DataBaseManager
                .getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName())
                .getDbConnector();
    }

    private Warehouse createEntity(IDataReader dataReader)
            throws Exception {
        // Columns are found by name on each call, so reordering them in SelectQuery needs no
        // change here.
        int indexWarehouseId = dataReader.getOrdinal("WarehouseId"),
                indexName = dataReader.getOrdinal("Name"),
                indexSymbol = dataReader.getOrdinal("Symbol");

        Integer warehouseId = dataReader.getInt32(indexWarehouseId);
        String name = dataReader.getString(indexName);
        String symbol = dataReader.getString(indexSymbol);

        return new Warehouse(warehouseId, name, symbol);
    }

    @Override
    public EntityElement modify(EntityElement entityElement)
            throws Exception {
        return null;
    }

    public EntityElement find(EntityIdentity entityIdentity)
            throws Exception {

        Warehouse warehouse = null;

        DbExecuteSingleQuery singleQueryWrapper = new DbExecuteSingleQuery();
        // Receives the parameters bindParameters creates for the query text it returns; the same
        // list is then handed to the wrapper.
        ArrayList<DbParameter> parameterList = new ArrayList<DbParameter>();
        // Getting full query text from the provided EntityIdentity
        String queryText = bindParameters(SelectQuery, entityIdentity, parameterList);

        // Setting query text (with WHERE clause filters, sorting and paging)
        singleQueryWrapper.setQueryTemplate(queryText);

        // Setting query parameters used in the WHERE clause of query text
        singleQueryWrapper.setParameterList(parameterList);

        IDataReader dataReader = _connector.executeReader(singleQueryWrapper);

        // Null when nothing matches; matches beyond the first are ignored.
        if (dataReader.nextResult())
            warehouse = createEntity(dataReader);

        // Closing the data reader
        dataReader.close();

        return warehouse;
    }

    public List<IEntityElement> getEntityList()
            throws Exception {

        List<IEntityElement> entityElementList = new ArrayList<IEntityElement>();

        DbExecuteSingleQuery singleQueryWrapper = new DbExecuteSingleQuery();
        singleQueryWrapper.setQueryTemplate(SelectQuery);

        IDataReader dataReader = _connector.executeReader(singleQueryWrapper);

        // One Warehouse per row in reader order; an empty table gives an empty list.
        while (dataReader.nextResult()) {
            // Loading warehouse entity element to the collection
            entityElementList.add(createEntity(dataReader));
        }

        // Closing the data reader
        dataReader.close();
        return entityElementList;
    }

    @Override
    public SparseArray<IEntityElement> getEntityCollection() throws Exception {
        SparseArray<IEntityElement> entityElementList = new SparseArray<IEntityElement>();

        DbExecuteSingleQuery singleQueryWrapper = new DbExecuteSingleQuery();
        singleQueryWrapper.setQueryTemplate(SelectQuery);

        IDataReader dataReader = _connector.executeReader(singleQueryWrapper);

        while (dataReader.nextResult()) {
            final Warehouse entity = createEntity(dataReader);

            // Keyed by WarehouseId; SparseArray.put overwrites an existing key, so a duplicate id
            // keeps the last row read.
            entityElementList.put(entity.getWarehouseId(), entity);
        }

        // Closing the data reader
        dataReader.close();
        return entityElementList;
    }
}
