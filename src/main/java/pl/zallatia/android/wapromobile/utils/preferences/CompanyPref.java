/*
 * Holds company contact details and two consent flags in the "WAPROMOBILE_PREFS_COMPANY_CONFIG"
 * file, one key per field, read and written through the base typed accessors. Setters only stage
 * values, which are stored after Save.
 */
package pl.zallatia.android.wapromobile.utils.preferences;

import android.content.Context;

public class CompanyPref extends BasePreferences {
    public CompanyPref(Context context){
        super(context, "WAPROMOBILE_PREFS_COMPANY_CONFIG");
    }

    /**
     * The cast selects the String overload; an unset field reads as null.
     */
    public String getName(){ return getValue("Name" ,(String)null); }

    public String getSurname(){ return getValue("Surname" ,(String)null); }

    public String getPhone(){
        return getValue("Phone" ,(String)null);
    }

    public String getMobilePhone(){
        return getValue("MobilePhone" ,(String)null);
    }

    public String getFax(){ return getValue("Fax" ,(String)null); }

    public String getEmail(){ return getValue("Email" ,(String)null); }
    /**
     * Consent defaults to true until explicitly set.
     */
    public Boolean getIsAgreement(){
        return getValue("IsAgreement" ,true);
    }


    public void setName(String value){ setValue("Name" ,value); }
    public void setSurname(String value){ setValue("Surname" ,value); }

    public void setPhone(String value){ setValue("Phone" ,value); }
    public void setMobilePhone(String value){ setValue("MobilePhone" ,value); }
    public void setFax(String value){ setValue("Fax" ,value); }
    public void setEmail(String value){ setValue("Email" ,value); }
    /**
     * The Boolean is unboxed for the boolean setter, so a null value throws NullPointerException.
     */
    public void setIsAgreement(Boolean value){ setValue("IsAgreement" ,value); }

    public Boolean getIsAgreementEmail(){
        return getValue("IsAgreementEmail" ,true);
    }

    /**
     * Unlike the other string fields, this one falls back to a fixed address when unset.
     */
    public String getEmailForAgreement(){ return getValue("EmailForAgreement" ,"agreement@mail.example"); }

    public void setIsAgreementEmail(Boolean value){ setValue("IsAgreementEmail" ,value); }
    public void setEmailForAgreement(String value){ setValue("EmailForAgreement" ,value); }
}
