/*
 * Contract for holding the known synchronization servers and the selected one. In
 * SynchronizationServerManager, setSelectedServer only changes memory, and save() persists the
 * selection.
 */
package pl.zallatia.android.wapromobile.synchronize;

import java.util.Iterator;
import java.util.List;

public interface ISynchronizationServerManager 
{
	void setSelectedServer(SynchronizationServerInfo selectedServer);
	void clear();
	SynchronizationServerInfo getSelectedServer();
	void save();
	Iterator<SynchronizationServerInfo> iterator();
	void setServers(List<SynchronizationServerInfo> servers);
	SynchronizationServerInfo getServer(int index);
	int count();
}
