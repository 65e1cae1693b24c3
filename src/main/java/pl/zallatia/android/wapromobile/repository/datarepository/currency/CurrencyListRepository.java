/*
 * Reads every row of the dbo_Currency table into Currency entities and returns them as a
 * three-column data table of id, symbol and rate. The constructor gets a database connector from
 * the shared database manager, and getCurrencyList uses it to run the select query. getData turns
 * that list into table rows whose positions follow the index constants. It overrides the base
 * column layout with its own three columns.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.currency;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.currency.Currency;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class CurrencyListRepository extends BaseListDbDataRepository
{
    /**
     * Set once in the constructor and used for every query; getCurrencyList needs the constructor
     * to have reached this assignment.
     */
    private IDbConnector _connector = null;

    private static final String SelectQueryCurrencyList =
            "SELECT CurrencyId, Symbol, Rate " +
                    "FROM dbo_Currency";

    // Column Indexes
    private static final int CurrencyIdIndex = 0;
    private static final int SymbolIndex = 1;
    private static final int RateIndex = 2;

    public CurrencyListRepository(RepositoryIdentity identity) throws Exception
    {
        setIdentity(identity);

        // The connector comes from the database named in Configuration, opened through the
        // application context.
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName())
                .getDbConnector();
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData dataSourceList, DataSpecification dataSpecification) throws Exception
    {
        // Forwards with no sort and no filter manager.
        return getData(clientRequestInfo, dataSourceList, dataSpecification, null, null);
    }

    @Override
    protected DataColumnCollection createColumns()
    {
        DataColumnCollection dataColumnCollection = new DataColumnCollection();
        dataColumnCollection.add(new DataColumn("CurrencyId"));
        dataColumnCollection.add(new DataColumn("Symbol"));
        dataColumnCollection.add(new DataColumn("Rate"));
        return dataColumnCollection;
    }


    /**
     * The sort and filter managers are not used here, so the table always holds every currency row
     * in the order the reader returns them.
     */
    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData dataSourceList, DataSpecification dataSpecification, SortManager sortManager, FilterManager filterManager) throws Exception
    {
        DataTable dataTable = new DataTable();
        DataColumnCollection columnCollection = createColumns();
        dataTable.loadColumns(columnCollection);

        List<Currency> list = getCurrencyList();
        for(Currency element : list)
        {
            // The array is sized from the column count, and the index constants place each value
            // in the column of the same position in createColumns.
            Object[] values = new Object[columnCollection.size()];
            values[CurrencyIdIndex] = element.getCurrencyId();
            values[SymbolIndex] = element.getSymbol();
            values[RateIndex] = element.getRate();

            dataTable.loadDataRow(values);
        }

        Data data = new Data(dataTable);
        data.setSpecification(dataSpecification);
        return data;
    }

    public List<Currency> getCurrencyList() throws Exception
    {
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        dbExecuteSingleQuery.setQueryTemplate(SelectQueryCurrencyList);
        IDataReader dataReader = _connector.executeReader(dbExecuteSingleQuery);
        List<Currency> list = new ArrayList<Currency>();
        // One Currency is built for each row the reader returns, and the reader is closed once the
        // loop ends.
        while(dataReader.nextResult())
        {
            list.add(createEntity(dataReader));
        }
        dataReader.close();
        return list;
    }

    private Currency createEntity(IDataReader dataReader) throws Exception
    {
        // Column positions are found by name for each row, so the query's column order does not
        // matter here.
        int currencyIdIndex = dataReader.getOrdinal("CurrencyId");
        int symbolIndex = dataReader.getOrdinal("Symbol");
        int rateIndex = dataReader.getOrdinal("Rate");

        Integer currencyId = dataReader.getInt32(currencyIdIndex);
        String symbol = dataReader.getString(symbolIndex);
        BigDecimal rate = dataReader.getReal(rateIndex);

        Currency currency = new Currency(currencyId, symbol, rate);
        // Marked Unchanged because the entity was just read from the database and has no edits
        // yet.
        currency.setState(EntityState.Unchanged);
        return currency;
    }
}
