/*
 * Runs a multi-step wizard that creates a new customer or edits an existing one, together with its
 * numbered additional attribute fields, and then validates and saves them. onCreate reads an
 * optional customer id from the application's container data, loads or creates the Customer and
 * CustomerAttributes pair, and builds the steps; every control is bound by property name to one of
 * those two objects, so all steps share and edit the same state. Moving forward from the last data
 * step opens a customer card summary for a result, and a confirmed summary or the save button runs
 * validateCustomer. That chain checks name uniqueness, NIP uniqueness and NIP validity, pausing on
 * a reused dialog whose accept buttons resume it, and saveCustomer persists both objects and
 * returns the new id in the result intent.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.ElementDescription;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.SortSpecification;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.DatePicker.DatePickerView;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.KeyboardType;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.TextBox.TextBox;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.OnSwitchClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.StepType;
import ZallaTia.Controls.Wizard.Wizard;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseEditActivity;
import pl.zallatia.android.wapromobile.activity.FakeStepType;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.filter.BusinessFilterFactory;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeDetail;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeTextChangedListener;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.CustomerAttributes;
import pl.zallatia.android.wapromobile.entity.customer.CustomerStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeDetailRepository;
import pl.zallatia.android.wapromobile.synchronize.OnWebServiceResponse;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

public class CustomerEditActivity extends BaseEditActivity {

    /**
     * The entity every wizard control writes to. It is loaded or created in onCreate before any
     * step is built, because the step builders bind controls to it immediately.
     */
    private Wizard _wizard;
    private Customer _customer;
    /**
     * Additional attribute values for _customer. After the customer is persisted, saveCustomer
     * copies the customer id into them as SourceId.
     */
    private CustomerAttributes _customerAttributes;

    /**
     * Wizard steps in display order. _stepTrade stays null when canShowPage denies access, and
     * showFakeStepSummary checks for that before validating it.
     */
    private Step _stepBaseInformation;
    private Step _stepAddress;
    private Step _stepTrade;
    private Step _stepEnd;

    /**
     * Step and wizard titles. StepEndTitle also becomes the title of the customer card that opens
     * as the summary.
     */
    private static final String StepBaseInformationTitle = "Dane podstawowe";
    private static final String StepAddressTitle = "Dane adresowe";
    private static final String StepTradeTitle = "Dane handlowe";
    private static final String StepEndTitle = "Potwierdzenie";
    private static final String WizardTitle = "Edycja kontrahenta";

    private static final String LabelBlockadeTitle = "Blokady";
    private static final String LabelRemarksTitle = "Uwagi";

    private static final String NameLabel = "Skrót";
    private static final String FullNameLabel = "Nazwa";
    private static final String ClassificationLabel = "Klasyfikacja";
    private static final String PeselLabel = "PESEL";
    private static final String PeselText = "PESEL";
    private static final String NipLabel = "NIP";
    private static final String NipText = "NIP";
    private static final String RegonLabel = "REGON";
    private static final String RecipientLabel = "Odbiorca";
    private static final String SupplierLabel = "Dostawca";
    private static final String GroupLabel = "Grupa cenowa";
    private static final String TaxPayerLabel = "Podlega ewidencji";

    private static final String CityLabel = "Miasto";
    private static final String PostalCodeLabel = "Kod pocztowy";
    private static final String StreetLabel = "Ulica";
    private static final String LocumNumberLabel = "Numer lokalu";
    private static final String RegionLabel = "Województwo";
    private static final String EmailLabel = "email";
    private static final String HomePageLabel = "www";

    private static final String PayerLabel = "Płatnik";
    private static final String PaymentFormLabel = "Forma płatności";
    private static final String TermReceivablesLabel = "Termin spłaty należności";
    private static final String TermLiabilitiesLabel = "Termin spłaty zobowiązań";
    private static final String DefDiscountLabel = "Domyślny rabat/narzut";
    private static final String TradeCreditLabel = "Kredyt kupiecki";
    private static final String DaysDelayLabel = "Dni po terminie";

    private static final String RouteKindLabel = "Domyślny rodzaj wizyty";
    private static final String IsWarehouseLockLabel = "Blokuj obrót magazynowy";
    private static final String SaleLockLabel = "Blokada";

    private static final String ShowWarningLabel = "Pokazuj ostrzeżenie przy wyborze";
    private static final String WarningLabel = "Tekst ostrzeżenia";
    private static final String RemarksLabel = "Uwagi";
    private static final String DistinguishFeatureLabel = "Wyróżnik";

    /**
     * Sale lock descriptions. createTradeStep lists them in a fixed order, and each text's
     * position in that list is its stored id from 0 to 5, so reordering them changes what stored
     * values mean.
     */
    private static final String BlockOverdueLimitText = "blokuj dla przeterminowanych należności powyżej limitu";
    private static final String BlockAllOverLimitText = "blokuj dla wszystkich należności powyżej limitu";
    private static final String BlockAllOverLimitOrOverdueText = "blokuj dla wszystkich należności powyżej limitu lub przeterminowanych";
    private static final String BlockOverdueText = "blokuj dla przeterminowanych należności";
    private static final String BlockAlwaysText = "blokuj";
    private static final String DontBlockText = "nie blokuj";

    private static final String FilterCustomerGroupLabel = "Grupa cenowa";
    private static final String FilterCustomerClassificationLabel = "Klasyfikacja";
    private static final String FilterCustomerTypeLabel = "Typ kontrahenta";

    private static final String PersDataAgreementLabel = "Zgoda na przetwarzanie danych osobowych";

    private static final String WarningTitle = "Ostrzeżenie";
    /**
     * %s in the NIP messages is filled with the customer's getNipl value before display.
     */
    private static final String CustomerExistsMessage2 = "Kontrahent o tej nazwie już istnieje.\nWybierz Przejdź - aby przejść do zakładki klienta, " + "Wróć - aby wrócić do edycji.";
    private static final String NipExistsMessage = "Uwaga! Kontrahent o takim numerze NIP %s już istnieje.\nCzy chcesz dopisać następnego?";
    private static final String WrongNipMessage = "Podany numer NIP %s jest błędny.\nZapisać mimo to?";

    /**
     * Stays 0 unless saveCustomer stores a newly created customer. finish(true) returns it as the
     * NewCustomerId extra, so an edited existing customer reports 0.
     */
    private int NewCustomerId = 0;
    /**
     * NIP handed over through the application when a new customer is requested. A non-empty value
     * makes validateCustomer prefill defaults once, and validateCustomer then resets it to "".
     */
    private String NewCustomerSetNIP = "";

    /**
     * One dialog instance, created lazily and reused by every warning. The accept listeners close
     * this shared instance before they continue the validation chain.
     */
    private MessageDialog _dialogCustomerInvalid = null;

    /**
     * _switchToNextClicked compares this with the wizard's current index. Leaving that step opens
     * the summary instead of moving on to the wizard's own end step.
     */
    private int LastWizardStep = 2; // indeks ostatniego kroku; 1, gdy brak dostępu do danych handlowych
    private static final int ConnectionTimeout = 60000;
    private static final int SocketTimeout = 60000;
    /**
     * Set in createBaseInformationStep. The VIES checkbox listener and the connectivity check use
     * it for Toast messages, so it must be set before that checkbox can fire.
     */
    private Context _context;
    /**
     * Checkbox that is not bound to any entity property. Only its checked event matters, because
     * checking it starts the VIES lookup.
     */
    private CheckBox _checkBoxViesCheck = null;
    /**
     * Holds the most recent VIES lookup thread. Each new lookup replaces the reference.
     */
    private Thread _thread;

    /**
     * Returning false stops the wizard from advancing. With trade access LastWizardStep is 2, so
     * pressing next on step 2 opens the summary; without access the same happens on step 1. Any
     * other step returns true and the wizard moves on normally.
     */
    private final OnSwitchClicked _switchToNextClicked = new OnSwitchClicked() {
        @Override
        public boolean clicked() throws Exception {
            boolean result;
            if (_wizard.getCurrentStepIndex() == LastWizardStep) // ostatnia strona
            {
                showFakeStepSummary(); // pokaz podsumowanie o ile jakies jest
                result = false;
            } else
                result = true;

            return result;
        }
    };

    private OnWebServiceResponse _onWebServiceResponse = new OnWebServiceResponse() {
        @Override
        public void onError(String message) throws Exception {
        }

        @Override
        public void onOk() throws Exception {
        }
    };

    /**
     * Validates only the trade step here, because the other steps are checked as the wizard passes
     * them. It then packs _customer and _customerAttributes into container data under the
     * CustomerCard window key and opens that card for a result. onActivityResult receives the
     * answer under the CUSTOMER_SUMMARY request code.
     */
    private void showFakeStepSummary() throws Exception {

        // The null check covers the case where the trade step was never created because
        // canShowPage returned false.
        if (_stepTrade != null && !_stepTrade.validate()) // validate trade step
        {
            // Reports the error through the wizard and returns, so no summary opens with invalid
            // trade data.
            _wizard.validationError();
            return;
        }

        // setup hidden step
        _wizard.setupSteps();

        EntityData containerData = new EntityData();

        // container
        Entity containerEntity = new Entity(EntityType.Customer.getValue());

        WaproMobileApplication waproMobileApplication = (WaproMobileApplication) getApplication();

        // The customer and its attributes go in under separate entity keys, Customer and
        // CustomerAttributes, so the card can read each of them.
        containerData.addEntityElement(containerEntity, _customer);

        Entity attributesEntity = new Entity(EntityType.CustomerAttributes.getValue());

        containerData.addEntityElement(attributesEntity, _customerAttributes);

        // IsReview false separates this summary launch from the review launch in
        // showInvalidCustomerAskDialog, which sets it to true.
        containerData.setValue(containerEntity, "IsReview", false);

        containerData.setValue(containerEntity, "Title", StepEndTitle);
        // These are the same StepsCount and CurrentStepIndex values that
        // showInvalidCustomerAskDialog passes to the card.
        containerData.setValue(containerEntity, "StepsCount", 4);
        containerData.setValue(containerEntity, "CurrentStepIndex", 3);

        // The data must be registered before the activity starts, because the card looks it up by
        // the CustomerCard window value.
        waproMobileApplication.addContainerData(WindowType.CustomerCard.getValue(), containerData);

        // activity result
        waproMobileApplication.startActivityForResult(CustomerEditActivity.this, WindowType.CustomerCard, FakeStepType.CUSTOMER_SUMMARY.getValue());
    }

    /**
     * True when the current user has modify rights for customer trade data. onCreate uses the
     * answer to decide whether the trade step exists and which index counts as the last data step.
     */
    private boolean canShowPage() throws Exception {
        AccessDefinitionRepository repository = new AccessDefinitionRepository(null);
        return repository.CheckAccessDefinition(AccessCode.KKontrahenciDaneHandlowe, AccessRange.KModyfikacja, null, null);
    }

    /**
     * Order matters here. initializeWizard must create _wizard first, and the entities must exist
     * before any step builder runs. Any exception goes to ExceptionHandler and stops the remaining
     * setup steps.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setWindowTitle(WizardTitle);

        initializeWizard();

        try {
            // prepare objects
            WaproMobileApplication waproMobileApplication = (WaproMobileApplication) getApplication();
            // The caller fills this container under the CustomerEdit window key. If it is absent,
            // or it carries no CustomerId, the activity creates a new customer.
            EntityData containerData = (EntityData) waproMobileApplication.getContainerData(WindowType.CustomerEdit.getValue());
            Integer customerId = null;
            if (containerData != null) {
                Entity customerEntity = new Entity(EntityType.Customer.getValue());
                customerId = (Integer) containerData.getValue(customerEntity, "CustomerId");

            }

            if (customerId != null) {
                // An existing customer and its attributes are both looked up by the same id.
                _customer = Customer.find(customerId);
                _customerAttributes = CustomerAttributes.find(customerId);
            } else {
                // A new customer gets fresh attribute rows from prepareNew, and the Customer
                // object is initialised by its own prepareNew.
                _customer = new Customer();
                _customerAttributes = CustomerAttributes.prepareNew();
                _customer.prepareNew();
                // Sprawdź czy jest ustawiony numer NIP dla kontrahenta
                NewCustomerSetNIP = ((WaproMobileApplication) getApplication()).NewCustomerNip;
                if (NewCustomerSetNIP.length() > 0) {
                    // czyścimy zmienną, aby nie wywoływało się od razu przy następnym wywołaniu.
                    ((WaproMobileApplication) getApplication()).NewCustomerNip = "";
                    // Runs the whole validation and save chain at once. It fills the name,
                    // classification, group and NIP defaults, and if every check passes it saves
                    // and finishes the activity before the steps below are even built. Otherwise a
                    // warning dialog appears.
                    validateCustomer();

                }
            }

            // Step 1
            _stepBaseInformation = createBaseInformationStep();
            // The ControlLayoutInfo ordinals 1 to 4 set the order of the steps inside the wizard.
            _wizard.addControl(_stepBaseInformation, new ControlLayoutInfo(1, null));

            // step 2
            _stepAddress = createAddressStep();
            _wizard.addControl(_stepAddress, new ControlLayoutInfo(2, null));

            // Step 3
            if (canShowPage()) {
                // Without trade access this step is never created, and LastWizardStep drops to 1
                // so the summary opens from the address step.
                _stepTrade = createTradeStep();
                _wizard.addControl(_stepTrade, new ControlLayoutInfo(3, null));
            } else
                LastWizardStep = 1;

            // Step 4
            _stepEnd = createEndStep();
            // Marks the confirmation step as the final one. The next-button handler opens the
            // summary before it is reached.
            _stepEnd.setStepType(StepType.End);
            _wizard.addControl(_stepEnd, new ControlLayoutInfo(4, null));

            // Registered after all steps are added, and afterInitialize runs last so the wizard
            // sees the complete step list.
            _wizard.setOnSwitchToNextClicked(_switchToNextClicked);
            _wizard.afterInitialize();
            _wizard.requestFocus();

        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Places the wizard in a vertical LinearLayout that fills the window and registers the save
     * and end callbacks. Those callbacks are field initialisers, so they already exist when
     * onCreate calls this method.
     */
    private void initializeWizard() {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams linearLayoutParams =
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(linearLayoutParams);


        _wizard = new Wizard(this);
        _wizard.setMenuCancelIcon(ContextCompat.getDrawable(this, R.drawable.ico_cancel));
        _wizard.setOnSaveClicked(_saveClicked);
        _wizard.setOnEndClicked(_endClicked);

        linearLayout.addView(_wizard);
        setContentView(linearLayout);
    }

    /**
     * Returns at once with a Toast when there is no connected active network. Otherwise it sends a
     * SOAP 1.1 checkVat request for the given VAT number and country code to the EU VIES service
     * on a new thread. A returned body sets ViesStatus to 1 when "valid" reads "true" and to 0
     * otherwise, and either way stores the request date text.
     */
    private void createSoapRequestWithWSDLForVies(String VatNumber, String CountryCode) {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that case also counts
        // as offline.
        boolean netInfo = conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isConnected();

        if (!netInfo) {
            Toast.makeText(_context, "Brak połączenia z siecią", Toast.LENGTH_LONG).show();
            return;
        }

        Runnable myRunnable = new Runnable() {

            @Override
            public void run() {
                // Namespace and operation name of the checkVat call. The two parameters are
                // attached under the names countryCode and vatNumber.
                SoapObject request = new SoapObject("urn:ec.europa.eu:taxud:vies:services:checkVat:types", "checkVat");
                request.addProperty("countryCode", CountryCode);
                request.addProperty("vatNumber", VatNumber);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.bodyOut = request;
                envelope.encodingStyle = "http://www.w3.org/2003/05/soap-encoding";
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE httpTransport = new HttpTransportSE("https://ec.europa.eu/taxation_customs/vies/services/checkVatService");

                try {
                    // The call uses an empty SOAP action. If the call throws, the exception is
                    // dropped and bodyIn is what the check below inspects.
                    httpTransport.call("", envelope);
                } catch (Exception e) {

                }
                SoapObject response = (SoapObject) envelope.bodyIn;

                // If no body arrived, the customer's VIES fields keep their previous values.
                if (envelope.bodyIn != null) {
                    // Only the exact text "true" counts as a valid number; every other value goes
                    // to the else branch.
                    if (Objects.equals(((SoapObject) envelope.bodyIn).getPropertyAsString("valid"), "true")) {

                        try {
                            // data sprawdzenia bez strefy czasowej (tekst przed znakiem +)
                            _customer.setViesStatus(1);
                            // Worked case: "A+B" becomes "AendB", and splitting on "end" keeps
                            // "A". Text without a '+' is stored whole.
                            _customer.setViesCheckDateCode(((SoapObject) envelope.bodyIn).getPropertyAsString("requestDate").replace("+", "end").split("end")[0]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else {
                        try {
                            // data sprawdzenia bez strefy czasowej (tekst przed znakiem +)
                            _customer.setViesStatus(0);
                            _customer.setViesCheckDateCode(((SoapObject) envelope.bodyIn).getPropertyAsString("requestDate").replace("+", "end").split("end")[0]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

            }
        };
        // The lookup runs off the UI thread, and _thread keeps the reference to it.
        _thread = new Thread(myRunnable);
        _thread.start();
    }


    /**
     * Builds a page with the main data group, a remarks group and an optional group of additional
     * attribute fields. Row positions inside each group come from the position counter. If
     * something fails, the exception is reported and the step is returned with whatever was added
     * before the failure.
     */
    private Step createBaseInformationStep() {

        // Create step
        Step stepBaseInformation =
                WizardHelper.createStep(this, StepBaseInformationTitle, StepBaseInformationTitle);

        try {
            ControlLayoutInfo pageLayoutInfo = new ControlLayoutInfo(1, null);

            // Page
            Panel panelPage = WizardHelper.createPagePanel(this);

            // group
            Panel panelGroup = WizardHelper.createGroupPanel(this);

            // Each control takes the current position and the counter advances after it, so the
            // rows stay consecutive and in source order.
            int position = 1;

            // Skrót *
            TextBox textBoxName = WizardHelper.addTextBoxControl(this,
                    panelGroup,
                    position,
                    _customer,
                    "Name",
                    NameLabel,
                    true,
                    true,
                    true
            );
            // When the name field loses focus and the customer has the CustomerNew status with an
            // empty full name, Name is copied into FullName. Example: typing "ABC" as the name of
            // a new customer leaves FullName as "ABC".
            textBoxName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        if (_customer.getStatus().equals(CustomerStatus.CustomerNew.getValue())) {
                            if (_customer.getFullName() == null || _customer.getFullName().length() == 0) {
                                try {
                                    if (_customer.getName() != null) {
                                        _customer.setFullName(_customer.getName());
                                    }
                                } catch (Exception e) {
                                    ExceptionHandler.handleException(e);
                                }
                            }
                        }
                    }
                }
            });
            position++;

            // Nazwa *
            WizardHelper.addTextBoxControl(this,
                    panelGroup,
                    position,
                    _customer,
                    "FullName",
                    FullNameLabel,
                    true,
                    true,
                    true
            );
            position++;

            // Klasyfikacja *
            WizardHelper.addRepositoryComboBoxControl(this,
                    panelGroup,
                    position,
                    _customer,
                    "ClassificationId",
                    RepositoryType.CustomerClassificationList,
                    ClassificationLabel,
                    "Name",
                    "ClassificationId",
                    true,
                    null,
                    true
            );
            position++;

            // PESEL
            TextBox textBoxPesel = WizardHelper.addTextBoxControl(this,
                    panelGroup,
                    position,
                    _customer,
                    "Pesel",
                    PeselLabel,
                    false,
                    true,
                    true
            );
            // The PESEL, NIP and REGON fields open a numeric keyboard; nothing else here restricts
            // what they accept.
            textBoxPesel.setKeyboardType(KeyboardType.Numeric);
            position++;

            // NIP
            TextBox textBoxNip = WizardHelper.addTextBoxControl(this,
                    panelGroup,
                    position,
                    _customer,
                    "Nip",
                    NipLabel,
                    false,
                    true,
                    true
            );
            textBoxNip.setKeyboardType(KeyboardType.Numeric);
            position++;

            // Regon
            TextBox textBoxRegon = WizardHelper.addTextBoxControl(this,
                    panelGroup,
                    position,
                    _customer,
                    "Regon",
                    RegonLabel,
                    false,
                    true,
                    true
            );
            textBoxRegon.setKeyboardType(KeyboardType.Numeric);
            position++;

            // Each country label pairs with the id at the same index, 0 to 32. Both arrays must
            // keep the same length and order.
            String[] nazwyKraju = {"PL - Polska", "AT - Austria", "BE - Belgia", "BG - Bulgaria", "BR - Bulgaria_BR", "HR - Chorwacja", "CY - Cypr", "CZ - Czechy", "DK - Dania", "EE - Estonia", "FI - Finlandia", "FR - Francja", "GR - Grecja", "EL - Grecja_EL", "ES - Hiszpania", "NL - Holandia", "IE - Irlandia", "JAP - Japonia", "LT - Litwa", "LU - Luksemburg", "LV - Łotwa", "MT - Malta", "DE - Niemcy", "PT - Portugalia", "RO - Rumunia", "SK - Slowacja", "SI - Slowienia", "SE - Szwecja", "EU - Unia Europejska", "USA", "HU - Węgry", "GB - Wielka Brytania", "IT - Włochy"};
            Integer[] idKraju = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32};
            ComboBox comboBox = WizardHelper.addComboBoxControl(this,
                    panelGroup,
                    position,
                    _customer,
                    "CountryCode",
                    "Kod kraju",
                    nazwyKraju,
                    idKraju,
                    false,
                    true,
                    true
            );

            // New records, and records without a country code, get the first entry, id 0,
            // selected.
            if (_customer.getStatus().intValue() == DocumentStatus.KNew.getValue() || _customer.getCountryCode() == null || _customer.getCountryCode().equals("")) {
                comboBox.setSelectedObject(0);
            }
            comboBox.clear();

            position++;

            // Set here so the Toasts in the VIES listener and in createSoapRequestWithWSDLForVies
            // have a context.
            _context = CustomerEditActivity.this;

            // Odbiorca
            CheckBox CheckBoxOdb = WizardHelper.addCheckBoxControl(this,
                    panelGroup,
                    position,
                    _customer,
                    "isRecipient",
                    RecipientLabel);
            position++;

            // Dostawca
            CheckBox CheckBoxDos = WizardHelper.addCheckBoxControl(this,
                    panelGroup,
                    position,
                    _customer,
                    "isSupplier",
                    SupplierLabel);
            position++;

            // Extra checkbox that starts a VAT number check in the VIES system. It is not bound to
            // any property of _customer.
            _checkBoxViesCheck = WizardHelper.addAdditionalCheckBoxControl(this, panelGroup, position, "Kontrahent UE (Sprawdź numer VAT w systemie VIES)");

            _checkBoxViesCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Only checking reacts. When NIP and country code are both non-empty, the
                    // lookup starts with getNipl. With a NIP but no country code the user sees
                    // "Brak kodu kraju"; with no NIP the user sees "Brak NIP" whatever the code.
                    // Either failure unchecks the box, and that second event does nothing because
                    // isChecked is false.
                    if (isChecked) {
                        if (_customer.getNip() != null && !Objects.equals(_customer.getNip(), "") &&

                                _customer.getCountryCode() != null && !Objects.equals(_customer.getCountryCode(), "")) {
                            createSoapRequestWithWSDLForVies(_customer.getNipl(),
                                    _customer.getCountryCode());
                            _checkBoxViesCheck.setHardEnabled(true);
                        } else {
                            // komunikaty bledu
                            if (_customer.getNip() != null && !Objects.equals(_customer.getNip(), "")
                            ) {
                                if (_customer.getCountryCode() == null || Objects.equals(_customer.getCountryCode(), "")) {
                                    Toast.makeText(_context, "Brak kodu kraju", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(_context, "Brak NIP", Toast.LENGTH_LONG).show();
                            }

                            _checkBoxViesCheck.setChecked(false);
                        }
                    }
                }
            });
            position++;

            // Grupa cenowa *
            WizardHelper.addRepositoryComboBoxControl(this,
                    panelGroup,
                    position,
                    _customer,
                    "GroupId",
                    RepositoryType.CustomerGroupList,
                    GroupLabel,
                    "Name",
                    "GroupId",
                    true,
                    null,
                    true
            );
            position++;

            // In the taxpayer choice, id 0 stands for PESEL and id 1 for NIP.
            String[] names = {"PESEL", "NIP"};
            Integer[] ids = {0, 1};

            // Podlega ewidencji *
            WizardHelper.addComboBoxControl(this,
                    panelGroup,
                    position,
                    _customer,
                    "TaxPayer",
                    TaxPayerLabel,
                    names,
                    ids,
                    true
            );
            position++;

            // enable / disable CheckBoxOdb /// CheckBoxDos - checkboxes
            if (((WaproMobileApplication) getApplication()).RequestRecipient) {
                ((WaproMobileApplication) getApplication()).RequestRecipient = false;
                CheckBoxOdb.setChecked(true);
                CheckBoxOdb.setEnabled(false);
                _customer.setisRecipient(true);
            }
            if (((WaproMobileApplication) getApplication()).RequestSupplier) {
                ((WaproMobileApplication) getApplication()).RequestSupplier = false;
                CheckBoxDos.setChecked(true);
                CheckBoxDos.setEnabled(false);
                _customer.setisSupplier(true);
            }

            // Domyślny rodzaj wizyty
            ComboBox comboBoxRouteKind = WizardHelper.addRepositoryComboBoxControl(this,
                    panelGroup,
                    position,
                    _customer,
                    "RouteKindId",
                    RepositoryType.RouteKindList,
                    RouteKindLabel,
                    "RouteName",
                    "RouteKindId",
                    true,
                    null,
                    true
            );
            // Clearing is switched off, so once a route kind is shown it cannot be removed.
            comboBoxRouteKind.setEnableClear(false);

            // add group panel to page
            panelPage.addControl(panelGroup, new ControlLayoutInfo(2, null));

            // Dodaj naglowek "Uwagi"
            panelPage.addControl(WizardHelper.createGroupLabel(this, LabelRemarksTitle), new ControlLayoutInfo(3, null));

            // Uwagi
            Panel panelRem = WizardHelper.createGroupPanel(this);

            // restart position to 1
            position = 1;

            // Wyroznik
            WizardHelper.addTextBoxControl(this,
                    panelRem,
                    position,
                    _customer,
                    "DistinguishFeat",
                    DistinguishFeatureLabel,
                    false,
                    true,
                    true
            );
            position++;

            // Uwagi
            WizardHelper.addMultiLineTextBoxControl(this,
                    panelRem,
                    position,
                    _customer,
                    "Remarks",
                    RemarksLabel,
                    3,
                    false
            );
            position++;

            // Pokazuj ostrzeżenie przy wyborze
            WizardHelper.addCheckBoxControl(this,
                    panelRem,
                    position,
                    _customer,
                    "isShowWarning",
                    ShowWarningLabel);
            position++;

            // Tekst ostrzeżenia
            WizardHelper.addMultiLineTextBoxControl(this,
                    panelRem,
                    position,
                    _customer,
                    "Warning",
                    WarningLabel,
                    3,
                    false
            );

            // add remarks panel to page
            panelPage.addControl(panelRem, new ControlLayoutInfo(4, null));

            // additional fields
            if ((_customerAttributes != null) && (_customerAttributes.getSize() > 0)) {
                Panel panelAdd = null;

                for (int i = 0; i < _customerAttributes.getSize(); i++) {

                    AttributeType attributeType = null;
                    String name = null;
                    TextBox textBox = null;
                    DatePickerView datePicker = null;

                    name = _customerAttributes.getName(i);

                    // A missing name falls back to "Pole" plus the sequence; a null name with
                    // sequence 3 shows as "Pole3".
                    if (name == null)
                        name = "Pole" + _customerAttributes.getSequence(i);

                    attributeType = _customerAttributes.getAttributeType(i);
                    BasePersistanceEntityElement baseEntityElement = _customerAttributes.getEntityElement(i);
                    if (canShowItem(_customerAttributes.getSequence(i))) {
                        if (panelAdd == null) {

                            // header
                            panelPage.addControl(WizardHelper.createGroupLabel(this, "Pola dodatkowe"), new ControlLayoutInfo(5, null));

                            // panel
                            panelAdd = WizardHelper.createGroupPanel(this);

                            // add to page
                            panelPage.addControl(panelAdd, new ControlLayoutInfo(6, null));
                        }

                        // Numeric, hyperlink and text attributes get a text box limited to 100
                        // characters. Choice attributes get a combo of their detail entries, and
                        // Date attributes get a text box driven by a date picker. Any other type
                        // adds no control.
                        switch (attributeType) {
                            case Integer:
                            case Real:
                            case Hyperlink:
                            case Text:
                                textBox = WizardHelper.addTextBoxControl(this,
                                        panelAdd,
                                        i + 1,
                                        baseEntityElement,
                                        "Value",
                                        name,
                                        false,
                                        true,
                                        true
                                );
                                // The attribute type is stored as the tag, for use by the click
                                // handling, as the line's own comment says.
                                textBox.setTag(attributeType); // informacja do OnClick
                                textBox.setMaxLength(100);
                                break;
                            case Choice:
                                // find choices
                                List<AttributeDetail> attributeDetailList =
                                        new AttributeDetailRepository(null).getAttributeDetailList(
                                                new EntityIdentity("AttributeId", Integer.valueOf(_customerAttributes.getId(i))));

                                // A choice attribute without detail entries gets no control, but
                                // its header may already have been added.
                                if (attributeDetailList.size() == 0)
                                    break;
                                List<String> attributeNames = new ArrayList<>();
                                List<Integer> attributeIds = new ArrayList<>();

                                for (AttributeDetail attributeDetail : attributeDetailList) {
                                    attributeNames.add(attributeDetail.getName());
                                    attributeIds.add(attributeDetail.getAttributeDetailId());
                                }

                                WizardHelper.addComboBoxControl(this,
                                        panelAdd,
                                        i + 1,
                                        baseEntityElement,
                                        "Value",
                                        name,
                                        attributeNames.toArray(new String[0]),
                                        attributeIds.toArray(new Integer[0]),
                                        false,
                                        true,
                                        true
                                );
                                break;
                            case Date:
                                // This picker is never added to the panel. It is handed to
                                // AttributeTextChangedListener below, which opens it when the text
                                // box is clicked, and setShouldZeroTime is set on it.
                                datePicker = new DatePickerView(this);
                                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                datePicker.setLayoutParams(params);
                                datePicker.setDialogMode(true);
                                datePicker.setLabelText(name);
                                datePicker.setShouldZeroTime(true);

                                textBox = WizardHelper.addTextBoxControl(this,
                                        panelAdd,
                                        i + 1,
                                        baseEntityElement,
                                        "Value",
                                        name,
                                        false,
                                        true,
                                        true
                                );
                                textBox.setTag(attributeType); // informacja do OnClick
                                textBox.setMaxLength(100);
                                break;
                            default:
                                break;
                        }
                    }
                    // textBox and datePicker are declared inside the loop, so this block only sees
                    // controls made in this iteration. Choice and skipped attributes leave textBox
                    // null.
                    if (textBox != null) {
                        if (attributeType == AttributeType.Integer)
                            textBox.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                        else if (attributeType == AttributeType.Real)
                            textBox.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        else if (attributeType == AttributeType.Date) {
                            // The date text box cannot take focus, so the value can only change
                            // through the picker the click listener opens.
                            textBox.setFocusable(false);
                            textBox.setOnClickListener(new AttributeTextChangedListener(textBox, datePicker));
                        }
                    }
                }
            }
            // add page to step
            stepBaseInformation.addControl(panelPage, pageLayoutInfo);

        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }

        return stepBaseInformation;
    }

    /**
     * Only sequences 1 to 10 can be shown. Each one maps to the access code numbered sequence +
     * 100; for example sequence 4 needs modify rights on code 104, and sequence 11 is always
     * hidden.
     */
    private boolean canShowItem(int sequence) throws Exception {
        // wartosci 1-10
        if ((sequence < 1) || (sequence > 10))
            return false;

        AccessCode accessCode = AccessCode.getType(sequence + 100);

        AccessDefinitionRepository repository = new AccessDefinitionRepository(null);

        boolean result = repository.CheckAccessDefinition(accessCode, AccessRange.KModyfikacja, null, null);

        return result;
    }

    /**
     * The seven address controls sit at fixed positions 1 to 7 with no counter, so inserting a row
     * means renumbering the ones after it. Errors are reported and the step is still returned.
     */
    private Step createAddressStep() {
        // step
        Step stepAddress = WizardHelper.createStep(this, StepAddressTitle, StepAddressTitle);

        try {
            // group panel
            Panel panelAddress = WizardHelper.createGroupPanel(this);

            // Miasto
            WizardHelper.addTextBoxControl(this,
                    panelAddress,
                    1,
                    _customer,
                    "City",
                    CityLabel,
                    false,
                    true,
                    true
            );

            // Kod pocztowy
            WizardHelper.addTextBoxControl(this,
                    panelAddress,
                    2,
                    _customer,
                    "PostalCode",
                    PostalCodeLabel,
                    false,
                    true,
                    true
            ).setKeyboardType(KeyboardType.Numeric);

            // Ulica
            WizardHelper.addTextBoxControl(this,
                    panelAddress,
                    3,
                    _customer,
                    "Street",
                    StreetLabel,
                    false,
                    true,
                    true
            );

            // Numer lokalu
            WizardHelper.addTextBoxControl(this,
                    panelAddress,
                    4,
                    _customer,
                    "LocumNumber",
                    LocumNumberLabel,
                    false,
                    true,
                    false
            );

            // Województwo
            WizardHelper.addRepositoryComboBoxControl(this,
                    panelAddress,
                    5,
                    _customer,
                    "RegionId",
                    RepositoryType.CountryRegion,
                    RegionLabel,
                    "Name",
                    "RegionId",
                    true,
                    null,
                    true
            );

            // email
            WizardHelper.addTextBoxControl(this,
                    panelAddress,
                    6,
                    _customer,
                    "Email",
                    EmailLabel,
                    false,
                    true,
                    false
            ).setKeyboardType(KeyboardType.Email);

            // Strona www
            WizardHelper.addTextBoxControl(this,
                    panelAddress,
                    7,
                    _customer,
                    "Homepage",
                    HomePageLabel,
                    false,
                    true,
                    false
            ).setKeyboardType(KeyboardType.Url);

            // add page to step
            stepAddress.addControl(panelAddress, new ControlLayoutInfo(1, null));

        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }

        return stepAddress;
    }

    /**
     * The payer picker lists customers sorted by name in ascending order. It is filtered by
     * classification, customer type and price group, and customerFilters and customerLinkedColumns
     * are parallel lists: the filter at index k applies to the column at index k. Payment and lock
     * settings follow in their own groups.
     */
    private Step createTradeStep() {
        // create step
        Step stepTrade = WizardHelper.createStep(this, StepTradeTitle, StepTradeTitle);

        try {

            // layout page
            ControlLayoutInfo pageLayoutInfo = new ControlLayoutInfo(1, null);

            // Page
            Panel panelPage = WizardHelper.createPagePanel(this);

            // group
            Panel panelGroup = WizardHelper.createGroupPanel(this);

            // create filters
            List<IControl> customerFilters = new ArrayList<IControl>();
            List<String> customerLinkedColumns = new ArrayList<String>();

            // Klasyfikacja
            IControl classificationFilter =
                    BusinessFilterFactory.createComboFilter(this,
                            RepositoryType.CustomerClassificationList,
                            FilterCustomerClassificationLabel,
                            "Name",
                            "ClassificationId");
            customerFilters.add(classificationFilter);
            customerLinkedColumns.add("ClassificationId");

            // Typ kontrahenta
            IControl typeFilter =
                    BusinessFilterFactory.createCustomerTypeFilter(
                            this,
                            FilterCustomerTypeLabel,
                            "Name",
                            "CustomerTypeId"
                    );
            customerFilters.add(typeFilter);
            customerLinkedColumns.add("CustomerTypeId");

            // Grupa cenowa
            IControl groupFilter =
                    BusinessFilterFactory.createComboFilter(this,
                            RepositoryType.CustomerGroupList,
                            FilterCustomerGroupLabel,
                            "Name",
                            "GroupId");
            customerFilters.add(groupFilter);
            customerLinkedColumns.add("GroupId");

            List<SortSpecification> customerSortDescription = new ArrayList<SortSpecification>();
            customerSortDescription.add(new SortSpecification(new ElementDescription("Name"), SortDirection.Ascending));

            // Płatnik
            WizardHelper.addRepositoryMultiRowComboBoxControl(this,
                    panelGroup,
                    1,
                    _customer,
                    "PayerId",
                    RepositoryType.CustomerList,
                    PayerLabel,
                    "Name",
                    "CustomerId",
                    EntityType.Customer,
                    false,
                    customerFilters,
                    customerLinkedColumns,
                    null,
                    customerSortDescription,
                    true
            );

            // Forma płatności *
            boolean paymentFormEnabled = true;
            boolean termReceivablesEnabled = true;

            // When the payment audit parameter is on and the customer has the CustomerAccepted
            // status, the payment form and receivables term become read-only. Any other status, or
            // the parameter being off, leaves both editable.
            boolean isPaymentAuditEnabled = ParameterManager.getBoolean(ParameterType.AuditOfPayments);

            if (isPaymentAuditEnabled && _customer.getStatus().equals(CustomerStatus.CustomerAccepted.getValue())) {
                paymentFormEnabled = false;
                termReceivablesEnabled = false;
            }

            WizardHelper.addRepositoryComboBoxControl(this,
                    panelGroup,
                    2,
                    _customer,
                    "DefPaymentFormId",
                    RepositoryType.PaymentFormListActive,
                    PaymentFormLabel,
                    "Name",
                    "PaymentFormId",
                    true,
                    null,
                    paymentFormEnabled
            );

            // Termin spłaty należnosci *
            WizardHelper.addNumericTextBoxControl(
                    this,
                    panelGroup,
                    3,
                    _customer,
                    "TermReceivables",
                    TermReceivablesLabel,
                    termReceivablesEnabled
            ).setMinValue(BigDecimal.ZERO);

            // Termin spłaty zobowiązań *
            WizardHelper.addNumericTextBoxControl(
                    this,
                    panelGroup,
                    4,
                    _customer,
                    "TermLiabilities",
                    TermLiabilitiesLabel,
                    true
            ).setMinValue(BigDecimal.ZERO);

            // Domyślny rabat/narzut
            WizardHelper.addNumericTextBoxControl(
                    this,
                    panelGroup,
                    5,
                    _customer,
                    "DefDiscount",
                    DefDiscountLabel,
                    true,
                    2,
                    false,
                    true);

            // Zgoda na przetwarzanie danych osobowych
            WizardHelper.addCheckBoxControl(this,
                    panelGroup,
                    6,
                    _customer,
                    "isPersDataAgreement",
                    PersDataAgreementLabel);

            // add group to page
            panelPage.addControl(panelGroup, new ControlLayoutInfo(2, null));

            // add label blockade
            panelPage.addControl(WizardHelper.createGroupLabel(this, LabelBlockadeTitle), new ControlLayoutInfo(3, null));

            // BLOKADY
            Panel panelBlock = WizardHelper.createGroupPanel(this);

            // The blockade group numbers its rows with its own counter, which starts again at 1.
            int position = 1;

            // Blokuj obrot magazynowy
            CheckBox checkBoxIsWarehouseLock = WizardHelper.addCheckBoxControl(this,
                    panelBlock,
                    position,
                    _customer,
                    "isWarehouseLock",
                    IsWarehouseLockLabel);
            // This checkbox is always disabled here, so the value can only be displayed, never
            // changed in this wizard.
            checkBoxIsWarehouseLock.setEnabled(false); // blokuj obroty
            position++;

            // Kredyt kupiecki
            WizardHelper.addNumericTextBoxControl(this,
                    panelBlock,
                    position,
                    _customer,
                    "TradeCredit",
                    TradeCreditLabel,
                    true,
                    2,
                    false,
                    true
            );
            position++;

            // dni po terminie
            WizardHelper.addNumericTextBoxControl(this,
                    panelBlock,
                    position,
                    _customer,
                    "DaysDelay",
                    DaysDelayLabel,
                    false
            );
            position++;

            // A lock id is its position in lockNames, so 0 means no block and 5 means blocking
            // when the limit is exceeded or any receivable is overdue.
            String[] lockNames = {DontBlockText, BlockAlwaysText, BlockOverdueText, BlockOverdueLimitText, BlockAllOverLimitText, BlockAllOverLimitOrOverdueText};
            Integer[] lockIds = {0, 1, 2, 3, 4, 5};

            // Blokada
            WizardHelper.addComboBoxControl(this,
                    panelBlock,
                    position,
                    _customer,
                    "SaleLock",
                    SaleLockLabel,
                    lockNames,
                    lockIds,
                    false
            ).setEnableClear(false);

            // add to page
            panelPage.addControl(panelBlock, new ControlLayoutInfo(4, null));

            // add page to step
            stepTrade.addControl(panelPage, pageLayoutInfo);

        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }

        return stepTrade;
    }

    /**
     * The confirmation page shows a customer card image and the customer's FullName in a label
     * bound to that property.
     */
    private Step createEndStep() {
        // create step
        Step stepEnd = WizardHelper.createStep(this, StepEndTitle, StepEndTitle);

        try {
            // panel
            Panel panelEnd = WizardHelper.createGroupPanel(this);

            // add image
            WizardHelper.addImageView(this, panelEnd, 1, R.drawable.ico_customer_card_end);

            // add label
            WizardHelper.addLabelControl(this, panelEnd, 2, _customer, "FullName");

            // add page to step
            stepEnd.addControl(panelEnd, new ControlLayoutInfo(2, null));

        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }

        return stepEnd;
    }

    /**
     * The wizard's save button runs the same validation chain as a confirmed summary.
     */
    private final OnSaveClicked _saveClicked = new OnSaveClicked() {
        @Override
        public void saveClicked() throws Exception {
            validateCustomer();
        }
    };

    /**
     * Stages run in order, and the first one that fails shows a dialog and stops. The name and NIP
     * uniqueness checks apply only to new customers, so an edited customer goes straight to the
     * NIP validity check. A dialog's accept button resumes the chain at the stage after the one
     * that failed, and saveCustomer runs only when every stage passes.
     */
    protected void validateCustomer() throws Exception {
        boolean sprawdzNIP = true;
        boolean sprawdzNip = true;

        // Prefill runs only for a new entity that arrived with a NIP from the application. It
        // gives the customer a generated name plus the smallest classification and group ids so
        // the later checks can pass.
        if (NewCustomerSetNIP.length() > 0 && _customer.getState() == EntityState.New) {
            try {
                // Nadanie kolejnej nazwy, aby sprawdzenie unikalności przeszło poprawnie.
                Integer customerIndex = (Integer) DatabaseQueryHelper.ExecuteScalar("SELECT Max(CustomerId) FROM dbo_Customer");
                // Example: if the highest CustomerId is 41, the name becomes "Kontrahent 42".
                _customer.setName("Kontrahent " + (customerIndex.intValue() + 1));

                Integer minParam = (Integer) DatabaseQueryHelper.ExecuteScalar("select Min(ClassificationId) from dbo_CustomerClassification");
                _customer.setClassificationId(minParam);

                minParam = (Integer) DatabaseQueryHelper.ExecuteScalar("select Min(GroupId) from dbo_CustomerGroup");
                _customer.setGroupId(minParam);


                _customer.setFullName(_customer.getName());
            } catch (Exception ex) {
            }

            //NIP do kontrahenta
            _customer.setNip(NewCustomerSetNIP);
            _customer.setNipl(NewCustomerSetNIP);

            // Cleared here so a later save does not prefill the fields again.
            NewCustomerSetNIP = "";
        }

        if (_customer.getState() == EntityState.New) {
            // The call returns -1 when no other customer has this name, and otherwise the id of
            // the existing customer, which the dialog needs so it can open that customer.
            int existingCustomerId = _customer.isUniqueTextValue("Name", _customer.getName(), "");
            sprawdzNIP = existingCustomerId == -1;
            if (!sprawdzNIP)
                showInvalidCustomerAskDialog(existingCustomerId);
        }

        if (sprawdzNIP && _customer.getState() == EntityState.New) {
            // A new customer is checked against the NIPL column only after its name has passed.
            int result = _customer.isUniqueTextValue("NIPL", _customer.getNipl(), "-");
            sprawdzNIP = result == -1;
            if (!sprawdzNIP)
                showInvalidCustomerDialog(String.format(NipExistsMessage, _customer.getNipl()), _acceptNipExistsListener);
        }

        // If either uniqueness check failed, isNipValid is skipped, so at most one dialog opens
        // per call.
        sprawdzNip = sprawdzNIP ? isNipValid() : sprawdzNIP;

        if (sprawdzNip)
            saveCustomer();
    }

    /**
     * The user accepted a duplicate NIP. The shared dialog closes, then the NIP validity check
     * runs; if the NIP is invalid the same dialog object comes back with the wrong-NIP question,
     * and otherwise the customer is saved.
     */
    private OnClickListener _acceptNipExistsListener = new OnClickListener() {
        @Override
        public boolean onClick(View view) {
            try {
                _dialogCustomerInvalid.closeDialog();
                if (isNipValid())
                    saveCustomer();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }

            return true;
        }
    };

    /**
     * Shows the wrong-NIP question when Customer.isNipValid fails and returns the result, so
     * callers save only on true.
     */
    private boolean isNipValid() throws Exception {
        boolean result = _customer.isNipValid();
        if (!result)
            showInvalidCustomerDialog(String.format(WrongNipMessage, _customer.getNipl()), _acceptWrongNipListener);
        return result;
    }

    /**
     * The user chose to save despite an invalid NIP, so the customer is saved with no further
     * checks.
     */
    private OnClickListener _acceptWrongNipListener = new OnClickListener() {
        @Override
        public boolean onClick(View view) {
            try {
                _dialogCustomerInvalid.closeDialog();
                saveCustomer();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }

            return true;
        }
    };

    /**
     * "Przejdź" loads the customer with the duplicate name, registers it under the CustomerCard
     * key with IsReview true, opens that card and finishes this activity without saving. The back
     * button leaves the user in the wizard.
     */
    private void showInvalidCustomerAskDialog(int customerId) throws Exception {
        if (_dialogCustomerInvalid == null)
            _dialogCustomerInvalid = new MessageDialog();
        MessageDialog dialog = _dialogCustomerInvalid;

        dialog.createDialog(this, WarningTitle, CustomerExistsMessage2, R.drawable.toast_warning_ico);
        dialog.setActionButtonText("Przejdź");
        dialog.setCancelButtonText(getString(R.string.BackText));
        dialog.setActionButtonListener(new OnClickListener() {
            @Override
            public boolean onClick(View view) throws Exception {
                Customer currentCustomer = Customer.find(customerId);

                WaproMobileApplication waproMobileApplication = (WaproMobileApplication) getApplication();

                EntityData containerData = new EntityData();

                Entity containerEntity = new Entity(EntityType.Customer.getValue());

                containerData.addEntityElement(containerEntity, currentCustomer);

                containerData.setValue(containerEntity, "IsReview", true);

                containerData.setValue(containerEntity, "Title", getString(R.string.CustomerReviewTitle));
                containerData.setValue(containerEntity, "StepsCount", 4);
                containerData.setValue(containerEntity, "CurrentStepIndex", 3);

                waproMobileApplication.addContainerData(WindowType.CustomerCard.getValue(), containerData);

                waproMobileApplication.startActivity(WindowType.CustomerCard);

                CustomerEditActivity.this.finish();

                return false;
            }
        });
        dialog.showDialog();
    }

    /**
     * With no okAction the dialog is informational and has a single blue "Zamknij" button. With an
     * okAction it asks "Tak"/"Nie", and only "Tak" runs the action.
     */
    private void showInvalidCustomerDialog(String message, OnClickListener okAction) throws Exception {
        if (okAction == null) // ok action
        {
            if (_dialogCustomerInvalid == null)
                _dialogCustomerInvalid = new MessageDialog();
            MessageDialog dialog = _dialogCustomerInvalid;
            dialog.createDialog(this, WarningTitle, message);
            dialog.setCancelButtonText("Zamknij");
            dialog.setCancelButtonStyle(ButtonStyle.Blue);
            dialog.showDialog();
        } else {
            if (_dialogCustomerInvalid == null)
                _dialogCustomerInvalid = new MessageDialog();
            MessageDialog dialog = _dialogCustomerInvalid;
            dialog.createDialog(this, WarningTitle, message);
            dialog.setCancelButtonText("Nie");
            dialog.setActionButtonText("Tak");
            dialog.setActionButtonListener(okAction);
            dialog.showDialog();
        }
    }

    /**
     * The save flag is ignored: the end button always closes the wizard without saving.
     */
    private OnEndClicked _endClicked = new OnEndClicked() {

        @Override
        public void endClicked(boolean save) {
            cancelWizard(false);
        }
    };

    /**
     * Only a RESULT_OK answer for the CUSTOMER_SUMMARY request is handled. A cancelWizard extra of
     * true closes without saving, and a false or missing extra runs validation and saving. Any
     * other result leaves the wizard open where it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == FakeStepType.CUSTOMER_SUMMARY.getValue()) {
                if (resultCode == RESULT_OK) {
                    boolean result = data != null ? data.getBooleanExtra("cancelWizard", false) : false;
                    if (result)
                        cancelWizard(false);
                    else
                        validateCustomer();
                }
            }
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Clears the wizard, then closes the activity without setting a result.
     */
    private void cancelWizard(boolean saved) {
        _wizard.clear();
        finish();
    }

    /**
     * Whether the customer is new is read before persist, so it reflects the state the customer
     * had while being edited. The customer is persisted first because its id becomes the
     * attributes' SourceId. Only a new customer publishes its name and id to the customers list
     * container data.
     */
    private void saveCustomer() throws Exception {
        boolean isNewCustomer = _customer.getState() == EntityState.New;

        _customer.persist();

        _customerAttributes.setSourceId(_customer.getCustomerId());

        _customerAttributes.persist();

        if (isNewCustomer) {
            this.NewCustomerId = _customer.getCustomerId();

            WaproMobileApplication waproMobileApplication = (WaproMobileApplication) getApplication();

            EntityData containerData = new EntityData();

            // container
            Entity entity = new Entity(EntityType.Customer.getValue());
            containerData.setValue(entity, "CustomerName", _customer.getName());
            containerData.setValue(entity, "CustomerId", _customer.getCustomerId());

            waproMobileApplication.addContainerData(WindowType.CustomersList.getValue(), containerData);
        }

        finish(true);
    }

    /**
     * With true the result is RESULT_OK with a NewCustomerId extra, which is 0 for an existing
     * customer. With false the activity closes without setting a result here.
     */
    public void finish(boolean result) {
        if (result) {
            Intent returnintent = new Intent();
            returnintent.putExtra("NewCustomerId", NewCustomerId);
            setResult(RESULT_OK, returnintent);
        }
        finish();
    }


}
