/*
 * Base screen for lists of trade, warehouse, order and financial documents. It builds the shared
 * list columns, footer buttons and context menu, then sends the user to other windows through the
 * application's container data: the editor for new or copied documents, the printer options screen
 * and the e-mail chooser. Subclasses supply the server-document delete query, the card view and
 * the summary, and switch footer buttons on through the setters. _isDataChanged is set before
 * leaving for another window and read in onResume, where 1 reloads the list and 2 looks for a
 * newly saved Paragon and prints it. A remembered document-type filter is kept in shared
 * preferences under a key built from _activityName.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ColumnAttribute;
import ZallaTia.Common.ColumnType;
import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FieldType;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Controls.ColumnAttributeType;
import ZallaTia.Controls.Columns.TextColumn;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.ComboBox.ComboBoxContentFactory;
import ZallaTia.Controls.ComboBox.ComboBoxManager;
import ZallaTia.Controls.ContextMenu.ContextMenuItem;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.Events.OnApplyFilter;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataTable;
import ZallaTia.DataSource.DataSource;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.ApplicationVersion;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.Version;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseListActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.printing.AdditionalPrintDocumentType;
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.repository.ColumnsDataCreator;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;
import pl.zallatia.android.wapromobile.utils.Mail.DocumentCube;
import pl.zallatia.android.wapromobile.utils.Mail.MailValidate;
import pl.zallatia.android.wapromobile.utils.manager.SharedPreferencesManager;

public abstract class BaseListDocumentActivity extends BaseListActivity {

	/**
	 * Option bits for createDocumentsContextMenu, tested with bitwise AND. So 5
	 * (MENU_ITEM_COPY_CHANGE) matches both the print bit 1 and the copy bit 4, and 3 would give
	 * print plus e-mail.
	 */
	public final static int MENU_ITEM_NONE = 0;
	public final static int MENU_ITEM_PRINT = 1;
	public final static int MENU_ITEM_EMAIL = 2;
	public final static int MENU_ITEM_COPY = 4;
	public final static int MENU_ITEM_COPY_CHANGE = 5;

	protected SharedPreferencesManager pManager;

	protected final String strNetto = "netto";
	protected final String strBrutto = "brutto";
	public final static String CurrencyEURLabel = "\u20AC";
	public final static String CurrencyLabel = "z\u0142"; 
	public final static String CurrencyUSDLabel = "$";

	/**
	 * 0 means nothing to do on resume. 1 means reload the list. 2 means a Paragon may have been
	 * added and should be looked up and printed. addDocument never lowers 2 back to 1; onResume
	 * resets the value to 0.
	 */
	protected Integer _isDataChanged = 0;
	protected Integer _stepsCount = 4;
	protected Integer _fakeSummaryStepIndex = 3;
	private ComboBox _documentTypeFilter = null;
	protected ColumnsDataCreator _columnsCreator = null;
	/**
	 * Each entry is a pair {document type number as decimal text, display label}. The first
	 * element is parsed with Integer.parseInt in addDocument and Integer.valueOf in the filter
	 * combo, so it must be numeric.
	 */
	private ArrayList<String[]> _documentTypeList = new ArrayList<String[]>();
	/**
	 * Set from the container data in initializeList. When not null it is passed to new and copied
	 * documents and added to every filter refresh.
	 */
	protected Integer _customerId = null;
	private Drawable icoNewDocument = null;
	private Drawable icoCopyDocument = null;
	private Drawable icoPrintDocument = null;
	private Drawable icoMailDocument = null;
	private Drawable icoServerDoc = null;
	private Drawable icoSummarise = null;

	/**
	 * Cleared by setVisibleDeleteDocServMenuItem, or forced false for the MobileStocktakingSoftlab
	 * variant. Once false, the server-document submenu is no longer built.
	 */
	private boolean _visibleDeleteDocServMenuItem = true;
	/**
	 * Held in a field because the delete dialog's yes handler runs later and reads the mode chosen
	 * from the submenu at that moment.
	 */
	private SrvDocDelMode _sevDocDelMode = SrvDocDelMode.None;

	/**
	 * Text size applied to every item added by createDocumentsContextMenu.
	 */
	public static final float CONTEXT_MENU_ITEM_TEXT_SIZE = 24f;

	protected boolean _isOfferContinue = false;

	private MenuItem _addDocumentMenuItem = null;
    private MenuItem _copyDocumentMenuItem = null;
    private MenuItem _printDocumentMenuItem = null;
    private MenuItem _mailDocumentMenuItem = null;
    private MenuItem _summariseMenuItem = null;

	protected WaproMobileApplication _application = Application.getInstance().getApplication();
	protected String _activityName = "BaseListDocumentActivity";

	/**
	 * Turned on by setRememberingFilterData together with the list of column names; nothing else
	 * in this class reads it.
	 */
	private Boolean _isFilterRememberingOn = false;
	protected ArrayList<String> _rememberingFilterColumnsList = new ArrayList<String>();
	protected Map<String,Map<FilterOperation,FilterValue>> _savedFilterMap = new HashMap<>();
	
	/**
	 * menuWasOpened is never reset, so the options menu opens automatically at most once per
	 * activity instance. cardWasOpened is cleared on every resume.
	 */
	boolean menuWasOpened = false;
	boolean cardWasOpened = false;
	
	protected static final String ErrorTextNoDocuments = "Nie wybrano żadnych dokumentów.";
	protected static final String MsgWarningSameDocType = "Aby wydrukować musisz wybrać tylko paragony albo tylko faktury."; 
	protected static final String MsgWarningCannotPrintProformaInvoice = "Fakturę Pro Forma można wydrukować tylko na podstawie dokumentu Zamówienia od odbiorcy (ZO).";
	protected static final String MsgWarningFiskal = "Dokument %s został już ufiskalniony."; 
	/**
	 * Highest Paragon DocumentId captured before the add flow; onResume only considers Paragons
	 * with a larger id. Null means no baseline, which makes onResume skip the lookup.
	 */
	Integer LastDocumentIdParagon = 0;
	/**
	 * Created lazily by addDocument or onResume. Its print-after-save setting decides whether the
	 * Paragon follow-up runs at all.
	 */
	private PrinterConfiguration _printerConfig;

	/**
	 * Inflates the list layout, wires the list click handler, and creates the five footer buttons
	 * and the four list columns. The add and summary buttons are only placed in the MobileTrader
	 * and MobileStorekeeper variants. Print, e-mail and copy are always placed but start hidden,
	 * so a subclass must call setVisiblePrintMenuItem and the like to show them. Any exception
	 * goes to ExceptionHandler and leaves the remaining steps, including the _context assignment,
	 * undone.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		pManager = new SharedPreferencesManager(getApplicationContext());

		try {
			_columnsCreator = new ColumnsDataCreator();

			ApplicationVariant variant = Variant.getVariant();

			boolean showSummaryFooter = (variant == ApplicationVariant.MobileTrader || variant == ApplicationVariant.MobileStorekeeper);

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			setContentView(inflater.inflate(R.layout.document_list, null));

			_listView = (MultiRowList)findViewById(R.id.documentListView);
			_listView.setOnItemClicked(_onItemClicked);

			_addDocumentMenuItem = new MenuItem();

			if (icoNewDocument == null)
				icoNewDocument = getResources().getDrawable(R.drawable.ico_add_document);

			_addDocumentMenuItem.setImage(icoNewDocument);
			_addDocumentMenuItem.setName(getString(R.string.menu_add));
			_addDocumentMenuItem.setEnabled(true);
			_addDocumentMenuItem.setVisible(true);
			_addDocumentMenuItem.setOnClickListener(_newClicked);

			if (showSummaryFooter)
				_listView.addControl(_addDocumentMenuItem, new ControlLayoutInfo(5, 1));

			_printDocumentMenuItem = new MenuItem();

			if (icoPrintDocument == null)
				icoPrintDocument = getResources().getDrawable(R.drawable.ico_print);

			_printDocumentMenuItem.setImage(icoPrintDocument);
			_printDocumentMenuItem.setName(getString(R.string.menu_print));
			_printDocumentMenuItem.setEnabled(true);
			_printDocumentMenuItem.setVisible(false);
			// Goes through printSelectedDocuments(Integer), which first checks storage permission;
			// null means print the rows selected in the list.
			_printDocumentMenuItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// check permissions before
					printSelectedDocuments(null);
				}
			});
			
			_listView.addControl(_printDocumentMenuItem, new ControlLayoutInfo(6, 1));
			
			_mailDocumentMenuItem = new MenuItem();

			if (icoMailDocument == null)
				icoMailDocument = getResources().getDrawable(R.drawable.ico_mail_send);
			
			_mailDocumentMenuItem.setImage(icoMailDocument);
			_mailDocumentMenuItem.setName(getString(R.string.menu_send));
			_mailDocumentMenuItem.setEnabled(true);
			_mailDocumentMenuItem.setVisible(false);
			_mailDocumentMenuItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// check permissions before
					emailSelectedDocuments();
				}
			});
			
			_listView.addControl(_mailDocumentMenuItem, new ControlLayoutInfo(7, 1));

			_copyDocumentMenuItem = new MenuItem();
			
			if (icoCopyDocument == null)
				icoCopyDocument = getResources().getDrawable(R.drawable.ico_copy_document);
			
			_copyDocumentMenuItem.setImage(icoCopyDocument);
			_copyDocumentMenuItem.setName(getString(R.string.menu_copy));
			_copyDocumentMenuItem.setEnabled(true);
			_copyDocumentMenuItem.setVisible(false);
			_copyDocumentMenuItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					copySelectedDocument();
				}
			});

			_listView.addControl(_copyDocumentMenuItem, new ControlLayoutInfo(8, 1));

			_summariseMenuItem = new MenuItem();

			if (icoSummarise == null)
				icoSummarise = getResources().getDrawable(R.drawable.ico_summary);

			_summariseMenuItem.setImage(icoSummarise);
			_summariseMenuItem.setName(getString(R.string.Summary));
			_summariseMenuItem.setVisible(true);
			_summariseMenuItem.setOnClickListener(_itemResultClick);
			
			if (showSummaryFooter)
				_listView.addControl(_summariseMenuItem, new ControlLayoutInfo(10, 1));

			// The number's text colour is read per row from the NumberColor column of the data.
			TextColumn numberColumn = _columnsCreator.addTextColumn("Number", "Numer", 1, 	FieldType.String, -1,
					null, false, false, null, 9.8f, 1, false, true, null, ColumnType.Text);
			numberColumn.getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping.getValue(),"NumberColor"));			

			// The issue date is right-aligned by passing Gravity.END as a HorizontalGravity
			// attribute.
			TextColumn dataWystawieni = _columnsCreator.addTextColumn("IssueDate", "Data wystawienia", 1, FieldType.Datetime,
					-2, "Number", false, false, null, 9.0f, 0, false, true, "DS", ColumnType.Date);
			dataWystawieni.getColumnAttributes().add(
					new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue() , Integer.toString(Gravity.END)));

			// Both the header colour and the text colour of the status column follow the Color
			// column of each row.
			TextColumn statusColumn = _columnsCreator.addTextColumn("StatusOpis", "Status dokumentu", 2, FieldType.String,
					-2, "Number", false, false, null, 8.0f, 1, false, true, null, ColumnType.ChooseFromTheList);
			statusColumn.getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.ColumnHeaderTextColorMapping.getValue(),"Color"));
			statusColumn.getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping.getValue(),"Color"));

			// The creation date is the only column explicitly marked user-sortable and
			// user-filterable after it is created.
			TextColumn createDate = _columnsCreator.addTextColumn("CreateDate", "Data utworzenia", 2, FieldType.Datetime,
					-2, "Number", false, false, null, null, null, true, true, "DS", ColumnType.Date);
			createDate.setCanUserSort(true);
			createDate.setCanUserFilter(true);

			// Stored only after every control and column is built. The print and e-mail paths
			// check its runtime type to tell which list subclass is running.
			_context = this;
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}
	
	private Context _context = null;	
	
	/**
	 * Builds the "Dokument" context menu from the option bits; zero or a negative option adds
	 * nothing. Print and e-mail depend only on their bits, while copy also needs the MobileTrader
	 * or MobileStorekeeper variant. Example: option 7 in MobileTrader gives print, e-mail and
	 * copy; in any other variant it gives only print and e-mail.
	 */
	protected void createDocumentsContextMenu(int option) throws Exception {
		if (option > 0) {
			createContextMenu("Dokument");
			
			if ((option & MENU_ITEM_PRINT) == MENU_ITEM_PRINT) { 
				ContextMenuItem printContextMenu = new ContextMenuItem(_context);
				printContextMenu.setText(getString(R.string.menu_print));
				printContextMenu.setTextSize(CONTEXT_MENU_ITEM_TEXT_SIZE);
	
				printContextMenu.setOnItemClicked(new OnItemClicked() {
					@Override
					public void itemClicked(int position) {
						printSelectedDocuments(null);
					}
				});
				
				addContextMenuItem(printContextMenu);
			}
			if ((option & MENU_ITEM_EMAIL) == MENU_ITEM_EMAIL) {
				ContextMenuItem emailContextMenu = new ContextMenuItem(_context);
				emailContextMenu.setText(getString(R.string.menu_send));
				emailContextMenu.setTextSize(CONTEXT_MENU_ITEM_TEXT_SIZE);
	
				emailContextMenu.setOnItemClicked(new OnItemClicked() {
					@Override
					public void itemClicked(int position) {
						emailSelectedDocuments();
					}
				});
				
				addContextMenuItem(emailContextMenu);
			}
			
			ApplicationVariant variant = Variant.getVariant();
			boolean showSummaryFooter = (variant == ApplicationVariant.MobileTrader || variant == ApplicationVariant.MobileStorekeeper);
			
			if (showSummaryFooter) {
				if ((option & MENU_ITEM_COPY) == MENU_ITEM_COPY) {
					ContextMenuItem copyContextMenu = new ContextMenuItem(_context);
					copyContextMenu.setText(getString(R.string.menu_copy));
					copyContextMenu.setTextSize(CONTEXT_MENU_ITEM_TEXT_SIZE);
			
					copyContextMenu.setOnItemClicked(new OnItemClicked() {
						@Override
						public void itemClicked(int position) {
							copySelectedDocument();
						}
					});
					
					addContextMenuItem(copyContextMenu);
				}
			}
		}
	}
	
	/**
	 * Must be called after onCreate has created the footer button; the same holds for every setter
	 * that touches a footer MenuItem.
	 */
	public void setVisibleNewMenuItem(boolean value) {
		_addDocumentMenuItem.setVisible(value);
	}

	/**
	 * Only records the flag; the submenu reads it the next time the options menu is prepared.
	 */
	public void setVisibleDeleteDocServMenuItem(boolean value) {
		_visibleDeleteDocServMenuItem = value;
	}
	
	public void setVisibleSummariseMenuItem(boolean value) {
		_summariseMenuItem.setVisible(value);
	}
	
	/**
	 * Adds a "Dokumenty serwerowe" submenu with four delete choices unless it is hidden. Each
	 * choice only records a mode and asks for confirmation; the delete itself runs from the
	 * dialog. The listeners return false, so the click is not reported as consumed.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		if (Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab)
			_visibleDeleteDocServMenuItem = false;

		if (_visibleDeleteDocServMenuItem) {

			int menuGroupId = Menu.NONE;
			int menuItemId = Menu.NONE;
			int order = Menu.NONE;

			if (icoServerDoc == null)
				icoServerDoc = getResources().getDrawable(R.drawable.ico_server_documents);

			SubMenu serwerAction = menu.addSubMenu(menuGroupId, menuItemId, order, "Dokumenty serwerowe");
			serwerAction.setIcon(icoServerDoc);

			serwerAction.add(menuGroupId, menuItemId, order, "Usuń wszystkie").setOnMenuItemClickListener(
				new android.view.MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(android.view.MenuItem item) {
						deleteAllServerDocuments();
						return false;
					}
				});

			serwerAction.add(menuGroupId, menuItemId, order, "Usuń sprzed miesiąca").setOnMenuItemClickListener(
				new android.view.MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(android.view.MenuItem item) {
						deleteServerDocuments1();
						return false;
					}
				});

			serwerAction.add(menuGroupId, menuItemId, order, "Usuń sprzed 2 miesięcy").setOnMenuItemClickListener(
				new android.view.MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(android.view.MenuItem item) {
						deleteServerDocuments2();
						return false;
					}
				});

			serwerAction.add(menuGroupId, menuItemId, order, "Usuń sprzed 3 miesięcy").setOnMenuItemClickListener(
				new android.view.MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(android.view.MenuItem item) {
						deleteServerDocuments3();
						return false;
					}
				});

		}
        return true;
    }

	private SrvDocDelMode getSevDocDelMode() {
		return _sevDocDelMode;
	}

	private void setSevDocDelMode(SrvDocDelMode value) {
		_sevDocDelMode = value;
	}
	
	/**
	 * Runs the subclass query as an update. For DeleteAll the query is used unchanged; for the
	 * month modes a cutoff clause is appended, so the subclass query must end where an AND
	 * condition can follow. The cutoff is today moved back by mode.getValue() months. Time.month
	 * and the deprecated Date constructor both count months from 0, and that constructor is
	 * lenient. Example: month index 1 minus 3 gives -2, which rolls back to month index 10 of the
	 * previous year. java.sql.Date.toString yields yyyy-mm-dd text.
	 */
	protected void deleteServerDocuments(SrvDocDelMode mode) throws Exception {
		
		String sql = PrepareSrvDocDelQuery(mode);

		if (mode != SrvDocDelMode.DeleteAll) {

			Time today = new Time(Time.getCurrentTimezone());
	        today.setToNow();
	        
			int year = today.year;
			int month = today.month;
			int day = today.monthDay;
			
			Date date = new Date(year - 1900, month - mode.getValue(), day);
			
			// the date must be a quoted text literal to compare with DATE()
			sql += String.format(" AND DATE(IssueDate)<='%s'", date.toString());
		} 
		
		DatabaseQueryHelper.ExecuteUpdate(sql);
	}

	/**
	 * The mode is read from the field when the user confirms, not when the dialog is built. A
	 * failed delete is reported through ExceptionHandler, and the handler returns true either way.
	 */
	private void askForDelete() throws Exception {

		OnClickListener yesClick = new OnClickListener() {
			@Override
            public boolean onClick(View v) {
				try {
					deleteServerDocuments(getSevDocDelMode());
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}
				return true;
            }
		};

		QuestionDialog questionDialog = new QuestionDialog("Tak, usuń", "Nie");

		questionDialog.showDialog(this, "Usuwanie dokumentów", "Czy na pewno chcesz usunąć dokumenty serwerowe?", yesClick, null);
	}

	/**
	 * Returns the SQL delete for this list's documents. For modes other than DeleteAll,
	 * deleteServerDocuments extends it with an AND clause on IssueDate.
	 */
	protected abstract String PrepareSrvDocDelQuery(SrvDocDelMode mode);

	/**
	 * After the base setup, looks for a CustomerId in the DocumentList entity. A list opened for a
	 * customer that Customer.find reports deleted gets its add button disabled. A list opened with
	 * no entity data at all takes the add button state from the CreateNewDocumentFromBrowser
	 * parameter. Entity data without CustomerId leaves _customerId null and the button as onCreate
	 * set it.
	 */
	@Override
	public void initializeList(RepositoryIdentity repositoryId,	int containerCount, ColumnsData gridDesign, EntityData entitiesData) {		
		super.initializeList(repositoryId, containerCount, gridDesign, entitiesData);

		if (entitiesData != null) {

			Entity entity = new Entity(EntityType.DocumentList.getValue());

			if (entitiesData.isEntityValueFromDataCollection("CustomerId", entity)) {

				try {
					_customerId = (Integer)entitiesData.getValue(entity, "CustomerId");

					if (_customerId != null) {

						Customer customer = Customer.find(_customerId);

						if (customer.IsDeleted()) {
							if (_addDocumentMenuItem != null)
								setEnabledAddDocumentMenuItem(false);
						}
					}
				} catch (LibraryException e) {
					ExceptionHandler.handleException(e);
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}
			}
		}  else {
			try {
				boolean createNewDocSetting = ParameterManager.getBoolean(ParameterType.CreateNewDocumentFromBrowser);
				setEnabledAddDocumentMenuItem(createNewDocSetting);
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	}

	/**
	 * Handles the result of windows opened from this list. With flag 2 and print-after-save on,
	 * the newest Paragon whose id exceeds LastDocumentIdParagon is looked up. If one is found it
	 * is sent to printing instead of reloading the list; otherwise the list is reloaded. The flag
	 * is reset to 0 before either path, so a later resume does not repeat the work.
	 */
	@Override
	public void onResume() {
		super.onResume();

		cardWasOpened = false;
		if (_isDataChanged > 0)
		{
			Integer id = null;
			if (_isDataChanged == 2 ) //zmiana oznacza, że został dodany paragon i wtedy pobierać wybrać dokument 
			{
				if (null == _printerConfig)
					_printerConfig = new PrinterConfiguration(this, true);
			    if (_printerConfig != null && _printerConfig.getPrintAfterSaveFiscalDocument())
			    {

			    	//wybranie dokumentu
			    	try {
				    	// Without a baseline the lookup is skipped. The max query yields null when
				    	// no newer Paragon exists, and both cases fall through to reloadList.
				    	if (LastDocumentIdParagon != null)
					      id = (Integer)DatabaseQueryHelper.ExecuteScalar("SELECT max(DocumentId) FROM dbo_Document WHERE Type="+DocumentType.Paragon.getValue()+" and DocumentId>"+LastDocumentIdParagon);
					} catch (Exception ex ) 	{ 
				        Log.i("printSelectedDocuments" , "onResume() ex.getMessage()="+ex.getMessage());
					}
			    }
			}
			_isDataChanged = 0;
			try {
 				if (id != null) {
	    			printSelectedDocuments(id);	    			
				}
				else reloadList();
			} catch (Exception e) {
				ExceptionHandler.handleException(e);

			}
		}
		
		// Opens the options menu 100 ms after resume. The Open_Document_List_Options_Menu
		// preference defaults to true except in the two stocktaking variants, and menuWasOpened
		// limits this to the first resume.
		Handler h = new Handler();
		
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				boolean openOnResume = Application.getInstance().getApplication().getAppConfigurationPrefs().getValue("Open_Document_List_Options_Menu", (Variant.getVariant() != ApplicationVariant.MobileStocktakingBest && Variant.getVariant() != ApplicationVariant.MobileStocktakingSoftlab));
				
				if (openOnResume) {
					if (!menuWasOpened) {
						openOptionsMenu();
						menuWasOpened = true;
					}
				}
			}
		}, 100);
	}

	/**
	 * Restarts the repeating replication service when the application reports it is not running.
	 */
	@Override
	protected void onRestart() {		
		super.onRestart();

		if (!_application.isRepeatingReplicationService()) //wznawianie replikacji RepeatingService gdy nie działa
		{
			_application.startRepeatingReplicationService();
		}
	}

	/*
	 * Metoda wywołująca odświeżenie danych na kontrolce.
	 * @throws Exception - wyjątek
	 */
	private void reloadList() throws Exception {
		_listView.refreshWithOldContextData();
		_listView.sort();
	}
	
	/**
	 * Starts document creation for the current customer. With exactly one document type it checks
	 * DocumentAccess.canCreateNewDocument, then opens DocumentEdit, or FinDocumentEdit for Kp and
	 * Kw. A refusal shows the message the check filled in, and a type not in the switch opens
	 * nothing. With several types, the whole list goes to ContainerDialog for the user to choose;
	 * with none, a toast is shown.
	 */
	public void addDocument() {
		WaproMobileApplication application = (WaproMobileApplication)getApplication();

		EntityData eData = new EntityData();
		Entity customerEntity = new Entity(EntityType.Customer.getValue());
		eData.setValue(customerEntity, "CustomerId", _customerId);
		// Cleared so a baseline from an earlier add is not reused; only the several-types branch
		// sets a new one.
		LastDocumentIdParagon = null;

		if(_documentTypeList.size() == 1) {
			Entity documentCreateEntity = new Entity(EntityType.DocumentCreate.getValue());
			eData.setValue(documentCreateEntity, "DocumentCreate", _documentTypeList.get(0));
			eData.setValue(documentCreateEntity, "OnlyHeader", false);

			int type = Integer.parseInt(_documentTypeList.get(0)[0]);
			StringBuffer errorMessage = new StringBuffer();
			try {
				if (DocumentAccess.canCreateNewDocument(type, errorMessage)) {
					switch (DocumentType.getType(type))
					{
						case Faktura:
						case Paragon:
						case Wz:
						case RW:
						case Mw:
						case PW:
						case PZ:
						case Su:
						case REM:
						case ZamowienieOdb:
						case ZamowienieDost:
						case Offer:
							application.addContainerData(WindowType.DocumentEdit.getValue(), eData);
							application.startActivity(WindowType.DocumentEdit);
							break;
						case Kp:
						case Kw:
							application.addContainerData(WindowType.FinDocumentEdit.getValue(), eData);
							application.startActivity(WindowType.FinDocumentEdit);
							break;
					}
				} else {
					showToast(errorMessage.toString());
				}
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}

		} else if (_documentTypeList.size() > 1) {
			eData.setValue(new Entity(EntityType.DocumentType.getValue()), "DocumentType", _documentTypeList);
			if (null == _printerConfig)
				_printerConfig = new PrinterConfiguration(this, true);
		    // When print-after-save is on and a Paragon type is among the choices, the current
		    // highest Paragon id (0 if none, via IfNull) becomes the baseline and the flag becomes
		    // 2. The loop stops at the first Paragon. If the query fails, the baseline stays null
		    // and onResume only reloads.
		    if (_printerConfig != null && _printerConfig.getPrintAfterSaveFiscalDocument())
		    {
		    	for(int i=0;i<_documentTypeList.size();i++)
					if (DocumentType.getType(Integer.parseInt(_documentTypeList.get(i)[0]))==DocumentType.Paragon)
					{
						_isDataChanged = 2; //kontynuuje dodawanie paragonu wiec potrzeba info zeby pobrać paragon
				    	try {
							LastDocumentIdParagon = (Integer)DatabaseQueryHelper.ExecuteScalar("SELECT IfNull(max(DocumentId),0) FROM dbo_Document WHERE Type="+DocumentType.Paragon.getValue()+"");
						} catch (Exception ex ) 	{ 
					        Log.i("printSelectedDocuments" , "onResume() ex.getMessage()="+ex.getMessage());
						}
				        break;
			    }
		    }
			application.addContainerData(WindowType.ContainerDialog.getValue(), eData);
			application.startActivity(WindowType.ContainerDialog);
		} else {
			showToast("NO DOCUMENT TYPE");
		}

		// Every path, including the toast paths, asks for a reload on return unless the Paragon
		// follow-up set 2.
		if (_isDataChanged != 2)
			_isDataChanged = 1;
	}

	/**
	 * In single selection a tap opens the card through the subclass showCard. In multi-selection
	 * it only redraws the list so the changed selection shows.
	 */
	private OnItemClicked _onItemClicked = new OnItemClicked() {
		@Override
		public void itemClicked(final int index) throws Exception {
			if(!isMultiSelectionMode()) {
				showCard();
			} else {
				_listView.refreshAdapter();
			}			
		}
	};

	/**
	 * Shows the subclass summary text in a message dialog; every exception type goes to the same
	 * handler.
	 */
	private View.OnClickListener _itemResultClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				showMessageDialog(getString(R.string.Summary), summarize());
			} catch (NumberFormatException e) {
				ExceptionHandler.handleException(e);
			} catch (LibraryException e) {
				ExceptionHandler.handleException(e);
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	};

	/**
	 * Default add action; subclasses can replace it through setOnAddDcoumentMenuItemClickListener.
	 */
	private View.OnClickListener _newClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			try {
				addDocument();
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	};

	public ArrayList<String[]> getDocumentTypeList() {
		return _documentTypeList;
	}

	/**
	 * Replaces the list reference without copying. Call it before prepareBusinessFilters, which
	 * builds the filter only when this list is non-empty.
	 */
	public void setDocumentTypeList(ArrayList<String[]> _documentTypeList) {
		this._documentTypeList = _documentTypeList;
	}

	/**
	 * Returns {type number, label} pairs for a list category. WarehouseList depends on the
	 * variant. MobileTrader adds WZ only in the Bussines version, followed by five more types.
	 * MobileStorekeeper gets six types, and other variants get only REM. A category without a case
	 * returns an empty list.
	 */
	public ArrayList<String[]> getDocumentTypeList(DocumentListType listType) {
		ArrayList<String[]> flist = new ArrayList<String[]>();

		switch (listType) {
		case TradeList:
			flist.add(new String[] { Integer.toString(DocumentType.Paragon.getValue()), "Paragon" });
			flist.add(new String[] { Integer.toString(DocumentType.Faktura.getValue()), "Faktura" });
			break;

		case WarehouseList:
			if (Variant.getVariant() == ApplicationVariant.MobileTrader) {
				if (Version.getVersion() == ApplicationVersion.Bussines) {
					flist.add(new String[] { Integer.toString(DocumentType.Wz.getValue()), "Wydanie zewnętrzne (WZ)" });
				}
				
				flist.add(new String[] { Integer.toString(DocumentType.Su.getValue()), "Sprzedaż usług (SU)" });
				flist.add(new String[] { Integer.toString(DocumentType.Mw.getValue()), "Magazyn wydał (MW)" });
				flist.add(new String[] { Integer.toString(DocumentType.PW.getValue()), "Przychód wewnętrzny (PW)" });
				flist.add(new String[] { Integer.toString(DocumentType.PZ.getValue()), "Przyjęcie zewnętrzne (PZ)" });
				flist.add(new String[] { Integer.toString(DocumentType.RW.getValue()), "Rozchód wewntętrzny (RW)" });
						
			} else if (Variant.getVariant() == ApplicationVariant.MobileStorekeeper) {
					
				flist.add(new String[] { Integer.toString(DocumentType.Wz.getValue()), "Wydanie zewnętrzne (WZ)" });
				flist.add(new String[] { Integer.toString(DocumentType.RW.getValue()), "Rozchód wewntętrzny (RW)" });
				flist.add(new String[] { Integer.toString(DocumentType.PW.getValue()), "Przychód wewnętrzny (PW)" });
				flist.add(new String[] { Integer.toString(DocumentType.PZ.getValue()), "Przyjęcie zewnętrzne (PZ)" });
				flist.add(new String[] { Integer.toString(DocumentType.Mw.getValue()), "Magazyn wydał (MW)" });
				flist.add(new String[] { Integer.toString(DocumentType.REM.getValue()), "Remanent (REM)" });
				
			} else {
				flist.add(new String[] { Integer.toString(DocumentType.REM.getValue()), "Remanent (REM)" });
			}
			break;

		case OrderList:
			flist.add(new String[] { Integer.toString(DocumentType.ZamowienieOdb.getValue()), "Zamówienie od odbiorcy" });
			flist.add(new String[] { Integer.toString(DocumentType.ZamowienieDost.getValue()), "Zamówienie do dostawcy" });
			flist.add(new String[] { Integer.toString(DocumentType.Offer.getValue()), "Oferta" });
			break;

		case FinanceList:
			flist.add(new String[] { Integer.toString(DocumentType.Kp.getValue()), "Kasa przyjmie" });
			flist.add(new String[] { Integer.toString(DocumentType.Kw.getValue()), "Kasa wyda" });
			break;

		}
		return flist;
	}

	/**
	 * Adds the document type combo when there are types, restores the remembered choice and
	 * installs the filter handler. The preference key is _activityName plus FilterDocumentType, so
	 * setActivityName must run first or subclasses share one key. A stored -1 means no remembered
	 * type; any other value is selected and applied at once.
	 */
	protected void prepareBusinessFilters() {	
		
		if (getDocumentTypeList().size() > 0) {

			try {
				_documentTypeFilter = createDocumentTypeFilter("Typ dokumentu", "Type", "DocumentTypeId", _documentTypeList);
				
				_listView.addControl(_documentTypeFilter, new ControlLayoutInfo(0, 2));
				
				Integer defaultFilterDocumentType = pManager.getInt(_activityName + "FilterDocumentType");
				if (defaultFilterDocumentType != -1) {
					_documentTypeFilter.getManager().setSelectedValue(defaultFilterDocumentType);
					_listView.applyFilters();
				}
			} catch (LibraryException e) {
				ExceptionHandler.handleException(e);
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}

			_listView.setOnApplyFilter(new OnApplyFilter() {

				@Override
				public void applyFilter() throws Exception {
					// Rebuilds filter data on each apply: CustomerId when the list is bound to a
					// customer, and the chosen type unless it is -1. A chosen type is remembered.
					// Clearing the selection stores -1, while a selected -1 leaves the stored
					// value unchanged.
					EntityData filterData = new EntityData();
					Entity documents = new Entity(EntityType.DocumentList.getValue());

					ComboBoxManager comboManager = _documentTypeFilter.getManager();
					Object documentTypeId = comboManager.getSelectedObject();

					if (_customerId != null)
						filterData.setValue(documents, "CustomerId", _customerId);
					if ((documentTypeId != null) && ((Integer)documentTypeId).intValue() != -1) {
						pManager.putInt(_activityName + "FilterDocumentType", (Integer)documentTypeId);
						filterData.setValue(documents, "DocumentTypeId", documentTypeId);
					}
					if (comboManager.getSelectedObject() == null){
						pManager.putInt(_activityName + "FilterDocumentType", -1);
					}
					_listView.refresh(filterData);
				}
			});
		}
	}
	
	/**
	 * Builds a dialog-mode combo from the type pairs. Each row puts the label in the Type column
	 * and the parsed number in DocumentTypeId, matching the column and value mappings that
	 * prepareBusinessFilters passes. A non-numeric first element makes Integer.valueOf throw
	 * NumberFormatException. The DataSource uses repository id 0 and holds only these rows.
	 */
	private ComboBox createDocumentTypeFilter(String nameFilter, String columnMapping, String valueMapping, ArrayList<String[]> typesList) throws LibraryException, Exception {
		ComboBox combo = new ComboBox(this);
		combo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		combo.setLabelText(nameFilter);
		combo.setDialogMode(true);
		combo.setEnabled(true);

		ComboBoxManager manager = combo.getManager();

		manager.setListType(ComboBoxContentFactory.ListType.List);
		manager.setColumnMapping(columnMapping);
		manager.setValueMapping(valueMapping);

		DataTable dtColumn = new DataTable();
		DataColumnCollection dcc = new DataColumnCollection();
		dcc.add(new DataColumn("Type"));
		dcc.add(new DataColumn("DocumentTypeId"));
		dtColumn.loadColumns(dcc);

		for (String[] typeOption : typesList) {
			dtColumn.loadDataRow(new Object[] { typeOption[1], Integer.valueOf(typeOption[0]) });
		}

		Data dataType = new Data(dtColumn);

		DataSource dscombo = new DataSource(new RepositoryIdentity(0), 0, null, null, null);
		dscombo.setItems(dataType);

		manager.setDataSource(dscombo);

		return combo;
	}
	
	public abstract void showCard() throws NumberFormatException, LibraryException;
	public abstract CharSequence summarize() throws Exception;

	public void setEnabledAddDocumentMenuItem(boolean value) {
		_addDocumentMenuItem.setEnabled(value);
	}

	public void setVisibleAddDocumentMenuItem(boolean value) {
		_addDocumentMenuItem.setVisible(value);
	}
	
	public void setAddDocumentMenuItemName(String value) {
		_addDocumentMenuItem.setName(value);
	}

	public void setOnAddDcoumentMenuItemClickListener(View.OnClickListener listener) {
		_addDocumentMenuItem.setOnClickListener(listener);
	}

	public void setVisibleCopyMenuItem(boolean value) {
		_copyDocumentMenuItem.setVisible(value);
	}

	public void setEnableCopyMenuItem(boolean value) {
		_copyDocumentMenuItem.setEnabled(value);
	}

	public void setOnCopyMenuItemClickListener(View.OnClickListener listener) {
		_copyDocumentMenuItem.setOnClickListener(listener);
	}

	public void setVisiblePrintMenuItem(boolean value) {
		_printDocumentMenuItem.setVisible(value);
	}

	public void setEnablePrintMenuItem(boolean value) {
		_printDocumentMenuItem.setEnabled(value);
	}

	public void setOnPrintMenuItemClickListener(View.OnClickListener listener) {
		_printDocumentMenuItem.setOnClickListener(listener);
	}

	public void setVisibleMailMenuItem(boolean value) {
		_mailDocumentMenuItem.setVisible(value);
	}

	public void setEnableMailMenuItem(boolean value) {
		_mailDocumentMenuItem.setEnabled(value);
	}

	public void setOnMailMenuItemClickListener(View.OnClickListener listener) {
		_mailDocumentMenuItem.setOnClickListener(listener);
	}

	/**
	 * Prints the selected rows, or the document docId when given, once write storage permission is
	 * held. When the permission has to be requested, nothing prints now and
	 * onRequestPermissionsResult continues.
	 */
	public void printSelectedDocuments(Integer docId) {		
		if (checkPermission(REQUEST_PRINT_WRITE_EXTERNAL_STORAGE)) {
			printSelectedDocuments(AdditionalPrintDocumentType.None, docId);
		}
	}
	
	public void emailSelectedDocuments() {
		if (checkPermission(REQUEST_EMAIL_WRITE_EXTERNAL_STORAGE)) {
			emailSelectedDocuments(AdditionalPrintDocumentType.None);
		}
	}
	
	/**
	 * Returns true only if hasPermissions reports WRITE_EXTERNAL_STORAGE as held. Otherwise it
	 * starts a system request tagged with reqPermId and returns false, leaving the action to the
	 * permission callback.
	 */
	private boolean checkPermission(int reqPermId) {
		
		String[] permTab = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		
		if (!hasPermissions(this, permTab)) {
			ActivityCompat.requestPermissions(this, permTab, reqPermId);
			return false;
		}
		return true;
	}

	/**
	 * A denial for either storage request code shows a dialog offering the app settings screen. A
	 * grant repeats the action with no additional document type and no docId, so it works on the
	 * current list selection. An empty result array, as on a cancelled request, does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permision, int[] grantResults) {

		if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {

			String msg1 = "";

			if (requestCode == REQUEST_PRINT_WRITE_EXTERNAL_STORAGE
					|| requestCode == REQUEST_EMAIL_WRITE_EXTERNAL_STORAGE) {
				msg1 = "Pamięć – wysyłka dokumentów, zapisanie konfiguracji oraz pliku log aplikacji.";
			}

			if (msg1.length() > 0) {

				String comunikat = "Do prawidłowej pracy aplikacji, należy nadać niezbędne uprawnienia.\n" +
								 "Zakres wymaganych uprawnień dotyczy:\n\n" +
								 msg1 + "\n\nCzy wyświetlić ustawienia aplikacji?";
				
				QuestionDialog questionDialog = new QuestionDialog();
				
				try {
					questionDialog.showDialog(this, "Nadawanie uprawnień", comunikat, _yesClick, _noClick);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			if (requestCode == REQUEST_PRINT_WRITE_EXTERNAL_STORAGE) {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					printSelectedDocuments(AdditionalPrintDocumentType.None, null);
			} else if (requestCode == REQUEST_EMAIL_WRITE_EXTERNAL_STORAGE) {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					emailSelectedDocuments(AdditionalPrintDocumentType.None);
			}
		}
	}

	/**
	 * Opens the system details screen for this package so the user can grant the permission there;
	 * the new-task flag starts it as its own task.
	 */
	private final OnClickListener _yesClick = new OnClickListener() {

		@Override
		public boolean onClick(View v) throws Exception {
			Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return true;
		}
	};

	private OnClickListener _noClick = new OnClickListener() {

		@Override
		public boolean onClick(View v) throws Exception {
			return true;
		}
	};

	/**
	 * Get selected items in list.
	 * @return List of DataRows, if selection is empty - null.
	 * @throws Exception
	 */
	private List<DataRow> getSelectedItems() throws Exception {
		
		List<DataRow> selectedItems = _listView.getSelectedItems();

		if (selectedItems.size() == 0) {
	    	showWarningDialog(ErrorTextNoDocuments);
	        selectedItems = null;
	    }
		return selectedItems;
	}
	
	/**
	 * Collects DocumentCube entries and opens PrinterOptions with them. Without docId it works on
	 * the list selection. On trade lists all rows must share one Type, and any Paragon already
	 * printed (PrintCount above 0) stops the whole print. A Pro Forma from an order list is
	 * refused if any row is ZamowienieDost. With a positive docId, three scalar queries read that
	 * document's number, price form and type. Zero or a negative docId prints nothing.
	 */
	protected void printSelectedDocuments(AdditionalPrintDocumentType additionalDocumentType, Integer docId) {
		
		try {
			List<DocumentCube> docs = new ArrayList<DocumentCube>();

			if (docId == null)
			{
				List<DataRow> selectedItems = getSelectedItems();
				
				if (selectedItems == null)
					return;
				
				if (_context instanceof TradeDocumentListActivity)
				{
					Integer lastType = null;
					Iterator<DataRow> iterator = selectedItems.iterator();
					while (iterator.hasNext())
					{
						DataRow item = iterator.next();
						Integer actualType = item.getValueAsInt("Type");
						if (lastType != null)
							if (!lastType.equals(actualType))
							{
								showWarningDialog(MsgWarningSameDocType);
								return;									
							}
						lastType = actualType;
					}
				}
				if (additionalDocumentType == AdditionalPrintDocumentType.ProformaInvoice)
					if (_context instanceof OrderDocumentListActivity)
					{
						Iterator<DataRow> iterator = selectedItems.iterator();
						DataRow item;
						while (iterator.hasNext())
						{
							item = iterator.next();
							Integer actualType = (int)item.getValueAsInt("Type");
							if (actualType == DocumentType.ZamowienieDost.getValue())
							{
								showWarningDialog(MsgWarningCannotPrintProformaInvoice);
								return;									
							}
						}
					}
				
				// The id column depends on the list subclass: DocumentId for trade, order and
				// warehouse lists, FinDocId for financial ones. Rows of any other list, or rows
				// with a null id or type, are skipped. PriceForm is filled only on trade lists. A
				// Pro Forma request replaces each row's type with ProformaInvoice before its cube
				// is built.
				for (DataRow item : selectedItems) {
					Integer type = item.getValueAsInt("Type");
					String number = item.getValueAsString("Number");
					Integer id = null;
					
					if (_context instanceof TradeDocumentListActivity
							|| _context instanceof OrderDocumentListActivity 
							|| _context instanceof WarehouseDocumentListActivity) {
	                	id = item.getValueAsInt("DocumentId");
					} else if (_context instanceof FinancialDocumentListActivity) {
	                	id = item.getValueAsInt("FinDocId");
					}
					PriceForm priceForm = null;
                	
					if (_context instanceof TradeDocumentListActivity)
					{// w innych dummy null

						Integer printCount = item.getValueAsInt("PrintCount");
	                	priceForm = PriceForm.getPriceForm(item.getValueAsInt("PriceForm"));
	                	if( 	(DocumentType.getType(type)==DocumentType.Paragon)&&(printCount!=null)&&(printCount>0) )
	                	{
							String msg = String.format(MsgWarningFiskal, number);
							showWarningDialog(msg);
							return;
	                	}
					}
					if(additionalDocumentType == AdditionalPrintDocumentType.ProformaInvoice ) 
						type = DocumentType.ProformaInvoice.getValue();
					if(id != null && type != null)
                		docs.add(new DocumentCube(id, type, number, null, priceForm));
				}
			}
			else if ( docId>0 ) 
			{
				String number = (String)DatabaseQueryHelper.ExecuteScalar("SELECT number FROM dbo_Document WHERE DocumentId="+docId);
				PriceForm priceForm = PriceForm.getPriceForm((Integer)DatabaseQueryHelper.ExecuteScalar("SELECT PriceForm FROM dbo_Document WHERE DocumentId="+docId));
				Integer type = (Integer)DatabaseQueryHelper.ExecuteScalar("SELECT type FROM dbo_Document WHERE DocumentId="+docId);
        		docs.add(new DocumentCube(docId, type, number, null, priceForm));
			}
        	// An empty docs list opens nothing and leaves the flag untouched; otherwise the list
        	// reloads on return.
        	if (!docs.isEmpty()) {
        		
	        	WaproMobileApplication app = (WaproMobileApplication)getApplication();
	    		
				EntityData edata = new EntityData();
				edata.setValue(new Entity(EntityType.Document.getValue()), "ListCheckedDoc", docs);
				
				app.addContainerData(WindowType.PrinterOptions.getValue(), edata);
				app.startActivity(WindowType.PrinterOptions);
				
				_isDataChanged = 1;
        	}
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}
	
	/**
	 * Opens EmailChooser with the selected documents once MailValidate.checkBeforeStart accepts
	 * the rows; otherwise its message is shown. Ids follow the same column choice as printing, and
	 * each cube also carries the row's CustomerId. The cubes go under the DocumentList entity,
	 * whereas printing uses the Document entity.
	 */
	protected void emailSelectedDocuments(AdditionalPrintDocumentType additionalDocumentType) {
		try {
			List<DataRow> selectedItems = getSelectedItems();

			if (selectedItems == null) {
				return;
			}
			
			MailValidate validate = new MailValidate();
			validate.setDataItem(selectedItems);

			if (validate.checkBeforeStart()) {
				List<DocumentCube> docs = new ArrayList<DocumentCube>();
		
				for (DataRow item : selectedItems) {
					Integer type = item.getValueAsInt("Type");
					String number = item.getValueAsString("Number");
					Integer customerId = item.getValueAsInt("CustomerId");
					Integer id = null;
					
					if (_context instanceof TradeDocumentListActivity
							|| _context instanceof OrderDocumentListActivity 
							|| _context instanceof WarehouseDocumentListActivity) {
	                	id = item.getValueAsInt("DocumentId");
					} else if (_context instanceof FinancialDocumentListActivity) {
	                	id = item.getValueAsInt("FinDocId");
					}
					
					if(id != null && type != null) {
						if(additionalDocumentType == AdditionalPrintDocumentType.ProformaInvoice ) {
							type = DocumentType.ProformaInvoice.getValue();
						}
						docs.add(new DocumentCube(id, type, number, customerId));
					}
				}

	        	if (!docs.isEmpty()) {
			    	WaproMobileApplication app = (WaproMobileApplication)getApplication();
		
					EntityData edata = new EntityData();
					edata.setValue(new Entity(EntityType.DocumentList.getValue()), "ListCheckedDoc", docs);
				
					app.addContainerData(WindowType.EmailChooser.getValue(), edata);
					app.startActivity(WindowType.EmailChooser);
	        	}

			} else {
				showWarningDialog(validate.getMessage());
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}
	
	/**
	 * Opens the editor in copy mode for exactly one selected row, passing its type, its DocumentId
	 * as CopyFrom and the list's customer; offers also carry _isOfferContinue. Zero rows get the
	 * empty-selection warning, and two or more get the one-document warning.
	 */
	protected void copySelectedDocument() {
		try {
			List<DataRow> selectedItems = getSelectedItems();

			if (selectedItems == null) {
				return;
			}

			if(selectedItems.size() == 1) {
				DataRow item = selectedItems.get(0);
				Integer docId = item.getValueAsInt("DocumentId");
				Integer type = item.getValueAsInt("Type");

				WaproMobileApplication app = (WaproMobileApplication)getApplication();

				EntityData edata = new EntityData();

				Entity documentCreateEntity = new Entity(EntityType.DocumentCreate.getValue());
				Entity customerEntity = new Entity(EntityType.Customer.getValue());
				edata.setValue(documentCreateEntity, "DocumentCreate", new String[] { Integer.toString(type), "" });
				edata.setValue(documentCreateEntity, "CopyFrom", docId);
				edata.setValue(customerEntity, "CustomerId", _customerId);
				if (type == DocumentType.Offer.getValue()) {
					edata.setValue(documentCreateEntity, "IsOfferContinue", _isOfferContinue);
				}
				app.addContainerData(WindowType.DocumentEdit.getValue(), edata);
				app.startActivity(WindowType.DocumentEdit);

				_isDataChanged = 1;
			} else {
				showWarningDialog("Aby kontynuować musisz zaznaczyć tylko jeden dokument.");
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}
	
	/**
	 * Each delete menu action only records its mode and asks for confirmation; the delete runs
	 * later from the dialog.
	 */
	private void deleteAllServerDocuments() {
		setSevDocDelMode(SrvDocDelMode.DeleteAll);
		try {
			askForDelete();
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	private void deleteServerDocuments1() {
		setSevDocDelMode(SrvDocDelMode.DeleteMc1);
		try {
			askForDelete();
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	private void deleteServerDocuments2() {
		setSevDocDelMode(SrvDocDelMode.DeleteMc2);
		try {
			askForDelete();
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	private void deleteServerDocuments3() {
		setSevDocDelMode(SrvDocDelMode.DeleteMc3);
		try {
			askForDelete();
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}
	
	/**
	 * Changes the prefix of the remembered filter key. It must be set before
	 * prepareBusinessFilters reads the stored value, and the filter handler also uses it on every
	 * apply.
	 */
	protected void setActivityName(String name) {
		_activityName = name;
	}

	/**
	 * Turns on filter remembering and keeps the given list object itself as the column names to
	 * remember.
	 */
	protected void setRememberingFilterData(ArrayList<String> listColumns) {
		_isFilterRememberingOn = true;
		_rememberingFilterColumnsList = listColumns;
	}
}
