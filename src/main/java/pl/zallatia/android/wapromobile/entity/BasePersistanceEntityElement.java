/*
 * Persistable entity element: property changes move it from Unchanged to Changed, its state can be
 * queued with the refresh manager, and persist() hands it to the repository chosen for its entity.
 */
package pl.zallatia.android.wapromobile.entity;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IPersistance;
import ZallaTia.Common.Entity.PersistException;
import ZallaTia.Common.RefreshElement;
import ZallaTia.Common.RefreshManager;

import android.util.Log;

public class BasePersistanceEntityElement extends BaseEntityElement implements IPersistance {

	public BasePersistanceEntityElement(Entity owner) {
		super(owner);		
	}

	/**
	 * Only Unchanged becomes Changed; New and Deleted are left as they are.
	 */
	protected void modified() throws Exception {
        if(this.getState() == EntityState.Unchanged)
           this.setState(EntityState.Changed);		
	}
	
	/**
	 * Returns null here, so updateRefreshState queues nothing unless a subclass returns an
	 * element.
	 */
	protected RefreshElement getRefreshElement() {
		return null;
	}

	protected void updateRefreshState() {
        RefreshElement refreshElement = this.getRefreshElement();
        if (refreshElement != null) {
        	RefreshElement.ChangeType changeType = null;
        	
            EntityState state = this.getState();
                // Changed and Unchanged map to Update, Deleted to Delete and New to Insert; any
                // other state leaves changeType null and nothing is queued.
                switch (state) {
                    case Changed:
                    case Unchanged:
                        changeType = RefreshElement.ChangeType.Update;
                        break;
                    case Deleted:
                        changeType = RefreshElement.ChangeType.Delete;
                        break;
                    case New:
                        changeType = RefreshElement.ChangeType.Insert;
                        break;
                }
                
            if (changeType!=null) {
                refreshElement.setChangeType(changeType);
                RefreshManager.getInstance().addRefreshElement(refreshElement);
            }
        }
    }

	@Override
	public void persist() throws Exception {
		try {
			EntityElementModifier.modify(this, this.getEntity());
		} catch (Exception ex) {
			Log.i("Dumper", "BasePeristanceEntityElement/persist Err=" + ex.getMessage());
			// The cause is only logged; callers get a PersistException without its message.
			throw new PersistException();
		}
	}

}
