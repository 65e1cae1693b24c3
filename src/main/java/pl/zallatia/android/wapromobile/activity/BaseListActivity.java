/*
 * Base for activities that show a repository-backed MultiRowList. A subclass assigns _listView,
 * then calls initializeList to bind a DataSource built from the repository identity, its primary
 * keys and a source id, along with columns and initial data. A long press opens the shared context
 * menu, whose items are shown or hidden by matching their text against fixed Polish captions and
 * checking the selected row's document Type and Status, a parameter and app configuration. An
 * optional menu item toggles multi-selection, and while it is on, long presses open no menu.
 * Failures in list setup, sort, filter and the long-press handler go to ExceptionHandler instead
 * of propagating.
 */
package pl.zallatia.android.wapromobile.activity;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortDirection;
import ZallaTia.Controls.ContextMenu.ContextMenu;
import ZallaTia.Controls.ContextMenu.ContextMenuItem;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.Events.OnValueChanged;
import ZallaTia.Controls.List.IListView;
import ZallaTia.Controls.List.ListView;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.MultiRowList.Sort.SortParameters;
import ZallaTia.Data.DataRow;
import ZallaTia.DataSource.DataSource;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.activity.customer.CustomersListActivity;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.IndexPanel;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.DataSourceProvider;
import pl.zallatia.android.wapromobile.repository.query.RepositoryInfoFactory;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

public class BaseListActivity extends BaseActivity {
    private static final String MultiSelectionMode = "Opuść tryb zaznaczania";
    private static final String SingleSelectionMode = "Tryb zaznaczania";
    private ContextMenu _contextMenu;
    private int _sourceId;
    /**
     * Must be assigned by the subclass before initializeList, displayIndex, sort, filter or the
     * selection methods run, because they dereference it with no null check.
     */
    protected MultiRowList _listView = null;
    private RepositoryIdentity _identity = null;
    private Drawable FilterIcon = null;
    private Drawable SortIcon = null;
    private Drawable SearchIcon = null;
    private boolean _multiSelectionMode = false;
    private AppConfigurationPref _appConfig = null;
    /**
     * Wraps handleSelectionMode, which declares Exception, so that a failure while toggling is
     * reported instead of escaping the click callback.
     */
    private View.OnClickListener _selectionModeItemClick = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                handleSelectionMode();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    };
    private MenuItem _selectionModeItem = null;
    /**
     * Registered as the selection item's name callback, so the caption and icon can be refreshed
     * from the current mode.
     */
    protected OnValueChanged _onGetName = new OnValueChanged() {
        public void valueChanged() throws Exception {
            handleGetName();
        }
    };

    /**
     * Ignores the clicked position and reads the first selected row instead. A null row still
     * shows the menu, but with the previous title and the previous visibility settings.
     */
    private OnItemClicked _onItemContextMenuClicked = new OnItemClicked() {
        @Override
        public void itemClicked(final int position) throws Exception {
            if (!_multiSelectionMode && _contextMenu != null) {
                try {
	                DataRow row = _listView.getSelectedItems().get(0);
	                if (row != null) {
	                    DocumentType documentType = DocumentType.getType(row.getValueAsInt("Type"));
	                    DocumentStatus status = DocumentStatus.getType(row.getValueAsInt("Status"));
	                    for (ContextMenuItem item : _contextMenu.getContextMenuItems()) {
	                        // Every item is made visible first, so a choice made for a previous
	                        // row never carries over. The branches below then hide the item where
	                        // a rule matches.
	                        item.setVisible(true);
	                        // Trade document creation is hidden for RW, PW, PZ, REM and
	                        // ZamowienieOdb, and for every document type in the MobileStorekeeper
	                        // variant.
	                        if ("Utwórz dokument handlowy".compareTo((String) item.getText()) == 0) {
	                        	if(documentType == DocumentType.RW || documentType == DocumentType.PW || documentType == DocumentType.PZ
	                        			|| documentType == DocumentType.REM || documentType == DocumentType.ZamowienieOdb
										|| Variant.getVariant() == ApplicationVariant.MobileStorekeeper)
								{
									item.setVisible(false);
								}
							}else if ("Powiel".compareTo((String) item.getText()) == 0) {
								// Duplication is hidden only when both hold: the variant is
								// MobileStorekeeper, and the document is an order of either kind
								// or an Offer.
								if((documentType == DocumentType.ZamowienieOdb || documentType == DocumentType.ZamowienieDost
										|| documentType == DocumentType.Offer) && Variant.getVariant() == ApplicationVariant.MobileStorekeeper)
								{
									item.setVisible(false);
								}
	                        } else if ("Utwórz dokument WZ".compareTo((String) item.getText()) == 0) {
								// WZ stays visible only for ZamowienieOdb. When this parameter
								// reads 0, it also requires status KRVerified, so a ZamowienieOdb
								// with parameter 0 and any other status has the item hidden.
								int canCreateWZBeforeVerification = ParameterManager.getInteger(ParameterType.CanCreateWZbeforVerification, 1);
	                            if (documentType != DocumentType.ZamowienieOdb || (canCreateWZBeforeVerification == 0 && status != DocumentStatus.KRVerified)) {
	                                item.setVisible(false);
	                            }
	                        } else if ("Utwórz fakturę".compareTo((String) item.getText()) == 0) {
	                        	if(documentType == DocumentType.ZamowienieDost || documentType == DocumentType.Faktura)
	                        	{
	                        		item.setVisible(false);
	                        	}
	                        } else if ("Utwórz dokument ZO".compareTo((String) item.getText()) == 0) {
								if(documentType == DocumentType.ZamowienieOdb || documentType == DocumentType.ZamowienieDost)
								{
									item.setVisible(false);
								}
	                        } else if ("Usuń".compareTo((String) item.getText()) == 0) {
								// Delete stays visible only for the two order types.
								if(documentType != DocumentType.ZamowienieOdb && documentType != DocumentType.ZamowienieDost)
								{
									item.setVisible(false);
								}
	                        }
	                        else if("Wyślij".compareTo((String)item.getText()) == 0
									|| "Drukuj".compareTo((String)item.getText()) == 0) {
								// The fallback passed to the configuration is true only in the
								// MobileTrader variant. Send and Print share the same rule.
								boolean enableDocumentPrintAndShare = _appConfig.getValue("EnableDocumentPrintAndShare", Variant.getVariant() == ApplicationVariant.MobileTrader);
	                            if(!enableDocumentPrintAndShare) {
	                                item.setVisible(false);
	                            }
							}
	                    }
	                    _contextMenu.setTitle(row.getValueAsString("Number"));
	                }
	                _contextMenu.show();
                } catch (Exception e) {
                    ExceptionHandler.handleException(e);
                }
            }

        }
    };

    public boolean isMultiSelectionMode() {
        return _multiSelectionMode;
    }

    public void setMultiSelectionMode(boolean multiSelectionMode) {
        _multiSelectionMode = multiSelectionMode;
    }

    /**
     * Reuses an existing menu, so repeated calls only change the title and keep any items already
     * added.
     */
    public void createContextMenu(String title) throws Exception {
        if (_contextMenu == null) {
            _contextMenu = new ContextMenu(this);
        }
        _contextMenu.setTitle(title);
        _contextMenu.setHideButtons(true);
    }

    public ContextMenu getContextMenu() {
        return _contextMenu;
    }

    public void setContextMenuTitle(String title) throws Exception {
        if (_contextMenu != null)
            _contextMenu.setTitle(title);
    }

    /**
     * This method and the other menu helpers do nothing until createContextMenu has created the
     * menu, so an item added earlier is silently dropped.
     */
    public void addContextMenuItem(ContextMenuItem item) throws Exception {
        if (_contextMenu != null)
            _contextMenu.addControl(item, null);
    }

    public void clearContextMenu() {
        if (_contextMenu != null)
            _contextMenu.clear();
    }

    public void setContextMenuEnabled(boolean value) {
        if (_contextMenu != null)
            _contextMenu.setEnabled(value);
    }

    /**
     * Pins the panel to the right edge of the list, at IndexPanel.IndexPanelWidth wide and full
     * height. Clipping is turned off so children can draw outside the list's bounds. The sliding
     * drawer is brought back to the front afterwards so the panel does not cover it.
     */
    protected void displayIndex(final LinearLayout indexPanel) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(IndexPanel.IndexPanelWidth, FrameLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.END;
		params.rightMargin = 0;
		params.topMargin = 0;
		indexPanel.setLayoutParams(params);
		indexPanel.setBackgroundColor(Color.rgb(242, 243, 244));
		indexPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		indexPanel.setOrientation(LinearLayout.VERTICAL);
		indexPanel.setOnClickListener(null);
		_listView.setClipChildren(false);
		_listView.addView(indexPanel);	
		_listView.bringSlidingDrawerToFront();
    }
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The long-press handler reads _appConfig, so menus must not open before onCreate has run.
        _appConfig =  Application.getInstance().getApplication().getAppConfigurationPrefs();        
        setDisplayHomeAsUpEnabled(true);
    }

    public void initializeList(RepositoryIdentity identity, int sourceId, ColumnsData columns, EntityData data) {
        // The checkboxes follow the current mode. Unlike handleSelectionMode, this call passes
        // false as the second flag for every subclass.
        _listView.setMultiChoiceCheckBoxEnabled(_multiSelectionMode, false);
        _listView.setOnLongItemClicked(_onItemContextMenuClicked);
        _sourceId = sourceId;
        _identity = identity;
        DataSourceProvider dataSourceProvider = new DataSourceProvider();
        RepositoryInfoFactory infoFactory = new RepositoryInfoFactory();

        List<String> primaryKeys = null;
        // If the key lookup fails, the error is reported and the DataSource is built with null
        // keys instead of aborting setup.
        try {
            primaryKeys = infoFactory.getPrimaryKeys(_identity);
        } catch (LibraryException e) {
            ExceptionHandler.handleException(e);
        }
        DataSource dataSource = new DataSource(_identity, _sourceId, dataSourceProvider, primaryKeys, null);

		// Icons are loaded lazily before being handed to the list, so they are loaded on the first
		// call and reused on later ones.
		initializeListMenuItems();
		_listView.setFilterIcon(FilterIcon);
		_listView.setSortIcon(SortIcon);
		_listView.setSearchIcon(SearchIcon);
		
		_listView.showHeader(false);
		_listView.setShowListRecordsCount(true);
        // Columns are added before the data source is set and the list is first refreshed with
        // data. A failure anywhere in this block is reported and leaves the list only partly set
        // up.
        try {
            _listView.addColumnCollection(columns);
            _listView.setDataSource(dataSource);
            _listView.refresh(data);
            _listView.setOnFocusChangeListenerOnSearchView(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    searchViewFocusChanged(hasFocus);
                }
            });
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Handle repositioning list after changing SearchView focus state
     *
     * @param hasFocus whether the search view has focus
     **/
    private void searchViewFocusChanged(boolean hasFocus) {
        // While the search view has focus, the inner list gets top padding equal to the handler
        // height, presumably so rows are not hidden under it. Losing focus resets the padding to
        // 0. The scroll to the top applies only when the inner list is a ListView.
        int padding = 0;
        if (hasFocus) {
            padding = _listView.getHandlerHeight();
        }

        IListView listView = _listView.getListView();
        if (listView != null) {
            listView.setPadding(0, padding, 0, 0);
            if (hasFocus && listView instanceof ListView) {
                ((ListView) listView).smoothScrollToPosition(0);
            }
        }
    }


    private void initializeListMenuItems() {
        if (FilterIcon == null) {
            FilterIcon = getResources().getDrawable(R.drawable.ico_filter);
        }

        if (SortIcon == null) {
            SortIcon = getResources().getDrawable(R.drawable.ico_sort);
        }

        if (SearchIcon == null)
            SearchIcon = getResources().getDrawable(R.drawable.ico_search);
    }

    /**
     * Stores the new sort parameters, then re-sorts the list; errors are reported, not thrown.
     */
    public void sort(String property, SortDirection sortDirection) {
        try {
            SortParameters sortParams = new SortParameters(property, sortDirection);
            _listView.setSortParameters(sortParams);
            _listView.sort();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Wraps the raw value in a FilterValue, stores the filter for the property, then applies it;
     * errors are reported, not thrown.
     */
    public void filter(String property, FilterOperation filterOp, Object value) {
        try {
            FilterValue filterValue = new FilterValue(value);
            _listView.setFilterValue(property, filterOp, filterValue);
            _listView.filter();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }
    
    
    
    /**
     * The caption and icon describe what the toggle will do next. In multi-selection it offers
     * leaving, with the check-off icon; otherwise it offers entering, with the check-on icon.
     * Nothing happens when there is no toggle item.
     */
    protected void handleGetName() {
        if (_selectionModeItem != null) {
        	String name;
            Drawable drawable;
        	
            if (_multiSelectionMode) {
                drawable = getResources().getDrawable(R.drawable.ico_check_off);
                name = "Opuść tryb zaznaczania";

            } else {
                drawable = getResources().getDrawable(R.drawable.ico_check_on);
                name = "Tryb zaznaczania";
            }
            
            _selectionModeItem.setName(name);
            _selectionModeItem.setImage(drawable);
        }
    }

    /**
     * Flips the mode and clears the current selection so that rows picked in one mode do not carry
     * over. It then sets the checkboxes with the second flag true only for CustomersListActivity,
     * and refreshes the adapter.
     */
    public void handleSelectionMode() throws Exception {
        _multiSelectionMode = !_multiSelectionMode;
        _listView.getSelectedItems().clear();
        _listView.setMultiChoiceCheckBoxEnabled(_multiSelectionMode, (this instanceof CustomersListActivity));
        _listView.refreshAdapter(true, true);
    }

    /**
     * Only true does anything, and false does not remove an item added earlier. The item's layout
     * position is the current menu item count, so with 3 items it gets 3. A second call adds
     * another item, and the field then tracks only the newest one.
     */
    public void enabledMultiSelection(boolean enabled) throws LibraryException {
        if (enabled) {
            _selectionModeItem = new MenuItem();
            _selectionModeItem.setName("Opuść tryb zaznaczania");
            _selectionModeItem.setOnClickListener(_selectionModeItemClick);
            _selectionModeItem.setOnGetName(_onGetName);
            int buttons = _listView.getMenuItems().size();
            _listView.addControl(_selectionModeItem, new ControlLayoutInfo(buttons, 1));
        }
    }

    /**
     * Replaces the default toggle listener, which calls handleSelectionMode. This has no effect
     * before enabledMultiSelection(true) has run.
     */
    public void setOnSelectionModeMenuItemClickListener(View.OnClickListener onClickListener) {
        if (_selectionModeItem != null)
            _selectionModeItem.setOnClickListener(onClickListener);
    }
}
