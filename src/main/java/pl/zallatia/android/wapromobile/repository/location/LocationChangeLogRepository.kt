/*
 * Appends rows to dbo_LocationChangeLog that record a product being put on or taken off a
 * location. Each add method builds the six insert parameters through createParams. createParams
 * takes a fresh key from the user pool via getNewId. The shared INSERT template then runs on the
 * connector resolved at construction. The two add methods differ only in operation type: 1 for
 * added, 0 for deleted.
 */
package pl.zallatia.android.wapromobile.repository.location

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

class LocationChangeLogRepository @Throws(Exception::class) constructor(identity: RepositoryIdentity?) :
    BaseDbEntityRepository<EntityElement>(identity) {
    /**
     * Connector for the database named in Configuration, resolved once in init and reused by every
     * insert.
     */
    private val _connector: IDbConnector

    init {
        _connector = DataBaseManager.getInstance(Application.Companion.instance.application
            .getApplicationContext()).getDbManager(Configuration.databaseName)
            .dbConnector
    }

    /**
     * Always returns null, as does modify; rows are only written through the two add methods.
     */
    @Throws(Exception::class)
    override fun find(entityIdentity: EntityIdentity): EntityElement? {
        return null
    }

    @Throws(Exception::class)
    override fun modify(item: EntityElement): EntityElement? {
        return null
    }

    /**
     * Logs a product placed at a location with operation type 1; failures in id allocation or the
     * insert propagate as exceptions.
     */
    @Throws(Exception::class)
    fun addLocationChangeLogAdded(locationId: Int?, productId: Int?) {
        val query: DbExecuteSingleQuery = DbExecuteSingleQuery()
        val parameters: ArrayList<DbParameter> = createParams(locationId, productId, 1)

        query.setQueryTemplate(InsertQuery)
        query.setParameterList(parameters)
        _connector.executeNonQuery(query)
    }

    @Throws(Exception::class)
    fun addLocationChangeLogDeleted(locationId: Int?, productId: Int?) {
        val query: DbExecuteSingleQuery = DbExecuteSingleQuery()
        val parameters: ArrayList<DbParameter> = createParams(locationId, productId, 0)

        query.setQueryTemplate(InsertQuery)
        query.setParameterList(parameters)
        _connector.executeNonQuery(query)
    }

    /**
     * Parameter names must match the placeholders in InsertQuery. The id is taken here, so each
     * call consumes one pool id even if the insert later fails.
     */
    @Throws(Exception::class)
    private fun createParams(locationId: Int?, productId: Int?, opeartionType: Int?): ArrayList<DbParameter> {
        val parameters: ArrayList<DbParameter> = ArrayList<DbParameter>()
        parameters.add(createParameter("@LocationChangeLogId", DbType.Integer, getNewId()))
        parameters.add(createParameter("@ProductId", DbType.Integer, productId))
        parameters.add(createParameter("@LocationId", DbType.Integer, locationId))
        parameters.add(createParameter("@UserId", DbType.Integer, ApplicationContext.getInstance().getApplicationInfo().getUserId()))
        parameters.add(createParameter("@OperationType", DbType.Integer, opeartionType))
        parameters.add(
            createParameter(
                "@CreationDate", DbType.DateTime, Application.Companion.instance
                    .application.getCurrentDateTime(true)
            )
        )

        return parameters
    }

    /**
     * Reads the next LocationChangeLog id from the user pool and writes back that value plus one,
     * so this path does not hand it out again; e.g. a stored 41 returns 41 and leaves 42. The read
     * and the write are two separate calls on a fresh UserPoolRepository.
     */
    @Throws(Exception::class)
    fun getNewId(): Int {
        var nextId: Int
        var userPoolRepository: UserPoolRepository = UserPoolRepository(null)
        nextId = userPoolRepository.getNextId(UserPoolType.LocationChangeLog)
        userPoolRepository.setNextId(UserPoolType.LocationChangeLog, nextId + 1)

        return nextId
    }

    companion object {
        /**
         * Columns and @-placeholders pair up one-to-one with the parameter names built in
         * createParams.
         */
        private val InsertQuery: String =
            "INSERT INTO dbo_LocationChangeLog (LocationChangeLogId, ProductId, LocationId, UserId," + " OperationType, CreationDate) VALUES (@LocationChangeLogId, @ProductId, @LocationId, @UserId," + " @OperationType, @CreationDate)"
    }
}
