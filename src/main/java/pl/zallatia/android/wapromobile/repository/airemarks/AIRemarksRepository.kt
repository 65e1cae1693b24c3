/*
 * Stores and reads AI-processed remark texts in dbo_AIRemarks. A SourceId of -1 marks rows not yet
 * tied to a source: addSourceId moves every such row to a real source id, and deleteRubbishEntity
 * discards them. insertEntity writes one row under a key the caller supplies, typically from
 * getNewId, inside its own transaction on the calling thread, while deleteRubbishEntity is queued
 * on the shared database write executor. getAIRemarksBySourceId returns the last row mapped for a
 * source, or null.
 */
package pl.zallatia.android.wapromobile.repository.airemarks

import ZallaTia.Common.Entity.EntityElement
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Entity.EntityState
import ZallaTia.Common.Repository.RepositoryIdentity
import ZallaTia.Data.DbType
import ZallaTia.Data.IDataReader
import ZallaTia.Data.SqlClient.DataBaseManager
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.DbParameter
import ZallaTia.Data.SqlClient.DbParameterSingleValue
import ZallaTia.Data.SqlClient.IDbConnector
import ZallaTia.Replication.DBExecutor

import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.Configuration
import pl.zallatia.android.wapromobile.entity.airemarks.AIRemarks
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository

class AIRemarksRepository(identity: RepositoryIdentity) :
    BaseDbEntityRepository<EntityElement>(identity) {

    private val _connector: IDbConnector =
        DataBaseManager.getInstance(Application.instance.application.applicationContext)
            .getDbManager(Configuration.getDatabaseName())
            .dbConnector
    /**
     * Updates every row still at SourceId -1, not one row, so all pending remarks become attached
     * to id at once; no explicit transaction is opened here.
     */
    fun addSourceId(id: Int) {
        val dbQuery = DbExecuteSingleQuery()
        dbQuery.queryTemplate = addSourceIdQuery
        val parameters: MutableList<DbParameter> = ArrayList()
        parameters.add(DbParameterSingleValue("@SourceId", DbType.Integer, id))
        dbQuery.setParameterList(parameters)
        _connector.executeNonQuery(dbQuery)

    }
    /**
     * The key is taken from id, not from item, and each parameter name matches a placeholder in
     * InsertQuery.
     */
    private fun createParams(item: AIRemarks, id: Int): List<DbParameter> {
        val parameters: MutableList<DbParameter> = ArrayList()
        parameters.add(createParameter("@AIRemarksId", DbType.Integer, id))
        parameters.add(createParameter("@RemarksOriginal", DbType.Text, item.remarksOriginal))
        parameters.add(createParameter("@RemarksChanged", DbType.Text, item.remarksChanged))
        parameters.add(createParameter("@SourceId", DbType.Integer, item.sourceId))
        parameters.add(createParameter("@LangCode", DbType.Text, item.langCode))
        parameters.add(createParameter("@IsTranslated", DbType.Integer, item.isTranslated))
        parameters.add(createParameter("@AIEntityTypeId", DbType.Integer, item.aiEntityTypeId))
        parameters.add(createParameter("@TokenUsed", DbType.Integer, item.tokenUsed))
        return parameters
    }
    fun getAIRemarksBySourceId(sourceId: Int?): AIRemarks? {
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
        var result: AIRemarks? = null
        // Each row overwrites result, so with several remarks for one source the last read is
        // returned, and with none the method returns null.
        while ((dataReader.nextResult())) {
            result = createEntity(dataReader)
        }

        dataReader.close()
        return result
    }

    /**
     * Columns are resolved by name, so they must exist in the Select list; IsTranslated is kept as
     * an Int, not a Boolean.
     */
    private fun createEntity(reader: IDataReader): AIRemarks {
        val aIRemarksIdOrdinal = reader.getOrdinal("AIRemarksId")
        val remarksOriginalOrdinal = reader.getOrdinal("RemarksOriginal")
        val remarksChangedOrdinal = reader.getOrdinal("RemarksChanged")
        val sourceIdOrdinal = reader.getOrdinal("SourceId")
        val langCodeOrdinal = reader.getOrdinal("LangCode")
        val isTranslatedOrdinal = reader.getOrdinal("IsTranslated")
        val aIEntityTypeIdOrdinal = reader.getOrdinal("AIEntityTypeId")
        val tokenUsedOrdinal = reader.getOrdinal("TokenUsed")
        val aIRemarksId: Int = reader.getInt32(aIRemarksIdOrdinal)
        val remarksOriginal = reader.getString(remarksOriginalOrdinal)
        val remarksChanged = reader.getString(remarksChangedOrdinal)
        val sourceId: Int = reader.getInt32(sourceIdOrdinal)
        val langCode = reader.getString(langCodeOrdinal)
        val isTranslated: Int = reader.getInt32(isTranslatedOrdinal)
        val aIEntityTypeId: Int = reader.getInt32(aIEntityTypeIdOrdinal)
        val tokenUsed: Int = reader.getInt32(tokenUsedOrdinal)

        return AIRemarks(
            aIRemarksId,
            remarksOriginal,
            remarksChanged,
            sourceId,
            langCode,
            isTranslated,
            aIEntityTypeId,
            tokenUsed,
        )
    }
    /**
     * On any exception the transaction is rolled back and the exception is rethrown, so the caller
     * sees the failure and the item keeps its earlier state.
     */
    fun insertEntity(item: AIRemarks, id: Int): AIRemarks {
        try {
            _connector.beginTransaction("AIREMARKSRepository/insertEntity")
            val dbQuery = DbExecuteSingleQuery()
            dbQuery.queryTemplate = InsertQuery
            dbQuery.setParameterList(createParams(item, id))
            _connector.executeNonQuery(dbQuery)
            // The id is set on item after the insert but before commit, while state turns
            // Unchanged only after commit succeeds.
            item.aiRemarksId = id
            _connector.commitTransaction()
            item.state = EntityState.Unchanged
            return item
        } catch (ex: Exception) {
            ex.printStackTrace()
            _connector.rollbackTransaction()
            throw ex
        }
    }
    /**
     * Returns the current maximum key plus one: with a maximum of 7 the result is 8, and when the
     * query yields no row the starting value 1 gives 2.
     */
    fun getNewId(): Int {
        val dbQuery = DbExecuteSingleQuery()
        dbQuery.queryTemplate = SelectMaxId
        val dataReader: IDataReader = _connector.executeReader(dbQuery)
        var result = 1 // used when the query returns no row
        // Only the first row is read, which is the single row MAX returns.
        if ((dataReader.nextResult())) {
            result = dataReader.getInt32(0)
        }

        dataReader.close()
        return result + 1
    }
    /**
     * Runs asynchronously on the write executor, so the rows may still exist when this returns;
     * failures are rolled back and printed, never passed to the caller.
     */
    fun deleteRubbishEntity() {
        DBExecutor.getDatabaseWriteExecutor().execute {
            try {
                _connector.beginTransaction("DocumentRepository/deleteEntity")
                val dbQuery = DbExecuteSingleQuery()
                dbQuery.queryTemplate = DeleteRubbishQuery
                _connector.executeNonQuery(dbQuery)
                _connector.commitTransaction()
            } catch (ex: Exception) {
                _connector.rollbackTransaction()
                ex.printStackTrace()
            }
        }
    }

    override fun find(entityIdentity: EntityIdentity?): EntityElement? {
        return null
    }

    override fun modify(item: EntityElement?): EntityElement? {
        return null
    }

    companion object {
        private const val Select =
            "select AIRemarksId, RemarksOriginal, RemarksChanged, SourceId, LangCode, IsTranslated, AIEntityTypeId, TokenUsed from dbo_AIRemarks where SourceId = @SourceId "
        private const val InsertQuery =
            "insert into dbo_AIRemarks( AIRemarksId, RemarksOriginal, RemarksChanged, SourceId, LangCode, IsTranslated, AIEntityTypeId, TokenUsed) values( @AIRemarksId, @RemarksOriginal, @RemarksChanged, @SourceId, @LangCode, @IsTranslated, @AIEntityTypeId, @TokenUsed)"
        private const val SelectMaxId = "SELECT Max(AIRemarksId) FROM dbo_AIRemarks"
        /**
         * Removes exactly the rows addSourceId would otherwise claim, the ones still marked -1.
         */
        private const val DeleteRubbishQuery = "DELETE from dbo_AIRemarks where SourceId = -1"
        private const val addSourceIdQuery =
            "update dbo_AIRemarks set SourceId = @SourceId where SourceId = -1"
    }
}
