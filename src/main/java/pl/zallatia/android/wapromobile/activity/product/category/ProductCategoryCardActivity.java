/*
 * Displays one product category using the shared dictionary card base. The constructor supplies
 * all of the configuration. The only code specific to categories is loading the entity by id.
 */
package pl.zallatia.android.wapromobile.activity.product.category;

import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.product.DictionaryCardActivity;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductCategory;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

/**
 * Card of one product category (by "CategoryId" in the container data).
 */
public class ProductCategoryCardActivity extends DictionaryCardActivity {

    public ProductCategoryCardActivity() {
        super("Kategoria asortymentowa", "Usuwanie kategorii", "Czy chcesz usunąć wybraną kategorię?", EntityType.ProductCategory, "CategoryId",
                RepositoryType.DataProductCardCategory, WindowType.ProductCategoryCardActivity, WindowType.ProductCategoryEditActivity);
    }

    @Override
    protected ProductCategory find(int id) throws Exception {
        return ProductCategory.find(id);
    }
}
