/*
 * Runs a four-step wizard that creates or edits a financial (cash) document. onCreate reads its
 * launch parameters from the application's container data, keyed by window type, and then either
 * builds a new document of the requested type or loads an existing one by id. It then builds the
 * wizard steps in a fixed order: customer and currency, detail positions, header, and a
 * placeholder end step. _switchToNextClicked gates leaving step 1 (position validation, plus cash
 * confirmation for the Kp type) and step 2 (header validation, then a separate summary screen).
 * onActivityResult turns the summary's answer into a save or a close. onResume merges detail
 * positions handed back through FinDetailDocumentEdit container data. A single _documentEntity is
 * shared by every step, binding and handler.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.ElementDescription;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.SortSpecification;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonStyle;
import ZallaTia.Controls.Buttons.PanelButton;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.DatePicker.DatePickerView;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.OnSwitchClicked;
import ZallaTia.Controls.Wizard.OnSwitchStep;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.StepType;
import ZallaTia.Controls.Wizard.Wizard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.BaseEditActivity;
import pl.zallatia.android.wapromobile.activity.FakeStepType;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.activity.customer.CustomerChooseListener;
import pl.zallatia.android.wapromobile.activity.filter.BusinessFilterFactory;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.component.FinDocDetailListControl;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.docRemarks.DocRemarksService;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentBL;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentDetail;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.document.DocumentErrorRepository;
import pl.zallatia.android.wapromobile.service.MessageService;

/**
 * Uses helpers not declared here (showMessageDialog, setWindowTitle, setSubtitle, showToast)
 * through the BaseEditActivity hierarchy.
 */
public class FinancialDocumentEditActivity extends BaseEditActivity{

	//region private fields
	private static final int _bottomPanelHeight = DisplayMeasure.getInstance().scalePixelLength(48);
	private static final float TextScaleX = 0.9f;
	private static final float DefaultLabelTextSize = 16.0f;
	private static final int BlueColor = Color.rgb(19, 75, 137);

	/**
	 * Set to this in onCreate and used by listeners and helper calls. The cast to BaseActivity in
	 * the step-2 handler relies on it being this activity.
	 */
	private Context _context;

	/**
	 * For new documents it is parsed from the first element of _documentTypeTab; when editing it
	 * is read from the loaded entity. It is compared with DocumentType.Kp to decide whether cash
	 * must be confirmed.
	 */
	private int _documentType;
	/**
	 * Read as a String array from container data. Element 0 holds the numeric type as text and
	 * element 1 is appended to the new-document window title.
	 */
	private String[] _documentTypeTab;

	/**
	 * Assigned only on the edit path, from the DocumentId value.
	 */
	private Integer _finDocId = null;
	/**
	 * Optional customer passed in by the caller. On the create path it is applied to the new
	 * document, which later makes the customer combo read-only.
	 */
	protected Integer _customerId = null;

	protected FinDocDetailListControl _financialListExt = null;
	/**
	 * True only after a new document was created successfully. It keeps the currency combo
	 * editable and suppresses the delete and error-list menu items.
	 */
	private boolean _createNew = false;
	private Step _stepBaseHeader;
	private Step _stepEndHeader;
	private Step _stepChoseUser;
	private Step _stepDetails;
	private Wizard _wizard;	
	private FinancialDocument _documentEntity;
	private ComboBox _currencyCombo = null;
	private ComboBox _customerCombo = null;
	/**
	 * Set only by setNewDocumentTitle. changeToolBarTitle restores it as the title whenever the
	 * wizard is on any step other than index 1.
	 */
	private String _windowMainTitle = null;
	//endregion

	//region strings
	private static final String CurrencyInfoText = "Zmiana waluty dokumentu nie będzie możliwa.\n\nPowód: zostały dodane już pozycje.";
	private static final String CurrencyLabel = "Waluta";
	private static final String TypeLabel = "Typ";
	private static final String NumberLabel = "Numer dokumentu";
	private static final String TillLabel = "Kasa";
	private static final String IssueDateLabel = "Data wystawienia";
	private static final String RemarksLabel = "Uwagi";
	private static final String AmountLabel = "Suma:";
	private static final String CustomerName = "Kontrahent";
	/**
	 * Question text only; the bold amount and a trailing " ?" are appended in
	 * showDialogConfirmAcceptanceCash.
	 */
	private static final String ConfirmAcceptanceCashQuestion = "Czy potwierdzasz przyjęcie gotówki w kwocie ";

	private static final String DocumentDeleteTitle = "Potwierdzenie usunięcia";
	private static final String DocumentDeleteMessage = "Czy na pewno chcesz usunąć ten dokument?";

	private static final String MenuDocumentDeleteLabel = "Usuń";
	private static final String MenuDocumentErrorsLabel = "Wykaz błędów";
	/**
	 * Shown as a toast when the error repository returns no entries for this document.
	 */
	private final String messageNotError = "Nie znaleziono informacji o błędach na tym dokumencie.";
	private static final String CloseButtonText = "Zamknij";
	/**
	 * The menu items are created in onCreate only when editing. The error-list item additionally
	 * requires the KIncorrect status.
	 */
	private MenuItem _menuDelete = null;
	private MenuItem _menuErrors = null;
	/**
	 * Created lazily and reused for the cash confirmation. The delete confirmation builds its own
	 * dialog each time.
	 */
	private QuestionDialog _questionDialog = null;

	private static final String FilterCustomerTypeLabel = "Typ kontrahenta";
	private static final String FilterCustomerGroupLabel = "Grupa cenowa";
	private static final String FilterCustomerClassificationLabel = "Klasyfikacja";
	private static final String RouteKindName = "Rodzaj kontaktu";
	private static final String TitleNewDocument = "Nowy dokument";
	private static final String TitleEditDocument = "Edycja dokumentu";
	private static final String StepChoseUser = "Wybór kontrahenta";
	private static final String StepDetailsTitle = "Pozycje";
	private static final String StepEndTitle = "Podsumowanie dokumentu";
	private static final String StepBaseHeaderTitle = "Nagłówek";
	//endregion

	//region OnSwitchToNextClick
	private final OnSwitchClicked _switchToNextClicked = new OnSwitchClicked() {

		@Override
		public boolean clicked() throws Exception {
			boolean nextStep = true;
			// Index of the step being left, numbered by the positions given in createWizard.
			int currentIndex = _wizard.getCurrentStepIndex();
			EntityData containerData = new EntityData();
			switch (currentIndex) {
				case 1:
					// For Kp, advancing is deferred to the dialog's Yes listener, so returning
					// false here prevents the wizard moving before the user answers.
					nextStep = false;
					// Walidacja pozycji
					if(_documentEntity.validateDocPosition())
					{
						// Only the Kp type asks for confirmation; other types advance as soon as
						// the positions validate.
						if (_documentType == DocumentType.Kp.getValue())
							confirmAcceptanceCash();
						else
							nextStep = true;
					}
					else
					{
						// A failed validation with an empty message shows nothing and keeps the
						// wizard on the details step.
						if(_documentEntity.getMessage().length() > 0) {
							showMessageDialog("Ostrzeżenie", _documentEntity.getMessage(), null, "Wróć", R.drawable.toast_warning_ico);
						}
					}
					break;
				case 2:
					// Step 2 never advances the wizard itself. The summary is a separate activity
					// started with request code DOCUMENT_SUMMARY, and onActivityResult decides
					// between save and close.
					nextStep = false;

					// Stworzenie step`a na podstawie dokumetowi

					if (_stepBaseHeader.validate()) {
						_wizard.setupSteps();
						WaproMobileApplication application = (WaproMobileApplication) ((BaseActivity)_context).getApplication();
						Entity document = new Entity(EntityType.FinancialDocument.getValue());
						// The summary screen receives this same document instance with display
						// flags: not review mode, no delete option, and a counter of step index 3
						// out of 4, matching the end step's position in createWizard.
						containerData.addEntityElement(document, _documentEntity);
						containerData.setValue(document, "IsReview", false);
						containerData.setValue(document, "Title", StepEndTitle);
						containerData.setValue(document, "ShowDelete", false);
						containerData.setValue(document, "StepsCount", 4);
						containerData.setValue(document, "CurrentStepIndex", 3);
						application.addContainerData(WindowType.DocumentCard.getValue(), containerData);
						application.startActivityForResult(_context, WindowType.DocumentCard, FakeStepType.DOCUMENT_SUMMARY.getValue());
					}
					else {
						// Header validation failed; the wizard reports the error and stays on the
						// header step.
						_wizard.validationError();
					}

					break;
			}
			return nextStep;
		}
	};

	/**
	 * Thin wrapper kept so the step-1 branch reads as a single action.
	 */
	private void confirmAcceptanceCash() throws Exception {
		showDialogConfirmAcceptanceCash();
	}

	/**
	 * Calls nextClicked once the user confirms. nextClicked does not run the switch handler again,
	 * so the wizard advances directly.
	 */
	private OnClickListener _acceptCashButtonListener = new OnClickListener() {

		@Override
		public boolean onClick(View view) throws Exception {
			_wizard.nextClicked();
			return true;
		}
	};

	/**
	 * Builds the question, then the amount formatted with ValueFormatter format "C" plus " zł" in
	 * bold, then " ?". The No button has a null listener, so declining leaves the wizard on the
	 * details step.
	 */
	private void showDialogConfirmAcceptanceCash() throws Exception {
		if (_questionDialog == null)
			_questionDialog = new QuestionDialog("Tak", "Nie");

		SpannableStringBuilder stringToShow = new SpannableStringBuilder();

		SpannableString acceptanceCashStartText = new SpannableString(ConfirmAcceptanceCashQuestion);

		stringToShow.append(acceptanceCashStartText);
		String value = ValueFormatter.getStringValue(_documentEntity.getAmount(), "C") + " zł";
		SpannableString amount = new SpannableString(value);
		// The bold span covers the whole amount string, from 0 to its length, so only the amount
		// is emphasised.
		amount.setSpan(new StyleSpan(Typeface.BOLD), 0, amount.length(), 0);

		stringToShow.append(amount);
		SpannableString questionMark = new SpannableString(" ?");
		stringToShow.append(questionMark);

		_questionDialog.showDialog(_context,
				"Ostrzeżenie",
				stringToShow,
				_acceptCashButtonListener, null);
	}
	//endregion

	//region BlockEdit
	private OnClickListener _blockEditListener = new OnClickListener() {

		@Override
		public boolean onClick(View v) {
			finish();
			return true;
		}
	};
	//endregion

	//region onCreate()
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_context = this;

		// Becomes false only when createNewDocument fails. In that case no content view is set and
		// only the warning dialog appears.
		boolean showWizard = true;

		try {

			WaproMobileApplication application = (WaproMobileApplication) getApplication();
			EntityData containerData = (EntityData) application.getContainerData(WindowType.FinDocumentEdit.getValue());
			// Without container data, _documentEntity stays null and no wizard is built.
			if (containerData != null) {
				Entity entityCreate = new Entity(EntityType.DocumentCreate.getValue());
				Entity entityEdit = new Entity(EntityType.DocumentEdit.getValue());
				Entity entityCustomer = new Entity(EntityType.Customer.getValue());

				// Read before branching, but it only takes effect on the create path. The value
				// may be null.
				_customerId = (Integer) containerData.getValue(entityCustomer, "CustomerId");

				// The create key is checked first, so it wins if both the create and edit keys are
				// present.
				if (containerData.isEntityValueFromDataCollection("DocumentCreate", entityCreate)) {
					_documentTypeTab = (String[]) containerData.getValue(entityCreate, "DocumentCreate");
					_documentType = Integer.parseInt(_documentTypeTab[0]);

					List billDocuments = null;

					if (containerData.isEntityValueFromDataCollection("BillDocuments", entityCreate)) {
						billDocuments = (List) containerData.getValue(entityCreate, "BillDocuments");
					}

					// Guarantees createFinancialDocument always receives a non-null list, empty
					// when no bill documents were passed.
					if (billDocuments == null) {
						billDocuments = new ArrayList<>();
					}

					WaproMobileApplication application1 = Application.getInstance().getApplication();
					// The new document is built with the application's current date-time rather
					// than being read from the device clock here.
					_documentEntity  = new FinancialDocumentBL(application1.getCurrentDateTime());

					// A refusal shows the document's message, if it is non-empty, with a close
					// button wired to _blockEditListener.
					if (!_documentEntity.createNewDocument(_documentType)) {
						if(_documentEntity.getMessage().length() > 0) {
							showMessageDialog("Ostrzeżenie",
									_documentEntity.getMessage(),
									_blockEditListener,
									CloseButtonText,
									R.drawable.toast_warning_ico);
						}
						showWizard = false;
					} else {
						if(_customerId!= null)
						_documentEntity.setCustomerId(_customerId);

						((FinancialDocumentBL)_documentEntity).createFinancialDocument(billDocuments, true);
						_createNew = true;
					}
					// The title is set whether or not creation succeeded.
					setNewDocumentTitle();

				} else if (containerData.isEntityValueFromDataCollection("DocumentId", entityEdit)) {
					_finDocId = (Integer) containerData.getValue(entityEdit, "DocumentId");
					// Edit path: the document is loaded by id and put into edit mode, and its
					// stored type becomes _documentType.
					_documentEntity = FinancialDocument.find(_finDocId);
					_documentEntity.editDocument();
					_documentType = _documentEntity.getType();
					setWindowTitle(TitleEditDocument);
				}
			}
			if(showWizard && _documentEntity != null) {

				initializeWizard();

				// The menu items must exist before createWizard, because the step builders add
				// them to their panels during construction.
				if (!_createNew) {
					_menuDelete = new MenuItem();
					_menuDelete.setName(MenuDocumentDeleteLabel);
					_menuDelete.setImage(getResources().getDrawable(R.drawable.ico_file_delete));
					_menuDelete.setOnClickListener(_deleteClick);

					if (_documentEntity.getStatus() == DocumentStatus.KIncorrect.getValue()) {
						_menuErrors = new MenuItem();
						_menuErrors.setName(MenuDocumentErrorsLabel);
						_menuErrors.setImage(getResources().getDrawable(R.drawable.ico_file_warning));

						_menuErrors.setOnClickListener(_showErrorsClick);
					}
				}

				// Must follow initializeWizard, which creates _wizard. afterInitialize runs once
				// all four steps are added, and the subtitle then shows the first step's title.
				createWizard();
				_wizard.afterInitialize();

				setSubtitle(_wizard.getCurrentStepTitle());
			}
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	}

	/**
	 * For example, a second array element "X" yields the title TitleNewDocument + " - X".
	 */
	private void setNewDocumentTitle() {
		_windowMainTitle = TitleNewDocument + " - " + _documentTypeTab[1];
		setWindowTitle(_windowMainTitle);
	}

	/**
	 * The positions 0 to 3 define the step indexes that the switch handlers rely on: 1 is details,
	 * 2 is header and 3 is the end step.
	 */
	private void createWizard() throws LibraryException {
		_stepChoseUser = createChoseUserStep();
		_wizard.addControl(_stepChoseUser, new ControlLayoutInfo(0, null));

		_stepDetails = createDetailsStep();
		_wizard.addControl(_stepDetails, new ControlLayoutInfo(1, null));

		_stepBaseHeader = createBaseHeaderStep();
		_wizard.addControl(_stepBaseHeader, new ControlLayoutInfo(2, null));

		_stepEndHeader = createFakeEndStep(StepEndTitle);
		_stepEndHeader.setStepType(StepType.End);
		_wizard.addControl(_stepEndHeader, new ControlLayoutInfo(3, null));

		// Registered after all steps are added, so the index checks inside the handler refer to
		// these positions.
		_wizard.setOnSwitchToNextClicked(_switchToNextClicked);
	}

	/**
	 * Builds step 0: menu items, document title, a group with currency, customer and till, and a
	 * second group with the route kind. Exceptions are handled inside, so a partly built step is
	 * still returned.
	 */
	private Step createChoseUserStep() {

		Step choseUserStep = WizardHelper.createStep(this,StepChoseUser, StepChoseUser);

		try {
			Panel panelPage = WizardHelper.createPagePanel(this);

			if (_menuDelete != null)
				panelPage.addControl(_menuDelete, new ControlLayoutInfo(-1, 1));
			if (_menuErrors != null)
				panelPage.addControl(_menuErrors, new ControlLayoutInfo(-1, 1));

			choseUserStep.addControl(panelPage, new ControlLayoutInfo(0, null));

			WizardHelper.addDocumentTitle(_context, panelPage, _documentEntity);

			Panel panelGroup = WizardHelper.createGroupPanel(this);
			panelPage.addControl(panelGroup, new ControlLayoutInfo(1, null));

			// Parallel lists, where each filter control at index i matches the field name at index
			// i. Both are passed to the customer combo.
			List<IControl> _filters = new ArrayList<IControl>();
			List<String> _filterFields = new ArrayList<String>();

			IControl classificationFilter = BusinessFilterFactory
					.createComboFilter(this, RepositoryType.CustomerClassificationList, FilterCustomerClassificationLabel, "Name", "ClassificationId");
			_filters.add(classificationFilter);
			_filterFields.add("ClassificationId");

			IControl customerTypeFilter = BusinessFilterFactory
					.createCustomerTypeFilter(this, FilterCustomerTypeLabel, "Name", "CustomerTypeId");
			_filters.add(customerTypeFilter);
			_filterFields.add("CustomerTypeId");

			IControl customerGroupFilter = BusinessFilterFactory
					.createComboFilter(this, RepositoryType.CustomerGroupList, FilterCustomerGroupLabel, "Name", "GroupId");
			_filters.add(customerGroupFilter);
			_filterFields.add("GroupId");

			// Customer choices are sorted by Name, ascending.
			List<SortSpecification> _customerSort = new ArrayList<SortSpecification>();
			_customerSort.add(new SortSpecification(new ElementDescription("Name"), SortDirection.Ascending));

			Entity customerEntity = new Entity(EntityType.Customer.getValue());
			EntityData containerDataWithCustomer = new EntityData();
			// The DeleteProposal flag is set false only for new documents and reaches the customer
			// picker through this container data.
			if (_documentEntity.getState() == EntityState.New) {
				containerDataWithCustomer.setValue(customerEntity, "DeleteProposal", false);
			}

			_currencyCombo = WizardHelper.addRepositoryComboBoxControl(this,
							panelGroup,
							1,
							_documentEntity,
							"CurrencyId",
							RepositoryType.CurrencyList,
							CurrencyLabel,
							"Symbol",
							"CurrencyId",
							true,
							null,
							true);
			// Currency is locked when editing an existing document. Any currency change re-renders
			// the detail list.
			if (!_createNew) {
				_currencyCombo.setEnabled(false);
			}
			_currencyCombo.addOnSelectedChanged(new OnSelectedChanged() {
				@Override
				public void selectedChanged() throws Exception {
					// _financialListExt is assigned in createDetailsStep, which runs after this
					// step is built. The listener only fires on user selection, after both exist.
					_financialListExt.refreshDetailsList();
				}
			});
			_customerCombo = WizardHelper.addRepositoryMultiRowComboBoxControl(this,
					panelGroup,
					2,
					_documentEntity,
					"CustomerId",
					RepositoryType.CustomerList,
					CustomerName,
					"Name",
					"CustomerId",
					EntityType.Customer,
					true,
					_filters,
					_filterFields,
					containerDataWithCustomer,
					_customerSort,
					true);

			// Clearing is disabled, and picking goes through CustomerChooseListener. Its result
			// arrives in onActivityResult under CustomerChooseCode.
			_customerCombo.setEnableClear(false);
			CustomerChooseListener listener = new CustomerChooseListener(this, containerDataWithCustomer);
			_customerCombo.setOnClickListener(listener);
			// A customer already on the document, for example one preset from _customerId, locks
			// the combo.
			if (_documentEntity.getCustomerId() != null) {
				_customerCombo.setValue(_documentEntity.getCustomerId());
				_customerCombo.setEnabled(false);
			}

			WizardHelper.addRepositoryComboBoxControl(this, panelGroup, 3, _documentEntity, "TillId", RepositoryType.TillList, TillLabel, "Name", "TillId", true, null, true);

			Panel panel = WizardHelper.createGroupPanel(_context);
			panelPage.addControl(panel, new ControlLayoutInfo(2, null));

			ComboBox routeKindCombo = WizardHelper.addRepositoryComboBoxControl(_context, panel, 0, _documentEntity, "RouteKindId", RepositoryType.RouteKindList, RouteKindName, "RouteName", "RouteKindId", true, null, true);
			routeKindCombo.setEnableClear(false);

		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}

		return choseUserStep;
	}

	//region createDetailsStep
	PanelButton bottomPanelButton = null;

	/**
	 * Builds step 1: a full-height detail list, with no step buttons and a separate sum bar.
	 */
	private Step createDetailsStep() {
		Step _detailsStep = WizardHelper.createStep(this, StepDetailsTitle, StepDetailsTitle);

		// Scrolling is off because the list is given MATCH_PARENT with weight 1 and fills the step
		// itself.
		_detailsStep.setScrollingEnabled(false);
		try {

            _financialListExt = new FinDocDetailListControl(_documentEntity, this);

			MultiRowList detailsList = _financialListExt.getDetailsList();
			detailsList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			_detailsStep.addControl(detailsList, new ControlLayoutInfo(0, null));
			// No bottom buttons; navigation on this step uses the toolbar back and next buttons
			// wired in initToolbarNavigateButtons.
			_detailsStep.setStepButtonStyle(BottomButtonStyle.None);

			//dolna belka
			bottomPanelButton = new PanelButton(this);
			bottomPanelButton.setOrientation(LinearLayout.HORIZONTAL);
			bottomPanelButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _bottomPanelHeight));
			bottomPanelButton.setGravity(Gravity.CENTER);
			bottomPanelButton.setPadding(10, 3, 10, 3);

			Panel panelCenter = new Panel(this);
			panelCenter.setOrientation(LinearLayout.HORIZONTAL);
			panelCenter.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			panelCenter.setGravity(Gravity.CENTER);
			// The bar is a centered row of three panels: a label, the bound total, and an empty
			// filler.
			bottomPanelButton.addControl(panelCenter, new ControlLayoutInfo(0, null));

			Panel panelLeft = new Panel(this);
			panelLeft.setOrientation(LinearLayout.VERTICAL);
			panelLeft.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			panelLeft.setPadding(3, 0, 0, 3);
			panelCenter.addControl(panelLeft, new ControlLayoutInfo(0, null));

			Label labelFakeSum = new Label(this);
			labelFakeSum.setText(AmountLabel);
			labelFakeSum.setTextSize(DefaultLabelTextSize);
			labelFakeSum.setTypeface(Typeface.BOLD);
			labelFakeSum.setTextColor(Color.WHITE);
			labelFakeSum.setGravity(Gravity.END);
			labelFakeSum.setTextScaleX(TextScaleX);
			panelLeft.addControl(labelFakeSum, new ControlLayoutInfo(0, null));

			Panel panelRight = new Panel(this);
			panelRight.setOrientation(LinearLayout.VERTICAL);
			panelRight.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			panelRight.setPadding(3, 0, 0, 3);
			panelCenter.addControl(panelRight, new ControlLayoutInfo(1, null));

			Label labelSum = new Label(this);
			// Placeholder until the binding pushes the document's AmountText value.
			labelSum.setText("0.00");
			labelSum.setTextSize(DefaultLabelTextSize);
			labelSum.setTypeface(Typeface.BOLD);
			labelSum.setTextColor(Color.WHITE);
			labelSum.setGravity(Gravity.END);
			labelSum.setTextScaleX(TextScaleX);

			// Binds the document property AmountText to the label's TextValue, so the sum follows
			// changes to the document.
			Binding amountText = new Binding(_documentEntity, labelSum, "AmountText", "TextValue");
			labelSum.addBinding(amountText);
			panelRight.addControl(labelSum, new ControlLayoutInfo(0, null));

			Panel panelFill = new Panel(this);
			panelFill.setOrientation(LinearLayout.VERTICAL);
			panelFill.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			panelFill.setPadding(3, 0, 0, 3);
			panelCenter.addControl(panelFill, new ControlLayoutInfo(2, null));

		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}

		return _detailsStep;
	}
	//endregion

	private Step createBaseHeaderStep() {
		Step baseHeaderStep = WizardHelper.createStep(this, StepBaseHeaderTitle,StepBaseHeaderTitle);
		try {
			Panel headerPanel = WizardHelper.createGroupPanel(this);

			if (_menuDelete != null)
				headerPanel.addControl(_menuDelete, new ControlLayoutInfo(-1, 1));
			if (_menuErrors != null)
				headerPanel.addControl(_menuErrors, new ControlLayoutInfo(-1, 1));

			WizardHelper.addTextBoxControl(this, headerPanel, 1, _documentEntity, "TypeName", TypeLabel, false, false, true);
			WizardHelper.addTextBoxControl(this, headerPanel, 2, _documentEntity, "Number", NumberLabel, true, _documentEntity.IsNumberEditable(), true);

			// DocCreationDateChange defaults to 1. Value 2 disables the date picker, 3 caps it at
			// today, 4 floors it at today, and any other value leaves it unrestricted. For
			// example, 3 under MobileTrader sets the maximum to the application's current date.
			Integer docCreationDateChange = ParameterManager.getInteger(ParameterType.DocCreationDateChange, 1);

			boolean docCreationDateChangeEnable = true;
			if (docCreationDateChange == 2)
				docCreationDateChangeEnable = false;

			final DatePickerView datePickerView = WizardHelper.addDatePickerViewControl(this, headerPanel, 3, _documentEntity, "IssueDate", IssueDateLabel, true, docCreationDateChangeEnable);

			if (docCreationDateChange == 4) {

				// The MobileTrader variant takes "today" from the application's date instead of
				// System.currentTimeMillis.
				if (Variant.getVariant() != ApplicationVariant.MobileTrader)
					datePickerView.setMinDate(new Date(System.currentTimeMillis()));
				else
					datePickerView.setMinDate(Application.getInstance().getApplication().getCurrentDate());
			}

			if (docCreationDateChange == 3) {

				if (Variant.getVariant() != ApplicationVariant.MobileTrader)
					datePickerView.setMaxDate(new Date(System.currentTimeMillis()));
				else
					datePickerView.setMaxDate(Application.getInstance().getApplication().getCurrentDate());
			}

			// Every date change shows a warning toast through MessageService, passing whether the
			// MobileTrader variant is active.
			datePickerView.setOnSelectedChanged(new OnSelectedChanged() {
				@Override
				public void selectedChanged() throws Exception {
					boolean isMobileTrader = (Variant.getVariant() == ApplicationVariant.MobileTrader);
					MessageService.showWarningDateToast(datePickerView.getDate(), datePickerView.getContext(), isMobileTrader);
				}
			});

			// The remarks service control and the multi-line remarks box are both given position 4
			// in the header panel.
			DocRemarksService remarksService = new DocRemarksService(_documentEntity.getType());
			remarksService.createDocRemarksControl(this, headerPanel, 4, _documentEntity, null);
			WizardHelper.addMultiLineTextBoxControl(this, headerPanel, 4, _documentEntity, "Remarks", RemarksLabel, 3, false);

			baseHeaderStep.addControl(headerPanel, new ControlLayoutInfo(1, null));
		}
		catch (Exception e) {
			ExceptionHandler.handleException(e);
		}

		return baseHeaderStep;
	}

	/**
	 * Placeholder end step with no controls; the actual summary is shown by the DocumentCard
	 * activity launched from step 2.
	 */
	private Step createFakeEndStep(String baseHeaderStepTitle) {

		Step fakeEndStep = WizardHelper.createStep(this, baseHeaderStepTitle, baseHeaderStepTitle);
		try {
			fakeEndStep.setScrollingEnabled(false);
		}
		catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
		return fakeEndStep;
	}
	//endregion

	//region OnResume RefreshList()
	@Override
	protected void onResume() {
		super.onResume();

		try {
			RefreshList();
		}
		catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * Does nothing when no FinDetailDocumentEdit container data exists. Otherwise it adds each
	 * element, cast to FinancialDocumentDetail, to the document and then redraws the list.
	 */
	private void RefreshList() throws Exception {

		WaproMobileApplication application = (WaproMobileApplication) getApplication();

		EntityData containerData = (EntityData) application.getContainerData(WindowType.FinDetailDocumentEdit.getValue());

		if (containerData != null) {

			Entity entityRefreshDocument = new Entity(EntityType.RefreshDocument.getValue());
			List<IEntityElement> updatedDetails = containerData.getEntityElementList(entityRefreshDocument);

			for (IEntityElement detailListFromContainer : updatedDetails) {
				FinancialDocumentDetail detail = (FinancialDocumentDetail) detailListFromContainer;
				_documentEntity.addDetail(detail);
			}
			_financialListExt.refreshDetailsList();
		}
	}
	//endregion

	//region initializeWizard()
	private void initializeWizard() {
		_wizard = new Wizard(this);
		_wizard.setMenuCancelIcon(ContextCompat.getDrawable(this, R.drawable.ico_cancel));
		_wizard.setOnSaveClicked(_saveClicked);
		_wizard.setOnEndClicked(_endClicked);
		_wizard.setOnSwitchStep(_switchStep);

		LayoutInflater inflater = getLayoutInflater();
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.wizard, null);
		layout.addView(_wizard);
		setContentView(layout);

		Toolbar myToolbar = findViewById(R.id.wizard_toolbar);
		setSupportActionBar(myToolbar);
		initToolbar(false);
	}

	/**
	 * The contentView area holds the navigation buttons and the price view and is shown only while
	 * on the details step.
	 */
	private void initToolbar(boolean showContentView) {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.contentView);
		if(showContentView)
		{
			linearLayout.setVisibility(LinearLayout.VISIBLE);
			initToolbarNavigateButtons();
			initToolbarPriceInformation();
		}
		else
			linearLayout.setVisibility(LinearLayout.GONE);
	}

	private void initToolbarPriceInformation() {
		if (bottomPanelButton != null) {
			LinearLayout priceViewLayout = (LinearLayout) findViewById(R.id.priceView);
			// The child-count check stops the sum bar being added again each time the user returns
			// to step 1.
			if (priceViewLayout.getChildCount() == 0)
				priceViewLayout.addView(bottomPanelButton);
		}
	}

	private void initToolbarNavigateButtons() {
		AppCompatImageButton navigateBack = (AppCompatImageButton) findViewById(R.id.btn_back);

		// hasOnClickListeners keeps these listeners from being attached more than once, even
		// though this method runs on every visit to step 1.
		if (!navigateBack.hasOnClickListeners()) {
			navigateBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						_wizard.handlePrevClicked();
					}
					catch (Exception e) {
						ExceptionHandler.handleException(e);
					}
				}
			});
		}

		AppCompatImageButton navigateNext = (AppCompatImageButton) findViewById(R.id.btn_next);

		if (!navigateNext.hasOnClickListeners()) {
			navigateNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						_wizard.handleNextClicked();
					}
					catch (Exception e) {
						ExceptionHandler.handleException(e);
					}
				}
			});
		}
	}
	//endregion

	//region EndClick
	private OnEndClicked _endClicked = new OnEndClicked() {
		@Override
		public void endClicked(boolean save) throws Exception {
			cancelWizard(save);
		}
	};

	/**
	 * The save argument is not used.
	 */
	private void cancelWizard(boolean save) {
		// The wizard is cleared before the activity finishes.
		_wizard.clear();
		finish();
	}
	//---- END OnEndClicked
	//endregion

	//region Usuń
	private final OnClickListener _deleteCustomerYesClick = new OnClickListener() {

		@Override
		public boolean onClick(View v) {
			try {
				if (_documentEntity.checkIfCanBeDeleted()) {
					_documentEntity.deleteDocument();
					_documentEntity.persist();
					finish();
				} else {
					if(_documentEntity.getMessage().length() > 0) {
						showMessageDialog("Ostrzeżenie",
								_documentEntity.getMessage(),
								null,
								"Wróć",
								R.drawable.toast_warning_ico);
					}
				}
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
			// Returns true in every case, including after a refusal or an exception.
			return true;
		}
	};

	/**
	 * A new dialog is built for each request, separate from the field reused for cash
	 * confirmation.
	 */
	private void askForDelete() throws Exception {
		QuestionDialog _questionDialog = new QuestionDialog("Tak, usuń", "Nie");

		_questionDialog.showDialog(this, DocumentDeleteTitle,
				DocumentDeleteMessage,
				_deleteCustomerYesClick, null);
	}

	private View.OnClickListener _deleteClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				askForDelete();
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	};
	//endregion

	//region ShowErrors
	private View.OnClickListener _showErrorsClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				DocumentErrorRepository repository = new DocumentErrorRepository(null);
				List<?> validationResult = repository.getDocumentListError(_documentEntity.getFinDocId(), DocumentType.getType(_documentEntity.getType()));

				if (validationResult.size() > 0) {
					WaproMobileApplication application = (WaproMobileApplication) getApplication();

					EntityData containerData = new EntityData();

					Entity document = new Entity(EntityType.Document.getValue());
					containerData.setValue(document, "DocumentId", _documentEntity.getFinDocId());
					containerData.setValue(document, "Type", _documentEntity.getType());

					application.addContainerData(WindowType.DocumentError.getValue(), containerData);
					application.startActivity(WindowType.DocumentError);
				}
				else {
					showToast(messageNotError);
				}
			} catch (LibraryException ex) {
				ExceptionHandler.handleException(ex);
			} catch (Exception ex) {
				ExceptionHandler.handleException(ex);
			}
		}
	};
	//endregion

	//region Save
	private OnSaveClicked _saveClicked = new OnSaveClicked() {
		@Override
		public void saveClicked() throws Exception {
		onSaveClick();
		}
	};

	/**
	 * Validates the header, then saves, persists and closes. On failure it shows the document's
	 * message, if non-empty, and leaves the wizard open.
	 */
	private void onSaveClick() throws Exception {
		boolean isValid = _documentEntity.validateDocHeader();
		if (isValid) {
			_documentEntity.saveDocument();
			_documentEntity.persist();
			finish();
		} else {
			if(_documentEntity.getMessage().length() > 0) {
				showMessageDialog("Ostrzeżenie",
						_documentEntity.getMessage(),
						null,
						"Wróć",
						R.drawable.toast_warning_ico);
			}
		}
	}
	//endregion

	//region switchStep

	private OnSwitchStep _switchStep = new OnSwitchStep() {

		@Override
		public void previousStep() {
			int currentIndex = _wizard.getCurrentStepIndex();
			changeToolBarTitle(currentIndex);
			showOrHideToolBarContent(currentIndex);
		}

		@Override
		public void nextStep() {
			int currentIndex = _wizard.getCurrentStepIndex();
			changeToolBarTitle(currentIndex);
			showOrHideToolBarContent(currentIndex);
		}

		private void showOrHideToolBarContent(int currentIndex) {
			// Toolbar navigation and the sum bar belong only to the details step, index 1.
			if(currentIndex == 1) {
				initToolbar(true);
			}
			else {
				initToolbar(false);
			}
		}

		private void changeToolBarTitle(int currentIndex) {
			// On the details step the title is blank and the subtitle is the number of positions,
			// for example "3" for three positions.
			if (currentIndex == 1) {
				setTitle("");
				setSubtitle(_documentEntity.getDocumentDetailsListCount() + "");
				return;
			}
			setTitle(_windowMainTitle);
			setSubtitle(_wizard.getCurrentStepTitle());
		}
	};

	//endregion

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Customer selection result
			if (requestCode == CustomerChooseListener.CustomerChooseCode) {
				// A cancelled picker leaves the customer unchanged.
				if (resultCode != Activity.RESULT_OK) {
					return;
				}

				// Defaults to -1, and only positive ids are applied, so a missing extra or 0 keeps
				// the current customer.
				int customerId = -1;

				if (data != null) {
					customerId = data.getIntExtra("CustomerId", -1);
				}

				if (customerId > 0)
					_documentEntity.setCustomerId(customerId);
			} else {
				// Only RESULT_OK acts. A cancelWizard extra of true closes without saving and
				// anything else saves. Other result codes leave the wizard on the header step.
				if (requestCode == FakeStepType.DOCUMENT_SUMMARY.getValue()) {
					if (resultCode == Activity.RESULT_OK) {
						boolean cancelWizard = false;
						if (data!= null) {
							cancelWizard = data.getBooleanExtra("cancelWizard", false);
						}

						if (cancelWizard) {
							cancelWizard(false);
						} else {
							onSaveClick();
						}
					}
				}
			}
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	}
}
