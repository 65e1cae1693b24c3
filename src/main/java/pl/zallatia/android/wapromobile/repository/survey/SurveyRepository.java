/*
 * Looks up one survey by id. find(Integer) runs a single parameterised query and maps the first
 * row with createEntity, returning null when no survey has that id. The connector is resolved once
 * in the constructor and used for that query.
 */
package pl.zallatia.android.wapromobile.repository.survey;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.survey.Survey;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class SurveyRepository extends BaseDbEntityRepository<EntityElement>
{
    /**
     * DISTINCT over a LEFT JOIN on dbo_SurveyResult means a survey with no results gives one row
     * with a null status, while results carrying two different ReadyToSendStatus values give two
     * rows.
     */
    private static final String SelectQuery = "SELECT DISTINCT s.SurveyId, s.Name, s.ValidFrom, s.ValidTo, s.SurveyTypeId, " +
            "sr.ReadyToSendStatus " +
            "FROM dbo_Survey s " +
            "LEFT JOIN dbo_SurveyResult sr ON sr.SurveyId = s.SurveyId " +
            "WHERE s.SurveyId = @SurveyId";

    private IDbConnector _connector = null;

    public SurveyRepository(RepositoryIdentity identity) throws LibraryException, Exception
    {
        super(identity);
        // Resolves the connector for the configured database through the application context.
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception
    {
        return null;
    }

    public EntityElement find(Integer surveyId) throws Exception
    {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> parameterList = new ArrayList<DbParameter>();
        parameterList.add(new DbParameterSingleValue("@SurveyId", DbType.Integer, surveyId));
        query.setQueryTemplate(SelectQuery);
        query.setParameterList(parameterList);
        IDataReader reader = _connector.executeReader(query);
        Survey survey = null;
        // Only the first row is used, so when several statuses exist, the one returned depends on
        // the row order the database produces.
        if (reader.nextResult())
        {
            survey = createEntity(reader);
        }

        reader.close();

        return survey;
    }

    private Survey createEntity(IDataReader reader) throws Exception
    {
        // Positions are resolved by name. Unlike the list mapper, this query selects no
        // SurveyDate, so the modification date is left unset.
        int surveyIdIndex = reader.getOrdinal("SurveyId");
        int nameIndex = reader.getOrdinal("Name");
        int surveyTypeIdIndex = reader.getOrdinal("SurveyTypeId");
        int validFromIndex = reader.getOrdinal("ValidFrom");
        int validToIndex = reader.getOrdinal("ValidTo");
        int statusIndex = reader.getOrdinal("ReadyToSendStatus");

        Integer surveyId = reader.getInt32(surveyIdIndex);
        String name = reader.getString(nameIndex);

        Integer surveyTypeId = reader.getInt32(surveyTypeIdIndex);
        Date validFrom = null;
        Date validTo = null;
        Integer statusId = null;
        // ValidFrom, ValidTo and the status may be NULL, and the status is NULL whenever no result
        // row joined; each value stays null in that case.
        if (!reader.isDBNull(validFromIndex))
        {
            validFrom = reader.getDateTime(validFromIndex);
        }
        if (!reader.isDBNull(validToIndex))
        {
            validTo = reader.getDateTime(validToIndex);
        }
        if (!reader.isDBNull(statusIndex))
        {
            statusId = reader.getInt32(statusIndex);
        }

        // Marked Unchanged because the survey was just read from the database.
        Survey survey = new Survey(null, surveyId, name, validFrom, validTo, surveyTypeId, statusId);
        survey.setState(EntityState.Unchanged);

        return survey;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception
    {
        return null;
    }
}
