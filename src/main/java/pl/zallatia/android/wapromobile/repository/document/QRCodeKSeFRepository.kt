/*
 * Reads, for one document id, its QR code links and a single id value from the configured local
 * database. Neither find nor modify looks anything up; both return null. A connector is fetched
 * once at construction from the database manager for Configuration.databaseName and shared by both
 * queries. getLinks binds the id to a row query on dbo_QRCodeKSeF and turns each row into a
 * QRCodeKSeF through createEntity, keeping only its link. getKSeFId binds the same id to a scalar
 * query on dbo_Ksef.
 */
package pl.zallatia.android.wapromobile.repository.document

import ZallaTia.Common.Entity.EntityElement
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Repository.RepositoryIdentity
import ZallaTia.Data.DbType
import ZallaTia.Data.IDataReader
import ZallaTia.Data.SqlClient.DataBaseManager
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.DbParameter
import ZallaTia.Data.SqlClient.IDbConnector
import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.Configuration
import pl.zallatia.android.wapromobile.entity.document.QRCodeKSeF
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository

class QRCodeKSeFRepository(identity: RepositoryIdentity) :
    BaseDbEntityRepository<EntityElement?>(identity) {
    private val _connector: IDbConnector

    init {
        val dbManager = DataBaseManager.getInstance(Application.instance.application.applicationContext)
            .getDbManager(Configuration.databaseName)
        _connector = dbManager.dbConnector
    }

    /**
     * Returns one entry per matching row, in reader order, or an empty list when no row matches; a
     * null link is stored as an empty string so the count still equals the row count.
     */
    fun getLinks(documentId: Int): ArrayList<String?> {
        val query = DbExecuteSingleQuery()
        val parameters: MutableList<DbParameter> = ArrayList()

        parameters.add(createParameter("@DocumentId", DbType.Integer, documentId))

        query.queryTemplate = SelectQRQuery
        query.parameterList = parameters
        val reader: IDataReader = _connector.executeReader(query)

        val links = ArrayList<String?>()
        while (reader.nextResult()) {
            val link: String? = createEntity(reader).link
            links.add(if (link != null) link else "")
        }

        reader.close()
        return links

    }

    fun getKSeFId(documentId: Int?): String {
        val query = DbExecuteSingleQuery()
        val parameters: MutableList<DbParameter> = ArrayList()

        parameters.add(createParameter("@DocumentId", DbType.Integer, documentId))

        query.queryTemplate = SelectKSeFQuery
        query.parameterList = parameters

        // A null result yields an empty string; any other result is cast to String, so the
        // selected column must come back as text.
        val ksefId: Any? = _connector.executeScalar(query)
        if (ksefId != null)
            return ksefId as String
        return ""
    }

    /**
     * Columns are found by name, so their order in SelectQRQuery may change, but the names must
     * stay as selected there.
     */
    private fun createEntity(reader: IDataReader): QRCodeKSeF {

        val qrCodeIdIndex = reader.getOrdinal("QRCodeId")
        val docIdIndex = reader.getOrdinal("DocumentId")
        val linkIndex = reader.getOrdinal("Link")

        val qrCodeId = reader.getInt32(qrCodeIdIndex)
        val docId = reader.getInt32(docIdIndex)
        val link = reader.getString(linkIndex)


        return QRCodeKSeF(qrCodeId, docId, link)
    }

    /**
     * Both overrides return null, so this repository is read only through getLinks and getKSeFId.
     */
    override fun find(entityIdentity: EntityIdentity): EntityElement? {
        return null
    }

    override fun modify(item: EntityElement): EntityElement? {
        return null
    }

    companion object {
        private const val SelectQRQuery =
            ("SELECT QRCodeId, DocumentId, Link "
                    + "FROM dbo_QRCodeKSeF "
                    + "WHERE DocumentId=@DocumentId")

        private const val SelectKSeFQuery = ("SELECT KsefId "
                + "FROM dbo_Ksef "
                + "WHERE DocumentId=@DocumentId")
    }
}
