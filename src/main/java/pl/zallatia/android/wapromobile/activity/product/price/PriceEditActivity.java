package pl.zallatia.android.wapromobile.activity.product.price;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.Wizard;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseEditActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dictionary.Price;

/**
 * Wizard that adds a price to the dictionary, or edits the Price passed in the container data, and
 * saves it to the database.
 */
public class PriceEditActivity extends BaseEditActivity {
    private static final String WizardTitle = "Cena";
    private static final String NameLabel = "Nazwa";

    private Wizard _wizard;
    private Price _price;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowTitle(WizardTitle);
        initializeWizard();

        try {
            EntityData data = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.PriceEditActivity.getValue());
            if (data != null)
                _price = (Price) data.getFirstElement(new Entity(EntityType.Price.getValue()));
            if (_price == null)
                _price = new Price();

            Step step = WizardHelper.createStep(this, WizardTitle, WizardTitle);
            Panel panel = WizardHelper.createGroupPanel(this);
            WizardHelper.addTextBoxControl(this, panel, 1, _price, "Name", NameLabel, true, true, true);
            step.addControl(panel, new ControlLayoutInfo(1, null));
            _wizard.addControl(step, new ControlLayoutInfo(1, null));
            _wizard.afterInitialize();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    private void initializeWizard() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _wizard = new Wizard(this);
        _wizard.setMenuCancelIcon(ContextCompat.getDrawable(this, R.drawable.ico_cancel));
        _wizard.setOnSaveClicked(_saveClicked);
        _wizard.setOnEndClicked(_endClicked);
        layout.addView(_wizard);
        setContentView(layout);
    }

    private final OnSaveClicked _saveClicked = new OnSaveClicked() {
        @Override
        public void saveClicked() throws Exception {
            _price.persist();
            setResult(RESULT_OK);
            finish();
        }
    };

    private final OnEndClicked _endClicked = new OnEndClicked() {
        @Override
        public void endClicked(boolean canceled) throws Exception {
            _wizard.clear();
            finish();
        }
    };
}
