/*
 * Builds the wizard first in onCreate. The entry then comes from the edit window's container data,
 * as the first element for _entity, or, when there is none, from the subclass's create. One step
 * binds a Name text box to that entry at position 1, and the subclass's addControls adds more
 * after it. Save persists the entry and finishes with RESULT_OK; End finishes without persisting.
 */
package pl.zallatia.android.wapromobile.activity.product;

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
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * Wizard that adds a product dictionary entry, or edits the one passed in the container data, and
 * saves it to the database. Subclasses give the entry's type, window and title, and a new entry.
 */
public abstract class DictionaryEditActivity extends BaseEditActivity {
    private static final String NameLabel = "Nazwa";

    private final String _title;
    private final Entity _entity;
    private final WindowType _editWindow;
    private Wizard _wizard;
    /**
     * Protected so a subclass's addControls can bind its controls to the same entry.
     */
    protected BasePersistanceEntityElement _item;

    protected DictionaryEditActivity(String title, EntityType entityType, WindowType editWindow) {
        _title = title;
        _entity = new Entity(entityType.getValue());
        _editWindow = editWindow;
    }

    /**
     * The entry to add when none is passed in.
     */
    protected abstract BasePersistanceEntityElement create() throws Exception;

    /**
     * Adds the controls that follow the name; the unit adds its divisible flag.
     */
    protected void addControls(Panel panel) throws Exception {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowTitle(_title);
        // The wizard exists before the try block, so the window has content even if loading the
        // entry fails.
        initializeWizard();

        try {
            EntityData data = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(_editWindow.getValue());
            // When no entry arrives this way, _item is still null and create supplies a new one.
            if (data != null)
                _item = (BasePersistanceEntityElement) data.getFirstElement(_entity);
            if (_item == null)
                _item = create();

            Step step = WizardHelper.createStep(this, _title, _title);
            Panel panel = WizardHelper.createGroupPanel(this);
            WizardHelper.addTextBoxControl(this, panel, 1, _item, "Name", NameLabel, true, true, true);
            // Subclass controls go after the name on the same panel, before the panel joins the
            // step.
            addControls(panel);
            step.addControl(panel, new ControlLayoutInfo(1, null));
            _wizard.addControl(step, new ControlLayoutInfo(1, null));
            // Called once the step, with all its controls, is in the wizard.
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
            // The controls added in onCreate are bound to _item, and _item is what gets persisted;
            // setResult and finish are reached only when persist returns.
            _item.persist();
            setResult(RESULT_OK);
            finish();
        }
    };

    private final OnEndClicked _endClicked = new OnEndClicked() {
        @Override
        public void endClicked(boolean save) throws Exception {
            // The save argument is ignored; nothing is persisted and no result is set.
            _wizard.clear();
            finish();
        }
    };
}
