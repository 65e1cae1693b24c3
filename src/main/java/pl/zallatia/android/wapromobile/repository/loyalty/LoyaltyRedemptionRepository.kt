/*
 * Records loyalty-point redemptions in dbo_LoyaltyRedemption and keeps them in step with the
 * documents they belong to. add reserves the next id from the LoyaltyRedemption user pool counter,
 * then inserts the row inside a named transaction with SynchState 2, rolling back and rethrowing
 * if the insert fails. Rows whose SynchState is not 0 are handled as one group: deleteByDocumentId
 * removes them for a document, and getPendingRedeemedPoints sums them per customer.
 * reassignDocument moves rows from one document position to another by running a lookup and then
 * an update.
 */
package pl.zallatia.android.wapromobile.repository.loyalty

import ZallaTia.Data.DbType
import ZallaTia.Data.SqlClient.DataBaseManager
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.DbParameter
import ZallaTia.Data.SqlClient.DbParameterSingleValue
import ZallaTia.Data.SqlClient.IDbConnector
import java.math.BigDecimal
import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.Configuration
import pl.zallatia.android.wapromobile.entity.loyalty.LoyaltyRedemption
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType

/**
 * Repozytorium wykorzystania punktow lojalnosciowych.
 * Operuje wylacznie na dbo_LoyaltyRedemption + UserPoolRepository.
 */
class LoyaltyRedemptionRepository {

    /**
     * The connector is resolved once per repository instance from the database manager for
     * Configuration.databaseName, and every query in this class runs through it.
     */
    private val _connector: IDbConnector = DataBaseManager.getInstance(Application.instance.application.applicationContext)
        .getDbManager(Configuration.databaseName).dbConnector

    fun add(redemption: LoyaltyRedemption): LoyaltyRedemption {
        // The id is also written back into the passed object, so after a successful call the
        // caller's instance and the returned one both carry the stored key.
        val newId = getNewId()
        redemption.loyaltyRedemptionId = newId
        try {
            _connector.beginTransaction("LoyaltyRedemptionRepository/add")
            val query = DbExecuteSingleQuery().apply {
                queryTemplate = InsertQuery
                parameterList = ArrayList<DbParameter>().apply {
                    add(DbParameterSingleValue("@LoyaltyRedemptionId", DbType.Integer, newId))
                    add(DbParameterSingleValue("@CustomerId", DbType.Integer, redemption.customerId))
                    add(DbParameterSingleValue("@DocumentId", DbType.Integer, redemption.documentId))
                    add(DbParameterSingleValue("@DocumentDetailId", DbType.Integer, redemption.documentDetailId))
                    add(DbParameterSingleValue("@ProductId", DbType.Integer, redemption.productId))
                    add(DbParameterSingleValue("@UserId", DbType.Integer, redemption.userId))
                    add(DbParameterSingleValue("@IssueDate", DbType.DateTime, redemption.issueDate))
                    add(DbParameterSingleValue("@DocumentNumber", DbType.Text, redemption.documentNumber))
                    // Points and Worth are passed as Double values to match DbType.Real.
                    add(DbParameterSingleValue("@Points", DbType.Real, redemption.points.toDouble()))
                    add(DbParameterSingleValue("@Worth", DbType.Real, redemption.worth.toDouble()))
                    add(DbParameterSingleValue("@Description", DbType.Text, redemption.description))
                }
            }
            _connector.executeNonQuery(query)
            _connector.commitTransaction()
        } catch (ex: Exception) {
            // After the rollback the original exception is rethrown unchanged, but the redemption
            // object keeps the id assigned above.
            _connector.rollbackTransaction()
            throw ex;
        }

        return redemption
    }

    //region DeleteByDocumentId

    /** Usuwa pozycje dokumentu o SynchState roznym od 0. */
    fun deleteByDocumentId(documentId: Int?) {
        // Only rows with SynchState other than 0 are removed, and rows with SynchState 0 stay. A
        // null documentId matches nothing, because an SQL equality test against NULL is never
        // true.
        val query = DbExecuteSingleQuery()
        query.queryTemplate = DeleteByDocumentIdQuery
        query.parameterList = ArrayList<DbParameter>().apply {
            add(DbParameterSingleValue("@DocumentId", DbType.Integer, documentId))
        }
        _connector.executeNonQuery(query)
    }

    //endregion

    //region GetPendingRedeemedPoints

    /**
     * Zanegowana suma punktow klienta z pozycji o SynchState roznym od 0,
     * z pominieciem wskazanego dokumentu.
     */
    fun getPendingRedeemedPoints(customerId: Int?, excludeDocumentId: Int? = null): BigDecimal {
        val query = DbExecuteSingleQuery()
        query.queryTemplate = SelectPendingRedeemedPointsQuery
        query.parameterList = ArrayList<DbParameter>().apply {
            add(DbParameterSingleValue("@CustomerId", DbType.Integer, customerId))
            // When no document is excluded, -1 is bound so that the "DocumentId !=
            // @ExcludeDocumentId" condition keeps every row with a non-null DocumentId. For
            // example, take pending rows of 10 points on document 7 and 5 points on document 8:
            // excluding 8 returns -10, and excluding none returns -15.
            add(DbParameterSingleValue("@ExcludeDocumentId", DbType.Integer, excludeDocumentId ?: -1))
        }
        // The scalar may come back as null, as a numeric type or in another form. Numbers are
        // converted through Double, so -15 becomes BigDecimal -15.0, and any other value is parsed
        // from its text.
        return when (val value = _connector.executeScalar(query)) {
            null -> BigDecimal.ZERO
            is Number -> BigDecimal.valueOf(value.toDouble())
            else -> BigDecimal(value.toString())
        }
    }

    //endregion

    //region ReassignDocument

    /**
     * Zamienia identyfikatory dokumentu (DocumentId + DocumentDetailId) i numer dokumentu
     * na nowe wartosci, zachowujac CustomerId/Points/Worth/Description.
     *
     * @return true jesli znaleziono i zaktualizowano istniejacy wiersz; false jesli brak pozycji rabatowej.
     */
    fun reassignDocument(
        sourceDocumentId: Int?,
        sourceDocumentDetailId: Int?,
        newDocumentId: Int?,
        newDocumentDetailId: Int?,
        newDocumentNumber: String?
    ): Boolean {
        val selectQuery = DbExecuteSingleQuery()
        selectQuery.queryTemplate = ExistsForSourceQuery
        selectQuery.parameterList = ArrayList<DbParameter>().apply {
            add(DbParameterSingleValue("@SourceDocumentId", DbType.Integer, sourceDocumentId))
            add(DbParameterSingleValue("@SourceDocumentDetailId", DbType.Integer, sourceDocumentDetailId))
        }
        // The update runs only if at least one row matches the source document and detail pair.
        // When there is no match, the method returns false and writes nothing.
        val existingId = _connector.executeScalar(selectQuery)
        if (existingId == null) return false

        val updateQuery = DbExecuteSingleQuery()
        updateQuery.queryTemplate = ReassignDocumentQuery
        updateQuery.parameterList = ArrayList<DbParameter>().apply {
            add(DbParameterSingleValue("@NewDocumentId", DbType.Integer, newDocumentId))
            add(DbParameterSingleValue("@NewDocumentDetailId", DbType.Integer, newDocumentDetailId))
            add(DbParameterSingleValue("@NewDocumentNumber", DbType.Text, newDocumentNumber))
            add(DbParameterSingleValue("@SourceDocumentId", DbType.Integer, sourceDocumentId))
            add(DbParameterSingleValue("@SourceDocumentDetailId", DbType.Integer, sourceDocumentDetailId))
        }
        // The update changes every row matching the source pair, not only the one whose id was
        // read above.
        _connector.executeNonQuery(updateQuery)
        return true
    }

    //endregion

    private fun getNewId(): Int {
        // The current pool value is used as the id and the counter is advanced by one. For
        // example, a stored value of 41 yields id 41 and leaves 42 for the next call.
        val userPoolRepository = UserPoolRepository(null)
        val result = userPoolRepository.getNextId(UserPoolType.LoyaltyRedemption)
        userPoolRepository.setNextId(UserPoolType.LoyaltyRedemption, result + 1)
        return result
    }

    companion object {
        private const val InsertQuery =
            "INSERT INTO dbo_LoyaltyRedemption(" +
                "LoyaltyRedemptionId, CustomerId, DocumentId, DocumentDetailId, ProductId, UserId, " +
                "IssueDate, DocumentNumber, Points, Worth, Description, SynchState" +
            ") VALUES(" +
                "@LoyaltyRedemptionId, @CustomerId, @DocumentId, @DocumentDetailId, @ProductId, @UserId, " +
                "@IssueDate, @DocumentNumber, @Points, @Worth, @Description, 2" +
            ")"

        private const val ExistsForSourceQuery =
            "select LoyaltyRedemptionId from dbo_LoyaltyRedemption where DocumentId = @SourceDocumentId " +
                "and DocumentDetailId = @SourceDocumentDetailId"

        private const val ReassignDocumentQuery =
            "update dbo_LoyaltyRedemption set DocumentId = @NewDocumentId, DocumentDetailId = @NewDocumentDetailId, " +
                "DocumentNumber = @NewDocumentNumber where DocumentId = @SourceDocumentId " +
                "and DocumentDetailId = @SourceDocumentDetailId"

        private const val DeleteByDocumentIdQuery =
            "delete from dbo_LoyaltyRedemption where DocumentId = @DocumentId and SynchState != 0"

        private const val SelectPendingRedeemedPointsQuery =
            "select coalesce(-sum(Points), 0.0) from dbo_LoyaltyRedemption " +
                "where CustomerId = @CustomerId and SynchState != 0 and DocumentId != @ExcludeDocumentId"
    }
}
