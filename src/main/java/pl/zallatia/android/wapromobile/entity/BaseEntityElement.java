/*
 * Base for entity elements that start in the New state, tied to the owning entity passed in.
 */
package pl.zallatia.android.wapromobile.entity;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityState;

public abstract class BaseEntityElement extends EntityElement {

	public BaseEntityElement(Entity owner) {
		super(EntityState.New, owner);
	}

}
