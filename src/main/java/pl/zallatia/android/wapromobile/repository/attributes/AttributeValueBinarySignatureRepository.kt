/*
 * Stores signature attribute values as database rows in dbo_AttributeValueBinarySignature,
 * together with a signature file kept in a directory named after that table. Callers hand an
 * entity to modify, and its state picks insert, update or delete. Each of these runs its SQL
 * statement and then its file step inside one transaction on a shared connector, and rolls back
 * and rethrows on any exception. createParams turns the entity into the parameter list that insert
 * and update share. The two lookup methods read a single column for a document, filtered by
 * whether the signature is the customer's.
 */
package pl.zallatia.android.wapromobile.repository.attributes

import ZallaTia.Common.Bitmap.BitmapManager
import ZallaTia.Common.Dictionary.ContextType
import ZallaTia.Common.Dictionary.Dictionary
import ZallaTia.Common.Entity.EntityElement
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Entity.EntityState
import ZallaTia.Common.Exception.LibraryException
import ZallaTia.Common.Files.ExternalFileManager
import ZallaTia.Common.Repository.RepositoryIdentity
import ZallaTia.Data.DbType
import ZallaTia.Data.IDataReader
import ZallaTia.Data.SqlClient.DataBaseManager
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.DbParameter
import ZallaTia.Data.SqlClient.IDbConnector
import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.Configuration
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValueBinarySignature
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel

/**
 * Repository for signature entities, built on BaseDbEntityRepository with EntityElement as the
 * element type, so modify has to cast items to AttributeValueBinarySignature.
 */
class AttributeValueBinarySignatureRepository(identity: RepositoryIdentity) : BaseDbEntityRepository<EntityElement>(identity) {
    /**
     * Connector for the database named in Configuration, fetched once when the repository is
     * built; every query and transaction in this class goes through it.
     */
    protected val _connector: IDbConnector =
            DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector(Configuration.getDatabaseName())

    /**
     * Target folder for committed signature files, resolved through ExternalFileManager using the
     * table name as the key.
     */
    private val _directory: File =
            ExternalFileManager.getInstance().getDirectory(TableName)

    /**
     * Lookup by identity is not supported here and always gives null.
     */
    override fun find(entityIdentity: EntityIdentity): EntityElement? {
        return null
    }

    /**
     * Dispatches on the entity state: New inserts, Changed updates, Deleted deletes, and Unchanged
     * returns the item as it is. Any other state throws a LibraryException with a translated
     * message. A Deleted item yields null, because deleteEntity returns null.
     */
    override fun modify(item: EntityElement): EntityElement? {
        val result: EntityElement?
        when (item.getState()) {
            EntityState.New -> result = insertEntity(item as AttributeValueBinarySignature)
            EntityState.Changed -> result = updateEntity(item as AttributeValueBinarySignature)
            EntityState.Deleted -> result = deleteEntity(item as AttributeValueBinarySignature)
            EntityState.Unchanged -> result = item
            else -> throw LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error))
        }
        return result
    }

    /**
     * Inserts the row and commits the file in one transaction. On success the returned item has
     * state Unchanged and, if it had a file, a path inside _directory.
     */
    private fun insertEntity(item: AttributeValueBinarySignature): AttributeValueBinarySignature? {
        try {
            val dbq: DbExecuteSingleQuery = DbExecuteSingleQuery()

            dbq.setQueryTemplate("insert into dbo_AttributeValueBinarySignature (AttributeValueBinarySignatureId, DocumentId, IsFinancialDocument, SignatureAssignmentId, Sequence, Name, Description, FileType, Size, Thumbnail, Value, CreateDate, LackReason, IsCustomerSignature) values (@AttributeValueBinarySignatureId, @DocumentId, @IsFinancialDocument, @SignatureAssignmentId, @Sequence, @Name, @Description, @FileType, @Size, @Thumbnail, @Value, @CreateDate, @LackReason, @IsCustomerSignature)")
            val param: List<DbParameter> = createParams(item, false)

            dbq.setParameterList(param)
            // The transaction opens only after the parameters are built, so an exception thrown by
            // createParams leads to rollbackTransaction with no transaction open.
            _connector.beginTransaction("AttributeValueBinarySignatureRepository/insertEntity")
            _connector.executeNonQuery(dbq)
            // The file is moved or copied before the row is committed, so a failure here
            // rolls the row back as well and the item stays New.
            commitFile(item)
            item.setState(EntityState.Unchanged)
            _connector.commitTransaction()
        } catch (e: Exception) {
            _connector.rollbackTransaction()
            throw e
        }
        return item
    }

    /**
     * Rewrites every column of the row whose id matches, then moves or copies the file again. The
     * destination name depends only on id and file type, so the new file takes the old file's
     * name.
     */
    private fun updateEntity(item: AttributeValueBinarySignature): AttributeValueBinarySignature? {
        try {
            val dbq: DbExecuteSingleQuery = DbExecuteSingleQuery()

            dbq.setQueryTemplate("update dbo_AttributeValueBinarySignature set DocumentId=@DocumentId, IsFinancialDocument=@IsFinancialDocument, SignatureAssignmentId=@SignatureAssignmentId, Sequence=@Sequence, Name=@Name, Description=@Description, FileType=@FileType, Size=@Size, Thumbnail=@Thumbnail, Value=@Value, CreateDate=@CreateDate, LackReason=@LackReason, IsCustomerSignature=@IsCustomerSignature where AttributeValueBinarySignatureId=@AttributeValueBinarySignatureId")
            val param: List<DbParameter> = createParams(item, true)

            dbq.setParameterList(param)
            _connector.beginTransaction("AttributeValueBinarySignatureRepository/updateEntity")
            _connector.executeNonQuery(dbq)
            // As in insert, the file step runs before the commit, so a file error rolls the
            // update back.
            commitFile(item)
            _connector.commitTransaction()
            item.setState(EntityState.Unchanged)
        } catch (e: Exception) {
            _connector.rollbackTransaction()
            throw e
        }
        return item
    }

    /**
     * Deletes the row by id and removes the item's file before committing, and returns null so
     * that the caller drops the entity.
     */
    private fun deleteEntity(item: AttributeValueBinarySignature): AttributeValueBinarySignature? {
        try {
            val dbq: DbExecuteSingleQuery = DbExecuteSingleQuery()

            dbq.setQueryTemplate("delete from dbo_AttributeValueBinarySignature where AttributeValueBinarySignatureId=@AttributeValueBinarySignatureId")
            val param: MutableList<DbParameter> = ArrayList()

            param.add(createParameter("@AttributeValueBinarySignatureId", DbType.Integer, item.getAttributeValueBinarySignatureId()))

            dbq.setParameterList(param)
            _connector.beginTransaction("AttributeValueBinarySignatureRepository/deleteEntity")
            _connector.executeNonQuery(dbq)
            // File.delete reports failure by returning false rather than throwing, so only the SQL
            // statement can trigger a rollback here.
            deleteFile(item.getPath())
            _connector.commitTransaction()
        } catch (e: Exception) {
            _connector.rollbackTransaction()
            throw e
        }
        return null
    }

    /**
     * A null path means the entity has no file, and nothing is done.
     */
    private fun deleteFile(path: String?) {
        if (path != null) {
            val file: File = File(path)

            file.delete()
        }
    }

    /**
     * Builds the parameters in the order of the insert column list. Update binds them by name, so
     * the same list serves both statements.
     */
    private fun createParams(item: AttributeValueBinarySignature, isUpdate: Boolean): List<DbParameter> {
        val param: MutableList<DbParameter> = ArrayList()

        param.add(createParameter("@AttributeValueBinarySignatureId", DbType.Integer, item.getAttributeValueBinarySignatureId()))
        param.add(createParameter("@DocumentId", DbType.Integer, item.getDocumentId()))
        param.add(createParameter("@IsFinancialDocument", DbType.Integer, item.getIsFinancialDocument()))
        param.add(createParameter("@SignatureAssignmentId", DbType.Integer, item.getSignatureAssignmentId()))
        param.add(createParameter("@Sequence", DbType.Integer, item.getSequence()))
        param.add(createParameter("@Name", DbType.Text, item.getName()))
        param.add(createParameter("@Description", DbType.Text, item.getDescription()))
        param.add(createParameter("@FileType", DbType.Text, item.getFileType()))
        param.add(createParameter("@Size", DbType.Integer, item.getSize()))

        // Both image parameters are encoded with the item's compress format. Thumbnail and Value
        // each become a byte array stored as a Blob.
        val thumbArray: ByteArray? = BitmapManager.getInstance().getByteArray(item.getThumbnail(), item.getCompressFormat())
        param.add(createParameter("@Thumbnail", DbType.Blob, thumbArray))

        // The full signature image is stored in the row, in addition to the file handled by
        // commitFile.
        val valueArray: ByteArray? = BitmapManager.getInstance().getByteArray(item.getValue(), item.getCompressFormat())
        param.add(createParameter("@Value", DbType.Blob, valueArray))

        param.add(createParameter("@CreateDate", DbType.DateTime, item.getCreateDate()))
        // The lack reason is stored only when no signature was assigned (-1)
        param.add(createParameter("@LackReason", DbType.Text, if (item.getSignatureAssignmentId() == -1) item.getLackReason() else null))
        // The boolean is written as an integer, 1 for a customer signature and 0 otherwise, which
        // matches the filter that getThumbnail and getLackReason use.
        param.add(createParameter("@IsCustomerSignature", DbType.Integer, if (item.isCustomerSignature()) 1 else 0))
        return param
    }

    // Copies or moves the signature file into the table's directory, named by id and file type
    private fun commitFile(item: AttributeValueBinarySignature) {
        // With no path there is no file to place, and the item keeps its current path.
        val path = item.getPath()
        if (path != null) {
            val sourceFile: File = File(path)
            // The name is the id followed directly by the file type, with no separator added: id
            // 42 with a file type of ".png" gives 42.png inside _directory.
            val destinationFile: File = File(_directory, item.getAttributeValueBinarySignatureId().toString() + item.getFileType())
            // The copy flag chooses between a channel copy, which leaves the source in place, and
            // a rename, which moves it.
            if (item.isDoCopy()) {
                val fileInputStream: FileInputStream = FileInputStream(sourceFile)
                val fileOutputStream: FileOutputStream = FileOutputStream(destinationFile)
                val sourceChannel: FileChannel = fileInputStream.getChannel()
                val destinationChannel: FileChannel = fileOutputStream.getChannel()
                // Transfers the whole source, starting at position 0 of the destination and
                // covering all sourceChannel.size() bytes.
                destinationChannel.transferFrom(sourceChannel, 0, sourceChannel.size())
                sourceChannel.close()
                destinationChannel.close()
                fileInputStream.close()
                fileOutputStream.close()
                item.setPath(destinationFile.getPath())
            } else {
                // After a move or a copy the item's path is repointed to the new location; a copy
                // leaves the source in place, so a later delete removes the copy.
                if (!sourceFile.renameTo(destinationFile)) {
                    throw IOException("Unable to move signature file.")
                }
                item.setPath(destinationFile.getPath())
            }
        }
    }

    /**
     * Returns the thumbnail bytes of the first row for the document and signature kind. When no
     * row matches, it returns null.
     */
    fun getThumbnail(documentId: Int?, isCustomer: Boolean): ByteArray? {
        var thumbnail : ByteArray? = null
        var reader: IDataReader? = null
        val dbq = DbExecuteSingleQuery()
        val param: MutableList<DbParameter> = ArrayList()

        dbq.setQueryTemplate("select Thumbnail from dbo_AttributeValueBinarySignature avbs where avbs.DocumentId = @DocumentId and avbs.IsCustomerSignature = @IsCustomerSignature")
        param.add(createParameter("@DocumentId", DbType.Integer, documentId))
        param.add(createParameter("@IsCustomerSignature", DbType.Integer, if (isCustomer) 1 else 0))

        dbq.setParameterList(param)
        reader = _connector.executeReader(dbq)

        // Only the first row is read. If several rows share the same document and flag, the row
        // the database returns first decides the result.
        if (reader.nextResult() == true) {
            val iThumbnailIndex = reader.getOrdinal("Thumbnail")
            thumbnail = reader.getBytes(iThumbnailIndex)
        }
        reader.close()
        return thumbnail
    }

    /**
     * Same query shape as getThumbnail, reading LackReason instead. The result is null when no row
     * matches or when the stored reason is null; createParams writes null whenever
     * SignatureAssignmentId is not -1.
     */
    fun getLackReason(documentId: Int?, isCustomer: Boolean): String? {
        var lackReason: String? = null
        var reader: IDataReader? = null
        val dbq = DbExecuteSingleQuery()
        val param: MutableList<DbParameter> = ArrayList()

        dbq.setQueryTemplate("select LackReason from dbo_AttributeValueBinarySignature avbs where avbs.DocumentId = @DocumentId and avbs.IsCustomerSignature = @IsCustomerSignature")
        param.add(createParameter("@DocumentId", DbType.Integer, documentId))
        param.add(createParameter("@IsCustomerSignature", DbType.Integer, if (isCustomer) 1 else 0))

        dbq.setParameterList(param)
        reader = _connector.executeReader(dbq)

        if (reader.nextResult() == true) {
            val iLackReasonIndex = reader.getOrdinal("LackReason")
            lackReason = reader.getString(iLackReasonIndex)
        }
        reader.close()
        return lackReason
    }

    companion object {
        /**
         * Table name used in the SQL statements and also as the key for the file directory in
         * _directory.
         */
        const val TableName: String = "dbo_AttributeValueBinarySignature"

        private const val InsertQuery: String = "insert into dbo_AttributeValueBinarySignature (AttributeValueBinarySignatureId, DocumentId, IsFinancialDocument, SignatureAssignmentId, Sequence, Name, Description, FileType, Size, Thumbnail, Value, CreateDate, LackReason, IsCustomerSignature) values (@AttributeValueBinarySignatureId, @DocumentId, @IsFinancialDocument, @SignatureAssignmentId, @Sequence, @Name, @Description, @FileType, @Size, @Thumbnail, @Value, @CreateDate, @LackReason, @IsCustomerSignature)"

        private const val UpdateQuery: String = "update dbo_AttributeValueBinarySignature set DocumentId=@DocumentId, IsFinancialDocument=@IsFinancialDocument, SignatureAssignmentId=@SignatureAssignmentId, Sequence=@Sequence, Name=@Name, Description=@Description, FileType=@FileType, Size=@Size, Thumbnail=@Thumbnail, Value=@Value, CreateDate=@CreateDate, LackReason=@LackReason, IsCustomerSignature=@IsCustomerSignature where AttributeValueBinarySignatureId=@AttributeValueBinarySignatureId"

        private const val DeleteQuery: String = "delete from dbo_AttributeValueBinarySignature where AttributeValueBinarySignatureId=@AttributeValueBinarySignatureId"

        private const val GetThumbnailQuery: String = "select Thumbnail from dbo_AttributeValueBinarySignature avbs where avbs.DocumentId = @DocumentId and avbs.IsCustomerSignature = @IsCustomerSignature"

        private const val GetLackReasonQuery: String = "select LackReason from dbo_AttributeValueBinarySignature avbs where avbs.DocumentId = @DocumentId and avbs.IsCustomerSignature = @IsCustomerSignature"
    }
}
