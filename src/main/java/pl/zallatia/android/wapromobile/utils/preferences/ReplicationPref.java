/*
 * Replication server settings (login, password, system id, address, port, timeout, interval) are
 * stored in the shared "WAPROMOBILE_PREFS_SETTINGS" file, along with a history of server addresses
 * for an auto-complete list. The constructor opens the file, then setDefault picks the fallback
 * address and port, which are used only while those keys are unset. Setters stage values; Save
 * commits them and then pushes the stored port, address and timeout into Configuration, so changes
 * reach Configuration only through Save.
 */
package pl.zallatia.android.wapromobile.utils.preferences;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.ArrayAdapter;

import pl.zallatia.android.wapromobile.BuildConfig;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.R;

public class ReplicationPref extends BasePreferences{
    /**
     * getSystemId falls back to this first id when no system id is stored.
     */
    public static final String DefaultUserSystemIdInwentSoftlab = "9000001";
    public static final String DefaultUserSystemIdMagazynier = "3000002";
    public static final String DefaultUserSystemIdInwentaryzator = "4000001";
    public static final String DefaultUserSystemId = "3000002";
    private static final int _defaultIntervalTime = 30;
    private static final String regularExpression = ";";
    /**
     * Empty unless the build is debuggable; getSerwerAdress returns it while no address is stored.
     */
    private String _defaultServerAddressIfEmpty = "";
    private int _defaultPortIfEmpty = 2450;

    public ReplicationPref(Context context){
        super(context,"WAPROMOBILE_PREFS_SETTINGS");
        setDefault(context);
    }

    /**
     * Runs after the base constructor, so it only changes getter fallbacks, never stored values.
     * If the package lookup fails, the exception goes to ExceptionHandler and the fallbacks stay
     * "" and 2450.
     */
    private void setDefault(Context context){
        // debuggable builds default to a local server address
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            if ((applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
                // Every "/" is removed from the configured build host before it is used as the
                // fallback address.
                _defaultServerAddressIfEmpty = BuildConfig.IpHost.replace("/", "");
                _defaultPortIfEmpty = 2450;
            }
        } catch (PackageManager.NameNotFoundException e) {
            ExceptionHandler.handleException(e);
        }
    }

    public String getLogin(){ return getValue("repl_userName" ,""); }

    public void setLogin(String login){ setValue("repl_userName" ,login); }

    public String getSystemId(){
        return getValue("repl_systemId", DefaultUserSystemIdInwentSoftlab);
    }

    public void setSystemId(String systemId){
        setValue("repl_systemId" ,systemId);
    }

    public String getPassword(){
        String password = getValue("repl_password" ,"");
        return password;
    }

    public void setPassword(String password){ setValue("repl_password" ,password); }

    /**
     * Save multiplies this by 1000 when passing it on, so the default 90 becomes 90000.
     */
    public int getTimeout(){
        return getValue("repl_timeout", 90);
    }

    public void setTimeout(int timeout){
        setValue("repl_timeout", timeout);
    }

    public String getSerwerAdress(){
        return getValue("repl_address", _defaultServerAddressIfEmpty);
    }

    public void setSerwerAdress(String address){ setValue("repl_address" ,address); }

    public int getPort(){
        return getValue("repl_port", this._defaultPortIfEmpty);
    }

    public void setPort(int port){ setValue("repl_port" ,port); }

    /**
     * Falls back to 30 when unset.
     */
    public int getInterval(){
        return getValue("repl_interval", _defaultIntervalTime);
    }

    public void setInterval(int interval){ setValue("repl_interval" ,interval); }


    public ArrayAdapter<?> getListOfServerAddressAdapter(){
        String addresses = getValue("repl_address_array", "");
        // An unset key yields one empty suggestion.
        String[] addressItems = addresses.split(regularExpression);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                _context,
                R.layout.auto_complete_text_box_list,
                addressItems );
        return adapter;
    }

    public void addAddressToList(String address){
        address = address.trim();
        String addressList = getValue("repl_address_array", "");

        String[] arrayAddresList = addressList.split(regularExpression);
        Boolean addressExists = false;
        for (String addr : arrayAddresList) {
            // An empty address never matches, so it is still appended.
            if (addr.equals(address) && address.length() > 0)
            {
                addressExists = true;
                break;
            }
        }
        if (!addressExists)
        {
            // New addresses are appended: adding "b" to "a" stores "a;b". An empty string still
            // splits into one piece, so the separator is always added.
            setValue("repl_address_array", ((arrayAddresList.length > 0) ? addressList + regularExpression : addressList) + address);
        }
    }

    /**
     * Commits first so the getters below read the staged values from the file; Configuration is
     * then updated from those stored values, with the timeout multiplied by 1000.
     */
    @Override
    public void Save() {
        super.Save();
        Configuration.setReplicationServerPort(getPort());
        Configuration.setReplicationServerAddress(getSerwerAdress());
        Configuration.setConnectionTimeout(getTimeout() * 1000);
    }
}
