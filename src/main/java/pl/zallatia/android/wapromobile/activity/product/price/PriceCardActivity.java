/*
 * Displays one price using the shared dictionary card base. The constructor supplies the captions,
 * the Price entity type, the "PriceId" key, the DataPriceCard repository, and the price card and
 * edit window types.
 */
package pl.zallatia.android.wapromobile.activity.product.price;

import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.product.DictionaryCardActivity;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dictionary.Price;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

/**
 * Card of one price (by "PriceId" in the container data).
 */
public class PriceCardActivity extends DictionaryCardActivity {

    public PriceCardActivity() {
        super("Cena", "Usuwanie ceny", "Czy chcesz usunąć wybraną cenę?", EntityType.Price, "PriceId",
                RepositoryType.DataPriceCard, WindowType.PriceCardActivity, WindowType.PriceEditActivity);
    }

    @Override
    protected Price find(int id) throws Exception {
        return Price.find(id);
    }
}
