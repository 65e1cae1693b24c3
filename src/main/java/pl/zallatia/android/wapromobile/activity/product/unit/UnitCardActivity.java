package pl.zallatia.android.wapromobile.activity.product.unit;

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
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.unit.Unit;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.utils.BinaryService;

/**
 * Read-only card of one unit (by "UnitId" in the container data) with menu actions to edit or
 * delete it.
 */
public class UnitCardActivity extends BaseActivity {
    private static final String CardTitle = "Jednostka magazynowania";
    private static final String MenuEditLabel = "Edytuj";
    private static final int MenuEdit = Menu.FIRST + 300;
    private static final String MenuDeleteLabel = "Usuń";
    private static final int MenuDelete = Menu.FIRST + 301;
    private static final String DeleteTitle = "Usuwanie jednostki";
    private static final String DeleteMessage = "Czy chcesz usunąć wybraną jednostkę?";

    private final Entity _unitEntity = new Entity(EntityType.Unit.getValue());
    private Integer _unitId;
    private Unit _unit;
    private AttributeList _attributeList;
    private boolean _isDataChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowTitle(CardTitle);
        setDisplayHomeAsUpEnabled(true);

        try {
            EntityData contextData = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.UnitCardActivity.getValue());
            _unitId = (Integer) contextData.getValue(_unitEntity, "UnitId");
            _unit = Unit.find(_unitId);

            _attributeList = new AttributeList(this, BinaryService.getInstance());
            _attributeList.showHeader(false);
            setContentView(_attributeList);
            _attributeList.fillList(new RepositoryIdentity(RepositoryType.DataUnitCard.getValue()), 1, createListData(), true);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (_isDataChanged) {
            _isDataChanged = false;
            try {
                _unit = Unit.find(_unitId);
                _attributeList.refresh(createListData());
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    }

    private EntityData createListData() {
        EntityData entityData = new EntityData();
        entityData.addEntityElement(_unitEntity, _unit);
        return entityData;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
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
                    EntityData entityData = new EntityData();
                    entityData.addEntityElement(_unitEntity, _unit);
                    WaproMobileApplication app = (WaproMobileApplication) getApplication();
                    app.addContainerData(WindowType.UnitEditActivity.getValue(), entityData);
                    app.startActivity(WindowType.UnitEditActivity);
                    _isDataChanged = true;
                    return true;
                case MenuDelete:
                    new QuestionDialog().showDialog(this, DeleteTitle, DeleteMessage, _deleteYesClick, null);
                    return true;
            }
            return super.onOptionsItemSelected(item);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
            return false;
        }
    }

    private final OnClickListener _deleteYesClick = new OnClickListener() {
        @Override
        public boolean onClick(View view) {
            try {
                _unit.setState(EntityState.Deleted);
                _unit.persist();
                finish();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
            return true;
        }
    };
}
