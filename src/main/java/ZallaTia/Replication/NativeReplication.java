package ZallaTia.Replication;

/**
 * C++ native wrapper.
 */
public class NativeReplication {
    
    static {
        // Loads the native library once when the class is first used; the native key methods need
        // it.
        System.loadLibrary("replication");
    }
    
    /**
     * Native alias key
     * @return char array
     */
    public static char[] getAliasKey(){
    	String value = replicationAliasKey();
		
		// Returned as char arrays so callers can clear them after use.
		return value.toCharArray();
    }
    
    /**
     * Native store key
     * @return char array
     */
    public static char[] getStoreKey(){
    	String value = replicationStoreKey();
		
		return value.toCharArray();
    }
    
    /**
     * Get alias key from C++ source.
     * @return alias key.
     */
    private native static String replicationAliasKey();
    
    /**
     * Get store key from C++ source.
     * @return store key.
     */
    private native static String replicationStoreKey();
}
