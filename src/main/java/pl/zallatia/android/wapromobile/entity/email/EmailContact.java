/*
 * Holds one e-mail recipient: an address, a section code (Section_Customer or Section_Contact), a
 * display name, an optional id and a checked flag. Instances are immutable once built. The only
 * behaviour is isValidMail, which passes the address to EntityValidationHelper.
 */
package pl.zallatia.android.wapromobile.entity.email;

import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;

public class EmailContact
{
    /**
     * Values stored in section. The constructors accept any int, so other values are possible.
     */
    public static final int Section_Customer = 1;
    public static final int Section_Contact = 2;

    private String mail;
    private int section;
    private String contactName;
    private Integer id;
    private boolean checked;
    private  String FirstName;
    private  String LastName;

    public String getMail() {
        return mail;
    }

    public int getSection() {
        return section;
    }

    public String getContactName() {
        return contactName;
    }

    public String  getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public Integer getId() {
        return id;
    }

    public boolean isChecked() {
        return checked;
    }

    public EmailContact(String mail, int section, String contactName, Integer id, boolean checked)
    {
        this.mail = mail;
        this.section = section;
        this.contactName = contactName;
        this.id = id;
        this.checked = checked;
        // This constructor takes only a combined name, so the separate name fields are set to
        // empty strings rather than left null.
        FirstName = "";
        LastName = "";
    }

    public EmailContact(String mail, int section, String firstName, String lastName, Integer id, boolean checked ) {
        this.mail = mail;
        this.section = section;
        // The display name is built by joining the two parts with one space, so "Anna" and "Nowak"
        // give "Anna Nowak".
        this.contactName = firstName + " " + lastName;
        this.id = id;
        this.checked = checked;
        FirstName = firstName;
        LastName = lastName;
    }

    /**
     * Returns whatever EntityValidationHelper.validateEmailAddress decides for the stored address.
     */
    public boolean isValidMail()
    {
        return EntityValidationHelper.validateEmailAddress(mail);
    }
}
