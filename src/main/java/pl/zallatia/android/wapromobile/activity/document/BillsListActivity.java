/*
 * Shows one customer's settlement rows in two tabbed lists, one per PageType, above a bottom panel
 * of money totals. onCreate reads the customer id from application container data, builds the
 * column set, the tab with both lists and its two menu items, and the info panel. A list is
 * initialized only the first time its page is filled, with a default sort and filter; later fills
 * just refresh it. Multi-selection state is kept per page, and the settle menu item turns the
 * selected rows into Bill objects, checks them and hands them to the financial document edit
 * window. onResume then reloads the current list and all totals.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.BackgroundFactory;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.Events.OnValueChanged;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.List.ListType;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.MultiRowList.Sort.SortParameters;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Tab.Tab;
import ZallaTia.Controls.Tab.TabPage;
import ZallaTia.Controls.Tab.TabsStyle;
import ZallaTia.Controls.VerticalSpacer;
import ZallaTia.Data.DataRow;
import ZallaTia.DataSource.DataSource;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.Bill;
import pl.zallatia.android.wapromobile.entity.document.BillBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.DataSourceProvider;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.query.RepositoryInfoFactory;
import pl.zallatia.android.wapromobile.utils.BinaryService;

/**
 * Inherits setWindowTitle, showToast, showMessageDialog and setDisplayHomeAsUpEnabled from
 * BaseActivity.
 */
public class BillsListActivity extends BaseActivity {

	private final String BillstListTitle = "Rozrachunki";
	/**
	 * Tab keys: the same strings are used by addPage and by isTabSelected in getCurrentPage, so
	 * both sides must stay equal.
	 */
	private final String PageReceivablesName = "RECEIVABLES";
	private final String PageLiabilitiesName = "LIABILITIES";

	/**
	 * Menu item name shown while the current page is not in multi-selection mode;
	 * MultiSelectionMode is shown while it is (see handleGetName).
	 */
	private static final String SingleSelectionMode = "Tryb zaznaczania";
	private static final String MultiSelectionMode = "Opu\u015b\u0107 tryb zaznaczania";
	private static final String ErrorDialogTitle = "Uwaga";
	private static final String ErrorTextNoBills = "Nie wybrano rozrachunk\u00f3w do rozliczenia.";
	private static final String ErrorTextBillPaid = "Niekt\u00f3re z wybranych rozrachunk\u00f3w s\u0105 rozliczone.";
	private static final String CloseButtonText = "Zamknij";
	private static final String AddAccountMenuItem = "Rozlicz";

	private static final float LabelFontSize = 13;
	private static final CharSequence InfoFirstLineText = "Warto\u015b\u0107 zaznaczonych pozycji";
	private static final CharSequence InfoSecondLineText = "Nale\u017cno\u015bci";
	private static final CharSequence InfoThirdLineText = "Zobowi\u0105zania";

	/**
	 * View id of the bottom info layout; the tab's RelativeLayout rule ABOVE refers to it, so the
	 * two must stay in step.
	 */
	private static final int _INFOS_ID = 1;
	private static final Integer LabelTextColor = Color.BLACK;

	/**
	 * Value labels of the info panel: the first shows the selection total, second1/second2 take
	 * values[0]/values[1] of BillBL.totalReceivables, and third1/third2 those of
	 * BillBL.totalLiabilities. They are null until createInfoPanel runs, which is why
	 * refreshInfoPanelValue checks each one.
	 */
	private Label firstLabelValue = null;
	private Label second1LabelValue = null;
	private Label second2LabelValue = null;
	private Label third1LabelValue = null;
	private Label third2LabelValue = null;

	/**
	 * Icons are loaded from resources on first use and then reused by both lists.
	 */
	private Drawable FilterIcon = null;
	private Drawable SortIcon = null;
	private Drawable SearchIcon = null;
	private Drawable SetSelectedMode = null;
	private Drawable LeaveSelectedMode = null;
	private Drawable icoAccount;

	/**
	 * List of the page last passed to fillPage; null before the first fill. handleSelectionMode,
	 * prepareBillsCollection, reloadList and itemClicked dereference it directly, so they require
	 * a page to have been filled.
	 */
	private MultiRowList _currentListView = null;
	private Tab _tab;
	private MenuItem _selectionModeItem = null;
	private MenuItem _addAccountMenuItem;

	/**
	 * Pages whose list has already gone through initializeList; fillPage checks it so each list is
	 * initialized only once.
	 */
	private ArrayList<PageType> _pagesFilled = new ArrayList<PageType>();
	/**
	 * Multi-selection flag per page; a missing or null entry counts as false.
	 */
	private Map<PageType, Boolean> _pageMultiSelection = new HashMap<PageType, Boolean>();
	/**
	 * Mirror of the current page's flag, overwritten on every isMultiSelectionMode and
	 * setMultiSelectionMode call.
	 */
	private boolean _currentMultiSelectionMode = false;
	private PageType _currentPageType;
	/**
	 * Stays null when the container data has no CustomerId or reading it fails; it is still passed
	 * to the list context and to the BillBL totals.
	 */
	private Integer _customerId = null;
	private ColumnsData _columnsData = null;
	/**
	 * Set after the document edit window is started and consumed once by onResume.
	 */
	private boolean _isDataChanged = false;
	/**
	 * Filled in preapareTabPages; getListView looks lists up here by page type.
	 */
	private Map<PageType, MultiRowList> _lists = new HashMap<PageType, MultiRowList>();

	enum PageType {
		RECEIVABLES_PAGE, LIABILITIES_PAGE;
	}

	/**
	 * Toggles selection mode from the menu item; exceptions go to ExceptionHandler instead of
	 * leaving the click callback.
	 */
	private View.OnClickListener _selectionModeItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				handleSelectionMode();
			} catch (Exception ex) {
				ExceptionHandler.handleException(ex);
			}
		}
	};

	/**
	 * Registered on the selection menu item through setOnGetName; when it fires, handleGetName
	 * syncs the item's text, icon and the settle item's visibility.
	 */
	protected OnValueChanged _onGetName = new OnValueChanged() {
		@Override
		public void valueChanged() {
			handleGetName();
		}
	};

	/**
	 * Fills the newly selected page; getCurrentPage returns null when neither named tab is
	 * selected, and then nothing is filled.
	 */
	private OnSelectedChanged _selectedTabChanged = new OnSelectedChanged() {
		@Override
		public void selectedChanged() throws Exception {
			PageType activePage = getCurrentPage();
			if (activePage != null)
				fillPage(activePage);
		}
	};

	/**
	 * Reads the current page's flag, so the result follows whichever page is current. Requires
	 * both menu items to exist, which preapareTabPages ensures before any page is filled.
	 */
	protected void handleGetName() {
		Drawable drawable = null;
		String name = "";
		if (isMultiSelectionMode()) {
			drawable = LeaveSelectedMode;
			name = MultiSelectionMode;
		} else {
			drawable = SetSelectedMode;
			name = SingleSelectionMode;
		}

		_selectionModeItem.setName(name);
		_selectionModeItem.setImage(drawable);

		_addAccountMenuItem.setVisible(isMultiSelectionMode());
	}

	/**
	 * Flips only the current page's flag, then clears the selection so checked rows do not carry
	 * over between modes. The later refreshInfoPanelValue(false, false) updates only the first
	 * line, which then shows zero.
	 */
	public void handleSelectionMode() throws Exception {
		setMultiSelectionMode(!isMultiSelectionMode());
		_currentListView.getSelectedItems().clear();
		_currentListView.setMultiChoiceCheckBoxEnabled(isMultiSelectionMode(), false);
		_currentListView.refreshAdapter(true, true);
		refreshInfoPanelValue(false, false);
	}

	/**
	 * Each call also rewrites _currentMultiSelectionMode, so reading the mode keeps the mirror
	 * field in step.
	 */
	public boolean isMultiSelectionMode() {
		Boolean state = _pageMultiSelection.get(_currentPageType);
		boolean result = (state != null && state) ? true : false;
		_currentMultiSelectionMode = result;
		return result;
	}

	/**
	 * Only the current page's entry changes; the other page keeps its own mode.
	 */
	public void setMultiSelectionMode(boolean multiSelection) {
		_currentMultiSelectionMode = multiSelection;
		_pageMultiSelection.put(_currentPageType, multiSelection);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setDisplayHomeAsUpEnabled(true);

		// Both pages start in multi-selection mode with receivables as the current page, so the
		// settle item starts visible.
		_pageMultiSelection.put(PageType.RECEIVABLES_PAGE, true);
		_pageMultiSelection.put(PageType.LIABILITIES_PAGE, true);
		_currentPageType = PageType.RECEIVABLES_PAGE;
		_currentMultiSelectionMode = true;
		_isDataChanged = false;

		WaproMobileApplication app = (WaproMobileApplication) getApplication();
		// Context data stored for the Bills window value; when absent, _customerId stays null.
		EntityData contextData = (EntityData) app.getContainerData(WindowType.Bills.getValue());
		if (contextData != null) {
			Entity docListEntity = new Entity(EntityType.DocumentList.getValue());

			// CustomerId is read only when the data collection holds it for the DocumentList
			// entity; a LibraryException is handled and leaves the id null.
			if (contextData.isEntityValueFromDataCollection("CustomerId", docListEntity)) {
				try {
					_customerId = (Integer) contextData.getValue(docListEntity, "CustomerId");
				} catch (LibraryException e) {
					ExceptionHandler.handleException(e);
				}
			}
		}

		try {
			setWindowTitle(BillstListTitle);

			// The column set must exist before any list is initialized, because fillPage passes
			// _columnsData to initializeList.
			ColumnsDataFactory columnsDataFactory = new ColumnsDataFactory();
			columnsDataFactory.createColumnsData(RepositoryType.BillsList);
			_columnsData = columnsDataFactory.getColumnsData();

			createView();
			// Fills all three lines; if no list has been filled yet, totalSelected returns 0 for
			// the first line.
			refreshInfoPanelValue(true, true);
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	}

	/**
	 * Holds the tab and the info panel in one RelativeLayout; the tab is laid out above the panel
	 * through the _INFOS_ID rule.
	 */
	private void createView() throws Exception {
		RelativeLayout layout = new RelativeLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		layout.addView(preapareTabPages());
		layout.addView(createInfoPanel());
		setContentView(layout);
	}

	/**
	 * Stacks the first line, a spacer and the second and third lines vertically, then wraps them
	 * in a layout pinned to the parent's bottom with id _INFOS_ID.
	 */
	private View createInfoPanel() throws Exception {
		Panel mainPanel = new Panel(this);
		mainPanel.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mainPanel.setOrientation(Panel.VERTICAL);
		mainPanel.setBackground(BackgroundFactory.createBackgroundDrawable(this,
				BackgroundStyle.GradientBrightBackground, 0));

		mainPanel.addControl(createFirstLineInfoPanel(), new ControlLayoutInfo(
				0, null));
		mainPanel.addControl(new VerticalSpacer(this),
				new ControlLayoutInfo(1, null));
		mainPanel.addControl(createSecondLineInfoPanel(),
				new ControlLayoutInfo(2, null));
		mainPanel.addControl(createThirdLineInfoPanel(),
				new ControlLayoutInfo(3, null));

		LinearLayout infosLayout = new LinearLayout(this);
		LayoutParams infosLayoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		infosLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		infosLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		infosLayout.setLayoutParams(infosLayoutParams);
		infosLayout.setPadding(0, DisplayMeasure.getInstance().scalePixelLength(5), 0, 0);
		infosLayout.setId(_INFOS_ID);
		infosLayout.addView(mainPanel);

		return infosLayout;
	}

	/**
	 * Formats the amount with ValueFormatter's "C" format and appends a fixed currency suffix
	 * after one space, giving text of the form "<formatted amount> <suffix>".
	 */
	private String prepareValueWithCurrencyValue(BigDecimal value)
			throws Exception {
		return String.format("%s %s", ValueFormatter.getStringValue(value, "C"),
				"z\u0142");
	}

	/**
	 * Caption at weight 0.34 plus two value labels at 0.33 each; the first value is blue, the
	 * second red. refreshInfoPanelValue fills them from totalLiabilities.
	 */
	private Panel createThirdLineInfoPanel() throws Exception {
		Panel thirdLine = new Panel(this);
		thirdLine.setOrientation(Panel.HORIZONTAL);
		thirdLine.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		thirdLine.setPadding(0, 0,
				DisplayMeasure.getInstance().scalePixelLength(5),
				DisplayMeasure.getInstance().scalePixelLength(5));
		thirdLine.setGravity(Gravity.BOTTOM);

		Label textlabel = new Label(this);
		textlabel.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0.34f));

		textlabel.setPadding(DisplayMeasure.getInstance().scalePixelLength(5), 0,
				DisplayMeasure.getInstance().scalePixelLength(5), 0);
		textlabel.setTextColor(LabelTextColor);
		textlabel.setGravity(Gravity.START);
		textlabel.setTextSize(LabelFontSize);
		SpannableString text3 = new SpannableString(InfoThirdLineText);
		text3.setSpan(new StyleSpan(Typeface.BOLD), 0, text3.length(), 0);
		textlabel.setText(text3);
		textlabel.setBackgroundDrawable(null);

		third1LabelValue = new Label(this);
		third1LabelValue.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0.33f));
		third1LabelValue.setGravity(Gravity.END);
		third1LabelValue.setBackgroundDrawable(null);
		third1LabelValue.setTextColor(Color.rgb(0x44, 0x70, 0xA1));

		third2LabelValue = new Label(this);
		third2LabelValue.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0.33f));
		third2LabelValue.setGravity(Gravity.END);
		third2LabelValue.setBackgroundDrawable(null);
		third2LabelValue.setTextColor(Color.RED);

		thirdLine.addControl(textlabel, new ControlLayoutInfo(0, null));
		thirdLine.addControl(third1LabelValue, new ControlLayoutInfo(1, null));
		thirdLine.addControl(third2LabelValue, new ControlLayoutInfo(2, null));

		return thirdLine;
	}

	/**
	 * Same three-column layout as the third line; refreshInfoPanelValue fills its value labels
	 * from totalReceivables.
	 */
	private Panel createSecondLineInfoPanel() throws Exception {
		Panel secondLine = new Panel(this);
		secondLine.setOrientation(Panel.HORIZONTAL);
		secondLine.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		secondLine.setPadding(0, DisplayMeasure.getInstance().scalePixelLength(5),
				DisplayMeasure.getInstance().scalePixelLength(5), DisplayMeasure.getInstance()
						.scalePixelLength(5));
		secondLine.setGravity(Gravity.BOTTOM);

		Label textlabel = new Label(this);
		textlabel.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0.34f));

		textlabel.setPadding(DisplayMeasure.getInstance().scalePixelLength(5), 0,
				DisplayMeasure.getInstance().scalePixelLength(5), 0);
		textlabel.setTextColor(LabelTextColor);
		textlabel.setGravity(Gravity.START);
		textlabel.setTextSize(LabelFontSize);
		SpannableString text2 = new SpannableString(InfoSecondLineText);
		text2.setSpan(new StyleSpan(Typeface.BOLD), 0, text2.length(), 0);
		textlabel.setText(text2);
		textlabel.setBackgroundDrawable(null);

		second1LabelValue = new Label(this);
		second1LabelValue.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0.33f));
		second1LabelValue.setGravity(Gravity.END);
		second1LabelValue.setBackgroundDrawable(null);
		second1LabelValue.setTextColor(Color.rgb(0x44, 0x70, 0xA1));

		second2LabelValue = new Label(this);
		second2LabelValue.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0.33f));
		second2LabelValue.setGravity(Gravity.END);
		second2LabelValue.setBackgroundDrawable(null);
		second2LabelValue.setTextColor(Color.RED);

		secondLine.addControl(textlabel, new ControlLayoutInfo(0, null));
		secondLine.addControl(second1LabelValue, new ControlLayoutInfo(1, null));
		secondLine.addControl(second2LabelValue, new ControlLayoutInfo(2, null));

		return secondLine;
	}

	/**
	 * Caption at weight 0.35 and one black value label at 0.65 that shows the total of the
	 * selected rows.
	 */
	private Panel createFirstLineInfoPanel() throws Exception {
		Panel firstLabelPanel = new Panel(this);
		firstLabelPanel.setOrientation(Panel.HORIZONTAL);
		firstLabelPanel.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		firstLabelPanel.setPadding(0, DisplayMeasure.getInstance()
				.scalePixelLength(5), DisplayMeasure.getInstance().scalePixelLength(5),
				DisplayMeasure.getInstance().scalePixelLength(5));
		firstLabelPanel.setGravity(Gravity.BOTTOM);

		Label textlabel = new Label(this);
		textlabel.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.35f));

		textlabel.setPadding(DisplayMeasure.getInstance().scalePixelLength(5), 0,
				DisplayMeasure.getInstance().scalePixelLength(5), 0);
		textlabel.setTextColor(LabelTextColor);
		textlabel.setGravity(Gravity.START);
		textlabel.setTextSize(LabelFontSize);

		SpannableString text = new SpannableString(InfoFirstLineText);
		text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), 0);
		textlabel.setText(text);
		textlabel.setBackgroundDrawable(null);

		firstLabelValue = new Label(this);
		firstLabelValue.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.65f));
		firstLabelValue.setTextColor(Color.BLACK);
		firstLabelValue.setGravity(Gravity.END);
		firstLabelValue.setBackgroundDrawable(null);

		firstLabelPanel.addControl(textlabel, new ControlLayoutInfo(0, null));
		firstLabelPanel.addControl(firstLabelValue, new ControlLayoutInfo(1,	null));

		return firstLabelPanel;
	}

	/**
	 * The first line is recomputed on every call from the current selection. isMainTotal reloads
	 * the second line from BillBL.totalReceivables and isTotalValuePerPage reloads the third from
	 * BillBL.totalLiabilities; both arrays are read at indexes 0 and 1, so each must hold at least
	 * two values.
	 */
	private void refreshInfoPanelValue(boolean isMainTotal, boolean isTotalValuePerPage) throws Exception {
		if (firstLabelValue != null) {
			// Example: selected rows with WorthToPay 100.5 and 20 give 120.5. new
			// BigDecimal(double) keeps the double's exact binary value, so the "C" format decides
			// what rounding is shown.
			SpannableString text = new SpannableString(prepareValueWithCurrencyValue(new BigDecimal(totalSelected())));
			text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), 0);
			firstLabelValue.setText(text);
		}

		if (isMainTotal) {
			BigDecimal[] values = BillBL.totalReceivables(_customerId);

			if (second1LabelValue != null) {
				SpannableString text = new SpannableString(prepareValueWithCurrencyValue(values[0]));
				text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), 0);
				second1LabelValue.setText(text);
			}

			if (second2LabelValue != null) {
				SpannableString text = new SpannableString(prepareValueWithCurrencyValue(values[1]));
				text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), 0);
				second2LabelValue.setText(text);
			}


		}

		if (isTotalValuePerPage) {
            BigDecimal[] values = BillBL.totalLiabilities(_customerId);

            if (third1LabelValue != null) {
                SpannableString text = new SpannableString(prepareValueWithCurrencyValue(values[0]));
                text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), 0);
                third1LabelValue.setText(text);
            }

            if (third2LabelValue != null) {
                SpannableString text = new SpannableString(prepareValueWithCurrencyValue(values[1]));
                text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), 0);
                third2LabelValue.setText(text);
            }
        }
	}

	/**
	 * Sums WorthToPay over the current list's selected rows; returns 0 when no list is current or
	 * nothing is selected. A value that does not parse can throw NumberFormatException, as the
	 * signature declares.
	 */
	private double totalSelected() throws NumberFormatException, LibraryException {
		double sum = 0;

		if (_currentListView != null) {
			List<DataRow> selected = _currentListView.getSelectedItems();
			for (DataRow dataRow : selected) {
				sum += dataRow.getValueAsDouble("WorthToPay");
			}
		}

		return sum;
	}

	/**
	 * Called once per page from fillPage. The checkbox mode is taken from the current page's flag,
	 * which fillPage has already switched to this page.
	 */
	public void initializeList(MultiRowList dataRowList,
			RepositoryIdentity repositoryIdentity, int pageSize, ColumnsData columnsData,
			EntityData contextData) {
		dataRowList.setMultiChoiceCheckBoxEnabled(isMultiSelectionMode(), false);

		RepositoryInfoFactory infoFactory = new RepositoryInfoFactory();
		List<String> primaryKeyColumns = null;
		try {
			// On failure the error is handled and the DataSource is built with null primary keys.
			primaryKeyColumns = infoFactory.getPrimaryKeys(repositoryIdentity);
		} catch (LibraryException e) {
			ExceptionHandler.handleException(e);
		}

		DataSourceProvider dataSourceProvider = new DataSourceProvider();
		DataSource source = new DataSource(repositoryIdentity,
				pageSize, dataSourceProvider, primaryKeyColumns, null);

		// Icons must be loaded before they are handed to the list below.
		initializeListMenuItems();

		dataRowList.setFilterIcon(FilterIcon);
		dataRowList.setSortIcon(SortIcon);
		dataRowList.setSearchIcon(SearchIcon);
		dataRowList.showHeader(true);

		try {
			dataRowList.addColumnCollection(columnsData);
			dataRowList.setDataSource(source);
			// Columns and data source must be set before refresh loads rows with the page's
			// context data.
			dataRowList.refresh(contextData);

			// Default order is newest IssueDate first, and only rows with Paid equal to the string
			// "0" are kept. sort handles its own exceptions, so a sort failure does not skip the
			// filter.
			sort(dataRowList, "IssueDate", SortDirection.Descending);
			filter(dataRowList, "Paid", FilterOperation.IsEqualTo, "0");
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	}

	private void initializeListMenuItems() {
		if (this.FilterIcon == null) {
			this.FilterIcon = getResources().getDrawable(R.drawable.ico_filter);
		}
		if (this.SortIcon == null) {
			this.SortIcon = getResources().getDrawable(R.drawable.ico_sort);
		}
		if (this.SearchIcon == null) {
			this.SearchIcon = getResources().getDrawable(R.drawable.ico_search);
		}
	}

	/**
	 * Only enabled == true creates the selection item; with false _selectionModeItem stays null,
	 * which handleGetName and handleSelectionMode's callers rely on being set. The item starts
	 * with the MultiSelectionMode name and SetSelectedMode icon until handleGetName rewrites them.
	 */
	public void enabledMultiSelection(boolean enabled) throws Exception {
		if (enabled) {
			SetSelectedMode = getResources().getDrawable(R.drawable.ico_check_on);
			LeaveSelectedMode = getResources().getDrawable(R.drawable.ico_check_off);
			_selectionModeItem = new MenuItem();
			_selectionModeItem.setName(MultiSelectionMode);
			_selectionModeItem.setImage(SetSelectedMode);
			_selectionModeItem.setOnClickListener(_selectionModeItemClick);
			_selectionModeItem.setOnGetName(_onGetName);
			_tab.addControl(_selectionModeItem, new ControlLayoutInfo(11, 1));
		}
	}

	/**
	 * _tab is created first because enabledMultiSelection and addAccountMenuItem add their items
	 * to it. Both lists share the itemClicked handler and are registered in _lists so fillPage can
	 * find them.
	 */
	private Tab preapareTabPages() throws Exception {
		_tab = new Tab(this, 0x00000001);
		_tab.addOnSelectedChanged(_selectedTabChanged);

		_tab.setTabsStyle(TabsStyle.Normal);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Keeps the tab's lists above the bottom info panel.
		layoutParams.addRule(RelativeLayout.ABOVE, _INFOS_ID);
		_tab.setLayoutParams(layoutParams);
		_tab.setTabPageWidth(LayoutParams.FILL_PARENT);

		_tab.setHorizontalScrollBarEnabled(false);

		enabledMultiSelection(true);

		addAccountMenuItem();

		/* Page: Receivables */
		final TabPage page1 = new TabPage(this);
		page1.setTitle(BillstListTitle);
		page1.setIndicator("Nale\u017cno\u015bci");

		LinearLayout dataListLayout1 = new LinearLayout(this);
		dataListLayout1.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		MultiRowList dataList1 = new MultiRowList(this, BinaryService.getInstance(), ListType.Normal);
		dataList1.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		dataList1.setOnItemClicked(itemClicked);

		// Without this entry getListView returns null and fillPage does nothing for the page.
		_lists.put(PageType.RECEIVABLES_PAGE, dataList1);

		dataListLayout1.addView(dataList1);

		page1.addView(dataListLayout1);

		/* Page: Liabilities */
		final TabPage page2 = new TabPage(this);
		page2.setIndicator("Zobowi\u0105zania");

		LinearLayout dataListLayout2 = new LinearLayout(this);
        dataListLayout2.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        MultiRowList dataList2 = new MultiRowList(this, BinaryService.getInstance(), ListType.Normal);
        dataList2.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        dataList2.setOnItemClicked(itemClicked);

        _lists.put(PageType.LIABILITIES_PAGE, dataList2);

        dataListLayout2.addView(dataList2);

        page2.addView(dataListLayout2);

		try {
			// Errors while adding pages are handled here, so the tab is still returned.
			_tab.addPage(PageReceivablesName, page1);
			_tab.addPage(PageLiabilitiesName, page2);
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}

		return _tab;
	}

	/**
	 * Returns null for a page type with no registered list.
	 */
	private MultiRowList getListView(PageType pageType) {
		MultiRowList listView = null;
		if (_lists.containsKey(pageType))
			listView = _lists.get(pageType);

		return listView;
	}

	private PageType getCurrentPage() {
		return _tab.isTabSelected(PageReceivablesName) ? PageType.RECEIVABLES_PAGE
				: (_tab.isTabSelected(PageLiabilitiesName) ? PageType.LIABILITIES_PAGE
						: null);
	}

	/**
	 * Settlement requires access code KRozrachunki at range KModyfikacja; when the check fails,
	 * the text written into errorTextBuff is shown as a toast.
	 */
	private View.OnClickListener _accountOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				AccessDefinitionRepository accesDefinitionRepository = new AccessDefinitionRepository(null);
				StringBuffer errorTextBuff = new StringBuffer();
				if (accesDefinitionRepository.CheckAccessDefinition(AccessCode.KRozrachunki,AccessRange.KModyfikacja, null, errorTextBuff))
					prepareBillsCollection();
				else
					showToast(errorTextBuff.toString());
			} catch (Exception ex) {
				ExceptionHandler.handleException(ex);
			}
		}
	};

	/**
	 * Switches the current page and list, then builds context data with CustomerId and Type 1 for
	 * RECEIVABLES_PAGE or 2 for LIABILITIES_PAGE. The first line of the info panel is refreshed
	 * before the filter and sort are reapplied.
	 */
	private void fillPage(PageType pageType) throws Exception {
		_currentPageType = pageType;
		_currentListView = getListView(pageType);

		if (_currentListView != null) {
			EntityData contextData = new EntityData();
			Entity dataCollectionEntry = new Entity(EntityType.DocumentList.getValue());
			contextData.setValue(dataCollectionEntry, "CustomerId", _customerId);
			switch (pageType) {
			case RECEIVABLES_PAGE: {
				contextData.setValue(dataCollectionEntry, "Type", 1);
				break;
			}
			case LIABILITIES_PAGE: {
				contextData.setValue(dataCollectionEntry, "Type", 2);
				break;
			}
			default:
				break;
			}

			// Example: the first time LIABILITIES_PAGE is filled, initializeList runs and the page
			// is recorded; later fills call refreshWithOldContextData, so the context built above
			// is used only on that first fill.
			if (_pagesFilled.contains(pageType))
				_currentListView.refreshWithOldContextData();
			else {
				// Passes page size 1 to the DataSource.
				initializeList(_currentListView, new RepositoryIdentity(RepositoryType.BillsList.getValue()), 1, _columnsData, contextData);
				_pagesFilled.add(pageType);
			}

			refreshInfoPanelValue(false, false);

			_currentListView.filter();
			_currentListView.sort();
		}
	}

	/**
	 * Stores the sort parameters on the list and resorts at once; exceptions are handled here
	 * instead of reaching the caller.
	 */
	public void sort(MultiRowList listView, String fieldName, SortDirection sortType) {
		try {
			listView.setSortParameters(new SortParameters(fieldName, sortType));
			listView.sort();
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	}

	/**
	 * Wraps the raw value in FilterValue and reapplies the list's filter; exceptions are handled
	 * here.
	 */
	public void filter(MultiRowList listView, String fieldName, FilterOperation filterOperation, Object filterValue) {
		try {
			listView.setFilterValue(fieldName, filterOperation, new FilterValue(filterValue));
			listView.filter();
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	}

	/**
	 * In multi-selection mode a click redraws the rows and updates the selection total; in single
	 * mode a click does nothing here.
	 */
	private OnItemClicked itemClicked = new OnItemClicked() {
		@Override
		public void itemClicked(int position) throws Exception {
			if (isMultiSelectionMode()) {
				_currentListView.refreshAdapter();
				refreshInfoPanelValue(false, false);
			}
		}
	};

	/**
	 * Visibility is taken from the current page's mode when the item is created; handleGetName
	 * changes it later.
	 */
	private void addAccountMenuItem() throws Exception {
		_addAccountMenuItem = new MenuItem();
		if (icoAccount == null)
			icoAccount = getResources().getDrawable(R.drawable.ico_calculator);

		_addAccountMenuItem.setImage(icoAccount);
		_addAccountMenuItem.setName(AddAccountMenuItem);
		_addAccountMenuItem.setEnabled(true);
		_addAccountMenuItem.setVisible(isMultiSelectionMode());
		_addAccountMenuItem.setOnClickListener(_accountOnClickListener);

		_tab.addControl(_addAccountMenuItem, new ControlLayoutInfo(5, 1));
	}

	/**
	 * Loads a Bill for each selected row by its BillId in the FinancialDocument context. The
	 * selection is cleared only when the bills pass validation and the document window is started.
	 */
	protected void prepareBillsCollection() throws Exception {
		List<DataRow> selected = _currentListView.getSelectedItems();
		List<Bill> bills = new ArrayList<Bill>();

		for (DataRow dataRow : selected) {
			Bill item = Bill.find(dataRow.getValueAsInt("BillId").intValue(),
					DocumentContextType.FinancialDocument);
			bills.add(item);
		}

		StringBuffer errorText = new StringBuffer();
		if (validateBillsCollection(bills, errorText)) {
			createFinancialDocument(bills, getCurrentPage(), _customerId);
			selected.clear();
		}
		else
			showMessageDialog(ErrorDialogTitle, errorText.toString(), null, CloseButtonText, null);
	}

	/**
	 * Returns false with ErrorTextNoBills when the list is empty, otherwise stops at the first
	 * paid bill and appends ErrorTextBillPaid. Example: unpaid, paid, unpaid fails at the second
	 * item.
	 */
	private boolean validateBillsCollection(List<Bill> bills,
			StringBuffer errorText) {
		boolean result = false;
		if (bills.size() > 0) {
			result = true;
			for (Bill item : bills) {
				result = !item.isPaid();
				if (!result)
					break;
			}

			if (!result)
				errorText.append(ErrorTextBillPaid);
		} else
			errorText.append(ErrorTextNoBills);

		return result;
	}

	/**
	 * currentPageType must be one of the two pages; switching on a null enum throws
	 * NullPointerException.
	 */
	private void createFinancialDocument(List<Bill> bills,
			PageType currentPageType, Integer customerId) {
		if (bills.size() > 0) {
			WaproMobileApplication app = (WaproMobileApplication) getApplication();
			EntityData contextData = new EntityData();

			Entity documentCreateEntity = new Entity(
					EntityType.DocumentCreate.getValue());
			Entity customerEntity = new Entity(EntityType.Customer.getValue());

			DocumentType type = null;
			switch (currentPageType) {
			case RECEIVABLES_PAGE: {
				type = DocumentType.Kp;
				break;
			}
			case LIABILITIES_PAGE: {
				type = DocumentType.Kw;
				break;
			}
			default:
				break;
			}

			// DocumentCreate holds the document type value as a string plus an empty second
			// element; the customer id goes under the Customer entity and the bills under
			// DocumentCreate.
			contextData.setValue(documentCreateEntity,
					"DocumentCreate", new String[] {
							Integer.valueOf(type.getValue()).toString(), "" });
			contextData.setValue(customerEntity, "CustomerId", customerId);
			contextData.setValue(documentCreateEntity, "BillDocuments",
					bills);

			// The data is stored under the FinDocumentEdit window value before that window starts,
			// and _isDataChanged makes onResume reload afterwards.
			app.addContainerData(WindowType.FinDocumentEdit.getValue(), contextData);
			app.startActivity(WindowType.FinDocumentEdit);
			_isDataChanged = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is reset before reloading, so the reload runs once per started document even if
		// it fails.
		if (_isDataChanged) {
			_isDataChanged = false;
			try {
				reloadList();
				refreshInfoPanelValue(true, true);
			} catch (Exception ex) {
				ExceptionHandler.handleException(ex);
			}
		}
	}

	/**
	 * Reloads with the list's previous context, then reapplies its filter and sort in that order,
	 * matching fillPage.
	 */
	private void reloadList() throws Exception {
		_currentListView.refreshWithOldContextData();
		_currentListView.filter();
		_currentListView.sort();
	}

}
