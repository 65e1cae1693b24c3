package pl.zallatia.android.wapromobile.activity.product.unit;

import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.product.DictionaryListActivity;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

/**
 * Unit dictionary list; the caller refreshes its unit combos when this window closes.
 */
public class UnitListActivity extends DictionaryListActivity {

    public UnitListActivity() {
        // The key and window types match UnitCardActivity and UnitEditActivity.
        super("Jednostki magazynowania", "Dodaj jednostkę", EntityType.Unit, "UnitId",
                RepositoryType.UnitList, WindowType.UnitCardActivity, WindowType.UnitEditActivity);
    }
}
