/*
 * Stores the seller's contact details, name, Nip, postal address, the LocumNuber field and a sale
 * flag in "WAPROMOBILE_PREFS_SELER_CONFIG", one key per field. String fields read as null until
 * set, and setters take effect only after Save.
 */
package pl.zallatia.android.wapromobile.utils.preferences;

import android.content.Context;

public class SelerPref extends BasePreferences {
    public SelerPref(Context context){
            super(context,"WAPROMOBILE_PREFS_SELER_CONFIG");
        }

        public String getName(){ return getValue("Name" ,(String)null); }

        public String getSurname(){ return getValue("Surname" ,(String)null); }

        public String getPhone(){
            return getValue("Phone" ,(String)null);
        }

        public String getFax(){ return getValue("Fax" ,(String)null); }

        public String getEmail(){ return getValue("Email" ,(String)null); }



        public void setName(String value){ setValue("Name" ,value); }
        public void setSurname(String value){ setValue("Surname" ,value); }

        public void setPhone(String value){ setValue("Phone" ,value); }
        public void setFax(String value){ setValue("Fax" ,value); }
        public void setEmail(String value){ setValue("Email" ,value); }


    public String getSelerName(){ return getValue("SelerName" ,(String)null); }

    public String getNip(){ return getValue("Nip" ,(String)null); }

    public String getPostalCode(){
        return getValue("PostalCode" ,(String)null);
    }

    public String getCity(){
        return getValue("City" ,(String)null);
    }

    public String getStreet(){
        return getValue("Street", (String) null);
    }

    /**
     * Reads the "LocumNuber" key, the same spelling setLocumNuber writes; changing either spelling
     * alone would hide stored values.
     */
    public String getLocumNumber(){
        return getValue("LocumNuber" ,(String)null);
    }

    /**
     * Defaults to true when unset.
     */
    public Boolean isSaleInAsseco(){ return getValue("IsSaleInAsseco" ,true); }



    public void setSelerName(String valuer){ setValue("SelerName" ,valuer); }

    public void setNip(String value){ setValue("Nip" ,value); }

    public void setPostalCode(String value){ setValue("PostalCode" ,value); }
    public void setCity(String value){ setValue("City" ,value); }

    /**
     * Writes the "Street" key that getStreet reads.
     */
    public void setStrret(String value){ setValue("Street" ,value); }
    public void setLocumNuber(String value){ setValue("LocumNuber" ,value); }

    /**
     * A null Boolean throws NullPointerException when unboxed for the boolean setter.
     */
    public void setIsSaleInAsseco(Boolean value){ setValue("IsSaleInAsseco" ,value); }
}
