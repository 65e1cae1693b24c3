/*
 * Generates document numbers from counters kept per user in dbo_DocNumeration and a template mask
 * taken from the numeration definition. getNumber builds a NumerationContext: it looks up the
 * definition, derives the period string, and reads the counter, creating it at 1 if it is missing.
 * It then expands the mask marker by marker. The counter moves only when commit stores the read
 * value plus one; rollback steps it back only when the given number is the last one issued, and
 * isLastNumber tests that same condition. Counters are keyed by user, category, document type,
 * resource and period, with resource stored as 0 for trade documents and for resource-independent
 * definitions. All writes run in transactions on one connector obtained at construction.
 */
package pl.zallatia.android.wapromobile.repository.docNumeration;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.Till;
import pl.zallatia.android.wapromobile.entity.dictionary.Warehouse;
import pl.zallatia.android.wapromobile.entity.docNumeration.DocNumeration;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.user.User;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.docNumerationDef.DocNumerationDefRepository;
import pl.zallatia.android.wapromobile.repository.docNumerationDef.NumerationDef;
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;

public class DocNumerationRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * Shared by every query and transaction in this repository; assigned once in the constructor.
     */
    private IDbConnector _connector = null;

    /**
     * All three statements use the same five key columns, so a read, update or insert with the
     * same parameters addresses the same counter row.
     */
    private static final String SelectQuery = "SELECT NextValue FROM dbo_DocNumeration WHERE UserId=@UserId AND DocumentCategory=@DocumentCategory AND DocumentType=@DocumentType AND ResourceId=@ResourceId AND Period=@Period";
    private static final String UpdateQuery = "UPDATE dbo_DocNumeration SET NextValue=@NextValue WHERE UserId=@UserId AND DocumentCategory=@DocumentCategory AND DocumentType=@DocumentType AND ResourceId=@ResourceId AND Period=@Period";
    /**
     * A new counter row always starts with NextValue 1, which getNextId returns directly after
     * inserting.
     */
    private static final String InsertQuery = "INSERT INTO dbo_DocNumeration (UserId,DocumentCategory,DocumentType,ResourceId,Period,NextValue) VALUES (@UserId,@DocumentCategory,@DocumentType,@ResourceId,@Period,1)";

    public DocNumerationRepository(RepositoryIdentity identity) throws LibraryException, Exception {
        super(identity);
        // Resolves the connector for the database named in Configuration through the Android
        // application context.
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Counters are reached only through the numeration methods below, so the generic find and
     * modify return null.
     */
    @Override
    public EntityElement find(EntityIdentity key) throws Exception {
        return null;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        return null;
    }

    /**
     * Looks up column positions by name before reading, so the mapping does not depend on the
     * column order of the result.
     */
    private DocNumeration createEntity(IDataReader dataReader) throws Exception {
        int userIdOrdinal = dataReader.getOrdinal("UserId");
        int docCategoryOrdinal = dataReader.getOrdinal("DocumentCategory");
        int docTypeOrdinal = dataReader.getOrdinal("DocumentType");
        int resourceIdOrdinal = dataReader.getOrdinal("ResourceId");
        int periodOrdinal = dataReader.getOrdinal("Period");
        int nextValueOrdinal = dataReader.getOrdinal("NextValue");

        Integer userId = dataReader.getInt32(userIdOrdinal);
        Integer docCategory = dataReader.getInt32(docCategoryOrdinal);
        Integer docType = dataReader.getInt32(docTypeOrdinal);
        Integer resourceId = dataReader.getInt32(resourceIdOrdinal);
        String period = dataReader.getString(periodOrdinal);
        Integer nextValue = dataReader.getInt32(nextValueOrdinal);

        return new DocNumeration(userId, docCategory, docType, resourceId, period, nextValue);
    }

    /**
     * Reads the counter for the given key, creating it at 1 when absent. Throws if the read or
     * the insert fails.
     */
    private int getNextId(DocumentCategory docCategory, int documentType, int resourceId, String period) throws Exception {
        List<DbParameterSingleValue> parameters = new ArrayList<DbParameterSingleValue>();
        // The counter belongs to the user currently set in ApplicationContext, so each user
        // numbers documents separately.
        parameters.add(createParameter("@UserId", DbType.Integer, ApplicationContext.getInstance().getApplicationInfo().getUserId()));
        parameters.add(createParameter("@DocumentCategory", DbType.Integer, docCategory.getValue()));
        parameters.add(createParameter("@DocumentType", DbType.Integer, documentType));
        parameters.add(createParameter("@ResourceId", DbType.Integer, resourceId));
        // For a Continuous definition the period is the empty string from getPeriod, so a single
        // row serves for all dates.
        parameters.add(createParameter("@Period", DbType.Text, new String(period)));

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(SelectQuery);
        query.addParameterListWithValue(parameters);

        // executeScalar yields the stored NextValue, or null when no row matches the key.
        Integer intValue = (Integer)_connector.executeScalar(query);

        if (intValue == null) {
            // No counter for this period yet: create it starting at 1
            try {
                // The insert runs in its own transaction; on any failure it is rolled back and the
                // exception rethrown, so the caller never gets a number without a stored row.
                _connector.beginTransaction("DocNumerationRepository/getNextId");

                query.setQueryTemplate(InsertQuery);
                // The same query object and parameter list are reused for the insert, with the
                // template switched from the SELECT.
                query.addParameterListWithValue(parameters);
                _connector.executeNonQuery(query);

                _connector.commitTransaction();

                return 1;
            }
            catch (Exception e) {
                _connector.rollbackTransaction();
                throw e;
            }
        }
        else {
            // The stored value is the next number to issue, not the last one issued.
            return intValue;
        }
    }

    /**
     * Writes nextValue into an existing row. commit and rollback first call getNumerationContext,
     * whose getNextId inserts the row if absent, so the update has a row to change.
     */
    private void setNextId(DocumentCategory docCategory, int documentType, int resourceId, String period, int nextValue) throws Exception {
        DocNumerationDefRepository docNumerationDefRepository = new DocNumerationDefRepository(null);
        // The definition is looked up again here to decide which ResourceId the counter row uses.
        NumerationDef numerationDef = docNumerationDefRepository.getNumerationDef(docCategory, documentType, resourceId);

        // True for every trade document and for Independent definitions; e.g. a trade document
        // with resource 5 reads and writes the row with ResourceId 0.
        boolean bIsResourceIndepente = docCategory == DocumentCategory.TradeDocument ||  numerationDef.dependency == ResourceDependency.Independent;

        try {
            _connector.beginTransaction("DocNumerationRepository/setNextId");

            List<DbParameterSingleValue> parameters = new ArrayList<DbParameterSingleValue>();
            parameters.add(createParameter("@UserId", DbType.Integer, ApplicationContext.getInstance().getApplicationInfo().getUserId()));
            parameters.add(createParameter("@DocumentCategory", DbType.Integer, docCategory.getValue()));
            parameters.add(createParameter("@DocumentType", DbType.Integer, documentType));
            parameters.add(createParameter("@ResourceId", DbType.Integer, bIsResourceIndepente ? 0 : resourceId));
            parameters.add(createParameter("@Period", DbType.Text,  new String(period)));
            parameters.add(createParameter("@NextValue", DbType.Integer, nextValue));

            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(UpdateQuery);
            query.addParameterListWithValue(parameters);
            // Update and commit share one transaction; on failure it is rolled back and the
            // exception propagates to commit or rollback.
            _connector.executeNonQuery(query);

            _connector.commitTransaction();
        }
        catch (Exception e) {
            _connector.rollbackTransaction();
            throw e;
        }
    }

    /**
     * Gathers everything needed to issue or adjust a number for one document type, resource and
     * date.
     */
    private NumerationContext getNumerationContext(DocumentCategory docCategory, int documentType, Integer resourceId, Date date) throws Exception {

        DocNumerationDefRepository docNumerationDefRepository = new DocNumerationDefRepository(null);
        NumerationDef numerationDef = docNumerationDefRepository.getNumerationDef(docCategory, documentType, resourceId);

        boolean bIsResourceIndepente = docCategory == DocumentCategory.TradeDocument ||  numerationDef.dependency == ResourceDependency.Independent;

        NumerationContext numerationContext = new NumerationContext();
        // Keeps the caller's resource id unchanged even when the counter uses 0, so the '*' marker
        // still resolves the real warehouse or till.
        numerationContext.resourceId = resourceId;
        numerationContext.period = getPeriod(numerationDef.period, date);
        // Reading the counter can insert a new row at 1, so even a plain lookup may write to the
        // database.
        numerationContext.nextNumer =  getNextId(docCategory, documentType, bIsResourceIndepente ? 0 : resourceId, numerationContext.period);
        numerationContext.templateMask = numerationDef.templateMask;

        return numerationContext;
    }

    /**
     * Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1. Month gives
     * "MM/YYYY", Year gives the four-digit year, and Continuous falls through to "".
     */
    private String getPeriod(NumPeriod period, Date date) {
        String retVal = "";

        if (period == NumPeriod.Year)
            retVal = String.format("%4d", date.getYear()+1900);

        if (period == NumPeriod.Month)
            retVal = String.format("%02d/%4d", date.getMonth()+1,  date.getYear()+1900);

        return retVal;
    }

    /**
     * Reads the counter without advancing it, so calling this twice before commit gives the same
     * number. The returned DocumentNumber carries both the expanded text and the raw counter
     * value.
     */
    public DocumentNumber getNumber(Customer customer, DocumentCategory docCategory, int documentType, Integer resourceId, Date date, Integer offerId) throws Exception {

        NumerationContext numerationContext = getNumerationContext(docCategory, documentType, resourceId, date);

        // offerId is passed through as the value for the '&' marker.
        TParseParam parseParam = new TParseParam(customer, numerationContext.nextNumer, date, docCategory, numerationContext.resourceId, offerId);
        String number = parse(numerationContext.templateMask, parseParam);

        return new DocumentNumber(number, numerationContext.nextNumer);
    }


    /**
     * Zapisanie do bazy danych informacji, ze numer ostatniego dokumentu wystawiony zostal
     */
    public void commit(DocumentType documentType, int documentTypeId, Integer resourceId, Date date) throws Exception {

        DocumentCategory docCategory = null;

        // Maps document types to numeration categories. Types not listed leave docCategory null,
        // and then nothing is stored.
        switch (documentType)
        {
            case Wz:
            case PW:
            case PZ:
            case RW:
            case Su:
            case Mw:
            case REM:
                docCategory = DocumentCategory.WarehouseDocument;
                break;
            case Faktura:
            case Paragon:
                docCategory = DocumentCategory.TradeDocument;
                // Trade documents share one counter across resources, so the resource is forced to
                // 0 here as well.
                resourceId = 0;
                break;
            case Offer:
            case ZamowienieOdb:
            case ZamowienieDost:
                docCategory = DocumentCategory.Order;
                break;
            case Kp:
            case Kw:
                docCategory = DocumentCategory.FinancialDocument;
                break;
        }

        if (docCategory != null) {
            // Re-reads the current counter and stores it plus one; e.g. if getNumber issued 7 from
            // a stored 7, commit stores 8.
            NumerationContext nc = getNumerationContext(docCategory, documentTypeId, resourceId, date);
            setNextId(docCategory, documentTypeId, nc.resourceId, nc.period, nc.nextNumer+1);
        }
    }

    /**
     * Cofniecie zapisu w bazie danych biezacego stanu licznika
     */
    public void rollback(int documentType, Integer resourceId, Date date, Integer lastNumber, Integer offerId) throws Exception {

        DocumentCategory docCategory = null;
        // Same mapping as in commit, applied to the numeric type resolved through
        // DocumentType.getType.
        switch (DocumentType.getType(documentType))
        {
            case Wz:
            case PW:
            case PZ:
            case RW:
            case Su:
            case Mw:
                docCategory = DocumentCategory.WarehouseDocument;
                break;
            case Faktura:
            case Paragon:
                docCategory = DocumentCategory.TradeDocument;
                resourceId = 0;
                break;
            case Offer:
            case ZamowienieOdb:
            case ZamowienieDost:
                docCategory = DocumentCategory.Order;
                break;
            case Kp:
            case Kw:
                docCategory = DocumentCategory.FinancialDocument;
                break;
        }

        // Without a category, a number to undo or an offer id, the counter is left untouched.
        if (docCategory == null || lastNumber == null || offerId == null) {
            return;
        }

        NumerationContext nc = getNumerationContext(docCategory, documentType, resourceId, date);
        // Steps back only if lastNumber is exactly one below the stored value and the stored value
        // is at least 2. With stored 8 and lastNumber 7 it stores 7; with lastNumber 6 it returns,
        // because number 7 was issued after it.
        if ((nc.nextNumer < 2) || (!(1 == (nc.nextNumer - lastNumber)))) {
            return;
        }

        if (DocumentType.getType(documentType).equals(DocumentType.Offer))
        {
            // An offer for which DocumentRepository reports a continuation copy keeps its number
            // consumed.
            if (offerHaveContinueCopy(offerId)){
                return;
            }
        }

        setNextId(docCategory, documentType, nc.resourceId, nc.period, nc.nextNumer-1);
    }

    private boolean offerHaveContinueCopy(Integer offerId) throws Exception {
        // A new DocumentRepository is created for each check.
        DocumentRepository documentRepository = new DocumentRepository(null);

        return documentRepository.offerHaveContinueCopy(offerId);
    }

    /**
     * Czy podany numer jest ostatnim uzytym
     */
    public boolean isLastNumber(DocumentCategory docCategory, int documentType, int resourceId, Date date, int documentNumber) throws LibraryException, Exception {
        // Like getNumber, this may create the counter row at 1 if it does not exist yet.
        NumerationContext nc = getNumerationContext(docCategory, documentType, resourceId, date);
        // True when documentNumber is the stored next value minus one; e.g. stored 8 and number 7
        // gives true.
        boolean bIsLast = (1 == (nc.nextNumer - documentNumber));
        return bIsLast;
    }

    /**
     * Returns "" when the warehouse or till is not found. For trade documents it uses the report
     * warehouse of User.findFirst() when a user exists, and the given resourceId otherwise.
     */
    private String getResourceSymbol(DocumentCategory docCategory, int resourceId) throws Exception {
        String retVal = "";

        switch (docCategory) {
            case TradeDocument:
                User user = User.findFirst();
                Warehouse warehouse = Warehouse.find(user != null ? user.getReportWarehouseId() : resourceId);
                if (warehouse != null)
                    retVal = warehouse.getSymbol();
                break;
            case WarehouseDocument:
                warehouse = Warehouse.find(resourceId);
                if (warehouse != null)
                    retVal = warehouse.getSymbol();
                break;
            case FinancialDocument:
                Till till = Till.find(resourceId);
                if (till != null)
                    retVal = till.getSymbol();
                break;
            case Order:
                warehouse = Warehouse.find(resourceId);
                if (warehouse != null)
                    retVal = warehouse.getSymbol();
                break;
        }

        return retVal;
    }

    /**
     * Scans the template left to right. Each run of one repeated marker character becomes one
     * token whose length is the run length, and any other character is copied as is. E.g. "FV/###"
     * with next number 5 gives "FV/005".
     */
    private String parse(String template, TParseParam parseParam) throws Exception {

        String retVal = "";
        for (int idx=0; idx < template.length(); )
        {
            TToken token = new TToken();
            char tokenCh = template.charAt(idx);

            // getToken fills the reused token object with the type and the length of the run that
            // starts at idx.
            getToken(tokenCh, idx, template, token);

            if (token.tokenType != TokenType.TKNothing) {
                retVal += parseToken(token, parseParam);
            }
            else {
                retVal += template.charAt(idx);
            }

            // tokenLength is at least 1, so the loop always advances and ends.
            idx += token.tokenLength;
        }

        return retVal;
    }

    /**
     * len starts at 1 and grows while the following characters repeat tokenCh; non-marker
     * characters keep length 1.
     */
    private void getToken(char tokenCh, int startIdx, String template, TToken token) {

        switch (tokenCh)
        {
            case '#':
                token.tokenType = TokenType.TKAutoNumber;
                break;
            case '$':
                token.tokenType = TokenType.TKYear;
                break;
            case '@':
                token.tokenType = TokenType.TKMonth;
                break;
            case '&':
                token.tokenType = TokenType.TKOfferNumber;
                break;
            case '?':
                token.tokenType = TokenType.TKCustomer;
                break;
            case '*':
                token.tokenType = TokenType.TKResource;
                break;
            case '^':
                token.tokenType = TokenType.TKDeviceSymbol;
                break;
            default:
                token.tokenType = TokenType.TKNothing;
        }


        int len = 1;
        // The bounds check in the loop condition stops charAt from reading past the end; e.g.
        // "A##" from index 1 stops at len 2 when it reaches the length 3.
        if ((token.tokenType != TokenType.TKNothing) && (startIdx + 1 < template.length())) {
            do {
                if (tokenCh != template.charAt(startIdx + len))
                    break;

                len += 1;
            } while (startIdx + len < template.length());
        }

        token.tokenLength = len;
    }

    private String parseToken(TToken token, TParseParam parseParam) throws Exception {

        String symbol = "";
        if (token.tokenType == TokenType.TKAutoNumber) {

            // Builds the format "%0Nd" with N the run length: "###" becomes "%03d" and 5 becomes
            // "005". Longer numbers are printed in full, not cut.
            symbol = String.format(String.format("%%0%dd", token.tokenLength), parseParam.nextFreeNumber);
        }
        else if (token.tokenType == TokenType.TKYear) {

            symbol = String.format("%d",  parseParam.iDate.getYear()+1900);
            // Keeps the last tokenLength digits of the year, so "$$" gives two digits and "$$$$"
            // all four.
            symbol = symbol.substring(symbol.length() - token.tokenLength);
        }
        else if (token.tokenType == TokenType.TKMonth) {

            // The month is always two digits, whatever the run length.
            symbol = String.format("%02d", parseParam.iDate.getMonth() + 1);

        }
        else if (token.tokenType == TokenType.TKResource) {

            symbol = getResourceSymbol(parseParam.iDocCategory, parseParam.resourceId);
        }
        else if (token.tokenType == TokenType.TKCustomer) {

            // Without a customer or a distinguishing feature, the '?' marker expands to an empty
            // string.
            if (parseParam.customer != null && parseParam.customer.getDistinguishFeat() != null) {

                symbol = parseParam.customer.getDistinguishFeat();
            }
        }
        else if (token.tokenType == TokenType.TKDeviceSymbol) {

            Integer userId = ApplicationContext.getInstance().getApplicationInfo().getUserId();
            User user = (User) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.User, userId);
            String systemId = user.getSystemId();
            // The '^' marker takes the last tokenLength characters of the current user's system id
            // from the cached dictionary.
            symbol = systemId.substring(systemId.length() - token.tokenLength);
        }
        else if (token.tokenType == TokenType.TKOfferNumber) {

            // Zero-padded to the run length in the same way as the '#' counter.
            symbol = String.format(String.format("%%0%dd", token.tokenLength), parseParam.offerDocumentNumber);
        }

        return symbol;
    }

    /**
     * Mutable holder that getToken fills and parseToken reads: the marker type and the number of
     * characters it spans.
     */
    class TToken {
        TokenType tokenType;
        int tokenLength;
    }
}
