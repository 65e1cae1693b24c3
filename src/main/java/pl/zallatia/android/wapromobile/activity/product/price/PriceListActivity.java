package pl.zallatia.android.wapromobile.activity.product.price;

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
import android.content.Intent;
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
 * Price dictionary list. Opened by PriceChooseListener it lists the product's prices and returns
 * the tapped row's "PriceIndex"; otherwise a tap opens the price card and the menu adds a price.
 */
public class PriceListActivity extends BaseListActivity {
    private static final String PriceListTitle = "Ceny";
    private static final String AddLabel = "Dodaj cenę";

    private boolean _choosePriceMode = false;
    private EntityData _contextData = null;
    private boolean _isDataChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowTitle(PriceListTitle);

        try {
            EntityData data = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.PriceList.getValue());
            if (data != null) {
                Entity entity = new Entity(EntityType.Price.getValue());
                _choosePriceMode = Boolean.TRUE.equals(data.getValue(entity, "ChoosePriceMode"));
                _contextData = (EntityData) data.getValue(entity, "ContextData");
            }

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            setContentView(inflater.inflate(R.layout.document_list, null));
            _listView = (MultiRowList) findViewById(R.id.documentListView);
            _listView.setTitle(PriceListTitle);
            _listView.setOnItemClicked(_onItemClicked);

            // Choose mode lists the calculated prices of the product passed in the context data.
            RepositoryType repositoryType = _choosePriceMode ? RepositoryType.DataProductCardPrice : RepositoryType.PriceList;
            if (!_choosePriceMode) {
                MenuItem addItem = new MenuItem();
                addItem.setImage(getResources().getDrawable(R.drawable.ico_add_circle));
                addItem.setName(AddLabel);
                addItem.setOnClickListener(_addClicked);
                _listView.addControl(addItem, new ControlLayoutInfo(5, 1));
            }

            ColumnsDataFactory factory = new ColumnsDataFactory();
            factory.createColumnsData(repositoryType);
            initializeList(new RepositoryIdentity(repositoryType.getValue()), 1, factory.getColumnsData(), _contextData);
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
                _listView.refresh(_contextData);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    }

    private final OnItemClicked _onItemClicked = new OnItemClicked() {
        @Override
        public void itemClicked(int position) throws Exception {
            List<DataRow> selectedItems = _listView.getSelectedItems();
            if (selectedItems.size() == 0)
                return;
            DataRow row = selectedItems.get(0);

            if (_choosePriceMode) {
                Intent result = new Intent();
                result.putExtra("PriceIndex", row.getValueAsInt("PriceIndex").intValue());
                setResult(RESULT_OK, result);
                finish();
            } else {
                EntityData entityData = new EntityData();
                entityData.setValue(new Entity(EntityType.Price.getValue()), "PriceId", row.getValueAsInt("PriceId"));
                WaproMobileApplication app = (WaproMobileApplication) getApplication();
                app.addContainerData(WindowType.PriceCardActivity.getValue(), entityData);
                app.startActivity(WindowType.PriceCardActivity);
                _isDataChanged = true;
            }
        }
    };

    private final View.OnClickListener _addClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((WaproMobileApplication) getApplication()).startActivity(WindowType.PriceEditActivity);
            _isDataChanged = true;
        }
    };
}
