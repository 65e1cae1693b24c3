/*
 * Builds a table of the errors stored for one document and returns it as an IData. getData reads
 * the document id and type from the data of a Document reference entity, asks
 * DocumentErrorRepository for that document's errors, and copies each error into a DataTable row.
 * The columns come from createColumns, and rows are filled by position, so the index constants
 * must match the order in which createColumns adds the columns. When the id or the type is
 * missing, the table still gets its columns but has no rows.
 */
package pl.zallatia.android.wapromobile.repository.document;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.DocumentError;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class DocumentErrorListRepository extends BaseListDbDataRepository {

    /**
     * These positions mirror the column order built in createColumns. Reordering one side without
     * the other shifts values into the wrong columns.
     */
    private static final int DocumentIdIndex = 0;
    private static final int TypeIndex = 1;
    private static final int DocumentDetailIdIndex = 2;
    private static final int ErrorTypeIdIndex = 3;
    private static final int NameIndex = 4;
    private static final int DescriptionIndex = 5;
    private static final int PositionNameIndex = 6;

    /**
     * Only records the identity. Database access happens later, through the
     * DocumentErrorRepository that getData creates.
     */
    public DocumentErrorListRepository(RepositoryIdentity id) throws LibraryException, Exception {
        setIdentity(id);
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification specification) throws Exception {
        // Delegates with no sort or filter manager; the five-argument overload does not use either
        // one anyway.
        return getData(clientRequestInfo, entityData, specification, null, null);
    }

    @Override
    protected DataColumnCollection createColumns() {
        DataColumnCollection columns = new DataColumnCollection();
        columns.add(new DataColumn("DocumentId"));
        columns.add(new DataColumn("Type"));
        columns.add(new DataColumn("DocumentDetailId"));
        columns.add(new DataColumn("ErrorTypeId"));
        columns.add(new DataColumn("Name"));
        columns.add(new DataColumn("Description"));
        columns.add(new DataColumn("PositionName"));
        return columns;
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification specification, SortManager sortManager, FilterManager filterManager) throws Exception {
        DataTable table = new DataTable();
        DataColumnCollection columns;

        Integer documentId = null;
        Integer type = null;

        // Values are read only when both DocumentId and Type come from this Document entity's data
        // collection; if either is absent, both stay null.
        Entity referenceEntity = new Entity(EntityType.Document.getValue());

        if (entityData.isEntityValueFromDataCollection("DocumentId", referenceEntity) && entityData.isEntityValueFromDataCollection("Type", referenceEntity)) {
            documentId = (Integer) entityData.getValue(referenceEntity, "DocumentId");
            type = (Integer) entityData.getValue(referenceEntity, "Type");
        }

        // Columns are loaded before any rows, so the returned table always has its schema, even
        // when it has no rows.
        columns = createColumns();
        table.loadColumns(columns);

        if (documentId != null && type != null)
        {
            // Built with a null identity; only its getDocumentListError query is used.
            DocumentErrorRepository errorRepository = new DocumentErrorRepository(null);

            // DocumentType.getType maps the stored integer back to the enum. getDocumentListError
            // runs one query for the errors, plus one lookup per error for its position name.
            for (DocumentError documentError : errorRepository.getDocumentListError(documentId, DocumentType.getType(type))) {

                // Sized from the column collection, so each index constant has a slot; for
                // example, PositionNameIndex 6 is the last of seven slots.
                Object[] dataRow = new Object[columns.size()];
                dataRow[DocumentIdIndex] = documentError.getDocumentId();
                dataRow[TypeIndex] = documentError.getType();
                dataRow[DocumentDetailIdIndex] = documentError.getDocumentDetailId();
                dataRow[ErrorTypeIdIndex] = documentError.getErrorTypeId();
                dataRow[NameIndex] = documentError.getName();
                dataRow[DescriptionIndex] = documentError.getDescription();
                dataRow[PositionNameIndex] = documentError.getPositionName();

                table.loadDataRow(dataRow);
            }
        }

        // The caller's specification is attached to the result as it was passed in.
        Data resultData = new Data(table);
        resultData.setSpecification(specification);

        return resultData;
    }
}
