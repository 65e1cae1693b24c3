/*
 * Stores survey result headers in dbo_SurveyResult and cascades the same change to their detail
 * rows through each SurveyResultDetail's persist. modify runs in a transaction: a header without
 * an id first gets one from the user id pool, then the entity state selects insert, update or
 * delete, and each of these hands the details to modifySurveyResultDetail, before the header write
 * for deletes and after it otherwise. find can also attach details, read through a
 * SurveyResultDetailRepository held by this instance, and getSurveyResult loads a header by survey
 * id.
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
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.survey.SurveyResult;
import pl.zallatia.android.wapromobile.entity.survey.SurveyResultDetail;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class SurveyResultRepository extends BaseDbEntityRepository<EntityElement> {

	/**
	 * Used here only to read details in find; details are written through each detail's own
	 * persist.
	 */
	private final SurveyResultDetailRepository	_surveyResultDetailRepository;
	
	/**
	 * Has no WHERE clause of its own; find passes it to bindParameters together with the identity.
	 */
	private static final String SelectResultQuery = "SELECT SurveyResultId, SurveyId, RouteId, AppCardId, SourceId, SurveyDate, UserId, ReadyToSendStatus FROM dbo_SurveyResult";

	/**
	 * Matches by survey rather than by result id; getSurveyResult keeps only the first row
	 * returned.
	 */
	private static final String	SelectQuery = 	"SELECT SurveyResultId, SurveyId, RouteId, AppCardId, SourceId, SurveyDate, UserId, ReadyToSendStatus " 
											+ "FROM dbo_SurveyResult "
											+ "WHERE SurveyId = @SurveyId";
	
	private static final String	InsertQuery =  "INSERT INTO dbo_SurveyResult( SurveyResultId, SurveyId, RouteId, AppCardId, SourceId, SurveyDate, UserId, ReadyToSendStatus) "
												   + "VALUES(@SurveyResultId, @SurveyId, @RouteId, @AppCardId, @SourceId, @SurveyDate, @UserId, @ReadyToSendStatus)";

	private static final String UpdateQuery = "UPDATE dbo_SurveyResult SET SurveyId=@SurveyId, RouteId=@RouteId, AppCardId=@AppCardId, SourceId=@SourceId, SurveyDate=@SurveyDate, UserId=@UserId, ReadyToSendStatus=@ReadyToSendStatus WHERE SurveyResultId=@SurveyResultId";

	private static final String DeleteQuery = "DELETE FROM dbo_SurveyResult WHERE SurveyResultId=@SurveyResultId";

	private IDbConnector _connector = null;

	public SurveyResultRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception {
		super(repositoryIdentity);
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
		// Created with a null repository identity; its constructor obtains a connector the same
		// way as the line above.
		_surveyResultDetailRepository = new SurveyResultDetailRepository(null);
	}

	@Override
	/**
	 * Metoda wyszukuje Ankiety po ID nagłówka, bez szczegółów.
	 */
	public EntityElement find(EntityIdentity identity) throws Exception {
		return find(identity, false);
	}

	
	/**
	 * Returns the entity built from the first row, or null when there is none. With includeDetails
	 * true, details are loaded by the result id while this reader is still open and are added to
	 * the entity.
	 */
	public EntityElement find(EntityIdentity identity, boolean includeDetails) throws Exception {
		DbExecuteSingleQuery executeQuery = new DbExecuteSingleQuery();
		ArrayList<DbParameter> paramsList = new ArrayList<DbParameter>();

		// The base class's bindParameters receives the empty list and its return value becomes the
		// query text; the same list is then set as the parameter list.
		executeQuery.setQueryTemplate(bindParameters(SelectResultQuery, identity, paramsList));
		executeQuery.setParameterList(paramsList);
		IDataReader reader = _connector.executeReader(executeQuery);

		SurveyResult surveyResult = null;

		if (reader.nextResult()) {
			surveyResult = createEntity(reader);
		}

		if (surveyResult != null) {
			if (includeDetails) {
				surveyResult.addAllDetails(_surveyResultDetailRepository.getSurveyResultDetailList(surveyResult.getSurveyResultId()));
			}
		}
		
		reader.close();

		return surveyResult;
	}

	
	@Override
	public EntityElement modify(EntityElement entityElement) throws Exception {
		
		try {
			_connector.beginTransaction("SurveyResultRepository/modify");
	   			
			//Nadanie ID z puli, gdy Ankieta nie ma jeszcze identyfikatora
			if (((SurveyResult) entityElement).getSurveyResultId() == null) {
				// Takes the next free value from the pool and stores it plus one, so 41 is
				// assigned and the pool then holds 42. This happens for any state, even Deleted or
				// Unchanged, whenever the id is null.
				UserPoolRepository userPoolRepository = new UserPoolRepository(null);
				Integer newId = userPoolRepository.getNextId(UserPoolType.SurveyResult);
				userPoolRepository.setNextId(UserPoolType.SurveyResult, newId + 1);
		  		((SurveyResult) entityElement).setSurveyResultId(newId);
			}
	   				
			// An Unchanged header skips modifySurveyResultDetail as well, so edited details of an
			// unchanged header are not written by this call.
			switch (entityElement.getState()) {
				case New:
					entityElement = insertEntity((SurveyResult) entityElement);
					break;
				case Changed:
					entityElement = updateEntity((SurveyResult) entityElement);
					break;
				case Deleted:
					entityElement = deleteEntity((SurveyResult) entityElement);
					break;
				case Unchanged:
					break;
				default:
					// Any other state aborts; the catch below rolls back before the exception
					// leaves the method.
					throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
			}
	
			_connector.commitTransaction();
	
			return entityElement;			
		} catch (Exception ex) {
			// Rolls back and rethrows the same exception; an id assigned above stays set on the
			// entity.
			_connector.rollbackTransaction();
			throw ex;
		}
	}

	/**
	 * The header row is written before its details; modifySurveyResultDetail then copies the
	 * header id into each detail before persisting it.
	 */
	private EntityElement insertEntity(SurveyResult surveyResult) throws Exception {
		DbExecuteSingleQuery insertQuery = new DbExecuteSingleQuery();
		insertQuery.setQueryTemplate(InsertQuery);
		insertQuery.setParameterList(createParams(surveyResult));
		
		_connector.executeNonQuery(insertQuery);

		modifySurveyResultDetail(surveyResult);

		surveyResult.setState(EntityState.Unchanged);

		return surveyResult;
	}

	/**
	 * Overwrites every column except the key, then each detail is persisted according to its own
	 * state.
	 */
	private EntityElement updateEntity(SurveyResult surveyResult) throws Exception {
		DbExecuteSingleQuery updateQuery = new DbExecuteSingleQuery();
		updateQuery.setQueryTemplate(UpdateQuery);
		updateQuery.setParameterList(createParams(surveyResult));

		_connector.executeNonQuery(updateQuery);

		modifySurveyResultDetail(surveyResult);

		surveyResult.setState(EntityState.Unchanged);

		return surveyResult;
	}

	/**
	 * Details are marked Deleted and persisted before the header row is removed. Returns null,
	 * which modify returns to its caller.
	 */
	private EntityElement deleteEntity(SurveyResult surveyResult) throws Exception {
		modifySurveyResultDetail(surveyResult);
		
		DbExecuteSingleQuery deleteQuery = new DbExecuteSingleQuery();
		List<DbParameter> paramsList = new ArrayList<DbParameter>();
		paramsList.add(createParameter("@SurveyResultId", DbType.Integer, surveyResult.getSurveyResultId()));
		deleteQuery.setParameterList(paramsList);
		deleteQuery.setQueryTemplate(DeleteQuery);
	
		_connector.executeNonQuery(deleteQuery);

		return null;
	}
	
	/**
	 * For a New header each detail receives the header's id, for Deleted each is marked Deleted,
	 * and otherwise details keep their own id and state; persist is called on each in every case.
	 * Callers must set the header to Unchanged only after this runs, or the New and Deleted
	 * branches would be skipped.
	 */
	private void modifySurveyResultDetail(SurveyResult surveyResult) throws Exception {
		for (SurveyResultDetail surveyResultDetail : surveyResult.getDetails()) {
  			if ( surveyResult.getState() == EntityState.New) {
				surveyResultDetail.setSurveyResultId(surveyResult.getSurveyResultId());	
  			} else if (surveyResult.getState() == EntityState.Deleted) {
				surveyResultDetail.setState(EntityState.Deleted);
  			}
			surveyResultDetail.persist();
		}
	}
	
	private List<DbParameter> createParams(SurveyResult surveyResult) {
		List<DbParameter> paramsList = new ArrayList<DbParameter>();
		paramsList.add(createParameter("@SurveyResultId", DbType.Integer, surveyResult.getSurveyResultId()));
		paramsList.add(createParameter("@SurveyId", DbType.Integer, surveyResult.getSurveyId()));
		paramsList.add(createParameter("@RouteId", DbType.Integer, surveyResult.getRouteId()));
		paramsList.add(createParameter("@AppCardId", DbType.Integer, surveyResult.getAppCardId()));
		paramsList.add(createParameter("@SourceId", DbType.Integer, surveyResult.getSourceId()));
		paramsList.add(createParameter("@SurveyDate", DbType.DateTime, surveyResult.getSurveyDate()));
		paramsList.add(createParameter("@UserId", DbType.Integer, surveyResult.getUserId()));
		paramsList.add(createParameter("@ReadyToSendStatus", DbType.Integer, surveyResult.getReadyToSendStatus()));
		
		return paramsList;
	}
	
	/**
	 * Metoda pobierająca informacje ogólne z tabeli dbo_SurveyResult po ID ankiety.
	 * */
	public SurveyResult getSurveyResult(Integer surveyId) throws Exception {
		// Returns null when the survey has no result row; unlike find it advances the reader with
		// read and never loads details.
		DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
		// Parametry zapytania
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(new DbParameterSingleValue("@SurveyId", DbType.Integer, surveyId));

		// Zapytanie do tabeli
		dbExecuteSingleQuery.setQueryTemplate(SelectQuery);
		dbExecuteSingleQuery.setParameterList(params);
		IDataReader reader = _connector.executeReader(dbExecuteSingleQuery);

		SurveyResult result = null;

		if (reader.read()) {
			result = createEntity(reader);
		}
		
		reader.close();
		
		return result;
	}

	/**
	 * Looks up column positions by name and marks the entity Unchanged; ReadyToSendStatus is the
	 * one column checked for database null before reading.
	 */
	private SurveyResult createEntity(IDataReader reader) throws Exception {
		int surveyResultIdOrdinal = reader.getOrdinal("SurveyResultId");				
		int surveyIdOrdinal = reader.getOrdinal("SurveyId");
		int routeIdOrdinal = reader.getOrdinal("RouteId");
		int appCardIdOrdinal = reader.getOrdinal("AppCardId");
		int sourceIdOrdinal = reader.getOrdinal("SourceId");
		int surveyDateOrdinal = reader.getOrdinal("SurveyDate");				
		int userIdOrdinal = reader.getOrdinal("UserId");
		int readyToSendStatusOrdinal = reader.getOrdinal("ReadyToSendStatus");

		Integer surveyResultId = reader.getInt32(surveyResultIdOrdinal);
		Integer surveyId = reader.getInt32(surveyIdOrdinal);
		Integer routeId = reader.getInt32(routeIdOrdinal);
		Integer appCardId = reader.getInt32(appCardIdOrdinal);
		Integer sourceId = reader.getInt32(sourceIdOrdinal);
		Date surveyDate = reader.getDateTime(surveyDateOrdinal);
		Integer userId = reader.getInt32(userIdOrdinal);
		// A NULL column becomes a null Integer rather than being read as a number, so a stored 1
		// gives 1 and NULL gives null.
		Integer readyToSendStatus = (reader.isDBNull(readyToSendStatusOrdinal) == false)? reader.getInt32(readyToSendStatusOrdinal) :  null;
		
		SurveyResult surveyResult = new SurveyResult(surveyResultId, surveyId, routeId, appCardId, sourceId, surveyDate, userId, readyToSendStatus);
		surveyResult.setState(EntityState.Unchanged);

		return surveyResult;
	}
	
}
