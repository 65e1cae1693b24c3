/*
 * Reads measure units from the dbo_Unit table of the configured database and turns each row into a
 * MeasureUnit holding an id, a name and a divisible flag. Every read method runs the one shared
 * select through the connector set up in the constructor, then maps the rows with createEntity.
 * find narrows that select with parameters bound from an entity identity, while the list and
 * collection methods take every row. Nothing is ever written: modify returns null.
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
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class MeasureUnitRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * The column names here must match the names createEntity looks up by ordinal. The text has no
     * where clause; find gets its filter only through bindParameters.
     */
    private static final String SelectQuery =
            "select " +
                    "UnitId, " +
                    "Name, " +
                    "Divisible " +
            "from dbo_Unit";

    /**
     * Set once in the constructor from the application context and the configured database name,
     * and shared by every query this instance runs.
     */
    private IDbConnector _connector = null;

    public MeasureUnitRepository(
            RepositoryIdentity repositoryIdentity) throws LibraryException, Exception {

        super(repositoryIdentity);
        _connector = DataBaseManager
                .getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Maps the reader's current row. Columns are found by name, so their order in the select does
     * not matter. Name and Divisible are read without a null check.
     */
    private MeasureUnit createEntity(IDataReader dr) throws Exception {

        int columnIndex = 0;

        columnIndex = dr.getOrdinal("UnitId");
        Integer unitId = dr.getInt32(columnIndex);
        columnIndex = dr.getOrdinal("Name");
        String name = dr.getString(columnIndex);
        columnIndex = dr.getOrdinal("Divisible");
        Boolean divisible = dr.getBoolean(columnIndex);

        MeasureUnit entity = new MeasureUnit(
                unitId,
                name,
                divisible);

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

        MeasureUnit entity = null;
        // Only the first row is mapped, and an identity that matches no row leaves the result
        // null.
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
        // The reader is drained to the end, so the list follows the row order the database
        // returns.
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
            MeasureUnit entity = createEntity(dr);
            // The map is keyed by unit id. If two rows share an id, put keeps the later one: rows
            // with id 3 named "kg" and then "g" leave only "g" under 3.
            entityCollection.put(entity.getUnitId(), entity);
        }

        dr.close();

        return entityCollection;
    }

    /**
     * Returns null and sends nothing to the database, whatever state the entity is in.
     */
    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        // read-only
        return null;
    }


}
