/*
 * Reads dbo_LocationTree, where each row names a location's parent, and walks that chain upward to
 * list a location and its ancestors. find maps one tree row into a LocationTree entity.
 * getLocationTree and getLocationTreeForCompare run a one-column parent lookup per level and fetch
 * each location through LocationRepository. Both walks treat a parent id of 0, or no matching row,
 * as the root. They differ in how ancestors are loaded and how null lookups and errors are
 * handled.
 */
package pl.zallatia.android.wapromobile.repository.location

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
import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.Configuration
import pl.zallatia.android.wapromobile.entity.location.Location
import pl.zallatia.android.wapromobile.entity.location.LocationTree
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository

class LocationTreeRepository @Throws(Exception::class) constructor(identity: RepositoryIdentity?) :
    BaseDbEntityRepository<EntityElement>(identity) {
    /**
     * Connector for the configured database, resolved once in init and shared by find and both
     * walks.
     */
    private val _connector: IDbConnector

    init {
        _connector = DataBaseManager.getInstance(Application.Companion.instance.application
            .getApplicationContext()).getDbManager(Configuration.databaseName)
            .dbConnector
    }

    /**
     * bindParameters combines SelectQuery with the identity, fills parameterList and returns the
     * template to run. Only the first result row is used, and the entity is marked Unchanged so it
     * starts without pending changes. Returns null when no row matches.
     */
    @Throws(Exception::class)
    override fun find(entityIdentity: EntityIdentity): EntityElement? {
        var locationTree: LocationTree? = null
        val parameterList: ArrayList<DbParameter> = ArrayList<DbParameter>()
        val query: DbExecuteSingleQuery = DbExecuteSingleQuery()
        val template: String? =
            bindParameters(SelectQuery, entityIdentity, parameterList)

        query.setQueryTemplate(template)
        query.setParameterList(parameterList)

        val reader: IDataReader = _connector.executeReader(query)
        if (reader.nextResult()) {
            locationTree = createEntity(reader)
        }
        reader.close()

        if (locationTree != null) {
            locationTree.setState(EntityState.Unchanged)
        }

        return locationTree
    }

    @Throws(Exception::class)
    fun getLocationTree(locationId: Int?): List<Location?> {
        val locations: ArrayList<Location?> = ArrayList<Location?>()

        var locationRepository: LocationRepository = LocationRepository(null)
        // Any non-zero seed makes the loop run at least once; the value is overwritten before it
        // is read.
        var parentLocationId: Int? = 1
        var location: Location? = locationRepository.findLite(
            EntityIdentity(
                "LocationId", locationId
            )
        ) as Location?
        locations.add(location)

        val dbParameter: ArrayList<DbParameter> = ArrayList<DbParameter>()
        val query: DbExecuteSingleQuery = DbExecuteSingleQuery()
        var reader: IDataReader

        var locId: Int? = locationId
        // Each pass looks up the parent of locId. If no row matches, parentLocationId is reset to
        // 0, so a missing row ends the walk. A chain that
        // cycles back on itself never reaches 0.
        while (parentLocationId != 0) {
            // The list is cleared at the end of each pass, so each query carries exactly one
            // @LocationId.
            dbParameter.add(DbParameterSingleValue("@LocationId", DbType.Integer, locId))

            query.setQueryTemplate(FindParentLocationIdQuery)
            query.setParameterList(dbParameter)

            parentLocationId = 0
            reader = _connector.executeReader(query)
            // If several rows match, the last one read decides the parent.
            while (reader.nextResult()) {
                val ordParentLocationId: Int = reader.getOrdinal("ParentLocationId")
                parentLocationId = reader.getInt32(ordParentLocationId)
            }
            reader.close()

            if (parentLocationId != 0) {
                location =
                    locationRepository.find(
                        EntityIdentity(
                            "LocationId", parentLocationId
                        )
                    ) as Location?
                locations.add(location)
            }

            dbParameter.clear()
            locId = parentLocationId
        }

        return locations
    }

    /**
     * Same upward walk, but ancestors come from findLite and null lookups are skipped instead of
     * added. Any exception turns the whole result into null, so callers must tell null (failure)
     * from an empty list (start not found and no parent row).
     */
    fun getLocationTreeForCompare(locationId: Int?): List<Location?>? {
        try {
            val locations: ArrayList<Location> = ArrayList<Location>()

            var locationRepository: LocationRepository = LocationRepository(null)
            var parentLocationId: Int? = 1
            var location: Location? = locationRepository.findLite(
                EntityIdentity(
                    "LocationId", locationId
                )
            ) as Location?
            if (location != null) {
                locations.add(location)
            }

            val dbParameter: ArrayList<DbParameter> = ArrayList<DbParameter>()
            val query: DbExecuteSingleQuery = DbExecuteSingleQuery()
            var reader: IDataReader

            var locId: Int? = locationId
            while (parentLocationId != 0) {
                dbParameter.add(DbParameterSingleValue("@LocationId", DbType.Integer, locId))

                query.setQueryTemplate(FindParentLocationIdQuery)
                query.setParameterList(dbParameter)

                parentLocationId = 0
                reader = _connector.executeReader(query)
                while (reader.nextResult()) {
                    val ordParentLocationId: Int = reader.getOrdinal("ParentLocationId")
                    parentLocationId = reader.getInt32(ordParentLocationId)
                }
                reader.close()

                if (parentLocationId != 0) {
                    location =
                        locationRepository.findLite(
                            EntityIdentity(
                                "LocationId", parentLocationId
                            )
                        ) as Location?
                    if (location != null) {
                        locations.add(location)
                    }
                    // locId advances only when a parent was found; on 0 the loop ends anyway.
                    locId = parentLocationId
                }

                dbParameter.clear()
            }

            return locations
        } catch (ex: Exception) {
            return null
        }
    }

    /**
     * Reads four integer columns by name, so the result set must contain LocationId, CompanyId,
     * WarehouseId and ParentLocationId, as SelectQuery does.
     */
    private fun createEntity(reader: IDataReader): LocationTree {
        val ordLocationId: Int = reader.getOrdinal("LocationId")
        val ordCompanyId: Int = reader.getOrdinal("CompanyId")
        val ordWarehouseId: Int = reader.getOrdinal("WarehouseId")
        val ordParentLocationId: Int = reader.getOrdinal("ParentLocationId")
        val locationId: Int = reader.getInt32(ordLocationId)
        val companyId: Int = reader.getInt32(ordCompanyId)
        val warehouseId: Int = reader.getInt32(ordWarehouseId)
        val parentLocationId: Int = reader.getInt32(ordParentLocationId)

        return LocationTree(locationId, companyId, warehouseId, parentLocationId)
    }

    @Throws(Exception::class)
    override fun modify(item: EntityElement): EntityElement? {
        return null
    }

    companion object {
        private val SelectQuery: String =
            "SELECT LocationId, CompanyId, WarehouseId, ParentLocationId FROM dbo_LocationTree"
        /**
         * One execution per level of the walk; an empty result is read as reaching the root.
         */
        private val FindParentLocationIdQuery: String =
            "SELECT ParentLocationId FROM dbo_LocationTree WHERE LocationId = @LocationId"
    }
}
