/*
 * Builds the contact card of a customer as one group of rows per CustomerContact in the request.
 * Each contact gets a fresh group id and rows for name, phones, fax, e-mail, remarks and the
 * default flag. The phone and e-mail rows also carry an icon and a click action. The instance
 * field _groupId holds the counter, and this code never resets it, so a later call on the same
 * repository continues from the last id used. The table is wrapped in Data with the caller's
 * specification.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.customer;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;

import java.util.Iterator;

import pl.zallatia.android.wapromobile.control.AttributeListClickAction;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.CustomerContact;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class CustomerContactListRepository extends BaseListDbDataRepository
{
    public CustomerContactListRepository(RepositoryIdentity identity)
    {
        setIdentity(identity);
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo,
                         EntityData requestEntityData, DataSpecification dataSpecification) throws Exception
    {
        // Delegates with null sort and filter managers, so both overloads build the same rows.
        return getData(clientRequestInfo,requestEntityData, dataSpecification,null,null);
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo,
                         EntityData requestEntityData, DataSpecification dataSpecificationArg, SortManager sortManager, FilterManager filterManager) throws Exception
    {
        DataTable dataTableArg = new DataTable();
        // With no contacts in the request, the loop does not run, and the result has columns but
        // no rows.
        dataTableArg.loadColumns(createColumns());
        Entity entCustomerContact = new Entity(EntityType.CustomerContact.getValue());
        // Contacts are processed in the order the request's element list returns them.
        Iterator<IEntityElement> iEntityIter = requestEntityData.getEntityElementList(entCustomerContact).iterator();
        IEntityElement iEntityElem;
        CustomerContact contactArg;
        String isDefaultValue;
        // Icon ids: -1 = none, 300 = phone, 301 = e-mail
        int phoneNoIconId, cellPhoneNoIconId, emailIconId;
        AttributeListClickAction phoneNoAction, cellPhoneNoAction, emailAction;
        String phoneNo, cellPhoneNo, email;
        // A whole contact's rows are added before the next contact is read, so the rows of one
        // contact stay together under a single group id.
        while (iEntityIter.hasNext())
        {
            iEntityElem = iEntityIter.next();
            contactArg = (CustomerContact)iEntityElem;
            // A null element stops the whole call with an exception, even if earlier contacts have
            // already been added.
            if (contactArg != null)
            {
                // The counter is incremented before use. On a new instance the first contact gets
                // group 1, the second group 2, and so on.
                _groupId++;
                isDefaultValue = contactArg.isDefault() ? "Tak" : "Nie";
                createRow(dataTableArg, ColumnNameName, contactArg.getFirstName(), _groupId, GroupName);
                createRow(dataTableArg, ColumnLastNameName, contactArg.getLastName(), _groupId, GroupName);

                phoneNo = contactArg.getPhoneNo();
                // The icon depends only on null, while the action also treats an empty string as
                // absent. An empty number "" therefore gets icon 300 but NoAction.
                phoneNoIconId = phoneNo == null ? -1 : 300;
                phoneNoAction = phoneNo == null || phoneNo.length() <= 0 ? AttributeListClickAction.NoAction : AttributeListClickAction.Call;
                // The number itself is passed as the argument of the Call action.
                createRow(dataTableArg, ColumnPhoneNoName, phoneNo, _groupId, GroupName, phoneNoIconId, phoneNoAction, phoneNo);

                cellPhoneNo = contactArg.getCellPhoneNo();
                // The same rule as the phone row applies: the icon is driven by null, and the
                // action by null or empty.
                cellPhoneNoIconId = contactArg.getCellPhoneNo() == null ? -1 : 300;
                cellPhoneNoAction = cellPhoneNo == null || cellPhoneNo.length() <= 0 ? AttributeListClickAction.NoAction : AttributeListClickAction.Call;
                createRow(dataTableArg, ColumnCellPhoneNoName, cellPhoneNo, _groupId, GroupName, cellPhoneNoIconId, cellPhoneNoAction, cellPhoneNo);

                // Fax is a plain row with no icon or click action.
                createRow(dataTableArg, ColumnFaxName, contactArg.getFax(), _groupId, GroupName);

                email = contactArg.getEmail();
                emailIconId = email == null ? -1 : 301;
                // A non-empty address gets SendEmail, with the address as its argument.
                emailAction = email == null || email.length() <= 0 ? AttributeListClickAction.NoAction : AttributeListClickAction.SendEmail;
                createRow(dataTableArg, ColumnEmailName, email, _groupId, GroupName, emailIconId, emailAction, email);

                createRow(dataTableArg, ColumnRemarksName, contactArg.getRemarks(), _groupId, GroupName);
                // The default flag is shown as the literal "Tak" or "Nie".
                createRow(dataTableArg, ColumnIsDefaultName, isDefaultValue, _groupId, GroupName);
            }
            else
            {
                String msg = Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff", "Nie odnaleziono encji CustomerContact w żądanych danych", ContextType.Error);
                throw new LibraryException(msg);
            }

        }

        Data dataRes = new Data(dataTableArg);
        dataRes.setSpecification(dataSpecificationArg);
        return dataRes;
    }

    private final static String ColumnNameName = "Imię";
    private final static String ColumnLastNameName = "Nazwisko";
    private final static String ColumnPhoneNoName = "Telefon";
    private final static String ColumnCellPhoneNoName = "Tel. kom.";
    private final static String ColumnFaxName = "Fax";
    private final static String ColumnEmailName = "E-mail";
    private final static String ColumnRemarksName = "Uwagi";
    private final static String ColumnIsDefaultName = "Domyślny";
    /**
     * Every contact group uses this same caption and is told apart from the others only by its
     * group id.
     */
    private final static String GroupName = "Szczegóły";
    /**
     * The counter is kept per instance and starts at 0. Each contact in each call increments it.
     */
    private int _groupId = 0;
}
