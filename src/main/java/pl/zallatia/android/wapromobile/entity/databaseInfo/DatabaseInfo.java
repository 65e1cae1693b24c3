/*
 * Carries a single isEmpty flag for the database, created in the New state under the DatabaseInfo
 * entity descriptor. find asks DatabaseInfoRepository using an identity built with no key values
 * and casts the result.
 */
package pl.zallatia.android.wapromobile.entity.databaseInfo;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.DatabaseInfoRepository;

public class DatabaseInfo extends EntityElement 
{
	private static final Entity _entity = new Entity(EntityType.DatabaseInfo.getValue());

	public static DatabaseInfo find() throws Exception 
	{
		EntityIdentity identity = new EntityIdentity();

		DatabaseInfoRepository repository = new DatabaseInfoRepository(null);

		DatabaseInfo result = (DatabaseInfo) repository.find(identity);
		return result;
	}

	private boolean _isEmpty;
	
	public DatabaseInfo(boolean isEmpty) 
	{
		super(EntityState.New, _entity);
		_isEmpty = isEmpty;
	}

	public boolean isEmpty() 
	{
		return _isEmpty;
	}
}
