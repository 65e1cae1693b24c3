/*
 * Loads a single target by key for detail use. find builds a WHERE clause from the first entry of
 * the identity's keys, runs it through the connector fetched in the constructor, and hands the
 * first row to createEntity. The query extends the list query with the target's profile and
 * algorithm names, reached through the target template, and createEntity copies them onto the
 * Target after constructing it. modify returns null for any input.
 */
package pl.zallatia.android.wapromobile.repository.target;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.target.Target;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class TargetRepository extends BaseDbEntityRepository<EntityElement>
{

    /**
     * Set once in the constructor; find uses it for its single read.
     */
    private IDbConnector _connector = null;

    public TargetRepository(RepositoryIdentity repositoryId)
            throws LibraryException, Exception
    {
        // The base constructor receives the identity, and the connector lookup that follows may
        // throw.
        super(repositoryId);
        _connector = ZallaTia.Data.SqlClient.DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    private static final String SelectQueryTargetList = "SELECT T.TargetId, T.Name, T.Description, T.TargetTemplateId, TT.Name as TargetTemplateName, T.DateFrom, T.DateTo, T.TargetValue, T.CurrentValue, T.CurrentValueInPercent / 100.0 as CurrentValueInPercent, T.TimeInPercent / 100.0 as TimeInPercent, T.CurrentTimeInPercent / 100.0 as CurrentTimeInPercent";

    private static final String From = " FROM dbo_Target T ";

    private static final String LeftJoinWithTargetTemplate = " LEFT OUTER JOIN dbo_TargetTemplate TT ON TT.TargetTemplateId=T.TargetTemplateId";

    /**
     * Both the profile and the algorithm joins hang off TT, so their names are found only when the
     * template join matches; otherwise both columns come back NULL.
     */
    private static final String LeftJoinWithTargetProfile = " LEFT OUTER JOIN dbo_TargetProfile TP ON TP.TargetProfileId=TT.TargetProfileId";

    private static final String LeftJoinWithTargetAlgorithm = " LEFT OUTER JOIN dbo_TargetAlgorithm TA ON TA.TargetAlgorithmId=TT.TargetAlgorithmId";

    /**
     * Adds AlgorithmName and ProfileName to the list columns. Clause order matters, because the
     * profile and algorithm joins refer to alias TT, which must be joined first.
     */
    private static final String SelectQuery = SelectQueryTargetList + ", TA.Name as AlgorithmName, TP.Name as ProfileName" + From + LeftJoinWithTargetTemplate + LeftJoinWithTargetProfile + LeftJoinWithTargetAlgorithm;

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception
    {

        Target target = null;
        Map<String, Object> keys = identity.getKeys();

        // An identity with no keys returns null without touching the database.
        if (keys.size() == 0) {
            return null;
        }

        String condition = SelectQuery + " where ";

        // only the first key is used as the filter
        for (Map.Entry<String, Object> entry : keys.entrySet()) {
            // The key name is written as the column and the value is cast to Integer, e.g. key
            // TargetId with value 7 gives where TargetId=7; a value that is not an Integer throws
            // ClassCastException. Which entry comes first depends on the map's iteration order.
            condition += entry.getKey() + "=" + (Integer) entry.getValue();
            break;
        }

        DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
        // The parameter list stays empty because the value is already written into the query text.
        ArrayList<DbParameter> parameterList = new ArrayList<DbParameter>();
        dbQuery.setQueryTemplate(condition);
        dbQuery.setParameterList(parameterList);

        IDataReader reader = this._connector.executeReader(dbQuery);

        // Only the first row is read, and if no target matches, null is returned.
        if (reader.nextResult()) {
            target = createEntity(reader);
        }
        reader.close();

        return target;
    }

    /**
     * Uses the same field mapping as the list repository, plus the profile and algorithm names,
     * which are read by column name after the Target is built; the entity is then marked
     * Unchanged.
     */
    private Target createEntity(IDataReader reader) throws Exception
    {
        int targetIdIndex = reader.getOrdinal("TargetId");
        int nameIndex = reader.getOrdinal("Name");
        int descriptionIndex = reader.getOrdinal("Description");
        int targetTemplateIdIndex = reader.getOrdinal("TargetTemplateId");
        int targetTemplateNameIndex = reader.getOrdinal("TargetTemplateName");
        int dateFromIndex = reader.getOrdinal("DateFrom");
        int dateToIndex = reader.getOrdinal("DateTo");
        int targetValueIndex = reader.getOrdinal("TargetValue");
        int currentValueIndex = reader.getOrdinal("CurrentValue");
        int currentValueInPercentIndex = reader.getOrdinal("CurrentValueInPercent");
        int timeInPercentIndex = reader.getOrdinal("TimeInPercent");
        int currentTimeInPercentIndex = reader.getOrdinal("CurrentTimeInPercent");

        Integer targetId = reader.getInt32(targetIdIndex);
        String name = reader.getString(nameIndex);
        String description = reader.getString(descriptionIndex);
        Integer targetTemplateId = reader.getInt32(targetTemplateIdIndex);
        String targetTemplateName = reader.getString(targetTemplateNameIndex);
        Date dateFrom = reader.isDBNull(dateFromIndex) ? null : reader.getDateTime(dateFromIndex);
        Date dateTo = reader.isDBNull(dateToIndex) ? null : reader.getDateTime(dateToIndex);
        BigDecimal targetValue = reader.getReal(targetValueIndex);
        BigDecimal currentValue = reader.getReal(currentValueIndex);
        BigDecimal currentValueInPercent = reader.getReal(currentValueInPercentIndex);
        BigDecimal timeInPercent = reader.getReal(timeInPercentIndex);
        BigDecimal currentTimeInPercent = reader.getReal(currentTimeInPercentIndex);

        Target entity = new Target(targetId, name, description, targetTemplateId, targetTemplateName, dateFrom, dateTo, targetValue, currentValue, currentValueInPercent, timeInPercent, currentTimeInPercent);

        String profileName = reader.getString(reader.getOrdinal("ProfileName"));
        String algorithmName = reader.getString(reader.getOrdinal("AlgorithmName"));

        entity.setProfileName(profileName);
        entity.setAlgorithmName(algorithmName);

        entity.setState(EntityState.Unchanged);

        return entity;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception
    {

        return null;
    }

}
