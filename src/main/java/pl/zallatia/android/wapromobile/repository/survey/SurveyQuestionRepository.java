/*
 * Loads survey questions. getSurveyQuestionList returns all questions of one survey sorted by
 * Ordinal, and find returns a single question using the query and parameters that bindParameters
 * builds from the identity. Both read rows through the connector obtained in the constructor and
 * map each row with createEntity.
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
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.survey.SurveyQuestion;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class SurveyQuestionRepository extends BaseDbEntityRepository<EntityElement>
{
    /**
     * This query has no WHERE clause of its own; find passes it through bindParameters with the
     * identity, which also fills the parameter list.
     */
    private static final String SelectSurveyQuestionQuery = "SELECT sq.SurveyQuestionId, sq.SurveyId, sq.Name, sq.Ordinal " +
            "FROM dbo_SurveyQuestion sq";

    /**
     * Ordered by Ordinal ascending, so the returned list follows question order within the survey.
     */
    private static final String SelectListQuery = "SELECT sq.SurveyQuestionId, sq.SurveyId, sq.Name, sq.Ordinal " +
            "FROM dbo_SurveyQuestion sq " +
            "WHERE sq.SurveyId = @SurveyId order by sq.Ordinal";

    private IDbConnector _connector = null;

    public SurveyQuestionRepository(RepositoryIdentity identity) throws LibraryException, Exception
    {
        super(identity);

        // Connector for the configured database, resolved once here; both queries depend on it.
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception
    {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        ArrayList<DbParameter> parameterList = new ArrayList<DbParameter>();
        query.setQueryTemplate(bindParameters(SelectSurveyQuestionQuery, identity, parameterList));
        query.setParameterList(parameterList);

        IDataReader reader = _connector.executeReader(query);

        SurveyQuestion surveyQuestion = null;
        // Only the first row is mapped, and with no rows find returns null.
        if (reader.nextResult())
        {
            surveyQuestion = createEntity(reader);
        }

        reader.close();

        return surveyQuestion;
    }

    public List<SurveyQuestion> getSurveyQuestionList(Integer surveyId) throws LibraryException
    {
        // A survey with no questions gives an empty list rather than null.
        List<SurveyQuestion> surveyQuestions = new ArrayList<SurveyQuestion>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> parameterList = new ArrayList<DbParameter>();
        parameterList.add(new DbParameterSingleValue("@SurveyId", DbType.Integer, surveyId));
        query.setQueryTemplate(SelectListQuery);
        query.setParameterList(parameterList);
        IDataReader reader = _connector.executeReader(query);

        while (reader.nextResult())
        {
            SurveyQuestion surveyQuestion = createEntity(reader);
            surveyQuestions.add(surveyQuestion);
        }

        reader.close();

        return surveyQuestions;
    }

    private SurveyQuestion createEntity(IDataReader reader)
    {
        // Columns are located by name, so the SELECT order does not matter; unlike the survey
        // mappers, no column is checked for DBNull.
        int surveyQuestionIdIndex = reader.getOrdinal("SurveyQuestionId");
        int surveyIdIndex = reader.getOrdinal("SurveyId");
        int orderIndex = reader.getOrdinal("Ordinal");
        int nameIndex = reader.getOrdinal("Name");

        Integer surveyQuestionId = reader.getInt32(surveyQuestionIdIndex);
        Integer surveyId = reader.getInt32(surveyIdIndex);
        String name = reader.getString(nameIndex);
        Integer order = reader.getInt32(orderIndex);

        // The constructor takes the ordinal before the name, the reverse of the read order above.
        // The entity is marked Unchanged because it mirrors a stored row.
        SurveyQuestion surveyQuestion = new SurveyQuestion(null, surveyQuestionId, surveyId, order, name);
        surveyQuestion.setState(EntityState.Unchanged);

        return surveyQuestion;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception
    {
        return null;
    }
}
