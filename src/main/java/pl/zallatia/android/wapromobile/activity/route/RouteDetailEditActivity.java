/*
 * Creates or edits one route visit (a RouteDetail) through a single-step wizard. onCreate reads
 * the container data stored under the RouteDetailEdit window key: a RouteId loads the existing
 * visit and its route, otherwise a new visit is made for the supplied day or the application's
 * current date. The step binds the customer, route kind, planned time, remarks and contact
 * controls to _routeDetail, and a customer change reloads the contact list for that customer.
 * Saving goes through checkRouteDetail, which may stop with a warning or show the customer's
 * warning before saveRouteDetail saves, persists and closes. Results from the customer chooser and
 * the contact editor write back into _routeDetail.
 */
package pl.zallatia.android.wapromobile.activity.route;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.ElementDescription;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.SortSpecification;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.Wizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseEditActivity;
import pl.zallatia.android.wapromobile.activity.FakeStepType;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.customer.CustomerChooseListener;
import pl.zallatia.android.wapromobile.activity.filter.BusinessFilterFactory;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.route.Route;
import pl.zallatia.android.wapromobile.entity.route.RouteContext;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.entity.route.RouteDetailStatus;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

public class RouteDetailEditActivity extends BaseEditActivity {

    private static final String StepBaseTitle = "Wizyta";
    private static final String RouteKindLabel = "Rodzaj kontaktu";

    private static final String CustomerLabel = "Kontrahent";

    private static final String HourPlanLabel = "Planowana data wizyty";

    private static final String ContactLabel = "Osoba kontaktowa";

    private static final String ButtonContactLabel = "Dodaj osobę kontaktową  ";
    private static final String RouteDetailEditTitle = "Wizyta";
    private static final String RemarksLabel = "Uwagi";
    private static final String RouteDetailExistsMessage = "W danym dniu istnieje już wizyta dla wybranego kontrahenta.";
    /**
     * Format string filled with the planned hour and minute, so 9 and 5 render as 09:05.
     */
    private static final String RouteDetailHourExists = "Godzina %02d:%02d jest już zajęta. Wybierz inną.";
    private static final String RouteDetailDateChangeMessage = "Nie można zmienić dnia planowanego rozpoczęcia wizyty.";

    private static final String FilterCustomerClassificationLabel = "Klasyfikacja";
    private static final String FilterCustomerTypeLabel = "Typ kontrahenta";
    private static final String FilterCustomerGroupLabel = "Grupa cenowa";

    private Wizard _wizard;
    private RouteDetail _routeDetail;
    private ComboBox _routedetailContactCombo;


    /**
     * The wizard's save button never saves directly; it always goes through the checks in
     * checkRouteDetail.
     */
    private OnSaveClicked _saveClicked = new OnSaveClicked() {
        @Override
        public void saveClicked() throws Exception {
            checkRouteDetail();
        }
    };

    /**
     * Clears the wizard and closes the activity whatever the save flag says.
     */
    private OnEndClicked _endClicked = new OnEndClicked() {
        @Override
        public void endClicked(boolean save) {
            _wizard.clear();
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowTitle(RouteDetailEditTitle);
        // The wizard must exist before the try blocks, because the second block adds the step to
        // _wizard.
        initializeWizard();
        try {

            WaproMobileApplication appMain = Application.getInstance().getApplication();

            // Starts from the application's current date; a supplied Date only replaces year,
            // month and day, so the time of day comes from the current date.
            GregorianCalendar gregorianCalendar = new GregorianCalendar();
            gregorianCalendar.setTime(appMain.getCurrentDate());

            WaproMobileApplication app = (WaproMobileApplication) getApplication();
            // The caller puts its parameters into the application container under this window key;
            // with no container both ids stay null and a new visit is created.
            EntityData container = (EntityData) app.getContainerData(WindowType.RouteDetailEdit.getValue());

            Integer customerId = null;
            Integer routeId = null;
            if (container != null) {
                Entity routeDetailEntity = new Entity(EntityType.RouteDetail.getValue());

                if (container.isEntityValueFromDataCollection("RouteId", routeDetailEntity))
                    routeId = (Integer) container.getValue(routeDetailEntity, "RouteId");
                if (container.isEntityValueFromDataCollection("CustomerId", routeDetailEntity))
                    customerId = (Integer) container.getValue(routeDetailEntity, "CustomerId");
                if (container.isEntityValueFromDataCollection("Date", routeDetailEntity)) {
                    Date date = (Date) container.getValue(routeDetailEntity, "Date");
                    // Date.getYear counts years since 1900, so a value of 124 becomes 2024;
                    // getMonth is zero-based, as Calendar expects.
                    gregorianCalendar.set(date.getYear() + 1900, date.getMonth(), date.getDate());
                }
            }

            // An existing visit is looked up by route and customer, and its Route is attached so
            // later code can read the route from the visit.
            if (routeId != null) {
                _routeDetail = RouteDetail.find(routeId, customerId);
                _routeDetail.setRoute(Route.find(routeId));

            } else {
                // The new visit is planned for the calendar's time, that is, the supplied day or
                // today.
                _routeDetail = RouteDetail.createNewRouteDetail(gregorianCalendar.getTime());
            }
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
        try {
            // The step is built only after _routeDetail is set, because every control binds to
            // that instance.
            Step baseStep = createBaseStep();
            _wizard.addControl(baseStep, new ControlLayoutInfo(1, null));
            _wizard.afterInitialize();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * The wizard fills a vertical layout that matches the parent and becomes the whole content
     * view.
     */
    private void initializeWizard() {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _wizard = new Wizard(this);

        _wizard.setMenuCancelIcon(ContextCompat.getDrawable(this, R.drawable.ico_cancel));
        _wizard.setOnSaveClicked(_saveClicked);
        _wizard.setOnEndClicked(_endClicked);
        linearLayout.addView(_wizard);
        setContentView(linearLayout);
    }

    private Step createBaseStep() {
        Step step = WizardHelper.createStep(this, StepBaseTitle, StepBaseTitle);
        try {

            Panel base_group = WizardHelper.createGroupPanel(this);
            // filters and filtersNames are parallel lists: each filter control sits at the same
            // index as the field name it filters on.
            List<IControl> filters = new ArrayList<IControl>();
            List<String> filtersNames = new ArrayList<String>();

            filters.add(BusinessFilterFactory.createComboFilter(this, RepositoryType.CustomerClassificationList, FilterCustomerClassificationLabel,
                    "Name", "ClassificationId"));
            filtersNames.add("ClassificationId");

            filters.add(BusinessFilterFactory.createCustomerTypeFilter(this, FilterCustomerTypeLabel, "Name", "CustomerTypeId"));
            filtersNames.add("CustomerTypeId");

            filters.add(BusinessFilterFactory.createComboFilter(this, RepositoryType.CustomerGroupList, FilterCustomerGroupLabel,
                    "Name", "GroupId"));
            filtersNames.add("GroupId");

            List<SortSpecification> sortSpecifications = new ArrayList<>();
            sortSpecifications.add(new SortSpecification(new ElementDescription("Name"), SortDirection.Ascending));

            // The same parameters, which hide customers marked with DeleteProposal, go both to the
            // combo and to CustomerChooseListener, so both ways of picking a customer list the
            // same set.
            EntityData externalParams = new EntityData();
            Entity customerEntity = new Entity(EntityType.Customer.getValue());
            externalParams.setValue(customerEntity, "DeleteProposal", false);

            ComboBox customerCombo = WizardHelper.addRepositoryMultiRowComboBoxControl(this, base_group, 0, _routeDetail, "CustomerId", RepositoryType.CustomerList,
                    CustomerLabel, "Name", "CustomerId", EntityType.Customer, true, filters, filtersNames, externalParams, sortSpecifications, true);
            customerCombo.setEnableClear(false);
            customerCombo.setOnClickListener(new CustomerChooseListener(this, externalParams));
            // A customer can be chosen only while the visit has none, so an opened visit keeps its
            // customer.
            customerCombo.setEnabled(_routeDetail.getCustomerId() == null);

            // Route kind and planned time can be edited only while the visit is NotCommenced; any
            // other status shows them read-only.
            RouteDetailStatus routeStatus = RouteDetailStatus.getStatus(_routeDetail.getStatus());
            ComboBox routeKindCombo = WizardHelper.addRepositoryComboBoxControl(this, base_group, 1, _routeDetail, "RouteKindId", RepositoryType.RouteKindList, RouteKindLabel,
                    "RouteName", "RouteKindId", true, null, routeStatus == RouteDetailStatus.NotCommenced);
            routeKindCombo.setEnableClear(false);

            WizardHelper.addDateTimePickerViewControl(this, base_group, 2, _routeDetail, "HourPlan", HourPlanLabel, true,
                    routeStatus == RouteDetailStatus.NotCommenced).refreshDrawableState();

            // Remarks shows three lines and accepts at most 500 characters.
            WizardHelper.addMultiLineTextBoxControl(this, base_group, 4, _routeDetail, "Remarks", RemarksLabel, 3, false)
                    .setMaxLength(500);

            // The contact list is filtered by the current customer id, which is null for a new
            // visit until a customer is chosen.
            EntityData contactCustomerData = new EntityData();
            contactCustomerData.setValue(new Entity(EntityType.CustomerContact.getValue()), "CustomerId", _routeDetail.getCustomerId());

            _routedetailContactCombo = WizardHelper.addRepositoryComboBoxWithButtonControl(this, base_group, 0, _routeDetail,
                    "ContactId", RepositoryType.CustomerContactList, ContactLabel, "Name", "ContactId"
                    , false, ButtonContactLabel, contactCustomerData, _onClickButtonNewContact);

            _routedetailContactCombo.setEnableClear(true);
            // The contact combo and its add button work only once a customer is set.
            _routedetailContactCombo.setEnabled(_routeDetail.getCustomerId() != null);


            customerCombo.addOnSelectedChanged(new OnSelectedChanged() {
                @Override
                public void selectedChanged() throws LibraryException {
                    try {
                        refreshroutedetailComboBoxContact(null);
                    } catch (Exception ex) {
                        ExceptionHandler.handleException(ex);
                    }
                    _routedetailContactCombo.setEnabled(_routeDetail.getCustomerId() != null);
                }

            });

            ControlLayoutInfo baseGroupLayout = new ControlLayoutInfo(1, null);
            step.addControl(base_group, baseGroupLayout);
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
        return step;
    }

    /**
     * Handles the button beside the contact combo.
     */
    private final View.OnClickListener _onClickButtonNewContact = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            addCustomerContact();
        }
    };

    /**
     * Opens the contact editor with the visit's customer preset and uses ROUTE_CONTACT as the
     * request code, so onActivityResult can tell the new contact apart from a chosen customer.
     */
    private void addCustomerContact() {
        if (_routeDetail.getCustomerId() != null) {
            WaproMobileApplication appMain = Application.getInstance().getApplication();
            EntityData data = new EntityData();
            data.setValue(new Entity(EntityType.CustomerContact.getValue()), "CustomerId", _routeDetail.getCustomerId());
            appMain.addContainerData(WindowType.CustomerContactEdit.getValue(), data);
            appMain.startActivityForResult(this, WindowType.CustomerContactEdit, FakeStepType.ROUTE_CONTACT.getValue());
        } else showToast("Najpierw wybierz Kontrahenta");
    }

    /**
     * Reloads contacts for the current customer; a non-null contactId then selects that contact,
     * for example the one just created, and null keeps the current selection. Does nothing before
     * the combo is built.
     */
    public void refreshroutedetailComboBoxContact(Integer contactId) throws Exception {
        if (_routedetailContactCombo != null) {
            EntityData data = new EntityData();
            data.setValue(new Entity(EntityType.CustomerContact.getValue()), "CustomerId", _routeDetail.getCustomerId());
            _routedetailContactCombo.getManager().refresh(data);
            if (contactId != null) {
                _routeDetail.setContactId(contactId);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == CustomerChooseListener.CustomerChooseCode) {
                if (resultCode == RESULT_OK) {
                    // id stays 0 without an intent and becomes -1 when the extra is missing, so
                    // only a positive id sets the customer.
                    int id = 0;
                    if (data != null)
                        id = data.getIntExtra("CustomerId", -1);
                    if (id > 0) {
                        _routeDetail.setCustomerId(id);
                    }
                }
            } else {
                if (requestCode == FakeStepType.ROUTE_CONTACT.getValue() && resultCode == RESULT_OK) {
                    // A missing extra gives -1, which is still set as the contact id after the
                    // reload.
                    refreshroutedetailComboBoxContact(data.getIntExtra("contactId", -1));
                }
            }

        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }


    /**
     * Used only by the customer-warning dialog, so its OK button saves; returning true reports the
     * click as handled.
     */
    private OnClickListener _saveListener = new OnClickListener() {
        @Override
        public boolean onClick(View v) throws Exception {
            saveRouteDetail();
            return true;
        }
    };

    /**
     * The checks run in order and the first one that matches shows a dialog and ends the save;
     * only when none match, or the user confirms the customer warning, is the visit saved.
     */
    private void checkRouteDetail() throws Exception {

        // Comparing dates formatted with this pattern ignores the time, so a new hour on the same
        // day passes while a different day blocks the save.
        DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        // Looks up the route on the planned day; if that route already holds this customer, route
        // is set to null and the busy-hour check below is skipped.
        Route route = Route.find(SysUtils.getDateWithoutTime(_routeDetail.getHourPlan()), RouteContext.Route);
        if (route != null && route.hasCustomerInside(_routeDetail.getCustomerId())) {
            route = null;
        }
        // Only a visit that is already stored and has a previous plan may not move to another day;
        // new visits skip this check.
        if (_routeDetail.getPreviousHourPlan() != null &&
                _routeDetail.getState() != EntityState.New &&
                _routeDetail.getHourPlan() != null &&
                sdf.format(_routeDetail.getHourPlan()).compareTo(sdf.format(_routeDetail.getPreviousHourPlan())) != 0) {
            String message = RouteDetailDateChangeMessage;
            String title = "Ostrzeżenie";
            showMessageDialog(title, message, null,
                    "Wróć", R.drawable.ico_warning);
        } else if (route != null &&
                _routeDetail.getHourPlan() != null &&
                route.isHourBusy(_routeDetail.getHourPlan().getHours(), _routeDetail.getHourPlan().getMinutes(), route.getRouteId(), _routeDetail.getCustomerId())) {

            // The busy-hour test uses only the hour and minute of the planned time, checked
            // against the route found for that day and the chosen customer.
            String message = String.format(RouteDetailHourExists, _routeDetail.getHourPlan().getHours(), _routeDetail.getHourPlan().getMinutes());
            String title = "Ostrzeżenie";
            showMessageDialog(title, message, null,
                    "Wróć", R.drawable.ico_warning);
        } else if (_routeDetail.getCustomer() != null &&
                _routeDetail.getCustomer().isShowWarning() != null &&
                _routeDetail.getCustomer().isShowWarning() &&
                _routeDetail.getCustomer().getWarning() != null &&
                _routeDetail.getCustomer().getWarning().trim().length() > 0) {

            // The warning shows only when the customer's flag is set and the trimmed text is not
            // empty; the dialog's OK runs _saveListener, so the visit is saved only after the user
            // confirms it.
            String warning = _routeDetail.getCustomer().getWarning().trim();
            if (warning.length() > 0) {
                String message = warning;
                String title = "Ostrzeżenie";
                showMessageDialog(title, message, _saveListener,
                        "OK", R.drawable.ico_warning);
            }
        } else saveRouteDetail();
    }

    /**
     * save runs before persist, and finish closes the activity only after both succeed; an
     * exception leaves the activity open.
     */
    private void saveRouteDetail() throws Exception {
        _routeDetail.save();
        _routeDetail.persist();
        finish();
    }
}
