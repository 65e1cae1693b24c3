/*
 * Stores and reads customers' delivery addresses in the dbo_DeliveryAddress table through one
 * database connector obtained at construction. Reads run a select template and turn each reader
 * row into a DeliveryAddress via createEntity, marked Unchanged. Writes go through modify, which
 * opens a transaction, draws a pool id for addresses without one, and dispatches on entity state
 * to insertEntity, updateEntity or deleteEntity. Insert and update first clear the default flag on
 * the customer's other addresses when the item is the default. Helper queries look for an existing
 * default, test for duplicate addresses, and move or delete addresses held under customer id -1.
 */
package pl.zallatia.android.wapromobile.repository.customer

import ZallaTia.Common.Dictionary.ContextType
import ZallaTia.Common.Dictionary.Dictionary
import ZallaTia.Common.Entity.EntityElement
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Entity.EntityState
import ZallaTia.Common.Entity.IEntityElement
import ZallaTia.Common.Exception.LibraryException
import ZallaTia.Common.Logger
import ZallaTia.Common.Repository.RepositoryIdentity
import ZallaTia.Data.DbType
import ZallaTia.Data.IDataReader
import ZallaTia.Data.SqlClient.DataBaseManager
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.DbParameter
import ZallaTia.Data.SqlClient.IDbConnector

import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.Configuration
import pl.zallatia.android.wapromobile.entity.customer.DeliveryAddress
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType

class DeliveryAddressRepository : BaseDbEntityRepository<EntityElement> {

    /**
     * Connector used by every query and transaction in this repository; it is fixed for the
     * object's lifetime, so one instance always talks to the database that Configuration named
     * when it was built.
     */
    private val _connector: IDbConnector

    /**
     * Runs after the base constructor and resolves the connector from the application context and
     * the configured database name, so it is ready before any method can run a query.
     */
    init {
        val context = Application.getInstance().getApplication().getApplicationContext()
        val dbManager = DataBaseManager.getInstance(context).getDbManager(Configuration.getDatabaseName())
        _connector = dbManager.getDbConnector()
    }

    /**
     * The identity is handed straight to the base repository; nothing in this class reads it.
     */
    constructor(_identity: RepositoryIdentity?) : super(_identity)

    /**
     * Maps the reader's current row to a DeliveryAddress. Columns are looked up by name, so a
     * select may list them in any order but must use exactly these column names.
     */
    private fun createEntity(dr: IDataReader): DeliveryAddress {
        // Indeksy kolumn
        val deliveryAddressIdIndex = dr.getOrdinal("DeliveryAddressId")
        val customerIdIndex = dr.getOrdinal("CustomerId")
        val isDefaultIndex = dr.getOrdinal("IsDefault")
        val firstNameIndex = dr.getOrdinal("FirstName")
        val lastNameIndex = dr.getOrdinal("LastName")
        val firmNameIndex = dr.getOrdinal("FirmName")
        val phoneNoIndex = dr.getOrdinal("PhoneNo")
        val streetIndex = dr.getOrdinal("Street")
        val locumNumberIndex = dr.getOrdinal("LocumNumber")
        val postalCodeIndex = dr.getOrdinal("PostalCode")
        val cityIndex = dr.getOrdinal("City")
        val countryCodeIndex = dr.getOrdinal("CountryCode")
        val emailIndex = dr.getOrdinal("Email")
        val remarksIndex = dr.getOrdinal("Remarks")
        val rodoAnonimizedIndex = dr.getOrdinal("RODOanonimized")
        // Odcztanie wartosci
        val deliveryAddressId = dr.getInt32(deliveryAddressIdIndex)
        // DeliveryAddressId, CustomerId, IsDefault and later RODOanonimized are read with getInt32
        // and no NULL check, while every text column below becomes Kotlin null when the database
        // value is NULL.
        val customerId = dr.getInt32(customerIdIndex)
        val isDefault = dr.getInt32(isDefaultIndex)
        val firstName = if (dr.isDBNull(firstNameIndex)) null else dr.getString(firstNameIndex)
        val lastName = if (dr.isDBNull(lastNameIndex)) null else dr.getString(lastNameIndex)
        val firmName = if (dr.isDBNull(firmNameIndex)) null else dr.getString(firmNameIndex)
        val phoneNo = if (dr.isDBNull(phoneNoIndex)) null else dr.getString(phoneNoIndex)
        val street = if (dr.isDBNull(streetIndex)) null else dr.getString(streetIndex)
        val locumNumber = if (dr.isDBNull(locumNumberIndex)) null else dr.getString(locumNumberIndex)
        val postalCode = if (dr.isDBNull(postalCodeIndex)) null else dr.getString(postalCodeIndex)
        val city = if (dr.isDBNull(cityIndex)) null else dr.getString(cityIndex)
        val countryCode = if (dr.isDBNull(countryCodeIndex)) null else dr.getString(countryCodeIndex)
        val email = if (dr.isDBNull(emailIndex)) null else dr.getString(emailIndex)
        val remarks = if (dr.isDBNull(remarksIndex)) null else dr.getString(remarksIndex)
        val rodoAnonimized = dr.getInt32(rodoAnonimizedIndex)
        // Utworzenie obiektu
        val deliveryAddress = DeliveryAddress(deliveryAddressId, customerId, isDefault, firstName, lastName, firmName, phoneNo, street, locumNumber, postalCode, city, countryCode, email, remarks, rodoAnonimized)
        // Stan encji
        deliveryAddress.state = EntityState.Unchanged
        // A freshly read row matches the database, so it starts as Unchanged; modify runs no
        // statement for it until the caller marks it New, Changed or Deleted.
        return deliveryAddress
    }

    /**
     * Pobieranie encji z bazy danych
     */
    override fun find(entityIdentity: EntityIdentity): EntityElement? {
        // Stays null when the reader yields no row; if several rows come back only the first is
        // mapped.
        var result: DeliveryAddress? = null
        // Tworzenie zapytania
        val q = DbExecuteSingleQuery()
        // Parametry
        val params = ArrayList<DbParameter>()
        // The empty params list is passed to bindParameters together with the unfiltered
        // SelectQuery and the identity, and the same list is then attached to the query, so
        // whatever parameters that call adds travel with the returned template.
        q.queryTemplate = bindParameters(SelectQuery, entityIdentity, params)
        q.parameterList = params
        // Wykonanie zapytania
        val dr = _connector.executeReader(q)
        // Pobranie danych
        if (dr.nextResult()) {
            result = createEntity(dr)
        }
        dr.close()
        // Zwrocenie rezultatu
        return result
    }

    /**
     * Pobieranie listy encji z bazy danych
     */
    override fun getEntityList(entityIdentity: EntityIdentity): List<IEntityElement> {
        // Same query path as find, but every returned row becomes an element; no rows gives an
        // empty list, not null.
        val result = ArrayList<IEntityElement>()
        // Tworzenie zapytania
        val q = DbExecuteSingleQuery()
        // Parametry
        val params = ArrayList<DbParameter>()
        q.queryTemplate = bindParameters(SelectQuery, entityIdentity, params)
        q.parameterList = params
        // Wykonanie zapytania
        val dr = _connector.executeReader(q)
        // Pobranie danych
        while (dr.nextResult()) {
            result.add(createEntity(dr))
        }
        dr.close()
        // Zwrocenie rezultatu
        return result
    }

    /**
     * Same as getEntityList but typed as DeliveryAddress, so callers can use the address getters
     * without casting.
     */
    fun getDeliveryAddressList(entityIdentity: EntityIdentity): List<DeliveryAddress> {
        val result = ArrayList<DeliveryAddress>()
        // Tworzenie zapytania
        val q = DbExecuteSingleQuery()
        // Parametry
        val params = ArrayList<DbParameter>()
        q.queryTemplate = bindParameters(SelectQuery, entityIdentity, params)
        q.parameterList = params
        // Wykonanie zapytania
        val dr = _connector.executeReader(q)
        // Pobranie danych
        while (dr.nextResult()) {
            result.add(createEntity(dr))
        }
        dr.close()
        // Zwrocenie rezultatu
        return result
    }

    private fun createParams(item: DeliveryAddress, id: Int): List<DbParameter> {
        val params = ArrayList<DbParameter>()
        params.add(createParameter("@DeliveryAddressId", DbType.Integer, id))
        params.add(createParameter("@CustomerId", DbType.Integer, item.getCustomerId()))
        params.add(createParameter("@IsDefault", DbType.Integer, item.isDefault()))
        params.add(createParameter("@FirstName", DbType.Text, item.getFirstName()))
        params.add(createParameter("@LastName", DbType.Text, item.getLastName()))
        params.add(createParameter("@FirmName", DbType.Text, item.getFirmName()))
        params.add(createParameter("@PhoneNo", DbType.Text, item.getPhoneNo()))
        params.add(createParameter("@Street", DbType.Text, item.getStreet()))
        params.add(createParameter("@LocumNumber", DbType.Text, item.getLocumNumber()))
        params.add(createParameter("@PostalCode", DbType.Text, item.getPostalCode()))
        params.add(createParameter("@City", DbType.Text, item.getCity()))
        params.add(createParameter("@CountryCode", DbType.Text, item.getCountryCode()))
        params.add(createParameter("@Email", DbType.Text, item.getEmail()))
        params.add(createParameter("@Remarks", DbType.Text, item.getRemarks()))
        params.add(createParameter("@RODOanonimized", DbType.Integer, item.getRODOanonimized()))
        return params
    }

    /**
     * When the item is flagged default (IsDefault 1), clears IsDefault on all of the customer's
     * addresses, the item's own row included. It runs before the insert or update writes the item
     * with IsDefault 1, so afterwards only this row is default. For example, with addresses 5
     * (default) and 7, saving 7 as default sets both to 0 and the update then sets 7 to 1. A null
     * or 0 flag leaves the other rows untouched.
     */
    private fun updateDeliveryAddress(item: DeliveryAddress) {
        // Jezeli nowy rekord jest domyslny resetuj wszystkie pozostalem IsDefault dla danego kontrahenta
        if (item.isDefault() != null && item.isDefault() == 1) {
            // Tworzenie zapytania
            val q = DbExecuteSingleQuery()
            // Parametry
            val params = ArrayList<DbParameter>()
            params.add(createParameter("@CustomerId", DbType.Integer, item.getCustomerId()))
            q.parameterList = params
            q.queryTemplate = UpdateAllDeliveryAddressQuery
            // Wykonanie zapytania
            _connector.executeNonQuery(q)
        }
    }

    /**
     * Dodawanie nowej encji do bazy
     */
    protected fun insertEntity(item: DeliveryAddress, id: Int): DeliveryAddress {
        // Clearing other defaults, inserting and assigning the id all happen inside one
        // transaction, so a failure in any step is rolled back and the exception is rethrown to
        // the caller.
        try {
            // Rozpoczecie transakcji
            _connector.beginTransaction("DeliveryAddressRepository/insertEntity")
            // Update pozostalych rekordow
            updateDeliveryAddress(item)
            // Tworzenie zapytania
            val q = DbExecuteSingleQuery()
            // Szablon zapytania
            q.queryTemplate = InsertQuery
            // Parametry
            q.parameterList = createParams(item, id)
            // Wykonanie zapytania
            _connector.executeNonQuery(q)
            // The id is written back only after the insert statement has run, so a failed insert
            // leaves the item without the new id.
            item.setDeliveryAddressId(id)
            Logger.logMessage(Logger.LogType.Warning, id.toString())
            // Zatwierdzanie zmian
            _connector.commitTransaction()
            // Ustawiam stan encji
            item.state = EntityState.Unchanged
            // The returned object is the same instance that was passed in, now carrying the id and
            // state Unchanged.
            return item
        } catch (e: Exception) {
            e.printStackTrace()
            // Cofniecie transakcji
            _connector.rollbackTransaction()
            throw e
        }
    }

    /**
     * Modyfikacja istniejacej juz encji w bazie
     */
    protected fun updateEntity(item: DeliveryAddress): DeliveryAddress {
        // Mirrors insertEntity without drawing an id: clearing defaults and the update share one
        // transaction, and errors are rolled back and rethrown.
        try {
            // Rozpoczecie transakcji
            _connector.beginTransaction("DeliveryAddressRepository/updateEntity")
            // A missing id is bound as 0, so UpdateQuery then matches only a row with
            // DeliveryAddressId 0 and the given CustomerId. This method does not check how many
            // rows were affected.
            val id = if (item.getDeliveryAddressId() == null) 0 else item.getDeliveryAddressId()!!
            // Wykonanie update
            updateDeliveryAddress(item)
            // Tworzenie zapytania
            val q = DbExecuteSingleQuery()
            // Szablon zapytania
            q.queryTemplate = UpdateQuery
            // Parametry zapytania
            q.parameterList = createParams(item, id)
            // Wykonanie zapytania
            _connector.executeNonQuery(q)
            // Ustawienie stanu encji
            item.state = EntityState.Unchanged
            // Zatwierdzanie zmian
            _connector.commitTransaction()
            // Zwracanie rezulatu
            return item
        } catch (e: Exception) {
            // Wycofanie transakcji
            _connector.rollbackTransaction()
            throw e
        }
    }

    /**
     * Usuniecie encji z bazy
     */
    protected fun deleteEntity(item: DeliveryAddress): DeliveryAddress? {
        // Tworzenie zapytania
        val q = DbExecuteSingleQuery()
        // Parametry
        val params = ArrayList<DbParameter>()
        // Unlike insertEntity and updateEntity, this opens no transaction of its own; when called
        // from modify it runs inside modify's transaction. DeleteQuery matches the row by
        // DeliveryAddressId.
        params.add(createParameter("@DeliveryAddressId", DbType.Integer, item.getDeliveryAddressId()))
        params.add(createParameter("@CustomerId", DbType.Integer, item.getCustomerId()))
        q.parameterList = params
        // Szablon zapytania
        q.queryTemplate = DeleteQuery
        // Wykonanie zapytania
        _connector.executeNonQuery(q)
        // The null result reaches modify, which returns it to its caller to show the entity is
        // gone.
        return null
    }

    /**
     * Modyfikowanie/dodawanie/usuwanie encji w bazie
     */
    override fun modify(item: EntityElement): EntityElement? {
        // The result defaults to the item, so an Unchanged entity comes back as is. The cast to
        // DeliveryAddress happens inside the try, so any other EntityElement type fails after the
        // transaction has begun and is rolled back.
        var result: EntityElement? = item
        try {
            // Rozpoczecie transakcji
            _connector.beginTransaction("DeliveryAddressRepository/modify")
            // Pobranie aktualnej wartosci Id
            var id = (item as DeliveryAddress).getDeliveryAddressId()
            // An address without an id gets one from the Contact pool, and the pool's next value
            // is advanced by one. For example, a pool value of 57 gives this address 57 and stores
            // 58. The id is drawn for any state, but only the New branch passes it on;
            // updateEntity and deleteEntity read the item's own id.
            if (id == null) {
                // Dodawanie id
                val upr = UserPoolRepository(null)
                // Pobranie nowego Id
                id = upr.getNextId(UserPoolType.Contact)
                // Ustawienie kolejnego id
                upr.setNextId(UserPoolType.Contact, id!! + 1)
            }
            // Status encji
            when (item.state) {
                // insertEntity and updateEntity begin and commit their own transactions inside the
                // one opened here.
                EntityState.New ->
                    // Dodaje encje
                    result = insertEntity(item, id!!)
                EntityState.Changed ->
                    // Modyfikuje encje
                    result = updateEntity(item)
                EntityState.Deleted ->
                    // Usuwa encje
                    result = deleteEntity(item)
                // Unchanged items reach the commit without any statement being run.
                EntityState.Unchanged -> {
                    // Do nothing
                }
                else -> throw LibraryException(Dictionary.getInstance().translate(
                        "dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error))
            }
            // Zatwierdzanie zmian
            _connector.commitTransaction()
            // Zwracanie rezulatu
            return result
        } catch (e: Exception) {
            // Cofniecie transakcji
            _connector.rollbackTransaction()
            // Any failure, including the unsupported-state exception, rolls back modify's
            // transaction and is rethrown.
            throw e
        }

    }

    /**
     * Pobiera domyślny adres dla danego Id kontrahenta
     */
    fun findDefault(customerId: Int): DeliveryAddress? {
        // Maps only the first of the customer's IsDefault=1 rows; returns null when the customer
        // has none.
        var result: DeliveryAddress? = null
        // Tworzenie zapytania
        val q = DbExecuteSingleQuery()
        // Parametry zapytania
        val params = ArrayList<DbParameter>()
        params.add(createParameter("@CustomerId", DbType.Integer, customerId))
        q.parameterList = params
        // Szablon zapytania
        q.queryTemplate = SelectFirstDefault
        // Wykonanie zapytania
        val dr = _connector.executeReader(q)
        // Pobranie danych
        if (dr.nextResult()) {
            result = createEntity(dr)
        }
        dr.close()
        // Zwrocenie rezultatu
        return result
    }

    /**
     * Sprawdza czy jest domyslny adres dostawy
     */
    fun existsDefaultDeliveryAddress(customerId: Int, deliveryAddressId: Int?): Boolean {
        // Tells whether the customer has a default address other than the given one. COALESCE
        // turns a null deliveryAddressId into -1, so then every default of the customer counts.
        // For example, if address 5 is the default, asking with 5 gives false, and asking with 7
        // or null gives true.
        var result= false
        // Tworzenie zapytania
        val q = DbExecuteSingleQuery()
        // Parametry zapytania
        val params = ArrayList<DbParameter>()
        params.add(createParameter("@CustomerId", DbType.Integer, customerId))
        params.add(createParameter("@DeliveryAddressId", DbType.Integer, deliveryAddressId))
        q.parameterList = params
        // Szablon zapytania
        q.queryTemplate = SelectExistsDefaultDeliveryAddress
        // Wykonanie zapytania
        val row = _connector.executeOneRow(q)
        if (row != null) {
            result= true
        }
        // Zwrocenie rezultatu
        return result
    }

    /**
     * Zwraca true jeśli istnieje jakikolwiek adres dostawy dla danego kontrahenta
     */
    fun existsDeliveryAddressForCustomer(customerId: Int): Boolean {
        // True as soon as executeOneRow returns any row, that is, when the customer has at least
        // one address.
        var result= false

        // Tworzenie zapytania
        val q = DbExecuteSingleQuery()
        // Parametry zapytania
        val params = ArrayList<DbParameter>()
        params.add(createParameter("@CustomerId", DbType.Integer, customerId))
        q.parameterList = params
        // Szablon zapytania
        q.queryTemplate = SelectExistsDeliveryAddressForCustomer
        // Wykonanie zapytania
        val row = _connector.executeOneRow(q)
        if (row != null) {
            result= true
        }
        // Zwrocenie rezultatu
        return result
    }

    /**
     * Przypisuje adresy dostawy z CustomerId = -1 do konkretnego kontrahenta
     */
    fun pinNewDAsToCustomer(customerId: Int): Boolean {
        // CustomerId -1 marks addresses not yet tied to a customer; this moves all of them to the
        // given customer. The result only reflects whether executeOneRow returned a row, not how
        // many addresses were moved.
        var result= false

        // Tworzenie zapytania
        val q = DbExecuteSingleQuery()
        // Parametry zapytania
        val params = ArrayList<DbParameter>()
        params.add(createParameter("@CustomerId", DbType.Integer, customerId))
        q.parameterList = params
        // Szablon zapytania
        q.queryTemplate = NewDAsPinToCustomer
        // Wykonanie zapytania
        val row = _connector.executeOneRow(q)
        if (row != null) {
            result= true
        }
        // Zwrocenie rezultatu
        return result
    }

    /**
     * Usuwa adresy dostawy nieprzypisane do kontrahenta (CustomerId = -1)
     */
    fun deleteZeroDAs(): Boolean {
        // Deletes every address still under the -1 customer marker; the empty parameter list is
        // attached because the statement has no placeholders, and the result follows the same
        // executeOneRow rule as pinNewDAsToCustomer.
        var result= false

        // Tworzenie zapytania
        val q = DbExecuteSingleQuery()
        // Parametry zapytania
        val params = ArrayList<DbParameter>()
        q.parameterList = params
        // Szablon zapytania
        q.queryTemplate = DeleteZeroDeliveryAddresses
        // Wykonanie zapytania
        val row = _connector.executeOneRow(q)
        if (row != null) {
            result= true
        }
        // Zwrocenie rezultatu
        return result
    }

    /**
     * Sprawdza czy dany adres nie istnieje juz w bazie dla kontrahenta
     */
    fun isUnique(newDA: DeliveryAddress?): Boolean {
        // A null address is reported as unique, so callers need no null check of their own.
        if (newDA == null) return true;

        var result: Boolean

        // Tworzenie zapytania
        val q = DbExecuteSingleQuery()
        // Parametry zapytania
        val params = ArrayList<DbParameter>()

        // The base query always requires the same customer, a different id, and equal Street,
        // PostalCode, City and CountryCode once spaces are removed. Each optional field adds a
        // clause only when it is non-null, so a null field matches any stored value. For example,
        // a Street of "Main 1" with no phone matches a stored "Main1" row whatever its phone.
        // Fragments begin with spaces because the base string has no trailing one. Under SQL rules
        // a NULL base field never compares equal, so it finds no row.
        var query = SelectUniqueBaseQuery;
        if(newDA.getFirstName() != null) {
            query += "  AND REPLACE(FirstName, ' ', '') = REPLACE(@FirstName, ' ', '')";
            params.add(createParameter("@FirstName", DbType.Text, newDA.getFirstName()))
        }
        if(newDA.getLastName() != null) {
            query += "  AND REPLACE(LastName, ' ', '') = REPLACE(@LastName, ' ', '')";
            params.add(createParameter("@LastName", DbType.Text, newDA.getLastName()))
        }
        if(newDA.getFirmName() != null) {
            query += "  AND REPLACE(FirmName, ' ', '') = REPLACE(@FirmName, ' ', '')";
            params.add(createParameter("@FirmName", DbType.Text, newDA.getFirmName()))
        }
        if(newDA.getPhoneNo() != null) {
            query += "  AND REPLACE(PhoneNo, ' ', '') = REPLACE(@PhoneNo, ' ', '')";
            params.add(createParameter("@PhoneNo", DbType.Text, newDA.getPhoneNo()))
        }
        if(newDA.getLocumNumber() != null) {
            query += "  AND REPLACE(LocumNumber, ' ', '') = REPLACE(@LocumNumber, ' ', '')";
            params.add(createParameter("@LocumNumber", DbType.Text, newDA.getLocumNumber()))
        }
        if(newDA.getEmail() != null) {
            query += "  AND REPLACE(Email, ' ', '') = REPLACE(@Email, ' ', '')";
            params.add(createParameter("@Email", DbType.Text, newDA.getEmail()))
        }

        // adding default values
        params.add(createParameter("@DeliveryAddressId", DbType.Integer, newDA.getDeliveryAddressId()))
        // Base-query parameters are always bound, after the optional ones. A null id becomes -1
        // through COALESCE, so a new address is compared with all of the customer's rows, while an
        // existing address skips only its own row.
        params.add(createParameter("@CustomerId", DbType.Integer, newDA.getCustomerId()))
        params.add(createParameter("@Street", DbType.Text, newDA.getStreet()))
        params.add(createParameter("@PostalCode", DbType.Text, newDA.getPostalCode()))
        params.add(createParameter("@City", DbType.Text, newDA.getCity()))
        params.add(createParameter("@CountryCode", DbType.Text, newDA.getCountryCode()))

        q.queryTemplate = query
        q.parameterList = params
        // Wykonanie zapytania
        val modifiedAddress = _connector.executeScalar(q)
        // executeScalar gives the id of a matching row, or null when none matches; null means no
        // duplicate, so the address is unique.
        if (modifiedAddress == null) {
            result = true
        }
        else {
            result = false
        }

        // Zwrocenie rezultatu
        return result
    }

    companion object {
        /**
         * Select with no WHERE clause and a trailing space; find and the list methods pass it
         * through bindParameters with the entity identity. Its column names must match those read
         * in createEntity.
         */
        private val SelectQuery =
                "select DeliveryAddressId, CustomerId, IsDefault, FirstName, LastName, FirmName, " + "PhoneNo, Street, LocumNumber, PostalCode, City, CountryCode, Email, " + "Remarks, RODOanonimized from dbo_DeliveryAddress "
        private val InsertQuery =
                "insert into dbo_DeliveryAddress( " + "DeliveryAddressId, CustomerId, IsDefault, FirstName, LastName, " + "FirmName, PhoneNo, Street, LocumNumber, PostalCode, " + "City, CountryCode, Email, Remarks, RODOanonimized " + ") values( " + "@DeliveryAddressId, @CustomerId, @IsDefault, @FirstName, @LastName, " + "@FirmName, @PhoneNo, @Street, @LocumNumber, @PostalCode, " + "@City, @CountryCode, @Email, @Remarks, " + "@RODOanonimized" + ") "
        /**
         * Rewrites every non-key column; the row must match both DeliveryAddressId and CustomerId,
         * so an update cannot move an address to another customer.
         */
        private val UpdateQuery =
                "update dbo_DeliveryAddress set " + "IsDefault=@IsDefault, FirstName=@FirstName, LastName=@LastName, FirmName=@FirmName, " + "PhoneNo=@PhoneNo, Street=@Street, LocumNumber=@LocumNumber, " + "PostalCode=@PostalCode, City=@City, CountryCode=@CountryCode, " + "Email=@Email, Remarks=@Remarks, RODOanonimized=@RODOanonimized " + "where DeliveryAddressId = @DeliveryAddressId And CustomerId = @CustomerId"
        private val DeleteQuery = "delete from dbo_DeliveryAddress where DeliveryAddressId = @DeliveryAddressId"
        /**
         * Runs before a default address is written and clears the flag on every row of that
         * customer.
         */
        private val UpdateAllDeliveryAddressQuery = "update dbo_DeliveryAddress set IsDefault = 0 where CustomerId = @CustomerId"
        private val SelectFirstDefault = "select DeliveryAddressId, CustomerId, IsDefault, FirstName, LastName, FirmName, PhoneNo, Street, LocumNumber, PostalCode, City, CountryCode, Email, Remarks, RODOanonimized from dbo_DeliveryAddress where CustomerId = @CustomerId and IsDefault = 1"
        private val SelectExistsDefaultDeliveryAddress = "Select 1 from dbo_DeliveryAddress where IsDefault=1 And CustomerId=@CustomerId And DeliveryAddressId<>coalesce(@DeliveryAddressId, -1)"

        private val SelectExistsDeliveryAddressForCustomer = "Select 1 from dbo_DeliveryAddress where CustomerId=@CustomerId"

        /**
         * -1 is the placeholder customer id; deleteZeroDAs removes rows still carrying it.
         */
        private val NewDAsPinToCustomer = "Update dbo_DeliveryAddress set CustomerId = @CustomerId where CustomerId = -1"

        private val DeleteZeroDeliveryAddresses = "delete from dbo_DeliveryAddress where CustomerId = -1"

        // Bazowe zapytanie dla isUnique; pozostale warunki doklejane dla niepustych pol
        private val SelectUniqueBaseQuery = "SELECT DeliveryAddressId " +
                                        "FROM dbo_DeliveryAddress " +
                                        "WHERE DeliveryAddressId != COALESCE(@DeliveryAddressId, -1)" +
                                        "  AND CustomerId = @CustomerId" +
                                        "  AND REPLACE(Street, ' ', '') = REPLACE(@Street, ' ', '')" +
                                        "  AND REPLACE(PostalCode, ' ', '') = REPLACE(@PostalCode, ' ', '')" +
                                        "  AND REPLACE(City, ' ', '') = REPLACE(@City, ' ', '')" +
                                        "  AND REPLACE(CountryCode, ' ', '') = REPLACE(@CountryCode, ' ', '')";

        private val SelectUniqueQuery = "SELECT DeliveryAddressId " +
                "FROM dbo_DeliveryAddress " +
                "WHERE DeliveryAddressId != COALESCE(@DeliveryAddressId, -1) " +
                "  AND CustomerId = @CustomerId " +
                "  AND REPLACE(ISNULL(FirstName,''),' ','') = REPLACE(ISNULL(@FirstName,''),' ','') " +
                "  AND REPLACE(ISNULL(LastName,''),' ','') = REPLACE(ISNULL(@LastName,''),' ','') " +
                "  AND REPLACE(ISNULL(FirmName,''),' ','') = REPLACE(ISNULL(@FirmName,''),' ','') " +
                "  AND REPLACE(ISNULL(PhoneNo,''),' ','') = REPLACE(ISNULL(@PhoneNo,''),' ','') " +
                "  AND REPLACE(ISNULL(Street,''),' ','') = REPLACE(ISNULL(@Street,''),' ','') " +
                "  AND REPLACE(ISNULL(LocumNumber,''),' ','') = REPLACE(ISNULL(@LocumNumber,''),' ','') " +
                "  AND REPLACE(ISNULL(PostalCode,''),' ','') = REPLACE(ISNULL(@PostalCode,''),' ','') " +
                "  AND REPLACE(ISNULL(City,''),' ','') = REPLACE(ISNULL(@City,''),' ','') " +
                "  AND REPLACE(ISNULL(CountryCode,''),' ','') = REPLACE(ISNULL(@CountryCode,''),' ','') " +
                "  AND REPLACE(ISNULL(Email,''),' ','') = REPLACE(ISNULL(@Email,''),' ','')";
    }

}
