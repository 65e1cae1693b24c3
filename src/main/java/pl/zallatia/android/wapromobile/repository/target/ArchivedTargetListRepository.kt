/*
 * Exposes the targets whose TargetStatus is 2 as table-shaped Data for list screens. getData takes
 * its columns from createColumns and reads the rows through archivedTargetList. That property runs
 * one SQL query and maps each reader row to a Target in createEntity. getData then copies each
 * Target into a row array by the index constants in the companion object. The connector is fetched
 * once in init and reused by every query, and the index constants must stay in step with the order
 * of columns in createColumns, since rows are filled by position.
 */
package pl.zallatia.android.wapromobile.repository.target

import ZallaTia.Common.Entity.EntityData
import ZallaTia.Common.Entity.EntityState
import ZallaTia.Common.FilterManager
import ZallaTia.Common.Repository.ClientRequestInfo
import ZallaTia.Common.Repository.RepositoryIdentity
import ZallaTia.Common.SortManager
import ZallaTia.Common.SqlDateFormatter
import ZallaTia.Data.Data
import ZallaTia.Data.DataColumn
import ZallaTia.Data.DataColumnCollection
import ZallaTia.Data.DataSpecification
import ZallaTia.Data.DataTable
import ZallaTia.Data.IData
import ZallaTia.Data.IDataReader
import ZallaTia.Data.SqlClient.DataBaseManager
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.IDbConnector

import android.graphics.Color

import java.math.BigDecimal

import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.Configuration
import pl.zallatia.android.wapromobile.entity.target.Target
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository

class ArchivedTargetListRepository(repositoryIdentity: RepositoryIdentity?) : BaseListDbDataRepository() {
    private var _connector: IDbConnector? = null

    /**
     * Runs on construction, so the configured database must be reachable when the repository is
     * created; _connector is set here and is later dereferenced with !! in archivedTargetList.
     */
    init {
        identity = repositoryIdentity
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().applicationContext).getDbManager(Configuration.getDatabaseName()).dbConnector
    }

    /**
     * Delegates with no sort order and no filter.
     */
    override fun getData(clientInformation: ClientRequestInfo, entityData: EntityData?, dataSpecification: DataSpecification): IData {
       return getData(clientInformation,entityData, dataSpecification, null, null)
    }

    /**
     * Builds a new DataTable and queries the database again on every call. With no matching
     * targets it returns a Data that holds only the column definitions, and the given
     * specification is attached to the result unchanged.
     */
    override fun getData(clientInformation: ClientRequestInfo, entityData: EntityData?, dataSpecification: DataSpecification, orders: SortManager?, filterManager: FilterManager?): IData {
        val data = DataTable()
        val columns = createColumns()
        data.loadColumns(columns)
        val targetList = archivedTargetList
        for (target in targetList) {
            // Sized from the column collection so every column gets a slot; slots are filled by
            // the index constants, not by column name.
            val row = arrayOfNulls<Any>(columns.size())
            row[TargetIdIndex] = target.targetId
            row[NameIndex] = target.name
            row[DescriptionIndex] = target.description
            row[TargetTemplateIdIndex] = target.targetTemplateId
            row[TargetTemplateNameIndex] = target.targetTemplateName
            // Null dates stay null in the row; other dates are turned into text by
            // SqlDateFormatter.
            row[DateFromIndex] = if (target.dateFrom == null) null else SqlDateFormatter.format(target.dateFrom)
            row[DateToIndex] = if (target.dateTo == null) null else SqlDateFormatter.format(target.dateTo)
            row[TargetValueIndex] = target.targetValue
            row[CurrentValueIndex] = target.currentValue
            row[CurrentValueInPercentIndex] = target.currentValueInPercent
            // Every row gets an empty string in this column.
            row[CurrentValueInPercentFakeFirstRowIndex] = ""
            row[TimeInPercentIndex] = target.timeInPercent
            row[CurrentTimeInPercentIndex] = target.currentTimeInPercent
            // The query divides CurrentTimeInPercent by 100.0 and this column multiplies the
            // entity value by 100, so 0.45 becomes 45; a null value stays null.
            row[CurrentTimeInPercentNormalIndex] = target.currentTimeInPercent?.let { it.multiply(BigDecimal(100)) }
            row[TargetValueAndCurrentValueStringIndex] = target.targetValueAndCurrentValueString
            // Every row gets the same colour, packed by Color.rgb into one ARGB int.
            row[ColorIndex] = Color.rgb(19, 75, 137)
            data.loadDataRow(*row)
        }
        val dataObject = Data(data)
        dataObject.specification = dataSpecification
        return dataObject
    }

    /**
     * The order of the adds fixes each column's position: CurrentTimeInPercentNormal lands at 10
     * and CurrentValueInPercentFakeFirstRow at 15, which is what the index constants assume.
     */
    override fun createColumns(): DataColumnCollection {
        val columns = DataColumnCollection()
        columns.add(DataColumn("TargetId"))
        columns.add(DataColumn("Name"))
        columns.add(DataColumn("Description"))
        columns.add(DataColumn("TargetTemplateId"))
        columns.add(DataColumn("TargetTemplateName"))
        columns.add(DataColumn("DateFrom"))
        columns.add(DataColumn("DateTo"))
        columns.add(DataColumn("TargetValue"))
        columns.add(DataColumn("CurrentValue"))
        columns.add(DataColumn("CurrentValueInPercent"))
        columns.add(DataColumn("CurrentTimeInPercentNormal"))
        columns.add(DataColumn("TimeInPercent"))
        columns.add(DataColumn("CurrentTimeInPercent"))
        columns.add(DataColumn("TargetValueAndCurrentValueString"))
        columns.add(DataColumn("Color"))
        columns.add(DataColumn("CurrentValueInPercentFakeFirstRow"))
        return columns
    }

    /**
     * Each read of this property runs the query again and returns a new list, empty when no row
     * matches; the reader is closed after the last row has been read.
     */
    val archivedTargetList: List<Target>
        get() {
            val query = DbExecuteSingleQuery()
            query.queryTemplate = SelectQueryArchivedTargetList
            val reader = _connector!!.executeReader(query)
            val entities = mutableListOf<Target>()
            while (reader.nextResult()) {
                val entity = createEntity(reader)
                entities.add(entity)
            }
            reader.close()
            return entities
        }

    /**
     * Column positions are looked up by name, so they follow the aliases in
     * SelectQueryArchivedTargetList. Only the two dates are checked for database NULL.
     * TargetStatus is stored in the entity, but getData does not copy it into any row. The entity
     * is marked Unchanged because it matches the row it came from.
     */
    private fun createEntity(reader: IDataReader): Target {
        val targetIdIndex = reader.getOrdinal("TargetId")
        val nameIndex = reader.getOrdinal("Name")
        val descriptionIndex = reader.getOrdinal("Description")
        val targetTemplateIdIndex = reader.getOrdinal("TargetTemplateId")
        val targetTemplateNameIndex = reader.getOrdinal("TargetTemplateName")
        val dateFromIndex = reader.getOrdinal("DateFrom")
        val dateToIndex = reader.getOrdinal("DateTo")
        val targetValueIndex = reader.getOrdinal("TargetValue")
        val currentValueIndex = reader.getOrdinal("CurrentValue")
        val currentValueInPercentIndex = reader.getOrdinal("CurrentValueInPercent")
        val timeInPercentIndex = reader.getOrdinal("TimeInPercent")
        val currentTimeInPercentIndex = reader.getOrdinal("CurrentTimeInPercent")
        val targetStatusIndex = reader.getOrdinal("TargetStatus")
        val targetId = reader.getInt32(targetIdIndex)
        val name = reader.getString(nameIndex)
        val description = reader.getString(descriptionIndex)
        val targetTemplateId = reader.getInt32(targetTemplateIdIndex)
        val targetTemplateName = reader.getString(targetTemplateNameIndex)
        val dateFrom = if (reader.isDBNull(dateFromIndex)) null else reader.getDateTime(dateFromIndex)
        val dateTo = if (reader.isDBNull(dateToIndex)) null else reader.getDateTime(dateToIndex)
        val targetValue = reader.getReal(targetValueIndex)
        val currentValue = reader.getReal(currentValueIndex)
        val currentValueInPercent = reader.getReal(currentValueInPercentIndex)
        val timeInPercent = reader.getReal(timeInPercentIndex)
        val currentTimeInPercent = reader.getReal(currentTimeInPercentIndex)
        val targetStatus = reader.getInt32(targetStatusIndex)
        val entity = Target(targetId, name, description, targetTemplateId, targetTemplateName, dateFrom, dateTo, targetValue, currentValue, currentValueInPercent, timeInPercent, currentTimeInPercent, targetStatus)
        entity.state = EntityState.Unchanged
        return entity
    }

    companion object {
        /**
         * The three percent columns are divided by 100.0 in SQL, so a stored 80 arrives as 0.8.
         * The LEFT OUTER JOIN keeps targets that have no matching template, and for those
         * TargetTemplateName is NULL.
         */
        private const val SelectQueryArchivedTargetList = "SELECT T.TargetId, T.Name, T.Description, T.TargetTemplateId, TT.Name as TargetTemplateName, T.DateFrom, T.DateTo, T.TargetValue, T.CurrentValue," +
                " T.CurrentValueInPercent / 100.0 as CurrentValueInPercent," +
                " T.TimeInPercent / 100.0 as TimeInPercent," +
                " T.CurrentTimeInPercent / 100.0 as CurrentTimeInPercent," +
                " T.TargetStatus FROM dbo_Target T" +
                " LEFT OUTER JOIN dbo_TargetTemplate TT ON" +
                " TT.TargetTemplateId=T.TargetTemplateId" +
                " WHERE T.TargetStatus = 2"


        //Indexy kolumn w wierszu zwracanym przez getData
        private const val TargetIdIndex: Int = 0
        private const val NameIndex: Int = 1
        private const val DescriptionIndex: Int = 2
        private const val TargetTemplateIdIndex: Int = 3
        private const val TargetTemplateNameIndex: Int = 4
        private const val DateFromIndex: Int = 5
        private const val DateToIndex: Int = 6
        private const val TargetValueIndex: Int = 7
        private const val CurrentValueIndex: Int = 8
        private const val CurrentValueInPercentIndex: Int = 9
        private const val CurrentValueInPercentFakeFirstRowIndex: Int = 15
        private const val TimeInPercentIndex: Int = 11
        private const val CurrentTimeInPercentIndex: Int = 12
        private const val CurrentTimeInPercentNormalIndex: Int = 10
        private const val TargetValueAndCurrentValueStringIndex: Int = 13
        private const val ColorIndex: Int = 14
    }
}
