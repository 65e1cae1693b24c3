/*
 * Maps rows of the dbo_CustomerContact table to CustomerContact entities and writes them back
 * through one database connector, resolved in the constructor from the configured database. Reads
 * pass SelectQuery and the caller's EntityIdentity to bindParameters, run the resulting query, and
 * turn each reader row into an entity marked Unchanged. Writes enter through modify, which opens a
 * transaction, draws a contact id from the user pool when the entity has none, and then inserts,
 * updates or deletes according to the entity state. Insert and update first reset the default flag
 * on all of the customer's contacts when the saved contact is the default, so the write that
 * follows leaves it as the customer's only default.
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
import pl.zallatia.android.wapromobile.entity.customer.CustomerContact;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class CustomerContactRepository extends BaseDbEntityRepository<EntityElement>
{
	/**
	 * Columns are read by name in createEntity. find, getEntityList and getCustomerContactList all
	 * pass this text to bindParameters together with the caller's EntityIdentity.
	 */
	private static final String SelectQuery = "select ContactId, CustomerId, IsDefault, Position, FirstName, LastName, PhoneNo, CellPhoneNo, Fax, Email, Remarks from dbo_CustomerContact ";
	/**
	 * Resets every contact of one customer, including the one about to be written.
	 * updateCustomerContact runs it before the insert or update that sets the new default flag.
	 */
	private static final String UpdateAllCustomerContactQuery = "update dbo_CustomerContact set IsDefault = 0 where CustomerId = @CustomerId";

	public CustomerContactRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception
	{
		super(repositoryIdentity);
		// Resolved once per repository instance. Every query, reader and transaction in this class
		// goes through this connector.
		this._connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	/**
	 * The placeholder names must match those built in createParams, which supplies all eleven
	 * values.
	 */
	private static final String InsertQuery = "insert into dbo_CustomerContact( ContactId, CustomerId, IsDefault, Position, FirstName, LastName, PhoneNo, CellPhoneNo, Fax, Email, Remarks ) values( @ContactId, @CustomerId, @IsDefault, @Position, @FirstName, @LastName, @PhoneNo, @CellPhoneNo, @Fax, @Email, @Remarks) ";
	/**
	 * Rows are matched on the pair ContactId and CustomerId, so both must be set on the entity. A
	 * contact whose customer id differs from the stored one updates nothing.
	 */
	private static final String UpdateQuery = "update dbo_CustomerContact set IsDefault = @IsDefault, Position = @Position, FirstName = @FirstName, LastName = @LastName, PhoneNo = @PhoneNo, CellPhoneNo = @CellPhoneNo, Fax = @Fax, Email = @Email, Remarks = @Remarks where ContactId = @ContactId and CustomerId = @CustomerId";
	/**
	 * Matches on the same ContactId and CustomerId pair as UpdateQuery.
	 */
	private static final String DeleteQuery = "delete from dbo_CustomerContact where ContactId = @ContactId and CustomerId = @CustomerId";
	private static final String SelectExistsDefaultContact = "Select 1 from dbo_CustomerContact where IsDefault=1 And CustomerId=@CustomerId And ContactId<>coalesce(@ContactId, -1)";
	/**
	 * Has no ordering. findDefault keeps only the first row the reader returns.
	 */
	private static final String SelectFirstDefault = "select ContactId, CustomerId, IsDefault, Position, FirstName, LastName, PhoneNo, CellPhoneNo, Fax, Email, Remarks from dbo_CustomerContact where CustomerId = @CustomerId and IsDefault = 1";


	private IDbConnector _connector = null;

	/**
	 * Ordinals are looked up by column name, so the column order in the select can change freely.
	 * ContactId, CustomerId and IsDefault are read without a null check. Each text column becomes
	 * null when the stored value is DB null.
	 */
	private CustomerContact createEntity(IDataReader rdr) throws Exception
	{
		final int indexContactId =  rdr.getOrdinal("ContactId");
		final int indexCustomerId =  rdr.getOrdinal("CustomerId");
		final int indexIsDefault = rdr.getOrdinal("IsDefault");
		final int indexPosition = rdr.getOrdinal("Position");
		final int indexFirstName = rdr.getOrdinal("FirstName");
		final int indexLastName = rdr.getOrdinal("LastName");
		final int indexPhoneNo = rdr.getOrdinal("PhoneNo");
		final int indexCellPhoneNo = rdr.getOrdinal("CellPhoneNo");
		final int indexFax = rdr.getOrdinal("Fax");
		final int indexEmail = rdr.getOrdinal("Email");
		final int indexRemarks = rdr.getOrdinal("Remarks");

		final Integer contactId = rdr.getInt32(indexContactId);
		final Integer customerId = rdr.getInt32(indexCustomerId);
		final Boolean isDefault = rdr.getBoolean(indexIsDefault);
		final String position = rdr.isDBNull(indexPosition) ? null :rdr.getString(indexPosition);
		final String firstName = rdr.isDBNull(indexFirstName) ? null : rdr.getString(indexFirstName);
		final String lastName = rdr.isDBNull(indexLastName) ? null :rdr.getString(indexLastName);
		final String phoneNo = rdr.isDBNull(indexPhoneNo) ? null :rdr.getString(indexPhoneNo);
		final String cellPhoneNo = rdr.isDBNull(indexCellPhoneNo) ? null :rdr.getString(indexCellPhoneNo);
		final String fax = rdr.isDBNull(indexFax) ? null :rdr.getString(indexFax);
		final String email = rdr.isDBNull(indexEmail) ? null :rdr.getString(indexEmail);
		final String remarks = rdr.isDBNull(indexRemarks) ? null :rdr.getString(indexRemarks);

		final CustomerContact entity = new CustomerContact(contactId, customerId,isDefault,position, firstName, lastName, phoneNo, cellPhoneNo, fax, email, remarks);
		// Marked Unchanged so that modify performs no write for a contact that was loaded and not
		// edited.
		entity.setState(EntityState.Unchanged);
		return entity;
	}

	/**
	 * Returns the first matching row, or null when the query yields no rows. The reader is closed
	 * before returning.
	 */
	@Override
	public EntityElement find(EntityIdentity entityIdentity)
			throws Exception {
		final DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
		final List<DbParameter> parameterList = new ArrayList<DbParameter>();
		dbExecuteSingleQuery.setQueryTemplate(bindParameters(SelectQuery,
				entityIdentity, parameterList));
		dbExecuteSingleQuery.setParameterList(parameterList);
		final IDataReader rdr  = _connector.executeReader(dbExecuteSingleQuery);

		CustomerContact entity = null;
		if (rdr.nextResult())
			entity = createEntity(rdr);
		rdr.close();
		return entity;
	}

	/**
	 * Same query as find, but collects every row as an IEntityElement. The result is an empty list
	 * when nothing matches.
	 */
	@Override
	public List<IEntityElement> getEntityList(EntityIdentity entityIdentity)
			throws Exception {
		final  List<IEntityElement> entList = new ArrayList<IEntityElement>();
		final DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
		final List<DbParameter> parameterList = new ArrayList<DbParameter>();
		dbExecuteSingleQuery.setQueryTemplate(bindParameters(SelectQuery,
				entityIdentity, parameterList));
		dbExecuteSingleQuery.setParameterList(parameterList);
		final IDataReader rdr  = _connector.executeReader(dbExecuteSingleQuery);

		while (rdr.nextResult())
			entList.add(createEntity(rdr));
		rdr.close();
		return entList;
	}

	/**
	 * Works the same way as getEntityList, but returns the contacts with their concrete type, so
	 * callers avoid casting.
	 */
	public List<CustomerContact> getCustomerContactList(EntityIdentity entityIdentity) throws Exception
	{
			final  List<CustomerContact> entList = new ArrayList<CustomerContact>();
			final DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
			final List<DbParameter> parameterList = new ArrayList<DbParameter>();
			dbExecuteSingleQuery.setQueryTemplate(bindParameters(SelectQuery,
					entityIdentity, parameterList));
			dbExecuteSingleQuery.setParameterList(parameterList);
			final IDataReader rdr  = _connector.executeReader(dbExecuteSingleQuery);

			while (rdr.nextResult())
				entList.add(createEntity(rdr));
			rdr.close();
			return entList;
	}


	/**
	 * The contact id is passed separately because insertEntity stores the id drawn in modify
	 * rather than the entity's own value. deleteEntity builds its own two-parameter list instead.
	 */
	private List<DbParameter> createParams(CustomerContact cc, int contactId)
	{
		final List<DbParameter> listParams = new ArrayList<DbParameter>();
		listParams.add(createParameter("@ContactId",  DbType.Integer,  Integer.valueOf(contactId)));
		listParams.add(createParameter("@CustomerId",  DbType.Integer,  cc.getCustomerId()));
		listParams.add(createParameter("@IsDefault",  DbType.Boolean,  cc.isDefault()));
		listParams.add(createParameter("@Position",  DbType.Text,  cc.getPosition()));
		listParams.add(createParameter("@FirstName",  DbType.Text,  cc.getFirstName()));
		listParams.add(createParameter("@LastName",  DbType.Text,  cc.getLastName()));
		listParams.add(createParameter("@PhoneNo",  DbType.Text,  cc.getPhoneNo()));
		listParams.add(createParameter("@CellPhoneNo",  DbType.Text,  cc.getCellPhoneNo()));
		listParams.add(createParameter("@Fax",  DbType.Text,  cc.getFax()));
		listParams.add(createParameter("@Email",  DbType.Text,  cc.getEmail()));
		listParams.add(createParameter("@Remarks",  DbType.Text,  cc.getRemarks()));

		return listParams;
	}

	// A new default contact clears the default flag on all other contacts of the customer
	private void updateCustomerContact(CustomerContact cc) throws LibraryException
	{
		// When the contact is not the default, nothing is reset and existing defaults stay.
		// Otherwise the reset runs inside the caller's transaction, before the caller's own write.
		if (cc.isDefault()) {
			final DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();

			List<DbParameter> listParams = new ArrayList<DbParameter>();
			listParams.add(createParameter("@CustomerId", DbType.Integer, cc.getCustomerId()));
			dbExecuteSingleQuery.setParameterList(listParams);
			dbExecuteSingleQuery.setQueryTemplate(UpdateAllCustomerContactQuery);
			_connector.executeNonQuery(dbExecuteSingleQuery);

		}
	}

	/**
	 * Runs in its own transaction, nested in modify's. The reset has to come before the insert,
	 * otherwise the newly inserted default row would be cleared too. On failure it prints the
	 * stack trace, rolls back and rethrows the exception.
	 */
	protected CustomerContact insertEntity(CustomerContact cc, int currentId) throws Exception
	{
		try
		{
			_connector.beginTransaction("CustomerContactRepository/insertEntity");

			updateCustomerContact(cc);

			final DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
			dbExecuteSingleQuery.setQueryTemplate(InsertQuery);
			dbExecuteSingleQuery.setParameterList(createParams(cc, currentId));
			_connector.executeNonQuery(dbExecuteSingleQuery);

			// Set only after the insert succeeds, so the entity carries the id it was stored
			// under.
			cc.setContactId(currentId);

			Logger.logMessage(Logger.LogType.Warning, Integer.toString(currentId));

			_connector.commitTransaction();

			cc.setState(EntityState.Unchanged);
            return cc;
		} catch (Exception ex)
		{
			ex.printStackTrace();
			_connector.rollbackTransaction();
			throw ex;
		}
	}

	/**
	 * Uses the entity's own contact id, not one drawn in modify. For example, customer 5 has
	 * contacts 1 (default) and 2. Saving 2 as default first sets both to 0, and then UpdateQuery
	 * sets contact 2 back to 1.
	 */
	protected CustomerContact updateEntity(CustomerContact cc) throws Exception
	{
		try
		{
			_connector.beginTransaction("CustomerContactRepository/updateEntity");

			// Unboxed to int, so the entity must already carry a contact id when it is updated.
			final int currentId =   cc.getContactId();

			updateCustomerContact(cc);

			final DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
			dbExecuteSingleQuery.setQueryTemplate(UpdateQuery);
			dbExecuteSingleQuery.setParameterList(createParams(cc, currentId));
			_connector.executeNonQuery(dbExecuteSingleQuery);

			cc.setState(EntityState.Unchanged);

			_connector.commitTransaction();
		} catch (Exception ex){
			_connector.rollbackTransaction();
			throw ex;
		}

		return cc;
	}

	/**
	 * Opens no transaction of its own and runs inside modify's. Returns null, so modify returns
	 * null for a deleted contact.
	 */
	protected CustomerContact deleteEntity(CustomerContact cc) throws Exception
	{
		final DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
		List<DbParameter> listParams = new ArrayList<DbParameter>();
		listParams.add(createParameter("@ContactId",  DbType.Integer,  cc.getContactId()));
		listParams.add(createParameter("@CustomerId",  DbType.Integer,  cc.getCustomerId()));

		dbExecuteSingleQuery.setParameterList(listParams);
		dbExecuteSingleQuery.setQueryTemplate(DeleteQuery);
		_connector.executeNonQuery(dbExecuteSingleQuery);

		return null;
	}


	/**
	 * Opens the outer transaction that encloses the inner transactions of insertEntity and
	 * updateEntity. An unsupported state raises a LibraryException. Any exception rolls back and
	 * is rethrown.
	 */
	@Override
	public EntityElement modify(EntityElement entity) throws Exception
	{
		try
		{
			_connector.beginTransaction("CustomerContactRepository/modify");
			Integer contactId = ((CustomerContact)entity).getContactId();

			// An id is drawn for any state while the contact id is null, and the pool counter
			// moves forward by one. For example, with a next id of 40 the contact gets 40 and the
			// pool is set to 41. Only the New branch uses the drawn id.
			if (contactId == null)
			{
				final UserPoolRepository userPoolRepository = new UserPoolRepository(null);
				contactId = userPoolRepository.getNextId(UserPoolType.Contact);
				userPoolRepository.setNextId(UserPoolType.Contact, contactId.intValue() + 1);
			}

			switch (entity.getState())
			{
				case Unchanged:
					break;
				case New:
					entity =  insertEntity((CustomerContact) entity, contactId);
					break;
				case Changed:
					entity =  updateEntity((CustomerContact) entity);
					break;
				case Deleted:
					entity =   deleteEntity((CustomerContact) entity);
					break;
				default:
					// The error text is looked up through the dictionary under a fixed key, with a
					// built-in fallback text.
					throw new LibraryException(
							Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
			}

			_connector.commitTransaction();
		} catch (Exception ex)  {
			_connector.rollbackTransaction();
			throw ex;
		}

		return entity;
	}

	/**
	 * Returns null when the customer has no default contact. If several rows are flagged as
	 * default, only the first one returned is used.
	 */
	public CustomerContact findDefault(int customerId) throws Exception
	{
		final DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
		List<DbParameter> listParams = new ArrayList<DbParameter>();
		listParams.add(createParameter("@CustomerId",  DbType.Integer,  Integer.valueOf(customerId)));
		dbExecuteSingleQuery.setParameterList(listParams);
		dbExecuteSingleQuery.setQueryTemplate(SelectFirstDefault);

		CustomerContact contact = null;
		final IDataReader rdr  = _connector.executeReader(dbExecuteSingleQuery);

		if (rdr.nextResult())
			contact = createEntity(rdr);

		rdr.close();

		return contact;
	}

    /**
     * currentId may be null for a contact that is not yet saved (see SelectExistsDefaultContact).
     * Any row returned by executeOneRow means that some other contact of the customer is already
     * the default.
     */
    public boolean existsDefaultContact(int customerId, Integer currentId) throws LibraryException {
		DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
		List<DbParameter> listParams = new ArrayList<>();
		listParams.add(createParameter("@CustomerId",  DbType.Integer,  Integer.valueOf(customerId)));
		listParams.add(createParameter("@ContactId",  DbType.Integer,  currentId));
		dbExecuteSingleQuery.setParameterList(listParams);
		dbExecuteSingleQuery.setQueryTemplate(SelectExistsDefaultContact);
		Object result = _connector.executeOneRow(dbExecuteSingleQuery);

		return result != null;
    }
}
