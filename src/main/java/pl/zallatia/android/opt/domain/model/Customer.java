/*
 * Customer data for the domain layer, filled mostly through Build with its id, names, tax numbers,
 * address, warning and VIES data. Fields Build does not take keep their Java defaults (0, false or
 * null) unless one of the setters here changes them. Display state sits alongside the data: color
 * starts as Color.BLACK and selected as false, and both can be changed. The two system-id getters
 * write "0" into the field when it is null, so later reads also see "0".
 */
package pl.zallatia.android.opt.domain.model;

import android.graphics.Color;

public class Customer {

    /**
     * String keys whose values are plain property names; no code in this class reads them.
     */
    public final static String CustomerName = "Name";
    public final static String CustomerAddress = "Address";
    public final static String CustomerNIP = "NIP";
    public final static String CustomerPESEL = "PESEL";
    public static final String CustomerCity = "City";
    public final static String CustomerDistinguishFeature = "DistinguishFeature";
    public final static String CustomerCustomerTypeId = "CustomerTypeId";
    public final static String CustomerClassificationId = "ClassificationId";
    public final static String CustomerGroupId = "GroupId";
    public final static String CustomerSystemId = "SystemId";


    private int customerId;
    private String systemId;
    private String name;
    private String fullName;
    private String city;
    private String street;
    private String nip;
    private String pesel;
    private String distinguishFeat;
    private boolean recipient;
    private boolean supplier;
    private int groupId;
    private int routeKindId;
    private int classificationId;
    private int delProposal;
    private String warning;
    private int showWarning;
    private String countryCode;
    private int status;
    private String viesCheckDate;
    private int viesStatus;

    private String postalCode;
    private String locumNumber;
    private String remarks;
    private int defPaymentFormId;

    private String regon;
    private String nipl;
    private String email;
    private String homepage;
    private int termLiabilities;
    private int termReceivables;
    private int taxPayer;
    private boolean persDataAgreement;

    private boolean warehouseLock;
    private int saleLock;
    private double tradeCredit;
    private int daysDelay;
    private int userId;
    private double defDiscount;
    private int regionId;

    private int payerId;

    /**
     * Android color int used for display, opaque black until setColor changes it.
     */
    private int color = Color.BLACK;
    private boolean selected = false;
    /**
     * Changed only through setIsViesCheckedWhileEdit; Build leaves it false.
     */
    private boolean isViesCheckedWhileEdit;

    protected Customer() {
    }

    /**
     * The parameter order differs from the field order: warning and showWarning follow name, and
     * city and street follow routeKindId. Callers must pass arguments positionally in exactly this
     * order. recipient, supplier, groupId, classificationId and delProposal keep their defaults
     * here.
     */
    public static Customer Build(int customerId, String name, String warning, int showWarning, String fullName, String nip, String pesel, String distinguishFeat, int routeKindId, String city, String street, String systemId, String countryCode, String viesCheckDate, int viesStatus) {

        Customer _customer = new Customer();
        _customer.customerId = customerId;
        _customer.name = name;
        _customer.fullName = fullName;
        _customer.nip = nip;
        _customer.pesel = pesel;
        _customer.distinguishFeat = distinguishFeat;
        _customer.routeKindId = routeKindId;
        _customer.city = city;
        _customer.street = street;
        _customer.systemId = systemId;
        _customer.showWarning = showWarning;
        _customer.warning = warning;
        _customer.countryCode = countryCode;
        _customer.viesCheckDate = viesCheckDate;
        _customer.viesStatus = viesStatus;

        return _customer;
    }

    public String getCountryCode() {

        return countryCode;
    }

    public String getViesCheckDate() {

        return viesCheckDate;
    }

    public int getViesStatus() {

        return viesStatus;
    }

    public String getWarning() {

        return warning;
    }

    /**
     * showWarning is stored as an int, and only the value 1 counts as true, so 0, 2 and -1 all
     * give false.
     */
    public boolean showWarning() {
        return showWarning == 1;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * When systemId is null this getter writes "0" back into the field, so reading it changes the
     * object.
     */
    public String getSystemId() {
        if (systemId == null)
            systemId = "0";

        return systemId;
    }

    public String getSystemIdleadingZeros() {
        if (systemId == null)
            systemId = "0";

        // Ids of eight or more characters come back unchanged and are never cut down.
        if (systemId.length() >= 8)
            return systemId;

        // The format string becomes "%0Nd%s" with N = 8 - length, which prints the int 0 padded to
        // width N followed by the id. For example, "123" builds "%05d%s" and yields "00000" +
        // "123" = "00000123". A seven-character id gives "%01d%s" and gains a single "0".
        return String.format("%0" + (8 - systemId.length()) + "d%s", 0, systemId);
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {

        return this.fullName;
    }

    public String getCity() {
        return city;
    }

    public String getStreet() {
        return street;
    }

    public String getNip() {
        return nip;
    }

    public String getPesel() {
        return pesel;
    }

    public String getDistinguishFeat() {
        return distinguishFeat;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Selection flag for display, independent of the stored customer data.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getRouteKindId() {
        return routeKindId;
    }

    public boolean isRecipient() {
        return recipient;
    }

    public void setRecipient(boolean recipient) {
        this.recipient = recipient;
    }

    public boolean isSupplier() {
        return supplier;
    }

    public void setSupplier(boolean supplier) {
        this.supplier = supplier;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getClassificationId() {
        return classificationId;
    }

    public void setClassificationId(int classificationId) {
        this.classificationId = classificationId;
    }

    public int getDelProposal() {
        return delProposal;
    }

    public void setDelProposal(int delProposal) {
        this.delProposal = delProposal;
    }

    public boolean isViesCheckedWhileEdit() {
        return isViesCheckedWhileEdit;
    }

    public void setIsViesCheckedWhileEdit(boolean isViesCheckedWhileEdit) {
        this.isViesCheckedWhileEdit = isViesCheckedWhileEdit;
    }

}
