/*
 * Maps document headers between the dbo_Document table and Document entities. It also saves or
 * deletes each header together with its dependent rows: details, taxes, linked warehouse, order
 * and trade documents, the bill, the financial document and producer-order links. modify() is the
 * entry point: it assigns a missing id from the user pool, closes a linked visit, then by entity
 * state runs insertEntity, updateEntity or deleteEntity, each of which cascades through the
 * modify* helpers in a fixed order inside a transaction. find() reads one header through
 * createEntity and, only when given a context, loads the related documents that context allows by
 * calling the entity finders. The remaining public methods are single-purpose lookups, counters
 * and aggregate sums over documents and bills.
 */
package pl.zallatia.android.wapromobile.repository.document;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.util.Pair;
import android.util.SparseArray;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVersion;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.Version;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.document.Bill;
import pl.zallatia.android.wapromobile.entity.document.BillType;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentFactory;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.document.DocumentOrderBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentOrderProducer;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentTax;
import pl.zallatia.android.wapromobile.entity.document.DocumentTradeBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.DocumentWarehouseBL;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentDetail;
import pl.zallatia.android.wapromobile.entity.priceHistory.PriceHistory;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.entity.route.RouteDetailStatus;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocNumerationRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentCategory;
import pl.zallatia.android.wapromobile.repository.docNumerationDef.DocNumerationDefRepository;
import pl.zallatia.android.wapromobile.repository.priceHistory.PriceHistoryRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

public class DocumentRepository extends BaseDbEntityRepository<EntityElement>
{
    private final static String SelectIfExistsWarehouseDocumentQuery = "select distinct dd.WarehouseDocumentId from dbo_DocumentDetail dd where dd.WarehouseDocumentId is not null and dd.OrderDocumentId = @DocumentId ";
    /**
     * loadTradeDocument rewrites this text by replacing the literal "dd.OrderDocumentId" with
     * another column name, so that exact spelling must stay in the string or the warehouse-context
     * lookup silently filters by order id instead.
     */
    private final static String SelectIfExistsTradeDocumentQuery = "select distinct dd.TradeDocumentId from dbo_DocumentDetail dd where dd.TradeDocumentId is not null and dd.OrderDocumentId = @DocumentId ";
    private final static String SelectOrderDocumentQuery = "select distinct dd.OrderDocumentId from dbo_DocumentDetail dd where dd.OrderDocumentId is not null and dd.TradeDocumentId = @DocumentId ";
    private final static String SelectWarehouseDocumentQuery = "select distinct dd.WarehouseDocumentId from dbo_DocumentDetail dd where dd.WarehouseDocumentId is not null and dd.TradeDocumentId = @DocumentId ";
    private final static String SelectFinancialDocumentQuery = "select distinct f.FinDocId from dbo_FinancialDocDetail f where f.DocumentId = @DocumentId ";
    
    /**
     * Carries no WHERE clause of its own; find() passes it through bindParameters with the
     * identity to get the executed text. Every column createEntity reads by name must stay in this
     * list.
     */
    private final static String SelectQuery = "SELECT DocumentId, Type, SubType, Status, WarehouseId, CustomerId, PayerId, UserId, Number, IssueDate, SellDate, IssuePlace, CreateDate, CompletionDate, PriceForm, AutoReservation, Priority, PaymentFormId, PaymentTerm, PaymentDate, SourceDocId, SourceDocNumber, SourceDocDate, Discount, DiscountMode, DiscountWorthNet, DiscountWorthGross, WorthNet, WorthGross, WorthPayments, Paid, Remarks, ContactId, RemoteDelFlag, PrintCount, DocStatusExtId, DocStatusExtRemarks, NumberValue, TargetWarehouseId, PrevDocumentId, Version, CurrencyWorthNet, CurrencyWorthGross, CurrencyWorthPayments, CurrencySymbol, CurrencyConverter, KsefId, KsefRequestDate FROM  dbo_Document";
    /**
     * Sums the unpaid remainder of bills of one type for either the customer or the payer, leaving
     * out the bills of the given document; coalesce treats a missing gross or payment as zero.
     */
    private static final String SelectOverdueWorthQuery = "select sum( coalesce( b.WorthGross, 0 ) - coalesce( b.WorthPayments, 0 ) ) from dbo_Bill b where b.Type = @Type and b.Paid = 0 and ( b.PayerId = @CustomerId or b.PayerId = @PayerId ) and b.DocumentId <> @DocumentId ";
    private static final String SelectWarehouseDocumentsWorthQuery = "select sum( d.WorthGross ) from dbo_Document d where d.Type in (@TypeCollection) and d.SourceDocId is null and d.PayerId in ( @CustomerId, @PayerId ) and d.DocumentId not in ( @DocumentIdCollection ) and d.Paid = 0 ";
    /**
     * Uses select * because loadLastSelectedWarehouse feeds the row to createEntity, which maps
     * columns by name and needs every column of SelectQuery.
     */
    private final static String SelectLastSelectedWarehouseQuery = "select * from dbo_Document where Type = @Type order by DocumentId desc limit 1";
    private final static String SelectCurrencySymbolQuery = "select currencySymbol from dbo_Document where DocumentId = @DocumentId";

    private final static  String SelectRealizedDocOnWZ = "select RealizedOnWZ from dbo_document where DocumentId=@DocumentId order by DocumentId desc limit 1";
    private final static  String UpdateRealizedDocOnWZ = "update dbo_Document set RealizedOnWZ=1 where DocumentId=@DocumentId";
    private final static  String UpdatePrintCountQuery = "UPDATE dbo_Document SET PrintCount = coalesce(PrintCount+1,1) WHERE DocumentId=@DocumentId";
    private final static  String CountDocsByStatusQuery = "select count(*) from dbo_Document where Status = @Status";
    /**
     * Counts offers sharing one NumberValue; offerHaveContinueCopy reads it as true only when the
     * count exceeds one.
     */
    private final static  String SelectIfContinueDocCopyQuery = "select count(*) from dbo_Document where Type = @Type and NumberValue = @NumberValue ";
    /**
     * Number is ordered as text, descending, so the first row is the greatest string among
     * documents of that type and number value.
     */
    private final static  String SelectAllCopyContinueOfferDocumentQuery = "select Number from dbo_Document where Type = @Type and NumberValue = @NumberValue order by Number desc limit 1";

    /**
     * Insert and update use the same parameter names, so createParams serves both; adding a column
     * means changing SelectQuery, createEntity, both templates and createParams together.
     */
    private final static String InsertQuery = "INSERT INTO  dbo_Document " +
            "( DocumentId, Type, SubType, Status, WarehouseId, CustomerId, PayerId, UserId, Number, IssueDate, SellDate, " +
            "IssuePlace, CreateDate, CompletionDate, PriceForm, AutoReservation, Priority, PaymentFormId, PaymentTerm, " +
            "PaymentDate, SourceDocId, SourceDocNumber, SourceDocDate, Discount, DiscountMode, DiscountWorthNet, " +
            "DiscountWorthGross, WorthNet, WorthGross, WorthPayments, Paid, Remarks, ContactId, RemoteDelFlag, " +
            "PrintCount, DocStatusExtId, DocStatusExtRemarks, NumberValue, TargetWarehouseId, PrevDocumentId, " +
            "Version, CurrencyWorthNet, CurrencyWorthGross, CurrencyWorthPayments, CurrencySymbol, CurrencyConverter, KsefId, KsefRequestDate ) " +
            "VALUES ( @DocumentId, @Type, @SubType, @Status, @WarehouseId, @CustomerId, @PayerId, @UserId, @Number, " +
            "@IssueDate, @SellDate, @IssuePlace, @CreateDate, @CompletionDate, @PriceForm, @AutoReservation, @Priority, " +
            "@PaymentFormId, @PaymentTerm, @PaymentDate, @SourceDocId, @SourceDocNumber, @SourceDocDate, @Discount, " +
            "@DiscountMode, @DiscountWorthNet, @DiscountWorthGross, @WorthNet, @WorthGross, @WorthPayments, @Paid, " +
            "@Remarks, @ContactId, @RemoteDelFlag, @PrintCount, @DocStatusExtId, @DocStatusExtRemarks, @NumberValue, " +
            "@TargetWarehouseId, @PrevDocumentId, @Version, @CurrencyWorthNet, @CurrencyWorthGross, @CurrencyWorthPayments, " +
            "@CurrencySymbol, @CurrencyConverter, @KsefId, @KsefRequestDate) ";

    private final static String UpdateQuery = "UPDATE dbo_Document SET Type = @Type, SubType = @SubType, Status = @Status, " +
            "WarehouseId = @WarehouseId, CustomerId = @CustomerId, PayerId = @PayerId, UserId = @UserId, Number = @Number, " +
            "IssueDate = @IssueDate, SellDate = @SellDate, IssuePlace = @IssuePlace, CreateDate = @CreateDate, " +
            "CompletionDate = @CompletionDate, PriceForm = @PriceForm, AutoReservation = @AutoReservation, Priority = @Priority, " +
            "PaymentFormId = @PaymentFormId, PaymentTerm = @PaymentTerm, PaymentDate = @PaymentDate, SourceDocId = @SourceDocId, " +
            "SourceDocNumber = @SourceDocNumber, SourceDocDate = @SourceDocDate, Discount = @Discount, DiscountMode = @DiscountMode, " +
            "DiscountWorthNet = @DiscountWorthNet, DiscountWorthGross = @DiscountWorthGross, WorthNet = @WorthNet, " +
            "WorthGross = @WorthGross, WorthPayments = @WorthPayments, Paid = @Paid, Remarks = @Remarks, " +
            "ContactId = @ContactId, RemoteDelFlag = @RemoteDelFlag, PrintCount = @PrintCount, " +
            "DocStatusExtId = @DocStatusExtId, DocStatusExtRemarks = @DocStatusExtRemarks, NumberValue = @NumberValue, " +
            "TargetWarehouseId = @TargetWarehouseId, PrevDocumentId = @PrevDocumentId, Version = @Version, " +
            "CurrencyWorthNet = @CurrencyWorthNet, CurrencyWorthGross = @CurrencyWorthGross, CurrencyWorthPayments = @CurrencyWorthPayments, " +
            "CurrencySymbol = @CurrencySymbol, CurrencyConverter = @CurrencyConverter, KsefId = @KsefId, KsefRequestDate = @KsefRequestDate WHERE DocumentId = @DocumentId";

    private final static String DeleteQuery = "DELETE from dbo_Document " +
            "where DocumentId = @DocumentId";
    /**
     * Resolved once per repository instance, at construction, from the singleton database manager
     * for the configured database name; every query and transaction in this class runs on this one
     * connector.
     */
    private IDbConnector _connector = DataBaseManager.getInstance(Application.getInstance().getApplication()
            .getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();

    /**
     * Built with a null identity and used only to load details and taxes in find(); saving those
     * children goes through each child's own persist().
     */
    private final DocumentDetailRepository _detailRepository = new DocumentDetailRepository(null);
    private final DocumentTaxRepository _taxRepository = new DocumentTaxRepository(null);

    public DocumentRepository(RepositoryIdentity identity) throws Exception
    {
        super(identity);
    }

    /**
     * Runs only from find() when a context other than NoContext is given, right after the taxes
     * are loaded.
     */
    private void loadDocumentDetail(Document document) throws Exception
    {
        List<DocumentDetail> detalis = _detailRepository.loadDocumentDetailCollection(document);
        document.addAllDetails(detalis);
    }

    private void loadDocumentTax(Document document) throws Exception
    {
        List<DocumentTax> taxes = _taxRepository.loadDocumentTaxCollection(document);
        document.addAllTaxes(taxes);
    }

    /**
     * Finds the trade document linked through detail rows. For an order context the detail's
     * OrderDocumentId is matched; for every other context the WarehouseDocumentId is matched
     * instead.
     */
    private void loadTradeDocument(Document document, DocumentContextType context) throws Exception
    {
        List<DbParameter> params = new ArrayList<DbParameter>();
        params.add(createParameter("@DocumentId", DbType.Integer, document.getDocumentId()));

        String contextFieldName;
        if (context == DocumentContextType.OrderDocument)
        	contextFieldName = "dd.OrderDocumentId";
        else
        	contextFieldName = "dd.WarehouseDocumentId";
        
        String tempQuery = SelectIfExistsTradeDocumentQuery;
        // String.replace swaps every occurrence; the template holds the column once, in its WHERE
        // clause, and for an order context the replacement leaves the text unchanged.
        tempQuery = tempQuery.replace("dd.OrderDocumentId", contextFieldName);

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(tempQuery);

        query.setParameterList(params);
        IDataReader reader = _connector.executeReader(query);

        Document tradeDocument = null;
        // When details point at several trade documents, each row overwrites tradeDocument, so
        // only the last non-null id read is kept.
        while (reader.nextResult())
        {
            int ordinal = reader.getOrdinal("TradeDocumentId");
            Integer documentId = reader.isDBNull(ordinal) ? null : reader.getInt32(ordinal);
           
            if (documentId != null)
            {
            	tradeDocument = Document.find(documentId, context);
            }
        }
        reader.close();

        // Called even when no row matched, handing null to the document.
        document.addTradeDocument(tradeDocument);
    }

    /**
     * Collects every order document named by detail rows whose TradeDocumentId is this document;
     * each is loaded in full through Document.find with the caller's context.
     */
    private void loadOrderDocumentsCollection(Document document, DocumentContextType context) throws Exception
    {
        List<DbParameter> params = new ArrayList<DbParameter>();
        params.add(createParameter("@DocumentId", DbType.Integer, document.getDocumentId()));

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(SelectOrderDocumentQuery);

        query.setParameterList(params);
        IDataReader reader = _connector.executeReader(query);

        List<Document> orderDocuments = new ArrayList<Document>();
        while (reader.nextResult())
        {
            int ordinal = reader.getOrdinal("OrderDocumentId");
            Integer documentId = reader.isDBNull(ordinal) ? null : reader.getInt32(ordinal);
            if (documentId != null)
            {
                Document orderDocument = Document.find(documentId, context);
                orderDocuments.add(orderDocument);
            }
        }
        reader.close();

        document.addAllOrderDocuments(orderDocuments);
    }
    
    /**
     * Returns true as soon as one detail row that names documentId as its order also names a trade
     * document; only the presence of a first row is checked, not its value.
     */
    public boolean ifExistsTradeDocument(Integer documentId) throws Exception
    {
        List<DbParameter> params = new ArrayList<DbParameter>();
        params.add(createParameter("@DocumentId", DbType.Integer, documentId));

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(SelectIfExistsTradeDocumentQuery);

        query.setParameterList(params);
        IDataReader reader = _connector.executeReader(query);

        boolean ifExists = reader.nextResult();          
        reader.close();
        return ifExists;
    }
    
    /**
     * Same test as ifExistsTradeDocument, but for detail rows of the order that already name a
     * warehouse document.
     */
    public boolean ifExistsWarehouseDocument(Integer documentId) throws Exception
    {
        List<DbParameter> params = new ArrayList<DbParameter>();
        params.add(createParameter("@DocumentId", DbType.Integer, documentId));

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(SelectIfExistsWarehouseDocumentQuery);

        query.setParameterList(params);
        IDataReader reader = _connector.executeReader(query);

        boolean ifExists = reader.nextResult();          
        reader.close();
        return ifExists;
    }

    /**
     * Loads every distinct warehouse document named by detail rows whose TradeDocumentId is this
     * document, each through Document.find with the same context.
     */
    private void loadWarehouseDocumentsCollection(Document document, DocumentContextType context) throws Exception
    {
        List<DbParameter> params = new ArrayList<DbParameter>();
        params.add(createParameter("@DocumentId", DbType.Integer, document.getDocumentId()));

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(SelectWarehouseDocumentQuery);

        query.setParameterList(params);
        IDataReader reader = _connector.executeReader(query);

        List<Document> warehouseDocuments = new ArrayList<Document>();
        while (reader.nextResult())
        {
            int ordinal = reader.getOrdinal("WarehouseDocumentId");
            Integer documentId = reader.isDBNull(ordinal) ? null : reader.getInt32(ordinal);
            if (documentId != null)
            {
                Document warehouseDocument = Document.find(documentId, context);
                warehouseDocuments.add(warehouseDocument);
            }
        }
        reader.close();

        document.addAllWarehouseDocuments(warehouseDocuments);
    }

    /**
     * The bill is located by document id through Bill.getBillId; when none exists the document's
     * bill is left untouched rather than cleared.
     */
    private void loadBill(Document document, DocumentContextType context) throws Exception
    {
        Integer billId = Bill.getBillId(document.getDocumentId());

        if (billId != null)
        {
            Bill bill = Bill.find(billId, context);
            document.setBill(bill);
        }
    }

    /**
     * Loads the financial document whose detail rows reference this document; with several, the
     * last non-null id read wins, and null is set when none matched.
     */
    private void loadFinancialDocument(Document document, DocumentContextType context) throws Exception
    {
        List<DbParameter> params = new ArrayList<DbParameter>();
        params.add(createParameter("@DocumentId", DbType.Integer, document.getDocumentId()));

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(SelectFinancialDocumentQuery);

        query.setParameterList(params);
        IDataReader reader = _connector.executeReader(query);

        FinancialDocument financialDocument = null;
        while (reader.nextResult())
        {
            int ordinal = reader.getOrdinal("FinDocId");
            Integer documentId = reader.isDBNull(ordinal) ? null : reader.getInt32(ordinal);

            if (documentId != null)
            {
                financialDocument = FinancialDocument.find(documentId, context);
            }
        }
        reader.close();

        document.setFinancialDocument(financialDocument);
    }

    /**
     * Builds a Document from the reader's current row; columns are located by name, so any query
     * feeding this method must return every column listed here, in any order.
     */
    private Document createEntity(IDataReader reader) throws Exception
    {
        int documentIdOrdinal = reader.getOrdinal("DocumentId");
        int typeOrdinal = reader.getOrdinal("Type");
        int subTypeOrdinal = reader.getOrdinal("SubType");
        int statusOrdinal = reader.getOrdinal("Status");
        int warehouseIdOrdinal = reader.getOrdinal("WarehouseId");
        int customerIdOrdinal = reader.getOrdinal("CustomerId");
        int payerIdOrdinal = reader.getOrdinal("PayerId");
        int userIdOrdinal = reader.getOrdinal("UserId");
        int numberOrdinal = reader.getOrdinal("Number");
        int issueDateOrdinal = reader.getOrdinal("IssueDate");
        int sellDateOrdinal = reader.getOrdinal("SellDate");
        int issuePlaceOrdinal = reader.getOrdinal("IssuePlace");
        int createDateOrdinal = reader.getOrdinal("CreateDate");
        int completionDateOrdinal = reader.getOrdinal("CompletionDate");
        int priceFormOrdinal = reader.getOrdinal("PriceForm");
        int autoReservationOrdinal = reader.getOrdinal("AutoReservation");
        int priorityOrdinal = reader.getOrdinal("Priority");
        int paymentFormIdOrdinal = reader.getOrdinal("PaymentFormId");
        int paymentTermOrdinal = reader.getOrdinal("PaymentTerm");
        int paymentDateOrdinal = reader.getOrdinal("PaymentDate");
        int sourceDocIdOrdinal = reader.getOrdinal("SourceDocId");
        int sourceDocNumberOrdinal = reader.getOrdinal("SourceDocNumber");
        int sourceDocDateOrdinal = reader.getOrdinal("SourceDocDate");
        int discountOrdinal = reader.getOrdinal("Discount");
        int discountModeOrdinal = reader.getOrdinal("DiscountMode");
        int discountWorthNetOrdinal = reader.getOrdinal("DiscountWorthNet");
        int discountWorthGrossOrdinal = reader.getOrdinal("DiscountWorthGross");
        int worthNetOrdinal = reader.getOrdinal("WorthNet");
        int worthGrossOrdinal = reader.getOrdinal("WorthGross");
        int worthPaymentsOrdinal = reader.getOrdinal("WorthPayments");
        int paidOrdinal = reader.getOrdinal("Paid");
        int remarksOrdinal = reader.getOrdinal("Remarks");
        int contactIdOrdinal = reader.getOrdinal("ContactId");
        int remoteDelFlagOrdinal = reader.getOrdinal("RemoteDelFlag");
        int printCountOrdinal = reader.getOrdinal("PrintCount");
        int docStatusExtIdOrdinal = reader.getOrdinal("DocStatusExtId");
        int docStatusExtRemarksOrdinal = reader.getOrdinal("DocStatusExtRemarks");
        int numberValueOrdinal = reader.getOrdinal("NumberValue");
        int targetWarehouseIdOrdinal = reader.getOrdinal("TargetWarehouseId");
        int prevDocumentIdOrdinal = reader.getOrdinal("PrevDocumentId");
        int versionOrdinal = reader.getOrdinal("Version");
        int currencySymbolOrdinal = reader.getOrdinal("CurrencySymbol");
        int currencyWorthNetOrdinal = reader.getOrdinal("CurrencyWorthNet");
        int currencyWorthGrossOrdinal = reader.getOrdinal("CurrencyWorthGross");
        int currencyWorthPaymentsOrdinal = reader.getOrdinal("CurrencyWorthPayments");
        int currencyConverterOrdinal = reader.getOrdinal("CurrencyConverter");
        int ksefIdOrdinal = reader.getOrdinal("KsefId");
        int ksefRequestDateOrdinal = reader.getOrdinal("KsefRequestDate");


        // Columns read without an isDBNull check (id, type, status, customer, payer, user, number,
        // issue and create dates, price form, discount fields, totals, paid, remote-delete flag,
        // print count) are expected to hold values in every row.
        Integer documentId = reader.getInt32(documentIdOrdinal);
        Integer type = reader.getInt32(typeOrdinal);
        Integer subType = reader.isDBNull(subTypeOrdinal) ? null : reader.getInt32(subTypeOrdinal);
        Integer status = reader.getInt32(statusOrdinal);
        Integer warehouseId = reader.isDBNull(warehouseIdOrdinal) ? null : reader.getInt32(warehouseIdOrdinal);
        Integer customerId = reader.getInt32(customerIdOrdinal);
        Integer payerId = reader.getInt32(payerIdOrdinal);
        Integer userId = reader.getInt32(userIdOrdinal);
        String number = reader.getString(numberOrdinal);
        Date issueDate = reader.getDateTime(issueDateOrdinal);
        Date sellDate = reader.isDBNull(sellDateOrdinal) ? null : reader.getDateTime(sellDateOrdinal);
        String issuePlace = reader.isDBNull(issuePlaceOrdinal) ? null : reader.getString(issuePlaceOrdinal);
        Date createDate = reader.getDateTime(createDateOrdinal);
        Date completionDate = reader.isDBNull(completionDateOrdinal) ? null : reader.getDateTime(completionDateOrdinal);
        Integer priceForm = reader.getInt32(priceFormOrdinal);
        Integer autoReservation = reader.isDBNull(autoReservationOrdinal) ? null : reader.getInt32(autoReservationOrdinal);
        Integer priority = reader.isDBNull(priorityOrdinal) ? null : reader.getInt32(priorityOrdinal);
        Integer paymentFormId = reader.isDBNull(paymentFormIdOrdinal) ? null : reader.getInt32(paymentFormIdOrdinal);
        Integer paymentTerm = reader.isDBNull(paymentTermOrdinal) ? null : reader.getInt32(paymentTermOrdinal);
        Date paymentDate = reader.isDBNull(paymentDateOrdinal) ? null : reader.getDateTime(paymentDateOrdinal);
        Integer sourceDocId = reader.isDBNull(sourceDocIdOrdinal) ? null : reader.getInt32(sourceDocIdOrdinal);
        String sourceDocNumber = reader.isDBNull(sourceDocNumberOrdinal) ? null : reader.getString(sourceDocNumberOrdinal);
        Date sourceDocDate = reader.isDBNull(sourceDocDateOrdinal) ? null : reader.getDateTime(sourceDocDateOrdinal);
        BigDecimal discount = reader.getReal(discountOrdinal);
        Integer discountMode = reader.getInt32(discountModeOrdinal);
        BigDecimal discountWorthNet = reader.getReal(discountWorthNetOrdinal);
        BigDecimal discountWorthGross = reader.getReal(discountWorthGrossOrdinal);
        BigDecimal worthNet = reader.getReal(worthNetOrdinal);
        BigDecimal worthGross = reader.getReal(worthGrossOrdinal);
        BigDecimal worthPayments = reader.getReal(worthPaymentsOrdinal);
        Integer paid = reader.getInt32(paidOrdinal);
        String remarks = reader.isDBNull(remarksOrdinal) ? null : reader.getString(remarksOrdinal);
        Integer contactId = reader.isDBNull(contactIdOrdinal) ? null : reader.getInt32(contactIdOrdinal);
        Integer remoteDelFlag = reader.getInt32(remoteDelFlagOrdinal);
        Integer printCount = reader.getInt32(printCountOrdinal);
        Integer docStatusExtId = reader.isDBNull(docStatusExtIdOrdinal) ? null : reader.getInt32(docStatusExtIdOrdinal);
        String docStatusExtRemarks = reader.isDBNull(docStatusExtRemarksOrdinal) ? null : reader.getString(docStatusExtRemarksOrdinal);
        Integer numberValue = reader.isDBNull(numberValueOrdinal) ? null : reader.getInt32(numberValueOrdinal);
        Integer targetWarehouseId = reader.isDBNull(targetWarehouseIdOrdinal) ? null : reader.getInt32(targetWarehouseIdOrdinal);
        Integer prevDocumentId = reader.isDBNull(prevDocumentIdOrdinal) ? null : reader.getInt32(prevDocumentIdOrdinal);
        Integer version = reader.isDBNull(versionOrdinal) ? null : reader.getInt32(versionOrdinal);
        // A null currency symbol becomes "PLN", so a loaded document always carries a symbol;
        // getDocCurrencySymbol does not apply this default.
        String currencySymbol = reader.isDBNull(currencySymbolOrdinal) ? "PLN" : reader.getString(currencySymbolOrdinal);
        BigDecimal currencyWorthNet = reader.isDBNull(currencyWorthNetOrdinal) ? null : reader.getReal(currencyWorthNetOrdinal);
        BigDecimal currencyWorthGross = reader.isDBNull(currencyWorthGrossOrdinal) ? null : reader.getReal(currencyWorthGrossOrdinal);
        BigDecimal currencyWorthPayments = reader.isDBNull(currencyWorthPaymentsOrdinal) ? null : reader.getReal(currencyWorthPaymentsOrdinal);
        BigDecimal currencyConverter = reader.isDBNull(currencyConverterOrdinal) ? null : reader.getReal(currencyConverterOrdinal);
        String ksefId = reader.isDBNull(ksefIdOrdinal) ? null : reader.getString(ksefIdOrdinal);
        Date ksefRequestDate = reader.isDBNull(ksefRequestDateOrdinal) ? null : reader.getDateTime(ksefRequestDateOrdinal);

        DocumentFactory documentFactory = new DocumentFactory();
        // The class of the object returned here is what find() later tests with instanceof to
        // decide which linked documents to load.
        Document document = documentFactory.CreateDocument(documentId, type, subType, status, warehouseId, customerId, payerId, 
                userId, number, issueDate, sellDate, issuePlace, createDate, completionDate, priceForm, autoReservation,
                priority, paymentFormId, paymentTerm, paymentDate, sourceDocId, sourceDocNumber, sourceDocDate, discount,
                discountMode, discountWorthNet, discountWorthGross, worthNet, worthGross, worthPayments, paid, remarks,
                contactId, remoteDelFlag, printCount, docStatusExtId, docStatusExtRemarks, numberValue, targetWarehouseId, 
                prevDocumentId, version, currencySymbol);
        // The converter comes first: a foreign currency gross worth is checked against the gross
        // worth through it, and a missing one is left unset rather than multiplied.
        document.setCurrencyConverter(currencyConverter);
        // The net and payments currency values are set even when null; only the gross value is
        // guarded.
        document.setCurrencyWorthNet(currencyWorthNet);
        if (currencyWorthGross != null)
            document.setCurrencyWorthGross(currencyWorthGross);
        document.setCurrencyWorthPayments(currencyWorthPayments);
        document.setKsefId(ksefId);
        document.setKsefRequestDate(ksefRequestDate);
        // Set after every setter so the freshly read document reaches callers as Unchanged;
        // modify() performs no save for that state.
        document.setState(EntityState.Unchanged);
        return document;
    }

    /**
     * Builds the named parameters shared by insert and update. The five worth and discount-worth
     * totals are rounded through DocumentMath.roundToText and bound as text, while Discount, Paid
     * and the currency fields are bound as text without rounding.
     */
    private List<DbParameter> createParams(Document document){
        List<DbParameter> params = new ArrayList<DbParameter>();

        params.add(createParameter("@DocumentId", DbType.Integer, document.getDocumentId()));
        params.add(createParameter("@Type", DbType.Integer, document.getType()));
        params.add(createParameter("@SubType", DbType.Integer, document.getSubType()));
        params.add(createParameter("@Status", DbType.Integer, document.getStatus()));
        params.add(createParameter("@WarehouseId", DbType.Integer, document.getWarehouseId()));
        params.add(createParameter("@CustomerId", DbType.Integer, document.getCustomerId()));
        params.add(createParameter("@PayerId", DbType.Integer, document.getPayerId()));
        params.add(createParameter("@UserId", DbType.Integer, document.getUserId()));
        params.add(createParameter("@Number", DbType.Text, document.getNumber()));
        params.add(createParameter("@IssueDate", DbType.DateTime, document.getIssueDate()));

        params.add(createParameter("@SellDate", DbType.DateTime, document.getSellDate()));
        params.add(createParameter("@IssuePlace", DbType.Text, document.getIssuePlace()));
        params.add(createParameter("@CreateDate", DbType.DateTime, document.getCreateDate()));
        params.add(createParameter("@CompletionDate", DbType.DateTime, document.getCompletionDate()));
        params.add(createParameter("@PriceForm", DbType.Integer, document.getPriceForm()));
        params.add(createParameter("@AutoReservation", DbType.Integer, document.getAutoReservation()));
        params.add(createParameter("@Priority", DbType.Integer, document.getPriority()));
        params.add(createParameter("@PaymentFormId", DbType.Integer, document.getPaymentFormId()));
        params.add(createParameter("@PaymentTerm", DbType.Integer, document.getPaymentTerm()));
        params.add(createParameter("@PaymentDate", DbType.DateTime, document.getPaymentDate()));

        params.add(createParameter("@SourceDocId", DbType.Integer, document.getSourceDocId()));
        params.add(createParameter("@SourceDocNumber", DbType.Text, document.getSourceDocNumber()));
        params.add(createParameter("@SourceDocDate", DbType.DateTime, document.getSourceDocDate()));
        params.add(createParameter("@Discount", DbType.Text, document.getDiscount()));
        params.add(createParameter("@DiscountMode", DbType.Integer, document.getDiscountMode()));
        params.add(createParameter("@DiscountWorthNet", DbType.Text, DocumentMath.roundToText(document.getDiscountWorthNet())));
        params.add(createParameter("@DiscountWorthGross", DbType.Text, DocumentMath.roundToText(document.getDiscountWorthGross())));
        params.add(createParameter("@WorthNet", DbType.Text, DocumentMath.roundToText(document.getWorthNet())));
        params.add(createParameter("@WorthGross", DbType.Text, DocumentMath.roundToText(document.getWorthGross())));
        params.add(createParameter("@WorthPayments", DbType.Text, DocumentMath.roundToText(document.getWorthPayments())));

        params.add(createParameter("@Paid", DbType.Text, document.getPaid()));
        params.add(createParameter("@Remarks", DbType.Text, document.getRemarks()));
        params.add(createParameter("@ContactId", DbType.Integer, document.getContactId()));
        params.add(createParameter("@RemoteDelFlag", DbType.Integer, document.getRemoteDelFlag()));
        params.add(createParameter("@PrintCount", DbType.Integer, document.getPrintCount())); 
        params.add(createParameter("@DocStatusExtId", DbType.Integer, document.getDocStatusExtId()));
        params.add(createParameter("@DocStatusExtRemarks", DbType.Text, document.getDocStatusExtRemarks()));
        params.add(createParameter("@NumberValue", DbType.Integer, document.getNumberValue()));
        params.add(createParameter("@TargetWarehouseId", DbType.Integer, document.getTargetWarehouseId()));
        params.add(createParameter("@PrevDocumentId", DbType.Integer, document.getPrevDocumentId()));

        params.add(createParameter("@Version", DbType.Integer, document.getVersion()));
        params.add(createParameter("@CurrencyWorthNet", DbType.Text, document.getCurrencyWorthNet()));
        params.add(createParameter("@CurrencyWorthGross", DbType.Text, document.getCurrencyWorthGross()));
        params.add(createParameter("@CurrencyWorthPayments", DbType.Text, document.getCurrencyWorthPayments()));
        params.add(createParameter("@CurrencySymbol", DbType.Text, document.getCurrencySymbol()));
        params.add(createParameter("@CurrencyConverter", DbType.Text, document.getCurrencyConverter()));
        params.add(createParameter("@KsefId", DbType.Text, document.getKsefId()));
        params.add(createParameter("@KsefRequestDate", DbType.DateTime, document.getKsefRequestDate()));
        return params;
    }

    /**
     * Requires the document id to be set already, which modify() does before calling this. The
     * header row is inserted first, then every child is saved, then the numbering is committed,
     * all in one transaction.
     */
    protected Document insertEntity(Document document) throws Exception
    {
        try
        {
            Date paymentDate = document.getPaymentDate();
            // getPaymentDate() must not be null here. The hour, minute and second getters read
            // local time, so only a REM payment date at exactly local midnight matches.
            if (paymentDate.getHours() == 0 && paymentDate.getMinutes() == 0 && paymentDate.getSeconds() == 0 &&
                DocumentType.REM.getValue() == document.getType()) {
                
                Random random = new Random();
                // nextInt(2000000) yields 0 to 1,999,999 ms, so a payment date of 00:00:00.000
                // moves to somewhere before 00:33:20.000 the same day.
                int msAfter = random.nextInt(2000000);
                
                document.setPaymentDate(new Date(paymentDate.getTime() + msAfter));
            }

            // The payment date change above happens before the transaction begins, so it stays on
            // the object even if the insert below fails and is rolled back.
            this._connector.beginTransaction("DocumentRepository/insertEntity");

            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(InsertQuery);
            query.setParameterList(createParams(document));
            this._connector.executeNonQuery(query);

            // The children are saved after the header, each helper reading the document's New
            // state and id to fill the links it writes.
            this.modifyDocumentDetail(document);
            this.modifyDocumentTax(document);
            this.modifyWarehouseDocuments(document);
            this.modifyOrderDocuments(document);
            this.modifyTradeDocument(document);
            this.modifyBill(document);
            this.modifyFinancialDocument(document);

            // Producer-order links are written only on insert; updateEntity does not call this.
            this.modifyDocOrderProducer(document);

            // Runs after every child save, so when any save above throws, the numbering is never
            // committed and the whole insert is rolled back.
            pushDocumentNumeration(document);

            this._connector.commitTransaction();

            document.setState(EntityState.Unchanged);
            return document;
        }
        catch (Exception ex)
        {
            // The exception is rethrown after rollback, and the document keeps its New state, so
            // modify() sees the failure and rolls back its own transaction too.
            this._connector.rollbackTransaction();
            throw ex;
        }
    }

    /**
     * Rewrites the whole header from createParams, then cascades through the same child helpers as
     * insertEntity, without producer links or numbering.
     */
    protected Document updateEntity(Document entity) throws Exception
    {
        try
        {
            this._connector.beginTransaction("DocumentRepository/updateEntity");

            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(UpdateQuery);
            query.setParameterList(createParams(entity));
            this._connector.executeNonQuery(query);

            this.modifyDocumentDetail(entity);
            this.modifyDocumentTax(entity);
            this.modifyWarehouseDocuments(entity);
            this.modifyOrderDocuments(entity);
            this.modifyTradeDocument(entity);
            this.modifyBill(entity);
            this.modifyFinancialDocument(entity);

            this._connector.commitTransaction();

            entity.setState(EntityState.Unchanged);
            return entity;
        }
        catch (Exception ex)
        {
            this._connector.rollbackTransaction();
            throw ex;
        }
    }

    /**
     * The child helpers act on deletion only because the entity's state is Deleted, which holds
     * when modify() routes here; children are handled first and the header row is deleted last.
     */
    protected Document deleteEntity(Document entity) throws Exception
    {
        try
        {           
            this._connector.beginTransaction("DocumentRepository/deleteEntity");

            this.modifyDocumentDetail(entity);
            this.modifyDocumentTax(entity);
            this.modifyWarehouseDocuments(entity);
            this.modifyOrderDocuments(entity);
            this.modifyTradeDocument(entity);
            this.modifyBill(entity);
            this.modifyFinancialDocument(entity);

            // Removes producer-order link rows before the header disappears; the helper does this
            // only for order documents.
            this.deleteDocOrderProducer_Order(entity);
            
            List<DbParameter> params = new ArrayList<DbParameter>();
            params.add(createParameter("@DocumentId", DbType.Integer, entity.getDocumentId()));

            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setParameterList(params);
            query.setQueryTemplate(DeleteQuery);

            // Numbering is rolled back while the entity still holds its type, warehouse, create
            // date and number value, just before the header row is deleted.
            rollbackDocumentNumeration(entity);
            this._connector.executeNonQuery(query);

            this._connector.commitTransaction();

            // modify() returns this null to its caller for every deleted document.
            return null;
        }
        catch (Exception ex)
        {
            this._connector.rollbackTransaction();
            throw ex;
        }
    }

    /**
     * Saves the document's bill, if any. On document deletion, a bill that was never stored is
     * marked Unchanged and skipped, while a stored one is marked Deleted and persisted so its row
     * is removed.
     */
    private void modifyBill(Document document) throws Exception
    {
        Bill bill = document.getBill();
        if (bill != null)
        {
            boolean persist = true;
            if (document.getState() == EntityState.Deleted)
            {
                if (bill.getState() == EntityState.New)
                {
                    persist = false;
                    bill.setState(EntityState.Unchanged);
                }
                else
                {
                    bill.setState(EntityState.Deleted);
                }
            }
            if (persist)
            {
                // A new bill gets the document id here, which is why insertEntity needs the id
                // assigned before the cascade starts.
                if (bill.getDocumentId() == null)
                {
                    bill.setDocumentId(document.getDocumentId());
                }
                bill.persist();
            }
        }
    }


    /**
     * Mirrors modifyBill for the financial document, with the same rule on deletion for stored
     * versus never-stored records.
     */
    private void modifyFinancialDocument(Document document) throws Exception
    {
        FinancialDocument financialDocument = document.getFinancialDocument();
        if (financialDocument != null)
        {
            boolean persist = true;
            if (document.getState() == EntityState.Deleted)
            {
                if (financialDocument.getState() == EntityState.New)
                {
                    persist = false;
                    financialDocument.setState(EntityState.Unchanged);
                }
                else
                {
                    financialDocument.setState(EntityState.Deleted);
                }
            }
            if (persist)
            {
                // Only a new financial document has its detail rows stamped with this document's
                // id, overwriting whatever id each detail held.
                if (financialDocument.getState() == EntityState.New)
                {
                    List<FinancialDocumentDetail> fdd = financialDocument.getDocumentDetailsList();
                    for (FinancialDocumentDetail def : fdd)
                    {
                        def.setDocumentId(document.getDocumentId());
                    }
                }
                financialDocument.persist();
            }
        }
    }
    
    /**
     * Offer continuations skip this, so their creation does not advance the numbering; every other
     * type commits numbering keyed by type, warehouse and create date.
     */
    private void pushDocumentNumeration(Document document) throws Exception
    {
        if (document.isOfferContinue() == false)
        {
            DocNumerationRepository documentNumerationRepository = new DocNumerationRepository(null);
            documentNumerationRepository.commit(DocumentType.getType(document.getType()), document.getType(), 
                    document.getWarehouseId(), document.getCreateDate());
        }
    }

    /**
     * Returns the highest non-null DocumentPos in the list, or 0 for an empty list or when all
     * positions are null. Positions 1, null and 3 give 3.
     */
    private int GetMaxPos(Document document, List<DocumentDetail> lst)
    {
        int docPos = 0;
        int tempPos;

        for (DocumentDetail dt : lst)
        {

            if (dt.getDocumentPos() != null)
            {
                tempPos = dt.getDocumentPos();
                docPos = Math.max(docPos, tempPos);
            }
        }
        return docPos;
    }

    /**
     * Saves each detail of the document, deciding per detail whether it is persisted, dropped or
     * deleted, renumbering positions, filling its trade or warehouse link and setting the
     * stock-change flag. For Faktura and Paragon in the Start version it also keeps one
     * price-history row per product in step with the details.
     */
    private void modifyDocumentDetail(Document document) throws Exception
    {
        List<DocumentDetail> details = document.getDocumentDetailsList();
        Integer tradeDocumentId = null;
        Integer warehouseDocumentId = null;
        boolean createNewDetails = false;
        boolean priceHistoryAdd = false;
        boolean clearStWoChange = false;
        boolean setStWoChange = false;
        boolean isReservationCreate = false;
        
        int gDocPos = 0;
        SparseArray<PriceHistory> priceHistories = new SparseArray<PriceHistory>();
        // Any type not listed below leaves both link ids null and every flag false, so its details
        // are persisted without link filling, position renumbering or stock-flag changes.
        DocumentType docType = DocumentType.getType(document.getType());
        boolean isDelete;
        Date sysDate = new Date();

        if (docType == DocumentType.Faktura || docType == DocumentType.Paragon)
        {
            tradeDocumentId = document.getDocumentId();
            // Price history is kept only in the Start version; the existing rows for this document
            // are loaded once, keyed by product unique id.
            priceHistoryAdd = (Version.getVersion() == ApplicationVersion.Start);
            if (priceHistoryAdd)
            {
                PriceHistoryRepository priceHistoryRepository = new PriceHistoryRepository(null);
                priceHistories = priceHistoryRepository.findPriceHistoryCollection(tradeDocumentId);
            }
            createNewDetails = true;
            clearStWoChange = true;
        }
        else if (docType == DocumentType.ZamowienieOdb ||
                 docType == DocumentType.ZamowienieDost ||
                 docType == DocumentType.Offer)
        {
            tradeDocumentId = document.getDocumentId();              
            createNewDetails = true;
        }
        else if (docType == DocumentType.Wz || 
                 docType == DocumentType.RW || 
                 docType == DocumentType.PW || 
                 docType == DocumentType.PZ || 
                 docType == DocumentType.Mw)
        {
            warehouseDocumentId = document.getDocumentId();
            // A warehouse document created from a source document keeps its details' existing
            // positions, filling only missing ones.
            createNewDetails = document.getSourceDocId() == null;            
            setStWoChange = true; 
        }
        else if (docType == DocumentType.REM)
        {
            warehouseDocumentId = document.getDocumentId();
            createNewDetails = document.getSourceDocId() == null; 
            setStWoChange = true; 
            // isReservationCreate is true only for REM documents.
            isReservationCreate = true;
        }
        else if (docType == DocumentType.Su)
        {
            warehouseDocumentId = document.getDocumentId();
            createNewDetails = document.getSourceDocId() == null;
        }

        // Positions continue after the highest position of the linked trade document
        if (createNewDetails == false && document.getTradeDocument() != null)
        {
            gDocPos = GetMaxPos(document, document.getTradeDocument().getDocumentDetailsList());
        }
        
        
        // sysDate is taken once, so all price-history rows touched in one call share the same
        // timestamp.
        for (DocumentDetail detail : details)
        {
            // Faktura and Paragon details always get isStockChange cleared, so saving them does
            // not count as a stock change.
            if (clearStWoChange)
            {
                detail.setisStockChange(false);
            }

            if (setStWoChange)
            {
                if ((document.getIsPostponeDocument() &&
                    (detail.getDocumentType() == DocumentType.PW.getValue() ||  detail.getDocumentType() == DocumentType.PZ.getValue())) == false)
                {
                    //jesli dokument jest odkładany i typ jest na pw lub pz to nie dokonujemy zmiany na stanach magazynowych
                    detail.setisStockChange(true);
                }
            }
            // isDelete marks details that reach persist() below, whether they are saved or
            // removed; a detail left false is neither saved nor deleted.
            isDelete = false;
            //Jeśłi dokument zostaje usuwany to trzeba usunac wszystkie
            //pozycje poza tymi które nie istnieją na bazie
            if (document.getState() == EntityState.Deleted)
            {
                if (detail.getState() != EntityState.New)
                {
                    detail.setState(EntityState.Deleted);
                    isDelete = true;
                }
                else
                {
                    detail.setState(EntityState.Unchanged);
                }
            }
            else
            {

                // Any detail with a non-zero quantity, positive or negative, is persisted as it
                // stands.
                if (detail.getQuantity().compareTo(BigDecimal.ZERO) != 0)
                {
                    isDelete = true;
                }
                else
                {
                    // && binds tighter than ||, so a zero-quantity detail takes this branch for
                    // every REM document, and for other types only when the document is without
                    // details and the detail has an attribute value; its discount prices are
                    // zeroed before saving.
                    if (document.WithoutDetails() && detail.hasAttributeValue() || document.getType() == DocumentType.REM.getValue()) 
                    {
                        detail.setGrossPriceDiscount(BigDecimal.ZERO);
                        detail.setNetPriceDiscount(BigDecimal.ZERO);
                        
                        isDelete = true;
                    }
                    else
                    {
                        // A changed detail brought down to zero quantity is marked Deleted and
                        // persisted, which removes it.
                        if (detail.getState() == EntityState.Changed)
                        {
                            
                            if (isReservationCreate == false)
                                detail.setState(EntityState.Deleted);
                                                            
                            isDelete = true;
                        }
                        else
                        {
                            
                            // A stored, unchanged zero-quantity detail is persisted in its current
                            // state; a new zero-quantity detail is marked Unchanged and never
                            // written.
                            if (detail.getState() != EntityState.New)
                            {
                                isDelete = true;
                            }
                            else
                            {
                                
                                detail.setState(EntityState.Unchanged);
                            }
                        }
                    }
                }
            }

            if (isDelete)
            {
                if (detail.getState() != EntityState.Deleted)
                {
                    // When the document owns its details, every kept detail is renumbered from 1
                    // in list order, so positions 2, 5 and 7 become 1, 2 and 3.
                    if (createNewDetails)
                    {
                        gDocPos++;
                        detail.setDocumentPos(gDocPos);
                    }
                    else
                    {
                        // Otherwise only details without a position get one, continuing after
                        // gDocPos: with a linked trade document whose highest position is 4, two
                        // such details get 5 and 6.
                        if (detail.getDocumentPos() == null)
                        {
                            gDocPos++;
                            detail.setDocumentPos(gDocPos);
                        }
                    }
                    // The trade link wins when both could apply, and an existing link on the
                    // detail is never overwritten.
                    if (tradeDocumentId != null)
                    {
                        if (detail.getTradeDocumentId() == null)
                        {
                            detail.setTradeDocumentId(tradeDocumentId);
                        }
                    }
                    else if (warehouseDocumentId != null)
                    {
                        if (detail.getWarehouseDocumentId() == null)
                        {
                            detail.setWarehouseDocumentId(warehouseDocumentId);
                        }
                    }
                    
                    detail.persist();
                    
                    // Faktura and Paragon details with no warehouse document link are left in
                    // Changed state after being saved.
                    if (clearStWoChange && detail.getWarehouseDocumentId() == null)
                    {
                        detail.setState(EntityState.Changed);
                    }

                }
                else detail.persist();


                // Price history follows only for trade types in the Start version, and only for
                // details that were persisted.
                if (priceHistoryAdd && clearStWoChange)
                {
                    PriceHistory priceHistory = null;
                    int productId = detail.getProductUniqueId();

                    // New PriceHistory objects are not put back into priceHistories, so this
                    // lookup sees only the rows loaded at the start of the call.
                    priceHistory = priceHistories.get(productId);
                    BigDecimal price = detail.getNetPrice();

                    if (priceHistory == null)
                    {
                        if (detail.getState() != EntityState.Deleted)
                        {
                            priceHistory = new PriceHistory(null, tradeDocumentId, productId, price, sysDate);
                            priceHistory.setState(EntityState.New);
                        }
                    }
                    else
                    {
                        if (detail.getState() == EntityState.Deleted)
                        {
                            priceHistory.setState(EntityState.Deleted);
                        }
                        else
                        {
                            // BigDecimal.equals compares scale as well as value, so a net price of
                            // 10.0 against a stored 10.00 counts as different and rewrites the
                            // price and date.
                            if (price.equals(priceHistory.getPrice()) == false)
                            {
                                priceHistory.setPrice(price);
                                priceHistory.setDate(sysDate);
                            }
                        }
                    }
                    // Persisted on every pass for an existing row, even when nothing changed; what
                    // is written depends on the row's state.
                    if (priceHistory != null)
                    {
                        priceHistory.persist();
                    }
                }
            }
        }
        
    }
    
    /**
     * Applies the same deletion rule as modifyBill to each tax line and fills the document id on
     * lines that lack it before persisting.
     */
    private void modifyDocumentTax(Document document) throws Exception
    {
        List<DocumentTax> taxes = document.getDocumentTaxList();
        for (DocumentTax tax : taxes)
        {
            boolean persist = true;

            //Jeśli dokument zostaje usunięty trzeba usunąć tylko te elementy
            //które istnieją na bazie danych
            if (document.getState() == EntityState.Deleted)
            {
                if (tax.getState() == EntityState.New)
                {
                    persist = false;
                    tax.setState(EntityState.Unchanged);
                }
                else
                {
                    tax.setState(EntityState.Deleted);
                }
            }
            if (persist)
            {
                if (tax.getDocumentId() == null)
                {
                    tax.setDocumentId(document.getDocumentId());
                }
                tax.persist();
            }
        }
    }

    /**
     * Saves the warehouse documents attached to this one.
     */
    private void modifyWarehouseDocuments(Document document) throws Exception
    {
        List<Document> warehouseDocuments = document.getWarehouseDocuments();

        if (warehouseDocuments.size() > 0)
        {
            for (Document warehouseDocument : warehouseDocuments)
            {
                boolean persist = true;

                //Jeśli dokument zostaje usunięty trzeba usunąć tylko te
                //elementy które istnieją na bazie
                if (document.getState() == EntityState.Deleted)
                {
                    // A never-stored warehouse document is skipped on deletion. A stored one with
                    // a source document is marked Deleted; a stored one without a source is
                    // persisted in whatever state it has.
                    if (warehouseDocument.getState() == EntityState.New)
                    {
                        persist = false;

                        warehouseDocument.setState(EntityState.Unchanged);

                    }
                    else if (warehouseDocument.getSourceDocId() != null)
                    {
                        warehouseDocument.setState(EntityState.Deleted);
                    }
                }
                else if (document.getState() == EntityState.New)
                {
                    // On insert, each attached warehouse document records this document as its
                    // source.
                    warehouseDocument.setSourceDocId(document.getDocumentId());
                }
                if (persist)
                {
                    warehouseDocument.persist();
                }
            }
        }
    }

    /**
     * Every attached order document is persisted in its current state whenever this document is
     * inserted, updated or deleted.
     */
    private void modifyOrderDocuments(Document document) throws Exception
    {
        List<Document> orderDocuments = document.getOrderDocuments();

        if (orderDocuments.size() > 0)
        {
            for (Document orderDocument : orderDocuments)
            {
                //Jeśli dokument zostaje usunięty trzeba zmienić status
                //zamówienia i zapisać tylko te elementy gdzie istnieje
                //powiązanie z usuwanym dokumentem
                if (document.getState() == EntityState.Deleted)
                {
                    // Deleting this document returns its orders to the unrealized external status
                    // and marks them Changed so persist() writes the change.
                    orderDocument.setDocStatusExtId(Document.UnrealizedExtStatus);
                    orderDocument.setState(EntityState.Changed);
                }
                orderDocument.persist();
            }
        }
    }

    private void modifyTradeDocument(Document document) throws Exception
    {
        // The trade document must be a DocumentTradeBL or null, since the cast fails for any other
        // class; rozrachunkiUpdate runs before it is persisted.
        DocumentTradeBL tradeDocument = (DocumentTradeBL)document.getTradeDocument();
        if (tradeDocument != null)
        {
            tradeDocument.rozrachunkiUpdate();
            tradeDocument.persist();
        }
    }
       
    /**
     * Closes the planned visit only when the document is new and asks for a visit: the visit is
     * marked Finished and its end hour is the document's visit date truncated to the minute.
     */
    private void modifyVisit(Document document) throws Exception
    {
        if (document.isCreateVisit())
        {
            RouteDetail visit = document.getVisit();
            if (visit != null && document.getState() == EntityState.New)
            {
                visit.setStatus(RouteDetailStatus.Finished.getValue());

                // Seconds and milliseconds are cleared, so a visit date of 14:37:52.310 gives an
                // end hour of 14:37:00.000.
                Calendar calendar = GregorianCalendar.getInstance();
                calendar.setTime((Date)document.getVisitDate().clone());
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.SECOND, 0);                    
                visit.setHourEnd(calendar.getTime());
                visit.persist();
            }
        }
    }
    
    /**
     * Gives back the numbering held by the document, passing its number value as both bounds of
     * the range, or null bounds when the document has no number value.
     */
    private void rollbackDocumentNumeration(Document document) throws Exception
    {
        DocNumerationRepository docNumerationRepository = new DocNumerationRepository(null);        
        
        if (document.getNumberValue() != null)
        {
            docNumerationRepository.rollback(document.getType(), document.getWarehouseId(), document.getCreateDate(), document.getNumberValue(), document.getNumberValue());
        }
        else
        {
            docNumerationRepository.rollback(document.getType(), document.getWarehouseId(), document.getCreateDate(), null, null);
        }
        
    }

    /**
     * Loads only the header, with no details, taxes or linked documents, since NoContext turns off
     * every load in the overload below.
     */
    @Override
    public EntityElement find(EntityIdentity identity) throws Exception
    {
        EntityElement entity = this.find(identity, DocumentContextType.NoContext);
        return entity;
    }

    /**
     * Reads the first row matching the identity. A null result means no row matched.
     */
    public EntityElement find(EntityIdentity identity, DocumentContextType context) throws Exception
    {
        ArrayList<DbParameter> params = new ArrayList<DbParameter>();
        String query = bindParameters(SelectQuery, identity, params);

        DbExecuteSingleQuery executeQuery = new DbExecuteSingleQuery();
        executeQuery.setQueryTemplate(query);
        executeQuery.setParameterList(params);
        IDataReader reader = this._connector.executeReader(executeQuery);

        Document entity = null;
        if (reader.nextResult())
        {
            entity = createEntity(reader);
        }
        reader.close();
        
        boolean loadTradeDocument;
        boolean loadWarehouseDocuments;
        boolean loadOrderDocuments;
        boolean loadBill;
        boolean loadFinancialDocument;
        
        if (entity != null)
        {
            // The context names the kind of document that started the load, so links leading back
            // to it are not loaded again. For example, a trade document loaded from a warehouse
            // document gets its bill but not its warehouse documents.
            if (context != DocumentContextType.NoContext)
            {
                loadTradeDocument = ((entity instanceof DocumentWarehouseBL) &&
                                     (context != DocumentContextType.TradeDocument));

                loadWarehouseDocuments = ((entity instanceof DocumentTradeBL) &&
                                          (context != DocumentContextType.WarehouseDocument) &&
                                          (context != DocumentContextType.FinancialDocument));

                loadOrderDocuments = ((entity instanceof DocumentTradeBL) &&
                                      (context == DocumentContextType.TradeDocument));

                loadBill = ((entity instanceof DocumentTradeBL) &&
                                      (context != DocumentContextType.BillDocument) &&
                                      (context != DocumentContextType.FinancialDocument));

                loadFinancialDocument = ((entity instanceof DocumentOrderBL) &&
                                      (context == DocumentContextType.OrderDocument));

                // Taxes and details load for any context other than NoContext, before the linked
                // documents.
                loadDocumentTax(entity);
                loadDocumentDetail(entity);

                if (loadTradeDocument)
                {
                    loadTradeDocument(entity, context);
                }
                if (loadWarehouseDocuments)
                {
                    loadWarehouseDocumentsCollection(entity, context);
                }
                if (loadOrderDocuments)
                {
                    loadOrderDocumentsCollection(entity, context);
                }
                if (loadBill)
                {
                    loadBill(entity, context);
                }
                if (loadFinancialDocument)
                {
                    loadFinancialDocument(entity, context);
                }
            }
            // Marked Unchanged after all loads so the loaders' setters do not leave the document
            // looking modified.
            entity.setState(EntityState.Unchanged);
        }

        return entity;
    }

    /**
     * Runs the whole save inside its own transaction; insertEntity, updateEntity and deleteEntity
     * each begin and commit another transaction inside it.
     */
    @Override
    public EntityElement modify(EntityElement entity) throws Exception
    {
        try
        {
            this._connector.beginTransaction("DocumentRepository/modify");

            Document doc = (Document)entity;
            // A document without an id takes the pool's next value, and the pool is advanced by
            // one: a pool at 57 gives the document 57 and leaves 58. This happens for any state,
            // before the switch.
            if(doc.getDocumentId() == null)
            {
            	UserPoolRepository userPool  = new UserPoolRepository(null);
            	Integer docUserPull = userPool.getNextId(UserPoolType.Document);
            	
            	userPool.setNextId(UserPoolType.Document,  docUserPull + 1);
            	
            	doc.setDocumentId(docUserPull);
            }
            // The visit is closed before the document itself is written, inside the same outer
            // transaction.
            modifyVisit(doc);

            switch (entity.getState())
            {
                case New:
                    // A new document still carrying the not-exists status is saved as KNew.
                    if (doc.getStatus() == DocumentStatus.KDocumentNotExists.getValue())
                        doc.setStatus(DocumentStatus.KNew.getValue());

                    entity = this.insertEntity((Document)entity);
                    break;
                case Unchanged:
                    break;
                case Changed:
                	// Saving a changed document moves it out of KIncorrect back to KNew; other
                	// statuses are kept.
                	if (doc.getStatus() == DocumentStatus.KIncorrect.getValue())
                		doc.setStatus(DocumentStatus.KNew.getValue());
                	
                    entity = this.updateEntity((Document)entity);
                    break;
                case Deleted:
                    entity = this.deleteEntity(doc);
                    break;
                // Any state outside the four handled ones throws a translated LibraryException,
                // which the catch below turns into a rollback.
                default:
                {
                    Dictionary dict = Dictionary.getInstance();
                    throw new LibraryException(dict.translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
                }
            }

            this._connector.commitTransaction();

            return entity;
        }
        catch (Exception ex)
        {
            this._connector.rollbackTransaction();
            throw ex;
        }
    }
    
    /**
     * Persists the document's producer order in a transaction of its own, nested within the insert
     * transaction. When that producer order's status is 1, it also records the link between it and
     * this document.
     */
    private void modifyDocOrderProducer(Document document) throws Exception
    {
        try 
        {
        	this._connector.beginTransaction("DocumentRepository/modifyDocOrderProducer");
        	
        	DocumentOrderProducer docOrderProducer = document.getDocOrderProducer();
            if (docOrderProducer != null)
            {
                docOrderProducer.persist();

                if(docOrderProducer.getStatus().compareTo(1) == 0)
                {
                	// The link is inserted only when the count of existing matching rows is zero,
                	// so repeated saves do not duplicate it; a null count skips the insert.
                	Integer value = (Integer)DatabaseQueryHelper.ExecuteScalar("SELECT count(1) FROM dbo_DocOrderProducer_Order " +
                			                                                   "WHERE DocOrderProducerId = " + docOrderProducer.getDocumentId() + " AND " +
                			                                                         "OrderId = " + document.getDocumentId());
                	if(value != null && value == 0)
                	{
                		this._connector.executeNonQuery("INSERT INTO dbo_DocOrderProducer_Order(DocOrderProducerId, OrderId) " +
                												  "VALUES (" + docOrderProducer.getDocumentId() + ", " + document.getDocumentId() + ")");
                	}
                }
            }
            	
        	this._connector.commitTransaction();
		} 
        catch (Exception e) 
        {
        	this._connector.rollbackTransaction();
            throw e;
		}
    }
    
    /**
     * Only order documents clear links, removing every link row whose DocOrderProducerId equals
     * this document's id.
     */
    private void deleteDocOrderProducer_Order(Document document) throws Exception
    {
    	if (document instanceof DocumentOrderBL)
    	{
    		this._connector.executeNonQuery("DELETE FROM dbo_DocOrderProducer_Order WHERE DocOrderProducerId = " + document.getDocumentId());
    	}
    }   
    
    /**
     * Sums the gross worth of unpaid warehouse documents without a source document, for the
     * document's customer or payer, leaving out the given ids. Without a customer it returns zero
     * without querying.
     */
    public BigDecimal calcWarhehouseDocumentsWorth(Document document, String warehouseIds) throws LibraryException
    {
        BigDecimal result = BigDecimal.ZERO;
        Customer customer = document.getCustomer();
        if (customer != null)
        {
            // The six warehouse types Wz, RW, PW, PZ, Su and Mw are written into the IN list as
            // their numeric values joined by commas; REM is not among them.
            String query = SelectWarehouseDocumentsWorthQuery.replace("@TypeCollection", DocumentType.Wz.getValue() + "," + DocumentType.RW.getValue() + "," + DocumentType.PW.getValue() + "," + DocumentType.PZ.getValue() + "," + DocumentType.Su.getValue() + "," + DocumentType.Mw.getValue());
            // warehouseIds is spliced in verbatim, so it must already be a comma-separated list of
            // document ids, for example "12,15".
            query = query.replace("@DocumentIdCollection", warehouseIds);

            List<DbParameter> params = new ArrayList<DbParameter>();
            params.add(createParameter("@CustomerId", DbType.Integer, customer.getCustomerId()));
            params.add(createParameter("@PayerId", DbType.Integer, customer.getPayerId()));

            DbExecuteSingleQuery cQuery = new DbExecuteSingleQuery();
            cQuery.setQueryTemplate(query);
            cQuery.setParameterList(params);

            Object worth = this._connector.executeScalar(cQuery);

            if (worth != null)
            {
                // SUM over no matching rows yields NULL, which leaves the result at zero. A
                // non-null value is cast to Double, and new BigDecimal(double) keeps the full
                // binary expansion, so 0.1 becomes 0.1000000000000000055511151231257827….
                result = new BigDecimal((Double)worth);
            }
        }
        return result;
    }
    
    /**
     * Returns the unpaid remainder of income bills for the document's customer or payer, or zero
     * without a customer. Bills with gross 100 and payments 30, plus gross 50 with no payments,
     * give 70 + 50 = 120.
     */
    public BigDecimal calcOverdueWorth(Document document) throws LibraryException
    {
        BigDecimal result = BigDecimal.ZERO;
        Customer customer = document.getCustomer();
        if (customer != null)
        {
        	
        	List<DbParameter> params = new ArrayList<DbParameter>();
            params.add(createParameter("@Type", DbType.Integer, BillType.KBillTypeIncome.getValue()));
            params.add(createParameter("@CustomerId", DbType.Integer, customer.getCustomerId()));
            params.add(createParameter("@PayerId", DbType.Integer, customer.getPayerId()));
            // A document without an id yet passes -1, so no bill is excluded unless some document
            // has id -1.
            params.add(createParameter("@DocumentId", DbType.Integer, (document.getDocumentId() != null) ? document.getDocumentId() : -1));

            DbExecuteSingleQuery cQuery = new DbExecuteSingleQuery();
            cQuery.setQueryTemplate(SelectOverdueWorthQuery);
            cQuery.setParameterList(params);

            Object worth = this._connector.executeScalar(cQuery);

            if (worth != null)
            {
                result = new BigDecimal((Double)worth);
            }
        }
        return result;
    }

    /**
     * Increments the print count in a transaction of its own: 3 becomes 4, and a NULL count
     * becomes 1 because NULL+1 is NULL and coalesce falls back to 1.
     */
    public void NextPrintCount(int documentId) throws Exception
    {
        try
        {
            this._connector.beginTransaction("DocumentRepository/NextPrintCount");

            List<DbParameter> params = new ArrayList<DbParameter>();
            params.add(createParameter("@DocumentId", DbType.Integer, documentId));

            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setParameterList(params);
            query.setQueryTemplate(UpdatePrintCountQuery);
            this._connector.executeNonQuery(query);

            this._connector.commitTransaction();
        }
        catch (Exception ex)
        {
            this._connector.rollbackTransaction();
            throw ex;
        }
    }

    /**
     * Sets RealizedOnWZ to 1 for the document in a separate transaction; no method here resets it.
     */
    public void updateRealizedOnWZ(int documentId) throws Exception
    {
        try
        {
            this._connector.beginTransaction("DocumentRepository/updateRealizedOnWZ");

            List<DbParameter> params = new ArrayList<DbParameter>();
            params.add(createParameter("@DocumentId", DbType.Integer, documentId));

            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setParameterList(params);
            query.setQueryTemplate(UpdateRealizedDocOnWZ);
            this._connector.executeNonQuery(query);

            this._connector.commitTransaction();
        }
        catch (Exception ex)
        {
            this._connector.rollbackTransaction();
            throw ex;
        }
    }


    /**
     * Returns null when the document does not exist; the first column is read without a null
     * check.
     */
    public Integer getRealizedOnWZ(int documentId) throws Exception
    {
        List<DbParameter> params = new ArrayList<DbParameter>();
        params.add(createParameter("@DocumentId", DbType.Integer, documentId));

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setParameterList(params);
        query.setQueryTemplate(SelectRealizedDocOnWZ);
        IDataReader reader = this._connector.executeReader(query);

        Integer realizedOnWZ = null;
        if (reader.nextResult())
        {
            realizedOnWZ = reader.getInt32(0);
        }
        reader.close();


        return realizedOnWZ;
    }

    /**
     * Returns the source and target warehouse of the Mw document with the highest id, in that
     * order. Both slots stay null when no Mw document exists.
     */
    public Integer[] loadLastSelectedWarehouse() throws Exception
    {
        List<DbParameter> params = new ArrayList<DbParameter>();
        params.add(createParameter("@Type", DbType.Integer, DocumentType.Mw.getValue()));

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setParameterList(params);
        query.setQueryTemplate(SelectLastSelectedWarehouseQuery);
        IDataReader reader = this._connector.executeReader(query);

        Integer[] warehouses = new Integer[2];
        if (reader.nextResult())
        {
            Document document = createEntity(reader);
            warehouses[0] = document.getWarehouseId();
            warehouses[1] = document.getTargetWarehouseId();
        }
        reader.close();

        return warehouses;
    }

    /**
     * Returns the greatest Number, compared as text, among documents of the given type sharing the
     * number value, or null when there are none.
     */
    public String getDocNumber(Integer numberValue, DocumentType type) throws Exception
    {
        List<DbParameter> params = new ArrayList<DbParameter>();
        params.add(createParameter("@Type", DbType.Integer, type.getValue()));
        params.add(createParameter("@NumberValue", DbType.Integer, numberValue));

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setParameterList(params);
        query.setQueryTemplate(SelectAllCopyContinueOfferDocumentQuery);
        IDataReader reader = this._connector.executeReader(query);

        String number = null;
        if (reader.nextResult())
        {
            number = reader.getString(0);
        }
        reader.close();
        return number;
    }
    
    /**
     * Returns the raw stored symbol, or null when the document does not exist.
     */
    public String getDocCurrencySymbol(Integer documentId) throws Exception
    {
        List<DbParameter> params = new ArrayList<DbParameter>();
        params.add(createParameter("@DocumentId", DbType.Integer, documentId));

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setParameterList(params);
        query.setQueryTemplate(SelectCurrencySymbolQuery);
        IDataReader reader = this._connector.executeReader(query);

        String currencySymbol = null;
        if (reader.nextResult())
        {
            currencySymbol = reader.getString(0);
        }
        reader.close();
        return currencySymbol;
    }

    /**
     * Derives the next continuation number for an offer from its latest number. It returns the new
     * number and its numeric part, or (null, null) when no offer shares the number value. The
     * numbering definition is fetched only when a number exists.
     */
    public Pair<String, Integer> getNewContinueOfferDocumentNumber(Integer numberValue, Integer documentPrintTypeId,
    		                                                       Integer warehouseId) throws Exception
    {
    	String docNumber = getDocNumber(numberValue, DocumentType.Offer);
    	Integer lastDocNo = null;

    	if(docNumber != null)
    	{
    		//Pobranie definicji numeracji dla zamówienia 
	    	String templateMask = (new DocNumerationDefRepository(null)).getNumerationDef(
	    			                                                                                         DocumentCategory.Order, 
	    			                                                                                         documentPrintTypeId,
	    			                                                                                         warehouseId).templateMask;
	    	//Ustalenie pozycji numeru w tablicy znaków 
	    	int startIndex = templateMask.indexOf("&");
	    	// The span runs from the first to the last '&' in the template mask, inclusive, and
	    	// the same character positions are cut out of the stored number, so the number must
	    	// line up with the mask.
	    	int endIndex   = templateMask.lastIndexOf("&") + 1;

	    	if(startIndex != -1 && endIndex != -1)
	    	{
	    		// With mask "AB&&&" the span is indices 2 to 5; number "AB007" gives "007",
	    		// incremented to 8 and padded to the old width as "008", giving ("AB008", 8). From
	    		// "999" the result is "1000", one character wider.
	    		String value = docNumber.substring(startIndex, endIndex);
	    		
	    		//Zwiększenie numeru o 1
	    		lastDocNo = Integer.valueOf(value) + 1;
	    		
	    		//Sformatowanie nowego numeru na pozycję, tak aby 001 było nadal 001
	    		String formatNumber = String.format(String.format("%%0%dd", value.length()), lastDocNo);
	
	    		//budowanie nowego numeru
	    		StringBuilder sb = new StringBuilder(docNumber);
	    		// The old digits are removed before the padded value is inserted at the same start
	    		// index, keeping the text around the span unchanged.
	    		sb.delete(startIndex, endIndex);
	    		sb.insert(startIndex, formatNumber);
	    		
	    		docNumber = sb.toString();
	    	}	    	
    	}    	
    	return Pair.create(docNumber, lastDocNo);
    }
    
    /**
     * Returns true when more than one offer shares the number value. With no row read, count stays
     * 1 and the answer is false.
     */
    public boolean offerHaveContinueCopy(Integer numberValue) throws Exception
    {
    	List<DbParameter> params = new ArrayList<DbParameter>();
        params.add(createParameter("@Type", DbType.Integer, DocumentType.Offer.getValue()));
        params.add(createParameter("@NumberValue", DbType.Integer, numberValue));
        
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setParameterList(params);
        query.setQueryTemplate(SelectIfContinueDocCopyQuery);
        IDataReader reader = this._connector.executeReader(query);

        int count = 1;
        if (reader.nextResult())
        {
        	count = reader.getInt32(0);
        }
        reader.close();
        
        return (count > 1) ? true : false;
    }
    
    /**
     * Returns how many documents have the given status; count(*) always yields one row, so the
     * fallback value of 1 is replaced on each call.
     */
    public Integer countDocumentByStatus(Integer status) throws Exception
    {
        List<DbParameter> params = new ArrayList<DbParameter>();
        params.add(createParameter("@Status", DbType.Integer, status));

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setParameterList(params);
        query.setQueryTemplate(CountDocsByStatusQuery);
        IDataReader reader = this._connector.executeReader(query);

        Integer count = 1;
        if (reader.nextResult())
        {
        	count = reader.getInt32(0);
        }
        reader.close();


        return count;
    }
}
