/*
 * onCreate calls readContainerData first, so a subclass can set _chooseMode and _contextData. It
 * then inflates the list layout, hooks up the tap handler and adds the add item only outside
 * choose mode. The list is built from the repository type's columns and _contextData. A tap passes
 * the first selected row to itemClicked, which stores the row's id for the card window and starts
 * the card. Add starts the edit window. Both set _isDataChanged, so the next onResume refreshes
 * the list with the same _contextData.
 */
package pl.zallatia.android.wapromobile.activity.product;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Data.DataRow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseListActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

/**
 * Product dictionary list: a tap opens the entry's card and the menu adds an entry. The caller
 * refreshes its combos when this window closes. Subclasses give the entry's type, windows and texts.
 */
public abstract class DictionaryListActivity extends BaseListActivity {
    private final String _title;
    private final String _addLabel;
    private final Entity _entity;
    private final String _idKey;
    /**
     * Protected and not final, so a subclass may change the repository before the columns and list
     * are built.
     */
    protected RepositoryType _repositoryType;
    private final WindowType _cardWindow;
    private final WindowType _editWindow;
    /**
     * When a subclass sets this in readContainerData, the add item is left out.
     */
    protected boolean _chooseMode = false;
    /**
     * Null unless a subclass sets it; passed both when the list is first built and on each
     * refresh.
     */
    protected EntityData _contextData = null;
    private boolean _isDataChanged = false;

    protected DictionaryListActivity(String title, String addLabel, EntityType entityType, String idKey,
                                     RepositoryType repositoryType, WindowType cardWindow, WindowType editWindow) {
        _title = title;
        _addLabel = addLabel;
        _entity = new Entity(entityType.getValue());
        _idKey = idKey;
        _repositoryType = repositoryType;
        _cardWindow = cardWindow;
        _editWindow = editWindow;
    }

    /**
     * Reads the window's container data before the list is built; the price list takes its choose
     * mode here.
     */
    protected void readContainerData() throws Exception {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowTitle(_title);

        try {
            // Runs first, so _chooseMode and _contextData are settled before the menu and the list
            // use them.
            readContainerData();

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            setContentView(inflater.inflate(R.layout.document_list, null));
            _listView = (MultiRowList) findViewById(R.id.documentListView);
            _listView.setTitle(_title);
            _listView.setOnItemClicked(_onItemClicked);

            if (!_chooseMode) {
                MenuItem addItem = new MenuItem();
                addItem.setImage(getResources().getDrawable(R.drawable.ico_add_circle));
                addItem.setName(_addLabel);
                addItem.setOnClickListener(_addClicked);
                _listView.addControl(addItem, new ControlLayoutInfo(5, 1));
            }

            // Columns are built for the repository type, then read back for initializeList.
            ColumnsDataFactory factory = new ColumnsDataFactory();
            factory.createColumnsData(_repositoryType);
            initializeList(new RepositoryIdentity(_repositoryType.getValue()), 1, factory.getColumnsData(), _contextData);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (_isDataChanged) {
            // Cleared before refreshing, so a failed refresh is not retried on every resume.
            _isDataChanged = false;
            try {
                _listView.refresh(_contextData);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    }

    /**
     * Opens the card of the tapped entry.
     */
    protected void itemClicked(DataRow row) throws Exception {
        // Only the id goes to the card; the card loads the entry itself through its find.
        EntityData entityData = new EntityData();
        entityData.setValue(_entity, _idKey, row.getValueAsInt(_idKey));
        WaproMobileApplication app = (WaproMobileApplication) getApplication();
        app.addContainerData(_cardWindow.getValue(), entityData);
        app.startActivity(_cardWindow);
        // Set after starting the card, so the list refreshes on return and shows edits or a
        // deletion made there.
        _isDataChanged = true;
    }

    private final OnItemClicked _onItemClicked = new OnItemClicked() {
        @Override
        public void itemClicked(int position) throws Exception {
            // The tapped position is not used. The first selected row is taken, and an empty
            // selection does nothing.
            List<DataRow> selectedItems = _listView.getSelectedItems();
            if (selectedItems.size() > 0)
                DictionaryListActivity.this.itemClicked(selectedItems.get(0));
        }
    };

    private final View.OnClickListener _addClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((WaproMobileApplication) getApplication()).startActivity(_editWindow);
            // This list puts no container data of its own for the edit window; the flag makes the
            // list refresh when the user comes back.
            _isDataChanged = true;
        }
    };
}
