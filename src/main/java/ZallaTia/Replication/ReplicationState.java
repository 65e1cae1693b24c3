/*
 * Lists replication outcome codes, each bound to a fixed int that getState maps back to the
 * constant. The codes fall into bands: 0 to 8, 20 to 23, 100 to 107, 150, 300 to 301, 998 to 999,
 * 1001 to 1005, 1100 to 1104, 1201 to 1205, 1301, 9998 and 9999.
 */
package ZallaTia.Replication;

public enum ReplicationState {
	Ok(0),
	ApplicationVersionUnsupported(1),
	DeviceUnknown(2),
	AuthenticationError(3),
	UnknownDataProtocol(4),
	UnknownCommunicationProtocol(5),
	PermissionDenied(6),
	DeviceNotRegistered(7),
	UserNotRegistered(8),
	
	DemoVersionEndError(20),
	LicenseAmountOverrunError(21),
	CentralApplicationVersionError(22),
	CertificateError(23),
	
	CommandUnknown(100),
	NoScriptForEvent(101),
	ScriptReturnNoData(102),
	IllegalArgumentCount(105),
	IllegalArgumentType(106),
	IncorrectClientRequest(107),
	
	CommunicationProtocolError(150),
	
	SqlError(300),
	NoProperLicence(301),
	
	SystemError(998),
	LogicalServerError(999),
	
	/**
	 * Typ komunikacji wskazany w konfiguracji jest niezgodny.
	 */
	ComunicationTypeError(1001),
	
	/**
	 * Nie znaleziono właściwego dostawcy komunikacji.
	 */
	ProviderTypeError(1002),
	
	/**
	 * Nieznany typ komunikatu.
	 */
	UnknownCommandType(1003),
	
	/**
	 * Nieznany protokół przesyłu danych.
	 */
	DataTransferProtocolVersionError(1004),
	
	/**
	 * Nieznany protokół komunikacyjny.
	 */
	CommunicationProtocolVersionError(1005),
	
	/**
	 * Nie nawiązano połączenia z centralą.
	 */
	ConnectionError(1100),
	
	/**
	 * Błąd komunikacji.
	 */
	ComunicationError(1101),
	
	/**
	 * Przekroczono czas połaczenia z centralą.
	 */
	TimeOutError(1102),
	
	UserBreakError(1103),
	
	BadResponseError(1104),
	
	RemoveTriggersError(1201),
	RestoreTriggersError(1202),	
	AfterUploadError(1203),
	AfterDownloadError(1204),
	DatabaseError(1205),
	
	/**
	 * Separate from ComunicationError (1101); the two names differ only in spelling and carry
	 * different codes.
	 */
	CommunicationError(1301),
	Warning(9998),
	UnknownError(9999);
	
	private int _value;
	
	/**
	 * Linear scan over values() that stops at the first match. Every code is distinct, so 1203
	 * yields AfterUploadError, while an unlisted code such as 50 yields null.
	 */
	public static ReplicationState getState(int status){
		ReplicationState result = null;
		int stateCount = ReplicationState.values().length;
		
		for (int i = 0; i < stateCount && result == null; i++ ){
			if (ReplicationState.values()[i].getValue() == status){
				result = ReplicationState.values()[i]; 
			}
		}
		
		return result;
	}
	
	ReplicationState(int value) {
		_value = value;
	}
	
	public int getValue() {
		return _value;
	}
}
