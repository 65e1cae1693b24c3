/*
 * Keeps the current server list in memory and the selected server in UserPreferences. The
 * constructor restores the selection from preferences. setSelectedServer changes it only in
 * memory, and save() writes it back. setServers replaces the list and drops the selection, so
 * callers that want a selection must set it again and then call save().
 */
package pl.zallatia.android.wapromobile.synchronize;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.zallatia.android.wapromobile.utils.UserPreferences;

public final class SynchronizationServerManager implements
        ISynchronizationServerManager {
    private List<SynchronizationServerInfo> _servers;
    private SynchronizationServerInfo _selectedServer = null;

    public SynchronizationServerManager()
    {
        _servers = new ArrayList<SynchronizationServerInfo>();
        // The list starts empty, while the selection comes from stored values. The restored server
        // therefore exists without being one of _servers.
        loadPreferences();
    }

    /**
     * The new selection is not persisted until save() is called.
     */
    public void setSelectedServer(SynchronizationServerInfo selectedServer)
    {
        _selectedServer = selectedServer;
    }
    private void savePreferences() {
        if (_selectedServer != null) {
            String serverName = _selectedServer.getName();
            Integer langType = _selectedServer.getLanguageType().getValue();
            // Only the first host and the language are written. The selected server must have a
            // non-empty host list and a language, and its id and ip are not stored.
            SynchronizationServerHost host = _selectedServer.getHostsList()
                    .get(0);
            String serverHost = host.getHost();
            Integer port = host.getPort();
            Boolean isSuperUser = _selectedServer.isSuperUser();

            UserPreferences.getInstance().saveSynchronizationServer(langType,
                    serverName, serverHost, port, isSuperUser);
        }
    }

    @Override
    public void clear() {
        // Delegates to UserPreferences.clear(); the in-memory list and selection are left as they
        // are.
        UserPreferences.getInstance().clear();
    }

    private void loadPreferences() {
        UserPreferences userPreferences = UserPreferences.getInstance();
        String synchronizationServerName = userPreferences
                .getSynchronizationServerName();
        Integer synchronizationServerLang = userPreferences
                .getSynchronizationServerLang();
        Integer synchronizationServerPort = userPreferences
                .getSynchronizationServerPort();
        String synchronizationServerHost = userPreferences
                .getSynchronizationServerHost();

        Boolean isSuperUser = userPreferences
                .getSynchronizationServerSuperUser();

        // Rebuilt from stored fields only: name, language, superuser flag, and one host with host
        // name and port. The id stays 0, and the ip and version stay null.
        SynchronizationServerInfo selectedServerInfo = new SynchronizationServerInfo();
        selectedServerInfo.setName(synchronizationServerName);
        selectedServerInfo.setLanguageType(LanguageType
                .getType(synchronizationServerLang));
        selectedServerInfo.setIsSuperUser(isSuperUser);
        SynchronizationServerHost host = new SynchronizationServerHost();
        host.setHost(synchronizationServerHost);
        host.setPort(synchronizationServerPort);
        List<SynchronizationServerHost> hosts = new ArrayList<SynchronizationServerHost>();
        hosts.add(host);
        selectedServerInfo.setHostsList(hosts);
        _selectedServer = selectedServerInfo;
    }

    public SynchronizationServerInfo getSelectedServer() {
        return _selectedServer;
    }

    @Override
    public void save() {
        savePreferences();

    }

    @Override
    public Iterator<SynchronizationServerInfo> iterator() {
        return _servers.iterator();
    }

    @Override
    public void setServers(List<SynchronizationServerInfo> servers) {
        // The list is copied element by element, so later changes to the caller's list do not
        // affect this manager.
        _servers.clear();
        _servers.addAll(servers);
        _selectedServer = null;
    }


    @Override
    public SynchronizationServerInfo getServer(int index) {
        return _servers != null ? _servers.get(index) : null;
    }

    @Override
    public int count() {
        return _servers != null ? _servers.size() : 0;
    }
}
