/*
 * Loads signature definitions from dbo_Signature by document type, entity type and party role,
 * mapping each row read into a Signature entity. The query binds its three ids directly as
 * DbParameterSingleValue. createEntity depends on the column names selected by the companion
 * object's template, and all lookups share the connector held in _connector.
 */
package pl.zallatia.android.wapromobile.repository.signature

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
import pl.zallatia.android.wapromobile.entity.signature.Signature
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository

class SignatureRepository(identity: RepositoryIdentity) : BaseDbEntityRepository<EntityElement>(identity) {

    /**
     * Taken once per repository instance from the DataBaseManager for the application context and
     * the database named in Configuration.
     */
    private val _connector: IDbConnector = DataBaseManager.getInstance(Application.instance.application.applicationContext)
        .getDbManager(Configuration.databaseName).dbConnector
    /**
     * Returns null when nothing is read. If the reader steps more than once, each step overwrites
     * signature, so the last row built is the one returned. The reader is closed before returning.
     */
    fun getSignatureByDocumentTypeAndEntityType(documentTypeId: Int?, entityTypeId: Int?, partyRoleId: Int?): Signature? {
        var signature: Signature? = null
        val query = DbExecuteSingleQuery()
        val parameters = ArrayList<DbParameter>()
        parameters.add(DbParameterSingleValue("@DocumentTypeId", DbType.Integer, documentTypeId))
        parameters.add(DbParameterSingleValue("@EntityTypeId", DbType.Integer, entityTypeId))
        parameters.add(DbParameterSingleValue("@PartyRoleId", DbType.Integer, partyRoleId))
        query.queryTemplate = SelectByDocumentTypeAndEntityTypeId
        query.parameterList = parameters
        val iDataReader = _connector.executeReader(query)
        while (iDataReader.nextResult()) {
            signature = createEntity(iDataReader)
        }
        iDataReader.close()
        return signature
    }

    /**
     * Looks up each column's ordinal by name on every call, so these names must match the select
     * list of SelectByDocumentTypeAndEntityTypeId. IsRequired and IsActive are read as booleans
     * and the ids as 32-bit integers.
     */
    private fun createEntity(reader: IDataReader): Signature {
        val signatureIdOrdinal = reader.getOrdinal("SignatureId")
        val nameOrdinal = reader.getOrdinal("Name")
        val isRequiredOrdinal = reader.getOrdinal("IsRequired")
        val isActiveOrdinal = reader.getOrdinal("IsActive")
        val documentTypeIdOrdinal = reader.getOrdinal("DocumentTypeId")
        val entityTypeIdOrdinal = reader.getOrdinal("EntityTypeId")
        val partyRoleIdOrdinal = reader.getOrdinal("PartyRoleId")

        return Signature(signatureId = reader.getInt32(signatureIdOrdinal),
                name = reader.getString(nameOrdinal),
                isRequired = reader.getBoolean(isRequiredOrdinal),
                isActive = reader.getBoolean(isActiveOrdinal),
                documentTypeId = reader.getInt32(documentTypeIdOrdinal),
                entityTypeId = reader.getInt32(entityTypeIdOrdinal),
                partyRoleId = reader.getInt32(partyRoleIdOrdinal))

    }

    public override fun find(entityIdentity: EntityIdentity): EntityElement? {
        return null
    }

    public override fun modify(item: EntityElement): EntityElement? {
        return null
    }

    companion object {
        private val SelectByDocumentTypeAndEntityTypeId = "select SignatureId, Name, IsRequired, IsActive, DocumentTypeId, EntityTypeId, PartyRoleId from dbo_Signature where DocumentTypeId = @DocumentTypeId and EntityTypeId = @EntityTypeId and PartyRoleId = @PartyRoleId"
    }
}
