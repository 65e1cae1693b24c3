/*
 * An Android screen for editing the one company record kept in the cached dictionary, built as a
 * three-step wizard. Each step's controls are bound to the company, or to its seller-details
 * object, by property name. onCreate must build the wizard before loading the company, and load
 * the company before building the steps, because every step reads _company as it is built. The
 * save callback persists the record, rebuilds the cache, writes an XML file and closes the screen.
 * The end callback closes the screen without calling save().
 */
package pl.zallatia.android.wapromobile.activity.company;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.KeyboardType;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.StepType;
import ZallaTia.Controls.Wizard.Wizard;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.activity.BaseEditActivity;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dictionary.Company;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.utils.XMLFileGeneratorForActualize;

public class CompanyEditActivity extends BaseEditActivity
{
	/**
	 * Created in initializeWizard, and must exist before onCreate adds any step to it.
	 */
	private Wizard _wizard;
	/**
	 * The entity every control edits. It is either the first cached Company or a fresh one when
	 * the cache has none.
	 */
	private Company _company;
	
	/**
	 * Title of the window. The step titles and field labels that follow are the user-facing text
	 * passed to WizardHelper.
	 */
	private static final String WizardTitle = "Dane firmy";
	
	private static final String CompanyTitle = "Dane firmy";
	private static final String CompanyDetailTitle = "Dane firmy c.d.";
	private static final String SalesDateTitle = "Dane sprzedawcy";
	
	private static final String CompanyNameLabel="Nazwa";
	private static final String FullNameLabel="Pełna nazwa";
	private static final String NipLabel="Nip";
	private static final String RegonLabel="Regon";
	private static final String PostalCodeLabel="Kod pocztowy";
	private static final String CityLabel="Miasto";
	private static final String StreetLabel="Ulica";
	private static final String LocumNumberLabel="Numer lokalu";
	private static final String SurnameLabel="Nazwisko";
	private static final String NameLabel="Imie";
	private static final String PhoneLabel="Numer telefonu";
	private static final String MobilePhoneLabel="Numer tel. kom.";
	private static final String FaxLabel="Fax";
	private static final String EmailLabel="E-mail";
	private static final String BankNameLabel="Nazwa banku";
	private static final String AccountNumberLabel="Numer rachunku";
	private static final String TillNameLabel="Kasa";
	private static final String PrintHeaderLabel="Nagłowek na wydruku";
	private static final String PrintFooterLabel="Stopka na wydruku";
	
	/**
	 * Consent text for the isAgreement checkbox on the second step. The next constant is the
	 * consent text for the isAgreementEmail checkbox on the same step.
	 */
	private static final String AgreementLabel = "Zgodnie z Ustawa o ochronie danych osobowych z dnia 27 sierpnia 1997 roku zezwalama firmie Contoso Software na przetwarzanie moich danych osobowych w celach marketingowych i promocyjnych.";
	private static final String AgreementEmailLabel = "Niniejszym wyrażam zgode na przesyłanie na podany adres elektroniczy wszelkiej informacji handlowej " +
    	    "(w rozumieniu przepisów Ustawy z dnia 18 lipca 2002r. o świadczeniu usług drogą elektroniczną, Dz. U. z r. 2002, Nr 144, poz. 1204 z pozn. zm.)" +
    		" przez Contoso Software";

	private static final String AgreementEmailLabelText = "Informacje prosze przekazac na adres e-mail";
	private static final String SalesInAssecoLabel = "Zakup w Contoso";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The base activity is set up before the window title is set and the content view is
		// replaced.
		super.onCreate(savedInstanceState);
		setWindowTitle(WizardTitle);
		initializeWizard();
		// With no cached company, a new Company is used. Its state is then presumably New, which
		// the focus listener on the name field checks.
		_company = (Company)CachedDictionaryManager.getInstance().getFirstDictionaryElement(EntityType.Company);
		if(_company == null)
			_company = new Company();
		try
		{
			// The ControlLayoutInfo indexes 0, 1 and 2 give the order of the steps in the wizard.
			_wizard.addControl(createCompanyView(), new ControlLayoutInfo(0, null));
			_wizard.addControl(createCompanyDetailView(), new ControlLayoutInfo(1, null));			
			Step step = createSalesDateView();
			// Only the last step is marked as the End step. It gets its title again here after
			// creation.
			step.setStepType(StepType.End);
			step.setTitle(SalesDateTitle);
			_wizard.addControl(step, new ControlLayoutInfo(2, null));
			// Runs only after all three steps are added. If building any step throws, the handler
			// gets the exception and afterInitialize and requestFocus are skipped.
			_wizard.afterInitialize();
			_wizard.requestFocus();
		}
		catch(Exception ex)
		{
			ExceptionHandler.handleException(ex);
		}
	}

	private void initializeWizard()
	{
		// A vertical LinearLayout that fills its parent wraps the wizard and becomes the
		// activity's whole content view.
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(layoutParams);
		_wizard = new Wizard(this);
		_wizard.setMenuCancelIcon(ContextCompat.getDrawable(this, R.drawable.ico_cancel));
		// Both callbacks are fields initialised before onCreate runs, so they are non-null when
		// registered here.
		_wizard.setOnSaveClicked(_saveClicked);
		_wizard.setOnEndClicked(_endClicked);
		layout.addView(_wizard);
		setContentView(layout);
		
	}
	
	/**
	 * Runs when the wizard's save action fires. Any exception from save() goes back to the wizard,
	 * and the activity stays open.
	 */
	private OnSaveClicked _saveClicked = new OnSaveClicked()
	{
		@Override
		public void saveClicked() throws Exception
		{
			save();
		}
	};
	
	/**
	 * Clears the wizard and closes the activity. Nothing is persisted on this path.
	 */
	private OnEndClicked _endClicked = new OnEndClicked()
	{
		@Override
		public void endClicked(boolean save) throws Exception
		{
			_wizard.clear();
			finish();
		}		
	};
	
	/**
	 * Runs three steps in order and stops at the first failure. The company is persisted, then the
	 * cache is reinitialized so it is built after the stored change, then an XML file is made from
	 * the same company. finish() is reached only when all three succeed.
	 */
	private void save() throws Exception
	{
		_company.persist();
		CachedDictionaryManager.getInstance().initialize();
		XMLFileGeneratorForActualize.createFile(getApplicationContext(), _company);
		finish();
	}
	
	/**
	 * Builds the final seller step, with twelve controls bound to the company's seller-details
	 * object in one group panel.
	 */
	private Step createSalesDateView() throws Exception
	{
		Step step = WizardHelper.createStep(this, SalesDateTitle, SalesDateTitle);
		Panel panelStepChildGroup = WizardHelper.createGroupPanel(this);
		
		// Computed once, while the step is built, from the seller-details flag as it is stored at
		// that moment. Ticking the checkbox at index 12 does not change the value already passed
		// to the name and Nip boxes.
		boolean readOnly = !_company.getSelerDetails().isSaleInAsseco();

		// The seventh argument takes readOnly for the name and Nip fields. The address and contact
		// fields below pass false in that position.
		WizardHelper.addTextBoxControl(this, panelStepChildGroup, 1, _company.getSelerDetails(), "SelerName", CompanyNameLabel, readOnly, true, false);
		WizardHelper.addTextBoxControl(this, panelStepChildGroup, 2, _company.getSelerDetails(), "Nip", NipLabel, readOnly, true, false).setKeyboardType(KeyboardType.Numeric);
		
		WizardHelper.addTextBoxControl(this, panelStepChildGroup, 3, _company.getSelerDetails(), "PostalCode", PostalCodeLabel, false, true, false).setKeyboardType(KeyboardType.Numeric);
		WizardHelper.addTextBoxControl(this, panelStepChildGroup, 4, _company.getSelerDetails(), "City", CityLabel, false, true, false);
		WizardHelper.addTextBoxControl(this, panelStepChildGroup, 5, _company.getSelerDetails(), "Street", StreetLabel, false, true, false);
		WizardHelper.addTextBoxControl(this, panelStepChildGroup, 6, _company.getSelerDetails(), "LocumNumber", LocumNumberLabel, false, true, false);
		
		WizardHelper.addTextBoxControl(this, panelStepChildGroup, 7, _company.getSelerDetails(), "Surname", SurnameLabel, false, true, true);
		WizardHelper.addTextBoxControl(this, panelStepChildGroup, 8, _company.getSelerDetails(), "Name", NameLabel, false, true, true);
		WizardHelper.addTextBoxControl(this, panelStepChildGroup, 9, _company.getSelerDetails(), "Phone", PhoneLabel, false, true, false).setKeyboardType(KeyboardType.Phone);
		WizardHelper.addTextBoxControl(this, panelStepChildGroup, 10, _company.getSelerDetails(), "Fax", FaxLabel, false, true, false);
		WizardHelper.addTextBoxControl(this, panelStepChildGroup, 11, _company.getSelerDetails(), "Email", EmailLabel, false, true, false).setKeyboardType(KeyboardType.Email);
		
		// Binds the seller-details flag that decides readOnly above.
		WizardHelper.addCheckBoxControl(this, panelStepChildGroup, 12, _company.getSelerDetails(), "isSaleInAsseco", SalesInAssecoLabel);

		step.addControl(panelStepChildGroup, new ControlLayoutInfo(1, null));
		return step;
	}
	
	/**
	 * Builds the second step: two consent groups inside one page panel, bound directly to
	 * _company.
	 */
	private Step createCompanyDetailView() throws Exception
	{
		Step step = WizardHelper.createStep(this, CompanyDetailTitle, CompanyDetailTitle);
		// Only this step sets explicit fill-parent layout parameters after creation.
		step.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		Panel panelContener = WizardHelper.createPagePanel(this);
		
		Panel panelStepChildGroup = WizardHelper.createGroupPanel(this);
		// The control indexes 1, 2 and 3 run on across both group panels. The panels themselves
		// are ordered 1 and 2 in the page container.
		WizardHelper.addCheckBoxControl(this, panelStepChildGroup, 1, _company, "isAgreement", AgreementLabel);
		
		Panel panelStepChildGroup2 = WizardHelper.createGroupPanel(this);
		WizardHelper.addCheckBoxControl(this, panelStepChildGroup2, 2, _company, "isAgreementEmail", AgreementEmailLabel);
		
		// The e-mail address for the consent is a separate property, EmailForAgreement, not the
		// company's Email field.
		WizardHelper.addTextBoxControl(this, panelStepChildGroup2, 3, _company, "EmailForAgreement", AgreementEmailLabelText, false, true, false);
		
		panelContener.addControl(panelStepChildGroup, new ControlLayoutInfo(1, null));
		panelContener.addControl(panelStepChildGroup2, new ControlLayoutInfo(2, null));
		
		step.addControl(panelContener, new ControlLayoutInfo(1, null));
		
		return step;
	}

	/**
	 * Builds the first step: nineteen controls in three groups (identity and address, contact
	 * person, bank and printing). The index passed to each control runs from 1 to 19 across the
	 * groups.
	 */
	private Step createCompanyView() throws Exception
	{
		Step step = WizardHelper.createStep(this, CompanyTitle, CompanyTitle);
		Panel panelContener = WizardHelper.createPagePanel(this);
		
		Panel panelStepChildGroup = WizardHelper.createGroupPanel(this);
		// Fill the full name from the short name when leaving the field on a new company
		WizardHelper.addTextBoxControl(this, panelStepChildGroup, 1, _company, "CompanyName", CompanyNameLabel, true, true, false).setOnFocusChangeListener(new View.OnFocusChangeListener()
		{				
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Acts only when the field loses focus on a company whose state is New, so an
				// existing record's full name is never touched. For example, a new company with
				// name ABC and an empty or null full name gets the full name ABC. A full name that
				// already reads ABC Ltd stays as it is.
				if(!hasFocus && _company.getState() == EntityState.New)
				{
					try
					{
						if(_company.getCompanyFullName() == null || _company.getCompanyFullName().length() == 0)
							_company.setCompanyFullName(_company.getCompanyName());
					}
					catch(Exception ex)
					{
						// Errors from the entity's getters or setters are reported here and not
						// rethrown, so a failure cannot break focus handling.
						ExceptionHandler.handleException(ex);
					}
				}
			}
		});
		
		WizardHelper.addTextBoxControl(this, panelStepChildGroup, 2, _company, "CompanyFullName", FullNameLabel, true, true, false);
		WizardHelper.addTextBoxControl(this, panelStepChildGroup, 3, _company, "Nip", NipLabel, true, true, false).setKeyboardType(KeyboardType.Numeric);
		WizardHelper.addTextBoxControl(this, panelStepChildGroup, 4, _company, "Regon", RegonLabel,  false, true, false);
		WizardHelper.addTextBoxControl(this, panelStepChildGroup, 5, _company, "PostalCode", PostalCodeLabel, true, true, false).setKeyboardType(KeyboardType.Numeric);
		WizardHelper.addTextBoxControl(this, panelStepChildGroup, 6, _company, "City", CityLabel, true, true, false);
		WizardHelper.addTextBoxControl(this, panelStepChildGroup, 7, _company, "Street", StreetLabel, true, true, false);
		WizardHelper.addTextBoxControl(this, panelStepChildGroup, 8, _company, "LocumNumber", LocumNumberLabel, true, true, false);
		
		Panel panelStepChildGroup2 = WizardHelper.createGroupPanel(this);
		WizardHelper.addTextBoxControl(this, panelStepChildGroup2, 9, _company, "Surname", SurnameLabel, true, true, true);
		WizardHelper.addTextBoxControl(this, panelStepChildGroup2, 10, _company, "Name", NameLabel, true, true, true);
		WizardHelper.addTextBoxControl(this, panelStepChildGroup2, 11, _company, "Phone", PhoneLabel, true, true, false).setKeyboardType(KeyboardType.Phone);
		WizardHelper.addTextBoxControl(this, panelStepChildGroup2, 12, _company, "MobilePhone", MobilePhoneLabel, false, true, false).setKeyboardType(KeyboardType.Phone);
		WizardHelper.addTextBoxControl(this, panelStepChildGroup2, 13, _company, "Fax", FaxLabel, false, true, false);
		WizardHelper.addTextBoxControl(this, panelStepChildGroup2, 14, _company, "Email", EmailLabel, true, true, false).setKeyboardType(KeyboardType.Email);

		Panel panelStepChildGroup3 = WizardHelper.createGroupPanel(this);
		WizardHelper.addTextBoxControl(this, panelStepChildGroup3, 15, _company, "BankName", BankNameLabel, false, true, false);
		WizardHelper.addTextBoxControl(this, panelStepChildGroup3, 16, _company, "AccountNumber", AccountNumberLabel, false, true, false).setKeyboardType(KeyboardType.Numeric);		
		// A combo box filled from the TillList repository. It shows each till's Name and writes
		// its TillId into the company's DefaultTillId.
		WizardHelper.addRepositoryComboBoxControl(this, panelStepChildGroup3, 17, _company, "DefaultTillId", RepositoryType.TillList, TillNameLabel, "Name", "TillId", true, null, false);
		WizardHelper.addMultiLineTextBoxControl(this, panelStepChildGroup3, 18, _company, "PrintHeader", PrintHeaderLabel, 3, false);
		WizardHelper.addMultiLineTextBoxControl(this, panelStepChildGroup3, 19, _company, "PrintFooter", PrintFooterLabel, 3, false);
	
		// The group panels take positions 1, 2 and 3 in the page container, which is the only
		// control added to this step.
		panelContener.addControl(panelStepChildGroup, new ControlLayoutInfo(1, null));
		panelContener.addControl(panelStepChildGroup2, new ControlLayoutInfo(2, null));
		panelContener.addControl(panelStepChildGroup3, new ControlLayoutInfo(3, null));
		step.addControl(panelContener, new ControlLayoutInfo(1, null));
		return step;
	}

}
