/*
 * Callback invoked by SynchronizationConfigDialog after it saves the selected server.
 */
package pl.zallatia.android.wapromobile.synchronize;

public interface OnSynchronizationServerSet 
{
	void serverSet(SynchronizationServerInfo serverInfo) throws Exception;
}
