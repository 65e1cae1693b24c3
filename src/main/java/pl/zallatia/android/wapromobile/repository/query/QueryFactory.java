/*
 * Maps a repository identity to the list query object that reads that repository's rows. The
 * identity's numeric id is resolved through RepositoryType.getType, and the resulting enum picks
 * which DbExecuteSingleQuery subclass to construct. Every subclass gets the same EntityData, and
 * the query classes shown here build their SQL template and parameters inside their constructors.
 * Repository types without a case yield null, so callers must check the result before running it.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.document.bills.BillsListQuery;
import pl.zallatia.android.wapromobile.repository.document.financeDoc.FinanceDocumentListQuery;
import pl.zallatia.android.wapromobile.repository.document.orderDoc.OrderDocumentListQuery;
import pl.zallatia.android.wapromobile.repository.document.tradeDoc.TradeDocumentListQuery;
import pl.zallatia.android.wapromobile.repository.document.warehouseDoc.WarehouseDocumentListQuery;

public class QueryFactory
{
    /**
     * Returns a new query object on every call, or null when the resolved type has no case below.
     * A null entityData is passed straight through. Among the shown queries, the unit, message and
     * warehouse lists test it for null, and the route kind, tax and till lists ignore it.
     */
    public static DbExecuteSingleQuery getQuery(RepositoryIdentity identity, EntityData entityData)
    {
        DbExecuteSingleQuery query;

        // RepositoryType.getType must return a non-null value here. Switching on a null enum
        // throws NullPointerException before any case runs.
        switch (RepositoryType.getType(identity.getId())){
            case CustomerList:
                query = new CustomerListQuery(entityData);
                break;
            case ProductWarehouseList:
                query = new ProductWarehouseListQuery(entityData);
                break;
            case ProductStockList:
                query = new ProductStockListQuery(entityData);
                break;
            case ProductPriceList:
                query = new ProductPriceListQuery(entityData);
                break;
            case ProductUnitList:
                query = new ProductUnitListQuery(entityData);
                break;
            case ProductTypeList:
                query = new ProductTypeListQuery(entityData);
                break;
            case FinancialDocumentList:
                query = new FinanceDocumentListQuery(entityData);
                break;
            case WarehouseDocumentList:
                query = new WarehouseDocumentListQuery(entityData);
                break;
            case TradeDocumentList:
                query = new TradeDocumentListQuery(entityData);
                break;
            case OrderDocumentList:
                query = new OrderDocumentListQuery(entityData);
                break;
            // OrderProducerList has its own query class, separate from OrderDocumentList, although
            // RepositoryInfoFactory keys both by DocumentId.
            case OrderProducerList:
                query = new OrderProducerDocumentListQuery(entityData);
                break;
            case WarehouseList:
                query = new WarehouseListQuery(entityData);
                break;
            case BillsList:
                query = new BillsListQuery(entityData);
                break;
            case ProductCategoryList:
                query = new ProductCategoryListQuery(entityData);
                break;
            case CustomerClassificationList:
                query = new CustomerClassifacitionListQuery(entityData);
                break;
            case CustomerGroupList:
                query = new CustomerGroupListQuery(entityData);
                break;
            case CountryRegion:
                query = new CountryRegionListQuery(entityData);
                break;
            case UserMessageList:
                query = new UserMessageListQuery(entityData);
                break;
            case PaymentFormList:
                query = new PaymentFromListQuery(entityData);
                break;
            case PaymentFormListAudited:
                query = new PaymentFormListAuditedQuery(entityData);
                break;
            case PaymentFormListActive:
                query = new PaymentFormListActiveQuery(entityData);
                break;
            case CustomerContactList:
                query = new CustomerContactListQuery(entityData);
                break;
            case CustomerBankAccountList:
                query = new CustomerBankAccountListQuery(entityData);
                break;
            case RouteKindList:
                query = new RouteKindListQuery(entityData);
                break;
            case TillList:
                query = new TillListQuery(entityData);
                break;
            case DataCalendarRoutesList:
                query = new CalendarRoutesListQuery(entityData);
                break;
            case UnitList:
                query = new UnitListQuery(entityData);
                break;
            case PriceList:
                query = new PriceListQuery(entityData);
                break;
            case IndividualPriceSource:
                query = new IndividualPriceSourceListQuery(entityData);
                break;
            case TaxList:
                query = new TaxListQuery(entityData);
                break;
            case CurrencyList:
                query = new CurrencyListQuery(entityData);
                break;
            // Any repository type not listed above lands here. A new RepositoryType value needs
            // its own case before it can be queried; until then callers get null.
            default:
                query = null;
                break;
        }

        return query;
    }
}
