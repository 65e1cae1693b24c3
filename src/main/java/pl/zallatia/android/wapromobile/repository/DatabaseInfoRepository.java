/*
 * Read-only entity repository that reports one fact about the local database. It reads the first
 * UserId from dbo_User and wraps whether that result was null in a DatabaseInfo entity. modify
 * accepts only unchanged entities and throws a translated LibraryException for any other state.
 */
package pl.zallatia.android.wapromobile.repository;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.SqlClient.DataBaseManager;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.databaseInfo.DatabaseInfo;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class DatabaseInfoRepository extends BaseDbEntityRepository<EntityElement> {
	private static final String SelectQuery = "select UserId from dbo_User limit 1";
	
	public DatabaseInfoRepository(RepositoryIdentity identity) {
		super(identity);
	}

	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception {
		DataBaseManager dataBaseManager = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext());
		Object user = dataBaseManager.getDbManager(Configuration.getDatabaseName()).getDbConnector().executeScalar(SelectQuery);
		
		// The flag passed to DatabaseInfo is true only when the scalar query returns null.
		return new DatabaseInfo(user == null);
	}

	@Override
	public EntityElement modify(EntityElement entity) throws LibraryException {
		// Returning an Unchanged entity is a no-op, so saving an untouched entity succeeds. New,
		// Changed and Deleted share the "cannot be modified" error, and any other state gets the
		// "unsupported state" error.
		switch (entity.getState()) {
			case Unchanged:
				return entity;
			case Changed:
			case Deleted:
			case New:
				throw new LibraryException(Dictionary.getInstance().translate("ece1c6a2-2095-4c09-9905-15bfae3525c2", "Encja nie może zostać zmodyfikowana.", ContextType.Error));
			default:
				throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
		}
	}
}
