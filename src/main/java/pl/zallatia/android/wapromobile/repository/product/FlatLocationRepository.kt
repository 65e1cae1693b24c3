/*
 * Looks up flat locations in dbo_FlatLocation by name or by id, and checks whether a location name
 * exists. Each method builds one parameterised query and runs it on the connector obtained when
 * the repository is created. getLocationId and getNameById read a single scalar value, while
 * existsLocationByName reads a COUNT through a data reader. Name lookups cover all warehouses
 * unless a warehouse id is supplied.
 */
package pl.zallatia.android.wapromobile.repository.product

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

class FlatLocationRepository(identity: RepositoryIdentity?) : BaseDbEntityRepository<EntityElement>(identity) {

    private var _connector : IDbConnector = DataBaseManager.getInstance(Application.instance.application.applicationContext).getDbManager(Configuration.databaseName).dbConnector

    //Zwraca FlatLocationId lokalizacji o podanej nazwie lub null, gdy jej brak
    fun getLocationId(localisation: String?) : Int? {
        val dbExecuteSingleQuery = DbExecuteSingleQuery().apply {
            parameterList = arrayListOf<DbParameter>().apply {
                add(createParameter("@Name", DbType.Text, localisation))
            }
            queryTemplate = SelectLocationId
        }
        // The name filter does not limit the search by warehouse, so if several locations share
        // the name the scalar holds a single FlatLocationId among them. A missing name yields
        // null.
        val locationId = _connector.executeScalar(dbExecuteSingleQuery)
        return locationId as Int?
    }

    fun getNameById(flatLocationId: Int): String {
        val dbExecuteSingleQuery = DbExecuteSingleQuery().apply {
            parameterList = arrayListOf<DbParameter>().apply {
                add(createParameter("@FlatLocationId", DbType.Text, flatLocationId))
            }
            queryTemplate = SelectNameById
        }
        val locationName = _connector.executeScalar(dbExecuteSingleQuery)
        // An id with no matching row yields an empty string instead of null, so callers cannot
        // tell a missing location from one with an empty name.
        return locationName as String? ?: ""
    }

    //boolean czy istnieje lokalizacja po nazwie (oraz ew. WarehouseId gdy jest przekazane)
    fun existsLocationByName(name: String, warehouseId: Int?) : Boolean {
        val query = DbExecuteSingleQuery()
        val parameters = ArrayList<DbParameter>()
        parameters.add(createParameter("@Name", DbType.Text, name))
        
        // The warehouse condition is added only for a non-null id, and the query template is
        // switched to match. A null id counts the name across all warehouses.
        if (warehouseId != null) {
            parameters.add(createParameter("@WarehouseId", DbType.Integer, warehouseId))
            query.queryTemplate = ExistsLocationWithWarehouse
        }
        else {
            query.queryTemplate = ExistsLocation
        }
        query.parameterList = parameters
        val dataReader = _connector.executeReader(query)
        // COUNT always returns one row, so the fallback of 0 applies only when the reader reports
        // no row at all.
        val result = (dataReader.nextResult())
        val count = if (result) dataReader.getInt32(0) else 0
        dataReader.close()
        // For example, two locations with this name in the given warehouse give a count of 2 and
        // the result true.
        return count > 0
    }

    companion object {
        private const val SelectQuery = "SELECT FlatLocationId, WarehouseId, Name, Description, Number FROM dbo_FlatLocation WHERE WarehouseId = @WarehouseId"
        private const val SelectLocationId = "SELECT FlatLocationId FROM dbo_FlatLocation WHERE Name = @Name"
        private const val SelectNameById = "SELECT Name FROM dbo_FlatLocation WHERE FlatLocationId = @FlatLocationId"
        private const val ExistsLocation = "SELECT COUNT(*) FROM dbo_FlatLocation WHERE Name = @Name"
        private const val ExistsLocationWithWarehouse = "SELECT COUNT(*) FROM dbo_FlatLocation WHERE Name = @Name AND WarehouseId = @WarehouseId"
    }

    override fun find(entityIdentity: EntityIdentity): EntityElement? {
        return null
    }

    override fun modify(item: EntityElement): EntityElement? {
        return null
    }
}
