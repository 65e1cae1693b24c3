/*
 * Mutable holder of connection and identity parameters for a replication run: server address and
 * port, transport type, protocol versions, application and device identifiers, credentials, send
 * and receive timeouts, buffer sizes and the replication type. Getters return the stored values
 * unchanged, and only setServiceLogin alters its input. Defaults are 60000 for both timeouts,
 * 1048576 for both buffer sizes, 1 for connection quality and the user-context flag, and unknown
 * for the replication type; all other fields start null or 0.
 */
package ZallaTia.Replication;

/**
 * Replication settings.
 */
public class ReplicationSettings{

	private String _address;
	
	private String _appName;
	
	private String _communicationProtocolVersion;
	
	private String _dataTransferProtocolVersion;
	
	private String _deviceNumber;
	
	private String _password;
	
	private String _codeVersionName;
	
	private String _scriptVersionName;
	
	private String _serviceLogin;
	
	private String _appVersionName;
	
	/**
	 * Boxed default of 1; setConnectionQuality stores any Integer passed to it.
	 */
	private Integer _connectionQuality = 1;
	
	private CommunicationType _type;

	private int _appId;
	
	private int _appVersionId;
	
	private int _port;

	private int _receiveTimeout = 60000;

	/**
	 * 1048576 is 1024 × 1024, the same size as ProtocolSettings.MESSAGE_BUFFER_SIZE.
	 */
	private int _receiveBufferSize = 1048576;

	private int _sendTimeout = 60000;

	private int _sendBufferSize = 1048576;
	
	private String _osNumber;

	/**
	 * One of the REPLICATION_TYPE constants; starts as unknown.
	 */
	private int _replicationType = REPLICATION_TYPE_UNKNOWN;
	public int getReplicationType(){
		return _replicationType;
	}
	
	/**
	 * DataService.afterDownload compares against these constants. FULL updates both timestamps on
	 * all download-enabled tables, LITE_V1 and LITE_V2 leave LastSynchDate unchanged on multimedia
	 * tables, and UNKNOWN updates nothing. The numbers are not in feature order: FULL is 2 and
	 * LITE_V2 is 3.
	 */
	public static final int REPLICATION_TYPE_UNKNOWN = 0;
	public static final int REPLICATION_TYPE_LITE_V1 = 1;
	public static final int REPLICATION_TYPE_FULL = 2;
	public static final int REPLICATION_TYPE_LITE_V2 = 3;

	/**
	 * Boxed flag defaulting to 1, exposed as a number rather than a boolean.
	 */
	private Integer _isUserContextChanged = 1;
	
	private String _login;

	public final String getAddress(){
		return _address;
	}
	
	public int getAppId() {
	    return _appId;
	}

	public final String getAppName(){
		return _appName;
	}

	public int getAppVersionId() {
	    return _appVersionId;
	}

	public String getAppVersionName() {
	    return _appVersionName;
	}

	public String getCodeVersionName(){
		return _codeVersionName;
	}
	
	public final String getCommunicationProtocolVersion(){
		return _communicationProtocolVersion;
	}
	
	public Integer getConnectionQuality(){
		return _connectionQuality;
	}

	public final String getDataTransferProtocolVersion(){
		return _dataTransferProtocolVersion;
	}

	public final String getDeviceNumber(){
		return _deviceNumber;
	}
	
	public Integer getIsUserContextChanged(){
		return _isUserContextChanged;
	}

	public String getLogin(){
		return _login;
	}

	public String getOsNumber(){
		return _osNumber;
	}
	
	public final String getPassword(){
		return _password;
	}

	public final int getPort(){
		return _port;
	}

	public final int getReceiveBufferSize(){
		return _receiveBufferSize;
	}

	public final int getReceiveTimeout(){
		return _receiveTimeout;
	}

	public final String getScriptVersionName(){
		return _scriptVersionName;
	}

	public final int getSendBufferSize(){
		return _sendBufferSize;
	}

	public final int getSendTimeout(){
		return _sendTimeout;
	}

	public String getServiceLogin(){
		return _serviceLogin;
	}

	public final CommunicationType getType(){
		return _type;
	}
	
	/**
	 * Stores any int without checking it against the REPLICATION_TYPE constants; a value matching
	 * none of them makes DataService.afterDownload update nothing.
	 */
	public final void setReplicationType(int replicationType){
		_replicationType = replicationType;
	}
	
	public final void setAddress(String value){
		_address = value;
	}

	public void setAppId(int value) {
	    _appId = value;
	}

	public final void setAppName(String value){ 
		_appName = value; 
	}
	
	public void setAppVersionId(int value) {
	    _appVersionId = value;
	}

	public void setAppVersionName(String value){
		_appVersionName = value;
	}

	public void setCodeVersionName(String value){
		_codeVersionName = value;
	}
	
	public final void setCommunicationProtocolVersion(String value){
		_communicationProtocolVersion = value;
	}

	public void setConnectionQuality(Integer value){
		_connectionQuality = value;
	}

	public final void setDataTransferProtocolVersion(String value){
		_dataTransferProtocolVersion = value;
	}

	public final void setDeviceNumber(String value){ 
		_deviceNumber = value; 
	}
	
	public void setIsUserContextChanged(Integer value){
		_isUserContextChanged = value;
	}

	public void setLogin(String value){
		_login = value;
	}

	public void setOsNumber(String value){ 
		_osNumber = value; 
	}
	
	/**
	 * Ustawia hasło.
	 * @param value
	 */
	public final void setPassword(String value){
		_password = value;
	}
	
	/**
	 * Ustawia port.
	 * @param value
	 */
	public final void setPort(int value){
		_port = value;
	}

	/**
	 * Ustawia rozmiar bufora odbierającego.
	 * @param value
	 */
	public final void setReceiveBufferSize(int value) {
		_receiveBufferSize = value;
	}

	/**
	 * Ustawia czas oczekiwania dla bufora odbierającego.
	 * @param value
	 */
	public final void setReceiveTimeout(int value){
		_receiveTimeout = value;
	}

	/**
	 * Ustawia inforamcję o wersji schematu.
	 * @param value
	 */
	public final void setScriptVersionName(String value){ 
		_scriptVersionName = value; 
	}

	/**
	 * Ustawia rozmiar bufora wysyłającego.
	 * @param value
	 */
	public final void setSendBufferSize(int value){
		_sendBufferSize = value;
	}

	/**
	 * Ustawia czas oczekiwania dla bufora wysyłającego.
	 * @param value
	 */
	public final void setSendTimeout(int value){
		_sendTimeout = value;
	}

	public void setServiceLogin(String value){
	    // Null is stored as an empty string, although the field itself stays null until this
	    // setter is first called.
	    if (value == null){
	    	_serviceLogin = "";
	    }
	    else{
	    	_serviceLogin = value;
	    }
	}

	public final void setType(CommunicationType value){ 
		_type = value; 
	}
}
