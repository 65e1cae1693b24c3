/*
 * Edits one line of a financial document in a single-step wizard. On create, the line passed
 * through the application's container data under FinDetailDocumentEdit is copied into a working
 * object that the controls edit. With no such data, a blank line is started, and it takes its
 * currency from the parent document when that currency is not PLN. Saving first checks the amount
 * against the linked bill's or document's gross value. Save, delete and restore all end in
 * ExitDialog, which writes the working copy back into the original object and hands it to the
 * caller through container data.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.TextBox.NumericTextBox;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.Wizard;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseEditActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.Bill;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentBL;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentDetail;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

public class FinancialDocumentDetailsEditActivity extends BaseEditActivity {

    private static final String MenuDocumentDeleteLabel = "Usuń";
    private static final String MenuDocumentNotDeleteLabel = "Przywróć";
    private static final String CurrencyLabel = "Waluta";
    private static final String AmountLabel = "Kwota";
    private static final String RemarksLabel = "Opis";

    private static final String StepBaseInformationTitle = "Pozycja dokumentu";
    private static final String ErrorMsg = "Łączna kwota nie może przekraczać wartości rozrachunku (%.2f)";

    /**
     * Working copy bound to the wizard controls. _orginalDetail is the caller's object (or a fresh
     * one for a new line) and is overwritten only in ExitDialog, so leaving without saving keeps
     * the caller's object unchanged.
     */
    private FinancialDocumentDetail _details;
    private FinancialDocumentDetail _orginalDetail;
    private Wizard _wizard;
    private Step _stepBaseInformation;

    /**
     * Set when no container data was found for the line. It suppresses the delete/restore menu
     * item, since a new line has nothing to delete.
     */
    private boolean _createNew = false;

    private View.OnClickListener _deleteClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            try
            {
                // The amount is reset to the value the line had on entry, so an edit typed before
                // pressing delete is not carried into the deleted line.
                _details.setState(EntityState.Deleted);
                _details.setAmount(new BigDecimal(_orginalDetail.getAmount().doubleValue()));
                ExitDialog();
            }
            catch (Exception e)
            {
                ExceptionHandler.handleException(e);
            }
        }
    };

    private View.OnClickListener _undeleteClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            try
            {
                // A line that already has an id goes back to Changed. One without an id becomes
                // New again, so restoring does not lose its pending insert.
                if (_details.getFinDocDetailId() != null)
                    _details.setState(EntityState.Changed);
                else
                    _details.setState(EntityState.New);
                ExitDialog();
            }
            catch (Exception e)
            {
                ExceptionHandler.handleException(e);
            }
        }
    };

    private OnSaveClicked _saveClicked = new OnSaveClicked() {
        @Override
        public void saveClicked() throws Exception {
            // On a failed check, VldDocDetail has already shown a warning, and the wizard stays
            // open for correction.
            if (VldDocDetail())
                ExitDialog();
        }
    };

    private OnEndClicked _endClicked = new OnEndClicked()
    {
        @Override
        public void endClicked(boolean save) throws Exception {
            // Nothing is put into container data here, so the caller gets no result from a
            // cancelled edit.
            _wizard.clear();
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        initializeWizard();

        try
        {
            _details = new FinancialDocumentDetail();
            // Container data under this key carries the line to edit. Null means a new line is
            // being created.
            EntityData data = (EntityData) ((WaproMobileApplication)getApplication()).getContainerData(WindowType.FinDetailDocumentEdit.getValue());
            if (data != null) {
                // Each element overwrites _orginalDetail and is copied again, so with several
                // elements the last one is the one edited.
                for (IEntityElement entityElement : data.getEntityElementList(new Entity(EntityType.FinancialDocDetail.getValue()))) {
                    _orginalDetail = (FinancialDocumentDetail) entityElement;
                    _details.copy(_orginalDetail);
                }
            } else {
                _orginalDetail = new FinancialDocumentDetail();
                _createNew = true;

                // A new line's defaults come from the parent document's container data. Only the
                // first FinancialDocument element is used.
                data = (EntityData) ((WaproMobileApplication)getApplication()).getContainerData(WindowType.FinDocumentEdit.getValue());
                if (data != null) {
                    List<IEntityElement> finDocumentList = data.getEntityElementList(new Entity(EntityType.FinancialDocument.getValue()));
                    FinancialDocumentBL doc = (finDocumentList.size() > 0) ? (FinancialDocumentBL)finDocumentList.get(0) : null;
                    if (doc != null) {
                        String currencySymbol = doc.getCurrencySymbol();
                        // Currency fields are copied only for a non-null, non-PLN symbol.
                        // Otherwise the new line keeps its own defaults.
                        if ((currencySymbol != null) && (!"PLN".equals(currencySymbol))) {
                            _details.setCurrencyId(doc.getCurrencyId());
                            _details.setCurrencySymbol(currencySymbol);
                            _details.setCurrencyConverter(doc.getCurrencyConverter());
                        }
                    }
                }
            }

            // Built after _details is filled, because the controls bind to its fields and
            // prepareControlsForValues reads its currency symbol.
            _stepBaseInformation = createBaseInformationStep();
            _wizard.addControl(_stepBaseInformation, new ControlLayoutInfo(1, null));

            _wizard.afterInitialize();

            // An existing line gets one menu item that toggles deletion: restore if it is already
            // Deleted, delete otherwise.
            if (!_createNew)
            {
                if (_details.getState() == EntityState.Deleted)
                {
                    MenuItem deleteItem = new MenuItem();
                    deleteItem.setName(MenuDocumentNotDeleteLabel);
                    deleteItem.setImage(getResources().getDrawable(R.drawable.ico_add_circle));
                    deleteItem.setOnClickListener(_undeleteClick);
                    _wizard.addControl(deleteItem, new ControlLayoutInfo(5, 1));
                }
                else
                {
                    MenuItem deleteItem = new MenuItem();
                    deleteItem.setName(MenuDocumentDeleteLabel);
                    deleteItem.setImage(getResources().getDrawable(R.drawable.ico_delete));
                    deleteItem.setOnClickListener(_deleteClick);
                    _wizard.addControl(deleteItem, new ControlLayoutInfo(5, 1));
                }
            }
        }
        catch(Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }
    }

    private void initializeWizard() {
        LinearLayout mainPanel = new LinearLayout(this);
        mainPanel.setOrientation(LinearLayout.VERTICAL);
        mainPanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        _wizard = new Wizard(this);
        _wizard.setMenuCancelIcon(ContextCompat.getDrawable(this, R.drawable.ico_cancel));
        _wizard.setOnSaveClicked(_saveClicked);
        _wizard.setOnEndClicked(_endClicked);

        mainPanel.addView(_wizard);

        setContentView(mainPanel);
    }

    private void ExitDialog()
    {
        // Copying into the original lets the caller's reference see the edits. The same object is
        // then passed back under the RefreshDocument entity.
        _orginalDetail.copy(_details);

        WaproMobileApplication app = Application.getInstance().getApplication();
        EntityData data = new EntityData();

        data.addEntityElement(new Entity(EntityType.RefreshDocument.getValue()), _orginalDetail);
        app.addContainerData(WindowType.FinDetailDocumentEdit.getValue(), data);
        _wizard.clear();

        finish();
    }

    /**
     * Returns false and shows a warning when the payments total, with this line's new amount,
     * would exceed the linked record's gross value. Example: bill gross 100.00, payments 80.00,
     * this stored line previously 30.00. A new amount of 45.00 gives 80 - 30 + 45 = 95 and a
     * balance of 5, which is valid. A new amount of 55.00 gives 105 and a balance of -5, which
     * triggers the warning.
     */
    boolean VldDocDetail() throws Exception
    {
        double totalPayment = 0d;
        double docValue = 0d;

        // A bill id takes precedence. The document is checked only when there is no positive bill
        // id.
        if ((_details.getBillId() != null) && (_details.getBillId() > 0))
        {
            Bill bill = Bill.find(_details.getBillId(), DocumentContextType.FinancialDocument);
            if (bill != null)
            {
                docValue = bill.getWorthGross().doubleValue();
                totalPayment = bill.getWorthPayments().doubleValue();

                // The previous amount is removed only for a line that has an id, so a stored
                // line's old amount is replaced rather than added again.
                if (_details.getFinDocDetailId() != null)
                    totalPayment -= _details.getPrevAmount().doubleValue();

                totalPayment += _details.getAmount().doubleValue();
            }
        }
        else if ((_details.getDocumentId() != null) && (_details.getDocumentId() > 0))
        {
            Document document = Document.find(_details.getDocumentId(), DocumentContextType.FinancialDocument);
            if (document != null)
            {
                docValue = document.getWorthGross().doubleValue();
                totalPayment = document.getWorthPayments().doubleValue();

                // Unlike the bill branch, the previous amount is subtracted whether or not the
                // line has an id.
                totalPayment -= _details.getPrevAmount().doubleValue();
                totalPayment += _details.getAmount().doubleValue();
            }
        }

        // With neither id set, or no record found, both values stay 0 and the balance is 0, so
        // validation passes.
        double balance = docValue - totalPayment;
        balance = SysUtils.zaokr(balance, 2);

        boolean isValid = true;

        // Only a negative balance fails; a balance of exactly 0 (fully paid) is accepted.
        if (balance < 0d)
        {
            isValid = false;
            // The message reports the record's gross value with two decimals, not the overrun.
            showMessageDialog("Ostrzeżenie", String.format(ErrorMsg, docValue),
                null, "OK", R.drawable.toast_warning_ico);
        }

        return isValid;
    }

    private Step createBaseInformationStep() {
        Step step = WizardHelper.createStep(this, StepBaseInformationTitle, StepBaseInformationTitle);
        try {
            Panel groupPanel = WizardHelper.createGroupPanel(this);

            // The combo box writes the selected currency into CurrencyId of _details and displays
            // each entry's Symbol.
            final ComboBox currencyCombo = WizardHelper.addRepositoryComboBoxControl(this, groupPanel, 1,
                    _details, "CurrencyId", RepositoryType.CurrencyList, CurrencyLabel, "Symbol", "CurrencyId", true, null, false);

            // Not bound to any field; its text and visibility are set only by
            // prepareControlsForValues.
            Label rateLabel = WizardHelper.addNumericLabelControl(this, groupPanel, 3, null, null);
            rateLabel.setGravity(Gravity.LEFT);
            rateLabel.setPadding(20, 10, 0, 20);

            // Both amount boxes are bound to _details, so typed values go straight into the
            // working copy.
            final NumericTextBox currencyAmountTextBox = WizardHelper.addNumericTextBoxControl(this, groupPanel, 4, _details,
                    "CurrencyAmount", "Kwota w walucie", true, 2, true, true);
            final NumericTextBox amountTextBox = WizardHelper.addNumericTextBoxControl(this, groupPanel, 10, _details,
                    "Amount", AmountLabel, true, 2, true, true);

            WizardHelper.addMultiLineTextBoxControl(this, groupPanel, 11, _details,
                    "Title", RemarksLabel, 3, true);

            final Label label = rateLabel;
            // The initial layout follows the line's stored symbol. Later changes follow the symbol
            // selected in the combo box.
            prepareControlsForValues(_details.getCurrencySymbol(), label, currencyAmountTextBox, amountTextBox);

            currencyCombo.addOnSelectedChanged(new OnSelectedChanged() {
                @Override
                public void selectedChanged() throws Exception {
                    prepareControlsForValues(currencyCombo.getSelectedText(), label, currencyAmountTextBox, amountTextBox);
                }
            });

            step.addControl(groupPanel, new ControlLayoutInfo(1, null));
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        return step;
    }

    /**
     * Switches the form between foreign-currency and PLN entry. With a non-null, non-PLN symbol,
     * the rate label and the currency-amount box are shown, and the PLN amount box is disabled.
     * With PLN or null, the rate and currency amount are hidden and the amount becomes editable.
     */
    private void prepareControlsForValues(String currencySymbol, Label rateLabel, NumericTextBox currencyAmountTextBox, NumericTextBox amountTextBox) throws Exception {
        if ((currencySymbol != null) && (!"PLN".equals(currencySymbol))) {
            rateLabel.setVisible(true);
            // The rate shown is the line's stored converter value, whichever currency is currently
            // selected.
            rateLabel.setText("Kurs: " + _details.getCurrencyConverter() + " zł");
            amountTextBox.setEnabled(false);
            currencyAmountTextBox.setVisible(true);
        } else {
            rateLabel.setVisible(false);
            amountTextBox.setEnabled(true);
            currencyAmountTextBox.setVisible(false);
        }
    }
}
