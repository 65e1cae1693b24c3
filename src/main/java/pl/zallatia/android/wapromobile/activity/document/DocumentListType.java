/*
 * Four kinds of document lists: order, trade, warehouse and finance.
 */
package pl.zallatia.android.wapromobile.activity.document;

public enum DocumentListType {
    OrderList,
    TradeList,
    WarehouseList,
    FinanceList
}
