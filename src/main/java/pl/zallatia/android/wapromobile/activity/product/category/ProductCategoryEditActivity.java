/*
 * Connects product categories to the shared dictionary edit base. The constructor passes the
 * title, the entity type and this window's type, and create supplies a blank category for a new
 * entry.
 */
package pl.zallatia.android.wapromobile.activity.product.category;

import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.product.DictionaryEditActivity;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductCategory;

/**
 * Wizard that adds or edits a product category.
 */
public class ProductCategoryEditActivity extends DictionaryEditActivity {

    public ProductCategoryEditActivity() {
        super("Kategoria asortymentowa", EntityType.ProductCategory, WindowType.ProductCategoryEditActivity);
    }

    @Override
    protected ProductCategory create() {
        return new ProductCategory();
    }
}
