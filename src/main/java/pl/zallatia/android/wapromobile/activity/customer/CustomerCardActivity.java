/*
 * Shows one customer's card as a set of tabs and runs the actions a user can take on that
 * customer. These actions are edit, delete, anonymise, restore, add contacts and bank accounts,
 * open related document lists, check the VAT number against the EU VIES checkVat SOAP service, and
 * record GPS positions. onCreate reads the customer and its flags from the application's container
 * data for the CustomerCard window and builds the tab pages. Each tab selection then calls
 * fillPage, which moves one shared header view into the chosen page, builds that page's lists on
 * the first visit and only refreshes them later. Opening another window goes through
 * addContainerData and startActivity, and also marks the data as changed, so onResume reloads the
 * customer and rebuilds the header. Geolocation results come back through GpsJobComplete callbacks
 * that post their view updates to the UI thread, and a Handler repeats visit geolocation while the
 * activity is started.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SpannableTextUtils;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.Tab.Tab;
import ZallaTia.Controls.Tab.TabPage;
import ZallaTia.Controls.Tab.TabsStyle;
import ZallaTia.Controls.VerticalSpacer;
import ZallaTia.Data.DataRow;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.FakeStepActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.ConfirmDialog;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.AttributeList;
import pl.zallatia.android.wapromobile.control.CardActivityHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.CustomerAttributes;
import pl.zallatia.android.wapromobile.entity.dictionary.RouteKind;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.gps.GeoloactionDefinition;
import pl.zallatia.android.wapromobile.entity.gps.GeolocationExecutionPoint;
import pl.zallatia.android.wapromobile.entity.gps.GeolocationMode;
import pl.zallatia.android.wapromobile.entity.gps.GeolocationType;
import pl.zallatia.android.wapromobile.entity.gps.GpsJobComplete;
import pl.zallatia.android.wapromobile.entity.gps.GpsSupport;
import pl.zallatia.android.wapromobile.entity.gps.GpsSupportManager;
import pl.zallatia.android.wapromobile.entity.gps.GpsSupportProcessor;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.route.RouteDetailRepository;
import pl.zallatia.android.wapromobile.utils.BinaryService;
import pl.zallatia.android.wapromobile.utils.Validate;
import pl.zallatia.android.wapromobile.utils.manager.GeoManager;

public class CustomerCardActivity extends FakeStepActivity
{
    /**
     * Keys under which the pages are registered with the Tab; getCurrentPage maps each key back to
     * a PageType through isTabSelected, so a page is reachable only if it was added under one of
     * these keys.
     */
    private final String PageInfoName = "INFO";
    private final String PageDetailsName = "DETAIL";
    private final String PageContactName = "CONTACT";
    private final String PageContactPersonsName = "CONTACT_PERSONS";
    private final String PageSaleName = "SALE";
    private final String PageBankAccountsName = "BANK_ACCOUNTS";
    private final String AdditionalData = "ADD_DATA";

    /**
     * Captions shown on the tab indicators, paired one to one with the keys above in
     * prepareTabPages.
     */
    private final String PageInfoTitle = "Aktywności";
    private final String PageDetailsTitle = "Szczegóły";
    private final String PageContactTitle = "Adres";
    private final String PageContactPersonsTitle = "Kontakt";
    private final String PageTradeTitle = "Handel";
    private final String PageBankAccountsTitle = "Konta";
    private final String PageAdditionalData = "Weryfikacja";

    /**
     * List titles handed to CardActivityHelper when the contact persons and bank account lists are
     * built.
     */
    private final String ListContactPersonsTitle = "Osoby kontaktowe";
    private final String ListBankAccountsTitle = "Rachunki bankowe";

    /**
     * Confirmation text shown by askForDelete before a plain deletion.
     */
    private static final String CustomerDeleteMessage = "Czy chcesz usunąć wybranego kontrahenta?";

    /**
     * Confirmation text shown by askForAnonymisation before a plain anonymisation.
     */
    private static final String CustomerAnonymisateMessage = "Czy chcesz dokonać anonimizacji kontrahenta? Ta operacja jest nieodwracalna!";

    /**
     * Toast texts shown when an action is refused because the customer is marked deleted.
     */
    private static final String messageCannotEditCustContact = "Nie można edytować kontaktów usuniętego kontrahenta.";
    private static final String messageCannotEditCustBank = "Nie można edytować kont bankowych usuniętego kontrahenta.";
    private static final String messageCannotViewBills = "Nie można przeglądać rozrachunków usuniętego kontrahenta.";
    private static final String messageCannotEditDocument = "Nie można edytować usuniętego kontrahenta.";

    /**
     * Dialog titles used by the delete, anonymise and restore flows; the delete and anonymise
     * titles are also used for the dialogs that carry the message returned by canDelete.
     */
    private static final String AnonymisateCustomerTitle = "Potwierdzenie anonimizacji";
    private static final String DeleteCustomerTitle = "Potwierdzenie usunięcia";
    private static final String CustomerUnDeleteMessage = "Czy na pewno odzyskać kontrahenta?";
    private static final String CustomerUnDeleteTitle = "Przywracanie kontrahenta";

    /**
     * Captions of the rows in the address page panel; setCustomerGeolocationText picks the update
     * caption when the customer already has coordinates and the record caption otherwise.
     */
    private static final String LOCALIZE_CUSTOMER_ON_MAP = "Lokalizuj kontrahenta na mapie";
    private static final String SAVE_GEOLOCALIZATION = "Lokalizuj pozycję GPS kontrahenta";
    private static final String ACTUALIZE_GEOLOCALIZATION = "Zaktualizuj pozycję GPS kontrahenta";
    private static final String SAVE_VISIT_GEOLOCALIZATION = "Zapisz pozycję GPS wizyty";
    private static final String CHECK_VIES = "Sprawdź VAT w systemie VIES";

    /**
     * Number of tiles createButtonsForCustomGrid considers. Tile index i reads _buttonsIconsId[i]
     * and _buttonsLabels[i] and becomes the button id that doAction switches on, so both arrays
     * need at least this many entries.
     */
    private static final int MAX_BUTTONS_ICONS = 7;
    /**
     * Scaled through DisplayMeasure from a base length of 14, the same way the panels below scale
     * their paddings.
     */
    private static final int _tileHorizontalPadding = DisplayMeasure.getInstance().scalePixelLength(14);
    private static final int _tileVerticalPadding = DisplayMeasure.getInstance().scalePixelLength(14);

    /**
     * Icon ids passed to BinaryService.getDrawable, one per tile index; the value at position i
     * belongs to the tile whose caption is _buttonsLabels[i].
     */
    private final Integer[] _buttonsIconsId = {
            100,
            101,
            102,
            103,
            104,
            105,
            107
    };

    /**
     * The captions referenced here are static compile-time constants declared further down, so
     * they already hold their values when this instance array is built.
     */
    private final String[] _buttonsLabels = {
            TileDocumentTradeDescription,
            TileDocumentOrderDescription,
            TileDocumentOrderProducerDescription,
            TileDocumentWarehouseDescription,
            TileDocumentFinancialDescription,
            TileDocumentBillDescription,
            TileSurveyDescription
    };

    /**
     * Sets every piece of card state to its empty value. The real values arrive in onCreate from
     * the container data, and the GPS interval starts at 10, which timerLocalizeTask reads as
     * minutes.
     */
    public CustomerCardActivity() {
        _pagesFilled = new ArrayList<PageType>();
        _customer = null;
        _customerAttributes = null;
        _tab = null;
        _customerCardHeader = null;
        _localizePanel = null;
        _checkVIESPanel = null;
        _isHeaderFilled = false;
        _isDataChanged = false;
        _contactList = null;
        _bankAccountList = null;
        _addInfo_list = null;
        _gpsSupportCustomer = null;
        _gpsSupportVisit = null;
        _geoTimeInterval = 10;
        timerLocalizeHandler = null;
        customerName = null;
        _isVisit = false;
    }

    private static final String TileDocumentTradeDescription = "Dokumenty\nhandlowe";
    private static final String TileDocumentOrderDescription = "Zamówienia";
    private static final String TileDocumentOrderProducerDescription = "Zamówienia\nzewnętrzne";
    private static final String TileDocumentWarehouseDescription = "Dokumenty\nmagazynowe";
    private static final String TileDocumentFinancialDescription = "Dokumenty\nfinansowe";
    private static final String TileDocumentBillDescription = "Rozrachunki";
    private static final String TileSurveyDescription = "Ankiety";

    private static final String menuBankAccountAddLabel = "Dodaj rachunek bankowy";
    /**
     * This activity itself, set in onCreate; the GPS callbacks cast it to Activity to reach
     * runOnUiThread, and the VIES toasts use it as their context.
     */
    private Context _context;

    /**
     * Id captured in onCreate. It is used to reload the customer, as the filter for the contact
     * and bank account lists, and as the key handed to every child window.
     */
    private Integer _customerId;
    /**
     * Icons that the GPS callbacks colour green or red; each exists only once createLocalizePanel
     * has built its row.
     */
    private ImageView imageWithCustomer;
    private ImageView imageWithVisit;
    /**
     * Created only when the RequestCustomerGeolocation parameter is true.
     */
    private RelativeLayout _geolocalizeCustomerButton;
    private Label _infoLabelGeolocationCustomer;

    /**
     * Menu item ids that onOptionsItemSelected switches on, so they must stay distinct from each
     * other; the bank account entry takes its label from menuBankAccountAddLabel above.
     */
    private static final int MenuCustomerEdit = 100;
    private static final String MenuCustomerEditLabel = "Edytuj";
    private static final int MenuCustomerDelete = 101;
    private static final String MenuCustomerDeleteLabel = "Usuń";
    private static final int MenuCustomerUnDelete = 102;
    private static final String MenuCustomerUnDeleteLabel = "Przywróć";
    private static final int MenuCustomerContactAdd = 200;
    private static final String MenuCustomerContactAddLabel = "Dodaj osobę kontaktową";
    private static final int MenuBankAccountAdd = 300;
    private static final int MenuCustomerAnonymisation = 111;
    private static final String MenuCustomerAnonymisationLabel = "Anonimizuj";

    /**
     * Pages whose lists were already created. fillPage builds a page's content when the page is
     * absent from this list and afterwards only refreshes it, so this list prevents the same list
     * view being added to a container twice.
     */
    private ArrayList<PageType> _pagesFilled;

    /**
     * Current customer, replaced by Customer.find in onResume, in the customer GPS callback and
     * nowhere else, and read by every action on the card.
     */
    private Customer _customer;
    /**
     * Extra attributes shown on the details page; may be null, in which case only the customer is
     * passed to that list.
     */
    private CustomerAttributes _customerAttributes;
    private Tab _tab;
    private AttributeList _addressList;
    /**
     * The single header view. It is inflated once and moved to whichever page is shown, because a
     * view can have only one parent.
     */
    private View _customerCardHeader;
    /**
     * Panels inserted at index 1 of the address and verification pages, right under the header;
     * they are rebuilt whenever the header has to be refilled.
     */
    private View _localizePanel;
    private View _checkVIESPanel;
    /**
     * When false, the next fillPage rewrites the header texts and rebuilds the two panels above;
     * onResume clears it after child windows may have changed the data.
     */
    private boolean _isHeaderFilled;
    private boolean _isDataChanged;
    /**
     * Access repository created on the first canShowButton call and reused for all tile checks.
     */
    private AccessDefinitionRepository _access;
    private MultiRowList _contactList;
    private MultiRowList _bankAccountList;
    private AttributeList _addInfo_list;

    /**
     * Built on the first geolocation request of each kind and reused by later requests.
     */
    private GpsSupport _gpsSupportCustomer ;
    private GpsSupport _gpsSupportVisit ;
    /**
     * Minutes between automatic visit geolocations; isCycleGeolocalize replaces it with the
     * AutomaticGeolocationInterval parameter when that parameter is set.
     */
    private int _geoTimeInterval = 10;
    /**
     * Created only at the end of a successful onCreate; onStart and onStop check it for null, so
     * no timer runs when initialisation failed.
     */
    private Handler timerLocalizeHandler = null;

    /**
     * Name label found by id on the first header fill and kept so that the delete, anonymise and
     * restore handlers can toggle its strike-through.
     */
    private Label customerName = null;
    /**
     * Stays false unless the container data carries an IsVisit value; every visit geolocation
     * feature requires it.
     */
    private  Boolean _isVisit = false;

    /**
     * Fills the newly selected page; nothing happens when no known tab is selected.
     */
    private OnSelectedChanged _selectedChanged = new OnSelectedChanged() {
        @Override
        public void selectedChanged() throws Exception {
            PageType pageType = getCurrentPage();
            if (pageType != null) {
                fillPage(pageType, _customer);
            }
        }
    };

    /**
     * Registered on the contact list only in review mode.
     */
    private OnItemClicked _onContactClicked = new OnItemClicked() {
        @Override
        public void itemClicked(int position) throws Exception {
            showCustomerContactCard();
        }
    };

    /**
     * Registered on the bank account list only in review mode.
     */
    private OnItemClicked _onAccountClicked = new OnItemClicked() {
        @Override
        public void itemClicked(int position) throws Exception {
            showCustomerBankAccountCard();
        }
    };

    private View.OnClickListener onClickLocalizeOnMap = new View.OnClickListener() {
        @Override
        public void onClick(android.view.View view) {
            localizeOnMap();
        }
    };

    /**
     * Exceptions from starting the VIES check are only printed, so a failure leaves the card
     * unchanged.
     */
    private View.OnClickListener _checkVIESOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(android.view.View view) {
            try {
                checkVIES();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Starts customer geolocation; any exception thrown here is dropped without a message.
     */
    private  View.OnClickListener onClickGeolocalizeCustomer = new View.OnClickListener() {
        @Override
        public void onClick(android.view.View view) {
            try {
                processCustomerGeolocalize();
            } catch (Exception e) {
            }
        }
    };

    /**
     * A button press always asks for confirmation, unlike the automatic runs from onCreate and the
     * timer.
     */
    private  View.OnClickListener onClickGeolocalizeVisit = new View.OnClickListener() {
        @Override
        public void onClick(android.view.View view) {
            try {
                processVisitGeolocalize(GeolocationMode.WithConfirmation);
            } catch (Exception e) {
            }
        }
    };

    /**
     * The view id is the tile index set in createButtonsForCustomGrid, which doAction maps to a
     * window.
     */
    private final View.OnClickListener _onTileClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            doAction(v.getId());
        }
    };

    /**
     * One constant per tab; getCurrentPage maps the selected tab to it and fillPage switches on
     * it.
     */
    enum PageType {
        INFO_PAGE, DETAIL_PAGE, CONTACT_PAGE, CONTACT_PERSONS_PAGE, TRADE_PAGE, BANK_ACCOUNTS_PAGE, ADD_INFO
    }

    /**
     * Reads what the opening window put into the container data, builds the tabs, and in review
     * mode leaves the step counters unset. When the container holds no data for this window,
     * nothing is built and the handler stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);
        _context = this;
        Entity customerEntity;
        // The data is looked up by the CustomerCard window value, the same key under which the
        // opener stored it.
        EntityData customerData = (EntityData) ((WaproMobileApplication) this.getApplication())
                .getContainerData(WindowType.CustomerCard.getValue());

        if (customerData != null) {
            customerEntity = new Entity(EntityType.Customer.getValue());
            Entity customerAttributesEntity = new Entity(EntityType.CustomerAttributes.getValue());
            try {
                // Both lookups use fresh Entity keys of the matching type; the attributes element
                // may be missing.
                _customer = (Customer) customerData.getFirstElement(customerEntity);
                _customerAttributes = (CustomerAttributes) customerData.getFirstElement(customerAttributesEntity);


                // Checks the customer before its id is read, because every later step depends on
                // it.
                Validate.notNull(_customer);
                _customerId = _customer.getCustomerId();
                _title = (String) customerData.getValue(customerEntity, "Title");

                setWindowTitle(_title);
                // Review mode decides which tabs exist, whether the options menu has entries and
                // whether list rows open detail cards.
                _isReview = (Boolean) customerData.getValue(customerEntity, "IsReview");

                setIsReview(_isReview);

                // The step values are applied only outside review mode, below.
                _stepsCount = (Integer) customerData.getValue(customerEntity, "StepsCount");
                _currentStepIndex = (Integer) customerData.getValue(customerEntity, "CurrentStepIndex");

                // IsVisit is optional in the container data, so it is read only when present.
                if(customerData.isEntityValueFromDataCollection("IsVisit", customerEntity))
                {
                    _isVisit = (Boolean) customerData.getValue(customerEntity, "IsVisit");
                }

                // Runs after _isReview is known, because that flag decides which pages get added.
                prepareTabPages();

                if (!_isReview) {
                    setStepsCount(_stepsCount);
                    setCurrentStepIndex(_currentStepIndex);
                }

                // RequestVisitGeolocation selects how visit positions are taken: 2 records one at
                // once without confirmation, 1 adds a button to the address page in
                // createLocalizePanel, and 3 starts the timed repeat checked by
                // isCycleGeolocalize. Each mode also requires _isVisit.
                Integer geoVisit = ParameterManager.getInteger(ParameterType.RequestVisitGeolocation);
                if(geoVisit != null && geoVisit.equals(2) && _isVisit)
                {
                    processVisitGeolocalize(GeolocationMode.WithoutConfirmation);
                }

                afterInitialization();

                // Created last, so it exists only when everything above succeeded; onStart uses it
                // to start the timed geolocation.
                timerLocalizeHandler = new Handler();

            } catch (LibraryException e) {
                ExceptionHandler.handleException(e);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    }

    /**
     * A child window opened from this card may have changed the customer. When the flag is set,
     * the customer is reloaded by id and the current page is filled again with a fresh header.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getIsDataChanged()) {
            // Cleared first so that the reload happens once per return from a child window.
            setIsDataChanged(false);
            // Forces fillPage to rewrite the name, address and route kind, and to rebuild the
            // panels.
            _isHeaderFilled = false;
            try {
                _customer = Customer.find(_customerId);
                fillPage(getCurrentPage(), _customer);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    }

    /**
     * Read access to the customer's trade data. It gates the trade and bank account tabs both when
     * the tabs are built and again each time fillPage shows them; a new repository is created on
     * every call.
     */
    private boolean canShowPage() throws Exception {
        return new AccessDefinitionRepository(null).CheckAccessDefinition(
                AccessCode.KKontrahenciDaneHandlowe, AccessRange.KOdczyt, null, null);
    }

    /**
     * Shows one page. The shared header is moved to the top of the page's container, the header
     * texts are written once per refill cycle, and the page content is built on the first visit
     * and refreshed later. The page is then recorded in _pagesFilled. The trade and bank account
     * pages return early, without any of this, when read access is missing.
     */
    private void fillPage(PageType pageType, Customer customer) throws Exception {
        LinearLayout currentContainer = null;
        LinearLayout header = null;
        // Inflated without a parent, so the first page that shows it becomes its parent below.
        if (_customerCardHeader == null) {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            _customerCardHeader = inflater.inflate(R.layout.customer_card_header, null);
        }

        // The header may still sit in the previously shown page; it must be detached before
        // addView, because Android rejects adding a view that already has a parent.
        header = (LinearLayout) _customerCardHeader.getParent();
        if (header != null)
            header.removeView(_customerCardHeader);

        // First pass: only places the header at index 0 and, where needed, the extra panel and
        // scroll position.
        switch (pageType) {
            case INFO_PAGE: {
                currentContainer = (LinearLayout) findViewById(R.id.customerCardInformationLayout);
                currentContainer.addView(_customerCardHeader, 0);
                break;
            }
            case DETAIL_PAGE: {
                currentContainer = (LinearLayout) findViewById(R.id.customerCardDetailLayout);
                currentContainer.addView(_customerCardHeader, 0);
                ScrollView scrollView = (ScrollView) currentContainer.getParent();
                // The layout page's parent is the inflated ScrollView, so this returns the view to
                // its top.
                scrollView.fullScroll(View.FOCUS_UP);
                break;
            }
            case ADD_INFO: {
                currentContainer = (LinearLayout) findViewById(R.id.customerCardAddDataLayout);
                currentContainer.addView(_customerCardHeader, 0);
                // Rebuilt when no panel exists yet or the header must be refilled, so that panel
                // contents match the current customer; any old panel is removed from the header's
                // previous parent before the new one is inserted under the header.
                if (_checkVIESPanel == null || !_isHeaderFilled) {
                    if (_checkVIESPanel != null && header != null)
                        header.removeView(_checkVIESPanel);
                    _checkVIESPanel = createCheckInVIESPanel();
                    currentContainer.addView(_checkVIESPanel, 1);
                }
                break;
            }
            case CONTACT_PAGE: {
                currentContainer = (LinearLayout) findViewById(R.id.customerCardContactLayout);
                currentContainer.addView(_customerCardHeader, 0);
                // Same rebuild rule as the verification panel: the localize panel depends on
                // whether the customer already has coordinates and on the geolocation parameters.
                if (_localizePanel == null || !_isHeaderFilled) {
                    if (_localizePanel != null && header != null)
                        header.removeView(_localizePanel);
                    _localizePanel = createLocalizePanel();
                    currentContainer.addView(_localizePanel, 1);
                }

                ScrollView scrollView1 = (ScrollView) currentContainer.getParent();
                scrollView1.fullScroll(View.FOCUS_UP);
                break;
            }
            case CONTACT_PERSONS_PAGE: {
                currentContainer = (LinearLayout) findViewById(R.id.customerCardContactPersonsLayout);
                currentContainer.addView(_customerCardHeader, 0);
                ScrollView scrollView2 = (ScrollView) currentContainer.getParent();
                scrollView2.fullScroll(View.FOCUS_UP);
                break;
            }
            case TRADE_PAGE: {
                // Without read access the method returns before touching the header or
                // _pagesFilled.
                if (canShowPage()) {
                    currentContainer = (LinearLayout) findViewById(R.id.customerCardTradeLayout);
                    currentContainer.addView(_customerCardHeader, 0);
                    ScrollView scrollView3 = (ScrollView) currentContainer.getParent();
                    scrollView3.fullScroll(View.FOCUS_UP);
                } else
                    return;
                break;
            }
            case BANK_ACCOUNTS_PAGE: {
                if (canShowPage()) {
                    currentContainer = (LinearLayout) findViewById(R.id.customerBankAccountsLayout);
                    currentContainer.addView(_customerCardHeader, 0);
                    ScrollView scrollView4 = (ScrollView) currentContainer.getParent();
                    scrollView4.fullScroll(View.FOCUS_UP);
                } else
                    return;
            }
        }

        // Header texts are written only when _isHeaderFilled is false: on the first fill and after
        // onResume or a tab refill reset it.
        if (!_isHeaderFilled) {
            if (customerName == null)
                customerName = (Label) findViewById(R.id.customerNameLabel);

            customerName.setText(customer.getName());
            customerName.setTextColor(Color.BLACK);
            customerName.setTextSize(14.7f);
            customerName.setTypeface(Typeface.BOLD);

            // Strikes the name through when the deletion marker is above zero.
            SetLabelStrike(customerName, customer.getDelProposal());

            Label customerCity = (Label) findViewById(R.id.customerCity);
            customerCity.setSingleLine(true);
            customerCity.setLines(1);
            // The city gets a trailing comma and space, and the street a trailing space, while
            // null parts become empty. For example, city C, street S and number 5 give "C, S 5",
            // and with no city just "S 5".
            String city = customer.getCity() == null ? "" : customer.getCity() + ", ";
            String streetPrefix = customer.getStreet() == null ? "" : customer.getStreet() + " ";
            String locum = customer.getLocumNumber() == null ? "" : customer.getLocumNumber();
            String street = streetPrefix + locum;

            SpannableStringBuilder cityBuilder = new SpannableStringBuilder();
            cityBuilder.append(SpannableTextUtils.createFormatedText(city, Color.BLACK, 12f, Typeface.NORMAL));
            cityBuilder.append(SpannableTextUtils.createFormatedText(street, Color.BLACK, 12f, Typeface.NORMAL));
            customerCity.setTextValue(cityBuilder);

            // The default visit kind line is written only when the customer's route kind is found.
            RouteKind routeKind = RouteKind.find(customer.getRouteKindId());
            if (routeKind != null) {
                SpannableStringBuilder routeKindBuilder = new SpannableStringBuilder();
                routeKindBuilder.append(SpannableTextUtils.createFormatedText("Domyślny rodzaj wizyty: ", Color.BLACK, 12f, Typeface.NORMAL));
                routeKindBuilder.append(SpannableTextUtils.createFormatedText(routeKind.getRouteName(), Color.BLACK, 12f, Typeface.BOLD ));
                Label routeKindLabel = (Label) findViewById(R.id.customerRouteKind);
                routeKindLabel.setSingleLine(false);
                routeKindLabel.setLines(2);
                routeKindLabel.setTextValue(routeKindBuilder);
            }
            _isHeaderFilled = true;
        }

        // Collects the entities each attribute list binds to; the list pages replace it with a
        // filter-only object.
        EntityData viewData = new EntityData();
        Entity customerEntity = new Entity(EntityType.Customer.getValue());

        switch (pageType) {
            case INFO_PAGE: {
                // Tiles are built once. Visible tiles alternate between two vertical columns, with
                // the first, third and fifth in the left one. Seven visible tiles give four on the
                // left and three on the right, and hidden tiles do not leave gaps because i counts
                // only returned buttons.
                if (!_pagesFilled.contains(pageType)) {
                    LinearLayout layout1 = new LinearLayout(this);
                    layout1.setOrientation(LinearLayout.VERTICAL);
                    layout1.setGravity(Gravity.CENTER);

                    LinearLayout layout2 = new LinearLayout(this);
                    layout2.setOrientation(LinearLayout.VERTICAL);
                    layout2.setGravity(Gravity.CENTER);

                    int i = 1;
                    for (Button button : createButtonsForCustomGrid()) {
                        if (i % 2 != 0) {
                            layout1.addView(button);
                        } else {
                            layout2.addView(button);
                        }
                        ++i;
                    }

                    LinearLayout layout = new LinearLayout(this);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    layout.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                    // These margins are raw pixel values; unlike the tile sizes, they are not
                    // scaled through DisplayMeasure.
                    params.setMargins(20, 0, 20, 0);
                    layout.addView(layout1, params);
                    layout.addView(layout2, params);
                    currentContainer.addView(layout);
                }
                break;
            }
            case DETAIL_PAGE: {
                // The details list is declared in the layout; the first visit fills it from the
                // card detail repository, later visits only refresh it with the current customer.
                AttributeList attributeListDetail = (AttributeList) findViewById(R.id.customerDetailInformationList);
                if (attributeListDetail != null) {
                    viewData.addEntityElement(customerEntity, customer);
                    if (_customerAttributes != null)
                        viewData.addEntityElement(new Entity(EntityType.CustomerAttributes.getValue()), _customerAttributes);
                    if (_pagesFilled.contains(pageType))
                        attributeListDetail.refresh(viewData);
                    else {
                        attributeListDetail.showHeader(false);
                        attributeListDetail.fillList(new RepositoryIdentity(RepositoryType.DataCustomerCardDetail.getValue()), 1, viewData, true);
                    }
                }
                break;
            }

            // The verification list is created on the first visit and refreshed on every visit,
            // including right after its first fill; showVIESResult refreshes the same list after a
            // VIES check.
            case ADD_INFO: {
                viewData.addEntityElement(customerEntity, customer);
                if (!_pagesFilled.contains(pageType)) {
                    _addInfo_list = new AttributeList(this, BinaryService.getInstance());
                    currentContainer.addView(_addInfo_list);
                    _addInfo_list.showHeader(false);
                    _addInfo_list.fillList(new RepositoryIdentity(RepositoryType.DataCustomerVerificationList.getValue()), 1, viewData, true);
                }
                _addInfo_list.refresh(viewData);
                break;
            }

            // The address list follows the same create-then-refresh pattern and binds to the
            // customer entity.
            case CONTACT_PAGE: {
                viewData.addEntityElement(customerEntity, customer);
                if (!_pagesFilled.contains(pageType)) {
                    _addressList = new AttributeList(this, BinaryService.getInstance());
                    currentContainer.addView(_addressList);
                    _addressList.showHeader(false);
                    _addressList.fillList(new RepositoryIdentity(RepositoryType.DataCustomerCardAddress.getValue()), 1, viewData, true);
                }
                _addressList.refresh(viewData);
                break;
            }
            // The contact list gets a fresh EntityData holding only the customer id, which acts as
            // the filter for the repository query.
            case CONTACT_PERSONS_PAGE: {
                Entity custCont = new Entity(EntityType.CustomerContact.getValue());
                viewData = new EntityData();
                viewData.setValue(custCont, "CustomerId", _customerId);

                if (!_pagesFilled.contains(pageType)) {
                    // The last argument is true outside review mode; the same flag decides the row
                    // click below.
                    _contactList = CardActivityHelper.createListFromRepository(
                            this, RepositoryType.CustomerContactList, ListContactPersonsTitle, _isReview == false);
                    currentContainer.addView(_contactList);

                    if (_isReview)
                        _contactList.setOnItemClicked(_onContactClicked);
                }
                _contactList.refresh(viewData);
                break;
            }

            // Both trade lists live in the layout and bind to the same customer entity, one filled
            // from the sale repository and one from the blockade repository.
            case TRADE_PAGE: {
                AttributeList attributeList1 = (AttributeList) findViewById(R.id.customerTradeInformationList);
                if (attributeList1 != null) {
                    viewData.addEntityElement(customerEntity, customer);
                    if (_pagesFilled.contains(pageType))
                        attributeList1.refresh(viewData);
                    else {
                        attributeList1.showHeader(false);
                        attributeList1.fillList(new RepositoryIdentity(RepositoryType.DataCustomerCardSale.getValue()), 1, viewData, true);
                    }
                }

                AttributeList attributeList2 = (AttributeList) findViewById(R.id.customerBlockadeList);
                if (attributeList2 != null) {
                    viewData.addEntityElement(customerEntity, customer);
                    if (_pagesFilled.contains(pageType))
                        attributeList2.refresh(viewData);
                    else {
                        attributeList2.showHeader(false);
                        attributeList2.fillList(new RepositoryIdentity(RepositoryType.DataCustomerCardBlockade.getValue()), 1, viewData, true);
                    }
                }
                break;
            }
            // The bank account list uses the same filter-only data as the contact list, keyed by
            // the customer id.
            case BANK_ACCOUNTS_PAGE: {
                Entity custBankAcc = new Entity(EntityType.CustomerBankAccount.getValue());
                viewData = new EntityData();
                viewData.setValue(custBankAcc, "CustomerId", _customerId);

                if (!_pagesFilled.contains(pageType)) {
                    _bankAccountList = CardActivityHelper.createListFromRepository(
                            this, RepositoryType.CustomerBankAccountList, ListBankAccountsTitle, _isReview == false);
                    currentContainer.addView(_bankAccountList);

                    if (_isReview)
                        _bankAccountList.setOnItemClicked(_onAccountClicked);
                }
                _bankAccountList.refresh(viewData);
                break;
            }

        }

        // Recorded after building, so the next visit to this page only refreshes it.
        if (!_pagesFilled.contains(pageType))
            _pagesFilled.add(pageType);
    }

    /**
     * Builds the row under the header of the verification page: a spacer, then a padded, clickable
     * row with a bold caption that starts the VIES check. The whole row, not just the text,
     * receives the click.
     */
    private View createCheckInVIESPanel(){

        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams mrParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(mrParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(new VerticalSpacer(this));

        RelativeLayout checkUCL = new RelativeLayout(this);
        LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.leftMargin = 0;
        rl.topMargin = 0;
        rl.rightMargin = 0;

        checkUCL.setLayoutParams(rl);
        checkUCL.setPadding(DisplayMeasure.getInstance().scalePixelLength(10),
                DisplayMeasure.getInstance().scalePixelLength(10),
                DisplayMeasure.getInstance().scalePixelLength(10),
                DisplayMeasure.getInstance().scalePixelLength(10));
        // The listener sits on the row, so padding around the caption is also tappable.
        checkUCL.setOnClickListener(_checkVIESOnClickListener);

        RelativeLayout.LayoutParams ilp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        ilp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        final Label checkVIESLabel = new Label(this);
        RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        rlp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        checkVIESLabel.setLayoutParams(rlp1);


        SpannableString checkVIESText = new SpannableString(CHECK_VIES);
        checkVIESText.setSpan(new StyleSpan(Typeface.BOLD), 0, checkVIESText.length(), 0);
        checkVIESLabel.setText(checkVIESText);
        checkVIESLabel.setTextColor(Color.BLACK);
        checkVIESLabel.setTextSize(12);
        checkVIESLabel.setGravity(Gravity.START);



        // Replaces the black set above, giving the caption the same accent colour that
        // setCustomerGeolocationText uses for a customer without coordinates.
        checkVIESLabel.setTextColor(Color.rgb(138, 13, 50));

        checkUCL.addView(checkVIESLabel);
        layout.addView(checkUCL);

        return layout;
    }

    /**
     * Builds the panel under the header of the address page. The map row is always present. A
     * customer GPS row is added when RequestCustomerGeolocation is true, and a visit GPS row when
     * RequestVisitGeolocation equals 1 on a visit. Each row is a RelativeLayout with the caption
     * on the left and an icon on the right.
     */
    private View createLocalizePanel() throws Exception {
        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams mrParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(mrParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(new VerticalSpacer(this));

        RelativeLayout localizeL = new RelativeLayout(this);
        LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.leftMargin = 0;
        rl.topMargin = 0;
        rl.rightMargin = 0;

        localizeL.setLayoutParams(rl);
        localizeL.setPadding(DisplayMeasure.getInstance().scalePixelLength(10),
                DisplayMeasure.getInstance().scalePixelLength(10),
                DisplayMeasure.getInstance().scalePixelLength(10),
                DisplayMeasure.getInstance().scalePixelLength(10));
        localizeL.setOnClickListener(onClickLocalizeOnMap);


        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER);
        RelativeLayout.LayoutParams ilp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        ilp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        image.setLayoutParams(ilp);
        image.setImageResource(R.drawable.ico_compass);
        image.setPadding(DisplayMeasure.getInstance().scalePixelLength(5),
                0,
                DisplayMeasure.getInstance().scalePixelLength(5),
                0);
        // The label below is placed LEFT_OF this id so its text stops before the icon; ids 3 and 4
        // play the same role in the other rows and only need to be unique within their own row.
        image.setId(2);


        final Label infoLabel = new Label(this);
        RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        rlp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlp1.addRule(RelativeLayout.LEFT_OF, 2);
        infoLabel.setLayoutParams(rlp1);


        SpannableString SS = new SpannableString(LOCALIZE_CUSTOMER_ON_MAP);
        SS.setSpan(new StyleSpan(Typeface.BOLD), 0, SS.length(), 0);
        infoLabel.setText(SS);
        infoLabel.setTextColor(Color.BLACK);

        infoLabel.setTextSize(12);
        infoLabel.setGravity(Gravity.START);

        localizeL.addView(infoLabel);
        localizeL.addView(image);

        layout.addView(localizeL);

        // The row object and its label are stored in fields so that the customer GPS callback can
        // update the caption and icon later.
        if (ParameterManager.getBoolean(ParameterType.RequestCustomerGeolocation, false)) {
            layout.addView(new VerticalSpacer(this));

            _geolocalizeCustomerButton = new RelativeLayout(this);
            LinearLayout.LayoutParams cGPSL = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            _geolocalizeCustomerButton.setLayoutParams(cGPSL);
            _geolocalizeCustomerButton.setPadding(DisplayMeasure.getInstance().scalePixelLength(10),
                    DisplayMeasure.getInstance().scalePixelLength(10),
                    DisplayMeasure.getInstance().scalePixelLength(10),
                    DisplayMeasure.getInstance().scalePixelLength(10));
            _geolocalizeCustomerButton.setOnClickListener(onClickGeolocalizeCustomer);


            imageWithCustomer = new ImageView(this);
            imageWithCustomer.setScaleType(ImageView.ScaleType.CENTER);
            RelativeLayout.LayoutParams imageWithCustomerParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            imageWithCustomerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imageWithCustomer.setLayoutParams(imageWithCustomerParams);
            imageWithCustomer.setImageResource(R.drawable.ico_person_target);
            imageWithCustomer.setPadding(
                    DisplayMeasure.getInstance().scalePixelLength(1),
                    0,
                    DisplayMeasure.getInstance().scalePixelLength(1),
                    0);

            imageWithCustomer.setId(3);

            _infoLabelGeolocationCustomer = new Label(this);
            RelativeLayout.LayoutParams infoLabelGeolocationCustomerParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            infoLabelGeolocationCustomerParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            infoLabelGeolocationCustomerParam.addRule(RelativeLayout.LEFT_OF, 3);
            _infoLabelGeolocationCustomer.setLayoutParams(infoLabelGeolocationCustomerParam);


            // Needs _infoLabelGeolocationCustomer assigned just above, since it writes to that
            // label.
            setCustomerGeolocationText();

            _infoLabelGeolocationCustomer.setTextSize(12);
            _infoLabelGeolocationCustomer.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);

            _geolocalizeCustomerButton.addView( _infoLabelGeolocationCustomer);
            _geolocalizeCustomerButton.addView(imageWithCustomer);

            layout.addView(_geolocalizeCustomerButton);
        }

        // The visit row appears only in mode 1; in mode 2 onCreate records the position directly,
        // and in mode 3 the timer does.
        Integer geoVisit = ParameterManager.getInteger(ParameterType.RequestVisitGeolocation);
        if(geoVisit != null && geoVisit.equals(1) && _isVisit)
        {

            layout.addView(new VerticalSpacer(this));

            RelativeLayout geolocalizeVisit = new RelativeLayout(this);
            LinearLayout.LayoutParams cGPSL = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            geolocalizeVisit.setLayoutParams(cGPSL);
            geolocalizeVisit.setPadding(DisplayMeasure.getInstance().scalePixelLength(10),
                    DisplayMeasure.getInstance().scalePixelLength(10),
                    DisplayMeasure.getInstance().scalePixelLength(10),
                    DisplayMeasure.getInstance().scalePixelLength(10));
            geolocalizeVisit.setOnClickListener(onClickGeolocalizeVisit);

            imageWithVisit = new ImageView(this);
            imageWithVisit.setScaleType(ImageView.ScaleType.CENTER);
            RelativeLayout.LayoutParams imageWithCustomerParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            imageWithCustomerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imageWithVisit.setLayoutParams(imageWithCustomerParams);
            imageWithVisit.setImageResource(R.drawable.ico_person_target);
            imageWithVisit.setPadding(
                    DisplayMeasure.getInstance().scalePixelLength(1),
                    0,
                    DisplayMeasure.getInstance().scalePixelLength(1),
                    0);

            imageWithVisit.setId(4);

            Label grLabel = new Label(this);
            RelativeLayout.LayoutParams grLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            grLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            grLabelParams.addRule(RelativeLayout.LEFT_OF, 4);
            grLabel.setLayoutParams(grLabelParams);


            SpannableString spSrring = new SpannableString(SAVE_VISIT_GEOLOCALIZATION);
            spSrring.setSpan(new StyleSpan(Typeface.BOLD), 0, spSrring.length(), 0);
            grLabel.setText(spSrring);
            grLabel.setTextColor(Color.BLACK);
            grLabel.setTextSize(12);
            grLabel.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);

            geolocalizeVisit.addView(grLabel);
            geolocalizeVisit.addView(imageWithVisit);

            layout.addView(geolocalizeVisit);
        }

        return layout;
    }

    /**
     * Colours the visit icon after a GPS job; the null check covers runs started without the visit
     * row, such as the automatic ones in modes 2 and 3.
     */
    private void setImageVisitColor(int color) {
        if (imageWithVisit != null)
            imageWithVisit.setBackgroundColor(color);
    }

    /**
     * Colours the customer icon after a GPS job, if that row has been built.
     */
    private void setImageCustomerColor(int color)
    {
        if (imageWithCustomer != null)
            imageWithCustomer.setBackgroundColor(color);
    }

    /**
     * Sets the customer GPS caption. A localized customer gets the update text in black, and one
     * without coordinates gets the record text in the accent colour.
     */
    private void setCustomerGeolocationText()
    {
        boolean isLocalized = isLocalized();
        SpannableString spSrring = new SpannableString(isLocalized? ACTUALIZE_GEOLOCALIZATION : SAVE_GEOLOCALIZATION);
        spSrring.setSpan(new StyleSpan(Typeface.BOLD), 0, spSrring.length(), 0);
        _infoLabelGeolocationCustomer.setText(spSrring);
        _infoLabelGeolocationCustomer.setTextColor(isLocalized ? Color.BLACK: Color.rgb(138, 13, 50));
    }

    /**
     * False when no customer is loaded.
     */
    private boolean isLocalized(){
        return _customer != null && _customer.isLocalized();
    }

    /**
     * Creates the Tab, hooks the selection listener and adds the pages in display order. Info,
     * contact persons and bank accounts exist only in review mode, and trade and bank accounts
     * also need read access to trade data. An exception is reported and leaves only the pages
     * added so far.
     */
    private void prepareTabPages() {
        _tab = new Tab(this);
        // The listener is attached before any page is added, so selections made while pages are
        // added go through fillPage.
        _tab.addOnSelectedChanged(_selectedChanged);
        _tab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        _tab.setTabsStyle(TabsStyle.Normal);

        addContent(_tab);

        TabPage page;
        ScrollView layout;
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            // Only the review info page carries its own title besides the indicator.
            if (_isReview) {
                page = new TabPage(this);
                page.setTitle(getString(R.string.CustomerReviewTitle));
                page.setIndicator(PageInfoTitle);
                layout = (ScrollView) inflater.inflate(R.layout.customer_card_information_page, null);
                layout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                page.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                _tab.addPage(PageInfoName, page);
            }
            page = new TabPage(this);
            page.setIndicator(PageDetailsTitle);
            layout = (ScrollView) inflater.inflate(R.layout.customer_card_detail_page, null);
            layout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            page.addView(layout);
            _tab.addPage(PageDetailsName, page);

            page = new TabPage(this);
            page.setIndicator(PageContactTitle);
            layout = (ScrollView) inflater.inflate(R.layout.customer_card_contact_page, null);
            layout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            page.addView(layout);
            _tab.addPage(PageContactName, page);

            if (_isReview) {
                page = new TabPage(this);
                page.setIndicator(PageContactPersonsTitle);
                layout = (ScrollView) inflater.inflate(R.layout.customer_card_contact_persons_page, null);
                layout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                page.addView(layout);
                _tab.addPage(PageContactPersonsName, page);
            }

            // Checked once and reused for both the trade and the bank account pages.
            boolean bCanShowPage = canShowPage();
            if (bCanShowPage) {
                page = new TabPage(this);
                page.setIndicator(PageTradeTitle);
                layout = (ScrollView) inflater.inflate(R.layout.customer_card_trade_page, null);
                layout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                page.addView(layout);
                _tab.addPage(PageSaleName, page);
            }

            if (bCanShowPage && _isReview) {
                page = new TabPage(this);
                page.setIndicator(PageBankAccountsTitle);
                layout = (ScrollView) inflater.inflate(R.layout.customer_card_bank_accounts_page, null);
                layout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                page.addView(layout);
                _tab.addPage(PageBankAccountsName, page);
            }
            page = new TabPage(this);
            page.setIndicator(PageAdditionalData);
            layout = (ScrollView) inflater.inflate(R.layout.customer_card_add_data_page, null);
            layout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            page.addView(layout);
            _tab.addPage(AdditionalData, page);

            // Called after the last page so that the widths account for every indicator text.
            _tab.setTabWidthForText();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Tests the keys in page order and returns the first selected one; null when no registered key
     * is selected.
     */
    private PageType getCurrentPage() {
        if (_tab.isTabSelected(PageInfoName))
            return PageType.INFO_PAGE;
        else if (_tab.isTabSelected(PageDetailsName))
            return PageType.DETAIL_PAGE;
        else if (_tab.isTabSelected(PageContactName))
            return PageType.CONTACT_PAGE;
        else if (_tab.isTabSelected(PageContactPersonsName))
            return PageType.CONTACT_PERSONS_PAGE;
        else if (_tab.isTabSelected(PageSaleName))
            return PageType.TRADE_PAGE;
        else if (_tab.isTabSelected(PageBankAccountsName))
            return PageType.BANK_ACCOUNTS_PAGE;
        else if (_tab.isTabSelected(AdditionalData))
            return PageType.ADD_INFO;
        return null;
    }

    /**
     * Read access for one tile's access code, checked through the cached repository.
     */
    private boolean canShowButton(AccessCode code) throws LibraryException, Exception {
        if (_access == null)
            _access = new AccessDefinitionRepository(null);
        return _access.CheckAccessDefinition(code, AccessRange.KOdczyt, null, null);
    }

    /**
     * Builds the document tiles for the info page. Tile i is kept when any of its access codes
     * grants read access; the OR chains stop at the first code that does. Each kept button gets id
     * i, so doAction can map a click back to the tile.
     */
    private List<Button> createButtonsForCustomGrid() throws Exception {
        List<Button> buttons = new ArrayList<Button>();

        for (int i = 0; i < MAX_BUTTONS_ICONS; ++i) {
            boolean canShowButton = true;
            switch (i) {
                case 0:
                    canShowButton = canShowButton(AccessCode.KAccFaktury)
                            || canShowButton(AccessCode.KAccParagony);
                    break;
                case 1:
                    canShowButton = canShowButton(AccessCode.KAccZamDost)
                            || canShowButton(AccessCode.KAccZamOdb)
                            || canShowButton(AccessCode.KAccOffer);
                    break;
                case 2:
                    canShowButton = canShowButton(AccessCode.KAccZamZewnetrz);
                    break;
                case 3:
                    canShowButton = canShowButton(AccessCode.KAccMagSU)
                            || canShowButton(AccessCode.KAccMagWZ)
                            || canShowButton(AccessCode.KAccMagMW);
                    break;
                case 4:
                    canShowButton = canShowButton(AccessCode.KAccFinKP)
                            || canShowButton(AccessCode.KAccFinKW);
                    break;
                case 5:
                    canShowButton = canShowButton(AccessCode.KRozrachunki);
                    break;
                case 6:
                    canShowButton = canShowButton(AccessCode.KSurvey);
                    break;
            }
            if (canShowButton) {
                int iconId = _buttonsIconsId[i];
                String caption = _buttonsLabels[i];

                // Tile size, 135 by 130 before scaling.
                int width = DisplayMeasure.getInstance().scalePixelLength(135);
                int height = DisplayMeasure.getInstance().scalePixelLength(130);

                Button button = new Button(this);
                button.setBackgroundColor(Color.rgb(246, 246, 246));
                button.setTextColor(Color.rgb(46, 46, 46));
                button.setId(i);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                params.setMargins(0, 20, 0, 20);
                button.setLayoutParams(params);
                button.setGravity(Gravity.CENTER_HORIZONTAL);
                button.setText(caption);
                button.setTextSize(12);

                Drawable icon = BinaryService.getInstance().getDrawable(iconId);
                // The top padding that pushes the icon down is applied only when the icon resource
                // was found.
                if (icon != null) {
                    button.setCompoundDrawablesWithIntrinsicBounds(null, icon,
                            null, null);
                    button.setPadding(0,
                            DisplayMeasure.getInstance().scalePixelLength(12),
                            0, 0);
                }
                button.setOnClickListener(_onTileClickListener);
                buttons.add(button);
            }
        }
        return buttons;
    }

    /**
     * Rebuilds the menu entries outside the base class only in review mode, and picks them by the
     * current page. Contact persons and bank accounts offer an add entry unless the customer is
     * deleted. Other pages offer Edit, plus Delete and Anonymise when the customer is neither
     * deleted nor anonymised, or Restore when it is deleted but not anonymised.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        if (result) {
            if (_isReview) {
                PageType pageType = getCurrentPage();
                switch (pageType) {
                    case CONTACT_PERSONS_PAGE:
                        if (!_customer.IsDeleted())
                            menu.add(1, MenuCustomerContactAdd, 0, MenuCustomerContactAddLabel).setIcon(
                                    getResources().getDrawable(R.drawable.ico_add_circle));
                        break;
                    case BANK_ACCOUNTS_PAGE:
                        if (!_customer.IsDeleted())
                            menu.add(1, MenuBankAccountAdd, 0, menuBankAccountAddLabel).setIcon(
                                    getResources().getDrawable(R.drawable.ico_add_circle));
                        break;
                    default:
                        menu.add(1, MenuCustomerEdit, 0, MenuCustomerEditLabel).setIcon(
                                getResources().getDrawable(R.drawable.ico_edit));
                        if (!_customer.IsDeleted() && !_customer.IsAnonymisated()) {
                            menu.add(1, MenuCustomerDelete, 0, MenuCustomerDeleteLabel).setIcon(
                                    getResources().getDrawable(R.drawable.ico_delete));
                            menu.add(1, MenuCustomerAnonymisation, 0, MenuCustomerAnonymisationLabel).setIcon(
                                    getResources().getDrawable(R.drawable.ico_anonymisation));
                        }
                        else if (!_customer.IsAnonymisated()){
                                menu.add(1, MenuCustomerUnDelete, 0, MenuCustomerUnDeleteLabel).setIcon(
                                        getResources().getDrawable(R.drawable.ico_person_reload));
                            }
                        break;
                }
            }
        }
        // The menu is shown even when the base class returned false.
        return true;
    }

    /**
     * Returns true for items handled here and defers all others to the base class; an exception is
     * reported and turns the result into false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bResult = false;

        try {
            switch (item.getItemId()) {
                case MenuCustomerEdit:
                    bResult = true;
                    editCustomer();
                    break;
                case MenuCustomerDelete:
                    bResult = true;
                    tryDeleteCustomer();
                    break;
                case MenuCustomerUnDelete:
                    bResult = true;
                    askForUnDelete();
                    break;
                case MenuCustomerContactAdd:
                    bResult = true;
                    addCustomerContact();
                    break;
                case MenuBankAccountAdd:
                    bResult = true;
                    addCustomerBankAccount();
                    break;
                case MenuCustomerAnonymisation:
                    bResult = true;
                    tryCustomerAnonymisation();
                    break;
                default:
                    bResult = super.onOptionsItemSelected(item);
                    break;
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
            bResult = false;
        }
        return bResult;
    }

    /**
     * Hands the customer's address to GeoManager, and also its stored coordinates when it has
     * them, then starts the map lookup.
     */
    private void localizeOnMap() {
        GeoManager geoManager = new GeoManager(
                _customer.getStreet(),
                _customer.getPostalCode(),
                _customer.getCity(),
                _customer.getLocumNumber());

        if (isLocalized()) {
            geoManager.setLatitude(_customer.getLatitude().toString());
            geoManager.setLongitude(_customer.getLongitude().toString());
        }
        geoManager.localize();
    }

    /**
     * Without the fine location permission, only the permission request is made; granting it does
     * not start geolocation from here. With permission, the customer's GpsSupport is built once,
     * with the customer entity and id and a single request that asks for confirmation. A new
     * processor is then started and registered on each call.
     */
    private void processCustomerGeolocalize() throws Exception {

        String[] LocationPermission = {Manifest.permission.ACCESS_FINE_LOCATION};
        if (!hasPermissions(this, LocationPermission)) {
            ActivityCompat.requestPermissions(this, LocationPermission, REQUEST_LOCATION_CUSTOMER_ADDRESS_ON_CLICK);
        }
        else {
        if(_gpsSupportCustomer == null) {
            _gpsSupportCustomer = GpsSupportManager.getInstance().getGpsSupport(GeolocationExecutionPoint.CustomerCard);
            _gpsSupportCustomer.setEntityId(EntityType.Customer.getValue());
            _gpsSupportCustomer.setEntityElementId(_customerId);
            GeoloactionDefinition geoloactionDefinition = new GeoloactionDefinition();
            geoloactionDefinition.setGeolocationModeId(GeolocationMode.WithConfirmation);
            geoloactionDefinition.setGeolocationType(GeolocationType.GeolocationRequest);
            List<GeoloactionDefinition> geoDefColl = new ArrayList();
            geoDefColl.add(geoloactionDefinition);
            _gpsSupportCustomer.setGeolocationDefinitionCollection(geoDefColl);
            _gpsSupportCustomer.setContext(this);
        }

        if(_gpsSupportCustomer != null) {
            // Each call creates its own processor, but all of them share the same GpsSupport and
            // report to _gpsJobCompleteCustomer.
            GpsSupportProcessor supportProcessor = new GpsSupportProcessor(_gpsSupportCustomer);
            supportProcessor.setGpsJobComplete(_gpsJobCompleteCustomer);
            supportProcessor.process();
            addGpsSupport(supportProcessor);
        }
        }
    }

    /**
     * Same flow for the visit position: the support is tagged with the route detail entity and
     * keyed by the customer id. The mode is stored only when the support is first built, so later
     * calls reuse that first mode and differ only in the permission request code they use.
     */
    private void processVisitGeolocalize(GeolocationMode mode) throws Exception {

        String[] LocationPermission = {Manifest.permission.ACCESS_FINE_LOCATION};

        if (!hasPermissions(this, LocationPermission)) {
            ActivityCompat.requestPermissions(this, LocationPermission, mode == GeolocationMode.WithoutConfirmation ? REQUEST_LOCATION_CUSTOMER_ADDRESS_WithoutConfirmation : REQUEST_LOCATION_CUSTOMER_ADDRESS_WithConfirmation);
        }
        else {
            if (_gpsSupportVisit == null) {
                _gpsSupportVisit = GpsSupportManager.getInstance().getGpsSupport(GeolocationExecutionPoint.CustomerCard);
                _gpsSupportVisit.setEntityId(EntityType.RouteDetail.getValue());
                _gpsSupportVisit.setEntityElementId(_customerId);
                GeoloactionDefinition geoloactionDefinition = new GeoloactionDefinition();
                geoloactionDefinition.setGeolocationModeId(mode);
                geoloactionDefinition.setGeolocationType(GeolocationType.GeolocationRequest);
                List<GeoloactionDefinition> geoDefColl = new ArrayList();
                geoDefColl.add(geoloactionDefinition);
                _gpsSupportVisit.setGeolocationDefinitionCollection(geoDefColl);
                _gpsSupportVisit.setContext(this);
            }

            if (_gpsSupportVisit != null) {
                GpsSupportProcessor supportProcessor = new GpsSupportProcessor(_gpsSupportVisit);
                supportProcessor.setGpsJobComplete(_gpsJobCompleteVisit);
                supportProcessor.process();
                addGpsSupport(supportProcessor);
            }
        }
    }

    /**
     * Colours the visit icon by the outcome, green on success and red otherwise, with the view
     * change posted to the UI thread.
     */
    private  GpsJobComplete _gpsJobCompleteVisit = new GpsJobComplete() {
        @Override
        public void complete() {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    int color = _gpsSupportVisit.getIsSuccesfull() ?  Color.GREEN :Color.RED ;
                    setImageVisitColor(color);
                }
            };
            ((Activity) _context).runOnUiThread(task);
        }
    };

    /**
     * Reloads the customer by id, so that isLocalized sees the coordinates just saved, and then
     * updates the caption and colours the icon. A failed reload is reported, and the caption is
     * still rewritten from the previously loaded customer.
     */
    private  GpsJobComplete _gpsJobCompleteCustomer = new GpsJobComplete() {
        @Override
        public void complete() {
            Runnable task = new Runnable() {
                @Override
                public void run() {

                    try {
                        _customer = Customer.find(_customerId);
                    } catch (Exception e) {
                        ExceptionHandler.handleException(e);
                    }
                    setCustomerGeolocationText();
                    int color = _gpsSupportCustomer.getIsSuccesfull() ?  Color.GREEN :Color.RED ;
                    setImageCustomerColor(color);
                }
            };
            ((Activity) _context).runOnUiThread(task);
        }
    };

    /**
     * In mode 3 on a visit, starts the timed visit geolocation each time the activity becomes
     * visible; onStop cancels it again. Both the posted run and the direct run go through
     * timerLocalizeTask.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            if(isCycleGeolocalize())
            {
                if(timerLocalizeHandler != null)
                {
                    timerLocalizeHandler.post(timerLocalizeTask);
                    ((Activity) _context).runOnUiThread(timerLocalizeTask);
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Records a visit position without confirmation and schedules itself again after
     * _geoTimeInterval minutes: 10 gives 1000 × 60 × 10 = 600000 ms. It reschedules even when the
     * geolocation call throws.
     */
    private Runnable timerLocalizeTask = new Runnable() {
        @Override
        public void run() {

            try {
                processVisitGeolocalize(GeolocationMode.WithoutConfirmation);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
            timerLocalizeHandler.postDelayed(timerLocalizeTask, 1000*60*_geoTimeInterval);
        }
    };

    /**
     * True only for RequestVisitGeolocation 3 on a visit; as a side effect it loads the interval
     * parameter and keeps the current interval when that parameter is unset.
     */
    private boolean isCycleGeolocalize() throws Exception {
        boolean result = false;
        Integer geoVisit = ParameterManager.getInteger(ParameterType.RequestVisitGeolocation);
        if (geoVisit != null && geoVisit.equals(3) && _isVisit) {
            Integer geoTimeInterval = ParameterManager.getInteger(ParameterType.AutomaticGeolocationInterval);
            _geoTimeInterval = geoTimeInterval != null ? geoTimeInterval : _geoTimeInterval;
            result = true;
        }
        return result;
    }

    /**
     * Setting true publishes the customer's name and id for the customers list window and sets
     * RESULT_OK, so the opener can see that this card changed something. Setting false only clears
     * the flag.
     */
    private void setIsDataChanged(boolean value) {
        _isDataChanged = value;
        if (getIsDataChanged()) {
            WaproMobileApplication app = (WaproMobileApplication) this.getApplication();
            EntityData data = new EntityData();
            Entity customer = new Entity(EntityType.Customer.getValue());
            data.setValue(customer, "CustomerName", _customer.getName());
            data.setValue(customer, "CustomerId", _customer.getCustomerId());
            app.addContainerData(WindowType.CustomersList.getValue(), data);

            Intent resultIntent = new Intent();
            setResult(RESULT_OK, resultIntent);
        }
    }

    private boolean getIsDataChanged() {
        return _isDataChanged;
    }

    /**
     * Removes every pending run of the timer task, so no automatic geolocation happens while the
     * card is not visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(timerLocalizeHandler != null)
        {
            timerLocalizeHandler.removeCallbacks(timerLocalizeTask);
        }
    }

    /**
     * Refused with a toast for a deleted customer, or with the message filled in by the access
     * check when modify rights are missing. Otherwise it passes the customer id to the edit
     * window, opens it and flags the data as changed, so onResume reloads the card on return.
     */
    private void editCustomer() throws Exception {
        if (!_customer.IsDeleted()) {
            StringBuffer action = new StringBuffer();
            AccessDefinitionRepository access = new AccessDefinitionRepository(null);
            boolean canEdit = access.CheckAccessDefinition(AccessCode.KKontrahenci, AccessRange.KModyfikacja, null, action);
            if (canEdit) {
                WaproMobileApplication app = (WaproMobileApplication) this.getApplication();
                EntityData data = new EntityData();
                data.setValue(new Entity(EntityType.Customer.getValue()), "CustomerId", _customerId);
                app.addContainerData(WindowType.CustomerEdit.getValue(), data);
                app.startActivity(WindowType.CustomerEdit);

                this.setIsDataChanged(true);

            } else
                showToast(action.toString());
        } else
            showToast(messageCannotEditDocument);
    }

    /**
     * Accept handler for the delete dialog shown when canDelete returns 2. It removes the
     * customer's route details first and then deletes; deleteCustomer already calls finish before
     * the strike-through is applied.
     */
    private OnClickListener _deleteCustomerButtonAccept = new OnClickListener() {
        public boolean onClick(View view) throws Exception {
            deleteCustomerVisits();
            deleteCustomer();
            SetLabelStrike(customerName, _customer.getDelProposal());
            return true;
        }
    };

    /**
     * Accept handler for the anonymise dialog shown when canDelete returns 2; it follows the same
     * order as the delete handler, with route details removed first.
     */
    private OnClickListener _anonymisateCustomerButtonAccept = new OnClickListener() {
        public boolean onClick(View view) throws Exception {
            deleteCustomerVisits();
            anonymisateCustomer();
            SetLabelStrike(customerName, _customer.getDelProposal());
            return true;
        }
    };

    /**
     * Marks the entity as deleted with deletion marker 4, persists it, flags the change for the
     * customers list and closes the card. Any marker above zero makes SetLabelStrike strike the
     * name through.
     */
    private void anonymisateCustomer() throws Exception {
        _customer.setState(EntityState.Deleted);
        _customer.setDelProposal(4);
        _customer.persist();

        this.setIsDataChanged(true);
        finish();
    }

    /**
     * Same as anonymisation but with deletion marker 1; the card closes after persisting.
     */
    private void deleteCustomer() throws Exception {
        _customer.setState(EntityState.Deleted);
        _customer.setDelProposal(1);
        _customer.persist();

        this.setIsDataChanged(true);

        finish();
    }

    /**
     * Removes the route details stored for this customer id.
     */
    private void deleteCustomerVisits() throws Exception {
        RouteDetailRepository routeDetailRepository = new RouteDetailRepository(null);
        routeDetailRepository.deleteCustomerRouteDetails(_customer.getCustomerId());
    }

    /**
     * Branches on the canDelete result. 0 asks the plain confirmation question. 1 only shows the
     * returned message, with no action. 2 shows the message as a question whose accept also
     * removes visits before anonymising. Other results do nothing.
     */
    private void tryCustomerAnonymisation() {
        try {
            StringBuffer message = new StringBuffer();

            switch (_customer.canDelete(message)) {
                case 0:
                    askForAnonymisation();
                    break;
                case 1:
                    new ConfirmDialog().showDialog(this, AnonymisateCustomerTitle, message.toString(), null);
                    break;
                case 2:
                    QuestionDialog questionDialog = new QuestionDialog("Tak, usuń", "Nie");
                    questionDialog.showDialog(this, AnonymisateCustomerTitle, message.toString(), _anonymisateCustomerButtonAccept, null);
                    break;
            }
        } catch (LibraryException e) {
            ExceptionHandler.handleException(e);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Shared by the anonymise, delete and restore questions. Whichever of them runs first fixes
     * the button captions; if askForDelete runs first, a later restore question also shows its
     * captions.
     */
    private QuestionDialog _closeQuestionDialog = null;

    /**
     * Plain anonymisation path: the yes handler anonymises without removing route details.
     */
    private void askForAnonymisation() throws Exception {
        if (_closeQuestionDialog == null)
            _closeQuestionDialog = new QuestionDialog("Tak", "Nie");
        _closeQuestionDialog.showDialog(this, AnonymisateCustomerTitle, CustomerAnonymisateMessage, _anonymisateCustomerYesClick, null);
    }

    /**
     * Same three-way branch on canDelete as the anonymisation flow, with the accept on result 2
     * removing visits before deleting.
     */
    private void tryDeleteCustomer() {
        try {
            StringBuffer message = new StringBuffer();

            switch (_customer.canDelete(message)) {
                case 0:
                    askForDelete();
                    break;
                case 1:
                    new ConfirmDialog().showDialog(this, DeleteCustomerTitle, message.toString(), null);
                    break;
                case 2:
                    QuestionDialog questionDialog = new QuestionDialog("Tak, usuń", "Nie");
                    questionDialog.showDialog(this, DeleteCustomerTitle, message.toString(), _deleteCustomerButtonAccept, null);
                    break;
            }
        } catch (LibraryException e) {
            ExceptionHandler.handleException(e);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Plain deletion path: the yes handler deletes without removing route details.
     */
    private void askForDelete() throws Exception {
        if (_closeQuestionDialog == null)
            _closeQuestionDialog = new QuestionDialog("Tak, usuń", "Nie");
        _closeQuestionDialog.showDialog(this, DeleteCustomerTitle, CustomerDeleteMessage, _deleteCustomerYesClick, null);
    }

    private void askForUnDelete() throws Exception {
        if (_closeQuestionDialog == null)
            _closeQuestionDialog = new QuestionDialog();
        _closeQuestionDialog.showDialog(this, CustomerUnDeleteTitle, CustomerUnDeleteMessage, _undeleteCustomerYesClick, null);
    }

    /**
     * Reports a failed delete instead of throwing, and returns true in either case.
     */
    private final OnClickListener _deleteCustomerYesClick = new OnClickListener() {
        public boolean onClick(View view) {
            try {
                deleteCustomer();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
            return true;
        }
    };

    private  final OnClickListener _anonymisateCustomerYesClick = new OnClickListener() {
        public boolean onClick(View v) {
            try {
                anonymisateCustomer();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
            return true;
        }
    };

    /**
     * Restores the customer and clears the strike-through according to the marker now stored. It
     * flags the change but keeps the card open, unlike delete and anonymise.
     */
    private final OnClickListener _undeleteCustomerYesClick = new OnClickListener() {
        public boolean onClick(View v) {
            undeleteCustomer();
            SetLabelStrike(customerName, _customer.getDelProposal());
            CustomerCardActivity.this.setIsDataChanged(true);
            return true;
        }
    };

    /**
     * Resets the deletion marker to zero and persists it; a failure is reported, and the caller
     * still updates the label afterwards.
     */
    protected void undeleteCustomer() {
        try{
            _customer.setDelProposal(0);
            _customer.persist();
        }
        catch (Exception e){
            ExceptionHandler.handleException(e);
        }

    }

    /**
     * Opens the first selected contact row, passing its contact and customer ids, and flags the
     * data as changed. Nothing happens without a selection, and a deleted customer only gets a
     * toast.
     */
    private void showCustomerContactCard() throws NumberFormatException, LibraryException {
        if (!_customer.IsDeleted()) {
            List<DataRow> customerDataRowList = _contactList.getSelectedItems();
            if (customerDataRowList.size() > 0) {
                DataRow dataRow = customerDataRowList.get(0);

                Integer contactId = dataRow.getValueAsInt("ContactId");
                Integer customerId = dataRow.getValueAsInt("CustomerId");

                WaproMobileApplication app = (WaproMobileApplication) this.getApplication();
                EntityData data = new EntityData();
                Entity contact = new Entity(EntityType.CustomerContact.getValue());
                data.setValue(contact, "ContactId", contactId);
                data.setValue(contact, "CustomerId", customerId);
                app.addContainerData(WindowType.CustomerContactCard.getValue(), data);
                app.startActivity(WindowType.CustomerContactCard);

                this.setIsDataChanged(true);
            }
        } else
            showToast(messageCannotEditCustContact);
    }

    /**
     * Needs modify rights on customers; the refusal message comes from the access check. The edit
     * window receives only the customer id, so it starts with a new contact.
     */
    private void addCustomerContact() throws Exception {
        StringBuffer action = new StringBuffer();
        AccessDefinitionRepository access = new AccessDefinitionRepository(null);
        boolean canAddToCustomer = access.CheckAccessDefinition(AccessCode.KKontrahenci, AccessRange.KModyfikacja, null, action);
        if (canAddToCustomer) {
            WaproMobileApplication app = (WaproMobileApplication) this.getApplication();
            EntityData data = new EntityData();
            data.setValue(new Entity(EntityType.CustomerContact.getValue()), "CustomerId", _customerId);
            app.addContainerData(WindowType.CustomerContactEdit.getValue(), data);
            app.startActivity(WindowType.CustomerContactEdit);

            this.setIsDataChanged(true);

        } else
            showToast(action.toString());
    }


    /**
     * Checks connectivity first, then runs the SOAP request on a new thread, because network calls
     * cannot run on the UI thread. Nothing happens for a deleted customer. The date captured
     * before the call lets showVIESResult tell whether the service updated anything.
     */
    private void checkVIES() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        Boolean isConnected =   cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnected();

        if (!isConnected) {
            Toast.makeText(_context, "Brak połączenia z siecią", Toast.LENGTH_LONG).show();
        } else {

            final String previousViesCheckDate = _customer.getViesCheckDate();
            if (!_customer.IsDeleted()) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {

                        // A checkVat request for the VIES namespace, carrying the customer's
                        // country code and VAT number.
                        SoapObject request = new SoapObject("urn:ec.europa.eu:taxud:vies:services:checkVat:types", "checkVat");
                        request.addProperty("countryCode", _customer.getCountryCode());
                        request.addProperty("vatNumber", _customer.getNipl());

                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.bodyOut = request;
                        envelope.encodingStyle = "http://www.w3.org/2003/05/soap-encoding";
                        // dotNet makes ksoap2 write the request in the form .NET style services
                        // expect.
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);

                        HttpTransportSE androidHttpTransport = null;

                            androidHttpTransport = new HttpTransportSE("https://ec.europa.eu/taxation_customs/vies/services/checkVatService");


                        try {
                            // The call uses an empty SOAP action.
                            androidHttpTransport.call( "", envelope);


                            SoapObject result = (SoapObject)envelope.bodyIn;


                            Object body = envelope.bodyIn;
                            // Only a non-empty response changes the customer. A valid number sets
                            // VIES status 1, and any other answer sets 0. Both record the response
                            // date.
                            if (body != null) {
                                if (Objects.equals(((SoapObject) envelope.bodyIn).getPropertyAsString("valid"), "true")) {

                                    _customer.setViesStatus(1);
                                    // Cuts the date at the first plus sign by turning it into a
                                    // separator and taking the first part; for example, "X+01:00"
                                    // becomes "X".
                                    String df = ((SoapObject) envelope.bodyIn).getPropertyAsString("requestDate").replace("+", "end").split("end")[0];
                                    _customer.setViesCheckDateCode(df);
                                }
                                else {
                                    _customer.setViesStatus(0);
                                    String df = ((SoapObject) envelope.bodyIn).getPropertyAsString("requestDate").replace("+", "end").split("end")[0];
                                    _customer.setViesCheckDateCode(df);
                                }
                                // The customer is persisted only when a response arrived;
                                // exceptions from the call or parsing are printed and skip this.
                                _customer.persist();
                            }

                            int count = ((SoapObject) envelope.bodyIn).getPropertyCount();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The result is shown on the UI thread even after a failed call, so the
                        // user always gets a toast.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    showVIESResult(previousViesCheckDate);
                                } catch (Exception e) {
                                    ExceptionHandler.handleException(e);
                                }
                            }
                        });
                    }
                };

                Thread mythread = new Thread(r);
                mythread.start();
            }
        }
    }

    /**
     * Refreshes the verification list with the customer as it is now, then reports the first
     * matching case: missing VAT number, missing country code, a check date equal to the one
     * captured before the call (reported as not found in VIES), or otherwise a successful update.
     * It depends on _addInfo_list, which exists only once the verification page has been shown.
     */
    private void showVIESResult(String previousViesCheckDate) throws Exception {
        Entity customerEntity = new Entity(EntityType.Customer.getValue());
        EntityData viewData = new EntityData();
        viewData.addEntityElement(customerEntity, _customer);

        _addInfo_list.refresh(viewData);
        if (_customer.getNip() == null || Objects.equals(_customer.getNip(), ""))
            Toast.makeText(_context, "Brak NIP kontrahenta", Toast.LENGTH_LONG).show();
        else if (_customer.getCountryCode() == null || Objects.equals(_customer.getCountryCode(), ""))
            Toast.makeText(_context, "Brak kodu kraju kontrahenta", Toast.LENGTH_LONG).show();
        else if (_customer.getViesCheckDate() == previousViesCheckDate)
            Toast.makeText(_context, "W bazie VIES nie znaleziono danych kontrahenta o numerze NIP " + _customer.getNipl() + " i symbolu kraju " + _customer.getCountryCode(), Toast.LENGTH_LONG).show();
        else
            Toast.makeText(_context, "Dane zostały zaktualizowane", Toast.LENGTH_LONG).show();
    }


    /**
     * Opens the first selected bank account row with its account and customer ids and flags the
     * data as changed; a deleted customer only gets a toast.
     */
    private void showCustomerBankAccountCard() throws NumberFormatException, LibraryException {
        if (!_customer.IsDeleted()) {
            List<DataRow> customerDataRowList = _bankAccountList.getSelectedItems();
            if (customerDataRowList.size() > 0) {
                DataRow dataRow = customerDataRowList.get(0);

                Integer accountId = dataRow.getValueAsInt("AccountId");
                Integer customerId = dataRow.getValueAsInt("CustomerId");

                WaproMobileApplication app = (WaproMobileApplication) this.getApplication();
                EntityData data = new EntityData();
                Entity bankAccountEn = new Entity(EntityType.CustomerBankAccount.getValue());
                data.setValue(bankAccountEn, "AccountId", accountId);
                data.setValue(bankAccountEn, "CustomerId", customerId);
                app.addContainerData(WindowType.CustomerBankAccountCard.getValue(), data);
                app.startActivity(WindowType.CustomerBankAccountCard);

                this.setIsDataChanged(true);
            }
        } else
            showToast(messageCannotEditCustBank);
    }

    /**
     * Checks the given right on customer trade data and shows the refusal message as a toast when
     * it is missing.
     */
    private boolean canDoAction(AccessRange actionKind) throws Exception {
        StringBuffer message = new StringBuffer();
        AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
        boolean canDoAction = accessDefinitionRepository.CheckAccessDefinition(AccessCode.KKontrahenciDaneHandlowe, actionKind, null, message);
        if (!canDoAction) {
            showToast(message.toString());
            return false;
        } else
            return true;
    }

    /**
     * Adding an account needs the add right on trade data. The edit window receives only the
     * customer id, and the data is flagged as changed so the list reloads on return.
     */
    private void addCustomerBankAccount() {
        try {
            if (canDoAction(AccessRange.KDodawanie)) {
                WaproMobileApplication app = (WaproMobileApplication) this.getApplication();
                EntityData data = new EntityData();
                data.setValue(new Entity(EntityType.CustomerBankAccount.getValue()), "CustomerId", _customerId);
                app.addContainerData(WindowType.CustomerBankAccountEdit.getValue(), data);
                app.startActivity(WindowType.CustomerBankAccountEdit);

                this.setIsDataChanged(true);
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }


    /**
     * Maps a tile index to its target window and passes it the customer. Tiles 0 to 5 get the
     * customer id under the document list entity; the survey tile 6 instead gets the customer card
     * identifier and the customer id as its source. An unknown index leaves windowType null, and
     * nothing opens.
     */
    private void doAction(int actionKind) {
        WaproMobileApplication app = (WaproMobileApplication) this.getApplication();

        WindowType windowType = null;
        EntityData data = new EntityData();

        if (actionKind != 6)
            data.setValue(new Entity(EntityType.DocumentList.getValue()), "CustomerId", _customerId);

        switch (actionKind) {
            case 0:
                windowType = WindowType.TradeDocument;
                break;
            case 1:
                windowType = WindowType.OrderDocument;
                break;
            case 2:
                windowType = WindowType.OrderProducerDocument;
                break;
            case 3:
                windowType = WindowType.WarehouseDocument;
                break;
            case 4:
                windowType = WindowType.FinanceDocument;
                break;
            case 5:
                windowType = WindowType.Bills;
                break;
            case 6:
                windowType = WindowType.SurveyList;
                Entity survey = new Entity(EntityType.Survey.getValue());
                data.setValue(survey, "AppCardId", AppCardIdentifier.Customer.getValue());
                data.setValue(survey, "SourceId", _customerId);

                break;
        }

        try {
            // The container data is stored under the chosen window's key just before that window
            // starts, so it finds its input there.
            if (windowType != null && canStartActivity(windowType)) {
                app.addContainerData(windowType.getValue(), data);
                app.startActivity(windowType);
            }
        } catch (LibraryException e) {
            ExceptionHandler.handleException(e);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Only the bills window has extra checks here: it is refused with a toast for a deleted
     * customer or without read access to bills. Every other tile was already filtered by access
     * when it was built.
     */
    private boolean canStartActivity(WindowType window) throws Exception {
        if (window == WindowType.Bills) {
            if (_customer.IsDeleted()) {
                showToast(messageCannotViewBills);
                return false;
            }
            StringBuffer message = new StringBuffer();
            if (!new AccessDefinitionRepository(null).CheckAccessDefinition(
                    AccessCode.KRozrachunki, AccessRange.KOdczyt, null, message)) {
                showToast(message.toString());
                return false;
            }
        }
        return true;
    }


    /**
     * Adds or removes only the strike-through bit, keeping the label's other paint flags. Markers
     * 1 and 4 strike the text, 0 clears it, and a null label is ignored.
     */
    private void SetLabelStrike(Label label, int isDeleted) {
        if (label != null) {
            if (isDeleted > 0)
                label.setPaintFlags(label.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            else
                label.setPaintFlags(label.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
}
