/*
 * Shows one customer bank account as a read-only card and offers edit and delete from the options
 * menu. onCreate reads AccountId and CustomerId from the application's container data stored under
 * the card window key, loads the account and builds a single page inside a tab control whose tabs
 * are hidden. fillPage fills that page: it moves the shared header into the page, sets the header
 * labels and fills or refreshes the attribute list. fillPage runs from the tab's selection-changed
 * listener, and also from onResume once an edit has been launched. Edit and delete are each gated
 * by an access check, and a confirmed delete marks the account Deleted, saves it and closes the
 * card.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Tab.Tab;
import ZallaTia.Controls.Tab.TabPage;
import ZallaTia.Controls.Tab.TabsStyle;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.control.AttributeList;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.CustomerBankAccount;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.customer.CustomerBankAccountRepository;

public class CustomerBankAccountCardActivity extends BaseActivity {
    /**
     * Title and message of the confirmation dialog that askForDelete shows before deleting.
     */
    private static final String CustomerBankAccountDeleteTitle = "Usuwanie rachunku";
    private static final String CustomerBankAccountDeleteMessage = "Czy chcesz usunąć wybrany rachunek bankowy?";

    /**
     * Page kinds handled by fillPage; getCurrentPage maps the selected tab name to one of them.
     */
    enum PageType {
        DETAIL_PAGE
    }

    /**
     * Name under which the detail page is registered with the tab control and later tested by
     * getCurrentPage.
     */
    private final String PageDetailsName = "DETAIL";

    private static final String MenuCustomerBankAccountEditLabel = "Edytuj";
    /**
     * Item ids are offsets from Menu.FIRST (+300 edit, +301 delete), and onOptionsItemSelected
     * switches on them.
     */
    private static final int MenuCustomerBankAccountEdit = Menu.FIRST + 300;
    private static final String MenuCustomerBankAccountDeleteLabel = "Usuń";
    private static final int MenuCustomerBankAccountDelete = Menu.FIRST + 301;


    /**
     * Pages that have been filled at least once; fillPage uses it to choose between the first
     * fillList and a later refresh.
     */
    private ArrayList<PageType> _pagesFilled = new ArrayList<PageType>();
    private Integer _customerId;
    private Integer _accountId;
    /**
     * Set in onCreate and reloaded in onResume after an edit; stays null when there is no context
     * data or when find throws.
     */
    private CustomerBankAccount _customerBankAccount = null;
    private Tab _tab = null;
    /**
     * Inflated once on first use and then moved between page layouts, never re-inflated.
     */
    private View _customerBankAccountCardHeader = null;
    /**
     * Cleared in onResume so that the bank name and account number labels are read again from the
     * reloaded account.
     */
    private boolean _isHeaderFilled = false;
    /**
     * Set once the edit window has been started; onResume checks it to decide whether to reload.
     */
    private boolean _isDataChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WaproMobileApplication application = (WaproMobileApplication) getApplication();
        // Data the opening screen put under this window's key; when it is null, both ids and the
        // account stay null.
        EntityData contextData = (EntityData) application
                .getContainerData(WindowType.CustomerBankAccountCard.getValue());

        if (contextData != null) {
            Entity entity = new Entity(EntityType.CustomerBankAccount.getValue());
            try {
                _accountId = (Integer) contextData.getValue(entity, "AccountId");
                _customerId = (Integer) contextData.getValue(entity, "CustomerId");
                // Any failure here is passed to the handler and creation continues, so the tab
                // pages are built anyway.
                _customerBankAccount = CustomerBankAccount.find(_accountId);
            } catch (LibraryException le) {
                ExceptionHandler.handleException(le);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
        preapareTabPages();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (_isDataChanged) {
            // Cleared before reloading, so a failed reload is not tried again on every later
            // resume.
            _isDataChanged = false;
            _isHeaderFilled = false;
            try {
                _customerBankAccount = CustomerBankAccount.find(_accountId);
                PageType pageType = getCurrentPage();
                fillPage(pageType, _customerBankAccount);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    }

    /**
     * Places the header into the page's layout, fills the header labels once, then builds or
     * refreshes the page's attribute list from the given account.
     */
    private void fillPage(PageType pageType, CustomerBankAccount customerBankAccount) throws Exception {
        // The header is inflated without a parent; the switch below attaches it to the page
        // layout.
        if (_customerBankAccountCardHeader == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            _customerBankAccountCardHeader = inflater.inflate(R.layout.customer_bank_account_card_header, null);
        }

        // The shared header is moved into the layout of the current page
        LinearLayout parent = (LinearLayout) _customerBankAccountCardHeader.getParent();
        // An Android view can have only one parent, so the header is detached from its previous
        // page before addView would otherwise reject it.
        if (parent != null) {
            parent.removeView(_customerBankAccountCardHeader);
        }

        switch (pageType) {
            case DETAIL_PAGE:
                final LinearLayout customerBankAccountCardDetailLayout = (LinearLayout) findViewById(R.id.customerBankAccountCardDetailLayout);
                // Index 0 puts the header above the page's own content.
                customerBankAccountCardDetailLayout.addView(_customerBankAccountCardHeader, 0);
                ScrollView scrollView = (ScrollView) customerBankAccountCardDetailLayout.getParent();
                // The detail layout sits directly inside a ScrollView, which is reset to the top
                // each time the page is filled.
                scrollView.fullScroll(View.FOCUS_UP);
                break;
        }

        // The labels are written only once per load; onResume resets the flag after an edit so the
        // new values appear.
        if (!_isHeaderFilled) {
            Label customerBankAccountBankNameLabel = (Label) findViewById(R.id.customerBankAccountBankNameLabel);
            customerBankAccountBankNameLabel.setText(customerBankAccount.getBankName());
            customerBankAccountBankNameLabel.setTextSize(14.7f);
            customerBankAccountBankNameLabel.setTypeface(Typeface.BOLD);

            Label customerBankAccountAccountNumberLabel = (Label) findViewById(R.id.customerBankAccountAccountNumberLabel);
            customerBankAccountAccountNumberLabel.setText(customerBankAccount.getAccountNumber());
            customerBankAccountAccountNumberLabel.setTextSize(14.7f);
            customerBankAccountAccountNumberLabel.setTypeface(Typeface.BOLD);

            _isHeaderFilled = true;
        }

        switch (pageType) {
            case DETAIL_PAGE:
                AttributeList attributeList = (AttributeList) findViewById(R.id.customerBankAccountCardDetailList);
                if (attributeList != null) {
                    // The account is wrapped in EntityData under the CustomerBankAccount entity,
                    // which is the form fillList and refresh take.
                    EntityData entityData = new EntityData();
                    Entity entity = new Entity(EntityType.CustomerBankAccount.getValue());
                    entityData.addEntityElement(entity, customerBankAccount);

                    // On a later visit only the values are refreshed; on the first visit the list
                    // is built from the DataCustomerCardBankAccount repository definition, with
                    // its header hidden.
                    if (_pagesFilled.contains(pageType)) {
                        attributeList.refresh(entityData);
                    } else {
                        attributeList.showHeader(false);
                        attributeList.fillList(
                                new RepositoryIdentity(RepositoryType.DataCustomerCardBankAccount.getValue()),
                                1,
                                entityData,
                                true);
                    }
                }
                break;
        }

        // Recorded only after the list has been filled, so a page whose fill threw is built from
        // scratch the next time.
        if (!_pagesFilled.contains(pageType)) {
            _pagesFilled.add(pageType);
        }
    }

    /**
     * Builds the content view: a tab control with hidden tabs and one detail page inflated from
     * its layout, wired to _selectedChanged.
     */
    private void preapareTabPages() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _tab = new Tab(this);
        _tab.addOnSelectedChanged(_selectedChanged);
        _tab.setTabsStyle(TabsStyle.Hidden);
        this.setContentView(_tab);

        TabPage tabPage;
        tabPage = new TabPage(CustomerBankAccountCardActivity.this);
        tabPage.setTitle("Rachunek bankowy");
        tabPage.setIndicator("Szczegóły");
        ScrollView detailView = (ScrollView) inflater.inflate(R.layout.customer_bank_account_card_detail_page, null);
        // The page's scroll view fills the whole tab page.
        detailView.setLayoutParams(new ViewGroup.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        tabPage.addView(detailView);
        try {
            _tab.addPage(PageDetailsName, tabPage);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Fills the page that has just become selected; nothing happens when getCurrentPage finds no
     * known page.
     */
    private OnSelectedChanged _selectedChanged = new OnSelectedChanged() {
        @Override
        public void selectedChanged() throws Exception {
            PageType pageType = getCurrentPage();
            if (pageType != null) {
                fillPage(pageType, _customerBankAccount);
            }
        }
    };

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The edit and delete items are added only when the base class allows the menu; returning
        // true keeps the menu shown.
        if (super.onPrepareOptionsMenu(menu)) {
            addOptionsMenuItems(menu);
        }
        return true;
    }

    private void addOptionsMenuItems(Menu menu) {
        menu.add(1, MenuCustomerBankAccountEdit, Menu.NONE, MenuCustomerBankAccountEditLabel)
                .setIcon(getResources().getDrawable(R.drawable.ico_edit));
        menu.add(1, MenuCustomerBankAccountDelete, Menu.NONE, MenuCustomerBankAccountDeleteLabel)
                .setIcon(getResources().getDrawable(R.drawable.ico_delete));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Edit and delete are consumed here; any other id falls through to the base class.
        boolean defaultBehaviour = true;
        try {
            switch (item.getItemId()) {
                case MenuCustomerBankAccountEdit:
                    editCustomerBankAccount();
                    defaultBehaviour = false;
                    break;
                case MenuCustomerBankAccountDelete:
                    askForDelete();
                    defaultBehaviour = false;
                    break;
            }
            return (defaultBehaviour ? super.onOptionsItemSelected(item) : true);

        } catch (Exception e) {
            ExceptionHandler.handleException(e);
            // Any exception from the handlers is reported and the item is reported as not handled.
            return false;
        }
    }


    /**
     * Checks the KKontrahenciDaneHandlowe right for the given range; when it is denied, the
     * message filled in by the repository is shown as a toast and false is returned.
     */
    private boolean canDoAction(AccessRange accessRange) throws Exception {
        AccessDefinitionRepository repository = new AccessDefinitionRepository(null);
        StringBuffer message = new StringBuffer();
        boolean canDoAction = repository.CheckAccessDefinition(
                AccessCode.KKontrahenciDaneHandlowe, accessRange, null, message);
        if (!canDoAction) {
            showToast(message.toString());
        }
        return canDoAction;
    }

    /**
     * Needs the KModyfikacja right; it passes both ids to the edit window through container data
     * and starts that window.
     */
    private void editCustomerBankAccount() {

        try {
            if (canDoAction(AccessRange.KModyfikacja)) {
                WaproMobileApplication application = (WaproMobileApplication) getApplication();
                EntityData entityData = new EntityData();
                Entity entity = new Entity(EntityType.CustomerBankAccount.getValue());
                entityData.setValue(entity, "AccountId", _accountId);
                entityData.setValue(entity, "CustomerId", _customerId);

                application.addContainerData(WindowType.CustomerBankAccountEdit.getValue(), entityData);
                application.startActivity(WindowType.CustomerBankAccountEdit);
                // Set after the edit window is launched, so that returning here reloads the
                // account and header in onResume.
                _isDataChanged = true;
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Yes-button handler of the delete question; it runs the delete, which checks the access right
     * itself.
     */
    private final OnClickListener _deleteCustomerBankAccountYesClick = new OnClickListener() {
        @Override
        public boolean onClick(View view) {
            deleteCustomerBankAccount();
            return true;
        }
    };

    /**
     * Needs the KUsuwanie right; it saves the account with state Deleted through the repository
     * and then closes the card.
     */
    private void deleteCustomerBankAccount() {
        try {
            if (canDoAction(AccessRange.KUsuwanie)) {
                CustomerBankAccountRepository customerBankAccountRepository = new CustomerBankAccountRepository(null);
                _customerBankAccount.setState(EntityState.Deleted);
                customerBankAccountRepository.modify(_customerBankAccount);
                finish();
            }
        } catch (LibraryException le) {
            ExceptionHandler.handleException(le);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    private void askForDelete() throws Exception {
        // The null argument passes no listener for the negative answer.
        new QuestionDialog().showDialog(this, CustomerBankAccountDeleteTitle,
                CustomerBankAccountDeleteMessage, _deleteCustomerBankAccountYesClick, null);
    }

    /**
     * The detail page is the only known page; null is returned when its tab is not selected.
     */
    private PageType getCurrentPage() {
        if (_tab.isTabSelected(PageDetailsName)) {
            return PageType.DETAIL_PAGE;
        }
        return null;
    }
}
