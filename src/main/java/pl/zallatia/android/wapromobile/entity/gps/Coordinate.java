/*
 * Mutable holder for latitude, longitude and ratio. All three are boxed types, so each may be
 * null. The constructor sets all three at once, and the setters replace them one at a time without
 * any checks.
 */
package pl.zallatia.android.wapromobile.entity.gps;

public class Coordinate {
    private Float _latitude;
    private Float _longitude;
    private Integer _ratio;

    public Coordinate(Float latitude, Float longitude, Integer ratio){
        _latitude = latitude;
        _longitude = longitude;
        _ratio = ratio;
    }

    public Float getLatitude() {
        return _latitude;
    }

    public void setLatitude(Float latitude) {
        this._latitude = latitude;
    }

    public Float getLongitude() {
        return _longitude;
    }

    public void setLongitude(Float longitude) {
        this._longitude = longitude;
    }

    public Integer getRatio() {
        return _ratio;
    }

    public void setRatio(Integer ratio) {
        this._ratio = ratio;
    }
}
