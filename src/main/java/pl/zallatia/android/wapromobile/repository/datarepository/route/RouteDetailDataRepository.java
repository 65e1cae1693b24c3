/*
 * Builds a route visit's detail view from the first RouteDetail element in the request, as
 * attribute rows under one group (id 1, "Szczegóły"). Planned, start and end times, remarks and
 * contact data are each added only when present, so the set of rows varies per visit. Contact rows
 * carry a click action and a payload so the list can open the contact, dial a number or send an
 * email. A missing RouteDetail raises an exception, while failures while building rows are logged
 * and yield a null result.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.route;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Logger;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;

import pl.zallatia.android.wapromobile.control.AttributeListClickAction;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class RouteDetailDataRepository extends BaseListDbDataRepository {

    private static final String ColumnHourBegName = "Początek";
    private static final String ColumnHourEndName = "Koniec";
    private static final String ColumnHourPlanName = "Planowany początek";
    private static final String ColumnRemarksName = "Uwagi";
    private static final String ColumnContactRemarks = "Uwagi do kontaktu";
    private static final String ColumnPhoneNoName = "Telefon";
    private static final String ColumnCellPhoneNoName = "Tel. kom.";
    private static final String ColumnContactName = "Kontakt";
    private static final String ColumnEmailName = "E-mail";
    private static final int _detailGroupId = 1;
    private static final String _detailGroupName = "Szczegóły";

    public RouteDetailDataRepository(RepositoryIdentity repositoryIdentity) {
        setIdentity(repositoryIdentity);
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification) throws Exception {
        // Sorting and filtering are passed as null; the full overload does not use them.
        return getData(clientRequestInfo, entityData, dataSpecification, null, null);
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification, SortManager sortManager, FilterManager filterManager) throws Exception {
        IData result = null;

        // Only the first RouteDetail is used; any further elements in the request are ignored.
        RouteDetail routeDetail = (RouteDetail) entityData.getFirstElement(new Entity(EntityType.RouteDetail.getValue()));
        // This check sits outside the try block, so after logging, the LibraryException reaches
        // the caller instead of becoming a null result.
        if (routeDetail == null) {
            Logger.logMessage(Logger.LogType.Error, "RouteDetailDataRepository/getData " + "Nie odczytano rekordu trasówki (routeDetail=null)");

            throw new LibraryException(Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff", "Nie odnaleziono encji RouteDetail w żądanych danych", ContextType.Error));
        }
        // Any exception from formatting or from the RouteDetail lookups below is caught at the
        // end, logged with its message, and makes the method return null.
        try {

            DataTable dataTable = new DataTable();
            dataTable.loadColumns(createColumns());

            // Time rows appear in the order planned, start, end; each is formatted by
            // ValueFormatter with the "DT" format and skipped when its value is null.
            if (routeDetail.getHourPlan() != null) {
                createRow(dataTable,
                        ColumnHourPlanName,
                        ValueFormatter.formatDateValue(routeDetail.getHourPlan(), "DT"),
                        _detailGroupId,
                        _detailGroupName);
            }

            if (routeDetail.getHourBeg() != null) {
                createRow(dataTable,
                        ColumnHourBegName,
                        ValueFormatter.formatDateValue(routeDetail.getHourBeg(), "DT"),
                        _detailGroupId,
                        _detailGroupName);
            }
            if (routeDetail.getHourEnd() != null) {
                {
                    createRow(dataTable,
                            ColumnHourEndName,
                            ValueFormatter.formatDateValue(routeDetail.getHourEnd(), "DT"),
                            _detailGroupId,
                            _detailGroupName);
                }
            }

            String remarks = routeDetail.getRemarks();
            // Empty remarks are skipped as well as null ones.
            if (remarks != null && remarks.length() > 0) {
                createRow(dataTable,
                        ColumnRemarksName,
                        remarks,
                        _detailGroupId,
                        _detailGroupName);

            }

            // Every contact row, contact remarks included, depends on a contact id; without one
            // the table holds at most the time and remarks rows.
            if (routeDetail.getContactId() != null) {
                String contactName = routeDetail.getContactName(routeDetail.getContactId());
                if (contactName != null) {
                    // The payload joins the customer id and contact id with a pipe, so customer 15
                    // and contact 7 give "15|7", paired with the ShowContact action.
                    createRow(dataTable,
                            ColumnContactName,
                            contactName,
                            _detailGroupId,
                            _detailGroupName,
                            1278,
                            AttributeListClickAction.ShowContact,
                            routeDetail.getCustomerId() + "|" + routeDetail.getContactId());
                }

                // Route kind 3 selects the email row instead of the phone rows; any other kind
                // shows the landline and mobile numbers.
                if (routeDetail.getRouteKindId() != 3) {
                    {
                        {
                            // Each number is looked up by contact id and added only when
                            // non-empty, with the number itself passed as the row's last argument.
                            String phoneNo = routeDetail.getPhoneNo(routeDetail.getContactId());
                            if (phoneNo != null && phoneNo.length() > 0) {
                                createRow(dataTable,
                                        ColumnPhoneNoName,
                                        phoneNo,
                                        _detailGroupId,
                                        _detailGroupName,
                                        phoneNo == null && phoneNo.length() > 0 ? -1 : 300,
                                        phoneNo == null && phoneNo.length() > 0 ? AttributeListClickAction.NoAction : AttributeListClickAction.Call,
                                        phoneNo);
                            }

                            String cellPhoneNo = routeDetail.getCellPhoneNo(routeDetail.getContactId());
                            if (cellPhoneNo != null && cellPhoneNo.length() > 0) {
                                createRow(dataTable,
                                        ColumnCellPhoneNoName,
                                        cellPhoneNo,
                                        _detailGroupId,
                                        _detailGroupName,
                                        cellPhoneNo == null && cellPhoneNo.length() > 0 ? -1 : 300,
                                        cellPhoneNo == null && cellPhoneNo.length() > 0 ? AttributeListClickAction.NoAction : AttributeListClickAction.Call,
                                        cellPhoneNo);
                            }

                        }
                    }
                }

                if (routeDetail.getRouteKindId() == 3) {
                    // The address is passed as the last argument of a SendEmail row, added only
                    // when non-empty.
                    String email = routeDetail.getEmail(routeDetail.getContactId());
                    if (email != null && email.length() > 0) {
                        createRow(dataTable,
                                ColumnEmailName,
                                email,
                                _detailGroupId,
                                _detailGroupName,
                                email == null ? -1 : 301,
                                email == null ? AttributeListClickAction.NoAction : AttributeListClickAction.SendEmail,
                                email);
                    }
                }

                // Contact remarks reuse the contact row's customer|contact payload and ShowContact
                // action, but pass -1 where that row passes 1278.
                String contactRemarks = routeDetail.getContactRemarks(routeDetail.getContactId());
                if (contactRemarks != null && contactRemarks.length() > 0) {
                    createRow(dataTable,
                            ColumnContactRemarks,
                            contactRemarks,
                            _detailGroupId,
                            _detailGroupName,
                            -1,
                            AttributeListClickAction.ShowContact,
                            routeDetail.getCustomerId() + "|" + routeDetail.getContactId());
                }
            }

            // Reached only when every row was built, replacing the initial null.
            result = new Data(dataTable);
            result.setSpecification(dataSpecification);

        } catch (Exception ex) {
            result = null;
            String error = "Błąd w trakcie otwierania (routeDetail) podglądu wizyty " + ex.getMessage();
            Logger.logMessage(Logger.LogType.Error, "RouteDetailDataRepository/getData " + error);
        }
        return result;
    }
}
