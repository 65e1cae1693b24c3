/*
 * Maps rows of the local dbo_Company table to Company entities and writes them back. Every read
 * path runs SelectQuery on the shared connector and turns each row into a Company through
 * createEntity, which marks it Unchanged. Writes go through modify. It opens a transaction and
 * draws an id from the user pool when the entity has none. It then dispatches on the entity state
 * to insertEntity or updateEntity, both of which build their parameters with createParams. Any
 * exception rolls the transaction back and is rethrown to the caller.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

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

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.dictionary.Company;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class CompanyRepository extends BaseDbEntityRepository<EntityElement>
{
    /**
     * Column list shared by find and both list methods. It includes Remarks, which InsertQuery and
     * UpdateQuery leave out, so this class only ever reads Remarks.
     */
    private static final String SelectQuery = "SELECT " +
    		"CompanyId, " +
    		"Name ," +
    		"FullName ," +
    		"Nip, " +
    		"Regon, " +
    		"PostalCode, " +
    		"City, " +
    		"Street, " +
    		"LocumNumber, " +
    		"Remarks, " +
    		"BankName, " +
    		"AccountNumber, " +
    		"DefaultTillId, " +
    		"PrintHeader, " +
    		"PrintFooter " +
    		"FROM dbo_Company";
    
     private static final String InsertQuery = "insert into dbo_Company (" +
    		 "CompanyId, " +
    		 "Name ," +
    		 "FullName ," +
    		 "Nip, " +
    		 "Regon, " +
    		 "PostalCode, " +
    		 "City, " +
    		 "Street, " +
    		 "LocumNumber, " +
    		 "BankName, " +
    		 "AccountNumber, " +
    		 "DefaultTillId, " +
    		 "PrintHeader, " +
    		 "PrintFooter) " +
    		 "values (" +
    		 "@CompanyId, " +
    		 "@Name ," +
    		 "@FullName ," +
    		 "@Nip, " +
    		 "@Regon, " +
    		 "@PostalCode, " +
    		 "@City, " +
    		 "@Street, " +
    		 "@LocumNumber, " +
    		 "@BankName, " +
    		 "@AccountNumber, " +
    		 "@DefaultTillId, " +
    		 "@PrintHeader, " +
    		 "@PrintFooter)";
     
     private static final String UpdateQuery = "update dbo_Company set " +
    		 "CompanyId=@CompanyId, " +
    		 "Name=@Name, " +
    		 "FullName=@FullName, " +
    		 "Nip=@Nip, " +
    		 "Regon=@Regon, " +
    		 "PostalCode=@PostalCode, " +
    		 "City=@City, " +
    		 "Street=@Street, " +
    		 "LocumNumber=@LocumNumber, " +
    		 "BankName=@BankName, " +
    		 "AccountNumber=@AccountNumber, " +
    		 "DefaultTillId=@DefaultTillId, " +
    		 "PrintHeader=@PrintHeader, " +
    		 "PrintFooter=@PrintFooter " +
    		 "where CompanyId = @CompanyId";
	    
	/**
	 * Assigned once in the constructor; every query and transaction in this repository runs on
	 * this connector.
	 */
	private IDbConnector _connector = null;
	
	public CompanyRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception
	{
		super(repositoryIdentity);
		// Resolves the connector through the application context and the configured database name,
		// so all repositories built this way share that database.
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		Company company = null;
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		List<DbParameter> lstParameters = new ArrayList<DbParameter>();
		// bindParameters from the base repository returns the query text to run for this identity
		// and fills lstParameters; the two are used together below.
		String selectQuery = bindParameters(SelectQuery, entityIdentity, lstParameters);
		query.setQueryTemplate(selectQuery);
		query.setParameterList(lstParameters);
		
		IDataReader reader = _connector.executeReader(query);
		// Only the first row is mapped. With no row the method returns null, and any further rows
		// are ignored.
		if (reader.nextResult())
		{
			company = createEntity(reader);
		}
		
		// The reader is closed before returning so the connector can run the next query.
		reader.close();
		
		return company;
	}
	
	/**
	 * Builds one Company from the reader's current row; callers must already have advanced the
	 * reader with nextResult.
	 */
	private Company createEntity(IDataReader reader)
	{
		int companyIdOrdinal = reader.getOrdinal("CompanyId");
		int companyNameOrdinal = reader.getOrdinal("Name");
		int companyFullNameOrdinal = reader.getOrdinal("FullName");
		int nipOrdinal = reader.getOrdinal("Nip");
		int regonOrdinal = reader.getOrdinal("Regon");
		int postalCodeOrdinal = reader.getOrdinal("PostalCode");
		int cityOrdinal = reader.getOrdinal("City");
		int streetOrdinal = reader.getOrdinal("Street");
		int locumNumberOrdinal = reader.getOrdinal("LocumNumber");
		int remarksOrdinal = reader.getOrdinal("Remarks");
		int bankNameOrdinal = reader.getOrdinal("BankName");
		int accountNumberOrdinal = reader.getOrdinal("AccountNumber");
		int defaultTillIdOrdinal = reader.getOrdinal("DefaultTillId");
		int printHeaderOrdinal = reader.getOrdinal("PrintHeader");
		int printFooterOrdinal = reader.getOrdinal("PrintFooter");
		
		// CompanyId and Name are read without a DBNull check, so every row is expected to have
		// both; each other column maps NULL to a Java null.
		Integer companyId = reader.getInt32(companyIdOrdinal);
		String companyName = reader.getString(companyNameOrdinal);
		String companyFullName = reader.isDBNull(companyFullNameOrdinal) ? null : reader.getString(companyFullNameOrdinal);
		String nip = reader.isDBNull(nipOrdinal) ? null : reader.getString(nipOrdinal);
		String regon = reader.isDBNull(regonOrdinal) ? null : reader.getString(regonOrdinal);
		String postalCode = reader.isDBNull(postalCodeOrdinal) ? null : reader.getString(postalCodeOrdinal);
		String city = reader.isDBNull(cityOrdinal) ? null : reader.getString(cityOrdinal);
		String street = reader.isDBNull(streetOrdinal) ? null : reader.getString(streetOrdinal);
		String locumNumber = reader.isDBNull(locumNumberOrdinal) ? null : reader.getString(locumNumberOrdinal);
		String remarks = reader.isDBNull(remarksOrdinal) ? null : reader.getString(remarksOrdinal);
		String bankName = reader.isDBNull(bankNameOrdinal) ? null : reader.getString(bankNameOrdinal);
		String accountNumber = reader.isDBNull(accountNumberOrdinal) ? null : reader.getString(accountNumberOrdinal);
		Integer defaultTillId = reader.isDBNull(defaultTillIdOrdinal) ? null : reader.getInt32(defaultTillIdOrdinal);
		// Windows line breaks in the header and footer become '#' markers, e.g. "Shop\r\nMain St"
		// turns into "Shop#Main St"; a lone "\n" is left as it is.
		String printHeader = reader.isDBNull(printHeaderOrdinal) ? null : reader.getString(printHeaderOrdinal).replace("\r\n", "#");
		String printFooter = reader.isDBNull(printFooterOrdinal) ? null : reader.getString(printFooterOrdinal).replace("\r\n", "#");
		
		Company company = new Company(companyId,companyName,companyFullName, nip,regon,postalCode,city,street,locumNumber,remarks,bankName,accountNumber,defaultTillId,printHeader,printFooter);
		// A freshly loaded entity matches the database, so it is marked Unchanged; modify then
		// writes nothing for it until its state changes.
		company.setState(EntityState.Unchanged);
		
		return company;
	}

	@Override
	public List<IEntityElement> getEntityList() throws Exception
	{
		// Returns every company in table order as an empty list when the table is empty, never
		// null.
		List<IEntityElement> lstCompany = new ArrayList<IEntityElement>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        query.setQueryTemplate(SelectQuery);
        IDataReader reader = _connector.executeReader(query);

        while (reader.nextResult())
        {
            Company company = createEntity(reader);            
            
            lstCompany.add(company);
        }

        reader.close();

        return lstCompany;
	}	
	
	@Override
	public SparseArray<IEntityElement> getEntityCollection() throws Exception
	{
		SparseArray<IEntityElement> lstCompany = new SparseArray<IEntityElement>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        query.setQueryTemplate(SelectQuery);
        IDataReader reader = _connector.executeReader(query);

        while (reader.nextResult())
        {
            Company company = createEntity(reader);            
            
            // Keyed by CompanyId; SparseArray.put replaces an existing key, so a repeated id keeps
            // only the last row read.
            lstCompany.put(company.getCompanyId(),company);
        }

        reader.close();

        return lstCompany;
	}

	@Override
	public EntityElement modify(EntityElement entity) throws Exception 
	{
		try
		{
			// Opens the outer transaction; insertEntity and updateEntity each begin and commit
			// their own named transaction inside it.
			_connector.beginTransaction("CompanyRepository/modify");
			Company c = (Company)entity;
			Integer maxId = c.getCompanyId();
			
			UserPoolRepository userPoolRepository;
			
			// Only an entity with no id gets a fresh one. For example, if the pool returns 7, the
			// pool is set to 8 and 7 is passed to insertEntity. This happens before the state
			// check, so the pool advances even for an Unchanged or Deleted entity without an id.
			if (maxId == null)
			{
				userPoolRepository = new UserPoolRepository(null);
				maxId = userPoolRepository.getNextId(UserPoolType.Company);
				userPoolRepository.setNextId(UserPoolType.Company, maxId+1);
			}
			
			// New rows are inserted under maxId, Changed rows are updated by their own id, and
			// Deleted or Unchanged entities fall through with no statement but still commit.
			switch (entity.getState()) 
			{
			case New:
				entity = insertEntity(c,maxId);
				break;
			case Changed:
				entity = updateEntity(c);
				break;
			case Deleted:
			case Unchanged:
	            break;
	        default:
	            // Any other state raises a translated LibraryException, which the catch below
	            // turns into a rollback.
	            throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
			}
			_connector.commitTransaction();
			return entity;
		}
		catch (Exception ex) 
		{
			// Undoes whatever the nested insert or update and the pool update did within this
			// transaction, then rethrows the original exception unchanged.
			_connector.rollbackTransaction();
			throw ex;
		}	    
	}
    
	/**
	 * Inserts under the given id and copies that id onto the entity only after the statement has
	 * run, so a failed insert leaves the entity's id as it was.
	 */
	protected Company insertEntity(Company c,int maxId) throws Exception
	{
		DbExecuteSingleQuery query = null;	    	
		try
        {
            _connector.beginTransaction("CompanyRepository/insertEntity");
            query = new DbExecuteSingleQuery();
            query.setQueryTemplate(InsertQuery);
        	query.setParameterList(createParams(c,maxId));

            _connector.executeNonQuery(query);
            c.setCompanyId(maxId);
            Logger.logMessage(Logger.LogType.Warning,Integer.toString(maxId));
            _connector.commitTransaction();
            // Set after commit, so the entity reports Unchanged only once the row is stored.
            c.setState(EntityState.Unchanged);
            return c;
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
            _connector.rollbackTransaction();
            throw ex;
        }
	}
	
	protected Company updateEntity(Company c) throws Exception
	{
		DbExecuteSingleQuery query = null;
		try
		{
	        _connector.beginTransaction("CompanyRepository/updateEntity");
	        // Unboxing the id requires a Changed entity to already carry a CompanyId; a null id
	        // throws here, inside the try, and is rolled back.
	        final int companyId = c.getCompanyId();
        	query = new DbExecuteSingleQuery();
            query.setQueryTemplate(UpdateQuery);
            query.setParameterList(createParams(c,companyId));
            
            _connector.executeNonQuery(query);

            c.setState(EntityState.Unchanged);
            _connector.commitTransaction();

            return c;
		}
		catch (Exception e) 
		{
			_connector.rollbackTransaction();
			throw e;
		}
	}
	/**
	 * Builds the parameter list shared by InsertQuery and UpdateQuery. The id comes from maxId
	 * rather than the entity, which lets insertEntity supply a pool id. DefaultTillId and the text
	 * fields may be null.
	 */
	private List<DbParameter> createParams(Company c,int maxId) 
	{
		List<DbParameter> lstParameters = new ArrayList<DbParameter>();
		lstParameters.add(createParameter("@CompanyId", DbType.Integer, maxId));
		lstParameters.add(createParameter("@Name", DbType.Text, c.getCompanyName()));
		lstParameters.add(createParameter("@FullName", DbType.Text, c.getCompanyFullName()));
		lstParameters.add(createParameter("@Nip", DbType.Text, c.getNip()));
		lstParameters.add(createParameter("@Regon", DbType.Text, c.getRegon()));
		lstParameters.add(createParameter("@PostalCode", DbType.Text, c.getPostalCode()));
		lstParameters.add(createParameter("@City", DbType.Text, c.getCity()));
		lstParameters.add(createParameter("@Street", DbType.Text, c.getStreet()));
		lstParameters.add(createParameter("@LocumNumber", DbType.Text, c.getLocumNumber()));
		lstParameters.add(createParameter("@BankName", DbType.Text, c.getBankName()));
		lstParameters.add(createParameter("@AccountNumber", DbType.Text, c.getAccountNumber()));
		lstParameters.add(createParameter("@DefaultTillId", DbType.Integer, c.getDefaultTillId()));
		lstParameters.add(createParameter("@PrintHeader", DbType.Text, c.getPrintHeader()));
		lstParameters.add(createParameter("@PrintFooter", DbType.Text, c.getPrintFooter()));
		
		return lstParameters;

	}
}
