/*
 * Shows a tabbed card for one product-in-warehouse record and lets the user edit or delete it.
 * onCreate reads the hand-off EntityData stored in the application container under the ProductCard
 * window key. It loads the record from that data or by its ProductUniqueId, then builds tab pages
 * whose set depends on the application variant, review mode and product type. Pages are built
 * lazily: the tab listener calls fillPage on each selection, which moves one shared header view
 * onto the selected page and fills that page only on its first visit. Edit and delete pass
 * EntityData to other windows through the application container, and a successful edit comes back
 * through onActivityResult, which reloads the record and refreshes every built page.
 */
package pl.zallatia.android.wapromobile.activity.product;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SpannableTextUtils;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.Gallery.GalleryView;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.MultiRowList.ImageCollection.BinaryFileCollection;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.Section;
import ZallaTia.Controls.Settings.ListColumnTypeSettings;
import ZallaTia.Controls.Tab.Tab;
import ZallaTia.Controls.Tab.TabPage;
import ZallaTia.Controls.Tab.TabsStyle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.ApplicationVersion;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.Version;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.FakeStepActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.AttributeList;
import pl.zallatia.android.wapromobile.control.CardActivityHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBL;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.entity.product.ProductTypeType;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.product.ProductWarehouseRepository;
import pl.zallatia.android.wapromobile.utils.Validate;

/**
 * Klasa odpowiedzialna za wyświetlenia karty magazynu dla produktu.
 */
public class ProductWarehouseCardActivity extends FakeStepActivity{
	/**
	 * Identifies which tab fillPage works on; the tab listener maps the selected page name to one
	 * of these values.
	 */
	enum PageType
	{
		INFO_PAGE,
		STOCK_PAGE,
		PRICE_PAGE,
		REMARKS_PAGE,
		GALERY_PAGE
	}
	final private static String PageInfoTitle = "Informacje";
	/**
	 * The page Name constants are the keys given to Tab.addPage and later checked by
	 * isTabSelected, so each pair must stay equal or selection never reaches fillPage.
	 */
	final private static String PageInfoName = "INFO";
	final private static String PageStockTitle = "Stany";
	final private static String PageStockName = "STOCK";
	final private static String PagePriceTitle = "Ceny";
	final private static String PagePriceName = "PRICE";
	final private static String PageGaleryTitle = "Zdjęcia";
	final private static String PageGaleryName = "GALERY";
	final private static String PageRemarksTitle = "Uwagi";
	final private static String PageRemarksName = "REMARKS";
	final private static String ListStockTitle = "Stany magazynowe";
	final private static String ListUnitTitle = "Jednostki miary";
	final private static  String ListPriceTitle = "Ceny";
	final private static  String LabelDescriptionText = "Opis";
	final private static String LabelRemarksText = "Uwagi";
	final private static String GalerySectionTitle = "Galeria";
	final private static String EmptyGalery = "Brak zdjęć";
	final private static String CatalogIndexLabel = "Ind. kat.";
	final private static String TradeIndexLabel = "Ind. handl.";
	final private static String DeleteTitle = "Usuwanie produktu";
	final private static String DeleteMessage = "Czy chcesz usunąć wybrany produkt?"; 
	/**
	 * Translated once, when the class loads, through the shared Dictionary; the second argument is
	 * the text used as the fallback.
	 */
	final private static String MenuEditLabel = Dictionary.getInstance().translate("92c3d461-8b0c-4002-8e02-90ea6a7630aa", "Edytuj", ContextType.UserMessage);
	final private static String MenuDeleteLabel = Dictionary.getInstance().translate("7cf6d0d4-2a51-48f0-8c3f-3bfeb82fbebb", "Usuń", ContextType.UserMessage);
	/**
	 * Request code for the edit window; onActivityResult reacts only to results carrying this
	 * value.
	 */
	protected static final int AddProductRequestCode=10;

	/**
	 * Pages whose content has already been built; fillPage adds a page after building it so its
	 * lists are created only once per activity.
	 */
	private ArrayList<PageType> _pagesFilled = new ArrayList<PageType>();
	private ProductWarehouse _productWarehouse = null;
	private DocumentDetail _documentDetail = null;
	/**
	 * Entity key used to read and write ProductWarehouse values in every EntityData this activity
	 * exchanges with other windows.
	 */
	private final Entity _productWarehouseEntity = new Entity(EntityType.ProductWarehouse.getValue());
	private final Entity _documentDetailEntity = new Entity(EntityType.DocumentDetail.getValue());
	/**
	 * Created on the first delete request and reused for later ones.
	 */
	private QuestionDialog _closeQuestionDialog=null;
	private Product _product = null;
	private Tab _tab = null;
	private AttributeList _informationDetailList;
	private MultiRowList _stockList;
	private MultiRowList _priceList;
	private MultiRowList _unitList;	
	/**
	 * A single inflated header view that fillPage moves onto whichever page is selected.
	 */
	private View _productCardHeader= null;
	/**
	 * Set once the header labels hold the current product; refreshTab clears it so the next
	 * fillPage rewrites them.
	 */
	private boolean _isHeaderFilled = false;
	private GalleryView _galleryView;
	/**
	 * Set only in review mode from the incoming data; reloadPrice reads it for the unit list.
	 */
	private Integer _productUniqueId;
	
	/**
	 * Metoda obsługi zdarzenia onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDisplayHomeAsUpEnabled(true);
		
		
		// Both stocktaking variants get a different title; a non-review hand-off can later replace
		// it with the title it carries.
		ApplicationVariant applicationVariant= Variant.getVariant();
		if(applicationVariant == ApplicationVariant.MobileStocktakingSoftlab
				|| applicationVariant == ApplicationVariant.MobileStocktakingBest)
		{
			setWindowTitle("Karta ST");
		}
		else
		{
			setWindowTitle("Karta produktu");
		}
		
		
		
		// With no hand-off data the activity builds no tabs and stays empty.
		EntityData data = (EntityData)((WaproMobileApplication)getApplication()).getContainerData(WindowType.ProductCard.getValue());
		if (data != null) 
		{
			try
			{
				Object isReviewObj = data.getValue(_productWarehouseEntity, "IsReview");
				// A missing IsReview value means review mode.
				_isReview = isReviewObj != null ? (Boolean)isReviewObj : true;
				setIsReview(_isReview);
				// Outside review mode the card runs as one step of a multi-step flow, taking its
				// title, step count, step index and the record itself from the hand-off data.
				if(!_isReview){
					_title = (String)data.getValue(_productWarehouseEntity, "Title");
					setWindowTitle(_title);
					_stepsCount =  (Integer) data.getValue(_productWarehouseEntity, "StepsCount");
					_currentStepIndex =  (Integer) data.getValue(_productWarehouseEntity, "CurrentStepIndex");
					setStepsCount(_stepsCount);
					setCurrentStepIndex(_currentStepIndex);			
					_productWarehouse = (ProductWarehouse) data.getFirstElement(_productWarehouseEntity);
				}			
				else{
					// In review mode the record is looked up again by id; a missing id or an id
					// with no match fails Validate and ends in the exception handler, so no tabs
					// are built.
					_productUniqueId = (Integer) data.getValue(_productWarehouseEntity, "ProductUniqueId");
					Validate.notNull(_productUniqueId, "Nie przekazano identyfikatora produktu na magazynie");
					
					_productWarehouse = ProductWarehouse.find(_productUniqueId);	
					Validate.notNull(_productWarehouse, "Nie znaleziono produktu na magazynie");
					IEntityElement elem =null;
					// A document detail is optional; when present it is later added to the price
					// list data.
					if(data.hasEntity()){
						elem = data.getFirstElement(_documentDetailEntity);
					}
					
					_documentDetail = (elem != null) ? (DocumentDetail)elem : null;
				}
				// Tabs are built only after _product and _productWarehouse are set, because
				// preapareTabPages reads the product type.
				_product = _productWarehouse.getProduct();
				preapareTabPages();
				afterInitialization();
			} 
			catch (Exception exception) 
			{
				ExceptionHandler.handleException(exception);
			}   
		}
	}
	
	/**
	 * Metoda odpowiedzialna za wypełnianie zawartości wybranej zakładki.
	 * @param pageType - typ zakładki, której zawartość ma zostać uzupełniona
	 * @throws Exception
	 */
	private void fillPage(PageType pageType) throws Exception{
		// Stays null if pageType matches no case, which Validate.notNull below then rejects.
		LinearLayout rootLayout = null;
		if(_productCardHeader==null )
		{
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so it can be inserted into any page layout later.
			_productCardHeader = inflater.inflate(R.layout.product_card_header, null);
		}
		
		// An Android view can have only one parent, so the header is detached from the page that
		// held it before being added to the new one.
		LinearLayout parent =(LinearLayout)_productCardHeader.getParent();
		if(parent!=null)
		{
			parent.removeView(_productCardHeader);
		}
		
		switch (pageType) 
		{
			case INFO_PAGE:
				rootLayout = (LinearLayout) findViewById(R.id.productCardInfoLayout);
				// Index 0 keeps the header above the page's own content.
				rootLayout.addView(_productCardHeader, 0);
			break;
			case STOCK_PAGE:
				rootLayout = (LinearLayout) findViewById(R.id.productCardStockLayout);
				rootLayout.addView(_productCardHeader, 0);
				// The page layout sits directly inside the inflated ScrollView; scrolling to the
				// top keeps the freshly inserted header visible.
				final ScrollView scrollView = (ScrollView)rootLayout.getParent();
				scrollView.fullScroll(ScrollView.FOCUS_UP);
				break;
			case PRICE_PAGE:
				rootLayout = (LinearLayout) findViewById(R.id.productCardPriceLayout);
				rootLayout.addView(_productCardHeader, 0);
				final ScrollView scrollView1 = (ScrollView)rootLayout.getParent();
				scrollView1.fullScroll(ScrollView.FOCUS_UP);
				break;
			case REMARKS_PAGE:
				rootLayout = (LinearLayout) findViewById(R.id.productCardRemarksLayout);
				rootLayout.addView(_productCardHeader, 0);
				final ScrollView scrollView2 = (ScrollView)rootLayout.getParent();
				scrollView2.fullScroll(ScrollView.FOCUS_UP);
				break;
			case GALERY_PAGE:
				rootLayout = (LinearLayout) findViewById(R.id.productCardGaleryLayout);
				rootLayout.addView(_productCardHeader, 0);
				final ScrollView scrollView3 = (ScrollView)rootLayout.getParent();
				scrollView3.fullScroll(ScrollView.FOCUS_UP);
			default:
			break;
		}
		
		Validate.notNull(rootLayout);
		
		// The header labels are filled the first time, and again after an edit resets the flag.
		if(!_isHeaderFilled)
		{
			// The header is rebuilt from _productWarehouse and _product, so after an edit both
			// must already point to the reloaded record.
			Label productNameLabel = (Label) findViewById(R.id.productNameLabel);
			productNameLabel.setText(_productWarehouse.getProduct().getName());
			productNameLabel.setTextSize(14.7f);
			productNameLabel.setTypeface(Typeface.BOLD);
			productNameLabel.setTextColor(Color.BLACK);
			
			Label productCatalogIndexLabel = (Label) findViewById(R.id.productCatalgoIndex);
			// A null catalog index shows only the caption, e.g. "Ind. kat.: " followed by an empty
			// value.
			String catalogInd = _product.getCatalogIndex() == null ? "" : _product.getCatalogIndex();
			SpannableStringBuilder catalogIndexStringBuilder= new SpannableStringBuilder();
			catalogIndexStringBuilder.append(SpannableTextUtils.createFormatedText(CatalogIndexLabel+": ", Color.DKGRAY, 11f, Typeface.NORMAL));
			catalogIndexStringBuilder.append(SpannableTextUtils.createFormatedText(catalogInd, Color.BLACK,	12f, Typeface.NORMAL));
			productCatalogIndexLabel.setTextValue(catalogIndexStringBuilder);

			Label productTradeIndexLabel = (Label) findViewById(R.id.productTradeIndex);
			String tradeInd = _product.getTradeIndex() == null ? "" : _product.getTradeIndex();
			SpannableStringBuilder tradeIndexStringBuilder= new SpannableStringBuilder();
			tradeIndexStringBuilder.append(SpannableTextUtils.createFormatedText( TradeIndexLabel+": ", Color.DKGRAY,	11f, Typeface.NORMAL));
			tradeIndexStringBuilder.append(SpannableTextUtils.createFormatedText(tradeInd, Color.BLACK,	12f, Typeface.NORMAL));
			ApplicationVariant applicationVariant= Variant.getVariant();
			// The trade index is shown only in the MobileTrader and MobileStorekeeper variants;
			// other variants get an empty label.
			if(applicationVariant == ApplicationVariant.MobileTrader 
					|| applicationVariant == ApplicationVariant.MobileStorekeeper)	
			{
				productTradeIndexLabel.setTextValue(tradeIndexStringBuilder);
			}
			else
			{
				productTradeIndexLabel.setTextValue("");
			}

			ImageView img = (ImageView)findViewById(R.id.productCardImage);
			int productType = _productWarehouse.getProduct().getProductType();
			// Product types 0, 1 and 2 each pick a header icon; any other value leaves the image
			// as it was.
			switch (productType) 
			{
			case 0:
				img.setImageResource(R.drawable.ico_header_product);
				break;
			case 1:
				img.setImageResource(R.drawable.ico_header_services);
				break;
			case 2:
				img.setImageResource(R.drawable.ico_header_packages);
				break;

			}
			_isHeaderFilled = true;
		}
		
		// Page content is built once; later visits only move the header and scroll to the top.
		if(!_pagesFilled.contains(pageType))
		{

			
			switch (pageType) {
			case INFO_PAGE:
				_informationDetailList = (AttributeList) findViewById(R.id.productInformationList);
				// The attribute list is filled from the DataProductCardInfo repository with the
				// current record as its only input.
				if(_informationDetailList != null){
					EntityData attributeListData = new EntityData();
					attributeListData.addEntityElement(new Entity(EntityType.ProductWarehouse.getValue()), _productWarehouse);
					_informationDetailList.showHeader(false);
					_informationDetailList.fillList(
							new RepositoryIdentity(RepositoryType.DataProductCardInfo.getValue()), 1, attributeListData, true);	
				}
				break;
			case STOCK_PAGE:
				LinearLayout stockLayout = (LinearLayout) findViewById(R.id.productCardStockLayout);
				// Lists are created and attached first, then filled by reloadStock, so refreshTab
				// can reuse the same reload path.
				_stockList = CardActivityHelper.createListFromRepository(this, RepositoryType.ProductStockList, ListStockTitle, true);			
				stockLayout.addView(_stockList);
				reloadStock();
				break;
			case PRICE_PAGE:
				LinearLayout priceLayout = (LinearLayout) findViewById(R.id.productCardPriceLayout);
				_priceList = CardActivityHelper.createListFromRepository(this, RepositoryType.DataProductCardPrice, ListPriceTitle, true);			
				priceLayout.addView(_priceList);
				// The price page holds two lists, prices above units, both filled by reloadPrice.
				_unitList = CardActivityHelper.createListFromRepository(this, RepositoryType.ProductUnitList, ListUnitTitle, true);
				priceLayout.addView(_unitList);
				reloadPrice();
				break;
			case REMARKS_PAGE:
				Label descriptionLabel = (Label) findViewById(R.id.productCardDescriptionLabel);
				Label descriptionTextBox = (Label) findViewById(R.id.productCardDescriptionTextBox);		
				Label remarksLabel = (Label) findViewById(R.id.productCardRemarksLabel);
				Label remarksTextBox = (Label) findViewById(R.id.productCardRemarksTextBox);	
				// One scaled padding value is shared by the four labels so the caption and text
				// blocks line up.
				int defaultPadding = DisplayMeasure.getInstance().scalePixelLength(9); 
				descriptionLabel.setBackgroundColor(ListColumnTypeSettings.NameColumnBackgroundColor);
				descriptionLabel.setTextColor(ListColumnTypeSettings.NameColumnTextColor);
				descriptionLabel.setTypeface(Typeface.BOLD);
				descriptionLabel.setPadding(defaultPadding,defaultPadding,defaultPadding,defaultPadding);
				descriptionLabel.setText(LabelDescriptionText);
				descriptionTextBox.setPadding(defaultPadding,defaultPadding,defaultPadding,defaultPadding);
				descriptionTextBox.setTextColor(Color.BLACK);
				descriptionTextBox.setText(_productWarehouse.getProduct().getDescription());
				remarksLabel.setBackgroundColor(ListColumnTypeSettings.NameColumnBackgroundColor);
				remarksLabel.setTextColor(ListColumnTypeSettings.NameColumnTextColor);
				remarksLabel.setTypeface(Typeface.BOLD);
				remarksLabel.setPadding(defaultPadding,defaultPadding,defaultPadding,defaultPadding);
				remarksLabel.setText(LabelRemarksText);
				remarksTextBox.setPadding(defaultPadding,defaultPadding,defaultPadding,defaultPadding);
				remarksTextBox.setTextColor(Color.BLACK);
				remarksTextBox.setText(_productWarehouse.getProduct().getRemarks());
				break;
			case GALERY_PAGE:
				LinearLayout galeryLayout = (LinearLayout) findViewById(R.id.productCardGaleryLayout);
				Section galerySection = new Section(this);
				galerySection.setOrientation(LinearLayout.VERTICAL);
				galerySection.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				galerySection.setHeaderStyle(BackgroundStyle.WaproGray);
				galerySection.setHeaderText(GalerySectionTitle);
				galeryLayout.addView(galerySection);
				// The gallery view shows EmptyGalery text unless loadImageCollection sets images.
				_galleryView = new GalleryView(this);
				_galleryView.setEmptyInfoText(EmptyGalery);
				galeryLayout.addView(_galleryView);
				loadImageCollection();
				break;
			default:
				break;
			}
		
			// Recorded only after the page is built; if building throws, the page is tried again
			// on the next selection.
			_pagesFilled.add(pageType);
		}
	}

		/**
		* Metoda odpowiedzialna za dostarczenie obrazu produktu
		* @throws Exception
		*/
		private void loadImageCollection() throws Exception {
			// Takes the first gallery attribute value found for the product's catalog index; a
			// null result leaves the gallery empty.
			AttributeBL attributeBL = new AttributeBL(AppCardIdentifier.ProductPhoto);
			BinaryFileCollection imageCollection = attributeBL.getProductFirstGalleryAttributeValue(_productWarehouse.getProduct().getCatalogIndex());

			if (imageCollection != null) {
				_galleryView.setImageData(imageCollection);
			}
		}
		
		/**
		 * Metoda odpowiedzialna za utworzenie zakładek na karcie magazynu produktu.
		 */
		private void preapareTabPages() {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			_tab = new Tab(this);
			// The listener is attached before pages are added; it is a field initialized when the
			// activity is constructed, so it already exists here.
			_tab.addOnSelectedChanged(_selectedChanged);
			_tab.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			_tab.setTabsStyle(TabsStyle.Normal);
			addContent(_tab);		
			
			// The Trader and Storekeeper variants get the extra stock, price and gallery pages.
			boolean isAdvancedVariant=false;
			ApplicationVariant applicationVariant= Variant.getVariant();
			if(applicationVariant == ApplicationVariant.MobileTrader 
					|| applicationVariant == ApplicationVariant.MobileStorekeeper)	
			{
				isAdvancedVariant=true;
			}
			
			try 
			{
				TabPage infoTabPage = new TabPage(this);
				infoTabPage.setIndicator(PageInfoTitle);
				ScrollView infoScrollView = (ScrollView)inflater.inflate(R.layout.product_card_info_page, null);
				infoTabPage.addView(infoScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));		
				// Info is always the first page and Remarks always the last.
				_tab.addPage(PageInfoName, infoTabPage);
				
				// Stock and price pages are added only in review mode; the stock page is also
				// skipped for products whose type equals the Service value.
				if(_isReview){
					if(isAdvancedVariant)
					{
						if(_productWarehouse != null
								&& _productWarehouse.getProduct().getProductType() != ProductTypeType.Service.getValue())
						{
							TabPage stockTabPage = new TabPage(this);
							stockTabPage.setIndicator(PageStockTitle);
							ScrollView stockScrollView = (ScrollView)inflater.inflate(R.layout.product_card_stock_page, null);
							stockTabPage.addView(stockScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));		
							_tab.addPage(PageStockName, stockTabPage);
						}
					}
					
					if(isAdvancedVariant)
					{
						TabPage priceTabPage = new TabPage(this);
						priceTabPage.setIndicator(PagePriceTitle);
						ScrollView priceScrollView = (ScrollView)inflater.inflate(R.layout.product_card_price_page, null);
						priceTabPage.addView(priceScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));		
						_tab.addPage(PagePriceName, priceTabPage);	
					}
				}
				// The gallery page depends only on the variant, not on review mode.
				if(isAdvancedVariant)
				{
					TabPage galeryTabPage = new TabPage(this);
					galeryTabPage.setIndicator(PageGaleryTitle);
					ScrollView galeryScrollView = (ScrollView)inflater.inflate(R.layout.product_card_galery_page, null);
					galeryTabPage.addView(galeryScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));		
					_tab.addPage(PageGaleryName, galeryTabPage);	
				}
					
				
				TabPage remarksTabPage = new TabPage(this);
				remarksTabPage.setIndicator(PageRemarksTitle);
				ScrollView remarksScrollView = (ScrollView)inflater.inflate(R.layout.product_card_remarks_page, null);
				remarksTabPage.addView(remarksScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));		
				_tab.addPage(PageRemarksName, remarksTabPage);
				
				
			} 
			catch (Exception ex) 
			{
				ExceptionHandler.handleException(ex);
			}
		}
		/**
		 * Maps the selected tab to a PageType by checking each page name; fillPage runs only when
		 * a page matched and a record is loaded.
		 */
		private OnSelectedChanged _selectedChanged = new OnSelectedChanged() 
		{

			@Override
			public void selectedChanged() throws Exception 
			{
				
				PageType pageType = null;
				if(_tab.isTabSelected(PageInfoName)) {
					pageType = PageType.INFO_PAGE;
				} 
				else if(_tab.isTabSelected(PageStockName)) 
				{
					pageType = PageType.STOCK_PAGE;
				}
				else if(_tab.isTabSelected(PagePriceName)) 
				{
					pageType = PageType.PRICE_PAGE;
				}			
				else if(_tab.isTabSelected(PageRemarksName)) 
				{
					pageType = PageType.REMARKS_PAGE;
				}
				else if(_tab.isTabSelected(PageGaleryName)) 
				{
					pageType = PageType.GALERY_PAGE;
				}
				if(pageType != null && _productWarehouse != null){
					fillPage(pageType);
				}
			};
		};
	
	/**
	 * Metoda tworząca menu kontekstowe dla karty magazynu produktu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// The menu is offered only in review mode and only when the base class allows it; the
		// method returns true in every case.
		if (super.onPrepareOptionsMenu(menu)&& _isReview)
		{								
			// Edit and delete rights come from the CanAddAndEditProduct parameter, whose default
			// is true only in the Start version.
			boolean isProductAdd = ParameterManager.getBoolean(ParameterType.CanAddAndEditProduct, Version.getVersion() == ApplicationVersion.Start);			
			if(isProductAdd)
			{
				MenuItem menuItemEdit = menu.add(0, 0, 0, MenuEditLabel);
				menuItemEdit.setIcon(getResources().getDrawable(R.drawable.ico_edit));
				menuItemEdit.setOnMenuItemClickListener(_menuEditClicked);
				// Delete is offered only when the repository reports that this record can be
				// deleted.
				if(!isUsed())
				{
					MenuItem menuItemDelete = menu.add(0, 0, 0, MenuDeleteLabel);
					menuItemDelete.setIcon(getResources().getDrawable(R.drawable.ico_delete));
					menuItemDelete.setOnMenuItemClickListener(_menuDeleteClicked);					
				}

			}						
		}
		return true;
	}
	
	/**
	 * seter informujący o potrzebie odświeżenia listy produków.
	 */
	private void setIsDelete(){
		WaproMobileApplication application = (WaproMobileApplication)getApplication();	
		EntityData StatisticsData = new EntityData();
		StatisticsData.setValue(_productWarehouseEntity, "ProductUniqueId", _productWarehouse.getProductUniqueId());
		StatisticsData.setValue(_productWarehouseEntity, "IsDelete", true);
		application.addContainerData(WindowType.ProductsList.getValue(), StatisticsData);
	}
	
	/**
	 * Listener dla elementu kontekstowego Usuń menu.
	 */
	private MenuItem.OnMenuItemClickListener _menuDeleteClicked = new MenuItem.OnMenuItemClickListener() 
	{
		@Override
		public boolean onMenuItemClick(MenuItem item) 
		{	
			try 
			{			
				askForDelete();

			} 
			catch (Exception ex) 
			{
				ExceptionHandler.handleException(ex);
			}
		
			// The delete request is handled by showing the dialog; deletion itself runs only from
			// the dialog's confirm listener.
			return false;
		}
	};
	
	/**
	 * Metoda wyświetla komunikat z zapytaniem o chęć usunięcia produktu,
	 * jeżeli Użytkownik zaakceptuje komunikat, produkt zostanie usunięty.
	 * @throws Exception
	 */
	private void askForDelete() throws Exception{
			if(_closeQuestionDialog==null)
				_closeQuestionDialog = new QuestionDialog();
				
				// Only a confirm listener is passed, so declining closes the dialog with no
				// further effect.
				_closeQuestionDialog.showDialog(this, DeleteTitle, DeleteMessage, _deletePositionYesClick,null);				
	}
	
	/**
	 * Listener potwierdzenia usunięcia produktu
	 */
	private final OnClickListener _deletePositionYesClick = new OnClickListener() 
	{
		// Returning true after deletePosition, which has already finished the activity on success.
		public boolean onClick(View view)
		{		
			deletePosition();	
			return true;
		}
		
	};
	
	/**
	 * Metoda usuwająca rekord.
	 */
	private void deletePosition() {
		try {
			// The record is persisted before the list is notified and the activity closes; if
			// persisting throws, neither happens and the card stays open.
			_productWarehouse.setState(EntityState.Deleted);
			_productWarehouse.persist();
			setIsDelete();
			finish();
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	}
	
	/**
	 * Metoda sparwdza czy produkt posiada historią
	 * 
	 * @return
	 */
	private boolean isUsed()
	{
		// Starts as true so a failed repository check counts as used and hides Delete.
		boolean result = true;
		try
		{		
			ProductWarehouseRepository productWarehouseRepository = new ProductWarehouseRepository(null);
			// The repository answers whether deletion is allowed; its negation is the result.
			result = !productWarehouseRepository.canDeleteProductWarehouse(_productWarehouse.getProductUniqueId());
		}
		catch(Exception ex)
		{
			ExceptionHandler.handleException(ex);
		}
		
		return result;
	}

	/**
	 * Listener dla elementu kontekstowego Edycja menu.
	 */
	private MenuItem.OnMenuItemClickListener _menuEditClicked = new MenuItem.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem item) 
		{
			WaproMobileApplication application = (WaproMobileApplication) getApplication();


			EntityData createNewProductData = new EntityData();
			// Only the record's id is handed to the edit window, under the ProductEdit key.
			createNewProductData.setValue(_productWarehouseEntity, "ProductUniqueId", _productWarehouse.getProductUniqueId());	
			application.addContainerData(WindowType.ProductEdit.getValue(), createNewProductData);
			// The edit window reports back through onActivityResult with AddProductRequestCode.
			application.startActivityForResult(getContentView().getContext(), WindowType.Product, AddProductRequestCode);															
			return false;
		}
	};
	
	/**
	 * Metoda ładująca zaktualizowane dane po edycji produktu przed wyświetleniem karty magazynu
	 */
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) { 		    
				
		// Cancelled edits and results from other requests skip the reload and refresh entirely.
		if(requestCode == AddProductRequestCode && resultCode == RESULT_OK ){
			// The edit window's result is read from the ProductsList container entry, which must
			// carry the edited record's ProductUniqueId.
			EntityData statisticsData = (EntityData) ((WaproMobileApplication) getApplication())
					.getContainerData(WindowType.ProductsList.getValue());
	   		
			if (statisticsData != null)
			{
				try 
				{
					// The record and its product are reloaded by id so header and pages show the
					// edited values; the id passed to the unit list stays the one read in
					// onCreate.
					_productWarehouse = ProductWarehouse.find((Integer)statisticsData.getValue(new Entity(EntityType.ProductWarehouse.getValue()), "ProductUniqueId"));
					_product=_productWarehouse.getProduct();
	   				// Tells the product list that this record changed, without the IsDelete flag
	   				// that setIsDelete adds.
	   				setIsChange();
				} 
				catch (Exception exception) 
				{
					ExceptionHandler.handleException(exception);
				}			
			}					
			// Runs even when no result data was found, in which case pages are refreshed with the
			// old record.
			refreshTab();
		} 
		super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Metoda powoduje odświeżenie pozycji po zmianie danych i powrót
	 */
	private void setIsChange()
	{
		WaproMobileApplication application = (WaproMobileApplication)getApplication();	
		// Only the id is posted, which separates a change from a delete notice.
		EntityData StatisticsData = new EntityData();
		StatisticsData.setValue(_productWarehouseEntity, "ProductUniqueId", _productWarehouse.getProductUniqueId());
		application.addContainerData(WindowType.ProductsList.getValue(), StatisticsData);
	}
	
	/**
	 * Metoda odpowiedzialna za odświeżenie danych na karcie magazynu produktu.
	 */
	private void refreshTab() {
		try {
			// Each reload does nothing if its page was never built, so only visited pages are
			// refreshed.
			reloadInformation();
			reloadStock();
			reloadPrice();
			reloadRemarks();
			// The flag must be cleared before selectedChanged runs, otherwise fillPage would keep
			// the old header text.
			_isHeaderFilled = false;
			// Calls the tab listener directly to refill the header on the currently selected page.
			_selectedChanged.selectedChanged();
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	}
	
	/**
	 * Metoda odpowiedzialna za przeładowanie zawartości zakładki Uwagi.
	 */
	private void reloadRemarks() {
		Label descriptionTextBox = (Label) findViewById(R.id.productCardDescriptionTextBox);		
		// The description label exists only after the remarks page layout is inflated, so a null
		// means that page was never created.
		if(descriptionTextBox != null){
			Label remarksTextBox = (Label) findViewById(R.id.productCardRemarksTextBox);
			descriptionTextBox.setText(_productWarehouse.getProduct().getDescription());
			remarksTextBox.setText(_productWarehouse.getProduct().getRemarks());
		}
	}

	/**
	 * Metoda odpowiedzialna za przeładowanie zawartości zakładki ceny.
	 * @throws Exception
	 */
	private void reloadPrice() throws Exception {
		// Both lists exist only after the price page was first shown.
		if(_priceList!=null&&_unitList!=null){
			EntityData unitListData = new EntityData();
			// The unit list is keyed by the id read in onCreate, which is set in review mode, the
			// only mode with a price page.
			unitListData.setValue(_productWarehouseEntity, "ProductUniqueId", _productUniqueId);
			
			EntityData priceListData = new EntityData();
			priceListData.addEntityElement(_productWarehouseEntity, _productWarehouse);
			if(_documentDetail != null){
				// The optional document detail from the hand-off data is added next to the record
				// when present.
				priceListData.addEntityElement(_documentDetailEntity, _documentDetail);
			}
			// Sets the TradeOperation value to 1 on the price list data.
			priceListData.setValue(new Entity(EntityType.ProductWarehouse.getValue()), "TradeOperation", 1);
			_priceList.refresh(priceListData);	
			_unitList.refresh(unitListData);
		}
	}
	
	/**
	 * Metoda odpowiedzialna za przeładowanie zawartości zakładki informacje.
	 * @throws Exception
	 */
	private void reloadInformation() throws Exception {
		if(_informationDetailList != null){
			EntityData attributeListData = new EntityData();
			// Same data shape as the first fill in fillPage, so refresh shows the reloaded record.
			attributeListData.addEntityElement(new Entity(EntityType.ProductWarehouse.getValue()), _productWarehouse);
			_informationDetailList.refresh(attributeListData);	
		}					
	}
	
	/**
	 * Metoda odpowiedzialna za przeładowanie zawartości zakładki Stany.
	 * @throws Exception
	 */
	private void reloadStock() throws Exception {
		if(_stockList != null)
		{
			EntityData data = new EntityData();
			// Stock rows are selected by ProductId, not by the warehouse record's ProductUniqueId.
			data.setValue(_productWarehouseEntity, "ProductId", _productWarehouse.getProductId());
			_stockList.refresh(data);
		}
	}
}
