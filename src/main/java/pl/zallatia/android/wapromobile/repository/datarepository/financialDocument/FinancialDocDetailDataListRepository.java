/*
 * Turns the FinancialDocumentDetail elements of a request into a list table, with one row per line
 * that has a title. The five-argument getData loops over those elements and, depending on a
 * ShowDelete flag, may drop deleted ones. It looks up the linked Document and Bill to show their
 * numbers and marks deleted lines red. Row arrays are filled by position, so the index constants
 * must stay in step with the column order in createColumns. Sort and filter managers are accepted
 * but never read.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.financialDocument;

import android.graphics.Color;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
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
import pl.zallatia.android.wapromobile.entity.document.Bill;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentDetail;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class FinancialDocDetailDataListRepository extends BaseListDbDataRepository {
    /**
     * Position of each value in a row array; for example, Amount is the seventh column added, so
     * AmountIndex is 6.
     */
    private static final int FinDocDetailIdIndex = 0;
    private static final int FinDocIdIndex = 1;
    private static final int BillIdIndex = 2;
    private static final int DocumentIdIndex = 3;
    private static final int BillNumberIndex = 4;
    private static final int DocumentNumberIndex = 5;
    private static final int AmountIndex = 6;
    private static final int TitleIndex = 7;
    private static final int IdIndex = 8;
    private static final int ColorIndex = 9;
    private static final int CurrencyAmountIndex = 10;
    private static final int CurrencySymbolIndex = 11;
    private static final int CurrencyConverterIndex = 12;
    private static final int AmountInformationIndex = 13;


    public FinancialDocDetailDataListRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception {
        this.setIdentity(repositoryIdentity);
    }

    @Override
    public IData getData(ClientRequestInfo criInfo, EntityData edRequest, DataSpecification dsSpecyfication) throws Exception {
        // Passes null sort and filter managers; the full overload ignores both anyway.
        return getData(criInfo, edRequest, dsSpecyfication, null, null);
    }

    @Override
    protected DataColumnCollection createColumns() {
        // Fourteen columns in exactly the order the index constants assume, so adding or moving
        // one means updating those constants.
        DataColumnCollection result = new DataColumnCollection();

        result.add(new DataColumn("FinDocDetailId"));
        result.add(new DataColumn("FinDocId"));
        result.add(new DataColumn("BillId"));
        result.add(new DataColumn("DocumentId"));
        result.add(new DataColumn("BillNumber"));
        result.add(new DataColumn("DocumentNumber"));
        result.add(new DataColumn("Amount"));
        result.add(new DataColumn("Title"));
        result.add(new DataColumn("Id"));
        result.add(new DataColumn("Color"));
        result.add(new DataColumn("CurrencyAmount"));
        result.add(new DataColumn("CurrencySymbol"));
        result.add(new DataColumn("CurrencyConverter"));
        result.add(new DataColumn("AmountInformation"));

        return result;
    }

    @Override
    public IData getData(ClientRequestInfo criInfo, EntityData edRequest, DataSpecification dsSpecyfication, SortManager smSortManager, FilterManager fmFilterManager) throws Exception {
        DataTable dtResult = new DataTable();

        DataColumnCollection dccColumns = createColumns();
        dtResult.loadColumns(dccColumns);

        // Each row array is sized to the column count, which gives every index constant a slot.
        int columnsCount = dccColumns.size();

        // Deleted lines are included by default; a ShowDelete value for the FinancialDocDetail
        // entity in the request overrides that.
        Boolean showDeleted = true;
        Entity entity = new Entity(EntityType.FinancialDocDetail.getValue());

        if (edRequest.isEntityValueFromDataCollection("ShowDelete", entity)) {
            showDeleted = (Boolean) edRequest.getValue(entity, "ShowDelete");
        }

        FinancialDocumentDetail financialDocumentDetail = null;
        Document document = null;
        Bill bill = null;
        Integer docId = null;
        Integer billId = null;

        // Every element is cast to FinancialDocumentDetail, so this entity's list must hold only
        // that type.
        for (IEntityElement ie : edRequest.getEntityElementList(entity)) {
            financialDocumentDetail = (FinancialDocumentDetail) ie;

            // With ShowDelete false, lines in the Deleted state are left out entirely.
            if (!showDeleted && financialDocumentDetail.getState() == EntityState.Deleted)
                continue;

            // Lines without a title produce no row.
            if (financialDocumentDetail != null && financialDocumentDetail.getTitle() != null) {
                docId = financialDocumentDetail.getDocumentId();
                // Document and Bill are looked up with NoContext only when their ids are set. A
                // missing id or record leaves the matching number cell null, while the id cell
                // still holds the stored id.
                document = docId != null ? Document.find(docId, DocumentContextType.NoContext) : null;
                billId = financialDocumentDetail.getBillId();
                bill = billId != null ? Bill.find(billId, DocumentContextType.NoContext) : null;

                Object[] row = new Object[columnsCount];

                row[FinDocDetailIdIndex] = financialDocumentDetail.getFinDocDetailId();
                row[FinDocIdIndex] = financialDocumentDetail.getFinDocId();
                row[BillIdIndex] = billId;
                row[DocumentIdIndex] = docId;
                row[BillNumberIndex] = bill != null ? bill.getNumber() : null;
                row[DocumentNumberIndex] = document != null ? document.getNumber() : null;
                row[AmountIndex] = financialDocumentDetail.getAmount();
                row[TitleIndex] = financialDocumentDetail.getTitle();
                row[IdIndex] = financialDocumentDetail.getId();
                // Deleted lines, which appear only when ShowDelete is true, get Color.RED; all
                // other lines get null.
                row[ColorIndex] = financialDocumentDetail.getState() == EntityState.Deleted ? Color.RED : null;
                row[CurrencyAmountIndex] = financialDocumentDetail.getCurrencyAmount();
                row[CurrencySymbolIndex] = financialDocumentDetail.getCurrencySymbol();
                row[CurrencyConverterIndex] = financialDocumentDetail.getCurrencyConverter();
                // The amount text is built by the entity itself, with true and a two-space
                // separator.
                row[AmountInformationIndex] = financialDocumentDetail.getAmountInformation(true, "  ");

                dtResult.loadDataRow(row);
            }
        }

        Data result = new Data(dtResult);

        result.setSpecification(dsSpecyfication);

        return result;
    }
}
