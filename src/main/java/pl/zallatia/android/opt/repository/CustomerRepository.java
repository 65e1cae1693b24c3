/*
 * Loads customers from the local SQLite database with a single SQL query whose filters come from
 * the constructor: either one customer id, or a customer type together with a delete-proposal
 * value. getData joins each customer with the current user's hide flag and with an aggregate of
 * unpaid bills. It maps each row into a Customer through the CustomerColumn indexes and drops
 * hidden rows. getFirstOrDefault returns the first row of the same query. Query failures are
 * logged, and the rows read before the failure are returned.
 */
package pl.zallatia.android.opt.repository;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.SQLite3.SQLite3;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.opt.domain.model.Customer;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;

public class CustomerRepository {

    /**
     * The shared SQLite3 instance, set in the private constructor that both public constructors
     * chain to.
     */
    private final SQLite3 sqlite;
    /**
     * A filter left null is not added to the WHERE clause.
     */
    private Integer customerId = null;
    private Integer  deleteProposal = null;
    private Integer customerTypeId = null;

    @SuppressWarnings("unused")
    private CustomerRepository()
    {
        sqlite = SQLite3.getInstance();
    }

    /**
     * customerTypeId 1 keeps recipients and 2 keeps suppliers; deleteProposal is matched exactly
     * when it is not null. For example, (2, 0) selects suppliers whose DeleteProposal is 0.
     */
    public CustomerRepository(Integer customerTypeId, Integer deleteProposal){
        this();
        this.customerTypeId = customerTypeId;
        this.deleteProposal = deleteProposal;
    }

    public CustomerRepository(Integer customerId)
    {
        this();
        this.customerId = customerId;
    }

    public Customer getFirstOrDefault()
    {
        final List<Customer> data = getData();
        // Returns null when the query gives no visible rows, which also happens when it failed.
        return data.size() > 0 ? data.get(0) : null;
    }

    public List<Customer> getData()
    {
        // The trailing space separates the user id from the next appended clause.
        final String userId = Integer.toString(ApplicationContext.getInstance().getApplicationInfo().getUserId()) + " ";

        final StringBuilder sql = new StringBuilder();
        sql.append("select c.CustomerId, uc.IsHided, c.CountryCode, c.ViesCheckDate, c.ViesStatus, c.Name, c.FullName, c.NIP, c.PESEL, c.Warning, c.ShowWarning, c.DistinguishFeature, coalesce(c.RouteKindId,1) as RouteKindId, ");
        sql.append("coalesce(c.GroupId,0) as GroupId, coalesce(c.ClassificationId,0) as ClassificationId, ");
        sql.append("City, coalesce(c.Street,'')  || ' ' || coalesce(c.LocumNumber,'') as Address, ");
        sql.append("coalesce(c.Recipient,0) as Recipient, coalesce(c.Supplier,0) as Supplier, c.DeleteProposal, ");
        // If the earliest unpaid payment date is before now, Color takes the first value;
        // otherwise, if an unpaid-bill row was joined, the second; otherwise the third. Subquery x
        // holds only bills with Paid = 0, so x.Paid is 0 when a row is joined and NULL when none
        // is. julianday of NULL makes the first test NULL, so a customer with no unpaid bills gets
        // the third value.
        sql.append("case when julianday(x.przet)-julianday('now') < 0 then -65536");
        sql.append(" when x.Paid=0 then -16776961 else -16777216 end as Color ");
        sql.append(", c.SystemId ");
        sql.append("from dbo_Customer c ");
        sql.append("left outer join dbo_UserCustomer uc ON c.CustomerId = uc.CustomerId and uc.UserId = " + userId);
        sql.append("left outer join ");
        sql.append("(select b.PayerId, min(b.Paid) as Paid, min(b.PaymentDate) as Przet from dbo_Bill b where b.Paid = 0 group by b.PayerId ) as x ");
        // Bills are matched on the customer itself when it is its own payer. Otherwise they are
        // matched on its payer when the ShowPayerBills parameter is on (default true), and on the
        // customer when it is off.
        sql.append("on (case when c.CustomerId = c.PayerId then x.PayerId = c.CustomerId else x.PayerId = ");
        sql.append(ParameterManager.getBoolean(ParameterType.ShowPayerBills_ON_OFF, true) ? "c.PayerId" : "c.CustomerId");
        sql.append(" end) ");
        // 1=1 lets each optional filter begin with AND.
        sql.append(" WHERE 1=1 ");

        if (this.customerId != null) {
            sql.append(" AND c.CustomerId = ");
            sql.append(this.customerId);
            sql.append(" ");
        }

        if (this.deleteProposal != null) {
            sql.append(" AND c.DeleteProposal = ");
            sql.append(this.deleteProposal);
            sql.append(" ");
        }

        if (this.customerTypeId != null) {
            // A customerTypeId other than 1 or 2 adds no type filter.
            if (this.customerTypeId == 1) {
                sql.append(" AND coalesce(c.Recipient,0) = 1 ");
            } else if (this.customerTypeId == 2) {
                sql.append(" AND coalesce(c.Supplier,0) = 1 ");
            }
        }

        final List<Customer> list = new ArrayList<>();
        long statementId = 0;

        try {
            // If prepareStatement throws, statementId stays 0 and closeStatement skips it.
            statementId = sqlite.prepareStatement(sql.toString());
            sqlite.executeStatement(statementId);

            while (sqlite.nextStep(statementId)) {
                // Every index must match the order of the select list; STREET reads the combined
                // Address column, which joins street and locum number.
                Customer c = Customer.Build(
                        sqlite.getIntValue(statementId, CustomerColumn.ID),
                        sqlite.getStringValue(statementId, CustomerColumn.NAME),
                        sqlite.getStringValue(statementId, CustomerColumn.Warning),
                        sqlite.getIntValue(statementId, CustomerColumn.ShowWarning),
                        sqlite.getStringValue(statementId, CustomerColumn.FULL_NAME),
                        sqlite.getStringValue(statementId, CustomerColumn.NIP),
                        sqlite.getStringValue(statementId, CustomerColumn.PESEL),
                        sqlite.getStringValue(statementId, CustomerColumn.DistinguishFeature),
                        sqlite.getIntValue(statementId, CustomerColumn.RouteKindId),
                        sqlite.getStringValue(statementId, CustomerColumn.CITY),
                        sqlite.getStringValue(statementId, CustomerColumn.STREET),
                        sqlite.getStringValue(statementId, CustomerColumn.SYSTEMID),
                        sqlite.getStringValue(statementId, CustomerColumn.COUNTRYCODE),
                        sqlite.getStringValue(statementId, CustomerColumn.VIESCHECKDATE),
                        sqlite.getIntValue(statementId, CustomerColumn.VIESSTATUS));
                c.setClassificationId(
                        sqlite.getIntValue(statementId, CustomerColumn.ClassificationId));
                c.setGroupId(
                        sqlite.getIntValue(statementId, CustomerColumn.GroupId));
                // Recipient and Supplier are coalesced to 0 in the SQL, so a NULL reads as false.
                c.setRecipient(
                        sqlite.getIntValue(statementId, CustomerColumn.Recipient) == 1);
                c.setSupplier(
                        sqlite.getIntValue(statementId, CustomerColumn.Supplier) == 1);
                c.setDelProposal(
                        sqlite.getIntValue(statementId, CustomerColumn.DeleteProposal));
                c.setColor(
                        sqlite.getIntValue(statementId, CustomerColumn.COLOR));

                // The hidden flag comes from the current user's UserCustomer row; only rows where
                // it is 0 are kept, after the Customer has been fully built.
                if(sqlite.getIntValue(statementId, CustomerColumn.HIDDEN) == 0){
                    list.add(c);
                }
            }
        } catch (Exception ex) {
            // The exception is logged and not rethrown, so the caller gets the rows added before
            // the failure.
            logException(ex);
        }
        finally {
            closeStatement(statementId);
        }
        return list;
    }

    private void logException(Exception ex) {
        // Uses a fixed text when the exception or its message is null.
        Log.e("rep", ex != null && ex.getMessage() != null ? ex.getMessage() : "empty Exception");
    }

    private void closeStatement(long statementHandle) {
        // Only positive handles are closed, because 0 marks a statement that was never prepared.
        if (statementHandle > 0)
            sqlite.closeStatement(statementHandle);
    }

    /**
     * Positions in the select list of getData; reordering either side shifts every later column.
     * For example, ID 0 is c.CustomerId, HIDDEN 1 is uc.IsHided, and COLOR 20 is the computed
     * Color case.
     */
    private static final class CustomerColumn {
        private static final int ID = 0;
        private static final int HIDDEN = 1;
        private static final int COUNTRYCODE = 2;
        private static final int VIESCHECKDATE = 3;
        private static final int VIESSTATUS = 4;
        private static final int NAME = 5;
        private static final int FULL_NAME = 6;
        private static final int NIP = 7;
        private static final int PESEL = 8;
        private static final int Warning = 9;
        private static final int ShowWarning = 10;
        private static final int DistinguishFeature = 11;
        private static final int RouteKindId = 12;
        private static final int GroupId = 13;
        private static final int ClassificationId = 14;
        private static final int CITY = 15;
        private static final int STREET = 16;
        private static final int Recipient = 17;
        private static final int Supplier = 18;
        private static final int DeleteProposal = 19;
        private static final int COLOR = 20;
        private static final int SYSTEMID = 21;
    }
}
