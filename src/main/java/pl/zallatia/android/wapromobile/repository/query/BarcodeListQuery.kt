/*
 * Builds a fixed query with no parameters, run once during construction, that returns every
 * dbo_Barcode row with its ids, code, unit, default quantity and description.
 */
package pl.zallatia.android.wapromobile.repository.query

import ZallaTia.Common.Entity.EntityData
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery

class BarcodeListQuery(entityData: EntityData?) : DbExecuteSingleQuery() {
    private val _entityData: EntityData?

    init {
        _entityData = entityData
        prepareQuery()
    }

    private fun prepareQuery() {
        setQueryTemplate("select BarcodeId, WarId, BarCode, ProductId, UnitId, DefQuantity, Description from dbo_Barcode")

    }
}
