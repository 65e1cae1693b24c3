/*
 * Shows a stored document as a two-tab card, with header attributes on one tab and the list of
 * line items on the other. onCreate reads the EntityData the application holds under the
 * DocumentCard window type and resolves the document type. From that type it chooses either the
 * goods-document or the financial-document entity, the model object and the repository types that
 * drive both lists. Pages are filled lazily from the tab's selection listener. _pagesFilled
 * records which pages have had their one-time setup, so later visits only refresh the data.
 * Destroying the activity posts false to the application's replication-blocked flag.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.List.ListType;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.Tab.Tab;
import ZallaTia.Controls.Tab.TabPage;
import ZallaTia.Controls.Tab.TabsStyle;
import ZallaTia.DataSource.DataSource;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.FakeStepActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.AttributeList;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.DataSourceProvider;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.utils.BinaryService;

public class DocumentCardActivity extends FakeStepActivity {
	private static final String DocumentReviewTitle = "Podsumowanie dokumentu";
	private static final String PageDocumentHeaderName = "HEADER";
	private static final String PageDocumentDetailName = "DETAIL";
	private static final String PageDocumentHeaderTitle = "Nagłówek";
	private static final String PageDocumentDetailTitle = "Pozycje";

	private static final Entity DocumentEntity = new Entity(EntityType.Document.getValue());
	private static final Entity FinancialDocumentEntity = new Entity(EntityType.FinancialDocument.getValue());

	/**
	 * Set once in onCreate from the document type and read by fillPage to configure the header and
	 * detail lists.
	 */
	private RepositoryType _headerRepositoryType;
	private RepositoryType _detailsRepositoryType;
	/**
	 * Taken from the "Type" value of the document entity, or from the financial document entity
	 * when the first is absent; if both are null, setup aborts.
	 */
	Integer _documentType = null;

	Entity _documentEntity = null;
	Entity _documentDetailEntity = null;

	/**
	 * Only one of these two is assigned, depending on the type group, and fillPage checks
	 * _document first.
	 */
	Document _document = null;
	FinancialDocument _financialDocument = null;

	protected Tab _tab = null;
	/**
	 * Pages whose lists have already had their columns, header and data source configured;
	 * fillPage skips that setup for pages listed here.
	 */
	protected ArrayList<PageType> _pagesFilled = new ArrayList<PageType>();

	protected AttributeList _attrListHeader = null;
	protected MultiRowList _attrListDetail = null;

	/**
	 * Stays true unless the incoming data collection carries a ShowDelete value; fillPage passes
	 * it to the detail list on every fill.
	 */
	private Boolean _showDelete = true;

	enum PageType {
		DOCUMENT_HEADER_PAGE,
		DOCUMENT_DETAIL_PAGE
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDisplayHomeAsUpEnabled(true);
		EntityData entityData = (EntityData) ((WaproMobileApplication) this.getApplication()).getContainerData(WindowType.DocumentCard.getValue());

		// Without container data no tab is built and no title or steps are applied.
		if (entityData != null) {
			try {
				_documentType = (Integer) entityData.getValue(DocumentEntity, "Type");
				if (_documentType == null)
					_documentType = (Integer) entityData.getValue(FinancialDocumentEntity, "Type");

				if (_documentType == null)
					throw new LibraryException("Nieokreślony typ dokumentu.");

				Integer typeShowPriceParam;
				// Orders are shown without prices only when the parameter equals 4
				boolean hidePrices = true;

				// A missing parameter, any value other than 4, or a failure to read it all switch
				// hidePrices off. For example, 4 keeps prices hidden, while null or 3 shows them.
				try {
					typeShowPriceParam = ParameterManager.getInteger(ParameterType.ShowPriceViewOnDocumentDetail);

					if (typeShowPriceParam == null || !typeShowPriceParam.equals(4))
						hidePrices = false;
				} catch (Exception ex) {
					ex.printStackTrace();
					hidePrices = false;
				}

				DocumentType type = DocumentType.getType(_documentType);

				// Goods, warehouse, order, offer and REM types use the Document entity and its
				// detail list, Kw and Kp use the financial entity, and any other type aborts
				// through the catch below.
				switch (type) {
					case Faktura:
					case Wz:
					case Paragon:
					case RW:
					case PW:
					case PZ:
					case Mw:
					case Su:
					case ZamowienieOdb:
					case ZamowienieDost:
					case Offer:
					case REM:
						_documentEntity = DocumentEntity;
						_documentDetailEntity = new Entity(EntityType.DocumentDetail.getValue());
						_document = (Document) entityData.getFirstElement(_documentEntity);
						_headerRepositoryType = RepositoryType.DataDocumentHeader;
						// REM gets its own detail list. Only the two order types honour
						// hidePrices; an Offer always uses the standard priced list.
						if (DocumentType.getType(_documentType) == DocumentType.REM) {
							_detailsRepositoryType = RepositoryType.DataDocumentDetailListREM;
						} else if ((DocumentType.getType(_documentType) == DocumentType.ZamowienieOdb
								|| DocumentType.getType(_documentType) == DocumentType.ZamowienieDost) && hidePrices) {
							_detailsRepositoryType = RepositoryType.DataDocumentDetailListWithNoPrices;
						} else
							_detailsRepositoryType = RepositoryType.DataDocumentDetailList;
						break;
					case Kw:
					case Kp:
						_documentEntity = FinancialDocumentEntity;
						_documentDetailEntity = new Entity(EntityType.FinancialDocDetail.getValue());
						_financialDocument = (FinancialDocument) entityData.getFirstElement(_documentEntity);
						_headerRepositoryType = RepositoryType.DataFinancialDocumentHeader;
						_detailsRepositoryType = RepositoryType.DataFinancialDocDetailList;
						break;
					default:
						throw new LibraryException("Nieokreślony typ dokumentu.");
				}

				// The title comes from the data only when it is present in the data collection;
				// otherwise the default summary title is used.
				if (entityData.isEntityValueFromDataCollection("Title", _documentEntity))
					_title = (String) entityData.getValue(_documentEntity, "Title");
				else
					_title = DocumentReviewTitle;

				setWindowTitle(_title);
				// The step count and the current step index are always read, but they are applied
				// only when the card is not in review mode.
				_isReview = (Boolean) entityData.getValue(_documentEntity, "IsReview");
				setIsReview(_isReview);
				_stepsCount = (Integer) entityData.getValue(_documentEntity, "StepsCount");
				_currentStepIndex = (Integer) entityData.getValue(_documentEntity, "CurrentStepIndex");

				if (entityData.isEntityValueFromDataCollection("ShowDelete", _documentEntity))
					_showDelete = (Boolean) entityData.getValue(_documentEntity, "ShowDelete");

				// The tab is created after the entity, model and repository fields are set,
				// because its selection listener calls fillPage, which reads them.
				_tab = createTab();
				addContent(_tab);

				if (!_isReview) {
					setStepsCount(_stepsCount);
					setCurrentStepIndex(_currentStepIndex);
				}

				afterInitialization();
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
				finish();
			}
		}
	}

	private Tab createTab() {
		Tab tab = new Tab(this);
		tab.setTabsStyle(TabsStyle.Normal);
		tab.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		// Maps the selected tab name to a page type; a selection matching neither page name is
		// ignored.
		tab.addOnSelectedChanged(new OnSelectedChanged() {
			@Override
			public void selectedChanged() throws Exception {
				PageType type = null;

				if (tab.isTabSelected(PageDocumentHeaderName))
					type = PageType.DOCUMENT_HEADER_PAGE;
				else if (tab.isTabSelected(PageDocumentDetailName))
					type = PageType.DOCUMENT_DETAIL_PAGE;

				if (null != type)
					fillPage(type);
			}
		});

		// Errors while building the pages are reported, and the tab is still returned with
		// whatever pages were added.
		try {
			TabPage page = new TabPage(this);
			page.setIndicator(PageDocumentHeaderTitle);

			ScrollView scrollView = new ScrollView(this);
			scrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));

			LinearLayout innerLayout = new LinearLayout(this);
			innerLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

			_attrListHeader = new AttributeList(this, BinaryService.getInstance());
			innerLayout.addView(_attrListHeader);

			scrollView.addView(innerLayout);
			page.addView(scrollView);

			tab.addPage(PageDocumentHeaderName, page);

			TabPage page2 = new TabPage(this);
			page2.setIndicator(PageDocumentDetailTitle);

			_attrListDetail = new MultiRowList(this, BinaryService.getInstance(), ListType.Normal);
			_attrListDetail.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			page2.addView(_attrListDetail);
			tab.addPage(PageDocumentDetailName, page2);
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}

		return tab;
	}

	/**
	 * Builds a fresh EntityData on each call from the in-memory document, so each refresh reflects
	 * the current state of the model object.
	 */
	protected void fillPage(PageType pageType) throws Exception {
		List<IEntityElement> list = null;
		EntityData data = new EntityData();

		switch (pageType) {
			case DOCUMENT_HEADER_PAGE:
				if (_document != null)
					data.addEntityElement(_documentEntity, _document);
				else if (_financialDocument != null)
					data.addEntityElement(_documentEntity, _financialDocument);

				// The header list is configured and filled from the header repository only on the
				// first visit; refresh then runs on every visit.
				if (!_pagesFilled.contains(pageType)) {
					_attrListHeader.showHeader(false);
					_attrListHeader.fillList(new RepositoryIdentity(_headerRepositoryType.getValue()), 1, data, true);
				}

				_attrListHeader.refresh(data);

				break;

			case DOCUMENT_DETAIL_PAGE:
				if (_document != null) {
					list = _document.getDocumentDetailsEntityList();
				} else if (_financialDocument != null)
					list = _financialDocument.getDocumentDetailsEntityList();

				// The list stays null when neither document object is set.
				data.addEntityElementList(_documentDetailEntity, list);
				data.setValue(_documentDetailEntity, "ShowDelete", _showDelete);

				// WithoutDetails and IsOrderDocument are set only for goods documents.
				// IsOrderDocument is true for both order types and for Offer.
				if (_document != null) {
					data.setValue(_documentDetailEntity, "WithoutDetails", _document.WithoutDetails());

					DocumentType type = DocumentType.getType(_document.getType());

					data.setValue(_documentDetailEntity, "IsOrderDocument", type == DocumentType.ZamowienieDost
							|| type == DocumentType.ZamowienieOdb || type == DocumentType.Offer);
				}

				// One-time setup: styling, columns built from the detail repository type, and a
				// data source tied to the same repository identity.
				if (!_pagesFilled.contains(pageType)) {
					_attrListDetail.setHeaderStyle(BackgroundStyle.WaproGray);
					_attrListDetail.hideSortFilterMenu(true);
					_attrListDetail.showHeader(true);
					_attrListDetail.setTitle(PageDocumentDetailTitle);
					_attrListDetail.disableSelector(true);

					ColumnsDataFactory cdf = new ColumnsDataFactory();
					cdf.createColumnsData(_detailsRepositoryType);
					ColumnsData columnsData = cdf.getColumnsData();

					RepositoryIdentity identity = new RepositoryIdentity(_detailsRepositoryType.getValue());
					DataSource dataSource = new DataSource(identity, 1, new DataSourceProvider(), null, null);
					_attrListDetail.showHeader(true);
					_attrListDetail.addColumnCollection(columnsData);
					_attrListDetail.setDataSource(dataSource);
				}

				_attrListDetail.refresh(data);
				// Shows the item count after refresh; with three items the title reads the page
				// title followed by two spaces and "(3)".
				_attrListDetail.setTitle(PageDocumentDetailTitle + "  (" + _attrListDetail.getItemCount() + ")");
				break;

			default:
				break;
		}

		// The page is marked only after its first fill finishes, so if setup throws, it is retried
		// on the next selection.
		if (!_pagesFilled.contains(pageType))
			_pagesFilled.add(pageType);
	}

	@Override
	protected void onDestroy() {
		// Sets the replication-blocked flag to false before the base class tears the activity
		// down.
		WaproMobileApplication
				.isReplicationBlocked()
				.postValue(false);

		super.onDestroy();
	}
}
