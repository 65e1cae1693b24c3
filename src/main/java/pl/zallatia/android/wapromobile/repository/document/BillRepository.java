/*
 * Stores bills in dbo_Bill and keeps their links to financial documents, whose detail rows point
 * at a bill through BillId. Reads map rows through createEntity, and a find in trade- or
 * warehouse-document context also loads the bill's financial documents. modify wraps each write in
 * one connector transaction and assigns an id from the user pool when the bill has none. It then
 * dispatches on the entity state to insert, update or delete, and each of those calls
 * modifyFinancialDocument to persist or detach the linked financial documents. getBillId and
 * getBillList look bills up by document or by customer.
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
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.document.Bill;
import pl.zallatia.android.wapromobile.entity.document.BillType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentDetail;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class BillRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * Unfiltered select of the twelve columns createEntity reads; find passes it to bindParameters
     * together with the entity identity.
     */
    private static final String SelectQuery = "SELECT BillId, Type, PayerId, DocumentId, Number, IssueDate, CreateDate, PaymentDate, WorthGross, WorthPayments, Paid, UserId FROM dbo_Bill";
    private static final String SelectQueryBillId = "SELECT BillId FROM dbo_Bill WHERE DocumentId=@DocumentId";
    private static final String InsertQuery = "INSERT INTO dbo_Bill(BillId, Type, PayerId, DocumentId, Number, IssueDate, CreateDate, PaymentDate, WorthGross, WorthPayments, Paid, UserId, CurrencyWorthGross, CurrencyWorthPayments, CurrencySymbol, CurrencyConverter) VALUES(@BillId, @Type, @PayerId, @DocumentId, @Number, @IssueDate, @CreateDate, @PaymentDate, @WorthGross, @WorthPayments, @Paid, @UserId, @CurrencyWorthGross, @CurrencyWorthPayments, @CurrencySymbol, @CurrencyConverter)";
    /**
     * Unlike InsertQuery, the update leaves UserId and the four currency columns as they were
     * inserted.
     */
    private static final String UpdateQuery = "UPDATE dbo_Bill SET Type=@Type, PayerId=@PayerId, DocumentId=@DocumentId, Number=@Number, IssueDate=@IssueDate, CreateDate=@CreateDate, PaymentDate=@PaymentDate, WorthGross=@WorthGross, WorthPayments=@WorthPayments, Paid=@Paid WHERE BillId=@BillId";
    private static final String DeleteQuery = "DELETE FROM dbo_Bill WHERE BillId=@BillId";
    private static final String SelectFinancialDocumentQuery = "select distinct FinDocId from dbo_FinancialDocDetail where FinDocId is not null and BillId = @BillId ";
    private static final String SelectBillList = "Select b.BillId, b.Type, b.PayerId, b.DocumentId, b.Number, b.IssueDate, b.CreateDate, b.PaymentDate, b.WorthGross, b.WorthPayments, b.Paid, b.UserId from dbo_Bill b, dbo_Customer c " +
            "where (b.PayerId = c.CustomerId" + (ParameterManager.getBoolean(ParameterType.ShowPayerBills_ON_OFF, true) ? " or b.PayerId = c.PayerId) " : ")") +
            "and b.Type = coalesce( @Type, b.Type) and c.CustomerId = @CustomerId";

    private IDbConnector _connector = null;

    public BillRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception {
        super(repositoryIdentity);
        DataBaseManager dataBaseManager = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext());
        _connector = dataBaseManager.getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * DocumentId, IssueDate and UserId may be NULL and become null; the other columns are read
     * without a NULL check.
     */
    private Bill createEntity(IDataReader reader) throws Exception {
        int indexBillId = reader.getOrdinal("BillId");
        int indexType = reader.getOrdinal("Type");
        int indexPayerId = reader.getOrdinal("PayerId");
        int indexDocumentId = reader.getOrdinal("DocumentId");
        int indexNumber = reader.getOrdinal("Number");
        int indexIssueDate = reader.getOrdinal("IssueDate");
        int indexCreateDate = reader.getOrdinal("CreateDate");
        int indexPaymentDate = reader.getOrdinal("PaymentDate");
        int indexWorthGross = reader.getOrdinal("WorthGross");
        int indexWorthPayments = reader.getOrdinal("WorthPayments");
        int indexPaid = reader.getOrdinal("Paid");
        int indexUserId = reader.getOrdinal("UserId");

        Integer billId = reader.getInt32(indexBillId);
        Integer type = reader.getInt32(indexType);
        Integer payerId = reader.getInt32(indexPayerId);
        Integer documentId = reader.isDBNull(indexDocumentId)?null:reader.getInt32(indexDocumentId);
        String number = reader.getString(indexNumber);
        Date issueDate = reader.isDBNull(indexIssueDate)?null:reader.getDateTime(indexIssueDate);
        Date createDate = reader.getDateTime(indexCreateDate);
        Date paymentDate = reader.getDateTime(indexPaymentDate);
        BigDecimal worthGross = reader.getReal(indexWorthGross);
        BigDecimal worthPayments = reader.getReal(indexWorthPayments);
        Boolean paid = reader.getBoolean(indexPaid);
        Integer userId = reader.isDBNull(indexUserId)?null:reader.getInt32(indexUserId);

        return new Bill(billId, type, payerId, documentId, number, issueDate, createDate, paymentDate, worthGross, worthPayments, paid, userId);
    }

    /**
     * Binds all sixteen InsertQuery placeholders from the bill; the same list is also passed with
     * UpdateQuery, which names only some of them.
     */
    private List<DbParameter> createParams(Bill bill) {
        List<DbParameter> params = new ArrayList<DbParameter>();

        params.add(createParameter("@BillId", DbType.Integer, bill.getBillId()));
        params.add(createParameter("@Type", DbType.Integer, bill.getType()));
        params.add(createParameter("@PayerId", DbType.Integer, bill.getPayerId()));
        params.add(createParameter("@DocumentId", DbType.Integer, bill.getDocumentId()));
        params.add(createParameter("@Number", DbType.Text, bill.getNumber()));
        params.add(createParameter("@IssueDate", DbType.DateTime, bill.getIssueDate()));
        params.add(createParameter("@CreateDate", DbType.DateTime, bill.getCreateDate()));
        params.add(createParameter("@PaymentDate", DbType.DateTime, bill.getPaymentDate()));
        params.add(createParameter("@WorthGross", DbType.Text, bill.getWorthGross()));
        params.add(createParameter("@WorthPayments", DbType.Text, bill.getWorthPayments()));
        params.add(createParameter("@Paid", DbType.Boolean, bill.isPaid()));
        params.add(createParameter("@UserId", DbType.Integer, bill.getUserId()));
        params.add(createParameter("@CurrencyWorthGross", DbType.Text, bill.getCurrencyWorthGross()));
        params.add(createParameter("@CurrencyWorthPayments", DbType.Text, bill.getCurrencyWorthPayments()));
        params.add(createParameter("@CurrencySymbol", DbType.Text, bill.getCurrencySymbol()));
        params.add(createParameter("@CurrencyConverter", DbType.Text, bill.getCurrencyConverter()));

        return params;
    }

    /**
     * Uses NoContext, so the bill's financial documents are not loaded.
     */
    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception {
        return find(entityIdentity, DocumentContextType.NoContext);
    }

    /**
     * Reads at most one bill: only the first returned row is mapped, and null is returned when
     * there is none. The query text comes from bindParameters, which receives the identity and the
     * empty params list that is then attached to the query.
     */
    public EntityElement find(EntityIdentity entityIdentity, DocumentContextType documentContextType) throws Exception {
        DbExecuteSingleQuery executeQuery = new DbExecuteSingleQuery();
        List<DbParameter> params = new ArrayList<DbParameter>();
        executeQuery.setQueryTemplate(bindParameters(SelectQuery, entityIdentity, params));
        executeQuery.setParameterList(params);
        IDataReader reader = _connector.executeReader(executeQuery);
        Bill entityElement = null;
        if (reader.nextResult()) {
            entityElement = createEntity(reader);
        }
        reader.close();

        if(entityElement != null) {
            // Only trade- and warehouse-document contexts pull in the linked financial documents;
            // other contexts leave the bill's list untouched.
            if (documentContextType == DocumentContextType.TradeDocument || documentContextType == DocumentContextType.WarehouseDocument) {
                loadFinancialDocument(entityElement, documentContextType);
            }

            // With the bill marked Unchanged, a later modify on it issues no insert, update or
            // delete.
            entityElement.setState(EntityState.Unchanged);
        }

        return entityElement;
    }

    /**
     * Loads each financial document that has at least one detail pointing at this bill, once per
     * document because of DISTINCT. It adds them to the bill in a single call after the reader is
     * closed.
     */
    private void loadFinancialDocument(Bill bill, DocumentContextType documentContextType) throws Exception {

        List<FinancialDocument> financialDocuments = new ArrayList<FinancialDocument>();

        int billId = bill.getBillId();
        Integer finDocId = null;
        FinancialDocument entity = null;

        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        List<DbParameter> dbParameters = new ArrayList<DbParameter>();
        dbParameters.add(createParameter("@BillId", DbType.Integer, billId));
        dbExecuteSingleQuery.setQueryTemplate(SelectFinancialDocumentQuery);
        dbExecuteSingleQuery.setParameterList(dbParameters);

        IDataReader dataReader = _connector.executeReader(dbExecuteSingleQuery);

        while (dataReader.nextResult()) {
            int indFinDocId = dataReader.getOrdinal("FinDocId");
            // The query already excludes NULL ids; this check covers the same case on the Java
            // side.
            finDocId = dataReader.isDBNull(indFinDocId) ? null : dataReader.getInt32(indFinDocId);
            if (finDocId != null) {
                entity = FinancialDocument.find(finDocId, DocumentContextType.NoContext);

                financialDocuments.add(entity);
            }
        }
        dataReader.close();
        bill.addAllFinancialDocument(financialDocuments);
    }

    /**
     * Returns the bill with state Unchanged after an insert or update, the bill as given for
     * Unchanged, and null after a delete. Any exception, including an unsupported state, rolls
     * back the transaction and is rethrown.
     */
    @Override
    public EntityElement modify(EntityElement e) throws Exception {
        try {
            _connector.beginTransaction("BillRepository/modify");

            // A bill without an id gets one here whatever its state. The pool's next value is
            // read, nextId + 1 is written back so the following bill gets a different id, and
            // nextId is assigned. Example: a pool at 41 gives this bill 41 and leaves 42.
            if (((Bill) e).getBillId() == null) {
                UserPoolRepository userPoolRepository = new UserPoolRepository(null);
                Integer nextId = userPoolRepository.getNextId(UserPoolType.Bill);
                userPoolRepository.setNextId(UserPoolType.Bill, nextId + 1);
                ((Bill) e).setBillId(nextId);
            }

            switch (e.getState()) {
                case New:
                    e = insertEntity((Bill) e);
                    break;
                case Changed:
                    e = updateEntity((Bill) e);
                    break;
                case Deleted:
                    e = deleteEntity((Bill) e);
                    break;
                case Unchanged:
                    break;
                default:
                    throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
            }

            _connector.commitTransaction();

            return e;
        } catch (Exception ex) {
            _connector.rollbackTransaction();
            throw ex;
        }
    }

    /**
     * Brings the bill's financial documents in line with the bill; does nothing when the bill has
     * none.
     */
    private void modifyFinancialDocument(Bill entity) throws Exception {
        List<FinancialDocument> financialDocuments = entity.getFinancialDocument();
        if (financialDocuments.size() > 0) {

            for (FinancialDocument financialDocument:financialDocuments) {
                boolean needInnerUpdate = true;
                // For a deleted bill, a financial document not yet stored is set Unchanged and
                // skipped, so it is never persisted. A stored one loses each detail whose BillId
                // equals this bill's id. If hasDetails then reports none, the document is marked
                // Deleted; otherwise calculateValue is called. Example: with details for bills 7
                // and 9, deleting bill 7 deletes the first detail and keeps the second.
                if (entity.getState() == EntityState.Deleted) {
                    if (financialDocument.getState() == EntityState.New) {
                        financialDocument.setState(EntityState.Unchanged);
                        needInnerUpdate = false;
                    } else {
                        for (FinancialDocumentDetail detail:financialDocument.getDocumentDetailsList()) {
                            Integer billId = detail.getBillId();
                            // compareTo compares the Integer values, not the object references.
                            if (billId != null  && billId.compareTo(entity.getBillId()) == 0) {
                                detail.setState(EntityState.Deleted);
                            }
                        }
                        if (!financialDocument.hasDetails()) {
                            financialDocument.setState(EntityState.Deleted);
                        } else {
                            financialDocument.calculateValue();
                        }
                    }
                }

                // Before the document is persisted, details not yet tied to a bill take this
                // bill's id and document id; details already tied to a bill keep theirs.
                if (needInnerUpdate) {
                    for (FinancialDocumentDetail detail:financialDocument.getDocumentDetailsList()) {
                        if (detail.getBillId() == null) {
                            detail.setBillId(entity.getBillId());
                            detail.setDocumentId(entity.getDocumentId());
                        }
                    }
                    financialDocument.persist();
                }
            }
        }
    }

    private EntityElement insertEntity(Bill entity) throws Exception {
        DbExecuteSingleQuery executeQuery = new DbExecuteSingleQuery();
        executeQuery.setQueryTemplate(InsertQuery);
        executeQuery.setParameterList(createParams(entity));
        _connector.executeNonQuery(executeQuery);

        // Runs after the INSERT so the bill row exists when its financial documents are persisted
        // with its id.
        modifyFinancialDocument(entity);

        entity.setState(EntityState.Unchanged);
        return entity;
    }

    private EntityElement updateEntity(Bill entity) throws Exception {
        DbExecuteSingleQuery executeQuery = new DbExecuteSingleQuery();
        executeQuery.setQueryTemplate(UpdateQuery);
        executeQuery.setParameterList(createParams(entity));
        _connector.executeNonQuery(executeQuery);

        // Same order as insert: the bill row is updated before its financial documents are
        // persisted.
        modifyFinancialDocument(entity);

        entity.setState(EntityState.Unchanged);
        return entity;
    }

    /**
     * Reverse order: linked details are handled before the bill row is removed. Returns null,
     * which modify passes back to its caller.
     */
    private EntityElement deleteEntity(Bill entity) throws Exception {

        modifyFinancialDocument(entity);

        DbExecuteSingleQuery executeQuery = new DbExecuteSingleQuery();
        List<DbParameter> params = new ArrayList<DbParameter>();
        params.add(createParameter("@BillId", DbType.Integer, entity.getBillId()));
        executeQuery.setParameterList(params);
        executeQuery.setQueryTemplate(DeleteQuery);
        _connector.executeNonQuery(executeQuery);
        return null;
    }

    /**
     * Returns the BillId stored for the given document through executeScalar, cast to Integer.
     */
    public Integer getBillId(int documentId) throws LibraryException {
        List<DbParameterSingleValue> params = new ArrayList<DbParameterSingleValue>();
        params.add(createParameter("@DocumentId", DbType.Integer, documentId));
        DbExecuteSingleQuery executeQuery = new DbExecuteSingleQuery();
        executeQuery.setQueryTemplate(SelectQueryBillId);
        executeQuery.addParameterListWithValue(params);
        return (Integer) _connector.executeScalar(executeQuery);
    }

    /**
     * Lists a customer's bills, plus those of the customer's payer when SelectBillList was built
     * with that option. billType must not be null because getValue is called on it. Returns an
     * empty list when no row matches.
     */
    public ArrayList<Bill> getBillList(Integer customerId, BillType billType) throws Exception {
        DbExecuteSingleQuery executeQuery = new DbExecuteSingleQuery();
        List<DbParameter> params = new ArrayList<DbParameter>();
        params.add(createParameter("@CustomerId", DbType.Integer, customerId));
        params.add(createParameter("@Type", DbType.Integer, billType.getValue()));

        executeQuery.setQueryTemplate(SelectBillList);
        executeQuery.setParameterList(params);

        IDataReader reader = _connector.executeReader(executeQuery);
        ArrayList<Bill> bills = new ArrayList<Bill>();

        while (reader.nextResult()) {
            Bill bill = createEntity(reader);
            bills.add(bill);
        }

        reader.close();

        return bills;
    }
}
