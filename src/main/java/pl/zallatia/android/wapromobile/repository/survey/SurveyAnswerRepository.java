/*
 * Reads survey answers from dbo_SurveyAnswer through a connector obtained in the constructor. find
 * loads one answer by identity, getSurveyQuestionAnswers lists the answers of one question, and
 * getSurveyAnswerList lists the answers of a whole survey together with any value already saved
 * for a given route, card and source. All three build entities in createEntity, whose mode
 * argument decides whether the saved value and, for photo answers, the linked binary attribute are
 * read. modify writes nothing and returns null.
 */
package pl.zallatia.android.wapromobile.repository.survey;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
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
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBinaryValue;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.survey.SurveyAnswer;
import pl.zallatia.android.wapromobile.entity.survey.SurveyAnswerType;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeBinaryValueRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class SurveyAnswerRepository extends BaseDbEntityRepository<EntityElement>
{    
    /**
     * Has no where clause; find passes it through bindParameters with the identity.
     */
    private static final String SelectAnswerQuery = 
    	"SELECT sa.SurveyAnswerId, sa.SurveyQuestionId, sa.SurveyAnswerTypeId, sa.Name, sa.DefaultValue, sa.QuestionYesId, sa.QuestionNoId, sa.Ordinal " +
    	"FROM dbo_SurveyAnswer sa";
    
    private static final String SelectListQuery = 
        	"SELECT sa.SurveyAnswerId, sa.SurveyQuestionId, sa.SurveyAnswerTypeId, sa.Name, sa.DefaultValue, sa.QuestionYesId, sa.QuestionNoId, sa.Ordinal " +
                    "FROM dbo_SurveyAnswer sa " +
                    "WHERE sa.SurveyQuestionId = @SurveyQuestionId";
    
    
    
    private static final String SelectListAnswer = 
    	"SELECT sa.SurveyAnswerId, sa.SurveyQuestionId, sa.SurveyAnswerTypeId, sa.Name, sa.DefaultValue, " +
                "sa.QuestionYesId, sa.QuestionNoId, sa.Ordinal, srd.Value as DetailValue " +
            "FROM dbo_SurveyAnswer sa " +
            "JOIN dbo_SurveyQuestion sq " +
                "ON (sa.SurveyQuestionId = sq.SurveyQuestionId) " +
            "LEFT JOIN dbo_SurveyResult sr " +
                "ON (sr.SurveyId = sq.SurveyId " +
                "AND sr.RouteId = @RouteId " +
            	"AND sr.AppCardId = @AppCardId "+
                "AND sr.SourceId = @SourceId) " +
            "LEFT JOIN dbo_SurveyResultDetail srd " +
                "ON (srd.SurveyResultId = sr.SurveyResultId " +
                "AND srd.SurveyAnswerId = sa.SurveyAnswerId ) " +
            "WHERE sq.SurveyId = @SurveyId";    
    
    /**
     * Set once in the constructor and used by every read here.
     */
    private IDbConnector _connector = null;
    
    public SurveyAnswerRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception
    {    		
		super(repositoryIdentity);
		this._connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }    
	
	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception {
		
        DbExecuteSingleQuery dbRequest = new DbExecuteSingleQuery();          
		List<DbParameter> dbParamList = new ArrayList<DbParameter>();
		String queryString = SurveyAnswerRepository.SelectAnswerQuery;
		
		queryString = bindParameters(queryString, entityIdentity, dbParamList);	
		dbRequest.setQueryTemplate(queryString);
		dbRequest.setParameterList(dbParamList);
		
		IDataReader dataReader = this._connector.executeReader(dbRequest);
		// The first row, if any, is read, and the reader is closed before the entity is returned.
		SurveyAnswer entity = null;
		if (dataReader.read())
		{
			// Mode 1 skips DetailValue, which this select does not return.
			entity = this.createEntity(dataReader, 1);
		}
        dataReader.close();
        
        return entity;
	}
	
	public List<SurveyAnswer> getSurveyAnswerList(final Integer surveyId,
			Integer routeId, AppCardIdentifier appCardId, Integer screenNumber) throws LibraryException {

		List<SurveyAnswer> result = new ArrayList<SurveyAnswer>();	
		DbExecuteSingleQuery dbRequest = new DbExecuteSingleQuery();			
		List<DbParameter> dbParamList = new ArrayList<DbParameter>();
		
		dbParamList.add(new DbParameterSingleValue("@SurveyId", DbType.Integer, surveyId));
		dbParamList.add(new DbParameterSingleValue("@RouteId", DbType.Integer, routeId));
		dbParamList.add(new DbParameterSingleValue("@AppCardId", DbType.Integer, appCardId.getValue()));
		dbParamList.add(new DbParameterSingleValue("@SourceId", DbType.Integer, screenNumber));

		dbRequest.setQueryTemplate(SelectListAnswer);
		dbRequest.setParameterList(dbParamList);
		
		IDataReader dataReader = this._connector.executeReader(dbRequest);
        // Each row becomes one entity; mode 2 is needed because this select adds DetailValue.
        while (dataReader.nextResult())
        {
        	result.add(this.createEntity(dataReader, 2));
        }
        dataReader.close();
		
		return result;
	}
	
	public List<SurveyAnswer> getSurveyQuestionAnswers(final Integer surveyQuestionId) throws LibraryException {

		List<SurveyAnswer> result = new ArrayList<SurveyAnswer>();	
		DbExecuteSingleQuery dbRequest = new DbExecuteSingleQuery();			
		List<DbParameter> dbParamList = new ArrayList<DbParameter>();
		
		dbParamList.add(new DbParameterSingleValue("@SurveyQuestionId", DbType.Integer, surveyQuestionId));

		dbRequest.setQueryTemplate(SelectListQuery);
		dbRequest.setParameterList(dbParamList);
		
		IDataReader dataReader = this._connector.executeReader(dbRequest);
        while (dataReader.nextResult())
        {
        	// Mode 1 matches the plain answer columns of SelectListQuery.
        	result.add(this.createEntity(dataReader, 1));
        }
        dataReader.close();
		
		return result;
	}

	
	/**
	 * mode picks the column set: 2 also reads DetailValue and, for photo answers, the stored
	 * picture; any other value reads only the answer columns.
	 */
	private SurveyAnswer createEntity(IDataReader dataReader, int mode)
	{
        
		// The id, question, type and ordinal columns are read without a null check; Name,
		// DefaultValue and the two follow-up question ids become null when the column is NULL.
		int ordinal = 0;
		
		ordinal = dataReader.getOrdinal("SurveyAnswerId");
		Integer surveyAnswerId = dataReader.getInt32(ordinal);

		ordinal = dataReader.getOrdinal("SurveyQuestionId");
		Integer surveyQuestionId = dataReader.getInt32(ordinal);

		ordinal = dataReader.getOrdinal("SurveyAnswerTypeId");
		Integer surveyAnswerTypeId = dataReader.getInt32(ordinal);

		ordinal = dataReader.getOrdinal("Ordinal");
		Integer surveyAnswerOrdinal = dataReader.getInt32(ordinal);

		ordinal = dataReader.getOrdinal("Name");
		String name = dataReader.isDBNull(ordinal) ? null : dataReader.getString(ordinal);

		ordinal = dataReader.getOrdinal("DefaultValue");
		String defaultValue = dataReader.isDBNull(ordinal) ? null : dataReader.getString(ordinal);
		
		ordinal = dataReader.getOrdinal("QuestionYesId");
		Integer questionYesId = dataReader.isDBNull(ordinal) ? null :dataReader.getInt32(ordinal);
		
		ordinal = dataReader.getOrdinal("QuestionNoId");
		Integer questionNoId = dataReader.isDBNull(ordinal) ? null : dataReader.getInt32(ordinal);
		
		SurveyAnswer entity = new SurveyAnswer(null, surveyAnswerId, 
				surveyQuestionId,
				surveyAnswerTypeId, 
				surveyAnswerOrdinal,
				name, 
				defaultValue, 
				questionYesId,
				questionNoId);
		
		if (mode == 2) {
			ordinal = dataReader.getOrdinal("DetailValue");
			final String value = dataReader.isDBNull(ordinal) ? null : dataReader.getString(ordinal);
			entity.setValue(value);
            //If answer type is Photo get photo value
            if (surveyAnswerTypeId.equals(SurveyAnswerType.Photo.getValue())) {
            	AttributeBinaryValue attributeValue = null;
            	// The saved value is used as the AttributeValueBinaryId key; a failed lookup goes
            	// to ExceptionHandler and is not rethrown, leaving the attribute null.
            	if (value != null) {
	            	AttributeBinaryValueRepository attributeValueRepository;
					try {
						attributeValueRepository = new AttributeBinaryValueRepository(null);
		                EntityIdentity id = new EntityIdentity();
		                id.addValue("AttributeValueBinaryId", value);
		                attributeValue = (AttributeBinaryValue) attributeValueRepository.find(id);
					} catch (Exception e) {
						ExceptionHandler.handleException(e);
					}
            	}
            	if (attributeValue == null) { //if null, create empty attribute
            		attributeValue = new AttributeBinaryValue(0, null, null, null, null, null, false, null, 1);
            	}
                // In mode 2 each photo answer therefore carries an attribute, either the stored
                // one or the empty one.
                entity.setPhotoAttributeValue(attributeValue);
            }
		}
        
        // Answers come back Unchanged, so nothing marks them for writing.
        entity.setState(EntityState.Unchanged);        
		return entity;
	}

	/**
	 * Writes nothing: callers always receive null, whatever entity they pass.
	 */
	@Override
	public EntityElement modify(EntityElement entity) throws Exception {
		return null;
	}    
}
