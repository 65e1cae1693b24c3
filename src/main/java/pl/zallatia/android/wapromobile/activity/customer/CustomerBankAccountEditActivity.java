/*
 * Wizard form with one step for creating or editing a customer bank account. onCreate reads
 * AccountId and CustomerId from container data under the edit window key; with an AccountId the
 * existing account is loaded, otherwise a new account is created for CustomerId. The step's text
 * boxes and check box are bound by property name to that account object. On save, if the account
 * is marked default and getDefaultBank returns an account, a dialog asks whether to change the
 * default; every path ends in persist and closing the window.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.KeyboardType;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.Wizard;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseEditActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.CustomerBankAccount;

public class CustomerBankAccountEditActivity extends BaseEditActivity {
    private static final String WizardTitle = "Rachunek bankowy";
    /**
     * The single step reuses the wizard title.
     */
    private static final String StepBaseInformationTitle = WizardTitle;

    private static final String BankNameLabel = "Nazwa banku";
    private static final String AccountNumberLabel = "Numer rachunku";
    private static final String DescriptionLabel = "Opis";
    private static final String IsDefaultLabel = "Rachunek domyślny";
    private static final String BankNumberLabel = "Numer banku";
    /**
     * The %s is filled with the current default account's bank name and bank number.
     */
    private static final String AskToChangeDefaultBankQuestion = "Inny rekord jest aktualnie ustawiony jako domyślny (%s). Czy chcesz to zmienić?";
    private CustomerBankAccount _customerBankAccount;
    private Wizard _wizard;
    /**
     * Created on the first save that needs it and reused on later ones.
     */
    private MessageDialog _dialogAskToChangeDefaultBank;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The wizard is built before the account is loaded; the step is added afterwards because
        // its controls bind to _customerBankAccount.
        setWindowTitle(WizardTitle);
        initializeWizard();

        try {
            WaproMobileApplication application = (WaproMobileApplication) getApplication();
            EntityData contextData = (EntityData) application
                    .getContainerData(WindowType.CustomerBankAccountEdit.getValue());

            Integer customerId = null;
            Integer accountId = null;

            if (contextData != null) {
                Entity entity = new Entity(EntityType.CustomerBankAccount.getValue());
                accountId = (Integer) contextData.getValue(entity, "AccountId");
                customerId = (Integer) contextData.getValue(entity, "CustomerId");
            }

            // A missing AccountId means create mode, and the new account is linked to the passed
            // CustomerId, which may itself be null.
            if (accountId != null) {
                _customerBankAccount = CustomerBankAccount.find(accountId);
            } else {
                _customerBankAccount = new CustomerBankAccount();
                _customerBankAccount.setCustomerId(customerId);
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        try {
            Step baseInformationStep = this.createBaseInformationStep();
            _wizard.addControl(baseInformationStep, new ControlLayoutInfo(1, null));
            // Called after all steps have been added to the wizard.
            _wizard.afterInitialize();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    private void initializeWizard() {

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        _wizard = new Wizard(this);
        _wizard.setMenuCancelIcon(ContextCompat.getDrawable(this, R.drawable.ico_cancel));
        _wizard.setOnSaveClicked(_saveClicked);
        _wizard.setOnEndClicked(_endClicked);
        linearLayout.addView(_wizard);
        setContentView(linearLayout);
    }

    private Step createBaseInformationStep() {
        Step step = WizardHelper.createStep(this, StepBaseInformationTitle, WizardTitle);
        try {
            Panel panel = WizardHelper.createGroupPanel(this);

            // Controls are placed in the panel at positions 1 to 5, each bound to the named
            // property of the account.
            WizardHelper.addTextBoxControl(this, panel, 1, _customerBankAccount,
                    "BankName", BankNameLabel, true, true, true);
            WizardHelper.addTextBoxControl(this, panel, 2, _customerBankAccount,
                    "AccountNumber", AccountNumberLabel, true, true, true).setKeyboardType(KeyboardType.Numeric);
            WizardHelper.addTextBoxControl(this, panel, 3, _customerBankAccount,
                    "BankNumber", BankNumberLabel, false, true, true);
            WizardHelper.addMultiLineTextBoxControl(this, panel, 4, _customerBankAccount,
                    "Description", DescriptionLabel, 3, false);
            WizardHelper.addCheckBoxControl(this, panel, 5, _customerBankAccount,
                    "isDefault", IsDefaultLabel);
            step.addControl(panel, new ControlLayoutInfo(1, null));

        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        return step;
    }

    private OnSaveClicked _saveClicked = new OnSaveClicked() {
        @Override
        public void saveClicked() throws Exception {
            // Saves at once when no default account is returned or this account is not marked
            // default; for example, an unticked "isDefault" saves with no question.
            if (_customerBankAccount.getDefaultBank() == null || !_customerBankAccount.isDefault()) {
                save();
            } else {
                showAskToChangeDefaultBankDialog();
            }
        }
    };

    private void showAskToChangeDefaultBankDialog() throws Exception {
        if (_dialogAskToChangeDefaultBank == null)
            _dialogAskToChangeDefaultBank = new MessageDialog();

        CustomerBankAccount defaultBank = _customerBankAccount.getDefaultBank();
        // The name is followed by a space only when it is present, e.g. name "A" and number null
        // give "A ".
        String bankName = defaultBank.getBankName() != null ? defaultBank.getBankName() + " " : "";
        String bankNumber = defaultBank.getBankNumber() != null ? defaultBank.getBankNumber() : "";

        String questionText = bankName + bankNumber;

        _dialogAskToChangeDefaultBank.createDialog(this, "Ostrzeżenie",
                String.format(AskToChangeDefaultBankQuestion, questionText), R.drawable.toast_warning_ico);
        _dialogAskToChangeDefaultBank.setCancelButtonText("Nie");
        _dialogAskToChangeDefaultBank.setActionButtonText("Tak");
        _dialogAskToChangeDefaultBank.setActionButtonListener(new OnClickListener() {
            @Override
            public boolean onClick(View v) throws Exception {
                // Yes keeps this account as default and saves it.
                CustomerBankAccountEditActivity.this.save();
                return false;
            }
        });
        _dialogAskToChangeDefaultBank.setCancelButtonListener(new OnClickListener() {
            @Override
            public boolean onClick(View v) throws Exception {

                // No clears this account's default flag and still saves, so the existing default
                // is kept.
                _customerBankAccount.setisDefault(false);
                CustomerBankAccountEditActivity.this.save();
                return false;
            }
        });
        _dialogAskToChangeDefaultBank.showDialog();
    }

    private void save() throws Exception {
        // If persist throws, finish is skipped and the exception goes back to the wizard or dialog
        // that called save.
        _customerBankAccount.persist();
        this.finish();
    }

    private OnEndClicked _endClicked = new OnEndClicked() {
        @Override
        public void endClicked(boolean save) {
            // The save argument is ignored: the wizard is cleared and the window closes without
            // persisting.
            _wizard.clear();
            CustomerBankAccountEditActivity.this.finish();
        }
    };
}
