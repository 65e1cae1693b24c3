/*
 * Builds the column layouts that list screens use to show their rows, one layout for each
 * RepositoryType that createColumnsData recognises. createColumnsData picks a private builder and
 * stores its result in _columnsData, which getColumnsData returns and setSort adds sort
 * specifications to. Every builder works the same way: it fills a set of local variables (field
 * name, label, position, type, width, parent field, flags, width factor, priority, mask, column
 * type) and passes them to one of the shared creator's add methods, which returns the new column.
 * It then adjusts that column with setters or ColumnAttribute entries and returns the creator's
 * getColumnsData(). A few builders also read ParameterManager flags, so those layouts depend on
 * the settings at the moment createColumnsData runs.
 */
package pl.zallatia.android.wapromobile.repository;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;

import ZallaTia.Common.ColumnAttribute;
import ZallaTia.Common.ColumnAttributes;
import ZallaTia.Common.ColumnType;
import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.ElementDescription;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FieldType;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.SortSpecification;
import ZallaTia.Controls.ColumnAttributeType;
import ZallaTia.Controls.Columns.CheckColumn;
import ZallaTia.Controls.Columns.TextColumn;
import ZallaTia.Controls.DisplayMeasure;

import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;

/**
 * Holds the label texts as constant fields and one ColumnsDataCreator that every builder calls.
 * The only other state is the most recently built layout in _columnsData.
 */
public class ColumnsDataFactory {

	
    //Kontrahenci
    private final String ColumnCustomerNameName = "Nazwa";
    private final String ColumnSystemName = "Numer kontrahenta";
    private final String ColumnCityName = "Miasto";
    private final String ColumnAddressName = "Adres";
    private final String ColumnDistinguishFeatName = "Wyróżnik";
    private final String ColumnNipName = "NIP";
    /**
     * The delete-proposal icon column in the customer list takes this null as its label, so that
     * column is created with no label text.
     */
    private final String ColumnDeleteProposalIconName = null;

    //Produkty
    private final String ColumnProductTypeIconName = "Typ";
    private final String ColumnProductNameName = "Nazwa";
    private final String ColumnCatalogIndexName = "Indeks katalogowy";
    private final String ColumnTradeIndexName = "Indeks handlowy";
    private final String ColumnNetPriceName = "Cena netto:";
    private final String ColumnGrossPriceName = "Cena brutto:";
    private final String ColumnWarehouseName = "Magazyn";
    private final String ColumnCategoryName = "Kategoria";
    /**
     * Label of the StockAvailable column in the product warehouse list. The StockAvailable column
     * in the document detail list uses ColumnAvailableName instead.
     */
    private final String ColumnStockAvailableName = "s./d.";
    private final String ColumnAvailableName = "Dostępne";
    private final String ColumnUnitName = "Jednostka miary";
    private final String ColumnLocalisation = "Lokalizacja";
    
    //Osoby kontaktowe
    private final String ColumnContactNameName = "Nazwisko i Imię";
    private final String ColumnContactPositionName = "Stanowisko:";
    private final String ColumnContactPhoneNoName = "Tel.:";
    private final String ColumnContactCellPhoneNoName = "Tel. kom.:";
    private final String ColumnContactIsDefaultName = "Domyślny";
    private final String ColumnContactEmailName = "E-mail:";
    
    //Konta kontrahenta
    private final String ColumnAccountBankName = "Bank";
    private final String ColumnAccountNumberName = "Nr rach.:";
    private final String ColumnAccountDescriptionName = "Opis:";
    
    //Stan magazynu/stany magazynów
    private final String ColumnStockName = "Stan:";
    
    //Ceny produktu
    private final String ColumnProductPriceName = "Nazwa";
    private final String ColumnProductPriceNetPriceName = "Netto:";
    private final String ColumnProductPriceGrossPriceName = "Brutto:";
    private final String ColumnProductPriceDiscountName = "Rabat/Narzut:";
    private final String ColumnProductPriceDescName = "Opis:";
    
    //Jednostki produkty
    private final String ColumnProductUnitName = "Nazwa";
    private final String ColumnProductUnitDivisibleName = "Podzielna:";
    private final String ColumnProductUnitConversionRateName = "Przelicznik:";
    
    //Komunikaty
    private final String ColumnMessageDateName = "Data:";
    private final String ColumnMessageShortName = "Wiadomość";
    
    //Pozycje Dokumentu
	private static final String ColumnDetailNetPriceName = "C. netto:";
	private static final String ColumnDetailGrossPriceName = "C. brutto:";
	private static final String ColumnDetailCatalogIndexName = "Indeks katalogowy";
	private static final String ColumnDetailTradeIndexName = "Indeks handlowy";
	private static final String ColumnDetailRemarksName = "Uwagi:";
	private static final String ColumnDetailAttributeValue = "Wart. atr.:";
	private static final String ColumnDetailFlagName = "Błędne pozycje";
	private static final String ColumnDetailQuantity = "Ilość";
	private static final String ColumnDetailInStockName = "Produkty na stanie";
	private static final String ColumnDetailActivePromotionName = "Produkty promowane";
	private static final String ColumnDetailSelectedPositionsName = "Wybrane pozycje";
    
    //Rachunki / nr zamówień
    private static final String ColumnBillNumberName = "Numer:";
    private static final String ColumnBillIssueDateName = "Data wystawienia:";
    private static final String ColumnBillWorthGrossName = "Wartość:";
    private static final String ColumnBillWorthToPayName = "Pozostało:";
    private static final String ColumnBillOverdueName = "Dni przeterminowania:";
    private static final String ColumnBillPaymentDateName = "Termin płatności:";
    private static final String ColumnBillPaidName = "Rozliczone";
    private static final String ColumnWorthNetName = "Netto:";
    private static final String ColumnWorthGrossName = "Brutto:";
    private static final String ColumnDiscountName = "R./N.:";
    
    //Finansowe dokumenty szczegółowe
    private static final String ColumnFindDocTitleName = "Tytułem";
    private static final String ColumnFindDocAmountName = "PLN: ";
    private static final String ColumnFindDocCurrencySymbol = "Waluta ";
    private static final String ColumnFindDocCurrencyAmount = "Kwota w walucie: ";
    
    //Dokumenty błędne
    private final String ColumnDocumentErrorTitle = "Nazwa:";
    private final String ColumnDocumentErrorName = "Opis błędu:";
    private final String ColumnDocumentErrorDescription = "Uwagi:";
    
    //Zamówienia u producenta
    private static final String ColumnOrderProducerNumOrderProd = "Nr zamówienia prod.";
    private static final String ColumnOrderProducerOrderDate = "Data zamówienia";
    
    //Raporty
    private static final String ColumnReportListName = "Nazwa raportu: ";
    private static final String ColumnReportListStatus = "Status: ";
    private static final String ColumnReportListDateFrom = "Od dnia: ";
    private static final String ColumnReportListDateTo = "Do dnia: ";
    
    //Target
    private static final String ColumnTargetListName = "Nazwa tagetu: ";
    private static final String ColumnTargetListDateFrom = "Od dnia: ";
    private static final String ColumnTargetListDateTo = "Do dnia: ";
    private static final String ColumnTargetListDescription = "Opis: ";
    private static final String ColumnTargetListCurrentValueInPercent = "% realizacji: ";
    
    //Ankiety
    private static final String ColumnSurveyListName = "Nazwa";
    private static final String ColumnSurveyListStatus = "Status";
    private static final String ColumnSurveyListValidFrom = "Od dnia";
    private static final String ColumnSurveyListValidTo = "Do dnia";
    private static final String ColumnSurveyListSurveyDate = "Data wypełnienia";
	/**
	 * Although listed after the survey labels, these three are used elsewhere: PESEL by the
	 * customer list, ColumnPriceListName by the price list and ColumnProductCategoryListName by
	 * the product category list.
	 */
	private static final String ColumnPESELName = "PESEL";
	private static final String ColumnPriceListName = "Nazwa";
	private static final String ColumnProductCategoryListName = "Nazwa";
    
    /**
     * Stays null until createColumnsData meets a recognised RepositoryType. After that it holds
     * the last layout built, and a later call with an unhandled type leaves it unchanged.
     */
    private ColumnsData _columnsData = null;
    
    /**
     * Worked out once, when the class is first loaded, by asking DisplayMeasure to scale a length
     * of 10. DisplayMeasure.getInstance() therefore has to be usable before any code first touches
     * this class. The document detail list's quantity column uses the value both through
     * setRightPadding and as a RightColumnPadding attribute string.
     */
    private final static int RightPadding = DisplayMeasure.getInstance().scalePixelLength(10);
    
    /**
     * One creator per factory, made in the constructor and shared by every builder. Every builder
     * adds columns to it and then returns its getColumnsData(), so what each layout holds depends
     * on how the creator handles successive calls.
     */
    final ColumnsDataCreator _columnsCreator;

    /**
     * Only builds the creator. No layout exists yet, so getColumnsData returns null and setSort
     * does nothing until createColumnsData has run.
     */
    public ColumnsDataFactory() {
        _columnsCreator = new ColumnsDataCreator();
    }

    /**
     * Returns the layout stored by the last createColumnsData call, or null if none has been built
     * yet.
     */
    public ColumnsData getColumnsData() {
        return _columnsData;
    }

    /**
     * Wraps the name in an ElementDescription, pairs it with the direction and hands the result to
     * the current layout. The name is passed on as given. When no layout has been built the call
     * does nothing, so createColumnsData has to run first. Each call adds one more specification,
     * so calling it twice with the same name passes two specifications.
     */
    public void setSort(String name, SortDirection sortDirection) {
        try {
            if (_columnsData != null) {
                ElementDescription description = new ElementDescription(name);
                SortSpecification sortSpecification = new SortSpecification(description, sortDirection);
                _columnsData.addSortSpecification(sortSpecification);
            }
        } catch (LibraryException exception) {
            // A LibraryException thrown while the description or specification is built or added
            // goes to ExceptionHandler and is not rethrown, so the caller gets no sign that the
            // sort was not applied.
            ExceptionHandler.handleException(exception);
        }
    }

    /**
     * Picks the builder for the given repository type and stores its result in _columnsData. For
     * example, DataDocumentDetailListWithNoPrices calls the summary builder with true and so
     * leaves out the price columns.
     */
    public void createColumnsData(RepositoryType repositoryType) {
        // The switch has no default branch. A type not listed here leaves _columnsData as it was,
        // which is null on a new factory or the previous layout otherwise.
        switch (repositoryType) {
            case CustomerList:
                _columnsData = getCustomerListColumnsData();
                break;
            case Product:
                _columnsData = getProductListColumnsData();
                break;
            case DocumentDetailsProductList:
                _columnsData = getDocumentDetailsProductListColumnsData();
                break;
            case ProductWarehouseList:
                _columnsData = getProductWarehouseListColumnsData();
                break;
            case CustomerContactList:
                _columnsData = getCustomerContactListColumnsData();
                break;
            case CustomerBankAccountList:
                _columnsData = getCustomerBankAccountListColumnsData();
                break;
            case ProductStockList:
                _columnsData = getProductStockListColumnsData();
                break;
            // ProductPriceList and DataProductCardPrice fall through to the same builder, so both
            // get the same price layout.
            case ProductPriceList:
            case DataProductCardPrice:
            	_columnsData = getProductPriceListColumnsData();
                break;
            case ProductUnitList:
            	_columnsData = getProductUnitListColumnsData();
                break;
            case UserMessageList:
            	_columnsData = getUserMessageListColumnsData();
                break;
            case DocumentDetailList:
                _columnsData = getDocumentDetailListColumnsData();
                break;
            // These two types share one builder and differ only in its withoutPrices flag: false
            // here keeps the net, gross and optional discount columns, and true below drops them.
            case DataDocumentDetailList:
                _columnsData = getDocumentSummaryDetailListColumnsData(false);
                break;
            case DataDocumentDetailListWithNoPrices:
            	_columnsData = getDocumentSummaryDetailListColumnsData(true);
            	break;
        	case DataDocumentDetailListREM:
        		_columnsData = getDocumentSummaryDetailListREMColumnsData();
        		break;
        	case DataFinancialDocDetailList:
        		_columnsData = getFinancialDocSummaryDetailListColumnsData();
        		break;
        	case BillsList:
        		_columnsData =  getBillsListColumnsData();
        		break;
        	case DocumentErrorList:
        		_columnsData = getDocumentErrorListColumnsData();
        		break;
			case OrderProducerList: 
				_columnsData = getOrderProducerListColumnsData();
                break;        		
        	case ReportList:
        		_columnsData = getReportListColumnsData();
        		break;
        	case TargetList:
        		_columnsData = getTargetListColumnsData();
        		break;
        	case SurveyList:
        		_columnsData = getSurveyListColumnsData();
        		break;
        	case ProductCategoryList:
        		_columnsData = getProductCategoryListColumnsData();
                break;
			case UnitList:
				_columnsData = getUnitListColumnsData();
				break;
			// The last case has no break, which works only because it is the last one. A case
			// added after it would be reached from PriceList as well.
			case PriceList:
				_columnsData = getPriceListColumnsData();
		}
    }
    
    /**
     * Builds a one-column layout: the price list name, full width, with width factor 9.8 and
     * priority 1. It uses the fifteen-argument overload, passing false and true in the two flag
     * slots after priority and ColumnType.Text as the type.
     */
    private ColumnsData getPriceListColumnsData(){
		String fieldName = "Name";
		Integer colPos = 1;
		float colWidth = 9.8f;
		Integer priority = 1;
		_columnsCreator.addTextColumn(
				fieldName, ColumnPriceListName, colPos, FieldType.String, ViewGroup.LayoutParams.MATCH_PARENT, null, false, false, null,
				colWidth, priority, false, true, null, ColumnType.Text);
		return _columnsCreator.getColumnsData();
	}
    
    /**
     * Unit list: the name, and under it the divisible flag. The divisible column takes "Name" as
     * its parent field, so that field name has to stay in sync.
     */
    private ColumnsData getUnitListColumnsData(){
		String fieldName = "Name";
		Integer colPos = 1;
		float colWidth = 9.8f;
		Integer priority = 1;
		_columnsCreator.addTextColumn(
				fieldName, ColumnProductUnitName, colPos, FieldType.String, ViewGroup.LayoutParams.MATCH_PARENT, null, false, false, null,
				colWidth, priority, false);
		fieldName = "DivisibleText";
		colPos = 2;
		// The divisible flag goes at position 2 under "Name" and passes null in place of the width
		// factor and priority, where the name column passes 9.8 and 1.
		_columnsCreator.addTextColumn(
				fieldName, ColumnProductUnitDivisibleName, colPos, FieldType.String, ViewGroup.LayoutParams.WRAP_CONTENT, "Name", true, false, null, null, null, false, true, null, ColumnType.Text);
		return _columnsCreator.getColumnsData();
	}
	
	/**
	 * Builds a single category-name column. The local canDrawSeparator (true) and the null mask
	 * fill the slots after the first flag, with Text as the column type.
	 */
	private ColumnsData getProductCategoryListColumnsData(){
		
		String fieldName = "Name";
		Integer colPos = 1;
		float colWidth = 9.8f;
		Integer priority = 1;
		Boolean canDrawSeparator = true;
		String mask = null;		
		

		_columnsCreator.addTextColumn(
				fieldName, ColumnProductCategoryListName, colPos, FieldType.String, ViewGroup.LayoutParams.MATCH_PARENT, null, false, false, null, 
				colWidth, priority, false, canDrawSeparator, mask, ColumnType.Text);
		
		return _columnsCreator.getColumnsData();
	}
    
	/**
	 * Builds the customer list: the coloured name at position 1 with a delete-proposal icon, then
	 * SystemId, City and Address at position 2, NIP and PESEL at position 3 and the distinguishing
	 * feature at position 4, all under "Name". The locals are reassigned block by block, so a
	 * value not reset in a block is carried over from the column before it.
	 */
	private ColumnsData getCustomerListColumnsData() {

		String fieldName = "Name";
		String label = ColumnCustomerNameName;
		Integer colPos = 1;
		FieldType fieldType = FieldType.String;
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		String parentField = null;
		Boolean showName = false;
		Boolean showSeparator = false;
		Integer textColor = null;
		float colWidth = 9.8f;
		Integer priority = 1;
		Boolean canDrawSeparator = false;
		String mask = null;
		ColumnType columnType = ColumnType.Text;
		// Only the fifteen-argument calls for SystemId and City receive canUserSort. The other
		// columns use overloads that take no such argument.
		boolean canUserSort = true;

		// The twelve-argument overload returns the created TextColumn, which is kept so that
		// colour attributes can be added to it.
		TextColumn textColumn = _columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				colWidth, priority, canDrawSeparator);

		ColumnAttributes textColumnAttributes = textColumn.getColumnAttributes();
		// The header colour of the name column is always mapped to the "Color" field, whatever the
		// parameter below says.
		textColumnAttributes.add(new ColumnAttribute(ColumnAttributeType.ColumnHeaderTextColorMapping.getValue(), "Color"));
		
		// The value text colour is mapped to "Color" only when ParameterManager.getBoolean, called
		// with true as its second argument, returns true for CustomerColor. When it returns false,
		// the name column gets the header mapping only.
		if( ParameterManager.getBoolean(ParameterType.CustomerColor, true) )
		{
			textColumnAttributes.add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping.getValue(), "Color"));
		}

		// The icon shares position 1 with the name and has no parent field. Its priority 5 is the
		// highest set in this builder.
		fieldName = "DeleteProposalIcon";
		label = ColumnDeleteProposalIconName;
		colPos = 1;
		fieldType = FieldType.Int;
		width = ViewGroup.LayoutParams.WRAP_CONTENT;
		parentField = null;
		showName = false;
		showSeparator = false;
		canDrawSeparator = false;
		priority = 5;
		// The image overloads take an int as their last argument, so the float 16 is narrowed by
		// the cast below.
		colWidth = 16;

		TextColumn imageColumn = _columnsCreator.addImageColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, canDrawSeparator,
				priority, (int) colWidth);

		ColumnAttributes imageColumnAttributes = imageColumn.getColumnAttributes();
		// The padding attributes take their values as strings, so the number 3 is passed as "3" on
		// each side of the icon.
		imageColumnAttributes.add(new ColumnAttribute(ColumnAttributeType.LeftColumnPadding.getValue(), "3"));
		imageColumnAttributes.add(new ColumnAttribute(ColumnAttributeType.RightColumnPadding.getValue(), "3"));

		fieldName = "SystemId";
		label = ColumnSystemName;
		// SystemId, City and Address all sit at position 2 with "Name" as parent field. From here
		// on, textColor is reset to null for each column.
		colPos = 2;
		fieldType = FieldType.String;
		width = ViewGroup.LayoutParams.WRAP_CONTENT;
		parentField = "Name";
		showName = false;
		showSeparator = false;
		textColor = null;
		canDrawSeparator = false;

		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				null, null, canDrawSeparator, canUserSort, mask, columnType);

		fieldName = "City";
		label = ColumnCityName;
		colPos = 2;
		fieldType = FieldType.String;
		width = ViewGroup.LayoutParams.WRAP_CONTENT;
		parentField = "Name";
		showName = false;
		showSeparator = false;
		textColor = null;
		canDrawSeparator = false;
		// City is the only customer column created as ChooseFromTheList. columnType keeps that
		// value, but the later calls use the twelve-argument overload, which takes no column type,
		// so it does not reach them.
		columnType = ColumnType.ChooseFromTheList;

		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				null, null, canDrawSeparator, canUserSort, mask, columnType);

		fieldName = "Address";
		label = ColumnAddressName;
		colPos = 2;
		fieldType = FieldType.String;
		width = ViewGroup.LayoutParams.WRAP_CONTENT;
		parentField = "Name";
		showName = false;
		// Address is created with a separator.
		showSeparator = true;
		textColor = null;
		canDrawSeparator = false;

		// Address goes through the twelve-argument overload, so, unlike SystemId and City, it gets
		// no canUserSort, mask or column type from this method.
		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				null, null, canDrawSeparator);

		fieldName = "NIP";
		label = ColumnNipName;
		colPos = 3;
		fieldType = FieldType.String;
		width = ViewGroup.LayoutParams.WRAP_CONTENT;
		parentField = "Name";
		// NIP is built, like every column from the creator, with hidden-if-empty off, and the setter
		// right after the call turns it on.
		showName = true;
		showSeparator = false;
		textColor = null;
		canDrawSeparator = false;

		TextColumn nipColumn = _columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				null, null, canDrawSeparator);

		nipColumn.setHiddenIfEmpty(true);
		
		fieldName = "PESEL";
		label = ColumnPESELName;
		colPos = 3;
		fieldType = FieldType.String;
		width = ViewGroup.LayoutParams.WRAP_CONTENT;
		parentField = "Name";
		showName = true;
		showSeparator = true;
		textColor = null;
		canDrawSeparator = false;

		// The nipColumn variable is reused for the PESEL column, so the setHiddenIfEmpty call
		// after it acts on PESEL, not on NIP. PESEL shares position 3 with NIP and, unlike NIP, is
		// created with a separator.
		nipColumn = _columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				null, null, canDrawSeparator);

		nipColumn.setHiddenIfEmpty(true);
		
		fieldName = "DistinguishFeature";
		label = ColumnDistinguishFeatName;
		colPos = 4;
		fieldType = FieldType.String;
		width = ViewGroup.LayoutParams.WRAP_CONTENT;
		parentField = "Name";
		showName = true;
		showSeparator = false;
		// A fixed ARGB text colour, given as a signed int, used only for the distinguishing-feature
		// column.
		textColor = Integer.valueOf(-15315574);
		// The distinguishing feature is the only column here after the name that passes a width
		// factor (8). SystemId, City, Address, NIP and PESEL pass null in that slot.
		colWidth = 8f;
		canDrawSeparator = false;

		TextColumn distinguishFeatColumn = _columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				colWidth, null, canDrawSeparator);

		distinguishFeatColumn.setHiddenIfEmpty(true);

		return _columnsCreator.getColumnsData();
	}

	/**
	 * Builds the product list: the product name as the title, the catalogue index at position 2,
	 * and the trade index, warehouse and location at position 3, each showing its label under
	 * "Name". Every column after the title goes through the fifteen-argument overload with false,
	 * true, a null mask and ColumnType.Text.
	 */
	private ColumnsData getProductListColumnsData() {

		String fieldName = "Name";
		String label = ColumnProductNameName;
		Integer colPos = 1;
		FieldType fieldType = FieldType.String;
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		String parentField = null;
		Boolean showName = false;
		Boolean showSeparator = false;
		Integer textColor = null;
		float colWidth = 9.8f;
		Integer priority = 1;

		// The title column. The later columns point back at it through parentField "Name".
		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				colWidth, priority, false);

		fieldName = "CatalogIndex";
		label = ColumnCatalogIndexName;
		colPos = 2;
		fieldType = FieldType.String;
		width = ViewGroup.LayoutParams.WRAP_CONTENT;
		parentField = "Name";
		showName = true;
		showSeparator = false;
		textColor = null;
		String mask = null;
		// mask and columnType are set once here and not reassigned, so all four columns after the
		// title get a null mask and Text.
		ColumnType columnType = ColumnType.Text;

		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				null, null, false, true, mask, columnType);

		fieldName = "TradeIndex";
		label = ColumnTradeIndexName;
		colPos = 3;
		fieldType = FieldType.String;
		width = ViewGroup.LayoutParams.WRAP_CONTENT;
		parentField = "Name";
		showName = true;
		showSeparator = false;
		textColor = null;

		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				null, null, false, true, mask, columnType);

		// TradeIndex, WarehouseName and Localisation all take position 3, so position 3 holds
		// three columns in this layout.
		fieldName = "WarehouseName";
		label = ColumnWarehouseName;
		colPos = 3;
		fieldType = FieldType.String;
		width = ViewGroup.LayoutParams.WRAP_CONTENT;
		parentField = "Name";
		showName = true;
		showSeparator = false;
		textColor = null;

		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				null, null, false, true, mask, columnType);

		fieldName = "Localisation";
		label = ColumnLocalisation;
		colPos = 3;
		fieldType = FieldType.String;
		width = ViewGroup.LayoutParams.WRAP_CONTENT;
		parentField = "Name";
		showName = true;
		// Location is the only position-3 column created with a separator.
		showSeparator = true;
		textColor = null;

		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				null, null, false, true, mask, columnType);

		return _columnsCreator.getColumnsData();
	}

	/**
	 * Same layout as the product list, except that WarehouseName also draws a separator.
	 * columnType stays Text throughout.
	 */
	private ColumnsData getDocumentDetailsProductListColumnsData() {

		String fieldName = "Name";
		String label = ColumnProductNameName;
		Integer colPos = 1;
		FieldType fieldType = FieldType.String;
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		String parentField = null;
		Boolean showName = false;
		Boolean showSeparator = false;
		Integer textColor = null;
		float colWidth = 9.8f;
		Integer priority = 1;
		// columnType is declared here with the other first-column values, although the title call
		// does not take it. The four following fifteen-argument calls all pass it unchanged as
		// Text.
		ColumnType columnType = ColumnType.Text;

		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor, 
				colWidth, priority, false);
		 
		fieldName = "CatalogIndex";
		label = ColumnCatalogIndexName;
		colPos = 2;
		fieldType = FieldType.String;
		width = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		parentField = "Name";
		showName = true;
		
		showSeparator = false;
		textColor = null;
		String mask = null; 
		

		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				null, null, false, true, mask, columnType);

		fieldName = "TradeIndex";
		label = ColumnTradeIndexName;
		colPos = 3;
		fieldType = FieldType.String;
		width = ViewGroup.LayoutParams.WRAP_CONTENT;
		parentField = "Name";
		showName = true;
		showSeparator = false;
		textColor = null;

		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				null, null, false, true, mask, columnType);

		fieldName = "WarehouseName";
		label = ColumnWarehouseName;
		colPos = 3;
		fieldType = FieldType.String;
		width = ViewGroup.LayoutParams.WRAP_CONTENT;
		parentField = "Name";
		showName = true;
		showSeparator = true;
		textColor = null;

		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				null, null, false, true, mask, columnType);

		fieldName = "Localisation";
		label = ColumnLocalisation;
		colPos = 3;
		fieldType = FieldType.String;
		width = ViewGroup.LayoutParams.WRAP_CONTENT;
		parentField = "Name";
		showName = true;
		showSeparator = true;
		textColor = null;

		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				null, null, false, true, mask, columnType);
		
		return _columnsCreator.getColumnsData();
	}

	/**
	 * Builds the product-by-warehouse list: the name, a type icon and the two prices at position
	 * 2, the indexes and unit at positions 3 and 4, the warehouse, an optional category and the
	 * stock figure at position 5. Width factor, priority and mask run on from block to block, so
	 * each block changes only the values it reassigns.
	 */
	private ColumnsData getProductWarehouseListColumnsData() {

		String fieldName = "Name";
		String label = ColumnProductNameName;
		Integer colPos = 1;
		FieldType fieldType = FieldType.String;
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		String parentField = null;
		Boolean showName = false;
		Boolean showSeparator = false;
		Integer textColor = null;
		float colWidth = 9.8f;
		Integer priority = 1;

		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				colWidth, priority, false);

		fieldName = "ProductTypeIcon";
		label = ColumnProductTypeIconName;
		colPos = 2;
		fieldType = FieldType.Int;
		width = ViewGroup.LayoutParams.WRAP_CONTENT;
		parentField = "Name";
		showName = false;
		showSeparator = false;
		textColor = null;
		priority = 3;
		// The icon's width factor is 48, and the (int) cast in the call turns 48.0f into 48 for
		// the image overload.
		colWidth = 48;
		Boolean canDrawSeparator = false;

		_columnsCreator.addImageColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, canDrawSeparator,
				priority, (int) colWidth);

		fieldName = "NetPrice";
		label = ColumnNetPriceName;
		colPos = 2;
		fieldType = FieldType.Decimal;
		width = ViewGroup.LayoutParams.WRAP_CONTENT;
		parentField = "Name";
		showName = true;
		showSeparator = false;
		textColor = null;
		colWidth = 8.0f;
		// priority becomes null here and stays null through the indexes and unit until the
		// warehouse block sets it back to 1.
		priority = null;
		// Both price columns use mask "C". The catalogue index block resets mask to null, and it
		// stays null for every later column in this method.
		String mask = "C";

		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				colWidth, priority, false, false, mask);

		fieldName = "GrossPrice";
		label = ColumnGrossPriceName;
		colPos = 2;
		fieldType = FieldType.Decimal;
		width = ViewGroup.LayoutParams.WRAP_CONTENT;
		parentField = "Name";
		showName = true;
		// Gross price draws a separator, and net price does not.
		showSeparator = true;
		textColor = null;

		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				colWidth, priority, false, false, mask);

		fieldName = "CatalogIndex";
		label = ColumnCatalogIndexName;
		colPos = 3;
		fieldType = FieldType.String;
		// width is MATCH_PARENT here where the columns around it use WRAP_CONTENT. Keep this value
		// if the column is moved.
		width = ViewGroup.LayoutParams.MATCH_PARENT;
		parentField = "Name";
		showName = true;
		showSeparator = false;
		textColor = null;
		mask = null;

		// The catalogue index reuses the width factor 8.0 and the null priority left by the gross
		// price, and passes true in the second flag slot where the prices pass false.
		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				colWidth, priority, false, true, mask);

		fieldName = "TradeIndex";
		label = ColumnTradeIndexName;
		// Only the field name, label, position, type and width change for the trade index. Parent
		// field, label visibility, separator, colour, width factor and mask all carry over from
		// the catalogue index.
		colPos = 4;
		fieldType = FieldType.String;
		width = ViewGroup.LayoutParams.MATCH_PARENT;

		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				colWidth, priority, false, true, mask);

		fieldName = "UnitName";
		label = ColumnUnitName;
		colPos = 4;
		fieldType = FieldType.String;
		width = ViewGroup.LayoutParams.WRAP_CONTENT;
		// parentField is not reassigned, so it is still "Name".
		showName = false;
		showSeparator = false;
		textColor = null;
		colWidth = 8.6f;
		priority = null;

		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				colWidth, priority, false, false, mask);

		fieldName = "WarehouseName";
		label = ColumnWarehouseName;
		colPos = 5;
		fieldType = FieldType.String;
		width = ViewGroup.LayoutParams.MATCH_PARENT;
		parentField = "Name";
		showName = false;
		showSeparator = false;
		textColor = null;
		// The warehouse column gets priority 1 again and is created as ChooseFromTheList. The
		// width factor 8.6 set for the unit carries over to it.
		priority = 1;
		
		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				colWidth, priority, false, true, mask, ColumnType.ChooseFromTheList);
				
		// The category column is added only when MultiLevelProductCategories, read with false as
		// its second argument, is false. When it is true the layout has no category column, and
		// the stock figure still follows at position 5.
		if (!ParameterManager.getBoolean(ParameterType.MultiLevelProductCategories, false)) 
		{
			fieldName = "ProductCategoryName";
			label = ColumnCategoryName;
			colPos = 5;
			fieldType = FieldType.String;
			width = ViewGroup.LayoutParams.MATCH_PARENT;
			parentField = "Name";
			showName = false;
			showSeparator = false;
			textColor = null;
			priority = 1;
			
			// Unlike the warehouse call, this one passes true in the first flag slot after
			// priority.
			_columnsCreator.addTextColumn(
					fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
					colWidth, priority, true, true, mask, ColumnType.ChooseFromTheList);
		}
		
		// parentField is not reassigned, so the stock figure stays under "Name". Its width factor
		// 8.6 also carries over from the unit block.
		fieldName = "StockAvailable";
		label = ColumnStockAvailableName;
		colPos = 5;
		fieldType = FieldType.String;
		width = ViewGroup.LayoutParams.WRAP_CONTENT;
		showName = false;
		showSeparator = false;
		textColor = null;
		priority = null;

		TextColumn textColumn = _columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				colWidth, priority, false, false, mask);

		// Both colour mappings point to "Color" without any parameter check, unlike the customer
		// list, where the value mapping depends on CustomerColor.
		ColumnAttributes textColumnAttributes = textColumn.getColumnAttributes();
		textColumnAttributes.add(new ColumnAttribute(ColumnAttributeType.ColumnHeaderTextColorMapping.getValue(), "Color"));
		textColumnAttributes.add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping.getValue(), "Color"));

		return _columnsCreator.getColumnsData();
	}

	/**
	 * Builds the contact list: the person's name, then position, phones, e-mail and remarks, each
	 * hidden when empty, plus a default-contact checkbox. Several calls pass the position as a
	 * literal instead of colPos, so colPos stays 2 from the position block until the IsDefault
	 * block.
	 */
	private ColumnsData getCustomerContactListColumnsData() {

		String fieldName = "Name";
		String label = ColumnContactNameName;
		Integer colPos = 1;
		FieldType fieldType = FieldType.String;
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		String parentField = null;
		Boolean showName = false;
		Boolean showSeparator = false;
		Integer textColor = null;
		float colWidth = 9.8f;
		Integer priority = 1;
		Boolean canDrawSeparator = false;
		// mask stays null throughout this method, so no contact column gets a mask.
		String mask = null;
		
		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				colWidth, priority, false);
		
		fieldName = "Position";
		label = ColumnContactPositionName;
        colPos = 2;
        fieldType = FieldType.String;
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        parentField = "Name";
        showName = true;
        showSeparator = false;
        textColor = null;
        // From here on priority is null and the width factor slot gets a literal null, so none of
        // the detail columns uses the 9.8 given to the name.
        priority = null;
        canDrawSeparator = false;
       
        TextColumn textColumn = _columnsCreator.addTextColumn(
        		fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
        		null, priority, canDrawSeparator, true, mask, ColumnType.Text);
     
		// Overrides the hidden-if-empty off that the creator always sets.
		textColumn.setHiddenIfEmpty(true);
              
        label = ColumnContactPhoneNoName;
        fieldName = "PhoneNo";
        fieldType = FieldType.String;
        
        // The phone number passes 3 directly. The other settings, including parentField "Name" and
        // showName true, carry over from the position column.
        textColumn = _columnsCreator.addTextColumn(
        		fieldName, label, 3, fieldType, width, parentField, showName, showSeparator, textColor, 
        		null, priority, canDrawSeparator, true, mask, ColumnType.Text);
        		
		textColumn.setHiddenIfEmpty(true);
                
        label = ColumnContactCellPhoneNoName;
        fieldName = "CellPhoneNo";
        // From here on showSeparator is true, which also applies to email and remarks.
        showSeparator = true;
        
        textColumn = _columnsCreator.addTextColumn(
        		fieldName, label, 3, fieldType, width, parentField, showName, showSeparator, textColor, 
        		null, priority, canDrawSeparator, true, mask, ColumnType.Text);

		textColumn.setHiddenIfEmpty(true);
        
        label = ColumnContactEmailName;
        fieldName = "Email";
       
        
		// E-mail takes position 4, the same position that IsDefault uses further down.
		textColumn = _columnsCreator.addTextColumn(
				fieldName, label, 4, fieldType, width, parentField, showName, showSeparator, textColor,
				null, priority, canDrawSeparator, true, mask, ColumnType.Text);

		textColumn.setHiddenIfEmpty(true);
		
		// The remarks label is an inline literal with a trailing space and has no constant like
		// the other contact labels.
		label = "Uwagi: ";
		fieldName = "Remarks";

		// setHiddenIfEmpty is chained onto the returned column, because the column is not needed
		// afterwards.
		_columnsCreator.addTextColumn(
				fieldName, label, 5, fieldType, width, parentField, showName, showSeparator, textColor, null,
				priority, canDrawSeparator, true, mask, ColumnType.Text).setHiddenIfEmpty(true);

        // IsDefault takes position 4 together with email. It is a Bool column with CheckBox type
        // and no parent field.
        fieldName = "IsDefault";
        label = ColumnContactIsDefaultName;
        colPos = 4;
        fieldType = FieldType.Bool;
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // IsDefault has no parent field, and it is the only column here that passes true in the
        // first flag slot after priority.
        parentField = null;
        showName = false;
        showSeparator = false;
        textColor = null;
        priority = null;
        canDrawSeparator = true;
        
		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				null, priority, canDrawSeparator, true, null, ColumnType.CheckBox);
		
		return _columnsCreator.getColumnsData();
	}

	/**
	 * Builds the bank account list: the bank name as the title, then the account number and
	 * description under it, and a default-account checkbox at position 4.
	 */
	private ColumnsData getCustomerBankAccountListColumnsData() {

		String fieldName = "BankName";
		String label = ColumnAccountBankName;
		Integer colPos = 1;
		FieldType fieldType = FieldType.String;
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		String parentField = null;
		Boolean showName = false;
		Boolean showSeparator = false;
		Integer textColor = null;
		float colWidth = 9.8f;
		Integer priority = 1;

		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				colWidth, priority, false);

		fieldName = "AccountNumber";
		label = ColumnAccountNumberName;
		colPos = 2;
		fieldType = FieldType.String;
		width = ViewGroup.LayoutParams.WRAP_CONTENT;
		parentField = "BankName";
		showName = true;
		showSeparator = false;
		textColor = null;
		priority = null;
		// canDrawSeparator is set to true here, but the account number and description calls pass
		// a literal false in that slot. Only the IsDefault call below passes the variable.
		Boolean canDrawSeparator = true;
		String mask = null;

		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				null, priority, false, true, mask, ColumnType.Text);
		
		fieldName = "Description";
		label = ColumnAccountDescriptionName;
		colPos = 3;
		fieldType = FieldType.String;
		// width and parentField carry over from the account number column (WRAP_CONTENT,
		// "BankName").
		showName = true;

		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				null, priority, false, true, mask, ColumnType.Text);
		
		// IsDefault reuses the contact list's label constant. Separator, colour, priority and mask
		// carry over from the blocks above as false, null, null and null.
		fieldName = "IsDefault";
		label = ColumnContactIsDefaultName;
		colPos = 4;
		fieldType = FieldType.Bool;
		width = ViewGroup.LayoutParams.WRAP_CONTENT;
		parentField = null;
		showName = false;
		
		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				null, priority, canDrawSeparator, true, mask, ColumnType.CheckBox);
		
		return _columnsCreator.getColumnsData();
	}

	/**
	 * Builds the stock list: the warehouse name as the title, then two rows each made of a
	 * quantity and a unit. Available and its unit share position 2, and LocalStock and its unit
	 * share position 3.
	 */
	private ColumnsData getProductStockListColumnsData() {

		String fieldName = "WarehouseName";
		String label = ColumnWarehouseName;
		Integer colPos = 1;
		FieldType fieldType = FieldType.String;
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		String parentField = null;
		Boolean showName = false;
		Boolean showSeparator = false;
		Integer textColor = null;
		float colWidth = 9.8f;
		Integer priority = 1;

		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				colWidth, priority, false);

		fieldName = "Available";
		label = ColumnAvailableName;
		colPos = 2;
		fieldType = FieldType.Decimal;
		width = ViewGroup.LayoutParams.WRAP_CONTENT;
		parentField = "WarehouseName";
		showName = true;
		showSeparator = false;
		textColor = null;
		colWidth = 8.6f;
		priority = null;
		// The decimal quantity columns here use mask "UA". The unit blocks set it back to null.
		String mask = "UA";

		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				colWidth, priority, false, false, mask);
		
		// parentField is not reassigned, so the unit stays under "WarehouseName" next to the
		// available quantity.
		fieldName = "UnitName";
		label = ColumnUnitName;
		colPos = 2;
		fieldType = FieldType.String;
		width = ViewGroup.LayoutParams.WRAP_CONTENT;
		showName = false;
		showSeparator = false;
		textColor = null;
		colWidth = 8.6f;
		priority = null;
		mask = null;

		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				colWidth, priority, false, false, mask);
		
		fieldName = "LocalStock";
		label = ColumnStockName;
		colPos = 3;
		fieldType = FieldType.Decimal;
		width = ViewGroup.LayoutParams.WRAP_CONTENT;
		parentField = "WarehouseName";
		showName = true;
		showSeparator = false;
		textColor = null;
		colWidth = 8.6f;
		priority = null;
		mask = "UA";

		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				colWidth, priority, false, false, mask);
		
		// As with the first unit column, this one keeps parentField "WarehouseName" and shows no
		// label.
		fieldName = "UnitName";
		label = ColumnUnitName;
		colPos = 3;
		fieldType = FieldType.String;
		width = ViewGroup.LayoutParams.WRAP_CONTENT;
		showName = false;
		showSeparator = false;
		textColor = null;
		colWidth = 8.6f;
		priority = null;
		mask = null;

		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				colWidth, priority, false, false, mask);
		
		return _columnsCreator.getColumnsData();
	}

	/**
	 * Builds the price list: the price name as the title, net and gross prices and the discount at
	 * position 2, and the description at position 3. The three figures are made sortable after
	 * creation.
	 */
	private ColumnsData getProductPriceListColumnsData() {

		String fieldName = "PriceName";
		String label = ColumnProductPriceName;
		Integer colPos = 1;
		FieldType fieldType = FieldType.String;
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		String parentField = null;
		Boolean showName = false;
		Boolean showSeparator = false;
		Integer textColor = null;
		float colWidth = 9.8f;
		Integer priority = 1;
		String mask = null;
		
		// The fourteen-argument overload passes false and true in the two flag slots after
		// priority, and a null mask.
		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				colWidth, priority, false, true, mask);
		
		fieldName = "NetPrice";
		label = ColumnProductPriceNetPriceName;
        colPos = 2;
        fieldType = FieldType.Decimal;
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        parentField = "PriceName";
        showName = true;
        showSeparator = false;
        textColor = null;
        colWidth = 8.0f;
        priority = null;
        mask = "C";
       
        TextColumn field = _columnsCreator.addTextColumn(
        		fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
        		colWidth, priority, false, false, mask);
        // The call just above passes false in the second flag slot, and this setter turns sorting
        // on afterwards on the returned column.
        field.setCanUserSort(true);
        // Only the net and gross prices get a value colour mapped to "Color". The discount column
        // gets no colour mapping.
        field.getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping.getValue(), "Color"));
		
		fieldName = "GrossPrice";
		label = ColumnProductPriceGrossPriceName;
        colPos = 2;
        fieldType = FieldType.Decimal;
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        parentField = "PriceName";
        showName = true;
        // Gross price and discount draw a separator, and net price does not.
        showSeparator = true;
        textColor = null;
        colWidth = 8.0f;
        priority = null;
        mask = "C";
      
		field = _columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				colWidth, priority, false, false, mask);
		field.setCanUserSort(true);
		field.getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping.getValue(), "Color"));
        
        fieldName = "Discount";
        label = ColumnProductPriceDiscountName;
        colPos = 2;
        fieldType = FieldType.Decimal;
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        parentField = "PriceName";
        showName = true;
        showSeparator = true;
        textColor = null;
        colWidth = 8.0f;
        priority = null;
        // The discount uses mask "P" where the two prices use "C".
        mask = "P";
       
		field = _columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				colWidth, priority, false, false, mask);
		field.setCanUserSort(true);
		
		fieldName = "Description";
        label = ColumnProductPriceDescName;
        colPos = 3;
        fieldType = FieldType.String;
        // The description is the only full-width column after the title. It uses the
        // fourteen-argument overload with true in the second flag slot.
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        parentField = "PriceName";
        showName = true;
        showSeparator = false;
        textColor = null;
        colWidth = 8.0f;
        priority = null;
        mask = null;
       
		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				colWidth, priority, false, true, mask);
		
		return _columnsCreator.getColumnsData();
	}

	/**
	 * Builds the product unit list: the unit name, then the conversion rate at position 2
	 * (decimal, mask "C") and the divisible flag at position 3, both under "UnitName".
	 */
	private ColumnsData getProductUnitListColumnsData() {

		String fieldName = "UnitName";
		String label = ColumnProductUnitName;
		Integer colPos = 1;
		FieldType fieldType = FieldType.String;
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		String parentField = null;
		Boolean showName = false;
		Boolean showSeparator = false;
		Integer textColor = null;
		float colWidth = 9.8f;
		Integer priority = 1;

		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				colWidth, priority, false);

		fieldName = "ConversionRate";
		label = ColumnProductUnitConversionRateName;
		colPos = 2;
		fieldType = FieldType.Decimal;
		width = ViewGroup.LayoutParams.MATCH_PARENT;
		parentField = "UnitName";
		showName = true;
		showSeparator = false;
		textColor = null;
		colWidth = 8.0f;
		priority = null;
		String mask = "C";

		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				colWidth, priority, false, false, mask);

		fieldName = "DivisibleText";
		label = ColumnProductUnitDivisibleName;
		colPos = 3;
		fieldType = FieldType.String;
		width = ViewGroup.LayoutParams.WRAP_CONTENT;
		parentField = "UnitName";
		showName = true;
		showSeparator = false;
		textColor = null;
		priority = null;
		mask = null;

		// The divisible flag passes null instead of a width factor, while the conversion rate
		// passes 8.0.
		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				null, priority, false, true, mask, ColumnType.Text);

		return _columnsCreator.getColumnsData();
	}

	/**
	 * Builds the message list: the date as the title with its label shown, mask "DS" and
	 * ColumnType.Date, and the short message text under it at position 2.
	 */
	private ColumnsData getUserMessageListColumnsData() {

		String fieldName = "MessageDate";
		String label = ColumnMessageDateName;
		Integer colPos = 1;
		FieldType fieldType = FieldType.Datetime;
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		String parentField = null;
		Boolean showName = true;
		Boolean showSeparator = false;
		Integer textColor = null;
		float colWidth = 9.8f;
		Integer priority = 1;
		String mask = "DS";

		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				colWidth, priority, false, true, mask, ColumnType.Date);

		fieldName = "MessageShort";
		label = ColumnMessageShortName;
		colPos = 2;
		fieldType = FieldType.String;
		width = ViewGroup.LayoutParams.MATCH_PARENT;
		parentField = "MessageDate";
		showName = false;
		showSeparator = false;
		textColor = null;
		colWidth = 8.0f;
		priority = null;

		// The message text passes a literal null mask, so the "DS" mask of the date column is not
		// reused.
		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				colWidth, priority, false, true, null);

		return _columnsCreator.getColumnsData();
	}
	
	/**
	 * Builds the editable document line list: the name and an editable quantity at position 1, the
	 * icon, optional category, warehouse and unit at position 2, the prices and stock at positions
	 * 3 and 4, and filterable indexes with four three-state flags at position 5. The locals run on
	 * between blocks, so a value not reset in a block comes from the column before it.
	 */
	private ColumnsData getDocumentDetailListColumnsData() 
	{		
		String fieldName = "Name";
		String label = ColumnProductNameName;
		Integer colPos = 1;
		FieldType fieldType = FieldType.String;
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
        String parentField = null;
        Boolean showName = false;
        Boolean showSeparator = false;
        Integer textColor = null;
        float colWidth = 9.8f;
        Integer priority = 1;
        
        _columnsCreator.addTextColumn(
        		fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor, colWidth,
        		priority, false);
		
		// The catalogue index is placed at position 5, together with the trade index and the flag
		// columns.
		fieldName = "CatalogIndex";
		label = ColumnDetailCatalogIndexName;
        colPos = 5;
        fieldType = FieldType.String;
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        parentField = "Name";
        showName = true;
        showSeparator = false;
        textColor = null;
        colWidth = 8.0f;
        priority = null;
        Boolean canDrawSeparator = true;
        String mask = null;
        // canUserSort is declared here but first passed at the InStock column. The index columns
        // set sorting through setters instead.
        boolean canUserSort = true;
 
        TextColumn field = _columnsCreator.addTextColumn(
        		fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
        		colWidth, priority, canDrawSeparator, true, mask);
        // Both indexes are made filterable and not sortable after creation, and this overrides the
        // true passed in the second flag slot.
        field.setCanUserSort(false);
        field.setCanUserFilter(true);
        
		fieldName = "TradeIndex";
		label = ColumnDetailTradeIndexName;
        colPos = 5;
        fieldType = FieldType.String;
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        parentField = "Name";
        showName = true;
        showSeparator = false;
        textColor = null;
        colWidth = 8.0f;
        priority = null;
        canDrawSeparator = true;
        mask = null;
        
		field = _columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor, colWidth,
				priority, canDrawSeparator, true, mask);
		field.setCanUserSort(false);
		field.setCanUserFilter(true);
     
		fieldName = "UserQuantity";
		label = ColumnDetailQuantity;
        // Quantity takes position 1 next to the name. Its width of 72 is a positive value, unlike
        // the MATCH_PARENT and WRAP_CONTENT used elsewhere.
        colPos = 1;
        fieldType = FieldType.String;
        width = 72;
        parentField = "Name";
        showName = false;
        showSeparator = false;
        textColor = null;
        mask = null;
		
		field = _columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				null, null, false, false, mask);
		
		// The quantity is the only editable column in this layout. It is also made writable and
		// sortable, since the call passed false for sorting.
		field.setIsEditable(true);
		field.setIsReadOnly(false);
		field.setCanUserSort(true);
		// The same scaled padding is set through the setter and, below, as a RightColumnPadding
		// attribute string, so both hold one value.
		field.setRightPadding(RightPadding);
		
		ColumnAttributes columnAttributes = field.getColumnAttributes();
		// Integer.toString(Gravity.RIGHT) gives the decimal string of that Android constant ("5"),
		// which is how gravity attributes are stored throughout this file.
		columnAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), java.lang.Integer.toString(Gravity.RIGHT)));
		columnAttributes.add(new ColumnAttribute(ColumnAttributeType.RightColumnPadding.getValue(), Integer.toString(RightPadding)));
		
		fieldName = "ProductTypeIcon";
		label = ColumnProductTypeIconName;
        colPos = 2;
        fieldType = FieldType.Int;
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        parentField = "Name";
        showName = false;
        showSeparator = false;
        textColor = null;
        priority = 3;
        colWidth = 48;
        canDrawSeparator = false;
        
		TextColumn imageColumn = _columnsCreator.addImageColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, canDrawSeparator,
				priority, (int) colWidth);
		
		// The icon's left padding is set through the setter. The customer list sets its icon
		// padding through LeftColumnPadding and RightColumnPadding attributes instead.
		imageColumn.setLeftPadding(3);
		
		// As in the warehouse list, the category column exists only when
		// MultiLevelProductCategories is false. mask is still null here from the quantity block.
		if (!ParameterManager.getBoolean(ParameterType.MultiLevelProductCategories, false)) {
			fieldName = "ProductCategoryName";
			label = ColumnCategoryName;
			colPos = 2;
			fieldType = FieldType.String;
			width = ViewGroup.LayoutParams.MATCH_PARENT;
			parentField = "Name";
			showName = false;
			showSeparator = false;
			textColor = null;
			colWidth = 8.6f;
			priority = 1;

			_columnsCreator.addTextColumn(
					fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
					colWidth, priority, true, true, mask, ColumnType.ChooseFromTheList);
		}
		
		// The warehouse is always added at position 2 as ChooseFromTheList, with or without the
		// category column before it.
		fieldName = "WarehouseName";
		label = ColumnWarehouseName;
		colPos = 2;
		fieldType = FieldType.String;
		width = ViewGroup.LayoutParams.MATCH_PARENT;
		parentField = "Name";
		showName = false;
		showSeparator = false;
		textColor = null;
		colWidth = 8.6f;
		priority = 1;

		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor, colWidth,
				priority, false, true, mask, ColumnType.ChooseFromTheList);
		
        fieldName = "UnitName";
		label = ColumnUnitName;
        colPos = 2;
        fieldType = FieldType.String;
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // parentField still holds "Name" from the warehouse column.
        showName = false;
        showSeparator = false;
        textColor = null;
        colWidth = 8.6f;
        priority = null;
        mask = null;

		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor, 
				colWidth, priority, false, false, mask);	
        
		fieldName = "NetPrice";
		label = ColumnDetailNetPriceName;
        colPos = 3;
        fieldType = FieldType.Decimal;
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        parentField = "Name";
        showName = true;
        showSeparator = false;
        textColor = null;
        colWidth = 8.0f;
        priority = null;
        mask = "C";

		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				colWidth, priority, false, false, mask);

		fieldName = "GrossPrice";
		label = ColumnDetailGrossPriceName;
        // The gross price moves to position 4, where it sits with the stock column. The net price
        // stays alone at position 3.
        colPos = 4; 
        fieldType = FieldType.Decimal;
        // Gross price uses MATCH_PARENT where net price uses WRAP_CONTENT.
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        parentField = "Name";
        showName = true;
        showSeparator = false;
        textColor = null;
        colWidth = 8.0f;
        priority = null;
        mask = "C";
        
		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				colWidth, priority, false, false, mask);
		
		// This StockAvailable column takes the "Available" label and keeps parentField "Name" from
		// the gross price. Sorting is turned off after creation.
		fieldName = "StockAvailable";
		label = ColumnAvailableName;
        colPos = 4;
        fieldType = FieldType.String;
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        showName = false;
        showSeparator = false;
        textColor = null;
        colWidth = 8.6f;
        priority = null;
        mask = null;
        
        field = _columnsCreator.addTextColumn(
        		fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
        		colWidth, priority, false, false, mask);
        
        field.setCanUserSort(false);
        					
		// Four boolean columns share position 5: in stock, active promotion, selected position and
		// flag. Each is made three-state with "0" as its empty value text.
		fieldName = "InStock";
		label = ColumnDetailInStockName;
        colPos = 5;
        fieldType = FieldType.Bool;
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        parentField = "Name";
        showName = true;
        showSeparator = false;
        textColor = null;
        priority = null;
        canDrawSeparator = true;     
        canUserSort = true;
        
        // addCheckColumn returns a CheckColumn, so the empty value text and three-state setters
        // can be called on it. The null passed last fills its mask slot.
        CheckColumn checkBoxField = _columnsCreator.addCheckColumn(
        		fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
        		null, priority, canDrawSeparator, canUserSort, null);
        
        checkBoxField.setEmptyValueText("0");
        checkBoxField.setIsThreeState(true);
        
		fieldName = "ActivePromotion";
		label = ColumnDetailActivePromotionName;
        colPos = 5;
        fieldType = FieldType.Bool;
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        parentField = "Name";
        showName = true;
        showSeparator = false;
        textColor = null;
        priority = null;
        canDrawSeparator = true;     
        canUserSort = true;
        
        checkBoxField = _columnsCreator.addCheckColumn(
        		fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
        		null, priority, canDrawSeparator, canUserSort, null);
        
        checkBoxField.setEmptyValueText("0");
        checkBoxField.setIsThreeState(true);
        
        fieldName = "SelectedPosition";
		label = ColumnDetailSelectedPositionsName;
        colPos = 5;
        fieldType = FieldType.Bool;
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        parentField = "Name";
        showName = true;
        showSeparator = false;
        textColor = null;
        priority = null;
        canDrawSeparator = true;     
        canUserSort = true;
        
        checkBoxField = _columnsCreator.addCheckColumn(
        		fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
        		null, priority, canDrawSeparator, canUserSort, null);
        
        checkBoxField.setEmptyValueText("0");
        checkBoxField.setIsThreeState(true);
        
        fieldName = "Flag";
		label = ColumnDetailFlagName;
        colPos = 5;
        fieldType = FieldType.Bool;
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        parentField = "Name";
        showName = true;
        showSeparator = false;
        textColor = null;
        priority = null;
        canDrawSeparator = true;     
        canUserSort = true;
 
        checkBoxField = _columnsCreator.addCheckColumn(
        		fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
        		null, priority, canDrawSeparator, canUserSort, null);
        
        checkBoxField.setEmptyValueText("0");
        checkBoxField.setIsThreeState(true);
        
		// CanModify has an empty label and no visible name. It passes true in the first flag slot
		// and false in the second, which no other Bool column here does.
		fieldName = "CanModify";
		label = "";
        colPos = 5;
        fieldType = FieldType.Bool;
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        parentField = "Name";
        showName = false;
        showSeparator = false;
        textColor = null;
        priority = null;
        
        _columnsCreator.addTextColumn(
        		fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
        		null, priority, true, false, null);
        
		return _columnsCreator.getColumnsData();
	}
	
	/**
	 * Builds the read-only document summary: the two-line name, the icon, quantity and unit, the
	 * indexes, the remarks and attribute values, and, when withoutPrices is false, the net and
	 * gross worth. A discount is added only if its parameter is also on. For example,
	 * withoutPrices true with ShowDiscountViewOnDocumentDetail true still gives no discount
	 * column, because both conditions must hold.
	 */
	private ColumnsData getDocumentSummaryDetailListColumnsData(boolean withoutPrices) 
	{
		String fieldName = "Name";
		String label = ColumnProductNameName;
        Integer colPos = 1;
        FieldType fieldType = FieldType.String;
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        String parentField = null;
        Boolean showName = false;
        Boolean showSeparator = false;
        Integer textColor = null;
        // The title's width factor is 8.8 here, against 9.8 in most other lists.
        float colWidth = 8.8f;
        Integer priority = 1;
        Boolean canDrawSeparator = false;
        String mask = null;
        
        TextColumn field = _columnsCreator.addTextColumn(
        		fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, 
        		textColor, colWidth, priority, canDrawSeparator);
        
        ColumnAttributes fieldAttributes = field.getColumnAttributes();
		// LineCount "2" is attached to the name, and the remarks column below gets the same value.
		fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.LineCount.getValue(), "2"));
		
		if (!withoutPrices) {
			fieldName = "WorthNet";
			label = ColumnWorthNetName;
			colPos = 1;
			fieldType = FieldType.String;
			width = ViewGroup.LayoutParams.WRAP_CONTENT;
			parentField = "Name";
			showName = true;
			priority = 1;
			colWidth = 8.6f;

			field = _columnsCreator.addTextColumn(
					fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator,
					textColor, colWidth, priority, false, false, mask);

			// A MATCH_PARENT height is set only on the net worth column.
			field.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

			ColumnAttributes columnAttributes = field.getColumnAttributes();
			columnAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), java.lang.Integer
					.toString(Gravity.RIGHT)));
			columnAttributes.add(new ColumnAttribute(ColumnAttributeType.VerticalGravity.getValue(), java.lang.Integer
					.toString(Gravity.BOTTOM)));
		}
		
		// showSeparator is not reset in this block, so the icon gets the false set at the top, and
		// the (int) cast turns the width factor 48.0f into 48.
		fieldName = "ProductTypeIcon";
		label = ColumnProductTypeIconName;
        colPos = 2;
        fieldType = FieldType.Int;
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        parentField = "Name";
        showName = false;
        priority = 3;
        colWidth = 48;
        canDrawSeparator = false;
        
		TextColumn imageColumn = _columnsCreator.addImageColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator,
				canDrawSeparator, priority, (int) colWidth);
		
		imageColumn.setLeftPadding(3);
		
		// The quantity uses the "Available" label and passes null for its width factor.
		fieldName = "UserQuantity";
		label = ColumnAvailableName;
        colPos = 2;
        fieldType = FieldType.String;
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        parentField = "Name";
        showName = false;
        showSeparator = false;
        // textColor is still null from the first column here, and parentField stays "Name" for the
        // later columns.
        priority = null;
        mask = null;

		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				null, priority, false, false, mask);
		fieldName = "UnitName";
		label = ColumnUnitName;
        colPos = 2;
        fieldType = FieldType.String;
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        showName = false;
        showSeparator = false;
        colWidth = 8.6f;
        priority = null;
        
        _columnsCreator.addTextColumn(
        		fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
        		colWidth, priority, false, false, mask);
		
		// The gross worth goes to position 2 next to the quantity and unit, right-aligned. It is
		// skipped along with the net worth when withoutPrices is true.
		if (!withoutPrices) {
			fieldName = "WorthGross";
			label = ColumnWorthGrossName;
			colPos = 2;
			fieldType = FieldType.String;
			width = ViewGroup.LayoutParams.WRAP_CONTENT;
			parentField = "Name";
			showName = true;
			showSeparator = false;
			textColor = null;
			colWidth = 8.6f;
			priority = 1;
			mask = null;

			TextColumn worthGrossColumn = _columnsCreator.addTextColumn(
					fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator,
					textColor, colWidth, priority, false, false, mask);

			ColumnAttributes worthGrossColumnAttributes = worthGrossColumn.getColumnAttributes();
			worthGrossColumnAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(),
					java.lang.Integer.toString(Gravity.RIGHT)));
		}
		
		fieldName = "TradeIndex";
		label = ColumnDetailTradeIndexName;
        colPos = 3;
        fieldType = FieldType.String;
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        parentField = "Name";
        showName = true;
        showSeparator = false;
        textColor = null;
        colWidth = 8.6f;
        priority = null;
        
        _columnsCreator.addTextColumn(
        		fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
        		colWidth, priority, false, false, mask);
		
		// Both conditions must be true. The parameter is read every time the layout is built, so a
		// change takes effect the next time createColumnsData runs.
		if (ParameterManager.getBoolean(ParameterType.ShowDiscountViewOnDocumentDetail, false) && !withoutPrices) {
			fieldName = "Discount";
			label = ColumnDiscountName;
			colPos = 3;
			fieldType = FieldType.String;
			width = ViewGroup.LayoutParams.WRAP_CONTENT;
			parentField = "Name";
			showName = true;
			showSeparator = false;
			textColor = null;
			colWidth = 8.6f;
			priority = 1;
			mask = null;

			TextColumn discountColumn = _columnsCreator.addTextColumn(
					fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator,
					textColor, colWidth, priority, false, false, mask);

			ColumnAttributes discountColumnAttributes = discountColumn.getColumnAttributes();
			discountColumnAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(),
					java.lang.Integer.toString(Gravity.RIGHT)));
		}

		// parentField is not reassigned, so it stays "Name". mask is null on every path to this
		// point, as each earlier block sets it to null or leaves it so.
		fieldName = "CatalogIndex";
		label = ColumnDetailCatalogIndexName;
        colPos = 4;
        fieldType = FieldType.String;
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        showName = true;
        showSeparator = false;
        textColor = null;
        colWidth = 8.6f;
        priority = null;
        
        _columnsCreator.addTextColumn(
        		fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator,
        		textColor, colWidth, priority, false, false, mask);
		
		fieldName = "Remarks";
		label = ColumnDetailRemarksName;
        colPos = 5;
        fieldType = FieldType.String;
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        showName = true;
        showSeparator = false;
        textColor = null;
        colWidth = 8.6f;
        priority = null;
        
		field = _columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				colWidth, priority, false, false, mask);
		
		// The remarks are hidden when empty and limited by LineCount "2", as the name is.
		field.setHiddenIfEmpty(true);
		
		fieldAttributes = field.getColumnAttributes();
		fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.LineCount.getValue(), "2"));
		
		// The attribute values sit alone at position 6 with no label shown, and they are hidden
		// when empty like the remarks.
		fieldName = "AttributeValue";
		label = ColumnDetailAttributeValue;
        colPos = 6;
        fieldType = FieldType.String;
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        showName = false;
        showSeparator = false;
        // Attribute values get Color.BLACK as their text colour. colWidth 8.6 and parentField
        // "Name" are inherited.
        textColor = Color.BLACK;
        priority = null;
        
        field = _columnsCreator.addTextColumn(
        		fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
        		colWidth, priority, false, false, mask);
		
		field.setHiddenIfEmpty(true);

		return _columnsCreator.getColumnsData();
	}
	

	/**
	 * Builds a shorter summary: the two-line name, the quantity and unit at position 2 and the
	 * catalogue index at position 3, with no prices, icon, remarks or parameter checks. The inner
	 * braces only scope the locals, and the result is fetched after the block.
	 */
	private ColumnsData getDocumentSummaryDetailListREMColumnsData() {
		{
			String fieldName = "Name";
			String label = ColumnProductNameName;
			Integer colPos = 1;
			FieldType fieldType = FieldType.String;
			int width = ViewGroup.LayoutParams.MATCH_PARENT;
			String parentField = null;
			Boolean showName = false;
			Boolean showSeparator = false;
			Integer textColor = null;
			float colWidth = 8.8f;
			Integer priority = 1;

			TextColumn field = _columnsCreator.addTextColumn(
					fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator,
					textColor, colWidth, priority, false);

			ColumnAttributes fieldAttributes = field.getColumnAttributes();
			fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.LineCount.getValue(), "2"));

			fieldName = "UserQuantity";
			label = ColumnAvailableName;
			colPos = 2;
			fieldType = FieldType.String;
			width = ViewGroup.LayoutParams.WRAP_CONTENT;
			parentField = "Name";
			showName = false;
			showSeparator = false;
			textColor = null;
			priority = null;

			// The quantity passes null for its width factor and a literal null mask, as in the
			// longer summary.
			_columnsCreator.addTextColumn(
					fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
					null, priority, false, false, null);

			fieldName = "UnitName";
			label = ColumnUnitName;
			colPos = 2;
			fieldType = FieldType.String;
			width = ViewGroup.LayoutParams.MATCH_PARENT;
			showName = false;
			showSeparator = false;
			colWidth = 8.6f;
			priority = null;

			// parentField stays "Name" and textColor stays null from the quantity block. Only the
			// width and width factor change.
			_columnsCreator.addTextColumn(
					fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
					colWidth, priority, false, false, null);

			fieldName = "CatalogIndex";
			label = ColumnDetailCatalogIndexName;
			colPos = 3;
			fieldType = FieldType.String;
			width = ViewGroup.LayoutParams.MATCH_PARENT;
			showName = true;
			showSeparator = false;
			textColor = null;
			colWidth = 8.6f;
			priority = null;

			_columnsCreator.addTextColumn(
					fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
					colWidth, priority, false, false, null);
		}

		return _columnsCreator.getColumnsData();
	}
    
	/**
	 * Builds the financial document detail list: the title and the currency symbol both at
	 * position 1 with no parent, and the amount at position 2 under "CurrencySymbol". All three
	 * get Weight "1.0" and have their header and value colours mapped to "Color".
	 */
	private ColumnsData getFinancialDocSummaryDetailListColumnsData() 
	{		
		String fieldName = "Title";
		String label = ColumnFindDocTitleName;
        Integer colPos = 1;
        FieldType fieldType = FieldType.String;
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        String parentField = null;
        Boolean showName = false;
        Boolean showSeparator = false;
        Integer textColor = null;
        float colWidth = 8.8f;
        Integer priority = 1;
      
        TextColumn field = _columnsCreator.addTextColumn(
        		fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
        		colWidth, priority, false);
        
        ColumnAttributes fieldAttributes = field.getColumnAttributes();
        // Every attribute value is a string, so the weight is given as "1.0" and the line count as
        // "2".
        fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));
        fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.ColumnHeaderTextColorMapping.getValue(), "Color"));
		fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping.getValue(), "Color"));
        fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.LineCount.getValue(), "2"));
		
		fieldName = "CurrencySymbol";
		label = ColumnFindDocCurrencySymbol;
        colPos = 1;
        fieldType = FieldType.String;
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        parentField = null;
        showName = true;
        showSeparator = false;
        textColor = null;
        colWidth = 8.6f;
        priority = 1;
                
        field = _columnsCreator.addTextColumn(
        		fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
        		colWidth, priority, false);
		
		fieldAttributes = field.getColumnAttributes();
		fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));
		fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), java.lang.Integer.toString(Gravity.RIGHT)));
		fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.VerticalGravity.getValue(), java.lang.Integer.toString(Gravity.BOTTOM)));
		fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.ColumnHeaderTextColorMapping.getValue(), "Color"));
		fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping.getValue(), "Color"));
		
		fieldName = "AmountInformation";
		// The amount label is an inline literal.
		label = "Kwota";
        colPos = 2;
        fieldType = FieldType.String;
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        parentField = "CurrencySymbol";
        showName = false;
        showSeparator = false;
        textColor = null;
        colWidth = 8.6f;
        priority = 1;
      
		field = _columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				colWidth, priority, false);
        
		fieldAttributes = field.getColumnAttributes();        
        fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), java.lang.Integer.toString(Gravity.RIGHT)));
		// The header text style gets Integer.toString(Typeface.NORMAL), the Android constant
		// written out as "0". No other column in this file sets this attribute.
		fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.ColumnHeaderTextStyle.getValue(), java.lang.Integer.toString(Typeface.NORMAL)));
        fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));
        fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.ColumnHeaderTextColorMapping.getValue(), "Color"));
		fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping.getValue(), "Color"));
        
        return _columnsCreator.getColumnsData();
    }
	
	/**
	 * Builds the bills list: the number as the title with the right-aligned issue date beside it,
	 * then the payment date, days overdue, gross worth, amount left to pay and a three-state paid
	 * checkbox at increasing positions.
	 */
	private ColumnsData getBillsListColumnsData() 
	{			
		String fieldName = "Number";
		String label = ColumnBillNumberName;
        Integer colPos = 1;
        FieldType fieldType = FieldType.String;
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        String parentField = null;
        Boolean showName = false;
        Boolean showSeparator = false;
        Integer textColor = null;
        float colWidth = 9.8f;
        Integer priority = 1;
        Boolean canDrawSeparator = true;
        String mask = null;
        ColumnType columnType = ColumnType.Text;
        
        _columnsCreator.addTextColumn(
        		fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
        		colWidth, priority, false, canDrawSeparator, mask, columnType);
		
		fieldName = "IssueDate";
		label = ColumnBillIssueDateName;
        colPos = 1;
        fieldType = FieldType.Datetime;
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The issue date shares position 1 with the number and is placed under it through
        // parentField "Number". It is right-aligned through a gravity attribute added below.
        parentField = "Number";
        showName = false;
        showSeparator = false;
        textColor = null;
        colWidth = 9f;
        priority = null;
        canDrawSeparator = true;
        mask = null;
        columnType = ColumnType.Date;
		
		TextColumn issueDateColumn = _columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				colWidth, priority, false, canDrawSeparator, mask, columnType);
		
		ColumnAttributes issueDateColumnAttributes = issueDateColumn.getColumnAttributes();
        issueDateColumnAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), java.lang.Integer.toString(Gravity.RIGHT)));
		
		fieldName = "PaymentDate";
		label = ColumnBillPaymentDateName;
        colPos = 2;
        fieldType = FieldType.String;
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        parentField = "Number";
        showName = true;
        showSeparator = false;
        textColor = null;
        colWidth = 8f;
        priority = null;
        canDrawSeparator = true;
        mask = null;
        columnType = ColumnType.Date;
		
		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				colWidth, priority, false, canDrawSeparator, mask, columnType);
		
		fieldName = "Overdue";
		label = ColumnBillOverdueName;
        colPos = 3;
        fieldType = FieldType.String;
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        parentField = "Number";
        showName = true;
        // Overdue passes null in place of colWidth and draws a separator.
        showSeparator = true;
        textColor = null;
        priority = 1;
        canDrawSeparator = true;
        mask = null;
        columnType = ColumnType.Text;
		
		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				null, priority, false, canDrawSeparator, mask, columnType);
		
		fieldName = "WorthGross";
		label = ColumnBillWorthGrossName;
        colPos = 4;
        fieldType = FieldType.Decimal;
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        parentField = "Number";
        showName = true;
        showSeparator = true;
        textColor = null;
        colWidth = 8f;
        priority = null;
        // The money columns take their mask from a separate mask2 variable ("C"), so mask itself
        // stays null.
        String mask2 = "C";
        
        // The two money columns use the fourteen-argument overload with false, false in the flag
        // slots, while the columns above pass the column type through the fifteen-argument one.
        _columnsCreator.addTextColumn(
        		fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
        		colWidth, priority, false, false, mask2);
        
		fieldName = "WorthToPay";
		label = ColumnBillWorthToPayName;
        colPos = 5;
        fieldType = FieldType.Decimal;
        // The amount left to pay draws no separator, while the gross worth does. It inherits
        // width, parentField, showName and colWidth from the gross worth column.
        showSeparator = false;
        
        _columnsCreator.addTextColumn(
        		fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
        		colWidth, priority, false, false, mask2);
        
        fieldName = "Paid";
		label = ColumnBillPaidName;
        colPos = 5;
        fieldType = FieldType.Bool;
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The parent field here is "Name", although this list defines no column with that field
        // name.
        parentField = "Name";
        showName = true;
        showSeparator = false;
        textColor = null;
        priority = null;
        canDrawSeparator = true;     
        boolean canUserSort = true;
        
        CheckColumn checkBoxField = _columnsCreator.addCheckColumn(
        		fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
        		null, priority, canDrawSeparator, canUserSort, null);
        
        // As with the check columns in the document line list, the paid flag shows "0" as its
        // empty value text and is made three-state.
        checkBoxField.setEmptyValueText("0");
        checkBoxField.setIsThreeState(true);
        
		return _columnsCreator.getColumnsData();
	}
	
	/**
	 * Error list: the position name, then the error name and the description below it. The
	 * description draws a separator.
	 */
	private ColumnsData getDocumentErrorListColumnsData() 
	{		
		String fieldName = "PositionName";
		String label = ColumnDocumentErrorTitle;
        Integer colPos = 1;
        FieldType fieldType = FieldType.String;
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        String parentField = null;
        Boolean showName = false;
        Boolean showSeparator = false;
        Integer textColor = null;
        float colWidth = 9.8f;
        Integer priority = 1;
        Boolean canDrawSeparator = true;
        String mask = null;
        ColumnType columnType = ColumnType.Text;
        
        _columnsCreator.addTextColumn(
        		fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor, colWidth,
        		priority, false, canDrawSeparator, mask, columnType);
		
		fieldName = "Name";
		label = ColumnDocumentErrorName;
        colPos = 2;
        fieldType = FieldType.String;
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        parentField = "PositionName";
        showName = true;
        showSeparator = false;
        textColor = null;
        colWidth = 8.0f;
        // Priority 0 is used for the error name and description, against 1 for the title.
        priority = 0;
        canDrawSeparator = true;
        mask = null;
        columnType = ColumnType.Text;
        
        _columnsCreator.addTextColumn(
        		fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
        		colWidth, priority, false, canDrawSeparator, mask, columnType);
  
		fieldName = "Description";
		label = ColumnDocumentErrorDescription;
        colPos = 3;
        fieldType = FieldType.String;
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        parentField = "PositionName";
        showName = true;
        showSeparator = true;
        textColor = null;
        priority = 0;
        canDrawSeparator = true;
        mask = null;
        columnType = ColumnType.Text;
        
		// The description passes null for its width factor and draws a separator, while the error
		// name passes 8.0 and draws none.
		_columnsCreator.addTextColumn(
				fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
				null, priority, false, canDrawSeparator, mask, columnType);
		
		return _columnsCreator.getColumnsData();		
    }
	
	/**
	 * Builds the producer order list: the order number as the title and the order date next to it
	 * at position 1, right-aligned, as ColumnType.Date.
	 */
	private ColumnsData getOrderProducerListColumnsData() 
	{
		String fieldName = "NumOrderProd";
		String label = ColumnOrderProducerNumOrderProd;
        Integer colPos = 1;
        FieldType fieldType = FieldType.String;
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        String parentField = null;
        Boolean showName = false;
        Boolean showSeparator = false;
        Integer textColor = null;
        float colWidth = 9.8f;
        Integer priority = 1;
        Boolean canDrawSeparator = true;
        String mask = null;
        ColumnType columnType = ColumnType.Text;
        
        _columnsCreator.addTextColumn(
        		fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
        		colWidth, priority, false, canDrawSeparator, mask, columnType);
		
		fieldName = "OrderDate";
		label = ColumnOrderProducerOrderDate;
        colPos = 1;
        fieldType = FieldType.Datetime;
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        parentField = "NumOrderProd";
        showName = false;
        showSeparator = false;
        textColor = null;
        colWidth = 9f;
        priority = 1;
        canDrawSeparator = true;
        mask = null;
        columnType = ColumnType.Date;
		
		TextColumn field = _columnsCreator.addTextColumn(
					fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
					colWidth, priority, false, canDrawSeparator, mask, columnType);
		
    	ColumnAttributes fieldAttributes = field.getColumnAttributes();
    	fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), java.lang.Integer.toString(Gravity.RIGHT)));
		
		return _columnsCreator.getColumnsData();
	}
	
	/**
	 * Builds the report list: the name, a colour-mapped status at position 2, the dates from and
	 * to (mask "DS", right-aligned) at positions 1 and 2, and an unlabelled StatusType column at
	 * position 2.
	 */
	private ColumnsData getReportListColumnsData()
	{
		String fieldName = "Name";
		String label = ColumnReportListName;
        Integer colPos = 1;
        FieldType fieldType = FieldType.String;
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        String parentField = null;
        Boolean showName = false;
        Boolean showSeparator = false;
        Integer textColor = null;
        float colWidth = 9.8f;
        Integer priority = 1;
        Boolean canDrawSeparator = true;
        String mask = null;
        ColumnType columnType = ColumnType.Text;
        
        _columnsCreator.addTextColumn(
        		fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
        		colWidth, priority, false, canDrawSeparator, mask, columnType);
        
        fieldName = "Status";
		label = ColumnReportListStatus;
        colPos = 2;
        fieldType = FieldType.String;
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        parentField = "Name";
        showName = false;
        colWidth = 8f;
        priority = 1;
        canDrawSeparator = true;
        // The status is created as ChooseFromTheList, and its header and value colours are mapped
        // to "Color" right after.
        columnType = ColumnType.ChooseFromTheList;
        
        TextColumn field = _columnsCreator.addTextColumn(
        		fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
        		colWidth, priority, false, canDrawSeparator, mask, columnType);
        
        ColumnAttributes fieldAttributes = field.getColumnAttributes();
        fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.ColumnHeaderTextColorMapping.getValue(), "Color"));
        fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping.getValue(), "Color"));
        
        fieldName = "DateFrom";
		label = ColumnReportListDateFrom;
        colPos = 1;
        fieldType = FieldType.Datetime;
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        parentField = "Name";
        showName = true;
        showSeparator = false;
        textColor = null;
        colWidth = 9f;
        priority = 0;
        canDrawSeparator = true;
        mask = "DS";
        columnType = ColumnType.Date;
		
        field = _columnsCreator.addTextColumn(
					fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
					colWidth, priority, false, canDrawSeparator, mask, columnType);
		
    	fieldAttributes = field.getColumnAttributes();
    	fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), java.lang.Integer.toString(Gravity.RIGHT)));
    	
		// parentField "Name", showName true and textColor null carry over from the start date.
		// Only the position, width factor and the reassigned values change.
		fieldName = "DateTo";
		label = ColumnReportListDateTo;
        colPos = 2;
        fieldType = FieldType.Datetime;
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        showSeparator = false;
        colWidth = 8.6f;
        priority = 0;
        canDrawSeparator = true;
        mask = "DS";
        columnType = ColumnType.Date;
        
        field = _columnsCreator.addTextColumn(
					fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
					colWidth, priority, false, canDrawSeparator, mask, columnType);

    	fieldAttributes = field.getColumnAttributes();
    	fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), java.lang.Integer.toString(Gravity.RIGHT)));
        
		
    	// StatusType has an empty label, FieldType.Int and a null column type, and it passes true
    	// in the first flag slot. The separator setting (false) and parentField "Name" carry over.
    	fieldName = "StatusType";
    	label = "";
        colPos = 2;
        fieldType = FieldType.Int;
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        showName = false;
        colWidth = 8.6f;
        priority = 3;
        canDrawSeparator = false;
        mask = null;
        columnType = null;
        
    	_columnsCreator.addTextColumn(
        		fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
        		colWidth, priority, true, canDrawSeparator, mask, columnType);

		return _columnsCreator.getColumnsData();
	}
	
	/**
	 * Builds the target list: a progress column first, then the two-line target name, the value
	 * description, the completion percentage and the from/to dates. The inner braces only scope
	 * the locals before the layout is returned.
	 */
	private ColumnsData getTargetListColumnsData()
	{
		{
			String fieldName = "CurrentTimeInPercentNormal";
			String label = "p";
			Integer colPos = 1;
			FieldType fieldType = FieldType.Datetime;
			int width = ViewGroup.LayoutParams.WRAP_CONTENT;
			String parentField = null;
			Boolean showName = false;
			Boolean showSeparator = false;
			Integer textColor = null;
			float colWidth = 8.2f;
			Integer priority = 0;
			Boolean canDrawSeparator = false;
			String mask = "DS";

			// addProgressColumn takes the same arguments as the fourteen-argument text overload
			// and returns a TextColumn, so attributes can be added to it.
			TextColumn field = _columnsCreator.addProgressColumn(
					fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
					colWidth, priority, canDrawSeparator, false, mask);

			ColumnAttributes fieldAttributes = field.getColumnAttributes();
			// The padding and minimum line count values are passed as the strings "25", "250" and
			// "250".
			fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.TopColumnPadding.getValue(), "25"));
			fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.BottomColumnPadding.getValue(), "250"));
			fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.MinLineCount.getValue(), "250"));

			fieldName = "Name";
			label = ColumnTargetListName;
			colPos = 1;
			fieldType = FieldType.String;
			width = ViewGroup.LayoutParams.MATCH_PARENT;
			parentField = null;
			showName = false;
			showSeparator = false;
			textColor = null;
			colWidth = 9.8f;
			priority = 1;
			canDrawSeparator = true;
			mask = null;
			ColumnType columnType = ColumnType.Text;

			field = _columnsCreator.addTextColumn(
					fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
					colWidth, priority, false, canDrawSeparator, mask, columnType);

			fieldAttributes = field.getColumnAttributes();
			fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.BottomColumnPadding.getValue(), "25"));
			fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.LineCount.getValue(), "2"));

			fieldName = "TargetValueAndCurrentValueString";
			label = ColumnTargetListDescription;
			colPos = 2;
			fieldType = FieldType.String;
			width = ViewGroup.LayoutParams.MATCH_PARENT;
			parentField = "Name";
			showName = false;
			showSeparator = false;
			textColor = null;
			colWidth = 9f;
			priority = 1;

			// The description goes through the twelve-argument overload, so it gets no mask or
			// column type. Weight "1.0" and the colour mappings are added to it after creation.
			field = _columnsCreator.addTextColumn(
					fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
					colWidth, priority, false);

			fieldAttributes = field.getColumnAttributes();
			fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));
			fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.ColumnHeaderTextColorMapping.getValue(), "Color"));
			fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping.getValue(), "Color"));

			fieldName = "CurrentValueInPercent";
			label = ColumnTargetListCurrentValueInPercent;
			colPos = 3;
			fieldType = FieldType.Decimal;
			width = ViewGroup.LayoutParams.WRAP_CONTENT;
			parentField = "Name";
			showName = true;
			showSeparator = false;
			textColor = null;
			colWidth = 8f;
			priority = null;
			canDrawSeparator = true;
			mask = "P";

			// The percentage uses mask "P" and passes a literal false where the local
			// canDrawSeparator is true. The date-from call below passes that local.
			_columnsCreator.addTextColumn(
					fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
					colWidth, priority, false, false, mask);
			
			// width is not reassigned, so the start date keeps WRAP_CONTENT from the percentage
			// column, and parentField stays "Name".
			fieldName = "DateFrom";
			label = "Od: ";
			colPos = 4;
			fieldType = FieldType.Datetime;
			showName = true;
			showSeparator = false;
			textColor = null;
			colWidth = 8.2f;
			priority = 0;
			mask = "DS";
			columnType = ColumnType.Date;

			_columnsCreator.addTextColumn(
					fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
					colWidth, priority, false, canDrawSeparator, mask, columnType);
			
			fieldName = "DateTo";
			label = "Do: ";
			colPos = 4;
			fieldType = FieldType.Datetime;
			showSeparator = false;
			colWidth = 8.2f;
			priority = 0;
			canDrawSeparator = false;
			mask = "DS";
			columnType = ColumnType.Date;

			field = _columnsCreator.addTextColumn(
					fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
					colWidth, priority, false, canDrawSeparator, mask, columnType);

			// The end date is created with showSeparator false, and this setter then turns its
			// separator on.
			field.setShowSeparator(true);
		}

		return _columnsCreator.getColumnsData();
	}
	
	/**
	 * Builds the survey list: the name and a colour-mapped status, then the valid-from and
	 * valid-to dates (right-aligned) and the fill-in date. The three dates use the
	 * sixteen-argument overload with a trailing true.
	 */
	private ColumnsData getSurveyListColumnsData()
	{		
		String fieldName = "Name";
		String label = ColumnSurveyListName;
        Integer colPos = 1;
        FieldType fieldType = FieldType.String;
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        String parentField = null;
        Boolean showName = false;
        Boolean showSeparator = false;
        Integer textColor = null;
        float colWidth = 9.8f;
        Integer priority = 1;
        Boolean canDrawSeparator = true;
        String mask = null;
        ColumnType columnType = ColumnType.Text;
        
        _columnsCreator.addTextColumn(
        		fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
        		colWidth, priority, false, canDrawSeparator, mask, columnType);
        
        fieldName = "Status";
		label = ColumnSurveyListStatus;
        colPos = 2;
        fieldType = FieldType.String;
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        parentField = "Name";
        showName = false;
        colWidth = 8f;
        priority = 1;
        canDrawSeparator = true;
        // As in the report list, the status is ChooseFromTheList and its header and value colours
        // are mapped to "Color".
        columnType = ColumnType.ChooseFromTheList;
        
        TextColumn field = _columnsCreator.addTextColumn(
        		fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
        		colWidth, priority, false, canDrawSeparator, mask, columnType);
        
        ColumnAttributes fieldAttributes = field.getColumnAttributes();
        fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.ColumnHeaderTextColorMapping.getValue(), "Color"));
        fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping.getValue(), "Color"));
        
        fieldName = "ValidFrom";
		label = ColumnSurveyListValidFrom;
        colPos = 1;
        fieldType = FieldType.Datetime;
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        parentField = "Name";
        showName = true;
        showSeparator = false;
        textColor = null;
        colWidth = 8.6f;
        priority = 0;
        canDrawSeparator = true;
        mask = "DS";
        columnType = ColumnType.Date;
		
        field = _columnsCreator.addTextColumn(
					fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
					colWidth, priority, false, canDrawSeparator, mask, columnType, true);
		
    	fieldAttributes = field.getColumnAttributes();
    	fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), java.lang.Integer.toString(Gravity.RIGHT)));
    	
		fieldName = "ValidTo";
		label = ColumnSurveyListValidTo;
        // parentField "Name", showName true and textColor null carry over from the valid-from
        // block.
        colPos = 2;
        fieldType = FieldType.Datetime;
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        showSeparator = false;
        colWidth = 8.6f;
        priority = 0;
        canDrawSeparator = true;
        mask = "DS";
        columnType = ColumnType.Date;
        
        field = _columnsCreator.addTextColumn(
					fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
					colWidth, priority, false, canDrawSeparator, mask, columnType, true);

    	fieldAttributes = field.getColumnAttributes();
    	fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), java.lang.Integer.toString(Gravity.RIGHT)));
        
		fieldName = "SurveyDate";
		label = ColumnSurveyListSurveyDate;
        colPos = 3;
        fieldType = FieldType.Datetime;
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        showSeparator = false;
        colWidth = 8.6f;
        priority = 0;
        canDrawSeparator = false;
        // The fill-in date uses mask "DT" where the other two survey dates use "DS". It also
        // passes canDrawSeparator false and gets no gravity attribute.
        mask = "DT";
        columnType = ColumnType.Date;
        
        field = _columnsCreator.addTextColumn(
					fieldName, label, colPos, fieldType, width, parentField, showName, showSeparator, textColor,
					colWidth, priority, false, canDrawSeparator, mask, columnType, true);

    	fieldAttributes = field.getColumnAttributes();
    	// The creator builds it with hidden-if-empty off, and the HideIfEmpty attribute "1" is then
    	// added to it.
    	fieldAttributes.add(new ColumnAttribute(ColumnAttributeType.HideIfEmpty.getValue(), java.lang.Integer.toString(1)));
				
		return _columnsCreator.getColumnsData();
	}
}
