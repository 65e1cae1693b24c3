/*
 * Loads currency rows (CurrencyId, Symbol, Rate) from dbo_Currency through a database connector
 * resolved once from the application's configured database when the repository is built. Each row
 * read through the private mapper becomes a Currency entity marked Unchanged.
 */
package pl.zallatia.android.wapromobile.repository.currency;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.math.BigDecimal;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.currency.Currency;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class CurrencyRepository extends BaseDbEntityRepository<EntityElement> {

    private IDbConnector _connector = null;

    public CurrencyRepository(RepositoryIdentity identity) throws Exception {
        super(identity);
        // The connector is looked up from the application context and the configured database name
        // once per instance, and every query this repository runs goes through it.
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        return null;
    }


    /**
     * Columns are resolved by name, so the column order in SelectQuery does not matter. Only
     * Symbol is checked for NULL, so CurrencyId and Rate are read directly.
     */
    private Currency createEntity(IDataReader reader){
        int symbolo = reader.getOrdinal("Symbol");
        int currencyIdo = reader.getOrdinal("CurrencyId");
        int rateo = reader.getOrdinal("Rate");

        Integer currencyId = reader.getInt32(currencyIdo);
        String symbol = reader.isDBNull(symbolo) ? null : reader.getString(symbolo);
        BigDecimal rate = reader.getReal(rateo);

        Currency currency = new Currency(currencyId, symbol, rate);
        // Unchanged marks the entity as matching its stored row, so it is not taken as new or
        // edited.
        currency.setState(EntityState.Unchanged);
        return currency;
    }

    public static final String SelectQuery = "SELECT CurrencyId, Symbol, Rate FROM dbo_Currency";
    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        return null;
    }
}
