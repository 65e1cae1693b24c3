/*
 * The two Wi-Fi tasks call only doAfter, after an uncancelled finish.
 */
package pl.zallatia.android.wapromobile.utils.connection;

public interface WifiWorkTask
{
	void doBefore();

	void doAfter();
}
