/*
 * Shows one customer contact read-only on a single page of a tab control whose tab strip is
 * hidden: a header with the contact's name and position above an attribute list, plus Edit and
 * Delete menu items. onCreate reads the contact and customer ids from the application's container
 * data under the card window key, loads the contact and builds the page; when the tab reports a
 * selection change, fillPage fills that page. Editing passes the same ids to the edit window and
 * sets a flag, so onResume reloads the contact and refills the page. Deleting asks for
 * confirmation, then marks the contact Deleted, saves it through the repository and closes the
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
import android.widget.ScrollView;

import java.util.ArrayList;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.control.AttributeList;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.CustomerContact;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.customer.CustomerContactRepository;
import pl.zallatia.android.wapromobile.utils.BinaryService;

public class CustomerContactCardActivity extends BaseActivity {

    private static final int MenuCustomerContactEdit = Menu.FIRST + 200;
    private static final int MenuCustomerContactDelete = Menu.FIRST + 201;

    private Integer _contactId;
    private Integer _customerId;

    /**
     * Key the only page is registered under in preapareTabPages and tested in getCurrentPage; both
     * uses must match.
     */
    private final String PageDetailsName = "DETAIL";

    enum PageType {
        DETAIL_PAGE;
    }

    /**
     * Pages whose attribute list has had its first full fill; fillPage uses this to choose a cheap
     * refresh over fillList.
     */
    private ArrayList<PageType> _pagesFilled = new ArrayList<PageType>();
    private CustomerContact _customerContact = null;
    private Tab _tab = null;
    /**
     * Inflated once in fillPage and moved into the current page layout on every fill.
     */
    private View _customerContactCardHeader = null;//paski z nazwiskiem i stanowiskiem osoby kontaktowej

    /**
     * Header labels are written only while this is false; onResume resets it after an edit so a
     * changed name or position shows.
     */
    private boolean _isHeaderFilled = false;
    /**
     * Set when the edit window is launched; onResume clears it and reloads the contact once.
     */
    private boolean _isDataChanged = false;
    private OnSelectedChanged _selectedChanged = new OnSelectedChanged() {
        @Override
        public void selectedChanged() throws Exception {
            // Null when the detail page is not the selected one, and then nothing is filled.
            PageType pageType = getCurrentPage();
            if (pageType != null) {
                fillPage(pageType, _customerContact);
            }
        }
    };
    private AttributeList _contactAttributesList = null;

    private QuestionDialog _closeQuestionDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setDisplayHomeAsUpEnabled(true);

        WaproMobileApplication wapro = (WaproMobileApplication)getApplication();
        // If the caller stored no data here, both ids and the contact stay null.
        EntityData data = (EntityData)wapro.getContainerData(WindowType.CustomerContactCard.getValue());
        if(data != null){
            Entity entity = new Entity(EntityType.CustomerContact.getValue());
            try {
                _contactId = (Integer)data.getValue(entity, "ContactId");
                _customerId = (Integer)data.getValue(entity, "CustomerId");
                _customerContact = CustomerContact.find(_contactId);
            } catch (LibraryException e) {
                ExceptionHandler.handleException(e);
            }
            catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
        // Runs even when loading failed, because exceptions above are only reported.
        preapareTabPages();
    }

    @Override
    public void onResume() {
        super.onResume();
        // False on the first resume after onCreate, so a normal start does not reload here; only a
        // return from editing does.
        if(_isDataChanged){
            _isDataChanged = false;
            _isHeaderFilled = false;
            try {
                // Reloaded from storage so that values saved in the edit window replace the copy
                // loaded in onCreate.
                _customerContact = CustomerContact.find(_contactId);
                fillPage(getCurrentPage(), _customerContact);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    }

    private void fillPage(PageType pageType, CustomerContact customerContact) throws Exception{
        if (_customerContactCardHeader == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            _customerContactCardHeader = inflater.inflate(R.layout.customer_contact_card_header, null);
        }

        // A view can have only one parent, so the header is detached from its previous layout
        // before addView; otherwise Android throws IllegalStateException on a second fill.
        LinearLayout v = (LinearLayout) _customerContactCardHeader.getParent();
        if (v != null) {
            v.removeView(_customerContactCardHeader);
        }

        LinearLayout layoutMain = null;
        switch (pageType) {
            case DETAIL_PAGE:
                layoutMain = (LinearLayout) findViewById(R.id.customerContactCardDetailLayout);
                // Index 0 keeps the header above the attribute list, which is appended after it.
                layoutMain.addView(_customerContactCardHeader, 0);
                ScrollView sv = (ScrollView) layoutMain.getParent();
                // Each fill starts the page scrolled to the top.
                sv.fullScroll(View.FOCUS_UP);
                break;
        }

        if (!_isHeaderFilled) {
            Label labelName = (Label) findViewById(R.id.customerContactNameLabel);
            // Last name comes first, e.g. last "Smith" and first "John" give "Smith John".
            labelName.setText(customerContact.getLastName() + " " + customerContact.getFirstName());
            labelName.setTextSize(14.7f);
            labelName.setTypeface(Typeface.BOLD);

            Label labelPosition = (Label) findViewById(R.id.customerContactPosition);
            labelPosition.setText(customerContact.getPosition());
            labelPosition.setTextSize(12);
            labelPosition.setTypeface(Typeface.BOLD);
            _isHeaderFilled = true;
        }

        switch(pageType) {
            case DETAIL_PAGE:
                // Created and added only once, so repeated fills reuse the same list instead of
                // stacking new ones.
                if (_contactAttributesList == null) {
                    layoutMain.addView(_contactAttributesList = new AttributeList(this, BinaryService.getInstance()));
                }
                break;
        }

        if (_contactAttributesList != null) {
            EntityData elements = new EntityData();
            elements.addEntityElement(new Entity(EntityType.CustomerContact.getValue()), customerContact);
            // After the first fill only refresh is called with the new entity data; the first fill
            // hides the list header and builds rows from the contact repository definition.
            if(_pagesFilled.contains(pageType)){
                _contactAttributesList.refresh(elements);
            }
            else{
                _contactAttributesList.showHeader(false);
                _contactAttributesList.fillList(new RepositoryIdentity(RepositoryType.DataCustomerCardContact.getValue()), 1, elements, true);
            }


        }

        // The contains check keeps each page in the list at most once.
        if (!_pagesFilled.contains(pageType)) {
            _pagesFilled.add(pageType);
        }
    }

    /**
     * Builds the tab as the content view with its strip hidden, and registers one page that holds
     * the detail layout inflated from resources. The selection listener is attached before the
     * page is added.
     */
    private void preapareTabPages() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        _tab = new Tab(this);
        _tab.addOnSelectedChanged(_selectedChanged);
        _tab.setTabsStyle(TabsStyle.Hidden);
        setContentView(_tab);

        View v;
        TabPage detailPage = new TabPage(this);
        detailPage.setTitle("Osoba kontaktowa");
        detailPage.setIndicator("Szczegóły");

        v = inflater.inflate(R.layout.customer_contact_card_detail_page, null);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        detailPage.addView(v);

        try {
            _tab.addPage(PageDetailsName, detailPage);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Items are added only when the base class allows a menu; the result is true in every
        // case.
        if (super.onPrepareOptionsMenu(menu)) {
            menu.add(Menu.FIRST, MenuCustomerContactEdit, 0, "Edytuj").setIcon(getResources().getDrawable(R.drawable.ico_edit));
            menu.add(Menu.FIRST, MenuCustomerContactDelete, 0, "Usuń").setIcon(getResources().getDrawable(R.drawable.ico_delete));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try{
            switch (item.getItemId()){

                case MenuCustomerContactEdit:
                    // The application-wide flag is set as soon as the call returns, whether or not
                    // access was granted.
                    editCustomerContact();
                    ((WaproMobileApplication)getApplication()).isContactDataChanged = true;
                    return true;

                case MenuCustomerContactDelete:
                    askForDelete();
                    ((WaproMobileApplication)getApplication()).isContactDataChanged = true;
                    return true;

                default:
                    return super.onOptionsItemSelected(item);
            }
        }  catch (Exception e){
            ExceptionHandler.handleException(e);
            return false;
        }
    }

    /**
     * Checks the modify right for customers; the check writes its refusal text into the buffer,
     * which is shown as a toast. On success the ids go to the edit window through container data
     * and _isDataChanged makes onResume reload.
     */
    private void editCustomerContact() throws Exception{
        AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
        StringBuffer errorMessageBuffer = new StringBuffer();
        boolean isEditAllowed = accessDefinitionRepository.CheckAccessDefinition(
                AccessCode.KKontrahenci, AccessRange.KModyfikacja, null, errorMessageBuffer);
        if (isEditAllowed) {
            WaproMobileApplication wm = (WaproMobileApplication)getApplication();
            EntityData data = new EntityData();
            Entity entity = new Entity(EntityType.CustomerContact.getValue());
            data.setValue(entity, "ContactId", _contactId);
            data.setValue(entity, "CustomerId", _customerId);
            wm.addContainerData(WindowType.CustomerContactEdit.getValue(), data);
            wm.startActivity(WindowType.CustomerContactEdit);
            _isDataChanged = true;
        }
        else {
            showToast(errorMessageBuffer.toString());
        }
    }

    /**
     * finish runs only after modify succeeds; on an exception the card stays open with the contact
     * already marked Deleted in memory.
     */
    private void deleteCustomerContact(){
        try{
            CustomerContactRepository customerContactRepository = new CustomerContactRepository(null);
            _customerContact.setState(EntityState.Deleted);
            customerContactRepository.modify(_customerContact);
            this.finish();

        }catch (LibraryException e) {
            ExceptionHandler.handleException(e);
        }catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    private void askForDelete() throws Exception {
        // The dialog object is created once and reused for later deletes.
        if (_closeQuestionDialog == null) {
            _closeQuestionDialog = new QuestionDialog();
        }

        // Only the Yes listener is given; with null for No, cancelling leaves the contact
        // untouched.
        _closeQuestionDialog.showDialog(this, "Usuwanie kontaktu", "Czy chcesz usunąć wybrany kontakt?", _deleteCustomerContactYesClick, null);
    }

    private final OnClickListener _deleteCustomerContactYesClick = new OnClickListener() {

        @Override
        public boolean onClick(View v) {
            deleteCustomerContact();
            // Returning true follows the dialog listener contract; deletion has already closed the
            // card by this point.
            return true;
        }
    };

    /**
     * Only one page exists, so any other selection state maps to null.
     */
    private PageType getCurrentPage(){
        return _tab.isTabSelected(PageDetailsName)?PageType.DETAIL_PAGE:null;
    }
}
