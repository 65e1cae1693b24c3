/*
 * Edits an existing customer contact or creates a new one in a one-step wizard. onCreate reads the
 * contact and customer ids from the application's container data under the edit window key: with a
 * contact id it loads that contact, without one it creates a contact for the customer id. The
 * step's controls are bound by property name to that entity, so save persists whatever the wizard
 * wrote into it. Saving a contact marked default while existDefaultContact also reports true first
 * asks about replacing the current default, and both answers save. save returns the contact id as
 * a RESULT_OK extra and closes the window.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.KeyboardType;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.Wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseEditActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.CustomerContact;

public class CustomerContactEditActivity extends BaseEditActivity {
    private static final String WizardTitle = "Osoba kontaktowa";
    private static final String StepBaseInformationTitle = "Osoba kontaktowa";

    private static final String FirstNameLabel = "Imię";
    private static final String LastNameLabel = "Nazwisko";
    private static final String PositionLabel = "Stanowisko";
    private static final String PhoneNoLabel = "Telefon";
    private static final String CellPhoneNoLabel = "Tel. komórkowy";
    private static final String FaxLabel = "Fax";
    private static final String EmailLabel = "E-mail";
    private static final String RemarksLabel = "Uwagi";
    private static final String IsDefaultLabel = "Kontakt domyślny";
    /**
     * The %s is filled with the current default contact's name by
     * showAskToChangeDefaultContactDialog.
     */
    private static final String AskToChangeDefaultContactQuestion = "Inny rekord jest aktualnie ustawiony jako domyślny (%s). Czy chcesz to zmienić?";

    private static final String PositionOwnerText = "właściciel";
    private static final String PositionManagerText = "kierownik";
    private static final String PositionSalesmanText = "handlowiec";
    private static final String PositionEmployeeText = "pracownik";

    private Wizard _wizard;
    private Step _stepBaseInformation;
    private MessageDialog _dialogAskToChangeDefaultContact;
    private CustomerContact _customerContact;

    /**
     * Runs when the wizard's save action fires.
     */
    private OnSaveClicked _saveClicked = new OnSaveClicked() {

        @Override
        public void saveClicked() throws Exception {
            // The question is asked only when both checks are true; in every other case the
            // contact is saved at once.
            if (_customerContact.existDefaultContact() && _customerContact.isDefault()) {
                showAskToChangeDefaultContactDialog();
            } else {
                save();
            }
        }
    };

    private OnEndClicked _endClicked = new OnEndClicked() {

        @Override
        public void endClicked(boolean save) throws Exception {
            // Closes without saving here; the save argument is ignored.
            _wizard.clear();
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowTitle(WizardTitle);
        initializeWizard();

        try {
            Integer contactId = null;
            Integer customerId = null;

            WaproMobileApplication wapro = (WaproMobileApplication)getApplication();
            EntityData data = (EntityData)wapro.getContainerData(WindowType.CustomerContactEdit.getValue());
            if(data != null){
                Entity entity = new Entity(EntityType.CustomerContact.getValue());
                contactId = (Integer)data.getValue(entity, "ContactId");
                customerId = (Integer)data.getValue(entity, "CustomerId");
            }

            // Without a contact id a new contact is made; its customer id is null if no container
            // data was stored.
            if (contactId != null)
                _customerContact = CustomerContact.find(contactId);
            else {
                _customerContact = new CustomerContact();
                _customerContact.setCustomerId(customerId);
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        // The step is built after _customerContact is set, because every control is given that
        // entity.
        try {
            _stepBaseInformation = createBaseInformationStep();
            _wizard.addControl(_stepBaseInformation, new ControlLayoutInfo(1, null));
            // Called once all controls have been added.
            _wizard.afterInitialize();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

    }

    /**
     * Wraps the wizard in a full-size vertical layout used as the content view, and attaches the
     * save and end handlers.
     */
    private void initializeWizard() {
        LinearLayout viewGroup = new LinearLayout(this);
        viewGroup.setOrientation(LinearLayout.VERTICAL);
        viewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        _wizard = new Wizard(this);
        _wizard.setMenuCancelIcon(ContextCompat.getDrawable(this, R.drawable.ico_cancel));
        _wizard.setOnSaveClicked(_saveClicked);
        _wizard.setOnEndClicked(_endClicked);
        viewGroup.addView(_wizard);

        setContentView(viewGroup);
    }

    private void save() throws Exception {
        // The id is read after persist so a newly created contact returns the id it was given
        // there.
        _customerContact.persist();
        Intent intent = new Intent();
        intent.putExtra("contactId", _customerContact.getContactId());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void showAskToChangeDefaultContactDialog() throws Exception {
        if (_dialogAskToChangeDefaultContact == null) {
            _dialogAskToChangeDefaultContact = new MessageDialog();
        }
        // Fetches the current default contact of the same customer only to name it in the
        // question.
        CustomerContact currentDefaultContact = CustomerContact.GetFirstDefaultContact(_customerContact.getCustomerId());
        // Only a present first name gets a trailing space: "John" and "Smith" give "John Smith", a
        // null first name gives "Smith", and both null give an empty name.
        String firstName = (currentDefaultContact.getFirstName() == null) ? "" : currentDefaultContact.getFirstName() + " ";
        String lastName = (currentDefaultContact.getLastName() == null) ? "" : currentDefaultContact.getLastName();
        String contactName = firstName + lastName;
        _dialogAskToChangeDefaultContact.createDialog(this, "Ostrzeżenie", String.format(AskToChangeDefaultContactQuestion, contactName), R.drawable.toast_warning_ico);

        // "Nie" is the cancel answer and "Tak" the action answer.
        _dialogAskToChangeDefaultContact.setCancelButtonText("Nie");
        _dialogAskToChangeDefaultContact.setActionButtonText("Tak");
        _dialogAskToChangeDefaultContact.setActionButtonListener(
                new OnClickListener() {

                    @Override
                    public boolean onClick(View v) throws Exception {
                        // Yes saves as entered, so this contact keeps its default flag.
                        save();
                        return false;
                    }
                }
        );
        _dialogAskToChangeDefaultContact.setCancelButtonListener(
                new OnClickListener() {

                    @Override
                    public boolean onClick(View v) throws Exception {
                        // No clears this contact's default flag before saving, so the existing
                        // default is kept and the edit is still stored.
                        _customerContact.setisDefault(false);
                        save();
                        return false;
                    }
                }
        );

        _dialogAskToChangeDefaultContact.showDialog();
    }

    /**
     * Builds one panel with nine controls in slots 1 to 9, each bound to a contact property by
     * name; errors are reported and the step is returned with the controls added so far.
     */
    private Step createBaseInformationStep() {
        Step step = WizardHelper.createStep(this, StepBaseInformationTitle, WizardTitle);

        try {
            Panel panelInfo = WizardHelper.createGroupPanel(this);

            WizardHelper.addTextBoxControl(
                    this, panelInfo, 1,
                    _customerContact, "FirstName", FirstNameLabel,
                    true, true, true);

            WizardHelper.addTextBoxControl(
                    this, panelInfo, 2,
                    _customerContact, "LastName", LastNameLabel,
                    true, true, true);

            // Labels pair with the numbers at the same index: manager 0, owner 1, employee 2,
            // salesman 3; reordering one array without the other changes which value is stored.
            String[] positions = {
                    PositionManagerText,
                    PositionOwnerText,
                    PositionEmployeeText,
                    PositionSalesmanText
            };
            Integer[] positionsNumericValue = {0, 1, 2, 3};
            WizardHelper.addComboBoxControl(
                    this, panelInfo, 3,
                    _customerContact, "Position", PositionLabel,
                    positions, positionsNumericValue,
                    false, true);

            // Phone, cell phone and fax differ only in property, label and phone keyboard.
            WizardHelper.addTextBoxControl(this, panelInfo, 4, _customerContact, "PhoneNo", PhoneNoLabel,
                    false, true, true).setKeyboardType(KeyboardType.Phone);

            WizardHelper.addTextBoxControl(this, panelInfo, 5, _customerContact, "CellPhoneNo", CellPhoneNoLabel,
                    false, true, true).setKeyboardType(KeyboardType.Phone);

            WizardHelper.addTextBoxControl(this, panelInfo, 6, _customerContact, "Fax", FaxLabel,
                    false, true, true).setKeyboardType(KeyboardType.Phone);

            // Differs from the phone fields in its last flag and uses the e-mail keyboard.
            WizardHelper.addTextBoxControl(this, panelInfo, 7, _customerContact, "Email", EmailLabel,
                    false, true, false).setKeyboardType(KeyboardType.Email);

            WizardHelper.addMultiLineTextBoxControl(this, panelInfo, 8,
                    _customerContact, "Remarks", RemarksLabel,
                    3, false);

            // Binds the same isDefault value that _saveClicked checks before saving.
            WizardHelper.addCheckBoxControl(this, panelInfo, 9, _customerContact, "isDefault", IsDefaultLabel);

            step.addControl(panelInfo, new ControlLayoutInfo(1, null));
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        return step;
    }
}
