/*
 * Read-only access to tax rates in dbo_StawkaVat: find returns the first row matched by the
 * identity through bindParameters, and getEntityList returns all rows. Each row is mapped by
 * createEntity into a Tax marked Unchanged, and modify writes nothing and returns null.
 */
package pl.zallatia.android.wapromobile.repository.product;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.product.Tax;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class TaxRepository  extends BaseDbEntityRepository<EntityElement>
{
    private static final String SelectQuery = "Select TaxId, VatCode, Name, Rate, Active, Sort from dbo_StawkaVat ";
    /**
     * Resolved once in the constructor from the application's database manager and used by both
     * read methods.
     */
    private IDbConnector _connector = null;

    public TaxRepository(RepositoryIdentity identity) throws LibraryException, Exception
    {
        super(identity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Returns the first row matched by the identity, or null when no row matches.
     */
    @Override
    public EntityElement find(EntityIdentity identity) throws Exception
    {
        IDataReader reader = null;
        Tax tax = null;
        DbExecuteSingleQuery dbCommand = null;
        ArrayList<DbParameter> parameters = null;

        dbCommand = new DbExecuteSingleQuery();
        parameters = new ArrayList<DbParameter>();

        dbCommand.setQueryTemplate(bindParameters(SelectQuery, identity, parameters));
        dbCommand.setParameterList(parameters);

        reader = _connector.executeReader(dbCommand);

        // Only the first result row is mapped; any further matches are ignored.
        if (reader.nextResult())
        {
            tax = createEntity(reader);
        }

        reader.close();

        return tax;
    }

    /**
     * Returns an entry for every tax row in reader order; an empty table gives an empty list.
     */
    @Override
    public List<IEntityElement> getEntityList() throws Exception
    {
        List<IEntityElement> taxes = new ArrayList<IEntityElement>();
        DbExecuteSingleQuery dbCommand = null;
        String queryText = SelectQuery;

        IDataReader reader = null;

        try
        {
            dbCommand = new DbExecuteSingleQuery();
            dbCommand.setQueryTemplate(queryText);

            reader = _connector.executeReader(dbCommand);

            Tax tax = null;

            while (reader.nextResult())
            {
                tax = createEntity(reader);
                taxes.add(tax);
            }

            reader.close();
        }
        catch(Exception e)
        {
            throw e;
        }

        return taxes;
    }

    /**
     * TaxId and VatCode are read without a NULL check. Name, Rate, Active and Sort become null
     * when their column is NULL, and the entity is marked Unchanged so it is not seen as modified.
     */
    private Tax createEntity(IDataReader reader) throws Exception
    {
        Tax tax = null;
        try
        {
            int taxId = reader.getOrdinal("TaxId");
            int vatCode = reader.getOrdinal("VatCode");
            int name = reader.getOrdinal("Name");
            int rate = reader.getOrdinal("Rate");
            int active = reader.getOrdinal("Active");
            int sort = reader.getOrdinal("Sort");

            Integer taxIdValue = reader.getInt32(taxId);
            String vatCodeValue = reader.getString(vatCode);
            String nameValue = reader.isDBNull(name) ? null : reader.getString(name);
            BigDecimal rateValue = (reader.isDBNull(rate)) ? null : reader.getReal(rate);
            Integer activeValue = (reader.isDBNull(active)) ? null : reader.getInt32(active);
            Integer sortValue = (reader.isDBNull(sort)) ? null : reader.getInt32(sort);

            tax = new Tax(taxIdValue, vatCodeValue, nameValue, rateValue, activeValue, sortValue);

            tax.setState(EntityState.Unchanged);

        }
        catch(Exception e)
        {
            throw e;
        }
        return tax;
    }

    /**
     * Performs no database write for any input and always returns null.
     */
    @Override
    public EntityElement modify(EntityElement entityElement) throws Exception
    {
        return null;
    }
}
