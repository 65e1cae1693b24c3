/*
 * Reads and writes customer bank accounts in dbo_CustomerBankAccount, mapping each row to a
 * CustomerBankAccount entity marked Unchanged. find and getEntityList run one base SELECT whose
 * filter comes from the entity identity. modify is the write entry point: inside a transaction it
 * takes a new AccountId from the user pool when the entity has none, then sends the entity to
 * insert, update or delete by its state. Insert and update each open their own named transaction,
 * and when the written account is the default they first clear IsDefault on all of that customer's
 * accounts. getDefaultBank finds a customer's default account other than a given one.
 */
package pl.zallatia.android.wapromobile.repository.customer;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Logger;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.customer.CustomerBankAccount;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class CustomerBankAccountRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * Resolved once in the constructor from the configured database and shared by every query and
     * transaction in this instance.
     */
    private IDbConnector _connector = null;

    public CustomerBankAccountRepository(RepositoryIdentity identity) throws LibraryException, Exception {
        super(identity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Columns are resolved by name, so this works for every SELECT here that returns these seven
     * columns. BankNumber and Description are NULL-checked; the others are read directly and
     * expected to be present.
     */
    private CustomerBankAccount createEntity(IDataReader reader) throws Exception {
        int accountIdo = reader.getOrdinal("AccountId");
        int customerIdo = reader.getOrdinal("CustomerId");
        int bankNameo = reader.getOrdinal("BankName");
        int bankNumbero = reader.getOrdinal("BankNumber");
        int accountNumbero = reader.getOrdinal("AccountNumber");
        int isDefauto = reader.getOrdinal("IsDefault");
        int descriptiono = reader.getOrdinal("Description");

        Integer accountId = reader.getInt32(accountIdo);
        Integer customerId = reader.getInt32(customerIdo);
        String bankName = reader.getString(bankNameo);
        String bankNumber = reader.isDBNull(bankNumbero) ? null : reader.getString(bankNumbero);
        String accountNumber = reader.getString(accountNumbero);
        Boolean isDefault = reader.getBoolean(isDefauto);
        String description = reader.isDBNull(descriptiono) ? null : reader.getString(descriptiono);

        CustomerBankAccount customerBankAccount = new CustomerBankAccount(accountId, customerId, bankName, bankNumber, accountNumber, isDefault, description);
        customerBankAccount.setState(EntityState.Unchanged);
        return customerBankAccount;
    }

    /**
     * Has no WHERE clause. find and getEntityList pass it to bindParameters with the identity,
     * which returns the final template and fills the parameter list.
     */
    private static final String SelectQuery = "select AccountId, CustomerId, BankName, BankNumber, AccountNumber, IsDefault, Description from dbo_CustomerBankAccount ";
    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
        ArrayList<DbParameter> dbParameterList = new ArrayList<>();

        executeSingleQuery.setQueryTemplate(bindParameters(SelectQuery, identity, dbParameterList));
        executeSingleQuery.setParameterList(dbParameterList);
        IDataReader dataReader = _connector.executeReader(executeSingleQuery);
        // Only the first matching row is mapped; with no rows the result is null.
        CustomerBankAccount customerBankAccount = (dataReader.nextResult())? createEntity(dataReader): null;
        dataReader.close();
        return customerBankAccount;
    }

    @Override
    public List<IEntityElement> getEntityList(EntityIdentity identity) throws Exception {
        List<IEntityElement> records= new ArrayList<>();
        DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
        ArrayList<DbParameter> dbParameterList = new ArrayList<>();

        executeSingleQuery.setQueryTemplate(bindParameters(SelectQuery, identity, dbParameterList));
        executeSingleQuery.setParameterList(dbParameterList);
        IDataReader dataReader = _connector.executeReader(executeSingleQuery);
        // nextResult advances one row per call, so each row becomes one entity; with no rows the
        // returned list is empty.
        while(dataReader.nextResult()){
            records.add( createEntity(dataReader));
        }
        dataReader.close();
        return records;
    }


    private List<DbParameter> createParams(CustomerBankAccount item, int newIdentifier) {
        List<DbParameter> parameterList = new ArrayList<>();
        parameterList.add(createParameter("@AccountId", DbType.Integer, newIdentifier));
        parameterList.add(createParameter("@CustomerId", DbType.Integer, item.getCustomerId()));
        parameterList.add(createParameter("@BankName", DbType.Text, item.getBankName()));
        parameterList.add(createParameter("@BankNumber", DbType.Text, item.getBankNumber()));
        parameterList.add(createParameter("@AccountNumber", DbType.Text, item.getAccountNumber()));
        parameterList.add(createParameter("@IsDefault", DbType.Boolean, item.isDefault()));
        parameterList.add(createParameter("@Description", DbType.Text, item.getDescription()));
        return parameterList;
    }

    private static final String UpdateAllCustomerBankAccountQuery
            = "update dbo_CustomerBankAccount set IsDefault = 0 where CustomerId = @CustomerId";
    /**
     * Runs only when the account being written is the default. Clearing the flag on every account
     * of the customer before the write leaves the written row as the only default. A non-default
     * account changes no other rows.
     */
    private void updateCustomerBankAccount(final CustomerBankAccount bank) throws LibraryException {
        if (bank.isDefault()) {
            // Musi wczesniej setowac bank account (wszystkie) aby został tylko jeden
            DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
            List<DbParameter> parameterList = new ArrayList<>();
            parameterList.add(createParameter("@CustomerId", DbType.Integer, bank.getCustomerId()));
            executeSingleQuery.setParameterList(parameterList);
            executeSingleQuery.setQueryTemplate(UpdateAllCustomerBankAccountQuery);
            _connector.executeNonQuery(executeSingleQuery);
        }
    }

    private static final String InsertQuery
            = "insert into dbo_CustomerBankAccount( AccountId, CustomerId, BankName, BankNumber, AccountNumber, IsDefault, Description ) " +
            "values( @AccountId, @CustomerId, @BankName, @BankNumber, @AccountNumber, @IsDefault, @Description) ";
    /**
     * Each step runs inside a transaction named after this method: clearing other defaults,
     * inserting with newIdentifier, then setting the id on the item. State becomes Unchanged only
     * after commit. On any exception the transaction is rolled back and the exception rethrown, so
     * the item's state is left as it was.
     */
    protected CustomerBankAccount insertEntity(CustomerBankAccount item, int newIdentifier) throws Exception {
        try {
            _connector.beginTransaction("CustomerBankAccountRepository/insertEntity");
            updateCustomerBankAccount(item);
            DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
            executeSingleQuery.setQueryTemplate(InsertQuery);
            executeSingleQuery.setParameterList(createParams(item, newIdentifier));
            _connector.executeNonQuery(executeSingleQuery);
            item.setAccountId(newIdentifier);
            // Records the new account id in the log at Warning level.
            Logger.logMessage(Logger.LogType.Warning, Integer.toString(newIdentifier));
            _connector.commitTransaction();
            item.setState(EntityState.Unchanged);
            return item;
        }catch (Exception ex){
            ex.printStackTrace();
            _connector.rollbackTransaction();
            throw ex;
        }

    }

    private static final String UpdateQuery
            = "update dbo_CustomerBankAccount set " +
            "BankName = @BankName, BankNumber = @BankNumber, AccountNumber = @AccountNumber, IsDefault = @IsDefault, Description = @Description " +
            "where AccountId = @AccountId and CustomerId = @CustomerId";
    /**
     * The WHERE clause matches both AccountId and CustomerId, so an account whose CustomerId was
     * changed in memory matches no row. For example, account 5 stored under customer 7 but sent
     * with customer 8 updates nothing. CustomerId itself is never rewritten.
     */
    protected CustomerBankAccount updateEntity(CustomerBankAccount bank) throws Exception {
        try{
            _connector.beginTransaction("CustomerBankAccountRepository/updateEntity");
            int accountId = bank.getAccountId();
            updateCustomerBankAccount(bank);
            DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
            executeSingleQuery.setQueryTemplate(UpdateQuery);
            executeSingleQuery.setParameterList(createParams(bank,accountId));
            _connector.executeNonQuery(executeSingleQuery);
            bank.setState(EntityState.Unchanged);
            _connector.commitTransaction();
            return bank;
        }catch (Exception ex){
            _connector.rollbackTransaction();
            throw ex;
        }
    }

    private static final String DeleteQuery
            = "delete from dbo_CustomerBankAccount " +
            "where AccountId = @AccountId and CustomerId = @CustomerId";
    /**
     * Runs no transaction of its own, so when called from modify it is covered by modify's
     * transaction. It returns null, so modify returns null for a Deleted entity.
     */
    protected CustomerBankAccount deleteEntity(CustomerBankAccount item) throws Exception {
        DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
        List<DbParameter> parameterList = new ArrayList<>();
        parameterList.add(createParameter("@AccountId", DbType.Integer, item.getAccountId()));
        parameterList.add(createParameter("@CustomerId", DbType.Integer, item.getCustomerId()));
        executeSingleQuery.setParameterList(parameterList);
        executeSingleQuery.setQueryTemplate(DeleteQuery);
        _connector.executeNonQuery(executeSingleQuery);
        return null;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        try {
            _connector.beginTransaction("CustomerBankAccountRepository/modify");
            // The pool is consulted only when the entity has no id yet. For example, if the pool's
            // next id is 41, the entity gets 41 and the pool is set to 42. This also happens for
            // states other than New; only insertEntity uses the allocated value.
            Integer nextIdentyfikator = ((CustomerBankAccount) entity).getAccountId();
            if (nextIdentyfikator == null){
                UserPoolRepository userPoolRepository = new UserPoolRepository(null);
                nextIdentyfikator = userPoolRepository.getNextId(UserPoolType.BankAccount);
                userPoolRepository.setNextId(UserPoolType.BankAccount, ((nextIdentyfikator) + 1));
            }
            switch (entity.getState()) {
                case New:
                    entity = insertEntity((CustomerBankAccount)entity, nextIdentyfikator);
                    break;
                case Changed:
                    entity = updateEntity((CustomerBankAccount)entity);
                    break;
                case Deleted:
                    entity = deleteEntity((CustomerBankAccount)entity);
                    break;
                case Unchanged:
                    break;
                default:
                    // Thrown for any state not listed, with a translated message about an
                    // unsupported entity state. The catch below rolls back and rethrows it.
                    throw new LibraryException(
                            Dictionary.getInstance().translate(
                                    "dc955ec5-c701-496c-83c2-6c669dd84658",
                                    "Nieobsługiwany stan encji.",
                                    ContextType.Error));
            }
            // Commits only after the state branch has finished without an exception.
            _connector.commitTransaction();
        }catch (Exception ex){
            _connector.rollbackTransaction();
            throw ex;
        }
        return entity;
    }

    private static final String SelectExistsDefaultBank = "Select AccountId, CustomerId, BankName, BankNumber, AccountNumber, IsDefault, Description from dbo_CustomerBankAccount " +
            "where IsDefault=1 And CustomerId=@CustomerId And AccountId<>coalesce(@AccountId, -1)";

    /**
     * Returns a default account of the customer other than accountId, or null if there is none.
     * For example, if customer 7's default is account 3, then getDefaultBank(7, 3) gives null and
     * getDefaultBank(7, null) gives account 3. Only the first matching row is mapped.
     */
    public CustomerBankAccount getDefaultBank(Integer customerId, Integer accountId) throws Exception {
        DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
        List<DbParameter> parameterList = new ArrayList<>();
        parameterList.add(createParameter("@CustomerId", DbType.Integer, customerId));
        parameterList.add(createParameter("@AccountId", DbType.Integer, accountId));

        executeSingleQuery.setParameterList(parameterList);
        executeSingleQuery.setQueryTemplate(SelectExistsDefaultBank);
        IDataReader dataReader = _connector.executeReader(executeSingleQuery);
        CustomerBankAccount customerBankAccount = (dataReader.nextResult())? createEntity(dataReader): null;
        dataReader.close();
        return customerBankAccount;
    }
}
