/*
 * Reads and writes rows of the dbo_CustomerVatGroup table, each linking a customer to a customer
 * group with an optional type, validity dates and role. Every call goes through one connector
 * taken from the shared database manager when the repository is built. Reads turn each reader row
 * into a CustomerVatGroup marked Unchanged through createEntity. Writes go either through modify,
 * which acts on the entity's state to insert, update or delete, or through saveForCustomer, which
 * replaces all of a customer's rows in one transaction. Multi-step writes run inside a transaction
 * that is rolled back and rethrown on any exception.
 */
package pl.zallatia.android.wapromobile.repository.customer

import ZallaTia.Common.Dictionary.ContextType
import ZallaTia.Common.Dictionary.Dictionary
import ZallaTia.Common.Entity.EntityElement
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Entity.EntityState
import ZallaTia.Common.Entity.IEntityElement
import ZallaTia.Common.Exception.LibraryException
import ZallaTia.Common.Repository.RepositoryIdentity
import ZallaTia.Data.DbType
import ZallaTia.Data.IDataReader
import ZallaTia.Data.SqlClient.DataBaseManager
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.DbParameter
import ZallaTia.Data.SqlClient.IDbConnector
import java.util.Calendar
import java.util.Date
import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.Configuration
import pl.zallatia.android.wapromobile.entity.customer.CustomerVatGroup
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType

class CustomerVatGroupRepository(identity: RepositoryIdentity) : BaseDbEntityRepository<EntityElement>(identity) {

    /**
     * Resolved once per repository instance from the database named in Configuration, so every
     * query and every begin, commit and rollback call in this class acts on the same connector.
     */
    private val _connector: IDbConnector = DataBaseManager.getInstance(Application.getInstance().application.applicationContext)
        .getDbManager(Configuration.getDatabaseName()).dbConnector


    /**
     * Maps the current reader row to an entity. Ordinals are looked up by column name, so the
     * SELECT column order can change, but each named column must be present. The three id columns
     * are read without a null check, while Type, DateFrom, DateTo and Role become null when the
     * column holds NULL.
     */
    private fun createEntity(reader: IDataReader): CustomerVatGroup {
        val customerGroupAssignmentIdIndex = reader.getOrdinal("CustomerGroupAssignmentId")
        val customerIdIndex = reader.getOrdinal("CustomerId")
        val typeIndex = reader.getOrdinal("Type")
        val customerGroupIdIndex = reader.getOrdinal("CustomerGroupId")
        val dateFromIndex = reader.getOrdinal("DateFrom")
        val dateToIndex = reader.getOrdinal("DateTo")
        val roleIndex = reader.getOrdinal("Role")

        val item = CustomerVatGroup(
            customerGroupAssignmentId = reader.getInt32(customerGroupAssignmentIdIndex),
            customerId = reader.getInt32(customerIdIndex),
            type = if (reader.isDBNull(typeIndex)) null else reader.getString(typeIndex),
            customerGroupId = reader.getInt32(customerGroupIdIndex),
            dateFrom = if (reader.isDBNull(dateFromIndex)) null else reader.getDateTime(dateFromIndex),
            dateTo = if (reader.isDBNull(dateToIndex)) null else reader.getDateTime(dateToIndex),
            role = if (reader.isDBNull(roleIndex)) null else reader.getInt32(roleIndex)
        )

        // Marks the freshly loaded entity as matching the database, so a later modify leaves it as
        // it is until its state changes.
        item.state = EntityState.Unchanged
        return item
    }

    /**
     * Returns the first row matched by the identity, or null when the reader yields no row; any
     * further rows are ignored.
     */
    override fun find(entityIdentity: EntityIdentity): EntityElement? {
        var item: CustomerVatGroup? = null
        val dbSelect = DbExecuteSingleQuery()
        val parameterList = ArrayList<DbParameter>()

        // bindParameters fills parameterList while it produces the query text, so the list is
        // assigned only after this call.
        dbSelect.queryTemplate = bindParameters(SelectQuery, entityIdentity, parameterList)
        dbSelect.parameterList = parameterList

        val reader = _connector.executeReader(dbSelect)
        if (reader.nextResult())
            item = createEntity(reader)
        reader.close()
        return item
    }

    /**
     * Runs the same query as find but collects every matching row; an identity that matches
     * nothing gives an empty list.
     */
    override fun getEntityList(entityIdentity: EntityIdentity): MutableList<IEntityElement> {
        val list = mutableListOf<IEntityElement>()
        val dbSelect = DbExecuteSingleQuery()
        val parameterList = ArrayList<DbParameter>()

        dbSelect.queryTemplate = bindParameters(SelectQuery, entityIdentity, parameterList)
        dbSelect.parameterList = parameterList

        val reader = _connector.executeReader(dbSelect)
        while (reader.nextResult())
            list.add(createEntity(reader))
        reader.close()
        return list
    }

    /**
     * Removes one row by its key without opening a transaction of its own; a key that matches no
     * row deletes nothing.
     */
    fun deleteById(customerGroupAssignmentId: Int) {
        val dbExecute = DbExecuteSingleQuery()
        dbExecute.queryTemplate = DeleteQuery
        dbExecute.parameterList = listOf(
            createParameter("@CustomerGroupAssignmentId", DbType.Integer, customerGroupAssignmentId)
        )
        _connector.executeNonQuery(dbExecute)
    }

    fun hasVatGroup(customerId: Int): Boolean {
        val dbExecute = DbExecuteSingleQuery()
        dbExecute.queryTemplate = CountByCustomerIdQuery
        dbExecute.parameterList = listOf(
            createParameter("@CustomerId", DbType.Integer, customerId)
        )
        // The COUNT(*) result is cast to Number, which accepts any boxed numeric type the
        // connector returns; for example a count of 0 gives false and a count of 2 gives true.
        val result = _connector.executeScalar(dbExecute)
        return (result as Number).toInt() > 0
    }

    /**
     * Builds a CustomerId identity and runs the shared select, returning all of that customer's
     * rows as typed entities.
     */
    fun getCustomerVatGroupList(customerId: Int): List<CustomerVatGroup> {
        val list = mutableListOf<CustomerVatGroup>()
        val dbSelect = DbExecuteSingleQuery()
        val parameterList = ArrayList<DbParameter>()
        val entityIdentity = EntityIdentity("CustomerId", customerId)
        dbSelect.queryTemplate = bindParameters(SelectQuery, entityIdentity, parameterList)
        dbSelect.parameterList = parameterList
        val reader = _connector.executeReader(dbSelect)
        while (reader.nextResult())
            list.add(createEntity(reader))
        reader.close()
        return list
    }

    /**
     * Shared by insert and update. The id is passed separately because a new entity has no key
     * yet. Parameter names must match the placeholders in InsertQuery and UpdateQuery, and
     * nullable fields are passed on as they are.
     */
    private fun createParams(item: CustomerVatGroup, id: Int): MutableList<DbParameter> {
        val parameterList = mutableListOf<DbParameter>()
        parameterList.add(createParameter("@CustomerGroupAssignmentId", DbType.Integer, id))
        parameterList.add(createParameter("@CustomerId", DbType.Integer, item.customerId))
        parameterList.add(createParameter("@Type", DbType.Text, item.type))
        parameterList.add(createParameter("@CustomerGroupId", DbType.Integer, item.customerGroupId))
        parameterList.add(createParameter("@DateFrom", DbType.DateTime, item.dateFrom))
        parameterList.add(createParameter("@DateTo", DbType.DateTime, item.dateTo))
        parameterList.add(createParameter("@Role", DbType.Integer, item.role))
        return parameterList
    }

    /**
     * Inserts under the given id and writes that id into the entity only after the insert
     * succeeded, so a failed insert leaves the entity's key untouched.
     */
    private fun insertEntity(item: CustomerVatGroup, id: Int): CustomerVatGroup {
        try {
            _connector.beginTransaction("CustomerVatGroupRepository/insertEntity")
            val dbExecute = DbExecuteSingleQuery()
            dbExecute.queryTemplate = InsertQuery
            dbExecute.parameterList = createParams(item, id)
            _connector.executeNonQuery(dbExecute)

            item.customerGroupAssignmentId = id
            _connector.commitTransaction()
            item.state = EntityState.Unchanged
            return item
        } catch (ex: Exception) {
            _connector.rollbackTransaction()
            throw ex
        }
    }

    /**
     * The key is read inside the try, so a missing key also leads to the rollback before the
     * exception leaves the method.
     */
    private fun updateEntity(item: CustomerVatGroup): CustomerVatGroup {
        try {
            _connector.beginTransaction("CustomerVatGroupRepository/updateEntity")
            val id = item.customerGroupAssignmentId
                ?: throw LibraryException("CustomerGroupAssignmentId is null")

            val dbExecuteSingleQuery = DbExecuteSingleQuery()
            dbExecuteSingleQuery.queryTemplate = UpdateQuery
            dbExecuteSingleQuery.parameterList = createParams(item, id)
            _connector.executeNonQuery(dbExecuteSingleQuery)

            item.state = EntityState.Unchanged
            _connector.commitTransaction()
            return item
        } catch (ex: Exception) {
            _connector.rollbackTransaction()
            throw ex
        }
    }

    /**
     * Deletes by the entity's key and returns null, which modify hands back to its caller as the
     * result for a deleted entity.
     */
    private fun deleteEntity(item: CustomerVatGroup): CustomerVatGroup? {
        val dbExecute = DbExecuteSingleQuery()

        val parameterList = mutableListOf<DbParameter>()
        parameterList.add(createParameter("@CustomerGroupAssignmentId", DbType.Integer, item.customerGroupAssignmentId))
        dbExecute.parameterList = parameterList

        dbExecute.queryTemplate = DeleteQuery
        _connector.executeNonQuery(dbExecute)

        return null
    }

    /**
     * Replaces the customer's assignment. All existing rows for the customer are deleted, and when
     * customerGroupId is given, a single new row is inserted; passing null only clears the
     * customer's rows. Both steps share one transaction, so a failed insert also undoes the
     * delete.
     */
    fun saveForCustomer(customerId: Int, customerGroupId: Int?) {
        try {
            _connector.beginTransaction("CustomerVatGroupRepository/saveForCustomer")

            val deleteQuery = DbExecuteSingleQuery()
            deleteQuery.queryTemplate = DeleteByCustomerIdQuery
            deleteQuery.parameterList = listOf(
                createParameter("@CustomerId", DbType.Integer, customerId)
            )
            _connector.executeNonQuery(deleteQuery)

            if (customerGroupId != null) {
                // The key is computed from the table itself as the highest key plus one. For
                // example, an empty table gives 1 and a highest key of 7 gives 8. This path does
                // not touch the user pool counter that modify uses.
                val nextIdQuery = DbExecuteSingleQuery()
                nextIdQuery.queryTemplate = NextIdQuery
                nextIdQuery.parameterList = emptyList()
                val nextId = (_connector.executeScalar(nextIdQuery) as Number).toInt()

                // The new row is valid from now until a fixed far-future end date. Its time of day
                // and milliseconds are zeroed so that the stored value is exact.
                val calendar = Calendar.getInstance()
                calendar.set(2200, Calendar.JANUARY, 1, 0, 0, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                val farFutureDate = calendar.time

                val insertQuery = DbExecuteSingleQuery()
                insertQuery.queryTemplate = InsertQuery
                insertQuery.parameterList = mutableListOf<DbParameter>().apply {
                    add(createParameter("@CustomerGroupAssignmentId", DbType.Integer, nextId))
                    add(createParameter("@CustomerId", DbType.Integer, customerId))
                    add(createParameter("@Type", DbType.Text, "k"))
                    add(createParameter("@CustomerGroupId", DbType.Integer, customerGroupId))
                    add(createParameter("@DateFrom", DbType.DateTime, Date()))
                    add(createParameter("@DateTo", DbType.DateTime, farFutureDate))
                    add(createParameter("@Role", DbType.Integer, 0))
                }
                _connector.executeNonQuery(insertQuery)
            }

            _connector.commitTransaction()
        } catch (ex: Exception) {
            _connector.rollbackTransaction()
            throw ex
        }
    }

    /**
     * Saves an entity in any state. The cast fails for anything that is not a CustomerVatGroup,
     * and the catch turns that failure into a rollback and rethrow.
     */
    override fun modify(item: EntityElement): EntityElement? {
        try {
            _connector.beginTransaction("CustomerVatGroupRepository/modify")

            var newItem: EntityElement? = item

            val vatGroup = item as CustomerVatGroup
            var nextId = vatGroup.customerGroupAssignmentId
            // Only an entity without a key takes one from the user pool, and the pool is advanced
            // at once. For example, a pool value of 15 gives the entity 15 and stores 16. This
            // happens whatever the entity's state is.
            if (nextId == null) {
                val userPoolRepository = UserPoolRepository(null)
                nextId = userPoolRepository.getNextId(UserPoolType.CustomerVatGroup)
                userPoolRepository.setNextId(UserPoolType.CustomerVatGroup, nextId + 1)
            }


            // insertEntity and updateEntity begin their own transaction on the same connector
            // while this one is open; deleteEntity runs its delete directly inside this one.
            when (vatGroup.state) {
                EntityState.New -> newItem = insertEntity(vatGroup, nextId)
                EntityState.Changed -> newItem = updateEntity(vatGroup)
                EntityState.Deleted -> newItem = deleteEntity(vatGroup)
                // unchanged entities are returned as they are
                EntityState.Unchanged -> {}
                else -> throw LibraryException(
                    Dictionary.getInstance().translate(
                        "dc955ec5-c701-496c-83c2-6c669dd84658",
                        "Nieobsługiwany stan encji.",
                        ContextType.Error
                    )
                )
            }

            _connector.commitTransaction()

            return newItem
        } catch (ex: Exception) {
            _connector.rollbackTransaction()
            throw ex
        }
    }

    /**
     * SelectQuery ends with a space so that text can be appended to it directly. Update and delete
     * identify a row only by CustomerGroupAssignmentId, while the count and bulk delete work by
     * CustomerId.
     */
    companion object {
        private const val SelectQuery = "SELECT CustomerGroupAssignmentId, CustomerId, Type, CustomerGroupId, DateFrom, DateTo, Role FROM dbo_CustomerVatGroup "
        private const val InsertQuery = "INSERT INTO dbo_CustomerVatGroup (CustomerGroupAssignmentId, CustomerId, Type, CustomerGroupId, DateFrom, DateTo, Role) VALUES (@CustomerGroupAssignmentId, @CustomerId, @Type, @CustomerGroupId, @DateFrom, @DateTo, @Role)"
        private const val UpdateQuery = "UPDATE dbo_CustomerVatGroup SET CustomerId=@CustomerId, Type=@Type, CustomerGroupId=@CustomerGroupId, DateFrom=@DateFrom, DateTo=@DateTo, Role=@Role WHERE CustomerGroupAssignmentId=@CustomerGroupAssignmentId"
        private const val DeleteQuery = "DELETE FROM dbo_CustomerVatGroup WHERE CustomerGroupAssignmentId=@CustomerGroupAssignmentId"
        private const val CountByCustomerIdQuery = "SELECT COUNT(*) FROM dbo_CustomerVatGroup WHERE CustomerId=@CustomerId"
        private const val DeleteByCustomerIdQuery = "DELETE FROM dbo_CustomerVatGroup WHERE CustomerId=@CustomerId"
        private const val NextIdQuery = "SELECT COALESCE(MAX(CustomerGroupAssignmentId), 0) + 1 FROM dbo_CustomerVatGroup"
    }
}
