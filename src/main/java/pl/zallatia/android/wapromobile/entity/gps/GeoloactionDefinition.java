/*
 * Pairs a GeolocationType with a GeolocationMode. There is no constructor, so both fields start as
 * null until their setters are called.
 */
package pl.zallatia.android.wapromobile.entity.gps;

public class GeoloactionDefinition {
    private GeolocationType _geolocationType;
    private GeolocationMode _geolocationModeId;

    public GeolocationType getGeolocationType() {
        return _geolocationType;
    }

    public void setGeolocationType(GeolocationType geolocationType) {
        this._geolocationType = geolocationType;
    }

    public GeolocationMode getGeolocationModeId() {
        return _geolocationModeId;
    }

    public void setGeolocationModeId(GeolocationMode geolocationModeId) {
        this._geolocationModeId = geolocationModeId;
    }
}
