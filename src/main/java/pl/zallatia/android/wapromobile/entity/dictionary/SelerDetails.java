/*
 * Holds the seler details (name, Nip, address, contact data and a Boolean sale flag), backed by
 * app preferences rather than a repository. The constructor loads every field from SelerPref. The
 * setters change fields, raise property changes and mark the element modified. persist writes
 * every field back and then saves. Validation requires the seler name and Nip only when the sale
 * flag is false.
 */
package pl.zallatia.android.wapromobile.entity.dictionary;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Validation.PropertyValidation;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.utils.preferences.SelerPref;

public class SelerDetails extends BasePersistanceEntityElement {
    private String _selerName;
    private String _nip;
    private String _postalCode;
    private String _city;
    private String _street;
    private String _locumNumber;
    private String _name;
    private String _surname;
    private String _phone;
    private String _fax;
    private String _email;
    private Boolean _isSaleInAsseco;

    /**
     * Created lazily, from the application context, by whichever of the load or save paths runs
     * first, then reused.
     */
    private SelerPref _selerPref;

    private static final String FieldSelerNameLabel = "Nazwa";
    private static final String FieldNipLabel = "Nip";

    public SelerDetails(Entity entity) {
        super(entity);
        // Preferences are read only once, here. Later changes to the stored values are not picked
        // up by this instance.
        loadDataFromPreferences();
    }

    private void loadDataFromPreferences() {
        // Application.getInstance supplies the Android context needed to build SelerPref.
        Application app = Application.getInstance();

        if (_selerPref == null)
            _selerPref = new SelerPref(app.getApplication().getApplicationContext());

        _selerName = _selerPref.getSelerName();
        _nip = _selerPref.getNip();
        _postalCode = _selerPref.getPostalCode();
        _city  = _selerPref.getCity();
        _street = _selerPref.getStreet();
        _locumNumber = _selerPref.getLocumNumber();
        _name = _selerPref.getName();
        _surname = _selerPref.getSurname();
        _phone = _selerPref.getPhone();
        _fax = _selerPref.getFax();
        _email = _selerPref.getEmail();
        _isSaleInAsseco = _selerPref.isSaleInAsseco();
    }

    @Override
    public void persist() throws Exception {
        saveDataToPreferences();
    }

    private void saveDataToPreferences() {
        Application app = Application.getInstance();

        if (_selerPref == null)
            _selerPref = new SelerPref(app.getApplication().getApplicationContext());

        _selerPref.setSelerName(_selerName);
        _selerPref.setNip(_nip);
        _selerPref.setPostalCode(_postalCode);
        _selerPref.setCity(_city);
        _selerPref.setStrret(_street);
        _selerPref.setLocumNuber(_locumNumber);
        _selerPref.setName(_name);
        _selerPref.setSurname(_surname);
        _selerPref.setPhone(_phone);
        _selerPref.setFax(_fax);
        _selerPref.setEmail(_email);
        _selerPref.setIsSaleInAsseco(_isSaleInAsseco);
        // Called after all twelve values are handed to SelerPref, so the save covers every field.
        _selerPref.Save();
    }

    @Override
    public PropertyValidation getValidateInfo(String propertyName) throws Exception {
        PropertyValidation propertyValidation = null;
        if (isConnectionAvailable(propertyName)) {

            // The property name is tested first, so the Boolean flag is unboxed only for SelerName
            // and Nip, and a null flag then throws NullPointerException. The seler name is limited
            // to 50 characters and Nip to 30. Any other property returns null.
            if (propertyName.equals("SelerName") && !_isSaleInAsseco) {
                propertyValidation = EntityValidationHelper.validateText(propertyName, FieldSelerNameLabel, _selerName, 50, true);
            } else if (propertyName.equals("Nip") && !_isSaleInAsseco) {
                propertyValidation = EntityValidationHelper.validateText(propertyName, FieldNipLabel, _nip, 30, true);
            }
        }
        return propertyValidation;
    }

    public String getSelerName() {
        return _selerName;
    }

    public void setSelerName(String selerName) throws Exception {
        _selerName = selerName;
        onPropertyChange("SelerName", _selerName);
        modified();
    }

    public String getNip() {
        return _nip;
    }

    public void setNip(String nip) throws Exception {
        _nip = nip;
        onPropertyChange("Nip", _nip);
        modified();
    }

    public String getPostalCode() {
        return _postalCode;
    }

    public void setPostalCode(String postalCode) throws Exception {
        _postalCode = postalCode;
        onPropertyChange("PostalCode", _postalCode);
        modified();
    }

    public String getCity() {
        return _city;
    }

    public void setCity(String city) throws Exception {
        _city = city;
        onPropertyChange("City", _city);
        modified();
    }

    public String getStreet() {
        return _street;
    }

    public void setStreet(String street) throws Exception {
        _street = street;
        onPropertyChange("Street", _street);
        modified();
    }

    public String getLocumNumber() {
        return _locumNumber;
    }

    public void setLocumNumber(String locumNumber) throws Exception {
        _locumNumber = locumNumber;
        onPropertyChange("LocumNumber", _locumNumber);
        modified();
    }

    public String getSurname() {
        return _surname;
    }

    public void setSurname(String surname) throws Exception {
        _surname = surname;
        // The notification is raised under the name SurName, so listeners must match that
        // spelling.
        onPropertyChange("SurName", _surname);
        modified();
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) throws Exception {
        _name = name;
        onPropertyChange("Name", _name);
        modified();
    }

    public String getPhone() {
        return _phone;
    }

    public void setPhone(String phone) throws Exception {
        _phone = phone;
        onPropertyChange("Phone", _phone);
        modified();
    }

    public String getFax() {
        return _fax;
    }

    public void setFax(String fax) throws Exception {
        _fax = fax;
        onPropertyChange("Fax", _fax);
        modified();
    }

    public String getEmail() {
        return _email;
    }

    public void setEmail(String email) throws Exception {
        _email = email;
        onPropertyChange("Email", _email);
        modified();
    }

    public Boolean isSaleInAsseco() {
        return _isSaleInAsseco;
    }

    /**
     * Changing this flag switches validation of SelerName and Nip on or off.
     */
    public void setisSaleInAsseco(Boolean isAsseco) throws Exception {
        _isSaleInAsseco = isAsseco;
        onPropertyChange("IsSaleInAsseco", _isSaleInAsseco);
        modified();
    }
}
