/*
 * Declares one getter that exposes an object's UUID identifier.
 */
package ZallaTia.Common;

import java.util.UUID;

public interface IObjectIdentity {
	
	/**
	 * @return objectId
	 */
	UUID getObjectId();

}
