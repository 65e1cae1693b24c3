/*
 * Mutable description of one synchronization server: id, name, language, superuser flag, version
 * and its list of hosts. The parser fills every field. The sandbox entry leaves the version null,
 * and the selection restored from preferences has no id or version.
 */
package pl.zallatia.android.wapromobile.synchronize;

import java.util.List;

public class SynchronizationServerInfo 
{
	private List<SynchronizationServerHost> _hostsList;
	private int _id;
	private LanguageType _languageType;
	private String _name;
	private boolean _isSuperUser;
	private String _version;
	
	public List<SynchronizationServerHost> getHostsList() {
		return _hostsList;
	}
	public int getId() {
		return _id;
	}
	public LanguageType getLanguageType() {
		return _languageType;
	}
	public String getName() {
		return _name;
	}


	public String getVersion() {
		return _version;
	}

	public boolean isSuperUser()
	{
		return _isSuperUser;
	}

	public SynchronizationServerInfo()
	{}
	
	public void setHostsList(List<SynchronizationServerHost> hostsList) {
		_hostsList = hostsList;
	}
	public void setId(int id) {
		_id = id;
	}
	public void setLanguageType(LanguageType languageType) {
		_languageType = languageType;
	}
	public void setName(String name) {
		_name = name;
	}

	public void setIsSuperUser(boolean isSuperUser)
	{
		_isSuperUser = isSuperUser;
	}

	public void setVersion(String version) {
		_version = version;
	}
	
	/**
	 * Returns the name, which may be null, so any widget that displays this object through
	 * toString shows the server name.
	 */
	@Override
	public String toString() 
	{		
		return _name;
	}
		
}
