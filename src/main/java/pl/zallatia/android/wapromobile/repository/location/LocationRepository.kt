/*
 * Reads and writes warehouse locations and the product-to-location assignments kept in
 * dbo_LocationUnit, using parameterised SQL through one database connector. Read methods build a
 * DbExecuteSingleQuery from a constant SQL template and a DbParameter list, run it with
 * executeReader, map rows with createEntity (all columns) or createLiteEntity (five columns),
 * close the reader, and mark any returned Location as Unchanged. Writes go through
 * executeNonQuery, and each assignment change is first recorded through
 * LocationChangeLogRepository. assignLocation is the main write path: it checks levels from loc5
 * down to loc1, writes at most one of them, then commits, or rolls back and rethrows on error. New
 * LocationUnit ids come from the Location user pool in UserPoolRepository.
 */
package pl.zallatia.android.wapromobile.repository.location

import ZallaTia.Common.Entity.EntityElement
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Entity.EntityState
import ZallaTia.Common.Exception.ExceptionHandler
import ZallaTia.Common.Repository.RepositoryIdentity
import ZallaTia.Data.DbType
import ZallaTia.Data.IDataReader
import ZallaTia.Data.SqlClient.DataBaseManager
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.DbParameter
import ZallaTia.Data.SqlClient.IDbConnector
import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.Configuration
import pl.zallatia.android.wapromobile.entity.location.Location
import pl.zallatia.android.wapromobile.entity.location.LocationUnit
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType

/**
 * Repository for Location entities on top of BaseDbEntityRepository; besides find it exposes
 * location-tree lookups by parent, product assignment queries and the assign/delete operations on
 * dbo_LocationUnit.
 */
class LocationRepository : BaseDbEntityRepository<EntityElement> {
    /**
     * Connector for the database named in Configuration.databaseName; every query, the commit and
     * the rollback in this class go through it.
     */
    private val _connector: IDbConnector

    /**
     * Resolves the connector once per instance: application context, then DataBaseManager, then
     * the manager for the configured database. The identity is only passed to the base class.
     */
    constructor(identity: RepositoryIdentity?) : super(identity) {
        val app = Application.instance
        val cm = DataBaseManager.getInstance(app.application.applicationContext)
        val dbmanager = cm.getDbManager(Configuration.databaseName)
        _connector = dbmanager.dbConnector
    }

    /**
     * Returns the Location for the given identity, or null when the query yields no row; only the
     * first row is mapped.
     */
    override fun find(entityIdentity: EntityIdentity): EntityElement? {
        val parameters = ArrayList<DbParameter>()
        val query = DbExecuteSingleQuery()
        // bindParameters returns the final template and fills the parameters list from the
        // identity, so the list is complete before it is attached to the query.
        query.queryTemplate = bindParameters(SelectQuery, entityIdentity, parameters)
        query.parameterList = parameters

        val reader = _connector.executeReader(query)

        var entity: Location? = null

        // nextResult moves to the first row; when it returns false, entity stays null and null is
        // returned.
        if (reader.nextResult()) {
            entity = createEntity(reader)
        }

        // The reader is closed before the state is set, because the entity no longer needs it once
        // the columns have been copied out.
        reader.close()

        // A freshly loaded entity matches the database, so it is marked Unchanged and is not
        // treated as a pending change.
        if (entity != null) {
            entity!!.state = EntityState.Unchanged
        }

        return entity
    }

    override fun modify(item: EntityElement): EntityElement? {
        return null
    }

    /**
     * Maps the current reader row into a full Location by looking up each column by name, so the
     * query must select all sixteen columns read here, including FullPath and FullPathNames.
     * Column order in the SELECT does not matter because getOrdinal resolves it.
     */
    private fun createEntity(reader: IDataReader): Location {
        var ordinalIndex = reader.getOrdinal("LocationId")
        val locationId = reader.getInt32(ordinalIndex)

        ordinalIndex = reader.getOrdinal("CompanyId")
        val companyId = reader.getInt32(ordinalIndex)

        ordinalIndex = reader.getOrdinal("WarehouseId")
        val warehouseId = reader.getInt32(ordinalIndex)

        ordinalIndex = reader.getOrdinal("Description")
        val description = reader.getString(ordinalIndex)

        ordinalIndex = reader.getOrdinal("Name")
        val name = reader.getString(ordinalIndex)

        ordinalIndex = reader.getOrdinal("LocationTypeId")
        val locationTypeId = reader.getInt32(ordinalIndex)

        ordinalIndex = reader.getOrdinal("Capacity")
        val capacity = reader.getInt32(ordinalIndex)

        ordinalIndex = reader.getOrdinal("OccupiedSpace")
        val occupiedSpace = reader.getInt32(ordinalIndex)

        ordinalIndex = reader.getOrdinal("DimensionLength")
        val dimensionLength = reader.getInt32(ordinalIndex)

        ordinalIndex = reader.getOrdinal("DimensionWidth")
        val dimensionWidth = reader.getInt32(ordinalIndex)

        ordinalIndex = reader.getOrdinal("DimensionHeight")
        val dimensionHeight = reader.getInt32(ordinalIndex)

        ordinalIndex = reader.getOrdinal("WeightLimit")
        val weightLimit = reader.getInt32(ordinalIndex)

        ordinalIndex = reader.getOrdinal("IsActive")
        // IsActive is read as an integer and passed unchanged to the Location constructor; no
        // conversion to Boolean happens here.
        val isActiveInt = reader.getInt32(ordinalIndex)

        ordinalIndex = reader.getOrdinal("PlaceAddressGuid")
        val placeAddressGuid = reader.getString(ordinalIndex)

        ordinalIndex = reader.getOrdinal("FullPath")
        val fullPath = reader.getString(ordinalIndex)

        ordinalIndex = reader.getOrdinal("FullPathNames")
        val fullPathNames = reader.getString(ordinalIndex)

        // The constructor arguments are positional and follow the column order of SelectQuery;
        // swapping two Int arguments would still compile but store values in the wrong fields.
        val entity = Location(
                locationId,
                companyId,
                warehouseId,
                description,
                name,
                locationTypeId,
                capacity,
                occupiedSpace,
                dimensionLength,
                dimensionWidth,
                dimensionHeight,
                weightLimit,
                isActiveInt,
                placeAddressGuid,
                fullPath,
                fullPathNames)

        return entity
    }

    /**
     * Builds a reduced Location from LocationId, CompanyId, WarehouseId, Name and LocationTypeId
     * only. It asks the reader for exactly these five column names and nothing else.
     */
    private fun createLiteEntity(reader: IDataReader): Location {
        var ordinalIndex = reader.getOrdinal("LocationId")
        val locationId = reader.getInt32(ordinalIndex)

        ordinalIndex = reader.getOrdinal("CompanyId")
        val companyId = reader.getInt32(ordinalIndex)

        ordinalIndex = reader.getOrdinal("WarehouseId")
        val warehouseId = reader.getInt32(ordinalIndex)

        ordinalIndex = reader.getOrdinal("Name")
        val name = reader.getString(ordinalIndex)

        ordinalIndex = reader.getOrdinal("LocationTypeId")
        val locationTypeId = reader.getInt32(ordinalIndex)


        // Every field not read above is passed as null, so callers of the lite form must not rely
        // on description, capacity, dimensions, IsActive or the path fields.
        val entity = Location(
                locationId,
                companyId,
                warehouseId,
                null,
                name,
                locationTypeId,
                null,
                null,
                null, null, null, null, null, null, null, null)

        return entity
    }

    /**
     * Collects the names of the child locations under parentLocId in the given warehouse, in the
     * order the reader returns them; an empty list means no children matched.
     */
    fun getLocationNames(parentLocId: Int, warehouseId: Int): List<String> {
        var entity: Location? = null

        var loc = arrayListOf<String>()

        val query = DbExecuteSingleQuery()
        val parameters = ArrayList<DbParameter>()
        parameters.add(createParameter("@ParentLocationId", DbType.Integer, parentLocId))
        parameters.add(createParameter("@WarehouseId", DbType.Integer, warehouseId))

        query.parameterList = parameters
        query.queryTemplate = SelectLocNamesByParId
        val reader = _connector.executeReader(query)         //czyta wszystko co spelni warunek w zapytaniu


        while (reader.nextResult()) {                        //poki sa wyniki wykonuj petle
            entity = createLiteEntity(reader)
            // A row whose name is null is skipped rather than added as an empty entry, so the list
            // can be shorter than the number of rows.
            entity!!.name?.let { loc.add(it) }
        }

        reader.close()

        // Only the last entity built in the loop is marked, and it is not returned; the result is
        // the list of names.
        if (entity != null) {
            entity!!.state = EntityState.Unchanged
        }

        return loc
    }

    /**
     * Returns the FullPath of the location that the given LocationUnit points to, limited to the
     * given warehouse. Returns an empty string when no row matches or when FullPath is null.
     */
    fun getFullPathLocUnit(locUnitId: Int, warehouseId: Int): String {
        var entity: Location? = null

        var fullPath = ""

        val query = DbExecuteSingleQuery()
        val parameters = ArrayList<DbParameter>()
        parameters.add(createParameter("@LocationUnitId", DbType.Integer, locUnitId))
        parameters.add(createParameter("@WarehouseId", DbType.Integer, warehouseId))

        query.parameterList = parameters
        query.queryTemplate = SelectFullPathId
        val reader = _connector.executeReader(query)         //czyta wszystko co spelni warunek w zapytaniu


        // Each row overwrites fullPath, so if several rows came back the last one wins. For
        // example, rows with paths A and then B give B.
        while (reader.nextResult()) {                        //poki sa wyniki wykonuj petle
            entity = createEntity(reader)
            fullPath = entity!!.fullPath.orEmpty()
        }

        reader.close()

        if (entity != null) {
            entity!!.state = EntityState.Unchanged
        }

        return fullPath
    }

    /**
     * Returns the UnitId stored on a LocationUnit, restricted to locations in the given warehouse;
     * 0 is returned when no row matches, so 0 cannot be told apart from a stored UnitId of 0.
     */
    fun getLocUnitUnitId(locUnitId: Int, warehouseId: Int): Int {

        var unitId = 0

        val parameters = ArrayList<DbParameter>()
        parameters.add(createParameter("@LocationUnitId", DbType.Integer, locUnitId))
        parameters.add(createParameter("@WarehouseId", DbType.Integer, warehouseId))

        val query = DbExecuteSingleQuery()

        query.parameterList = parameters
        query.queryTemplate = SelectLocUnitUnitId

        val reader = _connector.executeReader(query)

        if (reader.nextResult()) {
            // Index 0 is lu.UnitId, the only column SelectLocUnitUnitId selects.
            unitId = reader.getInt32(0)
        }
        reader.close()

        return unitId
    }


    /**
     * Returns the distinct ids of child locations under parentLocId within the warehouse, via the
     * LocationTree link; rows with a null LocationId are skipped.
     */
    fun getLocationIds(parentLocId: Int, warehouseId: Int): List<Int> {
        var entity: Location? = null

        var locIds = arrayListOf<Int>()

        val query = DbExecuteSingleQuery()
        val parameters = ArrayList<DbParameter>()
        parameters.add(createParameter("@ParentLocationId", DbType.Integer, parentLocId))
        parameters.add(createParameter("@WarehouseId", DbType.Integer, warehouseId))

        query.parameterList = parameters
        query.queryTemplate = SelectLocIdsByParId
        val reader = _connector.executeReader(query)         //czyta wszystko co spelni warunek w zapytaniu


        while (reader.nextResult()) {                        //poki sa wyniki wykonuj petle
            entity = createLiteEntity(reader)
            entity!!.locationId?.let { locIds.add(it) }
        }

        reader.close()

        if (entity != null) {
            entity!!.state = EntityState.Unchanged
        }

        return locIds
    }

    /**
     * Removes every LocationUnit row that links this location to this product, whatever its
     * UnitId, after recording the removal in the change log.
     */
    fun deleteLocation(locId: Int?, prodId: Int?){
        val query = DbExecuteSingleQuery()
        val parameters = ArrayList<DbParameter>()
        parameters.add(createParameter("@LocationId", DbType.Integer, locId))
        parameters.add(createParameter("@ProductId", DbType.Integer, prodId))

        query.parameterList = parameters
        query.queryTemplate = DeleteLocationQuery

        // The log entry is written before the delete runs, so it is recorded even when the delete
        // affects no rows.
        LocationChangeLogRepository(null).addLocationChangeLogDeleted(locId, prodId)
        _connector.executeNonQuery(query)
    }

    /**
     * Assigns a product unit to one location in a five-level chain, trying the deepest level loc5
     * first and falling back towards loc1. The first level with a positive id that is not yet
     * assigned gets written, and anyLocAdded stops any further writes. Example: loc5Id=0,
     * loc4Id=12 with no existing row for 12 means loc5 is skipped for not being positive, and a
     * row with LocationId 12 is written. Returns true when an existing assignment made it stop
     * early, and false after the commit; on any exception it rolls back and rethrows.
     */
    fun assignLocation(unitId: Int?, prodId: Int?, loc1Id: Int, loc2Id: Int, loc3Id: Int, loc4Id: Int, loc5Id: Int, editMode: Boolean, editLocationUnitId: Int): Boolean{
        try {
            val query = DbExecuteSingleQuery()
            val parameters = ArrayList<DbParameter>()
            // The UnitId and ProductId parameter objects are built once and added to both the
            // parameter list and each insert or update list below.
            val unitIdPar = createParameter("@UnitId", DbType.Integer, unitId)
            parameters.add(unitIdPar)
            val prodIdPar = createParameter("@ProductId", DbType.Integer, prodId)
            parameters.add(prodIdPar)

            //jesli LU unit ID z danymi UnitId, ProductId, LocationId juz istnieje to nic nie rob
            var keyExists = false
            // If the deepest location already holds this product and unit, nothing is written or
            // logged and true is returned at once, before the commit below.
            keyExists = LocUnitExists(loc5Id, prodId, unitId)
            if( keyExists)
            {
                return true
            }
            // czy na ktoryms poziomie juz dodano lub zmieniono przypisanie
            var anyLocAdded = false
            // One change-log repository instance records every added and deleted event produced in
            // this call.
            val locationChangeLogRepository = LocationChangeLogRepository(null)
            // Level 5 branch: write only for a real location id (greater than 0) that does not yet
            // have this product and unit.
            if (loc5Id > 0 && !LocUnitExists(
                            loc5Id,
                            prodId,
                            unitId
                    )
            ) //jesli id lokalizacji jest wieksze od 0 i nie ma w bazie lokalizacji z danymi (UnitId, ProductId, loc5Id) to dodaj
            {
                val insertQuery = DbExecuteSingleQuery()
                val insertParameters = ArrayList<DbParameter>()
                insertParameters.add(unitIdPar)
                insertParameters.add(prodIdPar)
                val newLUId: Int
                // A new assignment takes a fresh id from the user pool; in edit mode the existing
                // LocationUnit row editLocationUnitId is reused so the update changes that row in
                // place.
                if (!editMode) {
                    newLUId = getNewLUId()
                } else {
                    newLUId = editLocationUnitId
                }
                insertParameters.add(createParameter("@LocationUnitId", DbType.Integer,
                        newLUId
                ))
                insertParameters.add(createParameter("@LocationId", DbType.Integer, loc5Id))
                insertQuery.parameterList = insertParameters


                if (!editMode) {
                    insertQuery.queryTemplate = InsertLocationUnitQuery
                    locationChangeLogRepository.addLocationChangeLogAdded(loc5Id, prodId)
                } else {
                    // Edit mode updates the existing row and logs it as two events: a deletion
                    // from the location the row pointed to before, and an addition to the new
                    // location.
                    insertQuery.queryTemplate = EditLocationUnitQuery
                    //To delete
                    var tempLUId = EntityIdentity("LocationUnitId", editLocationUnitId)
                    // The previous location is read before the update runs; if the row is not
                    // found, the deletion is logged with a null location id.
                    var locationUnit = LocationUnitRepository(null).find(tempLUId) as LocationUnit?
                    locationChangeLogRepository.addLocationChangeLogDeleted(locationUnit?.locationId, prodId)
                    //To ADD
                    locationChangeLogRepository.addLocationChangeLogAdded(loc5Id, prodId)
                }

                // The insert or update runs only after its change-log entries have been written.
                _connector.executeNonQuery(insertQuery)

                // Marks that a level was written, so every later level check and write is skipped.
                anyLocAdded = true
            }
            // Stops with true when nothing was written yet and level 4 already holds this product
            // and unit; the same pattern repeats for levels 3, 2 and 1.
            if (!anyLocAdded && LocUnitExists(loc4Id, prodId, unitId)) {
                //jesli nic nie dodano, a lokalizacja loc4Id z danymi UnitId, ProductId juz istnieje, to nic nie rob
                return true
            }
            // Level 4 branch, same logic as level 5 but with loc4Id; it runs only when level 5
            // wrote nothing.
            if (loc4Id > 0 && !anyLocAdded && !LocUnitExists(
                            loc4Id,
                            prodId,
                            unitId
                    )
            ) //jesli id lokalizacji jest wieksze od 0 i nie ma w bazie lokalizacji z danymi (UnitId, ProductId, loc4Id) to dodaj
            {
                val insertQuery = DbExecuteSingleQuery()
                val insertParameters = ArrayList<DbParameter>()
                insertParameters.add(unitIdPar)
                insertParameters.add(prodIdPar)

                val newLUId: Int
                if (!editMode) {
                    // In both modes this level writes the same id choice as level 5: a fresh pool
                    // id for a new row, or editLocationUnitId for an edit.
                    newLUId = getNewLUId()
                } else {
                    newLUId = editLocationUnitId
                }
                insertParameters.add(createParameter("@LocationUnitId", DbType.Integer,
                        newLUId
                ))
                insertParameters.add(createParameter("@LocationId", DbType.Integer, loc4Id))
                insertQuery.parameterList = insertParameters
                if (!editMode) {
                    insertQuery.queryTemplate = InsertLocationUnitQuery
                    locationChangeLogRepository.addLocationChangeLogAdded(loc4Id, prodId)
                } else {
                    insertQuery.queryTemplate = EditLocationUnitQuery
                    //To delete
                    var tempLUId = EntityIdentity("LocationUnitId", editLocationUnitId)
                    var locationUnit = LocationUnitRepository(null).find(tempLUId) as LocationUnit?
                    locationChangeLogRepository.addLocationChangeLogDeleted(locationUnit?.locationId, prodId)
                    //To ADD
                    locationChangeLogRepository.addLocationChangeLogAdded(loc4Id, prodId)
                }

                _connector.executeNonQuery(insertQuery)

                anyLocAdded = true
            }
            // Returns true when nothing was written at levels 5 and 4 and level 3 already has this
            // assignment.
            if (!anyLocAdded && LocUnitExists(loc3Id, prodId, unitId)) {
                //jesli nic nie dodano, a lokalizacja loc3Id z danymi UnitId, ProductId juz istnieje, to nic nie rob
                return true
            }

            // Level 3 branch, reached only when levels 5 and 4 wrote nothing; same
            // insert-or-update logic with loc3Id.
            if (loc3Id > 0 && !anyLocAdded && !LocUnitExists(
                            loc3Id,
                            prodId,
                            unitId
                    )
            ) //jesli id lokalizacji jest wieksze od 0 i nie ma w bazie lokalizacji z danymi (UnitId, ProductId, loc3Id) to dodaj
            {
                val insertQuery = DbExecuteSingleQuery()
                val insertParameters = ArrayList<DbParameter>()
                insertParameters.add(unitIdPar)
                insertParameters.add(prodIdPar)

                val newLUId: Int
                if (!editMode) {
                    newLUId = getNewLUId()
                } else {
                    newLUId = editLocationUnitId
                }

                insertParameters.add(createParameter("@LocationUnitId", DbType.Integer,
                        newLUId
                ))
                insertParameters.add(createParameter("@LocationId", DbType.Integer, loc3Id))
                insertQuery.parameterList = insertParameters
                if (!editMode) {
                    insertQuery.queryTemplate = InsertLocationUnitQuery
                    locationChangeLogRepository.addLocationChangeLogAdded(loc3Id, prodId)
                } else {
                    insertQuery.queryTemplate = EditLocationUnitQuery
                    //To delete
                    var tempLUId = EntityIdentity("LocationUnitId", editLocationUnitId)
                    var locationUnit = LocationUnitRepository(null).find(tempLUId) as LocationUnit?
                    locationChangeLogRepository.addLocationChangeLogDeleted(locationUnit?.locationId, prodId)
                    //To ADD
                    locationChangeLogRepository.addLocationChangeLogAdded(loc3Id, prodId)
                }

                _connector.executeNonQuery(insertQuery)

                anyLocAdded = true
            }
            // Returns true when nothing was written at levels 5 to 3 and level 2 already has this
            // assignment.
            if (!anyLocAdded && LocUnitExists(loc2Id, prodId, unitId)) {
                //jesli nic nie dodano, a lokalizacja loc2Id z danymi UnitId, ProductId juz istnieje, to nic nie rob
                return true
            }

            // Level 2 branch, same logic with loc2Id, reached only when no deeper level wrote a
            // row.
            if (loc2Id > 0 && !anyLocAdded && !LocUnitExists(
                            loc2Id,
                            prodId,
                            unitId
                    )
            ) //jesli id lokalizacji jest wieksze od 0 i nie ma w bazie lokalizacji z danymi (UnitId, ProductId, loc2Id) to dodaj
            {
                val insertQuery = DbExecuteSingleQuery()
                val insertParameters = ArrayList<DbParameter>()
                insertParameters.add(unitIdPar)
                insertParameters.add(prodIdPar)

                val newLUId: Int
                if (!editMode) {
                    newLUId = getNewLUId()
                } else {
                    newLUId = editLocationUnitId
                }
                insertParameters.add(createParameter("@LocationUnitId", DbType.Integer,
                        newLUId
                ))
                insertParameters.add(createParameter("@LocationId", DbType.Integer, loc2Id))
                insertQuery.parameterList = insertParameters
                if (!editMode) {
                    insertQuery.queryTemplate = InsertLocationUnitQuery
                    locationChangeLogRepository.addLocationChangeLogAdded(loc2Id, prodId)
                } else {
                    insertQuery.queryTemplate = EditLocationUnitQuery
                    //To delete
                    var tempLUId = EntityIdentity("LocationUnitId", editLocationUnitId)
                    var locationUnit = LocationUnitRepository(null).find(tempLUId) as LocationUnit?
                    locationChangeLogRepository.addLocationChangeLogDeleted(locationUnit?.locationId, prodId)
                    //To ADD
                    locationChangeLogRepository.addLocationChangeLogAdded(loc2Id, prodId)
                }

                _connector.executeNonQuery(insertQuery)

                anyLocAdded = true
            }
            // Returns true when nothing was written at levels 5 to 2 and level 1 already has this
            // assignment.
            if (!anyLocAdded && LocUnitExists(loc1Id, prodId, unitId)) {
                //jesli nic nie dodano, a lokalizacja loc1Id z danymi UnitId, ProductId juz istnieje, to nic nie rob
                return true
            }

            // Level 1 branch, the last fallback, same logic with loc1Id.
            if (loc1Id > 0 && !anyLocAdded && !LocUnitExists(
                            loc1Id,
                            prodId,
                            unitId
                    )
            ) //jesli id lokalizacji jest wieksze od 0 i nie ma w bazie lokalizacji z danymi (UnitId, ProductId, loc1Id) to dodaj
            {
                val insertQuery = DbExecuteSingleQuery()
                val insertParameters = ArrayList<DbParameter>()
                insertParameters.add(unitIdPar)
                insertParameters.add(prodIdPar)

                val newLUId: Int
                if (!editMode) {
                    newLUId = getNewLUId()
                } else {
                    newLUId = editLocationUnitId
                }
                insertParameters.add(createParameter("@LocationUnitId", DbType.Integer,
                        newLUId
                ))
                insertParameters.add(createParameter("@LocationId", DbType.Integer, loc1Id))
                insertQuery.parameterList = insertParameters
                if (!editMode) {
                    insertQuery.queryTemplate = InsertLocationUnitQuery
                    locationChangeLogRepository.addLocationChangeLogAdded(loc1Id, prodId)
                } else {
                    insertQuery.queryTemplate = EditLocationUnitQuery
                    //To delete
                    var tempLUId = EntityIdentity("LocationUnitId", editLocationUnitId)
                    var locationUnit = LocationUnitRepository(null).find(tempLUId) as LocationUnit?
                    locationChangeLogRepository.addLocationChangeLogDeleted(locationUnit?.locationId, prodId)
                    //To ADD
                    locationChangeLogRepository.addLocationChangeLogAdded(loc1Id, prodId)
                }

                // No flag is set after this write because no level follows.
                _connector.executeNonQuery(insertQuery)
            }

            // Reached only when no early return fired, whether or not a row was written; for
            // example, all five ids at 0 with no existing rows reach here with nothing written.
            _connector.commitTransaction()
            return false
        }catch(e: Exception){
            // The exception is reported, the connector's transaction is rolled back and the same
            // exception is rethrown, so callers still see the failure.
            ExceptionHandler.handleException(e)
            _connector.rollbackTransaction()
            throw e
        }
    }

    /**
     * Returns the names of children of parentLocId that hold at least one LocationUnit for the
     * product; no warehouse filter is applied here.
     */
    fun getSignedLocationNames(parentLocId: Int, productId: Int): List<String> {
        var entity: Location? = null

        var loc = arrayListOf<String>()

        val query = DbExecuteSingleQuery()
        val parameters = ArrayList<DbParameter>()
        parameters.add(createParameter("@ParentLocationId", DbType.Integer, parentLocId))
        parameters.add(createParameter("@ProductId", DbType.Integer, productId))

        query.parameterList = parameters
        query.queryTemplate = SelectSignedLocNamesByParId
        val reader = _connector.executeReader(query)         //czyta wszystko co spelni warunek w zapytaniu

        while (reader.nextResult()) {                        //poki sa wyniki wykonuj petle
            entity = createLiteEntity(reader)
            // Rows with a null name are skipped; the list is built in reader order.
            entity!!.name?.let { loc.add(it) }
        }

        reader.close()

        if (entity != null) {
            entity!!.state = EntityState.Unchanged
        }

        return loc
    }

    /**
     * Returns the ids of locations linked to the given LocationUnit that also appear in the
     * location tree; the query removes duplicates.
     */
    fun getSignedLocationIdsByLUId(locationUnitId: Int): List<Int> {
        var entity: Location? = null

        var signedLocIds = arrayListOf<Int>()

        val query = DbExecuteSingleQuery()
        val parameters = ArrayList<DbParameter>()
        parameters.add(createParameter("@LocationUnitId", DbType.Integer, locationUnitId))

        query.parameterList = parameters
        query.queryTemplate = SelectSignedLocIdsByLocUId
        val reader = _connector.executeReader(query)         //czyta wszystko co spelni warunek w zapytaniu


        while (reader.nextResult()) {                        //poki sa wyniki wykonuj petle
            entity = createLiteEntity(reader)
            entity!!.locationId?.let { signedLocIds.add(it) }
        }

        reader.close()

        if (entity != null) {
            entity!!.state = EntityState.Unchanged
        }

        return signedLocIds
    }

    /**
     * Like getLocationIds, but returns only child locations that hold the product, limited to the
     * given warehouse.
     */
    fun getSignedLocationIds(parentLocId: Int, productId: Int, warehouseId: Int): List<Int> {
        var entity: Location? = null

        var signedLocIds = arrayListOf<Int>()

        val query = DbExecuteSingleQuery()
        val parameters = ArrayList<DbParameter>()
        parameters.add(createParameter("@ParentLocationId", DbType.Integer, parentLocId))
        parameters.add(createParameter("@WarehouseId", DbType.Integer, warehouseId))

        // ProductId is added after WarehouseId; the parameters are bound by name, so this order
        // does not affect the query.
        parameters.add(createParameter("@ProductId", DbType.Integer, productId))

        query.parameterList = parameters
        query.queryTemplate = SelectSignedtLocIdsByParId
        val reader = _connector.executeReader(query)         //czyta wszystko co spelni warunek w zapytaniu


        while (reader.nextResult()) {                        //poki sa wyniki wykonuj petle
            entity = createLiteEntity(reader)
            entity!!.locationId?.let { signedLocIds.add(it) }
        }

        reader.close()

        if (entity != null) {
            entity!!.state = EntityState.Unchanged
        }

        return signedLocIds
    }

    /**
     * Reserves the next LocationUnit id from the Location user pool: it reads the stored value,
     * writes back that value plus one, and returns the value it read. Example: a stored 40 makes
     * this return 40 and store 41.
     */
    fun getNewLUId(): Int {
        var userPoolRepository = UserPoolRepository(null)
        var nextId = userPoolRepository.getNextId(UserPoolType.Location)
        userPoolRepository.setNextId(UserPoolType.Location, nextId+1)

        return nextId
    }

    /**
     * Tells whether dbo_LocationUnit has a row for this location, product and unit. Null arguments
     * are passed on as parameter values; how the database compares them decides the count.
     */
    fun LocUnitExists(locationId: Int?, productId: Int?, unitId: Int?): Boolean {
        var exists = false
        val parameters = ArrayList<DbParameter>()
        parameters.add(createParameter("@LocationId", DbType.Integer,
                locationId
        ))
        parameters.add(createParameter("@ProductId", DbType.Integer,
                productId
        ))
        parameters.add(createParameter("@UnitId", DbType.Integer,
                unitId
        ))
        val query = DbExecuteSingleQuery()
        query.parameterList = parameters
        query.queryTemplate = CountLocUnitIdQuery
        val reader = _connector.executeReader(query)
        // The count starts at 1, so if the query returns no row at all the assignment is reported
        // as existing.
        var count = 1
        if (reader.nextResult()) {
            count = reader.getInt32(0)
        }
        reader.close()
        // Any count of one or more means the assignment exists; duplicates are not told apart.
        if (count > 0) {
            exists = true
        }
        return exists
    }

    /**
     * Finds one location that holds the product, choosing the row with the highest
     * ParentLocationId, and maps it with all columns; returns null when none matches.
     */
    fun findAssignedLocation(prodId: Int?): Location? {
        try {

            val parameters = ArrayList<DbParameter>()
            parameters.add(createParameter("@ProductId", DbType.Integer,
                    prodId
            ))

            val query = DbExecuteSingleQuery()
            query.parameterList = parameters
            query.queryTemplate = LocAssignedToProductQuery

            val reader = _connector.executeReader(query)

            var entity: Location? = null

            if (reader.nextResult()) {
                entity = createEntity(reader)
            }

            reader.close()

            if (entity != null) {
                entity!!.state = EntityState.Unchanged
            }

            return entity
        }catch(e:Exception){
            // Any exception, including a mapping failure, is swallowed and turned into a null
            // result, so callers cannot tell an error from no match.
            return null
        }

    }

    /**
     * Loads a Location by its LocationId key from the identity and maps only the lite columns.
     */
    fun findLite(entityIdentity: EntityIdentity): EntityElement? {
        val parameters = ArrayList<DbParameter>()

        // The LocationId value is taken from the identity's keys under the exact name "LocationId"
        // and bound as an integer parameter.
        parameters.add(createParameter("@LocationId", DbType.Integer,
                entityIdentity.keys["LocationId"]
        ))

        val query = DbExecuteSingleQuery()
        query.parameterList = parameters
        query.queryTemplate = SelectByIdQuery

        val reader = _connector.executeReader(query)

        var entity: Location? = null

        if (reader.nextResult()) {
            // SelectByIdQuery has no FullPath or FullPathNames columns, so this call must stay
            // with createLiteEntity rather than createEntity.
            entity = createLiteEntity(reader)
        }

        reader.close()

        if (entity != null) {
            entity!!.state = EntityState.Unchanged
        }

        return entity
    }

    /**
     * Looks up a location by its exact FullPath text, inside one warehouse when warehouseId is
     * given or across all warehouses when it is null; only the first matching row is returned.
     */
    fun findLocationByFullPath(fullPath: String, warehouseId: Int?): Location? {
        val parameters = ArrayList<DbParameter>()
        parameters.add(createParameter("@FullPath", DbType.Text, fullPath))
        
        val query = DbExecuteSingleQuery()
        // The template and parameter set are chosen together: with a warehouse id both @FullPath
        // and @WarehouseId are bound, otherwise only @FullPath.
        if (warehouseId != null) {
            parameters.add(createParameter("@WarehouseId", DbType.Integer, warehouseId))
            query.queryTemplate = SelectByFullPathWithWarehouse
        } else {
            query.queryTemplate = SelectByFullPath
        }
        
        query.parameterList = parameters
        val reader = _connector.executeReader(query)
        var entity: Location? = null
        if (reader.nextResult()) {
            entity = createEntity(reader)
        }
        reader.close()
        if (entity != null) {
            entity!!.state = EntityState.Unchanged
        }
        return entity
    }

    /**
     * Returns true when the warehouse has at least one location row.
     */
    fun isAnyLocationExists(warId: Int?): Boolean {
        val parameters = ArrayList<DbParameter>()
        parameters.add(createParameter("@WarehouseId", DbType.Integer, warId))
        
        val query = DbExecuteSingleQuery()
        query.parameterList = parameters
        // LIMIT 1 means at most one row is read; only whether a row exists matters, not which name
        // it holds.
        query.queryTemplate = "SELECT l.name FROM dbo_Location l WHERE l.WarehouseId = @WarehouseId ORDER BY l.name desc limit 1"
        val reader = _connector.executeReader(query)

        // The result of nextResult is the answer itself: true exactly when the query produced a
        // row.
        val exists = reader.nextResult()
        reader.close()

        return exists
    }

    companion object {

        /**
         * Full column list with no WHERE clause; in find it is passed through bindParameters
         * together with the identity.
         */
        private const val SelectQuery: String = "SELECT LocationId, CompanyId, WarehouseId, Description, Name, LocationTypeId, Capacity, OccupiedSpace, DimensionLength, DimensionWidth, DimensionHeight, WeightLimit, IsActive, PlaceAddressGuid, FullPath, FullPathNames FROM dbo_Location"
        /**
         * Selects by LocationId without FullPath or FullPathNames, matching the columns
         * createLiteEntity reads.
         */
        private const val SelectByIdQuery = "SELECT LocationId, CompanyId, WarehouseId, Description, Name, LocationTypeId, Capacity, OccupiedSpace, DimensionLength, DimensionWidth, DimensionHeight, WeightLimit, IsActive, PlaceAddressGuid FROM dbo_Location where LocationId = @LocationId"
        /**
         * Exact FullPath match across all warehouses, selecting every column createEntity needs.
         */
        private val SelectByFullPath = "SELECT LocationId, CompanyId, WarehouseId, Description, Name, LocationTypeId, Capacity, OccupiedSpace, DimensionLength, DimensionWidth, DimensionHeight, WeightLimit, IsActive, PlaceAddressGuid, FullPath, FullPathNames FROM dbo_Location WHERE FullPath = @FullPath"
        /**
         * Same as SelectByFullPath, further restricted to one warehouse.
         */
        private val SelectByFullPathWithWarehouse = "SELECT LocationId, CompanyId, WarehouseId, Description, Name, LocationTypeId, Capacity, OccupiedSpace, DimensionLength, DimensionWidth, DimensionHeight, WeightLimit, IsActive, PlaceAddressGuid, FullPath, FullPathNames FROM dbo_Location WHERE FullPath = @FullPath AND WarehouseId = @WarehouseId"
        /**
         * Child location ids under a parent that have a LocationUnit for the product in the given
         * warehouse, with DISTINCT collapsing multiple units per location.
         */
        private const val SelectSignedtLocIdsByParId =
                "SELECT DISTINCT l.LocationId FROM dbo_Location l \n" +
                        "INNER JOIN dbo_LocationTree lt ON lt.LocationId = l.LocationId \n" +
                        "INNER JOIN dbo_LocationUnit lu ON lu.LocationId = l.LocationId \n" +
                        "WHERE  lt.ParentLocationId =@ParentLocationId and Lu.ProductId = @ProductId and l.WarehouseId = @WarehouseId "
        /**
         * Location ids reached through one LocationUnit, joined to the tree so only locations
         * present in dbo_LocationTree are returned.
         */
        private const val SelectSignedLocIdsByLocUId =
                "SELECT DISTINCT l.LocationId FROM dbo_Location l \n" +
                        "INNER JOIN dbo_LocationTree lt ON lt.LocationId = l.LocationId \n" +
                        "INNER JOIN dbo_LocationUnit lu ON lu.LocationId = l.LocationId \n" +
                        "WHERE  lu.LocationUnitId = @LocationUnitId"
        /**
         * Without DISTINCT, a location joined to several LocationUnit rows for the product yields
         * its name once per row.
         */
        private const val SelectSignedLocNamesByParId =
                "SELECT  l.name FROM dbo_Location l \n" +
                        "INNER JOIN dbo_LocationTree lt ON lt.LocationId = l.LocationId \n" +
                        "INNER JOIN dbo_LocationUnit lu ON lu.LocationId = l.LocationId \n" +
                        "WHERE  lt.ParentLocationId =@ParentLocationId and Lu.ProductId = @ProductId"

        /**
         * Distinct child location ids under a parent within a warehouse, with no product
         * condition.
         */
        private const val SelectLocIdsByParId =
                "SELECT DISTINCT l.LocationId FROM dbo_Location l \n" +
                        "INNER JOIN dbo_LocationTree lt ON lt.LocationId = l.LocationId \n" +
                        "WHERE  lt.ParentLocationId =@ParentLocationId and l.WarehouseId = @WarehouseId  "
        /**
         * Distinct child location names under a parent within a warehouse, so two children with
         * the same name appear once.
         */
        private const val SelectLocNamesByParId =
                "SELECT DISTINCT l.name FROM dbo_Location l \n" +
                        "INNER JOIN dbo_LocationTree lt ON lt.LocationId = l.LocationId \n" +
                        "WHERE  lt.ParentLocationId =@ParentLocationId and l.WarehouseId = @WarehouseId "
        /**
         * Left joins followed by a WHERE on lu.ProductId keep only locations that hold the
         * product; ORDER BY ParentLocationId DESC with LIMIT 1 picks the row with the highest
         * parent id.
         */
        private const val LocAssignedToProductQuery =
                "select * from dbo_location l left join dbo_locationUnit lu on l.LocationId = lu.LocationId  left join dbo_locationTree lt on lt.LocationId = l.LocationId where lu.ProductId = @ProductId ORDER BY lt.ParentLocationId DESC  LIMIT 1"

        /**
         * The left join combined with the condition on l.WarehouseId means a LocationUnit whose
         * location is missing gives no row.
         */
        private const val SelectLocUnitUnitId =
                "SELECT lu.UnitId FROM dbo_LocationUnit lu \n" +
                        "LEFT JOIN dbo_Location l ON l.LocationId = lu.LocationId \n" +
                        "WHERE  lu.locationUnitId = @LocationUnitId and l.WarehouseId = @WarehouseId "
        /**
         * Selects every column of both tables, so the row carries the Location columns
         * createEntity reads, including FullPath.
         */
        private const val SelectFullPathId =
                "SELECT * FROM dbo_LocationUnit lu \n" +
                        "LEFT JOIN dbo_Location l ON l.LocationId = lu.LocationId \n" +
                        "WHERE  lu.locationUnitId = @LocationUnitId and l.WarehouseId = @WarehouseId "

        /**
         * Counts assignments matching all three keys; this is the query behind LocUnitExists.
         */
        private const val CountLocUnitIdQuery = "SELECT count(*) FROM dbo_LocationUnit WHERE UnitId = @UnitId AND ProductId = @ProductId AND LocationId = @LocationId "
        /**
         * Selects the locations that hold a given product and unit.
         */
        private const val SelectLocationUnitIdQuery = "SELECT LocationId FROM dbo_LocationUnit WHERE UnitId = @UnitId AND ProductId = @ProductId"
        /**
         * Creates an assignment row; the LocationUnitId comes from getNewLUId in assignLocation.
         */
        private const val InsertLocationUnitQuery = "insert into dbo_LocationUnit(LocationUnitId, LocationId, UnitId, ProductId) values(@LocationUnitId, @LocationId, @UnitId, @ProductId)"
        /**
         * Moves an existing assignment row to a new location and unit; ProductId must also match,
         * so editing a row under a different product changes nothing.
         */
        private const val EditLocationUnitQuery = "update dbo_LocationUnit set LocationId = @LocationId, UnitId = @UnitId  WHERE LocationUnitId = @LocationUnitId AND ProductId = @ProductId"
        /**
         * Selects the largest LocationUnitId currently stored.
         */
        private const val SelectMaxLocationUnitId = "SELECT Max(LocationUnitId) FROM dbo_LocationUnit"
        /**
         * Deletes every assignment of the product at the location, across all units.
         */
        private const val DeleteLocationQuery="delete from dbo_LocationUnit where LocationId = @LocationId and ProductId = @ProductId"

        /**
         * Counts distinct assigned locations whose tree parent is 0, that is, locations that sit
         * directly under the root of the tree.
         */
        private const val countLvl1LocsQuery = "SELECT COUNT(DISTINCT l.LocationId) FROM dbo_Location l \n" +
                "INNER JOIN dbo_LocationUnit lu ON lu.LocationId = l.LocationId \n" +
                "INNER JOIN dbo_LocationTree lt ON lt.LocationId = l.LocationId \n" +
                "WHERE  lt.ParentLocationId =0 "
    }
}
