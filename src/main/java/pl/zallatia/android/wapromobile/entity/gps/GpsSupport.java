/*
 * Runs a list of geolocation definitions for one entity element, either recording the device
 * position or checking it against a stored coordinate, and writes one GeolocationLog per
 * definition. process() starts an iterator, and processConfiguration() and
 * processCurrentDefinition() call each other to step through it. Whenever a definition needs a
 * fix, _isProcesing goes false and the chain pauses until the location listener or the
 * confirmation dialog resumes it on the same definition. Logs are cached per definition and either
 * persisted at once or buffered for flush(). When the iterator runs out, onComplete() flushes,
 * unregisters the listener and calls the GpsJobComplete callback.
 */
package pl.zallatia.android.wapromobile.entity.gps;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.utils.OnLocationChanged;
import pl.zallatia.android.wapromobile.utils.UserLocationManager;

public class GpsSupport extends BasePersistanceEntityElement {

    /**
     * Toast text for a saved reading; it is used as written, unlike the messages below that go
     * through Dictionary.
     */
    private static final String LocationSuccessfully = "Zapisano lokalizację.";
    /**
     * Shared by every instance and passed to the base class constructor as this element's entity.
     */
    private static final Entity _entity = new Entity(EntityType.GPSSupport.getValue());
    private Context _context;
    private Coordinate _coordinate = null;
    private Integer _entityElementId;
    private Integer _entityId;
    private Object _contextEntity;
    private Integer _geolocationExecutionPointId;

    private final String GeolocalizationProcessError = Dictionary.getInstance().translate("b2ce7f29-2ee6-4fdb-b33a-4d7163a07f64", "Błąd podczas przetwarzania zlecenia geolokalizacji", ContextType.Error);
    private final String GeolocalizationLogError = Dictionary.getInstance().translate("7e8410d6-0c75-413e-bf63-e3d63eb75b80", "Błąd podczas przetwarzania zlecenia geolokalizacji", ContextType.Error);
    private final String LocationUnavailableMessage = Dictionary.getInstance().translate("b8fd82ac-e919-45ea-a15c-1c8a33d48228", "Brak możliwości odczytu aktualnej lokalizacji", ContextType.UserMessage);
    private final String QuestionDialogTitle = Dictionary.getInstance().translate("bc443d8f-ddd4-4465-884d-b17a95859b2c", "Geolokacja podmiotu", ContextType.UserMessage);
    private final String QuestionDialogMessage = Dictionary.getInstance().translate("b8fd82ac-e919-45ea-a15c-1c8a33d48228", "Czy napewno zapisać lokalizację?", ContextType.UserMessage);

    /**
     * _maxCorrectDistance is compared with Location.distanceBetween results, so it is in metres;
     * the two accuracy limits are handed to UserLocationManager before listening, one for
     * geolocation and one for verification.
     */
    private final Integer _maxCorrectDistance;
    private final Integer _maxGeolocalizationAccuracy;
    private final Integer _maxVerificationAccuracy;

    /**
     * Last fix from the listener, with accuracy truncated to whole metres (12.7 becomes 12).
     * Nothing clears these between definitions, so a later definition in the same run reuses an
     * earlier fix without listening again; completion clears latitude and longitude but not the
     * ratio.
     */
    private Float _readedLatitude = null;
    private Float _readedLongitude = null;
    private Integer _readedRatio = null;
    private List<GeoloactionDefinition> _geolocationDefinitionCollection = new ArrayList<GeoloactionDefinition>();

    /**
     * Starts true so the first processConfiguration() call advances; while false (waiting for a
     * fix or an answer) processConfiguration() neither advances nor completes until a callback
     * sets it back.
     */
    private boolean _isProcesing = true;

    /**
     * Limits a run to one verification: once a verification definition has logged, later ones are
     * skipped until completion resets this.
     */
    private boolean _didVerificated = false;

    /**
     * Null until process() and set back to null on completion; processConfiguration() compares it
     * by identity to see whether an inner call already finished the run.
     */
    private Iterator<GeoloactionDefinition> _definitionIterator;

    private GeoloactionDefinition _currentDefinition;

    /**
     * Tri-state: null before any listener callback, false after a fix arrived, true after the
     * listener reported no location; any non-null value makes didReadLocation() return true.
     */
    private Boolean _noLocationAvailable;

    private GpsJobComplete _gpsJobComplete = null;

    /**
     * Logs saved while _isWriteBack is set; flush() persists and clears them, abortProcessing()
     * discards them.
     */
    private List<GeolocationLog> _geolocationLogCollection = new ArrayList<GeolocationLog>();

    /**
     * False until setGeolocationExecutionPointId() decides otherwise, so by default logs are
     * persisted immediately.
     */
    private boolean _isWriteBack = false;

    /**
     * Set when a log carrying the read coordinates is saved; each process() run resets it.
     */
    private boolean _isSuccesfull = false;

    /**
     * Does nothing without a context; setContext() only accepts an Activity, which makes the cast
     * hold, and runOnUiThread creates the toast on the UI thread whichever thread calls this.
     */
    private void showSuccesfullMessage() {
        if (_context != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(GpsSupport.this._context.getApplicationContext(), LocationSuccessfully, Toast.LENGTH_SHORT).show();
                }
            };

            Activity activity = ((Activity)_context);
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * One log per definition, so the temporary log persisted while waiting is the same object that
     * saveGeolocationLog() later updates and saves again; only flush() clears it, after buffered
     * logs are written.
     */
    private Map<GeoloactionDefinition,GeolocationLog> _geolocationLogCache = new HashMap<GeoloactionDefinition,GeolocationLog>();

    private GeolocationLog getGeolocationLog(GeoloactionDefinition geoloactionDefinition) throws Exception {
        GeolocationLog geolocationLog = _geolocationLogCache.get(geoloactionDefinition);
        if (geolocationLog == null) {
            geolocationLog = createTempLogForDefinition(geoloactionDefinition);
            _geolocationLogCache.put(geoloactionDefinition,geolocationLog);
        }
        return geolocationLog;
    }

    /**
     * Starting state of a definition's log: NoReadLocation, no coordinates, marked temporary,
     * stamped with the ids and time at creation; saveGeolocationLog() later overwrites status,
     * type and date.
     */
    private GeolocationLog createTempLogForDefinition(GeoloactionDefinition geoloactionDefinition) throws Exception {
        GeolocationType geolocationType = geoloactionDefinition.getGeolocationType();
        Integer userId = ApplicationContext.getInstance().getApplicationInfo().getUserId();

        GeolocationLog geolocationLog = new GeolocationLog();
        geolocationLog.setDate(new Date());
        geolocationLog.setEntityId(getEntityId());
        geolocationLog.setEntityElementId(getEntityElementId());
        geolocationLog.setGeolocationExecutionPointId(getGeolocationExecutionPointId());
        geolocationLog.setGeolocationTypeId(geolocationType.getValue());
        geolocationLog.setGeolocationStatus(GeolocationStatus.NoReadLocation);
        geolocationLog.setUserId(userId);
        geolocationLog.setIsTmpLog(true);
        return geolocationLog;
    }


    public Integer getEntityId() {
        return _entityId;
    }

    public void setEntityId(Integer entityId) {
        this._entityId = entityId;
    }

    public Integer getEntityElementId() {
        return _entityElementId;
    }

    public void setEntityElementId(Integer entityElementId) {
        this._entityElementId = entityElementId;
    }

    public Object getContextEntity() {
        return _contextEntity;
    }

    public void setContextEntity(Object contextEntity) {
        this._contextEntity = contextEntity;
    }


    public Integer getGeolocationExecutionPointId() {
        return _geolocationExecutionPointId;
    }

    public void setGeolocationExecutionPointId(Integer geolocationExecutionPointId) {
        this._geolocationExecutionPointId = geolocationExecutionPointId;

        // Logs are buffered until flush() except at communication start and on the customer card
        if (_geolocationExecutionPointId != null) {
            if (_geolocationExecutionPointId.intValue() != GeolocationExecutionPoint.StartOfCommunication.getValue() &&
                _geolocationExecutionPointId.intValue() != GeolocationExecutionPoint.CustomerCard.getValue()) {
                _isWriteBack = true;
            } else {
                _isWriteBack = false;
            }
        }
    }

    public Iterator<GeoloactionDefinition> getGeolocationDefinitionIterator() {
        return _geolocationDefinitionCollection.iterator();
    }

    /**
     * Returns the internal list itself, so changes made through it affect the next process() run.
     */
    public List<GeoloactionDefinition> getGeolocationDefinitionList() {
        return _geolocationDefinitionCollection;
    }

    /**
     * Copies the elements into the internal list, so later changes to the argument do not affect
     * it; the list is cleared first, so a null argument leaves it empty before addAll throws.
     */
    public void setGeolocationDefinitionCollection(List<GeoloactionDefinition> geolocationDefinitionCollection) throws Exception {
        _geolocationDefinitionCollection.clear();
        _geolocationDefinitionCollection.addAll(geolocationDefinitionCollection);
    }

    /**
     * Takes the thresholds from GpsSupportManager, whose getInstance() reloads them on every call.
     */
    public GpsSupport() throws LibraryException, Exception {
        super(_entity);

        GpsSupportManager gpsSupportManager = GpsSupportManager.getInstance();

        _maxCorrectDistance = gpsSupportManager.getMaxCorrectDistance();
        _maxGeolocalizationAccuracy = gpsSupportManager.getMaxGeolocalizationAccuracy();
        _maxVerificationAccuracy = gpsSupportManager.getMaxVerificationAccuracy();
    }

    /**
     * Used by GpsSupportManager.getGpsSupport(); the values are stored as given, nulls included.
     */
    public GpsSupport(Integer maxCorrectDistance,Integer maxGeolocalizationAccuracy,Integer maxVerificationAccuracy) throws LibraryException, Exception {
        super(_entity);

        _maxCorrectDistance = maxCorrectDistance;
        _maxGeolocalizationAccuracy = maxGeolocalizationAccuracy;
        _maxVerificationAccuracy = maxVerificationAccuracy;
    }

    /**
     * Writes an Ok log for the given fix straight away, outside the definition run: it ignores
     * write-back mode, the cache and the execution point, and dates the log with the fix time
     * rather than the current time.
     */
    public void saveCoordinatesLocalization(Location location,Integer entityId,Integer entityElementId) throws LibraryException, Exception {
        Integer userId = ApplicationContext.getInstance().getApplicationInfo().getUserId();

        Double latitude = location.getLatitude();
        Double longitude = location.getLongitude();

        Float ratio = location.getAccuracy();
        Date geolocalizationDate = new Date(location.getTime());

        GeolocationLog geolocationLog = new GeolocationLog();
        geolocationLog.setUserId(userId);
        geolocationLog.setDate(geolocalizationDate);
        geolocationLog.setLatitude(latitude.floatValue());
        geolocationLog.setLongitude(longitude.floatValue());
        geolocationLog.setRatio(ratio.intValue());
        geolocationLog.setGeolocationStatus(GeolocationStatus.Ok);
        geolocationLog.setEntityId(entityId);
        geolocationLog.setEntityElementId(entityElementId);
        geolocationLog.persist();
    }

    public Coordinate getCoordinate() {
        return _coordinate;
    }

    /**
     * Flushes before calling back, so buffered logs are already persisted when the callback runs;
     * the listener stays registered across all definitions of a run and is removed only here and
     * in abortProcessing().
     */
    private void onComplete() throws Exception {
        flush();
        UserLocationManager.getInstance().removeOnLocationCahngedListener(this._locationChangedListener);

        if(this._gpsJobComplete != null) {
            this._gpsJobComplete.complete();
        }
    }

    private void initializeConfiguration(List<GeoloactionDefinition> geolocationDefinitionCollection) {

        _definitionIterator = geolocationDefinitionCollection.iterator();
        _isSuccesfull = false;
    }

    /**
     * Advances at most one definition per call: it takes the next definition only while
     * _isProcesing is true, and processCurrentDefinition() calls back in here when that definition
     * is done, so the run is a recursion that pauses whenever a fix or an answer is awaited.
     */
    public void processConfiguration() throws Exception {
        // Kept to detect a nested finish: the innermost call that finds the iterator exhausted
        // sets it to null, so outer frames unwinding afterwards see a different reference and do
        // not call onComplete() again.
        Iterator<GeoloactionDefinition> iterator = _definitionIterator;
        try {
            if (_definitionIterator != null && _definitionIterator.hasNext() && _isProcesing) {
                _currentDefinition = _definitionIterator.next();

                processCurrentDefinition();
            }
        } catch (Exception e) {
            // Exceptions are reported and do not skip the completion check below.
            ExceptionHandler.handleExceptionCustomMessage(e,GeolocalizationProcessError);
        }

        // Completes when process() was never called (null iterator) or the iterator is exhausted
        // while not waiting. With an empty list and _isProcesing true, process() completes at
        // once; with the last definition waiting for a fix, _isProcesing is false and completion
        // waits for the listener.
        if (_definitionIterator == iterator && (_definitionIterator == null || (!_definitionIterator.hasNext() && _isProcesing))) {
            _currentDefinition = null;
            _definitionIterator = null;
            _readedLatitude = null;
            _readedLongitude = null;
            _noLocationAvailable = null;
            _didVerificated = false;

            onComplete();
        }
    }

    /**
     * The same definition passes here twice: first without a fix, to persist the temporary log and
     * listen with the verification accuracy, then after the listener resumes, to log the result of
     * verifyLocation().
     */
    private void executeVerification() throws Exception {
        if (!_didVerificated) {
            // With no stored coordinate there is nothing to compare, so NoLocation is logged
            // without reading the position.
            if (_coordinate == null) {
                saveGeolocationLog(GeolocationStatus.NoLocation);
                _didVerificated = true;
                _isProcesing = true;
            } else {
                boolean isLocationAvailable = didReadLocation();
                if (!isLocationAvailable) {
                    _isProcesing = false;

                    UserLocationManager.getInstance().setMinimalAccuracyValue(_maxVerificationAccuracy);

                    persistTempLogForCurrentDefinition();
                    listenForLocation();
                } else {
                    saveGeolocationLog(verifyLocation());
                    _didVerificated = true;
                    _isProcesing = true;
                }
            }
        }
    }


    /**
     * Does nothing when a coordinate is already known, and then no log is saved for the
     * definition.
     */
    private void executeGeolocation() throws NumberFormatException, Exception {
        GeolocationMode geolocationMode = _currentDefinition.getGeolocationModeId();
        if (_coordinate == null) {
            // Without confirmation a fix is requested at once with the geolocation accuracy;
            // WithConfirmation asks the user first and listens only after Yes.
            if (!geolocationMode.equals(GeolocationMode.WithConfirmation)) {
                boolean isLocationAvailable = didReadLocation();
                if (!isLocationAvailable) {
                    _isProcesing = false;

                    UserLocationManager.getInstance().setMinimalAccuracyValue(_maxGeolocalizationAccuracy);

                    persistTempLogForCurrentDefinition();
                    listenForLocation();
                } else {
                    _isProcesing = true;

                    // NoReadLocation when the listener reported no location, otherwise Ok; only Ok
                    // copies coordinates in saveGeolocationLog().
                    GeolocationStatus status = (_noLocationAvailable != null && _noLocationAvailable == true) ? GeolocationStatus.NoReadLocation
                            : (didReadLocation()) ? GeolocationStatus.Ok : GeolocationStatus.NoReadLocation;
                    saveGeolocationLog(status);
                }

            } else {
                boolean isLocationAvailable = didReadLocation();
                if (!isLocationAvailable) {
                    _isProcesing = false;

                    // Processing stays paused until the user answers; _confirmClick or
                    // _cancelClick resume it.
                    showConfirmationDialog();
                } else {
                    _isProcesing = true;

                    GeolocationStatus status = (_noLocationAvailable != null && _noLocationAvailable == true) ? GeolocationStatus.NoReadLocation
                            : (didReadLocation()) ? GeolocationStatus.Ok : GeolocationStatus.NoReadLocation;
                    saveGeolocationLog(status);
                }
            }
        }
    }

    /**
     * Writes the temporary NoReadLocation log before listening, so a record exists even if no
     * callback ever arrives.
     */
    private void persistTempLogForCurrentDefinition() throws Exception {
        GeolocationLog geolocationLog = getGeolocationLog(_currentDefinition);
        geolocationLog.persist();
    }

    /**
     * Fills the cached log for the current definition and buffers or persists it; failures are
     * reported, not thrown, so processCurrentDefinition() still moves on.
     */
    private void saveGeolocationLog(GeolocationStatus geolocationStatus) {
        try {
            GeolocationType geolocationType = _currentDefinition.getGeolocationType();

            GeolocationLog geolocationLog = getGeolocationLog(_currentDefinition);
            geolocationLog.setGeolocationStatus(geolocationStatus);
            geolocationLog.setGeolocationTypeId(geolocationType.getValue());
            geolocationLog.setDate(new Date());

            // && binds tighter than ||, so this reads: Ok with GeolocationRequest, or (Compatible
            // or Incompatible) with VerificationRequest; both verification outcomes copy the
            // coordinates.
            if ((geolocationStatus.equals(GeolocationStatus.Ok) &&
                 geolocationType.equals(GeolocationType.GeolocationRequest))
                ||
                 (geolocationStatus.equals(GeolocationStatus.LocationCompatible)
                 || geolocationStatus.equals(GeolocationStatus.LocationIncompatible))
                 && geolocationType.equals(GeolocationType.VerificationRequest)) {

                geolocationLog.setLatitude(_readedLatitude);
                geolocationLog.setLongitude(_readedLongitude);
                geolocationLog.setRatio(_readedRatio);

                // A customer element also gets the read coordinates written to its own record.
                if (_entityId.equals(EntityType.Customer.getValue())) {
                    Customer customer = Customer.find(_entityElementId);
                    if (customer != null) {
                        customer.setLatitude(geolocationLog.getLatitude());
                        customer.setLongitude(geolocationLog.getLongitude());
                        customer.persist();
                    }
                }
                // Marks the run successful for getIsSuccesfull(), an incompatible verification
                // included.
                showSuccesfullMessage();
                _isSuccesfull = true;
            }
            if (_isWriteBack) {
                _geolocationLogCollection.add(geolocationLog);
            } else {
                geolocationLog.persist();
            }
        } catch(Exception e) {
            ExceptionHandler.handleExceptionCustomMessage(e, GeolocalizationLogError);
        }
    }

    private void persistGeolocationLogCollection() throws Exception {
        if (_geolocationLogCollection != null) {
            for(GeolocationLog geolocationLog : _geolocationLogCollection) {
                geolocationLog.persist();
            }
        }
    }

    /**
     * Builds and persists a new GeolocationRequest log with the given status at once, bypassing
     * the cache and write-back buffering.
     */
    public void saveNoReadLocationLog(GeolocationStatus geolocationStatus) {

        try {
            Integer userId = ApplicationContext.getInstance().getApplicationInfo().getUserId();

            GeolocationLog geolocationLog = new GeolocationLog();
            geolocationLog.setDate(new Date());
            geolocationLog.setEntityId(getEntityId());
            geolocationLog.setEntityElementId(getEntityElementId());
            geolocationLog.setGeolocationExecutionPointId(getGeolocationExecutionPointId());
            geolocationLog.setGeolocationTypeId(GeolocationType.GeolocationRequest.getValue());
            geolocationLog.setGeolocationStatus(geolocationStatus);
            geolocationLog.setUserId(userId);
            geolocationLog.persist();
        } catch(Exception e) {
            ExceptionHandler.handleExceptionCustomMessage(e, GeolocalizationLogError);
        }
    }

    /**
     * The listener is registered before the request so the reply reaches this instance.
     */
    private void listenForLocation() throws Exception {
        UserLocationManager userLocationManager = UserLocationManager.getInstance();
        userLocationManager.addOnLocationChanged(_locationChangedListener);
        userLocationManager.getLocation();
    }

    /**
     * Both callbacks set _isProcesing true and re-enter processCurrentDefinition() for the
     * definition that was waiting, which now passes didReadLocation() and saves its log before
     * advancing.
     */
    private OnLocationChanged _locationChangedListener = new OnLocationChanged() {
        @Override
        public void locationChanged(Location location) throws Exception {
            _noLocationAvailable = false;
            _isProcesing = true;

            readPosition(location);
            processCurrentDefinition();
        }

        @Override
        public void noLocationAvailable() throws Exception {
           _noLocationAvailable = true;
           _isProcesing = true;

            // Verification gets no toast; it ends as NoReadLocation through verifyLocation().
            if (!_currentDefinition.getGeolocationType().equals(GeolocationType.VerificationRequest)) {
                showNoLocationMessage();
            }
            processCurrentDefinition();
        }
    };

    /**
     * Restarts from the first definition and clears the success flag; the rest of the run may
     * continue later from callbacks.
     */
    public void process() throws Exception {
        initializeConfiguration(_geolocationDefinitionCollection);
        processConfiguration();
    }

    /**
     * A type matching neither case saves nothing and moves straight on.
     */
    private void processCurrentDefinition() {

        try {
            GeolocationType geolocationType = _currentDefinition.getGeolocationType();
            switch (geolocationType) {
                case GeolocationRequest:
                    executeGeolocation();
                    break;
                case VerificationRequest:
                    executeVerification();
                    break;
            };

            // When the definition is waiting, _isProcesing is false and this call neither advances
            // nor completes.
            processConfiguration();
        } catch (Exception e) {
            ExceptionHandler.handleExceptionCustomMessage(e,GeolocalizationProcessError);
        }
    }

    private void readPosition(Location location) throws NumberFormatException, Exception {
        _readedLatitude = new Float(location.getLatitude());
        _readedLongitude = new Float(location.getLongitude());
        _readedRatio = new Float(location.getAccuracy()).intValue();
    }

    /**
     * Compatible when the distance to the stored coordinate is within the sum of both accuracy
     * radii or within _maxCorrectDistance. Example: stored ratio 20 and read ratio 15 allow 35 m,
     * so a 50 m distance passes only if _maxCorrectDistance is at least 50; with the manager's 0
     * it is incompatible.
     */
    private GeolocationStatus verifyLocation() throws Exception {
        boolean isLocationAvailable = didReadLocation();
        GeolocationStatus geolocationStatus;
        if (_coordinate == null) {
            geolocationStatus = GeolocationStatus.NoLocation;
        } else if (isLocationAvailable && _noLocationAvailable == false) {
            Integer maxAvailableDistance = _coordinate.getRatio() + _readedRatio;
            Double latA = _coordinate.getLatitude().doubleValue();
            Double lngA = _coordinate.getLongitude().doubleValue();
            Double latB = _readedLatitude.doubleValue();
            Double lngB = _readedLongitude.doubleValue();

            float distanceResult[] = new float[] {Float.NaN, Float.NaN, Float.NaN};
            // distanceBetween writes the distance in metres to element 0; it is truncated to whole
            // metres below.
            Location.distanceBetween(latB, lngB, latA, lngA, distanceResult);

            Float readedDistance = distanceResult[0];
            Integer distance = readedDistance.intValue();

            boolean isLocationCompatibleWithin = distance <= maxAvailableDistance;

            boolean isLocationCompatibleInCorrectDistance = distance <= _maxCorrectDistance;

            boolean isLocationCompatible = isLocationCompatibleWithin || isLocationCompatibleInCorrectDistance;

            geolocationStatus = (isLocationCompatible == true) ? GeolocationStatus.LocationCompatible : GeolocationStatus.LocationIncompatible;
        } else {
            geolocationStatus = GeolocationStatus.NoReadLocation;
        }
        return geolocationStatus;
    }

    /**
     * Acts only in write-back mode: the listener is dropped, every cached log, including temporary
     * ones already persisted, is marked Deleted and persisted, buffered logs are discarded so the
     * flush in onComplete() writes nothing, and the completion callback still fires.
     */
    public void abortProcessing() throws Exception {
        if(_isWriteBack) {
            UserLocationManager.getInstance().abortListenLocationChanged(_locationChangedListener);
            for(GeolocationLog geolocationLog : _geolocationLogCache.values()) {
                geolocationLog.setState(EntityState.Deleted);
                geolocationLog.persist();
            }
            _geolocationLogCollection.clear();
            onComplete();
        }
    }

    /**
     * Does nothing in immediate mode or with an empty buffer; otherwise it also empties the cache,
     * so the next run creates new logs.
     */
    public void flush() throws Exception {
        if (_isWriteBack) {
            if (_geolocationLogCollection.size() > 0) {
                persistGeolocationLogCollection();
                _geolocationLogCollection.clear();
                _geolocationLogCache.clear();
            }
        }
    }

    private void showNoLocationMessage() {

        if (_context != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(GpsSupport.this._context.getApplicationContext(), LocationUnavailableMessage, Toast.LENGTH_SHORT).show();
                }
            };

            Activity activity = ((Activity)_context);
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Yes continues like the automatic path with the geolocation accuracy; No moves on to the next
     * definition.
     */
    private void showConfirmationDialog() throws Exception {
        if (_context != null) {
            _isProcesing = false;
            MessageDialog messageDialog = new MessageDialog();
            String message = createQuestionDialogMessage();
            messageDialog.createDialog(_context,QuestionDialogTitle, message);
            messageDialog.setActionButtonText("Tak");
            messageDialog.setActionButtonStyle(ButtonStyle.Blue);
            messageDialog.setActionButtonListener(_confirmClick);
            messageDialog.setCancelButtonText("Nie");
            messageDialog.setCancelButtonStyle(ButtonStyle.Grey);
            messageDialog.setCancelButtonListener(_cancelClick);
            messageDialog.showDialog();
        }
    }

    /**
     * Same steps as automatic geolocation; the listener then resumes the run.
     */
    private OnClickListener _confirmClick = new OnClickListener() {
        @Override
        public boolean onClick(View view) {
            try {
                UserLocationManager.getInstance().setMinimalAccuracyValue(_maxGeolocalizationAccuracy);
                persistTempLogForCurrentDefinition();
                listenForLocation();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
            return true;
        }
    };

    /**
     * Resumes and advances to the next definition without saving a log for this one.
     */
    private OnClickListener _cancelClick = new OnClickListener() {
        @Override
        public boolean onClick(View view) {
            _isProcesing = true;
            try {
                processConfiguration();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return true;
        }
    };

    private String createQuestionDialogMessage() {
        StringBuilder sb = new StringBuilder(QuestionDialogMessage);
        return sb.toString();
    }

    /**
     * True when a full fix is stored or when the listener has reported either way.
     */
    private boolean didReadLocation() {
        return (_readedLatitude != null && _readedLongitude != null && _readedRatio != null) || _noLocationAvailable != null;
    }

    public void setGpsJobComplete(GpsJobComplete gpsJobComplete) {
        _gpsJobComplete = gpsJobComplete;
    }

    public Context getContext() {
        return _context;
    }

    /**
     * Only Activity instances are kept, because the toasts and the dialog cast _context to
     * Activity; any other value leaves the current context unchanged.
     */
    public void setContext(Context context) {
        if (context instanceof Activity) {
            _context = context;
        }
    }

    /**
     * Reflects the most recent run only.
     */
    public boolean getIsSuccesfull() {
        return _isSuccesfull;
    }
}
