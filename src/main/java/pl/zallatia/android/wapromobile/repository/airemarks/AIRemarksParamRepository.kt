/*
 * Looks up the active parameter row for a document type in dbo_AIRemarksParam and maps it into an
 * AIRemarksParam. getAIRemarksParamByDocumentType binds the type id to the query, walks the reader
 * through createEntity, and returns the last row mapped, or null when nothing matches. The
 * connector comes from the application's database manager for the database named by Configuration.
 * The find and modify overrides required by the base repository do no lookup and return null.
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
import pl.zallatia.android.wapromobile.entity.airemarks.AIRemarksParam
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository

class AIRemarksParamRepository(identity: RepositoryIdentity) :
    BaseDbEntityRepository<EntityElement>(identity) {


    /**
     * Resolved once when the repository is constructed and then reused by every query this
     * instance runs.
     */
    private val _connector: IDbConnector =
        DataBaseManager.getInstance(Application.instance.application.applicationContext)
            .getDbManager(Configuration.getDatabaseName())
            .dbConnector

    fun getAIRemarksParamByDocumentType(documentTypeId: Int?): AIRemarksParam? {
        val dbQuery = DbExecuteSingleQuery()
        dbQuery.queryTemplate = SelectByDocumentType
        val parameters: MutableList<DbParameter> = ArrayList()
        parameters.add(
            DbParameterSingleValue(
                "@DocumentTypeId",
                DbType.Integer,
                documentTypeId
            )
        )
        dbQuery.setParameterList(parameters)
        val dataReader = _connector.executeReader(dbQuery)
        var result: AIRemarksParam? = null
        // Each row overwrites result, so if several active rows share one document type, the last
        // one read is returned; with no rows, result stays null.
        while ((dataReader.nextResult())) {
            result = createEntity(dataReader)
        }

        dataReader.close()
        return result
    }

    /**
     * Ordinals are looked up by column name, so the order of the select list, which puts
     * IsTranslationActive before IsActive, does not affect which value lands in which variable.
     */
    private fun createEntity(reader: IDataReader): AIRemarksParam {
        val aIRemarksParamIdOrdinal = reader.getOrdinal("AIRemarksParamId")
        val nameOrdinal = reader.getOrdinal("Name")
        val isActiveOrdinal = reader.getOrdinal("IsActive")
        val skipEmptyRemarksOrdinal = reader.getOrdinal("SkipEmptyRemarks")
        val documentTypeIdOrdinal = reader.getOrdinal("DocumentTypeId")
        val isTranslationActiveOrdinal = reader.getOrdinal("IsTranslationActive")
        val addTaskOrdinal = reader.getOrdinal("AddTask")
        val addField1Ordinal = reader.getOrdinal("AddField1")
        val aIRemarksParamId: Int = reader.getInt32(aIRemarksParamIdOrdinal)
        val name = reader.getString(nameOrdinal)
        val isActive: Boolean = reader.getBoolean(isActiveOrdinal)
        val skipEmptyRemarks: Boolean = reader.getBoolean(skipEmptyRemarksOrdinal)
        val documentTypeId: Int = reader.getInt32(documentTypeIdOrdinal)
        val isTranslationActive: Boolean = reader.getBoolean(isTranslationActiveOrdinal)
        val addTask = reader.getString(addTaskOrdinal)
        // AddField1 is read as an Int and AddTask as a string, so the column types in
        // dbo_AIRemarksParam must fit these reader calls.
        val addField1: Int = reader.getInt32(addField1Ordinal)
        return AIRemarksParam(
            aIRemarksParamId,
            name,
            isActive,
            skipEmptyRemarks,
            isTranslationActive,
            documentTypeId,
            addTask,
            addField1
        )
    }


    /**
     * Both overrides return null, so generic callers of this repository get no entity by identity
     * and no modification.
     */
    override fun find(entityIdentity: EntityIdentity): EntityElement? {
        return null
    }

    override fun modify(item: EntityElement): EntityElement? {
        return null
    }

    companion object {

        /**
         * IsActive = 1 excludes inactive rows, so a type whose only parameter row is inactive
         * yields null.
         */
        private const val SelectByDocumentType =
            "select AIRemarksParamId, Name, IsTranslationActive, IsActive, SkipEmptyRemarks, DocumentTypeId, AddTask, AddField1 from dbo_AIRemarksParam where DocumentTypeId = @DocumentTypeId and IsActive = 1 "
    }
}
