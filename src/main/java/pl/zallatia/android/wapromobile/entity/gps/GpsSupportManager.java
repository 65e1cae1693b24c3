/*
 * Singleton that holds the three thresholds used by GpsSupport and builds GpsSupport instances
 * configured with them. Every getInstance() call reloads the thresholds, so values cleared by
 * clear() last only until the next call.
 */
package pl.zallatia.android.wapromobile.entity.gps;

import ZallaTia.Common.Exception.ExceptionHandler;

public class GpsSupportManager {

    private static volatile GpsSupportManager _instance;

    /**
     * Double-checked locking on a volatile field creates one instance; loading failures are
     * reported and the instance is still returned.
     */
    public static GpsSupportManager getInstance() {
        if (_instance == null) {
            synchronized (GpsSupportManager.class) {
                if (_instance == null) {
                    _instance = new GpsSupportManager();
                }
            }
        }

        try {
            _instance.loadParameters();
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
        return _instance;
    }

    private Integer _maxCorrectDistance;
    private Integer _maxGeolocalizationAccuracy;
    private Integer _maxVerificationAccuracy;

    /**
     * Setting the execution point also decides whether the new instance buffers its logs.
     */
    public GpsSupport getGpsSupport(GeolocationExecutionPoint geolocationExecutionPoint) throws Exception {
        GpsSupport gpsSupport = new GpsSupport(_maxCorrectDistance,_maxGeolocalizationAccuracy,_maxVerificationAccuracy);
        gpsSupport.setGeolocationExecutionPointId(geolocationExecutionPoint.getValue());
        return gpsSupport;
    }

    public void clear() {
        _maxCorrectDistance = null;
        _maxGeolocalizationAccuracy = null;
        _maxVerificationAccuracy = null;
    }

    public Integer getMaxCorrectDistance() {
        return _maxCorrectDistance;
    }

    public Integer getMaxGeolocalizationAccuracy() { return _maxGeolocalizationAccuracy; }

    public Integer getMaxVerificationAccuracy() {return _maxVerificationAccuracy; }

    /**
     * Sets all three thresholds to 0, so verification accepts only distances within the two
     * accuracy radii.
     */
    private void loadParameters() throws Exception {
        _maxCorrectDistance = 0;
        _maxGeolocalizationAccuracy = 0;
        _maxVerificationAccuracy = 0;
    }
}
