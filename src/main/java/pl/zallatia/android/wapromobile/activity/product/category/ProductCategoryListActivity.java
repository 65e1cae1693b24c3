/*
 * Configures the shared dictionary list base for product categories and overrides nothing. The
 * constructor passes the captions, the entity type, the "CategoryId" key, the ProductCategoryList
 * repository, and the category card and edit window types.
 */
package pl.zallatia.android.wapromobile.activity.product.category;

import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.product.DictionaryListActivity;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

/**
 * Product category dictionary list; the caller refreshes its category combo when this window closes.
 */
public class ProductCategoryListActivity extends DictionaryListActivity {

    public ProductCategoryListActivity() {
        super("Kategorie asortymentowe", "Dodaj kategorię asortymentową", EntityType.ProductCategory, "CategoryId",
                RepositoryType.ProductCategoryList, WindowType.ProductCategoryCardActivity, WindowType.ProductCategoryEditActivity);
    }
}
