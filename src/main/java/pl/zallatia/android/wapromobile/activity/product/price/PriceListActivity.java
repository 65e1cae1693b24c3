package pl.zallatia.android.wapromobile.activity.product.price;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.DataRow;

import android.content.Intent;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.product.DictionaryListActivity;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

/**
 * Price dictionary list. Opened by PriceChooseListener it lists the product's prices and returns
 * the tapped row's "PriceIndex"; otherwise a tap opens the price card and the menu adds a price.
 */
public class PriceListActivity extends DictionaryListActivity {

    public PriceListActivity() {
        super("Ceny", "Dodaj cenę", EntityType.Price, "PriceId",
                RepositoryType.PriceList, WindowType.PriceCardActivity, WindowType.PriceEditActivity);
    }

    @Override
    protected void readContainerData() throws Exception {
        // Without container data, _chooseMode and _contextData are left as they are.
        EntityData data = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.PriceList.getValue());
        if (data != null) {
            Entity entity = new Entity(EntityType.Price.getValue());
            // A missing or null flag counts as false.
            _chooseMode = Boolean.TRUE.equals(data.getValue(entity, "ChoosePriceMode"));
            _contextData = (EntityData) data.getValue(entity, "ContextData");
        }
        // Choose mode lists the calculated prices of the product passed in the context data.
        if (_chooseMode)
            _repositoryType = RepositoryType.DataProductCardPrice;
    }

    @Override
    protected void itemClicked(DataRow row) throws Exception {
        if (!_chooseMode) {
            super.itemClicked(row);
            return;
        }
        // Every row of the choose-mode repository must carry "PriceIndex"; a null value cannot be
        // turned into an int here.
        Intent result = new Intent();
        result.putExtra("PriceIndex", row.getValueAsInt("PriceIndex").intValue());
        setResult(RESULT_OK, result);
        finish();
    }
}
