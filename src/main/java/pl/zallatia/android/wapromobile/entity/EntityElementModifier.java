/*
 * Saves an entity element by asking a fresh RepositoryFactory for the repository of the given
 * entity, and returns what that repository's modify call returns.
 */
package pl.zallatia.android.wapromobile.entity;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityElement;

import pl.zallatia.android.wapromobile.repository.RepositoryFactory;

public class EntityElementModifier {
	public static EntityElement modify(EntityElement entityElement,
			Entity entity) throws Exception {
		// A new factory is made on every call.
		return new RepositoryFactory()
				.getEntityRepository(entity).modify(entityElement);
	}	
}
