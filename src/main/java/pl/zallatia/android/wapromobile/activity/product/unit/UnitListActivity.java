package pl.zallatia.android.wapromobile.activity.product.unit;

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
 * Unit dictionary list: a tap opens the unit card and the menu adds a unit. The caller refreshes
 * its unit combos when this window closes.
 */
public class UnitListActivity extends BaseListActivity {
    private static final String UnitListTitle = "Jednostki magazynowania";
    private static final String AddLabel = "Dodaj jednostkę";

    private boolean _isDataChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowTitle(UnitListTitle);

        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            setContentView(inflater.inflate(R.layout.document_list, null));
            _listView = (MultiRowList) findViewById(R.id.documentListView);
            _listView.setTitle(UnitListTitle);
            _listView.setOnItemClicked(_onItemClicked);

            MenuItem addItem = new MenuItem();
            addItem.setImage(getResources().getDrawable(R.drawable.ico_add_circle));
            addItem.setName(AddLabel);
            addItem.setOnClickListener(_addClicked);
            _listView.addControl(addItem, new ControlLayoutInfo(5, 1));

            ColumnsDataFactory factory = new ColumnsDataFactory();
            factory.createColumnsData(RepositoryType.UnitList);
            initializeList(new RepositoryIdentity(RepositoryType.UnitList.getValue()), 1, factory.getColumnsData(), null);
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
                _listView.refresh(null);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    }

    private final OnItemClicked _onItemClicked = new OnItemClicked() {
        @Override
        public void itemClicked(int position) throws Exception {
            List<DataRow> selectedItems = _listView.getSelectedItems();
            if (selectedItems.size() > 0) {
                EntityData entityData = new EntityData();
                entityData.setValue(new Entity(EntityType.Unit.getValue()), "UnitId", selectedItems.get(0).getValueAsInt("UnitId"));
                WaproMobileApplication app = (WaproMobileApplication) getApplication();
                app.addContainerData(WindowType.UnitCardActivity.getValue(), entityData);
                app.startActivity(WindowType.UnitCardActivity);
                _isDataChanged = true;
            }
        }
    };

    private final View.OnClickListener _addClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((WaproMobileApplication) getApplication()).startActivity(WindowType.UnitEditActivity);
            _isDataChanged = true;
        }
    };
}
