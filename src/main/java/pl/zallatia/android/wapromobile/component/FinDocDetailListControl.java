/*
 * Shows the detail rows of one financial document in a MultiRowList that also carries an
 * add-position menu item. The constructor builds the list and the item, then initialize loads
 * icons, column definitions and a data source and fills the list from the document's detail
 * entities. Tapping a row opens the detail edit window for the selected detail; the add item opens
 * the same window carrying the whole document. refreshDetailsList reloads the rows from the
 * document after its details change.
 */
package pl.zallatia.android.wapromobile.component;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.List.ListType;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Data.DataRow;
import ZallaTia.DataSource.DataSource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentDetail;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.DataSourceProvider;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.utils.BinaryService;

public class FinDocDetailListControl {

	private static final String NewPosition = "Dodaj";
	/**
	 * Icons are loaded once per instance by initializeListMenuItems.
	 */
	private Drawable FilterIcon = null;
	private Drawable SortIcon = null;
	private Drawable SearchIcon = null;

	private Context _context = null;
	/**
	 * Document whose details are listed; both click paths and refreshDetailsList read it.
	 */
	private FinancialDocument _document = null;

	private MenuItem _addPosItem = null;

	protected MultiRowList _detailsList;

	public FinDocDetailListControl(FinancialDocument document, Context context) throws Exception {
		_document = document;
		_context = context;
		_detailsList = new MultiRowList(_context, BinaryService.getInstance(), ListType.Normal);

		_addPosItem = new MenuItem();
		_addPosItem.setName(NewPosition);
		_addPosItem.setImage(_context.getResources().getDrawable(R.drawable.ico_add_circle));
		_addPosItem.setOnClickListener(_menuNewPosItemClick);
		_detailsList.addControl(_addPosItem, new ControlLayoutInfo(0, 1), true);

		initialize();
	}

	private View.OnClickListener _menuNewPosItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			addNewDetails();
		}
	};

	/**
	 * Passes the current document to the next window through the application's container data,
	 * stored under the FinDocumentEdit window value, then starts the FinDetailDocumentEdit window.
	 */
	private void addNewDetails() {
		Application app = Application.getInstance();
		WaproMobileApplication application = app.getApplication();

		EntityData entityData = new EntityData();

		Entity entity = new Entity(EntityType.FinancialDocument.getValue());
		entityData.addEntityElement(entity, _document);
		application.addContainerData(WindowType.FinDocumentEdit.getValue(), entityData);

		application.startActivity(WindowType.FinDetailDocumentEdit);
	}

	private OnItemClicked _itemClicked = new OnItemClicked() {

		@Override
		public void itemClicked(int position) throws Exception {
			ShowPositionCard();
		}
	};

	/**
	 * Uses only the first selected row: reads its Id column and looks the detail up in the
	 * document. Nothing happens when no row is selected or the id matches no detail. Any exception
	 * goes to ExceptionHandler instead of leaving the click handler.
	 */
	protected void ShowPositionCard() {
		List<DataRow> listOfItems = _detailsList.getSelectedItems();

		Integer id;

		try {
			if (listOfItems.size() > 0) {
				id = listOfItems.get(0).getValueAsInt("Id");
				FinancialDocumentDetail finDetail = _document.getDocumentDetail(id);
				if (finDetail != null) {
					Application app = Application.getInstance();
					WaproMobileApplication application = app.getApplication();

					EntityData entityData = new EntityData();

					Entity entity = new Entity(EntityType.FinancialDocDetail.getValue());
					entityData.addEntityElement(entity, finDetail);
					// Stored under the FinDetailDocumentEdit window value, the window started
					// next.
					application.addContainerData(WindowType.FinDetailDocumentEdit.getValue(), entityData);

					application.startActivity(WindowType.FinDetailDocumentEdit);
				}
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	private void initialize() throws Exception {
		// Must run before the set icon calls below, or those fields would still be null.
		initializeListMenuItems(_context);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		_detailsList.setLayoutParams(params);
		_detailsList.disableSelector(false);
		_detailsList.setOnItemClicked(_itemClicked);

		ColumnsDataFactory columnsDataFactory = new ColumnsDataFactory();
		columnsDataFactory.createColumnsData(RepositoryType.DataFinancialDocDetailList);
		ColumnsData columnsDataLeft = columnsDataFactory.getColumnsData();
		RepositoryIdentity repositoryIdentity = new RepositoryIdentity(RepositoryType.DataFinancialDocDetailList
				.getValue());
		DataSourceProvider dataSourceProvider = new DataSourceProvider();

		DataSource dataSource = new DataSource(repositoryIdentity, 1, dataSourceProvider, null, null);

		_detailsList.setFilterIcon(FilterIcon);
		_detailsList.setSortIcon(SortIcon);
		_detailsList.setSearchIcon(SearchIcon);

		// Rows are filled from the document's own detail entities, which are handed to refresh.
		EntityData detailEntityData = new EntityData();
		detailEntityData.addEntityElementList(new Entity(EntityType.FinancialDocDetail.getValue()),
				_document.getDocumentDetailsEntityList());

		_detailsList.showHeader(false);
		_detailsList.addColumnCollection(columnsDataLeft);
		_detailsList.setDataSource(dataSource);
		_detailsList.refresh(detailEntityData);
	}

	/**
	 * Rebuilds the entity list from the document on each call, so details added or edited on the
	 * document show up after a refresh.
	 */
	public void refreshDetailsList() throws LibraryException, Exception {
		EntityData detailEntityData = new EntityData();
		detailEntityData.addEntityElementList(new Entity(EntityType.FinancialDocDetail.getValue()),
				_document.getDocumentDetailsEntityList());
		_detailsList.refresh(detailEntityData);
	}

	private void initializeListMenuItems(Context context) {
		// Each icon is fetched only while its field is null, so repeated calls reuse the loaded
		// drawables.
		if (FilterIcon == null) {
			FilterIcon = context.getResources().getDrawable(R.drawable.ico_filter);
		}

		if (SortIcon == null) {
			SortIcon = context.getResources().getDrawable(R.drawable.ico_sort);
		}

		if (SearchIcon == null)
			SearchIcon = context.getResources().getDrawable(R.drawable.ico_search);
	}

	/**
	 * Returns the list itself, so callers can place it in their own layout.
	 */
	public MultiRowList getDetailsList() {
		return _detailsList;
	}
}
