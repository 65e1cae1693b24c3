/*
 * Reads and writes rows of dbo_GeolocationLog, one per GeolocationLog entity, through a database
 * connector that the constructor fetches and every method shares. find binds the identity's "Id"
 * key into SelectQuery and copies the first row into a new entity marked Unchanged. modify is the
 * write entry point. Inside a transaction, it gives an id-less log the next value from the user id
 * pool, then dispatches on the entity state to the insert, update or delete helper. It commits on
 * success, and on any exception it rolls back and rethrows. deleteCollection removes a batch of
 * logs for one entity element outside that flow.
 */
package pl.zallatia.android.wapromobile.repository.gps;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Logger;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.gps.GeolocationLog;
import pl.zallatia.android.wapromobile.entity.gps.GeolocationStatus;
import pl.zallatia.android.wapromobile.entity.gps.GeolocationType;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

/**
 * Repozytorium dla encji reprezentującej log lokalizacji.
 */
public class GeolocationLogRepository extends BaseDbEntityRepository<EntityElement> {

    public static final String SelectQuery = "SELECT " +
            "GeolocationLogId, " +
            "GeolocationTypeId, " +
            "UserId, " +
            "Date, " +
            "Latitude, " +
            "Longitude, " +
            "Ratio, " +
            "GeolocationExecutionPointId, " +
            "GeolocationStatusId, " +
            "EntityId, " +
            "EntityElementId " +
            "FROM " +
            "dbo_GeolocationLog " +
            "WHERE " +
            "GeolocationLogId = @GeolocationLogId ";

    /**
     * Overwrites every non-key column from the entity, matching the row by GeolocationLogId.
     */
    public static final String UpdateQuery = "UPDATE " +
            "dbo_GeolocationLog " +
            "SET "+
            "GeolocationTypeId = @GeolocationTypeId, "+
            "UserId = @UserId, "+
            "Date = @Date, "+
            "Latitude = @Latitude, "+
            "Longitude = @Longitude, "+
            "Ratio = @Ratio, "+
            "GeolocationExecutionPointId = @GeolocationExecutionPointId, "+
            "GeolocationStatusId = @GeolocationStatusId, "+
            "EntityId = @EntityId, "+
            "EntityElementId = @EntityElementId "+
            "WHERE " +
            "GeolocationLogId = @GeolocationLogId ";

    /**
     * Lists eleven columns in the same order as the VALUES placeholders; createParams supplies a
     * parameter for each.
     */
    public static final String InsertQuery = "INSERT INTO " +
            "dbo_GeolocationLog ( " +
            "GeolocationLogId, " +
            "GeolocationTypeId, " +
            "UserId, " +
            "Date, " +
            "Latitude, " +
            "Longitude, " +
            "Ratio, " +
            "GeolocationExecutionPointId, " +
                "GeolocationStatusId, " +
                "EntityId, " +
                "EntityElementId "+
            ") " +
            "VALUES " +
            " ( @GeolocationLogId, @GeolocationTypeId, @UserId, @Date, @Latitude, @Longitude, @Ratio, @GeolocationExecutionPointId, @GeolocationStatusId, @EntityId, @EntityElementId ) " ;

    public static final String DeleteQuery = "delete from " +
            "dbo_GeolocationLog " +
            "where " +
            "GeolocationLogId = @GeolocationLogId";

    /**
     * Assigned in the constructor and used for every read, write and transaction call in this
     * class.
     */
    private IDbConnector _connector = null;

    public GeolocationLogRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception {
        super(repositoryIdentity);

        // The connector belongs to the database named in Configuration, reached through the
        // application context.
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    @Override
    public GeolocationLog find(EntityIdentity entityIdentity) throws Exception {
        GeolocationLog geolocationLog;
        // Yields at most one entity: only the first row is read, and null is returned when the
        // query finds none.
        IDataReader dataReader = prepareDataReader(entityIdentity);

        if(dataReader.nextResult()){
            geolocationLog =  new GeolocationLog();
            fillEntityWithData(geolocationLog, dataReader);

            // Marked Unchanged so that passing a loaded, unedited entity to modify writes nothing.
            geolocationLog.setState(EntityState.Unchanged);
        }
        else
            geolocationLog = null;

        dataReader.close();
        return geolocationLog;
    }

    @Override
    public EntityElement modify(EntityElement entityElement) throws Exception {
        try{
            _connector.beginTransaction("GeolocationLogRepository/modify");
            GeolocationLog log = (GeolocationLog) entityElement;
            Integer id = log.getId();

            // A log without an id takes the pool's current next id, and the pool is advanced by
            // one. For example, a next id of 41 gives this log 41 and leaves 42 for the next log.
            // Only insertEntity uses this id; update and delete use the id already stored on the
            // entity.
            if (id == null) {
                UserPoolRepository userPoolRepository = new UserPoolRepository(null);
                id = userPoolRepository.getNextId(UserPoolType.GeolocationLog);
                userPoolRepository.setNextId(UserPoolType.GeolocationLog, id+1);

            }
            // Unchanged entities come back as they are with no SQL run; for Deleted, null is
            // returned because deleteEntity returns null.
            switch (entityElement.getState()) {
                case New:
                    entityElement = insertEntity(log, id);
                    break;
                case Changed:
                    entityElement = updateEntity(log);
                    break;
                case Deleted:
                    entityElement = deleteEntity(log);
                    break;
                case Unchanged:
                    break;
                default:
                    // Any other state raises a translated error, which the catch below turns into
                    // a rollback.
                    throw new LibraryException(
                            Dictionary.getInstance().translate("0560e266-1aa8-4a75-a801-0d82bc76a26f",
                                    "Nieobsługiwany stan encji.",
                                    ContextType.Error));
            }
            _connector.commitTransaction();
        }
        catch(Exception exp){
            // The rollback is issued before the exception propagates unchanged to the caller.
            _connector.rollbackTransaction();
            throw exp;
        }
        return entityElement;
    }

    private IDataReader prepareDataReader(EntityIdentity entityIdentity) throws LibraryException {
        DbExecuteSingleQuery command = new DbExecuteSingleQuery();
        List<DbParameter> parameters = new ArrayList<>();

        // The id comes from the identity's keys map under "Id" and binds to SelectQuery's
        // @GeolocationLogId.
        parameters.add(createParameter("@GeolocationLogId", DbType.Integer, entityIdentity.getKeys().get("Id")));
        command.setQueryTemplate(SelectQuery);
        command.setParameterList(parameters);

        return _connector.executeReader(command);
    }

    /**
     * Column positions are looked up by name before any value is read, so this does not depend on
     * the column order in SelectQuery.
     */
    private void fillEntityWithData(GeolocationLog entity, IDataReader dataReader) throws Exception {
        int columnIndex;

        columnIndex = dataReader.getOrdinal("GeolocationLogId");
        int geolocationLogIdIndex = columnIndex;

        columnIndex = dataReader.getOrdinal("GeolocationTypeId");
        int geolocationTypeIdIndex = columnIndex;

        columnIndex = dataReader.getOrdinal("UserId");
        int userIdIndex = columnIndex;

        columnIndex = dataReader.getOrdinal("Date");
        int dateIndex = columnIndex;

        columnIndex = dataReader.getOrdinal("Latitude");
        int latitudeIndex = columnIndex;

        columnIndex = dataReader.getOrdinal("Longitude");
        int longitudeIndex = columnIndex;

        columnIndex = dataReader.getOrdinal("Ratio");
        int ratioIndex = columnIndex;

        columnIndex = dataReader.getOrdinal("GeolocationExecutionPointId");
        int geolocationExecutionPointIdIndex = columnIndex;

        columnIndex = dataReader.getOrdinal("GeolocationStatusId");
        int geolocationStatusIdIndex = columnIndex;

        columnIndex = dataReader.getOrdinal("EntityId");
        int entityIdIndex = columnIndex;

        columnIndex = dataReader.getOrdinal("EntityElementId");
        int entityElementIdIndex = columnIndex;

        Integer IdFromReader = dataReader.getInt32(geolocationLogIdIndex);
        Integer GeolocationTypeIdFromReader = dataReader.getInt32(geolocationTypeIdIndex);
        Integer UserIdFromReader = dataReader.getInt32(userIdIndex);
        Date DateFromReader = dataReader.getDateTime(dateIndex);
        Float LatitudeFromReader = dataReader.getFloat(latitudeIndex);
        Float LongitudeFromReader = dataReader.getFloat(longitudeIndex);
        Integer RatioFromReader = dataReader.getInt32(ratioIndex);
        Integer GeolocationExecutionPointIdFromReader = dataReader.getInt32(geolocationExecutionPointIdIndex);
        Integer geolocationStatusIdFromReader = dataReader.getInt32(geolocationStatusIdIndex);
        // The stored status number becomes a GeolocationStatus through getType; createParams
        // converts it back with getValue.
        GeolocationStatus geolocationStatus = GeolocationStatus.getType(geolocationStatusIdFromReader);
        Integer entityIdReader = dataReader.getInt32(entityIdIndex);
        Integer entityElementIdReader = dataReader.getInt32(entityElementIdIndex);

        entity.setId(IdFromReader);
        entity.setGeolocationTypeId(GeolocationTypeIdFromReader);
        entity.setUserId(UserIdFromReader);
        entity.setDate(DateFromReader);
        entity.setLatitude(LatitudeFromReader);
        entity.setLongitude(LongitudeFromReader);
        entity.setRatio(RatioFromReader);
        entity.setGeolocationExecutionPointId(GeolocationExecutionPointIdFromReader);
        entity.setGeolocationStatus(geolocationStatus);
        entity.setEntityId(entityIdReader);
        entity.setEntityElementId(entityElementIdReader);
    }

    /**
     * Writes the row under the id chosen by modify, then stores that id on the entity and marks it
     * Unchanged, so a following modify call does nothing. It runs its own begin/commit pair inside
     * the transaction that modify opened, and rolls back and rethrows on failure.
     */
    private GeolocationLog insertEntity(GeolocationLog entityElement, int id) throws Exception {
        GeolocationLog entityResult;
        try {
            _connector.beginTransaction("GeolocationLogRepository/insertEntity");

            DbExecuteSingleQuery command = new DbExecuteSingleQuery();
            command.setQueryTemplate(InsertQuery);
            List<DbParameter> parameters = createParams(entityElement, id);

            command.setParameterList(parameters);
            _connector.executeNonQuery(command);

            // The id is set only after executeNonQuery succeeds, so a failed insert leaves the
            // entity's id as it was.
            entityElement.setId(id);
            entityElement.setState(EntityState.Unchanged);

            Logger.logMessage(Logger.LogType.Debug, String.format("Encja GeolocationLog zapisana: id=%d", entityElement.getId()));

            _connector.commitTransaction();

            entityResult = entityElement;
        }
        catch(Exception exp) {
            _connector.rollbackTransaction();
            throw exp;
        }
        return entityResult;
    }

    /**
     * Uses the id already on the entity, not one allocated by modify, and marks the entity
     * Unchanged only after the write succeeds.
     */
    private GeolocationLog updateEntity(GeolocationLog entityElement) throws Exception {
        GeolocationLog entityResult;
        try{
            _connector.beginTransaction("GeolocationLogRepository/updateEntity");
            int id = entityElement.getId();

            DbExecuteSingleQuery command = new DbExecuteSingleQuery();
            command.setQueryTemplate(UpdateQuery);
            List<DbParameter> parameters = createParams(entityElement,id);

            command.setParameterList(parameters);
            _connector.executeNonQuery(command);

            entityElement.setState(EntityState.Unchanged);

            _connector.commitTransaction();
            entityResult = entityElement;
        }
        catch(Exception exp) {
            _connector.rollbackTransaction();
            throw exp;
        }
        return entityResult;
    }

    /**
     * Deletes by the entity's id and returns null, which modify passes back in place of the
     * entity. Unlike insert and update, it begins no transaction of its own and relies on the one
     * opened in modify.
     */
    private GeolocationLog deleteEntity(GeolocationLog entityElement) throws LibraryException {
        DbExecuteSingleQuery command = new DbExecuteSingleQuery();
        List<DbParameter> parameters = new ArrayList<>();

        parameters.add(createParameter("@GeolocationLogId", DbType.Integer, entityElement.getId()));
        command.setQueryTemplate(DeleteQuery);
        command.setParameterList(parameters);
        _connector.executeNonQuery(command);
        return null;
    }

    /**
     * Builds the eleven parameters shared by InsertQuery and UpdateQuery. The key comes from the
     * id argument, so insertEntity can bind an id the entity does not hold yet. A null status is
     * bound as a null id.
     */
    private List<DbParameter> createParams(GeolocationLog entityElement, Integer id) {
        List<DbParameter> parameters = new ArrayList<>();


        parameters.add(createParameter("@GeolocationLogId", DbType.Integer, id));
        parameters.add(createParameter("@GeolocationTypeId", DbType.Integer, entityElement.getGeolocationTypeId()));
        parameters.add(createParameter("@UserId", DbType.Integer, entityElement.getUserId()));
        parameters.add(createParameter("@Date", DbType.DateTime, entityElement.getDate()));

        parameters.add(createParameter("@Latitude", DbType.Text, entityElement.getLatitude()));
        parameters.add(createParameter("@Longitude", DbType.Text, entityElement.getLongitude()));

        parameters.add(createParameter("@Ratio", DbType.Integer, entityElement.getRatio()));
        parameters.add(createParameter("@GeolocationExecutionPointId", DbType.Integer, entityElement.getGeolocationExecutionPointId()));
        GeolocationStatus geolocationStatus = entityElement.getGeolocationStatus();
        Integer geolocationStatusId = (geolocationStatus != null) ? geolocationStatus.getValue() : null;
        parameters.add(createParameter("@GeolocationStatusId", DbType.Integer, geolocationStatusId));
        parameters.add(createParameter("@EntityId", DbType.Integer, entityElement.getEntityId()));
        parameters.add(createParameter("@EntityElementId", DbType.Integer, entityElement.getEntityElementId()));

        return parameters;
    }

    /**
     * Targets the logs of one entity element that are not of the given type and whose SynchState
     * is 2; the tabs in the text only separate words.
     */
    public static final String DeleteCollectionQuery = "delete from " +
            "\tdbo_GeolocationLog " +
            "WHERE " +
            "\tEntityId = @EntityId " +
            "\tand EntityElementId = @EntityElementId " +
            "  and GeolocationTypeId != @GeolocationTypeId" +
            "\tand SynchState = 2 ";

    /**
     * Runs directly on the connector with no transaction of its own. The type parameter is always
     * the GeolocationRequest value, so logs of that type are kept.
     */
    public void deleteCollection(Integer entityId, Integer entityElementId) throws Exception {
        DbExecuteSingleQuery command = new DbExecuteSingleQuery();

        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(createParameter("@EntityId", DbType.Integer, entityId));
        parameters.add(createParameter("@EntityElementId", DbType.Integer, entityElementId));
        Integer geolocationTypeId = GeolocationType.GeolocationRequest.getValue();
        parameters.add(createParameter("@GeolocationTypeId", DbType.Integer, geolocationTypeId));
        command.setQueryTemplate(DeleteCollectionQuery);
        command.setParameterList(parameters);
        _connector.executeNonQuery(command);
    }
}
