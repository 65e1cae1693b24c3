/*
 * Stores attachment records for card elements. Each row in the attribute-value binary table
 * describes one file (name, type, size, description, optional thumbnail blob, creation date,
 * sequence). The file itself lives in a directory resolved once from the table name and is named
 * by row id plus file type. Reads go through prepareDataReader, then getOneValue or getValueList
 * map rows to AttributeBinaryValue objects marked Unchanged. modify dispatches on entity state:
 * inserts and updates run the SQL and then place the file inside one transaction, while deletes
 * remove the row and then the file.
 */
package pl.zallatia.android.wapromobile.repository.attributes;

import ZallaTia.Common.Bitmap.BitmapManager;
import ZallaTia.Common.Bitmap.BitmapResizer;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Files.ExternalFileManager;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBinaryValue;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

/**
 * Repozytorium załączników do elementu karty
 */
public class AttributeBinaryValueRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * Table name, also used in the static initializer as the name of the attachment directory.
     */
    public static final String TableName = "dbo_AttributeValueBinary";

    /**
     * Folder holding the attachment files; set once in the static block and shared by every
     * instance.
     */
    private static final File Directory;
    /**
     * One builder reused by every getBinaryValuePath call; it is cleared before each use.
     */
    private static final StringBuilder BinaryValuePathBuilder = new StringBuilder();

    /**
     * Base query with no filter; prepareDataReader combines it with the entity identity through
     * bindParameters.
     */
    private final static String SelectQuery =
            "select " +
                    "   AttributeValueBinaryId, " +
                    "   Description, " +
                    "   FileType, " +
                    "   Size, " +
                    "   Name, " +
                    "   Thumbnail, " +
                    "  CreateDate, " +
                    "  Sequence " +
                    "from " +
                    "   " + TableName;

    /**
     * Fetches only the thumbnail blob for one id, leaving the other columns unread.
     */
    private final static String SelectThumbnailQuery =
            "select " +
                    " Thumbnail " +
                    "from " +
                    "   " + TableName + " " +

                    "where " +
                    "  AttributeValueBinaryId = @AttributeValueBinaryId";

    /**
     * Inserts all eight columns; the id comes either from the entity or from the user pool (see
     * insertEntity).
     */
    private final static String InsertQuery =
            "insert into " +
                    TableName +
                    " (AttributeValueBinaryId, Description, FileType, Size, Name, Thumbnail, CreateDate, Sequence) values " +
                    "(@AttributeValueBinaryId, @Description, @FileType, @Size, @Name, @Thumbnail, @CreateDate, @Sequence)";


    /**
     * Overwrites every column except the id, so fields left null on the entity, thumbnail
     * included, are written as null.
     */
    private final static String UpdateQuery =
            "update " +
                    TableName + " " +
                    "set " +
                    "Description = @Description, " +
                    "FileType = @FileType, " +
                    "Size = @Size, " +
                    "Name = @Name, " +
                    "Thumbnail = @Thumbnail, " +
                    "CreateDate = @CreateDate, " +
                    "Sequence = @Sequence " +
                    "where " +
                    "AttributeValueBinaryId = @AttributeValueBinaryId";

    private final static String DeleteQuery =
            "delete from " + TableName + " " +
                    "where " +
                    "AttributeValueBinaryId = @AttributeValueBinaryId";

    /**
     * Connector for the configured database; every query and transaction in this class goes
     * through it.
     */
    protected final IDbConnector _connector;

    public AttributeBinaryValueRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);

        // The chain runs from the application context to DataBaseManager, then to the manager for
        // the configured database name, then to a connector for that same name.
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName())
                .getDbConnector(Configuration.getDatabaseName());
    }

    static {
        // Runs once when the class loads; getBinaryValuePath, commitFile and getFile all depend on
        // this directory.
        Directory = ExternalFileManager.getInstance().getDirectory(TableName);
    }

    /**
     * Builds the absolute path of a file in the attachment directory, and returns null for a null
     * or empty name. For example, "57.jpg" gives the directory's absolute path, the platform
     * separator, then 57.jpg.
     */
    public static String getBinaryValuePath(String imageName) {
        String path = null;
        if (imageName != null && !imageName.isEmpty()) {
            StringBuilder builder = BinaryValuePathBuilder;
            // Clearing the shared builder keeps the previous call's path out of this result.
            builder.setLength(0);
            path = builder
                    .append(Directory.getAbsolutePath())
                    .append(File.separatorChar)
                    .append(imageName)
                    .toString();
        }
        return path;
    }

    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception {
        IDataReader dataReader = prepareDataReader(entityIdentity);
        AttributeBinaryValue result = getOneValue(dataReader);
        dataReader.close();
        return result;
    }

    /**
     * Maps every row returned for the identity; an empty result gives an empty list, not null.
     */
    public List<AttributeBinaryValue> findAll(EntityIdentity entityIdentity, EntityElement entity, int pageSize, int pageIndex) throws Exception {
        IDataReader dataReader = prepareDataReader(entityIdentity);
        List<AttributeBinaryValue> valueList = getValueList(dataReader, entity, pageSize, pageIndex);
        dataReader.close();
        return valueList;
    }

    /**
     * Returns the stored thumbnail bytes for one id, or null when no row has that id.
     */
    public byte[] getThumbnail(int attributeBinaryValueId) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> params = new ArrayList<DbParameter>();
        params.add(createParameter("@AttributeValueBinaryId", DbType.Integer, attributeBinaryValueId));
        query.setQueryTemplate(SelectThumbnailQuery);
        query.setParameterList(params);
        IDataReader reader = _connector.executeReader(query);
        // nextResult moves to the first row; false means the id matched nothing.
        byte[] thumbnail = (reader.nextResult())
                ? reader.getBytes(0)
                : null;
        reader.close();
        return thumbnail;
    }

    @Override
    public EntityElement modify(EntityElement item) throws Exception {
        EntityElement entity = item;

        switch (item.getState()) {
            case New: {
                entity = insertEntity((AttributeBinaryValue) item);
                break;
            }
            case Changed: {
                entity = updateEntity((AttributeBinaryValue) item);
                break;
            }
            case Deleted: {
                entity = deleteEntity((AttributeBinaryValue) item);
                break;
            }
            case Unchanged: {
                break;
            }
            default: {
                throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
            }
        }

        return entity;
    }

    /**
     * Runs before the transaction commits, so a file failure rolls the database row back.
     */
    private void commitFile(AttributeBinaryValue value) throws IOException {

        // A null path means there is no file to place, so only the row changes.
        String path = value.getPath();
        if (path != null) {
            File sourceFile = new File(path);
            String fileName = value.getAttributeBinaryValueId().toString();
            String fileType = value.getFileType();
            // The target name is the id followed directly by the file type, with no separator
            // added; for example, id 57 and ".jpg" give 57.jpg. The id must already be set, which
            // insertEntity does before calling this.
            File targetFile = new File(Directory, fileName + fileType);

            // Copying leaves the source in place, and the FileOutputStream replaces any file
            // already at the target.
            if (value.isDoCopy()) {
                FileInputStream inputStream = new FileInputStream(sourceFile);
                FileOutputStream outputStream = new FileOutputStream(targetFile);

                FileChannel source = inputStream.getChannel();
                FileChannel target = outputStream.getChannel();
                // Transfers the whole source length into the target, starting at position 0.
                target.transferFrom(source, 0, source.size());

                source.close();
                target.close();
                inputStream.close();
                outputStream.close();
            } else {
                // A failed move is reported as an IOException.
                if (!sourceFile.renameTo(targetFile)) {
                    throw new IOException("Nie można przenieść pliku: " + sourceFile.getPath());
                }
            }
        }
    }

    /**
     * Builds the parameters shared by insert and update; the id is passed in separately because
     * insert may have just drawn it from the pool.
     */
    private List<DbParameter> createParams(AttributeBinaryValue value, int attributeBinaryValueId) {
        List<DbParameter> parameters = new ArrayList<DbParameter>();
        parameters.add(createParameter("@AttributeValueBinaryId", DbType.Integer, attributeBinaryValueId));
        parameters.add(createParameter("@Sequence", DbType.Integer, value.getSequence()));
        parameters.add(createParameter("@Name", DbType.Text, value.getName()));
        parameters.add(createParameter("@Description", DbType.Text, value.getDescription()));
        parameters.add(createParameter("@FileType", DbType.Text, value.getFileType()));
        parameters.add(createParameter("@Size", DbType.Integer, value.getSize()));

        // The bitmap is encoded only when both it and a compress format are set; otherwise the
        // Thumbnail column receives null.
        byte[] thumbnail = (value.getThumbnail() != null && value.getCompressFormat() != null)
                ? BitmapManager.getInstance().getByteArray(value.getThumbnail(), value.getCompressFormat())
                : null;

        parameters.add(createParameter("@Thumbnail", DbType.Blob, thumbnail));

        parameters.add(createParameter("@CreateDate", DbType.DateTime, value.getCreateDate()));
        return parameters;
    }

    /**
     * Deletes the row by id, then the file at the entity's path. Because the row goes first, a
     * failing delete query leaves the file in place. Returns null, which modify hands back for
     * deleted entities.
     */
    private AttributeBinaryValue deleteEntity(AttributeBinaryValue value) throws LibraryException {

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(DeleteQuery);
        List<DbParameter> parameters = new ArrayList<DbParameter>();
        parameters.add(createParameter("@AttributeValueBinaryId", DbType.Integer, value.getAttributeBinaryValueId()));
        query.setParameterList(parameters);

        _connector.executeNonQuery(query);

        deleteFile(value.getPath());

        return null;
    }

    /**
     * A null path is ignored; the boolean from File.delete is discarded, so a missing file raises
     * nothing.
     */
    private void deleteFile(String filePath) {
        if (filePath != null) {
            File file = new File(filePath);
            file.delete();
        }
    }

    /**
     * Looks up id plus file type in the attachment directory; callers treat a null result as
     * meaning the file is absent.
     */
    private File getFile(Integer id, String fileType) {
        return ExternalFileManager.getInstance().getFileByFileName(Directory, id.toString() + fileType);
    }

    /**
     * Maps only the first row, or returns null when the reader has none; column ordinals are
     * resolved once before reading.
     */
    private AttributeBinaryValue getOneValue(IDataReader dataReader) throws LibraryException {
        AttributeBinaryValue result = null;

        int idIndex = dataReader.getOrdinal("AttributeValueBinaryId");
        int nameIndex = dataReader.getOrdinal("Name");
        int descriptionIndex = dataReader.getOrdinal("Description");
        int fileTypeIndex = dataReader.getOrdinal("FileType");
        int sizeIndex = dataReader.getOrdinal("Size");
        int thumbnailIndex = dataReader.getOrdinal("Thumbnail");
        int createDateIndex = dataReader.getOrdinal("CreateDate");
        int sequenceIndex = dataReader.getOrdinal("Sequence");

        final BitmapManager bitmapManager = BitmapManager.getInstance();
        if (dataReader.nextResult()) {
            Integer id = dataReader.getInt32(idIndex);
            String name = dataReader.getString(nameIndex);
            String description = null;
            // Description may be NULL in the table, while the other text and integer columns are
            // read directly.
            if (!dataReader.isDBNull(descriptionIndex)) {
                description = dataReader.getString(descriptionIndex);
            }
            String fileType = dataReader.getString(fileTypeIndex);
            Integer size = dataReader.getInt32(sizeIndex);
            byte[] thumbnailData = (dataReader.isDBNull(thumbnailIndex))
                    ? null
                    : dataReader.getBytes(thumbnailIndex);

            File file = getFile(id, fileType);
            // Existence here means only that getFile returned a non-null file.
            boolean fileExists = file != null;

            Date createDate = readDate(dataReader, createDateIndex);
            Integer sequence = dataReader.getInt32(sequenceIndex);

            // Thumbnail source order: the stored blob comes first. Without one, the file itself is
            // decoded and passed to BitmapResizer.resize with 120. With neither, the thumbnail
            // stays null.
            Bitmap thumbnail = null;
            if (thumbnailData != null) {
                thumbnail = bitmapManager.loadThumbnail(thumbnailData, null);
            } else if (fileExists) {
                Bitmap source = BitmapFactory.decodeFile(file.getAbsolutePath());
                thumbnail = BitmapResizer.resize(source, 120);

            }
            result = new AttributeBinaryValue(id, description, fileType, size, name, thumbnail, fileExists, createDate, sequence);
            // The path is set only when the file was found, so it stays unset for missing files.
            if (file != null) {
                result.setPath(file.getPath());
            }
            // Freshly loaded entities start as Unchanged, so modify does nothing with them until
            // they are edited.
            result.setState(EntityState.Unchanged);
        }

        return result;
    }

    /**
     * Maps every row the same way as getOneValue, except that no file is decoded: rows without a
     * stored thumbnail get a null thumbnail.
     */
    private List<AttributeBinaryValue> getValueList(IDataReader dataReader, EntityElement entity, int pageSize, int pageIndex) throws LibraryException {

        List<AttributeBinaryValue> valueList = new ArrayList<AttributeBinaryValue>();

        int idIndex = dataReader.getOrdinal("AttributeValueBinaryId");
        int nameIndex = dataReader.getOrdinal("Name");
        int descriptionIndex = dataReader.getOrdinal("Description");
        int fileTypeIndex = dataReader.getOrdinal("FileType");
        int sizeIndex = dataReader.getOrdinal("Size");
        int thumbnailIndex = dataReader.getOrdinal("Thumbnail");
        int createDateIndex = dataReader.getOrdinal("CreateDate");
        int sequenceIndex = dataReader.getOrdinal("Sequence");

        final BitmapManager bitmapManager = BitmapManager.getInstance();

        while (dataReader.nextResult()) {
            Integer id = dataReader.getInt32(idIndex);
            String name = dataReader.getString(nameIndex);
            String description = null;
            if (!dataReader.isDBNull(descriptionIndex)) {
                description = dataReader.getString(descriptionIndex);
            }
            String fileType = dataReader.getString(fileTypeIndex);
            Integer size = dataReader.getInt32(sizeIndex);
            byte[] thumbnailData = (dataReader.isDBNull(thumbnailIndex))
                    ? null
                    : dataReader.getBytes(thumbnailIndex);

            File file = getFile(id, fileType);
            boolean fileExists = file != null;

            Date createDate = readDate(dataReader, createDateIndex);
            Integer sequence = dataReader.getInt32(sequenceIndex);

            Bitmap thumbnail = null;
            if (thumbnailData != null) {
                thumbnail = bitmapManager.loadThumbnail(thumbnailData, null);
            }

            AttributeBinaryValue result = new AttributeBinaryValue(id, description, fileType, size, name, thumbnail, fileExists, createDate, sequence);
            if (file != null) {
                result.setPath(file.getPath());
            }
            result.setState(EntityState.Unchanged);
            valueList.add(result);
        }

        return valueList;
    }

    /**
     * Runs one transaction: draw an id if needed, run the insert, place the file, mark the entity
     * Unchanged, then commit. Any exception rolls back and is rethrown.
     */
    private AttributeBinaryValue insertEntity(AttributeBinaryValue value) throws Exception {
        try {
            _connector.beginTransaction("AttributeBinaryValueRepository/insertEntity");

            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(InsertQuery);

            Integer attributeBinaryValueId = value.getAttributeBinaryValueId();
            // Id 0 means unassigned. The next id then comes from the user pool, which is advanced
            // by one; for example, a pool at 57 gives this row 57 and leaves 58. The id must be
            // non-null, because it is unboxed here.
            if (attributeBinaryValueId == 0) {
                UserPoolRepository userPoolRepository = new UserPoolRepository(null);
                attributeBinaryValueId = userPoolRepository.getNextId(UserPoolType.AttributeBinaryValue);
                userPoolRepository.setNextId(UserPoolType.AttributeBinaryValue, attributeBinaryValueId + 1);
            }

            List<DbParameter> parameters = createParams(value, attributeBinaryValueId);
            // The id must be stored on the entity before commitFile runs, because the target file
            // name is built from it.
            value.setAttributeValueBinaryId(attributeBinaryValueId);
            query.setParameterList(parameters);

            _connector.executeNonQuery(query);

            // The file goes in before the commit, so a file failure rolls the insert back.
            commitFile(value);

            value.setState(EntityState.Unchanged);

            _connector.commitTransaction();

        } catch (Exception e) {
            // Undoes the row change on any failure, including a failed copy or move, then rethrows
            // the same exception.
            _connector.rollbackTransaction();
            throw e;
        }

        return value;
    }

    /**
     * The inherited bindParameters merges the identity into SelectQuery, returning the final text
     * and filling params. The caller must close the returned reader.
     */
    private IDataReader prepareDataReader(EntityIdentity entityIdentity) throws Exception {

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        ArrayList<DbParameter> params = new ArrayList<DbParameter>();
        String selectQuery = bindParameters(SelectQuery, entityIdentity, params);
        query.setQueryTemplate(selectQuery);
        query.setParameterList(params);

        return _connector.executeReader(query);
    }

    /**
     * Returns null for a NULL column. Any read error goes to ExceptionHandler and also yields
     * null, so one bad date does not stop the row from loading.
     */
    private Date readDate(IDataReader dataReader, int index) {
        Date date = null;

        try {
            if (!dataReader.isDBNull(index)) {
                date = dataReader.getDateTime(index);
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        return date;
    }

    /**
     * Follows the same transaction pattern as insert but keeps the entity's existing id.
     * commitFile copies or moves whatever file the entity's path points to onto id plus file type.
     */
    private AttributeBinaryValue updateEntity(AttributeBinaryValue value) throws Exception {
        try {
            _connector.beginTransaction("AttributeBinaryValueRepository/updateEntity");

            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(UpdateQuery);
            query.setParameterList(createParams(value, value.getAttributeBinaryValueId()));

            _connector.executeNonQuery(query);

            commitFile(value);

            value.setState(EntityState.Unchanged);

            _connector.commitTransaction();

        } catch (Exception e) {
            _connector.rollbackTransaction();
            throw e;
        }

        return value;
    }
}
