/*
 * Callback with a single complete() method, which is allowed to throw.
 */
package pl.zallatia.android.wapromobile.entity.gps;

public interface GpsJobComplete{
    void complete() throws Exception;
}
