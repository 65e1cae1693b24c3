/*
 * Loads parameter id/value pairs from the dbo_Parameter table and maps each row into a Parameter.
 * The connector is resolved once in the constructor, and every read then runs the shared select
 * through it. find filters that select by an entity identity and returns the first match or null.
 * getEntityList and getEntityCollection return all rows, as a list or keyed by id. modify writes
 * nothing.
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
import pl.zallatia.android.wapromobile.entity.parameter.Parameter;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class ParameterRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * Only these two columns are read back in createEntity. find appends its filter through
     * bindParameters.
     */
    private static final String SelectQuery =
            "select " +
                    "ParameterId, " +
                    "ParameterValue " +
            "from dbo_Parameter";

    /**
     * Taken from the database manager for the configured database name and reused by every method
     * of this instance.
     */
    private IDbConnector _connector = null;

    public ParameterRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception {

        super(repositoryIdentity);
        _connector = DataBaseManager
                .getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Builds a Parameter from the reader's current row, looking each column up by name.
     */
    private Parameter createEntity(IDataReader dr) throws Exception {

        int columnIndex = 0;

        columnIndex = dr.getOrdinal("ParameterId");
        Integer parameterId = dr.getInt32(columnIndex);
        columnIndex = dr.getOrdinal("ParameterValue");
        // ParameterValue can be NULL in the table. The isDBNull check turns it into a Java null
        // instead of calling getString on it, while ParameterId is read as a plain integer with no
        // such check.
        String parameterValue = dr.isDBNull(columnIndex) ? null : dr.getString(columnIndex);

        Parameter entity = new Parameter(
                parameterId,
                parameterValue);

        return entity;
    }

    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception {

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        ArrayList<DbParameter> paramsList = new ArrayList<DbParameter>();

        String finalQuery = bindParameters(
                SelectQuery,
                entityIdentity,
                paramsList);

        query.setQueryTemplate(finalQuery);
        query.setParameterList(paramsList);

        IDataReader dr = _connector.executeReader(query);

        Parameter entity = null;
        // Returns null when the identity matches no row; any extra matching rows are ignored.
        if (dr.nextResult())
            entity = createEntity(dr);

        dr.close();

        return entity;
    }

    @Override
    public List<IEntityElement> getEntityList() throws Exception {

        List<IEntityElement> entityList = new ArrayList<IEntityElement>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        query.setQueryTemplate(SelectQuery);
        IDataReader dr = _connector.executeReader(query);
        // One Parameter is made per row, in reader order, until nextResult reports no more rows.
        while(dr.nextResult())
            entityList.add(createEntity(dr));

        dr.close();
        return entityList;
    }

    @Override
    public SparseArray<IEntityElement> getEntityCollection() throws Exception {

        SparseArray<IEntityElement> entityCollection = new SparseArray<IEntityElement>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        query.setQueryTemplate(SelectQuery);

        IDataReader dr = _connector.executeReader(query);

        while(dr.nextResult()) {
            Parameter entity = createEntity(dr);
            // The map is keyed by parameter id, so a duplicate id keeps only the row read last.
            entityCollection.put(entity.getParameterId(), entity);
        }

        dr.close();

        return entityCollection;
    }

    /**
     * The table is only read here: nothing is executed and null comes back.
     */
    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        // read-only
        return null;
    }
}
