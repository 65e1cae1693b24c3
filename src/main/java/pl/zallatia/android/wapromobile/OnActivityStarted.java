/*
 * Callback interface whose single method receives an int size.
 */
package pl.zallatia.android.wapromobile;

public interface OnActivityStarted {
    public void activityAdded(int size);
}
