/*
 * Lists the barcodes of one product with their unit and warehouse names, skipping rows flagged as
 * deleted by a mobile user. The constructor sets the SQL, then binds @ProductId taken from the
 * ProductWarehouse entity. A LibraryException is printed, not rethrown.
 */
package pl.zallatia.android.wapromobile.repository.query

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityData
import ZallaTia.Common.Exception.LibraryException
import ZallaTia.Data.DbType
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.DbParameterSingleValue

import pl.zallatia.android.wapromobile.entity.EntityType

class ProductBarcodeListQuery(entityData: EntityData?) : DbExecuteSingleQuery() {
    init {
        try {
            prepareQuery(entityData)
        } catch (e: LibraryException) {
            e.printStackTrace()
        }

    }

    @Throws(LibraryException::class)
    private fun prepareQuery(entityData: EntityData?) {
        val selectQuery = StringBuilder()
        // Unit uses the barcode's own unit name. When that is null, or no unit row matches, it
        // falls back to the unit of the product-warehouse row with the same product and warehouse.
        selectQuery.append("select B.BarCode as Name, case when ifnull(U.Name,'null') = 'null' then U2.Name else U.Name end as Unit, B.DefQuantity as DefQuantity, B.Description as Description, B.BarcodeId as BarcodeId, w.Name as WarName ")
        selectQuery.append("from dbo_Barcode B ")
        selectQuery.append("left join dbo_ProductWarehouse P on P.ProductId = B.ProductId AND P.WarehouseId = B.WarId ")
        selectQuery.append("left join dbo_unit U on U.UnitId = B.UnitId ")
        selectQuery.append("left join dbo_unit U2 on U2.UnitId = P.UnitId ")
        selectQuery.append("left join dbo_Warehouse w on B.WarId = w.WarehouseId ")
        // A null deletion flag counts as not deleted.
        selectQuery.append("where B.ProductId = @ProductId and IFNULL(B.IsDeletedByMobUser,0) = 0 ")
        setQueryTemplate(selectQuery.toString())

        // The id defaults to 0 without entity data. If getValue throws, the template stays set and
        // no parameter is bound.
        var productId: Int? = 0

        if (entityData != null) {
            productId = entityData.getValue(Entity(EntityType.ProductWarehouse.value), "ProductId") as Int?
        }

        val parameterList = ArrayList<DbParameterSingleValue>()
        parameterList.add(DbParameterSingleValue("@ProductId", DbType.Integer, productId))

        addParameterListWithValue(parameterList)
    }
}
