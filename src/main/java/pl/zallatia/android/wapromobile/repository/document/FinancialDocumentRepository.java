/*
 * Stores and loads financial documents in the dbo_FinancialDocument table through one connector
 * obtained at construction. find reads one header row, builds a FinancialDocumentBL, attaches its
 * detail lines from FinancialDocDetailRepository and marks it Unchanged. modify runs in a single
 * transaction: it assigns a missing FinDocId from the user pool, closes the linked visit, then
 * inserts, updates or deletes according to the entity state. Insert, update and delete each write
 * the detail lines before the header row; insert then commits document numeration, while delete
 * rolls numeration back before removing the row. The remaining methods count documents per bill,
 * bump the print counter and sum amounts for one day.
 */
package pl.zallatia.android.wapromobile.repository.document;

import android.content.Context;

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

import java.math.BigDecimal;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentBL;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentDetail;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.entity.route.RouteDetailStatus;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocNumerationRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class FinancialDocumentRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * Has no WHERE clause of its own; find passes it through bindParameters with the identity and
     * runs whatever template that returns.
     */
    private static final String SelectQuery = "SELECT FinDocId, Type, Status, CustomerId, PayerId, UserId, TillId, Number, IssueDate, CreateDate ,Amount, Remarks, RemoteDelFlag, PrintCount, NumberValue, CurrencyAmount, CurrencySymbol, CurrencyConverter FROM dbo_FinancialDocument";
    private static final String InsertQuery = "INSERT INTO dbo_FinancialDocument(FinDocId,Type,Status,CustomerId,PayerId,UserId,TillId,Number,IssueDate,CreateDate,Amount,Remarks,RemoteDelFlag,PrintCount,NumberValue,CurrencyAmount,CurrencySymbol,CurrencyConverter) VALUES(@FinDocId,@Type,@Status,@CustomerId,@PayerId,@UserId,@TillId,@Number,@IssueDate,@CreateDate,@Amount,@Remarks,@RemoteDelFlag,@PrintCount,@NumberValue,@CurrencyAmount,@CurrencySymbol,@CurrencyConverter)";
    private static final String UpdateQuery = "UPDATE dbo_FinancialDocument SET Type=@Type, Status=@Status, CustomerId=@CustomerId, PayerId=@PayerId, UserId=@UserId, TillId=@TillId, Number=@Number, IssueDate=@IssueDate, CreateDate=@CreateDate, Amount=@Amount, Remarks=@Remarks, RemoteDelFlag=@RemoteDelFlag, PrintCount=@PrintCount, NumberValue=@NumberValue, CurrencyAmount=@CurrencyAmount, CurrencySymbol=@CurrencySymbol, CurrencyConverter=@CurrencyConverter  WHERE FinDocId = @FinDocId";
    private static final String DeleteQuery = "DELETE FROM dbo_FinancialDocument WHERE FinDocId=@FinDocId";
    /**
     * coalesce is needed because NULL+1 stays NULL in SQL, so a row whose PrintCount is NULL
     * becomes 1 instead of staying NULL.
     */
    private static final String UpdatePrintCountQuery = "UPDATE dbo_FinancialDocument SET PrintCount = coalesce(PrintCount+1,1) WHERE FinDocId=@FinDocId";
    /**
     * Counts detail rows rather than documents: one document with two detail lines for the same
     * bill adds two to the result.
     */
    private static final String CountQuery = "SELECT count(1) FROM dbo_FinancialDocDetail FDD JOIN dbo_FinancialDocument FD ON FDD.FinDocId=FD.FinDocId WHERE FD.Type=@Type AND FDD.BillId=@BillId";
    /**
     * The %d receives the type and '%s' the formatted day; the strftime operand is appended by
     * getDocumentSum after String.format, because its own % signs would otherwise be read as
     * format specifiers. The join to dbo_Till drops documents whose TillId has no till row.
     */
    private static final String SelectQuerySumValue = "SELECT SUM(D.Amount) FROM dbo_FinancialDocument D, dbo_Till T " +
            "WHERE D.TillId=T.TillId AND D.Type = %d And '%s' = ";

    /**
     * Shared by every method; modify and NextPrintCount open and close transactions on it.
     */
    private IDbConnector _connector = null;

    /**
     * Resolves the connector from the application context and the configured database name, so
     * construction fails with an exception if that database manager cannot be obtained.
     */
    public FinancialDocumentRepository(RepositoryIdentity identity)
            throws LibraryException, Exception {
        super(identity);
        Context context = Application.getInstance().getApplication()
                .getApplicationContext();
        _connector = DataBaseManager.getInstance(context)
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception {
        // Loads the document with its details in DocumentContextType.NoContext.
        return this.find(entityIdentity, DocumentContextType.NoContext);
    }

    /**
     * Returns null when no row matches; otherwise the document with its details attached.
     */
    public EntityElement find(EntityIdentity entityIdentity, DocumentContextType contextType) throws Exception {
        FinancialDocument entity = null;
        DbExecuteSingleQuery queryCommand = new DbExecuteSingleQuery();
        List<DbParameter> parameterList = new ArrayList<DbParameter>();
        String queryTemplate = SelectQuery;
        queryTemplate = this.bindParameters(queryTemplate, entityIdentity, parameterList);
        queryCommand.setQueryTemplate(queryTemplate);
        queryCommand.setParameterList(parameterList);

        IDataReader dataReader = _connector.executeReader(queryCommand);
        // Only the first row is read, so if the bound identity matches several rows the rest are
        // ignored.
        if (dataReader.nextResult()) {
            entity = createEntity(dataReader);
            // contextType is passed through to the detail repository, which decides how the detail
            // lines are loaded.
            this.loadDocumentDetail(entity, contextType);

            // Set after the details are attached so a freshly loaded document enters modify as
            // Unchanged, where no write is made.
            entity.setState(EntityState.Unchanged);
        }
        dataReader.close();
        return entity;
    }

    private void loadDocumentDetail(FinancialDocument finDoc, DocumentContextType contextType)
            throws Exception {
        // A new detail repository is created for each load, with a null identity.
        FinancialDocDetailRepository financialDocDetailRepository = new FinancialDocDetailRepository(null);
        List<FinancialDocumentDetail> finDocDetails = financialDocDetailRepository.loadDocumentDetailCollection(finDoc.getFinDocId(), contextType);
        finDoc.addAllDetails(finDocDetails);

    }

    /**
     * Ordinals are looked up by column name, so the column order in SelectQuery does not matter,
     * only that every name is present.
     */
    private FinancialDocument createEntity(IDataReader reader) throws Exception {
        FinancialDocument entity = null;
        int finDocIdOrdinal = reader.getOrdinal("FinDocId");
        int typeOrdinal = reader.getOrdinal("Type");
        int statusOrdinal = reader.getOrdinal("Status");
        int customerIdOrdinal = reader.getOrdinal("CustomerId");
        int payerIdOrdinal = reader.getOrdinal("PayerId");
        int userIdOrdinal = reader.getOrdinal("UserId");
        int tillIdOrdinal = reader.getOrdinal("TillId");
        int numberOrdinal = reader.getOrdinal("Number");
        int issueDateOrdinal = reader.getOrdinal("IssueDate");
        int createDateOrdinal = reader.getOrdinal("CreateDate");
        int amountOrdinal = reader.getOrdinal("Amount");
        int remarksOrdinal = reader.getOrdinal("Remarks");
        int remoteDelFlagOrdinal = reader.getOrdinal("RemoteDelFlag");
        int printCountOrdinal = reader.getOrdinal("PrintCount");
        int numberValueOrdinal = reader.getOrdinal("NumberValue");
        int currencyAmountOrdinal = reader.getOrdinal("CurrencyAmount");
        int currencySymbolOrdinal = reader.getOrdinal("CurrencySymbol");
        int currencyConverterOrdinal = reader.getOrdinal("CurrencyConverter");

        Integer finDocIdValue = reader.getInt32(finDocIdOrdinal);
        Integer typeValue = reader.getInt32(typeOrdinal);
        Integer statusValue = reader.getInt32(statusOrdinal);
        Integer customerIdValue = reader.getInt32(customerIdOrdinal);
        Integer payerIdValue = reader.getInt32(payerIdOrdinal);
        Integer userIdValue = reader.getInt32(userIdOrdinal);
        Integer tillIdValue = reader.getInt32(tillIdOrdinal);
        String numberValue = reader.getString(numberOrdinal);
        // IssueDate, CreateDate, Remarks, NumberValue and the three currency columns are checked
        // with isDBNull and may come back null; the other columns are read directly.
        Date issueDateValue = reader.isDBNull(issueDateOrdinal) ? null : reader.getDateTime(issueDateOrdinal);
        Date createDateValue = reader.isDBNull(createDateOrdinal) ? null : reader.getDateTime(createDateOrdinal);
        BigDecimal amountValue = reader.getReal(amountOrdinal);
        String remarksValue = reader.isDBNull(remarksOrdinal) ? null : reader.getString(remarksOrdinal);
        Integer remoteDelFlagValue = reader.getInt32(remoteDelFlagOrdinal);
        Integer printCountValue = reader.getInt32(printCountOrdinal);
        Integer numberValueValue = reader.isDBNull(numberValueOrdinal) ? null : reader.getInt32(numberValueOrdinal);
        BigDecimal currencyAmountValue = reader.isDBNull(currencyAmountOrdinal) ? null : reader.getReal(currencyAmountOrdinal);
        String currencySymbolValue = reader.isDBNull(currencySymbolOrdinal) ? null : reader.getString(currencySymbolOrdinal);
        BigDecimal currencyConverterValue = reader.isDBNull(currencyConverterOrdinal) ? null : reader.getReal(currencyConverterOrdinal);

        // Arguments follow the FinancialDocumentBL constructor order; swapping two Integer ids
        // here would compile and silently mix them up.
        entity = new FinancialDocumentBL(finDocIdValue, typeValue, statusValue, customerIdValue, payerIdValue, userIdValue, tillIdValue, numberValue, issueDateValue, createDateValue, amountValue, remarksValue, remoteDelFlagValue, printCountValue, numberValueValue, currencyAmountValue, currencySymbolValue, currencyConverterValue);
        return entity;
    }

    /**
     * Returns the element after the write, or null for a deleted document, because deleteEntity
     * returns null; any exception rolls back all work done on the connector in this transaction
     * and is rethrown.
     */
    @Override
    public EntityElement modify(EntityElement element) throws Exception {
        EntityElement returnValue = element;
        try {
            _connector.beginTransaction("FinancialDocumentRepository/modify");
            FinancialDocument entity = (FinancialDocument) element;

            // The id is assigned before modifyVisit and the state switch so that insertEntity and
            // the detail lines, which copy FinDocId, all see it. For example, a pool value of 41
            // gives the document 41 and stores 42 as the next id.
            if (entity.getFinDocId() == null) {
                UserPoolRepository userPoolRepository = new UserPoolRepository(null);
                int finDocId = userPoolRepository.getNextId(UserPoolType.FinDoc);
                userPoolRepository.setNextId(UserPoolType.FinDoc, finDocId + 1);
                ((FinancialDocument) element).setFinDocId(finDocId);
            }
            this.modifyVisit(entity);
            switch (element.getState()) {
                // A new document whose status is KDocumentNotExists or KIncorrect is saved as
                // KNew; any other status is kept as it is.
                case New:
                    //jeśli documentStatus == KDocumentNotExists lub KIncorrect
                    if (entity.getStatus() == DocumentStatus.KDocumentNotExists.getValue() ||
                            entity.getStatus() == DocumentStatus.KIncorrect.getValue())
                        entity.setStatus(DocumentStatus.KNew.getValue());
                    returnValue = insertEntity((FinancialDocument) element);
                    break;
                case Changed:
                    returnValue = updateEntity((FinancialDocument) element);
                    break;
                case Deleted:
                    returnValue = deleteEntity((FinancialDocument) element);
                    break;
                case Unchanged:
                    break;
                // Any state outside New, Changed, Deleted and Unchanged throws, and the catch
                // below rolls the transaction back.
                default:
                    throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
            }
            _connector.commitTransaction();
        } catch (Exception e) {
            _connector.rollbackTransaction();
            throw e;
        }
        return returnValue;
    }

    /**
     * NumberValue is passed as both range bounds, so a single number is returned for this type,
     * till and creation date.
     */
    private void rollbackDocumentNumeration(FinancialDocument finDoc) throws Exception {
        DocNumerationRepository docNumerationRepository = new DocNumerationRepository(null);
        docNumerationRepository.rollback(finDoc.getType(), finDoc.getTillId(), finDoc.getCreateDate(), finDoc.getNumberValue(), finDoc.getNumberValue());
    }

    private List<DbParameter> createParams(FinancialDocument finDoc) {
        List<DbParameter> parameterCollection = new ArrayList<DbParameter>();
        DbParameter parameter;
        parameter = createParameter("@FinDocId", DbType.Integer, finDoc.getFinDocId());
        parameterCollection.add(parameter);
        parameter = createParameter("@Type", DbType.Integer, finDoc.getType());
        parameterCollection.add(parameter);
        parameter = createParameter("@Status", DbType.Integer, finDoc.getStatus());
        parameterCollection.add(parameter);
        parameter = createParameter("@CustomerId", DbType.Integer, finDoc.getCustomerId());
        parameterCollection.add(parameter);
        parameter = createParameter("@PayerId", DbType.Integer, finDoc.getPayerId());
        parameterCollection.add(parameter);
        parameter = createParameter("@UserId", DbType.Integer, finDoc.getUserId());
        parameterCollection.add(parameter);
        parameter = createParameter("@TillId", DbType.Integer, finDoc.getTillId());
        parameterCollection.add(parameter);
        parameter = createParameter("@Number", DbType.Text, finDoc.getNumber());
        parameterCollection.add(parameter);
        parameter = createParameter("@IssueDate", DbType.DateTime, finDoc.getIssueDate());
        parameterCollection.add(parameter);
        parameter = createParameter("@CreateDate", DbType.DateTime, finDoc.getCreateDate());
        parameterCollection.add(parameter);
        parameter = createParameter("@Amount", DbType.Text, finDoc.getAmount());
        parameterCollection.add(parameter);
        parameter = createParameter("@Remarks", DbType.Text, finDoc.getRemarks());
        parameterCollection.add(parameter);
        parameter = createParameter("@RemoteDelFlag", DbType.Integer, finDoc.getRemoteDelFlag());
        parameterCollection.add(parameter);
        parameter = createParameter("@PrintCount", DbType.Integer, finDoc.getPrintCount());
        parameterCollection.add(parameter);
        parameter = createParameter("@NumberValue", DbType.Integer, finDoc.getNumberValue());
        parameterCollection.add(parameter);
        parameter = createParameter("@CurrencyAmount", DbType.Text, finDoc.getCurrencyAmount());
        parameterCollection.add(parameter);
        parameter = createParameter("@CurrencySymbol", DbType.Text, finDoc.getCurrencySymbol());
        parameterCollection.add(parameter);
        parameter = createParameter("@CurrencyConverter", DbType.Text, finDoc.getCurrencyConverter());
        parameterCollection.add(parameter);
        return parameterCollection;
    }

    /**
     * The detail lines are persisted before the header row, and numeration is committed only after
     * the INSERT has run, so a failed insert does not advance the numbering.
     */
    private EntityElement insertEntity(FinancialDocument finDoc) throws Exception {
        this.modifyFinancialDocDetail(finDoc);

        DbExecuteSingleQuery queryCommand = new DbExecuteSingleQuery();
        queryCommand.setQueryTemplate(InsertQuery);
        queryCommand.setParameterList(createParams(finDoc));
        _connector.executeNonQuery(queryCommand);
        // Commits numeration for the document's type, till and creation date.
        pushDocumentNumeration(finDoc);
        finDoc.setState(EntityState.Unchanged);
        return finDoc;
    }

    /**
     * Writes the detail lines first, then every header column from createParams, keyed by
     * FinDocId.
     */
    private EntityElement updateEntity(FinancialDocument finDoc) throws Exception {
        this.modifyFinancialDocDetail(finDoc);

        DbExecuteSingleQuery queryCommand = new DbExecuteSingleQuery();
        queryCommand.setQueryTemplate(UpdateQuery);
        queryCommand.setParameterList(createParams(finDoc));
        _connector.executeNonQuery(queryCommand);
        finDoc.setState(EntityState.Unchanged);
        return finDoc;
    }

    /**
     * modifyFinancialDocDetail sees the Deleted state here and removes the detail lines before the
     * header row goes.
     */
    private EntityElement deleteEntity(FinancialDocument finDoc) throws Exception {
        this.modifyFinancialDocDetail(finDoc);
        DbExecuteSingleQuery queryCommand = new DbExecuteSingleQuery();
        DbParameter parameter;
        List<DbParameter> parameters = new ArrayList<DbParameter>();

        parameter = createParameter("@FinDocId", DbType.Integer, finDoc.getFinDocId());
        parameters.add(parameter);
        queryCommand.setParameterList(parameters);
        queryCommand.setQueryTemplate(DeleteQuery);
        // The numeration is rolled back before the DELETE; both run inside modify's transaction,
        // so a failure undoes the work done on this connector.
        this.rollbackDocumentNumeration(finDoc);
        _connector.executeNonQuery(queryCommand);

        // The entity state is left as Deleted, and modify returns this null to the caller.
        return null;
    }

    private void pushDocumentNumeration(FinancialDocument finDoc) throws LibraryException, Exception {
        DocumentType documentType = DocumentType.getType(finDoc.getType());
        DocNumerationRepository docNumerationRepository = new DocNumerationRepository(null);
        docNumerationRepository.commit(documentType, finDoc.getType(), finDoc.getTillId(),
                finDoc.getCreateDate());
    }

    /**
     * When the parent is Deleted, a detail that is still New was never stored, so it is only reset
     * to Unchanged and skipped; every other detail is switched to Deleted and persisted. Each
     * persisted detail gets the parent's FinDocId, including an id assigned by modify just before.
     */
    private void modifyFinancialDocDetail(FinancialDocument finDoc) throws Exception {
        Collection<FinancialDocumentDetail> finDocDetails = finDoc.getDocumentDetailsList();
        for (FinancialDocumentDetail finDocDetail : finDocDetails) {
            boolean doPersist = true;
            if (finDoc.getState() == EntityState.Deleted) {
                if (finDocDetail.getState() == EntityState.New) {
                    doPersist = false;
                    finDocDetail.setState(EntityState.Unchanged);
                } else {
                    finDocDetail.setState(EntityState.Deleted);
                }
            }
            if (doPersist) {
                if (finDocDetail.getState() == EntityState.New) {
                    // A new detail without its own DocumentId inherits the parent's base document
                    // id, but only when the parent has one.
                    if (finDocDetail.getDocumentId() == null && finDoc.getBaseDocumentId() != null)
                        finDocDetail.setDocumentId(finDoc.getBaseDocumentId());
                    // A new detail without a BillId takes the parent's BillId, which may itself be
                    // null.
                    if (finDocDetail.getBillId() == null) {
                        finDocDetail.setBillId(finDoc.getBillId());
                    }
                }
                finDocDetail.setFinDocId(finDoc.getFinDocId());
                finDocDetail.persist();
            }
        }
    }

    /**
     * Acts only for a New document that has the create-visit flag and a visit: the visit is marked
     * Finished and its end hour is set to the visit date.
     */
    private void modifyVisit(FinancialDocument finDoc) throws Exception {
        if (finDoc.isCreateVisit()) {
            RouteDetail routeDetail = finDoc.getVisit();
            if (routeDetail != null && finDoc.getState() == EntityState.New) {
                routeDetail.setStatus(RouteDetailStatus.Finished.getValue());

                Calendar calendar = GregorianCalendar.getInstance();
                calendar.setTime((Date) finDoc.getVisitDate().clone());
                // Clears seconds and milliseconds, so a visit time of 14:37:52.481 is stored as
                // 14:37:00.000.
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.SECOND, 0);

                routeDetail.setHourEnd(calendar.getTime());
                routeDetail.persist();
            }
        }
    }

    /**
     * Counts the detail rows of documents of the given type for the given bill using CountQuery.
     */
    public int getFinancialDocumentsCount(DocumentType type, int billId) throws LibraryException {
        int count = 0;
        DbExecuteSingleQuery queryCommand = new DbExecuteSingleQuery();
        List<DbParameter> parameterList = new ArrayList<DbParameter>();

        parameterList.add(createParameter("@Type", DbType.Integer, type.getValue()));
        parameterList.add(createParameter("@BillId", DbType.Integer, billId));
        queryCommand.setParameterList(parameterList);
        queryCommand.setQueryTemplate(CountQuery);

        // executeScalar returns an Object, cast here to Integer and unboxed into the int result.
        count = (Integer) _connector.executeScalar(queryCommand);
        return count;
    }

    /**
     * Runs in its own transaction and increments in SQL, so no value is read back first; any
     * failure rolls back and is rethrown.
     */
    public void NextPrintCount(int finDocId) throws Exception {
        try {
            _connector.beginTransaction("FinancialDocumentRepository/NextPrintCount");
            DbExecuteSingleQuery queryCommand = new DbExecuteSingleQuery();
            List<DbParameter> parameterList = new ArrayList<DbParameter>();

            parameterList.add(createParameter("@FinDocId", DbType.Integer, finDocId));
            queryCommand.setParameterList(parameterList);
            queryCommand.setQueryTemplate(UpdatePrintCountQuery);

            _connector.executeNonQuery(queryCommand);
            _connector.commitTransaction();
        } catch (Exception e) {
            _connector.rollbackTransaction();
            throw e;
        }
    }

    /**
     * Sums Amount for documents of the given type whose IssueDate falls on the same calendar day
     * as issueDate, since both sides are reduced to yyyy-MM-dd and the time of day is ignored.
     */
    public double getDocumentSum(int type, Date issueDate) throws LibraryException {
        Format formatter = new SimpleDateFormat("yyyy-MM-dd");
        // The type and the formatted day are written into the SQL text itself; no DbParameter list
        // is used for this query.
        String queryText = String.format(SelectQuerySumValue, type, formatter.format(issueDate));
        queryText += " strftime('%Y-%m-%d', D.IssueDate)";
        Object result = _connector.executeScalar(queryText);
        // SUM over no matching rows yields NULL, which is returned as 0.
        if ( result != null )
            return (double) result;
        else
            return 0;
    }
}
