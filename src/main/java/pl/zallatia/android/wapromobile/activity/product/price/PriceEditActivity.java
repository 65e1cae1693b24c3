/*
 * Connects prices to the shared dictionary edit base. The constructor passes the title, the Price
 * entity type and this window's type, and create returns a blank Price for a new entry.
 */
package pl.zallatia.android.wapromobile.activity.product.price;

import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.product.DictionaryEditActivity;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dictionary.Price;

/**
 * Wizard that adds or edits a price.
 */
public class PriceEditActivity extends DictionaryEditActivity {

    public PriceEditActivity() {
        super("Cena", EntityType.Price, WindowType.PriceEditActivity);
    }

    @Override
    protected Price create() {
        return new Price();
    }
}
