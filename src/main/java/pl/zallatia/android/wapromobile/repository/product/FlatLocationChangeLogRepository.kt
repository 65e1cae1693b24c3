/*
 * Writes audit rows to dbo_FlatLocationChangeLog when a product is attached to or detached from a
 * flat location. Both public add methods build the same parameter list through createParams and
 * differ only in the operation type, 1 for added and 0 for deleted. Each call then executes a
 * single insert on the connector. Every row gets a new id from the FlatLocationChangeLog user pool
 * counter, the current user id from the application context and the current date-time from the
 * application.
 */
package pl.zallatia.android.wapromobile.repository.product

import ZallaTia.Common.ApplicationContext
import ZallaTia.Common.Entity.EntityElement
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Repository.RepositoryIdentity
import ZallaTia.Data.DbType
import ZallaTia.Data.SqlClient.DataBaseManager
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.DbParameter
import ZallaTia.Data.SqlClient.IDbConnector
import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.Configuration
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType

class FlatLocationChangeLogRepository(identity: RepositoryIdentity?) : BaseDbEntityRepository<EntityElement>(identity) {

    private val _connector: IDbConnector = DataBaseManager.getInstance(Application.instance.application.applicationContext).getDbManager(Configuration.databaseName).dbConnector

    //region InsertQuery
    //Wstawia logi o dodanej lokalizacji
    fun addFlatLocationChangeLogAdded(flatLocationId: Int?, productId: Int?) {

        val insertQuery = DbExecuteSingleQuery()
        // Operation type 1 marks a location that was added to the product.
        val parameterList = createParams(flatLocationId, productId, 1)

        insertQuery.queryTemplate = InsertQuery
        insertQuery.parameterList = parameterList

        _connector.executeNonQuery(insertQuery)
    }

    //Wstawia logi o usunietej lokalizacji
    fun addFlatLocationChangeLogDeleted(flatLocationId: Int?, productId: Int?) {

        val insertQuery = DbExecuteSingleQuery()
        // Operation type 0 marks a location that was removed from the product.
        val parameterList = createParams(flatLocationId, productId, 0)

        insertQuery.queryTemplate = InsertQuery
        insertQuery.parameterList = parameterList

        _connector.executeNonQuery(insertQuery)
    }
    //endregion

    //region Prywatne
    private fun createParams(flatLocationId: Int?, productId: Int?, operationType: Int?) : ArrayList<DbParameter> {
        val parameterList = ArrayList<DbParameter>()

        // getNewId is called while the parameters are built, so each log row consumes one pool id
        // before the insert runs, even if the insert then fails.
        parameterList.add(createParameter("@FlatLocationChangeLogId", DbType.Integer, this.getNewId()))
        parameterList.add(createParameter("@ProductId", DbType.Integer, productId))
        parameterList.add(createParameter("@FlatLocationId", DbType.Integer, flatLocationId))
        // The user id is read from the application context at the moment the row is built, not
        // passed in by the caller.
        parameterList.add(createParameter("@UserId", DbType.Integer, ApplicationContext.getInstance().getApplicationInfo().userId))
        parameterList.add(createParameter("@OperationType", DbType.Integer, operationType))
        parameterList.add(createParameter("@CreationDate", DbType.DateTime, Application.instance.application.getCurrentDateTime(true)))

        return parameterList
    }

    /**
     * The current pool value becomes the id and the stored counter is advanced by one. For
     * example, a counter at 100 returns 100 and leaves 101.
     */
    fun getNewId() : Int {
        val userPoolRepository = UserPoolRepository(null)
        val result = userPoolRepository.getNextId(UserPoolType.FlatLocationChangeLog)
        userPoolRepository.setNextId(UserPoolType.FlatLocationChangeLog, result + 1)
        return result
    }
    //endregion

    companion object {
        private const val InsertQuery = "INSERT INTO dbo_FlatLocationChangeLog (FlatLocationChangeLogId, ProductId, FlatLocationId, UserId, OperationType, CreationDate) " +
                "VALUES (@FlatLocationChangeLogId, @ProductId, @FlatLocationId, @UserId, @OperationType, @CreationDate)"
    }

    override fun find(entityIdentity: EntityIdentity): EntityElement? {
        return null
    }

    override fun modify(item: EntityElement): EntityElement? {
        return null
    }
}
