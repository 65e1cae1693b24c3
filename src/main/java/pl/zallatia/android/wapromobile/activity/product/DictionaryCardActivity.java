/*
 * onCreate reads the id from the container data stored for the card window, loads the entry
 * through the subclass's find, and shows it in an AttributeList. Edit puts the entry into the edit
 * window's container data and starts that window. Delete asks for confirmation, marks the entry
 * Deleted, persists it and finishes. Starting the edit window sets _isDataChanged, so the next
 * onResume reloads the entry by the same id and refreshes the list.
 */
package pl.zallatia.android.wapromobile.activity.product;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Controls.Dialog.OnClickListener;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.control.AttributeList;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.utils.BinaryService;

/**
 * Read-only card of one product dictionary entry (by its id key in the container data) with menu
 * actions to edit or delete it. Subclasses give the entry's type, windows and texts, and find it.
 */
public abstract class DictionaryCardActivity extends BaseActivity {
    private static final String MenuEditLabel = "Edytuj";
    private static final int MenuEdit = Menu.FIRST + 300;
    private static final String MenuDeleteLabel = "Usuń";
    private static final int MenuDelete = Menu.FIRST + 301;

    private final String _title;
    private final String _deleteTitle;
    private final String _deleteMessage;
    private final Entity _entity;
    private final String _idKey;
    private final RepositoryType _repositoryType;
    private final WindowType _cardWindow;
    private final WindowType _editWindow;
    /**
     * Kept after onCreate so onResume can load the same entry again.
     */
    private Integer _id;
    private BasePersistanceEntityElement _item;
    private AttributeList _attributeList;
    /**
     * Set when the edit window is started and cleared by the next onResume, which then reloads the
     * entry.
     */
    private boolean _isDataChanged = false;

    protected DictionaryCardActivity(String title, String deleteTitle, String deleteMessage, EntityType entityType, String idKey,
                                     RepositoryType repositoryType, WindowType cardWindow, WindowType editWindow) {
        _title = title;
        _deleteTitle = deleteTitle;
        _deleteMessage = deleteMessage;
        // The same Entity is used to read the id from the container data and to wrap the entry for
        // the list and the edit window.
        _entity = new Entity(entityType.getValue());
        _idKey = idKey;
        _repositoryType = repositoryType;
        _cardWindow = cardWindow;
        _editWindow = editWindow;
    }

    /**
     * Reads the entry with this id from the database.
     */
    protected abstract BasePersistanceEntityElement find(int id) throws Exception;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowTitle(_title);
        setDisplayHomeAsUpEnabled(true);

        try {
            // The list's itemClicked stores an EntityData holding only the id under this window's
            // value before starting the card.
            EntityData contextData = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(_cardWindow.getValue());
            // The id is read as an Integer and unboxed when passed to find(int).
            _id = (Integer) contextData.getValue(_entity, _idKey);
            _item = find(_id);

            _attributeList = new AttributeList(this, BinaryService.getInstance());
            _attributeList.showHeader(false);
            // The list becomes the content before fillList loads the entry into it.
            setContentView(_attributeList);
            _attributeList.fillList(new RepositoryIdentity(_repositoryType.getValue()), 1, createListData(), true);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (_isDataChanged) {
            // The flag is cleared before reloading, so a failed reload is not retried on every
            // resume.
            _isDataChanged = false;
            try {
                // Reloading by the same id picks up whatever the edit window saved.
                _item = find(_id);
                _attributeList.refresh(createListData());
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    }

    /**
     * Wraps the current entry under _entity. The edit window reads the first element for its
     * entity from this data, so it edits this entry instead of creating one.
     */
    private EntityData createListData() {
        EntityData entityData = new EntityData();
        entityData.addEntityElement(_entity, _item);
        return entityData;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Edit and delete are added only when the base class lets the menu show; the method
        // returns true either way.
        if (super.onPrepareOptionsMenu(menu)) {
            menu.add(1, MenuEdit, Menu.NONE, MenuEditLabel).setIcon(getResources().getDrawable(R.drawable.ico_edit));
            menu.add(1, MenuDelete, Menu.NONE, MenuDeleteLabel).setIcon(getResources().getDrawable(R.drawable.ico_delete));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case MenuEdit:
                    WaproMobileApplication app = (WaproMobileApplication) getApplication();
                    app.addContainerData(_editWindow.getValue(), createListData());
                    app.startActivity(_editWindow);
                    // Set right after starting the edit window, so returning reloads the entry
                    // whether or not it was saved.
                    _isDataChanged = true;
                    return true;
                case MenuDelete:
                    new QuestionDialog().showDialog(this, _deleteTitle, _deleteMessage, _deleteYesClick, null);
                    return true;
            }
            // Other items, such as the home button enabled in onCreate, go to the base class.
            return super.onOptionsItemSelected(item);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
            // After an error the item is reported as not handled.
            return false;
        }
    }

    private final OnClickListener _deleteYesClick = new OnClickListener() {
        @Override
        public boolean onClick(View view) {
            try {
                // Marks the entry Deleted and persists that state; finish runs only after persist
                // returns, so on failure the card stays open.
                _item.setState(EntityState.Deleted);
                _item.persist();
                finish();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
            return true;
        }
    };
}
