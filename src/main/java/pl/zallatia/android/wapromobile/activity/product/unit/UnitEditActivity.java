package pl.zallatia.android.wapromobile.activity.product.unit;

import ZallaTia.Controls.Panel;

import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.product.DictionaryEditActivity;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.unit.Unit;

/**
 * Wizard that adds or edits a unit, with its divisible flag.
 */
public class UnitEditActivity extends DictionaryEditActivity {
    private static final String DivisibleLabel = "Czy podzielna ";

    public UnitEditActivity() {
        super("Jednostka magazynowania", EntityType.Unit, WindowType.UnitEditActivity);
    }

    @Override
    protected Unit create() throws Exception {
        // A new unit starts as not divisible, so the unit card can always show the flag.
        Unit unit = new Unit();
        unit.setDivisible(false);
        return unit;
    }

    @Override
    protected void addControls(Panel panel) throws Exception {
        // Binds the check box to the unit's "Divisible" property at position 2 of the panel.
        WizardHelper.addCheckBoxControl(this, panel, 2, _item, "Divisible", DivisibleLabel);
    }
}
