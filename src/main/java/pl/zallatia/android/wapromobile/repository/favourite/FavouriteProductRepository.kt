/*
 * Stores and reads per-user favourite products in the dbo_FavouriteProduct table through one
 * database connector obtained when the repository is built. A favourite is keyed by product, user
 * and an optional customer and document type. The exact-key methods treat nulls in the optional
 * columns as equal, while the list methods filter only on the columns their mode uses. Writes run
 * in a transaction on the connector that is rolled back and rethrown on failure, and new rows take
 * their id from the user id pool.
 */
package pl.zallatia.android.wapromobile.repository.favourite

import ZallaTia.Common.Exception.LibraryException
import ZallaTia.Data.DbType
import ZallaTia.Data.IDataReader
import ZallaTia.Data.SqlClient.DataBaseManager
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.DbParameter
import ZallaTia.Data.SqlClient.DbParameterSingleValue
import ZallaTia.Data.SqlClient.IDbConnector
import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.Configuration
import pl.zallatia.android.wapromobile.entity.favourite.FavouriteProduct
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType

class FavouriteProductRepository @Throws(Exception::class) constructor() {

    /**
     * Obtained once per instance from DataBaseManager for the configured database name; any
     * exception from that lookup escapes the constructor.
     */
    private val connector: IDbConnector = DataBaseManager.getInstance(Application.getInstance().application.applicationContext)
        .getDbManager(Configuration.getDatabaseName()).getDbConnector()

    /**
     * Returns true when the product is a favourite of the user in any context, because
     * ExistsAnyQuery ignores CustomerId and DocumentTypeId. The result is simply whether the
     * reader yields a first row; the row itself is never read.
     */
    @Throws(LibraryException::class)
    fun isAnyFavourite(productId: Int, userId: Int): Boolean {
        val query = DbExecuteSingleQuery()
        query.setQueryTemplate(ExistsAnyQuery)
        query.setParameterList(listOf(
            DbParameterSingleValue("@ProductId", DbType.Integer, productId),
            DbParameterSingleValue("@UserId", DbType.Integer, userId)
        ))
        val reader: IDataReader = connector.executeReader(query)
        val result = reader.nextResult()
        reader.close()
        return result
    }

    /**
     * Matches only the exact key. Because ExistsQuery compares both sides through COALESCE(...,
     * -1), a null customerId or documentTypeId matches stored NULLs and not any real id.
     */
    @Throws(LibraryException::class)
    fun isFavourite(productId: Int, userId: Int, customerId: Int?, documentTypeId: Int?): Boolean {
        val query = DbExecuteSingleQuery()
        query.setQueryTemplate(ExistsQuery)
        query.setParameterList(buildKeyParams(productId, userId, customerId, documentTypeId))
        val reader: IDataReader = connector.executeReader(query)
        val result = reader.nextResult()
        reader.close()
        return result
    }

    /**
     * Returns null without writing when the exact key already exists; otherwise it inserts the row
     * and returns the new FavouriteProduct.
     */
    @Throws(Exception::class)
    fun addFavourite(productId: Int, userId: Int, customerId: Int?, documentTypeId: Int?): FavouriteProduct? {
        if (isFavourite(productId, userId, customerId, documentTypeId)) return null
        // The id is reserved before the transaction begins, so an insert that rolls back still
        // leaves the pool advanced.
        val id = getNewId()
        val favourite = FavouriteProduct(id, productId, customerId, documentTypeId, userId)
        try {
            connector.beginTransaction("FavouriteProductRepository/addFavourite")
            val query = DbExecuteSingleQuery()
            query.setQueryTemplate(InsertQuery)
            val parameters = mutableListOf<DbParameter>()
            parameters.add(DbParameterSingleValue("@FavouriteProductId", DbType.Integer, id))
            parameters.add(DbParameterSingleValue("@ProductId", DbType.Integer, productId))
            parameters.add(DbParameterSingleValue("@CustomerId", DbType.Integer, customerId))
            parameters.add(DbParameterSingleValue("@DocumentTypeId", DbType.Integer, documentTypeId))
            parameters.add(DbParameterSingleValue("@UserId", DbType.Integer, userId))
            query.setParameterList(parameters)
            connector.executeNonQuery(query)
            connector.commitTransaction()
        } catch (ex: Exception) {
            // Rolls back and then rethrows, so the caller receives the original exception.
            connector.rollbackTransaction()
            throw ex
        }
        return favourite
    }

    /**
     * Deletes only rows with the exact key, using the same null-as-minus-one comparison as
     * isFavourite. A key with no matching row deletes nothing and raises no error.
     */
    @Throws(Exception::class)
    fun removeFavourite(productId: Int, userId: Int, customerId: Int?, documentTypeId: Int?) {
        try {
            connector.beginTransaction("FavouriteProductRepository/removeFavourite")
            val query = DbExecuteSingleQuery()
            query.setQueryTemplate(DeleteQuery)
            query.setParameterList(buildKeyParams(productId, userId, customerId, documentTypeId))
            connector.executeNonQuery(query)
            connector.commitTransaction()
        } catch (ex: Exception) {
            connector.rollbackTransaction()
            throw ex
        }
    }

    /** SHARED mode: all products bookmarked by the user, regardless of context */
    @Throws(LibraryException::class)
    fun getFavouriteProductIds(userId: Int): Set<Int> {
        val query = DbExecuteSingleQuery()
        query.setQueryTemplate(SelectByUserQuery)
        query.setParameterList(listOf(DbParameterSingleValue("@UserId", DbType.Integer, userId)))
        val reader: IDataReader = connector.executeReader(query)
        // The result is a set, so a product bookmarked under several customers or document types
        // appears only once.
        val result = mutableSetOf<Int>()
        while (reader.nextResult()) result.add(reader.getInt32(0))
        reader.close()
        return result
    }

    /** BY_CUSTOMER mode: products bookmarked for a specific customer */
    @Throws(LibraryException::class)
    fun getFavouriteProductIdsByCustomer(userId: Int, customerId: Int): Set<Int> {
        // CustomerId is compared with =, so rows whose CustomerId is NULL are left out, while
        // DocumentTypeId is ignored. For example, rows (customer 5, doc type 2) and (customer 5,
        // NULL) both count for customer 5.
        val query = DbExecuteSingleQuery()
        query.setQueryTemplate(SelectByUserAndCustomerQuery)
        query.setParameterList(listOf(
            DbParameterSingleValue("@UserId", DbType.Integer, userId),
            DbParameterSingleValue("@CustomerId", DbType.Integer, customerId)
        ))
        val reader: IDataReader = connector.executeReader(query)
        val result = mutableSetOf<Int>()
        while (reader.nextResult()) result.add(reader.getInt32(0))
        reader.close()
        return result
    }

    /** BY_DOC_TYPE mode: products bookmarked for a specific document type */
    @Throws(LibraryException::class)
    fun getFavouriteProductIdsByDocType(userId: Int, documentTypeId: Int): Set<Int> {
        // Rows whose DocumentTypeId is NULL never match, and CustomerId is not checked, so
        // favourites stored for any customer with this document type are included.
        val query = DbExecuteSingleQuery()
        query.setQueryTemplate(SelectByUserAndDocTypeQuery)
        query.setParameterList(listOf(
            DbParameterSingleValue("@UserId", DbType.Integer, userId),
            DbParameterSingleValue("@DocumentTypeId", DbType.Integer, documentTypeId)
        ))
        val reader: IDataReader = connector.executeReader(query)
        val result = mutableSetOf<Int>()
        while (reader.nextResult()) result.add(reader.getInt32(0))
        reader.close()
        return result
    }

    /** BY_CUSTOMER_AND_DOC_TYPE mode: products bookmarked for a specific customer + document type pair */
    @Throws(LibraryException::class)
    fun getFavouriteProductIdsByCustomerAndDocType(userId: Int, customerId: Int, documentTypeId: Int): Set<Int> {
        // Both context columns must equal the arguments, so a row with either column NULL is
        // excluded.
        val query = DbExecuteSingleQuery()
        query.setQueryTemplate(SelectByUserCustomerAndDocTypeQuery)
        query.setParameterList(listOf(
            DbParameterSingleValue("@UserId", DbType.Integer, userId),
            DbParameterSingleValue("@CustomerId", DbType.Integer, customerId),
            DbParameterSingleValue("@DocumentTypeId", DbType.Integer, documentTypeId)
        ))
        val reader: IDataReader = connector.executeReader(query)
        val result = mutableSetOf<Int>()
        while (reader.nextResult()) result.add(reader.getInt32(0))
        reader.close()
        return result
    }

    /**
     * Shared by isFavourite and removeFavourite, so both work on the same four-part key; null
     * context values are bound as nulls.
     */
    private fun buildKeyParams(productId: Int, userId: Int, customerId: Int?, documentTypeId: Int?): List<DbParameter> =
        listOf(
            DbParameterSingleValue("@ProductId", DbType.Integer, productId),
            DbParameterSingleValue("@UserId", DbType.Integer, userId),
            DbParameterSingleValue("@CustomerId", DbType.Integer, customerId),
            DbParameterSingleValue("@DocumentTypeId", DbType.Integer, documentTypeId)
        )

    @Throws(Exception::class)
    private fun getNewId(): Int {
        // Takes the pool's next FavouriteProduct id and stores id + 1. For example, a pool at 17
        // gives this favourite 17 and leaves 18 for the next one. The read and the write are
        // separate calls on UserPoolRepository.
        val repo = UserPoolRepository(null)
        val id = repo.getNextId(UserPoolType.FavouriteProduct)
        repo.setNextId(UserPoolType.FavouriteProduct, id + 1)
        return id
    }

    companion object {
        private const val ExistsAnyQuery =
            "SELECT 1 FROM dbo_FavouriteProduct WHERE ProductId = @ProductId AND UserId = @UserId LIMIT 1"

        /**
         * COALESCE maps NULL on both sides to -1, so a null argument matches a NULL column, which
         * a plain = never does. A stored -1 would also match a null argument.
         */
        private const val ExistsQuery =
            "SELECT 1 FROM dbo_FavouriteProduct " +
            "WHERE ProductId = @ProductId AND UserId = @UserId " +
            "AND COALESCE(CustomerId, -1) = COALESCE(@CustomerId, -1) " +
            "AND COALESCE(DocumentTypeId, -1) = COALESCE(@DocumentTypeId, -1)"

        /**
         * Every inserted row starts with SynchState 0, and the other columns come straight from
         * addFavourite's arguments, nulls included.
         */
        private const val InsertQuery =
            "INSERT INTO dbo_FavouriteProduct(FavouriteProductId, ProductId, CustomerId, DocumentTypeId, UserId, SynchState) " +
            "VALUES(@FavouriteProductId, @ProductId, @CustomerId, @DocumentTypeId, @UserId, 0)"

        private const val DeleteQuery =
            "DELETE FROM dbo_FavouriteProduct " +
            "WHERE ProductId = @ProductId AND UserId = @UserId " +
            "AND COALESCE(CustomerId, -1) = COALESCE(@CustomerId, -1) " +
            "AND COALESCE(DocumentTypeId, -1) = COALESCE(@DocumentTypeId, -1)"

        /**
         * This query has no CustomerId or DocumentTypeId condition, so favourites from every
         * context are returned.
         */
        private const val SelectByUserQuery =
            "SELECT ProductId FROM dbo_FavouriteProduct WHERE UserId = @UserId"

        private const val SelectByUserAndCustomerQuery =
            "SELECT ProductId FROM dbo_FavouriteProduct WHERE UserId = @UserId AND CustomerId = @CustomerId"

        private const val SelectByUserAndDocTypeQuery =
            "SELECT ProductId FROM dbo_FavouriteProduct WHERE UserId = @UserId AND DocumentTypeId = @DocumentTypeId"

        private const val SelectByUserCustomerAndDocTypeQuery =
            "SELECT ProductId FROM dbo_FavouriteProduct " +
            "WHERE UserId = @UserId AND CustomerId = @CustomerId AND DocumentTypeId = @DocumentTypeId"
    }
}
