/*
 * Displays one unit using the shared dictionary card base. The constructor configures it with
 * captions, the Unit entity type, the "UnitId" key, the DataUnitCard repository, and the unit card
 * and edit window types.
 */
package pl.zallatia.android.wapromobile.activity.product.unit;

import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.product.DictionaryCardActivity;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.unit.Unit;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

/**
 * Card of one unit (by "UnitId" in the container data).
 */
public class UnitCardActivity extends DictionaryCardActivity {

    public UnitCardActivity() {
        super("Jednostka magazynowania", "Usuwanie jednostki", "Czy chcesz usunąć wybraną jednostkę?", EntityType.Unit, "UnitId",
                RepositoryType.DataUnitCard, WindowType.UnitCardActivity, WindowType.UnitEditActivity);
    }

    @Override
    protected Unit find(int id) throws Exception {
        return Unit.find(id);
    }
}
