/*
 * Reads the errors recorded for a document from dbo_DocumentError and gives each one a readable
 * position name. getDocumentListError runs a parameterised select on document id and type, and
 * createEntity turns each row into a DocumentError. For each row, createEntity calls
 * getPositionName, which runs a second scalar query chosen by the document type and by whether the
 * error points at a line or at the header. All queries go through the connector obtained in the
 * constructor for the configured database. The find and modify overrides return null.
 */
package pl.zallatia.android.wapromobile.repository.document;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.document.DocumentError;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class DocumentErrorRepository extends BaseDbEntityRepository<EntityElement> {
    /**
     * Connector for the database named by Configuration. It is set once in the constructor and
     * shared by every query this instance runs.
     */
    private IDbConnector _connector = null;
    public DocumentErrorRepository(RepositoryIdentity identity) throws LibraryException, Exception {
        super(identity);
        DataBaseManager dm = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext());
        _connector = dm.getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    private static final String SelectQuery =
            "SELECT DocumentId, Type, DocumentDetailId, Name, Description, ErrorTypeId " +
            "FROM dbo_DocumentError DE " +
            "WHERE DE.DocumentId=@DocumentId AND DE.Type=@Type";


    /**
     * This template and the three below use a %d placeholder that String.format fills with an
     * integer id, rather than a bound parameter. The line lookup resolves a product name through
     * the product's warehouse record.
     */
    private static final String SelectQueryDocumentDetail =
            "SELECT P.Name " +
            "FROM dbo_DocumentDetail DD " +
            "JOIN dbo_ProductWarehouse PW ON PW.ProductUniqueId=DD.ProductUniqueId " +
            "JOIN dbo_Product P ON P.ProductId=PW.productId " +
            "WHERE DD.DocumentDetailId=%d";

    /**
     * Header lookup for non-financial documents, used when the error has no positive detail id.
     */
    private static final String SelectQueryDocument =
            "SELECT Number " +
            "FROM dbo_Document " +
            "WHERE DocumentId=%d";

    /**
     * Header lookup for Kp and Kw documents, keyed by FinDocId.
     */
    private static final String SelectQueryFinancialDocument =
            "SELECT Number " +
            "FROM dbo_FinancialDocument " +
            "WHERE FinDocId=%d";

    /**
     * Line lookup for Kp and Kw documents; it returns the line's title rather than a product name.
     */
    private static final String SelectQueryFinancialDocDetail =
            "SELECT Title " +
            "FROM dbo_FinancialDocDetail " +
            "WHERE FinDocDetailId=%d";

    @Override
    public EntityElement find(EntityIdentity id) throws Exception {


        return null;
    }


    /**
     * Returns an empty list when no rows match, never null.
     */
    public List<DocumentError> getDocumentListError(int documentId, DocumentType documentType) throws Exception {
        List<DocumentError> result;
        List<DbParameterSingleValue> parameters = new ArrayList<>();
        parameters.add(createParameter("@DocumentId", DbType.Integer, documentId));
        // The type is bound as its integer value, the same form the Type column is compared
        // against.
        parameters.add(createParameter("@Type", DbType.Integer, documentType.getValue()));
        DbExecuteSingleQuery select = new DbExecuteSingleQuery();
        select.setQueryTemplate(SelectQuery);
        select.addParameterListWithValue(parameters);

        IDataReader reader = _connector.executeReader(select);
        result = new ArrayList<>();

        // The reader is closed once all rows are read, like the other repositories in this package.
        try {
            while (reader.read()) {
                result.add(createEntity(reader));
            }
        } finally {
            reader.close();
        }

        return result;
    }

    private DocumentError createEntity(IDataReader reader) throws Exception {
        int index;
        Integer documentId;
        Integer type;
        String name;
        String description;
        Integer errorTypeId;
        DocumentError entity;
        Integer documentDetailId;
        String positionName;

        // Ordinals are resolved by name for every row, so the order of the SELECT columns does not
        // matter.
        int documentIdIndex = reader.getOrdinal("DocumentId");
        int typeIndex = reader.getOrdinal("Type");
        int documentDetailIdIndex = reader.getOrdinal("DocumentDetailId");
        int nameIndex = reader.getOrdinal("Name");
        int descriptionIndex = reader.getOrdinal("Description");
        int errorTypeIdIndex = reader.getOrdinal("ErrorTypeId");

        index = documentIdIndex;
        documentId = reader.getInt32(index);

        index = typeIndex;
        type = reader.getInt32(index);

        index = documentDetailIdIndex;
        // Read as a plain integer. getPositionName treats zero or a negative value as "no line"
        // and looks up the header instead.
        documentDetailId = reader.getInt32(index);

        index = errorTypeIdIndex;
        errorTypeId = reader.getInt32(index);

        index = descriptionIndex;
        description = reader.isDBNull(index) ? null : reader.getString(index);

        index = nameIndex;
        name = reader.isDBNull(index) ? null : reader.getString(index);

        // Runs one extra query per error row, on the same connector, while the outer reader is
        // still open.
        positionName = getPositionName(documentId, documentDetailId, type);

        entity = new DocumentError(documentId, type, documentDetailId, errorTypeId, name, description, positionName);
        // Marked Unchanged because the entity mirrors the stored row.
        entity.setState(EntityState.Unchanged);

        return entity;
    }

    private String getPositionName(int documentId, int documentDetailId, int documentTypeValue) throws LibraryException {
        String positionName;
        String selectHeaderQueryTemplate = "";
        String selectQueryTemplate = "";
        // Kp and Kw types use the financial document tables; every other type uses the commercial
        // ones. Example: type Kp with detail id 12 formats to "... WHERE FinDocDetailId=12", while
        // detail id 0 instead selects the Number of the FinancialDocument with that DocumentId.
        if(documentTypeValue == DocumentType.Kp.getValue() || documentTypeValue == DocumentType.Kw.getValue()) {
            if(documentDetailId > 0) {
                selectQueryTemplate= SelectQueryFinancialDocDetail;
                positionName = String.format(selectQueryTemplate, documentDetailId);
            } else {
                selectHeaderQueryTemplate = SelectQueryFinancialDocument;
                positionName = String.format(selectHeaderQueryTemplate, documentId);
            }
        } else {
            if(documentDetailId > 0) {
                selectQueryTemplate = SelectQueryDocumentDetail;
                positionName = String.format(selectQueryTemplate , documentDetailId);
            } else {
                selectHeaderQueryTemplate = SelectQueryDocument;
                positionName = String.format(selectHeaderQueryTemplate, documentId);
            }

        }

        // The formatted text is the whole query template; no parameters are attached.
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(positionName);

        positionName = (String)_connector.executeScalar(query);

        // When executeScalar yields null, the name becomes an empty string, so a DocumentError
        // never carries a null position name.
        if(positionName == null) {
            positionName = "";
        }

        return positionName;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        return null;
    }
}
