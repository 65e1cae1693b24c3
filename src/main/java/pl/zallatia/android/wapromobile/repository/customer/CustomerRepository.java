/*
 * Reads, writes and queries customer rows in the dbo_Customer table through one database connector
 * obtained when the repository is built. modify is the write entry point: it gives an id-less
 * customer an id from the user pool, then, inside a transaction, dispatches on the entity state to
 * insertEntity, updateEntity or deleteEntity. find and getEntityList run the shared select, map
 * column names to ordinals with createIndexTable and build each Customer with createEntity. The
 * remaining public methods run standalone scalar queries: the overdue amount on unpaid income
 * bills, uniqueness of a text column, and whether other customers point to a given id as their
 * payer.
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVersion;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.Version;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.document.BillType;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class CustomerRepository extends BaseDbEntityRepository<EntityElement>
{
    /**
     * Single connector used by every query and transaction in this repository; assigned once in
     * the constructor and never replaced.
     */
    private IDbConnector _connector = null;

    /**
     * Polecenie select
     */
    private static final String SelectQuery = "select CustomerId,PayerId,CustomerStatus,GroupId,CountryCode,ViesCheckDate,ViesStatus,ClassificationId,Name,FullName,DistinguishFeature,NIP,NIPL,REGON,Recipient," +
            "Supplier,TaxPayer,PersDataAgreement,RegionId,PostalCode,City,Street,LocumNumber,Homepage,Email,TradeCredit,DaysDelay,SaleLock,DefDiscount,DefPaymentForm," +
            "TermReceivables,TermLiabilities,ShowWarning,Warning,Remarks,UserId,WarehouseLock,RouteKindId,PESEL,DeleteProposal, Latitude, Longitude, SystemId, SynchState, ifnull(InPromotion,0) as InPromotion from dbo_Customer";

    /**
     * Polecenie insert
     */
    private static final String InsertQuery = "insert into dbo_Customer( CustomerId, PayerId, CustomerStatus, GroupId, CountryCode, ViesCheckDate, ViesStatus, ClassificationId, Name, FullName, DistinguishFeature, NIP, NIPL, REGON, " +
            "Recipient, Supplier, TaxPayer, PersDataAgreement, RegionId, PostalCode, City, Street, LocumNumber, Homepage, Email, TradeCredit, DaysDelay, SaleLock, DefDiscount, DefPaymentForm, TermReceivables, TermLiabilities, " +
            "ShowWarning, Warning, Remarks, UserId, WarehouseLock, RouteKindId, PESEL, DeleteProposal, Latitude, Longitude, SystemId, InPromotion) values( @CustomerId, @PayerId, @CustomerStatus, @GroupId, @CountryCode, " +
            "@ViesCheckDate, @ViesStatus, @ClassificationId, @Name, @FullName, @DistinguishFeature, @NIP, @NIPL, @REGON, @Recipient, @Supplier, @TaxPayer, @PersDataAgreement, @RegionId, @PostalCode, @City, @Street, @LocumNumber, " +
            "@Homepage, @Email, @TradeCredit, @DaysDelay, @SaleLock, @DefDiscount, @DefPaymentForm, @TermReceivables, @TermLiabilities, @ShowWarning, @Warning, @Remarks, @UserId, @WarehouseLock, @RouteKindId, @PESEL, @DeleteProposal, @Latitude, @Longitude, @SystemId, @InPromotion )";

    /**
     * Polecenie update
     */
    private static final String UpdateQuery = "update dbo_Customer set PayerId = @PayerId, CustomerStatus = @CustomerStatus, GroupId = @GroupId, CountryCode = @CountryCode, ViesCheckDate = @ViesCheckDate, " +
            "ViesStatus = @ViesStatus, ClassificationId = @ClassificationId, Name = @Name, FullName = @FullName, DistinguishFeature = @DistinguishFeature, NIP = @NIP, NIPL = @NIPL, REGON = @REGON, Recipient = @Recipient, " +
            "Supplier = @Supplier, TaxPayer = @TaxPayer, PersDataAgreement = @PersDataAgreement, RegionId = @RegionId, PostalCode = @PostalCode, City = @City, Street = @Street, LocumNumber = @LocumNumber, Homepage = @Homepage, " +
            "Email = @Email, TradeCredit = @TradeCredit, DaysDelay = @DaysDelay, SaleLock = @SaleLock, DefDiscount = @DefDiscount, DefPaymentForm = @DefPaymentForm, TermReceivables = @TermReceivables, " +
            "TermLiabilities = @TermLiabilities, ShowWarning = @ShowWarning, Warning = @Warning, Remarks = @Remarks, UserId = @UserId, WarehouseLock = @WarehouseLock, RouteKindId = @RouteKindId, PESEL = @PESEL, " +
            "DeleteProposal = @DeleteProposal, Latitude = @Latitude, Longitude = @Longitude, SystemId = @SystemId, InPromotion = @InPromotion where CustomerId = @CustomerId";

    /**
     * Polecenie delete
     */
    private static final String DeleteQuery = "delete from dbo_Customer where CustomerId = @CustomerId";
    /**
     * Soft-delete alternative to DeleteQuery: keeps the row and only writes the entity's
     * DeleteProposal value; deleteEntity picks it whenever a real delete is not allowed.
     */
    private static final String DeleteUpdateQuery = "update dbo_Customer set DeleteProposal = @DeleteProposal where CustomerId = @CustomerId";

    /**
     * Polecenie select sumujace przeterminowane rozrachunki
     */
    private static final String SelectOverdueWorthQuery = "select sum( coalesce( b.WorthGross, 0 ) - coalesce( b.WorthPayments, 0 ) ) from dbo_Bill b where b.Type = @Type and b.Paid = 0 and ( b.PayerId = @CustomerId or b.PayerId = @PayerId ) and julianday( Date( @CurrentDate ) ) - julianday( Date( b.PaymentDate ) ) > @DaysDelay ";

    /**
     * Polecenie select weryfikujace unikalnosc wartosci
     */
    private static final String SelectUniqueQuery = "select CustomerId from dbo_Customer where CustomerId != coalesce( @CustomerId, -1 ) and ";

    /**
     * Builds the repository and binds it to the configured database, so the Application singleton
     * and its context must already exist when this runs.
     */
    public CustomerRepository(RepositoryIdentity id) throws LibraryException, Exception
    {
        super(id);
        // The connector comes from the DataBaseManager singleton for the database named in
        // Configuration, so all repositories using that name share the same underlying manager.
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Tworzy encje z biezacego wiersza
     *
     * @param dr  DataReader
     * @param ixs Tablica indeksow kolumn dataReader
     * @return Encja
     */
    private Customer createEntity(IDataReader dr, int[] ixs) throws Exception
    {
        // Builds a Customer from the current reader row, using the column positions from
        // createIndexTable.
        Customer e;

        Integer id;
        Integer payerId;
        Integer status;
        Integer groupId;
        Integer classificationId;
        String name;
        String fullName;
        String distFeature;
        String nip;
        String nipl;
        String regon;
        Boolean recipient;
        Boolean supplier;
        Integer taxPayer;
        Boolean persDataAgreement;
        Integer regionId;
        String postalCode;
        String city;
        String street;
        String locumNumber;
        String homepage;
        String email;
        BigDecimal tradeCredit;
        Integer daysDelay;
        Integer saleLock;
        BigDecimal defDiscount;
        Integer defPaymentFormId;
        Integer termReceivables;
        Integer termLiabilities;
        Boolean showWarning;
        String warning;
        String remarks;
        Integer userId;
        Boolean warehouseLock;
        Integer routeKindId;
        String pesel;
        Integer delProposal;
        BigDecimal latitude;
        BigDecimal longitude;
        String systemId;
        Integer synchState;
        Boolean inPromotion;
        String countryCode;
        String viesCheckDate;
        Integer viesStatus;

        // Every ixs slot must match the order in createIndexTable. Nullable columns go through
        // isDBNull and get a default: flags become false, counters and amounts zero, and ids and
        // texts null. A NULL TradeCredit, for example, becomes BigDecimal.ZERO, while a NULL
        // RegionId stays null.
        id = dr.getInt32(ixs[0]);
        payerId = dr.getInt32(ixs[1]);
        status = (dr.isDBNull(ixs[2]) ? null : dr.getInt32(ixs[2]));
        groupId = (dr.isDBNull(ixs[3]) ? null : dr.getInt32(ixs[3]));
        classificationId = (dr.isDBNull(ixs[4]) ? null : dr.getInt32(ixs[4]));
        name = (dr.isDBNull(ixs[5]) ? null : dr.getString(ixs[5]));
        fullName = (dr.isDBNull(ixs[6]) ? null : dr.getString(ixs[6]));
        distFeature = (dr.isDBNull(ixs[7]) ? null : dr.getString(ixs[7]));
        nip = (dr.isDBNull(ixs[8]) ? null : dr.getString(ixs[8]));
        nipl = (dr.isDBNull(ixs[9]) ? null : dr.getString(ixs[9]));
        regon = (dr.isDBNull(ixs[10]) ? null : dr.getString(ixs[10]));
        recipient = (dr.isDBNull(ixs[11]) ? false : dr.getBoolean(ixs[11]));
        supplier = (dr.isDBNull(ixs[12]) ? false : dr.getBoolean(ixs[12]));
        taxPayer = (dr.isDBNull(ixs[13]) ? 0 : dr.getInt32(ixs[13]));
        persDataAgreement = (dr.isDBNull(ixs[14]) ? false : dr.getBoolean(ixs[14]));
        regionId = (dr.isDBNull(ixs[15]) ? null : dr.getInt32(ixs[15]));
        postalCode = (dr.isDBNull(ixs[16]) ? null : dr.getString(ixs[16]));
        city = (dr.isDBNull(ixs[17]) ? null : dr.getString(ixs[17]));
        street = (dr.isDBNull(ixs[18]) ? null : dr.getString(ixs[18]));
        locumNumber = (dr.isDBNull(ixs[19]) ? null : dr.getString(ixs[19]));
        homepage = (dr.isDBNull(ixs[20]) ? null : dr.getString(ixs[20]));
        email = (dr.isDBNull(ixs[21]) ? null : dr.getString(ixs[21]));
        tradeCredit = (dr.isDBNull(ixs[22]) ? BigDecimal.ZERO : dr.getReal(ixs[22]));
        daysDelay = (dr.isDBNull(ixs[23]) ? 0 : dr.getInt32(ixs[23]));
        saleLock = (dr.isDBNull(ixs[24]) ? 0 : dr.getInt32(ixs[24]));
        defDiscount = (dr.isDBNull(ixs[25]) ? BigDecimal.ZERO : dr.getReal(ixs[25]));
        defPaymentFormId = (dr.isDBNull(ixs[26]) ? null : dr.getInt32(ixs[26]));
        termReceivables = (dr.isDBNull(ixs[27]) ? 0 : dr.getInt32(ixs[27]));
        termLiabilities = (dr.isDBNull(ixs[28]) ? 0 : dr.getInt32(ixs[28]));
        showWarning = (dr.isDBNull(ixs[29]) ? false : dr.getBoolean(ixs[29]));
        warning = (dr.isDBNull(ixs[30]) ? null : dr.getString(ixs[30]));
        remarks = (dr.isDBNull(ixs[31]) ? null : dr.getString(ixs[31]));
        userId = (dr.isDBNull(ixs[32]) ? null : dr.getInt32(ixs[32]));
        // WarehouseLock and RouteKindId are read without an isDBNull check, as are CustomerId,
        // PayerId and SynchState, unlike the surrounding columns.
        warehouseLock = dr.getBoolean(ixs[33]);
        routeKindId = dr.getInt32(ixs[34]);
        pesel = (dr.isDBNull(ixs[35]) ? null : dr.getString(ixs[35]));
        delProposal = (dr.isDBNull(ixs[36]) ? 0 : dr.getInt32(ixs[36]));
        latitude = (dr.isDBNull(ixs[37]) ? null : dr.getReal(ixs[37]));
        longitude = (dr.isDBNull(ixs[38]) ? null : dr.getReal(ixs[38]));
        systemId = (dr.isDBNull(ixs[39]) ? null : dr.getString(ixs[39]));
        synchState = dr.getInt32(ixs[40]);
        // The select already wraps InPromotion in ifnull(...,0), so this null branch only matters
        // for a query that omits that wrapper.
        inPromotion = (dr.isDBNull(ixs[41]) ? null : dr.getBoolean(ixs[41]));
        countryCode = (dr.isDBNull(ixs[42]) ? null : dr.getString(ixs[42]));
        viesCheckDate = (dr.isDBNull(ixs[43]) ? null : dr.getString(ixs[43]));
        viesStatus = (dr.isDBNull(ixs[44]) ? 0 : dr.getInt32(ixs[44]));

        // The constructor's argument order differs from the column order. For example, pesel
        // follows regon and delProposal comes before userId, so check the Customer signature when
        // adding a field rather than copying the read order.
        e = new Customer(id, payerId, status, groupId, classificationId, name, fullName, distFeature,
                nip, nipl, regon, pesel, recipient, supplier, taxPayer, persDataAgreement, regionId,
                postalCode, city, street, locumNumber, homepage, email, tradeCredit, daysDelay,
                saleLock, defDiscount, defPaymentFormId, termReceivables, termLiabilities,
                showWarning, warning, remarks, delProposal, userId, warehouseLock, routeKindId,
                latitude, longitude, systemId, inPromotion, countryCode, viesCheckDate, viesStatus);

        // SynchState is not a constructor argument, so it is set afterwards. Marking the entity
        // Unchanged means a freshly loaded customer passes through modify without any write until
        // a setter changes its state.
        e.setSynchState(synchState);
        e.setState(EntityState.Unchanged);

        return e;
    }

    /**
     * Tworzy tablice indeksow kolumn w DataReader
     *
     * @param dr DataReader
     * @return Indexy kolumn
     */
    private int[] createIndexTable(IDataReader dr)
    {
        // Looks columns up by name, so their position in SelectQuery (where CountryCode comes
        // early) does not matter. The position in this array is what createEntity relies on, so a
        // new column must be added at the same index in both methods.
        int[] ixs =
                {
                        dr.getOrdinal("CustomerId"),
                        dr.getOrdinal("PayerId"),
                        dr.getOrdinal("CustomerStatus"),
                        dr.getOrdinal("GroupId"),
                        dr.getOrdinal("ClassificationId"),
                        dr.getOrdinal("Name"),
                        dr.getOrdinal("FullName"),
                        dr.getOrdinal("DistinguishFeature"),
                        dr.getOrdinal("NIP"),
                        dr.getOrdinal("NIPL"),
                        dr.getOrdinal("REGON"),
                        dr.getOrdinal("Recipient"),
                        dr.getOrdinal("Supplier"),
                        dr.getOrdinal("TaxPayer"),
                        dr.getOrdinal("PersDataAgreement"),
                        dr.getOrdinal("RegionId"),
                        dr.getOrdinal("PostalCode"),
                        dr.getOrdinal("City"),
                        dr.getOrdinal("Street"),
                        dr.getOrdinal("LocumNumber"),
                        dr.getOrdinal("Homepage"),
                        dr.getOrdinal("Email"),
                        dr.getOrdinal("TradeCredit"),
                        dr.getOrdinal("DaysDelay"),
                        dr.getOrdinal("SaleLock"),
                        dr.getOrdinal("DefDiscount"),
                        dr.getOrdinal("DefPaymentForm"),
                        dr.getOrdinal("TermReceivables"),
                        dr.getOrdinal("TermLiabilities"),
                        dr.getOrdinal("ShowWarning"),
                        dr.getOrdinal("Warning"),
                        dr.getOrdinal("Remarks"),
                        dr.getOrdinal("UserId"),
                        dr.getOrdinal("WarehouseLock"),
                        dr.getOrdinal("RouteKindId"),
                        dr.getOrdinal("PESEL"),
                        dr.getOrdinal("DeleteProposal"),
                        dr.getOrdinal("Latitude"),
                        dr.getOrdinal("Longitude"),
                        dr.getOrdinal("SystemId"),
                        dr.getOrdinal("SynchState"),
                        dr.getOrdinal("InPromotion"),
                        dr.getOrdinal("CountryCode"),
                        dr.getOrdinal("ViesCheckDate"),
                        dr.getOrdinal("ViesStatus")

                };
        return ixs;
    }

    /**
     * Dodaje parametry do zapytania
     */
    private List<DbParameter> createParams(Customer entity, int id)
    {
        // Builds the parameter list shared by InsertQuery and UpdateQuery. The id argument, not
        // the entity's own id, fills @CustomerId, which lets insertEntity bind an id the entity
        // does not hold yet.
        List<DbParameter> paramList;
        DbParameter param;

        paramList = new ArrayList<DbParameter>();

        param = createParameter("@CustomerId", DbType.Integer, id);
        paramList.add(param);

        param = createParameter("@PayerId", DbType.Integer, entity.getPayerId());
        paramList.add(param);

        param = createParameter("@CustomerStatus", DbType.Integer, entity.getStatus());
        paramList.add(param);

        param = createParameter("@GroupId", DbType.Integer, entity.getGroupId());
        paramList.add(param);

        param = createParameter("@ClassificationId", DbType.Integer, entity.getClassificationId());
        paramList.add(param);

        param = createParameter("@Name", DbType.Text, entity.getName());
        paramList.add(param);

        param = createParameter("@FullName", DbType.Text, entity.getFullName());
        paramList.add(param);

        param = createParameter("@DistinguishFeature", DbType.Text, entity.getDistinguishFeat());
        paramList.add(param);

        param = createParameter("@NIP", DbType.Text, entity.getNip());
        paramList.add(param);

        param = createParameter("@NIPL", DbType.Text, entity.getNipl());
        paramList.add(param);

        param = createParameter("@PESEL", DbType.Text, entity.getPesel());
        paramList.add(param);

        param = createParameter("@REGON", DbType.Text, entity.getRegon());
        paramList.add(param);

        param = createParameter("@Recipient", DbType.Boolean, entity.isRecipient());
        paramList.add(param);

        param = createParameter("@Supplier", DbType.Boolean, entity.isSupplier());
        paramList.add(param);

        param = createParameter("@TaxPayer", DbType.Integer, entity.getTaxPayer());
        paramList.add(param);

        param = createParameter("@PersDataAgreement", DbType.Boolean, entity.isPersDataAgreement());
        paramList.add(param);

        param = createParameter("@RegionId", DbType.Integer, entity.getRegionId());
        paramList.add(param);

        param = createParameter("@PostalCode", DbType.Text, entity.getPostalCode());
        paramList.add(param);

        param = createParameter("@City", DbType.Text, entity.getCity());
        paramList.add(param);

        param = createParameter("@Street", DbType.Text, entity.getStreet());
        paramList.add(param);

        param = createParameter("@LocumNumber", DbType.Text, entity.getLocumNumber());
        paramList.add(param);

        param = createParameter("@Homepage", DbType.Text, entity.getHomepage());
        paramList.add(param);

        param = createParameter("@Email", DbType.Text, entity.getEmail());
        paramList.add(param);

        // Money-like values are bound as text produced by DocumentMath.roundToText rather than as
        // raw BigDecimal numbers; DefDiscount below is treated the same way.
        param = createParameter("@TradeCredit", DbType.Text, DocumentMath.roundToText(entity.getTradeCredit()));
        paramList.add(param);

        param = createParameter("@DaysDelay", DbType.Integer, entity.getDaysDelay());
        paramList.add(param);

        param = createParameter("@SaleLock", DbType.Integer, entity.getSaleLock());
        paramList.add(param);

        param = createParameter("@DefDiscount", DbType.Text, DocumentMath.roundToText(entity.getDefDiscount()));
        paramList.add(param);

        param = createParameter("@DefPaymentForm", DbType.Integer, entity.getDefPaymentFormId());
        paramList.add(param);

        param = createParameter("@TermReceivables", DbType.Integer, entity.getTermReceivables());
        paramList.add(param);

        param = createParameter("@TermLiabilities", DbType.Integer, entity.getTermLiabilities());
        paramList.add(param);

        param = createParameter("@ShowWarning", DbType.Boolean, entity.isShowWarning());
        paramList.add(param);

        param = createParameter("@Warning", DbType.Text, entity.getWarning());
        paramList.add(param);

        param = createParameter("@Remarks", DbType.Text, entity.getRemarks());
        paramList.add(param);

        param = createParameter("@UserId", DbType.Integer, entity.getUserId());
        paramList.add(param);

        param = createParameter("@WarehouseLock", DbType.Boolean, entity.isWarehouseLock());
        paramList.add(param);

        param = createParameter("@RouteKindId", DbType.Integer, entity.getRouteKindId());
        paramList.add(param);

        param = createParameter("@DeleteProposal", DbType.Boolean, entity.getDelProposal());
        paramList.add(param);

        param = createParameter("@Latitude", DbType.Text, entity.getLatitude());
        paramList.add(param);

        param = createParameter("@Longitude", DbType.Text, entity.getLongitude());
        paramList.add(param);

        param = createParameter("@SystemId", DbType.Text, entity.getSystemId());
        paramList.add(param);

        param = createParameter("@InPromotion", DbType.Boolean, entity.isInPromotion());
        paramList.add(param);

        param = createParameter("@CountryCode", DbType.Text, entity.getCountryCode());
        paramList.add(param);

        param = createParameter("@ViesCheckDate", DbType.Text, entity.getViesCheckDate());
        paramList.add(param);

        // Every placeholder used by the insert and update templates gets a parameter here, so a
        // column added to either statement needs a matching entry in this list.
        param = createParameter("@ViesStatus",DbType.Integer,entity.getViesStatus());
        paramList.add(param);

        return paramList;
    }

    /**
     * Inserty dla obiektu
     *
     * @param entity Encja
     * @param id     nowy identfikator
     */
    protected Customer insertEntity(Customer entity, int id) throws Exception
    {
        // Transaction label used when beginTransaction is called. This runs while modify's own
        // transaction has already been started on the same connector.
        String transactionId = "CustomerRepository/insertEntity";
        DbExecuteSingleQuery query = null;

        try
        {
            _connector.beginTransaction(transactionId);
            query = new DbExecuteSingleQuery();
            query.setQueryTemplate(InsertQuery);
            query.setParameterList(createParams(entity, id));


            // The id is copied onto the entity only after the insert statement succeeds, so a
            // failed insert leaves the entity's id untouched.
            _connector.executeNonQuery(query);
            entity.setCustomerId(id);
            // Logs the newly used customer id at Warning level.
            Logger.logMessage(Logger.LogType.Warning, Integer.toString(id));
            _connector.commitTransaction();
            // Resetting the state after commit means that calling modify again on the same object
            // returns early through the Unchanged branch instead of inserting the row a second
            // time.
            entity.setState(EntityState.Unchanged);

            return entity;
        } catch (Exception e)
        {
            e.printStackTrace();
            // Rolls back and rethrows, so the exception also reaches modify's catch, which calls
            // rollbackTransaction again for its own transaction.
            _connector.rollbackTransaction();
            throw e;
        }
    }

    /**
     * Updaty dla obiektu
     *
     * @param entity Encja
     */
    protected Customer updateEntity(Customer entity) throws Exception
    {
        // Update counterpart of insertEntity: same begin/commit/rollback pattern on the shared
        // connector, with @CustomerId taken from the entity itself.
        String transactionId = "CustomerRepository/updateEntity";
        int id;
        DbExecuteSingleQuery query = null;

        try
        {
            _connector.beginTransaction(transactionId);
            // The entity must already carry an id here; modify supplies one for id-less customers
            // before this path runs.
            id = entity.getCustomerId();
            query = new DbExecuteSingleQuery();
            query.setQueryTemplate(CustomerRepository.UpdateQuery);
            query.setParameterList(createParams(entity, id));

            _connector.executeNonQuery(query);
            // The state is marked Unchanged before commitTransaction runs, unlike insertEntity,
            // which marks it after the commit.
            entity.setState(EntityState.Unchanged);
            _connector.commitTransaction();

            return entity;
        } catch (Exception e)
        {
            _connector.rollbackTransaction();
            throw e;
        }
    }

    /**
     * Delete dla obiektu
     *
     * @param entity Encja
     */
    protected Customer deleteEntity(Customer entity) throws Exception
    {
        // Runs without a transaction of its own, so it relies on the transaction opened by modify.
        DbExecuteSingleQuery query = null;
        List<DbParameter> dbParams = null;
        DbParameter param;
        query = new DbExecuteSingleQuery();
        dbParams = new ArrayList<DbParameter>();

        // Both parameters are always bound. DeleteQuery uses only @CustomerId, while
        // DeleteUpdateQuery also uses @DeleteProposal.
        param = createParameter("@CustomerId", DbType.Integer, entity.getCustomerId());
        dbParams.add(param);
        param = createParameter("@DeleteProposal", DbType.Integer, entity.getDelProposal());
        dbParams.add(param);
        query.setParameterList(dbParams);

        // The row is really removed in the Start version, or in the Bussines version when
        // canDelete passes. In every other case only DeleteProposal is written.
        if (Version.getVersion() == ApplicationVersion.Start || (Version.getVersion() == ApplicationVersion.Bussines && canDelete(entity)))
            query.setQueryTemplate(CustomerRepository.DeleteQuery);
        else
            query.setQueryTemplate(CustomerRepository.DeleteUpdateQuery);

        _connector.executeNonQuery(query);
        // Always returns null, so modify returns null for a Deleted entity.
        return null;
    }

    /**
     * Allows a hard delete only if the user holds the delete right for customers and the
     * customer's SynchState equals 2. If either check fails, the result is false.
     */
    private boolean canDelete(Customer customer) throws LibraryException, Exception
    {
        AccessDefinitionRepository repository = new AccessDefinitionRepository(null);
        // The two null arguments are passed unchanged to CheckAccessDefinition together with the
        // customers access code and the delete range.
        boolean result = repository.CheckAccessDefinition(AccessCode.KKontrahenci, AccessRange.KUsuwanie, null, null);
        if (result)
        {
            if (customer.getSynchState() == 2)
            {
                result = true;
            } else
            {
                result = false;
            }
        }
        return result;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception
    {
        Customer entity;
        String q;
        DbExecuteSingleQuery query = null;
        IDataReader dr = null;
        List<DbParameter> paramList = null;
        int[] ixs;

        // The select text is passed through bindParameters with the identity, and the returned
        // text and the filled paramList form the query.
        query = new DbExecuteSingleQuery();
        paramList = new ArrayList<DbParameter>();
        q = bindParameters(CustomerRepository.SelectQuery, identity, paramList);
        query.setQueryTemplate(q);
        query.setParameterList(paramList);
        dr = _connector.executeReader(query);
        entity = null;

        // Only the first row is read. If no row comes back, find returns null instead of throwing.
        if (dr.nextResult())
        {
            ixs = createIndexTable(dr);
            entity = createEntity(dr, ixs);
        }
        dr.close();

        return entity;
    }

    @Override
    public List<IEntityElement> getEntityList() throws Exception
    {
        List<IEntityElement> lst;
        Customer entity;
        DbExecuteSingleQuery query = null;
        IDataReader dr = null;
        int[] ixs;

        // Loads every customer row with no filter. The result is an empty list when the table is
        // empty.
        lst = new ArrayList<IEntityElement>();
        query = new DbExecuteSingleQuery();
        query.setQueryTemplate(CustomerRepository.SelectQuery);
        dr = _connector.executeReader(query);

        while (dr.nextResult())
        {
            // Ordinals are looked up again for each row, which keeps createEntity's index contract
            // but repeats the same name lookups.
            ixs = createIndexTable(dr);
            entity = createEntity(dr, ixs);

            lst.add(entity);
        }
        dr.close();

        return lst;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception
    {
        EntityElement e;
        String transactionId = "CustomerRepository/modify";
        EntityState state;
        Customer customer;
        Integer id;
        UserPoolRepository userPoolRep;
        UserPoolType userPoolType = UserPoolType.Customer;

        try
        {
            // This outer transaction spans id reservation and the state-specific write, so an
            // exception in either part rolls back both.
            _connector.beginTransaction(transactionId);
            customer = (Customer) entity;
            id = customer.getCustomerId();
            // A customer without an id takes the pool's next value, and the pool is advanced past
            // it. For example, if getNextId returns 57, the customer gets 57 and the pool is set
            // to 58. This happens for any state, including Deleted and Unchanged, whenever the id
            // is null.
            if (id == null)
            {
                userPoolRep = new UserPoolRepository(null);
                id = userPoolRep.getNextId(userPoolType);
                userPoolRep.setNextId(userPoolType, id + 1);
            }

            state = entity.getState();

            switch (state)
            {
                case New:
                    // prepareToSave receives the resolved id before both insert and update, and
                    // the same id is passed to insertEntity for the @CustomerId parameter.
                    customer.prepareToSave(id);
                    insertEntity(customer, id);
                    // Returns the original entity object; insertEntity mutates that same instance,
                    // so its return value is not needed.
                    e = entity;
                    break;

                case Changed:
                    customer.prepareToSave(id);
                    e = updateEntity(customer);
                    break;

                case Deleted:
                    e = deleteEntity(customer);
                    break;

                case Unchanged:
                    e = entity;
                    break;

                default:
                    // Any state outside the four handled ones raises a translated
                    // LibraryException, and the catch below rolls the transaction back.
                    throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
            }

            _connector.commitTransaction();

            return e;
        } catch (Exception ex)
        {
            _connector.rollbackTransaction();
            throw ex;
        }
    }

    /**
     * Sums gross minus payments over unpaid income bills whose payer is the customer itself or its
     * payer, counting only bills more than DaysDelay days past due. For example, a bill of 1000
     * with 400 paid, due 12 days before currentDate with DaysDelay 7, adds 600; the same bill due
     * 7 days earlier adds nothing because the test is strictly greater.
     */
    public BigDecimal calcOverdueWorth(Customer entity, Date currentDate) throws LibraryException
    {
        BigDecimal result = BigDecimal.ZERO;
        DbExecuteSingleQuery query = null;
        List<DbParameter> paramList = null;
        Object ret;

        query = new DbExecuteSingleQuery();
        paramList = new ArrayList<DbParameter>();
        paramList.add(createParameter("@Type", DbType.Integer, BillType.KBillTypeIncome.getValue()));
        paramList.add(createParameter("@CustomerId", DbType.Integer, entity.getCustomerId()));
        paramList.add(createParameter("@PayerId", DbType.Integer, entity.getPayerId()));
        paramList.add(createParameter("@CurrentDate", DbType.DateTime, currentDate));
        paramList.add(createParameter("@DaysDelay", DbType.Integer, entity.getDaysDelay()));

        query.setQueryTemplate(SelectOverdueWorthQuery);
        query.setParameterList(paramList);
        // The SQL sum over no matching rows is NULL. The null check keeps the ZERO default in that
        // case, and a non-null result is read as a double before being converted to BigDecimal.
        ret = _connector.executeScalar(query);
        if (ret != null)
        {
            result = new BigDecimal((double) ret);
        }

        return result;
    }

    /**
     * Returns the id of some other customer whose field value matches value case-insensitively, or
     * -1 when there is none. The field name is inserted directly as both column name and parameter
     * name, so it must be a plain column of dbo_Customer. replaceStr must not be null; an empty
     * string means a plain comparison.
     */
    public int isUniqueTextValue(Integer customerId, String field, String value, String replaceStr) throws LibraryException
    {
        DbExecuteSingleQuery query = null;
        List<DbParameter> paramList = null;
        String fieldParam, queryTemplate, replaceLiteral;
        Object ret;

        query = new DbExecuteSingleQuery();
        paramList = new ArrayList<DbParameter>();
        fieldParam = "@" + field;
        // apostrofy podwojone, bo wartosc trafia do literalu SQL
        replaceLiteral = replaceStr.replace("'", "''");

        // With a non-empty replaceStr, it is removed from both sides before comparing. For
        // example, field NIP with replaceStr "-" yields upper(replace(NIP,'-',''))=upper(
        // replace(@NIP,'-','')), so 123-45 and 12345 match. The coalesce in SelectUniqueQuery
        // turns a null customerId into -1; otherwise the != test would give NULL and filter out
        // every row.
        queryTemplate = CustomerRepository.SelectUniqueQuery +
                " upper(" + (replaceStr.length() > 0 ? "replace(" + field + ",'" + replaceLiteral + "','')" : field) + ")=upper(" + (replaceStr.length() > 0 ? " replace(" + fieldParam + ",'" + replaceLiteral + "','')" : fieldParam) + ")";

        paramList.add(createParameter("@CustomerId", DbType.Integer, customerId));
        paramList.add(createParameter(fieldParam, DbType.Text, value));
        query.setQueryTemplate(queryTemplate);
        query.setParameterList(paramList);
        ret = _connector.executeScalar(query);
        if (ret != null)
        {
            // The scalar is the first CustomerId returned by the select, cast directly to int.
            return (int) ret;
        } else
        {
            return -1;
        }
    }

    /**
     * Counts customers that name the given id as their payer, excluding the row whose own id is
     * that id.
     */
    private final String PayerQuery = "select count(1) from dbo_Customer where PayerId = @PayerId and CustomerId <> @CustomerId";

    /**
     * Returns true when at least one other customer has PayerId equal to id. The same id is bound
     * to both parameters, so a customer that is only its own payer gives false.
     */
    public boolean isPayer(Integer id) throws LibraryException
    {
        boolean result = false;

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> paramList = new ArrayList<DbParameter>();
        paramList.add(createParameter("@PayerId", DbType.Integer, id));
        paramList.add(createParameter("@CustomerId", DbType.Integer, id));

        query.setQueryTemplate(PayerQuery);
        query.setParameterList(paramList);
        Object ret = _connector.executeScalar(query);
        if (ret != null)
        {
            int count = (int)ret;
            result = count > 0;
        }

        return result;
    }
}
