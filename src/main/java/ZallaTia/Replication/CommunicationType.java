/*
 * Lists the transport kinds a replication settings object can select.
 */
package ZallaTia.Replication;

public enum CommunicationType {
	Unknown,
	Socket
}
