/*
 * Manages dbo_LocationUnit rows, each tying a location to a unit and optionally a product. It
 * finds a free slot for a product and claims it by writing the product id. It deletes slots after
 * logging the removal through LocationChangeLogRepository. It also answers which locations hold a
 * given product. All queries run through the one connector resolved at construction, and reads
 * walk an IDataReader and close it after reading. find and createEntity map a full row into a
 * LocationUnit entity.
 */
package pl.zallatia.android.wapromobile.repository.location

import ZallaTia.Common.Entity.EntityElement
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Entity.EntityState
import ZallaTia.Common.Exception.LibraryException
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
import pl.zallatia.android.wapromobile.entity.location.LocationUnit
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository

class LocationUnitRepository @Throws(Exception::class) constructor(identity: RepositoryIdentity?) :
    BaseDbEntityRepository<EntityElement>(identity) {
    private val _connector: IDbConnector

    init {
        _connector = DataBaseManager.getInstance(Application.Companion.instance.application
            .getApplicationContext()).getDbManager(Configuration.databaseName)
            .dbConnector
    }

    /**
     * bindParameters builds the template and parameters from the identity. Only the first row is
     * mapped and marked Unchanged, and null is returned when nothing matches.
     */
    @Throws(Exception::class)
    override fun find(entityIdentity: EntityIdentity): EntityElement? {
        var locationUnit: LocationUnit? = null
        val parameterList: ArrayList<DbParameter> = ArrayList<DbParameter>()
        val query: DbExecuteSingleQuery = DbExecuteSingleQuery()
        val template: String? =
            bindParameters(SelectQuery, entityIdentity, parameterList)

        query.setQueryTemplate(template)
        query.setParameterList(parameterList)

        val reader: IDataReader = _connector.executeReader(query)
        if (reader.nextResult()) {
            locationUnit = createEntity(reader)
        }
        reader.close()

        if (locationUnit != null) {
            locationUnit.setState(EntityState.Unchanged)
        }

        return locationUnit
    }

    /**
     * First looks for the lowest-numbered location whose slot has this unit id and no product,
     * then falls back to the lowest slot with neither unit nor product. If either query finds a
     * slot, its LocationUnitId receives productId via setLocation and the location id is returned.
     * If both are empty, nothing is written and null is returned. E.g. unit 5 has no free slot and
     * the free row is (LocationId 12, LocationUnitId 40): row 40 gets the product and 12 is
     * returned.
     */
    @Throws(LibraryException::class)
    fun findNextFreeLocation(unitId: Int?, productId: Int?): Int? {
        val dbParameter: ArrayList<DbParameter> = ArrayList<DbParameter>()
        val query: DbExecuteSingleQuery = DbExecuteSingleQuery()

        dbParameter.add(DbParameterSingleValue("@UnitId", DbType.Integer, unitId))

        query.setQueryTemplate(FindNextFreeLocationWithUnitIdQuery)
        query.setParameterList(dbParameter)

        var reader: IDataReader = _connector.executeReader(query)

        var locationId: Int? = null
        var locationUnitId: Int? = null
        // LIMIT 1 in the query means this loop runs at most once.
        while (reader.nextResult()) {
            val ordinalLocationId: Int = reader.getOrdinal("LocationId")
            val ordinalLocationUnitId: Int = reader.getOrdinal("LocationUnitId")
            locationId = reader.getInt32(ordinalLocationId)
            locationUnitId = reader.getInt32(ordinalLocationUnitId)
        }

        reader.close()

        // Still null here only when the unit-specific query returned no row.
        if (locationId == null) {
            val freeQuery: DbExecuteSingleQuery = DbExecuteSingleQuery()
            freeQuery.setQueryTemplate(FindNextFreeLocationQuery)
            // The reader variable is reused; the first reader was already closed above.
            reader = _connector.executeReader(freeQuery)

            while (reader.nextResult()) {
                val ordLocId: Int = reader.getOrdinal("LocationId")
                val ordLocUnitId: Int = reader.getOrdinal("LocationUnitId")
                locationId = reader.getInt32(ordLocId)
                locationUnitId = reader.getInt32(ordLocUnitId)
            }
            reader.close()
        }

        // locationUnitId is read in the same pass as locationId, so it is set whenever this branch
        // runs.
        if (locationId != null) {
            setLocation(locationUnitId, productId)
        }

        return locationId
    }

    /**
     * Sets ProductId on the slot with the given LocationUnitId; no other column is touched.
     */
    @Throws(LibraryException::class)
    private fun setLocation(locationUnitId: Int?, productId: Int?) {
        val dbParameter: ArrayList<DbParameter> = ArrayList<DbParameter>()
        val query: DbExecuteSingleQuery = DbExecuteSingleQuery()

        dbParameter.add(
            DbParameterSingleValue(
                "@LocationUnitId", DbType.Integer, locationUnitId
            )
        )
        dbParameter.add(DbParameterSingleValue("@ProductId", DbType.Integer, productId))

        query.setQueryTemplate(UpdateLocationUnitQuery)
        query.setParameterList(dbParameter)

        _connector.executeNonQuery(query)
    }

    /**
     * Loads the slot first, because its product and location ids are needed for the change log and
     * are gone once the row is deleted. A missing slot or null ids are logged as 0. The log row is
     * written before the DELETE, and a logging failure is rethrown as RuntimeException, so the
     * delete does not run.
     */
    @Throws(Exception::class)
    fun deleteLocationUnit(locationUnitId: Int?) {
        val dbParameter: ArrayList<DbParameter> = ArrayList<DbParameter>()
        val query: DbExecuteSingleQuery = DbExecuteSingleQuery()
        dbParameter.add(
            DbParameterSingleValue(
                "@LocationUnitId", DbType.Integer, locationUnitId
            )
        )
        val locationUnit: LocationUnit? = find(
            EntityIdentity(
                "LocationUnitId", locationUnitId
            )
        ) as LocationUnit?
        val productId: Int
        if (locationUnit != null) {
            productId = locationUnit.getProductId() ?: 0
        } else {
            productId = 0
        }
        val locationId: Int
        if (locationUnit != null) {
            locationId = locationUnit.getLocationId() ?: 0
        } else {
            locationId = 0
        }

        // The parameter list built above carries only @LocationUnitId, the single placeholder of
        // this statement.
        query.setQueryTemplate(DeleteLocationUnit)
        query.setParameterList(dbParameter)
        try {
            LocationChangeLogRepository(null)
                .addLocationChangeLogDeleted(locationId, productId)
        } catch (ex: Exception) {
            throw RuntimeException(ex)
        }

        _connector.executeNonQuery(query)
    }

    /**
     * Returns the location of the last row matching both unit and product, or null if no row
     * matches.
     */
    @Throws(LibraryException::class)
    fun getLocationByUnitAndProductId(unitId: Int?, productId: Int?): Int? {
        val dbParameter: ArrayList<DbParameter> = ArrayList<DbParameter>()
        val query: DbExecuteSingleQuery = DbExecuteSingleQuery()

        dbParameter.add(DbParameterSingleValue("@UnitId", DbType.Integer, unitId))
        dbParameter.add(DbParameterSingleValue("@ProductId", DbType.Integer, productId))

        query.setQueryTemplate(SelectLocationIdQuery)
        query.setParameterList(dbParameter)

        val reader: IDataReader = _connector.executeReader(query)

        var locationId: Int? = null

        while (reader.nextResult()) {
            val ordinal: Int = reader.getOrdinal("LocationId")
            locationId = reader.getInt32(ordinal)
        }

        reader.close()
        return locationId
    }

    /**
     * Runs the same query as getLocationIdsByProductId but keeps only the last LocationId read;
     * returns null when the product is on no slot.
     */
    @Throws(LibraryException::class)
    fun getLocationByProductId(productId: Int?): Int? {
        val dbParameter: ArrayList<DbParameter> = ArrayList<DbParameter>()
        val query: DbExecuteSingleQuery = DbExecuteSingleQuery()

        dbParameter.add(DbParameterSingleValue("@ProductId", DbType.Integer, productId))

        query.setQueryTemplate(SelectLocationIdByProductIdQuery)
        query.setParameterList(dbParameter)

        val reader: IDataReader = _connector.executeReader(query)

        var locationId: Int? = null

        while (reader.nextResult()) {
            val ordinal: Int = reader.getOrdinal("LocationId")
            locationId = reader.getInt32(ordinal)
        }

        reader.close()
        return locationId
    }

    /**
     * Collects every LocationId holding the product, in the order the reader yields them, and
     * returns an empty list when there are none. A location appears more than once if several of
     * its slots hold the product.
     */
    @Throws(LibraryException::class)
    fun getLocationIdsByProductId(productId: Int?): MutableList<Int> {
        val listLocations: ArrayList<Int> = ArrayList<Int>()
        val dbParameter: ArrayList<DbParameter> = ArrayList<DbParameter>()
        dbParameter.add(DbParameterSingleValue("@ProductId", DbType.Integer, productId))
        val query: DbExecuteSingleQuery = DbExecuteSingleQuery()
        query.setQueryTemplate(SelectLocationIdByProductIdQuery)
        query.setParameterList(dbParameter)

        val reader: IDataReader = _connector.executeReader(query)

        while (reader.nextResult()) {
            val ordLocId: Int = reader.getOrdinal("LocationId")
            listLocations.add(reader.getInt32(ordLocId))
        }
        reader.close()
        return listLocations
    }

    /**
     * Reads eight integer columns by name; the select must include all of them, as SelectQuery
     * does.
     */
    private fun createEntity(reader: IDataReader): LocationUnit {
        val ordLocationUnitId: Int = reader.getOrdinal("LocationUnitId")
        val ordLocationId: Int = reader.getOrdinal("LocationId")
        val ordUnitId: Int = reader.getOrdinal("UnitId")
        val ordProductId: Int = reader.getOrdinal("ProductId")
        val ordOccupiedSpace: Int = reader.getOrdinal("OccupiedSpace")
        val ordDimensionLength: Int = reader.getOrdinal("DimensionLength")
        val ordDimensionWidth: Int = reader.getOrdinal("DimensionWidth")
        val ordDimensionHeight: Int = reader.getOrdinal("DimensionHeight")
        val locationUnitId: Int = reader.getInt32(ordLocationUnitId)
        val locationId: Int = reader.getInt32(ordLocationId)
        val unitId: Int = reader.getInt32(ordUnitId)
        val productId: Int = reader.getInt32(ordProductId)
        val occupiedSpace: Int = reader.getInt32(ordOccupiedSpace)
        val dimensionLength: Int = reader.getInt32(ordDimensionLength)
        val dimensionWidth: Int = reader.getInt32(ordDimensionWidth)
        val dimensionHeight: Int = reader.getInt32(ordDimensionHeight)

        return LocationUnit(
            locationUnitId,
            locationId,
            unitId,
            productId,
            occupiedSpace,
            dimensionLength,
            dimensionWidth,
            dimensionHeight
        )
    }

    /**
     * Always returns null; slot changes go through setLocation and deleteLocationUnit instead.
     */
    @Throws(Exception::class)
    override fun modify(item: EntityElement): EntityElement? {
        return null
    }

    companion object {
        private val SelectQuery: String =
            "SELECT LocationUnitId, LocationId, UnitId, ProductId, OccupiedSpace, DimensionLength, DimensionWidth, DimensionHeight FROM dbo_LocationUnit"
        private val UpdateLocationUnitQuery: String =
            "UPDATE dbo_LocationUnit SET ProductId = @ProductId WHERE LocationUnitId = @LocationUnitId"
        /**
         * Fallback slot: neither unit nor product assigned, lowest LocationId first.
         */
        private val FindNextFreeLocationQuery: String =
            "SELECT LocationId, LocationUnitId FROM dbo_LocationUnit WHERE UnitId IS NULL AND ProductId IS NULL ORDER BY LocationId asc LIMIT 1"
        /**
         * Preferred slot: matching unit with no product yet, lowest LocationId first.
         */
        private val FindNextFreeLocationWithUnitIdQuery: String =
            "SELECT LocationId, LocationUnitId FROM dbo_LocationUnit WHERE UnitId = @UnitId AND ProductId IS NULL ORDER BY LocationId asc LIMIT 1"
        private val SelectLocationIdQuery: String =
            "SELECT LocationId FROM dbo_LocationUnit WHERE UnitId = @UnitId AND ProductId = @ProductId"
        private val SelectLocationIdByProductIdQuery: String =
            "SELECT LocationId FROM dbo_LocationUnit WHERE ProductId = @ProductId"
        private val DeleteLocationUnit: String =
            "DELETE FROM dbo_LocationUnit WHERE LocationUnitId = @LocationUnitId"
    }
}
