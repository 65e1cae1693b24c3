/*
 * Builds the SQL for a document list whose rows depend on the running application variant and on
 * optional document-type and customer filters. The constructor stores the entity data and calls
 * prepareQuery. prepareQuery assembles a template with %d placeholders for document type codes,
 * fills them with String.format, and registers the @DocumentTypeId and @CustomerId parameters. For
 * MobileTrader and MobileStorekeeper, a second SELECT is appended with UNION. createParameterList
 * turns parameter descriptions into database parameters, taking values from the entity data when
 * it holds them.
 */
package pl.zallatia.android.wapromobile.repository.document.warehouseDoc;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.repository.query.QueryParameter;

public class WarehouseDocumentListQuery extends DbExecuteSingleQuery {
    /**
     * Source of the filter values; when null, both parameters stay null and neither filter
     * restricts the rows.
     */
    private final EntityData _entityData;

    /**
     * The template and its parameters are built here from the variant active at construction time.
     */
    public WarehouseDocumentListQuery(EntityData entityData) {
        this._entityData = entityData;
        prepareQuery();
    }

    private void prepareQuery() {
        ApplicationVariant variant = Variant.getVariant();
        // The first branch joins documents to customers in the WHERE clause, so it keeps only
        // documents that have a customer row. coalesce(@X, column) compares a column with itself
        // when the parameter is null, which switches that filter off. The IN list gets five
        // placeholders for MobileTrader, nine for MobileStorekeeper and one otherwise.
        String queryTemplate =
                "SELECT " +
                        "D.DocumentId as DocumentId, " +
                        "D.CreateDate as CreateDate, " +
                        "D.CustomerId as CustomerId, " +
                        "D.Type as Type, " +
                        "D.Status as Status, " +
                        "D.Number as Number, " +
                        "DATE(D.IssueDate) as IssueDate," +
                        "C.Name as Name, " +
                        "D.RemoteDelFlag as RemoteDelFlag, " +
                        "D.WorthNet as WorthNet, " +
                        "D.WorthGross as WorthGross, " +
                        "coalesce(D.SourceDocNumber,' ') as SourceDocNumber, " +
                        "D.SourceDocId as SourceDocId, " +
                        "CASE D.Status " + DocumentStatus.getSqlCaseItems() +
                        "CASE D.Status " + DocumentStatus.getSqlCaseItemsForColors() +

                        "FROM "+
                ("dbo_Document D, dbo_Customer C WHERE " +
                        "  D.CustomerId=C.CustomerId " +
                        " AND " +
                        "  D.Type = coalesce( @DocumentTypeId, D.Type ) " +
                        " AND D.Type IN " + ( variant == ApplicationVariant.MobileTrader ? "(%d, %d, %d, %d, %d)" : (variant==ApplicationVariant.MobileStorekeeper ? "(%d, %d, %d, %d, %d, %d, %d, %d, %d)" : "(%d)"))+
                        " AND D.CustomerId = coalesce( @CustomerId, D.CustomerId) ");

        // This branch uses a left outer join and coalesce(C.Name,'') so documents without a
        // customer row still appear, with an empty name. For MobileTrader it adds one type
        // placeholder and excludes the KReceivedForEdit status. For MobileStorekeeper it takes
        // every type except the two order types and adds no placeholder. UNION drops rows that
        // both branches return identically.
        if ( variant == ApplicationVariant.MobileTrader || variant==ApplicationVariant.MobileStorekeeper){
            queryTemplate += "UNION SELECT "+
                    "D.DocumentId as DocumentId, "+
                    "D.CreateDate as CreateDate, "+
                    "D.CustomerId as CustomerId, "+
                    "D.Type as Type, "+
                    "D.Status as Status, " +
                    "D.Number as Number, " +
                    "DATE(D.IssueDate) as IssueDate," +
                    "coalesce(C.Name,'') as Name, "+
                    "D.RemoteDelFlag as RemoteDelFlag, " +
                    "D.WorthNet as WorthNet, " +
                    "D.WorthGross as WorthGross, " +
                    "coalesce(D.SourceDocNumber,' ') as SourceDocNumber, " +
                    "D.SourceDocId as SourceDocId, " +

                    "CASE D.Status " + DocumentStatus.getSqlCaseItems() +
                    "CASE D.Status " + DocumentStatus.getSqlCaseItemsForColors() +
                    "FROM "+
                    "dbo_Document D " +
                    "left outer join dbo_Customer C on D.CustomerId=C.CustomerId WHERE " +
                    "  D.Type = coalesce( @DocumentTypeId, D.Type ) " +
                    (variant!= ApplicationVariant.MobileStorekeeper ? " AND D.Type = %d " : " AND D.Type <> " + DocumentType.ZamowienieDost.getValue() + " AND D.Type <> " + DocumentType.ZamowienieOdb.getValue() ) +
                    (variant == ApplicationVariant.MobileTrader ? " AND D.Status<>" + DocumentStatus.KReceivedForEdit.getValue() : "") +
                    " AND   D.CustomerId = coalesce( @CustomerId, D.CustomerId) " ;
        }

        // String.format fills the placeholders in template order. For MobileTrader, the IN list
        // receives Wz, Su, RW, PW and PZ, and the sixth value, Mw, fills the D.Type = %d of the
        // second branch. Other variants except MobileStorekeeper list only REM.
        setQueryTemplate(
        (variant == ApplicationVariant.MobileTrader ? String.format(queryTemplate,
                DocumentType.Wz.getValue(),
                DocumentType.Su.getValue(),
                DocumentType.RW.getValue(),
                DocumentType.PW.getValue(),
                DocumentType.PZ.getValue(),
                DocumentType.Mw.getValue() ):
                (variant==ApplicationVariant.MobileStorekeeper ? String.format(queryTemplate,
                        DocumentType.Wz.getValue(),
                        DocumentType.Su.getValue(),
                        DocumentType.RW.getValue(),
                        DocumentType.PW.getValue(),
                        DocumentType.PZ.getValue(),
                        DocumentType.REM.getValue(),
                        DocumentType.Mw.getValue(),
                        DocumentType.ZamowienieDost.getValue(),
                        DocumentType.ZamowienieOdb.getValue(),
                        DocumentType.Offer.getValue()) : String.format(queryTemplate, DocumentType.REM.getValue()) )
                )

         );

        try {
            List<QueryParameter> parametersInfo = new ArrayList<>();

            // Both defaults are null, which leaves the matching coalesce filter inactive unless
            // entity data supplies a value.
            parametersInfo.add(new QueryParameter("DocumentTypeId", null, DbType.Integer));
            parametersInfo.add(new QueryParameter("CustomerId", null, DbType.Integer));

            List<DbParameterSingleValue> parameters = WarehouseDocumentListQuery.createParameterList(parametersInfo, this._entityData);
            this.addParameterListWithValue(parameters);

        } catch (Exception e) {
            // Errors here are handed to ExceptionHandler and not rethrown, so construction still
            // completes.
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Prefixes each name with "@" to match the template placeholders. Values are read against a
     * fresh DocumentList entity, and only when isEntityValueFromDataCollection confirms the entity
     * data holds that name; otherwise the description's default is kept.
     */
    public static List<DbParameterSingleValue> createParameterList(List<QueryParameter> parametersInfo, EntityData entityData) throws Exception {
        List<DbParameterSingleValue> parameters = new ArrayList<>();

        Entity documentListEntity = new Entity(EntityType.DocumentList.getValue());

        for (QueryParameter queryParameter : parametersInfo) {

            String queryParameterName = queryParameter.getName();
            Object queryParameterValue = queryParameter.getValue();

            if (entityData != null && entityData.isEntityValueFromDataCollection(queryParameterName, documentListEntity))
                queryParameterValue = entityData.getValue(documentListEntity, queryParameterName);

            parameters.add(new DbParameterSingleValue("@" + queryParameterName, queryParameter.getType(), queryParameterValue));
        }
        return parameters;
    }
}
