/*
 * Builds the list of units a product can be verified in, as a parameterized SQL query fixed when
 * the object is constructed. The init block runs prepareQuery, which reads the
 * CanChangeUnitWhileWerify setting through canShowFullList. When the setting is off, only each
 * warehouse row's base unit is listed; when it is on, the product's extra units, its trade unit
 * and its base unit are combined. The companion's createParameterList then builds the @-prefixed
 * parameters from the defaults and any matching filters.
 */
package pl.zallatia.android.wapromobile.repository.query

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityData
import ZallaTia.Data.DbType
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.DbParameterSingleValue
import pl.zallatia.android.wapromobile.WaproDictionary
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType

class ProductUnitWerifyListQuery(private val _entityData: EntityData?) // <summary>
// konstruktor klasy
// </summary>
// <param name="entityData">filtry</param>
    : DbExecuteSingleQuery() {
    init {
        // Runs once at construction, so the setting is read once per instance; changing it later
        // does not alter an existing query.
        prepareQuery()
    }

    /// <summary>
    // zwraca informację, czy parametr pozwala zmieniać jednostkę podczas weryfikacji
    // </summary>
    // <returns></returns>
    private fun canShowFullList(): Boolean {
        // Only the exact value 1 enables the full list; null, any other number, or an exception
        // from ParameterManager all fall through to false.
        try {
            val canChangeUnitWhileWerify = ParameterManager.getInteger(ParameterType.CanChangeUnitWhileWerify)
            if (canChangeUnitWhileWerify != null) {
                return canChangeUnitWhileWerify == 1
            }
        } catch (e: Exception) {
            // swallow
        }

        return false
    }

    /// <summary>
    // tworzy zapytanie SQL na podstawie szablonu
    // </summary>
    private fun prepareQuery() {
        // Both templates return ProductUniqueId, UnitId, ConversionRate, UnitName and
        // DivisibleText, with the dictionary's no or yes text inlined as a literal by Divisible;
        // coalesce makes a null @ProductUniqueId match every product. The full list unions three
        // branches: every ProductUnit row with its own rate, its Divisible falling back to the
        // unit's; the sale unit when @TradeOperation is 1, else the purchase unit, at rate 1.0
        // unless ProductUnit already has it; and the base unit when ProductUnit lacks it and the
        // previous branch yields nothing for the filter, because that subquery's pw and u are
        // fresh aliases.
        setQueryTemplate(
                (if (!canShowFullList()) {
                    "select pw.ProductUniqueId, u.UnitId as UnitId, 1.0 as ConversionRate, u.Name as UnitName, " + "case when u.Divisible = 0 then '" + WaproDictionary.NoButtonText + "' else '" + WaproDictionary.YesButtonText + "' end" + " as DivisibleText from dbo_ProductWarehouse pw, dbo_Unit u " + "where u.UnitId = pw.UnitId and pw.ProductUniqueId = coalesce( @ProductUniqueId, pw.ProductUniqueId ) "
                }
                else {
                    "select pu.ProductUniqueId, pu.UnitId as UnitId, pu.ConversionRate as ConversionRate, u.Name as UnitName, " + "case when coalesce( pu.Divisible, u.Divisible ) = 0" + " then '" + WaproDictionary.NoButtonText + "' else '" + WaproDictionary.YesButtonText + "' end as DivisibleText from dbo_ProductUnit pu, dbo_Unit u " + "where u.UnitId = pu.UnitId and pu.ProductUniqueId = coalesce( @ProductUniqueId, pu.ProductUniqueId ) " + "union all " + "select pw.ProductUniqueId, u.UnitId as UnitId, 1.0 as ConversionRate, u.Name as UnitName, " + "case when u.Divisible = 0 " + "then '" + WaproDictionary.NoButtonText + "' else '" + WaproDictionary.YesButtonText + "' end as DivisibleText " + "from dbo_ProductWarehouse pw, dbo_Unit u " + "where u.UnitId = case when @TradeOperation = 1 then pw.SaleUnitId else pw.PurchaseUnitId end " + "and pw.ProductUniqueId = coalesce( @ProductUniqueId, pw.ProductUniqueId ) " + "and not exists (" + "select null " + "from dbo_ProductUnit pu1 " + "where pu1.ProductUniqueId = pw.ProductUniqueId " + " and pu1.UnitId = (case when @TradeOperation = 1 then pw.SaleUnitId else pw.PurchaseUnitId end) " + ") " + "union all " + "select pw.ProductUniqueId, u.UnitId as UnitId, 1.0 as ConversionRate, u.Name as UnitName, " + "case when u.Divisible = 0 " + "then '" + WaproDictionary.NoButtonText + "' else '" + WaproDictionary.YesButtonText + "' end as DivisibleText " + "from dbo_ProductWarehouse pw, dbo_Unit u " + "where u.UnitId = pw.UnitId and pw.ProductUniqueId = coalesce( @ProductUniqueId, pw.ProductUniqueId ) " + "and not exists (" + "select null " + "from dbo_ProductUnit pu1 " + "where pu1.ProductUniqueId = pw.ProductUniqueId " + " and pu1.UnitId = pw.UnitId " + ") " + "and not exists (" + "select null " + "from dbo_ProductWarehouse pw, dbo_Unit u " + "where u.UnitId = case when @TradeOperation = 1 then pw.SaleUnitId else pw.PurchaseUnitId end " + "and pw.ProductUniqueId = coalesce( @ProductUniqueId, pw.ProductUniqueId ) " + "and not exists (" + "select null " + "from dbo_ProductUnit pu1 " + "where pu1.ProductUniqueId = pw.ProductUniqueId " + " and pu1.UnitId = (case when @TradeOperation = 1 then pw.SaleUnitId else pw.PurchaseUnitId end) " + ") " + ") " + "order by UnitId"
                })
        )
        try {
            val parameterList = ArrayList<QueryParameter>()
            parameterList.add(QueryParameter("ProductUniqueId", null, DbType.Integer))
            // The null ProductUniqueId default leaves the product filter open. TradeOperation 1
            // selects the sale unit in the full-list query, and any other supplied value selects
            // the purchase unit.
            parameterList.add(QueryParameter("TradeOperation", 1, DbType.Integer))
            addParameterListWithValue(
                    createParameterList(parameterList, _entityData))
        } catch (ex: Exception) {
            // On failure the trace is printed and no parameters are added to the query.
            ex.printStackTrace()
        }

    }

    companion object {
        /// <summary>
        // tworzy listę parametrów zapytania SQL
        // </summary>
        // <param name="entityData">filtry</param>
        // <returns>lista parametrów zapytania SQL</returns>
        @JvmStatic
        @Throws(Exception::class)
        fun createParameterList(parameters: List<QueryParameter>,
                                entityData: EntityData?): List<DbParameterSingleValue> {
            val parameterValues = ArrayList<DbParameterSingleValue>()
            // Values are looked up for a ProductWarehouse entity, and a parameter keeps its
            // default unless isEntityValueFromDataCollection reports a value for its name. For
            // example, a supplied ProductUniqueId of 42 replaces null, while an absent
            // TradeOperation stays 1.
            val entity = Entity(EntityType.ProductWarehouse.value)
            for (parameter in parameters) {
                val parameterName = parameter.name
                var parameterValue: Any? = parameter.value
                if (entityData != null) {
                    if (entityData.isEntityValueFromDataCollection(parameterName, entity)) {
                        parameterValue = entityData.getValue(entity, parameterName)
                    }
                }

                // The @ prefix matches the template's placeholders; the output keeps input order,
                // and an empty input gives an empty list.
                val parameterRecord = DbParameterSingleValue("@" + parameterName, parameter.type, parameterValue)
                parameterValues.add(parameterRecord)
            }

            return parameterValues
        }
    }
}
