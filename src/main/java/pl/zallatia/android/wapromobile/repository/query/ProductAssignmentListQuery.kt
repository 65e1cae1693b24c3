/*
 * Lists the products assigned to one product, ordered by AssOrder, with their amounts, unit and a
 * HighlightColor integer. The constructor sets the SQL and binds @ProductId from the
 * ProductWarehouse entity. A LibraryException is printed and not rethrown.
 */
package pl.zallatia.android.wapromobile.repository.query

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityData
import ZallaTia.Common.Exception.LibraryException
import ZallaTia.Data.DbType
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.DbParameterSingleValue

import android.graphics.Color

import pl.zallatia.android.wapromobile.entity.EntityType

class ProductAssignmentListQuery(entityData: EntityData?) : DbExecuteSingleQuery() {
    init {
        try {
            prepareQuery(entityData)
        } catch (e: LibraryException) {
            e.printStackTrace()
        }

    }

    @Throws(LibraryException::class)
    private fun prepareQuery(entityData: EntityData?) {
        // Type 'K' rows get Color.rgb(168, 25, 29), which is -5760739. All others get Color.BLACK,
        // which is -16777216. The left join keeps assignments whose assigned product is absent,
        // with a null Name.
        val selectQuery = "select P.Name as Name, PA.Amount as Amount, PA.MinAmount as MinAmount, PA.Unit as Unit, PA.AmountAssignment as AmountAssignment, case when PA.Type = 'K' then " + Color.rgb(168, 25, 29) + " else " + Color.BLACK + " end as HighlightColor from dbo_ProductAssignment PA left join dbo_Product P on P.ProductId = PA.ProductAssignedId where PA.ProductId = @ProductId order by PA.AssOrder"
        setQueryTemplate(selectQuery)

        // The id stays 0 when there is no entity data. Otherwise getValue's result replaces it and
        // must be an Int or null for the cast.
        var productId: Int? = 0

        if (entityData != null) {
            productId = entityData.getValue(Entity(EntityType.ProductWarehouse.value), "ProductId") as Int?
        }

        val parameterList = ArrayList<DbParameterSingleValue>()
        parameterList.add(DbParameterSingleValue("@ProductId", DbType.Integer, productId))

        addParameterListWithValue(parameterList)
    }
}
