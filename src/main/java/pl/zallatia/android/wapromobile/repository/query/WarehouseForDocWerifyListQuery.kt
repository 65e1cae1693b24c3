package pl.zallatia.android.wapromobile.repository.query

import ZallaTia.Data.SqlClient.DbExecuteSingleQuery

class WarehouseForDocWerifyListQuery()
    : DbExecuteSingleQuery() {

    init {
        prepareQuery()
    }

    /// <summary>
    // tworzy zapytanie SQL na podstawie szablonu
    // </summary>
    private fun prepareQuery() {
        // No filter or parameter is used, so every warehouse is returned.
        setQueryTemplate("select w.WarehouseId, w.Name, w.Symbol from dbo_Warehouse w")
    }
}
