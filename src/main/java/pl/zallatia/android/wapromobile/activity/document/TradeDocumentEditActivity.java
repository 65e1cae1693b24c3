/*
 * Builds the editing wizard for a trade document. The constructor creates either only a header
 * step and a summary placeholder, or also a customer/currency step and a positions step, and
 * registers each one with the wizard at indices held in inherited fields. A next-button handler
 * validates the current step: after the customer step it loads the positions, after the positions
 * step it checks them, and after the header step it passes the document to a separate summary
 * window. Changing the document's customer refreshes the contact and payment-form combos. The
 * currency combos switch the value fields through prepareControlsForValues. For receipt-type
 * documents a NIP is asked for first, and it either selects a matching customer or is passed on to
 * customer creation.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.ElementDescription;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.OnValueChange;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.SortSpecification;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.ComboBox.ComboBoxManager;
import ZallaTia.Controls.DatePicker.DatePickerView;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.KeyboardType;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.TextBox.NumericTextBox;
import ZallaTia.Controls.TextBox.TextBox;
import ZallaTia.Controls.Wizard.OnSwitchClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.StepType;
import ZallaTia.Controls.Wizard.Wizard;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.FakeStepType;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.customer.CustomerChooseListener;
import pl.zallatia.android.wapromobile.activity.filter.BusinessFilterFactory;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.currency.Currency;
import pl.zallatia.android.wapromobile.entity.docRemarks.DocRemarksService;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.datarepository.currency.CurrencyListRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;
import pl.zallatia.android.wapromobile.service.MessageService;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * Steps, combos and amount boxes are fields because step builders, event listeners and refresh
 * methods all reach them after the constructor has run. Any of them may still be null when the
 * step that builds it was skipped.
 */
public class TradeDocumentEditActivity extends BaseDocumentEditWizard {

	private static final String ButtonContactLabel = "Dodaj osobę kontaktową  ";
	private static final String ContactLabel = "Odebrał(a)";
	private static final String CurrencyLabel = "Waluta";

	/**
	 * Select and Cancel are translated once, when the class is initialized, through the Dictionary
	 * singleton. Later dialogs all reuse those texts.
	 */
	private static final String Select = Dictionary.getInstance()
			.translate("9e626976-ad34-4db5-ac1e-7182131e6d8d", "Potwierdź",
					ContextType.UserMessage);
	private static final String Cancel = Dictionary.getInstance()
			.translate("832e8ed7-35ff-4dff-bd6c-c75478c58940", "Pomiń",
					ContextType.UserMessage);

	private static final String CustomerName = "Kontrahent";
	private static final String DiscountLabel = "Rabat/Narzut %";
	private static final String FilterCustomerClassificationLabel = "Klasyfikacja";
	private static final String FilterCustomerGroupLabel = "Grupa cenowa";
	private static final String FilterCustomerTypeLabel = "Typ kontrahenta";
	private static final String IssueDateLabel = "Data wystawienia";
	private static final String IssuePlaceLabel = "Miejsce wystaw.";
	private static final String NumberLabel = "Numer dokumentu";
	private static final String PaymentDateLabel = "Data płatnosci";
	private static final String PaymentFormLabel = "Forma płatnosci";
	private static final String PaymentTermLabel = "Termin płatnosci (dni)";
	private static final String RemarksLabel = "Uwagi";
	private static final String SellDateLabel = "Data dostawy / wykonania usługi";
	private static final String WorthGrossLabel = "Wartość";
	private static final String RouteKindName = "Rodzaj kontaktu";
	private static final String CurrentPayAmountLabel = "Wpłata";

	private static final String StepBaseHeaderTitle = "Nagłówek";
	private static final String StepChoseUserAndWarehouse = "Wybór kontrahenta";
	private static final String StepDetailsTitle = "Pozycje";
	private static final String StepEndTitle = "Podsumowanie dokumentu";

	// #region Kontrolki uzywane na formatkach
	private ComboBox _customerCombo;
	/**
	 * Stays null until createBaseHeaderStep runs, which is why refreshComboBoxContact checks it
	 * before refreshing.
	 */
	private ComboBox _customerContactCombo;

	/**
	 * The four amount boxes are created in createBaseHeaderStep, and prepareControlsForValues
	 * shows, hides, enables or disables them according to the chosen currency.
	 */
	NumericTextBox worthGrossTextBox;
	NumericTextBox currencyWorthGrossTextBox;
	NumericTextBox currentPayAmountTextBox;
	NumericTextBox currentPayCurrencyAmountTextBox;

	// #endregion

	private String NewCustomerSetNIP = "";
	/**
	 * The header currency combo is also driven by the customer step's product-currency combo,
	 * which copies its selection here when this combo exists.
	 */
	private ComboBox _headerCurrencyCombo;
	private ComboBox _paymentFormCombo;
	private MessageDialog _dialogCustomerInvalid = null;


	// #region Konstruktor
	public TradeDocumentEditActivity(final Context context, Wizard wizard,
			Document document, boolean onlyHeader, MenuItem menuDelete,
			MenuItem menuErrors) throws Exception {
		super(context, wizard, document, onlyHeader);
		this._menuDelete = menuDelete;
		this._menuErrors = menuErrors;

		// Registers the listener so that every customer change on the document refilters the
		// contact and payment-form combos.
		this._document.setOnCustomerChange(this._onCustomerChange);

		// In header-only mode there are two steps, and the absent steps get index -1 so that no
		// current wizard index matches them in the next-button handler.
		if (this._onlyHeader) {
			this._stepsCount = 2;
			this._chooseUserStepIndex = -1;
			this._detailsStepIndex = -1;
			this._baseHeaderStepIndex = 0;
			this._fakeSummaryStepIndex = 1;

		} else {
			// In full mode the step indices come from inherited fields, and the customer and
			// positions steps are added before the header step.
			this._stepChoseUserAndWarehouse = this.createChoseUserAndWarehouseStep();
			this._wizard.addControl(_stepChoseUserAndWarehouse,
					new ControlLayoutInfo(this._chooseUserStepIndex, null));
			this._stepDetails = this.createDetailsStep(StepDetailsTitle,
					ParameterManager.getBoolean(ParameterType.ShowOnStockByDefault));
			this._wizard.addControl(_stepDetails,
					new ControlLayoutInfo(this._detailsStepIndex, null));

		}

		this._stepBaseHeader = this.createBaseHeaderStep();
		if (this._onlyHeader) {
			// In header-only mode the header is the first page, so it is marked as the Begin step.
			this._stepBaseHeader.setStepType(StepType.Begin);
		}
		this._wizard.addControl(_stepBaseHeader,
				new ControlLayoutInfo(_baseHeaderStepIndex, null));

		// The End step is only a placeholder; the real summary is opened as a separate window by
		// the next-button handler.
		this._stepEndHeader = this.createFakeEndStep(StepEndTitle);
		this._stepEndHeader.setStepType(StepType.End);
		this._wizard.addControl(_stepEndHeader,
				new ControlLayoutInfo(_fakeSummaryStepIndex, null));

		this._wizard.setOnSwitchToNextClicked(_switchToNextClicked);
	}

	// #endregion

	// #region Metody

	public void refreshComboBoxContact(Integer selectedCustomerContactId) throws Exception {
		// Refilters the contact list by the document's current customer. The document's contact id
		// is changed only when a non-null id is passed, so the customer-change listener (which
		// passes null) leaves it untouched.
		if (_customerContactCombo != null) {
			EntityData filterData = new EntityData();
			Entity customerContactEntity = new Entity(
					EntityType.CustomerContact.getValue());
			filterData.setValue(customerContactEntity, "CustomerId",
					_document.getCustomerId());
			ComboBoxManager manager = _customerContactCombo.getManager();
			manager.refresh(filterData);
			if(selectedCustomerContactId != null){
				_document.setContactId(selectedCustomerContactId);
			}
		}
	}

	private void refreshComboBoxPaymentForm()
			throws Exception {

		// Refreshes only when the AuditOfPayments parameter is on, using the same
		// default-payment-form filter that the header step builds, so both stay consistent.
		if (_paymentFormCombo != null && ParameterManager.getBoolean(ParameterType.AuditOfPayments)){
			EntityData filterData = new EntityData();
			Entity paymentFormEntity = new Entity(
					EntityType.PaymentForm.getValue());
			filterData.setValue(paymentFormEntity, "PaymentFormId",
					_document.getCustomer().getDefPaymentFormId());
			ComboBoxManager manager = _paymentFormCombo.getManager();
			manager.refresh(filterData);
		}
	}

	@Override
	public void refreshCustomerCombo() throws Exception {
		if (_customerCombo != null) {
			Entity customerEntity = new Entity(EntityType.Customer.getValue());
			EntityData filterData = new EntityData();
			// Only new documents filter out customers with DeleteProposal set; for any other state
			// the list is refreshed with an empty filter.
			if (_document.getState() == EntityState.New) {
				filterData.setValue(customerEntity, "DeleteProposal", false);
			}
			ComboBoxManager manager = _customerCombo.getManager();
			manager.refresh(filterData);
		}
	}

	/**
	 * Requires a chosen customer. The customer id reaches the contact editor through the
	 * application's container data keyed by window type, and the editor is then started with the
	 * CUSTOMER_CONTACT request code.
	 */
	private void addCustomerContact() {
		if (_document.getCustomerId() != null){
			WaproMobileApplication application = Application.getInstance().getApplication();
	
			EntityData customerContactEntityUserData = new EntityData();
			customerContactEntityUserData.setValue(new Entity(EntityType.CustomerContact.getValue()),"CustomerId", _document.getCustomerId());
			application.addContainerData(WindowType.CustomerContactEdit.getValue(), customerContactEntityUserData);
			application.startActivityForResult(_context, WindowType.CustomerContactEdit, FakeStepType.CUSTOMER_CONTACT.getValue());
		} else{
			Toast.makeText(_context,
					"Najpierw wybierz Kontrahenta", Toast.LENGTH_SHORT).show();
		}

	}



	// #endregion

	// #region Dialogi

	private void AddOnlyNipQuestion() {
		try {
			// The dialog is kept in _answerDialog so that both its action and cancel listeners can
			// dismiss it.
			Dialog answerDialog = createEditBoxDialog("",
					"Podaj tylko NIP do paragonu");
			this._answerDialog = answerDialog;
			if (answerDialog != null) {
				answerDialog.show();
			}
		} catch (Exception ex) {

		}
	}


	private void AddNewCustomer() {
		try {
			AccessDefinitionRepository accessRep = new AccessDefinitionRepository(
					null);
			StringBuffer sbMessage = new StringBuffer();

			// Checks the add right on customers; when it is refused, the reason written into
			// sbMessage is shown as a long toast.
			boolean accessDef = accessRep.CheckAccessDefinition(
					AccessCode.KKontrahenci, AccessRange.KDodawanie, null,
					sbMessage);
			if (accessDef == true) {
				WaproMobileApplication application = (WaproMobileApplication) ((Activity) _context)
						.getApplication();

				// A pending NIP is handed to the application once and then cleared, so a later
				// customer creation does not start with it.
				if (NewCustomerSetNIP.length() > 0){
					application.NewCustomerNip = NewCustomerSetNIP;
					NewCustomerSetNIP = "";
				}

				application.startActivityForResult(_context,
						WindowType.CustomerEdit, CustomerRequestCode);

			} else {
				Toast.makeText(_context, sbMessage, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	// #endregion

	// #region Obsluga zdarzen


	private final OnSwitchClicked _switchToNextClicked = new OnSwitchClicked() {
		// Returning true lets the wizard advance and false keeps it on the current step; steps not
		// matched here advance without checks.
		@Override
		public boolean clicked() throws Exception {

			// The configuration preferences are loaded lazily on the first click and reused
			// afterwards.
			if(_appConfig == null){
				_appConfig = Application.getInstance().getApplication().getAppConfigurationPrefs();
				_appConfig.loadPreferences();
			}
			
			int currentStepIndex = _wizard.getCurrentStepIndex();
			EntityData customEntityData = new EntityData();
			Entity entity = new Entity(EntityType.Document.getValue());

			// Positions are loaded only when the customer step validates and either _loadData is
			// set or the document is new. loadData clears _loadData, so going back and forward
			// again does not reload them.
			if (currentStepIndex == _chooseUserStepIndex) {
				if (_stepChoseUserAndWarehouse.validate()
						&& (_loadData || _document.getState() == EntityState.New)) {
					// When the document already has positions and the SortByDocumentPos preference
					// is false (it defaults to true), the list is first filtered to the selected
					// positions.
					if (_document.hasDetails()
							&& !_appConfig.getValue("SortByDocumentPos", true)) {
						mDetailListComponent.filterSelectedPosition(true);
					}
					loadData(false);
				}
			} else if (currentStepIndex == _detailsStepIndex){
				return isDetailsCorrect();
			} else if (currentStepIndex == _baseHeaderStepIndex) {
				if (_stepBaseHeader.validate()) {
					// setupSteps runs before the summary window is opened, and only after the
					// header has validated.
					_wizard.setupSteps();

					WaproMobileApplication application = (WaproMobileApplication) ((BaseActivity) _context)
							.getApplication();
					
					// The summary window receives the document, the step count and the placeholder
					// summary index; in header-only mode these are 2 and 1.
					customEntityData.addEntityElement(entity, _document);
					customEntityData.setValue(entity, "IsReview", false);
					customEntityData.setValue(entity, "Title", StepEndTitle);
					customEntityData.setValue(entity, "StepsCount",
							_stepsCount);
					customEntityData.setValue(entity, "CurrentStepIndex",
							_fakeSummaryStepIndex);

					application.addContainerData(
							WindowType.DocumentCard.getValue(), customEntityData);
					application.startActivityForResult(_context, WindowType.DocumentCard, FakeStepType.DOCUMENT_SUMMARY.getValue());
					// the summary is shown in a separate window, so the wizard stays on this step
					return false;

				} else {
					_wizard.validationError();
					return false;
				}
			}
			return true;
		}
	};


	private OnValueChange _onCustomerChange = new OnValueChange() {
		@Override
		public void changed() throws Exception {
			// Passing null keeps the current contact id while the contact list is refiltered for
			// the new customer.
			refreshComboBoxContact(null);
			refreshComboBoxPaymentForm();
		}
	};

	private final View.OnClickListener _onClickButtonNewContact = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			addCustomerContact();
		}
	};

	private final View.OnClickListener _onClickButtonNewCustomer = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A receipt (Paragon) first asks for a NIP; every other document type goes straight to
			// customer creation.
			if (_document.getType().intValue() == DocumentType.Paragon.getValue()){
				AddOnlyNipQuestion();
			} else {
				AddNewCustomer();
			}
		}
	};

	// #endregion

	// #region Dialogi

	private Dialog createEditBoxDialog(String textValue, String AnswerDialogTitle)
			throws Exception {
		// Builds a dialog holding one numeric text box prefilled with textValue, with a blue
		// confirm button and a grey skip button.
		Dialog.Builder infoBuilder = new Dialog.Builder(_context);
		infoBuilder.setTitle(AnswerDialogTitle);

		LinearLayout answerDialogLayout = new LinearLayout(_context);
		answerDialogLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		final TextBox editBox = new TextBox(_context);
		editBox.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		editBox.setKeyboardType(KeyboardType.Numeric);

		editBox.setTextValue(textValue);
		answerDialogLayout.addView(editBox);
		infoBuilder.setContentView(answerDialogLayout);

		infoBuilder.setTitleIcon(R.drawable.pytanie_white);

		OnClickListener actionClick = new OnClickListener() {
			@Override
			public boolean onClick(View view) {
				// customerId stays 0 when the NIP is empty or the lookup fails, and 0 leads to
				// opening new-customer creation.
				int customerId =0;
				try{
					String newCustomerNip = editBox.getTextValue();
					// The stored NIP is reset first, so a blank entry clears a value left over
					// from an earlier dialog.
					NewCustomerSetNIP = "";
					if (newCustomerNip != null && newCustomerNip.length()>0){
						NewCustomerSetNIP = newCustomerNip;
					}
				} catch (Exception ex){
					ExceptionHandler.handleException(ex);
				}
				if (_answerDialog != null) {
					_answerDialog.dismiss();
				}
				if (NewCustomerSetNIP.length() > 0) {
					// Hyphens are removed and case is ignored on both sides, so an entry of
					// 123-456 matches a stored 123456. Single quotes are doubled to keep the value
					// inside the SQL literal, and max picks the highest id when several customers
					// share the NIP.
					String selectCustomer = "select max(CustomerId) from dbo_Customer where upper(replace(NIPL,'-',''))=upper(replace('" + NewCustomerSetNIP.replace("'", "''") + "','-',''))";
					try{
					// Any exception from the query or from the Integer cast leaves customerId at
					// 0.
					customerId = (Integer) DatabaseQueryHelper.ExecuteScalar(selectCustomer);
					} catch (Exception e){
					}
				}
				// With no match, customer creation opens and AddNewCustomer passes the typed NIP
				// to it.
				if (customerId == 0){
						AddNewCustomer();
				} else {
					if (_customerCombo != null) {
						EntityData customerEntityUserData = new EntityData();
						Entity customerEntity = new Entity(
								EntityType.Customer.getValue());
						customerEntityUserData.setValue(customerEntity, "CustomerId",
								customerId);
						ComboBoxManager manager = _customerCombo.getManager();
						try {
							// The combo is refreshed with a filter on the found id before the
							// document's customer is set, and only then is the confirmation toast
							// shown.
							manager.refresh(customerEntityUserData);
							_document.setCustomerId(customerId);
							Toast.makeText(_context, "Wybrano kontrahenta o podanym NIP "+NewCustomerSetNIP, Toast.LENGTH_LONG).show();
							
						} catch (Exception e) {
						}
					}
				}
				return true;
			}
		};
		infoBuilder.setActionButtonText(Select);
		infoBuilder.setActionButtonStyle(ButtonStyle.Blue);
		infoBuilder.setActionButtonListener(actionClick);
		infoBuilder.setCancelButtonText(Cancel);
		infoBuilder.setCancelButtonStyle(ButtonStyle.Grey);
		// Skipping also dismisses the dialog and continues to customer creation, via
		// handleCancelAnswerDialog.
		infoBuilder.setCancelButtonListener(_cancelAnswerDialogClick);
		return infoBuilder.create();
	}

	/**
	 * Even when the NIP question is skipped, the flow ends in new-customer creation; no NIP is set
	 * here.
	 */
	protected void handleCancelAnswerDialog() {
		if (_answerDialog != null) {
			_answerDialog.dismiss();
		}
		AddNewCustomer();
	}

	private OnClickListener _cancelAnswerDialogClick = new OnClickListener() {
		@Override
		public boolean onClick(View view) {
			handleCancelAnswerDialog();
			return true;
		}
	};

	Label labelNip = null;
	/**
	 * The delete and errors menu items are added to the customer step and to the header step, when
	 * they are not null.
	 */
	private final MenuItem _menuDelete;
	private final MenuItem _menuErrors;
	private Step _stepChoseUserAndWarehouse;
	private Step _stepDetails;
	private Step _stepBaseHeader;
	private Step _stepEndHeader;
	private Dialog _answerDialog;

	/**
	 * Builds the customer step. Any exception while building goes to ExceptionHandler, and the
	 * step is still returned with whatever controls were added up to that point.
	 */
	private Step createChoseUserAndWarehouseStep() {
		Step step = WizardHelper.createStep(_context, StepChoseUserAndWarehouse,
				StepChoseUserAndWarehouse);

		try {
			Panel panel = WizardHelper.createPagePanel(_context);

			if (_menuDelete != null) {
				panel.addControl(_menuDelete, new ControlLayoutInfo(-1,
						1));
			}

			if (_menuErrors != null) {
				panel.addControl(_menuErrors, new ControlLayoutInfo(-1,
						1));
			}
			step.addControl(panel, new ControlLayoutInfo(0, null));

			WizardHelper.addDocumentTitle(_context, panel, _document);

			Panel customerPanel = WizardHelper.createGroupPanel(_context);
			panel.addControl(customerPanel, new ControlLayoutInfo(1, null));

			// The two lists are parallel: each filter control sits at the same position as the
			// field name it filters on (classification, customer type, price group).
			List<IControl> customerFilters = new ArrayList<>();
			List<String> customFilterNames = new ArrayList<>();

			IControl customerClassificationFilter = BusinessFilterFactory
					.createComboFilter(_context,
							RepositoryType.CustomerClassificationList,
							FilterCustomerClassificationLabel, "Name",
							"ClassificationId");
			customerFilters.add(customerClassificationFilter);
			customFilterNames.add("ClassificationId");

			IControl customerTypeFilter = BusinessFilterFactory.createCustomerTypeFilter(
					_context, FilterCustomerTypeLabel, "Name", "CustomerTypeId");
			customerFilters.add(customerTypeFilter);
			customFilterNames.add("CustomerTypeId");

			IControl groupFilter = BusinessFilterFactory.createComboFilter(
					_context, RepositoryType.CustomerGroupList,
					FilterCustomerGroupLabel, "Name", "GroupId");
			customerFilters.add(groupFilter);
			customFilterNames.add("GroupId");

			List<SortSpecification> customerOrder = new ArrayList<>();
			customerOrder.add(new SortSpecification(new ElementDescription(
					"Name"), SortDirection.Ascending));

			Entity customerEntity = new Entity(EntityType.Customer.getValue());
			EntityData customerUserData = new EntityData();
			if (_document.getState() == EntityState.New) {
				customerUserData.setValue(customerEntity, "DeleteProposal",
						false);
			}

			// The customer can be changed when none is set yet; when one is set, only a copied
			// document allows a change.
			boolean enable_customer_change;

			if (_document.getCustomerId() != null) {
				enable_customer_change = _document.isCopyDocument();
			} else {
				enable_customer_change = true;
			}

			// The add-customer button is shown only while the document has no customer.
			boolean buttonVisible = (_document.getCustomerId() == null) ? true
					: false;
			
			// This product-currency combo is bound to the same CurrencyId field as the header
			// currency combo.
			ComboBox currencyCombo = WizardHelper.addRepositoryComboBoxControl(_context,
					customerPanel, 1,  this._document, "CurrencyId",
					RepositoryType.CurrencyList, "Waluta dla produktów", "Symbol",
					"CurrencyId", false, null, true);
			
			final Label rateLabel = WizardHelper.addNumericLabelControl(_context,
					customerPanel, 2, null,null);
			rateLabel.setGravity(Gravity.LEFT);
			rateLabel.setPadding(20, 10, 0, 20);
			
			DocumentRepository tradeDocumentService = new DocumentRepository(null);
			// The document's stored currency symbol is looked up by document id. Only a non-null
			// symbol other than PLN preselects a currency and shows the rate.
			String currencySymbol = tradeDocumentService.getDocCurrencySymbol(_document.getDocumentId());

			if(currencySymbol != null && !currencySymbol.equals("PLN")){
				int currencyId = getCurrencyId(currencySymbol);
				currencyCombo.setSelectedObject(currencyId);
				prepareControlsForValues(currencySymbol, rateLabel, true);
			} 

			// Copies the selection into the header combo by resolving the selected symbol back to
			// an id through getCurrencyId.
			currencyCombo.addOnSelectedChanged(new OnSelectedChanged() {

				@Override
				public void selectedChanged() throws Exception {

					if(_headerCurrencyCombo != null){
						_headerCurrencyCombo.setSelectedObject(getCurrencyId( currencyCombo.getSelectedText()));
					}
				}
			});
			
			
			_customerCombo = WizardHelper
					.addRepositoryMultiRowComboBoxWithButtonControl(_context,
							customerPanel, 3, this._document, "CustomerId",
							RepositoryType.CustomerList, CustomerName,
							"Name", "CustomerId", EntityType.Customer, true,
							customerFilters, customFilterNames,
							customerUserData, customerOrder,
							enable_customer_change, "Dodaj nowego kontrahenta  ",
							_onClickButtonNewCustomer,buttonVisible);
			_customerCombo.setEnableClear(false);
			
			// The choose listener gets the same filter data as the combo, so new documents exclude
			// DeleteProposal customers there too.
			CustomerChooseListener customerChooseListener = new CustomerChooseListener(_context, customerUserData);
			_customerCombo.setOnClickListener(customerChooseListener);
			if (_document.getCustomerId() != null) {
				_customerCombo.setValue(_document.getCustomerId());
				_customerCombo.setEnabled(enable_customer_change);
			}

			Panel orderPanel = WizardHelper.createGroupPanel(_context);
			panel.addControl(orderPanel, new ControlLayoutInfo(2, null));

			ComboBox _customerRouteKindCombo = WizardHelper.addRepositoryComboBoxControl(_context,
					orderPanel, 0, this._document, "RouteKindId",
					RepositoryType.RouteKindList, RouteKindName, "RouteName",
					"RouteKindId", true, null, true);
			_customerRouteKindCombo.setEnableClear(false);

		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}

		return step;
	}

	/**
	 * Scans the currency list for a matching symbol. If none matches the result is 1; for example,
	 * a symbol absent from the list returns 1. If several currencies share the symbol, the id of
	 * the last one is returned.
	 */
	private int getCurrencyId(String currencySymbol) throws Exception {

		int currencyId = 1;

		List<Currency> activeCurrencyList = new CurrencyListRepository(
				null).getCurrencyList();
		for (Currency currency : activeCurrencyList) {
			if(currencySymbol.equals(currency.getSymbol())){
				currencyId = currency.getCurrencyId();
			}
		} 
		return currencyId;
	}

	/**
	 * Builds the header step: number, dates, issue place, contact and remarks in one group, then
	 * currency, values, discount and payment in a second group. Build errors go to
	 * ExceptionHandler.
	 */
	private Step createBaseHeaderStep() {
		Step step = WizardHelper.createStep(_context, StepBaseHeaderTitle,
				StepBaseHeaderTitle);

		try {
			Panel panel = WizardHelper.createPagePanel(_context);

			if (_menuDelete != null) {
				panel.addControl(_menuDelete, new ControlLayoutInfo(-1,
						1));
			}

			if (_menuErrors != null) {
				panel.addControl(_menuErrors, new ControlLayoutInfo(-1,
						1));
			}

			Panel headerPanel = WizardHelper.createGroupPanel(_context);
			panel.addControl(headerPanel, new ControlLayoutInfo(0, null));

			WizardHelper.addTextBoxControl(_context, headerPanel, 1,
					this._document, "Number", NumberLabel, true,
					_document.isNumberEditable(), true);
			// DocCreationDateChange defaults to 1. The value 2 makes the issue date read-only, 3
			// caps it at today and 4 makes today the earliest date; any other value leaves it
			// free.
			Integer docCreationDateChange = ParameterManager.getInteger(ParameterType.DocCreationDateChange, 1);
			Boolean canDocCreationDateChange = docCreationDateChange.intValue() != 2;

			/**
			 * Data wystawienia dokumentu
			 */
			DatePickerView _documentDateEdit = WizardHelper.addDatePickerViewControl(_context,
					headerPanel, 2, this._document, "IssueDate",
					IssueDateLabel, true, canDocCreationDateChange);


			if (docCreationDateChange.intValue() == 4) {

				// The MobileTrader variant takes "today" from the application's current date;
				// other variants use the system clock.
				if (Variant.getVariant() != ApplicationVariant.MobileTrader ) {
					_documentDateEdit.setMinDate(new Date(System.currentTimeMillis()));
				} else {
					_documentDateEdit.setMinDate(Application.getInstance().getApplication().getCurrentDate());
				}

			}
			if (docCreationDateChange.intValue() == 3) {

				if (Variant.getVariant() != ApplicationVariant.MobileTrader ) {
					_documentDateEdit.setMaxDate(new Date(System.currentTimeMillis()));
				} else {
					_documentDateEdit.setMaxDate(Application.getInstance().getApplication().getCurrentDate());
				}
			}

			// Every change of the issue date passes the new date to MessageService for a warning
			// toast, along with the variant flag.
			_documentDateEdit.setOnSelectedChanged(new OnSelectedChanged() {

				@Override
				public void selectedChanged() throws Exception {

					boolean isMobileTrader = Variant.getVariant() == ApplicationVariant.MobileTrader;
					MessageService.showWarningDateToast(_documentDateEdit.getDate(), _documentDateEdit.getContext(),isMobileTrader);

				}
			});


			WizardHelper.addDatePickerViewControl(_context, headerPanel, 3,
					this._document, "SellDate", SellDateLabel, true, true);

			final Integer documentPlaceSource = ParameterManager.getInteger(ParameterType.DefaultInvoicePlaceFromCustomer);
			
			// The issue place is required unless the DefaultInvoicePlaceFromCustomer parameter is
			// exactly -1; a missing parameter (null) also makes it required.
			boolean issuePlaceRequired =  documentPlaceSource == null || documentPlaceSource.intValue() != -1;

			WizardHelper.addTextBoxControl(_context, headerPanel, 4,
					this._document, "IssuePlace", IssuePlaceLabel,
					issuePlaceRequired, true, true);

			EntityData customerContacEntitytUserData = new EntityData();
			Entity customerContactEntity = new Entity(
					EntityType.CustomerContact.getValue());

			// Contacts are filtered by the customer known when the step is built;
			// refreshComboBoxContact refilters them when the customer changes.
			customerContacEntitytUserData.setValue(customerContactEntity,
					"CustomerId", _document.getCustomerId());

			_customerContactCombo = WizardHelper
					.addRepositoryComboBoxWithButtonControl(_context,
							headerPanel, 5, this._document, "ContactId",
							RepositoryType.CustomerContactList, ContactLabel,
							"Name", "ContactId", false, ButtonContactLabel,
							customerContacEntitytUserData,
							_onClickButtonNewContact);

			DocRemarksService docRemarksService = new DocRemarksService(_document.getType());
			docRemarksService.createDocRemarksControl(_context, headerPanel, 6, _document, null);

			WizardHelper.addMultiLineTextBoxControl(_context, headerPanel, 6,
					this._document, "Remarks", RemarksLabel, 3, false);

			Panel priceListPanel = WizardHelper.createGroupPanel(_context);
			panel.addControl(priceListPanel, new ControlLayoutInfo(1, null));
			
			_headerCurrencyCombo = WizardHelper.addRepositoryComboBoxControl(_context,
					priceListPanel, 1,  this._document, "CurrencyId",
					RepositoryType.CurrencyList, CurrencyLabel, "Symbol",
					"CurrencyId", true, null, true);
			
			final Label rateLabel = WizardHelper.addNumericLabelControl(_context,
					priceListPanel, 2, null,null);
			rateLabel.setGravity(Gravity.LEFT);
			rateLabel.setPadding(20, 10, 0, 20);

			DocumentRepository tradeDocumentService = new DocumentRepository(null);
			String currencySymbol = tradeDocumentService.getDocCurrencySymbol(_document.getDocumentId());

			// Same preselection as in the customer step: a stored non-PLN symbol selects that
			// currency and shows its rate.
			if(currencySymbol != null && !currencySymbol.equals("PLN")){
				int currencyId = getCurrencyId(currencySymbol);
				_headerCurrencyCombo.setSelectedObject(currencyId);
				prepareControlsForValues(currencySymbol, rateLabel, true);
			} 

			/**
			 * Wartosc
			 */
			currencyWorthGrossTextBox = WizardHelper.addNumericTextBoxControl(_context,
					priceListPanel, 3, this._document, "CurrencyWorthGross",
					"Wartość w walucie", true, 2, true, false);
			worthGrossTextBox = WizardHelper.addNumericTextBoxControl(_context,
					priceListPanel, 4, this._document, "WorthGross", WorthGrossLabel,
					true, 2, true, false);
			
			
			currentPayCurrencyAmountTextBox = WizardHelper.addNumericTextBoxControl(_context,
					priceListPanel, 5, this._document, "CurrentPayCurrencyAmount", "Wpłata w walucie",
					true, 2, true, true);
			
			currentPayAmountTextBox = WizardHelper.addNumericTextBoxControl(_context,
					priceListPanel, 6, this._document, "CurrentPayAmount", CurrentPayAmountLabel,
					true, 2, true, false);
			
			// Each change of the header currency reapplies the field visibility and enablement for
			// the newly selected symbol.
			_headerCurrencyCombo.addOnSelectedChanged(new OnSelectedChanged() {

				@Override
				public void selectedChanged() throws Exception {
					prepareControlsForValues(_headerCurrencyCombo.getSelectedText(), rateLabel, false);
				}
			});

			// The first call runs only after all four amount boxes exist, so the PLN branch can
			// use them.
			prepareControlsForValues(_headerCurrencyCombo.getSelectedText(), rateLabel, false);
			
			// The discount field is editable only when the ChangeDiscountByHand parameter is on.
			Boolean isEditNumber = ParameterManager.getBoolean(ParameterType.ChangeDiscountByHand);

			/**
			 * Rabat
			 */
			WizardHelper.addNumericTextBoxControl(_context, priceListPanel, 7,
					this._document, "Discount", DiscountLabel, true, 2, true,
					isEditNumber);

			boolean auditOfPayments = ParameterManager.getBoolean(ParameterType.AuditOfPayments);
			
			EntityData paymentFormEntityData = new EntityData();
			if (auditOfPayments){
				Entity paymentFormEntity = new Entity(
						EntityType.PaymentForm.getValue());
				// When audit is on, the payment-form filter uses the customer's default form, or
				// null when no customer is set yet.
				paymentFormEntityData.setValue(paymentFormEntity, "PaymentFormId",
						(_document.getCustomer() != null)?_document.getCustomer().getDefPaymentFormId():null);
			} 
			
			// The audited list (filtered) or the active list (unfiltered) is chosen by the same
			// AuditOfPayments parameter that refreshComboBoxPaymentForm checks.
			_paymentFormCombo = WizardHelper.addRepositoryComboBoxControl(_context, priceListPanel, 8, _document,
					"PaymentFormId", (auditOfPayments)?RepositoryType.PaymentFormListAudited:RepositoryType.PaymentFormListActive, PaymentFormLabel, "Name", "PaymentFormId", true,
					paymentFormEntityData, true);

			/**
			 * Ilosc dni do platnosci
			 */
			WizardHelper.addNumericTextBoxControl(_context, priceListPanel, 9, this._document, "PaymentTerm", PaymentTermLabel, false,
					0, true, true);

			WizardHelper.addDatePickerViewControl(_context, priceListPanel, 10, this._document, "PaymentDate", PaymentDateLabel, true, true);

			
			step.addControl(panel, new ControlLayoutInfo(1, null));

		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}

		return step;

	}

	/**
	 * For PLN, the rate label and the foreign-currency value boxes are hidden, the PLN payment is
	 * made editable and the currency payment is set to zero. For other currencies, the rate and
	 * the currency boxes are shown, values are recalculated and the PLN payment is locked.
	 */
	private void prepareControlsForValues(String currencySymbol, final Label rateLabel, boolean reset) throws Exception {


		if (FinancialDocument.isPLN(currencySymbol)) {
			rateLabel.setVisible(false);
			currentPayAmountTextBox.setCanBeEnabled(true);
			currentPayAmountTextBox.setEnabled(true);
			

			_document.setCurrentPayCurrencyAmount(new BigDecimal(0));
			currentPayCurrencyAmountTextBox.setVisible(false);
			currencyWorthGrossTextBox.setVisible(false);

			

		} else {
			
			rateLabel.setVisible(true);
			// The rate text is built from the document's currency converter value, followed by the
			// zł suffix.
			rateLabel.setText("Kurs: " + _document.getCurrencyConverter() + " zł");
			
			// Null checks are needed here because createChoseUserAndWarehouseStep can take this
			// path before createBaseHeaderStep has built the boxes.
			if(currentPayCurrencyAmountTextBox != null){
				currentPayCurrencyAmountTextBox.setVisible(true);
			}
			if(currencyWorthGrossTextBox != null){
				currencyWorthGrossTextBox.setVisible(true);
			}


			
			// Recalculates the document's values after a switch to a foreign currency, before the
			// PLN payment box is locked.
			_document.calculateValue();
			
			if(currentPayAmountTextBox != null){
				currentPayAmountTextBox.setEnabled(false);
				currentPayAmountTextBox.setCanBeEnabled( false);
			}

			
			
		}
	}


	@Override
	public void loadData(boolean reloadData) {
		// Loads the positions with no filters, and clearing _loadData stops the next-button
		// handler from reloading them for a document that is not new.
		this.mDetailListComponent.loadData(null, null, null, null, reloadData);
		_loadData = false;
	}

	@Override
	public void duplicatePosition(DocumentDetail documentDetail) throws Exception {
		// Duplicating a position is handed entirely to the positions list component.
		this.mDetailListComponent.duplicatePosition(documentDetail);		
	}


	// #endregion
}
