/*
 * Hands out new record ids for the current user, with one counter per UserPoolType kept in
 * dbo_UserPool rows keyed by user, type and start date. The constructor fixes the user and their
 * global autoincrement number, which selects a block of PARTITION_SIZE ids for that user.
 * getNextId reads the newest pool row in effect now and the highest id already used in the
 * matching table inside the user's block, then returns whichever is further along, seeding a new
 * pool row when none exists. setNextId writes a value back to that same pool row. Every write runs
 * inside a transaction on the shared connector.
 */
package pl.zallatia.android.wapromobile.repository.userpool;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Logger;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.user.User;
import pl.zallatia.android.wapromobile.entity.userpool.UserPool;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class UserPoolRepository extends BaseDbEntityRepository<EntityElement>
{
	private static final String TAG = "Dumper";
	// ZMIENNE ===========================================================
	private static final Integer PARTITION_SIZE = 1000000;
	private final static String SelectQuery = "select UserId, Type, FromDate, NextValue from dbo_UserPool";
	private static final String InsertQuery = "insert into dbo_UserPool( UserId, Type, FromDate, NextValue ) values( @UserId, @Type, @FromDate, @NextValue )";
	/**
	 * Both update queries find a pool row by its full key of user, type and start date, and change
	 * only NextValue.
	 */
	private static final String UpdateQuery = "update dbo_UserPool set NextValue = @NextValue where UserId = @UserId and Type = @Type and FromDate = @FromDate ";
	private static final String UpdateUserPoolQuery = "update dbo_UserPool set NextValue = @NextValue where UserId = @UserId and Type = @Type and FromDate = @FromDate ";
	private static final String SelectUserPoolQuery = "select UserId, Type, FromDate, NextValue from dbo_UserPool where UserId = @UserId and Type = coalesce( @Type, Type ) and FromDate <= @FromDate order by FromDate desc limit 1";

	private static final String SelectCompanyIdQuery = "select max(CompanyId) from dbo_Company where CompanyId >= @MinId and CompanyId < @MaxId";
	private static final String SelectProductIdQuery = "select max(ProductId) from dbo_Product where ProductId >= @MinId and ProductId < @MaxId";
	private static final String SelectPriceIdQuery = "select max(PriceId) from dbo_Price where PriceId >= @MinId and PriceId < @MaxId";
	private static final String SelectProductWarehouseIdQuery = "select max(ProductUniqueId) from dbo_ProductWarehouse where ProductUniqueId >= @MinId and ProductUniqueId < @MaxId";
	private static final String SelectUnitIdQuery = "select max(UnitId) from dbo_Unit where UnitId >= @MinId and UnitId < @MaxId";
	private static final String SelectProductCategoryIdQuery = "select max(CategoryId) from dbo_ProductCategory where CategoryId >= @MinId and CategoryId < @MaxId";
	private static final String SelectMaxCustomerIdQuery = "select max(CustomerId) from dbo_Customer where CustomerId >= @MinId and CustomerId < @MaxId";
	private static final String SelectMaxContactIdQuery = "select max(ContactId) from dbo_CustomerContact where ContactId >= @MinId and ContactId < @MaxId";
	private static final String SelectMaxBankAccountIdQuery = "select max(AccountId) from dbo_CustomerBankAccount where AccountId >= @MinId and AccountId < @MaxId";
	private static final String SelectMaxDocumentIdQuery = "select max(DocumentId) from dbo_Document where DocumentId >= @MinId and DocumentId < @MaxId";
	private static final String SelectMaxDocumentDetailIdQuery = "select max(DocumentDetailId) from dbo_DocumentDetail where DocumentDetailId >= @MinId and DocumentDetailId < @MaxId";
	private static final String SelectMaxBillIdQuery = "select max(BillId) from dbo_Bill where BillId >= @MinId and BillId < @MaxId";
	private static final String SelectMaxFinDocumentIdQuery = "select max(FinDocId) from dbo_FinancialDocument where FinDocId >= @MinId and FinDocId < @MaxId";
	private static final String SelectMaxFinDocDetailIdQuery = "select max(FinDocDetailId) from dbo_FinancialDocDetail where FinDocDetailId >= @MinId and FinDocDetailId < @MaxId";
	private static final String SelectMaxRouteIdQuery = "select max(RouteId) from dbo_Route where RouteId >= @MinId and RouteId < @MaxId";
	private static final String SelectMaxDayReportIdQuery = "select max(DayReportId) from dbo_DayReport where DayReportId >= @MinId and DayReportId < @MaxId";
	private static final String SelectMaxSurveyResultIdQuery = "select max(SurveyResultId) from dbo_SurveyResult where SurveyResultId >= @MinId and SurveyResultId < @MaxId";
	private static final String SelectMaxGeolocationLogIdQuery = "select max(GeolocationLogId) from dbo_GeolocationLog where GeolocationLogId >= @MinId and GeolocationLogId < @MaxId";
	private static final String SelectPriceHistoryIdQuery = "select max(PriceHistoryId) from dbo_PriceHistory where PriceHistoryId >= @MinId and PriceHistoryId < @MaxId";
	private static final String SelectAttributeBinaryValueIdQuery = "select max(AttributeValueBinaryId) from dbo_AttributeValueBinary where AttributeValueBinaryId >= @MinId and AttributeValueBinaryId < @MaxId";

	/**
	 * Connection to the configured database, obtained once in the constructor and used by every
	 * query and transaction in this class.
	 */
	private IDbConnector _connector = null;
	/**
	 * Id of the user this instance serves; every pool read and write is limited to it.
	 */
	private final Integer _userId;
	/**
	 * Partition number for this user: its ids start at this value times PARTITION_SIZE plus one.
	 * It is read from the User entry in CachedDictionaryManager, so construction depends on that
	 * entry existing for _userId.
	 */
	private final Integer _globalAutoIncrement;

	// KONSTRUKTOR ==============================
	public UserPoolRepository(RepositoryIdentity repositoryIdentity)
			throws LibraryException, Exception
	{
		super(repositoryIdentity);

		DataBaseManager dataBaseManager = DataBaseManager
				.getInstance(Application.getInstance()
						.getApplication().getApplicationContext());

		_connector = dataBaseManager.getDbManager(Configuration
				.getDatabaseName()).getDbConnector();

		// The user id is read once from the application-wide context and kept in a final field, so
		// an instance keeps serving the user who was current when it was built.
		_userId = ApplicationContext.getInstance().getApplicationInfo().getUserId();
		Log.i(TAG, "UserPoolRepository/UserPoolRepository _userId.intValue()="+_userId.intValue());
		User user = (User) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.User, _userId);

		_globalAutoIncrement = user.getGlobalAutoincrement();
	}

	// METODY ====================================
	private UserPool createEntity(IDataReader dataReader) throws Exception
	{
		// Column positions are resolved by name, so any query that returns these four columns can
		// feed this method.
		int iUserId = dataReader.getOrdinal("UserId");
		int iType = dataReader.getOrdinal("Type");
		int iFromDate = dataReader.getOrdinal("FromDate");
		int iNextValue = dataReader.getOrdinal("NextValue");

        Integer userId = dataReader.getInt32(iUserId);
        Integer type = dataReader.getInt32(iType);
        Date fromDate = dataReader.getDateTime(iFromDate);
        Integer nextValue = dataReader.getInt32(iNextValue);

		return new UserPool(userId, type, fromDate, nextValue);
	}

	private List<DbParameter> createParams(UserPool entity, Integer userId, Integer type,
			Date fromDate, Integer nextValue)
	{
		List<DbParameter> parameterList = new ArrayList<DbParameter>();
		parameterList.add(createParameter("@UserId", DbType.Integer, userId));
		parameterList.add(createParameter("@Type", DbType.Integer, type));
		parameterList.add(createParameter("@FromDate", DbType.DateTime, fromDate));
		parameterList.add(new DbParameterSingleValue("@NextValue", DbType.Integer, nextValue));

		return parameterList;
	}

	/**
	 * Inserts one pool row in its own transaction and copies the key values onto userPool. The
	 * state flag is set to Unchanged only after the commit succeeds. On any failure the
	 * transaction is rolled back and the exception is rethrown.
	 */
	protected UserPool insertUserPool(UserPool userPool, Integer userId, Integer type, Date fromDate, Integer nexValue) throws Exception
	{
		try
		{
			this._connector.beginTransaction("UserPoolRepository/inserUserPool");

			DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
			dbExecuteSingleQuery.setQueryTemplate(InsertQuery);
			dbExecuteSingleQuery.setParameterList(createParams(userPool, userId, type, fromDate, nexValue));

			this._connector.executeNonQuery(dbExecuteSingleQuery);

			userPool.setUserId(userId);
			userPool.setType(type);
			userPool.setFromDate(fromDate);
			Logger.logMessage(Logger.LogType.Warning, Integer.toString(type));
			this._connector.commitTransaction();

			userPool.setState(EntityState.Unchanged);

			return userPool;
		}
		catch (Exception e)
		{
			this._connector.rollbackTransaction();
			throw e;
		}

	}

	/**
	 * Writes userPool's NextValue to the row that matches its user, type and start date, in its
	 * own transaction. Any failure rolls back and rethrows, as in insertUserPool.
	 */
	protected UserPool updateUserPool(UserPool userPool) throws Exception
	{
		try
		{
			this._connector.beginTransaction("UserPoolRepository/updateUserPool");

			Integer userId = userPool.getUserId();
			Integer type = userPool.getType();
			Date fromDate = userPool.getFromDate();
			Integer nexValue = userPool.getNextValue();

			DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
			dbExecuteSingleQuery.setQueryTemplate(UpdateUserPoolQuery);
			dbExecuteSingleQuery.setParameterList(createParams(userPool, userId, type, fromDate, nexValue));

			this._connector.executeNonQuery(dbExecuteSingleQuery);

			userPool.setState(EntityState.Unchanged);

			this._connector.commitTransaction();

			return userPool;
		}
		catch (Exception e)
		{
			this._connector.rollbackTransaction();
			throw e;
		}

	}

	/**
	 * Runs SelectQuery with the identity's values bound by bindParameters and builds a UserPool
	 * from the first row only. It returns null when no row comes back.
	 */
	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		UserPool userPool = null;

		DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
		ArrayList<DbParameter> dbParameterList = new ArrayList<>();
		String bindedQuery = bindParameters(SelectQuery, entityIdentity, dbParameterList);
		dbExecuteSingleQuery.setQueryTemplate(bindedQuery);
		dbExecuteSingleQuery.setParameterList(dbParameterList);

		IDataReader dataReader = this._connector
				.executeReader(dbExecuteSingleQuery);
		if (dataReader.nextResult())
		{
			userPool = createEntity(dataReader);
		}

		dataReader.close();

		return userPool;
	}

	/**
	 * Sets NextValue on the pool row named by the current user, the given type and a start date,
	 * inside its own transaction. On failure it rolls the transaction back.
	 */
	private void setUserPoolValue(UserPoolType userPoolType, Integer nextValue, String formDate) throws Exception {
		try {

            _connector.beginTransaction("UserPoolRepository/setUserValue");
			List<DbParameterSingleValue> parameterList = new ArrayList<>();
			parameterList.add(new DbParameterSingleValue("@NextValue", DbType.Integer, nextValue));
			parameterList.add(new DbParameterSingleValue("@UserId", DbType.Integer, _userId));
			parameterList.add(new DbParameterSingleValue("@Type", DbType.Integer, userPoolType.getValue()));
			// FromDate is bound as text because setNextId passes the string it read back from the
			// selected pool row.
			parameterList.add(new DbParameterSingleValue("@FromDate", DbType.Text, formDate));

			DbExecuteSingleQuery executeQuery = new DbExecuteSingleQuery();
			executeQuery.setQueryTemplate(UpdateQuery);
			executeQuery.addParameterListWithValue(parameterList);

            _connector.executeNonQuery(executeQuery);

            _connector.commitTransaction();
        } catch (Exception exc) {
            _connector.rollbackTransaction();
        }
    }

    /**
     * Returns NextValue from the pool row in effect now for this user and type, or -1 when the
     * user has no such row. getMaxSafeValue treats any value of 0 or less as meaning that no pool
     * exists yet.
     */
    private int getUserPoolValue(UserPoolType userPoolType) throws Exception {

		List<DbParameterSingleValue> parameterList = new ArrayList<>();
		parameterList.add(new DbParameterSingleValue("@UserId", DbType.Integer, _userId));
		parameterList.add(new DbParameterSingleValue("@Type", DbType.Integer, userPoolType.getValue()));
		// Using the current time means a row dated in the future is ignored until its date
		// arrives.
		parameterList.add(new DbParameterSingleValue("@FromDate", DbType.DateTime, new Date()));

        DbExecuteSingleQuery executeQuery = new DbExecuteSingleQuery();
        executeQuery.setQueryTemplate(SelectUserPoolQuery);
        executeQuery.addParameterListWithValue(parameterList);
        DataRow element = _connector.executeOneRow(executeQuery);

        return element != null ? element.getValueAsInt("NextValue") : -1;
    }

    /**
     * Chooses the next id from the stored pool value and the highest id found in the user's
     * partition, so that the result lies past an id already present in the table.
     */
    private Integer getMaxSafeValue(UserPoolType userPoolType, int cachedValue, int maxId) throws Exception {

		int nextValue = cachedValue;
		// A pool row exists, so the result is the larger of cachedValue and maxId + 1. For
		// example, cachedValue 3000010 with maxId 3000015 gives 3000016, and with maxId 3000005 it
		// gives 3000010.
		if(cachedValue > 0) {
			// When maxId is -1 because the partition holds no ids, this branch is skipped and
			// cachedValue is returned through nextValue at the end.
			if(maxId >= 0 ) {
				if(maxId >= cachedValue){
					return maxId + 1 ;
				}else {
					return cachedValue;
				}
			}
		} else{
			// No pool row exists, so counting starts after the table's highest id in the
			// partition. If the partition holds none, it starts at the partition's first id, which
			// is 3000001 when _globalAutoIncrement is 3.
			if(maxId > 0){
				nextValue =  maxId+1;
			}else{
				nextValue = (_globalAutoIncrement * PARTITION_SIZE) + 1;
			}

			// Seeds a pool row dated now whose NextValue equals the value returned here. Later
			// calls then return this same value until setNextId stores a higher one or a row with
			// this id appears in the table.
			Date dateNow = new Date();
			UserPool userPool = new UserPool(_userId, userPoolType.getValue(), dateNow, nextValue);

			insertUserPool(userPool, _userId, userPoolType.getValue(), dateNow, nextValue);
		}

        return nextValue;
    }

    /**
     * Maps the pool type to the max-id query of its table, runs that query over this user's
     * partition, and returns the highest id found or -1 when the range is empty.
     */
    private int getMaxId(UserPoolType userPoolType) throws LibraryException {

        String maxIdQuery;
        switch (userPoolType) {
            case Customer:
                maxIdQuery = SelectMaxCustomerIdQuery;
                break;
            case Contact:
                maxIdQuery = SelectMaxContactIdQuery;
                break;
            case BankAccount:
                maxIdQuery = SelectMaxBankAccountIdQuery;
                break;
            case Document:
                maxIdQuery = SelectMaxDocumentIdQuery;
                break;
            case DocDetail:
                maxIdQuery = SelectMaxDocumentDetailIdQuery;
                break;
            case FinDoc:
                maxIdQuery = SelectMaxFinDocumentIdQuery;
                break;
            case FinDocDetail:
                maxIdQuery = SelectMaxFinDocDetailIdQuery;
                break;
            case Bill:
                maxIdQuery = SelectMaxBillIdQuery;
                break;
            case Route:
                maxIdQuery = SelectMaxRouteIdQuery;
                break;
            case DayReport:
                maxIdQuery = SelectMaxDayReportIdQuery;
                break;
            case SurveyResult:
                maxIdQuery = SelectMaxSurveyResultIdQuery;
                break;
            case GeolocationLog:
                maxIdQuery = SelectMaxGeolocationLogIdQuery;
                break;
            case ProductCategory:
                maxIdQuery = SelectProductCategoryIdQuery;
                break;
            case Unit:
                maxIdQuery = SelectUnitIdQuery;
                break;
            case ProductWarehouse:
                maxIdQuery = SelectProductWarehouseIdQuery;
                break;
            case Product:
                maxIdQuery = SelectProductIdQuery;
                break;
            case Price:
                maxIdQuery = SelectPriceIdQuery;
                break;
            case Company:
                maxIdQuery = SelectCompanyIdQuery;
                break;
            case PriceHistory:
                maxIdQuery = SelectPriceHistoryIdQuery;
                break;
            case AttributeBinaryValue:
                maxIdQuery = SelectAttributeBinaryValueIdQuery;
                break;
            // Unknown, Barcode and UserCustomer have no table query in this switch.
            default:
                maxIdQuery = null;
                break;
        }

        // With g = _globalAutoIncrement, the partition runs from g*PARTITION_SIZE+1 to
        // (g+1)*PARTITION_SIZE. For g = 3 the query searches 3000001 through 3999999, because
        // @MaxId itself is excluded.
        int partitionBottomValue = (_globalAutoIncrement * PARTITION_SIZE) + 1;
        int partitionTopValue = ((_globalAutoIncrement + 1) * PARTITION_SIZE);

        List<DbParameterSingleValue> parameterList = new ArrayList<>();
        parameterList.add(createParameter("@MinId", DbType.Integer, partitionBottomValue));
        parameterList.add(createParameter("@MaxId", DbType.Integer, partitionTopValue));

        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        dbExecuteSingleQuery.setQueryTemplate(maxIdQuery);
        dbExecuteSingleQuery.addParameterListWithValue(parameterList);
        // Over an empty range max() returns SQL NULL, which arrives here as null and becomes -1.
        Integer nextIdO = (Integer) _connector.executeScalar(dbExecuteSingleQuery);

        return nextIdO != null ? nextIdO : -1;
    }

	@Override
	public EntityElement modify(EntityElement entity) throws Exception {
		return null;
	}

	/**
	 * Combines the current pool value with the table maximum. Apart from seeding the first pool
	 * row, this call writes nothing, so code that uses the returned id has to store a further
	 * value with setNextId to move the pool on.
	 */
	public Integer getNextId(UserPoolType userPoolType) throws Exception {
		return getMaxSafeValue(userPoolType, getUserPoolValue(userPoolType), getMaxId(userPoolType));
	}

	/**
	 * Finds the pool row in effect now with the same query as getUserPoolValue and updates that
	 * row's NextValue. It throws LibraryException when the user has no pool row for the type;
	 * getNextId creates that row on first use.
	 */
	public void setNextId(UserPoolType userPoolType, Integer nextValue) throws Exception {
		List<DbParameterSingleValue> parameterList = new ArrayList<>();
		parameterList.add(new DbParameterSingleValue("@UserId", DbType.Integer, _userId));
		parameterList.add(new DbParameterSingleValue("@Type", DbType.Integer, userPoolType.getValue()));
		parameterList.add(new DbParameterSingleValue("@FromDate", DbType.DateTime, new Date()));

		DbExecuteSingleQuery executeQuery = new DbExecuteSingleQuery();
		executeQuery.setQueryTemplate(SelectUserPoolQuery);
		executeQuery.addParameterListWithValue(parameterList);
		DataRow element = _connector.executeOneRow(executeQuery);

		if(element != null){
			setUserPoolValue(userPoolType, nextValue, element.getValueAsString("FromDate"));
		} else {
			throw new LibraryException("Nie udało się zaktualizowac puli dla tabeli.");
		}
    }
}
