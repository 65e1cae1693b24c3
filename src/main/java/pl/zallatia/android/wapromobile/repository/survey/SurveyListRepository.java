/*
 * Builds the survey list for one card and source. getData reads the AppCardId and SourceId values
 * from the entity data, and getSurveyList runs one SQL query filtered by those ids and by the
 * application's current date. createEntity turns each result row into a Survey, and getData copies
 * selected Survey values into a seven-column DataTable by the index constants. The table is
 * returned in a Data object that carries the request's specification, and all queries go through
 * the one connector fetched in the constructor.
 */
package pl.zallatia.android.wapromobile.repository.survey;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IData;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.survey.Survey;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class SurveyListRepository extends BaseListDbDataRepository
{
    private static final String SelectSurveyListQuery =
            "SELECT s.SurveyId, " +
            "s.Name, s.ValidFrom, s.ValidTo, s.SurveyTypeId, sr.ReadyToSendStatus, max(sr.SurveyDate) as SurveyDate " +
            "FROM dbo_Survey s " +
            "LEFT JOIN dbo_SurveyAssignment sa ON s.SurveyId = sa.SurveyId " +
            "JOIN dbo_SurveyQuestion sq ON s.SurveyId = sq.SurveyId " +
            "LEFT OUTER JOIN dbo_SurveyResult sr ON sr.SurveyId = s.SurveyId AND sr.AppCardId = sa.AppCardId AND sr.SourceId = sa.SourceId " +
            "WHERE " +
            "(s.ValidFrom IS NULL OR s.ValidFrom IS NOT NULL " +
            "AND date(s.ValidFrom) <= date(@RouteDate)) AND " +
            "(s.ValidTo IS NULL OR s.ValidTo IS NOT NULL " +
            "AND date(s.ValidTo) >= date(@RouteDate)) AND " +
            "(sa.AppCardId = @AppCardId AND sa.SourceId = @SourceId ) " +
            "group by s.SurveyId, s.Name, s.ValidFrom, s.ValidTo, s.SurveyTypeId, sr.ReadyToSendStatus";

    /**
     * Positions in the row array built by getData; they must follow the order in which
     * createColumns adds the columns, so index 6 fills the SurveyDate column.
     */
    private static final int SurveyIdIndex = 0;
    private static final int NameIndex = 1;
    private static final int StatusIndex = 2;
    private static final int ValidFromIndex = 3;
    private static final int ValidToIndex = 4;
    private static final int ColorIndex = 5;
    private static final int SurveyDataIndex = 6;

    private IDbConnector _connector = null;

    public SurveyListRepository(RepositoryIdentity identity) throws LibraryException, Exception
    {
        setIdentity(identity);
        // Resolves the connector for the configured database through the application context;
        // getSurveyList depends on it being set here.
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    @Override
    public IData getData(ClientRequestInfo requestInfo, EntityData entityData, DataSpecification dataSpec) throws Exception
    {
        return getData(requestInfo, entityData, dataSpec, null, null);
    }

    @Override
    protected DataColumnCollection createColumns()
    {
        // A new collection is built on each call, and getData sizes its row arrays from it, so a
        // column added here also needs a matching index constant and assignment in getData.
        DataColumnCollection dataColumns = new DataColumnCollection();

        dataColumns.add(new DataColumn("SurveyId"));
        dataColumns.add(new DataColumn("Name"));
        dataColumns.add(new DataColumn("Status"));
        dataColumns.add(new DataColumn("ValidFrom"));
        dataColumns.add(new DataColumn("ValidTo"));
        dataColumns.add(new DataColumn("Color"));
        dataColumns.add(new DataColumn("SurveyDate"));
        return dataColumns;
    }

    @Override
    public IData getData(ClientRequestInfo requestInfo, EntityData entityData, DataSpecification dataSpec, SortManager sort, FilterManager filter) throws Exception
    {
        DataTable dataTable = new DataTable();

        DataColumnCollection dataColumns = createColumns();
        dataTable.loadColumns(dataColumns);

        // Both ids are looked up under a Survey-type entity, and each is null when the entity data
        // does not carry that value.
        Entity appCardEntity = new Entity(EntityType.Survey.getValue());
        Integer appCardId = entityData.isEntityValueFromDataCollection("AppCardId", appCardEntity) ? (Integer)entityData.getValue(appCardEntity, "AppCardId") : null;
        Integer sourceId = entityData.isEntityValueFromDataCollection("SourceId", appCardEntity) ? (Integer)entityData.getValue(appCardEntity, "SourceId") : null;
        List<Survey> surveys = getSurveyList(appCardId, sourceId);

        for (Survey survey : surveys)
        {
            // Status holds the text from getStatusDescription rather than the raw
            // ReadyToSendStatus id, and Color holds getStatusColor.
            Object[] dataRow = new Object[dataColumns.size()];
            dataRow[SurveyIdIndex] = survey.getSurveyId();
            dataRow[NameIndex] = survey.getName();
            dataRow[StatusIndex] = survey.getStatusDescription();
            dataRow[ValidFromIndex] = survey.getValidFrom();
            dataRow[ValidToIndex] = survey.getValidTo();
            dataRow[ColorIndex] = survey.getStatusColor();
            dataRow[SurveyDataIndex] = survey.getSurveyModificationDate();

            dataTable.loadDataRow(dataRow);
        }

        // The sort and filter arguments are not applied, so rows keep the order in which the query
        // returns them.
        Data data = new Data(dataTable);
        data.setSpecification(dataSpec);
        return data;
    }


    public List<Survey> getSurveyList(int appCardId, Integer sourceId) throws Exception
    {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> parameterList = new ArrayList<DbParameter>();

        // The route date is the application's current date formatted as a yyyy-MM-dd string and
        // passed as text. The query wraps both sides in date(), so only the day counts, and a
        // survey whose ValidTo falls later on the same day still matches.
        final String DateFormat = "yyyy-MM-dd";
        Format formatter = new SimpleDateFormat(DateFormat);
        WaproMobileApplication application = Application.getInstance().getApplication();
        String currentDate = formatter.format(application.getCurrentDate());
        parameterList.add(new DbParameterSingleValue("@RouteDate", DbType.Text, currentDate));
        parameterList.add(new DbParameterSingleValue("@AppCardId", DbType.Integer, appCardId));
        parameterList.add(new DbParameterSingleValue("@SourceId", DbType.Integer, sourceId));
        query.setQueryTemplate(SelectSurveyListQuery);
        query.setParameterList(parameterList);

        List<Survey> surveyList = new ArrayList<Survey>();

        // One Survey is built for each row read via nextResult, so an empty result gives an empty
        // list; the reader is closed after the last row.
        IDataReader reader = _connector.executeReader(query);
        while (reader.nextResult())
        {
            Survey survey = createEntity(reader);
            surveyList.add(survey);
        }

        reader.close();
        return surveyList;
    }

    private Survey createEntity(IDataReader reader) throws Exception
    {
        int surveyIdIndex = reader.getOrdinal("SurveyId");
        int nameIndex = reader.getOrdinal("Name");
        int surveyTypeIdIndex = reader.getOrdinal("SurveyTypeId");
        int validFromIndex = reader.getOrdinal("ValidFrom");
        int validToIndex = reader.getOrdinal("ValidTo");
        int statusIndex = reader.getOrdinal("ReadyToSendStatus");
        int surveyModificationDateIndex = reader.getOrdinal("SurveyDate");

        // SurveyId, Name and SurveyTypeId are read without a DBNull check. The dates and the
        // status stay null when their column is NULL, as it is for a survey with no joined result.
        Integer surveyId = reader.getInt32(surveyIdIndex);
        String name = reader.getString(nameIndex);

        Integer surveyTypeId = reader.getInt32(surveyTypeIdIndex);
        Date validFrom = null;
        Date validTo = null;
        Integer statusId = null;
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
        Date surveyModificationDate = null;
        if (!reader.isDBNull(surveyModificationDateIndex))
        {
            surveyModificationDate = reader.getDateTime(surveyModificationDateIndex);
        }

        // The first constructor argument is null and the modification date is set separately. The
        // state is marked Unchanged because the entity mirrors stored data.
        Survey survey = new Survey(null, surveyId, name, validFrom, validTo, surveyTypeId, statusId);
        survey.setSurveyModificationDate(surveyModificationDate);
        survey.setState(EntityState.Unchanged);

        return survey;
    }
}
