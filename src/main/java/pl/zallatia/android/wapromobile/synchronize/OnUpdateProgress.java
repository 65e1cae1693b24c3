/*
 * Callback that receives ReplicationInfo updates, and any exception may propagate.
 */
package pl.zallatia.android.wapromobile.synchronize;

import ZallaTia.Replication.ReplicationInfo;

public interface OnUpdateProgress 
{
	void onUpdate(ReplicationInfo info) throws Exception;
}
