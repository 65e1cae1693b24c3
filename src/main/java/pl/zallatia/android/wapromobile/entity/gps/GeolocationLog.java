/*
 * A persistable geolocation log entry. It holds the time, the position, the related entity ids and
 * the geolocation type, execution point and status as codes. Most setters store the value, then
 * call onPropertyChange with the property name and value, then call modified(). The exceptions are
 * setGeolocationStatus, setId and setIsTmpLog, which only assign the field. The static find method
 * loads an entry by id through GeolocationLogRepository.
 */
package pl.zallatia.android.wapromobile.entity.gps;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import java.util.Date;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.gps.GeolocationLogRepository;

public class GeolocationLog extends BasePersistanceEntityElement {
    /**
     * One shared Entity, built from the GeolocationLog entity type code, is passed to the base
     * class by every instance.
     */
    private static final Entity _entity = new Entity(EntityType.GeolocationLog.getValue());
    private Date _date;
    private Integer _entityElementId;
    private Integer _entityId;
    private Integer _geolocationExecutionPointId;
    private GeolocationStatus _geolocationStatus;
    private Integer _geolocationTypeId;
    private Integer _geolocationLogId;
    private Float _latitude;
    private Float _longitude;
    private Integer _ratio;
    private Integer _userId;
    private boolean _isTmpLog;
    private boolean _isManually;

    public GeolocationLog() {
        super(_entity);

        // A new log starts as a permanent, manual entry. It stops being manual only when
        // setEntityId receives a non-null id.
        _isTmpLog = false;
        _isManually = true;
    }

    public Date getDate() {
        return _date;
    }

    public Integer getEntityElementId() {
        return _entityElementId;
    }

    public Integer getEntityId() {
        return _entityId;
    }

    public Integer getGeolocationExecutionPointId() {
        return _geolocationExecutionPointId;
    }

    public GeolocationStatus getGeolocationStatus() {
        return _geolocationStatus;
    }

    public Integer getGeolocationTypeId() {
        return _geolocationTypeId;
    }

    public Integer getId() {
        return _geolocationLogId;
    }

    public Float getLatitude() {
        return _latitude;
    }

    public Float getLongitude() {
        return _longitude;
    }

    public Integer getRatio() {
        return _ratio;
    }

    public Integer getUserId() {
        return _userId;
    }

    public boolean isManually() {
        return _isManually;
    }

    /**
     * Throws Exception because onPropertyChange and modified() are declared to throw. The field is
     * already assigned before either call runs.
     */
    public void setDate(Date date) throws Exception {
        _date = date;
        onPropertyChange("Date", date);
        modified();
    }

    public void setEntityElementId(Integer entityElementId) throws Exception {
        _entityElementId = entityElementId;
        onPropertyChange("EntityElementId", entityElementId);
        modified();
    }

    public void setEntityId(Integer entityId) throws Exception {
        _entityId = entityId;
        // The manual flag is derived from the entity id. A non-null id marks the log as tied to an
        // entity (false), and setting the id back to null makes it manual again (true).
        _isManually = entityId == null;
        onPropertyChange("EntityId", entityId);
        modified();
    }

    public void setGeolocationExecutionPointId(Integer geolocationExecutionPointId) throws Exception {
        _geolocationExecutionPointId = geolocationExecutionPointId;
        onPropertyChange("GeolocationExecutionPointId", geolocationExecutionPointId);
        modified();
    }

    /**
     * The status is stored as an enum but is not reported through onPropertyChange or modified(),
     * unlike the code-valued setters.
     */
    public void setGeolocationStatus(GeolocationStatus geolocationStatus) {
        this._geolocationStatus = geolocationStatus;
    }

    public void setGeolocationTypeId(Integer geolocationTypeId) throws Exception {
        _geolocationTypeId = geolocationTypeId;
        onPropertyChange("GeolocationTypeId", geolocationTypeId);
        modified();
    }

    /**
     * Assigns the key directly, without change notification.
     */
    public void setId(Integer id) {
        _geolocationLogId = id;
    }

    public void setLatitude(Float latitude) throws Exception {
        _latitude = latitude;
        onPropertyChange("Latitude", latitude);
        modified();
    }

    public void setLongitude(Float longitude) throws Exception {
        _longitude = longitude;
        onPropertyChange("Longitude", longitude);
        modified();
    }

    public void setRatio(Integer ratio) throws Exception {
        _ratio = ratio;
        onPropertyChange("Ratio", ratio);
        modified();
    }

    public void setUserId(Integer userId) throws Exception {
        _userId = userId;
        onPropertyChange("UserId", userId);
        modified();
    }

    /**
     * Wraps the id in an EntityIdentity under the key "Id" and builds a fresh repository with a
     * null argument for each lookup. The result is whatever the repository's find returns for that
     * identity.
     */
    public static GeolocationLog find(int id) throws Exception {
        EntityIdentity identity = new EntityIdentity("Id", id);
        return new GeolocationLogRepository(null).find(identity);
    }

    public boolean isTmpLog() {
        return _isTmpLog;
    }

    /**
     * A plain flag with no change notification. The constructor sets it to false.
     */
    public void setIsTmpLog(boolean value) {
        _isTmpLog = value;
    }
}
