/*
 * Lets the user choose, one customer at a time, which e-mail addresses receive that customer's
 * selected documents, then passes the documents that have addresses on to the printer-options
 * window. onCreate reads a list of DocumentCube objects from the application's container data.
 * loadData groups those cubes by customer id into lists of EmailContact with starting check
 * states, and fillData draws checkboxes for the customer at NextCustomerPosition. Checkbox changes
 * are mirrored in checkedMailAddress, which saveMails copies into the shown customer's cubes
 * before Back or Next moves on. createView must run before fillData because it creates the labels,
 * list panel and buttons that fillData uses.
 */
package pl.zallatia.android.wapromobile.activity.email;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonStyle;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonsFactory;
import ZallaTia.Controls.Buttons.Bottom.TextBottomButtons;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Header;
import ZallaTia.Controls.HorizontalSpacer;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.ScrollPanel;
import ZallaTia.Controls.VerticalSpacer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.CustomerContact;
import pl.zallatia.android.wapromobile.entity.email.EmailContact;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.utils.BinaryService;
import pl.zallatia.android.wapromobile.utils.Mail.DocumentCube;
import pl.zallatia.android.wapromobile.utils.Mail.MailExtractor;

public class EmailChooserActivity extends BaseActivity {
	private static final String EmailChooserTitleText = "Wybór adresatów e-maila";
	private static final String DESCRIPTION = "wysyłka mailowa dokumentów";
	private static final String MAIL_EMPTY = "<brak>";
	private static final String MSG_CANNOT_EMAIL = "Nie wybrałeś żadnego adresu e-mail. Dokumenty tego kontrahenta nie zostaną wysłane. Czy kontunuować?";
	private static final String NEXT = "Dalej";
	private static final String BACK = "Wstecz";
	private static final String CUSTOMER_MAIL = "Adresy firmowe";
	private static final String messageCannotEditDocument = "Nie można edytować usuniętego kontrahenta.";

	/**
	 * Request codes passed to startActivityForResult; onActivityResult reloads and redraws only
	 * for these three, and only on RESULT_OK.
	 */
	private static final int ADD_CONTACT = 0;
	private static final int EDIT_CONTACT = 1;
	private static final int EDIT_CUSTOMER = 3;
	
	public static final int DescriptionLines = 2;
	public static final float TitleSize = 14.7f;
	public static final float DescriptionSize = 12f;

	public static final int TitleColor = Color.rgb(0, 0, 0);
	private static final int BackgroundYellowColor = Color.rgb(255, 247, 222); 
	public static final int DescriptionColor = Color.rgb(102, 102, 102);
	

	/**
	 * Documents chosen for mailing, each carrying a customer id and, once saved, the addresses
	 * picked for it; several cubes may share one customer.
	 */
	private List<DocumentCube> documentCubeList = null;
	/**
	 * Customer id to that customer's company and contact addresses, each address marked checked or
	 * not; rebuilt from scratch on every loadData call.
	 */
	private HashMap<Integer,List<EmailContact>> customersMailList = null;
	/**
	 * Customer ids in the order their first cube appears; NextCustomerPosition indexes into this
	 * list. It is only appended to by loadData(false), so reloads keep the order.
	 */
	private List<Integer> customers =  new ArrayList<Integer>();
	private int NextCustomerPosition;
	
	private Label nameLabel;
	private Label descriptionLabel;
	private Panel mailListPanel;

	/**
	 * Addresses currently ticked for the displayed customer; fillData replaces it with a new list
	 * and refills it as checked boxes are created.
	 */
	private List<String> checkedMailAddress = null;
	/**
	 * Id of the customer on screen; fillData sets it and ifChecked compares against it to decide
	 * whether the on-screen selection or the saved cube addresses apply.
	 */
	Integer actualCustomerId = null;
	
	private TextBottomButtons buttons;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDisplayHomeAsUpEnabled(true);
		try {
			// The calling window stores its data in the application container under this window's
			// key; without it nothing is built.
			final WaproMobileApplication waproMobileApplication = (WaproMobileApplication) this.getApplication();
			EntityData entityData = (EntityData) waproMobileApplication.getContainerData(WindowType.EmailChooser.getValue());
			if (entityData != null) {
				Entity entity = new Entity(EntityType.DocumentList.getValue());
				if (entityData.isEntityValueFromDataCollection("ListCheckedDoc", entity)){
					this.documentCubeList = (List<DocumentCube>) entityData.getValue(entity, "ListCheckedDoc");
					};
				this.createView();
				this.loadData(false);
				// Done after loadData, which does not read the position, so the first customer is
				// shown.
				this.NextCustomerPosition = 0;
				this.fillData();
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * Rebuilds the address list for the customer at NextCustomerPosition, with one gray header and
	 * one group row per contact name. Addresses arrive sorted, so consecutive entries with the
	 * same contact name are stacked inside the group panel created for the first of them.
	 */
	private void fillData() throws Exception {
		setWindowTitleName();
		this.mailListPanel.removeAllViews();
		// Reset before any checkbox is built, because addCheckBox adds every pre-checked address
		// to this list; the check flags therefore come from the last loadData, not from earlier
		// clicks.
		this.checkedMailAddress = new ArrayList<>();
		
		Panel parent = null;
		String previousContactName = "";
		// Cleared first so that, when the map is empty, the screen belongs to no customer.
		actualCustomerId=null;
		
		if (this.customersMailList != null && this.customersMailList.size() > 0) {
			actualCustomerId = this.customers.get(this.NextCustomerPosition);
			Customer customer = Customer.find(actualCustomerId);
			this.nameLabel.setText(customer != null ? customer.getName() : "");
			this.descriptionLabel.setText(DESCRIPTION);
			
			for (EmailContact m : this.customersMailList.get(actualCustomerId)) {
				// Same contact name as the previous entry: add the address below the previous one
				// in the existing group instead of starting a new header.
				if (previousContactName.compareTo(m.getContactName()) == 0) {
					if (parent != null) {
						this.addVerticalSpacer(parent);
						Panel mailPanel = this.addCheckBoxPanel(m);
						parent.addView(mailPanel);
					}
				} else {
					this.addTitle(m.getContactName());
					Panel mailPanel = this.addCheckBoxPanel(m);
					parent = this.createGroupMail(m, mailPanel);	
				}
				previousContactName = m.getContactName();
			}
		}
	}

	/**
	 * Decides the starting check state of one address. For the customer on screen, an address
	 * ticked there stays ticked. On a first load, company addresses (type 1) are ticked, and
	 * contact addresses (type 2) are ticked when def is true. For other customers the addresses
	 * saved in the cube decide, and the type rules apply again when reload is false or nothing is
	 * saved. Example: reload true, saved {"a@x"}, company address "b@x": false; with saved null it
	 * is true.
	 */
	private boolean ifChecked(String email, String[] mails, int contactType, boolean reload, Integer customerID, boolean def) {
		boolean result = false;

		// Reference comparison of two Integer objects; actualCustomerId is null during the first
		// load, so that load always takes the else branch.
		if (customerID == actualCustomerId) {
			if ((checkedMailAddress != null) && containElement(email))
				return true;
			
			if ((contactType == 1) && (reload == false))
				return true;

			if ((contactType == 2) && (reload == false)&& (def))
				return true;
		} else {
			if (mails!=null){
				if (containElement(mails, email)) {
					result = true;
				}
			}
			if ((contactType == 1) && ((reload == false) || (mails == null)))
				result = true;

			if ((contactType == 2) && ((reload == false) || (mails == null))&& (def))
				result = true;
		}

		return result;
	}

	
	
	/**
	 * Linear search of the live selection using exact, case-sensitive string comparison.
	 */
	private boolean containElement(String element){
		boolean result = false;
		
		for (String m : checkedMailAddress) {
			if (m.compareTo(element) == 0) {
				result = true;
				break;
			}
		}		
		return result;
	}

	/**
	 * Same search over a saved address array; the parameter hides the field of the same name.
	 */
	private boolean containElement(String[] checkedMailAddress, String element){
		boolean result = false;
		
		for (String m : checkedMailAddress) {
			if (m.compareTo(element) == 0) {
				result = true;
				break;
			}
		}		
		return result;
	}
	
	/**
	 * Builds customersMailList from documentCubeList, one entry per distinct customer id, so the
	 * first cube of a customer decides which saved addresses are used. With reload false it also
	 * fills the customers order list; with reload true the order and position are kept.
	 */
	private void loadData(boolean reload) throws Exception {
		this.customersMailList = new HashMap<Integer, List<EmailContact>>();

		int actualCustomerPosition = 0;

		for (DocumentCube cube : this.documentCubeList) {
			if (this.customersMailList.containsKey(cube.getCustomerId()) == false) {
				List<EmailContact> emailContactList = new ArrayList<EmailContact>();
				Customer customer = Customer.find(cube.getCustomerId());

				boolean customerDefined = false;
				if (customer != null) {
					// A missing or blank company address is replaced on the customer object by a
					// placeholder, which then goes through the same extraction and validation as a
					// real address.
					if ((customer.getEmail() == null) || (customer.getEmail().trim().compareTo("") == 0))
						customer.setEmail(MAIL_EMPTY);

					List<String> extractedMails = MailExtractor.extractMails(customer.getEmail());
					String contactName = CUSTOMER_MAIL;

					for (String mailItem : extractedMails) {
						boolean isValidMail = EntityValidationHelper.validateEmailAddress(mailItem);
						// Invalid addresses are never pre-checked, whatever ifChecked says.
						boolean ifCheckedMail = (isValidMail && ifChecked(mailItem, cube.getMails(), 1, reload, cube.getCustomerId(), false));

						emailContactList.add(new EmailContact(mailItem, 1, contactName, cube.getCustomerId(), ifCheckedMail));

						if (ifCheckedMail) {
							// Remembers that at least one company address is ticked; the default
							// contact's addresses are then left unticked.
							customerDefined = true;
						}
					}
				}

				List<CustomerContact> contacts = CustomerContact.getCustomerContactList(cube.getCustomerId());

				for (CustomerContact contact : contacts) {
					List<String> extractedMails = MailExtractor.extractMails(contact.getEmail());
					boolean ifDefaultMail = contact.isDefault();
					// The default contact is pre-selected only as a fallback when no company
					// address was ticked.
					boolean def = ((customerDefined == false) && (ifDefaultMail));

					for (String email : extractedMails) {
						boolean ifCheckedMail = ifChecked(email, cube.getMails(), 2, reload, cube.getCustomerId(),def);
						emailContactList.add(new EmailContact(email, 2,contact.getFirstName(),contact.getLastName(), contact.getContactId(), ifCheckedMail));
					}
				}

				// Orders addresses by last name, ignoring case; Collections.sort is stable, so
				// entries with equal last names keep the order in which they were added.
				Collections.sort(emailContactList, new Comparator<EmailContact>() {
					public int compare(EmailContact first, EmailContact second) {
						return first.getLastName().toLowerCase().compareTo(second.getLastName().toLowerCase());
					}
				});

				this.customersMailList.put(cube.getCustomerId(), emailContactList);
				// On reload the customer list already holds every id, so adding again would
				// duplicate entries and shift positions.
				if (reload == false) {
					this.customers.add(actualCustomerPosition, cube.getCustomerId());
					actualCustomerPosition++;
				}
			}
		}
	}

	/**
	 * Builds the static screen top to bottom: title panel, scrolling address list, add-contact
	 * row, then the Back/Next buttons.
	 */
	private void createView() throws Exception {
		LinearLayout layout = this.createContentLayout();

		this.createMainPanel(layout);
		this.addScrollList(layout); 
		this.addContactPerson(layout);
		this.initializeButtons(layout);

		this.setContentView(layout);
	}

	private LinearLayout createContentLayout() {
		LinearLayout layout = new LinearLayout(this);

		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		return layout;
	}

	/**
	 * Puts the 1-based position and customer count in the title; at position 0 of 3 customers it
	 * ends with a tab and "(1/3)".
	 */
	private void setWindowTitleName() {
		final String Delimiter = "\t";
		final String Slash = "/";
		final String ClosedParenthesis = ")";
		final String OpenedParenthesis = "(";

		String counterValue = (this.NextCustomerPosition + 1) + Slash + this.customers.size();
		String title = EmailChooserTitleText + Delimiter + OpenedParenthesis + counterValue + ClosedParenthesis;

		super.setWindowTitle(title);
	}

	private void addScrollList(LinearLayout layout) {
		ScrollPanel scrollPanel = new ScrollPanel(this);
		// Weight 1.0 lets the list take all height left between the title panel and the bottom
		// rows.
		scrollPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f));

		this.mailListPanel = new Panel(this);
		this.mailListPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		this.mailListPanel.setOrientation(Panel.VERTICAL);

		scrollPanel.addView(this.mailListPanel);
		layout.addView(scrollPanel);

	}

	private void addTitle(String text) {
		Header header = new Header(this);
		header.setStyle(BackgroundStyle.WaproGray);
		header.setEllipsize(TextUtils.TruncateAt.END);
		header.setTextValue(text);

		this.mailListPanel.addView(header);
	}

	/**
	 * Adds one row to the list: a weighted vertical panel holding the address checkboxes and, on
	 * the right, an icon that opens the customer (section 1) or the contact (otherwise). Returns
	 * the inner panel so fillData can stack further addresses of the same contact into it.
	 */
	private Panel createGroupMail(EmailContact emailContact, Panel mailPanel) {
		Panel mailGroupPanel = new Panel(this);
		mailGroupPanel.setOrientation(LinearLayout.HORIZONTAL);
		mailGroupPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mailGroupPanel.setPadding(DisplayMeasure.getInstance().scalePixelLength(5), 0, 0, DisplayMeasure.getInstance().scalePixelLength(5));

		Panel mailElementPanel = new Panel(this);
		mailElementPanel.setOrientation(LinearLayout.VERTICAL);
		mailElementPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		mailElementPanel.setMargin(new OffsetValue(0, 0, DisplayMeasure.getInstance().scalePixelLength(5), 0));
		mailGroupPanel.addView(mailElementPanel);
		mailElementPanel.addView(mailPanel);

		ImageView icon = new ImageView(this);
		icon.setOnClickListener(this.clickImage);
		// The EmailContact travels on the icon's tag; clickImage reads its section and id from
		// there.
		icon.setTag(emailContact);
		icon.setScaleType(android.widget.ImageView.ScaleType.CENTER);
		int imageResource = emailContact.getSection() == 1 ? R.drawable.ico_header_customer : R.drawable.ico_call_person;
		icon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		icon.setImageResource(imageResource);
		icon.setPadding(DisplayMeasure.getInstance().scalePixelLength(8), 0, DisplayMeasure.getInstance().scalePixelLength(8), 0);
		Panel iconPanel = new Panel(this);
		iconPanel.setOrientation(Panel.VERTICAL);
		iconPanel.setGravity(Gravity.CENTER);
		iconPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
		iconPanel.addView(icon);
		this.addHorizontalSpacer(mailGroupPanel);
		mailGroupPanel.addView(iconPanel);

		this.mailListPanel.addView(mailGroupPanel);
		return mailElementPanel;
	}

	/**
	 * Section 2 entries are contact persons and open the contact editor by contact id; any other
	 * section opens the editor for the displayed customer.
	 */
	private View.OnClickListener clickImage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (((EmailContact) v.getTag()).getSection() == 2) {
				final Integer contactId = ((EmailContact) v.getTag()).getId();
				editCustomerContact(contactId);
			} else {
				try {
					editCustomer();
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}
			}
		}
	};

	/**
	 * Mirrors a checkbox change in checkedMailAddress; checking appends the text and unchecking
	 * removes its first occurrence if present.
	 */
	private void addMailAddressToList(boolean checkedRadioButton, String text) {
		if (checkedRadioButton) {
			this.checkedMailAddress.add(text);
		} else {
			if (this.checkedMailAddress.contains(text))
				this.checkedMailAddress.remove(text);
		}
	}

	/**
	 * Passes the contact and customer ids to the contact editor through the application container;
	 * its result arrives in onActivityResult under EDIT_CONTACT.
	 */
	private void editCustomerContact(Integer contactId) {
		WaproMobileApplication waproApplication = (WaproMobileApplication) getApplication();
		EntityData entityData = new EntityData();
		Entity customerContactEntity = new Entity(EntityType.CustomerContact.getValue());
		entityData.setValue(customerContactEntity, "ContactId", contactId);
		entityData.setValue(customerContactEntity, "CustomerId", this.actualCustomerId);

		waproApplication.addContainerData(WindowType.CustomerContactEdit.getValue(), entityData);
		waproApplication.startActivityForResult(this, WindowType.CustomerContactEdit, EDIT_CONTACT);
	}

	/**
	 * Opens the customer editor only for an existing, not deleted customer and only when the
	 * access check for modifying customers passes; otherwise a toast shows the reason. Nothing
	 * happens if the customer cannot be found.
	 */
	private void editCustomer() throws Exception {
		Customer customer = Customer.find(this.actualCustomerId);
		if (customer != null) {
			boolean isRemoved = customer.IsDeleted();
			if (isRemoved == false) {
				AccessDefinitionRepository accessDefinition = new AccessDefinitionRepository(null);
				StringBuffer sb = new StringBuffer();
				// The StringBuffer receives the refusal message that is shown when access is
				// denied.
				boolean accessResult = accessDefinition.CheckAccessDefinition(AccessCode.KKontrahenci, AccessRange.KModyfikacja, null, sb);
				if (accessResult) {
					WaproMobileApplication waproApplication = (WaproMobileApplication) getApplication();
					EntityData entityData = new EntityData();
					Entity contractorEntity = new Entity(EntityType.Customer.getValue());
					entityData.setValue(contractorEntity, "CustomerId", this.actualCustomerId);
					waproApplication.addContainerData(WindowType.CustomerEdit.getValue(), entityData);
					waproApplication.startActivityForResult(this, WindowType.CustomerEdit, EDIT_CUSTOMER);
				} else {
					super.showToast(sb.toString());
				}
			} else {
				super.showToast(messageCannotEditDocument);
			}
		}
	}
	
	/**
	 * Wraps one address checkbox in a full-width weighted panel, using the contact's address,
	 * validity and check state.
	 */
	private Panel addCheckBoxPanel(EmailContact emailContact){
		Panel mailPanel = new Panel(this);
		mailPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		mailPanel.setOrientation(Panel.VERTICAL);
		mailPanel.setPadding(0, 0, DisplayMeasure.getInstance().scalePixelLength(1), 0);		
		mailPanel.addView(addCheckBox(emailContact.getMail(), emailContact.isValidMail(), emailContact.isChecked()));
		return mailPanel;
	}

	/**
	 * Creates one address checkbox; invalid addresses are disabled and marked with a warning icon
	 * so they cannot be selected.
	 */
	private CheckBox addCheckBox(CharSequence text, boolean validEmail, boolean ifChecked) {
		CheckBox checkBox = new CheckBox(this);
		checkBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		checkBox.setTextSize(DescriptionSize);
		checkBox.setEllipsize(TextUtils.TruncateAt.END);

		checkBox.setText(text);
		// Checked before the listener is attached, so this call does not reach checkControl; the
		// explicit add below records the address exactly once.
		checkBox.setChecked(ifChecked);
		checkBox.setEnabled(validEmail);
		checkBox.setOnCheckedChangeListener(this.checkControl);
		if (validEmail == false) {
			checkBox.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_warning_box, 0);
		}
		if (ifChecked)
			this.addMailAddressToList(ifChecked, (String) text);

		return checkBox;
	}

	private void addHorizontalSpacer(Panel parent) {
		parent.addView(new HorizontalSpacer(this));
	}

	private void addVerticalSpacer(Panel parent) {
		parent.addView(new VerticalSpacer(this));
	}

	/**
	 * Shared by every address checkbox; uses the checkbox text, which is the address itself, as
	 * the list entry.
	 */
	private CompoundButton.OnCheckedChangeListener checkControl = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			String email = (String) buttonView.getText();
			addMailAddressToList(isChecked, email);
		}
	};

	private View.OnClickListener onButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			addCustomerContact();
		}

	};

	/**
	 * Opens the contact editor with only the current customer id, creating a new contact; on
	 * RESULT_OK the list is reloaded.
	 */
	private void addCustomerContact() {
		WaproMobileApplication waproApplication = Application.getInstance().getApplication();
		EntityData entityData = new EntityData();
		Entity customerContactEntity = new Entity(EntityType.CustomerContact.getValue());
		entityData.setValue(customerContactEntity, "CustomerId", this.actualCustomerId);
		waproApplication.addContainerData(WindowType.CustomerContactEdit.getValue(), entityData);
		waproApplication.startActivityForResult(this, WindowType.CustomerContactEdit, ADD_CONTACT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads before redrawing: loadData(true) still sees actualCustomerId and
		// checkedMailAddress, so the displayed customer keeps its ticks and gains entries for new
		// or changed addresses. fillData then rebuilds the selection from those flags.
		if ((requestCode == ADD_CONTACT) || (requestCode == EDIT_CONTACT) || (requestCode == EDIT_CUSTOMER)) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					this.loadData(true);
					this.fillData();
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}
			}
		}
	}

	/**
	 * Adds the right-aligned "add contact person" row under the list; tapping the label opens the
	 * contact editor for the current customer.
	 */
	private void addContactPerson(LinearLayout layout) throws Exception {
		Panel addContactPersonPanel = new Panel(this);
		addContactPersonPanel.setOrientation(LinearLayout.VERTICAL);
		addContactPersonPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		Label addContactPersonLabel = new Label(this);
		addContactPersonLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addContactPersonLabel.setText("Dodaj osobę kontaktową  ");
		addContactPersonLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		addContactPersonLabel.setTextColor(Color.BLACK);
		addContactPersonLabel.setTextSize(14);
		addContactPersonLabel.setPadding(0, DisplayMeasure.getInstance().scalePixelLength(6), DisplayMeasure.getInstance().scalePixelLength(8),
				DisplayMeasure.getInstance().scalePixelLength(6));

		Drawable img = BinaryService.getInstance().getDrawable(11001);
		img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
		addContactPersonLabel.setCompoundDrawables(null, null, img, null);
		addContactPersonLabel.setOnClickListener(this.onButtonClickListener);
		this.addVerticalSpacer(addContactPersonPanel);
		addContactPersonPanel.addView(addContactPersonLabel);
		layout.addView(addContactPersonPanel);
	}

	/**
	 * Next goes on at once when at least one address is ticked; otherwise it first asks whether to
	 * continue, since a customer without addresses has its documents dropped in updateCubeList.
	 */
	private View.OnClickListener _CLNext = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (checkedMailAddress.size() > 0) {
				try {
					goNext();
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}

			} else {
				askGoNext();
			}
		}

		private void askGoNext() {
			String title = "Ostrzeżenie";
			String actionButton = "Tak";
			String cancelButton = "Nie";
			try {
				showMessageDialog(title, MSG_CANNOT_EMAIL, actionButtonListener, actionButton, null, cancelButton, R.drawable.toast_warning_ico);
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}

		// Confirming the warning dialog runs goNext; the listener returns true whether goNext
		// succeeds or throws.
		private OnClickListener actionButtonListener = new OnClickListener() {
			@Override
			public boolean onClick(View view) throws Exception {
				boolean async = true;
				try {
					goNext();
					async = true;
				} catch (Exception e) {
					async = true;
					ExceptionHandler.handleException(e);
				}
				return async;
			}
		};

	};

	private View.OnClickListener _CLBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				goBack();
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	};

	/**
	 * Copies the current selection into a new array and assigns that same array to every cube of
	 * the displayed customer, walking the list from the end. Example: cubes for customers A, B, A
	 * while A is shown: both A cubes get the array. An empty selection stores an empty array.
	 */
	private void saveMails() {
		List<String> mails = this.checkedMailAddress;
		String mailList[] = new String[mails.size()];
		int mailsPosition = 0;

		for (String email : mails) {
			mailList[mailsPosition] = email;
			mailsPosition++;
		};

		int sizeOfMailList = this.documentCubeList.size();

		while (sizeOfMailList > 0) {
			DocumentCube dcube = this.documentCubeList.get(--sizeOfMailList);
			if (dcube.getCustomerId().compareTo(this.actualCustomerId) == 0) {
				dcube.setMails(mailList);
			}
		}
	}

	/**
	 * Moves one customer back, never below 0, and disables Back on the first customer. The current
	 * selection is saved first, because actualCustomerId still points at the customer being left
	 * until fillData runs. loadData(true) then rebuilds check states from the cubes for the
	 * customer being shown.
	 */
	protected void goBack() throws Exception {

		if (this.NextCustomerPosition > 0)
			this.NextCustomerPosition--;

		if (this.NextCustomerPosition == 0) {
			this.buttons.setCancelButtonEnabled(false);
		}
		this.saveMails();
		this.loadData(true);
		this.fillData();
	};

	/**
	 * Saves the displayed customer's selection and moves forward. Past the last customer, cubes
	 * without addresses are dropped and the rest go to the printer-options window with
	 * PrintToTextFile set; this window closes even when no cube remains. Otherwise the next
	 * customer is drawn from the check flags of the last loadData.
	 */
	protected void goNext() throws Exception {
		this.buttons.setCancelButtonEnabled(true);
		this.saveMails();
		this.NextCustomerPosition++;
		if (this.NextCustomerPosition >= this.customers.size()) {

			this.updateCubeList();
			if (this.documentCubeList.size() > 0) {
			WaproMobileApplication wapromobileApplication = (WaproMobileApplication) getApplication();

			EntityData entityData = new EntityData();
			Entity docEntity = new Entity(EntityType.Document.getValue());
			entityData.setValue(docEntity, "PrintToTextFile", true);
			entityData.setValue(docEntity, "ListCheckedDoc", this.documentCubeList);
			wapromobileApplication.addContainerData(WindowType.PrinterOptions.getValue(), entityData);
			wapromobileApplication.startActivity(WindowType.PrinterOptions);
			}
			this.finish();
		} else {
			this.fillData();
		}
	};

	/**
	 * Removes cubes whose address array is null or empty, iterating from the end so removals do
	 * not shift entries not yet visited.
	 */
	private void updateCubeList() {
		int sizeOfDocumentCube = this.documentCubeList.size();
		while (sizeOfDocumentCube > 0) {
			DocumentCube dcube = this.documentCubeList.get(--sizeOfDocumentCube);
			if (dcube.getMails() == null || dcube.getMails().length == 0) {
				this.documentCubeList.remove(dcube);
			}
		}
	}

	/**
	 * Builds the top area: a mail icon beside a vertical panel holding the customer name and the
	 * description line.
	 */
	private void createMainPanel(LinearLayout layout) {
		Panel mailInfoPanel = new Panel(this);
		mailInfoPanel.setOrientation(LinearLayout.VERTICAL);
		mailInfoPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		Panel _pTitlePanel = new Panel(this);
		this.initializeTitleMainPanel(_pTitlePanel);

		ImageView _ivMailImage = new ImageView(this);
		this.initializeTitleImage(_ivMailImage, R.drawable.ico_mail);

		Panel _pTitleTextPanel = new Panel(this);
		this.initializeTitleTile(_pTitleTextPanel);

		_pTitlePanel.addView(_ivMailImage);
		_pTitlePanel.addView(_pTitleTextPanel);

		mailInfoPanel.addView(_pTitlePanel);
		layout.addView(mailInfoPanel);
	}

	private void initializeTitleMainPanel(Panel panel) {
		panel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		panel.setOrientation(LinearLayout.HORIZONTAL);
		panel.setPadding(0, DisplayMeasure.getInstance().scalePixelLength(7), 0, DisplayMeasure.getInstance().scalePixelLength(7));
		panel.setGravity(Gravity.CENTER_VERTICAL);
	}

	private void initializeTitleImage(ImageView image, int imageResourceId) {
		image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		image.setImageResource(imageResourceId);
		image.setPadding(DisplayMeasure.getInstance().scalePixelLength(8), 0, DisplayMeasure.getInstance().scalePixelLength(8), 0);
	}

	/**
	 * Creates nameLabel as one bold line cut off with an ellipsis, and descriptionLabel with a
	 * fixed height of two lines; fillData writes the text into both.
	 */
	private void initializeTitleTile(Panel panel) {
		panel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER_VERTICAL);

		this.nameLabel = new Label(this);
		this.nameLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		this.nameLabel.setTextColor(TitleColor);
		this.nameLabel.setTypeface(Typeface.BOLD);
		this.nameLabel.setTextSize(TitleSize);
		this.nameLabel.setSingleLine();
		this.nameLabel.setEllipsize(TextUtils.TruncateAt.END);

		this.descriptionLabel = new Label(this);
		this.descriptionLabel.setLayoutParams(new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
		this.descriptionLabel.setTextColor(DescriptionColor);
		this.descriptionLabel.setTextSize(DescriptionSize);
		this.descriptionLabel.setLines(DescriptionLines);

		panel.addView(this.nameLabel);
		panel.addView(this.descriptionLabel);
	}

	@SuppressWarnings("deprecation")
	private void initializeButtons(LinearLayout layout) {
		// The factory result is cast to TextBottomButtons, which supplies the text setters used
		// below.
		this.buttons = (TextBottomButtons) BottomButtonsFactory.createBottomButtons(BottomButtonStyle.Normal, this);

		this.buttons.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Back starts disabled because the first customer is shown first; goNext enables it and
		// goBack disables it again at position 0.
		this.buttons.setCancelButtonEnabled(false);
		this.buttons.setCancelButtonStyle(ButtonStyle.Grey);
		this.buttons.setCancelButtonText(BACK);
		this.buttons.setOnCancelButtonClickListener(_CLBack);
		this.buttons.setActionButtonText(NEXT);
		this.buttons.setActionButtonStyle(ButtonStyle.BlueSand);
		this.buttons.setOnActionButtonClickListener(this._CLNext);
		
		layout.addView(this.buttons);
	}

}
