/*
 * Reads one AI service entry, made of its id, name and API key, from dbo_AIServiceDictionary.
 * getAIServiceDictionarySourceId binds its argument to @SourceId, which the query compares with
 * AIServiceDictionaryId, so the value passed is matched against the dictionary's own key.
 * createEntity maps each row, and the last one read is returned, or null when none match. The find
 * and modify overrides required by the base repository return null.
 */
package pl.zallatia.android.wapromobile.repository.airemarks

import ZallaTia.Common.Entity.EntityElement
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Repository.RepositoryIdentity
import ZallaTia.Data.DbType
import ZallaTia.Data.IDataReader
import ZallaTia.Data.SqlClient.DataBaseManager
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.DbParameter
import ZallaTia.Data.SqlClient.DbParameterSingleValue
import ZallaTia.Data.SqlClient.IDbConnector

import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.Configuration
import pl.zallatia.android.wapromobile.entity.airemarks.AIServiceDictionary
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository

class AIServiceDictionaryRepository(identity: RepositoryIdentity) :
    BaseDbEntityRepository<EntityElement>(identity) {

    /**
     * Obtained once at construction from the database manager for the configured database name and
     * reused by the lookup.
     */
    private val _connector: IDbConnector =
        DataBaseManager.getInstance(Application.instance.application.applicationContext)
            .getDbManager(Configuration.getDatabaseName())
            .dbConnector
    fun getAIServiceDictionarySourceId(sourceId: Int?): AIServiceDictionary? {
        val dbQuery = DbExecuteSingleQuery()
        dbQuery.queryTemplate = Select
        val parameters: MutableList<DbParameter> = ArrayList()
        parameters.add(
            DbParameterSingleValue(
                "@SourceId",
                DbType.Integer,
                sourceId
            )
        )
        dbQuery.setParameterList(parameters)
        val dataReader: IDataReader = _connector.executeReader(dbQuery)
        var result: AIServiceDictionary? = null
        // If more than one row matched, each would overwrite result and the last would be
        // returned.
        while ((dataReader.nextResult())) {
            result = createEntity(dataReader)
        }
        dataReader.close()
        return result
    }

    /**
     * Columns are resolved by name, and the ApiKey string is handed to the entity as read.
     */
    private fun createEntity(reader: IDataReader): AIServiceDictionary {
        val aIServiceDictionaryIdOrdinal = reader.getOrdinal("AIServiceDictionaryId")
        val nameOrdinal = reader.getOrdinal("Name")
        val apiKeyOrdinal = reader.getOrdinal("ApiKey")
        val aIServiceDiectionaryId: Int = reader.getInt32(aIServiceDictionaryIdOrdinal)
        val name = reader.getString(nameOrdinal)
        val apiKey = reader.getString(apiKeyOrdinal)
        return AIServiceDictionary(
            aIServiceDiectionaryId,
            name,
            apiKey
        )
    }

    /**
     * Both overrides return null, so generic callers of this repository get nothing back by
     * identity or from a modification.
     */
    override fun find(entityIdentity: EntityIdentity): EntityElement? {
        return null
    }

    override fun modify(item: EntityElement): EntityElement? {
        return null
    }

    companion object {
        private const val Select =
            "select AIServiceDictionaryId, Name, ApiKey from dbo_AIServiceDictionary where AIServiceDictionaryId = @SourceId "
    }
}
