/*
 * Reads and writes rows of dbo_SignatureAssignment, which link a signature to an entity type, an
 * entity element, a document type and a visibility flag. Every query goes through the one
 * connector held in _connector. Callers pass ids that are bound as named integer parameters
 * matching the SQL templates in the companion object. Lookups return a single id, a list of ids or
 * a yes/no existence flag. modify is the only write path: it accepts just new SignatureAssignment
 * items and inserts each one in a transaction, using an id taken from the user pool.
 */
package pl.zallatia.android.wapromobile.repository.signature

import ZallaTia.Common.Dictionary.ContextType
import ZallaTia.Common.Dictionary.Dictionary
import ZallaTia.Common.Entity.EntityElement
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Entity.EntityState
import ZallaTia.Common.Exception.LibraryException
import ZallaTia.Common.Repository.RepositoryIdentity
import ZallaTia.Data.DbType
import ZallaTia.Data.SqlClient.DataBaseManager
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.DbParameter
import ZallaTia.Data.SqlClient.IDbConnector

import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.Configuration
import pl.zallatia.android.wapromobile.entity.signature.Signature
import pl.zallatia.android.wapromobile.entity.signature.SignatureAssignment
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType

class SignatureAssignmentRepository(identity: RepositoryIdentity) : BaseDbEntityRepository<EntityElement>(identity) {
    /**
     * Resolved once when the repository is built, from the DataBaseManager for the application
     * context and the database named in Configuration; every query and the insert transaction in
     * this class use it.
     */
    private val _connector: IDbConnector = DataBaseManager.getInstance(Application.instance.application.applicationContext).getDbManager(Configuration.databaseName).dbConnector
    /**
     * Finds the assignment linking signatureId to one contact, restricted to entity type 5 by the
     * SQL itself. Returns the SignatureAssignmentId of the row the connector hands back, or 0 when
     * no row matches.
     */
    fun getSignatureAssignmentForCustomerContactId(contactId: Int?, signatureId: Int?): Int {
        val executeQuery = DbExecuteSingleQuery()
        executeQuery.queryTemplate = SignatureAssignmentForCustomerContactId
        val parameters = ArrayList<DbParameter>()
        parameters.add(createParameter("@ContactId", DbType.Integer, contactId))
        parameters.add(createParameter("@SignatureId", DbType.Integer, signatureId))

        executeQuery.parameterList = parameters
        val oneRow = _connector.executeOneRow(executeQuery)
        if (oneRow != null) {
            return oneRow.getValueAsInt("SignatureAssignmentId")
        }

        return 0
    }

    /**
     * Returns the SignatureEntityElementId column, not an assignment id, of the entity-type-5
     * assignment with the given id, or 0 when no row matches.
     */
    fun getSignatureAssignmentFromId(signatureAssignmentId: Int?): Int? {
        val executeQuery = DbExecuteSingleQuery()
        executeQuery.queryTemplate = SignatureAssignmentIdQuery
        val parameters = ArrayList<DbParameter>()
        parameters.add(createParameter("@SignatureAssignmentId", DbType.Integer, signatureAssignmentId))

        executeQuery.parameterList = parameters
        val oneRow = _connector.executeOneRow(executeQuery)
        return if (oneRow != null) {
            oneRow.getValueAsInt("SignatureEntityElementId")
        } else 0
    }


    /**
     * Only items in state New are handled: each is cast to SignatureAssignment, inserted and
     * returned as the same instance, now Unchanged and carrying its new id. Any other state throws
     * a LibraryException whose message comes from the Dictionary translation. An item that is New
     * but not a SignatureAssignment fails the cast with ClassCastException before any database
     * work starts.
     */
    override fun modify(item: EntityElement): EntityElement {
        val result: EntityElement
        if (item.state === EntityState.New) {
            insertEntity(item as SignatureAssignment)
            result = item
        } else {
            throw LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error))
        }

        return result
    }

    /**
     * Runs in one named transaction. The id is read from the user pool and the pool is advanced
     * before the row is written. createParams runs only after item.signatureAssignmentId is set,
     * so the insert carries the new id. Any exception triggers a rollback and is rethrown, and an
     * id already written into item stays there.
     */
    private fun insertEntity(item: SignatureAssignment) {
        try {
            _connector.beginTransaction("SignatureAssignmentRepository/insertEntity")
            val query = DbExecuteSingleQuery()
            query.queryTemplate = InsertQuery
            val userPoolRepository = UserPoolRepository(null)
            // Example: if the pool reports 41, the row is inserted with id 41 and the pool is set
            // to 42 for the next insert.
            val signatureAssignmentId = userPoolRepository.getNextId(UserPoolType.SignatureAssignment)
            userPoolRepository.setNextId(UserPoolType.SignatureAssignment, signatureAssignmentId + 1)
            item.signatureAssignmentId = signatureAssignmentId
            query.parameterList = createParams(item)
            this._connector.executeNonQuery(query)
            // Once the item is Unchanged, a later modify call on it throws instead of inserting it
            // a second time.
            item.state = EntityState.Unchanged
            this._connector.commitTransaction()
        } catch (ex: Exception) {
            this._connector.rollbackTransaction()
            throw ex
        }

    }

    /**
     * Collects the ids of assignments that match all five filters exactly, with customerId bound
     * as SignatureEntityElementId.
     */
    fun getSignatureCustomerAssignmentIds(signatureId: Int?, entityTypeId: Int?, customerId: Int?, documentTypeId: Int?, isVisible: Int?): List<Int> {
        val signatureAssignmentIds = ArrayList<Int>()
        val query = DbExecuteSingleQuery()
        val parameters = ArrayList<DbParameter>()
        parameters.add(createParameter("@SignatureId", DbType.Integer, signatureId))
        parameters.add(createParameter("@SignatureEntityTypeId", DbType.Integer, entityTypeId))
        parameters.add(createParameter("@SignatureEntityElementId", DbType.Integer, customerId))
        parameters.add(createParameter("@DocumentTypeId", DbType.Integer, documentTypeId))
        parameters.add(createParameter("@IsVisible", DbType.Integer, isVisible))
        query.queryTemplate = SelectCustomerAssignmentIdQuery
        query.parameterList = parameters
        val iDataReader = _connector.executeReader(query)
        // Adds the SignatureAssignmentId column at each step for as long as nextResult reports
        // more data. The reader is closed afterwards, and the list stays empty when nothing is
        // read.
        while (iDataReader.nextResult()) {
            signatureAssignmentIds.add(iDataReader.getInt32(iDataReader.getOrdinal("SignatureAssignmentId")))
        }

        iDataReader.close()
        return signatureAssignmentIds
    }

    /**
     * Same shape as getSignatureCustomerAssignmentIds, except that each assignment's element id is
     * treated as a contact id. The join to dbo_CustomerContact keeps only assignments whose
     * contact belongs to customerId.
     */
    fun getSignatureCustomerContactAssignmentIds(signatureId: Int?, entityTypeId: Int?, customerId: Int?, documentTypeId: Int?, isVisible: Int?): List<Int> {
        val signatureAssignmentIds = ArrayList<Int>()
        val query = DbExecuteSingleQuery()
        val parameters = ArrayList<DbParameter>()
        parameters.add(createParameter("@SignatureId", DbType.Integer, signatureId))
        parameters.add(createParameter("@SignatureEntityTypeId", DbType.Integer, entityTypeId))
        parameters.add(createParameter("@CustomerId", DbType.Integer, customerId))
        parameters.add(createParameter("@DocumentTypeId", DbType.Integer, documentTypeId))
        parameters.add(createParameter("@IsVisible", DbType.Integer, isVisible))
        query.queryTemplate = SelectCustomerContactAssignmentIdsQuery
        query.parameterList = parameters
        val iDataReader = _connector.executeReader(query)
        while (iDataReader.nextResult()) {
            signatureAssignmentIds.add(iDataReader.getInt32(iDataReader.getOrdinal("SignatureAssignmentId")))
        }
        iDataReader.close()
        return signatureAssignmentIds
    }

    /**
     * Same as the customer variant but without any element filter, so it returns every assignment
     * of the signature for that entity type, document type and visibility.
     */
    fun getSignatureUserAssignmentIds(signatureId: Int?, entityTypeId: Int?, documentTypeId: Int?, isVisible: Int?): List<Int> {
        val signatureAssignmentIds = ArrayList<Int>()
        val query = DbExecuteSingleQuery()
        val parameters = ArrayList<DbParameter>()
        parameters.add(createParameter("@SignatureId", DbType.Integer, signatureId))
        parameters.add(createParameter("@SignatureEntityTypeId", DbType.Integer, entityTypeId))
        parameters.add(createParameter("@DocumentTypeId", DbType.Integer, documentTypeId))
        parameters.add(createParameter("@IsVisible", DbType.Integer, isVisible))
        query.queryTemplate = SelectUserAssignmentIdsQuery
        query.parameterList = parameters
        val iDataReader = _connector.executeReader(query)
        while (iDataReader.nextResult()) {
            signatureAssignmentIds.add(iDataReader.getInt32(iDataReader.getOrdinal("SignatureAssignmentId")))
        }
        iDataReader.close()
        return signatureAssignmentIds
    }

    /**
     * Picks the template by entityElementId. When it is given, InvisibleAssignmentExistsQuery also
     * filters on the element; when it is null, VisibleAssignmentExistsQuery checks only signature,
     * entity type and visibility. Visibility is set by isVisible, bound as 1 for true and 0 for
     * false, not by the template names. Returns true when the connector yields any row.
     */
    fun assignmentsExist(signatureId: Int?, entityTypeId: Int?, entityElementId: Int?, isVisible: Boolean): Boolean {
        val executeQuery = DbExecuteSingleQuery()
        val parameters = ArrayList<DbParameter>()
        if (entityElementId != null)
            executeQuery.queryTemplate = InvisibleAssignmentExistsQuery
        else
            executeQuery.queryTemplate = VisibleAssignmentExistsQuery
        parameters.add(createParameter("@SignatureId", DbType.Integer, signatureId))
        parameters.add(createParameter("@SignatureEntityTypeId", DbType.Integer, entityTypeId))
        // Bound only for the template that has a @SignatureEntityElementId placeholder, which
        // keeps the parameter list in step with the query chosen above.
        if (entityElementId != null) {
            parameters.add(createParameter("@SignatureEntityElementId", DbType.Integer, entityElementId))
        }
        parameters.add(createParameter("@IsVisible", DbType.Integer, if (isVisible) 1 else 0))
        executeQuery.parameterList = parameters

        val oneRow = _connector.executeOneRow(executeQuery)
        return oneRow != null
    }

    /**
     * True when signatureId has a visible assignment of entity type 5 to any contact of
     * customerId, found through dbo_CustomerContact.
     */
    fun assignmentsExistForCustomer(signatureId: Int?, customerId: Int?): Boolean {
        val executeQuery = DbExecuteSingleQuery()
        val parameters = ArrayList<DbParameter>()
        executeQuery.queryTemplate = AssignmentExistsForCustomerQuery
        parameters.add(createParameter("@SignatureId", DbType.Integer, signatureId))
        parameters.add(createParameter("@CustomerId", DbType.Integer, customerId))
        executeQuery.parameterList = parameters

        val oneRow = _connector.executeOneRow(executeQuery)
        return oneRow != null
    }

    /**
     * The SQL takes max(SignatureAssignmentId). When several assignments share the signature,
     * entity type, element and document type, the highest id is returned; for example, rows 7 and
     * 12 give 12.
     */
    fun getAssignmentIdForSignature(signature: Signature, entityTypeId: Int?, entityElementId: Int?, documentTypeId: Int?): Int? {
        val executeQuery = DbExecuteSingleQuery()
        executeQuery.queryTemplate = AssignmentForSignatureExistsQuery
        val parameters = ArrayList<DbParameter>()
        parameters.add(createParameter("@SignatureId", DbType.Integer, signature.signatureId))
        parameters.add(createParameter("@SignatureEntityTypeId", DbType.Integer, entityTypeId))
        parameters.add(createParameter("@SignatureEntityElementId", DbType.Integer, entityElementId))
        parameters.add(createParameter("@DocumentTypeId", DbType.Integer, documentTypeId))
        executeQuery.parameterList = parameters
        return _connector.executeScalar(executeQuery) as Int?
    }

    /**
     * Parameter names mirror the placeholders of InsertQuery one for one. The assignment id must
     * already be set, as insertEntity ensures.
     */
    private fun createParams(item: SignatureAssignment): List<DbParameter> {
        val dbParameters = ArrayList<DbParameter>()
        dbParameters.add(createParameter("@SignatureAssignmentId", DbType.Integer, item.signatureAssignmentId))
        dbParameters.add(createParameter("@SignatureId", DbType.Integer, item.signatureId))
        dbParameters.add(createParameter("@SignatureEntityTypeId", DbType.Integer, item.signatureEntityTypeId))
        dbParameters.add(createParameter("@SignatureEntityElementId", DbType.Integer, item.signatureEntityElementId))
        dbParameters.add(createParameter("@DocumentTypeId", DbType.Integer, item.documentTypeId))
        dbParameters.add(createParameter("@IsVisible", DbType.Integer, item.isVisible))
        return dbParameters
    }

    public override fun find(entityIdentity: EntityIdentity): EntityElement? {
        return null
    }

    /**
     * SQL templates whose @-named placeholders are filled from the DbParameter lists built above.
     * Several templates fix SignatureEntityTypeId to 5 in the SQL instead of taking it as a
     * parameter.
     */
    companion object {
        private val SignatureAssignmentForCustomerContactId = "select SignatureAssignmentId from dbo_SignatureAssignment sa where sa.SignatureEntityElementId = @ContactId and sa.SignatureId = @SignatureId and sa.SignatureEntityTypeId = 5"
        private val SignatureAssignmentIdQuery = "select SignatureEntityElementId from dbo_SignatureAssignment sa where sa.SignatureAssignmentId = @SignatureAssignmentId and sa.SignatureEntityTypeId = 5"
        private val SelectCustomerAssignmentIdQuery = "select SignatureAssignmentId from dbo_SignatureAssignment where SignatureId = @SignatureId and SignatureEntityTypeId = @SignatureEntityTypeId and SignatureEntityElementId = @SignatureEntityElementId and DocumentTypeId = @DocumentTypeId and IsVisible = @IsVisible"
        private val SelectCustomerContactAssignmentIdsQuery = "select SignatureAssignmentId from dbo_SignatureAssignment sa inner join dbo_CustomerContact cc on cc.ContactId = sa.SignatureEntityElementId where sa.SignatureId = @SignatureId and sa.SignatureEntityTypeId = @SignatureEntityTypeId and sa.DocumentTypeId = @DocumentTypeId and sa.IsVisible = @IsVisible and cc.CustomerId = @CustomerId"
        private val SelectUserAssignmentIdsQuery = "select SignatureAssignmentId from dbo_SignatureAssignment where SignatureId = @SignatureId and SignatureEntityTypeId = @SignatureEntityTypeId and DocumentTypeId = @DocumentTypeId and IsVisible = @IsVisible"
        private val VisibleAssignmentExistsQuery = "select 1 from dbo_SignatureAssignment where SignatureId = @SignatureId and SignatureEntityTypeId = @SignatureEntityTypeId and IsVisible = @IsVisible"
        private val InvisibleAssignmentExistsQuery = "select 1 from dbo_SignatureAssignment where SignatureId = @SignatureId and SignatureEntityTypeId = @SignatureEntityTypeId and SignatureEntityElementId = @SignatureEntityElementId and IsVisible = @IsVisible"
        private val AssignmentExistsForCustomerQuery = "select 1 from dbo_SignatureAssignment sa join dbo_CustomerContact cc on cc.ContactId = sa.SignatureEntityElementId left outer join dbo_Customer c on c.CustomerId = cc.CustomerId where sa.SignatureId = @SignatureId and sa.SignatureEntityTypeId = 5 and sa.IsVisible = 1 and cc.CustomerId = @CustomerId"
        private val AssignmentForSignatureExistsQuery = "select max(SignatureAssignmentId) as SignatureAssignmentId from dbo_SignatureAssignment where SignatureId = @SignatureId and SignatureEntityTypeId = @SignatureEntityTypeId and SignatureEntityElementId = @SignatureEntityElementId and DocumentTypeId = @DocumentTypeId"
        private val InsertQuery = "insert into dbo_SignatureAssignment (SignatureAssignmentId, SignatureId, SignatureEntityTypeId, SignatureEntityElementId, DocumentTypeId, IsVisible) values (@SignatureAssignmentId, @SignatureId, @SignatureEntityTypeId, @SignatureEntityElementId, @DocumentTypeId, @IsVisible)"
    }
}
