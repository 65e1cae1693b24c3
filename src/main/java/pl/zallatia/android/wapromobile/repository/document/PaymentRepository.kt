/*
 * Stores and reads payment rows in the local dbo_Payment table. An insert binds all seven columns
 * from a Payment and marks the entity Unchanged afterwards. Reads select rows by DocumentId and
 * map each one through createEntity. getNewId derives identifiers from the current maximum
 * PaymentId. insertEntity writes item.paymentId exactly as given, so the id has to be set on the
 * entity before insertion.
 */
package pl.zallatia.android.wapromobile.repository.document

import ZallaTia.Common.Entity.EntityElement
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Entity.EntityState
import ZallaTia.Common.Repository.RepositoryIdentity
import ZallaTia.Data.DbType
import ZallaTia.Data.IDataReader
import ZallaTia.Data.SqlClient.DataBaseManager
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.DbParameter
import ZallaTia.Data.SqlClient.DbParameterSingleValue
import ZallaTia.Data.SqlClient.IDbConnector
import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.Configuration
import pl.zallatia.android.wapromobile.entity.document.Payment
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository

/**
 * Repozytorium płatności w bazie lokalnej
 * @property _connector połączenie z lokalną bazą
 */
class PaymentRepository(identity: RepositoryIdentity) : BaseDbEntityRepository<EntityElement>(identity) {

    /**
     * Connector resolved once when the repository is constructed, from the configured database
     * name. Every query in this class runs through it.
     */
    private val _connector: IDbConnector = DataBaseManager.getInstance(Application.getInstance().application.applicationContext).getDbManager(Configuration.databaseName).dbConnector

    companion object {
        private const val SelectQuery = "SELECT PaymentId, DocumentId, DocumentNumber, Amount, CurrencySymbol, Status, PaymentDate" + " FROM dbo_Payment"

        /**
         * Reuses the column list of SelectQuery and appends the DocumentId filter.
         */
        private const val SelectByDocIdQuery = SelectQuery + " WHERE DocumentId = @DocumentId "

        /**
         * Yields a single unnamed value, which is why getNewId reads it by ordinal 0.
         */
        private const val SelectMaxId = "SELECT Max(PaymentId) FROM dbo_Payment"

        private const val InsertQuery = "INSERT INTO dbo_Payment(PaymentId, DocumentId, DocumentNumber, Amount, CurrencySymbol, Status, PaymentDate)" + " VALUES(@PaymentId, @DocumentId, @DocumentNumber, @Amount, @CurrencySymbol, @Status, @PaymentDate)"
    }

    /**
     * Funkcja ukonstruowania encji z odczytu z bazy danych
     * @param reader Reader z danymi potrzebnymi do ukonstruowania encji
     * @return encja
     */
    @Throws(Exception::class)
    private fun createEntity(reader: IDataReader): Payment {
        val paymentIdOrdinal = reader.getOrdinal("PaymentId")
        val documentIdOrdinal = reader.getOrdinal("DocumentId")
        val documentNumberOrdinal = reader.getOrdinal("DocumentNumber")
        val amountOrdinal = reader.getOrdinal("Amount")
        val currencySymbolOrdinal = reader.getOrdinal("CurrencySymbol")
        val statusOrdinal = reader.getOrdinal("Status")
        val paymentDateOrdinal = reader.getOrdinal("PaymentDate")

        // No column is checked with isDBNull, so this mapping relies on every column of a stored
        // row holding a value.
        val paymentId = reader.getInt32(paymentIdOrdinal)
        val documentId = reader.getInt32(documentIdOrdinal)
        val documentNumber = reader.getString(documentNumberOrdinal)
        // Amount is handled as an integer on both sides, matching the DbType.Integer binding in
        // createParams.
        val amount = reader.getInt32(amountOrdinal)
        val currencySymbol = reader.getString(currencySymbolOrdinal)
        val status = reader.getInt32(statusOrdinal)
        val paymentDate = reader.getDateTime(paymentDateOrdinal)

        return Payment(paymentId, documentId, documentNumber, amount, currencySymbol, status, paymentDate)
    }

    /**
     * Ustawienie parametrów do zapytania insert
     * @param item obiekt z którego pobierane są dodatkowe potrzebne wartości
     * @return Lista parametrów do zapytania insert
     */
    private fun createParams(item: Payment): MutableList<DbParameter> {

        // Parameter names must match the placeholders in InsertQuery one for one.
        val parameterList = arrayListOf(
                createParameter("@PaymentId", DbType.Integer, item.paymentId),
                createParameter("@DocumentId", DbType.Integer, item.documentId),
                createParameter("@DocumentNumber", DbType.Text, item.documentNumber),
                createParameter("@Amount", DbType.Integer, item.amount),
                createParameter("@CurrencySymbol", DbType.Text, item.currencySymbol),
                createParameter("@Status", DbType.Integer, item.status),
                createParameter("@PaymentDate", DbType.DateTime, item.paymentDate)
        )

        return parameterList
    }

    /**
     * Wstawia encję płatności do tabeli
     * @param item encja do wstawienia
     * @return wstawiona encja
     */
    @Throws(Exception::class)
    fun insertEntity(item: Payment): EntityElement {

        val query = DbExecuteSingleQuery()
        query.queryTemplate = InsertQuery
        query.parameterList = createParams(item)

        _connector.executeNonQuery(query)

        // This line is reached only if the insert did not throw. Marking the entity Unchanged
        // records that it now matches its stored row.
        item.state = EntityState.Unchanged

        return item
    }

    /**
     * Pobiera encję płatności
     * @param documentId Id dokumentu, do którego pobierana jest płatność
     * @return encja
     */
    @Throws(Exception::class)
    fun getPaymentByDocumentId(documentId: Int?): Payment? {

        val query = DbExecuteSingleQuery()

        val parameterList = mutableListOf<DbParameter>()
        parameterList.add(DbParameterSingleValue("@DocumentId", DbType.Integer, documentId))

        query.queryTemplate = SelectByDocIdQuery
        query.parameterList = parameterList

        val reader = _connector.executeReader(query)
        var item: Payment? = null

        // Every matching row is mapped, but each one overwrites the previous, so when a document
        // has several payments the last row read is returned. There is no ORDER BY to fix which
        // row that is. When no rows match, the result is null.
        while (reader.nextResult()) {
            item = createEntity(reader)
        }
        reader.close()

        return item
    }

    /**
     * Pobranie maksymalnego używanego Id w tabeli i dodanie +1
     * @return nowy identyfikator tabeli
     */
    @Throws(Exception::class)
    fun getNewId(): Int {

        // The returned id is not reserved. Two calls made before an insert yield the same value.
        val query = DbExecuteSingleQuery()
        query.queryTemplate = SelectMaxId

        val reader = _connector.executeReader(query)
        var id = 0
        // If the reader returns no row, id stays 0 and the result is 1. With a current maximum of
        // 41, the result is 42.
        if (reader.nextResult()) {
            id = reader.getInt32(0)
        }
        reader.close()
        id++

        return id
    }

    @Throws(Exception::class)
    override fun find(entityIdentity: EntityIdentity): EntityElement? {
        return null
    }

    @Throws(Exception::class)
    override fun modify(item: EntityElement): EntityElement? {
        return null
    }
}
