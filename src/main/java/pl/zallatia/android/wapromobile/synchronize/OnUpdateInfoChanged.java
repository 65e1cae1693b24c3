/*
 * Callback that receives an info text and returns a boolean, and may throw.
 */
package pl.zallatia.android.wapromobile.synchronize;

public interface OnUpdateInfoChanged 
{
	boolean infoChanged(String info) throws Exception;
}
