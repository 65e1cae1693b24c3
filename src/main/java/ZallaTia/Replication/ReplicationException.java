/*
 * Checked exception that carries a ReplicationState along with its message and cause. Constructors
 * without a state argument set UnknownError, and getState returns whatever was stored.
 */
package ZallaTia.Replication;

class ReplicationException extends Exception {

	private static final long serialVersionUID = -8887487881791881807L;
	
	private ReplicationState _state;

    public ReplicationException() { 
    	super(); 
    	
    	_state = ReplicationState.UnknownError;
    }
    
    public ReplicationException(String message) { 
    	super(message); 
    	
    	_state = ReplicationState.UnknownError;
    }
    
    public ReplicationException(String message, ReplicationState state) { 
    	super(message); 
    	
    	_state = state;
    }
    
    public ReplicationException(String message, Exception innerException) { 
    	super(message, innerException); 
    	
    	_state = ReplicationState.UnknownError;
    }    
    
    /**
     * DataService uses this form to tag after-upload and after-download failures with their own
     * states.
     */
    public ReplicationException(String message, Exception innerException, ReplicationState state) { 
    	super(message, innerException); 
    	
    	_state = state;
    }
    
    public ReplicationState getState()
    {
    	return _state;
    }
}
