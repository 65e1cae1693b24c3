/*
 * Shows every product from ProductRepository in a list that is sorted, searched and filtered in
 * memory through the ProductListAdapter's specifications. onCreate reads the choose mode and
 * starts loadData, whose task calls initialize when done. initialize builds the adapter, filter
 * panel and index panel and runs the first sort, and every later change ends in sortData. The
 * adapter holds two specifications: the temporary one with the filter alone, and the active one,
 * which is that filter ANDed with the current search text. Results from the product wizard and the
 * card patch productList in place and then re-run the search.
 */
package pl.zallatia.android.opt.presentation.activity;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.IControl;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Common.SortDirection;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.EmptyView;
import ZallaTia.Controls.Events.OnApplyFilter;
import ZallaTia.Controls.MultiRowList.Sort.SortDialog;
import ZallaTia.Controls.MultiRowList.Sort.SortParameters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.domain.service.ProductService;
import pl.zallatia.android.opt.domain.specifications.ProductActivePromotionSpecification;
import pl.zallatia.android.opt.domain.specifications.ProductAvailableSpecification;
import pl.zallatia.android.opt.domain.specifications.ProductBarcodeSpecification;
import pl.zallatia.android.opt.domain.specifications.ProductCatalogIndexSpecification;
import pl.zallatia.android.opt.domain.specifications.ProductCategoryIdSpecification;
import pl.zallatia.android.opt.domain.specifications.ProductCategoryTreeIdSpecification;
import pl.zallatia.android.opt.domain.specifications.ProductLocalisationSpecification;
import pl.zallatia.android.opt.domain.specifications.ProductName2Specification;
import pl.zallatia.android.opt.domain.specifications.ProductNameSpecification;
import pl.zallatia.android.opt.domain.specifications.ProductTradeIndexSpecification;
import pl.zallatia.android.opt.domain.specifications.ProductTypeIdSpecification;
import pl.zallatia.android.opt.domain.specifications.ProductWarehouseSpecification;
import pl.zallatia.android.opt.presentation.ProductSortFields;
import pl.zallatia.android.opt.presentation.adapter.ProductListAdapter;
import pl.zallatia.android.opt.presentation.control.OnSearchListener;
import pl.zallatia.android.opt.presentation.control.ProductCategoryFilterControl;
import pl.zallatia.android.opt.presentation.control.QuickSearchView;
import pl.zallatia.android.opt.presentation.control.SimpleFilterView;
import pl.zallatia.android.opt.presentation.control.SimpleProductFilterView;
import pl.zallatia.android.opt.presentation.control.SlidingDrawer;
import pl.zallatia.android.opt.presentation.shared.DataTask;
import pl.zallatia.android.opt.presentation.shared.DataTask.Work;
import pl.zallatia.android.opt.presentation.shared.DataTask.WorkKind;
import pl.zallatia.android.opt.repository.ProductRepository;
import pl.zallatia.android.opt.tools.BoolOperations;
import pl.zallatia.android.opt.tools.BoolOperations.BoolOperation;
import pl.zallatia.android.opt.tools.specification.Specification;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.filter.BusinessFilterFactory;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.IndexPanel;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

import static pl.zallatia.android.opt.tools.BoolOperations.BoolOperation.AND;
import static pl.zallatia.android.opt.tools.BoolOperations.BoolOperation.OR;

/**
 * The product list, shaped like CustomerListActivity: search, filter panel, sort, and the product
 * card on a tap. Opened with ChooseProductMode (ProductChooseListener) a tap instead returns the
 * product as RESULT_OK with the extras ProductUniqueId and Name.
 */
public class ProductListActivity extends pl.zallatia.android.wapromobile.activity.BaseActivity {
	/**
	 * These codes tell the two child windows apart in onActivityResult.
	 */
	private static final int AddProductRequestCode = 301;
	private static final int ProductCardRequestCode = 302;
	/**
	 * Passed to DataTask as its style: list refreshes sort with the progress style, searches with
	 * the no-progress style.
	 */
	private static final int SORT_FIRST = DataTask.STYLE_PROGRESS;
	private static final int SORT_SEARCH = DataTask.STYLE_NO_PROGRESS;

	/**
	 * Every loaded row. loadData replaces the list, onActivityResult edits it in place, and both
	 * the adapter and the filter panel are given it.
	 */
	private List<Product> productList = new ArrayList<Product>();

	private ProductListAdapter adapter = null;
	private EmptyView emptyView = null;

	private SlidingDrawer slidingDrawer = null;
	private SimpleFilterView filterView = null;
	private OnApplyFilter onApplyFilter = null;
	private QuickSearchView searchView = null;
	private LinearLayout hideLayout = null;
	private ListView listView;
	/**
	 * Current sort column and direction. _sortDialogClose sets them together with
	 * _sortFieldMapping and _sortDirection, whose defaults (Name, Ascending) match these.
	 */
	private int sortFieldId = ProductSortFields.SORT_PRODUCT_NAME;
	private boolean sortAsc = true;
	private boolean chooseProductMode = false;
	/**
	 * Id of a product just added. onActivityResult sets it, and the next sortData clears it once
	 * it has scrolled to that row.
	 */
	private Integer newCreatedProductId = null;

	private ComboBox _productTypeFilter = null;
	private ComboBox _productCategoryFilter = null;
	private ProductCategoryFilterControl _productCategoryTreeFilter = null;
	private ComboBox _availableFilter = null;
	private ComboBox _activePromotionFilter = null;

	/**
	 * Registered in onCreate; only resume and pause do work.
	 */
	private final OnActivityStateChanged activityStateChanged = new OnActivityStateChanged() {
		@Override
		public void onStart() {
		}

		@Override
		public void onResume() {
			ProductListActivity.this.onResumeTasks();
			// Tasks do not run while paused, so the rows onActivityResult changed are sorted here.
			if (adapter != null)
				sortData(SORT_FIRST);
		}

		@Override
		public void onPause() {
			ProductListActivity.this.onPauseTasks();
		}

		@Override
		public void onStop() {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setOnActivityStateChanged(activityStateChanged);

		setWindowTitle("Towary");
		setContentView(R.layout.product_list_opt);

		try {
			WaproMobileApplication application = (WaproMobileApplication) getApplication();
			EntityData data = (EntityData) application.getContainerData(WindowType.ProductsList.getValue());
			if (data != null) {
				Object chooseMode = data.getValue(new Entity(EntityType.ProductWarehouse.getValue()), "ChooseProductMode");
				// A missing entry or value keeps the normal mode; a value that is present must be
				// a Boolean.
				chooseProductMode = chooseMode != null && (Boolean) chooseMode;
			}
		} catch (Exception e) {
			// On a failure here the activity opens in the normal mode.
			ExceptionHandler.handleException(e);
		}

		int padding = DisplayMeasure.getInstance().scalePixelLength(15);
		emptyView = new EmptyView(this);
		emptyView.setPadding(0, padding, 0, padding);
		// Hidden until initialize finds the adapter empty.
		emptyView.setVisibility(View.GONE);
		addContentView(emptyView, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.MATCH_PARENT, 1));

		setDisplayHomeAsUpEnabled(true);
		// The drawer must exist before loadData. initialize, which runs when loading ends, uses it
		// for taps, the filter panel and the index panel.
		slidingDrawer = new SlidingDrawer(this, null);
		addContentView(slidingDrawer, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
				TableLayout.LayoutParams.WRAP_CONTENT));
		loadData();

		slidingDrawer.setOnSlidingDrawerListener(new SlidingDrawer.OnSlidingDrawerListener() {
			@Override
			public void onSlidingDrawerOpened(SlidingDrawer sbDrawer) {
			}

			@Override
			public void onSlidingDrawerClosed(SlidingDrawer sbDrawer) throws Exception {
				// As in the customer list: the filters apply on close, and an active search is
				// repeated on top of them.
				applyFilters();
				if (searchView != null && searchView.isShown() && !searchView.getText().isEmpty()) {
					searchView.searchAgain();
				}
			}

			@Override
			public void onSlidingDrawerBeforeOpen(SlidingDrawer sbDrawer) {
				// Lets the filter view prepare itself before the drawer shows it.
				if (filterView != null)
					filterView.onOpenView();
			}
		});
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Adding a product is offered only outside choose mode.
		if (!chooseProductMode)
			menu.add(Menu.NONE, R.id.menu_add, Menu.NONE, R.string.menu_add);
		menu.add(Menu.NONE, R.id.menu_search, Menu.NONE, R.string.menu_search);
		menu.add(Menu.NONE, R.id.menu_filter, Menu.NONE, R.string.menu_filter);
		menu.add(Menu.NONE, R.id.menu_sort, Menu.NONE, R.string.menu_sort);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			// Any exception from a handler is reported, and the item is always reported as
			// handled.
			switch (item.getItemId()) {
			case R.id.menu_search:
				onSearchRequested();
				break;
			case R.id.menu_filter:
				onFilterRequested();
				break;
			case R.id.menu_add:
				onAddProductRequested();
				break;
			case R.id.menu_sort:
				onSortRequested();
				break;
			default:
				super.onOptionsItemSelected(item);
				break;
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
		return true;
	}

	private void loadData() {
		// With no task, no load runs and initialize never builds the adapter, so the handlers that
		// check adapter for null do nothing.
		if (!isTaskCanDoWork())
			return;

		DataTask task = new DataTask(this, new Work() {
			@Override
			public void doWork() {
				// Replaces the whole list; initialize then wraps the new list in a new adapter.
				productList = new ProductRepository().getData();
			}

			@Override
			public void doBefore() {
			}

			@Override
			public void doAfter() {
				try {
					initialize();
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}
			}
		}, "", getString(R.string.loadProductList));
		task.setWorkKind(WorkKind.LoadData);
		task.execute();
		addTask(task);
	}

	/**
	 * Sorts the visible rows by sortFieldId; a newly added product is scrolled to once.
	 */
	protected void sortData(final int sortMode) {
		// Search and filtering also call this. It needs the adapter that initialize creates.
		if (!isTaskCanDoWork())
			return;

		DataTask task = new DataTask(this, new Work() {
			@Override
			public void doWork() {
				// A sortFieldId that matches no case leaves the order as it is, but doAfter still
				// refreshes the list.
				switch (sortFieldId) {
				case ProductSortFields.SORT_PRODUCT_NAME:
					adapter.sortByName(sortAsc);
					break;
				case ProductSortFields.SORT_PRODUCT_CATALOG_INDEX:
					adapter.sortByCatalogIndex(sortAsc);
					break;
				case ProductSortFields.SORT_PRODUCT_TRADE_INDEX:
					adapter.sortByTradeIndex(sortAsc);
					break;
				case ProductSortFields.SORT_PRODUCT_WAREHOUSE:
					adapter.sortByWarehouse(sortAsc);
					break;
				case ProductSortFields.SORT_PRODUCT_LOCATION:
					adapter.sortByLocation(sortAsc);
					break;
				}
			}

			@Override
			public void doBefore() {
			}

			@Override
			public void doAfter() {
				adapter.notifyDataSetChanged();
				if (newCreatedProductId != null) {
					// getPosition finds the new product's row, and the list scrolls it to 1 pixel
					// from the top over 350 ms. Clearing the id stops later sorts from scrolling
					// again.
					listView.smoothScrollToPositionFromTop(adapter.getPosition(newCreatedProductId), 1, 350);
					newCreatedProductId = null;
				}
			}
		}, "", "Trwa sortowanie...", sortMode, null);
		task.setWorkKind(WorkKind.SortData);
		task.execute();
		addTask(task);
	}

	protected void initialize() throws Exception {
		listView = (ListView) findViewById(R.id.listViewProducts);
		listView.setClickable(true);
		// Right padding as wide as the index panel keeps rows from running under it, since
		// displayIndex places the panel over the list's right edge.
		listView.setPadding(0, 0, IndexPanel.IndexPanelWidth, 0);
		adapter = new ProductListAdapter(this, productList, new ProductService());
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// With the drawer open a tap only closes it. Otherwise the row is returned in
					// choose mode or opened on its card.
					if (slidingDrawer.isOpen()) {
						slidingDrawer.setOpen(false, false);
					} else if (chooseProductMode) {
						chooseProduct((Product) adapter.getItem(position));
					} else {
						showProductCard((Product) adapter.getItem(position));
					}
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}
			}
		});

		emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

		// The filter panel is built only once, even if initialize runs again.
		if (filterView == null)
			createFilterPanel();
		setItemsCountText();
		displayIndex(new IndexPanel(this, listView));

		// The first sort runs only when there are rows; an empty list is left as loaded.
		if (adapter.getCount() > 0)
			sortData(SORT_FIRST);
	}

	protected void displayIndex(final LinearLayout indexPanel) {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(IndexPanel.IndexPanelWidth,
				FrameLayout.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.END;
		indexPanel.setLayoutParams(layoutParams);
		indexPanel.setBackgroundColor(Color.rgb(242, 243, 244));
		indexPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		indexPanel.setOrientation(LinearLayout.VERTICAL);
		indexPanel.setOnClickListener(null);
		FrameLayout flProducts = (FrameLayout) findViewById(R.id.productsFrameLayout);
		// With clipping off, children of the products frame may draw outside its bounds.
		// bringToFront then lifts the drawer to the top of its parent's drawing order after the
		// panel is added.
		flProducts.setClipChildren(false);
		flProducts.addView(indexPanel);
		slidingDrawer.bringToFront();
	}

	protected void setItemsCountText() {
		this.setSubtitle(adapter.getCount() + "");
	}

	/**
	 * Returns the product to the caller; its warning, if it has one, is shown first.
	 */
	private void chooseProduct(Product product) throws Exception {
		// The result is set before any dialog, so it is in place whether finish runs from the
		// dialog's OK or directly.
		Intent data = new Intent();
		data.putExtra("ProductUniqueId", product.getUniqueId());
		data.putExtra("Name", product.getName());
		setResult(RESULT_OK, data);

		// The dialog appears only when the product asks for it and the warning text is not empty;
		// its OK finishes the activity.
		if (product.isShowWarning() && product.getWarning() != null && product.getWarning().length() > 0) {
			showMessageDialog("Ostrzeżenie", product.getWarning(), new OnClickListener() {
				@Override
				public boolean onClick(View v) {
					finish();
					return true;
				}
			}, "OK", R.drawable.ico_warning);
		} else {
			finish();
		}
	}

	private void showProductCard(Product product) {
		WaproMobileApplication application = (WaproMobileApplication) getApplication();
		EntityData data = new EntityData();
		// The card reads the product id from the ProductCard entry, with IsReview set to true.
		Entity productWarehouseEntity = new Entity(EntityType.ProductWarehouse.getValue());
		data.setValue(productWarehouseEntity, "ProductUniqueId", product.getUniqueId());
		data.setValue(productWarehouseEntity, "IsReview", true);
		application.addContainerData(WindowType.ProductCard.getValue(), data);
		application.startActivityForResult(this, WindowType.ProductCard, ProductCardRequestCode);
	}

	/**
	 * An empty ProductEdit entry makes the product wizard start a new product.
	 */
	private void onAddProductRequested() {
		WaproMobileApplication application = (WaproMobileApplication) getApplication();
		// The wizard's result comes back under AddProductRequestCode.
		application.addContainerData(WindowType.ProductEdit.getValue(), new EntityData());
		application.startActivityForResult(this, WindowType.Product, AddProductRequestCode);
	}

	/**
	 * The product wizard and the card leave the product they saved or deleted in the ProductsList
	 * entry (ProductUniqueId, IsDelete); its rows are reloaded, added or removed here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Nothing is patched before the list is loaded, nor when adding was cancelled. Card
		// results are handled whatever their result code.
		if (adapter == null || (requestCode == AddProductRequestCode && resultCode != Activity.RESULT_OK))
			return;
		try {
			WaproMobileApplication application = (WaproMobileApplication) getApplication();
			EntityData entityData = (EntityData) application.getContainerData(WindowType.ProductsList.getValue());
			if (entityData == null)
				return;
			Entity entity = new Entity(EntityType.ProductWarehouse.getValue());
			Integer id = (Integer) entityData.getValue(entity, "ProductUniqueId");
			if (id == null)
				return;
			Object isDelete = entityData.getValue(entity, "IsDelete");

			// Every row with this id is removed. The loop walks backwards so that a removal does
			// not shift a row not yet checked.
			for (int i = productList.size() - 1; i >= 0; i--) {
				if (productList.get(i).getUniqueId() == id)
					productList.remove(i);
			}
			// Unless IsDelete is true, the product's rows are read again and appended, and the
			// sort run by search puts them in place. A deleted id only loses its rows.
			if (isDelete == null || !(Boolean) isDelete)
				productList.addAll(new ProductRepository(id).getData());
			if (requestCode == AddProductRequestCode)
				newCreatedProductId = id;

			// The adapter gets the edited list and the filter alone is made active again. search
			// then ANDs any search text back on and sorts.
			adapter.updateProductList(productList);
			adapter.setSpecification(adapter.getSpecTemporary());
			setItemsCountText();
			search();
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	//Sort dialog
	SortDialog sortDialog = null;
	/**
	 * The sort dialog opens with this column mapping and direction. They start as Name ascending,
	 * the same as sortFieldId and sortAsc.
	 */
	String _sortFieldMapping = "Name";
	SortDirection _sortDirection = SortDirection.Ascending;

	private OnClickListener _sortDialogClose = new OnClickListener() {
		@Override
		public boolean onClick(View v) {
			try {
				_sortDirection = sortDialog.getDirection();
				sortAsc = sortDialog.getDirection() == SortDirection.Ascending;
				_sortFieldMapping = sortDialog.getSortMapping();

				// Maps the dialog's column mapping to a sort field id; a mapping not listed gives
				// SORT_UNDEFINE.
				switch (_sortFieldMapping) {
				case "Name":
					sortFieldId = ProductSortFields.SORT_PRODUCT_NAME;
					break;
				case "CatalogIndex":
					sortFieldId = ProductSortFields.SORT_PRODUCT_CATALOG_INDEX;
					break;
				case "TradeIndex":
					sortFieldId = ProductSortFields.SORT_PRODUCT_TRADE_INDEX;
					break;
				case "WarehouseName":
					sortFieldId = ProductSortFields.SORT_PRODUCT_WAREHOUSE;
					break;
				case "Localisation":
					sortFieldId = ProductSortFields.SORT_PRODUCT_LOCATION;
					break;
				default:
					sortFieldId = ProductSortFields.SORT_UNDEFINE;
					break;
				}

				// search keeps any search text in force and then sorts by the new field.
				sortDialog.cancel();
				search();
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
			return true;
		}
	};

	public void onSortRequested() {
		try {
			// The dialog is built once from the Product columns and reused, and each show opens it
			// on the last choice.
			if (sortDialog == null) {
				ColumnsDataFactory dataFactory = new ColumnsDataFactory();
				dataFactory.createColumnsData(RepositoryType.Product);
				ColumnsData columns = dataFactory.getColumnsData();

				sortDialog = new SortDialog(ProductListActivity.this, new ArrayList<IColumnInfo>(columns.getColumnColumnInfoList()));
				sortDialog.setOnClickListener(_sortDialogClose);
			}
			sortDialog.show(new SortParameters(_sortFieldMapping, _sortDirection));
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	protected void search() {
		String searchText = "";
		if (searchView != null)
			searchText = searchView.getText();
		// With no search view or empty text only a sort runs, and the active specification stays
		// as it is.
		if (searchText.length() > 0) {
			search(searchText);
		} else {
			sortData(SORT_FIRST);
		}
	}

	/**
	 * The text matches the name, second name, catalog or trade index (and the barcode when
	 * SearchFilterBarcode is on), ANDed with the active filter.
	 */
	protected void search(String searchText) {
		// Any one of these matches is enough: text that matches only a trade index still selects
		// the row.
		Specification<Product> searchCriteria = new ProductNameSpecification(searchText)
				.or(new ProductName2Specification(searchText))
				.or(new ProductCatalogIndexSpecification(searchText))
				.or(new ProductTradeIndexSpecification(searchText));
		// The barcode is searched only when the SearchFilterBarcode preference is true; it
		// defaults to false.
		if (Application.getInstance().getApplication().getAppConfigurationPrefs().getValue("SearchFilterBarcode", false))
			searchCriteria = searchCriteria.or(new ProductBarcodeSpecification(searchText));

		// The base is the temporary specification, so each search replaces the previous one
		// instead of ANDing onto it. With no filter, the search criteria stand alone.
		Specification<Product> spec = adapter.getSpecTemporary();
		if (spec != null)
			spec = BoolOperations.addSpecification(spec, searchCriteria, BoolOperation.AND);
		else
			spec = searchCriteria;
		adapter.setSpecification(spec);
		setItemsCountText();
		// Sorted with the no-progress style.
		sortData(SORT_SEARCH);
	}

	@Override
	public boolean onSearchRequested() {
		// The search view is built once and placed in the drawer's search panel; each call toggles
		// it.
		if (searchView == null) {
			searchView = new QuickSearchView(this);
			searchView.setOnSearchListener(new OnSearchListener() {
				@Override
				public void onSearch(String searchText) {
					search(searchText);
				}
			});
			searchView.setCancelButtonOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSearchView(false);
				}
			});
			slidingDrawer.setSearchPanelView(searchView);
		}
		showSearchView(!searchView.isShown());
		return true;
	}

	protected void showSearchView(boolean show) {
		try {
			slidingDrawer.setSearchPanelVisibility(show ? View.VISIBLE : View.GONE);
			// The emptyLayout view is looked up once. It is then resized to the drawer's handler
			// height, read after the search panel's visibility has changed.
			if (hideLayout == null)
				hideLayout = (LinearLayout) findViewById(R.id.emptyLayout);
			hideLayout.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
					slidingDrawer.getHandlerHeight()));
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	private void onFilterRequested() {
		try {
			if (slidingDrawer != null) {
				slidingDrawer.setOpen(true, true);
				// A shown search panel with no text is cleared and hidden. One with text stays,
				// and closing the drawer repeats that search.
				if (searchView != null && searchView.isShown() && searchView.getText().isEmpty()) {
					searchView.clear();
					showSearchView(false);
				}
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	private void createFilterPanel() {
		ColumnsDataFactory dataFactory = new ColumnsDataFactory();
		dataFactory.createColumnsData(RepositoryType.Product);
		List<IColumnInfo> columnInfoList = new ArrayList<IColumnInfo>(dataFactory.getColumnsData().getColumnColumnInfoList());

		try {
			// The filter view gets the product columns, the loaded list, the drawer and the
			// business filter controls.
			filterView = new SimpleProductFilterView(this, columnInfoList, productList, slidingDrawer, prepareBusinessFilters());
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
		slidingDrawer.addContentView(filterView);
	}

	/**
	 * Product type, category (the category tree when MultiLevelProductCategories is on), stock and
	 * active promotion; each is put in the filter map under its value mapping when applied.
	 */
	private ArrayList<IControl> prepareBusinessFilters() {
		ArrayList<IControl> businessFilters = new ArrayList<IControl>();
		try {
			_productTypeFilter = BusinessFilterFactory.createProductTypeFilter(this, "Typ produktu", "Name", "ProductTypeId");
			businessFilters.add(_productTypeFilter);
			// The MultiLevelProductCategories parameter, false by default, picks the category tree
			// control over the flat category combo; only one of the two fields is set.
			if (ParameterManager.getBoolean(ParameterType.MultiLevelProductCategories, false)) {
				_productCategoryTreeFilter = new ProductCategoryFilterControl(this);
				_productCategoryTreeFilter.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				_productCategoryTreeFilter.loadData(-1);
				businessFilters.add(_productCategoryTreeFilter);
			} else {
				_productCategoryFilter = BusinessFilterFactory.createComboFilter(this, RepositoryType.ProductCategoryList, "Kategoria", "Name", "CategoryId");
				businessFilters.add(_productCategoryFilter);
			}
			_availableFilter = BusinessFilterFactory.createAvailableFilter(this, "Dostępność", "Name", "Available");
			businessFilters.add(_availableFilter);
			_activePromotionFilter = BusinessFilterFactory.createActivePromotionFilter(this, "Promocje", "Name", "ActivePromotion");
			businessFilters.add(_activePromotionFilter);
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}

		// applyFilters runs this. It reads the fields when called, so it sees the selections made
		// in the panel.
		onApplyFilter = new OnApplyFilter() {
			@Override
			public void applyFilter() throws Exception {
				putBusinessFilter(_productTypeFilter);
				// The tree's selected items go under CategoryTreeId, which filterDataSource reads
				// as a list of id strings.
				if (_productCategoryTreeFilter != null)
					filterView.addOrUpdateBusinesFilterMap("CategoryTreeId", createFilterValueMap(_productCategoryTreeFilter.getSelectedItems()));
				else
					putBusinessFilter(_productCategoryFilter);
				putBusinessFilter(_availableFilter);
				putBusinessFilter(_activePromotionFilter);
			}
		};
		return businessFilters;
	}

	private void putBusinessFilter(ComboBox comboBox) throws Exception {
		// The key is the combo's value mapping, e.g. ProductTypeId for the type filter, which
		// matches a case in filterDataSource.
		filterView.addOrUpdateBusinesFilterMap(comboBox.getManager().getValueMapping(),
				createFilterValueMap(comboBox.getManager().getSelectedObject()));
	}

	/**
	 * Null gives null, which removes the business filter.
	 */
	private Map<FilterOperation, FilterValue> createFilterValueMap(Object value) throws Exception {
		if (value == null)
			return null;
		Map<FilterOperation, FilterValue> map = new HashMap<FilterOperation, FilterValue>();
		// Only the Contains operation is used; filterDataSource reads the value and ignores the
		// operation.
		map.put(FilterOperation.Contains, new FilterValue(value));
		return map;
	}

	public void applyFilters() throws Exception {
		// The filter is rebuilt only when a field or a business filter changed. Business
		// selections are copied into the filter map first, so getFilterMap includes them.
		if (filterView != null && (filterView.isFilterChanged() || filterView.isBusinessFilterChanged())) {
			if (filterView.isBusinessFilterChanged() && onApplyFilter != null)
				onApplyFilter.applyFilter();
			filterDataSource(filterView.getFilterMap());
		}
		// The panel's views are removed on every close, changed or not.
		if (filterView != null)
			filterView.removeAllViews();
	}

	/**
	 * Each entry adds an AND condition; the category tree ids (with their subcategories) are
	 * combined with OR. The filter alone is kept as the temporary spec, so a search can AND onto it.
	 */
	public void filterDataSource(Map<String, Map<FilterOperation, FilterValue>> filterMap) throws Exception {
		// Starts as null, and the first addSpecification call gets null as its base. With an empty
		// filter map spec stays null, and search then uses its own criteria alone.
		Specification<Product> spec = null;

		for (Map.Entry<String, Map<FilterOperation, FilterValue>> filter : filterMap.entrySet()) {
			for (Map.Entry<FilterOperation, FilterValue> condition : filter.getValue().entrySet()) {
				Object value = condition.getValue().getValue();
				// Keys not listed add nothing.
				switch (filter.getKey()) {
				case "Name":
					spec = BoolOperations.addSpecification(spec, new ProductNameSpecification((String) value), AND);
					break;
				case "CatalogIndex":
					spec = BoolOperations.addSpecification(spec, new ProductCatalogIndexSpecification((String) value), AND);
					break;
				case "TradeIndex":
					spec = BoolOperations.addSpecification(spec, new ProductTradeIndexSpecification((String) value), AND);
					break;
				case "WarehouseName":
					spec = BoolOperations.addSpecification(spec, new ProductWarehouseSpecification((String) value), AND);
					break;
				case "Localisation":
					spec = BoolOperations.addSpecification(spec, new ProductLocalisationSpecification((String) value), AND);
					break;
				case "ProductTypeId":
					spec = BoolOperations.addSpecification(spec, new ProductTypeIdSpecification((Integer) value), AND);
					break;
				case "CategoryId":
					spec = BoolOperations.addSpecification(spec, new ProductCategoryIdSpecification((Integer) value), AND);
					break;
				case "CategoryTreeId": {
					Specification<Product> categorySpec = null;
					// The ids arrive as strings and are parsed. E.g. ids "4" and "7" give tree(4)
					// OR tree(7), which is then ANDed with the other filters.
					for (String categoryId : (List<String>) value)
						categorySpec = BoolOperations.addSpecification(categorySpec, new ProductCategoryTreeIdSpecification(Integer.valueOf(categoryId)), OR);
					spec = BoolOperations.addSpecification(spec, categorySpec, AND);
					break;
				}
				case "Available":
					spec = BoolOperations.addSpecification(spec, new ProductAvailableSpecification((Integer) value), AND);
					break;
				case "ActivePromotion":
					spec = BoolOperations.addSpecification(spec, new ProductActivePromotionSpecification((Integer) value), AND);
					break;
				}
			}
		}

		// Setting the active specification as well shows the filtered rows at once; the rows are
		// then sorted with the progress style.
		adapter.setSpecTemporary(spec);
		adapter.setSpecification(spec);
		setItemsCountText();
		sortData(SORT_FIRST);
	}
}
