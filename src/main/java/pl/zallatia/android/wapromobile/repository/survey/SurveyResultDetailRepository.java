/*
 * Persists the answer rows of one survey result in dbo_SurveyResultDetail, keyed by the pair of
 * result id and answer id, and reads them back per result. modify opens a transaction on the
 * connector, first persists any binary attachments so their ids can become the row's Value, then
 * picks insert, update or delete from the entity state and commits, rolling back on any exception.
 * Loading goes through getSurveyResultDetailList rather than find. Entities that are loaded or
 * successfully written are left in the Unchanged state, so a repeated modify writes nothing.
 */
package pl.zallatia.android.wapromobile.repository.survey;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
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
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBinaryValue;
import pl.zallatia.android.wapromobile.entity.survey.SurveyResultDetail;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class SurveyResultDetailRepository extends BaseDbEntityRepository<EntityElement> {

	/**
	 * Returns every detail row of one result with no filter on the answer id, so a result with
	 * three answers yields three rows.
	 */
	private static final String SelectListQuery = 	  "SELECT SurveyResultId, SurveyAnswerId, Value "
													+ "FROM dbo_SurveyResultDetail "
													+ "WHERE SurveyResultId = @SurveyResultId";

	private static final String InsertQuery = "INSERT INTO dbo_SurveyResultDetail( SurveyResultId, SurveyAnswerId, Value) VALUES(@SurveyResultId, @SurveyAnswerId, @Value)";		

	private static final String UpdateQuery = "UPDATE dbo_SurveyResultDetail SET Value=@Value WHERE SurveyResultId=@SurveyResultId AND SurveyAnswerId=@SurveyAnswerId";
	
	private static final String DeleteQuery = "DELETE FROM dbo_SurveyResultDetail WHERE SurveyResultId=@SurveyResultId AND SurveyAnswerId=@SurveyAnswerId";
	
	/**
	 * Set once in the constructor and shared by every query and transaction call of this instance.
	 */
	private IDbConnector _connector = null;

	public SurveyResultDetailRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception {
		super(repositoryIdentity);
		
		// Resolves the connector through the application-wide database manager for the configured
		// database name; any failure here propagates out of the constructor, so an instance never
		// exists without a connector.
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();				
	}

	/**
	 * Returns null for every identity; details are loaded by result id through
	 * getSurveyResultDetailList instead.
	 */
	@Override
	public EntityElement find(EntityIdentity identity) throws Exception {			
		return null;
	}

	@Override
	public EntityElement modify(EntityElement entityElement) throws Exception {
		try {
		        // The transaction is opened before attachments are persisted and the row statement
		        // runs, and is committed only after the switch completes.
		        _connector.beginTransaction("SurvetResultDetailRepository/modify");

				// Must run before the switch, because it can overwrite Value with an attachment id
				// and insertEntity and updateEntity read Value when building their parameters. It
				// also runs for Unchanged entities.
				modifyAttributeBinaryValue((SurveyResultDetail) entityElement);
				
				switch (entityElement.getState()) {
					case New:
						entityElement = insertEntity((SurveyResultDetail) entityElement);
						break;
					case Changed:
						entityElement = updateEntity((SurveyResultDetail) entityElement);
						break;
					case Deleted:
						entityElement = deleteEntity((SurveyResultDetail) entityElement);
						break;
					case Unchanged:
						break;
					default:
						// Reached for any state other than the four handled; the exception is
						// caught below, so the transaction is rolled back before it propagates.
						throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
				}
		
				_connector.commitTransaction();
				
				return entityElement;		
		} catch (Exception ex) {
			// Rolls back and rethrows the same exception; the entity's state is not reset to
			// Unchanged, since that happens only after a successful statement.
			_connector.rollbackTransaction();
			throw ex;
		}
	}

	/**
	 * Persists each attached binary value and stores the id of the last one not deleted as the
	 * detail's Value, so attachments with ids 7 and 9 leave Value as "9". A null list leaves Value
	 * untouched.
	 */
	private void modifyAttributeBinaryValue(SurveyResultDetail surveyResultDetail) throws Exception {
		List<AttributeBinaryValue> attributeBinaryValueList = surveyResultDetail.getBinaryValue();
		
		if (attributeBinaryValueList != null) {
			
			for (AttributeBinaryValue attributeBinaryValue : attributeBinaryValueList) {
				
				// A deleted detail cascades its deletion to every attachment, so after persist
				// none of them is copied into Value.
				if (surveyResultDetail.getState().equals(EntityState.Deleted)) {
					attributeBinaryValue.setState(EntityState.Deleted);
				}
				attributeBinaryValue.persist();
				
				if( attributeBinaryValue.getState() != EntityState.Deleted)
					surveyResultDetail.setValue(attributeBinaryValue.getAttributeBinaryValueId().toString());
			}
		}
	}

	/**
	 * Matches the row by its composite key alone, since Value is not needed, and returns null,
	 * which modify hands back to its caller for a deleted detail.
	 */
	private EntityElement deleteEntity(SurveyResultDetail surveyResultDetail) throws LibraryException {
		DbExecuteSingleQuery deleteQuery = new DbExecuteSingleQuery();
		List<DbParameter> paramsList = new ArrayList<DbParameter>();
		paramsList.add(createParameter("@SurveyResultId", DbType.Integer, surveyResultDetail.getSurveyResultId()));
		paramsList.add(createParameter("@SurveyAnswerId", DbType.Integer, surveyResultDetail.getSurveyAnswerId()));

		deleteQuery.setParameterList(paramsList);
		deleteQuery.setQueryTemplate(DeleteQuery);
		_connector.executeNonQuery(deleteQuery);
		
		return null;
	}

	private EntityElement insertEntity(SurveyResultDetail surveyResultDetail) throws LibraryException {
		DbExecuteSingleQuery insertQuery = new DbExecuteSingleQuery();
		insertQuery.setQueryTemplate(InsertQuery);
		insertQuery.setParameterList(createParams(surveyResultDetail));
		_connector.executeNonQuery(insertQuery);
		
		// Set only after the insert succeeded; an exception in executeNonQuery leaves the entity
		// New.
		surveyResultDetail.setState(EntityState.Unchanged);
		
		return surveyResultDetail;
	}
	
	/**
	 * Rewrites only Value for the row matched by both key columns; the key parameters serve just
	 * the WHERE clause.
	 */
	private EntityElement updateEntity(SurveyResultDetail surveyResultDetail) throws LibraryException {
		DbExecuteSingleQuery updateQuery = new DbExecuteSingleQuery();
		updateQuery.setQueryTemplate(UpdateQuery);
		updateQuery.setParameterList(createParams(surveyResultDetail));

		_connector.executeNonQuery(updateQuery);
		
		surveyResultDetail.setState(EntityState.Unchanged);
		
		return surveyResultDetail;
	}

	/**
	 * Builds the three named parameters shared by insert and update; the names must match the
	 * placeholders in InsertQuery and UpdateQuery.
	 */
	private List<DbParameter> createParams(SurveyResultDetail surveyResultDetail) {
		List<DbParameter> paramsList = new ArrayList<DbParameter>();
		paramsList.add(createParameter("@SurveyResultId", DbType.Integer, surveyResultDetail.getSurveyResultId()));
		paramsList.add(createParameter("@SurveyAnswerId", DbType.Integer, surveyResultDetail.getSurveyAnswerId()));
		paramsList.add(createParameter("@Value", DbType.Text, surveyResultDetail.getValue()));

		return paramsList;
	}

	/**
	 * Returns an empty list, not null, when the result has no detail rows.
	 */
	public List<SurveyResultDetail> getSurveyResultDetailList(Integer surveyResultId) throws Exception {
		DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
		// Parametry zapytania
		List<DbParameter> params = new ArrayList<DbParameter>();
		DbParameterSingleValue paramSingleValue = new DbParameterSingleValue( "@SurveyResultId", 
																			  DbType.Integer, 
																			  surveyResultId);
		params.add(paramSingleValue);

		// Zapytanie do tabeli
		dbExecuteSingleQuery.setQueryTemplate(SelectListQuery);
		dbExecuteSingleQuery.setParameterList(params);
		IDataReader reader = _connector.executeReader(dbExecuteSingleQuery);

		List<SurveyResultDetail> resultValues = new ArrayList<SurveyResultDetail>();
		
		// Each true from nextResult adds one entity built from the reader's current row; the
		// reader is closed after the loop ends.
		while (reader.nextResult()) {
			resultValues.add(createEntity(reader));
		}
		reader.close();

		return resultValues;
	}
	
	/**
	 * Looks up column positions by name, so the column order in SelectListQuery does not matter,
	 * and marks the entity Unchanged so a later modify with no edits writes nothing.
	 */
	private SurveyResultDetail createEntity(IDataReader reader) {
		int surveyResultIdOrdinal = reader.getOrdinal("SurveyResultId");
		int surveyAnswerIdOrdinal = reader.getOrdinal("SurveyAnswerId");
		int valueOrdinal = reader.getOrdinal("Value");

		Integer surveyResultId = reader.getInt32(surveyResultIdOrdinal);
		Integer surveyAnswerId = reader.getInt32(surveyAnswerIdOrdinal);
		String value = reader.getString(valueOrdinal);

		SurveyResultDetail surveyResultDetail = new SurveyResultDetail(surveyResultId, surveyAnswerId, value);
		surveyResultDetail.setState(EntityState.Unchanged);

		return surveyResultDetail;
	}
	
}
